/*
 * Lets the user replace their avatar. They take a photo or pick one from the gallery, the image is
 * cropped, and it is shown and saved as a JPEG in a temp folder. The Save button then uploads that
 * file through AttachmentManager. The picker flow is chained through onActivityResult: request 1
 * is the album, 2 is the camera and 3 is the crop screen, and only a crop result turns Save on.
 * Upload completion arrives at the inner result object. It parses the returned file info, stores
 * the new avatar address in the local user table, broadcasts a refresh and closes the screen.
 */
package com.cms.activity;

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
import com.cms.db.IUserProvider;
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
 * 设置头像
 */
public class PersonalInfoFaceModify extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Used only as the log tag when the raw upload response is logged in parseJsonResult.
	 */
	private static String tag = PersonalInfoFaceModify.class.getSimpleName();

	// 临时保存图片 路径
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()
			+ "/face/temp/";

	/** 图片 **/
	private ImageView fImageView = null;
	/** 保存 按钮 **/
	private Button save = null;
	/** 用户性别 **/
	private int sex;
	/**
	 * Intent extra key for the sex value. 2 selects the female default avatar, 1 the male one, and
	 * anything else, including a missing extra (0), selects the neutral image.
	 */
	public static String SEX = "SEX";
	/** 用户id **/
	private int iUserId;
	/** 用户头像uri **/
	private String userPhotoUri;

	/**
	 * path, houZhui and name are filled from FilePath, FileExt and FileId by parseJsonResult, then
	 * joined in the order path + name + houZhui into avtar.
	 */
	private String path;
	private String houZhui;
	private String name;
	/** 头像地址 **/
	private String avtar;
	/** 上传头像管理器 **/
	private AttachmentManager attachmentManager;

	/** 常规消息handler */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private CProgressDialog progressDialog;
	private ProgressBar loading_progressbar;
	/**
	 * Set in onDestroy so that an upload finishing after the screen is gone skips the database
	 * write, the tips and the delayed finish.
	 */
	private boolean isActivityFinishing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_face_modify);

		iUserId = XmppManager.getInstance().getUserId();
		userPhotoUri = getIntent().getStringExtra("userPhotoUri");
		sex = getIntent().getIntExtra(SEX, 0);
		// The manager is given the shared handler, and upload progress and results come back
		// through it.
		attachmentManager = new AttachmentManager(this, sHandler);

		initView();

		initOnClickLitener();
	}

	private UIHeaderBarView mHeader;

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_face_navigation_header);

		fImageView = (ImageView) findViewById(R.id.personal_face_modify_imageview);
		save = (Button) findViewById(R.id.personal_face_modify_save);

		fImageView.setOnClickListener(this);
		save.setOnClickListener(this);

		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		Drawable perDefaultAvatar ;
		if (sex == 2) {
			perDefaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
		} else if (sex == 1) {
			perDefaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
		} else {
			perDefaultAvatar = getResources().getDrawable(R.drawable.sex_null);
		}

		// With a remote avatar, the ".180.png" variant is fetched at 160x160 with the default
		// drawable as placeholder. The progress bar is hidden only in the else branch.
		if (userPhotoUri != null) {
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(
					160, 160, userPhotoUri + ".180.png",
					ImageFetcherFectory.HTTP_BASE);
			ImageFetcher imageFetcher = ImageFetcherFectory
					.getHttpImageFetcher(this);
			imageFetcher.loadImage(data, fImageView, perDefaultAvatar);
		} else {
			loading_progressbar.setVisibility(View.GONE);
			fImageView.setImageDrawable(perDefaultAvatar);
		}

	}

	private void initOnClickLitener() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				PersonalInfoFaceModify.this.finish();
				PersonalInfoFaceModify.this.overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_face_modify_imageview: {
			List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
			menus.add(new DialogUtils.Menu(1, "拍照", R.color.black, 0, 0, 0, 0,
					R.drawable.shape_radius_top));
			menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.black, 0, 0,
					0, 0, R.drawable.shape_radius_bottom));
			menus.add(new DialogUtils.Menu(3, "取消", R.color.black, 15, 10, 0, 0,
					R.drawable.shape_radius_single));

			DialogUtils.showPopupMenuFromBottom(this, menus,
					new DialogUtils.BottomPopupMenuEvent() {
						@Override
						public void onMenuClicked(int which, DialogUtils.Menu menu) {
							// which is the zero-based position in the menu list (0 camera, 1
							// album, 2 cancel), not the Menu ids 1 to 3.
							if (which == 0) {
								try {
									Intent camera = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes the full image to a fixed file in the
									// external storage root. Request 2 in onActivityResult
									// rebuilds the same path to read it back.
									camera.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"mosfaceimage.jpg")));
									startActivityForResult(camera, 2);
								} catch (Exception e) {
									Toast.makeText(PersonalInfoFaceModify.this,
											"无法打开摄像头，请检查是否开启手机权限！",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							} else if (which == 1) {
								Intent picture = new Intent(Intent.ACTION_PICK,
										null);
								picture.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(picture, 1);
							} else if (which == 2) {
								// Choosing cancel closes the whole activity, not just the popup.
								PersonalInfoFaceModify.this.finish();
							}
						}
					});

		}
			break;
		case R.id.personal_face_modify_save: {
			uploadFile();
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		case 2:
			// The camera result is located by the fixed file name instead of the returned intent.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/mosfaceimage.jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
				save.setEnabled(true);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 截图
	public void startPhotoZoom(Uri uri) {
		// The source image is passed as the "uri" extra, and the crop result returns as request 3.
		Intent intent = new Intent(this, CropPicActivity.class);
		intent.putExtra("uri", uri);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {

		Bundle extras = picdata.getExtras();
		if (extras != null) {

			// The crop result's "data" extra holds a directory, and the cropped image is read from
			// temp.jpg inside it.
			File myCaptureFile = new File(extras.getString("data") + "/temp.jpg");
			Bitmap photo = null;
			try {
				photo = BitmapFactory
						.decodeStream(new FileInputStream(myCaptureFile));

				// A non-zero degree from readPictureDegree rotates the bitmap by that amount
				// through a Matrix. A degree of 0 keeps the decoded bitmap unchanged.
				int degree = BitmapUtils.readPictureDegree(myCaptureFile.getPath());
				if (degree != 0) {
					Matrix m = new Matrix();
					m.postRotate(degree);
					photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
							photo.getHeight(), m, true);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}// 需要自己保存的bitmap位图
			// The photo is written to tempLocalFacePath/mosfaceimage.jpg at JPEG quality 100.
			// uploadFile builds exactly this path, so the two names must stay in step.
			File file = new File(tempLocalFacePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file.getPath()
						+ "/mosfaceimage.jpg");
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.close();
				System.out.println("saveBmp is here");

			} catch (Exception e) {
				e.printStackTrace();
			}
			fImageView.setImageBitmap(photo);

			// 删除tmp目录拷贝的文件
			if (myCaptureFile.exists()) {
				// The crop screen's copy is removed once the image is shown and saved.
				myCaptureFile.delete();
			}
		}

	}

	/**
	 * 上传头像
	 */
	private void uploadFile() {
		// The dialog is dismissed by onPostExecute, by authorityFailure or by onDestroy, whichever
		// happens first.
		progressDialog = DialogUtils.showProgressDialog(this, "上传中...");

		UploadPersonalFaceTaskResult data = new UploadPersonalFaceTaskResult(0,
				"上传中...");
		data.onPreExecute();

		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(iUserId));
		formParams.put("client", "3");
		formParams.put("model", "1");
		String localpath = tempLocalFacePath + "mosfaceimage.jpg";
		formParams.put("origin", "0");
		// The size is the byte length of the saved JPEG. File.length gives 0 when the file does
		// not exist.
		formParams.put("size", String.valueOf(new File(localpath).length()));
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		// Both the query and post URLs, the form fields and the result callback travel together in
		// UploadParam to the manager.
		UploadParam param = new UploadParam(0, iUserId, localpath, queryUrl,
				postUrl, formParams, data);

		// 开始上传~
		attachmentManager.uploadFile(param,
				new AuthorityRunnable.OnAuthorityListener() {

					@Override
					public void authoritySuccess(String fileToken, int position) {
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
		// The flag is set before dismissing, so a result delivered afterwards sees the screen as
		// finishing.
		isActivityFinishing = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Upload callback object carried inside UploadParam. It reads position, tip, data and result
	 * from its base class and updates this activity's fields and views.
	 */
	class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadPersonalFaceTaskResult(int position, String tip,
				long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			// updateItemProgress only returns the image view, so a cancel changes nothing visible
			// here.
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!isActivityFinishing) {
				// A first data value of 1 is treated as success, and any other value shows the
				// failure tip.
				if (data[0] == 1) {
					parseJsonResult();
					// For example, path "p/", name "n" and houZhui ".jpg" give "p/n.jpg". This
					// string becomes the stored avatar address.
					avtar = path + name + houZhui;
					System.out.println(avtar);

					// Save is disabled so the same file is not uploaded again during the delay
					// before the screen closes.
					save.setEnabled(false);
					IUserProvider userProvider = DBHelper.getInstance()
							.getProvider(IUserProvider.class);
					userProvider.updateUserAvatar(iUserId, avtar);
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_success,"修改成功");

					// The 1300 ms delay leaves the success tip visible. The REFRESH_USERINFO
					// broadcast is sent before finishing, using the same slide-out animation as
					// the back button.
					mHeader.postDelayed(new Runnable() {
						public void run() {
							Intent i = new Intent(
									"com.mos.activity.fragment.personal.REFRESH_USERINFO");
							sendBroadcast(i);
							PersonalInfoFaceModify.this.finish();
							PersonalInfoFaceModify.this
									.overridePendingTransition(
											R.anim.in_from_left_half,
											R.anim.out_of_right);
						}
					}, 1300);
				} else {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error,"上传失败");

				}
			}
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			return fImageView;
		}

		private void parseJsonResult() {
			// Only the first response string is parsed. It is expected to be an object whose
			// "Data" array holds, at index 0, FileId, FilePath and FileExt. Any exception is
			// printed and the fields keep their earlier values.
			if (result != null && result.length > 0) {
				String json = result[0];
				Log.d(tag, json);
				try {
					JSONObject jsonobj = new JSONObject(json);
					JSONArray jsonarrary = jsonobj.getJSONArray("Data");
					JSONObject j = (JSONObject) jsonarrary.opt(0);
					name = j.getString("FileId");
					path = j.getString("FilePath");
					houZhui = j.getString("FileExt");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
