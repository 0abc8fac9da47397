/*
 * Downloads one URL into a FileCache on the IntentService worker thread and reports progress to
 * the caller. init checks its arguments, wraps the listener in a FileDownloadReceiver, and starts
 * the service with the URL, folder name and type as extras. onHandleIntent sends status codes
 * through that receiver, which maps them back to FileDownloadStatus and calls the listener. Both
 * sides build a FileCache from the same folder and type, so getFile(urlPath) gives the same path
 * in each. The fields hold the current request's state for onDestroy.
 */
package com.gallebex.lib.fileutils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.gallebex.lib.eums.FileDownloadStatus;
import com.gallebex.lib.eums.FileType;
import com.gallebex.lib.utilities.CommonUtilities;
import com.gallebex.lib.utilities.ExceptionUtil;
import com.gallebex.lib.utilities.HttpRequestUtil;
import com.gallebex.lib.utilities.LogUtil;

import java.io.File;
import java.io.InputStream;

/**
 * @Description This Class is used to Download File From URL.
 */

public class FileDownloader extends IntentService {

	/**
	 * Intent extra keys; KEY_URL also keys the URL in every status Bundle.
	 */
	private static final String KEY_RECEIVER = "com.gallebex.fileutils.filedownloader.receiver";
	private static final String KEY_URL = "com.gallebex.fileutils.filedownloader.url";
	private static final String KEY_FOLDER_NAME = "com.gallebex.fileutils.filedownloader.foldername";
	private static final String KEY_FILE_TYPE = "com.gallebex.fileutils.filedownloader.filetype";

	/**
	 * Updated by every setSelectedStatusCode call; onDestroy reads it to find an interrupted
	 * download.
	 */
	private FileDownloadStatus selectedStatusCode = FileDownloadStatus.OPEN;
	private String urlPath = "";
	private String folderName = "";
	private FileType fileType = null;

	/**
	 * To change the result receiver Status of the File Downloader
	 * 
	 * @param statusCode
	 *            , receiver
	 * 
	 * @return void
	 */

	public void setSelectedStatusCode(FileDownloadStatus statusCode,
			ResultReceiver receiver) {
		this.selectedStatusCode = statusCode;
		// With a null receiver the status is only recorded, not sent.
		if (receiver != null) {
			Bundle bundle = new Bundle();
			bundle.putString(KEY_URL, urlPath);
			receiver.send(statusCode.statusCode(), bundle);
		}
	}

	/**
	 * Constructor of the File Downloader
	 * 
	 */
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Method to initialize the File Downloader
	 * 
	 * @param context
	 * @param urlPath
	 * @param folderName
	 * @param fileType
	 * @param fileDownloadListener
	 * @return void
	 * @throws ExceptionUtil
	 */
	public static void init(Context context, String urlPath, String folderName,
			FileType fileType, FileDownloadListener fileDownloadListener)
			throws ExceptionUtil {
		// Throws before starting the service, so an invalid call never reaches onHandleIntent.
		if (context == null) {
			throw new ExceptionUtil("Context can't be null");
		}
		if (!CommonUtilities.isValidString(urlPath)) {
			throw new ExceptionUtil("URL string not valid");
		}
		// new Handler() binds to the calling thread's Looper, so init must run on a thread with a
		// Looper, and listener callbacks arrive on that thread.
		FileDownloadReceiver receiver = new FileDownloadReceiver(context,
				new Handler(), urlPath, folderName, fileType,
				fileDownloadListener);
		Intent intent = new Intent(context, FileDownloader.class);
		intent.putExtra(KEY_RECEIVER, receiver);
		intent.putExtra(KEY_URL, urlPath);
		intent.putExtra(KEY_FOLDER_NAME, folderName);
		intent.putExtra(KEY_FILE_TYPE, fileType);
		context.startService(intent);
	}

