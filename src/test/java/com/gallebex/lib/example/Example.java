/*
 * Shows three uses of the library in one Robolectric run, printing results instead of asserting
 * them. An ExpandableTextView is expanded and collapsed by clicks. A green PNG is decoded from
 * Base64 and cached by FileCache, then shown rounded by RoundedCornerImageView. A text file is
 * downloaded by FileDownloader from a local HTTP server. The main looper is idled after each step
 * because layout, animations and posted work run on it.
 */
package com.gallebex.lib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.LinearLayout;

import com.gallebex.lib.custom.view.ExpandableTextView;
import com.gallebex.lib.custom.view.RoundedCornerImageView;
import com.gallebex.lib.eums.FileType;
import com.gallebex.lib.fileutils.FileCache;
import com.gallebex.lib.fileutils.FileDownloadListener;
import com.gallebex.lib.fileutils.FileDownloader;
import com.gallebex.lib.fileutils.ImageRequiredSize;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

/**
 * One short example of an app using the library, with Robolectric as the Android host. Run it with
 * mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

	@Test
	public void run() throws Throwable {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(screen);

		// An ExpandableTextView as the layout inflater would make it, from android:minLines="2".
		final ExpandableTextView text = new ExpandableTextView(activity,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.minLines, "2").build());
		// The fixed 300-pixel width lets the text wrap, and WRAP_CONTENT height lets the view grow
		// when it expands.
		screen.addView(text, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setText(false, "A long text that is shown in two lines until it is clicked, and then in full: "
				+ "the view grows to the height of all its lines with an animation, and a second click "
				+ "shrinks it back to two lines.", new ExpandableTextView.OnChangeListener() {
					@Override
					public void inProgress(ExpandableTextView view) {
						System.out.println("text: inProgress");
					}

					@Override
					public void completed(ExpandableTextView view, Boolean isExpanded) {
						// Integer division of the params height by the line height gives the
						// number of lines shown; a height of two line heights prints 2.
						System.out.println("text: completed, expanded " + isExpanded + ", shows " + view.getLayoutParams().height / view.getLineHeight() + " lines");
					}
				});
		// performClick reaches onClick only through this listener.
		text.setOnClickListener(v -> text.onClick());
		shadowOf(Looper.getMainLooper()).idle();
		// Three seconds of looper time after each click lets the animation end, since a click made
		// while one runs is dropped.
		text.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		text.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// A rounded image of a green square that FileCache decoded from Base64 and cached.
		Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the decoded image is still pure green.
		square.compress(Bitmap.CompressFormat.PNG, 100, png);
		FileCache cache = new FileCache(activity, "example", FileType.IMAGE);
		// With false, the image is not scaled to exactly 50 by 50 (FileCacheTest shows true doing
		// that), so the printed size is whatever subsampling gives.
		Bitmap decoded = cache.getBitmapToBase64String("square",
				Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), new ImageRequiredSize(50, 50), false);
		System.out.println("image: decoded " + decoded.getWidth() + "x" + decoded.getHeight() + ", cached in "
				+ cache.getFile("square"));
		RoundedCornerImageView image = new RoundedCornerImageView(activity);
		image.setCornerRadius(20);
		image.setImageBitmap(decoded);
		screen.addView(image, new LinearLayout.LayoutParams(100, 100));
		shadowOf(Looper.getMainLooper()).idle();
		// One draw makes the view round its image, after which the drawable's bitmap has a
		// transparent corner and an opaque centre.
		image.draw(new android.graphics.Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		System.out.println("image: corner alpha " + Color.alpha(shown.getPixel(0, 0)) + ", centre alpha "
				+ Color.alpha(shown.getPixel(25, 25)));

		// A text file downloaded by FileDownloader from a server on this machine.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hello.txt", exchange -> {
			byte[] body = "Hello from the example's server".getBytes();
			// The declared length matches the body, so the client reads exactly these bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Port 0 asks the system for a free port, which getAddress reports here for the URL.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello.txt";
		// init only sends an intent to start FileDownloader as a service. Robolectric records that
		// intent without running the service, so the steps below run it.
		FileDownloader.init(activity, url, "example", FileType.TEXT, new FileDownloadListener() {
			@Override
			public void inProgress(String filePath) {
				System.out.println("download: inProgress " + filePath);
			}

			@Override
			public void completed(String filePath, File file) {
				try {
					System.out.println("download: completed " + filePath + ": \""
							+ new String(Files.readAllBytes(file.toPath())) + "\"");
				} catch (Exception e) {
					System.out.println("download: completed " + filePath + ", no file: " + e);
				}
			}
		});
		// Android's part: run the service on the intent that init started.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		// handleIntent runs the service's work on this thread, so the download is done before
		// destroy.
		Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent().destroy();
		// Idling now delivers whatever the service posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// stop(0) closes the server at once without waiting for open exchanges.
		server.stop(0);
	}
}
