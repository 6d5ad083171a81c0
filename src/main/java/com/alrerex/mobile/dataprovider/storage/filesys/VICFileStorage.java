package com.alrerex.mobile.dataprovider.storage.filesys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.NetworkHelper;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.IOUtils;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file storage: a file is uploaded with a PUT of its bytes to
 * IOUtils.OSS_WHISPER_DOMAIN + type + "/" + time_name, the upload parameters (other than the local
 * path) in the query; the storage answers 200 with the file's URL as text, or with
 * "big,middle,small" URLs when asked for the picture sizes ("multi=1"). Files are read back with a
 * GET of their URL. The asynchronous calls answer their listener on the UI thread.
 */
public class VICFileStorage {

	private static final String TAG = "VICFileStorage";

	/**
	 * The parameters of one upload: "type" (the folder: chat, avatar, clubCover, ...) and
	 * "localpaths" (the file), plus the flags the add methods set.
	 */
	public static class FileSysParam {
		private final Map<String, String> mParams = new LinkedHashMap<String, String>();

		public void putParamValue(String key, String value) {
			mParams.put(key, value);
		}

		/** Asks the storage for the middle and small sizes of the picture as well. */
		public void addMulitParam() {
			mParams.put("multi", "1");
		}

		/** Marks the picture as one of several of a club post. */
		public void addClubMulitParam() {
			mParams.put("clubmulti", "1");
		}
	}

	public interface UploadStatusListener {
		void onCompleted(String uploadUrl);

		void onFailed(Exception e);
	}

	public static void upLoadResouse(Context context, final FileSysParam param, final UploadStatusListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					final String url = upload(param, null);
					onUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onCompleted(url);
						}
					});
				} catch (final Exception e) {
					LxLog.e(TAG, "upload failed", e);
					onUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onFailed(e);
						}
					});
				}
			}
		}.start();
	}

	/** Uploads a picture and answers "big,middle,small" URLs. */
	public static void upLoadResouseProduceMultiPicture(Context context, FileSysParam param,
			UploadStatusListener listener) {
		param.addMulitParam();
		upLoadResouse(context, param, listener);
	}

	/**
	 * As upLoadResouseProduceMultiPicture, on the calling thread; "" when the upload failed. The
	 * callback hears the progress on the UI thread (its caller updates a dialog there).
	 */
	public static String upLoadResouseProduceMultiPictureSync(Context context, FileSysParam param,
			ProgressCallback callback) {
		param.addMulitParam();
		try {
			return upload(param, callback);
		} catch (Exception e) {
			LxLog.e(TAG, "upload failed", e);
			return "";
		}
	}

	/** Uploads on the calling thread; the URL, or "" when the upload failed. */
	public static String uplaodResSync(FileSysParam param) {
		try {
			return upload(param, null);
		} catch (Exception e) {
			LxLog.e(TAG, "upload failed", e);
			return "";
		}
	}

	/** Stores the file at url under localPath, on the calling thread; failures are logged. */
	public static void downloadResourceDirectly(String url, String localPath) {
		try {
			download(url, localPath);
		} catch (Exception e) {
			LxLog.e(TAG, "download failed: " + url, e);
		}
	}

	/** Stores the file at url under localPath; the listener hears status 2000 or the failure. */
	public static void downloadResouse(final String url, final String localPath, final ResponseListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					download(url, localPath);
					final ResponseResult result = new ResponseResult();
					result.status = 2000;
					onUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(result);
						}
					});
				} catch (final Exception e) {
					LxLog.e(TAG, "download failed: " + url, e);
					onUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onFailure(-1, e.toString());
						}
					});
				}
			}
		}.start();
	}

	private static void onUiThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	private static String upload(FileSysParam param, final ProgressCallback callback) throws IOException {
		File file = new File(param.mParams.get("localpaths"));
		StringBuilder url = new StringBuilder(IOUtils.OSS_WHISPER_DOMAIN).append(param.mParams.get("type"))
				.append('/').append(System.currentTimeMillis()).append('_')
				.append(URLEncoder.encode(file.getName(), "UTF-8"));
		char separator = '?';
		for (Map.Entry<String, String> entry : param.mParams.entrySet()) {
			if (!"localpaths".equals(entry.getKey())) {
				url.append(separator).append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				separator = '&';
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(NetworkHelper.serverUrl(url.toString()))
				.openConnection();
		try {
			final long total = file.length();
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(total);
			InputStream in = new FileInputStream(file);
			OutputStream out = null;
			try {
				out = connection.getOutputStream();
			} finally {
				if (out == null) {
					in.close();
				}
			}
			try {
				byte[] buffer = new byte[8192];
				long sent = 0;
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					sent += n;
					if (callback != null) {
						final long done = sent;
						onUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onProgress(done, total);
							}
						});
					}
				}
			} finally {
				in.close();
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload answered " + connection.getResponseCode());
			}
			return IOUtils.toString(connection.getInputStream(), "UTF-8").trim();
		} finally {
			connection.disconnect();
		}
	}

	private static void download(String url, String localPath) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(NetworkHelper.serverUrl(url)).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download answered " + connection.getResponseCode());
			}
			File file = new File(localPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			IOUtils.writeTo(connection.getInputStream(), new FileOutputStream(file));
		} finally {
			connection.disconnect();
		}
	}
}
