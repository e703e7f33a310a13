/*
 * A started service with no work of its own that asks the system to recreate it after the process
 * is killed.
 */
package com.dorridex.hnfm.finance.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护服务，保持进程存活。
 */
public class AliveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means nothing can bind to this service; it only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 被系统杀掉后自动重启
        return START_STICKY;
    }
}
