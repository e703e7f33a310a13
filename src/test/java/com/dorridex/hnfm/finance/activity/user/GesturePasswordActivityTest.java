package com.dorridex.hnfm.finance.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.save.SPUtils;
import com.syd.oden.gesturelock.view.GestureLockViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.host.Host;

import static com.dorridex.hnfm.finance.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordActivityTest {
    private static final String USER = TestSupport.USERNAME;

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        Host.tearDownDevice();
    }

    @Test
    public void setUpAfterFirstLoginSavesThePatternAndOpensMain() {
        Intent setUp = TestSupport.signIn();
        GesturePasswordActivity gesture = TestSupport.start(GesturePasswordActivity.class, setUp);

        draw(gesture, 1, 2, 3, 6);
        assertEquals("再次绘制手势密码", info(gesture));
        draw(gesture, 1, 2, 3, 6);

        assertEquals("手势密码设置成功", TestSupport.nextToast());
        assertEquals("1236", read(USER + "GesturePasswordContent"));
        assertEquals("true", read(USER + "GesturePasswordSwitch"));
        assertEquals("true", read(USER + "jumpGesturePassword"));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(gesture).getComponent().getClassName());
    }

    @Test
    public void setUpRefusesShortAndDifferentPatterns() {
        GesturePasswordActivity gesture = TestSupport.start(GesturePasswordActivity.class, TestSupport.signIn());

        draw(gesture, 1, 2, 3);
        assertEquals("最少连接4个点，请重新输入!", info(gesture));
        assertRed(gesture);

        draw(gesture, 1, 2, 3, 6);
        draw(gesture, 1, 4, 7, 8);
        assertEquals("与上一次绘制不一致，请重新绘制", info(gesture));
        assertRed(gesture);
        assertEquals("", read(USER + "GesturePasswordContent"));
        assertNull(shadowOf(gesture).getNextStartedActivity());
    }

    @Test
    public void jumpSkipsTheSetUp() {
        GesturePasswordActivity gesture = TestSupport.start(GesturePasswordActivity.class, TestSupport.signIn());

        click(gesture, R.id.buttonJump);

        assertEquals("true", read(USER + "jumpGesturePassword"));
        assertEquals("", read(USER + "GesturePasswordContent"));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(gesture).getComponent().getClassName());
    }

    @Test
    public void checkShowsErrorOnWrongPatternAndOpensMainOnRightOne() {
        GesturePasswordActivity gesture = startCheck();

        draw(gesture, 1, 4, 7, 8);
        assertEquals("手势密码错误", info(gesture));
        assertRed(gesture);
        assertNull(shadowOf(gesture).getNextStartedActivity());

        draw(gesture, 1, 2, 3, 6);
        assertEquals("手势密码正确", info(gesture));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(gesture).getComponent().getClassName());
    }

    @Test
    public void forgotPatternReLogsInClearsItAndOpensMain() {
        GesturePasswordActivity gesture = startCheck();
        click(gesture, R.id.textViewForgotGesturePassword);
        Intent forgotIntent = TestSupport.nextStarted(gesture);
        ForgotGesturePasswordActivity forgot = TestSupport.start(ForgotGesturePasswordActivity.class, forgotIntent);

        TestSupport.type(forgot, R.id.editTextLoginPassword, "wrong1");
        click(forgot, R.id.buttonOk);
        assertEquals("用户名或密码错误", TestSupport.nextToast());
        assertFalse(forgot.isFinishing());

        TestSupport.type(forgot, R.id.editTextLoginPassword, TestSupport.PASSWORD);
        click(forgot, R.id.buttonOk);
        TestSupport.waitUntil(forgot::isFinishing);
        ShadowActivity done = shadowOf(forgot);
        assertEquals(Activity.RESULT_OK, done.getResultCode());

        shadowOf(gesture).receiveResult(forgotIntent, done.getResultCode(), done.getResultIntent());
        assertEquals("", read(USER + "GesturePasswordContent"));
        assertEquals("", TestSupport.app().user.gesturePasswordContent);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(gesture).getComponent().getClassName());
    }

    /** Signed in with the pattern 1-2-3-6 saved, as the splash finds it; the check screen as it starts it. */
    private static GesturePasswordActivity startCheck() {
        TestSupport.signIn();
        SPUtils.saveString(RuntimeEnvironment.getApplication(), USER + "GesturePasswordSwitch", "true");
        SPUtils.saveString(RuntimeEnvironment.getApplication(), USER + "GesturePasswordContent", "1236");
        TestSupport.app().user.isSetGesturePassword = true;
        TestSupport.app().user.gesturePasswordContent = "1236";
        Intent check = new Intent(RuntimeEnvironment.getApplication(), GesturePasswordActivity.class)
                .putExtra("type", GesturePasswordActivity.TYPE_CHECK);
        return TestSupport.start(GesturePasswordActivity.class, check);
    }

    /** A finger path through the grid points (1-9, row by row from the top left): down, moves, up. */
    private static void draw(Activity activity, int... points) {
        GestureLockViewGroup view = activity.findViewById(R.id.gesturelockview);
        assertTrue(view.getWidth() > 0);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)] - 1;
            float x = (view.getWidth() - 3 * cell) / 2 + cell * (p % 3 + 0.5f);
            float y = (view.getHeight() - 3 * cell) / 2 + cell * (p / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 50L, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textViewInfo)).getText().toString();
    }

    private static void assertRed(Activity activity) {
        assertEquals(activity.getColor(R.color.red), ((TextView) activity.findViewById(R.id.textViewInfo)).getCurrentTextColor());
    }

    private static String read(String key) {
        Context context = RuntimeEnvironment.getApplication();
        return SPUtils.readString(context, key);
    }
}
