/*
 * Shows one help request (a SeekHelpInfoImpl passed in the arguments) as a list of detail rows:
 * requester, title, content with attachments, asked users, leader or reporters, copiers, reply and
 * finish times, work project and tags. initView appends those rows to a SeekHelpBaseInfoAdapter,
 * and refreshBaseInfoUi clears and rebuilds them whenever a LoadSeekHelpDetailTask finishes. A
 * reload can start from a pull-down, from an ACTION_SEEKHELP_LIST_REFRESH broadcast or from a
 * matching notification, and the shared isLoading flag lets only one load run at a time. Tapping a
 * people row opens a person picker with the role value as request code; onActivityResult stores
 * the picked users in the matching selection list and rewrites the row text, and isCanSave
 * compares those lists with the model. Tag rows add and delete tags through SeekHelpTagOperate
 * tasks on a serial executor.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.cms.activity.CustomTagActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.activity.SeekHelpDetailActivity;
import com.cms.activity.SeekHelpDetailPersonsActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.utils.detailtask.SeekHelpDetailTask;
import com.cms.activity.utils.seekhelptask.LoadSeekHelpDetailTask;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.SeekHelpBaseInfoAdapter;
import com.cms.adapter.SeekHelpBaseInfoAdapter.OnItemContentClickListener;
import com.cms.adapter.SeekHelpBaseInfoAdapter.SeekHelpDetailItem;
import com.cms.adapter.TaskTagAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.dialogfragment.DialogTagFragment;
import com.cms.base.widget.dialogfragment.DialogTagFragment.LoadTagType;
import com.cms.base.widget.dialogfragment.DialogTagFragment.OnSubmitClickListener;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpTagInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the LoadSeekHelpDetailListener for every load it starts, so all reload paths end in
 * onLoadSeekHelpDetailFinish.
 */
public class SeekHelpBaseInfoFragment extends NotificationEventBaseFragment implements LoadSeekHelpDetailTask.LoadSeekHelpDetailListener {
    /**
     * Current selection for the FOR_REQUEST role: seeded from the model by initSeekHelpUsers,
     * replaced by the picker result in onActivityResult, and compared with the model in isCanSave.
     */
    private List<SeekHelpUserInfoImpl> beSelectedUsers = new ArrayList<>();
    /**
     * Current copier selection, sorted ascending by getSort when it is seeded from the model.
     */
    private List<SeekHelpUserInfoImpl> copierSelectedUsers = new ArrayList<>();
    /**
     * Current reporter selection; reporters who are also leaders appear only once when the
     * reporter picker is opened.
     */
    private List<SeekHelpUserInfoImpl> reportorSelectedUsers = new ArrayList<>();
    /**
     * Leader users from the model. The picker result does not replace this list, so it only
     * changes when initSeekHelpUsers runs again.
     */
    private List<SeekHelpUserInfoImpl> leaderSelectedUsers = new ArrayList<>();
    /**
     * Backing list of the tag row. initView creates a new list and hands it to the row item, while
     * updateTagViewlist and deleteTagFromlistView change it in place so the row sees their edits.
     */
    private List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList<>();
    private SeekHelpBaseInfoAdapter askBaseInfoAdapter;
    private ListView detail_container_lv;
    private FixedPullToRefreshScrollView pull_container_sv;
    private SeekHelpDetailTask seekHelpDetailTask;
    private SeekHelpInfoImpl helpInfoImpl;
    /**
     * True from the moment a LoadSeekHelpDetailTask starts until onLoadSeekHelpDetailFinish runs.
     * Reload requests that arrive in between are dropped, not queued.
     */
    private boolean isLoading;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so the adapter built in
     * onCreate already gets a non-null context.
     */
    private Context context;

    private AskTagAdapter tagAdapter;
    private SeekHelpTagOperate tagOperate;
    /**
     * iUserId is the signed-in user from XmppManager; mUserId comes from the "userId" argument and
     * is 0 when that argument is absent.
     */
    private int iUserId, mUserId;
    private LoadSeekHelpDetailTask loadTask;

    /**
     * Request code for CustomTagActivity, checked in onActivityResult next to the role-valued
     * request codes.
     */
    public static final int MOS_REQUEST_CODE_TAGS = 1001;

    /**
     * Reads the arguments and builds the adapters before calling super. The arguments must hold a
     * "helpInfoImpl", since it is dereferenced at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        helpInfoImpl = (SeekHelpInfoImpl) bundle.getSerializable("helpInfoImpl");
        askBaseInfoAdapter = new SeekHelpBaseInfoAdapter(context, helpInfoImpl);
        iUserId = XmppManager.getInstance().getUserId();
        mUserId = bundle.getInt("userId");
        // Needs helpInfoImpl to be set first, because the four selection lists are filled from it.
        initSeekHelpUsers();
        // This adapter is not bound to any view here. It only keeps the AskTag list that
        // showAddTagDialog reads the selected tag ids from.
        tagAdapter = new AskTagAdapter(getActivity());
        if (helpInfoImpl.getTags() != null) {
            List<AskTagAdapter.AskTag> tags = converToAdapterTag(helpInfoImpl.getTags());
            tagAdapter.setList(tags);
        }
        // Captures the ask-help id at creation time.
        tagOperate = new SeekHelpTagOperate(getActivity(), helpInfoImpl.getAskHelpId(), this);
        // Paired with the unregister in onDestroy, or with the earlier unregister in
        // onLoadSeekHelpDetailFinish when the activity is finished.
        getActivity().registerReceiver(changeSeekHelpReceiver, new IntentFilter("ACTION_SEEKHELP_LIST_REFRESH"));
        // Subscribes to notifications for this request only when the viewed user is the signed-in
        // user.
        if (mUserId == iUserId) {
            setResponseNotification(new NewNotificationListener() {
                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    SeekHelpBaseInfoFragment.this.onNotificationReceive(info);
                }
            }, true, 15, helpInfoImpl.getAskHelpId());
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads only for the listed operations, compared without regard to case. Any other operation
     * is ignored, and so is a matching one that arrives while a load is running.
     */
    private void onNotificationReceive(NotificationInfoImpl info) {
        String operate = info.getJsonMessage().getOperate();
        if (operate.equalsIgnoreCase("EditUser")
                || operate.equalsIgnoreCase("Reply")
                || operate.equalsIgnoreCase("EditTitle")
                || operate.equalsIgnoreCase("EditContent")
                || operate.equalsIgnoreCase("ChangeState")
                || operate.equalsIgnoreCase("EditTag")
                || operate.equalsIgnoreCase("CloseAskHelp")) {
            if (!isLoading) {
                // Lets the host activity know that its parent list needs reloading as well.
                if (getActivity() instanceof SeekHelpDetailActivity) {
                    ((SeekHelpDetailActivity) getActivity()).needReloadParentViewList(true);
                }
                // The flag is set before the task starts, so a second trigger on the same thread
                // cannot start a parallel load.
                isLoading = true;
                loadTask = new LoadSeekHelpDetailTask(helpInfoImpl, iUserId, this);
                loadTask.startTask();
            }
        }
    }

