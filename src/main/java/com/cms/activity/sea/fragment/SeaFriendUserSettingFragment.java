/*
 * Shows the settings for the friend passed in the arguments and forwards each change to a
 * FriendDetailTitleMenuOperate built in onCreate for that friend. onCreateView binds the views and
 * the remark label. onViewCreated sets the three toggles from the friend's stored flags and
 * registers this fragment as their click listener, and onClick dispatches by view id. A remark
 * edited in SeaFriendAddMarkActivity comes back through onActivityResult and is written into both
 * the friend object and the label.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cms.activity.R;
import com.cms.activity.sea.FriendDetailTitleMenuOperate;
import com.cms.activity.sea.SeaComplaintActivity;
import com.cms.activity.sea.SeaFriendAddMarkActivity;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;

public class SeaFriendUserSettingFragment extends SeaBaseFragment implements
		View.OnClickListener {

	private TextView textview_notetag;
	private TextView textview_tousu;

	private RelativeLayout rl_notetag;
	private RelativeLayout rl_tuijian;

	private ToggleButton toggle_biaoxing_open;
	private ToggleButton toggle_my_open;
	private ToggleButton toggle_him_open;

	private Button delete_btn;
	private Context context;
	private boolean isLoading;
	/**
	 * onCreate requires arguments holding this object under "seaFirendInfoImpl"; if getArguments()
	 * returns null, onCreate fails at that read.
	 */
	private SeaFirendInfoImpl seaFirendInfoImpl;
	private FriendDetailTitleMenuOperate detailTitleMenuOperate;
	/**
	 * Request code that onActivityResult matches to recognise the reply from the remark editor.
	 */
	public static final int INTENT_ADD_NOTEMARK_REQUEST_CODE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		seaFirendInfoImpl = (SeaFirendInfoImpl) getArguments().getSerializable(
				"seaFirendInfoImpl");
		// context is already set here because onAttach runs before onCreate.
		detailTitleMenuOperate = new FriendDetailTitleMenuOperate(context,
				seaFirendInfoImpl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_frienduser_setting,
				null);
		rl_notetag = (RelativeLayout) view.findViewById(R.id.rl_notetag);
		textview_notetag = (TextView) view.findViewById(R.id.textview_notetag);
		rl_tuijian = (RelativeLayout) view.findViewById(R.id.rl_tuijian);
		toggle_biaoxing_open = (ToggleButton) view
				.findViewById(R.id.toggle_biaoxing_open);
		toggle_my_open = (ToggleButton) view.findViewById(R.id.toggle_my_open);
		toggle_him_open = (ToggleButton) view
				.findViewById(R.id.toggle_him_open);
		textview_tousu = (TextView) view.findViewById(R.id.textview_tousu);
		delete_btn = (Button) view.findViewById(R.id.delete_btn);
		// A null or empty remark leaves the layout's default label text.
		if (!Util.isNullOrEmpty(seaFirendInfoImpl.getFriendremarks())) {
			textview_notetag.setText(seaFirendInfoImpl.getFriendremarks());
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.rl_notetag:// 备注标签
			intent = new Intent();
			intent.setClass(context, SeaFriendAddMarkActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("seaFirendInfoImpl", seaFirendInfoImpl);
			intent.putExtras(bundle);
			startActivityForResult(intent,INTENT_ADD_NOTEMARK_REQUEST_CODE);
			break;
		// ToggleButton flips its checked state before the click listener runs, so isChecked is
		// already the new state. Turning star on sends (2, 0, 0), and turning it off sends (1, 0,
		// 0). Each toggle fills only its own position and sends 0 in the other two.
		case R.id.toggle_biaoxing_open:
			detailTitleMenuOperate.markStarCircleAuth(toggle_biaoxing_open
					.isChecked() ? 2 : 1, 0, 0);
			break;
		case R.id.toggle_my_open:// 让他看(不让他看)-我的不让他看
			detailTitleMenuOperate.markStarCircleAuth(0, toggle_my_open
					.isChecked() ? 2 : 1, 0);
			break;
		case R.id.toggle_him_open:// 不看(要看)-他的我不让看
			detailTitleMenuOperate.markStarCircleAuth(0, 0, toggle_him_open
					.isChecked() ? 2 : 1);
			break;
		case R.id.textview_tousu:
			intent = new Intent(context, SeaComplaintActivity.class);
			startActivity(intent);
			break;
		case R.id.delete_btn:
			deleteFriend();
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply carrying the remark request code updates the model and the label;
		// other replies just go to the superclass.
		if(Activity.RESULT_OK == resultCode){
			if (requestCode == INTENT_ADD_NOTEMARK_REQUEST_CODE) {
				String note = data.getStringExtra("note");
				seaFirendInfoImpl.setFriendremarks(note);
				textview_notetag.setText(note);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A stored flag of 2 shows as checked, matching the 2 that onClick sends for the checked
		// state.
		toggle_biaoxing_open.setChecked(seaFirendInfoImpl.getIsstar() == 2);
		toggle_my_open.setChecked(seaFirendInfoImpl.getIsseemycircle() == 2);
		toggle_him_open.setChecked(seaFirendInfoImpl.getIsseecircle() == 2);
		
		rl_notetag.setOnClickListener(this);
		rl_tuijian.setOnClickListener(this);
		
		
		toggle_biaoxing_open.setOnClickListener(this);
		toggle_my_open.setOnClickListener(this);
		toggle_him_open.setOnClickListener(this);
		textview_tousu.setOnClickListener(this);
		delete_btn.setOnClickListener(this);
	}

	private void deleteFriend(){
		// Only the dialog's submit callback calls deleteFriend on the operator. The dialog is
		// shown through the child fragment manager.
		DialogTitleWithContent.getInstance("提示信息", "删除该好友?",
				new DialogTitleWithContent.OnSubmitClickListener() {
					
					@Override
					public void onSubmitClick() {
						detailTitleMenuOperate.deleteFriend();
					}
				}).show(getChildFragmentManager(), "SeaFriendDetailActivity");
	}
}
