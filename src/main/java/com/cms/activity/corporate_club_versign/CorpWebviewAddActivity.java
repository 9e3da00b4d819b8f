/*
 * Hosts one add-form fragment chosen by the integer "type" extra. The activity maps the integer to
 * WebViewAddType.Type and has CorpWebviewFrgFactory add the matching fragment into container_ll,
 * passing the enterprise id along. It then copies the fragment's title and save text into the
 * header and sends the header's next button to the fragment's submit. A missing type (0) shows a
 * toast and finishes without building the screen.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.WebViewAddType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class CorpWebviewAddActivity extends BaseFragmentActivity implements View.OnClickListener, ContentFragment.OnContentChangeListener {

    private UIHeaderBarView mHeader;
    private int enterpriseid;
    private int type;

    BaseWebViewAddFragment frg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_webview_add);
        Intent i = getIntent();
        // -55 is used when the extra is absent, and it is passed to the fragment as is.
        this.enterpriseid = i.getIntExtra("enterpriseid", -55);
        this.type = i.getIntExtra("type", 0);
        // 0 is the default for a missing "type" extra, so the activity closes in that case.
        if (this.type == 0) {
            Toast.makeText(this, "出错了，类型不能为空！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initview();
            initOnClickLitener();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The super call lets FragmentActivity route results of requests started by fragments,
        // such as the type picker, back to those fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*--------------------初始化页面控件与添加监听-----------------------*/
    private void initview() {
        mHeader = (UIHeaderBarView) findViewById(R.id.navigation_header);

        WebViewAddType.Type otype = WebViewAddType.getType(this.type);
        Bundle b = new Bundle();
        b.putSerializable("type", otype);
        b.putInt("enterpriseid", this.enterpriseid);
        // The fragment must exist before the header reads its title and save-button text.
        frg = CorpWebviewFrgFactory.getInstance().doInit(this, b, R.id.container_ll, otype);
        mHeader.setTitle(frg.getHeaderTitle());
        mHeader.setButtonNextText(frg.getSaveBtnText());
    }

    private void initOnClickLitener() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
            }

            @Override
            public void onButtonNextClick(View view) {
                // Validation and sending are left entirely to the fragment's submit.
                frg.submit();
            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;

        }
    }

    @Override
    public void onContentChange() {
    }

}
