/*
 * Lets the current user write a comment on another user's daily log, or edit an existing one, and
 * submit it to the server over XMPP. onCreate reads the target user, date, list position and any
 * existing entry from the intent, then hosts a ContentFragment that holds the text and
 * attachments. The fragment's two callbacks turn the save button on or off. A click builds a
 * DailyInfo and runs SaveDailyTask in the background, which sends an IQ SET and waits for the
 * reply. On success the activity waits one second, broadcasts the saved entry so a list can
 * refresh, and finishes.
 */
package com.cms.activity.activity_daily;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.model.DailyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * ContentFragment calls back through the two listener interfaces whenever the text or the
 * attachment count changes; those callbacks are the only place the save button gets enabled.
 */
public class DailyAddCommentActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener, ContentFragment.OnAttrChangeListener{
	public static final String INTENT_DAILY_DATE="daily_date";
	public static final String INTENT_DAILY_COMMENT_TOID="comment_toid";
	public static final String INTENT_DAILY_COMMENT_TONAME="comment_toname";
	public static final String INTENT_DAILY_INFO="intent_dailyinfo";
	public static final String INTENT_DAILY_FEATURE = "INTENT_DAILY_FEATURE";
	/**
	 * Put into DailyInfo.setType so the server files the entry as a comment rather than a log.
	 */
	private  final int TYPE_COMMENT = 0;

	/**
	 * Non-null while a save is in flight, and the click handler ignores taps until it is cleared.
	 * It is cleared in onPostExecute, onCancelled and onDestroy.
	 */
	private SaveDailyTask mSaveCommentTask = null;
    private UIHeaderBarView mHeader;
    private Button mButtonSave;
    private ProgressBar mSavingProgress;
    private ContentFragment contentFrg;
    private String sDailyDate;
    private String commentToName;
    private String userName;
    private TextView tv_tip;
    /**
     * The owner of the log being commented on; defaults to 0 when the extra is absent.
     */
    private int commentToId;
    private int mUserId;
    /**
     * Defaults to -1 when absent; it is only echoed back in the refresh broadcast so the receiver
     * can locate the list row.
     */
    private int position;
    private boolean featureDay;
    private FragmentManager fmanger;
    /**
     * Null means a new comment; non-null means editing, and then it supplies the title, the
     * prefilled content and attachments, the daily id, the create time and the department.
     */
    private DialyChildBean.Daily infoImpl;
	@Override
	protected void onDestroy() {
        // cancel(true) keeps onPostExecute from touching this finished activity; onCancelled runs
        // instead.
        if (mSaveCommentTask != null) {
        	mSaveCommentTask.cancel(true);
        	mSaveCommentTask = null;
        }
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sDailyDate=getIntent().getStringExtra(INTENT_DAILY_DATE);
		commentToId=getIntent().getIntExtra(INTENT_DAILY_COMMENT_TOID, 0);
		commentToName =getIntent().getStringExtra(INTENT_DAILY_COMMENT_TONAME);
		featureDay =getIntent().getBooleanExtra(INTENT_DAILY_FEATURE, false);
		infoImpl =(DialyChildBean.Daily) getIntent().getSerializableExtra(INTENT_DAILY_INFO);
		// These two extras use literal keys, not the public constants above, so callers must use
		// "userName" and "position" exactly.
		userName = getIntent().getStringExtra("userName");
		position = getIntent().getIntExtra("position", -1);
		setContentView(R.layout.activity_daily_and_plan_comment_add);
		fmanger= getSupportFragmentManager();
		initContext();
		initEvents();
	}

