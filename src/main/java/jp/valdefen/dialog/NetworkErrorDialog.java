/*
 * Shows a network error alert offering retry and OK, each tied to a listener from the caller.
 */
package jp.valdefen.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.valdefen.baseball.R;

public class NetworkErrorDialog {

	/**
	 * Returns a dialog that is already shown; setCancelable(true) lets back dismiss it without
	 * either listener running.
	 */
	public static AlertDialog create(Activity activity, DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener) {
		return new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.network_error))
				.setMessage(activity.getString(R.string.network_error_occurred))
				.setIcon(R.drawable.icon_error)
				.setCancelable(true)
				.setPositiveButton(R.string.retry, retryListener)
				.setNeutralButton(R.string.ok, cancelListener)
				.show();
	}
}
