package com.gallebex.lib.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * A new width x height bitmap holding the source clipped to a rounded rectangle, transparent
	 * outside the corners. A corner whose flag is true stays square.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap input, float radius, int width, int height,
			boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);

		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		if (squareTL) {
			canvas.drawRect(0, 0, width / 2, height / 2, paint);
		}
		if (squareTR) {
			canvas.drawRect(width / 2, 0, width, height / 2, paint);
		}
		if (squareBL) {
			canvas.drawRect(0, height / 2, width / 2, height, paint);
		}
		if (squareBR) {
			canvas.drawRect(width / 2, height / 2, width, height, paint);
		}

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(input, null, rect, paint);
		return output;
	}
}
