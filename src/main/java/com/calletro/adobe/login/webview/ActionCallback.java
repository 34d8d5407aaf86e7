/*
 * Single hook that AuthWebViewClient calls after it handles an intercepted redirect URL.
 */
package com.calletro.adobe.login.webview;

public interface ActionCallback {

    public void onFinished();

}
