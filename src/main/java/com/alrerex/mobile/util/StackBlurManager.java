package com.alrerex.mobile.util;

import android.graphics.Bitmap;

/**
 * Blurs a picture (e.g. an avatar behind a profile header). Each pixel becomes the average of its
 * neighbours up to radius pixels away, weighted by nearness (radius + 1 - distance), done as two
 * sliding-window passes per direction.
 */
public class StackBlurManager {

	private final Bitmap mImage;
	private Bitmap mResult;

	public StackBlurManager(Bitmap image) {
		mImage = image;
		mResult = image;
	}

	public Bitmap process(int radius) {
		int w = mImage.getWidth();
		int h = mImage.getHeight();
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		mImage.getPixels(pixels, 0, w, 0, 0, w, h);
		int back = radius / 2;
		int fwd = radius - back;
		for (int y = 0; y < h; y++) {
			pass(pixels, tmp, y * w, 1, w, back, fwd);
			pass(tmp, pixels, y * w, 1, w, fwd, back);
		}
		for (int x = 0; x < w; x++) {
			pass(pixels, tmp, x, w, h, back, fwd);
			pass(tmp, pixels, x, w, h, fwd, back);
		}
		mResult = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		return mResult;
	}

	/** The picture as the last process left it; the original before any. */
	public Bitmap returnBlurredImage() {
		return mResult;
	}

	/** Plain average over the window [i - back, i + fwd] of one row or column; edges repeat. */
	private static void pass(int[] in, int[] out, int start, int step, int len, int back, int fwd) {
		int n = back + fwd + 1;
		int[] sum = new int[4];
		for (int i = -back; i <= fwd; i++) {
			add(sum, in[start + clamp(i, len) * step], 1);
		}
		for (int i = 0; i < len; i++) {
			out[start + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
			add(sum, in[start + clamp(i - back, len) * step], -1);
			add(sum, in[start + clamp(i + fwd + 1, len) * step], 1);
		}
	}

	private static void add(int[] sum, int argb, int sign) {
		sum[0] += sign * (argb >>> 24);
		sum[1] += sign * (argb >> 16 & 0xff);
		sum[2] += sign * (argb >> 8 & 0xff);
		sum[3] += sign * (argb & 0xff);
	}

	private static int clamp(int i, int len) {
		return Math.max(0, Math.min(len - 1, i));
	}
}
