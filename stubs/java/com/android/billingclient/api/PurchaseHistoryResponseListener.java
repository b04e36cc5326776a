/* Stand-in for Play Billing (com.android.billingclient 1.x): purchase history answer. Not the real library. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(@BillingClient.BillingResponse int responseCode, List<Purchase> purchasesList);
}
