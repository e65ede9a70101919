/*
 * Calls the static AppHelper and PermissionCommandList entry points that Unity uses, against a
 * StartActivity launched by Launch with a local GameServer. Effects are checked through
 * Robolectric shadows: SoundPool and MediaPlayer playback, vibration, alarms and notifications,
 * file pruning, permission answers in UnityPlayer.sent, WebView loads, AssetService runs and
 * server requests. Each test gets a fresh server and activity in launch(), and stop() shuts the
 * server down. UnityPlayer.sent is a static list, so it is cleared both before and after each test
 * to keep one test's messages out of the next.
 */
package jp.valdefen.baseball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import gameserver.GameServer;
import jp.valdefen.dialog.KeydownMenuDialog;
import jp.valdefen.libs.AssetService;
import jp.valdefen.util.PermissionCommandList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Unity's calls into the app: AppHelper's statics on a launched StartActivity. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /**
     * Gives each test its own new directory, removed afterwards; only the file-pruning test uses
     * it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GameServer server;
    private StartActivity activity;
    private WebView webView;

    /**
     * The server is started before the activity, and the WebView is looked up only after
     * Launch.startActivity() has returned the running activity.
     */
    @Before
    public void launch() throws Exception {
        UnityPlayer.sent.clear();
        server = Launch.server();
        activity = Launch.startActivity().get();
        webView = (WebView) activity.findViewById(R.id.webview);
    }

    @After
    public void stop() {
        server.stop();
        UnityPlayer.sent.clear();
    }

    /**
     * JavaScript that the app hands to the page shows up here as the loaded URL, so tests search
     * it for calls such as Baseball.onUnityInitComplete.
     */
    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Runs every task already queued on the main looper, so posted click handlers and UI work
     * finish before the next assertion.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's SoundPool, once SoundLoadTask has loaded the last SE. */
    private ShadowSoundPool loadedPool() throws Exception {
        // Polls until a play of se065 returns a non-zero stream id, and fails the test if
        // idleUntil gives up first. The pool itself is read by reflection from the activity's
        // mSoundPool field.
        assertTrue(Launch.idleUntil(() -> AppHelper.playSE(65, 1) != 0));
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool"));
    }

    @Test
    public void soundsLoadOnlyTheSeResourcesThatExist() throws Exception {
        ShadowSoundPool pool = loadedPool();
        List<String> raws = new ArrayList<>();
        for (Field f : R.raw.class.getFields()) {
            raws.add(f.getName());
        }
        for (int i = 0; i < 66; i++) {
            String name = String.format("se%03d", i);
            assertEquals(name, raws.contains(name), AppHelper.playSE(i, 1) != 0);
        }
        assertTrue(pool.wasResourcePlayed(R.raw.se002));
        assertTrue(pool.wasResourcePlayed(R.raw.se065));
    }

    @Test
    public void sePlaysAndStops() throws Exception {
        ShadowSoundPool pool = loadedPool();
        // Drops the plays made by loadedPool's probe, so the playback lists below hold only this
        // test's calls.
        pool.clearPlayed();
        int stream = AppHelper.playSE(2, 3);
        assertTrue(stream != 0);
        AppHelper.playSE(4, 0);
        // playCount 3 loops twice more; 0 loops without end
        assertEquals(2, pool.getResourcePlaybacks(R.raw.se002).get(0).loop);
        assertEquals(-1, pool.getResourcePlaybacks(R.raw.se004).get(0).loop);
        // SoundPool.stop is native and a no-op here: this only shows the call goes through
        AppHelper.stopSE(stream);
    }

    @Test
    public void bgmPlaysFadesRepeatsAndStops() {
        // Registers se002's android.resource URI with a length of 60000 ms, so the shadow player
        // recognises this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName()
                + "/" + R.raw.se002), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer as it is created, so players.get(0) is the first BGM's player
        // and players.get(1) is the second's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        AppHelper.playBGM("se002", 0, false);
        MediaPlayer first = players.get(0);
        assertEquals(State.STARTED, shadowOf(first).getState());
        assertTrue(first.isLooping());
        assertEquals(1f, shadowOf(first).getLeftVolume(), 0f);

        // Starting a second BGM ends the first player and creates a new one. With these arguments
        // the new player starts silent and does not loop.
        AppHelper.playBGMVolume("se002", 2, 0.5f, true);
        assertEquals(State.END, shadowOf(first).getState());
        MediaPlayer second = players.get(1);
        assertFalse(second.isLooping());
        assertEquals(0f, shadowOf(second).getLeftVolume(), 0f);
        // Advances the main looper's clock by one second so the posted volume steps run; the
        // volume should then have reached 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.5f, shadowOf(second).getLeftVolume(), 0.001f);
        // played twice: the first end starts it again, the second does not
        shadowOf(second).invokeCompletionListener();
        assertEquals(State.STARTED, shadowOf(second).getState());
        shadowOf(second).invokeCompletionListener();
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(second).getState());

        AppHelper.stopBGM();
        assertEquals(State.END, shadowOf(second).getState());
        // A name with no raw resource creates no player, so the count stays at the two created
        // earlier.
        AppHelper.playBGM("bgm_none", 0, false);
        assertEquals(2, players.size());
    }

    @Test
    public void vibrates() {
        AppHelper.startVibration();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // The pattern {0, 300} means no delay and then 300 ms of vibration, and a repeat index of
        // -1 plays the pattern once.
        assertArrayEquals(new long[] {0, 300}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void alarmFiresNotificationAndCancelledOneIsNotScheduled() throws Exception {
        // a time already gone today rings tomorrow, one still to come rings today
        long now = System.currentTimeMillis();
        Calendar past = Calendar.getInstance();
        past.setTimeInMillis(now - 60000);
        Calendar soon = Calendar.getInstance();
        soon.setTimeInMillis(now + 120000);
        // The first alarm carries tag "7" and an image URL on the local server. The third, tag
        // "9", is cancelled straight away, so exactly two alarms should remain scheduled.
        AppHelper.setLocalNotification(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), "subject", "message",
                "7", server.url("/img/100x100.png"));
        AppHelper.setLocalNotification(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), "soon", "m", "8", "");
        AppHelper.setLocalNotification(10, 0, "other", "cancelled", "9", "");
        AppHelper.calcelLocalNotification(9);

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Sorting by trigger time puts the "soon" alarm first and the "past" alarm, moved to
        // tomorrow, second.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms().stream()
                .sorted(Comparator.comparingLong(a -> a.triggerAtTime)).collect(Collectors.toList());
        assertEquals(2, scheduled.size());
        long today = scheduled.get(0).triggerAtTime - now;
        long tomorrow = scheduled.get(1).triggerAtTime - now;
        // Worked bounds: soon is now + 120 s truncated to its minute, so it rings between 60 and
        // 120 s ahead. Past is now − 60 s truncated to its minute plus one day, so it rings
        // between 24 h − 120 s and 24 h − 60 s ahead, which lies inside the 22–24 h window.
        assertTrue(today + "", today > 0 && today <= 120000);
        assertTrue(tomorrow + "", tomorrow > Duration.ofHours(22).toMillis() && tomorrow <= Duration.ofDays(1).toMillis());

        // Fires tomorrow's alarm, the one set up with title "subject" and tag "7". Its
        // notification is looked up by that tag, with the app_name string id as the notification
        // id.
        alarms.fireAlarm(scheduled.get(1));
        ShadowNotificationManager nm = shadowOf(activity.getSystemService(NotificationManager.class));
        assertTrue(Launch.idleUntil(() -> nm.size() == 1));
        Notification n = nm.getNotification("7", R.string.app_name);
        assertNotNull(n);
        assertEquals("subject", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("message", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The request logged for the image path shows the notification's image was fetched from
        // the server.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/img/100x100.png")));
    }

    @Test
    public void initCompleteDeletesFilesNotReadForAWeek() throws Exception {
        long now = System.currentTimeMillis();
        File dir = tmp.newFolder();
        File fresh = new File(dir, "fresh");
        File recent = new File(dir, "recent");
        File old = new File(dir, "old");
        // The three files were last accessed 0, 6 and 8 days ago, so only the 8-day-old file is
        // past the one-week limit and should be deleted.
        long[] ages = {0, Duration.ofDays(6).toMillis(), Duration.ofDays(8).toMillis()};
        File[] files = {fresh, recent, old};
        for (int i = 0; i < files.length; i++) {
            Files.write(files[i].toPath(), new byte[] {1});
            Files.setAttribute(files[i].toPath(), "lastAccessTime", FileTime.fromMillis(now - ages[i]));
        }

        AppHelper.onUnityInitComplete(dir.getPath(), "cookie\"1");
        assertTrue(fresh.exists());
        assertTrue(recent.exists());
        assertFalse(old.exists());
        // The quote in cookie"1 must come out escaped as \" inside the JavaScript string literal,
        // so the call's argument stays closed.
        assertTrue(lastUrl(), lastUrl().contains("Baseball.onUnityInitComplete(\"cookie\\\"1\");"));
    }

    @Test
    public void permissionChecksAnswerUnityAfterGrantOrDenial() {
        // Already granted, so this check answers true straight away and gives the first entry in
        // sent.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHelper.checkWriteExternalStoragePermission(activity);

        AppHelper.checkAccessCoarseLocationPermission(activity);
        // 13579 is the request code these checks use. Only a result with that code and a non-empty
        // grant array counts as an answer.
        assertEquals(13579, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] coarse = {Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // another request code and an interrupted request (no results) are not answers
        activity.onRequestPermissionsResult(13580, coarse, granted);
        activity.onRequestPermissionsResult(13579, coarse, new int[0]);
        // Only the write-storage answer is present so far, which shows that the two results above
        // were both ignored.
        assertEquals(1, UnityPlayer.sent.size());
        activity.onRequestPermissionsResult(13579, coarse, granted);

        AppHelper.checkAccessFineLocationPermission(activity);
        activity.onRequestPermissionsResult(13579, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, denied);
        AppHelper.checkWriteReadPhoneStatePermission(activity);
        activity.onRequestPermissionsResult(13579, new String[] {Manifest.permission.READ_PHONE_STATE}, denied);

        // Each sent entry is read as receiver, method and argument, joined here into
        // "receiver.method=argument".
        List<String> answers = UnityPlayer.sent.stream().map(m -> m[0] + "." + m[1] + "=" + m[2])
                .collect(Collectors.toList());
        assertEquals(List.of("NativeReceiver.OnCheckWriteExternalStoragePermission=true",
                "NativeReceiver.OnCheckAccessCoarseLocationPermission=true",
                "NativeReceiver.OnCheckAccessFineLocationPermission=false",
                "NativeReceiver.OnCheckWriteReadPhoneStatePermission=false"), answers);
    }

    @Test
    public void locationPermissionDialogAllowAsksAgainDenyTellsThePage() {
        // The positive button must trigger a new request for fine location. The negative button
        // must tell the page through a Baseball.onLocationPermissionDenied() call.
        PermissionCommandList.PopUpAlertInsufficientLocationPermission(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("許可する", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        PermissionCommandList.PopUpAlertInsufficientLocationPermission(activity);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("許可しない", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(lastUrl(), lastUrl().contains("Baseball.onLocationPermissionDenied();"));
    }

    @Test
    public void webViewShowsAndHidesAndNotShowMenuKeepsTheMenuShut() {
        String page = server.url("/event");
        // Showing the WebView makes it visible and loads the page. The menu key is then consumed
        // and opens a KeydownMenuDialog.
        AppHelper.showWebViewFromJson(page);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(page, lastUrl());
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
        Dialog menuDialog = ShadowDialog.getLatestDialog();
        assertTrue(menuDialog instanceof KeydownMenuDialog);
        menuDialog.dismiss();

        AppHelper.showWebViewFromJsonNotShowMenu(page + "2");
        assertEquals(page + "2", lastUrl());
        AppHelper.hideWebViewFromJsonNotShowMenu();
        assertEquals(View.GONE, webView.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        // After the no-menu variant, the menu key creates no new dialog, so the latest dialog is
        // still the menu dismissed above.
        assertSame(menuDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void getAssetStartsAssetServiceThatRunsTheNativeDelivery() throws Exception {
        // getAsset answers 0 and starts AssetService with the category under the "asset" extra.
        assertEquals(0, AppHelper.getAsset("start"));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(AssetService.class.getName(), intent.getComponent().getClassName());
        assertEquals("start", intent.getStringExtra("asset"));

        // "start" always runs the native call; other categories only while it has not run yet
        runAssetService(intent);
        // Following the rule above, the four runs (start, player, start, null) log the start line
        // only for the first and third runs, which gives the count of 2.
        runAssetService(new Intent(intent).putExtra("asset", "player"));
        runAssetService(intent);
        runAssetService(new Intent(intent).putExtra("asset", (String) null));
        assertEquals(2, ShadowLog.getLogsForTag("asset").stream()
                .filter(l -> l.msg.equals("asset delivery started")).count());
    }

    private void runAssetService(Intent intent) {
        // create() followed by startCommand with flags 0 and startId 1, as a single start request
        // would deliver.
        ServiceController<AssetService> service = Robolectric.buildService(AssetService.class, intent).create();
        service.startCommand(0, 1);
        // waits until the service's worker thread has handled the intent
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        // Destroying each service keeps its worker looper from leaking into the next run.
        service.destroy();
    }

    @Test
    public void jsonDataReachesTheServerWithTheSessionCookie() throws Exception {
        // The session cookie is set, and then the WebView client's onPageFinished is called
        // directly, as a real page load would call it. The JSON post must then carry bbpt=s123
        // without the path attribute.
        CookieManager.getInstance().setCookie(server.url("/"), "bbpt=s123; path=/");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server.url("/"));

        AppHelper.sendJsonDataToServer("{\"score\":3}");
        // Polls until the post appears in the server's request log, and fails the test if
        // idleUntil times out.
        assertTrue(Launch.idleUntil(() -> server.requests().stream()
                .anyMatch(r -> r.path.equals(GameServer.JSON_DATA_POST))));
        GameServer.Request post = server.requests().stream()
                .filter(r -> r.path.equals(GameServer.JSON_DATA_POST)).findFirst().get();
        assertEquals("{\"score\":3}", post.params.get("json"));
        assertEquals("bbpt=s123", post.cookie);
    }

    @Test
    public void processKillCommitFinishesTheActivity() {
        // The process kill is recorded by ShadowProcess for this pid instead of ending the test
        // process.
        AppHelper.ProcessKillCommit();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
