// Stand-in for the Umeng analytics SDK: page resume/pause calls are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        // No analytics service here.
    }

    public static void onPause(Context context) {
        // No analytics service here.
    }
}
