package com.gallebex.lib.utilities;

import com.gallebex.lib.fileutils.FileCacheLogUtil;

/**
 * Static logging for classes that keep no FileCacheLogUtil of their own.
 */
public class LogUtil {

	public static void error(Class<?> aClass, String msg) {
		new FileCacheLogUtil(aClass).error(msg);
	}

	public static void debug(Class<?> aClass, String msg) {
		new FileCacheLogUtil(aClass).debug(msg);
	}
}
