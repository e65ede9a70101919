/*
 * Gives the app's activities a shared modal progress dialog in an indeterminate or determinate
 * layout, WebView cookie helpers, receiver registration that is non-exported on newer Android,
 * typed access to the application and its Config, and a notification permission request.
 * Background threads such as SplashThread reach the UI by posting to handler, which runs on the
 * main looper.
 */
package jp.valdefen.baseball;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.valdefen.config.Config;
import jp.valdefen.util.PermissionCommandList;

import androidx.core.content.ContextCompat;

abstract class BaseActivity extends Activity {
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each show call replaces this, so dismiss and progress-bar lookups act on the latest dialog
     * only.
     */
    protected Dialog dialog;
    protected TextView dialogMessage;

    protected void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    protected void showProgressDialog(String message, boolean flag) {
        showDialogWithMessage(message, flag, true);
    }

    protected void showDeterminateProgressDialog(String message) {
        showDeterminateProgressDialog(message, true);
    }

    protected void showDeterminateProgressDialog(String message, boolean flag) {
        showDialogWithMessage(message, flag, false);
    }

    /**
     * cancel goes to setCancelable and flag picks the layout, true for the indeterminate one; both
     * layouts need a progressDialogMessage view. Creating and showing a Dialog requires the UI
     * thread.
     */
    private void showDialogWithMessage(String message, boolean cancel, boolean flag) {
        dialog = new Dialog(this, AppResources.style.Dialog);
        dialog.setCancelable(cancel);

        if (flag) {
            dialog.setContentView(AppResources.layout.custom_progress_dialog);
        } else {
            dialog.setContentView(AppResources.layout.custom_determinate_progress_dialog);
        }

        dialogMessage = (TextView) dialog.findViewById(AppResources.id.progressDialogMessage);
        dialogMessage.setText(message);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place when the window is built.
        setTheme(AppResources.style.Theme_OptOutEdgeToEdge);
        super.onCreate(savedInstanceState);
    }

    protected void dismissProgressDialog() {
        // Posting lets worker threads call this; the checks run later on the main thread, so a
        // dialog that is already closed is skipped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public ProgressBar getDeterminateProgressBar() {
        // Null when no dialog exists or it is hidden, so callers must check before updating
        // progress.
        if (dialog != null && dialog.isShowing()) {
            return (ProgressBar) dialog.findViewById(AppResources.id.progressDialogAnimationImage);
        }
        return null;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 an exported or non-exported flag is required, so every receiver
            // registered through this activity is not exported.
            return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    public void setCookie(String domain, String key, String value) {
        CookieManager cm = CookieManager.getInstance();
        // Key sid and value abc give sid=abc; path=/; which covers every path on the domain.
        String setString = key + "=" + value + "; path=/;";
        CookieSyncManager.createInstance(this);
        cm.setCookie(domain, setString);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Splits the domain's cookie header on semicolons, trims each part and returns the text after
     * the first key= match, so key sid in lang=ja; sid=abc gives abc while a cookie named sid2
     * never matches. Returns null when the domain has no cookies or none match.
     */
    public String getCookie(String domain, String key) {
        CookieManager cm = CookieManager.getInstance();
        String cookieString = cm.getCookie(domain);
        // 該当ドメインのCookieが無い場合
        if (cookieString == null) {
            return null;
        }
        String[] cookies = cookieString.split(";");
        for (int i = 0; i < cookies.length; i++) {
            cookies[i] = cookies[i].trim();
            if (cookies[i].startsWith(key + "=")) {
                String value = cookies[i].substring(key.length() + 1);
                return value;
            }
        }
        return null;
    }

    public String getCookieString(String domain) {
        return CookieManager.getInstance().getCookie(domain);
    }

    @Override
    public ValdefenApplication getApplicationContext() {
        return (ValdefenApplication) super.getApplicationContext();
    }

    public Config getConfig() {
        ValdefenApplication application = (ValdefenApplication) getApplication();
        return application.getConfig();
    }

    protected void requestDialogNotification(Activity activity) {
        // Requests only on API 33 and later, only when the permission is missing and no rationale
        // should be shown; the request goes through the activity argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // パーミッション要求ダイアログを表示
                    PermissionCommandList.RequestNotificationPermission(activity);
                }
            }
        }
    }
}
