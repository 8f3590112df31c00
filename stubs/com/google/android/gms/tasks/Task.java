// Stand-in for Google Play services' Task (see com.google.firebase.iid.FirebaseInstanceId): a result
// that is handed to each success listener on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    /**
     * Google's Task is abstract; this stub starts out already succeeded.
     */
    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
