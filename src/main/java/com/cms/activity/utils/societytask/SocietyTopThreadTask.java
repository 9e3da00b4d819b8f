/*
 * Sets or clears the top flag of a society thread on the server over XMPP and reports success to a
 * listener. execute stores the thread id in a new inner task and passes isTop as its single
 * parameter. The task shows a progress dialog, sends a SET request with totop set to 1 plus the
 * thread's id and istop value, and waits up to Smack's reply timeout. Any non-error reply counts
 * as success; its contents are not read.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyThreadPacket;
import com.cms.xmpp.packet.model.SocietyThreadInfo;
import com.cms.xmpp.packet.model.SocietyThreadsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyTopThreadTask{
	
	private Context context;
	private OnTopThreadCompleteListener onTopThreadCompleteListener;
	/**
	 * Holds only the latest task; calling execute again replaces it, so cancleTask reaches only
	 * that one.
	 */
	private TopThreadTask TopThreadTask;
	
	public SocietyTopThreadTask(Context context,OnTopThreadCompleteListener onTopThreadCompleteListener) {
		super();
		this.context = context;
		this.onTopThreadCompleteListener = onTopThreadCompleteListener;
	}
	
	public void execute(long threadid,int isTop){
		// The thread id goes through the constructor and isTop through the parameters, because
		// doInBackground receives Integers only.
		TopThreadTask = new TopThreadTask(threadid);
		TopThreadTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, isTop);
	}
	
	public void cancleTask(){
		if(TopThreadTask!=null){
			TopThreadTask.cancel(true);
		}
	}
	
	class TopThreadTask extends AsyncTask<Integer, Void, Boolean>{

		private PacketCollector collector = null;
		private CProgressDialog dialog;
		private long threadid; 
		
		public TopThreadTask(long threadid){
			this.threadid = threadid;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			// Exactly one parameter, the istop value, is expected; anything else reports false
			// without contacting the server.
			if(params!=null&&params.length==1){
				return loadRemoteData(threadid,params[0]);
			}
			return false;
		}
		
		private boolean loadRemoteData(long threadid,int istop){
			// Stays false when offline, or when the reply is null from a timeout or has type
			// ERROR.
			boolean isOpteration = false;
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if(xmppManager.isConnected() && xmppManager.isAuthenticated()){
				XMPPConnection connection = xmppManager.getConnection();
				SocietyThreadPacket cPacket = new SocietyThreadPacket();
				cPacket.setType(IQ.IqType.SET);
				SocietyThreadsInfo threadsInfoItem = new SocietyThreadsInfo();
				threadsInfoItem.setTotop(1);
				SocietyThreadInfo threadItem = new SocietyThreadInfo();
				threadItem.setThreadid(threadid);
				threadItem.setIstop(istop);
				threadsInfoItem.addThread(threadItem);
				
				cPacket.addItem(threadsInfoItem);
				try {
					// Create a packet filter to listen for new messages 
					// from the server. We use the filter to match the packet ID of the 
					// response packet.	
					collector = connection.createPacketCollector(
							new PacketIDFilter(cPacket.getPacketID()));
					// The collector is registered just above, before sending, so the reply cannot
					// arrive unobserved.
					connection.sendPacket(cPacket);
					IQ result = (IQ) collector.nextResult(
							SmackConfiguration.getPacketReplyTimeout());
					if (result != null && result.getType() != IQ.IqType.ERROR) {
						SocietyThreadPacket resultPacket = (SocietyThreadPacket)result;
						isOpteration =  true;
					}
				}finally{
					if(collector!=null){
						collector.cancel();
					}
				}
			}
			return isOpteration;
		}
		
		@Override
		protected void onCancelled() {
			if(collector!=null){
				collector.cancel();
			}
			dialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The Boolean is never null here, because doInBackground returns either false or
			// loadRemoteData's result.
			dialog.dismiss();
			if(onTopThreadCompleteListener!=null){
				onTopThreadCompleteListener.onTopThreadComplete(result);
			}
		}
	}
	
	public interface OnTopThreadCompleteListener{
		
		public void onTopThreadComplete(boolean isSuccess);
		
	}

}
