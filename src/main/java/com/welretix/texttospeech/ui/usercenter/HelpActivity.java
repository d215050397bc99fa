/*
 * Shows the page at the url extra in a WebView that fills the screen; start launches it with that
 * extra set.
 */
package com.welretix.texttospeech.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page at the url it is started with.
 */
public class HelpActivity extends Activity {

    public static void start(Activity context, String url) {
        context.startActivity(new Intent(context, HelpActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is the whole content view, with no layout file.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
