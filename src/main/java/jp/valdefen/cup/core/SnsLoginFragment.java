/*
 * A headless fragment is added to a FragmentActivity by tag so that a login starts once it
 * attaches and activity results reach a listener. A caller sets the OnSnsLogin hook and the result
 * listener, then calls addFragment. onAttach fires the hook and onActivityResult forwards each
 * result. Companion.findFragment looks up an existing instance by tag, and removeFragment takes it
 * off again.
 */
package jp.valdefen.cup.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

@Keep
public final class SnsLoginFragment extends Fragment {

    private static final String TAG = "SnsLoginFragment";

    /**
     * Stateless holder for the static lookup, reached as SnsLoginFragment.Companion.
     */
    public static final SnsLoginFragment.Companion Companion = new SnsLoginFragment.Companion();

    @Keep
    private OnSnsLogin mOnSnsLogin;

    @Keep
    private OnActivityResultListener mOnActivityResultListener;


    /**
     * commit only schedules the transaction, so onAttach, and with it the login hook, runs later
     * rather than inside this call; set the hook before calling this.
     */
    @Keep
    public final void addFragment(FragmentActivity activity, String fragmentTAG) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, fragmentTAG);
        transaction.commit();
    }

    public final OnActivityResultListener getMOnActivityResultListener() {
        return this.mOnActivityResultListener;
    }

    public final OnSnsLogin getMOnSnsLogin() {
        return this.mOnSnsLogin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is called before logging; with none set, the result is only logged.
        OnActivityResultListener listener = this.mOnActivityResultListener;
        if (listener != null)
            listener.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // Runs after super.onAttach, so the fragment is attached when login starts; with no hook
        // set, nothing happens.
        OnSnsLogin login = this.mOnSnsLogin;
        if (login != null)
            login.login();
    }
    @Keep
    public final void removeFragment(FragmentActivity activity, String fragmentTAG) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTAG);
        if (fragment != null) {
            // The fragment is found in the activity's manager but removed through the manager this
            // fragment is attached to; if this fragment is detached, getFragmentManager gives null
            // and nothing is removed.
            FragmentManager ft = this.getFragmentManager();
            if (ft != null) {
                FragmentTransaction transaction = ft.beginTransaction();
                if (transaction != null) {
                    FragmentTransaction removeTransaction = transaction.remove(fragment);
                    if (removeTransaction != null)
                        removeTransaction.commit();
                }
            }
        }
    }

    public final void setMOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.mOnActivityResultListener = onActivityResultListener;
    }

    public final void setMOnSnsLogin(OnSnsLogin onSnsLogin) {
        this.mOnSnsLogin = onSnsLogin;
    }

    public static final class Companion {
        private Companion() {
        }
        /**
         * Throws when the activity is not a FragmentActivity or the tag belongs to another
         * fragment type; returns null when no fragment has the tag.
         */
        @Keep
        public final SnsLoginFragment findFragment(Activity activity, String FragmentTAG)
                throws Exception {
            if (!(activity instanceof FragmentActivity))
                throw new Exception("_activity is not a instance of FragmentActivity");
            FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(FragmentTAG);
            if (fragment != null) {
                if (!(fragment instanceof SnsLoginFragment))
                    throw new Exception("The fragment is not a instance of SnsLoginFragment.");
                return (SnsLoginFragment)fragment;
            }
            return null;
        }
    }
}
