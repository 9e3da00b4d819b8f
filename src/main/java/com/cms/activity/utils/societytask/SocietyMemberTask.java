/*
 * Loads a society's member list for one user state, first from the local database and then from
 * the server over XMPP, and passes each list to a single listener. loadMember runs a local task
 * that shows a progress dialog, hands the stored rows to the listener and then always chains a
 * remote task with the same society id and state; loadMemberRetome starts the remote task alone.
 * The remote task asks the server for members using the latest stored update time. When the reply
 * carries users, it re-reads the local rows and delivers them a second time. Both inner tasks
 * share the outer object's dialog and listener fields.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISocietyUserProvider;
import com.cms.db.model.SocietyUserInfoImpl;
import com.cms.db.provider.SocietyUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyUserPacket;
import com.cms.xmpp.packet.model.SocietyUsersInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyMemberTask {
	
	/**
	 * Used only to build the progress dialog, so it must be a context that can show one.
	 */
	private Context context;
	/**
	 * Kept so cancleTask can reach the running task; each load call replaces the previous
	 * reference.
	 */
	private AssociationMemberLocalTask associationMemberLocalTask;
	private AssociationMemberRemoteTask associationMemberRemoteTask;
	
	/**
	 * Shared by both inner tasks: the local task creates it, and either task or cancleTask
	 * dismisses it.
	 */
	private CProgressDialog dialog;
	
	private OnGetMemberCompleteListener onMemberCompleteListener;
	
	public SocietyMemberTask(Context context,OnGetMemberCompleteListener onMemberCompleteListener){
		this.context = context;
		this.onMemberCompleteListener = onMemberCompleteListener;
	}
	
	public void loadMember(int societyId,int userState){
		associationMemberLocalTask = new AssociationMemberLocalTask();
		associationMemberLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, societyId,userState);
	}
	
	public void loadMemberRetome(int societyId,int userState){
		associationMemberRemoteTask = new AssociationMemberRemoteTask();
		associationMemberRemoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, societyId,userState);
	}
	
	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a local task cancelled
	 * here never starts the remote one.
	 */
	public void cancleTask(){
		if(associationMemberLocalTask!=null){
			associationMemberLocalTask.cancel(true);
		}
		if(associationMemberRemoteTask!=null){
			associationMemberRemoteTask.cancel(true);
		}
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	public interface OnGetMemberCompleteListener{
		
		/**
		 * Called on the UI thread; members can be null, for example when the local task got the
		 * wrong number of arguments.
		 */
		public void onGetMemberComplete(List<SocietyUserInfoImpl> members);
		
	}
	
	/**
	 * 加载本地数据
	 * @param societyid 社团id
	 * @param userState 用户状态
	 * @return 社团会员列表
	 */
	private List<SocietyUserInfoImpl> loadLocalData(int societyid,int userState) {
		SocietyUserProviderImpl societyUserProviderImpl = (SocietyUserProviderImpl)DBHelper.getInstance().getProvider(ISocietyUserProvider.class);
		DbResult<SocietyUserInfoImpl> result = societyUserProviderImpl.getSocietyUserByState(societyid, userState);
		return result.getList();
	}
	
	public class AssociationMemberLocalTask extends AsyncTask<Integer, Void, List<SocietyUserInfoImpl>>{

		/**
		 * Stored in doInBackground so onPostExecute can pass the same arguments on to the remote
		 * task; both stay 0 if the parameters were not exactly two values.
		 */
		private int societyId;
		private int userState;
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected List<SocietyUserInfoImpl> doInBackground(Integer... params) {
			
			// Expects exactly (societyId, userState); any other count returns null, which still
			// reaches the listener.
			if(params!=null && params.length == 2){
				societyId = params[0];
				userState = params[1];
				return loadLocalData(societyId,userState);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(List<SocietyUserInfoImpl> result) {
			
			// On an empty or null local list the dialog stays open, so progress keeps showing
			// until the remote task dismisses it unconditionally.
			if(result!=null && result.size() != 0){
				dialog.dismiss();
			}
			
			if(onMemberCompleteListener!=null){
				onMemberCompleteListener.onGetMemberComplete(result);
			}
			
			// Runs after every local load, even an empty or null one, so the server is always
			// queried afterwards.
			associationMemberRemoteTask = new AssociationMemberRemoteTask();
			associationMemberRemoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, societyId,userState);
		}
	}
	
	class AssociationMemberRemoteTask extends AsyncTask<Integer, Void,ArrayList<SocietyUserInfoImpl>>{

		/**
		 * Held in a field so onCancelled can cancel it while doInBackground is still waiting for
		 * the reply.
		 */
		private PacketCollector collector = null;
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<SocietyUserInfoImpl> doInBackground(Integer... params) {
			
			if(params!=null && params.length != 0){
				// Only the society id, params[0], goes into the server request; userState,
				// params[1], filters only the local re-read.
				boolean isOpt = loadRemoteData(getMaxTime(params[0]),params[0]);
				if(isOpt){
					return ( ArrayList<SocietyUserInfoImpl>) loadLocalData(params[0],params[1]);
				}
			}
			return null;
		}
		
		/**
		 * Returns true only when a non-error IQ reply arrives whose first item holds a non-empty
		 * user list; being offline, a timeout (null), an error reply or no users all give false.
		 */
		private boolean loadRemoteData(String maxTime,int societyid){
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if(xmppManager.isConnected() && xmppManager.isAuthenticated()){
				XMPPConnection connection = xmppManager.getConnection();
				SocietyUserPacket societyUserPacket = new SocietyUserPacket();
				//将需要的参数放入数据包对象
				SocietyUsersInfo userInfo = new SocietyUsersInfo();
				userInfo.setIsread(1);
				userInfo.setSocietyid(societyid);
				// maxTime is the empty string when getMaxTime found no stored row for this
				// society.
				userInfo.setMaxtime(maxTime);
				societyUserPacket.addItem(userInfo);
				try {
					// Create a packet filter to listen for new messages 
					// from the server. We use the filter to match the packet ID of the 
					// response packet.	
					collector = connection.createPacketCollector(
							new PacketIDFilter(societyUserPacket.getPacketID()));
					// The collector is registered just above, before sending, so a fast reply with
					// the matching ID cannot be missed.
					connection.sendPacket(societyUserPacket);
					IQ result = (IQ) collector.nextResult(
							SmackConfiguration.getPacketReplyTimeout());
						if (result != null && result.getType() != IQ.IqType.ERROR) {
							SocietyUserPacket resultPacket = (SocietyUserPacket) result;
							int itemCount =resultPacket.getItemCount();
							if (itemCount > 0) {
								List<SocietyUsersInfo> itemsList = resultPacket.getItems();
								if (itemsList.get(0).getUsers()!=null && itemsList.get(0).getUsers().size()>0){
									return true;
								}
							}
						}
				}finally{
					// Detaches the collector from the connection whether the wait ended with a
					// reply, a timeout or an exception.
					if(collector!=null){
						collector.cancel();
					}
				}
			}
			return false;
		}
		
		protected void onCancelled() {
			if(collector!=null){
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<SocietyUserInfoImpl> result) {
			// Closes the shared dialog whatever the outcome; when no local task ran first it may
			// still be null, hence the check.
			if(dialog!=null){
				dialog.dismiss();
			}
			// A null result means no new users, no connection or missing parameters; the listener
			// then keeps the list from the local task.
			if(result!=null){
				if(onMemberCompleteListener!=null){
					onMemberCompleteListener.onGetMemberComplete(result);
				}
			}
		}
		
		/**
		 * Takes the update time of the first row from the provider's getMaxTime query, or the
		 * empty string when the query returns no rows.
		 */
		private String getMaxTime(int societyid){
			SocietyUserProviderImpl userProvider  = (SocietyUserProviderImpl)DBHelper.getInstance().getProvider(ISocietyUserProvider.class);
			DbResult<SocietyUserInfoImpl> result = userProvider.getMaxTime(societyid);
			String maxTime = "";
			if(result!=null && result.getList()!=null && result.getList().size()>0){
				maxTime = result.getList().get(0).getUpdatetime();  
			}
			return maxTime;
		}
		
	}
}
