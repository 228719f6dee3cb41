package com.android.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers.
 */
public class ImageDeal {

	private ImageDeal() {
	}

	/**
	 * A new square bitmap holding the centre of the given one cut to a circle; the corners
	 * are transparent. Null gives null.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The centre square is cut out. For example, 200x100 gives size 100, left 50 and top 0.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		RectF dstF = new RectF(dst);

		// The canvas starts fully transparent, so everything outside the oval keeps alpha 0.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(dstF, paint);
		// SRC_IN keeps the bitmap only where the oval was drawn. The oval must therefore be drawn
		// before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
