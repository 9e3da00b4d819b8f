/*
 * Maps short string codes to drawable resource ids and picks one of eleven progress images for a
 * percentage. The constructor fills the map once, and both getWaWaResId overloads only read from
 * it.
 */
package com.cms.activity.redpacket;

import android.content.Context;

import com.cms.activity.R;

import java.util.HashMap;

public class WaWaResource {
	
	private Context context;
	/**
	 * Keys are the codes accepted by getWaWaResId(String); the values are R.drawable ids.
	 */
	private HashMap<String, Integer> res = new HashMap<String, Integer>();

	public WaWaResource(Context context){
		this.context = context;
		init();
	}
	
	private void init() {
		
		res.put("wawa01", R.drawable.wawa01);
		res.put("wawa10", R.drawable.wawa10);
		res.put("wawa20", R.drawable.wawa20);
		res.put("wawa30", R.drawable.wawa30);
		res.put("wawa40", R.drawable.wawa40);
		res.put("wawa50", R.drawable.wawa50);
		res.put("wawa60", R.drawable.wawa60);
		res.put("wawa70", R.drawable.wawa70);
		res.put("wawa80", R.drawable.wawa80);
		res.put("wawa90", R.drawable.wawa90);
		res.put("wawa100", R.drawable.wawa100);
		res.put("wawa_lv", R.drawable.wawa_xiaotu_lv);
		res.put("wawa_huang", R.drawable.wawa_xiaotu_huang);
		
	}

	/**
	 * Buckets the percentage in steps of ten: 0-9 gives wawa01, 10-19 gives wawa10, up to 90-99
	 * giving wawa90. Any other value, including negatives and 100 or more, falls through to
	 * wawa100, so 45 gives wawa40 and -5 gives wawa100.
	 */
	public int getWaWaResId(int percent){
		int resId = percent>=0&&percent<10?res.get("wawa01"):
			percent>=10&&percent<20?res.get("wawa10"):
			percent>=20&&percent<30?res.get("wawa20"):
			percent>=30&&percent<40?res.get("wawa30"):
			percent>=40&&percent<50?res.get("wawa40"):
			percent>=50&&percent<60?res.get("wawa50"):
			percent>=60&&percent<70?res.get("wawa60"):
			percent>=70&&percent<80?res.get("wawa70"):
			percent>=80&&percent<90?res.get("wawa80"):
			percent>=90&&percent<100?res.get("wawa90"):res.get("wawa100");
		
	return resId;
	}
	public int getWaWaResId(String res_code){
		// A code that is not in the map makes get return null, and unboxing that null to int
		// throws NullPointerException.
		int resId = res.get(res_code);
		
	return resId;
	}
}
