/*
 * Lets the user supply two card images and a name and title, then saves them as a card over XMPP.
 * Side 1 is previewed in id_positive and side 2 in id_negative. Each image comes from the camera
 * (via SendPictureActivity) or the gallery (copied to a local path) and is compressed in place. It
 * is then uploaded through AttachmentManager. UploadTaskResult parses the server reply into
 * per-side fields (Id1/Id2, avtar1/avtar2), and the OK button is enabled once both sides are
 * uploaded and both text fields hold non-blank text. On OK, ModifyTask sends a CardPacket IQ SET
 * with both attachment ids and closes the screen when the reply is not an error.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.activity.SendPictureActivity;
import com.cms.activity.community_versign.CmtAuthRequireActivity;
import com.cms.common.FileUtil;
import com.cms.attachment.AttLocalPath;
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
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardPacket;
import com.cms.xmpp.packet.IDPacket;
import com.cms.xmpp.packet.model.Card;
import com.cms.xmpp.packet.model.CardInfo;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业认证的上传名片
 *
 */
public class CorpAuthenticationUpCardActivity extends BaseFragmentActivity implements View.OnClickListener {


	/**
	 * real_name_et is read into title and job_name_et into orgname when OK is pressed.
	 */
	private EmojiconEditText real_name_et,job_name_et;


	private UIHeaderBarView mHeader;

	private Button ok_btn;


    /**
     * Parsed from the optional "json" extra; the shown code uses it only to choose the header
     * title.
     */
    private Card card;
	private CProgressDialog progressDialog;


	private TextView auth_require_tv;

	/**
	 * id_positive_btn picks side 1 (shown in id_positive); id_negative_btn picks side 2 (shown in
	 * id_negative).
	 */
	private  Button id_positive_btn, id_negative_btn ;

	private  ImageView id_negative, id_positive;

	private TextView tip_tv;

	private String idname;

	/**
	 * 相机拍照的图片地址
	 */
	private String takePhotoSavePath1;
	/**
	 * Local file for each side. It is reassigned before every camera or gallery launch, and again
	 * from SendPictureActivity's "output" extra.
	 */
	private String takePhotoSavePath2;


	/**
	 * Handed to AttachmentManager in onCreate.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();

	private AttachmentManager attachmentManager;
	/**
	 * 保存用户当前图片的临时目录
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir() + "/face/temp/";

	/**
	 * The tens digit marks the flow (1 camera, 2 gallery, 3 SendPictureActivity preview) and the
	 * units digit marks the side, so 22 is a gallery pick for side 2.
	 */
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_1 = 11;
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_2 = 12;

	public static final int INTENT_FILE_IMAGE_REQUEST_CODE_1 = 21;
	public static final int INTENT_FILE_IMAGE_REQUEST_CODE_2 = 22;

	public static final int INTENT_PHOTO_REQUEST_CODE_1 = 31;
	public static final int INTENT_PHOTO_REQUEST_CODE_2 = 32;


	private TextView up_id_tv_1,up_id_tv_2 ;

	private int iUserId;
	/**
	 * Null until the first ModifyTask run creates it in doInBackground, so the dialog built on the
	 * first OK click receives null.
	 */
	private PacketCollector collector;

	/**
	 * Set to true in onDestroy.
	 */
	private boolean isActivityFinishing;


