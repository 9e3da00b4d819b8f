/*
 * Saves shared text or files as a new collection entry on the XMPP server. Startup mirrors the
 * colleague share: a logged-out user is sent to login, and a company root id is selected,
 * asynchronously if needed, before views, listeners and the content fragment are set up. The share
 * intent is unpacked only after the content fragment reports it was created. Saving checks the
 * title and uploads, then ShareCollectionTask sends an IQ SET packet in the background and closes
 * the screen on success.
 */
package com.cms.activity.activity_share;

import android.app.Activity;
import android.content.Context;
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
import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.model.EnshrineInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ShareToCollectionActivity extends ShareBaseActivity implements ContentFragment.OnContentChangeListener,ContentFragment.OnContentFragmentCreatedListener{
	public static String SHARE_FROM_COLLECTION = "share_from_collection";
	public final int MODULE_COLLECTION=9;//收藏的Module[9]

	private FragmentManager fm;
	private ContentFragment contentFrg;

	private UIHeaderBarView header;

	private Button btnSave;
	private EditText etTitle;

	private ShareCollectionTask shareCollectionTask;

	/**
	 * sharedContent keeps the raw EXTRA_TEXT. The part fields come from extras of the same names,
	 * and part1 and part3 form the template for the saved content.
	 */
	private String sharedContent;
	private String sharedPart1;
	private String sharedPart2;
	private String sharedPart3;
	private boolean isContentNull;

	private Activity context=this;

	/**
	 * Set by any file handler. When true, the task saves the typed text as is, without the part
	 * template.
	 */
	private boolean isSharedFile=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(SHARE_FROM, SHARE_FROM_COLLECTION);
			intent.putExtra(SHARE_INTENT, getIntent());
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_share_collection);
			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
			int rootid = sharedPrefsUtils.getParam("rootid", -1);
			if(rootid<0){
				boolean isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
				int defaultRootId = sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
				int selectRootid = sharedPrefsUtils.getParam("toplistrootid", 0);
				if(isPersonalVersion||defaultRootId>0||selectRootid>0){
					// Same choice as the colleague screen: default setting first, then rootid,
					// then toplistrootid; e.g. a default of 3 is used even when toplistrootid is
					// 7.
					int enterRootid = defaultRootId;
					if(enterRootid == 0) {
						enterRootid = rootid;
					}
					if(enterRootid<=0){
						enterRootid=selectRootid;
					}
					GetCompanyInfo info = (GetCompanyInfo)SerializableUtils.load("company");
					setSelectCompany(enterRootid,info);
				}else{
					Toast.makeText(ShareToCollectionActivity.this, "分享失败",Toast.LENGTH_SHORT).show();
					finish();
				}
			}else{
				initView();
				initEvents();
				// The fragment is set up last. The share itself is unpacked later, in
				// onContentFragmentCreated.
				initViewData();
			}
		}
	}
	private void setSelectCompany(int rootId, GetCompanyInfo info) {
		SetSelectCompanyTask setSelectCompanyTask = new SetSelectCompanyTask(ShareToCollectionActivity.this, rootId, info, false);
		setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {
			@Override
			public void onSuccess() {
				initView();
				initEvents();
				initViewData();
			}

			@Override
			public void onFail(String result) {
				Toast.makeText(ShareToCollectionActivity.this, "分享失败",Toast.LENGTH_SHORT).show();
			}
		});
		setSelectCompanyTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
	}

	private void initViewData(){
		fm=getSupportFragmentManager();

		Bundle attBundle = new Bundle();

		attBundle.putInt("isAttButtonsVisible", View.GONE);
		// An existing fragment in subject_ll is reused, so running this setup again does not add a
		// second copy.
		if(fm.findFragmentById(R.id.subject_ll)!=null){
			contentFrg=(ContentFragment) fm.findFragmentById(R.id.subject_ll);
			return;
		}
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans=fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);
		trans.commit();
	}

	@Override
	public void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			sharedContent = sharedText;
			sharedPart1 = intent.getStringExtra("part1");
			sharedPart2 = intent.getStringExtra("part2");
			sharedPart3 = intent.getStringExtra("part3");
			isContentNull = intent.getBooleanExtra("isContentNull", false);

			StringBuffer sb=new StringBuffer();
			// The text is split on the literal separator |@| and only the first two pieces are
			// shown, joined by a line break; e.g. a|@|b|@|c shows a and b on two lines, and text
			// without the separator is shown unchanged.
			String[] tt = sharedText.split("\\|@\\|");
			if(tt.length>0)
				sb.append(tt[0]);
			if(tt.length>1)
				sb.append("\n").append(tt[1]);
			contentFrg.setWebContent(sb.toString());
		} else {
			handleSendFile(intent);
		}
	}

	@Override
	public void handleSendFile(Intent intent) {
		// Each file handler marks the share as a file share and passes each path to the fragment
		// with the fixed argument 3.
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			isSharedFile=true;
			contentFrg.showShareFiles(getAbsoluteFilePath(imageUri),3);
		}
	}

	@Override
	public void handleSendMultipleFiles(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			isSharedFile=true;
			for (Uri uri : imageUris) {
				contentFrg.showShareFiles(getAbsoluteFilePath(uri),3);
			}
		}
	}

	@Override
	protected void handleViewFiles(Intent intent) {
		Uri path = intent.getData();
		if (path != null) {
			isSharedFile=true;
			String sharePath = getAbsoluteFilePath(path);
			contentFrg.showShareFiles(sharePath,3);
		}
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		etTitle=(EditText)findViewById(R.id.etTitle);
		btnSave=(Button)findViewById(R.id.btnSave);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareToCollectionActivity.this.finish();
				ShareToCollectionActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareToCollectionActivity.this.finish();
				ShareToCollectionActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		header.setOnButtonNextClicklistener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		btnSave.setOnClickListener(onClickListener);
	}

	@Override
	public void onContentChange() {
		
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSave:
				// Saving needs a non-blank trimmed title and no attachment still uploading; if
				// either check fails, a tip is shown and nothing is sent.
				String articleTile=etTitle.getText().toString().trim();
				if(articleTile.equals("")){
					DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "请填写标题");
					return;
				}
				if(contentFrg.hasAttUploading()){
					DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "正在上传附件,请稍后...");
					return ;
				}
				// The task is kept in a field so onDestroy can cancel it. Its params are the
				// title, fragment text and attachment ids, read as params[0] to params[2] in
				// addEnshrineInfo.
				shareCollectionTask=new ShareCollectionTask(ShareToCollectionActivity.this);
				shareCollectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, articleTile,
						contentFrg.getTextContent(),contentFrg.getAllSuccessAttachmentIds());
				break;
			}
		}
	};
	

	/**
	 * An inner class, so the background work reads isSharedFile, the part fields and
	 * MODULE_COLLECTION of the enclosing activity. It yields true only when the server answers
	 * with at least one item.
	 */
	public class ShareCollectionTask extends AsyncTask<String, Void,Boolean>{
		private Context context;
		
		private CProgressDialog dialog;
		
		private String errorMsg;
		
		private PacketCollector collector;
		
		public  ShareCollectionTask(Context context) {
			this.context=context;
		}
		
		@Override
		protected void onPreExecute() {
			dialog=new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// With no params there is nothing to save, so the task fails without contacting the
			// server.
			if(params==null || params.length==0)
				return false;
			return addEnshrineInfo(params);
		}
		
		private boolean addEnshrineInfo(String... params) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			// If the connection is still not connected and authenticated after the pre-execute
			// step, the method returns false without sending.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();

				IQ response = null;
				EnshrineInfoDeletePacket packet = new EnshrineInfoDeletePacket();
				EnshrineInfo enshrineInfo=new EnshrineInfo();
				enshrineInfo.setModule(MODULE_COLLECTION);
				enshrineInfo.setTitle(params[0]);
				if(params.length>1){
					String content=params[1];
					// Text shares that came with a part3 template are wrapped: part1 first, then
					// part3 with its first xcontent replaced by the typed text (quoteReplacement
					// keeps $ and backslashes literal), behind a fixed share prefix. For example,
					// part1 A, part3 [xcontent] and text hi give the prefix followed by A[hi].
					// Empty text just removes the placeholder.
					if(!isSharedFile && sharedPart3!=null){
						StringBuffer sb=new StringBuffer();
						sb.append(sharedPart1);

						if(!Util.isNullOrEmpty(content))
							sb.append(sharedPart3.replaceFirst("xcontent", Matcher.quoteReplacement(content)));
						else
							sb.append(sharedPart3.replaceFirst("xcontent", ""));
						content="@@.@@Share||来自网络的分享||"+sb.toString();
					}


					enshrineInfo.setContents(content);
				}

				if(params.length>2)
					enshrineInfo.setAttachments(params[2]);
				enshrineInfo.setActive(true);
				packet.setType(IQ.IqType.SET);
				packet.addItem(enshrineInfo);
				try {
					// The collector filters on this packet's id and exists before the send, so the
					// reply is caught. nextResult waits up to Smack's reply timeout and returns
					// null when that expires.
					collector = connection.createPacketCollector(new PacketIDFilter(
							packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = "收藏失败";
				} finally {
					// Cancelled whether or not sending threw, so the collector stops gathering
					// packets.
					if (collector != null) {
						collector.cancel();
					}
				}
				// 返回结果有效时按收藏条数判断是否成功
				if(response!=null && response.getType()!= IQ.IqType.ERROR){
					EnshrineInfoDeletePacket userPacket = (EnshrineInfoDeletePacket) response;
					final int count = userPacket.getItemCount();
					if (count > 0) {
						return true;
					}
				}else{
					// An error reply supplies the message for the failure tip; a timeout leaves
					// response null and the method returns false.
					if(response!=null)
						errorMsg = response.getError().getMessage();
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Success shows a tip and closes the screen; failure shows errorMsg and keeps the form
			// for another try.
			dialog.dismiss();
			if(result){
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "收藏成功");
				finish();
			}else{
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, errorMsg);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onContentFragmentCreated() {
		// The fragment calls this once it exists, so the handle methods can safely write into
		// contentFrg; a nested SHARE_INTENT wins over this activity's own intent.
		Intent intent=(Intent) getIntent().getParcelableExtra(SHARE_INTENT);
		if(intent!=null)
			initShareIntent(intent);
		else
			initShareIntent(getIntent());
		contentFrg.performOnClick();
	}

	@Override
	protected void onDestroy() {
		// A running save is cancelled and its progress dialog dismissed, so the dialog is not left
		// showing over a destroyed activity.
		if(shareCollectionTask!=null){
			shareCollectionTask.cancel(true);
			if(shareCollectionTask.dialog!=null){
				shareCollectionTask.dialog.dismiss();
			}
		}
		super.onDestroy();
	}
}
