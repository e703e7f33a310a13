/*
 * Splash screen that decides where a launch goes. Creation records the app version, sends a login
 * for any saved user, flags the device brand, starts a keep-alive service and spawns a thread that
 * waits five seconds. A successful login reply posts message 1, which copies the server's session
 * fields into the shared user and saves it. The timer posts message 0, which routes by the
 * per-user gesture and fingerprint settings and then finishes. Both messages go through the same
 * handler, so a login confirmed after the five seconds arrives too late to affect routing.
 */
package com.dorridex.hnfm.finance.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.HFConstants;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.user.FingerprintLoginActivity;
import com.dorridex.hnfm.finance.activity.user.GesturePasswordActivity;
import com.dorridex.hnfm.finance.activity.user.LoginActivity;
import com.dorridex.hnfm.finance.bean.LoginBean;
import com.dorridex.hnfm.finance.model.HFUser;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.hnfm.finance.service.AliveService;
import com.dorridex.net.http.HttpThread;
import com.dorridex.save.SPUtils;
import com.dorridex.utils.SystemUtils;

import java.lang.ref.WeakReference;

public class LogoActivity extends SuperActivity implements Runnable, HFConstants {
    /**
     * Created during construction on the main thread, so it handles messages there, and it refers
     * to the activity only weakly.
     */
    private LogoActivity.MyHandler handler = new LogoActivity.MyHandler(this);
    /**
     * Written by doResponse and read later by loginSuccess through message 1.
     */
    private LoginBean loginBean;
    private HFUser user;
    private Intent aliveIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher intent that reaches a task which already has activities finishes at once, so
        // the splash does not stack on top of the running app.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // loadData runs before the timer starts, so the login request is already out when the
        // five-second wait begins.
        setContentView(R.layout.activity_logo);
        loadData();
        checkIsCoolpad();
        initUI();
        new Thread(this).start();
        startAliveService();
    }

    //开启守护服务
    private void startAliveService() {
        aliveIntent = new Intent(LogoActivity.this, AliveService.class);
        startService(aliveIntent);
    }

    private void loadData() {
        HFApplication.APPVER = SystemUtils.getVersionName(this);
        String userString = SPUtils.readString(this, SAVE_NAME_USER);
        // A zero-length stored string is treated as no saved session, so no login is sent.
        if (userString.length() > 0) {
            // Rebuilds the user from the JSON that loginSuccess saved on an earlier run.
            user = new HFUser(userString);
            sendLogin();
        }
    }

    private void checkIsCoolpad() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // The model must be non-empty; the brand name is matched case-insensitively in Latin
        // letters, or literally in Chinese, in either the model or the manufacturer.
        if (model != null && model.length() > 0 && (model.toLowerCase().contains("coolpad") || model.contains("酷派") || manufacturer.toLowerCase().contains("coolpad") || manufacturer.contains("酷派"))) {
            HFApplication.isCoolpad = true;
        }
    }

    private void sendLogin() {
        // The activity is passed as the callback, so the reply arrives in doResponse tagged with
        // the LOGIN command.
        httpThread = new HttpThread(RequestCommand.LOGIN, RequestURL.LOGIN, RequestArgument.getLogin(user, 1), this, false);
    }

    @Override
    protected void initUI() {
        initVer();
    }

    @Override
    public void run() {
        // Runs on the worker thread; if the sleep throws, the exception is swallowed and message 0
        // is never posted.
        try {
            Thread.sleep(5 * 1000);//5秒
            handler.sendEmptyMessage(0);
        } catch (Exception e) {

        }
    }

    @Override
    public void doResponse(byte requestType, String response) {
        super.doResponse(requestType, response);
        // Only LOGIN replies are handled; a parse error or success=false leaves the shared user
        // untouched.
        if (requestType == RequestCommand.LOGIN) {
            try {
                loginBean = Response.parseLogin(response);
                if (loginBean.success) {
                    // Posts to the handler instead of calling loginSuccess, so the copy runs on
                    // the handler's thread.
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                if (HFApplication.isInTestMode) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showNextScreen() {
        //如果登录状态还在
        if (app.user != null) {
            // Every per-user setting is looked up under the username prefix, so two accounts on
            // one device keep separate settings.
            String jumpGesturePassword = SPUtils.readString(this,app.user.username + SAVE_NAME_JUMP_GESTURE_PASSWORD);
            String gesturePasswordSwitch = SPUtils.readString(this, app.user.username + SAVE_NAME_GESTURE_PASSWORD_SWITCH);
            String fingerprintSwitch = SPUtils.readString(this, app.user.username + SAVE_NAME_FINGERPRINT_SWITCH);

            // A switch counts as on when any non-empty value is stored under its key.
            app.user.isSetGesturePassword = gesturePasswordSwitch.length() > 0;
            app.user.isSetFingerprintLogin = fingerprintSwitch.length() > 0;
            app.user.gesturePasswordContent = SPUtils.readString(this, app.user.username + SAVE_NAME_GESTURE_PASSWORD_CONTENT);

            //未跳过手势密码设置时进入设置
            if (jumpGesturePassword.length() == 0) {
                // Checked first, so a user who never skipped gesture setup goes to setup even if
                // fingerprint login is on.
                changeActivity(GesturePasswordActivity.class, GesturePasswordActivity.TYPE_FIRST_INIT);
            }else if (app.user.isSetFingerprintLogin) {        //如果设置了指纹登录
                // Fingerprint takes priority over the gesture check; the gesture check needs both
                // the switch and a stored pattern, so a switch without a pattern goes to the main
                // screen.
                changeActivity(FingerprintLoginActivity.class);
            } else if (app.user.isSetGesturePassword && app.user.gesturePasswordContent.length() > 0) {
                changeActivity(GesturePasswordActivity.class, GesturePasswordActivity.TYPE_CHECK);
            } else {
                changeActivity(MainActivity.class);
            }
        } else {
            changeActivity(LoginActivity.class);
        }
        // Finishing removes the splash, so back from the next screen does not return here.
        finish();
    }

    private void loginSuccess() {
        // Keeps the locally loaded object, so its username stays, and copies only the session
        // fields from the server reply over it.
        app.user = user;
        HFUser newUser = loginBean.content;
        app.user.id = newUser.id;
        app.user.sessionId = newUser.sessionId;
        app.user.uName = newUser.uName;
        app.user.dName = newUser.dName;
        app.user.countryName = newUser.countryName;
        app.user.uType = newUser.uType;
        // The JSON saved below carries the fresh session id, and loadData reads it back on the
        // next launch.
        app.user.areaList = newUser.areaList;
        //把登录状态保存到本地存储中
        SPUtils.saveString(this, SAVE_NAME_USER, app.user.getJSONString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back quits the whole app and is consumed; other keys return false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quitApp();
                return true;
        }
        return false;
    }

    private void initVer() {

    }

    /**
     * A static nested class holding only a weak reference, so the handler does not keep the
     * activity reachable.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LogoActivity> reference;

        private MyHandler(LogoActivity activity) {
            this.reference = new WeakReference<LogoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogoActivity activity = reference.get();
            // Message 0 comes from the five-second timer and message 1 from a successful login.
            switch (msg.what) {
                case 0:
                    activity.showNextScreen();
                    break;
                case 1:
                    if (activity != null) {
                        activity.loginSuccess();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
