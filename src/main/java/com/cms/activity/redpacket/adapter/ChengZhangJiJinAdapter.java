/*
 * Lists gratuity records as growth-fund entries. Each row shows an avatar, the giver, a sequence
 * number, the target, the amount times the pool percentage, the resulting share and the time.
 * getView builds a fresh row and holder, and fillView writes one record into a holder.
 * setMyGratuity and setMyBeGratuity choose the wording for the giver and target labels.
 */
package com.cms.activity.redpacket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ChengZhangJiJinAdapter extends BaseAdapter<RedPacketGratuityRecordBean, ChengZhangJiJinAdapter.FuncHolder> {
	
	/**
	 * The same pattern both parses createTime and formats it back, so times are shown to the
	 * minute.
	 */
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	protected ListView parentListView;
	private String httpBase;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * With the defaults, the giver text is "我给" and the target text names the recipient.
	 */
	private boolean isMyGratuity = true;
	private boolean isMyBeGratuity = false;
	ArrayList<View> viewList;
	/**
	 * Percentage applied to every amount; it is fixed in the constructor.
	 */
	private int poolPercent;
	
	public ChengZhangJiJinAdapter(Context context, int poolPercent) {
		super(context);
		this.poolPercent = poolPercent;
		viewList = new ArrayList<View>();

		httpBase = ImageFetcherFectory.getHttpBase(mContext);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.sex_man_default)
				.showImageOnFail(R.drawable.sex_man_default)
				.cacheInMemory(true) 
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setParentListView(ListView listView){
		parentListView = listView;
	}
	


	/**
	 * Inflates a new row on every call with no reuse, and each row is appended to viewList, which
	 * keeps growing with every row created.
	 */
	protected View getView(final int position) {
		View convertView = mInflater.inflate(R.layout.fragment_chengzhangjijin_item, null);
		FuncHolder holder = new FuncHolder();
		holder.att_img = (JumpImageView) convertView.findViewById(R.id.att_img);
		holder.sender_name = (TextView) convertView.findViewById(R.id.sender_name);
		holder.att_num = (TextView) convertView.findViewById(R.id.att_num);
		holder.att_name = (TextView) convertView.findViewById(R.id.att_name);
		holder.att_sum = (TextView) convertView.findViewById(R.id.att_sum);
		holder.att_time = (TextView) convertView.findViewById(R.id.att_time);
		holder.att_sum2 = (TextView) convertView.findViewById(R.id.att_sum2);
		
		convertView.setTag(holder);
		viewList.add(convertView);

		return convertView;
		
	}

	
	@Override
	protected void fillView(FuncHolder holder ,final RedPacketGratuityRecordBean info, int position) {
		
			final RedPacketGratuityRecordBean model = info;
			holder.position = position;
			String filePath = info.getAvatar();
			// With no avatar, sex 1 gets the male placeholder and any other value gets the female
			// one.
			if(filePath == null || filePath.isEmpty()){
				if(info.getSex() == 1) {
					holder.att_img.setImageResource(R.drawable.sex_man_default);
				} else {
					holder.att_img.setImageResource(R.drawable.sex_woman_default);
				}
			}else{
				// The loader options fall back to the male placeholder on an empty URI or a failed
				// load, whatever the sex.
				holder.att_img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(filePath,holder.att_img, options);
			}
			
			if(isMyGratuity) {
				holder.sender_name.setText("我给"); 
			} else {
				holder.sender_name.setText(info.getRealName() + "给"); 
			}
			
			holder.att_img.setUserId(model.getUserId());
			holder.att_num.setText("第" + info.getGlobalNo() + "条");
			if(isMyBeGratuity) {
				holder.att_name.setText("我的回复打赏");
			} else {
				holder.att_name.setText("(" + info.getToRealName() + ")" + "的信息打赏");
			}
			
			// Money is in hundredths: 12300 becomes 123.0, and with poolPercent 30 att_sum2 shows
			// 123.0*30/100 = 36.9 formatted to two digits plus 元.
			double att_sum = info.getMoney() / 100.0;
			holder.att_sum.setText("成长基金" + Util.fromatNumber((float)att_sum,2) + "*" + poolPercent +"%=");
			holder.att_sum2.setText(Util.fromatNumber((float)att_sum * poolPercent / 100, 2) + "元");
			
			
			if(info.getCreateTime() != null && !info.getCreateTime().isEmpty())
			{
				// If parsing fails, parseDate still returns the Calendar created before the parse,
				// so the current time is shown.
				String length = PARSE_DATE.format(parseDate(info.getCreateTime()).getTime());
				holder.att_time.setText(length);
			}else
			{
				holder.att_time.setText("");
			}
			
	}
	
	public class FuncHolder{
		JumpImageView att_img;
		TextView sender_name;
		TextView att_num;
		TextView att_name;
		TextView att_sum;
		TextView att_sum2;
		TextView att_time;
		int position;
	}
	
	

	/**
	 * Returns null for null input. A string that cannot be parsed yields the current time rather
	 * than null.
	 */
	protected Calendar parseDate(String date) {
		if (date == null) {
			return null;
		}
		Calendar cal = null;
		try {
			cal = Calendar.getInstance();
			cal.setTime(PARSE_DATE.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cal;
	}


	public void setMyGratuity(boolean myGratuity) {
		isMyGratuity = myGratuity;
	}
	

	public void setMyBeGratuity(boolean isMyBeGratuity) {
		this.isMyBeGratuity = isMyBeGratuity;
	}
}
