/*
 * Result holding a download's Uri and a url string; only the Uri is set through a constructor.
 */
package com.alrerex.mobile.dataprovider.entity;

import android.net.Uri;

public class DownloadResult extends ResponseResult {

	private static final long serialVersionUID = 1L;
	public String url;
	public Uri uri;

	public DownloadResult() {

	}

	public DownloadResult(Uri uri) {
		this.uri = uri;
	}
}
