package com.alrerex.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;
import com.melrarel.LinphoneManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.core.LinphoneCore;

/**
 * Helpers of the screens: pictures, screen size, toasts, network state and the image loader.
 */
public class AlrerexUtil {

	private static final String TAG = "AlrerexUtil";
	/** Longest side of a picture thumbnail in the favourites list. */
	private static final int SMALL_SIDE = 200;

	private final Context mContext;

	public AlrerexUtil(Context context) {
		mContext = context;
	}

	/** Drops the settings kept for the logged-in account (SIP login, private-space password...). */
	public void clearPref() {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
	}

	/**
	 * Registers the user's SIP identity with the SIP core. Before VICService has made the core,
	 * there is nothing to do here: the service registers the saved identity when it starts.
	 */
	public void loginWhisperLinphone(String userid, String password, String sipDomain) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.register("sip:" + userid + "@" + sipDomain);
		}
	}

	/**
	 * Writes the picture, scaled down to maxWidth if wider, as a JPEG into the picture folder and
	 * returns the new file's path; the original path when it cannot be done.
	 */
	public static String compressionImagin(String path, int maxWidth) {
		Bitmap bitmap = decodeBitmapInFixedWidth(path, maxWidth);
		if (bitmap == null) {
			return path;
		}
		new File(GloableConfig.SDCARD_PICTURE_PATH).mkdirs();
		String newPath = GloableConfig.SDCARD_PICTURE_PATH + "/" + System.currentTimeMillis() + ".jpg";
		saveBitmap(bitmap, newPath);
		return new File(newPath).exists() ? newPath : path;
	}

	/** The bitmap as JPEG bytes of the given quality (0-100). */
	public static byte[] compressToBytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/**
	 * The picture of a file scaled, keeping its proportions, to the given width when it is wider;
	 * null when the file is no picture.
	 */
	public static Bitmap decodeBitmapInFixedWidth(String path, int width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null || bitmap.getWidth() <= width) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
	}

	/** Hides a hint view after the given milliseconds. */
	public static void dismissHintAfterTime(final View view, int millis) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		}, millis);
	}

	/** The middle square of the bitmap cut to a circle (for avatars). */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f, paint);
		return out;
	}

	/** How small avatars load: the default avatar until loaded or when missing, cached. */
	public static DisplayImageOptions getDisplayOptionsForSmallIcon() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_small)
				.showImageForEmptyUri(R.drawable.default_avatar_small).showImageOnFail(R.drawable.default_avatar_small)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/** Time of a favourite as "MM-dd HH:mm". */
	public static String getFormatTime(Long millis) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(millis));
	}

	/** Full time of a message as "yyyy-MM-dd HH:mm". */
	public static String getTime(Long millis) {
		return LxDateUtils.getDateTime(millis);
	}

	/** File name for a new camera picture, e.g. "IMG_20140503_120000_0.jpg" after the prefix. */
	public static String getImageName(String prefix, int index) {
		return prefix + new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + index + ".jpg";
	}

	/** The network in use; null when there is none. */
	public static NetworkInfo getNetworkInfo(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** The bitmap with rounded corners (video thumbnails in chats). */
	public static Drawable getRoundedDrawable(Bitmap bitmap) {
		return RoundedDrawable.fromBitmap(bitmap).setCornerRadius(10f);
	}

	public static int getScreenResolutionHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenResolutionWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The picture of a file with its longer side at most maxLength (decoded at reduced size);
	 * null when the file is no picture.
	 */
	public static Bitmap getSmallBitmap(String path, int maxLength) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxLength) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxLength) {
			return bitmap;
		}
		return BitmapUtils.scaleBitmap(bitmap, maxLength, maxLength);
	}

	/** A thumbnail of a picture file; null when the file is no picture. */
	public static Drawable getSmallDrawable(String path) {
		Bitmap bitmap = getSmallBitmap(path, SMALL_SIDE);
		return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	public static String getVersionName(Context context) {
		return AppInfoUtil.getAppVersionName(context);
	}

	public static void hideInputBox(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Sets up the image loader with its defaults and the given display options (may be null). */
	public static void initImageLoader(Context context, DisplayImageOptions options) {
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
		if (options != null) {
			builder.defaultDisplayImageOptions(options);
		}
		ImageLoader.getInstance().init(builder.build());
	}

	public static boolean isNetworkAvailable(Context context) {
		return AppInfoUtil.isNetworkAvailable(context);
	}

	/** Writes the bitmap to the file, as PNG when the name ends in .png, else as JPEG. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(format, 90, out);
			out.close();
		} catch (IOException e) {
			LxLog.e(TAG, "cannot save " + path, e);
		}
	}

	/** Pictures of the list load only while it is not flung, so scrolling stays smooth. */
	public static void setOnScrollListener(ListView listView) {
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
	}

	public static void toastShow(String text) {
		Toast.makeText(Application.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(int resId) {
		Toast.makeText(Application.getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Activity activity, int resId) {
		Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/** The bitmap scaled to exactly width x height. */
	public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
