/*
 * Runs app start-up off the UI thread: it counts the launch, stores the install date on a first
 * launch, then either shows debug dialogs to pick a settings server or starts mRunnable. mRunnable
 * waits for the network, fetches JSON settings on a first launch, sets session cookies, pads the
 * splash to a minimum time, plays the drawable transition when no notice is recorded for today and
 * then calls the listener. On later launches settings are instead fetched on a separate thread in
 * parallel. UI work is posted through the activity's main-thread handler, and failures end in
 * dialogs that retry or finish the activity.
 */
package jp.valdefen.baseball;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.valdefen.config.Config;
import jp.valdefen.config.UrlConfig;
import jp.valdefen.util.HTTP;
import jp.valdefen.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashThread extends Thread {


    private static final String TAG = "SplashThread";
    /**
     * Minimum splash times in milliseconds: 1000 normally and 1000 + 1500 = 2500 on a first
     * launch.
     */
    private static final int MINIMUM_SPLASHTIME = 1000;
    private static final int MINIMUM_SPLASHTIME_FIRSTTIME = MINIMUM_SPLASHTIME + 1500;
    /**
     * After the 250 ms transition starts, the thread still waits 1500 ms before reporting
     * completion.
     */
    private static final int MINIMUM_NOTICETIME = 1500;
    private static final int TRANSITION_TIME = 250;

    private BaseActivity mActivity;
    /**
     * The network is checked up to 5 times; the last failing check returns without sleeping, so
     * the wait before the error dialog is 4 × 500 = 2000 ms of sleep.
     */
    private static final int CHECK_NETWORK_INTERVAL_MSEC = 500;
    private static final int MAX_COUNT_FOR_CHECK_NETWORK = 5;
    /**
     * Settings are fetched at most 3 times, sleeping 500 ms only after the first two failures, so
     * at most 1000 ms of sleep.
     */
    private static final int MAX_COUNT_FOR_GETSETTINGS = 3;
    private static final int INTERVAL_MSEC_FOR_GETSETTINGS = 500;
    /**
     * Shared by both debug dialogs; each builds only when this is null, so switching dialogs must
     * clear it first.
     */
    private Dialog mDialog;

    private TransitionDrawable mTransitionDrawable;

    private OnSplashThreadListener mListener;
    /**
     * Overwritten in run before any worker thread starts, so mRunnable and its retries read this
     * launch's value.
     */
    private boolean mIsFirstLaunch = true;


    public SplashThread(BaseActivity activity, TransitionDrawable d, OnSplashThreadListener l) {
        mActivity = activity;
        mTransitionDrawable = d;
        mListener = l;
    }

    @Override
    public void run() {
        ValdefenApplication context = mActivity.getApplicationContext();
        Config c = mActivity.getConfig();

        context.setUrlOfShowSPModeDialog("");
        c.incrementNumberOfLaunches();
        c.getVersionName();
        String installDate = null;
        // Assigns the application's first-launch answer to the field and branches on it; the date
        // is stored as yyyyMMdd with no separators.
        if (mIsFirstLaunch = context.isFirstLaunch()) {
            Date today = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            installDate = df.format(today);
            c.setInstallDate(installDate);
        }
        if (installDate == null) {
            c.getInstallDate();
        }

        // In debug builds nothing starts here; mRunnable runs only after a server URL is chosen in
        // a debug dialog.
        if (Config.debuggable) {
            showDebugDialog_select();
        } else {
            new Thread(mRunnable).start();

            // On a later launch mRunnable skips the settings fetch, so cookies are set at once and
            // settings refresh in a parallel thread whose result is ignored; start-up continues
            // with the stored Config.
            if (!mIsFirstLaunch) {
                // 2週目以降
                // JSONを待たずにバックグラウンドで処理
                setVersionCookie();

                new Thread(new Runnable() {
                    @Override
                    public void run() {	// 2週目以降は、JSONSettings無しで開始し、裏でgetJSONSettings()
                        getJSONSettings();
                    }
                }).start();

            }
        }


    }

    /**
     * The app version cookie is filled from getVersionCode() and the OS cookie from
     * getOSVersion().
     */
    private void setVersionCookie() {
        Config c = mActivity.getConfig();
        String appVersionCode = Integer.toString(c.getVersionCode());
        String osVersion = Integer.toString(c.getOSVersion());
        mActivity.setCookie(c.getCookieDomain(), c.getAppVersionCookieName(), appVersionCode);
        mActivity.setCookie(c.getCookieDomain(), c.getOSVersionCookieName(), osVersion);
        mActivity.setCookie(c.getCookieDomain(), c.getAppTypeCookieName(), c.getAppTypeCookieValue());
    }

    /**
     * Can be started more than once, from run, the network Retry button and the debug OK buttons,
     * each time on a new thread.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long start;

            start = System.currentTimeMillis();

            // ネットワーク接続待機
            boolean isConnected = false;
            {
                for (int i = 0; i < MAX_COUNT_FOR_CHECK_NETWORK; i++) {
                    isConnected = ((ValdefenApplication)mActivity.getApplication()).networkIsConnected();
                    if (isConnected) {
                        break;
                    }
                    // On the fifth failed check the progress dialog is dismissed and the retry
                    // dialog posted; this thread ends without calling the listener.
                    if (i == MAX_COUNT_FOR_CHECK_NETWORK - 1) {
                        // 最後の試行になったら、ネットワークエラー通知
                        mActivity.dismissProgressDialog();
                        mActivity.handler.post(new NetworkErrorRunnable());
                        return;
                    }
                    try { Thread.sleep(CHECK_NETWORK_INTERVAL_MSEC); } catch(Exception e) {}
                }
            }

            Config c = mActivity.getConfig();

            // Debug runs always fetch, following the Config reset done by the debug OK buttons.
            // Version cookies are set even when the fetch fails, and on failure the listener is
            // never called because the alert's only button finishes the activity.
            if (Config.debuggable || mIsFirstLaunch) {
                // 1週目は必ずJSONSettingsを取得する
                Log.d(TAG, "isFirstLaunch call getJSONSettings");
                boolean success = getJSONSettings();
                setVersionCookie();
                if (!success) {
                    mActivity.dismissProgressDialog();
                    finishAfterAlert(mActivity.getString(AppResources.string.settings_error), mActivity.getString(AppResources.string.settings_error_occurred));
                    return;
                }
            }

            {
                String domain = c.getCookieDomain();
                // The token cookie is emptied on every start, and the session cookie is copied
                // into the WebView store only when a session id exists.
                mActivity.setCookie(domain, "androidRequestToken", "");	// 最初に無効にする
                String sid = c.getSession().getSid();
                if (sid != null) {
                    mActivity.setCookie(domain, c.getSession().getName(), sid);
                }
            }

            // 最低限必要なスプラッシュ時間分待機
            long minimumTime = mIsFirstLaunch ? MINIMUM_SPLASHTIME_FIRSTTIME : MINIMUM_SPLASHTIME;
            // 処理の所要時間を算出
            long end = System.currentTimeMillis();
            // Pads the splash to its minimum: if the work took 600 ms, a later launch sleeps 1000
            // - 600 = 400 ms and a first launch 2500 - 600 = 1900 ms; work longer than the minimum
            // adds no sleep.
            long deltaTime = end - start;
            // 最低限必要なスプラッシュ時間より処理の所要時間が短い場合、その差分時間だけスレッドを止める
            if (deltaTime < minimumTime) {
                try { Thread.sleep(minimumTime - deltaTime); } catch(InterruptedException e) { Log.e(TAG, e.toString()); }
            }
            Date today = Util.today();
            Date noticeDate = c.getLastChildrenNoticeDate();

            // 最終お知らせ日付が無いか、今日より前の日付なら、お知らせ表示処理（通常の起動処理）
            if (noticeDate == null || noticeDate.before(today)) {
                mActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTransitionDrawable.startTransition(TRANSITION_TIME);
                    }
                });
                c.setLastChildrenNoticeDate(today);

                try { Thread.sleep(MINIMUM_NOTICETIME); } catch(InterruptedException e) { Log.e(TAG, e.toString()); }
            }
            // Called on this worker thread, not the UI thread, so the listener must post any UI
            // work itself.
            mListener.onFinishSplashThread();
        }
    };

    /**
     * Returns true as soon as a response parses and Config.setSettings accepts it, after marking
     * the config dirty. A null response, bad JSON and a rejected object all count as failures, and
     * the third failure returns false.
     */
    private boolean getJSONSettings() {
        Log.d(TAG, "getJSONSettings -- start --");
        for (int i = 0; i < MAX_COUNT_FOR_GETSETTINGS; i++) {
            JSONObject obj = getSettings();

            if (obj != null) {
                if (mActivity.getConfig().setSettings(obj)) {
                    mActivity.getApplicationContext().setConfigDirty(true);
                    break;
                }
            }

            if (i == MAX_COUNT_FOR_GETSETTINGS - 1) { // 既に3回目の取得失敗は失敗
                return false;
            }

            try { Thread.sleep(INTERVAL_MSEC_FOR_GETSETTINGS); } catch(Exception e) {}
        }

        return true;
    }

    /**
     * Reads the static URL_SETTINGS at call time, so a server picked in a debug dialog takes
     * effect; returns null on no response or unparsable JSON.
     */
    private JSONObject getSettings() {
        JSONObject obj = null;
        String retString = HTTP.get(Config.URL_SETTINGS, null);

        if (retString != null) {
            try {		// JSONパース
                JSONObject json = new JSONObject(retString);
                obj = json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * Runs on the UI thread, and the dialog cannot be cancelled, so the user must choose. Retry
     * shows a progress dialog and restarts mRunnable, which polls the network again from the first
     * attempt.
     */
    private class NetworkErrorRunnable implements Runnable {
        @Override
        public void run() {
            if (mActivity.isFinishing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setIcon(AppResources.drawable.icon_error);
            builder.setTitle(mActivity.getString(AppResources.string.network_error));
            builder.setMessage(mActivity.getString(AppResources.string.network_error_occurred));
            builder.setCancelable(false);

            builder.setNeutralButton(
                    AppResources.string.retry,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mActivity.showProgressDialog(mActivity.getString(AppResources.string.waiting_for_network));	// ネットワークログイン待ちダイアログ表示
                            new Thread(mRunnable).start();
                        }
                    }
            );
            builder.setNegativeButton(
                    AppResources.string.quit_app,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 「アプリ終了」を選択
                            mActivity.finish();
                        }
                    }
            );

            builder.show();
        }
    }

    // エラーを表示し、ボタン押下でアプリを終了する
    private void finishAfterAlert(String title, String message) {

        mActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing()) {
                    return;
                }

                new AlertDialog.Builder(mActivity)
                        .setIcon(AppResources.drawable.icon_error)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNeutralButton(
                                AppResources.string.quit_app,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        mActivity.finish();
                                    }
                                }
                        ).show();
            }
        });
    }

    /**
     * Posts to the UI thread, signs the session out each time, and builds the server list dialog
     * once, reusing mDialog afterwards. OK sets the static settings URL to the chosen entry,
     * clears Config except the last notice date, clears UrlConfig and restarts mRunnable.
     */
    private void showDebugDialog_select() {
        mActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                mActivity.getConfig().getSession().signOut();
                if (mDialog == null) {
                    View view = (LayoutInflater.from(mActivity)).inflate(AppResources.layout.connect_dialog1, null);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity.getApplicationContext(), AppResources.layout.spinner_text, Config.CONNECT_LIST);
                    adapter.setDropDownViewResource(AppResources.layout.spinner_checkedtextview);

                    final Spinner connectSpinner = (Spinner)view.findViewById(AppResources.id.connectListSpinner);
                    connectSpinner.setAdapter(adapter);

                    mDialog = new AlertDialog.Builder(mActivity)
                            .setTitle("接続先設定")
                            .setIcon(AppResources.drawable.icon_info)
                            .setMessage("接続先を選択してください")
                            .setView(view)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Config.URL_SETTINGS = (String) connectSpinner.getSelectedItem();

                                    mActivity.getConfig().clearAllExceptLastChildrenNoticeDate();

                                    UrlConfig.clearAll();
                                    new Thread(mRunnable).start();
                                }
                            })
                            .setNegativeButton(
                                    "手動入力",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // 「手動入力」を選択
                                            mDialog = null;
                                            showDebugDialog();
                                        }
                                    }
                            ).create();
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });
    }

    /**
     * Same flow as the selection dialog, but the URL comes from a text field prefilled with the
     * current URL_SETTINGS, and only an OK button is offered.
     */
    private void showDebugDialog() {
        mActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                mActivity.getConfig().getSession().signOut();
                if (mDialog == null) {
                    View view = (LayoutInflater.from(mActivity)).inflate(AppResources.layout.dialog, null);
                    final EditText urlField = (EditText)view.findViewById(AppResources.id.dialog_text);
                    urlField.setText(Config.URL_SETTINGS);

                    mDialog = new AlertDialog.Builder(mActivity)
                            .setTitle("URL設定")
                            .setIcon(AppResources.drawable.icon_error)
                            .setMessage("サーバのURLを入力してください")
                            .setView(view)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Config.URL_SETTINGS = urlField.getText().toString();
                                    mActivity.getConfig().clearAllExceptLastChildrenNoticeDate();
                                    UrlConfig.clearAll();
                                    new Thread(mRunnable).start();
                                }
                            }).create();
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });
    }

}
