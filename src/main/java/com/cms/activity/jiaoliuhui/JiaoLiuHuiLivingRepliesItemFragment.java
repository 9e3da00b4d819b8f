/*
 * Shows the replies of one exchange-meeting subject in a pull-to-refresh sticky list, with a reply
 * bar for posting text, attachments and SMS copies. Every load runs the same path: loadReplyTask
 * calls LoadHttReply, which requests a page over HTTP; LoadHttpReplyTask stores the replies,
 * comments, users and attachments in the local database, reads a page back from it, and merges it
 * into the adapter on the UI thread. Broadcast receivers and push notifications trigger reloads or
 * single-row updates. Pop-menu actions go through confirmation dialogs to SubmitOperator, which
 * sends XMPP IQ packets. The loads share isLoading, pullType, page, mMinReplyId, topReplyList and
 * tempReplyList, so callers set pullType (and usually isLoading) before each load.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.activity.ReportActivity;
import com.cms.activity.ShowLargeTextActivity;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.WorkTaskShowRepliesItemFragment;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket.DaShangDialog;
import com.cms.activity.smss.SmsView;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.activity.utils.requesttastk.IsInRequestUserTask;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.AttachmentHandler;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.ContentProcessers;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.ReplyPullToRefreshStickyListView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.dialogfragment.DialogReplyNumJump;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.replybar.CustomRootLayout;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.bean.AttBean;
import com.cms.bean.SubjectCommentInfoBean;
import com.cms.bean.SubjectReplyInfoBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.UnSendMsgUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IDepartmentProvider;
import com.cms.db.ISubjectCommentProvider;
import com.cms.db.ISubjectReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.SubjectCommentProviderImpl;
import com.cms.db.provider.SubjectReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangemeetingReplyPacket;
import com.cms.xmpp.packet.model.ExchangemeetingdepartInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Serves as the adapter's pop-menu listener, the reply bar's attachment-selection listener and the
 * root-layout listener; getPanelLayoutRootView is the override that returns rootView.
 */
public class JiaoLiuHuiLivingRepliesItemFragment extends CommunityNotificationBaseFragment implements ExchangemeetingReplyAdapter.OnPopMenuClickListener, UIReplyBarView.OnSelectedAttachmentResultListener, CustomRootLayout.OnCustomRootLayoutListener{
    /**
     * Broadcast action read by mRefreshReplyReceiver. With the extra "isNeedReloadReply" set to
     * true it reloads the first page; otherwise it updates the one row passed in the
     * "replyInfoImpl" extra.
     */
    public static final String MOS_ACTION_REQUEST_REPLY_REFLASH = "MOS_ACTION_REQUEST_REPLY_REFLASH";

    /**
     * Placeholder row flagged empty with reply id Integer.MAX_VALUE. It is added when a load
     * leaves the adapter empty and removed once rows exist.
     */
    private SubjectReplyInfoImpl emptyInfoImpl;
    private SubjectInfoImpl subjectInfoImpl;

    /**
     * Id of the subject, taken from subjectInfoImpl in onCreate. It is the reply bar's modelId,
     * the first argument of every reply submission, and the key for local reply queries.
     */
    private long requestId;
    /**
     * Guards against overlapping loads. Most callers set it before calling loadReplyTask, and it
     * is cleared in LoadHttpReplyTask.onPostExecute, in JumpToRepliesTask.onPostExecute or in the
     * HTTP error callback.
     */
    private boolean isLoading;
    private JiaoLiuHuiLivingDetailActivity context;
    /**
     * Count of notifications that arrived while the list was scrolled away from the top. It is
     * shown as a badge and reset by pull-down or by tapping the badge.
     */
    private int unreadNotifiCount;
    /**
     * Latches to true the first time the fragment becomes visible, so the initial load is
     * scheduled only once.
     */
    private boolean isVisible;
    private View singleuser_line_vv;
    private View singleuser_line2_vv;
    private HorizontalScrollView users_hsv;
    /**
     * Set by the host. A value of 0 makes the tip menu action open the agreement screen instead of
     * the tip dialog.
     */
    private int agreement;
    private BroadcastReceiver mRefreshReplyReceiver;
    private BroadcastReceiver mReceiver;
    private CProgressDialog dialog;
    /**
     * Id of the logged-in user, read from XmppManager in onCreate and compared against every role
     * list.
     */
    private int iUserId;
    /**
     * When greater than 0, loadReplyTask broadcasts that the tab dot should be hidden and resets
     * the value to 0.
     */
    private int tipCount;

    /**
     * The arguments must carry subjectInfoImpl. The context field is set in onAttach, which runs
     * before onCreate. The receivers are registered on the activity, and both are unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read here rather than in onAttach, so every role check below compares against the user
        // logged in when the fragment was created.
        iUserId = XmppManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        // The cast and the call on the next line throw if the arguments lack a SubjectInfoImpl
        // under this key.
        subjectInfoImpl = (SubjectInfoImpl) bundle.getSerializable("subjectInfoImpl");
        requestId = subjectInfoImpl.getId();
        moduleid = bundle.getInt("moduleid",0);
        // Builds the single placeholder instance once, so later add and remove calls on the
        // adapter refer to the same object.
        emptyInfoImpl = new SubjectReplyInfoImpl();
        emptyInfoImpl.setEmpty(true);
        emptyInfoImpl.setReplyid(Integer.MAX_VALUE);
        mRefreshReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               // Intents for the notification action also reach this receiver through the shared
               // filter, but only the refresh action is acted on here.
               if(intent.getAction().equals(JiaoLiuHuiLivingRepliesItemFragment.MOS_ACTION_REQUEST_REPLY_REFLASH)){
                	boolean isNeedReloadReply = intent.getBooleanExtra("isNeedReloadReply",false);
                	if(isNeedReloadReply){
                		// A load already in flight is left alone; otherwise the first page is
                		// reloaded for the current user filter in userid.
                		if (!isLoading) {
                            progress_bar_pb.setVisibility(View.VISIBLE);
                            isLoading = true;
                            pullType = "down";
                            loadReplyTask(userid);
                        }
                	}else{
                		// Without a reload, only the passed row is replaced in the adapter.
                		// SubmitOperator uses this path after hold-up, un-hold-up and re-post.
                		SubjectReplyInfoImpl replyInfoImpl = (SubjectReplyInfoImpl)intent.getSerializableExtra("replyInfoImpl");
                		if(replyAdapter != null && replyInfoImpl != null){
                			replyAdapter.updateItem(replyInfoImpl);
                		}
                	}
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(MOS_ACTION_REQUEST_REPLY_REFLASH);
        // mReceiver below also listens for this notification action, so each notification intent
        // reaches both receivers.
        filter.addAction("ACTION_NOTIFICATION_EVENT_jiaoliuhui");
        context.registerReceiver(mRefreshReplyReceiver, filter);

		//广播接收者
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context,
								  Intent intent) {
				// Intents without this extra are ignored.
				NotificationInfoImpl notificationInfoImpl  = (NotificationInfoImpl)intent.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
				if (notificationInfoImpl != null) {
					int dataId = (int)notificationInfoImpl.getDataId();
					onNotificationReceive(notificationInfoImpl);
				}
			}
		};

		context.registerReceiver(mReceiver, new IntentFilter("ACTION_NOTIFICATION_EVENT_jiaoliuhui"));
        super.onCreate(savedInstanceState);
    }
    /**
     * Dispatches on the notification's operate string, compared without regard to case.
     * DeleteReply is applied to the adapter directly. AgreeSpeak, RejectSpeak and Gratuity change
     * the UI and return early. The other listed operations reload the list when it is scrolled to
     * the top. Otherwise the current user's own Reply reloads, and their own edit or comment
     * operations do nothing. Anything else raises the unread badge. Operations outside the list
     * are ignored.
     */
    private void onNotificationReceive(NotificationInfoImpl notificationInfoImpl){
    	String operation = notificationInfoImpl.getJsonMessage().getOperate();

    	if(operation.equalsIgnoreCase("DeleteReply")){
    		notificationDeleteReply(notificationInfoImpl.getJsonMessage().getReplayId());
    	}else if(operation.equalsIgnoreCase("EditReply")
    			|| operation.equalsIgnoreCase("Reply")
    			|| operation.equalsIgnoreCase("ReplyRef")
    			|| operation.equalsIgnoreCase("ToTopReply")
    			|| operation.equalsIgnoreCase("DeleteComment")
    			|| operation.equalsIgnoreCase("EditComment")
    			|| operation.equalsIgnoreCase("ReplyComment")
    			|| operation.equalsIgnoreCase("AdminToTopReply")
    			|| operation.equalsIgnoreCase("DelTopReply")
				|| operation.equalsIgnoreCase("AgreeSpeak")
				|| operation.equalsIgnoreCase("RejectSpeak")
				|| operation.equalsIgnoreCase("EditType")
				|| operation.equalsIgnoreCase("Gratuity")
    			){
    		// DelTopReply clears the top flag in the local database and then continues into the
    		// reload logic below, so the rebuilt list no longer shows the reply as pinned.
    		if(operation.equalsIgnoreCase("DelTopReply")){
    			ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
    			SubjectReplyInfoImpl rinfo = replyProvider.getRequestReplyById(notificationInfoImpl.getJsonMessage().getReplayId());
    			if(rinfo != null){
    				rinfo.setIstop(0);
    	    		replyProvider.updateRequestReply(rinfo);
    			}
    		}else if(operation.equalsIgnoreCase("AgreeSpeak")){
    			// Approval to speak shows the reply bar, hides the apply label and allows reply
    			// operations. The early return skips any reload.
    			subjectInfoImpl.isspeak = 1;
				sendReplyView.setVisibility(View.VISIBLE);
				faYan_tv.setVisibility(View.GONE);

				replyAdapter.setCanOperate(true);
				replyAdapter.notifyDataSetChanged();
				return;
			}else if(operation.equalsIgnoreCase("RejectSpeak")){
				// Rejection sets speakstate to 2, which checkSpeakerAuth also maps to the
				// apply-to-speak label, so both paths show the same state.
				subjectInfoImpl.speakstate=2;
				sendReplyView.setVisibility(View.INVISIBLE);
				faYan_tv.setVisibility(View.VISIBLE);
				faYan_tv.setText("申请发言");

				replyAdapter.setCanOperate(false);
				return;
			}else if(operation.equalsIgnoreCase("Gratuity")){
				// A tip notification asks the host to refresh its red-packet view and reloads the
				// list so tip counts update.
				Intent i = new Intent("ACTION_REFRESH_HONGBAO");
				getActivity().sendBroadcast(i);

				if(!isLoading){
					isLoading = true;
					pullType = "down";
					loadReplyTask(userid);
				}
				return;
			}
    		// A first visible position of 0 means the user is at the top, so the list is reloaded
    		// directly instead of counting a badge.
    		if(replyListView!=null && replyListView.getRefreshableView().getFirstVisiblePosition()==0){
    			String msg = notificationInfoImpl.getJsonMessage().getMessage();
    			// A message containing "接受" marks the sender as state 1 in the role-3 user list,
    			// then the reply bar's visibility is recomputed from the activity's current state.
    			if(msg != null && msg.indexOf("接受") != -1){
	    			int userid = notificationInfoImpl.getJsonMessage().getUserId();
	    	    	List<SubjectUserInfoImpl> users = subjectInfoImpl.getUsers(3);
	    			if(users != null){
	    	            for(SubjectUserInfoImpl g : users){
	    	                if(g.getUserId() == userid){
	    	                	g.setUserState(1);
	    	                	break;
	    	                }
	    	            }
	    			}

    			    setSendReplyViewVisibile(context.getRequestState());
    			}
    			if(!isLoading){
            		isLoading = true;
            		pullType = "down";
            		loadReplyTask(userid);
            	}
    		}else{
    			// The list is scrolled away from the top: only the current user's own Reply
    			// reloads the list, so their post appears.
    			int userid = notificationInfoImpl.getJsonMessage().getUserId();
	    		if(operation.equalsIgnoreCase("Reply") && iUserId == userid){
	    			String msg = notificationInfoImpl.getJsonMessage().getMessage();
	    			if(msg != null && msg.indexOf("接受") != -1){
		    	    	List<SubjectUserInfoImpl> users = subjectInfoImpl.getUsers(3);
		    	    	if(users != null){
		    	            for(SubjectUserInfoImpl g : users){
		    	                if(g.getUserId() == userid){
		    	                	g.setUserState(1);
		    	                	break;
		    	                }
		    	            }
		    	    	}
		    	    	setSendReplyViewVisibile(context.getRequestState());
	    			}
	                if(!isLoading){
	                	isLoading = true;
	                	pullType = "down";
	                	loadReplyTask(userid);
	                }
	    		}else if((operation.equalsIgnoreCase("EditReply") && iUserId == userid)
	    				|| (operation.equalsIgnoreCase("ReplyComment") && iUserId == userid)
	    				|| (operation.equalsIgnoreCase("EditComment") && iUserId == userid)
	    				|| (operation.equalsIgnoreCase("DeleteComment") && iUserId == userid)
	    				){

	    		}else{
	    			// Each remaining notification adds one to the badge; for example, three
	    			// arrivals show "3条消息".
	    			if(tvUnreadNotifyCount!=null){
	    				tvUnreadNotifyCount.setText(String.format("%s条消息", ++unreadNotifiCount));
	    				tvUnreadNotifyCount.setVisibility(View.VISIBLE);
	    			}
	    		}
    		}

    	}
    }

