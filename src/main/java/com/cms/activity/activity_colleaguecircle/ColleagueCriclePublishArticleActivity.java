/*
 * Lets the user compose and publish an article: a title field capped at 30 characters plus an
 * embedded content fragment holding text and attachments. Every title edit and every content
 * change serializes a draft under a key built from the user id and a stored rootid. On opening, if
 * a draft exists, a dialog offers to restore it. Saving checks that no upload is running and that
 * the title and content are filled in. It then runs an AsyncTask that sends an XMPP IQ SET and
 * waits for the reply with the same packet id; on success the draft is cleared, a broadcast is
 * sent and the screen closes.
 */
package com.cms.activity.activity_colleaguecircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
 * 发布文章界面
 *
 */
public class ColleagueCriclePublishArticleActivity extends BaseFragmentActivity 
									   implements View.OnClickListener,ContentFragment.OnContentChangeListener{
	private ContentFragment contentFrg;					//内容编辑界面
	private FragmentManager fm;						    //界面管理器
	
	private Button btnSave;								//保存按钮
	private EditText etTitle;                           //标题输入框
	private TextView input_tip3_tv;                     //"已输入*个字"
	
	private Activity context=this;                     //上下文
	//-----------------------------------
	private MainType mainType;                          //主类型
	/**
	 * Rebuilt as a new object on every save, so it holds only the latest snapshot of the title,
	 * text and attachments.
	 */
	private ArticleInfo cacheInfo;                      //当前界面缓存的信息
	/**
	 * For example, user id 12 with rootid 5 gives "mySpaceArticle_12_5", so each user and root
	 * keeps a separate draft.
	 */
	private String mArticleCacheKey;                    //文章缓存文件存储key
	private UIHeaderBarView header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myspace_publisharticle);
		
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		// Falls back to -1 when no rootid has been stored, so the key can still be built.
		int rootid = sharedPrefsUtils.getParam("rootid", -1);
		mArticleCacheKey=String.format("mySpaceArticle_%d_%d", XmppManager.getInstance().getUserId(),rootid);
		
		mainType=MainType.getObj();
		
		
		// initView must run first because initEvents uses the views it finds, including the
		// counter that setNumberOfWords(0) writes to; contentFrg, which the title watcher reads
		// when saving, is only assigned in initViewData.
		initView();
		initEvents();
		initViewData();	
	}
	private void initView() {
		header=(UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		etTitle=(EditText) findViewById(R.id.etTitle);
		btnSave=(Button) findViewById(R.id.btnSave);
		// Community types get the orange button style; others keep the layout default.
		if (mainType.isCommunity()) {
			btnSave.setBackgroundResource(R.drawable.sea_button_selector_orange);
		}
		input_tip3_tv = (TextView) findViewById(R.id.input_tip3_tv);
	}
	/**
	 * 初始化绑定事件
	 */
	private void initEvents() {
		//返回按钮
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog cannot be dismissed by tapping outside or pressing back, so the user
				// must pick one of the two buttons.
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
						// Confirming leaving discards the draft, unlike the flows that keep it for
						// the restore prompt.
						dialog.dismiss();
						finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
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
		//保存按钮
		btnSave.setOnClickListener(this);
		// 标题
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the whole title rather than just the changed span, so the counter shows
				// the total length.
				String disContent = etTitle.getText().toString();

				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// For example, pasting to 32 characters keeps the first 30 and moves the cursor to
				// the end; setText fires this watcher again, and that second pass sees 30 and does
				// not trim.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					etTitle.setText(disContent);
					etTitle.setSelection(30);
					count = 30;
				}
				setNumberOfWords(count);
				// Each keystroke rewrites the stored draft.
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
		// Shows zero before any draft is restored.
		setNumberOfWords(0);
	}
	/**
	 * 设置输入字数
	 */
	private void setNumberOfWords(int num) {
		// 已输入X个字
		SpannableString spanText = new SpannableString("已输入" + num + "个字");
		// The red span runs from after the three-character prefix to before the two-character
		// suffix; for 12 the text "已输入12个字" has length 8, so characters 3 to 5, "12", turn red.
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		input_tip3_tv.setText(spanText);
	}
	private void initViewData() {	    
	    fm=getSupportFragmentManager();	
	    //-----------------------
		//内容编辑框    	
		contentFrg = (ContentFragment) fm.findFragmentById(R.id.subject_ll);
		if (contentFrg == null) {
			Bundle attBundle=new Bundle();
			contentFrg =new ContentFragment();	 
			// Asks the content fragment to offer the faces picker.
			attBundle.putBoolean("showFaces", true);
			contentFrg.setArguments(attBundle);      
			//---------------------
		    FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.subject_ll, contentFrg);		
			trans.commit();
		}
		
		//判断是否有缓存
		if (SerializableUtils.exist(mArticleCacheKey)) {
			DialogTitleWithContent.getInstance("提示", "是否继续上次未发布的文章？", new DialogTitleWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick() {
					// Setting the restored title fires the title watcher, which saves the draft
					// again right away.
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
	/**
	 * 初始化界面缓存
	 * 
	 * @param cacheInfo
	 */
	private void initViewCacheData(ArticleInfo cacheInfo) {
		// A failed or empty load leaves the screen unchanged.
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
		switch(v.getId()){
		case R.id.btnSave:
			//有文件正在上传时，不执行提交操作
			if(contentFrg.hasAttUploading()){
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				return;
		    }
			//检测编辑框的内容
			String articleTile=etTitle.getText().toString().trim();
			if(articleTile.equals("")){
				DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "请填写标题");
				return;
			}
			// Content counts as present if there is non-blank text or at least one uploaded
			// attachment; either one is enough.
			if((contentFrg.getTextContent()==null || contentFrg.getTextContent().trim().equals("")) &&
					(contentFrg.getUploadSuccessAttachments()==null || contentFrg.getUploadSuccessAttachments().size()==0)){
				DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "请输入文章内容");
				return;
			}
			//提交-----------------------------
			new PublishArticleTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
					new String[]{articleTile,contentFrg.getTextContent(),contentFrg.getAllSuccessAttachmentIds()});
			break;
		}
	}
	
	@Override
	public void onContentChange() {
		saveArticleCacheInfo();
	}
	
	@Override
	public void onBackPressed() {
		clearArticleCacheInfo();
		super.onBackPressed();
	}
	
	/**
	 * Shows a progress dialog, publishes on a pool thread, then reports the result on the UI
	 * thread.
	 */
	class PublishArticleTask extends AsyncTask<String, Void, Boolean> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(result){
				DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success, "发布成功");
				clearArticleCacheInfo();
				// Tells other screens listening for this action to reload their article list.
				sendBroadcast(new Intent("refreshcolleaguearticle"));
				// The 200 ms delay gives the success tip time to appear before the activity
				// finishes.
				header.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 200);
			}else{
				DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "发布失败");
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			dialog  = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			return publicArticle(params);
		}
		@Override
		protected void onCancelled() {
			// Cancelling the collector ends its wait for the server reply.
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}
		private boolean publicArticle(String[] params) {
			if (params != null) {
				XmppManager xm = XmppManager.getInstance();
				// Runs the manager's pre-step before the connection and login check; if either
				// fails, the method returns false without sending anything.
				xm.xmppPreExecute(new XmppManager.XmppParams());
				if (xm.isConnected() && xm.isAuthenticated()) {
					XMPPConnection conn = xm.getConnection();
					ArticlePacket packet = new ArticlePacket();
					packet.setType(IQ.IqType.SET);
					ArticlesInfo articles = new ArticlesInfo();
					// Marks the request as adding one new article.
					articles.setIsadd("1");
					ArticleInfo articleInfo = new ArticleInfo();
					articleInfo.setTitle(params[0]);
					articleInfo.setContents(params[1]);
					articleInfo.setAttids(params[2]);
					articles.addArticle(articleInfo);
					packet.addItem(articles);
					// The collector is created before sending, filtered by this packet's id, so a
					// fast reply cannot be missed.
					collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					IQ response = null;
					try {
						conn.sendPacket(packet);
						// Waits up to the configured reply timeout; if no reply arrives, response
						// stays null.
						response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Releases the collector whether the reply arrived, timed out or the send
						// threw.
						if (collector != null)
							collector.cancel();
					}
					// No reply or an ERROR reply means failure; any other reply counts as success.
					if (response == null || response.getType() == IQ.IqType.ERROR) {
						return false;
					}  
					ArticlePacket tpacket = (ArticlePacket) response;
					if (tpacket != null) {
						return true;
					}
				}
			}
			return false;
		}
	};
	/** 保存界面缓存 */
	private void saveArticleCacheInfo() {
		// Called by the title watcher and by onContentChange, so the draft tracks both fields.
		cacheInfo = new ArticleInfo();
		cacheInfo.setTitle(etTitle.getText().toString());
		cacheInfo.setContents(contentFrg.getTextContent());
		ArrayList<String> upFilepath = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		// Attachment ids are joined with commas; for example, ids 7 and 9 build "7,9," and the
		// trailing comma is removed below.
		List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
		for (Attachment rec : mrecs) {
			sb.append(rec.id).append(",");
		}
		List<Attachment> uploadAtts = contentFrg.getUploadSuccessAttachments();
		// Records the local file paths of the attachments that finished uploading.
		for (Attachment rec : uploadAtts) {
			upFilepath.add(rec.localPath);
		}
		cacheInfo.setMediaStr(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
		cacheInfo.setUploadFilePaths(upFilepath.toArray(new String[upFilepath.size()]));
		// Keeps the attachment objects themselves so initViewCacheData can hand them back to the
		// fragment through setAttachments.
		cacheInfo.setCacheAttachment((ArrayList<Attachment>) mrecs);
		SerializableUtils.save(mArticleCacheKey, cacheInfo);
	}
	/**清除界面缓存*/
	private void clearArticleCacheInfo(){
		// Deletes the stored draft so the restore prompt is not shown next time.
		SerializableUtils.clear(mArticleCacheKey);
	}

}
