/*
 * Shares local files into a chat as file messages. execute shows a non-cancelable progress dialog
 * and hands the file paths to a reply bar view that has this object registered as its attachment
 * listener. onSelectedAttachmentResult turns the returned attachments into file entries, and
 * uploadFiles sends them through the attachment manager. After each upload, ProcessAttUploadResult
 * parses the server reply, builds a message string and sends it with ShareToColleagueTextTask. A
 * shared counter tracks sent messages and reports success when it reaches the number of shared
 * paths; an upload or send failure ends the share early.
 */
package com.cms.activity.utils.sharetask;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.FileListActivity;
import com.cms.activity.R;
import com.cms.adapter.AdapterMsgInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIReplyBarView;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 分享内容到同事的消息中心，文件分享  
 *  
 */
public class ShareToColleagueFilesTask implements UIReplyBarView.OnSelectedAttachmentResultListener
{
	private ArrayList<String> shareFiles;

	private static final String tag = ShareToColleagueFilesTask.class.getSimpleName();
	private final UIReplyBarView replyBarView;
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private final AttachmentManager attachmentManager;

	private final Activity context;
	private CProgressDialog dialog;
	/**
	 * Reset at the start of each execute, so a reused instance counts from zero.
	 */
	private final AtomicInteger upFileSuccessCount = new AtomicInteger(0);

	private final OnSendFileMsgCompleteListener onSendMsgListener;

	public static final int CHAT_TYPE_GROUP = 1;
	public static final int CHAT_TYPE = 2;
	private static final int TYPE_FILE = 4;
	/**
	 * Stored by execute and passed on to every message send; himId likewise holds the chat partner
	 * for those sends.
	 */
	private int chatType = 0;
	private int himId;

	public interface OnSendFileMsgCompleteListener
	{
		void onSendFileMsgSuccess();

		void onSendFileMsgFail();
	}

	public ShareToColleagueFilesTask(Activity context, OnSendFileMsgCompleteListener onSendMsgListener)
	{
		this.context = context;
		this.onSendMsgListener = onSendMsgListener;
		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 16;
		replyParamModel.modelId = 16L;
		replyBarView = new UIReplyBarView(context);
		replyBarView.setReplyParamModel(replyParamModel);

		replyBarView.setOnSelectedAttachmentResultListener(this);

		attachmentManager = new AttachmentManager(context, sHandler);
	}

	public void execute(String msgContent, int himId, ArrayList<String> shareFiles, int chatType)
	{
		this.chatType = chatType;
		// The dialog is created once and reused by later calls; setCancelable(false) keeps the
		// user from closing it while uploads run.
		if (dialog == null)
		{
			dialog = new CProgressDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
		this.himId = himId;
		this.shareFiles = shareFiles;
		upFileSuccessCount.set(0);
		
		Intent data = new Intent();
		data.putStringArrayListExtra("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY", shareFiles);
		data.putExtra("from", "share");
		replyBarView.onActivityResult(context, 112, Activity.RESULT_OK, data);
	}

	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts)
	{
		// Each attachment becomes a file-type entry that carries only its local path; a null list
		// sends nothing.
		if (atts != null)
		{
			List<AdapterMsgInfo> infos = new ArrayList<AdapterMsgInfo>();

			for (Attachment att : atts)
			{
				AdapterMsgInfo mi = new AdapterMsgInfo(null);
				mi.localPath = att.localPath;
				// 文件类型
				mi.type = TYPE_FILE;
				infos.add(mi);
			}
			uploadFiles(infos);
		}

	}

