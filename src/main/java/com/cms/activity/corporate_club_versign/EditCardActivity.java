/*
 * Lets the user edit an existing card's organisation name, job title and two card images. onCreate
 * parses a Card from the "json" extra, splits its "|"-joined image ids and urls into the two slots
 * and shows the current images. Tapping an image goes through a bottom menu, the camera or
 * gallery, then onActivityResult, which compresses, displays and uploads the file.
 * UploadTaskResult stores the returned attachment ids in Id1/Id2. The ok button reads both text
 * fields and runs ModifyTask, which sends a SET CardPacket over XMPP and waits for the matching
 * reply.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Intent;
import android.database.Cursor;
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

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.activity.SendPictureActivity;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑名片页
 */
public class EditCardActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private UIHeaderBarView mHeader;

	private EmojiconEditText real_name_et, job_name_et;
	private Button id_positive_btn, id_negative_btn, ok_btn;
	private ImageView id_negative, id_positive;
	private TextView up_id_tv_1, up_id_tv_2;
	private CProgressDialog progressDialog;
	/**
	 * Set in onCreate from XmppManager; sent as userId in the upload form and in the CardPacket.
	 */
	private int iUserId;
	/**
	 * Filled by parseJsonResult from the reply's FileId, FilePath and FileExt; avtar1 is built
	 * from path1, name1 and houZhui1.
	 */
	private String name1;
	private String path1;
	private String houZhui1;
	private String avtar1;
	/**
	 * Attachment id for slot 1; it starts as the card's first stored id and is replaced by the
	 * "Id" of each successful upload. ModifyTask joins it with Id2.
	 */
	private String Id1;
	private String avtar2;

	private String name2;
	private String path2;
	private String houZhui2;
	private String Id2;
	private String idnumber;
	private String idname;
	/**
	 * Copied from the text fields on the UI thread when ok is tapped, then read by ModifyTask on
	 * its background thread.
	 */
	private String orgname;
	private String title;

	/**
	 * Request codes follow one scheme: 1x is the camera capture, 2x is the gallery pick and 3x is
	 * the SendPictureActivity result; the last digit is the image slot.
	 */
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_1 = 11;
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_2 = 12;
	public static final int INTENT_FILE_IMAGE_REQUEST_CODE_1 = 21;
	public static final int INTENT_FILE_IMAGE_REQUEST_CODE_2 = 22;
	public static final int INTENT_PHOTO_REQUEST_CODE_1 = 31;
	public static final int INTENT_PHOTO_REQUEST_CODE_2 = 32;
	private String json;

	/**
	 * Target file for slot 1, taken from AttLocalPath.getTakePictureOutPath before each camera or
	 * gallery launch. The camera writes here, and a gallery pick is copied here. After
	 * SendPictureActivity, this is replaced by that activity's output path.
	 */
	private String takePhotoSavePath1;
	private String takePhotoSavePath2;
	private final AttachmentHandler sHandler = new AttachmentHandler();
	/**
	 * 附件管理器
	 */
	private AttachmentManager attachmentManager;

	/** 暂存用户头像路径 */
	public static String tempLocalFacePath = BaseApplication
			.getTempRootDir() + "/face/temp/";;

	private boolean isActivityFinishing;
	private Card card;
	/**
	 * Assigned on ModifyTask's background thread and handed to each CProgressDialog built for
	 * saving.
	 */
	private PacketCollector collector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_card);

		json = getIntent().getStringExtra("json");
		if (json != null) {
			card = JSON.parseObject(json, Card.class);
		}

		// card is null when the extra is missing or parses to nothing; finishing here skips
		// initview, which dereferences card.
		if (card == null) {
			Toast.makeText(getApplicationContext(), "数据错误",
					Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			if (card.getCardimages() != null) {
				// Stored ids are "|"-separated, e.g. "a|b" gives Id1 "a" and Id2 "b", while "a"
				// sets only Id1.
				final String[] ids = card.getCardimages().split("\\|");
				if (ids != null && ids.length > 0) {
					Id1 = ids[0];
				}

				if (ids != null && ids.length > 1) {
					Id2 = ids[1];
				}
			}

			attachmentManager = new AttachmentManager(this, sHandler);
			iUserId = XmppManager.getInstance().getUserId();
			initview();
			initOnClickLitener();
		}

	}

	private void initview() {
		mHeader = (UIHeaderBarView) this
				.findViewById(R.id.personl_information_navigation_header);
		id_positive_btn = (Button) findViewById(R.id.id_positive_btn);
		id_negative_btn = (Button) findViewById(R.id.id_negative_btn);
		id_negative = (ImageView) findViewById(R.id.id_negative);
		id_positive = (ImageView) findViewById(R.id.id_positive);

		up_id_tv_1 = (TextView) findViewById(R.id.up_id_tv_1);
		up_id_tv_2 = (TextView) findViewById(R.id.up_id_tv_2);

		real_name_et = (EmojiconEditText) findViewById(R.id.real_name_et);
		job_name_et = (EmojiconEditText) findViewById(R.id.job_name_et);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(this);

		mHeader.setTitle("修改名片");
		mHeader.setButtonNextVisible(true);
		mHeader.setButtonNextText("取消");

		id_positive.setOnClickListener(this);
		id_negative.setOnClickListener(this);

		if (card.getOrgname() != null) {
			real_name_et.setText(card.getOrgname());
		}

		if (card.getTitle() != null) {
			job_name_et.setText(card.getTitle());
		}

		// cardimageurls uses the same "|" layout; entry 0 is loaded into id_positive and entry 1
		// into id_negative, both from HTTP_BASE/Attachment/DownloadPic/.
		String[] url = card.getCardimageurls().split("\\|");

		if (url != null && url.length > 0) {
			ImageLoader.getInstance().displayImage(
					PostUrls.HTTP_BASE + "/Attachment/DownloadPic/" + url[0],
					id_positive);
		}
		if (url != null && url.length >= 2) {
			ImageLoader.getInstance().displayImage(
					PostUrls.HTTP_BASE + "/Attachment/DownloadPic/" + url[1],
					id_negative);
		}

		// The header's next button is labelled 取消 and closes the screen without saving.
		mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void initOnClickLitener() {
		// The prev button also closes without saving; the next and last callbacks here do nothing.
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

		id_positive_btn.setOnClickListener(this);
		id_negative_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// id_positive maps to image slot 1 and id_negative to slot 2; the slot number picks the
		// path fields and request codes used later.
		case R.id.id_positive:
			showImageMenuDialog(1);
			break;
		case R.id.id_negative:
			showImageMenuDialog(2);
			break;
		case R.id.ok_btn:

			// Values are read here on the UI thread because ModifyTask reads the fields off the
			// main thread.
			title = job_name_et.getText().toString();
			orgname = real_name_et.getText().toString();

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new CProgressDialog(EditCardActivity.this,
					collector);
			progressDialog.setMsg("正在保存...");
			progressDialog.show();

			new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 回调方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any non-OK result, such as a cancelled camera, is ignored entirely, including the super
		// call.
		if (resultCode == RESULT_OK) {

			// 拍照返回
			if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE_1) {
				// The camera has already written to takePhotoSavePath1 via EXTRA_OUTPUT. The file
				// goes to SendPictureActivity, whose result returns under code 31.
				data = new Intent();
				data.setClass(this, SendPictureActivity.class);
				data.putExtra(SendPictureActivity.PARAM_IMG_PATH,
						takePhotoSavePath1);
				startActivityForResult(data, INTENT_PHOTO_REQUEST_CODE_1);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.none);

			} else if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE_2) {
				data = new Intent();
				data.setClass(this, SendPictureActivity.class);
				data.putExtra(SendPictureActivity.PARAM_IMG_PATH,
						takePhotoSavePath2);
				startActivityForResult(data, INTENT_PHOTO_REQUEST_CODE_2);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.none);

			}

			// 文件发送,原图
			else if (requestCode == INTENT_FILE_IMAGE_REQUEST_CODE_1) {
				// The picked content Uri is resolved to a file path and copied onto
				// takePhotoSavePath1, so compressImage works on the copy. If the copy fails, the
				// method returns before display and upload.
				Uri uri = data.getData();
				String path = getRealPathFromURI(uri);
				try { FileUtil.copyFile(path, takePhotoSavePath1); } catch (Exception e) { e.printStackTrace(); return; }

				BitmapUtils.compressImage(takePhotoSavePath1);

				Log.d("path", String.valueOf(path));
				Log.d("path to str ", String.valueOf(path));

				id_positive.setImageBitmap(BitmapFactory
						.decodeFile(takePhotoSavePath1));

				uploadFile(1);

			}

			else if (requestCode == INTENT_FILE_IMAGE_REQUEST_CODE_2) {
				Uri uri = data.getData();
				String path = getRealPathFromURI(uri);
				try { FileUtil.copyFile(path, takePhotoSavePath2); } catch (Exception e) { e.printStackTrace(); return; }

				BitmapUtils.compressImage(takePhotoSavePath2);

				Log.d("path", String.valueOf(path));
				Log.d("path to str ", String.valueOf(path));
				id_negative.setImageBitmap(BitmapFactory
						.decodeFile(takePhotoSavePath2));

				uploadFile(2);

			}

			// 拍照发送，原图
			else if (requestCode == INTENT_PHOTO_REQUEST_CODE_1) {
				// SendPictureActivity reports its file in "output"; that path replaces
				// takePhotoSavePath1, so the compress and upload steps use it.
				String output = data.getStringExtra("output");
				takePhotoSavePath1 = output;
				BitmapUtils.compressImage(takePhotoSavePath1);
				id_positive.setImageBitmap(BitmapFactory
						.decodeFile(takePhotoSavePath1));
				uploadFile(1);
			} else if (requestCode == INTENT_PHOTO_REQUEST_CODE_2) {
				String output = data.getStringExtra("output");
				takePhotoSavePath2 = output;
				BitmapUtils.compressImage(takePhotoSavePath2);

				id_negative.setImageBitmap(BitmapFactory
						.decodeFile(takePhotoSavePath2));
				uploadFile(2);
			}

			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**
	 * Returns the Uri's own path if it looks like an image file, otherwise the MediaStore DATA
	 * column, or null when the query has no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path = contentUri.getPath();
		String jpg = "JPG";
		String jpgSmall = "jpg";
		String png = "png";
		String pngBig = "PNG";

		// 如果contentUri直接为图片文件地址可直接打开，则直接使用contentUri.getPath()；
		Pattern pat = Pattern
				.compile("(?i)/[/0-9a-zA-Z_\\(\\)]+\\.(?:" + jpg + "|" + jpgSmall
						+ "|" + png + "|" + pngBig + ")");
		Matcher m = pat.matcher(path);
		if (m.matches()) {
			return path;
		}

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor.moveToFirst() == true) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(column_index);
		} else {
			path = null;
		}
		cursor.close();
		return path;
	}

	/**
	 * Slot 1 uploads takePhotoSavePath1; any other position uploads takePhotoSavePath2.
	 * UploadParam carries the query and post urls, the form fields and taskResult, whose
	 * onPostExecute handles the outcome. An authority failure only closes the dialog; an authority
	 * success does nothing here.
	 */
	private void uploadFile(int position) {
		// The single progressDialog field is shared with ModifyTask and UploadTaskResult, so only
		// the most recently assigned dialog gets dismissed.
		progressDialog = DialogUtils.showProgressDialog(this, "图片上传中...");

		// 请根据实际需求设定是否回调至当前线程
		UploadTaskResult taskResult = new UploadTaskResult(position, "上传中...");
		// step1、该方法为onCallback预处理接口，请在此处用于初始化上传进度对话框；思考：UI操作是否要执行在主UI线程中。
		taskResult.onPreExecute();

		// Http请求所需要的参数对
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(iUserId));
		formParams.put("client", "3");
		formParams.put("model", "11");
		formParams.put("origin", "0");
		String imagePath;
		if (position == 1) {
			imagePath = takePhotoSavePath1;
		} else {
			imagePath = takePhotoSavePath2;
		}

		// size is the file length in bytes, which java.io.File.length reports as 0 for a missing
		// file.
		formParams
				.put("size", String.valueOf(new java.io.File(imagePath).length()));

		// 服务器提供的上传附件接口、Http上传附件接口
		String QueryFile = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String Url = PostUrls.HTTP_BASE + "/Attachment/PostFile2";

		// 用于包装上传文件所需要的参数对
		UploadParam request = new UploadParam(0, iUserId, imagePath, QueryFile,
				Url, formParams, taskResult);

		// 调用上传逻辑【下一级调用细节】
		attachmentManager.uploadFile(request,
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

	/**
	 * Inherits position, data and result from BaseAttachmentHandlerResult; data[0] carries the
	 * upload status and result[0] the server's JSON reply.
	 */
	class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onPreExecute() {
			Log.d("UploadTaskResult===>", "onPreExecute");
		}

		@Override
		protected void onPostExecute() {
			// 用于关闭上传进度对话框
			Log.d("UploadTaskResult===>", "onPostExecute");

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Value:0上传失败，1上传成功
			if (data[0] == 1) {
				if (position == 1) {
					parseJsonResult(1);
					up_id_tv_1.setText("上传成功");
					// Joins the parsed pieces, e.g. path1 "p/", name1 "n" and houZhui1 ".jpg" give
					// "p/n.jpg".
					avtar1 = path1 + name1 + houZhui1;
					System.out.println(avtar1);
					// ok is enabled only when both slots have a non-empty id and both text fields
					// hold non-blank text. Nothing in this method disables it again.
					if (Id1 != null && Id1.length() > 0 && Id2 != null
							&& Id2.length() > 0
							&& job_name_et.getText().toString().trim().length() > 0 &&
							real_name_et.getText().toString().trim().length() >0
							) {
						ok_btn.setEnabled(true);
					}
					
				} else if (position == 2) {
					parseJsonResult(2);
					up_id_tv_2.setText("上传成功");
					avtar2 = path2 + name2 + houZhui2;
					System.out.println(avtar2);
					if (Id1 != null && Id1.length() > 0 && Id2 != null
							&& Id2.length() > 0
							&& job_name_et.getText().toString().trim().length() > 0 && 
							real_name_et.getText().toString().trim().length() >0) {
						ok_btn.setEnabled(true);
					}
				}

				// 更新本地数据库
				IUserProvider userProvider = DBHelper.getInstance().getProvider(
						IUserProvider.class);
				// Saves both slots to the local user record as "avtar1,avtar2".
				userProvider.updateUserAvatar(iUserId, avtar1 + "," + avtar2);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "上传失败");
			}
		}

		/**
		 * Takes the first element of the reply's "Data" array and reads FileId, FilePath, FileExt
		 * and Id in that order. Any exception is printed and stops the reads, so fields read
		 * before a missing key keep their new values. An empty array makes p null, so the first
		 * read throws and nothing changes.
		 */
		private void parseJsonResult(int i) {
			if (result != null && result.length > 0) {
				final String json = result[0];
				Log.d("json", json);
				try {
					JSONObject j = new JSONObject(json);
					JSONArray array = j.getJSONArray("Data");
					JSONObject p = (JSONObject) array.opt(0);

					if (i == 1) {
						name1 = p.getString("FileId");
						path1 = p.getString("FilePath");
						houZhui1 = p.getString("FileExt");
						Id1 = p.getString("Id");

					} else if (i == 2) {
						name2 = p.getString("FileId");
						path2 = p.getString("FilePath");
						houZhui2 = p.getString("FileExt");
						Id2 = p.getString("Id");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showImageMenuDialog(final int position) {
		List<DialogUtils.Menu> mlist = new ArrayList<DialogUtils.Menu>();
		// The callback index is the 0-based position in this list: 0 is the camera, 1 is the
		// gallery and 2 is cancel, which matches no branch and does nothing.
		mlist.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0,
				R.drawable.shape_radius_top));
		mlist.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0,
				R.drawable.shape_radius_bottom));
		mlist.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0, 0,
				R.drawable.shape_radius_single));

		DialogUtils.showPopupMenuFromBottom(this, mlist,
				new DialogUtils.BottomPopupMenuEvent() {

					@Override
					public void onMenuClicked(int index, DialogUtils.Menu menu) {
						if (index == 0) {// 拍照

							if (position == 1) {
								// A fresh output path is allocated per capture and passed as a
								// file Uri, so the camera writes the full image there rather than
								// returning a thumbnail.
								takePhotoSavePath1 = AttLocalPath
										.getTakePictureOutPath();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												takePhotoSavePath1)));
								startActivityForResult(intent,
										INTENT_TAKE_PHOTO_REQUEST_CODE_1);
							} else if (position == 2) {
								takePhotoSavePath2 = AttLocalPath
										.getTakePictureOutPath();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												takePhotoSavePath2)));
								startActivityForResult(intent,
										INTENT_TAKE_PHOTO_REQUEST_CODE_2);
							}

						} else if (index == 1) {// 从相册选择图片
							if (position == 1) {
								// The gallery branch also allocates a fresh path, which
								// onActivityResult uses as the copy destination.
								takePhotoSavePath1 = AttLocalPath
										.getTakePictureOutPath();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent,
										INTENT_FILE_IMAGE_REQUEST_CODE_1);
							} else if (position == 2) {
								takePhotoSavePath2 = AttLocalPath
										.getTakePictureOutPath();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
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

	/**
	 * 修改任务
	 */
	private class ModifyTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the dialog that onClick has just shown with a new one carrying the same
			// message.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new CProgressDialog(EditCardActivity.this,
					collector);
			progressDialog.setMsg("正在保存...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.d("onPostExecute", result + "");
			// 取消loading界面
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// On success the screen closes; on failure it stays open, so the user can tap ok
			// again.
			if (result) {

				Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}

		/**
		 * Returns true only when the server answers the CardPacket with a non-ERROR IQ before the
		 * reply timeout. Without a connected, authenticated session, nothing is sent.
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			boolean mBackData = false;

			XmppManager xmppManager = XmppManager.getInstance();

			xmppManager.xmppPreExecute(new XmppManager.XmppParams());

			// 登录网络
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {

				mBackData = false;
			} else {
				XMPPConnection con = XmppManager.getInstance()
						.getConnection();
				IDPacket idPack = new IDPacket();
				CardPacket pack = new CardPacket();
				// The collector is created before sendPacket and filtered on this packet's id, so
				// even a fast reply is captured and unrelated packets are excluded.
				collector = con.createPacketCollector((new PacketIDFilter(
						pack.getPacketID())));

				pack.setType(org.jivesoftware.smack.packet.IQ.IqType.SET);
				pack.setIscard(1);
				pack.setUserid(iUserId + "");

				// 添加提交项
				CardInfo card1 = new CardInfo();

				// Outgoing ids are comma-joined, unlike the "|" used when reading, e.g. Id1 "a"
				// and Id2 "b" are sent as "a,b".
				card1.setCardimages(Id1 + "," + Id2);
				// Reusing the loaded card's id tells the server which card to modify. The empty
				// organisation name set just below is replaced by the user's text.
				card1.setId(EditCardActivity.this.card.getId());
				card1.setIsdel("0");
				card1.setIshide("0");
				card1.setOrgname("");
				card1.setTitle(title);
				card1.setOrgname(orgname);

				pack.addItem(card1);

				// 发送到服务端
				con.sendPacket(pack);
				// 接收返回结果
				IQ backIq = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// Cancelling unregisters the collector from the connection once its single reply
				// has been taken.
				collector.cancel();

				// 处理返回结果
				if (backIq != null
						&& backIq.getType() != IQ.IqType.ERROR) {

					System.out.println(backIq.toXML());

					mBackData = true;
				} else {
					mBackData = false;

				}

			}

			return mBackData;
		}

	}

}
