/*
 * Lets the user edit an existing calendar plan and send the change to the server over XMPP.
 * onCreate reads the plan id and attachment ids from the intent extras and builds the view.
 * DetailTask then loads the plan from the local provider and fetches its remote attachments, and
 * fillView fills in the form. The start and end views keep the chosen Calendar in their tags, and
 * checkCanSave, checkTime and the save handler all read those tags. Saving runs SavePlanTask,
 * which sends a SET packet, updates the local plan when the reply is not an error, and broadcasts
 * a refresh before closing.
 */
package com.cms.activity.activity_daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTimeAllDay;
import com.cms.common.ThreadUtils;
import com.cms.db.model.CalendarPlanInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.db.provider.CalendarPlanProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CalendarPlanPacket;
import com.cms.xmpp.packet.model.CalendarPlanInfo;

import java.text.ParseException;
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

/**
 * 修改日程
 * 
 */

public class DailyAndPlanForPlanModifyActivity extends BaseFragmentActivity  implements ContentFragment.OnContentChangeListener{
	
	/**
	 * Parses stored plan times, with or without seconds: the save stores them without, and any
	 * trailing seconds are ignored.
	 */
	private final SimpleDateFormat commonformat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
	
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	/**
	 * Written by DetailTask.doInBackground on a worker thread and read by fillView once that task
	 * posts its result.
	 */
	private String contentText;
	private String endText;
	private String locationText;
	private String titleText;
	private String startText;

	
	
	/**
	 * Checked means an all-day plan: the time views then show only the date, and isTimeAllDay
	 * follows this state.
	 */
	private CheckBox isShowTime_cb;
	private UIHeaderBarView mHeader;
	private EditText content;  // 描述信息
	private EditText location; // 地点
	/**
	 * Shown text is for display only; the Calendar kept in the tag is what the checks and the save
	 * use.
	 */
	private TextView start_tv; // 开始时间
	private TextView end_tv;	// 结束时间
	private Button mButtonSave;
	private ProgressBar mProgressBarSaving;
	
	/**
	 * Shared by the loader, the checkbox, the time picker and the save task, which sends it as 1
	 * or 0.
	 */
	private boolean isTimeAllDay = false;
	
	private long planId;
	/**
	 * Comma-joined attachment ids from the extras, used to load local and remote attachments for
	 * this plan.
	 */
	private String atts;
	
	
	
	
	public static final String WEEK_DAY = "日一二三四五六";
	
	/**
	 * 选择操作人
	 */
	private String selectUserIds = "";
	
