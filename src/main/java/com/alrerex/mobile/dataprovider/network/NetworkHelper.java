package com.alrerex.mobile.dataprovider.network;

import android.text.TextUtils;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.RequestParams;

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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Each call builds its own DefaultHttpClient with a 20 s connect timeout and a 20 s read timeout.
 * No client is shared between requests. Every URL goes through serverUrl first.
 */
public class NetworkHelper {
	private static final String TAG = "NetworkHelper";

	private static final int CONNECTION_TIMEOUT = 20 * 1000;

	private static final int SO_TIMEOUT = 20 * 1000;

	/**
	 * The system property that points the app at another server, e.g. "http://127.0.0.1:43123".
	 */
	public static final String SERVER_PROPERTY = "alrerex.server";

	/**
	 * The URL with its scheme://host[:port] replaced by the SERVER_PROPERTY value when that is set;
	 * otherwise the URL as given.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		int hostStart = url == null ? -1 : url.indexOf("://");
		if (TextUtils.isEmpty(server) || hostStart < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', hostStart + 3);
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}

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

		HttpGet httpGet = new HttpGet(serverUrl(url));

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

		HttpPost httpPost = new HttpPost(serverUrl(url));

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

	/**
	 * POSTs the parameters as a UTF-8 form to one of the REST APIs of version 2.3 (api names it).
	 */
	public HttpResponse performNewVersionPost(String url, String api,
			RequestParams params) throws NetworkException, UnsupportedEncodingException {
		LxLog.d(TAG, "performNewVersionPost. api=" + api);
		HttpPost httpPost = new HttpPost(serverUrl(url));
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			nvps.add(new BasicNameValuePair(key, params.get(key)));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		return this.execute(newHttpClient(), httpPost);
	}

	/**
	 * POSTs the JSON text of the "post-json-data" parameter as the body; the other parameters go
	 * as request headers, as performGet sends them.
	 */
	public HttpResponse postBody(String url, RequestParams params)
			throws NetworkException, UnsupportedEncodingException {
		LxLog.d(TAG, "postBody. url=" + url);
		HttpPost httpPost = new HttpPost(serverUrl(url));
		for (String key : params.keySet()) {
			if (!"post-json-data".equals(key)) {
				httpPost.addHeader(key, params.get(key));
			}
		}
		StringEntity entity = new StringEntity(params.get("post-json-data"), "UTF-8");
		entity.setContentType("application/json; charset=UTF-8");
		httpPost.setEntity(entity);
		return this.execute(newHttpClient(), httpPost);
	}

	private HttpClient newHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		return new DefaultHttpClient(httpParameters);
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
