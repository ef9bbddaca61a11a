package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.provider.ProviderRegistry;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadAppConfigFormServerRunnableTest {

    @Test
    public void aReplyWithoutXIggFailsWith100201() throws Exception {
        IGGSDK.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start();
        try {
            server.answer("/appconf/static/server_config", 200, Collections.singletonMap("X-Other", "1"),
                    "{\"Misc\":{\"rating\":1}}");
            final AtomicReference<IGGException> error = new AtomicReference<>();
            new LoadAppConfigFormServerRunnable(ProviderRegistry.getRequestServiceProvider().createGeneralService(),
                    "http://127.0.0.1:" + server.getPort() + "/appconf/static/server_config")
                    .start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
                        @Override
                        public void onAppConfigLoadSuccess(IGGAppConfData appConfData) {
                        }

                        @Override
                        public void onAppConfigLoadFail(IGGException ex) {
                            error.set(ex);
                        }
                    });
            for (int i = 0; i < 300 && error.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(error.get());
            assertEquals("100201", error.get().getCode());
        } finally {
            server.stop();
        }
    }
}
