/*
 * Runs a work-task search form. It reads a target user and a title-state code from the launching
 * Intent, shows or hides form rows to suit them, and collects role, state, tag, project, keyword
 * and date filters through single-choice dialogs and two child activities. The chosen role, state
 * and tag are kept as view tags, and the project choice as fields; the dialogs and
 * onActivityResult write these, and doMutilSearch reads them back into a
 * WorkTaskSearchDialog.QueryParams. A search hides the form with a slide animation and passes the
 * params to the WorkTaskSearchResultFragment that initView places in the layout. The header's next
 * button clears the results and toggles the form back into view.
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

import com.cms.activity.fragment.WorkTaskSearchResultFragment;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UISearchTimeView2;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSynSingleChoice;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// 工作任务、项目任务搜索
public class WorkTaskSeniorSearchActivity extends BaseFragmentActivity {

    /**
     * 目标用户ID
     */
    private int mUserId;
    /**
     * 目标用户姓名
     */
    private String mUserName;
    /**
     * 目标用户性别
     */
    private int mUserSex;
    /**
     * 目标用户级别
     */
    private int mLevel = 0;
    /**
     * 标题页二级标签
     */
    private int selectedTitleState;
    private UIHeaderBarView mHeader;
    private ViewGroup searchRootViews;
    private TextView user_role_et;
    private TextView user_role_et_tip;
    private RelativeLayout state_rl;
    private TextView search_taskstate_et;
    private UISearchTimeView2 searchTimeView;
    private Button reset_btn;
    private Button search_btn;
    private TextView tv_workproject;
    private EditText worktask_search_keyword2;
    private TextView search_tag_tv;
    private RelativeLayout woshi_rl;
    /**
     * Created once in onCreate and added under the tag search_list_frg. It receives every query
     * from doMutilSearch and is cleared whenever the header's next button is pressed.
     */
    private WorkTaskSearchResultFragment resultFragment;
    /**
     * Set by show and dismiss. The header's next button reads it to decide which of the two to
     * call; it starts true, so a toggle before any dismiss would hide the form.
     */
    private boolean isShowing = true;
    private FragmentManager fmanger;
    private DialogSynSingleChoice synSingleChoice;
    private Context context;
    private int iSelfUserId;
    private BaseCustomTagTask customTagTask;
    /**
     * Request code for the custom-tag picker. The project picker uses the literal 6000 instead,
     * and onActivityResult branches on both codes.
     */
    public static final int MOS_REQUEST_CODE_TAGS = 1001;
    /**
     * Stays null until the project picker returns a result. It becomes "" when the picker returns
     * an empty or absent list.
     */
    String projectid;// 选中项目的id，多个以逗号分隔
    /**
     * Set only when viewing oneself with selectedTitleState 1 or 2. It lets selectTaskState open
     * the state dialog while the role tag is still 0.
     */
    boolean canSelectState = false;
    /**
     * Holds the projects last returned by the picker. The list is sent back to the picker as the
     * preselection and is replaced whole by each new result.
     */
    ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worktask_senior_search);
        context = this;
        fmanger = getSupportFragmentManager();
        resultFragment = new WorkTaskSearchResultFragment();
        // The signed-in user's id is also the default target, so an Intent without
        // MOS_PARAMS_USER_ID searches one's own tasks. Every later mUserId == iSelfUserId check
        // depends on this.
        iSelfUserId = XmppManager.getInstance().getUserId();
        Intent data = getIntent();

        mUserId = data.getIntExtra(
                "MOS_PARAMS_USER_ID",
                iSelfUserId);
        mUserName = data
                .getStringExtra("MOS_PARAMS_USER_NAME");
        mUserSex = data.getIntExtra(
                "MOS_PARAMS_USER_SEX", 0);
        mLevel = data.getIntExtra(
                "MOS_PARAMS_USER_LEVEL", 0);
        // The title state defaults to 0. No branch in initView matches 0, and getTaskStateMenus
        // sends 0 to its role-dependent switch.
        selectedTitleState = data.getIntExtra(
                "MOS_PARAMS_SELECTED_TITLE_STATE", 0);
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();

    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonLastVisible(false);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("工作任务搜索");
        tv_workproject = (TextView) findViewById(R.id.tv_workproject);
        searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);
        user_role_et = (TextView) findViewById(R.id.user_role_et);
        // Tag 0 means no role is chosen. selectTaskState and doMutilSearch cast this tag to
        // Integer, so it is seeded here and set back to 0 by reset.
        user_role_et.setTag(0);
        reset_btn = (Button) findViewById(R.id.reset_btn);
        search_taskstate_et = (TextView) findViewById(R.id.worktask_search_taskstate);
        searchTimeView = (UISearchTimeView2) findViewById(R.id.searchtime_view);
        // Only the top time range is shown. doMutilSearch still reads the update-time calendars
        // from this view.
        searchTimeView.setBottomTimeVisiable(false);

        search_btn = (Button) findViewById(R.id.search_btn);
        user_role_et_tip = (TextView) findViewById(R.id.user_role_et_tip);
        // When viewing another user, the tip is changed to the type string, which matches the 类型
        // title that selectTaskUserRole uses in that case.
        if (mUserId != iSelfUserId) {
            user_role_et_tip.setText(R.string.str_search_userrole_type);
        }

        worktask_search_keyword2 = (EditText) findViewById(R.id.worktask_search_keyword2);
        search_tag_tv = (TextView) findViewById(R.id.search_tag_tv);
        woshi_rl = (RelativeLayout) findViewById(R.id.woshi_rl);
        state_rl = (RelativeLayout) findViewById(R.id.state_rl);
        // Each listed title state hides either woshi_rl or state_rl. For example, self with state
        // 3 hides state_rl, and another user with state 8 hides woshi_rl. Any state not listed
        // here leaves both rows visible.
        if (mUserId == iSelfUserId) {
            if (selectedTitleState == 2) {
                woshi_rl.setVisibility(View.GONE);
                // canSelectState makes the state dialog available even though no role can be
                // picked from a hidden row.
                canSelectState = true;
            } else if (selectedTitleState == 1) {
                woshi_rl.setVisibility(View.GONE);
                canSelectState = true;
            } else if (selectedTitleState == 3) {
                state_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 5) {
                state_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 4) {
                state_rl.setVisibility(View.GONE);
            }
        } else {
            if (selectedTitleState == 8) {
                woshi_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 7) {
                woshi_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 12) {
                woshi_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 9) {
                state_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 11) {
                state_rl.setVisibility(View.GONE);
            } else if (selectedTitleState == 10) {
                state_rl.setVisibility(View.GONE);
            }
        }
        // replace puts a single result fragment in the container under a fixed tag. commit is
        // asynchronous, so the fragment may not be attached until after onCreate returns.
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.search_list_container, resultFragment,
                "search_list_frg");
        ft.commit();
    }

    private void initEvent() {
        tv_workproject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the project picker in single-select mode with the current selection
                // preloaded. Its answer arrives in onActivityResult under request code 6000.
                intent.setClass(context, MultitreeActivity.class);
                intent.putExtra("multi", false);
                intent.putParcelableArrayListExtra("projects", projectInfos);//	传递已经选择的项目
                ((Activity) context).startActivityForResult(intent, 6000);
            }
        });
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                // overridePendingTransition has to follow finish for this exit animation to
                // replace the default one.
                WorkTaskSeniorSearchActivity.this.finish();
                WorkTaskSeniorSearchActivity.this.overridePendingTransition(
                        R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {
                // The next button is shown only after a search. Pressing it hides the button,
                // empties the result list and toggles the form; after a search isShowing is false,
                // so the press brings the form back.
                mHeader.setButtonNextVisible(false);
                resultFragment.clearData();
                if (isShowing) {
                    dismiss();
                } else {
                    show();
                }
            }

            @Override
            public void onButtonLastClick(View v) {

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
                // Showing the next button gives the user a way back to the form, which
                // doMutilSearch hides.
                mHeader.setButtonNextVisible(true);
                Util.hideSoftInputWindow(context, search_btn);
                doMutilSearch();

            }
        });
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        worktask_search_keyword2
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only the keyboard's search action runs a query, with the same steps as
                        // the search button. Returning true consumes the action; any other action
                        // falls through to default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            mHeader.setButtonNextVisible(true);
                            Util.hideSoftInputWindow(context, search_btn);
                            doMutilSearch();
                            return true;
                        }
                        return false;
                    }
                });
        search_tag_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectCustomTag();

            }
        });
    }

    private void reset() {
        // Clears the keyword, tag, role, state and creation-time filters. The role tag returns to
        // 0 rather than null, matching the seed set in initView; the project fields are left as
        // they are.
        worktask_search_keyword2.setText("");
        search_tag_tv.setText("");
        search_tag_tv.setTag(null);
        user_role_et.setText("");
        user_role_et.setTag(0);
        search_taskstate_et.setText("");
        search_taskstate_et.setTag(null);
        searchTimeView.clearStartCreateTimeCalendar();
        searchTimeView.clearEndCreateTimeCalendar();
    }

    private void selectTaskState() {
        // Opens the state dialog, but only once a role is known or canSelectState allows it
        // without one.
        List<Menu> selItems = new ArrayList<Menu>();
        int menuId = 0;
        if (user_role_et.getTag() != null)
            menuId = (Integer) user_role_et.getTag();
        // The state list depends on the role, so with role 0 the dialog opens only when
        // canSelectState is set. Otherwise a toast asks for a role when viewing oneself, or for a
        // type when viewing another user.
        if (menuId == 0 && !canSelectState) {
            if (mUserId == iSelfUserId)
                Toast.makeText(this, "请先选择角色", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "请先选择类型", Toast.LENGTH_SHORT).show();
        } else {
            // For example, role 3 under title state 0 yields 请选择 followed by states 7, 8 and 9.
            selItems = getTaskStateMenus(menuId);
            // The current state tag is passed as the checked id. A null tag becomes 0, which is
            // the id of the 请选择 entry.
            int selectedId = 0;
            if (search_taskstate_et.getTag() != null)
                selectedId = (Integer) search_taskstate_et.getTag();
            DialogSingleChoice.getInstance("任务状态", selItems, selectedId,
                    new DialogSingleChoice.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick(Menu obj) {

                            // Picking 请选择 stores id 0, which doMutilSearch treats the same as
                            // having no state filter.
                            search_taskstate_et.setText(obj.name);
                            search_taskstate_et.setTag(obj.id);

                        }
                    }).show(getSupportFragmentManager(),
                    "DialogSingleChoice");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == MOS_REQUEST_CODE_TAGS) {
                String tagids = data.getStringExtra("tagids");
                String tagnames = data.getStringExtra("tagnames");
                // Returns early only when both extras are empty. The picker sends space-separated
                // lists and only the first id and name are kept. For example, tagids "12 15" with
                // tagnames "A B" stores id 12 under the label A.
                if (Util.isNullOrEmpty(tagnames)
                        && Util.isNullOrEmpty(tagids)) {
                    return;
                }
                String strid = tagids.split(" ")[0];
                int id = Integer.parseInt(strid);
                String tagname = tagnames.split(" ")[0];
                search_tag_tv.setText(tagname);
                search_tag_tv.setTag(id);
            } else if (requestCode == 6000) {
                // The picker sends back the whole selection, and that list also becomes the
                // preselection on the next launch.
                projectInfos = data.getParcelableArrayListExtra("projects");
                String title = "";
                if (projectInfos != null && projectInfos.size() > 0) {
                    // With one project, its id and title are used directly. With several, the ids
                    // are joined by commas and the label shows the first title plus the count. For
                    // example, projects A, B and C with ids 4, 7 and 9 give projectid "4,7,9" and
                    // the label "A 等3个".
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
                        title = projectInfos.get(0).getProjecttitle() + " 等" + projectInfos.size() + "个";
                        projectid = sb.toString();
                    }
                } else {
                    // An empty or absent list sets projectid to "", and the empty title blanks the
                    // label.
                    projectid = "";
                }
                tv_workproject.setText(title);
            }
        } else {
            // Cancelling the tag picker clears any previously chosen tag. Cancelling the project
            // picker changes nothing.
            if (resultCode == RESULT_CANCELED && requestCode == MOS_REQUEST_CODE_TAGS) {
                search_tag_tv.setText("");
                search_tag_tv.setTag(null);
            }
        }
        // super is called for every result so that the support FragmentActivity can still route
        // results meant for its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择自定义标签
     */
    private void selectCustomTag() {

        // Passes module 2 to the tag picker unchanged. The reply arrives under
        // MOS_REQUEST_CODE_TAGS.
        Intent data = new Intent(this, CustomTagSearchActivity.class);
        data.putExtra("title", "自定义标签");
        data.putExtra("module", 2);// 模块
        startActivityForResult(data, MOS_REQUEST_CODE_TAGS);
        // Called right after the start so this animation replaces the default transition.
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_of_left_half);
    }

    /**
     * 任务状态菜单
     */
    private List<Menu> getTaskStateMenus(int menuId) {
        // Every list starts with id 0 (请选择). Under title states 0 and 6, the rest depends on
        // menuId: 1, 2, 7, 9, 11 and 12 add task-lifecycle states; 3, 5, 6, 8, 10 and 13 add only
        // states 7, 8 and 9. Every other title state gets the fixed list 1 to 6, 9 and 10,
        // whatever the role.
        List<Menu> menus = new ArrayList<Menu>();
        menus.add(new Menu(0, "请选择"));
        if (selectedTitleState == 0 || selectedTitleState == 6) {
            switch (menuId) {
                // Role 1 differs from role 2: it adds states 11 and 12 and leaves out state 5.
                case 1:
                    menus.add(new Menu(1, "新任务"));
                    menus.add(new Menu(2, "拒绝接受的任务"));
                    menus.add(new Menu(3, "待完成的任务"));
                    menus.add(new Menu(4, "没完成的任务"));
                    menus.add(new Menu(6, "已撤销的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    menus.add(new Menu(10, "自动重启的任务"));
                    menus.add(new Menu(11, "自认完成的任务"));
                    menus.add(new Menu(12, "认定完成的任务"));
                    break;
                case 2:
                    menus.add(new Menu(1, "新任务"));
                    menus.add(new Menu(2, "拒绝接受的任务"));
                    menus.add(new Menu(3, "待完成的任务"));
                    menus.add(new Menu(4, "没完成的任务"));
                    menus.add(new Menu(5, "已完成的任务"));
                    menus.add(new Menu(6, "已撤销的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    menus.add(new Menu(10, "自动重启的任务"));
                    break;
                case 3:
                    menus.add(new Menu(7, "未回复的任务"));
                    menus.add(new Menu(8, "已回复的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    break;
                case 5:
                    menus.add(new Menu(7, "未回复的任务"));
                    menus.add(new Menu(8, "已回复的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    break;
                case 6:
                    menus.add(new Menu(7, "未回复的任务"));
                    menus.add(new Menu(8, "已回复的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    break;
                case 7:// TA下达给我
                    menus.add(new Menu(1, "新任务"));
                    menus.add(new Menu(2, "拒绝接受的任务"));
                    menus.add(new Menu(3, "待完成的任务"));
                    menus.add(new Menu(4, "没完成的任务"));
                    menus.add(new Menu(5, "已完成的任务"));
                    menus.add(new Menu(6, "已撤销的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    menus.add(new Menu(10, "自动重启的任务"));
                    break;
                case 8:// TA下达给别人的
                    menus.add(new Menu(7, "未回复的任务"));
                    menus.add(new Menu(8, "已回复的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    break;
                case 9:
                    menus.add(new Menu(1, "新任务"));
                    menus.add(new Menu(2, "拒绝接受的任务"));
                    menus.add(new Menu(3, "待完成的任务"));
                    menus.add(new Menu(4, "没完成的任务"));
                    menus.add(new Menu(5, "已完成的任务"));
                    menus.add(new Menu(6, "已撤销的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    menus.add(new Menu(10, "自动重启的任务"));
                    break;
                case 10:// 别人下达给TA的
                    menus.add(new Menu(7, "未回复的任务"));
                    menus.add(new Menu(8, "已回复的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    break;
                case 11:
                    menus.add(new Menu(1, "新任务"));
                    menus.add(new Menu(2, "拒绝接受的任务"));
                    menus.add(new Menu(3, "待完成的任务"));
                    menus.add(new Menu(4, "没完成的任务"));
                    menus.add(new Menu(5, "已完成的任务"));
                    menus.add(new Menu(6, "已撤销的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    menus.add(new Menu(10, "自动重启的任务"));
                    break;
                case 12:// 我下达给TA的
                    menus.add(new Menu(1, "新任务"));
                    menus.add(new Menu(2, "拒绝接受的任务"));
                    menus.add(new Menu(3, "待完成的任务"));
                    menus.add(new Menu(4, "没完成的任务"));
                    menus.add(new Menu(5, "已完成的任务"));
                    menus.add(new Menu(6, "已撤销的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    menus.add(new Menu(10, "自动重启的任务"));
                    break;
                case 13:
                    menus.add(new Menu(7, "未回复的任务"));
                    menus.add(new Menu(8, "已回复的任务"));
                    menus.add(new Menu(9, "已超时的任务"));
                    break;
                // An id with no case, such as role 4, which selectTaskUserRole offers to oneself
                // under title states 0 and 6, leaves only 请选择.
                default:
                    break;
            }
        } else {
            // This branch ignores menuId, so title states 1 and 2, where canSelectState allows no
            // role, still get a full list.
            menus.add(new Menu(1, "新任务"));
            menus.add(new Menu(2, "拒绝接受的任务"));
            menus.add(new Menu(3, "待完成的任务"));
            menus.add(new Menu(4, "没完成的任务"));
            menus.add(new Menu(5, "已完成的任务"));
            menus.add(new Menu(6, "已撤销的任务"));
            menus.add(new Menu(9, "已超时的任务"));
            menus.add(new Menu(10, "自动重启的任务"));
        }
        return menus;
    }

    /**
     * 选择角色（查看他人时为类型）
     */
    private void selectTaskUserRole() {
        // When viewing oneself, the role ids are 1 to 6; title states 3, 4 and 5 drop ids 1 and 4.
        // When viewing another user, the ids are 12, 8 and 10, plus 7 when mLevel is positive.
        List<Menu> roleMenus = new ArrayList<Menu>();
        roleMenus.add(new Menu(0, "请选择"));
        if (mUserId == iSelfUserId) {
            if (selectedTitleState == 3) {
                roleMenus.add(new Menu(2, "承担者"));
                roleMenus.add(new Menu(3, "督办人"));
                roleMenus.add(new Menu(5, "抄送人"));
                roleMenus.add(new Menu(6, "提醒对象"));
            } else if (selectedTitleState == 5) {
                roleMenus.add(new Menu(2, "承担者"));
                roleMenus.add(new Menu(3, "督办人"));
                roleMenus.add(new Menu(5, "抄送人"));
                roleMenus.add(new Menu(6, "提醒对象"));
            } else if (selectedTitleState == 4) {
                roleMenus.add(new Menu(2, "承担者"));
                roleMenus.add(new Menu(3, "督办人"));
                roleMenus.add(new Menu(5, "抄送人"));
                roleMenus.add(new Menu(6, "提醒对象"));
            } else if (selectedTitleState == 6) {
                roleMenus.add(new Menu(1, "下达者"));
                roleMenus.add(new Menu(2, "承担者"));
                roleMenus.add(new Menu(3, "督办人"));
                roleMenus.add(new Menu(5, "抄送人"));
                roleMenus.add(new Menu(4, "抄报人"));
                roleMenus.add(new Menu(6, "提醒对象"));
            } else {
                roleMenus.add(new Menu(1, "下达者"));
                roleMenus.add(new Menu(2, "承担者"));
                roleMenus.add(new Menu(3, "督办人"));
                roleMenus.add(new Menu(5, "抄送人"));
                roleMenus.add(new Menu(4, "抄报人"));
                roleMenus.add(new Menu(6, "提醒对象"));
            }
        } else {
            if (selectedTitleState == 9) {
                roleMenus.add(new Menu(12, "我下达给TA的"));
                // This condition amounts to mLevel > 0. A level of 0, which is also the default
                // when the extra is missing, hides entry 7.
                if (mLevel != 0 && mLevel >= 0)
                    roleMenus.add(new Menu(7, "TA下达给我的"));
                roleMenus.add(new Menu(8, "TA下达给别人的"));
                roleMenus.add(new Menu(10, "别人下达给TA的"));
            } else if (selectedTitleState == 11) {
                roleMenus.add(new Menu(12, "我下达给TA的"));
                if (mLevel != 0 && mLevel >= 0)
                    roleMenus.add(new Menu(7, "TA下达给我的"));
                roleMenus.add(new Menu(8, "TA下达给别人的"));
                roleMenus.add(new Menu(10, "别人下达给TA的"));
            } else if (selectedTitleState == 10) {
                roleMenus.add(new Menu(12, "我下达给TA的"));
                if (mLevel != 0 && mLevel >= 0)
                    roleMenus.add(new Menu(7, "TA下达给我的"));
                roleMenus.add(new Menu(8, "TA下达给别人的"));
                roleMenus.add(new Menu(10, "别人下达给TA的"));
            } else {
                roleMenus.add(new Menu(12, "我下达给TA的"));
                if (mLevel != 0 && mLevel >= 0)
                    roleMenus.add(new Menu(7, "TA下达给我的"));
                roleMenus.add(new Menu(8, "TA下达给别人的"));
                roleMenus.add(new Menu(10, "别人下达给TA的"));
            }
        }
        // The dialog title follows the same self-versus-other rule as the tip text set in
        // initView.
        String title = "我是";
        if (mUserId != iSelfUserId)
            title = "类型";
        int checkedId = 0;
        if (user_role_et.getTag() != null)
            checkedId = (Integer) user_role_et.getTag();

        DialogSingleChoice.getInstance(title, roleMenus, checkedId,
                new DialogSingleChoice.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick(Menu obj) {
                        // Picking a different role clears the chosen state, because the state list
                        // depends on the role. Picking the same role again keeps the state.
                        if (user_role_et.getTag() != null
                                && (Integer) user_role_et.getTag() != obj.id) {
                            search_taskstate_et.setText("");
                            search_taskstate_et.setTag(null);
                        }
                        user_role_et.setText(obj.name);
                        user_role_et.setTag(obj.id);
                    }
                }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    public void show() {
        // The form is made visible before the animation starts so the slide can be seen. isShowing
        // records that it is up.
        isShowing = true;
        searchRootViews.setVisibility(View.VISIBLE);

        int height = mHeader.getHeight();

        // Moves the form vertically, starting at an offset equal to the header's height in pixels
        // and ending at an offset of its own height, over 200 ms. No fill-after is set, so the
        // form returns to its layout position when the animation ends.
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.ABSOLUTE, height,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mShowAction.setDuration(200);
        searchRootViews.startAnimation(mShowAction);
    }

    public void dismiss() {
        // getHeight is 0 before layout. By the time the form can be toggled, the header has been
        // measured.
        int height = mHeader.getHeight();
        // The reverse slide starts at an offset of the form's own height and ends at the header
        // height. The form is hidden only in onAnimationEnd, because hiding it earlier would cut
        // the animation off.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.ABSOLUTE, height);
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
        // The flag changes at once, not when the animation ends, so a quick second press of next
        // calls show.
        isShowing = false;
        searchRootViews.startAnimation(animation);
    }

    private void doMutilSearch() {
        // Reads each filter from the view tags and fields, treating a null tag as 0.
        WorkTaskSearchDialog.QueryParams qp = new WorkTaskSearchDialog.QueryParams();
        qp.userRoleState = user_role_et.getTag() == null ? 0 : (Integer) user_role_et.getTag();
        qp.taskstate = search_taskstate_et.getTag() == null ? 0 : (Integer) search_taskstate_et.getTag();
        qp.addDates = searchTimeView.getStartCreateTimeCalendar();
        qp.addDatee = searchTimeView.getEndCreateTimeCalendar();
        qp.updateDates = searchTimeView.getStartUpdateTimeCalendar();
        qp.updateDatee = searchTimeView.getEndUpdateTimeCalendar();

        qp.keyword2 = worktask_search_keyword2.getText().toString();
        qp.mUserId = mUserId;// 目标用户ID
        qp.tagid = search_tag_tv.getTag() != null ? ((Integer) search_tag_tv
                .getTag()) : 0;
        qp.selectedTitleState = selectedTitleState;
        // projectid is null here if the project picker has never returned.
        qp.projectid = projectid;

        // A keyword that is entirely an integer also fills taskid. For example, the keyword "1024"
        // sets taskid to 1024 while keyword2 stays "1024"; isInteger rejects "" and text such as
        // "12a".
        if (isInteger(qp.keyword2)) {
            qp.taskid = Integer.parseInt(qp.keyword2);
        }

        // The summary lists only active filters, each followed by a comma. For example, keyword
        // abc with state 新任务 gives 关键字:abc,任务状态:新任务, before trimming. The update-time and project
        // filters go into qp but not into this text.
        StringBuffer sb = new StringBuffer();
        if (!Util.isNullOrEmpty(qp.keyword2))
            sb.append("关键字:").append(qp.keyword2).append(",");
        if (qp.tagid > 0)
            sb.append("标签:").append(search_tag_tv.getText().toString())
                    .append(",");
        if (qp.userRoleState > 0)
            sb.append("我是:").append(user_role_et.getText().toString())
                    .append(",");
        if (qp.taskstate > 0)
            sb.append("任务状态:").append(search_taskstate_et.getText().toString())
                    .append(",");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        if (qp.addDates != null)
            sb.append("下达时间: ")
                    .append(sdf.format(qp.addDates.getTime())).append(",");
        // An end date with no start date gets its own 下达时间 prefix. After a start date, it is
        // appended as 至 plus the end date, so the two read as a range.
        if (qp.addDatee != null) {
            if (qp.addDates != null) {
                sb.append("至 " + sdf.format(qp.addDatee.getTime()))
                        .append(",");
            } else {
                sb.append("下达时间:至 ")
                        .append(sdf.format(qp.addDatee.getTime())).append(",");
            }
        }

        StringBuffer allSb = new StringBuffer();
        if (sb.length() > 0) {
            allSb.append("任务列表（与 ");
            // The trailing comma is removed before wrapping, so the example becomes 任务列表（与
            // 关键字:abc,任务状态:新任务相关的任务）. With no active filter, qpString stays empty.
            sb.setLength(sb.length() - 1);
            allSb.append(sb);
            allSb.append("相关的任务）");
        }

        qp.qpString = allSb.toString();
        // The form is hidden before the fragment runs the search; the fragment receives qp,
        // including qpString.
        dismiss();
        resultFragment.doSearch(qp);
    }

    /**
     * Returns true for any string that Integer.parseInt accepts, including signed text such as
     * "-5". It returns false for empty text and for values outside the int range.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

}
