/*
 * Shows the basic-info page of an exchange-meeting record as rows in JiaoLiuHuiDetailAdapter2,
 * inside a pull-to-refresh scroll view. The record arrives as a SubjectInfoImpl in the fragment
 * arguments. A reload can start from a pull-down, an "ACTION_ASK_LIST_REFRESH" broadcast or a
 * matching notification, and all three check and set the shared isLoading flag, which only
 * onLoadDetailFinish clears. A finished load goes through refreshBaseInfoUi, which clears the
 * adapter and rebuilds every row with initView; rows appear only after that first call. Tag adds
 * and deletes are started through ExchangemeetingTagOperate, and the tag row shows the shared
 * tagInfos list, which updateTagViewlist and deleteTagFromlistView edit in place.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cms.activity.CustomTagActivity;
import com.cms.activity.JumPersonalDetail;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.community_versign.SubjectLieXiZheFanYanActivity;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.SubjectDetailAdapter;
import com.cms.adapter.SubjectDetailAdapter2;
import com.cms.adapter.TaskTagAdapter;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.ExchangemeetingdepartInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class JiaoLiuHuiBaseInfoFragment extends CommunityNotificationBaseFragment implements
        LoadExchangemeetingDetailTask.LoadDetailListener {

    /**
     * Request code for CustomTagActivity; onActivityResult treats a result with this code as tags
     * to add. The department picker uses the literal 200, and the person lists use the row's
     * userRole (3 or 4) as their request code.
     */
    public final static int MOS_REQUEST_CODE_TAGS = 1001;

    private FixedPullToRefreshScrollView pull_container_sv;
    private JiaoLiuHuiDetailAdapter2 askBaseInfoAdapter;

    /**
     * True while a LoadExchangemeetingDetailTask started here is running; it is set before each
     * start and cleared only in onLoadDetailFinish, so a second reload request is dropped rather
     * than queued.
     */
    private boolean isLoading;
    private LoadExchangemeetingDetailTask loadTask;

    private SubjectInfoImpl subjectInfoImpl;
    private int iUserId;

    private AskTagAdapter tagAdapter;
    private ExchangemeetingTagOperate tagOperate;
    /**
     * Id of the record the tag tasks act on; refreshBaseInfoUi updates it and passes it on to
     * tagOperate, but only when the new record has a non-null tag list.
     */
    private long requestId;
    private MainType mainType;
    private int moduleid;
    /**
     * Current user's role, computed in initView: 1 if first in user group 1, 2 if first in group
     * 2, otherwise 3. It keeps its old value when the users map is null or empty, and it gates the
     * out-of-time and red-packet rows and is sent as the "myrole" extra.
     */
    private int rolevalue;
    /**
     * User id passed in the arguments under SubjectListFragment.ASK_USERID_KEY; onCreate compares
     * it with the logged-in XMPP user id to decide whether to listen for notifications.
     */
    private int mUserId;

    /**
     * Backing list of the tag row; initTagsView hands this same instance to the row, so in-place
     * edits followed by notifyDataSetChanged update the row without a full rebuild.
     */
    private List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();
    private Context context;
    Toast toast = null;

    private String contentval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        mainType = MainType.getObj();

        // The arguments must carry a serializable "subjectInfoImpl"; if the bundle or that value
        // is null, the following lines throw NullPointerException.
        Bundle bundle = getArguments();
        subjectInfoImpl = (SubjectInfoImpl) bundle.getSerializable("subjectInfoImpl");
        moduleid = bundle.getInt("moduleid", 0);
        // tags ui
        requestId = subjectInfoImpl.getId();

        mUserId = bundle.getInt(SubjectListFragment.ASK_USERID_KEY);
        tagAdapter = new AskTagAdapter(getActivity());
        // Fills tagAdapter with AskTag entries converted from the record's tags; when the record
        // has no tag list this step is skipped.
        if (subjectInfoImpl.getTags() != null) {
            List<SubjectTagInfoImpl> tags = subjectInfoImpl.getTags();
            tagAdapter.setList(converToAdapterTag(tags));
        }
        tagOperate = new ExchangemeetingTagOperate(getActivity(), requestId, this);
        // Registers for notifications only when the id from the arguments matches the logged-in
        // user; the values 23 and the record id cast to int are passed to the base class's
        // setResponseNotification.
        if (mUserId == iUserId) {
            setResponseNotification(new NewNotificationListener() {
                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    onNotificationReceive(info);
                }
            }, true, 23, (int) subjectInfoImpl.getId());
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads the record only when the notification's operate is one of eight edit operations,
     * compared ignoring case; any other operate is ignored. getOperate must not return null. While
     * a load is running the notification is dropped. When the host is a SubjectDetailActivity, it
     * is also told that its parent list needs reloading.
     */
    private void onNotificationReceive(NotificationInfoImpl info) {
        String operate = info.getJsonMessage().getOperate();
        // 判断是否为"当前请求下属性变化">>"重新加载当前请求详细信息"
        if (operate.equalsIgnoreCase("EditTitle")
                || operate.equalsIgnoreCase("EditContent")
                || operate.equalsIgnoreCase("EditUser")
                || operate.equalsIgnoreCase("EditSummarize")
                || operate.equalsIgnoreCase("EditTime")
                || operate.equalsIgnoreCase("EditType")
                || operate.equalsIgnoreCase("SubminSummarize")
                || operate.equalsIgnoreCase("EditTag")) {
            // 刷新请求详情界面
            if (!isLoading) {
                if (getActivity() instanceof SubjectDetailActivity) {
                    ((SubjectDetailActivity) getActivity()).needReloadParentViewList(true);
                }

                isLoading = true;
                loadTask = new LoadExchangemeetingDetailTask(subjectInfoImpl, iUserId, this);
                loadTask.startTask();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for initView, the click listeners and the toast in onActivityResult, all of which
        // run after attachment.
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Only asks the scroll view to show its refreshing state, and does nothing before onCreateView
     * has run.
     */
    public void refreshDetailInfo() {
        if (pull_container_sv != null) {
            pull_container_sv.setRefreshing();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_subject_detail_baseinfo, container, false);

        // The adapter writes its rows straight into this LinearLayout, not into a list view.
        LinearLayout detail_container = (LinearLayout) view.findViewById(R.id.detail_container);
        askBaseInfoAdapter = new JiaoLiuHuiDetailAdapter2(getActivity(), subjectInfoImpl,
                detail_container);
        askBaseInfoAdapter.moduleid = moduleid;
        pull_container_sv = (FixedPullToRefreshScrollView) view.findViewById(R.id.pull_container_sv);
        // Pulling stays disabled until the first refreshBaseInfoUi switches the mode to
        // PULL_FROM_START, so the user cannot pull before any data has been shown.
        pull_container_sv.setMode(PullToRefreshBase.Mode.DISABLED);

        initEvent();
        // Registered together with the view and unregistered in onDestroyView. onLoadDetailFinish
        // itself sends this action when it finishes the activity.
        getActivity().registerReceiver(changeRequestReceiver,
                new IntentFilter("ACTION_ASK_LIST_REFRESH"));

        return view;
    }

    /**
     * Appends every row in a fixed order and expects the adapter to be empty beforehand, which
     * refreshBaseInfoUi ensures by clearing it first. getUsers() must not return null, since
     * several lines below index it without checking.
     */
    private void initView() {
        askBaseInfoAdapter.setRequestInfoImpl(subjectInfoImpl);

        HashMap<Integer, List<SubjectUserInfoImpl>> map = subjectInfoImpl.getUsers();
        if (null != map && map.size() > 0) {
            // Only the first entry of each group counts. For example, if the current user is first
            // in group 2 but only second in group 1, rolevalue becomes 2.
            if (map.get(1) != null && map.get(1).size() > 0
                    && iUserId == map.get(1).get(0).getUserId()) {
                rolevalue = 1;
            } else if (map.get(2) != null && map.get(2).size() > 0
                    && iUserId == map.get(2).get(0).getUserId()) {
                rolevalue = 2;
            } else {
                rolevalue = 3;
            }
        }

        int minPadding = 0;
        // 显示 "主持人"
        List<SubjectUserInfoImpl> requestUsers = subjectInfoImpl.getUsers().get(1);
        SubjectDetailAdapter.AskDetailItem item = new SubjectDetailAdapter.AskDetailItem(
                SubjectDetailAdapter.LAYOUT_TYPE[0], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_host;
        if (requestUsers != null && requestUsers.size() > 0) {
            item.Content = requestUsers.get(0).getUsername();
            item.UserId = requestUsers.get(0).getUserid();
        }
        item.textColor = R.color.text_highlight;

        // The creation date is parsed with milliseconds and re-printed without them; a value that
        // cannot be parsed shows as an empty string.
        item.time = getFormatDate(subjectInfoImpl.getCreatedate(), "yyyy-MM-dd HH:mm:ss");

        // Clicking the host row opens that user's personal page with item.UserId, which keeps its
        // default value when the record has no host.
        item.onItemContentClickListener = new SubjectDetailAdapter.OnItemContentClickListener() {

            @Override
            public void onItemContentClick(int position, View v,
                    SubjectDetailAdapter.AskDetailItem info) {
                int userId = info.UserId;
                JumPersonalDetail personal = new JumPersonalDetail(context);
                personal.jump(userId);
            }
        };

        askBaseInfoAdapter.add(item);
        // 标题

        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[4], minPadding, minPadding);
        item.TitleResId = R.string.str_exchangemeeting_request_title;

        item.Content = subjectInfoImpl.getTitle();

        askBaseInfoAdapter.add(item);

        // 显示内容
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[1], minPadding, minPadding);
        item.TitleResId = R.string.str_meeting_detail_info_content;

        item.Content = subjectInfoImpl.getContent();

        item.atts = subjectInfoImpl.attachmentAtts;
        askBaseInfoAdapter.add(item);

        // Both buffers are reused for the participant and speaker rows. generateUser empties them
        // at its start, and each row copies the text with toString before the next reuse.
        StringBuffer sb = new StringBuffer();
        StringBuffer peopleNum = new StringBuffer();
        // 显示 "参与人"
        List<SubjectUserInfoImpl> relationRequestUsers;
        relationRequestUsers = subjectInfoImpl.getUsers().get(3);
        generateUser(sb, relationRequestUsers, peopleNum);

        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[2], minPadding, minPadding);
        item.TitleResId = R.string.str_exchangemeeting_detail_info_partake;
        item.Content = sb.toString();
        // Group number of this row; the click handler uses it as both the "itemUserRoleType" extra
        // and the request code.
        item.userRole = 3;
        item.peopleNum = peopleNum.toString();
        item.textColor = R.color.text_highlight;
        askBaseInfoAdapter.add(item);

        // 显示 "发言人"
        List<SubjectUserInfoImpl> relationRequestUsers1;
        relationRequestUsers1 = subjectInfoImpl.getUsers().get(4);
        generateUser(sb, relationRequestUsers1, peopleNum);

        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[2], minPadding, minPadding);
        item.TitleResId = R.string.str_exchangemeeting_leader_title;
        item.Content = sb.toString();
        item.userRole = 4;
        item.peopleNum = peopleNum.toString();
        item.textColor = R.color.text_highlight;
        askBaseInfoAdapter.add(item);

        // 分类
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[7], minPadding, minPadding);
        item.TitleResId = R.string.str_exchangemeeting_detail_fenlei;
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(context);
        HashMap<Integer, String> map1 = new HashMap<Integer, String>();
        // Category names come from the download info stored under key 0 and are looked up by the
        // record's type; a missing map or key leaves Content null.
        map1 = sp.getDownloadInfo(0);
        if (null != map1) {
            contentval = map1.get(subjectInfoImpl.getType());
            item.Content = contentval;
        }
        item.textColor = R.color.subject_detial_content;
        askBaseInfoAdapter.add(item);
        // 类型
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[7], minPadding, minPadding);
        item.TitleResId = R.string.subject_ask_detail_info_leixing;
        // isdirect == 1 shows "separate" (participants cannot see each other's speeches); any
        // other value shows "shared".
        if (subjectInfoImpl.isdirect == 1) {
            item.Content = "分别";
            item.time = "(参会者发言彼此不可见)";
        } else {
            item.Content = "共同";
            item.time = "(参会者发言彼此可见)";
        }
        item.textColor = R.color.abc_text_black_color2;
        askBaseInfoAdapter.add(item);
        // 时间
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[7], minPadding, 0);
        item.TitleResId = R.string.str_exchangemeeting_detail_time;
        item.Content = subjectInfoImpl.starttime + " 至 " + subjectInfoImpl.endtime;
        item.textColor = R.color.subject_detial_content;
        askBaseInfoAdapter.add(item);

        // 是否允许超时发言
        if (rolevalue != 3) {
            item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[7], minPadding, minPadding);
            item.TitleResId = R.string.str_exchangemeeting_detail_outoftime;
            String allowOutofTime;
            if (subjectInfoImpl.allowspeakoutoftime == 0) {
                allowOutofTime = "否";
            } else {
                allowOutofTime = "是";
            }

            item.Content = "  " + allowOutofTime;
            askBaseInfoAdapter.add(item);
        }

        // 状态
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[7], minPadding, minPadding);
        item.TitleResId = R.string.str_exchangemeeting_detail_state;
        // The state name comes from getExchangemeetingState; an unknown state leaves Content null
        // instead of throwing.
        item.Content = SubjectInfoImpl.getExchangemeetingState(subjectInfoImpl.getState()) == null ? null
                : SubjectInfoImpl.getExchangemeetingState(subjectInfoImpl.getState()).name;
        askBaseInfoAdapter.add(item);
        //结束反馈发言
        if (requestUsers != null && requestUsers.size() > 0
                && requestUsers.get(0).getUserId() == iUserId) {
            item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[11], minPadding, minPadding);
            item.isextend = subjectInfoImpl.isextend;
            item.expiryday = subjectInfoImpl.expiryday;
            item.isspeak = subjectInfoImpl.isspeak;
            item.smalltitle = subjectInfoImpl.smalltitle;
            item.onItemContentClickListener = new SubjectDetailAdapter.OnItemContentClickListener() {
                @Override
                public void onItemContentClick(int position, View v, SubjectDetailAdapter.AskDetailItem info) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), SubjectLieXiZheFanYanActivity.class);
                    i.putExtra("moduleid", 48);
                    i.putExtra("dataid", (int) subjectInfoImpl.getId());
                    i.putExtra("state", subjectInfoImpl.getState());
                    startActivity(i);
                }
            };
            askBaseInfoAdapter.add(item);
        }

        // 红包
        if (mainType != null && mainType.isCorporateClub() && rolevalue == 1) {
            // 开启红包
            if (subjectInfoImpl.isopenredpacket == 1) {
                item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter2.LAYOUT_TYPE[12], minPadding,
                        minPadding);
                item.textColor = R.color.subject_detial_content;
                item.redpacketmoney = subjectInfoImpl.redpacketmoney;
                item.redpacketpercent = subjectInfoImpl.redpacketpercent;
                item.grabstaretime = subjectInfoImpl.grabstaretime;
                askBaseInfoAdapter.add(item);
            }
        }
        // Rebuilds tagInfos from the record. getTags must be non-null here because the for-each
        // would throw, although refreshBaseInfoUi tolerates null tags before calling this.
        tagInfos.clear();
        List<SubjectTagInfoImpl> originalTags = subjectInfoImpl.getTags();
        TaskTagAdapter t = new TaskTagAdapter(context);
        for (SubjectTagInfoImpl info : originalTags) {
            TaskTagAdapter.TagInfo taginfo = t.new TagInfo();
            taginfo.id = info.getId();
            taginfo.name = info.getName();
            tagInfos.add(taginfo);
        }
        // 标签
        item = initTagsView();
        askBaseInfoAdapter.add(item);

        // The listener is replaced on every rebuild and matches rows by TitleResId. Participant
        // and speaker rows open the persons screen, and company or unit rows open the departments
        // screen with request code 200.
        askBaseInfoAdapter.setOnItemClickListener(new JiaoLiuHuiDetailAdapter2.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                SubjectDetailAdapter.AskDetailItem item = askBaseInfoAdapter.getItem(position);
                if (item.TitleResId == R.string.str_exchangemeeting_detail_info_partake
                        || item.TitleResId == R.string.str_exchangemeeting_leader_title) {
                    Intent intent = new Intent();
                    intent.putExtra("subjectInfoImpl", subjectInfoImpl);
                    intent.putExtra("itemUserRoleType", item.userRole);
                    intent.putExtra("myrole", rolevalue);
                    intent.putExtra("moduleid", moduleid);
                    intent.setClass(getActivity(), JiaoLiuHuiDetailPersonsActivity.class);
                    startActivityForResult(intent, item.userRole);
                    getActivity().overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_of_left_half);
                } else if (item.TitleResId == R.string.str_exchangemeeting_detail_cmpany ||
                        item.TitleResId == R.string.str_exchangemeeting_detail_unit) {
                    Intent i = new Intent();
                    i.putExtra("requestid", subjectInfoImpl.getId());
                    i.putExtra("departInfos", (ArrayList) subjectInfoImpl.departInfos);
                    i.putExtra("subjectInfoImpl", subjectInfoImpl);
                    i.putExtra("myrole", rolevalue);
                    i.putExtra("moduleid", moduleid);
                    i.setClass(getActivity(), JiaoLiuHuiDepartmentsActivity.class);
                    startActivityForResult(i, 200);
                }
            }
        });

    }

    /**
     * Builds the tag row. A click on its content opens the tag picker. A click on a tag asks for
     * confirmation and then runs DeleteTagTask on ThreadUtils.SERIAL_EXECUTOR, the same executor
     * AddTagsTask uses, so the two kinds of tag task are queued on one executor.
     */
    private SubjectDetailAdapter.AskDetailItem initTagsView() {

        SubjectDetailAdapter.AskDetailItem item = new SubjectDetailAdapter.AskDetailItem(
                SubjectDetailAdapter.LAYOUT_TYPE[3], 0, 0);
        item.TitleResId = R.string.str_ask_detail_info_tag;

        item.tags = tagInfos;

        item.onItemContentClickListener = new SubjectDetailAdapter.OnItemContentClickListener() {

            @Override
            public void onItemContentClick(int position, View v,
                    SubjectDetailAdapter.AskDetailItem info) {
                showAddCustomTagActivity();
            }
        };

        item.onTagClickListener = new TaskTagAdapter.OnTagClickListener() {
            @Override
            public void onClick(final TaskTagAdapter.TagInfo info) {

                DialogTitleWithContent.getInstance("提示", "要删除\"" + info.name + "\"吗？",
                        new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                tagOperate.new DeleteTagTask(requestId, info.id).executeOnExecutor(
                                        ThreadUtils.SERIAL_EXECUTOR, new Integer[] {});
                            }
                        }).show(getFragmentManager(),
                        "DialogFragmentChat");
            }
        };

        return item;
    }

    private void showAddCustomTagActivity() {
        // Passes moduleid under the key "module", which differs from the "moduleid" key used by
        // the other screens started here.
        Intent intent = new Intent(getActivity(), CustomTagActivity.class);
        intent.putExtra("module", moduleid);
        startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_of_left_half);
    }

    private void initEvent() {
        // Pull-down first broadcasts "ACTION_REFRESH_HONGBAO" and then starts a reload, unless one
        // is already running. With a null record it sets isLoading but starts no task.
        pull_container_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FixedScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
                if (!isLoading) {
                    Intent i = new Intent("ACTION_REFRESH_HONGBAO");
                    getActivity().sendBroadcast(i);

                    isLoading = true;
                    if (subjectInfoImpl != null) {
                        loadTask = new LoadExchangemeetingDetailTask(subjectInfoImpl, iUserId,
                                JiaoLiuHuiBaseInfoFragment.this);
                        loadTask.startTask();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
            }

        });
        
    }

    /**
     * A null argument is ignored. Otherwise the record is replaced and requestId and tagOperate
     * are updated when the record has tags. Then all rows are cleared and rebuilt, the adapter is
     * notified, and pulling from the top is enabled.
     */
    public void refreshBaseInfoUi(SubjectInfoImpl requestInfoImpl) {
        if (null != requestInfoImpl) {
            subjectInfoImpl = requestInfoImpl;
            // 刷新标签
            if (subjectInfoImpl.getTags() != null) {
                requestId = subjectInfoImpl.getId();
                tagOperate.setRequestId(requestId);
                List<SubjectTagInfoImpl> tags = subjectInfoImpl.getTags();
                tagAdapter.setList(converToAdapterTag(tags));
            }

            askBaseInfoAdapter.clear();

            initView();

            askBaseInfoAdapter.notifyDataSetChanged();

            pull_container_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

    }

    /**
     * Maps a null list to null; otherwise builds one AskTag per tag with type 0, using the tag's
     * object id as requestid.
     */
    private List<AskTagAdapter.AskTag> converToAdapterTag(List<SubjectTagInfoImpl> tags) {
        List<AskTagAdapter.AskTag> taglist;
        if (tags == null) {
            taglist = null;
        } else {
            taglist = new ArrayList<AskTagAdapter.AskTag>();
            for (SubjectTagInfoImpl tg : tags) {
                AskTagAdapter.AskTag tag = tagAdapter.new AskTag();

                tag.type = 0;
                tag.id = tg.getId();
                tag.tagid = tg.getTagId();
                tag.name = tg.getName();
                tag.requestid = tg.getObjectid();
                tag.userid = tg.getUserId();

                taglist.add(tag);
            }
        }
        return taglist;
    }

    /**
     * Reloads the record whenever "ACTION_ASK_LIST_REFRESH" arrives, unless a load is already
     * running.
     */
    private BroadcastReceiver changeRequestReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLoading) {
                isLoading = true;
                loadTask = new LoadExchangemeetingDetailTask(subjectInfoImpl, iUserId,
                        JiaoLiuHuiBaseInfoFragment.this);
                loadTask.startTask();
            }
        }
    };

    /**
     * Appends to tagInfos without clearing it, so passing tags that are already listed shows them
     * twice. result must not be null.
     */
    public void updateTagViewlist(List<SubjectTagInfoImpl> result) {
        TaskTagAdapter t = new TaskTagAdapter(context);
        for (SubjectTagInfoImpl info : result) {
            TaskTagAdapter.TagInfo taginfo = t.new TagInfo();
            taginfo.id = info.getId();
            taginfo.name = info.getName();
            tagInfos.add(taginfo);
        }
        askBaseInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every tag whose id matches. Walking the list backwards keeps the removal from
     * shifting entries the loop has not reached yet. Ids of 0 or below change nothing and do not
     * notify the adapter.
     */
    public void deleteTagFromlistView(int tasktagid) {
        if (tasktagid > 0) {
            for (int i = tagInfos.size() - 1; i >= 0; i--) {
                TaskTagAdapter.TagInfo info = tagInfos.get(i);
                if (info.id == tasktagid) {
                    tagInfos.remove(info);
                }
            }
            askBaseInfoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a data intent is handled. The person screens' request codes (3 and
        // 4) reach no branch here, and every case still falls through to super.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == MOS_REQUEST_CODE_TAGS) {
                String content = data.getStringExtra("content");

                String tagIds = data.getStringExtra("tagids");
                // Adding needs at least one of the typed text ("content") or the chosen tag ids
                // ("tagids"); when both are null or empty, a toast is shown and no task runs.
                if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)) {
                    Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    tagOperate.new AddTagsTask(requestId, content, tagIds).executeOnExecutor(
                            ThreadUtils.SERIAL_EXECUTOR, new String[0]);
                }
            } else if (requestCode == 200) {

                // The departments screen must return "departInfos"; an empty list leaves the
                // record unchanged and skips the refresh.
                departInfos = (ArrayList<ExchangemeetingdepartInfo>) data.getSerializableExtra("departInfos");
                if (departInfos.size() > 0) {
                    if (subjectInfoImpl != null) {
                        subjectInfoImpl.departInfos.clear();
                        subjectInfoImpl.departInfos = departInfos;
                    }
                    refreshBaseInfoUi(subjectInfoImpl);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    ArrayList<ExchangemeetingdepartInfo> departInfos;

    /**
     * Sorts users in place by getSort, ascending, then picks the name to show. If the current user
     * is in the list, their own name wins. Otherwise the first sorted user is shown. Example:
     * sorted users A, B, C with the current user B gives "B" plus "等3人" when isdirect is not 1, or
     * "B" with an empty count when isdirect is 1. Without the current user it gives "A" plus
     * "等3人". An empty list writes "无" and returns null; a null list writes "无" and returns null.
     */
    private SubjectUserInfoImpl generateUser(StringBuffer sb, List<SubjectUserInfoImpl> users,
            StringBuffer peopleNum) {

        sb.setLength(0);
        peopleNum.setLength(0);
        if (users != null) {
            Collections.sort(users, new CompareUsers());
            SubjectUserInfoImpl impl = null;
            int i = 0;
            for (SubjectUserInfoImpl user : users) {
                // 记录第一个user
                if (i == 0) {
                    impl = user;
                }
                // 如果是自己，则把自己显示在第一个，後面是其他人
                if (user.getUserId() == iUserId) {
                    sb.setLength(0);
                    peopleNum.setLength(0);
                    sb.append(user.getUsername());
                    impl = user;
                    if (subjectInfoImpl.isdirect != 1) {

                        if (users.size() > 1) {
                            peopleNum
                                    .append("等")
                                    .append(users.size())
                                    .append("人");
                        }
                    }
                    break;
                } else {
                    if (sb.length() == 0) {
                        sb.append(user.getUsername());
                        peopleNum.setLength(0);
                        if (users.size() > 1) {
                            peopleNum
                                    .append("等")
                                    .append(users.size())
                                    .append("人");
                        }
                    }
                }

            }
            if (0 >= sb.length()) {
                sb.append("无");
                peopleNum.setLength(0);
            }
            return impl;
        }
        sb.append("无");
        return null;
    }

    class CompareUsers implements Comparator<SubjectUserInfoImpl> {

        @Override
        public int compare(SubjectUserInfoImpl lhs, SubjectUserInfoImpl rhs) {
            // Orders users by ascending sort value; equal values compare as 0, so Collections.sort
            // keeps their existing order.
            return lhs.getSort() - rhs.getSort();
        }
    }

    /**
     * 使用输入的时间格式,来格式化传入的时间字符串
     * 
     * @param str 等待格式化的时间
     * @param destPattern 时间格式
     * @return 格式化后的时间
     */
    private String getFormatDate(String str, String destPattern) {
        // The input must match "yyyy-MM-dd HH:mm:ss.SSS". The same formatter is then switched to
        // destPattern for output. A parse failure or null input prints the stack trace and returns
        // the empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String datestr = "";
        try {
            Date d = sdf.parse(str);
            sdf.applyPattern(destPattern);
            datestr = sdf.format(d);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return datestr;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            getActivity().unregisterReceiver(changeRequestReceiver);
        } catch (Exception e) {
            // 接收器可能未注册成功
            e.printStackTrace();
        }
    }

    /**
     * Always ends the refresh indicator and clears isLoading. When isFinishActivity is true, it
     * closes the host activity and broadcasts "ACTION_ASK_LIST_REFRESH". Otherwise a non-null
     * result rebuilds the rows and broadcasts "ACTION_REFRESH_REQUEST_TITLE" with the record and
     * its title. A null result leaves the page unchanged.
     */
    @Override
    public void onLoadDetailFinish(SubjectInfoImpl result, boolean isFinishActivity) {
        pull_container_sv.onRefreshComplete();
        isLoading = false;

        if (isFinishActivity) {
            getActivity().finish();
            // 触发当前用户有针对当前请求的操作界面刷新
            getActivity().sendBroadcast(new Intent("ACTION_ASK_LIST_REFRESH"));
        } else {
            if (result != null) {
                // 刷新方法
                refreshBaseInfoUi(result);
                // 触发更新标题
                Intent intentRefreshTitle = new Intent("ACTION_REFRESH_REQUEST_TITLE");
                intentRefreshTitle.putExtra("subjectInfoImpl", result);
                intentRefreshTitle
                        .putExtra("ACTION_REFRESH_REQUEST_TITLE", result.getTitle());
                getActivity().sendBroadcast(intentRefreshTitle);
            }
        }
    }

}
