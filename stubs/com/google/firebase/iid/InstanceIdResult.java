// Stand-in for Firebase's InstanceIdResult (see FirebaseInstanceId).
package com.google.firebase.iid;

public interface InstanceIdResult {
    /**
     * Firebase's InstanceIdResult also has getId(), which this stub lacks.
     */
    String getToken();
}
