package jp.valdefen.baseball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import jp.valdefen.dialog.KeydownMenuDialog;
import jp.valdefen.dialog.ValdefenDialog;
import jp.valdefen.libs.webkit.ValdefenWebChromeClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Launch.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static WebView webView(StartActivity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Returns null for a hidden view rather than its text, so a missing title can be told
        // apart from an empty one.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void splashThenPage() throws Exception {
        StartActivity activity = Launch.startActivity().get();
        WebView webView = webView(activity);

        assertEquals(server.url("/"), shadowOf(webView).getLastLoadedUrl());
        // The splash is hidden once the page has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.splash_view).getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof ValdefenWebChromeClient);

        // receivers registered through the activity are not exported
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter("jp.valdefen.test"));
        // Robolectric records the flags of each registration; the test action picks this one out
        // among the app's receivers.
        int flags = shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("jp.valdefen.test")).findFirst().get().flags;
        // The mask keeps only the two export bits, so other flags cannot affect the check, and the
        // result must be exactly NOT_EXPORTED.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED));
    }

    @Test
    public void jsDialogsSettleTheResult() throws Exception {
        WebView webView = webView(Launch.startActivity().get());
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        String url = server.url("/");
        // confirm() reaches the receiver; Robolectric's shadow records cancel() instead.
        List<Object> confirmed = new ArrayList<>();
        // All results add to one list, so its final contents show which dialogs confirmed and in
        // what order.
        JsResult ok = new JsResult(r -> confirmed.add(r.getResult()));
        JsResult back = new JsResult(r -> confirmed.add(r.getResult()));
        JsResult cancel = new JsResult(r -> confirmed.add(r.getResult()));
        JsPromptResult prompt = new JsPromptResult(r -> confirmed.add(((JsPromptResult) r).getStringResult()));
        JsPromptResult promptBack = new JsPromptResult(r -> confirmed.add(((JsPromptResult) r).getStringResult()));

        // Empty messages get no custom dialog: false leaves these calls to the WebView's own
        // handling.
        assertFalse(client.onJsAlert(webView, url, "", ok));
        assertFalse(client.onJsConfirm(webView, url, "", ok));
        assertFalse(client.onJsPrompt(webView, url, "", "", prompt));

        // The message splits at ~~, with the text after it as the title and the text before it as
        // the body: "本文~~題名" gives title 題名 and body 本文.
        assertTrue(client.onJsAlert(webView, url, "本文~~題名", ok));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ValdefenDialog);
        assertEquals("題名", text(dialog, R.id.text1));
        assertEquals("本文", text(dialog, R.id.text2));
        dialog.findViewById(R.id.button_ok).performClick();
        idle();

        // With nothing before ~~, the message is not split: it is shown whole as the body and the
        // title view is hidden.
        client.onJsAlert(webView, url, "~~本文だけ", back);
        dialog = ShadowDialog.getLatestDialog();
        assertNull(text(dialog, R.id.text1));
        assertEquals("~~本文だけ", text(dialog, R.id.text2));
        // Back on an alert cancels its result instead of confirming it, as wasCancelled shows
        // below.
        dialog.onBackPressed();
        idle();

        assertTrue(client.onJsConfirm(webView, url, "よろしいですか", cancel));
        // The cancel button on a confirm dialog cancels the result; nothing is added to the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        idle();

        assertTrue(client.onJsPrompt(webView, url, "名前", "", prompt));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("たろう");
        // OK on a prompt confirms with the typed text, which becomes the list's second entry.
        dialog.findViewById(R.id.button_ok).performClick();
        idle();

        // back cancels a prompt, whatever was typed
        client.onJsPrompt(webView, url, "名前", "", promptBack);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit1)).setText("じろう");
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();

        // Only the first alert's OK and the prompt's OK confirmed; every other dialog ended by
        // cancelling.
        assertEquals(List.of(true, "たろう"), confirmed);
        assertTrue(shadowOf(back).wasCancelled());
        assertTrue(shadowOf(cancel).wasCancelled());
        assertTrue(shadowOf(promptBack).wasCancelled());
        // dialog still refers to the first prompt's dialog, which its OK closed.
        assertFalse(dialog.isShowing());
    }

    private static Dialog menu(StartActivity activity, int item) {
        // Only a key-down event is sent, and the menu dialog is expected to open from it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof KeydownMenuDialog);
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.menuItemsLayout);
        // Exactly three rows; indexes 0 to 2 are reload, top and quit, as the title check in
        // menuKeyItems confirms.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(item).performClick();
        idle();
        // Each item closes the menu after its click.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void menuKeyItems() throws Exception {
        StartActivity activity = Launch.startActivity().get();
        WebView webView = webView(activity);
        // Moves the WebView off the top page first, so item 1's load of the top URL is a real
        // change and not the URL already recorded.
        activity.loadUrl(server.url("/other"));

        Dialog dialog = menu(activity, 0);
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.menuItemsLayout);
        String[] titles = {"再読み込み", "トップへ", "アプリ終了"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.titleText)).getText().toString());
        }
        // Item 0 reloads in place: one reload call, and the last loaded URL stays as it was.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        menu(activity, 1);
        assertEquals(server.url("/"), shadowOf(webView).getLastLoadedUrl());
        menu(activity, 2);
        // Item 2 finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeNoticeOncePerVersion() throws Exception {
        Launch.startActivity();
        // The first launch leaves the update notice as the latest dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("アップデートのお知らせ", text(notice, R.id.text1));
        assertTrue(text(notice, R.id.text2).startsWith("・アプリの動作を安定させました"));
        notice.findViewById(R.id.button_ok).performClick();
        idle();
        assertFalse(notice.isShowing());

        // The count of dialogs shown so far; a second launch adds none, so the notice does not
        // come back for the same version.
        int shown = ShadowDialog.getShownDialogs().size();
        Launch.startActivity();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void failedLocationSendRetries() throws Exception {
        StartActivity activity = Launch.startActivity().get();
        server.stop();
        activity.sendLocations("35.68,139.76", true);

        // The failure shows an error dialog once the send's work on another thread has ended.
        assertTrue(Launch.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("通信エラー", shadowOf(dialog).getTitle());
        server.start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A /location request after the restart shows that the retry happened, and its locations
        // parameter carries the same string.
        assertTrue(Launch.idleUntil(() -> server.requests().stream().anyMatch(r -> r.path.equals("/location"))));
        assertEquals("35.68,139.76", server.requests().get(server.requests().size() - 1).params.get("locations"));
    }

    @Test
    public void appSchemeUrlOpensThatPage() throws Exception {
        // A first launch from a link: the page's scheme is known only once the settings are.
        String page = server.url("/news?id=7");
        // The app's scheme replaces http, the same rewrite the notification tap uses.
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(page.replace("http:", "exampleapp:")));

        // The link is the activity's starting intent, so it is present before the settings have
        // arrived.
        WebView webView = webView(Robolectric.buildActivity(StartActivity.class, tap).setup().get());

        assertTrue(Launch.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null));
        // The loaded URL is the link with http restored, not the top page.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
