// Stand-in for the Umeng common SDK: init is accepted and does nothing; no analytics service exists here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        // Nothing to configure.
    }
}
