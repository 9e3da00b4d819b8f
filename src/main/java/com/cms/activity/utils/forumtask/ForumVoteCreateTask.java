/*
 * Asks the server to add a forum vote. It shows a progress dialog, then sends a SET IQ whose
 * ForumVotesInfo has isadd set to 1 and wraps the given ForumVoteInfo. Afterwards it tells the
 * listener whether a non-error reply arrived within the reply timeout. The class is itself the
 * AsyncTask, so the caller executes it directly and each instance can run only once.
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

public class ForumVoteCreateTask extends
        AsyncTask<ForumVoteInfo, Void, Boolean> {
    
    private Context context;
    private CProgressDialog progress;
    /**
     * Written on the background thread in addVote and read by onCancelled on the UI thread.
     */
    private PacketCollector collector = null;
    private OnVoteCompleteListener onVoteCompleteListener;
    
    public interface OnVoteCompleteListener {
        void onVoteComplete(boolean isSuccess);
    }
    
    public ForumVoteCreateTask(Context context, OnVoteCompleteListener onJoinCompleteListener) {
        this.context = context;
        this.onVoteCompleteListener = onJoinCompleteListener;
    }
    
    @Override
    protected void onPreExecute() {
        progress = new CProgressDialog(context,collector);
        progress.show();
        super.onPreExecute();
    }
    
    @Override
    protected Boolean doInBackground(ForumVoteInfo... params) {
        if (params == null || params.length == 0) {
            return null;
        }
        
        boolean result = addVote(params[0]);
        return result;
    }
    
    private boolean addVote(ForumVoteInfo forumVoteInfo) {
        
        XmppManager xmppManager = XmppManager.getInstance();
        xmppManager.xmppPreExecute(new XmppManager.XmppParams());
        // Without an authenticated connection, nothing is sent and the vote is reported as not
        // added.
        if (!xmppManager.isConnected()
                || !xmppManager.isAuthenticated()) {
            return false;
        }
        
        XMPPConnection connection = xmppManager.getConnection();
        ForumVotePacket packet = new ForumVotePacket();
        packet.setType(IQ.IqType.SET);
        ForumVotesInfo votesInfo = new ForumVotesInfo();
        
        votesInfo.setIsadd(1);
        votesInfo.addVote(forumVoteInfo);
        packet.addItem(votesInfo);
        
        IQ iRet = null;
        
        // There is no catch here, so an exception from sending or waiting leaves doInBackground
        // after the finally block has unregistered the collector.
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
        
        // Any reply that is not of type ERROR counts as success; the reply's content is not
        // inspected.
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
        super.onCancelled();
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is dismissed before the listener runs, so the listener can open new UI
        // without the dialog on top.
        progress.dismiss();
        if (onVoteCompleteListener != null) {
            onVoteCompleteListener.onVoteComplete(result);
        }
    }
}
