/*
 * The two outcomes of a task: a result object, or the exception it raised.
 */
package com.tapsdk.tapad;

/** The result of an AsyncTasks.CallableTask. */
public interface TaskCallback {
    void onSuccess(Object result);

    void onError(Exception e);
}
