/*
 * Loads the vote list for one thread in two phases: first from the local database, then by asking
 * the server over XMPP for votes after the latest stored time and rereading the database once the
 * server replies without error. execute starts the local task, and its onPostExecute reports any
 * local list to the listener and then launches the remote task; loadRemoteData starts only the
 * remote task. Both phases use loadLocalData, which reads vote rows and attaches their item lists.
 * One execute call can therefore reach the listener twice, first with the database contents and
 * then with the reread list or null.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.common.ThreadUtils;
import com.cms.db.model.CorpNeedVoteInfoImpl;
import com.cms.db.model.CorpNeedVoteItemInfoImpl;
import com.cms.db.provider.CorpNeedVoteItemProviderImpl;
import com.cms.db.provider.CorpNeedVoteProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.CorpNeedVotePacket;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.IqType;

public class CorpNeedVoteGetAllTask {
	private Context context;
	/**
	 * Running tasks are kept in fields only so cancleTask can reach them; a null field means that
	 * phase was never started.
	 */
	private GetAllVoteLocalTask getAllVoteLocalTask;
	private GetAllVoteTask getAllVoteTask;
	private OnGetAllVoteCompleteListener onGetAllVoteCompleteListener;
	
	public CorpNeedVoteGetAllTask(Context context, OnGetAllVoteCompleteListener onGetAllVoteCompleteListener) {
		this.context = context;
		this.onGetAllVoteCompleteListener = onGetAllVoteCompleteListener;
	}
	
	/**
	 * Starts only the local phase; the remote phase is chained from the local task's onPostExecute
	 * with the same thread id.
	 */
	public void execute(int threadId) {
		getAllVoteLocalTask = new GetAllVoteLocalTask();
		getAllVoteLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
	}
	
	/**
	 * Skips the local read and goes straight to the server round trip followed by a database
	 * reread.
	 */
	public void loadRemoteData(int threadId) {
		getAllVoteTask = new GetAllVoteTask();
		getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
	}
	
	/**
	 * cancel(true) may interrupt the background thread; a cancelled AsyncTask runs onCancelled
	 * instead of onPostExecute, so the listener is not called for it.
	 */
	public void cancleTask() {
		if(getAllVoteLocalTask!=null)
			getAllVoteLocalTask.cancel(true);
		if(getAllVoteTask!=null)
			getAllVoteTask.cancel(true);
	}
	
	/**
	 * Reads all votes for the thread, then fetches every vote's items in one query keyed by vote
	 * id rather than one query per vote.
	 */
	private ArrayList<CorpNeedVoteInfoImpl> loadLocalData(int threadId) {
		CorpNeedVoteProviderImpl corpNeedVoteProviderImpl=new CorpNeedVoteProviderImpl();
		CorpNeedVoteItemProviderImpl corpNeedVoteItemProviderImpl=new CorpNeedVoteItemProviderImpl();
		ArrayList<CorpNeedVoteInfoImpl> corpNeedVoteInfoImplList=corpNeedVoteProviderImpl.getSocietyVoteByThreadId(threadId);
		int s_size=corpNeedVoteInfoImplList.size();
		StringBuilder sb=new StringBuilder();
		for (int i=0;i<s_size;i++) {
			CorpNeedVoteInfoImpl item=corpNeedVoteInfoImplList.get(i);
			// Builds a comma-joined id list, e.g. votes 3, 7 and 9 give "3,7,9," before the
			// trailing comma is cut off below.
			sb.append(item.getVoteid());
			sb.append(",");
		}
		// Stays null when the thread has no votes, so the item query is skipped and the empty list
		// is returned as is.
		String needVoteInfoIds=null;
		if(sb.length()!=0)
		{
			needVoteInfoIds=sb.substring(0,sb.length()-1);
		}
		
		if(needVoteInfoIds!=null)
		{
			SparseArray<ArrayList<CorpNeedVoteItemInfoImpl>> corpNeedVoteItems=corpNeedVoteItemProviderImpl.getSocietyVoteItemById(needVoteInfoIds);
			for (CorpNeedVoteInfoImpl corpNeedVoteInfoImpl : corpNeedVoteInfoImplList) {
				// SparseArray.get returns null for a vote id with no item rows, so such votes end
				// up with a null item list.
				corpNeedVoteInfoImpl.setVoteItem(corpNeedVoteItems.get(corpNeedVoteInfoImpl.getVoteid())); 
			}
		}
		return corpNeedVoteInfoImplList;
	}
	
	class GetAllVoteLocalTask extends AsyncTask<Integer, Void, ArrayList<CorpNeedVoteInfoImpl>> {
		
		/**
		 * Stored so onPostExecute, which runs on the UI thread after doInBackground, can pass the
		 * same id to the remote task.
		 */
		private int threadId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<CorpNeedVoteInfoImpl> doInBackground(Integer... params) {
			// With no id there is nothing to load; a null result makes onPostExecute skip the
			// listener.
			if(params==null|| params.length == 0)
				return null;
			threadId=params[0];
			return loadLocalData(threadId);
		}
		
		@Override
		protected void onPostExecute(ArrayList<CorpNeedVoteInfoImpl> result) {
			if(result!=null && onGetAllVoteCompleteListener!=null)
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
			
			// Replaces the getAllVoteTask field so that cancleTask also reaches the remote task
			// started here.
			getAllVoteTask=new GetAllVoteTask();
			getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadId);
		}
	}
	
	class GetAllVoteTask extends AsyncTask<Integer, Void, ArrayList<CorpNeedVoteInfoImpl>>{

		/**
		 * Held as a field so onCancelled can unregister a collector while doInBackground is still
		 * waiting for the reply.
		 */
		private PacketCollector collector = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<CorpNeedVoteInfoImpl> doInBackground(Integer... params) {
			if(params==null || params.length == 0)
				return null;
			// The request carries the latest stored time for the thread; the database is reread
			// only after a non-error reply, otherwise the result is null.
			if(getRemoteData(params[0], getVoteMaxTime(params[0])))
				return loadLocalData(params[0]);
			return null;
		}
		
		/**
		 * Sends a GET carrying maxtime, threadid and isread=1 and blocks until the matching reply
		 * or the Smack reply timeout. Returns false when not connected or not authenticated, on
		 * timeout (null result) or on an ERROR reply.
		 */
		private boolean getRemoteData(int threadId, String voteMaxTime) {
			XmppManager xmppManager = XmppManager.getInstance();
			XmppParams p = new XmppParams();
			xmppManager.xmppPreExecute(p);
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				
				CorpNeedVotePacket packet = new CorpNeedVotePacket();
				packet.setType(IqType.GET);
				ForumVotesInfo forumVotesInfo = new ForumVotesInfo();
				forumVotesInfo.setMaxtime(voteMaxTime);
				forumVotesInfo.setThreadid(threadId);
				forumVotesInfo.setIsread(1);
				packet.addItem(forumVotesInfo);
				IQ result = null;
				try {
					// The collector is registered before sendPacket so a fast reply cannot arrive
					// before anything listens for it; the filter matches only this packet's ID.
					collector = connection
							.createPacketCollector(new PacketIDFilter(packet
									.getPacketID()));
					connection.sendPacket(packet);
					result = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					
				} finally {
					// Runs even when sending throws, so the collector never stays registered on
					// the connection.
					if (collector != null) {
						collector.cancel();
					}
				}
				if (result != null && result.getType() != IqType.ERROR)
					return true;
			}
			return false;
		}
		
		@Override
		protected void onCancelled() {
			if(collector != null)
				collector.cancel();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(ArrayList<CorpNeedVoteInfoImpl> result) {
			// Unlike the local task, the listener is called here even when the result is null.
			if(onGetAllVoteCompleteListener!=null)
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
		}
		
		private String getVoteMaxTime(int threadId) {
			CorpNeedVoteProviderImpl provider=new CorpNeedVoteProviderImpl();
			return provider.getMaxTime(threadId);
		}
	}
	
	public interface OnGetAllVoteCompleteListener {
		public void onGetAllVoteComplete(ArrayList<CorpNeedVoteInfoImpl> voteList);
	}
}
