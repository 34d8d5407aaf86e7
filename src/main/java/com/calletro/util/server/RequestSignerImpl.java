/*
 * Appends device, app and timing query parameters to a request URL, then adds a signature over the
 * resulting URL. The signature is an MD5 digest of that URL wrapped on both sides by the
 * apiPrivateKey property. POST requests, and URLs that already carry a signature parameter, are
 * left alone.
 */
package com.calletro.util.server;

import com.calletro.hash.DigestUtils;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 *
 * Sign the requests and append the following query parameters:
 "timestamp"
 "ver"
 "udid"
 "uuid"
 "bundle"
 "bver"
 "sig"
 ...

 */

public class RequestSignerImpl implements RequestSigner {
    /**
     * Concatenates the property, the URL and the property again, then digests the result. The
     * property is read once for each side.
     */
    public String encryptURL(String urlToEncrypt) {

        StringBuilder signedURL = new StringBuilder(AppData.getProperty("apiPrivateKey"));

        signedURL.append(urlToEncrypt);
        signedURL.append(AppData.getProperty("apiPrivateKey"));

        String fullPath = signedURL.toString();

        return DigestUtils.md5(fullPath);
    }

    @Override public boolean isSigningNeeded(Request request) {

        // The name goes through prepareAPIKey, as in signRequest, so both methods look for the
        // same key.
        String paramName = APLoaderRequestsHelper.prepareAPIKey("sig");

        return !"POST".equalsIgnoreCase(request.method()) && StringUtil.isEmpty(request.url().queryParameter(paramName));
    }

    @Override public Request signRequest(Request request) {

        // Whole seconds since the epoch, truncated; for example, 5,999 ms gives 5.
        int timestamp = (int) ((new Date().getTime()) / 1000L);

        HttpUrl.Builder builder = request.url().newBuilder();

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("timestamp"), String.valueOf(timestamp));

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("ver"), "1.2");

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("udid"), OSUtil.getDeviceIdentifier(AppContext.get()));

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("uuid"), UUIDUtil.getUUID());

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("bundle"), OSUtil.getBundleId());

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("bver"), OSUtil.getAppVersion(AppContext.get()));

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("os_type"), "android");

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("os_version"), String.valueOf(OSUtil.getAPIVersion()));

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("device_model"), OSUtil.getDeviceModel());

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("store"), APLoaderRequestsHelper.getStoreValue());

        // The digest covers every parameter added above, plus any the URL already had. It does not
        // cover sig itself, which is appended afterwards.
        String encryptedURL = encryptURL(builder.build().url().toString());

        builder.addQueryParameter(APLoaderRequestsHelper.prepareAPIKey("sig"), encryptedURL);

        HttpUrl newUrl = builder.build();

        return request.newBuilder().url(newUrl).build();
    }
}
