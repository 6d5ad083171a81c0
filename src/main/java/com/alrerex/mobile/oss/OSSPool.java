package com.alrerex.mobile.oss;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.network.NetworkHelper;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.util.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The object storage of the older screens: an object is the file at IOUtils.OSS_WHISPER_DOMAIN +
 * its key, written with a PUT of its bytes and read with a GET (the file storage of
 * VICFileStorage).
 */
public class OSSPool {

	private static final String TAG = "OSSPool";

	private static final OSSPool sInstance = new OSSPool();

	public static OSSPool getSingleTon() {
		return sInstance;
	}

	/**
	 * Stores data (read from the file at localPath) under the key ossPath; true when the storage
	 * took it.
	 */
	public boolean upLoadObject(String ossPath, byte[] data, String localPath) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					NetworkHelper.serverUrl(IOUtils.OSS_WHISPER_DOMAIN + ossPath)).openConnection();
			try {
				connection.setRequestMethod("PUT");
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(data.length);
				OutputStream out = connection.getOutputStream();
				out.write(data);
				out.close();
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			LxLog.e(TAG, "upload of " + localPath + " failed", e);
			return false;
		}
	}

	/** Stores the object of the key under localPath, on the calling thread. */
	public static void downloadObject(String objectKey, String localPath) {
		VICFileStorage.downloadResourceDirectly(IOUtils.OSS_WHISPER_DOMAIN + objectKey, localPath);
	}
}
