/*
 * Drives MainActivity in Robolectric against the news API that AppTestSupport.startNewsApi puts
 * behind the HTTP proxy settings. The tests check tab sets, titles, list contents, paging, back
 * navigation, search, favourites and opening a newspaper. Each test begins from a fresh
 * MainActivity already showing the four world tabs. Helpers tap tabs, rows and stars through their
 * real click listeners, then wait on the main looper with idleUntil and settle, because Volley
 * replies arrive from other threads. Rows are read by laying out the whole list, so every loaded
 * position is bound.
 */
package co.selralix.world_newspapers;

import static co.selralix.world_newspapers.AppTestSupport.idleFor;
import static co.selralix.world_newspapers.AppTestSupport.idleUntil;
import static co.selralix.world_newspapers.AppTestSupport.rowTitles;
import static co.selralix.world_newspapers.AppTestSupport.settle;
import static co.selralix.world_newspapers.AppTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.selralix.world_newspapers.DB.DB_Newspaper;
import co.selralix.world_newspapers.adapter.newapapers.CategoryAdapter;
import co.selralix.world_newspapers.adapter.newapapers.CountryAdapter;
import co.selralix.world_newspapers.adapter.newapapers.NewspaperAdapter;
import co.selralix.world_newspapers.adapter.newapapers.StateAdapter;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.fragments.newspapers.CategoryFragment;
import co.selralix.world_newspapers.fragments.newspapers.ContinentFragment;
import co.selralix.world_newspapers.fragments.newspapers.CountryFragment;
import co.selralix.world_newspapers.fragments.newspapers.NewspaperFragment;
import co.selralix.world_newspapers.models.Country;
import co.selralix.world_newspapers.models.State;
import co.selralix.world_newspapers.network.VolleySingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

