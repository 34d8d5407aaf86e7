/*
 * Runs a logout by loading a URL in a WebView that is created here and never added to a layout, so
 * AuthWebViewClient can catch the redirect; completion is only logged.
 */
package com.calletro.adobe.login.webview;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class LogoutProvider implements ActionCallback {

    public void startLogout(Context context, String url) {

        // A null or empty URL means no WebView is created.
        if (url == null || url.isEmpty()) {
            return;
        }

        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient(context, this));
        webView.loadUrl(url);
    }

    @Override
    public void onFinished() {

        Log.i(getClass().getName(), "Logout action performed on WebView");
    }
}
