/*
 * Tests LoadAppConfigFormServerRunnable against the server, using the general service from
 * ProviderRegistry and a listener the test waits on. The first test checks that a reply without
 * the X-IGG header fails with 100201. The second checks that entering the runnable's run() while
 * the success is being reported does not report a second outcome.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.provider.ProviderRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadAppConfigFormServerRunnableTest extends StandInTestBase {

    @Test
    public void aReplyWithoutXIggFailsWith100201() throws Exception {
        // The body is valid JSON and the only header is X-Other, so the failure can come only from
        // the missing X-IGG header.
        server.answer("/appconf/static/server_config", 200, Collections.singletonMap("X-Other", "1"),
                "{\"Misc\":{\"rating\":1}}");
        final AtomicReference<IGGException> error = new AtomicReference<>();
        new LoadAppConfigFormServerRunnable(ProviderRegistry.getRequestServiceProvider().createGeneralService(),
                base + "/appconf/static/server_config")
                .start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
                    @Override
                    public void onAppConfigLoadSuccess(IGGAppConfData appConfData) {
                    }

                    @Override
                    public void onAppConfigLoadFail(IGGException ex) {
                        error.set(ex);
                    }
                });
        assertEquals("100201", await(error).getCode());
    }

    @Test
    public void aTimeoutFiringWhileTheSuccessIsReportedIsNotReportedToo() throws Exception {
        final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
        // The listener reaches the loader through this one-element array so that it can call run()
        // on the very loader that is reporting the success.
        final LoadAppConfigFormServerRunnable[] loader = new LoadAppConfigFormServerRunnable[1];
        loader[0] = new LoadAppConfigFormServerRunnable(ProviderRegistry.getRequestServiceProvider().createGeneralService(),
                base + "/appconf/static/server_config");
        loader[0].start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData appConfData) {
                // the timer thread's run() comes in while the response is being reported
                loader[0].run();
                // "success" is added only after run() returns. If run() had reported a failure,
                // that code would be first in the list, and the list would not equal ["success"].
                outcomes.add("success");
            }

            @Override
            public void onAppConfigLoadFail(IGGException ex) {
                outcomes.add(ex.getCode());
            }
        });
        // Nothing else in the test waits for the callback, so the main looper has to be idled
        // until an outcome is recorded.
        idleUntil(() -> !outcomes.isEmpty(), 20000);
        assertEquals(Arrays.asList("success"), outcomes);
    }
}
