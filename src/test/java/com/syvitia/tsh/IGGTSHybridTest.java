/*
 * Drives the TSH service panel under Robolectric. IGGTSHybrid produces intents for
 * TSHybridWebViewController; the tests build those activities, act as the page through the
 * "TSHybrid" JavaScript interface, and read back what the controller loaded or evaluated via the
 * WebView shadow. setUp installs a guest session with id 1001, which is why loaded URLs carry
 * iggid=1001. tearDown destroys every opened activity and the shared IGGTSHybrid, so state does
 * not leak between tests. Asynchronous page calls are awaited by idling the main looper until the
 * expected script appears.
 */
package com.syvitia.tsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.payment.IGGRepayment;
import com.syvitia.sdk.service.StandInTestBase;
import com.syvitia.sdk.test.tsh.TSHCompactDefaultProxy;
import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.syvitia.tsh.cache.PanelCache;
import com.syvitia.tsh.chat.ChatListHolder;
import com.syvitia.tsh.ui.TSHybridJavaScriptHandler;
import com.syvitia.tsh.ui.TSHybridWebViewController;
import com.ts.photoselector.model.PhotoModel;
import com.ts.photoselector.ui.PhotoPreviewActivity;
import com.ts.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The TSH panel, its script bridge and TSH pushes, with the stand-in server and store. */
@RunWith(RobolectricTestRunner.class)
public class IGGTSHybridTest extends StandInTestBase {
    /**
     * Every activity built by open, so that tearDown can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private IGGTSHybrid tsh;
    private Activity game;

    @Before
    public void setUp() {
        // IabHelper is reset both before and after each test, since one test adds SKU details to
        // it.
        IabHelper.reset();
        // The "1001" given to generateSession is the id expected later as iggid=1001 in panel URLs
        // and in the unread query.
        IGGSession.currentSession = IGGSession.generateSession(IGGLoginType.GUEST, "1001", "AK-1", false, "", "", "");
        tsh = IGGTSHybrid.Companion.sharedInstance();
        tsh.setTSHCompactProxy(new TSHCompactDefaultProxy());
        // A plain Activity acts as the caller; showPanel and the panel intent builders are given
        // it as their starting point.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        tsh.destroy();
        IabHelper.reset();
    }

    /**
     * Takes the panel through its full setup lifecycle, records it for teardown, and idles the
     * main looper so posted work such as the first page load has run before the test inspects it.
     */
    private TSHybridWebViewController open(Intent intent) {
        ActivityController<TSHybridWebViewController> c = Robolectric.buildActivity(TSHybridWebViewController.class, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowWebView web(TSHybridWebViewController panel) {
        return shadowOf((WebView) panel.findViewById(R.id.wv_tsh));
    }

    private static TSHybridJavaScriptHandler bridge(TSHybridWebViewController panel) {
        // Returns the object the controller registered on its WebView under "TSHybrid". Tests call
        // its methods directly, as page script would.
        return (TSHybridJavaScriptHandler) web(panel).getJavascriptInterface("TSHybrid");
    }

    /** Waits until the page was called with a script starting with this text, and returns the script. */
    private static String awaitPageCall(TSHybridWebViewController panel, String start) throws InterruptedException {
        // Only the most recent evaluated script is checked on each pass, and it is read once more
        // after the wait to be returned.
        idleUntil(() -> {
            String js = web(panel).getLastEvaluatedJavascript();
            return js != null && js.startsWith(start);
        }, 20000);
        return web(panel).getLastEvaluatedJavascript();
    }

    /** The JSON argument of a page call "name(json)" or "name('event', json)". */
    private static String argument(String js) {
        // Cuts the JSON out of a page call. For "onQueried({...})" it starts after the first '(';
        // for "onRepaymentEvent('purchaseFailed', {...})" it starts after the first comma, because
        // the event name comes first. In both cases the closing parenthesis is dropped and the
        // rest trimmed, so "onPhotosSelected([\"x\"])" yields ["x"].
        return js.substring(js.indexOf(js.startsWith("onRepaymentEvent") ? ',' : '(') + 1, js.length() - 1).trim();
    }

    private static int color(View view) {
        // Assumes the background is a plain ColorDrawable. The ARGB result is why "#FF0000"
        // compares as 0xFFFF0000.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void showPanelOpensThePageWithTheAppearanceAndClosePanelClosesIt() {
        IGGTSHybridAppearance appearance = new IGGTSHybridAppearance();
        appearance.setBackBtnIcon(R.drawable.tsh_icon_back_to_game);
        appearance.setHeaderBackgroundColor("#FF0000");
        tsh.setAppearance(appearance);
        // An entry put in the shared panel cache before showPanel must be gone right after it,
        // showing that showing the panel empties the cache.
        PanelCache.Companion.getShared().items().put("draft", "kept from last time");

        tsh.showPanel(game);
        // showPanel only starts an activity from game. Robolectric records that intent without
        // launching it, so the test builds the panel from it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(TSHybridWebViewController.class.getName(), started.getComponent().getClassName());
        assertTrue(PanelCache.Companion.getShared().items().isEmpty());
        TSHybridWebViewController panel = open(started);

        // The home panel URL is base plus /tsh/panel with type=home, game id 1051 and the
        // session's iggid.
        assertEquals(base + "/tsh/panel?type=home&game_id=1051&iggid=1001", web(panel).getLastLoadedUrl());
        assertNotNull(bridge(panel));
        // The appearance colour reaches the header, the top bar and the reload button, and the
        // chosen back icon is used for both the back and the close images.
        assertEquals(0xFFFF0000, color(panel.findViewById(R.id.rl_header)));
        assertEquals(0xFFFF0000, color(panel.findViewById(R.id.view_top_bar)));
        assertEquals(0xFFFF0000, color(panel.findViewById(R.id.bt_reload)));
        assertEquals(R.drawable.tsh_icon_back_to_game,
                shadowOf(((ImageView) panel.findViewById(R.id.iv_back_content)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tsh_icon_back_to_game,
                shadowOf(((ImageView) panel.findViewById(R.id.iv_close)).getDrawable()).getCreatedFromResId());
        assertTrue(panel.findViewById(R.id.view_top_bar).getLayoutParams().height > 0);

        // A chat saved through the bridge must be dropped by closePanel: the panel finishes, the
        // chat list empties and the page receives clearChatList().
        bridge(panel).saveChat("{\"text\":\"hello\"}");
        tsh.closePanel();
        idle();
        assertTrue(panel.isFinishing());
        assertTrue(ChatListHolder.getChatList().isEmpty());
        assertEquals("clearChatList()", web(panel).getLastEvaluatedJavascript());
    }

    @Test
    public void panelIntentsPickTheirPageAndALoadErrorOffersReload() {
        // With no appearance set, the panel uses its defaults: a 0xFF333333 header and the plain
        // back icon. getServicesPanel yields type=tickets.
        TSHybridWebViewController tickets = open(tsh.getServicesPanel(game));
        assertEquals(base + "/tsh/panel?type=tickets&game_id=1051&iggid=1001", web(tickets).getLastLoadedUrl());
        assertEquals(0xFF333333, color(tickets.findViewById(R.id.rl_header)));
        assertEquals(R.drawable.tsh_icon_back,
                shadowOf(((ImageView) tickets.findViewById(R.id.iv_back_content)).getDrawable()).getCreatedFromResId());

        TSHybridWebViewController repayment = open(tsh.getRepaymentPanel(game));
        assertEquals("repayment", Uri.parse(web(repayment).getLastLoadedUrl()).getQueryParameter("type"));

        WebView webView = repayment.findViewById(R.id.wv_tsh);
        // A minimal main-frame request for the panel URL. An error reported before onPageFinished
        // must keep the error layer visible after the page finishes; clicking reload hides it and
        // reloads the WebView exactly once.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(base + "/tsh/panel"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, base + "/tsh/panel");
        View error = repayment.findViewById(R.id.rl_load_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        repayment.findViewById(R.id.bt_reload).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A title from the chrome client is copied into the native header.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Tickets");
        assertEquals("Tickets", ((TextView) repayment.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theBridgeRepaysQueriesAndSetsTheHeaderForThePage() throws Exception {
        // One in-app SKU with productId 1001, price $0.99, original_price $1.99 and 990000 micros;
        // the product query below reads these values back.
        IabHelper.addSkuDetails(new SkuDetails(IabHelper.ITEM_TYPE_INAPP, "{\"productId\":\"1001\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"original_price\":\"$1.99\"}"));
        tsh.registerRepayment(new IGGRepayment());
        TSHybridWebViewController panel = open(tsh.getRepaymentPanel(game));
        TSHybridJavaScriptHandler bridge = bridge(panel);

        // Title and colour set by the page show on the native header once the main looper has run.
        bridge.setHeaderTitle("Help");
        bridge.setHeaderBackground("#00FF00");
        idle();
        assertEquals("Help", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0xFF00FF00, color(panel.findViewById(R.id.rl_header)));

        // The stand-in store answers unpaid: the purchase ends cancelled.
        bridge.repay("1001", "1");
        // The failed purchase reaches the page as a purchaseFailed event whose JSON carries code
        // 120704 and the product id.
        JSONObject result = new JSONObject(argument(awaitPageCall(panel, "onRepaymentEvent('purchaseFailed'")));
        assertEquals("120704", result.getString("code"));
        assertEquals("1001", result.getString("productId"));

        // The query answers onQueried with code "0" and processing false. The product's price is
        // taken from original_price ("$1.99"), not price ("$0.99"), while priceAmountMicros keeps
        // 990000.
        bridge.queryProducts();
        JSONObject queried = new JSONObject(argument(awaitPageCall(panel, "onQueried(")));
        assertEquals("0", queried.getString("code"));
        assertFalse(queried.getBoolean("processing"));
        JSONObject product = queried.getJSONArray("products").getJSONObject(0);
        assertEquals("1001", product.getString("id"));
        assertEquals("$1.99", product.getString("price"));
        assertEquals(990000, product.getLong("priceAmountMicros"));
    }

    @Test
    public void theBridgePicksPhotosOnceAllowedAndPreviewsThem() throws Exception {
        TSHybridWebViewController panel = open(tsh.getServicesPanel(game));
        ShadowActivity shadow = shadowOf(panel);
        TSHybridJavaScriptHandler bridge = bridge(panel);

        // selectPhotos first asks for a permission under the bridge's request code. Only after a
        // granted result does the selector start, with request code 10001 and a "max" extra of 2
        // taken from the argument.
        bridge.selectPhotos(2);
        idle();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(TSHybridJavaScriptHandler.PERMISSION_REQUEST_CODE, asked.requestCode);
        panel.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult selector = shadow.peekNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        assertEquals(10001, selector.requestCode);
        assertEquals(2, selector.intent.getIntExtra("max", 0));

        // The selector's result carries a list of PhotoModel; the panel passes their original
        // paths to the page as a JSON array.
        ArrayList<PhotoModel> photos = new ArrayList<>();
        PhotoModel photo = new PhotoModel();
        photo.setOriginalPath("content://media/external/images/media/7");
        photos.add(photo);
        shadow.receiveResult(selector.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        idle();
        JSONArray picked = new JSONArray(argument(web(panel).getLastEvaluatedJavascript()));
        assertEquals("content://media/external/images/media/7", picked.getString(0));

        // previewPhotos takes a JSON array of paths and starts PhotoPreviewActivity with a
        // serializable list of PhotoModel in the same order, so the second path is at index 1.
        bridge.previewPhotos("[\"/sdcard/a.jpg\",\"/sdcard/b.jpg\"]");
        idle();
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<?> shown = (List<?>) preview.getSerializableExtra("photos");
        assertEquals("/sdcard/b.jpg", ((PhotoModel) shown.get(1)).getOriginalPath());

        // A refusal selects nothing.
        bridge.selectPhotos(1);
        idle();
        // Denying the permission reports an empty array to the page.
        panel.onRequestPermissionsResult(TSHybridJavaScriptHandler.PERMISSION_REQUEST_CODE, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("onPhotosSelected([])", web(panel).getLastEvaluatedJavascript());
    }

    @Test
    public void aTSHPushRefreshesTheUnreadCountAndTellsTheOpenPanel() throws Exception {
        // The callback writes the count into an AtomicReference, so await can block until it
        // fires.
        final AtomicReference<Integer> unread = new AtomicReference<>();
        tsh.setUnreadMessageCountCallback(new TSHUnreadMessageCountCallback() {
            @Override
            public void onUnreadMessageCountChanged(int count) {
                unread.set(count);
            }
        });
        TSHybridWebViewController panel = open(tsh.getServicesPanel(game));
        String page = web(panel).getLastLoadedUrl();

        // Pushes without m_crm, whether given as a Map or a JSONObject, return false and leave the
        // page alone: its last loaded URL is unchanged.
        Map<String, String> other = new HashMap<>();
        other.put("msg", "an event push");
        assertFalse(tsh.didReceiveRemoteNotifications(other));
        assertFalse(tsh.didReceiveRemoteNotifications(new JSONObject().put("msg", "x")));
        idle();
        assertEquals(page, web(panel).getLastLoadedUrl());

        // A push with m_crm returns true, triggers GET /tsh/unread with iggid=1001, hands the
        // fetched count (2 here) to the callback, and tells the open page by loading
        // javascript:confirmNewReply().
        Map<String, String> reply = new HashMap<>();
        reply.put("m_crm", "1");
        reply.put("msg", "We replied");
        assertTrue(tsh.didReceiveRemoteNotifications(reply));
        assertEquals(Integer.valueOf(2), await(unread));
        assertEquals("javascript:confirmNewReply()", web(panel).getLastLoadedUrl());
        assertTrue(server.requests().toString().contains("GET /tsh/unread?"));
        assertTrue(server.requests().toString().contains("iggid=1001"));

        // Clearing the reference makes await wait for a fresh callback. After the server is set to
        // answer count 5, the JSONObject form of the push must deliver 5, showing the count comes
        // from the server's reply.
        unread.set(null);
        server.answer("/tsh/unread", 200, null, "{\"error\":{\"code\":0},\"data\":{\"count\":5}}");
        assertTrue(tsh.didReceiveRemoteNotifications(new JSONObject().put("m_crm", "1")));
        assertEquals(Integer.valueOf(5), await(unread));
    }
}
