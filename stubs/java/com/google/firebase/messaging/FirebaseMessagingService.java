/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the push receiving service.
 * Nothing arrives by itself; a test delivers a push by calling onMessageReceived. Not the real library. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
