/*
 * Forwards an article with a short comment over XMPP. The article arrives as a serializable intent
 * extra and fills the title, the body and, when it has picture attachments, a 75x75 thumbnail of
 * the first one. Pressing forward stores the typed text as the article's experience and runs
 * ForwordArticleTask, which sends an ArticlePacket of type SET with isadd "1" and waits for the
 * matching reply. On success a tip is shown, and 200 ms later an ARTICLE_FORWARD_SUCCESS broadcast
 * is sent and the activity finishes. On failure only an error tip is shown.
 */
package com.cms.activity.activity_myspace;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.model.ArticlesInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MySpaceForwardAriticleActivity extends BaseFragmentActivity {
	/**
	 * Intent extra key under which the caller must put the MyArticleInfoImpl; initView
	 * dereferences it at once, so a missing extra throws.
	 */
	public static final String ARTICLE_FORWARD = "articleForward";
	/**
	 * Broadcast action sent after a successful forward, with no extras attached.
	 */
	public static final String ARTICLE_FORWARD_SUCCESS = "article_forward_success";
	
	private UIHeaderBarView header;
	private TextView tvTitle;
	private TextView tvContent;
	private EditText etShare;
	private Button tvForward;
	private MyArticleInfoImpl article;
	private ImageView ivImage;
	private ImageFetcher imageFetcher;
	private Drawable defaultImageDrawable;
	
	private ForwordArticleTask forwordArticleTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myspace_forwardarticle);
		
		article = (MyArticleInfoImpl) getIntent().getSerializableExtra(ARTICLE_FORWARD);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(this);
		defaultImageDrawable = getResources().getDrawable(R.drawable.common_defalt_bg);
		
		initView();
		initEvents();
	}

	private void initView() {
		
		header = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvContent = (TextView)findViewById(R.id.tvContent);
		etShare = (EditText)findViewById(R.id.etShare);
		tvForward = (Button)findViewById(R.id.tvForward);
		ivImage = (ImageView)findViewById(R.id.ivImage);
		
		tvTitle.setText(article.getTitle());
		tvContent.setText(article.getContents());
		
		ArrayList<AttachmentInfoImpl> tempAttachmentList = article.getPicAttachList();
		
		// With no picture attachments the image view is hidden; otherwise only the first
		// attachment is loaded.
		if (null == tempAttachmentList || tempAttachmentList.size() == 0) {
			ivImage.setVisibility(View.GONE);
			
		}else {
			// Relative download path keyed by the attachment's file id; it is passed to the
			// fetcher with ImageFetcherFectory.HTTP_BASE, and defaultImageDrawable is shown as the
			// placeholder.
			String url = "/Attachment/DownloadFile/"+tempAttachmentList.get(0).getFileId();
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, url, ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, ivImage, defaultImageDrawable);
		}
				
	}

	private void initEvents() {

		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		
		header.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		tvForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwordArticleTask = new ForwordArticleTask();
				// The comment is written into the article object before the task starts, so the
				// background thread reads it from there.
				article.setExperience(etShare.getText().toString());
				// Each click starts a fresh task; the field keeps only the latest one, which
				// onCancelled relies on through its collector.
				forwordArticleTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, article);
			}
		});
		
	}
	
	private class ForwordArticleTask extends AsyncTask<MyArticleInfoImpl, Void, Boolean> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(MySpaceForwardAriticleActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(MyArticleInfoImpl... params) {
			if (null == params || params.length == 0) {
				return false;
			}
			return forwardArticle(params[0]);
		}
		
		/**
		 * Returns true only for a non-ERROR reply within the reply timeout; no connection, no
		 * authentication or a timeout gives false.
		 */
		private boolean forwardArticle(MyArticleInfoImpl article) {
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if(xmppManager.isConnected() && xmppManager.isAuthenticated()){
				XMPPConnection connection = xmppManager.getConnection();
				ArticlePacket articlePacket = new ArticlePacket();
				articlePacket.setType(IQ.IqType.SET);
				
				ArticlesInfo articlesInfo = new ArticlesInfo();
				articlesInfo.setExperience(article.getExperience());
				articlesInfo.setArticleid(article.getArticleid());
				// Sent as the string "1", whereas the praise packet uses an int flag.
				articlesInfo.setIsadd("1");
				articlePacket.addItem(articlesInfo);
				
				IQ UIQ = null;
				try {
					// Registering the collector before sending ensures the reply, matched by
					// packet ID, is caught; the finally block unregisters it in every case.
					collector = connection.createPacketCollector(new PacketIDFilter(articlePacket.getPacketID()));
					connection.sendPacket(articlePacket);
					UIQ = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally{
					if(collector != null){
						collector.cancel();
					}
				}
				
				if (UIQ != null && UIQ.getType() != IQ.IqType.ERROR) {
					return true;
				}
				
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "转发成功");
				// The 200 ms delay keeps the success tip on screen briefly before the broadcast
				// and finish.
				header.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sendBroadcast(new Intent(ARTICLE_FORWARD_SUCCESS));
						finish();
					}
				}, 200);
			}else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "转发失败，要不您再试试。");
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			// Runs on the UI thread after cancel(); releasing the collector unregisters it from
			// the connection.
			if(collector != null){
				collector.cancel();
			}
			super.onCancelled();
		}
	}
	
}
