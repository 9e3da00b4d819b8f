/*
 * Shows a meeting list for one user, either the signed-in user or one passed in the intent, and
 * places a HuiListFragment in the list container to do the actual querying. Keyword searches, tag
 * picks and title-menu choices are all forwarded to that fragment, together with the current
 * selectedTitleState. onCreate starts two background tasks: one loads meeting types and the other,
 * GetPowerTask, loads permission data. GetPowerTask fills result, agreement and gratuityfailuser.
 * These values decide whether the header's last button is shown and whether starting a new meeting
 * opens the agreement dialog or the create screen.
 */
package com.cms.activity.jiaoliuhui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.CustomTagManageActivity;
import com.cms.activity.R;
import com.cms.activity.ShowSearchCondition;
import com.cms.activity.WRHTitleDialog;
import com.cms.activity.community_versign.LoadPower;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.CustomTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.PowerPacket;

/**
 * 交流会列表
 */

public class JiaoLiuHuiListActivity extends BaseFragmentActivity implements PopupTagDialog.LoadTagsInterface {
    FragmentManager fmanger;
    private HuiListFragment fragment;

    /**
     * Id of the last item picked from the title menu; it starts at 0 and is sent along with every
     * keyword query. The value 5 switches the list to queryRecycle instead of queryData.
     */
    private int selectedTitleState;

    /**
     * userId is the user whose list is shown; iUserId is the signed-in user from XmppManager. When
     * they differ, the title uses userName instead of "我".
     */
    private int userId;
    private int iUserId;

    public final static String PARAMS_USER_ID = "userId";  //传递参数：用户ID
    public static final String PARAMS_USER_NAME = "MOS_PARAMS_USER_NAME";    //传递参数：用户姓名
    public static final String PARAMS_USER_SEX = "MOS_PARAMS_USER_SEX";
    public static final String PARAMS_USER_LEVEL = "MOS_PARAMS_USER_LEVEL";//用户级别

    public static final String MOS_PARAMS_SELECTED_TITLE_STATE = "MOS_PARAMS_SELECTED_TITLE_STATE";

    private String userName;
    private String intentfrom;

    private WorkRequestHelpSearchView searchView;
    private UIHeaderBarView mHeader;
    private FrameLayout rootView;
    private ProgressBar loading_progressbar;
    private LinearLayout tag_container;

    private PopupTagDialog tagDialog;
    private String listtype;

