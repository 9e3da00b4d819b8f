/*
 * Shows a per-cycle money breakdown for a red packet, mixing content rows with a loading-state row
 * that uses the same layout. getView inflates a row, sends clicks on its loading area to the
 * listener given to setLoadingBtnClickListener, and stores a TaskHolder as the view's tag.
 * fillView then shows either the loading area or one cycle's counts and amounts, all amounts being
 * hundredths formatted to two decimals. Tapping a row's detail text passes the whole bean to
 * SeeMoreDetailXQActivity. Loading rows report themselves as disabled, so only content rows
 * respond to list selection.
 */
package com.cms.activity.redpacket2.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.redpacket2.SeeMoreDetailXQActivity;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.common.Util;

import java.io.Serializable;

/**
 * 点击查看更多的,查看详细信息
 */
public class WeilingSeeMoreDetailAdapter extends
		BaseAdapter<WeilingSeeMoreDetailAdapter.DataBean, WeilingSeeMoreDetailAdapter.TaskHolder> {
	/**
	 * Every amount field is in hundredths. The class is Serializable so a whole bean can be placed
	 * in an Intent extra.
	 */
	public static class DataBean implements Serializable{
		public int loadingState; // 0：正在加载，1：加载成功，-1加载错误
		public String loadingText; // 提示文字
		public int itemType; // 0:正常内容，1：加载提示信息

		public int RowNumber;
		public String CycleStartDate;
		public int GratuityNum;
		public int Money;
		public String GrabTime;
		public int RedPacketId;
		public int RedPacketNumber;
		public int position;
		public int RecoedCount;
		public int Result;
		public int SumMoney;
		public int RedPacketMoney;
		public int CarryoverMoney;
		public int GrabWinNumber;
		public int GrabMoney;
		public int RedPacketMoney2;



	}

	/**
	 * Stays null until it is set; while it is null, taps on the loading area do nothing.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	private Context context;

	/**
	 * The context is kept so the detail click listener can start an activity.
	 */
	public WeilingSeeMoreDetailAdapter(FragmentActivity context) {
		super(context);
		this.context = context;
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		View v = mInflater.inflate(R.layout.weiling_seemoredetail_list_item, null);
		TaskHolder holder = new TaskHolder();
		holder.loading_container = v.findViewById(R.id.loading_container);
		holder.loading_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		holder.loading_progressbar = v.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) v.findViewById(R.id.loading_text);
		holder.content_container = (LinearLayout) v
				.findViewById(R.id.content_container);

		holder.shiyongzhouqi_tv = (TextView) v.findViewById(R.id.shiyongzhouqi_tv);
		holder.danci_jine_tv = (TextView) v.findViewById(R.id.danci_jine_tv);
		holder.zongcishu_tv = (TextView) v.findViewById(R.id.zongcishu_tv);
		holder.dashangzong_jinee_tv = (TextView) v.findViewById(R.id.dashangzong_jinee_tv);
		holder.juanzeng_jinee_tv = (TextView) v.findViewById(R.id.juanzeng_jinee_tv);
		holder.shangzhouqishengyu_jinee_tv = (TextView) v.findViewById(R.id.shangzhouqishengyu_jinee_tv);
		holder.hongbaozong_jinee_tv = (TextView) v.findViewById(R.id.hongbaozong_jinee_tv);
		holder.hongbaozong_geshu_tv = (TextView) v.findViewById(R.id.hongbaozong_geshu_tv);
		holder.yiqianghongbao_geshu_tv = (TextView) v.findViewById(R.id.yiqianghongbao_geshu_tv);
		holder.shengyuhongbao_geshu_tv = (TextView) v.findViewById(R.id.shengyuhongbao_geshu_tv);
		holder.shengyuhongbao_jine_tv = (TextView) v.findViewById(R.id.shengyuhongbao_jine_tv);
		holder.detail_tv = (TextView) v.findViewById(R.id.detail_tv);

		v.setTag(holder);
		return v;
	}

	@Override
	protected void fillView(TaskHolder holder, final DataBean item, int position) {
		// itemType 1 is a loading row, so its content is hidden. loadingState 1 hides the whole
		// area, -1 shows only the text, and any other value shows both spinner and text.
		if (item.itemType == 1) {
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			if (item.loadingState == 1) {
				holder.loading_container.setVisibility(View.GONE);
			} else if (item.loadingState == -1) {
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(item.loadingText);
			} else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(item.loadingText);
			}
		} else {
			// Writes the row index into the bean before the bean can be sent on by the detail
			// listener.
			item.position = position;
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			holder.shiyongzhouqi_tv.setText("第"+ item.RowNumber+ "期"+ "("+ formatd(item.CycleStartDate) +"至"  + formatd(item.GrabTime) + ")");
			// Money 250 becomes 2.50 when shown.
			holder.danci_jine_tv.setText(Util.fromatNumber(item.Money * 1.0f / 100, 2) + "元");
			holder.zongcishu_tv.setText(item.GratuityNum + "次");
			holder.dashangzong_jinee_tv.setText(Util.fromatNumber(item.SumMoney *1.0f/100,2) + "元");
			holder.juanzeng_jinee_tv.setText(Util.fromatNumber(item.RedPacketMoney * 1.0f / 100, 2) + "元");
			holder.shangzhouqishengyu_jinee_tv.setText(Util.fromatNumber(item.CarryoverMoney *1.0f /100,2) + "元");
			holder.hongbaozong_jinee_tv.setText(Util.fromatNumber(item.RedPacketMoney2 *1.0f /100,2) + "元");
			holder.hongbaozong_geshu_tv.setText(item.RedPacketNumber + "个");
			holder.yiqianghongbao_geshu_tv.setText(item.GrabWinNumber + "个");
			// Remaining packets are RedPacketNumber minus GrabWinNumber; for example, 20 packets
			// with 8 won shows 12.
			holder.shengyuhongbao_geshu_tv.setText((item.RedPacketNumber -item.GrabWinNumber) + "个");
			// Remaining money is RedPacketMoney2 minus GrabMoney before scaling; for example, 5000
			// minus 1234 gives 3766, shown as 37.66.
			holder.shengyuhongbao_jine_tv.setText(Util.fromatNumber((item.RedPacketMoney2 - item.GrabMoney) * 1.0f / 100, 2) + "元");

			// Set again on every fill so the listener captures this row's bean. The bean is sent
			// as a Serializable extra under "dataBean".
			holder.detail_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,SeeMoreDetailXQActivity.class);
					i.putExtra("dataBean",item);
					context.startActivity(i);
				}
			});

		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because isEnabled disables loading rows.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// getItem must return a bean for every position in range, since its itemType is read
		// without a null check.
		DataBean info = getItem(position);
		return info.itemType == 1 ? false : true;
	}

	// strips the trailing " 00:00:00" time part
	private String formatd(String time){
		// Cuts the last nine characters, the length of " 00:00:00", whatever they contain, leaving
		// the date part of a "yyyy-MM-dd HH:mm:ss" value. Null or empty input gives an empty
		// string; any other input needs at least nine characters.
		return Util.isNullOrEmpty(time)? "" : time.substring(0, time.length() - " 00:00:00".length()).trim();
	}



	/**
	 * The views are looked up once in getView, so fillView only sets their text and visibility.
	 */
	class TaskHolder {
		public View loading_container;
		public View loading_progressbar;
		public TextView loading_text;

		LinearLayout content_container;
		public TextView shiyongzhouqi_tv;
		TextView danci_jine_tv;
		TextView zongcishu_tv;
		TextView dashangzong_jinee_tv;
		TextView juanzeng_jinee_tv;
		TextView shangzhouqishengyu_jinee_tv; //上周期剩余
		TextView hongbaozong_jinee_tv;
		TextView hongbaozong_geshu_tv;
		TextView yiqianghongbao_geshu_tv;
		TextView shengyuhongbao_geshu_tv;
		TextView shengyuhongbao_jine_tv;
		TextView detail_tv;
	}

}
