/*
 * Lists red packet grab records. Each row shows an avatar, a "me" marker when the record's user id
 * equals the id from setUserId, a best marker, the amount or 未中奖, a shortened name and a time
 * formatted by Util.showTime. getView builds a fresh row and holder, and fillView writes one
 * record into them.
 */
package com.cms.activity.redpacket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.bean.GrabRedPacketRecordBean;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GetGrabRedPacketRecordAdapter extends BaseAdapter<GrabRedPacketRecordBean, GetGrabRedPacketRecordAdapter.FuncHolder> {
	
	/**
	 * Pattern with seconds, used only to parse createTime.
	 */
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	protected ListView parentListView;
	private Context mContext;
	private String httpBase;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	ArrayList<View> viewList;

	/**
	 * Stays 0 until setUserId is called, and is compared with each record's user id.
	 */
	private int mUserId;
	
	public void setUserId(int userId) {
		mUserId = userId;
	}

	public GetGrabRedPacketRecordAdapter(Context context) {
		super(context);
		mContext = context;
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
	 * Inflates a new row on every call and appends it to viewList, so the list grows with every
	 * row created.
	 */
	protected View getView(final int position) {
		View convertView = mInflater.inflate(R.layout.fragment_grab_redpacket_record_item, null);
		FuncHolder holder = new FuncHolder();
		holder.att_img = (JumpImageView) convertView.findViewById(R.id.att_img);
		holder.img_me = (TextView) convertView.findViewById(R.id.att_img_me);
		holder.att_money = (TextView) convertView.findViewById(R.id.att_money);
		holder.att_name = (TextView) convertView.findViewById(R.id.att_name);
		holder.att_time = (TextView) convertView.findViewById(R.id.att_time);
		holder.img_yunqiwang = (ImageView) convertView.findViewById(R.id.img_yunqiwang);
		
		convertView.setTag(holder);
		viewList.add(convertView);

		return convertView;

	}

	
	@Override
	protected void fillView(FuncHolder holder ,final GrabRedPacketRecordBean info, int position) {
			holder.position = position;
			String av = info.getAvatar();
			// With no avatar, sex 1 gets the male placeholder, 2 the female one and any other
			// value sex_null.
			if(av == null || av.isEmpty()){
				int sex = info.getSex();
				if(sex==1){
					holder.att_img.setImageResource(R.drawable.sex_man_default);
				}else if(sex==2){
					holder.att_img.setImageResource(R.drawable.sex_woman_default);
				}else {
					holder.att_img.setImageResource(R.drawable.sex_null);
				}
			}else{
				holder.att_img.setVisibility(View.VISIBLE);
				if(!Util.isNull(av)){
					// Requests the ".300.png" variant of the avatar path.
					av += ".300.png";
				}
				// Fallback while loading: 1 male, 2 female, any other value sex_null, as in the
				// empty-avatar branch.
				int defaultresid = R.drawable.sex_null;
				if(info.getSex()==1){
					defaultresid= R.drawable.sex_man_default;
				}else if(info.getSex()==2){
					defaultresid= R.drawable.sex_woman_default;
				}
				// loadImage is given the sex-based fallback resource for the row's image.
				loadImage(av,holder.att_img,defaultresid);
			}

			// INVISIBLE rather than GONE keeps the marker's space in the row layout.
			if(mUserId == info.getUserId()){
				holder.img_me.setVisibility(View.VISIBLE);
			}else{
				holder.img_me.setVisibility(View.INVISIBLE);
			}

			if (info.best) {
				holder.img_yunqiwang.setVisibility(View.VISIBLE);
			}else {
				holder.img_yunqiwang.setVisibility(View.INVISIBLE);
			}
			// A zero amount shows 未中奖. Otherwise the amount is in hundredths, so 1234 shows as
			// 12.34 formatted with 元.
			holder.att_money.setText((info.getMoney() ==0 ? "未中奖" : Util.fromatNumber((float)info.getMoney() / 100f, 2) + "元" ));
			String realName = info.getRealName();
			// Names longer than six characters are cut to the first five plus "...": "abcdefgh"
			// becomes "abcde...", while a six-character name stays whole.
			if (realName != null && realName.length() > 6) {
				realName = realName.substring(0,5) + "...";
			}
			holder.att_name.setText(realName);
			if(info.getCreateTime() != null && !info.getCreateTime().isEmpty())
			{
				// A createTime that cannot be parsed reaches Util.showTime as the current time,
				// because parseDate keeps the Calendar it created first.
				String length = Util.showTime(parseDate(info.getCreateTime()),"");
				holder.att_time.setText(length);
			}else
			{
				holder.att_time.setText("");
			}

	}
	
	public class FuncHolder{
		JumpImageView att_img;
		TextView img_me;
		TextView att_money;
		TextView att_name;
		TextView att_time;
		ImageView img_yunqiwang;
		int position;
	}
	

	

	/**
	 * Returns null only for null input. A parse failure returns a Calendar still holding the
	 * current time.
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
	

}
