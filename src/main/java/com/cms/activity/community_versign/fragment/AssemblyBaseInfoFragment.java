/*
 * Shows one assembly (a procedure record) as a list of detail rows, keeps that record current from
 * an XMPP server, and lets the user add and delete its tags. onCreate parses the "json" argument
 * into the field info and creates the row and tag adapters. onCreateView attaches them and calls
 * initView, which turns info into rows. onResume and pull-down start LoadRequestOtherInfoTask,
 * which replaces info in the background, fills user names from the local database and rebuilds the
 * rows on the UI thread; it then fetches the tags and swaps them into the tag adapter. The
 * isLoading flag is shared by the pull listener, the task, the notification handler and the
 * broadcast receiver.
 */
package com.cms.activity.community_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.activity.community_versign.AssemblyDetailPersonsActivity;
import com.cms.activity.community_versign.CmtAssemblyDetailActivity;
import com.cms.activity.community_versign.CmtAssemblyVoteActivity;
import com.cms.activity.community_versign.CmtAssemblyVoteResultActivity;
import com.cms.activity.community_versign.adapter.AssemblyDetailAdapter;
import com.cms.activity.community_versign.adapter.AssemblyDetailAdapter.AskDetailItem;
import com.cms.activity.community_versign.adapter.AssemblyDetailAdapter.OnItemContentClickListener;
import com.cms.activity.fragment.AskCommon;
import com.cms.activity.fragment.NotificationEventBaseFragment;
import com.cms.activity.fragment.RequestFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.utils.detailtask.RequestDetailTask;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.AskTagAdapter.AskTag;
import com.cms.adapter.RequestDetailAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.dialogfragment.DialogTagFragment;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.AssemblyPacket;
import com.cms.xmpp.packet.AssemblyTagPacket;
import com.cms.xmpp.packet.model.AssemblyInfo;
import com.cms.xmpp.packet.model.AssemblyState;
import com.cms.xmpp.packet.model.AssemblyTagInfo;
import com.cms.xmpp.packet.model.AssemblyTagsInfo;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.ProcedureUserInfo;
import com.nostra13.universalimageloader.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class AssemblyBaseInfoFragment extends NotificationEventBaseFragment{
	public static final String INTENT_EXTRA_CANCHANGE = "intent_extra_canchangecommentrequestpeople";
    private FixedPullToRefreshScrollView pull_container_sv;
    private ListView ask_detail_container;
    private AssemblyDetailAdapter askBaseInfoAdapter;
    private RequestDetailTask requestDetailTask;
    private AskTagAdapter tagAdapter;
    private AssemblyTagOperate tagOperate;
    /**
     * Set true when a load is requested and cleared only in
     * LoadRequestOtherInfoTask.onPostExecute; pull-down checks it so it does not start a second
     * task while one is running.
     */
    private boolean isLoading;
    /**
     * The procedure being shown; parsed in onCreate and replaced from a background thread when a
     * refresh returns data, so initView always reads the latest copy.
     */
    private ProcedureInfo info;
    /**
     * Numeric form of the procedure id, parsed once in onCreate and handed to the tag add and
     * delete tasks.
     */
    private long requestId;
    /**
     * Id of the logged-in user, compared with mUserId to decide whether pull-to-refresh is allowed
     * and used by generateUser to prefer the current user.
     */
    private int iUserId;
    /**
     * User id passed in the arguments; when it is positive and differs from iUserId,
     * pull-to-refresh is disabled in onCreateView.
     */
    private int mUserId;
    /**
     * Activity captured in onAttach and used as the context for the empty-tag toast.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must hold a "json" string for a ProcedureInfo whose procedure id is
        // numeric, because Long.parseLong throws NumberFormatException otherwise. Both adapters
        // are built here rather than in onCreateView, so they outlive view recreation.
        iUserId = XmppManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        String json = bundle.getString("json");
        info = JSON.parseObject(json, ProcedureInfo.class);
        requestId = Long.parseLong(info.getProcedureid());
        mUserId = bundle.getInt(RequestFragment.ASK_USERID_KEY);
        askBaseInfoAdapter = new AssemblyDetailAdapter(
                getActivity(), info);
        tagAdapter = new AskTagAdapter(getActivity());
        // Tags already present in the argument JSON are shown right away, before any server reply
        // arrives.
        if(info.getTagInfoList() != null){
        	List<AssemblyTagInfo> tags = info.getTagInfoList();
        	tagAdapter.setList(converToAdapterTag(tags));
        }
        // The tag helper receives the procedure id and this fragment; the add and delete dialogs
        // below run its AddTagsTask and DeleteTagTask.
        tagOperate = new AssemblyTagOperate(getActivity(), requestId, this);
        super.onCreate(savedInstanceState);
    }

	private void onNotificationReceive(NotificationInfoImpl info) {
		// Only these operate values react, and the comparison ignores case. Any other value is
		// ignored.
		String operate = info.getJsonMessage().getOperate();
        if (operate.equalsIgnoreCase("State") || operate.equalsIgnoreCase("EditUser")
                || operate.equalsIgnoreCase("AddAlertUser") || operate.equalsIgnoreCase("DelAlertUsers")
                || operate.equalsIgnoreCase("EditRequestTime") || operate.equalsIgnoreCase("EditRequestTitle") || operate.equalsIgnoreCase("EditRequest")) {
            // While a load is pending, a repeated notification neither asks the parent again nor
            // changes the flag.
            if (isLoading)
                return;

            // The parent activity is told to reload its list only when it is a
            // CmtAssemblyDetailActivity. No load is started here, and the flag stays set until a
            // LoadRequestOtherInfoTask finishes.
            if(getActivity() instanceof CmtAssemblyDetailActivity){
                ((CmtAssemblyDetailActivity)getActivity()).needReloadParentViewList(true);
            }
            isLoading = true;
        }
	}
	 /**
	  * Clears both maps and, for each assistor role, stores the comma-joined ids of every
	  * procedure user, whatever their role, under that role's value. For example, users 5 and 9
	  * give "5,9". When the user list is null, nothing is stored and both maps stay empty.
	  */
	 private void cacheOldRelationUsers() {
	        oldRelationUsersIds.clear();
	        newRelationUsersIds.clear();
	        RequestUserRole[] relationUserRoles = RequestUserRole.getAssistorUserRoles();
	        int len = relationUserRoles.length;
	        for (int i = 0; i < len; i++) {
	            RequestUserRole userRole = relationUserRoles[i];
	            List<ProcedureUserInfo> relationRequestUsers = info.getProcedureuserList();
	            if (relationRequestUsers != null) {
	                StringBuffer tsb = new StringBuffer();
	                for (ProcedureUserInfo userInfo : relationRequestUsers) {
	                    tsb.append(userInfo.getUserid()).append(",");
	                }
	                String relationUserIds = "";
	                // Drops the trailing comma. An empty list leaves the empty string.
	                if (tsb.length() > 0) {
	                    relationUserIds = tsb.substring(0, tsb.length() - 1);
	                }
	                // The old and new maps start equal, so a later comparison sees a change only
	                // after onActivityResult writes a new value.
	                oldRelationUsersIds.put(userRole.getValue(), relationUserIds);
	                newRelationUsersIds.put(userRole.getValue(), relationUserIds);
	            }
	        }

	    }
    @Override
    public void onAttach(Activity activity) {
    	 context = activity;
    	super.onAttach(activity);
    }
    public void refreshDetailInfo() {
        // Before onCreateView the container does not exist, so the call does nothing.
        if(null == pull_container_sv)
            return;
        pull_container_sv.setRefreshing();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask_detail_baseinfo, container, false);
        ask_detail_container = (ListView)view.findViewById(R.id.ask_detail_container);
        // The adapter is the one created in onCreate, so it keeps any rows from an earlier view.
        ask_detail_container.setAdapter(askBaseInfoAdapter);
        
        pull_container_sv = (FixedPullToRefreshScrollView) view.findViewById(R.id.pull_container_sv);
        // Pull-down is disabled when the shown user id is set and is not the logged-in user.
        if(mUserId > 0 && mUserId != iUserId){
            pull_container_sv.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Clearing first stops initView from appending a second copy of every row when the view is
        // recreated.
        askBaseInfoAdapter.clear();
        initView();
        initEvent();
        return view;
    }

    private void initView() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        // Top and bottom padding passed to each row built below.
        int minPadding = 0;
        int topspace = (int) (1 * outMetrics.density + 0.5);
        // 提案人
        ArrayList<ProcedureUserInfo> faqiUser = new ArrayList<ProcedureUserInfo>();
        if(info.getProcedureuserList()!=null){
	        for (ProcedureUserInfo userInfo : info.getProcedureuserList()) {
				// User role id "1" marks the promoter.
				if("1".equals(userInfo.getUserroleid())){
					faqiUser.add(userInfo);
				}
			}
        }
        AskDetailItem item = new AskDetailItem(AssemblyDetailAdapter.LAYOUT_TYPE[0], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_promoter;
        // Throws IndexOutOfBoundsException when no user has role "1", including when the user list
        // is null.
        item.Content = faqiUser.get(0).getUsername();
        item.textColor = R.color.text_highlight;
        // The row's time is the procedure's update time, converted by Adapter00HourTo24Hour.
        item.time=hourAdapter.getDateTime(info.getUpdateTime());
        askBaseInfoAdapter.add(item);
        // 会议标题
        item = new AskDetailItem(AssemblyDetailAdapter.LAYOUT_TYPE[4], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_info_title;
        item.Content = info.getTitle();
        askBaseInfoAdapter.add(item);
        // 会议内容
        item = new AskDetailItem(AssemblyDetailAdapter.LAYOUT_TYPE[1], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_askcontent;
        item.Content = info.getContents();
        List<Attachment> taskAtts = null;
        // The content row carries no attachments.
        item.atts = taskAtts;
        askBaseInfoAdapter.add(item);
        // 参会信息 参与者+所有主持人+投票类型
        ArrayList<ProcedureUserInfo> canyuUser = new ArrayList<ProcedureUserInfo>();
        if(info.getProcedureuserList()!=null){
	        for (ProcedureUserInfo userInfo : info.getProcedureuserList()) {
				// Role "3" users are the participants, and role "2" users below are the hosts.
				if("3".equals(userInfo.getUserroleid())){
					canyuUser.add(userInfo);
				}
			}
        }
        ArrayList<ProcedureUserInfo> zhuchiUser = new ArrayList<ProcedureUserInfo>();
        if(info.getProcedureuserList()!=null){
	        for (ProcedureUserInfo userInfo : info.getProcedureuserList()) {
				if("2".equals(userInfo.getUserroleid())){
					zhuchiUser.add(userInfo);
				}
			}
        }
        
        item = new AskDetailItem(AssemblyDetailAdapter.LAYOUT_TYPE[2], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_participant;
        if (canyuUser != null && canyuUser.size() > 0) {
            // Shows the first participant and the total count. For example, 4 participants show
            // the first name and "等4人"; the count includes the named person.
            item.Content = canyuUser.get(0).getUsername();
            item.peopleNum = "等" + canyuUser.size() + "人";
        } else {
            item.Content = "";
        }
        item.userRole = RequestUserRole.BEIREQUESTUSER;
        item.textColor = R.color.text_highlight;
        askBaseInfoAdapter.add(item);
        
        item = new AskDetailItem(AssemblyDetailAdapter.LAYOUT_TYPE[2], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_host;
        // Only the first host is named and no count is shown. With no hosts, Content is left
        // unset.
        if (zhuchiUser != null && zhuchiUser.size() > 0) {
            item.Content = zhuchiUser.get(0).getUsername();
        }
        item.peopleNum="";
        item.userRole = RequestUserRole.BEIREQUESTUSER;
        item.textColor = R.color.text_highlight;
        askBaseInfoAdapter.add(item);
        
        item = new AskDetailItem(AssemblyDetailAdapter.LAYOUT_TYPE[2], minPadding, minPadding);
        // Content stays blank; a tap on this row opens either the voting or the result screen,
        // chosen by the vote state in the click listener.
        item.TitleResId = R.string.str_assembly_detail_vote;
        item.Content = "";
        item.peopleNum="";
        item.textColor = R.color.text_highlight;
        askBaseInfoAdapter.add(item); 
        // 处置详情
        item = new AskDetailItem(AssemblyDetailAdapter.LAYOUT_TYPE[1], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_conclusion;
        item.Content = "";
        List<Attachment> assemblyContent = null;
        item.atts = assemblyContent;
        askBaseInfoAdapter.add(item);
        
        
        // 状态
        String stateName = AssemblyState.getStateName(Integer.parseInt(info.getState()));  
        // Layout types for this row and the next two come from RequestDetailAdapter's table, not
        // AssemblyDetailAdapter's.
        item = new AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[7], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_info_state;
        // Either branch of the condition resolves to the state's name.
        item.Content = (AssemblyState.Timeout.getValue() + "").equals(info.getState()) ?
        								AssemblyState.getStateName(Integer.parseInt(info.getState())) :
        								stateName;
        item.state = Integer.parseInt(info.getState());
        askBaseInfoAdapter.add(item);
     // 会议类型
        item = new AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[5], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_type;
        // A timed-out state shows its state name; every other state shows a fixed label.
        item.Content = (AssemblyState.Timeout.getValue() + "").equals(info.getState()) ?
					AssemblyState.getStateName(Integer.parseInt(info.getState())) :
					"音乐";
        item.state = Integer.parseInt(info.getState());
        askBaseInfoAdapter.add(item);
        
        String time = info.getFinishdate();
        // 结束时间
        item = new AskDetailItem(RequestDetailAdapter.LAYOUT_TYPE[5], minPadding, minPadding);
        item.TitleResId = R.string.str_assembly_detail_end_time;
        // The end time is the procedure's finish date, converted by Adapter00HourTo24Hour.
        item.Content= hourAdapter.getDateTime(time);
        item.state = Integer.parseInt(info.getState());
        askBaseInfoAdapter.add(item);
        
        ask_detail_container.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are told apart by title resource, so the click handling does not depend on
				// where a row sits in the list.
				AskDetailItem item = askBaseInfoAdapter.getItem(position);
				if(item.TitleResId == R.string.str_assembly_detail_participant){
		            //跳出人员列表
		            String userListJson = "";
					// A null user list sends an empty string as the JSON; otherwise only role "3"
					// users are serialized.
					if(info.getProcedureuserList() != null){
						ArrayList<ProcedureUserInfo> pList = new ArrayList<ProcedureUserInfo>();
						for(ProcedureUserInfo userInfo : info.getProcedureuserList()){
							if("3".equals(userInfo.getUserroleid())){
								pList.add(userInfo);
							}
						}
						userListJson = JSON.toJSONString(pList);
					}
		            Intent intent = new Intent(getActivity(), AssemblyDetailPersonsActivity.class);
		            intent.putExtra("json", userListJson);
		            intent.putExtra("title", "参与者");
		            startActivity(intent);
		            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				} else if(item.TitleResId == R.string.str_assembly_detail_host){
		            //跳出人员列表
		            String userListJson = "";
					// Same as the participant branch, but for role "2" users, with the host title.
					if(info.getProcedureuserList() != null){
						ArrayList<ProcedureUserInfo> pList = new ArrayList<ProcedureUserInfo>();
						for(ProcedureUserInfo userInfo : info.getProcedureuserList()){
							if("2".equals(userInfo.getUserroleid())){
								pList.add(userInfo);
							}
						}
						userListJson = JSON.toJSONString(pList);
					}
		            Intent intent = new Intent(getActivity(), AssemblyDetailPersonsActivity.class);
		            intent.putExtra("json", userListJson);
		            intent.putExtra("title", "主持人");
		            startActivity(intent);
		            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				} else if(item.TitleResId == R.string.str_assembly_detail_vote){
					// getVote() must be non-null. The voting screen opens only when isvoted is not
					// 1 and isover is not 1; every other combination opens the result screen.
					if(info.getVote().getIsvoted() != 1&&info.getVote().getIsover()!=1){
						//未投票且投票未截止，进入投票页面
					        String json = "";
							// The vote is serialized only when it has vote items; otherwise the
							// screen receives an empty string.
							if(info.getVote().getVoteItems() != null){
								json = JSON.toJSONString(info.getVote());
							}
				            Intent intent = new Intent(getActivity(), CmtAssemblyVoteActivity.class);
				            intent.putExtra("json", json);
				            intent.putExtra("title", info.getTitle());
				            intent.putExtra("userid",info.getCreateuserid());
				            intent.putExtra("time",info.getUpdateTime());
				            startActivity(intent);
				            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				        }else{
				        //已投票或投票已截止，进入投票结果
				        	String json = "";
							if(info.getVote().getVoteItems() != null){
								json = JSON.toJSONString(info.getVote());
							}
				            Intent intent = new Intent(getActivity(), CmtAssemblyVoteResultActivity.class);
				            intent.putExtra("json", json);
				            intent.putExtra("title", info.getTitle());
				            intent.putExtra("userid",info.getCreateuserid());
				            intent.putExtra("time",info.getUpdateTime());
				            startActivity(intent);
				            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				        	
				        }
				        
				}
			}
		});
        
        // The tag row is added last, with no top padding.
        item = new AskDetailItem(AssemblyDetailAdapter.LAYOUT_TYPE[3], 0, minPadding);
        item.TitleResId = R.string.str_ask_detail_info_tag;
        item.tagAdapter = tagAdapter;
        // Reapplying info's tags means a rebuild after a refresh shows the tag list that the task
        // stored in info.
        if(info.getTagInfoList() != null){
        	List<AssemblyTagInfo> tags = info.getTagInfoList();
        	tagAdapter.setList(converToAdapterTag(tags));
        }
        // Tapping a tag asks to delete it, and tapping the row content opens the add-tag dialog.
        item.onItemClickListener = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AskTagAdapter.AskTag tag = tagAdapter.getItem(position);
				showDeleteTagConfirmDialog(tag);
			}
        	
        };
        item.onItemContentClickListener = new OnItemContentClickListener() {
			@Override
			public void onItemContentClick(int position, View v,
					AskDetailItem info) {
				showAddTagDialog();
			}
		};
        askBaseInfoAdapter.add(item);

        // Notifies once after all rows are added.
        askBaseInfoAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
        pull_container_sv.setOnRefreshListener(new OnRefreshListener2<FixedScrollView>(){

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<FixedScrollView> refreshView) {

                // The flag is set before the task starts, so a second pull made while the task
                // runs is ignored.
                if (!isLoading) {
					isLoading = true;
					AssemblyBaseInfoFragment.LoadRequestOtherInfoTask loadRequestOtherInfoTask = new AssemblyBaseInfoFragment.LoadRequestOtherInfoTask();
					loadRequestOtherInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
            
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<FixedScrollView> refreshView) {
            }

        });
    }
	    /**
	     * Runs two request and reply exchanges in the background: the procedure, then its tags,
	     * with an attachment load between them. It always returns null. onPostExecute ends the
	     * refresh animation and clears isLoading.
	     */
	    public class LoadRequestOtherInfoTask extends AsyncTask<Integer, Void, String>{
	    	/**
	    	 * Reused for both exchanges, so onCancelled cancels whichever collector was created
	    	 * last.
	    	 */
	    	private PacketCollector collector;
	    	@Override
			protected void onCancelled() {
	    		// Cancellation ends the refresh animation but leaves isLoading as it is.
	    		pull_container_sv.onRefreshComplete();
	    		if(collector != null){
	    			collector.cancel();
	    		}
	    		super.onCancelled();
			}
	    	@Override
			protected void onPostExecute(String result) {
	    		pull_container_sv.onRefreshComplete();
	    		isLoading = false;
				super.onPostExecute(result);
			}
	    	private int isNewRead;
			@Override
			protected String doInBackground(Integer... params) {
				XmppManager xm = XmppManager.getInstance();
				xm.xmppPreExecute(new XmppParams());
				// When the connection is not both authenticated and connected, nothing is sent and
				// the task just finishes.
				if(xm.isAuthenticated()&&xm.isConnected()){
					XMPPConnection conn = xm.getConnection();
					
					AssemblyPacket packet = new AssemblyPacket();
					// The collector is created before sending and is filtered by the packet's ID,
					// so the reply cannot arrive unobserved.
					collector = conn.createPacketCollector(
							new PacketIDFilter(packet.getPacketID()));
					AssemblyInfo requests = new AssemblyInfo();
					// The request carries only the procedure id.
					requests.setProceduretid(Long.parseLong(info.getProcedureid()));
					packet.addItem(requests);
					IQ response;
					List<ProcedureInfo> res = null;
					try {
						conn.sendPacket(packet);
						// Smack's nextResult returns null on timeout. The next line then fails,
						// the catch prints the error, and info is left unchanged.
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
						AssemblyPacket resPacket = (AssemblyPacket) response;
						// Only the first procedure in the reply is used.
						res = resPacket.getItems().get(0).getAssemblysInfo().getProcedureList();
						if(res!=null&&res.size()>0){
							// info is replaced on this worker thread. setUsersInof then overwrites
							// user names from the local database before the rows are rebuilt.
							info = res.get(0);
							// 刷新画面
                            setUsersInof(info);
                            if(getActivity()!=null&&info!=null){
                                // Adapter changes must run on the UI thread; when the fragment is
                                // detached, the rebuild is skipped.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshBaseInfoUi(info);
                                    }
                                });
                            }
        				}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Cancelling releases the collector whether the exchange succeeded or
						// failed.
						if(collector != null){
							collector.cancel();
						}
					}
                    //附件
                    LoadAttachments.loadRemoteAtts(collector,conn,
                            info.getAttachmentids(),
                            Integer.parseInt(info.getProcedureid()));
					
					//标签名
					AssemblyTagPacket tagPacket = new AssemblyTagPacket();
					// A GET request whose only item names the procedure whose tags are wanted.
					tagPacket.setType(IQ.IqType.GET);
					collector = conn.createPacketCollector(
							new PacketIDFilter(tagPacket.getPacketID()));
					AssemblyTagsInfo tags = new AssemblyTagsInfo();
					tags.setRequestId(Long.parseLong(info.getProcedureid()));
					tagPacket.addItem(tags);
					List<AssemblyTagInfo> resTags = null;
					try {
						conn.sendPacket(tagPacket);
						response = (IQ) collector.nextResult(SmackConfiguration
								.getPacketReplyTimeout());
						AssemblyTagPacket resTagPacket = (AssemblyTagPacket) response;
						resTags = resTagPacket.getItems().get(0).getRequestTags();
						// Storing the tags in info keeps a later initView rebuild consistent with
						// the tag list shown now.
						info.setTagInfoList(resTags);
						// Copied to a final local so the UI runnable can read it.
						final List<AssemblyTagInfo> loadedTags = resTags;
						// A null tag list leaves the shown tags untouched.
						if(getActivity()!=null&&loadedTags!=null){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateTagViewlist(loadedTags);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(collector != null){
							collector.cancel();
						}
					}
				}
				return null;
			}
	    }
	    
	public void refreshBaseInfoUi(ProcedureInfo info) {
	        // The parameter is checked only for null; cacheOldRelationUsers and initView read the
	        // field info.
	        if(info != null){
	            cacheOldRelationUsers();
	            // Clearing before initView is needed because initView only appends rows.
	            askBaseInfoAdapter.clear();
	             initView();
	             askBaseInfoAdapter.notifyDataSetChanged();
	        }
		}
	    

	    /**
	     * 显示添加标签对话框
	     */
	    private void showAddTagDialog(){
	        //标签字符串
	        StringBuffer sb = new StringBuffer();
	        // Builds the ids of the current tags as a comma list, for example "3,7" for tag ids 3
	        // and 7, or null when there are none. The dialog receives this list.
	        List<AskTag> tags = tagAdapter.getList();
	        if(tags != null && tags.size() > 0){
	            for(AskTag tag : tags){
	                sb.append(tag.tagid).append(",");
	            }
	        }
	        String ret = null;
	        if(sb.length() > 0){
	            sb.setLength(sb.length() - 1);
	            ret = sb.toString();
	        }

	        //添加标签对话框
	        DialogTagFragment.getInstance(new DialogTagFragment.OnSubmitClickListener() {

	            @Override
	            public void onSubmitClick(String content, String tagIds) {
	                // A submit with neither text nor tag ids only shows a toast and sends no
	                // request.
	                if(Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)){
	                    Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
	                }else{
	                    // The add request runs on ThreadUtils.SERIAL_EXECUTOR, not the pool used
	                    // for loading.
	                    tagOperate.new AddTagsTask(requestId, content, tagIds)
	                    .executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	                }
	            }
	        }, ret, Integer.parseInt(info.getProcedureid()), DialogTagFragment.LoadTagType.LOAD_REQUEST)
	        .show(getChildFragmentManager(), "DialogTagFragment");
	    }

	    /**
	     * 将标签转化为适配器中的标签
	     * @param tags
	     */
	    private List<AskTag> converToAdapterTag(List<AssemblyTagInfo> tags){
	        // A null input returns null, not an empty list. Each server tag becomes an adapter tag
	        // of type 0.
	        List<AskTag> taglist = null;
	        if(tags == null){
	            taglist = null;
	        }else{
	            taglist = new ArrayList<AskTag>();
	            for(AssemblyTagInfo tg : tags){
	                // AskTag is an inner class, so it needs a tagAdapter instance to be created.
	                AskTag tag = tagAdapter.new AskTag();
	                tag.type = 0;
	                tag.id = tg.getId();
	                tag.tagid = tg.getTagId();
	                tag.name = tg.getName();
	                tag.requestid = tg.getRequestId();
	                tag.userid = tg.getUserId();
	                taglist.add(tag);
	            }
	        }
	        return taglist;
	    }
	    /**
	     * 删除标签的确认删除窗口
	     * @param tag
	     */
	    private void showDeleteTagConfirmDialog(final AskTag tag){
	        String title = "提示";
	        // The prompt names the tag to be deleted.
	        String content = "要删除'" + tag.name + "'吗？";
	        DialogTitleWithContent dlgSubmitConfirm = DialogTitleWithContent.getInstance(
	                title, content,
	                new DialogTitleWithContent.OnSubmitClickListener() {

	                    @Override
	                    public void onSubmitClick() {
	                        // Deletion is requested by the tag record's id, not its tagid.
	                        // deleteTagFromlistView matches on the same field.
	                        tagOperate.new DeleteTagTask(tag.id)
	                        .executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	                    }
	                });
	        dlgSubmitConfirm.show(getFragmentManager(), "DialogFragmentChat");
	    }

	    /**
	     * 接收到服务器端的标签列表消息
	     * @param result
	     */
	    public void updateTagViewlist(List<AssemblyTagInfo> result){
	        // Replaces the whole tag list. result must be non-null, because its size is logged
	        // before conversion.
	        if(tagAdapter != null){
	        	tagAdapter.clear();
	        	L.d("assembly", result.size() + "  size");
	        	List<AskTag> listtag = converToAdapterTag(result);
	        	tagAdapter.setList(listtag);
	        	tagAdapter.notifyDataSetChanged();
	        }
	    }

	    public void addTagViewlist(List<AssemblyTagInfo> result){
	        // Appends only the first converted tag, even when result holds more.
	        if(result != null & tagAdapter != null){
	        	if(result.size() > 0){
	        		L.d("assembly", result.size() + "  size");
	        		List<AskTag> listtag = converToAdapterTag(result);
	        		tagAdapter.getList().add(listtag.get(0));
	        		tagAdapter.notifyDataSetChanged();
	        	}
	        }
	    }
	    /**
	     * 接收到删除标签消息
	     */
	    public void deleteTagFromlistView(int tasktagid){
	        // Ids that are zero or negative are ignored. Otherwise the first tag whose record id
	        // matches is removed, and the list is refreshed even when no tag matched.
	        if(tasktagid > 0){
	        	Iterator<AskTag> it = tagAdapter.getList().iterator();
	        	while(it.hasNext()){
	        		AskTag at = it .next();
	        		if(at.id == tasktagid){
	        			it.remove();
	        			break;
	        		}
	        	}
	        	tagAdapter.notifyDataSetChanged();
	        }
	    }
	    private AskDetailItem generateItemForAlertUser(int top, int bottom, List<RequestAlertUserInfoImpl> alertUsers){
	        return null;
	    }
	    @Override
	    public void onDestroy() {
	        if (null != requestDetailTask) {
	            requestDetailTask.cancel(true);
	            requestDetailTask.onCancelled();
	        }
	        super.onDestroy();
	    }

	    /**
	     * Keyed by role value. Both maps are filled by cacheOldRelationUsers, and the new map is
	     * updated by onActivityResult.
	     */
	    public SparseArray<String> oldRelationUsersIds = new SparseArray<String>();
	    public SparseArray<String> newRelationUsersIds = new SparseArray<String>();

	    public boolean isCanSave() {
	        AskCommon.isUserModified(oldRelationUsersIds, newRelationUsersIds);
	        return false;
	    }

	    /**
	     * Request code for the alert-user picker. Any other request code is taken to be a role
	     * value.
	     */
	    public final int requestCode_alert_user = 1000;
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Only successful results that carry data are handled.
	        if (resultCode == Activity.RESULT_OK && null != data) {
	            if(requestCode_alert_user == requestCode){
	                String userName = data.getStringExtra("userName");
	                int count = data.getIntExtra("userCount", 0);
	                if (count > 0) {
	                    // One user shows just the name, and more show a count. For example, 3
	                    // users give the name and "等3人"; zero users show "无".
	                    updateViewItemContent(R.string.str_ask_alertuser_tip, userName, count > 1 ? "等"+count+"人" : "");
	                } else {
	                    updateViewItemContent(R.string.str_ask_alertuser_tip, "无", "");
	                }
	            }else{
	                // Records the new relation ids under the role value, so they can be compared
	                // with the ids cached in oldRelationUsersIds.
	                newRelationUsersIds.put(requestCode, data.getStringExtra("relationUserIds"));
	                String userName = data.getStringExtra("userName");
	                int count = data.getIntExtra("userCount", 0);
	                if (count > 0) {
	                    updateViewItemContent(getTitleResId(requestCode), userName, count > 1 ? "等"+count+"人" : "");
	                } else {
	                    updateViewItemContent(getTitleResId(requestCode), "无", "");
	                }
	            }
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	    }

	    /**
	     * Maps three roles to row titles. Any other role gives 0, which matches none of the rows
	     * initView builds, since those all use string resource ids.
	     */
	    private int getTitleResId(int userRole){
	        if (userRole == RequestUserRole.JOINEQUESTUSER.getValue()) {
	            return R.string.str_ask_detail_info_allaskedpeople;
	        } else if (userRole == RequestUserRole.REPORTEQUESTUSER.getValue()) {
	            return R.string.str_ask_detail_info_copypeople;
	        } else if (userRole == RequestUserRole.INFOCOPYEQUESTUSER.getValue()) {
	            return R.string.str_ask_detail_info_copysendpeople;
	        }
	        return 0;
	    }

	    /**
	     * Updates the first row with this title and refreshes the list even when no row matched.
	     */
	    public void updateViewItemContent(int resTitleId, String value, String count){
	        List<AskDetailItem> lists = askBaseInfoAdapter.getList();
	        AskDetailItem item;
	        for (int i = 0; i < lists.size(); i++) {
	            item = lists.get(i);
	            if (item.TitleResId == resTitleId) {
	                    item.Content = value;
	                    item.peopleNum = count;
	                break;
	            }
	        }
	        askBaseInfoAdapter.notifyDataSetChanged();
	    }

	    /**
	     * Returns the first row with this title, or null when there is none.
	     */
	    public AskDetailItem getAskDetailItem(int resTitleId){
	        List<AskDetailItem> lists = askBaseInfoAdapter.getList();
	        AskDetailItem item;
	        for (int i = 0; i < lists.size(); i++) {
	            item = lists.get(i);
	            if(item.TitleResId == resTitleId){
	                return item;
	            }
	        }
	        return null;
	    }
	    
	    class CompareUsers implements Comparator<RequestUserInfoImpl> {
			@Override
			public int compare(RequestUserInfoImpl lhs, RequestUserInfoImpl rhs) {
				// Orders users by ascending sort value.
				return lhs.getSort() - rhs.getSort();
			}
		}
	    /**
	     * Sorts users in place. It writes the current user's name into sb when that user is in the
	     * list; otherwise it writes the first name in sort order, and peopleNum receives "等N人"
	     * when there is more than one user. For example, with A at sort 1 and the current user B
	     * at sort 2, sb becomes "B", peopleNum becomes "等2人" and B is returned. An empty or null
	     * list writes "无" and returns null.
	     */
	    private RequestUserInfoImpl generateUser(StringBuffer sb, List<RequestUserInfoImpl> users, StringBuffer peopleNum){
	        sb.setLength(0);
	        peopleNum.setLength(0);
	        if(users != null){
	            Collections.sort(users,new CompareUsers());
	            int i = 0;
	            RequestUserInfoImpl impl = null;
	            for(RequestUserInfoImpl user : users){
	                if(i == 0){
	                    impl = user;
	                }
	                // Finding the current user overrides the name taken from an earlier user and
	                // ends the loop.
	                if(user.getUserId() == iUserId){
	                    sb.setLength(0);
	                    peopleNum.setLength(0);
	                    sb.append(user.getUsername());
	                    if(users.size() > 1)
	                        peopleNum.append("等").append(users.size()).append("人");
	                    impl = user;
	                    break;
	                }else if(sb.length() == 0){
	                    sb.append(user.getUsername());
	                    peopleNum.setLength(0);
	                    if(users.size() > 1)
	                        peopleNum.append("等").append(users.size()).append("人");
	                }
	            }
	            if(sb.length() <= 0){
	                sb.append("无");
	                peopleNum.setLength(0);
	            }
	            return impl;
	        }else{
	            sb.append("无");
	            return null;
	        }
	    }
	    /**
	     * @param str            日期字符串，格式 yyyy-MM-dd HH:mm:ss
	     * @param destPattern    目标格式
	     * @return
	     */
	    private String getFormatDate(String str, String destPattern){
	        // The same formatter parses with the input pattern and then, after applyPattern,
	        // formats with destPattern.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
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

	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        try{
	            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
	            // registered; catching it lets view teardown finish.
	            getActivity().unregisterReceiver(changeRequestReceiver);
	        }catch(Exception e){
	            e.printStackTrace();
	        }
	    }
	    private BroadcastReceiver changeRequestReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // Only sets the loading flag and starts no load.
	            if (isLoading)
	                return;
	            isLoading = true;
	        }
	    };
	    void setUsersInof(ProcedureInfo info){
	    	// Overwrites avatar, name and sex for each user with the local database record. Ids
	    	// must be numeric, and the list must be non-null. The method runs inside the task's
	    	// try block, so any exception here skips the UI rebuild.
	    	List<ProcedureUserInfo> userList = info.getProcedureuserList();
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			for(ProcedureUserInfo userInfo : userList){
				UserInfoImpl uii = userProvider.getUserById(Integer.parseInt(userInfo.getUserid()));
				userInfo.setAvatar(uii.getAvatar());
				userInfo.setUsername(uii.getUserName());
				userInfo.setSex(uii.getSex());
			}
		}
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	// Each resume shows the refresh state and starts a load. Unlike pull-down, it neither
	    	// checks nor sets isLoading, although the task still clears the flag when it finishes.
	    	pull_container_sv.setRefreshing();
	    	AssemblyBaseInfoFragment.LoadRequestOtherInfoTask loadRequestOtherInfoTask = new AssemblyBaseInfoFragment.LoadRequestOtherInfoTask();
			   loadRequestOtherInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
}
