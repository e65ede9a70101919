/*
 * Lets a subclass's background work throw checked exceptions: doCheckedInBackground runs off the
 * main thread, and any exception is caught and kept in a field. On the main thread, onPostExecute
 * sends that exception to handleError, or the result to after. The Context given to the
 * constructor goes to all three hooks.
 */
package jp.valdefen.util;

import android.content.Context;

/**
 * An AsyncTask whose background work may throw: after receives the result, or handleError the
 * exception, on the main thread.
 */
public abstract class BetterAsyncTask<Params, Result> extends AsyncTask<Params, Result> {

    private Context context;
    private Exception error;

    public BetterAsyncTask(Context context) {
        this.context = context;
    }

    protected abstract Result doCheckedInBackground(Context context, Params... params) throws Exception;

    protected abstract void after(Context context, Result result);

    protected abstract void handleError(Context context, Exception e);

    @Override
    protected Result doInBackground(Params... params) {
        try {
            return doCheckedInBackground(context, params);
        } catch (Exception e) {
            // Kept for onPostExecute to read on the main thread; null stands as the result.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (error != null) {
            handleError(context, error);
        } else {
            after(context, result);
        }
    }
}
