/*
 * Turns each Firebase data message into one system notification. onMessageReceived reads optional
 * payload keys over defaults, drops messages with no title, and drops messages not meant for pro
 * users when the user counts as pro. The category then picks the activity that a tap opens. Icon
 * and picture images are downloaded with Volley and posted from their callbacks, which share a
 * one-element flag. Every post uses notification id 0, so each one replaces the previous one. Any
 * exception is printed and the message is dropped.
 */
package co.selralix.world_newspapers.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import co.selralix.world_newspapers.HandleRedirectionActivity;
import co.selralix.world_newspapers.MainActivity;
import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.WebViewActivity;
import co.selralix.world_newspapers.application.Newspaper;
import co.selralix.world_newspapers.network.VolleySingleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FBMessigingService extends FirebaseMessagingService {

    /**
     * These are the category codes that may arrive in mCat. Each one selects a target activity in
     * onMessageReceived.
     */
    private static final String BREAKING_NEWS = "bn";
    private static final String MARKETING_CONTENTS = "mc";
    private static final String MARKETING_APPS = "ma";
    private static final String UPDATE = "update";
    private static final String INFO = "info";

    /**
     * This is set on every message, because the Volley callbacks read it after onMessageReceived
     * has returned.
     */
    private NotificationManager notificationManager;

    private SharedPreferences sharedPreferences;
    /**
     * This is overwritten from shared preferences on every message.
     */
    private boolean isProUser = false;
    private int smallIcon;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Each push is built from its own payload on a builder of its own; keys missing from
            // the payload keep these defaults.
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            String largeIcon = null;
            String title = null;
            String text = null;
            String image = null;
            String url = null;
            Boolean autoCancel = true;
            Boolean enableSound = false;
            Boolean includeProUser = true;
            String category = INFO;

            // The payload keys all start with "m" and hold string values.
            Map<String, String> data = message.getData();

            if (data.containsKey("mIcon")) {
                largeIcon = data.get("mIcon");
            }
            if (data.containsKey("mTitle")) {
                title = data.get("mTitle");
            }
            if (data.containsKey("mText")) {
                text = data.get("mText");
            }
            if (data.containsKey("mImage")) {
                image = data.get("mImage");
            }
            if (data.containsKey("mUrl")) {
                url = data.get("mUrl");
            }
            if (data.containsKey("mCat")) {
                category = data.get("mCat");
            }
            if (data.containsKey("mAutoCancel")) {
                // Boolean.valueOf is true only for "true" in any case, so a value such as "yes" or
                // "1" gives false.
                autoCancel = Boolean.valueOf(data.get("mAutoCancel"));
            }
            if (data.containsKey("mEnableSound")) {
                enableSound = Boolean.valueOf(data.get("mEnableSound"));
            }
            if (data.containsKey("mIncludeProUser")) {
                includeProUser = Boolean.valueOf(data.get("mIncludeProUser"));
            }

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A missing preference counts as a pro user. So with no stored flag, a payload with
            // mIncludeProUser "false" posts nothing.
            isProUser = sharedPreferences.getBoolean("isProUser", true);

            // A payload without mTitle posts nothing and downloads no images.
            if (title == null) return;
            if (isProUser) {
                if (!includeProUser) return;
            }

            notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
            notificationBuilder.setAutoCancel(autoCancel);
            // A notification that does not auto-cancel is also marked ongoing.
            if(!autoCancel) {
                notificationBuilder.setOngoing(true);
            }
            notificationBuilder.setContentTitle(title);
            if (text != null) {
                notificationBuilder.setContentText(text);
            }
            if (enableSound) {
                Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(notificationSoundUri);
            }

            // The launcher icon is the default. A downloaded mIcon replaces it and is posted again
            // unless the picture is still pending (posting waits for it, see below).
            final boolean[] picturePending = {image != null};
            // The launcher bitmap is decoded at once, so any post made before the icon download
            // finishes carries it.
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(Newspaper.getAppContext().getResources(), R.mipmap.ic_launcher));

            // Passing 0 for both sizes keeps the downloaded icon at full size, and RGB_565 stores
            // it without alpha at two bytes per pixel.
            if (largeIcon != null) {
                ImageRequest imageRequestForIcon = new ImageRequest(largeIcon, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        notificationBuilder.setLargeIcon(response);
                        // With no picture, the notification was already posted below, so the icon
                        // result posts it again under id 0 and replaces it. While a picture is
                        // still pending, the picture callback posts it instead and picks up this
                        // icon if it has arrived.
                        if (!picturePending[0]) {
                            notificationManager.notify(0, notificationBuilder.build());
                        }
                    }
                }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                VolleySingleton.getRequestQueue().add(imageRequestForIcon);
            }

            Intent intent = null;
            // Category matching ignores case. "bn" and "mc" open the url in WebViewActivity, and
            // only "bn" sets enableIntAds; without a url both fall back to MainActivity, as does an
            // unknown category.
            if (category.equalsIgnoreCase(INFO)) {
                intent = new Intent(this, MainActivity.class);
            } else if (category.equalsIgnoreCase(UPDATE)) {
                intent = new Intent(this, HandleRedirectionActivity.class);
                // The update target gets only the category, not the url.
                intent.putExtra("category", UPDATE);
            } else if (category.equalsIgnoreCase(BREAKING_NEWS) || category.equalsIgnoreCase(MARKETING_CONTENTS)) {
                if (url != null) {
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    if (category.equalsIgnoreCase(BREAKING_NEWS)) {
                        intent.putExtra("enableIntAds", true);
                    }
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
            } else if (category.equalsIgnoreCase(MARKETING_APPS)) {
                if (url != null) {
                    intent = new Intent(this, HandleRedirectionActivity.class);
                    intent.putExtra("category", MARKETING_APPS);
                    intent.putExtra("url", url);
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
            } else {
                intent = new Intent(this, MainActivity.class);
            }

            // CLEAR_TOP reuses an open instance of the target activity. FLAG_ONE_SHOT makes the
            // pending intent usable once, and the request code is always 101, so FLAG_UPDATE_CURRENT
            // puts this payload's extras on a pending intent kept from an earlier notification.
            intent.putExtra("cancelNotification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 101, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);

            // With an image, posting waits for the download. If the download fails, the
            // notification is posted without the picture.
            if (image != null) {
                // The notification is posted only from these callbacks. If the icon arrived first,
                // this post includes it; if the icon arrives later, its callback posts again.
                ImageRequest imageRequest = new ImageRequest(image, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        picturePending[0] = false;
                        // BigPictureStyle shows the image when the notification is expanded;
                        // mText, if given, stays as the collapsed content text.
                        notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(response));
                        notificationManager.notify(0, notificationBuilder.build());
                    }
                }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        picturePending[0] = false;
                        notificationManager.notify(0, notificationBuilder.build());
                    }
                });
                VolleySingleton.getRequestQueue().add(imageRequest);
            } else {
                // Without a picture the notification is posted at once. mText becomes expandable
                // text, and a title-only message posts with no style.
                if (text != null) {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
                    notificationManager.notify(0, notificationBuilder.build());
                } else {
                    notificationManager.notify(0, notificationBuilder.build());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
