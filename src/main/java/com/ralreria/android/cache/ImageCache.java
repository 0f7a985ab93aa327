/*
 * Keeps decoded images in memory, keyed by image URL string, and loads missing ones through
 * CacheManager. A miss in get registers one request per key and parks each caller's listener in
 * sListeners until the shared mOnCacheListener reports back. handleCallback then stores a
 * successful drawable with put, notifies every waiting listener and drops the key's listener set.
 * put evicts the least recently used entries through trimToSize, and entryRemoved detaches each
 * displaced drawable. Both maps are static, so all callers in the process share them.
 */
package com.ralreria.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.text.TextUtils;
import android.util.Log;

import com.ralreria.android.Settings;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.cache.exception.CacheException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片加载器，本地暂存的图片集达到 120 张时裁剪至 85 张；
 * 本地暂存数量太大容易导致 OOM。
 */

public final class ImageCache {

	private static final int NORMAL_SIZE = 85;
	private static final int MAX_SIZE = 120;
	private static final int CACHE_ID_ICON = -1;
	/**
	 * Access-ordered (third argument true), so every get moves a key to the tail and iteration
	 * starts at the least recently used entry, which trimToSize evicts first; reads change order,
	 * hence get also locks the map.
	 */
	private static final LinkedHashMap<String, BitmapDrawable> sIconMap = 
					new LinkedHashMap<String, BitmapDrawable>(NORMAL_SIZE, 0.75F, true);
	/**
	 * A key is present only while a load for it is in flight; its set collects the listeners to
	 * notify when that load ends.
	 */
	private static final ConcurrentHashMap<String, HashSet<OnIconLoadCompleteListener>> sListeners = new ConcurrentHashMap<String, HashSet<OnIconLoadCompleteListener>>(NORMAL_SIZE);

    private ImageCache() { }

