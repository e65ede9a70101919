package jp.valdefen.baseball;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import jp.valdefen.config.Config;
import jp.valdefen.config.UrlConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts StartActivity as the system does, against a game-server stand-in.
 */
public final class Launch {

    private Launch() {
    }

    /**
     * Starts a game-server stand-in and points the settings URL at it. UrlConfig is cleared, as
     * each test is a new install in a new process.
     */
    public static GameServer server() throws Exception {
        UrlConfig.clearAll();
        GameServer server = new GameServer().start();
        // URL_SETTINGS is static, so each test points it at its own server before any activity
        // starts.
        Config.URL_SETTINGS = server.url("/settings");
        return server;
    }

    /** Runs the main looper, while other threads work, until the condition holds (10 s at most). */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms sleep give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            // Robolectric's paused main looper runs posted work, such as onPostExecute, only when
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Creates StartActivity and waits until the splash has finished and the page is loaded. */
    public static ActivityController<StartActivity> startActivity() throws InterruptedException {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        WebView webView = (WebView) controller.get().findViewById(R.id.webview);
        // The wait's result is dropped; callers assert on the loaded URL themselves.
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return controller;
    }
}
