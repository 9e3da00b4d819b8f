/*
 * An Android list adapter that shows the rows of a subject detail screen, each row an
 * AskDetailItem whose LayoutType picks its layout. getView inflates the layout for a row's type,
 * looks up its widgets once and stores them in an AskDetailHolder set as the view's tag. fillView
 * then binds an item to those widgets. Type-6 rows with alert text get an icon and that text.
 * Other rows get attachments (types 1 and 9), tags (type 3) or content text, time and people
 * count. Clicks on titles or content go to the item's own listener.
 */
package com.cms.adapter;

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
import com.cms.attachment.Attachment;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ClipBoardUtil;
import com.cms.common.MatchUtil;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;

import java.util.List;

/**
 * 
 * * 任务问题 详情adapter
 *
 */
@Deprecated
public class SubjectDetailAdapter extends
		BaseAdapter<SubjectDetailAdapter.AskDetailItem, SubjectDetailAdapter.AskDetailHolder> {

	/**
	 * Twelve entries, so getViewTypeCount reports 12 and every LayoutType must lie in 0..11 for
	 * Android's view recycling to accept it.
	 */
	public static int[] LAYOUT_TYPE = { 0, 1, 2, 3, 4, 5, 6, 7, 8,9,
			10, 11 };

	private Context context;
	private boolean isLayoutAtts;
	/**
	 * Supplies the format id string appended to the title of type-4 rows.
	 */
	private SubjectInfoImpl requestInfoImpl;
	/**
	 * Its replace result is what content rows display, per the emoticon conversion noted below.
	 */
	private TextForTextToImage textContentParser;

	public void setLayoutAtts(boolean isLayoutAtts) {
		this.isLayoutAtts = isLayoutAtts;
	}

	public SubjectDetailAdapter(Context context, SubjectInfoImpl requestInfoImpl) {
		super(context);
		this.context = context;
		this.requestInfoImpl = requestInfoImpl;
		this.textContentParser = new TextForTextToImage(context);
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUT_TYPE.length;
	}

	@Override
	public int getItemViewType(int position) {
		// The row's type is read straight from the item, so items decide their own layout.
		return mList.get(position).LayoutType;
	}

	@Override
	protected View getView(int position) {
		int viewType = getItemViewType(position);
		View vi = null;
		// A new holder per inflated view; widgets absent from the chosen layout stay null, which
		// fillView checks for tvTime and tvPeopleNum.
		AskDetailHolder holder = new AskDetailHolder();
		switch (viewType) {
		case 0:
			vi = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_1,
					null);
			holder.tvTime = (TextView) vi
					.findViewById(R.id.tvTime);
			break;
		case 1:
			vi = mInflater.inflate(
					R.layout.fragment_ask_show_baseinfo_item_2_subject, null);
			break;
		case 2:
			vi = mInflater.inflate(R.layout.fragment_subject_user_baseinfo_item,
					null);
			holder.tvPeopleNum = (TextView) vi
					.findViewById(R.id.tvPeopleNum);
			break;
		case 3:
			vi = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_4,
					null);
			break;
		case 4:
			vi = mInflater
					.inflate(R.layout.fragment_ask_show_baseinfo_item_6_subject,
							null);
			break;
		case 5:
			vi = mInflater.inflate(R.layout.fragment_subject_baseinfo_time_item,
					null);
			break;
		case 6:
			vi = mInflater.inflate(R.layout.fragment_baseinfo_item_0,
					null);
			holder.tip_iv = (ImageView) vi.findViewById(R.id.tip_iv);
			holder.textview_content = (TextView) vi.findViewById(R.id.textview_content);
			break;
		case 7:
			vi = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_state_item,
					null);  
			break;
		case 8:
			vi = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item8,
					null);
			break;
		case 9:
			vi = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_2_subject,
					null);
			break;
		case 10:
			vi = mInflater.inflate(R.layout.fragment_subject_baseinfo_arraw_item,null);
		}
		// Title and content are looked up for every type after the switch, so each layout is
		// expected to carry these ids or the fields are null.
		holder.textview_title = (TextView) vi
				.findViewById(R.id.textview_title);
		holder.textview_content = (TextView) vi
				.findViewById(R.id.textview_content);
		holder.view_container = (ViewGroup) vi;
		// 附件是否嵌套listview
		if (viewType == 1) {
			holder.attListView = (UIGroupViews) vi
					.findViewById(R.id.attListView);
		}
		// Type 9 shares the attachment group with type 1 and also has a title frame.
		if (viewType == 9) {
			holder.attListView = (UIGroupViews) vi
					.findViewById(R.id.attListView);
			holder.titlt_fl = (FrameLayout)vi.findViewById(R.id.titlt_fl);
		}

		if (viewType == 3) {
			holder.tagLayout = (FlowLayout) vi.findViewById(R.id.tag_fl);
		}
		// The holder travels with the view as its tag so a bind can reuse the looked-up widgets.
		vi.setTag(holder);
		return vi;
	}

	@Override
	protected void fillView(AskDetailHolder holder, final AskDetailItem info,
			final int position) {
		// Alert branch runs only for type 6 with non-empty alertText; alertFlag 1, 2 and 3 pick an
		// icon, and any other value leaves the image as it was.
		if (!Util.isNullOrEmpty(info.alertText) && info.LayoutType == 6) {
			if (info.alertFlag == 1) {
				holder.tip_iv.setImageResource(R.drawable.no);
			} else if (info.alertFlag == 2) {
				holder.tip_iv.setImageResource(R.drawable.yes_small);
			} else if (info.alertFlag == 3) {
				holder.tip_iv.setImageResource(R.drawable.task_3);
			}
			holder.textview_content.setText(info.alertText);
		} else if (info != null) {

			// 附件是否嵌套ListView设置
			if (info.LayoutType == 1 && info.atts != null) {
				// Attachment views are rebuilt only when the child count differs from the list
				// size, e.g. 3 children and 3 attachments skip the rebuild, so it compares counts,
				// not contents.
				if (holder.attListView.getChildCount() != info.atts.size()) {
					UIAttDisplayNewView uiAttDisplayView = new UIAttDisplayNewView(
							mContext, holder.attListView);
					uiAttDisplayView.setAtts(info.atts);
				}
			}
			if (info.LayoutType == 9 && info.atts != null) {
				if (holder.attListView.getChildCount() != info.atts.size()) {
					UIAttDisplayNewView uiAttDisplayView = new UIAttDisplayNewView(
							mContext, holder.attListView);
					uiAttDisplayView.setAtts(info.atts);
				}
			}

			// 判断是否为标签LayoutType = 3
			if (info.LayoutType == 3) {
				// Type-3 items need onItemContentClickListener set, since a title click calls it
				// with this row's position.
				holder.textview_title
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								info.onItemContentClickListener.onItemContentClick(
    									position, v, info);
								}
							});

						// A fresh TaskTagAdapter fills the flow layout with the item's tags on
						// each bind.
						TaskTagAdapter tagAdapter = new TaskTagAdapter(context);
						tagAdapter.fill(holder.tagLayout, info.tags);
						tagAdapter.setOnTagClickListener(info.onTagClickListener);
					} else {
						if (info.Content != null && !info.Content.equals("")) {
							holder.textview_content.setVisibility(View.VISIBLE);
							// 转化表情
							if (MatchUtil.checkURL(info.Content)) {
								holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS);
							} else {
								holder.textview_content.setAutoLinkMask(0);
							}
							holder.textview_content.setText(textContentParser
									.replace(info.Content));
						} else {
							holder.textview_content.setText("");
						}
						// Only type 0 inflates tvTime; it is shown when the item has a time and
						// hidden otherwise.
						if (holder.tvTime != null && info.time != null) {
							holder.tvTime.setVisibility(View.VISIBLE);
							holder.tvTime.setText(info.time);
						} else if (holder.tvTime != null) {
							holder.tvTime.setVisibility(View.GONE);
						}

						// textColor is used as a color resource id; 0 keeps the view's current
						// color.
						if (info.textColor > 0) {
							holder.textview_content.setTextColor(context.getResources()
									.getColor(info.textColor));
						}

						// 人数数量显示
						if (holder.tvPeopleNum != null && info.peopleNum != null) {
							holder.tvPeopleNum.setVisibility(View.VISIBLE);
							holder.tvPeopleNum.setText(info.peopleNum);
						} else if (holder.tvPeopleNum != null) {
							holder.tvPeopleNum.setVisibility(View.GONE);
						}

						// Only rows titled with these two strings make their content clickable.
						if (info.TitleResId == R.string.subject_detail_info_faqicompany
								|| info.TitleResId == R.string.subject_detail_info_askpeople) {
							holder.textview_content
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											info.onItemContentClickListener.onItemContentClick(
													position, v, info);
										}
									});
					}
				}
				// Except for types 2 and 10, the content gets a clipboard long-press handler and
				// any container click handler is cleared.
				if (info.LayoutType != 2 && info.LayoutType != 10) {
					if (holder.textview_content != null) {
						// 长按事件监听
						ClipBoardUtil.registClipBoardEvent(context,
								holder.textview_content);
					}
					holder.view_container.setOnClickListener(null);
				}
				// Every non-alert row takes its title from the resource id; type 4 then overrides
				// it as title plus "(" + format id + ")", e.g. "Format(abc)".
				holder.textview_title.setText(info.TitleResId);
				if (info.LayoutType == 4) {
					String title = mContext.getResources().getString(
								info.TitleResId);
					holder.textview_title.setText(title + "("
							+ requestInfoImpl.getFormatidstr() + ")");
				}
				// Only left padding is applied; top, right and bottom are forced to 0.
				holder.textview_title.setPadding(info.PaddingLeft, 0, 0, 0);
			}
	}

	/**
	 * Receives clicks on a row's title or content with its position, the clicked view and the
	 * item.
	 */
	public interface OnItemContentClickListener {
		public void onItemContentClick(int position, View view, AskDetailItem item);
	}

	/**
	 * Row model: the constructor fixes layout type and paddings, and the caller assigns the
	 * remaining public fields before binding.
	 */
	public static class AskDetailItem extends SubjectInfoImpl {
		public int TitleResId;
		public int UserId;
		public String Content;
		public int LayoutType;

		public View.OnClickListener onClickListener;
		public AdapterView.OnItemClickListener onItemClickListener;
		// 数据填充
		public List<Attachment> atts;
		public int ChargeAmount;
		public int PaddingLeft;
		public int PaddingBottom;
		public List<TaskTagAdapter.TagInfo> tags;
		public TaskTagAdapter.OnTagClickListener onTagClickListener;
		public OnItemContentClickListener onItemContentClickListener;
		public AskTagAdapter tagAdapter;
		public String timeComplete;
		public int state;
		public String time;
		public int textColor;
		public int isextend;// 是否是展期
		public int allowspeakoutoftime;
		public int userRole;// 是否有发言权限
		public int isspeak;// 是否被禁言
		public int alertFlag; // 温馨提示标记
		public String alertText;
		public String peopleNum; // 人数

		public AskDetailItem(int layoutType, int paddingleft, int paddingbottom) {
			this.LayoutType = layoutType;
			this.PaddingLeft = paddingleft;
			this.PaddingBottom = paddingbottom;

		}
	}

	/**
	 * Caches the widgets of one inflated row; only the fields its layout type looks up are
	 * non-null.
	 */
	class AskDetailHolder {
		TextView textview_title;
		TextView textview_content;
		EditText editText_content;
		NoScrollListView tagListView;
		ViewGroup view_container;
		FlowLayout tagLayout;
		UIGroupViews attListView;
		TextView tvPeopleNum;
		FrameLayout titlt_fl;
		TextView tvTime;
		ImageView tip_iv;
	}
}
