/*
 * Tells the server over XMPP to update the read count of a society thread, with no dialog, and
 * reports success to an optional listener. execute starts a new inner task on the shared pool with
 * the thread id. The task sends a SET request with isnums set to 1 and that id, and any non-error
 * reply within Smack's reply timeout counts as success. Being offline, a timeout or an error reply
 * yield false.
 */
package com.cms.activity.utils.societytask;

import android.os.AsyncTask;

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

public class SocietyUpdateThreadReadNumTask {

	/**
	 * May be null; the result is then dropped.
	 */
	private OnUpdateReadNumCompleteListener onUpdateReadNumCompleteListener;
	/**
	 * Only the latest task is kept, so cancleTask stops only that one.
	 */
	private UpdateReadNumTask updateReadNumTask;
	
	public SocietyUpdateThreadReadNumTask(OnUpdateReadNumCompleteListener onUpdateReadNumCompleteListener) {
		super();
		this.onUpdateReadNumCompleteListener = onUpdateReadNumCompleteListener;
	}
	
	public void execute(long threadid){
			updateReadNumTask = new UpdateReadNumTask();
			updateReadNumTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, threadid);
	}
	
	public void cancleTask(){
		if(updateReadNumTask!=null){
			updateReadNumTask.cancel(true);
		}
	}

	class UpdateReadNumTask extends AsyncTask<Long, Void, Boolean>{

		private PacketCollector collector = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Long... params) {
			// Only the first id is used; with no id the task reports false without contacting the
			// server.
			if(params!=null&&params.length!=0){
				return loadRemoteData(params[0]);
			}
			return false;
		}
		
		private boolean loadRemoteData(Long threadid) {
			boolean isOpteration = false;
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				SocietyThreadPacket cPacket = new SocietyThreadPacket();
				cPacket.setType(IQ.IqType.SET);
				SocietyThreadsInfo threadsInfoItem = new SocietyThreadsInfo();
				// Only isnums is set on the wrapper, and the thread item carries just its id.
				threadsInfoItem.setIsnums(1);
				SocietyThreadInfo threadItem = new SocietyThreadInfo();
				threadItem.setThreadid(threadid);
				threadsInfoItem.addThread(threadItem);

				cPacket.addItem(threadsInfoItem);
				try {
					// Create a packet filter to listen for new messages
					// from the server. We use the filter to match the packet
					// ID of the response packet.
					collector = connection.createPacketCollector(new PacketIDFilter(cPacket.getPacketID()));
					// The collector is registered just above, before sending, so the reply cannot
					// arrive unobserved.
					connection.sendPacket(cPacket);
					IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					// The reply's content is not read; a non-null, non-error IQ is enough.
					if (result != null && result.getType() != IQ.IqType.ERROR) {
						SocietyThreadPacket resultPacket = (SocietyThreadPacket) result;
						isOpteration = true;
					}
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}
			return isOpteration;
		}
		
		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(onUpdateReadNumCompleteListener!=null){
				onUpdateReadNumCompleteListener.onUpdateReadNumComplete(result);
			}
		}
		
	}
	
	public interface OnUpdateReadNumCompleteListener{
		public void onUpdateReadNumComplete(boolean isSuccess);
	}
	
}
