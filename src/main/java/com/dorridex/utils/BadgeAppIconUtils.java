/*
 * Sends a badge-count broadcast naming this package and its launcher activity, for launchers that
 * listen for it. It quietly does nothing when there is no context, no launcher activity or any
 * exception.
 */
package com.dorridex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标。通知本身已带数量（setNumber），这里再发一个支持角标的桌面能识别的广播。
 */
public class BadgeAppIconUtils {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void showBadge(Context context, int count) {
        if (context == null)
            return;
        try {
            String packageName = context.getPackageName();
            // The launch intent gives the class name of the launcher activity, which tells a
            // launcher which icon to badge; without one there is nothing to send.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent == null)
                return;
            ComponentName component = launchIntent.getComponent();
            if (component == null)
                return;

            Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
            // Negative counts go out as 0; for example, -3 is sent as 0.
            intent.putExtra("badge_count", Math.max(count, 0));
            intent.putExtra("badge_count_package_name", packageName);
            intent.putExtra("badge_count_class_name", component.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }
}
