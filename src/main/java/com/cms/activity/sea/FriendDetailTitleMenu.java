/*
 * Builds and shows a small popup menu anchored to a given view, holding two actions labelled by
 * the note-setting and delete-friend strings. The popup is rebuilt on every show call, and its
 * item clicks go to the listener passed in at construction.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.activity.sea.titleMenu.ActionItem;
import com.cms.activity.sea.titleMenu.TitlePopup;
import com.cms.db.model.SeaFirendInfoImpl;

public class FriendDetailTitleMenu {

	private TitlePopup.OnItemOnClickListener onItemOnClickListener;
	private Context mContext;
	private TitlePopup titlePopup;
	private SeaFirendInfoImpl seaFirendInfoImpl;

	public FriendDetailTitleMenu(Context context, SeaFirendInfoImpl seaFirendInfoImpl,
			TitlePopup.OnItemOnClickListener onItemOnClickListener) {
		this.mContext = context;
		this.onItemOnClickListener = onItemOnClickListener;
		this.seaFirendInfoImpl=seaFirendInfoImpl;
	}

	/**
	 * 添加菜单列表
	 */
	private void initPopWindow() {
		// A new popup is created on each call, so titlePopup stays null until the first show, and
		// items are added in order: note first, delete second.
		titlePopup = new TitlePopup(mContext, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.setItemOnClickListener(onItemOnClickListener);


		titlePopup.addAction(new ActionItem(mContext, R.string.str_setting_notemarker, R.drawable.abc_ic_reply_content_menu_edit_normal));
		titlePopup.addAction(new ActionItem(mContext, R.string.str_delete_friend, R.drawable.abc_ic_reply_content_menu_delete_normal));
	}

	public void show(View view) {
		initPopWindow();
		titlePopup.show(view);
		
	}
	
	/**
	 * Callback shape that receives the clicked ActionItem together with its index in the menu.
	 */
	public interface OnDetailItemClickListener {
		public abstract void onItemClick(ActionItem item, int position);
	}
}
