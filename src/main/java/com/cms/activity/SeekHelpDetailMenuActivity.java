/*
 * Runs a single menu action, such as accepting, delaying or marking not completed, on one
 * seek-help record. The menu item, the record, the target user and the reply-time flag come from
 * the launching intent. initView shows the finish and reply time rows that the action needs, seeds
 * them from the record's dates raised to the current minute, and hosts a ContentFragment for text
 * and attachments. Each time row keeps its chosen Calendar as the view tag, and submitTask reads
 * that tag. submitTask checks the input, may ask for confirmation, then starts one of two
 * AsyncTasks; each sends an XMPP IQ SET and waits for the reply with the same packet ID. On
 * success the record is updated in memory, two refresh broadcasts go out after one second, and the
 * activity finishes.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.AskTopMenuAdapter;
import com.cms.adapter.AtUsers;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectMiniteZeroDateTime;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeekHelpProvider;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.SeekHelpStatePacket;
import com.cms.xmpp.packet.model.RequestState;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;
import com.cms.xmpp.packet.model.SeekHelpstateInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * The ContentFragment change callback is empty, because submitTask reads the fragment's text and
 * attachments directly when the user submits.
 */
public class SeekHelpDetailMenuActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener
{
	/**
	 * Record received through the intent; after a successful submit it is changed in place and
	 * sent in the refresh broadcast.
	 */
	private SeekHelpInfoImpl helpInfoImpl;
	/**
	 * Its id is compared with SeekHelpState and RequestState values to choose the visible rows,
	 * the content check, the confirmation and the packet fields.
	 */
	private AskTopMenuAdapter.MenuItem menuItem;
	private UIHeaderBarView mHeader;
	private TextView tip2_tv;
	private FragmentManager fmanger;

	private String content;
	private Button cancelBtn;
	private Button okBtn;
	/**
	 * Current user's id, used after success to find this user's own entry among the FOR_REQUEST
	 * help users.
	 */
	private int iUserId;
	/**
	 * Target user from the intent, 0 when absent; it goes into the packet and into the refresh
	 * broadcast.
	 */
	private int touserid;

