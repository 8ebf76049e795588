/*
 * Checks how course status is handled against the course table, through scripted AppShell calls.
 * Each test starts the app, uses saveAndRestart to write a status and folder for a course and
 * start again, then checks the answers to Course info, delete and open, the toasts shown and the
 * status saved back. course builds a folder in the app's files directory, with or without
 * project.json, because opening a course checks that file.
 */
package org.veltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.veltelix.shell.AppShell;
import org.veltelix.util.AppManager;
import org.veltelix.util.DBManager;
import org.veltelix.util.DBRecord;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	/** Saves a status and folder for a course in the table, then starts the app again. */
	private static void saveAndRestart(String name, int status, File folder) {
		// getInstance(null) relies on the instance that AppShell.start has already built; a first
		// call would pass a null context to the constructor.
		DBRecord record = CourseManager.getInstance(null).queryInfo(name);
		record.setStatus(status);
		record.setZipPath(folder == null ? null : folder.getPath());
		new DBManager(RuntimeEnvironment.getApplication()).update(record);
		AppShell.start();
	}

	private static int savedStatus(String name) {
		for (DBRecord record : new DBManager(RuntimeEnvironment.getApplication()).find()) {
			if (record.getName().equals(name)) {
				return record.getStatus();
			}
		}
		// -1 means no row has that name.
		return -1;
	}

	private static File course(String name, boolean withProject) throws IOException {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		folder.mkdirs();
		if (withProject) {
			new File(folder, "project.json").createNewFile();
		}
		return folder;
	}

	@Test
	public void infoAnswersByTheStatusSavedInTheTable() {
		AppShell.start();
		// An empty table is seeded from course_config.json, which gives three rows here.
		assertEquals(3, new DBManager(RuntimeEnvironment.getApplication()).find().size());
		assertEquals("miss", AppShell.act("Course info course1"));
		assertEquals("unknow", AppShell.act("Course info nothing"));

		saveAndRestart("course1", 1, null);
		saveAndRestart("course2", 2, null);
		// Status 3 is outside the three that CourseManager names, and Course info answers it with
		// localok.
		saveAndRestart("course3", 3, null);
		assertEquals("ok", AppShell.act("Course info course1"));
		assertEquals("download", AppShell.act("Course info course2"));
		assertEquals("localok", AppShell.act("Course info course3"));
	}

	@Test
	public void deleteRemovesOnlyADownloadedCourse() throws IOException {
		AppShell.start();
		File folder = course("course1", true);
		saveAndRestart("course1", 1, folder);

		assertEquals("success", AppShell.act("Course delete course1"));
		assertFalse(folder.exists());
		// queryDelete removed the folder recursively and saved status 0. A second delete then
		// finds the course not downloaded and fails, as does an unknown name.
		assertEquals(0, savedStatus("course1"));
		assertEquals("miss", AppShell.act("Course info course1"));
		assertEquals("fail", AppShell.act("Course delete course1"));
		assertEquals("fail", AppShell.act("Course delete nothing"));
	}

	@Test
	public void openStartsTheCourseAndMainGoesBackToTheMenu() throws IOException {
		AppShell.start();
		File good = course("course1", true);
		saveAndRestart("course1", 1, good);

		assertEquals("success", AppShell.act("Course open course1"));
		Intent intent = AppShell.started.get(0);
		assertEquals(GameViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("course1", intent.getStringExtra("name"));
		assertEquals("course1", intent.getStringExtra("path"));
		assertEquals("1", intent.getStringExtra("type"));
		assertTrue(AppManager.getAppManager().currentActivity() instanceof GameViewActivity);
		// The engine's search path holds the record's folder, not the intent's path extra, because
		// GameViewActivity replaces the path when the course passes the project.json check.
		assertEquals("setSearchPath script|" + good.getPath() + "|course1", ShadowLog.getLogsForTag("cocos2d").get(ShadowLog.getLogsForTag("cocos2d").size() - 1).msg);

		assertEquals("success", AppShell.act("Activity open main"));
		assertEquals(GameMenuActivity.class.getName(), AppShell.started.get(1).getComponent().getClassName());
		assertTrue(AppManager.getAppManager().currentActivity() instanceof GameMenuActivity);
	}

	@Test
	public void openingADamagedCourseMarksItNotDownloaded() throws IOException {
		AppShell.start();
		// The folder lacks project.json, so opening fails the check in queryInfoAndCheckContent,
		// which shows the damaged toast and saves status 0.
		saveAndRestart("course2", 1, course("course2", false));

		AppShell.act("Course open course2");
		assertTrue(ShadowToast.showedToast("课件损坏,加载失败!"));
		assertEquals(0, savedStatus("course2"));
		assertEquals("miss", AppShell.act("Course info course2"));
	}
}
