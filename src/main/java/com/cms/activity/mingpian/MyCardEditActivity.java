/*
 * Lets the user create or edit one business card (a CardReceivedInfo) and send it to the server.
 * The form is filled either from a card passed in the intent or, failing that, from the local
 * user, sector and department tables. Industry comes from another activity, area from a city
 * popup, front and back images from camera or gallery followed by a crop step, and the video from
 * recording or a file picker. Each chosen file is uploaded at once, and the server path it returns
 * goes into pics under the id of the slot named by currClickedPic. submit validates the fields,
 * copies them into receivedInfo, runs SubmitCardDetailsTask on a pool thread and, on success,
 * broadcasts a refresh picked by intentfrom and finishes.
 */
package com.cms.activity.mingpian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.cms.activity.CropCardPicActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.mingpian.tasks.SubmitCardDetailsTask;
import com.cms.activity.sea.SeaCompanyIndustryActivity;
import com.cms.activity.sea.widget.UICityPopwindow;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.AuthorityRunnable;
import com.cms.attachment.PostUrls;
import com.cms.attachment.UploadParam;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.MatchUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardTagInfo;
import com.cms.xmpp.packet.model.SeaIndustryinfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Some form state lives on the views rather than in fields: the industry id is industry_tv's plain
 * tag, and the province and city ids are two keyed tags on area_tv.
 */
public class MyCardEditActivity extends BaseFragmentActivity {
	ImageView zhengmian_iv;
	ImageView fanmian_iv;
	TextView industry_tv;
	TextView area_tv;
	EditText address_tv;
	EditText name_tv, unitname_tv, duty_tv;
	EditText url_tv, mobile_tv, tel_tv, fax_tv, email_tv, keywords_et;
	ToggleButton toggle_open;
	Button btnEnter;
	/**
	 * Built in showDefaultPagePop before the camera starts, then read back on request code 2 to
	 * find the photo the camera wrote.
	 */
	String takePhotoSavePath;

	FrameLayout shipin_fl;
	ImageView video_pic_iv;
	ImageView playicon_iv;

	/**
	 * Null when the intent has no "receivedInfo" extra; submit then creates one and keeps it, so a
	 * second submit reuses the same object.
	 */
	private CardReceivedInfo receivedInfo;

