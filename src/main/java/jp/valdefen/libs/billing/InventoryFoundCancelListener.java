/*
 * Handles cancellation of the recovery dialog: clears the controller's dialog reference, reports
 * the selected purchase list as USER_CANCELLED, then ends the billing run.
 */
package jp.valdefen.libs.billing;

import android.content.DialogInterface;

class InventoryFoundCancelListener implements DialogInterface.OnCancelListener {
	final InventoryFoundDialog dialog;
	InventoryFoundCancelListener(InventoryFoundDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		dialog.controller.mInventoryFoundAlertDialog = null;
		dialog.controller.mBillingResultListener.onInventoryChecked(
				(dialog.subscription) ? dialog.subsPurchases : dialog.inAppPurchases,
				BillingController.ResultType.USER_CANCELLED,
				dialog.result.getResponseCode(),
				false,
				"",
				"",
				dialog.inventoryOnly);
		dialog.controller.finishBillingRunning();
	}
}
