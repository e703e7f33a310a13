/*
 * Tracks open activities in one static list, guarded by the class lock, so that finishProgram can
 * finish every one of them and end the app.
 */
package com.dorridex.utils;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityStack {
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static synchronized void add(Activity activity) {
        // Null and duplicates are skipped, so each activity is held at most once.
        if (activity != null && !activities.contains(activity))
            activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    //关闭所有界面，退出程序
    public static synchronized void finishProgram() {
        // 复制一份再遍历，finish 后 onDestroy 会调用 remove
        ArrayList<Activity> copy = new ArrayList<Activity>(activities);
        // The list is emptied before finishing, so remove calls made while activities close find
        // nothing to take out; the loop goes from the last added to the first.
        activities.clear();
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            if (activity != null && !activity.isFinishing())
                activity.finish();
        }
    }
}
