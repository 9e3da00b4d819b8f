/*
 * Opens the detail screen for one item of a module (task, request, daily report, help request,
 * response, colleague article, forum subject, learning course, society thread or meeting), given
 * its module id and data id. doInBackground loads the item for that module, from the local
 * database where a provider exists and otherwise over XMPP. It stores the item in a per-module
 * field and returns whether it was found. onPostExecute then closes the progress dialog and either
 * shows the not-found toast or builds the Intent for the matching activity from those fields. The
 * context has to be an Activity, because every branch except the meeting one casts it to call
 * overridePendingTransition.
 */
package com.cms.activity.utils.jumptask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.ForumPostsActivity;
import com.cms.activity.LearnDetailActivity;
import com.cms.activity.R;
import com.cms.activity.RequestDetailActivity;
import com.cms.activity.ResponsiveDetailActivity;
import com.cms.activity.SeekHelpDetailActivity;
import com.cms.activity.WorkTaskDetailActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleAriticleDetailActivity;
import com.cms.activity.activity_daily.DailyAndPlanSelfActivity;
import com.cms.activity.activity_society.SocietyPostListActivity;
import com.cms.activity.fragment.AskCommon;
import com.cms.activity.jiaoliuhui.HuiListFragment;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiLivingDetailActivity;
import com.cms.activity.utils.LoadArticleDetailTask;
import com.cms.activity.utils.requesttastk.LoadRequestDetailTask;
import com.cms.activity.utils.seekhelptask.LoadSeekHelpDetailTask;
import com.cms.activity.utils.worktask.LoadTaskDetail;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.DBHelper;
import com.cms.db.ILearnCourseProvider;
import com.cms.db.IRequestProvider;
import com.cms.db.IResponsiveProvider;
import com.cms.db.ISeekHelpProvider;
import com.cms.db.ISocietyThreadProvider;
import com.cms.db.ITaskProvider;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.provider.SocietyThreadProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumSubjectPacket;
import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.ResponsiveTypePacket;
import com.cms.xmpp.packet.SocietyThreadPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;
import com.cms.xmpp.packet.model.ResponsivesInfo;
import com.cms.xmpp.packet.model.RestypeInfo;
import com.cms.xmpp.packet.model.RestypesInfo;
import com.cms.xmpp.packet.model.SocietyThreadInfo;
import com.cms.xmpp.packet.model.SocietyThreadsInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 跳转到对应模块详情的对象,如 工作任务,工作请求,工作日报,求助,响应,同事圈,论坛,社会圈,交流汇,学习园地
 */
public class JumpWorkRequestDailyHelpTask extends AsyncTask<Void, Void, Boolean> {
	/** 工作任务 */
	private static final int WORD_WORKTASK_MODULEID = 2;
	/** 工作请求 */
	private static final int WORD_REQUEST_MODULEID = 4;
	/** 工作日报 */
	private static final int WORD_WORKREPORT_MODULEID = 9;
	/** 求助 */
	private static final int WORD_ASKHELP_MODULEID = 15;
	/**信息响应*/
	private static final int INFOR_RESPOSIVE_MODULEID = 16;
	/**同事圈*/
	private static final int COLLEAGUECRICLE_MODULEID = 19;
	/**论坛*/
	private static final int FORUM_MODULEID = 14;
	/**社会圈*/
	private static final int SOCIETY_MODULEID = 17;
	/**交流汇*/
	private static final int MEETING_MODULEID = 48;
	/**学习园地*/
	private static final int KNOWLEDGE_MODULEID = 18;
	
	/**
	 * Module ids that hasJumpAuth accepts: task, request, daily report, help request, response,
	 * colleague circle, forum, learning and society. The meeting id 48 is not listed, so
	 * hasJumpAuth(48) is false even though onPostExecute has a meeting branch.
	 */
	public static final int JUMP_AUTH[] = new int[]{2,4,9,15,16,19,14,18,17};
	
