/*
 * Builds the personal settings tab: a header with the user's avatar, real name and account, plus
 * entries that open album, friend circle, collections, QR scanning, settings and personal detail
 * screens. The first time the tab is shown to the user, the profile comes from the
 * application-wide cache, or from a background load when the cache is empty. A broadcast receiver
 * registered in onViewCreated then keeps the header and the friend-circle badge up to date.
 * Tapping the QR image renders the user's own QR code with the avatar drawn small at its centre,
 * inside a dialog.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaAlbumActivity;
import com.cms.activity.sea.SeaCollectionsActivity;
import com.cms.activity.sea.SeaFriendCircleActivity;
import com.cms.activity.sea.SeaPersonalDetailActivity;
import com.cms.activity.sea.SeaSettingActivity;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadUserDetailTask;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.BaseApplication;
import com.cms.base.qrcode.CaptureActivity;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Serves as the click listener for every clickable view it wires up in onViewCreated, and
 * dispatches on the view id in onClick.
 */
public class SeaSettingFragment extends SeaBaseFragment implements
		View.OnClickListener {
	private ImageView userphoto_iv;

	private TextView username_tv;// 用户名
	private TextView account_tv;// 微令号
	private TextView albums_tv; // 我的相册
	private TextView friendcircle_tv; // 朋友圈
	private TextView textview_collection_tv; //我的收藏
	private TextView textview_saoyisao;
	private TextView textview_setting;
	private RelativeLayout circle_rl; // 朋友圈通知布局
	private RelativeLayout textview_personal_info; // 个人的信息展示
	private TextView circle_num_tv; // 通知数量
	private FrameLayout circle_userphoto_fl; // 头像
	private CircularImage senduserphoto_iv; // 通知头像
	private ImageView mytwocode_iv; // 我的二维码
	/** 头像的显示配置 */
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private Context context;
	private SharedPreferencesUtils sharedPrefsUtils;
	// 用户信息
	private UserInfoImpl mUserInfoImpl;
	// 获取用户信息的Task
	private LoadUserDetailTask loadUserDetailTask;
	/**
	 * User id read from XmppManager in onCreate; showTwoCode encodes it into the QR content.
	 */
	private int iUserId;
	/**
	 * Reset to false in onCreateView, so each newly created view loads its values once, on the
	 * first visible hint after it was created.
	 */
	private boolean isVisible;
	// 图片域名
	private String httpBase;
	/**
	 * Pixel size of the generated QR bitmap, used both for encoding and for the pixel buffer.
	 */
	private int qrWidth = 270; // 默认的二维码宽度
	private int qrHeight = 270;

	/**
	 * Stays at the last positive count received until a clear broadcast sets it to 0; it is
	 * forwarded to SeaFriendCircleActivity when the entry is tapped.
	 */
	private int circlenewnums; // 朋友圈最新通知消息数量
	private String circlenewsavatar; // 朋友圈最新通知消息的头像
	/**
	 * Overwritten by each createQRImage call, so it only holds the most recently rendered code.
	 */
	private Bitmap qrBitmap;

	/**
	 * Broadcasting this action makes the receiver registered in onViewCreated call initViewValues
	 * again.
	 */
	public static final String ACTION_REFRESH_SETTING_VALUES = "action_refresh_setting_values";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		httpBase = ImageFetcherFectory.getImageHttpBase(getActivity());
		// context is already set here because onAttach runs before onCreate in the fragment
		// lifecycle.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		iUserId = XmppManager.getInstance().getUserId();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_setting, null);
		userphoto_iv = (ImageView) view.findViewById(R.id.userphoto_iv);
		username_tv = (TextView) view.findViewById(R.id.username_tv);
		account_tv = (TextView) view.findViewById(R.id.account_tv);
		albums_tv = (TextView) view.findViewById(R.id.albums_tv);
		friendcircle_tv = (TextView) view.findViewById(R.id.friendcircle_tv);
		textview_collection_tv = (TextView) view
				.findViewById(R.id.textview_collection_tv);
		textview_saoyisao = (TextView) view.findViewById(R.id.textview_saoyisao);
		textview_setting = (TextView) view.findViewById(R.id.textview_setting);
		textview_personal_info = (RelativeLayout) view
				.findViewById(R.id.textview_personal_info);

		circle_rl = (RelativeLayout) view.findViewById(R.id.circle_rl);
		circle_num_tv = (TextView) view.findViewById(R.id.circle_num_tv);
		circle_userphoto_fl = (FrameLayout) view
				.findViewById(R.id.circle_userphoto_fl);
		senduserphoto_iv = (CircularImage) view
				.findViewById(R.id.senduserphoto_iv);

		// The friend-circle notice avatar stays hidden until a notice broadcast carries a
		// non-empty avatar.
		circle_userphoto_fl.setVisibility(View.GONE);

		mytwocode_iv = (ImageView) view.findViewById(R.id.mytwocode_iv);

		isVisible = false;

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for building intents and the receiver; onCreate also depends on it being set before
		// it runs.
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only on the first true hint for this view; later tab switches back to this page do
		// not reload. A hint of false changes nothing.
		if (this.getUserVisibleHint() == true && !isVisible) {
			isVisible = true;
			onViewVisiable();
		}
	}

	/**
	 * 当前对用户可见
	 */
	private void onViewVisiable() {
		// Uses the profile cached on BaseApplication when present, so no request is made.
		mUserInfoImpl = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		if (mUserInfoImpl == null) {
			loadUserDetailTask = new LoadUserDetailTask(
					new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

						@Override
						public void onFinish() {
							// The task may finish after the fragment is detached; views are only
							// touched while it is still added.
							if (isAdded()) {
								initViewValues();
							}
						}
					});
			// Passes the flag 1 to the task before it is started on the shared thread pool.
			loadUserDetailTask.setIsmyinfos(1);
			loadUserDetailTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		} else {
			// Also reached when the cache already holds a profile; initViewValues re-reads the
			// same cache itself.
			initViewValues();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		albums_tv.setOnClickListener(this);
		circle_rl.setOnClickListener(this);
		textview_collection_tv.setOnClickListener(this);
		textview_saoyisao.setOnClickListener(this);
		textview_setting.setOnClickListener(this);
		textview_personal_info.setOnClickListener(this);
		mytwocode_iv.setOnClickListener(this);

		// 注册接收器
		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.sea.ACTION_REFRESH_USER_AVATAR");
		actions.add("com.cms.sea.ACTION_CIRCLE_NEWS_NOTICIE");
		actions.add("com.cms.sea.ACTION_CLEAR_CIRCLE_NEWS_COUNT");
		actions.add(ACTION_REFRESH_SETTING_VALUES);
		// The receiver listens for all four actions; the handler below distinguishes them by exact
		// string match.
		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.cms.sea.ACTION_REFRESH_USER_AVATAR")) {
					UserInfoImpl info = (UserInfoImpl) intent
							.getSerializableExtra("extraData");
					if (info != null) {
						// The checks are an else-if chain, so only the first set flag is applied,
						// in the order face, sign, real name, sex. Fields of the cached copy are
						// only updated when a profile is already held.
						if (info.seaIsEditFace == 1) {
							if (mUserInfoImpl != null)
								mUserInfoImpl.setAvatar(info.getAvatar());
							// The avatar is shown even when no profile is held, using the same URL
							// form as initViewValues.
							imageLoader.displayImage(httpBase
									+ info.getAvatar() + "?v=0012003",
									userphoto_iv);
						} else if (info.seaIsEditSign == 1) {
							if (mUserInfoImpl != null)
								mUserInfoImpl.setDescription(info
										.getDescription());
						} else if (info.seaIsEditRealName == 1) {
							if (mUserInfoImpl != null) {
								mUserInfoImpl.setRealname(info.getRealname());
								// Only the name edit changes a visible view besides the avatar;
								// sign and sex edits only update the held object.
								username_tv.setText(info.getRealname());
							}
						} else if (info.seaIsEditSex == 1) {
							if (mUserInfoImpl != null)
								mUserInfoImpl.setSex(info.getSex());
						}
					}
				} else if (action.equals("com.cms.sea.ACTION_CIRCLE_NEWS_NOTICIE")) {
					// Always overwritten, possibly with null, whereas the count below keeps its
					// old value when the extra is missing or zero.
					circlenewsavatar = intent
							.getStringExtra("circlenewavatar");

					int cnums = intent.getIntExtra("circlenewnums", 0);
					if (cnums > 0) {
						// Example: a notice carrying 3 sets the badge to 3; a later notice
						// carrying 0 leaves circlenewnums at 3, so the badge still reads 3.
						circlenewnums = cnums;
					}
					String circleavatar = intent.getStringExtra("circleavatar");

					if (circlenewnums > 0) {
						circle_num_tv.setVisibility(View.VISIBLE);
						circle_num_tv.setText("" + circlenewnums);
					}

					// The avatar shown here comes from the "circleavatar" extra, not from the
					// "circlenewavatar" value stored above.
					if (!Util.isNullOrEmpty(circleavatar)) {
						circle_userphoto_fl.setVisibility(View.VISIBLE);
						 loadUserImageHeader(circleavatar,
								senduserphoto_iv, 0 );
						
					}
				} else if (action
						.equals("com.cms.sea.ACTION_CLEAR_CIRCLE_NEWS_COUNT")) {
					// Hides the badge and clears the stored count and avatar; the notice avatar
					// frame keeps whatever visibility it had.
					circle_num_tv.setVisibility(View.GONE);
					circlenewnums = 0;
					circlenewsavatar = null;
				} else if (action.equals(ACTION_REFRESH_SETTING_VALUES)) {
					initViewValues();
				}
			}
		}).regist(actions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.albums_tv: {
			// 我的相册 SeaAlbumActivity
			Intent intent = new Intent(context, SeaAlbumActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.circle_rl: {
			
			// With no pending notices, it broadcasts a zero count with type 4 for the main tab
			// before opening the list.
			if (circlenewnums <= 0) {
				Intent i = new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
				i.putExtra("num_num", 0);
				i.putExtra("num_show", 0);
				i.putExtra("num_type", 4);
				BaseApplication.getContext().sendBroadcast(i);
			}
			
			circle_userphoto_fl.setVisibility(View.GONE);
			// 朋友圈列表跳转
			Intent intent = new Intent(context, SeaFriendCircleActivity.class);
			// Forwards the pending count and avatar so the friend-circle screen receives them.
			intent.putExtra("circlenewnums", circlenewnums);
			intent.putExtra("circlenewsavatar", circlenewsavatar);
			startActivity(intent);
			break;
		}
		case R.id.textview_collection_tv: {
			// 我的收藏
			Intent intent = new Intent(context, SeaCollectionsActivity.class);
			// May pass null when the profile has not been loaded yet.
			intent.putExtra("mUserInfoImpl", mUserInfoImpl);
			startActivity(intent);
			break;
		}
		case R.id.textview_saoyisao: {
			//二维码扫描
			//界面的跳转
			Intent intent=new Intent(getActivity(),CaptureActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
			break;
		}
		case R.id.textview_setting: {
			//软件设置
			Intent intent=new Intent(getActivity(),SeaSettingActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
			break;
		}
		case R.id.textview_personal_info: {
			//个人信息展示
			Intent intent=new Intent(context,SeaPersonalDetailActivity.class);
			intent.putExtra("mUserInfoImpl", mUserInfoImpl);
			startActivity(intent);
			break;
		}
		case R.id.mytwocode_iv:{
			//二维码的展示
			showTwoCode();
			break;
		}
		default:
			break;
		}
	}
	/**
	 * 界面数据显示更新
	 */
	private void initViewValues() {
		// Always re-reads the cache, so calls after an asynchronous load or an edit broadcast pick
		// up the latest profile. Without a profile the views are left as they were.
		mUserInfoImpl = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		if (mUserInfoImpl != null) {
			// options is set only here and is used later when showTwoCode loads the avatar; the
			// null test in the ternary is always true inside this block.
			options = UniversalImageLoader.getHeaderImageOption(mUserInfoImpl != null ? mUserInfoImpl.getSex() : 0);
			
			Drawable defaultAvatar;
			// Sex 2 picks the female placeholder, 1 the male one, and any other value the neutral
			// one; the placeholder shows until the remote avatar loads.
			if (mUserInfoImpl.getSex() == 2) { // 女
				defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
			} else if (mUserInfoImpl.getSex() == 1) {
				defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
			} else {
				defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
			}
			userphoto_iv.setImageDrawable(defaultAvatar);
			
			username_tv.setText(mUserInfoImpl.getRealname());
			account_tv.setText("微令号:"+mUserInfoImpl.getUserName());
			if (mUserInfoImpl.getAvatar() != null) {
				// The image is only requested when an avatar path exists, otherwise the
				// placeholder stays.
				imageLoader.displayImage(
						httpBase + mUserInfoImpl.getAvatar() + "?v=0012003",
						userphoto_iv);
			}
		}
	}
	/**
	 * 显示我的二维码
	 */
	private void showTwoCode() {
		View view = View.inflate(getActivity(),R.layout.activity_twocode_my, null);
		// These locals shadow the header fields and refer to views inside the dialog layout.
		final CircularImage userphoto_iv = (CircularImage) view.findViewById(R.id.userphoto_iv);
		TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
		TextView account_tv = (TextView) view.findViewById(R.id.account_tv);
		final ImageView twocode_iv = (ImageView) view.findViewById(R.id.twocode_iv);
		final ProgressBar progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
		if(mUserInfoImpl != null)
		{
			Drawable defaultAvatar;
			// The male icon is set first, so any sex value other than 2 keeps the male icon next
			// to the name.
			Drawable rightSexAvatar = getResources().getDrawable(R.drawable.newfriend_men); // 右上角的性别图标
			username_tv.setCompoundDrawablesWithIntrinsicBounds(null,null,rightSexAvatar,null);
			if (mUserInfoImpl.getSex() == 2) { // 女
				defaultAvatar = getResources().getDrawable(R.drawable.sex_woman_default);
				rightSexAvatar = getResources().getDrawable(R.drawable.newfriend_women); // 右上角的性别图标
				username_tv.setCompoundDrawablesWithIntrinsicBounds(null,null,rightSexAvatar,null);
			} else if (mUserInfoImpl.getSex() == 1) {
				defaultAvatar = getResources().getDrawable(R.drawable.sex_man_default);
				rightSexAvatar = getResources().getDrawable(R.drawable.newfriend_men); // 右上角的性别图标
				username_tv.setCompoundDrawablesWithIntrinsicBounds(null,null,rightSexAvatar,null);
			} else {
				defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
			}
			// The cast requires each placeholder resource to decode to a BitmapDrawable; its
			// bitmap is the fallback logo for the QR code.
			BitmapDrawable bd = (BitmapDrawable) defaultAvatar;
			final Bitmap defaultBmpAvatar = bd.getBitmap();
			userphoto_iv.setImageDrawable(defaultAvatar);
			username_tv.setText(mUserInfoImpl.getRealname());
			account_tv.setText("微令号:"+mUserInfoImpl.getUserName());
			
			 final String uri = "cynelin-user://"+iUserId+"|"+mUserInfoImpl.getUserName();
			 
			if (mUserInfoImpl.getAvatar() != null) {				
				// The QR code is built only after the avatar load ends, so the avatar can be
				// placed in its centre.
				imageLoader.displayImage(
						httpBase + mUserInfoImpl.getAvatar() + "?v=0012003",
						userphoto_iv, options,
						new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								// A failed load still produces a QR code, with the placeholder
								// bitmap as the logo.
								progress_bar_pb
								.setVisibility(View.GONE);
								
								createQRImage(uri, defaultBmpAvatar, twocode_iv);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								progress_bar_pb
										.setVisibility(View.GONE);
								if(loadedImage!=null)
								{
									createQRImage(uri, loadedImage, twocode_iv);
								}
								else
								{
								 createQRImage(uri, defaultBmpAvatar, twocode_iv);
								}
							}
							
							// A cancelled load builds no QR code and leaves the progress bar
							// showing.
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
			}
			else
			{
				// Without an avatar path the code is built at once with the placeholder logo.
				progress_bar_pb
				.setVisibility(View.GONE);
				createQRImage(uri, defaultBmpAvatar, twocode_iv);
			}
			final DefaultCircleCornerDialog dialog = new DefaultCircleCornerDialog(getActivity(),
			R.style.defaultPageDialog, view);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// The listener sits on the dialog's root view, so a tap on the dialog content closes
			// it, as does a tap outside.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
		else
		{
			// Shown when no profile is held yet, for example while the first load is still
			// running.
			Toast.makeText(getActivity(), "获取用户信息失败！",Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Function :创建二维码
	 * 
	 * @param url
	 *            url为二维码内容
	 * @param logoBm
	 *            如果不为空，那么直接将logo图片画在生成的二维码图片正中间
	 * @param twocode_iv
	 *            显示二维码的控件
	 */
	public void createQRImage(String url, Bitmap logoBm,ImageView twocode_iv) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}

			// 二维码参数
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 指定编码方式
			// The character set hint lets non-ASCII user names be encoded in UTF-8.
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, qrWidth, qrHeight, hst);
			int[] pixels = new int[qrWidth * qrHeight];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < qrHeight; y++) {
				// Fills the buffer row by row: module (x, y) goes to index y * qrWidth + x, so (5,
				// 2) lands at 2 * 270 + 5 = 545.
				for (int x = 0; x < qrWidth; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * qrWidth + x] = Color.BLACK; // 二维码条颜色
					} else {
						pixels[y * qrWidth + x] = Color.WHITE; // 二维码背后颜色
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			qrBitmap = Bitmap.createBitmap(qrWidth, qrHeight,
					Bitmap.Config.ARGB_8888);
			// Copies the buffer with a stride of one full row, matching the index layout above.
			qrBitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);

			if (logoBm != null) {
				qrBitmap = addLogo(qrBitmap, logoBm);
			}
			twocode_iv.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在二维码中间添加Logo图案
	 * */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		// A null or zero-sized code yields null, while a missing or zero-sized logo returns the
		// code unchanged.
		if (src == null) {
			return null;
		}

		if (logo == null) {
			return src;
		}

		// 获取图片的宽高
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();

		if (srcWidth == 0 || srcHeight == 0) {
			return null;
		}

		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}

		// logo大小为二维码整体大小的1/10
		float scaleFactor = srcWidth * 1.0f / 10 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight,
				Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(src, 0, 0, null);
			// Scales about the centre (135, 135). The logo's offset (270 - 135) / 2 = 67 maps to
			// 135 + (67 - 135) * 0.2 ≈ 121.4, so the 27 px logo spans about 121 to 148 and stays
			// centred. Integer division can shift it by half a pixel.
			canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
			canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2,
					(srcHeight - logoHeight) / 2, null);

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			// A drawing failure returns null in place of the combined bitmap.
			bitmap = null;
			e.getStackTrace();
		}

		return bitmap;
	}
}
