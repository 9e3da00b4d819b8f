/*
 * Shows one society's details and lets the viewer join, add members or review join requests.
 * onCreate reads the society from the intent and starts a detail task. Its callback,
 * onSocietyDetailGetComplete, binds and fills the views and, once per load, starts the
 * applying-count task. Notifications about this society and the "society_change" broadcast rerun
 * the detail load, and the hasLoadRegisterNum flag decides whether the applying count is fetched
 * again. The add-member, join and state-change tasks report back through listeners that update the
 * member count or the join button.
 */
package com.cms.activity.activity_society;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.utils.societytask.SocietyAddMemberTask;
import com.cms.activity.utils.societytask.SocietyApplyingJoinNumTask;
import com.cms.activity.utils.societytask.SocietyGetDetailTask;
import com.cms.activity.utils.societytask.SocietyUserStateTask;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SocietyInfoImpl;
import com.cms.db.model.enums.EnumSocietyUserState;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SocietyInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.util.ArrayList;

/**
 * 社团详情
 * 
 * 
 */
public class SocietyDetailActivity extends SocietyBaseActivity implements
		SocietyGetDetailTask.OnGetCompleteListener,
		SocietyApplyingJoinNumTask.OnGetApplyingNumCompleteListener,
		SocietyAddMemberTask.OnAddMemberCompleteListener, View.OnClickListener {

	/**
	 * Key of the SocietyInfo extra; its society id is what onCreate, handleNotification and
	 * UpdateNoiticeCountTask read from the intent.
	 */
	public final static String SOCIETY = "society";
	public final static String SOCIETY_USER = "society_user";
	/**
	 * When this boolean extra is true, the join button is hidden, tvMember is shown instead of
	 * tvMember_no_oauth, and tapping the member row opens the member list.
	 */
	public final static String SOCIETY_NO_NEED_SHOW_JOIN = "notshowjoin";
	/**
	 * Request code for the user picker started from tvAddMemebers, matched again in
	 * onActivityResult.
	 */
	public final static int ADDMEMBER_REQUEST = 100;

	private UIHeaderBarView header;

	/**
	 * Read from the "ismanager" extra; a value of 1 grants the edit and add-member controls
	 * through hasPower even when the user is not the master.
	 */
	private int isManager;

	/**
	 * Latest society from the detail task; stays null until onSocietyDetailGetComplete first
	 * receives a result.
	 */
	private SocietyInfoImpl societyInfoImpl;

	private SocietyGetDetailTask societyGetDetailTask;
	private SocietyApplyingJoinNumTask societyApplyingJoinNumTask;
	private SocietyAddMemberTask societyAddMemberTask;

	private View divider,dividerJoin;

	private TextView tvClassification;
	private TextView tvPresident;
	private TextView tvInstruction;
	private TextView tvMember;
	private LinearLayout llSeeMember;
	private TextView tvAddMemebers;
	private TextView tvExamine;
	private TextView tvApplyingNum;
	private LinearLayout managerLayout;

	private TextView tvMember_no_oauth;

	private TextView tvJoin;
	private ScrollView root_sv;
	
	/**
	 * Number of people picked in the last add-member round, added to the loaded member count when
	 * the add succeeds.
	 */
	private int addMemberNum;
	
	private SocietyUserStateTask societyUserStateTask; 
	
	/**
	 * Set once the applying-count task has been started for the current load, so repeated detail
	 * callbacks do not fetch it again; cleared when a notification or an examine broadcast asks
	 * for a refresh.
	 */
	private boolean hasLoadRegisterNum = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_detail);

		root_sv = (ScrollView) findViewById(R.id.root_sv);
		// Hidden until the detail arrives and initView shows it, so unfilled fields are not
		// displayed.
		root_sv.setVisibility(View.GONE);

		isManager = this.getIntent().getIntExtra("ismanager", 0);

		IntentFilter filter = new IntentFilter("society_change");
		// Listens for "society_change", which SocietyExamineMemberActivity sends when it is
		// destroyed, to reload the detail.
		registerReceiver(receiver, filter);

		// Without the SOCIETY extra no detail load starts, and the content stays hidden.
		if (getIntent().getSerializableExtra(SOCIETY) != null) {
			societyGetDetailTask = new SocietyGetDetailTask(this, this);
			societyGetDetailTask.execute(((SocietyInfo) getIntent()
					.getSerializableExtra(SOCIETY)).getSocietyid());
		}

		// Runs the notification update on the shared thread pool rather than the main thread.
		new UpdateNoiticeCountTask().executeOnExecutor(
				ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Fills the views from society and wires their click listeners; initView must run first
	 * because it looks up every view used here.
	 */
	private void initEvent(SocietyInfoImpl society) {
		// Users with power get the add-member row; other users lose both the row and its divider.
		if (hasPower()) {
			managerLayout.setVisibility(View.VISIBLE);
			tvAddMemebers.setOnClickListener(this);
		} else {
			managerLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		tvClassification.setText(society.getType());
		tvPresident.setText(society.getMasterName());
		// A null or blank description hides the text view rather than leaving an empty line.
		if (society.getSocietydescription() == null
				|| society.getSocietydescription().trim().equals(""))
			tvInstruction.setVisibility(View.GONE);
		else
			tvInstruction.setText(society.getSocietydescription());
		// Both member-count views get the same text, e.g. a count of 12 gives "共12人"; initView
		// decides which one is visible.
		tvMember.setText(String.format("共%s人", society.getUsernums()));
		tvMember_no_oauth.setText(String.format("共%s人", society.getUsernums()));
		// The count badge and the review entry appear together only when at least one application
		// is pending; 0 hides both.
		if (society.getApplyingNum() != 0) {
			tvExamine.setVisibility(View.VISIBLE);
			tvApplyingNum.setVisibility(View.VISIBLE);
			tvApplyingNum.setText("" + society.getApplyingNum());

		} else {
			tvApplyingNum.setVisibility(View.GONE);
			tvExamine.setVisibility(View.GONE);
		}
		tvExamine.setOnClickListener(this);
		llSeeMember.setOnClickListener(this);
		tvJoin.setOnClickListener(this);

		if (!getIntent().getBooleanExtra(SOCIETY_NO_NEED_SHOW_JOIN, false)) {
			initTVJoin();
		} else {
			tvJoin.setVisibility(View.GONE);
			dividerJoin.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets the join button from the global BaseApplication.societyUserInfo. States 1 and 3 hide it
	 * for the society master and otherwise offer reapplying or joining in green. State 2 offers
	 * reapplying with the plain background, and state 4 hides it. With no user info it offers
	 * joining.
	 */
	private void initTVJoin() {
		SocietyUserInfo info = BaseApplication.societyUserInfo;
		if (info != null) {
			int state = info.getUserstate();
			switch (state) {
			case 1: {
				if (societyInfoImpl.getMaster() 
						== XmppManager.getInstance().getUserId()) {
					tvJoin.setVisibility(View.GONE);
					dividerJoin.setVisibility(View.GONE);
				} else {
					tvJoin.setText("再次申请");
					tvJoin.setBackgroundResource(R.drawable.button_selector_green);
				}
				break;
			}
			case 2: {
				tvJoin.setText("再次申请");
				tvJoin.setBackgroundResource(R.drawable.button_selector);
				break;
			}
			case 3: {
				if (societyInfoImpl.getMaster() == 
						XmppManager.getInstance().getUserId()) {
					tvJoin.setVisibility(View.GONE);
					dividerJoin.setVisibility(View.GONE);
				} else {
					tvJoin.setText("申请加入");
					tvJoin.setBackgroundResource(R.drawable.button_selector_green);
				}
				break;
			}
			case 4: {
				tvJoin.setVisibility(View.GONE);
				dividerJoin.setVisibility(View.GONE);
				break;
			}
			// Unlisted states leave the text and visibility from the layout unchanged.
			default:
				break;
			}
		} else {
			tvJoin.setText("申请加入");
			tvJoin.setBackgroundResource(R.drawable.button_selector_green);
		}
	}

	/**
	 * Shows the content, wires the header and looks up the child views; it runs on every
	 * successful detail load, so lookups and listeners are redone each time.
	 */
	private void initView() {
		root_sv.setVisibility(View.VISIBLE);
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		if (societyInfoImpl != null) {
			header.setTitle(societyInfoImpl.getSocietyname());
		}
		// Only users with power see the next button, which opens SocietyCreateActivity with the
		// current society under the SOCIETY key.
		if (hasPower()) {
			header.getButtonNext().setVisibility(View.VISIBLE);
			header.getButtonNext().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (societyInfoImpl != null) {
						Intent intent = new Intent(SocietyDetailActivity.this,
								SocietyCreateActivity.class);
						intent.putExtra(SOCIETY,
								societyInfoImpl);
						startActivity(intent);
					}
				}
			});

		} else {
			header.getButtonNext().setVisibility(View.GONE);
		}
		header.getButtonLast().setVisibility(View.GONE);

		tvClassification = (TextView) findViewById(R.id.tvClassification);
		tvPresident = (TextView) findViewById(R.id.tvPresident);
		tvInstruction = (TextView) findViewById(R.id.tvInstruction);
		tvMember = (TextView) findViewById(R.id.tvMember);
		tvMember_no_oauth = (TextView) findViewById(R.id.tvMember_no_oauth);
		managerLayout = (LinearLayout) findViewById(R.id.managerLayout);
		tvAddMemebers = (TextView) findViewById(R.id.tvAddMemebers);
		tvExamine = (TextView) findViewById(R.id.tvExamine);
		tvApplyingNum = (TextView) findViewById(R.id.tvApplyingNum);
		llSeeMember = (LinearLayout) findViewById(R.id.llSeeMember);
		divider = findViewById(R.id.divider);
		tvJoin = (TextView) findViewById(R.id.tvJoin);
		dividerJoin = findViewById(R.id.divider1);
		// Picks which of the two member-count views is shown, using the same extra that hides the
		// join button.
		if (getIntent().getBooleanExtra(SOCIETY_NO_NEED_SHOW_JOIN, false)) {
			tvMember_no_oauth.setVisibility(View.GONE);
			tvMember.setVisibility(View.VISIBLE);
		} else {
			tvMember.setVisibility(View.GONE);
			tvMember_no_oauth.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reloads the detail when an edit or member-change operation names this society's id, and
	 * closes the screen when this society is deleted; operation names are matched
	 * case-insensitively, and other operations only reach the base handler.
	 */
	@Override
	protected void handleNotification(NotificationInfoImpl info) {
		super.handleNotification(info);
		String operation = info.getJsonMessage().getOperate();
		if ("EditSociety".equalsIgnoreCase(operation)
				|| "EditSocietyByUser".equalsIgnoreCase(operation)
				|| "CreateSocietyUser".equalsIgnoreCase(operation)
				|| "ChangeSocietyUserState".equalsIgnoreCase(operation)
				|| "ChangeSocietyUserType".equalsIgnoreCase(operation)) {
			if (getIntent().getSerializableExtra(SOCIETY) != null
					&& info.getDataId() == ((SocietyInfo) getIntent()
							.getSerializableExtra(SOCIETY)).getSocietyid()) {
				
				// Cleared so that the reload also refetches the applying count.
				hasLoadRegisterNum = false;
				
				societyGetDetailTask = new SocietyGetDetailTask(this, this);
				societyGetDetailTask.execute(((SocietyInfo) getIntent()
						.getSerializableExtra(SOCIETY)).getSocietyid());
			}
		} else if ("DelSociety".equalsIgnoreCase(operation)) {
			if (getIntent().getSerializableExtra(SOCIETY) != null
					&& info.getDataId() == ((SocietyInfo) getIntent()
							.getSerializableExtra(SOCIETY)).getSocietyid()) {
				finish();
			}

		}
	}

	/**
	 * Callback of the detail task. A non-zero applying count already held is copied onto the new
	 * result, so a reload keeps the badge until the count task reports; e.g. 3 pending stays 3. A
	 * null result leaves the views untouched but still sets societyInfoImpl to null.
	 */
	@Override
	public void onSocietyDetailGetComplete(SocietyInfoImpl result) {

		if (societyInfoImpl != null && result != null) {
			if (societyInfoImpl.getApplyingNum() != 0) {
				result.setApplyingNum(societyInfoImpl.getApplyingNum());
			}
		}
		societyInfoImpl = result;

		if (result != null) {
			initView();
			initEvent(result);
			header.setTitle(societyInfoImpl.getSocietyname());
			
			// Starts the applying-count fetch once per load; its result arrives in
			// onGetApplyingNumComplete.
			if(!hasLoadRegisterNum){
				if(societyApplyingJoinNumTask == null){
					societyApplyingJoinNumTask = new SocietyApplyingJoinNumTask(this);
				}
				societyApplyingJoinNumTask.execute(societyInfoImpl.getSocietyid());	
				
				hasLoadRegisterNum = true;
			}			
			
		}
	}

	@Override
	public void onGetApplyingNumComplete(int num) {
		if (num > 0) {
			societyInfoImpl.setApplyingNum(num);
			tvApplyingNum.setVisibility(View.VISIBLE);
			tvApplyingNum.setText("" + num);
			tvExamine.setVisibility(View.VISIBLE);
		} else {
			tvApplyingNum.setVisibility(View.GONE);
			tvExamine.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the user picker. A non-empty selection becomes an add-member task, and an empty
	 * selection does nothing. A result with no data shows a toast saying nobody was added.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADDMEMBER_REQUEST && data != null) {
			ArrayList<PersonInfo> person = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			// Recorded before the task starts so onAddMemberComplete can add it to the count; a
			// null list counts as 0.
			addMemberNum = person == null ? 0 : person.size();
			
			if (person != null && person.size() > 0) {
				
				
				societyAddMemberTask = new SocietyAddMemberTask(this, this);
				societyAddMemberTask.execute(convertToUserInfo(person));
				
			}
		}	
		if (requestCode == ADDMEMBER_REQUEST && data == null) {
			Toast.makeText(SocietyDetailActivity.this, "未添加任何成员", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only tvMember is updated, to the loaded count plus those just added; e.g. 10 members and 3
	 * picked shows "共13人". societyInfoImpl is not changed, so a later reload replaces this text.
	 */
	@Override
	public void onAddMemberComplete(boolean isSuccess) {
		Toast.makeText(SocietyDetailActivity.this,
				isSuccess ? "添加成功" : "添加失败", Toast.LENGTH_SHORT).show();

		if (isSuccess) {
			tvMember.setText(String.format("共%s人", addMemberNum
					+ societyInfoImpl.getUsernums()));
		}
	}

	/**
	 * Cancels the tasks that may still call back into this activity before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		if (societyApplyingJoinNumTask != null) {
			societyApplyingJoinNumTask.cancleTask();
		}

		if (societyGetDetailTask != null) {
			societyGetDetailTask.cancleTask();
		}

		if (societyUserStateTask != null) {
			societyUserStateTask.cancleTastk();
		}

		super.onDestroy();
	}

	/**
	 * On "society_change", the examine flag triggers a server fetch and re-arms the applying-count
	 * fetch; without the flag, the local copy is reread. Both paths take the id from
	 * societyInfoImpl.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (societyGetDetailTask == null) {
				societyGetDetailTask = new SocietyGetDetailTask(
						SocietyDetailActivity.this, SocietyDetailActivity.this);
			}
			if (intent.getBooleanExtra(SocietyExamineMemberActivity.SOCIETY_EXAMINE,
					false)) {
				hasLoadRegisterNum = false;
				societyGetDetailTask.getRemoteSociety(societyInfoImpl
						.getSocietyid());
			} else {
				societyGetDetailTask.getLoaclSociety(societyInfoImpl
						.getSocietyid());
			}
		}
	};

	/**
	 * Calls the notification provider's updateNotification with 17, the society id from the
	 * SOCIETY extra and 1; it returns nothing and has no post-execute step.
	 */
	private class UpdateNoiticeCountTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			INotificationProvider inotificationProvider = DBHelper.getInstance()
					.getProvider(INotificationProvider.class);
			inotificationProvider.updateNotification(
					17,
					((SocietyInfo) getIntent()
							.getSerializableExtra(SocietyDetailActivity.SOCIETY)).getSocietyid(),
					1);
			return null;
		}

	}

	/**
	 * Turns picked people into membership records for this society, each with state
	 * EnumSocietyUserState.joined and user type 1, in the picker's order.
	 */
	private ArrayList<SocietyUserInfo> convertToUserInfo(ArrayList<PersonInfo> person) {
		int societyId = societyInfoImpl.getSocietyid();
		ArrayList<SocietyUserInfo> userInfoList = new ArrayList<SocietyUserInfo>();
		//将选中的成员转换为SocietyUserInfo类型
		for (PersonInfo checked : person) {
			SocietyUserInfo userInfo = new SocietyUserInfo();
			userInfo.setSocietyid(societyId);
			userInfo.setUserid(checked.getUserId());
			userInfo.setUserstate(EnumSocietyUserState.joined.getValue());
			userInfo.setUsertype(1);
			userInfoList.add(userInfo);
		}
		return userInfoList;
	}

	/**
	 * True when the ismanager extra was 1 or the current user is the society master; it reads
	 * societyInfoImpl, so it is meaningful only after a detail has loaded.
	 */
	private boolean hasPower() {
		return isManager == 1 || societyInfoImpl.getMaster() == 
				XmppManager.getInstance().getUserId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSeeMember:
			// The member list opens only when the no-join extra is set; otherwise the tap does
			// nothing.
			if(getIntent().getBooleanExtra(SOCIETY_NO_NEED_SHOW_JOIN, false)){
				Intent intentMember = new Intent(this, SocietyMemberActivity.class);
				intentMember.putExtra("society_id", societyInfoImpl.getSocietyid());
				intentMember.putExtra("ismanager", hasPower());
				startActivity(intentMember);
			}
			break;
		case R.id.tvAddMemebers:
			Intent intentAddMember = new Intent(this, SelectUserActivity.class);
			intentAddMember.putExtra("ARGUMENTS_SELECTUSER_TITLE", "添加社团成员");
			intentAddMember.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
			startActivityForResult(intentAddMember, ADDMEMBER_REQUEST);
			break;
		case R.id.tvExamine:
			Intent intentExamin = new Intent(SocietyDetailActivity.this,
					SocietyExamineMemberActivity.class);
			intentExamin.putExtra(SocietyExamineMemberActivity.SOCIETY_ID,
					societyInfoImpl.getSocietyid());
			startActivity(intentExamin);
			break;
		// A user in state 1 gets a state-change request; any other state, or no user info, gets a
		// join request.
		case R.id.tvJoin:
			SocietyUserInfo info = BaseApplication.societyUserInfo;
			if (info != null && info.getUserstate() == 1) {
				editState();
			} else {
				addMember();
			}
			break;
		}
		
	}
	
	/**
	 * Sends the current user's membership for this society with state 1. On success the join
	 * button shows reapplying with the green background, and a toast reports either outcome.
	 */
	private void editState(){
		SocietyUserInfo user = new SocietyUserInfo();
		user.setUserid(XmppManager.getInstance().getUserId());
		user.setSocietyid(societyInfoImpl.getSocietyid());
		user.setUserstate(1);
		
		societyUserStateTask = new SocietyUserStateTask(SocietyDetailActivity.this,
				new SocietyUserStateTask.OnStateChangeCompleteListener() {
					
					@Override
					public void onStateChangedComplete(boolean isChanged) {
						if(isChanged){
							tvJoin.setText("再次申请");
							tvJoin.setBackgroundResource(R.drawable.button_selector_green);
						}
						Toast.makeText(SocietyDetailActivity.this, isChanged ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
					}
				});
		
		societyUserStateTask.execute(user);
	}
	
	/**
	 * Builds a one-element list holding the current user with state 1 and type 1. It sends the
	 * list through a fresh add-member task with its own listener, so this join path never reaches
	 * the activity's onAddMemberComplete or changes the member count.
	 */
	private void addMember(){
		SocietyUserInfo user = new SocietyUserInfo();
		user.setUserid(XmppManager.getInstance().getUserId());
		user.setSocietyid(societyInfoImpl.getSocietyid());
		user.setUserstate(1);
		user.setUsertype(1);
		ArrayList<SocietyUserInfo> userList = new ArrayList<SocietyUserInfo>(1);
		userList.add(user);
		
		societyAddMemberTask = new SocietyAddMemberTask(SocietyDetailActivity.this,
				new SocietyAddMemberTask.OnAddMemberCompleteListener() {
					
					@Override
					public void onAddMemberComplete(boolean isSuccess) {
						if(isSuccess){
							tvJoin.setText("再次申请");
							tvJoin.setBackgroundResource(R.drawable.button_selector_green);
						}
						
						Toast.makeText(SocietyDetailActivity.this, isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
					}
				});
		
		societyAddMemberTask.execute(userList);
	}

	@Override
	protected int getSocietyId() {
		return societyInfoImpl == null ? 0 : societyInfoImpl.getSocietyid();
	}

}
