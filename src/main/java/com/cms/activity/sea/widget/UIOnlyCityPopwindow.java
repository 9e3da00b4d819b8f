/*
 * Shows a full-screen popup with a single wheel listing the cities of the province given to the
 * constructor, reusing the province-and-city layout with its province wheel hidden. The whole
 * orgcity.json asset is parsed into allDatas, but display names are kept only for that province,
 * with "---" at index 0. onChanged copies the name under the wheel into mCurrentCityName, and the
 * confirm button resolves that name to a city NamePair for the listener. Every click dismisses the
 * window.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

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

public class UIOnlyCityPopwindow extends PopupWindow implements android.view.View.OnClickListener, OnWheelChangedListener {
	private Context context;

	private WheelView mViewCity;
	private TextView btnSure;
	private TextView btnCancel;

	/**
	 * Holds at most one entry, keyed by mCurrentProviceName, and only if that province has cities
	 * in the asset.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected String mCurrentProviceName;
	/**
	 * Null until onChanged runs; after that, the name under the city wheel, possibly "---".
	 */
	protected String mCurrentCityName;

	private OnCityConfirmListener onCityConfirmListener;

	public UIOnlyCityPopwindow(Context context, String province) {
		super(context);
		this.context = context;
		// Must be set before setUpData runs and must not be null, since parsing calls equals on
		// it.
		this.mCurrentProviceName = province;
		View view = View.inflate(context, R.layout.sea_dialog_pop_city, null);
		WheelView mViewProvince = (WheelView) view.findViewById(R.id.id_province); 
		// The shared layout also holds a province wheel; it is hidden here and not kept.
		mViewProvince .setVisibility(View.GONE);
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
		mViewCity.addChangingListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		setUpData();
	}

	/**
	 * 解析省市的JSON数据，只保留当前省的市
	 */

	protected void initProvinceDatas()  {
		AssetManager asset = context.getAssets();
		BufferedReader bufReader = null;
		InputStreamReader isr = null;
		InputStream input = null;
		try {
			StringBuffer sb = new StringBuffer();
			String line;
			input = asset.open("orgcity.json");
			isr = new InputStreamReader(input);
			bufReader = new BufferedReader(isr);
			while ((line = bufReader.readLine()) != null) {
				sb.append(line);
			}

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
			// Only the matching province's cities become display names, "---" first; the other
			// provinces stay only in allDatas.
			for (int i = 0; i < allDatas.size(); i++) {
				NamePair np = allDatas.get(i);
				
				if(!this.mCurrentProviceName.equals(np.name))
					continue;
				
				List<NamePair> cityList = np.childs;

				if (cityList != null && cityList.size() > 0) {
					String[] cityNames = new String[cityList.size() + 1];
					cityNames[0] = "---";
					for (int j = 0; j < cityList.size(); j++) {
						cityNames[j + 1] = cityList.get(j).name;
					}
					mCitisDatasMap.put(this.mCurrentProviceName, cityNames);
				}
			}
			

		} catch (JSONException e) {
			// A parse error is logged and swallowed; the map then stays empty and the wheel shows
			// one blank item.
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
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
	
	List<NamePair> allDatas = new ArrayList<NamePair>();
	

	/**
	 * Finds the constructor's province in allDatas by exact name; returns null if the asset lacks
	 * it.
	 */
	private NamePair getProvice() {
		NamePair result = null;
		for (NamePair np : allDatas) {
			if(np.name.equals(this.mCurrentProviceName)){
				result = np;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first city of that province with exactly this name, or null; a null cname never
	 * matches.
	 */
	public NamePair getCity(String cname) {
		NamePair result = null;
		NamePair np = getProvice();
		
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
		// Only confirm with a listener set reports a choice; "---" becomes an empty string, which
		// getCity resolves to null unless some city has an empty name.
		if (arg0 == btnSure && onCityConfirmListener != null) {
			if(mCurrentCityName != null && mCurrentCityName.equals("---")){
				mCurrentCityName ="";
			}
			
			NamePair cnp = getCity(mCurrentCityName);
			onCityConfirmListener.onClick(cnp);
		}
		this.dismiss();
	}

	private void setUpData() {
		initProvinceDatas();
		// 设置可见条目数量
		mViewCity.setVisibleItems(7);
		updateCities();
	}
	
	/**
	 * Selects the wheel item whose text equals ccity; the index counts from the "---" slot, so the
	 * first real city is item 1. No match leaves the wheel where it is.
	 */
	public void setDefault(String ccity){
		if(ccity != null && ccity !=null ){
			int index =0;
			String[] cities = this.mCitisDatasMap.get(mCurrentProviceName);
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

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			// Without cities for this province the wheel gets one blank item.
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		mViewCity.setCurrentItem(0);

        
	}
	
	public interface OnCityConfirmListener {
		void onClick(NamePair city);
	}
	
	
	public class NamePair{
		public int id;
		public String name;
		
		public List<NamePair>	childs = new ArrayList<UIOnlyCityPopwindow.NamePair>();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Ignores the event values and reads the wheel position directly; it indexes the same
		// array the adapter shows, so position 0 gives "---".
		int pCurrent = mViewCity.getCurrentItem();
		String[] pnames = this.mCitisDatasMap.get(mCurrentProviceName);
		if (pnames != null && pnames.length > 0) {
			mCurrentCityName = pnames[pCurrent];
		}
	}

}
