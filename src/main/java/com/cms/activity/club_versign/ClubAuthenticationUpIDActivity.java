/*
 * Collects two images for an identity check, a front and a back, and then submits them with an ID
 * number and name. For each slot (1 or 2) the user takes a photo or picks one from the gallery.
 * The image is shown in that slot's ImageView and uploaded through AttachmentManager.
 * UploadTaskResult parses the upload reply into a server reference for the slot. The OK button is
 * accepted only once both references exist, and ModifyTask then sends them in an XMPP IQ SET
 * packet and waits for the reply. The slot number chooses the request codes, path fields, views
 * and reference fields at every step.
 */
package com.cms.activity.club_versign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SendPictureActivity;
import com.cms.activity.community_versign.CmtAuthRequireActivity;
import com.cms.common.ThreadUtils;
import com.cms.common.FileUtil;
import com.cms.activity.utils.URIUtil;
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
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.IDPacket;
import com.cms.xmpp.packet.model.IDInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClubAuthenticationUpIDActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	/**
	 * Codes ending in _1 belong to slot 1 (id_positive) and codes ending in _2 to slot 2
	 * (id_negative). Camera codes 11/12 lead on to SendPictureActivity, whose result returns under
	 * 31/32. Gallery codes 21/22 return directly. All six values differ, so onActivityResult can
	 * tell both the slot and the step.
	 */
	public static final int INTENT_PHOTO_REQUEST_CODE_1 = 31;
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_1 = 11;
	public static final int INTENT_FILE_IMAGE_REQUEST_CODE_1 = 21;
	
	public static final int INTENT_PHOTO_REQUEST_CODE_2 = 32;
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_2 = 12;
	public static final int INTENT_FILE_IMAGE_REQUEST_CODE_2 = 22;

	public static String tempLocalFacePath = BaseApplication.getTempRootDir()
			+ "/face/temp/";
	
	/**
	 * Each path is assigned when a menu item is chosen and may be replaced by the picture screen's
	 * output. uploadFile reads it, so it must be set before uploadFile runs for that slot.
	 */
	private String takePhotoSavePath1;
	private String takePhotoSavePath2;

	private AttachmentManager attachmentManager;
	/**
	 * Passed to AttachmentManager in onCreate; upload outcomes come back through it to
	 * UploadTaskResult.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();

	private CProgressDialog progressDialog;

	/**
	 * Assigned in ModifyTask.doInBackground. ModifyTask.onPreExecute runs first and hands
	 * CProgressDialog whatever value the field holds at that moment, which is null on the first
	 * submit.
	 */
	private PacketCollector collector;
	
	private UIHeaderBarView mHeader;
	private Button ok_btn;
	private TextView auth_require_tv;

	private Button id_positive_btn, id_negative_btn;
	private TextView up_id_tv_1, up_id_tv_2;
	private ImageView id_negative, id_positive;
	/**
	 * avtar1/avtar2 are each slot's server reference and stay null until that slot's upload
	 * succeeds. The OK button checks both. houZhui1/houZhui2 hold the parsed FileExt values.
	 */
	private String idnumber, idname,avtar1,avtar2,houZhui1,houZhui2;
	/**
	 * path1/path2 and name1/name2 hold the FilePath and FileId values that parseJsonResult reads
	 * from the upload reply.
	 */
	private String path1, path2,name1,name2;
	private boolean isActivityFinishing;
	/**
	 * Read once in onCreate. It is sent as userId with every upload and used as the key for the
	 * avatar update.
	 */
	private int iUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_up_id);

		Intent intent = getIntent();
		// Taken from the launching Intent and sent unchanged in the IDPacket; each is null if the
		// extra is absent.
		idnumber = intent.getStringExtra("idnumber");
		idname = intent.getStringExtra("idname");
		this.attachmentManager = new AttachmentManager(this, this.sHandler);
		iUserId = XmppManager.getInstance().getUserId();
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
		up_id_tv_2= (TextView) findViewById(R.id.up_id_tv_2);
	}

	/**
	 * 初始化事件监听
	 */
	private void initOnClickLitener() {

		// Only the back button acts, closing the screen; the other header callbacks are empty.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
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
			Intent intent_require = new Intent(getApplicationContext(),
					CmtAuthRequireActivity.class);
			// Passes type 1 so CmtAuthRequireActivity can tell which requirements to show.
			intent_require.putExtra("type", 1);
			startActivity(intent_require);
			break;
		case R.id.id_positive_btn:
			showImageMenuDialog(1);
			break;
		case R.id.id_negative_btn:
			showImageMenuDialog(2);
			break;
		case R.id.ok_btn:
			// Submission is refused with a toast until both slots have server references.
			if (avtar1 == null || avtar2 == null) {
				Toast.makeText(getApplicationContext(), "请先上传身份证正反面",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs on ThreadUtils.DUAL_THREAD_EXECUTOR instead of AsyncTask's default serial
			// executor.
			new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog and builds form fields: the user id, fixed client/model/origin
	 * values and the file's byte size. It then hands these to AttachmentManager with the query and
	 * post URLs. The type becomes the UploadTaskResult position, so type 2 uploads
	 * takePhotoSavePath2 and later fills avtar2.
	 */
	private void uploadFile(final int type) {
		progressDialog = DialogUtils.showProgressDialog(this, "图片上传中...");

		UploadTaskResult taskResult = new UploadTaskResult(type, "上传中...");
		// Called directly here; this override only logs.
		taskResult.onPreExecute();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(iUserId));
		params.put("client", "3");
		params.put("model", "11");
		params.put("origin", "0");
	
		String path;
		if (type == 1) {
			path = takePhotoSavePath1;
		}else {
			path = takePhotoSavePath2;
		}
		File game1 = new File(path);
		// File.length() is 0 for a missing file, so a bad path is still sent as size "0".
		params.put("size", String.valueOf(game1.length()));

		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		UploadParam param = new UploadParam(0, iUserId, path, queryUrl, postUrl, params,
				taskResult);
		// Only the failure callback acts, dismissing the dialog. A successful upload is reported
		// through taskResult instead.
		AuthorityRunnable.OnAuthorityListener listener = new AuthorityRunnable.OnAuthorityListener() {
			@Override
			public void authoritySuccess(String fileToken, int position) {
			}

			@Override
			public void authorityFailure() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};
		this.attachmentManager.uploadFile(param, listener);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving the activity window.
		this.isActivityFinishing = true;
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		super.onDestroy();
	}

	// type为图片正反面标志
	private void showImageMenuDialog(final int type) {
		// The click index is zero-based: 0 is the camera, 1 is the gallery, and 2 (cancel) matches
		// no branch, so nothing happens.
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0,
				R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0,
				R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0,
				R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus,
				new DialogUtils.BottomPopupMenuEvent() {
					@Override
					public void onMenuClicked(int index, DialogUtils.Menu item) {
						if (index == 0) {
							if (type == 1) {
								// A fresh path is stored before launching the camera, because the
								// camera writes the full image to the EXTRA_OUTPUT file and
								// onActivityResult needs the same path.
								takePhotoSavePath1 = AttLocalPath
										.getTakePictureOutPath();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(takePhotoSavePath1)));// 照相片
								startActivityForResult(intent,
										INTENT_TAKE_PHOTO_REQUEST_CODE_1);
							} else if (type == 2) {
								takePhotoSavePath2= AttLocalPath
										.getTakePictureOutPath();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(takePhotoSavePath2)));// 照相片
								startActivityForResult(intent,
										INTENT_TAKE_PHOTO_REQUEST_CODE_2);
							}
							
						} else if (index == 1) {
							if (type == 1) {
								// For the gallery, the fresh path is the destination the chosen
								// image is copied to in onActivityResult.
								takePhotoSavePath1 = AttLocalPath
										.getTakePictureOutPath();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);// 相册选择照片
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent,
										INTENT_FILE_IMAGE_REQUEST_CODE_1);
							} else if (type == 2) {
								takePhotoSavePath2 = AttLocalPath
										.getTakePictureOutPath();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);// 相册选择照片
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent,
										INTENT_FILE_IMAGE_REQUEST_CODE_2);
							}
							
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled pick leaves the slot's preview and
		// reference as they were.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE_1) {
				// A captured photo is first opened in SendPictureActivity, and its result comes
				// back under INTENT_PHOTO_REQUEST_CODE_1.
				data = new Intent();
				data.setClass(ClubAuthenticationUpIDActivity.this,
						SendPictureActivity.class);
				data.putExtra(SendPictureActivity.PARAM_IMG_PATH,
						takePhotoSavePath1);
				startActivityForResult(data, INTENT_PHOTO_REQUEST_CODE_1);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
				
			}
			else if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE_2) {
				data = new Intent();
				data.setClass(ClubAuthenticationUpIDActivity.this,
						SendPictureActivity.class);
				data.putExtra(SendPictureActivity.PARAM_IMG_PATH,
						takePhotoSavePath2);
				startActivityForResult(data, INTENT_PHOTO_REQUEST_CODE_2);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.none);

			}else if (requestCode == INTENT_FILE_IMAGE_REQUEST_CODE_1) {
				// The content URI is resolved to a file path and copied into the slot's own path,
				// so the preview and upload use that copy. If the copy throws, a toast is shown
				// and the method returns before uploading.
				Uri uri = data.getData();
				String path = URIUtil.getRealPathFromUri(
						getApplicationContext(), uri);
				try { FileUtil.copyFile(path, takePhotoSavePath1); } catch (Exception e) { e.printStackTrace(); Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show(); return; }
				Log.d("path", path);

				String str = path;
				Log.d("path to str ", str);

				Bitmap bm = BitmapFactory.decodeFile(takePhotoSavePath1);
				id_positive.setImageBitmap(bm);
				uploadFile(1);
				
			}
			else if (requestCode == INTENT_FILE_IMAGE_REQUEST_CODE_2) {
				Uri uri = data.getData();
				String path = URIUtil.getRealPathFromUri(
						getApplicationContext(), uri);
				try { FileUtil.copyFile(path, takePhotoSavePath2); } catch (Exception e) { e.printStackTrace(); Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show(); return; }
				Log.d("path", path);

				String str = path;
				Log.d("path to str ", str);

				Bitmap bm = BitmapFactory.decodeFile(takePhotoSavePath2);
				id_negative.setImageBitmap(bm);
				uploadFile(2);
				
			}else if (requestCode == INTENT_PHOTO_REQUEST_CODE_1) {
				// The picture screen returns its final file path in the "output" extra, which
				// replaces the slot path. The image is compressed through BitmapUtils before it is
				// previewed and uploaded.
				takePhotoSavePath1 = data.getStringExtra("output");
				BitmapUtils.compressImage(takePhotoSavePath1);
				Bitmap bm = BitmapFactory.decodeFile(takePhotoSavePath1);
				id_positive.setImageBitmap(bm);
				uploadFile(1);
				
			}
			else if (requestCode == INTENT_PHOTO_REQUEST_CODE_2) {
				takePhotoSavePath2 = data.getStringExtra("output");
				BitmapUtils.compressImage(takePhotoSavePath2);
				Bitmap bm = BitmapFactory.decodeFile(takePhotoSavePath2);
				id_negative.setImageBitmap(bm);
				uploadFile(2);
				
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 提交身份认证信息
	private class ModifyTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new CProgressDialog(ClubAuthenticationUpIDActivity.this,
					collector);
			progressDialog.setMsg("正在保存...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.d("onPostExecute", result + "");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// On success the screen closes after a toast. On failure only the dialog is dismissed,
			// so the user can press OK again.
			if (result) {
				Toast.makeText(getApplicationContext(), "上传成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false when not connected or not authenticated, when no reply arrives within
			// the timeout, or when the reply type is ERROR.
			boolean flag = false;
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams arg = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(arg);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {

				XMPPConnection connection = XmppManager.getInstance()
						.getConnection();
				IDPacket idPacket = new IDPacket();
				new IDPacket();
				// The collector is filtered by this packet's ID and created before sending, so the
				// reply cannot arrive before anything is listening for it.
				collector = connection.createPacketCollector(new PacketIDFilter(
						idPacket.getPacketID()));
				idPacket.setType(IQ.IqType.SET);

				IDInfo idInfo = new IDInfo();

				idInfo.setIdstate("3");
				idInfo.setIdtype("2");
				idInfo.setIdnumber(idnumber);
				// Both image references go in one comma-joined field, front first and back
				// second, as the avatar update joins them.
				idInfo.setIdimageid(avtar1+","+avtar2);
				
				idInfo.setIdname(idname);
				idPacket.addItem(idInfo);

				connection.sendPacket(idPacket);
				// Blocks for up to the Smack reply timeout and yields null if nothing arrives;
				// cancel() then releases the collector.
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				collector.cancel();
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					flag = true;
					System.out.println(response.toXML());
				}
			}

			return flag;
		}
	};
	
	/**
	 * position is the slot number. data[0] == 1 marks a successful upload, and result holds the
	 * server reply text.
	 */
	class UploadTaskResult extends
	AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onPreExecute() {
			Log.d("UploadTaskResult===>", "onPreExecute");
		}

		@Override
		protected void onPostExecute() {
			Log.d("UploadTaskResult===>", "onPostExecute");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (data[0] == 1) {
				if (position == 1) {
					parseJsonResult(1);
					up_id_tv_1.setText("上传成功");
					// The reference is a plain concatenation with no separators: FilePath "P",
					// FileId "I", FileExt "E" give "PIE".
					avtar1=path1+name1+houZhui1;
					System.out.println(avtar1);
				}
				else if (position == 2) {
					parseJsonResult(2);
					up_id_tv_2.setText("上传成功");
					avtar2=path2+name2+houZhui2;
					System.out.println(avtar2);
				}
				IUserProvider userProvider = DBHelper.getInstance().getProvider(
						IUserProvider.class);
				// Runs after each successful upload. If the other slot is not uploaded yet, Java
				// string concatenation writes its part as "null", e.g. "PIE,null".
				userProvider.updateUserAvatar(iUserId, avtar1+","+avtar2);
			} else {
				DialogUtils.showTips(
						ClubAuthenticationUpIDActivity.this.getWindow()
								.getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "上传失败");
			}
		}

		/**
		 * Reads the first object of the "Data" array and stores its FileId, FilePath and FileExt
		 * for the given slot. Any exception is only printed, which leaves that slot's fields
		 * unchanged.
		 */
		private void parseJsonResult(int type) {
			if (result != null && result.length > 0) {
				String text = result[0];
				Log.d("json", text);
				try {
					JSONObject json = new JSONObject(text);

					JSONArray jsonArrayData = json.getJSONArray("Data");
					JSONObject jsonObj;

					// opt(0) returns null for an empty array; the following getString then throws,
					// and the catch below absorbs it.
					jsonObj = (JSONObject) jsonArrayData.opt(0);
					if (type == 1) {
						name1 = jsonObj.getString("FileId");
						path1 = jsonObj.getString("FilePath");
						houZhui1 = jsonObj.getString("FileExt");
					} else if(type == 2){
						name2 = jsonObj.getString("FileId");
						path2 = jsonObj.getString("FilePath");
						houZhui2 = jsonObj.getString("FileExt");
					}
				

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
