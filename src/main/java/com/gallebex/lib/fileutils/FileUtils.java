package com.gallebex.lib.fileutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallebex.lib.utilities.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream and bitmap helpers of FileCache. Failures are logged through the given FileCacheLogUtil;
 * copyStream throws them on too, so a cut copy is never taken for a whole one.
 */
public class FileUtils {

	/**
	 * Writes all of the stream; a null stream writes nothing.
	 */
	public static void copyStream(FileCacheLogUtil log, InputStream is, OutputStream os) throws IOException {
		if (is == null)
			return;
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			is.close();
		} catch (IOException e) {
			log.error("copyStream() : " + e.toString());
			throw e;
		}
	}

	/**
	 * Writes all of the bytes; null writes nothing.
	 */
	public static void copyStream(FileCacheLogUtil log, byte[] byteArr, OutputStream os) throws IOException {
		if (byteArr == null)
			return;
		try {
			os.write(byteArr);
		} catch (IOException e) {
			log.error("copyStream() : " + e.toString());
			throw e;
		}
	}

	public static InputStream stringToInputStream(FileCacheLogUtil log, String value) {
		try {
			return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			log.error("stringToInputStream() : " + e.toString());
			return null;
		}
	}

	/**
	 * Decodes, subsampled by powers of two while the image stays at least the required size. The
	 * whole image when the size is null.
	 */
	public static Bitmap decodeFile(FileCacheLogUtil log, File file, ImageRequiredSize requiredSize) {
		return decodeFile(log, readFile(log, file), requiredSize);
	}

	public static Bitmap decodeFile(FileCacheLogUtil log, byte[] byteArr, ImageRequiredSize requiredSize) {
		if (byteArr == null)
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, bounds);

		int scale = 1;
		if (requiredSize != null) {
			int width = bounds.outWidth, height = bounds.outHeight;
			while (width / 2 >= requiredSize.width && height / 2 >= requiredSize.height
					&& width > 1 && height > 1) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);
		if (bitmap == null) {
			log.error("decodeFile() : data is not an image");
		}
		return bitmap;
	}

	/**
	 * Decodes and scales to exactly the required size.
	 */
	public static Bitmap decodeFileWithSpecificSized(FileCacheLogUtil log, File file,
			ImageRequiredSize requiredSize) {
		return decodeFileWithSpecificSized(log, readFile(log, file), requiredSize);
	}

	public static Bitmap decodeFileWithSpecificSized(FileCacheLogUtil log, byte[] byteArr,
			ImageRequiredSize requiredSize) {
		Bitmap bitmap = decodeFile(log, byteArr, requiredSize);
		if (bitmap == null || requiredSize == null)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, requiredSize.width, requiredSize.height, true);
	}

	/**
	 * The file's data, decrypted when the cache encrypts its data; null when the file is missing or
	 * can't be read.
	 */
	private static byte[] readFile(FileCacheLogUtil log, File file) {
		if (file == null || !file.exists())
			return null;
		try {
			InputStream is = new FileInputStream(file);
			if (CommonUtilities.isFileCacheFileDataUsingEncrypyion) {
				is = FileEncryption.decrypt(is);
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			copyStream(log, is, os);
			return os.toByteArray();
		} catch (Exception e) {
			log.error("readFile() : " + e.toString());
			return null;
		}
	}
}
