/*
 * Presents a person picker with three panes (an organization tree, a group list and a search pane)
 * that share one selection, plus a collapsible strip of chosen people and a confirm button that
 * returns them to the caller. onCreate reads the launch extras, and initView parses the excluded
 * and preselected id strings into integer lists, creates the three fragments with them, and routes
 * each fragment's selection callbacks into setSelectedUsers or setSelectedUserAll. Each toggle
 * updates selectedUserIds and displayUserAdapter together, then notifies the adapter and asks the
 * other panes to refresh their checked state. Broadcasts on two actions let outside code toggle
 * people the same way, and a background task fetches the preselected people over XMPP to fill the
 * strip. Confirming copies the adapter list into the result intent, caches unknown users locally
 * and finishes.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.SearchSelectPersonNewFragment;
import com.cms.activity.fragment.SelectUserGroupNewFragment;
import com.cms.activity.fragment.SelectUserOrgNewFragment;
import com.cms.adapter.DisplayUserAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.nine.animation.IntEvaluator;
import com.cms.base.nine.animation.ValueAnimator;
import com.cms.base.widget.Rotate3DAnimation;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 选人界面
 */
public class SelectUserNewActivity extends BaseFragmentActivity {
    /**
     * 是否是收件人
     */
    public final static String ARGUMENTS_IS_RECIPIENT = "ARGUMENTS_IS_RECIPIENT";

    /**
     * 是否参与者
     */
    public final static String ARGUMENTS_IS_JOINUSER = "ARGUMENTS_IS_JOINUSER";

    /**是否跨人员级别提交*/
    public final static String ARGUMENTS_ischeckleapfrog = "ARGUMENTS_ischeckleapfrog";
    /**
     * Extra key for a comma-separated string of user ids to exclude; initView strips every
     * non-digit character from each token before parsing.
     */
    public final static String ARGUMENTS_EXCEPT_USER = "ARGUMENTS_EXCEPT_USER";
    /**
     * Extra key for the organization id that is handed only to the organization fragment.
     */
    public final static String ARGUMENTS_ORG_ID = "ARGUMENTS_ORG_ID";
    //发起人所属部门
    public final static String ARGUMENTS_LAUNCDEPART_HNAME = "ARGUMENTS_LAUNCDEPART_HNAME";
    /**
     * 多选或单选
     */
    public final static String ARGUMENTS_MULTIPLE_SELECTED = "ARGUMENTS_MULTIPLE_SELECTED";
    /**
     * Module type and module id extras are read in onCreate and forwarded to the fragment
     * factories.
     */
    public final static String ARGUMENTS_MODULE_TYPE = "moduleType";
    public final static String ARGUMENTS_MODULE_ID = "moduleId";
    /**
     * Result extra key; its value is an ArrayList of PersonInfo built from the selected strip.
     */
    public final static String RESULT_PERSON_ARRAYLIST = "RESULT_PERSON_ARRAYLIST";

    /**
     * The key's string value differs from the constant's name, so callers must use this constant
     * rather than a literal; the value is a comma-separated id string.
     */
    public final static String ARGUMENTS_SELECTED_USER_IDS = "ARGUMENTS_USER_IDS";
    /**
     * Read as an int (default 0) and converted with UserLevel.valueOf before being passed to every
     * fragment.
     */
    public final static String ARGUMENTS_USER_LEVEL = "ARGUMENTS_USER_LEVEL";
    public final static String ARGUMENTS_SELECTUSER_TITLE = "ARGUMENTS_SELECTUSER_TITLE";
    public final static String ARGUMENTS_IS_INCLUDE_MYSELF_USERID = "ARGUMENTS_IS_INCLUDE_MYSELF_USERID";
    public final static String ARGUMENTS_IS_GET_SAMELEVEL = "ARGUMENTS_IS_GET_SAMELEVEL";
    /**
     * Public request code for starting this screen for a result; it is not final, so any code can
     * change it.
     */
    public static int INTENT_SELECT_USER = 1;
    /**
     * Single-person broadcast action; the intent carries a Serializable PersonInfo under
     * "personInfo", which is toggled like a pane click.
     */
    public final static String action_update_selected_user = "ACTION.updateselecteduser";
    /**
     * Multi-person broadcast action; the intent carries a Parcelable PersonInfo list under
     * "personInfos".
     */
    public final static String action_update_selected_users = "ACTION.updateselectedusers";
    /**
     * Camera depth for the 3D flip; each flip runs two halves of ROTATE_3D_DURATION, so a full
     * pane switch takes 2 × 250 = 500 ms.
     */
    private final static float ROTATE_3D_DEPTH_Z = 400.0f;
    private final static int ROTATE_3D_DURATION = 250;
    private String defalutUserids;
    private UserLevel mUserLevel;
    private String exceptUsers;
    /*
     * 组织id
     */
    private String departId;
    /**
     * 是否把自己的ID也当成限制的id
     */
    private boolean isIncludeMyselfUserId;
    /**
     * Excluded ids parsed from exceptUsers; used to filter the loaded preselected people and, for
     * join users, to append extra people on confirm.
     */
    private List<Integer> exceptUserIds = new ArrayList<Integer>();
    /**
     * Ids of the current selection; it is final and is passed to all three fragments at creation,
     * and every toggle method adds or removes an id here together with the matching entry in
     * displayUserAdapter.
     */
    private final List<Integer> selectedUserIds = new ArrayList<Integer>();
    private DisplayUserAdapter displayUserAdapter;
    private String selectTitle;
    private SelectUserOrgNewFragment userOrgFragment;
    private SelectUserGroupNewFragment userGroupFragment;
    private SearchSelectPersonNewFragment searchPersonFragment;
    /**
     * Alternates on every flip so consecutive flips turn in opposite directions.
     */
    private boolean mRotateClockwise = true;
    private Button ok_btn;
    private FrameLayout mask_fl;
    private ImageView arrow_up_iv;
    private ViewGroup open_selectedLayer_rl;
    private ViewGroup selected_user_container;
    /**
     * True while the selected-people panel is expanded; read by the mask tap and the drag handle
     * to decide whether to open or close.
     */
    private boolean isOpenSelectedUserPanel;
    ProgressBar loading_progressbar;
    /**
     * Flag read from the "yueji" extra and forwarded only to the organization fragment.
     */
    boolean yueji = false;
    /**
     * Set during ACTION_MOVE when a drag actually resized the panel; ACTION_UP treats a gesture
     * without it as a tap that toggles the panel.
     */
    private boolean isMove;
    /**
     * Int flag forwarded to all three fragment factories; defaults to 0 when the extra is absent.
     */
    private int ischeckleapfrog;
    private String launchdepartName;

