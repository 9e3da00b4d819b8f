/*
 * Hosts an advanced search form for requests. It reads the target user and a title state from the
 * launching Intent, hides the role or state row to match, and fills the role, state, tag and
 * project pickers through dialogs and child activities. Picker choices live in view tags (role,
 * state and tag ids) and in the projectid field, and reset clears them. The search button or the
 * keyboard's search action packs them into a RequestSearchDialog.QueryParams with a readable
 * summary, slides the form away and hands the params to the embedded RequestSearchResultFragment.
 * The header's next button then toggles the form back in or out and clears the fragment's data.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.fragment.RequestSearchResultFragment;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UISearchTimeView2;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *  高级搜索
 */
public class RequestSeniorSearchActivity extends BaseFragmentActivity {

    /**
     * Request code for CustomTagSearchActivity. On RESULT_OK onActivityResult keeps the first
     * returned tag; on RESULT_CANCELED it clears any earlier tag.
     */
    public static final int MOS_REQUEST_CODE_TAGS = 1001;

    /**
     * Form container that show and dismiss slide; dismiss sets it GONE only when its animation
     * ends.
     */
    private ViewGroup searchRootViews;

    private TextView tv_workproject;
    /**
     * Role picker. Its tag holds the chosen menu id as an Integer, 0 when nothing is chosen, and
     * is read by selectTaskState, selectTaskUserRole and doMutilSearch.
     */
    private TextView user_role_et;
    /**
     * State picker. Its tag holds the chosen state id, or null once a different role is picked;
     * doMutilSearch turns null into -1.
     */
    private TextView search_taskstate_et;

    /**
     * Tag picker. Its tag holds an int tag id or null, and doMutilSearch turns null into tagid 0.
     */
    private TextView search_tag_tv;
    private Button search_btn;
    private Button reset_btn;
    private EditText search_keyword_et2;
    /**
     * Created once in onCreate, placed in search_list_container by initView, then driven through
     * clearData and doSearch.
     */
    private RequestSearchResultFragment resultFragment;
    private Context context;
    private DialogSynSingleChoice synSingleChoice;

    private TextView user_role_et_tip;
    /**
     * Role row. initView hides it for some title states, and selectTaskState only insists on a
     * role while it is visible.
     */
    private RelativeLayout woshi_rl;
    private RelativeLayout state_rl;

    /**
     * Read from the Intent with default 0. It decides which rows are hidden, which role and state
     * menus are offered, and is also sent with the query.
     */
    private int selectedTitleState;
    /**
     * Defaults to iSelfUserId when the Intent has no userId, and every branch between self mode
     * and other-user mode compares these two.
     */
    private int mUserId;
    private String mUserName;
    private int mUserSex;
    /**
     * Overwritten in onCreate with the Intent value, default 0. The check mLevel != 0 && mLevel >=
     * 0 passes only for values above zero, and only then is menu id 11 offered in other-user mode.
     */
    private int mLevel = -1;
    private int iSelfUserId;
    /**
     * Loaded from the database for mUserId; it may be null, which getTa handles by keeping its
     * default pronoun.
     */
    private UserInfoImpl userInfoImpl;
    private FragmentManager fmanger;
    private UIHeaderBarView mHeader;
    private UISearchTimeView2 searchTimeView;
    /**
     * Starts true because the form is visible on launch; show and dismiss flip it and the header's
     * next button reads it to pick the direction.
     */
    private boolean isShowing = true;

