/*
 * Unlocks the app with a fingerprint on API 23 and above. onCreate creates an AES/CBC/PKCS7 key
 * under a fixed alias in the Android keystore and builds an encrypting Cipher from it. onResume
 * passes that cipher to FingerprintManager.authenticate, and onPause cancels the scan through the
 * stored CancellationSignal. A match opens the gesture check when a gesture pattern is stored, and
 * the main screen otherwise. isSelfCancelled is set whenever this code cancels the scan itself, so
 * the error callback that follows shows no toast.
 */
package com.dorridex.hnfm.finance.activity.user;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.MainActivity;
import com.dorridex.hnfm.finance.activity.SuperActivity;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintLoginActivity extends SuperActivity implements View.OnTouchListener{
	private TextView textViewPasswordLogin;


	/**
	 * Touch points saved on ACTION_DOWN and ACTION_UP, then compared in onTouch to classify the
	 * swipe.
	 */
	private float x1 = 0;
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;

	// 指纹验证
	private FingerprintManager fingerprintManager;
	private KeyStore keyStore;
	private Cipher mCipher;
	private boolean isSelfCancelled;
	private CancellationSignal mCancellationSignal;
	private static final String DEFAULT_KEY_NAME = "default_key";
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fingerprint_login);

		// 指纹验证
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Below API 23 this stays null, so startListening, initKey and initCipher repeat the
			// same version check before use.
			fingerprintManager = getSystemService(FingerprintManager.class);
		}
		// The order is required: initCipher reads keyStore and the key that initKey creates, and
		// keyStore would still be null if the two calls were swapped.
		initKey();
		initCipher();

		initUI();
	}

	@Override
	public void onResume(){
		super.onResume();
		// 指纹验证开启监听
		startListening(mCipher);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 指纹验证取消监听
		stopListening();
	}

	@Override
	protected void initUI() {
		initTitle();
		initInput();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		setTitleText("指纹登录");
	}

	private void initInput() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(this);
		textViewPasswordLogin = (TextView) findViewById(R.id.textViewPasswordLogin);
		textViewPasswordLogin.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		// Flagged before super.onClick handles the back image, so a scan error that follows is not
		// shown as a toast.
		if(v == imageViewBack){
			isSelfCancelled = true;
		}
		super.onClick(v);


		if(v == textViewPasswordLogin){
			finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// 仅水平向右滑动时关闭页面
			if ((y1 - y2) > 30) {
			} else if ((y2 - y1) > 30) {
			} else if ((x1 - x2) > 30) {

			} else if ((x2 - x1) > 30) {

				finish();
				return true;

			}
		}
		// Touches that are not a right swipe go to the activity's onTouchEvent, and its result is
		// returned.
		return super.onTouchEvent(event);
	}
	/**
	 * 开启指纹识别监听
	 */
	private void startListening(Cipher cipher) {
		// Cleared so that errors from this new scan are shown again.
		isSelfCancelled = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mCancellationSignal = new CancellationSignal();
			// The CryptoObject ties the scan to the cipher, whose key was built with
			// setUserAuthenticationRequired(true).
			fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
				@Override
				public void onAuthenticationError(int errMsgId, CharSequence errString) {
					if (!isSelfCancelled) {
						showToast(errString.toString());
					}
				}

				@Override
				public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
					showToast(helpString.toString());
				}

				@Override
				public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
					// Both the flag and a non-empty stored pattern are needed before the gesture
					// check is opened in TYPE_CHECK mode.
					if(app.user.isSetGesturePassword && app.user.gesturePasswordContent.length()>0){
						// 跳转到手势密码
						changeActivity(GesturePasswordActivity.class,GesturePasswordActivity.TYPE_CHECK);
					}else{
						changeActivity(MainActivity.class);
					}

				}

				@Override
				public void onAuthenticationFailed() {
					showToast("指纹认证失败，请再试一次");
				}
			}, null);
		}
	}

	/**
	 * 停止识别
	 */
	private void stopListening() {
		// The flag is set before cancel so the error callback that cancelling triggers stays
		// silent. Nulling the signal makes a second call do nothing.
		isSelfCancelled = true;
		if (mCancellationSignal != null) {
			mCancellationSignal.cancel();
			mCancellationSignal = null;
		}
	}

	/**
	 * 初始化密钥
	 */
	private void initKey() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				keyStore = KeyStore.getInstance("AndroidKeyStore");
				// An AndroidKeyStore instance must be loaded, here with no parameters, before
				// getKey can be used.
				keyStore.load(null);
				KeyGenerator keyGenerator = KeyGenerator.getInstance(android.security.keystore.KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
				// Runs on every onCreate and generates a key under the same alias each time, which
				// replaces the key stored earlier.
				keyGenerator.init(new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME, android.security.keystore.KeyProperties.PURPOSE_ENCRYPT | android.security.keystore.KeyProperties.PURPOSE_DECRYPT).setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
				keyGenerator.generateKey();
			} catch (Exception e) {
				// Keystore failures are rethrown unchecked, so they propagate out of onCreate.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 *  初始化指纹验证
	 */
	private void initCipher() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		try {
			// AndroidKeyStore entries take no password, hence null.
			SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
			Cipher cipher = Cipher.getInstance(android.security.keystore.KeyProperties.KEY_ALGORITHM_AES + "/" + android.security.keystore.KeyProperties.BLOCK_MODE_CBC + "/" + android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			mCipher = cipher;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