	/**
	 * Method to start the File Downloader
	 * 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// STARTED is recorded but never sent, because no receiver has been read yet.
		this.setSelectedStatusCode(FileDownloadStatus.STARTED, null);

		ResultReceiver r = intent.getParcelableExtra(KEY_RECEIVER);

		if (intent.getExtras() != null) {
			urlPath = intent.getExtras().getString(KEY_URL);
			folderName = intent.getExtras().getString(KEY_FOLDER_NAME);
			fileType = (FileType) intent.getExtras().getSerializable(
					KEY_FILE_TYPE);
		}
		// With no receiver or no valid URL, nothing is downloaded and only CLOSED is recorded.
		if (r != null && CommonUtilities.isValidString(urlPath)) {
			this.setSelectedStatusCode(FileDownloadStatus.INPROGRESS, r);
			FileCache fileCache = getFileCache(getApplicationContext(),
					folderName, fileType);
			File[] files = fileCache.getAllFiles();
			if (files != null && files.length > 0) {
				// Remove every cached file except the one being downloaded
				File downloadedfile = fileCache.getFile(urlPath);
				for (File file : files) {
					boolean isDel = true;
					// A file is kept only if the target already exists and its name matches
					// case-insensitively; otherwise every listed file is deleted.
					if (downloadedfile.exists()
							&& file.getName().equalsIgnoreCase(
									downloadedfile.getName())) {
						isDel = false;
					}
					if (isDel) {
						file.delete();
					}
				}
			}

			// An existing cached file counts as SUCCESS without a new download.
			if (!fileCache.getFile(urlPath).exists()) {
				// ONHOLD stays set until SUCCESS or FAILED is sent, which marks a download in
				// progress for onDestroy.
				this.setSelectedStatusCode(FileDownloadStatus.ONHOLD, r);
				try {
					InputStream is = HttpRequestUtil
							.getInputStreamFromUrl(urlPath);
					if (is != null) {
						fileCache.saveFile(is, fileCache.getFile(urlPath));
					} else {
						// Both a null stream and any Throwable remove whatever file may have been
						// created.
						fileCache.deleteFile(urlPath);
					}

				} catch (Throwable e) {
					fileCache.deleteFile(urlPath);
				}

				// Success is judged only by whether the file exists after saving.
				if (fileCache.getFile(urlPath).exists()) {
					this.setSelectedStatusCode(FileDownloadStatus.SUCCESS, r);
				} else {
					this.setSelectedStatusCode(FileDownloadStatus.FAILED, r);
				}
			} else {
				this.setSelectedStatusCode(FileDownloadStatus.SUCCESS, r);
			}
		}
		// CLOSED is sent on every path that has a receiver, so the listener's completed callback
		// runs after both success and failure.
		this.setSelectedStatusCode(FileDownloadStatus.CLOSED, r);
	}

	/**
	 * Method to destroy the File Downloader
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The status is still ONHOLD only if the service stopped mid-download, so the partial
			// file is removed.
			if (selectedStatusCode == FileDownloadStatus.ONHOLD) {
				FileCache fileCache = getFileCache(getApplicationContext(),
						folderName, fileType);
				if (CommonUtilities.isValidString(urlPath)
						&& fileCache.getFile(urlPath).exists()) {
					fileCache.deleteFile(urlPath);
				}
			}

		} catch (Exception e) {
			LogUtil.error(FileDownloader.class, "onDestroy() " + e.toString());
		}
	}

	public static FileCache getFileCache(Context context, String folderName,
			FileType fileType) {
		// Invalid folder names are replaced with an empty string before the cache is built.
		if (!CommonUtilities.isValidString(folderName)) {
			folderName = "";
		}
		return new FileCache(context, folderName, fileType);
	}

	/**
	 * @Description This ResultReceiver is used to get Result Of the
	 *              File Downloader
	 * */
	public static class FileDownloadReceiver extends ResultReceiver {

		private String fileName;
		private FileCache fileCache;
		private FileDownloadListener fileDownloadListener;

		/**
		 * Constructor of the File Download Receiver
		 * 
		 * @param context
		 * @param handler
		 * @param urlPath
		 * @param folderName
		 * @param fileType
		 * @param fileDownloadListener
		 * @return void
		 */
		public FileDownloadReceiver(Context context, Handler handler,
				String urlPath, String folderName, FileType fileType,
				FileDownloadListener fileDownloadListener) {
			super(handler);
			// Uses the same getFileCache arguments as the service, so completed receives the same
			// file path the service wrote.
			this.fileCache = getFileCache(context, folderName, fileType);
			this.fileName = urlPath;
			this.fileDownloadListener = fileDownloadListener;
		}

		/**
		 * Method for onReceiveResult The Result of the File Downloader
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			FileDownloadStatus selectedStatus = null;

			// Result codes are matched by a linear scan; an unknown code leaves selectedStatus
			// null and is logged as an error.
			for (FileDownloadStatus status : FileDownloadStatus.values()) {
				if (status.statusCode() == resultCode) {
					selectedStatus = status;
					break;
				}
			}
			if (selectedStatus != null && resultData != null) {

				LogUtil.debug(FileDownloadReceiver.class,
						"onReceiveResult : " + selectedStatus);
				String urlPath = resultData.getString(KEY_URL);
				// Falls back to the URL given at construction when the Bundle carries none.
				if (!CommonUtilities.isValidString(urlPath)) {
					urlPath = this.fileName;
				}
				switch (selectedStatus) {

				case INPROGRESS:
					if (this.fileDownloadListener != null) {
						this.fileDownloadListener.inProgress(urlPath);
					}
					break;
				case CLOSED:
					if (this.fileDownloadListener != null) {
						// The file is looked up but not checked, so the listener must call
						// exists() to tell a completed download from a failed one.
						File file = fileCache.getFile(urlPath);
						this.fileDownloadListener.completed(urlPath, file);
					}
					break;

				default:
					break;
				}
			} else {
				LogUtil.error(FileDownloadReceiver.class, "onReceiveResult : "
						+ "null");
			}

		}

	}

}
