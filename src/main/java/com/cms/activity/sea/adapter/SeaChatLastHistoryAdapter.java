package com.cms.activity.sea.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitDeleteChatLastHistoryTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent-chat list with two row types: a search box and history entries. getView inflates a new
 * row and holder on every call, and fillView binds one SeaChatMessageInfo into it.
 */
public class SeaChatLastHistoryAdapter extends
		BaseAdapter<SeaChatMessageInfo, SeaChatLastHistoryAdapter.ChatLastHistoryHolder> {
	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_SEARCH = 1;

	/**
	 * Has to cover both VIEW_TYPE_ITEM and VIEW_TYPE_SEARCH. Each item's viewType must be 0 or 1.
	 */
	private int viewTypeCount = 2;
	private Context context;
	public SeaChatLastHistoryAdapter(FragmentActivity context,
			List<SeaChatMessageInfo> historys) {
		super(context);
		init(context);
		this.context=context;
	}

	public SeaChatLastHistoryAdapter(FragmentActivity activity) {
		this(activity, new ArrayList<SeaChatMessageInfo>());
		this.context=activity;
	}

	private void init(FragmentActivity context) {
		this.defaultGroupIcon = mInflater.getContext().getResources()
				.getDrawable(R.drawable.abc_tab_item_group);
		chatLastHistoryTime = ChatLastHistoryTime.getInstance();
		iUserId = XmppManager.getInstance().getUserId();
	}

	/**
	 * Replaces the whole list with the given entries.
	 */
	public void setHistorys(List<SeaChatMessageInfo> historys) {
		mList.clear();
		addAll(historys);
	}

	public void addHistorys(SeaChatMessageInfo history) {
		this.add(history);
	}

	private ChatLastHistoryTime chatLastHistoryTime;
	private Drawable defaultUserIcon;
	private Drawable defaultGroupIcon;
	private int iUserId;
	private CProgressDialog dialog;

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		SeaChatMessageInfo info = getItem(position);
		return info.viewType;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getView(int position) {
		positi = position;
		View view = mInflater.inflate(
				R.layout.fragment_sea_chat_last_history_item, null, false);
		ChatLastHistoryHolder holder = new ChatLastHistoryHolder();
		int viewType = getItemViewType(position);
		// Any viewType other than VIEW_TYPE_ITEM gets the search box layout.
		if (viewType == VIEW_TYPE_ITEM) {
			view = mInflater.inflate(R.layout.fragment_sea_chat_last_history_item, null,
					false);
			holder.iv_history_icon = (ImageView) view
					.findViewById(R.id.iv_history_icon);
			holder.tv_history_name = (TextView) view
					.findViewById(R.id.tv_history_name);
			holder.tv_history_lasttime = (TextView) view
					.findViewById(R.id.tv_history_lasttime);
			holder.tv_history_lastmessage = (TextView) view
					.findViewById(R.id.tv_history_lastmessage);
			holder.tv_events_count = (TextView) view
					.findViewById(R.id.tv_events_count);
			holder.rootView = (TouchXYRelativeLayout)view.findViewById(R.id.menu_trl);
		} else {
			view = mInflater.inflate(R.layout.sea_phonebook_seach_box_item, null, false);
			holder.search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
			holder.searchTv = (TextView) view.findViewById(R.id.searchTv);
		}

		view.setTag(holder);
		return view;

	}
	private int positi = 0;
	private SubmitDeleteChatLastHistoryTask submitDeleteChatLastHistoryTask;
	@Override
	protected void fillView(final ChatLastHistoryHolder holder, final SeaChatMessageInfo info,final int position) {
		int viewType = getItemViewType(position);
		if (viewType == VIEW_TYPE_SEARCH) {
			//搜索
			holder.searchTv.setHint("搜索");

		} else {
			holder.tv_history_name.setText(info.messagename);
			holder.tv_history_lastmessage.setText(info.messagetext);
			// shared content: show only the text after the share prefix
			if(!Util.isNullOrEmpty(info.messagetext)){
				// Share messages are split on "||" and need more than two fields. When the message
				// is at least as long as the fixed prefix, everything after the prefix length is
				// used instead of the third field. That text is then split on "|@|": a single part
				// is shown as is, otherwise the second part is shown. All whitespace is removed,
				// e.g. prefix + "a b|@|c d" shows "cd".
				if(info.messagetext.indexOf("@@.@@Share")!=-1){
					String[] strs=info.messagetext.split("\\|\\|");
					if(strs!=null&&strs.length>2){
						String infomessagetext=strs[2];
						if(info.messagetext.length()>="@@.@@Share||来自网络的分享||".length()){
							infomessagetext=info.messagetext.substring("@@.@@Share||来自网络的分享||".length(),info.messagetext.length());
						}
						if(!Util.isNullOrEmpty(infomessagetext)){
							String[] t=infomessagetext.split("\\|@\\|");
							if(t.length==1){
								holder.tv_history_lastmessage.setText(!Util.isNullOrEmpty(t[0])?t[0].replaceAll("\\s*","").trim():null);
							}
							else if(t.length>1){
								holder.tv_history_lastmessage.setText(!Util.isNullOrEmpty(t[1])?t[1].replaceAll("\\s*","").trim():null);
							}
						}

					}
				}
			}

			holder.tv_history_lasttime
					.setText(chatLastHistoryTime.formatDate(info.sendtime));

			// This one sender id always gets the launcher icon, ahead of any avatar.
			if(info.senduserid==4038){
				holder.iv_history_icon.setImageResource(R.drawable.ic_launcher);
			}else{
				// With no avatar, group messages (isgroupmsg == 1) get the group icon. Other
				// messages get a default icon chosen by sex.
				if (Util.isNullOrEmpty(info.avatar)) {

					defaultUserIcon = mContext.getResources().getDrawable(
							getHeadResId(info.sex));
					if (info.isgroupmsg == 1) {
						holder.iv_history_icon.setImageDrawable(defaultGroupIcon);
					} else {
						holder.iv_history_icon.setImageDrawable(defaultUserIcon);
					}
				} else {

					loadUserImageHeader(info.avatar,
							holder.iv_history_icon,info.sex);
				}
			}

			// Counts above 999 show as "999+". The badge is visible only when the count is
			// positive.
			String tipCount = Integer.toString(info.msgcount);
			if (info.msgcount > 999) {
				tipCount = "999+";
			}
			holder.tv_events_count.setText(tipCount);
			holder.tv_events_count.setVisibility(View.GONE);
			if (info.msgcount > 0) {
				holder.tv_events_count.setVisibility(View.VISIBLE);
			}
			holder.rootView.setEnableTouchXY(false);
			holder.rootView.setOnViewLongClickListener(new TouchXYRelativeLayout.OnViewLongClickListener() {
				@Override
				public void onViewLongClick(ViewGroup v, final int x,
						final int y) {
					showContentMenu(holder, info,position, v, x, y);
				}
			});

		}

	}

	private void showContentMenu(final ChatLastHistoryHolder holder,final SeaChatMessageInfo info,
			final int position ,ViewGroup v,final int x, final int y) {
		// 显示Menu
		List<Integer> ids = new ArrayList<Integer>();

		ids.add(R.id.textview_content_menu_delete);
			TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext,
					R.layout.view_context_task_popuser_menu,
					ids.toArray(new Integer[ids.size()]));
			contextMenu
					.setOnContentMenuItemClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int resid = v.getId();
							onContentMenuItemClick(resid, holder,info,position);

						}
					});
			int[] l=new int[2];
			v.getLocationInWindow(l);
			contextMenu.show(v,l[1]-20, 2);

	}

	private void onContentMenuItemClick(int menuId,final ChatLastHistoryHolder holder,SeaChatMessageInfo info,int position) {

		switch (menuId) {
		// The row is removed and the list refreshed at once, without waiting for the delete
		// request. The request's result only shows a toast.
		case R.id.textview_content_menu_delete:
			deleteChatItem(info,position);
			remove( position);
			notifyDataSetChanged();
			break;

		}

	}

	/**
	 * The progress dialog stays up until onSuccess runs. There, a true result shows the success
	 * toast and false the failure toast.
	 */
	private void deleteChatItem(SeaChatMessageInfo info,int position) {

		dialog = new CProgressDialog(mContext);
		dialog.setMsg("正在提交...");
		dialog.show();
		submitDeleteChatLastHistoryTask= new SubmitDeleteChatLastHistoryTask(mContext,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null) {
							dialog.dismiss();
						}

						if (result) {
							Toast.makeText(mContext,"删除成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,"删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
		submitDeleteChatLastHistoryTask.setMessageId(info.messageid);
		submitDeleteChatLastHistoryTask.request();

	}

	/**
	 * Holds the views of both layouts. Only the fields that match the row's view type are set; the
	 * rest stay null.
	 */
	class ChatLastHistoryHolder {

		public ImageView iv_history_icon;
		public TextView tv_events_count;
		public TextView tv_history_lastmessage;
		public TextView tv_history_lasttime;
		public TextView tv_history_name;
		public TouchXYRelativeLayout rootView;

		TextView searchTv;
		RelativeLayout search_rl;

	}
}
