/*
 * Shows one web page in a full-screen WebView that is configured from the user's saved settings,
 * with a floating button that opens a bottom sheet of page actions. onCreate reads preferences and
 * the url extra, builds the views, and attaches a client that tracks loading and swaps ad requests
 * for empty responses before loading the url. The page client keeps mUrlToLoad pointing at the
 * page last started, so bookmarking, refreshing and the viewport toggle act on the current page
 * rather than the one first passed in. Each opening also increments a stored counter that decides
 * when the ads clearance dialog appears.
 */
package co.selralix.world_newspapers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.selralix.world_newspapers.adblocker.AdBlocker;
import co.selralix.world_newspapers.bottom_sheet.BottomSheetActionWebview;
import co.selralix.world_newspapers.fragments.dialog.DialogBookmark;
import co.selralix.world_newspapers.fragments.dialog.DialogWebviewAdsClearence;
import co.selralix.world_newspapers.helper.TouchyWebView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebViewActivity extends AppCompatActivity {

    private Context CTX;
    private SharedPreferences mPreferences;
    private FragmentManager mFragmentManager;
    private FloatingActionButton mFab;
    private BottomSheetActionWebview mBottomSheetActionWebview;

    private int mTextSize;
    /**
     * These settings are read once in onCreate from the default preferences, so changes made
     * elsewhere take effect the next time this activity is created.
     */
    private Boolean isStayWakeEnabled, isLoadImageEnabled, isNonMobileEnabled, isViewPortWideEnabled, isClearCacheEnabled;
    private Button mBtnTryAgain;
    private NumberProgressBar mNumberProgressBar;
    private SwipeRefreshLayout mSwipeRefresherLayout;
    private TouchyWebView mWebView;
    /**
     * mUrlToLoad starts as the url extra and is overwritten on every page start. mPageTitle stays
     * null until the first page finishes.
     */
    private String mUrlToLoad = null, mPageTitle = null;
    private RelativeLayout mOnlineLayout;
    private FrameLayout mOfflineLayout;
    private Boolean isCancelNotificationEnabled = false;
    private boolean isProUser = false;
    /**
     * Holds how many times this screen has been opened, persisted under the same preference key.
     * It decides when the ads clearance dialog is shown.
     */
    private int mAdsClearanceReadTimes = 0;

    private void displayAdsClearence() {
        DialogWebviewAdsClearence mDialogWebviewAdsClearence = new DialogWebviewAdsClearence();
        mDialogWebviewAdsClearence.show(mFragmentManager, "Webview Ads Clearance Dialog");
    }

    /**
     * Returns true only when a connectivity service exists and reports an active network that is
     * connected. A missing service or no active network gives false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        }
        return connected;
    }

    /**
     * Shows exactly one of the two layouts. When offline, the retry button finishes this activity
     * and starts it again with the same intent, so the new onCreate reads the url and notification
     * extras afresh.
     */
    private void isInternetConnectionOk() {
        if (!isConnected(CTX)) {
            mOnlineLayout.setVisibility(View.INVISIBLE);
            mOfflineLayout.setVisibility(View.VISIBLE);

            mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isConnected(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), CTX.getResources().getString(R.string.No_internet_connection), Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                        startActivity(getIntent());
                    }
                }
            });

        } else {
            mOnlineLayout.setVisibility(View.VISIBLE);
            mOfflineLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The visibility checks skip calling hide or show when the button is already in that state.
     */
    public void hideFab() {
        if (mFab.getVisibility() == View.VISIBLE) {
            mFab.hide();
        }
    }

    public void showFab() {
        if (mFab.getVisibility() != View.VISIBLE) {
            mFab.show();
        }
    }

    /**
     * Handles the bottom sheet buttons by view id, and ids not listed do nothing. The zoom actions
     * leave the sheet open, while every other action dismisses it first.
     */
    public void onBsiClick (View v) {
        switch (v.getId()) {

            case R.id.btnWebViewHome:
                mBottomSheetActionWebview.dismiss();
                finish();
                break;

            case R.id.btnWebViewBookmark:
                mBottomSheetActionWebview.dismiss();
                // Bookmarks the title and url of the page last loaded, as the page client below
                // tracks them.
                DialogBookmark mDialogBookmark = DialogBookmark.newInstance(mPageTitle, mUrlToLoad);
                mDialogBookmark.show(mFragmentManager, "Bookmark Dialog");
                break;

            case R.id.btnWebViewShare:
                mBottomSheetActionWebview.dismiss();
                // The shared text is the WebView's current url, then a blank line, then a string
                // resource.
                String url2share = mWebView.getUrl() + "\n\n" + getResources().getString(R.string.smm_user);
                Intent mIntent2share = new Intent(Intent.ACTION_SEND);
                mIntent2share.setType("text/plain");
                mIntent2share.putExtra(Intent.EXTRA_TEXT, url2share);
                startActivity(Intent.createChooser(mIntent2share, CTX.getResources().getString(R.string.Share_Link)));
                break;

            case R.id.btnWebViewViewPort:
                mBottomSheetActionWebview.dismiss();

                // Each press flips the mode. A null user agent restores the WebView default, and
                // the fixed string replaces it in the other mode. The page is then reloaded so the
                // server receives the new agent.
                isMobileView = !isMobileView;
                String userAgent = (isMobileView) ? null : "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
                mWebView.getSettings().setUserAgentString(userAgent);
                mWebView.loadUrl(mUrlToLoad);

                break;

            case R.id.btnWebViewZoomIn: mWebView.zoomIn(); break;

            case R.id.btnWebViewZoomOut: mWebView.zoomOut(); break;

        }
    }

    /**
     * Starts true to match the WebView's default agent, and only the viewport button changes it.
     */
    public boolean isMobileView = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        CTX = getApplicationContext();

        // Initialize the fragment manager
        mFragmentManager = getSupportFragmentManager();

        // Initialize the preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Fetching all the settings from preference manager
        int themeNo = mPreferences.getInt("themeNo", -1);
        // setTheme runs before super.onCreate and setContentView so that it applies. A value of
        // -1, or any number this chain does not match, keeps the activity's own theme.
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

        isStayWakeEnabled = mPreferences.getBoolean("stayWake", true);
        isLoadImageEnabled = mPreferences.getBoolean("loadImage", true);
        isNonMobileEnabled = mPreferences.getBoolean("nonMobile", true);
        isViewPortWideEnabled = mPreferences.getBoolean("viewPortWide", true);
        mTextSize = mPreferences.getInt("textSize", 2);
        isClearCacheEnabled = mPreferences.getBoolean("clearCache", false);

        // Check if the user is Pro User (defaults to true)
        isProUser = mPreferences.getBoolean("isProUser", true);

        // How many times the page has been opened, used for the ads clearance dialog
        mAdsClearanceReadTimes = mPreferences.getInt("mAdsClearanceReadTimes", 0);

        // super.onCreate runs only after the theme is chosen. requestWindowFeature below must come
        // before setContentView, or the window rejects it.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        setContentView(R.layout.activity_web_view);

        // Check if the extras are null
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {

            // If the bundle from the Intent object sent with,
            // then fetch the information
            if(mBundle.containsKey("url"))
                mUrlToLoad = mBundle.getString("url");

            if(mBundle.containsKey("cancelNotification"))
                isCancelNotificationEnabled = mBundle.getBoolean("cancelNotification", false);

        }

        mOnlineLayout = findViewById(R.id.onlineLayout);
        mOfflineLayout = findViewById(R.id.offlineLayout);
        mWebView = findViewById(R.id.webViewMainContainer);
        mWebView.setWebViewActivity(this);

        mNumberProgressBar = findViewById(R.id.number_progress_bar);
        // Progress from the chrome client runs from 0 to 100, so the bar's maximum matches it
        // directly.
        mNumberProgressBar.setMax(100);
        mNumberProgressBar.setProgress(0);

        mSwipeRefresherLayout = findViewById(R.id.swipeRefreshLayout);

        mBtnTryAgain = findViewById(R.id.btnTryAgain);

        mBottomSheetActionWebview = new BottomSheetActionWebview();

        mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetActionWebview.show(mFragmentManager, "BS Action WebView");
            }
        });

        // Checking for Internet Connection
        isInternetConnectionOk();

        // Track page loading and block ads for pro users
        mWebView.setWebViewClient(new WebViewClient() {

            // Caches each url's ad verdict so repeated requests for the same url skip
            // AdBlocker.isAd. The key is the exact url string.
            // The WebView asks from several threads at once.
            private Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mNumberProgressBar.setVisibility(View.GONE);
                if (mSwipeRefresherLayout.isRefreshing()) mSwipeRefresherLayout.setRefreshing(false);
                // The title is captured here for the bookmark dialog.
                mPageTitle = view.getTitle();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mNumberProgressBar.setVisibility(View.VISIBLE);
                // Stopping the swipe spinner here leaves the number bar as the only load indicator
                // once a page begins.
                mSwipeRefresherLayout.setRefreshing(false);
                mUrlToLoad = url; // Remember the current url for bookmarking and reloading
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                /*
                 * Ads are only blocked for pro users
                 * */

                if (!isProUser) return super.shouldInterceptRequest(view, url);

                /*
                 * Cache whether each url is an ad
                 */

                boolean ad;
                if (!loadedUrls.containsKey(url)) {
                    ad = AdBlocker.isAd(url);
                    loadedUrls.put(url, ad);
                } else {
                    ad = loadedUrls.get(url);
                }

                // An ad url gets the empty resource from AdBlocker instead of a network load. Any
                // other url falls through to the default, so the WebView fetches it normally.
                return ad ? AdBlocker.createEmptyResource() : super.shouldInterceptRequest(view, url);
            }

        });

        final WebSettings webSettings = mWebView.getSettings();

        // Update the progress bar while loading
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Update the progress bar at each page change load
                mNumberProgressBar.setProgress(newProgress);

                // If the page is mostly loaded, hide the progressbar and load images
                if (newProgress > 83) {
                    // Past 83 percent the bar hides and images are switched to the loadImage
                    // setting. For example, at 84 images load if that setting is true and
                    // otherwise stay off. onPageFinished may hide the bar again.
                    mNumberProgressBar.setVisibility(View.GONE);
                    webSettings.setLoadsImagesAutomatically(isLoadImageEnabled);
                }

            }

        });

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false); // Removes the Built in Zoom Controller icons from the page

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The cache is not used for loading, so every page is fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Images start disabled so text appears first, and the chrome client turns them on later
        // according to the loadImage setting.
        webSettings.setLoadsImagesAutomatically(false);

        webSettings.setUseWideViewPort(isViewPortWideEnabled);

        // Sets the text size in the application level
        if(mTextSize == 0) {
            // textSize maps 0 to 4 onto 60 to 140 percent in steps of 20, so the default 2 gives
            // 100. A value outside 0 to 4 leaves the WebView's own text zoom.
            webSettings.setTextZoom(60);
        } else if (mTextSize == 1) {
            webSettings.setTextZoom(80);
        } else if (mTextSize == 2) {
            webSettings.setTextZoom(100);
        } else if (mTextSize == 3) {
            webSettings.setTextZoom(120);
        } else if (mTextSize == 4) {
            webSettings.setTextZoom(140);
        }

        // Keep the screen awake (true/false)
        if(isStayWakeEnabled) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Default text encoding
        webSettings.setDefaultTextEncodingName("utf-8");
        // Java script
        webSettings.setJavaScriptEnabled(true);
        // Default font family
        webSettings.setSansSerifFontFamily("Arial,Vrinda,FallbackBengaliFont,Helvetica,sans-serif");

        // Load the actual url
        mWebView.loadUrl(mUrlToLoad);

        mSwipeRefresherLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(getApplicationContext(), CTX.getResources().getString(R.string.Refreshing), Toast.LENGTH_SHORT).show();
                // Checking for Internet Connection
                isInternetConnectionOk();
                // Reloads mUrlToLoad, which by now is the last started page and not necessarily
                // the original extra.
                mWebView.loadUrl(mUrlToLoad);
            }
        });

        /**
         * Code to cancel the notification
         */

        if (isCancelNotificationEnabled) {
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Only a notification posted with id 0 is removed by this call.
                notificationManager.cancel(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         *  Displaying Ads clearance dialog
         */

        if (mAdsClearanceReadTimes < 1 || (mAdsClearanceReadTimes % 100 == 0)) {
            // The dialog shows on the first opening, when the count is 0, and whenever the stored
            // count is a multiple of 100, such as 100 or 200. Other openings skip it.
            displayAdsClearence();
        }

        // The count is incremented and saved after the check, so the first opening stores 1 and
        // the dialog next appears once the stored count reaches 100.
        mAdsClearanceReadTimes++;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("mAdsClearanceReadTimes", mAdsClearanceReadTimes);
        // apply writes the change in the background, so onCreate does not wait on storage.
        editor.apply();

    }

    @Override
    protected void onDestroy() {
        // The clearCache setting decides whether the WebView's disk cache files are cleared too.
        // When it is false, only the in-memory cache is cleared.
        mWebView.clearCache(isClearCacheEnabled);
        super.onDestroy();
    }

    /**
     * Keydown function for the Webview
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // Back steps through the WebView's page history first. Only when no history is left
            // does the key reach the default handling, which closes the activity.
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
