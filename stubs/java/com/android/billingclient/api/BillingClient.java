/* Stand-in for Play Billing (com.android.billingclient 1.x): the client the app calls. The store
 * offers three subscriptions and holds no purchases; nothing can be bought. Not the real library. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<SkuDetails> PRODUCTS = Collections.unmodifiableList(Arrays.asList(
            new SkuDetails("subs_monthly", SkuType.SUBS, "$0.99", "P1M",
                    "Monthly (World Newspapers)", "No ads, billed every month"),
            new SkuDetails("subs_half_yearly", SkuType.SUBS, "$4.99", "P6M",
                    "Half-yearly (World Newspapers)", "No ads, billed every six months"),
            new SkuDetails("subs_yearly", SkuType.SUBS, "$8.99", "P1Y",
                    "Yearly (World Newspapers)", "No ads, billed every year")));

    private static List<Purchase> sPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored and the client is built at once. The library's builder keeps the
     * context for binding to the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the subscriptions the store reports as owned. Null or empty clears them. */
    public static synchronized void setPurchasesForTest(List<Purchase> purchases) {
        sPurchases = purchases == null ? new ArrayList<Purchase>() : new ArrayList<>(purchases);
    }

    private static synchronized List<Purchase> ownedPurchases(String skuType) {
        // Every product of this store is a subscription, so in-app queries find nothing.
        if (!SkuType.SUBS.equals(skuType)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(sPurchases);
    }

    /**
     * Always reports OK on the next main-looper turn, with no store service behind it. The library
     * binds to the Play Store and may instead report a failure code or later a disconnection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers from the list set by setPurchasesForTest rather than the Play Store's purchase
     * cache, so it returns nothing until a test sets some.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, ownedPurchases(skuType));
    }

    public void queryPurchaseHistoryAsync(final String skuType,
                                          final PurchaseHistoryResponseListener historyListener) {
        final List<Purchase> history = ownedPurchases(skuType);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(BillingResponse.OK, history);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params,
                                     final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        List<String> skus = params.getSkusList();
        for (SkuDetails details : PRODUCTS) {
            if (details.getType().equals(params.getSkuType())
                    && skus != null && skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    /** Opens no store screen: the flow starts, then the user is reported as having cancelled. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
