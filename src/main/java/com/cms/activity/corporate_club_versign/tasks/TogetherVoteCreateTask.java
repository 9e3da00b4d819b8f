/*
 * Creates a collaborative vote by wrapping one ForumVoteInfo in a ForumVotesInfo, placing it in a
 * TogetherVotePacket and sending it as an IQ SET over the XMPP connection. The vote passed to
 * execute becomes params[0], and addVote blocks until a matching reply arrives or the reply
 * timeout passes. onPostExecute dismisses the progress dialog and passes the outcome to
 * OnVoteCompleteListener. True means a non-ERROR reply arrived; no connection or no reply gives
 * false.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 *  创建协作投票任务
 */
public class TogetherVoteCreateTask extends AsyncTask<ForumVoteInfo, Void, Boolean> {

    private CProgressDialog progress;
    /**
     * Assigned inside addVote and shared with onCancelled so a cancel can unregister it.
     */
    private PacketCollector collector = null;
    private Context context;
    private OnVoteCompleteListener onVoteCompleteListener;

    public TogetherVoteCreateTask(Context context,OnVoteCompleteListener onVoteCompleteListener) {
        this.context = context;
        this.onVoteCompleteListener = onVoteCompleteListener;
    }

    @Override
    protected void onPreExecute() {
        progress = new CProgressDialog(context,collector);
        progress.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(ForumVoteInfo... params) {
        // With no vote argument, nothing is sent.
        if(params==null|| params.length==0){
            return null;
        }
        // Only the first vote is sent; any further arguments are ignored.
        return addVote(params[0]);
    }


    private boolean addVote(ForumVoteInfo vote) {
        XmppManager mXmppManager = XmppManager.getInstance();
        XmppManager.XmppParams params = new XmppManager.XmppParams();
        mXmppManager.xmppPreExecute(params);
        if (mXmppManager.isConnected() && mXmppManager.isAuthenticated()) {
            XMPPConnection connection = mXmppManager.getConnection();
            TogetherVotePacket votePacket = new TogetherVotePacket();
            votePacket.setType(IQ.IqType.SET);
            ForumVotesInfo vs = new ForumVotesInfo();
            // The wrapper gets isadd 1 and holds this single vote as the packet's only item.
            vs.setIsadd(1);
            vs.addVote(vote);
            votePacket.addItem(vs);
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(
                        votePacket.getPacketID()));

                connection.sendPacket(votePacket);
                IQ response = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
                if (response != null) {
                    // Only the reply type is checked; the reply's content is not read.
                    if (response.getType() != IQ.IqType.ERROR) {

                        return true;
                    }
                }
            } finally {
                // Cancelled in finally so the collector is removed on success, timeout or a thrown
                // exception.
                if (collector != null)
                    collector.cancel(); // Remove the collector
            }
        }
        return false;
    }

    @Override
    protected void onCancelled() {

        if (collector != null)
            collector.cancel(); // Remove the collector
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is dismissed before the listener runs, so the listener may open new UI
        // straight away.
        progress.dismiss();
        if (onVoteCompleteListener != null) {
            onVoteCompleteListener.onVoteComplete(result);
        }

    }

    public interface OnVoteCompleteListener {
        void onVoteComplete(boolean success);
    }
}
