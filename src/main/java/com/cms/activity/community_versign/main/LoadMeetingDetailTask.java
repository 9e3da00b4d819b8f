/*
 * Refreshes one meeting's detail and tags from the server, then returns the meeting as read back
 * from local storage. doInBackground first sends a MeetingPacket keyed by conference id and waits
 * for its reply, reloads the meeting from MeetingProviderImpl by that id, and fetches remote
 * attachments for both its attachment ids and its minutes attachment ids. It then clears the
 * stored tags for this meeting and the current user, sends a GET MeetingTagPacket, waits again,
 * and reads the tags back from SubjectTagProviderImpl into the meeting. The mCollector field is
 * reused for both exchanges. If the connection is not up, the meeting given to the constructor is
 * returned unchanged.
 */
package com.cms.activity.community_versign.main;

import android.os.AsyncTask;

import com.cms.attachment.LoadAttachments;
import com.cms.db.DbResult;
import com.cms.db.IMeetingProvider;
import com.cms.db.ISubjectTagProvider;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.provider.MeetingProviderImpl;
import com.cms.db.provider.SubjectTagProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.MeetingTagPacket;
import com.cms.xmpp.packet.model.MeetingListInfo;
import com.cms.xmpp.packet.model.MeetingTagsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadMeetingDetailTask extends AsyncTask<Void, Void, MeetingInfoImpl> {
    private PacketCollector mCollector;
    private MeetingInfoImpl meetingInfoImpl;
    private LoadDetailListener loadDetailListener;

    public LoadMeetingDetailTask(MeetingInfoImpl meetingInfoImpl, LoadDetailListener loadDetailListener) {
        this.meetingInfoImpl = meetingInfoImpl;
        this.loadDetailListener = loadDetailListener;
    }

    protected void onPostExecute(MeetingInfoImpl result) {
        if (loadDetailListener != null) {
            // The second argument is always false from this task.
            loadDetailListener.onLoadDetailFinish(result, false);
        }

        super.onPostExecute(result);
    }

    protected MeetingInfoImpl doInBackground(Void... params) {
        IMeetingProvider requestProvider = new MeetingProviderImpl();
        XmppManager xm = XmppManager.getInstance();
        xm.xmppPreExecute(new XmppManager.XmppParams());
        IQ response;
        if (xm.isAuthenticated() && xm.isConnected()) {
            XMPPConnection conn = xm.getConnection();
            MeetingPacket packet = new MeetingPacket();
            this.mCollector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            MeetingListInfo requests = new MeetingListInfo();
            requests.setConferenceid(this.meetingInfoImpl.getConferenceid());
            packet.addItem(requests);

            try {
                conn.sendPacket(packet);
                // Blocks until the reply arrives or Smack's timeout passes; the returned packet is
                // not read here.
                IQ iq = (IQ) this.mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (this.mCollector != null) {
                    this.mCollector.cancel();
                }

            }

            // The field is replaced by the stored meeting, which every later step dereferences, so
            // the provider must hold a meeting with this conference id.
            this.meetingInfoImpl = requestProvider.getMeetingById(this.meetingInfoImpl.getConferenceid());
            LoadAttachments.loadRemoteAtts(this.mCollector, conn, this.meetingInfoImpl.getAttachmentids(), this.meetingInfoImpl.getConferenceid());
            LoadAttachments.loadRemoteAtts(this.mCollector, conn, this.meetingInfoImpl.getMinutesattids(), this.meetingInfoImpl.getConferenceid());
            ISubjectTagProvider dbProvider = new SubjectTagProviderImpl();
            // Cleared before the tag request, so the list read back at the end is whatever the
            // provider holds for this meeting and user after the exchange.
            dbProvider.deleteRequestTags(this.meetingInfoImpl.getConferenceid(), conn.getUserId());
            MeetingTagPacket tagPacket = new MeetingTagPacket();
            tagPacket.setType(IQ.IqType.GET);
            // A fresh collector for the tag packet's ID replaces the earlier, already cancelled
            // one.
            this.mCollector = conn.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));
            MeetingTagsInfo tags = new MeetingTagsInfo();
            tags.setConferenceid(this.meetingInfoImpl.getConferenceid());
            tagPacket.addItem(tags);

            try {
                conn.sendPacket(tagPacket);
                response = (IQ) this.mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (this.mCollector != null) {
                    this.mCollector.cancel();
                }

            }

            // Tags are read from the provider, not from the tag reply; the query uses the same
            // conference id and user id as the delete above.
            DbResult<SubjectTagInfoImpl> tgs = dbProvider.getRequestTags(this.meetingInfoImpl.getConferenceid(), conn.getUserId());
            List<SubjectTagInfoImpl> ttags = tgs.getList();
            this.meetingInfoImpl.setTags(ttags);
        }

        return this.meetingInfoImpl;
    }

    public interface LoadDetailListener {
        void onLoadDetailFinish(MeetingInfoImpl meetingInfo, boolean flag);
    }
}
