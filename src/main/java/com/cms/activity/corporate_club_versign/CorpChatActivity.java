/*
 * Hosts the chat history fragment declared in the layout, under a header whose back button
 * finishes the screen. When the activity is finishing, onPause reads the fragment's total unread
 * count and broadcasts it with the com.mos.action.NOTICE.NUM action.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.fragment.ChatLastHistoryFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

  public class CorpChatActivity extends BaseFragmentActivity implements View.OnClickListener, ChatLastHistoryFragment.OnChatHistorySearchListener {

      private UIHeaderBarView mHeader;

      ChatLastHistoryFragment fragment;

      private int userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_chat);

        initview();
        initOnClickLitener();

        userid = XmppManager.getInstance().getUserId();
    }


    private void initview() {
        mHeader = (UIHeaderBarView) findViewById(R.id.navigation_header);


        // The fragment comes from the layout, so this lookup must follow setContentView; initview
        // relies on onCreate calling them in that order.
        fragment = (ChatLastHistoryFragment)getSupportFragmentManager().findFragmentById(R.id.historychat_frg);
        fragment.onViewVisiable();
        fragment.setMailListVisible(false);

    }


    private void initOnClickLitener() {
            mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
                @Override
                public void onButtonNextClick(View view) {

                }

                @Override
                public void onButtonPrevClick(View view) {
                    finish();
                }

                @Override
                public void onButtonLastClick(View view) {

                }

            });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_layout:
                Intent intent = new Intent(getApplicationContext(), CorpAuthenticationUpCardActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        if( fragment != null) {


            // The count is sent only when the screen is closing, so leaving for another screen
            // sends nothing.
            if (isFinishing()) {

                int num = fragment.getTotalUnreadChatCount();

                Intent intm = new Intent("com.mos.action.NOTICE.NUM");
                intm.putExtra("num_type", 2);
                // num_show is 1 for any positive count and 0 otherwise. For example, 3 unread
                // gives num_show 1 and num_num 3, always with num_type 2.
                intm.putExtra("num_show", (num > 0 ? 1 :0));
                intm.putExtra("num_num", num);
                sendBroadcast(intm);
            }
        }
    }


    @Override
    public void onSearchStart() {

    }

    @Override
    public void onSearchEnd() {

    }
}
