/*
 * Shows one meeting's details as a list of typed rows and keeps those rows current. onCreate reads
 * the meeting from the fragment arguments and builds the row adapter, the tag adapter and the tag
 * helper. onCreateView binds the list, registers a broadcast receiver and builds the rows through
 * initView. A pull-down or a list-refresh broadcast starts LoadMeetingDetailTask, guarded by the
 * shared isLoading flag; onLoadDetailFinish then either finishes the activity or rebuilds the rows
 * from the returned meeting. The tag row adds or deletes tags through dialogs that run
 * MeetingTagOperate tasks, whose results come back through updateTagViewlist and
 * deleteTagFromlistView.
 */
package com.cms.activity.community_versign.fragment;

import static com.cms.activity.community_versign.adapter.MeetingBaseInfoAdapter.LAYOUT_TYPE;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.community_versign.MeetingMinutescontentsActivity;
import com.cms.activity.community_versign.SubjectDetailPersonsActivity;
import com.cms.activity.community_versign.adapter.MeetingBaseInfoAdapter;
import com.cms.activity.community_versign.adapter.MeetingBaseInfoAdapter.OnItemContentClickListener;
import com.cms.activity.community_versign.adapter.MeetingBaseInfoAdapter.meetingInfoItem;
import com.cms.activity.community_versign.main.LoadMeetingDetailTask;
import com.cms.activity.community_versign.main.LoadMeetingDetailTask.LoadDetailListener;
import com.cms.activity.fragment.NotificationEventBaseFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.AskTagAdapter.AskTag;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.dialogfragment.DialogTagFragment;
import com.cms.base.widget.dialogfragment.DialogTagFragment.LoadTagType;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is the LoadDetailListener of every reload task it starts, so each task's result
 * arrives in onLoadDetailFinish.
 */
public class MeetingBaseInfoFragment extends NotificationEventBaseFragment implements LoadDetailListener {

