/*
 * Checks that RoundedCornerImageView draws its bitmap with transparent corners, that
 * setCornerRadius widens the cut corner area, that a newly set bitmap is rounded too, and that a
 * drawable with no bitmap can be drawn. shown draws the view and returns the bitmap of its
 * drawable, which the tests expect to be the rounded result.
 */
package com.gallebex.lib.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedCornerImageViewTest {

	private static Bitmap shown(RoundedCornerImageView view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// The view is drawn twice, so the checks also hold after a repeated draw.
		view.draw(canvas);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void drawRoundsTheCornersWithTheRadiusSet() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		RoundedCornerImageView view = new RoundedCornerImageView(activity);
		view.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap rounded = shown(view);
		// With the default radius the outermost corner pixels are transparent and the centre stays
		// blue, while pixel (4,4) is still drawn.
		assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
		assertEquals(0, Color.alpha(rounded.getPixel(99, 99)));
		assertEquals(Color.BLUE, rounded.getPixel(50, 50));
		assertNotEquals(0, Color.alpha(rounded.getPixel(4, 4)));

		view.setCornerRadius(40);
		// A 40-pixel radius cuts further into the corner, so (4,4) becomes transparent as well.
		assertEquals(0, Color.alpha(shown(view).getPixel(4, 4)));

		Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		view.setImageBitmap(red);
		assertEquals(0, Color.alpha(shown(view).getPixel(0, 0)));

		view.setImageDrawable(new ColorDrawable(Color.RED));
		// A ColorDrawable has no bitmap; this only checks that drawing it does not throw.
		view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}
}
