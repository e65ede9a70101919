/*
 * Shows a full-width dialog with no title bar that lists menu rows, each an icon and a title taken
 * from a KeydownMenuDialogItemData. Tapping a row passes that row's data to the listener and
 * closes the dialog. showDialog builds and shows it in one call.
 */
package jp.valdefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.valdefen.baseball.R;

public class KeydownMenuDialog extends Dialog {
	
	public interface KeydownMenuDialogListener {
		void onKeydownMenuItemClick(KeydownMenuDialogItemData data);
	}

	ArrayList<KeydownMenuDialogItemData> itemList;
	private KeydownMenuDialogListener listener;

	private KeydownMenuDialog(Context context, ArrayList<KeydownMenuDialogItemData> itemList, KeydownMenuDialogListener listener) {
		super(context);
		// requestFeature must come before the setContentView below, or the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTitle(R.string.keydown_menu_title);
		this.listener = listener;

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup dialogLayout = (ViewGroup) li.inflate(R.layout.keydown_menu_dialog, null);
		ViewGroup menuLayout = (ViewGroup) dialogLayout.findViewById(R.id.menuItemsLayout);
		for (KeydownMenuDialogItemData data : itemList) {
			// Inflating with the parent but with attachToRoot false gives the row the parent's
			// layout params; addView attaches it later.
			ViewGroup itemLayout = (ViewGroup) li.inflate(R.layout.keydown_menu_item, menuLayout, false);
			// The tag carries this row's data into the shared click handler.
			itemLayout.setTag(data);
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object tagObject = view.getTag();
					if (KeydownMenuDialog.this.listener != null && tagObject != null && tagObject instanceof KeydownMenuDialogItemData) {
						KeydownMenuDialogItemData d = (KeydownMenuDialogItemData) tagObject;
						KeydownMenuDialog.this.listener.onKeydownMenuItemClick(d);
					}
					// Dismisses on every tap, even with no listener or no data tag.
					KeydownMenuDialog.this.dismiss();
				}
			});
			((ImageView) itemLayout.findViewById(R.id.iconImage)).setImageResource(data.getImageResId());
			((TextView) itemLayout.findViewById(R.id.titleText)).setText(data.getTitleResId());
			menuLayout.addView(itemLayout);
		}
		setContentView(dialogLayout);
		// Width is set after setContentView so the window spans its parent's full width.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}

	/**
	 * An empty list gives a dialog with no rows.
	 */
	public static void showDialog(Context context, ArrayList<KeydownMenuDialogItemData> itemList, KeydownMenuDialogListener listener) {
		KeydownMenuDialog dialog = new KeydownMenuDialog(context, itemList, listener);
		dialog.show();
	}
}
