/*
 * Sends a new work task from a draft held in mWorktaskCacheInfo. saveWorktask first runs
 * checkCanSave, may ask the user to confirm, and then starts SaveWorktaskTask on a background
 * executor. That task turns the draft into a TaskPacket IQ, sends it over the XMPP connection and
 * waits for the reply. On success it records the finished attachments in the upload cache and
 * deletes the saved draft. Subclasses must set mWorktaskCacheKey and mWorktaskCacheInfo before
 * saving, because every check and build step reads them.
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
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public abstract class WorkTaskNewTaskBase extends BaseFragmentActivity {

	protected abstract void cacheWorktaskInfo();

	/**
	 * Called by checkCanSave; returning true blocks sending.
	 */
	protected abstract boolean hasUploadingFiles();

	/**
	 * Summary report times. checkCanSave requires each one to fall strictly after the reply time
	 * and strictly before the completion time, where those times are set.
	 */
	protected List<Calendar> summerys = new ArrayList<Calendar>();
	private CacheUploadFiles cachefiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Upload file cache that receives the finished attachments after a successful send.
		cachefiles = CacheUploadFiles.getInstance(this);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * 读取人员ID列表，以逗号分隔
	 */
	private String getUserIds(List<PersonInfo> list) {
		// Joins the user ids with commas and trims the trailing comma, so ids 3 and 7 give "3,7"
		// and an empty list gives an empty string.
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
	 * Returns true when the draft may be sent; otherwise it shows an error tip. The first chain
	 * reports only its first failure, but the later summary and SMS checks overwrite msg, so the
	 * tip shows the last rule that failed.
	 */
	protected boolean checkCanSave() {
		String msg = null;
		boolean ret = false;
		if (mWorktaskCacheInfo.getTitle() == null
				|| mWorktaskCacheInfo.getTitle().trim().equals("")) {
			msg = "请输入任务标题！";
			ret = true;
		} else if (mWorktaskCacheInfo.getExecutors().size() == 0) {
			msg = "请选择至少一个任务承担者！";
			ret = true;
		} else if (mWorktaskCacheInfo.getReplyTime() == null) {
			msg = "请选择任务最晚回复时间";
			ret = true;
		} else if (hasUploadingFiles()) {
			msg = "有文件正在上传!";
			ret = true;
		}
		Calendar r = mWorktaskCacheInfo.getReplyTime();
		Calendar f = mWorktaskCacheInfo.getCompleteTime();
		long rt = 0, ft = 0;
		if (r != null) {
			rt = r.getTimeInMillis();
		}
		if (f != null) {
			ft = f.getTimeInMillis();
		}
		if (summerys.size() > 0) {
			for (int i = 0; i < summerys.size(); i++) {
				Calendar cal = summerys.get(i);
				long curr = cal.getTimeInMillis();
				// Since && binds tighter than ||, this reads (reply set and curr <= reply) or
				// (completion set and curr >= completion). With reply at 10:00 and completion at
				// 18:00, a summary at 10:00 fails and one at 12:00 passes.
				if (r != null && curr <= rt || f != null && curr >= ft) {
					msg = "小结汇报时间必须在最晚回复时间和最晚完成时间之间！";
					ret = true;
				}
			}
		}

		// When SMS reminders are on (canSendSms 1), a recipient list is required.
		if(mWorktaskCacheInfo.canSendSms==1 && Util.isNullOrEmpty(mWorktaskCacheInfo.receivedSmsUserids)){
			msg="请选择短信接收人！";
			ret = true;
		}

		if (ret) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, msg);
		}

		return !ret;
	}

	/**
	 * Progress dialog, connection check and the isSavingWorktask flag run on the UI thread; the
	 * packet exchange runs in doInBackground.
	 */
	public class SaveWorktaskTask extends AsyncTask<Void, Void, Boolean> {

		private CProgressDialog dialog;
		private boolean cancelTask = false;
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CProgressDialog(WorkTaskNewTaskBase.this, collector);
			dialog.setMsg("正在下达任务...");
			dialog.show();

			isSavingWorktask = true;

			XmppManager xmppManager = XmppManager.getInstance();
			// If the client is offline or unauthenticated, cancelTask is set. doInBackground then
			// returns true at once, and onPostExecute still reports failure because success also
			// needs !cancelTask.
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				// 自取消
				cancelTask = true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			isSavingWorktask = false;

			if (result && !cancelTask) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "任务下达成功");

				// The one-second delay keeps the success tip visible before the refresh broadcast
				// and finish() close this screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(
								"TASK_LIST_REFRESH_WORKTASK_TASKINFO");
						sendBroadcast(intent);
						finish();
					}
				}, 1000);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "任务下达失败");
			}
		}

		/**
		 * Returns a JSON array with one object per restart model: null when there is no list, "[]"
		 * when it is empty. The day key is written only when day is positive.
		 */
		private String getAutoRestartJSONStr() throws JSONException {
			JSONArray jsa = new JSONArray();
			ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels = mWorktaskCacheInfo
					.getRestartModels();
			if (restartModels != null) {
				for (WorkTaskAutoRestartActivity.RestartModel restartModel : restartModels) {
					JSONObject jo = new JSONObject();
					jo.put("autodate1Val", restartModel.startDate);
					jo.put("autodate2Val", restartModel.endDate);
					jo.put("autoreplydays", restartModel.replyDay);
					jo.put("autofinishidays", restartModel.finishDay);
					if (restartModel.day > 0)
						jo.put("atuodayval", restartModel.day);
					jo.put("weeks", restartModel.weeks);
					jo.put("months", restartModel.months);
					jo.put("txt", restartModel.note);

					jsa.put(jo);
				}
				return jsa.toString();
			} else {
				return null;
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (cancelTask)
				return true;
			SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();

			XmppManager xmppManager = XmppManager.getInstance();
			XMPPConnection connection = xmppManager.getConnection();

			TaskPacket taskPacket = new TaskPacket();
			taskPacket.setType(IQ.IqType.SET);
			TaskInfo mTaskInfo = new TaskInfo();

			mTaskInfo.setTitle(mWorktaskCacheInfo.getTitle());
			mTaskInfo.setContent(mWorktaskCacheInfo.getContent());
			mTaskInfo.setIsDirect(mWorktaskCacheInfo.getTaskDirect());
			// getReplyTime is non-null here because checkCanSave rejects a draft without it; the
			// completion time is optional.
			mTaskInfo.setReplyDate(format.format(mWorktaskCacheInfo
					.getReplyTime().getTime()));
			if (mWorktaskCacheInfo.getCompleteTime() != null) {
				mTaskInfo.setFinishDate(format.format(mWorktaskCacheInfo
						.getCompleteTime().getTime()));
			}

			mTaskInfo.setExecutor(getUserIds(mWorktaskCacheInfo.getExecutors()));
			mTaskInfo.setSupersivion(getUserIds(mWorktaskCacheInfo
					.getSupersivions()));
			mTaskInfo
					.setReportor(getUserIds(mWorktaskCacheInfo.getReportors()));
			mTaskInfo.setCopior(getUserIds(mWorktaskCacheInfo.getCopiors()));
			mTaskInfo.setAttachmentids(mWorktaskCacheInfo.getMediaStr());
			mTaskInfo.taskdivisiondeemcompleted = mWorktaskCacheInfo.taskdivisiondeemcompleted;
			mTaskInfo.setImportant(mWorktaskCacheInfo.getImportant());
			mTaskInfo.setSummary(mWorktaskCacheInfo.getSummary());
			mTaskInfo.issendsmsremind = mWorktaskCacheInfo.canSendSms;
			mTaskInfo.smsreminduserids = mWorktaskCacheInfo.receivedSmsUserids;
			mTaskInfo.taskfinishwordnumber = mWorktaskCacheInfo.taskfinishwordnumber;
			mTaskInfo.taskfinishhaveatt = mWorktaskCacheInfo.taskfinishhaveatt;
			mTaskInfo.workprojectcategoryid = mWorktaskCacheInfo.getWorkprojectcategoryid();
			mTaskInfo.workprojectid = mWorktaskCacheInfo.getWorkprojectid();
			
			// Copies the adapter tags into packet TagInfo objects; a null or empty list gives an
			// empty list, not null.
			List<TaskTagAdapter.TagInfo> tags = mWorktaskCacheInfo.getTagInfos();
			List<TagInfo> ts = new ArrayList<TagInfo>();
			if (tags != null && tags.size() > 0) {
				for (int i = 0; i < tags.size(); i++) {
					TagInfo tag = new TagInfo();
					tag.name = tags.get(i).name;
					tag.tagid = tags.get(i).id;
					ts.add(tag);
				}
			}
			mTaskInfo.tagInfos = ts;
			// A JSON error is only logged, and the task is still sent without an auto-restart
			// value from this call.
			try {
				mTaskInfo.setAutorestart(getAutoRestartJSONStr());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			TasksInfo mTasksInfo = new TasksInfo();
			mTasksInfo.setMaxTime(Util.DATE_FORMAT_DATE.format(new Date()));
			mTasksInfo.addTask(mTaskInfo);

			taskPacket.addItem(mTasksInfo);
			try {
				// The collector is registered before sending, so a reply matching this packet id
				// cannot arrive unseen.
				collector = connection
						.createPacketCollector(new PacketIDFilter(taskPacket
								.getPacketID()));
				connection.sendPacket(taskPacket);

				// Waits up to Smack's reply timeout. A timeout gives null, and that or any
				// non-RESULT reply counts as failure with the draft kept.
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				if (response == null || response.getType() != IQ.IqType.RESULT) {
					return false;
				}

				// Runs only after the server has accepted the task, using the attachment ids sent
				// with it.
				LoadAttachments.loadRemoteAtts(collector, connection,
						mTaskInfo.getAttachmentids(), 6);

				ArrayList<Attachment> atts = mWorktaskCacheInfo
						.getAttachments();
				if (atts != null) {
					// Attachments that finished uploading or downloading go into the cache map,
					// keyed by fileId. cacheFile is called once per attachment with the whole map.
					HashMap<String, CacheUploadFiles.UploadFile> hm = cachefiles.open();
					for (Attachment att : atts) {
						if (att.state == AttState.STATE_UPLOAD_OVER || att.state == AttState.STATE_DOWNLOAD_OVER) {
							CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
							uf.fileId = att.fileid;
							uf.fileExt = att.fileext;
							uf.localFilePath = att.localPath;
							uf.att = att;
							hm.put(uf.fileId, uf);
						}
						cachefiles.cacheFile(hm);
					}
				}

				// The draft is deleted only after the server has accepted the task, so any failure
				// leaves it available to retry.
				deleteWorktaskCacheInfo();

				return true;
			} catch (Exception e) {
				return false;
			} finally {
				// Cancelling releases the collector on every exit path.
				if (collector != null)
					collector.cancel();
			}
		}
	}

	/**
	 * Does nothing when validation fails. A hidden task (taskDirect 1) with a single executor
	 * needs confirmation: confirming downgrades it to 0 and sends, and cancelling leaves the draft
	 * unchanged.
	 */
	public void saveWorktask() {
		if (checkCanSave()) {
			if (mWorktaskCacheInfo.getExecutors().size() == 1
					&& mWorktaskCacheInfo.getTaskDirect() == 1) {
				DialogTitleWithContent.getInstance("提示",
						"只有多个承担者才能设为隐蔽任务，点击确定以普通任务下达。",
						new DialogTitleWithContent.OnSubmitClickListener() {

							@Override
							public void onSubmitClick() {
								mWorktaskCacheInfo.setTaskDirect(0);
								new SaveWorktaskTask()
										.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							}
						}, new DialogTitleWithContent.OnCancleClickListener() {

							@Override
							public void onCancleClick() {
							}
						}).show(getSupportFragmentManager(),
						"DialogFragmentChat");
			} else
				new SaveWorktaskTask()
						.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		}
	}

	/**
	 * Key under which SerializableUtils stores the draft; used by the load, save and delete
	 * helpers below.
	 */
	protected String mWorktaskCacheKey;
	protected WorktaskInfo mWorktaskCacheInfo;
	/**
	 * True from onPreExecute until onPostExecute while a send is running.
	 */
	protected boolean isSavingWorktask=false;

	protected void deleteWorktaskCacheInfo() {
		SerializableUtils.clear(mWorktaskCacheKey);
	}

	protected WorktaskInfo loadWorktaskCacheInfo() {
		// Replaces the current draft with whatever is stored under the key.
		mWorktaskCacheInfo = (WorktaskInfo) SerializableUtils
				.load(mWorktaskCacheKey);
		return mWorktaskCacheInfo;
	}

	protected void saveWorktaskCacheInfo() {
		SerializableUtils.save(mWorktaskCacheKey, mWorktaskCacheInfo);
	}
}
