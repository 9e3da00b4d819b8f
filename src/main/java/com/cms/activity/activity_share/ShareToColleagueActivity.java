/*
 * Lets a logged-in user send shared text or files to colleagues picked in a contacts fragment, or
 * pass the share on to a group chat screen. A logged-out user is sent to the login screen with the
 * incoming intent attached. Otherwise a company root id must be selected before the views are
 * built, which happens either directly or after an asynchronous company selection task. Once the
 * views exist, the handle methods unpack the share intent into shareText or shareFiles and push it
 * into the fragment. The fragment's selected-person count enables the share button, and send
 * callbacks from the chat and file tasks report the outcome.
 */
package com.cms.activity.activity_share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.ChatGroupActivity;
import com.cms.activity.LoginActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.ContactsColleagueFragment;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.activity.utils.sharetask.ShareToColleagueFilesTask;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;

/**
 * 分享到同事
 */
public class ShareToColleagueActivity extends ShareBaseActivity 
											implements ChatActivity.OnSendMsgListener,ShareToColleagueFilesTask.OnSendFileMsgCompleteListener {
	/**
	 * Sent as the SHARE_FROM extra to login and as the FROMSHAREACTIVITY extra to the group
	 * screen, marking this screen as the share source.
	 */
	public static String SHARE_FROM_COLLEAGUE = "share_from_colleague";
	public static String FROMSHAREACTIVITY = "fromShareActivity";
	
	public static String SHARE_TEXT = "share_text";
	public static String SHARE_FILES = "share_files";
	
	
	private FragmentManager fm;
	private ContactsColleagueFragment fragmentColleague;
	
	private UIHeaderBarView header;
	
	private TextView tvSelectFromGroup;
	
	/**
	 * Set by handleSendText from EXTRA_TEXT and null for file shares; forwarded as SHARE_TEXT when
	 * a group is picked.
	 */
	private String shareText;
	/**
	 * Each file handler replaces this list as a whole; it is forwarded as SHARE_FILES to the group
	 * screen.
	 */
	private ArrayList<String> shareFiles;//分享的文件地址
	
	private int ACTIVITY_REQUEST_CODE_STARTUP_CHAT_GROUP = 10001;//聊天界面返回码
	
	private Intent shareIntent;///分享过来或选中公司之后的intent

	private Activity context=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A logged-out user goes to login with the whole incoming intent under SHARE_INTENT, and
		// this screen closes at once.
		if (!isLogin()) {
			Intent intent = new Intent(ShareToColleagueActivity.this, LoginActivity.class);
			intent.putExtra(SHARE_FROM, SHARE_FROM_COLLEAGUE);
			intent.putExtra(SHARE_INTENT, getIntent());
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_share_colleague);
			// A nested SHARE_INTENT extra takes priority over this activity's own intent as the
			// share to unpack.
			if(getIntent().getParcelableExtra(ShareToMySpaceActivity.SHARE_INTENT)!=null){
				shareIntent=(Intent) getIntent().getParcelableExtra(ShareToMySpaceActivity.SHARE_INTENT);
			}else{
				shareIntent=getIntent();
			}
			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
			int rootid = sharedPrefsUtils.getParam("rootid", -1);
			// A negative rootid (the default -1 when unset) means no company is selected yet.
			// Sharing continues only in the personal version or when the default or the previously
			// selected root id is positive.
			if(rootid<0){
				boolean isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
				int defaultRootId = sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
				int selectRootid = sharedPrefsUtils.getParam("toplistrootid", 0);
				if(isPersonalVersion||defaultRootId>0||selectRootid>0){
					// Priority is the default setting, then rootid, then toplistrootid. rootid is
					// negative on this path, so a zero default falls through to toplistrootid;
					// e.g. default 0, rootid -1, toplistrootid 5 gives 0, then -1, then 5.
					int enterRootid = defaultRootId;
					if(enterRootid == 0) {
						enterRootid = rootid;
					}
					if(enterRootid<=0){
						enterRootid=selectRootid;
					}

					GetCompanyInfo info = (GetCompanyInfo)SerializableUtils.load("company");
					setSelectCompany(enterRootid,info);
				}else{
					Toast.makeText(ShareToColleagueActivity.this, "分享失败",Toast.LENGTH_SHORT).show();
					finish();
				}
			}else{
				initView();
				initEvents();
			}
		}
	}

	/**
	 * Selection runs on a background executor, and views and listeners are built only in
	 * onSuccess; on failure only a toast is shown.
	 */
	private void setSelectCompany(int rootId, GetCompanyInfo info) {
		SetSelectCompanyTask setSelectCompanyTask = new SetSelectCompanyTask(ShareToColleagueActivity.this, rootId, info, false);
		setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {
			@Override
			public void onSuccess() {
				initView();
				initEvents();
			}

			@Override
			public void onFail(String result) {
				Toast.makeText(ShareToColleagueActivity.this, "分享失败",Toast.LENGTH_SHORT).show();
			}
		});
		setSelectCompanyTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
	}

	@Override
	public void handleSendText(Intent intent) {
		// Text wins; a send intent without EXTRA_TEXT is treated as a single-file share.
		shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (shareText != null) {
			fragmentColleague.setShareText(shareText);
		} else {
			handleSendFile(intent);
		}
	}

	@Override
	public void handleSendFile(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String sharePath = getAbsoluteFilePath(imageUri);
			// Each handler builds a fresh list, so only the latest share's paths reach the
			// fragment.
			shareFiles = new ArrayList<String>(1);
			shareFiles.add(sharePath);
			fragmentColleague.setShareFiles(shareFiles);
		}
	}

	@Override
	protected void handleViewFiles(Intent intent) {
		// View intents carry the file in the data Uri rather than in EXTRA_STREAM.
		Uri path = intent.getData();
		if (path != null) {
			String sharePath = getAbsoluteFilePath(path);
			shareFiles = new ArrayList<String>();
			shareFiles.add(sharePath);
			fragmentColleague.setShareFiles(shareFiles);
		}
	}

	@Override
	protected void handleSendMultipleFiles(Intent intent) {
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			shareFiles=new ArrayList<String>(imageUris.size());
			for (Uri uri : imageUris) {
				String sharePath = getAbsoluteFilePath(uri);
				shareFiles.add(sharePath);
			}
			fragmentColleague.setShareFiles(shareFiles);
		}
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShareToColleagueActivity.this.finish();
						ShareToColleagueActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}
				});
		// The share button starts disabled and grey. personChange enables it once at least one
		// colleague is chosen, and a click lets the fragment send.
		header.getButtonLast().setText("分享");
		header.getButtonLast().setTextColor(getResources().getColor(R.color.abc_text_gray_color));
		header.getButtonLast().setEnabled(false);
		header.getButtonLast().setVisibility(View.VISIBLE);
		header.getButtonLast().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragmentColleague.share();
			}
		});
		//	选择群组
		tvSelectFromGroup=(TextView)findViewById(R.id.tvSelectFromGroup);
		
		fm = getSupportFragmentManager();
		
		// The fragment is looked up by id in the inflated layout rather than created here.
		fragmentColleague=(ContactsColleagueFragment) fm.findFragmentById(R.id.fragmentColleague);
		fragmentColleague.setPhoneViewGone();
		
		fragmentColleague.setmSharePersonChangeListener(new ContactsColleagueFragment.SharePersonChangeListener() {
			
			@Override
			public void personChange(int personNmb) {
				// Any count above zero enables sharing; zero restores the disabled grey state.
				if(personNmb>0){
					header.getButtonLast().setEnabled(true);
					header.getButtonLast().setTextColor(getResources().getColor(android.R.color.white));
				}else{
					header.getButtonLast().setEnabled(false);
					header.getButtonLast().setTextColor(getResources().getColor(R.color.abc_text_gray_color));
				}				
			}
		});
		// The share is unpacked last so that the header, fragment and listener exist before the
		// handle methods write into fragmentColleague.
		initShareIntent(shareIntent);
	}
	
	private void initEvents() {
		// Replaces the identical back listener set in initView.
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareToColleagueActivity.this.finish();
				ShareToColleagueActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		header.setOnButtonNextClicklistener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		//	群组分享
		tvSelectFromGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picking a group hands over the raw share intent plus any text or file paths
				// already extracted, and waits for a result under request code 10001.
				Intent intent=new Intent(context,ChatGroupActivity.class);
				intent.putExtra(FROMSHAREACTIVITY, SHARE_FROM_COLLEAGUE);
				intent.putExtra(ShareToMySpaceActivity.SHARE_INTENT, shareIntent);
				intent.putExtra(SHARE_TEXT, shareText);
				intent.putExtra(SHARE_FILES, shareFiles);
				startActivityForResult(intent, ACTIVITY_REQUEST_CODE_STARTUP_CHAT_GROUP);
				ShareToColleagueActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

		});
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from the group screen is consumed here; every other result goes to
		// the base class.
		if(resultCode!=Activity.RESULT_OK || requestCode!=ACTIVITY_REQUEST_CODE_STARTUP_CHAT_GROUP){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Chat sends and file tasks end the same way: success closes this screen, and failure leaves
	 * it open so the user can retry.
	 */
	@Override
	public void onSendMsgSuccess() {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onSendMsgFail() {
		Toast.makeText(context, "分享失败,请重试", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onSendFileMsgSuccess() {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onSendFileMsgFail() {
		Toast.makeText(context, "分享失败,请重试", Toast.LENGTH_SHORT).show();
	}

}
