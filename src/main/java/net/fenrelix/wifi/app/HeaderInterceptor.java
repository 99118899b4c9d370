/*
 * Rebuilds each outgoing OkHttp request with the appkey header and, once getToken is non-empty, a
 * token header; before any login the empty default means no token is sent.
 */
package net.fenrelix.wifi.app;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app key, and the stored login token once there is one, as headers of every call.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("appkey", DataHelper.getAppKey());
        String token = DataHelper.getToken();
        if (!token.isEmpty())
            builder.header("token", token);
        return chain.proceed(builder.build());
    }
}
