/*
 * Shows a full-screen popup with two linked wheels for choosing a province and then one of its
 * cities, filled from the orgcity.json asset when the window is built. Parsing fills allDatas with
 * province NamePair trees and derives display arrays whose index 0 is the "---" placeholder, so
 * wheel positions line up with those arrays. Turning the province wheel swaps the city adapter and
 * re-reads the current names through onChanged. The confirm button maps the chosen names back to
 * NamePair objects for the listener, and every click dismisses the window.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UICityPopwindow extends PopupWindow implements android.view.View.OnClickListener, OnWheelChangedListener {
	private Context context;

	private WheelView mViewProvince;
	private WheelView mViewCity;
	private TextView btnSure;
	private TextView btnCancel;

	/**
	 * Province names for the wheel: slot 0 is "---" and slot i+1 is allDatas entry i.
	 */
	protected String[] mProvinceDatas;
	/**
	 * Keyed by province display name; each value is "---" followed by that province's city names.
	 * Provinces with no cities get no entry, while "---" maps to an empty array.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	/**
	 * Kept in step with the wheels by updateCities and updateAreas, and read by onClick.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	/**
	 * Starts empty and is passed to the listener as the district; onClick turns "---" into an
	 * empty string.
	 */
	protected String mCurrentDistrictName = "";

	private OnCityConfirmListener onCityConfirmListener;

	public UICityPopwindow(Context context) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.sea_dialog_pop_city, null);
		mViewProvince =  (WheelView) view.findViewById(R.id.id_province);
		mViewCity =  (WheelView) view.findViewById(R.id.id_city);
		btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
		this.setContentView(view);
		  this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		  this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable (0xB0000000);
		this.setBackgroundDrawable(dw);
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Must run after the wheels are looked up, since it fills their adapters; the asset is
		// read synchronously inside the constructor.
		setUpData();
	}

	/**
	 * 解析省市的JSON数据
	 */

	protected void initProvinceDatas() {
		AssetManager asset = context.getAssets();
		BufferedReader bufReader = null;
		InputStreamReader isr = null;
		InputStream input = null;
		try {
			StringBuffer sb = new StringBuffer();
			String line;
			// Reads the whole asset line by line into one string before parsing; the dropped line
			// breaks do not matter to JSON between tokens.
			input = asset.open("orgcity.json");
			isr = new InputStreamReader(input);
			bufReader = new BufferedReader(isr);
			while ((line = bufReader.readLine()) != null) {
				sb.append(line);
			}

			// Expects an array of objects with an int "p", a "name" and an optional "citys" array
			// whose items carry an int "Value" and a "Text" name; a missing required key throws
			// JSONException.
			JSONArray jsa = new JSONArray(sb.toString());
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jo = jsa.getJSONObject(i);
				NamePair np = new NamePair();
				np.id = jo.getInt("p");
				np.name = jo.getString("name");
				JSONArray cjsa = jo.optJSONArray("citys");
				if (cjsa != null) {
					for (int j = 0; j < cjsa.length(); j++) {
						JSONObject jjo = cjsa.getJSONObject(j);
						NamePair cnp = new NamePair();
						cnp.id = jjo.getInt("Value");
						cnp.name = jjo.getString("Text");

						np.childs.add(cnp);
					}
				}

				allDatas.add(np);
			}

			// Built only after the whole array parsed. Example: provinces A (cities X, Y) and B
			// (none) give ["---", "A", "B"], map entries "---"→[] and A→["---", "X", "Y"], and no
			// entry for B.
			mProvinceDatas = new String[allDatas.size() + 1];
			mProvinceDatas[0] = "---";
			this.mCitisDatasMap.put(mProvinceDatas[0], new String[] {});
			for (int i = 0; i < allDatas.size(); i++) {
				NamePair np = allDatas.get(i);
				mProvinceDatas[i + 1] = np.name;

				List<NamePair> cityList = np.childs;

				if (cityList != null && cityList.size() > 0) {
					String[] cityNames = new String[cityList.size() + 1];
					cityNames[0] = "---";
					for (int j = 0; j < cityList.size(); j++) {
						cityNames[j + 1] = cityList.get(j).name;
					}
					mCitisDatasMap.put(mProvinceDatas[i + 1], cityNames);
				}

			}

		} catch (JSONException e) {
			// A parse error is logged and not rethrown, so provinces parsed before it remain in
			// allDatas while mProvinceDatas is left unset.
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			// Asset read failures surface as unchecked exceptions, so the constructor fails.
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			// Closes the reader chain outermost first; each is null-checked because opening may
			// have failed partway.
			try {
				if (bufReader != null)
					bufReader.close();
				if (isr != null)
					isr.close();
				if (input != null)
					input.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setOnCityConfirmListener(OnCityConfirmListener onCityConfirmListener) {
		this.onCityConfirmListener = onCityConfirmListener;
	}
	
	/**
	 * Parsed provinces in asset order, each holding its cities as children; searched by name in
	 * getProvice and getCity.
	 */
	List<NamePair> allDatas = new ArrayList<NamePair>();
	

	/**
	 * Linear search returning the first exact name match; null, "---" and names not found all
	 * return null.
	 */
	public NamePair getProvice(String name) {
		if(name ==null || name.equals("---"))
			return null;
		NamePair result = null;
		for (NamePair np : allDatas) {
			if(np.name.equals(name)){
				result = np;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Finds the province first, then its first child with the exact city name; returns null when
	 * either is missing, including the "---" and empty-string cases onClick produces.
	 */
	public NamePair getCity(String pname, String cname) {
		NamePair result = null;
		NamePair np = getProvice(pname);
		
		if(np ==null){
			return null;
		}
		
		List<NamePair> cnps =np.childs;
		if(cnps.size() > 0 ){
			for (NamePair tmp : cnps) {
				if(tmp.name.equals(cname)){
					result = tmp;
					break;
				}
			}
		}
		
		
		return result;
	}

	@Override
	public void onClick(View arg0) {
		// Only confirm with a listener set reports a choice; cancel, or confirm without a
		// listener, just reaches the dismiss below.
		if (arg0 == btnSure && onCityConfirmListener != null) {
			
			// The placeholder becomes an empty string so the listener never receives "---"; the
			// lookups below then give null for it.
			if(mCurrentProviceName != null && mCurrentProviceName.equals("---") ){
				mCurrentProviceName ="";	
			}
			
			if(mCurrentCityName != null && mCurrentCityName.equals("---")){
				mCurrentCityName ="";
			}
			
			if(mCurrentDistrictName != null && mCurrentDistrictName.equals("---")){
				mCurrentDistrictName ="";
			}
			
			NamePair pnp = getProvice(mCurrentProviceName);
			NamePair cnp = getCity(mCurrentProviceName,mCurrentCityName);
			onCityConfirmListener.onClick(pnp,cnp,mCurrentDistrictName);
		}
		this.dismiss();
	}

	private void setUpData() {
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context, this.mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		// Index 0 of a city array is "---", so wheel position 0 yields the placeholder. If the
		// province has no entry or an empty one, mCurrentCityName keeps its previous value.
		String[] pnames = this.mCitisDatasMap.get(mCurrentProviceName);
		if (pnames != null && pnames.length > 0) {
			mCurrentCityName = pnames[pCurrent];
		}
	}
	
	/**
	 * Moves the wheels to the given names by their position in the display arrays. Example: if
	 * cprovice sits at mProvinceDatas[3], the province wheel goes to item 3 and the city is
	 * searched in that province's list, where "---" takes index 0. An unknown province leaves
	 * provice empty, so the city lookup finds nothing and the city wheel is not moved.
	 */
	public void setDefault(String cprovice, String ccity, String cdistrict){
		if(cprovice != null){
			int index =0;
			int tmpFI=0;
			String provice = "";
			for (String  p : this.mProvinceDatas) {
				if(p.equals(cprovice)){
					provice = cprovice;
					this.mViewProvince.setCurrentItem(tmpFI);
					break;
				}
				tmpFI++;
			}
			
			if(ccity != null){
				String[] cities = this.mCitisDatasMap.get(provice);
				if(cities != null){
					for (String  p : cities) {
						if(p.equals(ccity)){
							this.mViewCity.setCurrentItem(index);
							break;
						}
						index++;
					}
				}
			}
		}
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Reading the wheel position keeps mCurrentProviceName equal to the displayed province.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			// Provinces without cities get a single blank entry so the wheel still has an item.
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		// The city wheel returns to the top each time the province changes.
		mViewCity.setCurrentItem(0);

        
        updateAreas();

	}

	private void showSelectedResult() {
		Toast.makeText(context,

		"当前选中:" + mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName, Toast.LENGTH_SHORT).show();
	}
	
	public interface OnCityConfirmListener {
		void onClick(NamePair province, NamePair city,String district);
	}
	
	
	/**
	 * Tree node from the asset: a province holds its cities in childs, while a city's list stays
	 * empty.
	 */
	public class NamePair{
		public int id;
		public String name;
		
		public List<NamePair>	childs = new ArrayList<UICityPopwindow.NamePair>();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		}
		
	}

}
