/*
 * Lets the user edit a sea friend's remark name, tags, longer description and one description
 * picture, then passes them to FriendDetailTitleMenuOperate.addFriendNot when the header's next
 * button is pressed. The friend record arrives as a serializable intent extra and pre-fills the
 * fields, and an attachment of type 2 supplies the initial picture. A new picture, from the camera
 * or the image picker, is uploaded at once through AttachmentManager. The UploadTaskResult
 * callbacks write progress, state, attachment id and file id into the one shared UploadFile
 * instance. Saving reads those values, preferring the uploaded ids over the original attachment's,
 * and is refused while the upload state is 4.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.imgmanager.ImageManagerActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeaFriendAddMarkActivity extends BaseFragmentActivity  implements View.OnClickListener{
	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	private EditText note_et;
	private TextView tag_tv;
	private EditText morenote_et;
	private TextView addpic_tv;
	private FriendDetailTitleMenuOperate detailTitleMenuOperate;
	private SeaFirendInfoImpl seaFirendInfoImpl;
	protected ImageLoader imageLoader ;
	protected DisplayImageOptions options;
	private ImageView img_pic_iv;
	/**
	 * The first attachment whose attachmettype is 2; it is cleared whenever a new picture is
	 * chosen or the picture is removed, so saving then falls back to uploadFile's ids.
	 */
	private SeaChatAttInfo descAtt;
	private TextView phone_name_tv;
	private LinearLayout phone_name_ll;
	private Button set_phone_name_btn;
	
	/**
	 * Local path of the picked or captured picture; for the camera it is set before the capture
	 * intent starts, so the result handler can show that same file.
	 */
	private String selectedLocalPath;
	private AttachmentManager attachmentManager;
	final private AttachmentHandler sHandler = new AttachmentHandler();
	/**
	 * Single upload record reused for every picture; its percentView is bound in initView, so
	 * initView must run before any upload or callback touches it.
	 */
	private UploadFile uploadFile;
	/**
	 * Result object of the most recent upload; it stays null until the first upload starts, which
	 * lets saving go ahead when no picture was uploaded.
	 */
	private UploadTaskResult taskResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_friend_add_mark);
		
		fm = getSupportFragmentManager();
		attachmentManager = new AttachmentManager(this,sHandler);
		uploadFile = new UploadFile();
		
		// The extra is required, since the record is dereferenced right below; a missing extra
		// fails here in onCreate.
		seaFirendInfoImpl =(SeaFirendInfoImpl) getIntent().getSerializableExtra("seaFirendInfoImpl");
		detailTitleMenuOperate = new FriendDetailTitleMenuOperate(this,seaFirendInfoImpl);
		
		// Header image options are chosen from the friend's sex.
		options =UniversalImageLoader.getHeaderImageOption(seaFirendInfoImpl.getSex());
		imageLoader  =ImageLoader.getInstance();
		
		// initView must come first because initEvent attaches listeners to the views it looks up.
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		
		note_et = (EditText) findViewById(R.id.note_et);
		
		phone_name_tv =  (TextView) findViewById(R.id.phone_name_tv);
		set_phone_name_btn=  (Button) findViewById(R.id.set_phone_name_btn);
		phone_name_ll=  (LinearLayout) findViewById(R.id.phone_name_ll);
		phone_name_ll.setVisibility(View.GONE);
		
		// With no remark, the real name pre-fills the note, and if a phone contact name exists a
		// banner offers it; its button copies that name into the note and hides the banner. With a
		// remark set, the banner stays hidden.
		if(Util.isNullOrEmpty(seaFirendInfoImpl.getFriendremarks()))
		{
			note_et.setText(seaFirendInfoImpl.getFriendrealname());
			if(!Util.isNullOrEmpty(seaFirendInfoImpl.name))
			{
				phone_name_ll.setVisibility(View.VISIBLE);
				phone_name_tv.setText("推荐设置手机通讯录名字\""+ seaFirendInfoImpl.name+"\"为备注名");
				set_phone_name_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						note_et.setText(seaFirendInfoImpl.name);
						phone_name_ll.setVisibility(View.GONE);
					}
				});
			}
		}
		else
			note_et.setText(seaFirendInfoImpl.getFriendremarks());
		tag_tv =  (TextView) findViewById(R.id.tag_tv);
		morenote_et =  (EditText) findViewById(R.id.morenote_et);
		addpic_tv =  (TextView) findViewById(R.id.addpic_tv);
		img_pic_iv =  (ImageView) findViewById(R.id.img_pic_iv);
		img_pic_iv.setVisibility(View.GONE);
		uploadFile.percentView = (TextView) findViewById(R.id.progress_tv);
		uploadFile.percentView.setVisibility(View.GONE);
		// An empty tag string is shown as no text.
		tag_tv.setText(Util.isNullOrEmpty(seaFirendInfoImpl.getTagsString())? null : seaFirendInfoImpl.getTagsString());
		morenote_et.setText(seaFirendInfoImpl.getFdescribe());
		
		
		// Only the first type-2 attachment is used; the break ignores any later ones.
		List<SeaChatAttInfo> atts = seaFirendInfoImpl.getAtts();
		if( atts!=null)
			for(SeaChatAttInfo att : atts )
			{
				if(att.attachmettype==2)
				{
					descAtt = att;
					break;
				}	
			}
		// A file id of two characters or fewer counts as no picture, so for example "" or "0"
		// shows the add-picture text instead.
		if(descAtt!=null&&descAtt.attachmentfileId!=null&&descAtt.attachmentfileId.length()>2)
		{
			img_pic_iv.setVisibility(View.VISIBLE);
			addpic_tv.setVisibility(View.GONE);
			String imageUrl = "/Attachment/DownloadFile/"+descAtt.attachmentfileId;
			// The URL is the image HTTP base, then /Attachment/DownloadFile/ and the file id, then
			// a fixed query string.
			imageLoader.displayImage(ImageFetcherFectory.getImageHttpBase(this)+imageUrl+"?v=0012003", img_pic_iv);
		}
		else
		{
			img_pic_iv.setVisibility(View.GONE);
			addpic_tv.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View button) {
				finish();
			}
			@Override
			public void onButtonNextClick(View button) {
				String note = note_et.getText().toString();
				String desc = morenote_et.getText().toString();
				int attId = 0;
				String fileid = null ;
				// Ids start from the original attachment and are overridden by the uploaded ones
				// when present. For example, original attid 15 and an upload that returned Id 42
				// sends 42; with neither, attId 0 and a null file id are sent.
				if(descAtt!=null)
				{
					attId = descAtt.attid;
					fileid = descAtt.attachmentfileId;
				}
				if(uploadFile.attId>0)
					attId = uploadFile.attId;
				if(!Util.isNullOrEmpty(uploadFile.fileid))
					fileid = uploadFile.fileid;
				
				// state 4: upload still in progress
				if(taskResult!= null&&taskResult.up.state==4)
					Toast.makeText(SeaFriendAddMarkActivity.this, "图片上传中，请稍后保存。", Toast.LENGTH_SHORT).show();
				else
				{
					L.d("SeaFriendAddMarkActivity", note+"----"+desc+"-----"+String.valueOf(attId)+"----"+fileid);
					// The attachment id is sent as a decimal string.
					detailTitleMenuOperate.addFriendNot(note, desc, String.valueOf(attId), fileid);
				}
			}
			@Override
			public void onButtonLastClick(View button) {
			}
		});
		addpic_tv.setOnClickListener(this);
		img_pic_iv.setOnClickListener(this);
		tag_tv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addpic_tv:
			showPicDialog();
			break;
		case R.id.img_pic_iv:
			{
				Intent i = new Intent(SeaFriendAddMarkActivity.this,SeaSingleImageViewActivity.class);
				// The viewer shows the local file unless an original server attachment remains, in
				// which case the download URL under the plain HTTP base is used; its result comes
				// back as request 102.
				String path = "file://"+ selectedLocalPath;
				if(descAtt!=null)
					path = ImageFetcherFectory.getHttpBase(this) + "/Attachment/DownloadFile/"+descAtt.attachmentfileId;
				i.putExtra(SeaSingleImageViewActivity.PARAM_LOCAL_PATH, path);
				startActivityForResult(i,102);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			break;
		case R.id.tag_tv:
			{
				Intent i =  new Intent(SeaFriendAddMarkActivity.this,SeaAddFriendTagsActivity.class);
				// The tags screen receives the whole friend record, and its result, request 101,
				// carries the new tag string.
				i.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
				startActivityForResult(i,101);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			break;
		default:
			break;
		}
	}
	
	private void showPicDialog() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// Only menu ids 1 (camera) and 2 (picker) are handled; id 4 just closes the menu.
		menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1,0,0,0,0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1,0,0,0,0, R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(4, "取消", R.color.title1,15,10,0,0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int index, DialogUtils.Menu menu) {
				if(menu.id == 1){
					// The camera writes to a fresh output path stored before launch, so request
					// 100 needs nothing from the result intent.
					selectedLocalPath = AttLocalPath.getTakePictureOutPath();
				    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(selectedLocalPath)));
				    startActivityForResult(intent, 100);
				}
				else if(menu.id == 2){
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent = new Intent(SeaFriendAddMarkActivity.this, ImageManagerActivity.class);
					// The picker is given 9 as selectedImageCount, but only the first returned
					// path is used.
					intent.putExtra("selectedImageCount", 9);
					startActivityForResult(intent, 113);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK are ignored for every request code, so cancelling leaves the
		// current picture and tags as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == 113) {
				Bundle RetunDatas = data.getExtras();
				@SuppressWarnings("unchecked")
				ArrayList<String> imgs = (ArrayList<String>) RetunDatas.get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
				if (imgs != null && imgs.size() > 0) {
					selectedLocalPath = imgs.get(0);
					
					img_pic_iv.setVisibility(View.VISIBLE);
					imageLoader.displayImage("file://"+ selectedLocalPath, img_pic_iv);
					addpic_tv.setVisibility(View.GONE);
					uploadFile.percentView.setVisibility(View.VISIBLE);
					// Dropping descAtt makes the new upload's ids the only source of picture ids
					// for saving.
					descAtt = null;
					uploadFile.filePath = selectedLocalPath;
					uploadFile(uploadFile);
				}
			}
			else if(requestCode == 100)
			{
				img_pic_iv.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+ selectedLocalPath, img_pic_iv);
				addpic_tv.setVisibility(View.GONE);
				uploadFile.percentView.setVisibility(View.VISIBLE);
				descAtt = null;
				uploadFile.filePath = selectedLocalPath;
				uploadFile(uploadFile);
			}
			else if (requestCode == 102) 
			{
				// Request 102 removes the picture: the local path, the original attachment and the
				// uploaded ids are reset, so a later save sends attId 0 and a null file id.
				selectedLocalPath = null;
				addpic_tv.setVisibility(View.VISIBLE);
				img_pic_iv.setImageResource(0);
				img_pic_iv.setVisibility(View.GONE);
				descAtt = null;
				uploadFile.attId = 0;
				uploadFile.fileid = null;
				uploadFile.percentView.setVisibility(View.GONE);
			}
			else if (requestCode == 101) 
			{
				String tagstring = data.getStringExtra("tagstring");
				tag_tv.setText(tagstring);
				// Also stored on the record, so reopening the tags screen starts from the updated
				// string.
				seaFirendInfoImpl.setTagsString(tagstring);
			}
		}
	}

	/**
	 * Mutable upload record shared between the activity and its UploadTaskResult. State becomes 4
	 * when an upload starts, then 3 on success or 7 on failure. attId and fileid are set only when
	 * a successful response is parsed.
	 */
	class UploadFile implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String filePath;
		public TextView percentView;
		public int state; 
		public int attId;
		public String fileid;
	}
	/**
	* 上传文件
	*/
	private  void uploadFile(UploadFile up)
	{
		// Builds form fields (user id, model 5, origin 0 and file size in bytes) and a new result
		// object. Its onPreExecute marks the record as in progress before the upload is handed
		// off. Replacing taskResult here means only the newest upload controls whether saving is
		// allowed.
		List<UploadParam> ups =  new ArrayList<UploadParam>();
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
		formParams.put("model", "5");
		formParams.put("origin", "0");
		File file = new File(up.filePath);
		// File.length() gives 0 for a file that does not exist.
		formParams.put("size", String.valueOf(file.length()));
		taskResult = new UploadTaskResult(0, "待上传");
		taskResult.up = up;
		taskResult.onPreExecute();
		
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		// Both the query and post endpoints sit under PostUrls.HTTP_BASE, and the upload uses
		// position 0.
		UploadParam param = new UploadParam(0, 0, up.filePath, queryUrl, postUrl, formParams, taskResult);
		ups.add(param);
		attachmentManager.uploadFile(param,new AuthorityRunnable.OnAuthorityListener(){
			@Override
			public void authoritySuccess(String fileToken, int position){
			}
			@Override
			public void authorityFailure(){
				// An authority failure marks the record failed (7), which lets saving go ahead
				// with whatever ids it already holds.
				up.state = 7;
				up.percentView.setText("失败");
			}
		});
	}
	
	/**
	 * Callback object bound to one UploadFile; every hook writes its status text into that
	 * record's percentView.
	 */
	class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult
	{
		public UploadFile up;
	    protected UploadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel()
		{
			updateItemProgress(position,tip);
		}
		@Override
		protected void onPreExecute()
		{
			up.state = 4;
			up.percentView.setText(tip);
		}
		@Override
	    protected View updateItemProgress(int position, String tip)
	    {
			up.percentView.setText(tip);
			return null;
	    }
		@Override
		protected void onPostExecute()
		{
			// A first data value of 1 is treated as success. The response is parsed before state
			// becomes 3, so the ids are in place by the time saving is allowed; any other value
			// sets state 7.
			if(data[0]==1)
			{
				parseJsonResult();
				up.state = 3;
				up.percentView.setText("上传成功");
			}
			else
			{
				up.state = 7;
				up.percentView.setText("上传失败");
			}
		}
		
		/**
		 * Expects an object whose Data array's first element holds Id and FileId; for example
		 * {"Data":[{"Id":42,"FileId":"abc"}]} gives attId 42 and fileid "abc". A parse error is
		 * printed and leaves the previous ids, while state still becomes 3.
		 */
		private void parseJsonResult()
		{
			if(result!=null&&result.length>0)
			{
				String json = result[0];
				Log.d(SeaFriendAddMarkActivity.class.getSimpleName(), json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray arry =jsonObject.getJSONArray("Data");
					// An empty Data array yields null here, and the exception that follows is
					// caught below.
					jsonObject = (JSONObject) arry.opt(0);
					up.attId = jsonObject.getInt("Id");
					up.fileid = jsonObject.getString("FileId");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
