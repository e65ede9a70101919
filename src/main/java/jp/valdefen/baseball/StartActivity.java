/*
 * Shows a splash image, then loads the game page in a WebView and serves as the native side of the
 * Unity game. SplashThread runs the splash transition and calls onFinishSplashThread, which hides
 * the splash on the UI thread and opens either the base URL or an app-scheme URL kept in
 * mPendingUrl. Unity calls the public methods to play sounds, vibrate, set notification alarms,
 * post data to the game server and pass its events on to the page's Baseball JavaScript object.
 * Purchase results go back to Unity's NativeReceiver object as JSON. Sound ids are filled from a
 * worker thread, so they sit in a concurrent map.
 */
package jp.valdefen.baseball;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.valdefen.config.Config;
import jp.valdefen.config.Session;
import jp.valdefen.dialog.KeydownMenuDialog;
import jp.valdefen.dialog.KeydownMenuDialogItemData;
import jp.valdefen.dialog.ValdefenDialog;
import jp.valdefen.libs.billing.BillingHelper;
import jp.valdefen.libs.fcm.ValdefenFCMHelper;
import jp.valdefen.libs.sound.SoundLoadTask;
import jp.valdefen.libs.sound.SoundUnLoadTask;
import jp.valdefen.libs.sound.SoundUnLoadTaskCallback;
import jp.valdefen.libs.webkit.ValdefenWebChromeClient;
import jp.valdefen.network.HttpPostAsyncTask;
import jp.valdefen.network.HttpRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * メイン画面．スプラッシュの後にゲームのページをWebViewに表示し，Unityからの呼び出しを受けます．
 */
public class StartActivity extends BaseActivity implements OnSplashThreadListener {
    private static final String TAG = "StartActivity";

    /** SEは se000 から se065 まで．リソースに無い番号は読み込まれない． */
    private static final int SE_NUM = 66;

    /**
     * Item ids of the menu-key dialog; the click listener in onKeyDown switches on them, so each
     * must differ.
     */
    private static final int MENU_ITEM_RELOAD = 0;
    private static final int MENU_ITEM_TOP = 1;
    private static final int MENU_ITEM_QUIT = 2;

    /**
     * The fade-in in playBGMVolume sets the volume 10 times, 100 ms apart, so the full volume is
     * reached after 1000 ms.
     */
    private static final int BGM_FADE_STEPS = 10;
    private static final int BGM_FADE_INTERVAL_MSEC = 100;

    private WebView mWebView;
    private ImageView mSplashView;
    /**
     * Set on the UI thread once the splash is hidden. Until then onNewIntent only stores URLs, and
     * the menu key opens nothing.
     */
    private boolean mSplashFinished = false;
    /** スプラッシュ中に受けたアプリスキームのURL．スプラッシュの後に開く． */
    private String mPendingUrl;
    /**
     * Set by showWebView; onKeyDown opens the menu only while this is true.
     */
    private boolean mShowMenu = true;