	/**
	 * Snapshot of the two text fields taken on the UI thread before ModifyTask starts, so the
	 * background thread never reads the views.
	 */
	private String title;
	private String orgname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_up_card);
        // When the extra is absent, card stays null and the header reads as an upload rather than
        // an edit.
        String cardStr = getIntent().getStringExtra("json");
        if (cardStr != null)
            card = JSON.parseObject(cardStr, Card.class);

		idname = getIntent().getStringExtra("idname");

		// Must exist before any uploadFile call, which uses it.
		attachmentManager = new AttachmentManager(this, sHandler);

		XmppManager xmppMgr = XmppManager.getInstance();
		// Sent as the userId upload parameter, used for the local avatar update and set as the
		// packet's user id.
		iUserId = xmppMgr.getUserId();

		initview();
		initOnClickLitener();
	}

	private void initview() {
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);

		ok_btn = (Button) findViewById(R.id.ok_btn);

		auth_require_tv = (TextView) findViewById(R.id.auth_require_tv);

		id_positive_btn = (Button) findViewById(R.id.id_positive_btn);
		id_negative_btn = (Button) findViewById(R.id.id_negative_btn);

		id_negative = (ImageView) findViewById(R.id.id_negative);
		id_positive = (ImageView) findViewById(R.id.id_positive);

		up_id_tv_1 = (TextView) findViewById(R.id.up_id_tv_1);
		up_id_tv_2 = (TextView) findViewById(R.id.up_id_tv_2);

		real_name_et = (EmojiconEditText) findViewById(R.id.real_name_et);
		job_name_et = (EmojiconEditText) findViewById(R.id.job_name_et);

		// Both watchers apply the same rule as UploadTaskResult: both avtar strings non-empty and
		// both trimmed fields non-empty.
		real_name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(avtar1!=null&& avtar1.length()>0 && avtar2!=null &&avtar2.length()>0
						&&job_name_et.getText().toString().trim().length()>0&&real_name_et.getText().toString().trim().length()>0){
					ok_btn.setEnabled(true);
				}else{
					ok_btn.setEnabled(false);
				}
			}
		});
		job_name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(avtar1!=null&& avtar1.length()>0 && avtar2!=null && avtar2.length()>0
						&&job_name_et.getText().toString().trim().length()>0&&real_name_et.getText().toString().trim().length()>0){
					ok_btn.setEnabled(true);
				}else{
					ok_btn.setEnabled(false);
				}
			}
		});

		tip_tv = (TextView)findViewById(R.id.tip_tv);

		String name="";

		// The first character is dropped and replaced by '*'. For example, "张三" becomes "*三" and a
		// one-character name becomes "*".
		if (idname != null && idname.length() > 0) {
			name =(new StringBuilder()).append("<font color='#0A5EB8'>*").append(idname.substring(1)).append("</font>").toString();
		}
		else
		{
			name="<font color='#0A5EB8'>"+"您"+"</font>";
		}

		// The layout text of tip_tv is used as a format string, so it needs a %s placeholder; the
		// coloured name is inserted and the result is rendered as HTML.
		tip_tv.setText(Html.fromHtml(String.format(tip_tv.getText().toString(), name)));

		//如果是修改名片
		if(card!=null){
			mHeader.setTitle("修改名片");
		}else {
			mHeader.setTitle("上传名片");
		}
	}

	private void initOnClickLitener() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// The back button closes the screen without saving.
				finish();
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
		ok_btn.setOnClickListener(this);

		auth_require_tv.setOnClickListener(this);

		id_positive_btn.setOnClickListener(this);
		id_negative_btn.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.auth_require_tv:
				Intent intent = new Intent(getApplicationContext(),
						CmtAuthRequireActivity.class);
				// Type 4 is passed to the requirements screen.
				intent.putExtra("type", 4);
				startActivity(intent);
				break;

			case R.id.id_negative_btn:
				showImageMenuDialog(2);
				break;

			case R.id.id_positive_btn:
				showImageMenuDialog(1);
				break;

			case R.id.ok_btn:
				// Untrimmed text is captured here; only the enable check trims.
				title= real_name_et.getText().toString();
					orgname =job_name_et.getText().toString();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = new CProgressDialog(this, collector);
					progressDialog.setMsg("正在保存...");
					progressDialog.show();
					// Runs on ThreadUtils.DUAL_THREAD_EXECUTOR, not the default serial AsyncTask
					// executor. ModifyTask.onPreExecute replaces the dialog just shown.
					new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

				break;
			default:
				break;
		}
	}


	/**
	 * Per-side server file fields. avtar is FilePath + FileId + FileExt, and a non-empty avtar on
	 * both sides is one condition for enabling OK.
	 */
	private String path1,name1, houZhui1 ,avtar1,path2,name2, houZhui2, avtar2;
	/**
	 * Attachment ids from the upload reply, sent together as cardimages. They are null after a
	 * failed parse.
	 */
	private String Id1,Id2;


	/**
	 * position selects takePhotoSavePath1 or takePhotoSavePath2 as the file to send. The "size"
	 * parameter is that file's byte length, which File.length reports as 0 for a missing file.
	 */
	private void uploadFile(int position) {

		progressDialog = DialogUtils.showProgressDialog(this, "图片上传中...");

		UploadTaskResult uploadTaskResult = new UploadTaskResult(position, "上传中...");
		// Called directly here; the shown override only logs.
		uploadTaskResult.onPreExecute();
		HashMap<String, String> params = new HashMap<>();
		params.put("userId", String.valueOf(iUserId));
		params.put("client", "3");
		params.put("model", "11");
		params.put("origin", "0");
		String path;
		if(position==1){
			path = takePhotoSavePath1;
		}else {
			path = takePhotoSavePath2;
		}
		params.put("size", String.valueOf(new File(path).length()));
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String uploadUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		// The result object carries position, so the reply is applied to the right side.
		UploadParam uploadParam = new UploadParam(0, iUserId, path, queryUrl, uploadUrl, params, uploadTaskResult);

		attachmentManager.uploadFile(uploadParam, new AuthorityRunnable.OnAuthorityListener() {

			@Override
			public void authoritySuccess(String fileToken, int index) {

			}

			@Override
			public void authorityFailure() {
				// Only failure is handled here; success does nothing, and the outcome is handled
				// in UploadTaskResult.onPostExecute.
				if (progressDialog != null) progressDialog.dismiss();
			}
		});
	}

	/**
	 * Uses the inherited position, data and result fields: data[0] is the status and result[0] is
	 * the server JSON.
	 */
	class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadTaskResult(int position, String progressMsg, long... data) {
			super(position, progressMsg, data);
		}

		@Override
		protected void onPreExecute() {
			Log.d("UploadTaskResult===>", "onPreExecute");
		}

		@Override
		protected void onPostExecute() {
			Log.d("UploadTaskResult===>", "onPostExecute");
			if (progressDialog != null) progressDialog.dismiss();
			// Only a status of 1 is treated as an upload that reached the server. Any other value
			// shows the failure tip and leaves the fields unchanged.
			if (data[0] == 1L) {

				if(position == 1){
					parseJsonResult(1);
					// A null id means parsing failed, so the side is treated as not uploaded and
					// OK is disabled.
					if (Id1 == null) {
						avtar1 = null;
						ok_btn.setEnabled(false);
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
						return;
					}
					up_id_tv_1.setText("上传成功");
					// For example, FilePath "/a/", FileId "x" and FileExt ".jpg" give "/a/x.jpg".
					avtar1 =path1+name1+houZhui1;
					System.out.println(avtar1);
					// Finishing an upload can complete the condition the text watchers check, so
					// it is re-checked here.
					if(avtar1!=null&& avtar1.length()>0 && avtar2!=null &&avtar2.length()>0
							&&job_name_et.getText().toString().trim().length()>0&&real_name_et.getText().toString().trim().length()>0){
						ok_btn.setEnabled(true);
					}
				}else if(position ==2){
					parseJsonResult(2);
					if (Id2 == null) {
						avtar2 = null;
						ok_btn.setEnabled(false);
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
						return;
					}
					up_id_tv_2.setText("上传成功");
					avtar2 =path2+name2+houZhui2;
					System.out.println(avtar2);
					if(avtar1!=null&& avtar1.length()>0 && avtar2!=null &&avtar2.length()>0
							&&job_name_et.getText().toString().trim().length()>0&&real_name_et.getText().toString().trim().length()>0){
						ok_btn.setEnabled(true);
					}
				}
				// Runs after either side's success, so with only side 1 done the stored value is
				// "<avtar1>,null", because string concatenation turns null into "null".
				IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
				provider.updateUserAvatar(iUserId, avtar1+","+avtar2);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
			}
		}

		/**
		 * 解析Json数据
		 * */
		private void parseJsonResult(int position) {
			// If result is null or empty, nothing is parsed and the side keeps its previous
			// values, including an Id from an earlier upload.
			if(result != null && result.length > 0){

				String json = result[0];
				Log.d("json", json);
				try {
					// The expected reply is {"Data":[{"FileId","FilePath","FileExt","Id"}]}.
					// getString throws on a missing key, which leads to the catch below.
					JSONObject data = new JSONObject(json);
					JSONArray jSONArray = data.getJSONArray("Data");
					// Only the first entry of "Data" is read. If the array is empty, opt returns
					// null and the exception is caught, and the fields for this side are cleared.
					JSONObject jsonobject = (JSONObject) jSONArray.opt(0);
					if(position == 1){
						name1 =  jsonobject.getString("FileId");
						path1 =  jsonobject.getString("FilePath");
						houZhui1 =  jsonobject.getString("FileExt");
						Id1 =  jsonobject.getString("Id");
					}else if(position ==2){
						name2 =  jsonobject.getString("FileId");
						path2 =  jsonobject.getString("FilePath");
						houZhui2 =  jsonobject.getString("FileExt");
						Id2 =  jsonobject.getString("Id");
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (position == 1) {
						// All four fields for the side are cleared together, so the Id null check
						// in onPostExecute reports the failure.
						name1 = path1 = houZhui1 = Id1 = null;
					} else if (position == 2) {
						name2 = path2 = houZhui2 = Id2 = null;
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the dialog is dismissed and before the base class tears down.
		isActivityFinishing = true;
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 显示图片来源选择菜单
	 */
	private void showImageMenuDialog( final int position) {
		// idx in the callback is zero-based: 0 is the camera, 1 is the gallery, and 2 (cancel)
		// falls through both branches and does nothing.
		List<DialogUtils.Menu> menuList = new ArrayList<DialogUtils.Menu>();
		menuList.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
		menuList.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
		menuList.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0, R.drawable.shape_radius_single));

		DialogUtils.showPopupMenuFromBottom(this, menuList, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int idx, DialogUtils.Menu menu) {
				Intent intent;
				if (idx == 0) {
					if(position == 1){
						// A fresh output path is chosen and passed as EXTRA_OUTPUT, so the camera
						// writes the full image to a file this class already knows.
						takePhotoSavePath1 = AttLocalPath.getTakePictureOutPath();
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath1)));
						startActivityForResult(intent, INTENT_TAKE_PHOTO_REQUEST_CODE_1);
					}else if(position == 2){
						takePhotoSavePath2 = AttLocalPath.getTakePictureOutPath();
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath2)));
						startActivityForResult(intent, INTENT_TAKE_PHOTO_REQUEST_CODE_2);
					}
				} else if (idx == 1) {
					if(position == 1){
						// The gallery also gets a fresh path; the picked file is later copied
						// there, so compression works on the copy and not on the gallery original.
						takePhotoSavePath1 = AttLocalPath.getTakePictureOutPath();
						intent = new Intent(Intent.ACTION_PICK,null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						CorpAuthenticationUpCardActivity.this.startActivityForResult(intent, INTENT_FILE_IMAGE_REQUEST_CODE_1);
					}else if(position == 2){
						takePhotoSavePath2 = AttLocalPath.getTakePictureOutPath();
						intent = new Intent(Intent.ACTION_PICK,null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						CorpAuthenticationUpCardActivity.this.startActivityForResult(intent, INTENT_FILE_IMAGE_REQUEST_CODE_2);
					}

				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and in that case super.onActivityResult is not
		// called either.
		if (resultCode == RESULT_OK) {
			if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE_1) {
				// A camera shot first goes to SendPictureActivity with the path; its result comes
				// back on request code 31 or 32.
				Intent intent = new Intent();
				intent.setClass(this, SendPictureActivity.class);
				intent.putExtra(SendPictureActivity.PARAM_IMG_PATH, takePhotoSavePath1);
				startActivityForResult(intent, INTENT_PHOTO_REQUEST_CODE_1);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
			} else if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE_2) {
				Intent intent = new Intent();
				intent.setClass(this, SendPictureActivity.class);
				intent.putExtra(SendPictureActivity.PARAM_IMG_PATH, takePhotoSavePath2);
				startActivityForResult(intent, INTENT_PHOTO_REQUEST_CODE_2);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
			}else if (requestCode == INTENT_FILE_IMAGE_REQUEST_CODE_1) {
				// The picked URI is resolved to a file path and copied to takePhotoSavePath1. A
				// copy exception is only printed; the exists check then catches a failed copy, and
				// a null path is rejected as well.
				Uri uri = data.getData();
				String str = getRealPathFromURI(uri);

				try { FileUtil.copyFile(str, takePhotoSavePath1); } catch (Exception e) { e.printStackTrace(); }
				if (str == null || !new File(takePhotoSavePath1).exists()) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
					return;
				}
				// The copy is compressed in place, then decoded for the preview, then uploaded.
				BitmapUtils.compressImage(takePhotoSavePath1);
				Log.d("path", str);
				Log.d("path to str ", str);
				id_positive.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath1));
				uploadFile(1);
			} else if (requestCode == INTENT_FILE_IMAGE_REQUEST_CODE_2) {
				Uri uri = data.getData();
				String str = getRealPathFromURI(uri);
				// Same gallery flow as side 1, using takePhotoSavePath2 and id_negative.
				try { FileUtil.copyFile(str, takePhotoSavePath2); } catch (Exception e) { e.printStackTrace(); }
				if (str == null || !new File(takePhotoSavePath2).exists()) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
					return;
				}
				BitmapUtils.compressImage(takePhotoSavePath2);
				Log.d("path", str);
				Log.d("path to str ", str);
				id_negative.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath2));
				uploadFile(2);
			} else if (requestCode == INTENT_PHOTO_REQUEST_CODE_1) {
				// The path returned in SendPictureActivity's "output" extra replaces the one given
				// to the camera.
				takePhotoSavePath1 = data.getStringExtra("output");

				BitmapUtils.compressImage(takePhotoSavePath1);
				id_positive.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath1));
				uploadFile(1);
			} else if (requestCode == INTENT_PHOTO_REQUEST_CODE_2) {
				takePhotoSavePath2 = data.getStringExtra("output");

				BitmapUtils.compressImage(takePhotoSavePath2);
				id_negative.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath2));
				uploadFile(2);
			}
			// Reached only for RESULT_OK results.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Returns the URI path directly if it already looks like an image file path; otherwise it
	 * reads the MediaStore DATA column. For example, "/storage/DCIM/a_1.jpg" matches and is
	 * returned, while "/external/images/media/42" is queried.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String filterStr = contentUri.getPath();
		Pattern pat = Pattern
				.compile("(?i)/[/0-9a-zA-Z_\\(\\)]+\\.(?:JPG|jpg|png|PNG)");
		boolean matcher = pat.matcher(filterStr).matches();
		String res = null;
		if (!matcher) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(contentUri, proj, null,
					null, null);
			// An empty cursor leaves res null, and the caller rejects a null path.
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
			cursor.close();
		} else {
			res = filterStr;
		}
		return res;
	}

	/**
	 * Saves the card over XMPP in the background and reports the outcome on the UI thread.
	 */
	private class ModifyTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = new CProgressDialog(CorpAuthenticationUpCardActivity.this, collector);
			progressDialog.setMsg("正在保存...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			Log.d("onPostExecute", aBoolean + "");
			if (progressDialog != null) progressDialog.dismiss();
			// On success it shows a toast and closes the screen. On failure it only dismisses the
			// dialog and stays open, with no message.
			if (aBoolean) {
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (progressDialog != null) progressDialog.dismiss();
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			XmppManager xmppMgr = XmppManager.getInstance();
			// Prepares the XMPP session before the connection state is checked.
			xmppMgr.xmppPreExecute(new XmppManager.XmppParams());
			Boolean result = false;
			// Without a connected and authenticated session, no packet is sent and false is
			// returned.
			if (xmppMgr.isConnected() && xmppMgr.isAuthenticated()) {
				XMPPConnection connection = XmppManager.getInstance().getConnection();
				new IDPacket();
				CardPacket packet = new CardPacket();
				// The collector is filtered on this packet's id and registered before sending, so
				// the reply cannot arrive unobserved.
				collector = connection.createPacketCollector(
						new PacketIDFilter(packet.getPacketID()));
				packet.setType(IQ.IqType.SET);
				packet.setIscard(1);
				packet.setUserid(""+iUserId);

				CardInfo item = new CardInfo();

				// The ids are joined with a comma, for example "101,102"; a null id becomes the
				// text "null".
				item.setCardimages(Id1 +","+Id2);
				item.setId("0");
				item.setIsdel("0");
				item.setIshide("0");
				item.setOrgname("");
				item.setTitle(title);
				item.setOrgname(orgname);

				packet.addItem(item);

				connection.sendPacket(packet);
				// Waits up to Smack's reply timeout and gets null on timeout. The collector is
				// cancelled either way so it stops gathering packets.
				IQ resultIQ = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				collector.cancel();
				// Any reply that is not of type ERROR counts as a successful save.
				if (resultIQ != null && resultIQ.getType() != IQ.IqType.ERROR) {
					System.out.println(resultIQ.toXML());
					result = true;
				}
			}
			return result;
		}
	}

}
