/*
 * Draws, changes or checks a gesture pattern through GestureLockViewGroup, with the mode read from
 * the intent extra "type" (default first-time setup). In setting mode with a stored pattern, the
 * old pattern must be matched first; the view then switches to the two-draw setting listener.
 * First-time setup and setting without a pattern start with that listener directly. A finished
 * setting writes the pattern and flags to SPUtils, under keys prefixed with the username, and
 * copies them into app.user. Check mode opens the main screen on a match. The forgot link opens
 * ForgotGesturePasswordActivity for a result, and RESULT_OK clears the stored pattern.
 */
package com.dorridex.hnfm.finance.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorridex.hnfm.finance.HFConstants;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.save.SPUtils;
import com.syd.oden.gesturelock.view.GestureLockViewGroup;
import com.syd.oden.gesturelock.view.listener.GestureEventListener;
import com.syd.oden.gesturelock.view.listener.GesturePasswordSettingListener;

/**
 * 手势密码
 * 通过type分类 
 * 
 */
public class GesturePasswordActivity extends SuperActivity {
	private GestureLockViewGroup gesturelockview;
    private TextView textViewInfo;
    private TextView textViewForgotGesturePassword;
    private Button buttonJump;
    /**
     * Holds one of the three TYPE_ constants. Any other value matches no case in either switch, so
     * no listener is attached.
     */
    private int type;
    public static final int TYPE_FIRST_INIT = 0;                    // 第一次打开
    public static final int TYPE_SETTING = 1;                       // 设置手势密码
    public static final int TYPE_CHECK = 2;                         // 手势密码验证

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_FORGOT_GESTURE_PASSWORD = 1001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);

        type = getIntent().getIntExtra("type",TYPE_FIRST_INIT);

        initUI();
    }

    @Override
    protected void initUI() {
        initTitle();
        initInput();
    }

    private void initTitle(){
        // Check mode has no back arrow, so the user leaves only by matching the pattern or by
        // using the forgot link.
        if(type != TYPE_CHECK){
            initTitleBack();
        }
        setTitleText("手势密码");
    }

    private void initInput(){
        textViewInfo = (TextView)findViewById(R.id.textViewInfo);
        gesturelockview = (GestureLockViewGroup) findViewById(R.id.gesturelockview);
        textViewForgotGesturePassword = (TextView)findViewById(R.id.textViewForgotGesturePassword);
        textViewForgotGesturePassword.setOnClickListener(this);
        buttonJump = (Button)findViewById(R.id.buttonJump);
        buttonJump.setOnClickListener(this);

        // Attaches the listener before the prompt text is chosen. Both switches use the same
        // flag-and-non-empty test, so the prompt matches the listener.
        initGestureLockView();

        switch(type){
            case TYPE_FIRST_INIT:// 第一次打开
                textViewInfo.setText("请设置手势密码或选择跳过按钮跳过");
                textViewForgotGesturePassword.setVisibility(View.GONE);
                buttonJump.setVisibility(View.VISIBLE);
                break;
            case TYPE_SETTING:// 设置手势密码
                if(app.user.isSetGesturePassword && app.user.gesturePasswordContent.length()>0){
                    textViewInfo.setText("请验证手势密码");
                    textViewForgotGesturePassword.setVisibility(View.VISIBLE);
                }else{
                    textViewInfo.setText("请绘制手势密码");
                    gesturelockview.removePassword();
                    textViewForgotGesturePassword.setVisibility(View.GONE);
                }
                buttonJump.setVisibility(View.GONE);
                break;
            case TYPE_CHECK:// 手势密码验证
                textViewInfo.setText("请验证手势密码");
                textViewForgotGesturePassword.setVisibility(View.VISIBLE);
                buttonJump.setVisibility(View.GONE);
                break;
        }
    }

    private void initGestureLockView(){
        switch(type) {
            case TYPE_FIRST_INIT://第一次打开
                gesturelockview.removePassword();
                setGesturePasswordSettingListener();
                break;
            case TYPE_SETTING://设置手势密码
                // Both conditions must hold. For example, a true flag with empty content counts as
                // no pattern, so the user draws a new one.
                if (app.user.isSetGesturePassword && app.user.gesturePasswordContent.length() > 0) {
                    gesturelockview.savePassword(app.user.gesturePasswordContent);
					setGestureEventListener();
                } else {
                    gesturelockview.removePassword();
                    setGesturePasswordSettingListener();
                }

                break;
            case TYPE_CHECK://手势密码验证
                textViewForgotGesturePassword.setVisibility(View.VISIBLE);
                buttonJump.setVisibility(View.GONE);
                // Loads the stored pattern without checking it; FingerprintLoginActivity opens
                // this mode only when that content is non-empty.
                gesturelockview.savePassword(app.user.gesturePasswordContent);
				setGestureEventListener();
                break;
        }
    }

    /**
     * 手势密码设置
     */
    private void setGesturePasswordSettingListener(){
        gesturelockview.setGesturePasswordSettingListener(new GesturePasswordSettingListener() {
            @Override
            public boolean onFirstInputComplete(int length) {// 第一次绘制
                // length is the number of points joined. Three points returns false and shows the
                // red hint; four or more asks for the confirming draw.
                if (length > 3) {
                    textViewInfo.setTextColor(res.getColor(R.color.contentTextColor));
                    textViewInfo.setText("再次绘制手势密码");
                    return true;
                } else{
                    textViewInfo.setTextColor(res.getColor(R.color.red));
                    textViewInfo.setText("最少连接4个点，请重新输入!");
                    return false;
                }
            }
            @Override
            public void onSuccess() {//绘制成功
                // Acts only when the view has recorded a non-empty pattern.
                if(gesturelockview.mChooseString!=null&&gesturelockview.mChooseString.length() >0) {
                    textViewInfo.setTextColor(res.getColor(R.color.contentTextColor));
                    showToast("手势密码设置成功");
                    // Writes the switch flag and the skip flag as "true", then the pattern itself.
                    // The jump button writes the same skip key.
                    SPUtils.saveString(GesturePasswordActivity.this,app.user.username + HFConstants.SAVE_NAME_GESTURE_PASSWORD_SWITCH,"true");
                    SPUtils.saveString(GesturePasswordActivity.this,app.user.username + HFConstants.SAVE_NAME_JUMP_GESTURE_PASSWORD,"true");
                    app.user.isSetGesturePassword = true;
                    app.user.gesturePasswordContent = gesturelockview.mChooseString;
                    SPUtils.saveString(GesturePasswordActivity.this,app.user.username + HFConstants.SAVE_NAME_GESTURE_PASSWORD_CONTENT,gesturelockview.mChooseString);
                    // Check mode never attaches this listener, so only the first-time and setting
                    // cases are handled. First-time setup goes on to the main screen, and setting
                    // returns to the caller.
                    switch(type) {
                        case TYPE_FIRST_INIT:
                            changeActivity(MainActivity.class);
                            break;
                        case TYPE_SETTING:
                            finish();
                            break;
                    }
                }
            }

            @Override
            public void onFail() {// 重设手势密码 绘制失败
                textViewInfo.setTextColor(res.getColor(R.color.red));
                textViewInfo.setText("与上一次绘制不一致，请重新绘制");
            }
        });
    }

    /**
     * 验证手势密码
     */
    private void setGestureEventListener(){
        gesturelockview.setGestureEventListener(new GestureEventListener() {
            @Override
            public void onGestureEvent(boolean matched) {
                // A mismatch clears the drawing but keeps the listener, so the user can try again.
                if (!matched) {// 绘制错误
                    textViewInfo.setTextColor(res.getColor(R.color.red));
					textViewInfo.setText("手势密码错误");
					gesturelockview.resetView();
                }else{// 绘制正确
                    textViewInfo.setTextColor(res.getColor(R.color.contentTextColor));
                    textViewInfo.setText("手势密码正确");
                    switch(type){
                        case TYPE_FIRST_INIT:

                            break;
                        case TYPE_SETTING:
                            // After the old pattern matches, the stored copy is cleared in memory
                            // and in preferences. The view then gets the setting listener and the
                            // check listener is removed, so the next draw is taken only as a new
                            // pattern.
                            app.user.gesturePasswordContent = "";
                            SPUtils.saveString(GesturePasswordActivity.this,app.user.username + HFConstants.SAVE_NAME_GESTURE_PASSWORD_CONTENT,"");
                            gesturelockview.removePassword();
                            setGesturePasswordSettingListener();
							gesturelockview.setGestureEventListener(null);
                            textViewInfo.setText("请设置手势密码");
                            gesturelockview.resetView();
                            break;
                        case TYPE_CHECK:
                            changeActivity(MainActivity.class);
                            break;
                    }
                }
            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the forgot screen, meaning the login password was accepted, changes
		// anything; a cancel leaves the pattern in place.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_FORGOT_GESTURE_PASSWORD) {
				app.user.gesturePasswordContent = "";
				SPUtils.saveString(GesturePasswordActivity.this, app.user.username + HFConstants.SAVE_NAME_GESTURE_PASSWORD_CONTENT, "");
				switch (type) {
					case TYPE_FIRST_INIT:
						break;
					// Setting mode resets the view for a fresh pattern, the same way as after a
					// matched old pattern.
					case TYPE_SETTING:
						gesturelockview.removePassword();
						setGesturePasswordSettingListener();
						gesturelockview.setGestureEventListener(null);
						textViewInfo.setText("请设置手势密码");
						gesturelockview.resetView();
						break;
					// Check mode clears the pattern and goes on to the main screen without asking
					// for a new one.
					case TYPE_CHECK:
						gesturelockview.removePassword();
						app.user.gesturePasswordContent = "";
						SPUtils.saveString(GesturePasswordActivity.this, app.user.username + HFConstants.SAVE_NAME_GESTURE_PASSWORD_CONTENT, "");
						changeActivity(MainActivity.class);
						break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == buttonJump){
            // Skipping writes only the skip flag; the switch flag and the pattern are not saved.
            SPUtils.saveString(GesturePasswordActivity.this,app.user.username + HFConstants.SAVE_NAME_JUMP_GESTURE_PASSWORD,"true");
            changeActivity(MainActivity.class);
        }else if(v == textViewForgotGesturePassword){
			Intent forgotIntent = new Intent(this,ForgotGesturePasswordActivity.class);
			startActivityForResult(forgotIntent,REQUEST_CODE_FORGOT_GESTURE_PASSWORD);
        }
    }

}
