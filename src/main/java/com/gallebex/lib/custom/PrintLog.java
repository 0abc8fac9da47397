/*
 * Sends messages to android.util.Log only when isPrint is true. Each public method fixes a
 * priority and hands off to print, which prefixes the message with the class's simple name.
 */
package com.gallebex.lib.custom;

import android.util.Log;

/**
 * Writes to android.util.Log when the flag is true, labelled with the class's simple name.
 */
public class PrintLog {

	public void error(boolean isPrint, String tag, Class<?> aClass, String msg) {
		print(isPrint, Log.ERROR, tag, aClass, msg);
	}

	public void info(boolean isPrint, String tag, Class<?> aClass, String msg) {
		print(isPrint, Log.INFO, tag, aClass, msg);
	}

	public void debug(boolean isPrint, String tag, Class<?> aClass, String msg) {
		print(isPrint, Log.DEBUG, tag, aClass, msg);
	}

	public void warning(boolean isPrint, String tag, Class<?> aClass, String msg) {
		print(isPrint, Log.WARN, tag, aClass, msg);
	}

	private void print(boolean isPrint, int priority, String tag, Class<?> aClass, String msg) {
		if (isPrint) {
			// For example, aClass FileCache with msg "cache" logs "FileCache : cache" under the
			// given tag.
			Log.println(priority, tag, aClass.getSimpleName() + " : " + msg);
		}
	}
}
