/*
 * Tests the UMS request path against a local HTTP server from StandInTestBase. Each test builds a
 * ServiceURLBuilder and runs an IGGServiceRequest through IGGServiceCall via the call helper. It
 * then checks the listener's outcome against what the server recorded: request lines, headers and
 * bodies. Coverage spans the signing headers of a POST, the PUT and PATCH verbs, fallback from a
 * refused base URL to the next one, the remembered preferred base, and the error codes for a bad
 * status versus a refused connection.
 */
package com.syvitia.sdk.service.request.prefixe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.StandInTestBase;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.ServiceURLBuilder;
import com.syvitia.sdk.utils.common.ServiceUrlBuilder;
import com.syvitia.util.MD5;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UMS calls: signing, base-URL fallback and the error codes. */
@RunWith(RobolectricTestRunner.class)
public class IGGServiceCallTest extends StandInTestBase {

    /**
     * Runs one request and blocks until it finishes. The finish listener stores a two-element
     * array of outcome and response body, and await from the base class waits until that reference
     * is set.
     */
    private Object[] call(ServiceURLBuilder urls, IGGServiceRequest.RequestMethod method, HashMap<String, String> params)
            throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        IGGServiceRequest request = new IGGServiceRequest.Builder().serviceURLBuilder(urls).method(method)
                .parameters(params).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String data) {
                        // The first element is the string "ok" on success, otherwise the
                        // exception's code. Assertions compare it with strings such as "6000", so
                        // each test can match the whole pair with assertArrayEquals.
                        result.set(new Object[]{e.isOccurred() ? e.getCode() : "ok", data});
                    }
                }).build();
        // Game id and secret come from the shared IGGSDK singleton, so the expected "1051" game id
        // header and the "test-secret" key in the signature check both depend on that singleton's
        // configuration.
        new IGGServiceCall(RuntimeEnvironment.getApplication(), IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey()).call(request, null);
        return await(result);
    }

    @Test
    public void postIsSignedFromTheSortedParamsAndTheKey() throws Exception {
        server.answer("/client/echo", 200, null, "{\"error\":{\"code\":0}}");
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        ServiceURLBuilder urls = ServiceUrlBuilder.sharedInstance()
                .createURLBuilder(RuntimeEnvironment.getApplication(), IGGRuleType.UMS, "/client/echo?a=1");
        assertArrayEquals(new Object[]{"ok", "{\"error\":{\"code\":0}}"}, call(urls, IGGServiceRequest.RequestMethod.POST, params));

        Map<String, String> heads = lastHeaders("/client/echo");
        assertTrue(server.requests().contains("POST /client/echo?a=1 HTTP/1.1"));
        assertEquals("b=2", lastBody("/client/echo"));
        assertEquals("1051", heads.get("IGG-GameId"));
        assertEquals("2.3", heads.get("IGG-Ver"));
        // Header case matters here: the game id must go out as IGG-GameId only, never also as
        // IGG-GameID.
        assertFalse(heads.containsKey("IGG-GameID"));
        assertTrue(heads.get("Authorization").startsWith("hmac username="));
        assertTrue(heads.containsKey("Date") && heads.containsKey("User-Agent") && heads.containsKey("Digest"));
        // Rebuilds the expected signature. A TreeMap sorts keys by char code, and uppercase sorts
        // before lowercase, so the order is IGG-GameId, IGG-NonceStr, IGG-UDID, IGG-UIID,
        // Resource, a, b. Resource is only the last path segment "echo", not "/client/echo".
        Map<String, String> signed = new TreeMap<>();
        for (String name : Arrays.asList("IGG-GameId", "IGG-NonceStr", "IGG-UDID", "IGG-UIID")) {
            signed.put(name, heads.get(name));
        }
        signed.put("Resource", "echo");
        signed.put("a", "1");
        signed.put("b", "2");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            // Pairs are joined as key=value with "&" and no URL encoding, giving for example
            // "...&Resource=echo&a=1&b=2". The secret is appended directly, with no separator,
            // before hashing.
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        assertEquals(new MD5().getMD5ofStr(text + "test-secret"), heads.get("IGG-Sign"));
    }

    @Test
    public void putAndPatchAreNotSentAsPost() throws Exception {
        server.answer("/client/item", 200, null, "{}");
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        // Building ServiceURLBuilder directly with a single base sends the request straight to the
        // test server, bypassing the shared builder's own base list.
        ServiceURLBuilder urls = new ServiceURLBuilder(IGGRuleType.UMS, "/client/item", Arrays.asList(base));
        assertArrayEquals(new Object[]{"ok", "{}"}, call(urls, IGGServiceRequest.RequestMethod.PUT, params));
        // The trailing space in the pattern pins the match to this exact path with no query
        // string.
        assertEquals(1, count("PUT /client/item "));
        assertEquals("b=2", lastBody("/client/item"));

        // The JVM's HttpURLConnection refuses PATCH, so here the call only shows that no POST goes out.
        call(urls, IGGServiceRequest.RequestMethod.PATCH, params);
        // Whatever outcome the PATCH attempt reports, the server must have seen no POST to this
        // path, which is why its result is not asserted.
        assertEquals(0, count("POST /client/item "));
    }

    @Test
    public void unreachableBaseFallsBackToTheNextOneWhichIsRemembered() throws Exception {
        server.answer("/client/member", 200, null, "{}");
        // The refused base is listed first, so the call has to move on to base. Exactly one GET
        // reaching the server shows the request succeeded on the second base and was not repeated.
        String refused = refusedBase();
        ServiceURLBuilder urls = new ServiceURLBuilder(IGGRuleType.UMS, "/client/member", Arrays.asList(refused, base));
        assertArrayEquals(new Object[]{"ok", "{}"}, call(urls, IGGServiceRequest.RequestMethod.GET, null));
        assertEquals(1, count("GET /client/member "));

        // With the property cleared, the shared builder returns the two configured UMS bases in
        // their default order.
        System.clearProperty("syvitia.server.url");
        ServiceUrlBuilder builder = ServiceUrlBuilder.sharedInstance();
        ServiceURLBuilder first = builder.createURLBuilder(RuntimeEnvironment.getApplication(), IGGRuleType.UMS, "/p");
        assertEquals(Arrays.asList("http://ums.example", "http://ums-backup.example"), first.getBaseURLs());
        // Saving the backup as the available base and then running init again must put the
        // remembered base first and the other after it. This shows the choice survives
        // reinitialising the builder.
        first.saveAvailableBaseURL(RuntimeEnvironment.getApplication(), "http://ums-backup.example");
        builder.init();
        assertEquals(Arrays.asList("http://ums-backup.example", "http://ums.example"),
                builder.createURLBuilder(RuntimeEnvironment.getApplication(), IGGRuleType.UMS, "/p").getBaseURLs());
    }

    @Test
    public void otherStatusIs6000WithoutRetryAndRefusedIs4000() throws Exception {
        server.answer("/client/member", 500, null, "");
        // The same base is listed twice. After a 500 answer only one GET may reach the server, so
        // a bad HTTP status ends the call with 6000 instead of trying the next base, unlike the
        // refused connection in the previous test.
        ServiceURLBuilder urls = new ServiceURLBuilder(IGGRuleType.UMS, "/client/member", Arrays.asList(base, base));
        assertArrayEquals(new Object[]{"6000", null}, call(urls, IGGServiceRequest.RequestMethod.GET, null));
        assertEquals(1, count("GET /client/member "));

        // A refused connection with no other base to try ends with code 4000 and no data.
        urls = new ServiceURLBuilder(IGGRuleType.UMS, "/client/member", Arrays.asList(refusedBase()));
        assertArrayEquals(new Object[]{"4000", null}, call(urls, IGGServiceRequest.RequestMethod.GET, null));
    }
}
