/*
 * Stores push-message state in the default SharedPreferences and registers the device token with a
 * server. init must be called first, because the preference accessors and the token path all go
 * through the static activity. getTokenIfNeeded fetches a token when none is stored or the stored
 * one is older than REGID_TIME_TO_LIVE, subscribes to the production topic, and hands the token to
 * SendTokenTask, which posts it with the session id and stores it only when the server answers
 * with code "100". Incoming message data, from a Bundle or from title, body and a map, is
 * flattened into a JSON string. saveFcmMessageIfAvailable keeps that string and its url until
 * getSavedMessage and getSavedUrl read and clear them.
 */
package jp.valdefen.libs.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import jp.valdefen.baseball.ValdefenApplication;
import jp.valdefen.baseball.R;
import jp.valdefen.baseball.StartActivity;
import jp.valdefen.config.Config;
import jp.valdefen.util.AsyncTask;
import jp.valdefen.util.HTTP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase Cloud Message を扱うためのヘルパークラス
 */
public class ValdefenFCMHelper {

    /**
     * Shared by every static method; it stays null until init runs, and the preference accessors
     * dereference it without checking.
     */
    private static StartActivity          activity;
    private static final String           TAG                        = "ValdefenFCMHelper";
    private static final String           TOPIC_OSHIRASE             = "android.oshirase";
    private static final String           TOPIC_OSHIRASE_SANDBOX     = "sandbox.android.oshirase";

    private static final String           PREF_KEY_FCM_IS_SANDBOX    = "PREF_KEY_FIREBASE_IS_SANDBOX";
    private static final String           PREF_KEY_FCM_SAVED_MESSAGE = "PREF_KEY_FCM_SAVED_MESSAGE";
    private static final String           PREF_KEY_FCM_TOKEN         = "PREF_KEY_FIREBASE_TOKEN";
    private static final String           PREF_KEY_FCM_TOKEN_STORED  = "PREF_KEY_FIREBASE_TOKEN_STORED";
    private static final String           PREF_KEY_FCM_SAVED_KEY_URL = "PREF_KEY_FCM_SAVED_KEY_URL";

    /**
     * 86400000 ms is 24 hours; getTokenIfNeeded fetches a new token once the stored token's save
     * time is older than this.
     */
    public static final long              REGID_TIME_TO_LIVE         = 86400000L;

    /**
     * トークン送信処理
     */
    public static class SendTokenTask extends AsyncTask<String, String> {

        private Config config;

        public SendTokenTask(Config config) {
            this.config = config;
        }

