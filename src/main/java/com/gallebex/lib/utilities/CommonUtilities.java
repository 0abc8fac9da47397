package com.gallebex.lib.utilities;

/**
 * Settings read by FileCache, FileDownloader and the log utilities. An app may change them before
 * first use.
 */
public class CommonUtilities {

	/**
	 * Main folder of FileCache under external storage.
	 */
	public static String FileCacheMainFolderName = "GallebexFileCache";

	/**
	 * Hashing of folder, sub folder (file type) and file names. File names are hashed by default,
	 * since FileDownloader uses the URL itself as the file name.
	 */
	public static boolean isFileCacheFolderNameUsingEncrypyion = false;
	public static boolean isFileCacheSubFolderNameUsingEncrypyion = false;
	public static boolean isFileCacheFileNameUsingEncrypyion = true;

	/**
	 * Encrypts the stored file data with FileEncryption.
	 */
	public static boolean isFileCacheFileDataUsingEncrypyion = false;

	/**
	 * Logging on or off, and its tag.
	 */
	public static boolean isSharedPreferencesTesting = true;
	public static String logTagForSharedPreferences = "GallebexLib";

	/**
	 * True when the string is not null and not blank.
	 */
	public static boolean isValidString(String value) {
		return value != null && value.trim().length() > 0;
	}
}
