/*
 * Implements ViewCache by delegating bitmaps to ImageMemoryCache and keeping views in separate
 * Hashtables: one for single views and two for view lists with identical behaviour. A small LRU
 * holder keeps recycled views apart from the other stores.
 */
package com.cms.base.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.View;

import com.cms.common.io.ImageMemoryCache;

import java.util.Hashtable;
import java.util.List;

public class ViewCacheImpl implements ViewCache {
	
	private ImageMemoryCache imageMemoryCache;
	/**
	 * Hashtable methods are synchronized, and Hashtable rejects null keys and null values with
	 * NullPointerException.
	 */
	private Hashtable<String, View> viewCache;
	private Hashtable<String, List<View>> arrayViewCache;
	private Hashtable<String, List<View>> arrayViewCache2;	
	private RecyceView recyceView;
	public ViewCacheImpl() {
		
		imageMemoryCache = new ImageMemoryCache();
		viewCache = new Hashtable<String, View>();
		arrayViewCache = new Hashtable<String, List<View>>();
		arrayViewCache2 = new Hashtable<String, List<View>>();
		recyceView = new RecyceView();
	}

	@Override
	public void putCacheBitmap(String key, Bitmap bmp) {
		imageMemoryCache.addBitmapToCache(key, new BitmapDrawable(bmp));
	}

	@Override
	public Bitmap getCacheBitmap(String key) {
		BitmapDrawable bmpDrawable = imageMemoryCache.getBitmapFromMemCache(key);
		// Returns null when the key is absent from the image cache.
		return bmpDrawable != null ? bmpDrawable.getBitmap() : null;
	}

	@Override
	public void putCacheView(String key, View view) {
		viewCache.put(key, view);
	}

	@Override
	public View getCacheView(String key) {
		View wf = viewCache.get(key);
		return wf;
	}

	@Override
	public void putArrayCacheView(String key, List<View> views) {
		arrayViewCache.put(key, views);
	}

	@Override
	public List<View> getArrayCacheView(String key) {
		List<View> wf = arrayViewCache.get(key);
		return wf;
	}

	@Override
	public void clearArrayCacheView(String key) {
		arrayViewCache.remove(key);
	}

	@Override
	public void clearAll() {
		// Views held by recyceView are not cleared here; they stay until LRU eviction removes
		// them.
		imageMemoryCache.clearCache();
		viewCache.clear();
		arrayViewCache.clear();
		arrayViewCache2.clear();
	}

	@Override
	public void putArrayCacheView2(String key, List<View> views) {
		arrayViewCache2.put(key, views);
	}

	@Override
	public List<View> getArrayCacheView2(String key) {
		List<View> wf = arrayViewCache2.get(key);
		return wf;
	}
	
	@Override
	public RecyceView getRecyceView()
	{
		return recyceView;
	}
    
	/**
	 * 视图存根
	 */
	public class RecyceView 
	{
        
		/**
		 * LruCache counts each entry as size 1 by default, so at most five views are kept, and the
		 * least recently used one is evicted first.
		 */
		private int DEFAULT_CAPACITY = 5;
    	private LruCache<String,View> recyceView;
        
        public RecyceView()
        {
        	recyceView = new LruCache<String,View>(DEFAULT_CAPACITY);
        }
        
        public void add(String key,View view)
        {
        	recyceView.put(key, view);
        }
        
        public View get(String key)
        {
        	// Returns null if the key was never added or has already been evicted.
        	return recyceView.get(key);
        }
    }
}
