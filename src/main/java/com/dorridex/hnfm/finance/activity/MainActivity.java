/*
 * Runs the home screen of the finance app: today's balance, income and outgo at the top, a paged
 * pull-to-refresh list of tax records in the middle, and a three-tab bottom bar. Requests go out
 * through HttpThread with this activity as the callback. doResponse parses each reply into a bean
 * field and posts a numbered message to MyHandler, which calls the matching ...Success method;
 * failures go to errorHandler, and message 31 stops the refresh spinner. The record list is shared
 * with the adapter, and paging is tracked in page, which a fresh load resets to 1 after clearing
 * the list.
 */
package com.dorridex.hnfm.finance.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.funds.TaxRecordContentActivity;
import com.dorridex.hnfm.finance.activity.inoutdetail.InOutDetailActivity;
import com.dorridex.hnfm.finance.activity.message.MessageListActivity;
import com.dorridex.hnfm.finance.activity.setting.SettingListActivity;
import com.dorridex.hnfm.finance.activity.setting.UpdateConfirmActivity;
import com.dorridex.hnfm.finance.activity.setting.UpdateInfoActivity;
import com.dorridex.hnfm.finance.adapter.TaxRecordListAdapter;
import com.dorridex.hnfm.finance.bean.BalanceBean;
import com.dorridex.hnfm.finance.bean.ResultBean;
import com.dorridex.hnfm.finance.bean.TaxRecordListBean;
import com.dorridex.hnfm.finance.bean.TransTypeListBean;
import com.dorridex.hnfm.finance.bean.UpdateBean;
import com.dorridex.hnfm.finance.model.HFBalance;
import com.dorridex.hnfm.finance.model.HFTaxRecord;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.net.http.HttpThread;
import com.dorridex.utils.FormatUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends SuperActivity implements AdapterView.OnItemClickListener {

    /**
     * Checked in onActivityResult: a RESULT_OK result with this code opens the update details
     * screen with the parsed update content.
     */
    private static final int REQUEST_CODE_UPDATE = 3001;

    /**
     * Flags for the press-back-twice-to-quit logic; being static, they are shared by every
     * instance of this activity.
     */
    private static boolean isExit = false;
    private static boolean hasTask = false;

    private TextView textViewDeptAndName;
    private TextView textViewTodayIncome;
    private TextView textViewTodayOutcome;
    private ImageView imageViewMessage;
    private ImageView imageViewRefresh;
    private TextView textViewAccountBalance;
    private TextView textViewUpdateTime;

    /**
     * Stays true until the first tax list page arrives; while true, onResume leaves the list alone
     * because onCreate and onNewIntent already schedule a refresh.
     */
    private boolean isFirst = true;

    /**
     * Time in milliseconds when the last tax list request went out, compared in
     * getTaxRecordListSuccess.
     */
    private long startRefreshTime = 0;

    private ListView listViewMain;
    private View viewFooter;
    /**
     * Next page number to request; reset to 1 on every full reload.
     */
    private int page = 1;

    private View emptyView;
    private TextView textViewEmptyInfo;

    /**
     * Records shown so far; the adapter is built on this same object, so it is only cleared and
     * extended in place, never replaced.
     */
    private ArrayList<HFTaxRecord> list = new ArrayList<>();

    /**
     * Latest parsed replies, written in doResponse and read by the success methods the handler
     * calls.
     */
    private TaxRecordListBean taxRecordListBean;
    private BalanceBean balanceBean;
    private TransTypeListBean transTypeListBean;
    private UpdateBean updateBean;

    private PullToRefreshListView pullToRefreshListView;
    private TaxRecordListAdapter adapter;

    private TextView textViewBottomNum0;
    /**
     * Tab that this screen stands for; its icon and text are highlighted and a click on it does
     * nothing.
     */
    private int bottomIndex = 0;

    private RelativeLayout[] layoutBottom;

    /**
     * All success and refresh messages from doResponse, doError and onCreate go through this
     * handler.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUI();
        // Message 30 is sent 100 ms later through a separate Handler; it turns on pulling in both
        // directions and starts a pull-down refresh, which loads the first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(30);
            }
        }, 100);

        // Each send method replaces httpThread, so the field refers only to the update request
        // once these three calls return.
        checkPermissions();
        sendTransTypeList();
        sendUpdate();

        bindAliyunPushAccount();
    }

    //获取余额
    private void sendBalance() {
        // Start and end dates are both today's date as yyyy-MM-dd, so the balance covers a single
        // day.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        httpThread = new HttpThread(RequestCommand.BALANCE, RequestURL.BALANCE, RequestArgument.getBalance(app.user, date, date), this, false);
    }

    //获取税务记录列表
    private void sendTaxRecordList() {
        // Stamps the send time so the reply handler can decide whether to wait before ending the
        // spinner.
        startRefreshTime = System.currentTimeMillis();
        // page is sent as it stands; the pull listener or a caller must have reset it to 1 for a
        // fresh load.
        httpThread = new HttpThread(RequestCommand.TAX_RECORD_LIST, RequestURL.TAX_RECORD_LIST, RequestArgument.getTaxRecordList(app.user, page), this, false);
    }

    //获取交易类型列表
    private void sendTransTypeList() {
        // On success the parsed list is stored in app.transTypeList.
        httpThread = new HttpThread(RequestCommand.TRANS_TYPE_LIST, RequestURL.TRANS_TYPE_LIST, RequestArgument.getTransTypeList(app.user), this, false);
    }

    //检查更新
    private void sendUpdate() {
        // On success getUpdateSuccess may open the update confirmation screen.
        httpThread = new HttpThread(RequestCommand.UPDATE, RequestURL.UPDATE, RequestArgument.getUpdate(), this, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The balance is reloaded on every resume.
        sendBalance();
        // After the first load, each return to this screen hides the empty text, empties the list
        // and redraws, then sends message 30 to reload from page 1.
        if (!isFirst) {
            textViewEmptyInfo.setVisibility(View.INVISIBLE);
            page = 1;
            list.clear();
            initListData();
            handler.sendEmptyMessage(30);
        }
        // Header shows the country name and user name separated by two spaces.
        textViewDeptAndName.setText(app.user.countryName + "  " + app.user.uName);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        textViewEmptyInfo.setVisibility(View.INVISIBLE);
        // Setting isFirst back to true keeps the onResume that follows from starting a second
        // reload on top of this one.
        isFirst = true;
        page = 1;
        list.clear();
        initListData();
        handler.sendEmptyMessage(30);

        // Binds the push account again with the current user's id, as onCreate does.
        bindAliyunPushAccount();
    }

    //绑定阿里推送帐号
    private void bindAliyunPushAccount() {
        app.bindPushAccount(app.user.id);
    }

    @Override
    protected void initUI() {
        initTopViews();
        initListView();
        initBottoms();
    }


    private void initTopViews() {
        textViewDeptAndName = (TextView) findViewById(R.id.textViewDeptAndName);
        imageViewMessage = (ImageView) findViewById(R.id.imageViewMessage);
        // Both top icons are handled in onClick.
        imageViewMessage.setOnClickListener(this);
        imageViewRefresh = (ImageView) findViewById(R.id.imageViewRefresh);
        imageViewRefresh.setOnClickListener(this);

        textViewAccountBalance = (TextView) findViewById(R.id.textViewAccountBalance);
        textViewUpdateTime = (TextView) findViewById(R.id.textViewUpdateTime);
        textViewTodayIncome = (TextView) findViewById(R.id.textViewTodayIncome);
        textViewTodayOutcome = (TextView) findViewById(R.id.textViewTodayOutcome);
    }

    private void initTopInfoContent() {
        // Nothing changes until a balance reply has been parsed; when it has, its content is read
        // without a null check.
        if (balanceBean != null) {
            HFBalance hfBalance = balanceBean.content;
            textViewUpdateTime.setText("数据更新时间  " + hfBalance.date);
            textViewAccountBalance.setText(FormatUtils.formatDecimal(hfBalance.balance));
            textViewTodayIncome.setText("+ " + FormatUtils.formatDecimal(hfBalance.income));
            textViewTodayOutcome.setText("- " + FormatUtils.formatDecimal(hfBalance.outcome));
        }
    }


    private void initListView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // BOTH lets the user pull down to reload and pull up for the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // A pull from the top resets page to 1 and clears the list first; a pull from the
                // bottom keeps them, so the same call then fetches the next page.
                if (listViewMain != null) {
                    if (pullToRefreshListView.isHeaderShown()) {
                        page = 1;
                        list.clear();
                        initListData();
                    }
                    sendTaxRecordList();
                }
            }
        });
        listViewMain = pullToRefreshListView.getRefreshableView();


        // The empty view is added to the list's parent and registered as its empty view, so
        // ListView shows it whenever the adapter is empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_list_empty_view, null);
        textViewEmptyInfo = (TextView) emptyView.findViewById(R.id.textViewEmptyInfo);
        // Its text stays hidden until a load finishes, so "empty" does not appear while the first
        // request is still running.
        textViewEmptyInfo.setVisibility(View.INVISIBLE); // at first, not show "empty"
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listViewMain.getParent()).addView(emptyView);
        listViewMain.setEmptyView(emptyView);
        listViewMain.setSelector(android.R.color.transparent);
        listViewMain.setOnItemClickListener(this);

        // First call, which creates the adapter over list.
        initListData();
    }


    private void initListData() {
        // The adapter is created once; every later call only tells it the shared list has changed.
        if (adapter == null) {
            adapter = new TaxRecordListAdapter(this, list, false);
            listViewMain.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void initBottoms() {
        textViewBottomNum0 = (TextView) findViewById(R.id.textViewBottomNum0);

        // Three parallel id arrays: index i in each belongs to bottom tab i.
        int[] layoutBottomId = new int[]{R.id.layoutBottom0, R.id.layoutBottom1, R.id.layoutBottom2};
        int[] imageBottomId = new int[]{R.id.imageViewBottom0, R.id.imageViewBottom1, R.id.imageViewBottom2};
        int[] textBottomId = new int[]{R.id.textViewBottom0, R.id.textViewBottom1, R.id.textViewBottom2};
        layoutBottom = new RelativeLayout[layoutBottomId.length];
        ImageView[] imageBottom = new ImageView[imageBottomId.length];
        TextView[] textBottom = new TextView[textBottomId.length];

        for (int index = 0; index < layoutBottomId.length; index++) {
            layoutBottom[index] = (RelativeLayout) findViewById(layoutBottomId[index]);
            layoutBottom[index].setOnClickListener(this);
            imageBottom[index] = (ImageView) findViewById(imageBottomId[index]);
            textBottom[index] = (TextView) findViewById(textBottomId[index]);
        }
        // Only the tab at bottomIndex gets the selected icon and the main color.
        imageBottom[bottomIndex].setImageResource(R.mipmap.bottomicon0s);
        textBottom[bottomIndex].setTextColor(res.getColor(R.color.mainColor));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listViewMain) {
            // Positions count the list's header row, so position 1 is the first record; footer
            // rows give an index at or past list.size() and are ignored.
            int index = position - 1;
            if (index < list.size()) {
                // The chosen record reaches the detail screen through app.taxRecord.
                app.taxRecord = list.get(index);
                changeActivity(TaxRecordContentActivity.class);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_UPDATE) {
                // Reads updateBean, which the update reply must already have filled.
                app.update = updateBean.content;
                changeActivity(UpdateInfoActivity.class);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first.
        super.onClick(v);
        if (v == imageViewMessage) {
            changeActivity(MessageListActivity.class);
        }
        if (v == imageViewRefresh) {
            // The refresh icon reloads the balance and the whole list from page 1, calling
            // sendTaxRecordList directly rather than through the pull listener.
            sendBalance();
            textViewEmptyInfo.setVisibility(View.INVISIBLE);
            page = 1;
            list.clear();
            initListData();
            sendTaxRecordList();
        }
        // Tab 0 has no case, and tabs 1 and 2 open their screens with no transition animation.
        for (int index = 0; index < layoutBottom.length; index++) {
            if (v == layoutBottom[index]) {
                if (index != bottomIndex) {
                    switch (index) {
                        case 1:
                            changeActivity(InOutDetailActivity.class);
                            overridePendingTransition(0, 0);
                            break;
                        case 2:
                            changeActivity(SettingListActivity.class);
                            overridePendingTransition(0, 0);
                            break;
                    }
                }
            }
        }

    }

    @Override
    public void doResponse(byte requestType, String response) {
        // MyHandler was created along with the activity on the main thread, so the views are
        // updated there, whatever thread delivers the reply.
        super.doResponse(requestType, response);
        switch (requestType) {
            case RequestCommand.BALANCE:
                try {
                    balanceBean = Response.parseBalance(response);
                    if (balanceBean.success)
                        handler.sendEmptyMessage(0);
                    else {
                        // A failed response with code CODE_NOT_LOGIN also sends message 200, before
                        // the general error message 100.
                        if (balanceBean.code.equals(ResultBean.CODE_NOT_LOGIN))
                            errorHandler.sendEmptyMessage(200);
                        // resMsg is set to the server's message before message 100 is sent.
                        resMsg = balanceBean.msg;
                        errorHandler.sendEmptyMessage(100);
                    }
                } catch (Exception e) {
                    // A reply that fails to parse reports message 101 and leaves the balance field
                    // as it was.
                    errorHandler.sendEmptyMessage(101);
                    if (HFApplication.isInTestMode) e.printStackTrace();
                }
                break;
            case RequestCommand.TAX_RECORD_LIST:
                try {
                    taxRecordListBean = Response.parseTaxRecordList(response);
                    if (taxRecordListBean.success)
                        handler.sendEmptyMessage(1);
                    else {
                        if (taxRecordListBean.code.equals(ResultBean.CODE_NOT_LOGIN))
                            errorHandler.sendEmptyMessage(200);
                        resMsg = taxRecordListBean.msg;
                        errorHandler.sendEmptyMessage(100);
                        // On a tax list failure, message 31 also stops the spinner, so a pull does
                        // not stay stuck.
                        handler.sendEmptyMessage(31);
                    }
                } catch (Exception e) {
                    errorHandler.sendEmptyMessage(101);
                    if (HFApplication.isInTestMode) e.printStackTrace();
                }
                break;
            case RequestCommand.TRANS_TYPE_LIST:
                try {
                    // Type list and update replies that report failure are ignored; only a parse
                    // error reports message 101.
                    transTypeListBean = Response.parseTransTypeList(response);
                    if (transTypeListBean.success)
                        handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    errorHandler.sendEmptyMessage(101);
                    if (HFApplication.isInTestMode) e.printStackTrace();
                }
                break;
            case RequestCommand.UPDATE:
                try {
                    updateBean = Response.parseUpdate(response);
                    if (updateBean.success)
                        handler.sendEmptyMessage(3);

                } catch (Exception e) {
                    errorHandler.sendEmptyMessage(101);
                    if (HFApplication.isInTestMode) e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void doError(int code) {
        // Both kinds of network error stop the spinner.
        super.doError(code);
        handler.sendEmptyMessage(31);
    }

    @Override
    public void doError(String error) {
        super.doError(error);
        handler.sendEmptyMessage(31);
    }

    private void getBalanceSuccess() {
        initTopInfoContent();
    }

    private void getTaxRecordListSuccess() {
        // From now on onResume reloads the list on each return.
        isFirst = false;
        // A reply within 1000 ms makes the main thread sleep a full 1000 ms; for example, a reply
        // after 300 ms waits 1000 ms more before the spinner stops.
        if (System.currentTimeMillis() - startRefreshTime < 1000) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        // The first visible row is taken before new rows are added, for the scroll further down.
        int index = listViewMain.getFirstVisiblePosition();
        pullToRefreshListView.onRefreshComplete();
        // Once a load has finished, the empty text may show, so an empty result reads as empty.
        textViewEmptyInfo.setVisibility(View.VISIBLE);

        if (taxRecordListBean.list.size() > 0) {
            // page is the next page to ask for (the server counts from 1); it advances only on a
            // non-empty result.
            page++;
            list.addAll(taxRecordListBean.list);
            // count is the server's total; when every record is loaded, pulling is turned off and
            // the end footer is added.
            if (list.size() == taxRecordListBean.count) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

                //list view has footer
                if (listViewMain.getFooterViewsCount() == 2) {
                    viewFooter = getLayoutInflater().inflate(R.layout.item_listview_footer, null);
                    listViewMain.addFooterView(viewFooter);
                }

            } else {
                // More records remain, so only pulling up for the next page is allowed, and any
                // end footer added earlier is removed.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                if (viewFooter != null) {
                    //list view has footer
                    listViewMain.removeFooterView(viewFooter);
                }
            }

        } else {
            // An empty page also means no more data: pulling is turned off and the end footer is
            // added once.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

            //list view has footer
            if (listViewMain.getFooterViewsCount() == 2) {
                viewFooter = getLayoutInflater().inflate(R.layout.item_listview_footer, null);
                listViewMain.addFooterView(viewFooter);
            }
        }

        initListData();
        // page above 2 means a later page was just appended. The list then scrolls forward by the
        // number of new rows, up to 3; for example, first visible row 10 and a page of 20 records
        // gives setSelection(13).
        if (page > 2) {
            int count = taxRecordListBean.list.size();
            if (count > 0) {
                if (count >= 3) {
                    listViewMain.setSelection(index + 3);
                } else {
                    if (count >= 2) {
                        listViewMain.setSelection(index + 2);
                    } else {
                        listViewMain.setSelection(index + 1);
                    }
                }
            }
        }
    }

    private void getTransTypeListSuccess() {
        // Keeps the parsed transaction types in app.transTypeList.
        app.transTypeList = transTypeListBean.list;
    }

    private void getUpdateSuccess() {
        // Only a reply whose update flag is 1 opens the confirmation screen; the content goes
        // through app.update.
        if (updateBean.content.update == 1) {
            app.update = updateBean.content;
            changeActivity(UpdateConfirmActivity.class);
        }
    }


    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep it alive;
     * every case checks for null because the activity may be gone.
     */
    private static class MyHandler extends Handler {

        private WeakReference<MainActivity> reference;

        private MyHandler(MainActivity activity) {
            this.reference = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = reference.get();
            switch (msg.what) {
                case 0: // balance
                    if (activity != null) activity.getBalanceSuccess();
                    break;
                case 1: // tax record list
                    if (activity != null) activity.getTaxRecordListSuccess();
                    break;
                case 2: // trans type list
                    if (activity != null) activity.getTransTypeListSuccess();
                    break;
                case 3: // check update
                    if (activity != null) activity.getUpdateSuccess();
                    break;

                case 30: // auto refresh
                    if (activity != null) {
                        // Mode is set back to BOTH first, because earlier pages may have set it to
                        // DISABLED or PULL_FROM_END.
                        activity.pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        activity.pullToRefreshListView.setRefreshing();
                    }
                    break;
                case 31: // refresh view stop
                    if (activity != null) {
                        // Ends the spinner after an error or a failed list reply.
                        activity.pullToRefreshListView.onRefreshComplete();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void checkPermissions() {
        // Runtime permission checks exist only from Android 6.0 (API 23) on; below that the method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0 (sdk 23) and above, check runtime permissions
            List<String> permissionList = new ArrayList<>();

            // WRITE_EXTERNAL_STORAGE
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // FINGERPRINTS
            if (checkSelfPermission(Manifest.permission.USE_FINGERPRINT)
                    != PackageManager.PERMISSION_GRANTED)
                permissionList.add(Manifest.permission.USE_FINGERPRINT);
            // ACCESS_FINE_LOCATION
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // ACCESS_COARSE_LOCATION
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            // Only permissions not yet granted are requested, all in one call with request code 0.
            if (permissionList.size() > 0) {// ask for the missing permissions
                String[] permissions = new String[permissionList.size()];
                for (int i = 0; i < permissions.length; i++) {
                    permissions[i] = permissionList.get(i);
                }
                requestPermissions(permissions, 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and schedules task to clear isExit after 2000 ms; a
        // second press before then calls quitApp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                showToast(R.string.reClickToQuit);
                if (!hasTask) {
                    // hasTask is set while the task is posted and cleared when it runs, so only
                    // one is pending at a time.
                    hasTask = true;
                    handler.postDelayed(task, 2000);
                }
            } else {
                quitApp();
            }
            // Back is always consumed here; other keys return false.
            return true;
        }
        return false;
    }

    /**
     * Run 2000 ms after the first back press; clears both flags so the next press starts over.
     */
    Runnable task = new Runnable() {
        @Override
        public void run() {
            isExit = false;
            hasTask = false;
        }
    };
}