        @Override
        protected String doInBackground(String... params) {
            // Returning null here makes onPostExecute store nothing.
            if (activity == null) return null;

            // Parameter order is (device token, session id), matching the execute call in
            // sendTokenToServer.
            String token = params[0];
            String mainToken = params[1];

            Map<String, String> values = new HashMap<>();
            values.put("mainToken", mainToken);
            values.put("deviceToken", token);
            values.put("clientVer", String.valueOf(config.getVersionCode()));
            values.put("isFirebase", String.valueOf(1));

            dLog("sendTokenToServer: url=" + config.getUrlOfNotificationDevicePost() + ", postData keys=" + values.keySet());
            String response = HTTP.post(config.getUrlOfNotificationDevicePost(), values, HTTP.createCookies(config));

            dLog("sendTokenToServer: token = " + token + ", response = " + response);
            if (response == null) {
                Log.e(TAG, "sendTokenToServer: response is null");
                return null;
            }

            // Only a JSON body whose "code" is the string "100" counts as success; a missing
            // "code" makes getString throw JSONException, so that case also ends in null.
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("code").equals("100")) {
                    dLog("sendTokenToServer: ok");
                    return token;
                } else
                    Log.e(TAG, "sendTokenToServer: code is not 100");
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String token) {
            // A failed post leaves the previous token and time in place, so a later
            // getTokenIfNeeded can still see the token as missing or expired and try again.
            if (token == null) return;

            // Saving also records the current time, which restarts the 24-hour window checked by
            // getTokenIfNeeded.
            setStoredToken(token);
        }

    }

    /**
     * Entries named title or body in data override the arguments; key is copied when present, and
     * actionargs only when action is also present. Example: title "A" with data {title: "B",
     * actionargs: "x"} yields title "B" and no actionargs.
     */
    private static String convertMessageToJson(String title, String body, Map<String, String> data) {
        if (data.containsKey("title"))
            title = data.get("title");
        if (data.containsKey("body"))
            body = data.get("body");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("body", body);
            if (data.containsKey("key")) {
                jsonObject.put("key", data.get("key"));
            }
            if (data.containsKey("action")) {
                jsonObject.put("action", data.get("action"));
                if (data.containsKey("actionargs"))
                    jsonObject.put("actionargs", data.get("actionargs"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject.toString();
    }

    /**
     * Android 8+ 用の通知チャンネル作成
     *
     * @param context Context
     */
    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26 (O); on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(
                            context.getString(R.string.notification_channel_id),
                            context.getString(R.string.notification_name),
                            NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);

            NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            if (manager != null) {
                manager.createNotificationChannel(channel);
                dLog("Notification channel created.");
            }
        }
    }

    /**
     * ログ出力用のヘルパ
     *
     * @param text ログ出力文字列
     */
    private static void dLog(String text) {
        Log.d(TAG, text);
    }

    private static String extractMessageFromBundle(Bundle bundle) {
        // Only bundles carrying google.message_id are treated as push messages; any other bundle,
        // or null, gives null.
        if (bundle == null || bundle.containsKey("google.message_id") == false) return null;

        HashMap<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Every value is stored in string form, so the JSON fields built from it are always
            // strings.
            data.put(key, bundle.get(key).toString());
        }

        // With null title and body, the JSON's title and body come only from bundle entries of
        // those names.
        return convertMessageToJson(null, null, data);
    }

    /**
     * SharedPrefs に保存されているメッセージの取得
     *
     * @return SharedPrefs に保存されているメッセージ
     */
    public static String getSavedMessage() {
        // Reading consumes the message: it is overwritten with "" so each saved message is
        // returned once, and "" also means nothing was saved.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String message = prefs.getString(PREF_KEY_FCM_SAVED_MESSAGE, "");
        prefs.edit().putString(PREF_KEY_FCM_SAVED_MESSAGE, "").commit();

        return message;
    }

    /**
     * SharedPrefs に保存されているURLの取得
     *
     * @return SharedPrefs に保存されているURL
     */
    public static String getSavedUrl() {
        // Same read-then-clear pattern as getSavedMessage, so each saved URL is returned once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String url = prefs.getString(PREF_KEY_FCM_SAVED_KEY_URL, "");
        prefs.edit().putString(PREF_KEY_FCM_SAVED_KEY_URL, "").commit();

        return url;
    }

    /**
     * 保存しているデバイストークンの取得
     *
     * @return 保存しているデバイストークン
     */
    private static String getStoredToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        return prefs.getString(PREF_KEY_FCM_TOKEN, null);
    }

    public static void getToken() {
        // Without usable Play services no token is requested at all.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS)
            return;

        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        if (instance == null)
            return;

        instance.getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                // Each time a token is delivered, the production topic is subscribed again before
                // the token is sent.
                subscribeOshirase();
                sendTokenToServer(token);
            }
        });

    }

    public static void getTokenIfNeeded() {
        // GooglePlayServicesが有効じゃなかった場合はトークンをリフレッシュしない
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS)
            return;

        String storedToken = getStoredToken();
        long lastTokenRegisteredTime = getTokenRegisteredTime();
        long currentTime = System.currentTimeMillis();

        // Example: a token saved at time T is refetched at T+86400001, since the difference
        // exceeds 86400000; a stored token with no saved time reads as time 0 and is always
        // refetched.
        if (TextUtils.isEmpty(storedToken) || (currentTime - lastTokenRegisteredTime) > REGID_TIME_TO_LIVE) {
            getToken();
        }
    }

    /**
     * 保存したデバイストークンの取得時間を取得
     *
     * @return 保存したデバイストークンの取得時間
     */
    private static long getTokenRegisteredTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Defaults to 0 when no time was ever saved.
        return prefs.getLong(PREF_KEY_FCM_TOKEN_STORED, 0);
    }

    /**
     * 初期化
     *
     * @param startActivity 初期化に必要な StartActivity オブジェクト
     */
    public static void init(StartActivity startActivity) {
        activity = startActivity;
    }

    /**
     * Bundle で受信したメッセージをログ出力
     *
     * @param bundle メッセージ
     */
    public static void handleReceivedMessage(Bundle bundle) {
        String message = extractMessageFromBundle(bundle);
        dLog("onMessageReceived(bundle) message=" + message);
    }

    /**
     * 受信したメッセージをログ出力
     *
     * @param title タイトル
     * @param body  本文
     * @param datas データ
     */
    public static void onMessageReceived(String title, String body, Map<String, String> datas) {
        String message = convertMessageToJson(title, body, datas);
        dLog("onMessageReceived(title, body, data) message=" + message);
    }

    /**
     * 新しいデバイストークンをサーバへ送信
     *
     * @param newToken 新しく生成・更新されたデバイストークン
     */
    public static void onTokenRefresh(String newToken) {
        dLog("onTokenRefresh token=" + newToken);
        sendTokenToServer(newToken);
    }

    /**
     * 受報したメッセージを SharedPrefsに 保存
     *
     * @param bundle 受報したメッセージ
     */
    public static void saveFcmMessageIfAvailable(Bundle bundle) {
        // For a bundle that is not a push message, only the saved URL is cleared; a previously
        // saved message is left as it was.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        String message = extractMessageFromBundle(bundle);
        if (message == null) {
            prefs.edit().putString(PREF_KEY_FCM_SAVED_KEY_URL, "").commit();
            return;
        }

        // The URL comes straight from the bundle's url extra, defaulting to "".
        String url = bundle.getString("url", "");
        prefs.edit().putString(PREF_KEY_FCM_SAVED_MESSAGE, message).commit();
        prefs.edit().putString(PREF_KEY_FCM_SAVED_KEY_URL, url).commit();

        dLog("onMessageReceived message=" + message);
    }

    /**
     * トークンを サーバへ送信
     *
     * @param token 送信するトークン
     */
    private static void sendTokenToServer(String token) {
        // Before init() there is no app config to send with, so nothing is sent.
        if (activity == null) return;
        Config config = ((ValdefenApplication) activity.getApplication()).getConfig();
        // The session id is sent as mainToken; with no session nothing is posted or stored, so
        // getTokenIfNeeded will try again on a later call.
        String mainToken = config.getSession().getSid();
        if (TextUtils.isEmpty(mainToken)) {
            dLog("sendTokenToServer: mainToken is empty.");
            return;
        }

        SendTokenTask task = new SendTokenTask(config);
        task.execute(token, mainToken);

    }

    /**
     * 取得したデバイストークンを SharedPrefs に保存
     *
     * @param token 取得したデバイストークン
     */
    private static void setStoredToken(String token) {
        // Token and time are written in one commit so the expiry check in getTokenIfNeeded reads a
        // matching pair.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_FCM_TOKEN, token);
        editor.putLong(PREF_KEY_FCM_TOKEN_STORED, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 本番環境の お知らせ 用トピックを購読
     */
    public static void subscribeOshirase() {
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_OSHIRASE);
        dLog("subscribe TOPIC OSHIRASE for Production");
    }

    /**
     * お知らせ 用トピックの購読を解除
     */
    public static void unsubscribeOshirase() {
        // Only the production topic is unsubscribed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_OSHIRASE);
    }

}
