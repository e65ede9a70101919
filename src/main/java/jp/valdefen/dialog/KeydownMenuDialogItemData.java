/*
 * Plain holder for one menu row: an item id for the listener, plus image and title resource ids.
 */
package jp.valdefen.dialog;

public class KeydownMenuDialogItemData {

	private int imageResId;
	private int itemId;
	private int titleResId;

	public KeydownMenuDialogItemData(int itemId, int imageResId, int titleResId) {
		this.itemId = itemId;
		this.imageResId = imageResId;
		this.titleResId = titleResId;
	}

	public int getImageResId() {
		return imageResId;
	}

	public int getItemId() {
		return itemId;
	}

	public int getTitleResId() {
		return titleResId;
	}

	/**
	 * Setters called after the dialog is built do not change its rows, which read the getters only
	 * once.
	 */
	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

}
