/*
 * Checks the change-password screen. Local checks refuse empty fields, a mismatched confirmation
 * and a new password under six characters, and none of them sends a request. A wrong old password
 * shows the server's message and leaves the screen open. A correct one updates app().user.password
 * and the server, which is confirmed by logging in through the real login screen. The successful
 * test changes lisi's password and then changes it back.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.content.Intent;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ModifyPasswordActivityTest extends TestSupport {

    @Test
    public void rightOldPasswordChangesItOnTheServerForTheNextLogin() {
        // lisi, so that zhangsan's password stays as the other tests expect; changed back below
        assertNotNull(trySignIn("lisi", "654321"));

        // The sign-in above left lisi as the current user, so this screen changes lisi's password.
        submit(start(), "654321", "654322", "654322");
        assertEquals("修改成功", TestSupport.nextToast());
        assertEquals("654322", app().user.password);

        // The old password is now refused by the server, which shows the change was stored there
        // and not only in app().user.
        assertNull(trySignIn("lisi", "654321"));
        assertEquals("用户名或密码错误", TestSupport.nextToast());
        assertNotNull(trySignIn("lisi", "654322"));

        ModifyPasswordActivity back = start();
        submit(back, "654322", "654321", "654321");
        assertEquals("修改成功", TestSupport.nextToast());
        // After a successful change the screen closes itself once the answer has been handled.
        TestSupport.waitUntil(back::isFinishing);
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() {
        TestSupport.signIn();
        ModifyPasswordActivity modify = start();

        submit(modify, "000000", "abcdef", "abcdef");

        assertEquals("原密码错误", TestSupport.nextToast());
        assertFalse(modify.isFinishing());
        assertEquals(TestSupport.PASSWORD, app().user.password);
    }

    @Test
    public void emptyFieldsMismatchAndShortPasswordAreRefusedBeforeSending() {
        TestSupport.signIn();
        ModifyPasswordActivity modify = start();
        // Each row is old, new and confirm input plus the expected toast, ordered so each row
        // passes the earlier checks and fails the next; "abcde" has five characters, one short of
        // the minimum of six.
        String[][] cases = {
                {"", "", "", "请输入原密码"},
                {"123456", "", "", "请输入新密码"},
                {"123456", "abcdef", "", "请输入确认密码"},
                {"123456", "abcdef", "abcdeg", "两次密码输入不一致"},
                {"123456", "abcde", "abcde", "新密码不能少于6位"},
        };
        for (String[] c : cases) {
            // Cleared for each case so the latest toast belongs to this submission alone.
            ShadowToast.reset();
            submit(modify, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No request thread was ever created, so none of the five cases reached the server.
        assertNull(modify.httpThread);
    }

    /** The screen as the settings list's first row opens it. */
    private static ModifyPasswordActivity start() {
        return TestSupport.start(ModifyPasswordActivity.class, new Intent(app(), ModifyPasswordActivity.class));
    }

    private static void submit(ModifyPasswordActivity modify, String old, String password, String confirm) {
        type(modify, R.id.editTextOldPassword, old);
        type(modify, R.id.editTextNewPassword, password);
        type(modify, R.id.editTextConfirmPassword, confirm);
        click(modify, R.id.buttonSubmit);
    }

    /** Logs in through LoginActivity; the screen it goes on to, or null when it stays (refused). */
    private static Intent trySignIn(String username, String password) {
        // A new login screen for each attempt, so earlier toasts and started intents cannot leak
        // into this one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextUsername, username);
        type(login, R.id.editTextPassword, password);
        ShadowToast.reset();
        click(login, R.id.buttonLogin);
        // Either outcome ends the wait: a toast means the login was refused, a started activity
        // means it was accepted; getNextStartedActivity then returns null for a refusal.
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
