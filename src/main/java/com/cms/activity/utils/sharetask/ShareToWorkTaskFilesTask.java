/*
 * Uploads shared local files and posts them as a reply on one task. execute shows a progress
 * dialog and feeds the paths to a private reply bar via onActivityResult, with this object
 * registered as the bar's attachment-result listener. onSelectedAttachmentResult builds a
 * processer keyed by the task id and uploads. The upload callback closes the dialog, then submits
 * the reply with attachment ids and local paths, or shows a failure toast when no id came back.
 */
package com.cms.activity.utils.sharetask;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.cms.activity.fragment.ShareSubmitTaskReplyTask;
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

public class ShareToWorkTaskFilesTask implements UIReplyBarView.OnSelectedAttachmentResultListener {

	private long taskId;
	private SubmitTaskReplyTask.OnReplyListener onSendMsgListener;
	private Activity context;
	private UIReplyBarView replyBarView;

	private AttachmentManager attachmentManager;
	private final AttachmentHandler sHandler = new AttachmentHandler();

	public ShareToWorkTaskFilesTask(Activity context, SubmitTaskReplyTask.OnReplyListener onReplyListener, long requestId) {
		// The constructor parameter is named requestId but is stored as the task id; it keys the
		// processer, is narrowed to int for its argument, and names the reply target.
		this.taskId = requestId;
		this.context = context;
		this.onSendMsgListener = onReplyListener;

		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		// Fixed reply-bar parameters; ShareToWorkRequestFilesTask sets 10 and 4L instead.
		replyParamModel.intentFrom = 11;
		replyParamModel.modelId = 2L;

		this.replyBarView = new UIReplyBarView(context);
		this.replyBarView.setReplyParamModel(replyParamModel);
		this.replyBarView.setOnSelectedAttachmentResultListener(this);

		this.attachmentManager = new AttachmentManager(context, sHandler);
	}

	private CProgressDialog dialog;

	public void execute(ArrayList<String> shareFiles) {
		// setCancelable is not called here, so the dialog keeps whatever default CProgressDialog
		// has.
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在操作...");
		dialog.show();

		Intent data = new Intent();
		data.putStringArrayListExtra("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY",
				shareFiles);
		data.putExtra("from", "share");
		// Feed the shared files through the reply bar as if they had been picked
		replyBarView.onActivityResult(context, 112, Activity.RESULT_OK, data);
	}

	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		// For example, taskId 7 gives the key "replyInfo_7".
		String key = "replyInfo_" + taskId;
		ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, (int) taskId, UIReplyItemContentView.ViewType.TYPE1, atts);

		ContentProcessers pros = new ContentProcessers(context, null,
				2);
		final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
		processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "正在分享...", new long[] {}) {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute() {
				// Null only if this callback runs without execute having created a dialog.
				if (dialog != null) {
					dialog.dismiss();
				}

				String attIds = processer.getUploadSuccessFileIds(); // 获取上传成功的文件到服务器后的附件id。
				String[] localPaths = processer.getUploadSuccessFileLocalPaths();

				// 回复
				if (attIds.length() > 0) {
					// Reached only when at least one upload returned an id.
					ShareSubmitTaskReplyTask submitReplyTask = new ShareSubmitTaskReplyTask(
							context, 0, false);
					submitReplyTask.setReplyListener(onSendMsgListener);

					// Comma-joins the paths and drops the last comma: ["/x.doc"] gives "/x.doc";
					// no paths leaves pths null, which is passed on as is.
					StringBuffer sb = new StringBuffer();
					if (localPaths != null) {
						for (int i = 0; i < localPaths.length; i++) {
							sb.append(localPaths[i]).append(",");
						}
					}
					String pths = null;
					if (sb.length() > 0) {
						pths = sb.substring(0, sb.length() - 1);
					}

					// Arguments in order: task id, null, attachment ids, joined paths; the reply
					// runs on the shared thread pool.
					submitReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
							Long.toString(taskId), null, attIds, pths);

				} else {
					Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
				}

			}

		});
		processer.uploadFiles();
	}

	/**
	 * Stops the attachment manager's work and closes the dialog if execute created one.
	 */
	public void cancleTask() {
		if (attachmentManager != null) {
			attachmentManager.cancelAll();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
