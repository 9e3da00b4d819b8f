/*
 * Shows the details of one subject as a stack of rows that SubjectDetailAdapter2 draws into the
 * layout's container, and rebuilds them whenever the subject is reloaded. onCreate reads the
 * subject and module id from the arguments. onCreateView binds the adapter, disables pull-down and
 * registers a list-refresh receiver. initView turns the subject, its users keyed by role and its
 * tags into rows. A reload can come from pull-down, from that broadcast, or from an edit
 * notification when the current user is the asker. Each reload starts a LoadSubjectDetailTask
 * guarded by isLoading, and onLoadDetailFinish feeds the result back through refreshBaseInfoUi.
 * Tag edits go through SubjectTagOperate and change the shared tagInfos list in place.
 */
package com.cms.activity.community_versign.fragment;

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
import com.cms.activity.community_versign.LoadSubjectDetailTask;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.community_versign.SubjectDetailPersonsActivity;
import com.cms.activity.community_versign.SubjectLieXiZheFanYanActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.fragment.SubjectTagOperate;
import com.cms.activity.utils.Adapter00HourTo24Hour;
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
import com.cms.xmpp.packet.model.LiveInfo;
import com.cms.xmpp.packet.model.SubjectUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements LoadDetailListener so that every LoadSubjectDetailTask this fragment starts reports
 * back to onLoadDetailFinish.
 */
public class SubjectBaseInfoFragment extends CommunityNotificationBaseFragment implements LoadSubjectDetailTask.LoadDetailListener {

    /**
     * Request code for CustomTagActivity. The persons screen uses the row's userRole (2 or 3) as
     * its request code, so onActivityResult can tell the two apart and handles only this one.
     */
    public static final int MOS_REQUEST_CODE_TAGS = 1001;

    /**
     * Created in onCreateView with the layout's detail_container. initView, refreshBaseInfoUi and
     * the tag update methods all need it, so none of them may run before the view exists.
     */
    private SubjectDetailAdapter2 askBaseInfoAdapter;

    /**
     * The subject being shown. Each successful reload replaces it in refreshBaseInfoUi, and later
     * load tasks are built from the current value.
     */
    private SubjectInfoImpl subjectInfoImpl;

    /**
     * Subject id taken once in onCreate. It is used for the tag operations and stays the same
     * after reloads replace subjectInfoImpl.
     */
    private long requestId;

    private int iUserId;//获取当前登录人id

    /**
     * Compared with iUserId in onCreate: edit notifications are subscribed to only when the two
     * ids match.
     */
    private int mUserId;//获取返回数据中登录人的id

    /**
     * Module id from the arguments. Values 23, 29 and 35 change labels and add or drop rows
     * throughout initView, and the id is also passed on to the screens this fragment opens.
     */
    private int moduleid;

    /**
     * Receives AskTag copies of the subject's tags in onCreate and in refreshBaseInfoUi. It is
     * also the outer instance needed to create each AskTag.
     */
    private AskTagAdapter tagAdapter;

    /**
     * Built with this fragment and the subject id. It runs the add and delete tag tasks started
     * from the tag row and from onActivityResult.
     */
    private SubjectTagOperate tagOperate;

    /**
     * The tag row gets this same list object in initTagsView. Clearing and refilling it in place
     * and then notifying the adapter therefore updates the row without building it again.
     */
    private List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();

    /**
     * Starts in DISABLED mode and switches to PULL_FROM_START on the first refreshBaseInfoUi, so
     * pull-down works only once data has been shown.
     */
    private FixedPullToRefreshScrollView pull_container_sv;

    /**
     * 主要用于上下拉的刷新
     */
    private boolean isLoading;

    /**
     * The last load task started, whichever trigger started it. onDestroy cancels it.
     */
    private LoadSubjectDetailTask loadTask;

    /**
     * Set in onAttach. Used for toasts, JumPersonalDetail and the tag adapters, and cast to
     * SubjectDetailActivity when a live video is clicked.
     */
    private Context context;// 上下文

    /**
     * Worked out again on each initView from the users map. If the map is null or has no matching
     * entry, the value from the previous build is kept. It is passed to the persons screen as
     * "myrole" and gates the red-packet row.
     */
    private int rolevalue;//1，创建者 2，主持人 3，参与人

    /**
     * Type name looked up by type id in the map returned by getDownloadInfo(0). Used only for the
     * club-style main types.
     */
    private String contentval;

    /**
     * Main type object read once in onCreate. Its flags decide between the club-style and the
     * default row layouts.
     */
    private MainType mainType;

