package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.provider.ProviderRegistry;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadAppConfigFormServerRunnableTest extends StandInTestBase {

    @Test
    public void aReplyWithoutXIggFailsWith100201() throws Exception {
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
}
