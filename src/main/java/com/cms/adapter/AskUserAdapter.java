/*
 * Shows the people on a question: their avatar, name (with a leader marker), reply status and an
 * optional chat button. setList sorts incoming users by their sort field before replacing the
 * contents. When editing is allowed, a long press on a non-leader opens a one-item context menu
 * whose choice removes that row from the list. myId, taken from XmppManager, decides whether a row
 * gets a chat listener.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AskUserAdapter extends BaseAdapter<AskUserAdapter.AskUserAdapterBean, AskUserAdapter.ItemHolder> {
	private final String tag = "AskUserAdapter";

	public static class AskUserAdapterBean {
		public int userId;
		public String userName;
		public String avatar;
		public long requestid;
		/**
		 * Together with isread, decides the status label in fillView.
		 */
		public int ismustreply;
		public int isread;
		public int sex;
		public int userstatus;
		public boolean isLeader;
		/**
		 * Ascending key used by UserOrderCompare when setList orders the users.
		 */
		public int sort;

	}


	private final ImageFetcher imageFetcher;
	private final int imageViewSize;
	private Drawable defaultDrawable;
	/**
	 * Compared with 1 on long press; any other value disables removal.
	 */
	private int isCanEditUsers;
	private int myId;
	private Context context;

	class ItemHolder {
		JumpImageView photo_iv;
		TextView userName_tv;
		ImageView tvChat;
		TextView user_state_tv;
		View rootView;
	}

	public AskUserAdapter(FragmentActivity context, int isCanEditUsers) {
		super(context);
		this.isCanEditUsers = isCanEditUsers;
		this.myId = XmppManager.getInstance().getUserId();
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		this.imageViewSize = (int) (context.getResources().getDimension(R.dimen.ask_userphoto_size));
		this.context = context;
	}

	public AskUserAdapter(FragmentActivity context, List<AskUserAdapterBean> list) {
		super(context, list);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		this.imageViewSize = (int) (context.getResources().getDimension(R.dimen.ask_userphoto_size));
		this.context = context;
	}
	@Override
	public void setList(List<AskUserAdapterBean> newList) {
		// Sorting happens in place on the caller's list before it is copied in, so the caller sees
		// the new order too.
		Collections.sort(newList,new UserOrderCompare());
		clear();
		addAll(newList);
	}

	@Override
	protected View getView(int position) {
		ItemHolder itemHolder = new ItemHolder();
		View view = mInflater.inflate(R.layout.activity_ask_user_item, null);
		itemHolder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
		itemHolder.userName_tv = (TextView) view.findViewById(R.id.user_name_tv);
		itemHolder.user_state_tv = (TextView) view.findViewById(R.id.user_state_tv);
		itemHolder.tvChat = (ImageView) view.findViewById(R.id.tvChat);
		itemHolder.rootView = view;
		view.setTag(itemHolder);
		return view;
	}

	@Override
	protected void fillView(final ItemHolder holder, final AskUserAdapterBean info, final int position) {
		if(info.isLeader){
			holder.userName_tv.setText(info.userName + "(负责人)");
		} else {

			holder.userName_tv.setText(info.userName);
		}
		// Cleared before the branches because reused rows may still show an older status.
		holder.user_state_tv.setText(null);
		// isread 1 shows "已回复". Otherwise, ismustreply 1 shows "未回复"; anything else leaves the
		// label empty.
		if (info.isread == 1) {
			holder.user_state_tv.setText("已回复");
			holder.user_state_tv.setTextColor(context.getResources().getColor(R.color.text_finish));
		} else {
			if (info.ismustreply == 1) {
				holder.user_state_tv.setText("未回复");
				holder.user_state_tv.setTextColor(context.getResources().getColor(R.color.text_unfinish));
			} else {
				holder.user_state_tv.setText(null);
			}
		}

		holder.rootView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so other handling of the event
				// still runs.
				if (isCanEditUsers == 1) {
					//可删除
					if(!info.isLeader){
						//除负责人
						showContentMenu(holder, info, v, position);
					}
				}
				return false;
			}
		});

		// Stays null for the user's own row, so setting it also clears any listener left on a
		// reused row.
		OnClickListener chatClickListener = null;
		if (myId != info.userId) {
			holder.tvChat.setVisibility(View.GONE);
			chatClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {

					/** 跳转到聊天界面 */
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("RECEIVER_USERID", info.userId);
					bundle.putInt("USERID", myId);
					intent.putExtras(bundle);
					intent.setClass(mContext, ChatActivity.class);
					mContext.startActivity(intent);
					if (mContext instanceof Activity) {
						((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}

				}
			};
		} else {
			holder.tvChat.setVisibility(View.GONE);
		}
		holder.tvChat.setOnClickListener(chatClickListener);
		if (info.sex == 2) {
			defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
		} else if (info.sex == 1) {
			defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_man_default);
		} else {
			defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_null);
		}
		holder.photo_iv.setUserId(info.userId);
		// A null or blank avatar skips the fetch and shows the placeholder; otherwise ".90.png" is
		// appended to the path.
		if (info.avatar != null && !info.avatar.trim().equals("")) {
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(imageViewSize, imageViewSize, info.avatar + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
		} else {
			holder.photo_iv.setImageDrawable(defaultDrawable);
		}
	}

	/**
	 * Places the menu relative to the pressed row. The row's parent must be a ListView, or the
	 * cast throws ClassCastException.
	 */
	private void showContentMenu(final ItemHolder holder,final AskUserAdapterBean info, View v, final int position) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.id.textview_content_menu_delete);
		TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext, R.layout.view_context_task_popuser_menu, ids.toArray(new Integer[ids.size()]));
		contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int resid = v.getId();
				onContentMenuItemClick(resid, holder, info, position);
			}
		});
		// 菜单默认显示在条目上方，条目已在列表顶端时改为显示在下方
		ListView parent = (ListView) v.getParent();
		// Estimates the row's top from its index among visible rows. For example, a height of 100,
		// position 5, first visible 3 and top 0 give y = 101 * 2 = 202.
		int y = (v.getHeight() + 1) * (position - parent.getFirstVisiblePosition()) + parent.getTop();
		int arrowDirection = 2;
		// For the first visible row, y equals the list top, so the menu moves down one row height,
		// for example from 0 to 100, and direction 1 is used.
		if (y <= parent.getTop()) {
			arrowDirection = 1;
			y += v.getHeight();
		}
		contextMenu.show(v, y, arrowDirection);
	}
	
	/**
	 * 上下文菜单Item点击事件
	 * 
	 * @param menuId
	 */
	private void onContentMenuItemClick(int menuId, ItemHolder holder, AskUserAdapterBean item, int position) {
		// Removes by position whatever menuId was chosen; delete is the only item offered.
		getList().remove(position);
		notifyDataSetChanged();
	}
	
	class UserOrderCompare implements Comparator<AskUserAdapterBean>{

		@Override
		public int compare(AskUserAdapterBean lhs, AskUserAdapterBean rhs) {
			// Gives -1, 0 or 1. For example, sort 3 against 5 returns -1, so the user with 3 comes
			// first.
			return lhs.sort>rhs.sort?1:(lhs.sort<rhs.sort?-1:0);
		}
		
	}

}
