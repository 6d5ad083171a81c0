/*
 * Maps an image URL and cache type to a File at the cache path IOUtils computes; the file need not
 * exist.
 */
package com.alrerex.mobile.imagecache;

import com.alrerex.mobile.util.IOUtils;

import java.io.File;

public class FileCache {
    
    private File cacheDir;
    
    public static File getFile(String url,IOUtils.ImageCacheType type){
        String filepath=IOUtils.getImageCachePath(url,type);
        File f=new File(filepath);
        return f;
    }   
}
