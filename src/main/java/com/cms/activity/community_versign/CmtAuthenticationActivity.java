/*
 * Collects a real name and a certificate number for an ID card, property certificate or purchase
 * contract. It checks both fields as the user types and again on "next", then passes them to the
 * upload screen that matches the chosen type. The type is changed through an AuthBottomMenu built
 * with this activity as its click listener, so the menu's buttons land in the same onClick as
 * next_btn. A shared TextWatcher keeps next_btn enabled only while checkValues passes, and next
 * repeats the same checks to show a toast naming the bad field.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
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

public class CmtAuthenticationActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	private UIHeaderBarView mHeader;
	
	private Button next_btn;
	private TextView change_type_tv;
	private EmojiconTextView certificates_tv;
	private EmojiconEditText real_name_et,certificates_et;
	
	private Context context;
	/**
	 * When true, pressing back shows the confirmation dialog instead of closing at once.
	 */
	private boolean isChanged=false;
	/**
	 * Holds one of the TYPE_* constants. It decides the label, which number check applies and
	 * which upload activity next opens.
	 */
	private int type=TYPE_ID;
	
	public static final int TYPE_ID = 1;
	public static final int TYPE_PROPERTY = 2;
	public static final int TYPE_CONTRACT = 3;
	public static final int TYPE_CARD = 4;
	
	private AuthBottomMenu menuWindow;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_authentication);
		context = this;
    	initview();
    	initOnClickLitener();
    }
    
    private void initview(){
        mHeader=(UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);
        next_btn=(Button) findViewById(R.id.next_btn);
        change_type_tv=(TextView) findViewById(R.id.change_type_tv);
        certificates_tv=(EmojiconTextView) findViewById(R.id.certificates_tv);
        real_name_et=(EmojiconEditText) findViewById(R.id.real_name_et);
        certificates_et=(EmojiconEditText) findViewById(R.id.certificates_et);
    	// Opens the result screen directly, passing the current user's id and the idtype read from
    	// that user's database record.
    	findViewById(R.id.tiao_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result screen shows the logged-in user's record.
				int iUserId = XmppManager.getInstance().getUserId();
				Intent intent = new Intent(getApplicationContext(),CmtAuthResultActivity.class);
				intent.putExtra("iUserId", iUserId);
				intent.putExtra("idtype", DBHelper.getInstance().getProvider(IUserProvider.class).getUserById(iUserId).getIdtype());
				startActivity(intent);
			}
		});
    }
    
    private void initOnClickLitener(){
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonNextClick(View v) {

			}
			
			@Override
			public void onButtonPrevClick(View v) {
				
				// Hides the keyboard of whichever view has focus before the dialog appears or the
				// screen closes.
				View v1 = CmtAuthenticationActivity.this.getCurrentFocus();
	      		if (v1 != null) {
	      			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	      			im.hideSoftInputFromWindow(CmtAuthenticationActivity.this.getCurrentFocus().getWindowToken(),
	      						InputMethodManager.HIDE_NOT_ALWAYS);
	      			im.hideSoftInputFromWindow(CmtAuthenticationActivity.this.getCurrentFocus().getWindowToken(),
				      			InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				
				// If either isModify or isChanged is true, the user is asked to confirm. Otherwise
				// the screen closes with the slide-to-right animation.
				if (isModify()) {
					showReturnConfirmDialog();
				} else if(isChanged){
					showReturnConfirmDialog();
				} else {
					finish();
					isChanged=false;
					overridePendingTransition(R.anim.in_from_left_half,
							R.anim.out_of_right);
				}
			}
			
			@Override
			public void onButtonLastClick(View v) {
			}
		});
        
        // The activity is the listener for next, change-type and the bottom menu's btn1–btn3, and
        // onClick tells them apart by view id.
        next_btn.setOnClickListener(this);
        change_type_tv.setOnClickListener(this);
        
        // One watcher is shared by both fields, so editing either field re-runs checkValues over
        // both.
        TextWatcher textWatcher = new TextWatcher(
				) {
			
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
				if(checkValues()){
					next_btn.setEnabled(true);
				}else{
					next_btn.setEnabled(false);
				}
			}
		};
		
		real_name_et.addTextChangedListener(textWatcher);
		certificates_et.addTextChangedListener(textWatcher);
	}
	
	private boolean isModify() {
		boolean isChanged = false;
		
		return isChanged;
	}
	
	
	/**
	 * Confirming finishes with the same enter/exit animations as a direct back press. Dismissing
	 * the dialog keeps the form open.
	 */
	private void showReturnConfirmDialog() {
        String Title = context.getResources().getString(
				R.string.dialog_title_tips);
		DialogTitleWithContent.getInstance(
				Title,
				"您还未进行保存,确定要退出个人信息修改吗？",
				new DialogTitleWithContent.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			// The number is cleared only when the type really changes, so picking the current type
			// again keeps what was typed. Clearing also fires the watcher, which re-evaluates
			// next_btn for the new type.
			if(type!=TYPE_ID){
				certificates_et.setText("");
			}
			certificates_tv.setText("身份证号");
			type=TYPE_ID;
			break;
		case R.id.btn2:
			if(type!=TYPE_PROPERTY){
				certificates_et.setText("");
			}
			certificates_tv.setText("房产证编号");
			type=TYPE_PROPERTY;
			break;
		case R.id.btn3:
			if(type!=TYPE_CONTRACT){
				certificates_et.setText("");
			}
			certificates_tv.setText("合同编号");
			type=TYPE_CONTRACT;
			break;
		case R.id.change_type_tv:
			// A new menu is built on each tap. Its buttons call back into this onClick with ids
			// btn1–btn3.
			menuWindow = new AuthBottomMenu(this,this);
			menuWindow.show();
			
			closeBoard(this);
			break;
		case R.id.next_btn:
			String real_name = real_name_et.getText().toString();
			String certificates = certificates_et.getText().toString();
			
			// Each failed check shows a toast and breaks out of the switch, so the form stays open
			// with its input intact.
			if(!RealNameValidator.isRealName(real_name)){
				Toast.makeText(getApplicationContext(), "请输入正确的姓名", Toast.LENGTH_LONG).show();
				break;
			}
			
			Intent intent;
			
			if(type==TYPE_ID){
				if(!IdcardValidator.isValidatedAllIdcard(certificates)){
					Toast.makeText(getApplicationContext(), "请输入合法的身份证号码", Toast.LENGTH_LONG).show();
					break;
				}
				intent=new Intent(this, CmtAuthenticationUpIDActivity.class);
			}else if(type==TYPE_PROPERTY){
				// Property and contract numbers only need at least five characters: for example,
				// "1234" is rejected and "12345" passes.
				if(certificates.length()<5){
					Toast.makeText(getApplicationContext(), "请输入正确的房产证编号", Toast.LENGTH_LONG).show();
					break;
				}
				intent=new Intent(this, CmtAuthenticationUpPropertyActivity.class);
			}else if(type==TYPE_CONTRACT){
				if(certificates.length()<5){
					Toast.makeText(getApplicationContext(), "请输入正确的合同编号", Toast.LENGTH_LONG).show();
					break;
				}
				intent=new Intent(this, CmtAuthenticationUpContractActivity.class);
			}else{
				 intent=new Intent(this, CmtAuthenticationUpIDActivity.class);
			}
			// The upload screens receive the values under "idname" and "idnumber". finish removes
			// this form, so backing out of the upload screen does not return here.
			intent.putExtra("idname", real_name);
			intent.putExtra("idnumber", certificates);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
    
    /**
	 * 关闭软键盘
	 * 
	 * @param mcontext
	 */
	public void closeBoard(Context mcontext) {
		InputMethodManager imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Only a focused field holds the keyboard, so each field is checked and its own window
		// token is used to hide it.
		if(real_name_et.isFocused()){
			imm.hideSoftInputFromWindow(real_name_et.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		if(certificates_et.isFocused()){
			imm.hideSoftInputFromWindow(certificates_et.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Uses the same rules as the next button, without toasts. For TYPE_CARD or any unknown type,
	 * only the name is checked. The Boolean result is unboxed by the watcher's if.
	 */
	Boolean checkValues(){
		String real_name = real_name_et.getText().toString();
		String certificates = certificates_et.getText().toString();
		
		if(!RealNameValidator.isRealName(real_name)){
			return false;
		}
		
		if(type==TYPE_ID){
			if(!IdcardValidator.isValidatedAllIdcard(certificates)){
				return false;
			}
		}else if(type==TYPE_PROPERTY){
			if(certificates.length()<5){
				return false;
			}
		}else if(type==TYPE_CONTRACT){
			if(certificates.length()<5){
				return false;
			}
		}
		return true;
	}
}
