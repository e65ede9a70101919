/*
 * Sends the device's advertising ID and its limit-ad-tracking flag, together with an app user ID,
 * as a form POST to a fixed endpoint, no more than once per scheduled slot. The public
 * sendAdidWithUid entry asks canSendAdid whether a send is due, using shared preferences. If it
 * is, the entry marks the static transfer state PREPARE and hands off to a background task.
 * sendAdidToServer then builds the fields with setPostData and posts them with postToServer; on
 * HTTP 200 it records the user ID and the next send time through saveNextInfo. The static
 * mTransState and mBuildMode are shared by every call, and the stored preference keys link each
 * run to the next.
 */
package jp.valdefen.adid;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import jp.valdefen.util.AsyncTask;
import jp.valdefen.util.LogUtil;

@SuppressWarnings("rawtypes")
public class AdidHelper {
    private static final String SEND_URL = "https://ad-api-log.example/advt/newadid";

    private static final String TAG = "AdidHelper";
    private static final String OS_TYPE_ANDROID = "Android";
    private static final String OS_TYPE_FIREOS = "FireOS";

    private static final String PREF_KEY_USER_ID = "VALDEFEN_ADID_USER_ID";
    private static final String PREF_KEY_NEXT_SEND_TIME = "VALDEFEN_ADID_NEXT_SEND_TIME";
    private static final String PREF_KEY_BASE_HOUR = "VALDEFEN_ADID_BASE_HOUR";

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;

    private static final int ADID_OPTOUT_ENABLE = 1;  // OPTOUT有効(利用不可)
    private static final int ADID_OPTOUT_DISABLE = 2; // OPTOUT無効(利用可能)

    /**
     * Progress of the current send. PREPARE and RUNNING make canSendAdid refuse a new send, while
     * DONE and ERROR let a later call try again.
     */
    private enum TransState {
        INIT,
        PREPARE,
        RUNNING,
        DONE,
        ERROR,
    }

    /**
     * The public entry rejects DEFAULT. Only DEBUG turns on logging and adds debug=1 to the posted
     * fields.
     */
    public enum BuildMode {
        DEBUG,
        RELEASE,
        DEFAULT,
    }

    private static BuildMode mBuildMode = BuildMode.DEFAULT;
    private static TransState mTransState = TransState.INIT;

    /**
     * Returns true when no send is in flight and the stored user ID is missing or different, or no
     * next-send time is stored, or that time has come. Example with the same user ID and a stored
     * next time of 1000: now=1500 gives true, and now=900 gives false.
     */
    private static boolean canSendAdid(SharedPreferences prefs, String userId) {
        debugAdidLog("canSendAdid");

        boolean result = false;

        // 送信処理中は送らない
        if (    mTransState == TransState.PREPARE
                || mTransState == TransState.RUNNING ) {
            return result;
        }

        // 前回のIDと違うなら送信
        String oldId = prefs.getString(PREF_KEY_USER_ID,"");
        if( oldId.equals("") || !oldId.equals(userId)){
            debugAdidLog("Not found user id or be different.");
            result = true;
        }
        else{
            long saveTime = prefs.getLong(PREF_KEY_NEXT_SEND_TIME,-1);
            if(saveTime == -1) {
                debugAdidLog("Not found Next Send Time.");
                result = true;
            } else {
                long nowTime = System.currentTimeMillis();
                debugAdidLog("now=" + nowTime + ", next=" + saveTime );
                // 次回送信時刻が現在の時刻以前なら送信
                if(saveTime <= nowTime){
                    result = true;
                }
            }
        }

        return result;
    }

    private static void debugAdidLog(String message) {
        if (mBuildMode == BuildMode.DEBUG) {
            LogUtil.d(TAG, message);
        }
    }

    private static void debugPostDataLog(Map<String, String> map) {
        for (String key : map.keySet()) {
            if (key != null) {
                String str = "  " + key + " : " + map.get(key);
                debugAdidLog(str);
            }
        }
    }

