/*
 * Drives script calls sent through AppShell.act, such as game_on_loaded, openapk, openweb, toast
 * and device queries. Their effects are checked through Robolectric: the intents listed in
 * AppShell.started, toasts, dialogs, views and log lines. analytics gathers the messages logged
 * under the MobclickAgent tag, so the order of analytics calls can be compared.
 * openApkLaunchesDownloadsOrBrowses serves a file from a temporary folder through a GameServer and
 * stops it in a finally block, so a failed assertion does not leave it running.
 */
package org.veltelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.veltelix.dufaid15.R;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.veltelix.shell.AppShell;

@RunWith(RobolectricTestRunner.class)
public class ScriptCallsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static List<String> analytics() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void gameOnLoadedHidesTheLoadingView() {
		GameMenuActivity menu = AppShell.start().get();
		assertEquals("success", AppShell.act("Application game_on_loaded"));
		assertFalse(menu.findViewById(R.id.iv_loading).isShown());
	}

	@Test
	public void openApkLaunchesDownloadsOrBrowses() throws IOException {
		byte[] apk = new byte[20000];
		apk[7] = 7;
		Files.write(folder.newFile("game.apk").toPath(), apk);
		GameServer server = new GameServer(0, folder.getRoot());
		AppShell.start();
		try {
			AppShell.act("Course openapk com.veltelix.dufaid15 " + server.url() + "game.apk http://web.example/");
			// The package is installed, so openapk starts the menu activity instead of fetching
			// anything.
			assertEquals(GameMenuActivity.class.getName(), AppShell.started.get(0).getComponent().getClassName());

			AppShell.act("Course openapk com.absent short http://web.example/");
			// With the package absent and "short" as the download argument, openapk opens the
			// third argument as a web page.
			assertEquals("http://web.example/", AppShell.started.get(1).getDataString());
			assertTrue(ShadowToast.showedToast("去下载好玩的游戏咯..."));

			// Robolectric's network is mobile data: the download waits for the dialog's OK.
			AppShell.act("Course openapk com.absent " + server.url() + "game.apk http://web.example/");
			assertEquals("下载确认", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			// Nothing new is started while the confirmation dialog is open; the list still holds
			// the two earlier intents.
			assertEquals(2, AppShell.started.size());
			AppShell.act("press positive");
			assertTrue(ShadowToast.showedToast("已开始下载..."));
			Intent install = AppShell.started.get(2);
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent points at the saved file, whose bytes must equal the served APK.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

			AppShell.act("Course openapk com.absent " + server.url() + "missing.apk http://web.example/");
			AppShell.act("press positive");
			assertTrue(ShadowToast.showedToast("下载失败!"));
			// A missing file gives the failure toast and no install intent, so the count stays at
			// three.
			assertEquals(3, AppShell.started.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void webToastAndDeviceCallsAndAnalytics() {
		ActivityController<GameMenuActivity> menu = AppShell.start();
		AppShell.act("Course openweb http://web.example/page");
		assertEquals(Intent.ACTION_VIEW, AppShell.started.get(0).getAction());
		assertEquals("http://web.example/page", AppShell.started.get(0).getDataString());

		AppShell.act("Course donwload_aibaobei");
		// donwload_aibaobei takes no argument here and opens a fixed download page with a toast.
		assertEquals("http://downloads.example/app/download.html", AppShell.started.get(1).getDataString());
		assertTrue(ShadowToast.showedToast("更多精彩，尽在《爱宝贝》.."));

		AppShell.act("Course toast hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals("true", AppShell.act("Course isPackageInstalled com.veltelix.dufaid15"));
		assertEquals("false", AppShell.act("Course isPackageInstalled com.absent"));
		// getSDPath answers the external storage directory with a trailing slash.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", AppShell.act("Course getSDPath"));

		menu.pause();
		// Pausing the menu adds onPause, so the analytics log holds resume, the event from
		// donwload_aibaobei, and pause, in that order.
		assertEquals(List.of("onResume GameMenuActivity", "onEvent AIBAOBEI_DOWNLOAD", "onPause GameMenuActivity"), analytics());
	}

	@Test
	public void firstBackPressOnTheMenuWarns() throws InterruptedException {
		AppShell.start();
		Thread.sleep(600); // the menu ignores the back key for 500 ms after it resumes
		// After the wait, the first back press shows this warning toast.
		AppShell.act("press back");
		assertEquals("再按一次返回键退出游戏!", ShadowToast.getTextOfLatestToast());
	}
}
