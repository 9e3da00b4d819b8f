/*
 * Shares a list of local files as a reply on a help request. A non-cancelable progress dialog is
 * shown, and the paths go to a reply bar as a picker result with request code 112. The attachments
 * the bar returns to this listener are uploaded, and on completion the uploaded ids and local
 * paths go to ShareToWorkHelpTextTask to post the reply. The submit task is kept in a field so
 * cancleTask can stop it along with the attachment manager and the dialog.
 */
package com.cms.activity.utils.sharetask;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyItemContentView;

import java.util.ArrayList;
import java.util.List;

public class ShareToWorkHelpFilesTask implements UIReplyBarView.OnSelectedAttachmentResultListener{
	
	private long helpId;
	private Activity context;
	private CProgressDialog dialog;
	private ShareToWorkHelpTextTask submitTask;
	private ShareToWorkHelpTextTask.OnSubmitReplayTaskComplete onSendMsgListener;
	private UIReplyBarView replyBarView;

	private AttachmentManager attachmentManager;
	private final AttachmentHandler sHandler = new AttachmentHandler();
	
	/**
	 * The taskId argument is stored as helpId and used as the help request id throughout.
	 */
	public ShareToWorkHelpFilesTask(Activity context, ShareToWorkHelpTextTask.OnSubmitReplayTaskComplete onSendMsgListener, long taskId){
		this.helpId = taskId;
		this.context = context;
		this.onSendMsgListener = onSendMsgListener;
		
		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 15;
		replyParamModel.modelId = 15L;

		replyBarView = new UIReplyBarView(context);
		replyBarView.setReplyParamModel(replyParamModel);
		replyBarView.setOnSelectedAttachmentResultListener(this);
		
		attachmentManager = new AttachmentManager(context, sHandler);
	}
	
	public void execute(ArrayList<String> shareFiles){
		
		dialog = new CProgressDialog(context);
		// Not cancelable, so it stays up until the upload handler or cancleTask dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		
		Intent data = new Intent();
		data.putStringArrayListExtra(
				"ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY", shareFiles);
		data.putExtra("from", "share");
		replyBarView.onActivityResult(context, 112, Activity.RESULT_OK, data);
	}
	
	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		ContentProcessers pros = new ContentProcessers(context, null, 15);
		String key = "replyInfo_" + helpId;
		// helpId is cast to int for the processor argument; the key keeps the full long.
		ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, (int) helpId, UIReplyItemContentView.ViewType.TYPE1, atts);
		final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
		
		processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0,
				"正在分享...", new long[] {}) {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute() {
				if(dialog!=null){
					dialog.dismiss();
				}
				
				String attIds = processer.getUploadSuccessFileIds();
				String[] localPaths = processer.getUploadSuccessFileLocalPaths();
				
				// An empty id string means nothing uploaded: a toast is shown and no reply is
				// sent. The local path array is passed on as is, not joined.
				if (attIds.length() > 0) {
					submitTask = new ShareToWorkHelpTextTask(context, onSendMsgListener);
					submitTask.execute(helpId, attIds,  localPaths);
				} else {
					Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		processer.uploadFiles();
	}
	
	public void cancleTask() {
		if (attachmentManager != null) {
			attachmentManager.cancelAll();
		}
		if (submitTask != null) {
			submitTask.cancleTask();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
