/*
 * Collects a real name and a certificate number for club authentication and checks them against
 * the chosen certificate type: ID card, property certificate or contract. A valid entry opens the
 * matching upload screen with idname and idnumber extras and closes this one. The type is picked
 * from an AuthBottomMenu, and onClick switches on the menu buttons as well as this screen's own
 * views. The header's back button hides the keyboard and then either asks for confirmation or
 * leaves. A separate button jumps straight to the authentication result screen.
 */
package com.cms.activity.club_versign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.community_versign.CmtAuthResultActivity;
import com.cms.activity.community_versign.CmtAuthenticationUpContractActivity;
import com.cms.activity.community_versign.CmtAuthenticationUpPropertyActivity;
import com.cms.activity.utils.IdcardValidator;
import com.cms.activity.utils.RealNameValidator;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.AuthBottomMenu;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * 俱乐部认证
 */
public class ClubAuthenticationActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final int TYPE_ID = 1;       // 身份证编号
	public static final int TYPE_PROPERTY = 2; // 房产证编号
	public static final int TYPE_CONTRACT = 3; // 合同编号

	private UIHeaderBarView mHeader;
	private boolean isChanged = false;//信息是否改变了
	private Button next_btn;
	private EmojiconTextView change_type_tv,certificates_tv;
	private EmojiconEditText real_name_et,certificates_et;
	private AuthBottomMenu menuWindow;
	private Context context;
	/**
	 * Holds one of the TYPE_ constants; onClick uses it to choose both the number check and the
	 * next screen.
	 */
	private int type=TYPE_ID;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_club);
		this.context = this;
		initview();
		initOnClickLitener();
	}

// 初始化View
	private void initview() {
		mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
		next_btn = (Button) findViewById(R.id.next_btn);
		change_type_tv = (EmojiconTextView) findViewById(R.id.change_type_tv);
		certificates_tv=(EmojiconTextView)findViewById(R.id.certificates_tv);
		real_name_et=(EmojiconEditText)findViewById(R.id.real_name_et);
		certificates_et=(EmojiconEditText)findViewById(R.id.certificates_et);

		findViewById(R.id.tiao_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int iUserId = XmppManager.getInstance().getUserId();
				Intent intent = new Intent(getApplicationContext(),CmtAuthResultActivity.class);
				intent.putExtra("iUserId", iUserId);
				// The id type comes from the stored user record for the id just read from
				// XmppManager.
				intent.putExtra("idtype", DBHelper.getInstance().getProvider(IUserProvider.class).getUserById(iUserId).getIdtype());
				startActivity(intent);
				
			}
		});
	}
	
	// 初始化点击事件
	private void initOnClickLitener() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// The keyboard is hidden before any dialog or exit, and only when some view holds
				// focus, since its window token is needed.
				View focusView = ClubAuthenticationActivity.this.getCurrentFocus();
				if(focusView!=null){
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(ClubAuthenticationActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(ClubAuthenticationActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				// When a change is flagged, the user must confirm through the dialog; otherwise
				// the screen closes at once with a slide-out animation.
				if(isModify()){
					ClubAuthenticationActivity.this.showReturnConfirmDialog();
				}else{
					if(isChanged){
						 ClubAuthenticationActivity.this.showReturnConfirmDialog();
					}else{
						ClubAuthenticationActivity.this.finish();
						ClubAuthenticationActivity.this.isChanged = false;
						// The transition is set right after finish so the closing uses this
						// animation instead of the default one.
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}
				}
			}

			@Override
			public void onButtonNextClick(View v) {
				
			}
			@Override
			public void onButtonLastClick(View v) {
				
			}
		});
		next_btn.setOnClickListener(this);
		change_type_tv.setOnClickListener(this);
	}
	
	private boolean isModify(){
		boolean flag = false;
		return flag;
	}
	//返回确认
		private void showReturnConfirmDialog() {
			String title = context.getResources().getString(R.string.dialog_title_tips);
			// Confirming closes the screen with the same animation as a direct back; dismissing
			// the dialog leaves the screen as it is.
			DialogTitleWithContent.getInstance(title,  "您还未进行保存,确定要退出个人信息修改吗？", new DialogTitleWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick() {
					finish();
					overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				}
			}).show(getSupportFragmentManager(), "DialogFragmentChat");
		}
		@Override
		public void onClick(View v) {
			String name =null;
			String id = null;
			switch (v.getId()) {
			// btn1 to btn3 are not set up in this class; the menu built in the change_type_tv case
			// is also given this activity.
			case R.id.btn1:
				certificates_tv.setText("身份证号");
				type = TYPE_ID;
				break;
			case R.id.btn2:
				certificates_tv.setText("房产证编号");
				type = TYPE_PROPERTY;
				break;
			case R.id.btn3:
				certificates_tv.setText("合同编号");
				type = TYPE_CONTRACT;
				break;
			case R.id.change_type_tv:
				menuWindow = new AuthBottomMenu(this, this);
				menuWindow.show();
				// Hides the keyboard so it does not cover the menu that has just been shown.
				closeBoard(this);
				break;
			case R.id.next_btn:
				name = real_name_et.getText().toString();
				id = certificates_et.getText().toString();
				// The name is checked first, whatever the type, so a bad name is reported before
				// any number problem.
				if(!RealNameValidator.isRealName(name)){
					Toast.makeText(getApplicationContext(), "请输入正确的姓名", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = null;
				if(type == TYPE_ID ){
					if(!IdcardValidator.isValidatedAllIdcard(id)){
						Toast.makeText(getApplicationContext(), "请输入合法的身份证号码", Toast.LENGTH_LONG).show();
						return;
					}
					intent = new Intent(this, ClubAuthenticationUpIDActivity.class);
				}else if( type == TYPE_PROPERTY ){
					// Property and contract numbers only need at least 5 characters: "1234" is
					// rejected and "12345" passes.
					if( id.length() < 5 ){
						Toast.makeText(getApplicationContext(), "请输入正确的房产证编号", Toast.LENGTH_LONG).show();
						return;
					}
					intent = new Intent(this, CmtAuthenticationUpPropertyActivity.class);
				}else if( type == TYPE_CONTRACT ){
					if( id.length() < 5 ){
						Toast.makeText(getApplicationContext(), "请输入正确的合同编号", Toast.LENGTH_LONG).show();
						return;
					}
					intent = new Intent(this, CmtAuthenticationUpContractActivity.class);
				}else{
					intent = new Intent(this, ClubAuthenticationUpIDActivity.class);
				}
				
				intent.putExtra("idname", name);
				intent.putExtra("idnumber", id);
				startActivity(intent);
				// Finishing here means going back from the upload screen does not return to this
				// form.
				finish();
				break;
			}
		}
	/**
	 * Acts only while the input method is active. It hides the keyboard from the focused
	 * window of the given activity and never shows it.
	 */
	public static void closeBoard(Context mcontext) {
		InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only an Activity context can supply a focused view; other contexts give null, so nothing
		// is hidden.
		View focusView = mcontext instanceof Activity ? ((Activity) mcontext).getCurrentFocus() : null;
		if (imm.isActive() && focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}
}
