/*
 * Checks connectivity by handing the check to WebViewActivity.isConnected. When offline, it starts
 * NoNetworkActivity from whatever context the caller has.
 */
package co.selralix.world_newspapers.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import co.selralix.world_newspapers.NoNetworkActivity;
import co.selralix.world_newspapers.WebViewActivity;

public class NetworkStatus {

    public static boolean isConnected(Context context) {
        return WebViewActivity.isConnected(context);
    }

    /**
     * Opens NoNetworkActivity when there is no connection; does nothing otherwise.
     */
    public static void redirectIfNotConnected(Context context) {
        if (!isConnected(context)) {
            Intent intent = new Intent(context, NoNetworkActivity.class);
            // Starting an activity from a non-Activity context, such as the application context,
            // needs FLAG_ACTIVITY_NEW_TASK, because there is no existing task to place it in.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
