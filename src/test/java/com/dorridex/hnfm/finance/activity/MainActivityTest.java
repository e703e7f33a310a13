/*
 * Exercises the home screen against the test server after a sign-in. It covers the figures and
 * first page of today's records, paging by pulling up from the end, reloading, and icon and tab
 * navigation. It also covers the empty-day notice, exit on a second back press and an expired
 * session. Helpers start the screen, wait for a given screen while skipping other starts, read
 * rows from the pull-to-refresh list, whose position 0 is a header, and fake finger pulls. The
 * tests depend on the server's fixed data: a first page of ten and thirteen records today for the
 * default user.
 */
package com.dorridex.hnfm.finance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.funds.TaxRecordContentActivity;
import com.dorridex.hnfm.finance.activity.inoutdetail.InOutDetailActivity;
import com.dorridex.hnfm.finance.activity.message.MessageListActivity;
import com.dorridex.hnfm.finance.activity.setting.SettingListActivity;
import com.dorridex.hnfm.finance.activity.setting.UpdateConfirmActivity;
import com.dorridex.hnfm.finance.activity.user.LoginActivity;
import com.dorridex.hnfm.finance.model.HFTaxRecord;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import stubs.host.Host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends TestSupport {

    /** Starts the home screen as the app does after login, and lets its first refresh (message 30) go. */
    public static MainActivity openHome() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent(app(), MainActivity.class));
        // Advancing the clock by 100 ms lets work posted or delayed from the activity's start run,
        // including the first refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** Waits for the activity to start this screen; other starts (such as the permission request) pass by. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        TestSupport.waitUntil(() -> {
            // Drains every start recorded so far; starts of other screens are discarded, so a
            // later call no longer sees them.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static HFTaxRecord record(MainActivity main, int index) {
        // Position 0 of the refreshable list is the header, so record index 0 sits at position 1.
        return (HFTaxRecord) pullToRefreshList(main).getItemAtPosition(index + 1);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger pull on the list: down, a move of dy pixels, up (dy < 0 pulls up from the end). */
    public static void pull(PullToRefreshListView view, float dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre; the three events share down time t and are 50
        // ms apart, and dy moves the finger from y to y + dy.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Scrolls to the last row, as a person does before pulling up from the end. */
    public static void scrollToEnd(ListView list) {
        // Targets the last data row: for example, 12 items with one footer give 12 - 1 - 1 = 10.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static boolean shows(View view, String text) {
        // Searches the view tree depth first for a TextView that is shown and has exactly this
        // text; hidden views never match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void homeShowsTodaysBalanceRecordsAndTypesBindsPushAndOffersUpdate() {
        TestSupport.signIn();
        // Resets the push binding so that the final check sees a binding made by the home screen
        // itself.
        PushServiceFactory.getCloudPushService().unbindAccount(null);
        MainActivity main = openHome();

        // The update offer arrives as a start of the update-confirm screen, and it is awaited
        // before the list.
        started(main, UpdateConfirmActivity.class);
        View screen = main.getWindow().getDecorView();
        // Waits on three conditions that fill in at different times: ten rows, loaded transaction
        // types and a non-empty balance.
        TestSupport.waitUntil(() -> pullToRefreshRows(main) == 10 && !app().transTypeList.isEmpty()
                && text(screen, R.id.textViewAccountBalance).length() > 0);

        // The balance is grouped in thousands with two decimals, and today's income and outcome
        // carry a "+ " or "- " prefix; a row's amount below is signed but not grouped.
        assertEquals("5,380,667.41", text(screen, R.id.textViewAccountBalance));
        assertEquals("+ 950,647.12", text(screen, R.id.textViewTodayIncome));
        assertEquals("- 33,682.95", text(screen, R.id.textViewTodayOutcome));
        assertTrue(text(screen, R.id.textViewUpdateTime).startsWith("数据更新时间  " + LocalDate.now()));
        assertEquals("示范县  张三", text(screen, R.id.textViewDeptAndName));
        // getView(1) builds the row for the first record, because position 0 is the header.
        View row = pullToRefreshList(main).getAdapter().getView(1, null, pullToRefreshList(main));
        assertEquals("示范县美家装饰工程公司", text(row, R.id.textViewCompanyName));
        assertEquals("银行卡解款", text(row, R.id.textViewPayType));
        assertEquals("+ 112158.08", text(row, R.id.textViewMoney));
        // Push is expected to be bound to the signed-in user's id as the server returns it.
        assertEquals("10001", PushServiceFactory.boundAccount());
    }

    @Test
    @Config(qualifiers = "h800dp") // a list tall enough to show its end
    public void pullFromEndAddsTheNextPageUntilAllAreThereAndRefreshReloads() {
        TestSupport.signIn();
        MainActivity main = openHome();
        PullToRefreshListView ptr = main.findViewById(R.id.pullToRefreshListView);
        TestSupport.waitUntil(() -> pullToRefreshRows(main) == 10);
        assertAllTodaysRecordsAfterPullFromEnd(main, ptr);

        // last page: pulling on does not load again
        scrollToEnd(pullToRefreshList(main));
        pull(ptr, -200);
        // No loading label appears, which shows that no further page was requested once all
        // records were loaded.
        assertFalse(shows(ptr, "正在加载..."));

        TestSupport.click(main, R.id.imageViewRefresh);
        // Refresh clears the rows at once, before the reload arrives.
        assertEquals(0, pullToRefreshRows(main));
        TestSupport.waitUntil(() -> pullToRefreshRows(main) == 10);
        // The reload starts again from the first page, so the first record is the same one as on
        // the first load.
        assertEquals("20013", record(main, 0).id);
        assertAllTodaysRecordsAfterPullFromEnd(main, ptr);
    }

    /** zhangsan has 13 records today: a pull from the end of the first 10 brings the other 3. */
    static void assertAllTodaysRecordsAfterPullFromEnd(MainActivity main, PullToRefreshListView ptr) {
        scrollToEnd(pullToRefreshList(main));
        pull(ptr, -200);
        // More than ten rows means the second page has been appended.
        TestSupport.waitUntil(() -> pullToRefreshRows(main) > 10);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < pullToRefreshRows(main); i++) {
            ids.add(record(main, i).id);
        }
        assertEquals(13, pullToRefreshRows(main));
        // The count of distinct ids shows the appended page repeats nothing: 13 = 10 + 3.
        assertEquals(13, ids.size());
    }

    @Test
    public void iconsTabsAndRecordTapOpenTheirScreens() {
        TestSupport.signIn();
        MainActivity main = openHome();
        // Consumes the update offer first, so it is out of the way before the taps begin.
        started(main, UpdateConfirmActivity.class);
        TestSupport.waitUntil(() -> pullToRefreshRows(main) == 10);

        TestSupport.click(main, R.id.imageViewMessage);
        started(main, MessageListActivity.class);
        TestSupport.click(main, R.id.layoutBottom1);
        started(main, InOutDetailActivity.class);
        TestSupport.click(main, R.id.layoutBottom2);
        started(main, SettingListActivity.class);

        // List position 3 is record index 2 because of the header; the tapped record becomes the
        // app's current taxRecord.
        pullToRefreshList(main).performItemClick(null, 3, 3);
        started(main, TaxRecordContentActivity.class);
        assertEquals(record(main, 2).id, app().taxRecord.id);
    }

    @Test
    public void emptyDayShowsTheEmptyNotice() {
        // This user has no records for today, so the list stays empty.
        signIn("wangwu", "111111"); // the stand-in's user without records
        MainActivity main = openHome();
        View screen = main.getWindow().getDecorView();
        // Waits until both the empty notice is shown and the income is filled in, since these
        // arrive separately.
        TestSupport.waitUntil(() -> screen.findViewById(R.id.textViewEmptyInfo).isShown()
                && text(screen, R.id.textViewTodayIncome).length() > 0);
        assertEquals(0, pullToRefreshRows(main));
        // Zero income is still shown with its sign and two decimals.
        assertEquals("+ 0.00", text(screen, R.id.textViewTodayIncome));
    }

    @Test
    public void secondBackQuits() {
        TestSupport.signIn();
        MainActivity main = openHome();

        // The first back press only warns with a toast and keeps the screen; a second press right
        // after it finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredSessionSendsTheUserToLogin() {
        TestSupport.signIn();
        // The server drops every session, so the one from sign-in is no longer valid when the home
        // screen asks for data.
        Host.forgetSessions();
        MainActivity main = openHome();

        // The home screen answers the expired session by opening login.
        started(main, LoginActivity.class);
    }
}
