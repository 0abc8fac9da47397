/*
 * Stores, reads and deletes cached files under one directory chosen when the object is built:
 * external storage if it is mounted, otherwise the app cache directory, optionally nested by
 * folder name and file type. Every file operation goes through getFile, which maps a name to a
 * path inside subChlidDir, hashing the name when the CommonUtilities file-name flag is set. The
 * saveFile overloads write data, passing it through FileEncryption when the data flag is set, and
 * getInputStreamFromFile reverses this on read. The bitmap methods check the cached file first and
 * only fetch from Base64 or HTTP when decoding it yields null.
 */
package com.gallebex.lib.fileutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.gallebex.lib.eums.FileType;
import com.gallebex.lib.utilities.CommonUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description : This class is used to get FileCache(provide Context, Folder
 *              Name and File Type)
 * @Details : if External Sd card Available then store files in it. if external
 *          sd card not available then store files in Internal memory.
 * */
public class FileCache {

	/**
	 * mainDir is the storage root and childDir the per-folder directory; subChlidDir is the
	 * directory every read, write, list and clear actually uses.
	 */
	private File mainDir, childDir;
	private FileCacheLogUtil fileCacheLogUtil;
	private File subChlidDir;

	/**
	 * Picks subChlidDir from four cases: folder and type give mainDir/folder/type, folder only
	 * gives mainDir/folder, type only gives mainDir/type, and neither gives mainDir itself. For
	 * example, folder "photos" with a valid type and both name flags off resolves to
	 * mainDir/photos/fileType.type().
	 */
	public FileCache(Context context, String folderName, FileType fileType) {
		fileCacheLogUtil = new FileCacheLogUtil(FileCache.class);

		// Only the MEDIA_MOUNTED state counts as usable; read-only or removed external storage
		// falls back to the cache directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			this.mainDir = new File(
					Environment.getExternalStorageDirectory(),
					CommonUtilities.FileCacheMainFolderName);
		} else {
			this.mainDir = context.getCacheDir();
		}
		if (!mainDir.exists())
			mainDir.mkdirs();

		if (CommonUtilities.isValidString(folderName)
				&& FileType.isValid(fileType)) {
			// With this flag the folder name becomes the decimal text of String.hashCode, which
			// can start with a minus sign, and different names can collide on one directory.
			if (CommonUtilities.isFileCacheFolderNameUsingEncrypyion) {
				folderName = String.valueOf(folderName.hashCode());
			}
			childDir = new File(mainDir, folderName);
			if (!childDir.exists())
				childDir.mkdirs();
			if (CommonUtilities.isFileCacheSubFolderNameUsingEncrypyion) {
				subChlidDir = new File(childDir, fileType.hashCodeType());
			} else {
				subChlidDir = new File(childDir, fileType.type());
			}
			if (!subChlidDir.exists())
				subChlidDir.mkdirs();
		} else if (CommonUtilities.isValidString(folderName)) {
			if (CommonUtilities.isFileCacheFolderNameUsingEncrypyion) {
				folderName = String.valueOf(folderName.hashCode());
			}
			subChlidDir = new File(mainDir, folderName);
			if (!subChlidDir.exists()) {
				subChlidDir.mkdirs();
			}
		} else if (FileType.isValid(fileType)) {
			if (CommonUtilities.isFileCacheSubFolderNameUsingEncrypyion) {
				subChlidDir = new File(mainDir, fileType.hashCodeType());
			} else {
				subChlidDir = new File(mainDir, fileType.type());
			}
			if (!subChlidDir.exists()) {
				subChlidDir.mkdirs();
			}
		} else {
			// No subdirectory is created here, so clear() and getAllFiles() work on the whole
			// root.
			subChlidDir = mainDir;
		}

	}

	// -----------------------------------------------------------------------

	private void saveFileWithEncrypyion(InputStream is, OutputStream os) throws IOException {
		// Any failure from FileEncryption.encrypt is wrapped in IOException, so callers only have
		// to handle IOException.
		try {
			is = FileEncryption.encrypt(is);
		} catch (Exception e) {
			throw new IOException(e);
		}
		FileUtils.copyStream(fileCacheLogUtil, is, os);
	}

	private void saveFileWithEncrypyion(byte[] byteArr, OutputStream os) throws IOException {
		try {
			byteArr = FileEncryption.encrypt(byteArr);
		} catch (Exception e) {
			throw new IOException(e);
		}
		FileUtils.copyStream(fileCacheLogUtil, byteArr, os);
	}

	/**
	 * Save the file to Disk
	 * 
	 * @param is
	 * @param file
	 * @throws IOException
	 */
	public void saveFile(InputStream is, File file) throws IOException {
		// Deleting first makes createNewFile start from an empty file rather than reusing old
		// content.
		if (file.exists())
			file.delete();
		try {
			file.createNewFile();
		} catch (IOException e) {
			if (fileCacheLogUtil != null) {
				fileCacheLogUtil.error("saveFile() : " + e.toString());
			}
		}

		if (file.exists()) {
			OutputStream os = new FileOutputStream(file);
			try {
				if (CommonUtilities.isFileCacheFileDataUsingEncrypyion) {
					saveFileWithEncrypyion(is, os);
				} else {
					FileUtils.copyStream(fileCacheLogUtil, is, os);
				}
			} finally {
				// The output stream is closed even if copying fails, leaving a partial file on
				// disk.
				os.close();
			}
		}
	}

	/**
	 * Save the file to Disk
	 * 
	 * @param byteArr
	 * @param file
	 * @throws IOException
	 */
	public void saveFile(byte[] byteArr, File file) throws IOException {
		if (file.exists())
			file.delete();
		try {
			file.createNewFile();
		} catch (IOException e) {
			if (fileCacheLogUtil != null) {
				fileCacheLogUtil.error("saveFile()" + e.toString());
			}
		}

		if (file.exists()) {

			OutputStream os = new FileOutputStream(file);
			try {
				if (CommonUtilities.isFileCacheFileDataUsingEncrypyion) {
					saveFileWithEncrypyion(byteArr, os);
				} else {
					FileUtils.copyStream(fileCacheLogUtil, byteArr, os);
				}
			} finally {
				os.close();
			}
		}
	}

	/**
	 * This will be used to get the file from the File Name
	 * 
	 * @param name
	 * @return file
	 * */
	public File getFile(String name) {
		// With this flag the stored name is the hash text, so an extension such as ".png" does not
		// appear on disk, and a null name throws NullPointerException.
		if (CommonUtilities.isFileCacheFileNameUsingEncrypyion) {
			name = String.valueOf(name.hashCode());
		}

		return new File(subChlidDir, name);
	}

	/**
	 * This will be used to get the all the file from the selected folder
	 * 
	 * @return file[]
	 * */
	public File[] getAllFiles() {
		// listFiles returns null when the directory is missing or cannot be read, and the list can
		// include subdirectories.
		return subChlidDir.listFiles();
	}

	/**
	 * This will be used to delete the selected file
	 * 
	 * @param name
	 */
	public void deleteFile(String name) {
		File f = getFile(name);
		if (f != null && f.exists()) {
			f.delete();
		}
	}

	/**
	 * This will be used to delete the all the files from the cache
	 **/
	public void clear() {
		clearFile(subChlidDir);
	}

	/**
	 * Deletes files depth-first but leaves every directory, including nested ones, in place.
	 */
	private void clearFile(File file) {
		File[] files = file.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f != null) {
				if (f.isDirectory()) {
					clearFile(f);
				} else {
					f.delete();
				}
			}
		}
	}

	public InputStream getInputStreamFromFile(String name) {
		File file = getFile(name);
		InputStream is = null;
		try {
			// Returns null when the file is missing or cannot be opened or decrypted, so callers
			// must check for null.
			if (CommonUtilities.isFileCacheFileDataUsingEncrypyion) {
				is = FileEncryption.decrypt(new FileInputStream(file));
			} else {
				is = new FileInputStream(file);
			}
		} catch (Exception e) {
			is = null;
		}
		return is;
	}

	/**
	 * Save a Text File
	 * 
	 * @param value
	 * @param name
	 * @throws IOException
	 */
	public void saveTextFile(String value, String name) throws IOException {
		File file = getFile(name);
		// The text becomes a stream and goes through the same path as any other saved file,
		// including encryption when enabled.
		InputStream is = FileUtils.stringToInputStream(fileCacheLogUtil, value);
		saveFile(is, file);
	}

	public Bitmap getBitmapToBase64String(String fileName,
			String base64String, ImageRequiredSize requiredSize,
			boolean isSpecificSized) throws Throwable {

		if (!CommonUtilities.isValidString(base64String)) {
			if (fileCacheLogUtil != null) {
				fileCacheLogUtil
						.error("getBitmapToBase64String()Base64 String Image is Null Or length is zero");
			}
			return null;
		}

		Bitmap bitmap = null;

		// The cached file is tried first, so the Base64 string is decoded only when no readable
		// image is already cached under fileName.
		File file = getFile(fileName);
		if (isSpecificSized) {
			bitmap = FileUtils.decodeFileWithSpecificSized(fileCacheLogUtil,
					file, requiredSize);
		} else {
			bitmap = FileUtils.decodeFile(fileCacheLogUtil, file, requiredSize);
		}
		if (bitmap != null) {
			return bitmap;
		}

		try {
			// Base64.decode throws IllegalArgumentException on malformed input; it is rethrown to
			// the caller.
			byte[] byteArr = Base64.decode(base64String, Base64.DEFAULT);

			saveFile(byteArr, file);
			if (isSpecificSized) {
				// Decodes from the in-memory bytes, not from the file just written, so the result
				// does not depend on how the file was stored.
				bitmap = FileUtils.decodeFileWithSpecificSized(fileCacheLogUtil,
						byteArr, requiredSize);
			} else {
				bitmap = FileUtils.decodeFile(fileCacheLogUtil, byteArr,
						requiredSize);
			}
			return bitmap;

		} catch (Throwable ex) {
			throw ex;
		}
	}

	public Bitmap getBitmapToHttp(String fileName, String url,
			ImageRequiredSize requiredSize, boolean isSpecificSized)
			throws Throwable {
		if (url == null || url.length() == 0) {
			if (fileCacheLogUtil != null) {
				fileCacheLogUtil
						.error("getBitmapToHttp()Image url is Null Or length is zero");
			}
			return null;
		}

		Bitmap bitmap = null;
		File file = getFile(fileName);
		if (isSpecificSized) {
			bitmap = FileUtils.decodeFileWithSpecificSized(fileCacheLogUtil,
					file, requiredSize);
		} else {
			bitmap = FileUtils.decodeFile(fileCacheLogUtil, file, requiredSize);
		}
		if (bitmap != null) {
			return bitmap;
		}

		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			// Connect and read timeouts are 30000 ms each.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream inputStream = conn.getInputStream();
			// The image is decoded back from disk after saving, so a save that wrote nothing gives
			// a null bitmap.
			saveFile(inputStream, file);
			if (isSpecificSized) {
				bitmap = FileUtils.decodeFileWithSpecificSized(
						fileCacheLogUtil, file, requiredSize);
			} else {
				bitmap = FileUtils.decodeFile(fileCacheLogUtil, file,
						requiredSize);
			}
			return bitmap;

		} catch (Throwable ex) {
			throw ex;
		}
	}

	public Bitmap getBitmapFromAssetsFile(String filePath,
			ImageRequiredSize requiredSize, boolean isSpecificSized) {
		// The path is used as given, not through getFile, so no name hashing applies and it is not
		// limited to subChlidDir.
		File file = new File(filePath);
		
		if (file != null && file.exists()) {
			if (isSpecificSized) {
				return FileUtils.decodeFileWithSpecificSized(fileCacheLogUtil, file, requiredSize);
			}
			return FileUtils.decodeFile(fileCacheLogUtil, file, requiredSize);
		}
		
		if (fileCacheLogUtil != null) {
			fileCacheLogUtil.error("getBitmapFromFile()File is null or doesnt exist");
		}
		
		return null;
	}
}