    /**
     * Everything here happens before super.onCreate. The arguments must hold a "subjectInfoImpl"
     * entry, because requestId and the initial tags are read from it straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        mainType = MainType.getObj();
        Bundle bundle = getArguments();
        subjectInfoImpl = (SubjectInfoImpl) bundle.getSerializable("subjectInfoImpl");
        moduleid = bundle.getInt("moduleid", 0);
        requestId = subjectInfoImpl.getId();
        mUserId = bundle.getInt(SubjectListFragment.ASK_USERID_KEY);

        // The tag adapter is filled from the argument subject before any view exists. A subject
        // with null tags leaves the adapter untouched.
        tagAdapter = new AskTagAdapter(getActivity());
        if (subjectInfoImpl.getTags() != null) {
            List<SubjectTagInfoImpl> tags = subjectInfoImpl.getTags();
            tagAdapter.setList(converToAdapterTag(tags));
        }
        tagOperate = new SubjectTagOperate(getActivity(), requestId, this);

        // Only the user whose id came back in the arguments as the asker subscribes to
        // notifications. The subscription uses the fixed value 23 and the subject id cast to int,
        // and it routes each notification to onNotificationReceive.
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
     * Reloads the subject only for the listed edit operations, compared case-insensitively, so
     * "edittitle" matches "EditTitle". Any other operation is ignored. If a load is already
     * running, a matching notification is dropped rather than queued.
     */
    private void onNotificationReceive(NotificationInfoImpl info) {
        String operate = info.getJsonMessage().getOperate();
        if (operate.equalsIgnoreCase("EditTitle") || operate.equalsIgnoreCase("EditContent") || operate.equalsIgnoreCase("EditUser") || operate.equalsIgnoreCase("EditSummarize") || operate.equalsIgnoreCase("EditTime") || operate.equalsIgnoreCase("EditType") || operate.equalsIgnoreCase("SubminSummarize")
                || operate.equalsIgnoreCase("EditTag") ) {
            if(!isLoading) {
                // Before reloading, tells the hosting SubjectDetailActivity that its parent list
                // needs reloading. Any other host activity is skipped.
                if(getActivity() instanceof SubjectDetailActivity){
    				((SubjectDetailActivity)getActivity()).needReloadParentViewList(true);
    			} 
                // isLoading is set before the task starts, so a second trigger that arrives before
                // onLoadDetailFinish starts no second task.
                isLoading = true;
                loadTask = new LoadSubjectDetailTask(subjectInfoImpl, iUserId, this);
                loadTask.startTask();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Public hook that puts the pull container into its refreshing state. It does nothing until
     * onCreateView has set pull_container_sv.
     */
    public void refreshDetailInfo() {
        if (pull_container_sv != null) {
            pull_container_sv.setRefreshing();
        }
    }

    /**
     * initView is not called here: this fragment adds rows only through refreshBaseInfoUi. The
     * receiver registered here is unregistered in onDestroyView, so it lives as long as the view
     * does.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subject_detail_baseinfo, container, false);

        LinearLayout detail_container = (LinearLayout) view.findViewById(R.id.detail_container);
        askBaseInfoAdapter = new SubjectDetailAdapter2(getActivity(), subjectInfoImpl, detail_container);
        askBaseInfoAdapter.moduleid = moduleid;

        pull_container_sv = (FixedPullToRefreshScrollView) view.findViewById(R.id.pull_container_sv);
        // Pull-down stays off until refreshBaseInfoUi has drawn the first set of rows.
        pull_container_sv.setMode(PullToRefreshBase.Mode.DISABLED);

        initEvent();
        getActivity().registerReceiver(changeRequestReceiver, new IntentFilter("ACTION_ASK_LIST_REFRESH"));
        return view;
    }

    /**
     * Appends rows to the adapter in the order they should appear and works out rolevalue along
     * the way. Users are read from the map by role key: 1 is the asker, 2 the host and 3 the
     * copied people. Callers clear the adapter first, because this method only adds.
     */
    private void initView() {
        askBaseInfoAdapter.setRequestInfoImpl(subjectInfoImpl);
        HashMap<Integer, List<SubjectUserInfoImpl>> map;
        // For club-style main types the role is only ever 1 or 3. It is 1 when the first user
        // under key 1 is the current user, and key 2 is never checked.
        if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo() || mainType.isWeiLing() || mainType.isJinpu_qiyexinxiku() || mainType.isJinpu_xueYuan()) {
            int a = 1;
            map = subjectInfoImpl.getUsers();
            if (map != null) {
                List<SubjectUserInfoImpl> list = map.get(a);
                if (list != null && list.size() > 0) {
                    SubjectUserInfoImpl imp = list.get(0);
                    int id = imp.getUserId();
                    if (iUserId == id) {
                        rolevalue = 1;
                    } else {
                        rolevalue = 3;
                    }
                }
            }
        } else {
            // Default types check key 1, then key 2, against the first user of each list. For
            // example, with iUserId 7, key 1 holding user 5 and key 2 holding user 7, rolevalue
            // becomes 2.
            map = subjectInfoImpl.getUsers();
            if (map != null && map.size() > 0) {
                if (map.get(1) != null && map.get(1).size() > 0 && iUserId == map.get(1).get(0).getUserId()) {
                    rolevalue = 1;
                } else if (map.get(2) != null && map.get(2).size() > 0 && iUserId == map.get(2).get(0).getUserId()) {
                    rolevalue = 2;
                } else {
                    rolevalue = 3;
                }
            }
        }
        // In module 29, counts the key-3 users whose state is 2. If every one of them has that
        // state, count equals size on the last pass and the activity's menu is hidden. With three
        // users all in state 2, this happens when i is 2.
        if (moduleid == 29) {
            if (subjectInfoImpl.getUsers() != null && subjectInfoImpl.getUsers().size() > 0) {
                int count = 0;
                int size = subjectInfoImpl.getUsers(3).size();
                for (int i = 0; i < size; i++) {
                    SubjectUserInfo info = (SubjectUserInfo) subjectInfoImpl.getUsers(3).get(i);
                    if (info.getUserState() == 2) {
                        count++;
                    }
                    if (count == size) {
                        ((SubjectDetailActivity) getActivity()).HideMenu();
                    }
                }
            }
        }

        // The first asker is shown in the initiator row. The same list is used below to check
        // whether the current user is the asker.
        List<SubjectUserInfoImpl> requestUsers = map != null ? map.get(1) : null;
        int Padding0dp = 0;
        // Initiator row. Clicking its content opens the personal detail screen for the UserId
        // stored on the item.
        SubjectDetailAdapter.AskDetailItem item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[0], Padding0dp, Padding0dp);
        item.TitleResId = moduleid == 35 ? R.string.consult_detail_initiator : R.string.subject_detail_info_askpeople;
        if (requestUsers != null && requestUsers.size() > 0) {
            item.Content = requestUsers.get(0).getUsername();
            item.UserId = requestUsers.get(0).getUserid();
        }
        item.textColor = R.color.text_highlight;
        // Turns the creation date from its millisecond-precision form into one without
        // milliseconds. An unparseable value gives an empty time.
        item.time = getFormatDate(subjectInfoImpl.getCreatedate(), "yyyy-MM-dd HH:mm:ss");
        item.onItemContentClickListener = new SubjectDetailAdapter.OnItemContentClickListener() {
            @Override
            public void onItemContentClick(int position, View v, SubjectDetailAdapter.AskDetailItem info) {
                int userId = info.UserId;
                JumPersonalDetail personalDetail = new JumPersonalDetail(context);
                personalDetail.jump(userId);
            }
        };
        askBaseInfoAdapter.add(item);
        // Module 29 also shows the launching company. Clicking it opens ShowWebViewActivity with
        // moduleid 110 and the enterprise id when that id is positive, and shows a toast
        // otherwise.
        if (moduleid == 29) {
            item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[0], Padding0dp, Padding0dp);
            item.TitleResId = R.string.subject_detail_info_faqicompany;
            subjectInfoImpl.getLaunchdepartid();
            item.Content = subjectInfoImpl.getLaunchdepartname();
            item.textColor = R.color.text_highlight;
            item.onItemContentClickListener = new SubjectDetailAdapter.OnItemContentClickListener() {
                @Override
                public void onItemContentClick(int position, View v, SubjectDetailAdapter.AskDetailItem info) {
                    if (subjectInfoImpl.launchenterpriseid > 0) {
                        Intent ii = new Intent();
                        ii.putExtra("moduleid", 110);
                        ii.putExtra("id", subjectInfoImpl.launchenterpriseid);
                        ii.setClass(getActivity(), ShowWebViewActivity.class);
                        startActivity(ii);
                    } else {
                        Toast.makeText(context, "暂时没有展示空间", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            askBaseInfoAdapter.add(item);
        }
        // Title row, with its label chosen by module: 29, 35 or any other.
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[4], Padding0dp, Padding0dp);
        if (moduleid == 29) {
            item.TitleResId = R.string.discuss_detail_info_title;
        } else if (moduleid == 35) {
            item.TitleResId = R.string.consult_detail_info_title;
        } else {
            item.TitleResId = R.string.subject_detail_info_title;
        }

        item.Content = subjectInfoImpl.getTitle();
        askBaseInfoAdapter.add(item);
        // Content row. It carries the content attachments together with the text.
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[1], Padding0dp, Padding0dp);

        if (moduleid == 29) {
            item.TitleResId = R.string.discuss_detail_askcontent;
        } else if (moduleid == 35) {
            item.TitleResId = R.string.consult_detail_askcontent;
        } else {
            item.TitleResId = R.string.subject_detail_askcontent;
        }

        item.Content = subjectInfoImpl.getContent();
        item.atts = subjectInfoImpl.attachmentAtts;
        askBaseInfoAdapter.add(item);
        // generateUser empties both buffers at the start of each call. Each row therefore has to
        // read sb and peopleNum before the next call overwrites them.
        StringBuffer sb = new StringBuffer();
        StringBuffer peopleNum = new StringBuffer();
        // Module 29 adds the receiving company row. Its click is handled by the shared item
        // listener at the end, which matches it by title resource.
        if (moduleid == 29) {
            item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[10], Padding0dp, Padding0dp);
            item.TitleResId = R.string.subject_detail_info_receivecompany;
            item.Content = subjectInfoImpl.getPartakedepartname();
            item.textColor = R.color.subject_detial_content;
            askBaseInfoAdapter.add(item);
        }
        List<SubjectUserInfoImpl> relationRequestUsers = map != null ? map.get(3) : null;
        // Fills the copied-people row from key 3. For example, a peopleNum of "等4人" with 2 read
        // and 2 unread gives "等4人(已读2人,未读2人)".
        generateUser(sb, relationRequestUsers, peopleNum);
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[2], Padding0dp, Padding0dp);
        if (moduleid == 35) {
            item.TitleResId = R.string.consult_detail_recipient;
        } else {
            item.TitleResId = R.string.subject_detail_info_copypeople;
        }
        item.Content = sb.toString();
        // userRole 3 is passed to the persons screen both as an extra and as the request code when
        // this row is clicked.
        item.userRole = 3;
        item.peopleNum = peopleNum.toString() + "(已读" + subjectInfoImpl.readusersnum + "人,未读" + subjectInfoImpl.unreadusersnum + "人)";
        item.textColor = R.color.text_highlight;
        askBaseInfoAdapter.add(item);

        // The host row, built from key 2 with userRole 2, appears only for non-club main types.
        if (!(mainType.isCorporateClub() || mainType.isCorporateClubYiSuo() || mainType.isJinpu_xueYuan() || mainType.isJinpu_qiyexinxiku() || mainType.isWeiLing())) {
            List<SubjectUserInfoImpl> relationRequestUsers1 = map != null ? map.get(2) : null;
            generateUser(sb, relationRequestUsers1, peopleNum);
            item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[2], Padding0dp, Padding0dp);
            item.TitleResId = R.string.subject_detail_info_zhuchiren;
            item.Content = sb.toString();
            item.userRole = 2;
            item.textColor = R.color.subject_detial_content;
            item.peopleNum = peopleNum.toString();
            askBaseInfoAdapter.add(item);
        }

