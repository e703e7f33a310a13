/*
 * Paged message list with pull-to-refresh at both ends. Each request asks for the page in `page`.
 * A successful reply appends its items and advances the page, and comparing the list's size with
 * the reply's count decides whether pulling up stays enabled. Pulling from the top clears the list
 * and restarts from page 1. Tapping a row stores its message in app.message and opens
 * MessageContentActivity, and onResume notifies the adapter so rows redraw on return, such as
 * after a message was marked read.
 */
package com.dorridex.hnfm.finance.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.adapter.MessageListAdapter;
import com.dorridex.hnfm.finance.bean.MessageListBean;
import com.dorridex.hnfm.finance.model.HFMessage;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.net.http.HttpThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MessageListActivity extends SuperActivity implements AdapterView.OnItemClickListener {
    private MessageListActivity.MyHandler handler = new MessageListActivity.MyHandler(this);
    private MessageListBean messageListBean;
    /**
     * The adapter receives this same ArrayList once, so it must only be cleared and appended to,
     * never reassigned, or the adapter would keep showing the old one.
     */
    private ArrayList<HFMessage> list = new ArrayList<>();
    private PullToRefreshListView pullToRefreshListView;
    private ListView listViewMessage;
    private MessageListAdapter adapter;
    /**
     * Next page to request, starting at 1; it only advances when a non-empty page arrives.
     */
    private int page = 1;

    private View viewFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initUI();
        // initUI runs first because handling the reply uses the list views it sets up.
        sendMessageList();
    }

    private void sendMessageList() {
        httpThread = new HttpThread(
                RequestCommand.MESSAGE_LIST,
                RequestURL.MESSAGE_LIST,
                RequestArgument.getMessageList(app.user, page),
                this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initListData();
    }

    @Override
    protected void initUI() {
        initTitle();
        initListView();
    }

    private void initTitle() {
        initTitleBack();
        setTitleText("消息列表");
    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listViewMessage != null) {
                    // A shown header means a pull from the top: the list is cleared and redrawn at
                    // once, then page 1 is fetched; a pull from the bottom just fetches the next
                    // page.
                    if (pullToRefreshListView.isHeaderShown()) {
                        page = 1;
                        list.clear();
                        initListData();
                    }
                    sendMessageList();
                }
            }
        });

        listViewMessage = pullToRefreshListView.getRefreshableView();
        listViewMessage.setEmptyView(LayoutInflater.from(this).inflate(R.layout.item_list_empty_view, null));
        listViewMessage.setSelector(android.R.color.transparent);
        // Adds a blank footer view; the end-of-list footer is only added when the footer count is
        // exactly 2.
        listViewMessage.addFooterView(new View(this));

        listViewMessage.setOnItemClickListener(this);
        initListData();
    }

    private void initListData() {
        if (adapter == null) {
            adapter = new MessageListAdapter(this, list);
            listViewMessage.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView == listViewMessage) {
            // Item positions run one ahead of the list, so 1 is subtracted; the size check keeps
            // footer rows from indexing past the end.
            int index = i - 1;
            if (index < list.size()) {
                app.message = list.get(index);
                changeActivity(MessageContentActivity.class);
            }
        }
    }

    @Override
    public void doResponse(byte requestType, String response) {
        super.doResponse(requestType, response);
        if (requestType == RequestCommand.MESSAGE_LIST) {
            try {
                messageListBean = Response.parseMessageList(response);
                if (messageListBean.success) {
                    handler.sendEmptyMessage(0);
                } else {
                    // resMsg carries the server's text to errorHandler code 100, and code 31 stops
                    // the refresh indicator.
                    resMsg = messageListBean.msg;
                    errorHandler.sendEmptyMessage(100);
                    handler.sendEmptyMessage(31);
                }
            } catch (Exception e) {
                errorHandler.sendEmptyMessage(101);
            }
        }
    }

    private void getMessageListSuccess() {
        // The refresh indicator stops before the result is applied, whatever the page holds.
        pullToRefreshListView.onRefreshComplete();

        if (messageListBean.list.size() > 0) {
            page++;
            list.addAll(messageListBean.list);
            // When every item has arrived, pulling up is turned off; for example with count 25 and
            // pages of 10, two pages give 20 and keep both ends, and a third page of 5 reaches 25.
            if (list.size() == messageListBean.count) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // Adding the end footer only when the count is 2 keeps it from being added again
                // on later refreshes.
                if (listViewMessage.getFooterViewsCount() == 2) {
                    viewFooter = getLayoutInflater().inflate(R.layout.item_listview_footer, null);
                    listViewMessage.addFooterView(viewFooter);
                }
            } else {
                // More pages remain, so any end footer left from an earlier full load is removed.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                if (viewFooter != null) {
                    listViewMessage.removeFooterView(viewFooter);
                }
            }
            initListData();
        } else {
            // An empty page leaves `page` unchanged and disables pulling up.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (viewFooter != null) {
                listViewMessage.removeFooterView(viewFooter);
            }
        }
    }

    private static class MyHandler extends Handler {

        private WeakReference<MessageListActivity> reference;

        private MyHandler(MessageListActivity activity) {
            reference = new WeakReference<MessageListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageListActivity activity = reference.get();
            if (msg.what == 0 && activity != null) {
                activity.getMessageListSuccess();
            } else if (msg.what == 31 && activity != null) {
                // A refused reply also stops the pull indicator.
                activity.pullToRefreshListView.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    }
}
