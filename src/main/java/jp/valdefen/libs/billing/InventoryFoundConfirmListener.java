/*
 * Handles the recovery dialog's only button: clears the controller's dialog reference, reports the
 * selected purchase list as RESTORE, then ends the billing run.
 */
package jp.valdefen.libs.billing;

import android.content.DialogInterface;

class InventoryFoundConfirmListener implements DialogInterface.OnClickListener {
	final InventoryFoundDialog dialog;
	InventoryFoundConfirmListener(InventoryFoundDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.controller.mInventoryFoundAlertDialog = null;
		dialog.controller.mBillingResultListener.onInventoryChecked(
				(dialog.subscription) ? dialog.subsPurchases : dialog.inAppPurchases,
				BillingController.ResultType.RESTORE,
				dialog.result.getResponseCode(),
				false,
				"",
				"",
				dialog.inventoryOnly);
		dialog.controller.finishBillingRunning();
	}
}
