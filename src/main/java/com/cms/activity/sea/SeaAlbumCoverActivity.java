/*
 * Lets the user pick a gallery image or take a photo, crops it, uploads it, and saves it as a
 * cover image for either the personal space or the friend-circle album, depending on the
 * "intentFrom" extra. Control passes through onActivityResult more than once: the pick or capture
 * result goes to startPhotoZoom, which launches ClipImageActivity, and the crop result (request
 * code 2028) goes to uploadFile. The upload's completion arrives in
 * UploadPersonalFaceTaskResult.onPostExecute, which parses the server reply into the path, name,
 * suffix and id fields and then submits the cover with the matching request task. One progress
 * dialog field spans both the upload and the submit, and is closed on the failure paths handled
 * here, when the submit finishes, and in onDestroy.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_myspace.SubmitMySpaceCoverTask;
import com.cms.activity.sea.clipimage.ClipImageActivity;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitFriendCircleCoverTask;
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
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 更换朋友圈背景
 */
public class SeaAlbumCoverActivity extends BaseFragmentActivity{

	private UIHeaderBarView mHeader;
	private View rootView;
	
	/**
	 * Server-side attachment id read from the "Id" field of the upload reply, and passed to the
	 * submit task through setAttid.
	 */
	private int attid;//图片返回id
	/**
	 * Cover path built from path, name and houZhui after a successful upload; it is broadcast on
	 * success and, in the friend-circle case, also stored locally.
	 */
	private String avtar;
	private String path;//图片路径
	private String name;//图片名
	private String houZhui;//后缀
	
	/**
	 * Logged-in user id, sent as "userId" with the upload and used as both ids in the local
	 * album-background update.
	 */
	private int iUserId;
	
