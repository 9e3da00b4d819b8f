/*
 * Fetches the company profile for one user name over XMPP on a background pool thread and hands
 * the result to a listener on the main thread. execute starts a fresh inner Task, which pauses 600
 * ms, sends a GET CompanyPacket, waits for the reply with the same packet ID and stores the
 * outcome in shared preferences before returning it. The reply path and the failure path both
 * overwrite the stored company info, so callers end up with either the first returned item or a
 * blank record and a null result.
 */
package com.cms.activity.utils.companytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CompanyPacket;
import com.cms.xmpp.packet.model.CompanyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

@Deprecated
public class CompanyTask {
    private Context context;
	private OnGetCompanyCompleteListener ongetCompanyCompleteListener;
	public CompanyTask(Context cotnext,OnGetCompanyCompleteListener ongetCompanyCompleteListener) {
		this.context = cotnext;
        this.ongetCompanyCompleteListener = ongetCompanyCompleteListener;
    }  

	 /**
	  * Each call replaces the held task, so cancleTask afterwards reaches only the most recent
	  * run.
	  */
	 public void execute(String userName) {
        task = new Task(); 
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, userName);
    }
	
	public interface OnGetCompanyCompleteListener {
	        public void onGetCompanyComplete(CompanyInfo result);
	    } 
	
	/**
	 * Cancels with interruption, then runs onCancelled directly so a pending reply collector is
	 * cancelled at once.
	 */
	public void cancleTask(){
		  if (task != null) {
	            task.cancel(true);	       
	            task.onCancelled();
	        }
	}
	
	 private Task task;
	 class Task extends AsyncTask<String, Void, CompanyInfo> {
		 /**
		  * Held as a field so onCancelled can stop a reply wait that getInfo has started.
		  */
		 private PacketCollector collector = null;
		 @Override
	        protected void onPreExecute() {	        	
	        	 super.onPreExecute();
	        }		
		 
		@Override
		protected CompanyInfo doInBackground(String... params) {			 	
		 	try {
                // If cancel(true) interrupts this pause, the trace is printed and the lookup still
                // runs.
                Thread.sleep(600);
            } 
		 	catch (InterruptedException e) {
                e.printStackTrace();
            }
			// Only the first argument is used; with no arguments the listener receives null and
			// preferences are left untouched.
			if(params != null && params.length!=0){
				return getInfo(params[0]);
			}
			else return null;	
	    }		
		
		@Override
		protected void onCancelled() {	
			if(collector != null)
				collector.cancel();
			super.onCancelled();
		}
		
		private CompanyInfo getInfo(String userName){			
			XmppManager xmppManager = XmppManager.getInstance();
			// xmppPreExecute runs before the connection check; if the manager is still not
			// connected and authenticated afterwards, the blank-record path below is taken.
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if(xmppManager.isConnected() && xmppManager.isAuthenticated()){		
				XMPPConnection connection = xmppManager.getConnection();
				CompanyPacket packet;
				IQ response = null;		
				collector = null;	
				packet = new CompanyPacket();
				packet.setUserName(userName);
				packet.setType(IQ.IqType.GET);
				
				try {	
					// The collector is registered before sending so a fast reply with this packet
					// ID is not missed; the finally block releases it on every path.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);                                            
	                // Waits up to the library's default reply timeout; a timeout leaves response
	                // null.
	                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
	            } catch(Exception e) {          
	    			e.printStackTrace();
	    		}
	            finally{
					if(collector != null){
						collector.cancel();
					}
				}
	        
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					CompanyPacket userPacket = (CompanyPacket)response;
					 // Only the first item is saved and returned; an empty item list falls through
					 // to the blank record.
					 if(userPacket.getItems().size() > 0){			 
						 SharedPreferencesUtils.getInstance(context).saveCompanyInfo(userPacket.getItems().get(0),context);
						 return userPacket.getItems().get(0);
					 }
				}
			}
			// Reached on no connection, timeout, error reply, exception or empty items: every
			// field is set to an empty string and saved, replacing any earlier profile, and the
			// caller gets null.
			CompanyInfo info = new CompanyInfo();
			info.setBannerimg("");
			info.setCompanyname("");
			info.setSloganimage("");
			info.setSmallname("");
			info.setUpdatetime("");
			SharedPreferencesUtils.getInstance(context).saveCompanyInfo(info,context);
			return null;
		}	
		
		@Override
		protected void onPostExecute(CompanyInfo result) {	
			if (ongetCompanyCompleteListener != null) {
				ongetCompanyCompleteListener.onGetCompanyComplete(result);
	        }
		}
	 }
	
}
