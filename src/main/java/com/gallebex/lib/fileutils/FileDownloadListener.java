package com.gallebex.lib.fileutils;

import java.io.File;

/**
 * @Description This Listener is used to provide File Download State.
 */
public interface FileDownloadListener {

	void inProgress(String filePath);

	/**
	 * Called on CLOSED even after a failed download; check file.exists().
	 */
	void completed(String filePath, File file);
}
