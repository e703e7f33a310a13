/*
 * Shows one message's time and text, taken from app.message, and marks an unread message as read.
 * If the launching intent carries a non-empty "id", a content request is also sent before the UI
 * is built. On a successful reply the first listed message replaces app.message and the view is
 * refilled. doResponse only parses the reply and posts to MyHandler, which does the view work on
 * the main thread.
 */
package com.dorridex.hnfm.finance.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.bean.MessageListBean;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.net.http.HttpThread;

import java.lang.ref.WeakReference;

public class MessageContentActivity extends SuperActivity {
    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper; it
     * holds the activity only weakly.
     */
    private MessageContentActivity.MyHandler handler = new MessageContentActivity.MyHandler(this);
    /**
     * getStringExtra returns null when the extra is absent, which the check in getIntentParam
     * covers.
     */
    private String id = "";
    private MessageListBean messageListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_content);
        getIntentParam();
        initUI();
    }

    private void getIntentParam() {
        id = getIntent().getStringExtra("id");
        if (id != null && id.length() > 0) {
            sendMessageContent();
        }
    }

    private void sendMessageContent() {
        httpThread = new HttpThread(
                RequestCommand.MESSAGE_CONTENT,
                RequestURL.MESSAGE_CONTENT,
                RequestArgument.getMessageContent(app.user, id),
                this);
    }

    /**
     * Reads app.message.id, so it is only valid while app.message is set, as it is in the
     * initContent branch that calls it.
     */
    private void sendMessageReaded() {
        httpThread = new HttpThread(
                RequestCommand.MESSAGE_READED,
                RequestURL.MESSAGE_READED,
                RequestArgument.getMessageReaded(app.user, app.message.id),
                this, false);
    }

    @Override
    protected void initUI() {
        initTitle();
        initContent();
    }

    private void initTitle() {
        initTitleBack();
        setTitleText("消息详情");
    }

    private void initContent() {
        TextView textViewTime = (TextView)findViewById(R.id.textViewTime);
        TextView textViewContent = (TextView)findViewById(R.id.textViewContent);
        if (app.message != null) {
            textViewTime.setText(app.message.getTimeString());
            textViewContent.setText(app.message.content);
            // The flag is set to 1 locally right after the request is sent, without waiting for
            // the reply, so redrawing the same object does not send it again.
            if (app.message.readType == 0) {
                sendMessageReaded();
                app.message.readType = 1;
            }
        }
    }

    @Override
    public void doResponse(byte requestType, String response) {
        super.doResponse(requestType, response);
        if (requestType == RequestCommand.MESSAGE_CONTENT) {
            try {
                // A reply with success false posts nothing and leaves the screen unchanged; a
                // parse exception posts 101 to errorHandler instead.
                messageListBean = Response.parseMessageList(response);
                if (messageListBean.success) {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                errorHandler.sendEmptyMessage(101);
            }
        }
    }

    private void getMessageContentSuccess() {
        // An empty list keeps the message and the text already on screen.
        if (messageListBean.list.size() > 0) {
            app.message = messageListBean.list.get(0);
            initContent();
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity is gone is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<MessageContentActivity> reference;

        private MyHandler(MessageContentActivity activity) {
            reference = new WeakReference<MessageContentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageContentActivity activity = reference.get();
            if (msg.what == 0 && activity != null) {
                activity.getMessageContentSuccess();
            }
            super.handleMessage(msg);
        }
    }
}
