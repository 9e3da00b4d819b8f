/*
 * Collects an application to join a company: the company name, a reason, the applicant's real name
 * and a phone number. The company name is not typed; clicking it opens a SeaTopSearch overlay that
 * hosts the search fragment, and the chosen entry comes back through setSelectCompany. Submitting
 * checks each field, puts the values into a CorporateSpaceJoinPacket and sends it with
 * SubmitApplyAddCompanyTask on a thread pool. On success a centered notice is shown and the
 * activity closes. Back first dismisses the search overlay if it is showing.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.SettingApplyAddSearchCompanyFragment;
import com.cms.activity.corporate_club_versign.tasks.SubmitApplyAddCompanyTask;
import com.cms.activity.corporate_club_versign.tasks.TaskCallbackListener;
import com.cms.activity.sea.SeaTopSearch;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.packet.CorporateSpaceJoinPacket;
import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;

/**
 * 申请添加企业
 */
public class SettingApplyAddCompanyActivity extends BaseFragmentActivity implements View.OnClickListener, SettingApplyAddSearchCompanyFragment.OnSetSelectCompanyListener {

    private UIHeaderBarView mHeader;
    /**
     * Declared as a TextView rather than an EditText, because it is filled from the search
     * selection and acts as the button that opens the search.
     */
    TextView company_name_et;
    EditText applyreson_et;
    EditText real_name_et;
    EditText phone_et;
    Button btnEnter;

    /**
     * One fragment instance is made in onCreate and handed to the overlay again on every click of
     * the company name.
     */
    SettingApplyAddSearchCompanyFragment searchCompanyFragment;
    private SeaTopSearch seaTopSearch;
    private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_corporateservice_applyaddcompany);

        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        company_name_et = (TextView) findViewById(R.id.company_name_et);
        applyreson_et = (EditText) findViewById(R.id.applyreson_et);
        real_name_et = (EditText) findViewById(R.id.real_name_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        btnEnter = (Button) findViewById(R.id.btnEnter);

        rootView = (ViewGroup) findViewById(R.id.container);
        searchCompanyFragment = new SettingApplyAddSearchCompanyFragment();
        seaTopSearch = new SeaTopSearch(this, rootView);

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                SettingApplyAddCompanyActivity.this.finish();
            }

            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {

            }
        });
        // Both views send their clicks to onClick in this activity, which tells them apart by view
        // id.
        company_name_et.setOnClickListener(this);
        btnEnter.setOnClickListener(this);


        // One watcher is shared by all four fields, so a change in any of them reads all four
        // again.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ue = company_name_et.getText().toString();
                String re = applyreson_et.getText().toString();
                String ne = real_name_et.getText().toString();
                String pe = phone_et.getText().toString();
                // The button is disabled only while all four fields are empty; text in any one
                // field enables it. This means submit must still check each field on its own.
                if (Util.isNullOrEmpty(ue) &&
                        Util.isNullOrEmpty(re) &&
                        Util.isNullOrEmpty(ne) &&
                        Util.isNullOrEmpty(pe)) {
                    btnEnter.setEnabled(false);
                } else {
                    btnEnter.setEnabled(true);
                }

            }
        };
        // A TextView fires text watchers too, so the setText in setSelectCompany also runs this
        // check.
        company_name_et.addTextChangedListener(textWatcher);
        applyreson_et.addTextChangedListener(textWatcher);
        real_name_et.addTextChangedListener(textWatcher);
        phone_et.addTextChangedListener(textWatcher);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnEnter:
                submit();
                break;
            case R.id.company_name_et:
                showCompanySearchView();
                break;
        }
    }


    private void submit() {
        String companyName = company_name_et.getText().toString();
        String applyreson = applyreson_et.getText().toString();
        String real_name = real_name_et.getText().toString();
        String phone = phone_et.getText().toString();

        // Only the first empty field is reported. For example, with a company name set but the
        // reason blank, only the reason message is shown and nothing is sent.
        if (Util.isNullOrEmpty(companyName)) {
            Toast.makeText(this, "请填写单位名称！", Toast.LENGTH_SHORT).show();
            return;
        } else if (Util.isNullOrEmpty(applyreson)) {
            Toast.makeText(this, "请填写申请理由！", Toast.LENGTH_SHORT).show();
            return;
        } else if (Util.isNullOrEmpty(real_name)) {
            Toast.makeText(this, "请填写真实姓名！", Toast.LENGTH_SHORT).show();
            return;
        } else if (Util.isNullOrEmpty(phone)) {
            Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
            return;
        }
        // These four packet fields are the only ones this activity sets before sending.
        CorporateSpaceJoinPacket packet = new CorporateSpaceJoinPacket();
        packet.enterpriseeame = companyName;
        packet.reason = applyreson;
        packet.realname = real_name;
        packet.contact = phone;

        // The callback gets the task's Boolean result: true shows the custom notice and closes the
        // form, while false keeps the form so the user can try again.
        SubmitApplyAddCompanyTask task = new SubmitApplyAddCompanyTask(this, packet,
                new TaskCallbackListener<Boolean>() {
                    @Override
                    public void callback(Boolean b) {
                        if (b) {
                            // A plain TextView is built by hand as the toast's view, so the
                            // two-line message is centered on a black background with white text.
                            TextView textView = new TextView(SettingApplyAddCompanyActivity.this);
                            textView.setText("信息已提交，管理员正在审核\n请耐心等待！");
                            textView.setGravity(Gravity.CENTER);
                            textView.setBackgroundColor(getResources().getColor(R.color.black));
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setPadding(10, 10, 10, 10);
                            Toast t = new Toast(SettingApplyAddCompanyActivity.this);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.setView(textView);
                            t.setDuration(Toast.LENGTH_SHORT);
                            t.show();
                            // The activity finishes right after show(), so the notice stays
                            // visible after the form closes.
                            SettingApplyAddCompanyActivity.this.finish();
                        } else {
                            Toast.makeText(SettingApplyAddCompanyActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Runs on ThreadUtils.THREAD_POOL_EXECUTOR rather than AsyncTask's default serial
        // executor.
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }


    public void showCompanySearchView() {
        // Each time the search opens, the fragment is given a new, empty argument Bundle.
        Bundle b = new Bundle();
        searchCompanyFragment.setArguments(b);
        seaTopSearch.setOnTopSearch(searchCompanyFragment);
        seaTopSearch.setkeywordHint("请输入查询关键字");
        seaTopSearch.showSearchView();
    }


    @Override
    public void onBackPressed() {
        if (seaTopSearch.isVisible()) {// 当查找结果可见自动消失
            seaTopSearch.dimissSearchView();
        } else {
            // Only when the overlay is hidden does Back fall through to the default behaviour,
            // which closes the activity.
            super.onBackPressed();
        }

    }

    /**
     * Called with the company the user picked in the search fragment. Only its enterprisename is
     * used.
     */
    @Override
    public void setSelectCompany(CorporateEnterrpiseInfo selectedMenu) {

        company_name_et.setText(selectedMenu.enterprisename);

        // The overlay is dismissed after the name is filled in, which returns the user to the form
        // with the submit button now enabled.
        seaTopSearch.dimissSearchView();
    }
}
