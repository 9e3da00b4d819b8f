package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.CustomTagShowActivity;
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

public class RequestStateAdapter extends
		BaseAdapter<RequestStateAdapter.AskAdapterItemBean, RequestStateAdapter.StateItemHolder> {
	private Context context;
	private ImageFetcher imageFetcher;
	private int work_state_icon_size;
	// 头像的大小
	private final int imageViewSize = 75;
	private boolean isDisplyBottomLoadingBar = true;
	
	private final int ITEM_TYPE_INDICATE = 0; // 头部列表
	private final int ITEM_TYPE_NORMAL = 1; // 正常条目
	
	private int selectShareItem = -1;

	public RequestStateAdapter(FragmentActivity context) {
		super(context);
		init(context);
	}

	private void init(FragmentActivity context) {
		this.context = context;
		initHead();
		 imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		// Read once at construction and used as the size of the title alert icons.
		work_state_icon_size = context.getResources().getInteger(R.integer.work_state_icon_size);
	}

	@Override
	public int getItemViewType(int position) {
		// 0 显示列表顶部提示
		if(mList.get(position).spanTextTop != null){
			return ITEM_TYPE_INDICATE;
		}else{
			return ITEM_TYPE_NORMAL;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public void setList(List<AskAdapterItemBean> list) {
		// Replaces the contents in place. This method does not call notifyDataSetChanged itself.
		mList.clear();
		mList.addAll(list);
	}

	private OnLoadingBtnClickListener loadingBtnClickListener;

	public OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	@Override
	protected View getView(int position) {
		View view = null;
		// 加载标题栏
		if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
			// 添加listview的头部标题
			view = getIndicatorView();
		} else {// 加载列表内容
			StateItemHolder holder = new StateItemHolder();
			view = mInflater.inflate(R.layout.fragment_ask_state_list_item,
					null);
			holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
			holder.ask_title_tv = (TextView) view.findViewById(R.id.ask_title_tv);
			holder.ask_people_tv = (TextView) view.findViewById(R.id.ask_people_tv);
			holder.ask_updatetime_tv = (TextView) view
					.findViewById(R.id.ask_updatetime_tv);
			holder.ask_steptip_tv = (TextView) view
					.findViewById(R.id.ask_steptip_tv);
			holder.ask_num_tv = (TextView) view.findViewById(R.id.ask_num_tv);
			holder.ask_people_tip_tv = (TextView) view
					.findViewById(R.id.ask_people_tip_tv);
			holder.request_notifies_count_tv = (TextView) view
					.findViewById(R.id.request_notifies_count_tv);
			holder.ask_beRequestUser_tv = (TextView) view
					.findViewById(R.id.ask_beRequestUser_tv);
			holder.loading_progressbar = (ProgressBar) view
					.findViewById(R.id.loading_progressbar);
			holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
			holder.loading_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // The listener is optional. A tap does nothing until one is set.
					 if(loadingBtnClickListener != null){
						 loadingBtnClickListener.onLoadingBtnClick();
					 }
				}
			});
			holder.content_container = (RelativeLayout) view
					.findViewById(R.id.content_container);
			holder.loading_container = (RelativeLayout) view
					.findViewById(R.id.loading_container);

			holder.ivShareSelect = (ImageView) view.findViewById(R.id.ivShareSelect);
			
			//自定义数据 标签
			holder.tags_ll = (LinearLayout)view.findViewById(R.id.tags_ll);
			holder.tag1_name_tv = (TextView)view.findViewById(R.id.tag1_name_tv);
			holder.tag2_name_tv = (TextView)view.findViewById(R.id.tag2_name_tv);
			holder.tag3_name_tv = (TextView)view.findViewById(R.id.tag3_name_tv);
			holder.more_tag_iv = (ImageView)view.findViewById(R.id.more_tag_iv);
			
			holder.tv_workproject=(TextView) view.findViewById(R.id.tv_workproject);
			holder.rl_workproject=(RelativeLayout) view.findViewById(R.id.rl_workproject);

			view.setTag(holder);
		}
		return view;
	}

	// 获取listview的头部标识
	private View getIndicatorView() {
		View view;
		view = mInflater.inflate(R.layout.listview_indicator, null);

		StateItemHolder holder = new StateItemHolder();
		holder.tvTop = (TextView) view.findViewById(R.id.tvTop);
		holder.tvBottom = (TextView) view.findViewById(R.id.tvBottom);
		view.setTag(holder);
		return view;
	}

	class StateItemHolder {
		TextView ask_title_tv, ask_people_tv, ask_updatetime_tv;
		TextView ask_steptip_tv, ask_num_tv, ask_people_tip_tv,request_notifies_count_tv,ask_beRequestUser_tv;
		JumpImageView photo_iv;
		
		ProgressBar loading_progressbar;
		TextView loading_text;
		RelativeLayout content_container;
		RelativeLayout loading_container;
		ImageView ivShareSelect;

		RelativeLayout rl_workproject;
		public TextView tvTop;
		public TextView tvBottom;
		
		//自定义字段
		LinearLayout tags_ll;
		TextView tag1_name_tv;
		TextView tag2_name_tv;
		TextView tag3_name_tv;
		ImageView more_tag_iv;

		TextView tv_workproject;
	}

	static public class AskAdapterItemBean {
		public CharSequence title;
		public String content;
		public String projectid;
		public String projecttitle;
		public int projectcount;

		public String replydate;
		public String lasttime;
		public String addtime;
		public String finishdate;
		public int rank;
		public String categoryname;
		public int categoryid;

		public String update_date;

		public String stateText;
		public CharSequence requestIdChar;
		public long requestId;
		public HashMap<Integer, List<RequestUserInfoImpl>> users;
		public RequestInfoImpl requestInfo;
		public String tip_date;
		public int state;
		public int userRole;

		public int itemType; // 加载类型
		/**
		 * 0 means loading, 1 means loaded, and -1 means the load failed. Only used when itemType
		 * is 1.
		 */
		public int loadingState; // 0 : 无状态 1:加载成功 -1:加载失败
		public String loadingText; // loading条的描述
		/**
		 * Non-null only on the header row. Its presence alone decides the row type.
		 */
		public SpannableString spanTextTop; // 列表顶部显示float indicator
		/**
		 * Non-null marks a row that isEnabled treats as unclickable while the bottom bar is shown.
		 */
		public SpannableString spanTextBottom; // 列表 拉倒最底部更多按钮

		@Override
		public boolean equals(Object o) {
			// Two beans are equal when their requestId values match. For any other object it falls
			// back to Object.equals.
			if (o instanceof AskAdapterItemBean) {
				return this.requestId == ((AskAdapterItemBean) o).requestId;
			} else {
				return super.equals(o);
			}
		}
	}
 
	private void showCustomTag(long id)
	{
		Intent intent = new Intent(context, CustomTagShowActivity.class);
		intent.putExtra("title", "标签");
		intent.putExtra("task_id", id);
		intent.putExtra("module", 4);
		context.startActivity(intent);
	}

	@Override
	protected void fillView(StateItemHolder holder, AskAdapterItemBean info,
			int position) {
		// 1 填充标题栏 空间
		if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
			fillIndicatorView(holder, info);
		} else {
			// itemType 0 is a request row and 1 is the loading row. Each branch shows its own
			// container and hides the other.
			if (info.itemType == 0) {
				holder.content_container.setVisibility(View.VISIBLE);
				holder.loading_container.setVisibility(View.GONE);
				// Hidden first because the row may be reused. It is shown again below only when
				// the new-tip count is above 0.
				holder.request_notifies_count_tv.setVisibility(View.GONE);
				holder.ask_title_tv.setText(info.title);
				holder.ask_num_tv.setText(info.requestIdChar);
				Drawable clientDrawable = getClientIcon(info.requestInfo
						.getClient());
				holder.ask_num_tv.setCompoundDrawables(clientDrawable, null,
						null, null);
				holder.ask_people_tip_tv.setText("请示人:");
				List<RequestUserInfoImpl> tusers = info.users
						.get(RequestUserRole.REQUESTUSER.getValue());
				List<RequestUserInfoImpl> busers = info.users
						.get(RequestUserRole.BEIREQUESTUSER.getValue());
				List<RequestUserInfoImpl> gtusers = info.users
						.get(RequestUserRole.JOINEQUESTUSER.getValue());
				int len_gtusers = 0;
				if (gtusers != null && gtusers.size() > 0) {
					len_gtusers = gtusers.size();
				}
				RequestUserInfoImpl firstUserInfo = null;
				if (tusers != null && tusers.size() > 0) {
					firstUserInfo = tusers.get(0);
				}
				RequestUserInfoImpl bUserInfo = null;
				if (busers != null && busers.size() > 0) {
					bUserInfo = busers.get(0);
				}
				// The text is cleared first and only filled when the asked-user list exists. An
				// empty list leaves it as "".
				holder.ask_beRequestUser_tv.setText("");
				if (busers != null) {
					// The count covers both the users asked and the users who joined. For example,
					// 2 asked and 1 joined shows the first name followed by "等3人".
					int total_len = busers.size() + len_gtusers;
					String s = "";
					if (bUserInfo != null) {
						s = total_len > 1 ? "被请示人:"
								+ bUserInfo.getUsername() + " 等" + total_len + "人"
								: "被请示人:" + bUserInfo.getUsername();
					}
					holder.ask_beRequestUser_tv.setText(s);
				}

				holder.ask_people_tv.setText(firstUserInfo != null ? firstUserInfo
						.getUsername() : "");
				holder.ask_updatetime_tv.setText(info.update_date);
				// Completed and DutyCompleted both use the finished colour. Every other state uses
				// the unfinished colour.
				if (info.state == RequestState.Completed.getValue()
						|| info.state == RequestState.DutyCompleted.getValue()) {
					// 完成
					holder.ask_steptip_tv.setTextColor(context.getResources()
							.getColor(R.color.text_finish));
				} else {
					holder.ask_steptip_tv.setTextColor(context.getResources()
							.getColor(R.color.text_unfinish));
				}
				//未读标识 提醒标识
                //无提醒
				holder.ask_title_tv.setCompoundDrawables(null, null, null, null);
				if(info.requestInfo.getAlertflag() == 1)
                {
                	Drawable d = context.getResources().getDrawable(R.drawable.no);
                	// setCompoundDrawables draws nothing unless bounds are set, so the icon is
                	// sized to work_state_icon_size on both sides.
                	d.setBounds(0, 0,  work_state_icon_size, work_state_icon_size);
                	holder.ask_title_tv.setCompoundDrawables(d, null, null, null);
                }
                else
                	//灰色提醒
                 if(info.requestInfo.getAlertflag() == 2)
                 {
                 	Drawable d = context.getResources().getDrawable(R.drawable.yes_small);
                 	d.setBounds(0, 0,  work_state_icon_size, work_state_icon_size);
                     holder.ask_title_tv.setCompoundDrawables(d, null, null, null);
                 }
                 else
                	//蓝色提醒
                      if(info.requestInfo.getAlertflag() == 3)
                      {
                    	Drawable d = context.getResources().getDrawable(R.drawable.task_3);
                     	d.setBounds(0, 0,  work_state_icon_size, work_state_icon_size);
                          holder.ask_title_tv.setCompoundDrawables(d, null, null, null);
                      }
				holder.ask_steptip_tv.setText("(" + info.stateText + ")");
				holder.photo_iv.setVisibility(firstUserInfo != null ? View.VISIBLE : View.INVISIBLE);
				if (firstUserInfo != null) {
					Drawable head = getHead(firstUserInfo.getSex());
					holder.photo_iv.setUserId(firstUserInfo.getUserId());
					// A null or blank avatar uses the default head for the user's sex. Otherwise
					// ".90.png" is appended to the avatar before loading.
					if (firstUserInfo.getAvatar() == null
							|| "".equals(firstUserInfo.getAvatar().trim())) {
						holder.photo_iv.setImageDrawable(head);
					} else {
						loadUserImageHeader(
								firstUserInfo.getAvatar() + ".90.png",
								holder.photo_iv, firstUserInfo.getSex());
					}
				}
				if (info.requestInfo.getNewTipCount() > 0) {
					holder.request_notifies_count_tv.setVisibility(View.VISIBLE);
					holder.request_notifies_count_tv.setText(""
							+ info.requestInfo.getNewTipCount());
				}
				
				
				// 显示标签
				holder.tags_ll.setVisibility(View.GONE);
				if(info.requestInfo.tagInfos!=null && info.requestInfo.tagInfos.size()>0)
				{
					holder.tags_ll.setVisibility(View.VISIBLE);
					int cc = info.requestInfo.tagInfos.size();
					holder.tag1_name_tv.setVisibility(View.GONE);
					holder.tag2_name_tv.setVisibility(View.GONE);
					holder.tag3_name_tv.setVisibility(View.GONE);
					holder.more_tag_iv.setVisibility(View.GONE);
					if(cc>=1)
					{
						holder.tag1_name_tv.setVisibility(View.VISIBLE);
						String t = info.requestInfo.tagInfos.get(0).name;
						// Names longer than 6 characters keep their first 6 plus "...". An
						// 8-character name becomes 6 characters and "...", 9 in all.
						if(t.length()>6)
							t = t.substring(0,6) + "...";
						holder.tag1_name_tv.setText(t);
					}
					if(cc>=2)
					{
						holder.tag2_name_tv.setVisibility(View.VISIBLE);
						String t = info.requestInfo.tagInfos.get(1).name;
						if(t.length()>6)
							t = t.substring(0,6) + "...";

						holder.tag2_name_tv.setText(t);
					}
					if(cc>=3)
					{
						holder.tag3_name_tv.setVisibility(View.VISIBLE);
						String t = info.requestInfo.tagInfos.get(2).name;
						if(t.length()>6)
							t = t.substring(0,6) + "...";

						holder.tag3_name_tv.setText(t);
					}
					// At most three tags are shown. The more icon marks that there are further
					// tags.
					if(cc>3)
					{
						holder.more_tag_iv.setVisibility(View.VISIBLE);
					}
						
				}

			} else if (info.itemType == 1) {
				holder.content_container.setVisibility(View.GONE);
				holder.loading_container.setVisibility(View.VISIBLE);

				// loadingState 1 hides the whole loading row. -1 shows only the text. Any other
				// value shows both the spinner and the text.
				if (info.loadingState == 1) { // 加载正常
					holder.loading_container.setVisibility(View.GONE);
				} else if (info.loadingState == -1) { // 加载失败
					holder.loading_progressbar.setVisibility(View.GONE);
					holder.loading_text.setVisibility(View.VISIBLE);
					holder.loading_text.setText(info.loadingText);
				} else { // 加载中...
					holder.loading_progressbar.setVisibility(View.VISIBLE);
					holder.loading_text.setVisibility(View.VISIBLE);
					holder.loading_text.setText(info.loadingText);
				}
			}
			
			// -1 means nothing is selected. Only the row at selectShareItem shows the share mark.
			if (selectShareItem == position) {
				holder.ivShareSelect.setVisibility(View.VISIBLE);
			} else {
				holder.ivShareSelect.setVisibility(View.GONE);
			}
			
			// 工作事项显示
			if(!TextUtils.isEmpty(info.projecttitle))
			{
				holder.rl_workproject.setVisibility(View.VISIBLE);
				String projecttitle;
				// A count above 1 adds a suffix. For example, 3 projects shows the title followed
				// by "等3个".
				if(info.projectcount>1)
					 projecttitle="工作事项:  "+info.projecttitle+" 等"+info.projectcount+"个";
				else
					projecttitle="工作事项:  "+info.projecttitle;
					
				holder.tv_workproject.setText(projecttitle);
					
			}else
			{
				holder.rl_workproject.setVisibility(View.GONE);
			}
		}
	}

	private void fillIndicatorView(StateItemHolder holder,
			AskAdapterItemBean item) {
		// Both lines are cleared first. Only spanTextTop is appended, so tvBottom stays empty.
		holder.tvBottom.setText("");
		holder.tvTop.setText("");
		holder.tvTop.append(item.spanTextTop);
	}

	public void setDisplyBottomLoadingBar(boolean isDisplyBottomLoadingBar) {
		this.isDisplyBottomLoadingBar = isDisplyBottomLoadingBar;
	}
 
	/**
	 * When the bottom loading bar is shown, the last row and any row carrying spanTextBottom are
	 * not clickable. Otherwise every row is enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		if(isDisplyBottomLoadingBar){
			if (position == mList.size() - 1) {
				return false;
			}
			return mList.get(position).spanTextBottom == null;
		}else{
			return true;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public void showBadgeNum(int num, int moduleId, int show) {
		if (null == mList)
			return;
		INotificationProvider provider = DBHelper.getInstance().getProvider(
				INotificationProvider.class);
		SparseIntArray catalogs = provider.getNotificationByModuleId(moduleId);
		AskAdapterItemBean askItem;
		
		int result;
		for (int i = 0, len = mList.size(); i < len; i++) {
			askItem = mList.get(i);
			// The request id is narrowed to int to use as the key. Rows with no entry read 0, so
			// their new-tip count is reset rather than kept.
			result = catalogs.get((int) askItem.requestId);
			// Rows without requestInfo, such as the header added by addIndicator, are skipped.
			if (askItem.requestInfo != null)
				askItem.requestInfo.setNewTipCount(result);
		}
		notifyDataSetChanged();
	}
	
	/***
	 * 添加一个固定的list头部
	 * @param item
	 */
	public void addIndicator(AskAdapterItemBean item){
		if(mList != null){
			// The header goes in at index 0, so every later row moves down by one.
			mList.add(0, item);
			if (selectShareItem != -1) {
				selectShareItem++;
			}
			notifyDataSetChanged();
		}
	}
	
	public interface OnLoadingBtnClickListener{
		void onLoadingBtnClick();
	}
	
	public void selectShareItem(int position) {
		// Only changes and redraws when the position actually differs.
		if(selectShareItem != position){
			this.selectShareItem = position;
			notifyDataSetChanged();
		}
	}
	
	public AskAdapterItemBean getSelectShareItem() {
		// Returns null when nothing is selected. Otherwise it returns the bean at the stored
		// position.
		if (mList != null && selectShareItem != -1) {
			return mList.get(selectShareItem);
		}
		return null;
	}
}
