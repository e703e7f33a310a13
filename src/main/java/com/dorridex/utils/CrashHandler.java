/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it writes a
 * log with the time, thread, app version, device and stack trace into the app folder, on external
 * storage when a card is present and in internal files otherwise. It then hands the exception to
 * whatever handler was installed before it. init must run first; its Context is needed for the
 * internal fallback and the version line.
 */
package com.dorridex.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dorridex.hnfm.finance.HFConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获：把崩溃信息写入应用文件夹，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler; // 原来的处理器
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复 init 时不要把自己当成原来的处理器
        if (current != this) {
            // Chaining to the prior handler is what lets the platform's own crash handling still
            // run; if init stored this object here, uncaughtException would call itself without
            // end.
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Any failure while writing the log is ignored, so the exception still reaches the
            // prior handler below.
            saveCrashInfo(thread, ex);
        } catch (Throwable e) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With nothing to hand on to, the crash still ends the process.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    //保存崩溃信息到文件
    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        File dir;
        // External storage is preferred; without a card and without a context from init, nothing
        // is written.
        if (SystemUtils.isHasSDCard()) {
            dir = new File(Environment.getExternalStorageDirectory() + HFConstants.FOLDER);
        } else if (context != null) {
            dir = new File(context.getFilesDir() + HFConstants.FOLDER);
        } else {
            return;
        }
        // If the folder cannot be made, the crash goes unrecorded.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }

        // One timestamp feeds both the file name and the time line, so they agree; the name stamp
        // has 14 digits at one-second resolution, and FileWriter replaces an existing file of the
        // same name.
        Date now = new Date();
        String fileName = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".log";
        PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, fileName)));
        try {
            pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            pw.println("thread: " + (thread != null ? thread.getName() : ""));
            if (context != null) {
                pw.println("version: " + SystemUtils.getVersionName(context));
            }
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL
                    + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
            pw.println();
            ex.printStackTrace(pw);
        } finally {
            pw.close();
        }
    }
}
