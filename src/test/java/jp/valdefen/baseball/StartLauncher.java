package jp.valdefen.baseball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import gameserver.GameServer;
import jp.valdefen.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches StartActivity under Robolectric against the game-server
 * stand-in, lets the splash finish and prints what the screen shows. Its name keeps it out of the
 * default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void launch() throws Exception {
        GameServer server = new GameServer().start();
        try {
            Config.URL_SETTINGS = server.url("/settings");
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            WebView webView = (WebView) activity.findViewById(R.id.webview);
            for (int i = 0; i < 300 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Page loaded in the web view: " + shadowOf(webView).getLastLoadedUrl());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                StringBuilder text = new StringBuilder();
                collectTexts(dialog.getWindow().getDecorView(), text);
                System.out.println("Dialog shown:" + text);
            }
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
