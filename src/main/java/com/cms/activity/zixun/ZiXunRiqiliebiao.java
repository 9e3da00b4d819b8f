/*
 * Builds a date-range panel: init inflates a layout with start and end date views, a preview
 * button and a non-scrolling list of per-day rows, wires their clicks, and returns the view for
 * the caller to place. init must run before setList, getItem, getList, relayout and the date
 * setters, because those use the adapter and views it creates. Picks made in the date dialogs are
 * not written to the views here; they go to the OnDateSelectedListener. setStartDate and
 * setEndDate store a Calendar as the view's tag, which the end-date dialog reads back as its
 * minimum and default. Tapping a row opens a per-day editor for a result through the fragment.
 */
package com.cms.activity.zixun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.dialogfragment.DialogSelectDate;
import com.cms.common.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ZiXunRiqiliebiao {
	TextView edate_tv;
	TextView sdate_tv;
	TextView yulan_tv;
	NoScrollListView riqiliebiao_lv;
	RelativeLayout title_rl;
	TextView index_tv;
	private Context context;
	RiqilistAdapter piqilistAdapter;
	/**
	 * Formats a Calendar as four-digit year, month and day joined by hyphens for both date views,
	 * using the device's default locale.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	View childView;
	int manner;
	LinearLayout parentContainer;
	/**
	 * One list row: its date text, an optional weekday label, the content text and the slot handed
	 * to the per-day editor; it is Serializable so a list of rows can travel as an Intent extra.
	 */
	public static class RiqilistBean implements Cloneable,Serializable{
		public String date;
		public String week;
		public String content;
		public TeachSlotDataBean.Slot slot;
		@Override
		protected RiqilistBean clone(){
			RiqilistBean rb = new RiqilistBean();
			rb.date = date;
			rb.week = week;
			rb.content = content;
			rb.slot = slot;
			return  rb;
		}
	}

	public static class RiqilistAdapter extends BaseAdapter<RiqilistBean, RiqilistAdapter.ItemHolder> {

		public RiqilistAdapter(Context context) {
			super(context);
		}

		class ItemHolder {
			TextView date_tv;
			TextView week_tv;
			TextView content_tv;
		}

		@SuppressLint("InflateParams")
		@Override
		protected View getView(int position) {
			// Each call creates a fresh row view with its holder set as the tag, and fillView then
			// receives that holder.
			ItemHolder holder = new ItemHolder();
			View view = mInflater.inflate(R.layout.fragment_zixun_inner_riqilist_item, null);
			holder.date_tv = (TextView) view.findViewById(R.id.date_tv);
			holder.week_tv = (TextView) view.findViewById(R.id.week_tv);
			holder.content_tv = (TextView) view.findViewById(R.id.content_tv);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void fillView(ItemHolder holder, RiqilistBean info, int position) {
			holder.date_tv.setText(info.date);
			// The label is hidden first and shown again only when week is non-empty, so a bean
			// without a week never shows a label, whatever state the view was in before.
			holder.week_tv.setVisibility(View.GONE);
			if (!Util.isNullOrEmpty(info.week)) {
				holder.week_tv.setVisibility(View.VISIBLE);
				holder.week_tv.setText(info.week);
			}
			holder.content_tv.setText(info.content);
		}

	}

	public interface OnDateSelectedListener {
		void onStartDateSelected(Calendar calendar);
		void onEndDateSelected(Calendar calendar);
	}

	private OnDateSelectedListener onDateSelectedListener;
	private List<RiqilistBean> riqilistBeanList = new ArrayList<RiqilistBean>();

	Fragment fragment;
	/**
	 * Only stores references; no views or adapter exist until init is called.
	 */
	public ZiXunRiqiliebiao(Fragment fragment,Context context, LinearLayout container,int manner) {
		super();
		this.context = context;
		this.parentContainer = container;
		this.fragment = fragment;
		this.manner = manner;
	}

	public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
		this.onDateSelectedListener = onDateSelectedListener;
	}

	/**
	 * Replaces both the local list and the adapter's list, then refreshes; calling it before init
	 * fails because the adapter is still null.
	 */
	public void setList(List<RiqilistBean> list) {
		this.riqilistBeanList = list;
		piqilistAdapter.setList(list);
		piqilistAdapter.notifyDataSetChanged();
	}

	public RiqilistBean getItem(int position) {
		return piqilistAdapter.getItem(position);
	}

	/**
	 * Reads from the adapter rather than riqilistBeanList, so it returns whatever list setList
	 * last handed to the adapter.
	 */
	public List<RiqilistBean> getList() {
		return piqilistAdapter.getList();
	}

	public void relayout() {
		piqilistAdapter.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	public View init() {
		childView = View.inflate(context, R.layout.fragment_zixun_shezhi_inner, null);
		sdate_tv = (TextView) childView.findViewById(R.id.sdate_tv);
		edate_tv = (TextView) childView.findViewById(R.id.edate_tv);
		riqiliebiao_lv = (NoScrollListView) childView.findViewById(R.id.riqiliebiao_lv);
		piqilistAdapter = new RiqilistAdapter(context);
		riqiliebiao_lv.setAdapter(piqilistAdapter);
		title_rl = (RelativeLayout) childView.findViewById(R.id.title_rl);
		index_tv = (TextView) childView.findViewById(R.id.index_tv);
		yulan_tv = (TextView) childView.findViewById(R.id.yulan_tv);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id= v.getId();
				// The listener is registered on exactly three views, so the final else branch is
				// reached only by edate_tv.
				if (id == R.id.sdate_tv)
				{ // 开始日期
					showStartDateDailog(sdate_tv);
				}
				else if(id==R.id.yulan_tv)
				{
					Intent i = new Intent(context, ShishiShezhiYuLanActivity.class);
					i.putExtra("starttime",sdate_tv.getText().toString());
					i.putExtra("endtime",edate_tv.getText().toString());
					i.putExtra("manner",manner);
					// The preview screen receives the two date texts exactly as shown, the manner
					// value and the full row list, which is cast to ArrayList so it can be passed
					// as a Serializable extra.
					i.putExtra("riqilistBeans",(ArrayList<RiqilistBean>)getList());
					context.startActivity(i);
				}
				else
				{
					showEndDateDailog(sdate_tv,edate_tv);
				}
			}
		};
		sdate_tv.setOnClickListener(onClickListener);
		edate_tv.setOnClickListener(onClickListener);
		yulan_tv.setOnClickListener(onClickListener);
		riqiliebiao_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// The row's slot, its index and its date are sent with request code 1, and because
				// the fragment starts the activity, the fragment receives the result.
				RiqilistBean rb = piqilistAdapter.getItem(position);
				Intent i = new Intent(context, ShishiShezhiShiJianDuanActivity.class);
				i.putExtra("slot",rb.slot);
				i.putExtra("position",position);
				i.putExtra("date",rb.date);
				fragment.startActivityForResult(i, 1);
			}
		});
		return childView;
	}

	/**
	 * Sets only the text, not the tags, so after this alone the end-date dialog falls back to
	 * today for both its minimum and its default.
	 */
	public void setDates(String stdate, String etdate){
		sdate_tv.setText(stdate);
		edate_tv.setText(etdate);
	}

	public void setStartDate(Calendar c){
		// The tag holds the Calendar itself, and the end-date dialog later uses it as the lower
		// bound.
		sdate_tv.setTag(c);
		sdate_tv.setText(sdf.format(c.getTime()));
	}

	public void setEndDate(Calendar c){
		edate_tv.setTag(c);
		edate_tv.setText(sdf.format(c.getTime()));
	}

	/**
	 * 开始日期的选择
	 *
	 * @param v
	 */
	private void showStartDateDailog(TextView v) {
		// The minimum is the current time; the default is the start view's tag, which is null
		// until setStartDate has been called.
		Calendar minCal = Calendar.getInstance();
		DialogSelectDate dialog = DialogSelectDate.getInstance("选择开始时间", (Calendar) v.getTag(), null, minCal, new DialogSelectDate.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(Calendar calendar) {
				if (onDateSelectedListener != null)
					onDateSelectedListener.onStartDateSelected(calendar);
			}
		});
		// This cast requires the context to be a BaseFragmentActivity.
		dialog.show(((BaseFragmentActivity) context).getSupportFragmentManager(), "UISearchTimeView");
	}

	/**
	 * 结束日期的选择
	 *
	 * @param minTv
	 * @param endTv
	 */
	private void showEndDateDailog(TextView minTv, TextView endTv) {
		// Example: if a start date was set but no end date, the dialog opens at today and will not
		// allow anything before the start date.
		Calendar minCal = Calendar.getInstance();
		if (minTv.getTag() != null) {
			minCal = (Calendar) minTv.getTag();
		}
		Calendar def = Calendar.getInstance();
		if (endTv.getTag() != null) {
			def = (Calendar) endTv.getTag();
		}
		DialogSelectDate dialog = DialogSelectDate.getInstance("选择结束时间", def, null, minCal, new DialogSelectDate.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(Calendar calendar) {
				if (onDateSelectedListener != null)
					onDateSelectedListener.onEndDateSelected(calendar);
			}
		});
		dialog.show(((BaseFragmentActivity) context).getSupportFragmentManager(), "UISearchTimeView");
	}


}
