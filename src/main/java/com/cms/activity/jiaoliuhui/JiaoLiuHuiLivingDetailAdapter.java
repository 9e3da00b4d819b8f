/*
 * Builds a meeting detail screen by inflating one row per AskDetailItem straight into a
 * caller-supplied LinearLayout, with no view recycling. Items are kept in mList in display order,
 * and the item's LayoutType picks the row layout (basic meeting info, content with attachments,
 * people or host row, or tags). add only stores an item. addItem stores it and draws it at once.
 * notifyDataSetChanged clears the container and redraws every stored item in list order, so each
 * position matches the list index. Row click callbacks capture the position they were drawn with.
 */
package com.cms.activity.jiaoliuhui;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.adapter.SubjectDetailAdapter.AskDetailItem;
import com.cms.adapter.TaskTagAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.MatchUtil;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.packet.model.LiveInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JiaoLiuHuiLivingDetailAdapter {

	/**
	 * Items in on-screen order; the index into this list is the position passed to fillView and
	 * the click listeners.
	 */
	protected List<AskDetailItem> mList;
	protected Context mContext;
	protected LayoutInflater mInflater;

	DisplayImageOptions options;
	protected ImageLoader imageLoader;

	OnLiveVideoClickedListener onLiveVideoClickedListener;

	/**
	 * Supplies the allowspeakoutoftime, isextend and isspeak flags shown on the type-0 row; it is
	 * read each time that row is filled, so setRequestInfoImpl only takes effect on the next fill.
	 */
	private SubjectInfoImpl requestInfoImpl;
	private TextForTextToImage textContentParser;
	public int moduleid;

	public JiaoLiuHuiLivingDetailAdapter(Context context, SubjectInfoImpl infoImpl, LinearLayout parentContainer) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = new ArrayList<AskDetailItem>();
		this.parentContainer = parentContainer;
		requestInfoImpl = infoImpl;
		textContentParser = new TextForTextToImage(context);
		UniversalImageLoader.init(mContext);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setOnLiveVideoClickedListener(OnLiveVideoClickedListener onLiveVideoClickedListener) {
		this.onLiveVideoClickedListener = onLiveVideoClickedListener;
	}

	public void setRequestInfoImpl(SubjectInfoImpl requestInfoImpl) {
		this.requestInfoImpl = requestInfoImpl;
	}

	/**
	 * Only stores the item; nothing appears until notifyDataSetChanged redraws the container.
	 */
	public void add(AskDetailItem info) {
		mList.add(info);
	}

	/**
	 * Appends and draws immediately, using the new last index as the row's position.
	 */
	public void addItem(AskDetailItem info) {
		mList.add(info);
		fillView(info, mList.size() - 1);
	}

	public int getItemViewType(int position) {
		return mList.get(position).LayoutType;
	}

	public static int[] LAYOUT_TYPE = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Each layout type finds only its own views, so any field not looked up for that type stays
	 * null. This is why fillView null-checks some fields.
	 */
	class AskDetailHolder {
		TextView textview_title;
		TextView textview_content;
		UIGroupViews attListView;
		FlowLayout tagLayout;
		TextView tvPeopleNum;

		TextView tv_title;
		TextView tv_isspeak;
		TextView tv_isextend;
		TextView tv_allowspeakoutoftime;
		TextView tv_bianhao;
		TextView tv_charge;
		LinearLayout ll_charge;
		LinearLayout ll_xingshi;

		TextView tv_zhuchiren;
		TextView tv_time;
		TextView tv_fenlei;
		TextView tv_xingshi;
		TextView tv_state;

		ViewGroup view_container;
	}

	private LinearLayout parentContainer;

	public AskDetailItem getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Inflates a fresh row for the item at this position and appends it to parentContainer at
	 * once, so rows show in the order fillView is called.
	 */
	private AskDetailHolder getView(int position) {
		View view = null;
		int layoutType = getItemViewType(position);
		AskDetailHolder holder = new AskDetailHolder();
		switch (layoutType) {
		case 0:
			view = mInflater.inflate(R.layout.fragment_jiaoliuhui_baseinfo_item_living_0, null);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.ll_xingshi = (LinearLayout) view.findViewById(R.id.ll_xingshi);
			holder.tv_bianhao = (TextView) view.findViewById(R.id.tv_bianhao);
			holder.tv_zhuchiren = (TextView) view.findViewById(R.id.tv_zhuchiren);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_fenlei = (TextView) view.findViewById(R.id.tv_fenlei);
			holder.tv_xingshi = (TextView) view.findViewById(R.id.tv_xingshi);
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holder.tv_charge = (TextView) view.findViewById(R.id.tv_charge);
			holder.ll_charge = (LinearLayout) view.findViewById(R.id.ll_charge);
			holder.tv_allowspeakoutoftime = (TextView) view.findViewById(R.id.tv_allowspeakoutoftime);
			holder.tv_isspeak = (TextView) view.findViewById(R.id.tv_isspeak);
			holder.tv_isextend = (TextView) view.findViewById(R.id.tv_isextend);

			break;
		case 1:
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_living_2_subject, null);
			holder.textview_title = (TextView) view.findViewById(R.id.textview_title);
			holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
			holder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);
			break;
		case 2:
			view = mInflater.inflate(R.layout.fragment_subject_user_baseinfo_item, null);
			holder.textview_title = (TextView) view.findViewById(R.id.textview_title);
			holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
			holder.tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
			break;
		case 3:
			view = mInflater.inflate(R.layout.fragment_ask_show_baseinfo_item_4_subject, null);
			holder.tagLayout = (FlowLayout) view.findViewById(R.id.tag_fl);
			holder.textview_title = (TextView) view.findViewById(R.id.textview_title);
			break;
		}
		parentContainer.addView(view);
		holder.view_container = (ViewGroup) view;
		return holder;
	}

	/**
	 * Left-pads the id with zeros to at least five digits, for example 42 becomes "00042". Longer
	 * ids such as 123456 are returned unchanged.
	 */
	private String createNum(long id) {
		String result = id + "";

		int len = result.length();
		if (len < 5) {
			StringBuffer sb = new StringBuffer();
			int l = 5 - len;
			for (int i = 0; i < l; i++) {
				sb.append("0");
			}
			result = sb.toString() + result;
		}

		return result;
	}

	/**
	 * Creates and attaches the row first, then fills it according to the item's LayoutType; a null
	 * info leaves the freshly added row empty.
	 */
	public void fillView(final AskDetailItem info, final int position) {
		final AskDetailHolder holder = getView(position);

		if (info == null) {
			return;
		}

		if (info.LayoutType == 0) {
			String starttime = "";
			String endtime = "";

			if (holder.tv_title != null) {
				holder.tv_title.setText(info.getTitle());
			}

			// A time containing "Date" is converted with Util.getDateString, any other string is
			// shown as is, and a null time stays empty. With both times null the row reads "-".
			if (info.starttime != null) {

				if (info.starttime.contains("Date")) {
					starttime = Util.getDateString(info.starttime);
				} else {
					starttime = info.starttime;
				}

			}

			if (info.endtime != null) {

				if (info.endtime.contains("Date")) {
					endtime = Util.getDateString(info.endtime);
				} else {
					endtime = info.endtime;
				}

			}

			holder.tv_bianhao.setText("会议编号: HY" + createNum(info.getId()));
			holder.tv_time.setText(starttime + "-" + endtime);
			holder.tv_fenlei.setText(info.typename);

			// A state outside 1 to 3 leaves the state text empty.
			int state = info.getState();
			// 1 未开始 2 进行中 3 已结束
			String stat = "";

			if (state == 1) {
				stat = "未开始";
			} else if (state == 2) {
				stat = "进行中";
			} else if (state == 3) {
				stat = "已结束";
			}

			holder.tv_state.setText(stat);

			String str = "";
			if (info.MeetingFormat == 1) {
				str = "线上会议";
			} else if (info.MeetingFormat == 2) {
				str = "线下会议";
			} else if (info.MeetingFormat == 3) {
				str = "线下+线上直播";
			}

			String gethuiyitype = "";

			// Only online formats (1 and 3) get the meeting type appended; offline format 2 shows
			// its format label alone.
			if (info.MeetingFormat == 1 || info.MeetingFormat == 3) {
				if (info.MeetingType == 1) {
					gethuiyitype = " 视频直播(大会)";
				} else if (info.MeetingType == 4) {
					gethuiyitype = " 非视频会议";
				} else if (info.MeetingType == 2) {
					gethuiyitype = " 视频互动(小会)";
				}
			}

			holder.tv_xingshi.setText(str + gethuiyitype);

			// The personal version hides the whole format row, although its text has already been
			// set.
			if (PersonalConfig.getInstance().isPersonalVersion()) {
				holder.ll_xingshi.setVisibility(View.GONE);
			}
			holder.tv_zhuchiren.setText("主持人:  " + info.getCreateusername());

			// Speakers are the sizes of user lists 3 and 4 combined; a null or empty list counts
			// as zero.
			int count1 = 0;
			if (info.getUsers(3) != null && info.getUsers(3).size() > 0) {
				count1 = info.getUsers(3).size();
			}

			int count2 = 0;
			if (info.getUsers(4) != null && info.getUsers(4).size() > 0) {
				count2 = info.getUsers(4).size();
			}

			int speakCount = count1 + count2;
			// With no speakers the divisor is forced to 1, so the charge below is never divided by
			// zero (which would print Infinity or NaN).
			if (speakCount == 0) {
				speakCount = 1;
			}

			// The charge is ChargeAmount split across speakers, then divided by 100. For example,
			// 3000 with 2 speakers gives 3000 / 2 / 100 = 15.0, shown as "15.0元/人". Only
			// MeetingType 1 shows this row.
			if (info.MeetingType == 1) {
				holder.ll_charge.setVisibility(View.VISIBLE);
				holder.tv_charge.setText(((float) info.ChargeAmount / (float) speakCount) / ((float) 100) + "元/人");
			} else {
				holder.ll_charge.setVisibility(View.GONE);
			}

			holder.tv_allowspeakoutoftime.setText(requestInfoImpl.allowspeakoutoftime == 1 ? "是" : "否");
			holder.tv_isextend.setText(requestInfoImpl.isextend == 1 ? "是" : "否");
			holder.tv_isspeak.setText(requestInfoImpl.isspeak == 1 ? "是" : "否");

		} else if (info.LayoutType == 1) {
			// Renders the item's attachments into the row's attListView.
			UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext, holder.attListView);
			displayView.setAtts(info.atts);

			// Non-empty content gets web links made clickable only when MatchUtil.checkURL finds a
			// URL; otherwise the auto-link mask is reset to 0. The text passes through
			// TextForTextToImage.replace before display.
			if ((info.Content != null) && (!info.Content.equals(""))) {
				holder.textview_content.setVisibility(View.VISIBLE);
				if (MatchUtil.checkURL(info.Content)) {
					holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS);
				} else {
					holder.textview_content.setAutoLinkMask(0);
				}
				holder.textview_content.setText(textContentParser.replace(info.Content));
			} else if (holder.textview_content != null) {
				holder.textview_content.setText("");
			}

			if (holder.textview_title != null) {
				// TitleResId is a string resource id, so setText looks up the localized title.
				holder.textview_title.setText(info.TitleResId);
			}
		} else if (info.LayoutType == 2) {
			if ((info.Content != null) && (!info.Content.equals(""))) {
				holder.textview_content.setVisibility(View.VISIBLE);
				if (MatchUtil.checkURL(info.Content)) {
					holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS);
				} else {
					holder.textview_content.setAutoLinkMask(0);
				}
				holder.textview_content.setText(textContentParser.replace(info.Content));
			} else if (holder.textview_content != null) {
				holder.textview_content.setText("");
			}

			if (holder.textview_title != null) {
				holder.textview_title.setText(info.TitleResId);
			}

			// The people count is shown only when the item carries one; otherwise the view is
			// hidden.
			if ((holder.tvPeopleNum != null) && (info.peopleNum != null)) {
				holder.tvPeopleNum.setVisibility(View.VISIBLE);
				holder.tvPeopleNum.setText(info.peopleNum);
			} else if (holder.tvPeopleNum != null) {
				holder.tvPeopleNum.setVisibility(View.GONE);
			}

			// Only the host row makes its content clickable, and the click is routed to the item's
			// own onItemContentClickListener.
			if (info.TitleResId == R.string.str_assembly_detail_host) {
				holder.textview_content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						info.onItemContentClickListener.onItemContentClick(position, v, info);
					}
				});
			}

			if (holder.view_container != null) {
				// The adapter-level listener is read at click time, so one set after filling still
				// receives clicks from this row.
				holder.view_container.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(v, position);
						}
					}
				});
			}
		} else if (info.LayoutType == 3) {

			// In the tag row, a click on the title goes to the item's content listener, while tag
			// clicks go to the item's onTagClickListener through TaskTagAdapter.
			holder.textview_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					info.onItemContentClickListener.onItemContentClick(position, v, info);
				}
			});

			TaskTagAdapter adapter = new TaskTagAdapter(mContext);
			adapter.fill(holder.tagLayout, info.tags);
			adapter.setOnTagClickListener(info.onTagClickListener);
		}

	}

	/**
	 * Empties both the data and the displayed rows, keeping them in step.
	 */
	public void clear() {
		mList.clear();
		parentContainer.removeAllViews();
	}

	/**
	 * Redraws from scratch so every row's captured position matches its current list index.
	 */
	public void notifyDataSetChanged() {
		parentContainer.removeAllViews();
		for (int i = 0; i < mList.size(); i++) {
			AskDetailItem info = mList.get(i);
			fillView(info, i);
		}
	}

	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		public abstract void onItemClick(View view, int position);
	}

	public static interface OnItemContentClickListener {
		public void onItemContentClick(int position, View view, AskDetailItem item);
	}

	public static interface OnLiveVideoClickedListener {
		public void onVideoClicked(LiveInfo info);
	}

	/**
	 * Replaces the tag row: drops the first item whose title is the tag string and removes any
	 * tags_ll view, then appends newItem and redraws. The tag item therefore always ends up last.
	 */
	public void addTagView(AskDetailItem newItem) {
		Iterator<AskDetailItem> it = mList.iterator();
		while (it.hasNext()) {
			AskDetailItem info = it.next();
			if (info.TitleResId == R.string.str_ask_detail_info_tag) {
				it.remove();
				break;
			}
		}
		View tagView = parentContainer.findViewById(R.id.tags_ll);
		if (tagView != null) {
			parentContainer.removeView(tagView);
		}
		add(newItem);
		notifyDataSetChanged();
	}
}
