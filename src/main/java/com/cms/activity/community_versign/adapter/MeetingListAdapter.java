/*
 * Renders meeting rows for a list, where each MeetingItemBean is either a meeting entry (itemType
 * 0) or a load-more footer (itemType 1). getView inflates a row and stores a MeetingItemHolder in
 * the view's tag. fillView then fills that holder from one bean, taking the status colour and icon
 * from the request's state and the initiator from the users map. The notification methods find a
 * row by conference id, change the new-tip count held on its MeetingInfoImpl, and call
 * notifyDataSetChanged so fillView redraws the badge. setList only refills the backing list, so a
 * refresh call has to follow it.
 */
package com.cms.activity.community_versign.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;

import java.util.HashMap;
import java.util.List;

public class MeetingListAdapter extends BaseAdapter<MeetingListAdapter.MeetingItemBean, MeetingListAdapter.MeetingItemHolder> {

	/**
	 * Kept for resource lookups of colours and state drawables while rows are bound.
	 */
	private Context context;
	private ImageFetcher imageFetcher;
	private final int imageViewSize = 75;

	public MeetingListAdapter(Context context) {
		super(context);
		initHead();
		this.context = context;
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(this.context);
		// Read once here and used as both width and height of the state icon bounds on every bind.
		work_state_icon_size = context.getResources().getInteger(R.integer.work_state_icon_size);
	}

	private int work_state_icon_size;

	/**
	 * Refills the shared mList in place and does not notify, so callers must call
	 * notifyDataSetChanged before the rows change.
	 */
	@Override
	public void setList(List<MeetingItemBean> list) {
		mList.clear();
		mList.addAll(list);
	}