	/**
	 * 逐个上传附件，每个附件上传成功后再发送对应的消息
	 */
	public void uploadFiles(List<AdapterMsgInfo> msgInfos)
	{
		List<UploadParam> uploadParams = new ArrayList<UploadParam>();
		HashMap<String, String> formParams;
		// Only file-type entries are uploaded; the entry's index i is passed as both position
		// arguments of UploadParam and as the handler's position.
		for (int i = 0; i < msgInfos.size(); i++)
		{
			AdapterMsgInfo msgInfo = msgInfos.get(i);
			if (msgInfo.type == TYPE_FILE)
			{
				formParams = new HashMap<String, String>();
				formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
				File localFile = new File(msgInfo.localPath);
				// File.length gives 0 for a missing file, so the size field then reads 0; the same
				// length is kept for the message text.
				formParams.put("size", String.valueOf(localFile.length()));
				formParams.put("model", String.valueOf(0));
				formParams.put("origin", "0");
				ProcessAttUploadResult attUploadResult = new ProcessAttUploadResult(i, "待发送");
				attUploadResult.setMsgInfo(msgInfo);
				attUploadResult.setSelectedLocalFileLength(localFile.length());
				attUploadResult.setSelectedLocalFilePath(msgInfo.localPath);

				attUploadResult.onPreExecute();
				String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
				String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
				UploadParam param = new UploadParam(i, i, msgInfo.localPath, queryUrl, postUrl, formParams, attUploadResult);
				uploadParams.add(param);
			}
		}
		attachmentManager.uploadFiles(uploadParams, new AuthorityRunnable.OnAuthorityListener()
		{

			@Override
			public void authoritySuccess(String fileToken, int position)
			{

			}

			// A failed authority check shows a share-failed tip and closes the dialog;
			// authoritySuccess does nothing here.
			@Override
			public void authorityFailure()
			{
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "分享失败");
				if (dialog != null)
				{
					dialog.dismiss();
				}
			}
		});

	}

	/**
	 * Per-file upload callback; it keeps the entry, its local length and its path so the message
	 * built after the upload can carry them.
	 */
	class ProcessAttUploadResult extends AttachmentHandler.BaseAttachmentHandlerResult
	{
		private AdapterMsgInfo msgInfo;
		private long selectedLocalFileLength;
		private String selectedLocalFilePath;

		/**
		 *
		 * @param position 附件在attachments中的位置
		 * @param data data[0]==1表示上传成功
		 */
		protected ProcessAttUploadResult(int position, String tip, long... data)
		{
			super(position, tip, data);
		}

		/**
		 * @return the msgInfo
		 */
		public AdapterMsgInfo getMsgInfo()
		{
			return msgInfo;
		}

		/**
		 * @param msgInfo the msgInfo to set
		 */
		public void setMsgInfo(AdapterMsgInfo msgInfo)
		{
			this.msgInfo = msgInfo;
		}

		public void setSelectedLocalFileLength(long fileLength)
		{
			selectedLocalFileLength = fileLength;
		}

		public void setSelectedLocalFilePath(String selectedLocalFilePath)
		{
			this.selectedLocalFilePath = selectedLocalFilePath;
		}

		@Override
		protected View updateItemProgress(int position, String percent)
		{
			return null;
		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected void onPostExecute()
		{
			if (data[0] == 1)
			{
				// content stays null unless the reply holds a Data array whose first object has
				// FileId, FileName and FileExt. A parse error also leaves it null, and then no
				// message is sent for this file.
				StringBuffer content = null;
				if (result != null && result.length > 0)
				{
					String json = result[0];
					Log.d(tag, json);
					try
					{
						// 解析结果
						JSONArray jsonArray = new JSONObject(json).getJSONArray("Data");
						JSONObject j = (JSONObject) jsonArray.opt(0);
						String fileid = j.getString("FileId");
						String name = j.getString("FileName");
						String fileext = j.getString("FileExt");

						// 单个文件上传成功后更新对应的适配数据
						msgInfo.fileName = name + fileext;
						msgInfo.fileId = fileid;

						// 文件附件发送字符串
						// 格式: @@.@@File||文件大小||/Attachment/DownloadFile/文件id||文件名||来自网络的分享
						content = new StringBuffer();
						content.append("@@.@@");
						// Drops the first character of the extension, e.g. ".jpg" becomes "jpg",
						// before the image test. That test only picks the Image or File tag; the
						// rest of the string is the same in both branches.
						String tfileext = fileext.substring(1, fileext.length());
						if (FileListActivity.isImageFile(tfileext))
						{
							content.append("Image");
							// The size is the local file length, not a server value. Example: a
							// 2048-byte report.pdf with file id 77 yields
							// @@.@@File||2048||/Attachment/DownloadFile/77||report.pdf||来自网络的分享.
							content.append("||").append(selectedLocalFileLength).append("||");
							content.append("/Attachment/DownloadFile/").append(fileid).append("||").append(name).append(fileext);
						}
						else
						{
							content.append("File");
							content.append("||").append(selectedLocalFileLength).append("||");
							content.append("/Attachment/DownloadFile/").append(fileid).append("||").append(name).append(fileext);
						}
						content.append("||").append("来自网络的分享");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}

				if (content != null)
				{
					// content为要发送的文件消息
					ShareToColleagueTextTask sendTask = new ShareToColleagueTextTask(context, new ChatActivity.OnSendMsgListener()
					{

						// Sent messages are counted across all files against the number of paths
						// passed to execute; with three files, only the third success notifies the
						// listener and closes the dialog.
						@Override
						public void onSendMsgSuccess()
						{
							// 每发送一个消息成功侯加一
							int count = upFileSuccessCount.incrementAndGet();
							// 当与要发送的文件列表大小相等时，代表文件全部发送消息完成
							if (count == shareFiles.size())
							{
								if (onSendMsgListener != null)
								{
									// 发送文本消息成功
									onSendMsgListener.onSendFileMsgSuccess();
								}
								dialog.dismiss();
							}
						}

						@Override
						public void onSendMsgFail()
						{
							// 对发送文本消息失败的处理
							if (onSendMsgListener != null)
							{
								onSendMsgListener.onSendFileMsgFail();
							}
							// A single failed send reports failure, cancels every pending upload
							// and closes the dialog.
							cancleTask();
						}
					});
					// The text task receives the local path as well as the built message.
					sendTask.setSelectedLocalFilePath(selectedLocalFilePath);
					sendTask.execute(content.toString(), 3, himId, chatType);
				}
			}
			else
			{
				// 文件上传失败
				dialog.dismiss();
				Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Cancels all uploads through the attachment manager and closes the dialog. It does not notify
	 * the listener, and a failed send also calls it.
	 */
	public void cancleTask()
	{
		if (attachmentManager != null)
		{
			attachmentManager.cancelAll();
		}
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
}
