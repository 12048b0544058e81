/*
 * Stand-in for com.google.android.play.core.tasks.Task (Play Core, which no registry serves here).
 * The stand-in app store answers at once and never fails, so a task is already complete when it
 * is handed out: a success listener added to it is called straight away with its result.
 */
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
