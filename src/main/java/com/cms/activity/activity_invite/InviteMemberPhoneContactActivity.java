/*
 * Lets the user pick phone-book contacts in an embedded ContactsPhoneBookFragment, then either
 * sends invitations for them or hands the selection back to the caller. onCreate reads the
 * department id and submit mode from the launching Intent, then finds the views, attaches
 * listeners and adds the fragment, in that order, because the listeners use the views. Search
 * text, select-all clicks and the add button are forwarded to the fragment, and onCheckNumChanged
 * updates the count badge and the select-all box. In direct mode each checked number is validated
 * and sent through InviteMemberTask, whose result arrives in onInviteMemberComplete.
 */
package com.cms.activity.activity_invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.ContactsPhoneBookFragment;
import com.cms.activity.utils.invitetask.InviteMemberTask;
import com.cms.adapter.PhoneBookInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.InviteMemberInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//通讯录-手机通讯录
public class InviteMemberPhoneContactActivity extends BaseFragmentActivity implements View.OnClickListener, InviteMemberTask.OnInviteMemberCompleteListener, ContactsPhoneBookFragment.OnCheckNumChanged {
	private UIHeaderBarView header;
	private Button btnAdd;
	private EditText etSearch;
	private TextView tvCheckNum;
	private CheckBox cbAll;

	private FragmentManager fmanger;
	private ContactsPhoneBookFragment contactsPhoneBookFragment;
	private InviteMemberTask inviteMemberTask;
	
	/**
	 * Set from the launching Intent's SUBMIT_TYPE extra; any value other than SUBMIT_TYPE_DIRECT
	 * makes the add button return the selection instead of sending invitations.
	 */
	private int submitType;	//提交方式：直接提交或返回选择结果
	private int departId;
	
	public static final String SELECT_RESULT = "selectResult";
	public static final String SUBMIT_TYPE = "submitType";
	public static final int SUBMIT_TYPE_DIRECT = 1;
	public static final int SUBMIT_TYPE_RETURN = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitemember_phonecontact);
		// Is -1 when the caller supplies no department, and is copied unchanged into every
		// InviteMemberInfo built in submit.
		departId= getIntent().getIntExtra("intent_departId", -1);
		// Without the extra the screen sends invitations directly.
		submitType = getIntent().getIntExtra(SUBMIT_TYPE, SUBMIT_TYPE_DIRECT);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvCheckNum = (TextView) findViewById(R.id.tvCheckNum);
		cbAll = (CheckBox) findViewById(R.id.cbAll);
	}
	
	private void initEvents() {
		header.getButtonPrev() .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteMemberPhoneContactActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		btnAdd.setOnClickListener(this);
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action triggers a search; other actions return false,
				// so the EditText's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
					}

					if (etSearch.getText() != null) {
						contactsPhoneBookFragment.search(InviteMemberPhoneContactActivity.this.etSearch.getText().toString());
						handled = true;
					}
				}
				return handled;
			}
		});
		
		cbAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so isChecked() is the new state that the
				// fragment applies to every row.
				contactsPhoneBookFragment.setAllCheckStatus(cbAll.isChecked());
			}
		});
	}
	
	private void initData() {
		fmanger = getSupportFragmentManager();
		FragmentTransaction transaction = fmanger.beginTransaction();
		// The activity, which implements ContactsPhoneBookFragment.OnCheckNumChanged, is handed to
		// the fragment here, and the fragment reference is kept for search, select-all and reading
		// the checked contacts.
		contactsPhoneBookFragment = ContactsPhoneBookFragment.getInstance(true, this, false);
		transaction.replace(R.id.fragmentContainer, contactsPhoneBookFragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnAdd:
					if(submitType==SUBMIT_TYPE_DIRECT){
						submit();
					}
					else{
						setActivityResult();
					}
				break;
		}
	}
	
	//设置通讯录选人返回结果
	private void setActivityResult(){
		ArrayList<PhoneBookInfo> phoneList = contactsPhoneBookFragment.getCheckedPhone();
		Intent data=new Intent();
		// The whole list of checked PhoneBookInfo objects goes back under SELECT_RESULT with
		// RESULT_OK; this path does no number validation.
		data.putExtra(SELECT_RESULT, phoneList);
		setResult(RESULT_OK,data);  
		this.finish();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}
	
	private void submit() {
		if (inviteMemberTask == null)
			inviteMemberTask = new InviteMemberTask(this, this);
		ArrayList<PhoneBookInfo> phoneList = contactsPhoneBookFragment.getCheckedPhone();
		
		if (phoneList == null || phoneList.size() == 0) {
			Toast.makeText(this, "请至少勾选一个", Toast.LENGTH_SHORT).show();
		}
		else{
			int count = phoneList.size();
			ArrayList<InviteMemberInfo> infoList = new ArrayList<InviteMemberInfo>(count);
			
			for (PhoneBookInfo info : phoneList) {
				InviteMemberInfo infoTemp = new InviteMemberInfo();
				
				// Validation stops at the first bad number and reports code 2, so nothing is sent
				// even if the other contacts are valid.
				if(!isDataRight(info.getPhoneNumber())){
					// 2：手机格式不正确
					onInviteMemberComplete(2);
					return;
				}
				
				infoTemp.setAddress(info.getPhoneNumber());
				infoTemp.setDepartId(departId);
				infoTemp.setName(info.getContactName());
				
				infoList.add(infoTemp);
			}
			// Reached only when every checked number passed isDataRight; the task's outcome comes
			// back later through onInviteMemberComplete.
			inviteMemberTask.execute(infoList, true);
		}
	}

	// 0：成功，1：失败，2：手机格式不正确
	@Override
	public void onInviteMemberComplete(int isSuccess) {
		// The success text is the default, so any code other than 1 or 2 shows it, but only code 0
		// closes the screen.
		String content = "邀请发送成功！";
		switch (isSuccess) {
			case 1:
				content = "邀请发送失败！";
				break;
			case 2:
				content = "手机格式不正确";
				break;
			case 0:
				break;
		}
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		
		if(isSuccess==0){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (inviteMemberTask != null) {
			// Asks an invite task that was created to stop, through cancleTask, before the
			// activity is torn down.
			inviteMemberTask.cancleTask();
		}
		super.onDestroy();
	}

	private boolean isDataRight(String address) {
		String telemp =address;
		if (telemp != null) {
			telemp =telemp.replace(" ", "");
		}

		// After spaces are stripped the number must be exactly 11 digits starting with 1; a number
		// typed as groups of three, four and four digits beginning with 1 passes, while ten
		// digits, a dash or a leading + fail.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(telemp);
		return m.matches();
	}

	// 已选人数及全选状态根据勾选人员进行相应变化
	@Override
	public void onCheckNumChanged(int num) {
		if (num != 0) {
			tvCheckNum.setVisibility(View.VISIBLE);

			// The badge is capped, so 150 checked contacts show "99+".
			if (num > 99) {
				tvCheckNum.setText("99+");
			} else {
				tvCheckNum.setText("" + num);
			}
		} else {
			tvCheckNum.setVisibility(View.GONE);
		}

		// The select-all box is ticked only when the checked count equals the fragment's total,
		// for example 12 of 12; unticking one row clears it.
		cbAll.setChecked(num == contactsPhoneBookFragment.getCount() ? true : false);
	}
}
