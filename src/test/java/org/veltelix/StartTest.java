/*
 * Checks that starting the app through AppShell opens GameMenuActivity in sensor landscape with
 * its loading animation running, logs the engine's search path, fills Request's channel and
 * version fields, and answers a bridge call.
 */
package org.veltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.veltelix.dufaid15.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.veltelix.shell.AppShell;
import org.veltelix.util.Request;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensTheMenuWithItsLoadingView() {
		// start() launches the launcher intent, then settles the looper and app threads before
		// returning.
		GameMenuActivity menu = AppShell.start().get();

		ImageView loading = menu.findViewById(R.id.iv_loading);
		assertTrue(loading.isShown());
		assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, menu.getRequestedOrientation());
		// get(0) requires this to be the first line logged under the cocos2d tag.
		assertEquals("setSearchPath script|common|launcher", ShadowLog.getLogsForTag("cocos2d").get(0).msg);
		assertTrue(Request.isChannelEnable);
		assertEquals(1001, Request.channelid_value);
		assertEquals("1.0", Request.appversion_value);
		// act splits at the first space: function "Course" gets the argument "getpackagename".
		assertEquals("com.veltelix.dufaid15", AppShell.act("Course getpackagename"));
	}
}
