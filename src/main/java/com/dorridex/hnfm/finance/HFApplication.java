/*
 * Holds process-wide state: static device and mode flags plus instance fields for the signed-in
 * user, filters, transaction types and a message buffer, which screens such as the splash activity
 * read and write. Startup installs a crash handler, initializes the analytics SDK and registers a
 * cloud push channel. Once the channel exists, bindPushAccount ties push delivery to a username
 * and unbindPushAccount removes that tie.
 */
package com.dorridex.hnfm.finance;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dorridex.hnfm.finance.model.HFAdvanceFilter;
import com.dorridex.hnfm.finance.model.HFDatePeriod;
import com.dorridex.hnfm.finance.model.HFMessage;
import com.dorridex.hnfm.finance.model.HFTaxRecord;
import com.dorridex.hnfm.finance.model.HFTransType;
import com.dorridex.hnfm.finance.model.HFUpdate;
import com.dorridex.hnfm.finance.model.HFUser;
import com.dorridex.utils.CrashHandler;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;

public class HFApplication extends Application {
    private static final String TAG = "AppApplication";
    /**
     * Set to true by the splash screen's device check, and nothing here sets it back.
     */
    public static boolean isCoolpad = false;
    public static double density = 1.0;
    /**
     * Empty until the splash screen stores the installed version name in it.
     */
    public static String APPVER = "";
    public static int width = 480;
    public static int height = 800;
    /**
     * Defaults to false; when true, the splash screen prints stack traces from login responses it
     * fails to parse.
     */
    public static boolean isInTestMode;

    public static StringBuilder cacheMsg = new StringBuilder();
    /**
     * Only one listener can be held at a time, because assigning the static field replaces any
     * earlier listener.
     */
    public static MsgDisplayListener msgDisplayListener;  //用于监听消息显示
    /**
     * Null means nobody is signed in, and the splash screen then routes to login; a successful
     * saved-session login fills it.
     */
    public HFUser user;
    public HFUpdate update;
    public HFDatePeriod datePeriod;
    public HFMessage message;
    public HFTaxRecord taxRecord;
    public HFAdvanceFilter advanceFilter;            //高级过滤
    public ArrayList<HFTransType> transTypeList = new ArrayList<>();  //所有的交易类型
    public int mainNoCheckCount = 0;           //主界面没有确定的数量

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is installed before any SDK setup.
        CrashHandler.getInstance().init(getApplicationContext());
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        // The push channel is registered at process start, so bindPushAccount is expected to run
        // only after this.
        initPushService(this);
    }

    private void initPushService(Context applicationContext) {
        // 初始化推送通道
        PushServiceFactory.init(applicationContext);
        // Register uses the factory initialized just above; success only prints a line, and the
        // failure branch takes no action.
        PushServiceFactory.getCloudPushService().register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                System.out.println("初始化通道成功");
            }

            @Override
            public void onFailed(String s, String s1) {
            }
        });
    }

    //绑定别名
    public void bindPushAccount(String username) {
        // The username becomes the push alias for this device; only success prints, and failure
        // takes no action.
        PushServiceFactory.getCloudPushService().bindAccount(username, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                System.out.println("绑定别名成功");
            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
    }

    //解除绑定别名
    public void unbindPushAccount() {
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailed(String s, String s1) {
            }
        });
    }

    /**
     * A single callback that receives the text of a message to display.
     */
    public interface MsgDisplayListener {
        void handle(String msg);
    }
}
