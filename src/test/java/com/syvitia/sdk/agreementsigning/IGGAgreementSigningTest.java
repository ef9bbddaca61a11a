/*
 * Exercises IGGAgreementSigning as a game uses it. Each test builds a signing object for an inform
 * type and a Proxy that supplies the game id, secret, access key and IGG id. It then asks for a
 * status, the assigned agreements or a signing, either directly or through the controller returned
 * by signing(). Answers arrive on callbacks that fill AtomicReferences, and await blocks until
 * they are set. The state the tests share with the code is the LocalStorage profile, where a key
 * built from the game id and IGG id holds the last signing time: tests write it to decide whether
 * a status is answered locally, and read it to see what a signing stored.
 */
package com.syvitia.sdk.agreementsigning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.StandInTestBase;
import com.syvitia.util.LocalStorage;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agreement jobs as a game calls them, against the stand-in agreement server. */
@RunWith(RobolectricTestRunner.class)
public class IGGAgreementSigningTest extends StandInTestBase {

    private LocalStorage storage;

    /**
     * The access key is built from the IGG id, so a request's access_key shows which proxy sent
     * it, as AK-2003 does in serverStatusAndFailedRequest.
     */
    private static class Proxy implements IGGAgreementSigningCompatProxy {
        final String iggId;

        Proxy(String iggId) {
            this.iggId = iggId;
        }

        public String getGameId() { return "1051"; }
        public String getSecretKey() { return "test-secret"; }
        public String getAccessKey() { return "AK-" + iggId; }
        public String getIGGID() { return iggId; }
    }

    /** A status answer: the exception first, then the status (null when none). */
    private static class Answer implements IGGStatusRequestListener {
        /**
         * Keeps the exception and the status of one answer together in one array, which await
         * waits for.
         */
        final AtomicReference<Object[]> got = new AtomicReference<>();

        @Override
        public void onResponse(IGGException exception, IGGAgreementSigningStatus status) {
            got.set(new Object[]{exception, status});
        }
    }

    @Before
    public void setUp() {
        // Opens the same profile the signing code reads, which is what lets signedAgo decide
        // whether the server is asked.
        storage = new LocalStorage(RuntimeEnvironment.getApplication(), "signing_status.profile");
    }

    private static IGGAgreementSigning signing(String informType, String iggId) {
        IGGAgreementSigning signing = new IGGAgreementSigning(informType);
        signing.setCompatProxy(new Proxy(iggId));
        return signing;
    }

    private static int statusOf(Object[] got) {
        return ((IGGAgreementSigningStatus) got[1]).getIGGAgreementSigningStatusValue();
    }

    private void signedAgo(String iggId, long millis) {
        // The key is last_signing_timestamp_ plus game id 1051 plus "_" plus the IGG id; the value
        // is now minus millis, so 10 * 3600_000L makes a signing ten hours old.
        storage.writeLong("last_signing_timestamp_1051_" + iggId, System.currentTimeMillis() - millis);
    }

    @Test
    public void signedWithin24HoursAnswers3WithoutRequest() throws Exception {
        // Ten hours is inside 24, so both the direct request and informAsap answer 3 locally with
        // an exception that reports none.
        signedAgo("2001", 10 * 3600_000L);
        IGGAgreementSigning signing = signing(IGGAgreementSigning.Companion.getINFORM_TYPE_ASAP(), "2001");
        Answer direct = new Answer();
        signing.requestStatus(direct);
        Answer viaController = new Answer();
        signing.signing().informAsap(viaController);
        assertEquals(3, statusOf(await(direct.got)));
        assertEquals(3, statusOf(await(viaController.got)));
        assertTrue(((IGGException) direct.got.get()[0]).isNone());

        // A day and a bit ago: the server is asked again.
        signedAgo("2001", 25 * 3600_000L);
        Answer later = new Answer();
        signing.requestStatus(later);
        assertEquals(1, statusOf(await(later.got)));
        assertEquals(1, count(" /agreement/status"));
    }

    @Test
    public void otherInformTypeAnswers4WithoutRequest() throws Exception {
        // The signing's inform type is "kindly": informAsap and informMatches("KINDLY") both count
        // as another type and answer 4 with no request, so the match is case-sensitive.
        IGGAgreementSigningController controller = signing("kindly", "2002").signing();
        Answer asap = new Answer();
        controller.informAsap(asap);
        Answer upperCase = new Answer();
        controller.informMatches("KINDLY", upperCase);
        assertEquals(4, statusOf(await(asap.got)));
        assertEquals(4, statusOf(await(upperCase.got)));
        assertEquals(0, count(" /agreement/status"));

        // informKindly matches the signing's own type, so it asks the server, which answers 1.
        Answer kindly = new Answer();
        controller.informKindly(kindly);
        assertEquals(1, statusOf(await(kindly.got)));
        assertEquals(1, count(" /agreement/status"));
    }

