/*
 * Base activity that gives every screen the same plumbing. On create it caches resources and the
 * application object, registers itself with ActivityStack and sets the status bar color; on each
 * resume it refreshes the static screen size values and reports to MobclickAgent. The HttpListener
 * callbacks show and dismiss one shared waiting dialog held in pd. startTimeOutThread polls
 * isResponseData and httpThread.isResponse once a second and, when neither turns true in time,
 * closes pd and posts code 102 to errorHandler. Attachments are downloaded on a worker thread into
 * a ".tmp" file under the external storage folder, and progress, failure and completion are posted
 * to MyHandler, which renames the file and opens it.
 */
package com.dorridex.hnfm.finance.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.HFConstants;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.common.CommonConfirmActivity;
import com.dorridex.hnfm.finance.activity.common.CommonWebContentActivity;
import com.dorridex.hnfm.finance.activity.user.LoginActivity;
import com.dorridex.net.http.HttpListener;
import com.dorridex.net.http.HttpThread;
import com.dorridex.utils.ActivityStack;
import com.dorridex.utils.OpenFileUtils;
import com.dorridex.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class SuperActivity extends Activity implements View.OnClickListener,
		HttpListener {
	public Resources res; // Resources
	public Dialog pd; // 等待对话框
	public HFApplication app; // 全局变量
	protected ImageView imageViewBack; // 返回按钮
	protected ImageView imageViewTitleRight; // 右侧按钮
	protected Button buttonTitleRight; // 右侧按钮
	public HttpThread httpThread; // 网络连接
	protected String resMsg = ""; // 信息提示
	private boolean isCancel; // 是否取消下载？
	/**
	 * Set true when the user cancels the waiting dialog; startTimeOutThread resets it to false and
	 * stops polling quietly once it becomes true, so a cancelled request produces no timeout
	 * toast.
	 */
	protected boolean isResponseData;
	
	/**
	 * Built by a field initializer with the no-argument Handler constructor, so it binds to the
	 * Looper of the thread creating the activity; messages posted from worker threads are then
	 * handled on that thread.
	 */
	public ErrorHandler errorHandler = new ErrorHandler(this); // 错误信息（ 200：跳到登录页面
														// 100：提示返回信息
														// 101：响应出错
														// 102：连接超时）
	private ProgressDialog downPd; // 下载对话框
	/**
	 * Receives the download thread's messages: what 0 carries the percent in arg1, 1 means
	 * failure, 2 carries the bare filename in obj.
	 */
	private MyHandler handler = new MyHandler(this); // Handler

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity alive; messages arriving after it has been collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<SuperActivity> weakReference;

		private MyHandler(SuperActivity activity) {
			this.weakReference = new WeakReference<SuperActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SuperActivity activity = this.weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 0: // 下载进度
				if (activity.downPd != null) {
					activity.downPd.setMessage("已下载" + msg.arg1 + "%");
				}
				break;
			case 1: // 下载失败
				if (activity.downPd != null) {
					activity.downPd.dismiss();
					activity.downPd = null;
				}
				activity.showToast("下载失败");
				break;
			case 2: // 下载完成，打开文件
				if (activity.downPd != null) {
					activity.downPd.dismiss();
					activity.downPd = null;
				}
				// The ".tmp" suffix must be removed before the open intent is built, because the
				// intent points at the final name.
				activity.rename(msg.obj.toString());
				activity.startActivity(OpenFileUtils.getApkFileIntent(activity,
						Environment.getExternalStorageDirectory()
								+ HFConstants.FOLDER + msg.obj.toString()));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The constructor is private, so only SuperActivity can create instances even though the class
	 * is public.
	 */
	public static class ErrorHandler extends Handler {
		private WeakReference<SuperActivity> weakReference;

		private ErrorHandler(SuperActivity activity) {
			this.weakReference = new WeakReference<SuperActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SuperActivity activity = this.weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 200: // 跳到登录页面
				// The static flag is set before launching, so further 200 messages are ignored
				// while it stays true instead of each one stacking another login screen.
				if (!LoginActivity.isInLoginScreen) {
					LoginActivity.isInLoginScreen = true;
					activity.changeActivity(LoginActivity.class);
				}
				break;
			case 100: // 提示返回信息
				// Falls back to the generic dataError string when resMsg is null or empty.
				if (activity.resMsg != null && activity.resMsg.length() > 0) {
					activity.showToast(activity.resMsg);
				} else {
					activity.showToast(R.string.dataError);
				}
				break;
			case 101: // 响应出错
				activity.showToast(R.string.dataError);
				break;
			case 102: // 连接超时
				activity.showToast("连接超时");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Number of one-second polls in startTimeOutThread, so the default 15 gives roughly fifteen
	 * seconds before the timeout path runs.
	 */
	protected int timeOut = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.res = this.getResources();
		app = (HFApplication) this.getApplication();
		// Paired with ActivityStack.remove in onDestroy; quitApp relies on this registry through
		// ActivityStack.finishProgram.
		ActivityStack.add(this);
		// 状态栏颜色
		SystemUtils.setWindowStatusBarColor(this, R.color.mainColor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on every resume, so the static size values follow orientation changes and the
		// most recently resumed activity.
		this.getDimension();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissing here also nulls pd, so the next initProgressDialog inflates a fresh dialog
		// for the new window.
		this.dismissDialog();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}

	/**
	 * 获取屏幕宽高
	 */
	private void getDimension() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）

		HFApplication.width = width;
		HFApplication.height = height;
		HFApplication.density = metric.density;
	}

	protected abstract void initUI();

	public void initProgressDialog() {
		this.initProgressDialog("正在联网中，请耐心等待...");
	}
	
	/**
	 * Reuses pd when it already exists, so content is applied only when the dialog is first built;
	 * a different text passed while pd is set is ignored. Any exception is swallowed, leaving no
	 * dialog and no error.
	 */
	public void initProgressDialog(String content) {
		try {
			if (this.pd == null) {
				this.pd = new Dialog(this, R.style.customDialog);
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_progress_dialog, null);
				TextView textViewContent = (TextView) view
						.findViewById(R.id.textViewContent);
				textViewContent.setText(content);
				this.pd.setContentView(view);
				this.pd.show();

				// The cancel listener is what lets startTimeOutThread see a user cancel through
				// isResponseData.
				this.pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						isResponseData = true;
					}
				});
				
			} else {
				this.pd.show();
			}
		} catch (Exception e) {
		}
	}

	public void dismissDialog() {
		try {
			if (this.pd != null) {
				this.pd.dismiss();
				this.pd = null;
			}
		} catch (Exception e) {
		}
	}

	public void changeActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
	}

	/**
	 * The target activity reads the value under the extra key "type"; the next overload uses "id".
	 */
	public void changeActivity(Class<?> cls, int type) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("type", type);
		this.startActivity(intent);
	}

	public void changeActivity(Class<?> cls, String id) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("id", id);
		this.startActivity(intent);
	}

	public void showToast(String msg) {
		try {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	public void showToast(int resourceId) {
		try {
			Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	protected void initTitleBack() {
		this.imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		if (this.imageViewBack != null) {
			this.imageViewBack.setVisibility(View.VISIBLE);
			this.imageViewBack.setOnClickListener(this);
		}
	}

	protected void initTitleRight(String text) {
		this.buttonTitleRight = (Button) findViewById(R.id.buttonTitleRight);
		if (this.buttonTitleRight != null) {
			this.buttonTitleRight.setText(text);
			this.buttonTitleRight.setVisibility(View.VISIBLE);
			this.buttonTitleRight.setOnClickListener(this);
		}
	}
	
	protected void initTitleRight(int resource) {
		this.imageViewTitleRight = (ImageView) findViewById(R.id.imageViewTitleRight);
		if (this.imageViewTitleRight != null) {
			this.imageViewTitleRight.setImageResource(resource);
			this.imageViewTitleRight.setVisibility(View.VISIBLE);
			this.imageViewTitleRight.setOnClickListener(this);
		}
	}

	public void setTitleText(String title) {
		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		if (textViewTitle != null) {
			textViewTitle.setText(title);
		}
	}

	/**
	 * item_spinner lays out the closed spinner, the platform dropdown layout lays out the open
	 * list, and index 0 is preselected.
	 */
	protected void initSpinner(Spinner spinner, String[] array) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, array); // 适配器
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 设置下拉列表风格
		spinner.setAdapter(adapter); // 加载适配器
		spinner.setSelection(0); // 选中第一个
	}

	@Override
	public void onClick(View v) {
		// Only the back image is handled here; the right-hand title controls also use this
		// listener but nothing happens for them unless a subclass overrides onClick.
		if (v == this.imageViewBack) {
			this.finish();
		}
	}

	// 退出当前APP
	public void quitApp() {
		ActivityStack.finishProgram();
	}

	/**
	 * With a card present, an existing file in the folder is opened directly and anything else is
	 * downloaded; without a card the URL is handed to the browser. All exceptions are swallowed.
	 */
	protected void downloadOrOpenAttachFile(String url) {
		try {
			if (SystemUtils.isHasSDCard()) {
				String filename = SystemUtils.getFileName(url);
				if (isInDownloadDir(filename)
						&& SystemUtils.isExistFile(HFConstants.FOLDER, filename)) { // 文件存在，打开文件
					this.startActivity(OpenFileUtils.getApkFileIntent(this,
							Environment.getExternalStorageDirectory()
									+ HFConstants.FOLDER + filename));
				} else { // 文件不存在，开始下载
					this.downloadFile(url);
				}
			} else {
				SystemUtils.openUrl(this, url); // 用浏览器打开地址
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 下载文件
	 */
	private void downloadFile(final String fileUrl) {
		final String filename = SystemUtils.getFileName(fileUrl); // 文件名
		// Rejects empty names and names that escape the folder: for "../x", "dir/../x.tmp"
		// canonicalizes to a file whose parent is the storage root, not dir, so "文件名无效" is shown.
		if (filename.length() > 0 && isInDownloadDir(filename)) {
			this.isCancel = false;
			// 创建对话框
			this.downPd = ProgressDialog.show(this, "正在下载", "已下载0%", true, false);
			this.downPd.show();

			// Dialog取消监听
			this.downPd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showToast("下载已取消");
					isCancel = true;
				}
			});

			// 开始下载
			new Thread() {
				public void run() {
					// Gives this worker thread a Looper, since the error branch below builds a
					// Toast on this thread; the Looper is quit at the end of run.
					Looper.prepare();
					try {
						// 文件完整地址
						System.out.println(SystemUtils
								.getFullUrl(fileUrl));
						URL url = new URL(SystemUtils
								.getFullUrl(fileUrl));

						// 打开文件网络流
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						InputStream is = conn.getInputStream();

						// 创建文件夹
						String path = Environment
								.getExternalStorageDirectory()
								+ HFConstants.FOLDER;
						File fileDir = new File(path);
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}

						// 创建临时文件，下载完成后重命名为原名
						File file = new File(fileDir, filename + ".tmp");
						if (!file.exists()) {
							file.createNewFile();
						}

						FileOutputStream fos = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int allSize = 0; // 总大小
						int nowSize = 0; // 已下载大小
						int lastProgress = 0; // 最后下载进度

						conn.connect();
						if (conn.getResponseCode() < 400) { // 如果正常获取响应代码
							allSize = conn.getContentLength(); // 总大小
							while (!isCancel && is != null
									&& (ch = is.read(buf)) > 0) {
								fos.write(buf, 0, ch);
								nowSize += ch;
								if (allSize > 0) {
									// The 100L makes the product a long, so large files cannot
									// overflow int: 30,000,000 bytes times 100 is 3,000,000,000,
									// above Integer.MAX_VALUE. Example: allSize 2,000,000 and
									// nowSize 250,000 give 12.
									int progress = (int) (nowSize * 100L / allSize);
									progress = progress > 100 ? 100 : progress;

									// Throttles updates to steps of at least ten points: with
									// lastProgress 0, 12 is sent and stored, 21 is skipped and 22
									// is sent, so about ten messages at most.
									if (progress - lastProgress >= 10) {
										Message msg = new Message();
										msg.what = 0;
										msg.arg1 = progress;
										handler.sendMessage(msg);
										lastProgress = progress;
									}
								}
							}
							// 无总大小（如分块传输）时，读完即为下载完毕
							if (allSize < 0) {
								// When the server sends no length, getContentLength returns -1, so
								// whatever was read counts as the full file.
								allSize = nowSize;
							}
						} else {
							handler.sendEmptyMessage(1);
							showToast("连接超时");
							// Setting 0 and -1 makes the completion check below fail, so no open
							// message follows the failure message.
							allSize = 0;
							nowSize = -1;
						}

						conn.disconnect();
						fos.close();
						is.close();

						// 文件已下载完毕
						if (allSize == nowSize) {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = filename;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
					Looper.myLooper().quit();
				};
			}.start();
		} else {
			this.showToast("文件名无效");
		}
	}

	/**
	 * 文件是否位于下载目录内
	 */
	private static boolean isInDownloadDir(String filename) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ HFConstants.FOLDER).getCanonicalFile();
			File file = new File(dir, filename + ".tmp").getCanonicalFile();
			return dir.equals(file.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Rename the file
	 * 
	 * @param name
	 *            File name
	 */
	private void rename(String name) {
		// Turns "<name>.tmp" into "<name>" in the same folder; the result of renameTo is not
		// checked.
		String path = Environment.getExternalStorageDirectory()
				+ HFConstants.FOLDER + name;
		File oldFile = new File(path + ".tmp");
		File newFile = new File(path);
		oldFile.renameTo(newFile);
	}

	/**
	 * Each second it checks for a user cancel or a response from httpThread and returns early if
	 * either is seen. The catch sits outside the loop, so an interrupt during sleep skips the
	 * remaining polls and runs the timeout path at once.
	 */
	protected void startTimeOutThread() {
		this.isResponseData = false;
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					for (int i = 0; i < timeOut; i++) {
						Thread.sleep(1000);
						// 已接收数据，或对话框已取消
						if (isResponseData || httpThread != null && httpThread.isResponse) {
							return;
						}
					}
				} catch (Exception e) {
				}

				// 关闭对话框
				Dialog dialog = pd;
				if (dialog != null) {
					dialog.dismiss();
					pd = null;
				}

				// 超时处理
				errorHandler.sendEmptyMessage(102);
				// 停止读取数据
				if (httpThread != null) {
					// Flags the request thread so it can tell a response arrived after the timeout
					// was already reported.
					httpThread.isAbandonData = true;
				}
				Looper.myLooper().quit();
			}

		}.start();
	}

	/**
	 * 显示确定对话框
	 */
	protected void showConfirm(String info, int requestCode) {
		// Uses the app name as the title and fixed button labels; requestCode comes back through
		// onActivityResult when CommonConfirmActivity finishes.
		this.showConfirm(res.getString(R.string.app_name), "确定", "取消", info,
				requestCode);
	}

	/**
	 * 显示确定对话框
	 */
	protected void showConfirm(String titleStr, String leftStr,
			String rightStr, String info, int requestCode) {
		Intent intent = new Intent(this, CommonConfirmActivity.class);
		intent.putExtra("titleStr", titleStr);
		intent.putExtra("leftStr", leftStr);
		intent.putExtra("rightStr", rightStr);
		intent.putExtra("info", info);
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * 显示Html页面
	 */
	protected void showCommonWebContent(String title, String url,
			String content, String fileName) {
		// All four extras are always put, even when null, and are read by CommonWebContentActivity
		// under these keys.
		Intent intent = new Intent(this, CommonWebContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("content", content);
		intent.putExtra("fileName", fileName);
		this.startActivity(intent);
	}

	@Override
	public void doResponse(byte requestType, String data) {
		this.dismissDialog();
	}

	@Override
	public void doError(String msg) {
		this.dismissDialog();
		this.showToast(msg);
	}

	@Override
	public void initHttp() {
		this.initProgressDialog();
	}

	@Override
	public void doError(int code) {
		this.dismissDialog();
		this.showToast("错误代码：" + code);
	}

	/**
	 * 关闭软键盘
	 */
	protected void closeSoftKeyboard() {
		// Uses the decor view's window token, so the keyboard is hidden whichever view currently
		// has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}
}
