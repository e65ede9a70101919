// Stand-in for Google Play Billing's ProductDetails; a subscription has one offer whose token is "offer:" + productId.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    final String productId;
    final String productType;
    final String title;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /**
     * Built from three plain fields here; Play Billing builds it from the product's JSON, which
     * also gives the description, name and prices.
     */
    ProductDetails(String productId, String productType, String title) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            subscriptionOfferDetails = new ArrayList<SubscriptionOfferDetails>();
            subscriptionOfferDetails.add(new SubscriptionOfferDetails("offer:" + productId));
        } else {
            subscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "', title='" + title + "'}";
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
