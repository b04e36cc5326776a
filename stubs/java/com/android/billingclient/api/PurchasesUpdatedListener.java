/* Stand-in for Play Billing (com.android.billingclient 1.x): result of a billing flow. Not the real library. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
