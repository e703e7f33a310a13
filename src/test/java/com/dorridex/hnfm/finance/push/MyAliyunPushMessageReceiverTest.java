/*
 * Robolectric tests of the app's push receiver. A message broadcast, sent as the push SDK does,
 * makes the app post notification id 200 and a badge-count broadcast. A msgType 1 notice opens
 * MessageContentActivity, which fills in the message body. Other types get no content intent. push
 * sends the broadcast and idles the main looper so the manifest receiver has run before the
 * notification is read.
 */
package com.dorridex.hnfm.finance.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.message.MessageContentActivity;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAliyunPushMessageReceiverTest extends TestSupport {

    /** The push service's broadcast of a message, delivered to the app's receiver through the manifest. */
    static Notification push(String content) {
        Application app = TestSupport.app();
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE)
                .putExtra(MessageReceiver.EXTRA_TITLE, "财务管理")
                .putExtra(MessageReceiver.EXTRA_CONTENT, content));
        // Without idling, the receiver would not have run yet and getNotification would give null.
        shadowOf(getMainLooper()).idle();
        // The receiver posts under id 200; the shadow gives null when nothing was posted there.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(200);
    }

    @Test
    public void pushPostsNoticeAndBadgeAndTheNoticeOpensItsMessage() {
        TestSupport.signIn();
        // The JSON carries msgInfo as the notice text, id as the message to open and msgType as
        // what the notice does.
        Notification notice = push("{\"msgInfo\":\"系统维护通知\",\"id\":\"5002\",\"msgType\":1}");

        assertEquals("财务管理", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("系统维护通知", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // One message raises the badge count to 1.
        assertTrue(shadowOf(TestSupport.app()).getBroadcastIntents().stream().anyMatch(
                i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()) && i.getIntExtra("badge_count", 0) == 1));

        // The shadow of the PendingIntent exposes the Intent it wraps.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MessageContentActivity.class.getName(), open.getComponent().getClassName());
        MessageContentActivity content = TestSupport.start(MessageContentActivity.class, open);
        TextView text = content.findViewById(R.id.textViewContent);
        // The full body is not in the push, so the screen fetches it later and the test polls for
        // the text.
        TestSupport.waitUntil(() -> text.getText().toString().equals("系统将于本周六22:00至24:00进行维护"));
    }

    @Test
    public void noticeOfOtherTypesOpensNothing() {
        // msgType 2 posts a notice whose contentIntent is null, so tapping it opens nothing.
        assertNull(push("{\"msgInfo\":\"今日报表\",\"id\":\"5003\",\"msgType\":2}").contentIntent);
    }
}
