/*
 * Drives a two-tab income and expense screen: a paged transaction list, and an analysis view with
 * monthly bar columns, a daily line chart, a ring chart of trade shares and a ranking list. Each
 * request goes out through httpThread and its reply comes back in doResponse, where it is parsed
 * into a bean field. The reply is then handed by message number to MyHandler, which calls the
 * matching get...Success method. The period and filter live on app, are shared with the picker and
 * filter screens, and their results restart the list from page one. On the analysis tab, a
 * month-detail result draws the day chart first and only then sends the month balance request,
 * which needs the maxDate that drawing set.
 */
package com.dorridex.hnfm.finance.activity.inoutdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.activity.funds.TaxRecordContentActivity;
import com.dorridex.hnfm.finance.activity.setting.SettingListActivity;
import com.dorridex.hnfm.finance.adapter.EnterRankListAdapter;
import com.dorridex.hnfm.finance.adapter.InOutDetailListAdapter;
import com.dorridex.hnfm.finance.bean.BalanceBean;
import com.dorridex.hnfm.finance.bean.MonthStatBean;
import com.dorridex.hnfm.finance.bean.MonthStatDetailBean;
import com.dorridex.hnfm.finance.bean.ResultBean;
import com.dorridex.hnfm.finance.bean.TaxRecordListBean;
import com.dorridex.hnfm.finance.model.HFAdvanceFilter;
import com.dorridex.hnfm.finance.model.HFDatePeriod;
import com.dorridex.hnfm.finance.model.HFDateStatItem;
import com.dorridex.hnfm.finance.model.HFEnterRank;
import com.dorridex.hnfm.finance.model.HFMonthStatItem;
import com.dorridex.hnfm.finance.model.HFTaxRecord;
import com.dorridex.hnfm.finance.model.HFTradeRare;
import com.dorridex.hnfm.finance.net.RequestArgument;
import com.dorridex.hnfm.finance.net.RequestCommand;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.dorridex.net.http.HttpThread;
import com.dorridex.utils.FormatUtils;
import com.dorridex.view.ScrollViewListView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 收支明细
 */
public class InOutDetailActivity extends SuperActivity implements AdapterView.OnItemClickListener, View.OnTouchListener, View.OnScrollChangeListener {

	private String analyzeMonthStr = ""; //分析月份
	/**
	 * Zero-based month, 0 to 11, used with Calendar.MONTH and as an index into monthStatBean.list
	 * and layoutMonth.
	 */
	private int analyzeMonthIndex = 0; //分析月份索引
	
	/**
	 * Milliseconds when the last list request was sent; getTaxRecordListSuccess compares against
	 * it to decide whether to hold the refresh animation.
	 */
	private long startRefreshTime = 0; //开始刷新时间
	/**
	 * Next page to request; it starts at 1 and is incremented only after a non-empty page arrives.
	 */
	private int page = 1; //页码
	private TaxRecordListBean taxRecordListBean;
	/**
	 * Accumulated rows for all loaded pages; the same list object is given to the list adapter, so
	 * it is changed in place and never replaced.
	 */
	private ArrayList<HFTaxRecord> list = new ArrayList<HFTaxRecord>();
	private BalanceBean balanceBean; //签约户收支结果
	private MonthStatBean monthStatBean; //月统计
	private MonthStatDetailBean monthStatDetailBean; //月统计明细
	
	private LinearLayout layoutContent; //内容区大布局
	private LinearLayout layoutInOutColumn, layoutInOutDetail, layoutMonthInfo; //内容区，收支明细布局，月统计信息布局
	private LinearLayout layoutDatStatInfo, layoutDatStatInfo1; //引导信息，顶部信息
	private LinearLayout layoutDateInfo; //日统计信息
	private RadioGroup radioGroup;
	private ScrollView scrollViewAnalyze; //分析滚动视图
	private TextView textViewIncome, textViewOutcome; //签约户收入/支出
	private TextView textViewEmptyInfo; //无收支明细时提示信息
	private TextView[] textViewMonthScale = new TextView[4]; //月统计刻度
	private LinearLayout[] layoutMonth = new LinearLayout[12]; //月份布局
	private ImageView[] imageViewMonthIncome = new ImageView[12], imageViewMonthOutcome = new ImageView[12]; //月统计收入/支出线条
	private TextView[] textViewDatStatScale = new TextView[4]; //日统计刻度
	private TextView textViewMonthInfoMonth, textViewMonthInfoIncome, textViewMonthInfoOutcome; //月统计信息月份/收入/支出
	private TextView textViewDatStatMonth, textViewDatStatIncome, textViewDatStatOutcome; //日统计信息月份/收入/支出
	private TextView textViewDateInfoDate, textViewDateInfoIncome; //日统计信息日期/金额
	private TextView textViewDatStatMonth1, textViewDatStatIncome1, textViewDatStatOutcome1; //日统计打开信息月份/收入/支出
	private TextView textViewMaxDate, textViewMonth; //日期轴最大日期，收支明细 年-月选择器
	private LinearLayout[] layoutTradeRare = new LinearLayout[5]; //成交稀有度比例标题布局
	private TextView[] textViewTradeRareColor = new TextView[5], textViewTradeRare = new TextView[5]; //成交稀有度彩色导引, 成交稀有度百分比
	private TextView textViewTradeRareEmpty; //成交稀有度空数据
	private ImageView imageViewTradeRare; //成交稀有度占比图
	private ImageView imageViewDatStat; //每日收支统计图
	private PullToRefreshListView pullToRefreshListView; //下拉刷新样式列表
	private ListView listViewRecord; //交易记录列表
	private View viewFooter;
	private InOutDetailListAdapter adapter; //交易记录列表适配器
	private ScrollViewListView listViewEnterRank; //成交终端列表
	private EnterRankListAdapter enterRankListAdapter; //成交终端列表适配器
	private RelativeLayout[] layoutBottom; //底部布局
	private int bottomIndex = 1;
	
	/**
	 * Integer pixel width of one day column, WIDTH / maxDate; onTouch and the day bubble use it to
	 * map between x and day index.
	 */
	private int xSep; //每日统计图每格的宽度
	/**
	 * One amount per day of the analysed month, at index day - 1; it stays null until the first
	 * daily chart is drawn.
	 */
	private double[] money; //每月收支统计图每日统计金额
	/**
	 * Pixel y of each day's point on the daily chart, used to seat the day bubble.
	 */
	private int[] topY; //每日收支统计图每日顶部标识点Y轴值
	/**
	 * For each month, the pixel height of its taller bar; it is 0 for months without data.
	 */
	private int[] monthTopY = new int[12]; //每月收支统计图每月度顶部点Y轴值
	private static final int REQUEST_CODE_SELECT_DATE_PERIOD = 1001; //日期选择器
	private static final int REQUEST_CODE_FILTER = 1002; //筛选器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_out_detail);
		initUI();
		// initUI must run first, because initDatePeriod writes to textViewMonth.
		initDatePeriod();
		
