/*
 * Stand-in for the Adobe Pass access enabler (stubs/), a sign-in service that is not rebuilt
 * here. It takes the two requests the login screens make and counts them; it authenticates
 * nobody.
 */
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;

public class AccessEnabler {

    private int authenticationTokenRequests;
    private int authenticationChecks;

    private AccessEnabler() {
    }

    public static class Factory {
        public static AccessEnabler getInstance(Context context) {
            return new AccessEnabler();
        }
    }

    /**
     * Only counts the request; no authentication status is ever reported back.
     */
    public synchronized void getAuthenticationToken() {
        authenticationTokenRequests++;
    }

    public synchronized void checkAuthentication() {
        authenticationChecks++;
    }

    public synchronized int getAuthenticationTokenRequests() {
        return authenticationTokenRequests;
    }

    public synchronized int getAuthenticationChecks() {
        return authenticationChecks;
    }
}
