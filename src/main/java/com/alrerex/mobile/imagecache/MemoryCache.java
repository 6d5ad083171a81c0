/*
 * Holds bitmaps by string key in two maps. One uses soft references, which the garbage collector
 * clears under memory pressure; the other uses weak references, which it clears once nothing else
 * holds the bitmap. A missing key and a cleared reference both read as null.
 */
package com.alrerex.mobile.imagecache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MemoryCache {
    private HashMap<String, SoftReference<Bitmap>> cache=new HashMap<String, SoftReference<Bitmap>>();
    private HashMap<String, WeakReference<Bitmap>> cacheWeak = new HashMap<String, WeakReference<Bitmap>>();
       
    public Bitmap get(String id) {
        Bitmap bitmap = null;
        
        if(!cache.containsKey(id))
            return null;
        SoftReference<Bitmap> ref=cache.get(id);
        // The entry can still be present after the collector has cleared its reference, in which
        // case null is returned.
        bitmap = ref.get();
        
        return bitmap;
    }
    
    public void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }
    
    /**
     * Null or empty keys are ignored, and only the soft map is affected.
     */
    public void remove(String key) {
    	if (!TextUtils.isEmpty(key)) {
    		cache.remove(key);
    	}
    }
    
    /**
     * Clears only the soft map; the weak map is emptied separately by clearWeakCache.
     */
    public void clear() {
        cache.clear();
    }
    
    public void clearWeakCache() {
        Set<String> str = cacheWeak.keySet();
        // Removing through the key-set iterator drops each entry from the backing map itself.
        for (Iterator<String> strIt = str.iterator(); strIt.hasNext();) {
            strIt.next();
            strIt.remove();
        }
    }

    public Bitmap getFromWeakCache(String id) {
        Bitmap bitmap=null;        
        if(!cacheWeak.containsKey(id)) {
            return null;
        }
        WeakReference<Bitmap> ref=cacheWeak.get(id);
        bitmap = ref.get();
        return bitmap;
    }
    
    public void putToWeakCache(String id, Bitmap bitmap) {
        cacheWeak.put(id, new WeakReference<Bitmap>(bitmap));
    }
}