    /**
     * @param bitmap Bitmap对象
     * @param imageName 文件名
     */
    public static void saveBitmap(Bitmap bitmap, String imageName){
    	Log.e("SaveBitmap",  "保存图片");
    	File f = new File("/sdcard/liqu/", imageName + ".jpg");
        // An existing file of the same name is deleted first so the new bitmap replaces it; an
        // IOException is only printed, never thrown to the caller.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i("SaveBitmap", "已经保存");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * reqInfo.mObject holds the image key that loadInBackground stored on the request, which is
	 * how a result finds its listeners.
	 */
	private final static OnCacheListener mOnCacheListener = new OnCacheListener() {

		@Override
		public void onCacheFailed(final int cacheId, final RequestInfo reqInfo, final CacheException exception) {
			handleCallback(null, (String) reqInfo.mObject, false);
		}

		@Override
		public void onCacheSuccess(final int cacheId, final RequestInfo reqInfo, final Object result) {
			handleCallback((BitmapDrawable) result, (String) reqInfo.mObject, true);
		}
		
	};
	
	/**
	 * On failure the drawable is null and nothing is cached. An exception from one listener is
	 * logged and skips the rest, but finally still removes the key's set, so the next miss for
	 * that key starts a fresh request.
	 */
	private static void handleCallback(final BitmapDrawable drawable, final String key, final boolean isSuccess) {
		if (key == null) { return; }

		if (isSuccess && drawable != null) {
			put(key, drawable);
		}
		
        try {
            final HashSet<ImageCache.OnIconLoadCompleteListener> listeners = sListeners.get(key);
            if (listeners != null) {
            	for (final OnIconLoadCompleteListener listener : listeners) {
            		if (listener != null) {
            			listener.onLoadComplete(key, isSuccess, drawable);
            		}
            	}
            }
        } catch (Exception e) {
        	LQLog.logE(e.toString(), e);
        } finally {
        	sListeners.remove(key);
        }
	}
	
	public static File getImageFile(final Context context, final String url) {
		// An empty URL yields null; otherwise the location is taken from CacheFiles for the same
		// image request that loadInBackground registers.
		if (TextUtils.isEmpty(url)) { return null; }
		
		return CacheFiles.getCacheFile(context, CacheManager.getInstance(context), ApiRequest.getImageRequest(url));
	}
	
	public static Drawable get(final Context context, final String key, final OnIconLoadCompleteListener listener) {
		return get(context, key, listener, false);
	}
	
	/**
	 * Returns the in-memory drawable or null; on a miss the image arrives later only through the
	 * listener. With showImage true and the image setting off, nothing is looked up or loaded. A
	 * null context gives a plain lookup with no load.
	 */
	public static Drawable get(final Context context, final String key, final OnIconLoadCompleteListener listener, final boolean showImage) {
		if (StringUtil.isEmptyOrWhitespace(key)) { return null; }
		if (showImage && !Settings.getInstance(context).isShowImage()) {
			return null;
		}
		
		BitmapDrawable icon = get(key);
		if (icon == null && context != null) {
			loadInBackground(context.getApplicationContext(), key, listener);
		}
		
		return icon;
	}

	public static BitmapDrawable get(final String key) {
		if (StringUtil.isEmptyOrWhitespace(key)) { return null; }
		
		synchronized (sIconMap) {
			final BitmapDrawable drawable = sIconMap.get(key);
			if (drawable != null) {
				// A recycled bitmap is reported as a miss but its entry stays in the map until
				// replaced or evicted; a drawable with no bitmap is returned as is.
				if (drawable.getBitmap() != null && drawable.getBitmap().isRecycled()) {
					return null;
				}
			}
			return drawable;
		}
	}
	
	private final static void loadInBackground(final Context context, final String key, final OnIconLoadCompleteListener listener) {
    	HashSet<OnIconLoadCompleteListener> listeners = sListeners.get(key);
		// The first caller for a key creates the set and registers the request; callers arriving
		// while it is in flight only join the set, so one download serves them all.
		if (listeners == null) {
			// 如果当前无加载且无监听者：加载，并设置监听者
			listeners = new HashSet<OnIconLoadCompleteListener>();
			sListeners.put(key, listeners);
			
			listeners.add(listener);
			
			final RequestInfo request = ApiRequest.getImageRequest(key);
			request.mObject = key;
			CacheManager.getInstance(context).register(CACHE_ID_ICON, request, mOnCacheListener);
		}
		else {
			// 如果当前加载中，添加监听者即可
			listeners.add(listener);
		}
	}
	
	public static void put(final String key, final BitmapDrawable bd) {
		if (StringUtil.isEmptyOrWhitespace(key) || bd == null) { return; }
		
		BitmapDrawable previous = null;
		synchronized (sIconMap) {
			previous = sIconMap.put(key, bd);
		}
		// The replaced drawable is detached like an evicted one.
		if (previous != null) {
			entryRemoved(false, key, previous, bd);
		}
		
		// Example: adding the 120th entry reaches MAX_SIZE and trims to NORMAL_SIZE, evicting the
		// 35 least recently used drawables.
		if (sIconMap.size() >= MAX_SIZE) {
			trimToSize(NORMAL_SIZE);
		}
	}
	
	private static void trimToSize(final int maxSize) {
		// Evicts one entry per pass and releases the lock before entryRemoved runs. A maxSize of
		// -1 is never reached, so the loop empties the map.
		while (true) {
			final String key;
			final BitmapDrawable value;
			synchronized (sIconMap) {
				if (sIconMap.size() <= maxSize || sIconMap.isEmpty()) {
					break;
				}
	
				Map.Entry<String, BitmapDrawable> toEvict = sIconMap.entrySet().iterator().next();
				key = toEvict.getKey();
				value = toEvict.getValue();
				sIconMap.remove(key);
			}
			entryRemoved(true, key, value, null);
		}
	}
	
	private static void entryRemoved(final boolean evicted, final String key, final BitmapDrawable oldValue, final BitmapDrawable newValue) {
		// Clearing the callback stops the old drawable from keeping a reference to whatever
		// Drawable.Callback it was attached to.
		if (oldValue != null) {
			oldValue.setCallback(null);
		}
	}
	
	public static void remove(final Context context, final String... keys) {
		if (keys == null) { return; }
		
		for (final String key : keys) {
			if (StringUtil.isEmptyOrWhitespace(key)) { continue; }
			
			final BitmapDrawable drawable;
			synchronized (sIconMap) {
				drawable = sIconMap.remove(key);
			}
			// A cached key needs no cancelling; an uncached one may still be loading, so its
			// pending request is unregistered instead. Either way its waiting listeners are
			// dropped without being called.
			if (drawable != null) {
				entryRemoved(false, key, drawable, null);
			}
			else {
				CacheManager.getInstance(context.getApplicationContext()).unregister(CACHE_ID_ICON, 
																					ApiRequest.getImageRequest(key), 
																					mOnCacheListener, 
																					true);
			}
			
			sListeners.remove(key);
		}
	}
	
	public static void clear() {
		synchronized (sIconMap) {
			// Runs under the map lock, which trimToSize takes again; Java monitors are reentrant,
			// so this does not deadlock.
			trimToSize(-1);
			sListeners.clear();
			System.gc();
		}
	}
	
	/**
	 * result is false and drawable null when the load failed.
	 */
	public interface OnIconLoadCompleteListener {
		public void onLoadComplete(String key, boolean result, Drawable drawable);
	}

}
