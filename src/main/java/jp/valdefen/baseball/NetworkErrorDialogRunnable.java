/*
 * Builds the network error dialog for the StartActivity held by postRunnable; its confirm listener
 * resends that runnable's stored locations through sendLocations with false.
 */
package jp.valdefen.baseball;

import jp.valdefen.dialog.NetworkErrorDialog;

/**
 * Runnable to display the network error dialog.
 */
class NetworkErrorDialogRunnable implements Runnable {
    final PostNetworkErrorRunnable postRunnable;

    NetworkErrorDialogRunnable(PostNetworkErrorRunnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    @Override
    public void run() {
        NetworkErrorDialog.create(postRunnable.activity,
                new ConfirmClickListener(this),
                new CancelClickListener(this));
    }
}
