/*
 * Checks that FileCacheLogUtil and the static LogUtil write "SimpleName : message" under the
 * shared tag at the matching priority while CommonUtilities.isSharedPreferencesTesting is true,
 * and write nothing while it is false.
 */
package com.gallebex.lib.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.gallebex.lib.utilities.CommonUtilities;
import com.gallebex.lib.utilities.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FileCacheLogUtilTest {

	@After
	public void restoreSettings() {
		// The flag is static and shared by every test, so it is reset to its default true after
		// each one.
		CommonUtilities.isSharedPreferencesTesting = true;
	}

	@Test
	public void messagesReachLogOnlyWithTheFlagOn() {
		new FileCacheLogUtil(FileCache.class).warning("cache");
		LogUtil.error(FileDownloader.class, "download");
		ShadowLog.LogItem first = ShadowLog.getLogsForTag(CommonUtilities.logTagForSharedPreferences).get(0);
		assertEquals(Log.WARN, first.type);
		assertEquals("FileCache : cache", first.msg);
		assertEquals("FileDownloader : download",
				ShadowLog.getLogsForTag(CommonUtilities.logTagForSharedPreferences).get(1).msg);

		// ShadowLog keeps earlier entries, so it is cleared before checking that nothing new is
		// logged.
		ShadowLog.clear();
		CommonUtilities.isSharedPreferencesTesting = false;
		new FileCacheLogUtil(FileCache.class).error("cache");
		LogUtil.debug(FileDownloader.class, "download");
		assertTrue(ShadowLog.getLogsForTag(CommonUtilities.logTagForSharedPreferences).isEmpty());
	}
}
