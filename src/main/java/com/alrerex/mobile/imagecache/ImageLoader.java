/*
 * Loads images into ImageViews through a single process-wide loader. A request is answered from an
 * in-memory cache when possible; otherwise it is queued for one background thread, which decodes
 * the locally cached file or first downloads it from object storage. That thread resizes some
 * types to the screen width, rounds head icons when asked, caches the result and posts it to the
 * view's activity on the UI thread. A weak map from each view to the URL it last asked for lets
 * the thread drop results meant for a view that has since been rebound. getImage is a separate,
 * synchronous path backed by the weak-reference cache.
 */
package com.alrerex.mobile.imagecache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.MainActivityTwo;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.oss.OSSPool;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageLoader {
    private static ImageLoader instance;
    public static final String LOGTAG = ImageLoader.class
            .getSimpleName();
    
    /**
     * memoryCache serves DisplayImage and dispalyRawImage; circleImageCache holds only circled
     * head icons for dispalyCircleImage.
     */
    MemoryCache memoryCache=new MemoryCache();
    MemoryCache circleImageCache=new MemoryCache();
    
    /**
     * Views are weak keys, so a view that nothing else references drops out. The value is the
     * relative URL most recently requested for that view, and each finished load is compared with
     * it.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    PhotosQueue photosQueue=new PhotosQueue();
    /**
     * The thread is created with the loader but only started by the first queuePhoto.
     */
    PhotosLoader photoLoaderThread=new PhotosLoader();
    Context context;
    
    private ImageLoader(Context context){    	
        // Set just below normal priority so decoding competes less with the UI thread.
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
        this.context=context;
    }
    
    /**
     * Only the first call creates the loader; its context is kept, and the contexts passed to
     * later calls are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
    	if (instance == null) {
    		instance = new ImageLoader(context);
    	}
    	return instance;
    }    

    final int stub_id=R.drawable.message_bg;
    /*图片请求*/
    public void DisplayImage(String url, Context activity, ImageView imageView, IOUtils.ImageCacheType type){
    	
    	// The relative URL is the key for the view map, both memory caches and the download.
    	String ralativeUrl = IOUtils.getRalativeUrl(url);
        imageViews.put(imageView, ralativeUrl);
        Bitmap bitmap=memoryCache.get(ralativeUrl);
        
        if(bitmap!=null)
            imageView.setImageBitmap(bitmap);
        else
        {        	
            // Only this entry point shows the stub drawable while the load is pending; the circle
            // and raw variants leave whatever the view already shows.
            imageView.setImageResource(stub_id);
            queuePhoto(ralativeUrl, activity, imageView, type, false, true);
        }
    }
    
    public void dispalyCircleImage(String url, Activity activity, ImageView imageView, IOUtils.ImageCacheType type){
    	
    	String ralativeUrl = IOUtils.getRalativeUrl(url);
    	imageViews.put(imageView, ralativeUrl);
        Bitmap bitmap=circleImageCache.get(ralativeUrl);
        
        if(bitmap != null) {
        	imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto(ralativeUrl, activity, imageView, type, true, true);
        }
    }
    
	public void dispalyRawImage(String url, Activity activity, ImageView imageView, IOUtils.ImageCacheType type){
		
		String ralativeUrl = IOUtils.getRalativeUrl(url);
		imageViews.put(imageView, ralativeUrl);
		Bitmap bitmap=memoryCache.get(ralativeUrl);
		
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
        	queuePhoto(ralativeUrl, activity, imageView, type, false, false);
		}
	}
	
	public void clearCache(String key) {
		memoryCache.remove(key);
	}
    
    private void queuePhoto(String url, Context activity, ImageView imageView, IOUtils.ImageCacheType type, boolean isCircle, boolean isScaleImg)  {
    	try {
    		// Earlier pending requests for the same view are removed first, so a reused view only
    		// loads its newest URL.
    		photosQueue.Clean(imageView);
            PhotoToLoad p=new PhotoToLoad(url, imageView, type, isCircle, isScaleImg);
            
            synchronized(photosQueue.photosToLoad){
                // The queue is a stack, so the most recently queued request is decoded first.
                photosQueue.photosToLoad.push(p);
                photosQueue.photosToLoad.notifyAll();
            }
            
            //start thread if it's not started yet
            if(photoLoaderThread.getState() == Thread.State.NEW) {
                photoLoaderThread.start();
            }
         } catch (Exception e) {
         }
    }
    
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;
        public boolean isCircled;
        public boolean isScaleImg = true;
        public IOUtils.ImageCacheType type;
        
        public PhotoToLoad(String u, ImageView i,  IOUtils.ImageCacheType type, boolean isCircle, boolean isScaleImg){
            this.url=u;
            this.imageView=i;
            this.type=type;
            this.isCircled = isCircle;
            this.isScaleImg = isScaleImg;
        }
        
    }    
       
    class PhotosQueue{
        private Stack<PhotoToLoad> photosToLoad=new Stack<PhotoToLoad>();
        
        /**
         * Remove all image reference of the image view
         * @param image
         */
        public void Clean(ImageView image) {            
            synchronized(photosToLoad){
            if(photosToLoad.size()>0) {
	            // j advances only when nothing is removed, because remove shifts the next element
	            // into index j.
	            for(int j=0;j<photosToLoad.size();){
	                if(photosToLoad.get(j)!=null&&photosToLoad.get(j).imageView==image)
	                    photosToLoad.remove(j);
	                else ++j;
	            }
            }
            }
        }
    }
    
    class PhotosLoader extends Thread {
        public void run() {
            try {
                while(true) {
                	PhotoToLoad photoToLoad = null;
                    
                    synchronized(photosQueue.photosToLoad){
                        if(photosQueue.photosToLoad.size()==0)
                            photosQueue.photosToLoad.wait();
                        // wait can return without a new entry, so the size is checked again; an
                        // empty stack just loops back to waiting.
                        if(photosQueue.photosToLoad.size()!=0)
                        	photoToLoad = photosQueue.photosToLoad.pop();
                    }
                    if(photoToLoad != null) {
                        // Decoding and downloading run outside the lock, so the UI thread can keep
                        // queuing meanwhile.
                        Bitmap bmp=getBitmap(photoToLoad.url, photoToLoad.type, photoToLoad.isScaleImg);
                        // TOP images are scaled to the full screen width, keeping the aspect
                        // ratio: a 640x480 bitmap on a 1080-wide screen becomes 1080x810. MIDDLE
                        // images use half the width, so the same bitmap becomes 540x405.
                        if (bmp != null && photoToLoad.type == IOUtils.ImageCacheType.USER_COMMUNITY_TOP) {
            				if (photoToLoad.type == IOUtils.ImageCacheType.USER_COMMUNITY_TOP) {
            					int width = AlrerexUtil.getScreenResolutionWidth(MainActivityTwo.instance);
            					int height = bmp.getHeight() * width / bmp.getWidth();
            					LxLog.d("PIC", "---> width:" + width + ", height:" + height);
            					bmp = AlrerexUtil.zoomImg(bmp, width, height);
            				}
            			} else if (bmp != null && photoToLoad.type == IOUtils.ImageCacheType.USER_COMMUNITY_MIDDLE){
            				if(photoToLoad.type == IOUtils.ImageCacheType.USER_COMMUNITY_MIDDLE) {
            					int width = AlrerexUtil.getScreenResolutionWidth(MainActivityTwo.instance)/2;
            					int height = bmp.getHeight() * width / bmp.getWidth();
                                LxLog.d("PIC", "---> width:" + width + ", height:" + height);
                                bmp = AlrerexUtil.zoomImg(bmp, width, height);
            				}
            			}
                        
                        // Circled results are rounded and cached only for USER_HEAD_ICON; circled
                        // requests of other types are shown as decoded and not cached. Non-circled
                        // results go to memoryCache.
                        if (photoToLoad.isCircled) {
	                        if(bmp != null && photoToLoad.type == IOUtils.ImageCacheType.USER_HEAD_ICON) {
	                        	bmp = AlrerexUtil.getCircleBitmap(bmp);                        
	                            circleImageCache.put(photoToLoad.url, bmp);
	                        }
                        } else if (bmp != null){
                        	memoryCache.put(photoToLoad.url, bmp);
                        }
                        
                        // If the view has since been asked for another URL, or has left the map,
                        // the result is not shown, though it stays cached.
                        String tag=imageViews.get(photoToLoad.imageView);
                        if(tag!=null&&tag.equals(photoToLoad.url)){
                            BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad.imageView);
                            // The cast requires the view to have been inflated with an Activity
                            // context.
                            Activity activity=(Activity)photoToLoad.imageView.getContext();
                            activity.runOnUiThread(bd);
                        }
                    }
                    // An interrupt during wait ends the loop through InterruptedException; this
                    // check catches one that arrives while a photo is being processed, and it
                    // clears the flag.
                    if(Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            }
        }
    }
    
    public void stopThread()
    {
        photoLoaderThread.interrupt();
    }

    public Bitmap getBitmap(String url, IOUtils.ImageCacheType type, boolean isScale)
    {
        // The disk copy is tried first, and the image is downloaded only when that decode returns
        // null.
        File f= FileCache.getFile(url,type);
        
        //from SD cache
        Bitmap b = decodeFile(f, isScale);
        if(b!=null)
            return b;
       
        try {
                    //from OOS
                    return getImageFromOOS(url, type, isScale);
        } catch (Exception ex) {
           ex.printStackTrace();
           return null;
        }
    }
    
    private Bitmap getImageFromOOS(String url, IOUtils.ImageCacheType type, boolean isScale) {
    	
    	String imagePath = IOUtils.getImageCachePath(url,type);
    	
    	// The relative URL is the object key, and the cache path is the destination file.
    	OSSPool.downloadObject(url, imagePath);
    	
        File imageFile=new File(imagePath);
        // If the download left no file, an empty one is created, so the following exists check
        // passes and the decode runs on that file.
        if(!imageFile.exists()) {
        	try {
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    	
    	if(imageFile.exists()) {    		
    		return decodeFile(imageFile, isScale);
    	}
    	
    	return null;
    }
    
    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f, boolean isScale) {

		// Every disk decode goes through AlrerexUtil at a fixed width of 640.
		return AlrerexUtil.decodeBitmapInFixedWidth(f.getAbsolutePath(), 640);
	}
    
    //shows the loaded bitmap on the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        ImageView imageView;
        public BitmapDisplayer(Bitmap b, ImageView i){bitmap=b;imageView=i;}
        public void run()
        {
            // A null bitmap, from a failed decode or download, falls back to the stub drawable.
            if(bitmap!=null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(stub_id);
        }
    }

    /**
     * Clears only memoryCache; circled icons and the weak cache keep their entries.
     */
    public void clearCache() {
        memoryCache.clear();
    }

    /**
     * Runs on the caller's thread with no queue. A weak-cache hit is shown directly; otherwise
     * getSmallBitmap decodes from id, bounded by the chat content maximum width, and the result is
     * cached weakly and shown.
     */
    public void getImage(String id, ImageView imageView) {
        Bitmap bitmap=memoryCache.getFromWeakCache(id);
            
        if(bitmap!=null) {
            imageView.setImageBitmap(bitmap);
        } else {
            getImageFromSD(id, imageView);
        }
    }
    
    private void getImageFromSD(String id, ImageView imageView) {
          // The dimension resource gives the bound in pixels that is passed to getSmallBitmap.
          int maxLength =  imageView.getContext().getResources().getDimensionPixelSize(R.dimen.chat_content_max_width);              
          memoryCache.putToWeakCache(id, AlrerexUtil.getSmallBitmap(id, maxLength));
          Bitmap b=memoryCache.getFromWeakCache(id);
          imageView.setImageBitmap(b);
    }

}
