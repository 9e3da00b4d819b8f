/*
 * Shows an exchange meeting's detail page as a fixed list of rows: host header, content,
 * participants, leaders and tags. onCreate reads the subject from the arguments, registers a
 * refresh broadcast receiver, and registers a notification listener when the viewer is the
 * subject's user. A detail reload can be started by a matching notification, that broadcast or a
 * pull-down, and the shared isLoading flag lets only one run at a time. Each finished load arrives
 * in onLoadDetailFinish, which calls refreshBaseInfoUi to clear and rebuild every row through
 * initView. Tag additions and deletions run as tasks on tagOperate, and child screens report back
 * through onActivityResult.
 */
package com.cms.activity.jiaoliuhui;

import static com.cms.adapter.SubjectDetailAdapter.LAYOUT_TYPE;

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
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.AskTagAdapter.AskTag;
import com.cms.adapter.SubjectDetailAdapter;
import com.cms.adapter.SubjectDetailAdapter.AskDetailItem;
import com.cms.adapter.SubjectDetailAdapter.OnItemContentClickListener;
import com.cms.adapter.TaskTagAdapter;
import com.cms.adapter.TaskTagAdapter.OnTagClickListener;
import com.cms.adapter.TaskTagAdapter.TagInfo;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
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

/**
 * 交流会详情  基础信息
 */
