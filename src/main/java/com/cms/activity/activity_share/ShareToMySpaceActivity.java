/*
 * Receives content shared from other apps (text, one file, several files or a viewed file) and
 * publishes it as a new article over XMPP. A user who is not logged in is sent to LoginActivity
 * with the incoming intent attached, and this activity closes. Otherwise the code makes sure a
 * root id is selected, running SetSelectCompanyTask if needed, before it builds the views and adds
 * a ContentFragment. Once the fragment reports it was created, the share intent is replayed and
 * the handle overrides load the text or file paths into it. The save button checks the title and
 * uploads, then PublishArticleTask sends an ArticlePacket and waits for the matching reply.
 */
package com.cms.activity.activity_share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.activity.LoginActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticleInfo;
import com.cms.xmpp.packet.model.ArticlesInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ShareToMySpaceActivity extends ShareBaseActivity implements
		ContentFragment.OnContentChangeListener,
		ContentFragment.OnContentFragmentCreatedListener {

	/**
	 * Holds this activity; the inner task uses it as the dialog owner and the host window for
	 * tips.
	 */
	private Activity context;
	private FragmentManager fm;
	private ContentFragment contentFrg;
	private PublishArticleTask publishArticleTask;
	/**
	 * Value stored under SHARE_FROM when a not-logged-in user is redirected to login.
	 */
	public static String SHARE_FROM_MYSPACE = "share_from_myspace";
	private String sharedContent;
	/**
	 * Template pieces from a text share: publicArticle writes part1, then part3 with its
	 * "xcontent" placeholder replaced by the edited text.
	 */
	private String sharedPart1;
	private String sharedPart2;
	private String sharedPart3;
	private boolean isContentNull;
	/**
	 * Set by every file handler; when true, publicArticle sends null contents and only the
	 * attachment ids.
	 */
	private boolean isSharedFile = false;

	private EditText etTitle;
	private Button btnSave;
	private UIHeaderBarView header;

	public ShareToMySpaceActivity() {
		this.context = ShareToMySpaceActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The original intent travels as the SHARE_INTENT extra, and onContentFragmentCreated
		// reads that extra first so the share is not lost.
		if (!isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(SHARE_FROM, SHARE_FROM_MYSPACE);
			intent.putExtra(SHARE_INTENT, getIntent());
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_share_myspace);
			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
					.getInstance(this);
			// The default of -1 means no root id is stored yet.
			int rootid = sharedPrefsUtils.getParam("rootid", -1).intValue();
			if (rootid < 0) {
				boolean isPersonalVersion = PersonalConfig.getInstance()
						.isPersonalVersion();
				int defaultRootId = sharedPrefsUtils.getParam(
						"SEA_DEFAULT_SETTING_ROOT_ID", 0).intValue();
				int selectRootid = sharedPrefsUtils.getParam(
						"toplistrootid", 0).intValue();
				// Root id priority is the default setting id, then rootid (negative on this path),
				// then toplistrootid; for example default 0 and toplist 7 gives 0, then -1, then
				// 7.
				if (isPersonalVersion || defaultRootId > 0 || selectRootid > 0) {
					int enterRootid = defaultRootId;
					if (enterRootid == 0) {
						enterRootid = rootid;
					}
					if (enterRootid <= 0) {
						enterRootid = selectRootid;
					}
					GetCompanyInfo info = (GetCompanyInfo) SerializableUtils
							.load("company");
					setSelectCompany(enterRootid, info);
				} else {
					Toast.makeText(ShareToMySpaceActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				initView();
				initEvents();
				initViewData();
			}
		}
	}

	/**
	 * Runs on DUAL_MAIN_EXECUTOR; the views and fragment are built only on success, while a
	 * failure just shows a toast and leaves the activity open.
	 */
	private void setSelectCompany(int rootId, GetCompanyInfo info) {
		SetSelectCompanyTask setSelectCompanyTask = new SetSelectCompanyTask(
				this, rootId, info, false);
		setSelectCompanyTask
				.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {
					@Override
					public void onSuccess() {
						initView();
						initEvents();
						initViewData();
					}

					@Override
					public void onFail(String result) {
						Toast.makeText(ShareToMySpaceActivity.this, "分享失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		setSelectCompanyTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
	}

	/**
	 * An existing fragment in subject_ll is reused rather than a second one being added; new
	 * fragments get intent_from 1 and hidden attachment buttons.
	 */
	private void initViewData() {
		this.fm = getSupportFragmentManager();
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 1);
		attBundle.putInt("isAttButtonsVisible", View.GONE);
		if (this.fm.findFragmentById(R.id.subject_ll) != null) {
			this.contentFrg = (ContentFragment) this.fm.findFragmentById(R.id.subject_ll);
			return;
		}
		this.contentFrg = new ContentFragment();
		this.contentFrg.setArguments(attBundle);
		FragmentTransaction trans = this.fm.beginTransaction();
		trans.add(R.id.subject_ll, this.contentFrg);
		trans.commit();
	}

	@Override
	protected void handleSendText(Intent intent) {
		// Text shares fill the fragment; an intent with no EXTRA_TEXT falls through to the
		// single-file path.
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			sharedContent = sharedText;
			sharedPart1 = intent.getStringExtra("part1");
			sharedPart2 = intent.getStringExtra("part2");
			sharedPart3 = intent.getStringExtra("part3");
			isContentNull = intent.getBooleanExtra("isContentNull", false);
			StringBuffer sb = new StringBuffer();
			// Shared text is split on the "|@|" separator; the first two parts are shown
			String[] tt = sharedText.split("\\|@\\|");
			// The length checks matter because a text made only of separators splits to an empty
			// array; "A|@|B|@|C" shows "A", a newline, then "B", and C is dropped.
			if (tt.length > 0) {
				sb.append(tt[0]);
			}
			if (tt.length > 1) {
				sb.append("\n").append(tt[1]);
			}
			contentFrg.setWebContent(sb.toString());
		} else {
			handleSendFile(intent);
		}
	}

	@Override
	protected void handleSendFile(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			isSharedFile = true;
			contentFrg.showShareFiles(getAbsoluteFilePath(imageUri), 3);
		}
	}

	@Override
	protected void handleSendMultipleFiles(Intent intent) {
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			isSharedFile = true;
			// Each URI is resolved and added to the fragment on its own.
			for (Uri uri : imageUris) {
				contentFrg.showShareFiles(getAbsoluteFilePath(uri), 3);
			}
		}
	}

	@Override
	protected void handleViewFiles(Intent intent) {
		Uri path = intent.getData();
		if (path != null) {
			isSharedFile = true;
			String sharePath = getAbsoluteFilePath(path);
			contentFrg.showShareFiles(sharePath, 3);
		}
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		etTitle = (EditText) this.findViewById(R.id.etTitle);
		btnSave = (Button) this.findViewById(R.id.btnSave);

		// Back closes the screen with a slide-out animation.
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		// The header's next button does nothing here.
		header.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btnSave.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSave:
				// The title is trimmed, so a title made only of spaces is rejected like an empty
				// one.
				String articleTile = etTitle.getText().toString().trim();
				if (articleTile.equals("")) {
					DialogUtils
							.showTips(
									context.getWindow().getDecorView(),
									R.drawable.abc_popupwindow_icon_success,
									"请填写标题");
					return;
				}
				// Publishing waits until the fragment reports no attachment upload in progress.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(context.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_success,
							"正在上传附件,请稍后...");
					return;
				}
				publishArticleTask = new PublishArticleTask();
				// publicArticle reads these by position: 0 is the title, 1 the text and 2 the
				// attachment ids.
				publishArticleTask
						.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR,
								new String[] {
										articleTile,
										contentFrg.getTextContent(),
										contentFrg.getAllSuccessAttachmentIds() });
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onContentChange() {

	}

	@Override
	public void onContentFragmentCreated() {
		// Prefers the intent nested by the login redirect, else uses the intent that started this
		// activity.
		Intent intent = getIntent().getParcelableExtra(SHARE_INTENT);
		if (intent != null) {
			initShareIntent(intent);
		} else {
			initShareIntent(getIntent());
		}
		contentFrg.performOnClick();
	}

	class PublishArticleTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Assigned in the background thread, so it is still null when onPreExecute hands it to the
		 * progress dialog.
		 */
		private PacketCollector collector = null;
		private CProgressDialog dialog;

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "分享成功");
				// The 200 ms delay keeps the success tip visible before the activity closes.
				header.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 200);
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "分享失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return publicArticle(params);
		}

		@Override
		protected void onCancelled() {
			// Stops the collector so no reply is awaited after cancellation.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		private boolean publicArticle(String[] params) {
			boolean result = false;
			if (params == null) {
				return result;
			}
			XmppManager xm = XmppManager.getInstance();
			// The article is sent only if the connection is then both connected and authenticated;
			// otherwise the result stays false.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();

				ArticlePacket packet = new ArticlePacket();
				packet.setType(IQ.IqType.SET);
				ArticlesInfo articles = new ArticlesInfo();
				articles.setIsadd("1");

				ArticleInfo articleInfo = new ArticleInfo();
				articleInfo.setTitle(params[0]);
				String content = null;
				// For example part1 "<p>", part3 "<b>xcontent</b>" and text "hi" give
				// "<p><b>hi</b>"; quoteReplacement keeps any $ or \ in the text literal. A null
				// part3 becomes "xcontent", which leaves just the text.
				if (!isSharedFile) {
					StringBuffer sb = new StringBuffer();
					String part1 = sharedPart1 != null ? sharedPart1 : "";
					String part3 = sharedPart3 != null ? sharedPart3 : "xcontent";
					sb.append(part1);
					if (!Util.isNullOrEmpty(params[1])) {
						sb.append(part3.replaceFirst("xcontent",
								Matcher.quoteReplacement(params[1])));
					} else {
						sb.append(part3.replaceFirst("xcontent", ""));
					}
					content = "@@.@@Share" + "||" + "来自网络的分享" + "||"
							+ sb.toString();
				}
				articleInfo.setContents(content);
				articleInfo.setAttids(params[2]);

				articles.addArticle(articleInfo);

				packet.addItem(articles);
				// The collector is created before sending and filtered on this packet's id, so
				// only the reply to this request is taken.
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Blocks for up to the Smack reply timeout and yields null if no reply
					// arrives.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, including a failed send, so the collector is always
					// released.
					if (collector != null) {
						collector.cancel();
					}
				}
				// A missing or ERROR reply fails; any other reply, cast to ArticlePacket, counts
				// as success.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return result;
				}
				ArticlePacket tpacket = (ArticlePacket) response;
				if (tpacket != null) {
					result = true;
				}
			}
			return result;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels with interruption so a pending publish stops once the activity is gone.
		if (publishArticleTask != null) {
			publishArticleTask.cancel(true);
		}
		super.onDestroy();
	}
}
