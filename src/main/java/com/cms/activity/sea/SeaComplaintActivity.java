/*
 * Lets the user type a complaint and submit it through SubmitComplaintTask. The header's next
 * button rejects empty text with a toast; otherwise submit shows a progress dialog and starts the
 * request. On success the dialog is dismissed, a success toast appears, and the activity finishes.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitComplaintTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

public class SeaComplaintActivity extends BaseFragmentActivity {


    private UIHeaderBarView mHeader;
    private FragmentManager fm;
    private EditText note_et;
	private SubmitComplaintTask submitComplaintTask;
	private CProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sea_complaint);
        fm = getSupportFragmentManager();
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        note_et = (EditText) findViewById(R.id.note_et);
    }

    private void initEvent() {

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
            }

            @Override
            public void onButtonNextClick(View view) {
            	String note = note_et.getText().toString();
            	// Util.isNullOrEmpty guards the request, so a blank note never reaches submit.
            	if(Util.isNullOrEmpty(note)){
            		Toast.makeText(SeaComplaintActivity.this, "投诉内容不能为空!", Toast.LENGTH_SHORT).show();
            	}else{
            		submit();
            	}
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });
    }
    /**
     * Creates a new dialog and task on each call, overwriting the fields from any earlier
     * submission.
     */
    private void submit() {
		dialog=new CProgressDialog(this);
		dialog.setMsg("正在执行操作...");
		dialog.show();
		// Only onSuccess is overridden; failure and finish handling are left to
		// BaseSeaAsyncTask.OnRequestEvent's defaults.
		submitComplaintTask = new SubmitComplaintTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if(dialog!=null)
	            	dialog.dismiss();
				Toast.makeText(SeaComplaintActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		submitComplaintTask.request();
		
	}
}