/** J2-J8: browsing, paging, categories, search, favourites and opening a newspaper from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * These are the top-level tab titles in order; waitTabs compares whole lists, so both order
     * and count matter.
     */
    private static final String[] WORLD = {"Popular", "Continents", "Countries", "Categories"};
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AppTestSupport.startNewsApi();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks until the tab reply has become exactly these four tabs, so every test starts with
        // tabs that can be clicked.
        waitTabs(WORLD);
    }

    private ViewGroup strip() {
        // The sliding tab layout's only child is its TabStrip, whose children are the tab views.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
    }

    private void waitTabs(String... expected) throws Exception {
        idleUntil(() -> {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < strip().getChildCount(); i++) {
                titles.add(String.valueOf(((TextView) strip().getChildAt(i).findViewById(R.id.tabTextView)).getText()));
            }
            // Passes only when the titles match in number and order. Any other set keeps waiting
            // until idleUntil gives up after 10 s.
            return titles.equals(Arrays.asList(expected));
        });
        // Once the tabs appear, the page requests they trigger are still in flight; settle lets
        // those replies land before the test goes on.
        settle();
    }

    private String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /** Taps tab i; returns its page. */
    private Fragment page(int i) throws Exception {
        strip().getChildAt(i).performClick();
        settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // instantiateItem hands back the page fragment for position i, so its view and list can be
        // read.
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    private static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
    }

    /** Lays out every row (as scrolling to the end binds them) until there are n. */
    private static List<String> rows(RecyclerView list, int n) throws Exception {
        // Loops until exactly n rows are bound. While a later page is still loading, the count
        // stays lower, so this wait also covers paging.
        idleUntil(() -> rowTitles(list).size() == n);
        settle();
        List<String> titles = rowTitles(list);
        // The count is checked again after settle, so a late page that pushes the count past n
        // fails the test instead of slipping through.
        assertEquals(n, titles.size());
        return titles;
    }

    private static List<String> rows(Activity a, int n) throws Exception {
        return rows((RecyclerView) a.findViewById(R.id.recycler_view), n);
    }

    private static View row(RecyclerView list, String title) {
        // indexOf gives -1 for a missing title and getChildAt(-1) returns null, so the caller's
        // performClick then throws NullPointerException.
        return list.getChildAt(rowTitles(list).indexOf(title));
    }

    private static void nav(Activity a, int id) {
        // Calls the activity's own navigation handler with the menu item, as a tap in the drawer
        // would, without opening the drawer.
        NavigationView view = (NavigationView) a.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) a).onNavigationItemSelected(view.getMenu().findItem(id));
    }

    private static void search(Activity a, String keyword) throws Exception {
        // Runs 100 ms of posted main-thread work first, so the toolbar menu holding the search
        // item is in place.
        idleFor(100);
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(keyword, true);
        // setQuery with submit set to true fires the query listener as pressing search would;
        // settle then waits for the search reply.
        settle();
    }

    private static boolean noData(Activity a) {
        // Reads the visibility of the empty-state view, which these tests expect when a search or
        // the favourite list comes back with nothing.
        return a.findViewById(R.id.no_data_newspaper).getVisibility() == View.VISIBLE;
    }

    /** The star icon of row i once the row's change animation has run. */
    private static int star(RecyclerView list, int i) {
        // rowTitles is called only to lay out every row; idleFor then lets a second of animations
        // run before reading the resource the star drawable came from.
        rowTitles(list);
        idleFor(1000);
        return shadowOf(((ImageButton) list.getChildAt(i).findViewById(R.id.item_btn_favorite)).getDrawable()).getCreatedFromResId();
    }

    private void clickStar(RecyclerView list, int i, int toast) {
        list.getChildAt(i).findViewById(R.id.item_btn_favorite).performClick();
        // The toast text shows which way the toggle went. It is checked straight after the click,
        // before a later toast replaces it.
        assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j2_worldTabsListTheirPlacesAndTitleFollowsPage() throws Exception {
        // The first title names Continents, so the pager opens on index 1 even though Popular is
        // tab 0.
        assertEquals("World - Continents", title());
        Fragment continents = page(1);
        assertTrue(continents instanceof ContinentFragment);
        assertEquals(Arrays.asList("Africa", "Asia", "Europe", "North America", "South America", "Oceania"), rows(list(continents), 6));
        Fragment popular = page(0);
        assertTrue(popular instanceof NewspaperFragment);
        assertEquals("World - Popular", title());
        RecyclerView papers = list(popular);
        // 11 is the full Popular list across all its pages, so this waits until paging has
        // finished.
        assertEquals("The Daily Harbor", rows(papers, 11).get(0));
        // The thumbnail comes through Volley's ImageLoader on background threads. Each loop runs
        // 200 ms of looper time so the decoded bitmap can be posted into the ImageView.
        idleUntil(() -> {
            idleFor(200);
            ImageView thumb = (ImageView) papers.getChildAt(0).findViewById(R.id.item_thumbnail);
            return thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null;
        });
        assertTrue(page(2) instanceof CountryFragment);
        assertEquals("World - Countries", title());
        assertTrue(page(3) instanceof CategoryFragment);
        assertEquals("World - Categories", title());
    }

    @Test
    public void j3_drillDownToAStateAndBackLevelByLevelThenExit() throws Exception {
        RecyclerView continents = list(page(1));
        rows(continents, 6);
        // A row click replaces the tab set in place rather than starting an activity; waitTabs
        // detects the new set.
        row(continents, "North America").performClick();
        waitTabs("Newspapers", "Countries", "Categories");
        assertEquals("North America - Countries", title());
        RecyclerView countries = list(page(1));
        rows(countries, 2);
        row(countries, "United States").performClick();
        waitTabs("Newspapers", "States", "Categories");
        assertEquals("United States - States", title());
        RecyclerView states = list(page(1));
        rows(states, 6);
        row(states, "California").performClick();
        waitTabs("Newspapers", "Categories");
        assertEquals("California - Categories", title());
        // At state level there is no places tab, so page 0 (Newspapers) holds the three papers.
        assertEquals(3, rows(list(page(0)), 3).size());

        // Each back press climbs one level and restores the previous tabs and title, until the
        // world tabs return.
        main.onBackPressed();
        waitTabs("Newspapers", "States", "Categories");
        main.onBackPressed();
        waitTabs("Newspapers", "Countries", "Categories");
        assertEquals("North America - Countries", title());
        main.onBackPressed();
        waitTabs(WORLD);
        assertEquals("World - Continents", title());

        // At world level, back no longer climbs; it shows the exit dialog, looked up by its tag.
        main.onBackPressed();
        settle();
        DialogFragment exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Exit Confirmation");
        // No dismisses the dialog and keeps the activity. Yes, below, finishes it and sends a
        // home-screen intent.
        exit.getView().findViewById(R.id.bDialogBtnNo).performClick();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Dialog Exit Confirmation"));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        settle();
        exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Exit Confirmation");
        exit.getView().findViewById(R.id.bDialogBtnYes).performClick();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void j4_listsAppendPagesUntilNextIsNull() throws Exception {
        RecyclerView popular = list(page(0));
        // rowTitles lays out every row loaded so far, so shown - 1 is the last row of the first
        // page.
        int shown = rowTitles(popular).size();
        clickStar(popular, shown - 1, R.string.Added_to_favorite_list);
        rowTitles(popular); // the starred last row is bound again before its next page arrives
        List<String> papers = rows(popular, 11);
        assertEquals("Southern Cross Courier", papers.get(10));
        // A set of the same size means no title appears twice, so no page was appended twice.
        assertEquals(11, new HashSet<>(papers).size());
        RecyclerView countries = list(page(2));
        assertEquals("Australia", rows(countries, 12).get(11));
        RecyclerView categories = list(page(3));
        rows(categories, 7);
        // Every adapter reports no further page once its list is complete.
        assertFalse(((NewspaperAdapter) popular.getAdapter()).isNextPageAvailable);
        assertFalse(((CountryAdapter) countries.getAdapter()).isNextPageAvailable);
        assertFalse(((CategoryAdapter) categories.getAdapter()).isNextPageAvailable);
        row(countries, "United States").performClick();
        waitTabs("Newspapers", "States", "Categories");
        RecyclerView states = list(page(1));
        assertEquals("Washington", rows(states, 6).get(5));
        assertFalse(((StateAdapter) states.getAdapter()).isNextPageAvailable);
    }

    @Test
    public void j5_categoryRowOpensItsNewspapers() throws Exception {
        RecyclerView categories = list(page(3));
        rows(categories, 7);
        row(categories, "Sports").performClick();
        Activity fav = startNext(main);
        // The "fragment" extra picks what the started screen shows: 6 here for a category, while
        // the search test expects 7.
        assertEquals(6, fav.getIntent().getIntExtra("fragment", 0));
        assertEquals("Category - Sports", String.valueOf(fav.getTitle()));
        assertEquals(7, rows(fav, 7).size());
    }

    @Test
    public void j6_searchFromMainThenInPlaceInFavorite() throws Exception {
        search(main, "tech");
        // Built by hand from the started intent instead of through startNext, so the controller is
        // kept and the activity can be recreated at the end.
        ActivityController<FavoriteActivity> shown = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        FavoriteActivity fav = shown.get();
        assertEquals(7, fav.getIntent().getIntExtra("fragment", 0));
        assertEquals("Search: tech", String.valueOf(fav.getTitle()));
        assertEquals(4, rows(fav, 4).size());
        // Searching again inside FavoriteActivity keeps the same screen. A keyword with no matches
        // must show the empty view, and the next match must hide it again.
        search(fav, "zeppelin");
        idleUntil(() -> noData(fav));
        search(fav, "news");
        assertEquals(7, rows(fav, 7).size());
        assertFalse(noData(fav));

        // recreate mimics a configuration change such as rotation; the last keyword and its seven
        // rows must survive it.
        FavoriteActivity rotated = shown.recreate().get();
        assertEquals(7, rows(rotated, 7).size());
        assertEquals("Search: news", String.valueOf(rotated.getTitle()));
    }

    /** A search shown again after another screen lists the new keyword's matches, not the old ones. */
    @Test
    public void searchAfterAnotherScreenListsNewMatches() throws Exception {
        nav(main, R.id.nav_favorite);
        FavoriteActivity fav = startNext(main);
        search(fav, "tech");
        assertEquals(4, rows(fav, 4).size());
        // Picking Favorites from the screen's own drawer changes what it lists before the second
        // search runs.
        nav(fav, R.id.nav_favorite);
        settle();
        search(fav, "news");
        assertEquals("The Daily Harbor", rows(fav, 7).get(0));
    }

    @Test
    public void j7_starTogglesFavoriteAndFavoriteScreenListsThem() throws Exception {
        // Clears earlier close-guard reports, so the Cursor check below only sees what this test's
        // database work left behind.
        ShadowCloseGuard.reset();
        RecyclerView popular = list(page(0));
        rows(popular, 11);
        clickStar(popular, 0, R.string.Added_to_favorite_list);
        assertEquals(R.drawable.ic_grade_light_24dp, star(popular, 0));
        clickStar(popular, 1, R.string.Added_to_favorite_list);
        // Clicking the same star twice adds and then removes, so row 1 ends up not a favourite.
        clickStar(popular, 1, R.string.Removed_to_favorite_list);
        assertEquals(R.drawable.ic_grade_gray_24dp, star(popular, 1));
        clickStar(popular, 2, R.string.Added_to_favorite_list);
        // Rows 0 and 2 were starred, and the stored list holds their newspaper ids, 1 and 4, not
        // their row positions.
        assertEquals(Arrays.asList(1, 4), new DB_Newspaper(main).getFavoriteIds());
        assertTrue(main.getDatabasePath(main.getString(R.string.db_name)).exists());
        // A Cursor left unclosed is reported by the close guard.
        assertFalse(ShadowCloseGuard.getErrors().toString().contains("Cursor"));

        nav(main, R.id.nav_favorite);
        FavoriteActivity fav = startNext(main);
        RecyclerView favorites = (RecyclerView) fav.findViewById(R.id.recycler_view);
        // The favourite screen lists exactly the two starred papers, and its rows show the filled
        // star.
        assertEquals(Arrays.asList("The Daily Harbor", "Hudson Market Journal"), rows(favorites, 2));
        assertEquals(R.drawable.ic_grade_light_24dp, star(favorites, 1));
        clickStar(favorites, 0, R.string.Removed_to_favorite_list);
        clickStar(favorites, 1, R.string.Removed_to_favorite_list);

        // With both removed, opening Favorites again shows the empty-state view.
        nav(main, R.id.nav_favorite);
        FavoriteActivity none = startNext(main);
        idleUntil(() -> noData(none));
    }

    /** A row bound to another place while its image is on the way shows the new place's picture. */
    @Test
    public void recycledPlaceRowShowsItsOwnThumbnail() throws Exception {
        // Drops the cached VolleySingleton so its request queue and image cache are built for this
        // test's application context.
        AppTestSupport.resetSingletons(VolleySingleton.class);
        Country flagged = new Country();
        flagged.setThumbnail("img/flag.png");
        flagged.setUrl_next("null");
        Country unknown = new Country(); // no thumbnail at all
        unknown.setUrl_next("null");
        State withPicture = new State();
        withPicture.setThumbnail("img/state.png");
        withPicture.setUrl_next("null");
        State without = new State();
        without.setThumbnail("null");
        without.setUrl_next("null");
        List<RecyclerView.Adapter<RecyclerView.ViewHolder>> adapters = Arrays.asList(
                new CountryAdapter(main, new ArrayList<>(Arrays.asList(flagged, unknown)), null),
                new StateAdapter(main, new ArrayList<>(Arrays.asList(withPicture, without)), null));
        for (RecyclerView.Adapter<RecyclerView.ViewHolder> adapter : adapters) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
            adapter.onBindViewHolder(holder, 0);
            // Binding position 1 into the same holder while position 0's image may still be
            // loading mimics a recycled row.
            adapter.onBindViewHolder(holder, 1);
            settle();
            idleFor(500);
            ImageView thumb = (ImageView) holder.itemView.findViewById(R.id.item_thumbnail);
            // Position 1 has no usable thumbnail, so the holder must end with the placeholder
            // rather than the image requested for position 0.
            assertEquals(R.drawable.placeholder_landscape, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void j8_newspaperRowOpensReaderWithItsUrl() throws Exception {
        RecyclerView papers = list(page(0));
        rows(papers, 11);
        row(papers, "The Daily Harbor").performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the newspaper's address in the "url" extra.
        assertEquals("http://dailyharbor.example/", reader.getStringExtra("url"));
    }

    /** The error shape of the tabs reply: its message is shown and no tabs are left. */
    @Test
    public void unknownPlaceShowsTheServerMessage() throws Exception {
        // Points the tab request at a place code that the server answers with its error shape.
        main.setUrlToRequest(UrlEndpoints.URL_NEWSPAPERS + "/countries/xx");
        main.sendRequestToGetTabs("xx", "GET");
        idleUntil(() -> "No such place: xx".equals(ShadowToast.getTextOfLatestToast()));
        // The pager adapter is left with no pages, so no tabs from before remain.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        // Back still returns to the world tabs after the failed request.
        main.onBackPressed();
        waitTabs(WORLD);
    }
}
