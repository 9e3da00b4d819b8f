/*
 * Shows one penalty ticket with its handling result and appeal replies, and lets the ticket's
 * owner submit a new appeal over XMPP. onCreate reads the ticket from the launching intent, and
 * initView then fills the detail fields and the reply list and decides which appeal buttons show.
 * A submission goes from the dialog in showEditDialog, through input checks, to
 * ApplealContentTask, which sends a SET IQ off the main thread. On a non-error response the task
 * puts a locally built reply at the top of both the adapter list and the ticket's own reply list.
 * On leaving, setActivityResult hands the possibly updated ticket back to the caller.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.adapter.MyTicketAppealNewAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogEditTow;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.TicketnewInfo;
import com.cms.xmpp.packet.model.TicketnewReplyInfo;
import com.cms.xmpp.packet.model.TicketsNewInfo;
import com.cms.xmpp.packet.model.TicketsNewRepliesInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MyTicketNewDetailActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;  
	private Button appeal_iv_btn;
	TextView fankuiyijian_tv,app_tip;
	
	private PullToRefreshListView appeals_lv;
	private MyTicketAppealNewAdapter ticketAppealAdapter;
	private ProgressBar loading_appealContent_progressbar;
	
	
	private Context context;
	
	private TextView ticketOrder_tv, tickdate_tv, tickreson_tv, tickdata_tv;
	
	private ApplealContentTask appealContentTask;	
	private int iSelfUserId;
	
	private int ticketId, userId;
	private int position;
	
	/**
	 * The ticket being shown; replies added by a successful appeal are written into it, and it is
	 * returned to the caller in the result intent.
	 */
	TicketnewInfo	ticketnewInfo;
	
	private RelativeLayout ticketappeal_all_contater;
	private boolean isFrist;
	/**
	 * Set only from the launching intent here; when true, leaving the screen also sends the
	 * ACTION_REFRESH_NOTIFICATION broadcast.
	 */
	private boolean isNeedListRefresh;  //是否需要刷新列表标识
	
	private String maxTime;
	private String minTime;
	private final String REFRESH_TYPE_DOWN = "down";
	private final String REFRESH_TYPE_UP = "up";
	private int pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myticket_newdetail);
		
		context = this;
		
		Intent intent = getIntent();
		// The extra must be present, because the next line reads recordid from it at once.
		ticketnewInfo = (TicketnewInfo) intent.getSerializableExtra("ticketnewInfo");
		ticketId=ticketnewInfo.recordid;
		position = intent.getIntExtra("position", 0);
		isNeedListRefresh = intent.getBooleanExtra("isNeedListRefresh", false);
		
		XmppManager xmppManager = XmppManager.getInstance();
		userId = xmppManager.getUserId();
		iSelfUserId = xmppManager.getUserId();
		// userId ends up as the ticket owner from the intent, falling back to the logged-in user;
		// comparing it with iSelfUserId decides whether the appeal controls are offered.
		userId = getIntent().getIntExtra(MyTicketListActivity.TICKET_USERID, iSelfUserId);
		
		initView();
		initEvent();
		
		new UpdateTicketStatus().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

	}
		
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		
		appeal_iv_btn = (Button) findViewById(R.id.myticket_appeal_iv_btn);
		
		fankuiyijian_tv = (TextView) findViewById(R.id.fankuiyijian_tv);
		app_tip = (TextView) findViewById(R.id.app_tip);
		
		ticketOrder_tv = (TextView) findViewById(R.id.ticketOrder_tv);
		tickdate_tv = (TextView) findViewById(R.id.tickdate_tv);
		
		tickreson_tv = (TextView) findViewById(R.id.tickreson_tv);
		tickdata_tv = (TextView) findViewById(R.id.tickdata_tv);
		
		appeals_lv = (PullToRefreshListView) findViewById(R.id.appeals_lv);
		loading_appealContent_progressbar = (ProgressBar) findViewById(R.id.loading_appealContent_progressbar);
		loading_appealContent_progressbar.setVisibility(View.GONE);
		
		ticketappeal_all_contater = (RelativeLayout) findViewById(R.id.ticketdetail_appeal_all_container);
		
		ticketAppealAdapter = new MyTicketAppealNewAdapter(this);
		ticketAppealAdapter.setAppeals_lv(appeals_lv);
		ticketAppealAdapter.setUserId(userId);
		
		ticketAppealAdapter.ticketnewInfo=ticketnewInfo;
		// With no replies container the adapter gets no list and the tip reads that there are no
		// appeal records.
		if (ticketnewInfo.ticketsNewRepliesInfo != null) {
			ticketAppealAdapter.setList(ticketnewInfo.ticketsNewRepliesInfo.replies);
		} else {
			app_tip.setText("申诉记录  无");
		}
		if(ticketnewInfo.ticketnewExecsInfo!=null){
			// Times arrive with milliseconds; the formatter parses them and is then switched to
			// the shorter pattern, so the millisecond part is dropped on display.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
			String dtip = "";
			if (!Util.isNullOrEmpty(ticketnewInfo.ticketnewExecsInfo.createtime)) {
				try {
					Date date = sdf.parse(ticketnewInfo.ticketnewExecsInfo.createtime);
					sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
					dtip = sdf.format(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append(ticketnewInfo.ticketnewExecsInfo.feedback);
			// Only state 1 adds the execution percentage, e.g. percents 80 gives "feedback(按80%执行)
			// time".
			if(ticketnewInfo.ticketnewExecsInfo.state == 1){
				 sb.append("(按").append(ticketnewInfo.ticketnewExecsInfo.percents).append("%执行)");
			}
			sb.append(" "+dtip);
			fankuiyijian_tv.setText("回复意见: "+sb.toString());
		}
		
		appeals_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		appeals_lv.setAdapter(ticketAppealAdapter);
		
		appeals_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		// The header's last button serves as the appeal or follow-up appeal action; only its
		// visibility and text change below.
		Button appealBtn = mHeader.getButtonLast();
		//已有处理结果或申诉记录时，申诉按钮只显示状态
		if (null != ticketnewInfo.ticketnewExecsInfo
				|| (null != ticketnewInfo.ticketsNewRepliesInfo && ticketnewInfo.ticketsNewRepliesInfo.replies.size() > 0)) {
			//申诉按钮不可选
			appeal_iv_btn.setEnabled(false);

			// The label follows the result state: 1 gives 已处罚 and 2 gives 不处罚, and any other state
			// keeps the layout's label. With no result but at least one reply, the label is 申诉中.
			if(null != ticketnewInfo.ticketnewExecsInfo){
				if(ticketnewInfo.ticketnewExecsInfo.state==1 ){
					appeal_iv_btn.setText("已处罚");
				}else if(ticketnewInfo.ticketnewExecsInfo.state==2){
					appeal_iv_btn.setText("不处罚");
				}
			}else if(ticketnewInfo.ticketsNewRepliesInfo != null && ticketnewInfo.ticketsNewRepliesInfo.replies.size() > 0){
				appeal_iv_btn.setText("申诉中");
			}

			// Only the ticket's own user gets the follow-up appeal action; the check below hides
			// it again once a result has state 1 or 2.
			if (userId == iSelfUserId) {
				appealBtn.setVisibility(View.VISIBLE);
				mHeader.setButtonLastText("追加申诉");
			}

			//已处理后，追加申诉按钮不显示
			if(null !=ticketnewInfo.ticketnewExecsInfo ){
				if(ticketnewInfo.ticketnewExecsInfo.state==1 ){
					appealBtn.setVisibility(View.INVISIBLE);
					
				}else if(ticketnewInfo.ticketnewExecsInfo.state==2){
					appealBtn.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			//申诉按钮是否可选
			if (userId != iSelfUserId) {
				// Another user's ticket with no records only disables the inline button; the
				// header button keeps its layout visibility.
				appeal_iv_btn.setEnabled(false);
			} else {
				appealBtn.setVisibility(View.VISIBLE);
				mHeader.setButtonLastText("申诉");
			}
		}

		setTicketDetailValue();
	}
	
	private void setTicketDetailValue(){
		String reason = ticketnewInfo.recordmsg;
		if (!Util.isNullOrEmpty(reason)) {
			// Removes the HTML comment markers but keeps the text that sat between them.
			reason= reason.replace("<!--", "").replace("-->", "");
		}
		tickreson_tv.setText(reason);
		
		//罚单日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		String dtip = "";
		if (!Util.isNullOrEmpty(ticketnewInfo.createtime)) {
			try {
				Date date = sdf.parse(ticketnewInfo.createtime);
				sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
				dtip = sdf.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// An empty or unparsable creation time shows nothing rather than empty brackets.
		if (!TextUtils.isEmpty(dtip)) {
			tickdate_tv.setText("("+dtip+")");
		}else{
			tickdate_tv.setText("");
		}
		
		//罚单代号
		String ticketOrderStr = context.getResources().getString(R.string.bill_id);
		// The bill_id resource is a format pattern that takes the record id.
		ticketOrder_tv.setText(String.format(ticketOrderStr, ticketnewInfo.recordid));
		
		//处罚记录
		tickdata_tv.setVisibility(View.VISIBLE);
		// The score is shown with two decimals and a minus sign, e.g. calcscore 3.5 gives
		// "-3.50分".
		DecimalFormat df = new DecimalFormat("####0.00");
		tickdata_tv.setText("-"+ df.format(ticketnewInfo.calcscore) + "分");
	 	
	}
	
	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				// The result is set before finish so the caller receives the updated ticket.
				setActivityResult();
				MyTicketNewDetailActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			@Override
			public void onButtonNextClick(View v) {
			}
			@Override
			public void onButtonLastClick(View v) {
				showEditDialog();
			}
		});
	}
	
	  /**
     * 显示罚单申诉输入框 Dialog
     */
	public void showEditDialog() {
		DialogEditTow.getInstance("罚单申诉", null,
				"0", new DialogEditTow.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(String msg1,String msg2) {
						// msg1 is the appeal text and msg2 the execution percentage; both must be
						// non-blank.
						if (msg1 == null || msg1.toString().trim().equals("")) {
							DialogUtils.showTips(
									((Activity) context).getWindow()
											.getDecorView(),
									R.drawable.abc_popupwindow_icon_error,
									"内容不能为空");

						} else {
							if (msg2 == null || msg2.toString().trim().equals("")) {
								DialogUtils.showTips(
										((Activity) context).getWindow()
												.getDecorView(),
										R.drawable.abc_popupwindow_icon_error,
										"执行百分比不能为空");
							}
							else {
								// Non-numeric input becomes -1, so it falls into the range check
								// below.
								int percents;
								try {
									percents = Integer.valueOf(msg2.toString());
								} catch (NumberFormatException e) {
									percents = -1;
								}
								// Accepts 0 to 100 inclusive: "120" and "abc" are both rejected,
								// while "0" passes.
								if(percents<0||percents>100){
									DialogUtils.showTips(
											((Activity) context).getWindow()
													.getDecorView(),
											R.drawable.abc_popupwindow_icon_error,
											"申诉百分比填写不正确！");
								}
								else{
									// A new task is created per submission; the field keeps the
									// latest one so onDestroy can cancel it.
									appealContentTask = new ApplealContentTask();
									appealContentTask.submit(msg1.toString(), msg2.toString());
								}
							}
						}
					}
				}).show(getSupportFragmentManager(), "dialogedittow");
	}

	
    /**
     * The position extra lets the caller match this ticket to its list item; the result code is
     * RESULT_OK on every exit path.
     */
    private void setActivityResult(){
    	Intent i = new Intent();
    	i.putExtra("position", position);
    	i.putExtra("ticketnewInfo", ticketnewInfo);
    	i.putExtra("isNeedListRefresh", isNeedListRefresh);
    	setResult(Activity.RESULT_OK, i);
    	
    	if (isNeedListRefresh) {
			Intent intent = new Intent();
			intent.setAction("ACTION_REFRESH_NOTIFICATION");
			sendBroadcast(intent);
		}
    }
	
	@Override
	protected void onDestroy() {
		if (appealContentTask != null) {
			// Called directly so the collector is cancelled as well, then cancel(true) interrupts
			// the background thread.
			appealContentTask.onCancelled();
			appealContentTask.cancel(true);
		}
		super.onDestroy();
	}
	
	//申诉内容
	class ApplealContentTask extends AsyncTask<String, Void, TicketnewReplyInfo>{

		private PacketCollector collector;
		private CProgressDialog progressDialog;
		private int appealId=0;
		
		public void submit(String msg1,String msg2){
			executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,msg1,msg2);
		}
		
		@Override
		protected void onPreExecute() {
			// Created on the main thread before the send, so the dialog is showing while
			// doInBackground waits.
			progressDialog = new CProgressDialog(context, collector);
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(TicketnewReplyInfo result) {
			progressDialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				
				// The current list is copied and the new reply inserted at index 0, so the newest
				// appeal is listed first.
				List<TicketnewReplyInfo> list = ticketAppealAdapter.getList();
				List<TicketnewReplyInfo> newList = new ArrayList<TicketnewReplyInfo>(list);
				newList.add(0, result);
				ticketAppealAdapter.setList(newList);
				ticketAppealAdapter.notifyDataSetChanged();
				
				// A ticket that had no replies gets a container here, so the returned ticket also
				// carries the new reply.
				if (ticketnewInfo.ticketsNewRepliesInfo == null) {
					ticketnewInfo.ticketsNewRepliesInfo = new TicketsNewRepliesInfo();
				}
				
				ticketnewInfo.ticketsNewRepliesInfo.replies.add(0, result);
				
				String text = appeal_iv_btn.getText().toString();
				// A handled ticket keeps its 已处罚 or 不处罚 label; otherwise the label becomes 申诉中.
				if (!"已处罚".equals(text) && !"不处罚".equals(text)) {
					appeal_iv_btn.setText("申诉中");
				} 
				 
				
				appeal_iv_btn.setEnabled(false);

				loading_appealContent_progressbar.setVisibility(View.GONE);
				// Makes the appeal area visible once at least one reply exists.
				ticketappeal_all_contater.setVisibility(View.VISIBLE);
				
				// After a first appeal the header action turns into a follow-up appeal for the
				// ticket's owner.
				if (userId == iSelfUserId) {
					mHeader.setButtonLastText("追加申诉");
				}
			} else {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}
		
		@Override
		public void onCancelled() {
			// collector is only set once doInBackground has reached the send, so it may still be
			// null here.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}
		
		@Override
		protected TicketnewReplyInfo doInBackground(String... params) {
			String content = params[0];
			
			String appealTime ;
			
			XmppManager xm = XmppManager.getInstance();
			
			// The connection is prepared first; if it is not both connected and authenticated,
			// null is returned and the user sees 操作失败.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			boolean isAuthenticated = xm.isConnected() && xm.isAuthenticated();
			if (isAuthenticated) {
				XMPPConnection conn = xm.getConnection();
				TicketNewPacket packet = new TicketNewPacket();
				// The flag together with the SET type asks the server to add a reply to the record
				// identified by recordid.
				packet.isaddrecordreplies=1;
				packet.setType(IQ.IqType.SET);
				TicketsNewInfo ticksInfo=new TicketsNewInfo();
				ticksInfo.recordid=ticketnewInfo.recordid;
				// The percentage was already checked to be 0 to 100 in the dialog, so parsing it
				// again here does not fail.
				if(!Util.isNullOrEmpty(params[1])){
					ticksInfo.percents=Integer.parseInt(params[1]);
				}
				ticksInfo.reason=content;
				packet.ticketsNewInfo=ticksInfo;
				// The collector is registered by packet ID before sending, so a fast reply cannot
				// arrive unseen.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Waits up to Smack's reply timeout; a timeout leaves response null, which
					// counts as failure.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is released whether a response came, the wait timed out or
					// sending threw.
					if (collector != null) {
						collector.cancel();
					}
				}
				// Any response that is not of type ERROR counts as success; the reply is then
				// built locally rather than read from the response.
				if (response != null && !(response.getType() == IQ.IqType.ERROR)) {
					// Uses the same millisecond pattern as server times, so this reply's time can
					// be handled like the others.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
					Calendar calendar = Calendar.getInstance();
					Date date = calendar.getTime();
					appealTime = sdf.format(date);
					
					TicketnewReplyInfo info = new TicketnewReplyInfo();
					info.createtime = appealTime;
					// The new reply is attributed to the logged-in user.
					info.userid = iSelfUserId;
					info.percents=ticksInfo.percents;
					info.reason=ticksInfo.reason;
					return info;
				}
			}
			return null;
		}
	}


	@Override
	public void onBackPressed() {
		// Sets the same result as the header's back button before the activity closes.
		setActivityResult();
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}

	class UpdateTicketStatus extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	
}
