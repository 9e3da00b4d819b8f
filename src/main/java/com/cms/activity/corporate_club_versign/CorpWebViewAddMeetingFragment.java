/*
 * Builds a form for creating a meeting, then sends it to the server. The user types a title, which
 * is capped at 30 characters and shown with a live counter. The user also picks an image, which is
 * cropped, saved as a JPEG and uploaded, picks a location in another activity, and picks start and
 * end times in dialogs. Picking an image goes through request codes 1 then 3, reaches
 * setPicToView, then uploadFile, and the upload callback sets avtar. submit checks that every
 * field is filled, including avtar and cityids set by those callbacks, and only then sends an XMPP
 * IQ SET in the background and waits for the reply.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CropPicActivity;
import com.cms.activity.R;
import com.cms.activity.WebViewAddType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSelectDateTime;
import com.cms.base.widget.dialogfragment.DialogSelectTime;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpClubMainMeetingPacket;
import com.cms.xmpp.packet.model.CorpClubMainMeetingsInfo;
import com.cms.xmpp.packet.model.CorpClubMainMettingInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosted as a form whose base class calls submit; the content-change callback is left empty.
 */
public class CorpWebViewAddMeetingFragment extends BaseWebViewAddFragment implements ContentFragment.OnContentChangeListener {
	WebViewAddType.Type type;
	private CProgressDialog progressDialog;
	/**
	 * Passed to the AttachmentManager, which reports upload progress and results through it.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;
	/**
	 * Comma-free id string returned by the address picker; it is sent back to the picker on the
	 * next visit and later parsed as one integer in submit.
	 */
	private String cityids;

	// 临时文件路径
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()
			+ "/temp/";

//	名字,路劲,后缀
	private String name, path, houZhui;
	private TextView title_tip_tv;

	private EditText forum_title_et;

	private int attid;

	/**
	 * Stays empty until an upload succeeds; submit refuses to send without it.
	 */
	private String avtar;

