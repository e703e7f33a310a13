/*
 * Checks the settings tab. It covers the six rows' names and states, the first three rows and the
 * bottom tabs opening their screens, and cache clearing through a confirm screen. It also covers
 * the logout popup, a version check with nothing newer, and that repeatedly opening and destroying
 * the tab leaves no Timer thread running. HFApplication.APPVER is static and installedVersion
 * overwrites it, so each test instance records it and tearDown puts it back.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.hnfm.finance.activity.common.CommonConfirmActivity;
import com.dorridex.hnfm.finance.activity.inoutdetail.InOutDetailActivity;
import com.dorridex.hnfm.finance.activity.user.LoginActivity;
import com.dorridex.save.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingListActivityTest extends TestSupport {
    /**
     * JUnit builds a new instance for each test, so this holds the value from before that test
     * ran.
     */
    private final String appVer = HFApplication.APPVER;

    @After
    public void tearDown() {
        HFApplication.APPVER = appVer;
    }

    @Test
    public void rowsShowTheirStatesAndOpenTheirScreensAndTabsSwitch() {
        TestSupport.signIn();
        app().user.isSetGesturePassword = true;
        SettingListActivity settings = startSettings();

        String[] names = {"修改密码", "手势密码", "指纹登录", "检查更新", "清除缓存", "退出登录"};
        // The gesture row reads 打开 because the flag was set above, the fingerprint row reads 关闭,
        // and the cache row shows 1K with the signed-in user's data saved.
        String[] states = {"", "打开", "关闭", "", "1K", ""};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(settings, i, R.id.textViewName));
            assertEquals(states[i], row(settings, i, R.id.textViewContent));
        }
        Class<?>[] screens = {ModifyPasswordActivity.class, GesturePasswordSettingActivity.class,
                FingerPrintSettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Rows 0 to 2 open the password, gesture and fingerprint screens in that order.
            shadowOf(list(settings)).performItemClick(i);
            assertEquals(screens[i].getName(), nextStarted(settings).getComponent().getClassName());
        }

        click(settings, R.id.layoutBottom0);
        assertEquals(MainActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.layoutBottom1);
        assertEquals(InOutDetailActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.layoutBottom2);
        // Tab 2 is this screen itself, so tapping it starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void clearCacheAsksFirstAndClearsOnOkOnly() {
        TestSupport.signIn();
        SettingListActivity settings = startSettings();

        answerClearCache(settings, R.id.buttonCancel);
        // Cancel leaves the saved user info in place and the cache size unchanged.
        assertTrue(SPUtils.readString(settings, "userInfo").length() > 0);
        assertEquals("1K", row(settings, 4, R.id.textViewContent));

        answerClearCache(settings, R.id.buttonOk);
        assertEquals("", SPUtils.readString(settings, "userInfo"));
        assertEquals("0K", row(settings, 4, R.id.textViewContent));
    }

    @Test
    public void logoutPopupCancelKeepsTheUserAndLogoutForgetsItAndOpensLogin() {
        TestSupport.signIn();
        // Binding the push account first lets the test see logout unbind it through
        // PushServiceFactory.boundAccount.
        app().bindPushAccount(TestSupport.USERNAME); // as the home screen does
        SettingListActivity settings = startSettings();

        shadowOf(list(settings)).performItemClick(5);
        // The popup is read from the field after the tap that shows it, and read again for the
        // second tap.
        PopupWindow popup = settings.popupLogout;
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.textViewCancel).performClick();
        assertFalse(popup.isShowing());
        assertNotNull(app().user);
        assertEquals(TestSupport.USERNAME, PushServiceFactory.boundAccount());

        shadowOf(list(settings)).performItemClick(5);
        popup = settings.popupLogout;
        popup.getContentView().findViewById(R.id.textViewLogout).performClick();
        assertFalse(popup.isShowing());
        assertNull(app().user);
        assertNull(PushServiceFactory.boundAccount());
        assertEquals("", SPUtils.readString(settings, "userInfo"));
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void checkUpdateSaysLatestWhenTheServerHasNoNewerVersion() {
        UpdateTest.installedVersion("2.1.0"); // the server's version (data.json)
        TestSupport.signIn();
        SettingListActivity settings = startSettings();
        // Reset so the toast checked below comes from the version check alone.
        ShadowToast.reset();

        shadowOf(list(settings)).performItemClick(3);

        assertEquals("当前是最新版本，无需升级", TestSupport.nextToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void openingAndClosingTheTabLeavesNoTimerThreadBehind() {
        TestSupport.signIn();
        // Counts threads named with java.util.Timer's default "Timer-" prefix before and after
        // three create-and-destroy cycles; an equal count means each cycle's timer thread ended.
        long timers = timerThreads();
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(SettingListActivity.class).setup().destroy();
        }
        assertEquals(timers, timerThreads());
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The settings tab, started as the home screen's third tab starts it. */
    static SettingListActivity startSettings() {
        return TestSupport.start(SettingListActivity.class, new Intent(app(), SettingListActivity.class));
    }

    private static ListView list(SettingListActivity settings) {
        return settings.findViewById(R.id.listViewSetting);
    }

    private static String row(SettingListActivity settings, int position, int id) {
        // Runs pending main-looper work so the adapter's latest state is drawn before a row is
        // read.
        shadowOf(getMainLooper()).idle();
        ListView list = list(settings);
        // getChildAt indexes only visible children, so the list position is shifted by the first
        // visible position.
        TextView text = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
        return text.getText().toString();
    }

    /** Taps "clear cache", answers the confirm screen with the button and hands its result back. */
    private static void answerClearCache(SettingListActivity settings, int button) {
        shadowOf(list(settings)).performItemClick(4);
        Intent ask = nextStarted(settings);
        assertEquals(CommonConfirmActivity.class.getName(), ask.getComponent().getClassName());
        Activity confirm = TestSupport.start(CommonConfirmActivity.class, ask);
        assertEquals("确定要清除缓存吗？", ((TextView) confirm.findViewById(R.id.textViewInfo)).getText().toString());
        click(confirm, button);
        assertTrue(confirm.isFinishing());
        // Hands the confirm screen's result code and intent back to the settings screen as its
        // activity result, the step that decides whether the cache is cleared.
        shadowOf(settings).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }
}
