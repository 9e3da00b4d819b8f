/*
 * Hosts a circle feed fragment for the current XMPP user, plus an inline search panel that opens
 * over the feed. The header title is chosen from the MainType flags, and tapping the title scrolls
 * the feed back to the top. showSearchView finds the panel the first time it runs and measures the
 * header height into offY. It then slides the whole layout up by that height and shows the
 * search-mode fragment. dimissSearchView reverses the slide and removes that fragment once the
 * animation ends. Back first closes an open panel; otherwise it cancels the feed fragment's task
 * and finishes.
 */
package com.cms.activity.activity_colleaguecircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.ColleagueCircleFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.replybar.KeyboardUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

/**
 * 同事圈
 */
public class ColleagueCircleActivity extends BaseFragmentActivity {
    private UIHeaderBarView header;
    private ColleagueCircleFragment colleagueCircleFragment;
    /**
     * Search-mode fragment, created on the first opening of the panel and reused later; it is
     * removed from its container each time the panel closes.
     */
    private ColleagueCircleFragment colleagueSearchResultCircleFragment;
    private ImageView quickSearchBtn;

    /**
     * Kept so the whole content, header included, can be moved by the slide animations.
     */
    private View rootView;

    /**
     * Current XMPP user id, passed to both fragments and to the standalone search screen.
     */
    private int userId;
    private MainType mainType;
    private TextView searchTv;
    private EditText search_keyword;
    private LinearLayout searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = View.inflate(this, R.layout.activity_colleaguecircle, null);
        setContentView(rootView);

