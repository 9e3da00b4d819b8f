/*
 * Changes the user's personal signature on the server over XMPP and, once the server accepts it,
 * in the local user store, then reports the outcome to a listener. execute starts an inner
 * AsyncTask on the shared thread pool. onPreExecute shows a progress dialog, doInBackground sends
 * an IQ SET and waits for the reply matched by packet ID, and onPostExecute closes the dialog and
 * calls the listener. The collector field links the background wait with cancellation.
 */
package com.cms.activity.utils.signchange;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.PersonalPacket;
import com.cms.xmpp.packet.model.PersonalInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SignChangeTask {
    public static interface OnSignChangeCompleteListener {
         /**修改签名结果回调
          * @param success
          * 成功为 true，失败为 false
          * */
         void onSignChangeComplete(boolean success);
    }
    
    private OnSignChangeCompleteListener onSignChangeCompleteListener;
    private Context context;
    
    public SignChangeTask(Context context, OnSignChangeCompleteListener onSignChangeCompleteListener) {
       this.context = context;
       this.onSignChangeCompleteListener = onSignChangeCompleteListener;
    }
    
    private Task task;
    public void execute(String changeSign) {
        task = new Task();
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, changeSign);
    }
    
    /**
     * Cancels with interruption, then calls onCancelled directly so the packet collector and
     * dialog are closed right away.
     */
    public void cancleTask() {
        if (task != null) {
            task.cancel(true);
            task.onCancelled();
        }
    }
    
    class Task extends AsyncTask<String, Void, Boolean> {

        private PacketCollector collector = null;
        private CProgressDialog dialog;
        
        @Override
        protected void onPreExecute() {
            // The collector is still null here, because it is only assigned later in changeSign.
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A missing signature argument means failure without any network traffic.
            if(params==null||params.length==0)
                 return false;
            return changeSign(params[0]);
        }
        
        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            dialog.dismiss();
            super.onCancelled();
        }

        private boolean changeSign(String message){
            XmppManager xmppManager = XmppManager.getInstance();
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            // Sending needs a connected and authenticated session; otherwise the method falls
            // through to false.
            if(xmppManager.isConnected() && xmppManager.isAuthenticated()){
                XMPPConnection conn = xmppManager.getConnection();
                IQ returnIQ = null;
                collector = null;
                PersonalPacket setPacket = new PersonalPacket();
                setPacket.setIsdesc(1);
                setPacket.setType(IQ.IqType.SET);
                PersonalInfo info = new PersonalInfo();
                info.setDescription(message);
                info.setUserId(xmppManager.getUserId());
                setPacket.addItem(info);
                try {
                    // The collector is registered before sending so the reply, matched by this
                    // packet's ID, cannot arrive unseen.
                    collector = conn.createPacketCollector(new PacketIDFilter(setPacket.getPacketID()));
                    
                    conn.sendPacket(setPacket);
                    // Blocks up to Smack's packet reply timeout; a timeout yields null, which
                    // becomes false below, as does any exception caught here.
                    returnIQ = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally{
                    // Cancelling removes the collector from the connection whether or not a reply
                    // came.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                // Any reply type other than ERROR counts as accepted.
                if (returnIQ != null && returnIQ.getType() != IQ.IqType.ERROR) {
                    PersonalPacket personalPacket = (PersonalPacket) returnIQ;
                    // The cast requires the provider to be UserProviderImpl; the local store gets
                    // the sent text, not data from the reply.
                    IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                    ((UserProviderImpl)userProvider).updateUserSign(XmppManager.getInstance().getUserId(), message);
                    return true;
                }
                else{
                    return false;
                }
            }
            return false;
         }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // AsyncTask skips this method after cancel, so in that case the dialog is closed by
            // onCancelled instead.
            dialog.dismiss();
            if(onSignChangeCompleteListener!=null)
                onSignChangeCompleteListener.onSignChangeComplete(result);
        }
    }
}
