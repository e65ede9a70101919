package jp.valdefen.baseball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.net.URLEncoder;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmReceiverTest {
    /**
     * Tests compare single pixels with this colour: equal means the large icon is the fetched
     * image, unequal means the default icon stayed.
     */
    private static final int ORANGE = 0xFFFFC800; // the stand-in's image colour

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow keeps the posted notifications, so tests can look them up by tag and
     * id.
     */
    private final ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Launch.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the alarm's broadcast as StartActivity.setNotificationAlarm builds it; message null leaves MESSAGE out. */
    private void send(String message, String url, String option) throws Exception {
        // The option is URL-encoded before it goes into the intent, so the receiver gets it in
        // that encoded form.
        Intent intent = new Intent(app, NotificationAlarmReceiver.class).putExtra("SUBJECT", "Subj")
                .putExtra("URL", url).putExtra("OPTION", URLEncoder.encode(option, "utf-8"));
        app.sendBroadcast(message == null ? intent : intent.putExtra("MESSAGE", message));
    }

    private String option(int layout, String tag, String img) {
        // Builds JSON such as {"layout":1,"tag":"b","title":"T1","img":".../img/128x96.png"}; the
        // banner checks below read the image name as the picture's width and height.
        return "{\"layout\":" + layout + ",\"tag\":\"" + tag + "\",\"title\":\"T" + layout + "\",\"img\":\""
                + server.url("/img/" + img + ".png") + "\"}";
    }

    private Notification await(String tag) throws Exception {
        // Polls for at most 10 s, because a notification may be posted only after work on other
        // threads, such as an image fetch, is done.
        assertTrue(Launch.idleUntil(() -> nm.getNotification(tag, R.string.app_name) != null));
        return nm.getNotification(tag, R.string.app_name);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private Bitmap largeIcon(Notification n) {
        // The large icon is an Icon; loading it as a drawable gives a bitmap whose pixels can be
        // compared with ORANGE.
        return ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap();
    }

    @Test
    public void plainLayoutPostsSubjectAndOpensStartActivity() throws Exception {
        // No layout key and an empty URL; the checks expect the default small icon and a tap that
        // opens StartActivity directly.
        send("Msg", "", "{\"tag\":\"a\"}");
        Notification n = await("a");
        assertEquals("Subj", title(n));
        assertEquals("Msg", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification0, n.getSmallIcon().getResId());
        assertNotEquals(ORANGE, largeIcon(n).getPixel(20, 20));
        assertEquals(StartActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void imageLayoutShowsImageAsLargeIconAndOpensPageInApp() throws Exception {
        // The page URL already has a query, so the expected tap address adds rt after an & and
        // swaps http for the app's scheme.
        send("Msg", server.url("/page?x=1"), option(1, "b", "128x96"));
        Notification n = await("b");
        assertEquals("T1", title(n));
        assertEquals(ORANGE, largeIcon(n).getPixel(10, 10));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        // Only the prefix is compared; whatever follows rt= is left unchecked.
        assertTrue(tap.getDataString(), tap.getDataString().startsWith(
                server.url("/page?x=1&rt=").replace("http:", "exampleapp:")));
        // Resolving the VIEW intent shows that the app scheme leads to StartActivity.
        assertEquals(StartActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void bannerLayoutsShowTheBannerAndKeepDefaultIcon() throws Exception {
        // 3 takes the option's title, 4 (like 5) the subject; wide and narrow banners
        send("Msg", "", option(3, "c", "400x100"));
        send("Msg", "", option(4, "d", "100x100"));
        Notification n3 = await("c");
        Notification n4 = await("d");
        assertEquals("T3", title(n3));
        assertEquals("Subj", title(n4));
        // Pixel (20,20) is not orange in either notification, so the banner did not replace the
        // default large icon.
        assertNotEquals(ORANGE, largeIcon(n3).getPixel(20, 20));
        assertNotEquals(ORANGE, largeIcon(n4).getPixel(20, 20));
        // the image is the banner, widened to 1.8:1 or heightened to width / 1.8
        Bitmap banner3 = (Bitmap) n3.extras.get(Notification.EXTRA_PICTURE);
        Bitmap banner4 = (Bitmap) n4.extras.get(Notification.EXTRA_PICTURE);
        // Worked: 400x100 has a ratio of 4, wider than 1.8, so its height grows to 400 / 1.8 ≈
        // 222; 100x100 has a ratio of 1, narrower, so its width grows to 100 × 1.8 = 180.
        assertEquals("400x222", banner3.getWidth() + "x" + banner3.getHeight());
        assertEquals("180x100", banner4.getWidth() + "x" + banner4.getHeight());
    }

    @Test
    public void broadcastWithoutMessagePostsNothing() throws Exception {
        // Tag e needs no image, so its broadcast would finish quickly if it posted anything.
        send(null, "", "{\"tag\":\"e\"}");
        // a later broadcast that takes longer (it fetches an image) marks when the first would be done
        send("Msg", "", option(1, "f", "64x64"));
        await("f");
        // Only f's notification exists, so e's broadcast, finished by then, posted none.
        assertEquals(1, nm.getAllNotifications().size());
    }
}
