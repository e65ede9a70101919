package jp.valdefen.libs.billing.gpbl;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles many of the purchasing aspects. This is a wrapper class around BillingClient
 */

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    /**
     * Static, so every new BillingManager overwrites the key for all instances; nothing in this
     * class reads it.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY;
    private final Activity mActivity;
    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;
    private final BillingUpdatesListener mBillingUpdatesListener;

    /**
     * Determine if the service is currently connected to Google Play
     **/
    private boolean mIsServiceConnected;
    /**
     * Null until the first consumeAsync call creates it; tokens are only ever added here, never
     * removed.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * A list of the current purchases
     **/
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result, String developerPayload);
        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
    }

    /**
     * Creates a new BillingManager object instance and sets up the BillingClient
     *
     * @param activity  activity used to create the client and launch purchase flows
     * @param listener  receives setup, purchase and consumption updates
     */
    public BillingManager(Activity activity, final BillingUpdatesListener listener, String publicKey) {
        Log.d(TAG, "Creating Billing client.");
        BASE_64_ENCODED_PUBLIC_KEY = publicKey;
        mActivity = activity;
        mBillingUpdatesListener = listener;
        // Pending one-time purchases must be enabled before build(); such purchases can arrive in
        // onPurchasesUpdated before they are paid.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases(pendingPurchasesParams).build();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        final Runnable onConnected = new Runnable()
        {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        };

        // The listener's onBillingClientSetupFinished runs only on an OK setup result; on any
        // other code it is never called and mIsServiceConnected stays false.
        startServiceConnection(onConnected);
    }

    /**
     * Check if subscriptions are supported for current client
     *
     * @return <code>true</code> in case if subscriptions are supported
     */
    public boolean areSubscriptionsSupported() {
        final BillingResult result = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        final int responseCode = result.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Start a purchase or subscription replace flow
     *
     * @param productDetails the ProductDetails that the user wants to buy/subscribe.
     * @param obfuscatedAccountId Specify an optional obfuscated string that is uniquely associated with the user's account in your app.
     */
    public void initiatePurchaseFlow(final ProductDetails productDetails, final String obfuscatedAccountId) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. product = " + productDetails.getProductId());
                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails);
                // Subscriptions need an offer token; the first offer is always taken, so the order
                // of offers in ProductDetails decides which plan is bought.
                BillingFlowParams.ProductDetailsParams productDetailsParams = (productDetails.getSubscriptionOfferDetails() != null)
                        ? productDetailsParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken()).build()
                        : productDetailsParamsBuilder.build();
                // The billing flow takes a list, but this manager always sends exactly one
                // product.
                final ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>()
                {{
                    add(productDetailsParams);
                }};
                final BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .build();
                // The result of the launch is not checked here; the outcome arrives later through
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Holds the raw BillingResult and purchase list together so a query listener gets both at
     * once.
     */
    public class ValdefenPurchaseResult {
        private BillingResult mBillingResult;
        private List<Purchase> mPurchaseList;

        ValdefenPurchaseResult(BillingResult result, List<Purchase> purchaseList) {
            mBillingResult = result;
            mPurchaseList  = purchaseList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }
    }

    public interface QueryPurchasesResponseListener {
        void onQueryPurchaseFinished(ValdefenPurchaseResult result);
    }

    // Handle a result from querying of purchases and report an updated list to the listener
    private class PurchasesQueryCallback implements PurchasesResponseListener {
        private final QueryPurchasesResponseListener listener;
        private final long startTimeMillis;

        PurchasesQueryCallback(long startTime, QueryPurchasesResponseListener listener) {
            this.startTimeMillis	= startTime;
            this.listener 			= listener;
        }

        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
            Log.i(TAG, "Querying queryPurchases() result code: " + result.getResponseCode());
            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTimeMillis) + "ms");
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
            }
            // Forwarded even on an error code, so the caller always gets one callback per query.
            onQueryPurchasesFinished(new ValdefenPurchaseResult(result, purchases), listener);
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     *
     * @param result
     *          result of the purchase flow
     * @param purchases
     *          purchases reported by the Billing library
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {

        final int resultCode = result.getResponseCode();
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            // On OK the library passes a non-null list, so it is iterated without a null check.
            for (Purchase purchase : purchases) {
                // Adds to mPurchases without clearing it first; the list only shrinks when a
                // successful query calls onQueryPurchasesFinished, so purchases from earlier flows
                // can be reported again.
                handlePurchase(purchase);
            }

            // An OK result that leaves mPurchases empty is sent to the listener as ERROR with a
            // null list, so callers never see OK with nothing to handle.
            if (mPurchases.size() > 0) {
                mBillingUpdatesListener.onPurchasesUpdated(resultCode, mPurchases);
            } else {
                Log.e(TAG, "onPurchasesUpdated successful. But valid purchases were nothing.");
                mBillingUpdatesListener.onPurchasesUpdated(BillingClient.BillingResponseCode.ERROR, null);
            }
        } else {
            // Cancels and failures send a null list; the listener must check the code before
            // reading purchases.
            mBillingUpdatesListener.onPurchasesUpdated(resultCode, null);
        }
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // The client is only nulled when it was ready, so a manager destroyed before setup
        // finished keeps its reference.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Query information related to all in-app products.
     * @param outIds list of productId of in-app items
     * @param isSubs true if subscription
     * @param listener  it's returns immediately
     */
    public void queryProductDetailsAsync(List<String> outIds, boolean isSubs, final ProductDetailsResponseListener listener) {
        final String productType = isSubs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;

        final ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : outIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }

        queryProductDetailsAsync(productList, listener);
    }

    /**
     * Query information related to all in-app items via queryProductDetailsAsync
     * @param list  a list of Product
     * @param listener  it's returns immediately
     */
    public void queryProductDetailsAsync(final ArrayList<QueryProductDetailsParams.Product> list, final ProductDetailsResponseListener listener) {
        // Query the purchase async

        Runnable request = new Runnable() {
            @Override
            public void run() {
                // The product list is read when the request runs, which may be after a reconnect,
                // not at call time.
                final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(list).build();
                mBillingClient.queryProductDetailsAsync(params, listener);
            }
        };

        executeServiceRequest(request);
    }

    /**
     * @param listener
     *          it's returns immediately
     * @param isSubs
     *          true if subscription
     */
    public void queryPurchases(final QueryPurchasesResponseListener listener, final boolean isSubs) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                final long startTimeMillis = System.currentTimeMillis();
                if (isSubs) {
                    // On clients without subscription support the query is skipped and the
                    // listener still gets FEATURE_NOT_SUPPORTED with an empty list.
                    if (areSubscriptionsSupported()) {
                        mBillingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS, new PurchasesQueryCallback(startTimeMillis, listener));
                    } else {
                        Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                        onQueryPurchasesFinished(new ValdefenPurchaseResult(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED).build(), new ArrayList<Purchase>()), listener);
                    }
                } else {
                    mBillingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesQueryCallback(startTimeMillis, listener));
                }
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Handles the purchase
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    /**
     * Runs the request at once when connected; otherwise it tries one new connection and runs the
     * request only if that setup returns OK, or else drops it silently.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    public void consumeAsync(final String purchaseToken, final String developerPayload) {
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        }
        // The token is recorded before the consume is sent, even if the request is later dropped
        // for lack of a connection.
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String token) {
                // Every consume result, including failures, is passed on with the caller's
                // developerPayload, which the library itself does not return.
                mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode(), developerPayload);
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    public void startServiceConnection(final Runnable onConnected) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                final int responseCode = result.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Set before onConnected runs, so requests issued from inside it execute
                    // directly instead of reconnecting again.
                    mIsServiceConnected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only marks the state; reconnecting is left to the next executeServiceRequest
                // call.
                mIsServiceConnected = false;
            }
        });
    }

    private void onQueryPurchasesFinished(ValdefenPurchaseResult result, QueryPurchasesResponseListener listener) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        final int responseCode = result.getResponseCode();
        // A null client means destroy() ran while the query was in flight; mPurchases is then left
        // as it was.
        if (mBillingClient == null || responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + responseCode + ") was bad - quitting");
        } else {
            Log.d(TAG, "Query inventory was successful.");
            // Only a successful query clears the purchases gathered by onPurchasesUpdated.
            mPurchases.clear();
        }

        // Update the UI and purchases inventory with new list of purchases
        if (listener != null) {
            // Called for both good and bad results, so the listener must check the response code
            // itself.
            listener.onQueryPurchaseFinished(result);
        }
    }

    public static boolean isOkResponse(int responseCode) {
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    public static boolean isUserCancelled(int responseCode) {
        return responseCode == BillingClient.BillingResponseCode.USER_CANCELED;
    }

    public static boolean isOkResponse(ValdefenPurchaseResult result) {
        return isOkResponse(result.getResponseCode());
    }
}
