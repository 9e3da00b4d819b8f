/*
 * Sends a request over the shared XMPP connection to mark one enshrine entry inactive, shows a
 * progress dialog while it waits, and reports success to a listener. The execute method starts an
 * inner AsyncTask on the shared thread pool. Its background step builds a SET IQ carrying one
 * EnshrineInfo with the given id and active set to false, then waits for the reply with the same
 * packet ID. The result counts as success only when that reply is not an error and carries at
 * least one item. The cancleTask method stops the running task, unregisters its collector and
 * dismisses the dialog.
 */
package com.cms.activity.utils.enshrinetask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.model.EnshrineInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class EnshrineCancelTask {
    
    //执行完成监听事件
    private OnEnshrineCancelCompleteListener onEnshrineCancelCompleteListener;
    private Context context;
    /**
     * Holds only the most recently started task, so after two calls to execute, cancleTask reaches
     * just the second one.
     */
    private CancelTask cancelTask;
    
    public interface OnEnshrineCancelCompleteListener {
        void onEnshrineCancelComplete(boolean isSuccess);
    }
    
    public EnshrineCancelTask(Context context, OnEnshrineCancelCompleteListener onEnshrineCancelCompleteListener) {
        this.context = context;
        this.onEnshrineCancelCompleteListener = onEnshrineCancelCompleteListener;
    }
    
    /**
     * Creates a new CancelTask on every call because an AsyncTask instance can be executed only
     * once; running it on the shared executor lets it run alongside other tasks on that pool.
     */
    public void execute(int enshrineId) {
        cancelTask = new CancelTask();
        cancelTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                enshrineId);
    }
    public void cancleTask(){
        //停止异步操作
        if (cancelTask != null) {
            cancelTask.cancel(true);
            // cancel(true) by itself leaves onCancelled to run later, after the background work
            // ends; calling it directly here unregisters the collector and dismisses the dialog at
            // once.
            cancelTask.onCancelled();
        }
    }
    class CancelTask extends AsyncTask<Integer, Void, Boolean> {
        
        private CProgressDialog dialog;
        /**
         * Assigned on the background thread in deleteEnshrineInfo and read by onCancelled on the
         * UI thread, so cancelling can unregister the pending wait; it stays null until a request
         * is built.
         */
        private PacketCollector collector = null;
        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context,collector);
            dialog.show();
            super.onPreExecute();
        }
        
        @Override
        protected Boolean doInBackground(Integer... params) {
            // A missing id gives false instead of an exception, so the listener still receives a
            // result.
            if (params == null || params.length == 0)
                return false;
            
            boolean result = deleteEnshrineInfo(params[0]);
            
            return result;
        }
        
        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            dialog.dismiss();
            super.onCancelled();
        }
        
        private boolean deleteEnshrineInfo(int enshrineid) {
            
            XmppManager xmppManager = XmppManager.getInstance();
            
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            
            boolean isSuccess = false;
            // When the connection is down or not authenticated, no packet is sent and the method
            // returns false.
            if (xmppManager.isConnected()
                    && xmppManager.isAuthenticated()) {
                
                XMPPConnection connection = xmppManager.getConnection();
                IQ iRet = null;
                collector = null;
                
                EnshrineInfoDeletePacket packet = new EnshrineInfoDeletePacket();
                EnshrineInfo enshrineInfo = new EnshrineInfo();
                enshrineInfo.setEnshrineid(enshrineid);
                enshrineInfo.setActive(false);
                packet.setType(IQ.IqType.SET);
                packet.addItem(enshrineInfo);
                // The collector is registered before sendPacket so that a fast reply with this
                // packet ID is not missed; nextResult blocks for up to the reply timeout and
                // returns null if nothing arrives.
                try {
                    //请求
                    collector = connection
                            .createPacketCollector(new PacketIDFilter(packet
                                    .getPacketID()));
                    connection.sendPacket(packet);
                    iRet = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    // Any failure while sending or waiting leaves iRet null, which makes the
                    // method return false.
                    e.printStackTrace();
                } finally {
                    // The finally block always unregisters the collector from the connection,
                    // whether the wait succeeded, timed out or threw.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                
                // Success needs a non-error reply that is an EnshrineInfoDeletePacket with a
                // positive item count; for example, a RESULT reply with zero items still yields
                // false.
                if (iRet != null && iRet.getType() != IQ.IqType.ERROR) {
                    EnshrineInfoDeletePacket userPacket = (EnshrineInfoDeletePacket) iRet;
                    int count = userPacket.getItemCount();
                    if (count > 0) {
                        isSuccess = true;
                    }
                }
            }
            
            return isSuccess;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread only when the task was not cancelled, dismissing the dialog
            // before the listener sees the result.
            dialog.dismiss();
            if (onEnshrineCancelCompleteListener != null) {
                onEnshrineCancelCompleteListener.onEnshrineCancelComplete(result);
            }
        }
    }
    
}
