/* Stand-in for Firebase Instance ID (com.google.firebase.iid): the token refresh service. No token
 * ever changes by itself; a test may call onTokenRefresh. Not the real library. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
