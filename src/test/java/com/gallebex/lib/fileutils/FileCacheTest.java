/*
 * Tests FileCache's folder layout, listing, deleting and clearing, saving and reading back with
 * data encryption on and off, and getting bitmaps from Base64, HTTP and files on disk. The hashing
 * and encryption flags in CommonUtilities are static, so restoreSettings resets all four to their
 * defaults after each test. png makes real PNG data of a given size for the bitmap tests.
 */
package com.gallebex.lib.fileutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import com.gallebex.lib.eums.FileType;
import com.gallebex.lib.utilities.CommonUtilities;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileCacheTest {

	/**
	 * With no external storage mounted, this context's cache dir is the cache root, as the first
	 * test shows.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void restoreSettings() {
		CommonUtilities.isFileCacheFolderNameUsingEncrypyion = false;
		CommonUtilities.isFileCacheSubFolderNameUsingEncrypyion = false;
		CommonUtilities.isFileCacheFileNameUsingEncrypyion = true;
		CommonUtilities.isFileCacheFileDataUsingEncrypyion = false;
	}

	/**
	 * A solid red PNG; since PNG is lossless, decoded pixels stay exactly Color.RED.
	 */
	static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	private static byte[] read(InputStream is) throws Exception {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = is) {
			return in.readAllBytes();
		}
	}

	@Test
	public void foldersFollowNameTypeAndHashingFlags() throws Exception {
		File main = context.getCacheDir();
		// The folder is cache dir, then name, then type. A null type drops the type level, an
		// empty name drops the name level, and null for both gives the cache dir itself.
		assertEquals(new File(main, "docs/text"), new FileCache(context, "docs", FileType.TEXT).getFile("a").getParentFile());
		assertEquals(new File(main, "docs"), new FileCache(context, "docs", null).getFile("a").getParentFile());
		assertEquals(new File(main, "image"), new FileCache(context, "", FileType.IMAGE).getFile("a").getParentFile());
		assertEquals(main, new FileCache(context, null, null).getFile("a").getParentFile());
		// File name hashing is on by default, so the name becomes the decimal String.hashCode of
		// "a/b" and the slash creates no sub folder.
		assertEquals(String.valueOf("a/b".hashCode()), new FileCache(context, "docs", null).getFile("a/b").getName());

		CommonUtilities.isFileCacheFolderNameUsingEncrypyion = true;
		CommonUtilities.isFileCacheSubFolderNameUsingEncrypyion = true;
		CommonUtilities.isFileCacheFileNameUsingEncrypyion = false;
		// With folder and sub folder hashing on and file hashing off, each folder level is a
		// decimal hashCode while the file keeps the name "a".
		assertEquals(new File(main, "docs".hashCode() + "/" + "text".hashCode() + "/a"),
				new FileCache(context, "docs", FileType.TEXT).getFile("a"));
		assertEquals("text".hashCode() + "", FileType.TEXT.hashCodeType());
		assertFalse(FileType.isValid(null));
		assertTrue(FileType.isValid(FileType.FILE));

		// Once external storage reports mounted, the root moves to FileCacheMainFolderName under
		// the external storage directory. Folder hashing is still on, so "docs" appears hashed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File external = new File(Environment.getExternalStorageDirectory(), CommonUtilities.FileCacheMainFolderName);
		assertEquals(new File(external, "docs".hashCode() + "/a"), new FileCache(context, "docs", null).getFile("a"));
	}

	@Test
	public void listDeleteAndClearKeepTheFolders() throws Exception {
		// saveTextFile takes the content first and the file name second, so the files are named
		// "1" and "2".
		FileCache cache = new FileCache(context, "list", FileType.FILE);
		cache.saveTextFile("one", "1");
		cache.saveTextFile("two", "2");
		assertEquals(2, cache.getAllFiles().length);

		cache.deleteFile("1");
		assertFalse(cache.getFile("1").exists());
		assertEquals(1, cache.getAllFiles().length);

		FileCache parent = new FileCache(context, "list", null);
		parent.saveTextFile("three", "3");
		// Clearing the parent cache, which has no type, removes files in its own folder and in the
		// type sub folder but keeps the folders.
		parent.clear();
		assertFalse(cache.getFile("2").exists());
		assertFalse(parent.getFile("3").exists());
		assertTrue(cache.getFile("2").getParentFile().isDirectory());
		assertEquals(0, cache.getAllFiles().length);
	}

	@Test
	public void savedFilesReadBackWithAndWithoutEncryption() throws Exception {
		byte[] data = "file data".getBytes(StandardCharsets.UTF_8);
		// Each pass saves through the stream, byte array and text paths. Reading back must give
		// the original data in both passes, and the bytes on disk equal the data only when
		// encryption is off.
		for (boolean encrypted : new boolean[] { false, true }) {
			CommonUtilities.isFileCacheFileDataUsingEncrypyion = encrypted;
			FileCache cache = new FileCache(context, "save", FileType.TEXT);

			cache.saveFile(new ByteArrayInputStream(data), cache.getFile("stream"));
			cache.saveFile(data, cache.getFile("bytes"));
			cache.saveTextFile("file data", "text");
			for (String name : new String[] { "stream", "bytes", "text" }) {
				assertArrayEquals(name, data, read(cache.getInputStreamFromFile(name)));
				byte[] stored = Files.readAllBytes(cache.getFile(name).toPath());
				assertEquals(name, !encrypted, java.util.Arrays.equals(data, stored));
			}
			// A missing file reads as null rather than throwing.
			assertNull(cache.getInputStreamFromFile("missing"));
		}
	}

	@Test
	public void base64BitmapIsDecodedCachedAndSized() throws Throwable {
		FileCache cache = new FileCache(context, "base64", FileType.IMAGE);
		String base64 = Base64.encodeToString(png(64, 64), Base64.DEFAULT);

		// Halving 64 while the half is still at least 16 gives 32, then 16, a sample size of 4, so
		// the width is 16.
		Bitmap bitmap = cache.getBitmapToBase64String("red", base64, new ImageRequiredSize(16, 16), false);
		assertEquals(16, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(8, 8));
		assertTrue(cache.getFile("red").exists());

		// Once "red" is cached, a string that is not an image still returns the stored image, and
		// a null size gives the full 64 pixels. An empty string gives null even though the file
		// exists.
		Bitmap cached = cache.getBitmapToBase64String("red", "bm90IGFuIGltYWdl", null, false);
		assertEquals(64, cached.getWidth());
		assertNull(cache.getBitmapToBase64String("red", "", null, false));

		// Halving 64 stops at 32, because 16 is under the required 20. The 32x32 result is then
		// scaled to exactly 20x10.
		Bitmap sized = cache.getBitmapToBase64String("sized", base64, new ImageRequiredSize(20, 10), true);
		assertEquals(20, sized.getWidth());
		assertEquals(10, sized.getHeight());
		// Nothing is cached under "text" and the string is not an image, so the result is null.
		assertNull(cache.getBitmapToBase64String("text", "bm90IGFuIGltYWdl", null, false));
	}

	@Test
	public void httpBitmapIsDownloadedSavedAndDecoded() throws Throwable {
		// Encryption is on, so the download is stored encrypted and getInputStreamFromFile must
		// decrypt it back to the exact bytes served.
		CommonUtilities.isFileCacheFileDataUsingEncrypyion = true;
		byte[] image = png(32, 32);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/red.png", exchange -> {
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/red.png";
			FileCache cache = new FileCache(context, "http", FileType.IMAGE);
			// The URL serves as both the cache key and the address; file name hashing turns it
			// into a decimal file name.
			Bitmap bitmap = cache.getBitmapToHttp(url, url, null, false);
			assertEquals(32, bitmap.getWidth());
			assertArrayEquals(image, read(cache.getInputStreamFromFile(url)));
			// An empty URL gives null rather than throwing.
			assertNull(cache.getBitmapToHttp("none", "", null, false));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void bitmapFromFileOnDisk() throws Exception {
		File file = new File(context.getFilesDir(), "asset.png");
		try (FileOutputStream os = new FileOutputStream(file)) {
			os.write(png(8, 8));
		}
		FileCache cache = new FileCache(context, null, null);
		// The argument is read as a plain file path, so a PNG written to the files dir decodes,
		// and a missing path gives null.
		assertNotNull(cache.getBitmapFromAssetsFile(file.getPath(), null, false));
		assertNull(cache.getBitmapFromAssetsFile(new File(context.getFilesDir(), "missing.png").getPath(), null, false));
	}
}
