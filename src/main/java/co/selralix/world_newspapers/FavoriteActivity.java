/*
 * Shows one of several screens inside a navigation-drawer activity and, for non-pro users, shows
 * banner and interstitial ads around the opening of newspaper pages. onCreate applies the saved
 * theme and picks a screen number from saved state or intent extras. setFragment turns that number
 * into a fragment in favoriteFragmentContainer, and the drawer, the search box and
 * onSaveInstanceState keep storeFragment and the request fields in step so a recreated activity
 * shows the same screen. Banners and interstitials share a tier-stepping scheme held in string
 * fields that initAds resets to "high". triggerInterstitialAds opens a page: it shows a loaded
 * interstitial and opens WebViewActivity once it is dismissed, or opens the page at once, and it
 * saves a counter and a timestamp in shared preferences that gate the next interstitial.
 */
package co.selralix.world_newspapers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import co.selralix.world_newspapers.billing.BillingActivity;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.fragments.bookmark.BookmarkFragment;
import co.selralix.world_newspapers.fragments.newspapers.NewspaperFragment;
import co.selralix.world_newspapers.fragments.settings.SettingOthers;
import co.selralix.world_newspapers.fragments.settings.SettingTheme;
import co.selralix.world_newspapers.fragments.settings.SettingWidget;
import co.selralix.world_newspapers.helper.HelperFunctions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.morsebyte.shailesh.twostagerating.FeedbackReceivedListener;
import com.morsebyte.shailesh.twostagerating.TwoStageRate;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class FavoriteActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set to the activity itself as the first step of onCreate. Every resource lookup, ad
     * constructor and openNewspaper intent goes through it, so none of them may run before
     * onCreate.
     */
    private Context CTX;
    /**
     * Screen numbers 1 to 7 arrive in the "fragment" intent extra and in the saved "sf" key, and
     * each selects one case in setFragment; 0 means no screen has been chosen.
     */
    private static final int FAVORITE_FRAGMENT = 1;
    private static final int BOOKMARK_FRAGMENT = 2;
    private static final int SETTINGS_THEME_FRAGMENT = 3;
    private static final int SETTINGS_WIDGET_FRAGMENT = 4;
    private static final int SETTINGS_OTHERS_FRAGMENT = 5;
    private static final int CATEGORIES_FRAGMENT = 6;
    private static final int NEWSPAPER_FRAGMENT = 7;
    /**
     * Assigned in onCreate and used by the search handler; setFragment and the drawer handler call
     * getSupportFragmentManager directly instead.
     */
    FragmentManager fragmentManager;
    /**
     * The number requested at creation. storeFragment, below, is the one actually shown;
     * setFragment, the drawer and the search set it, and onSaveInstanceState writes it.
     */
    private int currentFragment;
    /**
     * Stays 0 until a screen is placed. Drawer items that only start other apps, such as share,
     * leave it unchanged.
     */
    private int storeFragment = 0;
    /**
     * The one instance that search results reuse. The NEWSPAPER_FRAGMENT case in setFragment
     * replaces it, so searches then update the fragment actually on screen.
     */
    NewspaperFragment newspaperFragment = new NewspaperFragment();
    /**
     * Request parameters for the category and search screens, passed to NewspaperFragment as the
     * "url", "title" and "request_type" arguments. They come from intent extras, saved state or a
     * submitted search, and stay null when none of these supplies them.
     */
    private String URL_TO_REQUEST = null;
    private String FRAGMENT_TITLE = null;
    private String REQUEST_TYPE = null;
    TwoStageRate twoStageRate;
    /**
     * The stored preference overwrites this in onCreate, and the read there defaults to true.
     */
    private boolean isProUser = false;
    /**
     * The container, the keys below and the ad objects are set up only for non-pro users; for pro
     * users they stay null.
     */
    private LinearLayout mAdContainer;
    private InterstitialAd mInterstitialAd;
    private String KEY_BANNER_ADS_HIGH, KEY_BANNER_ADS_MEDIUM, KEY_BANNER_ADS_LOW, KEY_BANNER_ADS_DEFAULT;
    private String KEY_INTERSTITIAL_ADS_HIGH, KEY_INTERSTITIAL_ADS_MEDIUM, KEY_INTERSTITIAL_ADS_LOW, KEY_INTERSTITIAL_ADS_DEFAULT;
    /**
     * Each tier field names the tier that the next build will use, not the tier last built:
     * "high", "medium", "low", then any other value means default. After the default build they
     * hold "none", which stops the retries from error callbacks.
     */
    private String ACTIVE_BANNER_AD_ECPM = "high";
    private String ACTIVE_INTERSTITIAL_AD_ECPM = "high";
    private AdView mAdView;
    /**
     * Counts newspaper opens since the last dismissed interstitial. INTERSTITIAL_DISPLAYED_AT
     * holds epoch milliseconds. Both are copied to shared preferences under their own names so the
     * gate in initAds survives restarts.
     */
    private int INTERSTITIAL_ESCAPE_COUNT;
    private long INTERSTITIAL_DISPLAYED_AT;
    private SharedPreferences mSharedPreferences;
    /**
     * The page the next WebViewActivity opens. triggerInterstitialAds sets it first, so a
     * dismissal that happens later still opens the page that was tapped.
     */
    private String mUrlToLoad = "";

    /**
     * Builds and loads one interstitial, stepping down a tier on each call: high, then medium,
     * then low, then default. onError calls back in here, so a failed load moves on to the next
     * tier. An error at default ends the retries until the next initAds.
     */
    private void mPrepareInterstitialAds() {
        // Trace: initAds sets "high", so the first build uses the high key and leaves "medium". If
        // that load fails, onError sees "medium", not "none", and this method runs again with the
        // medium key.
        switch (ACTIVE_INTERSTITIAL_AD_ECPM) {
            case "high": {
                mInterstitialAd = new InterstitialAd(CTX, KEY_INTERSTITIAL_ADS_HIGH);
                ACTIVE_INTERSTITIAL_AD_ECPM = "medium";
                break;
            }
            case "medium": {
                mInterstitialAd = new InterstitialAd(CTX, KEY_INTERSTITIAL_ADS_MEDIUM);
                ACTIVE_INTERSTITIAL_AD_ECPM = "low";
                break;
            }
            case "low": {
                mInterstitialAd = new InterstitialAd(CTX, KEY_INTERSTITIAL_ADS_LOW);
                ACTIVE_INTERSTITIAL_AD_ECPM = "default";
                break;
            }
            default: {
                mInterstitialAd = new InterstitialAd(CTX, KEY_INTERSTITIAL_ADS_DEFAULT);
                ACTIVE_INTERSTITIAL_AD_ECPM = "none";
                break;
            }
        }
        // The listener is attached before loadAd, so load errors and a later dismissal both reach
        // these callbacks.
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After a dismissal the counter is back at 0 and the display time is now. The next
                // initAds therefore prepares an ad only after two more opens or once five minutes
                // have passed.
                SharedPreferences.Editor mPutPrefs = mSharedPreferences.edit();
                INTERSTITIAL_ESCAPE_COUNT = 0;
                mPutPrefs.putInt("INTERSTITIAL_ESCAPE_COUNT", INTERSTITIAL_ESCAPE_COUNT);
                INTERSTITIAL_DISPLAYED_AT = Calendar.getInstance().getTimeInMillis();
                mPutPrefs.putLong("INTERSTITIAL_DISPLAYED_AT", INTERSTITIAL_DISPLAYED_AT);
                mPutPrefs.apply();
                // Released and cleared so the next initAds call finds no ad and can prepare a
                // fresh one once the gate allows.
                ad.destroy();
                mInterstitialAd = null;
                // The page opens only after the ad is closed, using the URL that
                // triggerInterstitialAds stored in mUrlToLoad.
                openNewspaper();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The failed ad is destroyed before the recursive call replaces mInterstitialAd,
                // so the failed ad is released before the field moves on to the next one.
                if (!ACTIVE_INTERSTITIAL_AD_ECPM.equals("none")) {
                    ad.destroy();
                    mPrepareInterstitialAds();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading is asynchronous. The ad is shown only from triggerInterstitialAds, and only when
        // isAdLoaded reports true at that moment.
        mInterstitialAd.loadAd();
    }

    /**
     * Builds one banner at the current tier and starts loading it; the container changes only when
     * onAdLoaded fires. Each build leaves the tier field one step lower, as the interstitial chain
     * does.
     */
    private void mShowBannerAds() {
        // The banner being replaced is released; one on screen stays until the new one takes its place.
        if (mAdView != null && mAdView.getParent() == null) {
            mAdView.destroy();
        }
        switch (ACTIVE_BANNER_AD_ECPM) {
            case "high": {
                mAdView = new AdView(CTX, KEY_BANNER_ADS_HIGH, HelperFunctions.getBannerAdSize(this, CTX, 92));
                ACTIVE_BANNER_AD_ECPM = "medium";
                break;
            }
            case "medium": {
                mAdView = new AdView(CTX, KEY_BANNER_ADS_MEDIUM, HelperFunctions.getBannerAdSize(this, CTX, 92));
                ACTIVE_BANNER_AD_ECPM = "low";
                break;
            }
            case "low": {
                mAdView = new AdView(CTX, KEY_BANNER_ADS_LOW, HelperFunctions.getBannerAdSize(this, CTX, 92));
                ACTIVE_BANNER_AD_ECPM = "default";
                break;
            }
            default: {
                mAdView = new AdView(CTX, KEY_BANNER_ADS_DEFAULT, HelperFunctions.getBannerAdSize(this, CTX, 92));
                ACTIVE_BANNER_AD_ECPM = "none";
                break;
            }
        }
        // Attached before loadAd so that both the success and the error of this load are handled.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The container holds only the latest loaded banner. Views from earlier loads are
                // released and removed first.
                if (mAdContainer.getChildCount() > 0 && mAdContainer.getChildAt(0) != mAdView) {
                    ((AdView) mAdContainer.getChildAt(0)).destroy();
                }
                // removeAllViews runs even when the child is mAdView itself, because Android's
                // addView throws for a view that still has a parent.
                mAdContainer.removeAllViews();
                mAdContainer.addView(mAdView);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Each error builds a fresh AdView at the next tier, and the failed one is
                // released; an error at default ends the retries.
                if (!ACTIVE_BANNER_AD_ECPM.equals("none")) {
                    mShowBannerAds();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Asynchronous; until this banner loads, the previous one stays in the container.
        mAdView.loadAd();
    }

    /**
     * Starts WebViewActivity with the stored URL as the "url" extra. The URL is an empty string
     * until triggerInterstitialAds has run once.
     */
    private void openNewspaper() {
        Intent mIntent = new Intent(CTX, WebViewActivity.class);
        mIntent.putExtra("url", mUrlToLoad);
        CTX.startActivity(mIntent);
    }

    /**
     * The operation name is matched without regard to case, and the two checks are independent;
     * any other string does nothing. "Banner" restarts the banner chain at high on every call,
     * while "Interstitial" restarts at high only when no usable ad is held.
     */
    public void initAds(String operation) {
        if (operation.equalsIgnoreCase("Banner")) {
            ACTIVE_BANNER_AD_ECPM = "high";
            mShowBannerAds();
        }
        if (operation.equalsIgnoreCase("Interstitial")) {
            // A valid loaded ad is kept, so repeated calls don't throw away an ad that is ready to
            // show.
            if (mInterstitialAd == null || mInterstitialAd.isAdInvalidated() || !mInterstitialAd.isAdLoaded()) {
                // Gate for preparing a new interstitial: at least two newspaper opens since the
                // last dismissal, or more than five minutes since the last display.
                if (INTERSTITIAL_ESCAPE_COUNT >= 2 || Calendar.getInstance().getTimeInMillis() > INTERSTITIAL_DISPLAYED_AT + (5 * 60 * 1000)) {
                    // Example of the gate: with the count at 1 and the last display at T, a call
                    // at T plus 240000 ms prepares nothing, while a call at T plus 300001 ms
                    // restarts at high (5 * 60 * 1000 is 300000 ms).
                    ACTIVE_INTERSTITIAL_AD_ECPM = "high";
                    mPrepareInterstitialAds();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press leaves the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CTX = this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it. -1, the value when nothing is stored, and any number outside 1 to 6 keep the theme
        // declared for the activity.
        int themeNo = mSharedPreferences.getInt("themeNo", -1);
        if (themeNo == 1) {
            setTheme(R.style.AppTheme_NoActionBar);
        } else if (themeNo == 2) {
            setTheme(R.style.AppTheme_BlueGray);
        } else if (themeNo == 3) {
            setTheme(R.style.AppTheme_Gray);
        } else if (themeNo == 4) {
            setTheme(R.style.AppTheme_Blue);
        } else if (themeNo == 5) {
            setTheme(R.style.AppTheme_Orange);
        } else if (themeNo == 6) {
            setTheme(R.style.AppTheme_Pink);
        }
        super.onCreate(savedInstanceState);
        // Uses the slide animations in place of the default transition into this activity.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_favorite);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        fragmentManager = getSupportFragmentManager();
        // On recreation a saved "sf" above 0 wins, with the url, title and request type saved beside
        // it. getInt returns 0 when the key is absent, and the code then falls back to the intent
        // extras as on first launch.
        if (savedInstanceState != null) {
            int savedFragment = savedInstanceState.getInt("sf");
            if (savedFragment > 0) {
                currentFragment = savedFragment;
                URL_TO_REQUEST = savedInstanceState.getString("url");
                FRAGMENT_TITLE = savedInstanceState.getString("title");
                REQUEST_TYPE = savedInstanceState.getString("request_type");
            } else {
                Bundle bundle = getIntent().getExtras();
                // When neither source names a screen, onCreate ends here. This skips setFragment
                // and also the rating and ad setup further down.
                if (bundle == null || !bundle.containsKey("fragment"))
                    return;
                // getInt returns 0 when the value isn't an int, and setFragment has no case for 0.
                currentFragment = bundle.getInt("fragment");
                if (bundle.containsKey("url")) {
                    URL_TO_REQUEST = bundle.getString("url");
                }
                if (bundle.containsKey("title")) {
                    FRAGMENT_TITLE = bundle.getString("title");
                }
                if (bundle.containsKey("request_type")) {
                    REQUEST_TYPE = bundle.getString("request_type");
                }
            }
        } else {
            // First launch: the screen and its request parameters come only from the intent
            // extras.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null || !bundle.containsKey("fragment"))
                return;
            currentFragment = bundle.getInt("fragment");
            if (bundle.containsKey("url")) {
                URL_TO_REQUEST = bundle.getString("url");
            }
            if (bundle.containsKey("title")) {
                FRAGMENT_TITLE = bundle.getString("title");
            }
            if (bundle.containsKey("request_type")) {
                REQUEST_TYPE = bundle.getString("request_type");
            }
        }
        // A number outside 1 to 7 leaves the container empty and storeFragment at 0.
        setFragment();

        // The rating prompt's thresholds and reset rules are passed to the TwoStageRate library.
        // Its feedback listener below turns the text the user types into an email draft.
        twoStageRate = TwoStageRate.with(this);
        twoStageRate.setInstallDays(5);
        twoStageRate.setEventsTimes(10);
        twoStageRate.setLaunchTimes(5);
        twoStageRate.resetOnDismiss(true);
        twoStageRate.resetOnFeedBackDeclined(true);
        twoStageRate.resetOnRatingDeclined(false);
        twoStageRate.setFeedbackReceivedListener(new FeedbackReceivedListener() {
            @Override
            public void onFeedbackReceived(String feedback) {
                // Any exception while building or starting the chooser is caught and dropped, so
                // nothing is reported to the user.
                try {
                    Intent inbox_intent = new Intent(Intent.ACTION_SEND);
                    inbox_intent.setData(Uri.parse("mailto:"));
                    String[] to = {getResources().getString(R.string.recom_email)};
                    inbox_intent.putExtra(Intent.EXTRA_EMAIL, to);
                    inbox_intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.recom_txt));
                    inbox_intent.putExtra(Intent.EXTRA_TEXT, feedback);
                    inbox_intent.setType("message/rfc822");
                    Intent chooser = Intent.createChooser(inbox_intent, getResources().getString(R.string.Send_mail));
                    startActivity(chooser);
                } catch (Exception e) {
                }
            }
        });

        // The read defaults to true when the key is absent, so the ad setup below runs only once
        // the preference has been stored as false.
        isProUser = mSharedPreferences.getBoolean("isProUser", true);

        if (!isProUser) {
            // The keys are read before each initAds call because the first build uses the high key
            // at once.
            mAdContainer = findViewById(R.id.banner_container);
            KEY_BANNER_ADS_HIGH = CTX.getResources().getString(R.string.key_banner_ads_high);
            KEY_BANNER_ADS_MEDIUM = CTX.getResources().getString(R.string.key_banner_ads_medium);
            KEY_BANNER_ADS_LOW = CTX.getResources().getString(R.string.key_banner_ads_low);
            KEY_BANNER_ADS_DEFAULT = CTX.getResources().getString(R.string.key_banner_ads_default);
            initAds("Banner");

            KEY_INTERSTITIAL_ADS_HIGH = CTX.getResources().getString(R.string.key_interstitial_ads_high);
            KEY_INTERSTITIAL_ADS_MEDIUM = CTX.getResources().getString(R.string.key_interstitial_ads_medium);
            KEY_INTERSTITIAL_ADS_LOW = CTX.getResources().getString(R.string.key_interstitial_ads_low);
            KEY_INTERSTITIAL_ADS_DEFAULT = CTX.getResources().getString(R.string.key_interstitial_ads_default);
            INTERSTITIAL_ESCAPE_COUNT = mSharedPreferences.getInt("INTERSTITIAL_ESCAPE_COUNT", 0);
            // When no display time is stored, the current time is used. On a first run the count
            // is 0 and the five-minute window starts now, so no interstitial is prepared until two
            // opens or five minutes have passed.
            INTERSTITIAL_DISPLAYED_AT = mSharedPreferences.getLong("INTERSTITIAL_DISPLAYED_AT", Calendar.getInstance().getTimeInMillis());
            initAds("Interstitial");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Submitting a query shows NewspaperFragment results for the search endpoint.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // If the encoder throws, the empty string stays and the search runs with an empty
                // query. For example, "new york" encodes as "new+york".
                String encodedQuery = "";
                try {
                    encodedQuery = URLEncoder.encode(query, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Used below and kept for onSaveInstanceState, so a recreated screen shows this search
                // again.
                URL_TO_REQUEST = UrlEndpoints.getUrlSearchNewspaper(encodedQuery);
                FRAGMENT_TITLE = CTX.getResources().getString(R.string.Search) + ": " + query;
                REQUEST_TYPE = "GET";
                // When the search fragment is already shown, it is updated in place with the new
                // URL and title; otherwise it is attached with arguments.
                if (storeFragment == NEWSPAPER_FRAGMENT) {
                    newspaperFragment.setURL_TO_REQUEST(URL_TO_REQUEST);
                    newspaperFragment.setFRAGMENT_TITLE(FRAGMENT_TITLE);
                    newspaperFragment.setREQUEST_TYPE("GET");
                    newspaperFragment.clearNewspapers();
                    newspaperFragment.sendRequestToGetNewspapers();
                } else {
                    Bundle bundleSearch = new Bundle();
                    bundleSearch.putString("url", URL_TO_REQUEST);
                    bundleSearch.putString("title", FRAGMENT_TITLE);
                    bundleSearch.putString("request_type", "GET");
                    newspaperFragment.setArguments(bundleSearch);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.favoriteFragmentContainer, newspaperFragment, "search content");
                    fragmentTransaction.commit();
                    storeFragment = NEWSPAPER_FRAGMENT;
                }
                // Returning false leaves the SearchView free to run its own default submit
                // handling as well.
                return false;
            }
        });
        // True lets the inflated menu be shown.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases whichever ad objects exist when the activity is torn down.
        super.onDestroy();
        // The interstitial may already be null after a dismissal.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent chooseAppIntent;
        // A transaction is begun for every item, but only the screen items add a replace to it. It
        // is committed at the end for every branch except feedback, which returns early and leaves
        // the drawer open.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (id == R.id.nav_home) {
            // Home finishes this activity and starts MainActivity, and the empty transaction is
            // still committed below.
            finish();
            startActivity(new Intent(FavoriteActivity.this, MainActivity.class));
        } else if (id == R.id.nav_favorite) {
            // A new fragment rather than the shared field, so later searches attach the shared
            // instance with arguments instead of updating this one.
            Fragment fragment = new NewspaperFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", UrlEndpoints.URL_FAVORITE_UNIVERSAL);
            bundle.putString("request_type", "POST");
            bundle.putString("title", CTX.getResources().getString(R.string.Favorite));
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.favoriteFragmentContainer, fragment, "favorite");
            storeFragment = FAVORITE_FRAGMENT;
        } else if (id == R.id.nav_bookmark) {
            fragmentTransaction.replace(R.id.favoriteFragmentContainer, new BookmarkFragment(), "bookmark");
            setTitle(CTX.getResources().getString(R.string.Bookmark));
            storeFragment = BOOKMARK_FRAGMENT;
        } else if (id == R.id.nav_setting_theme) {
            fragmentTransaction.replace(R.id.favoriteFragmentContainer, new SettingTheme(), "themeSetting");
            setTitle(CTX.getResources().getString(R.string.Theme));
            storeFragment = SETTINGS_THEME_FRAGMENT;
        } else if (id == R.id.nav_setting_widget) {
            fragmentTransaction.replace(R.id.favoriteFragmentContainer, new SettingWidget(), "widgetSetting");
            setTitle(CTX.getResources().getString(R.string.Widget));
            storeFragment = SETTINGS_WIDGET_FRAGMENT;
        } else if (id == R.id.nav_setting_others) {
            fragmentTransaction.replace(R.id.favoriteFragmentContainer, new SettingOthers(), "othersSetting");
            setTitle(CTX.getResources().getString(R.string.Others));
            storeFragment = SETTINGS_OTHERS_FRAGMENT;
        } else if (id == R.id.nav_share) {
            // Shares a plain-text link to the app's store page, built from the package name.
            String appPackageUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, appPackageUrl);
            chooseAppIntent = Intent.createChooser(intent, CTX.getResources().getString(R.string.Share_Link));
            startActivity(chooseAppIntent);
        } else if (id == R.id.nav_send) {
            ApplicationInfo app = getApplicationContext().getApplicationInfo();
            // sourceDir is the path of the installed package file, which is offered as a file
            // stream to any app that accepts any type.
            String filePath = app.sourceDir;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            chooseAppIntent = Intent.createChooser(intent, CTX.getResources().getString(R.string.Share_app));
            startActivity(chooseAppIntent);
        } else if (id == R.id.nav_facebook) {
            String url = getResources().getString(R.string.link_fb_usa_newspapers);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            chooseAppIntent = Intent.createChooser(i, CTX.getResources().getString(R.string.Find_on_Facebook));
            startActivity(chooseAppIntent);
        } else if (id == R.id.nav_selralix) {
            String url = getResources().getString(R.string.link_web);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            chooseAppIntent = Intent.createChooser(i, CTX.getResources().getString(R.string.Visit_Website));
            startActivity(chooseAppIntent);
        } else if (id == R.id.nav_featured_apps) {
        } else if (id == R.id.nav_more_apps) {
            String url = getResources().getString(R.string.link_publisher);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens a store search for the publisher name read from the string resources.
            i.setData(Uri.parse("market://search?q=pub:" + url));
            chooseAppIntent = Intent.createChooser(i, CTX.getResources().getString(R.string.More_Apps));
            startActivity(chooseAppIntent);
        } else if (id == R.id.nav_feedback) {
            twoStageRate.showRatePromptDialog();
            return true;
        }
        fragmentTransaction.commit();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_rate_us) {
            twoStageRate.showRatePromptDialog();
            return true;
        } else if (id == R.id.action_inbox_us) {
            Intent inbox_intent = new Intent(Intent.ACTION_SEND);
            inbox_intent.setData(Uri.parse("mailto:"));
            String[] to = {CTX.getResources().getString(R.string.recom_email)};
            inbox_intent.putExtra(Intent.EXTRA_EMAIL, to);
            inbox_intent.putExtra(Intent.EXTRA_SUBJECT, CTX.getResources().getString(R.string.recom_txt));
            inbox_intent.setType("message/rfc822");
            Intent chooser = Intent.createChooser(inbox_intent, CTX.getResources().getString(R.string.Send_mail));
            startActivity(chooser);
            return true;
        } else if (id == R.id.action_settings) {
            // Opens a new instance of this activity with screen 5, which setFragment turns into
            // SettingOthers; the current instance stays on the back stack.
            Intent mIntent = new Intent(FavoriteActivity.this, FavoriteActivity.class);
            mIntent.putExtra("fragment", SETTINGS_OTHERS_FRAGMENT);
            startActivity(mIntent);
            return true;
        } else if (id == R.id.action_remove_ads) {
            startActivity(new Intent(FavoriteActivity.this, BillingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so a first start begins the banner chain twice; the second
        // call releases the first banner if it isn't on screen yet.
        if (!isProUser) {
            initAds("Banner");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // "sf" is written only when a screen was shown, so a recreated activity without it reads 0
        // and falls back to the intent. The three strings are always written, even when null.
        if (storeFragment > 0)
            outState.putInt("sf", storeFragment);
        outState.putString("url", URL_TO_REQUEST);
        outState.putString("title", FRAGMENT_TITLE);
        outState.putString("request_type", REQUEST_TYPE);
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps currentFragment to a fragment, commits it, and records the shown number in
     * storeFragment. The favorite, category and search cases set no activity title here.
     */
    public void setFragment() {
        Fragment fragment;
        Bundle bundle;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (currentFragment) {
            // The same request as the drawer's favorite item: the fixed favorite endpoint sent as
            // POST.
            case FAVORITE_FRAGMENT:
                fragment = new NewspaperFragment();
                bundle = new Bundle();
                bundle.putString("url", UrlEndpoints.URL_FAVORITE_UNIVERSAL);
                bundle.putString("request_type", "POST");
                bundle.putString("title", CTX.getResources().getString(R.string.Favorite));
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.favoriteFragmentContainer, fragment, "favorite");
                fragmentTransaction.commit();
                storeFragment = FAVORITE_FRAGMENT;
                break;
            case BOOKMARK_FRAGMENT:
                fragmentTransaction.replace(R.id.favoriteFragmentContainer, new BookmarkFragment(), "bookmark");
                fragmentTransaction.commit();
                setTitle(CTX.getResources().getString(R.string.Bookmark));
                storeFragment = BOOKMARK_FRAGMENT;
                break;
            case SETTINGS_THEME_FRAGMENT:
                fragmentTransaction.replace(R.id.favoriteFragmentContainer, new SettingTheme(), "bookmark");
                fragmentTransaction.commit();
                setTitle(CTX.getResources().getString(R.string.Theme));
                storeFragment = SETTINGS_THEME_FRAGMENT;
                break;
            case SETTINGS_WIDGET_FRAGMENT:
                fragmentTransaction.replace(R.id.favoriteFragmentContainer, new SettingWidget(), "bookmark");
                fragmentTransaction.commit();
                setTitle(CTX.getResources().getString(R.string.Widget));
                storeFragment = SETTINGS_WIDGET_FRAGMENT;
                break;
            case SETTINGS_OTHERS_FRAGMENT:
                fragmentTransaction.replace(R.id.favoriteFragmentContainer, new SettingOthers(), "bookmark");
                fragmentTransaction.commit();
                setTitle(CTX.getResources().getString(R.string.Others));
                storeFragment = SETTINGS_OTHERS_FRAGMENT;
                break;
            // Uses the fields filled in onCreate, so a missing extra reaches the fragment as a
            // null argument.
            case CATEGORIES_FRAGMENT:
                fragment = new NewspaperFragment();
                bundle = new Bundle();
                bundle.putString("url", URL_TO_REQUEST);
                bundle.putString("title", FRAGMENT_TITLE);
                bundle.putString("request_type", REQUEST_TYPE);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.favoriteFragmentContainer, fragment, "category content");
                fragmentTransaction.commit();
                storeFragment = CATEGORIES_FRAGMENT;
                break;
            case NEWSPAPER_FRAGMENT:
                // The field is replaced so that later searches, which check storeFragment for
                // NEWSPAPER_FRAGMENT, update this same instance.
                newspaperFragment = new NewspaperFragment();
                bundle = new Bundle();
                bundle.putString("url", URL_TO_REQUEST);
                bundle.putString("title", FRAGMENT_TITLE);
                bundle.putString("request_type", REQUEST_TYPE);
                newspaperFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.favoriteFragmentContainer, newspaperFragment, "search content");
                fragmentTransaction.commit();
                storeFragment = NEWSPAPER_FRAGMENT;
                break;
        }

    }

    /**
     * Pro users go straight to the page. For others, a loaded interstitial is shown and the page
     * opens on its dismissal; otherwise the page opens at once. Trace: after a dismissal the count
     * is 0; the first open raises it to 1 and initAds is still gated, and the second open raises
     * it to 2, so a new ad is prepared.
     */
    public void triggerInterstitialAds(String mUrlToLoad) {
        // Stored before any branch, because the dismissal callback reads it later.
        this.mUrlToLoad = mUrlToLoad;
        if (isProUser) {
            openNewspaper();
        } else {
            if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                // Stamped at show time as well; the dismissal callback overwrites it with the
                // close time.
                INTERSTITIAL_DISPLAYED_AT = Calendar.getInstance().getTimeInMillis();
                mInterstitialAd.show();
            } else {
                openNewspaper();
            }
            // Counted on every non-pro open, shown ad or not, and saved at once so the gate
            // survives a restart.
            INTERSTITIAL_ESCAPE_COUNT++;
            SharedPreferences.Editor mPutPrefs = mSharedPreferences.edit();
            mPutPrefs.putInt("INTERSTITIAL_ESCAPE_COUNT", INTERSTITIAL_ESCAPE_COUNT);
            mPutPrefs.apply();
            initAds("Interstitial");
        }
    }

}
