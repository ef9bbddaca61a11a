/*
 * Checks the email password pages shown in IGGWebViewer: the URLs built from the session key, game
 * id and device language, how the viewer handles links and the close link, and the countdown that
 * spaces out verification-code resends. setUp installs the application, game id 1051 and a guest
 * session with key AK-1, which the URLs use. tearDown closes any dialog the manager opened and
 * clears the session, so this static state does not leak into the next test. Links are followed by
 * calling the viewer's WebViewClient through Robolectric's shadow, and time is moved on by idling
 * the main looper.
 */
package com.syvitia.sdk.account.emailauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The password change and reset pages in IGGWebViewer, and the resend countdown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGEmailPasswordDialogTest {

    /**
     * The one iggsdk link that closes the shown dialog; other iggsdk links are ignored.
     */
    private static final String CLOSE_URL = "iggsdk://account.emailauthentication/close_actived_dialog";

    private Activity activity;
    /**
     * Counts onClose calls from the reset dialog's listener.
     */
    private int closed;

    @Before
    public void setUp() {
        IGGSDK.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
        IGGSDK.sharedInstance().setGameId("1051");
        IGGSession.currentSession = IGGSession.generateSession(IGGLoginType.GUEST, "1001", "AK-1", false, "", "", "");
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        IGGEmailPasswordDialogManager.sharedInstance().closeActivedDialog();
        IGGSession.currentSession = null;
    }

    private static IGGWebViewer latest() {
        // Takes the dialog shown last, which every caller here expects to be an IGGWebViewer.
        return (IGGWebViewer) ShadowDialog.getLatestDialog();
    }

    private static void navigate(IGGWebViewer viewer, String url) {
        WebView web = viewer.findViewById(R.id.wv_auth_content);
        // Runs the viewer's own decision for a link as if the page had followed it, so a link the
        // client lets through shows up as the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String loaded(IGGWebViewer viewer) {
        return shadowOf((WebView) viewer.findViewById(R.id.wv_auth_content)).getLastLoadedUrl();
    }

    @Test
    public void changePageOpensFromManagerAndClosesByCloseUrl() {
        IGGEmailPasswordDialogManager.sharedInstance().showPasswordModificationDialog(activity, View.GONE);
        IGGWebViewer viewer = latest();
        assertTrue(viewer.isShowing());
        // The change page URL carries AK-1 as signed_key, game id 1051 and the device language.
        assertEquals("https://passport.example/game/change_password.php?signed_key=AK-1&gameid=1051&lang="
                + Locale.getDefault().getLanguage(), loaded(viewer));
        // The second argument of showPasswordModificationDialog sets the visibility of the back
        // button.
        assertEquals(View.GONE, viewer.findViewById(R.id.rl_back).getVisibility());

        // Ordinary links stay in the viewer; other iggsdk links are dropped.
        navigate(viewer, "https://passport.example/game/step2.php");
        assertEquals("https://passport.example/game/step2.php", loaded(viewer));
        navigate(viewer, "iggsdk://account.emailauthentication/other");
        assertTrue(viewer.isShowing());

        navigate(viewer, CLOSE_URL);
        assertFalse(viewer.isShowing());
    }

    @Test
    public void resetPageClosesByCloseUrlAndButtonWithOnClose() {
        IGGEmailPasswordRetrieveDialog dialog = new IGGEmailPasswordRetrieveDialog(activity);
        dialog.setListener(() -> closed++);
        dialog.setCloseIconVisible(View.VISIBLE);
        dialog.show();
        IGGWebViewer viewer = latest();
        assertEquals("https://passport.example/game/reset_password.php?lang=" + Locale.getDefault().getLanguage()
                + "&gameid=1051", loaded(viewer));
        navigate(viewer, CLOSE_URL);
        // Idling the main looper lets work posted by the close run before the dialog state and the
        // onClose count are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.isShowing());
        assertEquals(1, closed);

        // Showing the same dialog object again opens a new viewer, whose back button closes it and
        // raises the count to 2.
        dialog.show();
        latest().findViewById(R.id.rl_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(latest().isShowing());
        assertEquals(2, closed);
    }

    @Test
    public void resendCountdownTicksThenFinishes() {
        final List<Long> ticks = new ArrayList<>();
        final int[] finished = {0};
        IGGEmailVerficationCodeResendingCountdownTimer.IGGEmailVerficationCodeResendingCountdownTimerListener listener =
                new IGGEmailVerficationCodeResendingCountdownTimer.IGGEmailVerficationCodeResendingCountdownTimerListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        ticks.add(millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        finished[0]++;
                    }
                };
        IGGEmailVerficationCodeSenderResult sent = new IGGEmailVerficationCodeSenderResult();
        // With a 3-second countdown, idling for 4 seconds passes the end: onFinish runs once and
        // the ticks fall in value.
        sent.setCountdown(3);
        sent.getCountdownTimer().start(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, finished[0]);
        assertTrue(ticks.size() >= 2);
        assertTrue(ticks.get(0) > ticks.get(ticks.size() - 1));

        // A stopped timer never finishes; under one second it finishes at once.
        IGGEmailVerficationCodeResendingCountdownTimer stopped = sent.getCountdownTimer();
        stopped.start(listener);
        // Stopping before the end means onFinish never runs, so the count stays at 1 even after
        // another 4 seconds.
        stopped.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, finished[0]);
        // With countdown 0, start calls onFinish before it returns, so the count reaches 2 with no
        // idling.
        sent.setCountdown(0);
        sent.getCountdownTimer().start(listener);
        assertEquals(2, finished[0]);
    }
}
