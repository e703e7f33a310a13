package com.dorridex.hnfm.finance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorridex.hnfm.finance.activity.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.host.Host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host (server stand-in and device), waiting on the app's threads, signing in. */
public final class TestSupport {
    public static final String USERNAME = "zhangsan";
    public static final String PASSWORD = "123456";
    public static final String PHONE = "13800138000";

    private TestSupport() {
    }

    /** Call from @Before: the server stand-in and the device; pair with {@link Host#tearDownDevice()}. */
    public static void setUpHost() {
        Host.startServer();
        Host.setUpDevice();
        ShadowToast.reset();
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

    /** Signs in through LoginActivity with the password and returns the screen it goes on to. */
    public static Intent signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextUsername, USERNAME);
        type(login, R.id.editTextPassword, PASSWORD);
        click(login, R.id.buttonLogin);
        return nextStarted(login);
    }
}
