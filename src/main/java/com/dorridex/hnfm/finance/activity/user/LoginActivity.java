/*
 * Runs the login screen, which offers password login and SMS-code login and also provides an SMS
 * resend countdown and a double-back-press exit. A click calls login() or getCheckcode(), which
 * check the input and start an HttpThread with this activity as the callback. doResponse parses
 * the reply and posts a message code to the handler instead of touching views itself.
 * handleMessage then calls loginSuccess, sendSMSCodeSuccess or showLeftTime. The countdown runs on
 * a background thread through this class's own run(), which posts code 30 once per second until
 * isRun is cleared.
 */
package com.dorridex.hnfm.finance.activity.user;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.HFConstants;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.bean.LoginBean;
import com.dorridex.hnfm.finance.bean.ResultBean;
import com.dorridex.hnfm.finance.model.HFUser;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.net.http.HttpThread;
import com.dorridex.save.SPUtils;
import com.dorridex.utils.CheckUtils;
import com.dorridex.utils.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements Runnable so that new Thread(this) runs the SMS countdown loop in run(); the same
 * instance also acts as the click listener and the HTTP callback.
 */
public class LoginActivity extends SuperActivity implements Runnable {
    /**
     * Public static flag that loginSuccess clears once a login succeeds.
     */
    public static boolean isInLoginScreen = false;
    private LinearLayout layoutContent;
    private TextView textViewUsernameLabel;
    private EditText editTextUsername;
    private LinearLayout layoutPassword;
    private EditText editTextPassword;
    private LinearLayout layoutSMSCheckcode;
    private EditText editTextSMSCheckcode;
    private Button buttonGetCheckcode;
    private TextView textViewLoginType;
    private Button buttonLogin;
    private TextView textViewUseProtocol;
    private TextView textViewForgotPassword;
    private TextView textViewOtherLoginType; //其它登录方式

    /**
     * Selects the login mode: 0 means password and 1 means SMS code. textViewLoginType toggles it,
     * and login() uses it to choose which fields to check and which request to send.
     */
    private int loginType = 0;

