/*
 * Robolectric tests of the game's Android glue running under the manifest's application. They
 * cover how the Firebase messaging service handles m_id and m_crm pushes, WeChat login through
 * WXEntryActivity, and Alipay payment through AlipayHelp. Push tests build the service from a
 * messaging-event Intent whose extras are the message's key and value pairs. Whether the app is in
 * the foreground or background is set through the process list the ActivityManager shadow reports.
 * WeChat tests install a package named com.tencent.mm and feed responses in through
 * WXEntryActivity, while Alipay tests set the canned answer on PayTask. setUp installs a guest
 * session, and tearDown resets PayTask and waits for the application's start to log.
 */
package com.GALRIVIK.unitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.GALRIVIK.unitylib.alipay.AlipayHelp;
import com.GALRIVIK.unitylib.alipay.PayResult;
import com.GALRIVIK.unitylib.wechatlogin.WeChatLogin;
import com.alipay.sdk.app.PayTask;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.syvitia.android.mobileroyale_cn.wxapi.WXEntryActivity;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.push.IGGMessageMarker;
import com.syvitia.util.LocalStorage;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The game's Android side under its own application: pushes, WeChat login and Alipay. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * Set for each test from RuntimeEnvironment; every system service and storage below is reached
     * through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IGGSession.currentSession = IGGSession.generateSession(IGGLoginType.GUEST, "1001", "AK-1", false, "", "", "");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Restores the unpaid answer so a payment outcome set by one test doesn't carry into the
        // next.
        PayTask.answer(PayTask.UNPAID);
        // Lets this test's SDK start end, so that none of its app-config tries reaches a later test's server.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("GlobalApplication").isEmpty(); i++) {
            // Each round drains the main looper. The wait ends once anything is logged under the
            // GlobalApplication tag, or after 500 rounds of 20 ms, about ten seconds, whichever
            // comes first.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Takes alternating key and value strings, so the number of arguments must be even.
     */
    private void push(String... keyValues) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (int i = 0; i < keyValues.length; i += 2) {
            message.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // Creating the service and calling startCommand hands the message to it, and the tests
        // assert as soon as this returns, with no looper idling.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private void toBackground() {
        // Reports only this app's own process, at IMPORTANCE_CACHED, so the push handler sees the
        // app as not in the foreground. Tests that skip this are treated as foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Reads the mark the push handler stores under the message id in IGGMessageMarker.STORAGE. The
     * tests expect the m_state value there, or "" when nothing was stored.
     */
    private String mark(String messageId) {
        return new LocalStorage(app, IGGMessageMarker.STORAGE).readString(messageId);
    }

    private static void assertOpensLauncher(Notification n) {
        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent, and its
        // target must be UnityPlayerActivity.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void iggPushInTheBackgroundPostsTheNotification() {
        toBackground();
        // m_id, msg and m_state are the extras the handler reads for the message id, the text and
        // the state.
        push("m_id", "42", "msg", "Your troops are ready", "m_state", "1");

        List<Notification> all = notifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Mobile Royale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1", n.getChannelId());
        assertEquals(R.drawable.icon_small, n.getSmallIcon().getResId());
        assertOpensLauncher(n);
        // Tapping the notification must hand the message id to the game, and the message is still
        // marked with its state.
        assertEquals("42", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("messageId"));
        assertEquals("1", mark("42"));
    }

    @Test
    public void iggPushesInTheBackgroundEachOpenTheirOwnMessage() {
        toBackground();
        // Two messages posted in a row must each keep their own id and state in the opened Intent,
        // rather than both showing the last one's extras.
        push("m_id", "45", "msg", "First", "m_state", "1");
        push("m_id", "46", "msg", "Second", "m_state", "2");
        List<Notification> all = notifications();
        assertEquals(2, all.size());
        for (Notification n : all) {
            Intent opened = shadowOf(n.contentIntent).getSavedIntent();
            String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            // Each notification is matched by its text, so the test doesn't depend on the order
            // getAllNotifications returns.
            assertEquals(text, text.equals("First") ? "45 1" : "46 2", opened.getStringExtra("messageId") + " " + opened.getStringExtra("messageState"));
        }
    }

    @Test
    public void iggPushInTheForegroundOnlyMarksTheMessage() {
        // Without toBackground the app counts as foreground: no notification is posted, but the
        // mark is still stored.
        push("m_id", "43", "msg", "Hello", "m_state", "2");
        assertEquals(0, notifications().size());
        assertEquals("2", mark("43"));
    }

    @Test
    public void iggPushIsLeftAloneWhenTheGameHandlesPushes() {
        // With custom push handling switched on, the handler neither posts a notification nor
        // marks the message, even in the background.
        IGGSDK.sharedInstance().setPushMessageCustomHandle(app, true);
        toBackground();
        push("m_id", "44", "msg", "Hello", "m_state", "1");
        assertEquals(0, notifications().size());
        assertEquals("", mark("44"));
    }

    @Test
    public void tshPushGoesToUnityInTheForeground() {
        // An m_crm message carries only msg. In the foreground it goes to Unity, which the test
        // checks through the UnityPlayer log line for SdkManager.receiveTshMessage.
        push("m_crm", "1", "msg", "A reply from support");
        assertEquals(0, notifications().size());
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            sent |= item.msg.equals("SdkManager.receiveTshMessage(A reply from support)");
        }
        assertTrue(sent);
    }

    @Test
    public void tshPushInTheBackgroundPostsTheNotification() {
        toBackground();
        push("m_crm", "1", "msg", "A reply from support");
        List<Notification> all = notifications();
        assertEquals(1, all.size());
        // m_crm notifications use channel 100001, not the channel "1" seen for the m_id message
        // with state 1.
        assertEquals("100001", all.get(0).getChannelId());
        assertEquals("A reply from support", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensLauncher(all.get(0));
    }

    /**
     * Records only the latest callback as one string so each test compares a single value; onError
     * keeps just the errCode.
     */
    private static WeChatLogin.WeChatLoginListener recorder(final AtomicReference<String> event) {
        return new WeChatLogin.WeChatLoginListener() {
            @Override
            public void onSuccess(String code) {
                event.set("success " + code);
            }

            @Override
            public void onError(BaseResp baseResp) {
                event.set("error " + baseResp.errCode);
            }

            @Override
            public void onUninstall() {
                event.set("uninstall");
            }
        };
    }

    @Test
    public void weChatLoginReturnsTheAuthCode() {
        // Registering a package named com.tencent.mm makes WXLogin treat WeChat as installed;
        // without it the uninstall callback fires instead.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        AtomicReference<String> event = new AtomicReference<>();
        WeChatLogin.getInstance().WXLogin(recorder(event));

        // The login request leaves as an activity start aimed at the WeChat package, asking for
        // the snsapi_userinfo scope.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("snsapi_userinfo", request.getStringExtra("wx_auth_scope"));
        // Builds the authorization reply and writes it into a Bundle, the form in which
        // WXEntryActivity receives it in its Intent extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code";
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        // Creating the entry activity passes the code to the listener and finishes the activity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(reply)).create().get();
        assertEquals("success wx-code", event.get());
        assertTrue(entry.isFinishing());
    }

    private WXEntryActivity wxEntry(BaseResp resp) {
        // Wraps a response of any type in the Intent that launches WXEntryActivity, then creates
        // the activity.
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(reply)).create().get();
    }

    @Test
    public void weChatShareAndRefusedLoginAreHandled() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        AtomicReference<String> event = new AtomicReference<>();
        WeChatLogin.getInstance().WXLogin(recorder(event));

        // A share response holds no auth code: the entry activity finishes without calling the
        // login listener, so event stays null.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(wxEntry(shared).isFinishing());
        assertEquals(null, event.get());

        // Each refused or failed auth response reaches onError with its errCode: -2 for a user
        // cancel, -4 for a denied request and -1 for ERR_COMM.
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(wxEntry(refused).isFinishing());
        assertEquals("error -2", event.get());
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        wxEntry(refused);
        assertEquals("error -4", event.get());
        refused.errCode = BaseResp.ErrCode.ERR_COMM;
        wxEntry(refused);
        assertEquals("error -1", event.get());
    }

    @Test
    public void weChatLoginWithoutTheAppReportsUninstalled() {
        // No com.tencent.mm package is installed here, so WXLogin reports uninstall before it
        // returns.
        AtomicReference<String> event = new AtomicReference<>();
        WeChatLogin.getInstance().WXLogin(recorder(event));
        assertEquals("uninstall", event.get());
    }

    private String pay() throws InterruptedException {
        // Hosts the payment in a plain started activity and waits up to ten seconds for a listener
        // callback, idling the main looper so posted results can run. It returns null if no
        // callback arrives.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> outcome = new AtomicReference<>();
        new AlipayHelp(activity, "1001").pay("gems_100", "Gems", "100 gems", "6.00", "", new AlipayHelp.PayListener() {
            @Override
            public void onSuccess(PayResult result) {
                // The result status is the code PayTask answered with.
                outcome.set("paid " + result.getResultStatus());
            }

            @Override
            public void onError() {
                outcome.set("error");
            }

            @Override
            public void onWaitResult() {
                outcome.set("waiting");
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return outcome.get();
    }

    @Test
    public void alipayIsUnpaidUnlessThePayTaskIsSet() throws Exception {
        // With no answer set, PayTask reports unpaid, which AlipayHelp turns into onError; the
        // order string PayTask received is checked even so.
        assertEquals("error", pay());
        String order = PayTask.lastOrder();
        // The order begins with app_id, followed by biz_content holding URL-encoded JSON with
        // total_amount 6.00, and it names the alipay.trade.app.pay method.
        assertTrue(order, order.startsWith("app_id=YOUR_ALIPAY_APP_ID&biz_content="));
        assertTrue(order, order.contains("%22total_amount%22%3A%226.00%22") && order.contains("&method=alipay.trade.app.pay&"));

        // An answer of 9000 leads to onSuccess carrying that status, while 8000 leads to
        // onWaitResult.
        PayTask.answer("9000");
        assertEquals("paid 9000", pay());
        PayTask.answer("8000");
        assertEquals("waiting", pay());
    }
}