        String c;
        // State row. Modules 29 and 35 take the name from getShangTanSubjectState, and all others
        // from getSubjectState. A state with no match gives null content. The row is built in
        // every case but added only when the module is not 23.
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[7], Padding0dp, Padding0dp);
        if (moduleid == 29) {
            item.TitleResId = R.string.discuss_ask_detail_info_state;
            c = SubjectInfoImpl.getShangTanSubjectState(subjectInfoImpl.getState()) == null ? null : SubjectInfoImpl.getShangTanSubjectState(subjectInfoImpl.getState()).name;
            item.Content = c;
        } else if (moduleid == 35) {
            item.TitleResId = R.string.consult_ask_detail_info_state;
            c = SubjectInfoImpl.getShangTanSubjectState(subjectInfoImpl.getState()) == null ? null : SubjectInfoImpl.getShangTanSubjectState(subjectInfoImpl.getState()).name;
            item.Content = c;
        } else {
            item.TitleResId = R.string.subject_ask_detail_info_state;
            c = SubjectInfoImpl.getSubjectState(subjectInfoImpl.getState()) == null ? null : SubjectInfoImpl.getSubjectState(subjectInfoImpl.getState()).name;
            item.Content = c;
        }
        item.textColor = R.color.subject_detial_content;
        if (moduleid != 23) {
            askBaseInfoAdapter.add(item);
        }
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[8], Padding0dp, Padding0dp);
        item.TitleResId = R.string.subject_ask_detail_info_leibie;
        // Type row. These club types take the name from the downloaded map, and all other types
        // from getSubjectType. CorporateClubYiSuo then recomputes it below, falling back to the
        // map when getSubjectType has no match.
        if (mainType.isCorporateClub() || mainType.isJinpu_xueYuan() || mainType.isJinpu_qiyexinxiku() || mainType.isWeiLing()) {
            SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(context);
            HashMap<Integer, String> type_map = new HashMap<>();
            type_map = sp.getDownloadInfo(0);
            if (type_map != null) {
                contentval = type_map.get(subjectInfoImpl.getType());
                item.Content = contentval;
            }
        } else {
            c = SubjectInfoImpl.getSubjectType(subjectInfoImpl.getType()) == null ? null : SubjectInfoImpl.getSubjectType(subjectInfoImpl.getType()).name;
            item.Content = c;
        }
        if (mainType.isCorporateClubYiSuo()) {
            item.Content = SubjectInfoImpl.getSubjectType(subjectInfoImpl.getType()) == null ? null : SubjectInfoImpl.getSubjectType(subjectInfoImpl.getType()).name;
            if (item.Content == null) {
                SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(context);
                HashMap<Integer, String> type_map = new HashMap<>();
                type_map = sp.getDownloadInfo(0);
                if (type_map != null) {
                    contentval = type_map.get(subjectInfoImpl.getType());
                    item.Content = contentval;
                }
            }
        }
        item.textColor = R.color.subject_detial_content;
        askBaseInfoAdapter.add(item);

        // Module 23 adds a second type row: an isdirect of 1 picks the first fixed label, and any
        // other value picks the second.
        if (moduleid == 23) {
            item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[8], Padding0dp, Padding0dp);
            item.TitleResId = R.string.subject_ask_detail_info_leixing;
            if (subjectInfoImpl.isdirect == 1) {
                item.Content = "分别";
            } else {
                item.Content = "共同";
            }
            item.textColor = R.color.subject_detial_content;
            askBaseInfoAdapter.add(item);
        }

        // The summary row is left out for club-style types unless the module is 29 or 35. Module
        // 35 gets the discuss summary label, and the rest choose between the discuss and subject
        // labels.
        if ((mainType.isCorporateClub() || mainType.isCorporateClubYiSuo() || mainType.isJinpu_xueYuan() || mainType.isJinpu_qiyexinxiku() || mainType.isWeiLing()) && moduleid != 29 && moduleid != 35) {
        } else if (moduleid == 35) {
            item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[9], Padding0dp, Padding0dp);
            item.TitleResId = R.string.discuss_detail_zongjiecontent;
            item.Content = subjectInfoImpl.getSummarize();
            item.atts = subjectInfoImpl.summarizeAtts;
            askBaseInfoAdapter.add(item);
        } else {
            item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[9], Padding0dp, Padding0dp);
            if (moduleid == 29) {
                item.TitleResId = R.string.discuss_detail_zongjiecontent;
            } else {
                item.TitleResId = R.string.subject_detail_zongjiecontent;
            }
            item.Content = subjectInfoImpl.getSummarize();
            item.atts = subjectInfoImpl.summarizeAtts;
            askBaseInfoAdapter.add(item);
        }

        // Finish-time row, formatted by Adapter00HourTo24Hour, for every module except 29, 23 and
        // 35.
        if (moduleid != 29 && moduleid != 23 && moduleid != 35) {
            Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
            item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[8], Padding0dp, 0);
            item.TitleResId = R.string.str_finish_time;
            item.Content = hourAdapter.getDateTime(subjectInfoImpl.getFinishDate());
            item.textColor = R.color.subject_detial_content;
            askBaseInfoAdapter.add(item);
        }

        // In module 23, only the asker sees the row with the extend, expiry and speak settings.
        // Tapping it opens SubjectLieXiZheFanYanActivity with the module id and the subject id.
        if (moduleid == 23) {
            if (requestUsers != null && requestUsers.size() > 0 && requestUsers.get(0).getUserId() == iUserId) {
                item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[11], Padding0dp, Padding0dp);
                item.isextend = subjectInfoImpl.isextend;
                item.expiryday = subjectInfoImpl.expiryday;
                item.isspeak = subjectInfoImpl.isspeak;
                item.smalltitle = subjectInfoImpl.smalltitle;
                item.onItemContentClickListener = new SubjectDetailAdapter.OnItemContentClickListener() {
                    @Override
                    public void onItemContentClick(int position, View v, SubjectDetailAdapter.AskDetailItem info) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), SubjectLieXiZheFanYanActivity.class);
                        i.putExtra("moduleid", moduleid);
                        i.putExtra("dataid", (int) subjectInfoImpl.getId());
                        startActivity(i);
                    }
                };
                askBaseInfoAdapter.add(item);
            }
        }

        // Red-packet row: module 23 only, when this build found the current user to be the creator
        // (rolevalue 1) and isopenredpacket is 1.
        if(moduleid == 23 && rolevalue == 1 && subjectInfoImpl.isopenredpacket == 1){
        	item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter2.LAYOUT_TYPE[12], Padding0dp, Padding0dp);
        	item.textColor = R.color.subject_detial_content;
        	item.redpacketmoney = subjectInfoImpl.redpacketmoney;
        	item.redpacketpercent = subjectInfoImpl.redpacketpercent;
        	item.grabstaretime = subjectInfoImpl.grabstaretime;
            askBaseInfoAdapter.add(item);
        }
        
        // Refills the shared tag list in place from the subject's tags, so the tag row shows the
        // reloaded tags. A null tag list leaves it empty.
        tagInfos.clear();
        List<SubjectTagInfoImpl> originalTags = subjectInfoImpl.getTags();
        TaskTagAdapter taskTagAdapter = new TaskTagAdapter(context);
        for (SubjectTagInfoImpl info : originalTags != null ? originalTags : new ArrayList<SubjectTagInfoImpl>()) {
            TaskTagAdapter.TagInfo taginfo = taskTagAdapter.new TagInfo();
            taginfo.id = info.getId();
            taginfo.name = info.getName();
            tagInfos.add(taginfo);
        }
        item = initTagsView();
        askBaseInfoAdapter.add(item);

        // In module 23, the live video row (layout 14) is added for the asker, or for anyone when
        // live entries exist. A click plays the entry through the hosting SubjectDetailActivity.
        if (moduleid == 23) {
            if ((requestUsers != null && requestUsers.size() > 0 && requestUsers.get(0).getUserId() == iUserId) || (subjectInfoImpl.liveInfos != null && subjectInfoImpl.liveInfos.size() > 0)) {
                SubjectDetailAdapter.AskDetailItem item2 = new SubjectDetailAdapter.AskDetailItem(14, Padding0dp, Padding0dp);
                item2.liveInfos = subjectInfoImpl.liveInfos;
                askBaseInfoAdapter.setOnLiveVideoClickedListener(new SubjectDetailAdapter2.OnLiveVideoClickedListener() {
                    @Override
                    public void onVideoClicked(LiveInfo liveInfo) {
                        ((SubjectDetailActivity)context).playZhiBoVideo(liveInfo);
                    }
                });
                askBaseInfoAdapter.add(item2);
            }
        }
        //占位置
        askBaseInfoAdapter.add(new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter2.LAYOUT_TYPE[13], Padding0dp, Padding0dp));
        // Rows are told apart by their title resource. Rows of layout type 6 are ignored. The
        // host, copied-people and recipient rows open SubjectDetailPersonsActivity with their
        // userRole as the request code. The receiving company row opens the company web view, or
        // shows a toast when there is no positive enterprise id.
        askBaseInfoAdapter.setOnItemClickListener(new SubjectDetailAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SubjectDetailAdapter.AskDetailItem item = askBaseInfoAdapter.getItem(position);
                if (item.LayoutType == SubjectDetailAdapter.LAYOUT_TYPE[6]) {
                    return;
                }
                if (item.TitleResId == R.string.subject_detail_info_zhuchiren || item.TitleResId == R.string.subject_detail_info_copypeople || item.TitleResId == R.string.consult_detail_recipient) {
                    Intent intent = new Intent();
                    intent.putExtra("subjectInfoImpl", subjectInfoImpl);
                    intent.putExtra("itemUserRoleType", item.userRole);
                    intent.putExtra("myrole", rolevalue);
                    intent.putExtra("moduleid", moduleid);
                    intent.setClass(getActivity(), SubjectDetailPersonsActivity.class);
                    startActivityForResult(intent, item.userRole);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } else if (item.TitleResId == R.string.subject_detail_info_receivecompany) {
                    if (subjectInfoImpl.partakeenterpriseid > 0) {
                        Intent i = new Intent();
                        i.putExtra("moduleid", 110);
                        i.putExtra("id", subjectInfoImpl.partakeenterpriseid);
                        i.setClass(getActivity(), ShowWebViewActivity.class);
                        startActivity(i);
                    } else {
                        Toast.makeText(context, "暂时没有展示空间", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the tag row around the shared tagInfos list. Tapping the row's content opens
     * CustomTagActivity. Tapping a tag asks for confirmation and, only if confirmed, deletes it by
     * id.
     */
    private SubjectDetailAdapter.AskDetailItem initTagsView() {
        int Padding0dp = 0;
        SubjectDetailAdapter.AskDetailItem item;
        item = new SubjectDetailAdapter.AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[3], Padding0dp, Padding0dp);
        item.TitleResId = R.string.str_ask_detail_info_tag;

        item.tags = this.tagInfos;
        item.onItemContentClickListener = new SubjectDetailAdapter.OnItemContentClickListener() {
            @Override
            public void onItemContentClick(int position, View v, SubjectDetailAdapter.AskDetailItem info) {
                showAddCustomTagActivity();
            }
        };

        item.onTagClickListener = new TaskTagAdapter.OnTagClickListener() {
            @Override
            public void onClick(final TaskTagAdapter.TagInfo info) {
                DialogTitleWithContent.getInstance("提示", "要删除\"" + info.name + "\"吗？", new DialogTitleWithContent.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // The delete runs on ThreadUtils.SERIAL_EXECUTOR, the same executor
                        // onActivityResult uses for adding tags.
                        tagOperate.new DeleteTagTask(info.id).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                    }
                }).show(getFragmentManager(), "DialogFragmentChat");

            }
        };
        return item;
    }

    /**
     * 显示添加自定义标签activity
     */
    private void showAddCustomTagActivity() {
        // The module id goes out under the key "module". The chosen tags come back to
        // onActivityResult under MOS_REQUEST_CODE_TAGS.
        Intent intent = new Intent(getActivity(), CustomTagActivity.class);
        intent.putExtra("module", moduleid);
        startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    /**
     * Only pull-down does anything. It broadcasts ACTION_REFRESH_HONGBAO and then reloads, unless
     * a load is already running. Pull-up has an empty handler.
     */
    private void initEvent() {
        pull_container_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FixedScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
                if (!isLoading) {
                    Intent i = new Intent("ACTION_REFRESH_HONGBAO");
                    getActivity().sendBroadcast(i);
                    isLoading = true;
                    loadTask = new LoadSubjectDetailTask(subjectInfoImpl, iUserId, SubjectBaseInfoFragment.this);
                    loadTask.startTask();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
            }

        });
    }


    /**
     * A null subject is ignored. Otherwise the subject is replaced, the AskTag list is synced, and
     * every row is rebuilt. The adapter is cleared before initView, because initView only appends
     * and the rows would otherwise double. Pull-down is then enabled.
     */
    public void refreshBaseInfoUi(SubjectInfoImpl requestInfoImpl) {
        if (requestInfoImpl == null) {
            return;
        }
        this.subjectInfoImpl = requestInfoImpl;

        if (subjectInfoImpl.getTags() != null) {
            List<SubjectTagInfoImpl> tags = subjectInfoImpl.getTags();
            tagAdapter.setList(converToAdapterTag(tags));
        }
        askBaseInfoAdapter.clear();
        initView();
        askBaseInfoAdapter.notifyDataSetChanged();
        pull_container_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * A null input returns null rather than an empty list. Every tag gets type 0, and its objectid
     * becomes the AskTag's requestid.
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
     * 刷新动态中的文字信息
     */
    private BroadcastReceiver changeRequestReceiver = new BroadcastReceiver() {

        // Reloads on ACTION_ASK_LIST_REFRESH, with the same isLoading guard as the other triggers.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLoading) {
                isLoading = true;
                loadTask = new LoadSubjectDetailTask(subjectInfoImpl, iUserId, SubjectBaseInfoFragment.this);
                loadTask.startTask();
            }
        }
    };

    /**
     * Replaces the contents of the shared tag list and redraws. It expects a non-null list, and an
     * empty list clears the tag row.
     */
    public void updateTagViewlist(List<SubjectTagInfoImpl> result) {
        tagInfos.clear();
        TaskTagAdapter taskTagAdapter = new TaskTagAdapter(context);
        for (SubjectTagInfoImpl info : result) {
            TaskTagAdapter.TagInfo taginfo = taskTagAdapter.new TagInfo();
            taginfo.id = info.getId();
            taginfo.name = info.getName();
            tagInfos.add(taginfo);
        }
        askBaseInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Ids of zero or less are ignored. The loop walks backwards, so removing an entry does not
     * shift the ones still to be checked, and every entry with the id is removed. For example, ids
     * [4, 9, 4] with 4 to delete end as [9].
     */
    public void deleteTagFromlistView(int tasktagid) {
        if (tasktagid > 0) {
            List<TaskTagAdapter.TagInfo> list = tagInfos;
            for (int i = list.size() - 1; i >= 0; i--) {
                TaskTagAdapter.TagInfo info = list.get(i);
                if (info.id == tasktagid) {
                    list.remove(info);
                }
            }
            askBaseInfoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the last load task so it does not report back after the fragment is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    Toast toast = null;

    /**
     * Handles only RESULT_OK with data, and among those only the tag request. When both the
     * content and the tag ids are empty, a toast is shown and the method returns before
     * super.onActivityResult. Otherwise an AddTagsTask for requestId runs on the serial executor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case MOS_REQUEST_CODE_TAGS:

                    String content = data.getStringExtra("content");
                    String tagIds = data.getStringExtra("tagids");
                    if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)) {
                        Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        tagOperate.new AddTagsTask(requestId, content, tagIds).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sorts users in place by ascending sort value. sb gets the first user who is not the current
     * user, and peopleNum gets "等N人" when there are more users. If the current user is found, both
     * are reset to that user and the loop stops. In module 23 with isdirect 1, peopleNum is then
     * left empty. For example, sorted [A, me, B] gives my name with "等3人". A null or empty list
     * gives "无".
     */
    private SubjectUserInfoImpl generateUser(StringBuffer sb, List<SubjectUserInfoImpl> users, StringBuffer peopleNum) {
        SubjectUserInfoImpl impl = null;
        sb.setLength(0);
        peopleNum.setLength(0);

        if (users != null) {
            Collections.sort(users, new CompareUsers());
            int i = 0;
            for (SubjectUserInfoImpl user : users) {
                if (i == 0)
                    impl = user;
                if (user.getUserId() != iUserId) {
                    if (sb.length() == 0) {
                        sb.append(user.getUsername());
                        peopleNum.setLength(0);
                        if (users.size() > 1) {
                            peopleNum.append("等").append(users.size()).append("人");
                        }
                    }
                } else {
                    sb.setLength(0);
                    peopleNum.setLength(0);
                    sb.append(user.getUsername());
                    impl = user;
                    if (moduleid == 23 && subjectInfoImpl.isdirect == 1) {
                        break;
                    } else if (users.size() > 1) {
                        peopleNum.append("等").append(users.size()).append("人");
                        break;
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
        return impl;
    }

    /**
     * Input must match "yyyy-MM-dd HH:mm:ss.SSS". The same formatter then switches to destPattern
     * to output the date. Null or non-matching input is caught and returns an empty string.
     */
    private String getFormatDate(String str, String destPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        Date d;
        String datestr = "";
        try {
            d = sdf.parse(str);
            sdf.applyPattern(destPattern);
            datestr = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datestr;
    }

    /**
     * Undoes the registration made in onCreateView. The catch keeps a missing registration from
     * throwing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(changeRequestReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders users by ascending getSort by subtracting the two values. generateUser relies on it
     * to choose whose name is shown first.
     */
    class CompareUsers implements Comparator<SubjectUserInfoImpl> {

        @Override
        public int compare(SubjectUserInfoImpl lhs, SubjectUserInfoImpl rhs) {
            return lhs.getSort() - rhs.getSort();
        }

    }

    /**
     * Stops the refresh indicator and clears isLoading first, so later triggers can reload. A
     * finish request closes the activity and broadcasts a list refresh. A non-null result rebuilds
     * the rows and broadcasts the new subject and title. A null result without finish changes
     * nothing else.
     */
    @Override
    public void onLoadDetailFinish(SubjectInfoImpl result, boolean isFinishActivity) {
        pull_container_sv.onRefreshComplete();
        isLoading = false;
        if (isFinishActivity) {
            getActivity().finish();
            getActivity().sendBroadcast(new Intent("ACTION_ASK_LIST_REFRESH"));
        } else if (result != null) {
            refreshBaseInfoUi(result);
            Intent intentRefreshTitle = new Intent("ACTION_REFRESH_REQUEST_TITLE");
            intentRefreshTitle.putExtra("subjectInfoImpl", result);
            intentRefreshTitle.putExtra("ACTION_REFRESH_REQUEST_TITLE", result.getTitle());
            getActivity().sendBroadcast(intentRefreshTitle);
        }
    }
}
