/*
 * Builds and shows the recovery dialog that appears when existing purchases are found, using the
 * controller's Activity. It must run on the UI thread, so BillingController passes it to
 * runOnUiThread. The shown dialog is stored in the controller so that resetRunning can dismiss it.
 * Confirming reports RESTORE and cancelling reports USER_CANCELLED through the two listener
 * classes, which read this object's fields.
 */
package jp.valdefen.libs.billing;

import android.app.AlertDialog;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

import jp.valdefen.baseball.AppResources;
import jp.valdefen.libs.billing.gpbl.BillingManager;

/**
 * 在庫が見つかった際に復旧確認ダイアログを表示する処理。
 */
class InventoryFoundDialog implements Runnable {
	/**
	 * Supplies the Activity, the listener and the dialog field that the button and cancel
	 * listeners update.
	 */
	final BillingController controller;
	/**
	 * Picks which list is reported: subsPurchases when true, inAppPurchases otherwise.
	 */
	final boolean     subscription;
	/**
	 * The purchases grouped by the controller; which list is reported depends on subscription.
	 */
	final ArrayList<Purchase> subsPurchases;
	final ArrayList<Purchase> inAppPurchases;
	/**
	 * Only its response code is read, and it is passed on to the listener.
	 */
	final BillingManager.ValdefenPurchaseResult result;
	/**
	 * Passed through unchanged as the listener's last argument.
	 */
	final boolean     inventoryOnly;

	InventoryFoundDialog(BillingController controller, boolean subscription, ArrayList<Purchase> subsPurchases,
						 ArrayList<Purchase> inAppPurchases, BillingManager.ValdefenPurchaseResult result, boolean inventoryOnly) {
		this.controller      = controller;
		this.subscription    = subscription;
		this.subsPurchases   = subsPurchases;
		this.inAppPurchases  = inAppPurchases;
		this.result          = result;
		this.inventoryOnly   = inventoryOnly;
	}

	@Override
	public void run() {
		String msg = controller.mActivity.getString(AppResources.string.dialog_message_terms_recovery2);
		controller.mInventoryFoundAlertDialog = new AlertDialog.Builder(controller.mActivity)
				.setTitle(AppResources.string.dialog_title_terms_recovery)
				.setMessage(msg)
				.setPositiveButton(AppResources.string.dialog_button_terms_conditions_exec, new InventoryFoundConfirmListener(this))
				.setOnCancelListener(new InventoryFoundCancelListener(this))
				.create();
		// The dialog has a single positive button and no negative button, so back or an outside
		// tap takes the cancel path.
		controller.mInventoryFoundAlertDialog.show();
	}
}
