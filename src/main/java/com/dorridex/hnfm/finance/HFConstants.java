/*
 * Constants shared by implementing classes: the app folder, preference keys, and paging and scroll
 * sizes.
 */
package com.dorridex.hnfm.finance;

public interface HFConstants {
    String FOLDER = "/HnfmFinance/";      //应用文件夹名称

    String SAVE_NAME_USER = "userInfo";
    /**
     * These last four keys are stored with the username as a prefix, so user u1 reads
     * u1GesturePasswordSwitch.
     */
    String SAVE_NAME_GESTURE_PASSWORD_SWITCH = "GesturePasswordSwitch";
    String SAVE_NAME_GESTURE_PASSWORD_CONTENT = "GesturePasswordContent";
    String SAVE_NAME_FINGERPRINT_SWITCH = "FingerprintSwitch";
    String SAVE_NAME_JUMP_GESTURE_PASSWORD = "jumpGesturePassword";

    int PAGE_SIZE = 10;   //默认单页加载的数据条数
    int SCROLL_BACK_DISTANCE = 30;          //滚动回到初始数据的滚动距离
}
