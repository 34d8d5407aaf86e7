/*
 * Decides for each request whether it needs signing, and returns the signed request.
 */
package com.calletro.util.server;

import okhttp3.Request;

public interface RequestSigner {
    boolean isSigningNeeded(Request request);

    Request signRequest(Request request);
}
