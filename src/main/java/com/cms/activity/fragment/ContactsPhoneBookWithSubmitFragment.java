/*
 * Wraps a ContactsPhoneBookFragment with a selected-count badge, a select-all checkbox and an add
 * button that sends invitations for the checked contacts. The "ischecked" argument is forwarded to
 * the child list, and "argument_departId" is stamped on every invitation. The child reports count
 * changes back through onCheckNumChanged. InviteMemberTask reports the outcome through
 * onInviteMemberComplete, which closes the activity only on success.
 */
package com.cms.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.invitetask.InviteMemberTask;
import com.cms.adapter.PhoneBookInfo;
import com.cms.xmpp.packet.model.InviteMemberInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsPhoneBookWithSubmitFragment extends Fragment implements ContactsPhoneBookFragment.OnCheckNumChanged,InviteMemberTask.OnInviteMemberCompleteListener{
	private TextView tvCheckNum;
	private CheckBox cbAll;
	private Button btnAdd;
	private ContactsPhoneBookFragment contactsPhoneBookFragment;
	private ContactsPhoneBookFragment.OnCheckNumChanged onCheckNumChanged;
	private boolean isChecked;
	private InviteMemberTask inviteMemberTask;
	private int inviteDepartId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, isChecked stays false and inviteDepartId stays 0.
		if(this.getArguments() != null){			
			isChecked = this.getArguments().getBoolean("ischecked");					
			inviteDepartId= this.getArguments().getInt("argument_departId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view  = inflater.inflate(R.layout.fragment_invitemember_phonecontact_withsubmit, container, false);
		btnAdd = (Button) view.findViewById(R.id.btnAdd);
		tvCheckNum = (TextView) view.findViewById(R.id.tvCheckNum);
		cbAll = (CheckBox) view.findViewById(R.id.cbAll);
		// A new child list is built on every view creation; replace keeps only the newest one in
		// the container.
		contactsPhoneBookFragment = new ContactsPhoneBookFragment();
		Bundle b = new Bundle();
		b.putBoolean("ischecked", isChecked);
		b.putBoolean("isshowphone", false);
		// Registered before the commit so the child's count callbacks reach this fragment.
		contactsPhoneBookFragment.setOnCheckNumChangedListener(this);
		contactsPhoneBookFragment.setArguments(b);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragmentContainer, contactsPhoneBookFragment).commit();
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		cbAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contactsPhoneBookFragment.setAllCheckStatus(cbAll.isChecked());
			}
		});
		return view;
	}
	
	private void submit(){
		// Created lazily on the first submit and reused for later ones.
		if(inviteMemberTask == null){
			inviteMemberTask = new InviteMemberTask(getActivity(), this);
		}
		ArrayList<PhoneBookInfo> phoneList = contactsPhoneBookFragment.getCheckedPhone();
		if(phoneList!= null){
			int size = phoneList.size();
			if(size != 0){
				ArrayList<InviteMemberInfo> infoList = new ArrayList<InviteMemberInfo>(size);
				for(PhoneBookInfo phoneBookInfo:phoneList){
					InviteMemberInfo infoTemp = new InviteMemberInfo();
					// Validation is all-or-nothing: with three checked contacts where the second
					// is "12345", none are sent, and the bad-format message (code 2) is shown.
					if(isDataRight(phoneBookInfo.getPhoneNumber())){
						infoTemp.setAddress(phoneBookInfo.getPhoneNumber());
						infoTemp.setDepartId(inviteDepartId);
						infoTemp.setName(phoneBookInfo.getContactName());
						infoList.add(infoTemp);
					}else{
						onInviteMemberComplete(2);
						return;
					}
				}
				inviteMemberTask.execute(infoList, true);
				return;
			}
		}
		// Reached when the child returns null or an empty list.
		Toast.makeText(getActivity(), "请至少勾选一个", Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public void onInviteMemberComplete(int isSuccess) {
		String content = "邀请发送成功！";
		switch (isSuccess){
			case 1:content = "邀请发送失败！";break;
			case 2:content = "手机格式不正确";break;
		}
		Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
		if(isSuccess == 0){
			getActivity().finish();
		}
	}

	@Override
	public void onCheckNumChanged(int num) {
		if(num != 0){
			tvCheckNum.setVisibility(View.VISIBLE);
			// The badge caps its text, so 150 checked shows "99+", while 0 hides the badge.
			if(num > 99){
				tvCheckNum.setText("99+");
			}else{
				tvCheckNum.setText(num+"");	
			}
		}else{
			tvCheckNum.setVisibility(View.GONE);
		}
		// Select-all is ticked only when the checked count equals the child's getCount().
		cbAll.setChecked(num == contactsPhoneBookFragment.getCount());
	}
	
	/**
	 * 校验数据
	 */
	private boolean isDataRight(String address){
		// Spaces are stripped first, so "138 0013 8000" is checked as "13800138000".
		address = address != null ? address.replace(" ", "") : address;
		// Requires exactly 11 digits starting with 1; "13800138000" matches, while
		// "+8613800138000" and "1380013800" do not.
		String email = "^1\\d{10}$";
		Matcher m = Pattern.compile(email).matcher(address);
		return m.matches();
	}

}
