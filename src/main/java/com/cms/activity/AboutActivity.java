/*
 * Shows an about screen whose five text entries each open AboutTextActivity with a different
 * integer "type" extra, from 1 to 5. That extra selects which page the detail screen displays.
 * onCreate inflates the layout, wires the header back button and looks up the five views, and only
 * then calls initEvents, which needs those fields to be non-null. One shared click listener tells
 * the entries apart by view id.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class AboutActivity extends BaseFragmentActivity {

    /**
     * Entry views are looked up in onCreate, and each is bound to the shared listener in
     * initEvents.
     */
    private TextView about_description;
    private TextView about_useintro;
    private TextView about_me;
    private TextView about_help;
    private TextView about_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        UIHeaderBarView header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // The back button closes the screen and plays the left-in, right-out transition pair, the
        // mirror of the pair used when a detail page is opened.
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
            }
        });

        about_description = (TextView) findViewById(R.id.about_description);
        about_useintro = (TextView) findViewById(R.id.about_useintro);
        about_me = (TextView) findViewById(R.id.about_me);
        about_help= (TextView) findViewById(R.id.about_help);
        about_item= (TextView) findViewById(R.id.about_item);
        // Must run after the findViewById calls above, because registering listeners on still-null
        // fields would throw.
        initEvents();
    }

    private void initEvents() {
        // Maps each entry's view id to a type code: description 1, me 2, item 3, help 4, useintro
        // 5. AboutTextActivity reads that code to choose its title and content, so the two must
        // change together. An id not listed here falls through the switch and nothing happens.
        View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent;
                switch (view.getId()) {
                    case R.id.about_description:
                        intent = new Intent(AboutActivity.this,AboutTextActivity.class);
                        intent.putExtra("type",1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
                        break;
                    case R.id.about_me:
                        intent = new Intent(AboutActivity.this,AboutTextActivity.class);
                        intent.putExtra("type",2);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
                        break;
                    case R.id.about_item:
                        intent = new Intent(AboutActivity.this,AboutTextActivity.class);
                        intent.putExtra("type",3);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
                        break;
                    case R.id.about_help:
                        intent = new Intent(AboutActivity.this,AboutTextActivity.class);
                        intent.putExtra("type",4);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
                        break;
                    case R.id.about_useintro:
                        intent = new Intent(AboutActivity.this,AboutTextActivity.class);
                        intent.putExtra("type",5);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
                        break;
                }
            }
        };
        about_description.setOnClickListener(clickListener);
        about_useintro.setOnClickListener(clickListener);
        about_me.setOnClickListener(clickListener);
        about_help.setOnClickListener(clickListener);
        about_item.setOnClickListener(clickListener);

    }
}
