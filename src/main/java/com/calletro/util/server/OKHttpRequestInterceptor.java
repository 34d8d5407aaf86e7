/*
 * Optionally signs an outgoing request, then sends it up to three times until a response reports
 * success. The signer is optional: without one, or when it declines, the request is sent
 * unchanged. After each failed attempt the code pauses, and the pause grows with the attempt
 * count.
 */
package com.calletro.util.server;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp client intercepter that facilitates the signing of the outgoing request
 * and retries it while the response is not successful.
 */

public class OKHttpRequestInterceptor implements Interceptor {

    private static final int MAX_RETRY_COUNT = 3;
    private RequestSigner requestSigner;

    public void setRequestSigner(RequestSigner requestSigner) {
        this.requestSigner = requestSigner;
    }

    @Override public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        Request request = originalRequest;

        Response response = null;

        boolean responseOK = false;
        int tryCount = 0;

        // Signing happens once, and the same signed request is reused on every retry.
        if (requestSigner != null && requestSigner.isSigningNeeded(originalRequest)) {

            request = requestSigner.signRequest(originalRequest);
        }

        // Attempt n waits n seconds after failing: 1 s, then 2 s, then 3 s, so three failures
        // pause 6 s in total. The last unsuccessful response is returned open rather than turned
        // into an exception.
        while (!responseOK && tryCount < MAX_RETRY_COUNT) {
            response = chain.proceed(request);

            responseOK = response !=null && response.isSuccessful();

            if (!responseOK) {
                tryCount++;
                if (response != null && tryCount < MAX_RETRY_COUNT) {
                    response.close();
                }

                long waitTime = tryCount * 1000;
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException interrupted) {
                    // The flag is restored, so the next try fails as interrupted.
                    Thread.currentThread().interrupt();
                }
            }
        }

        return response;
    }
}
