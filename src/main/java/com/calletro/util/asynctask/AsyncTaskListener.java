/*
 * Callback interface a background task reports to: its start, its result or an exception.
 */
package com.calletro.util.asynctask;

/**
 * Callbacks of a background task, called on the main thread.
 */
public interface AsyncTaskListener<T> {
    void onTaskStart();

    void onTaskComplete(T result);

    void handleException(Exception exception);
}
