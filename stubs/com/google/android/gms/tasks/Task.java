// Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task), the answer of an
// asynchronous Play call: it completes once, with a result or an error, and hands itself to its
// complete-listeners on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    public interface OnCompleteListener<TResult> {
        void onComplete(Task<TResult> task);
    }

    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception error;

    /** A listener added after completion is still called, on the main thread. */
    public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            deliver(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && error == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (error != null) {
            throw new RuntimeException(error);
        }
        return result;
    }

    /** Called by the service that runs the task; error is null on success. */
    public synchronized void complete(TResult result, Exception error) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.complete = true;
        this.result = result;
        this.error = error;
        for (OnCompleteListener<TResult> listener : listeners) {
            deliver(listener);
        }
        listeners.clear();
    }

    private void deliver(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
