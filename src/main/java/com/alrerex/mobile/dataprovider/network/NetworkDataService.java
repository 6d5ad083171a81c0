package com.alrerex.mobile.dataprovider.network;

import com.alrerex.mobile.dataprovider.entity.RequestParams;

/**
 * The app's entry to the server APIs: runs each request of ServerInterface in the background and
 * hands the parsed answer, or the error, to the listener on the UI thread.
 */
public class NetworkDataService {

	private static final NetworkDataService sInstance = new NetworkDataService();

	private final ServerInterface mServerInterface = new ServerInterface();

	public static NetworkDataService getNetworkDataService() {
		return sInstance;
	}

	public void callServerInterface(String api, RequestParams params, ResponseListener listener) {
		new ServerAsyncRequester(mServerInterface).request(api, params, listener);
	}
}
