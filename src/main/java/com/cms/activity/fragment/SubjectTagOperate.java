/*
 * Runs two XMPP tag operations for a subject as background tasks and reports the outcome with a
 * toast and a call into the owning fragment. DeleteTagTask sends a SET request carrying one tag ID
 * and, on a non-error reply, deletes that tag from the local store and returns its ID. AddTagsTask
 * sends a SET request with tag IDs, tag names and the subject ID, and on a non-error reply returns
 * that subject's tags read from the local store. Both derive the packet module from
 * SubjectListActivity.ModID, show a progress dialog while they run and report a null result as
 * failure.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.fragment.SubjectBaseInfoFragment;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.DbResult;
import com.cms.db.ISubjectTagProvider;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.provider.SubjectTagProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectTagPacket;
import com.cms.xmpp.packet.model.SubjectTagInfo;
import com.cms.xmpp.packet.model.SubjectTagsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * The context and fragment stored here are shared by both inner task classes, so each task is
 * created from an instance, as in op.new DeleteTagTask(id).
 */
public class SubjectTagOperate {
	private Context context;
	private Fragment baseInfoFragment;
	private long requestId;
	private final int iUserId;
	public SubjectTagOperate(Context context, long reqestId, Fragment fragment) {
		this.context=context;
		this.requestId=reqestId;
		this.baseInfoFragment=fragment;
		iUserId = XmppManager.getInstance().getUserId();
	}
	
	public class DeleteTagTask extends AsyncTask<Integer, Void, Integer>{
		private PacketCollector collector;
		private CProgressDialog dialog;
		private final int taskTagId;
		/**
		 * The tag ID is fixed per task instance; execute parameters are not read.
		 */
		public DeleteTagTask(int taskTagId) {
			this.taskTagId=taskTagId;
		}
		
		  @Override
	        protected void onPreExecute() {
	            this.dialog = new CProgressDialog(context,collector);
	            this.dialog.show();
	            super.onPreExecute();
	        }

	        @Override
	        protected void onPostExecute(Integer result) {
	        	dialog.dismiss();
	    		// Only a positive ID counts as success. The fragment callback runs only when the
	    		// owner is a SubjectBaseInfoFragment; otherwise just the toast shows.
	    		if (result!=null&&result>0) {
	    			Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
	    			if(baseInfoFragment instanceof SubjectBaseInfoFragment)
	    				((SubjectBaseInfoFragment)baseInfoFragment).deleteTagFromlistView(result);
	    		}
	    		else {
					Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				}
	            super.onPostExecute(result);
	        }

	        @Override
	        protected Integer doInBackground(Integer... params) {
	        	XmppManager xm = XmppManager.getInstance();
	            xm.xmppPreExecute(new XmppManager.XmppParams());
	            if (xm.isAuthenticated() && xm.isConnected()) {
	                XMPPConnection conn = xm.getConnection();
	                // ModID 35 maps to module 2 and 29 maps to 1; any other value sends 0.
	                int mod=0;
	                if(SubjectListActivity.ModID==35)
	                	mod=2;
	                else if (SubjectListActivity.ModID==29)
	                	mod=1;
	           
	            	SubjectTagPacket packet=new SubjectTagPacket(mod);
	                // The collector is registered before the packet is sent, so the reply cannot
	                // arrive before anything is listening for it.
	                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
	                SubjectTagsInfo tags=new SubjectTagsInfo();
	                packet.setType(IQ.IqType.SET);
	                SubjectTagInfo tag=new SubjectTagInfo();
	                tag.setId(taskTagId);
	                tags.addSubjecttags(tag);
	                packet.addItem(tags);
	                IQ response = null;
	                // A send error or timeout leaves response null, and the finally releases the
	                // collector in every case.
	                try {
	                    try {
	                        // Send packet
	                        conn.sendPacket(packet);
	                        // 接收返回结果
	                        response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                    } finally {
	                        if (collector != null) {
	                            collector.cancel();
	                        }
	                    }
	                // The local row is deleted only after the server accepts the request; a
	                // timeout or an error reply leaves it in place.
	                if (response != null && response.getType() != IQ.IqType.ERROR) {
	                	ISubjectTagProvider dbProvider=new SubjectTagProviderImpl();
	                	dbProvider.deleteRequestTag(taskTagId);
	                	return taskTagId;
	                }
	            }
				// Also reached when the session is not authenticated or not connected.
				return null;
	        }
	}
	
	public class AddTagsTask extends AsyncTask<String, Void,  List<SubjectTagInfoImpl>>{
		private String tagIds;
		private String tagNames;
		/**
		 * This field shadows the outer requestId; the value passed to the constructor is both the
		 * one sent and the one used for the local read.
		 */
		private long requestId;
		private PacketCollector collector;
		private CProgressDialog dialog;
		public AddTagsTask(long requestId,String tagNames,String tagIds) {
			this.requestId=requestId;
			this.tagNames=tagNames;
			this.tagIds=tagIds;
		}
		
		@Override
		protected void onPreExecute() {
			  // The dialog uses the fragment's activity, while the toasts use the context given to
			  // the outer constructor.
			  this.dialog = new CProgressDialog(baseInfoFragment.getActivity(),collector);
	          this.dialog.show();
	          super.onPreExecute();
		}
		@Override
		protected void onPostExecute( List<SubjectTagInfoImpl> result) {
			dialog.dismiss();
			// Any non-null list, even an empty one, is reported as success.
			if (result!=null) {
    			Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
    			if(baseInfoFragment instanceof SubjectBaseInfoFragment)
	    			((SubjectBaseInfoFragment)baseInfoFragment).updateTagViewlist(result);
    		}
    		else {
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
				int mod=0;
                if(SubjectListActivity.ModID==35)
                	mod=2;
                else if (SubjectListActivity.ModID==29)
                	mod=1;
				SubjectTagPacket packet=new SubjectTagPacket(mod);
				packet.setType(IQ.IqType.SET);
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				 SubjectTagsInfo tags=new SubjectTagsInfo();
				 tags.setAddids(tagIds);
				 tags.setAddnames(tagNames);
				 // One request carries the whole addition: the ID and name strings as given, plus
				 // the subject they attach to.
				 tags.setSubjectid(requestId);
				 packet.addItem(tags);
				 IQ response = null;
				 try {
	                    try {
	                        // Send packet
	                        conn.sendPacket(packet);
	                        // 接收返回结果
	                        response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                    } finally {
	                        if (collector != null) {
	                            collector.cancel();
	                        }
	                    }
	                if (response != null  && response.getType() != IQ.IqType.ERROR) {
	                	ISubjectTagProvider dbProvider=new SubjectTagProviderImpl();
	                	// The returned tags are read back from the local store for this subject
	                	// and the connection's user, not parsed from the reply.
	                	DbResult<SubjectTagInfoImpl> tgs=dbProvider.getRequestTags(requestId,conn.getUserId());
	                	return tgs.getList();
	                }
			}
			return null;
		}
	}


}
