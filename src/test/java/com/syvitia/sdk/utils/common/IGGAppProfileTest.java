/*
 * Checks that IGGAppProfile posts FIRST_START_UP the first time a profile is initialized and
 * FIRST_LOGIN the first time a login time is recorded, each only once and with the profile as the
 * notification object. A second profile initialized afterwards must see the stored first-run state
 * and its recorded times.
 */
package com.syvitia.sdk.utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGAppProfileTest {

    /**
     * Observers live on the shared notification center singleton, so they are cleared after each
     * test; otherwise a later test's posts would land in this test's list.
     */
    @After
    public void tearDown() {
        IGGNotificationCenter.sharedInstance().clearObservers("FIRST_START_UP");
        IGGNotificationCenter.sharedInstance().clearObservers("FIRST_LOGIN");
    }

    @Test
    public void firstStartAndFirstLoginArePostedOnceWithTheProfile() {
        IGGSDK.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
        final List<IGGNotification> posted = new ArrayList<>();
        IGGNotificationCenter.NotificationObserver observer = new IGGNotificationCenter.NotificationObserver() {
            @Override
            public void onNotification(IGGNotification notification) {
                posted.add(notification);
            }
        };
        IGGNotificationCenter.sharedInstance().addObserver("FIRST_START_UP", observer);
        IGGNotificationCenter.sharedInstance().addObserver("FIRST_LOGIN", observer);

        // The second updateLastLoginTime and the second profile's initialize must post nothing.
        // Exactly two notifications in total, plus isInitializedJustNow being false on the later
        // profile, show that first-run state is kept outside the instance.
        IGGAppProfile profile = new IGGAppProfile();
        profile.initialize();
        assertTrue(profile.isInitializedJustNow());
        profile.updateLastLoginTime();
        profile.updateLastLoginTime();
        IGGAppProfile later = new IGGAppProfile();
        later.initialize();
        assertFalse(later.isInitializedJustNow());

        assertEquals(2, posted.size());
        assertEquals("FIRST_START_UP", posted.get(0).getName());
        // assertSame requires the very profile instance that triggered the post, not an equal
        // copy.
        assertSame(profile, posted.get(0).getObject());
        assertEquals("FIRST_LOGIN", posted.get(1).getName());
        assertSame(profile, posted.get(1).getObject());
        assertNotNull(later.getLastLoginTime());
        assertNotNull(later.getCreateAtTime());
    }
}
