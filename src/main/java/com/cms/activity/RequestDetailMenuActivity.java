/*
 * Lets the user apply one state-change action, picked from a menu, to a request. onCreate reads
 * the action, the request, an optional tip and a minimum text length from the launching Intent. It
 * then sets two flags that decide which deadline rows are shown and which dates are sent. A
 * ContentFragment collects the text and attachments. Pressing OK runs submitTask, which validates
 * the input and starts UpdateStateTask on a serial executor. That task sends an XMPP IQ SET and
 * waits for the reply with the same packet ID. On success it updates the local request, broadcasts
 * two refresh intents and closes after one second.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.fragment.AskCommon;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.AskTopMenuAdapter;
import com.cms.adapter.AtUsers;
import com.cms.attachment.LoadAttachments;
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
import com.cms.db.IRequestProvider;
import com.cms.db.model.RequestInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestStatePacket;
import com.cms.xmpp.packet.model.RequestState;
import com.cms.xmpp.packet.model.RequestStateInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestDetailMenuActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{

    private UIHeaderBarView mHeader;
    private RequestInfoImpl requestInfoImpl;
    private TextView lastovertime_tv;
    private RelativeLayout lastovertime_rl;
    private TextView replytime_tv;
    private RelativeLayout replytime_rl;
 
    /**
     * True for the Accept and restart actions. It shows the finish-time row, and doInBackground
     * then puts finishDate in the packet and stores it on requestInfoImpl.
     */
    private boolean isCanShowFinishTimeRl;
    /**
     * True only for restart. It shows the reply-time row and makes doInBackground add replyDate to
     * the packet.
     */
    private boolean isCanShowReplyTimeRl;

    private AskCommon.RequestIntentParam paramIntent;

    private Button cancelBtn;
    private Button okBtn;
    TextView tip2_tv;

    private AskTopMenuAdapter.MenuItem menuItem;

    private String content,tip;
    
    private ContentFragment contentFrg;
    
    private FragmentManager fmanger;
    /**
     * Values of zero or below turn off the length check in submitTask.
     */
    private int inputlessWord = 0;//最少输入字数

    private int iUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_detail_menu_operate);
        
        iUserId = XmppManager.getInstance().getUserId();
        
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        tip = intent.getStringExtra("tip");
        // Falls back to -1 when the extra is absent, which disables the minimum-length rule.
        inputlessWord = intent.getIntExtra("inputlessWord", -1);
        paramIntent = (AskCommon.RequestIntentParam) intent.getSerializableExtra("paramIntent");
        menuItem = (AskTopMenuAdapter.MenuItem) intent.getSerializableExtra("menuItem");
        requestInfoImpl = (RequestInfoImpl) intent.getSerializableExtra("requestInfoImpl");
        
        fmanger = getSupportFragmentManager();
        // menuItem is dereferenced here, so the launching Intent must carry a menuItem extra.
        if(menuItem.id == RequestState.Accept.getValue())isCanShowFinishTimeRl = true;
        if(menuItem.id == RequestState.restart.getValue()){
        	isCanShowFinishTimeRl = true;
        	isCanShowReplyTimeRl = true;
        }
        
        // initView must run first, because initEvent attaches listeners to mHeader, cancelBtn and
        // okBtn, which initView assigns.
        initView();
        initEvent();
    }

    private void initView(){
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(menuItem.name);
        lastovertime_rl = (RelativeLayout) findViewById(R.id.lastovertime_rl);
        lastovertime_tv = (TextView) findViewById(R.id.lastovertime_tv);
        lastovertime_rl.setVisibility(View.GONE);
        replytime_rl = (RelativeLayout) findViewById(R.id.replytime_rl);
        replytime_tv = (TextView) findViewById(R.id.replytime_tv);
        replytime_rl.setVisibility(View.GONE);
        
        // Runs only for restart. Because restart also sets isCanShowFinishTimeRl, the block after
        // this one runs too and replaces the click listeners set here.
        if(isCanShowReplyTimeRl){
        	lastovertime_rl.setVisibility(View.VISIBLE);
        	replytime_rl.setVisibility(View.VISIBLE);
        	
    		// This first pattern includes seconds. If the stored finish date has no seconds, parse
    		// throws, the exception is caught and finishdate keeps its stored value.
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    		String finishdate = requestInfoImpl.getFinishDate();
    		try {
        		// The current time with seconds and milliseconds cleared, so a stored date earlier
        		// than this minute is replaced by the current minute.
        		java.util.Calendar c=java.util.Calendar.getInstance();  
        		c.clear(java.util.Calendar.SECOND);
        		c.clear(java.util.Calendar.MILLISECOND);
        		if(!Util.isNullOrEmpty(finishdate)){
        			Date d = sdf.parse(finishdate);
        			if(d.before(c.getTime())){
        				finishdate = sdf.format(c.getTime());
        			}
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	Calendar cal = Calendar.getInstance();
        	try {
        		// sdf is switched to the minute pattern for the rest of the method, so the
        		// reply-date check below parses with that pattern. If finishdate is null or
        		// unparseable, cal stays at the current time.
        		sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
				cal.setTime(sdf.parse(finishdate));
			} catch (Exception e) {
				e.printStackTrace();
			}
        	Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        	// Inside this block the action is always restart, so the text is cleared and the user
        	// has to pick a time. The parsed Calendar is still kept in the tag.
        	if(menuItem.id != RequestState.restart.getValue())lastovertime_tv.setText(hourAdapter.getDateTime(cal));
        	else lastovertime_tv.setText("");
			// The row's Calendar lives in the view tag. showDatePicker reads it as the picker's
			// starting value, and submitTask compares the two tags.
			lastovertime_tv.setTag(cal);
			lastovertime_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showDatePicker(v);
				}
			});
				 
        	// Same clamping as for the finish date, applied to the stored reply date.
        	String replydate = requestInfoImpl.getReplyDate();
    		try {
        		java.util.Calendar c=java.util.Calendar.getInstance();  
        		c.clear(java.util.Calendar.SECOND);
        		c.clear(java.util.Calendar.MILLISECOND);
        		if(!Util.isNullOrEmpty(replydate)){
        			Date d = sdf.parse(replydate);
        			if(d.before(c.getTime())){
        				replydate = sdf.format(c.getTime());
        			}
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		try {
				cal.setTime(TaskTimeUtil.getYYYYMMDDHHMMFormat().parse(replydate));
			} catch (Exception e) {
				e.printStackTrace();
			}
        	if(menuItem.id != RequestState.restart.getValue())replytime_tv.setText(hourAdapter.getDateTime(cal));
        	else replytime_tv.setText("");
        	// This tag is later compared with the finish tag in submitTask for restart.
        	replytime_tv.setTag(cal);
        	replytime_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showReplyDatePicker(v);
				}
        	});
        }
        // Runs for Accept and restart. It makes both rows open showDatePicker, and for every
        // action except restart it fills both texts from the stored dates.
        if (isCanShowFinishTimeRl) {
            lastovertime_rl.setVisibility(View.VISIBLE);
            Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
            lastovertime_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	showDatePicker(v);
                }
            });
            replytime_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	showDatePicker(v);
                }
            });
        	if(menuItem.id != RequestState.restart.getValue()){
        		// Uses getDateTime with the stored date string, not with a Calendar as in the
        		// block above.
        		lastovertime_tv.setText(hourAdapter.getDateTime(requestInfoImpl.getFinishDate()));
        		replytime_tv.setText(hourAdapter.getDateTime(requestInfoImpl.getReplyDate()));
        	}
        }
    
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        
        tip2_tv = (TextView) findViewById(R.id.tip2_tv);
    	tip2_tv.setVisibility(View.GONE);
        // The tip row stays hidden unless the Intent passed a non-empty tip.
        if(!TextUtils.isEmpty(tip)){
        	tip2_tv.setVisibility(View.VISIBLE);
        	tip2_tv.setText(tip);
        	
        }
        
        // The users for the fragment come from the database copy of the request. If that lookup
        // finds nothing, null is passed in the arguments.
        ArrayList<AtActivity.AtUser> atusers = null;
        IRequestProvider requestProvider = DBHelper.getInstance().getProvider(IRequestProvider.class);
        RequestInfoImpl requestInfo = requestProvider.getRequestById(requestInfoImpl.getId());
        if(requestInfo != null){
        	atusers = new AtUsers().processRequestInfoImpl(requestInfo);
        }
        Bundle attBundle = new Bundle();
    	attBundle.putInt("intent_from", 11);
    	attBundle.putSerializable("atUsers", atusers);
    	attBundle.putString("PARAM_ET_HINT",this.getResources().getString(R.string.et_hint_at));
		// ContentFragment supplies the text and attachment ids that submitTask reads.
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
    }
    
    /**
     * 最晚回复时间
     * @param v
     */
    private void showReplyDatePicker(final View v) {
    	// now, minCal and c are computed here, but the dialog below is given null for all its
    	// limits.
    	Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		Calendar minCal = Calendar.getInstance();
		if(requestInfoImpl.getReplyDate()!=null){
			try {
				Date date = sdf.parse(requestInfoImpl.getReplyDate());
				minCal.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			minCal.setTime(now.getTime());
		}
		Calendar c = (Calendar) replytime_tv.getTag();
		if(c == null){
			c = hourAdapter.getDefaultDateTime().calTime;
		}
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择完成时间", null, null,null, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(Calendar cal, String dateTime) {
				// The chosen Calendar replaces the row's tag, which submitTask compares against
				// the finish tag. The formatted text becomes the row's value.
				v.setTag(cal);
				((TextView) v).setText(dateTime);
			}

		});
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}
    
    private void initEvent(){

        mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Hides the soft keyboard before finishing so it does not stay over the previous
            	// screen.
            	View focusView = getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Cancel reuses the back button's handler: hide the keyboard, finish, then play
            	// the slide animation.
            	mHeader.getButtonPrev().performClick();
            }
        });

       okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTask();
            }
        });
    }


    /**
     * 最晚完成时间
     * @param v
     */
    private void showDatePicker(final View v) {
		// now is reassigned from the finish row's tag below, so this hour-rounded value is not
		// what reaches the picker.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		
		final Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		Adapter00HourTo24Hour.DefalutDateTime dtt = hourAdapter.getDefaultDateTime();
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		Calendar minCal = Calendar.getInstance();
		if(requestInfoImpl.getFinishDate()!=null){
			try {
				Date date = sdf.parse(requestInfoImpl.getFinishDate());
				minCal.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			minCal.setTime(dtt.calTime.getTime());
		}
		// The starting value comes from the finish row's tag. When the tag is empty, it falls back
		// to the adapter's default time.
		now = (Calendar) lastovertime_tv.getTag();
		if(now == null){
			now = Calendar.getInstance();
			now.setTime(dtt.calTime.getTime());
		}
		final Calendar c = now;
		Calendar minCalendar = null;
		// For any request state other than 8, the dialog gets the current time as its minimum. For
		// state 8 it gets no minimum.
		if(requestInfoImpl.getState()!=8){
			minCalendar = Calendar.getInstance();
		}
		DialogSelectMiniteZeroDateTime dialog = DialogSelectMiniteZeroDateTime.getInstance("选择完成时间", null, null,minCalendar, new DialogSelectMiniteZeroDateTime.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(Calendar cal, String dateTime) {
				// The tag is written on whichever view was clicked. When replytime_tv is bound
				// here, as happens for Accept and restart, this updates the reply tag.
				v.setTag(cal);
				Calendar last = (Calendar) lastovertime_tv.getTag();
				Calendar repay = (Calendar) replytime_tv.getTag();
				String time = hourAdapter.getDateTime(cal);
				((TextView) v).setText(time);
			}
			
		});
		dialog.show(getSupportFragmentManager(), "UISearchTimeView");
	}

    private void submitTask(){
    	// Text and attachment ids are read from the fragment when OK is pressed. The ids are
    	// captured in attIds for the background task.
    	content = contentFrg.getTextContent();
    	final String attIds = contentFrg.getAllSuccessAttachmentIds();
    	contentFrg.getUploadSuccessAttachments();
    	// these states require a written reason
    	if(menuItem.id == RequestState.Cancel.getValue() || menuItem.id == RequestState.DutyNotCompleted.getValue()
    			|| menuItem.id == RequestState.NotCompleted.getValue() || menuItem.id == RequestState.Pause.getValue()
    			|| menuItem.id == RequestState.DutyCompleted.getValue()){
    		// This check covers only the five states listed above. Other states may be submitted
    		// with empty text.
    		if(Util.isNullOrEmpty(content)){
    			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "内容不能为空");
    			return;
    		}
    		// Length is counted in characters. Example: with inputlessWord 10 and 7 characters
    		// entered, the error tip appears and nothing is sent.
    		if(inputlessWord > 0){
    			int len = content.length();
    			if(len < inputlessWord){
    				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
    						"内容不能少于" + inputlessWord + "个字");
    				return;
    			}
    		}
    	}
    	// menuItem carries the text into UpdateStateTask, which sends it as the state's content.
    	menuItem.content = content;
    	// Submitting is blocked while any attachment is still uploading. The user has to press OK
    	// again afterwards.
    	if(contentFrg.hasAttUploading()){
    		DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传");
    	}else{
    		if(menuItem.id == RequestState.DutyNotCompleted.getValue()
    				|| menuItem.id == RequestState.NotCompleted.getValue()){
    			// submit only after the user confirms
    			String msg = "认定未完成将产生罚单，确定要继续吗？";
    			DialogTitleWithContent.getInstance("提示信息", msg, new DialogTitleWithContent.OnSubmitClickListener() {
    				@Override
    				public void onSubmitClick() {
    					// Parsing and formatting with the minute pattern normalises the displayed
    					// text. If parsing fails, the raw text is sent unchanged. It is sent only
    					// when isCanShowFinishTimeRl is true.
    					String finishDate = lastovertime_tv.getText().toString();
    					SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
    					try {
    						Date date = sdf.parse(finishDate);
    						finishDate = sdf.format(date);
    					} catch (ParseException e) {
    						e.printStackTrace();
    					}
    					new UpdateStateTask(menuItem, attIds, finishDate)
    							.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new AskTopMenuAdapter.MenuItem[0]);
    				}
    			}).show(getSupportFragmentManager(), "DialogFragmentChat");
    		}else if(menuItem.id == RequestState.restart.getValue()){
    			// Restart needs both deadlines chosen. The texts are empty until the user picks
    			// them, because initView clears them for restart.
    			if(TextUtils.isEmpty(lastovertime_tv.getText().toString())){
    				Toast.makeText(getApplicationContext(), "请选择最晚完成时间", Toast.LENGTH_SHORT).show();
    			}else if(TextUtils.isEmpty(replytime_tv.getText().toString())){
    				Toast.makeText(getApplicationContext(), "请选择最晚回复时间", Toast.LENGTH_SHORT).show();
    			}else{
    				try {
    					Calendar last = (Calendar) lastovertime_tv.getTag();
    					Calendar reply = (Calendar) replytime_tv.getTag();
    					// The finish deadline must not be earlier than the reply deadline. For
    					// example, a finish at 10:00 and a reply at 11:00 is rejected. If a tag is
    					// missing, the exception is caught and submission goes on.
    					if(last.getTimeInMillis() < reply.getTimeInMillis()){
    						Toast.makeText(this, "最晚完成时间不能小于最晚回复时间", Toast.LENGTH_SHORT).show();
    						return;
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				String finishDate = lastovertime_tv.getText().toString();
    				SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
    				try {
    					Date date = sdf.parse(finishDate);
    					finishDate = sdf.format(date);
    				} catch (ParseException e) {
    					e.printStackTrace();
    				}
    				String replyDate = replytime_tv.getText().toString();
    				try {
    					Date date = sdf.parse(replyDate);
    					replyDate = sdf.format(date);
    				} catch (ParseException e) {
    					e.printStackTrace();
    				}
    				// Restart is the only path that uses the constructor with a reply date, which
    				// matches isCanShowReplyTimeRl being set only for restart.
    				new UpdateStateTask(menuItem, attIds, finishDate, replyDate)
    						.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new AskTopMenuAdapter.MenuItem[0]);
    			}
    		}else{
    			// Covers every remaining action. The finish date is sent only if
    			// isCanShowFinishTimeRl is set.
    			String finishDate = lastovertime_tv.getText().toString();
    			SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
    			try {
    				Date date = sdf.parse(finishDate);
    				finishDate = sdf.format(date);
    			} catch (ParseException e) {
    				e.printStackTrace();
    			}
    			new UpdateStateTask(menuItem, attIds, finishDate)
    					.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new AskTopMenuAdapter.MenuItem[0]);
    		}
    	}
    }
   
    /**
     * Sends the state change off the UI thread. The values are captured at submit time, and its
     * own menuItem field shadows the activity's.
     */
    class UpdateStateTask extends AsyncTask<AskTopMenuAdapter.MenuItem, Void, String>{
    
    	private String attIds;
    	private CProgressDialog dialog;
    	private String finishDate,replyDate;
    	private AskTopMenuAdapter.MenuItem menuItem;
    	private PacketCollector collector;
    	

    	public UpdateStateTask(AskTopMenuAdapter.MenuItem menuItem, String attIds,String finishDate){
    		super();
    		this.menuItem = menuItem;
    		this.attIds = attIds;
    		this.finishDate = finishDate;
    		
    	}
    	public UpdateStateTask(AskTopMenuAdapter.MenuItem menuItem, String attIds,String finishDate,String replyDate){
    		super();
    		this.menuItem = menuItem;
    		this.attIds = attIds;
    		this.finishDate = finishDate;
    		this.replyDate = replyDate;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		// A progress dialog stays on screen until onPostExecute dismisses it.
    		dialog = new CProgressDialog(RequestDetailMenuActivity.this, collector);
			dialog.show();
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		dialog.dismiss();
    		// A non-null result is the new state id as a string, which doInBackground returns only
    		// after a non-error IQ reply.
    		if(result != null){
    			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
    			// The one-second delay lets the success tip appear before the broadcasts go out
    			// and the activity finishes.
    			mHeader.postDelayed(new Runnable() {
    				
    				@Override
    				public void run() {
    					Intent intent = new Intent("ACTION_REFRESH_REQUEST_BASEINFO");
    	            	// requestInfoImpl already holds the new state, and the finish date when
    	            	// applicable, from doInBackground.
    	            	intent.putExtra("requestInfoImpl", requestInfoImpl);
    	            	sendBroadcast(intent);
    	            	intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
    	            	intent.putExtra("isNeedReloadReply", true);
    	            	sendBroadcast(intent);
    					finish();
    				}
    			}, 1000);
    			
    		}else{
    			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
    		}
    		super.onPostExecute(result);
    	}
    	
    	@Override
    	protected String doInBackground(AskTopMenuAdapter.MenuItem... params) {
    		XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			// Prepares the connection. The packet is built and sent only if the connection is both
			// authenticated and connected; otherwise null is returned as failure.
			xm.xmppPreExecute(xmppParams);
			
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				
				RequestStatePacket packet = new RequestStatePacket();
				packet.setType(IQ.IqType.SET);
				// The collector is registered before sending, filtered on this packet's ID, so the
				// matching reply cannot arrive unobserved.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				
				RequestStateInfo state = new RequestStateInfo();
				state.setRequestId(paramIntent.requestId);
				state.setState(menuItem.id);
				state.setContent(menuItem.content);
				state.setAttachmentids(attIds);
				// Only deadlines whose rows were enabled in onCreate are put in the packet.
				if (isCanShowFinishTimeRl) {
					state.setFinishdate(finishDate);
				}
				if(isCanShowReplyTimeRl){
					state.setReplydate(replyDate);
				}
				packet.addItem(state);
				
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Waits at most Smack's packet reply timeout. A timeout leaves response null,
					// and send failures are caught, so both count as failure.
					response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally unregisters the collector whether the send succeeded,
					// timed out or threw.
					if (collector != null) collector.cancel();
				}

				// Success means any reply whose type is not ERROR. Only then is the local request
				// object changed.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, 8);
						contentFrg.copyUploadSuccessAttachments();
						// The in-memory request takes the new state, and the finish date too when
						// that row was in use, before it is broadcast.
						requestInfoImpl.setState(menuItem.id);
						if(isCanShowFinishTimeRl){
							requestInfoImpl.setFinishDate(finishDate);
						}
						Log.d("RequestStatePacket", response.toXML());
					
					return menuItem.id+"";
				}
			}
    		// Reached when the connection is not ready or no usable reply arrived. onPostExecute
    		// then shows the failure tip and keeps the activity open.
    		return null;
    	}
   }
 
	/**
	 * Required by ContentFragment.OnContentChangeListener; content changes trigger nothing here.
	 */
	@Override
	public void onContentChange() {
		
	}
}
