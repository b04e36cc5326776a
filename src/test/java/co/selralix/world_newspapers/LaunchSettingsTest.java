/*
 * Runs the app's activities under Robolectric and checks the settings kept in default shared
 * preferences. The splash screen routes by the saved start-up page. Every activity takes its
 * primary color from the saved theme number. The settings screens write values that the web reader
 * and a later splash launch read back. Drawer and options-menu items start the expected activities
 * or choosers, and a missing network leads to a screen that retries. The helpers build activities
 * with a "fragment" extra, resolve the theme's colorPrimary, and capture the intent the splash
 * starts after its delay.
 */
package co.selralix.world_newspapers;

import static co.selralix.world_newspapers.AppTestSupport.idleFor;
import static co.selralix.world_newspapers.AppTestSupport.settle;
import static co.selralix.world_newspapers.AppTestSupport.startNext;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import co.selralix.world_newspapers.billing.BillingActivity;
import co.selralix.world_newspapers.fragments.bookmark.BookmarkFragment;
import co.selralix.world_newspapers.fragments.newspapers.NewspaperFragment;
import co.selralix.world_newspapers.fragments.settings.SettingOthers;
import co.selralix.world_newspapers.fragments.settings.SettingTheme;
import co.selralix.world_newspapers.fragments.settings.SettingWidget;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch (J1), settings (J12), drawer and menu (J13), no network (J14) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class LaunchSettingsTest {
    /**
     * prefs is the same default store the app reads. j12 compares its whole map, so it relies on
     * the store starting empty in each test, as Robolectric provides.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    @Before
    public void setUp() {
        // Runs before every test, so any activity a test builds finds the news API already
        // started.
        AppTestSupport.startNewsApi();
    }

    /**
     * Passing true to resolveAttribute follows references, so v.data is the final color value.
     * That value can be compared directly with ctx.getColor of a color resource.
     */
    private int primary(Activity a) {
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(R.attr.colorPrimary, v, true);
        return v.data;
    }

    /**
     * setup() takes the activity to resumed. FavoriteActivity reads the extra to pick its page: 1
     * to 5 give newspapers, bookmarks, theme, widget and other settings, as j13 checks.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type, int fragment) {
        return Robolectric.buildActivity(type, new Intent(ctx, type).putExtra("fragment", fragment)).setup();
    }

    /**
     * A negative startUpPage leaves the stored value untouched, so j12 can read back what the
     * settings screen saved.
     */
    private Intent splashStarts(int startUpPage) {
        // commit() writes synchronously, so the splash sees the value when it is created.
        if (startUpPage >= 0) prefs.edit().putInt("startUpPage", startUpPage).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the clock 3000 ms so the splash's delayed start runs, after which the splash must
        // be finishing.
        idleFor(3000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * -1 is the getIntExtra default, so passing -1 asserts that the intent carries no "fragment"
     * extra.
     */
    private void assertStarts(Intent i, Class<?> type, int fragment) {
        assertEquals(type.getName(), i.getComponent().getClassName());
        assertEquals(fragment, i.getIntExtra("fragment", -1));
    }

    @Test
    public void j1_launchOpensStartUpPageInSavedTheme() throws Exception {
        // With themeNo 5, colors[5 - 1] in the next test is orangePrimary. Start-up page 9 is the
        // bookmark choice that j12 stores, so FavoriteActivity opens on BookmarkFragment.
        prefs.edit().putInt("themeNo", 5).commit();
        Intent next = splashStarts(9);
        FavoriteActivity shown = Robolectric.buildActivity(FavoriteActivity.class, next).setup().get();
        assertEquals("Bookmark", shown.getTitle());
        assertTrue(shown.getSupportFragmentManager().findFragmentById(R.id.favoriteFragmentContainer) instanceof BookmarkFragment);
        assertEquals(ctx.getColor(R.color.orangePrimary), primary(shown));
    }

    @Test
    public void startUpPageRouting() {
        // Pages 0 and 5 both start MainActivity with no extra, while page 8 starts
        // FavoriteActivity on page 1.
        assertStarts(splashStarts(0), MainActivity.class, -1);
        assertStarts(splashStarts(8), FavoriteActivity.class, 1);
        assertStarts(splashStarts(5), MainActivity.class, -1);
    }

    @Test
    public void themeNumberToStyleInEveryActivity() {
        int[] colors = {R.color.colorPrimary, R.color.blueGrayPrimary, R.color.grayPrimary, R.color.bluePrimary, R.color.orangePrimary, R.color.pinkPrimary};
        for (int n = 0; n <= 6; n++) {
            prefs.edit().putInt("themeNo", n).commit();
            // Math.max maps both 0 and 1 to index 0, so seven theme numbers share six colors. For
            // example, n=0 and n=1 give colorPrimary, n=4 gives bluePrimary and n=6 gives
            // pinkPrimary.
            int want = ctx.getColor(colors[Math.max(n, 1) - 1]);
            for (Class<? extends Activity> type : Arrays.asList(SplashActivity.class, MainActivity.class, FavoriteActivity.class, WebViewActivity.class)) {
                // Every type gets fragment 2, and the check only reads the resolved theme.
                assertEquals(type.getSimpleName() + " " + n, want, primary(open(type, 2).get()));
            }
        }
    }

    @Test
    public void j12_settingsAreStoredShownAndReadBack() throws Exception {
        // Page 3 is the theme settings screen, where the theme4 button lives.
        ActivityController<FavoriteActivity> c = open(FavoriteActivity.class, 3);
        c.get().findViewById(R.id.theme4).performClick();
        // Lets work posted by the click run before the theme color is resolved.
        idleFor(100);
        FavoriteActivity fav = c.get();
        assertEquals(ctx.getColor(R.color.bluePrimary), primary(fav));
        assertTrue(((CompoundButton) fav.findViewById(R.id.theme4)).isChecked());

        // In FavoriteActivity these items swap the page in place rather than starting a new
        // activity.
        Menu nav = ((NavigationView) fav.findViewById(R.id.nav_view)).getMenu();
        fav.onNavigationItemSelected(nav.findItem(R.id.nav_setting_widget));
        idleFor(100);
        // Both switches start on, so one click stores false for each, as the map below expects.
        fav.findViewById(R.id.switchStayWake).performClick();
        fav.findViewById(R.id.switchViewPortWide).performClick();
        ((SeekBar) fav.findViewById(R.id.textSizeSeek)).setProgress(4);
        // Progress 4 is shown as 140 %, and the reader later uses 140 as its text zoom.
        assertEquals("140 %", ((TextView) fav.findViewById(R.id.textSizeValue)).getText().toString());

        fav.onNavigationItemSelected(nav.findItem(R.id.nav_setting_others));
        idleFor(100);
        // This choice stores startUpPage 9.
        fav.findViewById(R.id.startUpBookmark).performClick();
        fav.findViewById(R.id.switchClearCache).performClick();
        fav.findViewById(R.id.btnClearCache).performClick();
        // Runs the pending show transaction so the dialog fragment can be found by its tag.
        fav.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) fav.getSupportFragmentManager().findFragmentByTag("Dialog Clear Cache")).getDialog();
        assertTrue(dialog.isShowing());
        // The dialog must close by itself within 1000 ms and then announce the cleared cache with
        // a toast.
        idleFor(1000);
        assertFalse(dialog.isShowing());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

        // Only these six keys may be stored. textSize keeps the slider progress (4), not the
        // percent. loadImage is never written, yet its switch shows checked, so it defaults to on
        // when absent.
        Map<String, Object> want = new HashMap<>();
        want.put("themeNo", 4);
        want.put("stayWake", false);
        want.put("viewPortWide", false);
        want.put("textSize", 4);
        want.put("startUpPage", 9);
        want.put("clearCache", true);
        assertEquals(want, prefs.getAll());

        fav.onNavigationItemSelected(nav.findItem(R.id.nav_setting_widget));
        idleFor(100);
        // Returning to the page builds the fragment again, so its controls show the stored values.
        assertFalse(((CompoundButton) fav.findViewById(R.id.switchStayWake)).isChecked());
        assertTrue(((CompoundButton) fav.findViewById(R.id.switchLoadImage)).isChecked());
        assertEquals(4, ((SeekBar) fav.findViewById(R.id.textSizeSeek)).getProgress());
        fav.onNavigationItemSelected(nav.findItem(R.id.nav_setting_others));
        idleFor(100);
        assertTrue(((CompoundButton) fav.findViewById(R.id.startUpBookmark)).isChecked());
        assertTrue(((CompoundButton) fav.findViewById(R.id.switchClearCache)).isChecked());

        // Opening a link from FavoriteActivity starts WebViewActivity, whose WebView must apply
        // the stored zoom and viewport settings. Its window must lack keep-screen-on because
        // stayWake is false.
        fav.triggerInterstitialAds("http://dailyharbor.example/");
        WebViewActivity reader = startNext(fav);
        WebSettings web = ((WebView) reader.findViewById(R.id.webViewMainContainer)).getSettings();
        assertEquals(140, web.getTextZoom());
        assertFalse(web.getUseWideViewPort());
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The stored page 9 makes the splash start FavoriteActivity on page 2.
        assertStarts(splashStarts(-1), FavoriteActivity.class, 2);
    }

    private void assertRatePromptShown() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Dismissing means a later call passes only if a prompt is shown anew, because a dismissed
        // latest dialog fails isShowing.
        prompt.dismiss();
    }

    private void assertChoosers(Activity a, NavigationView.OnNavigationItemSelectedListener l) {
        Menu nav = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // Each row holds a menu id, the chooser title, and the expected type of the wrapped intent
        // or, when it has no type, its data string.
        Object[][] items = {{R.id.nav_share, R.string.Share_Link, "text/plain"}, {R.id.nav_send, R.string.Share_app, "*/*"},
            {R.id.nav_facebook, R.string.Find_on_Facebook, ctx.getString(R.string.link_fb_usa_newspapers)},
            {R.id.nav_selralix, R.string.Visit_Website, ctx.getString(R.string.link_web)},
            {R.id.nav_more_apps, R.string.More_Apps, "market://search?q=pub:" + ctx.getString(R.string.link_publisher)},
            {R.id.action_inbox_us, R.string.Send_mail, "message/rfc822"}};
        for (Object[] item : items) {
            int id = (Integer) item[0];
            // Send mail lives in the options menu, so it is clicked there; the other items go
            // through the drawer listener.
            if (id == R.id.action_inbox_us) {
                shadowOf(a).clickMenuItem(id);
            } else {
                l.onNavigationItemSelected(nav.findItem(id));
            }
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(ctx.getString((Integer) item[1]), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(item[2], inner.getType() != null ? inner.getType() : inner.getDataString());
        }
        // Feedback in the drawer and rate-us in the options menu must both show the rating prompt.
        // Settings must open FavoriteActivity on page 5, and remove-ads must open BillingActivity
        // with no extra.
        l.onNavigationItemSelected(nav.findItem(R.id.nav_feedback));
        assertRatePromptShown();
        shadowOf(a).clickMenuItem(R.id.action_rate_us);
        assertRatePromptShown();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertStarts(shadowOf(a).getNextStartedActivity(), FavoriteActivity.class, 5);
        shadowOf(a).clickMenuItem(R.id.action_remove_ads);
        assertStarts(shadowOf(a).getNextStartedActivity(), BillingActivity.class, -1);
    }

    @Test
    public void j13_drawerAndMenuItemsDoWhatTheirBranchSays() throws Exception {
        // Without this installer name the rating prompt stays hidden, as the installer test shows,
        // and assertChoosers expects that prompt.
        ctx.getPackageManager().setInstallerPackageName(ctx.getPackageName(), "com.android.vending");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop below drains intents started during launch, so the later checks see only what
        // the menu items start.
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        Menu nav = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The array order matches the "fragment" extras 1 to 5 that MainActivity must send.
        int[] pages = {R.id.nav_favorite, R.id.nav_bookmark, R.id.nav_setting_theme, R.id.nav_setting_widget, R.id.nav_setting_others};
        for (int i = 0; i < pages.length; i++) {
            main.onNavigationItemSelected(nav.findItem(pages[i]));
            assertStarts(shadowOf(main).getNextStartedActivity(), FavoriteActivity.class, i + 1);
        }
        // Home is the current screen in MainActivity, so nothing is started.
        main.onNavigationItemSelected(nav.findItem(R.id.nav_home));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertChoosers(main, main);

        FavoriteActivity fav = open(FavoriteActivity.class, 2).get();
        nav = ((NavigationView) fav.findViewById(R.id.nav_view)).getMenu();
        Class<?>[] shown = {NewspaperFragment.class, BookmarkFragment.class, SettingTheme.class, SettingWidget.class, SettingOthers.class};
        for (int i = 0; i < pages.length; i++) {
            fav.onNavigationItemSelected(nav.findItem(pages[i]));
            settle();
            assertEquals(shown[i], fav.getSupportFragmentManager().findFragmentById(R.id.favoriteFragmentContainer).getClass());
        }
        assertChoosers(fav, fav);
        DrawerLayout drawer = fav.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so onBackPressed must close the drawer instead of
        // finishing the activity.
        drawer.openDrawer(GravityCompat.START, false);
        fav.onBackPressed();
        // Fifty 20 ms steps give the closing animation a full second of clock time.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll(); // what drawing would call frame by frame
            idleFor(20);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(fav.isFinishing());
        // From FavoriteActivity, home finishes the activity and starts MainActivity.
        fav.onNavigationItemSelected(nav.findItem(R.id.nav_home));
        assertTrue(fav.isFinishing());
        assertStarts(shadowOf(fav).getNextStartedActivity(), MainActivity.class, -1);
    }

    @Test
    public void j14_offlineRequestGoesToNoNetworkWhichRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the second tap.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the app is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, MainActivity must start NoNetworkActivity. The loop after it drains any other
        // intents MainActivity started.
        NoNetworkActivity none = startNext(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        View screen = none.findViewById(R.id.activity_no_network);
        // While still offline, a tap only shows the toast and starts nothing. After the network is
        // restored, the same tap starts MainActivity.
        screen.performClick();
        assertEquals(ctx.getString(R.string.No_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.performClick();
        assertStarts(shadowOf(none).getNextStartedActivity(), MainActivity.class, -1);
    }
}
