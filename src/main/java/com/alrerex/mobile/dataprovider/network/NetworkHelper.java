package com.alrerex.mobile.network;

import com.alrerex.mobile.common.LxLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Each call builds its own DefaultHttpClient with a 20 s connect timeout and a 20 s read timeout.
 * No client is shared between requests.
 */
public class NetworkHelper {
	private static final String TAG = "NetworkHelper";

	private static final int CONNECTION_TIMEOUT = 20 * 1000;

	private static final int SO_TIMEOUT = 20 * 1000;

	public HttpResponse performGet(String url,
			HashMap<String, String> urlParams) throws NetworkException {
		LxLog.d(TAG, "performGet. url=" + url);

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpGet httpGet = new HttpGet(url);

		// For GET, the map entries are sent as request headers, not as query parameters. A null or
		// empty map adds none.
		if (urlParams != null && !urlParams.isEmpty()) {
			for (String key : urlParams.keySet()) {
				httpGet.addHeader(key, urlParams.get(key));
			}
		}

		return this.execute(httpClient, httpGet);
	}

	public HttpResponse performPost(String url,
			HashMap<String, String> urlParams) throws NetworkException {
		LxLog.d(TAG, "performPost. url=" + url);

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(url);

		ArrayList<NameValuePair> nvps = null;
		// For POST, the map is sent as a UTF-8 form body. A null or empty map leaves the request
		// without an entity. Only parameter names are logged, never values.
		if (urlParams != null && !urlParams.isEmpty()) {
			nvps = new ArrayList<NameValuePair>();
			for (String key : urlParams.keySet()) {
				String value = urlParams.get(key);
				LxLog.d(TAG, "performPost. parameter[" + key + "]");
				nvps.add(new BasicNameValuePair(key, value));
			}
		}
		if (nvps != null) {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// An encoding failure is only logged. The request is still sent without a body.
				LxLog.e(TAG, "performPost. ", e);
			}
		}

		return this.execute(httpClient, httpPost);
	}

	private HttpResponse execute(HttpClient httpClient, HttpRequestBase request)
			throws NetworkException {
		try {
			// The response is returned unread, so the caller must consume its entity. Every
			// exception, runtime ones included, becomes a NetworkException with status -1.
			return httpClient.execute(request);
		} catch (Exception e) {
			throw new NetworkException(e);
		}
	}

}
