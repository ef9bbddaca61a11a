/*
 * Robolectric tests that drive the Facebook login and bind activity and the Google token activity
 * end to end against the base class's HTTP server. Each test starts an activity from an Intent
 * with its extras, answers any activity it starts for a result, and then polls until it finishes.
 * When the activity finishes, the test reads the errorCode and token extras it returned. setUp
 * installs a guest session whose access key the bind request must carry, and tearDown clears it so
 * later tests begin with no session. awaitStarted and awaitFinish poll because the activities
 * answer asynchronously.
 */
package com.GALRIVIK.unitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.GALRIVIK.unitylib.manageraccount.GoogleAccountTokenActivity;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.service.StandInTestBase;
import com.syvitia.util.LocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The activities the game starts for a Facebook login or bind and for a Google token. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest extends StandInTestBase {

    @Before
    public void setUp() {
        // The access key AK-1 is what the bind test later expects to find as access_token in the
        // posted body.
        IGGSession.currentSession = IGGSession.generateSession(IGGLoginType.GUEST, "1001", "AK-1", false, "", "", "");
    }

    @After
    public void tearDown() {
        IGGSession.currentSession = null;
    }

    /**
     * Polls for up to ten seconds, draining the main looper each round so that posted callbacks
     * such as finish() can run. The final assert fails the test instead of letting it hang when
     * the activity never finishes.
     */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(activity.isFinishing());
    }

    private static ShadowActivity.IntentForResult awaitStarted(ShadowActivity activity) throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // Allows up to 2000 tries of 5 ms, about ten seconds, for the activity to start a child
        // for a result. The first one found is consumed and returned.
        for (int i = 0; i < 2000 && started == null; i++) {
            Thread.sleep(5);
            started = activity.getNextStartedActivityForResult();
        }
        assertNotNull(started);
        return started;
    }

    /** Runs the Facebook activity with this "bind" extra, the login answering with loginReply; returns errorCode and token. */
    private String facebook(String bind, Intent loginReply) throws InterruptedException {
        // The bind extra is "LOGIN" or "BIND". create() only runs onCreate, and awaitStarted then
        // requires that onCreate started a login activity for a result.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SwitchsToFacebookDemoActivity.class).putExtra("bind", bind);
        Activity activity = Robolectric.buildActivity(SwitchsToFacebookDemoActivity.class, start).create().get();
        ShadowActivity shadow = shadowOf(activity);
        // Answers that request with RESULT_OK and the given reply, as the login screen would. The
        // activity's own result is always RESULT_OK, and success or failure is carried only in
        // errorCode.
        shadow.receiveResult(awaitStarted(shadow).intent, Activity.RESULT_OK, loginReply);
        awaitFinish(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // A missing extra would print as "null", so expectations like "1 " show that a failure
        // still returns an empty token string.
        return result.getStringExtra("errorCode") + " " + result.getStringExtra("token");
    }

    private static Intent token(String token) {
        // access_token is the extra the login reply carries. An Intent with an error extra instead
        // models a failed login.
        return new Intent().putExtra("access_token", token);
    }

    @Test
    public void facebookLoginReturnsTheTokenAndStoresTheAccount() throws Exception {
        // A successful login echoes the token with errorCode 0. The profile is then fetched with
        // the id, name and email fields and saved in FACEBOOK_ACCOUNT_FILE.
        assertEquals("0 fb-token", facebook("LOGIN", token("fb-token")));
        assertTrue(server.lastRequest("/me").startsWith("GET /me?access_token=fb-token&fields=id%2Cname%2Cemail "));
        LocalStorage account = new LocalStorage(RuntimeEnvironment.getApplication(), "FACEBOOK_ACCOUNT_FILE");
        assertEquals("fb-token", account.readString("facebook_token"));
        assertEquals("10001", account.readString("facebook_user_id"));
        assertEquals("player@example.com", account.readString("facebook_email"));

        // A reply holding only an error extra gives errorCode 1 and an empty token.
        assertEquals("1 ", facebook("LOGIN", new Intent().putExtra("error", "login failed")));

        // With the server URL pointed at the refused base, the profile fetch fails, so errorCode
        // is 1 even though the login reply held a token.
        System.setProperty("syvitia.server.url", refusedBase());
        assertEquals("1 ", facebook("LOGIN", token("fb-token")));
    }

    @Test
    public void facebookBindReportsTheThreeOutcomes() throws Exception {
        // A successful bind returns 0 and no token. The posted body must carry the facebook type,
        // the Facebook token and the session's access key.
        assertEquals("0 ", facebook("BIND", token("fb-bind")));
        String body = lastBody("/client/binding/platform");
        assertTrue(body, body.contains("type=facebook") && body.contains("fb-bind") && body.contains("access_token=AK-1"));

        // Error code 12204 together with data.bound_iggid is reported as errorCode 2, and that id,
        // 2002, comes back in the token slot.
        server.answer("/client/binding/platform", 200, null, "{\"error\":{\"code\":12204},\"data\":{\"bound_iggid\":\"2002\"}}");
        assertEquals("2 2002", facebook("BIND", token("fb-bind")));

        // Error code 12300 gives errorCode 1 with an empty token.
        server.answer("/client/binding/platform", 200, null, "{\"error\":{\"code\":12300}}");
        assertEquals("1 ", facebook("BIND", token("fb-bind")));
    }

    private Activity google() {
        // The account extra names the Google account, which shows up URL-encoded as
        // account=player%40example.com in the token request.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GoogleAccountTokenActivity.class).putExtra("account", "player@example.com");
        return Robolectric.buildActivity(GoogleAccountTokenActivity.class, start).create().get();
    }

    /**
     * Uses the same errorCode and token format as facebook(), read from an activity that has
     * already finished.
     */
    private static String result(Activity activity) {
        Intent result = shadowOf(activity).getResultIntent();
        return result.getStringExtra("errorCode") + " " + result.getStringExtra("token");
    }

    @Test
    public void googleTokenIsReturned() throws Exception {
        // With no consent step, the activity fetches the token straight away and finishes with
        // errorCode 0.
        Activity activity = google();
        awaitFinish(activity);
        assertEquals("0 ya29.stand-in-token", result(activity));
        assertTrue(lastBody("/oauth2/token").startsWith("account=player%40example.com&scope=oauth2%3A"));

        // A BadAuthentication error in the token reply ends with errorCode 1 and an empty token.
        server.answer("/oauth2/token", 200, null, "{\"error\":\"BadAuthentication\"}");
        Activity failed = google();
        awaitFinish(failed);
        assertEquals("1 ", result(failed));
    }

    @Test
    public void googleTokenGoesThroughTheConsentScreen() throws Exception {
        // A NeedPermission error makes the activity launch the consent screen for a result with
        // REQUEST_AUTHORIZATION instead of finishing.
        server.answer("/oauth2/token", 200, null, "{\"error\":\"NeedPermission\"}");
        Activity activity = google();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult consent = awaitStarted(shadow);
        assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.intent.getAction());
        assertEquals(GoogleAccountTokenActivity.REQUEST_AUTHORIZATION, consent.requestCode);

        // The reply is switched before the consent result arrives, so the retry after RESULT_OK
        // must fetch again and return the new token.
        server.answer("/oauth2/token", 200, null, "{\"token\":\"ya29.after-consent\"}");
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, null);
        awaitFinish(activity);
        assertEquals("0 ya29.after-consent", result(activity));
    }
}
