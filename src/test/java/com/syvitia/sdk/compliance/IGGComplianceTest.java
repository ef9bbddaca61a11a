/*
 * Runs IGGCompliance.check and IGGRealNameVerification against replies set for the compliance
 * config path and the real-name path. check reads the config, asks for the real-name state with
 * the current session's access key, and reports one outcome to the Outcome listener: adult, guest,
 * minor, postponing or error. realName and config set those replies, and configUnreachable makes
 * every config source fail. The session set in setUp is shared by every call, and the panel test
 * drives the verification dialog through its views.
 */
package com.syvitia.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction;
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGRealNameVerification;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.StandInTestBase;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The compliance check and real-name verification against the stand-in config and real-name server. */
@RunWith(RobolectricTestRunner.class)
public class IGGComplianceTest extends StandInTestBase {
    private static final String CONFIG = "/appconf/static/compliance";
    private static final String REAL_NAME = "/api/verification";
    /**
     * The timestamp a status carries when it is judged by the server's time rather than the device
     * clock.
     */
    private static final long SERVER_MS = 1704067200000L;

    /** The one outcome of a check: its kind, status, restrictions or error. */
    private static class Outcome implements IGGCompliance.IGGComplianceClearListener {
        final AtomicReference<String> kind = new AtomicReference<>();
        IGGComplianceStatus status;
        IGGComplianceRestrictions restrictions;
        IGGException error;

        private void set(String k, IGGComplianceStatus s, IGGComplianceRestrictions r) {
            status = s;
            restrictions = r;
            // compareAndSet from null fails the test on a second callback for the same check; kind
            // is set last, so await sees status and restrictions already written.
            assertTrue("second outcome " + k, kind.compareAndSet(null, k));
        }

        @Override public void onAdult(IGGComplianceStatus s) { set("adult", s, null); }
        @Override public void onGuest(IGGComplianceStatus s, IGGComplianceRestrictions r) { set("guest", s, r); }
        @Override public void onMinor(IGGComplianceStatus s, IGGComplianceRestrictions r) { set("minor", s, r); }
        @Override public void onPostponing(IGGComplianceStatus s) { set("postponing", s, null); }
        @Override public void onError(IGGException ex) { error = ex; set("error", null, null); }
    }

    @Before
    public void setUp() {
        // A guest session whose access key AK-1 must come back as the real-name request's
        // access_token.
        IGGSession.currentSession = IGGSession.generateSession(IGGLoginType.GUEST, "1001", "AK-1", false, "", "", "");
    }

    private Outcome check(String expectedKind) throws InterruptedException {
        Outcome outcome = new Outcome();
        new IGGCompliance().check(outcome);
        assertEquals(expectedKind, await(outcome.kind));
        return outcome;
    }

    private void realName(int state, int isAdult, int level, int holiday) {
        // For example, realName(1, 0, 2, 0) gives a reply with state 1, not adult, juveniles level
        // 2 and no legal holiday.
        server.answer(REAL_NAME, 200, null, "{\"error\":{\"code\":0},\"data\":{\"state\":" + state + ",\"is_adult\":" + isAdult
                + ",\"juveniles_level\":" + level + ",\"extra\":{\"today_is_legal_holiday\":" + holiday + "}}}");
    }

    private void config(String json) {
        server.answer(CONFIG, 200, Collections.singletonMap("X-IGG", "1,100,2024-01-01 00:00:00,21,static;t=1704067200;ip=2130706433"), json);
    }

    private void configUnreachable() {
        // All three config sources answer 404, so check cannot fetch the config from any of them.
        for (String kind : new String[]{"static", "dynamic", "origin"}) {
            server.answer("/appconf/" + kind + "/compliance", 404, null, "");
        }
    }

