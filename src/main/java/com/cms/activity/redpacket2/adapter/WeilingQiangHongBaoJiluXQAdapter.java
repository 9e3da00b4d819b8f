/*
 * Renders one row per use of a red packet: whether that use was taken and, if it was, the avatar,
 * time and amount. getView inflates the row layout and stores a FuncHolder of its views as the
 * view's tag. fillView then writes one DataBean into such a holder. Money is held in hundredths
 * and shown with two decimals.
 */
package com.cms.activity.redpacket2.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeilingQiangHongBaoJiluXQAdapter extends
		BaseAdapter<WeilingQiangHongBaoJiluXQAdapter.DataBean, WeilingQiangHongBaoJiluXQAdapter.FuncHolder> {

	public static class DataBean {
		public String CreateTime;
		public boolean notGrab;
		public int DataId;
		public String RealName;
		public int Sex;
		public String Avatar;
		public int RedPacketId;
		public int UserId;
		public int FromId;
		public int RootId;
		public int GrabRedPacketRecordId;
		public int Index;
		public int Money;
	}

	/**
	 * The pattern has no year and no seconds; only parseDate reads it.
	 */
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
			"MM-dd HH:mm", Locale.getDefault());
	protected ListView parentListView;

	public WeilingQiangHongBaoJiluXQAdapter(Context context) {
		super(context);
	}

	public void setParentListView(ListView parentListView) {
		this.parentListView = parentListView;
	}

	@Override
	protected View getView(int position) {
		View v = mInflater.inflate(R.layout.fragment_weiling_qianghongbaojiluxq_item,
				null);
		FuncHolder holder = new FuncHolder();
		holder.photo_iv = (JumpImageView) v
				.findViewById(R.id.photo_iv);
		holder.money_sum = (TextView) v
				.findViewById(R.id.money_sum);
		holder.username_tv = (TextView) v
				.findViewById(R.id.username_tv);
		holder.time_tv = (TextView) v
				.findViewById(R.id.time_tv);
		holder.moneysum_tip_tv = (TextView) v.findViewById(R.id.moneysum_tip_tv);

		v.setTag(holder);
		return v;
	}

	@Override
	protected void fillView(FuncHolder holder, final DataBean info,
			int position) {
		holder.position = position;

		// An unused row shows no avatar and empty money, time and tip texts.
		if (info.notGrab) {
			holder.username_tv.setText("第" + info.Index +"次"+  ":未使用");
			holder.photo_iv.setImageDrawable(null);
			holder.moneysum_tip_tv.setText("");
			holder.money_sum.setText("");
			holder.time_tv.setText("");
		}else{
			holder.username_tv.setText("第" + info.Index +"次"+  ":已使用");
			loadImage(info.Avatar,holder.photo_iv, R.drawable.sex_man_default);

			// drop the seconds part of the time
			String time = info.CreateTime;
			int pos = time.lastIndexOf(":");
			if (pos > 0) {
				time = time.substring(0, pos);
			}
			holder.time_tv.setText(time);
			// A taken use with Money of zero or less shows the no-packet tip and an empty amount;
			// a positive amount clears the tip.
			if (info.Money > 0) {
				holder.moneysum_tip_tv.setText("");

				// Money 1234 becomes 12.34f before it is formatted to two decimals.
				holder.money_sum.setText(Util.fromatNumber(info.Money * 1.0f / 100, 2)
						+ "元");
			}else{
				holder.moneysum_tip_tv.setText("没抢到红包");
				holder.money_sum.setText("");
			}
		}
	}

	/**
	 * Returns null for null input. The Calendar is created before parsing, so text that fails to
	 * parse prints a stack trace and returns a Calendar still set to the current time.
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

	/**
	 * The views are looked up once in getView, so fillView can set them without searching again.
	 */
	public class FuncHolder {
		JumpImageView photo_iv;
		TextView money_sum;
		TextView username_tv;
		TextView time_tv;
		TextView moneysum_tip_tv;
		int position;
	}
}
