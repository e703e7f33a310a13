/*
 * Checks the fingerprint-login switch. Each tap flips the switch image, the user's
 * isSetFingerprintLogin flag and a per-user preference, which holds "true" when on and reads ""
 * when off. When Robolectric's fingerprint shadow reports no hardware or no enrolled finger, a tap
 * only shows a toast and leaves all three unchanged.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.ImageView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.save.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FingerPrintSettingActivityTest extends TestSupport {
    /**
     * Keyed by the signed-in username, so each user keeps their own switch.
     */
    private static final String KEY = TestSupport.USERNAME + "FingerprintSwitch";

    @Before
    public void setUp() {
        TestSupport.signIn();
    }

    @Test
    public void switchTogglesTheUsersSavedSwitch() {
        FingerPrintSettingActivity setting = start();
        assertSwitch(setting, false, "");

        click(setting, R.id.imageViewSwitch);
        assertSwitch(setting, true, "true");

        click(setting, R.id.imageViewSwitch);
        assertSwitch(setting, false, "");
    }

    @Test
    public void withoutHardwareOrAnEnrolledFingerItToastsAndChangesNothing() {
        ShadowFingerprintManager fingerprint = Shadow.extract(app().getSystemService(FingerprintManager.class));
        FingerPrintSettingActivity setting = start();

        fingerprint.setIsHardwareDetected(false);
        click(setting, R.id.imageViewSwitch);
        assertEquals("未发现指纹识别硬件", TestSupport.nextToast());
        assertSwitch(setting, false, "");

        fingerprint.setIsHardwareDetected(true);
        // Zero default fingerprints means hardware is present but no finger is enrolled, the
        // second refusal case.
        fingerprint.setDefaultFingerprints(0);
        click(setting, R.id.imageViewSwitch);
        assertEquals("请首先在系统中设置指纹", TestSupport.nextToast());
        assertSwitch(setting, false, "");
    }

    /** The screen as the settings list's third row opens it. */
    private static FingerPrintSettingActivity start() {
        return TestSupport.start(FingerPrintSettingActivity.class, new Intent(app(), FingerPrintSettingActivity.class));
    }

    private static void assertSwitch(FingerPrintSettingActivity setting, boolean on, String saved) {
        ImageView image = setting.findViewById(R.id.imageViewSwitch);
        // getCreatedFromResId tells which mipmap, open or closed, the switch image was drawn from.
        assertEquals(on ? R.mipmap.switchopen : R.mipmap.switchclose, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(on, app().user.isSetFingerprintLogin);
        assertEquals(saved, SPUtils.readString(setting, KEY));
    }
}
