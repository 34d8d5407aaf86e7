/*
 * Stand-in for Google Play services tasks (stubs/), not served by the registries this project
 * builds from. The side of a task that completes it.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        // The result is dropped here, unlike Play services, which keeps it for getResult.
        task.complete(null);
    }

    public void setException(Exception exception) {
        task.complete(exception);
    }
}
