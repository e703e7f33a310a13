/*
 * Robolectric tests of the gesture-pattern screen in its two modes. Set-up is started with the
 * intent that sign-in produces, and check is started with type TYPE_CHECK. Patterns are drawn by
 * point number through drawGesture. Outcomes are read from the info text and its colour, from
 * SPUtils entries keyed by username plus a suffix, and from the next started activity. The
 * forgot-pattern path runs ForgotGesturePasswordActivity and then hands its result back to the
 * check screen by hand, since Robolectric does not deliver it.
 */
package com.dorridex.hnfm.finance.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.save.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GesturePasswordActivityTest extends TestSupport {
    /**
     * Every stored gesture setting is keyed by this name followed by a fixed suffix, so each user
     * has separate entries.
     */
    private static final String USER = TestSupport.USERNAME;

    @Test
    public void setUpAfterFirstLoginSavesThePatternAndOpensMain() {
        // signIn returns the intent the login screen started next, which after a first login is
        // the gesture set-up.
        Intent setUp = TestSupport.signIn();
        GesturePasswordActivity gesture = TestSupport.start(GesturePasswordActivity.class, setUp);

        // The points 1, 2, 3, 6 are stored as "1236": their numbers joined in drawing order.
        drawGesture(gesture, 1, 2, 3, 6);
        // The first drawing is only held; nothing is saved until a second, matching drawing.
        assertEquals("再次绘制手势密码", info(gesture));
        drawGesture(gesture, 1, 2, 3, 6);

        assertEquals("手势密码设置成功", TestSupport.nextToast());
        assertEquals("1236", read(USER + "GesturePasswordContent"));
        assertEquals("true", read(USER + "GesturePasswordSwitch"));
        assertEquals("true", read(USER + "jumpGesturePassword"));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(gesture).getComponent().getClassName());
    }

    @Test
    public void setUpRefusesShortAndDifferentPatterns() {
        GesturePasswordActivity gesture = TestSupport.start(GesturePasswordActivity.class, TestSupport.signIn());

        // Three points is below the minimum of four.
        drawGesture(gesture, 1, 2, 3);
        assertEquals("最少连接4个点，请重新输入!", info(gesture));
        assertRed(gesture);

        drawGesture(gesture, 1, 2, 3, 6);
        // This second drawing differs from the first 1-2-3-6, so nothing is saved.
        drawGesture(gesture, 1, 4, 7, 8);
        assertEquals("与上一次绘制不一致，请重新绘制", info(gesture));
        assertRed(gesture);
        // A key that was never saved reads as the empty string.
        assertEquals("", read(USER + "GesturePasswordContent"));
        assertNull(shadowOf(gesture).getNextStartedActivity());
    }

    @Test
    public void jumpSkipsTheSetUp() {
        GesturePasswordActivity gesture = TestSupport.start(GesturePasswordActivity.class, TestSupport.signIn());

        // Skipping saves only the jump flag, so no pattern exists afterwards.
        click(gesture, R.id.buttonJump);

        assertEquals("true", read(USER + "jumpGesturePassword"));
        assertEquals("", read(USER + "GesturePasswordContent"));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(gesture).getComponent().getClassName());
    }

    @Test
    public void checkShowsErrorOnWrongPatternAndOpensMainOnRightOne() {
        GesturePasswordActivity gesture = startCheck();

        // A wrong pattern against the saved 1236 keeps the screen open.
        drawGesture(gesture, 1, 4, 7, 8);
        assertEquals("手势密码错误", info(gesture));
        assertRed(gesture);
        assertNull(shadowOf(gesture).getNextStartedActivity());

        // The same screen accepts a new try after a wrong one.
        drawGesture(gesture, 1, 2, 3, 6);
        assertEquals("手势密码正确", info(gesture));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(gesture).getComponent().getClassName());
    }

    @Test
    public void forgotPatternReLogsInClearsItAndOpensMain() {
        GesturePasswordActivity gesture = startCheck();
        click(gesture, R.id.textViewForgotGesturePassword);
        // The intent is kept because receiveResult matches the result to the request made with
        // this exact intent.
        Intent forgotIntent = TestSupport.nextStarted(gesture);
        ForgotGesturePasswordActivity forgot = TestSupport.start(ForgotGesturePasswordActivity.class, forgotIntent);

        // A wrong login password toasts and leaves the screen open.
        TestSupport.type(forgot, R.id.editTextLoginPassword, "wrong1");
        click(forgot, R.id.buttonOk);
        assertEquals("用户名或密码错误", TestSupport.nextToast());
        assertFalse(forgot.isFinishing());

        TestSupport.type(forgot, R.id.editTextLoginPassword, TestSupport.PASSWORD);
        click(forgot, R.id.buttonOk);
        // Finishing does not happen at click time, so the test polls until it does.
        TestSupport.waitUntil(forgot::isFinishing);
        ShadowActivity done = shadowOf(forgot);
        assertEquals(Activity.RESULT_OK, done.getResultCode());

        // Robolectric does not pass results back by itself, so the check screen gets
        // onActivityResult by hand.
        shadowOf(gesture).receiveResult(forgotIntent, done.getResultCode(), done.getResultIntent());
        // Both the stored and the in-memory pattern are cleared before main opens.
        assertEquals("", read(USER + "GesturePasswordContent"));
        assertEquals("", TestSupport.app().user.gesturePasswordContent);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(gesture).getComponent().getClassName());
    }

    /** Signed in with the pattern 1-2-3-6 saved, as the splash finds it; the check screen as it starts it. */
    private static GesturePasswordActivity startCheck() {
        TestSupport.signIn();
        // The pattern is set in SPUtils and on the in-memory user, so the screen finds it in
        // either place.
        SPUtils.saveString(RuntimeEnvironment.getApplication(), USER + "GesturePasswordSwitch", "true");
        SPUtils.saveString(RuntimeEnvironment.getApplication(), USER + "GesturePasswordContent", "1236");
        TestSupport.app().user.isSetGesturePassword = true;
        TestSupport.app().user.gesturePasswordContent = "1236";
        Intent check = new Intent(RuntimeEnvironment.getApplication(), GesturePasswordActivity.class)
                .putExtra("type", GesturePasswordActivity.TYPE_CHECK);
        return TestSupport.start(GesturePasswordActivity.class, check);
    }

    private static String info(Activity activity) {
        // The info text view holds the screen's prompts and error messages.
        return ((TextView) activity.findViewById(R.id.textViewInfo)).getText().toString();
    }

    private static void assertRed(Activity activity) {
        // Compares resolved ARGB ints, so the resource colour is looked up through the activity.
        assertEquals(activity.getColor(R.color.red), ((TextView) activity.findViewById(R.id.textViewInfo)).getCurrentTextColor());
    }

    private static String read(String key) {
        // Reads through the application context.
        Context context = RuntimeEnvironment.getApplication();
        return SPUtils.readString(context, key);
    }
}
