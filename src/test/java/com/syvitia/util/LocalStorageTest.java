/*
 * Runs LocalStorage against Robolectric's application storage. A missing key reads as a default. A
 * value survives into a new LocalStorage opened on the same name but stays apart from other names.
 * A Transaction's writes become visible only once end() is called.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void missingKeysReadAsDefaultsAndValuesPersistPerName() {
        LocalStorage storage = new LocalStorage(context, "profile_a");
        assertEquals("", storage.readString("loginType"));
        assertEquals(0L, storage.readLong("ts"));
        assertFalse(storage.readBoolean("hasBind"));
        assertFalse(storage.keyExists("loginType"));

        storage.writeString("loginType", "GUEST");
        storage.writeLong("ts", 42L);
        storage.writeBoolean("hasBind", true);
        // Writing null is expected to leave no entry, which the empty read and the count of three
        // below both check.
        storage.writeString("gone", null);

        LocalStorage reopened = new LocalStorage(context, "profile_a");
        assertEquals("GUEST", reopened.readString("loginType"));
        assertEquals(42L, reopened.readLong("ts"));
        assertTrue(reopened.readBoolean("hasBind"));
        assertTrue(reopened.keyExists("loginType"));
        assertEquals("", reopened.readString("gone"));
        // Three entries means loginType, ts and hasBind; the null write for gone must add none.
        assertEquals(3, reopened.getAll().size());
        // A different name is a separate store, so profile_a's key must not be seen there.
        assertFalse(new LocalStorage(context, "profile_b").keyExists("loginType"));
    }

    @Test
    public void transactionWritesAppearOnlyAtEnd() {
        LocalStorage storage = new LocalStorage(context, "session");
        LocalStorage.Transaction transaction = storage.getTransaction();
        transaction.start();
        transaction.writeString("IGGId", "1001");
        transaction.writeBoolean("hasBind", true);
        // Before end() the key is still absent from the store, so transaction writes are held back
        // until then.
        assertFalse(storage.keyExists("IGGId"));

        transaction.end();
        assertEquals("1001", storage.readString("IGGId"));
        assertTrue(storage.readBoolean("hasBind"));
    }
}
