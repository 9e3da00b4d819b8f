/*
 * Shows a login form with name and password fields, optionally pre-filled with a name passed in
 * the arguments, and runs a login when the button is tapped. onCreateView inflates the layout,
 * binds the views, wires the button and fills the name, in that order, since each step needs the
 * views bound by the one before. A tap hands the typed text to a lazily created LoginWithTask that
 * reports back through onLoginComplete. On success the fragment starts EnterSelectCompanyActivity
 * in a fresh task and finishes its host; otherwise it shows a toast.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.activity.EnterSelectCompanyActivity;
import com.cms.activity.R;
import com.cms.activity.utils.logintask.LoginWithTask;

@Deprecated
public class RegistPersonLoginFragment extends Fragment implements LoginWithTask.OnLoginCompleteListener{
	
	/**
	 * Argument key read by initData; a caller stores the name to pre-fill under it.
	 */
	public static final String LOGINNAME = "login_name";
	private EditText etName,etPwd;
	private Button btnLogin;
	
	
	

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_regist_person_login, container,false);
		initView(view);
		initEvent();
		initData();
		return view;
	}
	
	
	private void initView(View view){
		etName = (EditText) view.findViewById(R.id.etName);
		etPwd  = (EditText) view.findViewById(R.id.etPwd);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
	}
	private void initEvent(){
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}
	private void initData(){
		// The fragment must be created with an arguments Bundle; only a missing value under
		// LOGINNAME is tolerated, leaving the name field empty.
		String name = this.getArguments().getString(LOGINNAME);
		if(name!=null){
			etName.setText(name);
		}
	}
	/**
	 * Created on the first tap and reused for later taps, so a single task object holds this
	 * fragment as its listener.
	 */
	private LoginWithTask loginWithTask;
	private void login(){
		if(loginWithTask == null){
			loginWithTask = new LoginWithTask(getActivity(),this);
		}
		// Both fields are read at tap time and passed as typed, empty strings included.
		loginWithTask.executeWithPwd(etName.getText().toString(), etPwd.getText().toString(), true);
	}



	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}




	@Override
	public void onLoginComplete(Boolean issuccess) {
		if(issuccess){
			Intent intent = new Intent(getActivity(), EnterSelectCompanyActivity.class);
			intent.putExtra("needRelogin", false);
			intent.putExtra("changedCompany", true);
			// NEW_TASK together with CLEAR_TASK clears the existing task, so once the host
			// finishes, the back stack holds only the company selection screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getActivity().finish();
			// Called after finish so the transition animation applies to the closing host.
			getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}else{
			Toast.makeText(getActivity(), "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
	}




	public void clearPwd() {
		// Guards calls made before onCreateView has bound the password field.
		if(etPwd!=null){etPwd.setText("");}
	}

}
