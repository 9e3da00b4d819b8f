/*
 * Loads the votes of one thread in two stages and hands each stage's result to the listener. The
 * first stage reads the votes stored in the local database and joins each with its vote items. The
 * second sends an XMPP GET request for the same thread and, if it succeeds, reads the database
 * again. execute starts the first stage, whose completion starts the second; loadRemoteData runs
 * only the second. Both inner tasks run on the shared ThreadUtils pool, and their handles are kept
 * so cancleTask can stop them.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinVoteItemProvider;
import com.cms.db.IEveryDayJoinVoteProvider;
import com.cms.db.model.EveryDayJoinVoteInfoImpl;
import com.cms.db.model.EveryDayJoinVoteItemInfoImpl;
import com.cms.db.provider.EveryDayJoinVoteItemProviderImpl;
import com.cms.db.provider.EveryDayJoinVoteProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinVotePacket;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class EveryDayJoinVoteGetAllTask {
	private Context context;
	private OnGetAllVoteCompleteListener onGetAllVoteCompleteListener;
	private GetAllVoteLocalTask getAllVoteLocalTask;
	/**
	 * Replaced by each loadRemoteData call and by the local task's completion, so cancleTask only
	 * reaches the most recent remote task.
	 */
	private GetAllVoteTask getAllVoteTask;

	public EveryDayJoinVoteGetAllTask(Context context,OnGetAllVoteCompleteListener onGetAllVoteCompleteListener) {
		this.context = context;
		this.onGetAllVoteCompleteListener = onGetAllVoteCompleteListener;
	}
	
	/**
	 * 拉取本地数据并开启拉取远程数据任务
	 * @param 投票贴的id
	 */
	public void execute(int threadId) {
		getAllVoteLocalTask = new GetAllVoteLocalTask();
		getAllVoteLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
	}
	
	/**
	 * 拉取远程数据
	 * @param 投票贴的id
	 */
	public void loadRemoteData(int  threadId) {
		getAllVoteTask = new GetAllVoteTask();
		getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
	}
	
	/**
	 *结束任务的执行
	 */
	public void cancleTask(){
		// Cancel with interruption so a remote task blocked waiting for the server reply is
		// interrupted; onCancelled then runs instead of onPostExecute.
		if(getAllVoteLocalTask!=null){
			getAllVoteLocalTask.cancel(true);
		}
		if(getAllVoteTask!=null){
			getAllVoteTask.cancel(true);
		}
	}
	
	class GetAllVoteLocalTask extends AsyncTask<Integer,Void,ArrayList<EveryDayJoinVoteInfoImpl>> {
		/**
		 * Saved in doInBackground so onPostExecute can pass the same thread id to the remote
		 * stage; it stays 0 when no id was given.
		 */
		private int threadId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<EveryDayJoinVoteInfoImpl> doInBackground(Integer... params) {
			ArrayList<EveryDayJoinVoteInfoImpl> societyVoteList = null;
			if (params != null && params.length != 0){
				threadId = params[0];
				societyVoteList = loadLocalData(params[0]);
			}
			return societyVoteList;
		}
		@Override
		protected void onPostExecute(ArrayList<EveryDayJoinVoteInfoImpl> result) {
			// A null local result is not delivered, but the remote stage starts either way, so the
			// listener may be called once or twice per execute.
			if (result != null && onGetAllVoteCompleteListener != null)
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
			
			getAllVoteTask = new GetAllVoteTask();
			getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
		}
	}
	
	class GetAllVoteTask extends AsyncTask<Integer,Void,ArrayList<EveryDayJoinVoteInfoImpl>> {
		/**
		 * Kept as a field so onCancelled can cancel a collector that is still waiting for the
		 * reply.
		 */
		private PacketCollector collector = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<EveryDayJoinVoteInfoImpl> doInBackground(Integer... params) {
			if (params != null && params.length != 0 ){
				// The newest time stored locally for this thread is sent as maxtime. The database
				// is read again only when the server answered without error; otherwise null is
				// returned.
				boolean result = getRemoteData(params[0],getVoteMaxTime(params[0]));
				if(result){
					return loadLocalData(params[0]);
				}
			}
			return null;
		}
		private boolean getRemoteData(int threadId, String maxTime) {
			XMPPConnection connection = null;
			XmppManager.XmppParams paramsXmpp = new XmppManager.XmppParams();
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(paramsXmpp);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				connection = xmppManager.getConnection();
				EveryDayJoinVotePacket votePacket = new EveryDayJoinVotePacket();
				votePacket.setType(IQ.IqType.GET);
				ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
				forumVotesInfo.setMaxtime(maxTime);
				forumVotesInfo.setThreadid(threadId);
				forumVotesInfo.setIsread(1);
				votePacket.addItem(forumVotesInfo);
				IQ result = null;
				try {
					// The collector filters on the packet id and is created before sending, so the
					// reply cannot arrive unseen. nextResult returns null when no reply comes
					// within the Smack reply timeout.
					collector = connection.createPacketCollector(new PacketIDFilter(votePacket.getPacketID()));
					connection.sendPacket(votePacket);
					result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null)
						collector.cancel();
				}

				// A timeout (null) and an ERROR reply both count as failure, as does a connection
				// that is not both connected and authenticated.
				if (result == null || result.getType() == IQ.IqType.ERROR) {
					return false;
				}else{
					return true;
				}
			}
			return false;
		}
		@Override
		protected void onCancelled() {
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(ArrayList<EveryDayJoinVoteInfoImpl> result) {
			// Unlike the local stage, a null result is passed on, so the listener must accept null
			// when the remote request fails.
			if (onGetAllVoteCompleteListener != null)
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
		}
	}

	/**
	 * 读取数据库中的投票数据，并为每个投票设置其投票项
	 */
	private ArrayList<EveryDayJoinVoteInfoImpl> loadLocalData(int  threadId) {
		EveryDayJoinVoteProviderImpl provider = (EveryDayJoinVoteProviderImpl) DBHelper.getInstance().getProvider(IEveryDayJoinVoteProvider.class);
		EveryDayJoinVoteItemProviderImpl itemProvider=(EveryDayJoinVoteItemProviderImpl)DBHelper.getInstance().getProvider(IEveryDayJoinVoteItemProvider.class);
		
		// Example: votes 3 and 7 give the id list "3,7" once the trailing comma is cut, and all
		// items for those ids are fetched in one query.
		ArrayList<EveryDayJoinVoteInfoImpl> societyVoteList = provider.getSocietyVoteByThreadId(threadId);
		int size=societyVoteList.size();
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<size;i++){
			sb.append(societyVoteList.get(i).getVoteid());
			sb.append(",");
		}
		String voteids = null;
		// An empty vote list leaves voteids null, so no item query is made and the empty list is
		// returned.
		if (sb.length() != 0) {
			voteids = sb.substring(0, sb.length()-1);
		}
		if (voteids != null) {
			SparseArray<ArrayList<EveryDayJoinVoteItemInfoImpl>> itemdatas = itemProvider.getSocietyVoteItemById(voteids);
			for (EveryDayJoinVoteInfoImpl societyVoteInfoImpl:societyVoteList) {
				// SparseArray.get returns null for an id with no items, so such a vote gets a null
				// item list.
				societyVoteInfoImpl.setVoteItem(itemdatas.get(societyVoteInfoImpl.getVoteid()));
			}
		}
		
		return societyVoteList;
	}
	/**
	 * 获取本地投票数据的最大时间
	 */
	private String getVoteMaxTime(int id) {
		EveryDayJoinVoteProviderImpl provider = (EveryDayJoinVoteProviderImpl) DBHelper.getInstance().getProvider(IEveryDayJoinVoteProvider.class);
		return provider.getMaxTime(id);
	}
	
	public interface OnGetAllVoteCompleteListener{
		void onGetAllVoteComplete(ArrayList<EveryDayJoinVoteInfoImpl> voteList);
	}
}
