/*
 * Exercises IGGSession's lifecycle (creation, storage, restoring, expiry checks and verification
 * with the server) and its account calls, against the HTTP server that StandInTestBase provides
 * along with the count and await helpers. Each test logs in through the login helper, which makes
 * the new session IGGSession.currentSession, so tests share that static field and the session
 * store on disk. Replies are set per path with server.answer. Callbacks fill AtomicReferences that
 * the test awaits before it checks error codes and the recorded requests.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.StandInTestBase;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.MD5;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives the session jobs as a game calls them, against the stand-in UMS server. */
@RunWith(RobolectricTestRunner.class)
public class IGGSessionTest extends StandInTestBase {

    @Before
    public void setUp() {
        // IGGLogin is a shared instance, so an expired-session listener left by one test could
        // catch another test's event; clearing it keeps serverCode910ReachesIGGLogin the only test
        // that sets one.
        IGGLogin.sharedInstance().setSessionExpiredListener(null);
    }

    /**
     * Guest login as iggid 1001 with access key AK-1 and third platform id tp-1; timeToVerify is
     * an epoch-millisecond string, and an empty one counts as not expired (see
     * validityAndExpiryRules).
     */
    private static IGGSession login(String timeToVerify) {
        return IGGSession.quickCreate(IGGLoginType.GUEST, "1001", "AK-1", false, timeToVerify, "", "tp-1");
    }

    private static String inOneHour() {
        // Now plus 3,600,000 ms, written as a decimal string, so the session stays unexpired for
        // the whole test.
        return "" + (System.currentTimeMillis() + 3600_000L);
    }

    private void serverError(String path, int code, String data) {
        // The HTTP status is 200, so the failure comes from the envelope's error.code and not from
        // transport; data is inserted unquoted, so callers pass raw JSON such as "null" or an
        // object.
        server.answer(path, 200, null, "{\"error\":{\"code\":" + code + "},\"data\":" + data + "}");
    }

    @Test
    public void quickCreateThenRestoreReadsKeyFromEncryptedStore() {
        login(inOneHour());
        // The plain store named igg_login_session holds the login type but not the access key,
        // which restoreAsCurrent must read from the encrypted store instead.
        LocalStorage plain = new LocalStorage(RuntimeEnvironment.getApplication(), "igg_login_session");
        assertEquals("", plain.readString("accesskey"));
        assertEquals("GUEST", plain.readString("loginType"));

        // restoreAsCurrent rebuilds the session from storage and installs it as currentSession,
        // hence the identity check below.
        IGGSession restored = IGGSession.restoreAsCurrent();
        assertEquals("AK-1", restored.getAccesskey());
        assertEquals("1001", restored.getIGGId());
        assertEquals("tp-1", restored.getThirdPlatformId());
        assertTrue(restored.isValid());
        assertFalse(restored.isSessionExpired());
        assertTrue(restored == IGGSession.currentSession);

        // A key left in plain storage by an older version moves into the encrypted store once.
        plain.writeString("accesskey", "AK-LEGACY");
        // The first restore picks up the plain key and clears it; the second restore still returns
        // it, which shows it now lives in the encrypted store.
        assertEquals("AK-LEGACY", IGGSession.restoreAsCurrent().getAccesskey());
        assertEquals("", plain.readString("accesskey"));
        assertEquals("AK-LEGACY", IGGSession.restoreAsCurrent().getAccesskey());
    }

    @Test
    public void validityAndExpiryRules() throws Exception {
        // A session is valid only with a login type other than NONE and a non-empty access key.
        assertFalse(IGGSession.quickCreate(IGGLoginType.NONE, "1001", "AK-1", false, "", "", "").isValid());
        assertFalse(IGGSession.quickCreate(IGGLoginType.GUEST, "1001", "", false, "", "", "").isValid());
        assertFalse(login("").isSessionExpired());
        // A timeToVerify one second in the past makes isSessionExpired true.
        assertTrue(login("" + (System.currentTimeMillis() - 1000)).isSessionExpired());

        // A locally expired session is reported without asking the server.
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // result is read with no await, so for a locally expired session the listener runs before
        // verifyIfNeed returns, reporting 111906 with restored set to true and making no
        // access_token request.
        IGGSession.currentSession.verifyIfNeed(new IGGSession.IGGSessionListener() {
            @Override
            public void onSessionExpired(IGGException e, boolean restored, boolean needLogin, IGGSession s) {
                result.set(new Object[]{e, restored});
            }
        });
        assertEquals("111906", ((IGGException) result.get()[0]).getCode());
        assertEquals(true, result.get()[1]);
        assertEquals(0, count(" /client/access_token"));

        login(inOneHour());
        // invalidateCurrentSession returns null here, yet the stored session can still be
        // restored: it comes back expired but keeps its access key.
        assertNull(IGGSession.invalidateCurrentSession());
        IGGSession stored = IGGSession.restoreAsCurrent();
        assertTrue(stored.isSessionExpired());
        assertEquals("AK-1", stored.getAccesskey());
    }

