/*
 * Checks the gesture-password setting. Turning the switch on starts GesturePasswordActivity with
 * type TYPE_SETTING, and the pattern drawn there twice is saved as digits in a per-user
 * preference. Turning it off clears the user's flag, its content and both preferences without
 * opening anything. The set row is hidden while the switch is off and only shows a toast if
 * tapped. With the switch on, the set row first checks the old pattern and then takes a new one
 * drawn twice.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.user.GesturePasswordActivity;
import com.dorridex.save.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GesturePasswordSettingActivityTest extends TestSupport {
    private static final String USER = TestSupport.USERNAME;

    @Before
    public void setUp() {
        TestSupport.signIn();
    }

    @Test
    public void switchOnSetsAPatternThroughTheLockScreenAndSwitchOffClearsIt() {
        // The controller is kept so the setting screen can be paused and resumed once the lock
        // screen finishes, as it would be when returning to it.
        ActivityController<GesturePasswordSettingActivity> controller = startSetting();
        GesturePasswordSettingActivity setting = controller.get();
        assertSwitch(setting, false);

        click(setting, R.id.layoutSet);
        assertEquals("请首先打开手势密码开关", TestSupport.nextToast());
        assertNull(shadowOf(setting).getNextStartedActivity());

        click(setting, R.id.imageViewSwitch);
        GesturePasswordActivity lock = startLock(nextStarted(setting));
        // The pattern is drawn once and then again to confirm it; cells 1, 2, 3, 6 are saved as
        // the string "1236".
        drawGesture(lock, 1, 2, 3, 6);
        drawGesture(lock, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        // The switch is redrawn only on resume, after the lock screen has updated the user's
        // state.
        controller.pause().resume();

        assertSwitch(setting, true);
        assertEquals("1236", SPUtils.readString(setting, USER + "GesturePasswordContent"));

        click(setting, R.id.imageViewSwitch);
        assertSwitch(setting, false);
        assertFalse(app().user.isSetGesturePassword);
        assertEquals("", app().user.gesturePasswordContent);
        assertEquals("", SPUtils.readString(setting, USER + "GesturePasswordSwitch"));
        assertEquals("", SPUtils.readString(setting, USER + "GesturePasswordContent"));
        // Switching off starts no screen; only switching on needs a pattern.
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void setWithTheSwitchOnVerifiesTheOldPatternThenTakesANewOne() {
        // as after switching on with 1-2-3-6
        SPUtils.saveString(app(), USER + "GesturePasswordSwitch", "true");
        SPUtils.saveString(app(), USER + "GesturePasswordContent", "1236");
        app().user.isSetGesturePassword = true;
        app().user.gesturePasswordContent = "1236";
        GesturePasswordSettingActivity setting = startSetting().get();
        assertSwitch(setting, true);

        click(setting, R.id.layoutSet);
        GesturePasswordActivity lock = startLock(nextStarted(setting));
        drawGesture(lock, 1, 2, 3, 6);
        // Once the old pattern matches, the in-memory content is emptied before the new pattern is
        // taken.
        assertEquals("", app().user.gesturePasswordContent);
        drawGesture(lock, 7, 8, 9, 6);
        drawGesture(lock, 7, 8, 9, 6);

        assertTrue(lock.isFinishing());
        assertEquals("7896", app().user.gesturePasswordContent);
        assertEquals("7896", SPUtils.readString(setting, USER + "GesturePasswordContent"));
    }

    /** The screen as the settings list's second row opens it. */
    private static ActivityController<GesturePasswordSettingActivity> startSetting() {
        return Robolectric.buildActivity(GesturePasswordSettingActivity.class,
                new Intent(app(), GesturePasswordSettingActivity.class)).setup();
    }

    private static GesturePasswordActivity startLock(Intent intent) {
        assertEquals(GesturePasswordActivity.class.getName(), intent.getComponent().getClassName());
        // -1 as the default makes a missing type extra fail this check instead of passing as zero.
        assertEquals(GesturePasswordActivity.TYPE_SETTING, intent.getIntExtra("type", -1));
        return TestSupport.start(GesturePasswordActivity.class, intent);
    }

    private static void assertSwitch(GesturePasswordSettingActivity setting, boolean on) {
        ImageView image = setting.findViewById(R.id.imageViewSwitch);
        assertEquals(on ? R.mipmap.switchopen : R.mipmap.switchclose, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The set row is visible only while the switch is on and is gone, not just hidden, while
        // it is off.
        assertEquals(on ? View.VISIBLE : View.GONE, setting.findViewById(R.id.layoutSet).getVisibility());
        assertEquals(on, app().user.isSetGesturePassword);
    }
}
