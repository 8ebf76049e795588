/*
 * Starts the launcher scripts from the common path and turns on double-back exit.
 */
package org.veltelix;

import android.os.Bundle;

public class GameMenuActivity extends GameActivityBase {

	String m_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableDoubleBack(true);
	}

	@Override
	public void init() {
		super.init();

		setPathName("launcher", "common");
	}

}
