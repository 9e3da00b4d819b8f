/*
 * Edits a reply, edits a comment on a reply, adds a comment to a reply, or adds a quoting reply,
 * with the mode taken from the "type" intent extra. onCreate reads the reply, type and consultId
 * extras. initView then builds a ContentFragment preloaded for that mode, and initEvents wires the
 * header back button and the cancel and OK buttons. OK validates the fragment's text and
 * attachments, then runs one of four inner task classes. Each task shows a progress dialog and
 * posts form fields through NetManager. On a positive result code it hides the keyboard,
 * broadcasts MOS_ACTION_REQUEST_REPLY_REFLASH after one second and finishes, reading the
 * activity's consultId, contentFrg and mHeader along the way.
 */
package com.cms.activity.chengguozhanshi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.activity.zixun.bean.ZixunReplyBean.Comment;
import com.cms.activity.zixun.bean.ZixunReplyBean.ReplyData;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;

/**
 * 编辑 回复/批注/引用
 *
 */
public class ChengguozhanshiReplyRefAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	/**
	 * Type value for the comment-edit mode. The other three modes use R.id values of menu items as
	 * their type, so this constant sits alongside them in the same switch.
	 */
	public static final int CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT = 0X00000064;

	private UIHeaderBarView mHeader;
	private Button cancelBtn, okBtn;
	private FragmentManager fm;
	/**
	 * type drives both the switch in initView and the switch in the OK handler, so the two must
	 * keep the same cases. consultId is sent as harvestId in every request.
	 */
	private int type = 0, consultId;
	/**
	 * For edit, comment and reference modes, the reply's baseReplyData, when set, is used in its
	 * place for the number, the content and the replyId.
	 */
	private ReplyData replyInfoImpl;// 回复
	/**
	 * Read from the intent only in comment-edit mode and stays null otherwise.
	 */
	private Comment commentInfoImpl;// 批注
	private ContentFragment contentFrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		// Every mode needs this extra, because initView calls getReplyContent on it before its
		// switch; without it a NullPointerException is thrown.
		replyInfoImpl = (ReplyData) getIntent().getSerializableExtra("replyInfoImpl");
		type = getIntent().getIntExtra("type", 0);
		consultId = getIntent().getIntExtra("consultId", 0);

		// initView must run before initEvents, since the listeners are set on the header and
		// buttons that initView looks up.
		initView();
		initEvents();

	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		Bundle attBundle = new Bundle();
		contentFrg = new ContentFragment();
		// Defaults taken from the reply itself. Edit mode and the title numbers override them from
		// baseReplyData when present, e.g. a reply with global number 3 whose baseReplyData has
		// number 5 gives the title 修改第5条回复.
		String content = replyInfoImpl.getReplyContent();
		int n = replyInfoImpl.getGlobalNo();
		switch (type) {
		case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:
			// Prefills the editor with the comment's text. The attachment list is put under "atts"
			// only when it is non-empty, so an empty or null list leaves the key absent.
			commentInfoImpl = (Comment) getIntent().getSerializableExtra("commentInfoImpl");
			mHeader.setTitle("修改批注");
			attBundle.putInt("intent_from", 11);
			attBundle.putString("content", commentInfoImpl.getCommentContent());
			if (commentInfoImpl.localAttachments != null && commentInfoImpl.localAttachments.size() > 0) {
				attBundle.putSerializable("atts", (ArrayList) commentInfoImpl.localAttachments);
			}
			// A fresh fragment replaces the one created before the switch; the reference case
			// instead reuses that earlier fragment.
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", ChengguozhanshiReplyRefAddActivity.this.getResources().getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		case R.id.textview_content_menu_edit:
			if (replyInfoImpl.baseReplyData != null) {
				content = replyInfoImpl.baseReplyData.getReplyContent();
				n = replyInfoImpl.baseReplyData.getGlobalNo();
			}
			mHeader.setTitle(String.format("修改第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			attBundle.putString("content", content);
			// Edit mode is the only one that sets showFaces.
			attBundle.putBoolean("showFaces", true);
			if (replyInfoImpl.localAttachments != null && replyInfoImpl.localAttachments.size() > 0) {
				attBundle.putSerializable("atts", (ArrayList) replyInfoImpl.localAttachments);
			}
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", ChengguozhanshiReplyRefAddActivity.this.getResources().getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		// Comment-add mode starts with an empty editor: no content or attachments are put, only
		// the reply number for the title.
		case R.id.textview_reply_content_menu_comment:
			if (replyInfoImpl.baseReplyData != null) {
				n = replyInfoImpl.baseReplyData.getGlobalNo();
			}
			mHeader.setTitle(String.format("批注第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", ChengguozhanshiReplyRefAddActivity.this.getResources().getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		case R.id.textview_reply_content_menu_reference:
			// 引用回复
			if (replyInfoImpl.baseReplyData != null) {
				n = replyInfoImpl.baseReplyData.getGlobalNo();
			}
			mHeader.setTitle(String.format("引用第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			attBundle.putString("PARAM_ET_HINT", ChengguozhanshiReplyRefAddActivity.this.getResources().getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		// For an unknown type, the fragment created before the switch is added with no arguments
		// and the title is left as laid out.
		default:
			break;
		}

		// The fragment is added only after setArguments, which Android requires to happen before
		// the fragment is attached.
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 添加事件监听器
	 */
	private void initEvents() {
		// Back closes the screen with a slide-out animation; the other two header buttons do
		// nothing.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// peekDecorView can return null before the window has a decor view, so the
				// keyboard is hidden only when a window token exists.
				View view = getWindow().peekDecorView();// 输入法管理
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// Submitting needs either text that Util.isNullOrEmpty accepts or at least one
				// uploaded attachment id. attIds must not be null here, since its length is read.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
					return;
				}

				// Submitting is refused while any attachment is still uploading.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}

				// Each task's doInBackground is called straight from the click. It shows the
				// dialog and starts the post, and the outcome comes back through the
				// StringCallback into the task's onPostExecute.
				switch (type) {
				case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:
					new ReplyCommentModifyTask(commentInfoImpl, content, attIds).doInBackground();
					break;
				case R.id.textview_content_menu_edit:
					new ReplyModifyTask(replyInfoImpl, content, attIds).doInBackground();
					break;
				case R.id.textview_reply_content_menu_comment:
					new ReplyCommentAddTask(replyInfoImpl, content, attIds).doInBackground();
					break;
				case R.id.textview_reply_content_menu_reference:
					new ReplyRefAddTask(replyInfoImpl, content, attIds).doInBackground();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onContentChange() {
	}

	/**
	 * Sends the comment's id together with the replyId of the activity's replyInfoImpl, not of
	 * baseReplyData. On success it updates the matching cached comment so the broadcast reply
	 * carries the change.
	 */
	private class ReplyCommentModifyTask {

		private ZixunReplyBean.Comment commentInfoImpl;
		private String content, attIds;
		private ProgressDialog dialog;
		private PacketCollector collector;

		public ReplyCommentModifyTask(ZixunReplyBean.Comment commentInfoImpl, String content, String attIds) {
			this.commentInfoImpl = commentInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(ChengguozhanshiReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		/**
		 * result is one of the strings the callback passes. The success string contains 成功 and the
		 * failure strings do not, so that substring alone picks the branch.
		 */
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(ChengguozhanshiReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, result);
				// The success tip stays up for 1000 ms before the broadcast is sent and the
				// activity finishes.
				mHeader.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		protected void doInBackground(CharSequence... params) {
			onPreExecute();
			submitComment();
		}

		/**
		 * 手机端提交批注
		 */
		private void submitComment() {
			// Example: consultId 12, replyId 7, commentId 40 are sent as the strings "12", "7" and
			// "40", together with contents, attachmentIds and client "3".
			final String submiturl = "/Api/Harvest/CommentEdit";
			final String submitTAG = "ReplyRef";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("harvestId", consultId + "");
			params.put("replyId", replyInfoImpl.getReplyId() + "");
			params.put("commentId", commentInfoImpl.getCommentId() + "");
			params.put("contents", content);
			params.put("attachmentIds", attIds);
			params.put("client", "3");
			NetManager netManager = new NetManager(ChengguozhanshiReplyRefAddActivity.this);
			netManager.post(submitTAG, submiturl, params, new StringCallback() {

				@Override
				public void onSuccess(Response<String> response) {
					NetManager.JSONResult res = new NetManager.JSONResult(response.body());
					int code = res.getCode();
					// Any positive code counts as success; zero or a negative code reports
					// failure, as does a transport error through onError.
					if (code > 0) {
						XmppManager xm = XmppManager.getInstance();
						// loadRemoteAtts is given this task's collector field, the XMPP
						// connection, the attachment id string and the comment id.
						LoadAttachments.loadRemoteAtts(collector, xm.getConnection(), attIds, commentInfoImpl.getCommentId());
						// Only the first cached comment with the same id gets the new local
						// attachments and mobile contents. If none matches, nothing is changed,
						// yet success is still reported.
						List<Comment> commentIMpls = replyInfoImpl.getComments();
						for (Comment cc : commentIMpls) {
							if (cc.getCommentId() == commentInfoImpl.getCommentId()) {
								cc.localAttachments = LoadAttachments.loadLocalAtts(attIds);
								cc.setMobileContents(content);
								break;
							}
						}
						onPostExecute("修改成功");
					} else {
						onPostExecute("修改失败");
					}
				}

				@Override
				public void onError(Response<String> response) {
					onPostExecute("修改失败");
				}

				@Override
				public void onFinish() {

				}
			});

		}
	}

	/**
	 * Passes the edited ReplyData itself to onPostExecute, where null stands for failure.
	 */
	private class ReplyModifyTask {

		private ZixunReplyBean.ReplyData replyInfoImpl;
		private String content, attIds;
		private ProgressDialog dialog;
		private PacketCollector collector;

		public ReplyModifyTask(ZixunReplyBean.ReplyData replyInfoImpl, String content, String attIds) {
			this.replyInfoImpl = replyInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(ChengguozhanshiReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		/**
		 * The broadcast carries result, which is baseReplyData when that existed, so receivers get
		 * the object whose content was just changed.
		 */
		protected void onPostExecute(ReplyData result) {
			dialog.dismiss();
			if (result != null) {
				Util.hideSoftInputWindow(ChengguozhanshiReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改回复成功");
				mHeader.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", result);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改回复失败");
			}
		}

		protected void doInBackground(CharSequence... params) {
			onPreExecute();
			submitEdit();
		}

		/**
		 * 编辑
		 */
		private void submitEdit() {
			// The edit targets baseReplyData when present, e.g. a reply whose baseReplyData has id
			// 9 sends replyId "9".
			ReplyData reply = replyInfoImpl;
			if (replyInfoImpl.baseReplyData != null) {
				reply = replyInfoImpl.baseReplyData;
			}
			final String submiturl = "/Api/Harvest/ReplyEdit";
			final String submitTAG = "ReplyRef";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("harvestId", consultId + "");
			params.put("replyId", reply.getReplyId() + "");
			params.put("contents", content);
			params.put("attachmentIds", attIds);
			params.put("client", "3");
			// reply is reassigned above and so cannot be captured by the anonymous callback;
			// reply2 is an effectively final copy that can.
			ReplyData reply2 = reply;
			NetManager netManager = new NetManager(ChengguozhanshiReplyRefAddActivity.this);
			netManager.post(submitTAG, submiturl, params, new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					NetManager.JSONResult res = new NetManager.JSONResult(response.body());
					int code = res.getCode();
					if (code > 0) {
						// The new text is written as both reply content and mobile contents before
						// the object is broadcast.
						reply2.setReplyContent(content);
						reply2.setMobileContents(content);
						onPostExecute(reply2);
					} else {
						onPostExecute(null);
					}

				}

				@Override
				public void onError(Response<String> response) {
					onPostExecute(null);
				}

				@Override
				public void onFinish() {

				}
			});

		}
	}

	/**
	 * Adds a comment to the reply, or to its baseReplyData when present. On success it asks
	 * receivers to reload replies.
	 */
	private class ReplyCommentAddTask {

		private ZixunReplyBean.ReplyData replyInfoImpl;
		private String content, attIds;
		private ProgressDialog dialog;
		private PacketCollector collector;

		public ReplyCommentAddTask(ZixunReplyBean.ReplyData replyInfoImpl, String content, String attIds) {
			this.replyInfoImpl = replyInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(ChengguozhanshiReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		protected void onPostExecute(String result) {
			// The collector is cancelled only when one was set, before the dialog is dismissed.
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(ChengguozhanshiReplyRefAddActivity.this, contentFrg.getContentEditText());
				mHeader.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						// Besides the reply, the broadcast sets isNeedReloadReply so receivers
						// reload rather than rely on a locally patched object.
						intent.putExtra("isNeedReloadReply", true);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		protected void doInBackground(CharSequence... params) {
			onPreExecute();
			submitComment();
		}

		/**
		 * 提交回复的批注
		 */
		private void submitComment() {
			ReplyData reply = replyInfoImpl;
			if (replyInfoImpl.baseReplyData != null) {
				reply = replyInfoImpl.baseReplyData;
			}
			final String submiturl = "/Api/Harvest/ReplyComment";
			final String submitTAG = "ReplyRef";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("harvestId", consultId + "");
			params.put("replyId", reply.getReplyId() + "");
			params.put("contents", content);
			params.put("attachmentIds", attIds);
			params.put("client", "3");
			NetManager netManager = new NetManager(ChengguozhanshiReplyRefAddActivity.this);
			netManager.post(submitTAG, submiturl, params, new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					NetManager.JSONResult res = new NetManager.JSONResult(response.body());
					int code = res.getCode();
					// When the server sets IsShowAlert, its AlertMessage is shown as a tip
					// whatever the code is. The code alone then decides success or failure.
					boolean IsShowAlert = res.getBooleanValue("IsShowAlert");
					if (IsShowAlert) {
						String msg = res.getStringValue("AlertMessage");
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, msg);
					}
					if (code > 0) {
						onPostExecute("批注成功");
					} else {
						onPostExecute("批注失败");
					}

				}

				@Override
				public void onError(Response<String> response) {
					onPostExecute("批注失败");
				}

				@Override
				public void onFinish() {

				}
			});

		}
	}

	/**
	 * Posts a quoting reply. Unlike the other tasks, it has no collector and broadcasts only
	 * isNeedReloadReply, without a reply object.
	 */
	private class ReplyRefAddTask {

		private ZixunReplyBean.ReplyData replyInfoImpl;
		private String content, attIds;
		private ProgressDialog dialog;

		public ReplyRefAddTask(ZixunReplyBean.ReplyData replyInfoImpl, String content, String attIds) {
			this.replyInfoImpl = replyInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(ChengguozhanshiReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(ChengguozhanshiReplyRefAddActivity.this, contentFrg.getContentEditText());
				// The broadcast and finish wait 1000 ms, while the keyboard is hidden again at
				// once through the decor view's window token below.
				mHeader.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("isNeedReloadReply", true);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
				View view = getWindow().peekDecorView();// 输入法管理
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		protected void doInBackground(CharSequence... params) {
			onPreExecute();
			submitReference();
		}

		/**
		 * 引用回复
		 */
		private void submitReference() {
			// The quoted reply is baseReplyData when present, otherwise the reply itself.
			ReplyData reply = replyInfoImpl;
			if (replyInfoImpl.baseReplyData != null) {
				reply = replyInfoImpl.baseReplyData;
			}
			final String submiturl = "/Api/Harvest/ReplyRef";
			final String submitTAG = "ReplyRef";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("harvestId", consultId + "");
			params.put("replyId", reply.getReplyId() + "");
			params.put("contents", content);
			params.put("attachmentIds", attIds);
			params.put("client", "3");
			NetManager netManager = new NetManager(ChengguozhanshiReplyRefAddActivity.this);
			netManager.post(submitTAG, submiturl, params, new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
					NetManager.JSONResult res = new NetManager.JSONResult(response.body());
					int code = res.getCode();
					boolean IsShowAlert = res.getBooleanValue("IsShowAlert");
					if (IsShowAlert) {
						String msg = res.getStringValue("AlertMessage");
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, msg);
					}
					// Same rule as the other tasks: a positive code means success, and the result
					// string decides the branch in onPostExecute.
					if (code > 0) {
						onPostExecute("引用成功");
					} else {
						onPostExecute("引用失败");
					}

				}

				@Override
				public void onError(Response<String> response) {
					onPostExecute("引用失败");
				}

				@Override
				public void onFinish() {

				}
			});

		}
	}
}
