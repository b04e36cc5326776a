/*
 * Tests push handling in FBMessigingService and tap routing in HandleRedirectionActivity under
 * Robolectric. setUp resets the VolleySingleton and FirebaseMessaging singletons before each test.
 * Most tests deliver a data payload with push(), read notification id 0 from the shadow
 * NotificationManager, and take the intent saved in its content PendingIntent with target(). The
 * redirect tests then build HandleRedirectionActivity from that intent, or from a hand-made one,
 * and inspect the next activity it starts. Tests whose payload carries an image URL call
 * AppTestSupport.startNewsApi first.
 */
package co.selralix.world_newspapers;

import static co.selralix.world_newspapers.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import co.selralix.world_newspapers.firebase.FBInstanceIdService;
import co.selralix.world_newspapers.firebase.FBMessigingService;
import co.selralix.world_newspapers.network.VolleySingleton;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15 push notifications and J16 the notification redirect. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Used as both mImage and mIcon. The big-picture assertion expects a bitmap to be fetched from
     * it.
     */
    private static final String IMG = "http://newsapi.example/world-newspapers/img/globe.png";
    /**
     * Sent as mUrl and expected back as the "url" extra of the intent a tap starts.
     */
    private static final String URL = "http://dailyharbor.example/";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // topicsSubscribedOnTokenRefreshAndEveryThirdLaunch calls setUp again on each loop pass,
        // so each launch is checked against its own topic list.
        AppTestSupport.resetSingletons(VolleySingleton.class, FirebaseMessaging.class);
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push's payload, null values left out. */
    private static RemoteMessage message(String... kv) {
        // Arguments are key/value pairs, so kv.length must be even; an odd count throws
        // ArrayIndexOutOfBoundsException at kv[i + 1]. For example, message("mCat", "ma", "mUrl",
        // null) gives a payload with mCat only.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) data.put(kv[i], kv[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /** Delivers a push to a new service and returns notification 0. */
    private Notification push(String... kv) {
        // Clears notifications first, so getNotification(0) can only be one posted by this push,
        // or null when the service posts nothing (titleRequiredAndProFilter relies on that null).
        nm.cancelAll();
        // Builds a new service for every call, so no earlier push on a shared instance can affect
        // this one.
        Robolectric.buildService(FBMessigingService.class).create().get().onMessageReceived(message(kv));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getNotification(0);
    }

    private static Intent target(Notification n) {
        // This is the Intent stored in the content PendingIntent, which is what tapping the
        // notification would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushWithImagePostsNotificationOpeningTheNewspaper() throws Exception {
        AppTestSupport.startNewsApi();
        push("mTitle", "Flood", "mText", "River rises", "mImage", IMG, "mIcon", IMG, "mCat", "bn",
                "mUrl", URL, "mEnableSound", "true", "mAutoCancel", "false");
        // The value returned by push() is ignored and the test waits instead, because with an
        // image the notification may not be posted by the time push() reads it.
        idleUntil(() -> shadowOf(nm).getNotification(0) != null);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Flood", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        // Masks both flags. With mAutoCancel "false" the result must be ONGOING alone: auto-cancel
        // is clear and the notification is ongoing.
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL));
        Intent i = target(n);
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(URL, i.getStringExtra("url"));
        assertTrue(i.getBooleanExtra("cancelNotification", false));
        assertTrue(i.getBooleanExtra("enableIntAds", false));
    }

    @Test
    public void eachPushOnOneServiceIsBuiltFromItsOwnPayloadAndIconIsPosted() throws Exception {
        AppTestSupport.startNewsApi();
        FBMessigingService service = Robolectric.buildService(FBMessigingService.class).create().get();
        // Two payloads go to one service back to back. The first needs an image; the second has no
        // mTitle, so it must post nothing.
        service.onMessageReceived(message("mTitle", "Ferry", "mImage", IMG, "mCat", "bn", "mUrl", URL));
        service.onMessageReceived(message("mText", "no title", "mCat", "info"));
        idleUntil(() -> shadowOf(nm).getNotification(0) != null);
        AppTestSupport.settle();
        // Notification 0 is the "Ferry" one. The second message's mText must not have leaked into
        // it.
        assertNull(shadowOf(nm).getNotification(0).extras.get(Notification.EXTRA_TEXT));
        // Reuses id 0 with no image. The new notification must not keep the Ferry picture.
        service.onMessageReceived(message("mTitle", "Plain", "mCat", "info"));
        AppTestSupport.settle();
        assertNull(shadowOf(nm).getNotification(0).extras.get(Notification.EXTRA_PICTURE));

        // A payload with only mIcon. The wait passes once notification 0 is a different object
        // from the one push() first returned, meaning it was posted again after the icon loaded.
        Notification first = push("mTitle", "T", "mIcon", IMG);
        idleUntil(() -> shadowOf(nm).getNotification(0) != first);
    }

    @Test
    public void categoryChoosesWhatTheTapOpens() {
        // Columns are mCat, mUrl (null leaves the key out), and the expected "Activity category
        // url" string built below.
        String[][] cases = {
                {"info", null, "MainActivity null null"},
                {"update", null, "HandleRedirectionActivity update null"},
                {"ma", "com.other.app", "HandleRedirectionActivity ma com.other.app"},
                {"ma", null, "MainActivity null null"},
                {"MC", URL, "WebViewActivity null " + URL},
                {"bn", null, "MainActivity null null"}};
        // in this order: "ma" follows "update", whose pending intent (same class, code 101) is still kept
        for (String[] c : cases) {
            Notification n = push("mTitle", "T", "mText", "Long text", "mCat", c[0], "mUrl", c[1]);
            // Every category shows mText in the big-text style.
            assertEquals("Long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
            Intent i = target(n);
            // getShortClassName gives ".MainActivity" for classes in the app's package; removing
            // the dot and printing missing extras as "null" gives, for the "info" row,
            // "MainActivity null null".
            assertEquals(c[2], i.getComponent().getShortClassName().replace(".", "") + " "
                    + i.getStringExtra("category") + " " + i.getStringExtra("url"));
            assertTrue(i.getBooleanExtra("cancelNotification", false));
        }
    }

    @Test
    public void titleRequiredAndProFilter() {
        // Without mTitle nothing is posted.
        assertNull(push("mText", "no title"));
        // With the preferences as they stand at the start, mIncludeProUser "false" drops the push.
        assertNull(push("mTitle", "T", "mIncludeProUser", "false"));
        assertNotNull(push("mTitle", "T", "mIncludeProUser", "true"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isProUser", false).commit();
        // Once isProUser is stored false, the same payload is posted. So the flag only filters
        // users counted as pro.
        assertNotNull(push("mTitle", "T", "mIncludeProUser", "false"));
    }

    @Test
    public void topicsSubscribedOnTokenRefreshAndEveryThirdLaunch() throws Exception {
        // A token refresh alone must subscribe to the "bn_world_newspapers" topic.
        Robolectric.buildService(FBInstanceIdService.class).create().get().onTokenRefresh();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("bn_world_newspapers"));
        AppTestSupport.startNewsApi();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        StringBuilder subscribed = new StringBuilder();
        for (int launch = 1; launch <= 4; launch++) {
            // Preferences are not cleared here, so the launch count must carry over. Otherwise
            // every launch would look like the first.
            setUp(); // a fresh topic list for each launch
            Robolectric.buildActivity(MainActivity.class).setup();
            subscribed.append(FirebaseMessaging.getInstance().getSubscribedTopics().contains("world_newspapers") ? "y" : "n");
        }
        // "ynny" means subscribed on launches 1 and 4 only, i.e. every third launch counting from
        // the first.
        assertEquals("ynny", subscribed.toString());
    }

    @Test
    public void updateNotificationOpensStorePageAndCancelsIt() {
        Intent tap = target(push("mTitle", "New version", "mCat", "update"));
        // Runs the redirect with the exact intent an "update" tap would send.
        HandleRedirectionActivity a = Robolectric.buildActivity(HandleRedirectionActivity.class, tap).setup().get();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The store page is for the app's own package, wrapped in a chooser.
        assertEquals("market://details?id=co.selralix.world_newspapers", store.getDataString());
        // The tap intent carries cancelNotification, so the redirect removes the notification
        // before finishing.
        assertNull(shadowOf(nm).getNotification(0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void redirectOpensGivenPackageOrJustFinishes() {
        // Posts notification 0 so each redirect below can be checked for cancelling it or leaving
        // it.
        push("mTitle", "T");
        // "ma" with a package name opens that package's store page. This intent has no
        // cancelNotification extra, so the notification must survive.
        HandleRedirectionActivity a = redirect(new Intent().putExtra("category", "ma").putExtra("url", "com.other.app"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.other.app", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertNotNull(shadowOf(nm).getNotification(0));
        // No category, "ma" without a url, and "bn" with a url all start nothing and finish.
        // Because each carries cancelNotification, the notification is gone afterwards.
        Intent[] others = {new Intent(), new Intent().putExtra("category", "ma"), new Intent().putExtra("category", "bn").putExtra("url", URL)};
        for (Intent i : others) {
            a = redirect(i.putExtra("cancelNotification", true));
            assertNull(shadowOf(a).getNextStartedActivity());
            assertTrue(a.isFinishing());
        }
        assertNull(shadowOf(nm).getNotification(0));
        a = redirect(new Intent());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    private HandleRedirectionActivity redirect(Intent i) {
        // setClass points any intent, whether a tap intent or a bare one, at the redirect
        // activity.
        return Robolectric.buildActivity(HandleRedirectionActivity.class, i.setClass(app, HandleRedirectionActivity.class)).setup().get();
    }
}
