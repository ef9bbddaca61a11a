/*
 * Tests IGGServiceClient through a small subclass that fixes its sign key version and base URL,
 * posts one parameter x=1, and turns the three listener outcomes into strings. The envelope's
 * error.code decides the outcome: 0 means success and any other code is a business error. An
 * unparsable body, an HTTP error status and a refused connection all reach onFail, with the codes
 * the tests assert. The first test also rebuilds IGG-Sign from the headers the server received,
 * which pins down the order in which the signature is formed.
 */
package com.syvitia.sdk.service.request.client;

import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.service.StandInTestBase;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.MD5;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON API client base: success, business error and failure, signed with its own key. */
@RunWith(RobolectricTestRunner.class)
public class IGGServiceClientTest extends StandInTestBase {

    /** Base URL for the next client; read by the base constructor, before subclass fields exist. */
    private static String nextBase;

    private static class Client extends IGGServiceClient {
        Client(String base) {
            // setBase is evaluated as an argument to super(...), which is the only code that can
            // run before the base constructor. It returns "1051" as the first argument, and that
            // value is what the sign check expects for IGG-GameId.
            super(setBase(base), "client-key");
        }

        private static String setBase(String base) {
            nextBase = base;
            return "1051";
        }

        @Override
        protected String getSignKey() {
            // The sign test sees this value as the IGG-Ver header.
            return "1.0";
        }

        @Override
        protected String getBaseUrl() {
            // With a null base the URL comes from IGGURLHelper.getInGameReportingApi(). The tests
            // that use Client(null) expect that URL to lead to /api/ on the server.
            return nextBase == null ? IGGURLHelper.getInGameReportingApi() : nextBase;
        }

        String send(String path) throws Exception {
            final AtomicReference<String> result = new AtomicReference<>();
            HashMap<String, String> params = new HashMap<>();
            params.put("x", "1");
            // No headers are passed. The outcome lands in result, and send blocks in await until
            // one of the three callbacks has fired.
            post(path, params, null, new ResponseListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    result.set("success " + json.optString("data"));
                }

                @Override
                public void onBusinessError(int code, JSONObject json) {
                    result.set("business " + code);
                }

                @Override
                public void onFail(int code) {
                    result.set("fail " + code);
                }
            });
            return await(result);
        }
    }

    @Test
    public void envelopeCodeDecidesSuccessOrBusinessError() throws Exception {
        server.answer("/api/complain/do", 200, null, "{\"error\":{\"code\":0},\"data\":\"d\"}");
        assertEquals("success d", new Client(null).send("complain/do"));
        Map<String, String> heads = lastHeaders("/api/complain/do");
        assertEquals("1.0", heads.get("IGG-Ver"));
        // The signature is the MD5 of the four IGG-* headers, then Resource, then x, each written
        // as name=value and joined with "&" in that order. The client key is appended directly
        // after the last value, with no separator.
        assertEquals(new MD5().getMD5ofStr("IGG-GameId=1051&IGG-NonceStr=" + heads.get("IGG-NonceStr")
                + "&IGG-UDID=" + heads.get("IGG-UDID") + "&IGG-UIID=" + heads.get("IGG-UIID")
                + "&Resource=complain/do&x=1client-key"), heads.get("IGG-Sign"));

        server.answer("/api/complain/do", 200, null, "{\"error\":{\"code\":120}}");
        assertEquals("business 120", new Client(null).send("complain/do"));
        server.answer("/api/complain/do", 200, null, "not json");
        // A body that is not JSON goes to onFail with 5001, not to onBusinessError.
        assertEquals("fail 5001", new Client(null).send("complain/do"));
    }

    @Test
    public void httpErrorAndRefusedConnectionFail() throws Exception {
        server.answer("/api/complain/do", 502, null, "");
        // An HTTP 502 reaches onFail with the status itself as the code, and a refused connection
        // reaches it with -1.
        assertEquals("fail 502", new Client(null).send("complain/do"));
        // The trailing "/" is needed because the path "complain/do" is joined to the base URL.
        assertEquals("fail -1", new Client(refusedBase() + "/").send("complain/do"));
    }
}
