/*
 * Checks the installer check, pro status with its ad tiers, the subscription list in
 * BillingActivity and the two-stage rating prompt, by building activities under Robolectric.
 * Preferences hold the pro state and the subscription check times, and tests seed them to pick a
 * branch. BillingClient purchases are injected with setPurchasesForTest and cleared after each
 * test. Volley requests are caught with a queue event listener and cancelled, so token checks
 * never get an answer. Private fields such as the banner and interstitial are read by reflection.
 */
package co.selralix.world_newspapers;

import static co.selralix.world_newspapers.AppTestSupport.findShown;
import static co.selralix.world_newspapers.AppTestSupport.idleUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import co.selralix.world_newspapers.adapter.BillingAdapter;
import co.selralix.world_newspapers.billing.BillingActivity;
import co.selralix.world_newspapers.network.VolleySingleton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J17-J20: installer check, pro flow and ads, subscriptions, rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ProBillingRateTest {
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    private Context ctx;
    private SharedPreferences prefs;

    @BeforeClass
    public static void server() {
        // Started once for the whole class rather than before each test.
        AppTestSupport.startNewsApi();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test, because tests add request listeners to VolleySingleton's queue.
        AppTestSupport.resetSingletons(VolleySingleton.class);
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @After
    public void tearDown() {
        // Otherwise purchases injected by one test would be seen by the billing code in the next
        // test.
        BillingClient.setPurchasesForTest(null);
    }

    /**
     * Without this installer name, MainActivity shows the unauthorized-source layout and skips the
     * pro and topic setup, as j17 checks.
     */
    private void fromPlay() {
        ctx.getPackageManager().setInstallerPackageName(ctx.getPackageName(), "com.android.vending");
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static FavoriteActivity fav() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).putExtra("fragment", 3);
        return Robolectric.buildActivity(FavoriteActivity.class, i).setup().get();
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the named field must be
        // declared there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String placement(Object activity) throws Exception {
        AdView ad = (AdView) field(activity, "mAdView");
        // Yields "id:loadCount", or null when no banner was built. For example,
        // "PLACEHOLDER_BANNER_HIGH:1" means the high-tier banner was loaded once.
        return ad == null ? null : ad.getPlacementId() + ":" + ad.getLoadAdCount();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** "desc|button" of each subscription row. */
    private static List<String> rows(RecyclerView list) {
        // Rows are read from the laid-out children, so every row must be laid out first for all of
        // them to be counted.
        AppTestSupport.layOutAllRows(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.billing_desc)).getText() + "|" + ((TextView) row.findViewById(R.id.btn_subscribe)).getText());
        }
        return rows;
    }

    private static void tap(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.btn_subscribe).performClick();
        idle();
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Sets the stars in the first dialog and confirms it. The second dialog must be a new one that
     * is showing: five stars lead to the store, two stars to a feedback form.
     */
    private static AlertDialog rate(int stars) {
        AlertDialog stage1 = ShadowAlertDialog.getLatestAlertDialog();
        findShown(stage1.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        click(stage1);
        AlertDialog stage2 = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(stage2 != stage1 && stage2.isShowing());
        return stage2;
    }

    @Test
    public void j17InstallerCheckGuardsRatingTopicAndPro() throws Exception {
        // No installer name has been set yet, so the lock layout must be visible.
        MainActivity a = main();
        ViewGroup lock = (ViewGroup) a.findViewById(R.id.layout_unauthorized_source);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // The lock's second child opens a chooser for the app's store page.
        lock.getChildAt(1).performClick();
        assertEquals("market://details?id=" + ctx.getPackageName(), chosen(shadowOf(a).getNextStartedActivity()).getDataString());
        // Neither key is written while the installer check fails.
        assertTrue(!prefs.contains("isProUser") && !prefs.contains("subscription_count"));
        View window = a.getWindow().getDecorView();
        // An edge swipe from x=1 to x=500 over 550 ms would normally pull out the drawer, so the
        // drawer must be locked.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 300, 0));
        for (int x = 50; x <= 500; x += 50) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, 500, 300, 0));
        assertFalse(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));
        shadowOf(a).clickMenuItem(R.id.action_rate_us); // the menu key still reaches the options menu
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_feedback));
        // Neither the menu item nor the feedback item created any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        fromPlay();
        a = main();
        assertEquals(View.GONE, a.findViewById(R.id.layout_unauthorized_source).getVisibility());
        // Once the installer check passes, the subscription count is 1, the news topic is
        // subscribed, isProUser is written and the rate prompt shows.
        assertEquals(1, prefs.getInt("subscription_count", 0));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("world_newspapers"));
        assertTrue(prefs.contains("isProUser"));
        shadowOf(a).clickMenuItem(R.id.action_rate_us);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void j18TokenUnpaidBillingThenAdsAndRemoveAds() throws Exception {
        fromPlay();
        main();
        // The first launch finishes its first-run work and stores a one-day subscription check
        // interval.
        idleUntil(() -> !prefs.getBoolean("is_app_first_time_open", true));
        assertEquals(DAY, prefs.getLong("subs_checking_interval", 0));

        final MainActivity a = main();
        idleUntil(() -> "PLACEHOLDER_BANNER_HIGH:1".equals(placement(a)));
        // The getBoolean default of true means this passes only if false was actually stored.
        assertFalse(prefs.getBoolean("isProUser", true));
        View wrapper = a.findViewById(R.id.wrapper_banner_container);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        // No interstitial exists before any article is opened. After two opens there is one at the
        // high tier, loaded once.
        assertNull(field(a, "mInterstitialAd"));

        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        // instantiateItem returns the fragment already held for page 0, so its list can be read.
        RecyclerView papers = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.recycler_view);
        idleUntil(() -> AppTestSupport.rowTitles(papers).size() > 1);
        for (int i = 0; i < 2; i++) {
            papers.getChildAt(i).findViewById(R.id.item_layout).performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(open.getStringExtra("url").startsWith("http"));
        }
        InterstitialAd tier = (InterstitialAd) field(a, "mInterstitialAd");
        assertEquals("PLACEHOLDER_INTERSTITIAL_HIGH", tier.getPlacementId());
        assertEquals(1, tier.getLoadAdCount());

        ((ViewGroup) wrapper).getChildAt(1).performClick();
        shadowOf(a).clickMenuItem(R.id.action_remove_ads);
        // The banner wrapper's second child and the remove-ads item each start BillingActivity, so
        // two intents are queued.
        for (int i = 0; i < 2; i++) {
            assertEquals(BillingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void j18PurchaseGivenByTestIsCheckedWithToken() throws Exception {
        fromPlay();
        // Skips the first-run path so the launch goes straight to checking the injected purchase.
        prefs.edit().putBoolean("is_app_first_time_open", false).commit();
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("subs_monthly", "tok1", true)));
        final List<Request<?>> checks = new ArrayList<>();
        // Requests to the Google API are cancelled as they are queued, so the test records the
        // token check without it ever being answered.
        VolleySingleton.getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().startsWith("https://www.googleapis.com/")) {
                r.cancel();
                checks.add(r);
            }
        });
        main();
        idleUntil(() -> !checks.isEmpty());
        // The URL must name the package, the sku and the token. The header must be a bearer token
        // of 36 hex digits and dashes.
        assertTrue(checks.get(0).getUrl().endsWith("/applications/" + ctx.getPackageName() + "/purchases/subscriptions/subs_monthly/tokens/tok1"));
        String auth = checks.get(0).getHeaders().get("Authorization");
        assertTrue(auth, auth.matches("Bearer [0-9a-f-]{36}"));
    }

    @Test
    public void proExpiryDecidesAdsInMainAndFavorite() throws Exception {
        fromPlay();
        long now = System.currentTimeMillis();
        // A subscription checked now, with a one-day interval, that expires in a day makes the
        // user pro without a new check.
        prefs.edit().putBoolean("is_app_first_time_open", false).putBoolean("is_subscribed_user", true)
                .putLong("subs_checked_at", now).putLong("subs_checking_interval", DAY).putLong("expires_in", now + DAY).commit();
        MainActivity a = main();
        assertTrue(prefs.getBoolean("isProUser", false));
        assertNull(placement(a));
        // For a pro user, the link opens WebViewActivity directly, with no interstitial in
        // between.
        a.triggerInterstitialAds("http://dailyharbor.example/");
        assertEquals("http://dailyharbor.example/", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        assertNull(placement(fav()));

        // With the expiry in the past, the same launch clears pro and builds the high-tier banner.
        prefs.edit().putLong("expires_in", now - 1000).commit();
        a = main();
        assertFalse(prefs.getBoolean("isProUser", true));
        assertEquals("PLACEHOLDER_BANNER_HIGH:1", placement(a));
        AdView failed = null;
        // Each error replaces the banner with the next tier, HIGH to MEDIUM to LOW to DEFAULT. The
        // fourth error hits DEFAULT and must leave the same banner in place.
        for (String tier : asList("MEDIUM", "LOW", "DEFAULT", "DEFAULT")) {
            failed = (AdView) field(a, "mAdView");
            ((AdListener) field(failed, "adListener")).onError(failed, null);
            assertEquals("PLACEHOLDER_BANNER_" + tier + ":1", placement(a));
        }
        assertSame(failed, field(a, "mAdView")); // an error at the default tier builds no further banner

        prefs.edit().putLong("subs_checked_at", now - 2 * DAY).commit(); // a new check is due: its token stays pending
        // Cancels the token request, so the due check never completes.
        VolleySingleton.getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().equals(ctx.getString(R.string.vs_token_api))) {
                r.cancel();
            }
        });
        // While that check is pending, MainActivity shows no banner but FavoriteActivity shows the
        // high-tier one.
        assertNull(placement(main()));
        assertEquals("PLACEHOLDER_BANNER_HIGH:1", placement(fav()));
    }

    @Test
    public void j19SubscriptionsListedAndSubscribeAnsweredUnpaid() throws Exception {
        // No purchases are injected, so every plan offers Subscribe.
        BillingActivity b = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();
        assertEquals(b.getString(R.string.billing_choose_plan), ((TextView) b.findViewById(R.id.billingStatus)).getText().toString());
        RecyclerView list = (RecyclerView) b.findViewById(R.id.subscriptionList);
        assertEquals(asList("$0.99 / 1 month|Subscribe", "$4.99 / 6 month|Subscribe", "$8.99 / 1 year|Subscribe"), rows(list));
        // Tapping the yearly row is answered as unpaid: a canceled toast shows and nothing starts.
        tap(list, 2);
        assertEquals(b.getString(R.string.Purchase_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void billingAdapterActionsAroundActiveAndLastSku() throws Exception {
        // The active half-yearly plan labels cheaper rows Downgrade, its own row Cancel and dearer
        // rows Upgrade.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("subs_half_yearly", "tok", true)));
        BillingActivity b = Robolectric.buildActivity(BillingActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) b.findViewById(R.id.subscriptionList);
        assertEquals(asList("$0.99 / 1 month|Downgrade", "$4.99 / 6 month|Cancel", "$8.99 / 1 year|Upgrade"), rows(list));
        // Cancel opens the store's subscription page for this sku and package.
        tap(list, 1);
        Intent cancel = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cancel.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=subs_half_yearly&package=" + ctx.getPackageName(), cancel.getDataString());
        tap(list, 2);
        assertEquals(b.getString(R.string.Purchase_canceled), ShadowToast.getTextOfLatestToast());

        // a bought upgrade: the labels follow the new active row, whatever the binding order
        b.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase("subs_yearly", "t2", true)));
        assertEquals(b.getString(R.string.Thank_you_for_subscribing), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("$0.99 / 1 month|Downgrade", "$4.99 / 6 month|Downgrade", "$8.99 / 1 year|Cancel"), rows(list));

        BillingAdapter adapter = (BillingAdapter) list.getAdapter();
        // With no active sku, the last purchased row offers Re-subscribe, and the other rows are
        // labeled relative to it. Tapping Re-subscribe starts no activity.
        adapter.setmActiveSku(null);
        adapter.setmLastPurchasedSku("subs_half_yearly");
        adapter.notifyDataSetChanged();
        assertEquals(asList("$0.99 / 1 month|Downgrade", "$4.99 / 6 month|Re-subscribe", "$8.99 / 1 year|Upgrade"), rows(list));
        tap(list, 1);
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void j20RatingPromptConditionsResetsAndBothOutcomes() throws Exception {
        fromPlay();
        // An install time six days in the past meets the prompt's age rule, so only launch counts
        // decide.
        ctx.getSharedPreferences("two_stage_rate", Context.MODE_PRIVATE).edit()
                .putLong("install_time", System.currentTimeMillis() - 6 * DAY).commit();
        for (int i = 0; i < 5; i++) {
            fav();
        }
        for (int i = 0; i < 4; i++) {
            main();
        }
        // After five FavoriteActivity and four MainActivity launches there is still no prompt. The
        // next MainActivity launch shows it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        MainActivity a = main();
        // After the negative button, a new launch shows no further prompt.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        // Rate-us from the menu still shows the prompt, and five stars lead to the store details
        // page.
        shadowOf(a).clickMenuItem(R.id.action_rate_us);
        click(rate(5));
        assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

        FavoriteActivity f = fav();
        NavigationView nav = (NavigationView) f.findViewById(R.id.nav_view);
        f.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_feedback));
        // Two stars lead to a feedback form. Its text becomes the body of a mail chooser addressed
        // to the recom_email address.
        AlertDialog feedback = rate(2);
        ((EditText) findShown(feedback.getWindow().getDecorView(), EditText.class)).setText("More papers");
        click(feedback);
        Intent mail = chosen(shadowOf(f).getNextStartedActivity());
        assertEquals("More papers", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(f.getString(R.string.recom_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