public class JiaoLiuHuiLivingBaseInfoFragment extends CommunityNotificationBaseFragment implements
		LoadExchangemeetingDetailHttpTask.LoadDetailListener {

    /**
     * Department list returned by the departments screen (request code 200); it replaces
     * subjectInfoImpl.departInfos before the rows are rebuilt.
     */
    ArrayList<ExchangemeetingdepartInfo> departInfos;
	private FixedPullToRefreshScrollView pull_container_sv;
	private JiaoLiuHuiLivingDetailAdapter askBaseInfoAdapter;
	/**
	 * Compared with the first host and first contact user to set rolevalue, with each role list to
	 * pick the displayed name, and with mUserId to decide whether to listen for notifications.
	 */
	private int iUserId;// IM用户ID
	private SubjectInfoImpl subjectInfoImpl;
	/**
	 * Shared by all three reload triggers: set to true just before loadData and cleared only in
	 * onLoadDetailFinish, so a second trigger during a load is ignored.
	 */
	private boolean isLoading;

	private LoadExchangemeetingDetailHttpTask loadTask;

	private MainType mainType;

	private Context context;
	private int moduleid;
	/**
	 * Subject id handed to the tag tasks; refreshBaseInfoUi updates it, and tagOperate's copy,
	 * only when the new subject has a non-null tag list.
	 */
	private long requestId;

	/**
	 * Kept apart from 200 (departments screen) and 3 or 4 (persons screen, whose request code is
	 * the row's userRole) so onActivityResult can tell the results apart.
	 */
	public static final int MOS_REQUEST_CODE_TAGS = 1001;

	private AskTagAdapter tagAdapter;

	private ExchangemeetingTagOperate tagOperate;// 标签操作工具类（添加 删除 查询）

	/**
	 * The notification listener is registered only when this argument equals the logged-in IM
	 * user.
	 */
	private int mUserId;

	/**
	 * initTagsView hands this same list object to the tags row, so clearing or editing it in place
	 * and then calling notifyDataSetChanged redraws the tags without rebuilding the rows.
	 */
	private List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();// 标签

	/**
	 * 1 when the viewer is the first host, 2 when the first contact, 3 otherwise; it stays 0 if
	 * the users map is null or empty, and is passed to child screens as "myrole".
	 */
	private int rolevalue;// 角色信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		iUserId = XmppManager.getInstance().getUserId();
		mainType = MainType.getObj();
		Bundle bundle = getArguments();
		subjectInfoImpl = (SubjectInfoImpl) bundle.getSerializable("subjectInfoImpl");
		moduleid = bundle.getInt("moduleid", 0);
		// The arguments must hold a non-null "subjectInfoImpl", because its id is read here
		// without a check.
		requestId = subjectInfoImpl.getId();

		mUserId = bundle.getInt(SubjectListFragment.ASK_USERID_KEY);

		tagAdapter = new AskTagAdapter(getActivity());
		if (subjectInfoImpl.getTags() != null) {
			List<SubjectTagInfoImpl> tags = subjectInfoImpl.getTags();
			tagAdapter.setList(converToAdapterTag(tags));
		}

		// tagOperate gets this fragment and the current requestId; refreshBaseInfoUi later updates
		// its id through setRequestId.
		tagOperate = new ExchangemeetingTagOperate(getActivity(), requestId, this);

		// Registered on the host activity; onDestroy unregisters it.
		getActivity().registerReceiver(changeRequestReceiver, new IntentFilter("ACTION_ASK_LIST_REFRESH"));

		// 初始化通知消息的接收处理
		if (mUserId == iUserId) {
			// Registered before super.onCreate runs, and only for the subject's own user; the type
			// value 23 and the subject id are passed on as given.
			setResponseNotification(new NewNotificationListener() {

				@Override
				public void onNewNotification(NotificationInfoImpl notificationInfo) {
					onNotificationReceive(notificationInfo);
				}
			}, true, 23, (int) subjectInfoImpl.getId());
		}
		super.onCreate(savedInstanceState);
	}

	private void onNotificationReceive(NotificationInfoImpl notificationInfo) {
		String operate = notificationInfo.getJsonMessage().getOperate();
		// Only these edit operations, compared case-insensitively, trigger a reload; any other
		// operate value is ignored.
		if (operate.equalsIgnoreCase("EditTitle")
				|| operate.equalsIgnoreCase("EditContent")
				|| operate.equalsIgnoreCase("EditUser")
				|| operate.equalsIgnoreCase("EditSummarize")
				|| operate.equalsIgnoreCase("EditTime")
				|| operate.equalsIgnoreCase("EditType")
				|| operate.equalsIgnoreCase("SubminSummarize")
				|| operate.equalsIgnoreCase("EditTag")) {
			if (!isLoading) {
				// Asks the hosting detail activity to reload its parent list, but only when a load
				// actually starts.
				if (getActivity() instanceof SubjectDetailActivity) {
					((SubjectDetailActivity) getActivity()).needReloadParentViewList(true);
				}
				isLoading = true;
				// A new task is created for each load; its result arrives in onLoadDetailFinish,
				// which clears isLoading.
				loadTask = new LoadExchangemeetingDetailHttpTask(getActivity(), subjectInfoImpl, iUserId, this);
				loadTask.loadData();
			}
		}
	}

	/**
	 * 请求改变广播接收
	 */
	private BroadcastReceiver changeRequestReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same guarded reload as a notification, except that the parent activity is not asked
			// to reload its list.
			if (!isLoading) {
				isLoading = true;
				loadTask = new LoadExchangemeetingDetailHttpTask(getActivity(), subjectInfoImpl, iUserId, JiaoLiuHuiLivingBaseInfoFragment.this);
				loadTask.loadData();
			}

		}
	};

	public JiaoLiuHuiLivingBaseInfoFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		// Stored for later use by JumPersonalDetail, TaskTagAdapter and the empty-tag Toast.
		context = activity;
		super.onAttach(activity);
	}

	/**
	 * 刷新所有信息
	 */
	public void refreshDetailInfo() {
		// Does nothing if called before onCreateView has created the scroll view.
		if (pull_container_sv != null) {
			pull_container_sv.setRefreshing();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subject_detail_baseinfo, container, false);

		LinearLayout detail_container = (LinearLayout) view.findViewById(R.id.detail_container);

		// The adapter fills detail_container directly; it stays empty until refreshBaseInfoUi
		// calls initView.
		askBaseInfoAdapter = new JiaoLiuHuiLivingDetailAdapter(getActivity(), subjectInfoImpl, detail_container);
		askBaseInfoAdapter.moduleid = moduleid;

		pull_container_sv = (FixedPullToRefreshScrollView) view.findViewById(R.id.pull_container_sv);
		// Pulling is turned off until refreshBaseInfoUi switches the mode to PULL_FROM_START after
		// the first subject is shown.
		pull_container_sv.setMode(Mode.DISABLED);

		initEvent();
		return view;
	}

	/**
	 * Called only from refreshBaseInfoUi, after the adapter has been cleared. It adds five rows in
	 * fixed order (host header, content, participants, leaders, tags) and also recomputes
	 * rolevalue.
	 */
	private void initView() {
		askBaseInfoAdapter.setRequestInfoImpl(subjectInfoImpl);

		HashMap<Integer, List<SubjectUserInfoImpl>> mp = subjectInfoImpl.getUsers();
		if (mp != null && mp.size() > 0) {
			// Users are grouped by key: 1 host, 2 contact, 3 participants, 4 leaders, and only the
			// first user of lists 1 and 2 is checked. For example, if the viewer's id matches the
			// first host, rolevalue becomes 1 even if the viewer is also a contact.
			if (mp.get(1) != null && mp.get(1).size() > 0 && iUserId == mp.get(1).get(0).getUserId()) {//主持人
				rolevalue = 1;
			} else if (mp.get(2) != null && mp.get(2).size() > 0 && iUserId == mp.get(2).get(0).getUserId()) {//联系人
				rolevalue = 2;
			} else {
				rolevalue = 3;//普通成员
			}
		}

		// getUsers() is dereferenced here without the null check used above, so the users map must
		// be non-null.
		List<SubjectUserInfoImpl> requestUsers = subjectInfoImpl.getUsers().get(1);

		AskDetailItem createItem = new AskDetailItem(LAYOUT_TYPE[0], 0, 0);
		createItem.TitleResId = R.string.str_assembly_detail_host;
		if (requestUsers != null && requestUsers.size() > 0) {
			createItem.Content = requestUsers.get(0).getUsername();
			createItem.UserId = requestUsers.get(0).getUserid();
		}

		createItem.textColor = R.color.text_highlight;
		// getFormatDate reads the date at minute precision and re-formats it with seconds, so the
		// seconds always show as 00; an unparsable date yields an empty string.
		createItem.time = getFormatDate(subjectInfoImpl.getCreatedate(), "yyyy-MM-dd HH:mm:ss");
		createItem.onItemContentClickListener = new OnItemContentClickListener() {

			@Override
			public void onItemContentClick(int position, View v, AskDetailItem info) {
				int userId = info.UserId;
				new JumPersonalDetail(context).jump(userId);
			}
		};
		createItem.setTitle(subjectInfoImpl.getTitle());
		createItem.setId(subjectInfoImpl.getId());
		createItem.MeetingType = subjectInfoImpl.MeetingType;
		createItem.MeetingFormat = subjectInfoImpl.MeetingFormat;
		createItem.isdirect = subjectInfoImpl.isdirect;
		createItem.setCreateusername(subjectInfoImpl.getCreateusername());
		createItem.typename = subjectInfoImpl.typename;
		createItem.setState(subjectInfoImpl.getState());
		createItem.endtime = subjectInfoImpl.endtime;
		createItem.starttime = subjectInfoImpl.starttime;
		createItem.ChargeAmount = subjectInfoImpl.ChargeAmount;
		createItem.setContent(subjectInfoImpl.getContent());
		createItem.allowspeakoutoftime = subjectInfoImpl.allowspeakoutoftime;
		createItem.isspeak = subjectInfoImpl.isspeak;
		createItem.isextend = subjectInfoImpl.isextend;

		// The header row receives both the participant list and the leader list, each added only
		// when it is non-empty.
		if(subjectInfoImpl.getUsers().get(3) != null && subjectInfoImpl.getUsers().get(3).size() > 0) {
			createItem.addUsers(subjectInfoImpl.getUsers().get(3));
		}
		if(subjectInfoImpl.getUsers().get(4) != null && subjectInfoImpl.getUsers().get(4).size() > 0) {
			createItem.addUsers(subjectInfoImpl.getUsers().get(4));
		}

		askBaseInfoAdapter.add(createItem);

		AskDetailItem mTask = new AskDetailItem(LAYOUT_TYPE[1], 0, 0);
		mTask.TitleResId = R.string.str_meeting_detail_info_content;
		// HTML tags are stripped for display; the attachments travel with the same row.
		mTask.Content = Util.delHTMLTag(subjectInfoImpl.getContent());
		mTask.atts = subjectInfoImpl.attachmentAtts;
		askBaseInfoAdapter.add(mTask);

		// Both buffers are reused for the participant and leader rows; generateUser empties them
		// at its start, so each row copies them with toString before the next call.
		StringBuffer nameStr = new StringBuffer();
		StringBuffer peopleStr = new StringBuffer();
		List<SubjectUserInfoImpl> relationRequestUsers = subjectInfoImpl.getUsers().get(3);
		generateUser(nameStr, relationRequestUsers, peopleStr);

		// userRole 3 marks this row; the click handler uses it as both itemUserRoleType and the
		// request code.
		AskDetailItem itemAdd1 = new AskDetailItem(LAYOUT_TYPE[2], 0, 0);
		itemAdd1.TitleResId = R.string.str_exchangemeeting_detail_info_partake;

		itemAdd1.Content = nameStr.toString();
		itemAdd1.userRole = 3;
		itemAdd1.peopleNum = peopleStr.toString();
		itemAdd1.textColor = R.color.text_highlight;

		askBaseInfoAdapter.add(itemAdd1);


		List<SubjectUserInfoImpl> relationRequestUsers1 = subjectInfoImpl.getUsers().get(4);
		generateUser(nameStr, relationRequestUsers1, peopleStr);

		AskDetailItem itemAdd2 = new AskDetailItem(LAYOUT_TYPE[2], 0, 0);
		itemAdd2.TitleResId = R.string.str_exchangemeeting_leader_title;
		itemAdd2.Content = nameStr.toString();
		itemAdd2.userRole = 4;
		itemAdd2.peopleNum = peopleStr.toString();
		itemAdd2.textColor = R.color.text_highlight;

		askBaseInfoAdapter.add(itemAdd2);

		// 会议标签
		tagInfos.clear();
		// getTags() must be non-null here; unlike onCreate and refreshBaseInfoUi, this loop does
		// not check for null.
		List<SubjectTagInfoImpl> originalTags = subjectInfoImpl.getTags();
		TaskTagAdapter tadapter = new TaskTagAdapter(context);
		TagInfo taginfo = null;
		for (SubjectTagInfoImpl info : originalTags) {
			taginfo = tadapter.new TagInfo();
			taginfo.id = info.getId();
			taginfo.name = info.getName();
			tagInfos.add(taginfo);
		}

		AskDetailItem itemTags = initTagsView();
		askBaseInfoAdapter.add(itemTags);

		askBaseInfoAdapter.notifyDataSetChanged();

		// Participant and leader rows open the persons screen; company and unit rows open the
		// departments screen with request code 200. Any other row does nothing.
		askBaseInfoAdapter.setOnItemClickListener(new JiaoLiuHuiLivingDetailAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				AskDetailItem item = askBaseInfoAdapter.getItem(position);
				if (item.TitleResId == R.string.str_exchangemeeting_detail_info_partake || item.TitleResId == R.string.str_exchangemeeting_leader_title) {
					Intent intent = new Intent();
					intent.putExtra("subjectInfoImpl", subjectInfoImpl);
					intent.putExtra("itemUserRoleType", item.userRole);
					intent.putExtra("myrole", rolevalue);
					intent.putExtra("moduleid", moduleid);
					intent.setClass(getActivity(), JiaoLiuHuiDetailPersonsActivity.class);
					// The request code is 3 or 4, and onActivityResult does not handle either, so
					// those results only go to super.
					startActivityForResult(intent, item.userRole);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				} else if(item.TitleResId == R.string.str_exchangemeeting_detail_cmpany || item.TitleResId == R.string.str_exchangemeeting_detail_unit) {
					Intent i = new Intent();
					i.putExtra("requestid", subjectInfoImpl.getId());
					i.putExtra("departInfos", (ArrayList<ExchangemeetingdepartInfo>) subjectInfoImpl.departInfos);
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
	 * 添加一个view容器，将标签放进去，在通过更改这个容器的内容，来重新绘制标签
	 */
	private AskDetailItem initTagsView() {
		// The tag row's content click opens the custom tag screen, and a tap on a single tag asks
		// whether to delete it.
		AskDetailItem nullAdd = new AskDetailItem(SubjectDetailAdapter.LAYOUT_TYPE[3], 0, 0);
		nullAdd.TitleResId = R.string.str_ask_detail_info_tag;
		nullAdd.tags = tagInfos;
		nullAdd.onItemContentClickListener = new OnItemContentClickListener() {

			@Override
			public void onItemContentClick(int position, View v, AskDetailItem info) {

				showAddCustomTagActivity();
			}
		};
		nullAdd.onTagClickListener = new OnTagClickListener() {
			@Override
			public void onClick(TagInfo info) {
				// 删除标签
				DialogTitleWithContent.getInstance("提示",
						"要删除" + "\"" + info.name + "\"" + "吗？", new OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								// The delete runs on the serial executor, so it stays in order
								// with AddTagsTask.
								tagOperate.new DeleteTagTask(requestId, info.id)
										.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
							}
						})
						.show(getFragmentManager(), "DialogFragmentChat");
			}
		};
		return nullAdd;
	}

	/**
	 * 自定义标签
	 */
	private void showAddCustomTagActivity() {
		Intent intent = new Intent(getActivity(), CustomTagActivity.class);
		intent.putExtra("module", moduleid);
		// The entered tags come back in onActivityResult under MOS_REQUEST_CODE_TAGS.
		startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	private void initEvent() {
		pull_container_sv.setOnRefreshListener(new OnRefreshListener2<FixedScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
				// Sends the ACTION_REFRESH_HONGBAO broadcast before the detail reload, and only
				// when no load is already running.
				if (!isLoading) {

					//红包 下拉标题时刷新数据
					Intent i = new Intent("ACTION_REFRESH_HONGBAO");
					getActivity().sendBroadcast(i);

					isLoading = true;
					loadTask = new LoadExchangemeetingDetailHttpTask(getActivity(), subjectInfoImpl, iUserId, JiaoLiuHuiLivingBaseInfoFragment.this);
					loadTask.loadData();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {

			}

		});

	}

	/**
	 * 通过传递过来的subjectInfoImpl重新加载界面
	 *
	 * @param requestInfoImpl
	 */
	public void refreshBaseInfoUi(SubjectInfoImpl requestInfoImpl) {
		// A null subject is ignored; otherwise it replaces the current one, all rows are rebuilt
		// from it, and pull-to-refresh is enabled.
		if (requestInfoImpl != null) {
			this.subjectInfoImpl = requestInfoImpl;
			if (subjectInfoImpl.getTags() != null) {
				requestId = subjectInfoImpl.getId();
				tagOperate.setRequestId(requestId);
				List<SubjectTagInfoImpl> tags = subjectInfoImpl.getTags();
				tagAdapter.setList(converToAdapterTag(tags));
			}
			askBaseInfoAdapter.clear();
			initView();
			askBaseInfoAdapter.notifyDataSetChanged();
			pull_container_sv.setMode(Mode.PULL_FROM_START);
		}
	}


	/**
	 * Returns null for a null list; otherwise copies each tag into an AskTag with type 0, with the
	 * tag's object id stored as requestid.
	 */
	private List<AskTag> converToAdapterTag(List<SubjectTagInfoImpl> tags) {
		if (tags == null)
			return null;
		List<AskTag> taglist = new ArrayList<AskTag>();
		AskTag tag = null;
		for (SubjectTagInfoImpl tg : tags) {
			tag = tagAdapter.new AskTag();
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
	 * Appends to tagInfos without checking for duplicates; result must be non-null, and the shared
	 * list lets the tags row redraw in place.
	 */
	public void updateTagViewlist(List<SubjectTagInfoImpl> result) {
		TaskTagAdapter tadapter = new TaskTagAdapter(context);
		TagInfo taginfo = null;
		for (SubjectTagInfoImpl info : result) {
			taginfo = tadapter.new TagInfo();
			taginfo.id = info.getId();
			taginfo.name = info.getName();
			tagInfos.add(taginfo);
		}
		askBaseInfoAdapter.notifyDataSetChanged();

	}

	/**
	 * Ids of zero or below are ignored. Walking backwards lets a removal shift only entries
	 * already checked, so every match is removed; for example, two entries with id 5 both
	 * disappear.
	 */
	public void deleteTagFromlistView(int tasktagid) {
		if (tasktagid > 0) {
			TagInfo info = null;
			for (int i = tagInfos.size() - 1; i >= 0; i--) {
				info = tagInfos.get(i);
				if (info.id == tasktagid)
					tagInfos.remove(info);
			}
			askBaseInfoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with data are handled; every result still reaches super.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case MOS_REQUEST_CODE_TAGS:                            // 添加自定义标签
					String content = data.getStringExtra("content");
					String tagIds = data.getStringExtra("tagids");
					// Fails only when both the text and the tag ids are empty; either one alone is
					// enough to start AddTagsTask.
					if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)) {
						Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					tagOperate.new AddTagsTask(requestId, content, tagIds)
							.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
					break;
				case 200:
					departInfos = (ArrayList<ExchangemeetingdepartInfo>)data.getSerializableExtra("departInfos");
					// An empty department list leaves both the subject and the rows unchanged.
					if(departInfos.size() > 0) {
						if (subjectInfoImpl != null) {
							subjectInfoImpl.departInfos.clear();
							subjectInfoImpl.departInfos = departInfos;
						}
						refreshBaseInfoUi(subjectInfoImpl);
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Toast toast = null;

	private SubjectUserInfoImpl generateUser(StringBuffer names, List<SubjectUserInfoImpl> createUserInfoImplList, StringBuffer numStr) {
		// Fills names with the viewer's name when the viewer is in the list, otherwise with the
		// first user's name after sorting, and sets numStr to "等N人" when there is more than one
		// user. The viewer's count is skipped when isdirect is 1. Returns the viewer's entry or
		// the first entry. For example, with three users sorted and the viewer second, names holds
		// the viewer's name and numStr holds "等3人".
		names.setLength(0);
		numStr.setLength(0);
		SubjectUserInfoImpl createUser = null;
		if (createUserInfoImplList != null) {
			int i = 0;

			// 按排序值排序
			Collections.sort(createUserInfoImplList, new CompareUsers());

			for (SubjectUserInfoImpl userInfoImpl : createUserInfoImplList) {

				if (i == 0) {
					createUser = userInfoImpl;
				}
				if (userInfoImpl.getUserId() == iUserId) {
					names.setLength(0);
					numStr.setLength(0);
					names.append(userInfoImpl.getUsername());
					createUser = userInfoImpl;

					if (subjectInfoImpl.isdirect != 1) {
						if (createUserInfoImplList.size() > 1) {
							numStr.append("等").append(createUserInfoImplList.size()).append("人");
						}
					}
					break;
				} else {
					if (names.length() == 0) {
						names.append(userInfoImpl.getUsername());
						numStr.setLength(0);
						if (createUserInfoImplList.size() > 1) {
							numStr.append("等").append(createUserInfoImplList.size()).append("人");
						}

					}
				}

			}

			// Reached for an empty list, and for any list whose chosen name was empty: both show
			// "无" with no count.
			if (names.length() <= 0) {
				names.append("无");
				numStr.setLength(0);
			}
			return createUser;
		}
		// A null list also shows "无"; numStr was already emptied at the start.
		names.append("无");
		return null;

	}

	/**
	 * 按排序值比较用户
	 */
	class CompareUsers implements Comparator<SubjectUserInfoImpl> {

		@Override
		public int compare(SubjectUserInfoImpl lhs, SubjectUserInfoImpl rhs) {
			// Sorts ascending by sort value; for example, 2 comes before 5.
			return lhs.getSort() - rhs.getSort();
		}

	}

	private String getFormatDate(String dateStr, String destPattern) {
		// The source pattern is fixed at minute precision whatever destPattern is; applyPattern
		// switches the same formatter to the output pattern after parsing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		String datestr = "";
		try {
			Date d = sdf.parse(dateStr);
			sdf.applyPattern(destPattern);
			datestr = sdf.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datestr;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unregister errors are caught so teardown carries on.
			getActivity().unregisterReceiver(changeRequestReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadDetailFinish(SubjectInfoImpl result, boolean isFinishActivity) {
		// Stops the refresh animation and clears the loading flag first, on every outcome, so
		// later triggers can load again.
		pull_container_sv.onRefreshComplete();
		isLoading = false;
		if (isFinishActivity) {
			// A finish request closes the host activity and broadcasts ACTION_ASK_LIST_REFRESH.
			getActivity().finish();
			getActivity().sendBroadcast(new Intent("ACTION_ASK_LIST_REFRESH"));
		} else {
			if (result != null) {
				refreshBaseInfoUi(result);
				// The title broadcast carries both the whole subject and its title.
				Intent intentRefreshTitle = new Intent("ACTION_REFRESH_REQUEST_TITLE");
				intentRefreshTitle.putExtra("subjectInfoImpl", result);
				intentRefreshTitle.putExtra("ACTION_REFRESH_REQUEST_TITLE", result.getTitle());
				getActivity().sendBroadcast(intentRefreshTitle);
			}
		}
	}
}
