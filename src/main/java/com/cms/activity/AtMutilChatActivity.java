/*
 * Lets the user pick a group member to @-mention and returns that choice to the activity that
 * started it. It hosts an AtMutilChatFragment in the at_fl container and passes it the group id,
 * then sends the full keyword text to the fragment's search on every edit. A pick made in the
 * fragment or through the header's next button goes through onSelected, which sets RESULT_OK with
 * the AtUser and closes the screen with a slide-out-to-bottom animation. The back key and the
 * header's prev button both return RESULT_CANCELED with the same animation.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.AtActivity.AtUser;
import com.cms.activity.fragment.AtFragment;
import com.cms.activity.fragment.AtMutilChatFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class AtMutilChatActivity extends BaseFragmentActivity implements AtFragment.OnSelectedListener {
    /**
     * Holds the same string as the literal read in onCreate, so the caller's intent extra and the
     * fragment argument use one key.
     */
    public static final String AT_PARAM_GROUPID = "groupid";
    /**
     * Result extra key for the chosen AtUser, read by the activity that started this one for a
     * result.
     */
    public static final String AT_SELECTED_USER_RESULT = "AT_SELECTED_USER_RESULT";

    private UIHeaderBarView mHeader;
    private TextView keywordView;
    private AtMutilChatFragment atFragment;
    private ImageView quickSearchBtn;
    RelativeLayout to_search_bar_rl;
    private FragmentManager fm;
    private int groupid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_mutilchat);
        fm = getSupportFragmentManager();
        // Falls back to 0 when the caller passes no group id.
        groupid = getIntent().getIntExtra("groupid", 0);
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        Bundle args = new Bundle();
        args.putInt(AT_PARAM_GROUPID, groupid);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // built, given arguments and added only when none is found; this avoids stacking two
        // fragments in at_fl.
        atFragment = (AtMutilChatFragment) fm.findFragmentById(R.id.at_fl);
        if (atFragment == null) {
            atFragment = new AtMutilChatFragment();
            atFragment.setArguments(args);
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.at_fl, atFragment);
            trans.commit();
        }
        keywordView=(TextView) findViewById(R.id.search_keyword_et);
        keywordView.setHint("搜索：姓名");
        keywordView.addTextChangedListener(new OnTextChangedListener());
        quickSearchBtn=(ImageView) findViewById(R.id.quickSearchBtn);
        quickSearchBtn.setVisibility(View.GONE);
        to_search_bar_rl=(RelativeLayout) findViewById(R.id.to_search_bar_rl);
        to_search_bar_rl.setVisibility(View.GONE);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                AtMutilChatActivity.this.finish();
                AtMutilChatActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_bottom);
            }

            @Override
            public void onButtonNextClick(View v) {
                // The next button returns an AtUser whose only set field is userName, taken from
                // the header's next-button text, through the same result path as a fragment pick.
                AtUser atUser = new AtUser();
                atUser.userName = mHeader.getNextText().toString();
                onSelected(atUser);
            }

            @Override
            public void onButtonLastClick(View v) {
            }

        });
    }

    @Override public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.none, R.anim.out_of_bottom);
    }

    /**
     * Called by the fragment through OnSelectedListener and by the header's next button. Since
     * putExtra receives an AtUser, AtUser must be Serializable or Parcelable.
     */
    @Override
    public void onSelected(AtUser atUser) {
        Intent intent = new Intent();
        intent.putExtra(AT_SELECTED_USER_RESULT, atUser);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.none, R.anim.out_of_bottom);
    }
    private class OnTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sends the whole current text on each change, not the edited part, so clearing the
            // field searches with an empty string.
            if(atFragment != null){
                atFragment.search(keywordView.getText().toString());
            }
        }
    }
}