    /**
     * The listener is called at the end of onCreateView, once the reply bar and adapter exist.
     */
    public void setOnCreatedViewListener(WorkTaskShowRepliesItemFragment.OnCreatedViewListener onCreatedViewListener) {
        this.onCreatedViewListener = onCreatedViewListener;
    }
    
    public UIReplyBarView getSendReplyView(){
    	return sendReplyView;
    }

    /**
     * Finds rows through a probe object that carries only the deleted reply id, so indexOf and
     * topReplyListRemove match it as far as SubjectReplyInfoImpl.equals compares by that id. A
     * match is removed from the top-reply list. In the main list the row is flagged deleted rather
     * than removed, so it stays visible as a deleted entry.
     */
    private void notificationDeleteReply(int deleteReplyId) {

        SubjectReplyInfoImpl info = new SubjectReplyInfoImpl();

        info.setReplyid(deleteReplyId);

        if(replyAdapter.getTopReplyList() != null){
            int position = replyAdapter.getTopReplyList().indexOf(info);
            if(position != -1){
                replyAdapter.topReplyListRemove(info);
            }
        }
        int position = replyAdapter.getList().indexOf(info);
        if (position != -1) {
            replyAdapter.getList().get(position).setIsdel(1);

        	//一个回复被删除，其他关联此回复的回复根据baseid标记为删除。
        	List<SubjectReplyInfoImpl> list =   replyAdapter.getList();
        	// Replies whose baseid equals the deleted id are flagged as well. This runs only when
        	// the deleted reply itself is in the list.
        	for(SubjectReplyInfoImpl i : list){
        		if(i.getBaseid() == deleteReplyId){
        			i.setIsdel(1);
        		}
        	}
        }
        replyAdapter.notifyDataSetChanged();
        new SubjectReplyProviderImpl();

    }

    public void setAgreement(int agreement){
    	this.agreement = agreement;
    }

    /**
     * The cast requires the host to be JiaoLiuHuiLivingDetailActivity. Because onAttach runs
     * before onCreate, the context field is set before the receivers are registered.
     */
    @Override
    public void onAttach(Activity activity) {
        context = (JiaoLiuHuiLivingDetailActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Order matters: the filter strip needs rootView and the users views found just above, and the
     * adapter is created before initSendBarView because that call ends in
     * setSendReplyViewVisibile, which uses replyAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_subject_detail_allreply, container, false);

        tiao_tip = (TextView) rootView.findViewById(R.id.tiao_tip);
        tiao_tip.setVisibility(View.GONE);
        progress_bar_pb = (ProgressBar) rootView.findViewById(R.id.progress_bar_pb);

        replyListView = (ReplyPullToRefreshStickyListView) rootView.findViewById(R.id.replyListView);
        // Pulling stays disabled until the first load result sets PULL_FROM_START or BOTH.
        replyListView.setMode(PullToRefreshBase.Mode.DISABLED);

        tvEmpty = (ImageView) rootView.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);

        singleuser_line_vv = rootView.findViewById(R.id.singleuser_line_vv);
        singleuser_line2_vv = rootView.findViewById(R.id.singleuser_line2_vv);
        users_hsv = (HorizontalScrollView) rootView.findViewById(R.id.users_hsv);
        users_rg = (RadioGroup) rootView.findViewById(R.id.users_rg);

        initSingleTaskUserView();

        tvUnreadNotifyCount = (TextView) rootView.findViewById(R.id.tvUnreadCount);
        replyAdapter = new ExchangemeetingReplyAdapter(context, replyListView.getRefreshableView().getWrappedList());
        replyAdapter.setModuleid(moduleid);
        initSendBarView(rootView);
        // Long-pressing an avatar appends "@name " to the reply box.
        replyAdapter.setOnHeadLongClickListener(new JumpImageView.OnHeadLongClickListener() {
            @Override
            public void onHeadLongClick(String name) {
                sendReplyView.getEditText().append("@" + name + " ");
            }
        });
        replyAdapter.setRequestInfoImpl(subjectInfoImpl);
        replyListView.setAdapter(replyAdapter);
        replyAdapter.setUiReplyBarView(sendReplyView);

        faYan_tv = (TextView)rootView.findViewById(R.id.faYan_tv);
        initEvent();

        if (onCreatedViewListener != null) {
            onCreatedViewListener.onCreatedViewFinish();
        }

