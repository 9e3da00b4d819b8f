/*
 * Validates a notice draft held in mNoticeCacheInfo and sends it to the server, either as a new
 * notice or as an update to an existing one. Subclasses must set mNoticeCacheKey and fill
 * mNoticeCacheInfo before saving. A save passes checkCanSave, builds a string parameter map and
 * calls NetManager.get. On success it shows the server's Message, clears the cached draft, closes
 * the screen and broadcasts ACTION_REFRESH_WEBVIEW. A separate AsyncTask sends a task packet over
 * XMPP, waits for the reply, and records finished attachments in the upload cache.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.bean.NoticeInfo;
import com.cms.common.SerializableUtils;
import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TasksInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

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

public abstract class NoticeNewTaskBase extends BaseFragmentActivity {
	/**
	 * The notice being edited. The validation and both request builders read it, and
	 * loadWorktaskCacheInfo replaces it.
	 */
	protected NoticeInfo mNoticeCacheInfo;
	/**
	 * Key under which SerializableUtils loads, saves and clears the draft.
	 */
	protected String mNoticeCacheKey;
	/**
	 * True from SaveWorktaskTask.onPreExecute until its onPostExecute runs.
	 */
	protected boolean isSavingWorktask = false;
	/**
	 * Set in onCreate, so SaveWorktaskTask must not run before onCreate.
	 */
	private CacheUploadFiles cachefiles;
    /**
     * Replaced with a new NetManager on every add or update request.
     */
    NetManager netManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cachefiles = CacheUploadFiles.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Joins the user ids with commas and drops the trailing comma: users 3 and 7 give "3,7", and
	 * an empty list gives "".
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
	 * Checks the rules in a fixed order and shows an error tip for the first one that fails only.
	 * A value of 0 for the notify type or range means nothing was chosen. Empty contents pass only
	 * when at least one attachment exists. Saving is also refused while hasUploadingFiles reports
	 * true.
	 */
	protected boolean checkCanSave() {
		// 1. 校验数据是否合法
		boolean ok = true;
		boolean ret = false;
		String msg = null;

		if (mNoticeCacheInfo.getNotifyTitle() == null ||
				mNoticeCacheInfo.getNotifyTitle().trim().equals("")) {
			msg = "请输入通知标题！";
			ret = true;
		} else if ((mNoticeCacheInfo.getNotifyContents() == null ||
				mNoticeCacheInfo.getNotifyContents().trim().equals("")) && mNoticeCacheInfo.getAttachments().size() < 1) {
			msg = "请输入通知内容！";
			ret = true;
		} else if (mNoticeCacheInfo.getNotifyType() == 0) {
			msg = "请选择通知类型！";
			ret = true;
		} else if (mNoticeCacheInfo.getStartTime() == null) {
			msg = "请选择开始时间";
			ret = true;
		} else if (mNoticeCacheInfo.getEndTime() == null) {
			msg = "请选择结束时间";
			ret = true;
		} else if (hasUploadingFiles()) {
			msg = "有文件正在上传!";
			ret = true;
		} else if (mNoticeCacheInfo.getNotifyRange() == 0) {
			msg = "请选择通知范围！";
			ret = true;
		} else if (mNoticeCacheInfo.getNotifyRange() == 1  && (mNoticeCacheInfo.getNotifiors().size() == 0)) {
			msg = "请选择至少一个被通知人！";
			ret = true;
		}
		if (ret) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, msg);
		}
		// ok never changes from true, so the result is simply the opposite of ret.
		return ret ? false : ok;
	}

	/** 保存通知 */
	public void saveNotice() {
		// If validation fails, the tip has already been shown and nothing is sent.
		if (checkCanSave()) {
			addNotify();
		}
	}

	/** 更新通知 */
	public void updatedNotice(int notifyId) {
		if (checkCanSave()) {
			updatedNotify(notifyId);
		}
	}
    private String url = "/api/Notify/Add";
	private String TAG = "AddNotify";

	private String urlUpdate = "/api/Notify/Update";
	private String TAGUpdate = "UpdateNotify";


    /**
     * Sends every field as a string in a GET request to the add endpoint. Numbers and booleans are
     * concatenated into text, so true becomes "true". Only onSuccess is handled.
     */
    private void addNotify(){


		TaskTimeUtil.getYYYYMMDDHHMMFormat();

		HashMap<String,String> params  = new HashMap<>();
		params.put("title",mNoticeCacheInfo.getNotifyTitle());
		params.put("contents",mNoticeCacheInfo.getNotifyContents());
		params.put("notifyRange",""+mNoticeCacheInfo.getNotifyRange());
		params.put("notifyType",""+ mNoticeCacheInfo.getNotifyType());
		params.put("startTime",mNoticeCacheInfo.getStartTime());
		params.put("endTime",mNoticeCacheInfo.getEndTime());
		params.put("riskTakerIds",""+mNoticeCacheInfo.getRiskTakerIds());
		params.put("attach",mNoticeCacheInfo.getAttachmentIds());
		params.put("isReceipt",""+mNoticeCacheInfo.isReceipt());
		params.put("isOpenUserList",""+mNoticeCacheInfo.isOpenUserList());
		params.put("isReply",""+mNoticeCacheInfo.isReply());
		params.put("keywords", mNoticeCacheInfo.getMykeywordsName());
		params.put("receiptData",mNoticeCacheInfo.getReceiptData());

		netManager = new NetManager(this);
		netManager.get(TAG,url,params, new StringCallback(){

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                JSONObject jo = res.getJSONObject();
                // The toast appears only when the body parses to a JSON object. The draft is
                // cleared and the screen closed either way.
                if(jo != null){
					String message = jo.getString("Message");
					Toast.makeText(NoticeNewTaskBase.this,message,Toast.LENGTH_LONG).show();
                }
				deleteNoticeCacheInfo();
				finish();
				overridePendingTransition(R.anim.none,R.anim.out_of_bottom);
				// Lets listening web views reload so the new notice appears.
				Intent intent = new Intent("ACTION_REFRESH_WEBVIEW");
				sendBroadcast(intent);


            }
        });


	}

	/**
	 * Builds the same parameters as addNotify, adds notifyId, and sends them to the update
	 * endpoint.
	 */
	private void updatedNotify(int notifyId){


		TaskTimeUtil.getYYYYMMDDHHMMFormat();
		HashMap<String,String> params  = new HashMap<>();
		params.put("notifyId",""+notifyId);
		params.put("title",mNoticeCacheInfo.getNotifyTitle());
		params.put("contents",mNoticeCacheInfo.getNotifyContents());
		params.put("notifyRange",""+mNoticeCacheInfo.getNotifyRange());
		params.put("notifyType",""+ mNoticeCacheInfo.getNotifyType());
		params.put("startTime",mNoticeCacheInfo.getStartTime());
		params.put("endTime",mNoticeCacheInfo.getEndTime());
		params.put("riskTakerIds",""+mNoticeCacheInfo.getRiskTakerIds());
		params.put("attach",mNoticeCacheInfo.getAttachmentIds());
		params.put("isReceipt",""+mNoticeCacheInfo.isReceipt());
		params.put("isOpenUserList",""+mNoticeCacheInfo.isOpenUserList());
		params.put("isReply",""+mNoticeCacheInfo.isReply());
		params.put("keywords", mNoticeCacheInfo.getMykeywordsName());
		params.put("receiptData",mNoticeCacheInfo.getReceiptData());

		netManager = new NetManager(this);
		netManager.get(TAGUpdate,urlUpdate,params, new StringCallback(){

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				JSONObject jo = res.getJSONObject();
				if(jo != null){
					String message = jo.getString("Message");
					Toast.makeText(NoticeNewTaskBase.this,message,Toast.LENGTH_LONG).show();
				}
				deleteNoticeCacheInfo();
				finish();
				overridePendingTransition(R.anim.none,R.anim.out_of_bottom);
				Intent intent = new Intent("ACTION_REFRESH_WEBVIEW");
				sendBroadcast(intent);


			}
		});


	}

	/**
	 * Removes the stored draft so it is not restored the next time the screen opens.
	 */
	protected void deleteNoticeCacheInfo() {
		SerializableUtils.clear(mNoticeCacheKey);
	}

	protected NoticeInfo loadWorktaskCacheInfo() {
		mNoticeCacheInfo = (NoticeInfo) SerializableUtils.load(mNoticeCacheKey);
		return mNoticeCacheInfo;
	}

	protected void saveWorktaskCacheInfo() {
		SerializableUtils.save(mNoticeCacheKey, mNoticeCacheInfo);
	}

	protected abstract void cacheNoticeInfo();

	/**
	 * When this returns true, checkCanSave blocks the save with an uploading message.
	 */
	protected abstract boolean hasUploadingFiles();

	/**
	 * Shows a progress dialog, sends an IQ SET TaskPacket over the shared XMPP connection, and
	 * waits for the matching reply. On a RESULT reply it loads remote attachments, caches the
	 * finished local ones and clears the draft.
	 */
	public class SaveWorktaskTask extends AsyncTask<Void, Void, Boolean> {
		private CProgressDialog dialog;
		private boolean cancelTask = false;
		/**
		 * Created in doInBackground and cancelled in its finally block. The dialog receives the
		 * value it has at onPreExecute time.
		 */
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CProgressDialog(NoticeNewTaskBase.this,collector);
			dialog.setMsg("正在下达任务...");
			dialog.show();
			isSavingWorktask = true;
			XmppManager xmpp = XmppManager.getInstance();
			// When offline or not logged in, doInBackground returns true right away. onPostExecute
			// still reports failure because it also checks cancelTask.
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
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
				// Waits 1000 ms so the success tip stays visible before the refresh broadcast and
				// finish.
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

		private String getAutoRestartJSONStr() throws JSONException {
			String json = null;
			JSONArray array = new JSONArray();

			return json;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (cancelTask) {
				return true;
			}

			TaskTimeUtil.getYYYYMMDDHHMMFormat();

			XmppManager xmppManager = XmppManager.getInstance();
			XMPPConnection connection = xmppManager.getConnection();
			TaskPacket task = new TaskPacket();
			task.setType(IQ.IqType.SET);
			TaskInfo taskInfo = new TaskInfo();

			TasksInfo tasksInfo = new TasksInfo();
			// The max time is the current date formatted by Util.DATE_FORMAT_DATE.
			tasksInfo.setMaxTime(Util.DATE_FORMAT_DATE.format(new Date()));
			tasksInfo.addTask(taskInfo);
			task.addItem(tasksInfo);
			try {
				// The collector is created before sending and filtered by this packet's ID, so the
				// reply cannot arrive unseen and other packets are ignored.
				collector = connection.createPacketCollector(new PacketIDFilter(
						task.getPacketID()));
				connection.sendPacket(task);

				// Waits up to Smack's reply timeout. A timeout gives null, which leads to false.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response!=null && response.getType() == IQ.IqType.RESULT) {
					LoadAttachments.loadRemoteAtts(collector,
							connection, taskInfo.getAttachmentids(), 6);
					List<Attachment> atts = mNoticeCacheInfo
							.getAttachments();
					if (atts != null) {
						HashMap<String, CacheUploadFiles.UploadFile> uploadFiles = cachefiles
								.open();
						for (Attachment att : atts) {

							// Only attachments whose upload or download has finished are stored,
							// keyed by fileId, so a repeated id overwrites the earlier entry.
							if (att.state == AttState.STATE_UPLOAD_OVER
									|| att.state == AttState.STATE_DOWNLOAD_OVER) {
								CacheUploadFiles.UploadFile uploadFile = new CacheUploadFiles.UploadFile();
								uploadFile.fileId = att.fileid;
								uploadFile.fileExt = att.fileext;
								uploadFile.localFilePath = att.localPath;
								uploadFile.att = att;
								uploadFiles.put(uploadFile.fileId,
										uploadFile);
							}
							// Runs inside the loop, so the whole map is written again after each
							// attachment.
							cachefiles.cacheFile(uploadFiles);
						}
					}

					deleteNoticeCacheInfo();
					return true;
				}

				return false;

			} catch (Exception e) {
				return false;
			}

			finally {
				// Cancels the collector on every exit path once it exists.
				if (collector != null) {
					collector.cancel();
				}
			}
		}
	}
}
