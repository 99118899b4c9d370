/*
 * Shows one URL: start packs it into the intent, and onCreate loads it into a WebView made in
 * code, with no layout file.
 */
package net.fenrelix.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one web page, such as the user agreement or the privacy policy.
 */
public class WebActivity extends AppCompatActivity {

    /**
     * Package-visible so tests can read the URL back out of started intents.
     */
    static final String EXTRA_URL = "url";

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
