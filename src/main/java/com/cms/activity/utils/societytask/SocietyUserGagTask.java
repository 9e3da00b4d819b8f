/*
 * Changes a society member's isnotreply setting on the server over XMPP and reports success to a
 * listener. execute starts a new inner task with a SocietyUserInfo. The task shows a progress
 * dialog, sends a SET request with iseditreply set to 1 plus the user's id, isnotreply value and
 * society id, and waits up to Smack's reply timeout. A non-error reply means success; being
 * offline, a timeout or an error reply give false.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyUserPacket;
import com.cms.xmpp.packet.model.SocietyUserInfo;
import com.cms.xmpp.packet.model.SocietyUsersInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyUserGagTask {

	/**
	 * Only the latest task is kept, so cancleTastk stops only that one.
	 */
	private UserGagTask userGagTask;
	private Context context;
	private OnGagChangeCompleteListener onGagChangeCompleteListener;
	
	public SocietyUserGagTask(Context context,OnGagChangeCompleteListener onGagChangeCompleteListener){
		this.context = context;
		this.onGagChangeCompleteListener = onGagChangeCompleteListener;
	}
	
	/**
	 * userinfo must be non-null; its getters are called later on the background thread.
	 */
	public void execute(SocietyUserInfo userinfo){
		
		userGagTask = new UserGagTask();
		userGagTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userinfo);
	}
	
	public void cancleTastk(){
		
		if(userGagTask!=null){
			
			userGagTask.cancel(true);
		}
	}
	
	public interface OnGagChangeCompleteListener{
		
		public void onGagChangedComplete(boolean isSuccess);
		
	}
	
	class UserGagTask extends AsyncTask<SocietyUserInfo, Void, Boolean>{
		
		private PacketCollector collector = null;
		private CProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(SocietyUserInfo... params) {

			if(params == null || params.length == 0){
				
				return false;
			}
			SocietyUserInfo userObject = params[0];
			// Only userid, isnotreply and societyid are copied into the request; other fields of
			// the object are not sent.
			return existAssociation(userObject.getUserid(),userObject.getIsnotreply(),userObject.getSocietyid());
		}
		
		private boolean existAssociation(int userid,int userGag,int societyid){
			boolean exeResult = false;
			XmppManager sManager = XmppManager.getInstance(); 
			sManager.xmppPreExecute(new XmppManager.XmppParams());
			if(sManager.isConnected() && sManager.isAuthenticated()){ 
				XMPPConnection connection = sManager.getConnection();
				SocietyUserPacket cPacket = new SocietyUserPacket();
				cPacket.setType(IQ.IqType.SET);
				//将需要的参数放入数据包对象
				SocietyUsersInfo usersInfoItem = new SocietyUsersInfo();
				// The wrapper item gets iseditreply set to 1, and the user item carries the new
				// isnotreply value with the user and society ids.
				usersInfoItem.setIseditreply(1);
				SocietyUserInfo userInfoItem = new SocietyUserInfo();
				userInfoItem.setUserid(userid);
				userInfoItem.setIsnotreply(userGag); 
				userInfoItem.setSocietyid(societyid);
				usersInfoItem.addUser(userInfoItem);
				cPacket.addItem(usersInfoItem);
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
							exeResult = true;
						}
						else
							exeResult = false;
				}
				finally{
					if(collector!=null){
						collector.cancel();
					}
				}
			}
			return exeResult;
		}
		
		/**
		 * Runs instead of onPostExecute after cancel, so it closes the dialog itself and the
		 * listener is not called.
		 */
		protected void onCancelled() {
			if(collector!=null){
				collector.cancel();
			}
			if(dialog!=null){
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog was set in onPreExecute, which always runs before this.
			dialog.dismiss();
			if(onGagChangeCompleteListener!=null){
				
				onGagChangeCompleteListener.onGagChangedComplete(result);
			}
		}
		
	}
	
	
	
	
}
