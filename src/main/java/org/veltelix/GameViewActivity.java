package org.veltelix;

import android.os.Bundle;

import org.veltelix.util.DBRecord;

/** Plays one course: the intent's name is checked, then its folder becomes the engine's search path. */
public class GameViewActivity extends GameActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String name = getIntent().getStringExtra("name");
		String path = getIntent().getStringExtra("path");
		DBRecord record = CourseManager.getInstance(this).queryInfoAndCheckContent(name);
		if (record != null && record.getStatus() == 1) {
			path = record.getZipPath();
		}
		setPathName(name, path);
	}

}
