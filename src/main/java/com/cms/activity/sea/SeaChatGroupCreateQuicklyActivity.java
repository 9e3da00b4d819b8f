/*
 * Shows one friend's avatar and name and lets the user add more people to start a group chat with
 * that friend. The friend comes from the intent's serialized SeaFirendInfoImpl. The add button
 * opens SeaChatSelectUserActivity, and an OK result from it passes the chosen ids and group name
 * to createGroups, which runs ChatCreateGroupTask behind a progress dialog. On success the
 * activity hands the new group id and name back to its caller as RESULT_OK after a one-second
 * pause; on failure it stays open and shows the error text in a toast.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatCreateGroupTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SeaFirendInfoImpl;

public class SeaChatGroupCreateQuicklyActivity extends BaseFragmentActivity {
	
	/**
	 * Extra key for an id that onCreate reads; the friend record itself arrives under the separate
	 * "seaFirendInfoImpl" extra.
	 */
	public static final String PARAM_HIM_ID = "PARAM_HIM_ID";
	
	private UIHeaderBarView headerBarView ;
	
	private JumpImageView ivHimAvator;
	
	private TextView tvHimName;
	
	private SeaFirendInfoImpl seaFirendInfoImpl;
	
	private ImageFetcher imageFetcher;
	
	private Drawable defaultDrawableAvator;
	
	private ImageView btnAddMoreUser;
	
	/**
	 * Result extra key; the success handler fills it from the group id held by
	 * chatCreateGroupTask.
	 */
	public static final String STARTUP_GROUP_ID = "STARTUP_GROUP_ID";
	/**启动群聊时的名称**/
	public static final String STARTUP_GROUP_NAME = "STARTUP_GROUP_NAME";

	
	/**
	 * Kept as a field so the delayed success runnable can still read the group id that the task
	 * obtained.
	 */
	private ChatCreateGroupTask chatCreateGroupTask;
	
	/**
	 * Created in onPre and dismissed by either outcome; the null checks cover an outcome arriving
	 * before onPre has run.
	 */
	private CProgressDialog dialog;
	
	private static final int SELECT_NEW_USER_RESULT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_chat_group_create_quickly);
		
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(this);
		
		int himId = getIntent().getIntExtra(PARAM_HIM_ID, 0);
		// The caller must supply this extra, because the next line dereferences it straight away.
		seaFirendInfoImpl = (SeaFirendInfoImpl)getIntent().getSerializableExtra("seaFirendInfoImpl");
		// Sex 2 picks sex_woman_default, 1 picks sex_man_default, and any other value, 0 included,
		// picks sex_null; the chosen drawable is also what loadImage receives for the avatar.
		if(seaFirendInfoImpl.getSex() == 2){
			defaultDrawableAvator = getResources().getDrawable(R.drawable.sex_woman_default);
		}else if(seaFirendInfoImpl.getSex() == 1){
			defaultDrawableAvator = getResources().getDrawable(R.drawable.sex_man_default);
		}else{
			defaultDrawableAvator = getResources().getDrawable(R.drawable.sex_null);
		}
		
		headerBarView = (UIHeaderBarView)findViewById(R.id.ui_header_bar_view);
		headerBarView.setOnButtonPrevClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		
		ivHimAvator = (JumpImageView)findViewById(R.id.iv_him_avator);
		// A null or empty avatar path skips the fetcher and shows the sex-based default directly.
		if(TextUtils.isEmpty(seaFirendInfoImpl.getAvatar())){
			ivHimAvator.setImageDrawable(defaultDrawableAvator);
		}else{
			// Asks for a 64x64 image of the avatar path resolved with HTTP_BASE; the default
			// drawable is passed to the fetcher along with the view.
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(64,64,seaFirendInfoImpl.getAvatar(),
					ImageFetcherFectory.HTTP_BASE);
			imageFetcher.loadImage(data, ivHimAvator, defaultDrawableAvator);
		}
		
		tvHimName = (TextView)findViewById(R.id.tv_him_name);
		tvHimName.setText(seaFirendInfoImpl.getDisplayUserName());
		
		btnAddMoreUser = (ImageView)findViewById(R.id.btn_add_more_user);
		
		initEvent();
	}
	
	private void initEvent() {
		this.ivHimAvator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the flag on the same object this activity holds before serializing it into
				// the detail screen's intent.
				seaFirendInfoImpl.isyYourFriendUser=1;
				Intent intent = new Intent(SeaChatGroupCreateQuicklyActivity.this, SeaFriendDetailActivity.class);
				intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		
		this.btnAddMoreUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SeaChatGroupCreateQuicklyActivity.this,SeaChatSelectUserActivity.class);
				// The friend's id goes in as a string, so the selection screen starts with that
				// user; the result comes back under the same key.
				intent.putExtra("ARGUMENTS_USER_IDS", Integer.toString(seaFirendInfoImpl.getFrienduserid()));
		    	startActivityForResult(intent,SelectUserActivity.INTENT_SELECT_USER);
		    	overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the user-selection request is handled here; every other result goes to the
		// superclass.
		if (resultCode == RESULT_OK && requestCode == SelectUserActivity.INTENT_SELECT_USER) {
            String uids = data.getStringExtra("ARGUMENTS_USER_IDS");
         	String groupName = data.getStringExtra("groupName");
         	createGroups(uids, groupName);
		} else {
            super.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	/**
	 * The task and its callbacks are built before the ids are checked, so when ids are empty
	 * nothing is requested, onPre never runs and no dialog appears.
	 */
	private void createGroups(final String userIds,final String groupName){
		chatCreateGroupTask = new ChatCreateGroupTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if(dialog != null){
					dialog.dismiss();
				}
				Toast.makeText(SeaChatGroupCreateQuicklyActivity.this,"提交成功", Toast.LENGTH_SHORT).show();
				// The result intent is built inside the runnable after 1000 ms, so the toast is
				// shown before the activity returns the group id and name and finishes.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.putExtra(STARTUP_GROUP_ID, chatCreateGroupTask.getGroupid());
						intent.putExtra(STARTUP_GROUP_NAME, groupName);
						setResult(RESULT_OK, intent);
						finish();
					}
				}, 1000);
			}
			
			@Override
			public void onFail(int errorCode, String errorMsg) {
				if(dialog != null){
					dialog.dismiss();
				}
				Toast.makeText(SeaChatGroupCreateQuicklyActivity.this,errorMsg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onPre() {
				SeaChatGroupCreateQuicklyActivity.this.dialog = new CProgressDialog(SeaChatGroupCreateQuicklyActivity.this);
				dialog.setMsg("正在创建群...");
				dialog.show();
			}
		});
		
		// When Util.isNullOrEmpty flags the ids, only a prompt toast is shown and the task is left
		// unsent.
		if(Util.isNullOrEmpty(userIds)){
			Toast.makeText(this,"请选择人员", Toast.LENGTH_SHORT).show();
		}else{
			chatCreateGroupTask.setUserIds(userIds);
			chatCreateGroupTask.setGroupName(groupName);
			chatCreateGroupTask.request();
		}
	}

}
