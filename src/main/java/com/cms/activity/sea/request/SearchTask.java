/*
 * Searches contacts, group chats and chat history for a keyword on a shared thread pool, then
 * hands an ordered list of result sections to a listener on the UI thread. The contact, group and
 * history sections are added in that order, and only when they have items. A last entry that
 * carries the keyword itself is always added. The in-memory chat list from setChatHistorys is used
 * only to find group chats by name, so it must be set before execute for those matches to appear.
 * ChatHistoryProviderResult is the container the message provider fills with one-to-one and group
 * history items.
 */
package com.cms.activity.sea.request;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.sea.adapter.SearchResultInfo;
import com.cms.activity.sea.adapter.SearchResultInfo.ChatSearchTag;
import com.cms.activity.sea.adapter.SearchResultInfo.SearchResultItemInfo;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupUserProvider;
import com.cms.db.ISeaChatMessageProvider;
import com.cms.db.ISeaFriendsProvider;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/***
 * 搜索任务
 *
 */
public class SearchTask {
	/**
	 * In-memory chat list whose group messages are matched by name in getGroupUser; it may stay
	 * null.
	 */
	private ArrayList<SeaChatMessageInfo> chatHistorys;
	private OnChatSearchCompleteListener onChatSearchCompleteListener;
	private ChatTask chatTask;
	private Context context;
	
	public SearchTask(Context context,OnChatSearchCompleteListener onEnshrineCancelCompleteListener) {
		this.context = context;
		this.onChatSearchCompleteListener = onEnshrineCancelCompleteListener;
	}
	
	public void setChatHistorys(ArrayList<SeaChatMessageInfo> chatHistorys) {
		this.chatHistorys = chatHistorys;
	}
	
