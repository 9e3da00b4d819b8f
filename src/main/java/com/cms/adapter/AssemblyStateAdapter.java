/*
 * Backs a list of request rows, each either an indicator row or a normal row. A row is an
 * indicator whenever its bean's spanTextTop is set; a normal row's itemType picks either request
 * content or a loading footer. getView inflates the layout for the row's type and stores a
 * StateItemHolder as its tag, and fillView writes a bean's fields into that holder. mList is
 * shared state: the notification methods change counts on its requestInfo objects and then
 * refresh, and selectShareItem marks one position with a share check icon. isEnabled keeps the
 * footer and rows with a bottom span from being clicked while the bottom loading bar is shown.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.packet.model.RequestState;

import java.util.HashMap;
import java.util.List;

public class AssemblyStateAdapter extends
		BaseAdapter<AssemblyStateAdapter.AskAdapterItemBean, AssemblyStateAdapter.StateItemHolder> {

	/**
	 * Display data for one row. One type carries the request fields, the loading-footer fields and
	 * the indicator spans, and itemType and spanTextTop decide which of them are read.
	 */
	public static class AskAdapterItemBean {
		public String addtime;
		public String tip_date;
		public int state;
		public String stateText;
		public CharSequence requestIdChar;
		public CharSequence title;
		public String update_date;
		public long requestId;
		public String replydate;
		public HashMap<Integer, List<RequestUserInfoImpl>> users;
		public RequestInfoImpl requestInfo;
		public int userRole;
		public String content;
		public int loadingState;
		public String loadingText;
		public int itemType;
		public SpannableString spanTextTop;
		public SpannableString spanTextBottom;
		public String finishdate;
		public String lasttime;

		/**
		 * Two beans are equal when their requestId matches, so indexOf or remove(Object) on a list
		 * find a row by request id. A non-bean argument falls back to identity comparison.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof AskAdapterItemBean) {
				return this.requestId == ((AskAdapterItemBean) o).requestId;
			}
			return super.equals(o);
		}
	}

	/**
	 * Called when the loading footer's text is tapped; if no listener is set, the tap does
	 * nothing.
	 */
	public interface OnLoadingBtnClickListener {
		void onLoadingBtnClick();

	}

	private OnLoadingBtnClickListener loadingBtnClickListener;

	private final int imageViewSize = 75;
	private Context context;
	private ImageFetcher imageFetcher;
	/**
	 * Side length passed to setBounds for the alert icon on the title, read once from an integer
	 * resource.
	 */
	private int work_state_icon_size;
	/**
	 * When true, isEnabled treats the last row as the loading footer and disables it.
	 */
	private boolean isDisplyBottomLoadingBar = true;

	public AssemblyStateAdapter(FragmentActivity context) {
		super(context);
		this.init(context);
	}

	private void init(FragmentActivity context) {
		this.context = context;
		this.initHead();
		this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		this.work_state_icon_size = context.getResources().getInteger(R.integer.work_state_icon_size);
	}

	/**
	 * View-type ids must lie in 0 to getViewTypeCount() - 1, which is why they are 0 and 1 with a
	 * count of 2.
	 */
	private final int ITEM_TYPE_INDICATE = 0;
	private final int ITEM_TYPE_NORMAL = 1;

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).spanTextTop != null ? ITEM_TYPE_INDICATE : ITEM_TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void setList(List<AskAdapterItemBean> list) {
		// The given items are copied into mList. No notifyDataSetChanged is issued here, so the
		// list redraws only when something else triggers it.
		mList.clear();
		mList.addAll(list);
	}

	public OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	@Override
	protected View getView(int position) {
		View view;
		// Each holder only has the widgets of its own layout: indicator holders fill tvTop and
		// tvBottom, and normal holders fill the rest.
		if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
			view = getIndicatorView();
		} else {
			StateItemHolder holder = new StateItemHolder();
			view = mInflater.inflate(R.layout.fragment_ask_state_list_item, null);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
			holder.ask_title_tv = (TextView) view.findViewById(R.id.ask_title_tv);
			holder.ask_people_tv = (TextView) view.findViewById(R.id.ask_people_tv);
			holder.ask_updatetime_tv = (TextView) view.findViewById(R.id.ask_updatetime_tv);
			holder.ask_steptip_tv = (TextView) view.findViewById(R.id.ask_steptip_tv);
			holder.ask_num_tv = (TextView) view.findViewById(R.id.ask_num_tv);
			holder.ask_people_tip_tv = (TextView) view.findViewById(R.id.ask_people_tip_tv);
			holder.request_notifies_count_tv = (TextView) view.findViewById(R.id.request_notifies_count_tv);
			holder.ask_beRequestUser_tv = (TextView) view.findViewById(R.id.ask_beRequestUser_tv);
			holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
			holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
			// The listener field is read at tap time, so a listener set after rows exist still
			// takes effect.
			holder.loading_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingBtnClickListener != null) {
						loadingBtnClickListener.onLoadingBtnClick();
					}
				}
			});
			holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
			holder.loading_container = (RelativeLayout) view.findViewById(R.id.loading_container);
			holder.ivShareSelect = (ImageView) view.findViewById(R.id.ivShareSelect);
			view.setTag(holder);
		}
		return view;
	}

	class StateItemHolder {
		public TextView tvTop;
		public TextView tvBottom;

		JumpImageView photo_iv;
		TextView ask_title_tv;
		TextView ask_people_tv;
		TextView ask_updatetime_tv;
		TextView ask_steptip_tv;
		TextView ask_num_tv;
		TextView ask_people_tip_tv;
		TextView request_notifies_count_tv;
		TextView ask_beRequestUser_tv;

		ProgressBar loading_progressbar;// 加载进度条
		TextView loading_text;// 加载状态提示文本
		RelativeLayout content_container; // 请示、工作数据容器
		RelativeLayout loading_container; // 加载状态提示容器
		ImageView ivShareSelect;
	}

	private View getIndicatorView() {
		View view = mInflater.inflate(R.layout.listview_indicator, null);
		StateItemHolder holder = new StateItemHolder();
		holder.tvTop = (TextView) view.findViewById(R.id.tvTop);
		holder.tvBottom = (TextView) view.findViewById(R.id.tvBottom);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(StateItemHolder holder, AskAdapterItemBean info, int position) {
		// The type is recomputed from the bean, so the holder used matches the layout that getView
		// inflated for it.
		if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
			fillIndicatorView(holder, info);
		} else {

			// itemType 0 shows the request content and hides the footer, and itemType 1 does the
			// reverse. Any other value changes only the share icon below.
			if (info.itemType == 0) {
				holder.content_container.setVisibility(View.VISIBLE);
				holder.loading_container.setVisibility(View.GONE);
				// The badge is hidden first and shown again further down only when the new-tip
				// count is positive.
				holder.request_notifies_count_tv.setVisibility(View.GONE);

				holder.ask_title_tv.setText(info.title);
				holder.ask_num_tv.setText(info.requestIdChar);
				// requestInfo and users must be non-null for content rows, because both are
				// dereferenced without checks.
				holder.ask_num_tv.setCompoundDrawables(getClientIcon(info.requestInfo.getClient()), null, null, null);
				holder.ask_people_tip_tv.setText("请示人:");

				// Only the first user of each role list is shown. A missing or empty list yields a
				// blank name.
				List<RequestUserInfoImpl> tusers = info.users.get(RequestUserRole.REQUESTUSER.getValue());
				List<RequestUserInfoImpl> busers = info.users.get(RequestUserRole.BEIREQUESTUSER.getValue());

				RequestUserInfoImpl firstUserInfo = null;
				if (tusers != null && tusers.size() > 0) {
					firstUserInfo = tusers.get(0);
				}
				RequestUserInfoImpl bUserInfo = null;
				if (busers != null && busers.size() > 0) {
					bUserInfo = busers.get(0);
				}
				holder.ask_beRequestUser_tv.setText((bUserInfo != null) ? "被请示人:" + bUserInfo.getUsername() : "");
				holder.ask_people_tv.setText(firstUserInfo != null ? firstUserInfo.getUsername() : "");
				holder.ask_updatetime_tv.setText(info.update_date);

				// Completed and DutyCompleted share the finished colour; every other state uses
				// the unfinished one.
				if (info.state == RequestState.Completed.getValue()
						|| info.state == RequestState.DutyCompleted.getValue()) {
					holder.ask_steptip_tv.setTextColor(context.getResources().getColor(R.color.text_finish));
				} else {
					holder.ask_steptip_tv.setTextColor(context.getResources().getColor(R.color.text_unfinish));
				}
				// Icons are cleared first, so an alert flag other than 1, 2 or 3 leaves the title
				// without one. setCompoundDrawables draws with each drawable's own bounds, which
				// is why every icon gets setBounds with work_state_icon_size.
				holder.ask_title_tv.setCompoundDrawables(null, null, null, null);
				if (info.requestInfo.getAlertflag() == 1) {
					Drawable d = context.getResources().getDrawable(R.drawable.no);
					d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
					holder.ask_title_tv.setCompoundDrawables(d, null, null, null);
				} else if (info.requestInfo.getAlertflag() == 2) {
					Drawable d = context.getResources().getDrawable(R.drawable.yes_small);
					d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
					holder.ask_title_tv.setCompoundDrawables(d, null, null, null);
				} else if (info.requestInfo.getAlertflag() == 3) {
					Drawable d = context.getResources().getDrawable(R.drawable.task_3);
					d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
					holder.ask_title_tv.setCompoundDrawables(d, null, null, null);
				}
				holder.ask_steptip_tv.setText("(" + info.stateText + ")");

				// Without a first requester the photo view is hidden. A blank avatar falls
				// back to the sex-based default head.
				holder.photo_iv.setVisibility(firstUserInfo != null ? View.VISIBLE : View.INVISIBLE);
				if (firstUserInfo != null) {
					// head is the sex-based fallback. A non-blank avatar is loaded from the avatar
					// plus ".90.png", so "u12" becomes "u12.90.png".
					Drawable head = getHead(firstUserInfo.getSex());
					holder.photo_iv.setUserId(firstUserInfo.getUserId());
					if (firstUserInfo.getAvatar() != null && !firstUserInfo.getAvatar().trim().isEmpty()) {
						loadUserImageHeader(firstUserInfo.getAvatar() + ".90.png", holder.photo_iv,
								firstUserInfo.getSex());
					} else {
						holder.photo_iv.setImageDrawable(head);
					}
				}
				if (info.requestInfo.getNewTipCount() > 0) {
					holder.request_notifies_count_tv.setVisibility(View.VISIBLE);
					holder.request_notifies_count_tv.setText(info.requestInfo.getNewTipCount() + "");
				}
			} else if (info.itemType == 1) {
				holder.content_container.setVisibility(View.GONE);
				holder.loading_container.setVisibility(View.VISIBLE);
				// Inside the footer, loadingState 1 hides the whole container. -1 shows only the
				// text, and any other value shows both the progress bar and the text.
				if (info.loadingState == 1) {
					holder.loading_container.setVisibility(View.GONE);
				}
				else if (info.loadingState == -1) {
					holder.loading_progressbar.setVisibility(View.GONE);
					holder.loading_text.setVisibility(View.VISIBLE);
					holder.loading_text.setText(info.loadingText);
				}
				else {
					holder.loading_progressbar.setVisibility(View.VISIBLE);
					holder.loading_text.setVisibility(View.VISIBLE);
					holder.loading_text.setText(info.loadingText);
				}
			}
			// The share highlight is keyed by list position, not request id, so it follows
			// whichever bean sits at selectShareItem.
			if (selectShareItem == position) {
				holder.ivShareSelect.setVisibility(View.VISIBLE);
			} else {
				holder.ivShareSelect.setVisibility(View.GONE);
			}
		}
	}

	private void fillIndicatorView(StateItemHolder holder, AskAdapterItemBean item) {
		// Both views are emptied before appending, so appended spans never pile up on text already
		// there. The bottom view stays empty when spanTextBottom is null.
		holder.tvBottom.setText("");
		holder.tvTop.setText("");
		holder.tvTop.append(item.spanTextTop);
		if (item.spanTextBottom != null) {
			holder.tvBottom.append(item.spanTextBottom);
		}
	}

	public boolean isDisplyBottomLoadingBar() {
		return isDisplyBottomLoadingBar;
	}

	public void setDisplyBottomLoadingBar(boolean isDisplyBottomLoadingBar) {
		this.isDisplyBottomLoadingBar = isDisplyBottomLoadingBar;
	}

	@Override
	public boolean isEnabled(int position) {
		// If the bar is hidden, every row is enabled. If it is shown, the last position is the
		// footer and is disabled: with 6 beans, position 5 returns false. Other rows are disabled
		// only when they carry a bottom span.
		if (!isDisplyBottomLoadingBar) {
			return true;
		}
		if (position == mList.size() - 1) {
			return false;
		}
		return mList.get(position).spanTextBottom == null;

	};

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position.
		return false;
	}

	/**
	 * 方法说明：显示红点
	 * 
	 */
	public void showBadgeNum(int num, int moudleId, int operation) {
		if (mList == null)
			return;
		// Counts come from the notification provider for the given module, keyed by request id,
		// and the long requestId is narrowed to int for the lookup. SparseIntArray.get returns 0
		// for a missing key, so items with no entry get their count set to 0.
		INotificationProvider provider = DBHelper.getInstance().getProvider(INotificationProvider.class);
		SparseIntArray catalogs = provider.getNotificationByModuleId(moudleId);
		for (AskAdapterItemBean askItem : mList) {
			Integer taskId = catalogs.get((int) askItem.requestId);
			if (taskId != null && askItem.requestInfo != null) {
				askItem.requestInfo.setNewTipCount(taskId);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 方法说明: 增加指示器
	 * 
	 */
	public void addIndicator(AskAdapterItemBean item) {
		if (mList == null)
			return;
		// The indicator goes in at position 0, which shifts every existing row down by one.
		mList.add(0, item);
		notifyDataSetChanged();

	}

	/**
	 * 方法说明： 增加新的通知记录
	 * 
	 */
	public void addNewNotification(int requestId) {
		if (mList != null) {
			int size = mList.size();
			// Only the first bean whose requestInfo id matches is incremented. The list is
			// refreshed even when nothing matches.
			for (int i = 0; i < size; i++) {
				RequestInfoImpl info = mList.get(i).requestInfo;
				if (info != null && info.getId() == requestId) {
					info.setNewTipCount(info.getNewTipCount() + 1);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 方法说明： 设置新数据
	 * 
	 */
	public void setNewNotification(int requestId, int count) {
		if (mList != null) {
			int size = mList.size();
			for (int i = 0; i < size; i++) {
				// Replaces the count of the first matching request rather than adding to it.
				RequestInfoImpl info = mList.get(i).requestInfo;
				if (info != null && info.getId() == requestId) {
					info.setNewTipCount(count);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Position in mList of the row that shows the share check, or -1 for none.
	 */
	private int selectShareItem = -1;

	public void selectShareItem(int id) {
		// Refreshes only when the selection actually changes.
		if (selectShareItem != id) {
			selectShareItem = id;
			notifyDataSetChanged();
		}
	};

	public AskAdapterItemBean getSelectShareItem() {

		// Returns null when nothing is selected or when the stored position is past the end, for
		// example after the list shrank.
		return mList != null && selectShareItem >= 0 && selectShareItem < mList.size() ? mList.get(selectShareItem) : null;
	};

}
