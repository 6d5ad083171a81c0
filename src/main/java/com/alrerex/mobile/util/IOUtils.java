/*
 * Manages the app's on-device storage and remote path helpers. Static File constants under one
 * external-storage root name each cache folder, and the getter methods create a folder with mkdirs
 * on first request before returning it. getImageCachePath chooses a folder by ImageCacheType and
 * appends the last URL segment, while getFileByUrl names files by an MD5 of the whole URL inside
 * the image-loader cache. The two background save methods decode a bitmap, write it into the save
 * folder, register it with the media scanner, and report the outcome by Toast on the UI thread.
 * Other helpers build object-store keys from the current user id, pick avatar URLs with fallbacks,
 * copy streams, and wipe app data recursively.
 */
package com.alrerex.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrarel.LinphoneManager;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.service.VICService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.linphone.core.LinphoneCore;

public class IOUtils {
	
	/**
	 * Chunk size for writeTo: 1024 * 8 = 8192 bytes per read.
	 */
	private final static int STREAM_BUFFER_SIZE = 1024*8;
    public static final String APP_NAME = "VIC";
    
    /**
     * Prefix that getAbsoluteUrl puts before relative paths; it ends in a slash, so getAbsoluteUrl
     * strips one leading slash from the path to avoid doubling it.
     */
    public static final String OSS_WHISPER_DOMAIN = "http://oss.example/";
    
    /**
     * Chooses the target folder in getImageCachePath; SINGLE_CHAT matches no branch there and
     * yields an empty path.
     */
    public static enum ImageCacheType
    {
    	USER_HEAD_SMALL_ICON, USER_HEAD_BIG_ICON, USER_HEAD_ICON, USER_COMMUNITY, SINGLE_CHAT, USER_COMMUNITY_TOP, USER_COMMUNITY_MIDDLE
    	
    }
	
	// 应用程序外部目录
	private static final File WHISPER_EXT_DIR = new File(Environment.getExternalStorageDirectory() + "/VIC");
	
	// 缓存录音的路径
	public static final File WHISPER_EXT_DIR_FOT_AUDIO = new File(WHISPER_EXT_DIR, "/.record");

	// 缓存拍摄图像的路径
	private static final File WHISPER_EXT_DIR_FOT_CAMERA = new File(WHISPER_EXT_DIR, "/.camera");
	
	
	// 缓存用户头像的路径
	private static final File WHISPER_EXT_DIR_USER_HEAD_ICON = new File(WHISPER_EXT_DIR, "/.userhead/middle");
	
	private static final File WHISPER_EXT_DIR_USER_BIG_HEAD_ICON = new File(WHISPER_EXT_DIR, "/.userhead/big");
	
	private static final File WHISPER_EXT_DIR_USER_SMALL_HEAD_ICON = new File(WHISPER_EXT_DIR, "/.userhead/small");
	
    // 公益圈
	private static final File WHISPER_EXT_DIR_USER_COMMUNITY = new File(WHISPER_EXT_DIR, ".community");
	
	/**
	 * Holds the MD5-named files that getFileByUrl points to.
	 */
	private static final File WHISPER_EXT_DIR_PIC_CACHE = new File(WHISPER_EXT_DIR, ".imageloaderCache");
	
	private static final File VIC_COLLECT_CACHE = new File(WHISPER_EXT_DIR, ".collect");
	
	/**
	 * Destination of both save-to-gallery methods.
	 */
	private static final File VIC_SAVE = new File(WHISPER_EXT_DIR, "alrerex_vic");
	
