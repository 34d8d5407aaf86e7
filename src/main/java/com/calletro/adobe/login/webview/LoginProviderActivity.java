/*
 * Screen that shows a provider login page in a WebView, taking the address from the url intent
 * extra. AuthWebViewClient intercepts the redirect and calls onFinished, which closes the screen;
 * leaving with back reports a failure to the React session instead.
 */
package com.calletro.adobe.login.webview;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.calletro.adobe.login.R;
import com.calletro.adobe.login.ReactSession;
import com.facebook.react.bridge.WritableNativeMap;

public class LoginProviderActivity extends AppCompatActivity implements ActionCallback {

    private static final String EXTRA_URL = "url";

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_provider);

        // Without an intent, url stays null and that null is still passed to loadUrl.
        if (getIntent() != null) {
            url = getIntent().getStringExtra(EXTRA_URL);
        }

        WebView webView = findViewById(R.id.web_view_login);
        ProgressBar progressBar = findViewById(R.id.web_view_loading_progress);

        webView.getSettings().setJavaScriptEnabled(true);
        // This activity is the callback, so a handled redirect finishes it.
        webView.setWebViewClient(new AuthWebViewClient(this, this));
        webView.setWebChromeClient(new LoginWebChromeClient(progressBar));
        webView.loadUrl(url);
    }

    //ACTION CALLBACK
    @Override
    public void onFinished() {
        Log.i(getClass().getSimpleName(), "Login action performed on WebView");
        finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Fires after the default back handling, with an empty map as the failure payload.
        ReactSession.INSTANCE.triggerCallbackFail(new WritableNativeMap());
    }
}
