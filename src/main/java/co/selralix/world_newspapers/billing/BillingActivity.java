/*
 * The store is queried only after the billing connection reports OK: current purchases
 * synchronously, then purchase history and product details asynchronously. Each reply feeds
 * BillingAdapter, either the active and last-bought SKU or the product rows, and is followed by
 * notifyDataSetChanged. mSkuDetailsList is the list given to the adapter at construction, so it is
 * refilled in place and never replaced. Purchase outcomes from the flow that mLaunchBillingFlow
 * starts return through onPurchasesUpdated. The connection is ended in onDestroy.
 */
package co.selralix.world_newspapers.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import co.selralix.world_newspapers.R;
import co.selralix.world_newspapers.adapter.BillingAdapter;
import co.selralix.world_newspapers.helper.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The subscriptions that remove ads, listed with BillingAdapter. The active subscription and the
 * last one bought decide each row's action; the actions come back here to launch the billing flow
 * or open the store's subscription page.
 */
public class BillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Only the products the store returns for these ids become rows.
     */
    private static final List<String> SUBSCRIPTION_SKUS = Arrays.asList("subs_monthly", "subs_half_yearly", "subs_yearly");

    /**
     * The activity itself, held for toasts shown from billing callbacks.
     */
    private Context CTX;
    private BillingClient mBillingClient;
    private BillingAdapter mBillingAdapter;
    private ArrayList<SkuDetails> mSkuDetailsList = new ArrayList<>();
    private TextView mBillingStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CTX = this;
        setContentView(R.layout.activity_billing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.Remove_ads);

        mBillingStatus = findViewById(R.id.billingStatus);
        RecyclerView subscriptionList = findViewById(R.id.subscriptionList);
        subscriptionList.setLayoutManager(new LinearLayoutManager(this));
        mBillingAdapter = new BillingAdapter(this, this, mSkuDetailsList);
        subscriptionList.setAdapter(mBillingAdapter);

        // Registering this as the listener routes every purchase result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode) {
                // Both queries need a ready connection, so they run only from here. When the
                // connection is not OK, the list stays empty and only the status text changes.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mQueryPurchases();
                    mQuerySkuDetails();
                } else {
                    mBillingStatus.setText(R.string.billing_unavailable);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only a toast is shown: no reconnection is tried here.
                Toast.danger(CTX, "Error to build connection with Google billing client! Please, try again later.");
            }
        });
    }

    private void mQueryPurchases() {
        // Read from the client synchronously. When several subscriptions are returned, only the
        // first one's SKU is taken as active.
        List<Purchase> purchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        if (purchases != null && !purchases.isEmpty()) {
            // No notify here: mQuerySkuDetails, called right after, notifies when its reply
            // arrives.
            mBillingAdapter.setmActiveSku(purchases.get(0).getSku());
        }
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null && !purchasesList.isEmpty()) {
                    // The first history entry is taken as the last purchase. An empty or failed
                    // reply leaves the adapter's value unchanged.
                    mBillingAdapter.setmLastPurchasedSku(purchasesList.get(0).getSku());
                    mBillingAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void mQuerySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(SUBSCRIPTION_SKUS).setType(BillingClient.SkuType.SUBS).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Clearing before the result check means a failed reply leaves no rows and a
                // repeated reply adds no duplicates.
                mSkuDetailsList.clear();
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    mSkuDetailsList.addAll(skuDetailsList);
                }
                // The text follows the list actually kept, so a failure and an empty catalogue
                // both show billing_no_products.
                mBillingStatus.setText(mSkuDetailsList.isEmpty() ? R.string.billing_no_products : R.string.billing_choose_plan);
                mBillingAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Buys skuDetails; oldSku is the subscription it replaces (upgrade or downgrade), or null.
     */
    public void mLaunchBillingFlow(SkuDetails skuDetails, String oldSku) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setOldSku(oldSku).build();
        // The outcome arrives later in onPurchasesUpdated, not here.
        mBillingClient.launchBillingFlow(this, params);
    }

    /**
     * Subscriptions are cancelled on the store's subscription page.
     */
    public void mCancelSubscription(SkuDetails skuDetails) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The page is addressed by the SKU and this app's package name, and it opens in whatever
        // handles ACTION_VIEW for the link.
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + skuDetails.getSku() + "&package=" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Success needs OK and at least one purchase, and the first purchase becomes the active
        // SKU. Every code other than OK or USER_CANCELED, including OK with no purchases, ends in
        // the failure toast.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
            mBillingAdapter.setmActiveSku(purchases.get(0).getSku());
            mBillingAdapter.notifyDataSetChanged();
            Toast.success(CTX, getResources().getString(R.string.Thank_you_for_subscribing));
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Toast.toastDefault(CTX, getResources().getString(R.string.Purchase_canceled));
        } else {
            Toast.danger(CTX, getResources().getString(R.string.Purchase_failed));
        }
    }

    @Override
    protected void onDestroy() {
        // Ended before super so the client is not left connected after the activity is gone.
        mBillingClient.endConnection();
        super.onDestroy();
    }
}
