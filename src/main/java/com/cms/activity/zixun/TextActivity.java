/*
 * Full-screen page that shows the string passed in the "info" intent extra inside a TextView under
 * a header bar. The header's back button closes the page with a slide-out animation.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class TextActivity extends BaseFragmentActivity {
    String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        Intent intent = getIntent();
        // Read once in onCreate. A caller that omits the extra leaves info null, and the TextView
        // then receives that null.
        info = intent.getStringExtra("info");
        UIHeaderBarView header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        about_useintro = (TextView) findViewById(R.id.about_useintro);
        about_useintro.setText(info);
    }

    private TextView about_useintro;
}
