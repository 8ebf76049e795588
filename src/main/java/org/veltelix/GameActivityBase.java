/*
 * Hosts the Cocos2d-x game view and lets the game's scripts call into Android. onCreate sets the
 * screen orientation, adds a loading overlay and registers the "Course", "Application" and
 * "Activity" functions with FunctionFactory. Script commands arrive as space-separated strings and
 * are routed to launching activities, course queries, toasts or APK downloads. APK downloads run
 * one at a time: a synchronized queue feeds a worker thread, and each finish or failure starts the
 * next. Subclasses set the script search path through setPathName and get the surface size through
 * main.
 */
package org.veltelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.veltelix.util.AppManager;
import org.veltelix.util.DBRecord;
import org.veltelix.util.DownloadListener;
import org.veltelix.util.FileUtils;
import org.fun.Function;
import org.fun.FunctionFactory;

public class GameActivityBase extends Cocos2dxActivity {
	View loadingView = null;
	/**
	 * Created with the no-argument constructor while the activity is being built on the main
	 * thread, so toasts are shown on the UI thread even when showToast is called from a worker
	 * thread.
	 */
	Handler ToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(GameActivityBase.this, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Can be called from any thread; the text travels in the message's Bundle under "msg".
	 */
	public void showToast(String s) {
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putString("msg", s);
		msg.setData(bdl);
		ToastHandler.sendMessage(msg);
	}

	/**
	 * Sends only messages with what == 1 to analytics as events; any other what value is ignored.
	 */
	Handler uMengHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				MobclickAgent.onEvent(GameActivityBase.this, msg.getData().getString("event"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Queues the analytics event through uMengHandler so that callers off the UI thread can report
	 * events.
	 */
	public void sendUmengEvent(String event) {
		Message msg = new Message();
		Bundle bdl = new Bundle();
		msg.what = 1;
		bdl.putString("event", event);
		msg.setData(bdl);
		uMengHandler.sendMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onBackPressed ignores presses for 500 ms after this time.
		resumeTime = System.currentTimeMillis();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Uses the activity on top of AppManager's stack as the context, so at least one activity must
	 * be registered there.
	 */
	public static void startMenu() {
		final Activity activity = AppManager.getAppManager().currentActivity();
		Intent intent = new Intent();
		intent.setClass(activity, GameMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		activity.startActivity(intent);
	}

	/**
	 * The "Course open" command passes the course name as both name and path.
	 */
	public static void startGame(final String name, final String path) {
		final Activity activity = AppManager.getAppManager().currentActivity();
		Intent intent = new Intent();
		intent.setClass(activity, GameViewActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("path", path);
		intent.putExtra("type", "1");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		activity.startActivity(intent);
	}

	private static boolean nativeIsLandScape() {
		return AppActivity.nativeIsLandScape();
	}

	private static boolean nativeIsDebug() {
		return AppActivity.nativeIsDebug();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AppManager.getAppManager().addActivity(this);
		// The native side decides the orientation; the sensor variants still allow rotating 180
		// degrees.
		if (GameActivityBase.nativeIsLandScape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// Creates the CourseManager instance early so that the script callbacks can query it
		// later.
		CourseManager.getInstance(this);

		// Needs mFrameLayout, so it has to run after super.onCreate has built the layout.
		createLoadingView();
		registerJavaScriptCallBack();
	}

	@Override
	protected void onDestroy() {
		Log.d("GameActivityBase", "onDestroy");
		// Unregisters from AppManager, then ends the whole process, so destroying any activity
		// built on this class stops the app.
		AppManager.getAppManager().finishActivity();
		super.onDestroy();
		MobclickAgent.onKillProcess(this);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// Should create loading view
	@SuppressLint("InflateParams")
	public View createLoadingView() {
		// The layout and the later image id are looked up by name at run time, so each must exist
		// in this package's resources.
		View view = LayoutInflater.from(this).inflate(
				getResources().getIdentifier("game_activity_loading", "layout", getPackageName()), null);
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(framelayout_params);
		loadingView = view;

		mFrameLayout.addView(loadingView);

		return view;
	}

	public void showLoadingView(boolean bShow) {
		if (bShow) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loading animation is started only once the window has focus, and it runs again each
		// time focus comes back.
		if (loadingView != null) {
			if (hasFocus) {
				ImageView imageView = loadingView.findViewById(getResources().getIdentifier("iv_loading", "id", getPackageName()));
				AnimationDrawable animd = (AnimationDrawable) imageView.getDrawable();
				animd.start();
			}
		}
	}

	protected String mName = "";
	protected String mPath = "";

	protected void setPathName(String _name, String _path) {
		mName = _name;
		mPath = _path;

		// For example, GameMenuActivity's ("launcher", "common") sends "setSearchPath
		// script|common|launcher" to the native "cocos2d" handler.
		String cmd = "setSearchPath script|" + _path + "|" + _name;
		FunctionFactory.callNative("cocos2d", cmd);
		Log.d("GameActivityBase", "setSearchPath script|" + _path + "|" + _name);
	}

	/**
	 * The config asks for RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit
	 * stencil buffer.
	 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Create a stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	public void onSurfaceChanged(GL10 pGL10, int pWidth, int pHeight) {
	}

	@Override
	public Cocos2dxRenderer getRenderer() {
		// Calls the renderer's own handling first and then forwards to this activity's hooks, so
		// subclasses get the surface events without replacing the renderer.
		return new Cocos2dxRenderer() {
			@Override
			public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig) {
				super.onSurfaceCreated(pGL10, pEGLConfig);
				GameActivityBase.this.onSurfaceCreated(pGL10, pEGLConfig, this.mScreenWidth, this.mScreenHeight);
			}

			@Override
			public void onSurfaceChanged(GL10 pGL10, int pWidth, int pHeight) {
				super.onSurfaceChanged(pGL10, pWidth, pHeight);
				GameActivityBase.this.onSurfaceChanged(pGL10, pWidth, pHeight);
			}
		};
	}

	public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig, int mScreenWidth, int mScreenHeight) {
		// Passes the screen size as strings; for example, 1280×720 becomes {"1280", "720"}.
		main(new String[] { String.valueOf(mScreenWidth), String.valueOf(mScreenHeight) });
	}

	public void main(final String[] args) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key release and the event is consumed, so the key-down never reaches
		// the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			onBackPressed();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void enableDoubleBack(boolean enabled) {
		mbDoubleBack = enabled;
	}

	boolean mbDoubleBack = false;
	long lastBackTime = 0;
	long resumeTime = 0;

	@Override
	public void onBackPressed() {
		// When double-back is off, back does nothing at all. When it is on, a press at t=10,000 ms
		// records the time, and a second press at 11,500 ms (1,500 ms later, under 2,000) exits.
		if (mbDoubleBack && System.currentTimeMillis() > resumeTime + 500) {
			long time = System.currentTimeMillis();
			if (time - lastBackTime < 2000) {
				AppManager.getAppManager().finishActivity();
				System.exit(0);
			} else {
				Toast.makeText(this, "再按一次返回键退出游戏!", Toast.LENGTH_SHORT).show();
				lastBackTime = time;
			}

		}
	}

	private ArrayList<String> downloadList = new ArrayList<String>();
	private String downloadingAPKURL = "";

	/**
	 * A URL that is already downloading or already queued is dropped silently, without a toast.
	 */
	public synchronized void appendAPKDownload(String apkurl) {
		if (!downloadingAPKURL.equals(apkurl) && downloadList.indexOf(apkurl) < 0) {
			showToast("已开始下载...");
			downloadList.add(apkurl);
			processAPKDownload();
		}
	}

	private int downloadNameCount = 0;

	public synchronized void processAPKDownload() {
		// Starts a new download only when none is running; the queue is first-in, first-out.
		if (downloadList.size() > 0 && downloadingAPKURL == "") {
			downloadingAPKURL = downloadList.get(0);
			downloadList.remove(0);
			new Thread() {
				public void run() {
					// Each download gets a new file name: the fixed prefix, then the counter, then
					// ".apk"; the second download uses the number 2.
					++downloadNameCount;
					new FileUtils().downloadFile(downloadingAPKURL, "ecbb" + downloadNameCount + ".apk", new DownloadListener() {

						@Override
						public void onDownloading(long downloadedSize, long fullSize) {
						}

						@Override
						public void onFinished(File file, String filePath) {
							Log.e("@@", "downloading OK " + filePath);
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
							startActivity(i);
							// Clearing the current URL before calling processAPKDownload lets the
							// next queued URL start.
							downloadingAPKURL = "";
							processAPKDownload();
						}

						@Override
						public void onFail(int errorCode) {
							// A failure also moves on to the next queued URL.
							downloadingAPKURL = "";
							showToast("下载失败!");
							processAPKDownload();
						}
					});

				}
			}.start();
		}
	}

	public void registerJavaScriptCallBack() {
		// Commands arrive as "verb arg1 arg2 …". Every verb except "info" and the final fallback
		// reads params[1], and "openapk" also reads params[2] and params[3].
		FunctionFactory.registerFunction("Course", new Function<String, String>() {

			@Override
			public String apply(String o) {

				final String[] params = o.split(" ");

				String s = "";

				if ("open".equals(params[0])) {
					final String courseName = params[1];

					// The activity is started on the UI thread, but the reply "success" is
					// returned at once, before it opens.
					GameActivityBase.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startGame(courseName, courseName);
						}

					});
					s = "success";
				} else if ("info".equals(params[0])) {
					final String courseName = params[1];
					DBRecord fileInfo = CourseManager.getInstance(GameActivityBase.this).queryInfo(courseName);

					s = "unknow";
					if (fileInfo != null) {
						// Maps the stored status to a reply: 0 miss, 1 ok, 2 download, 3 localok.
						// Any other status, or a missing record, gives "unknow".
						switch (fileInfo.getStatus()) {
						case 0:
							s = "miss";
							break;
						case 1:
							s = "ok";
							break;
						case 2:
							// Downloading
							s = "download";
							break;
						case 3:
							s = "localok";
							break;
						}
					}
				} else if ("download".equals(params[0])) {
					final String courseName = params[1];
					Boolean ok = CourseManager.getInstance(GameActivityBase.this).queryDownload(courseName, GameActivityBase.this);
					s = ok ? "success" : "fail";
				} else if ("delete".equals(params[0])) {
					final String courseName = params[1];
					Boolean ok = CourseManager.getInstance(GameActivityBase.this).queryDelete(courseName);
					s = ok ? "success" : "fail";
				}

				else {
					// These checks are separate ifs, not else-ifs. Only isPackageInstalled,
					// getpackagename and getSDPath set a specific reply; every other verb here,
					// including toast and openapk, replies "success".
					if ("donwload_aibaobei".equals(params[0])) {
						AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = getPackageManager().getLaunchIntentForPackage("com.veltelix.client");
								if (intent != null) {
									startActivity(intent);
								} else {
									Uri uri = Uri.parse("http://downloads.example/app/download.html");
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									AppManager.getAppManager().currentActivity().startActivity(it);
									Toast.makeText(GameActivityBase.this, "更多精彩，尽在《爱宝贝》..", Toast.LENGTH_LONG).show();
								}

							}
						});
						GameActivityBase.this.sendUmengEvent("AIBAOBEI_DOWNLOAD");
					}

					if ("openweb".equals(params[0])) {
						final String _url = params[1];
						AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Uri uri = Uri.parse(_url);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								AppManager.getAppManager().currentActivity().startActivity(it);
							}
						});
					}

					if ("openapk".equals(params[0])) {
						// Read from JS
						final String _packageName = params[1];
						final String _url1 = params[2];
						final String _url2 = params[3];

						AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = getPackageManager().getLaunchIntentForPackage(_packageName);
								if (intent != null) {
									startActivity(intent);
								} else {
									// A first URL of 16 or more characters is queued as an APK
									// download. A shorter one makes the second URL open in a
									// browser instead.
									if (_url1.length() >= 16) {

										ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
										NetworkInfo info = connectMgr.getActiveNetworkInfo();
										// On mobile data, the user must confirm before the
										// download is queued; on any other network, or with no
										// active network, it is queued at once.
										if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
											new AlertDialog.Builder(GameActivityBase.this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													GameActivityBase.this.appendAPKDownload(_url1);
												}
											}).setNegativeButton("取消", null).setTitle("下载确认").setMessage("您当前使用的是移动数据网络,要继续下载吗？").show();
										} else {
											GameActivityBase.this.appendAPKDownload(_url1);
										}
									} else {
										Uri uri = Uri.parse(_url2);
										Intent it = new Intent(Intent.ACTION_VIEW, uri);
										AppManager.getAppManager().currentActivity().startActivity(it);
										Toast.makeText(GameActivityBase.this, "去下载好玩的游戏咯...", Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					}
					if ("toast".equals(params[0])) {
						final String text = params[1];
						showToast(text);
					}
					// Checks whether the package has a launch intent, so an installed package
					// without a launcher activity reports "false".
					if ("isPackageInstalled".equals(params[0])) {
						final String _packageName = params[1];
						Intent intent = getPackageManager().getLaunchIntentForPackage(_packageName);
						if (intent != null)
							s = "true";
						else
							s = "false";
					} else if ("getpackagename".equals(params[0])) {
						s = getApplicationContext().getPackageName();
					}

					else if ("getSDPath".equals(params[0])) {
						s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
					} else
						s = "success";
				}

				return s;
			}
		});

		// The only command recognised is "game_on_loaded", which hides the loading overlay. Any
		// other input returns an empty string.
		FunctionFactory.registerFunction("Application", new Function<String, String>() {

			@Override
			public String apply(String o) {

				String s = "";
				
				if ("game_on_loaded".equals(o)) {
					GameActivityBase.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GameActivityBase.this.showLoadingView(false);
						}

					});
					s = "success";
				}

				return s;
			}
		});

		// The only action is "open main", which starts the menu activity. Every input replies
		// "success", even when nothing is done.
		FunctionFactory.registerFunction("Activity", new Function<String, String>() {

			@Override
			public String apply(String o) {
				String[] params = o.split(" ");

				if ("open".equals(params[0])) {
					GameActivityBase.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ("main".equals(params[1])) {
								startMenu();
							}
						}

					});
				}

				return "success";
			}
		});

	}

}
