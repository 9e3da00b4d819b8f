/*
 * Shows the base details of one request as rows of a RequestDetailAdapter inside a ListView. The
 * rows cover the requester and time, the title, the content with attachments, the state, users per
 * role, alert users, the reply and finish times, the work project and tags, all built by initView
 * from the RequestInfoImpl passed in the fragment arguments. A reload runs LoadRequestDetailTask
 * when the user pulls down, when an "ACTION_ASK_LIST_REFRESH" broadcast arrives, or when a
 * matching notification comes in, and the isLoading flag keeps these from overlapping.
 * onLoadRequestDetailFinish then rebuilds every row through refreshBaseInfoUi. Picker activities
 * return per-role user ids and names through onActivityResult, which edits matching rows in place,
 * while tag changes run through RequestTagOperate and call back into updateTagViewlist or
 * deleteTagFromlistView.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cms.activity.CustomTagActivity;
import com.cms.activity.R;
import com.cms.activity.RequestAlertUserActivity;
import com.cms.activity.RequestDetailActivity;
import com.cms.activity.RequestDetailPersonsActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.utils.detailtask.RequestDetailTask;
import com.cms.activity.utils.requesttastk.LoadRequestDetailTask;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.RequestDetailAdapter;
import com.cms.adapter.TaskTagAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.DepartHeadUsers;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestTagInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.RequestState;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements LoadRequestDetailListener so that every load it starts reports back to
 * onLoadRequestDetailFinish.
 */
public class RequestBaseInfoFragment extends NotificationEventBaseFragment implements LoadRequestDetailTask.LoadRequestDetailListener{

	public static final String INTENT_EXTRA_CANCHANGE = "intent_extra_canchangecommentrequestpeople";
	/**
	 * Request code for CustomTagActivity; onActivityResult turns its result into an AddTagsTask.
	 */
	public static final int MOS_REQUEST_CODE_TAGS = 1001 ;
	private FixedPullToRefreshScrollView pull_container_sv;
	private ListView ask_detail_container;
	private Context context;
	private LoadRequestDetailTask loadTask;
	/**
	 * Request code for RequestAlertUserActivity; its result rewrites the alert-user row's name and
	 * count.
	 */
	public final int requestCode_alert_user = 1000;
	private AskCommon.RequestIntentParam paramIntent;
	/**
	 * Comma-joined user ids keyed by role value, filled only by cacheOldRelationUsers and never
	 * changed by a picker result.
	 */
	public SparseArray<String> oldRelationUsersIds = new SparseArray<String>();
	/**
	 * Starts as a copy of the old ids, then onActivityResult overwrites a role's entry with the
	 * picker result so the next click on that row passes the edited ids.
	 */
	public SparseArray<String> newRelationUsersIds = new SparseArray<String>();
	private RequestDetailAdapter askBaseInfoAdapter;
	private RequestDetailTask requestDetailTask;
	/**
	 * True from the start of a guarded load until onLoadRequestDetailFinish; pull-down, broadcast
	 * and notification triggers skip loading while it is set.
	 */
	private boolean isLoading;
	private long requestId;
	private RequestInfoImpl requestInfoImpl;
	/**
	 * User id from the arguments; when it is positive and not the logged-in user, pull-down is
	 * disabled and no notification listener is set.
	 */
	private int mUserId;
	/**
	 * Logged-in user id; it marks which user's name generateUser and generateReportor show first.
	 */
	private int iUserId;
	private RequestTagOperate tagOperate;
	private AskTagAdapter tagAdapter;
	/**
	 * Role from the arguments, read only by checkCanEditWorkproject.
	 */
	private int userRole;
	/**
	 * The same list object is handed to the tag row as item.tags, so the tag update methods change
	 * it in place; each initView run replaces it with a new list.
	 */
	private List<TaskTagAdapter.TagInfo> tagInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate. A missing request parameter makes paramIntent
		// null, and the next line then throws a NullPointerException.
		iUserId = XmppManager.getInstance().getUserId();
		Bundle bundle = getArguments();
		paramIntent = (AskCommon.RequestIntentParam) bundle.getSerializable(AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME);
		userRole = bundle.getInt("userRole");
		requestId = paramIntent.requestId;
		requestInfoImpl = (RequestInfoImpl) bundle.getSerializable("requestInfoImpl");
		mUserId = bundle.getInt(RequestFragment.ASK_USERID_KEY);

		tagAdapter = new AskTagAdapter(getActivity());
		// Seeds the tag adapter only when the request has tags; it stays empty otherwise.
		if(requestInfoImpl.getTags()!=null){
			List<RequestTagInfoImpl> tags = requestInfoImpl.getTags();
			tagAdapter.setList(converToAdapterTag(tags));
		}
		// Gets this fragment so tag tasks can call back into updateTagViewlist or
		// deleteTagFromlistView.
		tagOperate = new RequestTagOperate(getActivity(), requestId,this);
		// Needs requestInfoImpl and its users map to be non-null.
		cacheOldRelationUsers();
		// Any "ACTION_ASK_LIST_REFRESH" broadcast starts a reload, including the ones this
		// fragment sends after tag changes. onDestroyView unregisters it.
		getActivity().registerReceiver(changeRequestReceiver,new IntentFilter("ACTION_ASK_LIST_REFRESH"));