        return rootView;
    }

    /**
     * Recomputes the reply bar from the speaker fields. If isspeak is 1, the bar is shown. A
     * subject speaker sees the bar when speakstate is 1, the apply label when it is -1 or 2, and
     * the waiting label when it is 0. Any other speakstate keeps the bar invisible from the first
     * line. Users who are not speakers always get the bar.
     */
    public void checkSpeakerAuth(){
        sendReplyView.setVisibility(View.INVISIBLE);
		if(subjectInfoImpl.isspeak == 1){
			sendReplyView.setVisibility(View.VISIBLE);
			faYan_tv.setVisibility(View.GONE);
		}else {
			if (subjectInfoImpl.isspeaker == 1) {
				if (subjectInfoImpl.speakstate == 1) {
					sendReplyView.setVisibility(View.VISIBLE);
					replyAdapter.setCanOperate(true);
					faYan_tv.setVisibility(View.GONE);
				} else if (subjectInfoImpl.speakstate == -1) {
					sendReplyView.setVisibility(View.INVISIBLE);
					faYan_tv.setVisibility(View.VISIBLE);
					faYan_tv.setText("申请发言");
					replyAdapter.setCanOperate(false);
				}else if(subjectInfoImpl.speakstate == 0){
					sendReplyView.setVisibility(View.INVISIBLE);
					faYan_tv.setVisibility(View.VISIBLE);
					faYan_tv.setText("已申请发言等待审核中");
					replyAdapter.setCanOperate(false);
				}else if(subjectInfoImpl.speakstate == 2){
					sendReplyView.setVisibility(View.INVISIBLE);
					faYan_tv.setVisibility(View.VISIBLE);
					faYan_tv.setText("申请发言");
					replyAdapter.setCanOperate(false);
				}
			}else {
				sendReplyView.setVisibility(View.VISIBLE);
				faYan_tv.setVisibility(View.GONE);
			}
		}
    }

    /**
     * Only the first transition to visible triggers onViewVisiable, because isVisible is set to
     * true here and not reset anywhere in this class.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && !isVisible) {
            isVisible = true;
            onViewVisiable();
        }
    }

    /**
     * Enables @-mentions and schedules the first load 450 ms later, posted on the list so it runs
     * on the UI thread. If the list view does not exist yet, no load is scheduled here.
     */
    private void onViewVisiable() {
        if (sendReplyView != null) {
            sendReplyView.setAtEnable(true);
        }
        if (replyListView!=null) {
            replyListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadReplyTask(userid);
                }
            }, 450);
        }
    }

    /**
     * Clears a pending tab dot before each request, then starts the HTTP load for the given user
     * filter, where 0 means all users. The pullType set by the caller decides between a first-page
     * and a next-page request.
     */
    private void loadReplyTask(int userId) {
		if(tipCount>0){
			Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
    		intent.putExtra("showTabDotView", false);
    		context.sendBroadcast(intent);
    		tipCount = 0;
		}
        LoadHttReply(userId);
    }

    /**
     * Creators and approved speakers get a strip of user filters: "全部" (id Integer.MAX_VALUE,
     * checked first), then the first creator unless that is the current user, then every role-3
     * user. In direct mode (isdirect 1), only creators see the strip. Everyone else goes through
     * setSingleTaskUserId instead.
     */
    private void initSingleTaskUserView() {
    	if(isCreateUser() || subjectInfoImpl.isspeak == 1){
	    	if(subjectInfoImpl.isdirect == 1){
	    		if(isCreateUser()){
	    			users_hsv.setVisibility(View.VISIBLE);
	    		}else{
	    			users_hsv.setVisibility(View.GONE);
	            	rootView.findViewById(R.id.singleuser_line_vv).setVisibility(View.GONE);
	            	rootView.findViewById(R.id.singleuser_line2_vv).setVisibility(View.GONE);
	    		}
	
	    	}else{
	    		users_hsv.setVisibility(View.VISIBLE);
	    	}
	
	    	singleuser_line_vv.setVisibility(View.VISIBLE);
	    	singleuser_line2_vv.setVisibility(View.VISIBLE);
	
	        SubjectUserInfoImpl allUser = new SubjectUserInfoImpl();
	        allUser.setUsername("全部");
	        allUser.setUserId(Integer.MAX_VALUE);
	
	        // The strip is cleared first so that refreshSubjectInfo can rebuild it without
	        // duplicate buttons.
	        users_rg.removeAllViews();
	
	        RadioButton rb = getRadioButton(allUser.getUserId(), allUser.getUsername(), true, allUser);
	        users_rg.addView(rb);
	        
	        List<SubjectUserInfoImpl> users = subjectInfoImpl.getUsers(3);
	        List<SubjectUserInfoImpl> creater = subjectInfoImpl.getUsers(1);
	        if(users!=null){
	        	// Requires the role-1 list to hold at least one entry whenever the role-3 list
	        	// exists, because its first element is read without a check.
	        	if(creater.get(0).getUserId() != XmppManager.getInstance().getUserId()){
	        		RadioButton rb1 = getRadioButton(creater.get(0).getUserId(), creater.get(0).getUsername(), false, creater.get(0));
	                users_rg.addView(rb1);
	        	}
	        	for(SubjectUserInfoImpl g : users){
                    RadioButton rb1 = getRadioButton(g.getUserId(), g.getUsername(), false, g);
                    users_rg.addView(rb1);
                }
	        }
    	}else{
    		setSingleTaskUserId();
    	}
    }

	/**
	 * In direct mode a user who does not see the strip is fixed to their own id, so their replies
	 * target only themselves. The local variable shadows the field but comes from the same source.
	 */
	private void setSingleTaskUserId(){
        int iUserId = XmppManager.getInstance().getUserId();
        if (subjectInfoImpl.isdirect == 1) {
            singleUserId = iUserId;
        }
    }

    /**
     * True when the current user appears in the role-1 list. A null list gives false.
     */
    public boolean isCreateUser(){
    	List<SubjectUserInfoImpl> users = subjectInfoImpl.getUsers(1);
		if(users != null){
            for(SubjectUserInfoImpl g : users){
                if(g.getUserId() == iUserId){
                	return true;
                }
            }
		}
    	return false;
    }

    /**
     * Each button's view id is the user id, and its tag holds the user object.
     * showSingleUserOperateDialog finds the button by that id and reads the user back from the
     * tag. Horizontal padding is 10 dp and vertical padding 5 dp. The first button starts checked
     * with white text.
     */
    private <T> RadioButton getRadioButton(int userId, String userName, boolean isFirst, T t) {
        RadioButton rb = new RadioButton(context);
        rb.setText(userName);
        rb.setId(userId);
        rb.setButtonDrawable(android.R.color.transparent);
        rb.setBackgroundResource(R.drawable.selector_work_task_single_user_bg);
        rb.setTag(t);
        rb.setTextSize(14);
        rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));

        int pb = Util.dp2Pixel(context, 10);
        int rl = Util.dp2Pixel(context, 5);
        rb.setPadding(pb, rl, pb, rl);

        RadioGroup.LayoutParams lp=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dp2Pixel(context, 5);
        lp.rightMargin = Util.dp2Pixel(context, 5);
        rb.setLayoutParams(lp);

        if (isFirst) {
            rb.setChecked(true);
            rb.setTextColor(context.getResources().getColor(R.color.white));
        }
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the button is checked after the click, passing its id (the user
                // id) on.
                if (rb.isChecked()) showSingleUserOperateDialog(v.getId());
            }
        });
        return rb;
    }

    /**
     * Shows no dialog. It recolors the buttons so only the chosen one is white, reads the filter
     * user from the tag, and maps "全部" (Integer.MAX_VALUE) to 0, meaning no filter. It then
     * updates the reply target, the hint and the adapter filter, clears the list and reloads page
     * 0. For example, tapping a user with id 42 sets singleUserId and userid to 42 and loads only
     * that user's replies.
     */
    private void showSingleUserOperateDialog(int checkedId) {
        String userName = "";
        int count = users_rg.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) users_rg.getChildAt(i);
            if (rb.getId() == checkedId) {
                rb.setTextColor(context.getResources().getColor(R.color.white));
                rb.setChecked(true);
                Object o = rb.getTag();
                if (o instanceof SubjectUserInfoImpl) {
                	SubjectUserInfoImpl user = (SubjectUserInfoImpl)o;
                    singleUserId = user.getUserId();
                    userName = user.getUsername();
                }
                // Turns the "全部" sentinel into 0, which LoadHttReply and submitReply treat as no
                // user filter.
                if (singleUserId == Integer.MAX_VALUE) singleUserId = 0;
                if (sendReplyView.getReplyParamModel() != null) {
                    sendReplyView.getReplyParamModel().userId = singleUserId;
                }
            } else {
                rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
            }
        }

        if (userName == null) userName = "";

        if (singleUserId == 0) {
            send_et.setHint(getResources().getString(R.string.et_hint_at2));
        } else {
            if (send_et != null) {
                send_et.setHint("对" + userName + "回复");
                Util.showSoftInputWindow(getActivity(), send_et);
            }
        }
        // The adapter is cleared before the request, so rows from the previous filter do not stay
        // on screen while the new page loads.
        replyAdapter.setSingleUserId(singleUserId);
        replyAdapter.clear();
        replyListView.getRefreshableView().setRefreshAdapter(true);
        replyAdapter.notifyDataSetChanged();

        progress_bar_pb.setVisibility(View.VISIBLE);
        // A down pull makes LoadHttReply reset page to 0 and ask the server for the newest
        // replies.
        pullType = "down";
        userid = singleUserId;
        loadReplyTask(singleUserId);
    }


    @Override
    public View getPanelLayoutRootView() {
        return rootView;
    }

    /**
     * Wires the reply bar: it adds a hidden voice view to the root, creates the parameter model
     * (intentFrom 10, modelId the subject id), sets the send and voice listeners, restores unsent
     * text saved by onDestroy under the key "1" plus the subject id, configures @-mentions and SMS
     * defaults, and finally applies the visibility rules.
     */
    private void initSendBarView(ViewGroup view) {
        sendReplyView = (UIReplyBarView) view.findViewById(R.id.reply_content_ll);
        UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(getActivity());
        voiceView.setVisibility(View.GONE);
        view.addView(voiceView);

        UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
        replyParamModel.intentFrom = 10;
        replyParamModel.modelId = requestId;

        send_et = sendReplyView.getEditText();
        sendReplyView.setVoiceView(voiceView);
        sendReplyView.setOnSelectedAttachmentResultListener(this);
        sendReplyView.setReplyParamModel(replyParamModel);
        sendReplyView.getEditText().setHint(getResources().getString(R.string.et_hint_at2));
        sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {

            @Override
            public void onSendBtnClick(EditText v, String content) {
                // When the SMS option is on (canSendSms returns 1), at least one recipient must be
                // selected; otherwise a toast is shown and nothing is sent.
                if(sendReplyView.canSendSms() == 1
                        && Util.isNullOrEmpty(sendReplyView.getSmsSelectedUserids())){
                    Toast.makeText(context, "请选择短信接收人员", Toast.LENGTH_SHORT).show();
                }else {
                    // Remembers the box that sent, so replySuccess clears and hides the keyboard
                    // for that box.
                    send_et = v;
                    submitReply(content, null, null,sendReplyView.canSendSms(),sendReplyView.getSmsSelectedUserids());
                }
            }
        });
        sendReplyView.setOnVoiceButtonTouchListener(new UIReplyBarView.OnVoiceButtonTouchListener() {

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onTouchMove() {

            }

            @Override
            public void onTouchDown() {
                // Pressing the voice button stops any reply media the adapter is playing.
                replyAdapter.stopMediaPlay();
            }
        });

        // 恢复上次未发送的编辑框内容
        sendReplyView.getEditText().setText(
                UnSendMsgUtils.getUnSendMsg(getActivity(), "1", subjectInfoImpl.getId()+""));
        // 设置At对象
        sendReplyView.setAllowAtModule(AtUsers.Modules.REQUEST);
        atUsers = new AtUsers(sendReplyView);
        // Only for moduleid 35 is the module passed on to AtUsers.
        if(moduleid == 35){
            atUsers.setModule(moduleid);
        }
        atUsers.set(AtUsers.Modules.SUBJECT, subjectInfoImpl);

        sendReplyView.initSmsView();
        // Checking the SMS box preselects every @-selected user with the role name "承担者". If the
        // first creator is someone else, that creator is added; if the creator is the current
        // user, only the first role-3 user is added. Defaults are applied only when a creator list
        // exists; unchecking clears them.
        sendReplyView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
            @Override
            public void onSmsCheckboxChecked(boolean isChecked) {
                if(isChecked){
                    List<SubjectUserInfoImpl> relationRequestUsers = subjectInfoImpl.getUsers().get(3);// 关联任务的联系人

                    List<SubjectUserInfoImpl> creaters = subjectInfoImpl.getUsers().get(1);//创建者

                    List<PersonInfo> personInfos = new ArrayList<>();

                    List<AtActivity.AtUser> atusers = sendReplyView.getAllSelectUsers();
                    for (int i = 0; i < atusers.size(); i++) {
                        PersonInfo personInfo = new PersonInfo();
                        AtActivity.AtUser user = atusers.get(i);
                        personInfo.setUserName(user.userName);
                        personInfo.setUserId(user.userId);
                        personInfo.setRoleName("承担者");
                        personInfos.add(personInfo);
                    }

                    if(creaters != null && creaters.size() > 0){
                        SubjectUserInfoImpl userInfo = creaters.get(0);
                        int mUserId = XmppManager.getInstance().getUserId();
                        if (userInfo.getUserId() != mUserId) {
                            PersonInfo person = new PersonInfo();
                            person.setUserId(userInfo.getUserId());
                            person.setUserName(userInfo.getUsername());
                            personInfos.add(person);
                        }else{
                            if (relationRequestUsers != null && relationRequestUsers.size() > 0) {
                                for (SubjectUserInfoImpl requestUserInfo : relationRequestUsers) {
                                    PersonInfo person = new PersonInfo();
                                    person.setUserId(requestUserInfo.getUserId());
                                    person.setUserName(requestUserInfo.getUsername());
                                    personInfos.add(person);
                                    break;//当前用户是创建者，默认选中第一个承担者
                                }
                            }
                        }
                        sendReplyView.setDefaultSmsUsers(personInfos);
                    }
                }else {
                    sendReplyView.setDefaultSmsUsers(new ArrayList<PersonInfo>());
                }
            }
        });

        // Applies the state held by the host activity, so the bar starts out matching the
        // subject's current state.
        setSendReplyViewVisibile(context.getRequestState());
    }

    public void hiddeKeyboard(){
    	if(send_et != null){
    		Util.hideSoftInputWindow(context, send_et);
    	}
    }

    public void setSubjectInfoImplUserState(int state){
        subjectInfoImpl.setUserState(state);
    }

    /**
     * The parameter shadows the field: every check reads the passed object except isInDepartment,
     * which reads the field's departInfos. An archived subject gets a visible but disabled bar
     * with operations blocked. The role cascade then runs in order, and later steps override
     * earlier ones: creators return at once with the bar shown; other accepted participants see it
     * only in state 2 or when speaking out of time is allowed; organizers and department members
     * see it; states 1 and 3 hide it without out-of-time speaking; unconfirmed participants get a
     * disabled bar.
     */
    public void setSendReplyViewVisibile(SubjectInfoImpl subjectInfoImpl) {
        int requestState = subjectInfoImpl.getState();
        subjectInfoImpl.setState(requestState);

        //归档不能回复
        if (subjectInfoImpl.isClose) {
            sendReplyView.setVisibility(View.VISIBLE);
            sendReplyView.setReplyBarEnable(false); // 归档则回复栏不可点击
            sendReplyView.getEditText().setHint("已归档不能回复");
            replyAdapter.setCanOperate(false); // 归档则不可修改回复
        } else {
            sendReplyView.setReplyBarEnable(true); // 未归档则回复栏可点击
            sendReplyView.getEditText().setHint("");
            replyAdapter.setCanOperate(true); // 未归档则可操作回复
        }
        // A subject speaker in state 3 sees neither the bar nor the apply label.
        if(subjectInfoImpl.isspeaker==1 && subjectInfoImpl.getState() ==3){
            sendReplyView.setVisibility(View.GONE);
            faYan_tv.setVisibility(View.GONE);
        }else{
	        boolean isJoinUserAccept = false; //判断已接受参与者权限组
	        List<SubjectUserInfoImpl> users = (subjectInfoImpl.getUsers(3));
	        if(users != null){
	            for(SubjectUserInfoImpl g : users){
	                if(g.getUserId() == iUserId){
	                    isJoinUserAccept = true;
	                    break;
	                }
	            }
	        }
	        boolean isLeaderUser = false; //判断负责人权限组
	        List<SubjectUserInfoImpl> createUsers = (subjectInfoImpl.getUsers(1));
	        if(createUsers != null){
	            for(SubjectUserInfoImpl g : createUsers){
	                if(g.getUserId() == iUserId){
	                    isLeaderUser = true;
	                    break;
	                }
	            }
	        }
	        // A creator match returns here with the bar visible, so none of the later rules apply
	        // to creators.
	        if(createUsers != null){
	            for(SubjectUserInfoImpl g : createUsers){
	                if(g.getUserId() == iUserId){
	                    sendReplyView.setVisibility(View.VISIBLE);
	                    return;
	                }
	            }
	        }
	        // Only accepted participants reach this branch, since any creator match already
	        // returned above.
	        if(isJoinUserAccept || isLeaderUser){
	
	            if (subjectInfoImpl.getState() == 2) {
	                sendReplyView.setVisibility(View.VISIBLE);
	                replyListView.setRefreshing();
	            } else {
	                if (subjectInfoImpl.allowspeakoutoftime == 0) {
	                    sendReplyView.setVisibility(View.GONE);
	                }
	                replyListView.setRefreshing();
	                if (replyAdapter != null) {
	                    replyAdapter.setCanOperate(false);
	                }
	            }
	        }
	        //判断组织者权限组
	        boolean isLeader = false;
	        // Role 4 lists the organizers. A match shows the bar and marks the user as an
	        // organizer, which exempts them from the confirmation rule at the end.
	        List<SubjectUserInfoImpl> users1 = (subjectInfoImpl.getUsers()).get(4);
	        if(users1 != null){
	            for(SubjectUserInfoImpl g : users1){
	                if(g.getUserId() == iUserId){
	                    isLeader = true;
	                    sendReplyView.setVisibility(View.VISIBLE);
	                    faYan_tv.setVisibility(View.GONE);
	                    break;
	                }
	            }
	        }
	        //判断部门成员
	        IDepartmentProvider dbProvider = DBHelper.getInstance().getProvider(
	                IDepartmentProvider.class);
	        // Departments of the current user are read from the local database, and the bar is
	        // shown if any of them is among the subject's departInfos.
	        List<DepartmentInfoImpl> list = dbProvider.getAllDepartmentsBy(iUserId);
	        if(list != null){
	            for(DepartmentInfoImpl info : list){
	                if(isInDepartment(info.getDepartId())){
	                    sendReplyView.setVisibility(View.VISIBLE);
	                    faYan_tv.setVisibility(View.GONE);
	                    break;
	                }
	            }
	        }
	
	        // In states 3 and 1, without out-of-time speaking, the bar and label are hidden again,
	        // even if an organizer or department rule showed them.
	        if(subjectInfoImpl.getState() == 3 || subjectInfoImpl.getState()==1){
	            if(subjectInfoImpl.allowspeakoutoftime == 0){
	                sendReplyView.setVisibility(View.GONE);
	                faYan_tv.setVisibility(View.GONE);
	            }
	        }
	        List<SubjectUserInfoImpl> joinUser = subjectInfoImpl.getUsers(2);
	        // The role-2 list read just above is replaced by the role-3 list in this branch. A
	        // non-organizer role-3 user whose needconfirm is 0 gets a visible but disabled bar
	        // with a confirmation hint.
	        if(subjectInfoImpl.isconfirm == 1 && !isLeader){
	            boolean confirm=false;
	            HashMap<Integer, List<SubjectUserInfoImpl>> mUsers = subjectInfoImpl.getUsers();
	            joinUser = mUsers.get(3);
	            if(joinUser!=null && joinUser.size()>0){
	                for(SubjectUserInfoImpl user:joinUser){
	                    if(user.getUserId()==iUserId && user.getNeedconfirm()==0){
	                        confirm=true;
	                    }
	                }
	            }
	            if(confirm) {
	                if (subjectInfoImpl.isconfirm == 1) {
	                    sendReplyView.setVisibility(View.VISIBLE);
	                    sendReplyView.setReplyBarEnable(false); // 未确认参会则回复栏不可点击
	                    sendReplyView.getEditText().setHint("请先确认是否参会");
	                    replyAdapter.setCanOperate(false);
	                }
	            }
	        }
        }
    }

    /**
     * Stores the given state into the subject, then runs the same role cascade as the overload
     * above, without the archive handling. It is called by the notification handler,
     * initSendBarView and refreshSubjectInfo.
     */
    public void setSendReplyViewVisibile(int requestState) {
		subjectInfoImpl.setState(requestState);
		if (subjectInfoImpl.isspeaker == 1 && subjectInfoImpl.getState() == 3) {
			sendReplyView.setVisibility(View.GONE);
			faYan_tv.setVisibility(View.GONE);
		} else {
			boolean isJoinUserAccept = false; //判断已接受参与者权限组
			List<SubjectUserInfoImpl> users = (subjectInfoImpl.getUsers(3));
			if (users != null) {
				for (SubjectUserInfoImpl g : users) {
					if (g.getUserId() == iUserId) {
						isJoinUserAccept = true;
						break;
					}
				}
			}
			boolean isLeaderUser = false; //判断负责人权限组
			List<SubjectUserInfoImpl> createUsers = (subjectInfoImpl.getUsers(1));
			if (createUsers != null) {
				for (SubjectUserInfoImpl g : createUsers) {
					if (g.getUserId() == iUserId) {
						isLeaderUser = true;
						break;
					}
				}
			}
			if (createUsers != null) {
				for (SubjectUserInfoImpl g : createUsers) {
					if (g.getUserId() == iUserId) {
						sendReplyView.setVisibility(View.VISIBLE);
						return;
					}
				}
			}
			if (isJoinUserAccept || isLeaderUser) {

				if (subjectInfoImpl.getState() == 2) {
					sendReplyView.setVisibility(View.VISIBLE);
					replyListView.setRefreshing();
				} else {
					if (subjectInfoImpl.allowspeakoutoftime == 0) {
						sendReplyView.setVisibility(View.GONE);
					}
					replyListView.setRefreshing();
					if (replyAdapter != null) {
						replyAdapter.setCanOperate(false);
					}
				}
			}
			//判断组织者权限组
			boolean isLeader = false;
			List<SubjectUserInfoImpl> users1 = (subjectInfoImpl.getUsers()).get(4);
			if (users1 != null) {
				for (SubjectUserInfoImpl g : users1) {
					if (g.getUserId() == iUserId) {
						isLeader = true;
						sendReplyView.setVisibility(View.VISIBLE);
						faYan_tv.setVisibility(View.GONE);
						break;
					}
				}
			}
			//判断部门成员
			IDepartmentProvider dbProvider = DBHelper.getInstance().getProvider(
					IDepartmentProvider.class);
			List<DepartmentInfoImpl> list = dbProvider.getAllDepartmentsBy(iUserId);
			if (list != null) {
				for (DepartmentInfoImpl info : list) {
					if (isInDepartment(info.getDepartId())) {
						sendReplyView.setVisibility(View.VISIBLE);
						faYan_tv.setVisibility(View.GONE);
						break;
					}
				}
			}

			if (subjectInfoImpl.getState() == 3 || subjectInfoImpl.getState() == 1) {
				if (subjectInfoImpl.allowspeakoutoftime == 0) {
					sendReplyView.setVisibility(View.GONE);
					faYan_tv.setVisibility(View.GONE);
				}
			}
			List<SubjectUserInfoImpl> joinUser = subjectInfoImpl.getUsers(2);
			if (subjectInfoImpl.isconfirm == 1 && !isLeader) {
				boolean confirm = false;
				HashMap<Integer, List<SubjectUserInfoImpl>> mUsers = subjectInfoImpl.getUsers();
				joinUser = mUsers.get(3);
				if (joinUser != null && joinUser.size() > 0) {
					for (SubjectUserInfoImpl user : joinUser) {
						if (user.getUserId() == iUserId && user.getNeedconfirm() == 0) {
							confirm = true;
						}
					}
				}
				if (confirm) {
					if (subjectInfoImpl.isconfirm == 1) {
						sendReplyView.setVisibility(View.VISIBLE);
						sendReplyView.setReplyBarEnable(false); // 未确认参会则回复栏不可点击
						sendReplyView.getEditText().setHint("请先确认是否参会");
						replyAdapter.setCanOperate(false);
					}
				}
			}
		}
    }

	/**
	 * Re-enables the bar and reply operations whatever the roles or state; the host calls it when
	 * the user gains permission.
	 */
	public void setSendReplyViewVisable(){
		sendReplyView.setVisibility(View.VISIBLE);
		sendReplyView.getEditText().setHint("");
		replyAdapter.setCanOperate(true); // 可操作回复
		sendReplyView.setReplyBarEnable(true); // 回复栏可点击
	}
    
    /**
     * Scans the subject's department list for the id; a null or empty list gives false.
     */
    private boolean isInDepartment(int did){
		if(subjectInfoImpl.departInfos != null && subjectInfoImpl.departInfos .size() > 0){
			for(ExchangemeetingdepartInfo info : subjectInfoImpl.departInfos){
				if(info.departid == did){
					return true;
				}
			}
		}
		return false;
    }

    /**
     * Submits a reply in the background on the serial executor, so submissions run one at a time.
     * On success it clears the box, hides the keyboard, broadcasts a reload request that this
     * fragment's receiver handles, and scrolls to the top. On failure nothing is cleared, so the
     * text stays in the box. Local paths are joined with commas: ["a.jpg","b.jpg"] gives
     * "a.jpg,b.jpg"; a null or empty array leaves the path argument null.
     */
    public void submitReply(String content, String attIds, String[] attLocalPaths, int canSendSms, String receiveSmsUserids) {
        SubmitJiaoLiuHuiReplyTask replyTask = new SubmitJiaoLiuHuiReplyTask(getActivity(), 0, canSendSms, receiveSmsUserids);

        replyTask.setReplyListener(new SubmitJiaoLiuHuiReplyTask.OnReplyListener() {

            @Override
            public void relyFailuer() {

            }

            @Override
            public void replySuccess(String result) {
                if (send_et != null) {
                    send_et.setText(null);
                    Util.hideSoftInputWindow(context, send_et);
                }
                if(context != null) {
                    Intent intent = new Intent(JiaoLiuHuiLivingRepliesItemFragment.MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply",true);
                    context.sendBroadcast(intent);
                }
                if (replyListView != null) {

                    ((StickyListHeadersListView)replyListView.getRefreshableView()).setSelection(0);
                }
            }
        });
        StringBuffer sb = new StringBuffer();
        if (attLocalPaths != null) {
            for (int i = 0; i < attLocalPaths.length; i++) {
                sb.append(attLocalPaths[i]).append(",");
            }
        }

        String pths = null;
        if (sb.length() > 0) pths = sb.substring(0, sb.length() - 1);

        // In direct mode a non-creator always posts with user 0; everyone else posts to the user
        // selected in the filter strip (0 when "全部" is chosen).
        if(subjectInfoImpl.isdirect==1&&!isCreateUser()){
            replyTask.userId=0;
        }else{
            replyTask.userId=this.singleUserId;
        }

        replyTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new String[]{Long.toString(requestId), content, attIds, pths});
    }


    /**
     * Pull-down stamps the refresh time, reloads page 0 if no load is running, hides the tab dot,
     * and always clears the unread badge. Pull-up requests the next page. The jump tip, the badge
     * and the apply label get their own click handlers.
     */
    private void initEvent() {
        replyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask(userid);

                    Intent intent = new Intent("ACTION_SHOW_DOT_VIEW");
                    intent.putExtra("showTabDotView", false);
                    context.sendBroadcast(intent);
                    tipCount = 0;
                }
                tvUnreadNotifyCount.setVisibility(View.GONE);
                unreadNotifiCount = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    loadReplyTask(userid);
                }
            }

        });
        replyListView.getRefreshableView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// A shorter list height means the list view was squeezed, for example by the soft
				// keyboard, and its background is removed.
				if (bottom-top<oldBottom-oldTop) {
					//列表可见高度变短，说明是键盘弹起
					v.setBackgroundResource(0);
				}
			}
		});
        replyAdapter.setOnPopMenuClickListener(this);
        // The jump tip is shown only when the list holds 10 or more rows (see
        // LoadHttpReplyTask.onPostExecute).
        tiao_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showJumpDialog();
            }
        });
        tvUnreadNotifyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	((StickyListHeadersListView)replyListView.getRefreshableView()).setSelection(0);
            	if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadReplyTask(userid);
                }
            	tvUnreadNotifyCount.setVisibility(View.GONE);
            	unreadNotifiCount = 0;
            }
        });
        faYan_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shenqingfayan();
            }
        });
    }

    /**
     * Empty or non-numeric input returns without jumping. A valid number clears the list, sets
     * isJump, requests the replies around that global number and hides the keyboard.
     */
    private void showJumpDialog() {
    	DialogReplyNumJump replyNumjumpDialog = new DialogReplyNumJump(getActivity(), new DialogReplyNumJump.OnDialogButtonClickListener() {
			@Override
			public void onPositiveButtonClicked(final EditText num_et, String numValue) {
				String num = num_et.getText().toString();
				if (num==null||num.equals("")) {
					return;
				}
				int jumpNo;
				try {
					jumpNo = Integer.parseInt(num);
				} catch (NumberFormatException e) {
					return;
				}
				isJump = true;
				replyAdapter.clear();
				jumpAssignReplyNo(jumpNo, subjectInfoImpl.getId(),false);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.hideSoftInputFromWindow(num_et.getWindowToken(), 0);
			}
		});
		replyNumjumpDialog.show();
    }
    
    /**
     * Requests the replies around the given global reply number for the subject, with a progress
     * dialog that onFinish dismisses. A successful body is parsed and stored in JumpToRepliesTask
     * on the thread pool.
     */
    private void jumpAssignReplyNo(final int jumpNo,final long Id,final boolean isScollTop) {
    	dialog = new CProgressDialog(getActivity());
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("exchangeMeetingId", "" + Id);
		params.put("globalNo", "" + jumpNo);
		NetManager netManager = new NetManager(context);
		netManager.get("ReplyListByGlobalNo", jumpUrl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				new JumpToRepliesTask(res, jumpNo).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onFinish() {
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * Sends a request to speak with state "0" for this subject and shows a progress dialog until
	 * the request finishes. A result code above 0 switches the label to the waiting text, the same
	 * text checkSpeakerAuth shows for speakstate 0.
	 */
	private void shenqingfayan() {
		dialog = new CProgressDialog(getActivity());
		dialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dataId", "" + subjectInfoImpl.getId());
		params.put("moduleId", "48");
		params.put("state", "0");
		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, sUrl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getResult();
				if (code>0) {
					faYan_tv.setText("已申请发言等待审核中");
					Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Response<String> response) {
				Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}
    
	/**
	 * Request code 119 with RESULT_OK posts the content and attachment ids returned by the started
	 * screen, with the SMS options from its extras. Every other request code is forwarded to the
	 * reply bar.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 119) {
			if (resultCode == Activity.RESULT_OK) {
				String content = intent.getStringExtra("content");
				String attIds = intent.getStringExtra("attids");

				int canSendSms = intent.getIntExtra("canSendSms", 0);
				String receiveSmsUserids = intent.getStringExtra("receiveSmsUserids");

				submitReply(content, attIds,null, canSendSms, receiveSmsUserids);
			}
		}
		else {
			sendReplyView.onActivityResult(getActivity(), requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

    /**
     * 是否有文件正在上传
     */
    public boolean hasFileIsUplading() {
        // Rows not yet posted carry negative reply ids (see onSelectedAttachmentResult), so a
        // negative id means an upload is pending. Only the first 11 rows are checked, where such
        // rows are inserted: the counter reaches 10 after the tenth row, and the eleventh row is
        // checked before the loop breaks.
        boolean f = false;
        List<SubjectReplyInfoImpl> list = replyAdapter.getList();
        if (list!=null) {
            int i = 0;
            for (SubjectReplyInfoImpl info : list) {
                if (info.getReplyid()<0) {
                    f = true;
                    break;
                }
                if (i<10) {
                    i++;
                }else{
                    break;
                }
            }
        }
        return f;
    }

    /**
     * Shows the reply at once as a local row with a negative id, then uploads the files. The id is
     * -1 when no negative ids exist, otherwise one below the smallest; for example, ids 15, 12 and
     * -1 give -2. The row goes after the top replies (after the header only, when they are
     * collapsed) and into tempReplyList, so reloads keep it. After one second the files upload; on
     * completion the row leaves tempReplyList, and if any file ids came back, the reply is
     * submitted with the current box text.
     */
    @Override
    public void onSelectedAttachmentResult(final List<Attachment> atts) {
        if (replyAdapter != null && atts!=null && atts.size()>0) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);
            // The current user must exist in the local user table; their name and avatar fill the
            // local row.
            UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
            SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

            SubjectReplyInfoImpl info = new SubjectReplyInfoImpl();
            info.setCreatedate(sdf.format(new Date()));
            info.setUserid(iUserId);
            info.setUsername(userInfoImpl.getUserName());
            info.setUserStateName(getUserStateName(iUserId));
            info.setAvatar(userInfoImpl.getAvatar());
            info.setAttachments(atts);

            List<SubjectReplyInfoImpl> newList = new ArrayList<SubjectReplyInfoImpl>();
            int postId = -1;
            if (replyAdapter.getList().size()>0) {
                List<SubjectReplyInfoImpl> infos = replyAdapter.getList();
                if (infos!=null) {
                    int minPostId = 0;
                    // Placeholder rows are removed from the adapter's list during the scan.
                    // minPostId starts at 0, so positive server ids never lower it.
                    for (Iterator<SubjectReplyInfoImpl> replyIter = infos.iterator(); replyIter.hasNext();) {
                        SubjectReplyInfoImpl i = replyIter.next();
                        if (i.isEmpty()) {
                            replyIter.remove();
                        }else{
                            minPostId = Math.min(i.getReplyid(), minPostId);
                        }
                    }
                    if (minPostId<0) {
                        postId = minPostId - 1;
                    }
                }
                newList.addAll(replyAdapter.getList());
            }
            info.setReplyid(postId);

            // topReplyList includes the "置顶回复(n)" header row added in onPostExecute, so inserting
            // at its size places the new row right after the last top reply.
            if (topReplyList != null && topReplyList.size() > 0) {
                int size = topReplyList.size();

                if (!replyAdapter.isTopReplyOpen()) {
                    size = 1;
                }
                newList.add(size, info);
            } else newList.add(0, info);
            final int tempPostId = postId;
            if (tempReplyList == null) {
                tempReplyList = new ArrayList<SubjectReplyInfoImpl>();
            }
            tempReplyList.add(info);
            tvEmpty.setVisibility(View.GONE);
            replyAdapter.setList(newList);
            replyAdapter.notifyDataSetChanged();
            final ContentProcessers pros = replyAdapter.getContentProcessers();
            final String key = "replyInfo_" + postId;
            final ContentProcessers.ProcesserArgument pargs = new ContentProcessers.ProcesserArgument(0, postId, UIReplyItemContentView.ViewType.TYPE1, atts);
            // The Handler is bound to the calling thread's looper, so the upload starts on that
            // thread one second later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    final ContentProcessers.ReplyContentProcesser processer = pros.buildProcesser(key, pargs);
                    processer.setReplyHandlerResult(new AttachmentHandler.BaseAttachmentHandlerResult(0, "提交回复", new long[]{}) {
                        @Override
                        protected void onPreExecute() {}

                        @Override
                        protected void onPostExecute() {
                            if (tempReplyList != null) {
                                int size = tempReplyList.size();
                                for (int i=0; i<size; i++) {
                                    SubjectReplyInfoImpl temp = tempReplyList.get(i);
                                    if (temp.getReplyid()==tempPostId) {
                                        tempReplyList.remove(i);
                                        break;
                                    }
                                }
                            }
                            String attIds = processer.getUploadSuccessFileIds();
                            String[] localPaths = processer.getUploadSuccessFileLocalPaths();
                            // When no file uploaded, no reply is submitted; the row has already
                            // left tempReplyList and stays in the adapter until the next reload.
                            if (attIds.length() > 0) {
                                String content = sendReplyView.getEditText().getText().toString();
                                submitReply(content, attIds, localPaths,sendReplyView.canSendSms(),sendReplyView.getSmsSelectedUserids());
                            }
                        }
                    });
                    processer.uploadFiles();
                }
            }, 1000);
        }

    }


    /**
     * Incremented once for every reply loaded and not reset in this class, so each loaded row gets
     * a distinct header id for the sticky list.
     */
    private int headerId = 1;
    
	/**
	 * Stores one server page in the local database in doInBackground, reads the requested local
	 * page back, and merges it into the adapter on the UI thread. The user filter passed in is
	 * used for the local query.
	 */
	class LoadHttpReplyTask extends AsyncTask<Void,Void,List<SubjectReplyInfoImpl>>{

		private NetManager.JSONResult jsonResult;
		private int userid;
		
		public LoadHttpReplyTask(NetManager.JSONResult res,int userid) {
			jsonResult = res;
			this.userid = userid;
		}
		
		@Override
		protected void onPostExecute(List<SubjectReplyInfoImpl> result) {
			replyListView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			isLoading = false;
			if(pullType.equals("up")){
				if(result != null && result.size() > 0){
					page++;
				}else{
					Toast.makeText(context,"已加载全部数据", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(pullType.equals("down")){
				replyAdapter.clear();
                ((StickyListHeadersListView)replyListView.getRefreshableView()).setRefreshAdapter(true);
				if(topReplyList != null ){
					int size = topReplyList.size();
					 if (size>0) {
						 SubjectReplyInfoImpl replyInfoImpl = new SubjectReplyInfoImpl();
					     replyInfoImpl.setShouldTopTitleDisplay(1);
				    	 replyInfoImpl.setIstop(1);
				    	 replyInfoImpl.setShouldTopDisplay(1);
					     replyInfoImpl.setContent("置顶回复("+size+")");
						 topReplyList.add(0,replyInfoImpl);
					     replyAdapter.setTopReplyList(topReplyList);
					     result.add(0,replyInfoImpl);
					 }
				}
	        }

            // Pending local rows are added before the loaded rows, so on a pull-down they appear
            // above the top-reply header.
            if (tempReplyList != null && pullType.equals("down")){//将发表但尚未上传成功的发言添加到最顶端
				replyAdapter.addAll(tempReplyList);
			}

			replyAdapter.addAll(result);
			replyAdapter.setDefaultReplyOpen();
			if (replyAdapter.getList().size() <= 0) {
				replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				replyListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			if(replyAdapter.getList().size() < 10 ){
				tiao_tip.setVisibility(View.GONE);
			}else{
				tiao_tip.setVisibility(View.VISIBLE);
			}
			// An empty adapter gets the placeholder row; otherwise the placeholder is removed in
			// case a previous load had added it.
			if (replyAdapter.getCount() == 0) {
				replyAdapter.add(emptyInfoImpl);
			}else{
				replyAdapter.remove(emptyInfoImpl);
			}
			replyAdapter.notifyDataSetChanged();
			if(pullType.equals("down")){
				((StickyListHeadersListView)replyListView.getRefreshableView()).setSelection(0);
			}
			super.onPostExecute(result);
		}
		
		/**
		 * Parses the "replys" array into beans. For each reply, cached comments are deleted and
		 * the row is rebuilt; a deleted reply loses its top flag. Comments are kept only for base
		 * replies (baseId 0), taken from subjectcomment or, when that is empty, from
		 * exchangeMeetingcomment. Users and attachments are collected along the way. After the
		 * database writes, the local cursor is set and a page is read back, with role names and
		 * header ids filled in.
		 */
		@Override
		protected List<SubjectReplyInfoImpl> doInBackground(Void... params) {
			ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
            ISubjectCommentProvider cProvider = new SubjectCommentProviderImpl();
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			List<SubjectReplyInfoImpl> replyList = new ArrayList<SubjectReplyInfoImpl>();
			List<SubjectCommentInfoImpl> comments = new ArrayList<SubjectCommentInfoImpl>();
			JSONObject jsonObj = jsonResult.getJSONObject();
			JSONArray rreplies = jsonObj.getJSONArray("replys");
			if(rreplies!=null && rreplies.size()>0){
				ArrayList<SubjectReplyInfoBean> rs = (ArrayList<SubjectReplyInfoBean>)JSON.parseArray(JSON.toJSONString(rreplies), SubjectReplyInfoBean.class);
				ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
                List<AttachmentInfoImpl> attImpls = new ArrayList<AttachmentInfoImpl>();
				for(SubjectReplyInfoBean rb : rs){
                    cProvider.deleteRequestComments(rb.getReplyid());

					SubjectReplyInfoImpl rr = rb.convertTo(subjectInfoImpl.getId());
					if(rr.getIsdel() ==1){
						rr.setIstop(0);
					}
					rr.setSubjectid(subjectInfoImpl.getId());
					replyList.add(rr);
                    
                    List<SubjectCommentInfoBean> crs = rb.getSubjectcomment();
                    if(crs==null||crs.size()<=0){
                        crs = rb.getExchangeMeetingcomment();
                    }
					if(crs!=null && crs.size()>0 && rb.getBaseId()==0){
                        for(SubjectCommentInfoBean cib : crs){
                            SubjectCommentInfoImpl ci = cib.convertTo(rb.getReplyid());
                            ci.setReplyid(rb.getReplyid());
                            comments.add(ci);
                            //用户信息
                            UserInfoImpl user = new UserInfoImpl();
                            user.setUserId(cib.getUserId());
                            user.setAvatar(cib.getAvatar());
                            user.setUserName(cib.getUsername());
                            user.setSex(cib.getSex());
                            users.add(user);
                            //附件信息
                            if(cib.getAtts() != null && cib.getAtts().size() > 0){
                                for(AttBean ab : cib.getAtts()){
                                    ab.setModule(moduleid);
                                    attImpls.add(ab.convertTo());
                                }
                            }
                        }
					}
                    //用户信息
                    UserInfoImpl user = new UserInfoImpl();
                    user.setUserId(rb.getUserId());
                    user.setAvatar(rb.getAvatar());
                    user.setUserName(rb.getUserName());
                    user.setSex(rb.getSex());
                    users.add(user);
                    //附件信息
                    if(rb.getAtts() != null && rb.getAtts().size() > 0){
                        for(AttBean ab : rb.getAtts()){
                            ab.setModule(moduleid);
                            attImpls.add(ab.convertTo());
                        }
                    }   
				}
                if(attImpls.size() > 0){
                    AttachmentProviderImpl dbProvider = new AttachmentProviderImpl();
                    // Attachments stored under this module are deleted before this page's
                    // attachments are written, and only when the page has attachments.
                    dbProvider.deleteAttsBy(moduleid);
                    dbProvider.updateAtts(attImpls);
                }
                if(replyList.size() > 0){
                    replyProvider.updateRequestReplies(replyList);
                }
                if(comments.size() > 0){
					cProvider.updateRequestComments(comments);
                }
				if(users.size() > 0){
					userProvider.updateUsers(users);
				}
			}
            // A pull-down starts from Integer.MAX_VALUE, meaning the newest replies. A pull-up
            // continues from the reply id of the last row in the adapter.
            if(pullType.equals("down")){
				mMinReplyId=Integer.MAX_VALUE;
			}else{
		        if(replyAdapter.getList().size()>0){
		        	mMinReplyId=replyAdapter.getList().get(replyAdapter.getCount()-1).getReplyid();
		        }
			}
			List<SubjectReplyInfoImpl> tempRepliesList = loadReplyFromLocal(mMinReplyId, userid);
			if(tempRepliesList != null){
				for(SubjectReplyInfoImpl info : tempRepliesList){
					info.setUserStateName(SubjectInfoImpl.getJiaoLiuHuiUserRoleName(info.roleid));
                                        info.headerId = headerId++;
				}
			}
			return tempRepliesList;
		}
		
		/**
		 * On a pull-down, the top replies (isTop 1, no paging) replace topReplyList and lead the
		 * result. Then one page of ordinary replies (isTop 0, page size 10) below the given id is
		 * read, filtered by user. loadRemoteAtts also attaches base replies, comments and
		 * referenced replies to the rows, so it must run before the setAtts loop, which walks
		 * those links.
		 */
		protected List<SubjectReplyInfoImpl> loadReplyFromLocal(int replyId, int userid) {
			ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
	        List<SubjectReplyInfoImpl> allReplyList = new ArrayList<SubjectReplyInfoImpl>();
	        int isTop = 1;
	        if(pullType.equals("down")){
	        	if(topReplyList != null) topReplyList.clear();
				DbResult<SubjectReplyInfoImpl> repliesdb = replyProvider.getRequestReplies(requestId, replyId, isTop, 0, 0, true,userid);
				if(repliesdb != null){
	                topReplyList = repliesdb.getList();
	            }
				if(topReplyList != null && topReplyList.size() >0){
					allReplyList.addAll(topReplyList);
				}
	        }
	        isTop = 0;
	        DbResult<SubjectReplyInfoImpl> repliesdb = replyProvider.getRequestReplies(requestId, 
		    		replyId, isTop, 1, pageSize, true,userid);
	        if(repliesdb.getList() != null){
	        	allReplyList.addAll(repliesdb.getList());
	        }
	        loadRemoteAtts(allReplyList);
	        for(SubjectReplyInfoImpl info : allReplyList){
				setAtts(info);
	        	if(info.getBaseReplyInfoImpl() != null){
                    SubjectReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);
                    
	        		if(binfo.getRefReplies() != null){
			        	List<SubjectReplyInfoImpl> refList = binfo.getRefReplies();
			        	for(SubjectReplyInfoImpl refr : refList){
							setAtts(refr);
			        	}
			        }
	        	}
	        	if(info.getRefReplies() != null){
		        	List<SubjectReplyInfoImpl> refList = info.getRefReplies();
		        	for(SubjectReplyInfoImpl refr : refList){
						setAtts(refr);
		        	}
		        }
	        }
	        return allReplyList;
		}

	}



    /**
     * Runs one pop-menu action (delete, cancel re-post, re-post, hold up or cancel hold up) as an
     * XMPP request, showing a progress dialog meanwhile. For a reply with a loaded base reply,
     * replyId is the base reply's id, so the action targets the original post. Cancelling a
     * re-post uses the row's own id instead.
     */
    class SubmitOperator extends AsyncTask<String, Void, String> {
        private final SubjectReplyInfoImpl info;
        private final int position;
        private final int btnId;
        private PacketCollector collector;
        private CProgressDialog dialog;
        private int replyId;

        public SubmitOperator(SubjectReplyInfoImpl info, int position, int btnId) {
            super();
            this.info = info;
            this.position = position;
            this.btnId = btnId;
            this.replyId = info.getReplyid();
            if(info.getBaseid() != 0){
                if(info.getBaseReplyInfoImpl() != null){
                    SubjectReplyInfoImpl reply = info.getBaseReplyInfoImpl();
                    replyId = reply.getReplyid();
                }
            }
        }
        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if(result.contains("成功")){
                DialogUtils.showTips(getActivity().getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success,result);
                List<SubjectReplyInfoImpl> lists = replyAdapter.getList();
                if(btnId == R.id.textview_reply_content_menu_untop){
                	info.setIsdel(1);
                	replyAdapter.notifyDataSetChanged();
                }else if(btnId == R.id.textview_content_menu_delete){
                	for(Iterator<SubjectReplyInfoImpl> it = lists.iterator(); it.hasNext();){
                        SubjectReplyInfoImpl ri = it.next();
                        //删除回复
                        if(info.getBaseReplyInfoImpl() != null){
                            int bReplyId = info.getBaseReplyInfoImpl().getReplyid();
	                        if(ri.getBaseReplyInfoImpl() != null){
	                        	if(ri.getBaseReplyInfoImpl().getReplyid() == bReplyId){
		                        	ri.setIsdel(1);
	                        	}
	                        }else{
	                        	if(ri.getReplyid() == bReplyId){
		                        	ri.setIsdel(1);
	                        	}
	                        }
                        }else{
                        	if(ri.getBaseReplyInfoImpl() != null){
		                        if(ri.getBaseReplyInfoImpl().getReplyid() == info.getReplyid()){
		                            it.remove();
		                        }
                        	}
		                }
                        List<SubjectReplyInfoImpl> refReplies = ri.getRefReplies();
                        if(refReplies != null){
                            SubjectReplyInfoImpl trs = null;
                            for(SubjectReplyInfoImpl rs : refReplies){
                                if(rs.getReplyid() == info.getReplyid()){
                                    trs = rs;
                                    break;
                                }
                            }
                            if(trs != null){
                                refReplies.remove(trs);
                            }
                        }
                    }
                    info.setIsdel(1);
                    replyAdapter.notifyDataSetChanged();
                    if(!isLoading){
                		isLoading = true;
                		pullType = "down";
                		loadReplyTask(userid);
                    }
                }else{
                	Intent intent = new Intent(JiaoLiuHuiLivingRepliesItemFragment.MOS_ACTION_REQUEST_REPLY_REFLASH);
                    intent.putExtra("isNeedReloadReply",false);
                    // Hold-up sets the top flag to 1 and un-hold-up sets it to 0; a re-post keeps
                    // the flag as it was before the row is sent for updating.
                    if(btnId != R.id.textview_reply_content_menu_top){
                        if(btnId == R.id.textview_reply_content_menu_holdup){
                            info.setIstop(1);
                        }else{
                            info.setIstop(0);
                        }
                    }
                    intent.putExtra("replyInfoImpl",info);
                    context.sendBroadcast(intent);
                }
            }else{
                DialogUtils.showTips(getActivity().getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error,result);
            }
        }

        /**
         * Chooses the request by menu id; an unknown id returns an empty message, which
         * onPostExecute treats as failure.
         */
        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            switch(btnId){
                case R.id.textview_reply_content_menu_untop:
                    msg = submitDelete(info.getReplyid(), "deleteTop");
                    break;
                case R.id.textview_reply_content_menu_holdup:
                    msg = submitHoldUp(1);
                    break;
                case R.id.textview_reply_content_menu_unholdup:
                    msg = submitHoldUp(0);
                    break;
                case R.id.textview_reply_content_menu_top:
                    msg = submitTotop(1);
                    break;
                case R.id.textview_content_menu_delete:
                    msg = submitDelete(replyId,"deleteOrig");
                    break;
            }

            return msg;
        }

        /**
         * Sends an IQ SET with action "del" and waits up to Smack's reply timeout for the answer
         * with the same packet id; the collector is cancelled in finally on every path. On
         * success, cancelling a re-post removes only that row locally. A full delete also removes
         * every reply sharing the base id: the row's baseid if it has one, else the given id.
         */
        private String submitDelete(int replyId,String deleteType) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            String message;
            if(xm.isAuthenticated() && xm.isConnected()){
                final XMPPConnection conn = xm.getConnection();

                ExchangemeetingReplyPacket packet = new ExchangemeetingReplyPacket(0);
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                SubjectRepliesInfo replies = new SubjectRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setAction("del");

                SubjectReplyInfo reply = new SubjectReplyInfo();
                reply.setId(replyId);
                replies.setReply(reply);
                packet.addItem(replies);

                IQ response = null;
                try {
                    try {
                        conn.sendPacket(packet);
                        response = (IQ)
                                collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestReplyPacket", response.toXML());
                    ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
                    if(deleteType.equals("deleteTop")){
                    	replyProvider.deleteRequestReply(replyId);
                        message = "取消重发成功";
                    }else{
                        if(info.getBaseid() != 0){
                            replyProvider.deleteAllSameBaseIdReplies(info.getBaseid());
                        }else{
                            replyProvider.deleteAllSameBaseIdReplies(replyId);
                        }         
		            	replyProvider.deleteRequestReply(replyId);
                        message = "删除回复成功";
                    }
                }else{
                    message = "删除回复失败";
                }
            }else{
                message = "删除回复失败";
            }
            return message;
        }

        /**
         * Sends action "admintop" with the top flag (1 holds up, 0 releases). No local database
         * row is changed here; the UI is updated through the broadcast in onPostExecute.
         */
        private String submitHoldUp(int isStop) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            String message;
            if (xm.isAuthenticated() && xm.isConnected()) {
                final XMPPConnection conn = xm.getConnection();

                ExchangemeetingReplyPacket packet = new ExchangemeetingReplyPacket(0);
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

                SubjectRepliesInfo replies = new SubjectRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setAction("admintop");

                SubjectReplyInfo reply = new SubjectReplyInfo();
                reply.setId(replyId);
                reply.setIsTop(isStop);
                replies.setReply(reply);
                packet.addItem(replies);

                IQ response = null;
                try {
                    try {
                        conn.sendPacket(packet);
                        response = (IQ)
                                collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestReplyPacket", response.toXML());
                    if(isStop == 1){
                        message = "置顶成功";
                    }else{
                        message = "取消置顶成功";
                    }
                } else {
                    message = "置顶失败";
                }
            } else {
                message = "置顶失败";
            }
            return message;
        }

        /**
         * Sends action "top" with the subject id. When the server answers with an error that
         * carries a non-empty message, that message is returned as is; otherwise a fixed failure
         * text is chosen by the flag.
         */
        private String submitTotop(int isTop) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            String message;
            if(xm.isAuthenticated() && xm.isConnected()){
                final XMPPConnection conn = xm.getConnection();

                ExchangemeetingReplyPacket packet = new ExchangemeetingReplyPacket(0);
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                SubjectRepliesInfo replies = new SubjectRepliesInfo();
                packet.setType(IQ.IqType.SET);
                replies.setAction("top");

                SubjectReplyInfo reply = new SubjectReplyInfo();
                reply.setRequestId(info.getSubjectid());
                reply.setId(replyId);
                replies.setReply(reply);
                packet.addItem(replies);

                IQ response = null;
                try {
                    try {
                        conn.sendPacket(packet);
                        response = (IQ)
                                collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (collector != null)
                        collector.cancel();
                }

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    Log.d("RequestReplyPacket", response.toXML());
                    if(isTop == 1){
                        return "重发成功";
                    }
                    return "取消重发成功";
                }
                if(response != null && response.getType() == IQ.IqType.ERROR){
                	try {
						String mes = response.getError().getMessage();
						if(mes != null && !"".equals(mes)){
							return mes;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            }
            if(isTop == 1){
                message = "重发失败";
            }else{
                message = "取消重发失败";
            }
            return message;
        }

    }

	/**
	 * Dispatches a pop-menu choice for one reply. Re-post first checks whether the reply already
	 * leads the list, meaning its id equals the first row's baseid or it shares a non-zero baseid
	 * with that row. In that case it only shows a toast. Otherwise it falls through into the
	 * cancel re-post case and shows the same confirmation dialog.
	 */
	@Override
	public void onPopMenuClickListener(SubjectReplyInfoImpl info, int position, int btnId) {
		boolean isYantao = false;

		switch (btnId) {
		case R.id.textview_content_menu_copy://复制
			ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			 if (info.getContent() == null || "".equals(info.getContent())) {
				DialogUtils.showTips(getActivity().getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error,"内容为空");
	            return;
	        }
	        ClipData clip = ClipData.newPlainText("data", info.getContent());
	        cmb.setPrimaryClip(clip);
			 DialogUtils.showTips(getActivity().getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success,"复制成功");
			break;
		case R.id.textview_content_menu_edit://编辑
			Intent i = new Intent();
			i.setClass(context, JiaoLiuHuiReplyRefAddActivity.class);
			i.putExtra("replyInfoImpl", info);
			i.putExtra("type", R.id.textview_content_menu_edit);
			context.startActivity(i);
			break;
		case R.id.textview_content_menu_delete://删除回复
			showDeleteReplyConfirmDialog(info,position,btnId);
			break;
		case R.id.textview_reply_content_menu_top://重发
			if(info.getReplyid() == replyAdapter.getItem(0).getBaseid()
					|| (info.getBaseid() == replyAdapter.getItem(0).getBaseid() && info.getBaseid() != 0)){
				Toast.makeText(getActivity(), "回复已经在最上方，无需再次重发.", Toast.LENGTH_SHORT).show();
				break;
			}
		case R.id.textview_reply_content_menu_untop://删除重发
			showOtherReplyConfirmDialog(info,position,btnId);
			break;
		case R.id.textview_reply_content_menu_share://分享
			InnerShareInfo innerShareInfo = new InnerShareInfo();
			innerShareInfo.setSource(DialogShare.MODULEID_REQUEST);
			// A shared reply that has a base is shared as its base reply's id.
			if(info.getBaseid() != 0){
				innerShareInfo.setSourceId(info.getBaseid());
			}else{
				innerShareInfo.setSourceId(info.getReplyid());
			}
			DialogShare.getInstance("share_workrequest",innerShareInfo).show(context.getSupportFragmentManager(), "innershare");
			break;
		case R.id.textview_reply_content_menu_holdup://置顶
		case R.id.textview_reply_content_menu_unholdup://取消置顶
			showOtherReplyConfirmDialog(info,position,btnId);
			break;
		case R.id.textview_reply_content_menu_reference://参考回复
		case R.id.textview_reply_content_menu_comment://点评
			i = new Intent();
			i.setClass(context, JiaoLiuHuiReplyRefAddActivity.class);
			i.putExtra("replyInfoImpl", info);
			i.putExtra("subjectInfoImpl", subjectInfoImpl);
			i.putExtra("type", btnId);
			context.startActivity(i);
			break;
		case R.id.textview_reply_content_menu_addenshrineinfo://收藏
        case R.id.textview_reply_content_menu_deleteenshrineinfo://取消收藏
            AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(getActivity());
            // Passes 40 and the reply id to the favorite task; when it finishes, the list reloads
            // without checking isLoading.
            addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 40, info.getReplyid());
            addEnshrineInfoTask.setFinishListener(new AddEnshrineInfoTask.OnFinishListener() {
                @Override
                public boolean finish(String result) {
                    loadReplyTask(userid);
                    return false;
                }
            });
            break;
		case R.id.textview_menu_dashang:
			// A recipient who has not signed the agreement (agreement 0) cannot receive a tip: the
			// attempt is reported to the server and a notice is shown. A current user who has not
			// signed is sent to the agreement screen.
			if(info.agreement==0){
				dashangShiBai(info.getUserid());
				MingPianChiEnterDialog enterDialog = new MingPianChiEnterDialog(context,"知道了",null,"很抱歉！该用户目前还未签署《微令打赏及抢红包功能使用协议》，暂时不能接受打赏，您快去提醒他签署协议吧!",false,true,new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {
					@Override
					public void onOk() {
					}

					@Override
					public void onCancel() {

					}
				});
				enterDialog.setTitleCenter(false);
				enterDialog.show();
				return;
			}
			if(agreement==0){
				Intent i1 = new Intent(context, MingPianChiXieYiActivity.class);
				i1.putExtra("intentFrom", "SubjectListActivity");
				startActivity(i1);
			}else{
				DaShangDialog dialog = DaShangDialog.getInstance(position, info, subjectInfoImpl, new DaShangDialog.OnDaShangDialogListener() {
					@Override
					public void onDaShangFinish(int replyPosition) {
						// A finished tip adds 1 to the tip count of the row at the position the
						// dialog was opened with.
						replyAdapter.getItem(replyPosition).gratuitynumber += 1;
						replyAdapter.notifyDataSetChanged();
					}
				});
				dialog.setFromId(9);
				dialog.show(getActivity().getSupportFragmentManager(), "tag2");
			}
			break;
		case R.id.textview_menu_zoom:
			i = new Intent(context, ShowLargeTextActivity.class);
			i.putExtra("showText", info.getContent());
			context.startActivity(i);
			break;
		case R.id.textview_menu_report:
			i = new Intent(context, ReportActivity.class);
			// isYantao is false here, so the address takes the "商谈/" prefix; for example, subject
			// 12 and reply 345 give "商谈/12/345".
			String address = (isYantao?"研讨/":"商谈/")+ info.getSubjectid()+"/"+info.getReplyid();
			i.putExtra("name", info.getUsername());
			i.putExtra("address", address);
			i.putExtra("informant", "" + iUserId);
			i.putExtra("informer", "" + info.getUserid());
			context.startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reports a tip attempt to a recipient who has not signed the agreement; the response is not
	 * used.
	 */
	private void dashangShiBai(int toUserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("toUserId", ""+toUserId);
		NetManager netManager = new NetManager(context);
		netManager.get(ssTAG, ssurl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * The number in the prompt is the global number of the base reply when the row has one. For
	 * example, a row pointing at reply #7 asks to delete "第7条". Confirming runs SubmitOperator on
	 * the serial executor.
	 */
	public void showDeleteReplyConfirmDialog(final SubjectReplyInfoImpl info, final int position, final int btnId) {
		int n = info.getGlobalno();
		//回复的回复
		if(info.getBaseid()!=0 && info.getBaseReplyInfoImpl()!=null) {
            SubjectReplyInfoImpl reply = info.getBaseReplyInfoImpl();
            n = (reply).getGlobalno();
        }
		DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "是否删除第" + n + "条回复？", new DialogTitleWithContent.OnSubmitClickListener() {
			@Override
			public void onSubmitClick() {
				new SubmitOperator(info, position, btnId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}
		});

		dialog.show(getFragmentManager(), "DialogFragmentChat");
	}

	/**
	 * 取消重发、取消置顶、置顶、重发的 弹出确定框
	 */
	public void showOtherReplyConfirmDialog(final SubjectReplyInfoImpl info, final int position, final int btnId) {
		// As with deletion, the number shown comes from the base reply when one is loaded. A menu
		// id other than the four handled leaves the title and content empty.
		SubjectReplyInfoImpl reply = info;
		if(info.getBaseid()!=0 && info.getBaseReplyInfoImpl()!=null) {
            reply = (info.getBaseReplyInfoImpl());
        }
		int n = reply.getGlobalno();
		String title = "";
		String content = "";
		if (btnId==R.id.textview_reply_content_menu_holdup) {
			title = "置顶回复";
			content = String.format("是否置顶第%s条回复", n);
		}else if (btnId==R.id.textview_reply_content_menu_unholdup) {
			title = "取消置顶";
			content = String.format("是否取消置顶第%s条回复", n);
		}else if (btnId==R.id.textview_reply_content_menu_top) {
			title = "重发";
			content = String.format("是否重发第%s条回复", n);
		}else if (btnId==R.id.textview_reply_content_menu_untop) {
			title = "取消重发";
			content = String.format("是否取消重发的第%s条回复", n);
		}

		DialogTitleWithContent dialog = DialogTitleWithContent.getInstance(title, content, new DialogTitleWithContent.OnSubmitClickListener() {
			@Override
			public void onSubmitClick() {
				new SubmitOperator(info, position, btnId).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			}
		});

		dialog.show(getFragmentManager(), "DialogFragmentChat");
	}

	/**
	 * Server page index: reset to 0 by every pull-down in LoadHttReply and advanced after each
	 * non-empty pull-up.
	 */
	private int page;
    /**
     * Page size for both the server request and the local query of ordinary replies.
     */
    private final int pageSize= 10;
    /**
     * Either "down" (reload from the newest) or "up" (next older page). It is read by
     * LoadHttReply, LoadHttpReplyTask and loadReplyFromLocal, so it must be set before each load.
     */
    private String pullType = "down";
    /**
     * Reply-id cursor for the local query, set in LoadHttpReplyTask.doInBackground before each
     * read.
     */
    private int mMinReplyId=Integer.MAX_VALUE;

    /**
     * Builds the reply request. In direct mode a non-creator sends userId "0"; otherwise userId is
     * the filter, and queryUserId always is. A pull-down sends pullType "1" with minId and maxId
     * 0. A pull-up sends "-1" with the smallest reply id stored locally. maxTime is the newest
     * local reply time, or an empty string when none exists.
     */
    private void LoadHttReply(final int userid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("exchangeMeetingId", "" + subjectInfoImpl.getId());
		ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
		if (pullType.equals("down")) {
			page = 0;
		}
		String maxUpdateTime = replyProvider.getMaxReplyTime(subjectInfoImpl.getId());
		if (subjectInfoImpl.isdirect == 1) {
			if (isCreateUser()) {
				params.put("userId", "" + userid);
			} else {
				params.put("userId", "0");
			}
		} else {
			params.put("userId", "" + userid);
		}
		params.put("queryUserId", "" + userid);

		int minId = replyProvider.getMinReplyId(subjectInfoImpl.getId());
		int maxId = 0;
		if (pullType.equals("down")) {
			minId = 0;
			maxId = 0;
			params.put("pullType", "1");
		} else {
			params.put("pullType", "-1");
		}
		if (TextUtils.isEmpty(maxUpdateTime)) {
			maxUpdateTime = "";
		}
		params.put("maxTime", maxUpdateTime);
		params.put("maxId", "" + maxId);
		params.put("minId", "" + minId);
		params.put("pageSize", "" + pageSize);
		params.put("page", "" + page);
		NetManager netManager = new NetManager(context);
		netManager.get("taskReplies", repliesUrl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				// The body is parsed off the UI thread in LoadHttpReplyTask, which also resets
				// isLoading.
				new LoadHttpReplyTask(res, userid).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onError(Response<String> response) {
				// A network error ends the refresh, allows only pull-down, clears isLoading and
				// shows a toast.
				replyListView.onRefreshComplete();
				replyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				progress_bar_pb.setVisibility(View.GONE);
				isLoading = false;
				Toast.makeText(getActivity(), "网络断开连接", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {

			}
		});
	}
	
    /**
     * Collects the attachment ids of each reply, its comments, its referenced replies and their
     * comments, and of its base reply (loaded with user data from the local database). The base
     * reply is stored on the row, or null when it is not found locally. The ids are joined with
     * commas and the last comma is removed. The attachments are fetched over XMPP only when the
     * connection is authenticated and connected. It runs on the background threads of both load
     * tasks.
     */
    private void loadRemoteAtts(List<SubjectReplyInfoImpl> lists) {
        ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
        
    	StringBuffer attIdsSb = new StringBuffer();
        for(SubjectReplyInfoImpl info : lists){
            attIdsSb.append(info.getAttids()).append(",");

            setCommentAndRefernce(attIdsSb, info);
            
            if(info.getBaseid() != 0){
                SubjectReplyInfoImpl topinfo = replyProvider.getRequestReplyAndUserById(info.getBaseid());
                if(topinfo != null){
                    attIdsSb.append(topinfo.getAttids()).append(",");

                    setCommentAndRefernce(attIdsSb, topinfo);
                }
                info.setBaseReplyInfoImpl(topinfo);
            }
        }
        
        String attIds = null;
        if (attIdsSb.length() > 0) {
            attIds = attIdsSb.substring(0,attIdsSb.length() - 1);
        }
        PacketCollector collector = null;
        XmppManager xm = XmppManager.getInstance();
        xm.xmppPreExecute(new XmppManager.XmppParams());
        if(xm.isAuthenticated() && xm.isConnected()){
          XMPPConnection conn = xm.getConnection();
          LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
        }
    }
    
    /**
     * Does nothing for a null reply. It loads the reply's comments with user data and, when refids
     * is non-empty, the referenced replies with their comments, adding every attachment id it
     * meets to the buffer.
     */
    private void setCommentAndRefernce(StringBuffer attIdsSb, SubjectReplyInfoImpl info){
    	if(info != null){
    		ISubjectCommentProvider requestCommentProvider = new SubjectCommentProviderImpl();
            ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
        	DbResult<SubjectCommentInfoImpl> commentsDb = requestCommentProvider.getCommentsAndUser(info.getReplyid());
            List<SubjectCommentInfoImpl> comms = commentsDb.getList();
            if(comms != null){
            	for(SubjectCommentInfoImpl com : comms){
            		attIdsSb.append(com.getAttids()).append(",");
            	}
                info.setComments(comms);
            }
            if(!Util.isNullOrEmpty(info.getRefids())){
                List<SubjectReplyInfoImpl> refList = replyProvider.getRequestReplies(info.getRefids());
                for(SubjectReplyInfoImpl refr : refList){
                    attIdsSb.append(refr.getAttids()).append(",");

                    List<SubjectCommentInfoImpl> tcomms = requestCommentProvider.getCommentsAndUser(refr.getReplyid()).getList();
                    if(tcomms != null){
                    	for(SubjectCommentInfoImpl com : tcomms){
                    		attIdsSb.append(com.getAttids()).append(",");
                    	}
                    }
                    refr.setComments(tcomms);
                }
                info.setRefReplies(refList);
            }
    	}
    }
    
    /**
     * Fills the reply's attachments and those of each of its comments from the local attachment
     * store, using each object's attids.
     */
    private void setAtts(SubjectReplyInfoImpl info){
		List<Attachment> fatts = LoadAttachments.loadLocalAtts(info.getAttids());
		info.setAttachments(fatts);
		if(info.getComments() != null){
			for(SubjectCommentInfoImpl com : info.getComments()){
                List<Attachment> catts = LoadAttachments.loadLocalAtts(com.getAttids());
                com.setAttachments(catts);
			}
		}
    }
    
    /**
     * Returns the role name of the first role list that contains the user, or an empty string. If
     * a user is in several lists, the map's key iteration order decides which role is returned.
     */
    public String getUserStateName(int userId){
    	String ret = "";
    	Map<Integer,List<SubjectUserInfoImpl>> roles = subjectInfoImpl.getUsers();
    	Set<Integer> keys = roles.keySet();
    	SubjectUserInfoImpl t;
    	for(Iterator<Integer> it = keys.iterator();it.hasNext();){
    		Integer r = it.next();
    		List<SubjectUserInfoImpl> users = roles.get(r);
    		if(users == null) continue;
    		for(Iterator<SubjectUserInfoImpl> iterator = users.iterator();iterator.hasNext();){
    			t =iterator.next();
    			if(t.getUserId() == userId){
    				ret = SubjectInfoImpl.getJiaoLiuHuiUserRoleName(r);
    				return ret;
    			}
    		}
    	}
    	return ret;
    }

    /**
     * Clears the adapter's cached content processers when the view is torn down.
     */
    @Override
    public void onDestroyView() {
    	if(replyAdapter != null) {
			replyAdapter.clearProcesserCache();
		}
        super.onDestroyView();
    }


    /**
     * Each receiver is unregistered in its own try block, so a failure for one still lets the
     * other be removed. The box text is saved under the same key that initSendBarView restores
     * from.
     */
    @Override
    public void onDestroy() {
    	try{
    		context.unregisterReceiver(mRefreshReplyReceiver);
    	}catch(Exception e){}
    	try{
    		context.unregisterReceiver(mReceiver);
    	}catch(Exception e){}
        UnSendMsgUtils.saveUnSendMsg(getActivity(), "1", subjectInfoImpl.getId()+"", sendReplyView.getEditText().getText().toString());
        super.onDestroy();
    }

    /**
     * Loads the replies around a chosen global number. Unlike LoadHttpReplyTask, it returns the
     * parsed server rows directly instead of rereading them from the database. It skips top-reply
     * handling and attachment table writes, and it stores comments for every reply, not only base
     * replies.
     */
    class JumpToRepliesTask extends AsyncTask<Void,Void,List<SubjectReplyInfoImpl>>{

		private NetManager.JSONResult jsonResult;
		private int jumpNo;
		
		public JumpToRepliesTask(NetManager.JSONResult res,int jumpNo) {
			jsonResult = res;
			this.jumpNo = jumpNo;
		}
		
		/**
		 * Replaces the list with the result and scrolls so the row whose global number matches
		 * sits at the top. An empty result clears isJump and leaves the list as it is, which
		 * showJumpDialog has already cleared.
		 */
		@Override
		protected void onPostExecute(List<SubjectReplyInfoImpl> result) {
			isLoading = false;
			replyListView.onRefreshComplete();
			if (result!=null && result.size()>0) {
				replyAdapter.clear();
				// Rows are added to the list returned by getList, so they show only if that list
				// is the adapter's backing list.
				replyAdapter.getList().addAll(result);
				replyAdapter.notifyDataSetChanged();
				for (int i = 0; i < result.size(); i++) {
					if (jumpNo == result.get(i).getGlobalno()) {
						((StickyListHeadersListView)replyListView.getRefreshableView()).getWrappedList().setSelectionFromTop(i, 0);
						break;
					}
				}
			}else{
				isJump = false;
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected List<SubjectReplyInfoImpl> doInBackground(Void... params) {
			ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
            ISubjectCommentProvider cProvider = new SubjectCommentProviderImpl();
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			List<SubjectReplyInfoImpl> replyList = new ArrayList<SubjectReplyInfoImpl>();
			List<SubjectCommentInfoImpl> comments = new ArrayList<SubjectCommentInfoImpl>();
			JSONObject jsonObj = jsonResult.getJSONObject();
			JSONArray rreplies = jsonObj.getJSONArray("replys");
			if(rreplies!=null && rreplies.size()>0){
				ArrayList<SubjectReplyInfoBean> rs = (ArrayList<SubjectReplyInfoBean>)JSON.parseArray(JSON.toJSONString(rreplies), SubjectReplyInfoBean.class);
				ArrayList<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
				for(SubjectReplyInfoBean rb : rs){
					 cProvider.deleteRequestComments(rb.getReplyid());
					replyList.add(rb.convertTo(subjectInfoImpl.getId()));
					List<SubjectCommentInfoBean> crs = rb.getSubjectcomment();
					if(crs==null||crs.size()<=0) {
                        crs = rb.getExchangeMeetingcomment();
                    }
					if(crs!=null && crs.size()>0){
						for(SubjectCommentInfoBean cib : crs){
							comments.add(cib.convertTo(rb.getReplyid()));
						}
					}
					UserInfoImpl user = new UserInfoImpl();
                    user.setUserId(rb.getUserId());
                    user.setAvatar(rb.getAvatar());
                    user.setUserName(rb.getUserName());
                    user.setSex(rb.getSex());
	                users.add(user);
				}
				if(replyList.size() > 0){
					replyProvider.updateRequestReplies(replyList);
				}
				if(comments.size() > 0){
					cProvider.updateRequestComments(comments);
				}
				if(users.size() > 0){
					userProvider.updateUsers(users);
				}
			}
			loadRemoteAtts(replyList);
			for(SubjectReplyInfoImpl info : replyList){
				setAtts(info);
				if(info.getBaseReplyInfoImpl() != null){
                    SubjectReplyInfoImpl binfo = info.getBaseReplyInfoImpl();
                    setAtts(binfo);
	        		if(binfo.getRefReplies() != null){
			        	List<SubjectReplyInfoImpl> refList = binfo.getRefReplies();
			        	for(SubjectReplyInfoImpl refr : refList){
							setAtts(refr);
			        	}
			        }
	        	}
	        	if(info.getRefReplies() != null){
		        	List<SubjectReplyInfoImpl> refList = info.getRefReplies();
		        	for(SubjectReplyInfoImpl refr : refList){
						setAtts(refr);
		        	}
		        }
				info.setUserStateName(getUserStateName(info.getUserid()));
			}
			return replyList;
		}
	}

    /**
     * Stops any reply media playback when the fragment pauses.
     */
    @Override
	public void onPause() {
    	if(replyAdapter != null) replyAdapter.stopMediaPlay();
		super.onPause();
	}
    
    /**
     * Ignores null. In direct mode the user filter becomes the current user, or 0 when the current
     * user is the first creator. checkSpeakerAuth runs before setSendReplyViewVisibile, so the
     * role cascade can override the speaker result. The filter strip is rebuilt, and the adapter
     * and @-mentions get the new subject.
     */
    public void refreshSubjectInfo(SubjectInfoImpl subjectInfoImpl) {
        if(subjectInfoImpl != null){
            this.subjectInfoImpl = subjectInfoImpl;
            if(subjectInfoImpl.isdirect == 1){
                userid = iUserId;
                List<SubjectUserInfoImpl> creages = subjectInfoImpl.getUsers(1);
                if (creages != null && creages.size() > 0 ) {
                    if (creages.get(0).getUserId() == iUserId) {
                        userid = 0;
                    }
                }
            }
            checkSpeakerAuth();
            initSingleTaskUserView();
            replyAdapter.setRequestInfoImpl(subjectInfoImpl);
            atUsers.set(AtUsers.Modules.SUBJECT, subjectInfoImpl);
            setSubjectInfoImplUserState(subjectInfoImpl.getState());
            setSendReplyViewVisibile(subjectInfoImpl.getState());
        }
    }

    private ReplyPullToRefreshStickyListView replyListView;
    /**
     * Set to true when a jump is requested; cleared when the jump returns no rows.
     */
    private boolean isJump;
	private ExchangemeetingReplyAdapter replyAdapter;
	private final int REPLY_TYPE_USER = 1;
	private final int REPLY_TYPE_RELATION = 2;
	private int userReplyType = REPLY_TYPE_RELATION;
	private AtUsers atUsers;
	/**
	 * Notified at the end of onCreateView; set through setOnCreatedViewListener.
	 */
	public WorkTaskShowRepliesItemFragment.OnCreatedViewListener onCreatedViewListener;
	private UIReplyBarView sendReplyView;
	private ViewGroup rootView;
	private ImageView tvEmpty;
	private RadioGroup users_rg;
	/**
	 * Local reply rows whose attachments are still uploading. They are added on every pull-down
	 * and removed when their upload finishes.
	 */
	private ArrayList<SubjectReplyInfoImpl> tempReplyList;
	/**
	 * Reply and filter target from the strip; 0 means no single user.
	 */
	private int singleUserId;
	private EditText send_et;
	/**
	 * User filter passed to every load; 0 loads all users.
	 */
	int userid=0;
	TextView faYan_tv;
	private ProgressBar progress_bar_pb;
	private TextView tiao_tip;
    private IsInRequestUserTask isInRequestUserTask;
    private int moduleid;
    
    /**
     * Relative API paths passed to NetManager for the jump, speak-request, reply-list and
     * tip-failure requests.
     */
    private String jumpUrl = "/api/exchangemeeting/ReplyListByGlobalNo";
    private String sUrl = "/api/speakuser/SetSpeakState";
    String TAG = "shenqingfayan";
    
    String repliesUrl = "/api/exchangeMeeting/GetExchangeMeetingReply";
    
    /**
     * Top replies from the last pull-down read; after onPostExecute it also holds the header row
     * at index 0.
     */
    private List<SubjectReplyInfoImpl> topReplyList;
    private String ssurl = "/Api/Card/RecordGratuityFailJson";
    private String ssTAG = "dashangShiBai";
    private TextView tvUnreadNotifyCount;
    private boolean isGrabRedPacket;

	/**
	 * Forwards the flag to replyAdapter, so it must be called after onCreateView.
	 */
	public void setIsGrabRedPacket(boolean isGrabRedPacket) {
		this.isGrabRedPacket = isGrabRedPacket;
		replyAdapter.setIsGrabRedPacket(isGrabRedPacket);
	}
}
