/*
 * Screen for adding a corporate club news item: a title capped at 30 characters, a cover image,
 * and a body edited in a child ContentFragment. The cover flows from showPicDialog (camera request
 * 1 or gallery request 2) through onActivityResult to startPhotoZoom (crop request 3), then to
 * setPicToView, which saves the crop as a JPEG and calls uploadFile. The upload callback parses
 * the server JSON into the name, path, houZhui and attid fields, and submit reads attid from
 * there. submit validates the form and runs SubmitTask, which sends an XMPP IQ SET and waits for
 * the reply carrying the same packet ID.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CropPicActivity;
import com.cms.activity.R;
import com.cms.activity.WebViewAddType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpClubPacket;
import com.cms.xmpp.packet.model.CorpClubNewsInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

public class CorpWebViewServceFragment extends BaseWebViewAddFragment implements ContentFragment.OnContentChangeListener {
	/**
	 * Child fragment manager, set in onCreate; it holds the ContentFragment editor inside
	 * R.id.subject_ll.
	 */
	private FragmentManager fm;
	/**
	 * Host activity captured in onAttach, which runs before onCreate, so the AttachmentManager
	 * built in onCreate already receives it.
	 */
	private FragmentActivity context;
	private EditText forum_title_et;
	private TextView title_tip_tv;
	ImageView logo_iv;
	/**
	 * File the camera writes into through EXTRA_OUTPUT; it is set before request 1 starts and read
	 * back when that result arrives.
	 */
	String selectedLocalPath;
	private CProgressDialog progressDialog;
	private ContentFragment contentFrg;
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;
	private String name;
	private String path;
	/**
	 * Filled from the upload reply's FileId, FilePath and FileExt, and joined into avtar.
	 */
	private String houZhui;
	private String avtar;
	/**
	 * Server Id of the uploaded cover; 0 means no successful upload, and uploadFile resets it to 0
	 * before each new upload.
	 */
	private int attid;
	private int enterpriseid;
	/**
	 * Directory that receives the cropped cover as mosprodctimage.jpg before it is uploaded.
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()
			+ "/temp/";
	WebViewAddType.Type type;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments must be present; a missing "enterpriseid" makes getInt return 0.
		fm = getChildFragmentManager();
		Bundle b =getArguments();
		type =(WebViewAddType.Type) b.getSerializable("type");
		enterpriseid=b.getInt("enterpriseid");

		attachmentManager = new AttachmentManager(context, sHandler);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_webview_serviceadd, container,
				false);
		Bundle attBundle = new Bundle();
		//content可编辑的fragment
		contentFrg = (ContentFragment) fm.findFragmentById(R.id.subject_ll);
		if (contentFrg == null) {
			contentFrg = new ContentFragment();
			contentFrg.setArguments(attBundle);
			FragmentTransaction trans = fm.beginTransaction();
			//添加
			trans.add(R.id.subject_ll, contentFrg);
			trans.commit();
		}
		forum_title_et = (EditText)view.findViewById(R.id.forum_title_et);
		title_tip_tv = (TextView)view.findViewById(R.id.title_input_tv);
		logo_iv = (ImageView)view.findViewById(R.id.logo_iv);
		logo_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹出选择照片的对话框
				showPicDialog();
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The callback's count is replaced by the full text length; when the text is
				// empty, count keeps the callback value, which is 0 after deleting everything.
				String disContent = forum_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				final int max = 30;
				// Pasting 35 characters cuts the text to 30; setText fires this watcher again with
				// length 30, which passes, and the cursor moves to the end.
				if (count > max) {
					disContent = disContent.substring(0, max);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(max);
					count = max;
				}
				// For count 12 the label is "（已写12/30个字）", 11 characters; the span runs from 3 to
				// 11 − 6 = 5, so only "12" turns red.
				SpannableString spanText = new SpannableString("（已写"+count+"/"+max+"个字）");
				spanText.setSpan(new ForegroundColorSpan(Color.RED), "（已写".length(),
						spanText.length()-"/30个字）".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				title_tip_tv.setText(spanText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		forum_title_et.addTextChangedListener(textWatcher);

		// Initial label before any typing, using the same span rule with a count of 0.
		SpannableString spanText = new SpannableString("（已写0/30个字）");
		spanText.setSpan(new ForegroundColorSpan(Color.RED), "（已写".length(),
				spanText.length()-"/30个字）".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		title_tip_tv.setText(spanText);

		return view;
	}
	/**
	 *弹出选择照片对话框
	 */
	private void showPicDialog() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// Menu ids 1 and 2 double as request codes; the cancel item (id 4) matches no branch and
		// only closes the menu.
		menus.add(new DialogUtils.Menu(1, "拍照",R.color.title1 , 0,0,0,0, R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2, "从相册选择",R.color.title1, 0,0,0,0,R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(4, "取消",R.color.title1, 15, 10,0,0,R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(context, menus, new DialogUtils.BottomPopupMenuEvent(){

			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				if(menu.id==1){
					// The camera stores the full image at this path, so case 1 reads the file
					// rather than the returned intent.
					selectedLocalPath = AttLocalPath.getTakePictureOutPath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(selectedLocalPath)));
					startActivityForResult(intent, 1);
				}else if(menu.id==2){
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 2);
				}
			}
		});
	}

	// 开启activity后返回数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK and CANCELED results are handled locally and forwarded to the editor; any other
		// result code goes straight to super.
		if((resultCode==Activity.RESULT_OK)||(resultCode==Activity.RESULT_CANCELED ))
		{
			switch (requestCode) {
				//拍照完成回调
				case 1:
					// A cancelled camera shot produces no crop; the gallery and crop cases rely on
					// data being null when cancelled.
					if (resultCode == Activity.RESULT_OK) {
						File temp = new File(selectedLocalPath);
						startPhotoZoom(Uri.fromFile(temp));
					}
					break;
				//访问相册完成回调
				case 2:
					if (data != null) {
						startPhotoZoom(data.getData());
					}
					break;
				//取得裁剪后的图片
				case 3:
					if (data != null) {
						setPicToView(data);
					}
					break;
				default:

			}
			// The editor receives every result with the same request codes, including 1 to 3 from
			// the cover flow.
			if (contentFrg != null) {
				contentFrg.onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 *
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// CropPicActivity gets the source URI and a header title; its result returns here as
		// request 3.
		Intent intent = new Intent(context, CropPicActivity.class);
		intent.putExtra("uri", uri);
		intent.putExtra("headerTitile", "配图编辑");
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪之后的图片数据
	 *
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo=null;
			// The crop result's "data" extra names a directory holding temp.jpg; if that file is
			// missing the method returns without uploading.
			File tempFile = new File(extras.getString("data")+"/temp.jpg");
			try {
				FileInputStream in = new FileInputStream(tempFile);
				try {
					photo = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// mkdirs creates the whole temp path on first use.
			File file = new File(tempLocalFacePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			try {
				FileOutputStream fileOutStr = new FileOutputStream(file
						.getPath() + "/mosprodctimage.jpg");
				// Re-encodes the decoded crop at JPEG quality 100 into the file that uploadFile
				// sends.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStr);
				fileOutStr.close();
				System.out.println("saveBmp is here");
			} catch (Exception e) {
				e.printStackTrace();
			}
			logo_iv.setImageBitmap(photo);
			// The bitmap is kept as the view's tag; submit treats a non-null tag as proof that a
			// cover was chosen.
			logo_iv.setTag(photo);
			// The crop's own temp file is removed once decoded, leaving only the copy in
			// tempLocalFacePath.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			//上传文件到服务器
			uploadFile();

		}
	}

	private void uploadFile() {
		// Clearing attid keeps a previous cover's id from being submitted while this upload is
		// pending or if it fails.
		attid = 0;
		progressDialog = DialogUtils.showProgressDialog(context, "上传中...");
		// Position 0 and the tip go to the result handler, whose onPreExecute is empty and is
		// called here by hand.
		UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(0,"上传中...");
		taskResult.onPreExecute();
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
		formParams.put("client", "3");
		formParams.put("model", "11");
		//上传文件路径
		String localpath;
		localpath = tempLocalFacePath+"/mosprodctimage.jpg";
		formParams.put("origin", "0");
		// Size of the saved JPEG; File.length gives 0 if the file does not exist.
		long size = new File(localpath).length();
		formParams.put("size", String.valueOf(size));
		String queryUrl;
		String postUrl;
		queryUrl = PostUrls.HTTP_BASE+"/Attachment/QueryFile2";
		postUrl = PostUrls.HTTP_BASE+"/Attachment/PostFile2";
		//初始化UploadParam
		UploadParam param = new UploadParam(0, XmppManager.getInstance().getUserId(),
				localpath, queryUrl, postUrl, formParams, taskResult);
		//上传验证
		attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {
			@Override
			public void authoritySuccess(String fileToken,int position){
			}

			@Override
			public void authorityFailure() {
				if(progressDialog!=null)
					progressDialog.dismiss();

			}
		});
	}

	@Override
	public void onContentChange() {
	}

	@Override
	public void submit() {
		String title = forum_title_et.getText().toString();
		// Submission needs a title, an uploaded cover (tag set and attid non-zero), and either
		// body text or at least one attachment id from the editor.
		String content = contentFrg.getTextContent();
		String attids = contentFrg.getAllSuccessAttachmentIds();
		if (Util.isNullOrEmpty(title)) {
			Toast.makeText(getActivity(), "请输入标题！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (logo_iv.getTag() == null || attid == 0) {
			Toast.makeText(getActivity(), "请选择封面配图！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Util.isNullOrEmpty(content)&&Util.isNullOrEmpty(attids)) {
			Toast.makeText(getActivity(), "请填写内容！", Toast.LENGTH_SHORT).show();
			return;
		}
		new SubmitTask(title,content,attids).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Sends the news item over XMPP off the main thread; doInBackground returns only "success" or
	 * "fail".
	 */
	class SubmitTask extends AsyncTask<String, Void, String> {

		private PacketCollector collector;
		private CProgressDialog dialog;
		String title;
		String content;
		String attids;
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}
		public SubmitTask(String title,String content,String attids){
			this.title=title;
			this.content=content;
			this.attids=attids;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The 1200 ms delay lets the success tip show before the activity finishes and
				// ACTION_REFRESH_WEBVIEW is broadcast.
				forum_title_et.postDelayed(new Runnable() {

					@Override
					public void run() {
						context.finish();
						Intent i = new Intent("ACTION_REFRESH_WEBVIEW");
						context.sendBroadcast(i);
					}


				},1200);
			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// Prepares the connection first; the task fails at once if it is not both
			// authenticated and connected.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return "fail";
			}
			XMPPConnection conn = xm.getConnection();
			CorpClubPacket subjectPacket = new CorpClubPacket();
			// A SET IQ carrying the news info: enterprise id, editor attachment ids, title, cover
			// id and body text.
			subjectPacket.setType(IQ.IqType.SET);
			subjectPacket.isaddoreditclubnews = 1;

			CorpClubNewsInfo subject = new CorpClubNewsInfo();
			subject.newsid=0;
			subject.enterpriseid=enterpriseid;
			subject.attachmentids=attids;
			subject.title=title;
			// attid stays 0 until an upload response has been parsed, and submit does not run
			// while it is 0.
			subject.icon=attid+"";
			subject.describe=content;
			subjectPacket.clubNewsInfo = subject;

			IQ response = null;
			// The collector is registered before sending, so a fast reply with the same packet ID
			// is not missed.
			PacketFilter filter = new PacketIDFilter(subjectPacket.getPacketID());
			collector = conn.createPacketCollector(filter);

			try {
				try {
					conn.sendPacket(subjectPacket);
					//返回服务数据
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				// Cancelling in finally unregisters the collector on every path.
				if (collector != null)
					collector.cancel();
			}
			// Only a reply that arrived and is not of ERROR type counts as success.
			if (response != null && response.getType() != IQ.IqType.ERROR)
				return "success";
			else
				return "fail";

		}
	}
	/**
	 * Upload callback; position, tip, data and result come from the base class, and data[0] equal
	 * to 1 is treated as success.
	 */
	class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult{

		protected UploadPersonalFaceTaskResult(int position, String tip,
											   long... data) {
			super(position, tip, data);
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
			if(progressDialog!=null)progressDialog.dismiss();
			if(data[0] == 1){
				parseJsonResult();
				// With FilePath "/a/", FileId "x" and FileExt ".jpg", avtar becomes "/a/x.jpg".
				avtar = path + name + houZhui;
				System.out.println(avtar);
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}




		@Override
		protected View updateItemProgress(int position, String tip) {
			return null;
		}

		/**
         * 解析上传文件服务器返回的json解析
         */
		private void parseJsonResult() {
			// The first result entry holds the server's JSON reply; with no entries the fields
			// keep their values and attid stays 0.
			if (result == null || result.length == 0)
				return;
			String json = result[0];

			try {
				JSONObject j = new JSONObject(json);
				// Expects {"Data":[{...}]}; fields are assigned in order, so an empty array or a
				// missing key stops parsing and leaves the later fields, including attid,
				// unchanged.
				JSONArray jsonArray = j.getJSONArray("Data");
				JSONObject p = (JSONObject) jsonArray.opt(0);
				name = p.getString("FileId");
				path = p.getString("FilePath");
				houZhui = p.getString("FileExt");
				attid =p.getInt("Id");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
