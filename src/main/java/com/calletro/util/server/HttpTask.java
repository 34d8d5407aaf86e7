/*
 * Runs one HTTP request on a background thread through a HttpClientContract and reports the result
 * to an AsyncTaskListener on the main thread. Constructors record the URL, one method flag,
 * optional headers, and either a string body or a parameter map. doInBackground picks the client
 * call from those and stores any failure instead of throwing it. onPreExecute calls onTaskStart,
 * and onPostExecute passes either the stored exception or the response string, never both.
 */
package com.calletro.util.server;

import android.os.AsyncTask;
import android.util.Log;

import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;

import java.util.HashMap;
import java.util.Map;

/**
 * An AsyncTask that makes an HTTP call to a server.
 */
public class HttpTask extends AsyncTask<Void, Void, String> {
    private AsyncTaskListener<String> mListener;
    private String mUrl;
    private String mEntity;
    private Map<String, String> mHeaders;
    /**
     * Captured at construction. ConnectionManager.init must therefore have run before the task is
     * built, or this stays null unless setHttpClient is called.
     */
    private ConnectionManager.HttpClientContract clientContract = ConnectionManager.getCalletro2HttpClient();
    private ServerUtil.EncodingFormat mEncodingFormat;
    /**
     * Form parameters, used only when no string body was given. This may stay null, and the
     * client's Map overloads then receive null as is.
     */
    Map<String, String> mParams;

    /**
     * Set in doInBackground and read in onPostExecute. A non-null value means the listener gets
     * handleException instead of onTaskComplete.
     */
    private Exception mException = null;

    /**
     * doInBackground tests these flags in the order GET, POST, PUT, PATCH and falls through to
     * DELETE when none of them is set.
     */
    private boolean mDoGet;
    private boolean mDoPost;
    private boolean mDoPut;
    private boolean mDoDelete;
    private boolean mDoPatch;

    public enum ActionType {
        POST,
        GET,
        DELETE,
        PUT,
        PATCH
    }

    public HttpTask(String url,
                    ActionType actionType,
                    ServerUtil.EncodingFormat encodingFormat,
                    AsyncTaskListener<String> listener) {
        this(url, actionType, encodingFormat, null, listener);
    }

    public HttpTask(String url,
                    ActionType actionType,
                    ServerUtil.EncodingFormat encodingFormat,
                    Map<String, String> params,
                    AsyncTaskListener<String> listener) {
        mUrl = url;
        setActionType(actionType);
        mListener = listener;
        mEncodingFormat = encodingFormat;
        mParams = params;
    }

    /**
     * A constructor that includes headers in the request.
     *
     * @param url            endpoint to call
     * @param actionType     the HTTP method to use
     * @param headerParams   headers to include in the request
     * @param encodingFormat encoding format for the request
     * @param postParams     extra request parameters
     * @param listener       normal listener for tasks. this callback will be triggered on main thread.
     * Headers are passed as a map of header name to value and are set on the request.
     */
    public HttpTask(String url,
                    ActionType actionType,
                    Map<String, String> headerParams, ServerUtil.EncodingFormat encodingFormat,
                    Map<String, String> postParams,
                    AsyncTaskListener<String> listener) {
        // Empty header or parameter maps are left null, so doInBackground takes the no-header
        // path. Non-empty maps are kept by reference, not copied.
        Log.d("HttpTask", "url: " + url);
        mUrl = url;
        setActionType(actionType);
        mListener = listener;
        mEncodingFormat = encodingFormat;

        if (headerParams != null && !headerParams.isEmpty()) {
            mHeaders = headerParams;
        }

        if (postParams != null && !postParams.isEmpty()) {
            mParams = postParams;
        }

    }


    public HttpTask(String url,
                    ActionType actionType,
                    Map<String, String> headerParams,
                    String stringBodyJson,
                    ServerUtil.EncodingFormat encodingFormat,
                    AsyncTaskListener<String> listener) {
        Log.d("HttpTask", "url: " + url + ", body: " + stringBodyJson);
        mUrl = url;
        setActionType(actionType);
        mListener = listener;
        mEncodingFormat = encodingFormat;

        if (headerParams != null && !headerParams.isEmpty()) {
            // Unlike the map-parameter constructor, this copies the headers, so later changes to
            // the caller's map do not reach this request.
            mHeaders = new HashMap<>(headerParams);
        }

        // An empty body is treated as absent. With no body and no params, a POST or PUT then goes
        // through the Map overload with a null map.
        if (stringBodyJson != null && stringBodyJson.length() > 0) {
            mEntity = stringBodyJson;
        }
    }

