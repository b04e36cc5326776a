/* Stand-in for Play Billing (com.android.billingclient 1.x): an owned product. The stand-in store
 * only reports purchases a test handed to BillingClient.setPurchasesForTest. Not the real library. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final boolean autoRenewing;

    /**
     * Built from its three fields directly; Play Billing's Purchase is built from the purchase
     * JSON and its signature, and exposes both.
     */
    public Purchase(String sku, String purchaseToken, boolean autoRenewing) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", token=" + purchaseToken + ", autoRenewing=" + autoRenewing + "}";
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        @BillingClient.BillingResponse
        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