		// Notifications are handled only when the viewer is the logged-in user.
		if(mUserId == iUserId){
			setResponseNotification(new NewNotificationListener() {
				@Override
				public void onNewNotification(NotificationInfoImpl info) {
					onNotificationReceive(info);
				}
			},true, 4,(int)requestInfoImpl.getId());
		}



		super.onCreate(savedInstanceState);
	}

	/**
	 * A null operate throws a NullPointerException. Operates outside the list are ignored, and a
	 * listed one starts at most one reload because of isLoading.
	 */
	private void onNotificationReceive(NotificationInfoImpl info){
		String operate = info.getJsonMessage().getOperate();
		if(operate.equalsIgnoreCase("State")
				||operate.equalsIgnoreCase("EditUser")
				||operate.equalsIgnoreCase("AddAlertUser")
				||operate.equalsIgnoreCase("DelAlertUsers")
				||operate.equalsIgnoreCase("EditRequestTime")
				||operate.equalsIgnoreCase("EditRequestTitle")
				||operate.equalsIgnoreCase("EditRequest")
				||operate.equalsIgnoreCase("EditTag")
				||operate.equalsIgnoreCase("CloseRequest")){
			if(!isLoading){
				// Tells the hosting detail activity that its parent list must reload before the
				// new load starts.
				if(getActivity() instanceof RequestDetailActivity){
					 ((RequestDetailActivity)getActivity()).needReloadParentViewList(true);
				}

				isLoading = true;

				loadTask = new LoadRequestDetailTask(requestInfoImpl, iUserId,this);
				loadTask.startTask();
			}
		}
	}

	/**
	 * Clears both maps, then for each assistor role stores the ids joined by commas, such as users
	 * 3 and 7 giving "3,7". An empty list stores "", and a role with no list gets no entry, so a
	 * later get returns null.
	 */
	private void cacheOldRelationUsers(){
		oldRelationUsersIds.clear();
		newRelationUsersIds.clear();
		RequestUserRole[] relationUserRoles = RequestUserRole.getAssistorUserRoles();
		for (int i = 0; i < relationUserRoles.length; i++) {
			RequestUserRole userRole = relationUserRoles[i];		
			List<RequestUserInfoImpl> relationRequestUsers = requestInfoImpl.getUsers().get(userRole.getValue());
			if(relationRequestUsers!=null){
				StringBuffer tsb = new StringBuffer();
				for(RequestUserInfoImpl userInfo : relationRequestUsers){
					tsb.append(userInfo.getUserId()).append(",");
				}
				String relationUserIds = "";
				if(tsb.length()>0){
					// Drops the trailing comma left by the loop.
					relationUserIds =  tsb .substring(0, tsb.length()-1);
				}
				oldRelationUsersIds.put(userRole.getValue(), relationUserIds);
				newRelationUsersIds.put(userRole.getValue(), relationUserIds);
			}			
		}	
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the activity as context for adapters and toasts; onDetach sets it to null.
		context = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
	}
	
	/**
	 * Does nothing until onCreateView has created the pull container.
	 */
	public void refreshDetailInfo()
	{
		if(pull_container_sv != null)
		{
			pull_container_sv.setRefreshing();	
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_detail_baseinfo, container, false);
		ask_detail_container = (ListView) view.findViewById(R.id.ask_detail_container);
		pull_container_sv = (FixedPullToRefreshScrollView) view.findViewById(R.id.pull_container_sv);
		// A zero mUserId counts as unset and keeps pull-down enabled.
		if(mUserId > 0 && mUserId != iUserId){
			pull_container_sv.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		// Both calls depend on the views found above, so they must run after findViewById.
		initView();
		initEvent();
		return view;
	}
	
	/**
	 * Appends rows in a fixed order and also runs again after refreshBaseInfoUi clears the
	 * adapter. Later lookups find rows by TitleResId, and the first row with a given title wins.
	 */
	private void initView(){
		askBaseInfoAdapter = new RequestDetailAdapter(context, requestInfoImpl);
		ask_detail_container.setAdapter(askBaseInfoAdapter);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int oneDp = (int) (1 * outMetrics.density + 0.5);
		RequestDetailAdapter.AskDetailItem item;

		// group1
		requestInfoImpl.getAlertflag();
		String msg = requestInfoImpl.getAlerttext();
		// The alert-text row is shown only for non-empty text; the click handler ignores rows of
		// this layout type.
		if(!Util.isNullOrEmpty(msg))
		{
			item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[6], 0, 0);			
			item.alertText = requestInfoImpl.getAlerttext();
			item.alertFlag = requestInfoImpl.getAlertflag();
			askBaseInfoAdapter.add(item);
		}
		// group2
		//求助人
		List<RequestUserInfoImpl> requestUsers =  requestInfoImpl.getUsers().get(RequestUserRole.REQUESTUSER.getValue());
		//求助时间
		item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[0], 0, 0);
		item.TitleResId = R.string.str_ask_detail_info_askpeople;
		// Needs at least one requester; an empty list throws here.
		item.Content = requestUsers.get(0).getUsername();
		item.textColor = R.color.text_highlight;
		// getFormatDate returns "" when the add time does not parse.
		item.time = getFormatDate(requestInfoImpl.getAddTime(),"yyyy-MM-dd HH:mm:ss");
		askBaseInfoAdapter.add(item);
		//求助主题
		item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[4], 0, 0);
		item.TitleResId = R.string.str_ask_detail_info_title;
		item.Content = requestInfoImpl.getTitle();
		askBaseInfoAdapter.add(item);

		List<Attachment> taskAtts = LoadAttachments.loadLocalAtts(requestInfoImpl.getMediaStr());
		//求助内容
		item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[1], 0, 0);
		item.TitleResId = R.string.str_ask_detail_askcontent;
		item.Content = requestInfoImpl.getContent();
		item.atts = taskAtts;
		askBaseInfoAdapter.add(item);

		// group3
		//当前状态
		String state = RequestState.getStateName(requestInfoImpl.getState());
		item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[7], 0, 0);
		item.TitleResId = R.string.str_ask_detail_info_state;

		//重启
		if(requestInfoImpl.getState() == RequestState.restart.getValue())
		{
			// Restart shows its own label in place of getStateName's text, and Timeout shows the
			// server's state text.
			state = "已重启";
		}
		//超时 显示状态文本
		if(requestInfoImpl.getState() == RequestState.Timeout.getValue())
		{
			state = requestInfoImpl.getStatetext();
		}
		item.Content = state;
		item.state = requestInfoImpl.getState() ;
		askBaseInfoAdapter.add(item);

		// group4
		List<RequestUserInfoImpl> beRequestUsers = requestInfoImpl.getUsers().get(RequestUserRole.BEIREQUESTUSER.getValue());
		List<RequestUserInfoImpl> list= requestInfoImpl.getUsers().get(RequestUserRole.JOINEQUESTUSER.getValue());
		boolean[] isSenderOrReceiver = AskCommon.isISenderOrReceiverUser(paramIntent);
		// Two buffers are shared by every user row; each generate method clears them first, so
		// each row reads them right after its own call.
		StringBuffer sb = new StringBuffer();
		StringBuffer peopleNum = new StringBuffer();
		//被求助人
		item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[8], 0, 0);
		item.TitleResId = R.string.str_ask_detail_info_askedpeople;	
		// Needs at least one asked user. peopleNum is still empty at this point, so this row shows
		// no count.
		item.Content = beRequestUsers.get(0).getUsername();		
		item.peopleNum =  peopleNum.toString();
		item.userRole = RequestUserRole.BEIREQUESTUSER;
		item.textColor = R.color.text_highlight;
		askBaseInfoAdapter.add(item);
		//全部被求助人
		List<RequestUserInfoImpl> relationRequestUsers = requestInfoImpl.getUsers().get(RequestUserRole.JOINEQUESTUSER.getValue());
		// generateUser sorts this list in place by its sort value.
		generateUser(sb,relationRequestUsers,peopleNum);

		item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[2], 0, 0);
		item.TitleResId = R.string.str_ask_detail_info_allaskedpeople;	
		item.Content =sb.toString() ;
		item.userRole = RequestUserRole.JOINEQUESTUSER;
		item.peopleNum = peopleNum.toString();
		item.textColor =R.color.text_highlight;
		askBaseInfoAdapter.add(item);
		//抄送负责人
		List<RequestUserInfoImpl> leaderUsers = requestInfoImpl.getUsers().get(RequestUserRole.Leader_USER.getValue());
		List<RequestUserInfoImpl> leaders =  new ArrayList<RequestUserInfoImpl>() ;
		// Keeps only Leader_USER entries whose id also appears in DepartHeadUsers, in the order of
		// that leader list and at most once for each leader person.
		ArrayList<PersonInfo> leaderPersons = DepartHeadUsers.getInstance().getLeadersUsers();
		if(leaderPersons!=null && leaderUsers!=null){
			for(PersonInfo info : leaderPersons){
				for(RequestUserInfoImpl leader : leaderUsers){
					if(leader.getUserId()==info.getUserId()){
						leaders.add(leader);
						break;
					}
				}
			}
		}
		// 回复人
		List<RequestUserInfoImpl> relationRequestUsers1 = requestInfoImpl.getUsers().get(RequestUserRole.REPORTEQUESTUSER.getValue());
		// tuser is null when there are no leaders and no reporters, and then the row is shown only
		// if the viewer is sender or receiver.
		RequestUserInfoImpl tuser = generateReportor(sb,leaders,relationRequestUsers1,peopleNum);
		if(isSenderOrReceiver[0] || isSenderOrReceiver[1] || tuser!=null){
			item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[2], 0, 0);
			item.TitleResId = R.string.str_ask_detail_info_copypeople;
			item.Content = sb.toString();
			item.userRole = RequestUserRole.REPORTEQUESTUSER;
			item.peopleNum = peopleNum.toString();
			item.textColor =R.color.text_highlight;
			askBaseInfoAdapter.add(item);
		}

		//抄送
		List<RequestUserInfoImpl> relationRequestUsers2 = requestInfoImpl.getUsers().get(RequestUserRole.INFOCOPYEQUESTUSER.getValue());
		// The copy row is always added, showing "无" when that role has no users.
		generateUser(sb,relationRequestUsers2,peopleNum);
		item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[2], 0, 0);
		item.TitleResId = R.string.str_ask_detail_info_copysendpeople;
		item.Content = sb.toString();
		item.userRole = RequestUserRole.INFOCOPYEQUESTUSER;
		item.textColor = R.color.text_highlight;
		item.peopleNum = peopleNum.toString();
		askBaseInfoAdapter.add(item);
		//list listener
		ask_detail_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The alert-user row opens the alert picker, clicks on the asked-user row do
				// nothing, and every other row opens the persons activity with the row's role
				// value as its request code.
				RequestDetailAdapter.AskDetailItem item = askBaseInfoAdapter.getItem(position);
				if(item.LayoutType == RequestDetailAdapter.LAYOUT_TYPE[6])
					return;
				//生成提醒人界面
				if(item.TitleResId == R.string.str_ask_alertuser_tip){
					Intent intent = new Intent(getActivity(),RequestAlertUserActivity.class);
					intent.putExtra("ASK_PARAM_INTEN_NAME", paramIntent);
					intent.putExtra("requestInfoImpl", requestInfoImpl);
					startActivityForResult(intent,requestCode_alert_user);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}else{
					if (item.TitleResId == R.string.str_ask_detail_info_askedpeople) {
						return;
					}

					Intent intent = new Intent();
					if(item!=null  && item.userRole!=null){
						// paramIntent is one shared object, so these fields keep their values from
						// earlier clicks.
						paramIntent.relationUserRoleId = item.userRole.getValue();
						paramIntent.relationUserIds = newRelationUsersIds.get(item.userRole.getValue());
					}
					// For the reporter row, leader ids go first with no leading comma. Each
					// non-leader id is then added with a comma before it: leaders 5 and 6 with ids
					// "6,8" give "5,6,8", while a row with no leaders and ids "3,7" gives ",3,7".
					StringBuffer sb = new StringBuffer();
					if(item.userRole !=null && item.userRole.getValue()==RequestUserRole.REPORTEQUESTUSER.getValue()){
						List<RequestUserInfoImpl> leaderUsers = requestInfoImpl.getUsers().get(RequestUserRole.Leader_USER.getValue());
						if(leaderUsers!=null && leaderUsers.size()>0){
							for(int i = 0 ;i<leaderUsers.size();i++){
								RequestUserInfoImpl info = leaderUsers.get(i);
								sb.append(info.getUserId());
								if(i != leaderUsers.size()-1){
									sb.append(",");
								}
							}
						}
					}
					if(!Util.isNullOrEmpty(paramIntent.relationUserIds)){
						String[] userIds = paramIntent.relationUserIds.split(",");
						for (int i = 0; i < userIds.length; i++) {
							String userId = userIds[i];
							if(!isLeader(userId)){
								sb.append(",").append(userId);
							}
						}
					}
					paramIntent.relationUserIds = sb.toString();
					intent.putExtra(AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME, paramIntent);
					intent.putExtra("requestInfoImpl", requestInfoImpl);
					if (item.userRole != null){
						intent.putExtra("itemUserRoleType", item.userRole.getValue());
					}
					// Cancelled requests open the persons screen with a revocation flag.
					if(requestInfoImpl.getState() == RequestState.Cancel.getValue()){
						intent.putExtra("revocation", true);
					}
					intent.setClass(getActivity(),RequestDetailPersonsActivity.class);
					// The role value becomes the request code, so onActivityResult sends it to the
					// per-role branch unless it equals one of the codes checked first.
					if (item.userRole == null) {
						startActivityForResult(intent,0);
					}else {
						startActivityForResult(intent,item.userRole.getValue());
					}
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
		List<RequestAlertUserInfoImpl> alertUsers = new ArrayList<RequestAlertUserInfoImpl>();
		List<RequestAlertUserInfoImpl> talertUsers = requestInfoImpl.getAlertUsers();
		if(talertUsers!=null){
			for (RequestAlertUserInfoImpl ti : talertUsers) {
				if(ti.getUserId()==iUserId){
					break;
				}
			}
		}
		// The list passed in is empty; generateItemForAlertUser fills it with the request's alert
		// users.
		item = generateItemForAlertUser( 0,0,alertUsers);
		askBaseInfoAdapter.add(item);

		//回复日期
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[5], 0, 0);
		item.TitleResId = R.string.str_replay_time;
		// Adapter00HourTo24Hour formats both the reply and finish times for this row.
		item.Content = hourAdapter.getDateTime(requestInfoImpl.getReplyDate());
		item.timeComplete = hourAdapter.getDateTime(requestInfoImpl.getFinishDate());
		askBaseInfoAdapter.add(item);
		// The work-project row is added only outside the personal version.
		if(!PersonalConfig.getInstance().isPersonalVersion()){
			item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[9], 0, 0);
			item.TitleResId = R.string.str_workproject;
			item.categoryid = requestInfoImpl.categoryid;
			item.categoryname = requestInfoImpl.categoryname;
			item.projectid = requestInfoImpl.projectid;
			item.projecttitle = requestInfoImpl.projecttitle;
			item.rank = requestInfoImpl.rank;
			item.projectInfos = requestInfoImpl.projectInfos;

			boolean canEdit = checkCanEditWorkproject(userRole);
			// canEditWorkproject covers the whole adapter, and a closed request (isclose 1)
			// disables editing whatever the role.
			if(requestInfoImpl.isclose == 1){
				askBaseInfoAdapter.canEditWorkproject = false;
			}else{
				askBaseInfoAdapter.canEditWorkproject = canEdit;
			}
			askBaseInfoAdapter.add(item);
		}

		//求助标签
		item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[3], 0, 0);
		item.TitleResId = R.string.str_ask_detail_info_tag;
		
		tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();
		List<RequestTagInfoImpl> originalTags = requestInfoImpl.getTags();
		
		TaskTagAdapter taskTagAdapter = new TaskTagAdapter(context);
		if(originalTags != null)
		for (RequestTagInfoImpl info : originalTags) {
			// TagInfo is an inner class, so each one is created through a TaskTagAdapter instance.
			TaskTagAdapter.TagInfo taginfo =  Objects.requireNonNull(taskTagAdapter).new TagInfo();
			taginfo.id = info.getId();
			taginfo.name = info.getName();
			tagInfos.add(taginfo);
		}
		item.tags = tagInfos;
		// The tag adapter is attached only when the request had tags when this row was built.
		if(tagInfos.size()>0){
			item.tagAdapter = tagAdapter;
		}	
		
		item.onTagClickListener = new TaskTagAdapter.OnTagClickListener(){
			@Override
			public void onClick(final TaskTagAdapter.TagInfo info) {
				// Confirms before deleting; on submit, a DeleteTagTask for the tag's id runs on
				// the serial executor and later calls deleteTagFromlistView.
				DialogTitleWithContent.getInstance("提示", "要删除\""+info.name+"\"吗？", new DialogTitleWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						tagOperate.new DeleteTagTask(info.id).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
					}
				}).show(getFragmentManager(), "DialogFragmentChat");
			}
		};
		
		item.onItemContentClickListener = new RequestDetailAdapter.OnItemContentClickListener(){
			@Override
			public void onItemContentClick(int position, View v,RequestDetailAdapter.AskDetailItem item) {
				// Tapping the tag row's content opens the custom tag screen for adding tags.
				showAddCustomTagActivity();
			}
		};
		askBaseInfoAdapter.add(item);
		askBaseInfoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Compares the id text with each leader id written as decimal, so "05" does not match 5. A
	 * null or empty id returns false.
	 */
	private boolean isLeader(String id){
		if(!Util.isNullOrEmpty(id)){
			List<RequestUserInfoImpl> leaderUsers = requestInfoImpl.getUsers().get(RequestUserRole.Leader_USER.getValue());
			if(leaderUsers!=null && leaderUsers.size()>0){
				for(int i = 0 ;i<leaderUsers.size();i++){
					RequestUserInfoImpl info = leaderUsers.get(i);
					if(id.equals(""+info.getUserId())){
						return true;
					}
				}
			}			
		}
		return false;
	}
	
	private void showAddCustomTagActivity(){
		Intent intent = new Intent(getActivity(), CustomTagActivity.class);
		// The result comes back to onActivityResult under MOS_REQUEST_CODE_TAGS.
		intent.putExtra("module", 4);
		startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	
	private void initEvent(){
		// Only pull-down does anything: it starts a load unless one is running. Pull-up is left
		// empty.
		pull_container_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FixedScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<FixedScrollView> refreshView) {
				if(!isLoading){
					isLoading = true;
					loadTask = new LoadRequestDetailTask(requestInfoImpl,iUserId,RequestBaseInfoFragment.this);
					loadTask.startTask();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<FixedScrollView> refreshView) {
				
			}});
	}

	/**
	 * Unlike the other triggers, this neither checks nor sets isLoading.
	 */
	public void refreshData() {
		loadTask = new LoadRequestDetailTask(requestInfoImpl,iUserId,this);
		loadTask.startTask();
	}
	/**
	 * Ignores null. It re-caches the role ids, which drops any picker edits in
	 * newRelationUsersIds, then refreshes the tag adapter and rebuilds every row. It needs
	 * onCreateView to have run so the adapter exists.
	 */
	public void refreshBaseInfoUi(RequestInfoImpl requestInfoImpl){
		if(requestInfoImpl!=null){
			this.requestInfoImpl = requestInfoImpl;
			cacheOldRelationUsers();
			
			List<AskTagAdapter.AskTag> taglist = converToAdapterTag(requestInfoImpl.getTags());
			if(taglist!=null){
				tagAdapter.setList(taglist);
				tagAdapter.notifyDataSetChanged();
			}			
			
			askBaseInfoAdapter.clear();
			initView();
			askBaseInfoAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * A null list gives null, which callers skip; each converted tag gets type 0.
	 */
	private List<AskTagAdapter.AskTag> converToAdapterTag(List<RequestTagInfoImpl> tags){
		List<AskTagAdapter.AskTag> taglist = null;
		if(tags == null) return null;
		taglist = new ArrayList<AskTagAdapter.AskTag>();
		for (RequestTagInfoImpl tg : tags) {
			AskTagAdapter.AskTag tag =  tagAdapter.new AskTag();
			tag.type = 0;
			tag.id = tg.getId();
			tag.tagid = tg.getTagId();
			tag.name = tg.getName();
			tag.requestid = tg.getRequestId();
			tag.userid = tg.getUserId();
			taglist.add(tag);
		}
		return taglist;
	}
	
	/**
	 * Refills tagInfos in place so the tag row, which holds this same list, shows the new tags.
	 * The broadcast then refreshes lists and also triggers this fragment's own reload. A null
	 * result throws.
	 */
	public void updateTagViewlist(List<RequestTagInfoImpl> result){
		tagInfos.clear();		
		TaskTagAdapter taskTagAdapter = new TaskTagAdapter(context);
		for (RequestTagInfoImpl info : result) {
			TaskTagAdapter.TagInfo taginfo = taskTagAdapter.new TagInfo();
			taginfo.id = info.getId();
			taginfo.name = info.getName();
			tagInfos.add(taginfo);
		}	
		askBaseInfoAdapter.notifyDataSetChanged();
		getActivity().sendBroadcast(new Intent("ACTION_ASK_LIST_REFRESH"));			
	}

	public void deleteTagFromlistView(int tasktagid){
		if(tasktagid>0){
			// Walks backward so removing an entry does not skip the one after it; every entry with
			// a matching id is removed. Ids of zero or less change nothing and send no broadcast.
			for(int i = tagInfos.size()-1;i>=0;i--){
				TaskTagAdapter.TagInfo info = tagInfos.get(i);
				if(info.id == tasktagid){
					tagInfos.remove(info);
				}
			}
			askBaseInfoAdapter.notifyDataSetChanged();
			getActivity().sendBroadcast(new Intent("ACTION_ASK_LIST_REFRESH"));
		}
		
	}

	/**
	 * The count comes from distinct user ids, while the check for more than one uses the raw entry
	 * count. For example, entries for users 4, 4 and 9 show the first name with a count of 2.
	 * A null result from getAlertUsers() adds no users.
	 */
	private RequestDetailAdapter.AskDetailItem generateItemForAlertUser(int top, int bottom, List<RequestAlertUserInfoImpl> alertUsers) {
		List<RequestAlertUserInfoImpl> talertUsers = requestInfoImpl.getAlertUsers();
		if(talertUsers != null){
			alertUsers.addAll(talertUsers);
		}
		HashSet<Integer> hs = new HashSet<Integer>();
		RequestDetailAdapter.AskDetailItem item = new RequestDetailAdapter.AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[2], 0, bottom);
		item.TitleResId = R.string.str_ask_alertuser_tip;
		if (alertUsers != null && alertUsers.size() > 0) {
			for(RequestAlertUserInfoImpl ti:alertUsers){
				hs.add(ti.getUserId());
			}
			// Shows the first alert entry's name, whoever it is.
			item.Content = alertUsers.get(0).getUserName();
			if (alertUsers.size()>1) {
				item.peopleNum = "等"+hs.size()+"人";
			}
		} else {
			item.Content = "无";
			item.peopleNum = "";
		}
		item.textColor = R.color.text_highlight;
		return item;
	}
		
	@Override
	public void onDestroy() {
		
		// Each task is cancelled before the fragment is destroyed.
		if(requestDetailTask!=null){
			requestDetailTask.cancel(true);			
			requestDetailTask.onCancelled();
		}
		if(loadTask!=null){
			loadTask.cancel(true);
			loadTask = new LoadRequestDetailTask(requestInfoImpl, iUserId,this);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK and non-null data are handled; super.onActivityResult runs
		// in every case.
		if(Activity.RESULT_OK == resultCode && null != data){			
			if(requestCode_alert_user == requestCode){
				String userName = data.getStringExtra("userName");
				int count = data.getIntExtra("userCount", 0);
				if (count>0) {
					// A count of 3 gives "等3人", a count of 1 gives only the name, and 0 or less
					// shows "无".
					updateViewItemContent(R.string.str_ask_alertuser_tip,userName,count>1?"等"+count+"人":"");
				}else {
					updateViewItemContent(R.string.str_ask_alertuser_tip,"无","");	
				}
			}else if(requestCode == MOS_REQUEST_CODE_TAGS){
				String content = data.getStringExtra("content");
				String tagIds = data.getStringExtra("tagids");
				// When both the typed content and the selected tag ids are empty, a toast is shown
				// and no add task starts.
				if(Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)){
					Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				tagOperate.new AddTagsTask(requestId,content,tagIds).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}else if(requestCode == 6000 ){
				// Code 6000 returns a "projects" list. A single project sets projectid to its id,
				// and several are joined with commas, such as 12 and 15 giving "12,15". A null or
				// empty list leaves projectid as it was, but the post still goes out.
				final ArrayList<TaskProjectInfo> projectInfos = data.getParcelableArrayListExtra("projects");
				if(projectInfos != null &&  projectInfos.size()>0){
					if(projectInfos.size() == 1){
						requestInfoImpl.projectid = projectInfos.get(0).getProjectid();
					}else{
						StringBuffer sb = new StringBuffer();
						for (int i = 0 ; i<projectInfos.size();i++){
							if(i == 0){
								sb.append(projectInfos.get(i).getProjectid());
							}else{
								sb.append(",").append(projectInfos.get(i).getProjectid());
							}
						}
						requestInfoImpl.projectid = sb.toString();
					}
				}
				NetManager netManager = new NetManager(getActivity());
				String url = "/Request/EditProjectJson";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", requestInfoImpl.getId()+"");
				params.put("projectIds", requestInfoImpl.projectid+"");
				netManager.post("", url, params, new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						NetManager.JSONResult res = new NetManager.JSONResult(response.body());
						// Only a positive result shows the message and broadcasts a base-info
						// refresh with the request and its new projects.
						if (res.getResult() > 0) {
							Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							intent.setAction("ACTION_REFRESH_REQUEST_BASEINFO");
							intent.putExtra("page",0);
							intent.putExtra("requestInfoImpl",requestInfoImpl);
							requestInfoImpl.projectInfos = projectInfos;
							getActivity().sendBroadcast(intent);
						}
					}
				});
			}else{
				// Here the request code is a role value. The returned ids are stored for that
				// role's next click, and the row is found through getTitleResId; an unmapped role
				// gives title 0, which matches no row.
				newRelationUsersIds.put(requestCode, data.getStringExtra("relationUserIds"));
				String userName = data.getStringExtra("userName");
				int count = data.getIntExtra("userCount", 0);
				if (count>0) {
					updateViewItemContent(getTitleResId(requestCode),userName,count>1?"等"+count+"人":"");
				}else {
					updateViewItemContent(getTitleResId(requestCode),"无","");	
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps a role value to its row title, and any other value to 0.
	 */
	private int getTitleResId(int userRole) {
		if (userRole == RequestUserRole.JOINEQUESTUSER.getValue()) {
			return R.string.str_ask_detail_info_allaskedpeople;
		}else if (userRole == RequestUserRole.REPORTEQUESTUSER.getValue()){
			return R.string.str_ask_detail_info_copypeople;
		}else if (userRole == RequestUserRole.INFOCOPYEQUESTUSER.getValue()){
			return R.string.str_ask_detail_info_copysendpeople;
		}

		return 0;
	}

	/**
	 * Updates only the first row with this title, then always refreshes the list.
	 */
	public void updateViewItemContent(int resTitleId,String value,String count){
		List<RequestDetailAdapter.AskDetailItem> lists = askBaseInfoAdapter.getList();
		for(RequestDetailAdapter.AskDetailItem item:lists){
			if(item.TitleResId == resTitleId){
				item.Content = value;
				item.peopleNum = count;
				break;
			}
		}
		askBaseInfoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns null when no row has this title.
	 */
	public RequestDetailAdapter.AskDetailItem getAskDetailItem(int resTitleId){
		RequestDetailAdapter.AskDetailItem item = null;
		List<RequestDetailAdapter.AskDetailItem> lists = askBaseInfoAdapter.getList();
		for(RequestDetailAdapter.AskDetailItem itemTemp:lists){
			if(itemTemp.TitleResId == resTitleId){
				item = itemTemp;
				break;
			}
		}
		return item;
	}

	/**
	 * Clears both buffers first. With leaders, it shows the first leader with "(负责人)", plus "等N人"
	 * where N counts leaders and reporters together: one leader and two reporters give "(负责人)等3人".
	 * Otherwise it shows the current user if they are a reporter, or else the first reporter, with
	 * "等N人" when there are several. An empty reporter list shows "无". When both lists are null,
	 * the buffers stay empty and null is returned.
	 */
	private RequestUserInfoImpl generateReportor(StringBuffer sb, List<RequestUserInfoImpl> leaderUsers, List<RequestUserInfoImpl> relationRequestUsers,StringBuffer peopleNum){
		sb.setLength(0);
		peopleNum.setLength(0);
		RequestUserInfoImpl result = null;
		int sizeReportor = 0;
		if(leaderUsers!= null || relationRequestUsers != null){
			if(relationRequestUsers != null ){
				sizeReportor = relationRequestUsers.size();
			}
			if(leaderUsers!= null && leaderUsers.size()>0){
				int sizeALL = leaderUsers.size()+sizeReportor;
				int i = 0;
				for(final RequestUserInfoImpl user:leaderUsers){
					if (i == 0) {
						result = user;

					}
					i++;
				}
				sb.setLength(0);
				peopleNum.setLength(0);
				sb.append(result.getUsername());
				if (sizeALL > 1) {
					peopleNum.append("(负责人)").append("等").append(sizeALL).append("人");
				} else {
					peopleNum.append("(负责人)");
				}
			}else{
				int i = 0;
				if (relationRequestUsers!=null && relationRequestUsers.size()>0) {
					for(final RequestUserInfoImpl user:relationRequestUsers){
						if (i == 0)
							result = user;
						i++;
						if (user.getUserId() == iUserId) {
							result = user;
							break;
						}
					}

					sb.setLength(0);
					peopleNum.setLength(0);
					sb.append(result.getUsername());
					if(sizeReportor > 1){
						peopleNum.append("等").append(sizeReportor).append("人");
					}
				}


				if(sb.length() <=0){
					sb.append("无");
					peopleNum.setLength(0);
				}
			}
		}
		return result;
	}

	/**
	 * Editing needs the requester, reporter or leader role and a state that is neither Cancel nor
	 * Timeout; the caller checks isclose separately.
	 */
	private boolean checkCanEditWorkproject(int userRole) {
		return (userRole == RequestUserRole.REQUESTUSER.getValue() //求助人
				||userRole ==  RequestUserRole.REPORTEQUESTUSER.getValue() //回复人
				||userRole ==  RequestUserRole.Leader_USER.getValue()) //负责人
				&& RequestState.Cancel.getValue() != requestInfoImpl.getState()
				&& RequestState.Timeout.getValue() != requestInfoImpl.getState();
	}

	/**
	 * Orders users by ascending sort value for generateUser.
	 */
	class CompareUsers implements Comparator<RequestUserInfoImpl>{

		@Override
		public int compare(RequestUserInfoImpl lhs, RequestUserInfoImpl rhs) {
			return lhs.getSort() - rhs.getSort();
		}

	}

	/**
	 * Sorts the list in place, then shows the current user's name if they are in it, or else the
	 * first user after sorting. Any list of two or more adds "等N人": sorted A, B and the current
	 * user show the current user with "等3人". A null or empty list shows "无" and returns null;
	 * otherwise the returned user is the one shown.
	 */
	private RequestUserInfoImpl generateUser(StringBuffer sb,List<RequestUserInfoImpl> users,StringBuffer peopleNum){
		sb.setLength(0);
		peopleNum.setLength(0);
		if(users!=null){
			Collections.sort(users, new CompareUsers());
			int i = 0 ;
			RequestUserInfoImpl impl = null;
			for(final RequestUserInfoImpl user:users){
				if(i == 0){
					impl = user;
				}
				if(user.getUserId() == iUserId){
					impl = user;
					sb.setLength(0);
					peopleNum.setLength(0);
					sb.append(user.getUsername());
					if(users.size() > 1){
						peopleNum.append("等").append(users.size()).append("人");
					}
					break;
				}else{
					if(sb.length()==0){
						sb.append(user.getUsername());
						peopleNum.setLength(0);
						if(users.size() > 1){
							peopleNum.append("等").append(users.size()).append("人");
						}
					}
				}
			}
			if(sb.length() <=0){
				sb.append("无");
				peopleNum.setLength(0);
			}
			return impl;
		}else{
			sb.append("无");
		}
		return null;
	}

	/**
	 * The input must be in yyyy-MM-dd HH:mm:ss, and any parse failure returns "".
	 */
	private String getFormatDate(String str,String destPattern){
		String pattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		String datestr = "";
		try {
			Date d = sdf.parse(str);
			// The same formatter is switched to the output pattern after parsing.
			sdf.applyPattern(destPattern);
			datestr = sdf.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datestr;
	}
	
	/**
	 * Starts a reload on each broadcast unless one is already running.
	 */
	private BroadcastReceiver changeRequestReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!isLoading){
				isLoading = true;
				loadTask = new LoadRequestDetailTask(requestInfoImpl, iUserId,RequestBaseInfoFragment.this);
				loadTask.startTask();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is caught and printed here.
		try{
			getActivity().unregisterReceiver(changeRequestReceiver);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadRequestDetailFinish(RequestInfoImpl result, boolean isFinishActivity) {
		pull_container_sv.onRefreshComplete();
		isLoading = false;
		if(isFinishActivity){
			getActivity().finish();
			getActivity().sendBroadcast(new Intent("ACTION_ASK_LIST_REFRESH"));
		}else if(result!=null){
			refreshBaseInfoUi(result);

			Intent intentRefreshTitle = new Intent("ACTION_REFRESH_REQUEST_TITLE");
			intentRefreshTitle.putExtra("requestInfoImpl", result);
			intentRefreshTitle.putExtra("ACTION_REFRESH_REQUEST_TITLE",result.getTitle());
			getActivity().sendBroadcast(intentRefreshTitle);
		}
	}
}
