package jp.valdefen.baseball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import gameserver.GameServer;
import jp.valdefen.config.Config;
import jp.valdefen.config.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashThreadTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Launch.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String loaded(StartActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static AlertDialog alertShown() throws InterruptedException {
        // The result of idleUntil is ignored here; if no dialog showed, the caller's next use of
        // the returned dialog fails instead.
        Launch.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstLaunchKeepsSettingsSetsCookiesAndLoadsPage() throws Exception {
        StartActivity activity = Launch.startActivity().get();

        assertEquals("/settings", server.requests().get(0).path);
        assertEquals(server.url("/"), loaded(activity));
        // Cleared as a new process would start, so the checks below see what the first launch kept
        // rather than what is still in memory.
        UrlConfig.clearAll();
        Config config = new Config(activity);
        assertEquals(server.url("/location"), config.getUrlOfLocationPost());
        assertEquals("127.0.0.1", config.getCookieDomain());
        String cookies = CookieManager.getInstance().getCookie("127.0.0.1");
        // Each check is a substring test, because CookieManager returns all the host's cookies in
        // one string; that string is also the failure message.
        assertTrue(cookies, cookies.contains("appVersion=64"));
        assertTrue(cookies, cookies.contains("osVersion=35"));
        assertTrue(cookies, cookies.contains("appType=android"));
    }

    @Test
    public void secondLaunchStartsWithoutWaitingForSettings() throws Exception {
        Launch.startActivity();
        server.stop();

        StartActivity second = Launch.startActivity().get();

        assertEquals(server.url("/"), loaded(second));
        // No error dialog appears either, so the unreachable server did not hold up or stop the
        // start.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void settingsErrorAfterThreeTries() throws Exception {
        // The stand-in answers 404 for an unknown path, so each try is recorded.
        Config.URL_SETTINGS = server.url("/missing");
        // Built directly, not with Launch.startActivity, because no page is ever loaded here to
        // wait for.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        AlertDialog dialog = alertShown();
        // Three requests to /missing: the settings fetch is tried three times before the error is
        // shown.
        assertEquals(3, server.requests().size());
        assertEquals("設定エラー", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.settings_error_occurred), shadowOf(dialog).getMessage());
        // When settings fail, no page is loaded at all.
        assertNull(loaded(activity));
        // The neutral button ends the activity; idling runs the click's posted work before
        // isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsErrorAndRetryWaitsThenStartsOver() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the test can bring the network back later.
        NetworkInfo active = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        AlertDialog error = alertShown();
        assertEquals("通信エラー", shadowOf(error).getTitle());
        assertTrue(server.requests().isEmpty());
        // The splash holds the screen: no page yet, and the menu key is not taken.
        View splash = activity.findViewById(R.id.splash_view);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNull(loaded(activity));
        // onKeyDown returns false for MENU, leaving the key unhandled while the splash is up.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

        // The retry shows a progress dialog that waits for the network; the network comes back
        // only after that click, so the dialog can be caught showing.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(active);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.waiting_for_network),
                ((TextView) progress.findViewById(R.id.progressDialogMessage)).getText().toString());

        // Once the network is back the launch starts over and loads the top page, and both the
        // progress dialog and the splash are gone.
        assertTrue(Launch.idleUntil(() -> loaded(activity) != null));
        assertEquals(server.url("/"), loaded(activity));
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, splash.getVisibility());
    }
}
