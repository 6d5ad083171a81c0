package com.alrerex.mobile.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales sizes laid out for a 360 x 640 dp screen to the screen in use, so that laid-out parts
 * keep their share of the screen.
 */
public class AtuoAdaptionUtil {

	private static AtuoAdaptionUtil sInstance;

	private final float mWidthScale;
	private final float mHeightScale;

	private AtuoAdaptionUtil(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mWidthScale = dm.widthPixels / (360f * dm.density);
		mHeightScale = dm.heightPixels / (640f * dm.density);
	}

	public static synchronized AtuoAdaptionUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AtuoAdaptionUtil(context);
		}
		return sInstance;
	}

	/** A horizontal size in pixels (as Resources.getDimension gives) scaled to this screen. */
	public int getPxForWidth(float px) {
		return Math.round(px * mWidthScale);
	}

	/** A vertical size in pixels scaled to this screen. */
	public int getPxForHeight(float px) {
		return Math.round(px * mHeightScale);
	}
}
