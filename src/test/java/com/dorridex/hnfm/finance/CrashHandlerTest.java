/*
 * Checks the installed crash handler end to end. A real thread throws, and the test then expects
 * exactly one crash log in the app folder on external storage. That log must name the thread and
 * the exception. The handler that was in place before must also have logged the same throwable.
 */
package com.dorridex.hnfm.finance;

import android.os.Environment;

import com.dorridex.utils.CrashHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CrashHandlerTest extends TestSupport {

    @Test
    public void uncaughtExceptionIsRecordedInTheAppFolderAndHandedOn() throws Exception {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler()); // installed by HFApplication
        IllegalStateException crash = new IllegalStateException("测试崩溃");
        Thread thread = new Thread(() -> {
            throw crash;
        }, "crash-test");

        thread.start();
        // join returns only after the uncaught-exception handler has run on that thread, so the
        // log file already exists here.
        thread.join();

        File[] logs = new File(Environment.getExternalStorageDirectory(), "HnfmFinance").listFiles();
        assertNotNull(logs);
        // Exactly one file relies on each test starting from a fresh device.
        assertEquals(1, logs.length);
        // The 14 digits are the yyyyMMddHHmmss stamp from the file name.
        assertTrue(logs[0].getName().matches("crash-\\d{14}\\.log"));
        String record = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(record.contains("thread: crash-test"));
        assertTrue(record.contains("java.lang.IllegalStateException: 测试崩溃"));
        // the handler the device had before the app (Robolectric's, as Android's runtime: a FATAL EXCEPTION log)
        assertTrue(ShadowLog.getLogsForTag("AndroidRuntime").stream().anyMatch(log -> log.throwable == crash));
    }
}
