/*
 * Sends add and delete requests for a meeting's tags to the server as XMPP IQ SET packets on
 * background tasks, then brings the local tag store and the owning MeetingBaseInfoFragment in line
 * with the result. Each task prepares the XmppManager connection and builds a MeetingTagPacket. It
 * opens a collector filtered on that packet's ID, sends the packet, waits up to Smack's reply
 * timeout and then cancels the collector. A reply that exists and is not of ERROR type counts as
 * success: deletion removes the tag locally and returns its id, while addition reloads the
 * request's tags from the local provider. onPostExecute dismisses the progress dialog, shows a
 * success or failure toast and passes the result to the fragment.
 */
package com.cms.activity.community_versign.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.base.widget.CProgressDialog;
import com.cms.db.DbResult;
import com.cms.db.ISubjectTagProvider;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.provider.SubjectTagProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingTagPacket;
import com.cms.xmpp.packet.model.MeetingTagInfo;
import com.cms.xmpp.packet.model.MeetingTagsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MeetingTagOperate {

    private Context context;
    private long requestId;
    private MeetingBaseInfoFragment baseInfoFragment;
    /**
     * Read from XmppManager once, when this object is built, and reused for every local tag update
     * made through it.
     */
    private final int iUserId;

    public MeetingTagOperate(Context context, long requestId, MeetingBaseInfoFragment baseInfoFragment) {
        super();
        this.context = context;
        this.requestId = requestId;
        this.baseInfoFragment = baseInfoFragment;
        this.iUserId = XmppManager.getInstance().getUserId();
    }

    /**
     * Builds a tag row keyed on this screen's request id and user id and hands it to the local
     * provider; requestTagId picks the row and tagId/tagName are the new values.
     */
    private void updateRequestTag(int requestTagId, int tagId, String tagName) {
        SubjectTagInfoImpl requestTagInfoImpl = new SubjectTagInfoImpl();
        requestTagInfoImpl.setId(requestTagId);
        requestTagInfoImpl.setUserId(iUserId);
        requestTagInfoImpl.setObjectid(requestId);
        requestTagInfoImpl.setTagId(tagId);
        requestTagInfoImpl.setName(tagName);
        ISubjectTagProvider dbProvider = new SubjectTagProviderImpl();
        dbProvider.updateRequestTag(requestTagInfoImpl);
    }

    public class DeleteTagTask extends AsyncTask<Integer, Void, Integer> {

        private PacketCollector collector;
        private CProgressDialog dialog;
        private final int taskTagId;

        /**
         * The same id goes into the server packet, the local delete and the value returned to
         * onPostExecute.
         */
        public DeleteTagTask(final int taskTagId) {
            this.taskTagId = taskTagId;
        }

        @Override
		protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
		protected void onPostExecute(Integer result) {
            dialog.dismiss();
            // Only a positive id counts as success. Deleting tag 7 returns 7, so
            // deleteTagFromlistView(7) runs, while a null or zero result shows the failure toast.
            if (result != null && result > 0) {
                Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                baseInfoFragment.deleteTagFromlistView(result);
            } else {
                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
		protected Integer doInBackground(Integer... params) {
            XmppManager xm = XmppManager.getInstance();
            // If the manager is still not authenticated and connected after this call, the task
            // skips the request and returns null, which the UI reports as a failure.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                MeetingTagPacket packet = new MeetingTagPacket();
                // The collector is registered before the packet is sent, so a fast reply with this
                // ID cannot arrive before anything is listening for it.
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

                MeetingTagsInfo tags = new MeetingTagsInfo();
                packet.setType(IQ.IqType.SET);
                MeetingTagInfo info = new MeetingTagInfo();
                info.setId(taskTagId);
                tags.addMeetingtags(info);
                packet.addItem(tags);

                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    // nextResult gives null on timeout, and any exception is caught here, so both
                    // cases leave response null and end in failure.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelling in finally removes the collector from the connection on success,
                    // timeout and exception alike.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                // The local row is deleted only after the server accepts the request, so a failed
                // request leaves local data and the list unchanged.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    ISubjectTagProvider dbProvider = new SubjectTagProviderImpl();
                    dbProvider.deleteRequestTag(taskTagId);
                    return taskTagId;
                }
            }
            return null;
        }
    }

    public class AddTagsTask extends AsyncTask<String, Void, List<SubjectTagInfoImpl>> {

        private PacketCollector collector;
        private CProgressDialog dialog;
        /**
         * Shadows the outer requestId, so this task adds tags and reads them back for the id given
         * to its own constructor.
         */
        private long requestId;
        private String tagNames;
        private  String tagIds;

        /**
         * tagNames and tagIds are passed to the packet as given; their format is not checked here.
         */
        public AddTagsTask(long requestId, String tagNames, String tagIds) {
            this.requestId = requestId;
            this.tagNames = tagNames;
            this.tagIds = tagIds ;
        }

        @Override
		protected void onPreExecute() {
            dialog = new CProgressDialog(baseInfoFragment.getActivity(), collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
		protected void onPostExecute(List<SubjectTagInfoImpl> result) {
            dialog.dismiss();
            // Any non-null list counts as success, even an empty one, and replaces the fragment's
            // tag views.
            if (result != null) {
                Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                baseInfoFragment.updateTagViewlist(result);
            } else {
                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
		protected List<SubjectTagInfoImpl> doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                MeetingTagPacket packet = new MeetingTagPacket();
                packet.setType(IQ.IqType.SET);
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                MeetingTagsInfo tags = new MeetingTagsInfo();
                tags.setAddids(this.tagIds);
                tags.setAddnames(this.tagNames);
                // The server request carries only the new ids and names plus the conference id; no
                // tag list is built locally before sending.
                tags.setConferenceid(requestId);
                packet.addItem(tags);

                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                    }
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    //返回成功后获取本地数据库对象集合
                    ISubjectTagProvider dbProvider = new SubjectTagProviderImpl();
                    // After success the task does not parse the reply but reloads tags for this
                    // request, keyed on the connection's user id rather than iUserId.
                    DbResult<SubjectTagInfoImpl> tgs = dbProvider.getRequestTags(requestId, conn.getUserId());
                    return tgs.getList();
                }
            }
            return null;
        }
    }

}