    /**
     * The network call and the blocking advertising ID lookup both run inside doInBackground, away
     * from the calling thread.
     */
    private static void execAdidAsyncTask(final Context context, final String userId, final SharedPreferences prefs) {
        AsyncTask<Void, Void> task = new AsyncTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                sendAdidToServer(context, userId, prefs);
                return null;
            }
        };
        task.execute();
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isFireOS() {
        // The manufacturer string picks the FireOS branch, and that choice decides both the
        // User-Agent value and where setPostData reads the ID from.
        return "Amazon".equals(Build.MANUFACTURER);
    }
    private static boolean postToServer(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        boolean result = false;
        try {

            URL address = new URL(url);
            conn = (HttpURLConnection) address.openConnection();
            if (isFireOS()) {
                conn.setRequestProperty("User-Agent", OS_TYPE_FIREOS);
            } else {
                conn.setRequestProperty("User-Agent", OS_TYPE_ANDROID);  // os差別化向け、アクセス元のOSを識別させる
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Redirects are not followed, so a 3xx reply leaves result false like any other status
            // that is not 200.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Expect", "");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoOutput(true);

            // パラメータ設定
            OutputStream outstream = conn.getOutputStream();
            // An empty map posts an empty body. Otherwise the pairs are form-encoded in HashMap
            // iteration order, so the order of the fields is not fixed.
            int paramCnt = params.size();
            if (paramCnt > 0) {
                Uri.Builder builder = new Uri.Builder();
                for (String key : params.keySet()) {
                    builder.appendQueryParameter(key, params.get(key));
                }
                byte[] request = builder.build().getEncodedQuery().getBytes("UTF-8");
                outstream.write(request);
            }

            outstream.close();
            conn.connect();

            // 送信からの戻り値でステータスをチェックする
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                result = true;
            }

        } catch (Exception e) {
            result = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Called only after a successful post, so a failed send leaves the stored schedule untouched.
     */
    private static void saveNextInfo(Context context, String userId, long nowTime, SharedPreferences prefs){

        // 次回送信時刻を計算して保存する
        SharedPreferences.Editor editor = prefs.edit();
        {
            String oldUserId = prefs.getString(PREF_KEY_USER_ID,"");
            if( oldUserId.equals("") || !oldUserId.equals(userId)){
                editor.putString(PREF_KEY_USER_ID,userId);
            }
        }

        {
            // The base hour is chosen once and then reused. A Random seeded with the current time
            // picks 3, 9, 15 or 21, which spreads devices over four daily slots.
            int baseHour = prefs.getInt(PREF_KEY_BASE_HOUR,-1);
            if(baseHour == -1) {
                debugAdidLog("Not found Base Hour.");
                Random random = new Random(nowTime);

                final int[] randToHour = {3, 9, 15, 21};
                int randPos = random.nextInt(randToHour.length);
                baseHour = randToHour[randPos];

                editor.putInt(PREF_KEY_BASE_HOUR,baseHour);
            }

            long nextTime = prefs.getLong(PREF_KEY_NEXT_SEND_TIME,-1);
            // A stored next time that is still in the future is kept, so a send caused by a
            // changed user ID does not move the schedule.
            if(nextTime == -1 || nextTime <= nowTime) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(nowTime);
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.set(Calendar.HOUR_OF_DAY, baseHour);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Example with base hour 15: at 10:00 the next send is 15:00 today. At 16:30
                // today's 15:00 has already passed, so one day is added and the next send is 15:00
                // tomorrow.
                if (calendar.getTimeInMillis() <= nowTime) {
                    // ベース時刻が現在より前の場合は一日プラス
                    calendar.add(Calendar.DATE, 1);
                }
                nextTime = calendar.getTimeInMillis();
                editor.putLong(PREF_KEY_NEXT_SEND_TIME,nextTime);
            }

            debugAdidLog("saveNextInfo: uid=" + userId + ", hour=" + baseHour + ", now=" + nowTime + ", next=" + nextTime + "."  );
        }

        // commit writes synchronously, which is acceptable here because this runs on the
        // background thread.
        editor.commit();
    }

    /**
     * When a post fails nothing is saved, so the next-send time stays past or absent and the next
     * sendAdidWithUid call tries again.
     */
    private static void sendAdidToServer(Context context, String userId, SharedPreferences prefs) {
        mTransState = TransState.RUNNING;
        try {
            long nowTime = System.currentTimeMillis();

            // 送信パラメータの取得
            Map<String, String> params = setPostData(context, userId, nowTime);
            // null comes back when the FireOS branch cannot find its setting, and in that case
            // nothing is posted.
            if(params == null){
                return;
            }

            // 送信
            boolean result = postToServer(SEND_URL, params);
            debugAdidLog("Post result: " + result );

            // 送信に成功した場合は内部に保存
            if(result){
                // 次回の送信日時を保存
                saveNextInfo(context, userId, nowTime,prefs);
                mTransState = TransState.DONE;
            }
            else{
                mTransState = TransState.ERROR;
            }

        } catch (Exception e) {
            mTransState = TransState.ERROR;
        }
    }

    public static void sendAdidWithUid(Application application, String userId) {
        // Always throws. Callers have to use the overload that takes a BuildMode.
        throw new IllegalArgumentException("sendAdidWithUid: Invalid parameter.\nPlease set 3rd parameter (DEBUG or RELEASE).");
    }

    private static Map<String, String> setPostData(Context context, String userId, long time)
            throws GooglePlayServicesNotAvailableException, IOException {
        String adid = null;
        String os;
        boolean optoutFlgBln;

        if (isFireOS()) {
            try {
                os = OS_TYPE_FIREOS;
                ContentResolver resolver = context.getContentResolver();
                // getInt throws SettingNotFoundException when the setting is absent, and the catch
                // below turns that into a null result.
                optoutFlgBln = Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0;
                adid = Settings.Secure.getString(resolver, "advertising_id");
            } catch (Settings.SettingNotFoundException e) {
                // OS未対応
                debugAdidLog("OS version no support");
                return null;
            }
        } else {
            os = OS_TYPE_ANDROID;
            // getAdvertisingIdInfo blocks while it queries Play services and may throw
            // GooglePlayServicesNotAvailableException or IOException. These reach
            // sendAdidToServer, which sets ERROR.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            optoutFlgBln = adInfo.isLimitAdTrackingEnabled();
            adid = adInfo.getId();
        }

        // Limit-ad-tracking true maps to ADID_OPTOUT_ENABLE (1), and false maps to
        // ADID_OPTOUT_DISABLE (2).
        int optoutFlg = optoutFlgBln ? ADID_OPTOUT_ENABLE : ADID_OPTOUT_DISABLE;     // Optout設定

        Map<String, String> params = new HashMap<String, String>();

        // ts is sent in whole seconds; for example, 1700000000999 ms becomes 1700000000.
        params.put("ts", Long.toString(time / 1000L));
        params.put("bundleid", context.getPackageName());
        params.put("uid", userId);
        params.put("os", os);
        params.put("adid", adid);
        params.put("optout", Integer.toString(optoutFlg));
        // The debug flag is added before logging, so the logged map matches what is posted.
        if (mBuildMode == BuildMode.DEBUG) {
            params.put("debug", "1");
            debugPostDataLog(params);
        }
        return params;
    }

    /**
     * Send ADID and optout to server. sendADIDWithUId method can send again when userId change regardless of send time.
     * @param application Application instance
     * @param userId App's user ID
     * @param buildMode BuildMode.DEBUG or BuildMode.RELEASE
     */
    public static void sendAdidWithUid(Application application, String userId,BuildMode buildMode) {
        if (buildMode == BuildMode.DEFAULT) {
            throw new IllegalArgumentException("sendAdidWithUid: Invalid parameter.\nPlease set 3rd parameter (DEBUG or RELEASE).");
        }

        // The mode is stored statically first, so the debug logging in every later step, including
        // the background task, follows this call's setting.
        mBuildMode = buildMode;
        debugAdidLog("sendAdidWithUid: uid=" + userId);

        Context context = application.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // PREPARE is set on the calling thread before the task starts, so a second call that
        // arrives before the background work begins is refused.
        if( canSendAdid(prefs,userId) ) {
            mTransState = TransState.PREPARE;
            execAdidAsyncTask(context,userId,prefs);
        }

        return;
    }

}
