/*
 * Shows one consultation's details and lets its participants act on it: a bean loaded through
 * LoadDetailTask is passed to refreshBaseInfoUi, which fills the header fields, attachments, one
 * row per status entry and the tag list, and, for the user matching toUserId, the accept/reject or
 * check-in buttons. Three Handlers run once-per-second countdowns: the reject deadline, the time
 * until the booked start, and the time left in a running real-time session. Each countdown reads
 * its own Calendar, which is seeded from the bean's server time and moved forward 1000 ms per
 * tick. A pull-down refresh or the ACTION_ASK_LIST_REFRESH broadcast reloads the bean; isLoading
 * blocks overlapping reloads, and isNeedResetHandler stops the tick chains until the reload's
 * callback redraws everything. Tag edits, check-in and stopping a session are sent as GET requests
 * through NetManager.
 */
package com.cms.activity.zixun.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.CustomTagActivity;
import com.cms.activity.JumPersonalDetail;
import com.cms.activity.R;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.browserfun.NetManager.JSONResult;
import com.cms.activity.zixun.LoadDetailTask;
import com.cms.activity.zixun.LoadTousuPingjiaTask;
import com.cms.activity.zixun.LoadTousuPingjiaTask.TouSuPingJiaBean;
import com.cms.activity.zixun.OperActivity;
import com.cms.activity.zixun.PingJiaReplyActivity;
import com.cms.activity.zixun.TouSuReplyActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.activity.zixun.bean.ZiXunBean.Attachmant;
import com.cms.activity.zixun.bean.ZiXunBean.Status;
import com.cms.activity.zixun.bean.ZiXunBean.Tag;
import com.cms.adapter.TaskTagAdapter;
import com.cms.adapter.TaskTagAdapter.OnTagClickListener;
import com.cms.adapter.TaskTagAdapter.TagInfo;
import com.cms.attachment.Attachment;
import com.cms.base.widget.EmojiconBigTextSizeView;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/***
 * 装载资讯详情的fragment,包括资讯基本信息
 * 
 * @tags 完成UI和业务逻辑操作，包括UI显示和点击事件等
 */
