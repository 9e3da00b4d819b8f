/*
 * Creates a new memorandum or edits the one passed as the "memo" intent extra, hosting a
 * ContentFragment for text and attachments. initView fills the header time and the fragment's
 * arguments: the allowed attachment types, an audio file filter, and, when editing, the existing
 * content, attachments and id. save() reads the fragment back, wraps a single MemorandumModel in a
 * MemorandumPacket and sends it as an IQ SET. The reply comes back through onNetResult, which
 * closes the screen on success, or through onError, which shows a failure tip.
 */
package com.cms.activity.memorandum;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.Tools;
import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.net.MCAPI;
import com.cms.xmpp.packet.MemorandumPacket;
import com.cms.xmpp.packet.model.MemorandumModel;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;

public class AddMemorandumActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	/**
	 * The last packet built by save(); each submit replaces it.
	 */
	private MemorandumPacket mPacket;
	private ScrollView sv;
	private UIHeaderBarView mHead;
	private ContentFragment	fragment;
	private TextView tv_time;
	/**
	 * Id of the memo being edited; it stays null for a new memo, so save() then sends no id.
	 */
	private String memoid;
	private MemorandumModel memo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		memo = (MemorandumModel) getIntent().getSerializableExtra("memo");
		setContentView(R.layout.activity_memorandum_add);
		initView();
		initEvent();
	}

	private void initView() {
		mHead = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		tv_time = (TextView) findViewById(R.id.tv_time_memorandum);
		fragment = new ContentFragment();
		String time;
		// A new memo shows the current time, while an edit shows the memo's last update time.
		if (memo == null) {
			time = Tools.getCureTime();
		} else {
			time = memo.updatetime;
		}

		// When a '.' is present, the three characters before it are cut; for example, with the dot
		// at index 19 the first 16 characters are kept. Without a dot, the last three characters
		// are cut instead.
		int index = time.indexOf(".");
		if (index > 0) {
			time = time.substring(0, index - 3);
		} else
			time = time.substring(0, time.length() - 3);

		tv_time.setText(time);
		mHead.setButtonLastVisible(true);
		Bundle bundle = new Bundle();
		bundle.putSerializable(
				"types",
				new ContentFragment.Type[] { ContentFragment.Type.video, ContentFragment.Type.photo,
						ContentFragment.Type.picture, ContentFragment.Type.file,
						ContentFragment.Type.emoji });
		FileFilterManager fileFilter = new FileFilterManager();
		fileFilter.setTypes(FileFilterManager.FileType.AUDIO);
		bundle.putSerializable("FileFilter", fileFilter);
		bundle.putSerializable("isshowvoice", 1);
		// Only an edit preloads the fragment and retitles the header; the memoid kept here later
		// makes save() send the existing id.
		if (memo != null) {
			memoid = memo.memoid;
			// 内容
			bundle.putString("content", memo.contents);
			// 附件
			bundle.putSerializable("atts", memo.atts);
			mHead.setTitle("修改备忘录");
		}
		fragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.editlayout, fragment).commit();

	}

	private void initEvent() {
		mHead.getButtonLast().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}

		});
		mHead.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}

		});
	}

	/**
	 * 检查输入并提交备忘录
	 */
	private void save() {
		// Saving is refused while any attachment is still uploading, and the user has to tap save
		// again later.
		if (fragment.hasAttUploading()) {
			Toast.makeText(this, "附件正在上传，请稍等", Toast.LENGTH_LONG).show();
			return;
		}

		String contents = fragment.getTextContent();
		String ids = fragment.getAllSuccessAttachmentIds();

		// Either text or at least one successfully uploaded attachment id is enough; only when
		// both are empty is the save refused.
		if (TextUtils.isEmpty(contents) && TextUtils.isEmpty(ids)) {
			Toast.makeText(this, "请填写内容或添加录音文件", Toast.LENGTH_LONG).show();
			return;
		}

		MemorandumPacket packet = new MemorandumPacket();
		MemorandumPacket.Memorandums sMemo = new MemorandumPacket.Memorandums();

		// This local model shadows the memo field and carries only id, text and attachment ids.
		MemorandumModel memo = new MemorandumModel();

		if (memoid != null) {
			memo.memoid = memoid;
		}
		memo.contents = contents;
		memo.attachmentids = ids;
		sMemo.list = new ArrayList<MemorandumModel>();
		sMemo.list.add(memo);
		packet.addItem(sMemo);
		mPacket = packet;
		mPacket.setType(IQ.IqType.SET);
		// Request code 2000001 tags this save; the reply arrives in onNetResult or onError.
		MCAPI.NetRequest(this, mPacket, 2000001);
	}

	@Override
	public void onNetResult(Object response, int watchAPI) {
		super.onNetResult(response, watchAPI);
		MemorandumPacket packet = ((MemorandumPacket) response);
		// The reply's message is matched against the add and the modify success texts; any other
		// message keeps the screen open with a failure tip. watchAPI is not checked here.
		if ("添加成功".equals(packet.message)||"修改成功".equals(packet.message)) {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_success, "提交成功");
			finish();
		} else {
			DialogUtils.showTips(getWindow().getDecorView(),
					R.drawable.abc_popupwindow_icon_error, "提交失败");
		}
	}

	@Override
	public void onContentChange() {
	}

	@Override
	public void onError() {
		super.onError();
		DialogUtils.showTips(getWindow().getDecorView(),
				R.drawable.abc_popupwindow_icon_error, "提交失败");
	}
}
