package com.alrerex.mobile.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the app and the device: version, country, network, screen and foreground state.
 */
public class AppInfoUtil {

	/** With "no disturb" set, notifications stay silent from this hour ... */
	private static final int SLEEP_FROM_HOUR = 22;
	/** ... until this hour. */
	private static final int SLEEP_UNTIL_HOUR = 8;

	/** A country of the phone-number picker. */
	public static class CountryInfo {
		/** Calling code, e.g. 86. */
		public int mCountryCode;
		/** ISO 3166 code, e.g. "CN". */
		String mIso;
		String mName;

		/** Name and calling code, e.g. "China (+86)". */
		public String getDisplayName() {
			return mName + " (+" + mCountryCode + ")";
		}

		@Override
		public String toString() {
			return getDisplayName();
		}
	}

	public interface OnClearFinishedListener {
		void onClearFinished();
	}

	/**
	 * Empties the picture caches (memory and disk) and the app's cache folder in the background,
	 * then tells the listener on the main thread.
	 */
	public static void clearAllCache(final OnClearFinishedListener listener) {
		ImageLoader.getInstance().clearMemoryCache();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().clearDiscCache();
				deleteContents(Application.getContext().getCacheDir());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onClearFinished();
					}
				});
			}
		}).start();
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteContents(file);
				file.delete();
			}
		}
	}

	public static String getAppVersionCode(Context context) {
		return String.valueOf(packageInfo(context).versionCode);
	}

	public static String getAppVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The countries of the picker, from the resources country_infos ("ISO,calling code") and
	 * countryName (their names, in the same order).
	 */
	public static List<CountryInfo> getCountryInfos(Context context) {
		Resources res = context.getResources();
		String[] infos = res.getStringArray(R.array.country_infos);
		String[] names = res.getStringArray(R.array.countryName);
		List<CountryInfo> countries = new ArrayList<CountryInfo>();
		for (int i = 0; i < infos.length; i++) {
			String[] parts = infos[i].split(",");
			CountryInfo country = new CountryInfo();
			country.mIso = parts[0];
			country.mCountryCode = Integer.parseInt(parts[1]);
			country.mName = names[i];
			countries.add(country);
		}
		return countries;
	}

	/** Position of a calling code in getCountryInfos; 0 (the first) when it is not listed. */
	public static int getCountryIndexFromCode(int countryCode) {
		List<CountryInfo> countries = getCountryInfos(Application.getContext());
		for (int i = 0; i < countries.size(); i++) {
			if (countries.get(i).mCountryCode == countryCode) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The country the phone is in: by its network, else its SIM, else its language setting; the
	 * first listed country when none of these is listed.
	 */
	public static CountryInfo getCurrCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm.getNetworkCountryIso();
		if (TextUtils.isEmpty(iso)) {
			iso = tm.getSimCountryIso();
		}
		if (TextUtils.isEmpty(iso)) {
			iso = Locale.getDefault().getCountry();
		}
		List<CountryInfo> countries = getCountryInfos(context);
		for (CountryInfo country : countries) {
			if (country.mIso.equalsIgnoreCase(iso)) {
				return country;
			}
		}
		return countries.get(0);
	}

	/** Whether one of the app's screens is in front. */
	public static boolean isAppForground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** Whether the app's language is Chinese (traditional or simplified), for Chinese names. */
	public static boolean isComplexOrSimply() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = AlrerexUtil.getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkTypeWifi(Context context) {
		NetworkInfo info = AlrerexUtil.getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Whether a notification may sound now: not when the user set "no disturb" and it is night
	 * (SLEEP_FROM_HOUR to SLEEP_UNTIL_HOUR).
	 */
	public static boolean isNotifyWhenSleep(Context context) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		boolean night = hour >= SLEEP_FROM_HOUR || hour < SLEEP_UNTIL_HOUR;
		return !(night && UserInfoUtil.getNoDisturb(context));
	}

	public static boolean isScreenOn(Context context) {
		return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
	}

	public static void vibrate(long millis) {
		((Vibrator) Application.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
	}
}
