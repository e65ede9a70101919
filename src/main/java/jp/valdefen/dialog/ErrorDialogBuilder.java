/*
 * Builds error alerts with an error icon and one OK button, from resource ids or plain text,
 * either directly or wrapped in a Runnable that shows one later.
 */
package jp.valdefen.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import jp.valdefen.baseball.R;

public class ErrorDialogBuilder {

	public static AlertDialog create(Context context, int title, int message) {
		return create(context, context.getString(title), context.getString(message));
	}

	public static Runnable generateRunnable(final Activity activity, int title, int message) {
		return generateRunnable(activity, activity.getString(title), activity.getString(message));
	}

	public static AlertDialog create(Context context, String title, String message) {
		// The neutral button has no listener, but an AlertDialog button still dismisses the dialog
		// when tapped.
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(R.drawable.icon_error)
				.setMessage(message)
				.setNeutralButton(R.string.ok, null)
				.create();
	}

	public static Runnable generateRunnable(final Activity activity, final String title, final String message) {
		// Each run builds and shows a new dialog.
		return new Runnable() {
			@Override
			public void run() {
				create(activity, title, message).show();
			}
		};
	}
}