    @Test
    public void verifyIfNeedRefreshesExpiryFromServer() throws Exception {
        // With an empty timeToVerify, verifyIfNeed asks the server once, and the reply's lifecycle
        // sets a timeToVerify that is also written to storage, as the restore below shows.
        login("");
        final AtomicReference<IGGSession> refreshed = new AtomicReference<>();
        IGGSession.currentSession.verifyIfNeed(new IGGSession.IGGSessionListener() {
            @Override
            public void onSessionExpired(IGGException e, boolean restored, boolean needLogin, IGGSession s) {
                assertFalse(e.isOccurred());
                refreshed.set(s);
            }
        });
        IGGSession s = await(refreshed);
        assertEquals(1, count(" /client/access_token"));
        assertFalse(s.getTimeToVerify().isEmpty());
        assertFalse(s.isSessionExpired());
        assertFalse(IGGSession.restoreAsCurrent().getTimeToVerify().isEmpty());

        // A verify reply without the lifecycle is reported, not dropped.
        login("");
        // A success envelope whose data lacks a lifecycle is reported through the listener as
        // 111905.
        serverError("/client/access_token", 0, "{\"iggid\":\"1001\"}");
        final AtomicReference<IGGException> failed = new AtomicReference<>();
        IGGSession.currentSession.verifyIfNeed((e, restored, needLogin, session) -> failed.set(e));
        assertEquals("111905", await(failed).getCode());
    }

    @Test
    public void serverCode910ReachesIGGLogin() throws Exception {
        login(inOneHour());
        // Envelope code 910 is routed to IGGLogin's expired listener with an expired session, and
        // the verify listener must never be called.
        serverError("/client/access_token", 910, "null");
        final AtomicReference<IGGSession> expired = new AtomicReference<>();
        IGGLogin.sharedInstance().setSessionExpiredListener(new IGGLogin.IGGSessionExpiredListener() {
            @Override
            public void onSessionExpired(IGGSession session) {
                expired.set(session);
            }
        });
        IGGSession.currentSession.requestVerifyAccessKey(new IGGSession.IGGVerifyAccessKeyListener() {
            @Override
            public void onComplete(IGGException e, boolean isVerified, String verifyResult) {
                fail("910 goes to IGGLogin only");
            }
        });
        assertTrue(await(expired).isSessionExpired());
    }

    @Test
    public void umsCallsSucceed() throws Exception {
        IGGSession session = login(inOneHour());

        final AtomicReference<String> info = new AtomicReference<>();
        // Each UMS call below runs against the server's default reply for its path.
        session.requestAccountInfo((e, json) -> info.set(json));
        assertEquals("1001", new JSONObject(await(info)).getString("iggid"));

        final AtomicReference<List<String>> bound = new AtomicReference<>();
        session.requestBindingProfile("facebook", (e, list) -> bound.set(list));
        assertEquals(1, await(bound).size());

        final AtomicReference<String> email = new AtomicReference<>();
        session.bindToEmail("player@mail.example", "pw-1", (e, isNew, code) -> email.set(code));
        assertEquals("player@mail.example", await(email));
        // The request body holds the MD5 digest of the password, computed here with the same
        // utility, not the password itself.
        assertTrue(server.lastRequest("/client/email/binding").contains(new MD5().getMD5ofStr("pw-1")));

        final AtomicReference<String> email2 = new AtomicReference<>();
        // The overload with a verification code ("123456") takes the path that 111611 is tied to
        // in the error test.
        session.bindToEmail("player@mail.example", "pw-1", "123456", (e, isNew, code) -> email2.set(code));
        assertEquals("player@mail.example", await(email2));

        final AtomicReference<String> auth = new AtomicReference<>();
        session.requestAuthCodeForApp("app-9", (e, code) -> auth.set(code));
        assertEquals("AUTH-1", await(auth));

        final AtomicReference<IGGException> bind = new AtomicReference<>();
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("facebook");
        profile.setToken("fb-token");
        session.bindToThirdPartyAccount(profile, (e, id, p) -> bind.set(e));
        assertFalse(await(bind).isOccurred());
    }

