package co.selralix.world_newspapers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Routes a notification tap. Category "update" opens this app's store page, and "ma" opens the
 * store page of the package given in "url". Anything else, or missing extras, just finishes the
 * activity.
 */
public class HandleRedirectionActivity extends AppCompatActivity {

    private static final String MARKETING_APPS = "ma";
    private static final String UPDATE = "update";

    private String category, url;
    private Boolean cancelNotification = false;
    private Context CTX;

    /**
     * Code to cancel the notification
     */
    private void cancelNotification() {
        // Cancels only when the intent asked for it, and only notification id 0, so notifications
        // posted under other ids stay. Failures are printed and ignored so the caller can still
        // finish.
        if (cancelNotification) {
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CTX = HandleRedirectionActivity.this;

        // Get the intent extras
        Bundle extras = getIntent().getExtras();


        // Check if the extras are null
        if (extras == null) {
            cancelNotification();
            this.finish();
            return;
        }


        /*
         * If the bundle from the Intent object sent with
         * (The key has to be "category"),
         * then fetch the information
         */
        if (extras.containsKey("category"))
            this.category = extras.getString("category");


        /*
         * If the bundle from the Intent object sent with
         * (The key has to be "cancelNotification"),
         * then check for cancelNotification, true then cancel notification,
         */
        if (extras.containsKey("cancelNotification"))
            this.cancelNotification = extras.getBoolean("cancelNotification");


        // Fetch intent url
        if (extras.containsKey("url"))
            this.url = extras.getString("url");


        // If either the category or cancelNotification is missing, finish the activity
        if (this.category == null || this.cancelNotification == null) {
            cancelNotification();
            this.finish();
            return;
        }


        // Check if the passed category is Update
        if (this.category.equalsIgnoreCase(UPDATE)) {
            // Open the play store, on its page
            try {
                String appPackageName = getPackageName();
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                startActivity(Intent.createChooser(mIntent, "Update Now"));
                cancelNotification();
                this.finish();
            } catch (Exception ex) {
                // If starting the chooser throws, the notification is not cancelled and the
                // activity stays open.
                ex.printStackTrace();
            }

        } else {

            // Check if the passed category is Marketing Apps
            if (!this.category.equalsIgnoreCase(MARKETING_APPS)) {
                // Categories compare case-insensitively, so "MA" or "Update" also match.
                cancelNotification();
                this.finish();
                return;
            }

            // If the url received was null, finish the activity
            if (this.url == null) {
                cancelNotification();
                this.finish();
                return;
            }

            // Open the Play Store page of the passed package name
            try {
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                // "url" holds a package name here, not a web address; it is appended to the store
                // details URI.
                mIntent.setData(Uri.parse("market://details?id=" + this.url));
                startActivity(Intent.createChooser(mIntent, "Install Now"));
                cancelNotification();
                this.finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }
}
