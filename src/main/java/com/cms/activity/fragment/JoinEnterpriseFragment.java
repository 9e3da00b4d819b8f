/*
 * Lets a user look up an organization by its full name and continue joining it. Every text change,
 * and the keyboard's search action, sends the trimmed name to CreateOrJoinOrgTask.executeVerify; a
 * text change first cancels any pending lookup. The result arrives in onCreateOrJoinOrgComplete,
 * which fills OrgVerifyAdapter and shows or hides the match panel. Selecting a row calls
 * onSelectOrg, which toggles the join button. joinOrg then opens RegistSelectDepartActivity with
 * the selected OrgInfo as "companyinfo". One task instance serves all lookups and is cancelled in
 * onDestroy.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_regist.RegistSelectDepartActivity;
import com.cms.activity.utils.registtask.CreateOrJoinOrgTask;
import com.cms.adapter.OrgVerifyAdapter;
import com.cms.base.widget.ResizeLayout;
import com.cms.xmpp.packet.CreateOrgPacket;
import com.cms.xmpp.packet.model.OrgInfo;

import java.util.ArrayList;

public class JoinEnterpriseFragment extends Fragment implements CreateOrJoinOrgTask.OnCreateOrgListener,OrgVerifyAdapter.OnSelectOrgListener{
	private EditText etFullName;
	private LinearLayout llVerifyOrg;
	private Button btnJoin;
	private CreateOrJoinOrgTask createOrJoinOrgTask;
	private ListView orgListView;
	private OrgVerifyAdapter adapter;
	private final int TIME_PERIOD = 5000;
	private ResizeLayout rootView;
	
	private boolean isShow;//是否为显示状态
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_regist_join, container, false);
		initView(view);
		initEvent();
		initData();
		return view;
	}

	/**
	 * 初始化界面
	 */
	private void initView(View view) {
		etFullName = (EditText) view.findViewById(R.id.etFullName);
		btnJoin = (Button) view.findViewById(R.id.btnJoin);
		llVerifyOrg = (LinearLayout) view.findViewById(R.id.llVerifyOrg);
		orgListView = (ListView) view.findViewById(R.id.orgListView);
		rootView = (ResizeLayout) view.findViewById(R.id.rootView);
	}

	/**
	 * 事件
	 */
	private void initEvent() {
		btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinOrg();
			}
		});
		etFullName.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; returning true consumes it, and other actions
				// return false so default handling continues.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the lookup so the result list is not covered.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// Blank or whitespace-only input never triggers a lookup.
					if(!etFullName.getText().toString().trim().equals("")){
						verifiOrg(etFullName.getText().toString().trim());
					}
					return true;
				}
				return false;
			}
		});
		etFullName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Typing "abc" starts lookups for "a", "ab" and "abc", and each keystroke first
				// cancels the previous one.
				if(createOrJoinOrgTask != null){
					createOrJoinOrgTask.cancleTask();
				}
				// Clearing the field starts no lookup, so the last results stay on screen.
				if(!etFullName.getText().toString().trim().equals("")){
					verifiOrg(etFullName.getText().toString().trim());
				}
			}
		});
	}
	
	private void joinOrg(){
		// Does nothing until a lookup has produced results and created the adapter.
		if(adapter != null){
			OrgInfo info = adapter.getSelecOrgInfo();
			if(info != null){
				Intent intent = new Intent(getActivity(), RegistSelectDepartActivity.class);
				intent.putExtra("companyinfo",info);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请选择组织", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 数据
	 */
	private void initData() {
		
	}
	
	/**
	 * 验证公司
	 */
	private void verifiOrg(String fullname){
		// Created on the first lookup and reused afterwards, which lets afterTextChanged cancel
		// the same instance.
		if(createOrJoinOrgTask == null){
			createOrJoinOrgTask = new CreateOrJoinOrgTask(getActivity(), this);
		}
		createOrJoinOrgTask.executeVerify(fullname);
	}

	
	@Override
	public void onCreateOrJoinOrgComplete(CreateOrgPacket resultPacket) {
		if(resultPacket != null && resultPacket.getResult() != null){
			// The result is parsed as an integer; a positive value with a non-null item list
			// counts as matches found.
			int result = Integer.valueOf(resultPacket.getResult());
			if(result > 0 && resultPacket.getItems() != null){
				ArrayList<OrgInfo> infos = (ArrayList<OrgInfo>) resultPacket.getItems();
				if(infos != null ){
					// The panel is shown only for a non-empty list, but the adapter is still
					// updated when the list is empty.
					if(infos.size() != 0){
						llVerifyOrg.setVisibility(View.VISIBLE);
					}else{
						llVerifyOrg.setVisibility(View.GONE);
					}
					// The first result creates and attaches the adapter; later results replace its
					// contents in place.
					if(adapter == null){
						adapter = new OrgVerifyAdapter(getActivity(), infos,this);
						orgListView.setAdapter(adapter);
					}else{
						adapter.clear();
						adapter.setList(infos);
						adapter.notifyDataSetChanged();
					}
					return;
				}
			}else if(adapter != null){
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		}
		// Reached for a null packet, a null result, a non-positive result or a null item list.
		llVerifyOrg.setVisibility(View.GONE);
	}

	@Override
	public void onSelectOrg(boolean isSelected) {
		// The join button is enabled only while the adapter reports a selected row.
		btnJoin.setEnabled(isSelected);
	}

	public void selectItem(int position) {
		// isShow becomes true only for position 1.
		isShow = position == 1 ? true : false;
	}

	@Override
	public void onDestroy() {
		// Stops any pending lookup before the fragment is torn down.
		if(createOrJoinOrgTask != null)
			createOrJoinOrgTask.cancleTask();
		super.onDestroy();
	}
}
