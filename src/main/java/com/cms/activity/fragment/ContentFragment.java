/*
 * Hosts an editor for composing text with attachments: a text box, a row of buttons for voice,
 * video, photo, gallery, file and emoji, and a grid of attachment items kept by
 * ContentAttachmentAdapter. Starting values come from the fragment arguments. Each button starts
 * another activity or opens the voice popup, and onActivityResult turns the returned paths into
 * pending items through addFileToAdapter. uploadFile or downloadFiles then hands those items to
 * AttachmentManager, and the UploadTaskResult or DownloadTaskResult callbacks move each item
 * through its AttState values. The host activity reads the results back through getTextContent and
 * the attachment getters, and it gets change events only if it implements the listener interfaces
 * declared here.
 */
package com.cms.activity.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.cms.activity.AtActivity;
import com.cms.activity.FileListActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.SendPictureActivity;
import com.cms.activity.activity_share.ShareBaseActivity;
import com.cms.adapter.ContentAttachmentAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.CacheUploadFiles;
import com.cms.attachment.DownloadParam;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.attachment.VoiceRecordManager;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.imgmanager.ImageManagerActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.replybar.KeyboardUtil;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.EmojiFilter;
import com.cms.common.FileUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.TimeTip;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentFragment extends Fragment{
	/**
	 * requestPerssionAtFirst looks permissions up by index into this array, so reordering it
	 * changes which permission a caller checks; the photo button passes 2, which is CAMERA.
	 */
	private static final String[] permissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.CAPTURE_VIDEO_OUTPUT,
		Manifest.permission.CAMERA,
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.ANSWER_PHONE_CALLS
    };
	private static final int REQUEST_CODE_PERMISSION_MULTI = 101;
	private static final int REQUEST_CODE_SETTING = 300;

	/**
	 * Values passed under the "types" argument name buttons that HideMenu hides; voice, video,
	 * photo, picture, file and emoji each map to one button, while HideMenu's switch has no case
	 * for file-less "picture"-less values beyond these.
	 */
	public static enum Type implements Serializable {
		voice,video,photo,file,picture,emoji
	}
	 
	
	public static final int INTENT_FROM_SHARE = 1;
	 
	 public static final String PARAM_INTEN_FROM="intent_from";
	 public static final String PARAM_SHOW_VOICE="isshowvoice";
	  public static final String PARAM_MODULE_ID="moduleId";
	  public static final String PARAM_ATTS="atts";
	  public static final String PARAM_CONTENT="content";
	  public static final String PARAM_AT_USERS="atUsers";
	  public static final String PARAM_SHOW_FACE="showFaces";
      public static final String PARAM_ET_HINT="PARAM_ET_HINT";
      
      
	 /**
	  * Filled from the fragment arguments in onCreate; a missing key reads as 0 because
	  * Bundle.getInt defaults to 0.
	  */
	 private int intent_from;
	 private int moduleId;
	 private String content;
	 private List<Attachment> atts;
	 private ArrayList<AtActivity.AtUser> atUsers;
	 private int isshowvoice;
	 private FileFilterManager fileFilter;
	 /**
	  * Null when no "types" argument was given, in which case HideMenu leaves every button
	  * visible.
	  */
	 private Type[] hideTypes;
	 
	 private TextForTextToImage textContentParser;
	 
	 private final String tag = "ContentFragment";
	 
	 
	 /**
	  * Request codes used to tell results apart in onActivityResult; the AtActivity request uses
	  * the literal 201 instead of a field.
	  */
	 private final int intent_video_request_code = 111;
	 private final int intent_file_request_code = 112;
	 private final int intent_file_image_request_code = 113;
	 private final int intent_photo_request_code = 114;
	 private final int intent_take_photo_request_code = 115;
	
	 private ImageView voice_btn,video_btn,photo_btn,file_btn,face_btn,picture_btn;
	 private TextView webcontent_tv;
	 private UIGroupViews atts_gv;
	 private ContentAttachmentAdapter attachmentAdapter;
	 private RelativeLayout attReLayout;
	 private LinearLayout attBtnsLinearLayout;
	 private EditText worktask_new_content;
	 /**
	  * Passed straight to setVisibility in onCreateView, so the caller must store a View
	  * visibility constant; the default 0 equals View.VISIBLE.
	  */
	 private int isHidden;
	 private int isAttButtonsVisible;
	 private Activity context;
	 private OnContentFragmentCreatedListener onContentFragmentCreatedListener;

	
	 /**
	  * Each local attachment takes this value and the counter then drops by one, so unsent items
	  * get ids -1, -2, -3 and so on, which keeps them distinct from each other in getAttPosition
	  * and threadIdPositions.
	  */
	 private int tempAttId=-1;
	 private CacheUploadFiles cachefiles;
	 
	 private AttachmentManager attachmentManager;
	 /**
	  * Written twice in the photo flow: first with the camera output path, then with the "output"
	  * path that SendPictureActivity returns.
	  */
	 private String takePhotoSavePath;//存储照相机拍照的照片的路径
	 
	 /**
	  * Runs after onAttach, so context is already set when the parser, AttachmentManager and lock
	  * receiver are built from it.
	  */
	 public void onCreate(Bundle savedInstanceState) {
		 Bundle b=getArguments();
		 try{
			 intent_from=b.getInt("intent_from");
			 moduleId=b.getInt("moduleId");
			 isHidden=b.getInt("isHidden");
			 isAttButtonsVisible=b.getInt("isAttButtonsVisible");
			 isshowvoice=b.getInt("isshowvoice",0);
			 fileFilter=(FileFilterManager)b.getSerializable("FileFilter");
			 hideTypes =(Type[])b.getSerializable("types");
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 textContentParser=new TextForTextToImage(context);
		 // Arguments fill these three only when they are still null, so values set through
		 // setAttachments or setTextContent before onCreate take priority over the arguments.
		 if(atts==null){
			 atts=(ArrayList<Attachment>)b.getSerializable("atts");
		 }
		 
		 if(content==null){
			 content=b.getString("content");
		 }
		 if(atUsers==null){
			 atUsers=(ArrayList<AtActivity.AtUser>) b.getSerializable("atUsers");
		 }
		 
		 iUserId=XmppManager.getInstance().getUserId();
		 mediaPlay=new AsyncMediaPlayer("ContentFragment");
		 attachmentManager=new AttachmentManager(context, sHandler);
		 // Lock type 2 is the value noNeedLockApp broadcasts; on it the host activity's need-lock
		 // flag is cleared, and onResume turns it back on.
		 LockAppReceiver.regist(context, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int lockType) {
				if(lockType==2){
					if(context instanceof BaseFragmentActivity){
						 ((BaseFragmentActivity)context).setNeedLockApp(false);
					 }
				}
			}
		 });
		 
		 // Shared cache where finished uploads and downloads are recorded by file id.
		 cachefiles=CacheUploadFiles.getInstance(context);
		 super.onCreate(savedInstanceState);
	}
	
	 @Override
	public void onAttach(Activity activity) {
		 context = activity;
		 super.onAttach(activity);
		 if(getActivity() instanceof ShareBaseActivity){
		     onContentFragmentCreatedListener=(OnContentFragmentCreatedListener)getActivity();
		 }
	 }
	 
	 @Override
	public void onResume() {
		super.onResume();
		 if(context instanceof BaseFragmentActivity){
	     	 ((BaseFragmentActivity)context).setNeedLockApp(true);
	     }
	}
	 
	 /**
	  * Called right before opening the camera or gallery so that leaving the app for them does not
	  * trigger the app lock.
	  */
	 private void noNeedLockApp(){
		 Intent intent=new 	Intent("com.mos.base.action.LOCKAPP");
		 intent.putExtra("com.mos.base.action.LOCKAPP", 2);
		 context.sendBroadcast(intent);
	 }
	 
	 @Override
	public void onDestroyView() {
		 if(attachmentManager!=null){
		    attachmentManager.cancelAll();
		 }
		 try{
		 if(wakeLock!=null && wakeLock.isHeld()){
			 wakeLock.release();
		 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 super.onDestroyView();
	 }
	 
	/**
	 * Must run after onCreate, because it reads isHidden, atts, content and hideTypes, which
	 * onCreate fills.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view= inflater.inflate(R.layout.fragment_content_new, null);
		

		
		attReLayout=(RelativeLayout) view.findViewById(R.id.atts_gv_rl);
		attBtnsLinearLayout=(LinearLayout) view.findViewById(R.id.atts_btns_ll);
		attReLayout.setVisibility(isHidden);
		attBtnsLinearLayout.setVisibility(isAttButtonsVisible);
		voice_btn=(ImageView)view.findViewById(R.id.voice_btn);
		video_btn=(ImageView)view.findViewById(R.id.video_btn);
		photo_btn=(ImageView)view.findViewById(R.id.photo_btn);
		file_btn=(ImageView)view.findViewById(R.id.file_btn);
		picture_btn=(ImageView)view.findViewById(R.id.picture_btn);  
		webcontent_tv=(TextView)view.findViewById(R.id.webcontent_tv); 
		face_btn=(ImageView)view.findViewById(R.id.face_btn);
		atts_gv=(UIGroupViews)view.findViewById(R.id.atts_gv); 
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight= dm.heightPixels;
		// Four grid columns only when both sides are larger, for example a 1440 x 2560 screen; a
		// 1080 x 1920 screen keeps the grid's default.
		if((screenWidth>1080)&&(screenHeight>1960))
		{
			atts_gv.setColums(4);
		}
	
		attachmentAdapter=new ContentAttachmentAdapter(context, atts_gv);
		// attrCounter is decreased here and reported only when the host implements
		// OnAttrChangeListener, matching the increments in onActivityResult.
		attachmentAdapter.setOnAttachmentListener(new ContentAttachmentAdapter.OnAttachmentListener() {
			@Override
			public void onAttachmentDel(int position) {
				if(context instanceof OnAttrChangeListener){
					attrCounter--;
					((OnAttrChangeListener)context).onAttrChange(attrCounter);
				}
			}
		});
		if(atts!=null){
			attachmentAdapter.setList(atts);
			attachmentAdapter.init();
		}
		worktask_new_content=(EditText)view.findViewById(R.id.worktask_new_content);
		// The hint argument is optional; without it the layout's own hint stays.
		if(getArguments() != null && getArguments().getString(PARAM_ET_HINT) != null) {
			worktask_new_content.setHint(getArguments().getString(PARAM_ET_HINT));
		}
		CharSequence tcontent=null;
		if(content!=null){
			tcontent=textContentParser.replace(content);
		}
		// textContentParser.replace turns the stored text into a CharSequence for display; a null
		// content clears the box.
		worktask_new_content.setText(tcontent);
		face_btn.setVisibility(View.VISIBLE);
		initEvent();
		if(onContentFragmentCreatedListener!=null){
			onContentFragmentCreatedListener.onContentFragmentCreated();
		}
		// Runs after initEvent so listeners exist on every button, and the hidden ones are simply
		// not shown.
		HideMenu(hideTypes);
		return view;
	}
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * The current atUsers list goes to AtActivity, and its pick comes back to onActivityResult
	 * under request code 201.
	 */
	private void showAtActivity(){
		Intent intent=new Intent();
		intent.setClass(context, AtActivity.class);
		intent.putExtra("AT_PARAM_USERS", atUsers);
		startActivityForResult(intent, 201);
		context.overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
	}
	
	/**
	 * Wires one shared click listener to all six buttons by view id, adds the text watcher and
	 * emoji filter, and sets the attachment item callbacks.
	 */
	private void initEvent() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.video_btn){//录制视频
					toRecodeVideoActivity();
				}else if(v.getId()==R.id.voice_btn){
					//开始录制语音时，恢复状态
					if(mediaPlay!=null){
						mediaPlay.stop();	
					}
					// Before a new recording, any playing voice item is stopped and all shown
					// voice times are reset, so the new recording starts from a clean state.
					timeTipObj.stop();
					attachmentAdapter.resetAllVoiceTime();
					KeyboardUtil.hideKeyboard(v);
					// An isshowvoice value of 1 opens the recorder at once; any other value goes
					// through the bottom menu first.
					if(isshowvoice==1){
						showVoiceDialog();
					}else{
						showVoicePopupMenuDialogFromBottom();
					}
					
				}else if(v.getId()==R.id.photo_btn){//拍照
					// Only checks the camera permission; when it is missing the user sees a toast
					// and no request is made here.
					boolean auth = requestPerssionAtFirst(2);//相机权限
					if(auth) {
						noNeedLockApp();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						takePhotoSavePath = AttLocalPath.getTakePictureOutPath();
						// The camera writes the full-size photo to this file instead of returning
						// a thumbnail in the result intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
						startActivityForResult(intent, intent_take_photo_request_code);
					} else {
						Toast.makeText(getActivity(), "您没有打开允许使用摄像头的权限", Toast.LENGTH_LONG).show();
					}
				}else if(v.getId()==R.id.file_btn){//文件
					Intent i=new Intent(context, FileManagerActivity.class);
					startActivityForResult(i, intent_file_request_code);
				}else if(v.getId()==R.id.picture_btn){
					//相册
					noNeedLockApp();
					Intent intent = new Intent(Intent.ACTION_PICK, null); 
					Intent i=new Intent(context, ImageManagerActivity.class);
					startActivityForResult(i, intent_file_image_request_code);
					context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half); 
					
				}else if(v.getId() == R.id.face_btn) {
					//表情
					 DialogUtils.showFaceChoiceDialog(context, "请选择表情", worktask_new_content);
				}
			}
		}; 
		voice_btn.setOnClickListener(onClickListener);//语音
		video_btn.setOnClickListener(onClickListener);//视频
		photo_btn.setOnClickListener(onClickListener);//拍照
		file_btn.setOnClickListener(onClickListener);//文件
		picture_btn.setOnClickListener(onClickListener);//相册
		face_btn.setOnClickListener(onClickListener);//表情
		 
		// Every change notifies an OnContentChangeListener host; the @ check runs only when
		// atUsers is not null.
		TextWatcher contentWatcher=new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(context instanceof OnContentChangeListener){
					((OnContentChangeListener)context).onContentChange();
				}
				if(atUsers==null || s==null){
					return ;
				}
				// Only single-character inserts are checked, so typing "@" opens the picker, while
				// pasting "a@b" (count 3) or deleting text (count 0) does not.
				if(count!=1){
					return ;
				}
				CharSequence t=s.subSequence(start, start+count);
				for(int i=0;i<t.length();i++){
					if(t.charAt(i)=='@'){
						showAtActivity();
						break;
					}
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		};
		worktask_new_content.addTextChangedListener(contentWatcher);
		// Replaces any filters set in the layout with EmojiFilter alone.
		InputFilter [] filter = { EmojiFilter.filter };
		worktask_new_content.setFilters(filter);
		attachmentAdapter.setOnItemClickableListener(new ContentAttachmentAdapter.OnItemClickableListener() {
			@Override
			public void onItemDeleteButtonClick(View v, int position) {
				Attachment mediaRec=attachmentAdapter.getItem(position);
				showDeleteConfirmDialog(mediaRec, position);
			}
			@Override
			public void onItemClick(View v, int position) {
				Attachment mediaRec=attachmentAdapter.getItem(position);
				// The item state picks the action: waiting or failed downloads ask to download,
				// waiting or failed uploads start uploadFile, and finished items open or play.
				if((mediaRec.state==AttState.STATE_WAIT_DOWNLOAD)||
						(mediaRec.state==AttState.STATE_DOWNLOAD_FAIL)){//重新下载
					showDownloadConfirmDialog(mediaRec,position);
				}else if((mediaRec.state==AttState.STATE_WAIT_UPLOAD)||
						(mediaRec.state==AttState.STATE_UPLOAD_FAIL)){//上传文件
					// uploadFile sends every waiting or failed item, not only the tapped one.
					uploadFile();
				}else{
					if(mediaRec.fileType == AttState.TYPE_MEDIA_VOICE){
						// getPlayPosition is -1 when nothing is playing; while a voice item plays,
						// a tap stops it, otherwise the file is opened.
						if(attachmentAdapter.getPlayPosition()!=-1){
							mediaPlay.stop();	
							timeTipObj.stop();
							attachmentAdapter.resetAllVoiceTime();
						}else{
							FileUtil.openfile(context, mediaRec.localPath);		
						}
					}else if(mediaRec.fileType== AttState.TYPE_MEDIA_VEDIO){
						Intent i=new Intent(context, PlayVideoActivity.class);
						i.putExtra("VEDIO_PATH", mediaRec.localPath);
						startActivity(i);
						context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}else{
						FileUtil.ofile(context, mediaRec.localPath);
					}
				}
			}
		});
		
	}

	/**
	 * Returns true on versions below Android M, where permissions are granted at install, and
	 * otherwise reports whether permissions[resId] is already granted.
	 */
	public boolean requestPerssionAtFirst(int resId ) {
		boolean is = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = ContextCompat.checkSelfPermission(getContext(), permissions[resId]);
			if (result == PackageManager.PERMISSION_GRANTED) {
				is =true;
			} else {
				is = false;
			}
		}
		return is;
	}
	
	/**
	 * Builds a two-entry bottom menu and hands each click to the callback with the menu's id.
	 */
	private void showVoicePopupMenuDialogFromBottom(){
		List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, "录制语音", R.color.title1,0,0,0,0,R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(3, "取消", R.color.title1,15,10,0,0,R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(context, menus, new DialogUtils.BottomPopupMenuEvent() {
			public void onMenuClicked(int id, DialogUtils.Menu menu) {
				if(id==0){
					showVoiceDialog();
				}
			}
		});
	}
	/**
	 * Download starts only after the user confirms in the dialog.
	 */
	private void showDownloadConfirmDialog(final Attachment att,final int position){
		DialogTitleWithContent dtc=DialogTitleWithContent.getInstance(
				"提示", "本地没有文件，确认下载吗？",new DialogTitleWithContent.OnSubmitClickListener() {
			public void onSubmitClick() {
				downloadFiles(position, att);
			}
		});
		dtc.show(getFragmentManager(), "DialogFragmentChat");
	}
	
	/**
	 * On confirm, stops playback, cancels this item's transfer by its token, forgets the token and
	 * removes the item; the cast to OnContentChangeListener throws for hosts that lack it, and the
	 * catch swallows that.
	 */
	private void showDeleteConfirmDialog(final Attachment att,final int position){
		System.out.println("showDeleteConfirmDialog: "+att.id+"_"+position);
		DialogTitleWithContent dtc=DialogTitleWithContent.getInstance(
				"提示", "确认要删除吗？",new DialogTitleWithContent.OnSubmitClickListener() {
			public void onSubmitClick() {
				if(mediaPlay!=null)  mediaPlay.stop();
				try{
					// The token is the "id_position" string stored by downloadFiles or uploadFile;
					// it is null when the item never started a transfer.
					String positiont = threadIdPositions.get(att.id);
					attachmentManager.cancelUpload(positiont);
					attachmentManager.cancelDownload(positiont);
					threadIdPositions.delete(att.id);
					attachmentAdapter.remove(position);
					((OnContentChangeListener)context).onContentChange();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		dtc.show(getFragmentManager(), "DialogFragmentChat");		
	}
	
	/**
	 * Sets each listed button to GONE; a null list leaves all buttons as they are.
	 */
	private void HideMenu(Type...types){
		if(types!=null){
			for (Type type : types) {
				switch (type) {
				case voice:voice_btn.setVisibility(View.GONE);break;
				case video:video_btn.setVisibility(View.GONE);break;
				case photo:photo_btn.setVisibility(View.GONE);break;
				case picture:picture_btn.setVisibility(View.GONE);break;
				case file:file_btn.setVisibility(View.GONE);break;
				case emoji:face_btn.setVisibility(View.GONE);break;
				}
			}
		}
	}
	
	/**
	 * Stores the text and, once the view exists, shows it at once; before onCreateView the stored
	 * value is shown when the view is built.
	 */
	public void setTextContent(String content){
		this.content=content;
		if(worktask_new_content!=null){
			CharSequence tcontent=null;
			if(content!=null){
				tcontent=textContentParser.replace(content);
			}
			worktask_new_content.setText(tcontent);
		}
	}
	/**
	 * Has no effect before onCreateView, because webcontent_tv is still null.
	 */
	public void setWebContent(String content){
		if(webcontent_tv!=null){
			webcontent_tv.setVisibility(View.VISIBLE);
			webcontent_tv.setText(content);
		}
	}
	
	/**
	 * Returns null before the view is created, so callers must handle that case.
	 */
	public String getTextContent(){
		return worktask_new_content!=null ? worktask_new_content.getText().toString() : null;
	}
	/**
	 * Before the view exists, only the field is set, and onCreateView loads it into the adapter
	 * later.
	 */
	public void setAttachments(List<Attachment> res){
		atts=res;
		if(attachmentAdapter!=null){
			attachmentAdapter.setList(atts);
			attachmentAdapter.init();
		}
	}
	/**
	 * Always returns a new list, empty when there is no adapter; items whose isDel is not 0 are
	 * left out.
	 */
	public List<Attachment> getAttachments(){
		List<Attachment> atts=new ArrayList<Attachment>();
		if(attachmentAdapter!=null){
			List<Attachment> ttts=attachmentAdapter.getList();
			if(ttts!=null){
				for(Attachment tt:ttts){
					if(tt.isDel==0){
						atts.add(tt);
					}
				}
			}
		}
		return atts;
	}
	public EditText getContentEditText(){
		return worktask_new_content;
	}
	/**
	 * 获取所有成功的文件，包括下载的
	 **/
	public List<Attachment> getAllSuccessAttachments(){
		// Keeps undeleted items that finished uploading or are in any state
		// AttState.isDownloadState accepts.
		List<Attachment> successAttachments=new ArrayList<Attachment>();
		if(attachmentAdapter!=null){
			List<Attachment> atts=attachmentAdapter.getList();
			if(atts!=null){
				for(Attachment rec:atts){
					if(rec.isDel==0 && 
					  (rec.state==AttState.STATE_UPLOAD_OVER || AttState.isDownloadState(rec.state) ) ){
						successAttachments.add(rec);
					}
				}
			}
		}
		return successAttachments;
	}
	
	/**
	 * Stops at the first undeleted item still uploading; false when there is no adapter or list.
	 */
	public boolean hasAttUploading(){
		boolean found=false;
		if(attachmentAdapter!=null){
			List<Attachment> atts=attachmentAdapter.getList();
			if(atts!=null){
				for(Attachment rec:atts){
					if(rec.isDel==0 && rec.state== AttState.STATE_UPLOADING ){
						found=true;
						break;
					}
				}
			}
		}
		return found;
	}
	
	/**
	 * Joins the ids of successful attachments with commas; for ids 12 and 15 it builds "12,15,"
	 * and the trim below drops the last comma to give "12,15", and no items gives "".
	 */
	public String getAllSuccessAttachmentIds(){
		StringBuffer sb=new StringBuffer();
		List<Attachment> atts=getAllSuccessAttachments();
		for(Attachment att:atts){
			if(att.isDel==0){
				sb.append(att.id).append(",");				
			}
		}
		if(sb.length()>0){
			sb.setLength(sb.length()-1);
		}	
		return sb.toString();
	}
	
	/**
	 *  获取上传成功的文件
	 */
	public List<Attachment> getUploadSuccessAttachments(){
		// Same filter as getAllSuccessAttachments but only STATE_UPLOAD_OVER, so downloaded items
		// are left out.
		List<Attachment> successAttachments=new ArrayList<Attachment>();
		if(attachmentAdapter!=null){
			List<Attachment> atts=attachmentAdapter.getList();
			if(atts!=null){
				for(Attachment rec:atts){
					if(rec.isDel==0 && rec.state==AttState.STATE_UPLOAD_OVER ){
						successAttachments.add(rec);
					}
				}
			}
		}
		return successAttachments;
	}
	
	/**
	 * Records each uploaded item whose local file still exists into the upload cache, keyed by
	 * file id, so a second item with the same file id replaces the first.
	 */
	public void copyUploadSuccessAttachments(){
		if(attachmentAdapter!=null){
			List<Attachment> atts=attachmentAdapter.getList();
			if(atts!=null){
				// The whole map is opened once, changed in memory, and written back once by
				// cacheFile after the loop.
				HashMap<String,CacheUploadFiles.UploadFile> hm=cachefiles.open();
				for(Attachment rec:atts){
					if(rec.isDel==0 && rec.state==AttState.STATE_UPLOAD_OVER ){
						try{
							File f=new File(rec.localPath);
							if(f.exists()){
								CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
								uf.fileId = rec.fileid;
								uf.fileExt = rec.fileext;
								uf.localFilePath = rec.localPath;
								uf.att = rec;
								hm.put(rec.fileid, uf);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				cachefiles.cacheFile(hm);
			}
		}
	}
	
	private String videoFileName;
	/**
	 * Builds user name + 14-digit local timestamp + ".mp4" and keeps it in videoFileName, which
	 * toRecodeVideoActivity also sends as "fileName".
	 */
	public String getFileName() {
		String userName = DBHelper.getInstance().getProvider(IUserProvider.class).getUserNameById(XmppManager.getInstance().getUserId());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		videoFileName = userName + sdf.format(new Date()) + ".mp4";
		return videoFileName;
	}
	/**
	 * 录制视频
	 */
	private void toRecodeVideoActivity(){
		// The maximum video length comes from shared preferences and is 0 when never set;
		// FFmpegRecordActivity receives it as "max".
		SharedPreferencesUtils sharedPrefsUtils=SharedPreferencesUtils.getInstance(context);
		int maxseconds=sharedPrefsUtils.getParam("RECORD_VIDEO_TIME_LENGTH", 0).intValue();
		// getFileName must run before the "fileName" extra below is read, because it is what sets
		// videoFileName.
		String tempLocalRecordPath = Environment.getExternalStorageDirectory() + "/cms/record/temp/" + getFileName();
		Intent intent = new Intent(context, FFmpegRecordActivity.class);
		intent.putExtra("max",maxseconds);
		intent.putExtra("file", tempLocalRecordPath);
		intent.putExtra("fileName", videoFileName);
		startActivityForResult(intent, intent_video_request_code);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	
	/**
	 * Callback for one download; it finds its row again by recInfo's id instead of the position it
	 * was created with, because removals can shift rows.
	 */
	class DownloadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult{
		public Attachment recInfo;
		protected DownloadTaskResult(int position, String tip,long... data) {
			super(position, tip,data);
		}
		@Override
		protected void onCancel() {
			updateItemProgress(position,tip);
		}
		@Override
		protected void onPreExecute() {
			attachmentAdapter.getItem(position).state= AttState.STATE_DOWNLOADING;
			updateItemProgress(position,tip);
		}
		@Override
		protected void onPostExecute() {
			// A result of -1 means the item was removed while downloading, and then nothing is
			// updated.
			position=getAttPosition(recInfo);
			if(position>=0){
			   Attachment attach = attachmentAdapter.getItem(position);
			   // data[0] of 1 marks success; any other value marks the item failed and prefixes
			   // its tip.
			   if(data[0]==1){
				   // Rebuilt the same way as the savePath in downloadFiles, so it points at the
				   // file just written.
				   attach.localPath= AttLocalPath.localRecordPath + attach.fileid+attach.fileext;
				   attach.state= AttState.STATE_DOWNLOAD_OVER;
				   attach.loaddingtip=attach.fileName;
				   
				   
					// Downloaded files are cached like uploads, keyed by file id.
					HashMap<String,CacheUploadFiles.UploadFile> hm=cachefiles.open();
					CacheUploadFiles.UploadFile uf = new CacheUploadFiles.UploadFile();
					uf.fileId = attach.fileid;
					uf.fileExt = attach.fileext;
					uf.localFilePath = attach.localPath;
					uf.att = attach;
					hm.put(attach.fileid, uf);
					cachefiles.cacheFile(hm);
				}else{
					attach.state= AttState.STATE_DOWNLOAD_FAIL;
					attach.loaddingtip="(失败)"+attach.fileName;
				}
			    attachmentAdapter.updatePercentTip(position, attach.loaddingtip);
			}
		}
		@Override
		protected View updateItemProgress(int position, String tip) {
			int i=getAttPosition(recInfo);
			if(i>=0){
			   attachmentAdapter.updatePercentTip(i, tip);
			}
			return null;
		}
	}
	
	/**
	 * One shared timer drives the recording clock; the voice, delete and pause paths all stop it.
	 */
	private final TimeTip timeTipObj=new TimeTip();
	
	/**
	 * onPreExecute is called by hand here so the row shows the downloading state before the
	 * transfer is queued.
	 */
	private void downloadFiles(int position,Attachment att){
		String fileName=att.fileid;
		DownloadTaskResult downloadResult=new DownloadTaskResult(position, "下载中...");
		downloadResult.recInfo=att;
		downloadResult.onPreExecute();
		String downloadUrl=PostUrls.HTTP_BASE+"/Attachment/DownloadFile/"+fileName;
		String savePath= AttLocalPath.localRecordPath+fileName+att.fileext;
		// The stored token is "id_position", for example "-2_3", and showDeleteConfirmDialog uses
		// it to cancel this transfer.
		threadIdPositions.put(att.id,att.id+"_"+position);
		DownloadParam param=new DownloadParam(position, att.id, downloadUrl, savePath, downloadResult);
		attachmentManager.downloadFile(param);
	}
	
	
	/**
	 * Collects every waiting or failed item into one batch with its own form fields and token,
	 * then starts the batch with a single uploadFiles call.
	 */
	private void uploadFile(){
		List<UploadParam> ups=new ArrayList<UploadParam>();
		for(int i=0;i<attachmentAdapter.getCount();i++){
			Attachment info=attachmentAdapter.getItem(i);
			if(info.state== AttState.STATE_WAIT_UPLOAD || info.state== AttState.STATE_UPLOAD_FAIL){
				HashMap<String,String> formParams=new HashMap<String,String>();
				formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
				formParams.put("model", String.valueOf(moduleId));
				// Voice and video send origin 1 and their duration in seconds as size; other files
				// send origin 0 and their byte length.
				if(info.fileType==AttState.TYPE_MEDIA_VEDIO || info.fileType==AttState.TYPE_MEDIA_VOICE){
					formParams.put("origin","1");
					formParams.put("size", String.valueOf(info.timeLength));
				}else{
					formParams.put("origin","0");
					formParams.put("size", String.valueOf((new File(info.localPath).length())));
				}
				// onPreExecute sets each item to uploading before the batch starts, so a second
				// call does not pick it up again.
				UploadTaskResult taskResult=new UploadTaskResult(i,"待上传");
				taskResult.recInfo=info;
				taskResult.onPreExecute();
				String queryUrl=PostUrls.HTTP_BASE+"/Attachment/QueryFile2";
				String postUrl=PostUrls.HTTP_BASE+"/Attachment/PostFile2";
				threadIdPositions.put(info.id,info.id+"_"+i);
				UploadParam param=new UploadParam(i, info.id, info.localPath, queryUrl, postUrl, formParams, taskResult);
				ups.add(param);
			}
		}
		// An empty batch starts nothing, so tapping with nothing to send does nothing.
		if(ups.size()>0){
			attachmentManager.uploadFiles(ups,new AuthorityRunnable.OnAuthorityListener() {
				@Override
				public void authoritySuccess(String fileToken, int position) {

				}

				@Override
				public void authorityFailure() {
					// After an authorization failure, every item that is pending or uploading is
					// marked failed (7), so tapping it goes back through uploadFile.
					for(int i=0; i<attachmentAdapter.getCount(); i++){
						Attachment info = attachmentAdapter.getItem(i);
						if(info.state == AttState.STATE_WAIT_UPLOAD || info.state == AttState.STATE_UPLOADING)
							info.state = AttState.STATE_UPLOAD_FAIL;
					}
				}
			});
		}
	}
	
	/**
	 * Builds a pending Attachment from a local path, adds it to the end of the grid and shows its
	 * tip; it starts no upload on its own.
	 */
	private void addFileToAdapter(String filePath, int fileType){
		String fileName = FileListActivity.getPathFileName(filePath);
		String fileext = "." + FileListActivity.getSuffix(fileName);
		Attachment rec = new Attachment(null,null,null);
		// Post-decrement: this item gets the current value and the next item gets one less.
		rec.id=tempAttId--;
		rec.localPath = filePath;
		rec.fileType = fileType;
		File file = new File(filePath);
		if( fileType == AttState.TYPE_MEDIA_VEDIO || fileType == AttState.TYPE_MEDIA_VOICE ){
			// Media length comes from the file's metadata in milliseconds and is cut down to whole
			// seconds, for example 12500 ms becomes 12.
			rec.timeLength = Util.getMediaMataTime(filePath)/1000l;
		}else if(fileType == AttState.TYPE_IMG){
			rec.fileName =  fileName;
			rec.fileLength = file.length();
		}else{
			// Generic files are typed by suffix, so a picked file with an image suffix becomes
			// TYPE_IMG and anything else TYPE_ATT.
			boolean isImage = FileListActivity.isImageFile(FileListActivity.getSuffix(fileName));
			if(isImage){
				rec.fileType = AttState.TYPE_IMG;
			}else{
				rec.fileType = AttState.TYPE_ATT;
			}
			rec.fileName =  fileName;
			rec.fileLength = file.length();
		}
		// getFormatFilesLength returns the number and the unit apart, and the two are joined into
		// one display string.
		String [] fileSize = FileListActivity.getFormatFilesLength(file.length());
		rec.fileSize = fileSize[0]+fileSize[1];
		rec.fileext =  fileext;
		rec.state = AttState.STATE_WAIT_UPLOAD;
		rec.loaddingtip = "待上传";
		attachmentAdapter.add(rec);
		// The new item is always last, so its index is count - 1.
		attachmentAdapter.updatePercentTip(attachmentAdapter.getCount()-1,rec.loaddingtip);
	}
	
	/**
	 * Runs uploadFile 800 ms later on the UI thread through file_btn's handler, after the new
	 * items are in the adapter; before the view exists, nothing is scheduled.
	 */
	private void delayUploadFile(){
		if(file_btn!=null){
			file_btn.postDelayed(new Runnable(){
				@Override
				public void run() {
					uploadFile();
				}
			}, 800);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == intent_video_request_code){//视频文件
				String filePath = intent.getStringExtra("path");
				if(filePath!=null){
					addFileToAdapter(filePath, AttState.TYPE_MEDIA_VEDIO);
					delayUploadFile();
				}
			}else if(requestCode == intent_file_request_code){
					// Picked paths come back as a String list; files over the size limit are
					// skipped with a toast and the rest are added.
					ArrayList<String> files = (ArrayList<String>) intent.getExtras().get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
					if(files != null && files.size()>0){
						for(String key : files){
							File localFile = new File(key);
							// The limit is 50 * 1024 * 1024 = 52,428,800 bytes, so a file of
							// exactly that size is still accepted.
							if(localFile.length()>50*1024*1024){
								Toast.makeText(context, "文件不能大于50M", Toast.LENGTH_LONG).show();
							}else{
								addFileToAdapter(key, AttState.TYPE_ATT);
							}
						}
						delayUploadFile();
						// The counter grows by one for each returned batch, however many files the
						// batch held.
						attrCounter++;
					}
					if(context instanceof OnAttrChangeListener){
						((OnAttrChangeListener)context).onAttrChange(attrCounter);
					}
				
			} 
			else if (requestCode == intent_take_photo_request_code) {
				// A fresh intent is needed because the camera result carries no path; the file is
				// at takePhotoSavePath, and SendPictureActivity sends back the final path.
				intent = new Intent();
				intent.setClass(context,SendPictureActivity.class);
				intent.putExtra(SendPictureActivity.PARAM_IMG_PATH,takePhotoSavePath);
				startActivityForResult(intent, intent_photo_request_code);
				context.overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
			}else if(requestCode == intent_photo_request_code) {
				// The path SendPictureActivity returns replaces the camera path; if it is null,
				// nothing is added.
				takePhotoSavePath = intent.getStringExtra("output");
				if (takePhotoSavePath != null) {
					addFileToAdapter(takePhotoSavePath, AttState.TYPE_IMG);
					delayUploadFile();
					attrCounter++;
					if(context instanceof OnAttrChangeListener){
						((OnAttrChangeListener)context).onAttrChange(attrCounter);
					}
				}
			} 
			else if(requestCode == intent_file_image_request_code){
				// Gallery picks are all added as images without a size check, and one delayed
				// upload sends them together.
				ArrayList<String> imgs = (ArrayList<String>) intent.getExtras().get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
				if(imgs != null && imgs.size()>0){
					for(String key : imgs){
						addFileToAdapter(key, AttState.TYPE_IMG);
					}
					delayUploadFile();
					attrCounter++;
				}
				if(context instanceof OnAttrChangeListener){
					((OnAttrChangeListener)context).onAttrChange(attrCounter);
				}
			}else if(201== requestCode && intent!=null){
				// The picked user's name and a space go at the end of the text, after the "@"
				// already typed.
				AtActivity.AtUser atUser = (AtActivity.AtUser)intent.getSerializableExtra("AT_SELECTED_USER_RESULT");
				if(atUser!=null){
					 worktask_new_content.append(atUser.userName);
					 worktask_new_content.append(" ");
				}
			}
			
			
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * A host activity that implements this is told of every text edit and of successful uploads
	 * and deletes.
	 */
	public interface OnContentChangeListener{
		public abstract void onContentChange();
	}
	
	/**
	 * A host activity that implements this gets the current attrCounter after every add or delete.
	 */
	public interface OnAttrChangeListener{
		public abstract void onAttrChange(int count);
	}
	
	/**
	 * 判断用户名是否存在群聊中
	 */
	public boolean isInList(List<PersonInfo> users, AtActivity.AtUser user){
		// Returns true at once if any entry has user id 0 with the group-wide name, which counts
		// as containing everyone; otherwise it checks the user's id among the entries' ids as
		// strings, so ids 3 and 7 with user 7 give true.
		boolean inList = false;
		ArrayList<String> ids = new ArrayList<String>();
		for(int i=0; i<users.size(); i++){
			if(users.get(i).getUserId() ==0 && users.get(i).getUserName().equals("全体成员")){
				inList = true;
				return inList;
			}
			String id = users.get(i).getUserId() +"";
			ids.add(id);
		}
		inList = ids.contains(user.userId+"");
		return inList;
	}
	
	public ArrayList<AtActivity.AtUser> getAtUsers() {
		return atUsers;
	}
	private PopupWindow popup;
	private AsyncMediaPlayer mediaPlay;
	private PowerManager.WakeLock wakeLock;
	/**
	 * isStartVoice follows the dialog button (start or stop), while isRecording follows whether
	 * the recorder actually started.
	 */
	private boolean isStartVoice;
	private ProgressBar loading_voice_pb;
	private int iUserId;
	private TextView upload_btn,cancel_btn, time_tip;
	private ImageView image_voice_volumn_iv;
	/**
	 * Opens the centred recording popup, holding a bright-screen wake lock for as long as it is
	 * shown; the first button tap starts recording, the second stops it and closes the popup.
	 */
	@SuppressLint("Wakelock")
	private void showVoiceDialog(){
		isStartVoice=false;
		if(context instanceof OnVoiceDialogShowListener){
			((OnVoiceDialogShowListener)context).onShow();
		}
		try{
		// A lock left from an earlier popup is released first so only one is ever held.
		if(wakeLock!=null && wakeLock.isHeld()){
			wakeLock.release();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);                   
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, tag );                                      
		wakeLock.acquire(); 
		
		View view = View.inflate(context, R.layout.fragment_taskrequest_voice_dialog, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		int[]wh=Util.getWindowSize(context);
		// The popup is 3/5 of the window width, for example 648 px on a 1080 px window. Its height
		// wraps the content.
		popup = new PopupWindow(view,wh[0]*3/5, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		upload_btn=(TextView)view.findViewById(R.id.upload_btn);
		cancel_btn=(TextView)view.findViewById(R.id.cancel_btn);
		time_tip=(TextView)view.findViewById(R.id.time_tip);
		time_tip.setText("00:00:00");
		loading_voice_pb=(ProgressBar)view.findViewById(R.id.loading_voice_pb);
		image_voice_volumn_iv=(ImageView)view.findViewById(R.id.image_voice_volumn_iv);
		upload_btn.setText("开始录音");
		// Swallows the back key on release so it cannot close the popup during recording.
		view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 录音时拦截返回键
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
					return true;
				}
				return false;
			}
		});
		// Stopping calls stopAudioRecorder; the recorder's listener then adds and uploads the file
		// in onRecordSuccess.
		upload_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isStartVoice){
					isStartVoice=false;
					timeTipObj.stop();
					stopAudioRecorder();
					if(popup!=null){
					   popup.dismiss();
					}
				}else{
					isStartVoice=true;
					upload_btn.setText("停止录音");
					startAudioRecord();
				}
			}
		});
		// Cancel discards the recording through the record manager and closes the popup.
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timeTipObj.stop();
				recordManager.cancel();
				if(popup!=null){
					popup.dismiss();
				}
			}
		});
		// Not focusable, so the popup does not take key focus from the window behind it.
		popup.setFocusable(false);
		popup.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// Every way the popup closes releases the wake lock here.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if(wakeLock!=null){
					wakeLock.release();
				}
				if(attachmentManager!=null){
					attachmentManager.cancelUpload("0_0");
				}
			}
		});
	}
	
	private boolean isRecording;
	/**
	 * One recorder for the fragment's whole life; each recording only changes its output path and
	 * listener.
	 */
	private final VoiceRecordManager recordManager=new VoiceRecordManager();
	
	
	/**
	 * Shows the loading spinner until onRecordStart confirms the recorder is running, and stops
	 * any recording still active first.
	 */
	private void startAudioRecord(){
		loading_voice_pb.setVisibility(View.VISIBLE);
		if(isRecording){
			stopAudioRecorder();
		}
		String userName = DBHelper.getInstance().getProvider(IUserProvider.class).getUserNameById(iUserId);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		// Voice files are named user name + 14-digit local timestamp + ".mp3" in the temp record
		// folder.
		String fileName = userName + sdf.format(new Date()) + ".mp3";
		String outputPath= AttLocalPath.tempLocalRecordPath+fileName;
		recordManager.setOutputPath(outputPath);
		recordManager.setVoiceRecordListener(new VoiceRecordManager.OnVoiceRecordListener() {
			@Override
			public void onRecordSuccess(VoiceRecordManager.RecordInfo recordInfo) {
				addFileToAdapter(recordInfo.outputPath, AttState.TYPE_MEDIA_VOICE);
				uploadFile();
			}
			@Override
			public void onRecordStart(VoiceRecordManager.RecordInfo recordInfo) {
				loading_voice_pb.setVisibility(View.GONE);
				// isRecording becomes true only once the recorder really starts, not when the
				// button is tapped.
				isRecording=true;
				timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
					public void onTip(String time) {
						if(time_tip!=null){
						   time_tip.setText(time);
						}
					}
				});
				timeTipObj.setStartTime(System.currentTimeMillis());
				timeTipObj.start();
			}
			
			@Override
			public void onRecordFailure(VoiceRecordManager.RecordInfo recordInfo) {
			}
			
			@Override
			public void recordVolumn(double volumn) {
				// Volume updates that come after a stop are ignored.
				if(recordManager.isRecording()){
					updateVolumnDisplay(volumn);
				}
			}
		});
		// On an IOException the dialog goes back to its start state so the user can try again.
		try {
			recordManager.start();
		} catch (IOException e) {
			e.printStackTrace();
			loading_voice_pb.setVisibility(View.GONE);
			isStartVoice = false;
			upload_btn.setText("开始录音");
			Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Maps the level to one of seven images: below 60 is amp1, 60 to 63 amp2, then steps of about
	 * three up to 76, and above 76 amp7; for example 65 gives amp3, and a negative value leaves
	 * the image as it is.
	 */
	private void updateVolumnDisplay(double signalEMA){
		if (image_voice_volumn_iv != null) {
			if (signalEMA >= 0 && signalEMA < 60) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp1);
			} else if (signalEMA >= 60 && signalEMA <= 63) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp2);
			} else if (signalEMA > 63 && signalEMA <= 66) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp3);
			} else if (signalEMA > 66 && signalEMA <= 69) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp4);
			} else if (signalEMA > 69 && signalEMA <= 73) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp5);
			} else if (signalEMA > 73 && signalEMA <= 76) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp6);
			} else if (signalEMA > 76) {
				image_voice_volumn_iv.setImageResource(R.drawable.amp7);
			}
		}
	}
	
	/**
	 * Clears isRecording whether or not the manager stopped cleanly.
	 */
	private void stopAudioRecorder(){
		if(recordManager!=null){
			recordManager.stop();
		}
		isRecording=false;
	}
	
	public void onPause() {
		if(recordManager!=null && isRecording){
			// The cancel flag is set before stopping so that a recording cut off by the pause is
			// thrown away rather than added.
			recordManager.setCancel(true);
			stopAudioRecorder();
			if(popup!=null){
				popup.dismiss();
			}
		}
		if(mediaPlay!=null) mediaPlay.stop();
		if(timeTipObj!=null) timeTipObj.stop();
		super.onPause();
	}
	
	/**
	 * Passed to AttachmentManager in onCreate; the result callbacks come back through it.
	 */
	private final AttachmentHandler sHandler=new AttachmentHandler();
		
	/**
	 * Maps an attachment id to its "id_position" transfer token; downloads and uploads add entries
	 * and deletes remove them.
	 */
	private SparseArray<String> threadIdPositions=new SparseArray<String>();
	
	/**
	 * Callback for one upload; like DownloadTaskResult it finds its row by recInfo's id, since
	 * rows can move.
	 */
	class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult{
		public Attachment recInfo;
		
		protected UploadTaskResult(int position, String tip,long... data) {
			super(position, tip,data);
		}
		
		@Override
		protected void onCancel() {
			updateItemProgress(position,tip);
		}
		@Override
		protected void onPreExecute() {
			Attachment  info=attachmentAdapter.getItem(position);
			info.state=AttState.STATE_UPLOADING;
			info.loaddingtip=tip;
			attachmentAdapter.updatePercentTip(position, info.loaddingtip);
		}
		@Override
		protected View updateItemProgress(int position, String tip) {
			int i=getAttPosition(recInfo);
			Log.i(ContentFragment.class.getName(), "position >= attachmentAdapter.getCount(): "+i);
			if(i>=0){
			   attachmentAdapter.updatePercentTip(i, tip);
			}
			return null;
		}
		@Override
		protected void onPostExecute() {
			// A result of -1 means the item was deleted during upload, and then nothing is
			// updated.
			position =getAttPosition(recInfo);
			if(position >=0){
				Attachment info=attachmentAdapter.getItem(position);
				// On success the server fields are parsed first so that the cache entry and the
				// tip use the server's file id, name and extension.
				if(data[0]==1){//成功
					parseJsonResult();
					info.state=AttState.STATE_UPLOAD_OVER;
					info.loaddingtip="上传成功 "+info.fileName;
					((OnContentChangeListener)context).onContentChange();
					
					// Each finished upload goes into the shared cache under its server file id.
					HashMap<String,CacheUploadFiles.UploadFile> hm=cachefiles.open();
					CacheUploadFiles.UploadFile uf=new CacheUploadFiles.UploadFile();
					uf.fileId=info.fileid;
					uf.fileExt=info.fileext;
					uf.localFilePath=info.localPath;
					uf.att = info;
					hm.put(info.fileid, uf);
					cachefiles.cacheFile(hm);
				}else{//上传失败
					info.state=AttState.STATE_UPLOAD_FAIL;
					info.loaddingtip="(失败)"+info.fileName;
					// The 500 ms sleep blocks whatever thread runs this callback before the
					// failure toast is shown.
					try{
					Thread.sleep(500);
					Toast tost=Toast.makeText(context, "上传失败，点击重新上传文件", Toast.LENGTH_LONG);
					tost.setGravity(Gravity.CENTER, 0, 0);
					tost.show();
					}catch(Exception e2){
						e2.printStackTrace();
					}
				}
				attachmentAdapter.updatePercentTip(position, info.loaddingtip);
			}
		}
		
		/**
		 * Reads result[0] as JSON and copies Id, size, FileId, FileName, origin and FileExt from
		 * the first element of its "Data" array; any parse error is printed and leaves recInfo
		 * with whatever fields were already set.
		 */
		private void parseJsonResult(){
			if (result != null && result.length>0) {
				final String json=result[0];
				Log.d(tag, json);
				try {
					JSONObject j1 = new JSONObject(json);
					JSONArray j = j1.getJSONArray("Data");
					// opt(0) gives null for an empty array, so the getInt after it throws and the
					// catch below ends the parse.
					JSONObject j2 = (JSONObject) j.opt(0);
					recInfo.id = j2.getInt("Id");
					if (recInfo.fileType == AttState.TYPE_MEDIA_VEDIO || recInfo.fileType == AttState.TYPE_MEDIA_VOICE) {
						recInfo.timeLength =j2.getLong("size"); 
					} else {
						recInfo.fileLength=j2.getInt("size");
					}
					recInfo.fileid=j2.getString("FileId");
					recInfo.fileName=j2.getString("FileName");
					recInfo.origin=j2.getInt("origin"); 
					recInfo.fileext=j2.getString("FileExt");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Linear search by id that returns the first match, or -1 when the list is null or holds no
	 * item with that id.
	 */
	private int getAttPosition(Attachment att){
		List<Attachment> atts=attachmentAdapter.getList();
		if(atts!=null){
			for (int i=0;i<atts.size();i++) {
				Attachment at= atts.get(i);
				Log.i(ContentFragment.class.getName(), "getAttPosition: "+at.id+",att.id: "+att.id);
				if(at.id == att.id){
					
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Adds a shared file as a pending item without starting an upload; the caller has to start
	 * one.
	 */
	public void showShareFiles(String filePath,int fileType){
		addFileToAdapter(filePath, fileType);
	}
	
	public interface OnVoiceDialogShowListener{
		public abstract void onShow();
	}
	public interface OnContentFragmentCreatedListener{
		public abstract void onContentFragmentCreated();
	}
	
	/**
	 * Forwards to the adapter only after the view has created it; before that the call does
	 * nothing.
	 */
	public void performOnClick(){
		if(attachmentAdapter!=null){
			attachmentAdapter.performOnItemClick();
		}
	}
    /**
     * Running count of picks minus deletes, reported to OnAttrChangeListener hosts; it starts at 0
     * and is not restored from any arguments.
     */
    int attrCounter = 0;
}