	/**
	 * Request code that onActivityResult matches against the user picker's result.
	 */
	Context context = this;
	/**选人code**/
	private int  intent_to_selected_users = 0x3f2;
	private TextView users_tv; //选中的人
	/**
	 * People chosen in the picker; its ids preselect the picker when userIds is empty.
	 */
	ArrayList<PersonInfo> users = new ArrayList<PersonInfo>();
	private ImageView add_user_iv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_and_plan_self_planadd);
		initView();
		initEvent();
		
		// The serial executor runs this load in order with other tasks on that executor; fillView
		// runs only after it finishes.
		new DetailTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,
				planId);
	}
	
	
	private void initView(){
		// Extras are required here; planId falls back to 0 when the key is missing.
		Bundle bundle = getIntent().getExtras();
		planId = bundle.getLong("planId");
		atts = bundle.getString("atts");
		
		
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("修改日程");
		
		content = (EditText) findViewById(R.id.edittext_plan_content);
		location = (EditText) findViewById(R.id.edittext_plan_location);
		start_tv = (TextView) findViewById(R.id.textview_plan_starttime);
		end_tv = (TextView) findViewById(R.id.textview_plan_endtime);
		mProgressBarSaving = (ProgressBar) findViewById(R.id.progressbar_saving);
		mProgressBarSaving.setVisibility(View.GONE);
		mButtonSave = (Button) findViewById(R.id.button_save);
		
		isShowTime_cb = (CheckBox) findViewById(R.id.isShowTime_cb);
		
		users_tv = (TextView) findViewById(R.id.users_tv);
		add_user_iv = (ImageView) findViewById(R.id.add_user_iv);
		
		
		
		
		// A comma-separated name list collapses to a summary, for example "A,B,C" becomes "A 等3人".
		String subordinatename = getIntent().getStringExtra("subordinatename");
		if(!TextUtils.isEmpty(subordinatename)){
			if(subordinatename.contains(",")){
				String[] subordinatenames = subordinatename.split(",");
				String name = subordinatenames[0] + " 等"+subordinatenames.length+"人";
				users_tv.setText(name);
			}else{
				users_tv.setText(subordinatename);
			}
		}
		String subordinate = getIntent().getStringExtra("subordinate");
		// Starts as the ids passed in; once the picker returns it is cleared, and the save then
		// uses selectUserIds.
		userIds = subordinate;

		contentFrg = new ContentFragment();
		
		fmanger = getSupportFragmentManager();
		// The fragment starts empty; fillView later sets its attachments and subject text.
		Bundle attbundle = new Bundle();
		attbundle.putSerializable("atts", new ArrayList<Attachment>());
		attbundle.putString("content", "");
		attbundle.putInt("intent_from", 2);
		contentFrg.setArguments(attbundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.att_content_fl,
				contentFrg);
		ft.commit();
		
	
	}
	
	
	
	private void initEvent(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonPrevClick(View v) {
				// Back button in the header closes the screen with the same slide animation as the
				// hardware back key.
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View v) {
			}
			
		});
		
		
		add_user_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectUserActivity();
			}
		});
		
		View.OnClickListener changeDateClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePicker(v);
			}
		};
		
		// Opening on focus as well as on click lets a focused time view open the picker without a
		// second tap.
		View.OnFocusChangeListener changeDateFocusListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					showDatePicker(v);
				}
			}
		};
		
		start_tv.setOnFocusChangeListener(changeDateFocusListener);
		start_tv.setOnClickListener(changeDateClickListener);
		end_tv.setOnFocusChangeListener(changeDateFocusListener);
		end_tv.setOnClickListener(changeDateClickListener);
		
		
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checkTime reads both tags, so it relies on the button having been enabled only
				// after both times were set.
				if(checkTime()){
					// A non-null task means a save is already running, so repeated taps send
					// nothing more until the task ends or is cancelled.
					if(mSavePlanTask == null) {
						mSavePlanTask = new SavePlanTask();
						
						CalendarPlanInfo plan = new CalendarPlanInfo();
						// Times are sent without seconds, in the same pattern that toCalendar
						// parses.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
						plan.setPlanId(planId);
						plan.setDescription(content.getText().toString());
						plan.setEndTime(format.format(((Calendar)end_tv.getTag()).getTime()));
						//是否全天
						plan.setIsAllDay(0);
						plan.setLocation(location.getText().toString());
						plan.setStartTime(format.format(((Calendar)start_tv.getTag()).getTime()));
						plan.setSubject(contentFrg.getTextContent());
						// Subordinate ids may be replaced in doInBackground when userIds is empty.
						plan.setSubordinate(userIds);
						List<Attachment> attachments = contentFrg.getAttachments();
						if(attachments != null && attachments.size() > 0){
							StringBuffer sb = new StringBuffer();
							for(int i = 0 ;i < attachments.size() ; i++){
								sb.append(attachments.get(i).id).append(",");
							}
							// Drops the trailing comma, so ids 3 and 7 give "3,7" rather than
							// "3,7,".
							String atts = sb.toString().substring(0, sb.toString().length() - 1);
							plan.setAtts(atts);
						}
						
						mSavePlanTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, plan);
						
					}
				}
			}

			
		});
		
		
		isShowTime_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm", Locale.getDefault());
				SimpleDateFormat sdfAllDay = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.getDefault());
				// Only the text is changed; the Calendar tags keep their full time whether or not
				// the box is checked.
				if(isChecked){
					if(start_tv.getTag() != null){
						start_tv.setText(sdfAllDay.format(((Calendar)start_tv.getTag()).getTime()));
					}
					if(end_tv.getTag() != null){
						end_tv.setText(sdfAllDay.format(((Calendar)end_tv.getTag()).getTime()));
					}
					
				}else{
					if(start_tv.getTag() != null){
						start_tv.setText(sdf.format(((Calendar)start_tv.getTag()).getTime()));
					}
					if(end_tv.getTag() != null){
						end_tv.setText(sdf.format(((Calendar)end_tv.getTag()).getTime()));
					}
				}
				isTimeAllDay = isChecked;
			}
			
		});
		
		
	}
	
	
	
	
	
	
	
	private boolean checkTime(){
		boolean valid = false;
		Calendar start = (Calendar)start_tv.getTag();
		Calendar end = (Calendar)end_tv.getTag();
		// Equal times pass, since before() is false when end equals start.
		if(end.before(start)){
			Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
		}else{
			valid = true;
		}
		
		
		return valid;
	}
	
	
	
	private void showDatePicker(final View v){
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.getDefault());
		final SimpleDateFormat sdfAllDay = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.getDefault());
		Calendar startCalendar = (Calendar) start_tv.getTag();
		Calendar endCalendar = (Calendar) end_tv.getTag();

		// Today at 00:00; only hour and minute are cleared, so seconds and milliseconds stay as
		// they are now.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);

		// The start picker gets the start, the end and today at 00:00; the end picker gets the
		// end, null and the start.
		if (v == start_tv) {
			sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm");
			DialogSelectTimeAllDay.getInstanceAllDayTime(
					"选择开始时间",
					startCalendar,
					endCalendar,
					now,
					new DialogSelectTimeAllDay.OnSubmitClickListener() {

						@Override
						public void onSubmitClick(Calendar cal) {
							v.setTag(cal);
							
							if(isTimeAllDay){
								((TextView) v).setText(sdfAllDay.format(cal
										.getTime()));	
							}else{
								((TextView) v).setText(sdf.format(cal
										.getTime()));
							}
							checkCanSave();
							
						}
					},isTimeAllDay).show(
					getSupportFragmentManager(), "DialogSelectTime");
		} else {
			sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm");
			// With no start chosen yet, the current time is passed to the end picker in its place.
			if (startCalendar == null) {
				startCalendar = Calendar.getInstance();
			}
			DialogSelectTimeAllDay.getInstanceAllDayTime(
					"选择结束时间",
					endCalendar,
					null,
					startCalendar,
					new DialogSelectTimeAllDay.OnSubmitClickListener() {

						@Override
						public void onSubmitClick(Calendar cal) {
							v.setTag(cal);
							
							if(isTimeAllDay){
								((TextView) v).setText(sdfAllDay.format(cal
										.getTime()));	
							}else{
								((TextView) v).setText(sdf.format(cal
										.getTime()));
							}
							
							checkCanSave();							
						}
					},isTimeAllDay).show(
					getSupportFragmentManager(), "DialogSelectTime");
		}
		
	}
	
	
	
	/**
	 * Comma-joined ids of successfully uploaded attachments, rebuilt each time the fragment's
	 * content changes.
	 */
	String attachIds = ""; 
	@Override
	public void onContentChange() {  // 改变
			StringBuffer sb = new StringBuffer();
			
			List<Attachment> mrecs = contentFrg.getAllSuccessAttachments();
			if (mrecs != null && mrecs.size() > 0) {
				for (Attachment rec : mrecs) {
					sb.append(rec.id).append(",");
				}
				attachIds = sb.toString();
				// Removes the trailing comma left by the loop.
				attachIds = attachIds.substring(0, attachIds.length() - 1);
			}
			
			checkCanSave();
	}
	
	
	
	
	
	/**
	 * Keeps the save button disabled unless the subject has non-blank text, both times are set and
	 * the start is not after the end.
	 */
	private void checkCanSave(){
		
		if(TextUtils.isEmpty(contentFrg.getTextContent())){
			mButtonSave.setEnabled(false);
		}else{
			
			// A subject of only spaces counts as empty after trim.
			if(contentFrg.getTextContent().toString().trim().length() == 0 
					|| start_tv.getTag() == null || end_tv.getTag() == null){
				mButtonSave.setEnabled(false);
			}else{
				Calendar start = (Calendar) start_tv.getTag();
				Calendar end = (Calendar) end_tv.getTag();
				if(start.after(end)){
					mButtonSave.setEnabled(false);
				}else{
					mButtonSave.setEnabled(true);	
				}
			}
		}
	}
	
	
	
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Other request codes and cancelled pickers leave the selection unchanged and pass
		// straight to super.
		if (resultCode == Activity.RESULT_OK && intent_to_selected_users == requestCode){
			List<PersonInfo> persons = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");	
			users.clear();
			users.addAll(persons);
			users_tv.setText(getUsersName());
			// Clearing userIds makes doInBackground send selectUserIds, built by getUsersName from
			// the new list.
			userIds = "";
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Returns the display text for the chosen users and sets selectUserIds as a side effect; an
	 * empty list returns null and clears the ids.
	 */
	private String getUsersName() {
		String result = null;
		if(users != null && users.size() > 0){
			if(users.size() > 1){
				String username = users.get(0).getUserName();
				// Names over 8 characters are cut, so three users with first name "ABCDEFGHIJ"
				// show "ABCDEFGH 等3人".
				if(username.length() > 8){
					username = username.substring(0, 8);
				}
				result = username + " 等" + users.size() + "人";
				
				StringBuffer sb = new StringBuffer();
				for(PersonInfo u : users){
					sb.append(u.getUserId()).append(",");
				}
				String personIds = sb.toString();
				selectUserIds = personIds.substring(0, personIds.length() -1);
			}else{
				result = users.get(0).getUserName();
				selectUserIds = users.get(0).getUserId() + "";
			}
		}else{
			selectUserIds = "";
		}
		return result;
	}
	
	
	
	/**
	 * Returns comma-joined ids at index 0 and names at index 1; an empty list gives two empty
	 * strings, never null.
	 */
	private String[] getUserInfos(){
		StringBuilder sb = new StringBuilder();
		StringBuilder nsb = new StringBuilder();
		for(PersonInfo person : users){
			sb.append(person.getUserId()).append(",");
			nsb.append(person.getUserName()).append(",");
			
		}
		// Trims the trailing comma from both builders; both always have the same number of
		// entries.
		if(sb.length()>0){
			sb.setLength(sb.length()-1);
			nsb.setLength(nsb.length()-1);
		}
		String[] infos = new String[]{sb.toString(),nsb.toString()};
		return infos;
		
	}
	
	
	
	/**
	 * Ids from the "subordinate" extra until a picker result clears them.
	 */
	String userIds = null; 
	
	private void showSelectUserActivity(){
		// With no ids from the intent, the current selection's ids are passed so the picker opens
		// preselected.
		if(TextUtils.isEmpty(userIds)){
			String[] usersinfos = getUserInfos();
			if(usersinfos != null){
				userIds = usersinfos[0];
			}
		}
		Intent intent = new Intent(context, SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS", userIds);
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
		intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择分享人");
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
		startActivityForResult(intent,intent_to_selected_users);
	}
	
	
	
	/**
	 * Non-null only while a save runs; the save handler, onPostExecute, onCancelled and onDestroy
	 * all read or reset it.
	 */
	private SavePlanTask mSavePlanTask;
	private class SavePlanTask extends AsyncTask<CalendarPlanInfo, Void, Boolean> {
		
		/**
		 * Created per send and cancelled in finally so the connection stops collecting for this
		 * packet id.
		 */
		private PacketCollector collector;
		/**任务开始时间**/
		private String startTime;
		/**任务结束时间**/
		private String endTime;

		/**
		 * Runs instead of onPostExecute after cancel(), so it clears the task field and restores
		 * the button here.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mSavePlanTask = null;
			mButtonSave.setEnabled(true);
			mButtonSave.setText(R.string.button_save);
			mProgressBarSaving.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mButtonSave.setEnabled(false);
			mButtonSave.setText(R.string.str_saving);
			mProgressBarSaving.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Cleared first so a failed save can be retried with a new task.
			mSavePlanTask = null;
			mProgressBarSaving.setVisibility(View.GONE);
			if(result) {
				mButtonSave.setText(R.string.str_save_success);
				// The one-second delay keeps the success text visible before the screen closes.
				mButtonSave.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						setResult(Activity.RESULT_OK);
						finish();
						overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
						
						//刷新页面
						Intent intent = new Intent("MOS_ACTION_DAILY_AND_PLAN_REFLASH");
						// Listeners receive type 1 with the saved start and end times.
						intent.putExtra("FlAG_BROADCAST_TYPE", 1);
						intent.putExtra("startTime", startTime);
						intent.putExtra("endTime", endTime);
						
						sendBroadcast(intent);
					}
				}, 1000);
				
			}else {
				// Failure covers no connection, no authentication, a timeout, a send error and an
				// ERROR reply.
				mButtonSave.setEnabled(true);
				mButtonSave.setText(R.string.button_save);
				mProgressBarSaving.setVisibility(View.GONE);
				Toast.makeText(DailyAndPlanForPlanModifyActivity.this, R.string.str_save_failure, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(CalendarPlanInfo... params) {
			Boolean result = false;
			// xmppPreExecute is called before the state checks; if the connection is not both
			// connected and authenticated, the result stays false and nothing is sent.
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				
				CalendarPlanPacket packet = new CalendarPlanPacket();
				// The current XMPP user becomes both creator and owner of the saved plan.
				params[0].setCreateUserId(xmpp.getUserId());
				params[0].setUserId(xmpp.getUserId());
				//是否全天
				params[0].setIsAllDay(isTimeAllDay?1:0);
				
				// userIds wins when set; otherwise the ids from the latest picker result are sent.
				if(TextUtils.isEmpty(userIds)){
					params[0].setSubordinate(selectUserIds);
				}
				packet.addPlans(params[0]);
				packet.setType(IQ.IqType.SET);
				// The collector is created before sending so that a reply with this packet id
				// cannot arrive before it is listening.
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				IQ response = null;
				try {
					connection.sendPacket(packet);
					// Waits at most Smack's reply timeout; a null response means no reply came in
					// time.
					response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (collector != null) {
						collector.cancel();
					}
				}
				// Any non-error reply is taken as success, and the plan id comes from its first
				// plan.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					packet = (CalendarPlanPacket) response;
					params[0].setPlanId(packet.getPlans().get(0).getPlanId());
					CalendarPlanProviderImpl provider = new CalendarPlanProviderImpl();
					
					CalendarPlanInfoImpl impl = new CalendarPlanInfoImpl();
					impl.setCreateUserId(params[0].getCreateUserId());
					impl.setDescription(params[0].getDescription());
					impl.setEndTime(params[0].getEndTime());
					impl.setIsAllDay(params[0].getIsAllDay());
					impl.setLocation(params[0].getLocation());
					impl.setPlanId(params[0].getPlanId());
					impl.setStartTime(params[0].getStartTime());
					impl.setSubject(params[0].getSubject());
					impl.setUserId(params[0].getUserId());
					impl.setUserIds(params[0].getUserIds());
					// Stores the ids of successfully uploaded attachments, not the comma list sent
					// to the server.
					impl.setAtts(contentFrg.getAllSuccessAttachmentIds());
					provider.updatePlan(impl);
					// Kept on the task so that onPostExecute can put them in the refresh
					// broadcast.
					startTime = params[0].getStartTime();
					endTime = params[0].getEndTime();
					result = true;
				}
			}
			return result;
		}
	}
	
	
	
	/**
	 * Loads the plan and its attachments off the UI thread; the result list is unused and fillView
	 * reads the activity fields instead.
	 */
	private class DetailTask extends AsyncTask<Long, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Long... params) {
			CalendarPlanProviderImpl plan = new CalendarPlanProviderImpl();
			// When no local plan has this id, the fields stay null and fillView shows the current
			// time for both ends.
			CalendarPlanInfoImpl planInfo = plan.getPlanById(params[0]);
			if (planInfo != null) {
				contentText = planInfo.getDescription();
				endText = planInfo.getEndTime();
				locationText = planInfo.getLocation();
				startText = planInfo.getStartTime();
				titleText = planInfo.getSubject();
				// Any stored value other than 1 means a timed plan.
				isTimeAllDay = planInfo.getIsAllDay() == 1? true :false;
				
				XmppManager xmpp = XmppManager.getInstance();
				xmpp.xmppPreExecute(new XmppManager.XmppParams());
				if (xmpp.isConnected() && xmpp.isAuthenticated()) {
					final XMPPConnection connection = xmpp.getConnection();
					CalendarPlanInfo info = new CalendarPlanInfo();
					info.setPlanId(planId);
					CalendarPlanPacket packet = new CalendarPlanPacket();
					packet.addPlans(info);
					PacketCollector mCollector = connection
							.createPacketCollector(new PacketIDFilter(packet
									.getPacketID()));
					// Remote attachments are looked up with the atts list and the plan id; errors
					// are printed and the form is still filled.
					try {
						// 根据ID进行下载附件
						LoadAttachments.loadRemoteAtts(mCollector, connection,
								atts, (int) planInfo.getPlanId());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (mCollector != null) {
							mCollector.cancel();
						}
					}
				}
			}
			// Always null; onPostExecute ignores it.
			return null;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			fillView();
			super.onPostExecute(result);
		}
		
		protected void fillView(){
			content.setText(contentText);//描述
			location.setText(locationText);
			
			// Attachments come from local storage using the same id list that the remote load
			// used.
			List<Attachment> datts = LoadAttachments.loadLocalAtts(atts);
			contentFrg.setAttachments(datts);//加载附件
			contentFrg.setTextContent(titleText);//加载内容内容标题
			
			Calendar starttime = toCalendar(startText);
			Calendar endtime = toCalendar(endText);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			
			start_tv.setText(sdf.format(starttime.getTime()));
			start_tv.setTag(starttime);
			end_tv.setText(sdf.format(endtime.getTime()));
			// The text is first written with hours and minutes; when setChecked below changes the
			// box state, its listener rewrites both views as dates only.
			end_tv.setTag(endtime);
			//全天事件
			isShowTime_cb.setChecked(isTimeAllDay);
			// Sets the initial enabled state of the save button from the loaded subject and times.
			checkCanSave();
		}
		
		
		/**
		 * Falls back to the current time when the text is null or does not start with "yyyy-MM-dd
		 * HH:mm".
		 */
		private Calendar toCalendar(String time){
			// Starts at the current time, so null or unparseable text leaves "now" in place.
			Calendar cal = Calendar.getInstance();
			if(time != null){
				try {
					// parse reads from the start of the text and stops after the minutes, so a
					// value with ":15" seconds still parses and the seconds are dropped.
					Date date = commonformat.parse(time);
					cal.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return cal;
		}
		
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		// Cancelling runs onCancelled instead of onPostExecute, so the delayed finish and
		// broadcast are never scheduled.
		if(mSavePlanTask != null) {
			mSavePlanTask.cancel(true);
		}
		
		super.onDestroy();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the screen; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
		}
		// Returns false for every key, so no key press is reported as consumed.
		return false;
		
	}
	
	
	
}
