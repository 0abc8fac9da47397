/*
 * Tests FileDownloader end to end under Robolectric against a local JDK HttpServer that
 * startServer sets up before each test and stopServer shuts down after it. Each download call runs
 * init, takes the service intent it queued, and runs it through an IntentServiceController. The
 * listener writes each callback into calls and keeps the File it was handed in completedFile, and
 * the assertions read both.
 */
package com.gallebex.lib.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gallebex.lib.eums.FileDownloadStatus;
import com.gallebex.lib.eums.FileType;
import com.gallebex.lib.utilities.ExceptionUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<>();
	private File completedFile;
	private HttpServer server;
	private String base;

	/**
	 * Records callbacks as "event url" strings so whole sequences can be compared with a single
	 * equals.
	 */
	private final FileDownloadListener listener = new FileDownloadListener() {
		@Override
		public void inProgress(String filePath) {
			calls.add("inProgress " + filePath);
		}

		@Override
		public void completed(String filePath, File file) {
			calls.add("completed " + filePath);
			completedFile = file;
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so base is built from the real port only after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = "downloaded".getBytes(StandardCharsets.UTF_8);
			// A 404 comes back for /missing.txt. For /cut.txt, a length of 0 tells HttpServer to
			// use chunked encoding with no fixed length.
			exchange.sendResponseHeaders(path.equals("/missing.txt") ? 404 : 200, path.equals("/cut.txt") ? 0 : body.length);
			exchange.getResponseBody().write(body);
			if (path.equals("/cut.txt")) {
				exchange.getResponseBody().flush();
				// Throwing before close means the ending chunk is never sent, so the client gets a
				// cut-off body.
				throw new IOException("connection dropped mid-body");
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Does Android's part: runs the service on the intent that init started. */
	private IntentServiceController<FileDownloader> download(String url) throws Exception {
		FileDownloader.init(context, url, "downloads", FileType.TEXT, listener);
		Intent intent = shadowOf(context).getNextStartedService();
		assertEquals(FileDownloader.class.getName(), intent.getComponent().getClassName());
		IntentServiceController<FileDownloader> controller = Robolectric
				.buildIntentService(FileDownloader.class, intent).create().handleIntent();
		// Idling the main looper runs anything the service posted there before the test reads
		// calls or completedFile.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void downloadsIntoTheFolderAndReportsToTheListener() throws Exception {
		FileCache cache = FileDownloader.getFileCache(context, "downloads", FileType.TEXT);
		// old.txt sits in the same folder before the download, so the last assertion can check
		// that the download removes other files.
		cache.saveTextFile("old", "old.txt");
		String url = base + "/file.txt";

		download(url);
		assertEquals(List.of("inProgress " + url, "completed " + url), calls);
		assertEquals("downloaded", new String(Files.readAllBytes(completedFile.toPath()), StandardCharsets.UTF_8));
		// The saved file is the one the cache gives for the full URL.
		assertEquals(cache.getFile(url), completedFile);
		assertFalse(cache.getFile("old.txt").exists());
	}

	@Test
	public void notFoundOrCutDownloadEndsWithoutAFile() throws Exception {
		// calls is not cleared between the two paths, so only its last entry is checked after each
		// download.
		for (String path : new String[] { "/missing.txt", "/cut.txt" }) {
			download(base + path);
			assertEquals("completed " + base + path, calls.get(calls.size() - 1));
			assertFalse(path, completedFile.exists());
		}
	}

	@Test
	public void initRejectsNullContextAndBlankUrl() {
		// Each row pairs a context with a url: first a null context, then a blank url.
		for (Object[] args : new Object[][] { { null, base + "/file.txt" }, { context, " " } }) {
			try {
				FileDownloader.init((Application) args[0], (String) args[1], "downloads", FileType.TEXT, listener);
				fail("no ExceptionUtil for " + args[1]);
			} catch (ExceptionUtil expected) {
			}
		}
		// After both rejections, no service intent has been queued.
		assertEquals(null, shadowOf(context).getNextStartedService());
	}

	@Test
	public void destroyWhileOnHoldDeletesTheFile() throws Exception {
		String url = base + "/file.txt";
		IntentServiceController<FileDownloader> controller = download(url);
		assertTrue(completedFile.exists());

		// The test puts the service on hold after the download and then destroys it, and the file
		// must be gone.
		controller.get().setSelectedStatusCode(FileDownloadStatus.ONHOLD, null);
		controller.destroy();
		assertFalse(completedFile.exists());
	}
}
