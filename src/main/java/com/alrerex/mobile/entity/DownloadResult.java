/*
 * Result of a download: the inherited response fields plus a Uri and a url string; only the Uri
 * can be set through a constructor.
 */
package com.alrerex.mobile.entity;

import android.net.Uri;

/***
 * 下载结果，result
 */
public class DownloadResult extends ResponseResult {

    public Uri uri;
    public String url;
    
    public DownloadResult() {
        super();
    }
    
    public DownloadResult(Uri uri) {
        super();
        this.uri = uri;
    }
    
}
