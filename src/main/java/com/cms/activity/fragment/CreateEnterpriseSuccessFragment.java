/*
 * Shows the details of an organization that was just created, taken from an OrgInfo passed in the
 * arguments under ORGINFO. onAttach reads that object, then onCreateView builds the views, fills
 * in the fields and relabels them for usefor 1 and 3. The button and the underlined text both run
 * a SetSelectCompanyTask that selects the new organization. On success the task opens MainActivity
 * with relogin flags and finishes the current activity. On failure it shows the task's message.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.OrgInfo;

public class CreateEnterpriseSuccessFragment extends Fragment implements View.OnClickListener {
    private Button btnCreateOrgan;
    private TextView tvFullName;
    private TextView tvShortName;
    private TextView tvMamagerAccount;
    private TextView tvTimeOut;
    private TextView tvNumber;

    private OrgInfo orgInfo;
    private TextView tvCompNum;
    private TextView tvWaitToSay;
    public final static String ORGINFO = "orginfo";
    private TextView tv1;
    private TextView tvshort;
    private TextView tvbh;
    private SetSelectCompanyTask setSelectCompanyTask;

    @Override
    public void onAttach(Activity activity) {
        // The arguments must hold ORGINFO before the fragment attaches. A null value is allowed by
        // initData and setTextType, which then leave the fields unfilled.
        orgInfo = (OrgInfo) getArguments().get(ORGINFO);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are found before listeners and text are set, and setTextType runs after initData
        // so its labels take effect.
        View view = inflater.inflate(R.layout.fragment_regist_create_success, container, false);
        initView(view);
        initEvent();
        initData();
        setTextType();
        return view;
    }

    private void initView(View view) {
        btnCreateOrgan = (Button) view.findViewById(R.id.btnCreateOrgan);
        tvFullName = (TextView) view.findViewById(R.id.tvFullName);
        tvShortName = (TextView) view.findViewById(R.id.tvShortName);
        tvMamagerAccount = (TextView) view.findViewById(R.id.tvMamagerAccount);
        tvTimeOut = (TextView) view.findViewById(R.id.tvTimeOut);
        tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        tvCompNum = (TextView) view.findViewById(R.id.tvCompNum);
        tvWaitToSay = (TextView) view.findViewById(R.id.tvWaitToSay);

        tv1 = (TextView) view.findViewById(R.id.tv1);
        tvshort = (TextView) view.findViewById(R.id.tv_short);
        tvbh = (TextView) view.findViewById(R.id.tv_bh);
    }

    private void initEvent() {
        btnCreateOrgan.setOnClickListener(this);
        tvWaitToSay.setOnClickListener(this);
        // OR-ing in UNDERLINE_TEXT_FLAG adds an underline while keeping the paint's existing
        // flags.
        tvWaitToSay.getPaint().setFlags(tvWaitToSay.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initData() {
        if (orgInfo != null) {
            tvFullName.setText(orgInfo.getCompanyName() == null ? "" : orgInfo.getCompanyName());
            tvShortName.setText(orgInfo.getSmallName() == null ? "" : orgInfo.getSmallName());
            // Concatenating with "" turns the company number into text for the view.
            tvCompNum.setText(orgInfo.getCompanyno() + "");
            // 没有注册时填写的管理员账号则显示当前登录账号
            if (RegistPersonFragment.managerAccount.equals("")) {
                tvMamagerAccount.setText(XmppManager.getInstance().getUsername());
            } else {
                tvMamagerAccount.setText(RegistPersonFragment.managerAccount);
            }
            tvTimeOut.setText(orgInfo.getExpiredTime() == null ? "" : orgInfo.getExpiredTime());
            String limitUser = orgInfo.getLimitUser();
            // A limit above 10 shows the fixed text "小于等于10" instead of the number. For example,
            // "50" shows that text and "8" shows "8". The limit must be numeric text, or parseInt
            // throws.
            if (limitUser != null && Integer.parseInt(limitUser) > 10) {
                tvNumber.setText("小于等于10");
            } else {
                tvNumber.setText(orgInfo.getLimitUser() == null ? "" : orgInfo.getLimitUser());
            }
        }

    }

    private void setTextType() {
        // Only usefor 1 and 3 change the labels. Other types keep the layout's text, while the
        // button text is set in every case.
        if (orgInfo != null && orgInfo.getUsefor() == 1) {
            tv1.setText("社区创建完成");
            tvshort.setText("社区简称");
            tvbh.setText("社区编号");
        } else if (orgInfo != null && orgInfo.getUsefor() == 3) {
            tv1.setText("社团创建完成");
            tvshort.setText("社团简称");
            tvbh.setText("社团编号");
        }
        btnCreateOrgan.setText("马上进入");
    }

    @Override
    public void onClick(View v) {
        // The button and the underlined text lead to the same action.
        switch (v.getId()) {
            case R.id.btnCreateOrgan:
                enterCynelin();
                break;
            case R.id.tvWaitToSay:
                enterCynelin();
                break;
        }
    }

    private void enterCynelin() {
        GetCompanyInfo cinfo = new GetCompanyInfo();
        cinfo.setCompanyname(orgInfo.getCompanyName());
        cinfo.setSmallname(orgInfo.getSmallName());
        cinfo.setUsefor(orgInfo.getUsefor());
        // The task gets the organization's root id together with its name, short name and usefor,
        // copied into a GetCompanyInfo.
        setSelectCompanyTask = new SetSelectCompanyTask(getActivity(), orgInfo.getRootId(), cinfo, true);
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
        // The task runs on the shared ThreadUtils pool rather than on AsyncTask's default serial
        // executor.
        setSelectCompanyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    private void openInitActivity() {
        // The extras tell MainActivity to log in again with the changed company and pass the new
        // OrgInfo along. The current activity is finished after the new one starts, and
        // overridePendingTransition comes after finish so the slide animation applies.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("needRelogin", true);
        intent.putExtra("changedCompany", true);
        intent.putExtra("intentFrom", "CreateEnterpriseSuccessFragment");
        intent.putExtra("orginfo", orgInfo);
        startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }
}