	public void execute(String keyWord){
		chatTask = new ChatTask();
		// Each call replaces chatTask, so cancleTask reaches only the most recent search. Running
		// on the shared pool lets searches run in parallel instead of queueing on the default
		// serial executor.
		chatTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, keyWord);
	}
	
	public void cancleTask(){
		if(chatTask != null){
			// A cancelled AsyncTask does not call onPostExecute, so the listener is not told about
			// that search.
			chatTask.cancel(true);
		}
	}
	
	/**
	 * Returns null when the provider finds no contacts, and ChatTask then leaves the contact
	 * section out.
	 */
	private SearchResultInfo getContact(String keyWord){
		SearchResultInfo searchResultInfo = null;
    	ISeaFriendsProvider iseaprovider=DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
    	ArrayList<SearchResultInfo.SearchResultItemInfo>list=iseaprovider.getFriendsByKeyword(keyWord);
		if(list.size()!=0){
			searchResultInfo = new SearchResultInfo();
			searchResultInfo.setItemList(list);
			searchResultInfo.setClassciTitle("联系人");
			searchResultInfo.setMore("查看更多联系人");
			searchResultInfo.setTag(ChatSearchTag.TAG_Contact);
		}
		return searchResultInfo;
	}
	
	/**
	 * Always returns a section with no items, tagged Tag_Search and titled with the raw keyword.
	 */
	private SearchResultInfo getBottomSearch(String keyWord){
		SearchResultInfo info=new SearchResultInfo();
    	info.setTag(ChatSearchTag.Tag_Search);
    	info.setClassciTitle(keyWord);
    	return info;
	}
	
	/**
	 * Database group users come first, in the map's insertion order, followed by matching group
	 * messages from chatHistorys. Items from the two sources are appended one after the other.
	 */
	private SearchResultInfo getGroupUser(String keyWord){
		SearchResultInfo searchResultInfo = null;
		ISeaChatMessageGroupUserProvider chatMessageGroupuserProvider=DBHelper.getInstance().getProvider(ISeaChatMessageGroupUserProvider.class);
		LinkedHashMap<Integer, SearchResultItemInfo> map=chatMessageGroupuserProvider.getGroupUsersByKeyword(keyWord);
		Iterator<SearchResultItemInfo> iterator=map.values().iterator();
		ArrayList<SearchResultItemInfo> list=new ArrayList<SearchResultInfo.SearchResultItemInfo>();
		while (iterator.hasNext()) {
			SearchResultItemInfo iteminfo=iterator.next();
			list.add(iteminfo);
		}
		if (chatHistorys !=null) {
			for(SeaChatMessageInfo info: chatHistorys){
	    		// Only entries with isgroupmsg equal to 1 and a non-empty message name are tested.
	    		if(info.isgroupmsg==1&&!Util.isNullOrEmpty(info.messagename))
	    		{
	    			// The match ignores case: keyword "Team" matches the message name "dev team".
	    			if(info.messagename.toLowerCase().indexOf(keyWord.toLowerCase())!=-1){
	    				SearchResultItemInfo iteminfo=new SearchResultInfo().new SearchResultItemInfo();
	    				iteminfo.setHead(info.avatar);
	    				iteminfo.setTitle(info.messagename);
	    				// The item id comes from senduserid of the message.
	    				iteminfo.setId(info.senduserid);
	    				iteminfo.setTag(ChatSearchTag.Tag_Group);
	    				list.add(iteminfo);
	    			}
	    		}
			}
		}
		
		if(list.size()!=0){
			searchResultInfo = new SearchResultInfo();
			searchResultInfo.setItemList(list);
			searchResultInfo.setClassciTitle("群聊");
			searchResultInfo.setMore("查看更多群组");
			searchResultInfo.setTag(ChatSearchTag.Tag_Group);
		}
		return searchResultInfo;
	}
	
	private SearchResultInfo getChatHistory(String keyword){
		SearchResultInfo searchResultInfo = null;
		ISeaChatMessageProvider provider = DBHelper.getInstance().getProvider(ISeaChatMessageProvider.class);
		ChatHistoryProviderResult map=provider.getChatSearchResult(keyword);
		// One-to-one history items are listed before group history items, and each map keeps its
		// insertion order.
		Iterator<SearchResultItemInfo> iterator=map.getSingleIterator();
		ArrayList<SearchResultItemInfo> list=new ArrayList<SearchResultInfo.SearchResultItemInfo>();
		while (iterator.hasNext()){
			SearchResultItemInfo iteminfo=iterator.next();
			list.add(iteminfo);
		}
		iterator=map.getMutilIterator();
		while (iterator.hasNext()){
			SearchResultItemInfo iteminfo=iterator.next();
			list.add(iteminfo);
		}
		
		if(list.size()!=0){
			searchResultInfo = new SearchResultInfo();
			searchResultInfo.setItemList(list);
			searchResultInfo.setClassciTitle("聊天记录");
			searchResultInfo.setMore("查看更多聊天记录");
			searchResultInfo.setTag(ChatSearchTag.Tag_History);
		}
		return searchResultInfo;
	}
	/**
	 * 聊天关键字搜索
	 *
	 */
	class ChatTask extends AsyncTask<String, Void, ArrayList<SearchResultInfo>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SearchResultInfo> doInBackground(String... params) {
			// With a missing or empty keyword the listener gets an empty list, not even the
			// trailing search entry.
			if(params == null || params.length == 0){
				return new ArrayList<SearchResultInfo>(0);
			}
			String keyWord = params[0];
			if("".equals(keyWord)){
				return new ArrayList<SearchResultInfo>(0);
			}
			
			ArrayList<SearchResultInfo> chatResultList = new ArrayList<SearchResultInfo>();
			SearchResultInfo searchResultInfo = getContact(keyWord);//1.获取搜索的联系人信息
			if(searchResultInfo != null){
				chatResultList.add(searchResultInfo);
    		}
			searchResultInfo = getGroupUser(keyWord);//2.获取搜索的群聊信息
			if(searchResultInfo != null){
				chatResultList.add(searchResultInfo);
    		}
			
			searchResultInfo =getChatHistory(keyWord);
			if(searchResultInfo != null){
				chatResultList.add(searchResultInfo);
    		}
			
			searchResultInfo =getBottomSearch(keyWord);
			// The search entry is added with no null check because getBottomSearch never returns
			// null, so it is always last.
			chatResultList.add(searchResultInfo);
			return chatResultList;
		}

		@Override
		protected void onPostExecute(ArrayList<SearchResultInfo> chatResultList) {
			if(onChatSearchCompleteListener != null){
				onChatSearchCompleteListener.onChatSearchComplete(chatResultList);
			}
		}
	}
	/**
	 * 关键字搜索完成的回调
	 *
	 */
	public interface OnChatSearchCompleteListener{
		void onChatSearchComplete(ArrayList<SearchResultInfo> chatResultList);
	}
	
	/**
	 * Holds two insertion-ordered maps keyed by an int, one for each kind of chat. The type
	 * argument picks the map: TYPE_SINGLE (1) or TYPE_MUTIL (0). Any other value makes get return
	 * null and put do nothing.
	 */
	public static class ChatHistoryProviderResult{
		public static final int TYPE_SINGLE=1;
		public static final int TYPE_MUTIL=0;
		LinkedHashMap<Integer,SearchResultInfo.SearchResultItemInfo> mapSingle=new LinkedHashMap<Integer, SearchResultInfo.SearchResultItemInfo>();
		LinkedHashMap<Integer,SearchResultInfo.SearchResultItemInfo> mapMutil=new LinkedHashMap<Integer, SearchResultInfo.SearchResultItemInfo>();
		public ChatHistoryProviderResult() {
		}
		
		public SearchResultInfo.SearchResultItemInfo get(int k,int type){
			SearchResultInfo.SearchResultItemInfo item=null;
			if (type==TYPE_SINGLE) {
				item=mapSingle.get(k);
			}else if (type==TYPE_MUTIL) {
				item=mapMutil.get(k);
			}
			return item;
		}
		/**
		 * Putting an existing key replaces its value but keeps its original position in the
		 * iteration order.
		 */
		public void put(int k,int type,SearchResultInfo.SearchResultItemInfo v){
			if (type==TYPE_SINGLE) {
				mapSingle.put(k,v);
			}else if (type==TYPE_MUTIL) {
				mapMutil.put(k,v);
			}
		}
		public Iterator<SearchResultItemInfo> getSingleIterator(){
			return mapSingle.values().iterator();
		}
		public Iterator<SearchResultItemInfo> getMutilIterator(){
			return mapMutil.values().iterator();
		}
	}
}
