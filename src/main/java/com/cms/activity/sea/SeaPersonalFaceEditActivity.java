/*
 * Lets the user replace their own chat avatar. Tapping the image offers camera or gallery, and
 * either choice goes to CropPicActivity; request codes 1, 2 and 3 chain these steps through
 * onActivityResult. The cropped image is turned upright, written to the temp face folder and
 * shown. Saving uploads that file through AttachmentManager, and UploadPersonalFaceTaskResult
 * parses the response into the path, name, houZhui and attid fields before SubmitFriendAvatarTask
 * registers the avatar. On success the user and friend tables and the app-wide user info are
 * updated, two broadcasts go out after a delay, and the screen closes.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.CropPicActivity;
import com.cms.activity.R;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitFriendAvatarTask;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.BitmapUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: SeaPersonalFaceEditActivity
 * @Description:海聊修改个人头像
 */
public class SeaPersonalFaceEditActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Used as the log tag when the upload response JSON is logged.
	 */
	private static String tag=SeaPersonalFaceEditActivity.class.getSimpleName();
	private AttachmentManager attachmentManager;
	/**
	 * Passed to AttachmentManager in onCreate, which reports upload results through it.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	/**
	 * setPicToView writes the cropped photo here and uploadFile reads it back; both append
	 * "/mosfaceimage.jpg", so that name must stay the same in both places.
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()+"/face/temp/";// 本地临时照片目录
	private UIHeaderBarView mHeader;
	private ImageView fImageView = null;
	private Button save = null;
	private int iUserId;
	/**
	 * Comes from the intent extra; when it is null the sex-based default drawable is shown and
	 * nothing is fetched.
	 */
	private String userPhotoUri;// 用户头像的网络地址

	/**
	 * name, path and houZhui are filled by parseJsonResult from FileId, FilePath and FileExt;
	 * attid comes from Id and is sent as the issetavatar value.
	 */
	private String name;
	private String path;
	private String houZhui;
	private String avtar;
	private int attid;
	/**
	 * 2 selects the female default image, 1 the male one, and any other value, including the
	 * missing-extra default 0, the neutral one.
	 */
	private int sex;
	public static String SEX="SEX";
	private ProgressBar loading_progressbar;
	private CProgressDialog progressDialog;
	/**
	 * Set in onDestroy so that an upload result arriving afterwards only dismisses the dialog and
	 * touches no other UI.
	 */
	private boolean isActivityFinishing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_face_modify);
		// This id is sent as the userId form field and is the key for every database update after
		// a successful submit.
		iUserId = XmppManager.getInstance().getUserId();
		userPhotoUri=getIntent().getStringExtra("userPhotoUri");
		sex=getIntent().getIntExtra(SEX, 0);
		// Must be created before uploadFile runs, because saving goes through it.
		attachmentManager = new AttachmentManager(this, sHandler);
		initView();
		initOnClickLitener();

	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_face_navigation_header);
		fImageView = (ImageView) findViewById(R.id.personal_face_modify_imageview);
		save = (Button) findViewById(R.id.personal_face_modify_save);
		fImageView.setOnClickListener(this);

		save.setOnClickListener(this);
		
		loading_progressbar=(ProgressBar)findViewById(R.id.loading_progressbar);
		
		ImageFetcher fetcher=null;
		
		Drawable mAvatorDrawable=null;
		if (sex==2) {
			mAvatorDrawable=getResources().getDrawable(R.drawable.sex_woman_default);
		}
		else if (sex==1) {
			mAvatorDrawable=getResources().getDrawable(R.drawable.sex_man_default);
		}
		else {
			mAvatorDrawable=getResources().getDrawable(R.drawable.sex_null);
		}
		// With a URI, the fetcher loads a 160x160 image and shows the default drawable meanwhile;
		// only the else branch hides the progress bar here.
		if (userPhotoUri!=null) {
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(160, 160, userPhotoUri, ImageFetcherFectory.HTTP_BASE);
			fetcher=ImageFetcherFectory.getHttpImageFetcher(this);
			fetcher.loadImage(data, fImageView, mAvatorDrawable);
		}
		else {
			loading_progressbar.setVisibility(View.GONE);
			fImageView.setImageDrawable(mAvatorDrawable);
		}
		
	}

	private void initOnClickLitener() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonNextClick(View v) {
			
				
			}

			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
				
			}

			@Override
			public void onButtonLastClick(View v) {
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_face_modify_imageview:
			// The menu ids are 1 to 3, but onMenuClicked dispatches on position 0 to 2, so list
			// order decides the action.
			List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
			menus.add(new DialogUtils.Menu(1, "拍照", R.color.subtitle, 0, 0, 0, 0, R.drawable.shape_radius_top));
			menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.subtitle, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
			menus.add(new DialogUtils.Menu(3, "取消", R.color.subtitle, 15, 10, 0, 0, R.drawable.shape_radius_single));
			DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {

				@Override
				public void onMenuClicked(int position, DialogUtils.Menu menu) {
					if (position == 0) {
						// 用来保存调用照相机拍照后所生成的文件
						try {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its full image to a fixed file at the external
							// storage root; case 2 of onActivityResult rebuilds the same path, so
							// the two must match.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mosfaceimage.jpg")));
							startActivityForResult(intent, 2);
						} catch (Exception e) {
							Toast.makeText(SeaPersonalFaceEditActivity.this, "无法打开摄像头，请检查是否开启手机权限！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					} else if (position == 1) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, 1);
					}
					else if (position == 2) {
						// Cancel finishes the whole activity, not just the menu.
						finish();
					}

				}
			});
			break;
		case R.id.personal_face_modify_save:
			uploadFile();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled camera, gallery or crop step
		// leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:  
				if (data != null) {
					// 得到图片的Uri
					Uri uri = data.getData();
					startPhotoZoom(uri);
				}
				break;
			case 2: 
				// 调用相机拍照时
				File temp = new File(Environment.getExternalStorageDirectory() + "/mosfaceimage.jpg");
				startPhotoZoom(Uri.fromFile(temp));// 剪切
				break;
			case 3:		
				if (data != null) {
					setPicToView(data);
					// Save becomes usable once a crop result arrives; it is disabled again before
					// the avatar is submitted.
					save.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 */
	public void startPhotoZoom(Uri uri) {
		// The crop screen receives the source as the "uri" extra and replies with request code 3.
		Intent intent=new Intent(this, CropPicActivity.class);
		intent.putExtra("uri", uri);  
		startActivityForResult(intent, 3);	
	}

	/**
	 * 保存剪切之后的图片数据
	 */
	private void setPicToView(Intent picdata) {
	
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			
			// The crop result's "data" extra names a directory; the cropped image is read from
			// temp.jpg inside it.
			File file2=new File(extras.getString("data")+"/temp.jpg");
			
			
			
			Bitmap photo = null;
			try {
				photo = BitmapFactory.decodeStream(new FileInputStream(file2));
				// For a non-zero EXIF rotation the bitmap is redrawn through a Matrix; a 90-degree
				// turn of a 300x200 image gives 200x300.
				int degree = BitmapUtils.readPictureDegree(file2.getPath());  
				if (degree != 0) {  
					Matrix m = new Matrix();  
					m.postRotate(degree);   
					photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
				}  
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// If the cropped file is missing, nothing is saved, shown or deleted.
				return;
			}
			///存入本地
			File file = new File(tempLocalFacePath);

			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				FileOutputStream fileOutputStream = null;
				fileOutputStream = new FileOutputStream(file.getPath() + "/mosfaceimage.jpg");
				// The image is written as JPEG at quality 100 and overwrites any earlier temp
				// avatar.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.close();
				System.out.println("saveBmp is here");
			} catch (Exception e) {
				e.printStackTrace();
			}
			fImageView.setImageBitmap(photo);
			
			// The crop output is deleted only after it has been copied to the temp face folder.
			if (file2.exists()){
				file2.delete();
			}

		}
	}

	private void uploadFile() {
		// This dialog is dismissed on authority failure, on an upload failure, when the submit
		// task finishes, or in onDestroy.
		progressDialog=DialogUtils.showProgressDialog(this, "上传中...");
		UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(0, "上传中...");
		taskResult.onPreExecute();
		HashMap<String, String> formParams = new HashMap<String, String>();

		formParams.put("userId", String.valueOf(iUserId));// 用户ID
		formParams.put("client", "3");
		formParams.put("model", "1");

		String localpath = tempLocalFacePath+"/mosfaceimage.jpg";

		formParams.put("origin", "0");
		// File.length gives the size in bytes and 0 if the file does not exist.
		formParams.put("size", String.valueOf(new File(localpath).length()));

		String queryUrl = PostUrls.HTTP_BASE+"/Attachment/QueryFile2";
		String postUrl =PostUrls.HTTP_BASE+"/Attachment/PostFile2";

		// taskResult travels with the parameters and receives the upload outcome through sHandler.
		UploadParam param = new UploadParam(0, iUserId, localpath, queryUrl,
				postUrl, formParams, taskResult);

		attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {

			@Override
			public void authoritySuccess(String fileToken, int position) {}

			@Override
			public void authorityFailure() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * AttachmentHandler drives these callbacks; data[0] carries the status and result holds the
	 * response strings.
	 */
	class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadPersonalFaceTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			// updateItemProgress only returns the image view, so cancelling changes nothing
			// visible here.
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute() {
			if(isActivityFinishing){
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				return;
			}
			
			// A status of 1 means the upload succeeded; any other value shows the failure tip.
			if (data[0] == 1L) {
				this.parseJsonResult();
				if (path == null) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error,  "上传失败");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					return;
				}
				// The address is FilePath, FileId and FileExt joined with no separator added.
				avtar = path + name + houZhui;
				System.out.println(avtar);
				// Disabled so that a second tap cannot resubmit while the request runs.
				save.setEnabled(false);

				SubmitFriendAvatarTask submitAvatar=new SubmitFriendAvatarTask(SeaPersonalFaceEditActivity.this,new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					
					@Override
					public void onSuccess(Boolean result) {
						// 修改头像成功
						IUserProvider userinfoDB = DBHelper.getInstance().getProvider(IUserProvider.class);
						// The avatar is saved first, then the user is read back; seaIsEditFace is
						// set on that loaded object, which the delayed broadcast carries.
						userinfoDB.updateUserAvatar(iUserId, avtar);
						UserInfoImpl userInfoImpl = userinfoDB.getUserById(iUserId);
						userInfoImpl.seaIsEditFace=1;
						// 更新海聊个人信息的头像地址
						BaseApplication.getInstance().getSeaUserDetailInfoImpl().setAvatar(avtar);
						// 更新朋友信息列表中自己的头像
						ISeaFriendsProvider friendProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
						friendProvider.updateFriendUserAvatar(iUserId, iUserId, avtar);
						
						 DialogUtils.showTips(getWindow().getDecorView(),
								 R.drawable.abc_popupwindow_icon_success,  "修改成功");
						
						// The 1300 ms delay leaves the success tip visible before the broadcasts
						// are sent and the screen closes.
						mHeader.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// 发送广播通知更新个人头像
								new MsgSender<UserInfoImpl>(BaseApplication.getContext(), userInfoImpl)
								.send("com.cms.sea.ACTION_REFRESH_USER_AVATAR");
								SeaFirendInfoImpl finfo=new SeaFirendInfoImpl();
								finfo.isRefresh=true;
							
								// 发送广播通知刷新电话薄列表
								new MsgSender<SeaFirendInfoImpl> (BaseApplication.getContext(), finfo)
								.send("com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
								finish();
								overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
							}
						}, 1300);
					
					}
					
					@Override
					public void onFinish() {
						// Runs whether or not the submit succeeded, so the dialog is always
						// closed.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						
					}
				});
				
				// The user's own id is passed as the friend id, together with the attachment id
				// from the response.
				submitAvatar.setFrienduserid(iUserId);
				submitAvatar.setIssetavatar(attid);
				submitAvatar.request();
			
			} else {
				  DialogUtils.showTips(getWindow().getDecorView(),
						  R.drawable.abc_popupwindow_icon_error,  "上传失败");
				  if (progressDialog != null) {
					  progressDialog.dismiss();
				  }
			}

		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			// The same image view is returned for every position.
			return fImageView;
		}

		private void parseJsonResult() {
			// An empty, missing or malformed result leaves path null.
			path = null;
			// A null or empty result leaves path null, and onPostExecute then shows the failure
			// tip.
			if (null == result || result.length <= 0) {
				return;
			}
			JSONObject j;
			
			String json=result[0];
			Log.d(tag, json);
			try {
				j = new JSONObject(json);
				JSONArray jr = j.getJSONArray("Data");
				// Only the first Data entry is read. If Data is [], opt(0) returns null, getString
				// throws, and the catch block sets path to null.
				j = (JSONObject)jr.opt(0);
				name = j.getString("FileId");
				path = j.getString("FilePath");
				houZhui = j.getString("FileExt");
				attid = j.getInt("Id");
			} catch (Exception e) {
				e.printStackTrace();
				path = null;
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Set before the dialog is dismissed so that later upload callbacks skip all other UI
		// work.
		isActivityFinishing=true;
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		super.onDestroy();	
	}
   	
}
