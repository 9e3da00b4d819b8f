/*
 * Uploads the attachments of chat messages and reports each one's progress and outcome to an
 * OnUploadFinishListener. uploadFiles builds one UploadParam per message, indexed by its list
 * position, with form fields for the user id, size, model and origin. It passes the whole batch to
 * AttachmentManager along with fixed query and post URLs. Each UploadHandlerResult fills its
 * message's attachment from the server's JSON reply and reports through onFinish. If authority
 * fails, every message in the batch is marked failed and the listener gets a single onFinish with
 * a null message.
 */
package com.cms.activity.sea.request;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件上传对象
 * 
 */
public class ChatFileUploadTask {
	private final String postUrl;
	private final String queryUrl;
	private Context context;
	private OnUploadFinishListener onUploadFinishListener;

	private final AttachmentHandler sHandler = new AttachmentHandler();

	private AttachmentManager attachmentManager;

	public ChatFileUploadTask(Context context,
			OnUploadFinishListener onUploadFinishListener) {
		this.context = context;
		this.onUploadFinishListener = onUploadFinishListener;
		// Initialises PostUrls with the context before HTTP_BASE is read into the two URLs.
		PostUrls.init(context);
		postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";

		attachmentManager = new AttachmentManager(context, sHandler);

	}

	public void uploadFiles(final List<SeaChatMessageInfoImpl> msgInfos) {
		final List<UploadParam> uploadParams = new ArrayList<UploadParam>();

		for (int i = 0; i < msgInfos.size(); i++) {
			SeaChatMessageInfoImpl msgInfo = msgInfos.get(i);
			HashMap<String, String> formParams = new HashMap<String, String>();

			formParams.put("userId", String.valueOf(
					XmppManager.getInstance().getUserId()));

			// Audio sends its recorded timeLength as the size, with origin 1. Other files send the
			// byte length of the local file, with origin 0. For example, a 2048-byte image sends
			// size 2048, model 0 and origin 0, and a missing file sends size 0 because File.length
			// returns 0.
			if (msgInfo.msgType == SeaChatMessageInfoImpl.MSGTYPE.TYPE_AUDIO) {
				formParams.put("size", String.valueOf(msgInfo.att.timeLength));
				formParams.put("model", String.valueOf(0));
				formParams.put("origin", String.valueOf(1));
			} else {
				formParams.put("size", String.valueOf(new File(
						msgInfo.att.localPath).length()));
				formParams.put("model", String.valueOf(0));
				formParams.put("origin", String.valueOf(0));
			}

			UploadHandlerResult attUploadResult = new UploadHandlerResult(i,
					"待发送");
			attUploadResult.setMsgInfo(msgInfo);

			UploadParam param = new UploadParam(i, i, msgInfo.att.localPath,
					queryUrl, postUrl, formParams, attUploadResult);

			uploadParams.add(param);

		}

		attachmentManager.uploadFiles(uploadParams,
				new AuthorityRunnable.OnAuthorityListener() {

					@Override
					public void authoritySuccess(String token, int position) {

					}

					@Override
					public void authorityFailure() {
						for (int i = 0; i < msgInfos.size(); i++) {
							// This sets updownState, while the per-file results set att.state.
							msgInfos.get(i).updownState = 7;
						}
						if (onUploadFinishListener != null) {
							onUploadFinishListener.onFinish(null, "失败");
						}
						Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	public class UploadHandlerResult extends AttachmentHandler.BaseAttachmentHandlerResult {
		private SeaChatMessageInfoImpl msgInfo;

		protected UploadHandlerResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		private final String tag = UploadHandlerResult.class.getName();

		public SeaChatMessageInfoImpl getMsgInfo() {
			return msgInfo;
		}

		public void setMsgInfo(SeaChatMessageInfoImpl msgInfo) {
			this.msgInfo = msgInfo;
		}

		@Override
		protected void onPreExecute() {
			msgInfo.att.state = 4;
			updateItemProgress(position, tip);
		}

		@Override
		protected View updateItemProgress(int position, String percent) {
			if (onUploadFinishListener != null) {
				onUploadFinishListener
						.onProgress(msgInfo.messageid, percent);
			}
			return null;
		}

		@Override
		protected void onPostExecute() {
			// A data[0] of 1 means the transfer succeeded; any other value sets state 7, reports
			// failure and shows a retry toast.
			if (data[0] == 1) {
				msgInfo.att.state = 3;
				// When there is no response body, the state stays 3 and onFinish is not called for
				// this message.
				if (result != null && result.length > 0) {
					String json = result[0];
					Log.d(tag, json);
					try {
						// Reads the first Data entry. A parse failure sets state 7 and onFinish
						// reports a failure instead of uploadOk.
						JSONObject j = new JSONObject(json).getJSONArray(
								"Data").optJSONObject(0);

						// getString and getInt throw when a key is missing, and j is null when
						// Data is empty, so either case ends in the catch below.
						String fileid = j.getString("FileId");
						String name = j.getString("FileName");
						String fileext = j.getString("FileExt");// 带 "."
						int size = j.getInt("size");
						int attid = j.getInt("Id");
						msgInfo.att.id = attid;
						msgInfo.att.timeLength = size;
						msgInfo.att.fileLength = size;
						msgInfo.att.fileName = name + fileext;
						msgInfo.att.fileid = fileid;
						// The server path is rebuilt from the returned FileId; for example, FileId
						// abc gives /Attachment/DownloadFile/abc.
						msgInfo.att.path = "/Attachment/DownloadFile/" + fileid;

						msgInfo.messagetype = 3;
						msgInfo.originid = attid;

					} catch (Exception e) {
						e.printStackTrace();
						msgInfo.att.state = 7;
						if (onUploadFinishListener != null) {
							onUploadFinishListener.onFinish(msgInfo, "失败");
						}
						return;
					}

					if (onUploadFinishListener != null) {
						onUploadFinishListener.onFinish(msgInfo,
								"uploadOk");
					}
				}
			}
			// 文件上传失败
			else {
				msgInfo.att.state = 7;
				if (onUploadFinishListener != null) {
					onUploadFinishListener.onFinish(msgInfo, "失败");
				}
				try {
					Thread.sleep(500);
					Toast tost = Toast.makeText(context, "点击重新上传文件",
							Toast.LENGTH_LONG);
					tost.setGravity(Gravity.CENTER, 0, 0);
					tost.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public interface OnUploadFinishListener {
		void onFinish(SeaChatMessageInfoImpl msgInfo, String tip);

		void onProgress(int position, String tip);
	}

}
