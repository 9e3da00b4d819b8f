/*
 * Sends an edit for one forum vote. It builds a SET IQ whose ForumVotesInfo has isedit set to 1
 * and wraps the given ForumVoteInfo. A progress dialog is shown on the UI thread before the
 * request and dismissed on completion or cancellation. The listener learns whether a non-error
 * reply arrived within the reply timeout. The class is itself the AsyncTask, so each instance can
 * be executed only once.
 */
package com.cms.activity.utils.forumtask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ForumVoteModifyTask extends
        AsyncTask<ForumVoteInfo, Void, Boolean> {
    
    private Context context;
    private CProgressDialog progress;
    /**
     * Assigned on the background thread in editVote and read on the UI thread by onCancelled.
     */
    private PacketCollector collector = null;
    private OnVoteModifyCompleteListener onVoteModifyCompleteListener;
    
    public interface OnVoteModifyCompleteListener {
        void onVoteMofiyComplete(boolean isSuccess);
    }
    
    public ForumVoteModifyTask(Context context, OnVoteModifyCompleteListener onVoteModifyCompleteListener) {
        this.context = context;
        this.onVoteModifyCompleteListener = onVoteModifyCompleteListener;
    }
    
    @Override
    protected void onPreExecute() {
        progress = new CProgressDialog(context,collector);
        progress.show();
        super.onPreExecute();
    }
    
    @Override
    protected Boolean doInBackground(ForumVoteInfo... params) {
        // With no vote supplied, the result is null rather than true or false.
        if (params == null || params.length == 0) {
            return null;
        }
        
        boolean result = editVote(params[0]);

        return result;
    }
    
    private boolean editVote(ForumVoteInfo voteInfo) {
        
        XmppManager xmppManager = XmppManager.getInstance();
        xmppManager.xmppPreExecute(new XmppManager.XmppParams());
        // Without an authenticated connection, no request is sent and the edit is reported as
        // failed.
        if (!xmppManager.isConnected()
                || !xmppManager.isAuthenticated()) {
            return false;
        }
        
        XMPPConnection connection = xmppManager.getConnection();
        ForumVotePacket packet = new ForumVotePacket();
        packet.setType(IQ.IqType.SET);
        ForumVotesInfo votesInfo = new ForumVotesInfo();
        
        votesInfo.setIsedit(1);
        votesInfo.addVote(voteInfo);
        
        packet.addItem(votesInfo);
        IQ iRet = null;
        
        // The collector is registered before sendPacket so the reply with this packet ID is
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
        
        // Any reply other than ERROR counts as success; the reply's content is not checked.
        if (iRet != null && iRet.getType() != IQ.IqType.ERROR) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Runs on the UI thread after a cancel, in place of onPostExecute, so it has to dismiss the
     * dialog itself and unregister the collector.
     */
    @Override
    protected void onCancelled() {
        if (collector != null) {
            collector.cancel();
        }
        progress.dismiss();
        super.onCancelled();
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        // Closes the dialog first, then hands the result to the listener.
        progress.dismiss();
        if (onVoteModifyCompleteListener != null) {
            onVoteModifyCompleteListener.onVoteMofiyComplete(result);
        }
    }
}
