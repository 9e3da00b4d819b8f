/*
 * Sends a SET IQ for one forum vote id, setting an isover value chosen from the public
 * isshowrestart field. A progress dialog is shown while it waits, and success is reported to a
 * listener. The Context is supplied to execute rather than to the constructor, and the inner
 * VoteEndTask uses it to build the dialog. The cancleTask method cancels only the most recently
 * started task.
 */
package com.cms.activity.utils.forumtask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ForumVoteEndTask {
    
    /**
     * Read on the background thread when the request is built, so it must be set before execute. A
     * value above zero sends isover 2, and zero or less sends 1; for example, isshowrestart = 1
     * sends 2.
     */
    public int isshowrestart;
    /**
     * Replaced on every execute, so cancleTask reaches only the latest task.
     */
    private VoteEndTask societyVoteEndTask;
    private Context context;
    private OnVoteEndCompleteListener onVoteEndCompleteListener;
    
    public interface OnVoteEndCompleteListener {
        void onVoteEndComplete(boolean isSuccess);
    }

    public ForumVoteEndTask(OnVoteEndCompleteListener onVoteEndCompleteListener) {
        this.onVoteEndCompleteListener = onVoteEndCompleteListener;
    }
    
    public void execute(Context context,int votid) {
        // Assigned before the task starts because onPreExecute reads this context to build the
        // dialog.
        this.context = context;
        societyVoteEndTask = new VoteEndTask();
        societyVoteEndTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                votid);
    }
    
    public void cancleTask() {
        if (societyVoteEndTask != null) {
            // Interrupts the background thread; AsyncTask then calls onCancelled on the UI thread
            // instead of onPostExecute, which unregisters the collector and dismisses the dialog.
            societyVoteEndTask.cancel(true);
        }
    }

    class VoteEndTask extends AsyncTask<Integer, Void, Boolean> {
        
        private PacketCollector collector = null;
        private CProgressDialog dialog;
        
        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context);
            dialog.show();
            super.onPreExecute();
        }
        
        @Override
        protected Boolean doInBackground(Integer... params) {
            // With no vote id, nothing is sent and false is reported.
            if (params == null || params.length == 0) {
                return false;
            }
            boolean result = loadRemoteData(params[0]);
            return result;
        }
        
        private boolean loadRemoteData(int votid) {
            
            XmppManager xmppManager = XmppManager.getInstance();
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmppManager.isConnected()
                    || !xmppManager.isAuthenticated()) {
                return false;
            }
            
            XMPPConnection connection = xmppManager.getConnection();
            ForumVotePacket packet = new ForumVotePacket();
            packet.setType(IQ.IqType.SET);
            ForumVotesInfo votesInfo = new ForumVotesInfo();
            ForumVoteInfo voteInfo = new ForumVoteInfo();
            voteInfo.setVoteid(votid);
            // The same isover value goes on both the container and the single vote it holds.
            if(isshowrestart>0){
                votesInfo.setIsover(2);
                voteInfo.setIsover(2);
            }else{
                votesInfo.setIsover(1);
                voteInfo.setIsover(1);
            }
            votesInfo.addVote(voteInfo);
            
            packet.addItem(votesInfo);
            IQ iRet = null;
            
            // The collector is registered before sending so the reply matching this packet ID is
            // captured; nextResult returns null once the reply timeout passes.
            try {
                //请求
                collector = connection
                        .createPacketCollector(new PacketIDFilter(packet
                                .getPacketID()));
                connection.sendPacket(packet);
                iRet = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            
            // Any reply other than ERROR counts as success; a timeout counts as failure.
            if (iRet != null && iRet.getType() != IQ.IqType.ERROR) {
                return true;
            }
            
            return false;
        }
        
        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            dialog.dismiss();
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs only when the task was not cancelled; the dialog closes before the listener is
            // called.
            dialog.dismiss();
            if (onVoteEndCompleteListener != null) {
                
                onVoteEndCompleteListener.onVoteEndComplete(result);
            }
        }
    }
}