	/**
	 * Only the MEDIA_MOUNTED state counts, so a read-only mount, which reports a different state,
	 * gives false.
	 */
	public static final boolean isSDCardExists(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取外部存储路径-收藏资源存储路径
	 * @return 返回File对象
	 */
	public static File getCollectCacheDir()
	{
		// The File constants are only paths; mkdirs creates the folder and any missing parents on
		// first request.
		if(!VIC_COLLECT_CACHE.exists())
		{
			VIC_COLLECT_CACHE.mkdirs();
		}
		
		return VIC_COLLECT_CACHE;
	}
	
	/**
	 * 获取外部存储路径-用户头像中图文件夹
	 * @return 返回File对象
	 */
	public static File getUserHeadIconDir()
	{
		if(!WHISPER_EXT_DIR_USER_HEAD_ICON.exists())
		{
			WHISPER_EXT_DIR_USER_HEAD_ICON.mkdirs();
		}
		
		return WHISPER_EXT_DIR_USER_HEAD_ICON;
	}
	
	/**
	 * 获取外部存储路径-用户头像大图文件夹
	 * @return 返回File对象
	 */
	public static File getUserBigHeadIconDir()
	{
		if(!WHISPER_EXT_DIR_USER_BIG_HEAD_ICON.exists())
		{
			WHISPER_EXT_DIR_USER_BIG_HEAD_ICON.mkdirs();
		}
		
		return WHISPER_EXT_DIR_USER_BIG_HEAD_ICON;
	}
	
	/**
	 * 获取外部存储路径-imageloader缓存图文件夹
	 * @return 返回File对象
	 */
	public static File getImageLoaderCacheDir()
	{
		if(!WHISPER_EXT_DIR_PIC_CACHE.exists())
		{
			WHISPER_EXT_DIR_PIC_CACHE.mkdirs();
		}
		
		return WHISPER_EXT_DIR_PIC_CACHE;
	}
	
	/**
	 * 获取外部存储路径-用户头像小图文件夹
	 * @return 返回File对象
	 */
	public static File getUserSmallHeadIconDir()
	{
		if(!WHISPER_EXT_DIR_USER_SMALL_HEAD_ICON.exists())
		{
			WHISPER_EXT_DIR_USER_SMALL_HEAD_ICON.mkdirs();
		}
		
		return WHISPER_EXT_DIR_USER_SMALL_HEAD_ICON;
	}
	
	/**
	 * 保存图片的路径
	 * @return 返回File对象
	 */
	public static File getVICSaveDir()
	{
		if(!VIC_SAVE.exists())
		{
			VIC_SAVE.mkdirs();
		}
		
		return VIC_SAVE;
	}

    /**
     * 获取图片的缓存路径，包括head_icon, community的图片
     */
    public static String getImageCachePath(String urlPath, ImageCacheType cacheFileType) {
        // Stays empty when cacheFileType matches no branch, for example SINGLE_CHAT or null.
        String path = "";
        if (cacheFileType == ImageCacheType.USER_HEAD_ICON) {
            // Head-icon folders are flat, so two URLs that end in the same file name map to the
            // same cache file.
            path = getUserHeadIconDir() + "/" + getImageFileName(urlPath);
        } else if (cacheFileType == ImageCacheType.USER_HEAD_SMALL_ICON) {
            path = getUserSmallHeadIconDir() + "/" + getImageFileName(urlPath);
        } else if (cacheFileType == ImageCacheType.USER_HEAD_BIG_ICON) {
            path = getUserBigHeadIconDir() + "/" + getImageFileName(urlPath);
        } else if (ImageCacheType.USER_COMMUNITY == cacheFileType) {
            // All three community types share one layout: the second-to-last URL segment names a
            // per-user subfolder, e.g. a/u42/p.jpg gives folder u42 and file p.jpg.
            String userId = getUserId(urlPath);
            path = getWhisperExtDirUserCommunity(userId) + File.separator + getImageFileName(urlPath);
        } else if (ImageCacheType.USER_COMMUNITY_TOP == cacheFileType) {
            String userId = getUserId(urlPath);
            path = getWhisperExtDirUserCommunity(userId) + File.separator + getImageFileName(urlPath);
        } else if (ImageCacheType.USER_COMMUNITY_MIDDLE == cacheFileType) {
            String userId = getUserId(urlPath);
            path = getWhisperExtDirUserCommunity(userId) + File.separator + getImageFileName(urlPath);
        }
        return path;
    }
    
    public static File getFileByUrl(String url)
    {
    	File file = null;
    	
    	// Returns null for a null or empty url; otherwise it returns a File in the image-loader
    	// cache folder, which need not exist yet.
    	if(!TextUtils.isEmpty(url))
    	{
    		String name = getFilenameByUrl(url);
    		file = new File(getImageLoaderCacheDir(), name);
    	}
    	
    	return file;
    }
    
    /**
     * Hashes the whole URL, so unlike getImageFileName, URLs that share a last segment still get
     * distinct names.
     */
    public static String getFilenameByUrl(String url) {
    	Md5FileNameGenerator generator = new Md5FileNameGenerator();
		String name =  generator.generate(url);
		return name;
    }
    
    /**
     * Returns at once; the image at uri is fetched through the image loader on a background
     * thread, and the result is reported only by Toast.
     */
    public static void savaImageLocalStorage(final String uri)
    {
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				
				final boolean r;
				
				// The file name is the current time in milliseconds plus .jpg.
				File temFile = new File(IOUtils.getVICSaveDir(), System.currentTimeMillis() + ".jpg");
				
				boolean result = false;
				
				// An exception from loading, writing or scanning marks the save as failed and
				// removes any partly written file.
				try {
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri);
					AlrerexUtil.saveBitmap(bitmap, temFile.getAbsolutePath());
					// Registers the new file so gallery apps can list it; this step runs only if
					// saveBitmap returned without throwing.
					MediaScannerConnection.scanFile(Application.getContext(), 
							new String[] { temFile.getAbsolutePath() }, new String [1], null);
					result = true;
				} catch (Exception e) {
					if(temFile.exists())
					{
						temFile.delete();
					}
				}
				
				// Copied into a final local because the UI-thread Runnable below can capture only
				// final or effectively final variables, and result is reassigned.
				r = result;
				
				// Toasts must be shown on the UI thread, hence the hand-off back from the
				// background thread.
				Application.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(r)
						{
							Toast.makeText(Application.getContext(), R.string.save_image_sucess, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(Application.getContext(), R.string.save_image_err, Toast.LENGTH_SHORT).show();
						}
						
					}
				});
			}
		});
    }
    
    
    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
         // Returns null when the file is missing; BitmapFactory.decodeStream also returns null for
         // data it cannot decode. The finally block closes the stream whether or not decoding
         // succeeds.
         try {
              FileInputStream fis = new FileInputStream(url);
              try {
                  return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
              } finally {
                  try { fis.close(); } catch (IOException ex) {}
              }

          } catch (FileNotFoundException e) {
               e.printStackTrace();
               return null;
          }
    }
    
    /**
     * Same flow as savaImageLocalStorage, but the source is a local file path decoded through
     * getLoacalBitmap instead of the image loader.
     */
    public static void savaImageLocalStorageFromLocal(final String uri)
    {
		Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				
				final boolean r;
				
				File temFile = new File(IOUtils.getVICSaveDir(), System.currentTimeMillis() + ".jpg");
				
				boolean result = false;
				
				try {
					Bitmap bitmap = getLoacalBitmap(uri);
					AlrerexUtil.saveBitmap(bitmap, temFile.getAbsolutePath());
					MediaScannerConnection.scanFile(Application.getContext(), 
							new String[] { temFile.getAbsolutePath() }, new String [1], null);
					result = true;
				} catch (Exception e) {
					if(temFile.exists())
					{
						temFile.delete();
					}
				}
				
				r = result;
				
				Application.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(r)
						{
							Toast.makeText(Application.getContext(), R.string.save_image_sucess, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(Application.getContext(), R.string.save_image_err, Toast.LENGTH_SHORT).show();
						}
						
					}
				});
			}
		});
    }
    
    
    public static String getSmallAvatar(FriendResultVO.FriendVO friendvo)
    {
        String small = friendvo.getAvatarSmall();
        
        String middle = friendvo.getAvatarMiddle();
        
        String big = friendvo.getAvatar();
        
    	// Fallback order is small, middle, big, and both empty strings and the literal text "null"
    	// count as missing. Example: small "null", middle empty, big "b.png" gives "b.png"; when
    	// all three are missing the result is an empty string, never null.
    	if (TextUtils.isEmpty(small) || "null".equals(small)) 
    	{
    		if (!TextUtils.isEmpty(middle) && !"null".equals(middle)) {  //small 为空，middle有值
				small = middle;
			}
			else {
				if (!TextUtils.isEmpty(big) && !"null".equals(big)) { //small、middle为空，big有值
					small = big;
				}
				else{
					small = "";                 //small、middle、big 为空
				} 
			}
    	} 

    	return small;
    }
    
    
    public static String getMiddleAvatar(FriendResultVO.FriendVO friendvo)
    {
        String small = friendvo.getAvatarSmall();
        
        String middle = friendvo.getAvatarMiddle();
        
        String big = friendvo.getAvatar();
        
    	// Fallback order here is middle, big, small, so a larger image is preferred when middle is
    	// missing.
    	if (TextUtils.isEmpty(middle) || "null".equals(middle)) 
    	{
    		if (!TextUtils.isEmpty(big) && !"null".equals(big)) { //middle为空，big有值
    			middle = big;
			}
			else {
				if (!TextUtils.isEmpty(small) && !"null".equals(small)) { //middle、big为空，small有值
					middle = small;
				}
				else{
					middle = "";                 //small、middle、big 为空
				} 
			}
    	} 

    	return middle;
    }
    
    
    public static String getBigAvatar(FriendResultVO.FriendVO friendvo)
    {
        String small = friendvo.getAvatarSmall();
        
        String middle = friendvo.getAvatarMiddle();
        
        String big = friendvo.getAvatar();
        
    	// Fallback order here is big, middle, small, stepping down in size.
    	if (TextUtils.isEmpty(big) || "null".equals(big)) 
    	{
    		if (!TextUtils.isEmpty(middle) && !"null".equals(middle)) { //big为空，middle有值
    			big = middle;
			}
			else {
				if (!TextUtils.isEmpty(small) && !"null".equals(small)) { //big、middle为空，small有值
					big = small;
				}
				else{
					big = "";                 //small、middle、big 为空
				} 
			}
    	} 

    	return big;
    }
     
    /**
     * Reads data from one stream and writes it to another.
     * 
     * @param is
     *            The input stream.
     * @param os
     *            The output stream.
     * @throws IOException
     *             If an IO exception occurs.
     */
    public static void writeTo(InputStream is, OutputStream os)
        throws IOException {
         
        // Copies until read returns -1. Each write uses rlen rather than the buffer length, so a
        // short final read is not padded. Both streams are closed in finally even when copying
        // fails, so callers must not use them afterwards. Close errors are swallowed, while read
        // or write errors still propagate.
        try {
            byte[] buffer = new byte[STREAM_BUFFER_SIZE];
             
            for (;;) {
                int rlen = is.read(buffer, 0, STREAM_BUFFER_SIZE);
                if (rlen == -1) break;
                os.write(buffer, 0, rlen);
            }
        } finally {
            if (is!=null) {
                try { is.close(); } catch (IOException ex) {}
            }
            if (os!=null) {
                try { os.close(); } catch (IOException ex) {}
            }
        }
    }
     
    
    /**
     * Reads the whole file into memory in 1000-byte chunks; returns null, after printing the stack
     * trace, when the file is missing or a read fails.
     */
    public static byte[] getBytes(String filePath){
    	byte[] buffer = null;
    	try {
    		File file = new File(filePath);
    		FileInputStream fis = new FileInputStream(file);
    		ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
    		byte[] b = new byte[1000];
    		int n;
    		while ((n = fis.read(b)) != -1) {
    			bos.write(b, 0, n);
    		}
    		fis.close();
    		bos.close();
    		buffer = bos.toByteArray();
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return buffer;
    }
    
	
	
	/**
	 * 获取外部存储路径
	 * @return 返回File对象
	 */
	public static File getExternalDir()
	{
		// Root of every folder above; clearExternalFiles works on this same tree.
		if(!WHISPER_EXT_DIR.exists())
		{
			WHISPER_EXT_DIR.mkdirs();
		}
		
		return WHISPER_EXT_DIR;
	}
	
	/**
	 * 获取外部存储路径
	 * @return 返回File对象
	 */
	public static File getExternalDirForCamera()
	{
		if(!WHISPER_EXT_DIR_FOT_CAMERA.exists())
		{
			WHISPER_EXT_DIR_FOT_CAMERA.mkdirs();
		}
		
		return WHISPER_EXT_DIR_FOT_CAMERA;
	}
	
	/**
	 * 获取拍照创建的路径
	 */
	public static File getCameraTempFile() {
		// Only a path is returned; the file itself is not created here.
		if(!WHISPER_EXT_DIR_FOT_CAMERA.exists())
		{
			WHISPER_EXT_DIR_FOT_CAMERA.mkdirs();
		}
		
		return new File(WHISPER_EXT_DIR_FOT_CAMERA, System.currentTimeMillis() + ".jpg");
	}
	
	/**
	 * 删除外部存储路径中的所有文件
	 */
	public static void clearExternalFiles()
	{
		// Removes files throughout the tree, including saved images and recordings, but clearDir
		// leaves every folder in place.
		clearDir(WHISPER_EXT_DIR);
	}
	
	public static void clearExternalCameraFiles()
	{
		clearDir(WHISPER_EXT_DIR_FOT_CAMERA);
	}
	
	/**
	 * Recursive. It removes only files and leaves empty folders behind, does nothing when dir is
	 * not a directory (for example when it does not exist), and ignores delete results.
	 */
	private static void clearDir(File dir)
	{
		if(dir.isDirectory())
		{
			File[] files = dir.listFiles();
			
			for(int i = 0; i < files.length; i++)
			{
				if(files[i].isDirectory())
				{
					clearDir(files[i]);
				}
				else
				{
					files[i].delete();
				}
			}
		}
	}
	
    /**
     * 获取公益体所上传图片的OSS路径
     */
    public static String getOOSCommunityPicturePath(Context context, String pictureName) {
        // Builds an object-store key, not a local path: whisper/pictures/<userId>/<pictureName>.
        return "whisper/pictures/" + UserInfoUtil.getUserId(context)
                + "/" + pictureName;
    }

    /**
     * 获取我的头像图片路径(OSS使用)
     */
    public static String getOOSMyselfHeadIconPath(Context context) {
        // Key layout is whisper/UserHeadIcon/<id>/middle/<id>.png; the small and big variants
        // below differ only in the size segment.
        return "whisper/UserHeadIcon/" + UserInfoUtil.getUserId(context) + "/middle/"
                + UserInfoUtil.getUserId(context) + ".png";
    }
    
    public static String getOOSMyselfSmallHeadIconPath(Context context) {
        return "whisper/UserHeadIcon/" + UserInfoUtil.getUserId(context) + "/small/"
                + UserInfoUtil.getUserId(context) + ".png";
    }

    public static String getOOSMyselfBigHeadIconPath(Context context) {
        return "whisper/UserHeadIcon/" + UserInfoUtil.getUserId(context) + "/big/"
                + UserInfoUtil.getUserId(context) + ".png";
    }
    
    /**
     * 获取用户头像的上传目录地址(OSS使用)
     */
    public static String getOOSHeaserDir() {
        return "whisper/UserHeadIcon/";
    }
    
    /**
     * 获取用户头像的绝对路径
     */
    public static String getOSSUserHeadPath(Context context, String picName) {
        // Local path inside the middle head-icon folder, which is created if absent.
        return getUserHeadIconDir() + "/" + picName;
    }        
    
    /**
 	 * 判断存盘文件目录是否存在-- 不存在会自动创建
 	 */
 	public static boolean isSDFileExist(Context context) {
 		// Creates any of the four configured folders that are absent and returns true; it returns
 		// false only if an exception is thrown, because mkdirs reports failure by return value,
 		// which is not checked.
 		try {
 			File dirPictur = new File(GloableConfig.SDCARD_PICTURE_PATH);
 			File dirVideo = new File(GloableConfig.SDCARD_VIDEO_PATH);
 			File dirRecord = new File(GloableConfig.SDCARD_RECORD_PATH);
 			File dirHeadIcon = new File(GloableConfig.SDCARD_HEADICON_PATH);
 			if (!dirRecord.exists()) {
 				dirRecord.mkdirs();
 			}
 			if (!dirPictur.exists()) {
 				dirPictur.mkdirs();

 			}
 			if (!dirVideo.exists()) {
 				dirVideo.mkdirs();
 			}
 			if (!dirHeadIcon.exists()) {
 				dirHeadIcon.mkdirs();
 			}
 			return true;
 		} catch (Exception e) {
 			e.printStackTrace();
 			return false;
 		}
 	}
   
    public static File getWhisperExtDirUserCommunity(String uid)
    {
    	
		// Creates both the community root and the per-user subfolder named by uid.
		if(!WHISPER_EXT_DIR_USER_COMMUNITY.exists())
		{
			WHISPER_EXT_DIR_USER_COMMUNITY.mkdirs();
		}
    	
		File file = new File(WHISPER_EXT_DIR_USER_COMMUNITY, uid);
		if(!file.exists())
		{
			file.mkdirs();
		}
		return file;
    }
    
    public static boolean deleteFile(String fileName)
    {
    	
    	// Returns false for an empty name or a missing file; otherwise it returns whether
    	// File.delete succeeded.
    	if(!TextUtils.isEmpty(fileName))
    	{
    		File audioFile = new File(fileName);
    		if(audioFile.exists())
    		{
    			return audioFile.delete();
    		}
    	}
    	
    	return false;
    }
    
    public static String getAudioRecordFilePath()
    {
    	String path;
    	
    	// When external storage is not mounted, falls back to the app's internal cache folder, so
    	// a path is always returned; the file name is a millisecond timestamp with .amr.
    	if(isSDCardExists())
    	{
    		if(!WHISPER_EXT_DIR_FOT_AUDIO.exists())
    		{
    			WHISPER_EXT_DIR_FOT_AUDIO.mkdirs();
    		}
    		
    		path = WHISPER_EXT_DIR_FOT_AUDIO + File.separator + System.currentTimeMillis() + ".amr";
    	}
    	else
    	{
    		path = Application.getContext().getCacheDir() + File.separator + System.currentTimeMillis() + ".amr";
    	}
    	
    	return path;
    }
    
    public static String getAudioRecordDir()
    {
    	
    	String path;
    	
    	// Uses the same mounted check as getAudioRecordFilePath, so that method's files land in
    	// this folder as long as the storage state does not change in between.
    	if(isSDCardExists())
    	{
    		if(!WHISPER_EXT_DIR_FOT_AUDIO.exists())
    		{
    			WHISPER_EXT_DIR_FOT_AUDIO.mkdirs();
    		}
    		
    		path = WHISPER_EXT_DIR_FOT_AUDIO.getAbsolutePath();
    	}
    	else
    	{
    		path = Application.getContext().getCacheDir().getAbsolutePath();
    	}
    	
    	return path;
    }
    
    public static void clearExternalAudio()
    {
    	clearDir(WHISPER_EXT_DIR_FOT_AUDIO);
    }
    
    public static void clearExternalCommunity()
    {
    	clearDir(WHISPER_EXT_DIR_USER_COMMUNITY);
    }
    
    public static String getImageFileName(String url)
    {
    	String filename = "";
    	
    	// Takes the last '/' segment, e.g. x/y/a.png gives a.png. String.split drops trailing
    	// empty strings, so x/y/ gives y, and "/" gives a zero-length array, which the length
    	// check turns into an empty string.
    	String[] temSplit = url.split("/");
    	
    	if(temSplit.length > 0)
    	{
    		filename = temSplit[temSplit.length - 1];
    	}
    	
    	return filename;
    }
    
    public static String getUserId(String url)
    {
    	String filename = "";
    	
    	// Takes the second-to-last segment, e.g. pictures/u42/p.jpg gives u42; fewer than two
    	// segments give an empty string.
    	String[] temSplit = url.split("/");
    	
    	if(temSplit.length > 1)
    	{
    		filename = temSplit[temSplit.length - 2];
    	}
    	
    	return filename;
    }
    
    public static String getAbsoluteUrl(String url)
    {
    	String returnUrl = url;
    	
    	// A url starting with http, which includes https, is returned unchanged; others get the
    	// domain prefix, e.g. /a/b.png becomes the prefix plus a/b.png.
    	if(!url.startsWith("http"))
    	{
    		returnUrl = OSS_WHISPER_DOMAIN+ (url.startsWith("/") ? url.substring(1) : url);
    	}
    	
    	return returnUrl;
    }
    
    public static boolean isLocFileExist(final String filePath)
    {
    	File file = new File(filePath);
    	// Zero-length files count as absent, so an empty file is reported as not existing.
    	if(file==null||!file.exists()||file.length()<=0)
    		return false;
    	return true;
    }
    public static String toString(InputStream i, String encoding)
    {

        BufferedReader reader = null;

        StringBuilder buffer = new StringBuilder();

        try
        {

            String line;

            // Any exception, including an unsupported encoding name, is printed and the text read
            // so far is returned, so the result may be partial.
            reader = new BufferedReader(new InputStreamReader(i, encoding));

            // Line breaks are dropped; reading goes on to the end of the stream.
            while ((line = reader.readLine()) != null)
            {

                buffer.append(line);

            }

        }
        catch (Exception e)
        {

            e.printStackTrace();

        }
        finally
        {

            if (reader != null)
            {

                try
                {

                    reader.close();

                }
                catch (IOException e)
                {

                    e.printStackTrace();

                }
            }

        }
        return buffer.toString();

    }
    
    public static void clearAllAppdata(Context c)
    {
    	try {
    		
        	// Clears user data and databases, deletes internal files, cache and preferences,
        	// clears the call core's credentials and logs when available, then stops the
        	// background service. Any exception silently skips the remaining steps.
        	UserInfoUtil.clearAllUserData(c);
        	//清除所有的
        	File file = c.getFilesDir();
        	File catchFile = c.getCacheDir();
        	DaoFactory.clearDataAll(c);
        	File sharePrefsFile = new File("/data/data/com.alrerex.mobile/shared_prefs");
        	
        	// deleteDir keeps entries named like the database and stops at a failure, so these
        	// folders may remain partly filled.
        	deleteDir(file);
        	deleteDir(catchFile);
        	deleteDir(sharePrefsFile);
			
        	LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        	// The core may be null, in which case clearing is skipped.
        	if(lc != null) {
	    		lc.clearAuthInfos();
	    		lc.clearCallLogs();
        	}
    		
    		Intent intent = new Intent(Intent.ACTION_MAIN);
   		 	// The intent names the service class explicitly, so it targets only that service.
   		 	intent.setClass(c, VICService.class);
   		 	c.stopService(intent);

		} catch (Exception e) {
			
		}
    }
    
    public static boolean deleteDir(File dir) {
		boolean result = false;
    	// Depth-first: children are deleted before their folder because File.delete fails on a
    	// non-empty directory. Returns false when dir.list() returns null.
    	if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if(children==null)
            	return result;
            //递归删除目录中的子目录下
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return result;
                }
            }
        }
    	// An entry whose name contains "alrerex_club.db" is kept and reports false. A false result
    	// stops the loop in the parent call, so that directory and any children listed after the
    	// entry also remain.
    	if(dir.getName().contains("alrerex_club.db"))
    		return result;
    	// For a file or an emptied folder this is the final result; it is false when the delete
    	// fails, for example for a path that does not exist.
    	result = dir.delete();
    	return result;
    }
}
