/*
 * Chooses and builds chat rows. Each of the twelve view-type constants is a key for one row
 * layout, and getViewType turns a message kind plus its sender into one of those keys. Messages
 * sent by the current user get the RIGHT_ layouts and messages from others get the LEFT_ layouts.
 * fillViewTypes registers each key's layout in the inherited views map. getView reads that map
 * back, inflates the layout and caches the child views it needs in an ItemHolder set as the view's
 * tag, so the keys returned by getViewType must match the ones fillViewTypes stores.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.xmpp.XmppManager;

public class ChatViewType extends BaseViewTypes {
	/**
	 * Each constant is both a key in views and a value getViewType can return; paired LEFT_/RIGHT_
	 * constants differ only in which side the bubble sits on.
	 */
	public static final int LEFT_MSG = 0;
	public static final int RIGHT_MSG =1; 
	public static final int LEFT_FILE = 2;
	public static final int RIGHT_FILE = 3;
	public static final int LEFT_AUDIO = 4;
	public static final int RIGHT_AUDIO = 5;
	public static final int LEFT_VIDEO = 6;
	public static final int RIGHT_VIDEO = 7;
	public static final int LEFT_IMAGE = 8;
	public static final int RIGHT_IMAGE = 9;
	public static final int TIP = 10;
	public static final int LEFT_FRIEND_RECOMMEND = 11;

	public ChatViewType(Context context) {
		super(context);
	}
	
	@Override
	protected void fillViewTypes() {
		// Every key that getViewType can return has an entry here, so getView finds a layout for
		// any value it is given from getViewType.
		views.put(LEFT_MSG,R.layout.sea_chat_left_msg_item);
		views.put(RIGHT_MSG,R.layout.sea_chat_right_msg_item); 
		views.put(LEFT_FILE,R.layout.sea_chat_left_file_item);
		views.put(RIGHT_FILE,R.layout.sea_chat_right_file_item);
		views.put(LEFT_AUDIO,R.layout.sea_chat_left_audio_item);
		views.put(RIGHT_AUDIO,R.layout.sea_chat_right_audio_item);
		views.put(LEFT_VIDEO,R.layout.sea_chat_left_video_item);
		views.put(RIGHT_VIDEO,R.layout.sea_chat_right_video_item);
		views.put(LEFT_IMAGE,R.layout.sea_chat_left_image_item);
		views.put(RIGHT_IMAGE,R.layout.sea_chat_right_image_item);
		views.put(TIP,R.layout.sea_chat_tip_group_item);
		views.put(LEFT_FRIEND_RECOMMEND,R.layout.sea_chat_left_friend_recommand_item);
	}
	
	/**
	 * Tip messages return TIP before the sender is checked. Otherwise the branch is chosen by
	 * whether the sender is the given user. For example, iUserId 7, sendUserId 7 and TYPE_IMAGE
	 * gives RIGHT_IMAGE (9), while sender 8 gives LEFT_IMAGE (8).
	 */
	public static int getViewType(int iUserId,int sendUserId,SeaChatMessageInfoImpl.MSGTYPE mtype){
		// The starting value 0 is LEFT_MSG, so any message kind not matched below, such as a
		// self-sent FRIEND_RECOMMEND, falls back to a plain left text row.
		int viewType = 0;
		if(mtype != SeaChatMessageInfoImpl.MSGTYPE.TIP){
			if(isSelfView(iUserId, sendUserId)){
				if(mtype == SeaChatMessageInfoImpl.MSGTYPE.TYPE_TEXT){
					viewType = ChatViewType.RIGHT_MSG;
				}else if(mtype == SeaChatMessageInfoImpl.MSGTYPE.TYPE_IMAGE){
					viewType =ChatViewType.RIGHT_IMAGE;
				}else if(mtype == SeaChatMessageInfoImpl.MSGTYPE.TYPE_VEDIO){
					viewType =ChatViewType.RIGHT_VIDEO;
				}else if(mtype == SeaChatMessageInfoImpl.MSGTYPE.TYPE_AUDIO){
					viewType =ChatViewType.RIGHT_AUDIO;
				}else if(mtype ==SeaChatMessageInfoImpl.MSGTYPE.TYPE_FILE){
					viewType = ChatViewType.RIGHT_FILE;
				}else if(mtype ==SeaChatMessageInfoImpl.MSGTYPE.TYPE_GROUP || mtype ==SeaChatMessageInfoImpl.MSGTYPE.TYPE_LINK){
					viewType = ChatViewType.LEFT_MSG;
				}else if(mtype ==SeaChatMessageInfoImpl.MSGTYPE.TIP){
					viewType = ChatViewType.TIP;
				}
			}else{
				if(mtype == SeaChatMessageInfoImpl.MSGTYPE.TYPE_TEXT){
					viewType = ChatViewType.LEFT_MSG;
				}else if(mtype == SeaChatMessageInfoImpl.MSGTYPE.TYPE_IMAGE){
					viewType =ChatViewType.LEFT_IMAGE;
				}else if(mtype == SeaChatMessageInfoImpl.MSGTYPE.TYPE_VEDIO){
					viewType =ChatViewType.LEFT_VIDEO;
				}else if(mtype == SeaChatMessageInfoImpl.MSGTYPE.TYPE_AUDIO){
					viewType =ChatViewType.LEFT_AUDIO;
				}else if(mtype ==SeaChatMessageInfoImpl.MSGTYPE.TYPE_FILE){
					viewType = ChatViewType.LEFT_FILE;
				}else if(mtype ==SeaChatMessageInfoImpl.MSGTYPE.TYPE_GROUP || mtype ==SeaChatMessageInfoImpl.MSGTYPE.TYPE_LINK){
					viewType = ChatViewType.LEFT_MSG;
				} else if(mtype ==SeaChatMessageInfoImpl.MSGTYPE.TIP){
					viewType = ChatViewType.TIP;
				} else if(mtype == SeaChatMessageInfoImpl.MSGTYPE.FRIEND_RECOMMEND){
					viewType = ChatViewType.LEFT_FRIEND_RECOMMEND;
				}
			}
		}else{
			viewType = ChatViewType.TIP;
		}
		return viewType;
	}
	
	/**
	 * 是否是自已发送出去的
	 * @param sendUserId
	 * @return
	 */
	public static boolean isSelfView(int sendUserId){
		// The current user id comes from the XmppManager singleton, so callers need not pass it.
		int iuserid = XmppManager.getInstance().getUserId();
		return isSelfView(iuserid,sendUserId);
	}
	
	private static boolean isSelfView(int iUserId,int sendUserId){
		return (iUserId == sendUserId);
	}
	
	@Override
	public View getView(int viewType) {
		// The layout is inflated with no parent, and a new holder is built on every call.
		View convertView = View.inflate(context,views.get(viewType), null);
		ItemHolder viewHolder = new ItemHolder(); 
		// findViewById returns null for ids the chosen layout lacks, so the shared fields looked
		// up here and at the end may be null for some types.
		viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.list_chat_item_date); 
		viewHolder.ivAvator = (ImageView) convertView.findViewById(R.id.list_chat_item_header);
		
		// Only the fields the chosen layout uses are looked up. Fields for other types stay null,
		// so binding code must read only the fields that match the row's type.
		switch (viewType) {
		case LEFT_MSG:
		case RIGHT_MSG:
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.list_chat_item_content);
			viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			viewHolder.txt_fl=(FrameLayout)convertView.findViewById(R.id.txt_fl);
			viewHolder.web_content_rl=(RelativeLayout)convertView.findViewById(R.id.web_content_rl);
			viewHolder.webtitle_tv=(TextView)convertView.findViewById(R.id.webtitle_tv);
			viewHolder.webimg_iv=(ImageView)convertView.findViewById(R.id.webimg_iv);
			viewHolder.webcontent_tv=(TextView)convertView.findViewById(R.id.webcontent_tv);
			break;
		case LEFT_FILE:
		case RIGHT_FILE:
			viewHolder.file_container = (ViewGroup) convertView.findViewById(R.id.file_container);
			viewHolder.file_iv = (ImageView) convertView.findViewById(R.id.file_iv);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.list_chat_item_content);
			viewHolder.file_length = (TextView) convertView.findViewById(R.id.file_length);
			viewHolder.download_tip = (TextView) convertView.findViewById(R.id.download_tip);
			viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			break;
		case LEFT_AUDIO:
		case RIGHT_AUDIO:
			viewHolder.file_container = (ViewGroup) convertView.findViewById(R.id.file_container);
			viewHolder.file_iv = (ImageView) convertView.findViewById(R.id.file_iv);
			viewHolder.file_length = (TextView) convertView.findViewById(R.id.file_length);
			viewHolder.download_tip = (TextView) convertView.findViewById(R.id.download_tip);
			viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);

			// Only audio rows look up the unread marker.
			viewHolder.unread_point = (ImageView) convertView.findViewById(R.id.unread_point);
			break;
		case LEFT_VIDEO:
		case RIGHT_VIDEO:
			viewHolder.file_container = (ViewGroup) convertView.findViewById(R.id.file_container);
			viewHolder.file_iv = (ImageView) convertView.findViewById(R.id.file_iv);
			viewHolder.file_length = (TextView) convertView.findViewById(R.id.file_length);
			viewHolder.download_tip = (TextView) convertView.findViewById(R.id.download_tip);
			viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			break;
		case LEFT_IMAGE:
		case RIGHT_IMAGE:
			viewHolder.file_container = (ViewGroup) convertView.findViewById(R.id.file_container);
			viewHolder.file_iv = (ImageView) convertView.findViewById(R.id.file_iv);
			viewHolder.download_tip = (TextView) convertView.findViewById(R.id.download_tip);
			viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			break;
		case TIP:
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.list_chat_item_content);
			viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			break;
		case LEFT_FRIEND_RECOMMEND:
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.list_chat_item_content);
			viewHolder.lookhiscard_tv = (TextView) convertView.findViewById(R.id.lookhiscard_tv);
			break;
		// An unknown key adds no type-specific fields; only the shared lookups are made.
		default:
			break;
		}
		viewHolder.sendUserName_tv = (TextView) convertView.findViewById(R.id.sendUserName_tv); 
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	/**
	 * Holds the child views of one inflated chat row; getView fills it per type and stores it as
	 * the row's tag.
	 */
	public static class ItemHolder{
		public int isComMsg;
		public TextView tvSendTime;
		public TextView tvShare;
		public TextView tvContent;
		public ImageView ivAvator;
		/**
		 * The web-preview fields and txt_fl are package-private, so only code in this package can
		 * bind link previews.
		 */
		ImageView webimg_iv;
		RelativeLayout web_content_rl;
		TextView webcontent_tv;
		TextView webtitle_tv;
		public ViewGroup file_container;
		public ImageView file_iv;
		public TextView file_length;
		public TextView download_tip;
		public ImageView unread_point;
		public TextView sendUserName_tv;
		public TextView lookhiscard_tv;
		FrameLayout txt_fl;
	}
	
}
