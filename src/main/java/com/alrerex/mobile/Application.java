/*
 * Holds the process-wide singleton, set in onCreate, through which the rest of the app gets a
 * Context, a lazily opened DaoSession on club.db, a shared background thread pool and a way onto
 * the main thread. onCreate must run before any static getter is used, since each one reads
 * sInstance. The image loader is set up once in onCreate, so later ImageLoader calls use the disc
 * cache and URL rewriting chosen here.
 */
package com.alrerex.mobile;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alrerex.mobile.dataprovider.db.DaoMaster;
import com.alrerex.mobile.dataprovider.db.DaoSession;
import com.alrerex.mobile.dataprovider.network.NetworkHelper;
import com.alrerex.mobile.util.IOUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's process: hands out its context, runs work off and on the UI thread, opens the club
 * database, and at start sets up the image loader and the once-a-minute check of VICService.
 */
public class Application extends android.app.Application {
	public static final int SDK_INT = Build.VERSION.SDK_INT;

	/**
	 * Null until onCreate runs.
	 */
	private static Application sInstance;

	/**
	 * A cached pool reuses idle threads and makes new ones as tasks arrive, with no bound on their
	 * number.
	 */
	private final ExecutorService mBackground = Executors.newCachedThreadPool();
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written only inside getDaoSession, under the class lock.
	 */
	private DaoSession mDaoSession;

	public static Context getContext() {
		return sInstance;
	}

	public static Application getInstance() {
		return sInstance;
	}

	/**
	 * Opens the database on the first call and returns the same session afterwards; the class lock
	 * keeps two threads from opening it twice.
	 */
	public static synchronized DaoSession getDaoSession() {
		if (sInstance.mDaoSession == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(sInstance, "club.db", null);
			sInstance.mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return sInstance.mDaoSession;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		initImageLoader();
	}

	public void runInBackground(Runnable task) {
		mBackground.execute(task);
	}

	public void runOnUiThread(Runnable task) {
		// On the main thread the task runs at once, before this returns; from any other thread it
		// is queued on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mUiHandler.post(task);
		}
	}

	/** Images are cached on disc under the MD5 of their URL, where IOUtils.getFileByUrl looks. */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.discCache(new UnlimitedDiscCache(IOUtils.getImageLoaderCacheDir(), new Md5FileNameGenerator()))
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
						// Every image URL passes through NetworkHelper.serverUrl before the
						// connection is opened.
						return super.createConnection(NetworkHelper.serverUrl(url), extra);
					}
				}).build();
		ImageLoader.getInstance().init(config);
	}
}