    /**
     * Current user's id, read once in onCreate; generateUser compares each member against it so
     * the user's own name is shown first.
     */
    private int iUserId;
    // 会议id
    private long requestId;
    /**
     * Meeting being shown; refreshBaseInfoUi replaces it, and all rows, intents and reload tasks
     * read the current value.
     */
    private MeetingInfoImpl meetingInfoImpl;
    private Context context;
    private FixedPullToRefreshScrollView pull_container_sv;
    private ListView meeting_detail_container;
    private MeetingBaseInfoAdapter mAdapter;
    private LoadMeetingDetailTask loadTask;
    private AskTagAdapter tagAdapter;
    private MeetingTagOperate tagOperate;
    /**
     * Set before a reload task starts and cleared in onLoadDetailFinish, so a pull-down and a
     * broadcast arriving together start only one task.
     */
    private boolean isLoading;// 是否正在加载

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building intents and toasts inside the callbacks below.
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iUserId = XmppManager.getInstance().getUserId();
        // Precondition: the arguments must hold a Serializable MeetingInfoImpl under
        // "meetingInfoImpl", because the next line dereferences it at once.
        meetingInfoImpl = (MeetingInfoImpl) getArguments().getSerializable("meetingInfoImpl");
        requestId = meetingInfoImpl.getConferenceid();
        mAdapter = new MeetingBaseInfoAdapter(getActivity(), meetingInfoImpl);
        tagAdapter = new AskTagAdapter(getActivity());
        // Tags are copied into the tag adapter once here; later changes come only through
        // updateTagViewlist and deleteTagFromlistView.
        if (meetingInfoImpl.getTags() != null) {
            List<SubjectTagInfoImpl> tags = meetingInfoImpl.getTags();
            tagAdapter.setList(converToAdapterTag(tags));
        }
        // Built with the meeting id and this fragment; the add and delete tasks started from the
        // tag dialogs are inner classes of this helper.
        tagOperate = new MeetingTagOperate(getActivity(), requestId, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_base_info, null);
        meeting_detail_container = (ListView) view.findViewById(R.id.meeting_detail_container);
        meeting_detail_container.setAdapter(mAdapter);
        pull_container_sv = (FixedPullToRefreshScrollView) view.findViewById(R.id.pull_container_sv);
        // The receiver is registered with each view, and it reloads details whenever the meeting
        // list refresh action is broadcast.
        getActivity().registerReceiver(changeRequestReceiver, new IntentFilter("ACTION_MEETING_LIST_REFRESH"));
        /**
         * 初始化界面,LAYOUT_TYPE
         */
        mAdapter.clear();
        // initView appends to mAdapter, which lives as long as the fragment, so the clear just
        // above keeps a recreated view from listing every row twice.
        initView();
        /**
         * 事件
         */
        initEvent();
        return view;
    }

    /**
     * 按LAYOUT_TYPE生成详情条目
     */
    private void initView() {
        // 申请人
        List<MeetingUserInfoImpl> requestUsers = meetingInfoImpl.getUsers().get(1);
        // Rows are appended in display order: applicant, title, content, attendees, presenters,
        // state, type, minutes, start time, finish time, tags; each row's LAYOUT_TYPE entry picks
        // its layout in the adapter.
        meetingInfoItem item;
        item = new meetingInfoItem(LAYOUT_TYPE[0], 0, 0);
        item.TitleResId = R.string.subject_detail_info_askpeople;// 申请人
        // Requires the user group fetched with 1 to hold at least one user; only its first entry
        // is shown.
        item.Content = requestUsers.get(0).userName;
        item.textColor = R.color.text_highlight;
        item.time = "2016-11-30 21:00:00";
        mAdapter.add(item);
        item = new meetingInfoItem(LAYOUT_TYPE[4], 0, 0);
        item.TitleResId = R.string.str_meeting_request_title;
        item.Content = meetingInfoImpl.getTitle();
        mAdapter.add(item);
        // Attachment lists are loaded locally from the id string stored on the meeting, once for
        // the content and again for the minutes.
        List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(meetingInfoImpl.getAttachmentids());
        // 内容
        item = new meetingInfoItem(LAYOUT_TYPE[1], 0, 0);
        item.TitleResId = R.string.str_meeting_detail_info_content;// 会议内容
        item.Content = meetingInfoImpl.getContent();
        item.atts = taskAtts;
        mAdapter.add(item);

        // 出席人
        StringBuffer sb = new StringBuffer();
        StringBuffer peopleNum = new StringBuffer();
        List<MeetingUserInfoImpl> relationRequestUsers = meetingInfoImpl.getUsers().get(3);
        // generateUser empties sb and peopleNum on entry, so the same buffers are reused for the
        // presenter row; each row takes its text through toString before they are refilled.
        generateUser(sb, relationRequestUsers, peopleNum);
        item = new meetingInfoItem(LAYOUT_TYPE[2], 0, 0);// 生成出席人的item
        item.TitleResId = R.string.str_meeting_detail_info_partake;// 出席人
        item.Content = sb.toString();
        // userRole is passed as an extra and as the request code when this row is clicked.
        item.userRole = 3;
        item.peopleNum = peopleNum.toString();
        item.textColor = R.color.subject_detial_content;
        mAdapter.add(item);

        // 主持人
        relationRequestUsers = meetingInfoImpl.getUsers().get(2);
        generateUser(sb, relationRequestUsers, peopleNum);
        item = new meetingInfoItem(LAYOUT_TYPE[2], 0, 0);// 生成主持人的item
        item.TitleResId = R.string.str_meeting_detail_info_presenter;// 主持人
        item.Content = sb.toString();
        item.userRole = 2;
        item.textColor = R.color.subject_detial_content;
        item.peopleNum = peopleNum.toString();
        mAdapter.add(item);

        // 会议状态
        item = new meetingInfoItem(LAYOUT_TYPE[7], 0, 0);
        item.TitleResId = R.string.str_meeting_detail_info_state;// 会议状态
        item.Content = MeetingInfoImpl.getMeetingState(meetingInfoImpl.getState()).name;
        item.textColor = R.color.subject_detial_content;
        mAdapter.add(item);

        // 会议类型
        item = new meetingInfoItem(LAYOUT_TYPE[8], 0, 0);
        item.TitleResId = R.string.str_meeting_detail_info_type;// 会议类型
        item.Content = MeetingInfoImpl.getMeetingType(meetingInfoImpl.getType()).name;
        item.textColor = R.color.subject_detial_content;
        mAdapter.add(item);

        taskAtts = LoadAttachments.loadLocalAtts(meetingInfoImpl.getMinutesattids());
        // 会议纪要
        item = new meetingInfoItem(LAYOUT_TYPE[9], 0, 0);
        item.TitleResId = R.string.str_meeting_detail_info_allcontent;
        item.Content = meetingInfoImpl.getMinutescontent();
        item.atts = taskAtts;
        // Opens the minutes editor only when the meeting state is 2 and the current role id is 1
        // or 2. Otherwise a toast explains why; for example, state 1 gives the meeting-not-ended
        // message whatever the role.
        item.onItemContentClickListener = new OnItemContentClickListener() {

            @Override
            public void onItemContentClick(int position, View v, meetingInfoItem info) {
                // 会议结束后才可编写纪要
                if (meetingInfoImpl.getState() == 2) {
                    if (meetingInfoImpl.getCurroleid() == 2 || meetingInfoImpl.getCurroleid() == 1) {// 主持人/发起人才行
                        Intent intent = new Intent();
                        intent.putExtra("type", "meeting");
                        intent.putExtra("id", meetingInfoImpl.getConferenceid());
                        intent.putExtra("attids", meetingInfoImpl.getMinutesattids());
                        intent.putExtra("content", meetingInfoImpl.getMinutescontent());
                        intent.setClass(context, MeetingMinutescontentsActivity.class);
                        startActivity(intent);
                    } else {
                        // One Toast is reused through the toast field, so repeated taps change its
                        // text instead of queuing new toasts.
                        if (toast == null) {
                            toast = Toast.makeText(getActivity(), "暂无权限编写会议纪要", Toast.LENGTH_SHORT);
                        } else {
                            toast.setText("暂无权限编写会议纪要");
                        }
                        toast.show();
                    }
                } else {
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), "会议结束后才可编写会议纪要", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("会议结束后才可编写会议纪要");
                    }
                    toast.show();
                }

            }
        };
        mAdapter.add(item);
        // 下面是时间相关的
        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        // 会议开始时间
        item = new meetingInfoItem(LAYOUT_TYPE[8], 0, 0);
        item.TitleResId = R.string.str_meeting_detail_info_task_start_time;// 会议开始时间
        item.Content = hourAdapter.getDateTime(meetingInfoImpl.getStartdate());
        item.textColor = R.color.subject_detial_content;
        mAdapter.add(item);
        // 会议结束时间
        item = new meetingInfoItem(LAYOUT_TYPE[8], 0, 0);
        item.TitleResId = R.string.str_meeting_detail_info_task_end_time;// 会议结束时间
        item.Content = hourAdapter.getDateTime(meetingInfoImpl.getFinishdate());
        item.textColor = R.color.subject_detial_content;
        mAdapter.add(item);
        // 标签
        item = new meetingInfoItem(LAYOUT_TYPE[3], 0, 0);
        item.TitleResId = R.string.str_ask_detail_info_tag;
        item.tagAdapter = tagAdapter;
        // Tapping a tag asks whether to delete it, and tapping the row content opens the add-tag
        // dialog.
        item.onItemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AskTag tag = tagAdapter.getItem(position);
                showDeleteTagConfirmDialog(tag);
            }
        };

        item.onItemContentClickListener = new OnItemContentClickListener() {

            @Override
            public void onItemContentClick(int position, View v, meetingInfoItem info) {
                showAddTagDialog();
            }
        };
        mAdapter.add(item);
        /**
         * 点击出席人/主持人条目，进入查看人员
         */
        meeting_detail_container.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                meetingInfoItem item = mAdapter.getItem(position);
                // Only the attendee and presenter rows open the people list, and they are
                // recognised by their title resource.
                if (item.LayoutType != LAYOUT_TYPE[6]) {
                    if (item.TitleResId == R.string.str_meeting_detail_info_presenter || item.TitleResId == R.string.str_meeting_detail_info_partake) {// 进入查看出席人员
                        Intent intent = new Intent();
                        intent.putExtra("type", "meeting");
                        intent.putExtra("meetingInfoImpl", meetingInfoImpl);
                        intent.putExtra("itemUserRoleType", item.userRole);
                        intent.setClass(getActivity(), SubjectDetailPersonsActivity.class);
                        // The row's userRole, 3 for attendees or 2 for presenters, also serves as
                        // the request code.
                        startActivityForResult(intent, item.userRole);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                    }
                }
            }
        });
        // The list is refreshed once, after all rows are added.
        mAdapter.notifyDataSetChanged();
    }

    private void initEvent() {

        // 下拉刷新
        pull_container_sv.setOnRefreshListener(new OnRefreshListener2<FixedScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
                // A pull while a load is running starts nothing; that load's onLoadDetailFinish
                // stops the spinner.
                if (!isLoading) {
                    isLoading = true;
                    loadTask = new LoadMeetingDetailTask(meetingInfoImpl, MeetingBaseInfoFragment.this);
                    // Detail loads run on ThreadUtils.THREAD_POOL_EXECUTOR and report to
                    // onLoadDetailFinish.
                    loadTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
            }
        });

    }

    private void showAddTagDialog() {
        // Joins the current tag ids with commas for the dialog; for example, ids 4 and 9 give
        // "4,9". With no tags, ret stays null.
        StringBuffer sb = new StringBuffer();
        String ret = null;
        List<AskTag> tags = tagAdapter.getList();
        if (tags != null && tags.size() > 0) {
            for (AskTag tag : tags) {
                sb.append(tag.tagid).append(",");
            }
        }
        if (sb.length() > 0) {
            // Drops the trailing comma.
            sb.setLength(sb.length() - 1);
            ret = sb.toString();
        }
        DialogTagFragment.getInstance(new DialogTagFragment.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(String name, String id) {
                // Input is rejected only when both name and id are empty; either one alone is
                // enough to start AddTagsTask.
                if (Util.isNullOrEmpty(name) && Util.isNullOrEmpty(id)) {
                    Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Tag tasks go to ThreadUtils.SERIAL_EXECUTOR, while detail loads use the
                    // thread pool.
                    tagOperate.new AddTagsTask(requestId, name, id).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                }
            }
        }, ret, meetingInfoImpl.getConferenceid(), LoadTagType.LOAD_MEETING).show(getChildFragmentManager(), "DialogTagFragment");
    }

    private void showDeleteTagConfirmDialog(final AskTag tag) {
        DialogTitleWithContent.getInstance("提示", "要删除'" + tag.name + "'吗？", new DialogTitleWithContent.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                // Deletes by the tag record id (id, not tagid), the same field
                // deleteTagFromlistView matches later.
                tagOperate.new DeleteTagTask(tag.id).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
            }
        }).show(getFragmentManager(), "DialogFragmentChat");
    }

    /**
     * 刷新详情界面
     */
    public void refreshDetailInfo() {
        // Does nothing until onCreateView has bound the pull container.
        if (pull_container_sv != null) {
            pull_container_sv.setRefreshing();
        }
    }

    /**
     * 转换为适配器使用的标签
     */
    private List<AskTag> converToAdapterTag(List<SubjectTagInfoImpl> tags) {
        // Returns null for null input; otherwise it returns one AskTag per tag, in the same order,
        // each with type 0.
        List<AskTag> taglist = null;
        if (tags == null) {
            return taglist;
        }
        taglist = new ArrayList<AskTag>();
        for (SubjectTagInfoImpl tg : tags) {
            AskTag tag = tagAdapter.new AskTag();
            tag.type = 0;
            tag.id = tg.getId();
            tag.tagid = tg.getTagId();
            tag.name = tg.getName();
            tag.requestid = tg.getObjectid();
            tag.userid = tg.getUserId();
            taglist.add(tag);
        }
        return taglist;
    }

    /**
     * 标签返回结果，刷新标签
     */
    public void updateTagViewlist(List<SubjectTagInfoImpl> result) {
        // The whole tag list is replaced by the result rather than merged with it.
        tagAdapter.clear();
        List<AskTag> listtag = converToAdapterTag(result);
        tagAdapter.setList(listtag);
        tagAdapter.notifyDataSetChanged();
    }

    /** 从listview中删除标签 */
    public void deleteTagFromlistView(int tasktagid) {
        // Ids of zero or less are ignored; otherwise only the first tag whose record id matches is
        // removed, because the loop breaks there.
        if (tasktagid > 0) {
            Iterator<AskTag> it = tagAdapter.getList().iterator();
            while (it.hasNext()) {
                AskTag at = it.next();
                if (at.id == tasktagid) {
                    it.remove();
                    break;
                }
            }
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 生成人员显示文字
     * 
     * @param sb
     * @param users
     * @param peopleNum
     * @return 自己所在的成员，否则为最后遍历的成员
     */
    private MeetingUserInfoImpl generateUser(StringBuffer sb, List<MeetingUserInfoImpl> users, StringBuffer peopleNum) {
        // Sorts users in place by ascending sort value. It then shows the current user if present,
        // otherwise the first user, followed by "等N人" when there is more than one user. Example:
        // three users with the current user second. The first pass writes the first name and
        // "等3人"; the second pass replaces it with the current user's name and breaks. A null list
        // gives "无" with no count.
        sb.setLength(0);
        peopleNum.setLength(0);
        MeetingUserInfoImpl ret = null;
        if (users != null) {// 依据users的sort值，从小到大排序
            Collections.sort(users, new CompareUsers());
            int index = 0;
            for (MeetingUserInfoImpl user : users) {
                // ret falls back to the first sorted user and is replaced only when the current
                // user is found.
                if (index == 0) {
                    ret = user;
                }
                if (user.getUserid() == iUserId) {// 自己在成员中时优先显示自己
                    sb.setLength(0);
                    peopleNum.setLength(0);
                    sb.append(user.userName);
                    if (users.size() > 1) {
                        peopleNum.append("等").append(users.size()).append("人");
                    }
                    ret = user;
                    break;
                } else {
                    // While no match has been found, only the first name written is kept.
                    if (sb.length() == 0) {
                        sb.append(user.userName);
                        peopleNum.setLength(0);
                        if (users.size() > 1) {
                            peopleNum.append("等").append(users.size()).append("人");
                        }
                    }
                }
            }
            // When no name was written, for example with an empty list, "无" is shown and the count
            // is cleared.
            if (sb.length() <= 0) {
                sb.append("无");
                peopleNum.setLength(0);
            }
        } else {
            sb.append("无");
        }
        return ret;
    }

    class CompareUsers implements Comparator<MeetingUserInfoImpl> {
        @Override
        public int compare(MeetingUserInfoImpl lhs, MeetingUserInfoImpl rhs) {
            // Orders by ascending sort value; for example, sort 1 comes before sort 3.
            return lhs.getSort() - rhs.getSort();
        }
    }

    /**
     * 会议有改变的时候，重新加载详情
     */
    private BroadcastReceiver changeRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same guard as the pull-down, so a broadcast that arrives during a load starts
            // nothing.
            if (!isLoading) {
                isLoading = true;
                loadTask = new LoadMeetingDetailTask(meetingInfoImpl, MeetingBaseInfoFragment.this);
                loadTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Paired with the registration in onCreateView. unregisterReceiver throws for a
            // receiver that is not registered, and any exception here is only printed.
            getActivity().unregisterReceiver(changeRequestReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shared by the minutes row's permission and state messages.
     */
    Toast toast = null;

    @Override
    public void onLoadDetailFinish(MeetingInfoImpl result, boolean isFinishActivity) {
        // The spinner is stopped and isLoading cleared before the activity check, so a later pull
        // or broadcast can load again even after a detached result.
        pull_container_sv.onRefreshComplete();
        isLoading = false;
        if (getActivity() == null) {
            return;
        }
        // A finish request closes the screen and broadcasts the list-refresh action instead of
        // updating rows.
        if (isFinishActivity) {
            getActivity().finish();
            getActivity().sendBroadcast(new Intent("ACTION_MEETING_LIST_REFRESH"));
        } else {
            if (result != null) {// 刷新会议详情和标题
                refreshBaseInfoUi(result);
                // Sends the refreshed meeting and its title under ACTION_REFRESH_REQUEST_TITLE so
                // the title can be updated elsewhere.
                Intent intentRefreshTitle = new Intent("ACTION_REFRESH_REQUEST_TITLE");
                intentRefreshTitle.putExtra("meetingInfoImpl", result);
                intentRefreshTitle.putExtra("ACTION_REFRESH_REQUEST_TITLE", result.getTitle());
                getActivity().sendBroadcast(intentRefreshTitle);
            }
        }

    }

    public void refreshBaseInfoUi(MeetingInfoImpl requestInfoImpl) {
        if (requestInfoImpl != null) {
            // A null argument keeps the old meeting and rows. Otherwise the rows are rebuilt from
            // scratch, which also resets the list click listener; tagAdapter is left unchanged
            // here.
            meetingInfoImpl = requestInfoImpl;
            mAdapter.clear();
            initView();
        }
    }
}
