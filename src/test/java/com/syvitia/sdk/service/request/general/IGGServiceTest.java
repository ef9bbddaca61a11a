/*
 * Exercises the general IService that ProviderRegistry creates for each test, running against the
 * server. It covers GET with status mapping and retry, the GET that returns headers, the ETag GET,
 * form, JSON, multipart and file POSTs, downloads and the string-content cache interceptor. It
 * also covers the raw HTTPClientImpl and the shared IGGExcutor pool. Each call reports to a
 * listener whose arguments the test packs into an array and waits for with await. The test then
 * checks the request line, headers and body the server recorded.
 */
package com.syvitia.sdk.service.request.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.syvitia.sdk.service.StandInTestBase;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.network.IGGExcutor;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.utils.provider.ProviderRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The general requests of IService, as the provider hands the service out, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IGGServiceTest extends StandInTestBase {

    private IService service;

    @Before
    public void createService() {
        service = ProviderRegistry.getRequestServiceProvider().createGeneralService();
    }

    /**
     * No headers delegate is passed. The array holds the error code, the status and the body, in
     * that order.
     */
    private Object[] get(String url, HashMap<String, String> params) throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        service.getRequest(url, params, null, new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(com.syvitia.sdk.error.IGGException e, Integer status, String body) {
                result.set(new Object[]{e.getCode(), status, body});
            }
        });
        return await(result);
    }

    @Test
    public void getGivesStatusAndBody_otherStatusIs6000AfterOneRetry_refusedIs4000() throws Exception {
        server.answer("/g", 200, null, "{\"ok\":1}");
        HashMap<String, String> params = new HashMap<>();
        // The space in "a b" is sent form-encoded as "+", giving the query "k=a+b".
        params.put("k", "a b");
        assertArrayEquals(new Object[]{"", 200, "{\"ok\":1}"}, get(base + "/g", params));
        assertTrue(server.requests().contains("GET /g?k=a+b HTTP/1.1"));
        assertEquals("UTF-8", lastHeaders("/g").get("Charset"));

        server.answer("/bad", 500, null, "x");
        // A 500 reply gives code 6000 with the status and no body. The server counts two GETs, so
        // the request is retried once.
        assertArrayEquals(new Object[]{"6000", 500, null}, get(base + "/bad", null));
        assertEquals(2, count("GET /bad "));

        // A refused connection gives code 4000 with status 0 and no body.
        assertArrayEquals(new Object[]{"4000", 0, null}, get(refusedBase() + "/g", null));
    }

    @Test
    public void getWithoutRetryHandsTheHeadersInExactCase() throws Exception {
        // The value "1,100" must come back as a single list element, not split at the comma, and
        // must be found under the exact-case key "X-IGG".
        server.answer("/conf", 200, headers("X-IGG", "1,100"), "{}");
        final AtomicReference<Object[]> result = new AtomicReference<>();
        IService.HeadersRequestListener listener = new IService.HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(com.syvitia.sdk.error.IGGException e, Map<String, List<String>> headers, String body) {
                result.set(new Object[]{e.getCode(), headers == null ? null : headers.get("X-IGG"), body});
            }
        };
        service.getRequestWithourRetry(base + "/conf", null, 5000, new IGGDefaultRequestHeaders(), listener);
        assertArrayEquals(new Object[]{"", Arrays.asList("1,100"), "{}"}, await(result));
        // The IGGDefaultRequestHeaders delegate adds IGG-UIID to the request.
        assertTrue(lastHeaders("/conf").containsKey("IGG-UIID"));

        result.set(null);
        server.answer("/conf", 503, null, "");
        service.getRequestWithourRetry(base + "/conf", null, 5000, null, listener);
        assertArrayEquals(new Object[]{"6000", null, null}, await(result));
        // The server counts two GETs in total, one for each call, so the 503 reply is not retried.
        assertEquals(2, count("GET /conf "));
    }

    @Test
    public void httpsIsNotSentAsPlainHttpOnOldAndroid() throws Exception {
        server.answer("/s", 200, headers("X-IGG", "1"), "{}");
        final AtomicReference<String> error = new AtomicReference<>();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by later tests, so it is set through reflection and
        // restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            // The https URL points at the server's plain HTTP port. Since the server records no
            // GET /s, the request was not sent again as plain http.
            service.getRequestWithourRetry(base.replace("http:", "https:") + "/s", null, 1000, null,
                    (e, headers, body) -> error.set(e.getCode()));
            // The test only requires that some error code was reported.
            assertFalse(await(error).isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(0, count("GET /s "));
    }

    @Test
    public void aPostBuiltWithoutAConfigSendsItsBody() throws Exception {
        server.answer("/n", 200, null, "ok");
        // The request is built without any client config, and its body must still reach the
        // server.
        HTTPRequest request = new HTTPRequest.Builder().url(base + "/n").method(HTTPRequest.POST)
                .body(new HTTPRequestStringBody("a=1")).build();
        assertEquals(200, new HTTPClientImpl().request(request).execute().getCode());
        assertEquals("a=1", lastBody("/n"));
    }

    @Test
    public void aBurstBeyondTheQueueWaitsInsteadOfBeingRejected() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger done = new AtomicInteger();
        // The burst is two tasks more than 128 plus twice the processor count. Each task waits on
        // release until the loop is over, so tasks pile up while the loop is still submitting
        // them.
        final int burst = 128 + 2 * Runtime.getRuntime().availableProcessors() + 2;
        try {
            for (int i = 0; i < burst; i++) {
                IGGExcutor.instanceExecutor().execute(() -> {
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                    done.incrementAndGet();
                });
            }
        } finally {
            // countDown runs in finally, so even if execute throws partway through the loop, no
            // submitted task stays blocked.
            release.countDown();
        }
        // Every task in the burst has to finish within 10 s, which shows that none was dropped.
        idleUntil(() -> done.get() == burst, 10000);
        assertEquals(burst, done.get());
    }

    @Test
    public void eTagGetSendsTheTagAndTellsUpdatedFromNotModified() throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        IService.GetRequestWithETagListener listener = new IService.GetRequestWithETagListener() {
            @Override
            public void onFinished(com.syvitia.sdk.error.IGGException e, boolean notModified, String eTag, String body) {
                result.set(new Object[]{e.getCode(), notModified, eTag, body});
            }
        };
        server.answer("/e", 200, headers("ETag", "v2"), "new");
        service.getRequest(base + "/e", null, "v1", listener);
        // For the 200 reply the listener's boolean is true, and it gets the new tag "v2" and the
        // body "new".
        assertArrayEquals(new Object[]{"", true, "v2", "new"}, await(result));
        // The tag passed to getRequest is sent as If-None-Match.
        assertEquals("v1", lastHeaders("/e").get("If-None-Match"));

        result.set(null);
        server.answer("/e", 304, headers("ETag", "v2"), "");
        service.getRequest(base + "/e", null, "v2", listener);
        // For the 304 reply the boolean is false and the body is null, while the tag from the
        // reply is still passed on.
        assertArrayEquals(new Object[]{"", false, "v2", null}, await(result));
    }

    @Test
    public void postsSendFormJsonAndMultipartBodies() throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        IService.GeneralRequestListener listener = new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(com.syvitia.sdk.error.IGGException e, Integer status, String body) {
                result.set(new Object[]{e.getCode(), status, body});
            }
        };
        server.answer("/p", 200, null, "done");
        HashMap<String, String> form = new HashMap<>();
        form.put("a", "1 2");
        service.postRequest(base + "/p", form, null, listener);
        assertArrayEquals(new Object[]{"", 200, "done"}, await(result));
        // The form value "1 2" is sent form-encoded as "a=1+2", with the url-encoded Content-Type
        // and a Digest header.
        assertEquals("a=1+2", lastBody("/p"));
        assertEquals("application/x-www-form-urlencoded", lastHeaders("/p").get("Content-Type"));
        assertTrue(lastHeaders("/p").containsKey("Digest"));

        result.set(null);
        // The JSON string is sent as the body without changes.
        service.postJSONRequest(base + "/p", "{\"j\":1}", listener);
        await(result);
        assertEquals("{\"j\":1}", lastBody("/p"));
        assertEquals("application/json", lastHeaders("/p").get("Content-Type"));

        result.set(null);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.txt");
        Files.write(file.toPath(), "FILE".getBytes());
        HashMap<String, File> files = new HashMap<>();
        files.put("f", file);
        service.postRequest(base + "/p", form, files, 5000, null, listener);
        await(result);
        String body = lastBody("/p");
        // In the multipart body the boundary is "-------igg---sdk". The form fields come first
        // with their raw values ("1 2", not encoded), and the file part comes last, followed by
        // the closing boundary.
        assertTrue(body, body.startsWith("-------igg---sdk\r\nContent-Disposition: form-data; name=\"a\";\r\n\r\n1 2\r\n"));
        assertTrue(body, body.endsWith("filename=\"up.txt\"\r\n\r\nFILE\r\n-------igg---sdk--\r\n"));

        result.set(null);
        // The field name "up" and the filename "u.txt" given here are used in place of the file's
        // own name. The part is sent as application/octet-stream with charset UTF-8.
        service.postFileRequest(base + "/p", file.getPath(), "u.txt", "up", null, null, listener);
        await(result);
        assertTrue(lastBody("/p"), lastBody("/p").contains("name=\"up\"; filename=\"u.txt\"\r\nContent-Type: application/octet-stream; charset=UTF-8\r\n\r\nFILE\r\n"));
    }

    @Test
    public void downloadWritesAnOctetStreamToTheFile() throws Exception {
        // Because the reply's Content-Type is application/octet-stream, the body is written to the
        // file, the message is "success" and the written file is passed back.
        server.answer("/d", 200, headers("Content-Type", "application/octet-stream"), "BYTES");
        final AtomicReference<Object[]> result = new AtomicReference<>();
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/dl/";
        service.downloadFileRequest(base + "/d", "f.bin", dir, null, new IService.DownloadRequestListener() {
            @Override
            public void onDownloadRequestFinished(com.syvitia.sdk.error.IGGException e, String message, File file) {
                result.set(new Object[]{e.getCode(), message, file});
            }
        });
        Object[] got = await(result);
        assertEquals("success", got[1]);
        assertEquals("BYTES", new String(Files.readAllBytes(((File) got[2]).toPath())));
    }

    @Test
    public void downloadOfAMissingFileReportsNoFile() throws Exception {
        server.answer("/d", 404, null, "");
        final AtomicReference<Object[]> result = new AtomicReference<>();
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/dl/";
        service.downloadFileRequest(base + "/d", "g.bin", dir, null, new IService.DownloadRequestListener() {
            @Override
            public void onDownloadRequestFinished(com.syvitia.sdk.error.IGGException e, String message, File file) {
                result.set(new Object[]{message, file});
            }
        });
        // For the 404 reply the message names ContentType text/html and no file is passed back.
        assertArrayEquals(new Object[]{"download file failed,ContentType:text/html", null}, await(result));
    }

    @Test
    public void stringContentCacheAnswersNotModifiedFromTheCachedBody() throws Exception {
        // The interceptor is added only to this test's service, because @Before creates a new
        // service for each test.
        service.addHTTPInterceptor(new IGGStringContentCacheInterceptor());
        HTTPRequestHeadersDelegate optIn = new HTTPRequestHeadersDelegate() {
            @Override
            public Map<String, String> getHeaders() {
                // Each call gets a new copy of the opt-in headers in HEADERS.
                return new HashMap<>(IGGStringContentCacheInterceptor.HEADERS);
            }
        };
        final AtomicReference<Object[]> result = new AtomicReference<>();
        IService.GeneralRequestListener listener = new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(com.syvitia.sdk.error.IGGException e, Integer status, String body) {
                result.set(new Object[]{e.getCode(), status, body});
            }
        };
        server.answer("/c", 200, headers("ETag", "t1"), "cached body");
        service.getRequest(base + "/c", null, optIn, listener);
        assertArrayEquals(new Object[]{"", 200, "cached body"}, await(result));
        // The opt-in header is not sent to the server.
        assertFalse(lastHeaders("/c").containsKey("STRING_CONTENT_CACHE_ENABLE"));

        result.set(null);
        server.answer("/c", 304, null, "");
        service.getRequest(base + "/c", null, optIn, listener);
        // The 304 reply, which has an empty body, comes back as status 304 with the body cached
        // from the first reply. The ETag "t1" from that first reply is sent as If-None-Match.
        assertArrayEquals(new Object[]{"", 304, "cached body"}, await(result));
        assertEquals("t1", lastHeaders("/c").get("If-None-Match"));
        assertNull(lastHeaders("/c").get("STRING_CONTENT_CACHE_ENABLE"));
    }
}