	/**
	 * Linear scan over JUMP_AUTH. For example, hasJumpAuth(15) returns true at the fourth element,
	 * and hasJumpAuth(48) runs through all nine and returns false.
	 */
	public static boolean hasJumpAuth(int moduleId){
		for (int i = 0; i < JUMP_AUTH.length; i++) {
			if (JUMP_AUTH[i] == moduleId) {
				return true;
			}
		}
		return false;
	}
	
	private Context context;
	/**
	 * Collector for the XMPP reply being awaited. Each remote loader replaces it and cancels it in
	 * its finally block, and onCancelled cancels whichever one is current.
	 */
	private PacketCollector collector;
	private CProgressDialog dialog;
	private int moduleTypeId ;
	/**
	 * Id of the item inside the module. It is stored as a long but narrowed to int for the daily
	 * report, help, colleague, forum, learning and society paths.
	 */
	private long dataId ;
	private int iUserId ;
	private NotificationInfoImpl lastNotificationInfoImpl;//最后一条消息
	@Override
	protected void onCancelled() {
		// Runs on the main thread after cancel(). It cancels the collector that a remote load may
		// still be waiting on.
		if(collector != null){
			collector.cancel();
		}
		super.onCancelled();
	}
	
	/**
	 * The current user id is read from XmppManager once, here. Role checks and intent extras use
	 * this value, and the int dataId widens to the long field.
	 */
	public  JumpWorkRequestDailyHelpTask (Context context, int moduleTypeId, int dataId){
		this.context = context;
		iUserId = XmppManager.getInstance().getUserId();
		this.moduleTypeId = moduleTypeId;
		this.dataId = dataId;
	}
	/**跳转到详情页后 默认打开第几个TAB界面*/
	private int defaultSelectDetailTab = 1;
	/**
	 * Tab index sent as SELECT_REPLYTAB to the task, request and help detail screens. It is read
	 * in onPostExecute, so it has to be set before the task finishes.
	 */
	public void setDefaultSelectDetailTab(int defaultSelectDetailTab) {
		this.defaultSelectDetailTab = defaultSelectDetailTab;
	}
	@Override
	protected void onPreExecute() {
		// The dialog receives the collector field, which is still null at this point because only
		// the background loaders assign it.
		dialog = new CProgressDialog(this.context, this.collector);
		dialog.setMsg("正在加载数据...");
		dialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is dismissed first, for both the success and the failure outcome.
		if(dialog!=null){
			dialog.dismiss();
		}
		// false comes from doInBackground when the item was found neither locally nor remotely, or
		// when the module id has no branch.
		if (!result) {
			Toast.makeText(context, "文章不存在，或已被作者删除！", Toast.LENGTH_SHORT).show();
		} else {
			// The task branch passes only ids. The task loaded in doInBackground is kept in a
			// local variable there and is not carried into this intent.
			if(moduleTypeId == WORD_WORKTASK_MODULEID){
				Intent intent = new Intent();
				intent.setClass(context, WorkTaskDetailActivity.class);
				intent.putExtra("MOS_PARAMS_WORK_TASK_TASKID", dataId);
				intent.putExtra("SELECT_REPLYTAB", defaultSelectDetailTab);
				intent.putExtra("mUserId", iUserId);
				intent.putExtra("tipCount", 1);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}else if(moduleTypeId == WORD_REQUEST_MODULEID){
				// The role is worked out on an io thread. get(0) needs at least one sender and one
				// receiver. If either list is empty, the error goes to onError, which shows the
				// not-found toast, and no screen opens.
				Observable.create(new Observable.OnSubscribe<AskCommon.RequestIntentParam>() {
					// Role priority is sender, then receiver, then the report, copy and leader
					// lists, otherwise assistor. A match in the join list checked afterwards
					// overrides any of these.
					@Override
					public void call(Subscriber<? super AskCommon.RequestIntentParam> subscriber) {
						AskCommon.RequestIntentParam paramIntent = new AskCommon.RequestIntentParam();
						paramIntent.requestId = dataId; 
						paramIntent.requestState =  requestInfoImpl.getState();
						paramIntent.senderUserId = requestInfoImpl.getUsers(RequestUserRole.REQUESTUSER.getValue()).get(0).getUserId();
						paramIntent.receiverUserId = requestInfoImpl.getUsers(RequestUserRole.BEIREQUESTUSER.getValue()).get(0).getUserId();
						List<RequestUserInfoImpl> ChaoBaos = requestInfoImpl.getUsers().get(RequestUserRole.REPORTEQUESTUSER.getValue());
						// chaobaoid stays 0 unless the current user appears in the report list;
						// leaderid and chaosongid below follow the same pattern.
						int chaobaoid = 0;
						if (ChaoBaos != null && ChaoBaos.size() > 0) {
							for (RequestUserInfoImpl ChaoBao : ChaoBaos) {
								if (ChaoBao.getUserId() == iUserId) {
									chaobaoid = iUserId;
								}
							}
						}
						List<RequestUserInfoImpl> leaderUsers = requestInfoImpl.getUsers().get(RequestUserRole.Leader_USER.getValue());
						int leaderid = 0;
						if (leaderUsers != null && leaderUsers.size() > 0) {
							for (RequestUserInfoImpl leaderUser : leaderUsers) {
								if(leaderUser.getUserId() == iUserId){
									leaderid = iUserId;
								}
							}
						}
						int chaosongid = 0;
						List<RequestUserInfoImpl> chaosongUsers = requestInfoImpl.getUsers(RequestUserRole.INFOCOPYEQUESTUSER.getValue());
						if(chaosongUsers != null && chaosongUsers.size() > 0){
							for (RequestUserInfoImpl user : chaosongUsers) {
								if(user.getUserId() == iUserId){
									chaosongid = iUserId;
								}
							}
						}
						// Example: if the user is both the receiver and in the copy list, the
						// receiver check runs first and userRole becomes BEIREQUESTUSER.
						if (paramIntent.senderUserId == iUserId) {
							paramIntent.userRole = RequestUserRole.REQUESTUSER.getValue();
						} else if (paramIntent.receiverUserId == iUserId) {
							paramIntent.userRole = RequestUserRole.BEIREQUESTUSER.getValue();
						} else if (chaobaoid == iUserId) {
							paramIntent.userRole = RequestUserRole.REPORTEQUESTUSER.getValue();
						} else if (chaosongid == iUserId) {
							paramIntent.userRole = RequestUserRole.INFOCOPYEQUESTUSER.getValue();
						}else if(leaderid == iUserId){
							paramIntent.userRole = RequestUserRole.Leader_USER.getValue();
						} else {
							paramIntent.userRole = RequestUserRole.ASSISTOR_REQUEST_USER.getValue();
						}
						
						List<RequestUserInfoImpl> joinRequestUsers = requestInfoImpl.getUsers().get(RequestUserRole.JOINEQUESTUSER.getValue());
						List<RequestUserInfoImpl> relationRequestUsers = requestInfoImpl.getUsers().get(RequestUserRole.JOINEQUESTUSER.getValue());
						// When the current user is found in this list the role becomes
						// JOINEQUESTUSER, whatever was chosen above, and break stops at the first
						// match.
						if (relationRequestUsers != null && relationRequestUsers.size() > 0) {
							for (int i = 0; i < relationRequestUsers.size(); i++) {
								if (relationRequestUsers.get(i).getUserId() == iUserId) {
									paramIntent.userRole = RequestUserRole.JOINEQUESTUSER.getValue();
									break;
								}
							}
						}
						subscriber.onNext(paramIntent);
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AskCommon.RequestIntentParam>(){

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Toast.makeText(context, "文章不存在，或已被作者删除！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onNext(AskCommon.RequestIntentParam requestIntentParam) {
						Intent intent = new Intent();
						intent.putExtra(AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME, requestIntentParam);
						// Both the computed role parameters and the full request are sent.
						// requestInfoImpl was set in doInBackground, which completes before
						// onPostExecute starts this chain.
						intent.putExtra("requestInfoImpl", requestInfoImpl);
						intent.putExtra("SELECT_REPLYTAB", defaultSelectDetailTab);
						intent.putExtra("tipCount", 1);
						intent.setClass(context, RequestDetailActivity.class);
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				});
			}else if(moduleTypeId == WORD_WORKREPORT_MODULEID){
				Intent intent = new Intent();
				intent.setClass(context, DailyAndPlanSelfActivity.class);
				// canlendar is the date that doInBackground derived from dataId.
				intent.putExtra("INTENT_EXTRA_CALENDAR", canlendar);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			else if(moduleTypeId == WORD_ASKHELP_MODULEID){
				Intent intent = new Intent();
				// helpInfoImpl is either the local record or the one fetched remotely in
				// doInBackground.
				intent.putExtra("helpInfoImpl", seekHelpInfoImpl);
				intent.putExtra("SELECT_REPLYTAB", defaultSelectDetailTab);
				intent.setClass(context, SeekHelpDetailActivity.class);

				intent.putExtra("tipCount", 1);//设置通知计数
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}else if(moduleTypeId == INFOR_RESPOSIVE_MODULEID){
				Intent intent = new Intent();
				intent.putExtra("tipCount", 1);//设置通知计数
				intent.putExtra("responsiveInfo", responsiveInfoImpl);
				// restypeInfoList stays null if the type request failed or returned no types, even
				// when the response itself was found and result is true.
				intent.putExtra("resTypeInfos", restypeInfoList);
				intent.setClass(context, ResponsiveDetailActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}else if(moduleTypeId ==COLLEAGUECRICLE_MODULEID){
				Intent intent = new Intent(context,ColleagueCircleAriticleDetailActivity.class);
				intent.putExtra("articleDetail", articleDetailInfoImpl);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}else if(moduleTypeId == FORUM_MODULEID){
				Intent intent = new Intent();
				intent.setClass(context, ForumPostsActivity.class);
				intent.putExtra("subjectImpl", forumSubjectInfoImpl);
			    context.startActivity(intent);
			    ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}else if(moduleTypeId == KNOWLEDGE_MODULEID){
				Intent i = new Intent();
				i.setClass(context, LearnDetailActivity.class);
				i.putExtra("position", 0);//设置进入的位置
				i.putExtra("tipCount", 1);//设置通知计数
				// learnCourseInfoImpl may be a placeholder holding only the course id when no
				// local row existed.
				i.putExtra("learnCourseInfo", learnCourseInfoImpl);
				context.startActivity(i);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}else if(moduleTypeId == SOCIETY_MODULEID){
				Intent intent = new Intent(context,SocietyPostListActivity.class);
				intent.putExtra("subjectImpl", societyThreadInfoImpl);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}else if(moduleTypeId == MEETING_MODULEID){
				Intent intent = new Intent();
				// The meeting branch passes only the user id and meeting id, and unlike the other
				// branches it sets no transition animation.
				intent.putExtra(HuiListFragment.ASK_USERID_KEY, iUserId);
				intent.putExtra("meetingid", dataId);
				intent.setClass(context,JiaoLiuHuiLivingDetailActivity.class);
				context.startActivity(intent);
			}
			// The superclass call is reached only on the success path.
			super.onPostExecute(result);
		}
	}

	/**
	 * These are results of doInBackground that onPostExecute reads. Each is set only by its own
	 * module's branch, so the rest stay null for a given run.
	 */
	private RequestInfoImpl requestInfoImpl;
	private SeekHelpInfoImpl seekHelpInfoImpl;
	private ResponsiveInfoImpl responsiveInfoImpl;
	private Calendar canlendar;
	private ColleagueCircleArticleInfoImpl articleDetailInfoImpl;
	private ForumSubjectInfoImpl forumSubjectInfoImpl;
	/**
	 * Sends a detail request for one response and waits up to the Smack reply timeout, but reads
	 * nothing from the reply. The returned object comes from the local responsive provider
	 * afterwards. If the manager is not connected and authenticated after xmppPreExecute, it
	 * returns null without reading the database. A send or wait failure is printed, and the
	 * database is still read.
	 */
	private ResponsiveInfoImpl getRemoteResponsiveInfo(long responsiveid){
		ResponsiveInfoImpl responsiveInfo = null;
		XmppManager xmpp = XmppManager.getInstance();
		xmpp.xmppPreExecute(new XmppManager.XmppParams());
		if(xmpp.isConnected()&&xmpp.isAuthenticated()){
			XMPPConnection conn = xmpp.getConnection();
			ResponsiveInfoPacket packet =  new ResponsiveInfoPacket();
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			ResponsivesInfo responsivesInfo = new ResponsivesInfo();
			responsivesInfo.setResponsiveid(responsiveid);
			responsivesInfo.setClient(3);
			responsivesInfo.setIsdetail(1);
			packet.addItem(responsivesInfo);
			try{
				conn.sendPacket(packet);
				IQ iq = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(collector!=null)
					collector.cancel();
			}
			IResponsiveProvider taskProvider = DBHelper.getInstance().getProvider(IResponsiveProvider.class);
			responsiveInfo = taskProvider.getResponsiveById(responsiveid);
		}
		return responsiveInfo;
	}
	
	
	/**
	 * Response type list from the server. It stays null until loadTypeInfoFromRemote finds at
	 * least one type.
	 */
	private ArrayList<RestypeInfo> restypeInfoList;
	/**
	 * 获取服务器上的类别
	 */
	private void loadTypeInfoFromRemote(){
		// Fills restypeInfoList from the first item of the reply. When there is no connection, a
		// timeout, an error reply, an empty item list or an empty type list, the field is left
		// unchanged. The cast requires getRestypeInfo to return an ArrayList.
		XmppManager xmpp = XmppManager.getInstance();
		xmpp.xmppPreExecute(new XmppManager.XmppParams());
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			XMPPConnection connection = xmpp.getConnection();
			IQ response = null;
			ResponsiveTypePacket packet = new ResponsiveTypePacket();
			RestypesInfo item = new RestypesInfo();
			packet.addItem(item);
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				ResponsiveTypePacket userPacket = (ResponsiveTypePacket) response;
				if (userPacket.getItemCount() > 0) {
					RestypesInfo restypesInfo = userPacket.getItems().get(0);
					if(restypesInfo.getRestypeInfo().size()>0){
						restypeInfoList = (ArrayList<RestypeInfo>) restypesInfo.getRestypeInfo();
					}
				}
			}
		}
	}
	/**
	 * Fetches one forum subject by dataId and converts the first entry of the first reply item. It
	 * returns null when not connected, on a timeout or error reply, on empty lists, or when any
	 * exception is caught and printed.
	 */
	private ForumSubjectInfoImpl loadRemoteForumSubjectInfo(){
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			ForumSubjectPacket subjectPacket = new ForumSubjectPacket();
			ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
			// dataId is narrowed to int for the thread id.
			subjectsInfo.setThreadid((int) dataId);
			subjectsInfo.setIsDetail(1);
			subjectPacket.addItem(subjectsInfo);
			collector = conn.createPacketCollector(new PacketIDFilter(subjectPacket.getPacketID()));
			try {
				conn.sendPacket(subjectPacket);
				IQ response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if(response == null || response.getType()==IQ.IqType.ERROR){
				}else{
					subjectPacket = (ForumSubjectPacket)response;
					if(subjectPacket.getItemCount()>0){
						subjectsInfo = subjectPacket.getItems().get(0);
						List<ForumSubjectInfo> gs = subjectsInfo.getSubjectInfos();
						if(gs.size()>0){
						 // The loop body returns on its first pass, so only the first subject is
						 // converted and any later ones are ignored.
						 for (Iterator<ForumSubjectInfo> iterator = gs.iterator();iterator.hasNext();) {
								ForumSubjectInfo entry = iterator.next();
								return  convertTo(entry);
						}
				   }
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (collector != null)
					collector.cancel();
			}
		}
		return null;
	}

	/**
	 * Field-by-field copy from the packet model into the stored model. Fields not set here keep
	 * the defaults of a new ForumSubjectInfoImpl.
	 */
	private ForumSubjectInfoImpl convertTo(ForumSubjectInfo from) {
		ForumSubjectInfoImpl to = new ForumSubjectInfoImpl();
		to.setAttachmentids(from.getAttachmentids());
		to.setContent(from.getContent());
		to.setCreateDate(from.getCreateDate());
		to.setForumId(from.getForumId());
		to.setIsDel(from.getIsDel());
		to.setIsTop(from.getIsTop());
		to.setLastPostMan(from.getLastPostMan());
		to.setLookNum(from.getLookNum());
		to.setMaxTime(from.getMaxTime());
		to.setMinTime(from.getMinTime());
		to.setPostNum(from.getPostNum());
		to.setTheradId(from.getTheradId());
		to.setTitle(from.getTitle());
		to.setUpdateTime(from.getUpdateTime());
		to.setUserId(from.getUserId());
		return to;
	}

	private LearnCourseInfoImpl learnCourseInfoImpl;
	private SocietyThreadInfoImpl societyThreadInfoImpl;
	@Override
	protected Boolean doInBackground(Void... params) {
		
		// Runs on a worker thread. For task, request, help and society it tries the local provider
		// first and fetches remotely only when the row is missing or its id is 0 or less.
		if(moduleTypeId == WORD_WORKTASK_MODULEID){
			
			ITaskProvider taskProvider =DBHelper.getInstance().getProvider(ITaskProvider.class);
			TaskInfoImpl task = taskProvider.getTaskById(dataId);
			// A missing row, or an id of 0 or less, triggers the remote fetch, and the remote
			// result then decides the return value.
			if(task == null || task.getTaskId()<= 0){
				task =  new TaskInfoImpl();
				task.setTaskId(dataId);
				LoadTaskDetail loadTaskDetail = new LoadTaskDetail(task, iUserId, null);
				// The fetched task is not stored in a field; only whether it exists decides the
				// result.
				task = loadTaskDetail.getRemoteTaskInfo();
				
				if(task == null || task.getTaskId()<= 0){
					return false;
				}else{
					return true;
				}
			}
			return true;
		}else if(moduleTypeId == WORD_REQUEST_MODULEID){
			//如果當前單据不存在则从远程服务获取单据
			IRequestProvider taskProvider = DBHelper.getInstance().getProvider(IRequestProvider.class);
			requestInfoImpl = taskProvider.getRequestById(dataId);
			if(requestInfoImpl == null || requestInfoImpl.getId()<= 0){
				requestInfoImpl = new RequestInfoImpl();
				requestInfoImpl.setId(dataId);
				LoadRequestDetailTask loadRequestDetailTask = new LoadRequestDetailTask(requestInfoImpl, iUserId, null);
				// requestInfoImpl is replaced by the remote object, which onPostExecute reads.
				requestInfoImpl = loadRequestDetailTask.getRemoteRequestInfo();
				
				if(requestInfoImpl == null || requestInfoImpl.getId()<= 0){
					return false;
				}else{
					return true;
				}
			}
			return true;
		}else if(moduleTypeId == WORD_WORKREPORT_MODULEID){
			// Example: dataId 31 gives 1 Feb 2010 and dataId 365 gives 1 Jan 2011. add carries
			// across month and year ends, and the time of day stays that of
			// Calendar.getInstance().
			Calendar calst = Calendar.getInstance();
			calst.set(2010, 0, 1);
			calst.add(Calendar.DAY_OF_YEAR, (int)dataId);
			canlendar = calst;
			return true;
		}else if(moduleTypeId == WORD_ASKHELP_MODULEID){
			ISeekHelpProvider seekProvider=DBHelper.getInstance().getProvider(ISeekHelpProvider.class);
			seekHelpInfoImpl = seekProvider.getSeekHelpInfoImplById((int) dataId);
			if(seekHelpInfoImpl == null || seekHelpInfoImpl.getAskHelpId() <= 0){
				seekHelpInfoImpl = new SeekHelpInfoImpl();
				seekHelpInfoImpl.setAskHelpId((int) dataId);
				LoadSeekHelpDetailTask loadSeekHelpDetailTask2 = new LoadSeekHelpDetailTask(seekHelpInfoImpl, iUserId, null);
				seekHelpInfoImpl = loadSeekHelpDetailTask2.getRemoteSeekHelpInfo();
				if(seekHelpInfoImpl == null || seekHelpInfoImpl.getAskHelpId()<= 0){
					return false;
				}else{
					return true;
				}
			}
			return true;
		}else if(moduleTypeId == INFOR_RESPOSIVE_MODULEID){
			// The type list is loaded before the response. A failure there does not change the
			// result, which depends only on the response.
			loadTypeInfoFromRemote();
			responsiveInfoImpl = getRemoteResponsiveInfo(dataId);
			if(responsiveInfoImpl == null || responsiveInfoImpl.getResponsiveid()<= 0){
				return false;
			}else{
				return true;
			}
		}else if(moduleTypeId ==COLLEAGUECRICLE_MODULEID){
			LoadArticleDetailTask t = new LoadArticleDetailTask(
					context, (int)dataId, 2);
			// The cast requires getCircleObject to return a ColleagueCircleArticleInfoImpl. A null
			// result or an article id of 0 or less gives false.
			articleDetailInfoImpl =(ColleagueCircleArticleInfoImpl) t.getCircleObject();
			if(articleDetailInfoImpl == null || articleDetailInfoImpl.getArticleid()<= 0){
				return false;
			}else{
				return true;
			}
		}else if(moduleTypeId == FORUM_MODULEID){
			forumSubjectInfoImpl = loadRemoteForumSubjectInfo();
			if(forumSubjectInfoImpl == null || forumSubjectInfoImpl.getTheradId()<= 0){
				return false;
			}else{
				return true;
			}
		}else if(moduleTypeId == KNOWLEDGE_MODULEID ){
			// This branch always returns true. With no local course, a placeholder holding only
			// the course id is passed on.
			ILearnCourseProvider courseProvider=DBHelper.getInstance().getProvider(ILearnCourseProvider.class);
			learnCourseInfoImpl = courseProvider.getLearnCourseInfoById((int) dataId);
			if(learnCourseInfoImpl == null ||  learnCourseInfoImpl.getCourseid() <=0){
				learnCourseInfoImpl = new LearnCourseInfoImpl();
				learnCourseInfoImpl.setCourseid((int)dataId);
			}
			return true;
		}else if(moduleTypeId == SOCIETY_MODULEID){
			// The cast requires the provider registered for ISocietyThreadProvider to be a
			// SocietyThreadProviderImpl.
			SocietyThreadProviderImpl  societyProvider=(SocietyThreadProviderImpl) DBHelper.getInstance().getProvider(ISocietyThreadProvider.class);
			societyThreadInfoImpl = societyProvider.getSocietyThreadInfoImpl((int)dataId);
			if(societyThreadInfoImpl == null || societyThreadInfoImpl.getThreadid() <=0){
				// On this remote fallback, an exception from the network call is not caught, so it
				// leaves doInBackground.
				SocietyThreadsInfo info = loadRemoteSocietyThreadData((int)dataId);
				societyThreadInfoImpl = converSocietyThread(info);
				if(societyThreadInfoImpl == null ||  societyThreadInfoImpl.getThreadid() <=0){
					return false;
				}else{
					return true;
				}
			}
			return true;
		}else if(moduleTypeId == MEETING_MODULEID){
			// Meeting ids are not looked up; any positive id counts as found.
			return dataId <= 0 ? false :true;
		}
		// Module ids with no branch end as false, which shows the not-found toast.
		return false;
	}
	/**
	 * 从服务端获取单条社会圈列表
	 * @param threadid
	 * @return
	 */
	private SocietyThreadsInfo loadRemoteSocietyThreadData(int threadid){
		// Returns the first item of the reply, or null when not connected, on a timeout, on an
		// error reply or on an empty list. There is no catch block, so exceptions from sending or
		// waiting propagate once the collector has been cancelled.
		SocietyThreadsInfo info = null;
		XmppManager xmpp = XmppManager.getInstance();
		xmpp.xmppPreExecute(new XmppManager.XmppParams());
		if(xmpp.isConnected() && xmpp.isAuthenticated()){
			XMPPConnection connection = xmpp.getConnection();
			SocietyThreadPacket packet = new SocietyThreadPacket();
			SocietyThreadsInfo threads = new SocietyThreadsInfo();
			threads.setThreadid(threadid);
			threads.setIsDetail(1);
			packet.addItem(threads);
			try {
				this.collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				IQ response = (IQ)this.collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if(response!=null && response.getType()!=IQ.IqType.ERROR){
					SocietyThreadPacket threadPacket = (SocietyThreadPacket)response;
					int count = threadPacket.getItemCount();
					if(count > 0){
						List<SocietyThreadsInfo> societyDetailList = threadPacket.getItems();
						if(societyDetailList!= null && !(societyDetailList.size()==0)){
							info = societyDetailList.get(0);
						}
					}
				}
			}finally{
				if(this.collector != null){
					this.collector.cancel();
				}
			}
		}
		return info;
	}
	/**
	 * 将 SocietyThreadsInfo 转换为 SocietyThreadInfoImpl
	 * @param societies
	 * @return
	 */
	private SocietyThreadInfoImpl converSocietyThread(SocietyThreadsInfo societies){
		// Builds a new object for each thread in the list and returns only the last one built, so
		// an empty list gives null. Istop is always set to 0 here rather than copied from the
		// packet.
		SocietyThreadInfoImpl societyTemp = null;
		if(societies == null || societies.getThreads() == null){
			return null;
		}
		for (Iterator<SocietyThreadInfo> it = societies.getThreads()
				.iterator(); it.hasNext();) {
			SocietyThreadInfo societyThreadInfo = it.next();
			societyTemp = new SocietyThreadInfoImpl();
			societyTemp.setCreatetime(societyThreadInfo.getCreatetime());
			societyTemp.setIstop(0);
			societyTemp.setLastpostman(societyThreadInfo.getLastman());
			societyTemp.setLooknum(societyThreadInfo.getLooknum());
			societyTemp.setPostnum(societyThreadInfo.getPostnum());
			societyTemp.setSocietyid(societyThreadInfo.getSocietyid());
			societyTemp.setTitle(societyThreadInfo.getTitle());
			societyTemp.setUpdatetime(societyThreadInfo.getUpdatetime());
			societyTemp.setThreadid(societyThreadInfo.getThreadid());
			societyTemp.setUserid(societyThreadInfo.getUserid());
			societyTemp.setIsDelete(societyThreadInfo.getIsdel());
			societyTemp.setIsvote(societyThreadInfo.getIsvote());
			societyTemp.setContents(societyThreadInfo.getContents());
			societyTemp.setAttids(societyThreadInfo.getAttids());
			societyTemp.setClient(societyThreadInfo.getClient());
			societyTemp.setNewNums(societyThreadInfo.getNewnums());
		}
		return societyTemp;
	}
	
	public void setNotifacation(NotificationInfoImpl notifacation){
		this.lastNotificationInfoImpl = notifacation;
	}
}
