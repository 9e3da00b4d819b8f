/*
 * Shows a QR code for an invitation link and lets the user share it as an image. onCreate reads
 * the department, role and verfiy values from the Intent, wires the buttons, sizes the code from
 * the window width and starts InviteLinkTask. When onInviteLinkComplete delivers a link,
 * createQRImage encodes it into qrBitmap with a centred launcher-icon logo, and the share buttons
 * are enabled. Each share click first writes qrBitmap to a JPEG in the
 * PersonalInfoFaceModify.tempLocalFacePath directory, then passes that file's path to the QQ share
 * helper or to the WeChat share screen, and outcomes are reported as toasts.
 */
package com.cms.activity.activity_invite;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.activity.PersonalInfoFaceModify;
import com.cms.activity.R;
import com.cms.activity.utils.invitetask.InviteLinkTask;
import com.cms.activity.wxapi.WXEntryActivity;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.QQShareUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

public class InviteQRCodeActivity extends BaseFragmentActivity implements View.OnClickListener, InviteLinkTask.OnInviteLinkCompleteListener {
	private ImageView ivQrCode;
	private Button tvSendQQ, tvSendWeixin;

	private Bitmap qrBitmap;
	/**
	 * These are starting values only; initData replaces both with a size derived from the window
	 * width before any code is drawn.
	 */
	private int qrWidth = 120;
	private int qrHeight = 120;

	private UIHeaderBarView mHeader;

