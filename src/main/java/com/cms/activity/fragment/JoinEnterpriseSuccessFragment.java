/*
 * Shows the result of joining a company and routes the user onward from it. The arguments are read
 * in onAttach, then onCreateView binds the views, the click listener and the texts in that order.
 * The success type "1" means the user entered the company directly and "2" means an application
 * was submitted. That type decides both the wording and what the single button does: the button
 * either reselects the company and restarts the main screen, or returns to company selection.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.EnterSelectCompanyActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.OrgInfo;

/**
 * 加入的企业成功页面
 * 
 */
public class JoinEnterpriseSuccessFragment extends Fragment implements View.OnClickListener {

	public static final String COMPANYINFO = "companyinfo";
	public static final String SUCCESSTYPE = "successtype";// "1"直接进入企业，"2"申请已提交
	public static final String NEEDAUDIT = "NEEDAUDIT";// integer

	private TextView tvFullName;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private Button btnEnter;
	private OrgInfo info;

	private String successType;
	@SuppressWarnings("unused")
	private int needAudit;

	private SetSelectCompanyTask setSelectCompanyTask;

	@Override
	public void onAttach(Activity activity) {
		// Arguments must be present before attach, with COMPANYINFO and SUCCESSTYPE set. A missing
		// success type makes initData and enterWeiLing throw when they call equals on it.
		info = (OrgInfo) getArguments().getSerializable(COMPANYINFO);
		successType = getArguments().getString(SUCCESSTYPE);
		needAudit = getArguments().getInt(NEEDAUDIT);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_regist_join_success, container, false);
		initView(view);
		initEvent();
		initData();
		return view;
	}

	private void initView(View view) {
		btnEnter = (Button) view.findViewById(R.id.btnEnter);
		tvFullName = (TextView) view.findViewById(R.id.tvFullName);
		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv3 = (TextView) view.findViewById(R.id.tv3);
	}

	private void initEvent() {
		btnEnter.setOnClickListener(this);
	}

	private void initData() {
		tvFullName.setText(info.getCompanyName());
		// Type "1" keeps the layout's default texts and hides tv3. Type "2" switches to the
		// "application submitted" wording and relabels the button "完成". Any other value leaves the
		// layout untouched.
		if (successType.equals("1")) {
			btnEnter.setEnabled(true);
			tv3.setVisibility(View.GONE);
		} else if (successType.equals("2")) {
			tv1.setText("申请成功");
			tv2.setText("您已成功申请加入");
			btnEnter.setEnabled(true);
			tv3.setVisibility(View.VISIBLE);
			btnEnter.setText("完成");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEnter:
			enterWeiLing();
			break;

		default:
			break;
		}
	}

	/**
	 * 申请待处理时返回企业选择，否则设置所选企业后进入主界面
	 */
	private void enterWeiLing() {
		if (successType.equals("2")) {
			openSelectCompany();
		} else {
			GetCompanyInfo cinfo = new GetCompanyInfo();
			cinfo.setCompanyname(info.getCompanyName());
			cinfo.setSmallname(info.getSmallName());
			// The task runs on the shared pool. Only onSuccess navigates, while a failure shows
			// the returned message and leaves the user on this page.
			setSelectCompanyTask = new SetSelectCompanyTask(getActivity(), info.getRootId(), cinfo, true);
			setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {

				@Override
				public void onSuccess() {
					openInitActivity();
				}

				@Override
				public void onFail(String result) {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				}
			});
			setSelectCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 跳转到主界面
	 */
	private void openInitActivity() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("needRelogin", true);
		intent.putExtra("changedCompany", true);
		// NEW_TASK together with CLEAR_TASK discards the existing back stack, so the main screen
		// becomes the only activity and this page cannot be returned to.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	private void openSelectCompany() {
		Intent intent = new Intent(getActivity(), EnterSelectCompanyActivity.class);
		// Unlike openInitActivity, no relogin is requested, because the user has not actually
		// joined a company yet.
		intent.putExtra("needRelogin", false);
		intent.putExtra("changedCompany", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}
}
