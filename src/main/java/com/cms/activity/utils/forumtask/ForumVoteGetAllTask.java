/*
 * Loads the forum votes for one thread id, first from the local database and then again after a
 * server request. The execute method runs GetAllVoteLocalTask, which reads the stored votes with
 * their items, reports them, and then always starts GetAllVoteTask. That task sends the server a
 * GET carrying the latest stored time for the thread. When the reply is not an error it re-reads
 * the database and reports again; otherwise it reports null. So the listener can be called twice
 * per execute: once with local data and once with the refreshed list or null. The loadRemoteData
 * method runs only the server step.
 */
package com.cms.activity.utils.forumtask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IForumVoteItemProvider;
import com.cms.db.IForumVoteProvider;
import com.cms.db.model.ForumVoteInfoImpl;
import com.cms.db.model.ForumVoteItemInfoImpl;
import com.cms.db.provider.ForumVoteItemProviderImpl;
import com.cms.db.provider.ForumVoteProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumVotePacket;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ForumVoteGetAllTask {
    
    private Context context;
    private OnGetAllVoteCompleteListener onGetAllVoteCompleteListener;
    /**
     * Both task fields hold only the latest instance of each kind, which is all that cancleTask
     * can cancel.
     */
    private GetAllVoteTask getAllVoteTask;
    private GetAllVoteLocalTask getAllVoteLocalTask;
    
    public interface OnGetAllVoteCompleteListener {
        void onGetAllVoteComplete(ArrayList<ForumVoteInfoImpl> votelist);
    }

    public ForumVoteGetAllTask(Context context, OnGetAllVoteCompleteListener onGetAllVoteCompleteListener){
        this.context = context;
        this.onGetAllVoteCompleteListener = onGetAllVoteCompleteListener;
    }
    
    public void execute(int threadId) {
        getAllVoteLocalTask = new GetAllVoteLocalTask();
        getAllVoteLocalTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                threadId);
    }
    
    /**
     * Skips the local read, so the listener is called once, with either the re-read list or null.
     */
    public void loadRemoteData(int threadId){
        getAllVoteTask = new GetAllVoteTask();
        getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                threadId);
    }
    
    /**
     * Cancelling the local task before it finishes also stops the server step, because
     * onPostExecute, which starts that step, is skipped for a cancelled task.
     */
    public void cancleTask(){
        if (getAllVoteLocalTask != null) {
            getAllVoteLocalTask.cancel(true);
        }
        if (getAllVoteTask != null) {
            getAllVoteTask.cancel(true);
        }
    }

    class GetAllVoteLocalTask extends AsyncTask<Integer, Void, ArrayList<ForumVoteInfoImpl>> {
        
        /**
         * Kept so that onPostExecute can pass the same thread id to the server task.
         */
        private int threadId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected ArrayList<ForumVoteInfoImpl> doInBackground(Integer... params) {
            if (params == null || params.length == 0) {
                return null;
            }
            
            threadId =  params[0];
            return loadLocalData(threadId);
        }
        
        @Override
        protected void onPostExecute(ArrayList<ForumVoteInfoImpl> result) {
            // A null local result does not reach the listener, but the server step below still
            // starts.
            if (result != null) {
                if (onGetAllVoteCompleteListener != null) {
                    onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
                }
            }
            // Runs on the UI thread and stores the new task in getAllVoteTask, so a later
            // cancleTask can stop it.
            getAllVoteTask = new GetAllVoteTask();
            getAllVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                    threadId);
        }
    }

    /**
     * Called on background threads by both tasks. It joins votes to their items through one
     * comma-separated id list: votes with ids 5 and 9 build "5,9," and then "5,9" after the
     * trailing comma is removed. The items come back in a SparseArray keyed by vote id, and a vote
     * with no entry gets null from get.
     */
    private ArrayList<ForumVoteInfoImpl> loadLocalData(int threadId) {
        
        ForumVoteProviderImpl voteProviderImpl = (ForumVoteProviderImpl) DBHelper
                .getInstance().getProvider(IForumVoteProvider.class);
        
        ForumVoteItemProviderImpl voteItemProviderImpl = (ForumVoteItemProviderImpl) DBHelper
                .getInstance().getProvider(IForumVoteItemProvider.class);
        
        ArrayList<ForumVoteInfoImpl> voteList = voteProviderImpl.getSocietyVoteByThreadId(threadId);
        
        int voteSize = voteList.size();
        StringBuilder idBuilder = new StringBuilder();
        for (int i = 0; i < voteSize; i++) {
            ForumVoteInfoImpl voteInfoImpl = voteList.get(i);
            idBuilder.append(voteInfoImpl.getVoteid()).append(",");
        }
        String idstring = null;
        // An empty vote list leaves idstring null, so the item query is skipped and the empty list
        // is returned.
        if (idBuilder.length() != 0) {
            idstring = idBuilder.substring(0, idBuilder.length() - 1);
        }
        
        if (idstring != null) {
            SparseArray<ArrayList<ForumVoteItemInfoImpl>> voteItemList = voteItemProviderImpl.getSocietyVoteItemById(idstring);
            
            for (ForumVoteInfoImpl societyVoteInfoImpl : voteList) {
                societyVoteInfoImpl.setVoteItem(voteItemList.get(societyVoteInfoImpl.getVoteid()));
            }
        }
        return voteList;
    }
    
    class GetAllVoteTask extends AsyncTask<Integer, Void, ArrayList<ForumVoteInfoImpl>> {
        
        private PacketCollector collector = null;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected ArrayList<ForumVoteInfoImpl> doInBackground(Integer... params) {
            if (params == null || params.length == 0) {
                return null;
            }
            
            // Reads the latest stored time before the request so that it can be sent as maxtime
            // with the thread id.
            String maxtime = getVoteMaxTime(params[0]);
            boolean result = getRemoteData(params[0], maxtime);
            // Only a successful request leads to a fresh database read; a failure or a timeout
            // returns null.
            if (result) {
                return loadLocalData(params[0]);
            }
            return null;
        }
        
        private String getVoteMaxTime(int threadId) {
            
            ForumVoteProviderImpl voteProviderImpl = (ForumVoteProviderImpl) DBHelper
                    .getInstance().getProvider(IForumVoteProvider.class);

            return voteProviderImpl.getMaxTime(threadId);
        }

        private boolean getRemoteData(int threadId, String maxtime){
            
            XmppManager xmppManager = XmppManager.getInstance();
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmppManager.isConnected()
                    || !xmppManager.isAuthenticated()) {
                return false;
            }
            
            XMPPConnection connection = xmppManager.getConnection();
            ForumVotePacket packet = new ForumVotePacket();
            // A GET for the thread, carrying maxtime and isread set to 1.
            packet.setType(IQ.IqType.GET);
            
            ForumVotesInfo votesInfo = new ForumVotesInfo();
            votesInfo.setMaxtime(maxtime);
            votesInfo.setThreadid(threadId);
            votesInfo.setIsread(1);
            packet.addItem(votesInfo);
            
            IQ iRet = null;
            
            // The collector is registered before sending so the matching reply is not missed; an
            // exception here propagates after the finally block unregisters it.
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
        protected void onPostExecute(ArrayList<ForumVoteInfoImpl> result) {
            // Unlike the local step, this passes null to the listener as well, so the listener
            // must accept a null list.
            if (onGetAllVoteCompleteListener != null) {
                onGetAllVoteCompleteListener.onGetAllVoteComplete(result);
            }
        }
    }
}
