/* Stand-in for Play Billing (com.android.billingclient 1.x): one product offered by the store.
 * Not the real library. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String subscriptionPeriod;
    private final String title;
    private final String description;

    /**
     * Takes its six fields directly, whereas Play Billing's SkuDetails parses them from the
     * product's JSON string.
     */
    public SkuDetails(String sku, String type, String price, String subscriptionPeriod,
                      String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.subscriptionPeriod = subscriptionPeriod;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", type=" + type + ", price=" + price
                + ", period=" + subscriptionPeriod + ", title=" + title + "}";
    }
}
