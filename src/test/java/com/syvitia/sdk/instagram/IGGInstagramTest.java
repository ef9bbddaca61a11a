/*
 * Checks IGGInstagramApiClient's follows request against the test server, and the fields
 * IGGInstagramSession stores. requestFriends blocks on a latch until the callback fills the error
 * and friends fields, which the tests then read.
 */
package com.syvitia.sdk.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.instagram.models.IGGInstagramFriend;
import com.syvitia.sdk.service.StandInTestBase;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Instagram follows list from the stand-in server, and the token store. */
@RunWith(RobolectricTestRunner.class)
public class IGGInstagramTest extends StandInTestBase {

    private IGGException error;
    private List<IGGInstagramFriend> friends;

    private void requestFriends() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The token is sent as the access_token query parameter, as the first test's last
        // assertion checks.
        new IGGInstagramApiClient("TOKEN-1").requestFriends((e, list) -> {
            error = e;
            friends = list;
            done.countDown();
        });
        // Waits up to 20 s. The fields are read only after the latch, since the callback may run
        // on another thread.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void followsListIsRead() throws Exception {
        requestFriends();
        assertFalse(error.isOccurred());
        assertEquals(2, friends.size());
        IGGInstagramFriend first = friends.get(0);
        assertEquals("ann", first.userName);
        assertEquals("Ann Lee", first.fullName);
        assertEquals("https://img.example/ann.jpg", first.profilePicture);
        assertEquals("11", first.id);
        assertTrue(server.lastRequest("/v1/users/self/follows").startsWith("GET /v1/users/self/follows?access_token=TOKEN-1 "));
    }

    @Test
    public void failedOrIncompleteReplyGives101() throws Exception {
        // A 500 reply gives code 101 and no list.
        server.answer("/v1/users/self/follows", 500, null, "");
        requestFriends();
        assertEquals("101", error.getCode());
        assertNull(friends);

        // A 200 reply whose entry has only username and id also gives 101, so an incomplete entry
        // counts as a failure.
        server.answer("/v1/users/self/follows", 200, null, "{\"data\":[{\"username\":\"ann\",\"id\":\"11\"}]}");
        requestFriends();
        assertEquals("101", error.getCode());
    }

    @Test
    public void sessionStoresAndResetsToken() {
        // A new session over the same Application reads the stored values back, so storage
        // outlasts the instance.
        new IGGInstagramSession(RuntimeEnvironment.getApplication()).storeAccessToken("TOKEN-1", "11", "ann", "Ann Lee");
        IGGInstagramSession session = new IGGInstagramSession(RuntimeEnvironment.getApplication());
        assertEquals("TOKEN-1", session.getAccessToken());
        assertEquals("ann", session.getUsername());
        // Storing only a token keeps the id stored before it. resetAccessToken then clears both
        // the token and the name.
        session.storeAccessToken("TOKEN-2");
        assertEquals("11", session.getId());
        assertEquals("TOKEN-2", session.getAccessToken());
        session.resetAccessToken();
        assertNull(session.getAccessToken());
        assertNull(session.getName());
    }
}