	private FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		fm = this.getChildFragmentManager();
		// Requires the fragment to have been created with a Bundle holding a serializable "type";
		// a missing Bundle throws here.
		type = (WebViewAddType.Type) getArguments().getSerializable("type");
		// context is already set because onAttach runs before onCreate in the fragment lifecycle.
		attachmentManager = new AttachmentManager(context, sHandler);
		super.onCreate(savedInstanceState);
	}

	private FragmentActivity context;

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a FragmentActivity or this cast throws.
		context = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview_meetingadd,
				container, false);
		forum_title_et = (EditText) view.findViewById(R.id.forum_title_et);
		title_tip_tv = (TextView) view.findViewById(R.id.title_input_tv);
		logo_iv = (ImageView) view.findViewById(R.id.logo_iv);
		address_tv = (TextView) view.findViewById(R.id.address_tv);
		starttime_tv = (TextView) view.findViewById(R.id.starttime_tv);
		endtime_tv = (TextView) view.findViewById(R.id.endtime_tv);
		address_ll = (LinearLayout) view.findViewById(R.id.address_ll);

		logo_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request code 1 sends the picked image's Uri to startPhotoZoom in
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		starttime_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showStartTime();
			}
		});

		endtime_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEndTime();
			}
		});

		address_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CorpWebViewAddressesActivity.class);
				intent.putExtra("ids", cityids);
				// Request code 2 brings back "ids" and "names", which onActivityResult stores and
				// displays.
				startActivityForResult(intent, 2);
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count comes from the whole field, not from the inserted-character count
				// Android passes in; typing one character into a 29-character title gives 30.
				String disContent = forum_title_et.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// 标题最多30个字
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					count = 30;
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(count);
				}

				// Only the number is coloured red: the span starts after the 3-character prefix
				// and ends before the suffix, so in "（已写12/30个字）" just "12" is red.
				SpannableString span = new SpannableString("（已写" + count
						+ "/30个字）");
				span.setSpan(new ForegroundColorSpan(0xffff0000),
						"（已写".length(), span.length() - "/30个字）".length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				title_tip_tv.setText(span);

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
		
		// Shows the zero counter before any typing, since the watcher only runs on edits.
		SpannableString span = new SpannableString("（已写0/30个字）");
		span.setSpan(new ForegroundColorSpan(0xffff0000),
				"（已写".length(), span.length() - "/30个字）".length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		title_tip_tv.setText(span);
		return view;
	}
	String starttime,endtime;//时间
	TextView starttime_tv, endtime_tv;//开始时间,结束时间
	TextView address_tv;//地址
	LinearLayout address_ll;//地址点击内
	ImageView logo_iv;

	void showStartTime(){
		// The dialog opens at the last chosen time stored in the view's tag, or at the current
		// time if none was chosen; the current time is also passed as the minimum argument.
		Calendar min = Calendar.getInstance();
		Calendar c = (Calendar) starttime_tv.getTag();
		if (c == null) {
			c = min;
		}
		
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.getDefault());
		DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(
				context, "选择开始时间", c, null, min, new DialogSelectTime.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Calendar calendar) {
						// The Calendar is kept as the tag so submit can compare real times instead
						// of parsing the displayed text.
						starttime_tv.setTag(calendar);
						starttime_tv.setText(sdf.format(calendar.getTime()));
					}
				});
		dialog.show();
	}
	void showEndTime(){
		Calendar min = Calendar.getInstance();
		Calendar c = (Calendar) endtime_tv.getTag();
		if (c == null) {
			c = min;
		}
		
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.getDefault());
		DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(
				context, "选择结束时间", c, null, min, new DialogSelectTime.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Calendar calendar) {
						// Same pattern as the start time; submit reads this tag as the end bound.
						endtime_tv.setTag(calendar);
						endtime_tv.setText(sdf.format(calendar.getTime()));
					}
				});
		dialog.show();
	}

	@Override
	public void onContentChange() {

	}

	String title;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are processed too; each case acts only when data is non-null.
		if (resultCode == Activity.RESULT_OK
				|| resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					// Request 1 (gallery pick) chains into cropping, whose result comes back as
					// request 3.
					startPhotoZoom(data.getData());
				}
				break;
			case 2: {
				if (data != null) {
					cityids = data.getStringExtra("ids");
					String names = data.getStringExtra("names");

					address_tv.setText(names);
				}
				break;
			}
			case 3:
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hands the picked image Uri to the crop screen under the "uri" extra; its result returns with
	 * request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(context, CropPicActivity.class);
		intent.putExtra("uri", uri);
		intent.putExtra("headerTitile", "图标编辑");

		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The crop screen returns a directory in the "data" extra, and the cropped image is
			// read as temp.jpg inside it.
			File tempFile = new File(extras.getString("data") + "/" + "temp"
					+ ".jpg");
			Bitmap photo = null;
            try (FileInputStream in = new FileInputStream(tempFile)) {
            	photo = BitmapFactory.decodeStream(in);
            } catch (IOException e1) {
                    e1.printStackTrace();
                    // If the cropped file cannot be read, nothing is saved, shown or uploaded.
                    return;
            }
			File file = new File(tempLocalFacePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			// The image is re-encoded at quality 100 under a fixed name that uploadFile reads
			// back, so each new pick overwrites the previous one.
			try (FileOutputStream out = new FileOutputStream(file.getPath()
						+ "/mosprodctimage.jpg")) {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				System.out.println("saveBmp is here");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The preview is updated and the crop's temp file removed only after the save
			// succeeds; then the upload starts.
			logo_iv.setImageBitmap(photo);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			
			uploadFile();
			
		}
		
	}
	private void uploadFile() {
		// The dialog is closed either by the authority-failure callback below or by the result's
		// onPostExecute.
		progressDialog = DialogUtils
				.showProgressDialog(context, "上传中...");
		UploadPersonalFaceTaskResult result = new UploadPersonalFaceTaskResult(
				0, "上传中...");
		result.onPreExecute();

		HashMap<String, String> uploadParams = new HashMap<String, String>();
		uploadParams.put("userId", String.valueOf(XmppManager.getInstance()
				.getUserId()));
		uploadParams.put("client", "3");
		uploadParams.put("model", "11");
		String localpath = tempLocalFacePath + "/mosprodctimage.jpg";
		uploadParams.put("origin", "0");
		File file = new File(localpath);
		// The size is the byte length of the saved JPEG, sent alongside the file.
		long sizes = file.length();
		uploadParams.put("size", String.valueOf(sizes));
		// Both endpoints are relative to PostUrls.HTTP_BASE, and both are handed to UploadParam
		// together with the local path.
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String uploadUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		UploadParam uploadParam = new UploadParam(0,
				XmppManager.getInstance().getUserId(), localpath, queryUrl,
				uploadUrl, uploadParams, result);
		// A successful authority check needs no action here; the outcome arrives through the
		// result object instead.
		attachmentManager.uploadFile(uploadParam, new AuthorityRunnable.OnAuthorityListener() {

			@Override
			public void authoritySuccess(String fileToken, int position) {
			}

			@Override
			public void authorityFailure() {
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		});
		
	}

	/*** 上传结果处理 ***/
	class UploadPersonalFaceTaskResult extends
			AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadPersonalFaceTaskResult(int position, String tip,
				long... datas) {
			super(position, tip, datas);
		}

		@Override
		protected View updateItemProgress(int position, String tip) {
			return null;
		}

		@Override
		protected void onCancel() {
			updateItemProgress(position, tip);
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs when the upload finishes; a first data value of 1 means success, and any other
		 * value shows the failure toast.
		 */
		@Override
		protected void onPostExecute() {
			if(progressDialog != null)
				progressDialog.dismiss();
			if (data[0] == 1) {
				parseJsonResult();
				// avtar joins path, file id and extension; for example "a/", "b" and ".jpg" give
				// "a/b.jpg".
				avtar = path + name + houZhui;
				System.out.println(avtar);
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Expects the first result string to be JSON whose "Data" array has at least one object
		 * with FileId, FilePath, FileExt and Id; any parse error is printed and leaves those
		 * fields unchanged.
		 */
		private void parseJsonResult() {
			if (result != null && result.length > 0) {
				String json = result[0];
				try {
					JSONArray array = new JSONObject(json)
							.getJSONArray("Data");
					JSONObject j = (JSONObject) array.opt(0);
					name = j.getString("FileId");
					path = j.getString("FilePath");
					houZhui = j.getString("FileExt");
					attid = j.getInt("Id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}


	@Override
	public void submit() {
		title = forum_title_et.getText().toString();
		starttime = starttime_tv.getText().toString();
		endtime = endtime_tv.getText().toString();
		if(Util.isNullOrEmpty(title)){
			Toast.makeText(context, "会议名称不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(Util.isNullOrEmpty(avtar)){
			Toast.makeText(context, "请上传会议图标！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(Util.isNullOrEmpty(cityids)){
			Toast.makeText(context, "举办地不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(Util.isNullOrEmpty(starttime)){
			Toast.makeText(context, "开始时间不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(Util.isNullOrEmpty(endtime)){
			Toast.makeText(context, "结束时间不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Calendar scal = (Calendar) starttime_tv.getTag();
		Calendar ecal = (Calendar) endtime_tv.getTag();
		// Only a start strictly after the end is rejected, so equal start and end times pass.
		if (scal.after(ecal)) {
			Toast.makeText(context, "开始时间不能大于结束时间！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Runs on the shared ThreadUtils pool rather than AsyncTask's default serial executor.
		new SubmitTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	class SubmitTask extends AsyncTask<String, Void, String>{

		private PacketCollector collector;
		private CProgressDialog dlg;
		
		@Override
		protected void onPreExecute() {
			// collector is still null here, because doInBackground creates it later.
			dlg = new CProgressDialog(context, collector);
			dlg.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			dlg.dismiss();
			// doInBackground returns only "success" or "fail".
			if(result.equals("success")){
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The 1200 ms delay lets the success tip show before the activity closes and
				// broadcasts the refresh action.
				forum_title_et.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						context.finish();
						Intent intent = new Intent("ACTION_REFRESH_WEBVIEW");
						context.sendBroadcast(intent);
					}
				}, 1200);
			}else{
				DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			XmppManager xm=XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
		    // Gives the manager a chance to prepare the connection before the connection state is
		    // checked.
		    xm.xmppPreExecute(xmppParams);
			if(xm.isAuthenticated()&&xm.isConnected()){
				XMPPConnection conn = xm.getConnection();
				CorpClubMainMeetingPacket subjectPacket = new CorpClubMainMeetingPacket();
				subjectPacket
						.setType(org.jivesoftware.smack.packet.IQ.IqType.SET);
				CorpClubMainMeetingsInfo infos = new CorpClubMainMeetingsInfo();
				CorpClubMainMettingInfo info = new CorpClubMainMettingInfo();
				info.meetingname = title;
				info.logourl = avtar;
				// The location is sent as a single province id, so cityids must parse as an
				// integer.
				info.provinceid = Integer.parseInt(cityids);
				info.starttime = starttime;
				info.endtime = endtime;
				infos.meetings.add(info);
				subjectPacket.mainMeetingsInfo = infos;
				// Filtering on this packet's id makes the collector receive only the reply to this
				// request; it is created before sending so a fast reply is not missed.
				PacketFilter packetFilter = new PacketIDFilter(
						subjectPacket.getPacketID());
				collector = conn.createPacketCollector(packetFilter);
				try {
					conn.sendPacket(subjectPacket);
					// Waits up to Smack's reply timeout; a timeout returns null and counts as
					// failure, as does an IQ of type ERROR.
					IQ resultPacket = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (resultPacket != null
							&& resultPacket.getType() != IQ.IqType.ERROR) {
						return "success";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Cancelling the collector stops it from gathering further packets whether the
					// request succeeded, failed or threw.
					if(collector != null)
						collector.cancel();
				}
			}
			// Reached when the connection is not authenticated and connected, or when the reply is
			// missing or an error.
			return "fail";
		}
	
	}

}
