/*
 * Calls FacebookClient the way Unity does and passes answers::add as every callback, so the order
 * of values in answers is the order in which the client answered. setUp resets the Facebook SDK
 * and builds a plain Activity. A login before a successful initialize answers false. Otherwise
 * login either answers at once or asks the activity to start FacebookActivity with
 * LoginManager.LOGIN_REQUEST_CODE, and the test feeds the result back through onActivityResult.
 * The fragment path instead adds a "CupFacebookClient" fragment to a FragmentActivity, which
 * handles the result and then removes itself.
 */
package jp.valdefen.cup.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Plays Unity's part: calls FacebookClient and records what its listeners answer. */
@RunWith(RobolectricTestRunner.class)
public class FacebookClientTest {

    private final FacebookClient client = new FacebookClient();
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Resets the SDK so each test starts from an uninitialized client, with no token left over
        // from an earlier test.
        FacebookSdk.resetForTests();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void initialize() {
        client.initialize(RuntimeEnvironment.getApplication(), "1234567890", answers::add);
    }

    /** The intent of the login screen the activity was asked to open. */
    private ShadowActivity.IntentForResult loginScreen(Activity on) {
        ShadowActivity.IntentForResult started = shadowOf(on).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * A result Intent carrying the token under EXTRA_ACCESS_TOKEN, as the login screen returns it.
     */
    private static Intent token(String token) {
        return new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, token);
    }

    /**
     * Starts a login, checks that the screen opened with the login request code, then passes the
     * given result back to the client.
     */
    private void loginWith(int resultCode, Intent data) {
        client.login(activity, answers::add, false);
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, loginScreen(activity).requestCode);
        client.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, resultCode, data);
    }

    @Test
    public void initializeAnswersFalseWithoutAppIdAndTrueWithOne() {
        client.initialize(RuntimeEnvironment.getApplication(), "", answers::add);
        client.login(activity, answers::add, false);
        initialize();
        // Trace: the empty app id answers false, the login that follows also answers false, and
        // the non-empty id answers true.
        assertEquals(List.of(false, false, true), answers);
    }

    @Test
    public void loginOpensLoginScreenAndAnswersItsResult() {
        initialize();
        answers.clear();
        client.isLogin(answers::add);
        loginWith(Activity.RESULT_CANCELED, null);
        loginWith(Activity.RESULT_OK, new Intent());
        loginWith(Activity.RESULT_OK, token("tok-1"));
        client.isLogin(answers::add);
        client.getAccessToken(answers::add);
        // an active token answers at once, without the login screen
        client.login(activity, answers::add, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Trace: isLogin false; cancel false; OK without a token false; OK with tok-1 true;
        // isLogin true; token "tok-1"; and the last login answers true with no screen opened.
        assertEquals(List.of(false, false, false, true, true, "tok-1", true), answers);
    }

    @Test
    public void logoutEndsTheLogin() {
        initialize();
        loginWith(Activity.RESULT_OK, token("tok-2"));
        answers.clear();
        client.logout(answers::add);
        client.isLogin(answers::add);
        client.getAccessToken(answers::add);
        // Logout answers true. Afterwards isLogin answers false and the token is the empty string.
        assertEquals(List.of(true, false, ""), answers);
    }

    @Test
    public void loginWithFragmentNeedsFragmentActivity() {
        initialize();
        answers.clear();
        // Asking for the fragment path on a plain Activity answers false and opens nothing.
        client.login(activity, answers::add, true);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(false), answers);
    }

    @Test
    public void loginWithFragmentStartsOnAttachAndRemovesItself() {
        initialize();
        answers.clear();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        client.login(host, answers::add, true);
        // The fragment is added through a transaction that runs on the main looper, so the looper
        // is drained before looking the fragment up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("CupFacebookClient"));

        ShadowActivity.IntentForResult started = loginScreen(host);
        // The result goes to the host activity, which passes it to the fragment. Once the looper
        // is drained, the client answers true and the fragment has removed itself.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, token("tok-3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), answers);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("CupFacebookClient"));
        client.getAccessToken(answers::add);
        assertEquals("tok-3", answers.get(1));
    }
}
