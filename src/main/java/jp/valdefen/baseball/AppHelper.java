/*
 * Static bridge from Unity into the Android host. Most methods forward straight to the
 * StartActivity stored by init, so init must run before they are used or they throw
 * NullPointerException. The asset helpers build a fresh Config on each call to read the session
 * id, cookie domain and version name, and getAsset starts AssetService for a category.
 * onUnityInitComplete prunes week-old cached files before it reports readiness. The four
 * permission checks go through RuntimePermissionManager on the activity they are given, and report
 * back to Unity by sending the string true or false to the NativeReceiver object.
 */
package jp.valdefen.baseball;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateUtils;
import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import jp.valdefen.config.Config;
import jp.valdefen.libs.AssetInfo;
import jp.valdefen.libs.AssetService;
import jp.valdefen.util.NativeFileAccess;

import androidx.core.content.ContextCompat;

/**
 * Unityとの連携用
 */
public class AppHelper {
    private static final String TAG = "AppHelper";

    /**
     * Set only by init. A later init call replaces it, so every forwarder targets the most
     * recently passed activity.
     */
    public static StartActivity mStartActivity;

    public static boolean IsPermissionGranted(Activity startActivity, String name) {
        // Before API 23 (M), permissions are granted at install time, so there is nothing to check
        // at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(startActivity, name) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static void ProcessKillCommit() {
        // Finishing the host activity comes before killing the current process by its own pid, so
        // the finish request is issued before the process goes away.
        mStartActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void closeUnityViewComplete(String gameEnd, int mode) {
        mStartActivity.closeUnityViewComplete(gameEnd, mode);
    }

    public static String getAnotherString(String key) {
        return mStartActivity.getAnotherString(key);
    }

    /**
     * アセット配信
     */
    @SuppressWarnings("unused")
    public static int getAsset(String category) {
        @SuppressWarnings("unused")
        AssetInfo assetInfo = new AssetInfo(mStartActivity);

        // The category travels under the "asset" extra and the download happens in the service.
        // The method returns 0 whatever the service later does.
        Intent intent = new Intent(mStartActivity, AssetService.class);
        intent.putExtra("asset", category);
        mStartActivity.startService(intent);

        return 0;
    }

    /**
     * アセットをDLする際に必要となるCookieを渡す
     */
    public static String getAssetCookie() {
        Config config = new Config(mStartActivity);
        String assetCookie = config.getSession().getSid();
        // A missing session id becomes an empty string, so Unity always receives a non-null cookie
        // value.
        if (assetCookie == null) {
            assetCookie = "";
        }

        return assetCookie;
    }

    /**
     * アセットをDLする際に必要となるドメインを渡す
     */
    public static String getAssetDomain() {
        Config config = new Config(mStartActivity);

        return config.getCookieDomain();
    }

    /**
     * アセットをDLする際に必要となるバージョンを渡す
     */
    public static String getAssetVersion() {
        Config config = new Config(mStartActivity);

        return config.getVersionName();
    }

    public static String getBaseUrl() {
        return mStartActivity.getBaseUrl();
    }

    public static String getImageBaseUrl() {
        return mStartActivity.getImageBaseUrl();
    }

    public static int getVersionCode() {
        return mStartActivity.getVersionCode();
    }

    /**
     * Takes no URL and only hides the web view.
     */
    public static void hideWebViewFromJsonNotShowMenu() {
        mStartActivity.hideWebView();
    }

    public static void init(StartActivity startActivity) {
        mStartActivity = startActivity;
    }

    public static void miniGameFinished(boolean gameEnd) {
        mStartActivity.miniGameFinished(gameEnd);
    }

    /**
     * 一週間以上アクセスされていないファイルを削除してから初期化完了を通知する
     */
    public static void onUnityInitComplete(String filepath, String authCookie) {
        // listFiles returns null when filepath is not a readable directory. In that case nothing
        // is pruned, but the readiness notice below is still sent.
        File target = new File(filepath);
        // ディレクトリ下のファイルをすべて取得
        File files[] = target.listFiles();
        // Example: a file last accessed eight days ago gives 691,200,000 ms, which is above
        // WEEK_IN_MILLIS (604,800,000), so it is deleted; a file accessed six days ago is kept.
        // Only the direct entries of the directory are examined.
        if (files != null) {
            // 現在の時間を取得
            long time = System.currentTimeMillis();

            // ファイル数だけ実行
            for (int i = 0; i < files.length; i++) {
                // ファイルの最終アクセス時間を取得(秒をミリ秒に変換)
                long accessTime = NativeFileAccess.getAccessTime(filepath + "/"
                        + files[i].getName()) * 1000L;
                // もし指定期間以上経ったファイルならば、削除する
                if ((time - accessTime) > DateUtils.WEEK_IN_MILLIS) {
                    // The access time comes back in seconds and is scaled by 1000 first. If delete
                    // fails, the result is ignored.
                    files[i].delete();
                }
            }
        }

        // Readiness is reported only after pruning finishes, and authCookie is passed through
        // unchanged.
        mStartActivity.onUnityInitComplete(authCookie);
    }

    public static void openUnityViewComplete(String gameEnd) {
        mStartActivity.openUnityViewComplete(gameEnd);
    }

    public static void playBGM(String bgm, int bgmCount, boolean isFade) {
        mStartActivity.playBGM(bgm, bgmCount, isFade);
    }

    public static void playBGMVolume(String bgm, int bgmCount, float vol, boolean isFade) {
        mStartActivity.playBGMVolume(bgm, bgmCount, vol, isFade);
    }

    public static int playSE(int se, int playCount) {
        return mStartActivity.playSE(se, playCount);
    }

    public static void questFinished(String gameEnd) {
        mStartActivity.questFinished(gameEnd);
    }

    public static void sendJsonDataToServer(String json) {
        mStartActivity.sendJsonDataToServer(json);
    }

    public static void setLocalNotification(int hour, int minute, String subject, String message,
            String titalNotificationId, String imgUrl) {
        mStartActivity.setNotificationAlarm(hour, minute, subject, message, titalNotificationId,
                imgUrl);
    }

    public static void showWebViewFromJson(String url) {
        // This differs from showWebViewFromJsonNotShowMenu only in the boolean given to
        // showWebView: true here, false there.
        mStartActivity.showWebView(url, true);
    }

    public static void showWebViewFromJsonNotShowMenu(String url) {
        mStartActivity.showWebView(url, false);
    }

    public static void startVibration() {
        // The pattern is fixed at { 0, 300 } and passed with false; no caller input changes it.
        long[] pattern = { 0, 300 };
        mStartActivity.startVibrate(pattern, false);
    }

    public static void stopBGM() {
        mStartActivity.stopBGM();
    }

    public static void stopSE(int seIndex) {
        mStartActivity.stopSE(seIndex);
    }

    public static void unityViewLongClicked() {
        mStartActivity.unityViewLongClicked();
    }

    public static void consoleLog(String message) {
    }

    public static void battleFinished(String str) {
        mStartActivity.battleFinished(str);
    }

    public static void calcelLocalNotification(int requestCode) {
        mStartActivity.cancelNotificationAlarm(requestCode);
    }

    @JavascriptInterface
    public static void checkAccessCoarseLocationPermission(Activity activity) {
        // Works on the activity passed in, not mStartActivity, so it does not depend on init. When
        // the request reports finished, isGranted decides whether Unity gets "true" or "false".
        RuntimePermissionManager.getInstance()
                .checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                .setOnFinishedListener(new RuntimePermissionRequest.OnFinishedListener() {
                    @Override
                    public void onFinished(RuntimePermissionRequest request) {
                        String jsonStr = request.isGranted() ? "true" : "false";

                        // UnitySendMessage targets the Unity object NativeReceiver and the named
                        // method, with one string argument.
                        UnityPlayer.UnitySendMessage("NativeReceiver",
                                "OnCheckAccessCoarseLocationPermission", jsonStr);
                    }
                });
    }

    @JavascriptInterface
    public static void checkAccessFineLocationPermission(Activity activity) {
        // Same flow as the coarse-location check, but for ACCESS_FINE_LOCATION, replying through
        // OnCheckAccessFineLocationPermission.
        RuntimePermissionManager.getInstance()
                .checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                .setOnFinishedListener(new RuntimePermissionRequest.OnFinishedListener() {
                    @Override
                    public void onFinished(RuntimePermissionRequest request) {
                        String jsonStr = request.isGranted() ? "true" : "false";
                        UnityPlayer.UnitySendMessage("NativeReceiver",
                                "OnCheckAccessFineLocationPermission", jsonStr);
                    }
                });
    }

    @JavascriptInterface
    public static void checkWriteExternalStoragePermission(Activity activity) {
        // Same flow as the coarse-location check, but for WRITE_EXTERNAL_STORAGE, replying through
        // OnCheckWriteExternalStoragePermission.
        RuntimePermissionManager.getInstance()
                .checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setOnFinishedListener(new RuntimePermissionRequest.OnFinishedListener() {
                    @Override
                    public void onFinished(RuntimePermissionRequest request) {
                        String jsonStr = request.isGranted() ? "true" : "false";
                        UnityPlayer.UnitySendMessage("NativeReceiver",
                                "OnCheckWriteExternalStoragePermission", jsonStr);
                    }
                });
    }

    @JavascriptInterface
    public static void checkWriteReadPhoneStatePermission(Activity activity) {
        // Same flow as the coarse-location check, but for READ_PHONE_STATE, replying through
        // OnCheckWriteReadPhoneStatePermission.
        RuntimePermissionManager.getInstance()
                .checkPermission(activity, Manifest.permission.READ_PHONE_STATE)
                .setOnFinishedListener(new RuntimePermissionRequest.OnFinishedListener() {
                    @Override
                    public void onFinished(RuntimePermissionRequest request) {
                        String jsonStr = request.isGranted() ? "true" : "false";
                        UnityPlayer.UnitySendMessage("NativeReceiver",
                                "OnCheckWriteReadPhoneStatePermission", jsonStr);
                    }
                });
    }
}
