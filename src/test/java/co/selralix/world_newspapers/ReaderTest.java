/*
 * Tests the reader (WebViewActivity), its action sheet and dialogs, the bookmark list in
 * FavoriteActivity, and DB_Newspaper's bookmark table under Robolectric. Preferences written with
 * pref() are committed before a reader is built, because the reader applies them while it sets up.
 * Helpers start the reader from an intent carrying "url", run pending work with settle(), and find
 * views by id and dialog fragments by tag. Page events are not loaded for real: the tests call the
 * WebViewClient and WebChromeClient the reader registered on its WebView, fetched through
 * ShadowWebView, and read back the WebView settings they change.
 */
package co.selralix.world_newspapers;

import static co.selralix.world_newspapers.AppTestSupport.idleFor;
import static co.selralix.world_newspapers.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import co.selralix.world_newspapers.DB.DB_Newspaper;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** J9 reader, J10 reader actions, J11 bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    static final String URL = "http://dailyharbor.example/";
    /**
     * This bit is checked in the window flags to tell whether the stayWake option took effect.
     */
    static final int KEEP_ON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    final Context ctx = RuntimeEnvironment.getApplication();

    /** The reader started with the intent NewspaperAdapter, the bookmark list and a notification build. */
    ActivityController<WebViewActivity> reader(boolean cancelNotification) throws Exception {
        Intent intent = new Intent(ctx, WebViewActivity.class).putExtra("url", URL);
        if (cancelNotification) {
            // Put only when true, so the reader otherwise sees the extra missing rather than
            // false.
            intent.putExtra("cancelNotification", true);
        }
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // Lets work posted during creation, such as dialogs and the first load, run before any
        // assertion.
        settle();
        return c;
    }

    WebViewActivity open() throws Exception {
        return reader(false).get();
    }

    static WebView web(FragmentActivity a) {
        return a.findViewById(R.id.webViewMainContainer);
    }

    void pref(String key, Object value) {
        // Integers are stored with putInt; any other value is cast to Boolean, so a String would
        // throw ClassCastException.
        if (value instanceof Integer) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(key, (Integer) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, (Boolean) value).commit();
        }
    }

    /** Opens the bottom sheet with the FAB; returns its view. */
    static View sheet(WebViewActivity a) throws Exception {
        // Settles before and after the click so fragment transactions are done. If the sheet is
        // not showing, the tag lookup is null and getView throws a NullPointerException.
        settle();
        a.findViewById(R.id.fab).performClick();
        settle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("BS Action WebView")).getView();
    }

    static View dialog(FragmentActivity a, String tag) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void back(FragmentActivity a) {
        // Both the down and up events are dispatched, as a real key press sends; idleFor(0) then
        // runs whatever the press posted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(0);
    }

    @Test
    public void j9ReaderLoadsWithOptionsRefreshesWalksBackAndCleansUp() throws Exception {
        // textSize 0 maps to zoom 60, as the table in textSizeMapsToZoom... shows. clearCache is
        // checked after destroy.
        pref("textSize", 0);
        pref("viewPortWide", false);
        pref("clearCache", true);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted so the test can see reader(true) cancel it; size 0 is then
        // expected.
        nm.notify(0, new Notification.Builder(ctx, "c").setSmallIcon(R.mipmap.ic_launcher).build());
        ActivityController<WebViewActivity> c = reader(true);
        WebViewActivity a = c.get();
        WebView w = web(a);
        ShadowWebView sw = shadowOf(w);
        assertEquals(URL, sw.getLastLoadedUrl());
        assertEquals(60, w.getSettings().getTextZoom());
        assertFalse(w.getSettings().getUseWideViewPort());
        assertTrue((a.getWindow().getAttributes().flags & KEEP_ON) != 0);
        assertEquals(0, shadowOf(nm).size());
        // The ads clearance dialog appears on this first open (stored count 0) and is dismissed
        // with its No button.
        dialog(a, "Webview Ads Clearance Dialog").findViewById(R.id.bDialogBtnNo).performClick();
        settle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("Webview Ads Clearance Dialog"));

        // a followed link: progress bar, images only past 83 %
        View bar = a.findViewById(R.id.number_progress_bar);
        // Starting a page shows the progress bar.
        sw.getWebViewClient().onPageStarted(w, URL + "a", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Images stay off at 83 % and turn on at 84 %, which is also when the bar hides; the
        // threshold lies between the two.
        sw.getWebChromeClient().onProgressChanged(w, 83);
        assertFalse(w.getSettings().getLoadsImagesAutomatically());
        sw.getWebChromeClient().onProgressChanged(w, 84);
        assertTrue(w.getSettings().getLoadsImagesAutomatically());
        assertEquals(View.GONE, bar.getVisibility());

        // pull to refresh: what a completed pull calls
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // The refresh reloads the last started page (URL + "a"), not the intent's URL.
        assertEquals(URL + "a", sw.getLastLoadedUrl());
        assertEquals(ctx.getString(R.string.Refreshing), ShadowToast.getTextOfLatestToast());

        // With two history entries, the first back press goes back once. The shadow then reports
        // no history left, so the second press finishes the reader without another goBack.
        sw.pushEntryToHistory(URL);
        sw.pushEntryToHistory(URL + "a");
        back(a);
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(a.isFinishing());
        back(a);
        assertEquals(1, sw.getGoBackInvocations());
        assertTrue(a.isFinishing());
        c.destroy();
        // Because clearCache is true, destroy clears the cache including disk files.
        assertTrue(sw.didClearCacheIncludeDiskFiles());
    }

    @Test
    public void j9OfflineLayoutAndTryAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the retry below.
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.offlineLayout).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.onlineLayout).getVisibility());
        // Retrying while offline only shows a toast and keeps the reader open.
        a.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(ctx.getString(R.string.No_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(up);
        // Once online, retry starts an activity with the same url and finishes this one.
        a.findViewById(R.id.btnTryAgain).performClick();
        assertTrue(a.isFinishing());
        assertEquals(URL, shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void j10SheetActionsAndFab() throws Exception {
        WebViewActivity a = open();
        WebView w = web(a);
        ShadowWebView sw = shadowOf(w);
        WebViewClient client = sw.getWebViewClient();
        // The page finishes at URL, then URL + "b" starts. The bookmark dialog must take the
        // started URL.
        client.onPageFinished(w, URL);
        client.onPageStarted(w, URL + "b", null);
        sheet(a).findViewById(R.id.btnWebViewBookmark).performClick();
        settle();
        View d = dialog(a, "Bookmark Dialog");
        // The title field is prefilled from the WebView's title.
        assertEquals(w.getTitle(), text(d, R.id.bDialogTitleInput));
        assertEquals(URL + "b", text(d, R.id.bDialogUrlInput));
        d.findViewById(R.id.bDialogBtnNo).performClick();
        assertEquals(ctx.getString(R.string.Canceled), ShadowToast.getTextOfLatestToast());

        sheet(a).findViewById(R.id.btnWebViewShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the url, a blank line, then the smm_user string.
        assertEquals(URL + "\n\n" + ctx.getString(R.string.smm_user), share.getStringExtra(Intent.EXTRA_TEXT));

        String agent = w.getSettings().getUserAgentString();
        View s = sheet(a);
        // The toggle label is compared with literal English text, not a string resource.
        assertEquals("Desktop View", text(s, R.id.btnWebViewViewPortText));
        s.findViewById(R.id.btnWebViewViewPort).performClick();
        // Desktop mode swaps in a user agent containing "Firefox" and reloads the current page.
        assertTrue(w.getSettings().getUserAgentString().contains("Firefox"));
        assertEquals(URL + "b", sw.getLastLoadedUrl());
        s = sheet(a);
        assertEquals("Mobile View", text(s, R.id.btnWebViewViewPortText));
        s.findViewById(R.id.btnWebViewViewPort).performClick();
        // Switching back restores the exact user agent the reader started with.
        assertEquals(agent, w.getSettings().getUserAgentString());

        View fab = a.findViewById(R.id.fab);
        // Scrolling down to 300 hides the FAB and scrolling back to 100 shows it; idleFor(1000)
        // lets posted visibility changes run.
        w.scrollTo(0, 300);
        idleFor(1000);
        assertTrue(fab.getVisibility() != View.VISIBLE);
        w.scrollTo(0, 100);
        idleFor(1000);
        assertEquals(View.VISIBLE, fab.getVisibility());

        // zoom keeps the sheet open
        s = sheet(a);
        s.findViewById(R.id.btnWebViewZoomIn).performClick();
        s.findViewById(R.id.btnWebViewZoomOut).performClick();
        // The same sheet view s is used for all three clicks; Home finishes the reader.
        s.findViewById(R.id.btnWebViewHome).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void j11BookmarkSavedListedOpenedAndRemoved() throws Exception {
        WebViewActivity a = open();
        sheet(a).findViewById(R.id.btnWebViewBookmark).performClick();
        settle();
        View d = dialog(a, "Bookmark Dialog");
        ((EditText) d.findViewById(R.id.bDialogTitleInput)).setText("Harbor");
        d.findViewById(R.id.bDialogBtnYes).performClick();
        assertEquals(ctx.getString(R.string.Item_added), ShadowToast.getTextOfLatestToast());

        // The "fragment" extra 2 is the screen whose bookmark list, listBookmark, is checked here.
        Intent screen = new Intent(ctx, FavoriteActivity.class).putExtra("fragment", 2);
        FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class, screen).setup().get();
        settle();
        RecyclerView list = f.findViewById(R.id.listBookmark);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A RecyclerView has no child rows until measured and laid out, so a fixed 720x1000 size
        // is applied to obtain row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        View row = list.getChildAt(0);
        assertEquals("Harbor", text(row, R.id.idTitleUrlTitle));
        row.performClick();
        assertEquals(URL, shadowOf(f).getNextStartedActivity().getStringExtra("url"));
        // The row's image button removes the bookmark, leaving the adapter with 0 items.
        row.findViewById(R.id.idTitleUrlImageButton).performClick();
        assertEquals(ctx.getString(R.string.Item_has_been_removed_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        // A new FavoriteActivity reads the store again: with no bookmarks it shows
        // no_data_newspaper and hides the list.
        f = Robolectric.buildActivity(FavoriteActivity.class, screen).setup().get();
        settle();
        assertEquals(View.VISIBLE, f.findViewById(R.id.no_data_newspaper).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.listBookmark).getVisibility());
    }

    @Test
    public void textSizeMapsToZoomAndImagesAndWakeFollowTheirOptions() throws Exception {
        // Zoom is 60 + 20 × textSize, so option 0 gives 60, 2 gives 100 and 4 gives 140.
        int[] zoom = {60, 80, 100, 120, 140};
        for (int i = 0; i < zoom.length; i++) {
            pref("textSize", i);
            assertEquals(zoom[i], web(open()).getSettings().getTextZoom());
        }
        pref("loadImage", false);
        pref("stayWake", false);
        WebViewActivity a = open();
        assertEquals(0, a.getWindow().getAttributes().flags & KEEP_ON);
        WebChromeClient chrome = shadowOf(web(a)).getWebChromeClient();
        // With loadImage false, images stay off even at 100 % progress.
        chrome.onProgressChanged(web(a), 100);
        assertFalse(web(a).getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void adsClearanceDialogOnFirstAndEveryHundredthOpen() throws Exception {
        // The dialog shows when the stored count is 0 or a multiple of 100. Each open adds one to
        // the count, so 99 becomes 100 but shows nothing; the next open would.
        int[] counts = {0, 1, 99, 100, 150, 200};
        boolean[] shown = {true, false, false, true, false, true};
        for (int i = 0; i < counts.length; i++) {
            pref("mAdsClearanceReadTimes", counts[i]);
            WebViewActivity a = open();
            assertEquals(shown[i], a.getSupportFragmentManager().findFragmentByTag("Webview Ads Clearance Dialog") != null);
            assertEquals(counts[i] + 1, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("mAdsClearanceReadTimes", 0));
        }
    }

    @Test
    public void adBlockerAnswersListedHostsAndSubdomainsForProUsers() throws Exception {
        WebView w = web(open());
        WebViewClient c = shadowOf(w).getWebViewClient();
        // A listed host gets an empty response, so read() returns -1 at once.
        assertEquals(-1, c.shouldInterceptRequest(w, "https://doubleclick.net/ad.js").getData().read());
        // twice: the second answer comes from the reader's cache
        assertNotNull(c.shouldInterceptRequest(w, "http://stats.g.DoubleClick.net/x"));
        assertNotNull(c.shouldInterceptRequest(w, "http://stats.g.DoubleClick.net/x"));
        // Each of these gives null, so the WebView loads them normally: a page on the news site
        // named ad.js, a host that only ends with the listed name without a dot boundary, and a
        // host that starts with it and continues under another domain.
        assertNull(c.shouldInterceptRequest(w, URL + "ad.js"));
        assertNull(c.shouldInterceptRequest(w, "http://notdoubleclick.net/"));
        assertNull(c.shouldInterceptRequest(w, "http://doubleclick.net.example/"));
        pref("isProUser", false);
        w = web(open());
        // When isProUser is false no request is intercepted, so blocking applies only to users
        // counted as pro.
        assertNull(shadowOf(w).getWebViewClient().shouldInterceptRequest(w, "https://doubleclick.net/ad.js"));
    }

    @Test
    public void bookmarkAddAndRemoveInStore() {
        DB_Newspaper db = new DB_Newspaper(ctx);
        long id = db.addToBookmark("A", URL);
        // Adding returns the new row id, which is positive.
        assertTrue(id > 0);
        // Adding with a null title returns -1.
        assertEquals(-1, db.addToBookmark(null, URL));
        // getBookmarks returns a list of column lists. Index 2 holds the URLs, and index 0's size
        // is used as the row count.
        assertEquals(Collections.singletonList(URL), db.getBookmarks().get(2).getArray());
        // Removal takes the id as a string and returns the number of rows removed: 1 the first
        // time, 0 on a repeat.
        assertEquals(1, db.removeFromBookmark(String.valueOf(id)));
        assertEquals(0, db.removeFromBookmark(String.valueOf(id)));
        assertEquals(0, db.getBookmarks().get(0).getArray().size());
    }
}
