/*
 * Receives each stage of a billing flow, from setup through product, inventory, purchase and
 * consume results to the end, mostly with the response codes of that step.
 */
package jp.valdefen.libs.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * BillingController から課金処理の結果を受け取るリスナー
 */
public interface BillingResultListener {
	void onSetupFinished();

	void onProductDataReceived(List<ProductDetails> productDetails, int responseCode);

	void onInventoryChecked(List<Purchase> restorablePurchases, int responseCode, int iabResultResponse,
							boolean isRetryCheckInventory, String skuid, String uniqid, boolean isPassedAuth);

	void onPurchasesUpdated(List<Purchase> purchases, int responseCode, int iabResultResponse);

	void onConsumeFinished(String purchaseToken, String sku, int result);

	void onFinished();

	/**
	 * StartActivity.notifyCheckPending passes these same two flags to Unity.
	 */
	void onCheckedPending(boolean shouldFinish, boolean shouldForceFinish);
}
