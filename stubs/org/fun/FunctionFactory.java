// Replacement for the org.fun bridge library (not served by any registry): the link between the
// engine's scripts and Java. Java registers functions by name; a script calls one with its
// argument string and gets its answer. Commands for the engine go to the engine stand-in, which
// logs them under the target's tag.
package org.fun;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FunctionFactory {
	private static final Map<String, Function<String, String>> functions = new ConcurrentHashMap<String, Function<String, String>>();

	public static void registerFunction(String name, Function<String, String> function) {
		functions.put(name, function);
	}

	/** A script's call: the function registered under name applied to args; null when none is. */
	public static String callFunction(String name, String args) {
		Function<String, String> function = functions.get(name);
		return function == null ? null : function.apply(args);
	}

	public static void callNative(String target, String command) {
		Log.i(target, command);
	}
}
