/*
 * JUnit rule run around every test: before builds the server, sets the base-URL property, creates
 * the Application and resets utilcode state, and after stops the server; the static helpers
 * repoint the URL, find a dead port and pump the main looper.
 */
package net.fenrelix.wifi;

import android.content.Context;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.tg.net.TGData;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import quizserver.QuizServer;

/**
 * What the host does around the app: a fresh stand-in quiz server on a free port with the network
 * setting pointed at it before AnswerApplication starts (test classes run with @LazyApplication(ON)),
 * then utilcode bound to this Application, as the provider in utilcode's own manifest does once
 * Gradle merges it, with its cached preferences of earlier tests dropped.
 */
public class AppRule extends ExternalResource {

    QuizServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports.
        server = new QuizServer(0);
        pointAt(server.getPort());
        // Must stay after pointAt: this first getApplication call creates the Application.
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        // The map is static, so without clearing it a later test would reuse instances cached by
        // an earlier one.
        Field cache = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Override
    protected void after() {
        server.stop();
    }

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void pointAt(int port) {
        System.setProperty(TGData.BASE_URL_PROPERTY, "http://127.0.0.1:" + port);
    }

    /** A port that nothing listens on. */
    static int closedPort() throws IOException {
        // The socket closes on leaving the try block, so the returned port is free with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper, where the network callbacks arrive, until the condition holds (10 s at most). */
    static boolean waitFor(BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        // Idles before the first check so callbacks already queued count; each turn then waits up
        // to 20 ms for new messages, runs them and checks again, returning false once past the
        // deadline.
        main.idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                return false;
            main.poll(20);
            main.idle();
        }
        return true;
    }
}
