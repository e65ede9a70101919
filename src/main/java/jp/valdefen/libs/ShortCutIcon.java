/*
 * Asks the launcher to pin a home-screen shortcut that opens StartActivity, labelled with the app
 * name.
 */
package jp.valdefen.libs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import jp.valdefen.baseball.R;
import jp.valdefen.baseball.StartActivity;

/**
 * ホーム画面のショートカット
 */
public class ShortCutIcon {

    /**
     * StartActivity を開くショートカットをホーム画面に作成するよう依頼します．
     */
    public static void createAppShortCutIcon(Activity activity) {
        Intent intent = new Intent(activity, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // The fixed id "app" makes every request refer to the same shortcut.
        ShortcutInfo info = new ShortcutInfo.Builder(activity, "app")
                .setShortLabel(activity.getString(R.string.app_name))
                .setIcon(Icon.createWithResource(activity, R.drawable.ic_notification_large))
                .setIntent(intent)
                .build();
        // No callback is given, so the caller is never told whether the user accepted the pin.
        activity.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
    }
}
