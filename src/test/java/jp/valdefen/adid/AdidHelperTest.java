package jp.valdefen.adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import adserver.AdServer;
import jp.valdefen.baseball.Launch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Unity's part. The report's fixed URL reaches the stand-in through the JVM's hosts file and
 * trust store (set by the build's surefire argLine; the stand-in's key store is the trust store).
 */
@RunWith(RobolectricTestRunner.class)
public class AdidHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void startServer() throws Exception {
        // The server serves TLS with the key store that the JVM also trusts.
        server = new AdServer().start(System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Calls as Unity does and waits until the report's task is done with the given posts received. */
    private void send(String uid, AdidHelper.BuildMode mode, int posts) throws Exception {
        AdidHelper.sendAdidWithUid(app, uid, mode);
        // The field is static, hence get(null); DONE is matched by name.
        Field state = AdidHelper.class.getDeclaredField("mTransState");
        state.setAccessible(true);
        // Waiting for both the post and DONE keeps the next call from overlapping this report.
        assertTrue(Launch.idleUntil(() -> {
            try {
                return server.posts().size() == posts && state.get(null).toString().equals("DONE");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void reportsOncePerScheduleAndAgainForAnotherUid() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        send("user-1", AdidHelper.BuildMode.DEBUG, 1);
        Map<String, String> first = server.posts().get(0);
        String adid = app.getSharedPreferences(AdvertisingIdClient.PREFS_NAME, 0).getString(AdvertisingIdClient.KEY_ID, null);
        // ts is in whole seconds; times 1000 gives milliseconds, rounded down.
        long sentAt = Long.parseLong(first.get("ts")) * 1000;
        // the stand-in's ad tracking is not limited: opt-out off is "2"
        assertEquals(Map.of("ts", first.get("ts"), "bundleid", app.getPackageName(), "uid", "user-1",
                "os", "Android", "adid", adid, "optout", "2", "debug", "1"), first);

        // next time: the chosen base hour, within a day after the send
        long next = prefs.getLong("VALDEFEN_ADID_NEXT_SEND_TIME", -1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next);
        int hour = prefs.getInt("VALDEFEN_ADID_BASE_HOUR", -1);
        assertTrue(List.of(3, 9, 15, 21).contains(hour));
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The extra 1000 ms allows for the milliseconds lost when ts was rounded down.
        assertTrue(next > sentAt && next <= sentAt + 1000 + Duration.ofDays(1).toMillis());

        // same uid before that time: held back (had it been sent, the user-2 call would be refused)
        AdidHelper.sendAdidWithUid(app, "user-1", AdidHelper.BuildMode.RELEASE);
        // Two posts in total proves the RELEASE user-1 call posted nothing.
        send("user-2", AdidHelper.BuildMode.RELEASE, 2);
        assertEquals("user-2", server.posts().get(1).get("uid"));
        // RELEASE leaves the debug field out, where DEBUG sends "1".
        assertFalse(server.posts().get(1).containsKey("debug"));

        // the time has come (the clock is the JVM's): sent again, the next time moved on
        prefs.edit().putLong("VALDEFEN_ADID_NEXT_SEND_TIME", sentAt).commit();
        send("user-2", AdidHelper.BuildMode.RELEASE, 3);
        // After sending, the next time lies in the future again.
        assertTrue(prefs.getLong("VALDEFEN_ADID_NEXT_SEND_TIME", -1) > System.currentTimeMillis());
    }

    @Test
    public void defaultModeAndTwoArgumentFormThrow() {
        // Only DEBUG and RELEASE are accepted.
        assertThrows(IllegalArgumentException.class,
                () -> AdidHelper.sendAdidWithUid(app, "user-1", AdidHelper.BuildMode.DEFAULT));
        assertThrows(IllegalArgumentException.class, () -> AdidHelper.sendAdidWithUid(app, "user-1"));
    }
}
