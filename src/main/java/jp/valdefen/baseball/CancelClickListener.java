package jp.valdefen.baseball;

import android.content.DialogInterface;

/**
 * OnClickListener object for a cancel button click
 * on the network error dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final NetworkErrorDialogRunnable dialogRunnable;

    CancelClickListener(NetworkErrorDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    /**
     * Cancel does nothing, which drops the pending locations.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
