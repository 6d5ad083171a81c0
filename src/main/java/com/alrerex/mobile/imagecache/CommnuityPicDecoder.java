/*
 * Downloads community pictures from object storage into the local image cache and decodes them
 * through ThumbAsyncDecoder's asynchronous request path. The picture URL serves both as the
 * thumbnail key and as the decode source.
 */
package com.alrerex.mobile.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import com.obdaren.app.utils.FileUtils;
import com.obdaren.app.utils.ThumbAsyncDecoder;
import com.alrerex.mobile.oss.OSSPool;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;

public class CommnuityPicDecoder extends ThumbAsyncDecoder {

	public static void requestDecodeCommunityPicUrl(Context context, String picUrl) {
		// A null context or URL queues nothing.
		if (context == null || picUrl == null) {
			return;
		}
		
		requestDecodeThumb(context,
				new DecodeCommnuityPicAsyncTask(picUrl));
	}
	
	private static class DecodeCommnuityPicAsyncTask extends AbsDecodeThumbAsyncTask {
		
		public DecodeCommnuityPicAsyncTask(String picUrl) {
			// The URL is both key and source, so two requests for one URL share a key.
			super(picUrl,  picUrl);
		}

		@Override
		protected Bitmap doDecodeBitmap(Context context, String thumbKey, String decodeSource) {
		    // The worker thread takes the source URL as its name, which identifies the picture
		    // being decoded in thread listings.
		    Thread.currentThread().setName(decodeSource);
			
		    Bitmap bitmap = null;
		    
			if (context == null || decodeSource == null) {
				return bitmap;
			} 
			
			String cacheFileName = IOUtils.getImageCachePath(decodeSource,IOUtils.ImageCacheType.USER_COMMUNITY);
			// Downloads only when no non-empty cached file exists; later calls decode the existing
			// file without a network round trip.
			if (!FileUtils.isFileExisted(cacheFileName) || new File(cacheFileName).length() == 0) {
				FileUtils.checkOrCreateFile(cacheFileName);
				String relativePath = IOUtils.getRalativeUrl(decodeSource);
		    	OSSPool.downloadObject(relativePath, cacheFileName);
			}
			
			// The file is decoded at a fixed width of 640, whether it was just downloaded or was
			// already cached.
			bitmap = AlrerexUtil.decodeBitmapInFixedWidth(cacheFileName, 640);
			
			return bitmap;
		}
		
	}

}
