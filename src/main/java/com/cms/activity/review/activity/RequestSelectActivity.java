/*
 * Runs an advanced search screen for approval requests: a panel of filters (keyword, start and
 * finish date ranges, applicant, approval type, project) above a result list fragment. Applicants
 * come back from SelectUserNewActivity under request code 101, projects from MultitreeActivity
 * under 6000, and the approval type from a single-choice dialog filled from the saved "approval"
 * data. The search button packs the filters into a SearchParams, slides the panel away and hands
 * the params to the list fragment. After a search, the header's next button slides the panel back
 * and clears the list; isShowing tracks which state the panel is in.
 */
package com.cms.activity.review.activity;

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
import android.widget.TextView;

import com.cms.activity.MultitreeActivity;
import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.review.fragment.ListApprovalFragment;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UISearchTimeView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.SerializableUtils;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.ReviewMainIconInfo;
import com.cms.xmpp.packet.model.ReviewMainIconsSetInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @Description: 申请搜索界面
 */public class RequestSelectActivity extends BaseFragmentActivity {

    /**
     * Holds the same activity reference as the context field below; both are used as the Context
     * for helpers and intents.
     */
    private Context mContext;
    private UIHeaderBarView mHeader;
    private UISearchTimeView searchTimeView;
    private EditText et_search_keyword;
    /**
     * True while the filter panel is shown; show() and dismiss() set it and the header's next
     * button reads it to choose which one to run.
     */
    private boolean isShowing = true;
    private FragmentManager manager;
    private ListApprovalFragment mApprovalFragment;
    private ViewGroup searchRootViews;
    /**
     * Filled from the "types" intent extra, 0 when absent, and copied unchanged into
     * SearchParams.types on every search.
     */
    private int moudleid = 0;
    /**
     * Filter values for one search; fields the user left blank stay null (objects) or 0 (ints),
     * since the search handler only assigns keyword, createuserid and flowsteptype when a value
     * exists.
     */
    public static class SearchParams implements Serializable {
        public int nums;
        public int createuserid;
        public String keyword;
        public String projectid; // 项目id
        public String flowsteptype;
        public int workid;
        public int types;
        public Calendar stime;
        public Calendar etime;
        public Calendar fstime;
        public Calendar fetime;
    }

    private TextView tv_apply_user;
    private TextView tv_approval_type;
    private Button search_btn;
    /**
     * Applicants from the last picker result; only the first one's id reaches the search, the rest
     * only affect the label.
     */
    private List<PersonInfo> users = new ArrayList<PersonInfo>();
    private TextView tv_workproject;
    /**
     * Request code for the applicant picker, matched again in onActivityResult.
     */
    private int selected_users = 101;
    Context context = this;
    /**
     * Sent to the project picker as the "projects" extra and replaced by whatever list that picker
     * returns.
     */
    ArrayList<TaskProjectInfo> projectInfos = new ArrayList<>();
    /**
     * Project filter: a single id, several ids joined by commas, or null when nothing is chosen.
     */
    private String projectid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_requestselect);
        mContext = this;
        manager = getSupportFragmentManager();
        mApprovalFragment = new ListApprovalFragment();
        initView();
        initEvent();
        // Read after the views are wired, which works because moudleid is only used when the
        // search button is pressed.
        moudleid = getIntent().getIntExtra("types",0);
    }

    private void initView() {
        tv_workproject=(TextView)findViewById(R.id.tv_workproject);
        tv_workproject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MultitreeActivity.class);
                intent.putParcelableArrayListExtra("projects",projectInfos);
                // 6000 is the project request code checked in onActivityResult.
                startActivityForResult(intent, 6000);
            }
        });

        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // The next button stays hidden until a search has run, so the panel cannot be toggled
        // before there are results.
        mHeader.setButtonLastVisible(false);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("高级搜索");
        searchTimeView = (UISearchTimeView) findViewById(R.id.searchtime_view);
        searchTimeView.setCreateTimeTip("发起日期");
        searchTimeView.setUpdatetimeTip("完成日期");
        searchTimeView.setBottomTimeVisiable(true);

        et_search_keyword = (EditText) findViewById(R.id.approval_search_keyword);

        searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);

        tv_apply_user = (TextView) findViewById(R.id.user_apply_et);
        tv_approval_type = (TextView) findViewById(R.id.worktask_search_taskstate);
        // The tag holds the id of the chosen approval type; 0 matches the leading "请选择" menu entry
        // built in selectTaskUserRole.
        tv_approval_type.setTag(0);
        search_btn = (Button) findViewById(R.id.search_btn);

        searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);
        // Puts the result list fragment into its container under the tag "search_list_frg".
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.search_list_container, mApprovalFragment, "search_list_frg");
        ft.commit();
    }



    private void initEvent() {

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View button) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View button) {
                // Hiding the button here means that after a search the panel can be reopened once;
                // the search button shows it again.
                mHeader.setButtonNextVisible(false);
                if (isShowing) {
                    dismiss();
                } else {
                    show();
                }
            }

            @Override
            public void onButtonLastClick(View button) {
            }
        });

        tv_apply_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectUserActivity();
            }
        });

        tv_approval_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTaskUserRole();
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables the header toggle so the user can bring the filter panel back after
                // viewing results.
                mHeader.setButtonNextVisible(true);
                Util.hideSoftInputWindow(mContext, search_btn);
                RequestSelectActivity.SearchParams mParams = new RequestSelectActivity.SearchParams();
                // nums is always 20 and workid always 0, whatever the user entered.
                mParams.nums = 20;
                mParams.workid = 0;
                mParams.types = moudleid;

                String val = et_search_keyword.getText().toString();
                // An empty keyword leaves the field null rather than sending "".
                if (!Util.isNullOrEmpty(val)) {
                    mParams.keyword = val;
                }

                mParams.stime = searchTimeView.getStartCreateTimeCalendar();
                mParams.etime = searchTimeView.getEndCreateTimeCalendar();
                mParams.fstime = searchTimeView.getStartUpdateTimeCalendar();
                mParams.fetime = searchTimeView.getEndUpdateTimeCalendar();
                mParams.projectid=projectid;
                // With several applicants chosen, e.g. ids 5 and 9, only 5 is sent as
                // createuserid.
                if (users != null && users.size() > 0) {
                    mParams.createuserid = users.get(0).getUserId();
                }

                // The tag is never null here because the dialog callback always ends by storing
                // obj.id; with no choice made it is 0, so flowsteptype becomes "0".
                Object tag = tv_approval_type.getTag();
                val = tag.toString();
                if (!Util.isNullOrEmpty(val)) {
                    mParams.flowsteptype = val;
                }
                // The panel is dismissed before the search is issued, so results appear as the
                // panel slides away.
                dismiss();
                mApprovalFragment.doSearch(mParams);
            }
        });
    }


    private void selectTaskUserRole() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        List<ReviewMainIconInfo> modeList_main = new ArrayList<ReviewMainIconInfo>();
        // Menu items come from the serialized "approval" object: one item per settings entry,
        // using its flow id and title, after a fixed first item with id 0.
        ReviewMainIconInfo info = (ReviewMainIconInfo) SerializableUtils.load("approval");
        List<ReviewMainIconsSetInfo> modeList = info.getList_setting();
        menus.add(new DialogUtils.Menu(0, "请选择"));
        for (int i = 0; i < modeList.size(); i++) {
            menus.add(new DialogUtils.Menu(modeList.get(i).getFlowId(), modeList.get(i).getTitle()));
        }
        // The current tag is passed as the dialog's checked item so the dialog opens on the
        // previous choice.
        int checkedItem = 0;
        if (tv_approval_type.getTag() != null) {
            checkedItem = (Integer) tv_approval_type.getTag();
        }
        DialogSingleChoice.getInstance("审批类型", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                // When a different type is picked, text and tag are reset and then overwritten, so
                // the end result is always the new name and id.
                if (tv_approval_type.getTag() != null
                        && (Integer) tv_approval_type.getTag() != obj.id) {
                    tv_approval_type.setText("");
                    tv_approval_type.setTag(null);
                }
                tv_approval_type.setText(obj.name);
                tv_approval_type.setTag(obj.id);
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }


    /**
     * 进入用户选择界面
     */
    private void showSelectUserActivity() {
        // getUserInfos never returns null, so userIds is the comma-joined id string, empty when no
        // applicant is selected yet.
        String[] usersinfos = getUserInfos();
        String userIds = null;
        if (usersinfos != null) {
            userIds = usersinfos[0];
        }
        Intent intent = new Intent(this, SelectUserNewActivity.class);
        intent.putExtra("ARGUMENTS_USER_IDS", userIds);
        // The picker allows several applicants even though only the first is used as a filter.
        intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
        intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择申请人");
        startActivityForResult(intent, selected_users);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    /**
     * 获取所有选中用户信息显示界面
     */
    private void getTextViewDisplayInfos() {
        if (users != null && users.size() > 0) {
            // For example, three applicants with "A" first give the label "A等3人"; an empty list
            // leaves the label unchanged.
            StringBuffer firstUserName = new StringBuffer();
            firstUserName.append(users.get(0).getUserName());
            if (users.size() > 1) {
                firstUserName.append("等" + users.size() + "人");
            }
            tv_apply_user.setText(firstUserName);
        }
    }

    /**
     * 获取所有选中的用户信息(第一个参数，分离出的userid字符串)
     */
    private String[] getUserInfos() {
        // Builds two parallel comma lists; users with ids 5 and 9 give "5,9" at index 0 and their
        // names at index 1.
        StringBuilder sb = new StringBuilder();
        StringBuilder nsb = new StringBuilder();
        for (PersonInfo person : users) {
            sb.append(person.getUserId()).append(",");
            nsb.append(person.getUserName()).append(",");
        }
        // The trailing comma is trimmed only when at least one user was appended; both builders
        // grow together, so trimming both is consistent.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
            nsb.setLength(nsb.length() - 1);
        }
        String[] ss = {sb.toString(), nsb.toString()};
        return ss;
    }

    /**
     * 申请人选择、项目选择
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed pickers are ignored, keeping the previous applicant and project
        // choices.
        if (resultCode == RESULT_OK) {
            if (selected_users == requestCode) {
                List<PersonInfo> persons = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
                users.clear();
                // Clearing first makes the result replace the selection rather than add to it.
                users.addAll(persons);
                getTextViewDisplayInfos();
            } else if (requestCode==6000){
                projectInfos= intent.getParcelableArrayListExtra("projects");
                String title = "";
                projectid = null;
                if (projectInfos != null && projectInfos.size() > 0) {
                    // One project gives its own id and title; several, e.g. ids 12 and 34, give
                    // "12,34" and the title "first 等2个"; a null or empty result leaves projectid
                    // null and blanks the label.
                    if (projectInfos.size() == 1) {
                        projectid = projectInfos.get(0).getProjectid();
                        title = projectInfos.get(0).getProjecttitle();
                    } else {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < projectInfos.size(); i++) {
                            if (i == 0) {
                                sb.append(projectInfos.get(i).getProjectid());
                            } else {
                                sb.append(",").append(projectInfos.get(i).getProjectid());
                            }
                        }
                        title = projectInfos.get(0).getProjecttitle() + " " + "等" + projectInfos.size() + "个";
                        projectid = sb.toString();
                    }
                }

                tv_workproject.setText(title);
            }
        }
        // The superclass receives every result, including ones this class handled.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void show() {
        isShowing = true;
        searchRootViews.setVisibility(View.VISIBLE);

        // The panel slides vertically between an offset equal to the header height and one equal
        // to its own height over 200 ms; dismiss() runs the same path in reverse.
        int height = mHeader.getHeight();
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, height, Animation.RELATIVE_TO_SELF, 1);
        mShowAction.setDuration(200);
        searchRootViews.startAnimation(mShowAction);

        // Reopening the panel empties the old results so the next search starts from a blank list.
        mApprovalFragment.clear();
    }

    public void dismiss() {
        int height = mHeader.getHeight();
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, height);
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
                // GONE is applied only when the animation ends, so the panel stays visible while
                // it slides.
                searchRootViews.setVisibility(View.GONE);
            }
        });
        // The flag flips at once, before the animation finishes, so a quick second toggle calls
        // show().
        isShowing = false;
        searchRootViews.startAnimation(animation);

    }

    /**
     * These lifecycle overrides only forward to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
