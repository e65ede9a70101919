/*
 * Calls BillingHelper's static entry points as Unity does. A BillingClient whose store the tests
 * fill through addProduct, addPurchase and setNextFlowPurchase supplies the purchases, and a local
 * GameServer records the deposit posts. Each call opens a run of alert dialogs on StartActivity.
 * The tests wait for each dialog by its title, press buttons by their labels, and then read what
 * reached the server and what went to Unity through UnityPlayer.sent. A second check while a run
 * is still open is answered with an error dialog. setUp clears the store, the cached product
 * details and sent, because all three are static and would otherwise leak between tests.
 */
package jp.valdefen.libs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import gameserver.GameServer;
import jp.valdefen.baseball.Launch;
import jp.valdefen.baseball.R;
import jp.valdefen.baseball.StartActivity;
import jp.valdefen.config.UrlConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Unity's calls into BillingHelper, against the Play Billing and game-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private static final String GOLD = "jp.valdefen.gold100";
    /**
     * Carries order id GPA.1, which is also the key the undeposited-purchase test stores its entry
     * under in "depohelper".
     */
    private static final String GOLD_JSON =
            "{\"orderId\":\"GPA.1\",\"productId\":\"" + GOLD + "\",\"purchaseToken\":\"tok1\"}";
    private static final String TERMS = "ご購入の前に";
    private static final String RECOVERY = "購入アイテムの復旧";
    private static final String PURCHASED = "OnPurchasedFromIABV3";

    private GameServer server;
    private StartActivity activity;

    @Before
    public void setUp() throws Exception {
        BillingClient.resetStore();
        // Product details are cached statically, so without this clear an earlier test's query
        // would satisfy StartBilling here.
        BillingController.mProductInfo.clear();
        UnityPlayer.sent.clear();
        server = Launch.server();
        activity = Launch.startActivity().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void queryProductDetailsKeepsTheListedProducts() {
        String seat = "jp.valdefen.subs.seat";
        BillingClient.addProduct(GOLD, BillingClient.ProductType.INAPP, "金貨100");
        BillingClient.addProduct(seat, BillingClient.ProductType.SUBS, "プレミアシート");
        // The unlisted id is never added to the store, so its name lookup answers "" rather than
        // null.
        BillingHelper.QueryProductDetails(new String[] {GOLD, seat, "jp.valdefen.unlisted"});
        idle();
        assertEquals("金貨100", BillingHelper.GetProductNameById(GOLD));
        assertEquals("プレミアシート", BillingHelper.GetProductNameById(seat));
        assertEquals("", BillingHelper.GetProductNameById("jp.valdefen.unlisted"));
    }

    @Test
    public void startBillingWithoutDetailsReturnsToTheTitle() throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // Loading about:blank first means the later load of the server root, caused by the error's
        // positive button, can be told apart from the launch page.
        activity.loadUrl("about:blank");
        idle();
        BillingHelper.StartBilling(GOLD, "u1");
        AlertDialog error = shown("商品を購入できませんでした。");
        assertEquals("再度、お試しください。", message(error));
        error.onBackPressed();
        idle();
        assertTrue("back does not close it", error.isShowing());
        click(error, AlertDialog.BUTTON_POSITIVE, "タイトルへ戻る");
        assertEquals(server.url("/"), shadowOf(webView).getLastLoadedUrl());

        // Details are loaded but not for this product: the item is invalid, with a plain OK.
        loadGold();
        BillingHelper.StartBilling("jp.valdefen.unlisted", "u1");
        click(shown("アイテムを購入できません"), AlertDialog.BUTTON_POSITIVE, "OK");
    }

    @Test
    public void continueOpensTheStoreFlowWhichAnswersUnpaid() throws Exception {
        // No next flow purchase is set, so the store flow comes back unpaid. The run ends on the
        // platform's cancel dialog, with no deposit and no Unity message.
        loadGold();
        BillingHelper.StartBilling(GOLD, "u1");
        AlertDialog terms = shown(TERMS);
        assertEquals("利用規約に同意の上、購入手続きを続けてください。", message(terms));
        assertEquals("キャンセル", terms.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("利用規約を確認", terms.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        click(terms, AlertDialog.BUTTON_POSITIVE, "続ける");
        AlertDialog cancelled = shown(activity.getString(android.R.string.cancel));
        assertEquals("購入をキャンセルしました。", message(cancelled));
        assertTrue(deposits().isEmpty());
        assertTrue(unity(PURCHASED).isEmpty());
    }

    @Test
    public void termsCancelBackAndContractEndTheRunWithNothingBought() throws Exception {
        loadGold();
        BillingHelper.StartBilling(GOLD, "u1");
        click(shown(TERMS), AlertDialog.BUTTON_NEGATIVE, "キャンセル");
        // Each way out ends the run, so the next StartBilling shows the terms again.
        BillingHelper.StartBilling(GOLD, "u1");
        AlertDialog terms = shown(TERMS);
        terms.onBackPressed();
        idle();
        assertFalse(terms.isShowing());
        BillingHelper.StartBilling(GOLD, "u1");
        terms = shown(TERMS);
        UrlConfig.setUrl("urlOfBase", "https://game.example");
        click(terms, AlertDialog.BUTTON_NEUTRAL, "利用規約を確認");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("exampleapp://game.example/terms/gold", intent.getDataString());
        BillingHelper.StartBilling(GOLD, "u1");
        shown(TERMS);
        assertTrue(deposits().isEmpty());
        assertTrue(unity(PURCHASED).isEmpty());
    }

    @Test
    public void purchaseIsDepositedConsumedAndReportedToUnity() throws Exception {
        loadGold();
        // The flow returns this purchase. The helper must post it for deposit with signedData
        // equal to GOLD_JSON and signature sig1, consume it, and send Unity the sku and product
        // name.
        BillingClient.setNextFlowPurchase(new Purchase(GOLD_JSON, "sig1"));
        BillingHelper.StartBilling(GOLD, "u1");
        click(shown(TERMS), AlertDialog.BUTTON_POSITIVE, "続ける");
        AlertDialog complete = shown("購入完了");
        assertEquals("金貨100を購入しました。", message(complete));
        assertDeposited(GOLD_JSON, "sig1");
        assertEquals(List.of("{\"sku\":\"" + GOLD + "\",\"name\":\"金貨100\"}"), unity(PURCHASED));
        // Consumed: a restore finds nothing left in the store.
        BillingHelper.CheckInventory(true, false);
        assertEquals("復旧するアイテムはありませんでした。", message(shown("アイテムの復旧")));
    }

    @Test
    public void refusedDepositShowsTheServerErrorAndKeepsThePurchase() throws Exception {
        loadGold();
        // Unlike GOLD_JSON this data has no orderId, and the test expects the server to refuse the
        // deposit, so Unity is not told of a purchase.
        String refused = "{\"productId\":\"" + GOLD + "\",\"purchaseToken\":\"tok2\"}";
        BillingClient.setNextFlowPurchase(new Purchase(refused, "sig2"));
        BillingHelper.StartBilling(GOLD, "u1");
        click(shown(TERMS), AlertDialog.BUTTON_POSITIVE, "続ける");
        AlertDialog error = shown("サーバーエラー");
        assertEquals("アイテムを付与できませんでした。時間をおいて再度お試しください。", message(error));
        assertDeposited(refused, "sig2");
        assertTrue(unity(PURCHASED).isEmpty());
        click(error, AlertDialog.BUTTON_POSITIVE, "OK");
        // Not consumed: a restore still finds it in the store.
        BillingHelper.CheckInventory(true, false);
        shown(RECOVERY);
    }

    @Test
    public void checkInventoryRestoresTheStorePurchases() throws Exception {
        // Auth not passed: nothing is shown, and the run is released.
        BillingHelper.CheckInventory(false, false);
        idle();
        // No alert dialog has been created in this test yet, so null shows the call opened none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        BillingHelper.CheckInventory(true, false);
        AlertDialog none = shown("アイテムの復旧");
        assertEquals("復旧するアイテムはありませんでした。", message(none));
        click(none, AlertDialog.BUTTON_POSITIVE, "OK");

        // The store now holds an unconsumed purchase. The restore asks first, then deposits it and
        // reports it to Unity once.
        BillingClient.addPurchase(new Purchase(GOLD_JSON, "sig1"), BillingClient.ProductType.INAPP);
        BillingHelper.CheckInventory(true, false);
        AlertDialog recovery = shown(RECOVERY);
        assertEquals("付与されていない購入アイテムがあります。復旧を実行します。", message(recovery));
        click(recovery, AlertDialog.BUTTON_POSITIVE, "実行する");
        assertEquals("アイテムを復旧しました。", message(shown("アイテムの復旧")));
        assertDeposited(GOLD_JSON, "sig1");
        assertEquals(1, unity(PURCHASED).size());
    }

    @Test
    public void checkAndGivePromotionItemsLeavesOtherItems() throws Exception {
        // An empty store shows nothing and releases the run.
        BillingHelper.CheckAndGivePromotionItems();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        BillingClient.addPurchase(new Purchase(GOLD_JSON, "sig1"), BillingClient.ProductType.INAPP);
        BillingHelper.CheckAndGivePromotionItems();
        click(shown(RECOVERY), AlertDialog.BUTTON_POSITIVE, "実行する");
        // GOLD is not given out on this path: Unity hears OnErrorPurchasedFromIABV3 and nothing is
        // deposited.
        assertTrue(Launch.idleUntil(() -> !unity("OnErrorPurchasedFromIABV3").isEmpty()));
        assertTrue(deposits().isEmpty());
    }

    @Test
    public void checkGrantingWarnsOfUngrantedItems() throws Exception {
        // With an empty store no warning appears. The warning appears only after an unconsumed
        // purchase has been added.
        BillingHelper.CheckGranting();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        BillingClient.addPurchase(new Purchase(GOLD_JSON, "sig1"), BillingClient.ProductType.INAPP);
        BillingHelper.CheckGranting();
        AlertDialog ungranted = shown("未付与のアイテム");
        assertEquals("付与されていないアイテムがあります。アイテムの復旧を行ってください。", message(ungranted));
        click(ungranted, AlertDialog.BUTTON_POSITIVE, "OK");
    }

    @Test
    public void checkPendingTellsUnity() throws Exception {
        BillingHelper.CheckPending();
        idle();
        String pending = "{\"orderId\":\"GPA.2\",\"productId\":\"" + GOLD + "\",\"purchaseToken\":\"tok3\",\"purchaseState\":4}";
        BillingClient.addPurchase(new Purchase(pending, "sig3"), BillingClient.ProductType.INAPP);
        BillingHelper.CheckPending();
        idle();
        // Trace: the empty store answers shouldFinish false; after adding the entry with
        // purchaseState 4, shouldFinish becomes true. shouldForceFinish is true both times.
        assertEquals(List.of("{\"shouldFinish\":false,\"shouldForceFinish\":true}",
                "{\"shouldFinish\":true,\"shouldForceFinish\":true}"), unity("OnCheckPending"));
    }

    @Test
    public void undepositedPurchasesAreRestoredFirst() throws Exception {
        // An entry keyed by order id, holding the signature and the original JSON, marks a
        // purchase that was bought but never deposited. StartBilling must offer to restore it
        // before anything else.
        SharedPreferences depo = activity.getSharedPreferences("depohelper", Context.MODE_PRIVATE);
        depo.edit().putString("GPA.1", new JSONObject().put("signature", "sig1")
                .put("orgjson", GOLD_JSON).toString()).commit();
        loadGold();
        BillingHelper.StartBilling(GOLD, "u1");
        AlertDialog recovery = shown(RECOVERY);
        // Back hands control to Unity and keeps the entry.
        recovery.onBackPressed();
        idle();
        assertEquals(1, unity("OnErrorPurchasedFromIABV3").size());
        assertTrue(depo.contains("GPA.1"));

        BillingHelper.StartBilling(GOLD, "u1");
        click(shown(RECOVERY), AlertDialog.BUTTON_POSITIVE, "実行する");
        assertEquals("金貨100を購入しました。", message(shown("購入完了")));
        assertDeposited(GOLD_JSON, "sig1");
        // A successful restore deposits the purchase and deletes its entry, so it is not offered
        // again.
        assertFalse(depo.contains("GPA.1"));
        assertEquals(1, unity(PURCHASED).size());
    }

    @Test
    public void checkWhileARunIsOpenAnswersAlreadyRunning() throws Exception {
        loadGold();
        // The terms dialog is left open, so the run is still active when CheckInventory arrives
        // and is answered with the -4 error.
        BillingHelper.StartBilling(GOLD, "u1");
        shown(TERMS);
        BillingHelper.CheckInventory(true, false);
        assertEquals("エラーが発生しました(-4)", message(shown("エラー")));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadGold() {
        BillingClient.addProduct(GOLD, BillingClient.ProductType.INAPP, "金貨100");
        BillingHelper.QueryProductDetails(new String[] {GOLD});
        idle();
    }

    /** Waits until the latest alert dialog shows with this title. */
    private static AlertDialog shown(String title) throws InterruptedException {
        assertTrue("dialog " + title, Launch.idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * The label is checked before clicking, so a wrong button index fails on the label instead of
     * pressing the wrong action.
     */
    private static void click(AlertDialog dialog, int which, String label) {
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        idle();
    }

    private List<GameServer.Request> deposits() {
        return server.requests().stream()
                .filter(r -> r.path.equals(GameServer.BILLING_DEPOSIT)).collect(Collectors.toList());
    }

    /**
     * Requires exactly one deposit post, carrying these signedData and signature parameters.
     */
    private void assertDeposited(String signedData, String signature) {
        List<GameServer.Request> deposits = deposits();
        assertEquals(1, deposits.size());
        assertEquals(signedData, deposits.get(0).params.get("signedData"));
        assertEquals(signature, deposits.get(0).params.get("signature"));
    }

    /**
     * Locks sent while streaming it and returns, in order, the third element (the payload) of each
     * message sent to the given method.
     */
    private static List<String> unity(String method) {
        synchronized (UnityPlayer.sent) {
            return UnityPlayer.sent.stream().filter(m -> m[1].equals(method))
                    .map(m -> m[2]).collect(Collectors.toList());
        }
    }
}
