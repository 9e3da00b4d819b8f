/*
 * Provides an advanced search screen with a filter panel and an embedded result list. onCreate
 * reads the target user and a title state from the Intent, and initView uses that state to hide
 * either the role row or the state row. Three dialogs store the chosen menu ids as view tags.
 * doMutilSearch reads those tags and the time and keyword fields into a query, collapses the panel
 * and passes the query to the result fragment. The header's next button toggles the panel. It
 * hides while a search is shown and clears the old results before the panel reappears.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.RequestSearchDialog;
import com.cms.activity.WorkTaskSeniorSearchActivity;
import com.cms.activity.fragment.AssemblySearchResultFragment;
import com.cms.activity.utils.tagstask.AssemblyTagTask;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UISearchTimeView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity hosting the filter panel and an AssemblySearchResultFragment in one layout, with
 * selections kept on the views themselves instead of in separate fields.
 */
public class CmtAssemblySeniorSearchActivity extends BaseFragmentActivity {

    private ViewGroup searchRootViews;
    private UIHeaderBarView mHeader;
    /**
     * mUserId is the user being searched and defaults to the logged-in user, so mUserId ==
     * iSelfUserId selects the "own" branches below; mLevel's -1 is replaced in onCreate by the
     * Intent value, which defaults to 0.
     */
    private int mUserId, mLevel = -1, mUserSex;
    private String mUserName;
    private Context context;
    private TextView user_role_et, search_taskstate_et;
    private TextView search_tag_tv;
    private TextView user_role_et_tip;
    private EditText search_keyword_et2;
    private UISearchTimeView searchTimeView;
    private Button search_btn;
    private FragmentManager fmanger;
    private AssemblySearchResultFragment resultFragment;
    private int iSelfUserId ;
    /**
     * True while the filter panel is visible; it starts true because the panel is visible when the
     * screen opens, and show()/dismiss() flip it.
     */
    private boolean isShowing = true;
    /**
     * Title state passed in by the caller; it decides which filter row is hidden and which role
     * entries the role dialog offers.
     */
    private int selectedTitleState;
    private RelativeLayout woshi_rl, state_rl;
    private BaseCustomTagTask customTagTask;
    private DialogSynSingleChoice synSingleChoice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assembly_senior_search);
        context = this;

        fmanger = getSupportFragmentManager();
        resultFragment = new AssemblySearchResultFragment();
        iSelfUserId = XmppManager.getInstance().getUserId();
        Intent intent = getIntent();
        // A missing "userId" extra falls back to the logged-in user's id, so the screen searches
        // the caller's own items.
        mUserId = intent.getIntExtra("userId", iSelfUserId);
        mUserName = intent.getStringExtra("MOS_PARAMS_USER_NAME");
        mUserSex = intent.getIntExtra("MOS_PARAMS_USER_SEX", 0);
        mLevel = intent.getIntExtra("MOS_PARAMS_USER_LEVEL", 0);
        selectedTitleState = intent.getIntExtra("MOS_PARAMS_SELECTED_TITLE_STATE", 0);
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonLastVisible(false);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("议事搜索");
        searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);
        user_role_et = (TextView) findViewById(R.id.user_role_et);
        // Tag 0 matches the "请选择" entry, so the role dialog opens with that entry preselected and
        // a search without a role choice sends 0 rather than -1.
        user_role_et.setTag(0);
        search_taskstate_et = (TextView) findViewById(R.id.worktask_search_taskstate);
        searchTimeView = (UISearchTimeView) findViewById(R.id.searchtime_view);
        searchTimeView.setCreateTimeTip("提出时间");
        searchTimeView.setUpdatetimeTip("更新时间");
        searchTimeView.setBottomTimeVisiable(false);  //隐藏预计完成时间搜索项

        user_role_et_tip = (TextView) findViewById(R.id.user_role_et_tip);
        // When searching another user, the role label switches to the type wording, matching the
        // "类型" title used by selectTaskUserRole.
        if (mUserId != iSelfUserId) {
            user_role_et_tip.setText(R.string.str_search_userrole_type);
        }

        search_btn = (Button) findViewById(R.id.search_btn);
        search_keyword_et2 = (EditText) findViewById(R.id.worktask_search_keyword2);
        search_tag_tv = (TextView) findViewById(R.id.search_tag_tv);
        woshi_rl = (RelativeLayout) findViewById(R.id.woshi_rl);
        state_rl = (RelativeLayout) findViewById(R.id.state_rl);
        // For the logged-in user, states 1 and 2 hide the role row and states 3, 4 and 5 hide the
        // state row; for another user, 7 and 8 hide the role row and 9, 10 and 11 hide the state
        // row; any other value leaves both rows visible.
        if (mUserId == iSelfUserId) {
            if (selectedTitleState == 1) {
                woshi_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 2) {
                woshi_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 3) {
                state_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 5) {
                state_rl.setVisibility(View.GONE);
            } else if(selectedTitleState == 4){
                state_rl.setVisibility(View.GONE);
            }
        } else if (selectedTitleState == 8) {
            woshi_rl.setVisibility(View.GONE);
        } else if (selectedTitleState == 7) {
            woshi_rl.setVisibility(View.GONE);
        } else if (selectedTitleState == 9) {
            state_rl.setVisibility(View.GONE);
        } else if (selectedTitleState == 11) {
            state_rl.setVisibility(View.GONE);
        } else if (selectedTitleState == 10) {
            state_rl.setVisibility(View.GONE);
        }

        // The fragment is attached here, during setup, so resultFragment exists in the container
        // before any search button tap calls doSearch on it.
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.search_list_container, resultFragment, "search_list_frg");
        ft.commit();
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View btnPrev) {
                CmtAssemblySeniorSearchActivity.this.finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View btn) {
                // The next button is only offered after a search; tapping it hides itself, empties
                // the current results and then toggles the panel based on isShowing.
                mHeader.setButtonNextVisible(false);
                resultFragment.clearData();
                if (isShowing) {
                    dismiss();
                } else {
                    show();
                }
            }

            @Override
            public void onButtonLastClick(View btn) {

            }
        });
        user_role_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTaskUserRole();
            }
        });
        search_taskstate_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTaskState();
            }
        });


        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the next button here gives the user a way back to the filters once
                // doMutilSearch collapses the panel.
                mHeader.setButtonNextVisible(true);
                Util.hideSoftInputWindow(context,search_btn);
                doMutilSearch();
            }
        });

        search_tag_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag();
            }
        });
    }

    /**
     * Opens the tag dialog without a list; the list is filled in only after the dialog reports it
     * is shown, from an asynchronous tag load.
     */
    private void selectTag() {
        int checkedItem = 0;
        // The stored tag id is passed as the preselection, and 0 is used when no tag has been
        // picked yet.
        if(search_tag_tv.getTag() != null) {
            checkedItem = (int)search_tag_tv.getTag();
        }

        synSingleChoice = DialogSynSingleChoice.getInstance("自定义标签", null, checkedItem, new DialogSynSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                search_tag_tv.setText(obj.name);
                search_tag_tv.setTag(obj.id);
            }

            @Override
            public void onShow() {
                // A new loader is created on every show; the dialog is stored in synSingleChoice
                // so the load callback can hand it the menu list.
                customTagTask = new AssemblyTagTask(0L);
                customTagTask.setOnCustomTagLoadListener(new BaseCustomTagTask.OnCustomTagLoadListener() {
                    @Override
                    public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos) {
                        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
                        // A "请选择" entry with id 0 always comes first, so a null or empty tag
                        // result still gives the dialog one entry, and choosing it makes
                        // doMutilSearch send tagid 0.
                        menus.add(new DialogUtils.Menu(0, "请选择"));
                        if (tagInfos != null) {
                            for (CustomTagInfoImpl info : tagInfos) {
                                menus.add(new DialogUtils.Menu(info.getId(), info.getName()));
                            }
                        }
                        synSingleChoice.setDialogList(menus);
                    }
                });
                customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
            }

            @Override
            public void onDismiss() {
                // Cancelling on dismiss keeps a late load from pushing a list into a dialog that
                // has already closed.
                if(customTagTask != null) {
                    customTagTask.cancel(true);
                    customTagTask.onCancelled();
                }

            }
        });

        synSingleChoice.show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * Builds the state list and preselects the state id already stored on search_taskstate_et, or
     * 0 if none.
     */
    private void selectTaskState() {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "请选择"));
        Integer roleId = (Integer) user_role_et.getTag();
        // The role tag is set to 0 in initView and to a menu id on every role choice, so this
        // branch runs in the normal flow.
        if (roleId != null) {
            menus = getTaskStates(roleId);
        }
        int checkedItem = 0;
        if(search_taskstate_et.getTag() != null) {
            checkedItem = (int)search_taskstate_et.getTag();
        }

        DialogSingleChoice.getInstance("议事状态", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                search_taskstate_et.setText(obj.name);
                search_taskstate_et.setTag(obj.id);
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * Returns the same three entries (0 "请选择", 1 "进行中", 2 "已结束") for every roleId.
     */
    private List<DialogUtils.Menu> getTaskStates(int roleId) {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "请选择"));
        menus.add(new DialogUtils.Menu(1, "进行中"));
        menus.add(new DialogUtils.Menu(2, "已结束"));
        return menus;
    }


    /**
     * Builds the role menu from whose items are searched and the title state, then stores the
     * chosen id on user_role_et.
     */
    private void selectTaskUserRole() {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "请选择"));
        // For the logged-in user, states 3, 4 and 5 offer only 主持人 (2) and 参与者 (3); every other
        // state also offers 发起人 (1).
        if (mUserId == iSelfUserId) {
            if (selectedTitleState == 3) {
                menus.add(new DialogUtils.Menu(2, "主持人"));
                menus.add(new DialogUtils.Menu(3, "参与者"));
            } else if (selectedTitleState == 5) {
                menus.add(new DialogUtils.Menu(2, "主持人"));
                menus.add(new DialogUtils.Menu(3, "参与者"));
            } else if(selectedTitleState == 4){
                menus.add(new DialogUtils.Menu(2, "主持人"));
                menus.add(new DialogUtils.Menu(3, "参与者"));
            } else {
                menus.add(new DialogUtils.Menu(1, "发起人"));
                menus.add(new DialogUtils.Menu(2, "主持人"));
                menus.add(new DialogUtils.Menu(3, "参与者"));
            }

        } else {
            // For another user all four branches build the same list: 12, then 11 only when mLevel
            // is above 0, then 9 and 7. For example, mLevel 0, which is the Intent default, gives
            // four entries: 0, 12, 9 and 7.
            if (selectedTitleState == 9) {
                menus.add(new DialogUtils.Menu(12, "TA请示我的"));
                if(mLevel != 0&&mLevel>=0){
                    menus.add(new DialogUtils.Menu(11, "我请示TA的"));
                }//权限为0的，也就是不能 我请示TA的
                menus.add(new DialogUtils.Menu(9, "TA请示别人的"));
                menus.add(new DialogUtils.Menu(7, "别人请示TA的"));
            } else if (selectedTitleState == 11) {
                menus.add(new DialogUtils.Menu(12, "TA请示我的"));
                if(mLevel != 0&&mLevel>=0){
                    menus.add(new DialogUtils.Menu(11, "我请示TA的"));
                }//权限为0的，也就是不能 我请示TA的
                menus.add(new DialogUtils.Menu(9, "TA请示别人的"));
                menus.add(new DialogUtils.Menu(7, "别人请示TA的"));
            } else if(selectedTitleState==10){
                menus.add(new DialogUtils.Menu(12, "TA请示我的"));
                if(mLevel != 0&&mLevel>=0){
                    menus.add(new DialogUtils.Menu(11, "我请示TA的"));
                }//权限为0的，也就是不能 我请示TA的
                menus.add(new DialogUtils.Menu(9, "TA请示别人的"));
                menus.add(new DialogUtils.Menu(7, "别人请示TA的"));
            }else {
                menus.add(new DialogUtils.Menu(12, "TA请示我的"));
                if(mLevel != 0&&mLevel>=0){
                    menus.add(new DialogUtils.Menu(11, "我请示TA的"));
                }//权限为0的，也就是不能 我请示TA的
                menus.add(new DialogUtils.Menu(9, "TA请示别人的"));
                menus.add(new DialogUtils.Menu(7, "别人请示TA的"));
            }

        }

        String title = "我是";
        if (mUserId != iSelfUserId) {
            title = "类型";
        }

        int checkedItem = 0;
        if(user_role_et.getTag() != null) {
            checkedItem = (int)user_role_et.getTag();
        }
        DialogSingleChoice.getInstance(title, menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                // Picking a different role clears the state text and tag, so doMutilSearch sends
                // requestState -1 until a state is chosen again; picking the same role keeps the
                // state.
                if (user_role_et.getTag() != null && (int)user_role_et.getTag() != obj.id) {
                    search_taskstate_et.setText("");
                    search_taskstate_et.setTag(null);
                }
                user_role_et.setText(obj.name);
                user_role_et.setTag(obj.id);
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * Marks the panel visible before animating, so it is laid out and drawn during the 200 ms
     * slide.
     */
    public void show() {
        isShowing = true;
        searchRootViews.setVisibility(View.VISIBLE);
        int height = mHeader.getHeight();
        // X stays fixed; Y moves from an offset equal to the header's pixel height to one full
        // panel height below its layout position.
        TranslateAnimation mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, height,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mShowAction.setDuration(200);
        searchRootViews.startAnimation(mShowAction);
    }

    /**
     * Plays the reverse of show()'s slide and sets the panel GONE only when the animation ends, so
     * it stays visible while it moves.
     */
    public void dismiss() {

        int height = mHeader.getHeight();
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.ABSOLUTE, height);
        animation.setDuration(200);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchRootViews.setVisibility(View.GONE);
            }
        });
        // The flag flips before the animation starts, so a quick next-button tap during the slide
        // already calls show().
        isShowing = false;
        searchRootViews.startAnimation(animation);
    }

    /**
     * Gathers every filter into one QueryParams object, collapses the panel and starts the search
     * in the result fragment.
     */
    private void doMutilSearch() {
        RequestSearchDialog.QueryParams qp = new RequestSearchDialog.QueryParams();

        // A role or state with no tag is sent as -1, while the "请选择" entry sends 0; for example, a
        // role tag of 0 with a cleared state gives userRoleState 0 and requestState -1.
        qp.userRoleState = user_role_et.getTag() == null ? -1 : (int) user_role_et.getTag();
        qp.requestState = search_taskstate_et.getTag() != null ? (int)search_taskstate_et.getTag() : -1 ;
        // Both time ranges are read from searchTimeView; the lower "预计完成时间" range is hidden in
        // initView and is not read.
        qp.addDates = searchTimeView.getStartCreateTimeCalendar();
        qp.addDatee = searchTimeView.getEndCreateTimeCalendar();
        qp.finishDates = searchTimeView.getStartUpdateTimeCalendar();
        qp.finishDatee = searchTimeView.getEndUpdateTimeCalendar();
        qp.keyword2 = search_keyword_et2.getText().toString();
        qp.tagid = search_tag_tv.getTag() == null ? 0 : (int)search_tag_tv.getTag();

        // A keyword that passes the integer check is also sent as an id, so "123" searches both as
        // keyword "123" and as id 123.
        if (WorkTaskSeniorSearchActivity.isInteger(qp.keyword2)) {
            qp.id = Integer.parseInt(qp.keyword2);
        }
        qp.mUserId = mUserId;
        qp.selectedTitleState = selectedTitleState;

        // The panel is collapsed before the query goes out, so the result list is what stays on
        // screen.
        dismiss();
        resultFragment.doSearch(qp);
    }

}
