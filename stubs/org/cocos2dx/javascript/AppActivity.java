// Plain stand-in for the cocos2d-x project's natives (the engine is not rebuilt): the games run in
// landscape, in release mode.
package org.cocos2dx.javascript;

public class AppActivity {

	public static boolean nativeIsLandScape() {
		return true;
	}

	public static boolean nativeIsDebug() {
		return false;
	}
}