    @Test
    public void serverStatusAndFailedRequest() throws Exception {
        IGGAgreementSigning signing = signing("asap", "2003");
        long before = System.currentTimeMillis();
        Answer ok = new Answer();
        signing.requestStatus(ok);
        Object[] got = await(ok.got);
        assertTrue(((IGGException) got[0]).isNone());
        assertEquals(1, statusOf(got));
        assertTrue(server.lastRequest("/agreement/status").contains("access_key=AK-2003"));
        // Signed (1) stores the time like a signing, through the controller too.
        assertTrue(storage.readLong("last_signing_timestamp_1051_2003") >= before);
        signedAgo("2003", 25 * 3600_000L);
        Answer viaController = new Answer();
        signing.signing().informAsap(viaController);
        assertEquals(1, statusOf(await(viaController.got)));
        assertTrue(storage.readLong("last_signing_timestamp_1051_2003") >= before);
        // Moved back past 24 hours again, so the following requests reach the server instead of
        // answering 3 locally.
        signedAgo("2003", 25 * 3600_000L);

        // A 200 reply carrying business code 120 comes back as an exception with code "120" and a
        // null status.
        server.answer("/agreement/status", 200, null, "{\"error\":{\"code\":120}}");
        Answer business = new Answer();
        signing.requestStatus(business);
        assertEquals("120", ((IGGException) await(business.got)[0]).getCode());
        assertNull(business.got.get()[1]);

        // An HTTP 500 gives code "500"; below, a success reply with empty data gives 5001 because
        // no status can be read from it.
        server.answer("/agreement/status", 500, null, "");
        Answer failed = new Answer();
        signing.signing().informAsap(failed);
        assertEquals("500", ((IGGException) await(failed.got)[0]).getCode());
        assertNull(failed.got.get()[1]);

        server.answer("/agreement/status", 200, null, "{\"error\":{\"code\":0},\"data\":{}}");
        Answer unreadable = new Answer();
        signing.requestStatus(unreadable);
        assertEquals("5001", ((IGGException) await(unreadable.got)[0]).getCode());
    }

    @Test
    public void signStoresTheTimeOnlyOnSuccess() throws Exception {
        IGGAgreementSigning signing = signing("asap", "2004");
        final AtomicReference<IGGException> assigned = new AtomicReference<>();
        final AtomicReference<IGGAssignedAgreements> list = new AtomicReference<>();
        signing.requestAssignedAgreements((e, agreements) -> { list.set(agreements); assigned.set(e); });
        await(assigned);
        // The file wraps the assigned list, and signing it sends those agreements' ids.
        IGGAgreementSigningFile file = new IGGAgreementSigningFile(list.get().getAgreements());

        server.answer("/agreement/sign", 200, null, "{\"error\":{\"code\":130}}");
        AtomicReference<IGGException> refused = new AtomicReference<>();
        // A refused sign (code 130) stores no time, so the key still reads 0.
        signing.sign(file, refused::set);
        assertEquals("130", await(refused).getCode());
        assertEquals(0, storage.readLong("last_signing_timestamp_1051_2004"));

        server.answer("/agreement/sign", 200, null, "{\"error\":{\"code\":0}}");
        AtomicReference<IGGException> signed = new AtomicReference<>();
        long before = System.currentTimeMillis();
        signing.sign(file, signed::set);
        assertTrue(await(signed).isNone());
        // The sign request carries the ids of both assigned agreements, URL-encoded as a JSON
        // array.
        assertTrue(server.lastRequest("/agreement/sign").contains("%5B%22terms%22%2C%22privacy%22%5D"));
        assertTrue(storage.readLong("last_signing_timestamp_1051_2004") >= before);

        // The stored time now keeps the status request local.
        Answer status = new Answer();
        signing.requestStatus(status);
        // The time stored by the successful sign makes the next status answer 3 locally, with no
        // status request.
        assertEquals(3, statusOf(await(status.got)));
        assertEquals(0, count(" /agreement/status"));
    }

    @Test
    public void assignedAgreementsAreCachedWhileNonEmpty() throws Exception {
        IGGAgreementSigning signing = signing("asap", "2005");
        AtomicReference<IGGAssignedAgreements> first = new AtomicReference<>();
        signing.requestAssignedAgreements((e, agreements) -> first.set(agreements));
        // The first reply lists terms, then Privacy Policy.
        assertEquals("terms", await(first).getAgreements().get(0).getId());
        assertEquals("Privacy Policy", first.get().getAgreements().get(1).getTitle());
        AtomicReference<IGGAssignedAgreements> second = new AtomicReference<>();
        signing.requestAssignedAgreements((e, agreements) -> second.set(agreements));
        // A non-empty list is cached: the second request returns the same instance, and only one
        // assigned request is made.
        assertSame(first.get(), await(second));
        assertEquals(1, count(" /agreement/assigned"));

        // An empty list is asked for again.
        server.answer("/agreement/assigned", 200, null, "{\"error\":{\"code\":0},\"data\":{\"agreements\":[]}}");
        IGGAgreementSigning other = signing("asap", "2006");
        for (int i = 0; i < 2; i++) {
            AtomicReference<IGGAssignedAgreements> empty = new AtomicReference<>();
            other.requestAssignedAgreements((e, agreements) -> empty.set(agreements));
            assertTrue(await(empty).getAgreements().isEmpty());
        }
        // Two requests on the second signing each got an empty list and each reached the server,
        // so there are three requests in all.
        assertEquals(3, count(" /agreement/assigned"));
    }

    @Test
    public void setCompatProxyReachesExistingControllers() throws Exception {
        IGGAgreementSigning signing = signing("asap", "2007");
        IGGAgreementSigningController controller = signing.signing();
        IGGAgreementTerminationController termination = signing.termination();
        // The service is taken before the proxy changes, so the check below can show it was
        // replaced.
        IGGAgreementSigningService oldService = termination.getService();

        Proxy proxy = new Proxy("2008");
        // Setting a new proxy on the signing passes it to the existing termination controller
        // along with a new service.
        signing.setCompatProxy(proxy);
        assertSame(proxy, termination.getCompatProxy());
        assertTrue(termination.getService() != oldService);
        // The controller now keys the stored time by the new IGG id.
        signedAgo("2008", 1000);
        Answer answer = new Answer();
        controller.informAsap(answer);
        assertEquals(3, statusOf(await(answer.got)));
    }
}
