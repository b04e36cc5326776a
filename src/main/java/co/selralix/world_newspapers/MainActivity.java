/*
 * Runs the main screen. It loads a server-supplied set of newspaper tabs into a pager and keeps a
 * back stack of the tab sets visited. It also decides from cached preferences and billing queries
 * whether to show banner and interstitial ads. onCreate applies the saved theme and requests the
 * first tab set. For installs from one of two listed installer packages, it then sets up the
 * rating prompt, a messaging topic subscription and the subscription check. That check runs
 * handleProVersion, which either calls handleProFeatures at once or first fetches an access token,
 * connects billing, queries purchases and validates each one against the Android Publisher API.
 * Opening a newspaper goes through triggerInterstitialAds, which may show an interstitial and
 * opens WebViewActivity only after it is dismissed.
 */
package co.selralix.world_newspapers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import co.selralix.world_newspapers.adapter.TabsPagerAdapter;
import co.selralix.world_newspapers.application.Newspaper;
import co.selralix.world_newspapers.billing.BillingActivity;
import co.selralix.world_newspapers.extras.UrlEndpoints;
import co.selralix.world_newspapers.fragments.dialog.DialogExitConfirmation;
import co.selralix.world_newspapers.helper.HelperFunctions;
import co.selralix.world_newspapers.helper.NetworkStatus;
import co.selralix.world_newspapers.helper.Toast;
import co.selralix.world_newspapers.models.BackStack;
import co.selralix.world_newspapers.models.Tab;
import co.selralix.world_newspapers.network.VolleySingleton;
import co.selralix.world_newspapers.tabs.SlidingTabLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.morsebyte.shailesh.twostagerating.FeedbackReceivedListener;
import com.morsebyte.shailesh.twostagerating.TwoStageRate;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer menu listener and the billing purchase listener; the second is registered
 * through the BillingClient builder in handleProVersion.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener {

    /**
     * Set to this activity at the start of onCreate; helpers and request callbacks here all use it
     * as their Context, so nothing that touches it may run before that assignment.
     */
    private Context CTX;
    /**
     * Gets one entry per call to sendRequestToGetTabs, holding the name, method and URL that
     * produced a tab set; onBackPressed works from the end of this list.
     */
    private ArrayList<BackStack> mBackStacks = new ArrayList<BackStack>();
    /**
     * Shared list behind the tab pager: sendRequestToGetTabs clears and refills it in place, and
     * onPageSelected reads it by position.
     */
    private ArrayList<Tab> tabs = new ArrayList<Tab>();
    /**
     * cancelNotification is read from the launching intent's extras in onCreate.
     */
    private Boolean enableIntAds = false, cancelNotification = false;

    private Calendar mCalendar;
    private FragmentManager mFragmentManager;

    private BillingClient mBillingClient;
    private LinearLayout mAdContainer, mWrapperAdContainer;

    /**
     * The two ECPM fields hold the next placement tier to try, moving from high to medium, low,
     * default and then none; none means all four tiers have been tried. mAccessToken is the bearer
     * token that handlePurchase sends.
     */
    private String mAccessToken, ACTIVE_BANNER_AD_ECPM = "high", ACTIVE_INTERSTITIAL_AD_ECPM = "high";
    private String KEY_BANNER_ADS_HIGH, KEY_BANNER_ADS_MEDIUM, KEY_BANNER_ADS_LOW, KEY_BANNER_ADS_DEFAULT,
            KEY_INTERSTITIAL_ADS_HIGH, KEY_INTERSTITIAL_ADS_MEDIUM, KEY_INTERSTITIAL_ADS_LOW, KEY_INTERSTITIAL_ADS_DEFAULT;
    private SharedPreferences mSharedPreferences;
    /**
     * mCurrentTimeInMiliSeconds is captured once in handleProVersion and serves as "now" for every
     * expiry comparison in handlePurchase. INTERSTITIAL_DISPLAYED_AT is the epoch-millisecond time
     * of the last interstitial, persisted under a key of the same name.
     */
    private long mCurrentTimeInMiliSeconds, INTERSTITIAL_DISPLAYED_AT;
    /**
     * Counts newspaper openings since the last dismissed interstitial; it is reset to 0 on
     * dismissal and persisted, so the count survives restarts.
     */
    private int INTERSTITIAL_ESCAPE_COUNT;
    private TwoStageRate twoStageRate;
    private Toolbar toolbar;
    private DrawerLayout drawer_layout;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private RequestQueue requestQueue;
    private TabsPagerAdapter tabsPagerAdapter;
    private VolleySingleton volleySingleton;
    private ViewPager mPager;
    private SlidingTabLayout mTabs;

    /**
     * is_app_first_time_open mirrors a preference that only a successful token response clears;
     * while it is true, handleProFeatures hides all ads. isProUser is derived from the stored
     * expiry time.
     */
    private boolean isProUser = false, is_app_first_time_open = true, is_subs_checking_interval_expired = false;
    private boolean _doubleBackToExitPressedOnce = false;

    private int startUpPage;
    /**
     * urlToRequest is the endpoint the next sendRequestToGetTabs call will use; it starts as the
     * launcher endpoint, and onBackPressed swaps in an earlier one. titlePrefix comes from the
     * server's query_info.
     */
    private String titlePrefix = "", mUrlToLoad = "", urlToRequest = null;

    /**
     * Runs when no subscription has been recorded on this device. If the billing library reports
     * any cached SUBS purchase, the full token-and-validation chain starts; if it reports none,
     * ads are set up at once. A setup code other than OK does nothing further.
     */
    private void checkIsUserRolledIntoSubscription() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode) {
                if(responseCode == BillingClient.BillingResponse.OK){
                    // Held in a long, but it is just the size of the purchase list.
                    long mPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().size();
                    if(mPurchases > 0){
                        mGetAccessToken();
                    } else {
                        handleProFeatures();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only shows a message; no reconnect is attempted here, so ads stay
                // unset for this launch.
                Toast.danger(CTX,  "Error to build connection with Google billing client! Please, try again later.");
            }
        });
    }

    /**
     * Final step of every subscription path. It hides the banner wrapper for pro users and on a
     * first launch; otherwise it loads a banner and, if the gate allows, an interstitial.
     */
    private void handleProFeatures() {
        if(isProUser || is_app_first_time_open){
            mWrapperAdContainer.setVisibility(View.GONE);
        } else {
            mWrapperAdContainer.setVisibility(View.VISIBLE);
            mAdContainer  = findViewById(R.id.banner_container);
            // The keys must be read before initAds, because mShowBannerAds and
            // mPrepareInterstitialAds build their ads from these fields.
            KEY_BANNER_ADS_HIGH = CTX.getResources().getString(R.string.key_banner_ads_high);
            KEY_BANNER_ADS_MEDIUM = CTX.getResources().getString(R.string.key_banner_ads_medium);
            KEY_BANNER_ADS_LOW = CTX.getResources().getString(R.string.key_banner_ads_low);
            KEY_BANNER_ADS_DEFAULT = CTX.getResources().getString(R.string.key_banner_ads_default);
            initAds("Banner");
            KEY_INTERSTITIAL_ADS_HIGH = CTX.getResources().getString(R.string.key_interstitial_ads_high);
            KEY_INTERSTITIAL_ADS_MEDIUM = CTX.getResources().getString(R.string.key_interstitial_ads_medium);
            KEY_INTERSTITIAL_ADS_LOW = CTX.getResources().getString(R.string.key_interstitial_ads_low);
            KEY_INTERSTITIAL_ADS_DEFAULT = CTX.getResources().getString(R.string.key_interstitial_ads_default);
            // Restores the interstitial gate. With no stored display time the default is now, so
            // on a fresh install the call below loads nothing. For example, at 10:00 the first
            // load waits until after 10:05 unless two newspapers are opened first.
            INTERSTITIAL_ESCAPE_COUNT = mSharedPreferences.getInt("INTERSTITIAL_ESCAPE_COUNT", 0);
            INTERSTITIAL_DISPLAYED_AT = mSharedPreferences.getLong("INTERSTITIAL_DISPLAYED_AT", Calendar.getInstance().getTimeInMillis());
            initAds("Interstitial");
        }

    }

    /**
     * Picks the subscription path from cached preferences. Not a first launch and no
     * is_subscribed_user flag goes to checkIsUserRolledIntoSubscription. A flagged subscriber
     * still inside the checking interval goes straight to handleProFeatures. A first launch, or a
     * flagged subscriber whose interval has passed, fetches a new token and revalidates. With no
     * connection, NetworkStatus redirects and nothing else here runs.
     */
    private void handleProVersion(){
        if(NetworkStatus.isConnected(CTX)){
            mCalendar = Calendar.getInstance();
            mCurrentTimeInMiliSeconds = mCalendar.getTimeInMillis();
            // Registers this activity as the PurchasesUpdatedListener; every later billing call
            // reuses this client, so they all depend on this line having run.
            mBillingClient = BillingClient.newBuilder(CTX).setListener(this).build();

            is_app_first_time_open = mSharedPreferences.getBoolean("is_app_first_time_open", true);

            boolean isSubscribedByPurchasingPlan =  mSharedPreferences.getBoolean("is_subscribed_user", false);
            long mExpiresIn = mSharedPreferences.getLong("expires_in", -1);
            long subs_checking_interval = mSharedPreferences.getLong("subs_checking_interval", -1);
            long subs_checked_at = mSharedPreferences.getLong("subs_checked_at", -1);

            // Worked example: with subs_checked_at T and an interval of 86,400,000 ms, the cached
            // check expires once now passes T + 86,400,000. subs_checked_at is written together
            // with is_subscribed_user in handlePurchase, and the interval comes from the token
            // response.
            if(isSubscribedByPurchasingPlan && mCurrentTimeInMiliSeconds > (subs_checked_at + subs_checking_interval)){
                is_subs_checking_interval_expired = true;
            }

            // With no stored expiry, the default -1 is below any current time, so isProUser starts
            // false; an expires_in even 1,000 ms ahead of now makes it true.
            isProUser = mExpiresIn > mCurrentTimeInMiliSeconds;

            // Persists the flag from the cached expiry before any network call finishes, so the
            // stored value stays meaningful even if the later chain stops.
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean("isProUser", isProUser);
            mEditor.apply();

            if(!is_app_first_time_open && !isSubscribedByPurchasingPlan){
                checkIsUserRolledIntoSubscription();
            } else if(!is_app_first_time_open && !is_subs_checking_interval_expired){
                handleProFeatures();
            } else {
                mGetAccessToken();
            }
        } else {
            NetworkStatus.redirectIfNotConnected(CTX);
        }
    }

    /**
     * Validates one subscription purchase through the Android Publisher API's subscription GET and
     * caches the result. It needs mAccessToken, so it may only run after mGetAccessToken has
     * succeeded. The request is asynchronous, so callers carry on before the response updates
     * isProUser and the preferences.
     */
    private void handlePurchase(Purchase purchase) {
        String productId = purchase.getSku();
        String purchaseToken = purchase.getPurchaseToken();
        String packageName = Newspaper.getmInstance().getPackageName();

        // Path shape is
        // applications/{package}/purchases/subscriptions/{sku}/tokens/{purchaseToken}; the package
        // name comes from the application instance.
        String mValidateReceiptUrl = "https://www.googleapis.com/androidpublisher/v2/applications/" + packageName + "/purchases/subscriptions/" + productId + "/tokens/" + purchaseToken;

        StringRequest mRequest = new StringRequest(Request.Method.GET, mValidateReceiptUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mResponse = new JSONObject(response);

                            // These two values are written for any response that parses, whatever
                            // its fields say. This is what lets handleProVersion skip revalidation
                            // until the interval has passed.
                            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                            mEditor.putBoolean("is_subscribed_user", true);
                            mEditor.putLong("subs_checked_at", mCurrentTimeInMiliSeconds);

                            long mGivenTimeinSeconds;
                            // Missing fields fall back to not auto-renewing and a cancelReason of
                            // -1. A response with neither field therefore matches no branch below,
                            // and only the two values above are saved.
                            Boolean isAutoRenewing = false;
                            int cancelReason = -1;

                            if (mResponse.has("cancelReason")) {
                                cancelReason = mResponse.getInt("cancelReason");
                            }

                            if (mResponse.has("autoRenewing")) {
                                isAutoRenewing = mResponse.getBoolean("autoRenewing");
                            }

                            // An auto-renewing subscription only refreshes the stored expiry and
                            // pro flag; no warning is shown.
                            if (isAutoRenewing) {
                                if (mResponse.has("expiryTimeMillis")) {
                                    mGivenTimeinSeconds = mResponse.getLong("expiryTimeMillis");
                                    mEditor.putLong("expires_in", mGivenTimeinSeconds);
                                    isProUser = mGivenTimeinSeconds > mCurrentTimeInMiliSeconds;
                                    mEditor.putBoolean("isProUser", isProUser);
                                }
                            } else if (cancelReason == 0 || cancelReason == 1 || cancelReason == 3) {
                                // Only cancelReason values 0, 1 and 3 reach this branch; any other
                                // value, such as the default -1, skips both the expiry update and
                                // the warning.
                                mGivenTimeinSeconds = -1;
                                if (mResponse.has("expiryTimeMillis")) {
                                    mGivenTimeinSeconds = mResponse.getLong("expiryTimeMillis");
                                    mEditor.putLong("expires_in", mGivenTimeinSeconds);
                                    isProUser = mGivenTimeinSeconds > mCurrentTimeInMiliSeconds;
                                    mEditor.putBoolean("isProUser", isProUser);
                                }

                                // Example: 302,400,000 ms left divided by 86,400,000 gives 3 days,
                                // so the snackbar says 3 days. Integer division truncates toward
                                // zero, so an expiry up to a day in the past also gives 0. Without
                                // expiryTimeMillis, -1 minus now is far below zero and nothing is
                                // shown.
                                long milisecondsLeft = mGivenTimeinSeconds - mCurrentTimeInMiliSeconds;
                                int daysLeft = (int) (milisecondsLeft / (24 * 3600 * 1000));

                                if (!isAutoRenewing && daysLeft > -1 && daysLeft < 8) {
                                    // Indefinite length keeps the notice on screen until it is
                                    // dismissed or replaced; Fix Now opens BillingActivity.
                                    Snackbar.make(drawer_layout, "Your subscription will expire in " + daysLeft + " days.", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("Fix Now", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    startActivity(new Intent(MainActivity.this, BillingActivity.class));
                                                }
                                            }).show();
                                }
                            }

                            // All edits from the branches above are committed together here. A
                            // JSONException thrown part-way skips this line and leaves the
                            // preferences unchanged.
                            mEditor.apply();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the cached subscription values keep their previous
                // state.
                error.printStackTrace();
            }
        }) {
            // Overridden so every validation request carries the bearer token in its Authorization
            // header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + mAccessToken);
                return headers;
            }
        };

        requestQueue.add(mRequest);
    }

    /**
     * POSTs the project id from resources to the token endpoint. On a success status it stores the
     * returned token and checking interval, clears the first-launch preference and connects
     * billing. Any other status, a parse failure or a network error ends the chain, and
     * handleProFeatures does not run on this launch.
     */
    private void mGetAccessToken() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.vs_token_api),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mResponseJSONObj = new JSONObject(response);
                            // A missing status counts as an error, so only a response whose status
                            // is success goes on.
                            String mStatus = mResponseJSONObj.has("status") ? mResponseJSONObj.getString("status") : "error";

                            if (mStatus.equalsIgnoreCase("success")) {
                                JSONObject mDataJSONObj = mResponseJSONObj.getJSONObject("data");
                                SharedPreferences.Editor mEditor = mSharedPreferences.edit();

                                if (mDataJSONObj.has("access_token")) {
                                    mAccessToken = mDataJSONObj.getString("access_token");
                                }

                                if (mDataJSONObj.has("access_token")) {
                                    mEditor.putLong("subs_checking_interval", mDataJSONObj.getLong("subs_checking_interval"));
                                }

                                // Only the stored preference is cleared; the field stays true for
                                // this session. mStartBillingClientConnection therefore takes the
                                // purchase-history path, and handleProFeatures keeps ads hidden
                                // until the next launch.
                                if(is_app_first_time_open){
                                    mEditor.putBoolean("is_app_first_time_open", false);
                                }

                                mEditor.apply();
                                // Billing connects only after the token is stored, because each
                                // purchase it finds is validated with that token.
                                mStartBillingClientConnection();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Sent as form parameters in the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("project_id", getResources().getString(R.string.vs_token_api_project_id));
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Creates and loads an interstitial for the current tier, advancing the tier label before
     * loading so that an error retries with the next tier. Example: if high fails, medium is tried
     * next; if default also fails, the label is none and retries stop.
     */
    private void mPrepareInterstitialAds() {
        switch (ACTIVE_INTERSTITIAL_AD_ECPM) {
            case "high":
                mInterstitialAd = new InterstitialAd(CTX, KEY_INTERSTITIAL_ADS_HIGH);
                ACTIVE_INTERSTITIAL_AD_ECPM = "medium";
                break;
            case "medium":
                mInterstitialAd = new InterstitialAd(CTX, KEY_INTERSTITIAL_ADS_MEDIUM);
                ACTIVE_INTERSTITIAL_AD_ECPM = "low";
                break;
            case "low":
                mInterstitialAd = new InterstitialAd(CTX, KEY_INTERSTITIAL_ADS_LOW);
                ACTIVE_INTERSTITIAL_AD_ECPM = "default";
                break;
            default:
                mInterstitialAd = new InterstitialAd(CTX, KEY_INTERSTITIAL_ADS_DEFAULT);
                ACTIVE_INTERSTITIAL_AD_ECPM = "none";
                break;
        }

        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A dismissal resets the gate: the counter goes back to 0 and the display time
                // becomes now, both persisted. The ad is released and the field nulled so initAds
                // sees no usable ad, and then the pending newspaper opens.
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                INTERSTITIAL_ESCAPE_COUNT = 0;
                mEditor.putInt("INTERSTITIAL_ESCAPE_COUNT", INTERSTITIAL_ESCAPE_COUNT);
                INTERSTITIAL_DISPLAYED_AT = Calendar.getInstance().getTimeInMillis();
                mEditor.putLong("INTERSTITIAL_DISPLAYED_AT", INTERSTITIAL_DISPLAYED_AT);
                mEditor.apply();
                ad.destroy();
                mInterstitialAd = null;
                openNewspaper();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // The default placement is the last tier: its error ends the retries.
                if (!ACTIVE_INTERSTITIAL_AD_ECPM.equals("none")) {
                    // The failed ad is released before a new one replaces the field.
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

        mInterstitialAd.loadAd();
    }

    /**
     * Used on a first launch: asks the store for the subscription purchase history rather than the
     * cached list. A non-OK code or a null list leaves ads unset for this launch.
     * handleProFeatures runs as soon as the validations are queued, not after they answer.
     */
    private void mQueryPurchaseHistoryAsync() {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null) {
                    for (Purchase purchase : purchasesList) {
                        handlePurchase(purchase);
                    }
                    handleProFeatures();
                }
            }
        });
    }

    /**
     * Variant for later launches: validates each cached subscription purchase, then sets up ads.
     * The validation requests are asynchronous, so handleProFeatures runs right after they are
     * queued, using the isProUser value already set.
     */
    private void mQueryPurchases() {
        Purchase.PurchasesResult mPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> mPurchases = mPurchasesResult.getPurchasesList();

        for (Purchase purchase : mPurchases) {
            handlePurchase(purchase);
        }

        handleProFeatures();
    }

    /**
     * Builds a banner for the current tier, advances the tier label and loads it; onError calls
     * this method again until the default tier has failed.
     */
    private void mShowBannerAds() {
        // The banner being replaced is released; one on screen stays until the new one takes its place.
        if (mAdView != null && mAdView.getParent() == null) {
            mAdView.destroy();
        }
        switch (ACTIVE_BANNER_AD_ECPM) {
            case "high":
                mAdView = new AdView(CTX, KEY_BANNER_ADS_HIGH, HelperFunctions.getBannerAdSize(this, CTX, 92));
                ACTIVE_BANNER_AD_ECPM = "medium";
                break;
            case "medium":
                mAdView = new AdView(CTX, KEY_BANNER_ADS_MEDIUM, HelperFunctions.getBannerAdSize(this, CTX, 92));
                ACTIVE_BANNER_AD_ECPM = "low";
                break;
            case "low":
                mAdView = new AdView(CTX, KEY_BANNER_ADS_LOW, HelperFunctions.getBannerAdSize(this, CTX, 92));
                ACTIVE_BANNER_AD_ECPM = "default";
                break;
            default:
                mAdView = new AdView(CTX, KEY_BANNER_ADS_DEFAULT, HelperFunctions.getBannerAdSize(this, CTX, 92));
                ACTIVE_BANNER_AD_ECPM = "none";
                break;
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (!ACTIVE_BANNER_AD_ECPM.equals("none")) {
                    mShowBannerAds();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A loaded banner replaces whatever the container holds; an older banner still
                // shown there is destroyed first, so only the current mAdView stays alive.
                if (mAdContainer.getChildCount() > 0 && mAdContainer.getChildAt(0) != mAdView) {
                    ((AdView) mAdContainer.getChildAt(0)).destroy();
                }
                mAdContainer.removeAllViews();
                mAdContainer.addView(mAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        mAdView.loadAd();
    }

    /**
     * Connects billing, then chooses the purchase query by launch state: purchase history on a
     * first launch, cached purchases otherwise. A failed setup code stops the chain here.
     */
    private void mStartBillingClientConnection() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    if (is_app_first_time_open) {
                        mQueryPurchaseHistoryAsync();
                    } else {
                        mQueryPurchases();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.danger(CTX,  "Error to build connection with Google billing client! Please, try again later.");
            }
        });
    }

    /**
     * Opens the URL saved by triggerInterstitialAds in WebViewActivity. It is called either
     * directly or from onInterstitialDismissed, so mUrlToLoad must be set before an ad is shown.
     */
    private void openNewspaper(){
        Intent intent = new Intent(CTX, WebViewActivity.class);
        intent.putExtra("url", mUrlToLoad);
        CTX.startActivity(intent);
    }

    public String getTitlePrefix() {
        return titlePrefix;
    }

    public String getUrlToRequest() {
        return this.urlToRequest;
    }

    /**
     * A banner always restarts from the high tier. An interstitial is prepared only when no valid,
     * loaded one exists and the gate is open: two or more openings since the last dismissal, or
     * more than 300,000 ms (five minutes) since the last display. Example: after an ad at 10:00,
     * one opening at 10:03 loads nothing, but a second opening, or any opening after 10:05, loads
     * one.
     */
    public void initAds(String mAdType){
        if(mAdType.equalsIgnoreCase("Banner")){
            ACTIVE_BANNER_AD_ECPM = "high";
            mShowBannerAds();
        }

        if (mAdType.equalsIgnoreCase("Interstitial")) {
            if (mInterstitialAd == null || mInterstitialAd.isAdInvalidated() || !mInterstitialAd.isAdLoaded()) {
                if (INTERSTITIAL_ESCAPE_COUNT >= 2 || Calendar.getInstance().getTimeInMillis() > INTERSTITIAL_DISPLAYED_AT + (5 * 60 * 1000)) {
                    ACTIVE_INTERSTITIAL_AD_ECPM = "high";
                    mPrepareInterstitialAds();
                }
            }
        }
    }

    /**
     * The View parameter matches the signature Android needs for a method named in a layout's
     * onClick attribute; the view itself is unused.
     */
    public void mOpenBillingActivity(View view) {
        startActivity(new Intent(MainActivity.this, BillingActivity.class));
    }

    /**
     * Opens this app's own store listing through a market: URI, offered in a chooser.
     */
    public void mOpenItOnPlayStore(View view){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + CTX.getPackageName()));
        startActivity(Intent.createChooser(i, "Get it on Google Play."));
    }

    /**
     * Goes back one tab set. Trace with entries [A, B, C]: oldBackStack is B, and reloading B
     * pushes B', giving [A, B, C, B']. newBackStack is then C, the page being left. Removing the
     * last entry gives [A, B, C], and removing entries named like C leaves [A, B]. With one entry
     * or none, the exit dialog is shown instead.
     */
    @Override
    public void onBackPressed() {
        if(mBackStacks.size() > 1){
            BackStack oldBackStack = mBackStacks.get(mBackStacks.size()-2);
            BackStack newBackStack;
            // The URL must be set first, because sendRequestToGetTabs records and requests
            // whatever urlToRequest holds.
            setUrlToRequest(oldBackStack.getRequest_url());
            sendRequestToGetTabs(oldBackStack.getName(), oldBackStack.getRequest_type());
            // Read after the push above, so index size-2 now points at the current page, not at
            // oldBackStack.
            newBackStack = mBackStacks.get(mBackStacks.size()-2);
            mBackStacks.remove(mBackStacks.size()-1);

            for (int i = 0; i < mBackStacks.size(); i++) {
                if (mBackStacks.get(i).getName().equals(newBackStack.getName())){
                    mBackStacks.remove(i);
                }
            }
        } else {
            new DialogExitConfirmation().show(mFragmentManager, "Dialog Exit Confirmation");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first because everything below, including sendRequestToGetTabs, uses CTX.
        CTX = this;

        volleySingleton = VolleySingleton.getInstance();
        requestQueue = VolleySingleton.getRequestQueue();
        // Initial endpoint for the first tab set; the first back-stack entry records it.
        this.urlToRequest = UrlEndpoints.URL_APP_LAUNCHER_POINT;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        startUpPage = mSharedPreferences.getInt("startUpPage", 0);

        // themeNo picks a theme; any value outside 2 to 6, including the default -1, uses
        // AppTheme_NoActionBar. setTheme must run before setContentView for the inflated views to
        // use it.
        int mCurrentTheme = mSharedPreferences.getInt("themeNo", -1);
        switch (mCurrentTheme) {
            case 2:
                setTheme(R.style.AppTheme_BlueGray);
                break;
            case 3:
                setTheme(R.style.AppTheme_Gray);
                break;
            case 4:
                setTheme(R.style.AppTheme_Blue);
                break;
            case 5:
                setTheme(R.style.AppTheme_Orange);
                break;
            case 6:
                setTheme(R.style.AppTheme_Pink);
                break;
            default:
                setTheme(R.style.AppTheme_NoActionBar);
                break;
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_main);

        mFragmentManager = getSupportFragmentManager();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer_layout = findViewById(R.id.drawer_layout);

        mTabs = findViewById(R.id.tabs);
        mPager = findViewById(R.id.pager);

        // Created before the first request, because sendRequestToGetTabs calls
        // notifyDataSetChanged on it before any response arrives.
        tabsPagerAdapter = new TabsPagerAdapter(mFragmentManager, CTX, tabs);

        mTabs.setSelectedIndicatorColors(Color.parseColor("#FFFFFF"));

        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title becomes "prefix - tab title"; an empty prefix, or the literal text
                // null, falls back to the app name.
                Tab mCurrentTab = tabs.get(position);
                if (!getTitlePrefix().equals("") && !getTitlePrefix().equals("null")) {
                    getSupportActionBar().setTitle(getTitlePrefix() + " - " + mCurrentTab.getTitle());
                } else {
                    getSupportActionBar().setTitle(R.string.app_name);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabs.setCustomTabView(R.layout.single_tab_row, R.id.tabTextView);

        // Requests the first tab set under the name world; this runs for every install, including
        // ones that get the unauthorized layout below.
        sendRequestToGetTabs("world", "GET");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Assigned before any Volley response can be delivered on the main thread, which matters
        // because both the tab response and handleProFeatures change its visibility.
        mWrapperAdContainer = findViewById(R.id.wrapper_banner_container);

        String packageName = CTX.getPackageName();
        String installerPackageName = CTX.getPackageManager().getInstallerPackageName(packageName);
        // Only installs reporting one of these two installer packages get the rating prompt, the
        // topic subscription, the notification cancel and the subscription check. Any other
        // source, including a null installer, sees the unauthorized layout.
        if (installerPackageName != null && (installerPackageName.equals("com.android.vending") || installerPackageName.equals("com.amazon.venezia"))) {

            // Passes the library its thresholds of 5 install days, 10 events and 5 launches;
            // showIfMeetsConditions below decides from them.
            twoStageRate = TwoStageRate.with(this);
            twoStageRate.setInstallDays(5);
            twoStageRate.setEventsTimes(10);
            twoStageRate.setLaunchTimes(5);
            twoStageRate.resetOnDismiss(true);
            twoStageRate.resetOnFeedBackDeclined(true);
            twoStageRate.resetOnRatingDeclined(false);

            // Feedback text from the prompt becomes the body of an email to the configured
            // address; any exception while starting it is swallowed.
            twoStageRate.setFeedbackReceivedListener(new FeedbackReceivedListener() {
                @Override
                public void onFeedbackReceived(String value) {
                    try {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setData(Uri.parse("mailto:"));
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.recom_email)});
                        email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.recom_txt));
                        email.putExtra(Intent.EXTRA_TEXT, value);
                        email.setType("message/rfc822");
                        Intent chooser = Intent.createChooser(email, getResources().getString(R.string.Send_mail));
                        startActivity(chooser);
                    } catch (Exception ignored) {

                    }
                }
            });

            twoStageRate.showIfMeetsConditions();

            try {
                // subscription_count paces the topic subscription: 0 subscribes and stores 1, then
                // 1 becomes 2 and 2 becomes 3, and 3 subscribes again and resets to 1. So the
                // topic is subscribed on the first qualifying launch and on every third one after
                // that.
                int subscriptionCount = mSharedPreferences.getInt("subscription_count", 0);
                if (subscriptionCount == 0 || (subscriptionCount > 2 && subscriptionCount % 3 == 0)) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    String subscription_topic = getResources().getString(R.string.subscription_topic);
                    FirebaseMessaging.getInstance().subscribeToTopic(subscription_topic);
                    editor.putInt("subscription_count", 1);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    subscriptionCount++;
                    editor.putInt("subscription_count", subscriptionCount);
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A launch carrying cancelNotification set to true clears the notification with id 0.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("cancelNotification")) {
                    cancelNotification = bundle.getBoolean("cancelNotification");
                }
            }
            if (cancelNotification) {
                try {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs last, so launch extras and the rating setup are handled even if the
            // subscription check redirects for lack of a network.
            handleProVersion();
        } else {
            View unauthorized = findViewById(R.id.layout_unauthorized_source);
            unauthorized.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Submitting a search opens FavoriteActivity with fragment 7 and a search URL built from the
     * UTF-8 encoded query; the raw query goes into the title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                String encodedString = "";
                try {
                    encodedString = URLEncoder.encode(s, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(CTX, FavoriteActivity.class);
                intent.putExtra("fragment", 7);
                intent.putExtra("url", UrlEndpoints.getUrlSearchNewspaper(encodedString));
                intent.putExtra("title", CTX.getResources().getString(R.string.Search) + ": " + s);
                intent.putExtra("request_type", "GET");
                startActivity(intent);
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return true;
    }

    /**
     * Releases both ad objects before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if(mInterstitialAd != null){
            mInterstitialAd.destroy();
        }
        if(mAdView != null){
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Most entries pick an intent: FavoriteActivity with a fragment number (1 favorite, 2
     * bookmark, 3 theme, 4 widget, 5 other settings), or a chooser. That intent is started after
     * the branch and the drawer is closed. Featured apps and unknown ids only close the drawer;
     * feedback only shows the rating prompt and leaves the drawer open.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Intent i = null;
        if (id == R.id.nav_home) {
        } else if (id == R.id.nav_favorite) {
            i = new Intent(MainActivity.this, FavoriteActivity.class);
            i.putExtra("fragment", 1);
        } else if (id == R.id.nav_bookmark) {
            i = new Intent(MainActivity.this, FavoriteActivity.class);
            i.putExtra("fragment", 2);
        } else if (id == R.id.nav_setting_theme) {
            i = new Intent(MainActivity.this, FavoriteActivity.class);
            i.putExtra("fragment", 3);
        } else if (id == R.id.nav_setting_widget) {
            i = new Intent(MainActivity.this, FavoriteActivity.class);
            i.putExtra("fragment", 4);
        } else if (id == R.id.nav_setting_others) {
            i = new Intent(MainActivity.this, FavoriteActivity.class);
            i.putExtra("fragment", 5);
        } else if (id == R.id.nav_share) {
            String sharebody = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, sharebody);
            i = Intent.createChooser(share, CTX.getResources().getString(R.string.Share_Link));
        } else if (id == R.id.nav_send) {
            // Shares the installed package file, taken from sourceDir, as a file-URI stream of any
            // type.
            String appPath = getApplicationContext().getApplicationInfo().sourceDir;
            File target = new File(appPath);
            Intent apk = new Intent(Intent.ACTION_SEND);
            apk.setType("*/*");
            apk.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(target));
            i = Intent.createChooser(apk, CTX.getResources().getString(R.string.Share_app));
        } else if (id == R.id.nav_facebook) {
            String url = getResources().getString(R.string.link_fb_usa_newspapers);
            Intent fb = new Intent(Intent.ACTION_VIEW);
            fb.setData(Uri.parse(url));
            i = Intent.createChooser(fb, CTX.getResources().getString(R.string.Find_on_Facebook));
        } else if (id == R.id.nav_selralix) {
            String url = getResources().getString(R.string.link_web);
            Intent web = new Intent(Intent.ACTION_VIEW);
            web.setData(Uri.parse(url));
            i = Intent.createChooser(web, CTX.getResources().getString(R.string.Visit_Website));
        } else if (id == R.id.nav_featured_apps) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_more_apps) {
            String url = getResources().getString(R.string.link_publisher);
            Intent more = new Intent(Intent.ACTION_VIEW);
            // The publisher name from resources becomes a store search query of the form pub:name.
            more.setData(Uri.parse("market://search?q=pub:" + url));
            i = Intent.createChooser(more, CTX.getResources().getString(R.string.More_Apps));
        } else if (id == R.id.nav_feedback) {
            // Set up only for an install from Google Play or Amazon.
            if (twoStageRate != null) twoStageRate.showRatePromptDialog();
            return true;
        } else {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }

        // Home only closes the drawer
        if (i != null) {
            startActivity(i);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Rate us does nothing when twoStageRate was not set up; settings opens the same screen as the
     * drawer's other-settings entry, fragment 5. Ids not handled here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_rate_us) {
            if (twoStageRate != null) twoStageRate.showRatePromptDialog();
            return true;
        } else if (id == R.id.action_inbox_us) {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setData(Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{CTX.getResources().getString(R.string.recom_email)});
            email.putExtra(Intent.EXTRA_SUBJECT, CTX.getResources().getString(R.string.recom_txt));
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, CTX.getResources().getString(R.string.Send_mail)));
            return true;
        } else if (id == R.id.action_settings) {
            Intent i = new Intent(MainActivity.this, FavoriteActivity.class);
            i.putExtra("fragment", 5);
            startActivity(i);
            return true;
        } else if (id == R.id.action_remove_ads) {
            startActivity(new Intent(MainActivity.this, BillingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Purchase updates delivered here are ignored; subscription state comes only from the queries
     * run at startup.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdContainer is set once handleProFeatures has run: until then the pro check is pending.
        if (!isProUser && !is_app_first_time_open && mAdContainer != null) {
            // Each resume reloads the banner from the high tier; mShowBannerAds keeps the one on
            // screen until the replacement loads.
            initAds("Banner");
        }
    }

    /**
     * Records a back-stack entry for mTitle with the current urlToRequest, empties the tab list
     * and fetches the new set. mRequestType is only stored, since the request itself is always a
     * GET. Without a network it redirects but still queues the request.
     */
    public void sendRequestToGetTabs(String mTitle, String mRequestType) {
        BackStack mBackStack = new BackStack();
        mBackStack.setName(mTitle);
        mBackStack.setRequest_type(mRequestType);
        mBackStack.setRequest_url(this.urlToRequest);
        mBackStacks.add(mBackStack);

        if (!NetworkStatus.isConnected(CTX)) {
            NetworkStatus.redirectIfNotConnected(CTX);
        }

        try {
            // Emptying the shared list and notifying the adapter keeps the pager consistent while
            // the request is in flight; an exception here is only logged.
            tabs.clear();
            tabsPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, this.urlToRequest, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Expected shape: a status field, then data holding an optional
                // query_info.title_prefix and a data object whose values each describe one tab. A
                // non-success status may carry message.message, shown as a toast; an empty body
                // shows a connection error.
                if (response != null && response.length() != 0) {
                    try {
                        if (response.has(UrlEndpoints.STATUS)) {
                            if (response.getString(UrlEndpoints.STATUS).equals(UrlEndpoints.STATUS_SUCCESS)) {
                                if (response.has(UrlEndpoints.DATA)) {
                                    JSONObject resData = response.getJSONObject(UrlEndpoints.DATA);
                                    if (resData == null) {
                                        return;
                                    }
                                    if (resData.has("query_info")) {
                                        JSONObject queryJSON = resData.getJSONObject("query_info");
                                        if (queryJSON != null) {
                                            setTitlePrefix(queryJSON.getString("title_prefix"));
                                        }
                                    }
                                    if (resData.has(UrlEndpoints.DATA)) {
                                        JSONObject jobj_data = resData.getJSONObject(UrlEndpoints.DATA);
                                        // Tabs are added in the order the JSON object's keys
                                        // iterate.
                                        Iterator<String> keys = jobj_data.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            if (jobj_data.has(key)) {
                                                JSONObject mTabJsonObject = jobj_data.getJSONObject(key);
                                                Tab tab = new Tab();
                                                if (mTabJsonObject.has(UrlEndpoints.TITLE)) {
                                                    tab.setTitle(mTabJsonObject.getString(UrlEndpoints.TITLE));
                                                }
                                                if (mTabJsonObject.has(UrlEndpoints.URL)) {
                                                    tab.setUrl(mTabJsonObject.getString(UrlEndpoints.URL));
                                                }
                                                if (mTabJsonObject.has(UrlEndpoints.REQUEST_TYPE)) {
                                                    tab.setRequest_type(mTabJsonObject.getString(UrlEndpoints.REQUEST_TYPE));
                                                }
                                                if (mTabJsonObject.has(UrlEndpoints.TYPE)) {
                                                    tab.setType(mTabJsonObject.getString(UrlEndpoints.TYPE));
                                                }
                                                tabs.add(tab);
                                            }
                                        }
                                        if (tabs.size() > 0) {
                                            try {
                                                // A fresh adapter is built over the refilled list
                                                // and attached to the pager and tab strip; the
                                                // banner wrapper is made visible on success and
                                                // invisible if binding throws.
                                                tabsPagerAdapter = new TabsPagerAdapter(mFragmentManager, CTX, tabs);
                                                tabsPagerAdapter.notifyDataSetChanged();
                                                mPager.setAdapter(tabsPagerAdapter);
                                                mTabs.setViewPager(mPager);
                                                mWrapperAdContainer.setVisibility(View.VISIBLE);
                                            } catch (Exception e) {
                                                mWrapperAdContainer.setVisibility(View.INVISIBLE);
                                                e.printStackTrace();
                                            }
                                            // With two or more tabs the second one, index 1, is
                                            // selected; a single tab stays at index 0.
                                            if (tabs.size() > 1) {
                                                mPager.setCurrentItem(1, true);
                                            }
                                        }
                                    }

                                }
                            } else if (response.has(UrlEndpoints.MESSAGE)) {
                                JSONObject resMessage = response.getJSONObject(UrlEndpoints.MESSAGE);
                                if (resMessage.has(UrlEndpoints.MESSAGE)) {
                                    Toast.danger(CTX, resMessage.getString(UrlEndpoints.MESSAGE));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.danger(CTX, CTX.getResources().getString(R.string.Could_not_connect_with_server));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.danger(CTX, CTX.getResources().getString(R.string.volley_error_msg));
            }
        });

        requestQueue.add(request);
    }

    public void setTitlePrefix(String title_prefix) {
        this.titlePrefix = title_prefix;
    }

    /**
     * Callers set this before sendRequestToGetTabs, which reads it both to record the entry and to
     * make the request.
     */
    public void setUrlToRequest(String urlToRequest) {
        this.urlToRequest = urlToRequest;
    }

    /**
     * Entry point for opening a newspaper URL. Pro users go straight to the page. Others see a
     * loaded interstitial first, with the page opening on dismissal, or go straight there if none
     * is loaded. Either way the counter rises by one and is stored, and then, except on a first
     * launch, initAds may prepare the next interstitial. Example: a counter of 1 becomes 2 here,
     * which opens the gate.
     */
    public void triggerInterstitialAds(String mUrl){
        mUrlToLoad = mUrl;

        if(isProUser){
            openNewspaper();
        } else {
            if(mInterstitialAd != null && mInterstitialAd.isAdLoaded()){
                INTERSTITIAL_DISPLAYED_AT = Calendar.getInstance().getTimeInMillis();
                mInterstitialAd.show();
            } else {
                openNewspaper();
            }

            INTERSTITIAL_ESCAPE_COUNT++;
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putInt("INTERSTITIAL_ESCAPE_COUNT", INTERSTITIAL_ESCAPE_COUNT);
            mEditor.apply();

            if(!is_app_first_time_open){
                initAds("Interstitial");
            }
        }
    }
}