public class ZiXunBaseInfoFragment extends
		CommunityNotificationBaseFragment {
	LinearLayout outer_bottom_btns_ll;// 最外层底部按钮layout
	LinearLayout inner_bottom_btns_ll;// 内层底部按钮layout
				  
	LinearLayout reject_ll;// 拒绝按钮
	TextView reject_tip_tv;
	LinearLayout agree_ll;
	ProgressBar progress_pb;
	/**
	 * Pulling is disabled until refreshBaseInfoUi receives the first bean, then set to
	 * PULL_FROM_START; its listener is the only place a reload starts from a pull.
	 */
	private FixedPullToRefreshScrollView pull_container_sv;
	// 顶部 
	TextView zixun_state_tv;// 用来显示“实时互动咨询：待接受”
	TextView shengyushijian_tv;// 用来显示剩余时间

	TextView zixunneirong_tip_tv;
	LinearLayout baodao_ll;//报到layout
	TextView baodao_tv;
	TextView baodao_tip_tv;

	// 资讯列表项
	TextView name_tv;// 拟稿人姓名
	TextView time_tv;// 拟稿时间
	TextView biaoti_tip_tv;// 标题
	TextView biaoti_tv;
	EmojiconBigTextSizeView neirong_tv;
	TextView zhuanjia_tv;
	TextView lineState_tv;
	TextView tag_tv;
	FlowLayout tag_fl;
	UIGroupViews attListView;
	LinearLayout append_container;// 追加推送信息容器
	/**
	 * Compared with the consult's userId (the asker) and toUserId (the expert) to decide which
	 * buttons and dialogs appear.
	 */
	private int iUserId; // 当前登录用户
	private Context context;
	private int moduleid;//模块id
	private int mUserId;// 发布人id
	/**
	 * Stays 0 until refreshBaseInfoUi copies it from the bean; it is sent as consultId in every
	 * request this fragment makes.
	 */
	private int consultId;// 资讯Id
	private ZiXunBean ziXunBean;// 数据实体类
	private LoadDetailTask loadDetailTask;
	NetManager netManager;
	private ProgressDialog dialog;

	public final static int MOS_REQUEST_CODE_TAGS = 1001;
	/**
	 * Used as a plus/minus window in minutes around status.getStartTime(); e.g. a start value of
	 * 600 yields (600-3)*60 = 35820 and (600+3)*60 = 36180 seconds for the hint text.
	 */
	final int forwardTime = 3;// 报到时间窗口（分钟）

	/**
	 * Display copy of ziXunBean's tags: initTags rebuilds it, and deleteTagFromlistView removes
	 * entries without a reload.
	 */
	private List<TagInfo> tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();
	private TextForTextToImage textContentParser;// 内容解析
	TaskTagAdapter tagadapter;
	/**
	 * Set when a pull-down reload starts and cleared in the load callback; while set, the pull
	 * listener and the broadcast receiver start no new reload.
	 */
	private boolean isLoading;
	/**
	 * While true, beeHandler and bespeakDayTimeHandler stop reposting, so their tick chains end
	 * until the reload restarts them through initViewValue.
	 */
	private boolean isNeedResetHandler;

	/**
	 * Used only by appZiXunState: the booking day is parsed with the full date-time pattern and
	 * redisplayed with the date-only one.
	 */
	SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate; the value is fixed for the fragment's life and drives every
		// role check below.
		iUserId = XmppManager.getInstance().getUserId();
		Bundle bundle = getArguments();

		// The fragment must be created with arguments, because getArguments() is dereferenced
		// without a check.
		mUserId = bundle.getInt(SubjectListFragment.ASK_USERID_KEY);
		// context is already set here because onAttach runs before onCreate.
		textContentParser = new TextForTextToImage(context);
		
		// Registered on the host activity; onDestroyView unregisters it.
		getActivity().registerReceiver(changeRequestReceiver,
				new IntentFilter("ACTION_ASK_LIST_REFRESH"));

		super.onCreate(savedInstanceState);
	}
	
	private BroadcastReceiver changeRequestReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts a pull-down refresh, which goes through the isLoading guard.
			if(!isLoading){
				refreshDetailInfo();
			}
		}
	};


	/**
	 * For the listed edit operations, asks a SubjectDetailActivity host to reload its parent list
	 * and sets isLoading. No reload is started here, so the pull listener and the receiver skip
	 * refreshes until some load callback clears the flag. Other operations are ignored.
	 */
	private void onNotificationReceive(NotificationInfoImpl info) {
		String operate = info.getJsonMessage().getOperate();
		if(operate.equalsIgnoreCase("EditTitle")||operate.equalsIgnoreCase("EditContent")
				||operate.equalsIgnoreCase("EditUser")||operate.equalsIgnoreCase("EditSummarize")
				||operate.equalsIgnoreCase("EditTime")||operate.equalsIgnoreCase("EditType")
				||operate.equalsIgnoreCase("SubminSummarize")||operate.equalsIgnoreCase("EditTag")){
			if(!isLoading){
				if(getActivity() instanceof SubjectDetailActivity){
					SubjectDetailActivity activity=(SubjectDetailActivity)getActivity();
					activity.needReloadParentViewList(true);
				}
				isLoading = true;
			}
		}
}
	@Override
	public void onAttach(Activity activity) {
		context = activity;

		super.onAttach(activity);
	}

	/**
	 * Does nothing before onCreateView has assigned the scroll view.
	 */
	public void refreshDetailInfo(){
		if(pull_container_sv!=null){
			pull_container_sv.setRefreshing();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zixun_detail_baseinfo, container, false);
		LinearLayout layout= (LinearLayout)view.findViewById(R.id.detail_container);
		pull_container_sv=(FixedPullToRefreshScrollView)view.findViewById(R.id.pull_container_sv);
		// 数据加载前禁止下拉
		pull_container_sv.setMode(Mode.DISABLED);
		
		// initView must run before initEvent, because initEvent attaches listeners to the views it
		// looks up.
		initView(view);
		initEvent();

		return view;
	}

	/***
	 * 初始化Views
	 */
	private void initView(View view) {
		name_tv = (TextView) view.findViewById(R.id.name_tv);
		time_tv = (TextView) view.findViewById(R.id.time_tv);
		biaoti_tip_tv = (TextView) view.findViewById(R.id.biaoti_tip_tv);
		biaoti_tv = (TextView) view.findViewById(R.id.biaoti_tv);
		neirong_tv = (EmojiconBigTextSizeView) view
				.findViewById(R.id.neirong_tv);
		zhuanjia_tv = (TextView) view.findViewById(R.id.zhuanjia_tv);
		lineState_tv=(TextView)view.findViewById(R.id.lineState_tv);
		tag_tv = (TextView) view.findViewById(R.id.tag_tv);
		tag_fl = (FlowLayout) view.findViewById(R.id.tag_fl);
		attListView = (UIGroupViews) view.findViewById(R.id.attListView);
		append_container = (LinearLayout) view
				.findViewById(R.id.append_container);
		// These header views come from the host activity, not this fragment's layout, so the host
		// must be a ZiXunDetailActivity or the cast throws.
		zixun_state_tv = (TextView) ((ZiXunDetailActivity) context)
				.findViewById(R.id.zixun_state_tv);
		progress_pb = (ProgressBar) ((ZiXunDetailActivity) context)
				.findViewById(R.id.progress_pb);
		
		shengyushijian_tv = (TextView) ((ZiXunDetailActivity) context)
				.findViewById(R.id.shengyushijian_tv);
		zixunneirong_tip_tv=(TextView)view.findViewById(R.id.zixunneirong_tip_tv);
		outer_bottom_btns_ll = (LinearLayout) view
				.findViewById(R.id.outer_bottom_btns_ll);
		reject_ll = (LinearLayout) view.findViewById(R.id.reject_ll);
		reject_tip_tv = (TextView) view.findViewById(R.id.reject_tip_tv);
		agree_ll = (LinearLayout) view.findViewById(R.id.agree_ll);
		inner_bottom_btns_ll = (LinearLayout) view
				.findViewById(R.id.inner_bottom_btns_ll);
		baodao_ll = (LinearLayout) view.findViewById(R.id.baodao_ll);
		baodao_tip_tv=(TextView)view.findViewById(R.id.baodao_tip_tv);
		baodao_tv = (TextView) view.findViewById(R.id.baodao_tv);
	}
	
	
	/**
	 * Rebuilds append_container from the bean's status list, one inflated row per Status. Row
	 * index i drives the title: row 0 is "咨询状态", and later rows are "追加咨询状态1", "追加咨询状态2" and so
	 * on. A null list leaves the previous rows in place.
	 */
	private void appZiXunState() {
		List<Status> statusList = ziXunBean.getStatusList();
		if (statusList != null) {
			append_container.removeAllViews();
			int i = 0;
			for (final Status status : statusList) {
				View view = View.inflate(context,
						R.layout.activity_zixunappend_view, null);
				TextView zhuijia_title_tv = (TextView) view
						.findViewById(R.id.zhuijia_title_tv);
				TextView zhuijia_zixuntype_tip_tv = (TextView) view
						.findViewById(R.id.zhuijia_zixuntype_tip_tv);
				TextView zhuanjia_tip_type1_tv = (TextView) view
						.findViewById(R.id.zhuanjia_tip_type1_tv);
				TextView zhuijia_tip_type2_tv = (TextView) view
						.findViewById(R.id.zhuijia_tip_type2_tv);
				TextView zhuijia_tip_type3_tv = (TextView) view
						.findViewById(R.id.zhuijia_tip_type3_tv);
				// 投诉、评价相关
				RelativeLayout pingjiatousu_ll = (RelativeLayout) view
						.findViewById(R.id.pingjiatousu_ll);
				// Complaint and rating controls start hidden, so rows whose status is not 4, and
				// users who are neither party, never see them.
				pingjiatousu_ll.setVisibility(View.GONE);
				TextView tousu_tv = (TextView) view.findViewById(R.id.tousu_tv);
				tousu_tv.setVisibility(View.GONE);
				TextView pingjia_tv = (TextView) view
						.findViewById(R.id.pingjia_tv);
				pingjia_tv.setVisibility(View.GONE);
				// Status codes map to texts: 0 waiting, 1 accepted, 2 rejected, 3 refunded for not
				// consulting on time, 4 finished. Other values keep the layout's default text.
				int s = status.getStatus();
				if (s == 4) {
					zhuanjia_tip_type1_tv.setText("咨询已结束");
					// The asker always sees both buttons on a finished row; a done action is
					// relabelled and restyled instead of being hidden.
					if (iUserId == ziXunBean.getConsultInfo().getUserId()) {
						if (status.getIsAppraise() == true) {
							pingjiatousu_ll.setVisibility(View.VISIBLE);
							tousu_tv.setVisibility(View.VISIBLE);
							tousu_tv.setText("已投诉");
							tousu_tv.setBackgroundColor(getResources()
									.getColor(R.color.white));
							tousu_tv.setTextColor(Color.parseColor("#00A7FF"));
						} else {
							pingjiatousu_ll.setVisibility(View.VISIBLE);
							tousu_tv.setVisibility(View.VISIBLE);
						}
						if (status.getIsScroe() == true) {
							pingjiatousu_ll.setVisibility(View.VISIBLE);
							pingjia_tv.setVisibility(View.VISIBLE);
							pingjia_tv.setText("已评价");
							pingjia_tv.setBackgroundColor(getResources()
									.getColor(R.color.white));
							pingjia_tv.setTextColor(Color.parseColor("#00A7FF"));
						} else {
							pingjiatousu_ll.setVisibility(View.VISIBLE);
							pingjia_tv.setVisibility(View.VISIBLE);
						}
					} else {
						// The expert only sees the rating, and only after it exists; an unrated
						// row stays hidden for them.
						if (iUserId == ziXunBean.getConsultInfo().getToUserId()) {//专家
							if (status.getIsScroe() == true) {
								pingjiatousu_ll.setVisibility(View.VISIBLE);
								pingjia_tv.setVisibility(View.VISIBLE);
								pingjia_tv.setText("已评价");
								pingjia_tv.setBackgroundColor(getResources()
										.getColor(R.color.white));
								pingjia_tv.setTextColor(Color.parseColor("#00A7FF"));
							} 
						}
					}
					// If a complaint exists (isAppraise), tapping loads it with type 2 and shows
					// it in a read-only dialog. Otherwise it opens TouSuReplyActivity with
					// consultId and statusId so one can be filed.
					tousu_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (status.getIsAppraise() == true) {
								// 加载查看投诉详情
								LoadTousuPingjiaTask task = new LoadTousuPingjiaTask(
										context, 2, consultId, ziXunBean
												.getConsultInfo().getToUserId());
								task.setOnLoadFinishListener(new LoadTousuPingjiaTask.OnLoadFinishListener() {
									@Override
									public void onFinish(TouSuPingJiaBean t) {
										// A null result means the load failed, so only a toast is
										// shown.
										if (t == null) {
											Toast.makeText(context, "加载数据出错",
													Toast.LENGTH_SHORT).show();
										} else {
											String tt = "投诉类型:"
													+ t.getTypeName()
													+ "\n投诉内容:"
													+ t.getContents();
											DialogAlertDialog dialog = DialogAlertDialog
													.getInstance("投诉",
															tt,	new DialogAlertDialog.OnSubmitClickListener() {
														@Override
														public void onSubmitClick() {

														}
													});
											dialog.show(getActivity()
													.getSupportFragmentManager(),
													"dialog1");
										}
									}
								});
								task.load();
							} else {
								Intent intent = new Intent();
								intent.putExtra("consultId", consultId);
								intent.putExtra("statusId", status.getStatusId());
								intent.setClass(context,TouSuReplyActivity.class);
								context.startActivity(intent);
							}

						}
					});
					// Works like the complaint button, but loads with type 1 and shows the score,
					// or opens PingJiaReplyActivity when no rating exists yet.
					pingjia_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (status.getIsScroe() == true) {
								LoadTousuPingjiaTask task = new LoadTousuPingjiaTask(context, 1, consultId, ziXunBean.getConsultInfo().getToUserId());
								task.setOnLoadFinishListener(new LoadTousuPingjiaTask.OnLoadFinishListener() {
									@Override
									public void onFinish(TouSuPingJiaBean t) {
										if (t == null) {
											Toast.makeText(context, "加载数据出错",Toast.LENGTH_SHORT).show();
										} else {
											String tt = "评分:" + t.getScore()+ "\n评价内容:" + t.getContents();
											DialogAlertDialog dialog = DialogAlertDialog.getInstance("评分", tt,	new DialogAlertDialog.OnSubmitClickListener() {
												@Override
												public void onSubmitClick() {													
												}
											});
											dialog.show(getActivity().getSupportFragmentManager(),"dialog2");
										}
									}
								});
								task.load();
							} else {
								Intent intent = new Intent();
								intent.putExtra("consultId", consultId);
								intent.putExtra("statusId", status.getStatusId());
								intent.setClass(context, PingJiaReplyActivity.class);
								context.startActivity(intent);
							}
						}
					});
				} else if (s == 3) {
					zhuanjia_tip_type1_tv.setText("未按时咨询退款");
				} else if (s == 2) {
					zhuanjia_tip_type1_tv.setText("预约已被拒绝");
				} else if (s == 1) {
					zhuanjia_tip_type1_tv.setText("预约已接受");
				} else if (s == 0) {
					zhuanjia_tip_type1_tv.setText("等待接受咨询");
				}
				// 不同的咨询类型展示亦不同
				if (status.getConsultType() == 1) {
					zhuijia_zixuntype_tip_tv.setText("实时互动咨询");
					if (i == 0) {
						zhuijia_title_tv.setText("咨询状态");
					} else {
						zhuijia_title_tv.setText("追加咨询状态" + i + "");
					}
					// 2表示正在咨询
					int realtimeState = ziXunBean.getRealtimeState();
					// When the whole consult is in session (realtimeState 2), every real-time row
					// that is not finished shows "正在咨询" instead of its status text.
					if (realtimeState == 2 && status.getStatus() != 4) {
						zhuanjia_tip_type1_tv.setText("正在咨询");
					}
					// If the booking day fails to parse, the exception is caught and
					// zhuijia_tip_type2_tv keeps its layout text. Start and end are minutes,
					// multiplied by 60 to get seconds for formatting.
					try {
						Date d = DATE_FORMAT.parse(status.getBespeakDay());
						String tt = DATE_FORMAT2.format(d);
						String ss = Util.formatTimeLength(status.getStartTime()* 60);
						String es = Util.formatTimeLength(status.getEndTime()* 60);
						zhuijia_tip_type2_tv.setText("预约时间:" + tt + " " + ss+ "至" + es + "");
					} catch (Exception e) {
						e.printStackTrace();
					}

					int n = status.getMoney();// 金额单位为分
					// Money is stored in fen; e.g. 12345 becomes 123.45 after dividing by 100 and
					// formatting to 2 decimals.
					String m = Util.fromatNumber((n * 1.0f) / 100, 2);
					String tip = "共" + status.getNumber() + "个时段  合计金额:" + m
							+ "元";
					int i1 = tip.indexOf(":");
					int i2 = tip.indexOf("元");
					SpannableString spanText = new SpannableString(tip);
					// The red span covers the characters after the only ':' up to, but not
					// including, '元', which is exactly the amount.
					spanText.setSpan(new ForegroundColorSpan(Color.RED), i1 + 1,i2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					zhuijia_tip_type3_tv.setText(spanText);
				} else if (status.getConsultType() == 2) {
					zhuijia_zixuntype_tip_tv.setText("文字留言咨询");
					if (i == 0) {
						zhuijia_title_tv.setText("咨询状态");
					} else {
						zhuijia_title_tv.setText("追加咨询状态" + i + "");
					}
					// Text-message rows show the creation time and deadline strings as received,
					// without parsing.
					String tip = "预约时间:" + status.getCreateTime() + "至"+ status.getDeadline();
					zhuijia_tip_type2_tv.setText(tip);

					String m = Util.fromatNumber((status.getMoney() * 1.0f)/100, 2);;
					// The quantity is number times unit; e.g. number 2 and unit 500 give "共1000字".
					String tip2 = "共" + (status.getNumber()*status.getUnit()) + "字合计金额:"+ m +"元" ;
					int i1 = tip2.indexOf(":");
					int i2 = tip2.indexOf("元");
					SpannableString spanText = new SpannableString(tip2);
					spanText.setSpan(new ForegroundColorSpan(Color.RED),i1 + 1, i2,

				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					zhuijia_tip_type3_tv.setText(spanText);
				}else if(status.getConsultType()==3|| status.getConsultType()==4){
					String ttip="音频";
					if(status.getConsultType()==4){
						ttip="视频";
					}
					zhuijia_zixuntype_tip_tv.setText(ttip+"留言咨询");
					if (i == 0) {
						zhuijia_title_tv.setText("咨询状态");
					} else {
						zhuijia_title_tv.setText("追加咨询状态" + i + "");
					}
					String tip = "预约时间:" + status.getCreateTime() + "至"+ status.getDeadline();
					zhuijia_tip_type2_tv.setText(tip);

					String m = Util.fromatNumber((status.getMoney() * 1.0f)/100, 2);;
					String tip2 = "共" + (status.getNumber()*status.getUnit()) + "分钟 合计金额:"+ m +"元" ;
					int i1 = tip2.indexOf(":");
					int i2 = tip2.indexOf("元");
					SpannableString spanText = new SpannableString(tip2);
					spanText.setSpan(new ForegroundColorSpan(Color.RED),i1 + 1, i2,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					zhuijia_tip_type3_tv.setText(spanText);
				}
				append_container.addView(view);
				i++;
			}
		}
	}

	/**
	 * Called only for the expert. Case one: the consult and its last Status are both 0, so
	 * accept/reject is shown, the reject-deadline countdown starts, and the method returns. Case
	 * two: the consult is 1 and the last Status is real-time and not yet checked in, so the
	 * check-in button is shown. Otherwise the bottom area stays hidden.
	 */
	public void initBottomBtns() {
		outer_bottom_btns_ll.setVisibility(View.GONE);
		if (ziXunBean.getConsultInfo().getStatus() == 0) {
			List<Status> list = ziXunBean.getStatusList();
			if (list.size() > 0) {
				final Status status = list.get(list.size() - 1);
				if (status.getStatus() == 0) {
					outer_bottom_btns_ll.setVisibility(View.VISIBLE);
					inner_bottom_btns_ll.setVisibility(View.VISIBLE);
					baodao_ll.setVisibility(View.GONE);
					// Both buttons open OperActivity for the latest Status; type 2 means reject
					// and type 1 means accept.
					reject_ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(context,OperActivity.class);
							i.putExtra("consultId", consultId);
							i.putExtra("statusId", status.getStatusId());
							i.putExtra("type", 2);
							startActivity(i);
						}
					});
					agree_ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(context,OperActivity.class);
							i.putExtra("consultId", consultId);
							i.putExtra("statusId", status.getStatusId());
							i.putExtra("type", 1);
							startActivity(i);
						}
					});
					// 获取接受咨询的截止时间，开始倒计时
					try {
						String deadline = status.getDeadline();
						Date ddate = Util.DATE_FORMAT.parse(deadline);
						Message msg = new Message();
						msg.what = 1;
						// The deadline travels as epoch milliseconds in msg.obj, and the Status in
						// the bundle so each tick can copy it forward.
						msg.obj = ddate.getTime();
						Bundle b = new Bundle();
						b.putSerializable("status", status);
						msg.setData(b);
						// Seeding from server time makes the countdown independent of the device
						// clock. Without a server time, the Calendar keeps its current value.
						if (!Util.isNullOrEmpty(ziXunBean.getServerTime())) {
							Date d = Util.DATE_FORMAT.parse(ziXunBean
									.getServerTime());
							acceptBtnServerTime.setTime(d);
						}
						// Removing pending ticks first prevents two chains from running at once;
						// each chain adds 1000 ms per tick, so two would make the countdown run
						// twice as fast.
						handler.removeMessages(1);
						handler.sendMessage(msg);
						// Returns so the check-in block below is skipped. If parsing fails,
						// control falls through, but consult status 0 cannot match that block.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} 
			} 
		} 
		
		int zxStatus=ziXunBean.getConsultInfo().getStatus();
		int realtimeState = ziXunBean.getRealtimeState();
		//等待实时咨询---报到
		if (zxStatus==1) {
			List<Status> list = ziXunBean.getStatusList();
			if (list.size() > 0) {
				final Status status = list.get(list.size() - 1);
				if (status.getConsultType()==1 &&status.getIsCheckin()==false) {
					outer_bottom_btns_ll.setVisibility(View.VISIBLE);
					inner_bottom_btns_ll.setVisibility(View.GONE);
					baodao_ll.setVisibility(View.VISIBLE);
					
					String beday=status.getBespeakDay();
					// "yyyy-MM-dd" has 10 characters, so any time part of the booking day is cut
					// off.
					if(beday.length()>"yyyy-MM-dd".length()){
						beday=beday.substring(0,"yyyy-MM-dd".length());
					}
					String s=Util.formatTimeLengthNoSecondShow((status.getStartTime()-forwardTime)* 60);
					String e=Util.formatTimeLengthNoSecondShow((status.getStartTime()+forwardTime)* 60);
					baodao_tip_tv.setText("(请在"+beday+"日"+s+"-"+e+"内进行“报到”)");
					
					// The button is enabled only when the server reports check-in as possible;
					// otherwise it keeps its layout look and has no listener.
					// bespeakDayTimeHandler can still enable it 3 minutes before the start.
					if (status.getIsCanCheckin()) {
						baodao_ll.setBackgroundColor(Color.parseColor("#007DE3"));
						baodao_tv.setTextColor(Color.parseColor("#FFFFFF"));
						baodao_tip_tv.setTextColor(Color.parseColor("#FFFFFF"));
						baodao_ll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								baodao(status.getStatusId());

							}
						});
					} 
				} 
			} 
		} 
	}

	@Override
	public void onResume() {
		// Each resume reloads, and the callback's initViewValue restarts the countdowns that
		// onPause removed.
		super.onResume();
		loadZiXunDetail();
	}

	@Override
	public void onDestroy() {
		// The reject countdown handler is stopped only here, unlike the two handlers cleared in
		// onPause, and it does not check isNeedResetHandler.
		super.onDestroy();
		if(handler!=null)
	     handler.removeMessages(1);
	}

	/**
	 * Simulated server clock for the reject countdown, moved forward 1000 ms on every tick.
	 */
	Calendar acceptBtnServerTime = Calendar.getInstance();;
	Handler handler = new Handler() {
		// Each tick computes deadline minus clock. If positive, it shows the seconds left and
		// posts a fresh copy one second later, because a dispatched Message is recycled by the
		// Looper and cannot be sent again. Example: deadline 10:05:00 and clock 10:00:00 show 300
		// seconds, then 299 on the next tick. At or past the deadline it shows zero and the chain
		// ends without a reload.
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				long deadline = ((Long) msg.obj).longValue();
				long nowMillis = acceptBtnServerTime.getTimeInMillis();
				if (deadline - nowMillis > 0) {
					String fd = Util.formatSeconds((deadline - nowMillis) / 1000);
					reject_tip_tv.setText(fd + "后自动拒绝");

					ZiXunBean.Status status = (Status) msg.getData().getSerializable("status");
					Bundle b = new Bundle();
					b.putSerializable("status", status);
					Message msg2 = new Message();
					msg2.what = msg.what;
					msg2.obj = msg.obj;
					msg2.setData(b);
					acceptBtnServerTime.setTimeInMillis(acceptBtnServerTime.getTimeInMillis()+ 1000);
					handler.sendMessageDelayed(msg2, 1 * 1000);
				} else {
					ZiXunBean.Status status = (Status) msg.getData().getSerializable("status");
					reject_tip_tv.setText("0时0分后自动拒绝");
				}
			}
		};
	};
	/**
	 * Each endpoint path is paired with the tag string passed to NetManager.get for that request.
	 */
	String url = "/Api/Consult/CheckinConsultJson";// 报到
	private String TAG = "CheckinConsultJson";
	String furl = "/Api/Consult/StopConsultJson";// 提前结束实时互动咨询
	private String fTAG = "StopConsultJson";
	
	String deltagurl="/Api/Consult/DeleteTags";//删除标签
	private String deltagTAG="DeleteTags";
	
	String addtagurl="/Api/Consult/AddNewTag";//添加标签
	private String addtagTAG="AddNewTag";
	
	/**
	 * Built as the date plus a formatted time, then parsed with Util.DATE_FORMAT for the
	 * countdown; the start value is also quoted in the header text.
	 */
	private String bespeakDayStartTime = "";// 预约的开始时间
	private String bespeakDayEndTime = "";// 预约的结束时间
	/**
	 * Sends the check-in request with a blocking progress dialog. The server's message is toasted
	 * on any success response. A positive code hides the button and reloads, so the new status
	 * redraws the page.
	 */
	private void baodao(int statusId) {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在提交...");
		dialog.show();
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("consultId", "" + consultId);
		params.put("statusId", "" + statusId);
		params.put("client", "3");//client=3表示移动
		
		netManager = new NetManager(context);
		netManager.get(TAG, url,params,new StringCallback(){

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the dialog is closed either way.
				dialog.dismiss();
			}

			@Override
			public void onSuccess(Response<String> response) {
				JSONResult res = new JSONResult(response.body());
				int code = res.getCode();
				Toast.makeText(context, res.getMessage2(),
						Toast.LENGTH_SHORT).show();
				if (code > 0) {// 报到成功
					baodao_ll.setVisibility(View.GONE);
					// 刷新详情
					refreshDetailInfo();
				}
				
			}
			
		});
	}
	/**
	 * Called by beeHandler when the session time reaches zero. The reply is not shown; the
	 * refreshDetailInfo that follows the call picks up the server's new state.
	 */
	private void finishShishiZiXun(int statusId) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("consultId", "" + consultId);
		params.put("statusId", "" + statusId);
		params.put("client", "3");//client=3表示移动
		
		netManager = new NetManager(context);
		netManager.get(fTAG, furl,params,new StringCallback(){

			@Override
			public void onFinish() {
			
				
			}

			@Override
			public void onSuccess(Response<String> response) {
				new JSONResult(response.body());
			}
			
		});
	
	}

	/**
	 * Rebuilds tagInfos from the bean and refills the flow layout with a new adapter. Tapping a
	 * tag asks for confirmation and then calls delTag.
	 */
	private void initTags() {
		tagInfos.clear();
		List<Tag> tags = ziXunBean.getTags();
		for (Tag tag : tags) {
			// TagInfo is an inner class of TaskTagAdapter, so a throwaway adapter instance is
			// needed to construct it.
			TagInfo at = new TaskTagAdapter().new TagInfo();
			at.id = tag.getTagId();
			at.name = tag.getTagName();
			tagInfos.add(at);
		}
		tagadapter = new TaskTagAdapter(context);
		tagadapter.fill(tag_fl, tagInfos);
		tagadapter.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onClick(final TagInfo info) {
				DialogTitleWithContent.getInstance("提示","要删除\""+info.name+"\"吗？",
						new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								delTag(info);
							}
						}).show(ZiXunBaseInfoFragment.this.getFragmentManager(),"DialogFragmentChat");	
			}
		});

	}
	
	
	/**
	 * On a positive code, the tag is removed locally by id without reloading the bean; otherwise
	 * the server message is toasted.
	 */
	private void  delTag(final TagInfo info){
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在提交...");
		dialog.show();
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("consultId", "" + consultId);
		params.put("tagid", "" + info.id);
		params.put("client", "3");//client=3表示移动
		netManager = new NetManager(context);
		netManager.get(deltagTAG,deltagurl, params,new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONResult result = new JSONResult(response.body());
				if (result.getCode() > 0) {// 删除标签成功
					deleteTagFromlistView(info.id);
				} else {
					Toast.makeText(context, result.getMessage2(),
							Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFinish() {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}
	
	
	/**
	 * newTags is the raw string returned by CustomTagActivity. On success the server returns the
	 * consult's full tag list under "Data", and that list replaces the local one before initTags
	 * redraws.
	 */
	private void  addoperTag(String newTags){
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在提交...");
		dialog.show();
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("consultId", "" + consultId);
		params.put("newTag", newTags);
		params.put("client", "3");//client=3表示移动
		netManager = new NetManager(context);
		netManager.get(addtagTAG,addtagurl, params,new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONResult result = new JSONResult(response.body());
				if (result.getCode() > 0) {// 添加标签成功
					
					JSONArray jas=result.getJSONArrayData("Data");
					// With a success code but no "Data" array, nothing is redrawn.
					if(jas!=null){
						List<Tag> tags=ziXunBean.getTags();
						if(tags==null){
							tags=new ArrayList<>();
						}
						// The list is cleared, not appended to, because the response holds all
						// tags, not only the new ones.
						tags.clear();
						for(int i=0;i<jas.size();i++){
							JSONObject jo=jas.getJSONObject(i);
							int id=jo.getIntValue("TagId");
							String name=jo.getString("TagName");
							Tag tt=new ZiXunBean.Tag();
							tt.setTagId(id);
							tt.setTagName(name);
							tags.add(tt);
						}
						
						initTags();
					}
				} else {
					Toast.makeText(context, result.getMessage2(),
							Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFinish() {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}
	

	
	

	/**
	 * Fills the body from ziXunBean, then chooses the header: text-message consults (type 2) show
	 * the punish string, and other types go by realtimeState. States 1 and 2 start a countdown,
	 * and state 3 shows an empty bar. It finishes by rebuilding the status rows and tags.
	 */
	private void initViewValue() {
		// Hidden by default; only realtimeState 2 and 3 make the bar and remaining-time text
		// visible again.
		progress_pb.setVisibility(View.GONE);
		shengyushijian_tv.setVisibility(View.GONE);

		name_tv.setText(ziXunBean.getConsultInfo().getRealName());
		name_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumPersonalDetail personalDetail = new JumPersonalDetail(context);
				personalDetail.jump(ziXunBean.getConsultInfo().getUserId());
			}
		});
		DateFormat df = Util.DATE_FORMAT_DATE_TIME;
		try {
			// If the creation time fails to parse, the error is caught and time_tv keeps its
			// previous text.
			Date cd = Util.DATE_FORMAT.parse(ziXunBean.getConsultInfo().getCreateTime());
			String tt = df.format(cd);
			time_tv.setText(tt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		biaoti_tip_tv.setText("咨询标题(编号:"+ ziXunBean.getConsultInfo().getConsultIdStr() + ")");
		biaoti_tv.setText(ziXunBean.getConsultInfo().getTitle());
		String content = ziXunBean.getConsultInfo().getMobileContents();
		CharSequence tcontent = textContentParser.replace(content);
		neirong_tv.setText(tcontent);
		zhuanjia_tv.setText(ziXunBean.getConsultInfo().getToRealName());
		zhuanjia_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumPersonalDetail personalDetail = new JumPersonalDetail(context);
				personalDetail.jump(ziXunBean.getConsultInfo().getToUserId());
			}
		});
		
		// With no attachment list, attListView is left untouched.
		if (ziXunBean.getConsultInfo().getAttachmant() != null) {
			List<Attachment> ts = new ArrayList<Attachment>();
			for (Attachmant att : ziXunBean.getConsultInfo().getAttachmant()) {
				Attachment t = new Attachment(att.getAttachmentFileId(), att.getAttachmentFileExt(), att.getAttachmentName());
				t.parseFileType(att.getAttachmentFileExt());
				ts.add(t);
			}
			UIAttDisplayNewView displayView = new UIAttDisplayNewView(context,attListView);
			displayView.setAtts(ts);
		}

		if (ziXunBean.getConsultInfo().getConsultType() == 2) {
			zixun_state_tv.setText(ziXunBean.getPunishStr());
		} else {
			int realtimeState = ziXunBean.getRealtimeState();
			// 等待咨询开始
			if (realtimeState == 1) {
				// Uses the latest Status; an empty list falls back to the punish string.
				List<Status> list = ziXunBean.getStatusList();
				if (list.size() > 0) {
					final Status status = list.get(list.size() - 1);
					String beday = status.getBespeakDay();
					if(beday.length()>"yyyy-MM-dd".length()){
						beday = beday.substring(0,"yyyy-MM-dd".length());
					}
					// The formatted start time is joined to the date and parsed with
					// Util.DATE_FORMAT. If that format does not match, the exception is caught and
					// no countdown starts.
					String s = Util.formatTimeLengthShow(status.getStartTime()* 60);
					bespeakDayStartTime = beday + " " + s;
					try {
						Date ddate = Util.DATE_FORMAT.parse(bespeakDayStartTime);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = ddate.getTime();
						if (!Util.isNullOrEmpty(ziXunBean.getServerTime())) {
							Date date = Util.DATE_FORMAT.parse(ziXunBean.getServerTime());
							topTipServerTime.setTime(date);
						}
						// No removeMessages here; this relies on onPause or the pull listener
						// having already cleared earlier ticks.
						bespeakDayTimeHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				else{
					zixun_state_tv.setText(ziXunBean.getPunishStr());
				}
			}
			// 正在咨询
			else if (realtimeState == 2) {
				// In session: the bundle carries the start and end minutes for the bar's maximum
				// and the statusId for the stop request.
				progress_pb.setVisibility(View.VISIBLE);
				shengyushijian_tv.setVisibility(View.VISIBLE);
				zixun_state_tv.setText("实时互动咨询");
				List<Status> list = ziXunBean.getStatusList();
				if (list.size() > 0) {
					final Status status = list.get(list.size() - 1);
					String beday = status.getBespeakDay();
					if(beday.length()>"yyyy-MM-dd".length()){
						beday = beday.substring(0,"yyyy-MM-dd".length());
					}
					String e = Util.formatTimeLengthShow(status.getEndTime()* 60);
					bespeakDayEndTime = beday + " " + e;
					try {
						Message msg = new Message();
						msg.what = 1;
						Bundle b =new Bundle();
						b.putInt("starttime", status.getStartTime());
						b.putInt("endtime", status.getEndTime());
						b.putInt("statusId", status.getStatusId());
						msg.setData(b);
						msg.obj = Util.DATE_FORMAT.parse(bespeakDayEndTime).getTime();
						
						if (!Util.isNullOrEmpty(ziXunBean.getServerTime())) {
							Date date = Util.DATE_FORMAT.parse(ziXunBean.getServerTime());
							progressBarServerTime.setTime(date);
						}
						beeHandler.sendMessage(msg);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} 
			}
			// 实时咨询已完成
			else if (realtimeState == 3) {
				// Finished session: an empty bar and grey "咨询已结束" text, with no countdown.
				progress_pb.setVisibility(View.VISIBLE);
				shengyushijian_tv.setVisibility(View.VISIBLE);
				zixun_state_tv.setText("实时互动咨询");
				progress_pb.setProgress(0);
				shengyushijian_tv.setText("咨询已结束");
				shengyushijian_tv.setTextColor(Color.parseColor("#B4B2B3"));
			} else {
				zixun_state_tv.setText(ziXunBean.getPunishStr());
			}
		}

		appZiXunState();
		initTags();

	}
	
	@Override
	public void onPause() {
		//停止消息
		if(beeHandler!=null){
			beeHandler.removeMessages(1);
		}
		if(bespeakDayTimeHandler!=null){
			bespeakDayTimeHandler.removeMessages(1);
		}
		super.onPause();
	}
	
	Handler beeHandler;
	/**
	 * Simulated server clock for the session countdown, seeded in initViewValue.
	 */
	Calendar progressBarServerTime = Calendar.getInstance();

	{
		// Assigned in an instance initializer. Each tick sets the bar maximum to the session
		// length in ms and its progress to the ms left, so the bar empties as time runs out.
		// Example: start 600 and end 660 give a maximum of 3,600,000; with 30 minutes left the
		// progress is 1,800,000, half full.
		beeHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case 1:
					long endtimeline = ((Long) msg.obj).longValue();
					long nowMillis = progressBarServerTime.getTimeInMillis();
					if ((endtimeline - nowMillis) > 0) {
						long dif=endtimeline - nowMillis;
						
						Bundle b=msg.getData();
						int starttime=b.getInt("starttime");
						int endtime=b.getInt("endtime");
						int statusId=b.getInt("statusId");
						
						progress_pb.setMax(60*1000*(endtime-starttime));
						progress_pb.setProgress((int) (dif));
						String fd = Util.formatSeconds((dif) / 1000);
						shengyushijian_tv.setText("剩余" + fd);

						Message msg2 = new Message();
						msg2.what = msg.what;
						Bundle b2=new Bundle();
						b2.putInt("starttime", starttime);
						b2.putInt("endtime", endtime);
						b2.putInt("statusId", statusId);
						msg2.setData(b2);
						
						msg2.obj = msg.obj;
						// While a reload is pending the chain is dropped, and the new bean's
						// initViewValue starts a fresh one.
						if(!isNeedResetHandler){
							progressBarServerTime.setTimeInMillis(progressBarServerTime.getTimeInMillis()+ 1000);
							beeHandler.sendMessageDelayed(msg2, 1 * 1000);
						}
					} else {
						// At zero: asks the server to stop the session, clears the bar and
						// reloads.
						Bundle b=msg.getData();
						int statusId=b.getInt("statusId");
						finishShishiZiXun(statusId);

						progress_pb.setProgress(0);
						shengyushijian_tv.setText("剩余0分0秒");
						refreshDetailInfo();
					}
				}
			};
		};
	}
	
	/**
	 * Latches on the first tick within 3 minutes of the start so the check-in listener is attached
	 * once; nothing in this class resets it.
	 */
	boolean canBaodao=false;// 是否可以报到
	Calendar topTipServerTime = Calendar.getInstance();
	/**
	 * Counts down to the booked start and shows the remaining time in the header. When the start
	 * is reached, it shows zero and reloads so the new realtimeState redraws the page.
	 */
	Handler bespeakDayTimeHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				long starttime = ((Long) msg.obj).longValue();
				long nowMillis = topTipServerTime.getTimeInMillis();
				if ((starttime - nowMillis) > 0) {
					String fd = Util.formatSeconds((starttime - nowMillis) / 1000);
					zixun_state_tv.setText("实时互动咨询:预约咨询开始时间为"+ bespeakDayStartTime + ",目前还差" + fd);
					Message msg2 = new Message();
					msg2.what = msg.what;
					msg2.obj = msg.obj;
					if(!isNeedResetHandler){
						topTipServerTime.setTimeInMillis(topTipServerTime.getTimeInMillis() + 1000);
						bespeakDayTimeHandler.sendMessageDelayed(msg2, 1 * 1000);
					}
					
					
					/** 距开始时间不超过3分钟时,启用报到按钮 */
					if( starttime-nowMillis<=3*60*1000 &&!canBaodao ){
						canBaodao=true;
						List<Status> list = ziXunBean.getStatusList();
						if (list != null && list.size() > 0) {
							final Status status = list.get(list.size() - 1);
							baodao_ll.setBackgroundColor(Color.parseColor("#007DE3"));
							baodao_tv.setTextColor(Color.parseColor("#FFFFFF"));
							baodao_tip_tv.setTextColor(Color.parseColor("#FFFFFF"));
							baodao_ll.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									baodao(status.getStatusId());
								}
							});
						}
						
					}

				} else {
					zixun_state_tv.setText("实时互动咨询:预约咨询开始时间为"+ bespeakDayStartTime + ",目前还差0分0秒");
					refreshDetailInfo();
				}
			}
		}
	};
	

	private void initEvent() {
		// 下拉刷新
		pull_container_sv
				.setOnRefreshListener(new OnRefreshListener2<FixedScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<FixedScrollView> refreshView) {
						// The flags are set before pending ticks are removed and the load starts,
						// so no tick reposts and no second reload begins until the load callback
						// clears them.
						if(!isLoading){
							isLoading=true;
							isNeedResetHandler=true;
							
							if (beeHandler != null) {
								beeHandler.removeMessages(1);
							}
							if (bespeakDayTimeHandler != null) {
								bespeakDayTimeHandler.removeMessages(1);
							}
							loadZiXunDetail();
						}
						
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<FixedScrollView> refreshView) {
					}
				});
		
		// Opens the tag picker; its result comes back through onActivityResult under
		// MOS_REQUEST_CODE_TAGS.
		tag_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CustomTagActivity.class);
				intent.putExtra("module", 110);
				startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
			}
		});
		
		zixunneirong_tip_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,OperActivity.class);
				// Before the first bean arrives, OperActivity gets type 3 without consultInfo.
				if(ziXunBean!=null){
					i.putExtra("consultInfo", ziXunBean.getConsultInfo());
				}
				i.putExtra("type",3);
				startActivity(i);
			}
		});
	}

	// 刷新资讯数据
	public void refreshBaseInfoUi(ZiXunBean bean) {

		// A null bean, such as one from a failed load, leaves the current UI as it is. The load
		// callback still clears the loading flags.
		if (bean != null) {
			ziXunBean = bean;
			consultId = ziXunBean.getConsultInfo().getConsultId();
			pull_container_sv.setMode(Mode.PULL_FROM_START);
			initViewValue();
			// Only the expert gets the accept/reject and check-in buttons.
			if (iUserId == ziXunBean.getConsultInfo().getToUserId()) {
				initBottomBtns();
			}
		}
	}
	
	
	public void deleteTagFromlistView(int tasktagid) {
		// Ids of 0 or less are ignored. The backward loop lets entries be removed without skipping
		// the next one, and every entry with the id is removed.
		if (tasktagid > 0) {
			for (int i = tagInfos.size() - 1; i >= 0; i--) {
				TagInfo info = tagInfos.get(i);
				if (info.id == tasktagid) {
					tagInfos.remove(info);
				}
			}
			tagadapter.fill(tag_fl, tagInfos);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only handles a successful result with data for the tag picker. An empty tag string
		// toasts and returns without calling super.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == MOS_REQUEST_CODE_TAGS) {
				String content = data.getStringExtra("contents");
				if (!Util.isNullOrEmpty(content)|| !Util.isNullOrEmpty(content)) {
					addoperTag(content);
				} else {
					Toast.makeText(context, "标签不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch keeps teardown going.
		try{
			getActivity().unregisterReceiver(changeRequestReceiver);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	

	private void loadZiXunDetail() {
		// A new task is created per call. Its callback finishes the pull animation, clears both
		// flags, redraws the page and passes the bean to the host activity.
		loadDetailTask = new LoadDetailTask(context,new LoadDetailTask.OnLoadFinishListener() {

			@Override
			public void onLoadFinish(ZiXunBean zbean) {
				pull_container_sv.onRefreshComplete();
				isLoading=false;
				isNeedResetHandler=false;

				refreshBaseInfoUi(zbean);
				((ZiXunDetailActivity)context).reinitZixunBean(zbean);

			}
		});
		// Until refreshBaseInfoUi has stored a bean with consult info, no request is sent and the
		// callback never runs.
		if(ziXunBean!=null&&ziXunBean.getConsultInfo()!=null){
			loadDetailTask.loadZiXunDetail(ziXunBean.getConsultInfo().getConsultId());
		}
	}
	
}