	private InviteLinkTask inviteLinkTask;
	private int departid;
	private int roleid;
	private int verfiy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_qrcode);
		departid = getIntent().getIntExtra("departid", 0);
		roleid = getIntent().getIntExtra("roleid", 0);
		verfiy = getIntent().getIntExtra("verfiy", 0);

		initView();
		initEvents();
		initData();
	}

	private void initView() {
		ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
		tvSendQQ = (Button) findViewById(R.id.tvSendQQ);
		tvSendWeixin = (Button) findViewById(R.id.tvSendWeixin);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
	}

	private void initEvents() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteQRCodeActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		tvSendQQ.setOnClickListener(this);
		tvSendWeixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The image is saved again on each click, and both buttons need the file, so a failed save
		// stops either share with a toast.
		final String qrPicPath = saveQRPic();
		if (qrPicPath == null) {
			Toast.makeText(InviteQRCodeActivity.this, "邀请失败：二维码图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.tvSendQQ:
			sendQQ(qrPicPath);
			break;
		case R.id.tvSendWeixin:
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				String imgFile = qrPicPath;
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The share goes to an explicit component inside the WeChat app; if that app is
				// absent, startActivity throws and the catch shows the not-found toast.
				shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imgFile));
				startActivity(shareIntent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(InviteQRCodeActivity.this, "邀请失败：未找到微信应用", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	private void initData() {
		// The code is square and five ninths of the first value from Util.getWindowSize; for 1080
		// that gives 1080 * 5 / 9 = 600 pixels.
		qrWidth = Util.getWindowSize(this)[0] * 5 / 9;
		qrHeight = qrWidth;

		getQrUrl();
	}

	/**
	 * 保存二维码至缓存图片
	 * */
	private String saveQRPic() {
		File file = new File(PersonalInfoFaceModify.tempLocalFacePath);
		if (!file.exists()) {// 若目录不存在，则创建
			file.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// Always the same qrtemp.jpg name, so each save overwrites the previous image.
			out = new FileOutputStream(file.getPath() + "/qrtemp.jpg");
			// If no code has been drawn yet, qrBitmap is null, this call throws, and the catch
			// returns null.
			if (!qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned only when the write succeeded; otherwise null.
		return file.getAbsolutePath() + "/qrtemp.jpg";
	}

	// 生成二维码url
	private void getQrUrl() {
		// The task is created once and reused by later calls.
		if (inviteLinkTask == null) {
			inviteLinkTask = new InviteLinkTask(this, this);
		}
		inviteLinkTask.execute(departid, roleid, verfiy);
	}

	// qq发送二维码邀请
	private void sendQQ(String localUrl) {
		String companName = "";
		CompanyInfo companyInfo = new SharedPreferencesUtils(this).getCompanyInfo(this);
		if (companyInfo != null) {
			companName = companyInfo.getSmallname();
		}

		UserProviderImpl userPoroviderImpl = (UserProviderImpl) DBHelper.getInstance().getProvider(IUserProvider.class);
		String userName = userPoroviderImpl.getUserNameById(XmppManager.getInstance().getUserId());
		
		CompanyInfo mCompanyInfo = new SharedPreferencesUtils(this).getCompanyInfo(this);
		if(mCompanyInfo!=null&&mCompanyInfo.getSmallname()!=null){
			companName = mCompanyInfo.getSmallname();
		}
		
		String position = userName + "邀请您加入【" + companName + "】，完善信息后即可加入。";
		// QQShareUtils.sendQRMsg receives the saved image path, the app_name_mos string and
		// qqShareListener, which reports how the share ended.
		QQShareUtils.sendQRMsg(this, localUrl, getResources().getString(R.string.app_name_mos), qqShareListener);
	}

	/**
	 * Receives the result of the QQ share started in sendQQ and shows one toast per outcome,
	 * including the error message on failure.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Toast.makeText(InviteQRCodeActivity.this, "邀请发送成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(InviteQRCodeActivity.this, "邀请失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(InviteQRCodeActivity.this, "取消邀请", Toast.LENGTH_SHORT).show();
		}
	};

	// 发送到微信
	private void sendWeixin(String localUrl) {
		// Starts WXEntryActivity with the image path under the "imgpath" extra.
		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtra("imgpath", localUrl);
		startActivity(intent);
	}

	@Override
	public void onInviteLinkComplete(String sinurl, String sign) {
		// Only a non-null link draws the code and enables both share buttons; null leaves qrBitmap
		// as it was and shows a failure toast.
		if (sinurl != null) {
			createQRImage(sinurl);
			tvSendQQ.setEnabled(true);
			tvSendWeixin.setEnabled(true);
		} else {
			Toast.makeText(this, "邀请失败：", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 生成二维码
	 * */
	public void createQRImage(String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// UTF-8 is set so any non-ASCII characters in the link are encoded as UTF-8 bytes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
			// Pixels are stored row by row, so module (x, y) goes to index y * qrWidth + x; with a
			// width of 600, (5, 2) lands at 1205.
			int[] pixels = new int[qrWidth * qrHeight];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < qrHeight; y++) {
				for (int x = 0; x < qrWidth; x++) {
					// Set modules become opaque black and the rest opaque white.
					if (bitMatrix.get(x, y)) {
						pixels[y * qrWidth + x] = 0xff000000;
					} else {
						pixels[y * qrWidth + x] = 0xffffffff;
					}

				}
			}

			// 生成二维码图片的格式，使用ARGB_8888
			qrBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
			qrBitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);

			// 为二维码添加应用图标
			Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			// The logo is optional: if the icon cannot be decoded, the plain code is shown.
			if (logo != null) {
				qrBitmap = addLogo(qrBitmap, logo);
			}

			// 显示到一个ImageView上面
			ivQrCode.setImageBitmap(qrBitmap);

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在二维码中间添加Logo图案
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

		// A zero-sized code yields null, while a zero-sized logo returns the code unchanged.
		if (srcWidth == 0 || srcHeight == 0) {
			return null;
		}

		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}

		// logo宽度为二维码整体宽度的1/10
		float scaleFactor = srcWidth * 1.0f / 10 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(src, 0, 0, null);
			// Scaling about the centre and then drawing at the logo's centred offset keeps the
			// shrunken logo centred on the code; the integer halves round down for odd sizes.
			canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
			canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			// On a drawing error null is returned, and createQRImage stores that result as
			// qrBitmap.
			bitmap = null;
			e.getStackTrace();
		}

		return bitmap;
	}
}
