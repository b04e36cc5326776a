/*
 * Each time Firebase refreshes the instance token, the device is subscribed again to the
 * "bn_world_newspapers" topic. Any exception is printed instead of being thrown.
 */
package co.selralix.world_newspapers.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class FBInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("bn_world_newspapers");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
