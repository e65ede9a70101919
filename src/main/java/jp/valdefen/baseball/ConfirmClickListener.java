package jp.valdefen.baseball;

import android.content.DialogInterface;

/**
 * OnClickListener object for a confirm button click
 * on the network error dialog.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final NetworkErrorDialogRunnable dialogRunnable;

    ConfirmClickListener(NetworkErrorDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    /**
     * Resends the stored locations; the second argument is passed as false.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 再送を試みる
        dialogRunnable.postRunnable.activity.sendLocations(dialogRunnable.postRunnable.locations, false);
    }
}
