/*
 * Searches chat data by keyword on a background executor while a progress dialog is shown, then
 * passes a list of result sections to a listener. doInBackground builds up to three sections in a
 * fixed order: contacts, groups, then chat records. A section is added only when its lookup found
 * something. The dialog is created in onPreExecute and dismissed in onPostExecute, or through
 * cancleTask. ChatHistoryProviderResult is the container a provider fills for the chat-record
 * section.
 */
package com.cms.activity.utils.chattask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cms.activity.tasks.ChatLastHistoryItems;
import com.cms.adapter.ChatLastHistoryAdapter;
import com.cms.adapter.ChatSearchResultInfo;
import com.cms.adapter.ChatSearchResultInfo.ChatResultItemInfo;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.provider.ChatGroupUsersProviderImpl;
import com.cms.db.provider.ChatLastHistoryProviderImpl;
import com.cms.db.provider.UserProviderImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ChatSearchTask {
	private Context context;
	private OnChatSearchCompleteListener onChatSearchCompleteListener;
	/**
	 * Holds the latest search so cancleTask can stop it; calling execute again replaces it without
	 * cancelling the earlier one.
	 */
	private ChatTask chatTask;

	public ChatSearchTask(Context context,
			OnChatSearchCompleteListener onEnshrineCancelCompleteListener) {
		super();
		this.context = context;
		this.onChatSearchCompleteListener = onEnshrineCancelCompleteListener;
	}

	public void execute(String keyWord) {
		chatTask = new ChatTask();
		chatTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, keyWord);
	}

	class ChatTask extends
			AsyncTask<String, Void, ArrayList<ChatSearchResultInfo>> {

		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work starts, so the dialog is visible
			// for the whole search.
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ChatSearchResultInfo> doInBackground(
				String... params) {
			ArrayList<ChatSearchResultInfo> list = null;
			// A missing or empty keyword gives an empty list instead of null, so a completed
			// search never hands the listener null.
			if (params != null && params.length != 0) {
				String keyWord = params[0];
				if (!"".equals(keyWord)) {
					list = new ArrayList<ChatSearchResultInfo>();
					// The sections are added in this order, so the listener always sees contacts
					// before groups and groups before chat records.
					ChatSearchResultInfo info = getContact2(keyWord);
					if (info != null) {
						list.add(info);
					}
					info = getGroupUser2(keyWord);
					if (info != null) {
						list.add(info);
					}
					info = getChatHistory(keyWord);
					if (info != null) {
						list.add(info);
					}

				} else {
					list = new ArrayList<ChatSearchResultInfo>(0);
				}
			} else {
				list = new ArrayList<ChatSearchResultInfo>(0);
			}

			return list;
		}
		
		@Override
		protected void onCancelled() {
			if(dialog != null){
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<ChatSearchResultInfo> chatResultList) {
			if(dialog != null){
				dialog.dismiss();
			}
			if (onChatSearchCompleteListener != null) {
				onChatSearchCompleteListener
						.onChatSearchComplete(chatResultList);
			}
		}

	}

	/**
	 * cancel(true) asks for an interrupt, and the direct onCancelled call dismisses the dialog at
	 * once.
	 */
	public void cancleTask() {
		if (chatTask != null) {
			chatTask.cancel(true);
			chatTask.onCancelled();
		}
	}

	/**
	 * 获取联系人
	 */
	private ChatSearchResultInfo getContact(String keyWord) {
		UserProviderImpl provider = (UserProviderImpl) DBHelper.getInstance()
				.getProvider(IUserProvider.class);
		ArrayList<ChatResultItemInfo> infoList = provider
				.getUserByKeyword(keyWord);
		ChatSearchResultInfo info = null;
		if (infoList.size() != 0) {
			info = new ChatSearchResultInfo();
			info.setItemList(infoList);
			info.setClassciTitle("联系人");
			info.setMore("查看更多联系人");
			info.setTag(ChatSearchResultInfo.ChatSearchTag.TAG_Contact);
		}
		return info;
	}

	
	/**
	 * Filters the recent-history items by name and keeps those of type 0 as contacts. It returns
	 * null when nothing matches, so doInBackground leaves this section out.
	 */
	private ChatSearchResultInfo getContact2(String keyWord) {
		// Contacts from the recent chat history
		ArrayList<ChatResultItemInfo> infoList = new ArrayList<ChatResultItemInfo>(); 
		ChatLastHistoryItems historyItems = new ChatLastHistoryItems.Builder(context).build();
		// needChatGroupInfos holds a group id whose history is to be deleted. Resetting it to 0
		// means only the first of this method or getGroupUser2 to run performs the delete.
		int delgroupid = BaseApplication.getInstance().needChatGroupInfos;
		if(delgroupid > 0){
			BaseApplication.getInstance().needChatGroupInfos = 0;
			ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
			chatLastHistoryProvider.deleteGroupHistory(delgroupid);
		}
		for (int i = 0; i < historyItems.getItems().size(); i++) {
			ChatLastHistoryAdapter.ChatLastHistoryItem temp = historyItems.getItems().get(i);
			ChatResultItemInfo info = new ChatSearchResultInfo().new ChatResultItemInfo();
			// Entries with a null or empty name are skipped. contains is a case-sensitive
			// substring test: keyword "an" matches "Jan" but not "AN".
			if (temp != null && !TextUtils.isEmpty(temp.getHistoryName())) {
				if(temp.getHistoryName().contains(keyWord)){
					info.setTitle(temp.getHistoryName());
					// Type 0 marks a one-to-one contact; items of other types are left to
					// getGroupUser2.
					if(temp.getType() == 0){
						info.setTag(ChatSearchResultInfo.ChatSearchTag.TAG_Contact);
						info.setId(temp.getHistoryId());
						info.setHead(temp.getHistoryIconPath());
						infoList.add(info);
					}
				}
			} 
		}

		ChatSearchResultInfo info = null;
		if (infoList.size() != 0) {
			info = new ChatSearchResultInfo();
			info.setItemList(infoList);
			info.setClassciTitle("联系人");
			info.setMore("查看更多联系人");
			info.setTag(ChatSearchResultInfo.ChatSearchTag.TAG_Contact);
		}
		return info;
	}
	
	/**
	 * 获取群组
	 */
	private ChatSearchResultInfo getGroupUser(String keyWord) {
		ChatGroupUsersProviderImpl provider = new ChatGroupUsersProviderImpl();
		LinkedHashMap<Integer, ChatResultItemInfo> map = provider
				.getGroupUsersByKeyword(keyWord);
		// The map is a LinkedHashMap, so its values come out in the order the provider inserted
		// them.
		Iterator<ChatResultItemInfo> iterator = map.values().iterator();
		ArrayList<ChatResultItemInfo> infoList = new ArrayList<ChatResultItemInfo>();
		while (iterator.hasNext()) {
			infoList.add(iterator.next());
		}
		ChatSearchResultInfo info = null;
		if (infoList.size() != 0) {
			info = new ChatSearchResultInfo();
			info.setItemList(infoList);
			info.setClassciTitle("群聊");
			info.setMore("查看更多群组");
			info.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_Group);
		}
		return info;
	}
	
	/**
	 * Mirrors getContact2 over the same history items but keeps type 1 entries as groups.
	 */
	private ChatSearchResultInfo getGroupUser2(String keyWord) {
		// Groups from the recent chat history
		ArrayList<ChatResultItemInfo> infoList = new ArrayList<ChatResultItemInfo>(); 
		ChatLastHistoryItems historyItems = new ChatLastHistoryItems.Builder(context).build();
		int delgroupid = BaseApplication.getInstance().needChatGroupInfos;
		if(delgroupid > 0){
			BaseApplication.getInstance().needChatGroupInfos = 0;
			ChatLastHistoryProviderImpl chatLastHistoryProvider = new ChatLastHistoryProviderImpl();
			chatLastHistoryProvider.deleteGroupHistory(delgroupid);
		}
		for (int i = 0; i < historyItems.getItems().size(); i++) {
			ChatLastHistoryAdapter.ChatLastHistoryItem temp = historyItems.getItems().get(i);
			ChatResultItemInfo info = new ChatSearchResultInfo().new ChatResultItemInfo();
			if (temp != null && !TextUtils.isEmpty(temp.getHistoryName())) {
				if(temp.getHistoryName().contains(keyWord)){
					info.setTitle(temp.getHistoryName());
					if(temp.getType() == 1){
						info.setId(temp.getHistoryId());
						info.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_Group);
						info.setHead(temp.getHistoryIconPath());
						infoList.add(info);
					}
					
				}
			} 
		}

		ChatSearchResultInfo info = null;
		if (infoList.size() != 0) {
			info = new ChatSearchResultInfo();
			info.setItemList(infoList);
			info.setClassciTitle("群聊");
			info.setMore("查看更多群组");
			info.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_Group);
		}
		return info;
	}
	/**
	 * 获取聊天记录
	 */
	private ChatSearchResultInfo getChatHistory(String keyword) {
		ChatLastHistoryProviderImpl provider = new ChatLastHistoryProviderImpl();
		ChatHistoryProviderResult map = provider.getChatSearchResult2(keyword);
		ChatSearchResultInfo info = null;
		// Single-type entries are listed before multi-type ones, each in the provider's insertion
		// order.
		Iterator<ChatResultItemInfo> iterator = map.getSingleIterator();
		ArrayList<ChatResultItemInfo> infoList = new ArrayList<ChatResultItemInfo>();
		while (iterator.hasNext()) {
			infoList.add(iterator.next());
		}

		iterator = map.getMutilIterator();
		while (iterator.hasNext()) {
			infoList.add(iterator.next());
		}
		if (infoList.size() != 0) {
			info = new ChatSearchResultInfo();
			info.setItemList(infoList);
			info.setClassciTitle("聊天记录");
			info.setMore("查看更多聊天记录");
			info.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_History);
		}
		return info;
	}

	/**
	 * Keeps two insertion-ordered maps keyed by int id. The type argument picks the map:
	 * TYPE_SINGLE for one and TYPE_MUTIL for the other.
	 */
	public static class ChatHistoryProviderResult {

		public static final int TYPE_SINGLE = 1;
		public static final int TYPE_MUTIL = 0;

		LinkedHashMap<Integer, ChatResultItemInfo> mapSingle = new LinkedHashMap<Integer, ChatResultItemInfo>();
		LinkedHashMap<Integer, ChatResultItemInfo> mapMutil = new LinkedHashMap<Integer, ChatResultItemInfo>();

		/**
		 * Any type other than the two constants returns null.
		 */
		public ChatResultItemInfo get(int k, int type) {
			return type == TYPE_SINGLE ? mapSingle.get(k)
					: type == TYPE_MUTIL ? mapMutil.get(k) : null;
		}

		/**
		 * Other types are dropped without effect. Putting an existing key replaces its value but
		 * keeps its original position: put(5, …) then put(7, …) then put(5, …) still iterates 5
		 * before 7.
		 */
		public void put(int k, int type, ChatResultItemInfo v) {
			if (type == TYPE_SINGLE) {
				mapSingle.put(k, v);
			} else if (type == TYPE_MUTIL) {
				mapMutil.put(k, v);
			}
		}

		public Iterator<ChatResultItemInfo> getSingleIterator() {
			return mapSingle.values().iterator();
		}

		public Iterator<ChatResultItemInfo> getMutilIterator() {
			return mapMutil.values().iterator();
		}

	}

	public interface OnChatSearchCompleteListener {
		void onChatSearchComplete(ArrayList<ChatSearchResultInfo> chatResultList);
	}

}