	private AttachmentManager attachmentManager;
	/**
	 * Handler given to each AttachmentManager that uploadFile creates.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	
	/**
	 * Shared by uploadFile, the upload result callback and both submit callbacks; it is null until
	 * the first upload starts, so every dismiss checks for null first.
	 */
	private CProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_sea_album_cover, null);
		setContentView(rootView);
		iUserId = XmppManager.getInstance().getUserId();
		
		//来源页面
		intentFrom=this.getIntent().getStringExtra("intentFrom");
		
		intView();
	}
	
	private String tag = SeaAlbumCoverActivity.class.getName();
	/**
	 * "MySpaceFragment" selects the personal-space cover; any other value, including a missing
	 * extra, leaves the title unchanged and submits a friend-circle cover.
	 */
	private String intentFrom;
	private TextView from_phoneimages_tv;
	private TextView takephoto_tv;
	
	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// The null check comes first because the extra may be absent.
		if(intentFrom!=null&&intentFrom.equals("MySpaceFragment")){
			mHeader.setTitle("更换空间封面");
		}
		from_phoneimages_tv = (TextView) findViewById(R.id.from_phoneimages_tv);
		takephoto_tv = (TextView) findViewById(R.id.takephoto_tv);
		mHeader
				.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

					@Override
					public void onButtonPrevClick(View view) {
						finish();
					}

					@Override
					public void onButtonNextClick(View view) {

					}

					@Override
					public void onButtonLastClick(View view) {

					}
				});
		//相册选择照片
		from_phoneimages_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picked image comes back under request code 1.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			}
		});
		
		//拍照
		takephoto_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  //将拍照结果保存至mosfaceimage.jpg
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		        // The camera writes to a fixed file in the external storage root, and case 2 in
		        // onActivityResult rebuilds the same path, so the two names must stay in sync;
		        // each capture overwrites the previous one.
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mosfaceimage.jpg")));  
		        startActivityForResult(intent, 2);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any code other than RESULT_OK go straight to super, so none of the three
		// handled requests act on a cancel.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 直接从相册获取
				if (data != null)
					startPhotoZoom(getRealPathFromURI(data.getData()));
				break;
			case 2:// 调用照相机
				startPhotoZoom( Environment.getExternalStorageDirectory()  
		                + "/mosfaceimage.jpg");
				break;
			case 2028:// 裁剪结果
				// The crop options are rebuilt from the returned intent; a null output path shows
				// a crop error instead of uploading.
				ClipImageActivity.ClipOptions pt = ClipImageActivity.ClipOptions	.createFromBundle(data);
				String opath = pt.getOutputPath();
				if (opath != null) {
					uploadFile(opath);
				} else {
					Toast.makeText(getApplicationContext(), "裁剪图片错误！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	/**
	 * 返回实际的路径
	 * 
	 * @param contentUri 图片的Uri
	 * @return 文件路径
	 */
	private String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		String rtpath;
		if (cursor == null) {
			rtpath = contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			rtpath = cursor.getString(idx);
			cursor.close();
		}
		return rtpath;
	}
	
	private String mOutputPath;
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri 待裁剪图片路径
	 */
	public void startPhotoZoom(String uri) {
		 // Crop output always goes to chosen.jpg in the app's external cache directory, so each
		 // crop replaces the last one.
		 this.mOutputPath = new File(getExternalCacheDir(), "chosen.jpg").getPath();
		 // The crop is fixed at a 5:4 aspect ratio with a maximum width of 768, and its result
		 // returns under request code 2028.
		 ClipImageActivity.prepare().aspectX(5).aspectY(4).inputPath(uri).outputPath(this.mOutputPath).maxWidth(768).startForResult(this, 2028);
	}
	

	/**
	 * 调用上传接口
	 */
	private void uploadFile(String localpath){
		attachmentManager = new AttachmentManager(SeaAlbumCoverActivity.this, sHandler);
		progressDialog = DialogUtils.showProgressDialog(this, "上传中...");
		UploadPersonalFaceTaskResult myTaskResult = new UploadPersonalFaceTaskResult(0, "上传中...");
		myTaskResult.onPreExecute();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(iUserId));
		params.put("client", "3");
		params.put("model", "55");
		params.put("origin", "0");
		// "size" is the byte length of the cropped file.
		params.put("size", String.valueOf(new File(localpath).length()));
		// Both endpoint URLs go into UploadParam with the params and the result callback, and
		// reach AttachmentManager.uploadFile through it.
		String url = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String url2 = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		UploadParam uploadParam = new UploadParam(0, iUserId, localpath, url, url2, params, myTaskResult);

		// Only a failed authority check acts here, by closing the dialog; the outcome of the
		// upload is handled in UploadPersonalFaceTaskResult.
		attachmentManager.uploadFile(uploadParam, new AuthorityRunnable.OnAuthorityListener() {

			@Override
			public void authoritySuccess(String busId, int filetype) {

			}

			@Override
			public void authorityFailure() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// This is set before the dialog closes, so a late upload result sees the flag and only
		// closes the dialog instead of showing tips or starting a submit.
		isActivityFinishing = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private boolean isActivityFinishing;

	class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadPersonalFaceTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected View updateItemProgress(int position, String filename) {
			return null;
		}

		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute() {
			if (isActivityFinishing) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} else {
				// A first data value of 1 is treated as a successful upload; any other value shows
				// "上传失败".
				if (data[0] == 1) {		
					parseJsonResult();
					// A null path means parseJsonResult found no usable "Data" entry.
					if (path == null) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						return;
					}
					 // The parts are joined with no separator: FilePath "/upload/", FileId "abc"
					 // and FileExt ".jpg" give "/upload/abc.jpg", so any slash or dot must come
					 // from the reply.
					 avtar=path+name+houZhui;
					 System.out.println(avtar);
					 
					 // The personal-space branch does not update the cached user info or the
					 // database; it only broadcasts and closes.
					 if(intentFrom!=null&&intentFrom.equals("MySpaceFragment")){
							SubmitMySpaceCoverTask submitFriendCircleCoverTask = null;
							submitFriendCircleCoverTask = new SubmitMySpaceCoverTask(
									SeaAlbumCoverActivity.this,
									new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

										@Override
										public void onSuccess(Boolean result) {

												DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功");
													// The 1300 ms delay leaves the success tip visible
													// before the broadcast and finish.
													mHeader.postDelayed(new Runnable() {
													@Override
													public void run() {
														MsgSender<String> sender = new MsgSender<String>(
																BaseApplication.getContext(),
																avtar);
														// Sends avtar under this action string, then closes
														// with a slide-out animation.
														sender.send("com.cms.sea.ACTION_REFRESH_USER_ALBUMBG");
														SeaAlbumCoverActivity.this.finish();
														overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

													}
												}, 1300);
										}

										@Override
										public void onFinish() {
											if (progressDialog != null) {
												progressDialog.dismiss();
											}
										}
									});
							submitFriendCircleCoverTask.setAttid(attid);
							submitFriendCircleCoverTask.request();

					 }else{
					
					SubmitFriendCircleCoverTask submitFriendCircleCoverTask = null;
					submitFriendCircleCoverTask = new SubmitFriendCircleCoverTask(
							SeaAlbumCoverActivity.this,
							new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

								@Override
								public void onSuccess(Boolean result) {

										// The friend-circle branch writes the new background to
										// the in-memory user details and to the provider row (the
										// user id is passed as both ids) before the tip, so local
										// data already holds it when the broadcast goes out.
										BaseApplication.getInstance().getSeaUserDetailInfoImpl().albumbg=avtar;
										ISeaFriendsProvider iProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
										iProvider.updateFriendUserAlbumBg(iUserId, iUserId, avtar);
										DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功");
											mHeader.postDelayed(new Runnable() {
											@Override
											public void run() {
												MsgSender<String> sender = new MsgSender<String>(
														BaseApplication.getContext(),
														avtar);
												sender.send("com.cms.sea.ACTION_REFRESH_USER_ALBUMBG");
												SeaAlbumCoverActivity.this.finish();
												overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

											}
										}, 1300);
								}

								@Override
								public void onFinish() {
									// Runs whether or not the submit succeeded, so the dialog
									// closes in both cases.
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							});
					submitFriendCircleCoverTask.setAttid(attid);
					submitFriendCircleCoverTask.request();
				 }
				} else {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}

		/**
		 * Reads the first entry of the "Data" array in result[0]. If it is missing or malformed,
		 * the exception is caught and path is left null.
		 */
		private void parseJsonResult() {
			// Reset first so that a failed parse cannot reuse the path from an earlier upload.
			path = null;
			if(result!=null && result.length > 0) {
				String  user_info = result[0];
				Log.d(tag, user_info);	
				org.json.JSONObject j;
				try {
					// For an empty array, opt(0) yields null; the next getString then throws, the
					// exception is caught below, and path stays null.
					j = (org.json.JSONObject) new JSONObject(user_info).getJSONArray("Data").opt(0);
					name = j.getString("FileId");//名称
					path = j.getString("FilePath");//路径
					houZhui=j.getString("FileExt");//后缀
					// A missing key throws before the remaining fields are set; fields already
					// assigned keep their new values, but path is reset, and path is the value the
					// caller checks.
					attid=j.getInt("Id");//id
				} catch (Exception e) {
					e.printStackTrace();
					path = null;
				}
			}
		}
	}
		

}
