package org.veltelix.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.fun.FunctionFactory;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.veltelix.CourseManager;
import org.veltelix.GameMenuActivity;
import org.veltelix.util.AppManager;

/**
 * The app's start from a shell (mvn -q test-compile exec:java). Under Robolectric, Android starts
 * MyApplication and the launcher GameMenuActivity; then this plays the games' scripts: each line
 * of standard input is a bridge call such as "Course info course1", made through FunctionFactory
 * as the engine makes it, or a person's action: "press back", or "press positive" / "press
 * negative" on the dialog that shows, or "restart" (a later start: the course table stays). After each line it lets the app finish what the line
 * started and prints the answer, then what the app did: toasts, dialogs, the intents it started
 * (an activity of this app is then created with that intent, as Android would) and log lines.
 * At the end of input the app is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShell {
	/** The intents the app started since start(), in order. */
	public static final List<Intent> started = new ArrayList<Intent>();
	private static ActivityController<? extends Activity> current;
	private static int toastsPrinted, startedPrinted, logsPrinted;
	private static AlertDialog dialogPrinted;

	public static void main(String[] args) {
		for (Failure failure : JUnitCore.runClasses(AppShell.class).getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(0);
	}

	@Test
	public void run() throws IOException {
		start();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line.trim());
				String answer = act(line.trim());
				if (answer != null) {
					System.out.println("answer: " + answer);
				}
				print();
			}
		}
		// At the end of input Android closes the app; its onDestroy ends the JVM, so logs print as they come.
		ShadowLog.stream = System.out;
		current.pause().stop().destroy();
	}

	/** Starts the launcher activity as Android does, and gives it the window's focus. */
	public static ActivityController<GameMenuActivity> start() {
		// A new start reads the course table again (tests start the app more than once in a JVM).
		ReflectionHelpers.setStaticField(CourseManager.class, "m_instance", null);
		started.clear();
		current = null;
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<GameMenuActivity> menu = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return menu;
	}

	/** A bridge call "Function arguments", "press ..." or "restart"; returns the call's answer. */
	public static String act(String line) {
		String[] words = line.split(" ", 2);
		String answer = null;
		if ("restart".equals(line)) {
			start();
		} else if ("press".equals(words[0]) && "back".equals(words[1])) {
			AppManager.getAppManager().currentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if ("press".equals(words[0])) {
			ShadowAlertDialog.getLatestAlertDialog().getButton("positive".equals(words[1]) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			answer = FunctionFactory.callFunction(words[0], words.length > 1 ? words[1] : "");
		}
		settle();
		return answer;
	}

	/** Runs the main looper, and creates the activities of this app that are started, until the app's threads are done. */
	public static void settle() {
		long deadline = System.currentTimeMillis() + 60000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline;) {
			boolean busy = working();
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; busy = true) {
				started.add(intent);
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					launch(intent);
				}
			}
			quiet = busy ? 0 : quiet + 1;
			LockSupport.parkNanos(20000000);
		}
	}

	private static boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("org.veltelix.") && !frame.getClassName().startsWith("org.veltelix.shell.")) {
					return true;
				}
			}
		}
		return false;
	}

	private static <T extends Activity> ActivityController<T> launch(Intent intent) {
		if (current != null) {
			current.pause().stop();
		}
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) ReflectionHelpers.loadClass(AppShell.class.getClassLoader(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		current = controller;
		return controller;
	}

	private static void print() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsPrinted < toasts.size(); toastsPrinted++) {
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsPrinted)), "text"));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != dialogPrinted) {
			dialogPrinted = dialog;
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() + " [press positive: "
					+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + ", press negative: " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		}
		for (; startedPrinted < started.size(); startedPrinted++) {
			Intent intent = started.get(startedPrinted);
			System.out.println("started: " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
					+ (intent.getData() != null ? " " + intent.getData() : "") + (intent.getType() != null ? " " + intent.getType() : "")
					+ (intent.getExtras() != null ? " " + intent.getExtras() : ""));
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsPrinted < logs.size(); logsPrinted++) {
			System.out.println("log: " + logs.get(logsPrinted).tag + ": " + logs.get(logsPrinted).msg);
		}
	}
}
