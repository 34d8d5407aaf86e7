/*
 * Mirrors WebView page-load progress on a progress bar, showing it while a page loads and hiding
 * it when loading completes.
 */
package com.calletro.adobe.login.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class LoginWebChromeClient extends WebChromeClient {

    private ProgressBar progressBar;

    LoginWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

        // Only a GONE bar is reshown: at 40 it becomes visible and shows 40, and at 100 it is set
        // to 100 and then hidden.
        if (progress < 100 && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        progressBar.setProgress(progress);

        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
