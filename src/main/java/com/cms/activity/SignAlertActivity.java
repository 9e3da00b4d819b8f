/*
 * Shows a list of sign-reminder rows through SignAlertAdapter, built from three fixed
 * SignAlertData entries. The header's back button closes the screen with animations. Its "last"
 * button opens a DialogSignAlertSelectTime titled 提醒时间, with 0 as its second argument. The
 * dialog's submit callback and the list item clicks do nothing.
 */
package com.cms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cms.adapter.SignAlertAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSignAlertSelectTime;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SignAlertActivity extends BaseFragmentActivity {

    /**
     * Used as the fragment tag when the time dialog is shown.
     */
    private String tag = SignAlertActivity.class.getSimpleName();

    private UIHeaderBarView mHeader;

    private ListView result_lv;
    private SignAlertAdapter signAlertAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_alert);

        // initView must run first, because initEvent attaches listeners to mHeader and result_lv,
        // which initView looks up; reversing the order would throw a NullPointerException.
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_setting_navigation_header);
        result_lv = (ListView) findViewById(R.id.result_lv);

        // Each entry sets only itemType: one row of type 1, followed by two of type 2.
        List<SignAlertAdapter.SignAlertData> ds = new ArrayList<>();
        SignAlertAdapter.SignAlertData d1 = new SignAlertAdapter.SignAlertData();
        d1.itemType = 1;
        ds.add(d1);

        SignAlertAdapter.SignAlertData d2 = new SignAlertAdapter.SignAlertData();
        d2.itemType = 2;
        ds.add(d2);

        SignAlertAdapter.SignAlertData d3 = new SignAlertAdapter.SignAlertData();
        d3.itemType = 2;
        ds.add(d3);

        signAlertAdapter = new SignAlertAdapter(this);
        // The list is given to the adapter before the adapter is attached to the ListView.
        signAlertAdapter.setList(ds);
        result_lv.setAdapter(signAlertAdapter);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {
                showTimeDialog();
            }
        });

        result_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
    }

    private void showTimeDialog() {
        DialogSignAlertSelectTime dialog = DialogSignAlertSelectTime.getInstance(
                "提醒时间", 0,
                new DialogSignAlertSelectTime.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(String num) {

                    }
                });
        // The dialog is added through the support FragmentManager under the activity's simple
        // class name.
        dialog.show(getSupportFragmentManager(), tag);
    }

}