	private void initContext()
	{
		mHeader = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		mButtonSave = (Button)findViewById(R.id.button_save);
		mSavingProgress = (ProgressBar)findViewById(R.id.progressbar_saving);
		mSavingProgress.setVisibility(View.GONE);
		tv_tip=(TextView)findViewById(R.id.tv_tip);
		// Save stays disabled until the fragment reports text or at least one attachment.
		mButtonSave.setEnabled(false);
		// A new comment shows a prompt naming the target user and date in the tip view, while an
		// edit puts the date into the header title instead.
		if (infoImpl == null) {
			tv_tip.setText("对"+commentToName+"在"+sDailyDate+"的工作日志情况进行批示");
		}else {
			mHeader.setTitle("修改批示("+sDailyDate+")");
		}
		mUserId = XmppManager.getInstance().getUserId();
		Bundle attBundle= new Bundle();
		 // For a new comment the bundle stays empty and the fragment starts blank; for an edit it
		 // carries the old content, intent_from 2 and any attachments.
		 if(infoImpl!= null){
			 attBundle.putString("content", infoImpl.getDailyContent());
			 attBundle.putInt("intent_from", 2);
			 // Prefer attachmentt, which already holds Attachment objects. Otherwise convert each
			 // server-side attachment with conver(). If both lists are empty, no "atts" key is
			 // written.
			 if (infoImpl.attachmentt!=null && infoImpl.attachmentt.size()>0) {
				// The cast requires attachmentt to actually be an ArrayList at runtime, or it
				// throws ClassCastException.
				attBundle.putSerializable("atts", (ArrayList<Attachment>)infoImpl.attachmentt);
			}else {
				ArrayList<Attachment> ats= new ArrayList<Attachment>();
				List<ZixunReplyBean.Attachmant> atts = infoImpl.getAttachmentList();
				if(atts != null && atts.size()>0){
					for(ZixunReplyBean.Attachmant at :atts){
						ats.add(at.conver());
					}
					attBundle.putSerializable("atts", ats);
				}
			}
		}
		contentFrg= new ContentFragment();
		contentFrg.setArguments(attBundle);
		 FragmentTransaction ft = fmanger.beginTransaction();
		  // The fragment is placed into the edittext_daily_content container, replacing whatever
		  // that container held.
		  ft.replace(R.id.edittext_daily_content,contentFrg);
		  ft.commit();
	}
	private void initEvents()
	{
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				View focusView = getCurrentFocus(); 
				// Both hide calls run only when some view has focus, since getCurrentFocus() is
				// dereferenced for the window token.
				if(focusView!=null){//如果焦点不在edittext上，软键盘可能是关闭的
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View view) {

			}
			@Override
			public void onButtonLastClick(View view) {

			}
		});
		
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Double-tap guard: a second click while a task exists does nothing.
				if (mSaveCommentTask == null) {
					mSaveCommentTask = new SaveDailyTask();
					
					DailyInfo daily=new DailyInfo();
					daily.setType(TYPE_COMMENT);
					daily.setContent(contentFrg.getTextContent());
					// userId is the log owner being commented on, while commentUserId is the
					// signed-in commenter.
					daily.setUserId(commentToId);
					daily.setDailyDate(sDailyDate);
					daily.setCommentUserId(mUserId);
					daily.setUserName(userName);

			        UserProviderImpl userProvider = new UserProviderImpl();
			        // The commenter's avatar comes from the local user store, looked up by the
			        // current user id.
			        UserInfoImpl u = userProvider.getUserById(mUserId);
			        daily.setAvator(u.getAvatar());

					if(infoImpl!=null)
						daily.UserDepart = infoImpl.getUserDepart();
					// The create time defaults to now in "yyyy-MM-dd HH:mm:ss" form. When editing,
					// the next block overwrites it with the entry's original time, so an edit
					// keeps its first timestamp.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					daily.setCreateTime(sdf.format(date));

					if(infoImpl!=null){
						daily.setDailyId(infoImpl.getDailyId());
						daily.setCreateTime(infoImpl.getCreateTimeStr());
					}
					
			        // Only attachments the fragment reports as successfully uploaded are sent.
			        // Their ids are joined with commas and the trailing comma is cut: ids 12 and
			        // 15 give "12,15," then "12,15", and no attachments give "".
			        StringBuffer sb = new StringBuffer();
			        List<Attachment> mrecs=contentFrg.getAllSuccessAttachments();
			        for(Attachment rec:mrecs){
			        	sb.append(rec.id).append(",");
			        }
			        daily.attids=sb.length()>0? sb.substring(0,sb.length()-1):"";
			        // Runs on the shared dual-thread executor instead of AsyncTask's default
			        // serial one.
			        mSaveCommentTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, daily);
				}
			}
		});
	}
	/**
	 * Last attachment count reported by onAttrChange, kept so onContentChange can weigh
	 * attachments too.
	 */
	int attrCounter=0;
	/**
	 * Server-assigned id of the saved entry, written by the background task; stays 0 unless a
	 * successful reply carries one.
	 */
	long dailyId=0;
	@Override
	public void onContentChange() {
		 // Whitespace-only text counts as empty, so save is enabled only when trimmed text is
		 // non-empty or attachments exist.
		 if (contentFrg.getContentEditText().getText().toString().trim().length() == 0 &&attrCounter==0) {
	        	mButtonSave.setEnabled(false);
	        } else {
	        	mButtonSave.setEnabled(true);
	        }
	}

	@Override
	public void onAttrChange(int result) {
		// Tests the new count before storing it, so the decision uses the fresh value rather than
		// the previous attrCounter.
		if (result>0 || contentFrg.getContentEditText().getText().toString().trim().length() > 0) {
			mButtonSave.setEnabled(true);
		}else {
			mButtonSave.setEnabled(false);
		}
		attrCounter=result;
	}

	private class SaveDailyTask extends AsyncTask<DailyInfo, Void, Boolean> {
		/**
		 * The submitted DailyInfo, kept so onPostExecute can broadcast it; assigned only in the
		 * connected branch of doInBackground.
		 */
		DailyInfo daily;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the task lets the user save again after a cancel, and the button is
			// restored to its idle state.
			mSaveCommentTask = null;
			mButtonSave.setEnabled(true);
			mButtonSave.setText(R.string.button_save);
			mSavingProgress.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mButtonSave.setEnabled(false);
			mButtonSave.setText(R.string.str_saving);
			mSavingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// Cleared before branching so a failed save can be retried with a new task.
			mSaveCommentTask = null;
            mSavingProgress.setVisibility(View.GONE);
            // On success the button is left disabled showing the success text, and the broadcast
            // and finish happen one second later.
            if(result) {
    			mButtonSave.setText(R.string.str_save_success);
    			mButtonSave.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent	= new Intent("ACTION_DAIL_COMMENT_LIST_REFRESH");
						intent.putExtra("position", position);
						// The id returned by the server replaces the local one. This matters for a
						// new comment, which had no daily id set.
						if(dailyId!=0){
							daily.setDailyId(dailyId);
						}
						daily.setUserName(userName);
						// The receiver gets the list position, the saved entry and isModify, which
						// is true only when editing an existing entry.
						intent.putExtra("dailyInfo", daily);
						if(infoImpl!=null){
							intent.putExtra("isModify", true);
						}else{
							intent.putExtra("isModify", false);
						}
			        	sendBroadcast(intent);
			         	
				        finish();
				        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
					}
				}, 1000);
            }
            else {
            	mButtonSave.setEnabled(true);
				mButtonSave.setText(R.string.button_save);
				mSavingProgress.setVisibility(View.GONE);
            	Toast.makeText(DailyAddCommentActivity.this, R.string.str_save_failure, Toast.LENGTH_SHORT).show();
            }
		}

		@Override
		protected Boolean doInBackground(DailyInfo... params) {
			XmppManager xmppManager = XmppManager.getInstance();
			// xmppPreExecute runs before the state check. If the connection is still not connected
			// and authenticated, the task returns false and the failure toast shows.
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				daily = params[0];
				XMPPConnection connection = xmppManager.getConnection();
				DailyPacket packet = new DailyPacket();
				packet.setType(IQ.IqType.SET);
				packet.setDailies(params[0]);
				packet.setDailyId(params[0].getDailyId());
				
				// The collector is registered before sendPacket so a fast reply with this packet
				// id cannot be missed.
				PacketCollector collector = connection.createPacketCollector(
						new PacketIDFilter(packet.getPacketID()));

				connection.sendPacket(packet);

				// Blocks up to Smack's reply timeout; a null response means the timeout passed
				// with no reply.
				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				// Cancelling removes the collector from the connection so it stops queuing
				// packets.
				collector.cancel();
				// Success needs a non-error reply that lists at least one daily; the first one's
				// id becomes dailyId.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					DailyPacket dailyResponsePacket = (DailyPacket) response;
					int size = dailyResponsePacket.getDailies() == null ? 0 : dailyResponsePacket.getDailies().size();
					if (size > 0) {
						dailyId=dailyResponsePacket.getDailies().get(0).getDailyId();
					}
					return size > 0;
				}
			}
			return false;
		}
	}

}
