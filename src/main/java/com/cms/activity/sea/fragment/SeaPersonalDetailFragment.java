/*
 * Shows one user's profile, read in onCreate from the UserInfoImpl passed in the fragment
 * arguments, and lets each row change a field. onCreateView finds the views and calls initValues
 * to fill them. onViewCreated wires the clicks and registers a broadcast receiver. Changes come
 * back four ways: activity results with request code 1 (age and constellation), 2 (profession) or
 * 3 (hobbies); broadcasts for avatar, real name and signature; a sex dialog; and a city popup. The
 * last two submit to the server through request tasks. The brithday and hobbyList fields carry
 * state between initValues, onClick and onActivityResult.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaAgeActivity;
import com.cms.activity.sea.SeaHobbyActivity;
import com.cms.activity.sea.SeaPersonalFaceEditActivity;
import com.cms.activity.sea.SeaProfessionActivity;
import com.cms.activity.sea.SeaSignChangeActivity;
import com.cms.activity.sea.SeaUserNameChangeActivity;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitPersonalInfoTask;
import com.cms.activity.sea.request.SubmitSexRealNameSignTask;
import com.cms.activity.sea.widget.RoundRectDradable;
import com.cms.activity.sea.widget.UIChangeCityPopwindow;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogChooseSex;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.UserInfoImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SeaPersonalDetailFragment extends SeaBaseFragment implements
	View.OnClickListener {

	/**
	 * Set in onAttach, before onCreateView and onViewCreated run, and used as the context for
	 * intents, dialogs, the receiver and toasts.
	 */
	private Context context;
	private RelativeLayout change_avatar_rl;
	private RelativeLayout realname_rl;
	private RelativeLayout twocode_rl;
	private RelativeLayout editsex_rl;
	private RelativeLayout sign_rl;

	private ImageView user_photo_iv;
	private TextView avatar_tv;
	private TextView realname_title;
	private TextView realname_tv;
	private TextView wlingaccount_tv;
	private TextView sex_tv, sign_info_tv;

	/**
	 * Profile shown by this fragment; the receiver and a successful sex submission update it in
	 * place.
	 */
	private UserInfoImpl mUserInfoImpl;

	/**
	 * Root view, kept so showCityDialog can anchor the popup to it.
	 */
	private View view;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	/**
	 * Prefix put in front of the avatar path to build the image URL.
	 */
	private String httpBase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments holding a UserInfoImpl under this key; without arguments, getArguments()
		// returns null and this line throws.
		mUserInfoImpl = (UserInfoImpl) getArguments().get("mUserInfoImpl");
		httpBase = ImageFetcherFectory.getImageHttpBase(getActivity());
		// Avatar display options depend on the user's sex, so they can only be built after the
		// profile is read.
		options = UniversalImageLoader.getHeaderImageOption(mUserInfoImpl
				.getSex());
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sea_personal_detail, null);

		change_avatar_rl = (RelativeLayout) view
				.findViewById(R.id.change_avatar_rl);
		user_photo_iv = (ImageView) view.findViewById(R.id.user_photo_iv);
		avatar_tv = (TextView) view.findViewById(R.id.avatar_tv);

		realname_title = (TextView) view.findViewById(R.id.realname_title);
		realname_rl = (RelativeLayout) view.findViewById(R.id.realname_rl);
		realname_tv = (TextView) view.findViewById(R.id.realname_tv);
		wlingaccount_tv = (TextView) view.findViewById(R.id.wlingaccount_tv);
		twocode_rl = (RelativeLayout) view.findViewById(R.id.twocode_rl);

		editsex_rl = (RelativeLayout) view.findViewById(R.id.editsex_rl);
		sex_tv = (TextView) view.findViewById(R.id.sex_tv);
		int sex = mUserInfoImpl.getSex();
		// The sex code is kept as the view's tag so showSexDialog can preselect it. A code of 1
		// shows 男 and any other value shows 女.
		sex_tv.setTag(sex);
		if(sex == 1) sex_tv.setText("男"); else sex_tv.setText("女");
		sign_rl = (RelativeLayout) view.findViewById(R.id.sign_rl);
		sign_info_tv = (TextView) view.findViewById(R.id.sign_info_tv);
		
		age_rl = (RelativeLayout) view.findViewById(R.id.age_rl);
		age_tv = (TextView) view.findViewById(R.id.age_tv);
		
		hometown_rl = (RelativeLayout) view.findViewById(R.id.hometown_rl);
		hometown_tv = (TextView) view.findViewById(R.id.hometown_tv);
		
		address_rl = (RelativeLayout) view.findViewById(R.id.address_rl);
		address_tv = (TextView) view.findViewById(R.id.address_tv);
		
		zhiye_rl = (RelativeLayout) view.findViewById(R.id.zhiye_rl);
		zhiye_tv = (TextView) view.findViewById(R.id.zhiye_tv);
		zhiye_type_tv = (TextView) view.findViewById(R.id.zhiye_type_tv);
		
		xingzuo_rl = (RelativeLayout) view.findViewById(R.id.xingzuo_rl);
		xingzuo_tv = (TextView) view.findViewById(R.id.xingzuo_tv);
		
		xingqu_rl = (RelativeLayout) view.findViewById(R.id.xingqu_rl);
		xingqu_tv = (TextView) view.findViewById(R.id.xingqu_tv);		
		
		// initValues writes into every view found above, so it must run after all the lookups.
		initValues();
		return view;
	}

	public void initValues() {
		// Falls back to the account name when the real name is null or empty.
		realname_tv.setText(Util.isNullOrEmpty(mUserInfoImpl.getRealname()) ? mUserInfoImpl.getUserName()
				: mUserInfoImpl.getRealname());
		wlingaccount_tv.setText(mUserInfoImpl.getUserName());
		// Builds the URL from httpBase, the avatar path and a fixed query suffix; the broadcast
		// handler uses the same suffix.
		imageLoader.displayImage(httpBase + mUserInfoImpl.getAvatar() + "?v=0012003", user_photo_iv, options);
		sign_info_tv.setText(mUserInfoImpl.getDescription() != null 
				? mUserInfoImpl.getDescription() : "这个人很懒，什么都没写。");
		
		
		// Age and constellation are filled only when a birthday is stored. Otherwise brithday
		// stays null and the age editor is opened with a null extra.
		if(!Util.isNullOrEmpty(mUserInfoImpl.friendUserInfo.birthday)){
			brithday= mUserInfoImpl.friendUserInfo.birthday;
			// The activity object is only used to call its getAge and getConstellationValue
			// helpers; it is never started.
			SeaAgeActivity ageActivity  = new SeaAgeActivity();
			// A birthday that fails to parse is printed and skipped, leaving age and constellation
			// as laid out. The constellation text comes from the stored constellation field, not
			// from the parsed date.
			try {
				Calendar cal = Calendar.getInstance();
				Date d = Util.DATE_FORMAT_DATE.parse(brithday);
				cal.setTime(d);
				int age = ageActivity.getAge(d);

				age_tv.setText(age+"岁");
				String c = ageActivity.getConstellationValue(mUserInfoImpl
						.friendUserInfo.constellation); 
				xingzuo_tv.setText(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String hometown=  mUserInfoImpl.friendUserInfo.hometown;
		if(!Util.isNullOrEmpty(hometown)){
			// Places are stored with "|" between province, city and district, as showCityDialog
			// saves them, so "P|C|D" is shown as "PCD".
			hometown = hometown.replaceAll("\\|", "");
			hometown_tv.setText(hometown);
		}
		
		String address = mUserInfoImpl.friendUserInfo.currentaddress;
		if(!Util.isNullOrEmpty(address)){
			address = address.replaceAll("\\|", "");
			address_tv.setText(address);
		}
		
		final String profession = mUserInfoImpl.friendUserInfo.profession;
		if(!Util.isNullOrEmpty(profession)){
			SeaProfessionActivity professionActivity = new SeaProfessionActivity();
			// Maps the stored profession code to a model with display text, a colour string and a
			// type label. Color.parseColor throws IllegalArgumentException if the colour string is
			// not in a form it accepts.
			SeaProfessionActivity.AdapterModel model= professionActivity.getProfessionContent(profession); 
			zhiye_tv.setText(model.content);
			RoundRectDradable sd = new RoundRectDradable();
			sd.setColor(Color.parseColor(model.color));
			zhiye_type_tv.setBackgroundDrawable(sd);
			zhiye_type_tv.setText(model.type);
		}
		
		
		String hobby = mUserInfoImpl.friendUserInfo.hobby;
		if(!Util.isNullOrEmpty(hobby)){
			xingqu_tv.setText(hobby);
			// Clearing first keeps a repeated initValues from doubling the list. Empty items are
			// dropped, so "a,,b" becomes [a, b], which is the list given to SeaHobbyActivity.
			hobbyList.clear();
			String[] hs = hobby.split(",");
			if(hs != null){
				for(int i=0;i<hs.length;i++){
					if(!Util.isNullOrEmpty(hs[i]))
						hobbyList.add(hs[i]);						
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every clickable row and label below is routed to onClick.
		change_avatar_rl.setOnClickListener(this);
		user_photo_iv.setOnClickListener(this);
		avatar_tv.setOnClickListener(this);

		realname_tv.setOnClickListener(this);
		realname_title.setOnClickListener(this);
		realname_rl.setOnClickListener(this);
		twocode_rl.setOnClickListener(this);
		editsex_rl.setOnClickListener(this);
		sign_rl.setOnClickListener(this);
		age_rl.setOnClickListener(this);
		hometown_rl.setOnClickListener(this);
		address_rl.setOnClickListener(this);
		zhiye_rl.setOnClickListener(this);
		xingzuo_rl.setOnClickListener(this);
		xingqu_rl.setOnClickListener(this);
		
		// Listens on the same action that submitChange broadcasts. Only one change is applied per
		// message, checked in the order avatar, real name, signature.
		new MsgReceiver(context,
				new MsgReceiver.OnMsgReceivedListener() {
					@Override
					public void onReceive(Context context, Intent intent) {
						UserInfoImpl info = (UserInfoImpl) intent
								.getSerializableExtra("extraData");
						if (info != null) {
							if(info.seaIsEditFace == 1){
								mUserInfoImpl.setAvatar(info.getAvatar());
								// Redisplays the avatar without the sex-based options used in
								// initValues.
								imageLoader.displayImage(httpBase + info.getAvatar()
										+ "?v=0012003", user_photo_iv);
							}else if(info.seaIsEditRealName == 1){
								mUserInfoImpl.setRealname(info.getRealname());
								realname_tv.setText(mUserInfoImpl.getRealname());
							}else if(info.seaIsEditSign == 1){
								mUserInfoImpl.setDescription(info.getDescription());
								sign_info_tv.setText(info.getDescription() != null ? info.getDescription() : "这个人很懒，什么都没写。");
							}
						}
					}
				}).regist("com.cms.sea.ACTION_REFRESH_USER_AVATAR");
	}

	@Override
	public void onAttach(Activity activity) {
		// Stores the context before the superclass call; the rest of the fragment relies on it.
		this.context = activity;
		super.onAttach(activity);
	}

	RelativeLayout age_rl;
	TextView age_tv;
	TextView xingzuo_tv;
	RelativeLayout hometown_rl;
	TextView hometown_tv;
	RelativeLayout address_rl;
	TextView address_tv;
	RelativeLayout zhiye_rl;
	TextView zhiye_tv;
	TextView zhiye_type_tv;
	RelativeLayout xingzuo_rl;
	RelativeLayout xingqu_rl;
	TextView xingqu_tv;
	private CProgressDialog dialog;
	/**
	 * Hobbies filled by initValues, sent to SeaHobbyActivity, and replaced by the list that editor
	 * returns.
	 */
	private ArrayList<String> hobbyList = new ArrayList<String>();
	@Override
	public void onClick(View v) {
		// Request codes 1, 2 and 3 must match the branches in onActivityResult.
		switch (v.getId()) {
		case R.id.change_avatar_rl:
		case R.id.user_photo_iv:
		case R.id.avatar_tv:
			Intent intent = new Intent(context,
					SeaPersonalFaceEditActivity.class);
			intent.putExtra("userPhotoUri", mUserInfoImpl.getAvatar());
			intent.putExtra("SEX", mUserInfoImpl.getSex());
			startActivity(intent);
			break;
		case R.id.realname_title:
		case R.id.realname_tv:
		case R.id.realname_rl:
			intent = new Intent(context, SeaUserNameChangeActivity.class);
			intent.putExtra("userName", mUserInfoImpl.getRealname());
			startActivity(intent);
			break;
		// This row is clickable but does nothing.
		case  R.id.twocode_rl:
			break;
		case  R.id.editsex_rl:
			showSexDialog();
			break;
		case  R.id.sign_rl:
			intent = new Intent(getActivity(), SeaSignChangeActivity.class);
			intent.putExtra("sign", mUserInfoImpl.getDescription());
			startActivity(intent);
			break;
		case  R.id.age_rl:
			intent = new Intent(getActivity(), SeaAgeActivity.class);
			intent.putExtra("brithday", brithday);
			startActivityForResult(intent, 1);
			break;
		case  R.id.hometown_rl:
			showCityDialog(v.getId());
			break;
		case  R.id.address_rl:
			showCityDialog(v.getId());
			break;
		case  R.id.zhiye_rl:
			intent = new Intent(getActivity(), SeaProfessionActivity.class);
			startActivityForResult(intent, 2);
			break;
		// The constellation row opens the same age editor with code 1, because both values come
		// back in that one result.
		case  R.id.xingzuo_rl:
			intent = new Intent(getActivity(), SeaAgeActivity.class);
			intent.putExtra("brithday", brithday);
			startActivityForResult(intent, 1);
			break;
		case  R.id.xingqu_rl:
			intent = new Intent(getActivity(), SeaHobbyActivity.class);
			// ArrayList is Serializable, so it can travel as an extra.
			intent.putExtra("hobbys", hobbyList);
			startActivityForResult(intent, 3);
			break;
		}

	}

	private String brithday; //生日
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. For RESULT_OK the data intent is read without a null
		// check.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 1){
				// A missing age extra falls back to 0, showing "0岁". The returned birthday
				// replaces brithday for the next time the editor opens.
				age_tv.setText(data.getIntExtra("age", 0)+"岁");
				xingzuo_tv.setText(data.getStringExtra("constellation"));
				brithday= data.getStringExtra("brithday");
			}else if(requestCode == 2){ //职业
				SeaProfessionActivity.AdapterModel model = (SeaProfessionActivity.AdapterModel) data.getSerializableExtra("adapterModel");
				zhiye_tv.setText(model.content);
				RoundRectDradable sd = new RoundRectDradable();
				sd.setColor(Color.parseColor(model.color));
				zhiye_type_tv.setBackgroundDrawable(sd);
				zhiye_type_tv.setText(model.type);
			}else if(requestCode == 3){
				hobbyList = (ArrayList<String>) data.getSerializableExtra("hobbys");
				// Joins the hobbies with commas and drops the last one, so ["a", "b"] gives "a,b".
				// An empty list clears the text.
				StringBuffer sb = new StringBuffer();
				// For example, ["a", "b"] gives "a,b," before the trim below.
				for(String t : hobbyList){
					sb.append(t).append(",");
				}
				if(sb.length() > 0){
					sb.setLength(sb.length() -1);
					xingqu_tv.setText(sb.toString());
				}else{
					xingqu_tv.setText("");
				}
			}
		}
		// The superclass call runs after the results are handled, for every request and result
		// code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showCityDialog(final int resid){
		UIChangeCityPopwindow citypop = new UIChangeCityPopwindow(context);
		citypop.setOnCityConfirmListener(new UIChangeCityPopwindow.OnCityConfirmListener() {
			
			@Override
			public void onClick(String proviceName, String cityName,
					String districtName) {
				// Goes on if at least one of the three names is non-empty.
				if(!Util.isNullOrEmpty(proviceName) || !Util.isNullOrEmpty(cityName) || !Util.isNullOrEmpty(districtName)){
					StringBuffer sb = new StringBuffer();
					sb.append(proviceName).append(cityName);
					sb.append(districtName);
					// This local shadows the field. The "|" joined value is written to the
					// application-wide profile from BaseApplication, not to the one passed in the
					// arguments.
					UserInfoImpl mUserInfoImpl= BaseApplication.getInstance().getSeaUserDetailInfoImpl(); 
					// For example "P", "C", "D" shows "PCD" and stores "P|C|D", which initValues
					// strips back for display.
					String savestr = proviceName + "|"+ cityName + "|"+ districtName;
					if(resid == R.id.hometown_rl){
						hometown_tv.setText(sb.toString());			
						mUserInfoImpl.friendUserInfo.hometown = savestr;
					}else{
						address_tv.setText(sb.toString());
						mUserInfoImpl.friendUserInfo.currentaddress= savestr;
					}
					submitAddress(resid, proviceName, cityName, districtName);
				}
			}
		});
		// Shown at the bottom of the window, anchored to the root view.
		citypop.showAtLocation(view, Gravity.BOTTOM , 0, 0);
	}
	
	private void showSexDialog(){	
		// Preselects 0 if no sex tag was set.
		int checkedItem = 0;
		if(sex_tv.getTag() != null)
			checkedItem = (Integer) sex_tv.getTag();
		DialogChooseSex dialog = new DialogChooseSex(getActivity(), checkedItem, R.style.defaultPageDialog, R.layout.dialog_choose_sex);
		dialog.setTitle("性别");
		dialog.setOnChooseSexListener(new DialogChooseSex.OnChooseSexListener() {
			
			@Override
			public void onChooseSex(int sexId, String sexName) {
				// The label changes before the server answers; on failure only a toast is shown.
				sex_tv.setTag(sexId);
				sex_tv.setText(sexName);
				submitChange(sexId);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	private SubmitSexRealNameSignTask submitSexNickNameTask;
	private SubmitPersonalInfoTask submitPersonalInfoTask;
	
	
	
	/**
	 * Shows the shared progress dialog, sends the new sex code, and on success updates the profile
	 * and broadcasts it.
	 */
	private void submitChange(final int sex){
		// The dialog field is shared with submitAddress, so a later submit replaces this
		// reference.
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在提交...");
		dialog.show();
		submitSexNickNameTask = new SubmitSexRealNameSignTask(
				context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						dialog.dismiss();
						if (result) {
							Toast.makeText(context, "修改成功",
									Toast.LENGTH_SHORT).show();
							// The profile is marked and broadcast on the refresh action, so this
							// fragment's own receiver also gets it.
							mUserInfoImpl.seaIsEditSex = 1;
							mUserInfoImpl.setSex(sex);
							MsgSender<UserInfoImpl> sender = new MsgSender<UserInfoImpl>(
									BaseApplication.getContext(), mUserInfoImpl);
							sender.send("com.cms.sea.ACTION_REFRESH_USER_AVATAR");
						} else {
							Toast.makeText(context, "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						dialog.dismiss();
						Toast.makeText(context, "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		// The sex must be set on the task before request() sends it.
		submitSexNickNameTask.setSex(sex);
		submitSexNickNameTask.request();
	}
	private void submitAddress(int resid, String proviceName, String cityName, String districtName){
		// The progress dialog is created in onPre and closed in onSuccess or onFail. The null
		// checks cover a callback arriving while the field has not been set.
		submitPersonalInfoTask= new SubmitPersonalInfoTask(
				getActivity(), new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					
					@Override
					public void onSuccess(Boolean result) {
						if(dialog != null){
							dialog.dismiss();
						}
						Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onFail(int errorCode, String errorMsg) {
						if(dialog != null){
							dialog.dismiss();
						}
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onPre() {
						dialog = new CProgressDialog(getActivity());
						dialog.setMsg("正在提交...");
						dialog.show();
					}
				});
		// Exactly one flag is set, which tells the task whether the place is the hometown or the
		// current address.
		if(resid == R.id.hometown_rl)
			submitPersonalInfoTask.issethometown = 1;
		else
			submitPersonalInfoTask.issetcurrentaddress = 1;
		submitPersonalInfoTask.province = proviceName;
		submitPersonalInfoTask.city = cityName;
		submitPersonalInfoTask.county = districtName;
		submitPersonalInfoTask.request();
	}
}
