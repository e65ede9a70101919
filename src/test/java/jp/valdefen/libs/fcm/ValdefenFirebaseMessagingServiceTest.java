/*
 * Robolectric tests of how ValdefenFirebaseMessagingService and ValdefenFCMHelper turn incoming
 * messages into notifications, send refreshed device tokens to the game server, keep tokens fresh
 * with the topic subscription, and hand notification-tap data to StartActivity. Before each test,
 * Launch.server() supplies a GameServer, Robolectric builds the service, and the oshirase topic is
 * unsubscribed; after each test the server is stopped. The helpers start StartActivity and wait
 * for its WebView to load a URL, read the token kept in the default shared preferences, and filter
 * the server's recorded requests down to token posts. Asynchronous work is awaited through
 * Launch.idleUntil and by idling the main looper.
 */
package jp.valdefen.libs.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.stream.Collectors;

import gameserver.GameServer;
import jp.valdefen.baseball.Launch;
import jp.valdefen.baseball.R;
import jp.valdefen.baseball.StartActivity;
import jp.valdefen.config.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ValdefenFirebaseMessagingServiceTest {
    /**
     * Topic the test messages are addressed to, and the one getTokenIfNeeded is expected to
     * subscribe.
     */
    private static final String TOPIC = "android.oshirase";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system notification manager, used to read posted notifications back by tag and
     * id.
     */
    private final ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
    private GameServer server;
    private ValdefenFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        // A server is taken here for every test and stopped in tearDown.
        server = Launch.server();
        service = Robolectric.setupService(ValdefenFirebaseMessagingService.class);
        ValdefenFCMHelper.unsubscribeOshirase(); // topics are kept across tests
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts StartActivity with the intent and waits until its page is loaded. */
    private WebView start(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before the webview is looked
        // up in its layout.
        WebView web = Robolectric.buildActivity(StartActivity.class, intent).setup().get().findViewById(R.id.webview);
        // idleUntil returning false means no URL was ever loaded, which fails the test here.
        assertTrue(Launch.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
        return web;
    }

    private String storedToken() {
        // Null when no token has been stored under this key yet.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_KEY_FIREBASE_TOKEN", null);
    }

    /**
     * Keeps only the token posts, in the order server.requests() lists them.
     */
    private List<GameServer.Request> tokenPosts() {
        return server.requests().stream().filter(r -> r.path.equals(GameServer.NOTIFICATION_DEVICE_POST))
                .collect(Collectors.toList());
    }

    private static String title(Notification n) {
        // Throws NullPointerException when the notification has no title extra.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void notificationChannelExistsFromStart() throws Exception {
        start(new Intent());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("valdefen_notification"));
    }

    @Test
    public void messagePostsPlainOrExtendedNotification() throws Exception {
        // A message with only notification fields is posted under a null tag and id 0, with the
        // plain small icon.
        service.onMessageReceived(new RemoteMessage.Builder("/topics/" + TOPIC).setNotification("Hello", "Body").build());
        Notification plain = nm.getNotification(null, 0);
        assertEquals("Hello", title(plain));
        assertEquals("Body", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification0, plain.getSmallIcon().getResId());
        assertEquals(StartActivity.class.getName(),
                shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());

        // An option JSON giving tag t makes the notification extended: it goes under tag t and id
        // R.string.app_name and carries a large icon.
        service.onMessageReceived(new RemoteMessage.Builder("/topics/" + TOPIC).setNotification("Hi", "B2")
                .addData("option", "{\"tag\":\"t\"}").build());
        Notification extended = nm.getNotification("t", R.string.app_name);
        assertEquals("Hi", title(extended));
        assertNotNull(extended.getLargeIcon());
    }

    @Test
    public void extendedNotificationTapOpensPageInApp() throws Exception {
        // A url data field alone also gives an extended notification, here under an empty tag
        // because no option names one.
        service.onMessageReceived(new RemoteMessage.Builder("/topics/" + TOPIC).setNotification("Hi", "B")
                .addData("url", server.url("/page?x=1")).build());
        // The tap intent carries an exampleapp URI, not the page URL itself.
        Intent tap = shadowOf(nm.getNotification("", R.string.app_name).contentIntent).getSavedIntent();
        assertEquals("exampleapp", tap.getData().getScheme());
        // Starting StartActivity with that intent must load the page with an rt parameter appended
        // after x=1.
        String loaded = shadowOf(start(tap)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.url("/page?x=1&rt=")));
    }

    @Test
    public void newTokenIsPostedWithSessionAndStoredOnlyOnCode100() throws Exception {
        // a token refreshed before the app has ever started is not sent
        ReflectionHelpers.setStaticField(ValdefenFCMHelper.class, "activity", null);
        // activity is a static field of ValdefenFCMHelper, so null here reproduces the state
        // before any launch.
        service.onNewToken("tok0");
        WebView web = start(new Intent());
        // the page's login sets the session cookie, which StartActivity keeps when the page finishes
        CookieManager.getInstance().setCookie(server.url("/"), "bbpt=sid1");
        // onPageFinished is called directly so the cookie set above is read without a real page
        // load.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.url("/"));

        service.onNewToken("tok1");
        // The token is stored only after the server has answered, so the post is read after this
        // wait.
        assertTrue(Launch.idleUntil(() -> "tok1".equals(storedToken())));
        GameServer.Request post = tokenPosts().get(0);
        // mainToken carries the session id taken from the bbpt cookie.
        assertEquals("sid1", post.params.get("mainToken"));
        assertEquals("tok1", post.params.get("deviceToken"));

        // the stand-in answers code 400 to an empty device token
        service.onNewToken("");
        // The log line proves the empty token was sent before its result is checked.
        assertTrue(Launch.idleUntil(() -> ShadowLog.getLogsForTag("ValdefenFCMHelper").stream()
                .anyMatch(l -> l.msg.startsWith("sendTokenToServer: token = ,"))));
        Thread.sleep(50); // lets the task hand its result to the main looper
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier token is still stored, so a rejected token does not overwrite it.
        assertEquals("tok1", storedToken());
    }

    @Test
    public void getTokenIfNeededFetchesTokenWhenNoneStoredAndSubscribesTopic() throws Exception {
        // A session id is set before launch so the token post has a session to send.
        new Config(app).getSession().setSid("sid1");
        start(new Intent()); // a first launch asks for the token before its settings have arrived
        start(new Intent()); // the next launch's onCreate calls getTokenIfNeeded with the settings kept
        // The token handed out by FirebaseMessaging must be the one the app stored and posted.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(Launch.idleUntil(() -> token.equals(storedToken())));
        assertEquals(token, tokenPosts().get(0).params.get("deviceToken"));
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains(TOPIC));

        // a stored token is fetched again only when it is over a day old
        ValdefenFCMHelper.unsubscribeOshirase();
        ValdefenFCMHelper.getTokenIfNeeded();
        shadowOf(Looper.getMainLooper()).idle();
        // A token stored moments ago is fresh, so no fetch happened and the topic stays
        // unsubscribed.
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains(TOPIC));
        // the app reads the wall clock (not Robolectric's), so the token is made a day old in its store
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("PREF_KEY_FIREBASE_TOKEN_STORED",
                System.currentTimeMillis() - ValdefenFCMHelper.REGID_TIME_TO_LIVE - 1000).commit();
        ValdefenFCMHelper.getTokenIfNeeded();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains(TOPIC));
    }

    @Test
    public void messageFromNotificationTapIsHandedOnOnce() throws Exception {
        // The google.message_id extra marks the intent as coming from a notification tap.
        start(new Intent().putExtra("google.message_id", "m1").putExtra("title", "T").putExtra("body", "B")
                .putExtra("url", "https://example.test/news"));
        // The title and body come back together as one JSON string.
        JSONObject message = new JSONObject(ValdefenFCMHelper.getSavedMessage());
        assertEquals("T", message.getString("title"));
        assertEquals("B", message.getString("body"));
        assertEquals("https://example.test/news", ValdefenFCMHelper.getSavedUrl());
        // A second read gives empty strings, so each value is cleared when it is first read.
        assertEquals("", ValdefenFCMHelper.getSavedMessage());
        assertEquals("", ValdefenFCMHelper.getSavedUrl());
    }
}
