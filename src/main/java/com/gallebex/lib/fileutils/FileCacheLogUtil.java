/*
 * Sends log messages for one class through PrintLog, using the test flag and tag from
 * CommonUtilities. The methods are synchronized on the instance, and each call creates a new
 * PrintLog.
 */
package com.gallebex.lib.fileutils;

import com.gallebex.lib.custom.PrintLog;
import com.gallebex.lib.utilities.CommonUtilities;

public class FileCacheLogUtil {

	private Class<?> mClass;

	public FileCacheLogUtil(Class<?> aClass) {
		mClass = aClass;
	}

	synchronized public void error(String msg) {
		// Log output is controlled by CommonUtilities.isSharedPreferencesTesting.
		new PrintLog().error(CommonUtilities.isSharedPreferencesTesting,
				CommonUtilities.logTagForSharedPreferences, mClass, msg);
	}

	synchronized public void info(String msg) {
		new PrintLog().info(CommonUtilities.isSharedPreferencesTesting,
				CommonUtilities.logTagForSharedPreferences, mClass, msg);
	}

	synchronized public void debug(String msg) {
		new PrintLog().debug(CommonUtilities.isSharedPreferencesTesting,
				CommonUtilities.logTagForSharedPreferences, mClass, msg);
	}

	synchronized public void warning(String msg) {
		new PrintLog().warning(CommonUtilities.isSharedPreferencesTesting,
				CommonUtilities.logTagForSharedPreferences, mClass, msg);
	}

}
