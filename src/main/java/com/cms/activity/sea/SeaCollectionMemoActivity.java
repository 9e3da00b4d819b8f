/*
 * Edits a collection memo. The text and attachments of an optional SeaCollectionInfo from the
 * intent are loaded into a ContentFragment. The OK button sends the fragment's text and uploaded
 * attachment ids through SubmitCollectionsTask.DoCollection. onCreate must read collectionInfo
 * before calling initView, because initView builds the fragment's arguments from it. On success
 * the progress dialog is dismissed, a toast is shown and the screen closes a second later; back
 * and cancel just close it with a slide-out animation.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitCollectionsTask;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaCollectionInfo;

import java.util.ArrayList;

public class SeaCollectionMemoActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener
{
	private ContentFragment contentFrg;
	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;
	/**
	 * Collection being edited. It is null when the screen is opened with no extra, as
	 * SeaCollectionsActivity does, and a new memo is then written.
	 */
	private SeaCollectionInfo collectionInfo;
	/**
	 * Progress dialog created by submit and dismissed in the success callback.
	 */
	private CProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_collection_memo);
		fm = this.getSupportFragmentManager();
		collectionInfo = (SeaCollectionInfo) getIntent().getSerializableExtra("collectionInfo");
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
		okBtn = (Button) this.findViewById(R.id.okBtn);
		
		// Arguments for a new ContentFragment. With no collectionInfo, the bundle only gets the
		// hint string set below.
		Bundle attBundle=new Bundle();
		if(collectionInfo != null)
		{
			// File attachments come first, then image attachments, so 2 files and 1 image give a
			// list of 3. An empty merged list adds no atts key at all.
			ArrayList<Attachment> all = new ArrayList<Attachment>();
			attBundle.putInt("intent_from", 22);
			attBundle.putString("content", collectionInfo.collectiontxt);
			
			if(collectionInfo.attachmentList != null && collectionInfo.attachmentList.size() > 0)
			{
				all.addAll(collectionInfo.attachmentList);
			}
			
			if(collectionInfo.imageAttachmentList != null && collectionInfo.imageAttachmentList.size() > 0)
			{
				all.addAll(collectionInfo.imageAttachmentList);
			}
			
			if(all.size() > 0)
			{
				attBundle.putSerializable("atts", all);
			}
		}
		
		// A fragment already in the container, such as one restored after recreation, is reused.
		// In that case the prepared arguments are dropped and no second fragment is added.
		contentFrg=(ContentFragment)fm.findFragmentById(R.id.content_ll);
		if(contentFrg != null)
			return;
		contentFrg=new ContentFragment();
		attBundle.putString("PARAM_ET_HINT", this.getResources().getString(R.string.et_hint_at));
		contentFrg.setArguments(attBundle);
		
		FragmentTransaction trans=fm.beginTransaction();
		trans.add(R.id.content_ll,contentFrg);
		trans.commit();
	}
	
	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				SeaCollectionMemoActivity.this.finish();
				SeaCollectionMemoActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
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
				SeaCollectionMemoActivity.this.finish();
				SeaCollectionMemoActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Submission needs some text or at least one uploaded attachment id. It is also
				// refused while any attachment is still uploading, so ids of unfinished uploads
				// are not sent.
				String content=contentFrg.getTextContent();
				String attIds=contentFrg.getAllSuccessAttachmentIds();
				if(Util.isNullOrEmpty(content)&&attIds.length()<=0){
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"请填写内容");
					return;
				}
				if(contentFrg.hasAttUploading()){
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"有文件正在上传!");
					return;
				}
				submit(content, attIds);
			}
		});
		
	}

	@Override
	public void onContentChange() {
	}
	
	private void submit(String content, String attids)
	{
		dialog = new CProgressDialog(this);
		dialog.setMsg("正在执行操作...");
		dialog.show();
		// Only onSuccess is handled here. The dialog is dismissed before the toast, and finish is
		// posted 1000 ms later on a Handler so the toast appears before the screen closes.
		SubmitCollectionsTask.DoCollection doCollection = new SubmitCollectionsTask.DoCollection(SeaCollectionMemoActivity.this, new BaseSeaAsyncTask.OnRequestEvent<String>() {
			
			@Override
			public void onSuccess(String result) {
				
				if(dialog != null)
					dialog.dismiss();
				
				Toast.makeText(SeaCollectionMemoActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
				Handler handler = new Handler();
				Runnable r = new Runnable(){
					
					public void run(){
						SeaCollectionMemoActivity.this.finish();
					}
				};
				handler.postDelayed(r, 1000);
			}
		});
		
		//判断是新建收藏还是修改收藏
		if (collectionInfo != null) {
			doCollection.collectionid = collectionInfo.collectionid;
		}
		doCollection.isaddcollection = 1;
		// The payload pairs the fragment's text with its attachment id string and uses the current
		// XMPP user's id as frienduserid.
		SeaCollectionInfo cinfo = new SeaCollectionInfo();
		cinfo.collectiontxt = content;
		cinfo.module = 5;
		cinfo.type = 3;
		cinfo.frienduserid = XmppManager.getInstance().getUserId();
		cinfo.attachids = attids;//附件ids
		doCollection.seaCollectionInfo = cinfo;
		doCollection.execute();
	}
}
