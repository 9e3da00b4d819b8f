/*
 * Lets the user write a reply, a comment or a reference for a notification and submit it to the
 * server. onCreate reads the ids and a type string from the launching Intent, sets the header
 * title and embeds a ContentFragment that holds the text and the attachment uploads. Pressing OK
 * checks the fragment's state, hides the keyboard and, after 200 ms, calls one of four submit
 * methods chosen by type. Each submit method shows a progress dialog, sends a GET through
 * NetManager and toasts the result. On success it broadcasts ACTION_REFRESH_WEBVIEW, and it closes
 * the activity when the request ends, whether it succeeded or failed.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * Implements the fragment's content-change listener only with an empty callback, so text edits
 * trigger nothing here.
 */
public class ReplyNotifyActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;
	private FragmentManager fm;
	private ContentFragment contentFrg;

	private Button cancelBtn, okBtn;

	/**
	 * Endpoint used by setResult, the fallback when type matches none of the three known values.
	 */
	private String qurl = "/api/notify/ReceiveNotify";
	/**
	 * Sent as notifyId by setResult and setReplyResult.
	 */
	private int notifyNewId;
	NetManager netManager;
	private int corpId;

	private CProgressDialog dialog;
	private String type;
	/**
	 * Sent as replyId by setCommentResult and setReplyRefResult, so comments and references target
	 * an existing reply rather than the notification.
	 */
	private int replyNotifyId;
	/**
	 * Passed as the first argument of every NetManager.get call in this class.
	 */
	String TAG = "ReceiveNotify";
	String rUrl = "/api/notify/NotifyReply";
	String cUrl = "/api/notify/ReplyComment";
	String refUrl = "/api/notify/ReplyRef";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		Intent i = getIntent();
		// Missing int extras default to 0, which is then sent as the id. A missing type is null,
		// and every equals check on it is then false.
		notifyNewId = i.getIntExtra("notifyNewId", 0);
		type = i.getStringExtra("type");
		corpId = i.getIntExtra("corpId", 0);
		replyNotifyId = i.getIntExtra("replyNotifyId", 0);
		initView();
		initEvents();
	}

	private void initView() {

		mHeader = ((UIHeaderBarView) findViewById(R.id.ui_navigation_header));
		cancelBtn = ((Button) findViewById(R.id.cancelBtn));
		okBtn = ((Button) findViewById(R.id.okBtn));

		// Default title, replaced below for the three known types. A null or unrecognised type
		// keeps it.
		mHeader.setTitle("上传挂钩联系卡");
		if ("notifyreply".equals(type)) {
			mHeader.setTitle("回复");
		}
		else if ("notifycomment".equals(type)) {
			mHeader.setTitle("批注");
		} else if ("notifyref".equals(type)) {
			mHeader.setTitle("引用");

		}
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 11);
		// contentFrg is kept in a field because the OK handler reads the text, attachment ids and
		// edit field from it later.
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);

		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);

		trans.commit();

	}

	private void initEvents() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				// Replaces the default exit animation with a slide out to the right. It is called
				// right after finish so it applies to this exit.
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
				ReplyNotifyActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String content = contentFrg.getTextContent();
				final String attIds = contentFrg.getAllSuccessAttachmentIds();

				// Submission needs text or at least one successful attachment. For example, empty
				// text with one uploaded attachment passes. attIds must be non-null here because
				// length() is called on it.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
					return;
				}

				// Blocks submission while any attachment upload is still in progress.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}

				// Disabled so that repeated taps cannot send the request twice. It is never
				// re-enabled because every submit path finishes the activity.
				okBtn.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentFrg.getContentEditText()
						.getWindowToken(), 0);

				// content and attIds were captured before the delay, so edits made during the 200
				// ms are not sent. Posting on the header view runs the dispatch on the main
				// thread.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Same type-to-action mapping as the titles in initView, so the header
						// title matches the endpoint used.
						if ("notifyreply".equals(type)) {
							setReplyResult(content, attIds);

						} else if ("notifycomment".equals(type)) {
							setCommentResult(content, attIds);
						} else if ("notifyref".equals(type)) {
							setReplyRefResult(content, attIds);
						} else {
							setResult(content, attIds);
						}

					}
				}, 200);

			}
		});

	}

	/**
	 * Fallback submit, keyed by notifyNewId and sent to qurl.
	 */
	private void setResult(final String content, final String attIds) {
		dialog = new CProgressDialog(ReplyNotifyActivity.this);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// String concatenation turns the int id into text, for example 0 becomes "0" when the
		// extra was missing.
		params.put("notifyId", "" + notifyNewId);
		params.put("replyHtml", content);
		params.put("attach", attIds);
		params.put("client", "3");

		netManager = new NetManager(this);
		netManager.get(TAG, qurl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				// JSONResult parses the response body. A result above 0 counts as success, and the
				// server's own message is shown. Zero or a negative result shows the fixed failure
				// text.
				final NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				String msg = res.getMessage();
				if (result > 0) {
					Toast.makeText(ReplyNotifyActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					// Lets any registered receiver reload its content after the new entry is
					// stored.
					Intent i = new Intent("ACTION_REFRESH_WEBVIEW");
					sendBroadcast(i);

				} else {
					Toast.makeText(ReplyNotifyActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(ReplyNotifyActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			}

			// OkGo calls onFinish after either onSuccess or onError, so the dialog is dismissed
			// and the screen closes after a failed submit as well.
			@Override
			public void onFinish() {
				dialog.dismiss();
				finish();
			}

		});
	}

	/**
	 * Same flow as setResult, but posts to rUrl.
	 */
	private void setReplyResult(final String content, final String attids) {

		dialog = new CProgressDialog(ReplyNotifyActivity.this);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("notifyId", "" + notifyNewId);
		params.put("replyHtml", content);
		params.put("attach", attids);
		params.put("client", "3");
		netManager = new NetManager(this);
		netManager.get(TAG, rUrl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				final NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				String msg = res.getMessage();
				if (result > 0) {
					Toast.makeText(ReplyNotifyActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					Intent i = new Intent("ACTION_REFRESH_WEBVIEW");
					sendBroadcast(i);

				} else {
					Toast.makeText(ReplyNotifyActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(ReplyNotifyActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				ReplyNotifyActivity.this.finish();
			}

		});

	}

	/**
	 * Keyed by replyNotifyId as replyId rather than by the notification id, and posts to cUrl.
	 */
	private void setCommentResult(final String content, final String attids) {

		dialog = new CProgressDialog(ReplyNotifyActivity.this);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("replyId", "" + replyNotifyId);
		params.put("replyHtml", content);
		params.put("attach", attids);
		params.put("client", "3");
		netManager = new NetManager(this);
		netManager.get(TAG, cUrl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				final NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				String msg = res.getMessage();
				if (result > 0) {
					Toast.makeText(ReplyNotifyActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					Intent i = new Intent("ACTION_REFRESH_WEBVIEW");
					sendBroadcast(i);

				} else {
					Toast.makeText(ReplyNotifyActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(ReplyNotifyActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				ReplyNotifyActivity.this.finish();
			}

		});

	}

	/**
	 * Same parameters as setCommentResult, but posts to refUrl.
	 */
	private void setReplyRefResult(final String content, final String attids) {

		dialog = new CProgressDialog(ReplyNotifyActivity.this);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("replyId", "" + replyNotifyId);
		params.put("replyHtml", content);
		params.put("attach", attids);
		params.put("client", "3");
		netManager = new NetManager(this);
		netManager.get(TAG, refUrl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				final NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				String msg = res.getMessage();
				if (result > 0) {
					Toast.makeText(ReplyNotifyActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					Intent i = new Intent("ACTION_REFRESH_WEBVIEW");
					sendBroadcast(i);

				} else {
					Toast.makeText(ReplyNotifyActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(ReplyNotifyActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				ReplyNotifyActivity.this.finish();
			}

		});

	}

	/**
	 * Required by ContentFragment.OnContentChangeListener and left empty.
	 */
	@Override
	public void onContentChange() {
	}

}
