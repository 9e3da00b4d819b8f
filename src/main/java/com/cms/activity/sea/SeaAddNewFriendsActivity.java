/*
 * Builds the add-friend screen, where each row does one of four things: opens another activity,
 * opens an inline search panel, shows the user's QR code in a dialog, or fetches an invite link
 * and passes it to QQ or WX sharing. onCreate reads the cached user info, the image base URL and
 * the XMPP user id once. Those fields then feed the account label, the QR payload and the invite
 * text. The search panel and its result fragment are added by showSearchView and removed by
 * dimissSearchView, and back press closes the panel before leaving the activity. The QR image is
 * painted from a ZXing bit matrix, and the avatar is laid over its centre once the avatar load
 * finishes or fails.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaAddNewFriendSearchResultFragment;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadFriendShareLinkTask;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.wxapi.WXEntryActivity;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.QQShareUtils;
import com.cms.base.qrcode.CaptureActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.DrawableCenterTextView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.replybar.KeyboardUtil;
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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Hashtable;

/**
 * Registered as the click listener for all seven entry rows; onClick picks the action by view id.
 */
public class SeaAddNewFriendsActivity extends BaseFragmentActivity implements
		OnClickListener {
	private UIHeaderBarView header;
	TextView myaccount_tv;// 我的微令号
	TextView phonefriends_tv;// 通过手机通讯录添加
	TextView saoyisao_tv;// 通过扫一扫添加
	TextView otherfriends_tv;// 根据微令号或其他帐号添加
	DrawableCenterTextView searchTv;// 搜索
	TextView weixin_tv;// 邀请微信好友
	TextView qq_tv;// 邀请qq好友

	/**
	 * Recreated in onPre of every link request and dismissed in onSuccess or onFail, so it always
	 * refers to the latest request's dialog.
	 */
	private CProgressDialog dialog;

	/**
	 * May be null when the application has no cached user detail; every use checks it, and the
	 * null case shows a failure toast or leaves the layout text in place.
	 */
	private UserInfoImpl mUserInfoImpl;
	protected ImageLoader imageLoader;
	/**
	 * Only assigned when user info exists, with the default image chosen by sex; avatar loading
	 * also runs only in that case.
	 */
	protected DisplayImageOptions options;
	/**
	 * Prefix joined in front of the avatar path to form the full image URL.
	 */
	private String httpBase;

	/**
	 * Written into the QR payload next to the user name.
	 */
	private int iUserId;

	// 进入搜索状态
	private ViewGroup searchView;
	private TextView cancelSearchBtn;
	private EditText search_keyword;
	/**
	 * One fragment instance serves every visit to the search panel: it is replaced into the
	 * container on open and removed on close.
	 */
	SeaAddNewFriendSearchResultFragment seaAddNewFriendSearchResultFragment;

	private LoadFriendShareLinkTask loadFriendShareLinkTask;

	/**
	 * Passed to QQShareUtils.sendMsg; each outcome of the share becomes a short toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(SeaAddNewFriendsActivity.this, "取消邀请",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(SeaAddNewFriendsActivity.this, "邀请发送成功",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(SeaAddNewFriendsActivity.this,
					"邀请失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
		}
	};

	private FragmentManager fm;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_sea_add_newfriends,
				null);
		setContentView(rootView);

		fm = getSupportFragmentManager();

		httpBase = ImageFetcherFectory.getImageHttpBase(this);
		iUserId = XmppManager.getInstance().getUserId();

		mUserInfoImpl = BaseApplication.getInstance()
				.getSeaUserDetailInfoImpl();
		mUserInfoImpl = BaseApplication.getInstance()
				.getSeaUserDetailInfoImpl();
		if (mUserInfoImpl != null) {
			options = UniversalImageLoader
					.getHeaderImageOption(mUserInfoImpl != null ? mUserInfoImpl
							.getSex() : 0);
		}
		imageLoader = ImageLoader.getInstance();

		// Must exist before initViews, because the editor action listener calls search on it.
		seaAddNewFriendSearchResultFragment = new SeaAddNewFriendSearchResultFragment();

		initViews();
	}

	private void initViews() {
		myaccount_tv = (TextView) findViewById(R.id.myaccount_tv);
		phonefriends_tv = (TextView) findViewById(R.id.phonefriends_tv);
		saoyisao_tv = (TextView) findViewById(R.id.saoyisao_tv);
		otherfriends_tv = (TextView) findViewById(R.id.otherfriends_tv);
		searchTv = (DrawableCenterTextView) findViewById(R.id.searchTv);
		weixin_tv = (TextView) findViewById(R.id.weixin_tv);
		qq_tv = (TextView) findViewById(R.id.qq_tv);

		// 进入搜索状态
		searchView = (ViewGroup) findViewById(R.id.searchView);
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		cancelSearchBtn = (TextView) findViewById(R.id.cancelTv);

		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// The header's back button finishes with the reverse of the right-slide animation used
		// when opening child screens.
		header.getButtonPrev().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SeaAddNewFriendsActivity.this.finish();
				SeaAddNewFriendsActivity.this.overridePendingTransition(
						R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		myaccount_tv.setOnClickListener(SeaAddNewFriendsActivity.this);
		phonefriends_tv.setOnClickListener(SeaAddNewFriendsActivity.this);
		saoyisao_tv.setOnClickListener(SeaAddNewFriendsActivity.this);
		otherfriends_tv.setOnClickListener(SeaAddNewFriendsActivity.this);
		searchTv.setOnClickListener(SeaAddNewFriendsActivity.this);
		weixin_tv.setOnClickListener(SeaAddNewFriendsActivity.this);
		qq_tv.setOnClickListener(SeaAddNewFriendsActivity.this);

		if (mUserInfoImpl != null) {
			// Without user info, the label keeps whatever text the layout gives it.
			myaccount_tv.setText("我的微令号:" + mUserInfoImpl.getUserName());
		}

		cancelSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dimissSearchView();
			}
		});

		search_keyword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action runs a query, and the text is passed as typed,
				// even when empty. Other actions return false so the editor keeps its default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// do search
					seaAddNewFriendSearchResultFragment.search(search_keyword
							.getText().toString());

					KeyboardUtil.hideKeyboard(v);
					return true;
				}
				return false;
			}
		});
		
		search_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.myaccount_tv:
			showTwoCode();
			break;
		case R.id.phonefriends_tv:
			// The three navigation rows each start an activity with the same slide-in-from-right
			// animation.
			Intent intent1 = new Intent(SeaAddNewFriendsActivity.this,
					SeaPhoneFriendsActivity.class);
			startActivity(intent1);
			SeaAddNewFriendsActivity.this.overridePendingTransition(
					R.anim.in_from_right, R.anim.out_of_left_half);
			break;
		case R.id.saoyisao_tv:
			Intent intent2 = new Intent(SeaAddNewFriendsActivity.this,
					CaptureActivity.class);
			startActivity(intent2);
			SeaAddNewFriendsActivity.this.overridePendingTransition(
					R.anim.in_from_right, R.anim.out_of_left_half);
			break;
		case R.id.otherfriends_tv:
			Intent intent3 = new Intent(SeaAddNewFriendsActivity.this,
					SeaCynelinUserSeniorSearchActivity.class);
			startActivity(intent3);
			SeaAddNewFriendsActivity.this.overridePendingTransition(
					R.anim.in_from_right, R.anim.out_of_left_half);
			break;
		case R.id.searchTv:
			showSearchView();
			break;
		case R.id.weixin_tv:
			// Both invite rows share one request path; the row id is carried through so shareLink
			// can choose the channel later.
			loadFriendLink(R.id.weixin_tv);
			break;
		case R.id.qq_tv:
			loadFriendLink(R.id.qq_tv);
			break;
		default:
			break;
		}
	}

	/**
	 * Each call builds a new task and overwrites the field. The callback order is onPre, which
	 * shows the progress dialog, then either onSuccess or onFail, which dismisses it.
	 */
	private void loadFriendLink(final int resid) {
		loadFriendShareLinkTask = new LoadFriendShareLinkTask(this,
				new BaseSeaAsyncTask.OnRequestEvent<String>() {
					@Override
					public void onSuccess(String result) {
						if (SeaAddNewFriendsActivity.this != null
								&& dialog != null) {
							dialog.dismiss();
						}
						// A null or empty link counts as a failure and shares nothing.
						if (!Util.isNullOrEmpty(result)) {
							shareLink(result, resid);
						} else {
							Toast.makeText(SeaAddNewFriendsActivity.this,
									"获取分享地址失败！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onPre() {
						dialog = new CProgressDialog(
								SeaAddNewFriendsActivity.this);
						dialog.setMsg("正在执行操作...");
						dialog.show();
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (SeaAddNewFriendsActivity.this != null
								&& dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(SeaAddNewFriendsActivity.this,
								errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
		loadFriendShareLinkTask.request();
	}

	/**
	 * Shares only when both the link and the user info are present, because the invite text is
	 * built from the user name. An id other than the two invite rows does nothing.
	 */
	private void shareLink(String link, int resid) {
		if (link != null && mUserInfoImpl != null) {
			// The invite text needs mUserInfoImpl, so sharing without loaded user info is reported
			// as a failure.
			String inviteText = mUserInfoImpl.getUserName() + "邀请您加入微令。";
			String title = "微令";
			if (resid == R.id.qq_tv) {
				// QQ receives the title, link, invite text, app name and a fixed image URL, and
				// reports the result through qqShareListener.
				QQShareUtils.sendMsg(SeaAddNewFriendsActivity.this, title,
						link, inviteText,
						getResources().getString(R.string.app_name_mos),
						"http://www.invite-host.example/pub/Invitation.png",
						qqShareListener);
			} else if (resid == R.id.weixin_tv) {
				// WX sharing goes through its entry activity, which reads the link, text and title
				// from the extras "msg", "content" and "title".
				Intent intent = new Intent(SeaAddNewFriendsActivity.this,
						WXEntryActivity.class);
				intent.putExtra("msg", link);
				intent.putExtra("content", inviteText);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		} else {
			Toast.makeText(SeaAddNewFriendsActivity.this, "邀请失败：",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 进入搜索状态
	 */
	public void showSearchView() {
		// Shows the panel and focuses the keyword box before attaching the result fragment to
		// search_result_rl. It then toggles the soft keyboard, which opens it if it is hidden.
		searchView.setVisibility(View.VISIBLE);
		search_keyword.requestFocus();
		Bundle bundle = new Bundle();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.search_result_rl, seaAddNewFriendSearchResultFragment);
		trans.commit();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 取消搜索状态
	 */
	private void dimissSearchView() {
		// Hides the keyboard from whatever view holds focus. The keyword is then cleared so the
		// next open starts empty, and the fragment is removed so a later replace attaches it
		// again.
		View focusView = getCurrentFocus();
		if (focusView != null) {
			Util.hideSoftInputWindow(this, focusView);
		}
		searchView.setVisibility(View.GONE);
		search_keyword.setText("");
		FragmentTransaction trans = fm.beginTransaction();
		trans.remove(seaAddNewFriendSearchResultFragment);
		trans.commit();
	}

	public void onBackPressed() {
		// While the search panel is visible, back only closes the panel.
		if (searchView.getVisibility() == View.VISIBLE) {
			dimissSearchView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 展示我的二维码
	 */
	private void showTwoCode() {
		// Fills the QR dialog layout from the user info and picks defaults by sex. With 2, it uses
		// the woman avatar and icon; with 1, the man avatar and icon; with any other value, such
		// as 0, the empty avatar and the man icon set just above.
		View view = View.inflate(this, R.layout.activity_twocode_my, null);
		// 头像（圆型）
		CircularImage userphoto_iv = (CircularImage) view
				.findViewById(R.id.userphoto_iv);
		// 真实名字 男女图标
		TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
		// 微令号
		TextView account_tv = (TextView) view.findViewById(R.id.account_tv);
		// 二维码显示内容
		ImageView twocode_iv = (ImageView) view.findViewById(R.id.twocode_iv);
		// 进度条
		final ProgressBar progress_bar_pb = (ProgressBar) view
				.findViewById(R.id.progress_bar_pb);
		if (mUserInfoImpl != null) {
			Drawable d = getResources().getDrawable(R.drawable.newfriend_men);
			username_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
					null);
			Drawable defaultAvatar = null;
			if (mUserInfoImpl.getSex() == 2) {
				defaultAvatar = getResources().getDrawable(
						R.drawable.sex_woman_default);
				d = getResources().getDrawable(R.drawable.newfriend_women);
				username_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						d, null);
			} else if (mUserInfoImpl.getSex() == 1) {
				defaultAvatar = getResources().getDrawable(
						R.drawable.sex_man_default);
				d = getResources().getDrawable(R.drawable.newfriend_men);
				username_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						d, null);
			} else {
				defaultAvatar = getResources().getDrawable(R.drawable.sex_null);
			}
			// The default avatar is read as a bitmap so it can serve as the QR logo when no photo
			// is loaded.
			BitmapDrawable bd = (BitmapDrawable) defaultAvatar;
			final Bitmap defaultBmpAvatar = bd.getBitmap();

			userphoto_iv.setImageDrawable(defaultAvatar);

			username_tv.setText(mUserInfoImpl.getRealname());
			account_tv.setText("微令号:" + mUserInfoImpl.getUserName());

			final String uri = "cynelin-user://" + iUserId + "|"
					+ mUserInfoImpl.getUserName();
			if (mUserInfoImpl.getAvatar() != null) {
				// Loads the avatar asynchronously, and the QR is drawn only in the failed or
				// complete callbacks, so the spinner stays up until one of them runs. A cancelled
				// load draws nothing.
				imageLoader.displayImage(
						httpBase + mUserInfoImpl.getAvatar() + "?v=0012003",
						userphoto_iv,
						options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progress_bar_pb.setVisibility(View.GONE);
								createQRImage(uri, defaultBmpAvatar,
										twocode_iv);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progress_bar_pb.setVisibility(View.GONE);
								// A load that completes without a bitmap falls back to the default
								// avatar as the logo.
								if (loadedImage != null) {
									createQRImage(uri, loadedImage, twocode_iv);
								} else {
									createQRImage(uri, defaultBmpAvatar,
											twocode_iv);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				// With no avatar path, the QR is drawn at once with the default avatar.
				progress_bar_pb.setVisibility(View.GONE);
				createQRImage(uri, defaultBmpAvatar, twocode_iv);
			}

			// The dialog opens right away, while the avatar may still be loading. Tapping its
			// content dismisses it, and so does touching outside it.
			final DefaultCircleCornerDialog dialog = new DefaultCircleCornerDialog(
					this, R.style.defaultPageDialog, view);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		} else {
			Toast.makeText(this, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Side length in pixels of the QR bitmap; the encoder is asked for a 270 by 270 matrix.
	 */
	private int qrWidth = 270;
	private int qrHeight = 270;

	public void createQRImage(String url, Bitmap logoBm, ImageView twocode_iv) {
		try {
			// An empty payload returns early and leaves the image view unchanged.
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}

			Hashtable<EncodeHintType, String> hst = new Hashtable<>();
			// UTF-8 is set so non-ASCII user names encode correctly.
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter qRCodeWriter = new QRCodeWriter();// 生成二维码
			BitMatrix matrix = qRCodeWriter.encode(url, BarcodeFormat.QR_CODE,
					qrWidth, qrHeight, hst);
			// Pixels are stored row by row: module (x, y) goes to index y * 270 + x, so (5, 2)
			// lands at 545. Set modules become opaque black and all others opaque white.
			int[] pixels = new int[qrWidth * qrHeight];
			for (int y = 0; y < qrHeight; y++) {
				for (int x = 0; x < qrWidth; x++) {
					if (matrix.get(x, y)) {
						pixels[y * qrWidth + x] = 0xff000000;// 设置二维码颜色(黑色)
					} else {
						pixels[y * qrWidth + x] = 0xffffffff;// 背景颜色
					}
				}
			}

			qrBitmap = Bitmap.createBitmap(qrWidth, qrHeight,
					Bitmap.Config.ARGB_8888);
			qrBitmap
					.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);

			if (logoBm != null) {
				// addLogo returns a new bitmap, or null if drawing throws, in which case the image
				// view is cleared.
				qrBitmap = addLogo(qrBitmap, logoBm);
			}
			twocode_iv.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private Bitmap qrBitmap;

	/**
	 * Returns null for a null or zero-sized source and returns the source unchanged for a null or
	 * zero-sized logo. Otherwise it draws onto a new bitmap of the source's size.
	 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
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

		// logo大小为二维码整体大小的10分之1
		float scaleFactor = srcWidth * 1.0f / 10 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight,
				Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			// The QR is drawn before scaling so it stays full size; the scale affects only later
			// draws.
			canvas.drawBitmap(src, 0, 0, null);
			// Scaling pivots on the centre (135, 135 for a 270 square), and the logo is placed
			// centred in unscaled coordinates, at offset (270 - 120) / 2 = 75. Its centre stays at
			// the middle after scaling.
			canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
			canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2,
					(srcHeight - logoHeight) / 2, null);

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			// Any drawing failure makes the method return null instead of a partly drawn bitmap.
			bitmap = null;
			e.getStackTrace();
		}

		return bitmap;
	}
}
