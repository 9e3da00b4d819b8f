/*
 * Lets a user view and edit a teacher profile: name, field, introduction, sex and avatar. The
 * values come from intent extras, or from the server through LoadTearchDetailTask when the avatar
 * extra is empty, and initData copies them into the views. An avatar change runs in order: camera
 * or gallery pick, CropPicActivity, setPicToView writing a JPEG under tempLocalFacePath, then
 * uploadFile sending that file through AttachmentManager. UploadPersonalFaceTaskResult turns the
 * upload reply into a new avatar value. submit posts the fields and that avatar to
 * SetTeacherIntroductionJson, updates the local user record, broadcasts the new introduction and
 * closes the screen.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CropPicActivity;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.LoadTearchDetailTask.OnLoadFinishListener;
import com.cms.activity.zixun.bean.TearcherBean;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.UserIvSet;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage2;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.DialogUtils.BottomPopupMenuEvent;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.MutiChoiceDialog;
import com.cms.base.widget.dialogfragment.MutiChoiceDialog.OnSureListener;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JibenQingkuangYuLanEditActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	ImageView xingbie_iv;
	CircularImage2 iv_personal_avator;
	private CProgressDialog dialog;
	TextView zhuanyelingyu_tv;
	/**
	 * Profile values start from the intent extras and are replaced by loadTearchdetail's result
	 * when it runs. submit sends position and avatar as they stand here, so avatar holds the last
	 * uploaded picture or, if none, the loaded one.
	 */
	int userid;
	String realname;
	int sex;
	String avatar;
	String introduction;
	String fields;
	String position;
	EditText personal_username_tv;
	TextView jianjie_tv;
	NetManager netManager;
	RadioButton nan_et, nv_et;
	TearcherBean.PageData pageData;
	private CProgressDialog progressDialog;
	private AttachmentManager attachmentManager;
	/**
	 * setPicToView writes mosfaceimage.jpg into this directory and uploadFile reads the same path
	 * back, so both must keep the same file name.
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir() + "/face/temp/";
	/**
	 * Parts of the uploaded file's server location, set by parseJsonResult from FileExt, FilePath
	 * and FileId and joined by onPostExecute as path + name + houZhui.
	 */
	private String houZhui;
	private String path;
	private String name;
	/**
	 * Labels for selectLingyu's choice dialog; each label's array index becomes its Menu id.
	 */
	String[] aihaos = { "时尚", "美女", "电影", "电视剧", "音乐", "综艺", "动漫", "游戏", "星座", "搞笑", "情感两性", "运动健身", "体育",
			"萌宠", "美食", "旅游", "摄影", "历史", "军事", "科学", "数码", "收藏", "视频" };

	/**
	 * Handed to each AttachmentManager that uploadFile creates.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jibenqingkuang_yulan_edit);
		Intent i = getIntent();
		userid = i.getIntExtra("userid", 0);
		realname = i.getStringExtra("realname");
		sex = i.getIntExtra("sex", 0);
		avatar = i.getStringExtra("avatar");
		introduction = i.getStringExtra("introduction");
		fields = i.getStringExtra("fields");
		position = i.getStringExtra("position");
		// initContext must run first, because initEvents attaches listeners to views that
		// initContext looks up.
		initContext();
		initEvents();
		// With a non-empty avatar extra the views are filled from the extras at once; otherwise
		// the profile is fetched and initData runs from the load callback.
		if (!Util.isNullOrEmpty(avatar)) {
			initData();
		}else{
			loadTearchdetail();
		}
		
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		iv_personal_avator = (CircularImage2) findViewById(R.id.iv_personal_avator);
		zhuanyelingyu_tv = (TextView) findViewById(R.id.zhuanyelingyu_tv);
		personal_username_tv = (EditText) findViewById(R.id.personl_username_et);
		jianjie_tv = (TextView) findViewById(R.id.jianjie_tv);
		xingbie_iv = (ImageView) findViewById(R.id.xingbie_iv);
		zhuanyelingyu_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		jianjie_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		nan_et = (RadioButton) findViewById(R.id.nan_et);
		nv_et = (RadioButton) findViewById(R.id.nv_et);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View target) {
				JibenQingkuangYuLanEditActivity.this.finish();
				JibenQingkuangYuLanEditActivity.this.overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View target) {
				submit();
			}

			@Override
			public void onButtonLastClick(View target) {

			}
		});
		iv_personal_avator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showModifyfaceDialog();
			}

		});

	}

	/**
	 * Offers the aihaos labels as a multi-choice list, pre-checking the index stored in the field
	 * view's tag, or -1 when there is no tag. A null selection leaves the text alone. An empty one
	 * goes to the join loop and sets an empty text, which submit then rejects. Two picks, indexes
	 * 12 and 13, show "体育,萌宠".
	 */
	private void selectLingyu() {
		List<Menu> menus = new ArrayList<DialogUtils.Menu>();
		for (int i = 0; i < aihaos.length; i++) {
			menus.add(new Menu(i, aihaos[i]));
		}
		int checkedItem = -1;
		if (zhuanyelingyu_tv.getTag() != null) {
			checkedItem = (Integer) zhuanyelingyu_tv.getTag();
		}
		MutiChoiceDialog.getInstance("爱好", menus, checkedItem, new OnSureListener() {
			@Override
			public void onSureClick(List<Menu> selectedMenu) {
				if (selectedMenu != null) {
					if (selectedMenu.size() == 1) {
						Menu menu = selectedMenu.get(0);
						zhuanyelingyu_tv.setText(menu.name);
					} else {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < selectedMenu.size(); i++) {
							if (i == 0) {
								sb.append(selectedMenu.get(0).name);
							} else {
								sb.append(",").append(selectedMenu.get(i).name);
							}
						}
						zhuanyelingyu_tv.setText(sb.toString());
					}
				}
			}
		}).show(getFragmentManager(), "mutiChoiceAihao");
	}

	/**
	 * Checks name, field and introduction in that order; the first empty one shows a toast and
	 * returns before any dialog or request is made.
	 */
	private void submit() {
		String username = personal_username_tv.getText().toString();
		if (Util.isNullOrEmpty(username)) {
			Toast.makeText(JibenQingkuangYuLanEditActivity.this, "请填写姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		String ids = zhuanyelingyu_tv.getText().toString();
		if (Util.isNullOrEmpty(ids)) {
			Toast.makeText(JibenQingkuangYuLanEditActivity.this, "请填写专业领域", Toast.LENGTH_SHORT).show();
			return;
		}
		final String unitname = jianjie_tv.getText().toString();
		if (Util.isNullOrEmpty(unitname)) {
			Toast.makeText(JibenQingkuangYuLanEditActivity.this, "请填写基本情况", Toast.LENGTH_SHORT).show();
			return;
		}
		// This local variable shadows the sex field, so the radio buttons decide what is sent: 1
		// unless the second radio is checked, then 2.
		int sex = 1;

		final RadioButton rb = (RadioButton) findViewById(R.id.nv_et);
		if (rb.isChecked()) {
			sex = 2;
		}
		// The progress dialog is closed in onFinish, which runs after either success or failure.
		dialog = new CProgressDialog(this);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", "" + userid);
		params.put("position", position);
		params.put("field", ids);
		params.put("introduction", unitname);
		params.put("userName", username);
		params.put("avatar", avatar);
		params.put("sex", "" + sex);
		netManager = new NetManager(this);
		netManager.post("SetTeacherIntroductionJson", "/api/ke/SetTeacherIntroductionJson", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				// A result above zero counts as saved. The avatar is copied into the local user
				// table before the broadcast, so listeners that refresh find the new value.
				if (result > 0) {
					IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
					userProvider.updateUserAvatar(userid, avatar);
					Toast.makeText(JibenQingkuangYuLanEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					Intent i = new Intent("refresh_zhuanjia_introduction");
					i.putExtra("intro", unitname);
					sendBroadcast(i);
					finish();
				} else {
					Toast.makeText(JibenQingkuangYuLanEditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				if (dialog != null)
					dialog.dismiss();
			}

		});
	}

	/**
	 * Empty fields or introduction are shown as the placeholder "无". That text is non-empty, so
	 * submit accepts and sends it unless the user changes it.
	 */
	private void initData() {
		personal_username_tv.setText(realname);
		zhuanyelingyu_tv.setText(Util.isNullOrEmpty(fields) ? "无" : fields);
		jianjie_tv.setText(Util.isNullOrEmpty(introduction) ? "无" : introduction);
		UserIvSet userIvSet = new UserIvSet(this);
		userIvSet.setUserAvatarIv(iv_personal_avator, sex, avatar);

		// Only sex values 2 and 1 set the icon and a radio button; any other value leaves both as
		// the layout defines them.
		if (sex == 2) {
			xingbie_iv.setImageResource(R.drawable.nv_zixun_personale);
			nv_et.setChecked(true);
		} else if (sex == 1) {
			xingbie_iv.setImageResource(R.drawable.zxnannv);
			nan_et.setChecked(true);
		}

	}

	// 请求网站数据
	private void loadTearchdetail() {
		// The bar is hidden again in the callback, whether or not any data arrived.
		mHeader.setProgressbarVisiable(View.VISIBLE);
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		// The root id comes from the company info held by the application object and goes to the
		// task together with this user's id.
		final int rootid = getCompanyInfo.rootid;
		LoadTearchDetailTask listTask = new LoadTearchDetailTask(this, new OnLoadFinishListener() {
			@Override
			public void onLoadFinish(TearcherBean ziXunBean) {
				mHeader.setProgressbarVisiable(View.GONE);
				if (ziXunBean != null) {
					pageData = ziXunBean.getTeacherInfo();
					// If either the bean or its teacher data is null, the fields and views keep
					// their current values.
					if (pageData != null) {
						realname = pageData.getRealName();
						fields = pageData.getField();
						introduction = pageData.getIntroduction();
						avatar = pageData.getAvatar();
						sex = pageData.getSex();
						position = pageData.getPosition();
						initData();
					}
				}
			}
		});
		listTask.loadTearcher(rootid, userid);
	}

	/**
	 * 修改头像
	 */
	private void showModifyfaceDialog() {
		// The listener gets a list index: 0 is the camera, 1 is the gallery, and 2 ("取消") matches
		// no branch, so it only closes the menu.
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
		menus.add(new Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
		menus.add(new Menu(3, "取消", R.color.title1, 15, 10, 0, 0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus, new BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, Menu item) {
				if (position == 0) {
					try {
						// 用户点击了从照相机获取
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its picture to a fixed file in external storage. Case
						// 2 of onActivityResult rebuilds that path instead of reading the returned
						// intent.
						intentFromCapture.putExtra("output",
								Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mosfaceimage.jpg")));
						startActivityForResult(intentFromCapture, 2);
					} catch (Exception e) {
						Toast.makeText(JibenQingkuangYuLanEditActivity.this, "无法打开摄像头，请检查是否开启手机权限！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else if (position == 1) {
					try {
						// 用户点击了从图库中获取
						Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
						intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intentFromGallery, 1);

					} catch (Exception e) {
						Toast.makeText(JibenQingkuangYuLanEditActivity.this, "无法打开摄像头，请检查是否开启手机权限！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// Results other than RESULT_OK are ignored. Request codes 1 (gallery) and 2 (camera) lead
		// to the crop screen, and its result, code 3, shows the picture and starts the upload.
		if (resCode == RESULT_OK) {
			switch (reqCode) {
			case 1:
				if (data != null)
					startPhotoZoom(data.getData());
				break;
			case 2:
				File temp = new File(Environment.getExternalStorageDirectory() + "/mosfaceimage.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3:
				if (data != null) {
					setPicToView(data);
					uploadFile();
				}
				break;
			}
		}
		super.onActivityResult(reqCode, resCode, data);
	}

	/**
	 * Hands the image Uri to CropPicActivity under the "uri" extra; its result comes back under
	 * request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(this, CropPicActivity.class);
		intent.putExtra("uri", uri);
		startActivityForResult(intent, 3);
	}

	/**
	 * The crop result's "data" extra is read as a directory holding temp.jpg. That image is
	 * decoded, written again as a quality-100 JPEG to the file uploadFile reads, shown in the
	 * avatar view, and then the temp file is deleted.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			File tempFile = new File(extras.getString("data") + "/temp.jpg");
			Bitmap photo = null;
			try {
				FileInputStream in = new FileInputStream(tempFile);
				try {
					photo = BitmapFactory.decodeStream(in);
				} finally {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// When temp.jpg cannot be opened, nothing is written or shown and the temp file is
				// left as it is.
				return;
			}
			// FileOutputStream does not create parent directories, so the face directory is made
			// first.
			File file = new File(tempLocalFacePath);
			if (!file.exists()) {
				file.mkdirs();// 创建文件夹
			}

			try {
				FileOutputStream out = new FileOutputStream(file.getPath() + "/mosfaceimage.jpg");
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				System.out.println("saveBmp is here");
			} catch (Exception e) {
				e.printStackTrace();
			}
			iv_personal_avator.setImageBitmap(photo);
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

	private void uploadFile() {
		// PostUrls.init runs before HTTP_BASE is read to build the query and post URLs below.
		PostUrls.init(this);
		progressDialog = DialogUtils.showProgressDialog(this, "上传头像中...");
		UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(0, "上传中...");
		taskResult.onPreExecute();
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(userid));
		formParams.put("client", "3");
		formParams.put("model", "1");
		String localpath = tempLocalFacePath + "/mosfaceimage.jpg";
		formParams.put("origin", "0");
		// File.length gives the byte size sent as "size", and 0 when the file does not exist.
		long length = new File(localpath).length();
		formParams.put("size", String.valueOf(length));
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		attachmentManager = new AttachmentManager(this, sHandler);
		UploadParam param = new UploadParam(0, userid, localpath, queryUrl, postUrl, formParams, taskResult);
		attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {

			@Override
			public void authoritySuccess(String filePath, int position) {

			}

			@Override
			public void authorityFailure() {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});
	}

	/**
	 * Receives the upload's outcome: data[0] holds the status and result holds the server's reply
	 * strings, both read in onPostExecute.
	 */
	class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadPersonalFaceTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onCancel() {
			// updateItemProgress only returns the avatar view, so a cancel changes nothing on
			// screen.
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute() {
			if (progressDialog != null)
				progressDialog.dismiss();
			// A status of 1 means the upload succeeded. The three parts are cleared before parsing
			// so that values left from an earlier upload cannot pass the null check.
			if (data[0] == 1) {
				name = null;
				path = null;
				houZhui = null;
				parseJsonResult();
				if (name == null || path == null || houZhui == null) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
					return;
				}
				// For example, FilePath "/up/", FileId "a1" and FileExt ".jpg" give "/up/a1.jpg".
				// The server profile keeps its old avatar until submit sends this value.
				avatar = path + name + houZhui;
				System.out.println(avatar);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
			}
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			return iv_personal_avator;
		}

		private void parseJsonResult() {
			// Reads the first reply string as JSON and takes the first entry of its "Data" array.
			// A missing key or bad JSON goes to the catch, leaves the parts null, and
			// onPostExecute then reports failure.
			if (result != null && result.length > 0) {
				String json = result[0];
				Log.d("QingkuangYuLanEdit", json);
				try {
					JSONObject j = new JSONObject(json);
					JSONArray array = j.getJSONArray("Data");
					// opt(0) returns null for an empty Data array. The getString call then throws
					// into the catch, and the fields stay unset.
					JSONObject obj = (JSONObject) array.opt(0);
					name = obj.getString("FileId");
					path = obj.getString("FilePath");
					houZhui = obj.getString("FileExt");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
