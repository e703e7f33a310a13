/*
 * Robolectric tests of the login screen in password mode and SMS-code mode against the server Host
 * runs. A password login saves the user under "userInfo" and leads to gesture set-up until the
 * user's jump flag is saved, after which it leads to main. Each missing or wrong input only toasts
 * and starts nothing. In SMS mode, getting a code disables the button for a countdown, which the
 * test shortens through the private leftSecond field. The protocol link opens the common web
 * screen on an asset page, and that screen also loads a plain "url" extra.
 */
package com.dorridex.hnfm.finance.activity.user;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.hnfm.finance.activity.common.CommonWebContentActivity;
import com.dorridex.hnfm.finance.model.HFUser;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.save.SPUtils;
import com.dorridex.view.ProgressWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends TestSupport {

    @Test
    public void passwordLoginSavesUserAndGoesToGestureSetUpUntilJumpIsSaved() {
        // signIn returns the intent the login screen started after a successful password login.
        Intent next = TestSupport.signIn();

        assertEquals(GesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GesturePasswordActivity.TYPE_FIRST_INIT, next.getIntExtra("type", -1));
        // The user is rebuilt from the string saved under "userInfo" to check what was persisted.
        HFUser saved = new HFUser(SPUtils.readString(RuntimeEnvironment.getApplication(), "userInfo"));
        assertEquals(TestSupport.USERNAME, saved.username);
        assertEquals(TestSupport.app().user.sessionId, saved.sessionId);
        assertFalse(saved.sessionId.isEmpty());

        // With the user's jump flag saved, the next sign-in goes straight to main instead of
        // gesture set-up.
        SPUtils.saveString(RuntimeEnvironment.getApplication(), TestSupport.USERNAME + "jumpGesturePassword", "true");
        assertEquals(MainActivity.class.getName(), TestSupport.signIn().getComponent().getClassName());
    }

    @Test
    public void passwordLoginRefusesMissingOrWrongInput() {
        LoginActivity login = start();
        // Checks run in order: username, then password, then the server.
        click(login, R.id.buttonLogin);
        assertEquals("请输入用户名", TestSupport.nextToast());

        type(login, R.id.editTextUsername, TestSupport.USERNAME);
        click(login, R.id.buttonLogin);
        assertEquals("请输入密码", TestSupport.nextToast());

        type(login, R.id.editTextPassword, "wrong1");
        click(login, R.id.buttonLogin);
        // The server refuses the wrong password, and app().user stays null afterwards.
        assertEquals("用户名或密码错误", TestSupport.nextToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(TestSupport.app().user);
    }

    @Test
    public void smsLoginWithTheSentCode() throws Exception {
        LoginActivity login = start();
        // Switching modes hides the password block, shows the SMS code block and relabels the
        // username field.
        click(login, R.id.textViewLoginType);
        assertEquals(View.GONE, login.findViewById(R.id.layoutPassword).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutSMSCheckcode).getVisibility());
        assertEquals("手机号", ((TextView) login.findViewById(R.id.textViewUsernameLabel)).getText().toString());

        type(login, R.id.editTextUsername, TestSupport.PHONE);
        click(login, R.id.buttonGetCheckcode);
        assertEquals("发送短信验证码成功，请注意查收短信", TestSupport.nextToast());
        Button getCode = login.findViewById(R.id.buttonGetCheckcode);
        // The button stays disabled while the countdown runs.
        assertFalse(getCode.isEnabled());
        // The countdown text updates on a timer, so the test polls until its first value "60S" is
        // shown.
        TestSupport.waitUntil(() -> getCode.getText().toString().equals("60S"));

        // fast-forward the countdown to its last second: the button comes back
        Field left = LoginActivity.class.getDeclaredField("leftSecond");
        // This reflection depends on the field being named leftSecond; renaming it makes this test
        // fail with NoSuchFieldException.
        left.setAccessible(true);
        left.setInt(login, 1);
        TestSupport.waitUntil(getCode::isEnabled);
        assertEquals("获取验证码", getCode.getText().toString());

        // Host.smsCode gives the code sent to that phone, so the login uses the real sent code.
        type(login, R.id.editTextSMSCheckcode, Host.smsCode(TestSupport.PHONE));
        click(login, R.id.buttonLogin);
        Intent next = TestSupport.nextStarted(login);
        assertEquals(GesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(TestSupport.app().user.sessionId.isEmpty());
        // In SMS mode the saved username is the phone number.
        assertEquals(TestSupport.PHONE, new HFUser(SPUtils.readString(login, "userInfo")).username);
    }

    @Test
    public void smsLoginRefusesBadPhoneAndEmptyCode() {
        LoginActivity login = start();
        click(login, R.id.textViewLoginType);
        // Seven digits are too few for a phone number, so both sending and login are refused
        // before any code is checked.
        type(login, R.id.editTextUsername, "1380013");
        click(login, R.id.buttonGetCheckcode);
        assertEquals("手机号码非法", TestSupport.nextToast());
        click(login, R.id.buttonLogin);
        assertEquals("手机号码非法", TestSupport.nextToast());

        type(login, R.id.editTextUsername, TestSupport.PHONE);
        click(login, R.id.buttonLogin);
        // A valid phone with an empty code is refused before any server call starts a screen.
        assertEquals("请输入短信验证码", TestSupport.nextToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void useProtocolLinkShowsTheAssetPage() throws Exception {
        LoginActivity login = start();
        click(login, R.id.textViewUseProtocol);
        Intent next = TestSupport.nextStarted(login);
        assertEquals(CommonWebContentActivity.class.getName(), next.getComponent().getClassName());

        CommonWebContentActivity page = TestSupport.start(CommonWebContentActivity.class, next);
        WebView web = page.findViewById(R.id.webViewContent);
        assertTrue(web instanceof ProgressWebView);
        assertEquals("file:///android_asset/userprotocol.htm", shadowOf(web).getLastLoadedUrl());
        assertEquals("用户使用协议", ((TextView) page.findViewById(R.id.textViewTitle)).getText().toString());
        // Robolectric's WebView only records the URL, so the test opens the asset itself to prove
        // the page exists and carries the title.
        try (InputStream in = page.getAssets().open("userprotocol.htm")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户使用协议"));
        }

        // started with a url alone, the screen loads that url
        String url = RequestURL.HTTP_SERVER + "/kyt/help.htm";
        CommonWebContentActivity byUrl = TestSupport.start(CommonWebContentActivity.class,
                new Intent(page, CommonWebContentActivity.class).putExtra("url", url));
        assertEquals(url, shadowOf((WebView) byUrl.findViewById(R.id.webViewContent)).getLastLoadedUrl());
    }

    private static LoginActivity start() {
        // Clears earlier toasts so nextToast sees only those from this screen.
        ShadowToast.reset();
        // setup runs the activity through create, start and resume with no intent extras.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }
}
