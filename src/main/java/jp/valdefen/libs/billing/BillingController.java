/*
 * Runs Google Play purchase flows for one Activity on top of a BillingManager and reports each
 * outcome to a BillingResultListener as ResultType codes. Product details are cached in the static
 * mProductInfo by queryProductDetails, and startBilling and the purchase dialog read them from
 * there. checkInventory queries existing purchases and either reports CAN_START_BILLING or shows
 * the recovery dialog. startBilling shows a terms dialog whose continue button starts the purchase
 * flow, and the result comes back through onPurchasesUpdated. mBillingRunning is set only by a
 * non-granting checkInventory, and finishBillingRunning clears it together with mHasUnGranted.
 */
package jp.valdefen.libs.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.valdefen.baseball.AppHelper;
import jp.valdefen.baseball.AppResources;
import jp.valdefen.baseball.StartActivity;
import jp.valdefen.libs.billing.gpbl.BillingManager;

public class BillingController implements BillingManager.BillingUpdatesListener {

	private static final String TAG = "BillingController";

	/**
	 * Used only as a holder for int constants. Negative values report failures, refusals or
	 * cancellation; OK and the values above it report outcomes.
	 */
	public @interface ResultType {
		int ANOTHER_ERROR = -8;
		int NO_PERMITTED = -7;
		int NW_NOT_REACHABLE = -6;
		int ITEM_NOT_FOUND = -5;
		int CALL_QUERY_SKU_DETAILS = -2;
		int ALREADY_RUNNING = -4;
		int API_ERROR = -3;
		int USER_CANCELLED = -1;
		int OK = 0;
		int NEW_PURCHASE = 1;
		int RESTORE = 2;
		int CAN_START_BILLING = 3;
		int HAS_UNGRANTED = 100;
	}

	// key: productId, value: ProductDetails
	public static HashMap<String, ProductDetails> mProductInfo = new HashMap<String, ProductDetails>();

	/**
	 * Package-private because InventoryFoundDialog and its listeners reach the Activity and the
	 * listener through the controller.
	 */
	Activity mActivity;

	BillingResultListener mBillingResultListener;

	/**
	 * Receives this controller as its updates listener, so purchase, consume and setup results
	 * return through the overrides below.
	 */
	private BillingManager mBillingManager;

	private AlertDialog mNewPurchaseAlertDialog = null;
	/**
	 * Set by InventoryFoundDialog and cleared by its two listeners; resetRunning dismisses
	 * whichever dialog is still held.
	 */
	AlertDialog mInventoryFoundAlertDialog = null;

	/**
	 * Boolean to check if billing lib runs
	 */
	private boolean mBillingRunning;

	/**
	 * to check if item is not granted
	 */
	private boolean mHasUnGranted;

	/**
	 * Only the listener is checked for null, because nearly every path calls it without a check;
	 * the Activity is stored as given.
	 */
	public BillingController(Activity activity, BillingResultListener listener) throws Exception {
		if (listener == null) {
			throw new Exception("listener must not be null.");
		}

		mActivity = activity;
		mBillingResultListener = listener;

		mBillingManager = new BillingManager(mActivity, this, null);
		mBillingRunning = false;
		mHasUnGranted = false;
	}

	/**
	 * Calls onFinished before it clears the flags. Clearing mHasUnGranted here means a
	 * checkGranting request affects only the run in which it was made.
	 */
	final void finishBillingRunning() {
		mBillingResultListener.onFinished();
		mBillingRunning = false;
		mHasUnGranted = false;
	}

	/**
	 * Shared by every checkPending call. A failed query reports (false, false), and a successful
	 * one reports whether any purchase is PENDING, with true as the second argument; both paths
	 * end the run.
	 */
	BillingManager.QueryPurchasesResponseListener mGotCheckPendingInventoryListener =
			new BillingManager.QueryPurchasesResponseListener() {

				@Override
				public void onQueryPurchaseFinished(BillingManager.ValdefenPurchaseResult result) {
					if (!BillingManager.isOkResponse(result)) {
						Log.e(TAG, "[IABV3] onQueryPurchaseFinished (checkPending) problem : " + result.getResponseCode());
						mBillingResultListener.onCheckedPending(false, false);
						finishBillingRunning();
						return;
					}
					Log.d(TAG, "[IABV3] onQueryPurchaseFinished (checkPending) success ");

					boolean hasPending = false;

					List<Purchase> purchases = result.getPurchasesList();
					if (purchases == null || purchases.size() <= 0) {
					} else {
						for (Purchase p : purchases) {
							// Any single PENDING purchase is enough: for example, one PURCHASED
							// and one PENDING purchase give hasPending true.
							if (p.getPurchaseState() != Purchase.PurchaseState.PENDING) {
								Log.e(TAG, "(checkPending) Skip Purchase p = " + p);
								continue;
							}
							hasPending = true;
						}
					}

					if (mBillingResultListener != null) {
						mBillingResultListener.onCheckedPending(hasPending, true);
					}
					finishBillingRunning();
				}
			};

