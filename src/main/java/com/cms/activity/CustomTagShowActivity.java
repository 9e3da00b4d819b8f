/*
 * Shows a read-only list of the tags attached to one task, fetched over XMPP, with keyword
 * filtering and a tag count. onCreate reads title, module and task_id, then loadTags starts the
 * inner CustomTagTask. Its background step maps the module and calls loadRemoteTags, which sends a
 * TaskTagPacket GET and replaces mTagList with the tags in the reply. onPostExecute then hides the
 * spinner and renders every tag. showCustomTag rebuilds disabled chips for the matching tags and
 * updates the count text. No result is returned to the caller.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskTagPacket;
import com.cms.xmpp.packet.model.TaskTagInfo;
import com.cms.xmpp.packet.model.TaskTagsInfo;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CustomTagShowActivity extends BaseFragmentActivity {
	private View mView;
	private UIHeaderBarView mHeader;
	private FlowLayout tag_fl;
	private Button btn_ok;
	private String mTitle;
	private int mModule;
	private ProgressBar pb;
	private EmojiconEditText search_keyword_et;
	private ImageView quickSearchBtn;
	private View ly_tag_no_result;
	private TextView txt_tag_title;
	/**
	 * loadRemoteTags replaces this list as a whole on the background thread, and showCustomTag
	 * reads it on the UI thread once onPostExecute has run.
	 */
	private List<TaskTagInfo> mTagList;
	/**
	 * Defaults to 0 when the extra is absent. It is sent as the task id in the request.
	 */
	private long task_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mView = View.inflate(this, R.layout.activity_custom_tag_search, null);
		setContentView(mView);
		mTagList = new ArrayList<TaskTagInfo>();
		Intent intent = this.getIntent();
		mTitle = intent.getStringExtra("title");
		mModule = intent.getIntExtra("module", 0);
		task_id = intent.getLongExtra("task_id", 0);
		initContext();
		initEvents();

		loadTags();
	}

	private void initContext() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(mTitle);

		tag_fl = (FlowLayout) findViewById(R.id.tag_fl);
		pb = (ProgressBar) findViewById(R.id.loading_progressbar);

		pb.setVisibility(View.VISIBLE);

		search_keyword_et = (EmojiconEditText) findViewById(R.id.search_keyword_et);

		search_keyword_et.setHint("请输入关键字");
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		quickSearchBtn.setVisibility(View.GONE);
		ly_tag_no_result = findViewById(R.id.ly_tag_no_result);
		txt_tag_title = (TextView) findViewById(R.id.tag_title);
		// The count text starts at zero until showCustomTag sets it.
		txt_tag_title.setText("共有0个标签");
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				CustomTagShowActivity.this.finish();
				CustomTagShowActivity.this.overridePendingTransition(
						R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		search_keyword_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Typing before the load finishes filters the empty initial list.
				showCustomTag(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	public void loadTags() {
		CustomTagTask customTagTask = new CustomTagTask();
		// This is the inner CustomTagTask defined below, running on the shared two-thread
		// executor.
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	public class CustomTagTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			pb.setVisibility(View.GONE);
			// Runs on the UI thread after the fetch. If the fetch returned early or failed, it
			// renders whatever mTagList still holds.
			showCustomTag("");
		}

		@Override
		protected String doInBackground(String... params) {
			// Map the app's module id to the tag service's module number
			int module2 = 0;
			// Same mapping as elsewhere: for example, 23 maps to 4, and any unlisted module maps
			// to 0.
			switch (mModule) {
			case 2:
				module2 = 1;
				break;
			case 4:
				module2 = 2;
				break;
			case 15:
				module2 = 3;
				break;
			case 23:
				module2 = 4;
				break;
			case 29:
				module2 = 5;
				break;
			case 35:
				module2 = 6;
				break;
			}
			loadRemoteTags(module2);
			// The result travels through mTagList, not through the return value.
			return null;
		}

		public void loadRemoteTags(int module) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			xm.getUserId();

			// If the connection is not ready, the method returns quietly and the list stays as it
			// was.
			if (!xm.isAuthenticated() || !xm.isConnected())
				return;
			XMPPConnection connection = xm.getConnection();
			TaskTagPacket tagpacket = new TaskTagPacket();
			tagpacket.setType(IQ.IqType.GET);

			// The collector is created before sending and matches the request's packet id, so a
			// fast reply is not missed.
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(tagpacket
							.getPacketID()));
			// A single request item carries task_id and the mapped module, along with fixed values
			// for the remaining fields.
			TaskTagsInfo info = new TaskTagsInfo();
			info.setTaskId(task_id);
			info.setModule(module);
			info.setIsReadMyTasktag(1);
			info.setNums(1000);
			info.setRowid(0);
			tagpacket.addItem(info);
			try {
				connection.sendPacket(tagpacket);

				// Waits up to Smack's reply timeout. nextResult returns null on timeout, and then
				// mTagList is left untouched.
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				tagpacket = (TaskTagPacket) response;
				if (tagpacket != null) {
					List<TaskTagInfo> newTags = new ArrayList<TaskTagInfo>();
					List<TaskTagsInfo> list = tagpacket.getItems();
					// Flattens the tags of every non-null reply item into one new list.
					for (TaskTagsInfo taskTagsInfo : list) {
						if (taskTagsInfo != null) {
							List<TaskTagInfo> tags = taskTagsInfo.getTaskTags();
							newTags.addAll(tags);
						}
					}
					mTagList = newTags;
				}

			} catch (Exception ex) {
				// Any failure, including a reply of another packet type failing the cast, is
				// logged and leaves mTagList unchanged.
				ex.printStackTrace();
			} finally {
				// Cancelling in finally stops the collector for this packet id whatever the
				// outcome.
				if (collector != null)
					collector.cancel();
			}
		}
	}

	private void showCustomTag(String key) {
		tag_fl.removeAllViews();
		if ((key != null && !key.isEmpty())) {
			for (TaskTagInfo info : mTagList) {
				String name = info.getName();
				if (name.contains(key)) {
					Button btn = getTagButton(info);
					tag_fl.addView(btn);
				}
			}
		} else {
			for (TaskTagInfo info : mTagList) {
				Button btn = getTagButton(info);
				tag_fl.addView(btn);
			}
		}

		if (tag_fl.getChildCount() > 0) {
			ly_tag_no_result.setVisibility(View.GONE);
		} else {
			ly_tag_no_result.setVisibility(View.VISIBLE);
		}

		// The count equals the number of chips added, that is, the tags matching the current key.
		int count = tag_fl.getChildCount();
		txt_tag_title.setText("共有" + count + "个标签");
	}

	private Button getTagButton(TaskTagInfo info) {

		// Always false, because these chips only display tags.
		boolean isChecked = false;

		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Util.dp2Pixel(this, 36));

		int margin = Util.dp2Pixel(this, 3);
		lp.setMargins(margin, margin, margin, margin);

		int pading = Util.dp2Pixel(this, 12);

		CheckBox btn = new CheckBox(this);
		btn.setId(info.getId());
		btn.setText(info.getName());
		btn.setTag(info);
		btn.setChecked(isChecked);
		btn.setPadding(pading, 0, pading, 0);
		btn.setButtonDrawable(new ColorDrawable(0x00000000));
		// Disabled, so taps do not toggle the chip.
		btn.setEnabled(false);
		btn.setBackgroundResource(R.drawable.abc_button_custom_grey_lable);
		btn.setTextColor(getResources().getColor(R.color.subtitle2));

		btn.setLayoutParams(lp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.abc_textsize_10_2));

		return btn;
	}
}
