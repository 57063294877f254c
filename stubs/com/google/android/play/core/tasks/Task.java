// Stand-in for Play Core's Task: an already finished task whose listeners are called on the main
// looper, as Play Core calls them.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {

    private final ResultT result;
    private final boolean successful;

    public Task(ResultT result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Gives null on failure here; the real getResult throws for a failed task.
     */
    public ResultT getResult() {
        return result;
    }
}