    @Deprecated
    public HttpTask(String url,
                    Map<String, String> headerParams,
                    String stringBodyJson,
                    ServerUtil.EncodingFormat encodingFormat,
                    AsyncTaskListener<String> listener) {
        // Always builds a POST.
        this(url, ActionType.POST, headerParams, stringBodyJson, encodingFormat, listener);
    }

    public HttpTask(String url,
                    boolean postRequest,
                    ServerUtil.EncodingFormat encodingFormat,
                    AsyncTaskListener<String> listener) {
        // true selects POST and false selects GET; no headers or parameters are set.
        this(url, postRequest ? ActionType.POST : ActionType.GET, encodingFormat, listener);
    }

    public HttpTask(String url,
                    AsyncTaskListener<String> listener) {
        this(url, ActionType.GET, ServerUtil.EncodingFormat.Default, listener);
    }

    /**
     * Only ever sets a flag to true, and each constructor calls it once, so exactly one flag is
     * set for any listed action type.
     */
    private void setActionType(ActionType actionType) {
        switch (actionType) {
            case POST:
                mDoPost = true;
                break;
            case GET:
                mDoGet = true;
                break;
            case DELETE:
                mDoDelete = true;
                break;
            case PUT:
                mDoPut = true;
                break;
            case PATCH:
                mDoPatch = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = null;
        try {
            if (mDoGet) {
                response = clientContract.doGet(mUrl, mHeaders);
            } else if (mDoPost) {
                // Whether or not headers are present, the string body wins over the parameter map.
                // Without headers, null is sent as the headers argument.
                if(mHeaders != null) {
                    if(mEntity != null) {
                        response = clientContract.doPost(mUrl, mEntity, mHeaders);
                    } else {
                        response = clientContract.doPost(mUrl, mParams, mHeaders);
                    }
                } else {
                    response = mEntity != null ? clientContract.doPost(mUrl, mEntity, null) : clientContract.doPost(mUrl, mParams, null);
                }
            } else if (mDoPut) {
                if(mHeaders != null) {
                    if(mEntity != null) {
                        response = clientContract.doPut(mUrl, mEntity, mHeaders);
                    } else {
                        response = clientContract.doPut(mUrl, mParams, mHeaders);
                    }
                } else {
                    response = mEntity != null ? clientContract.doPut(mUrl, mEntity, null) : clientContract.doPut(mUrl, mParams, null);
                }
            }
            else if (mDoPatch) {
                // PATCH passes mHeaders directly, which may be null.
                if(mEntity != null) {
                    response = clientContract.doPatch(mUrl, mEntity, mHeaders);
                } else {
                    response = clientContract.doPatch(mUrl, mParams, mHeaders);
                }
            }
            else {
                // DELETE splits the query parameters off the URL and sends them as the parameter
                // map. The client's boolean result becomes the string "true" or "false".
                StringUtil.UrlParseResult urlParse = StringUtil.parseUrlParams(mUrl);
                Boolean successful = clientContract.doDelete(urlParse.url, urlParse.params, mHeaders);
                response = String.valueOf(successful);
            }
        } catch (APException.APConnectionException e) {
            mException = e;
        } catch (Throwable e) {
            // Any other throwable, including runtime errors from the client, is wrapped, so the
            // listener only ever sees an APConnectionException.
            mException = new APException.APConnectionException(e);
        }

        // This is null when an exception was recorded.
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (mException != null) {
            mListener.handleException(mException);
        } else {
            mListener.onTaskComplete(response);
        }
    }

    @Override
    protected void onPreExecute() {
        mListener.onTaskStart();
    }

    /**
     * Optionally sets which HTTP client should be used for this request.
     *
     * @param httpClient Sets this httpClient for this call.
     **/
    public void setHttpClient(ConnectionManager.HttpClientContract httpClient) {
        // Must be called before execute, because doInBackground reads this field on the worker
        // thread.
        this.clientContract = httpClient;
    }
}
