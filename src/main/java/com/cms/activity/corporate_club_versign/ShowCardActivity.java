/*
 * Shows a saved card read from the "json" intent extra, which fastjson parses into a Card. The
 * organisation name and title go into the two text fields. The first two pipe-separated image ids
 * load into the front and back image views. The header's next button sends the same raw json
 * string to EditCardActivity and closes this screen, and the previous button also closes it.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.AttachmentManager;
import com.cms.attachment.PostUrls;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.Card;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;

public class ShowCardActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ImageView id_negative;
	private ImageView id_positive;
	private EmojiconEditText real_name_et;
	private EmojiconEditText job_name_et;
	private int iUserId;
	private UIHeaderBarView mHeader;
	private Button id_positive_btn;
	private Button id_negative_btn;
	private String json;
	private Card card;
	private TextView up_id_tv_1;
	private TextView up_id_tv_2;
	/**
	 * 取照片
	 */
	public static final int INTENT_PHOTO_REQUEST_CODE_1 = 31;
	public static final int INTENT_PHOTO_REQUEST_CODE_2 = 32;
	/**
	 * 取文件
	 */
	public static final int INTENT_FILE_IMAGE_REQUEST_CODE_1 = 21;
	public static final int INTENT_FILE_IMAGE_REQUEST_CODE_2 = 22;
	/**
	 * 拍照
	 */
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_1 = 11;
	public static final int INTENT_TAKE_PHOTO_REQUEST_CODE_2 = 12;
	
	/**
	 * The handler created here is the one passed to the AttachmentManager in onCreate, so both
	 * share one handler for the activity's lifetime.
	 */
	private final AttachmentHandler sHandler = new AttachmentHandler();
	private AttachmentManager attachmentManager;
	/**
	 * Static, and built once when the class loads from the application's temp root plus
	 * "/face/temp/".
	 */
	public static String tempLocalFacePath = BaseApplication.getTempRootDir()
			+ "/face/temp/";
	private boolean isActivityFinishing;
	private String orgname;
	private String title;
	private String idname;
	private String idnumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_card);
		// The raw string is kept as well as the parsed card so the header's next action can
		// forward it to the editor unchanged.
		json = getIntent().getStringExtra("json");
		if (json != null) {
			// card stays null when the extra is absent, and initview reads card directly, so
			// callers are expected to supply this extra.
			card = JSON
					.parseObject(json, Card.class);
		}
		attachmentManager = new AttachmentManager(ShowCardActivity.this,
				sHandler);
		// Taken from the XmppManager singleton, so it reflects whichever user that manager holds
		// when the screen opens.
		this.iUserId = XmppManager.getInstance().getUserId();
		initview();
		initOnClickLitener();
	}

	private void initview() {
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		id_positive_btn = (Button) findViewById(R.id.id_positive_btn);
		id_negative_btn = (Button) findViewById(R.id.id_negative_btn);
		id_negative = (ImageView) findViewById(R.id.id_negative);
		id_positive = (ImageView) findViewById(R.id.id_positive);
		up_id_tv_1 = (TextView) findViewById(R.id.up_id_tv_1);
		up_id_tv_2 = (TextView) findViewById(R.id.up_id_tv_2);
		real_name_et = (EmojiconEditText) findViewById(R.id.real_name_et);
		job_name_et = (EmojiconEditText) findViewById(R.id.job_name_et);
		mHeader.setButtonNextVisible(true);
		mHeader.setTitle("名片");
		real_name_et.setText(card.getOrgname());
		job_name_et.setText(card.getTitle());
		if(card.getCardimageurls()!=null){
			// The pipe is escaped because split takes a regex. For example, "a|b" gives url[0]="a"
			// for the front view and url[1]="b" for the back view, while a single id fills only
			// the front view.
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
		}
		
		
		mHeader.setOnButtonNextClicklistener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(),EditCardActivity.class);
				intent.putExtra("json", json);
				startActivity(intent);
				// Finishing takes this screen off the back stack, so leaving the editor does not
				// return to this copy of the card.
				ShowCardActivity.this.finish();
			}
		});

	}

	private void initOnClickLitener() {
		// Only the previous action does anything here; the next action's behaviour is set in
		// initview through setOnButtonNextClicklistener.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				ShowCardActivity.this.finish();
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
