/*
 * Stand-in for Google Play services tasks (stubs/), not served by the registries this project
 * builds from.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
