/*
 * Binds a list of help requests to rows of three kinds: indicator rows that show only an item's
 * spanTextTop, loading rows (itemType 1) that show a spinner or a clickable text, and normal rows
 * with title, number, people, tags, state, alert icon, project and update time. getItemViewType
 * picks the layout from spanTextTop, getView inflates it and tags it with a StateItemHolder, and
 * fillView fills that holder from one SeekHelpInfoImpl. The notification, share-selection and
 * indicator methods change items or the selection and then ask for a redraw. The keyword and the
 * MainType flag are read on every fill, so changing them shows on the next redraw.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.CustomTagShowActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.base.widget.JumpImageView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SeekHelpsAdapter extends
		BaseAdapter<SeekHelpInfoImpl, SeekHelpsAdapter.StateItemHolder> {

	private final int imageViewSize = 75;
	private Context context;
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private String str_time;

	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

	/**
	 * Width and height given to each alert icon's bounds in fillView, read once from an integer
	 * resource in init.
	 */
	private int work_state_icon_size;

	/**
	 * When non-empty, the request number and title go through
	 * ChatSearchResultAdapter.changeTextBgColor with this text; null or empty shows them plain.
	 */
	private String keyword;

	/**
	 * List position of the row marked for sharing, or -1 for none; addIndicator shifts it when a
	 * row is inserted above.
	 */
	private int selectShareItem = -1;

	public SeekHelpsAdapter(FragmentActivity context) {
		super(context);
		init(context);

	}

	private ImageFetcher imageFetcher;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Called once from the constructor; it must set context and mainType before any fill, since
	 * fillView reads both on every normal row.
	 */
	private void init(FragmentActivity context) {
		this.context = context;
		str_time = context.getResources().getString(R.string.str_ask_item_time);
		initHead();
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		work_state_icon_size = context.getResources().getInteger(
				R.integer.work_state_icon_size);
		mainType = MainType.getObj();
	}

	/**
	 * Holds the child views of one row; indicator rows set only tvTop and tvBottom, normal rows
	 * set every other field and leave those two null.
	 */
	class StateItemHolder {
		public TextView tvTop;
		public TextView tvBottom;
		JumpImageView photo_iv;
		TextView title_tv;

		TextView people_tv;
		TextView help_num_tv;
		TextView updatetime_tv;
		TextView state_tv;
		TextView notifies_count_tv;

		ViewGroup content_container;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
		ImageView ivShareSelect;

		LinearLayout tags_ll;
		TextView tag1_name_tv;
		TextView tag2_name_tv;
		TextView tag3_name_tv;
		ImageView more_tag_iv;

		RelativeLayout rl_workproject;
		TextView tv_workproject;
		TextView beHelpUser_tv;
	}

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	/**
	 * Its holder has only tvTop and tvBottom set, which is all fillIndicatorView touches.
	 */
	private View getIndicatorView() {
		View view = mInflater.inflate(R.layout.listview_indicator, null);
		StateItemHolder holder = new StateItemHolder();
		holder.tvTop = (TextView) view.findViewById(R.id.tvTop);
		holder.tvBottom = (TextView) view.findViewById(R.id.tvBottom);

		view.setTag(holder);
		return view;
	}

	/**
	 * Rows with itemType 1 also take the normal layout, since the type looks only at spanTextTop;
	 * fillView then shows their loading container instead of the content.
	 */
	@Override
	protected View getView(int position) {
		View view;
		if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
			view = getIndicatorView();
		} else {
			StateItemHolder holder = new StateItemHolder();
			// 数据项
			view = mInflater.inflate(R.layout.fragment_seekhelp_list_item, null);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
			holder.notifies_count_tv = (TextView) view
					.findViewById(R.id.notifies_count_tv);
			holder.title_tv = (TextView) view.findViewById(R.id.title_tv);

			holder.people_tv = (TextView) view.findViewById(R.id.people_tv);
			holder.state_tv = (TextView) view.findViewById(R.id.state_tv);
			holder.help_num_tv = (TextView) view.findViewById(R.id.help_num_tv);
			holder.updatetime_tv = (TextView) view
					.findViewById(R.id.updatetime_tv);
			holder.ivShareSelect = (ImageView) view
					.findViewById(R.id.ivShareSelect);
			holder.beHelpUser_tv = (TextView) view
					.findViewById(R.id.beHelpUser_tv);
			holder.content_container = (ViewGroup) view
					.findViewById(R.id.content_container);
			holder.loading_container = (ViewGroup) view
					.findViewById(R.id.loading_container);
			holder.loading_progressbar = (ProgressBar) view
					.findViewById(R.id.loading_progressbar);
			holder.loading_text = (TextView) view
					.findViewById(R.id.loading_text);
			// A tap on the loading text is forwarded to the listener if one is set; with none set
			// the tap does nothing.
			holder.loading_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (loadingBtnClickListener != null) {
						loadingBtnClickListener.onLoadingBtnClick();
					}
				}
			});
			holder.tags_ll = (LinearLayout) view.findViewById(R.id.tags_ll);
			holder.tag1_name_tv = (TextView) view
					.findViewById(R.id.tag1_name_tv);
			holder.tag2_name_tv = (TextView) view
					.findViewById(R.id.tag2_name_tv);
			holder.tag3_name_tv = (TextView) view
					.findViewById(R.id.tag3_name_tv);
			holder.more_tag_iv = (ImageView) view
					.findViewById(R.id.more_tag_iv);

			holder.rl_workproject = (RelativeLayout) view
					.findViewById(R.id.rl_workproject);
			holder.tv_workproject = (TextView) view
					.findViewById(R.id.tv_workproject);

			view.setTag(holder);
		}
		return view;
	}

	/**
	 * Type values must stay within 0 to getViewTypeCount() minus 1, which is 0 or 1 here.
	 */
	private final int ITEM_TYPE_INDICATE = 0;
	private final int ITEM_TYPE_NORMAL = 1;

	/**
	 * Any item with a non-null spanTextTop is an indicator row, whatever its itemType.
	 */
	@Override
	public int getItemViewType(int position) {
		return mList.get(position).spanTextTop != null ? ITEM_TYPE_INDICATE
				: ITEM_TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Both lines are cleared and spanTextTop is appended, so a styled span keeps its styling;
	 * tvBottom stays empty.
	 */
	private void fillIndicatorView(StateItemHolder holder,
			SeekHelpInfoImpl item) {
		holder.tvBottom.setText("");
		holder.tvTop.setText("");

		holder.tvTop.append(item.spanTextTop);

	}

	/**
	 * Normal rows reset every optional view (tags, count, icons, people texts) before setting it,
	 * so nothing from an earlier fill of the same holder stays visible.
	 */
	@Override
	protected void fillView(StateItemHolder holder, SeekHelpInfoImpl info, int position) {
		if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
			fillIndicatorView(holder, info);
		} else if (info.itemType == 1) {
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);

			// loadingState 1 hides the whole loading area, -1 shows only the text, and any other
			// value shows both the spinner and the text.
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

		} else {
			// Up to three tags get their own text view; a name longer than six characters is cut,
			// e.g. a 9-character name becomes its first 6 characters plus "...".
			holder.tags_ll.setVisibility(View.GONE);
			if (info.tagInfos != null && info.tagInfos.size() > 0) {
				holder.tags_ll.setVisibility(View.VISIBLE);
				int cc = info.tagInfos.size();
				holder.tag1_name_tv.setVisibility(View.GONE);
				holder.tag2_name_tv.setVisibility(View.GONE);
				holder.tag3_name_tv.setVisibility(View.GONE);
				holder.more_tag_iv.setVisibility(View.GONE);
				if (cc >= 1) {
					holder.tag1_name_tv.setVisibility(View.VISIBLE);
					String t = info.tagInfos.get(0).name;
					if (t.length() > 6) {
						t = t.substring(0, 6) + "...";
					}
					holder.tag1_name_tv.setText(t);
				}
				if (cc >= 2) {
					holder.tag2_name_tv.setVisibility(View.VISIBLE);
					String t = info.tagInfos.get(1).name;
					if (t.length() > 6) {
						t = t.substring(0, 6) + "...";
					}
					holder.tag2_name_tv.setText(t);
				}
				if (cc >= 3) {
					holder.tag3_name_tv.setVisibility(View.VISIBLE);
					String t = info.tagInfos.get(2).name;
					if (t.length() > 6) {
						t = t.substring(0, 6) + "...";
					}
					holder.tag3_name_tv.setText(t);
				}
				// More than three tags means some are not shown, e.g. 5 tags show the first three
				// plus the more icon.
				if (cc > 3) {
					holder.more_tag_iv.setVisibility(View.VISIBLE);
				}
			}

			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			holder.notifies_count_tv.setVisibility(View.GONE);
			CharSequence askHekpIdChar;
			// The number text is the fixed prefix plus getFormatidstr(), and with a keyword the
			// whole string, prefix included, goes through changeTextBgColor.
			if (!Util.isNullOrEmpty(keyword)) {
				askHekpIdChar = ChatSearchResultAdapter.changeTextBgColor(
						keyword, "编号:" + info.getFormatidstr());
			} else {
				askHekpIdChar = "编号:" + info.getFormatidstr();
			}
			CharSequence titleChar;
			if (!Util.isNullOrEmpty(keyword)) {
				titleChar = ChatSearchResultAdapter.changeTextBgColor(keyword,
						info.getTitle());
			} else {
				titleChar = info.getTitle();
			}
			holder.title_tv.setText(titleChar);
			holder.help_num_tv.setText(askHekpIdChar);
			holder.help_num_tv.setCompoundDrawables(
					getClientIcon(info.getClient()), null, null, null);
			// Only the first user with the REQUEST role is shown; its label prefix depends on
			// whether MainType reports a personal community.
			List<SeekHelpUserInfoImpl> requestUsers = info
					.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
			// With no requester, people_tv is cleared and photo_iv hidden.
			holder.people_tv.setText("");
			holder.photo_iv.setVisibility(requestUsers != null && requestUsers.size() > 0 ? View.VISIBLE : View.INVISIBLE);
			if (requestUsers != null && requestUsers.size() > 0) {
				SeekHelpUserInfoImpl requestUser = requestUsers.get(0);// 取第一个
				if (mainType.isPersonalCommmunity()) {
					holder.people_tv.setText("发起人:" + requestUser.getUserName());
				} else {
					holder.people_tv.setText("求助人:" + requestUser.getUserName());
				}

				// A blank or null avatar shows the sex-based default head; otherwise the avatar
				// path is suffixed, e.g. "p/a" becomes "p/a.90.png", and loaded with the sex
				// passed along.
				Drawable head = getHead(requestUser.getSex());
				holder.photo_iv.setUserId(requestUser.getUserid());
				if (requestUser.getAvator() != null
						&& requestUser.getAvator().trim().length() > 0) {
					String url = requestUser.getAvator() + ".90.png";
					loadUserImageHeader(url, holder.photo_iv,
							requestUser.getSex());
				} else {
					holder.photo_iv.setImageDrawable(head);
				}
			}
			// Personal communities list COPIER users and others list FOR_REQUEST users; both show
			// the first name and, for more than one user, a count, e.g. 3 users add the count 3
			// after the name. With no such users the text stays empty.
			holder.beHelpUser_tv.setText("");
			if (mainType.isPersonalCommmunity()) {
				List<SeekHelpUserInfoImpl> beRequestUsers = info
						.getHelpUser(SeekHelpUserRole.COPIER.getValue());
				if (beRequestUsers != null && beRequestUsers.size() > 0) {
					SeekHelpUserInfoImpl brequestUser = beRequestUsers.get(0);// 取第一个
					holder.beHelpUser_tv
							.setText("参与者:"
									+ (beRequestUsers.size() > 1 ? brequestUser
											.getUserName()
											+ "等"
											+ beRequestUsers.size()
											+ "人"
											: brequestUser.getUserName()));
				}
			} else {
				List<SeekHelpUserInfoImpl> beRequestUsers = info
						.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
				if (beRequestUsers != null && beRequestUsers.size() > 0) {
					SeekHelpUserInfoImpl brequestUser = beRequestUsers.get(0);// 取第一个
					holder.beHelpUser_tv
							.setText("被求助人:"
									+ brequestUser.getUserName()
									+ (beRequestUsers.size() > 1 ? "等"
											+ beRequestUsers.size() + "人" : ""));
				}
			}
			// A request counts as finished when its state value is Completed or DutyCompleted, or
			// its state text equals Completed's name or one fixed label; this choice only sets the
			// text color.
			if (info.getState() == SeekHelpState.Completed.getValue()
					|| info.getState() == SeekHelpState.DutyCompleted.getValue()
					|| SeekHelpState.Completed.getName().equals(
							info.getStatetext())
					|| "认定已完成".equals(info.getStatetext())) {
				holder.state_tv.setTextColor(context.getResources().getColor(
						R.color.text_finish));
			} else {
				holder.state_tv.setTextColor(context.getResources().getColor(
						R.color.text_unfinish));
			}

			// Cleared first so that an alertflag other than 1, 2 or 3 leaves the title without an
			// icon; each icon gets explicit square bounds because setCompoundDrawables draws
			// nothing for a drawable without bounds.
			holder.title_tv.setCompoundDrawables(null, null, null, null);

			// 看求助的预警状态
			if (info.getAlertflag() == 1) {
				Drawable d = context.getResources()
						.getDrawable(R.drawable.no);
				d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
				holder.title_tv.setCompoundDrawables(d, null, null, null);
			} else if (info.getAlertflag() == 2) {
				Drawable d = context.getResources().getDrawable(
						R.drawable.yes_small);
				d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
				holder.title_tv.setCompoundDrawables(d, null, null, null);

			} else if (info.getAlertflag() == 3) {
				Drawable d = context.getResources()
						.getDrawable(R.drawable.task_3);
				d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
				holder.title_tv.setCompoundDrawables(d, null, null, null);
			}

			// Personal communities hide the state text, though its color is still set above.
			if (mainType.isPersonalCommmunity()) {// 个人工作圈精简一下
				holder.state_tv.setText(null);
			} else {
				holder.state_tv.setText("(" + info.getStatetext() + ")");
			}

			// notifies_count_tv was hidden earlier in this fill, so a zero or negative count
			// leaves it hidden.
			if (info.getNewTipCount() > 0) {
				holder.notifies_count_tv.setVisibility(View.VISIBLE);
				holder.notifies_count_tv.setText(info.getNewTipCount() + "");
			}

			// The project line is hidden for a null or empty projecttitle; a projectcount above 1
			// is appended, e.g. 4 adds the count 4 after the title.
			if (!TextUtils.isEmpty(info.projecttitle)) {
				holder.rl_workproject.setVisibility(View.VISIBLE);
				String projecttitle;
				if (info.projectcount > 1) {
					projecttitle = "工作事项:  " + info.projecttitle + " 等"
							+ info.projectcount + "个";
				} else {
					projecttitle = "工作事项:  " + info.projecttitle;
				}
				holder.tv_workproject.setText(projecttitle);
			} else {
				holder.rl_workproject.setVisibility(View.GONE);
			}

			// The update time must match the pattern yyyy-MM-dd HH:mm:ss.SSS; a null or unparsable
			// value throws, is caught here, and leaves the time text empty.
			String updatetime = "";
			try {
				Calendar cal = Calendar.getInstance();
				Date d = sdf.parse(info.getUpdatetime());
				cal.setTime(d);
				updatetime = Util.showTime(cal, "");
			} catch (Exception e) {
				e.printStackTrace();

			}

			// 格式化时间显示
			holder.updatetime_tv.setText(updatetime);

			// Only the row whose position equals selectShareItem shows the share mark, so -1 marks
			// none.
			if (selectShareItem == position) {
				holder.ivShareSelect.setVisibility(View.VISIBLE);
			} else {
				holder.ivShareSelect.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Opens CustomTagShowActivity for one request, passing a title, the id as task_id and module
	 * 15.
	 */
	private void showCustomTag(long id) {
		Intent intent = new Intent(context, CustomTagShowActivity.class);

		intent.putExtra("title", "标签");
		intent.putExtra("task_id", id);
		intent.putExtra("module", 15);
		context.startActivity(intent);
	}

	/**
	 * Copies per-id counts for moduleId from the notification provider onto matching items. Items
	 * whose id is not in the map, and items whose count is currently 0, keep their count, so only
	 * badges already shown are updated. With a null list nothing happens, not even a redraw.
	 */
	public void showBadgeNum(int num, int moduleId, int show) {
		if (mList != null) {
			INotificationProvider provider = DBHelper.getInstance().getProvider(
					INotificationProvider.class);
			SparseIntArray catalogs = provider
					.getNotificationByModuleId(moduleId);
			for (SeekHelpInfoImpl seekItem : mList) {

				// indexOfKey is checked first because SparseIntArray.get returns 0 for a missing
				// key, which could not be told apart from a stored 0.
				Integer taskId = catalogs.indexOfKey(seekItem.getAskHelpId()) >= 0 ? catalogs
						.get(seekItem.getAskHelpId()) : null;
				if (taskId != null) {
					if (seekItem.getNewTipCount() == 0)
						continue;
					seekItem.setNewTipCount(taskId);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Loading rows (itemType 1) are disabled; every other row, indicators included, is enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		return mList.get(position).itemType != 1;
	}

	/**
	 * Returning false tells the list that some rows may be disabled, so isEnabled is consulted per
	 * row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Adds one to the count of the first item with this id; later items with the same id are left
	 * alone. The redraw runs even when nothing matched or the list is null.
	 */
	public void addNewNotification(int id) {
		if (mList != null) {
			int size = mList.size();
			for (int i = 0; i < size; i++) {

				SeekHelpInfoImpl info = mList.get(i);
				if (info != null && info.getAskHelpId() == id) {

					info.setNewTipCount(info.getNewTipCount() + 1);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Same search as addNewNotification, but replaces the count with the given value.
	 */
	public void setNewNotification(int id, int count) {
		if (mList != null) {
			int size = mList.size();
			for (int i = 0; i < size; i++) {

				SeekHelpInfoImpl info = mList.get(i);
				if (info != null && info.getAskHelpId() == id) {

					info.setNewTipCount(count);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 选择要分享的项目
	 * 
	 * @param selectShareItem
	 */
	public void selectShareItem(int selectShareItem) {
		// Redraws only when the selection actually changes.
		if (this.selectShareItem != selectShareItem) {
			this.selectShareItem = selectShareItem;
			notifyDataSetChanged();
		}
	}

	/**
	 * The stored index is used as is, so it must still lie within mList when this is called.
	 */
	public SeekHelpInfoImpl getSelectShareItem() {
		return mList != null && selectShareItem != -1 ? mList
				.get(selectShareItem) : null;
	}

	MainType mainType;

	/**
	 * Inserts at the top; a selection moves down by one so it keeps pointing at the same item,
	 * e.g. 2 becomes 3, while -1 stays -1. With a null list the item is dropped.
	 */
	public void addIndicator(SeekHelpInfoImpl item) {
		if (mList != null) {
			mList.add(0, item);
			if (selectShareItem != -1) {
				selectShareItem++;
			}
			notifyDataSetChanged();
		}
	}

}