    /**
     * Copied from the permission packet by GetPowerTask. While it is 0, including before the task
     * finishes, the create button opens the agreement dialog instead of JiaoLiuHuiNewActivity,
     * unless mainType.isWeiLing() is true.
     */
    private int agreement;
    MainType mainType;
    ShowSearchCondition showSearchCondition;
    TextView setting_tv;
    /**
     * Intent key read in initView and passed to HuiListFragment.newInstance, with 0 as the default
     * when the extra is missing.
     */
    public final static String MODULEID = "moduleid";
    public static int ModID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjectlist);
        mainType = MainType.getObj();
        fmanger = getSupportFragmentManager();
        Intent i = getIntent();
        iUserId = XmppManager.getInstance().getUserId();
        // Falls back to the signed-in user's id when the extra is absent, so the title then reads
        // "我的会议列表".
        userId = i.getIntExtra(PARAMS_USER_ID, iUserId);
        userName = i.getStringExtra(PARAMS_USER_NAME);
        intentfrom = i.getStringExtra("intentfrom");
        // initView must run before initEvent, because the listeners set up there call methods on
        // mHeader, searchView, setting_tv and fragment, which are only assigned in initView.
        initView();
        initEvent();
        /** 获取权限 */
        getPowerTask = new GetPowerTask();
        getPowerTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        LoadExchangemeetingTypeTask mloadtype = new LoadExchangemeetingTypeTask(this);
        mloadtype.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // Kept hidden until GetPowerTask's onPostExecute sees result == 1.
        mHeader.setButtonLastVisible(false);
        listtype = "会议";
        // For example, if another user "X" is viewed the title becomes "X的会议列表"; for the signed-in
        // user it becomes "我的会议列表".
        mHeader.setTitle((iUserId != userId ? userName : "我") + "的" + listtype+"列表");
        // When opened with intentfrom "weiling", the per-user title is replaced by the bare list
        // type.
        if ("weiling".equals(intentfrom)){
            listtype = "会议";
            mHeader.setTitle(listtype);
        }

        rootView = (FrameLayout) findViewById(R.id.rootView);
        loading_progressbar = (ProgressBar) findViewById(R.id.activity_loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
        searchView.setKeywordHint("请输入编号或关键字");
        tag_container = (LinearLayout) findViewById(R.id.tag_container);
        tag_container.setVisibility(View.GONE);
        setting_tv = (TextView) findViewById(R.id.setting_tv);
        showSearchCondition = new ShowSearchCondition(this, (TextView) findViewById(R.id.search_condition_tv));
        // replace is used so the container holds only this fragment; the same instance is kept in
        // a field so the listeners below can query it.
        fragment = HuiListFragment.newInstance(userId, getIntent().getIntExtra(MODULEID,0));
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.list_container, fragment);
        ft.commit();
    }
    private static GetPowerTask getPowerTask;

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {
                // Blocks the create flow only when agreement is 0 and the app is not in WeiLing
                // mode; otherwise it opens the new-meeting screen for userId.
                if (agreement == 0 && !mainType.isWeiLing()) {
                    String tip2 = "很遗憾！\n您还未同意参与活动，所以不能发起" + listtype + "。";
                    MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(JiaoLiuHuiListActivity.this, "我要参加\n(查看活动协议)", "知道了", tip2, false, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
                        @Override
                        public void onOk() {
                            Intent i = new Intent(JiaoLiuHuiListActivity.this, MingPianChiXieYiActivity.class);
                            i.putExtra("intentFrom", "tongyixieyi");
                            startActivity(i);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    enterDialog.show();

                } else {
                    Intent intent = new Intent();
                    intent.putExtra(PARAMS_USER_ID, userId);
                    intent.setClass(JiaoLiuHuiListActivity.this, JiaoLiuHuiNewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }

        });

        searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
            @Override
            public void onTextChanged(String keyword) {
                // Only an empty keyword triggers a query here, which restores the unfiltered list
                // when the text is cleared. Non-empty text waits for the editor action in
                // onAction.
                if (Util.isNullOrEmpty(keyword)) {
                    fragment.queryByKeyword(keyword, selectedTitleState);
                    if (tagDialog != null)
                        tagDialog.dismiss();
                    showSearchCondition.setText("");
                }
            }

            @Override
            public void onButtonClick() {
                Intent intent = new Intent(JiaoLiuHuiListActivity.this, ExchangeMeetingSeniorSearchActivity.class);
                intent.putExtra(PARAMS_USER_ID, userId);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

            @Override
            public void onCancel() {
                if (fragment != null){
                    // A null keyword clears any keyword filter, while the current title-menu state
                    // is kept.
                    fragment.queryByKeyword(null,selectedTitleState);
                }
                if (tagDialog!=null)
                    tagDialog.dismiss();
                showSearchCondition.setText("");
            }
        });
        searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
            @Override
            public void onAction(String keyword) {
                if (fragment != null)
                    fragment.queryByKeyword(keyword, selectedTitleState);
                if (tagDialog != null)
                    tagDialog.dismiss();
                // The condition label is cleared for an empty keyword; otherwise it describes the
                // keyword search, e.g. "会议列表（与 关键字:abc相关的会议）".
                if (Util.isNullOrEmpty(keyword))
                    showSearchCondition.setText("");
                else
                    showSearchCondition.setText(listtype + "列表（与 关键字:" + keyword + "相关的" + listtype + "）");
            }
        });
        setting_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiaoLiuHuiListActivity.this, CustomTagManageActivity.class);
                startActivity(intent);
            }
        });

        // Stores the starting title on the header view so the focus-path tag listener can restore
        // it after a menu choice has changed the title.
        mHeader.setTag(mHeader.getTitle());
        mHeader.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden and any open tag panel dismissed before the menu
                // dialog opens, so the two popups never overlap.
                Util.hideSoftInputWindow(JiaoLiuHuiListActivity.this, searchView.getKeywordEditText());
                if (tagDialog != null) {
                    tagDialog.dismiss();
                }
                final WRHTitleDialog dlg = new WRHTitleDialog(JiaoLiuHuiListActivity.this, mHeader, WRHTitleDialog.DialogType.MENU_SUBJECT2, 11, userId, 0);
                dlg.resetMenus();
                dlg.setOnDialogItemClickListener(new WRHTitleDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(DialogUtils.Menu menu) {
                        // The menu id becomes the state used by later keyword queries. Both
                        // branches below clear the keyword field and the fragment's keyword before
                        // reloading, so the old search does not carry into the new state.
                        selectedTitleState = menu.id;
                        mHeader.setTitle(menu.name);
                        if (selectedTitleState != 5) {
                            searchView.resetKeywordEditText();
                            fragment.setQueryKeyword(null);
                            fragment.queryData(menu.id);
                        } else {
                            searchView.resetKeywordEditText();
                            fragment.setQueryKeyword(null);
                            fragment.queryRecycle();
                        }
                    }
                });
                dlg.show();
            }

        });
        searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PopupTagDialog is built on every click and replaces the field, so
                // onBackPressed and the search listeners only act on the newest dialog.
                tagDialog = new PopupTagDialog(JiaoLiuHuiListActivity.this, tag_container, JiaoLiuHuiListActivity.this);
                tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
                    @Override
                    public void onTagSelected(CustomTagInfoImpl tag) {
                        searchView.setKeywordEditText(tag.getName());
                        // The keyword is cleared before querying by tag id, so the tag result is
                        // not narrowed by an earlier keyword.
                        fragment.setQueryKeyword(null);
                        fragment.queryByTagId(tag.getId());
                        Util.hideSoftInputWindow(JiaoLiuHuiListActivity.this, searchView.getKeywordEditText());
                        showSearchCondition.setText(listtype + "列表（与 标签:" + tag.getName() + "相关的" + listtype + "）");
                    }
                });
                tagDialog.show();
            }
        });
        searchView.setOnKeywordEditTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Same tag panel as the click path, opened whenever the field gains focus.
                    // Only this path restores the saved title on selection, undoing any title-menu
                    // label.
                    tagDialog = new PopupTagDialog(JiaoLiuHuiListActivity.this, tag_container, JiaoLiuHuiListActivity.this);
                    tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
                        @Override
                        public void onTagSelected(CustomTagInfoImpl tag) {
                            mHeader.setTitle((CharSequence) mHeader.getTag());
                            searchView.setKeywordEditText(tag.getName());
                            fragment.setQueryKeyword(null);
                            fragment.queryByTagId(tag.getId());
                            Util.hideSoftInputWindow(JiaoLiuHuiListActivity.this, searchView.getKeywordEditText());
                            showSearchCondition.setText(listtype + "列表（与 标签:" + tag.getName() + "相关的" + listtype + "）");
                        }
                    });
                    tagDialog.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open tag panel first; only a second press leaves the screen, using the
        // slide-out animation.
        if (tagDialog != null && tagDialog.isShowing()) {
            tagDialog.dismiss();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
        }
    }

    @Override
    public void loadTags() {
        int mod = 9;
        BaseCustomTagTask customTagTask = new CustomTagTask(mod);
        customTagTask.setOnCustomTagLoadListener(tagDialog);
        customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    public void showEmptyListGuide(boolean b){

    }
    /**
     * Reads permission data on a worker thread into its own fields and the activity's agreement
     * field, then applies it on the main thread in onPostExecute.
     */
    class GetPowerTask extends AsyncTask<String, Void, String> {
        /**
         * Defaults to 1, so if no packet is returned the header's last button is still shown.
         */
        private int result = 1;
        private String gratuityfailuser;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Shows the header's last button only when the permission result is exactly 1; any
            // other value hides it.
            if (result == 1) {
                mHeader.setButtonLastVisible(true);
            } else {
                mHeader.setButtonLastVisible(false);
            }
            // The missed-tip dialog appears only when gratuityfailuser is non-empty, the app is
            // not in WeiLing mode, and mainType.isZuzhiOrJulebu() is true. Its OK button opens the
            // agreement screen with intentFrom "tongyixieyi".
            if (!Util.isNullOrEmpty(gratuityfailuser) && !mainType.isWeiLing() && mainType.isZuzhiOrJulebu() && !Util.isNullOrEmpty(gratuityfailuser)) {
                String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前，您已错过了" + gratuityfailuser + "的打赏。为了减少您的损失，请尽快参与活动。";
                MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(JiaoLiuHuiListActivity.this, "我要参加\n(查看活动协议)", "知道了", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
                    @Override
                    public void onOk() {
                        Intent i = new Intent(JiaoLiuHuiListActivity.this, MingPianChiXieYiActivity.class);
                        i.putExtra("intentFrom", "tongyixieyi");
                        startActivity(i);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                enterDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // When has returned null, result keeps its default of 1, agreement keeps its previous
            // value, and gratuityfailuser stays null, so no tip dialog is shown.
            PowerPacket packet = LoadPower.has("ExchangeMeeting");
            if (packet != null) {
                result = packet.result;
                agreement = packet.agreement;
                gratuityfailuser = packet.gratuityfailuser;
            }
            return null;
        }
    }

}
