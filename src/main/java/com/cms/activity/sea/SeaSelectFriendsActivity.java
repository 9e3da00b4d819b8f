/*
 * Hosts a friend-picking fragment and acts on the chosen friends when the header's next button is
 * pressed, according to the tag the caller passed in. The caller's intent supplies the tag, an
 * optional title, a multi-select flag and an optional earlier member list, and these are copied
 * into the fragment's arguments before it is added. Depending on the tag, the selection creates a
 * chat group through an asynchronous request, opens the tag editor, or goes back to the caller as
 * an activity result. Each change to the search box text is forwarded to the fragment.
 */
package com.cms.activity.sea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaSelectFriendsFragment;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatCreateGroupTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友
 * 
 */
public class SeaSelectFriendsActivity extends BaseFragmentActivity {
	public static final String SEL_TAG = "seltag";
	public static final String SEL_TITLE = "title";
	public static final String SEL_ISMUTILSELECTED = "isMutilSelected";
	/**
	 * Tag value that makes the next button create a chat group; the other tags handled are the
	 * literals "addTag", "editTag" and "whocansea" matched in initEvent.
	 */
	public static final String TAG_CREATE_CHAT_GROUP = "chatGroup";

	private EditText search_keyword_et;
	private View rootView;
	private SeaSelectFriendsFragment createSelectGroupFragment;
	private FragmentManager fm;

	// 头
	private UIHeaderBarView mHeader;
	private ChatCreateGroupTask chatCreateGroupTask;
	private String tag;
	private String title;
	private boolean isMutilSelected;// 是否多选

	/**
	 * Starts empty and stays empty when the caller sends no member list, so the fragment then
	 * receives an empty list instead of null.
	 */
	private List<SeaFirendInfoImpl> memberList = new ArrayList<SeaFirendInfoImpl>();

	private CProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this,
				R.layout.activity_sea_create_selectgroup, null);
		setContentView(rootView);
		Intent i = this.getIntent();
		this.tag = i.getStringExtra(SEL_TAG);
		this.title = i.getStringExtra(SEL_TITLE);
		// Multi-select defaults to true when the caller leaves out this extra.
		this.isMutilSelected = i.getBooleanExtra(SEL_ISMUTILSELECTED, true);
		// A missing extras bundle or a missing "memberList" entry makes this block throw; the
		// exception is caught and printed, and memberList stays empty.
		try {
			@SuppressWarnings("unchecked")
			ArrayList<SeaFirendInfoImpl> list = (ArrayList<SeaFirendInfoImpl>) i
					.getExtras().getSerializable("memberList");
			memberList.addAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fm = getSupportFragmentManager();
		intView();
		initEvent();
	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		if (!Util.isNullOrEmpty(title))
			mHeader.setTitle(this.title);
		search_keyword_et = (EditText) findViewById(R.id.search_keyword_et);
		createSelectGroupFragment = new SeaSelectFriendsFragment();
		// ----------------------------------------------------------传递参数
		Bundle b = new Bundle();
		// The arguments reuse the activity's own extra keys, plus "memberList" for the earlier
		// selection.
		b.putString(SEL_TAG, tag);
		b.putBoolean(SEL_ISMUTILSELECTED, this.isMutilSelected);
		try {
			b.putSerializable("memberList", (ArrayList<SeaFirendInfoImpl>) memberList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// --------------------------------------------------------end
		createSelectGroupFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, createSelectGroupFragment);
		trans.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				SeaSelectFriendsActivity.this.finish();
			}

			@Override
			public void onButtonNextClick(View view) {
				// Tags are checked in order; a null tag, or one that matches no branch, leaves the
				// next button with no effect.
				if (tag != null && tag.equals(TAG_CREATE_CHAT_GROUP)) {
					createGroups();
				} else if (tag != null && tag.equals("addTag")) {
					Intent i = new Intent(SeaSelectFriendsActivity.this,
							SeaEditTagsActivity.class);
					i.putExtra("friends",
							createSelectGroupFragment.getSelectedUsers());
					i.putExtra("title", "保存为标签");
					i.putExtra("tag", "addTag");
					startActivity(i);
					SeaSelectFriendsActivity.this.finish();
				} else if (tag != null && (tag.equals("editTag") || tag.equals("whocansea"))) {
					Intent i = new Intent();
					i.putExtra("friends",
							createSelectGroupFragment.getSelectedUsers());
					setResult(Activity.RESULT_OK, i);
					SeaSelectFriendsActivity.this.finish();
				}
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});

		search_keyword_et.addTextChangedListener(new TextWatcher() {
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
				createSelectGroupFragment.search(s.toString());
			}
		});
	}

	/**
	 * Builds the group-creation request, then sends it only if at least one user is selected; with
	 * an empty or null id string it shows a prompt and sends nothing. onPre shows the progress
	 * dialog, and onSuccess and onFail dismiss it.
	 */
	private void createGroups() {
		chatCreateGroupTask = new ChatCreateGroupTask(this,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null)
							dialog.dismiss();
						Toast.makeText(SeaSelectFriendsActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();
						// After success the screen waits 1000 ms before it reads the new group id
						// and opens the group chat; if the id is 0 or negative, the screen stays
						// open after the toast.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int groupId = chatCreateGroupTask.getGroupid();
								String groupName = createSelectGroupFragment
										.getGroupName();
								if (groupId > 0) {
									SeaChatMessageGroupInfoImpl info = new SeaChatMessageGroupInfoImpl();
									info.messagegroupid = groupId;
									info.messagegroupname = groupName;
									Intent intent = new Intent(
											SeaSelectFriendsActivity.this,
											SeaChatMutilActivity.class);
									intent.putExtra("messageGroupInfoImpl",
											info);
									startActivity(intent);
									finish();
								}
							}
						}, 1000);
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						// 隐藏提交对话框
						if (dialog != null)
							dialog.dismiss();
						Toast.makeText(SeaSelectFriendsActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPre() {
						// 显示提交对话框
						dialog = new CProgressDialog(
								SeaSelectFriendsActivity.this);
						dialog.setMsg("正在创建群...");
						dialog.show();
					}
				});
		// The id string is read here to check for an empty selection, then read again below to
		// pass to the request.
		String userIds = createSelectGroupFragment.getSelectedUserIds();
		if (Util.isNullOrEmpty(userIds))
			Toast.makeText(this, "请选择人员", Toast.LENGTH_SHORT).show();
		else {
			chatCreateGroupTask.setUserIds(createSelectGroupFragment
					.getSelectedUserIds());
			chatCreateGroupTask.setGroupName(createSelectGroupFragment
					.getGroupName());
			chatCreateGroupTask.request();
		}
	}

	/**
	 * Leaving the screen cancels the group-creation task. This also happens when the task was
	 * built but never sent, because the task object is created before the selection check.
	 */
	@Override
	protected void onPause() {
		if (chatCreateGroupTask != null)
			chatCreateGroupTask.cancel();
		super.onPause();
	}
}
