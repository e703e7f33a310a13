/*
 * Receives callbacks from the push SDK's MessageReceiver, and only two of them act: onNotification
 * just logs the title and summary, while onMessage turns a pass-through message into a local
 * system notification and sets the launcher badge to 1. The remaining overrides are empty, so
 * those events are ignored.
 */
package com.dorridex.hnfm.finance.push;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dorridex.utils.BadgeAppIconUtils;
import com.dorridex.utils.NotificationUtils;

import java.util.Map;

public class MyAliyunPushMessageReceiver extends MessageReceiver {

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        System.out.println("收到通知：" + title + "," + summary);
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        System.out.println("收到推送：" + cPushMessage.getContent());
        NotificationUtils.addNotification(context, cPushMessage.getTitle(), cPushMessage.getContent());
        BadgeAppIconUtils.showBadge(context, 1);
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {

    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {

    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

    }

    @Override
    protected void onConnectionStatusChanged(boolean connectStatus) {

    }
}
