/*
 * Lets the user write and publish a new article: a title of at most 30 characters plus text and
 * attachments edited in a ContentFragment. Each title edit and each content change reported by the
 * fragment rewrites a serialized draft keyed by user id and rootid, and an existing draft is
 * offered for restoring on start. Publishing checks the input, then an AsyncTask sends an XMPP IQ
 * SET and waits for the reply carrying the same packet id. Success clears the draft, broadcasts a
 * refresh and finishes.
 */
package com.cms.activity.activity_myspace;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticleInfo;
import com.cms.xmpp.packet.model.ArticlesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 发布文章(个人空间、合作商圈)
 */
public class MySpacePublishArticleActivity extends BaseFragmentActivity implements View.OnClickListener,
		ContentFragment.OnContentChangeListener {

	private MainType mainType;

	private Activity context = this;
	private UIHeaderBarView header;
	private EditText etTitle;
	private TextView input_tip3_tv;
	private Button btnSave;

	private FragmentManager fm;
	private ContentFragment contentFrg;

	private ArticleInfo cacheInfo;
	private String mArticleCacheKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myspace_publisharticle);
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		int rootid = sharedPrefsUtils.getParam("rootid", -1);
		// Example: user 42 with rootid 3 gives mySpaceArticle_42_3, and a missing rootid gives -1.
		// Drafts are thus kept apart per user and root.
		mArticleCacheKey = String.format("mySpaceArticle_%d_%d", XmppManager.getInstance().getUserId(), rootid);
		mainType = MainType.getObj();
		initView();
		initEvents();
		initViewData();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		etTitle = (EditText) findViewById(R.id.etTitle);
		btnSave = (Button) findViewById(R.id.btnSave);
		if (mainType.isCommunity()) {
			btnSave.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DefaultCircleCornerDialog dialog = new DefaultCircleCornerDialog(context, R.style.defaultPageDialog,
						R.layout.view_dialog_confirm);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage("您有尚未保存的信息，确定离开？");
				dialog.setNegativeButton(new DefaultCircleCornerDialog.OnNegativeButtonClickListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton(new DefaultCircleCornerDialog.OnPositiveButtonClickListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
						finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
						// The draft is dropped only after the user confirms leaving. Cancelling
						// keeps both the screen and the stored draft.
						clearArticleCacheInfo();
					}
				});
				dialog.show();
			}
		});
		header.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnSave.setOnClickListener(this);

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter uses the whole title length, not the callback's count. When the
				// title is empty the callback count is kept, which is 0 since nothing was
				// inserted.
				String disContent = etTitle.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				int max_word_num = 30;
				// A title over 30 characters is cut to 30 and the cursor moved to the end. The
				// setText call fires this watcher again, which then finds exactly 30 characters
				// and only recounts and saves.
				if (count > max_word_num) {
					disContent = disContent.substring(0, max_word_num);
					etTitle.setText(disContent);
					etTitle.setSelection(max_word_num);
					count = max_word_num;
				}
				setNumberOfWords(count);
				saveArticleCacheInfo();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		etTitle.addTextChangedListener(textWatcher);
		// Shows 0 before any typing, since the watcher runs only on changes.
		setNumberOfWords(0);
	}

	private void initViewData() {
		fm = getSupportFragmentManager();
		// An existing fragment in R.id.subject_ll is reused, as after the activity is recreated. A
		// new one with showFaces set to true is added only when none is found.
		contentFrg = (ContentFragment) fm.findFragmentById(R.id.subject_ll);
		if (contentFrg == null) {
			Bundle attBundle = new Bundle();
			contentFrg = new ContentFragment();
			attBundle.putBoolean("showFaces", true);
			contentFrg.setArguments(attBundle);
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.subject_ll, contentFrg);
			trans.commit();
		}
		// A stored draft prompts the user. Accepting loads it into the form, while declining keeps
		// it stored until the next edit overwrites it with the current form.
		if (SerializableUtils.exist(mArticleCacheKey)) {
			DialogTitleWithContent.getInstance("提示", "是否继续上次未发布的文章？", new DialogTitleWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick() {
					ArticleInfo cacheInfo = (ArticleInfo) SerializableUtils.load(mArticleCacheKey);
					initViewCacheData(cacheInfo);
				}
			}, new DialogTitleWithContent.OnCancleClickListener() {
				@Override
				public void onCancleClick() {
				}
			}).show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	private void initViewCacheData(ArticleInfo cacheInfo) {
		// A null draft, such as one that failed to load, leaves the form untouched. Attachments
		// are restored only when the draft holds a list.
		if (cacheInfo != null) {
			etTitle.setText(cacheInfo.getTitle());
			contentFrg.setTextContent(cacheInfo.getContents());
			ArrayList<Attachment> atts = cacheInfo.getCacheAttachment();
			if (atts != null) {
				contentFrg.setAttachments(atts);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// Checks run in this order: no upload in progress, a non-blank title, then either
			// non-blank text or at least one uploaded attachment. The first failure shows a tip
			// and stops.
			if (contentFrg.hasAttUploading()) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				return;
			}
			String articleTile = etTitle.getText().toString().trim();
			if (articleTile.equals("")) {
				DialogUtils
						.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写标题");
				return;
			}
			if ((contentFrg.getTextContent() == null || contentFrg.getTextContent().trim().equals(""))
					&& (contentFrg.getUploadSuccessAttachments() == null || contentFrg.getUploadSuccessAttachments().size() == 0)) {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"请输入文章内容");
				return;
			}
			// The task receives the trimmed title, the body text and the attachment id string as
			// params 0 to 2.
			new PublishArticleTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleTile,
					contentFrg.getTextContent(), contentFrg.getAllSuccessAttachmentIds());
			break;
		}
	}

	/**
	 * Runs the publish request off the UI thread behind a progress dialog. The reply collector is
	 * kept in a field so that cancelling the task also cancels the wait.
	 */
	class PublishArticleTask extends AsyncTask<String, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector;

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
				clearArticleCacheInfo();
				sendBroadcast(new Intent("refreshcolleaguearticle"));
				// Finishing is delayed by 200 ms after the toast and the refresh broadcast.
				header.postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 200);
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "发布失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, this.collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return publicArticle(params);
		}

		@Override
		protected void onCancelled() {
			if (this.collector != null) {
				this.collector.cancel();
			}
			super.onCancelled();
		}

		private boolean publicArticle(String[] params) {
			if (params == null) {
				return false;
			}

			XmppManager xm = XmppManager.getInstance();
			// Prepares the shared XMPP connection. Without a connected, authenticated session the
			// publish fails at once and nothing is sent.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isConnected() || !xm.isAuthenticated()) {
				return false;
			}
			XMPPConnection conn = xm.getConnection();

			ArticlePacket packet = new ArticlePacket();
			packet.setType(IQ.IqType.SET);
			ArticlesInfo articles = new ArticlesInfo();
			articles.setIsadd("1");
			ArticleInfo articleInfo = new ArticleInfo();
			articleInfo.setTitle(params[0]);
			articleInfo.setContents(params[1]);
			articleInfo.setAttids(params[2]);
			articles.addArticle(articleInfo);
			packet.addItem(articles);

			// The collector is registered before sending, so a fast reply with this packet id
			// cannot be missed.
			this.collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				IQ response = null;
				try {
					// A send failure, or no reply within the Smack reply timeout, leaves response
					// null, which counts as failure.
					conn.sendPacket(packet);
					// 类型的不一致 packet.getPacketID()就是收到的消息的getPacketID()
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response == null) {
					return false;
				}
				// An ERROR reply fails, and any other reply counts as success.
				if (response.getType() == IQ.IqType.ERROR) {
					return false;
				}

				ArticlePacket tpacket = (ArticlePacket) response;
				if (tpacket != null) {
					return true;
				}
				return false;
			} finally {
				// The collector is cancelled on every return path from the try block, so it stops
				// gathering packets.
				if (this.collector != null) {
					this.collector.cancel();
				}
			}
		}
	}

	@Override
	public void onContentChange() {
		saveArticleCacheInfo();
	}

	private void setNumberOfWords(int num) {
		// Example: 12 gives 已输入12个字 of length 7, and the span from 3 to 5 colours only the digits
		// red.
		SpannableString spanText = new SpannableString("已输入" + num + "个字");
		spanText.setSpan(new ForegroundColorSpan(0xffFF0000), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
	}

	@Override
	public void onBackPressed() {
		// The back key clears the draft without the confirmation that the header button shows.
		clearArticleCacheInfo();
		super.onBackPressed();
	}

	private void saveArticleCacheInfo() {
		cacheInfo = new ArticleInfo();
		cacheInfo.setTitle(etTitle.getText().toString());
		cacheInfo.setContents(contentFrg.getTextContent());

		ArrayList<String> upFilepath = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		// Ids of all successful attachments are joined with commas and the trailing comma is
		// dropped. Ids 5 and 9 give "5,9", and no attachments give an empty string.
		List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
		for (Attachment rec : mrecs) {
			sb.append(rec.id).append(",");
		}

		List<Attachment> uploadAtts = contentFrg.getUploadSuccessAttachments();
		for (Attachment rec : uploadAtts) {
			upFilepath.add(rec.localPath);
		}
		
		cacheInfo.setMediaStr(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
		cacheInfo.setUploadFilePaths(upFilepath.toArray(new String[upFilepath.size()]));
		cacheInfo.setCacheAttachment((ArrayList<Attachment>) mrecs);
		// The whole draft is serialized under the per-user key, replacing any earlier draft.
		SerializableUtils.save(mArticleCacheKey, cacheInfo);
	}

	private void clearArticleCacheInfo() {
		SerializableUtils.clear(mArticleCacheKey);
	}
}
