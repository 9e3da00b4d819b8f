/*
 * Validates a cached work-task draft, then sends it to the server as an XMPP IQ SET and reports
 * the outcome. The draft lives in mWorktaskCacheInfo, which SerializableUtils stores under
 * mWorktaskCacheKey. Subclasses must load or set both before calling saveWorktask. They also
 * supply the upload check and the value of getTaskInfoFrom, which picks between editing an
 * existing task (0) and creating one from another record (above 0). Control runs from saveWorktask
 * through checkCanSave into SaveWorktaskTask. A RESULT reply queues the finished attachments,
 * clears the stored draft and closes the screen.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.cms.adapter.PersonInfo;
import com.cms.adapter.TaskTagAdapter;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.SerializableUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WorkTaskEditTaskBase extends BaseFragmentActivity {

	/**
	 * True from the save task's onPreExecute until its onPostExecute runs.
	 */
	protected boolean isSavingWorktask = false;

	/**
	 * Dereferenced without null checks by checkCanSave, saveWorktask and the save task, so it must
	 * be set first.
	 */
	protected WorktaskInfo mWorktaskCacheInfo;

	protected String mWorktaskCacheKey;

	/**
	 * Summary report times, each of which must fall between the reply time and the completion time
	 * for checkCanSave to pass.
	 */
	protected List<Calendar> summerys = new ArrayList<Calendar>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed here because the save task's doInBackground opens this cache after a successful
		// reply.
		cachefiles = CacheUploadFiles.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Joins the user ids with commas and drops the trailing comma, so users "a" and "b" give "a,b"
	 * and an empty list gives "".
	 */
	private String getUserIds(List<PersonInfo> list) {
		StringBuilder sb = new StringBuilder();
		for (PersonInfo person : list) {
			sb.append(person.getUserId()).append(",");
		}

		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * Returns true when the draft may be saved. The first four checks are exclusive, but the
	 * summary and SMS checks always run and overwrite msg. For example, an empty title together
	 * with SMS enabled and no recipients shows only the SMS message.
	 */
	protected boolean checkCanSave() {
		boolean ret = false;
		String msg =null;
		if (mWorktaskCacheInfo.getTitle() == null || mWorktaskCacheInfo.getTitle().trim().equals("")) {
			msg = "请输入任务标题！";
			ret =true;
		} else if (mWorktaskCacheInfo.getExecutors().size() == 0) {
			msg = "请选择至少一个任务承担者！";
			ret =true;
		} else if (mWorktaskCacheInfo.getReplyTime() == null) {
			msg = "请选择任务最晚回复时间";
			ret =true;
		} else if(hasUploadingFiles()){
			msg = "有文件正在上传!";
			ret =true;
		}
		if(summerys.size()>0){
			for(int i=0;i<summerys.size();i++){
				Calendar cal = summerys.get(i);
				Calendar r = mWorktaskCacheInfo.getReplyTime();
				Calendar f = mWorktaskCacheInfo.getCompleteTime();
				// A null bound is skipped, and before/after are strict, so a summary time equal to
				// either bound passes.
				if((r != null && cal.before(r)) || (f != null && cal.after(f))){
					msg = "小结汇报时间必须在最晚回复时间和最晚完成时间之间！";
					ret=true;
				}
			}
		}
		if(mWorktaskCacheInfo.canSendSms == 1 && Util.isNullOrEmpty(mWorktaskCacheInfo.receivedSmsUserids)){
			msg = "请选择短信接收人！";
			ret =true;
		}
		if(ret){
			DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, msg);
		}
		return !ret;
	}

	protected abstract boolean hasUploadingFiles();

	public void saveWorktask() {
		if (checkCanSave()) {
			// A hidden task (taskDirect 1) with one executor is saved only after the user confirms
			// it as an ordinary task (0). Cancel leaves the draft unsaved.
			if(mWorktaskCacheInfo.getExecutors().size()==1&&mWorktaskCacheInfo.getTaskDirect()==1){
				DialogTitleWithContent.getInstance("提示", "只有多个承担者才能设为隐蔽任务，点击确定以普通任务下达。", new DialogTitleWithContent.OnSubmitClickListener() {
					
					@Override
					public void onSubmitClick() {
						mWorktaskCacheInfo.setTaskDirect(0);
						new SaveWorktaskTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}, new DialogTitleWithContent.OnCancleClickListener() {
					
					@Override
					public void onCancleClick() {
						
					}
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
			}else{
				new SaveWorktaskTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}

		}
	}

	/**
	 * onPreExecute shows progress and checks the connection, doInBackground builds and sends the
	 * packet, and onPostExecute reports the result on the UI thread.
	 */
	public class SaveWorktaskTask extends AsyncTask<Void, Void, Boolean> {
		private CProgressDialog dialog;
		private boolean cancelTask = false;
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CProgressDialog(WorkTaskEditTaskBase.this, collector);
			if (getTaskInfoFrom() > 0) {
				dialog.setMsg("正在转任务...");
			} else{
				dialog.setMsg(getResources().getString(R.string.doing));
			}
			dialog.show();
			isSavingWorktask = true;

			XmppManager xmpp = XmppManager.getInstance();
			// Flagging cancelTask makes doInBackground return true without sending, yet
			// onPostExecute still shows failure because success also requires !cancelTask.
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				cancelTask = true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			isSavingWorktask = false;
			// Copied to a final local so the delayed runnable can read it.
			final int from = getTaskInfoFrom();
			if (result && !cancelTask) {
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success, "操作成功");
				// After one second, an edit (from 0) broadcasts the updated draft with index 1.
				// The activity then finishes in either case.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(from==0){
							Intent intent = new Intent("ACTION_REFRESH_TASK_STATE");
							intent.putExtra("mTaskInfoImpl", mWorktaskCacheInfo);
							intent.putExtra("index", 1);
							sendBroadcast(intent);
						}
						finish();
					}
				}, 1000);
				
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
		}

		/**
		 * Returns null when there are no restart models, "[]" for an empty list, and otherwise one
		 * JSON object per model under the keys the server reads.
		 */
		private String getAutoRestartJSONStr() throws JSONException {
			String str = null;
			JSONArray jsa = new JSONArray();
			ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels = mWorktaskCacheInfo.getRestartModels();
			if (restartModels != null) {
				for (WorkTaskAutoRestartActivity.RestartModel restartModel : restartModels) {
					JSONObject jo = new JSONObject();
					jo.put("autodate1Val", restartModel.startDate);
					jo.put("autodate2Val", restartModel.endDate);
					jo.put("autoreplydays", restartModel.replyDay);
					jo.put("autofinishidays", restartModel.finishDay);
					jo.put("atuodayval", restartModel.day);
					jo.put("weeks", restartModel.weeks);
					jo.put("months", restartModel.months);
					jo.put("txt", restartModel.note);
					jsa.put(jo);
				}
				str = jsa.toString();
			}
			return str;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Skips all network work when onPreExecute found no authenticated connection.
			if (cancelTask) {
				return true;
			}

			SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			XmppManager xmpp = XmppManager.getInstance();
			XMPPConnection connection = xmpp.getConnection();

			TaskPacket packet = new TaskPacket();
			packet.setType(IQ.IqType.SET);

			int from = getTaskInfoFrom();

			TaskInfo task = new TaskInfo();
			// A conversion sends the source id, copy flag and module and leaves the task id unset.
			// An edit sends the task id so the existing task is updated.
			if (from > 0) {
				task.setRequestCopy(mWorktaskCacheInfo.isCopyRequestReplies() ? 1 : 0);
				task.setRequestFromId(mWorktaskCacheInfo.getTaskId());
				task.frommodule = from;
				task.setSummary(mWorktaskCacheInfo.getSummary());
			} else {
				task.setTaskId(mWorktaskCacheInfo.getTaskId());
			}

			task.setTitle(mWorktaskCacheInfo.getTitle());
			task.setContent(mWorktaskCacheInfo.getContent());
			task.setIsDirect(mWorktaskCacheInfo.getTaskDirect());

			// An unset reply or completion time leaves that date out of the packet.
			if (mWorktaskCacheInfo.getReplyTime() != null) {
				task.setReplyDate(format.format(mWorktaskCacheInfo.getReplyTime().getTime()));
			}
			if (mWorktaskCacheInfo.getCompleteTime() != null) {
				task.setFinishDate(format.format(mWorktaskCacheInfo.getCompleteTime().getTime()));
			}
			task.setExecutor(getUserIds(mWorktaskCacheInfo.getExecutors()));
			task.setSupersivion(getUserIds(mWorktaskCacheInfo.getSupersivions()));
			task.setReportor(getUserIds(mWorktaskCacheInfo.getReportors()));
			task.setCopior(getUserIds(mWorktaskCacheInfo.getCopiors()));
			task.setAttachmentids(mWorktaskCacheInfo.getMediaStr());

			task.taskdivisiondeemcompleted = mWorktaskCacheInfo.taskdivisiondeemcompleted;

			task.setImportant(mWorktaskCacheInfo.getImportant());
			task.setSummary(mWorktaskCacheInfo.getSummary());
			task.issendsmsremind = mWorktaskCacheInfo.canSendSms;
			task.smsreminduserids = mWorktaskCacheInfo.receivedSmsUserids;
			task.taskfinishwordnumber = mWorktaskCacheInfo.taskfinishwordnumber;
			task.taskfinishhaveatt = mWorktaskCacheInfo.taskfinishhaveatt;

			// Project ids are comma-joined without a trailing comma, so projects 3 and 7 give
			// "3,7" and no projects give "".
			StringBuffer ids = new StringBuffer();
			if (mWorktaskCacheInfo.projectInfos != null&&mWorktaskCacheInfo.projectInfos.size()>0) {
				for (int i = 0; i < mWorktaskCacheInfo.projectInfos.size(); i++) {
					TaskProjectInfo info = mWorktaskCacheInfo.projectInfos.get(i);
					if(i==0){
						ids.append(info.getProjectid());
					}else{
						ids.append(",").append(info.getProjectid());
					}
				}
			}
			task.workprojectid = ids.toString();
			task.workprojectcategoryid = mWorktaskCacheInfo.getWorkprojectcategoryid();
			// Adapter tags are converted to packet tags. tagInfos stays unset when there are none.
			List<TagInfo> ts = new ArrayList<TagInfo>();
			List<TaskTagAdapter.TagInfo> tags = mWorktaskCacheInfo.getTagInfos();
			if(tags!=null&&tags.size()>0){
				for(int i=0;i<tags.size();i++){
					TagInfo tag = new TagInfo();
					tag.name = tags.get(i).name;
					tag.tagid = tags.get(i).id;
					ts.add(tag);
				}
				task.tagInfos = ts;
			}

			// A JSON failure only leaves autorestart unset, and the save continues.
			try {
				task.setAutorestart(getAutoRestartJSONStr());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ITaskProvider provider = DBHelper.getInstance().getProvider(ITaskProvider.class);
			// The newest task time in the local database goes with the request.
			String maxTime = provider.getTaskMaxTime();

			TasksInfo tasks = new TasksInfo();
			tasks.addTask(task);
			tasks.setMaxTime(maxTime);
			packet.addItem(tasks);

			try {
				// The collector is created before sending, so a reply matched by packet ID cannot
				// arrive unseen.
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);

				// Waits up to the Smack reply timeout. A timeout yields null and a false result.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null && response.getType() == IQ.IqType.RESULT) {
					LoadAttachments.loadRemoteAtts(collector, connection, task.getAttachmentids(), 6);
					ArrayList<Attachment> atts = mWorktaskCacheInfo.getAttachments();
					if(atts!=null)
					{
						// Attachments still pending or cancelled are queued for later upload
						HashMap<String,CacheUploadFiles.UploadFile> hm=cachefiles.open();
						for (Attachment att : atts) {
							// Only attachments in the upload-over or download-over state go into
							// the map keyed by fileId, and a repeated fileId replaces the earlier
							// entry.
							if (att.state == AttState.STATE_UPLOAD_OVER||att.state == AttState.STATE_DOWNLOAD_OVER) {
								CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
								uf.fileId = att.fileid;
								uf.fileExt = att.fileext;
								uf.localFilePath = att.localPath;
								uf.att = att;
								hm.put(uf.fileId, uf);
							}			
							// Writes the whole map back after each attachment in the list.
							cachefiles.cacheFile(hm);
						}
					}
					// The stored draft is cleared only on a RESULT reply. An error, a timeout or
					// an exception keeps it for another attempt.
					deleteWorktaskCacheInfo();
					return true;
				}
				return false;
			} catch (Exception e) {
				return false;
			} finally {
				// Cancelling the collector on every path stops it from collecting further packets.
				if (collector != null) {
					collector.cancel();
				}
			}
		}
	}

	private CacheUploadFiles cachefiles;

	protected void deleteWorktaskCacheInfo() {
		SerializableUtils.clear(mWorktaskCacheKey);
	}

	/**
	 * Replaces the field with the stored draft and returns it. The cast assumes a WorktaskInfo was
	 * saved under this key.
	 */
	protected WorktaskInfo loadWorktaskCacheInfo() {
		mWorktaskCacheInfo = (WorktaskInfo) SerializableUtils.load(mWorktaskCacheKey);
		return mWorktaskCacheInfo;
	}

	/**
	 * Persists the current draft under mWorktaskCacheKey.
	 */
	protected void saveWorktaskCacheInfo() {
		SerializableUtils.save(mWorktaskCacheKey, mWorktaskCacheInfo);
	}

	protected abstract void cacheWorktaskInfo();

	/**
	 * 0 means an existing task is being edited. A positive value marks a conversion and is sent as
	 * frommodule.
	 */
	protected abstract int getTaskInfoFrom();
}
