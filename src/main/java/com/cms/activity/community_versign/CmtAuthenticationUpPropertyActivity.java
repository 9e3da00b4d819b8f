/*
 * Lets the user attach a photo of a property document, upload it, and then submit an identity
 * verification request over XMPP. The add button opens a bottom menu. A camera shot goes through
 * SendPictureActivity and is compressed, while an album pick is copied into the same output path,
 * and both then call uploadFile. UploadTaskResult parses the server's JSON reply into path, name
 * and houZhui and joins them into avtar. Pressing ok_btn runs ModifyTask, which sends an IDPacket
 * carrying idnumber, idname and avtar and finishes the activity when a non-error reply arrives
 * within the reply timeout.
 */
package com.cms.activity.community_versign;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SendPictureActivity;
import com.cms.common.FileUtil;
import com.cms.activity.utils.URIUtil;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.BitmapUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.IDPacket;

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

public class CmtAuthenticationUpPropertyActivity extends BaseFragmentActivity
		implements View.OnClickListener {
	/**
	 * Collects the reply to ModifyTask's IQ by packet ID. It is assigned on the background thread
	 * and handed to each new CProgressDialog.
	 */
	private PacketCollector collector;
	private CProgressDialog progressDialog;// 进度对话框
	private UIHeaderBarView mHeader;
	private Button ok_btn;
	private TextView auth_require_tv;
	/**
	 * Filled from the launching intent's extras in onCreate and sent unchanged in the IDPacket.
	 */
	private String idnumber;
	private String idname;// 提交时
	private String avtar;// 提交时
	private String name;// 图片名称
	private String houZhui;// 后缀名
	private ImageView property_img;
	private Button add_property_btn;
	private TextView up_property_tv;
	private TextView tip_tv;
	/**
	 * Target file for both image sources: the camera writes here, an album pick is copied here,
	 * and uploadFile reads the size and contents from it. After SendPictureActivity returns, it is
	 * replaced by that activity's output path.
	 */
	private String takePhotoSavePath;
	/**
	 * Server path of the uploaded file, set by parseJsonResult; it is not the local path variable
	 * in onActivityResult.
	 */
	private String path;
	/**
	 * Request codes told apart in onActivityResult. Code 3 is the SendPictureActivity step that
	 * follows a camera shot.
	 */
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE = 1;
	public static final int INTENT_FILE_IMAGE_REQUEST_CODE = 2;
	public static final int INTENT_PHOTO_REQUEST_CODE = 3;
	private int iUserId;
	private AttachmentManager attachmentManager;
	/** 附件模块消息处理 **/
	private final AttachmentHandler sHandler = new AttachmentHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_up_property);
		idnumber = getIntent().getStringExtra("idnumber");
		idname = getIntent().getStringExtra("idname");
		initview();
		initOnClickLitener();
		iUserId = XmppManager.getInstance().getUserId();
		attachmentManager = new AttachmentManager(this, sHandler);
	}

	private void initview() {
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		auth_require_tv = (TextView) findViewById(R.id.auth_require_tv);
		property_img = (ImageView) findViewById(R.id.property_img);
		up_property_tv = (TextView) findViewById(R.id.up_property_tv);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		add_property_btn = (Button) findViewById(R.id.add_property_btn);

		// Masks the first character and shows the rest in blue, so "abc" becomes "*bc". idname
		// must be non-null and non-empty, or substring throws.
		String nameHtml = "<font color='#0A5EB8'>*" + idname.substring(1)
				+ "</font>";
		// The layout's tip text is used as the format string, so the masked name appears only if
		// that text holds a placeholder.
		tip_tv.setText(Html.fromHtml(String.format(tip_tv.getText().toString(),
				nameHtml)));
	}

	private void initOnClickLitener() {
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
		add_property_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows a saving dialog, then starts ModifyTask on the dual-thread executor. The task's
		// onPreExecute dismisses this dialog and shows a new one.
		case R.id.ok_btn:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new CProgressDialog(this, collector);
			progressDialog.setMsg("正在保存...");
			progressDialog.show();
			new ModifyTask().executeOnExecutor(
					ThreadUtils.DUAL_THREAD_EXECUTOR, new String[] {});

			break;
		case R.id.auth_require_tv:
			Intent intent = new Intent(getApplicationContext(),
					CmtAuthRequireActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.add_property_btn:
			showImageMenuDialog();
			break;
		default:
			break;
		}
	}

	private void showImageMenuDialog() {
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
					public void onMenuClicked(int position, DialogUtils.Menu menu) {
						// Positions follow the menu order: 0 is the camera and 1 is the album. The
						// cancel entry at 2 does nothing here.
						if (position == 0) {
							// The camera is given a fresh output file, so the full image is
							// written there instead of being returned in the intent.
							takePhotoSavePath = AttLocalPath
									.getTakePictureOutPath();
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(takePhotoSavePath)));
							startActivityForResult(intent,
									INTENT_TAKE_PHOTO_REQUEST_CODE);
						} else if (position == 1) {
							// The album flow also reserves an output path, because the picked file
							// is copied there before the upload.
							takePhotoSavePath = AttLocalPath
									.getTakePictureOutPath();
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent,
									INTENT_FILE_IMAGE_REQUEST_CODE);
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored entirely, including the call to super.
		if (resultCode == RESULT_OK) {
			if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE) {
				data = new Intent();
				data.setClass(this, SendPictureActivity.class);
				data.putExtra(SendPictureActivity.PARAM_IMG_PATH,
						takePhotoSavePath);
				startActivityForResult(data, INTENT_PHOTO_REQUEST_CODE);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.none);

			} else if (requestCode == INTENT_FILE_IMAGE_REQUEST_CODE) {
				Uri uri = data.getData();
				// Turns the content URI into a file path and copies that file to
				// takePhotoSavePath. If the copy fails, the method returns without showing or
				// uploading anything.
				String path = URIUtil.getRealPathFromUri(
						getApplicationContext(), uri);
				try { FileUtil.copyFile(path, takePhotoSavePath); } catch (Exception e) {
					e.printStackTrace();
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
				Log.d("path", path);
				Log.d("path to str ", path);

				// The image is decoded from the copy. Album picks are not passed to compressImage,
				// unlike camera shots.
				property_img.setImageBitmap(BitmapFactory
						.decodeFile(takePhotoSavePath));
				// The add button is hidden once a picture is chosen and is never shown again on
				// this screen.
				add_property_btn.setVisibility(View.GONE);
				uploadFile();
			} else if (requestCode == INTENT_PHOTO_REQUEST_CODE) {
				// SendPictureActivity returns the final image path in the "output" extra, which
				// replaces the camera path before compression, display and upload.
				takePhotoSavePath = data
						.getStringExtra("output");
				BitmapUtils.compressImage(takePhotoSavePath);
				property_img.setImageBitmap(BitmapFactory
						.decodeFile(takePhotoSavePath));
				add_property_btn.setVisibility(View.GONE);
				uploadFile();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 上传文件
	 */
	private void uploadFile() {
		// This dialog stays up until UploadTaskResult.onPostExecute or authorityFailure dismisses
		// it.
		progressDialog = DialogUtils.showProgressDialog(
				CmtAuthenticationUpPropertyActivity.this, "图片上传中...");
		// 上传
		UploadTaskResult uploadTaskResult = new UploadTaskResult(0, "上传中...");
		uploadTaskResult.onPreExecute();

		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(iUserId));
		formParams.put("client", "3");
		formParams.put("model", "11");
		formParams.put("origin", "0");
		// size is the file's length in bytes at this moment, for example 245760 for a 240 KB
		// image.
		formParams.put("size", String.valueOf(new File(takePhotoSavePath)
				.length()));

		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		UploadParam param = new UploadParam(0, iUserId, takePhotoSavePath,
				queryUrl, postUrl, formParams, uploadTaskResult);
		attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {

			@Override
			public void authoritySuccess(String filetoken, int tokemaxchunk) {
			}

			@Override
			public void authorityFailure() {
				// When authority fails, only the dialog is closed. No message is shown and avtar
				// keeps its earlier value.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 审查认证
	 **/
	private class ModifyTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new CProgressDialog(
					CmtAuthenticationUpPropertyActivity.this, collector);
			progressDialog.setMsg("正在保存...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.d("onPostExecute", "" + result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// On failure the activity stays open with no message, so ok can be pressed again.
			if (result) {
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean iresult = false;
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			// The connection is checked after xmppPreExecute. If it is still not connected and
			// authenticated, the task returns false without sending anything.
			if (!(xmppManager.isConnected() && xmppManager.isAuthenticated())) {
				return iresult;
			}
			XMPPConnection xmppConnection = XmppManager.getInstance()
					.getConnection();
			IDPacket packet = new IDPacket();
			new IDPacket();
			// The collector is registered before sending and filtered on this packet's ID, so a
			// fast reply is still caught.
			collector = xmppConnection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			// A SET IQ with idstate "3" and idtype "2". avtar is still null if no upload has
			// succeeded.
			packet.setType(IQ.IqType.SET);
			packet.setIdstate("3");
			packet.setIdtype("2");
			packet.setIdnumber(idnumber);
			// 提交时
			packet.setIdimageid(avtar);
			packet.setIdname(idname);
			xmppConnection.sendPacket(packet);
			// nextResult waits up to Smack's reply timeout and returns null if nothing arrives.
			IQ iQ = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			collector.cancel();
			// Any non-error reply counts as success. A timeout (null) or an ERROR type counts as
			// failure.
			if (iQ != null && iQ.getType() != IQ.IqType.ERROR) {
				System.out.println(iQ.toXML());
				iresult = true;
			}
			return iresult;
		}
	}

	/**
	 * Receives the upload outcome from the attachment module. Its onPostExecute turns the server
	 * reply into avtar and unlocks ok_btn.
	 */
	class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadTaskResult(int localId, String fileName,
				long... afterParams) {
			super(localId, fileName, afterParams);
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

			// data[0] equal to 1 is treated as a successful upload. Any other value shows the
			// failure tip.
			if (data[0] == 1) {
				parseJsonResult();
				if (name == null || path == null || houZhui == null) {
					DialogUtils.showTips(CmtAuthenticationUpPropertyActivity.this
							.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "上传失败");
					return;
				}
				// Joins the server path, file id and extension, for example "/att/" + "1024" +
				// ".jpg" gives "/att/1024.jpg". ModifyTask sends this as idimageid.
				avtar = path + name + houZhui;
				System.out.println(avtar);
				up_property_tv.setText("上传成功");
				// All three parts are non-null here, so avtar is non-null. The button is enabled
				// unless all three parts are empty.
				if (avtar != null && avtar.length() > 0) {
					ok_btn.setEnabled(true);
				}

			} else {
				DialogUtils.showTips(CmtAuthenticationUpPropertyActivity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "上传失败");
			}
		}

		/**
		 * 解析服务器端返回的JSON
		 */
		private void parseJsonResult() {
			// Only the first response string is parsed. With no response, name, path and houZhui
			// stay null.
			name = null;
			path = null;
			houZhui = null;
			if (result != null && result.length > 0) {
				String json = result[0];
				Log.d("json", json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A missing "Data" key or bad JSON throws here, and the catch leaves all three
					// fields null.
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					// opt returns null for an empty Data array. The following getString then
					// throws, the catch absorbs it, and the fields left unset stay null.
					JSONObject jobj = (JSONObject) jsonArray.opt(0);

					// If a later key is missing, getString throws after the earlier fields were
					// set. The null check in onPostExecute then rejects the partial result.
					name = jobj.getString("FileId");
					path = jobj.getString("FilePath");
					houZhui = jobj.getString("FileExt");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
