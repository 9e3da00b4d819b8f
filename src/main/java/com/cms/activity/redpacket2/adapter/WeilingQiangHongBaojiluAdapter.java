/*
 * Lists a red packet's usage cycles, mixing normal rows with a loading-state row that uses the
 * same layout. getView inflates a row, sends clicks on its loading area to the listener given to
 * setLoadingBtnClickListener, and stores a TaskHolder as the view's tag. fillView then shows
 * either the loading area or the figures for one cycle. Tapping a cycle's detail text opens
 * WeilingQiangHongBaoJiluXQActivity for that packet. Loading rows report themselves as disabled,
 * so only content rows respond to list selection.
 */
package com.cms.activity.redpacket2.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.redpacket2.WeilingQiangHongBaoJiluXQActivity;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.common.Util;

import java.io.Serializable;

public class WeilingQiangHongBaojiluAdapter extends
		BaseAdapter<WeilingQiangHongBaojiluAdapter.DataBean, WeilingQiangHongBaojiluAdapter.TaskHolder> {


	/**
	 * Stays null until it is set; while it is null, taps on the loading area do nothing.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	public static class DataBean implements Serializable{
		public int loadingState; // 0：正在加载，1：加载成功，-1加载错误
		public String loadingText; // 提示文字
		public int itemType; // 0:正常内容，1：加载提示信息

		public int RowNumber; //使用周期
		public int GrabNum; // 使用次数
		public int GratuityNum;
		public String CycleStartDate;//开始时间
		public String GrabTime; //结束时间
		public int Money;
		public int GrabRed; //抢到的个数
		public int position;

		public int Result;
		public int RecoedCount;
		public int RedPacketId;

	}

	private  Context context;
	/**
	 * The context is kept so the detail click listener can start an activity.
	 */
	public WeilingQiangHongBaojiluAdapter(FragmentActivity context) {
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
		View v = mInflater.inflate(R.layout.weiling_qianghongbaojilu_list_item, null);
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
		holder.content_container = (LinearLayout) v.findViewById(R.id.content_container);


		holder.shiyongzhouqi_tv = (TextView) v
				.findViewById(R.id.shiyongzhouqi_tv);
		holder.cishu_tv = (TextView) v.findViewById(R.id.cishu_tv);
		holder.yiyongcishu_tv = (TextView) v.findViewById(R.id.yiyongcishu_tv);
		holder.shengyucishu_tv = (TextView) v.findViewById(R.id.shengyucishu_tv);
		holder.yiqianggeshu_tv = (TextView) v.findViewById(R.id.yiqianggeshu_tv);
		holder.yiqiangzongjine_tv = (TextView) v.findViewById(R.id.yiqiangzongjine_tv);
		holder.detail_tv = (TextView) v.findViewById(R.id.detail_tv);

		v.setTag(holder);
		return v;
	}

	@Override
	protected void fillView(TaskHolder holder, final DataBean item, int position) {
		// itemType 1 is a loading row, so its content is hidden. loadingState 1 hides the whole
		// area, -1 shows only the text, and any other value shows both spinner and text.
		if(item.itemType == 1){
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			if(item.loadingState == 1){
				holder.loading_container.setVisibility(View.GONE);
			}else if(item.loadingState == -1){
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(item.loadingText);
			}else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(item.loadingText);
			}
		}else{
			// Writes the current row index back into the bean.
			item.position = position;
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			holder.shiyongzhouqi_tv.setText("第" + item.RowNumber + "期" + "("+ formatd(item.CycleStartDate) +"至" + formatd(item.GrabTime) +")");
			holder.cishu_tv.setText(item.GratuityNum + "次");
			holder.yiyongcishu_tv.setText(item.GrabNum + "次");
			// Remaining uses are GratuityNum minus GrabNum; for example, 10 granted and 3 used
			// shows 7.
			holder.shengyucishu_tv.setText((item.GratuityNum - item.GrabNum) + "次");
			holder.yiqianggeshu_tv.setText(item.GrabRed + "个");
			// Money is in hundredths, so 1234 is shown as 12.34 with two decimals.
			holder.yiqiangzongjine_tv.setText(Util.fromatNumber(item.Money*1.0f/100,2) + "元");


			// Set again on every fill because the listener must capture this row's bean. The extra
			// named notGrab carries the remaining-use count as an int.
			holder.detail_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WeilingQiangHongBaoJiluXQActivity.class);
					i.putExtra("redPacketId",item.RedPacketId);
					i.putExtra("notGrab", item.GratuityNum - item.GrabNum);
					context.startActivity(i);
				}
			});
		}
	}

	// strips the trailing " 00:00:00" time part
	private String formatd(String time){
		// Cuts the last nine characters, the length of " 00:00:00", whatever they contain, so a
		// "yyyy-MM-dd HH:mm:ss" value keeps only its date part. Null or empty input gives an empty
		// string; any other input needs at least nine characters.
		return Util.isNullOrEmpty(time)? "" : time.substring(0, time.length() - " 00:00:00".length()).trim();
	}

	class TaskHolder {
		public View loading_container;
		public View loading_progressbar;
		public TextView loading_text;

		LinearLayout content_container;
		TextView shiyongzhouqi_tv;
		public TextView cishu_tv;
		TextView yiyongcishu_tv;
		TextView shengyucishu_tv;
		TextView yiqianggeshu_tv;
		TextView yiqiangzongjine_tv;
		TextView detail_tv;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// getItem must return a bean for every position in range, since its itemType is read
		// without a null check.
		DataBean info = getItem(position);
		return info.itemType == 1 ? false : true;
	}


}
