// Stand-in for the Aliyun push SDK's message receiver: a broadcast with ACTION_MESSAGE and the
// string extras "title" and "content" becomes a CPushMessage passed to onMessage.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    /** Action the manifest's receiver filters on. */
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        // Any non-null intent, whatever its action, goes to onMessage, missing extras becoming
        // empty strings; the Aliyun SDK reports notifications through the callbacks below, which
        // this stub never calls.
        onMessage(context, new CPushMessage(title == null ? "" : title, content == null ? "" : content));
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onConnectionStatusChanged(boolean connectStatus) {
    }
}
