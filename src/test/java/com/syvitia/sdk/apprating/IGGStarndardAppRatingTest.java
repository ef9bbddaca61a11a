/*
 * Builds IGGStarndardAppRating with a store opener that records the context it is given and a
 * proxy with fixed game id, IGG id and access key, then checks like, feedback and the feedback
 * page URL. like only opens the store and sends nothing; feedback posts to the server. Feedback
 * failures map into three top-level codes, with the server's own code kept as the underlying
 * exception.
 */
package com.syvitia.sdk.apprating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.StandInTestBase;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rating as a game builds it with its store and proxy, against the stand-in rating server. */
@RunWith(RobolectricTestRunner.class)
public class IGGStarndardAppRatingTest extends StandInTestBase {

    private final AtomicReference<Context> opened = new AtomicReference<>();
    private IGGStarndardAppRating rating;

    @Before
    public void setUp() {
        // opened::set stands for the store opener, so likeOpensTheStore can check that the exact
        // context passed to like reached it.
        rating = new IGGStarndardAppRating(opened::set, new IGGAppRatingCompatProxy() {
            public String getGameId() { return "1051"; }
            public String getIGGId() { return "3001"; }
            public String getAccessKey() { return "AK-3001"; }
        });
    }

    private IGGException feedback() throws InterruptedException {
        AtomicReference<IGGException> got = new AtomicReference<>();
        // Score 4, type 2 and content "nice" are the values feedbackIsPosted looks for in the
        // request body.
        rating.feedback(new IGGAppRatingFeedback(4, 2, "nice"), got::set);
        return await(got);
    }

    @Test
    public void likeOpensTheStore() {
        AtomicReference<IGGException> got = new AtomicReference<>();
        rating.like(RuntimeEnvironment.getApplication(), got::set);
        assertSame(RuntimeEnvironment.getApplication(), opened.get());
        assertTrue(got.get().isNone());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void feedbackIsPosted() throws Exception {
        assertTrue(feedback().isNone());
        String request = server.lastRequest("/rating/feedback");
        assertTrue(request.startsWith("POST /rating/feedback"));
        // Each field is also the assertion message, so a failure names the missing pair.
        for (String field : new String[]{"game_id=1051", "iggid=3001", "score=4", "type=2", "content=nice"}) {
            assertTrue(field, request.contains(field));
        }
    }

    @Test
    public void feedbackFailures() throws Exception {
        // A 200 reply with business code 7 gives 310203 over an underlying "7"; a body that is not
        // JSON gives the same top-level code.
        server.answer("/rating/feedback", 200, null, "{\"error\":{\"code\":7}}");
        IGGException business = feedback();
        assertEquals("310203", business.getCode());
        assertEquals("7", business.getUnderlyingException().getCode());

        server.answer("/rating/feedback", 200, null, "not json");
        assertEquals("310203", feedback().getCode());

        // An HTTP 503 gives 310201, with the status kept as the underlying code "503".
        server.answer("/rating/feedback", 503, null, "");
        IGGException http = feedback();
        assertEquals("310201", http.getCode());
        assertEquals("503", http.getUnderlyingException().getCode());

        // With the server stopped the request cannot connect, which gives 310202.
        server.stop();
        assertEquals("310202", feedback().getCode());
    }

    @Test
    public void feedbackPageUrl() {
        AtomicReference<String> url = new AtomicReference<>();
        rating.getFeedbackWebPageURL(url::set);
        // The URL is built from the proxy's game id and its access key as signed_key, and it is
        // asserted without waiting, so the callback has run by the time the call returns.
        assertEquals("https://report-info.example/score?game_id=1051&signed_key=AK-3001", url.get());
    }
}