        userId = XmppManager.getInstance().getUserId();
        initView();
        initEvents();
    }

    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        header.getButtonLast().setVisibility(View.VISIBLE);

        // Titles are tested in this order; if no flag matches, the header's title is left
        // unchanged.
        mainType = MainType.getObj();
        if (mainType.isCommunity()) {
            header.setTitle("邻居圈");
        } else if (mainType.isClub()) {
            header.setTitle("朋友圈");
        } else if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo() || mainType.isJinpu_qiyexinxiku()) {
            header.setTitle("会员圈");
        } else if (mainType.isJinpu_xueYuan()) {
            header.setTitle("学员圈");
        }

        if (mainType.isCommunity() || mainType.isPersonalCommmunity() || mainType.isCorporateClub()) {
            header.getButtonLast().setVisibility(View.VISIBLE);
        }

        FragmentManager fm = getSupportFragmentManager();
        colleagueCircleFragment = ColleagueCircleFragment.getInstance(userId);
        // The feed fragment fills R.id.fragmentReplace; search results go into a separate
        // container, R.id.search_result_rl.
        fm.beginTransaction().replace(R.id.fragmentReplace, colleagueCircleFragment).commit();

        searchTv = (TextView) findViewById(R.id.searchTv);
        searchTv.setHint("请输入关键字");
        searchTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView();
            }
        });

        search_keyword = (EditText) findViewById(R.id.search_keyword);
        // No editor-action listener is set on this field, so the keyboard's action key does not
        // search; only quickSearchBtn does.
        search_keyword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
    }

    /**
     * True sets "同事圈", which becomes "邻居圈" for community mode; false shows the tap-to-top hint
     * instead.
     */
    public void setHeaderTitle(boolean expanduser) {
        if (expanduser) {
            header.setTitle("同事圈");
            if (mainType.isCommunity()) {
                header.setTitle("邻居圈");
            }
        } else {
            header.setTitle("单击回到顶部");
        }
    }

    /**
     * Duration in milliseconds, shared by the opening and closing slides.
     */
    private static final int ANIM_DURATION = 300;
    /**
     * Header height in pixels, measured once on the first opening and used as the slide distance
     * both ways.
     */
    private int offY;

    private void showSearchView() {
        if (searchView == null) {
            searchView = (LinearLayout) findViewById(R.id.searchView);
            // Swallow clicks so they do not reach the views underneath
            searchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            offY = Util.getViewHeight(header);
        }

        if (colleagueSearchResultCircleFragment == null) {
            colleagueSearchResultCircleFragment = ColleagueCircleFragment.getInstance(userId, true);
        }

        FragmentManager fm = getSupportFragmentManager();
        // Attached again on every opening, because closing removes it.
        fm.beginTransaction().replace(R.id.search_result_rl, colleagueSearchResultCircleFragment).commit();

        // Slides the root from 0 to -offY, pushing the header off screen. For example, a 96 px
        // header ends with the content 96 px higher. setFillAfter keeps it there, because a view
        // animation does not move the view's layout.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0, -offY);
        animation.setFillAfter(true);
        animation.setDuration(ANIM_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is shown only after the slide finishes. The keyword field then gets
                // focus and the soft keyboard is toggled on.
                searchView.setVisibility(View.VISIBLE);
                search_keyword.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        rootView.startAnimation(animation);
    }

    /**
     * Relies on showSearchView having run, which sets searchView and offY. The keyboard is hidden
     * and the panel hidden at once. The root then slides back from -offY to 0, which needs no
     * fill-after since that is its layout position.
     */
    private void dimissSearchView() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            Util.hideSoftInputWindow(ColleagueCircleActivity.this, focusView);
        }

        searchView.setVisibility(View.GONE);

        TranslateAnimation animation = new TranslateAnimation(0f, 0f, -offY, 0);
        animation.setDuration(ANIM_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the keyword and removing the result fragment wait until the slide has
                // ended.
                search_keyword.setText("");
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(colleagueSearchResultCircleFragment).commit();
            }
        });
        rootView.startAnimation(animation);
    }

    private void initEvents() {
        header.getButtonPrev().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh broadcast is sent before finishing; the back key path does not send
                // it.
                Intent intent = new Intent("mos.action.mos_action_notification_refresh_tongshiquan");
                sendBroadcast(intent);
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });

        header.setOnButtonLastClicklistener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ColleagueCircleActivity.this, ColleagueCriclePublishArticleActivity.class));
            }
        });

        header.setOnButtonNextClicklistener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the user id under "userid", which ColleagueCircleSearchActivity reads in
                // onCreate.
                Intent intent = new Intent(ColleagueCircleActivity.this, ColleagueCircleSearchActivity.class);
                intent.putExtra("userid", userId);
                startActivity(intent);
            }
        });

        header.setOnTitleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the main feed, not the search results, back to its first item.
                colleagueCircleFragment.setSelection(0);
            }
        }, false);

        quickSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored, and the keyboard stays open;
                // otherwise search runs and the keyboard is hidden.
                if (!search_keyword.getText().toString().trim().equals("")) {
                    search();
                    KeyboardUtil.hideKeyboard(v);
                }

            }
        });

        findViewById(R.id.cancelTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissSearchView();
            }
        });
    }

    private void search() {
        String key = search_keyword.getText().toString();
        // The untrimmed text is escaped by Util.sqliteEscape before the result fragment loads
        // matching articles.
        key = Util.sqliteEscape(key);
        colleagueSearchResultCircleFragment.loadArticle(key);
    }

    /**
     * Returns false when the panel was never opened or is already hidden. Returns true once
     * closing has started, so back presses are consumed by the panel first.
     */
    public boolean dismissSearch() {
        if (searchView == null || searchView.getVisibility() != View.VISIBLE) {
            return false;
        }

        dimissSearchView();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (dismissSearch()) {
            if (colleagueSearchResultCircleFragment != null) {
                // Only the search fragment's task is cancelled here; the activity stays open.
                colleagueSearchResultCircleFragment.cancleTask();
            }
            return;
        }

        if (colleagueCircleFragment != null) {
            // Stops the feed fragment's work before the activity finishes.
            colleagueCircleFragment.cancleTask();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }
}
