/*
 * Paints the bitmap through a clamped shader whose matrix onBoundsChange sets to stretch it over
 * the bounds, so draw only has to fill one rounded rectangle with that paint. The radius starts at
 * 0, giving square corners until setCornerRadius is called; the radius, alpha and colour filter
 * setters each ask for a redraw.
 */
package com.alrerex.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn stretched over its bounds with rounded corners.
 */
public class RoundedDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final BitmapShader mShader;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mCornerRadius;

	public RoundedDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
		mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint.setShader(mShader);
	}

	public static RoundedDrawable fromBitmap(Bitmap bitmap) {
		return new RoundedDrawable(bitmap);
	}

	public RoundedDrawable setCornerRadius(float radius) {
		mCornerRadius = radius;
		invalidateSelf();
		return this;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Until bounds are set the rectangle is empty, so draw paints nothing.
		mRect.set(bounds);
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own so the bitmap fills the bounds exactly, e.g. a 100x50
		// bitmap in 200x200 bounds scales by 2 and 4; the translate then moves it to the bounds'
		// corner.
		matrix.setScale(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight());
		matrix.postTranslate(mRect.left, mRect.top);
		mShader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// The rounded corners leave pixels outside the shape unpainted, so the drawable is never
		// opaque.
		return PixelFormat.TRANSLUCENT;
	}
}
