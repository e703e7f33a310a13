package com.dorridex.hnfm.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.hnfm.finance.activity.user.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syd.oden.gesturelock.view.GestureLockViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.host.Host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the base every test class extends (the host, that is the server stand-in and
 * the device, for each test), waiting on the app's threads, signing in and common screen helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    public static final String USERNAME = "zhangsan";
    public static final String PASSWORD = "123456";
    public static final String PHONE = "13800138000";

    /** Runs before a subclass's own @Before. */
    @Before
    public final void setUpHost() {
        Host.startServer();
        Host.setUpDevice();
        ShadowToast.reset();
    }

    /** Runs after a subclass's own @After. */
    @After
    public final void tearDownHost() {
        Host.tearDownDevice();
    }

    public static HFApplication app() {
        return (HFApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; the app's HTTP threads run for real meanwhile. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a toast and returns its text. */
    public static String nextToast() {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Starts the activity the intent names, as the system would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** The text of the activity's TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in through LoginActivity with the password and returns the screen it goes on to. */
    public static Intent signIn() {
        return signIn(USERNAME, PASSWORD);
    }

    /** Signs in through LoginActivity as the given user and returns the screen it goes on to. */
    public static Intent signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextUsername, username);
        type(login, R.id.editTextPassword, password);
        click(login, R.id.buttonLogin);
        return nextStarted(login);
    }

    /** The list inside the activity's pull-to-refresh view. */
    public static ListView pullToRefreshList(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    /** How many rows that list shows (header and footer rows left out). */
    public static int pullToRefreshRows(Activity activity) {
        return ((HeaderViewListAdapter) pullToRefreshList(activity).getAdapter()).getWrappedAdapter().getCount();
    }

    /** A finger path through the gesture lock's points (1-9, row by row from the top left): down, moves, up. */
    public static void drawGesture(Activity activity, int... points) {
        GestureLockViewGroup view = activity.findViewById(R.id.gesturelockview);
        assertTrue(view.getWidth() > 0);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        assertTrue(cell > 0);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)] - 1;
            float x = (view.getWidth() - 3 * cell) / 2 + cell * (p % 3 + 0.5f);
            float y = (view.getHeight() - 3 * cell) / 2 + cell * (p / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 50L, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(getMainLooper()).idle();
    }
}
