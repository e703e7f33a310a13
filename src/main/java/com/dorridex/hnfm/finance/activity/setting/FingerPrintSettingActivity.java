/*
 * Shows and toggles this user's fingerprint-login switch, and closes the screen on a rightward
 * swipe. initInput draws the switch from the in-memory flag app.user.isSetFingerprintLogin.
 * onClick flips that flag only after isFingerprintEnable passes, then redraws the image and saves
 * the choice under a per-user preference key: "true" for on, an empty string for off. onTouch
 * stores the press point on ACTION_DOWN and compares it with the release point on ACTION_UP.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dorridex.hnfm.finance.HFConstants;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.save.SPUtils;

public class FingerPrintSettingActivity extends SuperActivity implements View.OnTouchListener{

    private ImageView imageViewSwitch;
    private ScrollView scrollView;

    // 手势监听
    private float x1 = 0;
    /**
     * Press point (x1, y1) and release point (x2, y2); the press values stay in fields so that the
     * later ACTION_UP event can compare against them.
     */
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print_setting);
        initUI();
    }
    @Override
    protected void initUI(){
        initTitle();
        initInput();
    }

    private void initTitle(){
        initTitleBack();
        setTitleText("指纹登录");
    }

    private void initInput(){
        // 滚动视图
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        scrollView.setOnTouchListener(this);

        // 指纹开关
        imageViewSwitch = (ImageView)findViewById(R.id.imageViewSwitch);
        imageViewSwitch.setOnClickListener(this);

        if (app.user.isSetFingerprintLogin){
            imageViewSwitch.setImageResource(R.mipmap.switchopen);
        } else {
            imageViewSwitch.setImageResource(R.mipmap.switchclose);
        }
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        if (view == imageViewSwitch){
            // If the device check fails, the flag, the image and the stored value all stay as they
            // were.
            if(isFingerprintEnable()){
                if (app.user.isSetFingerprintLogin) {
                    app.user.isSetFingerprintLogin = false;
                    imageViewSwitch.setImageResource(R.mipmap.switchclose);
                    // The key is the username joined to a fixed suffix, so each account keeps its
                    // own switch; off is written as an empty string, not removed.
                    SPUtils.saveString(this, app.user.username + HFConstants.SAVE_NAME_FINGERPRINT_SWITCH, "");
                } else {
                    app.user.isSetFingerprintLogin = true;
                    imageViewSwitch.setImageResource(R.mipmap.switchopen);
                    SPUtils.saveString(this, app.user.username + HFConstants.SAVE_NAME_FINGERPRINT_SWITCH, "true");
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            x1 = event.getX();
            y1 = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_UP){
            x2 = event.getX();
            y2 = event.getY();
            // 仅水平向右滑动时关闭页面
            if (!(y1 - y2 > 30) && !(y2 - y1 > 30) && !(x1 - x2 > 30) && x2 - x1 > 30) {
                this.finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns true only when all three checks pass; each failing branch shows a toast naming the
     * unmet requirement and then returns false.
     */
    private boolean isFingerprintEnable(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showToast("Android版本过低，6.0及以上版本才支持指纹登录");
        } else {
            // FingerprintManager and the class-based getSystemService exist only from API 23,
            // which is why this sits behind the SDK check.
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                if (fingerprintManager.hasEnrolledFingerprints()){
                    return true;
                } else {
                    showToast("请首先在系统中设置指纹");
                }
            } else {
                showToast("未发现指纹识别硬件");
            }
        }
        return false;
    }
}
