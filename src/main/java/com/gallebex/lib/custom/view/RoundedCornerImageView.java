package com.gallebex.lib.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gallebex.lib.utilities.ImageUtil;

/**
 * ImageView that redraws its bitmap with rounded corners, scaling the radius from view pixels to
 * bitmap pixels.
 */
public class RoundedCornerImageView extends ImageView {

	private float cornerRadius = 10;//passed from code
	/**
	 * Rounding is redone only when the scaled radius differs from this value or the bitmap is new.
	 */
	private float bitmapCornerRadius; // Calculated from cornerRadius
	private Bitmap roundedBitmap; // The last bitmap made by rounding; any other is rounded anew

	public RoundedCornerImageView(Context context){
	        super(context);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs){
	        super(context, attrs);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle){
	        super(context, attrs, defStyle);
	}
	
	public void setCornerRadius(int corner){
	        this.cornerRadius = corner;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean drawWithCorners = false;
	        Drawable drawable = this.getDrawable();

	        // Any drawable other than a BitmapDrawable is drawn as it is.
	        if (drawable instanceof BitmapDrawable) {
	                Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
	                int viewWidth = this.getWidth();
	                // Before layout the width is 0, so the image is drawn unrounded.
	                if(viewWidth!=0){
		                int bitmapWidth = bm.getWidth();
		                // For example, a radius of 10 with a 400 px bitmap shown in a 200 px view
		                // gives 20 bitmap pixels.
		                float scaledCornerRadius = cornerRadius*bitmapWidth/viewWidth;
		                
		                if(bitmapCornerRadius != scaledCornerRadius || bm != roundedBitmap){
		                        drawWithCorners = true;
		                        int bitmapHeight = bm.getHeight();
		                        bitmapCornerRadius = scaledCornerRadius;
		                        bm = ImageUtil.getRoundedCornerBitmap(bm, bitmapCornerRadius, bitmapWidth, bitmapHeight, false, false, false, false);
		                        roundedBitmap = bm;
		                        setImageBitmap(bm);
						}
	                }
	        }

	        // The frame that swapped in the rounded bitmap is not drawn; the new bitmap appears on
	        // a later pass.
	        if(!drawWithCorners){
	                super.onDraw(canvas);
	        }
	}
	
}
