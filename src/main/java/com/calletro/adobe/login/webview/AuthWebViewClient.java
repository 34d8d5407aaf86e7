package com.calletro.adobe.login.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calletro.adobe.login.AccessEnablerHandler;
import com.calletro.adobe.login.R;
import com.calletro.adobe.login.pluginconfig.PluginDataRepository;

class AuthWebViewClient extends WebViewClient {

    String redirectScheme = "adobepass://";
    String logoutPath = "/logout";

    private String redirectUrl;
    private ActionCallback callback;

    AuthWebViewClient(Context context, ActionCallback callback) {
        this.callback = callback;
        // Computed once here, so a later change to the plugin config does not affect this client.
        redirectUrl = buildRedirectUrl(context);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    private boolean handleUrl(WebView view, String url) {

        if (url.equals(redirectUrl)) {

            AccessEnablerHandler.INSTANCE.getAccessEnabler().getAuthenticationToken();

        } else if (url.equals(getLogoutUrl())) {

            AccessEnablerHandler.INSTANCE.getAccessEnabler().checkAuthentication();

        } else {

            // Any other URL is loaded into the view and false is returned, without firing the
            // callback.
            view.loadUrl(url);
            return false;
        }

        callback.onFinished();

        return true;
    }

    private String buildRedirectUrl(Context context) {

        String redirectUri = PluginDataRepository.INSTANCE.getPluginConfig().getRedirectUri();
        // A configured redirect URI wins; an empty or null one falls back to the redirect_uri
        // string resource.
        if (!TextUtils.isEmpty(redirectUri)) {
            return redirectScheme + redirectUri;
        } else {
            return redirectScheme + context.getResources().getString(R.string.redirect_uri);
        }
    }

    private String getLogoutUrl() {
        return redirectUrl + logoutPath;
    }
}
