/*
 * Lets the user attach a contract image for identity verification and then submit the verification
 * record over XMPP. A tap on the image or add button opens a bottom menu; the camera path goes
 * through SendPictureActivity, and the gallery path copies the picked file. Both then show the
 * image at takePhotoSavePath and upload it through AttachmentManager. UploadTaskResult parses the
 * server reply into avtar and enables the OK button. ModifyTask then sends an IQ SET with the id
 * number, name and avtar, and closes the screen when a non-error reply arrives. progressDialog is
 * shared by both the upload and the save step.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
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

public class CmtAuthenticationUpContractActivity extends BaseFragmentActivity implements View.OnClickListener {
	private UIHeaderBarView mHeader;
	private Button ok_btn, add_contract_btn;
	private TextView auth_require_tv, tip_tv, up_contract_tv;
	private ImageView contract_img;
	/**
	 * Assigned on the background thread in ModifyTask, so it is null when the OK click builds its
	 * dialog.
	 */
	private PacketCollector collector;
	private CProgressDialog progressDialog;
	/**
	 * avtar holds the uploaded file reference built from the upload reply; it stays null until an
	 * upload parses successfully, and ModifyTask sends whatever it holds.
	 */
	private String avtar, idnumber, idname;
	private String path, houZhui, name;
	private int iUserId;

	/**
	 * Request codes for startActivityForResult
	 */
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE = 1;
	public static final int INTENT_FILE_IMAGE_REQUEST_CODE = 2;
	/**
	 * Used for the SendPictureActivity step that runs after the camera returns, before the upload.
	 */
	public static final int INTENT_PHOTO_REQUEST_CODE = 3;

	/**
	 * Local file that every upload reads from; both the camera and gallery paths must leave the
	 * image here before uploadFile runs.
	 */
	private String takePhotoSavePath;
	private AttachmentManager attachmentManager;
	/**
	 * Passed to AttachmentManager in onCreate; it delivers upload callbacks to UploadTaskResult.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_up_contract);
		// Both extras come from the starting Intent; idname is required, since initview takes a
		// substring of it.
		idnumber = getIntent().getStringExtra("idnumber");
		idname = getIntent().getStringExtra("idname");
		initview();
		initOnClickLitener();

		iUserId = XmppManager.getInstance().getUserId();
		attachmentManager = new AttachmentManager(CmtAuthenticationUpContractActivity.this, sHandler);
	}

	private void initview() {
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		auth_require_tv = (TextView) findViewById(R.id.auth_require_tv);
		add_contract_btn = (Button) findViewById(R.id.add_contract_btn);
		up_contract_tv = (TextView) findViewById(R.id.up_contract_tv);
		contract_img = (ImageView) findViewById(R.id.contract_img);
		tip_tv = (TextView) findViewById(R.id.tip_tv);

		// Drops the first character and prefixes "*", so "Zhang" shows as "*hang" inside the tip
		// text's format slot; a null or empty idname throws here.
		String nameHtml = "<font color='#0A5EB8'>*" + idname.substring(1) + "</font>";
		tip_tv.setText(Html.fromHtml(String.format(tip_tv.getText().toString(), nameHtml)));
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
		add_contract_btn.setOnClickListener(this);
		contract_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_contract_btn:
			case R.id.contract_img:
				showImageMenuDialog();

				break;

			case R.id.ok_btn:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// collector is still null or left over from a previous save at this point, because
				// ModifyTask only creates it in doInBackground.
				progressDialog = new CProgressDialog(CmtAuthenticationUpContractActivity.this, collector);
				progressDialog.setMsg("正在保存...");
				progressDialog.show();

				ModifyTask task = new ModifyTask();
				task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				break;

			case R.id.auth_require_tv:
				Intent intent = new Intent(getApplicationContext(), CmtAuthRequireActivity.class);

				intent.putExtra("type", 3);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	private void uploadFile() {
		// Replaces any dialog held in progressDialog; UploadTaskResult.onPostExecute and
		// authorityFailure dismiss this one.
		progressDialog = DialogUtils.showProgressDialog(CmtAuthenticationUpContractActivity.this, "图片上传中...");

		UploadTaskResult taskResult = new UploadTaskResult(0, "上传中...");

		taskResult.onPreExecute();


		HashMap<String, String> formParams = new HashMap<>();
		formParams.put("userId", String.valueOf(iUserId));
		formParams.put("client", "3");
		formParams.put("model", "11");
		formParams.put("origin", "0");
		// Reads the size at call time, so the image must already be copied or compressed into
		// takePhotoSavePath.
		formParams.put("size", String.valueOf(new File(takePhotoSavePath).length()));

		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";

		// taskResult receives the upload outcome through sHandler; its onPostExecute sets avtar
		// from the reply.
		UploadParam param = new UploadParam(0, iUserId, takePhotoSavePath, queryUrl, postUrl, formParams, taskResult);
		attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {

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

	/**
	 * 显示拍照菜单
	 */
	private void showImageMenuDialog() {
		List<DialogUtils.Menu> menus = new ArrayList<>();
		menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {

			@Override
			public void onMenuClicked(int menuId, DialogUtils.Menu menu) {
				// Launches the camera for menuId 0 and the gallery picker for menuId 1; any other
				// id does nothing.
				if (menuId == 0) {
					takePhotoSavePath = AttLocalPath.getTakePictureOutPath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
					// The camera writes straight to this file, so the result Intent carries no
					// data and takePhotoSavePath is reused on return.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
					startActivityForResult(intent, INTENT_TAKE_PHOTO_REQUEST_CODE);
				} else if (menuId == 1) {
					// The gallery picker does not write here; onActivityResult later copies the
					// chosen file to this path.
					takePhotoSavePath = AttLocalPath.getTakePictureOutPath();
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, INTENT_FILE_IMAGE_REQUEST_CODE);

				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE) {
				// The camera result data is replaced with a new Intent that sends the saved photo
				// to SendPictureActivity, which answers with INTENT_PHOTO_REQUEST_CODE.
				data = new Intent();
				data.setClass(this, SendPictureActivity.class);
				data.putExtra(SendPictureActivity.PARAM_IMG_PATH, takePhotoSavePath);
				startActivityForResult(data, INTENT_PHOTO_REQUEST_CODE);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
			}
			else if (requestCode == INTENT_FILE_IMAGE_REQUEST_CODE) {
				Uri imageFileUri = data.getData();
				String path = URIUtil.getRealPathFromUri(getApplicationContext(), imageFileUri);
				// If the copy fails, the method returns early, so no preview or upload happens for
				// that pick.
				try { FileUtil.copyFile(path, takePhotoSavePath); } catch (Exception e) { e.printStackTrace(); super.onActivityResult(requestCode, resultCode, data); return; }
				Log.d("path", String.valueOf(path));
				Log.d("path to str ", String.valueOf(path));
				contract_img.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath));
				add_contract_btn.setVisibility(View.GONE);
				uploadFile();

			} else if (requestCode == INTENT_PHOTO_REQUEST_CODE) {
				// SendPictureActivity returns the final image path under "output"; it is
				// compressed in place before it is shown and uploaded.
				takePhotoSavePath = data.getStringExtra("output");
				BitmapUtils.compressImage(takePhotoSavePath);
				contract_img.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath));
				add_contract_btn.setVisibility(View.GONE);
				uploadFile();
			}
			// Only reached for RESULT_OK; cancelled or failed results skip all handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class ModifyTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Recreates the dialog that onClick just showed, so one save dismisses the first one
			// and keeps this one.
			progressDialog = new CProgressDialog(CmtAuthenticationUpContractActivity.this, collector);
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
			boolean b = false;
			final XmppManager xmpp = XmppManager.getInstance();
			// Gives XmppManager a chance to prepare the connection; the packet is only sent if it
			// is then both connected and authenticated, otherwise the result is false.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection conn = XmppManager.getInstance().getConnection();
				IDPacket packet = new IDPacket();
				IDPacket collectPacket = new IDPacket();
				// The collector is registered for this packet's id before sending, so a fast reply
				// is not lost.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				packet.setType(IQ.IqType.SET);
				packet.setIdstate("3");
				packet.setIdtype("3");
				packet.setIdnumber(idnumber);
				// avtar is null unless an upload succeeded, so the server receives whatever the
				// last upload produced.
				packet.setIdimageid(avtar);
				packet.setIdname(idname);
				conn.sendPacket(packet);
				// Blocks until a reply or the Smack reply timeout; a null reply or an ERROR type
				// yields false.
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				collector.cancel();
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return b;
				}
				System.out.println(response.toXML());
				b = true;
			}
			return b;
		}

	}

	class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
		protected UploadTaskResult(int requestId, String message, long... datas) {
			super(requestId, message, datas);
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
			// The first handler datum equal to 1 is treated as a successful transfer; any other
			// value shows the failure tip.
			if (data[0] == 1) {
				parseJsonResult();
				// The reference is path + id + extension, e.g. "/f/" + "ab12" + ".jpg" gives
				// "/f/ab12.jpg"; if any part is missing, avtar becomes null and the failure tip
				// shows.
				avtar = (path != null && name != null && houZhui != null) ? path + name + houZhui : null;
				System.out.println(avtar);
				if (avtar != null && avtar.length() > 0) {
					ok_btn.setEnabled(true);
					up_contract_tv.setText("上传成功");
				} else {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
				}
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
			}
		}

		private void parseJsonResult() {
			if (result != null && result.length > 0) {
				String json = result[0];
				Log.d("json", json);
				try {

					JSONObject j = new JSONObject(json);
					// Expects {"Data":[{"FileId":...,"FilePath":...,"FileExt":...}]}. An empty
					// array makes opt(0) null, and that throw is caught. On any caught error,
					// name, path and houZhui keep the values they held before.
					JSONArray array = j.getJSONArray("Data");
					j = (JSONObject) array.opt(0);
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
