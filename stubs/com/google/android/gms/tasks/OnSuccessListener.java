// Stand-in for Google Play services' task listener (see com.google.firebase.iid.FirebaseInstanceId).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
