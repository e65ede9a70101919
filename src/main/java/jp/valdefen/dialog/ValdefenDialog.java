/*
 * A themed dialog with two optional text lines, OK and cancel buttons that appear once given a
 * label and a listener, and a close button that dismisses it. The nested Builder makes two preset
 * variants for StartActivity: a one-time notice of changes for the current version code, and a
 * bare dialog for script alerts. Both variants hide the layout's ViewStub.
 */
package jp.valdefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import jp.valdefen.baseball.R;
import jp.valdefen.baseball.StartActivity;

public class ValdefenDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "ValdefenDialog";

	public static class Builder {

		private StartActivity activity;

		public Builder(StartActivity activity) {
			this.activity = activity;
		}
		/**
		 * Returns null when no message exists for the current version code. The text names a
		 * string resource built from the version code, looked up in package "jp.valdefen".
		 */
		public ValdefenDialog createInformChangeDialog() {
			final ValdefenDialog dialog = new ValdefenDialog(activity);
			dialog.setText1(R.string.inform_change_title);
			// For version code 12 the name is inform_change_message_12; getIdentifier returns 0
			// when no such string exists.
			final String resourceName = "inform_change_message_"
					+ activity.getApplicationContext().getConfig().getVersionCode();
			int resourceId = activity.getResources().getIdentifier(resourceName, "string", "jp.valdefen");
			if (resourceId == 0) {
				return null;
			}
			dialog.setText2(resourceId);
			dialog.setText2Gravity(Gravity.LEFT);
			ViewStub stub = (ViewStub) dialog.findViewById(R.id.stub);
			stub.setVisibility(View.GONE);
			dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Runs on any dismissal, whether through OK, the close button or cancelling, so every
			// way of closing records the current version code as the last launched one; the
			// parameter named dialog shadows the outer one.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.d(TAG, "click");
					activity.getApplicationContext().getConfig().updateVersionCodeOfLastLaunch();
				}
			});
			return dialog;
		}

		/**
		 * Sets no text or buttons; the caller fills them in before showing.
		 */
		public ValdefenDialog createJsAlertDialog() {
			final ValdefenDialog dialog = new ValdefenDialog(activity);
			dialog.setText2Gravity(Gravity.LEFT);
			ViewStub stub = (ViewStub) dialog.findViewById(R.id.stub);
			stub.setVisibility(View.GONE);
			return dialog;
		}
	}

	public ValdefenDialog(Context context) {
		this(context, false);
	}

	/**
	 * Both layouts must hold text1, text2, button_ok, button_cancel and button_close; without a
	 * close button, setOnClickListener throws.
	 */
	public ValdefenDialog(Context context, boolean useVerticalButtons) {
		super(context, R.style.Theme_CustomDialog);
		if (useVerticalButtons) {
			setContentView(R.layout.valdefen_dialog_vertical_button);
		} else {
			setContentView(R.layout.valdefen_dialog);
		}

		text1View = (TextView) findViewById(R.id.text1);
		text2View = (TextView) findViewById(R.id.text2);
		positiveButton = (Button) findViewById(R.id.button_ok);
		negativeButton = (Button) findViewById(R.id.button_cancel);
		Button closeButton = (Button) findViewById(R.id.button_close);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled here; the OK and cancel buttons use the listeners given
		// to the setters, so they dismiss only if those listeners do.
		if (v.getId() == R.id.button_close) {
			dismiss();
		}
	}

	/**
	 * A flag kept for callers; nothing in this class sets it to true.
	 */
	public boolean isConfirmed() {
		return isConfirmed;
	}

	public void setConfirmed(boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
	}

	/**
	 * Resolves the resource to text and delegates to the String form.
	 */
	public void setNegativeButton(int resourceId, View.OnClickListener listener) {
		String text = getContext().getString(resourceId);
		setNegativeButton(text, listener);
	}

	/**
	 * Replaces any earlier listener and makes the button visible.
	 */
	public void setNegativeButton(String text, View.OnClickListener listener) {
		negativeButton.setText(text);
		negativeButton.setOnClickListener(listener);
		negativeButton.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int resourceId, View.OnClickListener listener) {
		String text = getContext().getString(resourceId);
		setPositiveButton(text, listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveButton.setText(text);
		positiveButton.setOnClickListener(listener);
		positiveButton.setVisibility(View.VISIBLE);
	}

	public void setText1(int resourceId) {
		String text = getContext().getString(resourceId);
		setText1(text);
	}

	public void setText1(String message) {
		text1View.setText(message);
		text1View.setVisibility(View.VISIBLE);
	}

	public void setText2(int resourceId) {
		String text = getContext().getString(resourceId);
		setText2(text);
	}

	/**
	 * Makes the line visible whatever its layout default.
	 */
	public void setText2(String message) {
		text2View.setText(message);
		text2View.setVisibility(View.VISIBLE);
	}

	public void setText2Gravity(int gravity) {
		text2View.setGravity(gravity);
	}

	private boolean isConfirmed = false;
	private TextView text1View;
	private TextView text2View;
	private Button positiveButton;
	private Button negativeButton;
}