    @Test
    public void authorizedAdultIsAdultAndTheCurrentAccessKeyIsAsked() throws Exception {
        // With the default replies the player is authorized and the mode is graceful.
        Outcome outcome = check("adult");
        assertTrue(outcome.status.isRealNameVerficationEnable());
        assertEquals(IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY, outcome.status.getRealNameVerficationMode());
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized, outcome.status.getRealNameVerificationResult().getState());
        assertTrue(server.lastRequest(REAL_NAME).contains(REAL_NAME + "?access_token=AK-1"));
    }

    @Test
    public void unauthorizedPlayerIsGuestWithGuestRestrictionsAtServerTime() throws Exception {
        // State -1 (unauthorized) makes a guest, and holiday flag 1 selects the holiday allowance.
        realName(-1, 0, 2, 1);
        Outcome outcome = check("guest");
        assertTrue(outcome.status.isGuestRestrictEnable());
        assertEquals(SERVER_MS, outcome.status.getTimestamp());
        // On a holiday the legal-holidays allowance counts, and its 0 means unlimited.
        assertEquals(IGGComplianceDurationRestriction.UNLIMITED, outcome.restrictions.getDuration().getDuration(), 0);
        assertEquals("daily", outcome.restrictions.getDuration().getRotation());
        assertEquals("08:00", outcome.restrictions.getTime().getStart());
        assertEquals("22:00", outcome.restrictions.getTime().getEnd());
        assertEquals(0.0, outcome.restrictions.getPurchase().single, 0);
        assertEquals("Guests cannot make purchases.", outcome.restrictions.getPurchase().tips);

        // With guest and real-name switched off, an unauthorized player is still a guest but gets
        // null restrictions; the forcibly mode is still read.
        config("{\"on\":true,\"real_name\":{\"on\":false,\"mode\":\"forcibly\"},\"guest\":{\"on\":false}}");
        outcome = check("guest");
        assertNull(outcome.restrictions);
        assertFalse(outcome.status.isGuestRestrictEnable());
        assertFalse(outcome.status.isMinorsRestrictEnable());
        assertEquals(IGGComplianceStatus.RealnameMode.MODE_FORCIBLY, outcome.status.getRealNameVerficationMode());
    }

    @Test
    public void minorGetsTheRestrictionsOfItsStage() throws Exception {
        // State 1 with is_adult 0 makes a minor, and level 2 selects a 1.5 duration, a start of
        // 20:00 and limits of 50 a purchase and 200 a month.
        realName(1, 0, 2, 0);
        Outcome outcome = check("minor");
        assertEquals(SERVER_MS, outcome.status.getTimestamp());
        assertEquals(1.5, outcome.restrictions.getDuration().getDuration(), 0);
        assertEquals("20:00", outcome.restrictions.getTime().getStart());
        assertEquals(50.0, outcome.restrictions.getPurchase().single, 0);
        assertEquals(200.0, outcome.restrictions.getPurchase().monthly, 0);
        assertEquals("Aged 8 to 15: 50 a purchase, 200 a month.", outcome.restrictions.getPurchase().tips);

        // Level 9 brings no purchase restriction, so getPurchase is null.
        realName(1, 0, 9, 0);
        assertNull(check("minor").restrictions.getPurchase());
    }

    @Test
    public void complianceOffIsPostponing() throws Exception {
        // With compliance off the outcome is postponing even though guest is on, and a real-name
        // result is still present.
        config("{\"on\":false,\"guest\":{\"on\":true}}");
        Outcome outcome = check("postponing");
        assertFalse(outcome.status.isGuestRestrictEnable());
        assertFalse(outcome.status.isRealNameVerficationEnable());
        assertNotNull(outcome.status.getRealNameVerificationResult());
    }

    @Test
    public void failuresAreErrors() throws Exception {
        // No reachable config gives 330102; a config without "on" gives 330103; a real-name HTTP
        // 500 gives 330101.
        configUnreachable();
        assertEquals("330102", check("error").error.getCode());

        config("{\"guest\":{}}");
        assertEquals("330103", check("error").error.getCode());

        config("{\"on\":true}");
        server.answer(REAL_NAME, 500, null, "");
        assertEquals("330101", check("error").error.getCode());
    }

    @Test
    public void backupConfigIsJudgedAtDeviceTime() throws Exception {
        // The first check runs with the config reachable; the second, with every source failing,
        // still ends as guest.
        check("adult");
        configUnreachable();
        realName(-1, 0, 0, 0);
        long before = System.currentTimeMillis();
        Outcome outcome = check("guest");
        // The timestamp falls between before and the end of the check, so the device clock, not
        // SERVER_MS, was used; the non-holiday duration is 1.0.
        assertTrue(outcome.status.getTimestamp() >= before && outcome.status.getTimestamp() <= System.currentTimeMillis());
        assertEquals(1.0, outcome.restrictions.getDuration().getDuration(), 0);
    }

    @Test
    public void requestStateReadsTheReplyOrMapsTheServerCode() throws Exception {
        // State 2 reads as Denied, is_adult 0 as a minor, level 3 and holiday 1 as a legal
        // holiday.
        realName(2, 0, 3, 1);
        final AtomicReference<IGGRealNameVerificationResult> result = new AtomicReference<>();
        final AtomicReference<IGGException> error = new AtomicReference<>();
        IGGRealNameVerification verification = new IGGRealNameVerification();
        verification.requestState((e, r) -> { error.set(e); result.set(r); });
        IGGRealNameVerificationResult r = await(result);
        assertTrue(error.get().isNone());
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationDenied, r.getState());
        assertTrue(r.isMinor());
        assertEquals(3, r.getJuvenilesLevel());
        assertTrue(r.isHoliday());

        // Business code 12 maps to 290101, keeping "12" as the underlying code.
        server.answer(REAL_NAME, 200, null, "{\"error\":{\"code\":12}}");
        // Cleared so that await waits for the second answer instead of returning the first; the
        // same holds for submitted and closed below.
        error.set(null);
        verification.requestState((e, x) -> error.set(e));
        assertEquals("290101", await(error).getCode());
        assertEquals("12", error.get().getUnderlyingException().getCode());
    }

    @Test
    public void panelSubmitsNameAndIdAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<IGGException> submitted = new AtomicReference<>();
        final AtomicReference<Boolean> closed = new AtomicReference<>();
        IGGVerificationPanelListener listener = new IGGVerificationPanelListener() {
            @Override public void onSubmitted(IGGException e, IGGRealNameVerificationResult r) { submitted.set(e); }
            @Override public void onClosed() { closed.set(true); }
        };
        IGGCompliance compliance = new IGGCompliance();
        compliance.showRealNameVerificationPanel(activity, listener);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        ((EditText) panel.findViewById(R.id.igg_realname_name)).setText("Li Lei");
        ((EditText) panel.findViewById(R.id.igg_realname_id_card)).setText("11010519491231002X");

        // A refused submission leaves the panel open for another try.
        server.answer(REAL_NAME, 200, null, "{\"error\":{\"code\":7}}");
        // A refused submission reports 290101, and the panel stays showing.
        panel.findViewById(R.id.igg_realname_submit).performClick();
        assertEquals("290101", await(submitted).getCode());
        assertTrue(panel.isShowing());

        // A reply with state 0 and is_adult 1 makes the submission succeed, which reports none,
        // closes the panel and calls onClosed.
        realName(0, 1, 0, 0);
        submitted.set(null);
        panel.findViewById(R.id.igg_realname_submit).performClick();
        assertTrue(await(submitted).isNone());
        assertTrue(await(closed));
        assertFalse(panel.isShowing());
        // The first line of the request carries the name and id as form-encoded query parameters,
        // with the space in the name turned into "+".
        assertTrue(server.lastRequest(REAL_NAME).split("\r\n")[0].contains("&name=Li+Lei&id_card_no=11010519491231002X"));

        closed.set(null);
        compliance.showRealNameVerificationPanel(activity, listener);
        // Closing through the compliance object also calls onClosed and hides the dialog.
        compliance.closeRealNameVerificationPanel();
        assertTrue(await(closed));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
