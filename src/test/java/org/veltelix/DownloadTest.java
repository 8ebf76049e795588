/*
 * Runs course downloads against a local GameServer that serves files from a temporary folder.
 * startServer builds that folder before each test and points Request.server_url at the server, so
 * the ThreadListTask lookup goes there; stopServer shuts the server down afterwards. The tests
 * follow each branch of onGotFileURL through the toasts it shows and the status that Course info
 * reports afterwards.
 */
package org.veltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.veltelix.shell.AppShell;
import org.veltelix.util.DBManager;
import org.veltelix.util.Request;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder courses = new TemporaryFolder();
	private GameServer server;

	/** The server has course 101 (course1) as a folder; 102.zip (course2's path) is no zip; 103 is missing. */
	@Before
	public void startServer() throws IOException {
		Files.write(new File(courses.newFolder("101"), "project.json").toPath(), "{}".getBytes());
		Files.write(courses.newFile("102.zip").toPath(), "no zip".getBytes());
		server = new GameServer(0, courses.getRoot());
		Request.server_url = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void downloadThroughTheGameServer() {
		AppShell.start();
		assertEquals("success", AppShell.act("Course download course1"));

		assertTrue(ShadowToast.showedToast("开始下载"));
		assertTrue(ShadowToast.showedToast("获取地址成功！"));
		assertTrue(ShadowToast.showedToast("下载完成"));
		assertEquals("ok", AppShell.act("Course info course1"));
		String zipPath = CourseManager.getInstance(null).queryInfo("course1").getZipPath();
		assertTrue(new File(zipPath, "project.json").exists());
		// The update in the success branch also wrote the path kept in memory to the table.
		assertEquals(zipPath, new DBManager(RuntimeEnvironment.getApplication()).find().get(0).getZipPath());
	}

	@Test
	public void aCourseTheServerLacksKeepsItsStatus() {
		AppShell.start();
		// A name with no record makes queryDownload return false, with no toast or thread.
		assertEquals("fail", AppShell.act("Course download nothing"));
		assertEquals("success", AppShell.act("Course download course2"));

		assertTrue(ShadowToast.showedToast("获取地址错误！"));
		assertTrue(ShadowToast.showedToast("网络错误,无法取得下载地址"));
		// The failed lookup passes a null URL, so the -10 branch restores the status saved in
		// statusBackup and course2 stays not downloaded.
		assertEquals("miss", AppShell.act("Course info course2"));
	}

	@Test
	public void selfTestUrlFetchesTheRecordPathWithoutTheServer() {
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("SELF_TEST_URL", server.url());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		// server_url no longer points at the test server, so only SELF_TEST_URL joined to the
		// record path can reach the files.
		Request.server_url = "http://localhost:1/";
		AppShell.start();

		AppShell.act("Course download course1");
		assertEquals("ok", AppShell.act("Course info course1"));
		AppShell.act("Course download course2");
		// The served bytes are not a zip, so ZipInputStream finds no first entry and
		// downloadRemoteFileToSD returns -2.
		assertTrue(ShadowToast.showedToast("解压失败"));
		assertEquals("miss", AppShell.act("Course info course2"));
		AppShell.act("Course download course3");
		// course3's file is missing on the server, so opening the URL throws and the result is -1;
		// both failures put back the earlier status, which Course info reports as miss.
		assertTrue(ShadowToast.showedToast("网络错误,下载失败"));
		assertEquals("miss", AppShell.act("Course info course3"));
	}
}
