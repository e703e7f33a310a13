/*
 * Starts the splash screen with the launcher intent and checks which screen it opens next,
 * depending on what is stored in shared preferences. With no saved user it goes to login. With a
 * saved user it logs in in the background, starts the keep-alive service and, with no per-user
 * switches, asks for a first gesture. Keys formed from the username followed by a constant pick
 * fingerprint login, gesture check or the home screen. Each launch reads preferences afresh, so
 * one test rewrites keys between launches.
 */
package com.dorridex.hnfm.finance.activity;

import android.content.Context;
import android.content.Intent;

import com.dorridex.hnfm.finance.HFConstants;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.user.FingerprintLoginActivity;
import com.dorridex.hnfm.finance.activity.user.GesturePasswordActivity;
import com.dorridex.hnfm.finance.activity.user.LoginActivity;
import com.dorridex.hnfm.finance.model.HFUser;
import com.dorridex.hnfm.finance.service.AliveService;
import com.dorridex.save.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LogoActivityTest extends TestSupport {

    @Test
    public void launcherStartWithNoSavedUserReachesLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher's intent starts the splash as a tap on the app icon would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LogoActivity logo = TestSupport.start(LogoActivity.class, launch);

        // nextStarted keeps running the main looper until the splash starts something, so delayed
        // or network-bound transitions are awaited.
        Intent next = TestSupport.nextStarted(logo);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedUserIsLoggedInAndFirstSentToGestureSetUp() {
        // Only the username and password are saved, with no session, so any session must come from
        // the background login.
        saveUser();

        LogoActivity logo = launch();
        Intent next = TestSupport.nextStarted(logo);

        // The keep-alive service is expected to be started on the way to the next screen.
        assertEquals(AliveService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(GesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GesturePasswordActivity.TYPE_FIRST_INIT, next.getIntExtra("type", -1));
        // the background login's session is kept and saved
        assertFalse(TestSupport.app().user.sessionId.isEmpty());
        // Parsing the stored JSON again shows that the new session was written back to
        // preferences, not just held in memory.
        assertEquals(TestSupport.app().user.sessionId, new HFUser(read(HFConstants.SAVE_NAME_USER)).sessionId);
    }

    @Test
    public void savedSwitchesPickTheNextScreen() {
        saveUser();
        String user = TestSupport.USERNAME;
        // Each key is the username followed by a constant, so these switches apply only to this
        // user.
        save(user + HFConstants.SAVE_NAME_JUMP_GESTURE_PASSWORD, "true");
        save(user + HFConstants.SAVE_NAME_FINGERPRINT_SWITCH, "true");
        save(user + HFConstants.SAVE_NAME_GESTURE_PASSWORD_SWITCH, "true");
        save(user + HFConstants.SAVE_NAME_GESTURE_PASSWORD_CONTENT, "1236");
        // With the fingerprint switch "true", fingerprint login is chosen over the gesture check.
        assertEquals(FingerprintLoginActivity.class.getName(), nextAfterSplash().getComponent().getClassName());

        // Clearing the fingerprint switch makes the gesture check next, and the saved pattern is
        // loaded into the app's user.
        save(user + HFConstants.SAVE_NAME_FINGERPRINT_SWITCH, "");
        Intent check = nextAfterSplash();
        assertEquals(GesturePasswordActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(GesturePasswordActivity.TYPE_CHECK, check.getIntExtra("type", -1));
        assertEquals("1236", TestSupport.app().user.gesturePasswordContent);

        // the switch on but no pattern saved: no check
        save(user + HFConstants.SAVE_NAME_GESTURE_PASSWORD_CONTENT, "");
        // Without a pattern, the splash goes straight to the home screen.
        assertEquals(MainActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    /**
     * Each call builds a new splash, so preferences changed since the last launch are read again.
     */
    private static LogoActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return TestSupport.start(LogoActivity.class, launch);
    }

    private static Intent nextAfterSplash() {
        return TestSupport.nextStarted(launch());
    }

    private static void saveUser() {
        HFUser user = new HFUser();
        user.username = TestSupport.USERNAME;
        user.password = TestSupport.PASSWORD;
        // The user is stored as JSON under the user key, the same form the test reads back above.
        save(HFConstants.SAVE_NAME_USER, user.getJSONString());
    }

    private static void save(String key, String value) {
        SPUtils.saveString(RuntimeEnvironment.getApplication(), key, value);
    }

    private static String read(String key) {
        return SPUtils.readString(RuntimeEnvironment.getApplication(), key);
    }
}
