/*
 * Tests the single Friends calls and the two pagers against server replies under /client/friends.
 * setUp clears currentSession and gives Friends a CompatProxy that supplies access key AK-1 and
 * game id 1051, so calls do not depend on a session; defaultConfigUsesCurrentSessionKey builds a
 * Friends without the proxy to check the fallback. Each call reports errors in its own code
 * family: suffix 02 carries the server's code, 03 a transport failure, 04 a missing parameter, and
 * 01 paired with 5000 or 5001 a reply with missing or bad data.
 */
package com.syvitia.sdk.account.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.friends.model.Friend;
import com.syvitia.sdk.account.friends.model.FriendRequest;
import com.syvitia.sdk.account.friends.model.IGGFriendRequestAction;
import com.syvitia.sdk.account.friends.model.Paging;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.StandInTestBase;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friends calls against the stand-in server (stubs/server/files/client/friends). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends StandInTestBase {

    private Friends friends;

    @Before
    public void setUp() {
        IGGSession.currentSession = null;
        friends = new Friends();
        // The proxy's key and game id go into every request this Friends instance sends.
        friends.setCompatProxy(new CompatProxy() {
            @Override
            public String getAccessKey() {
                return "AK-1";
            }

            @Override
            public String getGameId() {
                return "1051";
            }
        });
    }

    /** Runs every single call; returns their errors in the order check, info, remark, send, respond, block. */
    private IGGException[] callAll(String guid) throws InterruptedException {
        final AtomicReference<IGGException> check = new AtomicReference<>();
        final AtomicReference<IGGException> info = new AtomicReference<>();
        final AtomicReference<IGGException> remark = new AtomicReference<>();
        final AtomicReference<IGGException> send = new AtomicReference<>();
        final AtomicReference<IGGException> respond = new AtomicReference<>();
        final AtomicReference<IGGException> block = new AtomicReference<>();
        // All six calls start before any await, so they may be in flight together; the results are
        // collected in a fixed order that matches the paths and families arrays.
        friends.checkFriend(guid, (e, exist) -> check.set(e));
        friends.getFriendInfo(guid, (e, friend) -> info.set(e));
        friends.updateRemark(guid, "pal", remark::set);
        friends.sendFriendRequest(guid, "guild", "hi", send::set);
        friends.respondToRequest(guid, IGGFriendRequestAction.ACCEPT, "ok", respond::set);
        friends.setBlocked(guid, true, block::set);
        return new IGGException[]{await(check), await(info), await(remark), await(send), await(respond), await(block)};
    }

    @Test
    public void singleCallsSucceed() throws Exception {
        final AtomicReference<Boolean> exist = new AtomicReference<>();
        // exist is true only when no error occurred and the server says the friend exists.
        friends.checkFriend("2001", (e, x) -> exist.set(!e.isOccurred() && x));
        assertTrue(await(exist));

        final AtomicReference<Friend> friend = new AtomicReference<>();
        friends.getFriendInfo("2001", (e, f) -> friend.set(f));
        assertEquals("Ann", await(friend).getNickname());

        for (IGGException e : callAll("2001")) {
            assertFalse(e.toString(), e.isOccurred());
        }
        // Responding to a request is a POST to request_deal, while check is a GET with a query
        // string.
        String all = String.join("\n", server.requests());
        assertTrue(all.contains("POST /client/friends/request_deal"));
        assertTrue(all.contains("GET /client/friends/check?"));
    }

    @Test
    public void sendFriendRequestPutsLabelAndMessageInTheirPlaces() throws Exception {
        final AtomicReference<IGGException> done = new AtomicReference<>();
        friends.sendFriendRequest("2001", "guild", "hello", done::set);
        assertFalse(await(done).isOccurred());
        String sent = server.lastRequest("/client/friends/request_create");
        // The label and the message are sent as separate fields next to friend_guid.
        assertTrue(sent, sent.contains("label=guild") && sent.contains("message=hello") && sent.contains("friend_guid=2001"));
    }

    @Test
    public void eachCallReportsItsOwnErrorCodes() throws Exception {
        // The paths line up by index with families and with callAll's order; setBlocked goes to
        // "delete".
        String[] paths = {"check", "info", "remark", "request_create", "request_deal", "delete"};
        String[] families = {"3101", "3102", "3103", "3104", "3105", "3106"};
        for (String p : paths) {
            server.answer("/client/friends/" + p, 200, null, "{\"error\":{\"code\":1234},\"data\":null}");
        }
        IGGException[] errors = callAll("2001");
        for (int i = 0; i < paths.length; i++) {
            // For example, check answered with code 1234 gives "310102" with "1234" as the
            // underlying code.
            assertEquals(families[i] + "02", errors[i].getCode());
            assertEquals("1234", errors[i].getUnderlyingException().getCode());
        }

        // Transport failure, unreadable reply, missing or bad field, missing parameter.
        server.answer("/client/friends/check", 500, null, "");
        assertEquals("310103", callAll("2001")[0].getCode());
        server.answer("/client/friends/check", 200, null, "not json");
        assertEquals("20-310101-5001", callAll("2001")[0].getReadableUniqueCode());
        server.answer("/client/friends/check", 200, null, "{\"error\":{\"code\":0},\"data\":{}}");
        assertEquals("20-310101-5000", callAll("2001")[0].getReadableUniqueCode());
        server.answer("/client/friends/info", 200, null, "{\"error\":{\"code\":0},\"data\":{\"nickname\":\"x\"}}");
        assertEquals("20-310201-5001", callAll("2001")[1].getReadableUniqueCode());
        // An empty guid fails every call with its family plus "04", for example "310104", which
        // suggests it is rejected before any reply is read.
        IGGException[] noGuid = callAll("");
        for (int i = 0; i < paths.length; i++) {
            assertEquals(families[i] + "04", noGuid[i].getCode());
        }
    }

    @Test
    public void defaultConfigUsesCurrentSessionKey() throws Exception {
        Friends plain = new Friends();
        final AtomicReference<IGGException> noSession = new AtomicReference<>();
        plain.checkFriend("2001", (e, x) -> noSession.set(e));
        // With no proxy and no current session there is no key, so the call fails with the same
        // missing-parameter code as an empty guid.
        assertEquals("310104", await(noSession).getCode());

        IGGSession.currentSession = IGGSession.generateSession(IGGLoginType.GUEST, "1001", "AK-9", false, "", "", "");
        final AtomicReference<IGGException> done = new AtomicReference<>();
        plain.checkFriend("2001", (e, x) -> done.set(e));
        assertFalse(await(done).isOccurred());
        // Once a session exists, its key AK-9 is sent as access_token.
        assertTrue(server.lastRequest("/client/friends/check").contains("access_token=AK-9"));
    }

    @Test
    public void friendPagerPagesForwardAndBack() throws Exception {
        FriendsLoader pager = friends.createPager(2);   // totalCount 5: three pages
        // Each step is {direction, expected page}: load 1, then next to 2, next to 3, next again
        // stays at 3 and still requests page 3, then previous to 2.
        int[][] steps = {{0, 1}, {1, 2}, {1, 3}, {1, 3}, {-1, 2}};
        for (int[] step : steps) {
            final AtomicReference<Paging> paging = new AtomicReference<>();
            final AtomicReference<List<Friend>> list = new AtomicReference<>();
            FriendsLoader.ListCallback cb = (e, p, l) -> {
                list.set(l);
                paging.set(p);
            };
            if (step[0] == 0) pager.loadPage(1, cb);
            else if (step[0] > 0) pager.loadNextPage(cb);
            else pager.loadPreviousPage(cb);
            assertEquals(step[1], await(paging).getCurrent());
            assertEquals(3, paging.get().getPageCount());
            assertEquals("2001", list.get().get(0).getGuid());
            // Only the first line of the last request, its request line, must name the page.
            String last = server.lastRequest("/client/friends/list").split("\r\n")[0];
            assertTrue(last, last.contains("page=" + step[1]));
        }

        // A success reply with empty data makes the list call report 310801 with 5000.
        server.answer("/client/friends/list", 200, null, "{\"error\":{\"code\":0},\"data\":{}}");
        final AtomicReference<IGGException> missing = new AtomicReference<>();
        pager.loadNextPage((e, p, l) -> missing.set(e));
        assertEquals("20-310801-5000", await(missing).getReadableUniqueCode());
    }

    @Test
    public void requestPagerPagesForwardAndBack() throws Exception {
        FriendRequestsLoader pager = friends.createRequestsLoader(2);   // totalCount 3: two pages
        final AtomicReference<Paging> paging = new AtomicReference<>();
        final AtomicReference<List<FriendRequest>> list = new AtomicReference<>();
        FriendRequestsLoader.ListCallback cb = (e, p, l) -> {
            list.set(l);
            paging.set(p);
        };
        pager.loadPage(1, cb);
        assertEquals("guild", await(list).get(0).getLabel());
        // paging is reset before each call so that await waits for the new result instead of
        // returning the old one.
        paging.set(null);
        pager.loadNextPage(cb);
        assertEquals(2, await(paging).getCurrent());
        assertEquals(2, paging.get().getPageCount());
        paging.set(null);
        pager.loadPreviousPage(cb);
        assertEquals(1, await(paging).getCurrent());

        server.answer("/client/friends/requests", 500, null, "");
        final AtomicReference<IGGException> failed = new AtomicReference<>();
        // A transport failure passes a null list along with 310703, whose underlying code is 6000.
        pager.loadNextPage((e, p, l) -> {
            assertNull(l);
            failed.set(e);
        });
        assertEquals("310703", await(failed).getCode());
        assertEquals("6000", failed.get().getUnderlyingException().getCode());
    }
}