    /**
     * Built in onCreate and released only after the SE unload task reports success in onDestroy.
     */
    private SoundPool mSoundPool;
    /** SE番号からSoundPoolのサウンドID */
    private final Map<Integer, Integer> mSoundIds = new ConcurrentHashMap<Integer, Integer>();
    /**
     * The one BGM player in use, or null. The fade steps compare against it, so a player that was
     * replaced is left alone.
     */
    private MediaPlayer mBgmPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        mWebView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on for the javascript: URLs built by callJavaScriptFunction to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new ValdefenWebChromeClient(this));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // ログインでページが設定したセッションCookieを保存し，通知や課金の送信に使う
                Session session = getConfig().getSession();
                // This runs after every finished page load; when the cookie is absent, the stored
                // sid stays as it was.
                String sid = getCookie(getConfig().getCookieDomain(), session.getName());
                if (sid != null) {
                    session.setSid(sid);
                }
            }
        });

        mSplashView = (ImageView) findViewById(R.id.splash_view);
        // SplashThread receives this same drawable in onCreate's last step and drives the change
        // from splash01 to notice.
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                getDrawable(R.drawable.splash01), getDrawable(R.drawable.notice) });
        mSplashView.setImageDrawable(transition);

        // At most 8 SE streams play at once.
        mSoundPool = new SoundPool.Builder().setMaxStreams(8).build();

        AppHelper.init(this);
        ValdefenFCMHelper.init(this);
        ValdefenFCMHelper.createNotificationChannel(this);
        ValdefenFCMHelper.saveFcmMessageIfAvailable(getIntent().getExtras());
        ValdefenFCMHelper.getTokenIfNeeded();
        // A billing setup failure is only logged, so the splash and the page still start.
        try {
            BillingHelper.Init(this);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        requestDialogNotification(this);
        // Loads the SEs on a worker thread; each one found comes back through loadSound.
        new SoundLoadTask(this).execute(SE_NUM);

        // An app-scheme URL in the launching intent waits here until the splash ends.
        mPendingUrl = getAppSchemeUrl(getIntent());
        // This activity is both the context and the listener, so the thread's end reaches
        // onFinishSplashThread.
        new SplashThread(this, transition, this).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = getAppSchemeUrl(intent);
        if (url == null) {
            return;
        }
        // A URL that arrives during the splash replaces any earlier pending one, so only the
        // latest is opened.
        if (mSplashFinished) {
            mWebView.loadUrl(toPageUrl(url));
        } else {
            mPendingUrl = url;
        }
    }

    /**
     * 通知などでアプリスキームに書き換えられたURL．アプリスキームでなければ null．
     */
    private String getAppSchemeUrl(Intent intent) {
        Uri data = intent.getData();
        // The scheme must equal the valdefen_app_scheme string exactly; a missing URI or any other
        // scheme gives null.
        if (data == null || !getString(R.string.valdefen_app_scheme).equals(data.getScheme())) {
            return null;
        }
        return data.toString();
    }

    /**
     * アプリスキームのURLをゲームのページのスキームに戻します．設定を取得した後に呼ぶこと．
     */
    private String toPageUrl(String appSchemeUrl) {
        String baseScheme = Uri.parse(getConfig().getUrlOfBase()).getScheme();
        return baseScheme + appSchemeUrl.substring(getString(R.string.valdefen_app_scheme).length());
    }

    /**
     * Called on the splash's worker thread, so the screen is changed through the handler.
     */
    @Override
    public void onFinishSplashThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                mSplashView.setVisibility(View.GONE);
                // Set before loading, so any intent that comes later loads directly instead of
                // waiting.
                mSplashFinished = true;
                mWebView.loadUrl(mPendingUrl != null ? toPageUrl(mPendingUrl) : getConfig().getUrlOfBase());
                // Cleared so the same pending URL is never opened twice.
                mPendingUrl = null;

                Config c = getConfig();
                // A version code that differs from the one stored at the last launch shows the
                // change dialog; before any code is stored the stored value is 0, which also
                // counts as a change.
                if (c.getVersionCodeOfLastLaunch() != c.getVersionCode()) {
                    ValdefenDialog dialog = new ValdefenDialog.Builder(StartActivity.this).createInformChangeDialog();
                    // The builder may give no dialog, so null is checked before showing.
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the menu key, after the splash and while mShowMenu is true, opens the dialog; every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU && mSplashFinished && mShowMenu) {
            ArrayList<KeydownMenuDialogItemData> items = new ArrayList<KeydownMenuDialogItemData>();
            items.add(new KeydownMenuDialogItemData(MENU_ITEM_RELOAD, R.drawable.ic_menu_dialog_reload, R.string.menu_reload));
            items.add(new KeydownMenuDialogItemData(MENU_ITEM_TOP, R.drawable.ic_menu_dialog_top, R.string.menu_gototop));
            items.add(new KeydownMenuDialogItemData(MENU_ITEM_QUIT, R.drawable.ic_menu_dialog_quitapp, R.string.menu_quit_app));
            KeydownMenuDialog.showDialog(this, items, new KeydownMenuDialog.KeydownMenuDialogListener() {
                @Override
                public void onKeydownMenuItemClick(KeydownMenuDialogItemData data) {
                    switch (data.getItemId()) {
                    case MENU_ITEM_RELOAD:
                        mWebView.reload();
                        break;
                    case MENU_ITEM_TOP:
                        loadTitle();
                        break;
                    case MENU_ITEM_QUIT:
                        finish();
                        break;
                    }
                }
            });
            // Returning true consumes the key, so the superclass never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results also go to the shared RuntimePermissionManager, which answers the code that
        // asked for them.
        RuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        SoundUnLoadTask task = new SoundUnLoadTask(this);
        // The pool is released in the success callback, not here, so it stays usable while the
        // task unloads the sounds.
        task.setCallback(new SoundUnLoadTaskCallback() {
            @Override
            public void onUnloadSoundSuccess(SoundUnLoadTask _this) {
                mSoundPool.release();
            }
        });
        task.execute(SE_NUM);
        BillingHelper.destroy();
        super.onDestroy();
    }

    public void loadUrl(final String url) {
        // WebView must be used on the UI thread, and callers such as Unity may be on other
        // threads, so the load is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * ゲームのトップページを開きます．
     */
    public void loadTitle() {
        loadUrl(getConfig().getUrlOfBase());
    }

    /**
     * ページに object.method が定義されている時だけ，それを呼び出します．
     */
    public void callJavaScriptFunction(String object, String method) {
        // With no arguments the page function is called as "()".
        callJavaScriptFunction(object, method, new Object[0]);
    }

    /**
     * Strings are passed as quoted JavaScript strings, other values as they print.
     */
    private void callJavaScriptFunction(String object, String method, Object... args) {
        StringBuilder params = new StringBuilder();
        // For example, the arguments "a\"b" and 3 give the text "a\"b",3: strings are escaped and
        // quoted by JSONObject.quote, and null prints as null.
        for (Object arg : args) {
            if (params.length() > 0) {
                params.append(",");
            }
            params.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        // The object and method names go into the script unquoted, so they must be plain
        // JavaScript names.
        String target = object + "." + method;
        // The guard makes the call do nothing when the page has no such object or function; for
        // example, Baseball.battleFinished("x") runs only if Baseball is an object and
        // battleFinished is a function on it.
        loadUrl("javascript:(function(){if( typeof " + object + " != 'undefined' && typeof " + object
                + " == 'object' && typeof " + target + " == 'function' ){" + target + "(" + params + ");} })();");
    }

    /**
     * Posts the locations off the main thread. A failed post shows the network error dialog, whose
     * retry calls this again.
     */
    public void sendLocations(final String locations, boolean showProgress) {
        if (showProgress) {
            // The dialog is dismissed in both the response and the error branch below.
            showProgressDialog(getString(R.string.sending_loaction), false);
        }
        postToServer(getConfig().getUrlOfLocationPost(), "locations", locations, new HttpRequestListener() {
            @Override
            public void onReceiveResponse(HttpPostAsyncTask task, String body) {
                dismissProgressDialog();
            }

            @Override
            public void onReceiveError(HttpPostAsyncTask task, Exception e) {
                dismissProgressDialog();
                // The retry runnable keeps the same locations, so a retry sends them unchanged.
                handler.post(new PostNetworkErrorRunnable(StartActivity.this, locations));
            }
        });
    }

    /**
     * Posts one value to the game server with the session cookie, off the main thread; the
     * listener is answered on the main thread.
     */
    private void postToServer(String url, String key, String value, HttpRequestListener listener) {
        // The body carries exactly one key and value; the task adds the session cookie from the
        // Config.
        Map<String, String> values = new HashMap<String, String>();
        values.put(key, value);
        HttpPostAsyncTask task = new HttpPostAsyncTask(url, values, getConfig());
        task.setListener(listener);
        task.execute();
    }

    // ---- 課金結果をUnityへ ----

    public void notifyPurchasedFromIABV3(String sku, String name) {
        JSONObject json = new JSONObject();
        try {
            // If a put fails, the error is logged and the message still goes with the fields
            // already put.
            json.put("sku", sku);
            json.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        // Unity receives, e.g., {"sku":"x","name":"y"} on NativeReceiver.OnPurchasedFromIABV3.
        UnityPlayer.UnitySendMessage("NativeReceiver", "OnPurchasedFromIABV3", json.toString());
    }

    public void notifyErrorPurchasedFromIABV3() {
        // An error carries an empty message.
        UnityPlayer.UnitySendMessage("NativeReceiver", "OnErrorPurchasedFromIABV3", "");
    }

    public void notifyCheckPending(boolean shouldFinish, boolean shouldForceFinish) {
        JSONObject json = new JSONObject();
        try {
            // The two flags have the same meaning as in BillingResultListener.onCheckedPending.
            json.put("shouldFinish", shouldFinish);
            json.put("shouldForceFinish", shouldForceFinish);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        UnityPlayer.UnitySendMessage("NativeReceiver", "OnCheckPending", json.toString());
    }

    // ---- Unity (AppHelper) からの呼び出し ----

    /**
     * Called from SoundLoadTask's worker thread.
     */
    public void loadSound(int i, String name) {
        // getIdentifier gives 0 when no raw resource has that name, so missing numbers are skipped
        // and playSE returns 0 for them later.
        int resId = getResources().getIdentifier(name, "raw", getPackageName());
        if (resId == 0) {
            return;
        }
        // The key is the SE number and the value is SoundPool's id, which play and unload need.
        mSoundIds.put(i, mSoundPool.load(this, resId, 1));
    }

    public void unloadSound(int i) {
        // An SE that is not loaded, or is unloaded twice, gives null here and nothing happens.
        Integer soundId = mSoundIds.remove(i);
        if (soundId != null) {
            mSoundPool.unload(soundId);
        }
    }

    /**
     * Plays the SE playCount times, or without end when playCount is 0 or less. Returns the
     * stream id, or 0 when the SE is not loaded.
     */
    public int playSE(int se, int playCount) {
        Integer soundId = mSoundIds.get(se);
        if (soundId == null) {
            return 0;
        }
        // The loop count is repeats after the first play: playCount 3 gives loop 2, so 3 plays; 0
        // or less gives -1, which loops until stopSE.
        return mSoundPool.play(soundId, 1.0f, 1.0f, 1, playCount <= 0 ? -1 : playCount - 1, 1.0f);
    }

    public void stopSE(int id) {
        // Takes the stream id returned by playSE, not the SE number.
        mSoundPool.stop(id);
    }

    public void playBGM(String bgm, int bgmCount, boolean isFade) {
        // Plays at full volume.
        playBGMVolume(bgm, bgmCount, 1.0f, isFade);
    }

    /**
     * Plays the raw resource of that name bgmCount times, or without end when bgmCount is 0 or
     * less. With isFade the volume rises from 0 to vol.
     */
    public void playBGMVolume(String bgm, final int bgmCount, final float vol, boolean isFade) {
        // The old BGM stops first, even when the new name has no resource, so at most one player
        // exists.
        stopBGM();
        int resId = getResources().getIdentifier(bgm, "raw", getPackageName());
        if (resId == 0) {
            return;
        }
        final MediaPlayer player = MediaPlayer.create(this, resId);
        if (player == null) {
            return;
        }
        // Stored before the fade steps run, so their identity check matches this player.
        mBgmPlayer = player;
        // Only a count of 0 or less loops forever; a count of 1 plays once with no listener.
        player.setLooping(bgmCount <= 0);
        if (bgmCount > 1) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Counts the first play. For bgmCount 3, the first completion restarts (1<3), the
                // second restarts (2<3) and the third stops (3<3 fails), so there are 3 plays in
                // all.
                private int played = 1;

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (played++ < bgmCount) {
                        mp.start();
                    }
                }
            });
        }
        if (isFade) {
            player.setVolume(0, 0);
            for (int i = 1; i <= BGM_FADE_STEPS; i++) {
                // For vol 0.5 the steps are 0.05, 0.10 … 0.50, set at 100, 200 … 1000 ms.
                final float v = vol * i / BGM_FADE_STEPS;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Steps for a player that was stopped or replaced do nothing.
                        if (mBgmPlayer == player) {
                            player.setVolume(v, v);
                        }
                    }
                }, (long) i * BGM_FADE_INTERVAL_MSEC);
            }
        } else {
            player.setVolume(vol, vol);
        }
        player.start();
    }

    public void stopBGM() {
        if (mBgmPlayer != null) {
            mBgmPlayer.stop();
            mBgmPlayer.release();
            // Cleared so a second stopBGM does nothing.
            mBgmPlayer = null;
        }
    }

    public void startVibrate(long[] pattern, boolean repeat) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The pattern's entries are alternating off and on durations in milliseconds; repeat index
        // 0 loops the whole pattern, while -1 plays it once.
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat ? 0 : -1));
    }

    /**
     * showMenu tells whether the menu key opens the menu while this page is shown.
     */
    public void showWebView(final String url, final boolean showMenu) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The menu flag is set together with the page it applies to.
                mShowMenu = showMenu;
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(url);
            }
        });
    }

    public void hideWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only hides the view; the loaded page stays.
                mWebView.setVisibility(View.GONE);
            }
        });
    }

    public String getBaseUrl() {
        // Null until the server settings have been stored.
        return getConfig().getUrlOfBase();
    }

    public String getImageBaseUrl() {
        return getConfig().getUrlOfImageBase();
    }

    public int getVersionCode() {
        return getConfig().getVersionCode();
    }

    /**
     * The string resource of that name, or "" when there is none.
     */
    public String getAnotherString(String key) {
        int resId = getResources().getIdentifier(key, "string", getPackageName());
        // A missing resource gives "" instead of an exception.
        return resId == 0 ? "" : getString(resId);
    }

    /**
     * Sets an alarm at the next hour:minute that makes NotificationAlarmReceiver post the
     * notification. The id is the alarm's request code, so cancelNotificationAlarm(id) cancels it.
     */
    public void setNotificationAlarm(int hour, int minute, String subject, String message, String id, String imgUrl) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Picks the next time of day: at 21:30, 9:00 has passed, so the alarm moves to 9:00
        // tomorrow; a time equal to now also moves to tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

        JSONObject option = new JSONObject();
        try {
            option.put("tag", id);
            option.put("title", subject);
            option.put("message", message);
            // The image layout 1 and the img field are added only for a non-empty image URL.
            if (imgUrl != null && !imgUrl.isEmpty()) {
                option.put("layout", 1);
                option.put("img", imgUrl);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        Intent intent = new Intent(this, NotificationAlarmReceiver.class);
        intent.putExtra("SUBJECT", subject);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("URL", "");
        try {
            // If encoding fails, no alarm is set.
            intent.putExtra("OPTION", URLEncoder.encode(option.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
            return;
        }
        // id must be decimal integer text or parseInt throws. Reusing an id updates the extras and
        // replaces the earlier alarm with the same PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(this, Integer.parseInt(id), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    public void cancelNotificationAlarm(int requestCode) {
        // The intent matches by component and request code, not by extras; FLAG_NO_CREATE gives
        // null when no alarm has that code, and then nothing happens.
        PendingIntent pi = PendingIntent.getBroadcast(this, requestCode, new Intent(this, NotificationAlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pi);
            // The PendingIntent is cancelled too, so a later lookup with this code finds nothing.
            pi.cancel();
        }
    }

    // Unity's events are handed to the page's Baseball object, under the same names.

    public void onUnityInitComplete(String authCookie) {
        callJavaScriptFunction("Baseball", "onUnityInitComplete", authCookie);
    }

    public void openUnityViewComplete(String gameEnd) {
        callJavaScriptFunction("Baseball", "openUnityViewComplete", gameEnd);
    }

    public void closeUnityViewComplete(String gameEnd, int mode) {
        // mode is written as a bare number.
        callJavaScriptFunction("Baseball", "closeUnityViewComplete", gameEnd, mode);
    }

    public void battleFinished(String str) {
        callJavaScriptFunction("Baseball", "battleFinished", str);
    }

    public void questFinished(String gameEnd) {
        callJavaScriptFunction("Baseball", "questFinished", gameEnd);
    }

    public void miniGameFinished(boolean gameEnd) {
        // The boolean is written as bare true or false.
        callJavaScriptFunction("Baseball", "miniGameFinished", gameEnd);
    }

    public void unityViewLongClicked() {
        // Called with no arguments.
        callJavaScriptFunction("Baseball", "unityViewLongClicked");
    }

    /**
     * Posts Unity's JSON data to the game server off the main thread.
     */
    public void sendJsonDataToServer(String json) {
        // The answer and any error are only logged; nothing is retried.
        postToServer(getConfig().getUrlOfJsonDataPost(), "json", json, new HttpRequestListener() {
            @Override
            public void onReceiveResponse(HttpPostAsyncTask task, String body) {
                Log.d(TAG, "sendJsonDataToServer: response = " + body);
            }

            @Override
            public void onReceiveError(HttpPostAsyncTask task, Exception e) {
                Log.e(TAG, "sendJsonDataToServer: " + e);
            }
        });
    }
}