    @Test
    public void umsErrorsAreMappedPerCall() throws Exception {
        IGGSession session = login(inOneHour());
        // A 500 with an empty body on every path makes each call map the transport failure to its
        // own code; the underlying code is 6000, checked on the first call.
        for (String path : new String[]{"/client/member", "/client/member/binding", "/client/email/binding",
                "/client/email/new", "/client/we_gamers/auth_code", "/client/sso_token"}) {
            server.answer(path, 500, null, "");
        }
        final AtomicReference<IGGException> e1 = new AtomicReference<>();
        session.requestAccountInfo((e, json) -> e1.set(e));
        assertEquals("112102", await(e1).getCode());
        assertEquals("6000", e1.get().getUnderlyingException().getCode());

        final AtomicReference<IGGException> e2 = new AtomicReference<>();
        // A null platform is still sent and fails with the call's own code 111502.
        session.requestBindingProfile(null, (e, list) -> e2.set(e));
        assertEquals("111502", await(e2).getCode());

        final AtomicReference<IGGException> e3 = new AtomicReference<>();
        session.bindToEmail("a@mail.example", "pw", (e, isNew, code) -> e3.set(e));
        assertEquals("111606", await(e3).getCode());

        final AtomicReference<IGGException> e4 = new AtomicReference<>();
        session.bindToEmail("a@mail.example", "pw", "1", (e, isNew, code) -> e4.set(e));
        assertEquals("111611", await(e4).getCode());

        final AtomicReference<IGGException> e5 = new AtomicReference<>();
        session.requestAuthCodeForApp("app-9", (e, code) -> e5.set(e));
        assertEquals("113402", await(e5).getCode());

        final AtomicReference<IGGException> e6 = new AtomicReference<>();
        session.requestSSOTokenForWeb((e, token) -> e6.set(e));
        assertEquals("115002", await(e6).getCode());

        // A server-side code is reported under the call's own server-error code.
        serverError("/client/member", 1001, "null");
        final AtomicReference<IGGException> e7 = new AtomicReference<>();
        session.requestAccountInfo((e, json) -> e7.set(e));
        assertEquals("20-112104-1001", await(e7).getReadableUniqueCode());

        serverError("/client/sso_token", 1001, "null");
        final AtomicReference<IGGException> e8 = new AtomicReference<>();
        session.requestSSOTokenForWeb((e, token) -> e8.set(e));
        assertEquals("115004-1001", await(e8).getReadableUniqueCode());
    }

    @Test
    public void bindSceneReportsTheAlreadyBoundIggId() throws Exception {
        login(inOneHour());
        // Error 12204 with bound_iggid makes the bind scene report 111411 together with the other
        // account's iggid 2002.
        serverError("/client/binding/platform", 12204, "{\"bound_iggid\":\"2002\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("facebook");
        profile.setToken("fb-token");
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // The bind scene is reached through the guideline singleton for an activity, and bind
        // sends the profile's token to /client/binding/platform.
        IGGAccountManagementGuideline.sharedInstance().getAccountBindScene(activity).getThirdPartyAccountBindingScene()
                .bind(profile, (e, iggId) -> result.set(new Object[]{e, iggId}));
        assertEquals("111411", ((IGGException) await(result)[0]).getCode());
        assertEquals("2002", result.get()[1]);
        assertTrue(server.lastRequest("/client/binding/platform").contains("fb-token"));
    }

    @Test
    public void ssoTokenIsServedFromCacheWhileValid() throws Exception {
        IGGSession session = login(inOneHour());
        final AtomicReference<String> first = new AtomicReference<>();
        // The first call fetches SSO-1 from the server; the second is read with no await, so a
        // cached token is handed back before the call returns.
        session.requestSSOTokenForWeb((e, token) -> first.set(token));
        assertEquals("SSO-1", await(first));

        final AtomicReference<String> second = new AtomicReference<>();
        IGGSession.currentSession.requestSSOTokenForWeb((e, token) -> second.set(token));
        assertEquals("SSO-1", second.get());

        // Stored with the session: a restored session still has it.
        final AtomicReference<String> third = new AtomicReference<>();
        // The token is stored with the session, so a restored session serves it too, and the
        // request count stays at 1.
        IGGSession.restoreAsCurrent().requestSSOTokenForWeb((e, token) -> third.set(token));
        assertEquals("SSO-1", third.get());
        assertEquals(1, count(" /client/sso_token"));

        // An expired token is not kept: the next session asks again.
        server.answer("/client/sso_token", 200, null, "{\"error\":{\"code\":0},\"data\":{\"sso_token\":\"SSO-2\",\"lifecycle\":0}}");
        login(inOneHour());
        final AtomicReference<String> fourth = new AtomicReference<>();
        IGGSession.currentSession.requestSSOTokenForWeb((e, token) -> fourth.set(token));
        assertEquals("SSO-2", await(fourth));
        final AtomicReference<String> fifth = new AtomicReference<>();
        IGGSession.currentSession.requestSSOTokenForWeb((e, token) -> fifth.set(token));
        await(fifth);
        assertEquals(3, count(" /client/sso_token"));
    }

    @Test
    public void fakeGuestChecksDomainAndSubject() throws Exception {
        // The identifier is 32 lowercase hex characters and the same on every call; IGGDeviceGuest
        // gives "device-1" in this environment.
        IGGFakeGuest guest = IGGFakeGuest.quickCreate("ab.game-1", "Player-2");
        String id = guest.getIdentifier();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, guest.getIdentifier());
        assertEquals("device-1", new IGGDeviceGuest().getIdentifier());
        // Each domain and subject pair here must make quickCreate throw, while "ab.game-1" with
        // "Player-2" above is accepted.
        for (String[] bad : new String[][]{{"a.b", "x"}, {"abcdef.x", "x"}, {"ab.cd", "x.y"}, {"ab.cd", ""}}) {
            try {
                IGGFakeGuest.quickCreate(bad[0], bad[1]);
                fail(bad[0] + " / " + bad[1]);
            } catch (Exception expected) {
            }
        }
    }
}