    /**
     * Static, so the double-back-press state is shared by every LoginActivity instance rather than
     * held per object.
     */
    private static boolean isExit = false;
    private static boolean hasTask = false;
    private MyHandler handler = new MyHandler(this);
    /**
     * Seconds shown on the resend button. sendSMSCodeSuccess resets it to 60, and showLeftTime
     * shows the current value and then decrements it.
     */
    private int leftSecond = 60; //重新发送短信剩余时间
    /**
     * Loop condition for run(). showLeftTime clears it when the count reaches zero, and onDestroy
     * clears it when the screen goes away.
     */
    private boolean isRun = false;
    /**
     * Posted 2000 ms after the first back press; resetting isExit here means a second press must
     * come within that window to quit.
     */
    Runnable task = new Runnable() {
        @Override
        public void run() {
            isExit = false;
            hasTask = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initUI, because initInput looks up every view with
        // findViewById.
        setContentView(R.layout.activity_login);
        initUI();

        checkPermissions();
    }

    /**
     * Built by login() from the typed values; loginSuccess adopts this same object as app.user.
     */
    private HFUser inputUser;
    private LoginBean loginBean;
    private ResultBean sendSMSCodeBean;
    private void sendLogin() {
        // The reply comes back through doResponse under RequestCommand.LOGIN; the SMS-code variant
        // below shares the same parse path.
        httpThread = new HttpThread(RequestCommand.LOGIN, RequestURL.LOGIN, RequestArgument.getLogin(inputUser, 1), this);
    }

    private void sendSendSMSCode(String phone) {
        httpThread = new HttpThread(RequestCommand.SEND_SMS_CODE, RequestURL.SEND_SMS_CODE, RequestArgument.getSendSMSCode(phone), this);
    }

    private void sendSMSCodeLogin() {
        httpThread = new HttpThread(RequestCommand.SMS_CODE_LOGIN, RequestURL.SMS_CODE_LOGIN, RequestArgument.getSMSCodeLogin(inputUser), this);
    }

    private void sendBackData() {
        // Reads app.user, so it is only valid after loginSuccess has filled that in. The IMEI
        // lookup relies on the READ_PHONE_STATE permission that checkPermissions asks for.
        httpThread = new HttpThread(RequestCommand.BACK_DATA, RequestURL.BACK_DATA, RequestArgument.getBackData(app.user, SystemUtils.getIMEI(this)), this);
    }

    @Override
    protected void initUI() {
        setTitleText("登录");
        initInput();
    }

    private void initInput() {
        layoutContent = findViewById(R.id.layoutContent);

        textViewUsernameLabel = findViewById(R.id.textViewUsernameLabel);
        editTextUsername = findViewById(R.id.editTextUsername);
        layoutPassword = findViewById(R.id.layoutPassword);
        editTextPassword = findViewById(R.id.editTextPassword);
        layoutSMSCheckcode = findViewById(R.id.layoutSMSCheckcode);
        editTextSMSCheckcode = findViewById(R.id.editTextSMSCheckcode);
        buttonGetCheckcode = findViewById(R.id.buttonGetCheckcode);
        buttonGetCheckcode.setOnClickListener(this);
        textViewLoginType = findViewById(R.id.textViewLoginType);
        textViewLoginType.setOnClickListener(this);
        buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(this);
        textViewUseProtocol = findViewById(R.id.textViewUseProtocol);
        textViewUseProtocol.setOnClickListener(this);
        textViewForgotPassword = findViewById(R.id.textViewForgotPassword);
        textViewForgotPassword.setOnClickListener(this);
        textViewOtherLoginType = findViewById(R.id.textViewOtherLoginType);
        textViewOtherLoginType.setOnClickListener(this);

        // loginSuccess saves the user JSON under this key. If a previous login was saved, the
        // username is filled in and focus moves to the password field.
        String userInfo = SPUtils.readString(this, HFConstants.SAVE_NAME_USER);
        if (userInfo.length() > 0) {
            HFUser user = new HFUser(userInfo);
            editTextUsername.setText(user.username);
            editTextPassword.requestFocus();
        } else if (HFApplication.isInTestMode) { //测试版本
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Each toggle swaps the label, the hint and the visible input row, and clears the
        // username, because the field changes between holding a username and holding a phone
        // number.
        if (view == textViewLoginType) {
            if (loginType == 0) { //密码登录
                loginType = 1; //短信登录

                textViewUsernameLabel.setText(R.string.phone);
                editTextUsername.setHint(R.string.hintPhone);
                textViewLoginType.setText(R.string.passwordLogin);
                layoutPassword.setVisibility(View.GONE);
                layoutSMSCheckcode.setVisibility(View.VISIBLE);
                editTextSMSCheckcode.setText("");


                editTextUsername.setText("");
            } else if (loginType == 1) { //短信登录
                loginType = 0; //密码登录

                textViewUsernameLabel.setText(R.string.username);
                editTextUsername.setHint(R.string.hintUsername);
                textViewLoginType.setText(R.string.smsLogin);
                layoutPassword.setVisibility(View.VISIBLE);
                layoutSMSCheckcode.setVisibility(View.GONE);
                editTextPassword.setText("");


                editTextUsername.setText("");
            }
        } else if (view == buttonGetCheckcode) { //获取验证码
            getCheckcode();
        } else if (view == buttonLogin) {
            login();
        } else if (view == textViewOtherLoginType) {
            // Moves to the fingerprint login screen.
            changeActivity(FingerprintLoginActivity.class);
        } else if (view == textViewUseProtocol) {
            // Opens the user agreement page in the shared web-content view, titled with the
            // appUseProtocol string.
            showCommonWebContent(res.getString(R.string.appUseProtocol), "", "", "userprotocol.htm");
        }
    }

    /**
     * Checks for an empty number before checking its format so each case gets its own toast; only
     * a number that passes both checks causes an SMS request.
     */
    private void getCheckcode() {
        String phone = editTextUsername.getText().toString().trim();
        if (phone.length() == 0) {
            showToast("请输入手机号码");
            return;
        }
        if (!CheckUtils.checkPhone(phone)) {
            showToast("手机号码非法");
            return;
        }

        sendSendSMSCode(phone);
    }

    /**
     * All three fields are read in both modes, but only those for the current loginType are
     * checked. Example: in SMS mode with a valid phone number and an empty code, the code-check
     * toast shows and no request is sent.
     */
    private void login() {
        String username = editTextUsername.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        String smsCheckcode = editTextSMSCheckcode.getText().toString().trim();

        if (username.length() == 0) {
            if (loginType == 0) {
                showToast("请输入用户名");
            } else {
                showToast("请输入手机号码");
            }
            return;
        }

        inputUser = new HFUser();
        inputUser.username = username;
        if (loginType == 0) {
            if (password.length() == 0) {
                showToast("请输入密码");
                return;
            }
            inputUser.password = password;

            sendLogin();
        } else if (loginType == 1) {
            // The phone-format check applies only in SMS mode; password mode accepts any non-empty
            // username.
            if (!CheckUtils.checkPhone(username)) {
                showToast("手机号码非法");
                return;
            }
            if (smsCheckcode.length() == 0) {
                showToast("请输入短信验证码");
                return;
            }
            inputUser.smsCode = smsCheckcode;

            sendSMSCodeLogin();
        }
    }

    @Override
    public void doResponse(byte requestType, String strResult) {
        super.doResponse(requestType, strResult);
        // Password login and SMS login share one parse path. BACK_DATA from sendBackData has no
        // case, so its response gets no handling here.
        switch (requestType) {
            case RequestCommand.LOGIN:
            case RequestCommand.SMS_CODE_LOGIN:
                try {
                    loginBean = Response.parseLogin(strResult);
                    if (loginBean.success) {
                        // On success, message 0 lets the handler call loginSuccess. On failure,
                        // the server's msg goes into resMsg for errorHandler code 100, and a parse
                        // exception sends code 101.
                        handler.sendEmptyMessage(0);
                    } else {
                        resMsg = loginBean.msg;
                        errorHandler.sendEmptyMessage(100);
                    }
                } catch (Exception e) {
                    errorHandler.sendEmptyMessage(101);
                    if (HFApplication.isInTestMode) { //测试版本
                        e.printStackTrace();
                    }
                }
                break;
            case RequestCommand.SEND_SMS_CODE: //获取短信验证码
                try {
                    sendSMSCodeBean = Response.parseResult(strResult);
                    if (sendSMSCodeBean.success) {
                        // Message 1 leads to sendSMSCodeSuccess, which starts the resend
                        // countdown.
                        handler.sendEmptyMessage(1);
                    } else {
                        resMsg = sendSMSCodeBean.msg;
                        errorHandler.sendEmptyMessage(100);
                    }
                } catch (Exception e) {
                    errorHandler.sendEmptyMessage(101);
                    if (HFApplication.isInTestMode) { //测试版本
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Keeps the typed username and password in inputUser and copies the server-issued fields from
     * loginBean.content onto it, including the session id and area list. The merged user is saved
     * as JSON, which initInput reads the next time this screen opens.
     */
    private void loginSuccess() {
        app.user = inputUser;
        HFUser user = loginBean.content;
        app.user.id = user.id;
        app.user.sessionId = user.sessionId;
        app.user.uName = user.uName;
        app.user.dName = user.dName;
        app.user.countryName = user.countryName;
        app.user.uType = user.uType;
        app.user.areaList = user.areaList;

        SPUtils.saveString(this, HFConstants.SAVE_NAME_USER, app.user.getJSONString());

        isInLoginScreen = false;
        // The key is the username plus a fixed suffix, so each account has its own
        // gesture-password record. An empty value sends the user to first-time gesture setup;
        // otherwise they go straight to MainActivity.
        String jumpGesturePassword = SPUtils.readString(this, app.user.username + HFConstants.SAVE_NAME_JUMP_GESTURE_PASSWORD);
        sendBackData();
        if (jumpGesturePassword.length() == 0) { //尚未设置手势密码
            changeActivity(GesturePasswordActivity.class, GesturePasswordActivity.TYPE_FIRST_INIT);
        } else { //已经设置过手势密码了
            changeActivity(MainActivity.class);
        }
    }

    private void sendSMSCodeSuccess() {
        showToast("发送短信验证码成功，请注意查收短信");

        leftSecond = 60;
        // The button stays disabled while the countdown runs so the user cannot request another
        // code until showLeftTime re-enables it.
        buttonGetCheckcode.setEnabled(false);
        new Thread(this).start();
    }

    /**
     * Shows the value first and decrements it afterwards. Starting from 60, tick 1 shows "60S",
     * tick 60 shows "1S" and leaves 0, and tick 61 restores the button and stops the loop, about
     * 61 seconds after a successful send.
     */
    private void showLeftTime() {
        if (leftSecond == 0) {
            buttonGetCheckcode.setEnabled(true);
            buttonGetCheckcode.setText(R.string.getCheckcode);

            isRun = false;
        } else {
            buttonGetCheckcode.setText(leftSecond + "S");
            leftSecond--;
        }
    }

    /**
     * Sleeps before each post, so the first update appears one second after the start. The loop
     * ends only when isRun turns false or sleep throws, and any exception just ends the thread.
     */
    @Override
    public void run() {
        isRun = true;
        try {
            while (isRun) {
                Thread.sleep(1000);
                handler.sendEmptyMessage(30);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the flag lets the countdown thread leave its loop on its next wake-up instead
        // of sending messages for a destroyed screen.
        isRun = false;
    }

    /**
     * Returns true only when the device runs API 23 or later, has fingerprint hardware and has at
     * least one fingerprint enrolled; a missing manager counts as no hardware.
     */
    private boolean isFingerprintEnable() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) //Android版本低于6.0,不支持指纹识别
            return false;

        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) { //判断设置上是否有指纹识别模块
            if (!fingerprintManager.hasEnrolledFingerprints()) { //判断系统中是否已录入指纹
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * The first back press shows a hint and arms isExit; a second press before the delayed task
     * resets it calls quitApp. Returning true consumes the back key in both cases, so the screen
     * is never simply finished by back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                showToast(R.string.reClickToQuit);
                // hasTask is set while the task is posted and cleared when it runs, so only one
                // is pending at a time.
                if (!hasTask) {
                    hasTask = true;
                    handler.postDelayed(task, 2000);
                }
            } else {
                quitApp();
            }
            return true;
        }
        return false;
    }

    /**
     * 手机6.0以上版本要检测是否有相关权限，没有权限就要向用户申请
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionList = new ArrayList<>();
            //判断是否有读取手机硬件信息的权限
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }

            // Permissions are requested only when at least one is missing, and the loop copies the
            // list into the array form that requestPermissions takes, using request code 0.
            if (permissionList.size() > 0) {
                String[] perArr = new String[permissionList.size()];
                for (int i = 0; i < perArr.length; i++) {
                    perArr[i] = permissionList.get(i);
                }

                //动态申请权限
                requestPermissions(perArr, 0);
            }
        }
    }

    /**
     * Maps message codes to methods on the main looper: 0 for login success, 1 for SMS sent, 30
     * for one countdown tick.
     */
    private static class MyHandler extends Handler {
        //静态内部类+弱引用,避免持有Activity造成泄漏
        private WeakReference<LoginActivity> reference;

        private MyHandler(LoginActivity activity) {
            this.reference = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // After the activity has been collected, the reference returns null and the message is
            // dropped instead of calling into a dead screen.
            LoginActivity activity = reference.get();
            switch (msg.what) {
                case 0: //登录成功
                    if (activity != null) activity.loginSuccess();
                    break;
                case 1: //发送获取短信验证码成功
                    if (activity != null) activity.sendSMSCodeSuccess();
                    break;
                case 30: //剩余秒数
                    if (activity != null) activity.showLeftTime();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
