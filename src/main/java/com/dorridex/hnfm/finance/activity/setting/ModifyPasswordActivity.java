/*
 * Checks an old/new/confirm password form, sends a change request, and on success updates the
 * in-memory password and closes. submit trims all three fields, checks them in a fixed order and
 * shows only the first failing message. It keeps the new password in the newPwd field because the
 * reply comes back later through doResponse. doResponse passes results to handlers rather than the
 * UI: message 0 goes to MyHandler on success, and 100 or 101 go to the inherited errorHandler for
 * a server-reported failure or a parse exception.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.bean.ResultBean;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.net.http.HttpThread;

import java.lang.ref.WeakReference;

public class ModifyPasswordActivity extends SuperActivity {

    private EditText editTextOldPassword;
    private EditText editTextNewPassword;
    private EditText editTextConfirmPassword;

    private Button buttonSubmit;

    /**
     * Holds the most recently submitted new password until the success callback reads it. It is
     * overwritten on every submit, even one that then fails validation.
     */
    private String newPwd = "";

    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initUI();
    }

    private void sendModifyPassword(String oldPwd, String newPwd){
        // The MODIFY_PASSWORD command passed here is the value doResponse filters on; this
        // activity is handed to HttpThread as its last argument.
        httpThread = new HttpThread(RequestCommand.MODIFY_PASSWORD,
                RequestURL.MODIFY_PASSWORD,
                RequestArgument.getModifyPassword(app.user, oldPwd, newPwd),
                this);
    }

    @Override
    protected void initUI(){
        initTitle();
        initInput();
    }

    private void initTitle(){
        initTitleBack();
        setTitleText("密码修改");
    }

    private void initInput(){
        editTextOldPassword = (EditText)findViewById(R.id.editTextOldPassword);
        editTextNewPassword = (EditText)findViewById(R.id.editTextNewPassword);
        editTextConfirmPassword = (EditText)findViewById(R.id.editTextConfirmPassword);

        buttonSubmit = (Button)findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        if (view == buttonSubmit){
            submit();
        }
    }

    private void submit(){
        String oldPwd = editTextOldPassword.getText().toString().trim();
        newPwd = editTextNewPassword.getText().toString().trim();
        String confirmPwd = editTextConfirmPassword.getText().toString().trim();

        if (oldPwd.length() == 0) {
            showToast(R.string.hintOldPassword);
            return;
        }
        if (newPwd.length() == 0) {
            showToast("请输入新密码");
            return;
        }
        if (confirmPwd.length() == 0) {
            showToast("请输入确认密码");
            return;
        }
        // The mismatch check runs before the length check: "abc" vs "abd" reports the mismatch,
        // while "abc" typed twice reports the six-character minimum.
        if (!newPwd.equals(confirmPwd)) {
            showToast("两次密码输入不一致");
            return;
        }
        // Length is measured after trimming, so "12345 " becomes "12345", which has length 5 and
        // is rejected.
        if (newPwd.length() < 6) {
            showToast("新密码不能少于6位");
            return;
        }

        sendModifyPassword(oldPwd, newPwd);
    }

    @Override
    public void doResponse(byte requestType, String content){
        super.doResponse(requestType, content);
        if (requestType == RequestCommand.MODIFY_PASSWORD) {
            try {
                ResultBean result = Response.parseResult(content);
                if (result.success) {
                    handler.sendEmptyMessage(0);
                } else {
                    // The server's message goes into the inherited resMsg before code 100 is
                    // posted to errorHandler.
                    resMsg = result.msg;
                    errorHandler.sendEmptyMessage(100);
                }
            } catch (Exception e) {
                errorHandler.sendEmptyMessage(101);
            }
        }
    }

    /**
     * Reached only through MyHandler message 0. It updates the cached password on app.user, which
     * the next request built from app.user will carry.
     */
    private void modifyPasswordSuccess(){
        showToast("修改成功");
        app.user.password = newPwd;
        finish();
    }

    /**
     * A static nested class holding a WeakReference, so a pending message does not keep the
     * activity alive. If the activity has been collected, the success step is skipped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ModifyPasswordActivity> reference;

        private MyHandler(ModifyPasswordActivity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            ModifyPasswordActivity activity = reference.get();
            if (msg.what == 0 && activity != null) {
                activity.modifyPasswordSuccess();
            }
            super.handleMessage(msg);
        }
    }
}
