/*
 * Runs one asynchronous HTTP query and feeds its text response to subclass hooks. doQuery asks the
 * subclass for the URL and starts an HttpTask with the general client. The task listener then
 * passes the string result to handleResponse, or passes a transport or parsing failure to
 * handleError.
 */
package com.calletro.loader;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.calletro.util.server.ConnectionManager;
import com.calletro.util.server.HttpTask;

public abstract class APJsonLoader {

  protected String TAG = getClass().getSimpleName();

  public void doQuery() {

    String queryUrl = getQueryUrl();
    APLogger.info(TAG, "queryUrl = " + queryUrl);
    HttpTask task = new HttpTask(queryUrl, new AsyncTaskListener() {

      @Override
      public void onTaskStart() {

      }

      @Override
      public void onTaskComplete(Object result) {
        // The result is cast to String, so the task is expected to deliver the body as text.
        onQueryResponse((String) result);
      }

      public void onQueryResponse(String result) {
        try {
          handleResponse(result);
          APLogger.info(TAG, "result is: " + result);
        } catch (Throwable t) {
          APLogger.error(TAG, "Failed to parse " + result);
          handleException(new APException.APJsonParseException(t));
        }
      }

      @Override
      public void handleException(Exception e) {
        APLogger.error(TAG, "Exception is " + e.getMessage());
        handleError(e);
      }
    });
    // The client must be set before execute starts the task.
    task.setHttpClient(ConnectionManager.getGeneralClient());

    task.execute();
  }

  protected abstract String getQueryUrl();

  protected abstract void handleResponse(String result);

  protected abstract void handleError(Exception e);
}
