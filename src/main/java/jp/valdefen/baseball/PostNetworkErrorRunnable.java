/*
 * Holds a StartActivity and the locations text to resend, and when run posts a
 * NetworkErrorDialogRunnable to the activity's main-thread handler unless the activity is
 * finishing.
 */
package jp.valdefen.baseball;

class PostNetworkErrorRunnable implements Runnable {
    final StartActivity activity;
    final String locations;

    /**
     * Constructor.
     *
     * @param activity  Activity object
     * @param locations Locations string to resend
     */
    PostNetworkErrorRunnable(StartActivity activity, String locations) {
        this.activity = activity;
        this.locations = locations;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }

        activity.handler.post(new NetworkErrorDialogRunnable(this));
    }
}
