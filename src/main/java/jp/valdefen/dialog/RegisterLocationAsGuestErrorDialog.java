/*
 * Shows the error alert for a failed location registration as a guest, with retry and OK buttons
 * wired to the caller's listeners.
 */
package jp.valdefen.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.valdefen.baseball.R;

public class RegisterLocationAsGuestErrorDialog {

	/**
	 * The returned dialog is already visible, and back cancels it without calling either listener.
	 */
	public static AlertDialog create(Activity activity, DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener) {
		return new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.regsiter_location_as_guest_error_dialog_title))
				.setMessage(activity.getString(R.string.regsiter_location_as_guest_error_dialog_message))
				.setIcon(R.drawable.icon_error)
				.setCancelable(true)
				.setPositiveButton(R.string.retry, retryListener)
				.setNeutralButton(R.string.ok, cancelListener)
				.show();
	}

}
