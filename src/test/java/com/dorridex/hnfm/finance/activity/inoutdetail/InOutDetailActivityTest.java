/*
 * Checks the income and outcome screen's list tab and analysis tab against the server's own
 * answers. server() fetches the same finance actions for the signed-in session, and each test
 * compares them with what the screen shows. The main looper runs only when a test idles it, so the
 * helpers pair each action with an idle or a waitUntil. openFromHomeTab starts the screen and
 * waits for its first page, openAnalysis switches to the chart tab and waits for the year and
 * month data, and tapMonth and touchChart pick a month and a day. The filter panel's tests also
 * use openFromHomeTab.
 */
package com.dorridex.hnfm.finance.activity.inoutdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.hnfm.finance.activity.funds.TaxRecordContentActivity;
import com.dorridex.hnfm.finance.activity.setting.SettingListActivity;
import com.dorridex.hnfm.finance.adapter.EnterRankListAdapter;
import com.dorridex.hnfm.finance.model.HFEnterRank;
import com.dorridex.hnfm.finance.model.HFTaxRecord;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.utils.FormatUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InOutDetailActivityTest extends TestSupport {

    @Test
    public void listTabShowsThisMonthsTotalsPagesItsRecordsFromTheEndAndOpensARecord() throws Exception {
        TestSupport.signIn();
        InOutDetailActivity screen = openFromHomeTab();
        LocalDate today = LocalDate.now();
        // The list starts on this month, from its first day to today, in the query form the server
        // takes.
        String period = "&stime=" + today.withDayOfMonth(1) + "&etime=" + today;

        assertEquals("本月", text(screen, R.id.textViewMonth));
        assertTotals(screen, R.id.textViewIncome, R.id.textViewOutcome, server("balance", period));
        int count = server("page", period).getInt("count"); // over 10: the data has 13 records today
        // A page holds ten records, and pulls from the end add more until all count are shown.
        assertEquals(10, records(screen).size());
        while (records(screen).size() < count) {
            int shown = records(screen).size();
            pullFromEnd(screen);
            // Each pass waits until the list has grown beyond what it showed before that pull.
            waitUntil(() -> records(screen).size() > shown);
        }
        assertEquals(count, records(screen).size());

        ListView list = pullToRefreshList(screen);
        // Scrolls back to the top and lays the list out, so child 1 is the first record's row.
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1)); // 0 is the header
        assertEquals(TaxRecordContentActivity.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
        // The tap hands the record itself, not a copy, to the detail screen through
        // app().taxRecord.
        assertSame(records(screen).get(0), app().taxRecord);
    }

    @Test
    public void periodChosenFromTheTitleReloadsListAndTotals() throws Exception {
        TestSupport.signIn();
        InOutDetailActivity screen = openFromHomeTab();
        click(screen, R.id.textViewMonth);
        Intent request = TestSupport.nextStarted(screen);
        SelectDatePeriodActivity panel = TestSupport.start(SelectDatePeriodActivity.class, request);
        click(panel, R.id.textViewDateSelect01); // 上月
        click(panel, R.id.buttonOk);

        // Last month runs from its first day to its own last, so a month of 30 days ends on the
        // 30th.
        LocalDate month = LocalDate.now().minusMonths(1);
        String period = "&stime=" + month.withDayOfMonth(1) + "&etime=" + month.withDayOfMonth(month.lengthOfMonth());
        JSONObject balance = server("balance", period);
        // Delivers the panel's OK to the screen, which reloads the list and totals for the chosen
        // period.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        awaitPage(screen);

        assertEquals("上月", text(screen, R.id.textViewMonth));
        assertTotals(screen, R.id.textViewIncome, R.id.textViewOutcome, balance);
        // Only the first page is loaded, so at most ten records show.
        assertEquals(Math.min(10, server("page", period).getInt("count")), records(screen).size());
        for (HFTaxRecord record : records(screen)) {
            // The first seven characters of the ISO date are the year and month, and each pay time
            // must start with them.
            assertTrue(record.payTime, record.payTime.startsWith(month.toString().substring(0, 7)));
        }
    }

    @Test
    public void filterFromTheTitleIconReloadsListAndTotalsAndMarksTheIcon() throws Exception {
        TestSupport.signIn();
        InOutDetailActivity screen = openFromHomeTab();
        ImageView icon = screen.findViewById(R.id.imageViewTitleRight);
        // The plain filter icon shows while no filter is set; filtericon1 marks an active one, and
        // an empty filter brings the plain icon back.
        assertEquals(R.mipmap.filtericon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Intent request = filter(screen, "鑫盛");
        LocalDate today = LocalDate.now();
        // The company name goes into the query URL-encoded as UTF-8.
        String query = "&stime=" + today.withDayOfMonth(1) + "&etime=" + today
                + "&ename=" + URLEncoder.encode("鑫盛", "UTF-8");
        JSONObject balance = server("balance", query);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        awaitPage(screen);

        assertTotals(screen, R.id.textViewIncome, R.id.textViewOutcome, balance);
        assertEquals(Math.min(10, server("page", query).getInt("count")), records(screen).size());
        for (HFTaxRecord record : records(screen)) {
            assertTrue(record.companyName, record.companyName.contains("鑫盛"));
        }
        assertEquals(R.mipmap.filtericon1, shadowOf(icon.getDrawable()).getCreatedFromResId());

        shadowOf(screen).receiveResult(filter(screen, ""), Activity.RESULT_OK, null);
        awaitPage(screen);
        assertEquals(R.mipmap.filtericon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void analysisTabDrawsTheYearThenAMonthsDailyChartTypesRankingAndTotals() throws Exception {
        TestSupport.signIn();
        InOutDetailActivity screen = openAnalysis();
        LocalDate today = LocalDate.now();
        // Month values run from 1 to 12, so only the months up to this one have bars.
        int months = today.getMonthValue();

        // month bars at the shown scale (labels 1 to 4 steps; the column is 5 steps high)
        JSONArray monthStat = server("monthStat", "").getJSONArray("data");
        int scale = Integer.parseInt(text(screen, R.id.textViewMonthScale3));
        // The top label is four steps, so a step of 5 reads 20 there.
        assertEquals(String.valueOf(4 * scale), text(screen, R.id.textViewMonthScale0));
        int column = screen.findViewById(R.id.layoutInOutColumn).getHeight();
        for (int i = 0; i < 12; i++) {
            View bar = screen.findViewById(monthBarId(i));
            if (i < months) {
                double income = monthStat.getJSONObject(i).getDouble("INMONEY");
                // Each income fits below the column's five steps, so no bar overflows.
                assertTrue(income < 5 * scale * 10000.0);
                // A bar's height is its income in 万 over five steps, times the column height, cut
                // to an int: 150000 with a step of 5 and a 500 px column gives 15 / 25 * 500 =
                // 300.
                assertEquals((int) (income / 10000 / (scale * 5) * column), bar.getLayoutParams().height);
            } else {
                // Months still to come have hidden bars and cannot be tapped.
                assertEquals(View.INVISIBLE, bar.getVisibility());
                assertFalse(screen.findViewById(monthLayoutId(i)).isEnabled());
            }
        }
        // the popup of the latest month
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutMonthInfo).getVisibility());
        assertEquals(months + "月份", text(screen, R.id.textViewMonthInfoMonth));
        // The popup cuts the income to whole 万: 46519.29 gives 4万元.
        assertEquals((int) (monthStat.getJSONObject(months - 1).getDouble("INMONEY") / 10000) + "万元",
                text(screen, R.id.textViewMonthInfoIncome));

        // a month tap: its popup, daily chart, trade types, ranking and totals
        int index = months >= 2 ? months - 2 : 0;
        // index is zero-based and names the month before this one, or January when this is
        // January.
        LocalDate month = today.withMonth(index + 1).withDayOfMonth(1);
        // Months are sent with two digits, so index 2 asks for 03.
        JSONObject detail = server("statByMonth", String.format("&month=%02d", index + 1)).getJSONObject("data");
        JSONObject balance = server("balance", "&type=012&stime=" + month + "&etime=" + month.withDayOfMonth(month.lengthOfMonth()));
        tapMonth(screen, index, month);
        assertTotals(screen, R.id.textViewDatStatIncome, R.id.textViewDatStatOutcome, balance);

        assertEquals((index + 1) + "月份", text(screen, R.id.textViewMonthInfoMonth));
        // The chart's last day label is the month's day count.
        assertEquals(String.valueOf(month.lengthOfMonth()), text(screen, R.id.textViewMaxDate));
        assertChartDrawn(screen);
        JSONArray days = detail.getJSONArray("DAT_STAT");
        assertEquals(month.lengthOfMonth(), days.length());
        // Keeps the first day with the highest amount, since only a strictly greater one replaces
        // it; with no income the day stays 0.
        double top = 0;
        int topDay = 0;
        for (int d = 0; d < days.length(); d++) {
            if (days.getJSONObject(d).getDouble("MONEY") > top) {
                top = days.getJSONObject(d).getDouble("MONEY");
                topDay = d;
            }
        }
        String scaleLabel = text(screen, R.id.textViewDatStatScale3); // one step, in 万
        // Five steps of the daily scale must hold the top day, with 万 stripped from the label
        // before parsing.
        assertTrue(top <= 5 * Double.parseDouble(scaleLabel.replace("万", "")) * 10000);

        JSONArray types = detail.getJSONArray("TRADE_RARE"); // types 2, 1, 3, 4, 5
        int[] typeNames = {R.string.tradeRareType2, R.string.tradeRareType1, R.string.tradeRareType3,
                R.string.tradeRareType4, R.string.tradeRareType5};
        double sum = 0;
        for (int i = 0; i < types.length(); i++) {
            sum += types.getJSONObject(i).getDouble("MONEY");
        }
        List<String> legend = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            // Each type's share of the month has one decimal, so 300 of 1000 gives 30.0%; a share
            // that rounds to 0.0% gets no legend row.
            String rate = new DecimalFormat("0.0%").format(types.getJSONObject(i).getDouble("MONEY") / sum);
            if (!rate.equals("0.0%")) {
                legend.add(rate + screen.getString(typeNames[i]));
            }
        }
        // Legend rows are read in layout order, which must match the answer's order.
        assertEquals(legend, shownLegend(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewTradeRare).getVisibility());

        JSONArray rank = detail.getJSONArray("ENTER_RANK");
        ListView ranking = screen.findViewById(R.id.listViewEnterRank);
        // One ranking row per company in the answer.
        assertEquals(rank.length(), ranking.getAdapter().getCount());
        View first = ranking.getChildAt(0);
        assertEquals(rank.getJSONObject(0).getString("NAME"), ((TextView) first.findViewById(R.id.textViewName)).getText().toString());
        // Money is shown in 万 with two decimals: 123456 gives 12.35万.
        assertEquals(new DecimalFormat("0.00").format(rank.getJSONObject(0).getDouble("MONEY") / 10000) + "万",
                ((TextView) first.findViewById(R.id.textViewMoney)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageViewP1).getVisibility()); // the top one fills the bar

        // a touch on the chart shows that day
        touchChart(screen, topDay);
        // The popup names the month and the one-based day, with that day's amount in 元 to two
        // decimals.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutDateInfo).getVisibility());
        assertEquals((index + 1) + "月" + (topDay + 1) + "日", text(screen, R.id.textViewDateInfoDate));
        assertEquals(new DecimalFormat("0.00").format(top) + "元", text(screen, R.id.textViewDateInfoIncome));
    }

    @Test
    public void analysisTabNamesThisMonthWhenItsDetailAnswersBeforeTheYear() throws Exception {
        TestSupport.signIn();
        InOutDetailActivity screen = openAnalysis();
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        tapMonth(screen, 0, month.withMonth(1)); // another month than this one, save in January
        // Leaving the tab first makes the next switch back ask for the year and this month again.
        click(screen, R.id.radioButton0);
        Field field = InOutDetailActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        // The screen's private handler, read by reflection so its queued answers can be held back.
        Handler handler = (Handler) field.get(screen);

        click(screen, R.id.radioButton1); // the main looper stays paused until both answers are queued
        // Polls real time for up to ten seconds while the requests run.
        long end = System.currentTimeMillis() + 10_000;
        while (!handler.hasMessages(1) || !handler.hasMessages(2)) { // the year's answer is 1, the month's 2
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        handler.removeMessages(1); // holds the year back, so the month's detail is handled first
        // With the year's answer removed, idling handles the month's.
        shadowOf(getMainLooper()).idle();
        String period = monthPeriod(month);
        // The header already names this month before the year's answer has come.
        assertEquals(period, text(screen, R.id.textViewDatStatMonth));
        assertEquals(String.valueOf(month.lengthOfMonth()), text(screen, R.id.textViewMaxDate));

        // Now the year's answer is handled; its popup comes 100 ms later, and it must leave the
        // month's detail as it was.
        handler.sendEmptyMessage(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(month.getMonthValue() + "月份", text(screen, R.id.textViewMonthInfoMonth));
        assertEquals(period, text(screen, R.id.textViewDatStatMonth));
    }

    @Test
    public void dayTouchesKeepOneLayoutListenerAndATabSwitchClearsTheDay() {
        TestSupport.signIn();
        InOutDetailActivity screen = openAnalysis();
        tapMonth(screen, 0, LocalDate.now().withDayOfYear(1)); // January has 31 days
        View popup = screen.findViewById(R.id.layoutDateInfo);
        // Day index 30 is the 31st.
        touchChart(screen, 30);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Touches after the first must not add a global layout listener each time.
        int listeners = layoutListeners(popup);
        touchChart(screen, 30);
        touchChart(screen, 29);
        assertEquals(listeners, layoutListeners(popup));

        click(screen, R.id.radioButton0);
        click(screen, R.id.radioButton1); // this month again, with no day chosen
        // The day popup is gone, not just hidden, once the tab comes back.
        waitUntil(() -> popup.getVisibility() == View.GONE);
    }

    @Test
    public void rankingRowsPastTheTenthShowNoTextOfAnEarlierRow() {
        TestSupport.signIn();
        InOutDetailActivity screen = openAnalysis();
        ArrayList<HFEnterRank> rank = new ArrayList<>();
        // Eleven companies run from 110000 down to 10000; the first has the top amount passed to
        // the adapter.
        for (int i = 0; i < 11; i++) {
            HFEnterRank company = new HFEnterRank();
            company.name = "企业" + i;
            company.money = 10000 * (11 - i);
            rank.add(company);
        }
        EnterRankListAdapter adapter = new EnterRankListAdapter(screen, rank, 110000);
        ListView list = screen.findViewById(R.id.listViewEnterRank);
        View row = adapter.getView(0, null, list);
        assertEquals("企业0", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());

        // The view shown for position 0 is reused for position 10, so its old name and money must
        // be cleared, not kept.
        row = adapter.getView(10, row, list); // the first row's view, recycled
        assertEquals("", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.textViewMoney)).getText().toString());
    }

    @Test
    public void analysisOfAnEmptyMonthShowsNoTypesNoRankingAndZeroTotals() {
        // A user with no records, so every total is zero.
        signIn("wangwu", "111111"); // the stand-in's user without records
        InOutDetailActivity screen = openAnalysis();
        for (int i = 0; i < LocalDate.now().getMonthValue(); i++) {
            // With no income, every bar of the year has height 0.
            assertEquals(0, screen.findViewById(monthBarId(i)).getLayoutParams().height);
        }
        assertEquals("0万元", text(screen, R.id.textViewMonthInfoIncome));

        LocalDate january = LocalDate.now().withDayOfYear(1);
        tapMonth(screen, 0, january);
        waitUntil(() -> text(screen, R.id.textViewDatStatIncome).equals("+ 0.00"));

        assertEquals("- 0.00", text(screen, R.id.textViewDatStatOutcome));
        assertChartDrawn(screen);
        // With no trade types, the type image hides and its empty text shows, with no legend rows.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageViewTradeRare).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewTradeRareEmpty).getVisibility());
        assertTrue(shownLegend(screen).isEmpty());
        ListView ranking = screen.findViewById(R.id.listViewEnterRank);
        assertEquals(0, ranking.getAdapter().getCount());
        assertEquals(View.VISIBLE, ranking.getEmptyView().getVisibility());
        // Day index 9 is the tenth.
        touchChart(screen, 9);
        assertEquals("1月10日", text(screen, R.id.textViewDateInfoDate));
        assertEquals("0.00元", text(screen, R.id.textViewDateInfoIncome));
    }

    @Test
    public void bottomTabsLeadHomeAndToSettings() {
        TestSupport.signIn();
        // Started directly, with no wait for the first page; only the tabs' navigation is checked.
        InOutDetailActivity screen = TestSupport.start(InOutDetailActivity.class,
                new Intent(app(), InOutDetailActivity.class));
        click(screen, R.id.layoutBottom0);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
        click(screen, R.id.layoutBottom2);
        assertEquals(SettingListActivity.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers (also for the panels' tests)

    /** Starts the screen the way the home screen's second tab does, and waits for its first page. */
    static InOutDetailActivity openFromHomeTab() {
        InOutDetailActivity screen = TestSupport.start(InOutDetailActivity.class,
                new Intent(app(), InOutDetailActivity.class));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // message 30 starts page 1
        // The page must be in before the screen is handed back.
        awaitPage(screen);
        return screen;
    }

    /** The empty-list text is hidden while a page loads and shown when it has come. */
    private static void awaitPage(InOutDetailActivity screen) {
        // Running queued work first lets a load start and hide the empty text, so the wait below
        // sees the page arrive, not the state before it.
        shadowOf(getMainLooper()).idle();
        View emptyInfo = pullToRefreshList(screen).getEmptyView().findViewById(R.id.textViewEmptyInfo);
        waitUntil(() -> emptyInfo.getVisibility() == View.VISIBLE);
    }

    private static List<HFTaxRecord> records(InOutDetailActivity screen) {
        // The list wraps its adapter with a header and a footer; the wrapped one holds only the
        // records.
        ListAdapter adapter = ((HeaderViewListAdapter) pullToRefreshList(screen).getAdapter()).getWrappedAdapter();
        List<HFTaxRecord> records = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            records.add((HFTaxRecord) adapter.getItem(i));
        }
        return records;
    }

    /** Scrolls to the end of the list and pulls it up by a finger's move. */
    private static void pullFromEnd(InOutDetailActivity screen) {
        PullToRefreshListView view = screen.findViewById(R.id.pullToRefreshListView);
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 2); // the last record (the footer row is not selectable)
        shadowOf(getMainLooper()).idle();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // The pull is 100 dp, turned into pixels by the screen density.
        float pull = 100 * screen.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Press, move up by the pull and lift, as a finger drags the list up from its middle.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - pull, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - pull, 0));
    }

    /** Opens the filter panel from the title icon, types the company and confirms; returns the request. */
    private static Intent filter(InOutDetailActivity screen, String company) {
        click(screen, R.id.imageViewTitleRight);
        Intent request = TestSupport.nextStarted(screen);
        AdvanceFilterActivity panel = TestSupport.start(AdvanceFilterActivity.class, request);
        TestSupport.type(panel, R.id.editTextCompanyName, company);
        click(panel, R.id.buttonOk);
        return request;
    }

    /** Switches to the analysis tab and waits until the year's bars, their popup and this month's detail are in. */
    private static InOutDetailActivity openAnalysis() {
        InOutDetailActivity screen = openFromHomeTab();
        click(screen, R.id.radioButton1);
        // The year scale, the month header and the HTTP thread's isResponse flag must all be set.
        waitUntil(() -> text(screen, R.id.textViewMonthScale3).length() > 0
                && text(screen, R.id.textViewDatStatMonth).length() > 0 && screen.httpThread.isResponse);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the month popup comes 100 ms later
        return screen;
    }

    /** The analysis header's text for a month. */
    private static String monthPeriod(LocalDate month) {
        // For March of a year Y this gives Y年3月1日 — Y年3月31日.
        return month.getYear() + "年" + month.getMonthValue() + "月1日 — " + month.getYear() + "年"
                + month.getMonthValue() + "月" + month.lengthOfMonth() + "日";
    }

    private static void tapMonth(InOutDetailActivity screen, int index, LocalDate month) {
        String period = monthPeriod(month);
        click(screen, monthLayoutId(index));
        // The header shows the month's period once its detail has been handled.
        waitUntil(() -> text(screen, R.id.textViewDatStatMonth).equals(period));
    }

    private static void touchChart(InOutDetailActivity screen, int day) {
        View chart = screen.findViewById(R.id.imageViewDatStat);
        // Days are spread by an int step of width over day count: a 620 px chart with 31 days
        // gives 20 px, so day 30 is touched at 600.
        int xSep = chart.getWidth() / Integer.parseInt(text(screen, R.id.textViewMaxDate));
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xSep * day, chart.getHeight() / 2f, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** How many global layout listeners the view's window holds. */
    private static int layoutListeners(View view) {
        // Reads the observer's internal listener list by reflection and calls its size().
        Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    /** The daily chart is a bitmap of the chart view's laid-out size. */
    private static void assertChartDrawn(InOutDetailActivity screen) {
        ImageView chart = screen.findViewById(R.id.imageViewDatStat);
        Bitmap bitmap = ((BitmapDrawable) chart.getDrawable()).getBitmap();
        // A positive width shows that the view has been laid out, so equal sizes mean the bitmap
        // was made for it.
        assertTrue(chart.getWidth() > 0);
        assertEquals(chart.getWidth(), bitmap.getWidth());
        assertEquals(chart.getHeight(), bitmap.getHeight());
    }

    private static List<String> shownLegend(InOutDetailActivity screen) {
        int[] rows = {R.id.layoutTradeRareType1, R.id.layoutTradeRareType2, R.id.layoutTradeRareType3,
                R.id.layoutTradeRareType4, R.id.layoutTradeRareType5};
        List<String> shown = new ArrayList<>();
        for (int row : rows) {
            ViewGroup layout = screen.findViewById(row);
            if (layout.getVisibility() == View.VISIBLE) {
                // Each legend row's text is its second child.
                shown.add(((TextView) layout.getChildAt(1)).getText().toString());
            }
        }
        return shown;
    }

    private static int monthBarId(int i) {
        // Ids are looked up by name, as imageViewMonthIncome0 to imageViewMonthIncome11.
        return app().getResources().getIdentifier("imageViewMonthIncome" + i, "id", app().getPackageName());
    }

    private static int monthLayoutId(int i) {
        return app().getResources().getIdentifier("layoutMonth" + i, "id", app().getPackageName());
    }

    /** Waits until the income shows the stand-in's balance answer, then checks both totals. */
    private static void assertTotals(Activity screen, int incomeId, int outcomeId, JSONObject balance) throws Exception {
        // Totals are shown through FormatUtils.formatDecimal, with a plus before income and a
        // minus before outcome.
        String income = "+ " + FormatUtils.formatDecimal(balance.getJSONObject("data").getDouble("INCOME"));
        // Waits on the income alone, then reads the outcome once.
        waitUntil(() -> text(screen, incomeId).equals(income));
        assertEquals("- " + FormatUtils.formatDecimal(balance.getJSONObject("data").getDouble("OUTCOME")), text(screen, outcomeId));
    }

    /** The stand-in's own answer for the signed-in user, for comparing with what the screen shows. */
    private static JSONObject server(String action, String query) throws Exception {
        // The query is appended after the session id, so it must begin with & or be empty.
        URL url = new URL(RequestURL.HTTP_SERVER + "/kyt/app/finance/" + action + ".action?sessionid="
                + app().user.sessionId + query);
        try (InputStream in = url.openStream()) {
            // The whole body is read as UTF-8 and parsed as one JSON object.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
