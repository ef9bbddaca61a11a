/*
 * Drives the passport login manager end to end under Robolectric. login starts the web view
 * activity for a request code, and the test builds that activity from the captured intent. It then
 * steers the activity's WebViewClient with result, page-error or close events and hands the
 * finished activity's result code and intent back to the manager's onActivityResult. The callback
 * given to login writes the error and result fields that each test reads afterwards. Order
 * matters: open must run before any client call, and finishToManager only passes once the page is
 * finishing.
 */
package com.syvitia.sdk.account.iggpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginResult2;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Passport login and binding: the manager starts the web view activity, whose result it maps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGPassportLoginTest {

    private Activity host;
    private IGGPassportLoginManager manager;
    /**
     * Written by the login callback on every outcome, so they need no reset between logins; result
     * stays null whenever the page ends with an error.
     */
    private IGGException error;
    private IGGPassportLoginResult2 result;
    private IGGPassportWebViewActivity page;
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        // IGGSDK is a shared singleton; the game id set here comes back as the igg-gameid header,
        // and the secret feeds the 32-character igg-sign checked in the login test.
        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setApplication(RuntimeEnvironment.getApplication());
        sdk.setGameId("1051");
        sdk.setSecretKey("test-secret");
        // As on a device: an intent that nothing handles fails; the passport activity resolves
        // through its manifest entry.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host = Robolectric.setupActivity(Activity.class);
        manager = new IGGPassportLoginManager();
    }

    private WebView open(int requestCode) {
        manager.login(requestCode, host, (e, r) -> {
            error = e;
            result = r;
        });
        // getNextStartedActivityForResult takes the next started intent, so a second open in one
        // test reads the intent of its own login rather than the first one.
        started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // setup() takes the activity through create, start and resume, so the web view has already
        // loaded its entry URL when a test inspects it.
        page = Robolectric.buildActivity(IGGPassportWebViewActivity.class, started.intent).setup().get();
        return page.findViewById(R.id.wv_auth_content);
    }

    /** Hands the finished page's result back to the manager, as the host's onActivityResult does. */
    private void finishToManager() {
        assertTrue(page.isFinishing());
        // The code and intent are read from the page's shadow, so the manager maps exactly what
        // the activity set when it finished.
        manager.onActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private void endOnResultPage(int requestCode, String query) {
        WebView web = open(requestCode);
        // The query goes after a "?" on the result URL; overriding a load of that URL is what
        // makes the page finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, IGGURLHelper.getIGGPassportResultURL() + "?" + query);
        finishToManager();
    }

    @Test
    public void loginLoadsSignedEntryPageAndEndsWithToken() {
        WebView web = open(IGGPassportLoginManager.REQUEST_LOGIN);
        // The expected URL uses the default time zone id, so the check holds in any zone; login
        // adds for_audting=0, while binding's URL in the next test ends at the time zone.
        String tz = TimeZone.getDefault().getID();
        assertEquals(IGGURLHelper.getIGGPassportHost() + "embed/entry?scenario=sign_in&timezone=" + tz + "&for_audting=0",
                shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("1051", headers.get("igg-gameid"));
        // Only the length of the sign is checked, because its value depends on the secret and the
        // request.
        assertEquals(32, headers.get("igg-sign").length());

        // A page other than the result keeps the activity open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, IGGURLHelper.getIGGPassportHost() + "embed/login/index");
        assertFalse(page.isFinishing());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                IGGURLHelper.getIGGPassportResultURL() + "?code=0&msg=ok&token=TOKEN-1");
        finishToManager();
        assertFalse(error.isOccurred());
        assertEquals("TOKEN-1", result.getToken());
    }

    @Test
    public void bindingLoadsBindPage() {
        WebView web = open(IGGPassportLoginManager.REQUEST_BINDING);
        assertEquals(IGGURLHelper.getIGGPassportHost() + "embed/entry?scenario=bind&timezone=" + TimeZone.getDefault().getID(),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageErrorCodesMapToPassportErrors() {
        // Each pair is the page's code and the expected error: non-numeric "abc" gives 114101, 950
        // gives 114102, 1001 and 1002 have their own codes, and both 1500 and 500 fall into
        // 114105.
        String[][] cases = {{"abc", "114101"}, {"950", "114102"}, {"1001", "114103"}, {"1002", "114104"},
                {"1500", "114105"}, {"500", "114105"}};
        for (String[] c : cases) {
            endOnResultPage(IGGPassportLoginManager.REQUEST_BINDING, "code=" + c[0] + "&msg=no&token=");
            // The page code is the assertion message, and the page's own code is kept as the
            // underlying exception.
            assertEquals(c[0], c[1], error.getCode());
            assertEquals(c[0], error.getUnderlyingException().getCode());
            assertNull(result);
        }
    }

    @Test
    public void closeCancelsAndLoginPageLoadErrorFails() {
        open(IGGPassportLoginManager.REQUEST_LOGIN);
        // The close button cancels with 114103, the same code the page's 1001 maps to.
        page.findViewById(R.id.iv_close).performClick();
        finishToManager();
        assertEquals("114103", error.getCode());

        // A load error outside the login page is ignored; on it, the page fails with 114107.
        WebView web = open(IGGPassportLoginManager.REQUEST_LOGIN);
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        // A 404 on the entry page leaves the activity open, while the same error on the login page
        // finishes it with 114105 over an underlying 114107.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, new Request(IGGURLHelper.getIGGPassportHost() + "embed/entry"), notFound);
        assertFalse(page.isFinishing());
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, new Request(IGGURLHelper.getIGGPassportHost() + "embed/login/index"), notFound);
        finishToManager();
        assertEquals("114105", error.getCode());
        assertEquals("114107", error.getUnderlyingException().getCode());
    }

    @Test
    public void nativeLoginWithoutAssistantAppReports114106() {
        manager.setLoginBehavior(IGGPassportLoginBehavior.IGGPassportLoginBehaviorNative);
        // With native behavior and no helper app installed, the callback has already run when
        // login returns, so the error is asserted without waiting and no activity is involved.
        manager.login(IGGPassportLoginManager.REQUEST_LOGIN, host, (e, r) -> error = e);
        assertNotNull(error);
        assertEquals("114106", error.getCode());
    }

    /**
     * Minimal WebResourceRequest for onReceivedHttpError; only its URL differs between the calls,
     * and it always reports a main-frame GET without a gesture or redirect.
     */
    private static final class Request implements android.webkit.WebResourceRequest {
        private final android.net.Uri url;

        Request(String url) {
            this.url = android.net.Uri.parse(url);
        }

        @Override public android.net.Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
    }
}
