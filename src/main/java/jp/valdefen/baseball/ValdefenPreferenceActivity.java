/*
 * Settings screen built from R.xml.preferences. onCreate handles the carrier authentication
 * category: it removes the category when the carrier check fails, disables its two buttons without
 * mobile connectivity, and otherwise makes them open fixed web pages. It also registers itself as
 * the shortcut dialog's callback. Each onResume rewrites the location summary from the
 * application's network and GPS flags. Back always returns RESULT_OK, and the progress-dialog
 * helpers post to the main thread so any thread may call them.
 */
package jp.valdefen.baseball;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.valdefen.libs.ShortCutIcon;
import jp.valdefen.prefs.ValdefenDialogPreference;

/**
 * 設定画面
 */
public class ValdefenPreferenceActivity extends PreferenceActivity implements
        ValdefenDialogPreference.ValdefenDialogPreferenceCallback {
    public static final String EXTRA_NOTIFICATION_SETTING_VALUE = "value_notification";
    public static final String EXTRA_CHANGED_NOTIFICATION = "changedNotification";
    public static final String EXTRA_CHANGED_SORTINGAPP = "changedSotringApp";

    /**
     * Bound to the main looper, so posted dialog work runs on the UI thread whichever thread calls
     * the helpers.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last dialog made by showProgressDialog. It is touched only inside runnables posted
     * to handler.
     */
    private Dialog progressDialog;

    /**
     * Assigned in onCreate and read in onResume, which the lifecycle always runs afterwards.
     */
    private Preference locationServicePref;

    /**
     * ショートカット作成OKボタンが押された．
     */
    private void onClickCreateShortCutPositiveButton() {
        ShortCutIcon.createAppShortCutIcon(this);
    }

    /**
     * 位置情報サービスの項目に，現状の設定を表示します．
     */
    private void setLocationServicePrefSummary() {
        boolean networkSetting = ((ValdefenApplication) getApplication()).isNetworkLocationEnabled();
        boolean gpsSetting = ((ValdefenApplication) getApplication()).isGPSLocationEnabled();

        // The summary resource needs two format slots, filled in order with the network flag and
        // then the GPS flag. Each slot gets する when enabled and しない when not, and the result is
        // parsed as HTML.
        locationServicePref.setSummary(Html.fromHtml(String.format(
                getString(R.string.pref_location_services_summary),
                networkSetting ? "する" : "しない",
                gpsSetting ? "する" : "しない")));
    }

    protected void dismissProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checks both null and isShowing, so a dismiss before any show, or a second
                // dismiss, does nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClickPositiveButton(String key, ValdefenDialogPreference pref) {
        // Only the shortcut key acts; positive clicks from other dialog preferences are ignored.
        if (getString(R.string.pref_key_create_shortcut).equals(key)) {
            onClickCreateShortCutPositiveButton();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.preferences);

        // 位置情報サービス設定の項目
        this.locationServicePref = findPreference(
                getString(R.string.pref_key_location_service));

        // 認証キャンセルボタンの処理
        Preference clearAuthKeyPref = findPreference(getString(R.string.pref_key_docomospmode));
        // 許可申請ボタン
        Preference authPermitkeyPref = findPreference(getString(R.string.pref_key_docomospmode2));
        PreferenceCategory clearAuthKeCategoryPrefs = (PreferenceCategory) findPreference(getString(R.string.prefs_category_docomospmode_category));
        // getApplicationContext is overridden below to return ValdefenApplication, which supplies
        // the carrier and connectivity checks.
        if (!getApplicationContext().isCarrierDoCoMo()) {
            // docomo端末以外の場合は，spモード認証の項目を削除する．
            getPreferenceScreen().removePreference(clearAuthKeCategoryPrefs);
        } else if (!getApplicationContext().isMobileConnectivity()) {
            // モバイル接続可能環境ではない場合は，spモード認証ボタンは操作できないようにする．
            clearAuthKeyPref.setEnabled(false);
            // The category stays visible, and the summaries state why the buttons are disabled.
            clearAuthKeyPref.setSummary(R.string.prefs_needed_mobile_connectivity);
            authPermitkeyPref.setEnabled(false);
            authPermitkeyPref.setSummary(R.string.prefs_needed_mobile_connectivity);
        } else {
            clearAuthKeyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each button passes its fixed page to ACTION_VIEW and returns true to mark
                    // the click handled.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://spmode.ne.jp/setting/apiControlAuthKeyClean.do")));
                    return true;
                }
            });

            authPermitkeyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://spmode.ne.jp/setting/apiUsePermitAuthAction.do?apikey=YOUR_SPMODE_API_KEY")));
                    return true;
                }
            });
        }

        ValdefenDialogPreference createShortCut = (ValdefenDialogPreference) findPreference(getString(R.string.pref_key_create_shortcut));
        // The cast requires this key to be a ValdefenDialogPreference in the XML. Its positive
        // button then reaches onClickPositiveButton.
        createShortCut.setCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back consumes the event and always reports RESULT_OK with an empty Intent, so the
            // result code never signals a change.
            setResult(RESULT_OK, new Intent());
            finish();
            return true;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume, so changes made in system location settings show after
        // returning.
        setLocationServicePrefSummary();
    }

    protected void showProgressDialog(final String message, final boolean cancelable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new Dialog(ValdefenPreferenceActivity.this, R.style.Dialog);
                progressDialog.setCancelable(cancelable);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                TextView text = (TextView) progressDialog.findViewById(R.id.progressDialogMessage);
                text.setText(message);
                progressDialog.show();
            }
        });
    }

    /**
     * The override narrows the return type; the cast throws ClassCastException if the application
     * is not a ValdefenApplication.
     */
    @Override
    public ValdefenApplication getApplicationContext() {
        return (ValdefenApplication) super.getApplicationContext();
    }
}
