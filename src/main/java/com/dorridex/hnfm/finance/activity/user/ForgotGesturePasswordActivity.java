/*
 * Resets a forgotten gesture password once the user re-enters the login password. submit builds an
 * HFUser from the current username and the typed password and starts a LOGIN HttpThread.
 * doResponse parses the reply. On success it posts message 0 to MyHandler, which calls
 * loginSuccess to store the new session id and finish with RESULT_OK. A refusal sends code 100 to
 * errorHandler with the server text in resMsg, and any parse exception sends code 101. Cancel
 * finishes with RESULT_CANCELED.
 */
package com.dorridex.hnfm.finance.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.bean.LoginBean;
import com.dorridex.hnfm.finance.model.HFUser;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.net.http.HttpThread;

import java.lang.ref.WeakReference;

/**
 * 忘记手势密码
 */
public class ForgotGesturePasswordActivity extends SuperActivity {
    private EditText editTextLoginPassword;
    private Button buttonCancel;
    private Button buttonOk;
    private HFUser inputUser;
    private LoginBean loginBean;
    /**
     * Created along with the activity, so it is bound to the thread that constructs the activity,
     * normally the main thread.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Static and holding only a weak reference, so a pending message does not keep a closed
     * activity alive. When the activity is gone, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ForgotGesturePasswordActivity> reference;

        private MyHandler(ForgotGesturePasswordActivity activity) {
            reference = new WeakReference<ForgotGesturePasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgotGesturePasswordActivity activity = reference.get();
            if(msg.what == 0 && activity != null) {
                activity.loginSuccess();
            }
            super.handleMessage(msg);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_gesture_password);

        initUI();
    }
    /**
     * 发送登录请求
     */
    private void sendLogin() {
        httpThread = new HttpThread(RequestCommand.LOGIN, RequestURL.LOGIN, RequestArgument.getLogin(inputUser, 2),this);
    }

    @Override
    protected void initUI() {
        initInput();
        initButton();
    }

    private void initInput(){
        editTextLoginPassword = (EditText)findViewById(R.id.editTextLoginPassword);
    }
    private void initButton(){
        buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);
        buttonCancel = (Button)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == buttonOk){
            submit();
        }else if(v == buttonCancel){
            setResult(RESULT_CANCELED);
            finish();
        }
    }
    /**
     * 提交请求
     */
    private void submit(){
        // Trimmed, so input made only of spaces counts as empty and sends no request.
        String accountpwd = editTextLoginPassword.getText().toString().trim();
        if(accountpwd.length() == 0){
            showToast("请输入登录密码");
            return;
        }
        inputUser = new HFUser();
        // Only the password comes from the input; the username is the one already held in
        // app.user.
        inputUser.username = app.user.username;
        inputUser.password = accountpwd;
        sendLogin();
    }
    @Override
    public void doResponse(byte requestType,String result) {
        super.doResponse(requestType,result);
        if(requestType == RequestCommand.LOGIN){
            try {
                loginBean = Response.parseLogin(result);
                if(loginBean.success){
                    // loginBean is stored in the field before the message is posted, because
                    // loginSuccess reads it from there.
                    handler.sendEmptyMessage(0);
                }else{
                    resMsg = loginBean.msg;
                    errorHandler.sendEmptyMessage(100);
                }
            }catch (Exception e){
                // Any exception in parsing or field access, for example a null result, is reported
                // as code 101.
                errorHandler.sendEmptyMessage(101);
                if(HFApplication.isInTestMode){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 登录成功
     */
    private void loginSuccess(){
        // Only the session id is copied from the reply. RESULT_OK tells GesturePasswordActivity to
        // clear the stored pattern.
        app.user.sessionId = loginBean.content.sessionId;
        // 回传消息
        setResult(RESULT_OK);

        finish();
    }
}
