/*
 * Shows the users of a procedure as rows with an avatar, a name and a replied marker, binding one
 * ProcedureUserInfo to each row built from activity_ask_user_item. getView builds the row and
 * stores its ItemHolder as the view's tag, and fillView fills that holder. fillView loads the
 * avatar through the shared ImageFetcher and adds a long-press handler; when editing is allowed,
 * the handler opens a delete menu placed by showContentMenu. The current user's id, read once from
 * XmppManager, decides whether the chat button gets a click listener.
 */
package com.cms.activity.community_versign.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.ProcedureUserInfo;

import java.util.ArrayList;
import java.util.List;

public class AssemblyUserAdapter extends BaseAdapter<ProcedureUserInfo, AssemblyUserAdapter.ItemHolder>{

	private final String tag = "AssemblyUserAdapter";
	/**
	 * Avatar size in pixels, read from a dimension resource and passed as both the width and the
	 * height of each image request.
	 */
	private final int imageViewSize;
	private final ImageFetcher imageFetcher;
	private Drawable defaultDrawable;
	private Context context;
	
	/**
	 * Only the value 1 lets a long-press open the menu; the constructor that takes a list leaves
	 * it at 0.
	 */
	private int isCanEditUsers;//是否可以操作
	/**
	 * Compared as text with each row's user id; the constructor that takes a list leaves it at 0.
	 */
	private int myId;
	
	public AssemblyUserAdapter(FragmentActivity context, int isCanEditUsers) {
		super(context);
		this.isCanEditUsers = isCanEditUsers;
		this.myId = XmppManager.getInstance().getUserId();
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
		this.context = context;
	}

	public AssemblyUserAdapter(FragmentActivity context,
			List<ProcedureUserInfo> list) {
		super(context, list);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
		this.context = context;
	}
	
	@Override
	public void setList(List<ProcedureUserInfo> list) {
		clear();
		addAll(list);
	}

	@Override
	protected View getView(int position) {
		ItemHolder viewHolder = new ItemHolder();
		View convertView = mInflater.inflate(R.layout.activity_ask_user_item, null);
		viewHolder.photo_iv = (JumpImageView) convertView.findViewById(R.id.photo_iv);
		viewHolder.userName_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
		viewHolder.user_state_tv = (TextView) convertView.findViewById(R.id.user_state_tv);
		viewHolder.tvChat = (ImageView) convertView.findViewById(R.id.tvChat);
		viewHolder.rootView = convertView;

		convertView.setTag(viewHolder);

		return convertView;
	}

	@Override
	protected void fillView(final ItemHolder holder, final ProcedureUserInfo info, final int position) {
	
		holder.userName_tv.setText(info.getUsername());
		holder.user_state_tv.setText(null);
		
		// Only an isread value of exactly "1" shows the replied label in the finished color; null
		// or any other value leaves the label empty.
		if("1".equals(info.getIsread())){
			holder.user_state_tv.setText("已回复");
			holder.user_state_tv.setTextColor(context.getResources().getColor(R.color.text_finish));
		}else {			
			holder.user_state_tv.setText(null);
		}

		holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The listener returns false, so the long-press is not consumed whether or not the
				// menu opens.
				if(isCanEditUsers == 1){
				showContentMenu(holder, info,v,position);
				}
				return false;
			}
		});
		
		
		// 赋值
		View.OnClickListener listener = null;
		// The chat listener is built only when the row's user id matches the current user's id as
		// a string; the button is hidden in both branches.
		if(String.valueOf(this.myId).equals(info.getUserid())){
		    holder.tvChat.setVisibility(View.GONE);
			// 跳转到对话
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Integer.parseInt throws NumberFormatException for a non-numeric user id, and
					// the same parse for photo_iv below runs for every row.
					bundle.putInt("RECEIVER_USERID", Integer.parseInt(info.getUserid()));
					bundle.putInt("USERID", myId);
					intent.putExtras(bundle);
					intent.setClass(mContext, ChatActivity.class);
					mContext.startActivity(intent);
					// The slide transition is applied only when the context is an Activity,
					// because overridePendingTransition is an Activity method.
					if(mContext instanceof Activity){
						((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				}
			};
		}else{
			holder.tvChat.setVisibility(View.GONE);
		}
		holder.tvChat.setOnClickListener(listener);
		
		defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_null);
		holder.photo_iv.setUserId(Integer.parseInt(info.getUserid()));
		// 用户头像
		if (info.getAvatar() != null && !info.getAvatar().trim().equals("")) {
			// A null, empty or whitespace-only avatar goes straight to the placeholder; otherwise
			// ".90.png" is appended to the path and the image is fetched against HTTP_BASE at the
			// square avatar size, with the placeholder shown meanwhile.
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(imageViewSize, imageViewSize, info.getAvatar() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
		} else {

				holder.photo_iv.setImageDrawable(defaultDrawable);
			

		}
	
	}
	
	/**
	 * Opens a menu with one delete item next to the long-pressed row, working out its vertical
	 * offset from the row's index among the visible rows; convertView's parent must be a ListView
	 * or the cast below fails.
	 */
	private void showContentMenu(ItemHolder holder, final ProcedureUserInfo info,View convertView, final int position) {

		List<Integer> itemsResID = new ArrayList<Integer>();
	
		itemsResID.add(R.id.textview_content_menu_delete);

		final Integer[] idsResource = itemsResID.toArray(new Integer[itemsResID.size()]);

		TaskUserContextMenu contentMenu = new TaskUserContextMenu(mContext, R.layout.view_context_task_popuser_menu, idsResource);
		contentMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.getId();
			}
		});

		ListView listView = (ListView) convertView.getParent();
		// One row slot is counted as the row's height plus one pixel.
		int height = convertView.getHeight() + 1;
		int top = listView.getTop();

		// For example, position 5 with first visible position 3, rows 99 pixels high and a list
		// top of 0 gives actualPosition 2 and y = 2 * 100 + 0 = 200, so the flag stays 2.
		int actualPosition = position - listView.getFirstVisiblePosition();
		int y = actualPosition * height + top;

		// 菜单箭头方向：2 在上方，1 在下方
		int position_int = 2;
		// The first visible row gives y equal to top, so the menu moves down by one row height and
		// uses flag 1.
		if (y <= top) {
			y += convertView.getHeight();
			position_int = 1;
		}
		contentMenu.show(convertView, y, position_int);
	}
	
	
	class ItemHolder {

		JumpImageView photo_iv;
		TextView userName_tv;
		TextView user_state_tv;
		ImageView tvChat;
		View rootView;
	}
	
}
