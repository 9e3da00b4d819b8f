/*
 * Shows the detail screen for one learning course passed in through the launching Intent. A
 * background task marks the course's notification, then sends XMPP requests for course types,
 * comments and the course itself, each keyed by the latest local timestamp. After a non-error
 * course reply it assembles the course from local providers. On the UI thread the result becomes
 * the arguments of three fragments, and the bottom fragment is picked by course type, state and
 * sign-up end time. The fragments call back through the listener methods to refresh praise users,
 * sign-ups and comments. On destroy, pending requests are cancelled and refresh broadcasts are
 * sent.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.cms.activity.fragment.LearnDetailBottomBtnFragment;
import com.cms.activity.fragment.LearnDetailFragment;
import com.cms.activity.fragment.LearnDetailPraiseCollectBarFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ILearnAttachmentProvider;
import com.cms.db.ILearnCommentProvider;
import com.cms.db.ILearnCourseProvider;
import com.cms.db.ILearnTypeProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.LearnAttachmentInfoImpl;
import com.cms.db.model.LearnCommentInfoImpl;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.LearnTypeInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.LearnCourseState;
import com.cms.db.model.enums.LearnCourseType;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCommentPacket;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.LearnTypePacket;
import com.cms.xmpp.packet.model.LearnCommentsInfo;
import com.cms.xmpp.packet.model.LearnCoursesInfo;
import com.cms.xmpp.packet.model.LearnTypesInfo;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Hosts the detail, praise/comment bar and bottom-button fragments and acts as the listener for
 * all three callback interfaces.
 */
public class LearnDetailActivity extends BaseFragmentActivity implements LearnDetailPraiseCollectBarFragment.OnPraiseCommentBarClickListener, LearnDetailPraiseCollectBarFragment.OnCommentMenuClickListener, LearnDetailBottomBtnFragment.OnBottomButtonClickListener {
	
	private UIHeaderBarView mHeader;
	private ProgressBar loading_progressbar;
	
	/**
	 * Kept so onDestroy can cancel the initial load while it is still waiting on the server.
	 */
	private LoadLearnInfoTask loadLearnInfoTask;
	
	/**
	 * Starts as the course from the Intent and is replaced by the fully loaded course in
	 * onPostExecute; the background code reads its course id, so the Intent must carry it.
	 */
	private LearnCourseInfoImpl courseInfoImpl;
	
	private LearnDetailFragment learnDetailFragment;
	private LearnDetailPraiseCollectBarFragment btnBarFragment;
	private LearnDetailBottomBtnFragment bottomButtonFragment;
	
	private FragmentManager fmanger;
	
