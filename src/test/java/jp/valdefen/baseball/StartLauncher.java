/*
 * Starts the local GameServer from Launch, brings StartActivity up with Launch.startActivity(),
 * prints the URL the WebView last loaded and, if a dialog is showing, the visible texts inside it.
 * The server is stopped in a finally block whether or not the launch succeeds.
 */
package jp.valdefen.baseball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        // The server starts before the try block, so the finally block runs only when there is a
        // server to stop.
        GameServer server = Launch.server();
        try {
            StartActivity activity = Launch.startActivity().get();
            WebView webView = (WebView) activity.findViewById(R.id.webview);
            System.out.println("Page loaded in the web view: " + shadowOf(webView).getLastLoadedUrl());
            // getLatestDialog returns null when no dialog was ever created, and it can return one
            // that has already been dismissed, which is why both conditions are checked.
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

    /**
     * Depth-first walk over the view tree. A view that is not VISIBLE is skipped together with its
     * whole subtree, so labels inside a GONE layout never print. Each non-empty TextView appends "
     * [text]".
     */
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
