/*
 * Static helpers that keep no state: one picks a banner size from the screen height and the room
 * the caller allows, the other tests whether a list of ids holds a given id.
 */
package co.selralix.world_newspapers.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.facebook.ads.AdSize;

import java.util.ArrayList;

public class HelperFunctions {

    /**
     * The 90 dp banner on screens at least 720 dp tall when maxHeightDp leaves room for it, the
     * 50 dp banner otherwise.
     */
    public static AdSize getBannerAdSize(Activity activity, Context context, int maxHeightDp) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by density give dp. Example: 2560 px at density 3.5 is about 731 dp,
        // which is tall enough for the 90 dp banner.
        float screenHeightDp = metrics.heightPixels / context.getResources().getDisplayMetrics().density;
        if (screenHeightDp >= 720 && maxHeightDp >= AdSize.BANNER_HEIGHT_90.getHeight()) {
            return AdSize.BANNER_HEIGHT_90;
        }
        return AdSize.BANNER_HEIGHT_50;
    }

    public static boolean isItemExist(ArrayList<Integer> items, long id) {
        for (Integer item : items) {
            // Null entries are skipped, since unboxing one would throw. Each remaining Integer is
            // unboxed and widened to long for the comparison.
            if (item != null && item == id) {
                return true;
            }
        }
        return false;
    }
}
