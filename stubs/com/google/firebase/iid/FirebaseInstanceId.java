// Stand-in for Firebase's instance id service, which needs Google's servers: the token is made once
// per install and kept in SharedPreferences; listeners get it on the main looper.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context context = ActivityThread.currentApplication();
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // Firebase gets the real token from Google's servers; this stub uses a random UUID.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        final String result = token;
        return new Task<>(() -> result);
    }
}