	/**
	 * 在庫確認の結果を振り分けてリスナーに通知する。
	 */
	private void processCheckInventoryResult(BillingManager.ValdefenPurchaseResult result, boolean isGranting,
											 String inventoryConfirmTitle, String inventoryConfirmMsg,
											 boolean onlySubscription, boolean inventoryOnly) {

		// Only PURCHASED purchases are sorted. A purchase whose first product id contains ".subs."
		// goes to the subscription list, for example "x.subs.monthly"; all others go to the in-app
		// list.
		ArrayList<Purchase> inAppPurchases = new ArrayList<>();
		ArrayList<Purchase> subsPurchases = new ArrayList<>();

		if (result.getPurchasesList() != null) {
			Log.d(TAG, "[IABV3] processCheckInventoryResult " + result.getPurchasesList().size());

			List<Purchase> purchases = result.getPurchasesList();
			if (purchases == null || purchases.size() <= 0) {
			} else {
				for (Purchase p : purchases) {
					if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
						Log.d(TAG, "[IABV3] skip purchase Purchase = " + p);
						continue;
					}

					if (p.getProducts().get(0).contains(".subs.")) {
						subsPurchases.add(p);
					} else {
						inAppPurchases.add(p);
					}
				}
			}
		}

		// A granting check returns HAS_UNGRANTED only when checkGranting set mHasUnGranted and
		// in-app purchases exist; otherwise it returns OK. Neither path calls
		// finishBillingRunning, and granting checks never set the running flag.
		if (isGranting) {
			int resultCode;
			if (mHasUnGranted) {
				if (inAppPurchases.size() > 0) {
					resultCode = ResultType.HAS_UNGRANTED;
					mBillingResultListener.onInventoryChecked(inAppPurchases, resultCode, result.getResponseCode(), true, "", "", inventoryOnly);
					return;
				}
			}
			resultCode = ResultType.OK;
			mBillingResultListener.onInventoryChecked(inAppPurchases, resultCode, result.getResponseCode(), true, "", "", inventoryOnly);
			return;
		} else {
			int resultCode;
			// With onlySubscription, an existing subscription leaves the run active and reports
			// nothing. Without it, existing in-app purchases open the recovery dialog, whose
			// listeners end the run.
			if (onlySubscription) {
				// 定期課金の在庫がある場合は何も通知しない
				if (subsPurchases.size() == 0) {
					// The run is not finished here, so mBillingRunning stays set until a later
					// path calls finishBillingRunning.
					resultCode = ResultType.CAN_START_BILLING;
					mBillingResultListener.onInventoryChecked(inAppPurchases, resultCode, result.getResponseCode(), false,
							inventoryConfirmTitle, inventoryConfirmMsg, inventoryOnly);
					return;
				}
			} else {
				if (inAppPurchases.size() == 0) {
					resultCode = ResultType.CAN_START_BILLING;
					mBillingResultListener.onInventoryChecked(inAppPurchases, resultCode, result.getResponseCode(), false,
							inventoryConfirmTitle, inventoryConfirmMsg, inventoryOnly);
					return;
				}
				// Dialogs must be built on the UI thread, and the query callback is not assumed to
				// run there.
				mActivity.runOnUiThread(new InventoryFoundDialog(
						this, onlySubscription, subsPurchases, inAppPurchases, result, inventoryOnly  ));
			}
		}
	}

	/**
	 * Every button except continue reports USER_CANCELLED with ResultType.OK as the response code
	 * and ends the run. Continue leaves the run open, because the purchase result arrives later in
	 * onPurchasesUpdated.
	 */
	private void showPurchaseDialog(final String productId, final String inventoryConfirmMsg) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
						.setTitle(AppResources.string.dialog_title_terms_conditions)
						.setMessage(AppResources.string.dialog_message_terms_conditions2)
						.setNegativeButton(AppResources.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mBillingResultListener.onPurchasesUpdated(new ArrayList<Purchase>(),
										BillingController.ResultType.USER_CANCELLED, ResultType.OK);
								mNewPurchaseAlertDialog = null;
								finishBillingRunning();
							}
						})
						.setNeutralButton(AppResources.string.dialog_button_terms_conditions_check_contract, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								mBillingResultListener.onPurchasesUpdated(new ArrayList<Purchase>(),
										BillingController.ResultType.USER_CANCELLED, ResultType.OK);
								finishBillingRunning();
								mNewPurchaseAlertDialog = null;

								// Subscription products, identified by ".subs." as in
								// processCheckInventoryResult, open the subscription terms page;
								// all others open the item terms page.
								boolean isMonthly = productId.contains(".subs.");
								Uri u = null;
								if (isMonthly) {
									// String.replace swaps every "https" in the built URL, not
									// just the scheme, so the resulting URI is handled by
									// whichever app claims that scheme.
									u = Uri.parse((AppHelper.getBaseUrl() + mActivity.getString( AppResources.string.url_premierseat_terms)).replace("https", "exampleapp"));
								} else {
									u = Uri.parse((AppHelper.getBaseUrl() + mActivity.getString( AppResources.string.url_bbgold_terms)).replace("https", "exampleapp"));
								}
								Intent intent = new Intent(Intent.ACTION_VIEW, u);
								mActivity.startActivity(intent);
							}
						})
						.setPositiveButton(AppResources.string.dialog_button_terms_conditions_continue
								, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												mNewPurchaseAlertDialog = null;
												// Looks up the cached details by product id;
												// startBilling checked that they exist before this
												// dialog was shown.
												mBillingManager.initiatePurchaseFlow(
														mProductInfo.get(productId), inventoryConfirmMsg);
											}
										});
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mNewPurchaseAlertDialog = null;
								mBillingResultListener.onPurchasesUpdated(new ArrayList<Purchase>(),
										BillingController.ResultType.USER_CANCELLED, ResultType.OK);
								finishBillingRunning();
							}
						});
				// Kept in a field so resetRunning can dismiss the dialog while it is still open.
				mNewPurchaseAlertDialog = builder.create();
				mNewPurchaseAlertDialog.show();
			}
		});
	}

	/**
	 * The button has no listener, so it only closes the dialog; no callback is tied to it.
	 */
	private void showSimpleDialog(int titleRes, String msg, int buttonRes) {
		new AlertDialog.Builder(mActivity)
				.setTitle(titleRes)
				.setMessage(msg)
				.setPositiveButton(buttonRes, null)
				.create()
				.show();
	}

	/**
	 * 未付与の在庫があるものとして在庫確認を行う。
	 */
	public void checkGranting(final boolean isGranting, final String inventoryConfirmTitle,
							  final String inventoryConfirmMsg, final boolean onlySubscription, final boolean isRestore) {

		// Set before the query so that processCheckInventoryResult can return HAS_UNGRANTED. If
		// checkInventory returns ALREADY_RUNNING, the flag stays set until the next
		// finishBillingRunning.
		mHasUnGranted = true;
		checkInventory(isGranting, inventoryConfirmTitle, inventoryConfirmMsg, onlySubscription, isRestore);
	}

	/**
	 * Google Play に購入情報を問い合わせ、在庫を確認する。
	 */
	public void checkInventory(final boolean isGranting, final String inventoryConfirmTitle, final String inventoryConfirmMsg,
							   final boolean onlySubscription, final boolean isRestore) {
		// A rejected call reports an empty list and does not touch the run already in progress.
		if (mBillingRunning) {
			Log.d(TAG, "[IABV3] Billing Process is already running");
			mBillingResultListener.onInventoryChecked(new ArrayList<Purchase>(), ResultType.ALREADY_RUNNING, 4, isGranting, "", "", isRestore);
			return;
		}
		// Granting checks do not take the running flag, so they can overlap with a user-driven
		// flow; for the same reason, only non-granting errors end the run below.
		if (!isGranting) {
			mBillingRunning = true;
		}

		Log.d(TAG, "[IABV3] checkInventory start querying inventory");

		// onlySubscription is passed on to choose which purchases BillingManager queries. The last
		// argument passed on, isRestore, arrives as inventoryOnly.
		mBillingManager.queryPurchases(new BillingManager.QueryPurchasesResponseListener() {
			@Override
			public void onQueryPurchaseFinished(BillingManager.ValdefenPurchaseResult result) {
				if (!BillingManager.isOkResponse(result)) {
					Log.e(TAG, "[IABV3] onQueryPurchaseFinished problem : " + result.getResponseCode());
					mBillingResultListener.onInventoryChecked(new ArrayList<Purchase>(), ResultType.API_ERROR, result.getResponseCode(), isGranting, "", "", isRestore);
					if (!isGranting) finishBillingRunning();
					return;
				}
				Log.d(TAG, "[IABV3] onQueryPurchaseFinished success");
				processCheckInventoryResult(result, isGranting, inventoryConfirmTitle,
						inventoryConfirmMsg, onlySubscription, isRestore);
			}
		}, onlySubscription);
	}

	/**
	 * Pending になっている Purchase があるかどうかを確認する。
	 * 確認のみを行い 在庫が投げられる場合でも消費処理などは行わない
	 */
	public void checkPending() {
		// Unlike checkInventory, a busy call here also ends the current run, which clears
		// mBillingRunning and calls onFinished.
		if (mBillingRunning) {
			Log.d(TAG, "[IABV3] Billing Process is already running");
			mBillingResultListener.onCheckedPending(false, false);
			finishBillingRunning();
			return;
		}

		Log.d(TAG, "[IABV3] checkPending start querying inventory");
		// This query does not set mBillingRunning; its listener still calls finishBillingRunning
		// when it completes.
		mBillingManager.queryPurchases(mGotCheckPendingInventoryListener, false);
	}

	/**
	 * 消費処理。
	 *
	 * @param purchaseToken
	 * @param productId
	 */
	public void consumePurchase(String purchaseToken, String productId) {
		// The outcome arrives asynchronously in onConsumeFinished.
		mBillingManager.consumeAsync(purchaseToken, productId);
	}

	public void destroy(){
		Log.e(TAG, "destroy");
		mBillingManager.destroy();
	}

	/**
	 * Google Play の商品詳細情報を、メンバ変数から取得する。
	 * 本メソッドは、クエリを実行せず、直前の querySkuDetails メソッド呼び出し時点での
	 * 値で処理する。
	 *
	 * @param productId 商品IDの文字列
	 * @return ProductDetails
	 */
	public ProductDetails getProductDetails(String productId) {
		// Returns null when the id was never loaded or the query for it failed.
		return mProductInfo.get(productId);
	}

	@Override
	public void onBillingClientSetupFinished() {
		mBillingResultListener.onSetupFinished();
	}

	@Override
	public void onConsumeFinished(String token, int result, String productId) {
		// Passes the arguments on in the listener's order, with productId before the result code.
		mBillingResultListener.onConsumeFinished(token, productId, result);
	}

	@Override
	public void onPurchasesUpdated(int result, List<Purchase> purchases) {
		Log.d(TAG, "[IABV3] onPurchasesUpdated: " + result + ", purchase: " + purchases);
		// Cancellation gets the system cancel title and the cancelled message, and any other
		// failure gets the network error texts. The listener then receives USER_CANCELLED or
		// API_ERROR together with the raw result.
		if (!BillingManager.isOkResponse(result)) {
			Log.e(TAG, "[IABV3] onPurchasesUpdated : " + result);
			//エラーや支払いキャンセルのユーザへのお知らせの表示
			int errorCode = 0;

			if (BillingManager.isUserCancelled(result)) {
				errorCode = android.R.string.cancel;
			} else {
				errorCode = AppResources.string.network_error;
			}

			String msg = BillingManager.isUserCancelled(result) ? mActivity.getString(AppResources.string.payment_user_cancelled)
					: String.format(mActivity.getString(AppResources.string.network_purchase_error));
			showSimpleDialog(errorCode, msg, AppResources.string.dialog_button_ok);

			mBillingResultListener.onPurchasesUpdated(purchases,
					BillingManager.isUserCancelled(result) ? ResultType.USER_CANCELLED : ResultType.API_ERROR, result);
			finishBillingRunning();
			return;
		}

		ArrayList<Purchase> toConsumeList = new ArrayList<>();
		boolean hasPending = false;
		// PURCHASED purchases are passed to the listener for granting; PENDING purchases only set
		// a flag, and purchases in any other state are dropped.
		for (Purchase p : purchases) {
			if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				toConsumeList.add(p);
			} else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
				hasPending = true;
			} else {
				Log.d(TAG, "[IABV3] onPurchasesUpdated skip purchase Purchase = " + p);
			}
		}

		// Only when nothing was purchased does a pending purchase change the flow. For example,
		// one PENDING and one PURCHASED purchase take the else branch and report NEW_PURCHASE with
		// one purchase, and the pending one is not reported.
		if (hasPending && toConsumeList.isEmpty()){
			//Pending文字の表示
			showSimpleDialog(android.R.string.dialog_alert_title, mActivity.getString(AppResources.string.payment_pending_purchase_after), AppResources.string.dialog_button_ok);

			//PENDINGが発生した時点でショップトップに戻す
			StartActivity startActivity = (StartActivity)mActivity;
			// The script calls Baseball.returnShopTop only when the page defines that function, so
			// pages without it are left unchanged.
			startActivity.loadUrl("javascript:(function(){if( typeof Baseball != 'undefined' && typeof Baseball == 'object' && typeof Baseball.returnShopTop == 'function' ){Baseball.returnShopTop();} })();");

			finishBillingRunning();

		}else {
			Log.d(TAG, "[IABV3] onPurchasesUpdated successful. Start deposit.");
			// The list can be empty if every purchase was in a state other than PURCHASED or
			// PENDING.
			mBillingResultListener.onPurchasesUpdated(toConsumeList, ResultType.NEW_PURCHASE, result);
			finishBillingRunning();
		}
	}

	public void queryProductDetails(List<String> productList) {
		// Queries in-app products only; subscriptions need the two-argument overload with true.
		queryProductDetails(productList, false);
	}

	/**
	 * 指定した商品の商品詳細情報を Google Play から取得し、メンバ変数に保持する。
	 */
	public void querySkuDetails(List<String> productList) {
		queryProductDetails(productList);
	}

	/**
	 * mBillingRunning の状態を初期化する。
	 * 表示中のダイアログは閉じる。
	 */
	public void resetRunning() {
		// Returns without calling onFinished when no run is active.
		if (!mBillingRunning) {
			return;
		}
		Log.e(TAG, "resetRunning");
		if (mNewPurchaseAlertDialog != null) {
			mNewPurchaseAlertDialog.dismiss();
			mNewPurchaseAlertDialog = null;
		}
		if (mInventoryFoundAlertDialog != null) {
			mInventoryFoundAlertDialog.dismiss();
			mInventoryFoundAlertDialog = null;
		}
		mBillingRunning = false;
		finishBillingRunning();
	}

	/**
	 * 商品詳細情報があれば購入確認ダイアログを表示し、無ければリスナーにエラーを返す。
	 *
	 * @param skuId
	 * @param inventoryConfirmMsg
	 */
	public void startBilling(final String skuId, final String inventoryConfirmMsg) {
		ProductDetails details = mProductInfo.get(skuId);
		if (details == null) {
			int resultCode = ResultType.ITEM_NOT_FOUND;
			// An empty cache means no product details have loaded yet, so the result is
			// CALL_QUERY_SKU_DETAILS (-2) rather than ITEM_NOT_FOUND (-5).
			if (mProductInfo.size() == 0) {
				resultCode = ResultType.CALL_QUERY_SKU_DETAILS;	// 未ロード
			}
			mBillingResultListener.onPurchasesUpdated(new ArrayList<Purchase>(),
					resultCode, 4);
			finishBillingRunning();
			return;
		}

		// ダイアログ表示処理の呼び出し
		showPurchaseDialog(skuId, inventoryConfirmMsg);
	}

	/**
	 * A successful query merges its results into the static cache: a repeated id overwrites the
	 * old entry, and ids missing from the response keep their entries. The listener is called on
	 * every response, including errors, and the list it receives may be null.
	 */
	public void queryProductDetails(List<String> productList, boolean isSubscription) {
		mBillingManager.queryProductDetailsAsync(productList, isSubscription, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				int responseCode = billingResult.getResponseCode();
				if (responseCode == BillingClient.BillingResponseCode.OK){
					if(productDetailsList == null){
						Log.e(TAG, "ProductDetails is null");
					}else{
						StringBuilder sb = new StringBuilder();
						for (ProductDetails productDetails : productDetailsList) {
							mProductInfo.put(productDetails.getProductId(), productDetails);
							sb.append(productDetails.toString());
							sb.append(", ");
						}
						Log.e(TAG, "GetProductDetails result=" + sb);
					}
				}else {
					Log.e(TAG, "Unsuccessful query. Error code: " + responseCode);
				}

				mBillingResultListener.onProductDataReceived(productDetailsList, responseCode);
			}
		});
	}
}
