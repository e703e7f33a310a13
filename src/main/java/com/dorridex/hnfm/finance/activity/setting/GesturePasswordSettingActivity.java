/*
 * Shows the gesture-password switch and a "set gesture" row, and closes on the same rightward
 * swipe as the fingerprint screen. onResume redraws the switch and shows or hides the row and its
 * separator from app.user.isSetGesturePassword. This lets the screen pick up changes made in
 * GesturePasswordActivity when the user returns. Turning the switch off clears the flag, the
 * in-memory pattern and both per-user preference entries at once. Turning it on does not set the
 * flag here; it opens GesturePasswordActivity in setting mode instead.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorridex.hnfm.finance.HFConstants;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.activity.user.GesturePasswordActivity;
import com.dorridex.save.SPUtils;

public class GesturePasswordSettingActivity extends SuperActivity implements View.OnTouchListener{

    private ImageView imageViewSwitch;
    private TextView textViewSepLine;
    private LinearLayout layoutSet;
    private ScrollView scrollView;

    // 手势监听
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password_setting);
        initUI();
    }

    /**
     * The refresh runs on every resume, not only at creation, because enabling happens in another
     * activity.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (app.user.isSetGesturePassword){
            imageViewSwitch.setImageResource(R.mipmap.switchopen);
            layoutSet.setVisibility(View.VISIBLE);
            textViewSepLine.setVisibility(View.VISIBLE);
        } else {
            imageViewSwitch.setImageResource(R.mipmap.switchclose);
            layoutSet.setVisibility(View.GONE);
            textViewSepLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initUI(){
        initTitle();
        initInput();
    }

    private void initTitle(){
        initTitleBack();
        setTitleText("手势密码");
    }

    private void initInput(){
        // 滚动视图
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        scrollView.setOnTouchListener(this);

        // 手势开关
        imageViewSwitch = (ImageView)findViewById(R.id.imageViewSwitch);
        imageViewSwitch.setOnClickListener(this);

        // 设置手势
        layoutSet = (LinearLayout)findViewById(R.id.layoutSet);
        layoutSet.setOnClickListener(this);

        textViewSepLine = (TextView)findViewById(R.id.textViewSepLine);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        if (view == imageViewSwitch){
            if (app.user.isSetGesturePassword){
                // The flag and the saved pattern are blanked together, in memory and in storage,
                // so no old pattern stays stored for this user.
                app.user.isSetGesturePassword = false;
                app.user.gesturePasswordContent = "";
                imageViewSwitch.setImageResource(R.mipmap.switchclose);
                SPUtils.saveString(this, app.user.username+HFConstants.SAVE_NAME_GESTURE_PASSWORD_SWITCH, "");
                SPUtils.saveString(this, app.user.username+HFConstants.SAVE_NAME_GESTURE_PASSWORD_CONTENT, "");
                layoutSet.setVisibility(View.GONE);
                textViewSepLine.setVisibility(View.GONE);
            } else {
                // The flag stays false here; if the other screen changes it, onResume shows the
                // new state when this screen comes back.
                changeActivity(GesturePasswordActivity.class, GesturePasswordActivity.TYPE_SETTING);
            }
            initInput();
        } else if (view == layoutSet){
            // The row can open the setting mode only while the switch is on; otherwise a toast
            // asks the user to turn the switch on first.
            if (app.user.isSetGesturePassword) {
                changeActivity(GesturePasswordActivity.class, GesturePasswordActivity.TYPE_SETTING);
            } else {
                showToast("请首先打开手势密码开关");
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
}
