/*
 * Static store shared across the app: init records the app key and opens the private preferences
 * file, after which the token can be saved and read; init must run first, because preferences is
 * null until then.
 */
package net.fenrelix.wifi.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's data store: the app key, and the login token in the named preferences file.
 */
public class DataHelper {

    private static final String KEY_TOKEN = "token";

    private static String appKey;
    private static SharedPreferences preferences;

    public static void init(Context context, String key, String name) {
        appKey = key;
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void saveToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken() {
        return preferences.getString(KEY_TOKEN, "");
    }
}
