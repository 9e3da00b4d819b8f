/*
 * Runs the add-tag and delete-tag requests for a work task over XMPP in the background. It shows a
 * progress dialog while a request runs and hands the outcome back to the screen that created it.
 * Each task sends one SET TaskTagPacket and waits for the reply that matches the packet ID. A
 * missing reply or an ERROR reply counts as failure. A successful add is turned into local tag
 * models, and a successful delete also removes the tag from the local database before the screen's
 * list is updated.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.WorkTaskEditActivity;
import com.cms.activity.WorkTaskNewActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ITaskTagProvider;
import com.cms.db.model.TaskTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskTagPacket;
import com.cms.xmpp.packet.model.TaskTagInfo;
import com.cms.xmpp.packet.model.TaskTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * <p>Title:WorkTaskTagOperate </p>
 * <p>Description:工作任务标签操作类</p>
 */
public class WorkTaskTagOperate {
	/**
	 * Only the host passed to the constructor is set; the other two stay null, and every callback
	 * checks each one before using it.
	 */
	private WorkTaskShowBaseInfoFragment showBaseInfoFrg=null;
	private WorkTaskNewActivity activity=null;
	private WorkTaskEditActivity editActivity=null;
	private Context context;
	
	/**
	 * Captured once at construction from the XMPP session and used as the owner filter when an add
	 * falls back to the local tag table.
	 */
	private final int iUserId;
	
	public WorkTaskTagOperate(WorkTaskEditActivity activity,Context context){
		this.editActivity=activity;
		this.context=context;
		iUserId = XmppManager.getInstance().getUserId();
	}
	
	public WorkTaskTagOperate(WorkTaskNewActivity activity,Context context){
		this.activity=activity;
		this.context=context;
		iUserId = XmppManager.getInstance().getUserId();
	}
	
	public WorkTaskTagOperate(WorkTaskShowBaseInfoFragment showBaseInfoFrg,Context context){
		this.showBaseInfoFrg=showBaseInfoFrg;
		this.context=context;
		iUserId = XmppManager.getInstance().getUserId();
	}
	
	/**
	 * Adds tags to a task; the result list is non-null only when a usable reply came back, and
	 * onPostExecute uses that to choose the success or failure toast.
	 */
	public class AddTagsTask extends AsyncTask<String, Void, List<TaskTagInfoImpl>> {
		private CProgressDialog dialog;
		private PacketCollector collector;
		private String tagNames;
		private long taskId;
		private String tagIds;
		public AddTagsTask(long taskId, String tagNames,String tagIds) {
			this.taskId=taskId;
			this.tagNames=tagNames;
			this.tagIds=tagIds;
		}