    private BaseCustomTagTask customTagTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_senior_search);
        context = this;
        fmanger = getSupportFragmentManager();
        resultFragment = new RequestSearchResultFragment();
        // The caller's own id is fetched first because it is the default for the userId extra, so
        // without that extra the screen searches the caller's own requests.
        iSelfUserId = XmppManager.getInstance().getUserId();
        Intent intent=getIntent();
        mUserId = intent.getIntExtra("userId", iSelfUserId);
        mUserName = intent.getStringExtra("MOS_PARAMS_USER_NAME");
        mUserSex = intent.getIntExtra("MOS_PARAMS_USER_SEX", 0);
        mLevel = intent.getIntExtra("MOS_PARAMS_USER_LEVEL", 0);
        selectedTitleState = intent.getIntExtra("MOS_PARAMS_SELECTED_TITLE_STATE", 0);
        IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        // Looked up only after mUserId is resolved; the result is used only for the pronoun in
        // getTa.
        userInfoImpl = dbUserProvider.getUserById(mUserId);
        // initView must run first, since initEvent attaches listeners to the views initView looks
        // up.
        initView();
        initEvent();
    }

    private void initView(){
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonLastVisible(false);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("工作请示搜索");
        tv_workproject = (TextView) findViewById(R.id.tv_workproject);

        searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);
        user_role_et = (TextView) findViewById(R.id.user_role_et);
        // Starting at 0 rather than null lets selectTaskState see "no role chosen"; reset restores
        // the same 0.
        user_role_et.setTag(0);
        reset_btn = (Button) findViewById(R.id.reset_btn);
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });
        search_taskstate_et = (TextView) findViewById(R.id.worktask_search_taskstate);
        searchTimeView = (UISearchTimeView2) findViewById(R.id.searchtime_view);
        searchTimeView.setCreateTimeTip("提出时间");
        searchTimeView.setUpdatetimeTip("更新时间");
        searchTimeView.setBottomTimeVisiable(false);
        searchTimeView.setShowTime(true);
        user_role_et_tip = (TextView) findViewById(R.id.user_role_et_tip);
        // When another user's requests are searched, the role row's label changes to a different
        // string resource.
        if (mUserId != iSelfUserId){
            user_role_et_tip.setText(R.string.str_search_userrole_type);
        }
        search_btn = (Button) findViewById(R.id.search_btn);
        search_keyword_et2 = (EditText) findViewById(R.id.worktask_search_keyword2);
        search_tag_tv = (TextView) findViewById(R.id.search_tag_tv);
        woshi_rl = (RelativeLayout) findViewById(R.id.woshi_rl);
        state_rl = (RelativeLayout) findViewById(R.id.state_rl);
        // Self mode hides the role row for title states 1 and 2 and the state row for 3, 4 and 5.
        // Other-user mode hides the role row for 7 and 8 and the state row for 9, 10 and 11. Any
        // other value, including 0 and 6, keeps both rows.
        if (mUserId == iSelfUserId){
            if (selectedTitleState == 1){
                woshi_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 2){
                woshi_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 3){
                state_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 5){
                state_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 4){
                state_rl.setVisibility(View.GONE);
            }
        }else {
            if (selectedTitleState == 8){
                woshi_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 7){
                woshi_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 9){
                state_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 11){
                state_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 10){
                state_rl.setVisibility(View.GONE);
            }
        }

        // RequestSearchResultFragment 添加到容器
        FragmentTransaction ft = fmanger.beginTransaction();
        // replace rather than add keeps a single result fragment in the container, under the tag
        // search_list_frg.
        ft.replace(R.id.search_list_container, resultFragment, "search_list_frg");
        ft.commit();
    }

    /**
     * Clears every input and stored choice. Role, state and project tags go back to 0 and the tag
     * picker's tag to null. A following search then sends userRoleState 0, requestState 0 and
     * tagid 0, and the summary leaves all three out because each needs a value above 0.
     */
    private void reset(){
        search_keyword_et2.setText("");
        search_tag_tv.setText("");
        user_role_et.setText("");
        search_taskstate_et.setText("");
        tv_workproject.setText("");
        searchTimeView.clearStartCreateTimeCalendar();
        searchTimeView.clearEndCreateTimeCalendar();
        user_role_et.setTag(0);
        search_taskstate_et.setTag(0);
        tv_workproject.setTag(0);
        search_tag_tv.setTag(null);
        // Set to empty rather than null, the same value onActivityResult stores when no project
        // comes back.
        projectid = "";
    }

    private void initEvent(){
        tv_workproject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MultitreeActivity.class);
                // Single-selection project picker. Its result returns under request code 6000 and
                // is handled in onActivityResult.
                intent.putExtra("multi",false);
                ((Activity) context).startActivityForResult(intent,6000);
            }
        });
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
                // Hides the next button and drops old results before toggling; search_btn or the
                // keyboard search action shows the button again.
                mHeader.setButtonNextVisible(false);
                resultFragment.clearData();
                if (isShowing){
                    dismiss();
                } else {
                    show();
                }
            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
        user_role_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTaskUserRole();
            }
        });

        search_taskstate_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTaskState();
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the header's next button because doMutilSearch dismisses the form, and
                // that button is the way to bring it back.
                mHeader.setButtonNextVisible(true);
                Util.hideSoftInputWindow(context, search_btn);
                doMutilSearch();

            }
        });

        search_keyword_et2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's search action runs the same steps as search_btn and consumes the
                // event; any other action returns false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mHeader.setButtonNextVisible(true);
                    Util.hideSoftInputWindow(context, search_btn);
                    doMutilSearch();
                    handled = true;
                }
                return handled;
            }
        });

        search_tag_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCustomTag();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == MOS_REQUEST_CODE_TAGS) {
                String tagIds = data.getStringExtra("tagids");
                String tagNames = data.getStringExtra("tagnames");
                // Returns early only when both extras are null or empty.
                if (Util.isNullOrEmpty(tagNames) && Util.isNullOrEmpty(tagIds)) return;
                // Ids and names come back space separated and only the first of each is kept. For
                // example, tagids "12 15" with tagnames "a b" shows a and stores tag 12.
                String strId = tagIds.split(" ")[0];
                int id = Integer.parseInt(strId);
                String name = tagNames.split(" ")[0];
                search_tag_tv.setText(name);
                search_tag_tv.setTag(id);
            } else if (requestCode == 6000){
                // Replaces projectInfos with the returned list. One project stores its id and
                // shows its title. Several join their ids with commas and show the first title
                // plus the count, so ids 3, 7 and 9 give projectid "3,7,9" and the first title
                // followed by " 等3个". No projects clear both projectid and the label.
                projectInfos = data.getParcelableArrayListExtra("projects");
                String title = "";
                if (projectInfos != null && projectInfos.size() > 0)
                {
                    if (projectInfos.size() == 1)
                    {
                        projectid = projectInfos.get(0).getProjectid();
                        title = projectInfos.get(0).getProjecttitle();
                    }
                    else
                    {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < projectInfos.size(); i++)
                        {
                            if (i == 0)
                            {
                                sb.append(projectInfos.get(i).getProjectid());
                            }
                            else
                            {
                                sb.append(",").append(projectInfos.get(i).getProjectid());
                            }
                        }
                        title = projectInfos.get(0).getProjecttitle() + " 等" + projectInfos.size()
                                + "个";
                        projectid = sb.toString();
                    }
                }
                else
                {
                    projectid = "";
                }
                tv_workproject.setText(title);
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == MOS_REQUEST_CODE_TAGS) {
                // Cancelling the tag picker also drops a previously chosen tag, so the next search
                // sends tagid 0.
                search_tag_tv.setText("");
                search_tag_tv.setTag(null);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Holds the last project picker result; onActivityResult replaces it with whatever list comes
     * back, possibly null.
     */
    ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();
    private String projectid;//选择的工作项目id

    private void selectCustomTag() {
        // Opens the tag picker with module 4 and a title; the choice returns under
        // MOS_REQUEST_CODE_TAGS.
        Intent intent = new Intent(this, CustomTagSearchActivity.class);
        intent.putExtra("title", "自定义标签");
        intent.putExtra("module", 4);
        startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    /**
     * 任务状态
     */
    private void selectTaskState() {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "请选择"));
        Integer roleId = (Integer) user_role_et.getTag();
        // 用于区分无效角色
        if (roleId == 0 && woshi_rl.getVisibility() == View.VISIBLE){
            // With the role row visible and no role chosen, only a toast appears and no dialog
            // opens. With the row hidden, role 0 still goes on to getTaskStates.
            Toast.makeText(this, "请先选择角色", Toast.LENGTH_SHORT).show();
        }else {
            if (roleId != null) {
                // getTaskStates builds a fresh list that already starts with placeholder 0,
                // replacing the one above.
                menus = getTaskStates(roleId);
            }
            int checkedItem = 0;
            if (search_taskstate_et.getTag() != null) {
                // The previous state id, if any, is passed to the dialog as checkedItem; otherwise
                // 0 is passed.
                checkedItem = (Integer) search_taskstate_et.getTag();
            }

            DialogSingleChoice.getInstance("请示状态", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
                @Override
                public void onSubmitClick(DialogUtils.Menu obj) {
                    // The name is shown and the id kept in the tag for doMutilSearch.
                    search_taskstate_et.setText(obj.name);
                    search_taskstate_et.setTag(obj.id);
                }
            }).show(getSupportFragmentManager(),"DialogSingleChoice");
        }
    }

    /**
     * Builds the state menu for a role id, always starting with placeholder 0. Only title states 0
     * and 6 vary the list by role; any other title state returns ids 1-6, 9 and 10 whatever the
     * role. For example, state 0 with role 1 gives 0-5, 8, 9, 10; with role 7 it gives 0, 11, 12,
     * 13; with role 4 or 0, which no case lists, it gives only 0.
     */
    private List<DialogUtils.Menu> getTaskStates(int roleId){
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "请选择"));
        if (selectedTitleState == 0 || selectedTitleState == 6) {
            switch (roleId){
                case 1:
                    menus.add(new DialogUtils.Menu(1, "新请示"));
                    menus.add(new DialogUtils.Menu(2, "待完成的请示"));
                    menus.add(new DialogUtils.Menu(3, "拒绝接受的请示"));
                    menus.add(new DialogUtils.Menu(4, "已撤销的请示"));
                    menus.add(new DialogUtils.Menu(5, "已完成的请示"));
                    menus.add(new DialogUtils.Menu(8, "请示人认定未完成"));
                    menus.add(new DialogUtils.Menu(9, "已超时的请示"));
                    menus.add(new DialogUtils.Menu(10, "已暂停的请示"));
                    break;
                case 11:
                case 12:
                case 10 :
                case 2 :
                case 3 :
                case 8 :
                    menus.add(new DialogUtils.Menu(1, "新请示"));
                    menus.add(new DialogUtils.Menu(2, "待完成的请示"));
                    menus.add(new DialogUtils.Menu(3, "拒绝接受的请示"));
                    menus.add(new DialogUtils.Menu(4, "已撤销的请示"));
                    menus.add(new DialogUtils.Menu(5, "已完成的请示"));
                    menus.add(new DialogUtils.Menu(6, "没完成的请示"));
                    menus.add(new DialogUtils.Menu(9, "已超时的请示"));
                    menus.add(new DialogUtils.Menu(10, "已暂停的请示"));
                    break;
                case 7 :
                case 9 :
                case  5 :
                case  6 :
                    menus.add(new DialogUtils.Menu(11, "未回复的请示"));
                    menus.add(new DialogUtils.Menu(12, "已回复的请示"));
                    menus.add(new DialogUtils.Menu(13, "已超时的请示"));
                    break;
                default:
                    break;
            }
        }else {
            menus.add(new DialogUtils.Menu(1, "新请示"));
            menus.add(new DialogUtils.Menu(2, "待完成的请示"));
            menus.add(new DialogUtils.Menu(3, "拒绝接受的请示"));
            menus.add(new DialogUtils.Menu(4, "已撤销的请示"));
            menus.add(new DialogUtils.Menu(5, "已完成的请示"));
            menus.add(new DialogUtils.Menu(6, "没完成的请示"));
            menus.add(new DialogUtils.Menu(9, "已超时的请示"));
            menus.add(new DialogUtils.Menu(10, "已暂停的请示"));
        }
        return menus;
    }

    /**
     * Pronoun for the viewed user used in role menu labels: sex 2 gives 她, while sex 1, any other
     * value or a null user keep 他.
     */
    private String getTa(){
        String ta = "他";
        if (userInfoImpl != null){
            int sex = userInfoImpl.getSex();
            if (sex == 2)
                ta = "她";
            else if (sex == 1)
                ta = "他";
        }
        return ta;
    }

    /**
     * 选择类型
     */
    private void selectTaskUserRole() {
        String title = "我是";
        String ta = getTa();
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "请选择"));

        // Self mode: title states 3, 4 and 5 offer ids 2, 3, 5 and 6; every other state also
        // offers 1 and 4.
        if (mUserId == iSelfUserId){
            if (selectedTitleState == 3) {
                menus.add(new DialogUtils.Menu(2, "被请示人"));
                menus.add(new DialogUtils.Menu(3, "共同被请示人"));
                menus.add(new DialogUtils.Menu(5, "抄送人"));
                menus.add(new DialogUtils.Menu(6, "提醒对象"));
            } else if (selectedTitleState == 5){
                menus.add(new DialogUtils.Menu(2, "被请示人"));
                menus.add(new DialogUtils.Menu(3, "共同被请示人"));
                menus.add(new DialogUtils.Menu(5, "抄送人"));
                menus.add(new DialogUtils.Menu(6, "提醒对象"));
            } else if (selectedTitleState == 4){
                menus.add(new DialogUtils.Menu(2, "被请示人"));
                menus.add(new DialogUtils.Menu(3, "共同被请示人"));
                menus.add(new DialogUtils.Menu(5, "抄送人"));
                menus.add(new DialogUtils.Menu(6, "提醒对象"));
            } else {
                menus.add(new DialogUtils.Menu(1, "请示人"));
                menus.add(new DialogUtils.Menu(2, "被请示人"));
                menus.add(new DialogUtils.Menu(3, "共同被请示人"));
                menus.add(new DialogUtils.Menu(5, "抄送人"));
                menus.add(new DialogUtils.Menu(4, "抄报人"));
                menus.add(new DialogUtils.Menu(6, "提醒对象"));
            }
        } else {
            // Other-user mode: title states 9, 10 and 11 put id 12 first, every variant offers 9
            // and 7, and 11 appears only for a positive mLevel. For example, state 9 with level 0
            // gives 0, 12, 9, 7.
            if (selectedTitleState == 9) {
                menus.add(new DialogUtils.Menu(12, ta + "请示给我的"));
                if (mLevel !=0 && mLevel >= 0)
                    menus.add(new DialogUtils.Menu(11, "我请示给" + ta + "的"));
                menus.add(new DialogUtils.Menu(9, ta + "请示给别人的"));
                menus.add(new DialogUtils.Menu(7, "别人请示给" + ta + "的"));
            } else if (selectedTitleState == 11){
                menus.add(new DialogUtils.Menu(12, ta + "请示给我的"));
                if (mLevel !=0 && mLevel >= 0)
                    menus.add(new DialogUtils.Menu(11, "我请示给" + ta + "的"));
                menus.add(new DialogUtils.Menu(9, ta + "请示给别人的"));
                menus.add(new DialogUtils.Menu(7, "别人请示给" + ta + "的"));
            } else if (selectedTitleState == 10){
                menus.add(new DialogUtils.Menu(12, ta + "请示给我的"));
                if (mLevel !=0 && mLevel >= 0)
                    menus.add(new DialogUtils.Menu(11, "我请示给" + ta + "的"));
                menus.add(new DialogUtils.Menu(9, ta + "请示给别人的"));
                menus.add(new DialogUtils.Menu(7, "别人请示给" + ta + "的"));
            } else {
                if (mLevel !=0 && mLevel >= 0)
                    menus.add(new DialogUtils.Menu(11, "我请示给" + ta + "的"));
                menus.add(new DialogUtils.Menu(9, ta + "请示给别人的"));
                menus.add(new DialogUtils.Menu(7, "别人请示给" + ta + "的"));
            }
        }

        // The dialog title is "我是" for the caller's own search and "类型" for another user.
        if (mUserId != iSelfUserId) {
            title = "类型";
        }
        int checkedItem = 0;

        if (user_role_et.getTag() != null) {
            // The role tag is always an Integer here, set in initView, reset and the submit below,
            // and is passed to the dialog as checkedItem.
            checkedItem = (Integer) user_role_et.getTag();
        }

        DialogSingleChoice.getInstance(title, menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                // Picking a different role clears the state choice because getTaskStates builds
                // the state menu from the role; re-picking the same role keeps it.
                if (user_role_et.getTag() != null && (Integer) user_role_et.getTag() != obj.id) {
                    search_taskstate_et.setText("");
                    search_taskstate_et.setTag(null);
                }
                user_role_et.setText(obj.name);
                user_role_et.setTag(obj.id);

            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");

    }

    /**
     * Makes the form visible, then runs a 200 ms TranslateAnimation with X fixed and Y moving from
     * the header's height in pixels to one full height of the form.
     */
    public void show() {
        isShowing = true;
        searchRootViews.setVisibility(View.VISIBLE);
        int h = mHeader.getHeight();
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.ABSOLUTE, h, Animation.RELATIVE_TO_SELF, 1.0f);
        mShowAction.setDuration(200);
        searchRootViews.startAnimation(mShowAction);
    }

    /**
     * Reverse of show: Y moves from one full height of the form to the header height over 200 ms,
     * and the form goes GONE when the animation ends.
     */
    public void dismiss() {
        int h = mHeader.getHeight();
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, h);
        mHiddenAction.setDuration(200);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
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
        // The flag flips at once, not when the animation ends, so a quick second header click
        // already calls show.
        isShowing = false;
        searchRootViews.startAnimation(mHiddenAction);
    }



    private void doMutilSearch() {
        RequestSearchDialog.QueryParams qp = new RequestSearchDialog.QueryParams();
        // A null role or state tag becomes -1 and a null tag id becomes 0, so only tags above zero
        // count as filters in the summary below.
        qp.userRoleState = user_role_et.getTag() == null ? -1 : (int) user_role_et.getTag();
        qp.requestState = search_taskstate_et.getTag() != null ? (int) search_taskstate_et.getTag() : -1;
        qp.addDates = searchTimeView.getStartCreateTimeCalendar();
        qp.addDatee = searchTimeView.getEndCreateTimeCalendar();
        qp.finishDates = searchTimeView.getStartUpdateTimeCalendar();
        qp.finishDatee = searchTimeView.getEndUpdateTimeCalendar();
        qp.keyword2 = search_keyword_et2.getText().toString();
        qp.tagid = search_tag_tv.getTag() == null ? 0 : (int) search_tag_tv.getTag();
        qp.projectid = projectid;
        // A keyword that WorkTaskSeniorSearchActivity.isInteger accepts is also sent as an id, so
        // keyword "123" sets qp.id to 123 while keyword2 stays "123".
        if (WorkTaskSeniorSearchActivity.isInteger(qp.keyword2)) {
            qp.id = Integer.parseInt(qp.keyword2);
        }
        qp.mUserId = mUserId;
        qp.selectedTitleState = selectedTitleState;

        // Each summary piece ends with a comma. Only a non-empty keyword and positive tag, role
        // and state ids are listed.
        StringBuffer sb = new StringBuffer();
        if (!Util.isNullOrEmpty(qp.keyword2)) {
            sb.append("关键字:").append(qp.keyword2).append(",");
        }
        if (qp.tagid > 0) {
            sb.append("标签:").append(search_tag_tv.getText().toString()).append(",");
        }

        if (qp.userRoleState > 0){
            sb.append("我是:").append(user_role_et.getText().toString()).append(",");
        }
        if (qp.requestState > 0){
            sb.append("请示状态:").append(search_taskstate_et.getText().toString()).append(",");
        }

        // Only the creation-time range goes into the summary; update-time values are sent in qp
        // but not shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


        if (qp.addDates != null) {
            sb.append("提出时间: ").append(sdf.format(qp.addDates.getTime())).append(",");
        }
        // An end date alone gets its own label; with a start date it continues the start entry
        // after "至".
        if (qp.addDatee != null) {

            if (qp.addDates != null) {
                sb.append("至 " + sdf.format(qp.addDatee.getTime())).append(",");
            } else {
                sb.append("提出时间:至 ").append(sdf.format(qp.addDatee.getTime())).append(",");
            }
        }

        StringBuffer allSb = new StringBuffer();
        // The last comma is trimmed before wrapping. For example, keyword abc with tag x gives
        // 请示列表（与 关键字:abc,标签:x相关的请示）; with no criteria qpString stays empty.
        if (sb.length() > 0) {
            allSb.append("请示列表（与 ");
            sb.setLength(sb.length() - 1);
            allSb.append(sb);
            allSb.append("相关的请示）");
        }

        qp.qpString = allSb.toString();
        // The form slides away and isShowing turns false before the params reach the result
        // fragment.
        dismiss();
        // 发起请求
        resultFragment.doSearch(qp);
    }
}
