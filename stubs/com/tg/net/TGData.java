// Stand-in for the maker's network library (com.tg.net, not served here): keeps what init is given
// and builds Retrofit services of @HOST interfaces on OkHttp.
package com.tg.net;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TGData {

    /** System property that, when set, replaces the @HOST base URL (runs and tests point it at 127.0.0.1). */
    public static final String BASE_URL_PROPERTY = "tg.net.baseUrl";

    private static Context context;
    private static int env;
    private static OkHttpClient client;

    /**
     * env 0 picks releaseUrl, 1 preUrl and any other value testUrl. The interceptors run on every
     * call; the network interceptors, when given, run on every network request.
     */
    public static void init(Context context, int env, List<Interceptor> interceptors,
            List<Interceptor> networkInterceptors) {
        TGData.context = context.getApplicationContext();
        TGData.env = env;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.interceptors().addAll(interceptors);
        if (networkInterceptors != null)
            builder.networkInterceptors().addAll(networkInterceptors);
        client = builder.build();
    }

    /** Builds the Retrofit service of an interface annotated with @HOST; callbacks run on the main thread. */
    public static <T> T create(Class<T> api) {
        HOST host = api.getAnnotation(HOST.class);
        String url = env == 0 ? host.releaseUrl() : env == 1 ? host.preUrl() : host.testUrl();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build()
                .create(api);
    }
}
