/*
 * A preference with a confirmation dialog that hands the OK press to the callback set through
 * setCallback, passing the preference's key and the preference itself. Other buttons, or a press
 * with no callback set, get only the base class's handling.
 */
package jp.valdefen.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * 確認ダイアログ付きの設定項目．OKボタンが押されると，コールバックに項目のキーを渡します．
 */
public class ValdefenDialogPreference extends DialogPreference {

    public interface ValdefenDialogPreferenceCallback {
        void onClickPositiveButton(String key, ValdefenDialogPreference pref);
    }

    private ValdefenDialogPreferenceCallback callback;

    public ValdefenDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ValdefenDialogPreferenceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The base class's click handling runs first for every button, before the callback is
        // considered.
        super.onClick(dialog, which);
        if (which == DialogInterface.BUTTON_POSITIVE && callback != null) {
            callback.onClickPositiveButton(getKey(), this);
        }
    }
}
