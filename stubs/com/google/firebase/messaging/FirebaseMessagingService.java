// Stand-in for Firebase Cloud Messaging's service base: the real messaging needs Google's servers,
// which can't be reached here. The host (a test or the start) calls the two callbacks itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