    /**
     * Each list is cleared first, so calling this again from refreshBaseInfoUi replaces the
     * selections instead of adding duplicates. A role with no users (null) leaves its list empty.
     */
    private void initSeekHelpUsers() {
        beSelectedUsers.clear();
        copierSelectedUsers.clear();
        reportorSelectedUsers.clear();
        leaderSelectedUsers.clear();

        List<SeekHelpUserInfoImpl> freqUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
        if (freqUsers != null) {
            beSelectedUsers.addAll(freqUsers);
        }

        List<SeekHelpUserInfoImpl> creqUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.COPIER.getValue());
        if (creqUsers != null) {
            // Sorts the list returned by getHelpUser in place, then copies it. For example, sort
            // values 5, 2, 9 end up in the order 2, 5, 9.
            Collections.sort(creqUsers, new CompareUsers());
            copierSelectedUsers.addAll(creqUsers);
        }

        List<SeekHelpUserInfoImpl> rcreqUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
        if (rcreqUsers != null) {
            reportorSelectedUsers.addAll(rcreqUsers);
        }
        List<SeekHelpUserInfoImpl> leaderUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.Leader.getValue());
        if (leaderUsers != null) {
            leaderSelectedUsers.addAll(leaderUsers);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept as the Activity so later code can cast it back to Activity for
        // overridePendingTransition.
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        if (seekHelpDetailTask != null) {
            seekHelpDetailTask.cancel(true);
            seekHelpDetailTask.onCancelled();
        }
        // Cancels the running load and calls onCancelled directly as well.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.onCancelled();
        }
        try {
            getActivity().unregisterReceiver(changeSeekHelpReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered when a load result finished the activity.
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pull-down is left enabled when mUserId is 0 (no argument) or equals the signed-in
        // user, and disabled only when another user's id was passed.
        View view = inflater.inflate(R.layout.fragment_seekhelp_detail_baseinfo, container, false);
        detail_container_lv = (ListView) view.findViewById(R.id.ask_detail_container);
        detail_container_lv.setAdapter(askBaseInfoAdapter);
        pull_container_sv = (FixedPullToRefreshScrollView) view.findViewById(R.id.pull_container_sv);
        if (mUserId > 0 && mUserId != iUserId) {
            pull_container_sv.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // initView adds the rows to the adapter bound just above, and initEvent attaches the
        // pull-down listener.
        initView();
        initEvent();
        return view;
    }

    /**
     * Copies each model tag into an AskTag with type 0. A null input gives null, not an empty
     * list. tagAdapter must already exist, because AskTag is an inner class created through it.
     */
    private List<AskTagAdapter.AskTag> converToAdapterTag(List<SeekHelpTagInfoImpl> tags) {
        List<AskTagAdapter.AskTag> taglist;
        if (tags == null) {
            taglist = null;
        } else {
            taglist = new ArrayList<AskTagAdapter.AskTag>();
            for (SeekHelpTagInfoImpl tg : tags) {
                AskTagAdapter.AskTag tag = tagAdapter.new AskTag();
                tag.type = 0;
                tag.id = tg.getId();
                tag.tagid = tg.getTagId();
                tag.name = tg.getName();
                tag.requestid = tg.getAskHelpId();
                tag.userid = tg.getUserId();
                taglist.add(tag);
            }
        }
        return taglist;
    }

    /**
     * Appends rows in a fixed order and never clears the adapter, so a second call must come after
     * askBaseInfoAdapter.clear(), as in refreshBaseInfoUi. Which rows appear depends on
     * MainType.isPersonalCommmunity and PersonalConfig.isPersonalVersion.
     */
    private void initView() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Converts 1dp to pixels with rounding: a density of 2.0 gives (int)2.5 = 2, and a density
        // of 3.0 gives (int)3.5 = 3.
        int midPadding = (int) (1.0f * outMetrics.density + 0.5);
        int minPadding = 0;

        MainType mainType = MainType.getObj();

        // 提醒
        int alertflag = helpInfoImpl.getAlertflag();
        String msg = helpInfoImpl.getAlerttext();
        SeekHelpDetailItem item;
        // The alert row is built only when the alert text is non-empty, and it is added only
        // outside the personal community.
        if (!Util.isNullOrEmpty(msg)) {
            item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[6], minPadding, minPadding);
            item.alertText = helpInfoImpl.getAlerttext();
            item.alertFlag = helpInfoImpl.getAlertflag();
            if (!mainType.isPersonalCommmunity()) {
                askBaseInfoAdapter.add(item);
            }
        }

        // 求助人
        final List<SeekHelpUserInfoImpl> reqUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
        // The requester row is added in both modes; only its title changes.
        item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[0], minPadding, minPadding);

        if (mainType.isPersonalCommmunity()) {
            item.TitleResId = R.string.str_seekhelp_detail_info_submiter;
        } else {
            item.TitleResId = R.string.str_seek_detail_info_people;
        }

        // Shows the first REQUEST user, or an empty string when there is none.
        item.Content = (reqUsers != null && reqUsers.size() > 0) ? reqUsers.get(0).getUserName() : "";
        item.textColor = R.color.text_highlight;
        // If the create date cannot be parsed as yyyy-MM-dd HH:mm:ss, getFormatDate returns an
        // empty time.
        item.time = getFormatDate(helpInfoImpl.getCreatedate(), "yyyy-MM-dd HH:mm:ss");
        // Tapping the requester opens MainActivity with CLEAR_TOP when the requester is the
        // signed-in user, and that user's PersonalDetailActivity otherwise. A user id of 0 (no
        // requester) does nothing.
        item.onItemContentClickListener = new SeekHelpBaseInfoAdapter.OnItemContentClickListener() {
            @Override
            public void onItemContentClick(int position, View v, SeekHelpDetailItem info) {
                int userId = 0;
                if (reqUsers != null && reqUsers.size() > 0) {
                    userId = reqUsers.get(0).getUserid();
                }
                if (userId != 0) {
                    if (userId == iUserId) {
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, PersonalDetailActivity.class);
                        intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userId);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                    }
                }
            }
        };
        askBaseInfoAdapter.add(item);

        // 标题
        item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[4], minPadding, minPadding);
        if (mainType.isPersonalCommmunity()) {
            item.TitleResId = R.string.str_seekhelp_detail_info_title;
        } else {
            item.TitleResId = R.string.str_seek_detail_info_title;
        }
        item.Content = helpInfoImpl.getTitle();
        askBaseInfoAdapter.add(item);

        // 求助内容
        String askAttids = helpInfoImpl.getAttachmentids();
        // Attachments are looked up locally from the request's attachment id string.
        List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(askAttids);
        item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[1], midPadding, minPadding);

        if (mainType.isPersonalCommmunity()) {
            item.TitleResId = R.string.str_seekhelp_detail_info_content;
        } else {
            item.TitleResId = R.string.str_seek_detail_info_askcontent;
        }
        item.Content = helpInfoImpl.getContents();
        item.atts = taskAtts;
        askBaseInfoAdapter.add(item);

        // 被求助人
        StringBuffer rrsb = new StringBuffer();
        StringBuffer rrrpeopleNum = new StringBuffer();
        // Fills rrsb with the name to show and rrrpeopleNum with the count suffix, preferring the
        // signed-in user when they are in the list.
        generateUser(rrsb, beSelectedUsers, rrrpeopleNum);

        item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[2], minPadding, minPadding);
        item.TitleResId = R.string.str_seek_detail_info_askedpeople;
        item.Content = rrsb.toString();
        item.userRole = SeekHelpUserRole.FOR_REQUEST;
        item.peopleNum = rrrpeopleNum.toString();
        item.textColor = R.color.text_highlight;

        // The asked-users row is added only outside the personal community.
        if (!mainType.isPersonalCommmunity()) {
            askBaseInfoAdapter.add(item);
        }

        // 第一负责人
        StringBuffer rsb = new StringBuffer();
        StringBuffer rpeopleNum = new StringBuffer();
        SeekHelpUserInfoImpl reqUser = reqUsers != null && reqUsers.size() > 0 ? reqUsers.get(0) : null;
        SeekHelpUserInfoImpl firstResponsorUser = generateReportor(rsb, leaderSelectedUsers, reportorSelectedUsers, rpeopleNum);
        // Because && binds tighter than ||, the row is built when there is a leader or reporter,
        // or when the signed-in user is the requester. In the second case the requester still gets
        // a row, showing 无, that opens the picker.
        if (firstResponsorUser != null || reqUser != null && iUserId == reqUser.getUserid()) {
            item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[2], minPadding, minPadding);
            item.TitleResId = R.string.str_seek_detail_info_reportorpeople;
            item.Content = rsb.toString();
            item.userRole = SeekHelpUserRole.REPORTOR;
            item.peopleNum = rpeopleNum.toString();
            item.textColor = R.color.text_highlight;

            if (!mainType.isPersonalCommmunity()) {
                askBaseInfoAdapter.add(item);
            }
        }

        // 抄送人
        StringBuffer sb = new StringBuffer();
        StringBuffer peopleNum = new StringBuffer();
        SeekHelpUserInfoImpl cbUser = generateUser(sb, copierSelectedUsers, peopleNum);
        // Same rule as the reporter row. Unlike the reporter row, the copier row is added in both
        // modes, with a different title in the personal community.
        if (cbUser != null || reqUser != null && iUserId == reqUser.getUserid()) {
            item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[2], minPadding, minPadding);
            if (mainType.isPersonalCommmunity()) {
                item.TitleResId = R.string.str_seekhelp_detail_info_partake;
            } else {
                item.TitleResId = R.string.str_seek_detail_info_copierpeople;

            }
            item.Content = sb.toString();
            item.userRole = SeekHelpUserRole.COPIER;
            item.peopleNum = peopleNum.toString();
            item.textColor = R.color.text_highlight;

            askBaseInfoAdapter.add(item);
        }

        // Picks the picker role from the tapped row's TitleResId. The picker gets the whole
        // request plus the current selection for that role.
        detail_container_lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SeekHelpDetailItem item = askBaseInfoAdapter.getItem(position);
                // The alert row opens nothing.
                if (item.LayoutType == SeekHelpBaseInfoAdapter.LAYOUT_TYPE[6])
                    return;

                Intent intent = new Intent();
                intent.putExtra("helpInfoImpl", helpInfoImpl);
                ArrayList<SeekHelpUserInfoImpl> selectedUsers = null;
                if (item.TitleResId == R.string.str_seek_detail_info_askedpeople) {
                    //被求助人
                    intent.putExtra("helpUserRole", SeekHelpUserRole.FOR_REQUEST);
                    // The cast holds because the field starts as an ArrayList and the picker
                    // result is stored as an ArrayList too.
                    selectedUsers = (ArrayList<SeekHelpUserInfoImpl>) beSelectedUsers;
                } else if (item.TitleResId == R.string.str_seek_detail_info_copierpeople
                        || item.TitleResId == R.string.str_seekhelp_detail_info_partake) {
                    //抄送人
                    intent.putExtra("helpUserRole", SeekHelpUserRole.COPIER);
                    selectedUsers = (ArrayList<SeekHelpUserInfoImpl>) copierSelectedUsers;
                } else if (item.TitleResId == R.string.str_seek_detail_info_reportorpeople) {
                    //第一负责人
                    intent.putExtra("helpUserRole", SeekHelpUserRole.REPORTOR);

                    // Builds a fresh list: every leader first, marked with isLeader = true on the
                    // shared objects, then every reporter who is not a leader. For example,
                    // leaders [A] and reporters [A, B] give [A(leader), B].
                    ArrayList<SeekHelpUserInfoImpl> users = (ArrayList<SeekHelpUserInfoImpl>) reportorSelectedUsers;
                    selectedUsers = new ArrayList<SeekHelpUserInfoImpl>();
                    selectedUsers.clear();
                    List<SeekHelpUserInfoImpl> leaderUsers = leaderSelectedUsers;
                    if (leaderUsers != null && leaderUsers.size() > 0) {
                        for (SeekHelpUserInfoImpl info : leaderUsers) {
                            info.isLeader = true;
                        }
                        selectedUsers.addAll(leaderUsers);
                    }
                    SeekHelpUserInfoImpl info;
                    for (int i = 0; i < users.size(); i++) {
                        info = users.get(i);
                        if (!isLeader(info)) {
                            selectedUsers.add(info);
                        }
                    }
                }
                intent.putExtra("selectedUsers", selectedUsers);
                intent.setClass(getActivity(), SeekHelpDetailPersonsActivity.class);
                // The role value is the request code, which is how onActivityResult knows which
                // selection to replace.
                startActivityForResult(intent, item.userRole.getValue());
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        // 回答时间
        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        // Both times are shortened to minute precision by getFormatDate (an empty string when
        // parsing fails) before Adapter00HourTo24Hour reformats them.
        item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[5], 0, 0);
        item.TitleResId = R.string.str_replay_time;
        item.timeReply = hourAdapter.getDateTime(getFormatDate(helpInfoImpl.getReplydate()));
        item.timeComplete = hourAdapter.getDateTime(getFormatDate(helpInfoImpl.getFinishdate()));
        if (!mainType.isPersonalCommmunity()) {
            askBaseInfoAdapter.add(item);
        }
        // The work project row exists only outside the personal version.
        if (!PersonalConfig.getInstance().isPersonalVersion()) {
            // 工作项目
            item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[8], minPadding, minPadding);
            item.TitleResId = R.string.str_workproject;
            item.categoryid = helpInfoImpl.categoryid;
            item.categoryname = helpInfoImpl.categoryname;
            item.projectid = helpInfoImpl.projectid;
            item.projecttitle = helpInfoImpl.projecttitle;
            item.projectInfos = helpInfoImpl.getProjectInfos();
            item.rank = helpInfoImpl.rank;
            //判断被求助人
            List<SeekHelpUserInfoImpl> users = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
            if (users != null && users.size() > 0) {
                for (SeekHelpUserInfoImpl impl : users) {
                    if (impl.getUserid() == iUserId) {
                        item.canClickWorkproject = false;
                    }
                }
            }
            //判断负责人
            List<SeekHelpUserInfoImpl> Leaders = helpInfoImpl.getHelpUser(SeekHelpUserRole.Leader.getValue());
            if (Leaders != null && Leaders.size() > 0) {
                for (SeekHelpUserInfoImpl impl : Leaders) {
                    if (impl.getUserid() == mUserId) {
                        item.canClickWorkproject = true;
                    }
                }
            }
            List<SeekHelpUserInfoImpl> reportors = helpInfoImpl.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
            if (reportors != null && reportors.size() > 0) {
                for (SeekHelpUserInfoImpl impl : reportors) {
                    if (impl.getUserid() == mUserId) {
                        item.canClickWorkproject = false;
                    }
                }
            }
            //判断抄送人
            List<SeekHelpUserInfoImpl> copiers = helpInfoImpl.getHelpUser(SeekHelpUserRole.COPIER.getValue());
            if (copiers != null && copiers.size() > 0) {
                for (SeekHelpUserInfoImpl impl : copiers) {
                    if (impl.getUserid() == iUserId) {
                        item.canClickWorkproject = false;
                    }
                }
            }
            // A closed request (getIsClose() == 1) always blocks the project click, because this
            // check runs last.
            if (helpInfoImpl.getIsClose() == 1) {
                item.canClickWorkproject = false;
            }
            askBaseInfoAdapter.add(item);
        }

        //标签
        item = new SeekHelpDetailItem(SeekHelpBaseInfoAdapter.LAYOUT_TYPE[3], minPadding, minPadding);
        item.TitleResId = R.string.str_worktask_taskdetail_task_tag;
        // A new list each time, so rows from an earlier build keep their own list while the new
        // tag row shares this field.
        tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();
        // A null tag list from the model is treated as empty, so the tag row is still shown.
        List<SeekHelpTagInfoImpl> originalTags = helpInfoImpl.getTags() != null ? helpInfoImpl.getTags() : new ArrayList<SeekHelpTagInfoImpl>();
        TaskTagAdapter taskTagAdapter = new TaskTagAdapter(context);
        for (SeekHelpTagInfoImpl info : originalTags) {
            TaskTagAdapter.TagInfo taginfo = taskTagAdapter.new TagInfo();
            taginfo.id = info.getId();
            taginfo.name = info.getName();
            tagInfos.add(taginfo);
        }

        item.tags = tagInfos;
        // Tapping a tag asks for confirmation and then deletes it through a DeleteTagTask. The
        // serial executor runs tag operations one at a time, in submit order.
        item.onTagClickListener = new TaskTagAdapter.OnTagClickListener() {
            @Override
            public void onClick(final TaskTagAdapter.TagInfo info) {
                DialogTitleWithContent.getInstance("提示"
                        , "要删除\"" + info.name + "\"吗？"
                        , new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        tagOperate.new DeleteTagTask(info.id).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                    }
                }).show(getFragmentManager(), "DialogFragmentChat");
            }
        };
        // Tapping the tag row's content opens CustomTagActivity; its result is handled in the
        // MOS_REQUEST_CODE_TAGS branch of onActivityResult.
        item.onItemContentClickListener = new OnItemContentClickListener() {
            @Override
            public void onItemContentClick(int position, View v, SeekHelpDetailItem info) {
                showAddCustomTagActivity();
            }
        };
        askBaseInfoAdapter.add(item);

        askBaseInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by user id against leaderSelectedUsers. A null user or an empty leader list gives
     * false.
     */
    private boolean isLeader(SeekHelpUserInfoImpl userInfo) {
        boolean isLeader = false;
        if (userInfo == null) return isLeader;

        List<SeekHelpUserInfoImpl> leaderUsers = leaderSelectedUsers;
        if (leaderUsers == null || leaderUsers.size() <= 0) return isLeader;


        SeekHelpUserInfoImpl info;
        for (int i = 0; i < leaderUsers.size(); i++) {
            info = leaderUsers.get(i);
            if (userInfo.getUserid() == info.getUserid()) {
                isLeader = true;
                break;
            }
        }

        return isLeader;
    }

    /**
     * Only pull-down reloads; pull-up does nothing. While a load is running the pull starts
     * nothing, and the running load's finish callback ends the refresh indicator.
     */
    private void initEvent() {
        pull_container_sv.setOnRefreshListener(new OnRefreshListener2<FixedScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
                if (!isLoading) {
                    isLoading = true;
                    loadTask = new LoadSeekHelpDetailTask(helpInfoImpl, iUserId, SeekHelpBaseInfoFragment.this);
                    loadTask.startTask();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
            }
        });
    }

    /**
     * Does nothing before onCreateView has built the pull view.
     */
    public void refreshDetailInfo() {
        if (pull_container_sv != null) {
            pull_container_sv.setRefreshing();
        }
    }

    /**
     * Module 15 is the same value onCreate passes when subscribing to notifications.
     */
    private void showAddCustomTagActivity() {
        Intent intent = new Intent(getActivity(), CustomTagActivity.class);
        intent.putExtra("module", 15);
        startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    /**
     * Joins the current tag ids with commas and drops the trailing comma; ids 3 and 7 give "3,7".
     * With no tags the preset is null.
     */
    private void showAddTagDialog() {
        StringBuffer sb = new StringBuffer();
        List<AskTagAdapter.AskTag> tags = tagAdapter.getList();
        if (tags != null && tags.size() > 0) {
            for (AskTagAdapter.AskTag tag : tags) {
                sb.append(tag.tagid).append(",");
            }
        }
        String ret = null;
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
            ret = sb.toString();
        }

        DialogTagFragment.getInstance(new OnSubmitClickListener() {

            @Override
            public void onSubmitClick(String content, String tagIds) {
                // Empty input in both the typed content and the picked ids is refused with a
                // toast; otherwise the tags are added on the serial executor.
                if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)) {
                    Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    tagOperate.new AddTagsTask(helpInfoImpl.getAskHelpId(), content, tagIds)
                            .executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                }
            }

        }, ret, helpInfoImpl.getAskHelpId(), LoadTagType.LOAD_SEEKHELP).show(getChildFragmentManager()
                , "DialogTagFragment");
    }

    /**
     * Same confirm-then-delete path as the tag row's click listener, but for an AskTag.
     */
    private void showDeleteTagConfirmDialog(final AskTagAdapter.AskTag tag) {
        DialogTitleWithContent.getInstance("提示"
                , "要删除'" + tag.name + "'吗？"
                , new DialogTitleWithContent.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                tagOperate.new DeleteTagTask(tag.id).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
            }
        }).show(getFragmentManager(), "DialogFragmentChat");
    }

    /**
     * Refills tagInfos in place, not with a new list, because the tag row item holds this exact
     * list. result must be non-null. The closing broadcast also reaches this fragment's own
     * receiver, which starts a reload unless one is already running.
     */
    public void updateTagViewlist(List<SeekHelpTagInfoImpl> result) {
        tagInfos.clear();
        TaskTagAdapter taskTagAdapter = new TaskTagAdapter(context);
        for (SeekHelpTagInfoImpl info : result) {
            TaskTagAdapter.TagInfo taginfo = taskTagAdapter.new TagInfo();
            taginfo.id = info.getId();
            taginfo.name = info.getName();
            tagInfos.add(taginfo);
        }
        askBaseInfoAdapter.notifyDataSetChanged();
        getActivity().sendBroadcast(new Intent("ACTION_SEEKHELP_LIST_REFRESH"));
    }

    /**
     * Walks backwards so that removals do not shift the entries still to be checked; every entry
     * with that id is removed. Ids of 0 or below change nothing and send no broadcast.
     */
    public void deleteTagFromlistView(int tasktagid) {
        if (tasktagid > 0) {
            TaskTagAdapter.TagInfo info;
            for (int i = tagInfos.size() - 1; i >= 0; i--) {
                info = tagInfos.get(i);
                if (info.id == tasktagid) {
                    tagInfos.remove(info);
                }
            }
            askBaseInfoAdapter.notifyDataSetChanged();
            getActivity().sendBroadcast(new Intent("ACTION_SEEKHELP_LIST_REFRESH"));
        }
    }


    /**
     * Returns true only if the signed-in user is the requester or an asked user and the selection
     * for the given role differs from the model. The local iUserId is read again from XmppManager
     * and shadows the field.
     */
    public boolean isCanSave(int requestCode) {
        int userRole = -1;
        int iUserId = XmppManager.getInstance().getUserId();

        List<SeekHelpUserInfoImpl> users = helpInfoImpl.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
        if (users != null) {
            for (SeekHelpUserInfoImpl user : users) {
                if (user.getUserid() == iUserId) {
                    userRole = SeekHelpUserRole.REQUEST.getValue();
                    break;
                }
            }
        }

        users = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
        if (users != null) {
            for (SeekHelpUserInfoImpl user : users) {
                if (user.getUserid() == iUserId) {
                    userRole = SeekHelpUserRole.FOR_REQUEST.getValue();
                    break;
                }
            }
        }

        // Users who are neither requester nor asked user can never save.
        if (userRole == -1) return false;


        if (requestCode == SeekHelpUserRole.COPIER.getValue()) {// 如果是抄送人
            List<SeekHelpUserInfoImpl> oldCopierslist = helpInfoImpl.getHelpUser(SeekHelpUserRole.COPIER.getValue());
            if (oldCopierslist != null && oldCopierslist.size() > 0) {
                // 比较新旧抄送列表
                if (copierSelectedUsers == null) {
                    copierSelectedUsers = new ArrayList<SeekHelpUserInfoImpl>();
                }
                // A size mismatch or any new id missing from the old list means a change, so order
                // is ignored. For example, old [1, 2] against new [2, 1] is unchanged, while old
                // [1, 2] against new [1, 3] is changed.
                if (copierSelectedUsers.size() != oldCopierslist.size()) {
                    return true;
                }
                for (SeekHelpUserInfoImpl user : copierSelectedUsers) {
                    boolean f = isInOldCopiers(user.getUserid(), oldCopierslist);
                    if (!f) {
                        return true;
                    }
                }
            } else {
                if (copierSelectedUsers != null && copierSelectedUsers.size() > 0) {
                    return true;
                }
            }
        } else if (requestCode == SeekHelpUserRole.FOR_REQUEST.getValue()) {// 如果是被求助人
            // users now holds the FOR_REQUEST list read above, and only the first old user is
            // compared with the first new one. An empty new selection, or a null old list, reports
            // no change.
            if (beSelectedUsers != null && beSelectedUsers.size() > 0) {
                SeekHelpUserInfoImpl oldRequester;
                if (users != null) {
                    oldRequester = users.size() > 0 ? users.get(0) : new SeekHelpUserInfoImpl();
                    SeekHelpUserInfoImpl user = beSelectedUsers.get(0);
                    if (oldRequester.getUserid() != user.getUserid()) {
                        return true;
                    }
                }
            }
        } else if (requestCode == SeekHelpUserRole.REPORTOR.getValue()) {// 如果是负责人
            // Same set comparison as the copier branch, applied to the reporters.
            List<SeekHelpUserInfoImpl> oldReportorslist = helpInfoImpl.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
            if (oldReportorslist != null && oldReportorslist.size() > 0) {
                if (reportorSelectedUsers == null) {
                    reportorSelectedUsers = new ArrayList<SeekHelpUserInfoImpl>();
                }
                if (reportorSelectedUsers.size() != oldReportorslist.size()) {
                    return true;
                }
                for (SeekHelpUserInfoImpl user : reportorSelectedUsers) {
                    boolean f = isInOldCopiers(user.getUserid(), oldReportorslist);
                    if (!f) {
                        return true;
                    }
                }
            } else {
                if (reportorSelectedUsers != null && reportorSelectedUsers.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the whole list without stopping early; true if any old user has the id.
     */
    private boolean isInOldCopiers(int newUserId, List<SeekHelpUserInfoImpl> oldUsers) {
        boolean isIn = false;
        for (SeekHelpUserInfoImpl u : oldUsers) {
            if (u.getUserid() == newUserId) {
                isIn = true;
            }
        }
        return isIn;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SeekHelpUserInfoImpl> getNewBeUsers() {
        return beSelectedUsers;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SeekHelpUserInfoImpl> getNewCopiersUsers() {
        return copierSelectedUsers;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results are passed straight to super.
        if (resultCode == Activity.RESULT_OK) {
            // For the three role codes the picked list replaces the selection, and the row shows
            // userName plus "等N人" when more than one user was picked. For example, userName "Li"
            // with userCount 3 shows "Li" and "等3人"; a count of 0 shows 无.
            List<SeekHelpUserInfoImpl> templist = new ArrayList<SeekHelpUserInfoImpl>();
            templist.clear();

            if (requestCode == SeekHelpUserRole.COPIER.getValue()) {
                //抄送人
                String displayUserNames = data.getStringExtra("displayUserNames");
                int titleResId = R.string.str_seek_detail_info_copierpeople;
                copierSelectedUsers = (ArrayList<SeekHelpUserInfoImpl>) data.getSerializableExtra("selectedUsers");
                String userName = data.getStringExtra("userName");
                int count = data.getIntExtra("userCount", 0);
                if (count > 0) {
                    updateViewItemContent(titleResId, userName, count > 1 ? "等" + count + "人" : "");
                } else {
                    updateViewItemContent(titleResId, "无", "");
                }
                templist.addAll(copierSelectedUsers);
            } else if (requestCode == MOS_REQUEST_CODE_TAGS) {
                // Refuses a result that has neither content nor tag ids. The return here also
                // skips super.onActivityResult.
                String content = data.getStringExtra("content");
                String tagIds = data.getStringExtra("tagids");
                if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)) {
                    Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                tagOperate.new AddTagsTask(helpInfoImpl.getAskHelpId(), content, tagIds)
                        .executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
            } else if (requestCode == SeekHelpUserRole.FOR_REQUEST.getValue()) {
                //被求助人
                String displayUserNames = data.getStringExtra("displayUserNames");
                int titleResId = R.string.str_seek_detail_info_askedpeople;
                beSelectedUsers = (ArrayList<SeekHelpUserInfoImpl>) data.getSerializableExtra("selectedUsers");
                String userName = data.getStringExtra("userName");
                int count = data.getIntExtra("userCount", 0);
                if (count > 0) {
                    updateViewItemContent(titleResId, userName, count > 1 ? "等" + count + "人" : "");
                } else {
                    updateViewItemContent(titleResId, "无", "");
                }
                templist.addAll(beSelectedUsers);
            } else if (requestCode == SeekHelpUserRole.REPORTOR.getValue()) {
                //第一负责人
                String displayUserNames = data.getStringExtra("displayUserNames");
                int titleResId = R.string.str_seek_detail_info_reportorpeople;
                reportorSelectedUsers = (ArrayList<SeekHelpUserInfoImpl>) data.getSerializableExtra("selectedUsers");
                String userName = data.getStringExtra("userName");
                int count = data.getIntExtra("userCount", 0);

                // The picker's leaders are not read back, so the 负责人 suffix depends on the leaders
                // from the model.
                if (leaderSelectedUsers != null && leaderSelectedUsers.size() > 0) {
                    userName += "(负责人)";
                }
                if (count > 0) {
                    updateViewItemContent(titleResId, userName, count > 1 ? "等" + count + "人" : "");
                } else {
                    updateViewItemContent(titleResId, "无", "");
                }
                templist.addAll(reportorSelectedUsers);

            } else if (requestCode == 6000) {
                ArrayList<TaskProjectInfo> projectInfos = data.getParcelableArrayListExtra("projects");
                if (projectInfos != null && projectInfos.size() > 0) {
                    if (projectInfos.size() == 1) {
                        helpInfoImpl.projectid = projectInfos.get(0).getProjectid();
                    } else {
                        StringBuffer sb1 = new StringBuffer();
                        for (int i = 0; i < projectInfos.size(); i++) {
                            if (i == 0) {
                                sb1.append(projectInfos.get(i).getProjectid());
                            } else {
                                sb1.append(",").append(projectInfos.get(i).getProjectid());
                            }
                        }
                        helpInfoImpl.projectid = sb1.toString();
                    }
                }

                NetManager netManager = new NetManager(getActivity());
                String url = "/AskHelp/EditProjectJson";
                HashMap<String, String> params = new HashMap<>();
                params.put("id", "" + helpInfoImpl.getAskHelpId());
                params.put("projectIds", "" + helpInfoImpl.projectid);
                // Posts the request id and project ids. Only a positive result shows the server
                // message and broadcasts ACTION_REFRESH_Seek_BASEINFO; other results are silently
                // ignored.
                netManager.post("", url, params, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                        if (res.getResult() > 0) {
                            Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction("ACTION_REFRESH_Seek_BASEINFO");
                            intent.putExtra("page", 0);
                            intent.putExtra("helpInfoImpl", helpInfoImpl);
                            // The project list is written onto helpInfoImpl before sendBroadcast.
                            helpInfoImpl.setProjectInfos(projectInfos);
                            getActivity().sendBroadcast(intent);
                        }
                    }
                });
            }
        }
        // Reached for every result except the empty-tag case, including results that are not
        // RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the model, rebuilds the selections and the AskTag list, then clears the adapter
     * before initView appends the rows again. Without the clear every row would appear twice.
     */
    public void refreshBaseInfoUi(SeekHelpInfoImpl helpInfoImpl) {
        this.helpInfoImpl = helpInfoImpl;
        initSeekHelpUsers();
        if (helpInfoImpl.getTags() != null) {
            List<AskTagAdapter.AskTag> tags = converToAdapterTag(helpInfoImpl.getTags());
            tagAdapter.setList(tags);
            tagAdapter.notifyDataSetChanged();
        }
        askBaseInfoAdapter.clear();
        initView();
        askBaseInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Updates only the first row whose title matches; with no match it just notifies the adapter.
     */
    public void updateViewItemContent(int resTitleId, String value, String count) {
        List<SeekHelpDetailItem> lists = askBaseInfoAdapter.getList();
        for (SeekHelpDetailItem item : lists) {
            if (item.TitleResId == resTitleId) {
                item.Content = value;
                item.peopleNum = count;
                break;
            }
        }
        askBaseInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first row with that title, or null.
     */
    public SeekHelpDetailItem getAskDetailItem(int resTitleId) {
        List<SeekHelpDetailItem> lists = askBaseInfoAdapter.getList();
        SeekHelpDetailItem item = null;
        for (SeekHelpDetailItem item1 : lists) {
            if (item1.TitleResId == resTitleId) {
                item = item1;
                break;
            }
        }
        return item;
    }

    /**
     * With leaders, shows the first leader and a suffix of "(负责人)", or "(负责人)等N人" where N =
     * leaders + reporters (1 leader and 2 reporters give "(负责人)等3人"). Without leaders, shows the
     * signed-in user if among the reporters, else the first reporter, with "等N人" when N > 1. No
     * one found gives 无 and a null return. When users is null the leaders are not looked at.
     */
    private SeekHelpUserInfoImpl generateReportor(StringBuffer sb, List<SeekHelpUserInfoImpl> leaders, List<SeekHelpUserInfoImpl> users, StringBuffer peopleNum) {
        sb.setLength(0);
        peopleNum.setLength(0);
        SeekHelpUserInfoImpl user = null;
        int index;

        if (users != null) {
            if (leaders != null || users != null) {
                int sizeReportor = 0;
                if (users != null) {
                    sizeReportor = users.size();
                }
                if (leaders != null && leaders.size() > 0) {//有负责人，只显示负责人
                    index = 0;
                    int sizeAll = leaders.size() + sizeReportor;
                    for (SeekHelpUserInfoImpl leader : leaders) {
                        if (index == 0) {
                            user = leader;
                        }
                        index += 1;
                    }
                    sb.setLength(0);
                    peopleNum.setLength(0);
                    sb.append(user.getUserName());
                    if (sizeAll > 1) {
                        peopleNum.append("(负责人)等").append(sizeAll).append("人");
                    } else {
                        peopleNum.append("(负责人)");
                    }

                } else {//没有负责人
                    if (users.size() > 0) {
                        index = 0;
                        for (SeekHelpUserInfoImpl reportor : users) {
                            if (index == 0) {
                                user = reportor;
                            }
                            if (reportor.getUserid() == iUserId) {
                                user = reportor;
                                break;
                            }
                            index += 1;
                        }
                        sb.setLength(0);
                        peopleNum.setLength(0);
                        sb.append(user.getUserName());

                        if (sizeReportor > 1) {
                            peopleNum.append("等").append(sizeReportor).append("人");
                        }
                    }

                    if (sb.length() <= 0) {
                        sb.append("无");
                        peopleNum.setLength(0);
                    }

                }
            }

        } else {
            sb.append("无");
        }
        return user;
    }

    /**
     * Shows the signed-in user if present, else the first user, and adds "等N人" with the full list
     * size when N > 1. For example, users with ids [5, 9] and iUserId 9 give B's name, "等2人", and
     * return B. A null or empty list gives 无 and null.
     */
    private SeekHelpUserInfoImpl generateUser(StringBuffer sb, List<SeekHelpUserInfoImpl> users, StringBuffer peopleNum) {
        sb.setLength(0);
        peopleNum.setLength(0);
        SeekHelpUserInfoImpl user = null;
        if (users != null && users.size() > 0) {
            for (SeekHelpUserInfoImpl user1 : users) {
                if (user1.getUserid() == iUserId) {
                    sb.setLength(0);
                    peopleNum.setLength(0);
                    sb.append(user1.getUserName());
                    user = user1;
                    if (users.size() > 1) {
                        peopleNum.append("等").append(users.size()).append("人");
                    }
                    break;
                } else if (sb.length() == 0) {
                    peopleNum.setLength(0);
                    sb.append(user1.getUserName());
                    user = user1;
                    if (users.size() > 1) {
                        peopleNum.append("等").append(users.size()).append("人");
                    }
                }
            }
            if (sb.length() <= 0) {
                sb.append("无");
                peopleNum.setLength(0);
            }
        } else {
            sb.append("无");
        }
        return user;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss and returns yyyy-MM-dd HH:mm, dropping the seconds. Any exception
     * is printed, and the result stays "".
     */
    private String getFormatDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String datestr = "";
        try {
            Date d = sdf.parse(str);
            sdf.applyPattern("yyyy-MM-dd HH:mm");
            datestr = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datestr;
    }

    /**
     * Same parse as above with a caller-chosen output pattern; failure still yields "".
     */
    private String getFormatDate(String str, String destPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String datestr = "";
        try {
            Date d = sdf.parse(str);
            sdf.applyPattern(destPattern);
            datestr = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datestr;
    }

    /**
     * Orders users ascending by getSort: sort values 2 and 5 give -3, so the user with 2 comes
     * first.
     */
    class CompareUsers implements Comparator<SeekHelpUserInfoImpl> {
        @Override

        public int compare(SeekHelpUserInfoImpl lhs, SeekHelpUserInfoImpl rhs) {
            return (lhs.getSort() - rhs.getSort());
        }
    }

    /**
     * Reacts to every ACTION_SEEKHELP_LIST_REFRESH broadcast, including the ones this fragment
     * sends from the tag methods, and starts a reload unless one is already running.
     */
    private BroadcastReceiver changeSeekHelpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLoading) {
                isLoading = true;
                loadTask = new LoadSeekHelpDetailTask(helpInfoImpl, iUserId, SeekHelpBaseInfoFragment.this);
                loadTask.startTask();
            }
        }
    };

    /**
     * Always ends the refresh indicator and clears isLoading first, so a later trigger can load
     * again. A null result without finishing only resets that state.
     */
    @Override
    public void onLoadSeekHelpDetailFinish(SeekHelpInfoImpl result, boolean isFinishActivity) {
        pull_container_sv.onRefreshComplete();
        isLoading = false;
        if (isFinishActivity) {
            getActivity().finish();
            // The receiver is unregistered before the list-refresh broadcast, so this fragment
            // does not start a reload of its own. It is also why onDestroy tolerates a second
            // unregister.
            getActivity().unregisterReceiver(changeSeekHelpReceiver);
            getActivity().sendBroadcast(new Intent("ACTION_SEEKHELP_LIST_REFRESH"));
        } else if (result != null) {
            // Rebuilds every row from the fresh model, then broadcasts the result and its title to
            // the other listeners.
            refreshBaseInfoUi(result);
            Intent intentRefreshTitle = new Intent("ACTION_REFRESH_Seek_BASEINFO");
            intentRefreshTitle.putExtra("helpInfoImpl", result);
            intentRefreshTitle.putExtra("ACTION_REFRESH_SEEK_TITLE", result.getTitle());
            getActivity().sendBroadcast(intentRefreshTitle);
        }
    }
}