		// After 100 ms, message 30 puts the list into its refreshing state, which is how the first
		// page gets requested through onRefresh.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(30);
			}
		}, 100);
		sendBalance();
	}
	
	/**
	 * Builds the default period, this month from its first day to today, plus an empty filter,
	 * both stored on app so the picker and filter screens see them.
	 */
	private void initDatePeriod() {
		app.datePeriod = new HFDatePeriod();
		app.datePeriod.showName = "本月";
		String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Replaces the two-digit day of the yyyy-MM-dd text with 01, giving the first day of the
		// same month.
		app.datePeriod.startDate = dateStr.substring(0, dateStr.length() - 2) + "01";
		app.datePeriod.endDate = dateStr;
		textViewMonth.setText(app.datePeriod.showName);
		app.advanceFilter = new HFAdvanceFilter();
	}
	
	/**
	 * Requests page number page for the current period and filter; the reply arrives as
	 * TAX_RECORD_LIST in doResponse.
	 */
	private void sendTaxRecordList() {
		startRefreshTime = System.currentTimeMillis(); //记录刷新时间
		
		httpThread = new HttpThread(RequestCommand.TAX_RECORD_LIST, 
				RequestURL.TAX_RECORD_LIST, 
				RequestArgument.getTaxRecordList(app.user, app.datePeriod, app.advanceFilter, page), 
				this, false);
	}
	/**本月统计*/
	private void sendMonthStat() {
		// Requests the monthly totals for the filter's ctyId; a successful reply is drawn by
		// getMonthStatSuccess.
		httpThread = new HttpThread(RequestCommand.MONTH_STAT,
				RequestURL.MONTH_STAT, 
				RequestArgument.getMonthStat(app.user, app.advanceFilter.ctyId), 
				this, false);
	}
	/**月统计明细*/
	private void sendMonthStatDetail(String analyzeMonthStr) {
		// A month tap passes yyyyMMdd (8 characters), so characters 4 and 5 are the two-digit
		// month; any string of 6 characters or fewer, such as the empty one, sends an empty month.
		String month = "";
		if (analyzeMonthStr.length() > 6) {
			month = analyzeMonthStr.substring(4, 6);
		}
		
		httpThread = new HttpThread(RequestCommand.MONTH_STAT_DETAIL,
				RequestURL.MONTH_STAT_DETAIL, 
				RequestArgument.getMonthStatDetail(app.user, month, app.advanceFilter.ctyId), 
				this, false);
	}
	/**
	 * Requests totals for the period and filter chosen on the list tab; getBalanceSuccess decides
	 * by the visible tab where they are shown.
	 */
	private void sendBalance() {
		String startDate = app.datePeriod.startDate;
		String endDate = app.datePeriod.endDate;
		httpThread = new HttpThread(RequestCommand.BALANCE,
				RequestURL.BALANCE, 
				RequestArgument.getBalanceByFilter(app.user, startDate, endDate, app.advanceFilter), 
				this, false);
	}
	
	/**
	 * Requests totals for the analysed month from day 1 to maxDate, sending only the user and
	 * dates, not the filter. maxDate is set by initDatStat, which getMonthStatDetailSuccess calls
	 * just before this, so those two calls must stay in that order.
	 */
	private void sendBalanceMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, analyzeMonthIndex);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = sdf.format(cal.getTime());
		cal.set(Calendar.DAY_OF_MONTH, maxDate);
		String endDate = sdf.format(cal.getTime());
		httpThread = new HttpThread(RequestCommand.BALANCE, 
				RequestURL.BALANCE, 
				RequestArgument.getBalance(app.user, startDate, endDate), 
				this, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the list tab is showing, redraws the rows from list on return to this screen; the
		// analysis tab is left as it was.
		if (layoutInOutDetail.getVisibility() == View.VISIBLE) {
			initListData();
		}
	}

	/**Init UI*/
	@SuppressLint("InflateParams")
	@Override
	protected void initUI() {
		initTitle();
		initInput();
		initBottoms();
	}
	/**init title*/
	private void initTitle() {
		textViewMonth = (TextView) findViewById(R.id.textViewMonth);
		textViewMonth.setOnClickListener(this);
		setTitleText("收支明细");
		// The right title icon opens the filter screen in onClick, and onActivityResult swaps its
		// image to show whether a filter is set.
		initTitleRight(R.mipmap.filtericon);
	}
	/**Init input row(Radio Group)*/
	private void initInput() {
		layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
		initInOutDetailTab();
		initAnalyzeTab();
		initRadioGroup();
	}
	
	private void initRadioGroup() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton0:
					// Switching to the list tab only restores the date picker and filter icon;
					// nothing is reloaded.
					layoutInOutDetail.setVisibility(View.VISIBLE);
					scrollViewAnalyze.setVisibility(View.GONE);
					layoutDatStatInfo1.setVisibility(View.GONE);
					textViewMonth.setVisibility(View.VISIBLE);
					imageViewTitleRight.setVisibility(View.VISIBLE);
					break;
				case R.id.radioButton1:
					layoutInOutDetail.setVisibility(View.GONE);
					scrollViewAnalyze.setVisibility(View.VISIBLE);
					layoutDatStatInfo1.setVisibility(View.GONE);
					textViewMonth.setVisibility(View.INVISIBLE);
					imageViewTitleRight.setVisibility(View.INVISIBLE);
					// Each switch to this tab sends three requests, all through the single
					// httpThread field. Month "" asks for this month.
					analyzeMonthIndex = Calendar.getInstance().get(Calendar.MONTH);
					// As with a month tap, the day selected in an earlier month is cleared.
					dateIndex = -1;
					sendMonthStat(); //本月统计
					sendMonthStatDetail(""); //月统计明细
					sendBalance();
					break;
				default:
					break;
				}
			}
		});
	}

	/**Init inOutDetailTab*/
	@SuppressLint("InflateParams")
	private void initInOutDetailTab() {
		layoutInOutDetail = (LinearLayout) findViewById(R.id.layoutInOutDetail);
		textViewIncome = (TextView) findViewById(R.id.textViewIncome);
		textViewOutcome = (TextView) findViewById(R.id.textViewOutcome);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		// Mode BOTH allows a pull-down reload and a pull-up for the next page;
		// getTaxRecordListSuccess narrows this to PULL_FROM_END or DISABLED as pages run out.
		pullToRefreshListView.setPullToRefreshOverScrollEnabled(true);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listViewRecord != null) {
					if (pullToRefreshListView.isHeaderShown()) { //若是下拉刷新
						page = 1;
						list.clear();
						initListData();
					}
					
					// Both directions end here: after the reset above this loads page 1, otherwise
					// it loads the next page.
					sendTaxRecordList();
				}
			}
		});
		listViewRecord = pullToRefreshListView.getRefreshableView();
		
		// The empty view is added to the list's parent so setEmptyView can swap it with the list.
		// Its text stays invisible until the first result, so no empty message shows while
		// loading.
		View viewEmpty = LayoutInflater.from(this).inflate(R.layout.item_list_empty_view, null);
		textViewEmptyInfo = (TextView) viewEmpty.findViewById(R.id.textViewEmptyInfo);
		textViewEmptyInfo.setVisibility(View.INVISIBLE);
		viewEmpty.setVisibility(View.GONE);
		((ViewGroup) listViewRecord.getParent()).addView(viewEmpty);
		listViewRecord.setEmptyView(viewEmpty);
		listViewRecord.setSelector(android.R.color.transparent);
		listViewRecord.setOnItemClickListener(this);
		initListData();
	}
	
	
	/**
	 * Creates the adapter over the shared list only once; later calls just notify it, so any code
	 * that edits list must call this to redraw.
	 */
	private void initListData() {
		if (adapter == null) {
			adapter = new InOutDetailListAdapter(this, list);
			listViewRecord.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	/**Init analyzeTab*/
	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	private void initAnalyzeTab() {
		scrollViewAnalyze = (ScrollView) findViewById(R.id.scrollViewAnalyze);
		scrollViewAnalyze.setOnScrollChangeListener(this);
		
		// The ids run from 3 down to 0, so index i gets the label (i + 1) * scale in
		// getMonthStatSuccess.
		final int[] textViewMonthScaleIds = new int[] {
			R.id.textViewMonthScale3,
			R.id.textViewMonthScale2,
			R.id.textViewMonthScale1,
			R.id.textViewMonthScale0
		};
		for (int i = 0; i < textViewMonthScaleIds.length; i ++) {
			textViewMonthScale[i] = (TextView) findViewById(textViewMonthScaleIds[i]);
		}
		layoutInOutColumn = (LinearLayout) findViewById(R.id.layoutInOutColumn);
		layoutInOutColumn.forceLayout();
		final int[] layoutMonthIds = new int[] {
			R.id.layoutMonth0,
			R.id.layoutMonth1,
			R.id.layoutMonth2,
			R.id.layoutMonth3,
			R.id.layoutMonth4,
			R.id.layoutMonth5,
			R.id.layoutMonth6,
			R.id.layoutMonth7,
			R.id.layoutMonth8,
			R.id.layoutMonth9,
			R.id.layoutMonth10,
			R.id.layoutMonth11
		};
		final int[] imageViewMonthIncomeIds = new int[] {
			R.id.imageViewMonthIncome0,
			R.id.imageViewMonthIncome1,
			R.id.imageViewMonthIncome2,
			R.id.imageViewMonthIncome3,
			R.id.imageViewMonthIncome4,
			R.id.imageViewMonthIncome5,
			R.id.imageViewMonthIncome6,
			R.id.imageViewMonthIncome7,
			R.id.imageViewMonthIncome8,
			R.id.imageViewMonthIncome9,
			R.id.imageViewMonthIncome10,
			R.id.imageViewMonthIncome11
		};
		final int[] imageViewMonthOutcomeIds = new int[] {
			R.id.imageViewMonthOutcome0,
			R.id.imageViewMonthOutcome1,
			R.id.imageViewMonthOutcome2,
			R.id.imageViewMonthOutcome3,
			R.id.imageViewMonthOutcome4,
			R.id.imageViewMonthOutcome5,
			R.id.imageViewMonthOutcome6,
			R.id.imageViewMonthOutcome7,
			R.id.imageViewMonthOutcome8,
			R.id.imageViewMonthOutcome9,
			R.id.imageViewMonthOutcome10,
			R.id.imageViewMonthOutcome11
		};
		// The three id arrays are parallel, so index i is month i; the month layout is the tap
		// target for that month's bars.
		for (int i = 0; i < imageViewMonthIncomeIds.length; i ++) {
			layoutMonth[i] = (LinearLayout) findViewById(layoutMonthIds[i]);
			layoutMonth[i].setOnClickListener(this);
			imageViewMonthIncome[i] = (ImageView) findViewById(imageViewMonthIncomeIds[i]);
			imageViewMonthOutcome[i] = (ImageView) findViewById(imageViewMonthOutcomeIds[i]);
		}
		layoutMonthInfo = (LinearLayout) findViewById(R.id.layoutMonthInfo);
		textViewMonthInfoMonth = (TextView) findViewById(R.id.textViewMonthInfoMonth);
		textViewMonthInfoIncome = (TextView) findViewById(R.id.textViewMonthInfoIncome);
		textViewMonthInfoOutcome = (TextView) findViewById(R.id.textViewMonthInfoOutcome);
		layoutDatStatInfo = (LinearLayout) findViewById(R.id.layoutDatStatInfo0);
		textViewDatStatMonth = (TextView) findViewById(R.id.textViewDatStatMonth);
		textViewDatStatIncome = (TextView) findViewById(R.id.textViewDatStatIncome);
		textViewDatStatOutcome = (TextView) findViewById(R.id.textViewDatStatOutcome);
		layoutDatStatInfo1 = (LinearLayout) findViewById(R.id.layoutDatStatInfo1);
		textViewDatStatMonth1 = (TextView) findViewById(R.id.textViewDatStatMonth1);
		textViewDatStatIncome1 = (TextView) findViewById(R.id.textViewDatStatIncome1);
		textViewDatStatOutcome1 = (TextView) findViewById(R.id.textViewDatStatOutcome1);
		final int[] textViewDatStatScaleIds = new int[] {
			R.id.textViewDatStatScale3,
			R.id.textViewDatStatScale2,
			R.id.textViewDatStatScale1,
			R.id.textViewDatStatScale0
		};
		for (int i = 0; i < textViewDatStatScaleIds.length; i ++) {
			textViewDatStatScale[i] = (TextView) findViewById(textViewDatStatScaleIds[i]);
		}
		imageViewDatStat = (ImageView) findViewById(R.id.imageViewDatStat);
		// Touches on the daily chart select a day in onTouch.
		imageViewDatStat.setOnTouchListener(this);
		textViewMaxDate = (TextView) findViewById(R.id.textViewMaxDate);
		layoutDateInfo = (LinearLayout) findViewById(R.id.layoutDateInfo);
		textViewDateInfoDate = (TextView) findViewById(R.id.textViewDateInfoDate);
		textViewDateInfoIncome = (TextView) findViewById(R.id.textViewDateInfoIncome);
		imageViewTradeRare = (ImageView) findViewById(R.id.imageViewTradeRare);
		textViewTradeRareEmpty = (TextView) findViewById(R.id.textViewTradeRareEmpty);
		final int[] layoutTradeRareIds = new int[] {
			R.id.layoutTradeRareType1,
			R.id.layoutTradeRareType2,
			R.id.layoutTradeRareType3,
			R.id.layoutTradeRareType4,
			R.id.layoutTradeRareType5
		};
		final int[] textViewTradeRareColorIds = new int[] {
			R.id.textViewTradeRareColor1,
			R.id.textViewTradeRareColor2,
			R.id.textViewTradeRareColor3,
			R.id.textViewTradeRareColor4,
			R.id.textViewTradeRareColor5
		};
		final int[] textViewTradeRareIds = new int[] {
			R.id.textViewTradeRareType1,
			R.id.textViewTradeRareType2,
			R.id.textViewTradeRareType3,
			R.id.textViewTradeRareType4,
			R.id.textViewTradeRareType5
		};
		for (int i = 0; i < layoutTradeRareIds.length; i ++) {
			layoutTradeRare[i] = (LinearLayout) findViewById(layoutTradeRareIds[i]);
			textViewTradeRareColor[i] = (TextView) findViewById(textViewTradeRareColorIds[i]);
			textViewTradeRare[i] = (TextView) findViewById(textViewTradeRareIds[i]);
		}
		
		// The ranking list gets its own empty view, which the list shows while its adapter holds
		// no rows.
		listViewEnterRank = (ScrollViewListView) findViewById(R.id.listViewEnterRank);
		listViewEnterRank.setSelector(android.R.color.transparent);
		View viewEmpty = LayoutInflater.from(this).inflate(R.layout.item_list_empty_view, null);
		viewEmpty.setVisibility(View.GONE);
		((ViewGroup) listViewEnterRank.getParent()).addView(viewEmpty);
		listViewEnterRank.setEmptyView(viewEmpty);
	}
	/**Init bottoms*/
	private void initBottoms() {
		final int[] bottomLayoutIds = new int[] {
			R.id.layoutBottom0,
			R.id.layoutBottom1,
			R.id.layoutBottom2
		};
		final int[] bottomImageViewIds = new int[] {
			R.id.imageViewBottom0,
			R.id.imageViewBottom1,
			R.id.imageViewBottom2
		};
		final int[] bottomTextViewIds = new int[] {
			R.id.textViewBottom0,
			R.id.textViewBottom1,
			R.id.textViewBottom2
		};
		layoutBottom = new RelativeLayout[bottomLayoutIds.length];
		ImageView[] ivMainBottoms = new ImageView[bottomImageViewIds.length];
		TextView[] tvMainBottoms = new TextView[bottomTextViewIds.length];
		for (int i = 0; i < bottomLayoutIds.length; i ++) {
			layoutBottom[i] = (RelativeLayout) findViewById(bottomLayoutIds[i]);
			layoutBottom[i].setOnClickListener(this);
			ivMainBottoms[i] = (ImageView) findViewById(bottomImageViewIds[i]);
			tvMainBottoms[i] = (TextView) findViewById(bottomTextViewIds[i]);
		}
		// Highlights the bottom tab at bottomIndex 1, the entry for this screen, which is why case
		// 1 in onClick does nothing.
		ivMainBottoms[bottomIndex].setImageResource(R.mipmap.bottomicon1s);
		tvMainBottoms[bottomIndex].setTextColor(res.getColor(R.color.mainColor));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the record list opens a detail screen, by storing the tapped row on app.taxRecord
		// first.
		if (parent == listViewRecord) {
			position --; //Position of header doesn't count
			// Footer rows give positions past the end of list, and this bound skips them.
			if (position < list.size()) {
				app.taxRecord = list.get(position);
				changeActivity(TaxRecordContentActivity.class);
			}
		}
	}
	
	/**Activity callback*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing. Both accepted results reset paging, empty the list,
		// start a fresh pull refresh with message 30 and request new totals.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_DATE_PERIOD:
				textViewMonth.setText(app.datePeriod.showName);
				list.clear();
				page = 1;
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				textViewEmptyInfo.setVisibility(View.INVISIBLE);
				initListData();
				handler.sendEmptyMessage(30);
				sendBalance();
				break;
			case REQUEST_CODE_FILTER:
				list.clear();
				page = 1;
				initListData();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				textViewEmptyInfo.setVisibility(View.INVISIBLE);
				handler.sendEmptyMessage(30);
				sendBalance();
				// The filter icon switches to its marked image when any of the five text fields is
				// non-empty; ctyId is not checked.
				if (app.advanceFilter != null) {
					if (app.advanceFilter.ename.length() > 0
						|| app.advanceFilter.num.length() > 0
						|| app.advanceFilter.smoney.length() > 0
						|| app.advanceFilter.emoney.length() > 0
						|| app.advanceFilter.type.length() > 0) {
						imageViewTitleRight.setImageResource(R.mipmap.filtericon1);
					} else {
						imageViewTitleRight.setImageResource(R.mipmap.filtericon);
					}
				} else {
					imageViewTitleRight.setImageResource(R.mipmap.filtericon);
				}
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == textViewMonth) {
			startActivityForResult(new Intent(this, SelectDatePeriodActivity.class), 
					REQUEST_CODE_SELECT_DATE_PERIOD);
		} else if (v == imageViewTitleRight) {
			startActivityForResult(new Intent(this, AdvanceFilterActivity.class), 
					REQUEST_CODE_FILTER);
		} else {
			// On a month tap, analyzeMonthStr becomes the first day of month i of this year as
			// yyyyMMdd. The bubble moves at once using the existing monthly data, and that month's
			// daily detail is requested. Only enabled months get taps, and getMonthStatSuccess
			// disables months past the end of its list.
			for (int i = 0; i < layoutMonth.length; i ++) {
				if (v == layoutMonth[i]) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.MONTH, i);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					analyzeMonthStr = sdf.format(cal.getTime());
					analyzeMonthIndex = i;
					
					initMonthInfoContent();
					sendMonthStatDetail(analyzeMonthStr);
					// Clears the selected day before the detail reply redraws the chart, so the
					// day bubble is hidden for the new month.
					dateIndex = -1;
					break;
				}
			}
			
			// Bottom tabs 0 and 2 switch screens with no transition animation.
			for (int i = 0; i < layoutBottom.length; i ++) {
				if (v == layoutBottom[i]) {
					switch (i) {
					case 0:
						changeActivity(MainActivity.class);
						overridePendingTransition(0, 0);
						break;
					case 1:
						break;
					case 2:
						changeActivity(SettingListActivity.class);
						overridePendingTransition(0, 0);
						break;
					}
					break;
				}
			}
		}
	}

	/**
	 * Zero-based day picked on the daily chart, or -1 for none; it indexes money and topY.
	 */
	private int dateIndex = -1;
	private ViewTreeObserver.OnGlobalLayoutListener monthInfoLayoutListener, dateInfoLayoutListener; //信息框布局监听
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Finds the day column whose x, i * xSep, lies within half a column of the touch. With
		// xSep 20, a touch at x 47 matches i 2 (|47 - 40| = 7 <= 10), which is day 3. A touch
		// outside every column leaves dateIndex unchanged. The chart is then redrawn in full,
		// which also places the day bubble.
		if (v == imageViewDatStat) {
			float x = event.getX();
			if (money == null) {
				return false;
			}
			for (int i = 0; i < money.length; i ++) {
				if (Math.abs(x - xSep * i) <= xSep / 2) {
					dateIndex = i;
					break;
				}
			}
			initDatStatContent();
		} else if (v == scrollViewAnalyze) { //滚动分析视图
			if (scrollViewAnalyze.getScrollY() > layoutDatStatInfo.getTop()) {
				layoutDatStatInfo1.setVisibility(View.VISIBLE);
			} else {
				layoutDatStatInfo1.setVisibility(View.GONE);
			}
		}
		// Returning false leaves the event to the view's own handling.
		return false;
	}
	
	@Override
	public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Shows the pinned copy of the period header once the scroll passes the top of the inline
		// header, and hides it again when scrolled back.
		if (v == scrollViewAnalyze) { //滚动分析视图
			if (scrollViewAnalyze.getScrollY() > layoutDatStatInfo.getTop()) {
				layoutDatStatInfo1.setVisibility(View.VISIBLE);
			} else {
				layoutDatStatInfo1.setVisibility(View.GONE);
			}
		}
	}

	
	
	
	/**
	 * @param type 请求类型
	 */
	@Override
	public void doResponse(byte requestType, String value) {
		// No views are touched here; each success is passed to handler by message number.
		super.doResponse(requestType, value);
		
		try {
			switch (requestType) {
			// A failed list request also sends message 31 to stop the refresh animation; the other
			// failed requests leave the views as they were.
			case RequestCommand.TAX_RECORD_LIST:
				taxRecordListBean = Response.parseTaxRecordList(value);
				if (taxRecordListBean.success) {
					handler.sendEmptyMessage(0);
				} else {
					// For code CODE_NOT_LOGIN, message 200 is sent and then message 100 with the
					// server text as well.
					if (taxRecordListBean.code.equals(ResultBean.CODE_NOT_LOGIN)) {
						errorHandler.sendEmptyMessage(200);
					}
					resMsg = taxRecordListBean.msg;
					errorHandler.sendEmptyMessage(100);
					handler.sendEmptyMessage(31);
				}
				break;
			case RequestCommand.BALANCE:
				balanceBean = Response.parseBalance(value);
				if (balanceBean.success) {
					handler.sendEmptyMessage(3);
				} else {
					if (balanceBean.code.equals(ResultBean.CODE_NOT_LOGIN)) {
						errorHandler.sendEmptyMessage(200);
					}
					resMsg = balanceBean.msg;
					errorHandler.sendEmptyMessage(100);
				}
				break;
			case RequestCommand.MONTH_STAT:
				monthStatBean = Response.parseMonthStat(value);
				if (monthStatBean.success) {
					handler.sendEmptyMessage(1);
				} else {
					if (monthStatBean.code.equals(ResultBean.CODE_NOT_LOGIN)) {
						errorHandler.sendEmptyMessage(200);
					}
					resMsg = monthStatBean.msg;
					errorHandler.sendEmptyMessage(100);
				}
				break;
			case RequestCommand.MONTH_STAT_DETAIL:
				monthStatDetailBean = Response.parseMonthStatDetail(value);
				if (monthStatDetailBean.success) {
					handler.sendEmptyMessage(2);
				} else {
					if (monthStatDetailBean.code.equals(ResultBean.CODE_NOT_LOGIN)) {
						errorHandler.sendEmptyMessage(200);
					}
					resMsg = monthStatDetailBean.msg;
					errorHandler.sendEmptyMessage(100);
				}
				break;
			}
			} catch (Exception e) {
			// Any exception, for example while parsing value, is reported as error 101.
			errorHandler.sendEmptyMessage(101);
			if (HFApplication.isInTestMode) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	@Override
	public void doError(int errorCode) {
		super.doError(errorCode);
		// Transport errors stop the pull-to-refresh animation after the superclass has reported
		// them.
		handler.sendEmptyMessage(31);
	}
	
	@Override
	public void doError(String value) {
		super.doError(value);
		handler.sendEmptyMessage(31);
	}

	
	
	/**
	 * Holds the activity weakly, so queued messages do not keep a finished screen alive; a cleared
	 * reference turns each message into a no-op. Message 0 is a list page, 1 the monthly stats, 2
	 * the month detail, 3 the totals, 30 starts refreshing and 31 ends it.
	 */
	private static class MyHandler extends Handler {
		
		private WeakReference<InOutDetailActivity> reference;
		
		private MyHandler(InOutDetailActivity activity) {
			reference = new WeakReference<InOutDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			InOutDetailActivity activity = reference.get();
			switch (msg.what) {
			case 0:
				if (activity != null) {
					activity.getTaxRecordListSuccess();
				}
				break;
			case 3:
				if (activity != null) {
					activity.getBalanceSuccess();
				}
				break;
			case 1:
				if (activity != null) {
					activity.getMonthStatSuccess();
				}
				break;
			case 2:
				if (activity != null) {
					activity.getMonthStatDetailSuccess();
				}
				break;
			case 30:
				if (activity != null) {
					activity.pullToRefreshListView.setRefreshing();
				}
				break;
			case 31:
				if (activity != null) {
					activity.pullToRefreshListView.onRefreshComplete();
				}
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	/**
	 * Created during field initialisation on the thread building the activity, so its messages run
	 * on that thread's looper.
	 */
	private MyHandler handler = new MyHandler(this);
	
	
	
	
	/**交易记录列表获取成功*/
	private void getTaxRecordListSuccess() {
		// If the reply came within 1000 ms, the thread sleeps a further full 1000 ms rather than
		// the remainder, so a 300 ms reply keeps the spinner up for about 1300 ms.
		final int REFRESH_EXTRA_TIME = 1000; //刷新最小时间
		long refreshTime = System.currentTimeMillis() - startRefreshTime;
		if (refreshTime < REFRESH_EXTRA_TIME) {
			try {
				Thread.sleep(REFRESH_EXTRA_TIME);
			} catch (Exception e) {
			}
		}
		// Saved before rows are added, so the selection can be moved on from where the user was.
		final int firstVisiblePosition = listViewRecord.getFirstVisiblePosition();
		
		pullToRefreshListView.onRefreshComplete();
		// From this point an empty list may show its message.
		textViewEmptyInfo.setVisibility(View.VISIBLE);
		if (taxRecordListBean.list.size() > 0) {
			page ++;
			list.addAll(taxRecordListBean.list);
			// count is the server's total number of rows; once the accumulated rows reach it,
			// pulling stops and the end-of-list footer is shown.
			if (list.size() == taxRecordListBean.count) { //无更多数据了
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				
				// The footer is added only while exactly two footers are present, so repeated
				// end-of-data results do not stack it.
				if (listViewRecord.getFooterViewsCount() == 2) {
					viewFooter = getLayoutInflater().inflate(R.layout.item_listview_footer, null);
					listViewRecord.addFooterView(viewFooter);
				}
			} else { //有更多数据
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				
				if (viewFooter != null) {
					listViewRecord.removeFooterView(viewFooter);
				}
			}
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			
			if (listViewRecord.getFooterViewsCount() == 2) {
				viewFooter = getLayoutInflater().inflate(R.layout.item_listview_footer, null);
				listViewRecord.addFooterView(viewFooter);
			}
		}
		initListData();
		// page has already been incremented, so page > 2 means a second or later page was
		// appended. The list then moves down by up to three rows so the new rows come into view.
		if (page > 2) {
			final int pageSize = taxRecordListBean.list.size();
			if (pageSize > 0) { //刷新定位
				if (pageSize >= 3) {
					listViewRecord.setSelection(firstVisiblePosition + 3);
				} else if (pageSize >= 2) {
					listViewRecord.setSelection(firstVisiblePosition + 2);
				} else {
					listViewRecord.setSelection(firstVisiblePosition + 1);
				}
			}
		}
	}
	/**
	 * Selects the last month in the list, picks one scale shared by income and expense, labels
	 * four grid lines and sizes every bar.
	 */
	private void getMonthStatSuccess() {
		final ArrayList<HFMonthStatItem> list = monthStatBean.list;
		if (list.size() > 0) {
			analyzeMonthIndex = list.size() - 1;
		}
		
		int scale = 1;
		
		double max = 0;
		for (int i = 0; i < list.size(); i ++) {
			HFMonthStatItem item = list.get(i);
			if (max < item.income) {
				max = item.income;
			}
			if (max < item.outcome) {
				max = item.outcome;
			}
		}
		
		// The scale is chosen from the largest value in units of 10,000. For example, a max of
		// 230000 gives 23 and scale 10, so the labels read 10, 20, 30 and 40 and the full column
		// height stands for 5 x scale = 50.
		int maxWanYuan = (int) (max / 10000);
		if (maxWanYuan >= 5) {
			if (maxWanYuan < 10) {
				scale = 2;
			} else if (maxWanYuan <= 20) {
				scale = 5;
			} else if (maxWanYuan < 50) {
				scale = 10;
			} else if (maxWanYuan < 100) {
				scale = 20;
			} else if (maxWanYuan <= 200) {
				scale = 50;
			} else if (maxWanYuan < 500) {
				scale = 100;
			} else if (maxWanYuan < 1000) {
				scale = 200;
			} else if (maxWanYuan <= 2000) {
				scale = 500;
			} else if (maxWanYuan < 5000) {
				scale = 1000;
			} else if (maxWanYuan < 10000) {
				scale = 2000;
			} else if (maxWanYuan <= 20000) {
				scale = 5000;
			} else if (maxWanYuan < 50000) {
				scale = 10000;
			} else if (maxWanYuan < 100000) {
				scale = 20000;
			} else if (maxWanYuan <= 200000) {
				scale = 50000;
			} else if (maxWanYuan < 500000) {
				scale = 100000;
			} else if (maxWanYuan < 1000000) {
				scale = 200000;
			} else if (maxWanYuan <= 2000000) {
				scale = 500000;
			} else if (maxWanYuan < 5000000) {
				scale = 1000000;
			} else if (maxWanYuan < 10000000) {
				scale = 2000000;
			}
		}
		for (int i = 0; i < textViewMonthScale.length; i ++) {
			textViewMonthScale[i].setText("" + ((i + 1) * scale));
		}
		
		layoutInOutColumn.forceLayout();
		// A height of 0 means the column area has not been laid out yet; the bars then keep their
		// earlier sizes and monthTopY is not updated.
		final int LAYOUT_HEIGHT = layoutInOutColumn.getHeight();
		for (int i = 0; i < imageViewMonthIncome.length; i ++) {
			if (i < list.size()) {
				layoutMonth[i].setEnabled(true);
				imageViewMonthIncome[i].setVisibility(View.VISIBLE);
				imageViewMonthOutcome[i].setVisibility(View.VISIBLE);
				HFMonthStatItem item = list.get(i);
				if (LAYOUT_HEIGHT > 0) {
					LinearLayout.LayoutParams incomeParams = (LinearLayout.LayoutParams) imageViewMonthIncome[i].getLayoutParams();
					// A month of 230000 with scale 10 and a height of 400 gets (23 / 50) * 400 =
					// 184 px.
					incomeParams.height = (int) (((item.income / 10000) / (scale * 5)) * LAYOUT_HEIGHT);
					imageViewMonthIncome[i].setLayoutParams(incomeParams);
					LinearLayout.LayoutParams outcomeParams = (LinearLayout.LayoutParams) imageViewMonthOutcome[i].getLayoutParams();
					outcomeParams.height = (int) ((item.outcome / 10000) / (scale * 5) * LAYOUT_HEIGHT);
					imageViewMonthOutcome[i].setLayoutParams(outcomeParams);
					
					monthTopY[i] = (incomeParams.height > outcomeParams.height ? incomeParams.height : outcomeParams.height);
				}
			} else {
				// Months without data are disabled, so their taps never reach onClick and
				// analyzeMonthIndex stays within the list.
				layoutMonth[i].setEnabled(false);
				monthTopY[i] = 0;
				imageViewMonthIncome[i].setVisibility(View.INVISIBLE);
				imageViewMonthOutcome[i].setVisibility(View.INVISIBLE);
			}
		}
		
		// Delayed so that the new bar sizes are laid out before the bubble is placed.
		layoutMonthInfo.postDelayed(new Runnable() {
			public void run() {
				initMonthInfoContent();
			}
		}, 100);
	}
	/**
	 * Init monthInfo content
	 */
	private void initMonthInfoContent() {
		// Fills the month bubble in units of 10,000, truncated, for analyzeMonthIndex, which must
		// be a valid index into monthStatBean.list.
		if (monthStatBean != null && monthStatBean.list.size() > 0) {
			layoutMonthInfo.setVisibility(View.VISIBLE);
			textViewMonthInfoMonth.setText((analyzeMonthIndex + 1) + "月份");
			HFMonthStatItem item = monthStatBean.list.get(analyzeMonthIndex);
			textViewMonthInfoIncome.setText(((int) (item.income / 10000)) + "万元");
			textViewMonthInfoOutcome.setText(((int) (item.outcome / 10000)) + "万元");
			layoutMonthInfo.forceLayout();
			layoutInOutColumn.forceLayout();
			// The listener reads the current month, so the one added before is replaced.
			layoutMonthInfo.getViewTreeObserver().removeOnGlobalLayoutListener(monthInfoLayoutListener);
			monthInfoLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							// Each of the twelve columns takes an equal share of the width.
							final int WIDTH = layoutInOutColumn.getWidth() / 12;
							
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutMonthInfo.getLayoutParams();
							int oldLeftMargin = lp.leftMargin;
							if (analyzeMonthIndex == -1) {
								return;
							}
							// Months 0 to 5 get a bubble opening right, at the column's left edge
							// plus 6. Later months open left, with the bubble's right edge 12 px
							// past the column centre. With a column width of 60, month 8 and a
							// bubble width of 200, that gives 480 + 30 + 12 - 200 = 322.
							if (analyzeMonthIndex < 6) {
								layoutMonthInfo.setBackgroundResource(R.mipmap.rightcontentbg);
								lp.leftMargin = WIDTH * analyzeMonthIndex + 6;
							} else {
								layoutMonthInfo.setBackgroundResource(R.mipmap.leftcontentbg);
								int measuredWidth = layoutMonthInfo.getMeasuredWidth();
								// Before its first layout the bubble has no measured width, so it
								// is measured here.
								if (measuredWidth == 0) {
									layoutMonthInfo.requestLayout();
									layoutMonthInfo.measure(0, layoutMonthInfo.getHeight());
									measuredWidth = layoutMonthInfo.getMeasuredWidth();
								}
								lp.leftMargin = analyzeMonthIndex * WIDTH + WIDTH / 2 + 12 - measuredWidth;
							}
							
							// The params are set only when the left margin changes, because
							// setting them requests another layout, which would fire this listener
							// again.
							if (oldLeftMargin != lp.leftMargin) {
								// The bubble sits 10 px above the taller bar, clamped between 0
								// and the column height minus 170.
								int top = layoutInOutColumn.getHeight() - monthTopY[analyzeMonthIndex] - layoutMonthInfo.getHeight() - 10;
								lp.topMargin = (top < 0 ? 0 : (top > layoutInOutColumn.getHeight() - 170 ? layoutInOutColumn.getHeight() - 170 : top));
								layoutMonthInfo.setLayoutParams(lp);
							}
						}
					};
			layoutMonthInfo.getViewTreeObserver().addOnGlobalLayoutListener(monthInfoLayoutListener);
		} else {
			layoutMonthInfo.setVisibility(View.GONE);
		}
	}
	private void getMonthStatDetailSuccess() {
		// Draws the detail charts first, because that sets maxDate for the month balance request
		// sent next.
		initDatStat();
		sendBalanceMonth();
	}
	/**
	 * Number of days in the analysed month, 31 until initDatStat runs; it sizes money and topY and
	 * ends the balance period.
	 */
	private int maxDate = 31;
	/**
	 * Text running from the first to the last day of that month, shown in both the inline and the
	 * pinned header.
	 */
	private String monthPeriodStr = "";
	/**init dateStat*/
	private void initDatStat() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		try {
			// Day 1 is set before the maximum is read, so the day count is that of the chosen
			// month and is not shifted by today's day.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, analyzeMonthIndex);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			monthPeriodStr = sdf.format(cal.getTime()) + " — ";
			cal.set(Calendar.DAY_OF_MONTH, maxDate);
			monthPeriodStr += sdf.format(cal.getTime());
			textViewMaxDate.setText(maxDate + "");
			if (HFApplication.isInTestMode) {
				System.out.println("maxDate:" + maxDate + " monthPeriodStr:" + monthPeriodStr);
			}
		} catch (Exception e) {
			if (HFApplication.isInTestMode) {
				e.printStackTrace();
			}
		}
		textViewDatStatMonth.setText(monthPeriodStr);
		textViewDatStatMonth1.setText(monthPeriodStr);
		initDatStatContent();
		initTradeRareContent();
		initEnterRankListData();
		// Scrolls back to the top once the charts have been redrawn.
		scrollViewAnalyze.postDelayed(new Runnable() {
			public void run() {
				scrollViewAnalyze.smoothScrollTo(0, 0);
			}
		}, 10);
	}
	/**
	 * 初始化时间段内收益图表
	 */
	private void initDatStatContent() {
		// Needs a laid-out image view, since createBitmap requires a width and height above zero;
		// money and topY are rebuilt on each call.
		imageViewDatStat.forceLayout();
		final int WIDTH = imageViewDatStat.getWidth();
		final int HEIGHT = imageViewDatStat.getHeight();
		Bitmap bmpStatPath = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_4444);
		ArrayList<HFDateStatItem> list = monthStatDetailBean.datStatList;
		money = new double[maxDate];
		topY = new int[maxDate];
		double max = 0;
		// Only the first maxDate entries are read. Characters 3 and 4 of date give the 1-based
		// day, stored at index day - 1, and days out of range are skipped.
		for (int i = 0; i < list.size() && i < maxDate; i ++) {
			HFDateStatItem item = list.get(i);
			if (item.date.length() < 5) { //无效
				continue;
			}
			int date = Integer.parseInt(item.date.substring(3, 5)); //第一天为01
			if (date <= 0 || date > maxDate) {
				continue;
			}
			money[date - 1] = item.money;
			if (max < money[date - 1]) {
				max = money[date - 1];
			}
		}
		int scale = 1;
		// An all-zero month uses a max of 1, so the scale lookup still yields 1.
		if (max == 0) {
			max = 1;
		}
		// Same steps as the monthly scale, but in whole yuan: a max of 3200 gives scale 1000,
		// labels from 0.1万 to 0.4万, and 5000 at the top of the chart.
		int iMax = (int) max;
		if (iMax >= 5) {
			if (iMax < 10) {
				scale = 2;
			} else if (iMax <= 20) {
				scale = 5;
			} else if (iMax < 50) {
				scale = 10;
			} else if (iMax < 100) {
				scale = 20;
			} else if (iMax <= 200) {
				scale = 50;
			} else if (iMax < 500) {
				scale = 100;
			} else if (iMax < 1000) {
				scale = 200;
			} else if (iMax <= 2000) {
				scale = 500;
			} else if (iMax < 5000) {
				scale = 1000;
			} else if (iMax < 10000) {
				scale = 2000;
			} else if (iMax <= 20000) {
				scale = 5000;
			} else if (iMax < 50000) {
				scale = 10000;
			} else if (iMax < 100000) {
				scale = 20000;
			} else if (iMax <= 200000) {
				scale = 50000;
			} else if (iMax < 500000) {
				scale = 100000;
			} else if (iMax < 1000000) {
				scale = 200000;
			} else if (iMax <= 2000000) {
				scale = 500000;
			} else if (iMax < 5000000) {
				scale = 1000000;
			} else if (iMax < 10000000) {
				scale = 2000000;
			} else if (iMax < 20000000) {
				scale = 5000000;
			} else if (iMax < 50000000) {
				scale = 10000000;
			} else if (iMax < 100000000) {
				scale = 20000000;
			}
		}
		DecimalFormat df = new DecimalFormat("0.###万"); //值格式化
		for (int i = 0; i < textViewDatStatScale.length; i ++) {
			// (i + 1) * scale is divided by 10000.0, so the labels are in 万 with up to three
			// decimals.
			textViewDatStatScale[i].setText(df.format((i + 1) * scale / 10000.0));
		}
		
		max = scale * 5;
		// Integer division, so 640 px over 31 days gives 20 px per column and leaves 20 px unused
		// on the right.
		xSep = WIDTH / maxDate;
		
		Path path = new Path();
		path.setFillType(Path.FillType.WINDING);
		
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);// 锯齿不显示
		linePaint.setStyle(Paint.Style.FILL);//充满
		linePaint.setColor(res.getColor(R.color.datStatLineColor)); //画笔颜色
		linePaint.setStrokeWidth(3); //画笔粗细
		
		Canvas canvas = new Canvas(bmpStatPath);
		// The top fifth stays empty, and y runs from TOP for money equal to max down to HEIGHT for
		// 0.
		final int TOP = HEIGHT / 5;
		
		path.moveTo(0, HEIGHT);
		// Draws a segment from each day to the next and traces the same points into path, whose
		// outline ends by dropping from the last day to the bottom.
		for (int i = 0, x = 0; i < money.length - 1; i ++, x += xSep) { //曲线及阴影
			// With HEIGHT 500, max 5000 and money 2500: (2500 * 500 * 4) / 5 / 5000 + 100 = 300.
			topY[i] = (int) ((((max - money[i]) * HEIGHT * 4) / 5 / max) + TOP);
			canvas.drawLine(x, (int) ((((max - money[i]) * HEIGHT * 4) / 5 / max) + TOP), 
					x + xSep, (int) ((((max - money[i + 1]) * HEIGHT * 4) / 5	/ max) + TOP), linePaint);
			
			path.lineTo(x, (int) ((((max - money[i]) * HEIGHT * 4) / 5 / max) + TOP));
			if (i == money.length - 2) {
				topY[i + 1] = (int) ((((max - money[i + 1]) * HEIGHT * 4) / 5 / max) + TOP);
				path.lineTo(x + xSep, (int) ((((max - money[i + 1]) * HEIGHT * 4) / 5 / max) + TOP));
				path.lineTo(x + xSep, HEIGHT);
			}
		}
		canvas.drawPath(path, linePaint);
		path.close();
		
		LinearGradient gradient = new LinearGradient(
				0, TOP, 
				0, HEIGHT, 
				res.getColor(R.color.gradientEndColor), 
				res.getColor(R.color.gradientStartColor), 
				Shader.TileMode.REPEAT
		);
		Paint gradientPaint = new Paint();
		gradientPaint.setShader(gradient);
		// SRC_ATOP limits the gradient to pixels already drawn in the bitmap, so it shades only
		// the filled area under the line.
		gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawPath(path, gradientPaint);
		
		imageViewDatStat.setImageBitmap(bmpStatPath);
		// Places the day bubble for dateIndex using the new topY.
		initDateInfoContent(); //信息
	}
	/**
	 * 初始化日情况信息
	 */
	private void initDateInfoContent() {
		// Shows the month, the day and the amount to two decimals for dateIndex.
		if (dateIndex != -1) {
			layoutDateInfo.setVisibility(View.VISIBLE);
			textViewDateInfoDate.setText((analyzeMonthIndex + 1) + "月" + (dateIndex + 1) + "日");
			DecimalFormat df = new DecimalFormat("0.00");
			textViewDateInfoIncome.setText(df.format(money[dateIndex]) + "元");
			layoutDateInfo.forceLayout();
			// The listener reads the current day, so the one added before is replaced.
			layoutDateInfo.getViewTreeObserver().removeOnGlobalLayoutListener(dateInfoLayoutListener);
			dateInfoLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutDateInfo.getLayoutParams();
							int oldLeftMargin = lp.leftMargin;
							// Measured with unspecified size, so the bubble's own width and height
							// are known.
							layoutDateInfo.measure(0, 0);
							if (dateIndex == -1) {
								return;
							}
							// Days with an index below 15 open right at their column position.
							// Later days open left, with the right edge 12 px past it: xSep 20,
							// index 20 and width 150 give 400 + 12 - 150 = 262.
							if (dateIndex < 15) {
								layoutDateInfo.setBackgroundResource(R.mipmap.rightcontentbg);
								lp.leftMargin = xSep * dateIndex; 
							} else {
								layoutDateInfo.setBackgroundResource(R.mipmap.leftcontentbg);
								lp.leftMargin = xSep * dateIndex + 12 - layoutDateInfo.getMeasuredWidth();
							}
							
							// The bubble's bottom sits on the day's point, clamped at the top of
							// the chart.
							lp.topMargin = topY[dateIndex] - layoutDateInfo.getMeasuredHeight();
							lp.topMargin = lp.topMargin < 0 ? 0 : lp.topMargin;
							// As with the month bubble, the params are set only when the left
							// margin changes, so this listener does not keep re-triggering layout.
							if (oldLeftMargin != lp.leftMargin) {
								layoutDateInfo.setLayoutParams(lp);
							}
						}
					};
			layoutDateInfo.getViewTreeObserver().addOnGlobalLayoutListener(dateInfoLayoutListener);
		} else {
			layoutDateInfo.setVisibility(View.GONE);
		}
	}
	/**
	 * 成交稀有度百分比图表
	 */
	private void initTradeRareContent() {
		// Each entry with money above zero gets a slice sized from its rate text.
		ArrayList<HFTradeRare> tradeRareList = monthStatDetailBean.tradeRareList;
		final int WIDTH = HFApplication.width/2;
		Bitmap bmpPercent = Bitmap.createBitmap(WIDTH, HFApplication.width/2, Bitmap.Config.ARGB_4444);
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 锯齿不显示
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		Canvas canvas = new Canvas(bmpPercent);
		// Entry i takes colour i, with type 2 before type 1 to match tradeRareTypes below; entry
		// indexes must stay below five, the size of this array and of the legend rows.
		int[] colorIDs = new int[] {
				R.color.transType2Color,
				R.color.transType1Color,
				R.color.transType3Color,
				R.color.transType4Color,
				R.color.transType5Color
		};
		float startAngle = 0;
		boolean hasData = false;
		for (int i = 0; i < tradeRareList.size(); i ++) {
			HFTradeRare item = tradeRareList.get(i);
			if (item.money <= 0) {
				continue;
			}
			// The trailing % is stripped, and the angle is percent x 3.6 plus 0.5, so "12.5%"
			// gives 45.5 degrees.
			double sweepAngle = Double.parseDouble(item.rate.substring(0, item.rate.length() - 1)) * 360.0 / 100.0 + 0.5;
			if (sweepAngle == 0) {
				sweepAngle = 1;
			}
			// Slices are cut short so their total never passes 360.
			if ((startAngle + sweepAngle) > 360) {
				sweepAngle = 360 - startAngle;
			}
			paint.setColor(res.getColor(colorIDs[i]));
			RectF oval = new RectF();
			oval.left = 0;
			oval.top = 0;
			oval.bottom = oval.right = WIDTH;
			canvas.drawArc(oval, startAngle, (float) sweepAngle, true, paint);
			startAngle = (float) (startAngle + sweepAngle);
			hasData = true;
		}
		
		// A white disc inset by 50 px on each side turns the pie into a ring.
		paint.setColor(res.getColor(R.color.white));
		RectF oval = new RectF();
		oval.top = oval.left = 50;
		oval.bottom = oval.right = WIDTH - 50;
		canvas.drawArc(oval, 0, 360, true, paint);
		
		imageViewTradeRare.setImageBitmap(bmpPercent);
		
		String[] tradeRareTypes = new String[] {
				res.getString(R.string.tradeRareType2),
				res.getString(R.string.tradeRareType1),
				res.getString(R.string.tradeRareType3),
				res.getString(R.string.tradeRareType4),
				res.getString(R.string.tradeRareType5)
		};
		for (int i = 0; i < layoutTradeRare.length; i ++) { //Init
			layoutTradeRare[i].setVisibility(View.GONE);
		}
		if (hasData) {
			imageViewTradeRare.setVisibility(View.VISIBLE);
			int count = 0;
			for (int i = 0; i < tradeRareList.size(); i ++) {
				HFTradeRare item = tradeRareList.get(i);
				// Legend rows fill in order from row 0, skipping entries with no money or a 0.0%
				// rate, while each row's colour and label follow the entry's index i.
				if (item.money > 0 && !item.rate.equals("0.0%")) {
					layoutTradeRare[count].setVisibility(View.VISIBLE);
					textViewTradeRareColor[count].setBackgroundColor(res.getColor(colorIDs[i]));
					textViewTradeRare[count].setText(item.rate + tradeRareTypes[i]);
					count ++;
				}
			}
			textViewTradeRareEmpty.setVisibility(View.GONE);
		} else {
			imageViewTradeRare.setVisibility(View.INVISIBLE);
			textViewTradeRareEmpty.setVisibility(View.VISIBLE);
		}
	}
	/**成交终端列表*/
	private ArrayList<HFEnterRank> enterRankList = new ArrayList<HFEnterRank>(); //成交终端列表
	private void initEnterRankListData() {
		// Copies the ranking into the list the adapter shares and finds the top amount, which the
		// adapter receives at creation or through setMax afterwards.
		enterRankList.clear();
		enterRankList.addAll(monthStatDetailBean.enterRankList);
		double max = 0;
		for (int i = 0; i < enterRankList.size(); i ++) {
			HFEnterRank rank = enterRankList.get(i);
			if (max < rank.money) {
				max = rank.money;
			}
		}
		if (enterRankListAdapter == null) {
			enterRankListAdapter = new EnterRankListAdapter(this, enterRankList, max);
			listViewEnterRank.setAdapter(enterRankListAdapter);
		} else {
			enterRankListAdapter.setMax(max);
		}
	}
	/**
	 * 收支情况
	 */
	private void getBalanceSuccess() {
		// Both tabs send BALANCE, so the reply goes to whichever tab is visible when it arrives:
		// the analysis headers, inline and pinned, or the list tab totals.
		if (scrollViewAnalyze.getVisibility() == View.VISIBLE) {
			textViewDatStatIncome.setText("+ " + FormatUtils.formatDecimal(balanceBean.content.income));
			textViewDatStatOutcome.setText("- " + FormatUtils.formatDecimal(balanceBean.content.outcome));
			
			textViewDatStatIncome1.setText("+ " + FormatUtils.formatDecimal(balanceBean.content.income));
			textViewDatStatOutcome1.setText("- " + FormatUtils.formatDecimal(balanceBean.content.outcome));
		} else {
			textViewIncome.setText("+ " + FormatUtils.formatDecimal(balanceBean.content.income));
			textViewOutcome.setText("- " + FormatUtils.formatDecimal(balanceBean.content.outcome));
		}
	}
	
	/*********退出处理***************/
	private static boolean isExit = false;
	/**
	 * Static, so the back-press state is shared by every instance of this screen.
	 */
	private static boolean hasTask = false;
	Runnable task = new Runnable() {
	public void run() {
		// Closes the two-second window for a second back press.
		isExit = false;
		hasTask = false;
	} };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a hint and opens a 2000 ms window, and a second press inside
		// it calls quitApp. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				showToast(R.string.reClickToQuit);
				// hasTask is set while the task is posted and cleared when it runs, so only one is
				// pending at a time.
				if (!hasTask) {
					hasTask = true;
					handler.postDelayed(task, 2000);
				}
			} else {
				quitApp();
			}
			return true;
		} 
		
		return false;
	}


}