	@Override
	protected View getView(int position) {
		MeetingItemHolder holder = new MeetingItemHolder();
		// Inflated without a parent, so each call yields a new row; the ask_ ids in the layout are
		// bound to the meeting fields.
		View view = mInflater.inflate(R.layout.item_meeting_list, null);
		holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
		holder.meeting_title_tv = (TextView) view.findViewById(R.id.ask_title_tv);
		holder.meeting_people_tv = (TextView) view.findViewById(R.id.ask_people_tv);
		holder.meeting_updatetime_tv = (TextView) view.findViewById(R.id.ask_updatetime_tv);
		holder.meeting_steptip_tv = (TextView) view.findViewById(R.id.ask_steptip_tv);
		holder.meeting_num_tv = (TextView) view.findViewById(R.id.ask_num_tv);
		holder.meeting_people_tip_tv = (TextView) view.findViewById(R.id.ask_people_tip_tv);
		holder.request_notifies_count_tv = (TextView) view.findViewById(R.id.request_notifies_count_tv);
		holder.meeting_beRequestUser_tv = (TextView) view.findViewById(R.id.ask_beRequestUser_tv);
		holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
		holder.loading_container = (RelativeLayout) view.findViewById(R.id.loading_container);
		holder.ivShareSelect = (ImageView) view.findViewById(R.id.ivShareSelect);

		// The holder rides in the view's tag so the child views are looked up only once, when the
		// row is created.
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(MeetingItemHolder holder, MeetingItemBean info, int position) {
		if (info.itemType == 0) {// 请求类型
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			// Reset to hidden on every bind and shown further down only for a positive count, so
			// an earlier badge never carries over.
			holder.request_notifies_count_tv.setVisibility(View.GONE);
			holder.meeting_title_tv.setText(info.title);
			holder.meeting_num_tv.setText(info.requestIdChar);
			holder.meeting_people_tip_tv.setText("发起人:");

			// Key 1 of the users map holds the initiator list, and its first entry is shown. The
			// map must be non-null for content rows. A missing or empty list leaves the initiator
			// text blank and the photo untouched.
			List<MeetingUserInfoImpl> tusers = info.users.get(1);
			MeetingUserInfoImpl createUserInfo = null;// 发起人
			if (tusers != null && tusers.size() > 0)
				createUserInfo = tusers.get(0);

			// A type code that getMeetingType does not recognise gives null, and the category line
			// is then emptied.
			MeetingInfoImpl.MeetingType stype = MeetingInfoImpl.getMeetingType(info.requestInfo.getType());
			holder.meeting_beRequestUser_tv.setText(stype != null ? "类别:" + stype.name : "");
			holder.meeting_people_tv.setText(createUserInfo != null ? createUserInfo.userName : "");
			holder.meeting_updatetime_tv.setText(info.update_date);
			// The icon is cleared before the state switch, so drafts and any state outside 1 to 3
			// show no icon. setCompoundDrawables draws nothing without bounds, which is why each
			// icon gets setBounds.
			holder.meeting_title_tv.setCompoundDrawables(null, null, null, null);
			// For a state outside 0 to 3 the status text keeps whatever colour the view already
			// had.
			if (info.requestInfo.getState() == 0) {// 草稿
				holder.meeting_steptip_tv.setTextColor(context.getResources().getColor(R.color.subtitle2));
			} else if (info.requestInfo.getState() == 1) {// 进行中
				Drawable d = context.getResources().getDrawable(R.drawable.no);
				d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
				holder.meeting_title_tv.setCompoundDrawables(d, null, null, null);
				holder.meeting_steptip_tv.setTextColor(context.getResources().getColor(R.color.subject_text_ongoing));
			} else if (info.requestInfo.getState() == 2) {// 完成
				holder.meeting_steptip_tv.setTextColor(context.getResources().getColor(R.color.subject_text_finish));
				Drawable d = context.getResources().getDrawable(R.drawable.yes);
				d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
				holder.meeting_title_tv.setCompoundDrawables(d, null, null, null);
			} else if (info.requestInfo.getState() == 3) {// 取消
				holder.meeting_steptip_tv.setTextColor(context.getResources().getColor(R.color.subject_text_cancel));
				Drawable d = context.getResources().getDrawable(R.drawable.task_3);
				d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
				holder.meeting_title_tv.setCompoundDrawables(d, null, null, null);
			}
			holder.meeting_steptip_tv.setText(info.stateText);

			if (createUserInfo != null) {
				Drawable head = getHead(createUserInfo.sex);
				holder.photo_iv.setUserId(createUserInfo.getUserid());
				// A null, empty or whitespace-only avatar shows the getHead placeholder for the
				// initiator's sex. Otherwise .90.png is appended, so user1 loads user1.90.png.
				if (createUserInfo.avatar == null || createUserInfo.avatar.trim().length() == 0)
					holder.photo_iv.setImageDrawable(head);
				else
					loadUserImageHeader(createUserInfo.avatar + ".90.png", holder.photo_iv, createUserInfo.sex);
			}

			// Example: a count of 3 shows the badge with the text 3, while 0 or less leaves it
			// hidden.
			if (info.requestInfo.getNewTipCount() > 0) {
				holder.request_notifies_count_tv.setVisibility(View.VISIBLE);
				holder.request_notifies_count_tv.setText(info.requestInfo.getNewTipCount() + "");
			}
		} else if (info.itemType == 1) {// 加载更多
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			if (info.loadingState == 1) {
				holder.loading_container.setVisibility(View.GONE);
			} else if (info.loadingState == -1) {
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			} else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
		}

	}

	/**
	 * 刷新列表显示
	 */
	public void showBadgeNum(int num, int moduleId, int show) {
		// Does nothing when mList is null; otherwise every row is redrawn from its current bean.
		if (mList != null) {
			INotificationProvider provider = DBHelper.getInstance().getProvider(INotificationProvider.class);
			provider.getNotificationByModuleId(moduleId);
			List<MeetingItemBean> listItem = mList;
			for (MeetingItemBean askItem : listItem) {
				if (askItem.requestInfo != null) {
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Inserts at index 0 so the item appears above all existing rows, then redraws.
	 */
	public void addIndicator(MeetingItemBean item) {
		if (mList != null) {
			mList.add(0, item);
			notifyDataSetChanged();
		}
	}

	/**
	 * 刷新新消息提示数字的
	 * 
	 * @param notifyId
	 */
	public void addNewNotification(int notifyId) {
		// Only the first row whose MeetingInfoImpl has this conference id is changed, because the
		// loop breaks on a match. Rows without requestInfo, such as footers, are skipped. Example:
		// a count of 2 becomes 3.
		if (mList != null) {
			int size = mList.size();
			for (int i = 0; i < size; i++) {
				MeetingItemBean item = mList.get(i);
				if (item.requestInfo == null)
					continue;
				if (item.requestInfo.getConferenceid() == notifyId) {
					item.requestInfo.setNewTipCount(item.requestInfo.getNewTipCount() + 1);
					break;
				}
			}
		}
		// Runs even when no row matched or mList is null.
		notifyDataSetChanged();
	}

	/**
	 * Uses the same lookup as addNewNotification but sets the count outright. Passing 0 hides that
	 * row's badge on the next bind.
	 */
	public void setNewNotification(int notifyId, int notifyCount) {
		if (mList != null) {
			int size = mList.size();
			for (int i = 0; i < size; i++) {
				MeetingItemBean item = mList.get(i);
				if (item.requestInfo == null)
					continue;
				if (item.requestInfo.getConferenceid() == notifyId) {
					item.requestInfo.setNewTipCount(notifyCount);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * One list entry. itemType 0 reads requestInfo, users, title, requestIdChar, update_date and
	 * stateText, while itemType 1 reads only loadingState and loadingText.
	 */
	public static class MeetingItemBean {
		private static final long serialVersionUID = 1L;

		public int loadingState;
		public String loadingText;
		public int itemType; // 用来区分数据 类型
		public CharSequence title; // 主题
		public CharSequence requestIdChar; // 申请编号大字符串
		public SpannableString spanTextTop;
		public SpannableString spanTextBottom;

		public int conferenceid;
		public int rootid;
		public int client;
		public int state;
		public String update_date;
		public String startdate;// 开始时间
		public String finishdate;// 结束时间
		public String lasttime;
		public String stateText;// 状态文字
		public String tip_date;

		public MeetingInfoImpl requestInfo;
		/**
		 * Groups users under integer keys; fillView reads only key 1, the initiator list.
		 */
		public HashMap<Integer, List<MeetingUserInfoImpl>> users;

		public String content;
		public String attachmantids;// 会议描述附件
		public String minutesattids;// 会议纪要附件
		public int type;
		public String formatidstr;
		public int ischeckin;
	}

	/**
	 * Child views of one row, found once in getView and filled again on each fillView call.
	 */
	public class MeetingItemHolder {
		JumpImageView photo_iv;// 用户头像
		TextView meeting_title_tv;// 会议名称 带图标
		TextView meeting_beRequestUser_tv;// 类别
		TextView meeting_people_tv;// 发起人
		TextView meeting_updatetime_tv;// 更新时间
		TextView meeting_steptip_tv;// 状态
		TextView meeting_num_tv;// 会议编号
		TextView meeting_people_tip_tv;// 发起人提示

		public TextView tvTop;
		public TextView tvBottom;
		// 新消息提示数量
		TextView request_notifies_count_tv;
		ProgressBar loading_progressbar;
		TextView loading_text;
		RelativeLayout content_container;
		RelativeLayout loading_container;

		ImageView ivShareSelect;

	}

}
