/*
 * Shows a meeting's details as a list of mixed rows, each described by a meetingInfoItem whose
 * LayoutType picks one of ten layouts. getItemViewType returns that LayoutType and
 * getViewTypeCount returns the length of LAYOUT_TYPE, so rows of different types are kept apart.
 * getView inflates the layout for the type and puts only the views that layout has into a
 * meetingInfoHolder. fillView then fills the row by type: alert rows, attachment rows, tag rows
 * and text rows, where text rows can also show a time, a head count and a completion time. Clicks
 * on titles go back to the item's own OnItemContentClickListener.
 */
package com.cms.activity.community_versign.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.BaseAdapter;
import com.cms.attachment.Attachment;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ClipBoardUtil;
import com.cms.common.MatchUtil;
import com.cms.common.Util;
import com.cms.db.model.MeetingInfoImpl;

import java.util.List;

public class MeetingBaseInfoAdapter extends
		BaseAdapter<MeetingBaseInfoAdapter.meetingInfoItem, MeetingBaseInfoAdapter.meetingInfoHolder> {

	/**
	 * Its length, 10, is the view type count, so every LayoutType must be between 0 and 9.
	 */
	public static int[] LAYOUT_TYPE = { 0, 1, 2, 3, 4, 5, 6, 7, 8,9 };

	private Context context;
	/**
	 * Read only by layout type 4, which appends its format id text to the title.
	 */
	private MeetingInfoImpl requestInfoImpl;
	/**
	 * Every non-empty content string passes through its replace method before it is shown.
	 */
	private TextForTextToImage textContentParser;

	public MeetingBaseInfoAdapter(Context context,
			MeetingInfoImpl requestInfoImpl) {
		super(context);
		this.context = context;
		this.requestInfoImpl = requestInfoImpl;
		textContentParser = new TextForTextToImage(context);
	}

	@Override
	protected View getView(int position) {
		int layoutType = getItemViewType(position);
		View view = null;
		meetingInfoHolder holder = new meetingInfoHolder();
		// Holder fields that a layout lacks stay null, which is why fillView checks tvTime,
		// tvPeopleNum and tvTimeComplete for null; a LayoutType outside 0 to 9 leaves view null,
		// and the findViewById below then throws NullPointerException.
		switch (layoutType) {
		case 0:
			view = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_item_1, null);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			break;
		case 1:
			view = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_item_2, null);
			break;
		case 2:
			view = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_item_3, null);
			holder.tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
			break;
		case 3:
			view = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_item_4, null);

			break;
		case 4:
			view = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_item_6, null);
			break;
		case 5:
			view = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_item_7, null);
			holder.tvTimeComplete = (TextView) view.findViewById(R.id.tvTimeComplete);
			break;
		case 6:
			view = mInflater.inflate(R.layout.fragment_baseinfo_item_0, null);
			holder.tip_iv = (ImageView)view.findViewById(R.id.tip_iv);
			holder.textview_content = (TextView)view.findViewById(R.id.textview_content);
			break;
		case 7:
			view = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_state_item, null);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			break;
		case 8:
			view = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_item8, null);
			break;
		case 9:
			// Type 9 uses the same layout as type 1 but also binds the title frame below so it can
			// be clicked.
			view = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_item_2, null);
			break;
		}
		holder.textview_title = (TextView) view
				.findViewById(R.id.textview_title);

		holder.textview_content = (TextView) view
				.findViewById(R.id.textview_content);

		holder.view_container = (ViewGroup) view;
		if (layoutType == 1) {
			holder.attListView = (UIGroupViews) view
					.findViewById(R.id.attListView);

		}
		if (layoutType == 9) {
			holder.attListView = (UIGroupViews) view
					.findViewById(R.id.attListView);
			holder.titlt_fl = (FrameLayout) view.findViewById(R.id.titlt_fl);
		}
		if (layoutType == 3) {
			holder.tagListView = (NoScrollListView) view
					.findViewById(R.id.tagListView);
		}
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(meetingInfoHolder holder, final meetingInfoItem info,
			final int position) {
		// A type 6 row with non-empty alertText returns early, so the title, padding and clipboard
		// steps below are skipped; an alertFlag other than 1, 2 or 3 leaves the icon unchanged.
		if (!Util.isNullOrEmpty(info.alertText)&& info.LayoutType==6) {
			if (info.alertFlag == 1) {
				holder.tip_iv.setImageResource(R.drawable.no);
			} else if (info.alertFlag == 2) {
				holder.tip_iv.setImageResource(R.drawable.yes_small);
			} else if (info.alertFlag == 3) {
				holder.tip_iv.setImageResource(R.drawable.task_3);
			}
			holder.textview_content.setText(info.alertText);
			return;
		}
		if (info.LayoutType == 1) {
			// Each bind of an attachment row wraps the holder's group in a new UIAttDisplayNewView
			// and gives it the item's attachments.
			UIAttDisplayNewView displayView = new UIAttDisplayNewView(
					mContext, holder.attListView);
			displayView.setAtts(info.atts);
		}
		if (info.LayoutType == 9) {
			UIAttDisplayNewView displayView = new UIAttDisplayNewView(
					mContext, holder.attListView);
			displayView.setAtts(info.atts);
			holder.titlt_fl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Type 9 and type 3 items need onItemContentClickListener set, because it is
					// called here without a null check.
					info.onItemContentClickListener.onItemContentClick(position, v,info);
				}
			});
		}
		if (info.LayoutType == 3) {
			holder.textview_title.setOnClickListener(new View.OnClickListener() {
		                   

				@Override
				public void onClick(View v) {
					
					info.onItemContentClickListener.onItemContentClick(position, v,info);
				}
			});
			// Tag rows take both their item click listener and their adapter from the item, so the
			// caller supplies and owns the tag list.
			holder.tagListView.setOnItemClickListener(info.onItemClickListener);
			holder.tagListView.setAdapter(info.tagAdapter);

		} else {
			// Null or empty content leaves the content view untouched; for other content, web
			// links are made clickable only when MatchUtil.checkURL accepts the text, and
			// otherwise the link mask is set to 0.
			if (info.Content != null && !info.Content.equals("")) {
				holder.textview_content.setVisibility(View.VISIBLE);

				if (MatchUtil.checkURL(info.Content)){
                    holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS);}
				else {
					holder.textview_content.setAutoLinkMask(0);
				}

				holder.textview_content.setText(textContentParser
						.replace(info.Content));
			}
			if (holder.tvTime!=null&&info.time != null) {
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(info.time);
			} else if (holder.tvTime!=null) {
				holder.tvTime.setVisibility(View.GONE);
			}
			// textColor is read as a color resource id; 0, its default, keeps the layout's own
			// color.
			if (info.textColor > 0)
				holder.textview_content.setTextColor(context.getResources().getColor(info.textColor));
			if (holder.tvPeopleNum!=null&&info.peopleNum != null) {
				holder.tvPeopleNum.setVisibility(View.VISIBLE);
				holder.tvPeopleNum.setText(info.peopleNum);
			} else if (holder.tvPeopleNum!=null) {
				holder.tvPeopleNum.setVisibility(View.GONE);
			}
			if (holder.tvTimeComplete!=null&&info.timeComplete != null) {
				holder.tvTimeComplete.setVisibility(View.VISIBLE);
				holder.tvTimeComplete.setText(info.timeComplete);
			} else if (holder.tvTimeComplete!=null) {
				holder.tvTimeComplete.setVisibility(View.GONE);
			}
		}
		// Every type except 2 registers the clipboard event on its content view and removes any
		// click listener from the row container.
		if (info.LayoutType != 2) {
			if (holder.textview_content != null) {
				ClipBoardUtil.registClipBoardEvent(context,
						holder.textview_content);
			}
			holder.view_container.setOnClickListener(null);
		}
		holder.textview_title.setText(info.TitleResId);
		// For type 4 the title gets the format id text in parentheses; for example, a title string
		// "Format" with getFormatidstr returning "A" shows "Format(A)".
		if(info.LayoutType==4){
			String str=mContext.getResources().getString(info.TitleResId);
			holder.textview_title.setText(str+"("+requestInfoImpl.getFormatidstr()+")");
		}
		// Only PaddingLeft is applied; the other three sides are set to 0.
		holder.textview_title.setPadding(info.PaddingLeft, 0, 0, 0);
	}

	@Override
	public int getItemViewType(int position) {
		meetingInfoItem item = mList.get(position);
		return item.LayoutType;
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUT_TYPE.length;
	}

	/**
	 * The constructor sets only the layout type and the paddings, so the caller fills the other
	 * fields that the row's type reads.
	 */
	public static class meetingInfoItem {
		public int PaddingLeft;
		public int PaddingBottom;
		public int TitleResId;
		public String Content;
		public String time;
		public String peopleNum;
		public int LayoutType;
		public int state; // 议程的执行状态用于不同状态显示
		public int userRole;// 用于标志参加人的角色
		public List<Attachment> atts;
		public AskTagAdapter tagAdapter;
		public AdapterView.OnItemClickListener onItemClickListener;
		public View.OnClickListener onClickListener;
		public int alertFlag;//提示标志，1、2、3 对应不同图标
		public String alertText;//提示文字
		public int textColor;
		public String timeComplete;//议程完成时间
		public OnItemContentClickListener onItemContentClickListener;

		public meetingInfoItem(int pLayoutType, int pPaddingLeft,
				int pPaddingBottom) {
			LayoutType = pLayoutType;
			PaddingLeft = pPaddingLeft;
			PaddingBottom = pPaddingBottom;
		}
	}

	/**
	 * Holds the views that getView found for one row; fields for views not in that row's layout
	 * stay null.
	 */
	public class meetingInfoHolder {
		TextView textview_title;
		TextView textview_content;
		UIGroupViews attListView;
		NoScrollListView tagListView;
		ViewGroup view_container;
		EditText editText_content;
		TextView tvTime, tvPeopleNum;
		TextView tvTimeComplete;
		ImageView tip_iv;
		FrameLayout titlt_fl;
	}
	
	/**
	 * Called on clicks on a row's title area with the row's position, the clicked view and the
	 * row's item.
	 */
	public interface OnItemContentClickListener{
		
		public void onItemContentClick(int position,View v,meetingInfoItem item);
	}
}