    /**
     * 是否是收件人
     */
    public boolean isRecipient = false;
    public boolean isJoinUser = false;
    private String type;
    private int moduleId;
    /**
     * Id string from the "userIds" extra; passed to the organization fragment only when it is
     * non-empty.
     */
    String userIds = "";

    boolean isFromRequest = false;

    /**
     * Defaults to true when the extra is absent; when false the toggle methods keep at most one
     * person selected.
     */
    private boolean isMultipleSelected;

    /**
     * Listens for the two update actions; it references the fragments, so it is registered only
     * after initView has created them.
     */
    private BroadcastReceiver updateSelectedUserReceiver;
    private GridView userListview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Pan mode keeps the layout size fixed when the keyboard opens instead of resizing the
        // panes.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_select_use_new);

        // All extras are read before initView, because initView parses defalutUserids and
        // exceptUsers and passes the flags to the fragments.
        defalutUserids = getIntent().getStringExtra(
                ARGUMENTS_SELECTED_USER_IDS);
        isMultipleSelected = getIntent().getBooleanExtra(
                ARGUMENTS_MULTIPLE_SELECTED, true); // 默认是多选
        selectTitle = getIntent().getStringExtra(ARGUMENTS_SELECTUSER_TITLE);
        mUserLevel = UserLevel.valueOf(getIntent().getIntExtra(
                ARGUMENTS_USER_LEVEL, 0));
        exceptUsers = getIntent().getStringExtra(ARGUMENTS_EXCEPT_USER);
        isIncludeMyselfUserId = getIntent().getBooleanExtra(
                ARGUMENTS_IS_INCLUDE_MYSELF_USERID, false);
        departId = getIntent().getStringExtra(ARGUMENTS_ORG_ID);
        userIds = getIntent().getStringExtra("userIds");
        yueji = getIntent().getBooleanExtra("yueji", false);


        type = getIntent().getStringExtra(ARGUMENTS_MODULE_TYPE);
        moduleId = getIntent().getIntExtra(ARGUMENTS_MODULE_ID, 0);

        isFromRequest = getIntent().getBooleanExtra("isFromRequest", false);
        launchdepartName = getIntent().getStringExtra(ARGUMENTS_LAUNCDEPART_HNAME);

        // 是否收件人的
        isRecipient = getIntent().getBooleanExtra(ARGUMENTS_IS_RECIPIENT,
                false);
        isJoinUser = getIntent().getBooleanExtra(ARGUMENTS_IS_JOINUSER,
                false);

