/*
 * Builds ValdefenPreferenceActivity with Robolectric and checks its preference screen against
 * device state that the tests set on shadowed system services: location provider switches, the SIM
 * operator and the mobile network state. start() runs the full setup, so a change made afterwards
 * shows only once the activity goes through pause and resume. Items are found by their
 * string-resource keys, and click() goes through the list adapter, so taps reach the same handler
 * a user's tap would. Results are read from summaries, enabled state, started intents, alert
 * dialogs, pinned shortcuts and the finish result.
 */
package jp.valdefen.baseball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ValdefenPreferenceActivityTest {

    /**
     * System services are configured through this application context before the activity is
     * built.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<ValdefenPreferenceActivity> start() {
        Intent intent = new Intent(app, ValdefenPreferenceActivity.class);
        return Robolectric.buildActivity(ValdefenPreferenceActivity.class, intent).setup();
    }

    /**
     * findPreference returns null for a key whose item has been removed, and the carrier-category
     * test relies on that.
     */
    private static Preference pref(Activity activity, int key) {
        return ((ValdefenPreferenceActivity) activity).findPreference(activity.getString(key));
    }

    /** Taps the item in the list as the user would. */
    private static void click(ValdefenPreferenceActivity activity, Preference pref) {
        // Scans every adapter row and clicks the row that holds this exact Preference instance. An
        // item missing from the list is never clicked, and the main looper is drained either way.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setProviders(boolean network, boolean gps) {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    /**
     * Sets the SIM operator code and a TYPE_MOBILE NetworkInfo that is always available but
     * connected or disconnected according to the flag.
     */
    private void setCarrier(String operator, boolean mobileConnected) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(operator);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(mobileConnected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        mobileConnected));
    }

    @Test
    public void locationItemShowsProviderSettingsAndFollowsChange() {
        // Network is on and GPS is off before start. After the switches are flipped, the summary
        // changes only after pause and resume, which shows it is rebuilt on resume; network is
        // listed first, then GPS.
        setProviders(true, false);
        ActivityController<ValdefenPreferenceActivity> controller = start();
        Preference location = pref(controller.get(), R.string.pref_key_location_service);
        assertEquals("無線ネットワーク: する / GPS: しない", location.getSummary().toString());

        setProviders(false, true);
        controller.pause().resume();
        assertEquals("無線ネットワーク: しない / GPS: する", location.getSummary().toString());
    }

    @Test
    public void spModeCategoryIsGoneWithoutDocomoSim() {
        // With this operator code the category and both of its items are removed from the screen,
        // not just disabled, so all three lookups return null.
        setCarrier("44020", true);
        ValdefenPreferenceActivity activity = start().get();
        assertNull(pref(activity, R.string.prefs_category_docomospmode_category));
        assertNull(pref(activity, R.string.pref_key_docomospmode));
        assertNull(pref(activity, R.string.pref_key_docomospmode2));
    }

    @Test
    public void spModeItemsAreDisabledWithoutMobileConnection() {
        // With the other operator code the items stay on the screen, but with mobile disconnected
        // they are disabled and their summary says mobile connectivity is needed. A tap then
        // starts no activity.
        setCarrier("44010", false);
        ValdefenPreferenceActivity activity = start().get();
        for (int key : new int[] {R.string.pref_key_docomospmode, R.string.pref_key_docomospmode2}) {
            Preference item = pref(activity, key);
            assertFalse(item.isEnabled());
            assertEquals(activity.getString(R.string.prefs_needed_mobile_connectivity), item.getSummary());
            click(activity, item);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void spModeItemsOpenTheirPages() {
        // When connected, each item opens an ACTION_VIEW page. The first URL is checked in full;
        // for the second only the part before the query string is checked.
        setCarrier("44010", true);
        ValdefenPreferenceActivity activity = start().get();
        click(activity, pref(activity, R.string.pref_key_docomospmode));
        Intent clean = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, clean.getAction());
        assertEquals("https://spmode.ne.jp/setting/apiControlAuthKeyClean.do", clean.getDataString());

        click(activity, pref(activity, R.string.pref_key_docomospmode2));
        Intent permit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, permit.getAction());
        assertTrue(permit.getDataString().startsWith("https://spmode.ne.jp/setting/apiUsePermitAuthAction.do?"));
    }

    @Test
    public void shortcutDialogOkAsksForShortcutAndCancelDoesNot() {
        // Cancel closes the dialog without pinning anything. OK pins exactly one shortcut, whose
        // label is checked as written and whose intent targets StartActivity.
        ValdefenPreferenceActivity activity = start().get();
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        Preference item = pref(activity, R.string.pref_key_create_shortcut);

        click(activity, item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ショートカット作成", shadowOf(dialog).getTitle().toString());
        assertEquals("ホーム画面にショートカットを作成しますか？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());

        click(activity, item);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("プロ野球バルデフェン", pinned.get(0).getShortLabel().toString());
        assertEquals(StartActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void backFinishesWithResultOk() {
        ValdefenPreferenceActivity activity = start().get();
        // A back key sent through dispatchKeyEvent must finish the screen with RESULT_OK.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
