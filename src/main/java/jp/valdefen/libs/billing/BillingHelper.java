/*
 * Connects a BillingController to the app's StartActivity: each purchase or restore the controller
 * reports is posted to a deposit server, and once the server accepts it, consumable items are
 * consumed and the activity is notified. Init must run first, because it stores the activity, the
 * main-thread handler and the controller that the other static methods use. Before a restore or a
 * purchase starts, purchases saved in the "depohelper" preferences are looked for, and if any
 * exist the user is asked to resend those instead. The static flags isRestore and isPromoAndPoint,
 * set by the entry points, decide which purchases are restored, which URL is used and which
 * completion text is shown. Dialogs are posted to the main looper, and most error paths end by
 * calling resetRunning on the controller.
 */
package jp.valdefen.libs.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.valdefen.baseball.AppResources.string;
import jp.valdefen.baseball.StartActivity;
import jp.valdefen.network.HttpPostAsyncTask;
import jp.valdefen.network.HttpRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    /**
     * Keys inside each saved preference value: getPurchaseFromJsonString reads the signature and
     * the original purchase JSON under these names and rebuilds a Purchase from them.
     */
    private static final String PURCHASE_JSON_KEY_SIGNATURE = "signature";
    private static final String PURCHASE_JSON_KEY_ORGJSON = "orgjson";
    // iabhelper
    private static final int RESPONSE_CODE_OK = 0;
    private static final int RESPONSE_CODE_USER_CANCELED = 1;
    private static final int RESPONSE_CODE_SERVICE_UNAVAILABLE = 2;
    private static final int RESPONSE_CODE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_CODE_ITEM_UNAVAILABLE = 4;
    private static final int RESPONSE_CODE_DEVELOPER_ERROR = 5;
    private static final int RESPONSE_CODE_ERROR = 6;
    private static final int RESPONSE_CODE_ITEM_ALREADY_OWNED = 7;
    private static final int RESPONSE_CODE_ITEM_NOT_OWNED = 8;
    private static final int RESPONSE_CODE_SERVICE_DISCONNECTED = -1;
    private static final int RESPONSE_CODE_FEATURE_NOT_SUPPORTED = -2;
    private static final int RESPONSE_CODE_SERVICE_TIMEOUT = -3;
    /**
     * A product id containing this substring is treated as a subscription. After a deposit it is
     * not consumed, and StartBilling passes true as the fourth checkInventory argument for it.
     */
    public static final String ITEM_TAG_SUBS = ".subs.";
    // depohelper
    private static final int DEPOSIT_RESPONSE_CODE_OK = 100;

    /**
     * Preference file for purchases that are not yet deposited. Each key is an order id, as the
     * remove calls show, and each value is a JSON string holding the signature and the original
     * JSON.
     */
    private static final String DEPO_PREF_NAME = "depohelper";

    // 正常
    private static final int RESULT_TYPE_OK = 0;
    // ユーザーキャンセル
    private static final int RESULT_TYPE_USER_CANCELLED = -1;
    // 購入処理
    private static final int RESULT_TYPE_NEW_PURCHASE = 1;
    // リストア処理
    private static final int RESULT_TYPE_RESTORE = 2;
    // ライブラリ初期化後、購入可能状態
    private static final int RESULT_TYPE_CAN_START_BILLING = 3;
    // 処理の途中で発生したエラー
    private static final int RESULT_TYPE_API_ERROR = -3;
    // 他処理が実行中でまだ終わってない場合
    private static final int RESULT_TYPE_ALREADY_RUNNING = -4;
    // 商品が見つからない場合
    private static final int RESULT_TYPE_ITEM_NOT_FOUND = -5;
    // ネットワークに接続できない場合
    private static final int RESULT_TYPE_NW_NOT_REACHABLE = -6;
    // 商品を確認できないエラー
    private static final int RESULT_TYPE_CALL_QUERY_SKU_DETAILS = -2;
    // リストアしたいが権限がない場合
    private static final int RESULT_TYPE_NO_PERMITTED = -7;
    // 予期せぬエラー
    private static final int RESULT_TYPE_ANOTHER_ERROR = -8;
    // 未付与の商品があるエラー
    private static final int RESULT_TYPE_HAS_UNGRANTED = 100;

    private static final boolean 	isShowNativeCompleteDialog 		= true;
    private static final boolean 	isShowNativeErrorDialog 		= true;

    /**
     * Set only by Init and cast to StartActivity everywhere, so the activity passed to Init must
     * be a StartActivity.
     */
    private static Activity 		mActivity;
    /**
     * Main-looper handler, so that dialogs requested from controller or HTTP callbacks are built
     * on the UI thread.
     */
    private static Handler 			mUiHandler 						= null;
    private static final String 	TAG 							= "BillingHelper";
    /**
     * Null until Init runs. Only destroy and resetRunning check for null; every other entry point
     * assumes Init has already run.
     */
    private static BillingController billingController;
    /**
     * True for CheckInventory and CheckAndGivePromotionItems, false for StartBilling.
     * showCompleteDialog reads it when its posted runnable runs, not when it is posted.
     */
    private static boolean 			isRestore;
    /**
     * True only for CheckAndGivePromotionItems. It decides which purchases getRestorePurchases
     * keeps, whether PostRequest uses the configured URL, and whether showNoRestoredDialog stays
     * silent.
     */
    private static boolean 			isPromoAndPoint;

    /**
     * Replaces any earlier activity, handler and controller. The listener below is where every
     * asynchronous controller result comes back and is routed to a deposit, a consume or a dialog.
     */
    public static void Init(final Activity activity) throws Exception {
        Log.d(TAG, "init start.");
        mActivity 			= activity;
        mUiHandler = new Handler(Looper.getMainLooper());

        billingController = new BillingController(activity, new BillingResultListener() {
            @Override
            public void onSetupFinished() {
                Log.d(TAG, "on Setup Finished.");
            }

            @Override
            public void onProductDataReceived(List<ProductDetails> productDetails, int responseCode) {
                Log.d(TAG, "on Product Data Received.");
            }

            @Override
            public void onInventoryChecked(List<Purchase> restorablePurchases, int responseCode, int iabResultResponse, boolean isRetryCheckInventory, String skuid, String uniqid, boolean isPassedAuth) {
                Log.d(TAG, "on Inventory Checked.");
                // The controller found nothing to restore. Empty sku and unique id mean a
                // restore-style check (CheckInventory and CheckAndGivePromotionItems pass ""), so
                // the no-restore dialog is handled. Otherwise the ids come from StartBilling and
                // the real purchase flow starts.
                if (responseCode == RESULT_TYPE_CAN_START_BILLING) {
                    if (skuid.isEmpty() && uniqid.isEmpty()) {
                        showNoRestoredDialog(isPassedAuth);
                    } else {
                        billingController.startBilling(skuid, uniqid);
                    }
                } else if (responseCode == RESULT_TYPE_RESTORE && isRetryCheckInventory == false) {
                    ArrayList<Purchase> restorablePurchase = getRestorePurchases(restorablePurchases);
                    // If filtering left nothing (for example only promo items during a normal
                    // restore), the activity is told to resume its purchase flow and the running
                    // state is cleared.
                    if (restorablePurchase.isEmpty()) {
                        ((StartActivity) mActivity).notifyErrorPurchasedFromIABV3(); // 購入処理を再開する
                        resetRunning();
                        return;
                    }
                    // Each purchase is posted separately with its own DepositResponseListener, so
                    // several purchases can produce several dialogs.
                    for (Purchase purchase: restorablePurchase) {
                        depositRequest((StartActivity) activity, purchase);
                    }
                } else if (responseCode == RESULT_TYPE_HAS_UNGRANTED) {
                    showUnGrantedDialog();
                } else if (responseCode != RESULT_TYPE_OK) {
                    // GetErrorMessage returns null only for the user-cancelled type, and
                    // showErrorDialog then falls back to the server-error strings.
                    showErrorDialog(BillingHelper.GetErrorMessage(responseCode, iabResultResponse), true);
                }
            }

            @Override
            public void onPurchasesUpdated(final List<Purchase> purchases, int responseCode, int iabResultResponse) {
                Log.d(TAG, "on Purchases Updated.");
                // New purchases and restores share the deposit path. A failed product-details
                // query gets a non-cancelable dialog that returns to the title. A user cancel is
                // ignored, with no reset here.
                switch (responseCode) {
                    case RESULT_TYPE_NEW_PURCHASE:
                    case RESULT_TYPE_RESTORE:
                        for (Purchase purchase : purchases) {
                            depositRequest((StartActivity) activity, purchase);
                        }
                        break;
                    case RESULT_TYPE_CALL_QUERY_SKU_DETAILS:
                        showErrorDialog(BillingHelper.GetErrorMessage(responseCode, iabResultResponse), true, true);
                        break;
                    case RESULT_TYPE_USER_CANCELLED:
                        break;
                    default:
                        Log.e(TAG, "OnPurchasesUpdated GetErrorMessage: type{" + responseCode + "}, responseCode={" + iabResultResponse + "}");
                        showErrorDialog(BillingHelper.GetErrorMessage(responseCode, iabResultResponse), true);
                        break;
                }
            }

            @Override
            public void onConsumeFinished(String purchaseToken, String sku, int result) {
                Log.d(TAG, "on Consume Finished.");
                // Consume succeeded: the completion dialog is posted and the activity is notified
                // with the sku and its title, which may be "" if no details were loaded.
                if (result == RESULT_TYPE_OK) {
                    showCompleteDialog(sku);
                    ((StartActivity) mActivity).notifyPurchasedFromIABV3(sku, BillingHelper.GetProductNameById(sku));
                }
                else {
                    // Consume failed: the generic server-error dialog is shown, and its OK button
                    // resets the running state.
                    showErrorDialog(null, true);
                }
            }

            @Override
            public void onFinished() {
                Log.d(TAG, "on Finished.");
            }

            @Override
            public void onCheckedPending(boolean shouldFinish, boolean shouldForceFinish) {
                ((StartActivity) mActivity).notifyCheckPending(shouldFinish, shouldForceFinish);
            }
        });
    }

    /**
     * Handles the deposit server's reply for one purchase on the normal purchase or restore path.
     * It keeps the purchase so that it can consume it or report it after acceptance.
     */
    private static class DepositResponseListener implements HttpRequestListener {
        private Purchase purchase;

        DepositResponseListener(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onReceiveError(HttpPostAsyncTask task, Exception exception) {
            // Transport failure: the purchase is neither consumed nor saved here, and only an
            // error dialog with reset follows.
            exception.printStackTrace();
            Log.e(TAG, "[IABV3] postDepositAsync.onReceiveError : " + exception.getMessage());
            showErrorDialog(null, true); // エラーダイアログを表示する。
        }

        @Override
        public void onReceiveResponse(HttpPostAsyncTask task, String result) {
            int errcode = 0;
            try {
                JSONObject jo = new JSONObject(result);
                // The body must be a JSON object with an int "code". Non-JSON text or a missing
                // key throws JSONException and ends at the error dialog below.
                errcode = jo.getInt("code");

                // Codes 100, 300, 203 and 401 are all handled as accepted. Any other code falls
                // through to the error dialog.
                if (errcode == DEPOSIT_RESPONSE_CODE_OK
                        || errcode == 300
                        || errcode == 203
                        || errcode == 401 ) {
                    // Only the first product id of the purchase is used. Subscriptions notify the
                    // activity directly, with no completion dialog. Other items are consumed, and
                    // onConsumeFinished later shows the dialog and notifies.
                    final String sku = purchase.getProducts().get(0);
                    // 連続課金は商品未消費なのでこちらで終了する。
                    if (sku.contains(ITEM_TAG_SUBS)) {
                        ((StartActivity) mActivity).notifyPurchasedFromIABV3(sku, BillingHelper.GetProductNameById(sku));
                    } else {
                        billingController.consumePurchase(purchase.getPurchaseToken(), sku);
                    }
                    // Returning here skips the error dialog, which is reached only for codes that
                    // were not accepted or for parse failures.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showErrorDialog(null,true);
        }
    }

    /**
     * Sends two queries for the same id list, the second with the extra true flag. Results reach
     * onProductDataReceived, which only logs; GetProductNameById later asks the controller for
     * details by sku.
     */
    public static void QueryProductDetails(String[] skus) {
        billingController.queryProductDetails(Arrays.asList(skus));
        billingController.queryProductDetails(Arrays.asList(skus), true);
    }

    /**
     * Sets neither static flag, so the dialogs that follow use whatever isRestore and
     * isPromoAndPoint the last entry point left.
     */
    public static void CheckGranting() {
        billingController.checkGranting(true, "", "", false, true);
    }

    public static void CheckPending() {
        billingController.checkPending();
    }

    /**
     * Does nothing if Init never ran.
     */
    public static void destroy() {
        if (billingController != null) {
            billingController.destroy();
        }
    }

    /**
     * Restore entry point. If saved undeposited purchases exist, only the resend dialog is shown
     * and no inventory check runs. Note the argument order: forcePassAuth goes fourth and
     * isPassedAuth fifth, and isPassedAuth comes back to onInventoryChecked.
     */
    public static void CheckInventory(boolean isPassedAuth, boolean forcePassAuth) {
        Log.d(TAG, "CheckInventory");
        isPromoAndPoint = false;
        isRestore = true;
        ArrayList<Purchase> unDepositedPurchases = getUnDepositedPurchase();
        if (unDepositedPurchases.isEmpty()) {
            billingController.checkInventory(false, "", "" ,forcePassAuth, isPassedAuth);
            return;
        }
        restoreUnDepositPurchase(unDepositedPurchases);
    }

    /**
     * Restores only promo and point items. It skips the saved-purchase check and passes true as
     * isPassedAuth. Because isPromoAndPoint is set, an empty result resets silently with no
     * dialog.
     */
    public static void CheckAndGivePromotionItems() {
        Log.d(TAG, "CheckAndGivePromotionItems");
        isPromoAndPoint = true;
        isRestore = true;
        billingController.checkInventory(false, "", "" ,false, true);
    }

    /**
     * Purchase entry point. The inventory check runs first, and when it reports that billing can
     * start with these ids, onInventoryChecked calls startBilling. For example,
     * "item.subs.monthly" contains ".subs." and is flagged as a subscription.
     */
    public static void StartBilling(final String skuName, final String itemUniqueId) {
        Log.d(TAG, "StartBilling productId: " + skuName);
        isRestore 			= false;
        isPromoAndPoint		= false;
        ArrayList<Purchase> unDepositedPurchases = getUnDepositedPurchase();
        if (unDepositedPurchases.isEmpty()) {
            boolean isSubscription = skuName.contains(ITEM_TAG_SUBS);
            billingController.checkInventory(false, skuName, itemUniqueId, isSubscription, true);
            return;
        }
        restoreUnDepositPurchase(unDepositedPurchases);
    }

    /**
     * Returns "" when the controller has no details for the sku, and showCompleteDialog then uses
     * its default purchase message.
     */
    public static String GetProductNameById(String sku) {
        ProductDetails productDetails = billingController.getProductDetails(sku);
        if (productDetails != null) {
            return productDetails.getTitle();
        }
        return "";
    }

    /**
     * Builds the deposit POST from the purchase's signed JSON, its signature, the session id, the
     * app version code and a fixed iabver. The URL comes from config, except for promo or point
     * items while isPromoAndPoint is set.
     */
    private static void PostRequest(StartActivity activity, Purchase purchase, HttpRequestListener listener) {
        String promotionTag             = activity.getString(string.promo_tag);
        String pointTag					= activity.getString(string.point_tag);
        // The first product id alone is matched against the promo and point tags.
        final String sku 				= purchase.getProducts().get(0);
        String url = activity.getConfig().getUrlOfBillingLibraryV3Deposit();
        if (sku.contains(promotionTag) && isPromoAndPoint) {
            url = "";
        }
        if (sku.contains(pointTag) && isPromoAndPoint) {
            url = "";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("signedData", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        params.put("mainToken", activity.getConfig().getSession().getSid());
        params.put("iabver", "3"); //v3明示
        params.put("apv", String.valueOf(activity.getConfig().getVersionCode()));
        // The request runs asynchronously. The listener later receives either onReceiveResponse or
        // onReceiveError, and this method returns at once.
        HttpPostAsyncTask task = new HttpPostAsyncTask(url, params, activity.getConfig());
        task.setListener(listener);
        task.execute();
    }

    /**
     * Attaches the normal-path listener, which consumes or notifies on acceptance.
     */
    private static void depositRequest(StartActivity activity, Purchase purchase) {
        PostRequest(activity, purchase, new DepositResponseListener(purchase));
    }

    /**
     * Asks the user to resend saved purchases. On confirm, each one is posted separately. Success
     * requires both an accepted code and removal from the preferences, and unlike the normal path
     * nothing is consumed. Dismissing the dialog only tells the activity to resume.
     */
    private static void restoreUnDepositPurchase(final List<Purchase> purchases) {
        new AlertDialog.Builder(mActivity)
                .setTitle(string.dialog_title_terms_recovery)
                .setMessage(mActivity.getString(string.dialog_message_terms_recovery2))
                .setPositiveButton(string.dialog_button_terms_conditions_exec, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (final Purchase purchase : purchases) {
                            PostRequest((StartActivity) mActivity, purchase, new HttpRequestListener() {
                                @Override
                                public void onReceiveError(HttpPostAsyncTask task, Exception exception) {
                                    // Errors on this path pass false, so the controller's running
                                    // state is not reset here; the activity is notified instead.
                                    showErrorDialog(null, false);
                                    ((StartActivity) mActivity).notifyErrorPurchasedFromIABV3(); // 購入処理を再開する
                                }

                                @Override
                                public void onReceiveResponse(HttpPostAsyncTask task, String result) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        final int errcode = jo.getInt("code");

                                        if (errcode == DEPOSIT_RESPONSE_CODE_OK
                                                || errcode == 300
                                                || errcode == 203
                                                || errcode == 401 ) {
                                            // A server-accepted purchase whose removal fails
                                            // (empty order id or a failed commit) is still
                                            // reported as an error, and its entry stays saved for
                                            // the next attempt.
                                            if (removeUnDepositedPurchase(purchase)) {
                                                final String sku = purchase.getProducts().get(0);
                                                showCompleteDialog(sku);
                                                ((StartActivity) mActivity).notifyPurchasedFromIABV3(sku, BillingHelper.GetProductNameById(sku));
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    showErrorDialog(null, false);
                                    ((StartActivity) mActivity).notifyErrorPurchasedFromIABV3(); // 購入処理を再開する
                                }
                            });
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((StartActivity) mActivity).notifyErrorPurchasedFromIABV3(); // 購入処理を再開する
                    }
                })
                .create()
                .show();
    }

    /**
     * Every value is cast to String, so a non-String entry would throw ClassCastException. Entries
     * that do not parse are deleted by their key and left out of the result.
     */
    private static ArrayList<Purchase> getUnDepositedPurchase() {
        SharedPreferences pref = mActivity.getSharedPreferences(DEPO_PREF_NAME, Context.MODE_PRIVATE);
        Map<String, ?> all = pref.getAll();

        ArrayList<Purchase> unDepositedPurchases = new ArrayList<>();
        for (Map.Entry<String, ?> entry: all.entrySet()) {
            final String key = entry.getKey();
            String jsonString = (String) entry.getValue();
            Purchase p = getPurchaseFromJsonString(jsonString);
            if (p == null) {
                removeUnDepositedPurchaseByOrderId(key);
                continue;
            }

            unDepositedPurchases.add(p);
        }
        return unDepositedPurchases;
    }

    /**
     * Returns null when either key is missing, the text is not JSON, or the Purchase constructor
     * rejects the original JSON, since all of these raise JSONException.
     */
    private static Purchase getPurchaseFromJsonString(String jsonString) {
        Purchase purchase = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            String signature = json.getString(PURCHASE_JSON_KEY_SIGNATURE);
            String originalJson = json.getString(PURCHASE_JSON_KEY_ORGJSON);
            purchase = new Purchase(originalJson, signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchase;
    }

    /**
     * Returns false for a null purchase or an empty order id. Otherwise the result is whether the
     * preference removal committed.
     */
    private static boolean removeUnDepositedPurchase(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        final String orderId = purchase.getOrderId();
        if (orderId.isEmpty()) {
            return false;
        }

        return removeUnDepositedPurchaseByOrderId(orderId);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, which the resend path
     * uses as its success test.
     */
    private static boolean removeUnDepositedPurchaseByOrderId(final String orderId) {
        if (orderId == null || orderId.isEmpty()) {
            return false;
        }

        SharedPreferences pref = mActivity.getSharedPreferences(DEPO_PREF_NAME, Context.MODE_PRIVATE);
        return pref.edit().remove(orderId).commit();
    }

    /**
     * Splits on the first product id. In promo mode, only ids containing the promo or point tag
     * are kept; otherwise exactly those ids are dropped. A plain item is therefore kept only when
     * isPromoAndPoint is false.
     */
    private static ArrayList<Purchase> getRestorePurchases(List<Purchase> purchases) {
        ArrayList<Purchase> result = new ArrayList<>();
        String promotionTag             = mActivity.getString(string.promo_tag);
        String pointTag                 = mActivity.getString(string.point_tag);
        for (Purchase p: purchases) {
            // プロモーションアイテムとポイントアイテムは  CheckAndGivePromotionItemsのときだけリストアする
            if (p.getProducts().get(0).contains(promotionTag) || p.getProducts().get(0).contains(pointTag)) {
                if (isPromoAndPoint) {
                    result.add(p);
                }
                continue;
            }
            if (isPromoAndPoint) {
                continue;
            }
            result.add(p);
        }
        return result;
    }

    private static void showCompleteDialog(final String sku) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                String title;
                String message;
                // Restore text depends on the promo tag: promo items get the promotion wording,
                // and others get the already-deposited wording.
                if (isRestore) {
                    String promotionTag = mActivity.getString(string.promo_tag);
                    if (sku.contains(promotionTag)) {
                        title = mActivity.getString(string.notification_promotion_title);
                        message = mActivity.getString(string.notification_promotion_message);
                    } else {
                        title = mActivity.getString(string.payment_no_purchased_item_title);
                        message = mActivity.getString(string.notification_already_deposited);
                    }
                } else {
                    // For purchases, a non-empty product title replaces the literal "%s" in the
                    // resource string, and an empty title selects the default message.
                    final String productName = GetProductNameById(sku);
                    title = mActivity.getString(string.payment_purchased_item_title);
                    if (productName.isEmpty()) {
                        message = mActivity.getString(string.notification_purchase_item_default);
                    } else {
                        message = mActivity.getString(string.notification_purchase_item).replace("%s", productName);
                    }
                }
                new AlertDialog.Builder(mActivity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(string.dialog_button_ok, null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * Cancelable variant without return to title, so dismissing it by back skips resetRunning.
     */
    private static void showErrorDialog(final ErrorMessage result, final boolean resetRunning) {
        showErrorDialog(result, resetRunning, false);
    }

    private static void showNoRestoredDialog(final boolean isPassedAuth) {
        // In promo mode, or when auth did not pass, the running state is reset with no dialog.
        // Otherwise only the OK button resets; a back-key cancel leaves the state running.
        if (isPromoAndPoint || !isPassedAuth ) {
            resetRunning();
            return;
        }

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                final String title = mActivity.getString(string.payment_no_purchased_item_title);
                final String message = mActivity.getString(string.payment_no_purchased_item_message);
                new AlertDialog.Builder(mActivity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetRunning();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    // 未消費アイテム
    private static void showUnGrantedDialog() {
        // As with the no-restore dialog, only OK resets the running state, because no cancel
        // listener is set.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity)
                        .setTitle(string.payment_has_ungranted_title)
                        .setMessage(string.payment_has_ungranted_message)
                        .setPositiveButton(string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetRunning();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Delegates to the controller and does nothing before Init.
     */
    public static void resetRunning() {
        if (billingController != null) {
            billingController.resetRunning();
        }
    }

    /**
     * When returnToTitle is set, the dialog cannot be dismissed by back or an outside touch,
     * so the OK handler, which may reset the running state and load the title, always runs.
     * Otherwise a cancel skips resetRunning.
     */
    private static void showErrorDialog(final ErrorMessage result, final boolean resetRunning, final boolean returnToTitle) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                String title, message;

                // With returnToTitle set, the button reads "to title" and its click also loads the
                // title screen.
                int buttonTextId = returnToTitle ? string.dialog_button_to_title : string.dialog_button_ok;
                // A null result comes from deposit failures or from GetErrorMessage's cancel case,
                // and uses the generic server-error strings.
                if (result != null) {
                    title = result.title;
                    message = result.message;
                } else {
                    title = mActivity.getString(string.payment_server_error_title);
                    message = mActivity.getString(string.payment_server_error_message);
                }
                new AlertDialog.Builder(mActivity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(!returnToTitle)
                        .setPositiveButton(buttonTextId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The running state is reset before the title loads, so the
                                // controller is idle by the time the title screen appears.
                                if (resetRunning) {
                                    resetRunning();
                                }
                                if (returnToTitle) {
                                    ((StartActivity) mActivity).loadTitle();
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    // error messages
    private static ErrorMessage GetErrorMessage(int type, int responseCode) {
        // The generic title is used unless a case overrides it. A message left null makes the
        // method return null.
        String title = "エラー";
        String message = null;
        // For example, API_ERROR (-3) with response 6 gives "エラーが発生しました(api:6)", while
        // ALREADY_RUNNING shows its own type, "(-4)". User cancel leaves the message null.
        switch (type) {
            case RESULT_TYPE_ITEM_NOT_FOUND:
                title = "アイテムを購入できません";
                message = "選択されたアイテムは無効です。\n別の種類のアイテムを選択してください。";
                break;
            case RESULT_TYPE_ALREADY_RUNNING:
            case RESULT_TYPE_ANOTHER_ERROR:
                message = "エラーが発生しました(" + type + ")";
                break;
            case RESULT_TYPE_API_ERROR:
                message = "エラーが発生しました(api:" + responseCode  + ")";
                break;
            case RESULT_TYPE_CALL_QUERY_SKU_DETAILS:
                title = "商品を購入できませんでした。";
                message = "再度、お試しください。";
                break;
            case RESULT_TYPE_USER_CANCELLED:
                break;
            default:
                message = "エラーが発生しました(api:" + responseCode  + ")";
        }
        if (message != null) {
            return new ErrorMessage(title, message);
        } else {
            return null;
        }
    }

    /**
     * Title and text for an error dialog. Callers receive null instead of an instance when no
     * message applies.
     */
    static class ErrorMessage {
        String title;
        String message;
        ErrorMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
