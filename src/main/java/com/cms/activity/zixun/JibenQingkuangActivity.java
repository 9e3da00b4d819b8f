/*
 * Edits a teacher's basic profile (chosen specialty fields, a free-text introduction and an
 * optional video) and posts it to the server. Field selection goes through LingYuActivity under
 * request code 100 and is kept on zhuanyelingyu_tv: names as its text, ids as its tag, which
 * submit reads back. A video comes from the recorder or the file picker, and onActivityResult then
 * starts two independent jobs. One is a background thumbnail grab that reports through handle; the
 * other is an attachment upload whose result callback stores the server path in avtar and pics.
 * submit sends avtar as videoUrl, and on success it broadcasts "refresh_zhuanjia_introduction"
 * with the new text and closes.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.cms.activity.CropCardPicActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.browserfun.NetManager.JSONResult;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentHandler.BaseAttachmentHandlerResult;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable.OnAuthorityListener;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.filemanager.FileFilterManager.FileType;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.DialogUtils.BottomPopupMenuEvent;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @功能:基本情况
 */
public class JibenQingkuangActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	TextView zhuanyelingyu_tv;
	ImageView add_btn;
	EditText jianjie_tv;
	FrameLayout shipin_fl;
	ImageView video_pic_iv,playicon_iv;
	private CProgressDialog progressDialog;
	private AttachmentManager attachmentManager;
	/**
	 * Handed to the AttachmentManager built in onCreate.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private CProgressDialog dialog;
	NetManager netManager;
	/**
	 * Comes from the launching intent and is sent unchanged as the "position" parameter in submit.
	 */
	private String position;
	/**
	 * Written by the worker thread in setVideoBitmap and read in handle; if frame extraction
	 * throws, it keeps whatever frame it held before.
	 */
	private Bitmap videothumb;
	private DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * path, name, houZhui and attid are filled from the upload response in parseJsonResult.
	 */
	private String path;
	private String name;
	private String houZhui;
	private int attid;
	private String avtar;	
	/**
	 * The message contents are ignored, so any message shows the thumbnail and play icon, but only
	 * when videothumb is non-null.
	 */
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(videothumb != null){
				video_pic_iv.setImageBitmap(videothumb);
				playicon_iv.setVisibility(View.VISIBLE);
			}
		}
	};
	String introduction;
	/**
	 * Keyed by view id, and only R.id.shipin_fl is used; a non-empty entry means an uploaded video
	 * exists, which adds Play and Delete to the video menu.
	 */
	Map<Integer, String> pics = new HashMap<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jibenqingkuang_edit);
		imageLoader = ImageLoader.getInstance();
		// Built before any upload can start, since uploadFile relies on it.
		attachmentManager = new AttachmentManager(this, sHandler);
		Intent i = getIntent();
		position = i.getStringExtra("position");
		introduction = i.getStringExtra("introduction");
		// initContext must run first because initEvents and initData use the views it looks up.
		initContext();
		initEvents();
		initData();
	}
	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);		
		zhuanyelingyu_tv = (TextView) findViewById(R.id.zhuanyelingyu_tv);		
		add_btn = (ImageView) findViewById(R.id.add_btn);			
		jianjie_tv = (EditText) findViewById(R.id.jianjie_tv);
		shipin_fl = (FrameLayout) findViewById(R.id.shipin_fl);
		video_pic_iv = (ImageView) findViewById(R.id.video_pic_iv);		
		playicon_iv = (ImageView) findViewById(R.id.playicon_iv);
	}
	private void initEvents() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {			
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);				
			}			
			@Override
			public void onButtonNextClick(View view) {
				submit();
			}			
			@Override
			public void onButtonLastClick(View view) {}
		});
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				switch (id) {
				case R.id.add_btn:						
					// The tag holds the ids from the last field selection (null before any) and is
					// passed on so the picker receives the current choice.
					String ids = (String) zhuanyelingyu_tv.getTag();
					Intent i = new Intent(JibenQingkuangActivity.this,LingYuActivity.class);
					i.putExtra("typeids", ids);
					// Request code 100 is matched in onActivityResult, which writes the returned
					// names and ids back onto zhuanyelingyu_tv.
					startActivityForResult(i, 100);
					break;	
				case R.id.shipin_fl:
					showVedioDefaultPagePop(R.id.shipin_fl);
					break;	
					
				default:
					break;
				}
			}
		};
		add_btn.setOnClickListener(onClickListener);	
		shipin_fl.setOnClickListener(onClickListener);	
	}
	private void initData(){
		jianjie_tv.setText(introduction);
	}
	/**
	 * 提交
	 */
	public void submit() {
		// The tag is validated, not the visible text; only a completed field selection sets it.
		String ids = (String) zhuanyelingyu_tv.getTag();
		if(Util.isNullOrEmpty(ids)){
			Toast.makeText(this, "请选择专业领域", Toast.LENGTH_SHORT).show();
			return;
		}
		// Despite its name, this holds the introduction text, which is also what gets broadcast on
		// success.
		final String  unitname = jianjie_tv.getText().toString();
		if(Util.isNullOrEmpty(unitname)){
			Toast.makeText(this, "请填写个人简介", Toast.LENGTH_SHORT).show();
			return;
		}
		// Dismissed in onFinish, which runs after success or failure.
		dialog = new CProgressDialog(this);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", ""+XmppManager.getInstance().getUserId());
		params.put("position", position);
		params.put("field", ids);
		params.put("introduction", unitname);
		// Null until an upload succeeds in UploadPersonalFaceTaskResult, and again after Delete.
		params.put("videoUrl", avtar);
		netManager = new NetManager(this);
		netManager.post("SetTeacherIntroductionJson", "/Ke/SetTeacherIntroductionJson", params,
				new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONResult res = new JSONResult(response.body());
				int code = res.getResult();
				// Only a positive result code counts as saved; zero or negative shows the failure
				// toast and keeps the screen open.
				if(code > 0){
					Toast.makeText(JibenQingkuangActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					// Matches the action that JibenQingkuangYuLanActivity registers for, so an
					// open preview reloads the profile.
					Intent i = new Intent("refresh_zhuanjia_introduction");
					i.putExtra("intro", unitname);
					sendBroadcast(i);
					finish();
				}else{
					Toast.makeText(JibenQingkuangActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for all three request codes.
		if(resultCode == RESULT_OK){
			if (requestCode == 100) {
				String ids = data.getStringExtra("typeids");
				String typenames = data.getStringExtra("typenames");
				zhuanyelingyu_tv.setText(typenames);
				zhuanyelingyu_tv.setTag(ids);
			}else if(requestCode == intent_video_request_code){
				String filePath = data.getStringExtra("path");
				if (filePath != null) {
					videoLocalFilePath = filePath;
					setVideoBitmap(filePath);
					uploadFile(videoLocalFilePath);
				}
			}else if (requestCode == intent_file_request_code) {
				@SuppressWarnings("unchecked")
				ArrayList<String> files = (ArrayList<String>)data.getExtras().get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
				// Example: for picked files of 60 MB and 10 MB, the first gets the size toast and
				// the second is used, after which the loop returns; the limit is 50*1024*1024 =
				// 52,428,800 bytes.
				if (files != null && files.size() > 0) {
					// take the first file that is within the size limit
					for (String key : files) {
						File localFile = new File(key);
						if(localFile.length()>50*1024*1024){
							Toast.makeText(JibenQingkuangActivity.this, "文件不能大于50M", Toast.LENGTH_LONG).show();
						}else{
							videoLocalFilePath = key;
							setVideoBitmap(videoLocalFilePath);
							uploadFile(videoLocalFilePath);
							return;
						}							
					}
				}
			}
		}
	}
	
	private void setVideoBitmap(final String filePath) {
		new Thread() {
			@Override
			public void run() {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever(); 
				try {
					mmr.setDataSource(filePath);
					// The argument is in microseconds, so this takes a frame about 2 ms into the
					// video.
					videothumb = mmr.getFrameAtTime(2000);
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					try {
						// Released in finally so the retriever is freed even when setDataSource
						// throws.
						mmr.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Sent even after a failed extraction; the handler only acts on a non-null
				// thumbnail.
				handle.sendEmptyMessage(1);
			}
		}.start();
	}
	
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(this, CropCardPicActivity.class);
		intent.putExtra("uri", uri);
		startActivityForResult(intent, 3);
	}
	/**
	 * Request codes checked in onActivityResult: 111 for recording, 112 for the file picker.
	 */
	private final int intent_video_request_code = 111;
	private final int intent_file_request_code = 112;
	/**
	 * Set as a side effect of getFileName and passed to the recorder as "fileName".
	 */
	private String videoFileName;
	/**
	 * Local copy of the chosen or recorded video; Play uses this, not the uploaded copy, and
	 * Delete clears it.
	 */
	private String videoLocalFilePath;
	/**
	 * 显示视频默认页面点击pop
	 */
	public void showVedioDefaultPagePop(int id) {
		List<Menu> menus = new ArrayList<Menu>();
		// Depends on the upload result, not the local file, so a video whose upload failed offers
		// only Record, Choose and Cancel.
		if(!Util.isNullOrEmpty(pics.get(R.id.shipin_fl))){
			menus.add(new Menu(0, "播放", R.color.title1, 
					0, 0, 0, 0, R.drawable.shape_radius_single));
			menus.add(new Menu(3, "删除", R.color.title1, 
					0, 0, 0, 0, R.drawable.shape_radius_single));
		}
		menus.add(new Menu(1, "录制", R.color.title1, 
				0, 0, 0, 0, R.drawable.shape_radius_single));
		menus.add(new Menu(2, "从文件选择", R.color.title1, 
				0, 0, 0, 0, R.drawable.shape_radius_bottom));
		
		menus.add(new Menu(12, "取消", R.color.title1,
				10, 10, 0, 0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(JibenQingkuangActivity.this, menus, new BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, Menu menu) {
				// Menu ids: 0 play, 1 record, 2 choose file, 3 delete; 12 (Cancel) falls through
				// to default and does nothing.
				switch (menu.id) {	
				case 0:
					Intent i = new Intent(JibenQingkuangActivity.this, PlayVideoActivity.class);
					i.putExtra("VEDIO_PATH", videoLocalFilePath);
					startActivity(i);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					break;
				
				case 1:
					toRecodeVideoActivity();
					break;	
					
				case 2:					
					Intent intent = new Intent(JibenQingkuangActivity.this, FileManagerActivity.class);
					// Only one file can be picked, though onActivityResult still walks a list.
					intent.putExtra("CAN_SELECT_MUTIL_FILES", false);
					FileFilterManager fileFilterManager = new FileFilterManager();
					fileFilterManager.setTypes(FileType.VIDEO);
					intent.putExtra("FileFilter", fileFilterManager);
					startActivityForResult(intent, intent_file_request_code);
					break;
					
				case 3:
					// Only local state is cleared here, so the next submit sends a null videoUrl;
					// the server copy is not touched.
					videoLocalFilePath = null;
					avtar = null;
					pics.put(R.id.shipin_fl, null);
					video_pic_iv.setImageResource(R.drawable.mingpian_detail_edit);
					playicon_iv.setVisibility(View.GONE);
					break;
					
				default:
					break;
				}
			}
		});
	}
	/**
	 * 获取视频文件名称
	 * @return 文件名
	 */
	public String getFileName() {
		IUserProvider iUserProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		String userName = iUserProvider.getUserNameById(XmppManager.getInstance().getUserId());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		// Name is the user name plus a 14-digit local timestamp plus ".mp4"; the result is also
		// stored in videoFileName.
		videoFileName = userName + format.format(new Date()) + ".mp4";
		return videoFileName;
	}
	/**
	 * 跳转到录制视频页面
	 */
	private void toRecodeVideoActivity() {
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		// Falls back to 0 when no length preference is stored, and is passed as "max".
		int maxseconds = sharedPrefsUtils.getParam("RECORD_VIDEO_TIME_LENGTH", 0).intValue();
		// getFileName must run here, before videoFileName is read for the "fileName" extra.
		String tempLocalRecordPath = Environment.getExternalStorageDirectory() + "/cms/record/temp/" + getFileName();
		Intent intent = new Intent(JibenQingkuangActivity.this, FFmpegRecordActivity.class);
		intent.putExtra("max", maxseconds);
		intent.putExtra("file", tempLocalRecordPath);
		intent.putExtra("fileName", videoFileName);
		startActivityForResult(intent, intent_video_request_code);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		
	}
	
	private void uploadFile(final String localpath) {
		// Dismissed either in onPostExecute or in authorityFailure.
		progressDialog = DialogUtils.showProgressDialog(this, "上传中...");
		UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(0, "上传中...");
		// Called directly because the upload is handed over already running; here it does nothing.
		taskResult.onPreExecute();
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
		formParams.put("client", "3");
		formParams.put("model", "11");
		formParams.put("origin", "0");
		// Size in bytes of the local file; File.length gives 0 if the file is missing.
		formParams.put("size", String.valueOf(new File(localpath).length()));
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		UploadParam param = new UploadParam(0, XmppManager.getInstance().getUserId(), localpath, queryUrl, postUrl, formParams, taskResult);
		attachmentManager.uploadFile(param, new OnAuthorityListener() {
			@Override
			public void authoritySuccess(String fileToken,int position) {
				
			}
			@Override
			public void authorityFailure() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}
	class UploadPersonalFaceTaskResult extends BaseAttachmentHandlerResult{
		protected UploadPersonalFaceTaskResult(int position, String tip,
				long... progress) {
			super(position, tip, progress);
		}
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected void onPostExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A first data value of 1 is taken as upload success; any other value shows the
			// failure toast.
			if (data[0] == 1) {
				parseJsonResult();
			}else{
				Toast.makeText(JibenQingkuangActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}	
		
		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}
		@Override
		protected View updateItemProgress(int position, String tip) {
			return null;
		}
		private void parseJsonResult(){
			// Expects result[0] to be JSON with a "Data" array whose first object has FileId,
			// FilePath, FileExt and Id; non-JSON text, a missing key or an empty array throws into
			// the catch and ends in the failure toast.
			if(result != null && result.length >0 ){
				String json = result[0];
				try {
					JSONObject jsonObj = new JSONObject(json);
					JSONArray dataObj = jsonObj.getJSONArray("Data");
					JSONObject tt = (JSONObject) dataObj.opt(0);
					name = tt.getString("FileId");
					path = tt.getString("FilePath");
					houZhui = tt.getString("FileExt");
					attid = tt.getInt("Id");
					// The parts are joined with no separator, e.g. FilePath "/up/", FileId "abc",
					// FileExt ".mp4" give "/up/abc.mp4".
					pics.put(R.id.shipin_fl, path + name + houZhui);
					avtar = path + name + houZhui;
					System.out.println(avtar);
					Toast.makeText(JibenQingkuangActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					// Returning skips the failure toast at the end.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(JibenQingkuangActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}

}
