package stubs.host;

import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubs.server.FinanceServer;

/**
 * The host side of the app under Robolectric (the start and the tests): the server stand-in on
 * this machine, with RequestURL's setting pointed at it, and the device the app runs on.
 */
public final class Host {
    /** The running server is kept JVM-wide, where every Robolectric sandbox sees the same one. */
    private static final String SERVER_KEY = "hnfm.stub.server";

    private Host() {
    }

    /**
     * Starts the server stand-in once per JVM on a free port of this machine and points
     * RequestURL at it. Call it before the app sends its first request.
     */
    public static synchronized void startServer() {
        if (System.getProperties().get(SERVER_KEY) == null) {
            FinanceServer server;
            try {
                server = FinanceServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.getProperties().put(SERVER_KEY, server);
            System.setProperty("hnfm.server", "127.0.0.1");
            System.setProperty("hnfm.port", String.valueOf(server.port()));
        }
    }

    /** The last SMS code the stand-in sent to this phone. */
    public static String smsCode(String phone) {
        return (String) callServer("smsCode", phone);
    }

    /** Makes the stand-in forget every session, as a server does when they expire. */
    public static void forgetSessions() {
        callServer("forgetSessions");
    }

    // The server may have been started from another sandbox's class loader, so it is reached by name.
    private static Object callServer(String method, String... args) {
        Object server = System.getProperties().get(SERVER_KEY);
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            return server.getClass().getMethod(method, types).invoke(server, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device: an SD card, fingerprint hardware with one enrolled finger, granted permissions
     * and the "AndroidKeyStore" provider that Robolectric lacks. {@link #tearDownDevice()} removes
     * the provider again.
     */
    public static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        org.robolectric.Shadows.shadowOf(app).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.USE_FINGERPRINT");
        AndroidKeyStoreProvider.install();
    }

    public static void tearDownDevice() {
        AndroidKeyStoreProvider.uninstall();
    }
}
