/*
 * Loads the votes of one thread in two passes and hands each pass to a listener. execute starts a
 * background read of the local database. Its onPostExecute delivers that list when it is non-null
 * and then always chains a remote task for the same thread. The remote task looks up the latest
 * stored time for the thread and sends an XMPP GET carrying it. On a non-error reply it re-reads
 * the database through the shared loadLocalData, so a listener can be called twice: first with
 * cached data, then with refreshed data.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.common.ThreadUtils;
import com.cms.db.model.CorpBaoXiuVoteInfoImpl;
import com.cms.db.model.CorpBaoXiuVoteItemInfoImpl;
import com.cms.db.provider.CorpBaoXiuVoteItemProviderImpl;
import com.cms.db.provider.CorpBaoXiuVoteProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuVotePacket;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpBaoXiuVoteGetAllTask {
	
	private Context context;//上下文环境
	/**
	 * Reassigned both by loadRemoteData and by the local task's onPostExecute, so cancleTask
	 * reaches the most recently started remote task.
	 */
	private GetAllVoteTask getAllVoteTask;//获取远程数据任务
	private GetAllVoteLocalTask getAllVoteLocalTask;//获取本地数据的任务
	private OnGetAllVoteCompleteListener onGetAllVoteCompleteListener;//获取所有投票的回调接口
	
	public CorpBaoXiuVoteGetAllTask(Context context,OnGetAllVoteCompleteListener onGetAllVoteCompleteListener){
		this.context=context;
		this.onGetAllVoteCompleteListener=onGetAllVoteCompleteListener;
	}
	/**
	 * 执行获取所有投票任务
	 * @param threadId  帖子Id
	 */
	public void execute(int threadId){
		getAllVoteLocalTask=new GetAllVoteLocalTask();
		getAllVoteLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,threadId);
	}
	/**
	 * 加载远程数据
	 */
	public void loadRemoteData(int threadId){
		// Skips the local pass, so the listener receives only the remote result.
		getAllVoteTask=new GetAllVoteTask();
		getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,threadId);
	}
	/**
	 * 取消任务
	 */
	public void cancleTask(){
		// A cancelled local task runs onCancelled instead of onPostExecute, so cancelling it also
		// keeps the chained remote task from starting.
		if(getAllVoteLocalTask!=null){
			getAllVoteLocalTask.cancel(true);
		}
		if(getAllVoteTask!=null){
			getAllVoteTask.cancel(true);
		}
	}
	
	class GetAllVoteLocalTask extends AsyncTask<Integer, Void, ArrayList<CorpBaoXiuVoteInfoImpl>>{
		/**
		 * Set in doInBackground so that onPostExecute, on the UI thread, can pass the same id to
		 * the remote task; it stays 0 when no id was given.
		 */
		private int threadId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<CorpBaoXiuVoteInfoImpl> doInBackground(Integer... params) {
			if(params==null||params.length==0)return null;
			threadId=params[0].intValue();
			return loadLocalData(threadId);
		}
		@Override
		protected void onPostExecute(ArrayList<CorpBaoXiuVoteInfoImpl> result) {
			// A null result, from a missing id, delivers nothing, but the remote refresh below
			// still starts.
			if(result!=null){
				if(onGetAllVoteCompleteListener!=null)
					onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
			}
			getAllVoteTask=new GetAllVoteTask();
			getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,threadId);
		}
	}
	
	
	class GetAllVoteTask extends AsyncTask<Integer, Void, ArrayList<CorpBaoXiuVoteInfoImpl>> {
		
		private PacketCollector collector = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<CorpBaoXiuVoteInfoImpl> doInBackground(Integer... params) {
			if(params==null||params.length==0)return null;
			// The latest time stored locally for this thread is sent in the request as maxtime.
			String maxTime=getVoteMaxTime(params[0]);
			// The reply is not parsed here; on success the list is read again from the database,
			// and any failure yields null.
			if(getRemoteData(params[0],maxTime)){
				return loadLocalData(params[0]);
			}
			return null;
		}
		/**
		 * 获取远程数据
		 */
		private boolean getRemoteData(int threadId,String maxTime)
		{
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			// Without a connected and authenticated session nothing is sent, and the refresh
			// counts as failed.
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
				return false;
			XMPPConnection connection = xmppManager.getConnection();
			CorpBaoXiuVotePacket requestPacket = new CorpBaoXiuVotePacket();
			requestPacket.setType(IQ.IqType.GET);
			ForumVotesInfo infos = new ForumVotesInfo();
			infos.setMaxtime(maxTime);
			infos.setThreadid(threadId);
			infos.setIsread(1);
			requestPacket.addItem(infos);
			IQ response;
			try
			{
				// The collector matches only the reply with this request's packet ID, and it is
				// registered before sending so that a fast reply is not missed.
				collector = connection.createPacketCollector(new PacketIDFilter(requestPacket.getPacketID()));

				connection.sendPacket(requestPacket);
				// nextResult returns null when no reply arrives within Smack's packet reply
				// timeout.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			}
			
			finally
			{
				// Cancelling in finally unregisters the collector even when sending throws.
				if(collector!=null)collector.cancel();;
			}
			// A timeout and an IQ error reply both count as failure.
			if (response == null || response.getType() == IQ.IqType.ERROR)
				return false;
			else
				return true;
		}
		/**
		 * 获取指定数据的投票的最大时间
		 */
		private String getVoteMaxTime(int threadId){
			CorpBaoXiuVoteProviderImpl provider=new CorpBaoXiuVoteProviderImpl();
			return provider.getMaxTime(threadId);
		}
		@Override
		protected void onCancelled() {
			if(collector!=null)collector.cancel();
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(ArrayList<CorpBaoXiuVoteInfoImpl> result) {
			// Called even when result is null, so listeners must treat null as a failed refresh.
			if(onGetAllVoteCompleteListener!=null)
				onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
		}
		
	}
	/**
	 * 从数据库加载有数据
	 */
	private ArrayList<CorpBaoXiuVoteInfoImpl> loadLocalData(int threadId) {
		CorpBaoXiuVoteProviderImpl societyVoteProviderImpl=new CorpBaoXiuVoteProviderImpl();
		CorpBaoXiuVoteItemProviderImpl societyVoteItemProviderImpl=new CorpBaoXiuVoteItemProviderImpl();
		ArrayList<CorpBaoXiuVoteInfoImpl> societyVoteInfoImpls=societyVoteProviderImpl.getSocietyVoteByThreadId(threadId);
		//获取所有的投票详情的id
		int size = societyVoteInfoImpls.size();
		StringBuilder voteIds = new StringBuilder();
		for (int i = 0; i < size; i++) {
			voteIds.append(societyVoteInfoImpls.get(i).getVoteid()+",");
		}
		String voteIdStr = null;
		// Drops the trailing comma; for example, vote ids 3 and 7 give "3,7".
		if (voteIds.length() != 0)
			voteIdStr = voteIds.substring(0, voteIds.length() - 1);
		if (voteIdStr != null) {
			SparseArray<ArrayList<CorpBaoXiuVoteItemInfoImpl>> societyVoteItemInfoImpls = societyVoteItemProviderImpl.getSocietyVoteItemById(voteIdStr);
			for(CorpBaoXiuVoteInfoImpl impl:societyVoteInfoImpls){
				// SparseArray.get returns null for a vote id that has no items, so such a vote
				// gets a null item list.
				ArrayList<CorpBaoXiuVoteItemInfoImpl> itemInfoImpls=societyVoteItemInfoImpls.get(impl.getVoteid());
				impl.setVoteItem(itemInfoImpls);
			}
		}
		return societyVoteInfoImpls;
	}
	
	
	
	/**
	 * May be called up to twice per execute, and the second call can carry null.
	 */
	public static interface OnGetAllVoteCompleteListener{
		void onGetAllVoteComplete(ArrayList<CorpBaoXiuVoteInfoImpl> list);
	}
	
}
