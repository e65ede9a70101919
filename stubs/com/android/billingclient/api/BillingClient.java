// Stand-in for Google Play Billing's BillingClient: a local store that answers unpaid unless a test's own call adds data.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // The store, shared by every client; empty until a test's own call fills it.
    private static final List<ProductDetails> catalogue = new ArrayList<ProductDetails>();
    private static final Map<String, List<Purchase>> purchases = new HashMap<String, List<Purchase>>();
    private static Purchase nextFlowPurchase;

    public static void addProduct(String productId, String productType, String title) {
        catalogue.add(new ProductDetails(productId, productType, title));
    }

    public static void addPurchase(Purchase purchase, String productType) {
        purchasesOf(productType).add(purchase);
    }

    public static void setNextFlowPurchase(Purchase purchase) {
        nextFlowPurchase = purchase;
    }

    public static void resetStore() {
        catalogue.clear();
        purchases.clear();
        nextFlowPurchase = null;
    }

    private static List<Purchase> purchasesOf(String productType) {
        List<Purchase> list = purchases.get(productType);
        if (list == null) {
            list = new ArrayList<Purchase>();
            purchases.put(productType, list);
        }
        return list;
    }

    private static boolean removePurchase(String token) {
        for (List<Purchase> list : purchases.values()) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseToken().equals(token)) {
                    list.remove(purchase);
                    return true;
                }
            }
        }
        return false;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas the library's client uses it to bind to the Play Store
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * build here checks nothing; the library's build throws IllegalArgumentException when no
         * listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup here always reports OK on the main looper and onBillingServiceDisconnected is never
     * called; the library connects to the Play Store service, which can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * No purchase screen is shown and the activity is ignored: the flow answers with the purchase
     * queued by setNextFlowPurchase, or USER_CANCELED when none is queued.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String productType = params.productDetailsParamsList.get(0).productDetails.productType;
        final Purchase purchase = nextFlowPurchase;
        nextFlowPurchase = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                purchasesOf(productType).add(purchase);
                List<Purchase> list = new ArrayList<Purchase>();
                list.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), list);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : catalogue) {
                if (details.productId.equals(product.productId) && details.productType.equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    public void queryPurchasesAsync(String productType, final PurchasesResponseListener responseListener) {
        final List<Purchase> found = new ArrayList<Purchase>(purchasesOf(productType));
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        final int responseCode = removePurchase(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result(responseCode), token);
            }
        });
    }
}
