/*
 * onCreate sets the header and the copy-on-tap handler, then loadLink runs SubmitInviteLinkTask
 * with addto. The task's callback fills the link text and draws a QR bitmap of the same link. The
 * copy handler reads whatever link_tv shows, which only this callback sets in the shown code.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.tasks.SubmitInviteLinkTask;
import com.cms.activity.corporate_club_versign.tasks.TaskCallbackListener;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.InviteLinkInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * The invite link of the company and its QR code. "addto" says where the invitees land: 0 the
 * visitor area, 1 this unit. Tapping the link copies it.
 */
public class InviteLinkQRCodeActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private ImageView qrcode_iv;
	private TextView link_tv;
	private int addto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_link_qrcode);
		// A missing extra gives 0.
		addto = getIntent().getIntExtra("addto", 0);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("邀请链接/二维码");
		qrcode_iv = (ImageView) findViewById(R.id.invite_qrcode_iv);
		link_tv = (TextView) findViewById(R.id.invite_link_tv);
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		link_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String link = link_tv.getText().toString();
				if (!Util.isNullOrEmpty(link)) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("link", link));
					Toast.makeText(InviteLinkQRCodeActivity.this, "链接已复制", Toast.LENGTH_SHORT).show();
				}
			}
		});
		loadLink();
	}

	private void loadLink() {
		SubmitInviteLinkTask task = new SubmitInviteLinkTask(this, new TaskCallbackListener<InviteLinkInfo>() {
			@Override
			public void callback(InviteLinkInfo result) {
				// A null result or empty link shows a toast and leaves the text and image as they
				// were.
				if (result == null || Util.isNullOrEmpty(result.getLink())) {
					Toast.makeText(InviteLinkQRCodeActivity.this, "获取邀请链接失败", Toast.LENGTH_SHORT).show();
					return;
				}
				link_tv.setText(result.getLink());
				// The side is five ninths of the first value of Util.getWindowSize, in integer
				// division: 1080 gives 5400 / 9 = 600 pixels.
				Bitmap qr = createQRImage(result.getLink(), Util.getWindowSize(InviteLinkQRCodeActivity.this)[0] * 5 / 9);
				// createQRImage returns null when encoding fails, and the image view then keeps
				// its previous content.
				if (qr != null) {
					qrcode_iv.setImageBitmap(qr);
				}
			}
		});
		// addto must be set before execute so the task runs with it.
		task.addto = addto;
		task.execute();
	}

	private Bitmap createQRImage(String url, int size) {
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The link is encoded as UTF-8, so characters outside ASCII survive.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The matrix is size by size, and the writer scales the modules to fill it.
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Pixels are stored row by row at index y * size + x, so with size 600 the
					// pixel at x 3, y 2 is index 1203. A set module is opaque black, anything else
					// opaque white.
					pixels[y * size + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			// The stride equals size because the rows are packed with no gap.
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// Any encoding or bitmap failure gives null, which the caller skips.
			return null;
		}
	}
}