	// 相对路径
	private String path;
	/**
	 * Set together with path, houZhui and attid by parseJsonResult from the first "Data" entry of
	 * the upload response; path + name + houZhui is the server path stored in pics.
	 */
	private String name;
	private String houZhui;
	private int attid;
	private AttachmentManager attachmentManager;
	/**
	 * Written by the background thread in setVideoBitmap and read on the main thread by handle.
	 */
	private Bitmap videothumb;
	/**
	 * Compared with "MyReceivedCardFragment" and "CardMainFragment" after a successful submit to
	 * choose which refresh broadcast to send.
	 */
	private String intentfrom;
	/**
	 * Upload progress; closed by onPostExecute or by authorityFailure. The separate dialog field
	 * covers the submit call.
	 */
	private CProgressDialog progressDialog;
	private String videoFileName;
	private String avtar;
	private CProgressDialog dialog;
	private UIHeaderBarView mHeader;
	/**
	 * Last city popup selection; only their ids reach submit, through area_tv's tags.
	 */
	private UICityPopwindow.NamePair proviceNp;
	private UICityPopwindow.NamePair cityNp;
	private SubmitCardDetailsTask submitCardDetailsTask;
	/**
	 * Keys are R.id.zhengmian_iv, R.id.fanmian_iv and R.id.shipin_fl; values are server-relative
	 * paths, null meaning none. submit copies them into cardfront, cardbehind and cardvideo.
	 */
	Map<Integer, String> pics = new HashMap<Integer, String>();

	ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Request codes handled in onActivityResult: 1 gallery, 2 camera, 3 crop, 100 industry, 111
	 * recording, 112 file picker.
	 */
	private final int intent_video_request_code = 111;
	private final int intent_file_request_code = 112;
	/**
	 * Passed to AttachmentManager in onCreate.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views; the message contents are ignored. When no frame was extracted the preview stays as it
	 * was.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if (videothumb != null) {
				video_pic_iv.setImageBitmap(videothumb);
				playicon_iv.setVisibility(View.VISIBLE);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// receivedInfo is read before initContext because initContext sets the toggle from it, and
		// initContext must run before initEvents and initData because both use the views it looks
		// up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card_edit);
		imageLoader = ImageLoader.getInstance();
		attachmentManager = new AttachmentManager(this, sHandler);
		Intent i = this.getIntent();
		receivedInfo = (CardReceivedInfo) i.getSerializableExtra("receivedInfo");
		// Used only by setpic for local cropped files; caching is off, so each display decodes the
		// file again.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_defalt_bg).showImageOnFail(R.drawable.common_defalt_bg) // 解码出错时候显示的图片
				.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		intentfrom = i.getStringExtra("intentfrom");
		initContext();
		initEvents();
		initData();
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		name_tv = (EditText) findViewById(R.id.name_tv);
		unitname_tv = (EditText) findViewById(R.id.unitname_tv);
		duty_tv = (EditText) findViewById(R.id.duty_tv);
		industry_tv = (TextView) findViewById(R.id.industry_tv);
		area_tv = (TextView) findViewById(R.id.area_tv);
		// Default province and city ids of 0, which submit copies when the user never picks an
		// area. The R.id.address_tv key holds the city id.
		area_tv.setTag(R.id.area_tv, 0);
		area_tv.setTag(R.id.address_tv, 0);
		address_tv = (EditText) findViewById(R.id.address_tv);
		url_tv = (EditText) findViewById(R.id.url_tv);
		zhengmian_iv = (ImageView) findViewById(R.id.zhengmian_iv);
		fanmian_iv = (ImageView) findViewById(R.id.fanmian_iv);
		mobile_tv = (EditText) findViewById(R.id.mobile_tv);
		tel_tv = (EditText) findViewById(R.id.tel_tv);
		fax_tv = (EditText) findViewById(R.id.fax_tv);
		email_tv = (EditText) findViewById(R.id.email_tv);
		toggle_open = (ToggleButton) findViewById(R.id.toggle_open);
		btnEnter = (Button) findViewById(R.id.btnEnter);
		keywords_et = (EditText) findViewById(R.id.keywords_et);

		shipin_fl = (FrameLayout) findViewById(R.id.shipin_fl);
		video_pic_iv = (ImageView) findViewById(R.id.video_pic_iv);
		playicon_iv = (ImageView) findViewById(R.id.playicon_iv);
		// Checked when the existing card's isopen is 1; submit writes the state back as 1 or 0.
		if (receivedInfo != null)
			toggle_open.setChecked(receivedInfo.isopen == 1);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				MyCardEditActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		toggle_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// One listener for every clickable field. Image and video clicks set currClickedPic before
		// opening their menu, because the later crop result and upload response use it to pick the
		// slot they fill.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				switch (view.getId()) {
				case R.id.industry_tv:
					Intent i = new Intent(MyCardEditActivity.this, SeaCompanyIndustryActivity.class);
					startActivityForResult(i, 100);
					break;

				case R.id.area_tv:
					showCityDialog();
					break;

				case R.id.zhengmian_iv:
					currClickedPic = R.id.zhengmian_iv;
					showDefaultPagePop(R.id.zhengmian_iv);
					break;
				case R.id.fanmian_iv:
					currClickedPic = R.id.fanmian_iv;
					showDefaultPagePop(R.id.fanmian_iv);
					break;
				case R.id.btnEnter:
					submit();
					break;
				case R.id.shipin_fl:
					currClickedPic = R.id.shipin_fl;
					showVedioDefaultPagePop(R.id.shipin_fl);
					break;

				default:
					break;
				}
			}

		};

		industry_tv.setOnClickListener(onClickListener);
		area_tv.setOnClickListener(onClickListener);
		zhengmian_iv.setOnClickListener(onClickListener);
		fanmian_iv.setOnClickListener(onClickListener);
		btnEnter.setOnClickListener(onClickListener);
		shipin_fl.setOnClickListener(onClickListener);

		// Measures the whole text rather than the inserted count. Past 10 characters it truncates,
		// moves the cursor to the end and shows a toast. The setText call fires this watcher
		// again, but the text is then exactly 10 long, so it stops. Example: pasting 12 characters
		// keeps the first 10.
		name_tv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = name_tv.getText().toString();
				int length = count;
				if (!Util.isNullOrEmpty(disContent)) {
					length = disContent.length();
				}
				if (length > 10) {
					disContent = disContent.substring(0, 10);
					name_tv.setText(disContent);
					name_tv.setSelection(10);
					Toast.makeText(MyCardEditActivity.this, "最长10个字", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// Same truncation as the name field, with a limit of 50 characters.
		unitname_tv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = unitname_tv.getText().toString();
				int length = count;
				if (!Util.isNullOrEmpty(disContent)) {
					length = disContent.length();
				}
				if (length > 50) {
					disContent = disContent.substring(0, 50);
					unitname_tv.setText(disContent);
					unitname_tv.setSelection(50);
					Toast.makeText(MyCardEditActivity.this, "最长50个字", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same truncation again, with a limit of 50 characters.
		duty_tv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = duty_tv.getText().toString();
				int length = count;
				if (!Util.isNullOrEmpty(disContent)) {
					length = disContent.length();
				}
				if (length > 50) {
					disContent = disContent.substring(0, 50);
					duty_tv.setText(disContent);
					duty_tv.setSelection(50);
					Toast.makeText(MyCardEditActivity.this, "最长50个字", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * The confirm callback builds "province-city" text. The province tag is overwritten only when
	 * a province is returned, while the city tag falls back to 0 when no city is returned.
	 */
	private void showCityDialog() {
		UICityPopwindow citypop = new UICityPopwindow(this);
		citypop.setOnCityConfirmListener(new UICityPopwindow.OnCityConfirmListener() {

			@Override
			public void onClick(UICityPopwindow.NamePair provice, UICityPopwindow.NamePair city, String districtName) {
				proviceNp = provice;
				cityNp = city;
				StringBuffer sb = new StringBuffer();
				if (provice != null) {
					sb.append(provice.name);
				}
				if (city != null) {
					sb.append("-").append(city.name);
				}
				area_tv.setText(sb.toString());
				if (proviceNp != null) {
					area_tv.setTag(R.id.area_tv, proviceNp.id);
				}
				if (cityNp != null) {
					area_tv.setTag(R.id.address_tv, cityNp.id);
				} else {
					area_tv.setTag(R.id.address_tv, 0);
				}
			}
		});

		// Preselects the popup from the current text. "A-B" gives setDefault("A", "B", null);
		// empty text splits into one empty string, so the province default is "".
		String t = area_tv.getText().toString();
		if (null != t) {
			String[] tt = t.split("-");
			citypop.setDefault(tt.length > 0 ? tt[0] : null, tt.length > 1 ? tt[1] : null, tt.length > 2 ? tt[2] : null);
		}
		citypop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	private void initData() {
		if (receivedInfo != null) {
			name_tv.setText(receivedInfo.realname);
			unitname_tv.setText(receivedInfo.unitname);
			duty_tv.setText(receivedInfo.title);
			industry_tv.setText(receivedInfo.industrytext);
			industry_tv.setTag(receivedInfo.industryid);
			// Shows the same "province-city" form that showCityDialog builds and splits.
			area_tv.setText(receivedInfo.provincename + "-" + receivedInfo.cityname);
			area_tv.setTag(R.id.area_tv, receivedInfo.sheng);
			area_tv.setTag(R.id.address_tv, receivedInfo.shi);
			address_tv.setText(receivedInfo.address);
			url_tv.setText(receivedInfo.url);
			// Seeding pics with the existing paths lets submit send them back unchanged unless a
			// new upload replaces them.
			pics.put(R.id.zhengmian_iv, receivedInfo.cardfront);
			pics.put(R.id.fanmian_iv, receivedInfo.cardbehind);
			pics.put(R.id.shipin_fl, receivedInfo.cardvideo);
			String httpBase = ImageFetcherFectory.getImageHttpBase(this);
			if (!Util.isNullOrEmpty(receivedInfo.cardfront)) {

				imageLoader.displayImage(httpBase + receivedInfo.cardfront, zhengmian_iv);
			}
			if (!Util.isNullOrEmpty(receivedInfo.cardbehind)) {
				imageLoader.displayImage(httpBase + receivedInfo.cardbehind, fanmian_iv);
			}
			if (!Util.isNullOrEmpty(receivedInfo.cardvideo)) {
				// The video preview is loaded from the video's path with ".png" appended.
				imageLoader.displayImage(httpBase + receivedInfo.cardvideo + ".png", video_pic_iv);
			}

			mobile_tv.setText(receivedInfo.mobilephone);
			tel_tv.setText(receivedInfo.tel);
			fax_tv.setText(receivedInfo.fax);
			email_tv.setText(receivedInfo.email);
			// Joins tag names with single spaces and cuts the trailing one. Example: tags "a" and
			// "b" give "a b " and then "a b".
			StringBuffer sb = new StringBuffer();
			if (receivedInfo.keywords.size() > 0) {
				for (CardTagInfo tag : receivedInfo.keywords) {
					String name = tag.tagname;
					sb.append(name).append(" ");
				}
				if (sb.length() > 0) {
					sb.setLength(sb.length() - 1);
				}
			}

			keywords_et.setText(sb.toString());
		} else {

			// New card: prefill from the current user's record and from the department of the
			// first selected main sector.
			int iUserId = XmppManager.getInstance().getUserId();
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			UserInfoImpl mUserInfoImpl = userProvider.getUserById(iUserId);
			if (null != mUserInfoImpl) {
				name_tv.setText(mUserInfoImpl.getUserName());
				mobile_tv.setText(mUserInfoImpl.getMobile());
				email_tv.setText(mUserInfoImpl.getEmail());
				tel_tv.setText(mUserInfoImpl.getTelephone());
			}
			IUserSectorProvider userSectorProvider = DBHelper.getInstance()
					.getProvider(IUserSectorProvider.class);

			DbResult<UserSectorInfoImpl> dbResult = userSectorProvider
					.getSelectedMainSectors(iUserId);
			List<UserSectorInfoImpl> result = dbResult.getList();

			if (result != null && result.size() > 0) {
				IDepartmentProvider departProvider = DBHelper.getInstance()
						.getProvider(IDepartmentProvider.class);
				DepartmentInfoImpl departmentInfo = departProvider
						.getDepartmentById(result.get(0).getDepartId());
				if (null != departmentInfo) {
					unitname_tv.setText(departmentInfo.getDepartName());
				}

			}
		}
	}

	private boolean isEmailRight(String email) {
		String[] array = email.split(",");
		Pattern pattern = Pattern.compile("^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$");
		for (String item : array) {
			Matcher matcher = pattern.matcher(item);
			if (!matcher.matches()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure with a toast. Name, unit,
	 * duty, industry, area, address and mobile are required; mobile must be exactly 11 characters.
	 * URL and email are checked only when present, and tel, fax and keywords are not checked.
	 */
	public void submit() {
		String name = name_tv.getText().toString();
		if (Util.isNullOrEmpty(name)) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
			return;
		}

		String unitname = unitname_tv.getText().toString();
		if (Util.isNullOrEmpty(unitname)) {
			Toast.makeText(this, "请填写单位", Toast.LENGTH_SHORT).show();
			return;
		}

		String duty = duty_tv.getText().toString();
		if (Util.isNullOrEmpty(duty)) {
			Toast.makeText(this, "请填写职务", Toast.LENGTH_SHORT).show();
			return;
		}
		String industryname = industry_tv.getText().toString();
		if (Util.isNullOrEmpty(industryname)) {
			Toast.makeText(this, "请选择行业", Toast.LENGTH_SHORT).show();
			return;
		}
		String area = area_tv.getText().toString();
		if (Util.isNullOrEmpty(area)) {
			Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = url_tv.getText().toString();
		if (!Util.isNullOrEmpty(url) && !MatchUtil.checkURL(url)) {
			Toast.makeText(this, "网址格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		String address = address_tv.getText().toString();
		if (Util.isNullOrEmpty(address)) {
			Toast.makeText(this, "请填写办公地址", Toast.LENGTH_SHORT).show();
			return;
		}
		String mobile = mobile_tv.getText().toString();
		if (Util.isNullOrEmpty(mobile)) {
			Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (mobile.length() != 11) {
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}

		}
		String email = email_tv.getText().toString();
		if (!Util.isNullOrEmpty(email)) {
			boolean fe = isEmailRight(email);
			if (!fe) {
				Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		String keywords = keywords_et.getText().toString();

		if (receivedInfo == null) {
			receivedInfo = new CardReceivedInfo();
		}
		receivedInfo.realname = name;
		receivedInfo.unitname = unitname;
		receivedInfo.title = duty;
		// The tag comes from initData or from the industry result; the cast expects an Integer.
		receivedInfo.industryid = (Integer) industry_tv.getTag();
		Object sheng = area_tv.getTag(R.id.area_tv);
		if (sheng != null)
			receivedInfo.sheng = (Integer) sheng;
		Object shi = area_tv.getTag(R.id.address_tv);
		if (shi != null)
			receivedInfo.shi = (Integer) shi;
		receivedInfo.address = address;
		receivedInfo.url = url;
		receivedInfo.mobilephone = mobile;
		receivedInfo.tel = tel_tv.getText().toString();
		receivedInfo.fax = fax_tv.getText().toString();
		receivedInfo.email = email;
		receivedInfo.isopen = toggle_open.isChecked() ? 1 : 0;
		receivedInfo.keywordsStr = keywords;
		// Paths come from pics, so only finished uploads or the values seeded by initData are
		// sent.
		String zhengmian = pics.get(R.id.zhengmian_iv);
		String fanmian = pics.get(R.id.fanmian_iv);
		receivedInfo.cardfront = zhengmian;
		receivedInfo.cardbehind = fanmian;
		receivedInfo.cardvideo = pics.get(R.id.shipin_fl);
		dialog = new CProgressDialog(this);
		dialog.show();
		submitCardDetailsTask = new SubmitCardDetailsTask(receivedInfo, new SubmitCardDetailsTask.OnSubmitFinishListener() {
			@Override
			public void onFinish(Boolean success, String errormsg) {
				// The progress dialog is closed on both outcomes before the tip is shown.
				dialog.dismiss();
				if (success) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");

					// Waits one second after the success tip, then sends the broadcast and
					// finishes.
					mHeader.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (intentfrom != null && intentfrom.equals("MyReceivedCardFragment")) {
								Intent intent = new Intent("ACTION_REFRESH_CARD_LIST");
								sendBroadcast(intent);
							} else if (intentfrom != null && intentfrom.equals("CardMainFragment")) {
								Intent intent = new Intent("ACTION_REFRESH_MY_DETAIL_INFO");
								sendBroadcast(intent);
							} else {
								Intent intent = new Intent("ACTION_REFRESH_REQUEST_BASEINFO");
								sendBroadcast(intent);
							}

							MyCardEditActivity.this.finish();
						}
					}, 1000);

				} else {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "保存失败");

				}
			}

		});
		submitCardDetailsTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Zero until the first image or video click; read by setpic and parseJsonResult after the
	 * activity result returns.
	 */
	int currClickedPic;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Images follow camera (2) or gallery (1), then crop (3), then preview and upload; video
		// goes straight to preview and upload.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				SeaIndustryinfo industryinfo = (SeaIndustryinfo) data.getSerializableExtra("industryinfo");
				if (industryinfo != null) {
					industry_tv.setText(industryinfo.industryname);
					industry_tv.setTag(industryinfo.industryid);
				}
			} else if (requestCode == 2) {
				// 拍照返回
				File file = new File(takePhotoSavePath);

				startPhotoZoom(Uri.fromFile(file));
			} else if (requestCode == 1) {
				// 相册返回
				startPhotoZoom(data.getData());
			} else if (requestCode == 3) {
				// 裁剪返回
				String path = (String) data.getSerializableExtra("data");
				setpic(path);
				uploadFile(path);
			} else if (requestCode == intent_video_request_code) {
				String filePath = data.getStringExtra("path");
				if (filePath != null) {
					videoLocalFilePath = filePath;
					setVideoBitmap(filePath);
					uploadFile(filePath);
				}
			} else if (requestCode == intent_file_request_code) {

				// Takes the first listed file of at most 50 * 1024 * 1024 = 52,428,800 bytes.
				// Larger files show a toast and the loop tries the next one; the break stops after
				// one upload.
				ArrayList<String> files = (ArrayList<String>) data.getExtras().get("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY");
				if (files != null && files.size() > 0) {
					for (String key : files) {
						File localFile = new File(key);
						if (localFile.length() > 1024 * 1024 * 50) {// 50M
							Toast.makeText(this, "文件不能大于50M", Toast.LENGTH_LONG).show();
							continue;
						}
						videoLocalFilePath = key;
						setVideoBitmap(key);
						uploadFile(key);
						break;
					}
				}

			}

		}

	}

	/**
	 * Grabs a preview frame off the main thread and posts to handle. getFrameAtTime takes
	 * microseconds, so 2000 is 2 ms into the video. If setDataSource throws, the retriever is
	 * still released, but the exception ends the thread before the message is sent.
	 */
	private void setVideoBitmap(final String filePath) {

		new Thread() {
			public void run() {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				try {
					mmr.setDataSource(filePath);
					videothumb = mmr.getFrameAtTime(2000);
				} finally {
					try {
						mmr.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				handle.sendEmptyMessage(1);

			}
		}.start();

	}

	/**
	 * Request code 3 brings the cropped path back to onActivityResult.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(this, CropCardPicActivity.class);
		intent.putExtra("uri", uri);
		startActivityForResult(intent, 3);
	}

	/**
	 * Any slot other than the front image goes to the back image view.
	 */
	private void setpic(String filePath) {
		String uri = "file://" + filePath;
		if (currClickedPic == R.id.zhengmian_iv) {

			imageLoader.displayImage(uri, zhengmian_iv, options);
		} else {

			imageLoader.displayImage(uri, fanmian_iv, options);
		}
	}

	public void showDefaultPagePop(int id) {
		// The view id is part of the file name, so the front and back photos are written to
		// separate files.
		takePhotoSavePath = Environment.getExternalStorageDirectory() + "/mingpian" + id + ".jpg";

		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, "拍照", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_single));
		menus.add(new DialogUtils.Menu(2, "从相册选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
		// Menu id 12 reaches the default branch, which does nothing.
		menus.add(new DialogUtils.Menu(12, "取消", R.color.title1, 10, 10, 0, 0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				switch (menu.id) {
				// 从拍摄选择
				case 1:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
					startActivityForResult(intent, 2);

					break;
				// 从相册选择
				case 2:
					Intent intent1 = new Intent(Intent.ACTION_PICK, null);
					intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent1, 1);

					break;
				default:
					break;
				}
			}
		});
	}

	public void showVedioDefaultPagePop(int id) {

		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// Play and delete appear only while pics holds a video path.
		if (!Util.isNullOrEmpty(pics.get(R.id.shipin_fl))) {

			menus.add(new DialogUtils.Menu(0, "播放", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_single));
			menus.add(new DialogUtils.Menu(3, "删除", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_single));
		}
		menus.add(new DialogUtils.Menu(1, "录制", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_single));
		menus.add(new DialogUtils.Menu(2, "从文件选择", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(12, "取消", R.color.title1, 10, 10, 0, 0, R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				switch (menu.id) {
				// 播放
				case 0:
					Intent i = new Intent(MyCardEditActivity.this, PlayVideoActivity.class);
					String httpBase = ImageFetcherFectory.getImageHttpBase(MyCardEditActivity.this);
					// Plays the uploaded copy: the image base URL, the stored path and a fixed
					// query string.
					i.putExtra("VEDIO_PATH", httpBase + pics.get(R.id.shipin_fl) + "?v=0012003");
					startActivity(i);
					MyCardEditActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				// 录制
				case 1:
					toRecodeVideoActivity();
					break;
				// 从文件选择
				case 2:
					Intent ii = new Intent(MyCardEditActivity.this, FileManagerActivity.class);
					ii.putExtra("CAN_SELECT_MUTIL_FILES", false);
					FileFilterManager fileFilterManager = new FileFilterManager();
					fileFilterManager.setTypes(FileFilterManager.FileType.VIDEO);
					ii.putExtra("FileFilter", fileFilterManager);
					startActivityForResult(ii, intent_file_request_code);
					break;
				// 删除
				case 3:
					// Clearing the pics entry makes submit send a null cardvideo; the preview
					// returns to its placeholder.
					videoLocalFilePath = null;
					pics.put(R.id.shipin_fl, null);
					video_pic_iv.setImageResource(R.drawable.mingpian_detail_edit);
					playicon_iv.setVisibility(View.GONE);

					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Returns the user's name followed by a yyyyMMddHHmmss timestamp (14 digits) and ".mp4", and
	 * stores it in videoFileName.
	 */
	public String getFileName() {

		int iUserId = XmppManager.getInstance().getUserId();
		IUserProvider userProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		String username = userProvider.getUserNameById(iUserId);

		videoFileName = username + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
		return videoFileName;
	}

	private void toRecodeVideoActivity() {
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		// A missing preference gives 0 as the maximum length passed to the recorder.
		int maxseconds = sharedPrefsUtils.getParam("RECORD_VIDEO_TIME_LENGTH", 0);
		// getFileName must run here, before videoFileName is read for the "fileName" extra.
		String tempLocalRecordPath = Environment.getExternalStorageDirectory() + "/cms/record/temp/" + getFileName();
		Intent intent = new Intent(this, FFmpegRecordActivity.class);
		intent.putExtra("max", maxseconds);
		intent.putExtra("file", tempLocalRecordPath);
		intent.putExtra("fileName", videoFileName);
		startActivityForResult(intent, intent_video_request_code);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

	}

	private String videoLocalFilePath;

	/**
	 * Opens the progress dialog, builds the form fields and the query and post URLs, and hands
	 * everything to AttachmentManager. taskResult travels in UploadParam, and its onPostExecute
	 * handles the outcome.
	 */
	private void uploadFile(String localpath) {
		progressDialog = DialogUtils.showProgressDialog(this, "上传中...");
		UploadPersonalFaceTaskResult taskResult = new UploadPersonalFaceTaskResult(0, "上传中...");
		taskResult.onPreExecute();
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put("userId", String.valueOf(XmppManager.getInstance().getUserId()));
		formParams.put("client", String.valueOf(3));
		formParams.put("model", String.valueOf(11));
		formParams.put("origin", String.valueOf(0));
		// The file size in bytes is sent with the form fields; File.length gives 0 for a missing
		// file.
		formParams.put("size", String.valueOf(new File(localpath).length()));
		String queryUrl = PostUrls.HTTP_BASE + "/Attachment/QueryFile2";
		String postUrl = PostUrls.HTTP_BASE + "/Attachment/PostFile2";
		UploadParam param = new UploadParam(0, XmppManager.getInstance().getUserId(), localpath, queryUrl, postUrl, formParams, taskResult);
		attachmentManager.uploadFile(param, new AuthorityRunnable.OnAuthorityListener() {
			@Override
			public void authoritySuccess(String fileToken, int position) {

			}

			@Override
			public void authorityFailure() {
				// Only the failure callback closes the dialog; on success it stays open until
				// onPostExecute.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Receives the upload outcome through the data and result fields of its base class.
	 */
	class UploadPersonalFaceTaskResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		protected UploadPersonalFaceTaskResult(int position, String tip, long... data) {
			super(position, tip, data);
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

		@Override
		protected void onPostExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// A data[0] of 1 means success. Only then is the response parsed and the path stored;
			// otherwise pics keeps its previous value.
			if (data[0] == 1) {
				parseJsonResult();
				avtar = path + name + houZhui;
				System.out.println(avtar);
				Toast.makeText(MyCardEditActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyCardEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}

		private void parseJsonResult() {
			if (result != null && result.length > 0) {
				String json = result[0];
				try {

					// Reads the first element of the "Data" array. A missing element or key
					// throws, which the catch swallows, and pics is left unchanged.
					JSONObject j = (JSONObject) (new JSONObject(json).getJSONArray("Data").opt(0));
					name = j.getString("FileId");
					path = j.getString("FilePath");
					houZhui = j.getString("FileExt");
					attid = j.getInt("Id");
					// Anything other than the front or back image, which here means the video, is
					// stored under R.id.shipin_fl.
					if (currClickedPic == R.id.zhengmian_iv) {
						pics.put(R.id.zhengmian_iv, path + name + houZhui);
					} else if (currClickedPic == R.id.fanmian_iv) {
						pics.put(R.id.fanmian_iv, path + name + houZhui);
					} else {
						pics.put(R.id.shipin_fl, path + name + houZhui);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
