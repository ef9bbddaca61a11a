/*
 * Exercises LogUtils and its log adapters under Robolectric. A listener collects what the QA
 * adapter passes on, and ShadowLog captures logcat, so the tests can check which levels reach
 * which output, that the entity records the caller's frame, and that the KEY text is masked as
 * ******. The file adapter must write nothing until igg_log_open.txt exists in the package folder
 * on external storage. A clone of an account-package entity must still pass the QA filter, with
 * its tag rewritten to _ACCOUNT_.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syvitia.util.log.adapter.IGGFileLogAdapter;
import com.syvitia.util.log.adapter.IGGQALogAdapter;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.filter.IGGQAFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUtilsTest {

    private static final String KEY = "0123456789abcdef0123456789ABCDEF";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The listener is held statically on the adapter's companion, so it is cleared after each
        // test; otherwise one test's collector would keep receiving another test's logs.
        IGGQALogAdapter.Companion.setIGGLogListener(null);
    }

    @Test
    public void entitiesReachAdaptersWithCallerAndMasking() {
        final List<String> qa = new ArrayList<>();
        IGGQALogAdapter.Companion.setIGGLogListener(new IGGQALogAdapter.IGGLogListener() {
            @Override
            public void onLog(String logType, String message) {
                qa.add(logType + "|" + message);
            }
        });
        LogUtils.init(context);

        LogUtils.logFlow("Config", "key=" + KEY);
        LogUtils.i("Plain", "not for QA");
        LogUtils.w("Warn", "access " + KEY, new IllegalStateException("boom"));

        // Only the logFlow entry may reach the QA listener; the INFO and WARN calls must not, so
        // exactly one line is expected.
        assertEquals(1, qa.size());
        String flow = qa.get(0);
        assertTrue(flow, flow.startsWith("_Flow_|"));
        assertTrue(flow, flow.contains("[Config] key=******"));
        // the entity names the caller, not LogUtils
        assertTrue(flow, flow.contains("LogUtilsTest.entitiesReachAdaptersWithCallerAndMasking(LogUtilsTest.java:"));
        assertFalse(flow, flow.contains(KEY));

        // logcat: WARN passes without debug mode, INFO does not
        List<ShadowLog.LogItem> warn = ShadowLog.getLogsForTag("Warn");
        assertEquals(1, warn.size());
        assertEquals(Log.WARN, warn.get(0).type);
        assertTrue(warn.get(0).msg, warn.get(0).msg.contains("access ******"));
        assertTrue(warn.get(0).msg, warn.get(0).msg.contains("IllegalStateException: boom"));
        // INFO reaches logcat only in debug mode, so the expected count follows isDebugMode()
        // rather than a fixed number.
        assertEquals(LogUtils.isDebugMode() ? 1 : 0, ShadowLog.getLogsForTag("Plain").size());
    }

    @Test
    public void fileLogWritesOnlyWhenSwitchFileExists() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        assertTrue(folder.isDirectory() || folder.mkdirs());

        // No switch file exists yet, so this ERROR entry must leave no log file behind.
        new IGGFileLogAdapter(context).log(new IGGLogEntity("T", "off", Log.ERROR, null));
        assertEquals(0, logFiles(folder).length);

        assertTrue(new File(folder, "igg_log_open.txt").createNewFile());
        new IGGFileLogAdapter(context).log(new IGGLogEntity("T", "on " + KEY, Log.ERROR, null));
        String content = "";
        // The write may land after log() returns, so the file is polled every 50 ms for up to 100
        // tries, about five seconds, until the masked text appears.
        for (int i = 0; i < 100 && !content.contains("on ******"); i++) {
            Thread.sleep(50);
            File[] files = logFiles(folder);
            content = files.length == 1 ? FileHelper.readStringFromFile(files[0].getPath()) : "";
        }
        assertTrue(content, content.contains("ERROR/T "));
        assertTrue(content, content.contains("on ******"));
        assertFalse(content.contains("off"));
    }

    @Test
    public void cloneOfAccountEntityStillPassesQaFilter() {
        IGGLogEntity entity = new IGGLogEntity("T", "m", Log.INFO, null);
        entity.setPackageName("com.syvitia.sdk.account");
        IGGLogEntity clone = entity.clone();
        assertTrue(new IGGQAFilter().onValid(clone));
        assertEquals("_ACCOUNT_", clone.getTag());
    }

    private static File[] logFiles(File folder) {
        // Log files share the igg_log_ prefix with the switch file, which is excluded by its exact
        // name.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("igg_log_") && !name.equals("igg_log_open.txt"));
        return files == null ? new File[0] : files;
    }
}