	/**
	 * Stays 0 when no XmppManager instance exists at creation.
	 */
	private int iUserId;
	/**
	 * Set to true only by onBottomButtonClick; it decides whether onDestroy broadcasts the changed
	 * course back to the list.
	 */
	private boolean isNeedRefreshCoursesList;
	/**
	 * Defaults to -1 when the extra is missing and is echoed unchanged in the list refresh
	 * broadcast.
	 */
	private int position;
	private ReloadLearnCommentTask reloadLearnCommentTask;
	private BroadcastReceiver mRefreshReceiver;
	/**
	 * A positive value makes onDestroy ask for a notification refresh.
	 */
	private int tipCount;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_detail);
        
        fmanger = getSupportFragmentManager();
        
        if (XmppManager.getInstance() != null) {
			iUserId = XmppManager.getInstance().getUserId();
		}
        
        Intent i = getIntent();
        courseInfoImpl = (LearnCourseInfoImpl)i.getSerializableExtra("learnCourseInfo");
        position = i.getIntExtra("position", -1);
        tipCount = getIntent().getIntExtra("tipCount", 0);
        initView();
        initEvent();
        
        // Started after initView so the fragments already exist when onPostExecute sets their
        // arguments and adds them.
        loadLearnInfoTask = new LoadLearnInfoTask();
        loadLearnInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }
	private void initView(){
		mHeader = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		
		// Created without arguments; onPostExecute gives them the shared bundle before any
		// transaction adds them.
		learnDetailFragment = new LearnDetailFragment();
		btnBarFragment = new LearnDetailPraiseCollectBarFragment();
		bottomButtonFragment = new LearnDetailBottomBtnFragment();
	}
	
	private void initEvent(){
		// Closes this screen when another component broadcasts a list refresh with
		// finishLearnDetailType 1; the broadcast this activity sends itself carries no such extra,
		// so it reads 0 and is ignored here.
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context mContext, Intent intent) {
				String action = intent.getAction();
				if("ACTION_LEARN_LIST_REFRESH".equals(action)){
					int finishLearnDetailType = intent.getIntExtra("finishLearnDetailType", 0);
					if(finishLearnDetailType == 1){
						finish();
					}
				}
			}
		};
		
		registerReceiver(mRefreshReceiver, new IntentFilter("ACTION_LEARN_LIST_REFRESH"));
		
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				Intent i = new Intent();
				i.setClass(LearnDetailActivity.this, LearnEditCourseActivity.class);
				i.putExtra("learnCourseInfo", courseInfoImpl);
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// A true result from hidenReplyBar consumes the press, so the first back press closes an
		// open reply bar and only a later one leaves the screen.
		if(btnBarFragment != null && !btnBarFragment.hidenReplyBar()){
			super.onBackPressed();
		}
	}
	
	@Override
    protected void onDestroy() {
		if(tipCount > 0){
			Intent intent2 = new Intent();
			intent2.setAction("ACTION_REFRESH_NOTIFICATION");
			sendBroadcast(intent2);
		}
		
		if(loadLearnInfoTask != null){
			// onCancelled is called directly so the waiting packet collector stops at once instead
			// of after AsyncTask's own cancellation callback.
			loadLearnInfoTask.cancel(true);
			loadLearnInfoTask.onCancelled();
		}
		
		if(reloadLearnCommentTask != null){
			reloadLearnCommentTask.cancel(true);
			reloadLearnCommentTask.onCancelled();
		}
		
		// Sends the list position together with the possibly changed course so the list can update
		// that row.
		if(isNeedRefreshCoursesList){
			Intent i = new Intent("ACTION_LEARN_LIST_REFRESH");
			i.putExtra("position", position);
			i.putExtra("learnCourseInfo", courseInfoImpl);
			sendBroadcast(i);
			finish();
		}
    	super.onDestroy();
    }
		

	@Override
	public void refreshPraiseUser(int operation, UserInfoImpl userInfo) {
		if(learnDetailFragment != null){
			learnDetailFragment.updatePraiseUsers(operation == 1, userInfo);
		}
	}
	
	@Override
	public void refreshComment() {
		reloadLearnCommentTask = new ReloadLearnCommentTask();
		reloadLearnCommentTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	@Override
	public void deleteComment(LearnCommentInfoImpl info) {
		if(btnBarFragment != null){
			btnBarFragment.deleteComment(info);
		}
	}

	@Override
	public void editComment(LearnCommentInfoImpl info) {
		if(btnBarFragment != null){
			btnBarFragment.editComment(info);
		}
	}

	@Override
	public void toComment(LearnCommentInfoImpl info) {
		if(btnBarFragment != null){
			btnBarFragment.toComment(info);
		}
	}

	/**
	 * The courseInfoImpl parameter shadows the field, so the sign flag is written to the
	 * activity's own copy, which is later broadcast from onDestroy.
	 */
	@Override
	public void onBottomButtonClick(LearnDetailBottomBtnFragment.ButtonState state,
			LearnCourseInfoImpl courseInfoImpl, UserInfoImpl userInfoImpl) {
		isNeedRefreshCoursesList = true;
		boolean isSign = state == LearnDetailBottomBtnFragment.ButtonState.SIGN;
		this.courseInfoImpl.setSignCourse(isSign);
		learnDetailFragment.updateSignupUsers(isSign, userInfoImpl);
	}
	
	/**
	 * Shared base for the loading tasks: it provides the XMPP request helpers and one collector
	 * field that onCancelled can stop, whichever request is currently waiting.
	 */
	class BaseLoadLearnInfoTask<T> extends AsyncTask<String, Void, T>{
		
		/**
		 * Reassigned by each request, so it always refers to the latest request sent by this task.
		 */
		protected PacketCollector collector;

		@Override
		protected T doInBackground(String... params) {
			return null;
		}
		
		@Override
		protected void onCancelled() {
			if(collector != null){
				collector.cancel();
			}
			super.onCancelled();
		}
		
		/**
		 * Sends a read request for course types newer than the stored max time and blocks up to
		 * the Smack reply timeout; the reply is not inspected here. Nothing is sent unless the
		 * connection is both authenticated and connected.
		 */
		protected void loadLearnCourseTypes() {
			ILearnTypeProvider typeProvider = DBHelper.getInstance().getProvider(ILearnTypeProvider.class);
			String maxTime = typeProvider.getMaxTime();
			
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				LearnTypePacket typePacket = new LearnTypePacket();
				
				LearnTypesInfo typesInfo = new LearnTypesInfo();
				typesInfo.setIsread(1);
				typesInfo.setMaxtime(maxTime);
				
				typePacket.addItem(typesInfo);
				// The collector is created before sending so that a reply arriving immediately
				// after the send is still captured.
				collector = conn.createPacketCollector(new PacketIDFilter(typePacket.getPacketID()));
				try {
					conn.sendPacket(typePacket);
					IQ iq = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Cancelling the collector in finally stops it from queuing further packets,
					// whether the wait succeeded, timed out or threw.
					if(collector != null){
						collector.cancel();
					}
				}
			}
			
		}
		
		/**
		 * Requests comments for this course newer than the course's stored max time; callers then
		 * read the comments from the local provider, so this call only needs to finish before that
		 * read.
		 */
		protected void loadLearnComments(){
			ILearnCommentProvider courseProvider = DBHelper.getInstance().getProvider(ILearnCommentProvider.class);
			String maxTime = courseProvider.getMaxTime(courseInfoImpl.getCourseid());
			
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				LearnCommentPacket commentPacket = new LearnCommentPacket();
				commentPacket.setType(IQ.IqType.GET);
				
				LearnCommentsInfo commentsInfo = new LearnCommentsInfo();
				commentsInfo.setIsread(1);
				commentsInfo.setCourseid(courseInfoImpl.getCourseid());
				commentsInfo.setMaxtime(maxTime);
				
				commentPacket.addItem(commentsInfo);
				
				collector = conn.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
				try {
					conn.sendPacket(commentPacket);
					IQ response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if(response != null && response.getType() != IQ.IqType.ERROR){
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				finally {
					if(collector != null){
						collector.cancel();
					}
				}
			}
			
		}

	}
	/**
	 * Loads the course on first display; userInfoImpl is set in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterwards on the UI thread.
	 */
	class LoadLearnInfoTask extends BaseLoadLearnInfoTask<LearnCourseInfoImpl>{
		private UserInfoImpl userInfoImpl;

		@Override
		protected void onCancelled() {
			if(collector != null){
				collector.cancel();
			}
			super.onCancelled();
		}
		
		protected void onPostExecute(LearnCourseInfoImpl result) {
			loading_progressbar.setVisibility(View.GONE);
			if(result != null){
				courseInfoImpl = result;
				
				String lectuer = result.getLectuer();
				// The edit button appears when the lecturer string equals the current user's name,
				// or when the course's user id equals the logged-in id.
				if ((lectuer != null && userInfoImpl != null && lectuer.equals(userInfoImpl.getUserName()))
						|| iUserId == result.getUserid()) {
					mHeader.setButtonNextVisible(true);
				}
				
				// One bundle is shared by all three fragments, so they receive the same course and
				// user objects.
				Bundle b = new Bundle();
				b.putSerializable("learnCourseInfo", result);
				b.putSerializable("userInfo", userInfoImpl);
				
				learnDetailFragment.setArguments(b);
				btnBarFragment.setArguments(b);
				bottomButtonFragment.setArguments(b);
				
				
				
				FragmentTransaction trans = fmanger.beginTransaction();
				trans.add(R.id.study_ll, learnDetailFragment);
				 
				// Teaching courses show the praise/comment bar once teaching has ended, and before
				// that show the sign-up buttons only while sign-up is open. Online courses always
				// get the bar, and any other type gets no bottom fragment.
				if(result.getCoursetype() == LearnCourseType.onlineTeaching.getValue()
						|| result.getCoursetype() == LearnCourseType.offlineTeaching.getValue()){
					
					if(result.getState() == LearnCourseState.endTeaching.getValue()){
						trans.add(R.id.bottom_btn_fl, btnBarFragment);
					}else{
						boolean isShowBottomBtn = false;
						if(courseInfoImpl.getState() == LearnCourseState.signUp.getValue()){
							//报名
							String startTime = courseInfoImpl.getEtime();
							Calendar now = Calendar.getInstance();
							// stime starts as a copy of now, so an empty or unparsable time leaves
							// both equal and the buttons are shown.
							Calendar stime = (Calendar) now.clone();
							if(!Util.isNullOrEmpty(startTime)){
								try{
									stime.setTime(Util.DATE_FORMAT.parse(startTime));
								}catch(ParseException e){
									e.printStackTrace();
								}
							}
							// For example, an end time one hour ahead keeps the sign-up buttons,
							// while one an hour past hides them.
							if(now.getTimeInMillis() <= stime.getTimeInMillis()){
								isShowBottomBtn = true;
							}else{
								isShowBottomBtn = false;
							}
						}
						
						if(isShowBottomBtn){
							trans.add(R.id.bottom_btn_fl, bottomButtonFragment);
						}
					}
				}else if(result.getCoursetype() == LearnCourseType.onlineCourse.getValue()){
					trans.add(R.id.bottom_btn_fl, btnBarFragment);
				}
				trans.commit();
			
			}else{
				// A null result covers no connection, timeout, an error reply, or an exception
				// while assembling the course.
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "加载数据出错!");
			}
			super.onPostExecute(result);
		}

		/**
		 * The three requests run one after another, each blocking up to the reply timeout; types
		 * and comments are fetched before the course so the later provider reads for type name and
		 * comments see them.
		 */
		protected LearnCourseInfoImpl doInBackground(String... params) {
			INotificationProvider notificationProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);
			// Updates the notification entry for this course with the values shown, before any
			// network work.
			notificationProvider.updateNotification(18, courseInfoImpl.getCourseid(), 1);
			loadLearnCourseTypes();
			loadLearnComments();
			
			return loadDetailLearnCourse();
		}
		
		private LearnCourseInfoImpl loadDetailLearnCourse(){
			ILearnCourseProvider courseProvider = DBHelper.getInstance().getProvider(ILearnCourseProvider.class);
			String maxTime = courseProvider.getCourseUpdateTime(courseInfoImpl.getCourseid());
			
			IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			// Loaded here for onPostExecute's lecturer comparison and for the fragments'
			// arguments.
			userInfoImpl = userProvider.getUserById(iUserId);
			
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();

				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IQ.IqType.GET);
				
				LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
				coursesInfo.setIsread(1);
				coursesInfo.setCourseid(courseInfoImpl.getCourseid());
				coursesInfo.setMaxtime(maxTime);
				
				 coursePacket.addItem(coursesInfo);
				
				 collector = conn.createPacketCollector(new PacketIDFilter(coursePacket.getPacketID()));
				try {
					conn.sendPacket(coursePacket);
					IQ response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if(response != null && response.getType() != IQ.IqType.ERROR){
						// The course is read back from the local provider after the reply; if no
						// row exists, the following calls throw and the outer catch turns that
						// into a null result.
						LearnCourseInfoImpl learnCourseInfoById = courseProvider.getLearnCourseInfoById(courseInfoImpl.getCourseid());
						
						//加载对应的附件
						ILearnAttachmentProvider attProvider = DBHelper.getInstance().getProvider(ILearnAttachmentProvider.class);
						List<LearnAttachmentInfoImpl> atts = attProvider.getAtts(courseInfoImpl.getCourseid());
						learnCourseInfoById.setAttachments(LearnAttachmentConver.to(atts));
						
						//加载学习区类型名称
						ILearnTypeProvider typeProvider = DBHelper.getInstance().getProvider(ILearnTypeProvider.class);
						LearnTypeInfoImpl typeInfo = typeProvider.getLearnTypeById(learnCourseInfoById.getTypeid());
						if(typeInfo != null){
							learnCourseInfoById.setTypeName(typeInfo.getTypename());
						}
						
						//判断是否已经报名了本课程
						try {
							// Shadows the field and reads the current user id again from
							// XmppManager.
							int iUserId = XmppManager.getInstance().getUserId();
							String signUpusers = learnCourseInfoById.getSignupusers();
							if(!Util.isNullOrEmpty(signUpusers)){
								// The sign-up list is comma-separated ids; with "3,7,12" and user
								// 7 the flag becomes true. Empty entries are skipped, and a
								// non-numeric entry throws into the catch, leaving the flag
								// unchanged.
								String[] uids = signUpusers.split(",");
								if(uids != null){
									boolean isSign = false;
									for (int i = 0; i < uids.length; i++) {
										String userid = uids[i];
										if(!Util.isNullOrEmpty(userid) && Integer.parseInt(userid) == iUserId){
											isSign = true;
											break;
										}
									}
									// The flag is written only when the sign-up string is
									// non-empty; otherwise the value read from the provider stays.
									learnCourseInfoById.setSignCourse(isSign);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
						if(!Util.isNullOrEmpty(learnCourseInfoById.getSignupusers())){
							// getUsers receives the same comma-separated id string as the sign-up
							// list.
							List<UserInfoImpl> ts = userProvider.getUsers(learnCourseInfoById.getSignupusers());
							learnCourseInfoById.setSignupUserInfos(ts);	
						}
						
						if(!Util.isNullOrEmpty(learnCourseInfoById.getPraiseusers())){
							List<UserInfoImpl> ts = userProvider.getUsers(learnCourseInfoById.getPraiseusers());
							learnCourseInfoById.setPraiseUserInfos(ts);	
						}
						
						ILearnCommentProvider commentProvider = DBHelper.getInstance().getProvider(ILearnCommentProvider.class);
						List<LearnCommentInfoImpl> comms = commentProvider.getLearnComments(courseInfoImpl.getCourseid());
						learnCourseInfoById.setComments(comms);
						return learnCourseInfoById;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				finally {
					if(collector != null){
						collector.cancel();
					}
				}
			}
			// Reached when the connection is not ready, the wait times out, the reply is an error,
			// or an exception was caught.
			return null;
		}

	
	}
	
	/**
	 * Re-fetches comments after the bar fragment reports a change, showing a progress dialog while
	 * it runs.
	 */
	class ReloadLearnCommentTask extends BaseLoadLearnInfoTask<List<LearnCommentInfoImpl>>{
		private CProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// 加载进度窗口
			dialog = new CProgressDialog(LearnDetailActivity.this, collector);
			dialog.setMsg("正在加载...");
			dialog.show();
			super.onPreExecute();
		}
		
		protected void onPostExecute(List<LearnCommentInfoImpl> result) {
			// The dialog is dismissed first; the comment count is updated only for a non-null
			// list, while the detail fragment receives the result as is.
			dialog.dismiss();
			if(learnDetailFragment != null){
				learnDetailFragment.updateComments(result);
			}
			if(btnBarFragment != null && result != null){
				btnBarFragment.setCommentCount(result.size());
			}
			super.onPostExecute(result);
		}

		/**
		 * Asks the server for newer comments first, then returns the local list, so stored
		 * comments are still returned when the request is skipped or fails.
		 */
		protected List<LearnCommentInfoImpl> doInBackground(String... params) {
			loadLearnComments();
			ILearnCommentProvider commentProvider = DBHelper.getInstance().getProvider(ILearnCommentProvider.class);
			List<LearnCommentInfoImpl> comms = commentProvider.getLearnComments(courseInfoImpl.getCourseid());
			return comms;
		}
		
		
	
	}
}
