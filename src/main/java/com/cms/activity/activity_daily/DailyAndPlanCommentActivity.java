/*
 * Deprecated screen for commenting on a daily/plan item, or editing or just viewing an existing
 * comment. Flow: an intent entry prefills a ContentFragment, the save click builds a DailyInfo,
 * and an AsyncTask sends it as an XMPP IQ SET and waits for the reply. A "canEdit" extra set to
 * false with an existing item turns it into a view-only page with the save button hidden. After a
 * successful save it finishes one second later and sends a refresh broadcast that carries no item
 * data.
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
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.DailyPlanAdapter;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.model.DailyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

@Deprecated
public class DailyAndPlanCommentActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	
	public static final String INTENT_DAILY_DATE="daily_date";
	public static final String INTENT_DAILY_COMMENT_TOID="comment_toid";
	public static final String INTENT_DAILY_COMMENT_TONAME="comment_toname";
	public static final String INTENT_DAILY_INFO="intent_dailyinfo";
	public static final String INTENT_DAILY_FEATURE = "INTENT_DAILY_FEATURE";
	private  final int TYPE_COMMENT = 0;
	
	private SaveDailyTask mSaveCommentTask = null;
    private UIHeaderBarView mHeader;
    private Button mButtonSave;
    private ProgressBar mSavingProgress;
    private ContentFragment contentFrg;
    private String sDailyDate;
    private int commentToId;
    private int mUserId;
    /**
     * Null means a new comment; otherwise it supplies the prefilled content and attachments, the
     * daily id and the create time.
     */
    private DailyPlanAdapter.DailyPlanItemInfo infoImpl;
    private FragmentManager fmanger;
    /**
     * Defaults to true; false matters only when an item is passed, where it makes the page
     * read-only.
     */
    private boolean canEdit=true;
	@Override
	protected void onDestroy() {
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
		canEdit=getIntent().getBooleanExtra("canEdit", true);
		infoImpl =(DailyPlanAdapter.DailyPlanItemInfo) getIntent().getSerializableExtra(INTENT_DAILY_INFO);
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
		mButtonSave.setEnabled(false);
		// Three cases: a new comment appends the date to the layout's existing title, an editable
		// item gets the edit title, and a read-only item gets the view title with the save button
		// hidden.
		if (infoImpl ==null) {
			mHeader.setTitle(mHeader.getTitle()+"("+sDailyDate+")");
		}else if(canEdit) {
			mHeader.setTitle("修改批示("+sDailyDate+")");
		}else {
			mHeader.setTitle("查看日志");
			mButtonSave.setVisibility(View.GONE);
		}
		mUserId = XmppManager.getInstance().getUserId();
		Bundle attBundle= new Bundle();
		 if(infoImpl!= null){
			 attBundle.putString("content", infoImpl.daily_content);
			 attBundle.putInt("intent_from", 2);
			// Attachments are copied into a new ArrayList so they can go into the bundle as a
			// Serializable; with none, no "atts" key is written.
			ArrayList<Attachment> ats= new ArrayList<Attachment>();
			List<Attachment> atts = infoImpl.attachments;
			if(atts != null && atts.size()>0){
				for(Attachment at :atts){
					ats.add(at);
				}
				attBundle.putSerializable("atts", ats);
			}
		}
		contentFrg= new ContentFragment();
		contentFrg.setArguments(attBundle);
		 FragmentTransaction ft = fmanger.beginTransaction();
		  ft.replace(R.id.edittext_daily_content,contentFrg);
		  ft.commit();
	}
	private void initEvents()
	{
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				View focusView = getCurrentFocus(); 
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
				// Double-tap guard: while a task exists, further clicks are ignored.
				if (mSaveCommentTask == null) {
					mSaveCommentTask = new SaveDailyTask();
					
					DailyInfo daily=new DailyInfo();
					// Unlike the add screen, no attachment ids, avatar, user name or department
					// are sent, and a new comment has no create time set.
					daily.setType(TYPE_COMMENT);
					daily.setContent(contentFrg.getTextContent());
					daily.setUserId(commentToId);
					daily.setDailyDate(sDailyDate);
					daily.setCommentUserId(mUserId);
					
					// When editing, the original id and create time are kept so the server updates
					// that entry.
					if(infoImpl!=null){
						daily.setDailyId(infoImpl.daily_id);
						daily.setCreateTime(infoImpl.createTime);
					}
					
			        mSaveCommentTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, daily);
				}
			}
		});
	}
	@Override
	public void onContentChange() {
		 // Whitespace-only text disables save; non-empty text enables it only when canEdit is
		 // true.
		 if (contentFrg.getContentEditText().getText().toString().trim().length() == 0 ) {
	        	mButtonSave.setEnabled(false);
	        } else if(canEdit){
	        	mButtonSave.setEnabled(true);
	        }
	}
	
	private class SaveDailyTask extends AsyncTask<DailyInfo, Void, Boolean> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the task allows another save attempt after a cancel.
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
			// Cleared before branching so a failed save can be retried.
			mSaveCommentTask = null;
            mSavingProgress.setVisibility(View.GONE);
            if(result) {
    			mButtonSave.setText(R.string.str_save_success);
    			// After one second the activity finishes and then broadcasts the refresh action
    			// with type flag 0. The broadcast carries no entry, so the receiver has to reload.
    			mButtonSave.postDelayed(new Runnable() {
					@Override
					public void run() {
				        finish();
				        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);

						Intent intent	= new Intent("MOS_ACTION_OTHER_DAILY_REFLASH");
						intent.putExtra("FlAG_BROADCAST_TYPE", 0);
			        	sendBroadcast(intent);
					}
				}, 1000);
            }
            else {
            	// On failure the button returns to its idle state and a short failure toast is
            	// shown.
            	mButtonSave.setEnabled(true);
				mButtonSave.setText(R.string.button_save);
				mSavingProgress.setVisibility(View.GONE);
            	Toast.makeText(DailyAndPlanCommentActivity.this, R.string.str_save_failure, Toast.LENGTH_SHORT).show();
            }
		}

		@Override
		protected Boolean doInBackground(DailyInfo... params) {
			XmppManager xmppManager = XmppManager.getInstance();
			// If the connection is still not connected and authenticated after xmppPreExecute, the
			// task returns false.
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				DailyPacket packet = new DailyPacket();
				packet.setType(IQ.IqType.SET);
				packet.setDailies(params[0]);
				packet.setDailyId(params[0].getDailyId());
				
				// Registered before sending so the reply matching this packet id is caught even if
				// it arrives quickly.
				PacketCollector collector = connection.createPacketCollector(
						new PacketIDFilter(packet.getPacketID()));

				connection.sendPacket(packet);

				IQ response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				collector.cancel();
				// Success needs a non-error reply listing at least one daily; a null from a
				// timeout counts as failure, and any returned id is discarded.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					DailyPacket dailyResponsePacket = (DailyPacket) response;
					int size = dailyResponsePacket.getDailies() == null ? 0 : dailyResponsePacket.getDailies().size();
					return size > 0;
				}
			}
			return false;
		}
	}

}
