/*
 * Collects the front and back photos of an ID card for community verification, uploads each one as
 * an attachment, then submits both stored file paths with the ID number and name in an XMPP IQ. A
 * side button opens a bottom menu that leads to the camera or the gallery. Camera shots pass
 * through SendPictureActivity first, while gallery picks are copied to a local path. Either way
 * onActivityResult ends in uploadFile, and UploadTaskResult parses the server reply into avtar1 or
 * avtar2, enabling ok_btn once both are set. ok_btn then runs ModifyTask, which sends an IDPacket,
 * waits for the reply and finishes the screen on success.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.IDPacket;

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
import org.json.JSONObject;

public class CmtAuthenticationUpIDActivity extends BaseFragmentActivity implements  
						View.OnClickListener {

		private UIHeaderBarView mHeader;
		private Button ok_btn;
		private TextView auth_require_tv;
		/**
		 * Reply collector for the latest IDPacket, assigned on ModifyTask's background thread and
		 * handed to each CProgressDialog built afterwards.
		 */
		private PacketCollector collector;
		private Button id_positive_btn;
		private Button id_negative_btn;

	    /**
	     * Every request code comes in pairs: suffix _1 belongs to the front side (id_positive),
	     * suffix _2 to the back side (id_negative).
	     */
	    public static final int INTENT_FILE_IMAGE_REQUEST_CODE_1 = 21;// 系统文件
	    public static final int INTENT_FILE_IMAGE_REQUEST_CODE_2 = 22;// 系统文件

		private AttachmentManager attachmentManager;

		public static final int INTENT_PHOTO_REQUEST_CODE_1 = 31;// 发送图片
		public static final int INTENT_PHOTO_REQUEST_CODE_2 = 32;// 发送图片
		private CProgressDialog progressDialog;
		public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_1 = 11;// 拍照
		public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_2 = 12;// 拍照

		/**
		 * Local image file for each side: set when the menu choice is made, later replaced by the
		 * compressed output path from SendPictureActivity, and read by uploadFile.
		 */
		private String takePhotoSavePath1;
		private String takePhotoSavePath2;
		public static String tempLocalFacePath = BaseApplication.getTempRootDir() + "/face/temp/";
		private ImageView id_negative;
		private ImageView id_positive;
		private boolean isActivityFinishing;
		private int iUserId;
		private TextView up_id_tv_1;
		private TextView up_id_tv_2;
		/**
		 * Parts of the server reply for each side (FileId, FilePath, FileExt), concatenated as
		 * path+name+suffix into avtar1/avtar2.
		 */
		private String name1;
		private String path1;
		private String houZhui1;
		private String avtar1;
		private String name2;
		private String path2;
		private String houZhui2;
		private String avtar2;
		private TextView tip_tv;
		private String idname;
		private String idnumber;
		
	    protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_authentication_up_id);
				// Both extras come from the launching intent; idname must be non-null and at least
				// one character long, or the substring(1) call in initview throws.
				idnumber = getIntent().getStringExtra("idnumber");
				idname = getIntent().getStringExtra("idname");
				// sHandler is an instance field initializer, so it already exists when onCreate
				// passes it here.
				attachmentManager = new AttachmentManager(this,sHandler);
				iUserId = XmppManager.getInstance().getUserId();
				initview();
				initOnClickLitener();
			}
	    
	    private void initview() {
	           mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
	           ok_btn = (Button) findViewById(R.id.ok_btn);
	           auth_require_tv = (TextView)  findViewById(R.id.auth_require_tv);
	           id_positive_btn = (Button) findViewById(R.id.id_positive_btn);
	           id_negative_btn = (Button) findViewById(R.id.id_negative_btn);
	           id_negative = (ImageView) findViewById(R.id.id_negative);
	           id_positive = (ImageView) findViewById(R.id.id_positive);
	           up_id_tv_1 = (TextView) findViewById(R.id.up_id_tv_1);
	           up_id_tv_2 = (TextView) findViewById(R.id.up_id_tv_2);
	           tip_tv = (TextView) findViewById(R.id.tip_tv);
	           // Masks the first character of the name, e.g. a three-letter name ABC becomes *BC.
	           // The tip text from the layout is a format string whose placeholder receives this
	           // coloured HTML, which Html.fromHtml then renders.
	           String nameHtml = "<font color='#0A5EB8'>"+"*"+idname.substring(1)+"</font>";
	           tip_tv.setText(Html.fromHtml(String.format(tip_tv.getText().toString(),nameHtml)));
		}
	    private void initOnClickLitener() {
		   mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonNextClick(View view) {
			}
			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}
			@Override
			public void onButtonLastClick(View view) {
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
				Intent intent = new Intent(getApplicationContext(), CmtAuthRequireActivity.class);
				// Opens the requirement screen with type 1; clicks on the photo buttons only open
				// the picker menu, so uploads start from onActivityResult.
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.id_negative_btn:
				showImageMenuDialog(2);
				break;
			case R.id.id_positive_btn:
				showImageMenuDialog(1);
				break;
			case R.id.ok_btn:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new CProgressDialog(this, collector);
				progressDialog.setMsg("正在保存...");
				progressDialog.show();
				
				// Runs the save on ThreadUtils' executor instead of the default AsyncTask one;
				// ModifyTask.onPreExecute dismisses the dialog shown above and opens its own.
				new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				break;
			}
			}
		
		/**
		 * 上传文件
		 * 
		 * @param type 1 正面, 2 反面
		 */
		private void uploadFile(int type) {
			progressDialog = DialogUtils.showProgressDialog(this, "图片上传中...");
			// The side (1 or 2) goes in as the handler's position so onPostExecute knows which
			// fields to fill; onPreExecute is called directly here and only logs.
			UploadTaskResult taskResult = new UploadTaskResult(type, "上传中...");
			taskResult.onPreExecute();
			HashMap<String, String> formParams = new HashMap<String, String>();
			formParams.put("userId", String.valueOf(iUserId));
			formParams.put("client", "3");
			formParams.put("model", "11");
			formParams.put("origin", "0");
			String filePath;
			// Any type other than 1 uploads the back-side file.
			if (type == 1) {
				filePath = takePhotoSavePath1;
			} else {
				filePath = takePhotoSavePath2;
			}
			// File.length() gives the size in bytes, or 0 if the file does not exist.
			formParams.put("size",String.valueOf(new File(filePath).length()));
			String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
			String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
			UploadParam param = new UploadParam(0,iUserId, filePath, queryUrl, postUrl, formParams, taskResult);
			// Upload progress and results reach taskResult; this listener only dismisses the
			// dialog when authority fails, and does nothing on success.
			attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {

				@Override
				public void authorityFailure() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}

				@Override
				public void authoritySuccess(String fileToken, int id) {
				}
			});
		}
		

		@Override
		protected void onDestroy() {
			isActivityFinishing = true;
			// Dismissing before super.onDestroy keeps a showing dialog from outliving its window.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onDestroy();
		}
		
		/**
		 * 选择图片弹窗
		 */
		private void showImageMenuDialog(final int type) {
			List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
			// The menu ids are not what the callback checks: it receives the list position, so 0
			// is the camera, 1 the album, and 2 (cancel) falls through without action.
			menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0 ,0 ,0 ,0,R.drawable.shape_radius_top));
			menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0 ,0 ,0 ,0,R.drawable.shape_radius_bottom));
			menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15 ,10 ,0 ,0,R.drawable.shape_radius_single));
			DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {

				@Override
				public void onMenuClicked(int selindex, DialogUtils.Menu curMenu) {
					if (selindex == 0) {//拍照
						if (type == 1) {
							//创建路径并拍照
							takePhotoSavePath1 = AttLocalPath.getTakePictureOutPath();
							Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							it.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(takePhotoSavePath1)));
							startActivityForResult(it, INTENT_TAKE_PHOTO_REQUEST_CODE_1);
						} else 	if(type == 2){
							takePhotoSavePath2 = AttLocalPath.getTakePictureOutPath();
							Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							it.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(takePhotoSavePath2)));
							startActivityForResult(it, INTENT_TAKE_PHOTO_REQUEST_CODE_2);
						}
					} else if (selindex == 1) {// 从相册选择
						if (type == 1) {
							// A picked gallery image is copied into this fresh path, so both
							// sources end up in a file this screen owns.
							takePhotoSavePath1 = AttLocalPath.getTakePictureOutPath();
							Intent i = new Intent(Intent.ACTION_PICK, null);
							i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(i, INTENT_FILE_IMAGE_REQUEST_CODE_1);
						}else 	if(type == 2){
							takePhotoSavePath2 = AttLocalPath.getTakePictureOutPath();
							Intent i = new Intent(Intent.ACTION_PICK, null);
							i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(i, INTENT_FILE_IMAGE_REQUEST_CODE_2);
						}
					}
				}
			});
		}
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent){
			// Cancelled or failed results are ignored completely, including the call to super.
			if(resultCode == Activity.RESULT_OK){
				// A camera shot is not uploaded yet: it goes to SendPictureActivity, and the
				// result returns under INTENT_PHOTO_REQUEST_CODE_1 or _2.
				if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE_1) {
					//跳转压缩页面(完成后传至以下路径：INTENT_PHOTO_REQUEST_CODE)
					intent = new Intent();
					intent.setClass(this, SendPictureActivity.class);
					intent.putExtra(SendPictureActivity.PARAM_IMG_PATH, takePhotoSavePath1);
					startActivityForResult(intent, INTENT_PHOTO_REQUEST_CODE_1);
					overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
				} else if (requestCode == INTENT_TAKE_PHOTO_REQUEST_CODE_2) {
					//跳转压缩页面(完成后传至以下路径：INTENT_PHOTO_REQUEST_CODE)
					intent = new Intent();
					intent.setClass(this, SendPictureActivity.class);
					intent.putExtra(SendPictureActivity.PARAM_IMG_PATH, takePhotoSavePath2);
					startActivityForResult(intent, INTENT_PHOTO_REQUEST_CODE_2);
					overridePendingTransition(R.anim.in_from_bottom, R.anim.none);
				}	else if(requestCode == INTENT_FILE_IMAGE_REQUEST_CODE_1){
					// Gallery path: resolve the URI to a file, copy it to the prepared path,
					// preview it, hide the pick button and upload straight away without the
					// compress screen. A failed copy shows a tip and returns before the upload.
					Uri contactData = intent.getData();
					String path = getRealPathFromURI(contactData);
					try { FileUtil.copyFile(path, takePhotoSavePath1); } catch (Exception e) { e.printStackTrace(); DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败"); return; }
					Log.d("path", String.valueOf(path));
					Log.d("path to str ", String.valueOf(path));
					id_positive.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath1));
					id_positive_btn.setVisibility(View.GONE);
					uploadFile(1);
				} else if(requestCode == INTENT_FILE_IMAGE_REQUEST_CODE_2){
					Uri contactData = intent.getData();
					String path = getRealPathFromURI(contactData);
					try { FileUtil.copyFile(path, takePhotoSavePath2); } catch (Exception e) { e.printStackTrace(); DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败"); return; }
					Log.d("path", String.valueOf(path));
					Log.d("path to str ", String.valueOf(path));
					id_negative.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath2));
					id_negative_btn.setVisibility(View.GONE);
					uploadFile(2);
				} else if (requestCode == INTENT_PHOTO_REQUEST_CODE_1) {
					//再压缩一次压缩页面返回的图片
					takePhotoSavePath1 = intent.getStringExtra("output");
					BitmapUtils.compressImage(takePhotoSavePath1);
					id_positive.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath1));
					id_positive_btn.setVisibility(View.GONE);
					uploadFile(1);
				} else if (requestCode == INTENT_PHOTO_REQUEST_CODE_2) {
					//再压缩一次压缩页面返回的图片
					takePhotoSavePath2 = intent.getStringExtra("output");
					BitmapUtils.compressImage(takePhotoSavePath2);
					id_negative.setImageBitmap(BitmapFactory.decodeFile(takePhotoSavePath2));
					id_negative_btn.setVisibility(View.GONE);
					uploadFile(2);
				} 
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
		
		/**
		 * If the URI's path already looks like an image file (slashes, letters, digits,
		 * underscores or parentheses ending in .jpg or .png, any case), it is used as is, e.g.
		 * /DCIM/a_1.jpg. Otherwise, for example with /external/images/media/42, the MediaStore
		 * DATA column is queried. Returns null when the cursor has no row.
		 */
		public String getRealPathFromURI(Uri contentUri) {  
		    String result = null; 
		    String path = contentUri.getPath();  
		    Pattern pat = Pattern.compile("(?i)/[/0-9a-zA-Z_\\(\\)]+\\.(?:JPG|jpg|png|PNG)");  
		    if(pat.matcher(path).matches()){  
		        result = path;  
		    }else{  
		        String[] proj = { MediaStore.Images.Media.DATA };  
		        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);  
		        if(cursor.moveToFirst()){  
		           int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		           result = cursor.getString(column_index);  
		        }  
		        cursor.close(); 
		    }
		    return result;  
		}  

		
		/***************************************************************************************************************************************
		 * 上传图片任务回调
		 **************************************************************************************************************************************/
		class UploadTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {
			
			/**
			 * position is the side (1 front, 2 back); tip and data go to the base result, whose
			 * data and result arrays are read in onPostExecute.
			 */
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
				// data[0] equal to 1 counts as a successful upload; any other value only shows the
				// failure tip and leaves the side's fields unchanged.
				if (data[0] == 1) {
					if (position == 1) {
						parseJsonResult(1);
						up_id_tv_1.setText("上传成功");
						// String concatenation turns a null part into the text null, so avtar1 is
						// non-empty after this line and the check below really waits for the other
						// side.
						avtar1 = path1+name1+houZhui1;
						System.out.println(avtar1);
						if(avtar1!= null && avtar1.length()>0 && avtar2!= null && avtar2.length()>0){	
							ok_btn.setEnabled(true);
						}
					} else 	if (position == 2) {
						parseJsonResult(2);
						up_id_tv_2.setText("上传成功");
						avtar2 = path2+name2+houZhui2;
						System.out.println(avtar2);
						if(avtar1!= null && avtar1.length()>0 && avtar2!= null && avtar2.length()>0){	
							ok_btn.setEnabled(true);
						}
					}
				} else {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "上传失败");
				}
			}
			
			/**
			 * Reads only result[0], expecting an object whose Data array holds the file record
			 * first. The three parts are joined later, e.g. p/, 7 and .png give p/7.png. An empty
			 * array or a missing key throws, is caught, and leaves the fields unchanged.
			 */
			private void parseJsonResult(int type) {
				if (result != null
						&& result.length > 0) {
					String json = result[0];
					Log.d("json", json);
					try {
						JSONObject j = (JSONObject) new JSONObject(json).getJSONArray("Data").opt(0);
						if (type == 1) {
							name1 = j.getString("FileId");
							path1 = j.getString("FilePath");
							houZhui1 = j.getString("FileExt");
						} else if (type == 2) {
							name2 = j.getString("FileId");
							path2 = j.getString("FilePath");	
							houZhui2 = j.getString("FileExt");
						} 

					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		}

		
		/**
		 * Saves the verification: shows a progress dialog, sends the IDPacket on a worker thread,
		 * and finishes the activity only when a non-error reply arrives.
		 */
		private class ModifyTask extends AsyncTask<String, Void, Boolean> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new CProgressDialog(CmtAuthenticationUpIDActivity.this, collector);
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
				// On false the dialog is already dismissed above, so the user stays on the screen
				// and can press ok_btn again.
				if (result) {
					Toast.makeText(getApplicationContext(), "上传成功",Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
			@Override
			protected Boolean doInBackground(String... params) {
				XmppManager xmppManager = XmppManager.getInstance();
				// Without a connected and authenticated session, the packet is never sent and the
				// task returns false.
				xmppManager.xmppPreExecute(new XmppManager.XmppParams());
				Boolean b = false;
				if (xmppManager.isConnected() && xmppManager.isAuthenticated()) 
				 {
					

					XMPPConnection conn = XmppManager.getInstance().getConnection();
					IDPacket auth = new IDPacket();
					IDPacket auth1 = new IDPacket();
					// The collector is created before sendPacket and filtered by the packet id, so
					// a reply that arrives quickly cannot be missed.
					collector = conn.createPacketCollector(new PacketIDFilter(auth.getPacketID()));
					auth.setType(IQ.IqType.SET);
					auth.setIdstate("3");
					auth.setIdtype("1");
					auth.setIdnumber(idnumber);
					// Both file paths go in one field, front first, separated by a comma.
					auth.setIdimageid(avtar1+","+avtar2);
					auth.setIdname(idname);
					conn.sendPacket(auth);

					// Blocks for up to Smack's reply timeout and returns null on timeout; cancel
					// then removes the collector from the connection, and any reply that is not of
					// type ERROR counts as success.
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					collector.cancel();
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						System.out.println(response.toXML());
						b = true;
					}
				}
				return b;
			}
		}
		
		/***************************************************************************************************************************************
		 * 上传文件逻辑处理
		 **************************************************************************************************************************************/
		private final AttachmentHandler sHandler = new AttachmentHandler();
		
}