		@Override
		protected void onPreExecute() {
			// A dialog is created for the fragment host or the new-task host; with only the edit
			// host set none is shown, and the null check in onPostExecute covers that case.
			if (showBaseInfoFrg!=null) {
				dialog = new CProgressDialog(showBaseInfoFrg.getActivity(),
						collector);
				dialog.show();
			}
			if (activity!=null) {
				dialog = new CProgressDialog(activity,
						collector);
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<TaskTagInfoImpl> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
				.show();
				if (showBaseInfoFrg!=null) {
					showBaseInfoFrg.addTagTolistView(result);
				}
				// The fragment is updated on its own, while the new-task and edit activities are
				// exclusive branches.
				if (activity!=null) {
					activity.addTagTolistView(result);
				}else if(editActivity!=null){
					editActivity.addTagTolistView(result);
				}
			} else {
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
				.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<TaskTagInfoImpl> doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// Prepares the connection before checking that it is authenticated and connected; if
			// either check fails the task returns null and the failure toast appears.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TaskTagPacket packet = new TaskTagPacket();
				packet.setType(IQ.IqType.SET);
				// The collector is registered before sending so that a reply arriving at once is
				// not missed; it accepts only the reply carrying this packet's ID.
				collector = conn.createPacketCollector(new PacketIDFilter(packet
						.getPacketID()));
				TaskTagsInfo tags = new TaskTagsInfo();
				// tagIds is optional, and a taskId of 0 is left unset on the packet.
				if (tagIds!=null) {
					tags.setAddids(tagIds);
				}
				tags.setAddnames(tagNames);
				if (taskId!=0) {
					tags.setTaskId(taskId);
				}
				packet.addItem(tags);
				TaskTagPacket response = null;
				try {
					conn.sendPacket(packet);
					// Blocks for up to Smack's reply timeout; a timeout gives null, which makes
					// this method return null further down.
					response = (TaskTagPacket) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelled on every path so the connection stops queueing packets for this
					// ID.
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
				  List<TaskTagInfoImpl> list = new ArrayList<TaskTagInfoImpl>();
				  List<TaskTagInfo> list1 = response.getItems().get(0).getTaskTags();
				  // Server tags are copied field by field into local models; an empty or absent
				  // list falls back to the tags stored locally for this task and user.
				  if(list1!=null&&list1.size()>0){
				  	for (int i = 0; i < list1.size(); i++) {
						 TaskTagInfoImpl info = new TaskTagInfoImpl();
						 info.setId(list1.get(i).getId());
						 info.setName(list1.get(i).getName());
						 info.setClient(list1.get(i).getClient());
						 info.setTagId(list1.get(i).getTagId());
						 info.setTaskId(list1.get(i).getTaskId());
						 info.setUserId(list1.get(i).getUserId());
						 list.add(info);
					}
				  	return list;
				  }else {
					  ITaskTagProvider dbProvider = 
							  DBHelper.getInstance().getProvider(ITaskTagProvider.class);
	  				DbResult<TaskTagInfoImpl> tgs = dbProvider.getTaskTags(taskId, iUserId);
					return tgs.getList();
				}
				}
			}
			return null;
		}
	}

	/**
	 * <p>Description:删除任务标签</p>
	 */
	class DeleteTagTask extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Id of the task-tag row to remove; it is the only field set on the single TaskTagInfo
		 * sent, and it is returned as the result on success.
		 */
		private final int taskTagId;
		private CProgressDialog dialog;
		private PacketCollector collector;
		public DeleteTagTask(int taskTagId) {
			this.taskTagId=taskTagId;
		}

		@Override
		protected void onPreExecute() {
			if (showBaseInfoFrg!=null) {
				dialog = new CProgressDialog(showBaseInfoFrg.getActivity(),
						collector);
				dialog.show();
			}
			if (activity!=null) {
				dialog = new CProgressDialog(activity,
						collector);
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only a positive result counts as success; doInBackground returns -1 on a connection
			// failure, a timeout or an error reply.
			if (result!=null&&result>0) {
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
				.show();
				if (showBaseInfoFrg!=null) {
					showBaseInfoFrg.deleteTagFromlistView(result);
				}
				if (activity!=null) {
					activity.deleteTagFromlistView(result);
				}
			} else {
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
				.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TaskTagPacket packet = new TaskTagPacket();
				collector = conn.createPacketCollector(new PacketIDFilter(packet
						.getPacketID()));
				TaskTagsInfo tags = new TaskTagsInfo();
				packet.setType(IQ.IqType.SET);
				TaskTagInfo tag = new TaskTagInfo();
				tag.setId(taskTagId);
				tags.addTaskTag(tag);
				packet.addItem(tags);			
				IQ response = null;
				try {
					conn.sendPacket(packet);
					response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// The local row is deleted only after the server's non-error reply, so a failed
				// request leaves the local tag in place.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					ITaskTagProvider dbProvider = 
							DBHelper.getInstance().getProvider(ITaskTagProvider.class);
					dbProvider.deleteTaskTag(taskTagId);
					return taskTagId;
				}
			}
			return -1;
		}
	}

}
