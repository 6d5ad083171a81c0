/*
 * Uploads a local file through VICFileStorage to a fresh test Server and downloads the returned
 * URL, comparing the bytes. It also checks that an asynchronous download of a file the server
 * lacks reports failure with status -1. Each test points NetworkHelper at the address that
 * server.start() returns and clears it afterwards.
 */
package com.alrerex.mobile.dataprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.NetworkHelper;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.util.IOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class VICFileStorageTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own server.
	 */
	private final Server server = new Server();

	@Before
	public void startServer() throws IOException {
		// The address from start() has to be in place before any upload or download.
		System.setProperty(NetworkHelper.SERVER_PROPERTY, server.start());
	}

	@After
	public void stopServer() {
		System.clearProperty(NetworkHelper.SERVER_PROPERTY);
		server.stop();
	}

	@Test
	public void anUploadedFileDownloadsWithTheSameBytes() throws Exception {
		byte[] data = "voice message bytes".getBytes("UTF-8");
		// The file goes in the app's cache dir, a writable place under Robolectric.
		File file = new File(Application.getContext().getCacheDir(), "note.amr");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();

		VICFileStorage.FileSysParam param = new VICFileStorage.FileSysParam();
		// type "chat" decides the folder: the returned URL must lie under /chat/ of the server.
		param.putParamValue("type", "chat");
		param.putParamValue("localpaths", file.getAbsolutePath());
		// Uploads synchronously and returns the URL of the stored file.
		String url = VICFileStorage.uplaodResSync(param);
		// The URL is the failure message, so a wrong prefix shows up in full.
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/chat/"));

		File copy = new File(Application.getContext().getCacheDir(), "copy.amr");
		// Downloads synchronously, so the copy is complete before it is read.
		VICFileStorage.downloadResourceDirectly(url, copy.getAbsolutePath());
		assertArrayEquals(data, IOUtils.getBytes(copy.getAbsolutePath()));
	}

	@Test
	public void aMissingFileIsReportedAsFailed() throws Exception {
		final Object[] heard = new Object[1];
		// Asynchronous: the listener is called later from the main looper.
		VICFileStorage.downloadResouse(server.getBaseUrl() + "/chat/none.amr",
				new File(Application.getContext().getCacheDir(), "none.amr").getAbsolutePath(),
				new ResponseListener() {
					public void onResponse(ResponseResult result) {
						heard[0] = result;
					}

					public void onFailure(int httpStatus, String detailMessage) {
						heard[0] = httpStatus;
					}
				});
		// Waits up to about 5 s, running the main looper's queued tasks each round so the callback
		// can run.
		for (int i = 0; i < 500 && heard[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The failure arrives as -1 rather than an HTTP status.
		assertEquals(-1, heard[0]);
	}
}
