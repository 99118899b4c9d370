/*
 * Sets up app-wide state when the process starts: keeps a static reference to itself, initializes
 * the data store, configures the network layer with a header interceptor, then sends a login
 * request whose returned token is saved.
 */
package net.fenrelix.wifi.app;

import androidx.multidex.MultiDexApplication;

import com.tg.net.TGData;

import java.util.ArrayList;
import java.util.List;

import net.fenrelix.wifi.app.model.IDataBack;

import okhttp3.Interceptor;

public class AnswerApplication extends MultiDexApplication {

    public static AnswerApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so code run from the later init steps can already reach
        // the application through this field.
        instance = this;
        //初始化数据仓库
        DataHelper.init(this, "ask202100008269", "answerking");
        initTGData();
        initFromServer();
    }

    private void initTGData() {

        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new HeaderInterceptor());

        TGData.init(this, 0, interceptors, null);
    }

    private void initFromServer() {
        AnswerApiClient.getChargeApi().userLogin().enqueue(new IDataBack<User>() {
            @Override
            public void onSuccess(User user) {
                DataHelper.saveToken(user.getToken());
            }

            // Login failures are dropped here, so no token is stored and nothing retries.
            @Override
            public void onFailure(Throwable t, int errCode, String errMsg) {

            }
        });
    }

}
