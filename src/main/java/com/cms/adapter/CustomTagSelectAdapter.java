/*
 * Shows a list of selectable tags as checkboxes, one per row, and tracks which tag ids the user
 * has ticked. setDefaultTagIds must run before setTagInfos, because setTagInfos drops every tag
 * whose id appears in that comma-separated string. tagInfos stays null until setTagInfos runs, and
 * getCount and getItem read it. One shared listener, attached to every checkbox in getView, adds
 * or removes that box's tag id in the checked map. getCheckedTagIds turns the map's keys into a
 * comma-separated result.
 */
package com.cms.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cms.activity.R;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CustomTagSelectAdapter extends android.widget.BaseAdapter
{
	private Context mContext;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	/**
	 * Keys and values are both the tag id and only the key set is read; it outlives the rows,
	 * which getView rebuilds on each call.
	 */
	private Map<Integer,Integer> checked=new HashMap<Integer,Integer>();
	private List<CustomTagInfoImpl> tagInfos;

	public List<CustomTagInfoImpl> getTagInfos()
	{
		return tagInfos;
	}

	/**
	 * Holds Build.MANUFACTURER, read only to choose the checkbox's left padding.
	 */
	private String devicePropertie;
	public CustomTagSelectAdapter(Context context)
	{
		this.mContext=context;
		devicePropertie=Build.MANUFACTURER;
		onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// The box's tag holds the tag id set in getView, and boxes without a tag are
				// ignored; unchecking an id that is not in the map leaves the map unchanged.
				if(isChecked)
				{
					Object Tag=buttonView.getTag();
					if(Tag!=null)
					{
						checked.put((Integer)Tag, (Integer)Tag);
					}
				}
				else
				{
					Object Tag=buttonView.getTag();
					if(Tag!=null)
					{
						boolean t=checked.containsKey(Tag);
						if(t)
						{
							checked.remove(Tag);
						}
					}
				}
			}
		};

	}

	public void setTagInfos(List<CustomTagInfoImpl> tagInfos)
	{
		// Filters into a new list, so the caller's list is only read; a null argument gives an
		// empty list.
		List<CustomTagInfoImpl> temps=new ArrayList<CustomTagInfoImpl>();
		if(tagInfos!=null)
		{
			for(CustomTagInfoImpl info:tagInfos)
			{
				if(isExist(info)==false)
				{
					temps.add(info);
				}
			}
		}
		this.tagInfos=temps;
	}

	/**
	 * Example: with defaultTagIds "3,7", a tag with id 7 returns true and is left out of the list.
	 * An entry that is not an integer prints a stack trace and is skipped, and the scan goes on.
	 */
	private boolean isExist(CustomTagInfoImpl info)
	{
		boolean isExist=false;
		if(defaultTagIds!=null)
		{
			String ids[]=defaultTagIds.split(",");
			if(ids!=null&&ids.length>0)
			{
				for(String id:ids)
				{
					try
					{
						if(Integer.parseInt(id)==info.getId())
						{
							return true;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return isExist;
	}

	public String getDefaultTagIds()
	{
		return defaultTagIds;
	}

	public void setDefaultTagIds(String defaultTagIds)
	{
		this.defaultTagIds = defaultTagIds;
	}

	private String defaultTagIds;

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Builds a fresh row on every call; convertView is not used.
		LinearLayout itemll=new LinearLayout(mContext);
		itemll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);//wrap_content

		lp.weight = 1f;
		CheckBox cb1=new CheckBox(mContext);
		// The box is unchecked before the listener is attached, so this reset cannot remove the id
		// from the checked map; the later setChecked(true) does fire the listener, which puts the
		// same id again.
		cb1.setChecked(false);
		cb1.setLayoutParams(lp);
		cb1.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.selector_red_cb_bg));  
		cb1.setTextSize(13);
		CustomTagInfoImpl tag1=(CustomTagInfoImpl) getItem(position);
		cb1.setText(tag1.getName());

		// A manufacturer name containing "htc" in any case gets a 20dp left inset instead of 5dp;
		// the other three sides stay at 5 pixels.
		if(devicePropertie!=null && devicePropertie.toLowerCase(Locale.CHINA).indexOf("htc")!=-1)
		{
			cb1.setPadding(Util.dp2Pixel(mContext, 20), 5, 5, 5);
		}
		else
		{
			cb1.setPadding(Util.dp2Pixel(mContext, 5), 5, 5, 5);
		}
		cb1.setTag(tag1.getId());
		cb1.setOnCheckedChangeListener(onCheckedChangeListener);
		itemll.addView(cb1);

		if(checked.containsKey(tag1.getId()))
		{
			cb1.setChecked(true);
		}
		return itemll;
	}

	@Override
	public int getCount() 
	{
		return tagInfos.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return tagInfos.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		return position;
	}



	/**
	 * Example: ticked ids 3 and 7 give "3,7" or "7,3", since HashMap order is not fixed; the
	 * trailing comma is cut, and with nothing ticked the result is "".
	 */
	public String getCheckedTagIds()
	{
		StringBuffer sb=new StringBuffer();
		Set<Integer> keys=checked.keySet();
		for(Integer i:keys)
		{
			sb.append(i).append(",");
		}
		if(sb.length()>0)
		{
			sb.setLength(sb.length()-1);
		}
		return sb.toString();
	}



}
