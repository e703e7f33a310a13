/*
 * Robolectric tests of the fingerprint login screen after a password sign-in. A recognised finger
 * leads to the main screen, or to the gesture check when the signed-in user has a pattern. A
 * failed finger only toasts and starts nothing, and the password-login link closes the screen.
 * Fingerprint results are pushed through the shadow of the app's FingerprintManager. The
 * "AndroidKeyStore" KeyStore is inspected for the key the screen created.
 */
package com.dorridex.hnfm.finance.activity.user;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.KeyStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FingerprintLoginActivityTest extends TestSupport {

    @Test
    public void recognisedFingerOpensMainOrTheGestureCheck() throws Exception {
        // Sign-in sets TestSupport.app().user, whose gesture fields are changed further down to
        // switch the outcome.
        TestSupport.signIn();
        FingerprintLoginActivity screen = start();
        // initKey made its key in the device keystore
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // KeyStore methods such as containsAlias throw KeyStoreException until load has been
        // called, so the store is opened first.
        keyStore.load(null);
        assertTrue(keyStore.containsAlias("default_key"));

        // Succeeds on the authentication the screen started while starting up, so it reaches the
        // screen's own callback.
        finger().authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());

        // Only the in-memory user changes between the two runs, and this alone turns the
        // destination from main to the gesture check.
        TestSupport.app().user.isSetGesturePassword = true;
        TestSupport.app().user.gesturePasswordContent = "1236";
        // A new screen is started because the first one has already moved on to main.
        FingerprintLoginActivity again = start();
        finger().authenticationSucceeds();
        Intent next = TestSupport.nextStarted(again);
        assertEquals(GesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        // The "type" extra picks the check mode rather than set-up.
        assertEquals(GesturePasswordActivity.TYPE_CHECK, next.getIntExtra("type", -1));
    }

    @Test
    public void failedFingerToastsAndPasswordLoginCloses() {
        TestSupport.signIn();
        FingerprintLoginActivity screen = start();

        finger().authenticationFails();
        assertEquals("指纹认证失败，请再试一次", TestSupport.nextToast());
        // A failed finger keeps the user on this screen so they can try again.
        assertNull(shadowOf(screen).getNextStartedActivity());

        TestSupport.click(screen, R.id.textViewPasswordLogin);
        assertTrue(screen.isFinishing());
    }

    /** The screen as the splash and the login screen start it. */
    private static FingerprintLoginActivity start() {
        return TestSupport.start(FingerprintLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FingerprintLoginActivity.class));
    }

    /**
     * The shadow of the application's FingerprintManager, used to trigger results on the
     * authentication the screen registered.
     */
    private static ShadowFingerprintManager finger() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }
}
