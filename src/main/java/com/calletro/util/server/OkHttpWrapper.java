/*
 * Implements HttpClientContract on top of an OkHttpClient, building one request per call and
 * turning the reply into a String, a boolean or a header map. Every method builds a Request,
 * applies headers through setRequestHeaders, and sends it through a handler. The handler treats
 * status codes below 400 as success and raises APConnectionException for higher codes or transport
 * errors. String bodies are sent as JSON and parameter maps as form bodies.
 */
package com.calletro.util.server;

import android.util.Log;

import com.calletro.util.exception.APException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpWrapper implements ConnectionManager.HttpClientContract {

    private static final String CACHE_FOLDER_NAME = "http";
    /**
     * Shared by every call on this wrapper. It is protected so subclasses can use or replace it.
     */
    protected OkHttpClient client;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final int CACHE_SIZE = 10 * 1024 * 1024; //10M limit
    private static final int TIMEOUT_IN_SECONDS = 18;

    /**
     * Used as the initial capacity of the empty maps that stand in for null headers or parameters.
     */
    private static final int INITIAL_HEADERS_SIZE = 1;

    /**
     * Builds a client with 18-second connect, read and write timeouts.
     */
    public OkHttpWrapper() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);

        client = builder.build();
    }

    @Inject
    public OkHttpWrapper(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Adds entries in the map's iteration order. A null map would throw, so callers replace null
     * with an empty map or skip this call.
     */
    private RequestBody createRequestBody(Map<String, String> params) {

        FormBody.Builder builders = new FormBody.Builder();

        for (String key : params.keySet()) {
            builders.add(key, params.get(key));
        }

        return builders.build();
    }

    /**
     * On success the whole body is read as a String, and the body is closed in finally on every
     * path. A 3xx that the client did not follow counts as success.
     */
    private String handleRequest(Request request) throws APException.APConnectionException {
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // For example, a 204 returns the possibly empty body text, while a 404 throws an
            // APConnectionException that carries 404.
            if (response.code() < 400) {
                return response.body().string();
            } else {
                String errorMsg = "Call failed: " + response.code() + ", method " + request.method() + ", url " + request.url();
                Log.e(getClass().getSimpleName(), errorMsg);
                throw new APException.APConnectionException(new Throwable("Request failed with error code: " + response.code()), response.code());
            }
        } catch (APException.APConnectionException e) {
            // Rethrown unchanged so the status code is not lost in the generic wrap below.
            throw e;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Call failed, url " + request.url(), e);
            throw new APException.APConnectionException(e);
        } finally {
            if (response != null) {
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
            }
        }
    }

    /**
     * Returns the Response itself, but its body is closed in finally before the caller gets it.
     * Callers should read only the status and headers.
     */
    private Response handleRequestAndReturnFullResponse(Request request) throws APException.APConnectionException {
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.code() < 400) {
                return response;
            } else {
                throw new APException.APConnectionException(new Throwable("Request failed with error code: " + response.code()), response.code());
            }
        } catch (APException.APConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new APException.APConnectionException(e);
        } finally {
            if (response != null) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    responseBody.close();
                }
            }
        }
    }

    @Override
    public boolean doDelete(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {

        Request.Builder builder = new Request.Builder();

        builder.url(url);

        // A null map is replaced so that setRequestHeaders still adds the default Content-Type.
        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }

        setRequestHeaders(builder, headers);
        // Parameters travel as a form body on the DELETE; without them the request has no body.
        if (params != null) {

            builder.delete(createRequestBody(params));
        } else {
            builder.delete();
        }

        String response = handleRequest(builder.build());

        // Only a body of "true", in any letter case, gives true. "1", an empty body or any JSON
        // gives false.
        return Boolean.parseBoolean(response);
    }

    @Override
    public String doGet(String url, Map<String, String> requestHeaders) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();

        builder.url(url);
        // A GET with null headers skips setRequestHeaders, so unlike the other methods it gets no
        // default Content-Type.
        if (requestHeaders != null) {
            setRequestHeaders(builder, requestHeaders);
        }
        return handleRequest(builder.build());
    }

    @Override
    public String doPatch(String url, String body, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();

        builder.url(url);

        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }

        setRequestHeaders(builder, headers);
        // With a null body, patch is never called, so the request keeps the builder's default
        // method, GET.
        if (body != null) {

            builder.patch(RequestBody.create(JSON_TYPE, body));
        }

        return handleRequest(builder.build());
    }

    @Override
    public String doPatch(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();

        builder.url(url);

        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }

        setRequestHeaders(builder, headers);
        // Null parameters become an empty form body, so this PATCH always carries a body.
        if (params == null) {
            params = new HashMap<>(INITIAL_HEADERS_SIZE);
        }

        builder.patch(createRequestBody(params));

        return handleRequest(builder.build());
    }

    @Override
    public String doPost(String url, String body, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();

        builder.url(url);
        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, headers);
        // As in doPatch, a null body leaves the request as a GET.
        if (body != null) {

            builder.post(RequestBody.create(JSON_TYPE, body));


        }

        return handleRequest(builder.build());
    }

    @Override
    public String doPost(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }

        setRequestHeaders(builder, headers);
        // Null parameters become an empty form body, as in the Map overload of doPatch.
        if (params == null) {
            params = new HashMap<>(INITIAL_HEADERS_SIZE);
        }

        builder.post(createRequestBody(params));

        return handleRequest(builder.build());
    }

    @Override
    public String doPut(String url, String body, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();

        builder.url(url);
        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, headers);
        // As in doPatch, a null body leaves the request as a GET.
        if (body != null) {

            builder.put(RequestBody.create(JSON_TYPE, body));


        }

        return handleRequest(builder.build());
    }

    @Override
    public String doPut(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();

        builder.url(url);
        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }
        setRequestHeaders(builder, headers);

        // Null parameters become an empty form body, as in the Map overload of doPatch.
        if (params == null) {
            params = new HashMap<>(INITIAL_HEADERS_SIZE);
        }

        builder.put(createRequestBody(params));

        return handleRequest(builder.build());
    }

    @Override
    public HashMap<String, String> headerRequest(String url, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder();
        builder.url(url).head();

        if (headers == null) {
            headers = new HashMap<>(INITIAL_HEADERS_SIZE);
        }

        setRequestHeaders(builder, headers);

        Response response = handleRequestAndReturnFullResponse(builder.build());

        HashMap<String, String> results = new HashMap<>();

        // Headers.get returns the last value for a name, so a header sent several times keeps only
        // its final value in the map.
        Headers resHeaders = response.headers();
        Set<String> keys = response.headers().names();
        for (String name : keys) {

            results.put(name, resHeaders.get(name));

        }

        return results;
    }

    /**
     * Matches only the exact pair Accept-Encoding: gzip, case-sensitive on both key and value.
     * Leaving this header out lets OkHttp request and decompress gzip itself.
     */
    private boolean isBlacklisted(String headerKey, String headerValue) {
        return "Accept-Encoding".equals(headerKey) && "gzip".equals(headerValue);
    }

    private void setRequestHeaders(Request.Builder requestBuilder, Map<String, String> headerParams) {
        for (Map.Entry<String, String> entry : headerParams.entrySet()) {

            if (isBlacklisted(entry.getKey(), entry.getValue()) == false) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }




        // The check uses the exact key, so a map holding "content-type" in lower case still gets a
        // second Content-Type header added.
        if (!headerParams.containsKey("Content-Type")) { //Default Content-Type to set if not existing.
            requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }

    }
}