	private ContentFragment contentFrg;
	/**添加完成时间和提醒时间**/
	private RelativeLayout lastovertime_rl;
	private RelativeLayout replytime_rl;
	private TextView lastovertime_tv;
	private TextView replytime_tv;
	private TextView complete_time_tip;
	private TextView reply_time_tip;
	/**
	 * Set in onCreate for the accept, delay and accept-delay actions; it shows the finish time row
	 * and adds a finish date to the state packet.
	 */
	private boolean isCanShowFinishTimeRl;
	/**
	 * From the intent; when true both time rows are shown and submitTask uses
	 * ModifySeekHelpInfoTask.
	 */
	private boolean isCanShowReplyTimeRl;
	/**
	 * Defer date of the target user, filled in initView for the accept-delay action and sent as
	 * the new date in the state packet.
	 */
	String deferdata = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_detail_menu_operate);
		// All intent extras are read before initView, which depends on menuItem, helpInfoImpl and
		// the two flags.
		iUserId = XmppManager.getInstance().getUserId();
		Intent intent = getIntent();
		menuItem = (AskTopMenuAdapter.MenuItem) intent.getSerializableExtra("menuItem");
		helpInfoImpl = (SeekHelpInfoImpl) intent.getSerializableExtra("helpInfoImpl");
		touserid = intent.getIntExtra("touserid", 0);
		isCanShowReplyTimeRl = intent.getBooleanExtra("isCanShowReplyTimeRl", false);
		fmanger = getSupportFragmentManager();

		// This flag must be set before initView runs, because initView uses it to decide whether
		// the finish time row is shown.
		if (menuItem.id == RequestState.Accept.getValue() || menuItem.id == SeekHelpState.Delay.getValue()
				|| menuItem.id == SeekHelpState.acceptDelay.getValue())
		{//同意任务和延期，需要设置完成时间
			isCanShowFinishTimeRl = true;
		}
		// initEvent attaches listeners to views that initView looks up, so initView must run
		// first.
		initView();
		initEvent();
	}

	/**
	 * Sets up the visible rows and the time values, then places a ContentFragment into content_fl,
	 * with the users taken from the record passed in as "atUsers".
	 */
	private void initView()
	{
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(menuItem.name);
		tip2_tv =  (TextView) findViewById(R.id.tip2_tv);
		// The extra tip stays hidden for every action except DutyNotCompleted.
		tip2_tv.setVisibility(View.GONE);
		if(menuItem.id == SeekHelpState.DutyNotCompleted.getValue()) {
			tip2_tv.setVisibility(View.VISIBLE);
		}
		/*完成时间和提醒时间*/
		lastovertime_rl = (RelativeLayout) findViewById(R.id.lastovertime_rl);
		replytime_rl = (RelativeLayout) findViewById(R.id.replytime_rl);
		lastovertime_tv = (TextView) findViewById(R.id.lastovertime_tv);
		replytime_tv = (TextView) findViewById(R.id.replytime_tv);
		complete_time_tip = (TextView) findViewById(R.id.complete_time_tip);
		reply_time_tip = (TextView) findViewById(R.id.reply_time_tip);
		lastovertime_rl.setVisibility(View.GONE);
		replytime_rl.setVisibility(View.GONE);//默认不显示时间选项
		// Both time blocks below use the same steps: start from the stored string, raise it to now
		// if it is in the past, parse it into a Calendar, then show it and store it as the tag.
		SimpleDateFormat sdf = null;
		if (isCanShowReplyTimeRl) {
			lastovertime_rl.setVisibility(View.VISIBLE);
			replytime_rl.setVisibility(View.VISIBLE);
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String finishdate = helpInfoImpl.getFinishdate();
			// For the accept-delay action, the finish value comes from deferdata instead of the
			// record's finish date.
			if(menuItem.id == SeekHelpState.acceptDelay.getValue()) {
				finishdate = deferdata;
			}
			try {
				Calendar c = Calendar.getInstance();
				// With seconds and milliseconds cleared, "now" is the current minute. A stored
				// time of 10:29 at 10:30:45 becomes 10:30; a later time is kept. Null or empty
				// strings skip the check, and parse errors are printed and leave the string
				// unchanged.
				c.clear(Calendar.SECOND);// 秒归零
				c.clear(Calendar.MILLISECOND);// 毫秒归零	
				if (!Util.isNullOrEmpty(finishdate)) {
					Date d = sdf.parse(finishdate);
					if (d.before(c.getTime())) {
						finishdate = sdf.format(c.getTime());
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			try {
				// If finishdate is null or cannot be parsed, the exception is printed and cal
				// keeps the current time.
				sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
				cal.setTime(sdf.parse(finishdate));
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			lastovertime_tv.setText(hourAdapter.getDateTime(cal));
			// The Calendar tag is the selected value: showDatePicker opens on it and submitTask
			// formats it.
			lastovertime_tv.setTag(cal);
			lastovertime_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					showDatePicker(v);
				}
			});

			/**提醒时间**/
			String replydate = helpInfoImpl.getReplydate();
			try {
				Calendar c = Calendar.getInstance();
				c.clear(Calendar.SECOND);// 秒归零
				c.clear(Calendar.MILLISECOND);// 毫秒归零	
				if (!Util.isNullOrEmpty(replydate)) {
					Date d = sdf.parse(replydate);
					if (d.before(c.getTime())) {
						replydate = sdf.format(c.getTime());
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// 提醒时间使用单独的 Calendar，避免改动完成时间的 tag
			cal = Calendar.getInstance();
			try {
				sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
				cal.setTime(sdf.parse(replydate));
			} catch (Exception e) {
				e.printStackTrace();
			}
			replytime_tv.setText(hourAdapter.getDateTime(cal));
			replytime_tv.setTag(cal);
			replytime_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					showReplyDatePicker(v);
				}
			});
		}
		// When both flags are true, this block runs after the one above and replaces the finish
		// row's text, tag and listener.
		if (isCanShowFinishTimeRl) {
			lastovertime_rl.setVisibility(View.VISIBLE);
			if(menuItem.id ==  SeekHelpState.acceptDelay.getValue()) {
				// Loads the stored record by its ask-help id and scans every user list of every
				// role. Each user whose id equals touserid overwrites deferdata, so the last match
				// wins. With no match, deferdata stays an empty string.
				ISeekHelpProvider seekProvider = DBHelper.getInstance().getProvider(ISeekHelpProvider.class);
				SeekHelpInfoImpl helpInfo = seekProvider.getSeekHelpInfoImplById(helpInfoImpl.getAskHelpId());
				if(helpInfo.getHelpUsers() != null && helpInfo.getHelpUsers().size() > 0) {
					Map<Integer, List<SeekHelpUserInfoImpl>> map = helpInfo.getHelpUsers();
					Set<Integer> keys = map.keySet();
					Iterator<Integer> keySet = keys.iterator();							
					while (keySet.hasNext()) {
						Integer key = keySet.next();
						List<SeekHelpUserInfoImpl> list = map.get(key);
						for(int i = 0; i < list.size(); i++) {
							 if(touserid == list.get(i).getUserid()) {															
								deferdata = list.get(i).deferdate;
								Log.i("",deferdata);
							}
						}
					}
				}
			}
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String finishdate = helpInfoImpl.getFinishdate();
			if(menuItem.id == SeekHelpState.acceptDelay.getValue()) {
				finishdate = deferdata;
			}
			try {
				Calendar c = Calendar.getInstance();
				c.clear(Calendar.SECOND);// 秒归零
				c.clear(Calendar.MILLISECOND);// 毫秒归零	
				if (!Util.isNullOrEmpty(finishdate)) {
					Date d = sdf.parse(finishdate);
					if (d.before(c.getTime())) {
						finishdate = sdf.format(c.getTime());
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			try {
				sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
				cal.setTime(sdf.parse(finishdate));
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			lastovertime_tv.setText(hourAdapter.getDateTime(cal));
			lastovertime_tv.setTag(cal);
			lastovertime_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					showDatePicker(v);
				}
			});
			// Only the Delay action relabels the finish time row.
			if(menuItem.id == SeekHelpState.Delay.getValue()) {				
				complete_time_tip.setText("延期完成时间");
			}
		}
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		// Stays null when helpInfoImpl is null; the fragment then receives a null "atUsers"
		// argument.
		ArrayList<AtActivity.AtUser> atusers = null;
		if (helpInfoImpl != null)
		{
			AtUsers au = new AtUsers();
			atusers = au.processSeekHelpInfoImpl(helpInfoImpl);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("atUsers", atusers);

		contentFrg = new ContentFragment();
		contentFrg.setArguments(bundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}

	/**
	 * The back button, the cancel button and the OK button all lead either to leaving the screen
	 * or to submitTask.
	 */
	private void initEvent()
	{
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Hides the soft keyboard, if a view has focus, before finishing, so it does not
				// stay open over the previous screen.
				View v1 =  getCurrentFocus();
				if(v1 != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		// 取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Cancel reuses the back button's handler, so the keyboard handling and the exit
				// animation are the same for both.
				mHeader.getButtonPrev().performClick();
			}
		});
		// 提交按钮
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				submitTask();
			}
		});
	}

	/**
	 * Opens the minute-precision picker on the reply row's current Calendar, or on the adapter's
	 * default when the row has no tag yet. On submit, the picked Calendar and its text are written
	 * back to the clicked view.
	 */
	private void showReplyDatePicker(final View v){
		final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		Calendar minCal = Calendar.getInstance();
		if(helpInfoImpl.getReplydate() != null) {
			
			Date date;
			try {
				date = sdf.parse(helpInfoImpl.getReplydate());
				minCal.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		 else {
			minCal.setTime(now.getTime());
		}

		Calendar c = (Calendar) replytime_tv.getTag();
		if (c == null)
			c = hourAdapter.getDefaultDateTime().calTime;
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择完成时间", c,null, null,
				new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar cal, String dateTime)
					{						
					    // Replacing the tag is what makes the picked time reach submitTask.
					    v.setTag(cal);
						((TextView) v).setText(dateTime);
					}
				});
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}
	//延期和同意选择时间
	private void showDatePicker(final View v)
	{
		final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		Calendar minCal = Calendar.getInstance();
		if(helpInfoImpl.getReplydate() != null) {			
			Date date;
			try {
				date = sdf.parse(helpInfoImpl.getReplydate());
				minCal.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		 else {
			minCal.setTime(now.getTime());
		}
		Calendar c = (Calendar) lastovertime_tv.getTag();
		if (c == null)
			c = hourAdapter.getDefaultDateTime().calTime;
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择完成时间", c,null, null,
				new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar cal, String dateTime)
					{						
					    v.setTag(cal);
						((TextView) v).setText(dateTime);
					}
				});
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}

	/**
	 * Order of checks: required content, then no uploads in progress, then reading both time rows,
	 * then either confirmation or direct submission. Either task is started only after every check
	 * passes.
	 */
	private void submitTask() {
		content = contentFrg.getTextContent();
		final String attIds = contentFrg.getAllSuccessAttachmentIds();
		contentFrg.getUploadSuccessAttachments();			
		// Text is required only for NotAccept, DutyNotCompleted and NotCompleted; if it is null or
		// empty, a tip is shown and nothing is sent.
		if ((menuItem.id == SeekHelpState.NotAccept.getValue() 
				|| menuItem.id == SeekHelpState.DutyNotCompleted.getValue() 
				|| menuItem.id == SeekHelpState.NotCompleted.getValue())
				&& (content == null || content.equals("")))
		{
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容不能为空");
			return;
		}
		menuItem.content = content;
		// While any attachment is still uploading, submission is refused with a tip, because the
		// attachment ids would be incomplete.
		if(!contentFrg.hasAttUploading()) {
			SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
			Calendar cal = null;
			if(lastovertime_tv.getTag() != null) {
				cal = (Calendar)lastovertime_tv.getTag();
			}
			// When the row has no tag, the date strings stay empty rather than null.
			String finishDate = "";
			if(cal != null) {
				finishDate=sdf.format(cal.getTime());
			}			
			Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
			// The confirmation path sends this adapter-formatted string, while the other paths
			// send finishDate formatted with sdf.
			final String finishdate = hourAdapter.getDateTime(cal);
			Calendar replyCal = null;
			if(replytime_tv.getTag() != null) {
				replyCal = (Calendar)replytime_tv.getTag();
			}
			String replyDate = "";
			if(replyCal != null) {
				replyDate=sdf.format(replyCal.getTime());
			}
			hourAdapter.getDateTime(replyCal);
			//标记完不成、认定未完成会产生罚单，提交前再提示确认
			if(menuItem.id == SeekHelpState.DutyNotCompleted.getValue() || menuItem.id == SeekHelpState.NotCompleted.getValue()) {
				String tip;
				if(menuItem.id == SeekHelpState.DutyNotCompleted.getValue()) {
					tip = "标记完不成将产生罚单，确定继续吗？";
				} else {
					tip = "认定未完成，被求助人将会产生罚单，确认继续";
				}
				DialogTitleWithContent.getInstance("提示信息", tip,
						new DialogTitleWithContent.OnSubmitClickListener() {

							@Override
							public void onSubmitClick()
							{
								new ModifySeekHelpStateTask(content,attIds, menuItem.id, isCanShowFinishTimeRl,finishdate).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);									

							}
						}).show(getSupportFragmentManager(), "DialogFragmentChat");

			} else {
				/**是否显示回复时间**/	
				if (isCanShowReplyTimeRl) {
					// With the reply row shown, the whole record is sent with its finish and reply
					// dates instead of a bare state change. Both tasks run on the same serial
					// executor, one after another.
					new ModifySeekHelpInfoTask(content,attIds, menuItem.id, isCanShowReplyTimeRl,finishDate,replyDate).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				} else {
					new ModifySeekHelpStateTask(content,attIds, menuItem.id, isCanShowFinishTimeRl,finishDate).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
				}
			}

		} else {
			 DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传"); 

		}
	}

	/**
	 * Sends one SeekHelpStatePacket with the new state, content, attachments and any dates, then
	 * applies the state locally when the server does not answer with an error.
	 */
	class ModifySeekHelpStateTask extends AsyncTask<String, Void, String>
	{
		private CProgressDialog dialog;
		/**
		 * Created in doInBackground before sending and always cancelled in its finally block.
		 */
		private PacketCollector collector;

		private String content;
		private int state;
		private boolean isCanShowFinishTimeRl;
        private String finishDate;
        private String attIds;
      
        private boolean isCanShowReplyTimeRl;


        private String replyDate;


		/**
		 * Constructor used by submitTask for state changes; replyDate stays null and
		 * isCanShowReplyTimeRl stays false.
		 */
		public ModifySeekHelpStateTask(String content,String attIds,int state,boolean isCanShowFinishTimeRl,String finishDate) {
			this.content = content;
			this.state = state;
			this.isCanShowFinishTimeRl = isCanShowFinishTimeRl;
			this.finishDate = finishDate;
            this.attIds = attIds;
		}
		public ModifySeekHelpStateTask(String content,String attIds,int state,boolean isCanShowReplyTimeRl,String finishDate,String replyDate) {
			this.content = content;
			this.state = state;
			this.isCanShowFinishTimeRl = isCanShowFinishTimeRl;
			this.isCanShowReplyTimeRl = isCanShowReplyTimeRl;
			this.finishDate = finishDate;
            this.attIds = attIds;
            this.replyDate = replyDate;


		}
		@Override
		protected void onPreExecute()
		{
			// The progress dialog is shown on the UI thread before the background send begins.
			dialog = new CProgressDialog(SeekHelpDetailMenuActivity.this, collector);
			dialog.show();
			super.onPreExecute();

		}
		@Override
		protected void onPostExecute(String result)
		{
			// A null result covers no connection, no reply within the timeout, an exception, and
			// an ERROR reply.
			dialog.dismiss();
			if (result != null)
			{
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "提交成功");
				// Updates the record and the current user's own FOR_REQUEST entry to the new
				// state, so the screens that receive it see the change.
				helpInfoImpl.setState(state);
				List<SeekHelpUserInfoImpl> freqUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
				if (freqUsers != null && freqUsers.size() > 0)
				{
					for (SeekHelpUserInfoImpl info : freqUsers)
					{
						if (info.getUserid() == iUserId)
						{
							info.askhelpstate = state;
						}
					}
				}
				if (isCanShowFinishTimeRl || isCanShowReplyTimeRl) {
					// Appends seconds, so a minute-precision value such as "HH:mm" becomes
					// "HH:mm:00", matching the seconds format used to parse finish dates.
					helpInfoImpl.setFinishdate(finishDate+":00");
				}
				// The one-second delay lets the success tip show before the broadcasts and finish.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						/**是否需要刷新回复列表**/
						Intent intent0 = new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
						intent0.putExtra("isNeedReloadReply", true);
						sendBroadcast(intent0);
						Intent intent1 = new Intent("ACTION_REFRESH_Seek_BASEINFO");
						intent1.putExtra("helpInfoImpl", helpInfoImpl);
						intent1.putExtra("state", state);						
						intent1.putExtra("touserid", touserid);
						intent1.putExtra("replyDate", replyDate);
						intent1.putExtra("finishDate", finishDate);
						sendBroadcast(intent1);

						finish();
					}
				}, 1000);
			}
			else
			{
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "由于网络原因操作失败，请稍后再试");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// xmppPreExecute runs before the connection check; if the client is not both
			// authenticated and connected, null is returned without sending.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				SeekHelpStatePacket seekStatePacket = new SeekHelpStatePacket();
				seekStatePacket.setType(IQ.IqType.SET);

				// The collector is filtered on this packet's ID and created before sending, so the
				// reply cannot arrive before anything is listening for it.
				collector = conn.createPacketCollector(new PacketIDFilter(seekStatePacket.getPacketID()));
				SeekHelpstateInfo stateInfo = new SeekHelpstateInfo();
				stateInfo.setAskHelpId(helpInfoImpl.getAskHelpId());
				stateInfo.setContent(content);
				stateInfo.setAttids(attIds);
				stateInfo.touserid = touserid;
				stateInfo.setState(state);

				if (isCanShowFinishTimeRl)
				{//同意任务和延期，需要设置日期
					if(menuItem.id ==  SeekHelpState.acceptDelay.getValue()) {
						// A value shorter than 18 characters gets ":00"; for example, a
						// 16-character "yyyy-MM-dd HH:mm" becomes 19 characters, and a
						// 19-character value is sent unchanged. The target moves to userstr and
						// touserid is set to 0, as in the notAcceptDelay branches.
						stateInfo.setNewdate(deferdata.length() < 18?(deferdata + ":00"):deferdata);
						stateInfo.setUserstr(""+touserid);
						stateInfo.touserid = 0;
					} else if(menuItem.id == SeekHelpState.notAcceptDelay.getValue()) {
						stateInfo.setUserstr(""+touserid);
						stateInfo.touserid = 0;
					} else {
						stateInfo.setFinishdate(finishDate);
					}
					
				} else {
					if(menuItem.id == SeekHelpState.notAcceptDelay.getValue()) {
						stateInfo.setUserstr(""+touserid);
						stateInfo.touserid = 0;
					}
				}
				// With the reply row shown, both dates are added, even if the branch above already
				// set the finish date.
				if(isCanShowReplyTimeRl) {
					stateInfo.setFinishdate(finishDate);
					stateInfo.setReplydate(replyDate);
				}

				seekStatePacket.addItem(stateInfo);
				IQ response = null;
				try
				{
					conn.sendPacket(seekStatePacket);
					// Waits at most Smack's configured reply timeout; nextResult returns null when
					// it expires.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (collector != null)
						collector.cancel();
				}
				// Only a reply that exists and is not of type ERROR counts as success.
				if (response != null && response.getType() != IQ.IqType.ERROR)
				{
					return "success";
				}
			}
			return null;
		}
	}

	@Override
	public void onContentChange()
	{

	}
	/***
	 * 时间格式转换
	 * @param str
	 * @return
	 */
	private  String getFormatDate(String str) { 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); 
		String datestr = "";

		try {
			Date d = sdf.parse(str);
			datestr = TaskTimeUtil.getYYYYMMDDHHMMFormat().format(d);	
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return datestr; 

	}


	/**
	 * Sends a SeekHelpPacket that wraps one SeekHelpInfo holding the content, attachments, target
	 * user and both dates. Its UI handling after the call matches ModifySeekHelpStateTask.
	 */
	class ModifySeekHelpInfoTask extends AsyncTask<String, Void, String>
	{
		private CProgressDialog dialog;
		private PacketCollector collector;

		private String content;
		private int state;
		private boolean isCanShowFinishTimeRl;
        private String finishDate;
        private String attIds;
        private boolean isCanShowReplyTimeRl;

        private String replyDate;

		/**
		 * Sets the finish flag from its argument; replyDate stays null and isCanShowReplyTimeRl
		 * stays false.
		 */
		public ModifySeekHelpInfoTask(String content,String attIds,int state,boolean isCanShowFinishTimeRl,String finishDate) {
			this.content = content;
			this.state = state;
			this.isCanShowFinishTimeRl = isCanShowFinishTimeRl;
			this.finishDate = finishDate;
            this.attIds = attIds;
		}
		/**
		 * Constructor used by submitTask when the reply row is shown; the reply flag it receives
		 * makes onPostExecute append seconds to finishDate.
		 */
		public ModifySeekHelpInfoTask(String content,String attIds,int state,boolean isCanShowReplyTimeRl,String finishDate,String replyDate) {
			this.content = content;
			this.state = state;
			this.isCanShowFinishTimeRl = isCanShowFinishTimeRl;
			this.isCanShowReplyTimeRl = isCanShowReplyTimeRl;
			this.finishDate = finishDate;
            this.attIds = attIds;
            this.replyDate = replyDate;

		}
		@Override
		protected void onPreExecute()
		{
			dialog = new CProgressDialog(SeekHelpDetailMenuActivity.this, collector);
			dialog.show();
			super.onPreExecute();

		}
		@Override
		protected void onPostExecute(String result)
		{
			// As in the state task, a null result means no connection, no reply within the
			// timeout, an exception, or an ERROR reply.
			dialog.dismiss();
			if (result != null)
			{
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "提交成功");
				helpInfoImpl.setState(state);
				List<SeekHelpUserInfoImpl> freqUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
				if (freqUsers != null && freqUsers.size() > 0)
				{
					for (SeekHelpUserInfoImpl info : freqUsers)
					{
						if (info.getUserid() == iUserId)
						{
							info.askhelpstate = state;
						}
					}
				}
				// The same seconds suffix is appended here, so the record keeps its finish date in
				// the seconds format.
				if (isCanShowFinishTimeRl || isCanShowReplyTimeRl) {
					helpInfoImpl.setFinishdate(finishDate+":00");
				}
				// Same one-second delay before the two refresh broadcasts and finish.
				mHeader.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						/**是否需要刷新回复列表**/
						Intent intent0 = new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
						intent0.putExtra("isNeedReloadReply", true);
						sendBroadcast(intent0);
						Intent intent1 = new Intent("ACTION_REFRESH_Seek_BASEINFO");
						intent1.putExtra("helpInfoImpl", helpInfoImpl);
						intent1.putExtra("state", state);						
						intent1.putExtra("touserid", touserid);
						intent1.putExtra("replyDate", replyDate);
						intent1.putExtra("finishDate", finishDate);
						sendBroadcast(intent1);
						finish();
					}
				}, 1000);
			}
			else
			{
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "由于网络原因操作失败，请稍后再试");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params)
		{
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				SeekHelpPacket seekPacket = new SeekHelpPacket();
				seekPacket.setType(IQ.IqType.SET);
				// As in the state task, the collector exists before the packet is sent.
				collector = conn.createPacketCollector(new PacketIDFilter(seekPacket.getPacketID()));
				SeekHelpsInfo seekHelpsInfo = new SeekHelpsInfo();
				seekHelpsInfo.isdate = 1;
				SeekHelpInfo info = new SeekHelpInfo();
				info.setAskHelpId(helpInfoImpl.getAskHelpId());
				info.setContents(content);
				info.setAttachmentids(attIds);
				// The target user goes in the userid field of the SeekHelpInfo, not in the userstr
				// field that the state packet uses.
				info.userid = touserid;
				info.setFinishdate(finishDate);
				info.setReplydate(replyDate);

				seekHelpsInfo.addSeekHelp(info);
				seekPacket.addItem(seekHelpsInfo);
				IQ response = null;
				try
				{
					conn.sendPacket(seekPacket);
					// Waits at most Smack's configured reply timeout; the collector is cancelled
					// in the finally block whether or not a reply arrived.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (collector != null)
						collector.cancel();
				}
				// Success needs a reply that exists and is not an ERROR IQ; anything else returns
				// null to onPostExecute.
				if (response != null && response.getType() != IQ.IqType.ERROR)
				{
					return "success";
				}
			}
			return null;
		}
	}
	
}
