package com.alrerex.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alrerex.mobile.dataprovider.entity.ShareObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//处理启动程序的intent,拿到分享到乙对象中的信息
public class ShareTools {
	/**
	 * Returns null for a null intent or an empty action; otherwise it returns a ShareObject whose
	 * files list is never null.
	 */
	public static ShareObject getShareObject(Context context, Intent intent){
		ShareObject object = null;
		if(intent!=null){
			String action=intent.getAction();
			if(!TextUtils.isEmpty(action)){
				String content = intent.getStringExtra(Intent.EXTRA_TEXT);
				String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				Uri file = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				ArrayList<Uri> filesUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				List<String> files=new ArrayList<String>();
				if(filesUri!=null){
					for(Uri u:filesUri){
						String path = getRealPath(context,u);
						// Paths inside the app's own data directory are dropped. A null path is
						// not filtered out.
						if(!isAppPrivatePath(context,path)){
							files.add(path);
						}
					}
				}
				object = new ShareObject();
				object.title = subject;
				object.content = content;
				object.files = files;
				// For SEND, the single EXTRA_STREAM Uri is added to the same files list.
				if ("android.intent.action.SEND".equals(action)) {
					if(file!=null){
						String path = getRealPath(context,file);
						if(!isAppPrivatePath(context,path)){
							object.files.add(path);
						}
					}
				} else if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
					object.files = files;
				}
			}
		}
		return object;
	}

    private static boolean isAppPrivatePath(Context context, String path){
    	if(path==null){
    		return false;
    	}
    	try{
    		String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
    		String target = new File(path).getCanonicalPath();
    		// Canonical paths resolve ".." and symlinks. The separator check keeps a sibling such
    		// as "/data/data/app2" from matching the base "/data/data/app".
    		return target.equals(base) || target.startsWith(base + File.separator);
    	}catch(IOException e){
    		// A path that cannot be canonicalized is treated as private and dropped.
    		return true;
    	}
    }

    private static String getRealPath(Context context,Uri uri){
    	String img_path;
    	// file: Uris give their path directly; any other Uri is queried for the DATA column, and
    	// only the first row is read.
    	if(uri.toString().startsWith("file:")){
    		img_path = uri.getPath();
    	}else{
    		String[] proj = { MediaStore.Images.Media.DATA };
    		Cursor actualimagecursor = context.getContentResolver().query(uri,proj,null,null,null);
    		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    		actualimagecursor.moveToFirst();
    		img_path = actualimagecursor.getString(actual_image_column_index);
    	}
    	return img_path;
	}
}
