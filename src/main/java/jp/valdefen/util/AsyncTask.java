package jp.valdefen.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a thread of its own, then hands its result to onPostExecute on the main
 * thread.
 */
public abstract class AsyncTask<Params, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Starts a new thread on every call; if doInBackground throws, that thread ends and
     * onPostExecute is never posted.
     */
    public void execute(final Params... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
