/*
 * Shares a list of local files as a reply on a subject task. execute shows a progress dialog and
 * feeds the paths to a reply bar as a picker result; this object is registered as the bar's
 * selected-attachment listener and uploads what comes back. When the upload handler finishes, the
 * uploaded file ids and a comma-joined list of their local paths go to a
 * ShareSubmitSubjectReplyTask, which reports to the given reply listener.
 */
package com.cms.activity.utils.sharetask;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.cms.activity.fragment.SubmitTaskReplyTask;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.common.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareToSubjectFilesTask implements UIReplyBarView.OnSelectedAttachmentResultListener{
	
	private long taskId;
	private Activity context;
	private CProgressDialog dialog;
	private SubmitTaskReplyTask.OnReplyListener onSendMsgListener;
	private UIReplyBarView replyBarView;
	
	private AttachmentManager attachmentManager;
	private final AttachmentHandler sHandler = new AttachmentHandler();
	
	public ShareToSubjectFilesTask(Activity context, SubmitTaskReplyTask.OnReplyListener onSendMsgListener, long taskId){
		this.taskId = taskId;
		this.context = context;
		this.onSendMsgListener = onSendMsgListener;
		
		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 11;
		replyParamModel.modelId = 2L;

		replyBarView = new UIReplyBarView(context);
		replyBarView.setReplyParamModel(replyParamModel);
		replyBarView.setOnSelectedAttachmentResultListener(this);
		
		attachmentManager = new AttachmentManager(context, sHandler);
	}
	
	public void execute(ArrayList<String> shareFiles){
		
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在操作...");
		dialog.show();
		
		Intent data = new Intent();
		data.putStringArrayListExtra(
				"ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY", shareFiles);
		data.putExtra("from", "share");
		// Request code 112 with RESULT_OK and the file-list extra hands the paths to the bar as a
		// picker result, tagged "from" = "share".
		replyBarView.onActivityResult(context, 112, Activity.RESULT_OK, data);
	}

	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		ContentProcessers pros = new ContentProcessers(context, null, 2);
		String key = "replyInfo_" + taskId;
		// taskId is cast to int here, but the key and the submitted id string keep the full long.
		ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, (int) taskId, UIReplyItemContentView.ViewType.TYPE1, atts);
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
				// Success is judged by the id string alone. With no ids, a toast reports failure
				// and nothing is submitted.
				if (attIds.length() > 0) {
					ShareSubmitSubjectReplyTask submitTask = new ShareSubmitSubjectReplyTask(context, 0, false);
					submitTask.setReplyListener(onSendMsgListener);
					// Paths are joined with commas and the trailing comma is cut, so ["a","b"]
					// gives "a,b". A null or empty array leaves pths null.
					StringBuffer sb = new StringBuffer();
					if(localPaths != null){
						for(int i = 0; i < localPaths.length; i++){
							sb.append(localPaths[i]).append(",");
						}
					}
					String pths = null;
					if(sb.length() > 0){
						pths = sb.substring(0, sb.length() - 1);
					}
					submitTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, Long.toString(taskId), null, attIds,  pths);
				} else {
					Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The result handler is set before uploading starts, so the completion step is in place
		// when the upload ends.
		processer.uploadFiles();
	}

	public void cancleTask() {
		if (attachmentManager != null) {
			attachmentManager.cancelAll();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
