/*
 * Tests the CGI request layer. IGGCGIRequestRetryService posts a flat form whose first target
 * refuses the connection, and IGGCGIServiceLegacyRequest sends a GET whose reply is too short to
 * carry the trailer. In the retry test, the single POST the server counts must come from the retry
 * on the gateway. The reply's 32-character trailer must be removed before the body is parsed and
 * handed back.
 */
package com.syvitia.sdk.service.request.cgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.StandInTestBase;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CGI requests: the retries on other gateways and the 32-character reply trailer. */
@RunWith(RobolectricTestRunner.class)
public class CGIServiceTest extends StandInTestBase {

    private static final String TRAILER = "0123456789abcdef0123456789abcdef";

    @Test
    public void failedTryIsRetriedOnTheGatewayAndTheTrailerIsStripped() throws Exception {
        // The body is JSON followed by TRAILER. The expected responseString is the JSON alone, and
        // resultObject is its "result" member.
        server.answer("/cgi/items", 200, null, "{\"result\":{\"id\":7}}" + TRAILER);
        final AtomicReference<Object[]> result = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        new IGGCGIRequestRetryService().postCGIRequestForFlatStruct(refusedBase() + "/cgi/items", params,
                new HashMap<String, String>(), new ResponseCallback() {
                    @Override
                    public void onResponse(IGGException e, JSONObject resultObject, String responseString) {
                        result.set(new Object[]{e, resultObject, responseString});
                    }
                });
        Object[] got = await(result);
        assertFalse(((IGGException) got[0]).isOccurred());
        assertEquals(7, ((JSONObject) got[1]).getInt("id"));
        assertEquals("{\"result\":{\"id\":7}}", got[2]);
        // Exactly one POST reaches the server, because the first try went to the refused port.
        assertEquals(1, count("POST /cgi/items "));
        // The params map is sent as the form body "k=v".
        assertEquals("k=v", lastBody("/cgi/items"));
    }

    @Test
    public void legacyRequestTriesFourTimesThenReportsAShortReply() throws Exception {
        // This setting lives on the shared IGGSDK singleton, so it is turned off again in finally
        // before later tests run.
        IGGSDK.sharedInstance().setUMSTransportSecurityEnabled(true);
        // "{}" is 2 characters long, shorter than the 32-character trailer. The request ends with
        // code 5001 after four GETs, so a short reply is retried.
        server.answer("/cgi/short", 200, null, "{}");
        final AtomicReference<Object[]> result = new AtomicReference<>();
        new IGGCGIServiceLegacyRequest().legacyGet("/cgi/short", new HashMap<String, String>(), null,
                IGGServiceRequest.RequestType.GENERAL, new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String data) {
                        result.set(new Object[]{e.getCode(), data});
                    }
                });
        try {
            assertEquals("5001", await(result)[0]);
            assertEquals(4, count("GET /cgi/short "));
        } finally {
            IGGSDK.sharedInstance().setUMSTransportSecurityEnabled(false);
        }
    }
}
