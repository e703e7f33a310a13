/*
 * The main settings tab. Its list rows, by position, open password change, gesture password and
 * fingerprint login, run an update check, clear the cache and log out. A three-tab bottom bar sits
 * below, with this screen as tab 2. initListView fixes the row labels once; initListData fills the
 * right-hand values on every resume, so changes made in the sub-screens show on return. The update
 * check goes through HttpThread, doResponse and MyHandler to getUpdateSuccess. Cache clearing
 * waits for a confirmation result in onActivityResult. Back presses use a two-press exit driven by
 * the static isExit and hasTask flags.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorridex.hnfm.finance.HFConstants;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.activity.inoutdetail.InOutDetailActivity;
import com.dorridex.hnfm.finance.activity.user.LoginActivity;
import com.dorridex.hnfm.finance.adapter.SettingListAdapter;
import com.dorridex.hnfm.finance.bean.UpdateBean;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.net.http.HttpThread;
import com.dorridex.save.SPUtils;

import java.lang.ref.WeakReference;

public class SettingListActivity extends SuperActivity implements AdapterView.OnItemClickListener{

    private ListView listViewSetting;
    private String[] nameArray;
    /**
     * Parallel to nameArray and sized from it; only indices 1, 2 and 4 are ever filled, so the
     * other rows get null content.
     */
    private String[] contentArray;
    private SettingListAdapter adapter;

    protected PopupWindow popupLogout;
    protected TextView textViewLogout;

    // 请求码
    private static final int REQUEST_CODE_CLEAR_CACHE = 1001;
    /**
     * Matched in onActivityResult alongside the cache code given to showConfirm. On RESULT_OK it
     * publishes the content of the last stored updateBean to app.update and opens
     * UpdateInfoActivity.
     */
    private static final int REQUEST_CODE_UPDATE = 3001;

    private RelativeLayout layoutBottom[];
    /**
     * Index of this screen's own tab: initBottoms highlights that entry, and onClick does nothing
     * for it.
     */
    private int bottomIndex = 2;

    private UpdateBean updateBean;

    private MyHandler handler = new MyHandler(this);

    // 点击两次退出
    Runnable task = new Runnable() {
        @Override
        public void run() {
            isExit = false;
            hasTask = false;
        }
    };
    /**
     * Static, so the two-press state is shared by every instance of this screen. task resets both
     * flags 2000 ms after the first back press.
     */
    private static boolean isExit = false;
    private static boolean hasTask = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        initUI();
    }

    private void sendUpdate(){
        httpThread = new HttpThread(RequestCommand.UPDATE,
                RequestURL.UPDATE,
                RequestArgument.getUpdate(),
                this);
    }

    @Override
    public void onResume(){
        super.onResume();
        initListData();
    }

    @Override
    protected void initUI(){
        initTitle();
        initListView();
        initBottoms();
    }

    private void initTitle(){
        setTitleText("设置");
    }

    private void initListView(){
        listViewSetting = (ListView)findViewById(R.id.listViewSetting);
        listViewSetting.addFooterView(new View(this));
        listViewSetting.setOnItemClickListener(this);
        nameArray = res.getStringArray(R.array.settingNameArray);
        contentArray = new String[nameArray.length];
    }

    /**
     * Runs from onResume, so it always follows initListView's allocation of contentArray. The
     * adapter is created on the first call; later calls rewrite contentArray in place and call
     * notifyDataSetChanged.
     */
    private void initListData(){
        if (app.user.isSetGesturePassword){
            contentArray[1] = "打开";
        } else {
            contentArray[1] = "关闭";
        }
        if (app.user.isSetFingerprintLogin){
            contentArray[2] = "打开";
        } else {
            contentArray[2] = "关闭";
        }
        // The cache row shows "1K" while a saved-user entry exists and "0K" otherwise; these are
        // fixed strings, not a measured size.
        if (SPUtils.readString(this, HFConstants.SAVE_NAME_USER).length()>0) {
            contentArray[4] = "1K";
        } else {
            contentArray[4] = "0K";
        }

        if (adapter == null) {
            adapter = new SettingListAdapter(this, nameArray, contentArray);
            listViewSetting.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initBottoms(){
        // Three parallel id arrays: index i in each one belongs to the same tab.
        int[] layoutBottomIds = new int[]{R.id.layoutBottom0, R.id.layoutBottom1, R.id.layoutBottom2};
        int[] imageViewBottomIds = new int[]{R.id.imageViewBottom0, R.id.imageViewBottom1, R.id.imageViewBottom2};
        int[] textViewBottomIds = new int[]{R.id.textViewBottom0, R.id.textViewBottom1, R.id.textViewBottom2};

        layoutBottom = new RelativeLayout[layoutBottomIds.length];
        ImageView[] imageViewBottom = new ImageView[imageViewBottomIds.length];
        TextView[] textViewBottom = new TextView[textViewBottomIds.length];
        for (int i=0; i<layoutBottomIds.length; i++){
            layoutBottom[i] = (RelativeLayout)findViewById(layoutBottomIds[i]);
            layoutBottom[i].setOnClickListener(this);
            imageViewBottom[i] = (ImageView)findViewById(imageViewBottomIds[i]);
            textViewBottom[i] = (TextView)findViewById(textViewBottomIds[i]);
        }

        // Only the current tab gets the highlighted icon and colour; the other two keep what the
        // layout gives them.
        imageViewBottom[bottomIndex].setImageResource(R.mipmap.bottomicon2s);
        textViewBottom[bottomIndex].setTextColor(res.getColor(R.color.mainColor));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
        if (arg0 == listViewSetting) {
            // arg2 is the row position and must follow the order of settingNameArray. Any position
            // outside 0 to 5, such as the footer's, does nothing.
            switch (arg2){
                // 修改密码
                case 0:
                    changeActivity(ModifyPasswordActivity.class);
                    break;
                // 手势密码
                case 1:
                    changeActivity(GesturePasswordSettingActivity.class);
                    break;
                // 指纹登录
                case 2:
                    changeActivity(FingerPrintSettingActivity.class);
                    break;
                // 检查更新
                case 3:
                    // The result arrives later in doResponse; nothing on screen changes until
                    // then.
                    sendUpdate();
                    break;
                // 清除缓存
                case 4:
                    showConfirm("确定要清除缓存吗？", REQUEST_CODE_CLEAR_CACHE);
                    break;
                case 5:
                    // 退出
                    showLogoutPopup();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch(requestCode){
                case REQUEST_CODE_CLEAR_CACHE:
                    // After clearAll, initListData reads the saved-user entry again, so the cache
                    // row can drop to "0K".
                    SPUtils.clearAll(this);
                    initListData();
                    break;
                case REQUEST_CODE_UPDATE:
                    app.update = updateBean.content;
                    changeActivity(UpdateInfoActivity.class);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        // Logout dismisses and drops the popup, nulls app.user, unbinds the push account, blanks
        // the saved user and then opens the login screen. From this point any code on this
        // instance that reads app.user, initListData for one, would find it null.
        if (view == textViewLogout){
            popupLogout.dismiss();
            popupLogout = null;
            app.user = null;
            app.unbindPushAccount();
            SPUtils.saveString(this, HFConstants.SAVE_NAME_USER, "");
            changeActivity(LoginActivity.class);
        } else {
            // Tabs 0 and 1 open their screens with the transition animation turned off; tab 2 is
            // this screen, so it does nothing.
            for (int i = 0; i< layoutBottom.length; i++) {
                if (view == layoutBottom[i]){
                    switch (i){
                        case 0:
                            changeActivity(MainActivity.class);
                            overridePendingTransition(0,0);
                            break;
                        case 1:
                            changeActivity(InOutDetailActivity.class);
                            overridePendingTransition(0,0);
                            break;
                        case 2:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds a new full-screen popup on each call. Cancel, or a tap anywhere on the popup's root
     * view, dismisses it, while Logout is sent to this activity's onClick. A background drawable
     * is set so that outside touches take effect on older platform versions.
     */
    protected void showLogoutPopup(){
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_logout,null);
        popupLogout = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        popupLogout.setBackgroundDrawable(new BitmapDrawable());
        popupLogout.setFocusable(true);
        popupLogout.setOutsideTouchable(true);
        textViewLogout = (TextView)view.findViewById(R.id.textViewLogout);
        TextView textViewCancel=(TextView) view.findViewById(R.id.textViewCancel);
        textViewLogout.setOnClickListener(this);
        textViewCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0){
                if (popupLogout != null) {
                    popupLogout.dismiss();
                    popupLogout = null;
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0){
                if (popupLogout != null) {
                    popupLogout.dismiss();
                    popupLogout = null;
                }
            }
        });
        // Anchors to the title view, or to the bottom bar when the layout has no title;
        // showAtLocation uses the anchor only to find the window.
        View rootView = findViewById(R.id.title);
        if (rootView==null) {
            rootView = findViewById(R.id.bottom);
        }
        popupLogout.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void doResponse(byte requestType, String content){
        super.doResponse(requestType, content);
        if (requestType == RequestCommand.UPDATE){
            try {
                // Kept in a field because getUpdateSuccess, and later the REQUEST_CODE_UPDATE
                // branch, read it after this method returns.
                updateBean = Response.parseUpdate(content);
                if (updateBean.success) {
                    handler.sendEmptyMessage(0);
                } else {
                    resMsg = updateBean.msg;
                    errorHandler.sendEmptyMessage(100);
                }
            } catch (Exception e) {
                errorHandler.sendEmptyMessage(101);
            }
        }
    }

    private void getUpdateSuccess(){
        // Only update == 1 publishes the content to app.update and opens UpdateConfirmActivity;
        // any other value shows the already-latest toast.
        if (updateBean.content.update == 1) {
            app.update = updateBean.content;
            changeActivity(UpdateConfirmActivity.class);
        } else {
            showToast("当前是最新版本，无需升级");
        }
    }

    private static class MyHandler extends Handler {

        private WeakReference<SettingListActivity> reference;

        private MyHandler(SettingListActivity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            SettingListActivity activity = reference.get();
            if (msg.what == 0 && activity != null) {
                activity.getUpdateSuccess();
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键，不退出程序，提示再按一次退出程序
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            // The first press sets isExit and schedules task, and a second press within 2000 ms
            // calls quitApp. hasTask stops presses made before the reset from posting a second
            // task.
            if (!isExit) {
                isExit=true;
                showToast(R.string.reClickToQuit);
                if(!hasTask) {
                    hasTask = true;
                    handler.postDelayed(task, 2000);
                }
            } else {
                quitApp();
            }
            // Back is always consumed here. Other keys return false without calling super, so the
            // base class never sees them.
            return true;
        }
        return false;
    }
}
