/*
 * Contract for a cache keyed by strings that holds bitmaps, single views, two independent lists of
 * views, and a holder of recycled views, plus an operation that clears the stores.
 */
package com.cms.base.widget;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

public interface ViewCache {
	
	public void putCacheBitmap(String key, Bitmap bmp);
	
	public Bitmap getCacheBitmap(String key);
	
	public void putCacheView(String key, View view);
	
	public View getCacheView(String key);
	
	public void putArrayCacheView(String key, List<View> views);
	
	public List<View> getArrayCacheView(String key);
	
	public void clearArrayCacheView(String key);
	
	public void putArrayCacheView2(String key, List<View> views);
	
	public List<View> getArrayCacheView2(String key);
	
	public void clearAll();
	
	public ViewCacheImpl.RecyceView getRecyceView();
}
