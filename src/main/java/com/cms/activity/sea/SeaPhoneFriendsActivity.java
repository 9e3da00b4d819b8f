/*
 * Shows the phone-contacts friends screen, holding one fragment at a time in a shared container.
 * When the signed-in user has no mobile number it starts on the bind-phone fragment, and otherwise
 * on the friends list. onCreate also loads the friend address list with a progress dialog. Usable
 * results go to the friends fragment and are kept for the search overlay. If none arrive it falls
 * back to a per-user cache, and may swap in the upload fragment. A bind-phone broadcast, a
 * finished upload, and the search bar's open, type and cancel actions each swap fragments in the
 * same container.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaBindPhoneFragment;
import com.cms.activity.sea.fragment.SeaPhoneFriendsFragment;
import com.cms.activity.sea.fragment.SeaPhoneFriendsSearchFragment;
import com.cms.activity.sea.fragment.SeaPhoneUploadFragment;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadFriendPhonesTask;
import com.cms.activity.sea.request.PhonesCache;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;

import java.util.ArrayList;
import java.util.List;

public class SeaPhoneFriendsActivity extends BaseFragmentActivity implements SeaPhoneUploadFragment.OnUploadPhonesFinishListener,SeaBindPhoneFragment.OnBindFinishListener{
	private String tag = SeaPhoneFriendsActivity.class.getName();
	private View rootView;
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * Mobile number of the signed-in user, read once in onCreate; null or empty means no phone is
	 * bound, which picks the bind fragment at start and stops the upload fragment from being shown
	 * when no data is found.
	 */
	private String phone;

	private SeaPhoneUploadFragment seaPhoneUploadFragment;
	private SeaPhoneFriendsFragment phoneFirendsFragment;
	private FragmentManager fm ;
	private UIHeaderBarView mHeader;
	
	private CProgressDialog dialog;
	private LoadFriendPhonesTask loadFriendPhonesTask;

	private SeaPhoneFriendsSearchFragment phoneFriendsSearchFragment;
	private ViewGroup searchView;
	private EditText search_keyword;
	/**
	 * Last address list kept from the server or the cache; handed to the search fragment each time
	 * search opens, and stays null if neither source had data.
	 */
	private ArrayList<SeaFriendAddressInfo> phonesResult;
	private TextView cancelSearchBtn;

	private SeaBindPhoneFragment seaBindPhoneFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_phone_firends, null);
		setContentView(rootView);
		UserInfoImpl user = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		if(user!=null){
			phone = user.getMobile();
		}
		
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		
		intView();
		
		loadRemoteData();
	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		searchView = (ViewGroup) findViewById(R.id.searchView);
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		cancelSearchBtn = (TextView) findViewById(R.id.cancelTv);

		seaPhoneUploadFragment = new SeaPhoneUploadFragment();
		phoneFriendsSearchFragment = new SeaPhoneFriendsSearchFragment();
		seaBindPhoneFragment = new SeaBindPhoneFragment();
		phoneFirendsFragment = new SeaPhoneFriendsFragment();
		Bundle b = new Bundle();
		phoneFirendsFragment.setArguments(b);
		
		FragmentTransaction trans = fm.beginTransaction();
		// With no bound phone the bind fragment fills the container and the title changes;
		// otherwise the friends list is shown and will be filled by loadRemoteData.
		if(Util.isNullOrEmpty(phone)){
			mHeader.setTitle("绑定手机号码");
			trans.add(R.id.frg_container, seaBindPhoneFragment);
		}else{
			trans.add(R.id.frg_container, phoneFirendsFragment);
		}
		trans.commit();
		
		//绑定号码接口
		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.activity.sea.ACTION_BIND_PHONE");
		
		// Listens for the bind-phone action: if the upload fragment is already on screen it is
		// only told to refresh its phone text, otherwise it replaces the current fragment;
		// commitAllowingStateLoss keeps the replace from throwing if the broadcast lands after the
		// activity state was saved.
		new MsgReceiver(this, new MsgReceiver.OnMsgReceivedListener() {
					@Override
					public void onReceive(Context context, Intent intent) {
						@SuppressWarnings("unused")
						String act = intent.getAction();
						mHeader.setTitle("绑定手机号码");
						
						Fragment frg = fm.findFragmentById(R.id.frg_container);
						if(frg instanceof SeaPhoneUploadFragment){
							//如果在上传通讯录界面点击绑定
							seaPhoneUploadFragment.setTextPhone();
						}else{
							FragmentTransaction trans = fm.beginTransaction();
							trans.replace(R.id.frg_container, seaPhoneUploadFragment);
							trans.commitAllowingStateLoss();
						}
					}
				}).regist(actions);

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			public void onButtonPrevClick(View view) {
				SeaPhoneFriendsActivity.this.finish();
			}

			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
		
		cancelSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimissSearchView();
			}
		});
		
		search_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit sends the whole text to the search fragment, including the empty
				// string set when the overlay is dismissed.
				phoneFriendsSearchFragment.search(s.toString());
			}
		});
	}

	/**
	 * Arguments are rebuilt before each show so the search fragment gets the current phonesResult,
	 * which may be null; this works because dimissSearchView removes the fragment, so it is not
	 * attached when its arguments are replaced.
	 */
	public void showSearchView(){
		searchView.setVisibility(View.VISIBLE);
		search_keyword.requestFocus();
		
		Bundle b = new Bundle();
		b.putSerializable("phonesResult", phonesResult);
		phoneFriendsSearchFragment.setArguments(b);
		
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.search_result_rl, phoneFriendsSearchFragment);
		trans.commit();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it comes up for the keyword field that just took focus.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Hides the keyboard only when some view holds focus, then hides the overlay, clears the
	 * keyword and detaches the search fragment.
	 */
	private void dimissSearchView(){
		View focusView = getCurrentFocus();
		if(focusView!=null){
			Util.hideSoftInputWindow(SeaPhoneFriendsActivity.this, focusView);
		}
		searchView.setVisibility(View.GONE);
		search_keyword.setText("");
		FragmentTransaction trans = fm.beginTransaction();
		trans.remove(phoneFriendsSearchFragment);
		trans.commit();
	}
	
	public void onBackPressed() {
		// Back closes an open search overlay first and only leaves the screen when the overlay is
		// already hidden.
		if(searchView.getVisibility() == View.VISIBLE ){
			dimissSearchView();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Each call makes a new dialog and task; the dialog is closed in onFinish.
	 */
	private void loadRemoteData() {

		dialog = new CProgressDialog(this);
		dialog.setMsg("正在加载通讯录信息...");
		dialog.show();
		
		loadFriendPhonesTask = new LoadFriendPhonesTask(this, new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendAddressInfo>>() {
					@Override
					public void onSuccess(List<SeaFriendAddressInfo> resultInfo) {
						// The list must hold more than one entry to count as loaded: a result of
						// exactly one entry takes the cache branch below.
						if(resultInfo!=null&&resultInfo.size()>1){
							//获取值
							phonesResult = (ArrayList<SeaFriendAddressInfo>) resultInfo;
							phoneFirendsFragment.setPhones(resultInfo);
						}else{
							//未获取到地址本
							int iUserId = XmppManager.getInstance().getUserId();
							PhonesCache phonesCache = new PhonesCache(SeaPhoneFriendsActivity.this, iUserId);
							List<SeaFriendAddressInfo> list = phonesCache.get();
							if(list!=null&&list.size()>=1){
								phonesResult = (ArrayList<SeaFriendAddressInfo>) list;
							}else{
								// Neither server nor cache had entries: with a bound phone the
								// upload fragment replaces the list; without one nothing changes.
								if(!Util.isNullOrEmpty(phone)){
									FragmentTransaction trans = fm.beginTransaction();
									trans.replace(R.id.frg_container, seaPhoneUploadFragment,"");
									trans.commitAllowingStateLoss();
								}
							}
						}
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}

				});
		loadFriendPhonesTask.request();
	}

	/**
	 * After an upload the friends list goes back into the container and the data is fetched again,
	 * which shows a fresh progress dialog.
	 */
	@Override
	public void onUploadPhonesFinish() {
		//返回加好友界面
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.frg_container, phoneFirendsFragment);
		trans.commit();
		loadRemoteData();
	}

	@Override
	public void onBindFinish() {
	}
}