        ischeckleapfrog = getIntent().getIntExtra(ARGUMENTS_ischeckleapfrog, 0);
        // The adapter must exist before initView, which binds it to the grid and uses it in every
        // selection callback.
        displayUserAdapter = new DisplayUserAdapter(this);
        initView();
        updateSelectedUserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(action_update_selected_user)) {
                    PersonInfo personInfo = (PersonInfo) intent.getSerializableExtra("personInfo");
                    if (personInfo != null) {
                        setSelectedUsers(personInfo);
                        displayUserAdapter.notifyDataSetChanged();
                        // The change came from outside all panes, so all three fragments refresh
                        // their checked state.
                        userOrgFragment.updateUserSelectedStatus();
                        userGroupFragment.updateUserSelectedStatus();
                        searchPersonFragment.updateUserSelectedStatus();
                    }
                } else if (action.equals(action_update_selected_users)) {
                    ArrayList<PersonInfo> personInfos = intent.getParcelableArrayListExtra("personInfos");
                    if (personInfos != null) {
                        setSelectedUsers(personInfos);
                        displayUserAdapter.notifyDataSetChanged();
                        userOrgFragment.updateUserSelectedStatus();
                        userGroupFragment.updateUserSelectedStatus();
                        searchPersonFragment.updateUserSelectedStatus();
                    }
                }
            }
        };
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(action_update_selected_user);
        intentFilter1.addAction(action_update_selected_users);
        registerReceiver(updateSelectedUserReceiver, intentFilter1);

        // The task runs on the serial executor and replaces the strip contents in onPostExecute
        // with the fetched preselected people.
        new LoadPersonTask().executeOnExecutor(
                ThreadUtils.SERIAL_EXECUTOR);
    }

    /**
     * 设置选中人员
     */
    public void setSelectedUsers(ArrayList<PersonInfo> personInfos) {
        // Single-select pre-pass: an incoming person who is already selected reduces the selection
        // to just that person; otherwise everything is cleared. Trace with selection {5}: incoming
        // 7 clears it, then the toggle loop adds 7, giving {7}; incoming 5 reduces it to {5}, then
        // the loop removes 5, giving {}.
        if (isMultipleSelected == false) {// 如果是单选,清空之前选中的项
            for (PersonInfo personInfo : personInfos) {
                if (selectedUserIds.contains(personInfo.getUserId())) {
                    selectedUserIds.clear();
                    displayUserAdapter.clear();
                    selectedUserIds.add(personInfo.getUserId());
                    displayUserAdapter.add(personInfo);
                } else {
                    selectedUserIds.clear();
                    displayUserAdapter.clear();
                }
            }
        }
        // Toggle loop: absent ids are added to both the id list and the adapter, present ids are
        // removed from both.
        for (PersonInfo personInfo : personInfos) {
            if (!selectedUserIds.contains(personInfo.getUserId())) {
                selectedUserIds.add(personInfo.getUserId());
                displayUserAdapter.add(personInfo);
            } else {
                // Boxing with Integer.valueOf makes List.remove delete by value; remove(int) would
                // delete by index instead.
                selectedUserIds.remove(Integer.valueOf(personInfo.getUserId()));
                int size = displayUserAdapter.getCount();
                // Removes only the first adapter entry with the same user id; the size is captured
                // once, which is safe because the loop breaks right after the removal.
                for (int i = 0; i < size; i++) {
                    if (displayUserAdapter.getItem(i).getUserId() == personInfo
                            .getUserId()) {
                        displayUserAdapter.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置选中/取消人员
     */
    public void setSelectedUsers(PersonInfo... personInfos) {
        // The varargs form used by the fragment listeners; same single-select pre-pass and toggle
        // as the list form, with the branches written in the opposite order.
        if (isMultipleSelected == false) {// 如果是单选,清空之前选中的项
            for (PersonInfo personInfo : personInfos) {
                if (selectedUserIds.contains(personInfo.getUserId())) {
                    selectedUserIds.clear();
                    displayUserAdapter.clear();
                    selectedUserIds.add(personInfo.getUserId());
                    displayUserAdapter.add(personInfo);
                } else {
                    selectedUserIds.clear();
                    displayUserAdapter.clear();
                }
            }
        }
        for (PersonInfo personInfo : personInfos) {
            if (selectedUserIds.contains(personInfo.getUserId())) {
                selectedUserIds.remove(Integer.valueOf(personInfo.getUserId()));
                int size = displayUserAdapter.getCount();
                for (int i = 0; i < size; i++) {
                    if (displayUserAdapter.getItem(i).getUserId() == personInfo
                            .getUserId()) {
                        displayUserAdapter.remove(i);
                        break;
                    }
                }
            } else {
                selectedUserIds.add(personInfo.getUserId());
                displayUserAdapter.add(personInfo);
            }
        }
    }

    /**
     * Unlike the toggle methods, this one sets state: a true isChecked adds only the people not
     * yet selected, a false one removes all given people, so repeating a select-all never
     * duplicates entries. It ignores single-select mode.
     */
    public void setSelectedUserAll(boolean isChecked, PersonInfo... personInfos) {
        if (isChecked) {
            for (PersonInfo personInfo : personInfos) {
                if (!selectedUserIds.contains(personInfo.getUserId())) {
                    selectedUserIds.add(personInfo.getUserId());
                    displayUserAdapter.add(personInfo);
                }
            }
        } else {
            for (PersonInfo personInfo : personInfos) {
                selectedUserIds.remove(Integer.valueOf(personInfo.getUserId()));
                int size = displayUserAdapter.getCount();
                for (int i = 0; i < size; i++) {
                    if (displayUserAdapter.getItem(i).getUserId() == personInfo
                            .getUserId()) {
                        displayUserAdapter.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds the whole screen: parses the id strings, creates and wires the three fragments,
     * header buttons, confirm button, selected strip and drag panel. It relies on the extras and
     * displayUserAdapter already being set by onCreate.
     */
    private void initView() {


        mask_fl = (FrameLayout) findViewById(R.id.mask_fl);
        arrow_up_iv = (ImageView) findViewById(R.id.arrow_up_iv);
        open_selectedLayer_rl = (ViewGroup) findViewById(R.id.open_selectedLayer_rl);
        selected_user_container = (ViewGroup) findViewById(R.id.selected_user_container);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

        // With no preselected ids there is nothing to fetch for the strip, so the spinner is
        // hidden at once.
        if (Util.isNullOrEmpty(defalutUserids)) {
            loading_progressbar.setVisibility(View.GONE);
        }
        // 限制的用户列表数组转换成为整型列表
        if (exceptUsers != null) {
            exceptUserIds.clear();
            String[] userIdsStr = exceptUsers.split(",");
            for (String userIdStr : userIdsStr) {
                // Keeps only digits, so " 12,ab, 7 " parses to [12, 7]: "ab" becomes empty and is
                // skipped, and a minus sign is dropped.
                userIdStr = userIdStr.replaceAll("[^0-9]|\\s", "");
                if (userIdStr.equals(""))
                    continue;
                exceptUserIds.add(Integer.valueOf(userIdStr));
            }
        }

        if (defalutUserids != null) {
            String[] userIdsStr = defalutUserids.split(",");
            for (String userIdStr : userIdsStr) {
                // Unlike the excluded list, hyphens are kept here, so a token such as "-4" parses
                // to -4.
                userIdStr = userIdStr.replaceAll("[^0-9\\-]|\\s", "");

                if (userIdStr.equals(""))
                    continue;
                selectedUserIds.add(Integer.valueOf(userIdStr));
            }
        }


        UIHeaderBarView header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        // Fallback title when the caller passes none or an empty string.
        String title = "请添加成员";
        if (selectTitle != null && !"".equals(selectTitle)) {
            title = selectTitle;
        }
        header.setTitle(title);

        // Each fragment receives the same excluded and selected lists and selection flags; only
        // the organization fragment gets departId and the module type, and the search fragment
        // gets 0 in that slot.
        userOrgFragment = SelectUserOrgNewFragment.newInstance(mUserLevel,
                exceptUserIds, selectedUserIds,
                isMultipleSelected, isIncludeMyselfUserId, departId, type, moduleId, ischeckleapfrog);
        searchPersonFragment = SearchSelectPersonNewFragment.newInstance(mUserLevel,
                exceptUserIds, selectedUserIds,
                isMultipleSelected,
                isIncludeMyselfUserId, 0, moduleId, ischeckleapfrog);
        // The excluded ids are also set on the search fragment after construction.
        searchPersonFragment.setExceptUsers(exceptUserIds);
        userGroupFragment = SelectUserGroupNewFragment.newInstance(mUserLevel, exceptUserIds,
                selectedUserIds,
                isMultipleSelected, isIncludeMyselfUserId, false, ischeckleapfrog);
        userOrgFragment.setYueji(yueji);


        userOrgFragment.setIsFromRequest(isFromRequest);
        if (TextUtils.isEmpty(userIds) == false) {
            userOrgFragment.setUserIds(userIds);
        }
        // Organization pane callbacks: select-all uses setSelectedUserAll and refreshes this pane
        // through notifyDataSetChanged plus the search pane; a single toggle refreshes the group
        // and search panes, since this pane already shows its own click.
        userOrgFragment
                .setOnPersonSelectedListener(new SelectUserActivity.OnPersonSelectedListener() {
                    @Override
                    public void onCheckedAllPersonSelected(boolean isChecked,
                                                           PersonInfo... persons) {
                        setSelectedUserAll(isChecked, persons);
                        displayUserAdapter.notifyDataSetChanged();
                        userOrgFragment.notifyDataSetChanged();
                        searchPersonFragment.updateUserSelectedStatus();

                    }

                    @Override
                    public void onPersonSelected(PersonInfo... personInfos) {
                        setSelectedUsers(personInfos);
                        displayUserAdapter.notifyDataSetChanged();
                        userGroupFragment.updateUserSelectedStatus();
                        searchPersonFragment.updateUserSelectedStatus();
                    }
                });

        // The group pane's check-all callback does nothing; whole-group selection comes through
        // the separate group listener below.
        userGroupFragment
                .setOnPersonSelectedListener(new SelectUserActivity.OnPersonSelectedListener() {
                    @Override
                    public void onCheckedAllPersonSelected(boolean isChecked,
                                                           PersonInfo... persons) {
                    }

                    @Override
                    public void onPersonSelected(PersonInfo... personInfos) {
                        setSelectedUsers(personInfos);
                        displayUserAdapter.notifyDataSetChanged();
                        // 同步更新树的状态
                        userOrgFragment.updateUserSelectedStatus();
                        searchPersonFragment.updateUserSelectedStatus();
                    }
                });

        userGroupFragment
                .setOnGroupAllPersonSelectedListener(new SelectUserActivity.OnGroupAllPersonSelectedListener() {
                    @Override
                    public void onGroupAllPersonSelected(
                            PersonInfo... personInfos) {
                        // Applies each person's own isChecked flag instead of toggling: unchecked
                        // people are removed, checked people are added only if absent.
                        for (PersonInfo info : personInfos) {
                            if (info.isChecked == false) {
                                selectedUserIds.remove(Integer.valueOf(info
                                        .getUserId()));
                                int size = displayUserAdapter.getCount();
                                for (int i = 0; i < size; i++) {
                                    if (displayUserAdapter.getItem(i).getUserId() == info
                                            .getUserId()) {
                                        displayUserAdapter.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                if (!selectedUserIds.contains(info.getUserId())) {
                                    selectedUserIds.add(info.getUserId());
                                    displayUserAdapter.add(info);
                                }
                            }
                        }
                        // After a group change the strip, the organization tree and the search
                        // pane are all refreshed.
                        displayUserAdapter.notifyDataSetChanged();
                        userOrgFragment.updateUserSelectedStatus();
                        searchPersonFragment.updateUserSelectedStatus();
                    }
                });
        // Search pane toggles refresh the group and organization panes.
        searchPersonFragment
                .setOnPersonSelectedListener(new SelectUserActivity.OnPersonSelectedListener() {
                    @Override
                    public void onCheckedAllPersonSelected(boolean isChecked,
                                                           PersonInfo... persons) {

                    }

                    @Override
                    public void onPersonSelected(PersonInfo... personInfos) {
                        setSelectedUsers(personInfos);
                        displayUserAdapter.notifyDataSetChanged();
                        // 同步更新树的状态
                        userGroupFragment.updateUserSelectedStatus();
                        userOrgFragment.updateUserSelectedStatus();
                    }
                });

        // Only the organization pane is added at start; the group and search panes are added on
        // their first flip in changeFragments.
        FragmentManager fmanager = getSupportFragmentManager();
        FragmentTransaction ft = fmanager.beginTransaction();
        ft.add(R.id.container_fl, userOrgFragment, "userOrgFragment");
        ft.commit();

        // Header back button: a visible organization pane may consume the press, for example to
        // leave a nested level; otherwise the screen closes with a slide animation and no result.
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userOrgFragment != null && userOrgFragment.isVisible()) {
                    if (userOrgFragment.onBackPressed())
                        return;
                }

                finish();
                overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }
        });
        header.setButtonLastVisible(true);
        header.setButtonNextVisible(true);

        // This header action returns the strip contents as they are; unlike the confirm button, it
        // does not append excluded join users, check the required-person title or write unknown
        // users to the local store.
        header.getButtonPrevNext().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent result = new Intent();
                        ArrayList<PersonInfo> tmpList = new ArrayList<PersonInfo>(
                                displayUserAdapter.getList());
                        result.putParcelableArrayListExtra(RESULT_PERSON_ARRAYLIST, tmpList);
                        result.putExtra("selectTitle", selectTitle);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                        overridePendingTransition(R.anim.in_from_left_half,
                                R.anim.out_of_right);
                    }
                });

        // The container holding all panes is the view that flips during the 3D pane switch.
        final View container = findViewById(R.id.container_fl);

        header.getButtonLast().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View btn) {
                // Disabled until the second half of the flip ends, so a second tap cannot start a
                // flip on top of a running one.
                btn.setEnabled(false);
                final float centerX = container.getWidth() / 2.0f;
                final float centerY = container.getHeight() / 2.0f;
                final Rotate3DAnimation anim;
                // The first half turns the container from 0 to ±90 degrees with acceleration; at
                // 90 degrees it is edge-on, so the fragment swap in onAnimationEnd happens out of
                // sight.
                if (mRotateClockwise) {
                    anim = new Rotate3DAnimation(0, 90, centerX, centerY,
                            ROTATE_3D_DEPTH_Z, true);
                } else {
                    anim = new Rotate3DAnimation(0, -90, centerX, centerY,
                            ROTATE_3D_DEPTH_Z, true);
                }

                // Flipped before the listener runs: after a clockwise 0→90 half the flag is false,
                // so onAnimationEnd builds -90→0, bringing the new pane in from the opposite side
                // like a turning card.
                mRotateClockwise = !mRotateClockwise;

                anim.setDuration(ROTATE_3D_DURATION);
                anim.setFillAfter(true);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Centers are measured again so the second half pivots on the container's
                        // current size.
                        final float centerX = container.getWidth() / 2.0f;
                        final float centerY = container.getHeight() / 2.0f;
                        final Rotate3DAnimation anim;
                        if (mRotateClockwise) {
                            anim = new Rotate3DAnimation(90, 0, centerX,
                                    centerY, ROTATE_3D_DEPTH_Z, false);
                        } else {
                            anim = new Rotate3DAnimation(-90, 0, centerX,
                                    centerY, ROTATE_3D_DEPTH_Z, false);
                        }
                        anim.setDuration(ROTATE_3D_DURATION);
                        anim.setFillAfter(true);
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                btn.setEnabled(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // Index 1 selects the group pane, and the swap is committed before the
                        // second half starts.
                        changeFragments(1, fmanager);

                        container.startAnimation(anim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                container.startAnimation(anim);
            }
        });

        // Same two-half flip as the previous button, but ending in the search pane.
        header.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View btn) {
                btn.setEnabled(false);
                final float centerX = container.getWidth() / 2.0f;
                final float centerY = container.getHeight() / 2.0f;
                final Rotate3DAnimation anim;
                if (mRotateClockwise) {
                    anim = new Rotate3DAnimation(0, 90, centerX, centerY,
                            ROTATE_3D_DEPTH_Z, true);
                } else {
                    anim = new Rotate3DAnimation(0, -90, centerX, centerY,
                            ROTATE_3D_DEPTH_Z, true);
                }

                mRotateClockwise = !mRotateClockwise;

                anim.setDuration(ROTATE_3D_DURATION);
                anim.setFillAfter(true);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final float centerX = container.getWidth() / 2.0f;
                        final float centerY = container.getHeight() / 2.0f;
                        final Rotate3DAnimation anim;
                        if (mRotateClockwise) {
                            anim = new Rotate3DAnimation(90, 0, centerX,
                                    centerY, ROTATE_3D_DEPTH_Z, false);
                        } else {
                            anim = new Rotate3DAnimation(-90, 0, centerX,
                                    centerY, ROTATE_3D_DEPTH_Z, false);
                        }
                        anim.setDuration(ROTATE_3D_DURATION);
                        anim.setFillAfter(true);
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                btn.setEnabled(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // Index 2 (any value other than 1) selects the search pane.
                        changeFragments(2, fmanager);
                        container.startAnimation(anim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                container.startAnimation(anim);
            }
        });
        // Both flip buttons are made visible explicitly after their listeners are set.
        header.getButtonLast().setVisibility(View.VISIBLE);
        header.getButtonNext().setVisibility(View.VISIBLE);

        this.ok_btn = (Button) findViewById(R.id.btn_ok);

        // In community mode the confirm button uses the orange selector background.
        MainType mainType = MainType.getObj();
        if (mainType.isCommunity()) {
            ok_btn.setBackgroundResource(R.drawable.sea_button_selector_orange);
        }

        // Confirm: builds the result from the strip, optionally adds excluded join users, enforces
        // the required-person title, caches unknown users locally, then finishes with RESULT_OK.
        this.ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                ArrayList<PersonInfo> tmpList = new ArrayList<PersonInfo>(
                        displayUserAdapter.getList());
                IUserProvider userProvider = DBHelper.getInstance().getProvider(
                        IUserProvider.class);
                // 是否参与者
                if (isJoinUser) {
                    // For join users, each excluded id above 0 that the local provider knows is
                    // converted and appended after the selected people; duplicates against the
                    // strip are not checked.
                    int size = exceptUserIds.size();
                    for (int i = 0; i < size; i++) {
                        int userId = exceptUserIds.get(i);
                        if (userId > 0) {
                            UserInfoImpl ui = userProvider.getUserById(userId);
                            if (ui != null) {
                                PersonInfo i1 = converToPersonInfoFrom(ui);
                                tmpList.add(i1);
                            }
                        }
                    }
                }

                // When the title is exactly "选择被求助人", an empty result is refused with a toast and
                // the screen stays open.
                if (SelectUserNewActivity.this.selectTitle != null
                        && SelectUserNewActivity.this.selectTitle.equals("选择被求助人")
                        && tmpList.size() < 1) {
                    Toast.makeText(SelectUserNewActivity.this, "你还没有选择被求助人啊", Toast.LENGTH_LONG).show();
                } else {
                    //缓存插入用户
                    if (tmpList != null && tmpList.size() > 0) {
                        // Any returned person missing from the local store is inserted with only
                        // id, name and sex.
                        for (PersonInfo ui : tmpList) {
                            UserInfoImpl userInfoImpl = userProvider.getUserById(ui.getUserId());
                            if (userInfoImpl == null) {
                                userInfoImpl = new UserInfoImpl();
                                userInfoImpl.setUserId(ui.getUserId());
                                userInfoImpl.setUserName(ui.getUserName());
                                userInfoImpl.setSex(ui.getSex());
                                userProvider.updateUser(userInfoImpl);
                            }
                        }
                    }
                    result.putParcelableArrayListExtra(RESULT_PERSON_ARRAYLIST, tmpList);
                    result.putExtra("selectTitle", selectTitle);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                    overridePendingTransition(R.anim.in_from_left_half,
                            R.anim.out_of_right);
                }
            }
        });

        // 展开已选列表
        userListview = (GridView) findViewById(R.id.hlv_selectedusers);

        userListview.setAdapter(displayUserAdapter);

        // Tapping a chosen person removes them, treating the adapter's item id as the user id and
        // the position as the adapter index.
        userListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 取消已选
                selectedUserIds.remove(Integer.valueOf((int) id));
                displayUserAdapter.remove(position);
                displayUserAdapter.notifyDataSetChanged();
                userOrgFragment.updateUserSelectedStatus();
                userGroupFragment.updateUserSelectedStatus();
            }
        });

        // Full-open panel height is 63% of the screen height, for example 1920 × 0.63 = 1209.6,
        // truncated to 1209.
        int sHeight = Util.getWindowSize(this)[1];
        final int destHeight = (int) (sHeight * 0.63);

        // The layout params object is shared by the drag handler and the height animator, which
        // both write lp.height directly; slpHeight keeps the collapsed height as it was when
        // initView ran.
        final ViewGroup.LayoutParams lp = selected_user_container.getLayoutParams();
        final int slpHeight = lp.height;

        // Tapping the dim mask behind an open panel collapses it back to the collapsed height in
        // 300 ms.
        mask_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpenSelectedUserPanel) {
                    isOpenSelectedUserPanel = false;
                    mask_fl.setVisibility(View.GONE);
                    arrow_up_iv.setImageResource(R.drawable.arrow_drop_up);
                    openOrCloseSelectedUserPanel(destHeight, slpHeight, 300);
                }
            }
        });

        // The drag handle resizes the selected panel with the finger and decides on release
        // whether to finish opening or closing.
        open_selectedLayer_rl.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Travel accumulators and the last position reset on each touch-down, so
                        // direction is judged per gesture.
                        xDistance = yDistance = 0f;
                        xLast = event.getX();
                        yLast = event.getY();
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float curX = event.getX();
                        final float curY = event.getY();

                        final float yDirection = curY - yLast;
                        // Total travel per axis since touch-down; the gesture counts as vertical
                        // only while y travel exceeds x travel.
                        xDistance += Math.abs(curX - xLast);
                        yDistance += Math.abs(curY - yLast);
                        xLast = curX;
                        yLast = curY;
                        if (yDistance > xDistance) {// 判断是否为上下滑动
                            if (yDirection < 0) {// 上滑
                                // Steps of 5 px or less are ignored, and the panel grows by half
                                // the finger step: an upward step of 21.7 px adds (int)21.7 × 0.5
                                // = 10.5, truncated to 10 by the compound assignment. Past
                                // destHeight the next step snaps it back to destHeight.
                                if (Math.abs(yDirection) - 5f > 0) {
                                    if (lp.height > destHeight) {
                                        lp.height = destHeight;
                                    } else {
                                        lp.height += (int) Math.abs(yDirection) * 0.5;
                                    }
                                    isMove = true;
                                    selected_user_container.requestLayout();
                                }
                            } else if (yDirection > 0) {// 下滑
                                // Downward drags shrink the panel by half the step and snap back
                                // to slpHeight once it goes below it.
                                if (Math.abs(yDirection) - 5f > 0) {
                                    if (lp.height < slpHeight) {
                                        lp.height = slpHeight;
                                    } else {
                                        lp.height -= (int) Math.abs(yDirection) * 0.5;
                                    }
                                    isMove = true;
                                    selected_user_container.requestLayout();
                                }
                            }
                        }
                        // Moves are consumed so the handle keeps receiving the rest of the
                        // gesture.
                        return true;
                    case MotionEvent.ACTION_UP:

                        // Evaluated as (height > 30% of destHeight and closed) or no move: a tap
                        // toggles the panel, a drag while closed opens it once past 30% (for
                        // example 400 > 1209 × 0.3 = 362.7), and every other drag closes it.
                        if (lp.height > destHeight * 0.3 && !isOpenSelectedUserPanel || !isMove) {
                            if (!isOpenSelectedUserPanel) {// 打开
                                isOpenSelectedUserPanel = true;
                                mask_fl.setVisibility(View.VISIBLE);

                                // Integer arithmetic runs before the float conversion: a 400 px
                                // panel with destHeight 1209 gives 400 × 300 / 1209 = 99 ms.
                                float time = lp.height * 300 / destHeight;

                                arrow_up_iv.setImageResource(R.drawable.abc_arrow_drop_down_black);
                                openOrCloseSelectedUserPanel(lp.height, destHeight, (int) time);
                            } else {// 收起
                                isOpenSelectedUserPanel = false;
                                mask_fl.setVisibility(View.GONE);

                                // Close duration is slpHeight × 300 / lp.height in integer
                                // arithmetic, so a taller panel gets a shorter duration.
                                float time = slpHeight * 300 / lp.height;
                                arrow_up_iv.setImageResource(R.drawable.arrow_drop_up);
                                openOrCloseSelectedUserPanel(lp.height, slpHeight, (int) time);
                            }
                        } else {// 收起
                            isOpenSelectedUserPanel = false;
                            mask_fl.setVisibility(View.GONE);

                            float time = slpHeight * 300 / lp.height;
                            arrow_up_iv.setImageResource(R.drawable.arrow_drop_up);
                            openOrCloseSelectedUserPanel(lp.height, slpHeight, (int) time);
                        }
                        break;
                }
                // Touch-down and touch-up are not consumed, only moves.
                return false;
            }
        });
    }

    /**
     * Touch-tracking state for the drag handle, shared across calls of its onTouch.
     */
    private float xDistance = 0f, yDistance = 0f, xLast = 0f, yLast = 0f;

    /**
     * Animates the selected panel's height from startValue to endValue with deceleration. The
     * fraction divides the animated value by the larger of the two ends; when collapsing,
     * startValue is that larger end, so the formula reduces to startValue × fraction, which equals
     * the animated value itself. When expanding, the evaluator interpolates by the same fraction
     * and lands exactly on endValue when the animated value reaches it.
     */
    private void openOrCloseSelectedUserPanel(int startValue, final int endValue, int durtion) {

        final ViewGroup.LayoutParams lp = selected_user_container.getLayoutParams();

        IntEvaluator mEvaluator = new IntEvaluator();

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        valueAnimator.setDuration(durtion);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // 当前动画值
                float currentValue = (float) animation.getAnimatedValue();

                // The larger end is the divisor, so the fraction reaches 1 at the open height in
                // either direction.
                int totalValue = Math.max(Math.abs(endValue), Math.abs(startValue));

                float fraction = currentValue / totalValue;

                if (startValue > endValue) { // 收起

                    lp.height = (int) (startValue - (startValue - (startValue * fraction)));
                } else { // 展开

                    lp.height = mEvaluator.evaluate(fraction, startValue, endValue);
                }

                // Each frame writes lp.height and requests layout, because changing the params
                // alone does not relayout the view.
                selected_user_container.requestLayout();
            }
        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    /**
     * Switches panes inside one transaction. Index 1 detaches the search pane and shows the group
     * pane, adding it the first time; any other index detaches the group pane and shows the search
     * pane. If the organization pane is already hidden, the same call shows it again instead.
     * Trace: organization visible, group tapped: group added and organization hidden; group tapped
     * again: organization shown, group hidden.
     */
    private void changeFragments(int index, FragmentManager fmanager) {
        FragmentTransaction ft = fmanager.beginTransaction();
        if (index == 1) {
            Fragment spf = fmanager.findFragmentByTag("searchPersonFragment");
            if (spf != null) {
                ft.detach(spf);
            }
            Fragment ugf = fmanager.findFragmentByTag("userGroupFragment");
            if (ugf == null) {
                ft.add(R.id.container_fl, userGroupFragment, "userGroupFragment");
                ft.show(userGroupFragment);
                ft.hide(userOrgFragment);
            } else {
                if (userOrgFragment.isHidden()) {
                    ft.show(userOrgFragment);
                    ft.hide(userGroupFragment);
                } else {
                    // A pane detached by an earlier switch to the other side must be reattached
                    // before it can be shown.
                    if (userGroupFragment.isDetached()) {
                        ft.attach(userGroupFragment);
                    }
                    ft.hide(userOrgFragment);
                    ft.show(userGroupFragment);
                }
            }
        } else {
            Fragment ugf = fmanager.findFragmentByTag("userGroupFragment");
            if (ugf != null) {
                ft.detach(ugf);
            }
            Fragment spf = fmanager.findFragmentByTag("searchPersonFragment");
            if (spf == null) {
                ft.add(R.id.container_fl, searchPersonFragment, "searchPersonFragment");
                ft.show(searchPersonFragment);
                ft.hide(userOrgFragment);
            } else {
                if (userOrgFragment.isHidden()) {
                    ft.show(userOrgFragment);
                    ft.hide(searchPersonFragment);
                } else {
                    if (searchPersonFragment.isDetached()) {
                        ft.attach(searchPersonFragment);
                    }
                    ft.show(searchPersonFragment);
                    ft.hide(userOrgFragment);
                }
            }
        }
        // Committed at once; the caller starts the second flip half right after this.
        ft.commit();
    }

    /**
     * The organization pane first tries to close its search, then handles its own back step; the
     * activity goes back only when both return false. On the other panes back goes straight to the
     * default handling.
     */
    @Override
    public void onBackPressed() {

        if (userOrgFragment != null && userOrgFragment.isVisible()) {
            if (userOrgFragment.dismissSearch() == false
                    && userOrgFragment.onBackPressed() == false) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches profile details for the preselected ids through one roster IQ, skips excluded users,
     * and replaces the strip contents with the result on the UI thread.
     */
    private class LoadPersonTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only inside doInBackground and read in onPostExecute, which runs after
         * doInBackground returns.
         */
        private final ArrayList<PersonInfo> defalutList = new ArrayList<PersonInfo>();

        @Override
        protected void onPostExecute(Void result) {
            // The strip list is replaced, not merged; afterwards the organization and group panes
            // refresh their checked state.
            loading_progressbar.setVisibility(View.GONE);
            displayUserAdapter.setList(defalutList);
            displayUserAdapter.notifyDataSetChanged();

            userOrgFragment.updateUserSelectedStatus();
            userGroupFragment.updateUserSelectedStatus();

            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            XmppManager xm = XmppManager.getInstance();
            // The XMPP manager is prepared before its connection is read.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            XMPPConnection connection = xm.getConnection();

            RosterPacket packet = new RosterPacket();
            packet.isgetuserlistbyuserids = 1;
            // The flag marks the roster request as a lookup by id, and the raw preselected string
            // is sent unparsed.
            packet.userids = defalutUserids;

            // The collector is registered before sending and filters on the packet id, so the
            // matching reply cannot arrive unseen.
            PacketCollector collector = connection
                    .createPacketCollector(new PacketIDFilter(packet
                            .getPacketID()));
            try {
                connection.sendPacket(packet);
                // Waits up to three times the configured reply timeout; a timeout yields null and
                // leaves the list empty.
                IQ result = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout() * 3);

                // Error replies are ignored, leaving the strip empty.
                if (result != null && result.getType() != IQ.IqType.ERROR) {
                    packet = (RosterPacket) result;
                    if (packet.getUsers() != null) {
                        for (UserInfo user : packet.getUsers()) {
                            int userId = user.getUserId();
                            // 过滤已排除的账号
                            if (exceptUserIds.contains(userId)) {
                                continue;
                            }
                            PersonInfo p = new PersonInfo();
                            p.setSort(user.getSort());
                            p.setUserName(user.getUserName());
                            p.setUserId(user.getUserId());
                            p.setTelephone(user.getTelephone());
                            p.setMobile(user.getMobile());
                            p.setAvator(user.getAvatar());
                            p.setPinYin(user.getPinYin());
                            p.setSex(user.getSex());
                            // The public-phone flag is stored as a string by concatenation.
                            p.mobilePhoneIsPublic = user.mobilephoneispublic
                                    + "";
                            defalutList.add(p);
                        }
                    }
                }
            } catch (Exception e) {

                // Any failure while sending or parsing is only logged; onPostExecute still runs
                // with whatever was collected.
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    // The collector is always cancelled so it stops collecting packets from the
                    // connection.
                    collector.cancel();
                }
            }

            return null;
        }
    }

    /**
     * Copies a locally stored user into a PersonInfo, including online state, for the join users
     * the confirm button appends.
     */
    private PersonInfo converToPersonInfoFrom(UserInfoImpl ui) {
        PersonInfo i = new PersonInfo();
        i.setUserId(ui.getUserId());
        i.setUserName(ui.getUserName());
        i.setPinYin(ui.getPinYin());
        i.setSort(ui.getSort());
        i.setTelephone(ui.getTelephone());
        i.setMobile(ui.getMobile());
        i.setOnline(ui.getOnline());
        i.setAvator(ui.getAvatar());
        i.setSex(ui.getSex());
        return i;
    }
}
