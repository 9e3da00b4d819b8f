/*
 * Runs a screen that either invites new members to a department or manages its existing members,
 * chosen by the intent's type extra. In manage mode, LoadSpaceEnterrpisesRosterTask loads the
 * roster in pages of ten into InviteEditMemberAdapter, and pull-to-refresh either reloads it or
 * appends to it. In invite mode, rows come from a phone-book picker, and a trailing add-button row
 * is kept in the list. Role choices go through DutysActivity and come back in onActivityResult.
 * Submitting validates the new rows and hands the list to UpdateRostertask, whose result arrives
 * in onUpdateRosterComplete. The header buttons switch between a normal state and a
 * delete-selection state by comparing their own label text.
 */
package com.cms.activity.activity_invite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.DutysActivity;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.tasks.LoadSpaceEnterrpisesRosterTask;
import com.cms.activity.utils.registtask.UpdateRostertask;
import com.cms.adapter.InviteEditMemberAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.PhoneBookInfo;
import com.cms.adapter.TreeViewNode;
import com.cms.adapter.bean.AdapterInviteMember;
import com.cms.adapter.bean.DepartInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.SerializableUtils;
import com.cms.common.ThreadUtils;
import com.cms.db.model.RoleInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserSectorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;

public class InviteMemberEditActivity extends BaseFragmentActivity implements
		UpdateRostertask.OnUpdateRosterListener, InviteEditMemberAdapter.OnSelectRoleListener {

	/**
	 * Role id that marks an invited row whose position has not been picked yet; checkAllData
	 * rejects any new row still holding it.
	 */
	public final static int ROLE_ID_CREATE = -1;
	public final static int INTENT_Manager = 1; //管理现有人员
	public final static String INTENT_TYPE = "intent_type";
	public static final String INTENT_EXTRA_POWER_ROLE = "INTENT_EXTRA_POWER_ROLE";
	/**
	 * Result codes of checkAllData, each mapped to a different message in the submit handler.
	 */
	private final int CHECKDATA_SUCCESS = 0;
	private final int CHECKDATA_ERROR = 1;
	private final int CHECKDATA_ERROR2 = 2;
	private final int CHECKDATA_ERROR3 = 3;
	private final int CHECKDATA_ERROR4 = 4;
	/**
	 * Account kinds returned by checkUserName and stored in each new row's userType.
	 */
	public static final int ACCOUNT_TYPE_NULL = 0;
	public static final int ACCOUNT_TYPE_EMAIL = 1;
	public static final int ACCOUNT_TYPE_PHONENUMBER = 2;
	private final int DELETE_MANAGER = 0;
	private final int DELETE_INVITE = 1;
	private UIHeaderBarView header;
	private Button submit_btn, headLastBtn;
	private ListView list_plv;
	private InviteEditMemberAdapter inviteMemberAdapter;
	private LinearLayout submit_ll;
	/**
	 * Compared only against INTENT_Manager, so any other value from the intent behaves as invite
	 * mode.
	 */
	private int type; //0:邀请成员 1：管理现有人员
	/**
	 * Only passed on to DutysActivity when a role is chosen.
	 */
	private int hasRolePower;
	private int departId;
	private TreeViewNode<DepartInfo> mRoot;
	private UpdateRostertask updateRostertask;
	private int defaultRoleId;
	private String defaultRoleName;
	LoadSpaceEnterrpisesRosterTask spaceRosterTask;
	private FixedPullToRefreshScrollView pullfresh_sv;
	private ProgressBar loading_progressbar;
	private ArrayList<DialogUtils.Menu> menus;
	private int adminId;
	/**
	 * Set before every roster load and cleared in the task's onFinish, so pulls made while a
	 * request is in flight are ignored.
	 */
	private boolean isLoading;
	/**
	 * Page size sent as usernums with each roster request.
	 */
	private int count = 10;
	/**
	 * Either "down" (clear the list and reload from the start) or "up" (append the next page);
	 * loadSpaceEnterrpisesRoster reads it.
	 */
	private String pullType = "down"; //上拉代表获取更多数据 下拉代表重新刷新数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitemember);
		// Must run before initView, because the adapter built there needs adminId from the stored
		// company record.
		GetCompanyInfo companyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		adminId = companyInfo.getAdmin();
		hasRolePower = getIntent().getIntExtra(INTENT_EXTRA_POWER_ROLE, 0);
		initView();
		initEvent();
	}
	
	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		headLastBtn = header.getButtonLast();
		submit_btn = (Button) findViewById(R.id.submit_btn);
		list_plv = (ListView) findViewById(R.id.list_plv);
		submit_ll = (LinearLayout) findViewById(R.id.submit_ll);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		pullfresh_sv = (FixedPullToRefreshScrollView) findViewById(R.id.pullfresh_sv);
		// Both pull directions are enabled here; invite mode turns pulling off again below.
		pullfresh_sv.setMode(PullToRefreshBase.Mode.BOTH);
		inviteMemberAdapter = new InviteEditMemberAdapter(this, this, adminId);
		mRoot = (TreeViewNode<DepartInfo>) getIntent().getSerializableExtra("INTENT_ROOT");
		departId = getIntent().getIntExtra("INTENT_DEPARTID", 0);
		
		type = getIntent().getIntExtra(INTENT_TYPE, 0);
		
		// Manage mode shows the submit bar at once and loads the roster. Invite mode starts with
		// only the add-button row and no pulling.
		if (type == INTENT_Manager) {
			submit_ll.setVisibility(View.VISIBLE);
			header.setTitle("管理现有人员");
			inviteMemberAdapter.setNoLoginName(false);
		}else {
			pullfresh_sv.setMode(PullToRefreshBase.Mode.DISABLED);
			AdapterInviteMember inviteMember = getAddButton();
			inviteMemberAdapter.add(inviteMember);
		}
		// Must follow the add-button insertion so that the row count it tests is already correct.
		setHeadLastBtnVisible();
		list_plv.setAdapter(inviteMemberAdapter);
		inviteMemberAdapter.setType(type);
		list_plv.setEmptyView(findViewById(R.id.tvEmpty));
		pullfresh_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FixedScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
				if (!isLoading) {
					pullType = "down";
					isLoading = true;
					loadSpaceEnterrpisesRoster();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
				if (!isLoading) {
					pullType = "up";
					isLoading = true;
					loadSpaceEnterrpisesRoster();
				}
			}
		});
		// The first page in manage mode is loaded straight away, with pullType still at its
		// default "down".
		if (type == INTENT_Manager) {
			isLoading = true;
			loadSpaceEnterrpisesRoster();
		}
	}
	
	/**
	 * Builds the paging query from departId, count and pullType, then runs the task on the shared
	 * pool. The callbacks run later and refill or extend the adapter's list.
	 */
	private void loadSpaceEnterrpisesRoster() {
		CorpSpaceEnterrpisesInfo spaceEnterrpisesInfo = new CorpSpaceEnterrpisesInfo();
		spaceEnterrpisesInfo.departid = departId;
		if (pullType.equals("down")){
			//下拉代表重新获取最新的数据刷新 
			inviteMemberAdapter.getList().clear();
			spaceEnterrpisesInfo.userminid = 0;
		}else {
			//上拉代表获取更多数据 
			spaceEnterrpisesInfo.userminid = getMinuserId();
		}
		spaceEnterrpisesInfo.usernums = count;
		
		spaceRosterTask = new LoadSpaceEnterrpisesRosterTask(this, new LoadSpaceEnterrpisesRosterTask.TaskCallBackListener() {
			
			@Override
			public void onFinish() {
				// Clears the in-flight guard and stops the refresh animation, so the user can pull
				// again.
				isLoading = false;
				loading_progressbar.setVisibility(View.GONE);
				if (pullfresh_sv != null) {
					pullfresh_sv.onRefreshComplete();
				}
			}
			
			int dataType = 0;
			@Override
			public void onEnterrpises(List<CorpSpaceEnterrpiseInfo> listData) {
			}
			
			@Override
			public void onUsers(List<PersonInfo> listData) {
				// Each returned person becomes a type-2 row that wraps a UserInfo. That UserInfo
				// has a single sector built from the person's role and this screen's departId;
				// onActivityResult later edits that sector.
				if (listData != null && listData.size() > 0) {
					for (PersonInfo info : listData) {
					    String name = info.getUserName();
					    // Lowercasing first means any casing of "admin" is also skipped, so
					    // administrator accounts never appear as editable rows.
					    name = name.toLowerCase();
					    if (name.equals("系统管理员") || name.equals("admin"))
					    {
					    	continue;
					    }
						UserInfo entUserInfo = new UserInfo();
						entUserInfo.setUserId(info.getUserId());
						entUserInfo.setUserName(info.getUserName());
						entUserInfo.setAvatar(info.getAvator());
						entUserInfo.setMobile(info.getMobile());
						entUserInfo.setEmail(info.getEmail());
						entUserInfo.roleId = info.getRoleId();
						entUserInfo.rolename = info.getRoleName();
						UserSectorInfo sectorInfo = new UserSectorInfo(entUserInfo.roleId, departId, true);
						List<UserSectorInfo> userSectorInfos = new ArrayList<UserSectorInfo>();
						userSectorInfos.add(sectorInfo);						
						entUserInfo.setSectors(userSectorInfos);
						AdapterInviteMember inviteMember = new AdapterInviteMember();
						inviteMember.type = 2;
						inviteMember.data = entUserInfo;
						inviteMember.userName = inviteMember.data.getUserName();
						inviteMember.userId = inviteMember.data.getUserId();
						inviteMember.rowid = info.rowid;
						if (inviteMember.data.getMobile() != null && !inviteMember.data.getMobile().equals("")) {
							inviteMember.loginName = inviteMember.data.getMobile();
						} else {
							inviteMember.loginName = inviteMember.data.getEmail();
						}
						inviteMember.roleName = inviteMember.data.rolename;
						inviteMemberAdapter.add(inviteMember);
					}
				}				
				inviteMemberAdapter.notifyDataSetChanged();
				// Rechecked after every page, because the row count decides whether the delete
				// button shows.
				setHeadLastBtnVisible();
			}
			
			@Override
			public void onCancel() {				
			}
		});
		spaceRosterTask.setQueryParams(spaceEnterrpisesInfo);
		spaceRosterTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Returns the largest rowid among the current rows, or 0 when the list is empty. For example,
	 * rowids 5, 12 and 9 give 12.
	 */
	private int getMinuserId() {
		int minuserid = 0;
		List<AdapterInviteMember> users = inviteMemberAdapter.getList();
		for (AdapterInviteMember member : users) {				
			minuserid = Math.max(minuserid, member.rowid);
		}
		return minuserid;
	}

	private void initEvent() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A prev label of "取消" means delete-selection mode is active, so this press leaves
				// that mode instead of leaving the screen.
				if (header.getButtonPrev().getText().equals("取消")) {
					resumeView();
				}else {
					if (type == INTENT_Manager) {
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}else {
						// In invite mode, leaving with pending rows asks for confirmation first.
						// An empty or null data list exits directly.
						ArrayList<AdapterInviteMember> fileAdapter = (ArrayList<AdapterInviteMember>) inviteMemberAdapter
								.getData();
						if (fileAdapter == null || fileAdapter.size() == 0) {
							finish();
							overridePendingTransition(R.anim.in_from_left_half,
									R.anim.out_of_right);
						}else {
							DialogTitleWithContent.getInstance("提示", "邀请信息尚未保存，确定要退出吗?",
									new DialogTitleWithContent.OnSubmitClickListener() {
										
										@Override
										public void onSubmitClick() {
											finish();
											overridePendingTransition(R.anim.in_from_left_half,
													R.anim.out_of_right);												
										}
									}).show(
											getSupportFragmentManager(),
											"showAlerDialogWhenUploadFile");
						}
					}
				}
			}
		});
		header.getButtonLast().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label doubles as state. "删除" enters selection mode and relabels the buttons,
				// and "确定" confirms the deletion and restores the normal header.
				if (header.getButtonLast().getText().equals("删除")) {
					header.getButtonLast().setText("确定");
					header.getButtonPrev().setText("取消");
					header.getButtonPrev().setBackgroundColor(getResources().getColor(R.color.transparent));
					inviteMemberAdapter.setIsCheckable(true);
					if (type != INTENT_Manager) {
						// Hides the trailing add-button row while rows are being chosen for
						// deletion.
						inviteMemberAdapter.setLastItemVisible(false);						
					}
					submit_ll.setVisibility(View.GONE);
					header.setTitle("删除成员");
				}else if (header.getButtonLast().getText().equals("确定")) {
					// The header is restored before the removal, and then onDeleteConfirmPress
					// rechecks the delete button against the reduced count.
					resumeView();
					onDeleteConfirmPress();
				}
			}
		});
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int checkData = checkAllData();
				if (checkData == CHECKDATA_SUCCESS) {
					if(inviteMemberAdapter != null){
						ArrayList<AdapterInviteMember> fileAdapter = (ArrayList<AdapterInviteMember>) inviteMemberAdapter
								.getData();
						if (fileAdapter == null || fileAdapter.size() == 0) {
							finish();
						}else {
							// The task is created once and reused on later submits. The root is
							// set again before each updateUsers call.
							if (updateRostertask == null) {
								updateRostertask = new UpdateRostertask(
										InviteMemberEditActivity.this,
										InviteMemberEditActivity.this);
							}
							updateRostertask.setRoot(mRoot);
							updateRostertask.updateUsers(fileAdapter, departId);
						}
					}	
				}else if (checkData == CHECKDATA_ERROR) {
					// Error code 1 covers both an empty name and an invalid account; the adapter
					// marks the rows itself rather than showing a toast.
					inviteMemberAdapter.setShowError(true);
				}else if (checkData == CHECKDATA_ERROR2) {
					Toast.makeText(InviteMemberEditActivity.this, "请选择职位", Toast.LENGTH_SHORT).show();
				}else if (checkData == CHECKDATA_ERROR3) {
					Toast.makeText(InviteMemberEditActivity.this, "您不可以重复添加自己", Toast.LENGTH_SHORT).show();
				}else if (checkData == CHECKDATA_ERROR4) {
					Toast.makeText(InviteMemberEditActivity.this, "姓名不能超过30", Toast.LENGTH_SHORT).show();
				}else {
					finish();
				}
			}
		});
	}
	
	/**
	 * The type-1 row the adapter draws as the "add" entry; it carries no user data.
	 */
	private AdapterInviteMember getAddButton() {
		AdapterInviteMember inviteMember = new AdapterInviteMember();
		inviteMember.type = 1;
		return inviteMember;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request 100 returns the picked phone-book contacts. Each becomes a type-0 row with
			// the contact name and phone number, and a new add-button row is appended after them.
			if (requestCode == 100){
				ArrayList<PhoneBookInfo> phones = (ArrayList<PhoneBookInfo>) data.getSerializableExtra("selectResult");
				if (phones != null && phones.size() > 0){
					List<AdapterInviteMember> adds = new ArrayList<AdapterInviteMember>();
					for (int i = 0; i < phones.size(); i++) {
						PhoneBookInfo phone = phones.get(i);
						AdapterInviteMember inviteMember = new AdapterInviteMember();
						inviteMember.loginName = phone.getPhoneNumber();
						inviteMember.type = 0;
						inviteMember.userName = phone.getContactName();
						adds.add(inviteMember);
					}
					inviteMemberAdapter.addAll(adds);
					AdapterInviteMember addButon = getAddButton();
					inviteMemberAdapter.add(addButon);
					inviteMemberAdapter.notifyDataSetChanged();
					submit_ll.setVisibility(View.VISIBLE);
					setHeadLastBtnVisible();
				}
			} else if (requestCode == 101) {
				
				// Request 101 comes from onSelectRole; an itemPosition of -1 means no row was
				// identified, so nothing changes.
				int itemPosition = data.getIntExtra("itemPosition", -1);
				if (itemPosition != -1) {
					RoleInfoImpl roleInfo = (RoleInfoImpl) data.getSerializableExtra("roleInfoImpl");
					AdapterInviteMember member = (AdapterInviteMember) inviteMemberAdapter.getItem(itemPosition);
					// The list view only holds on-screen children, so the adapter position is
					// offset by the first visible position. For example, position 7 with first
					// visible 5 gives child 2. An off-screen row gets no direct text update.
					View view = list_plv.getChildAt(itemPosition - list_plv.getFirstVisiblePosition());
					if (view != null) {
						TextView tv = (TextView)view.findViewById(R.id.tvDuty);
						tv.setText(roleInfo.getRoleName());
					}
					// Existing members (non-null data) also get their first sector updated and are
					// flagged isChangeDuty. New invitees only store the role name and id on the
					// row.
					if (member.data != null){						
						member.data.getSectors().get(0).setRoleId(roleInfo.getRoleId());
						member.data.getSectors().get(0).setRoleName(roleInfo.getRoleName());
						member.isChangeDuty = true;
						member.roleName = roleInfo.getRoleName();
						member.roleId = roleInfo.getRoleId();
					}else {						
						member.roleName = roleInfo.getRoleName();
						member.roleId = roleInfo.getRoleId();
					}
					submit_ll.setVisibility(View.VISIBLE);
				}
				
			}
		}
	}

	/**
	 * Validates only rows with null data, which are new invitees; existing members pass unchecked.
	 * The first failing row decides the result, and a null data list counts as success.
	 */
	private int checkAllData() {
		ArrayList<AdapterInviteMember> fileAdapter = (ArrayList<AdapterInviteMember>) inviteMemberAdapter
				.getData();
		if (fileAdapter != null) {
			AdapterInviteMember temp;
			int size = fileAdapter.size();
			for (int index = 0; index < size; index++) {
				temp = fileAdapter.get(index);
				if (temp.data == null) {// 增加
					if (TextUtils.isEmpty(temp.userName)) { // 姓名
						return CHECKDATA_ERROR;
					}
					
					// The account is checked before the self-invite test, so the equals call below
					// always has a non-null loginName.
					int userType = checkUserName(temp.loginName);
					
					if (userType == 0) {// 账号不是有效的邮箱或手机号
						return CHECKDATA_ERROR;
					}
					// Inviting the account currently logged into XmppManager is rejected.
					if (temp.loginName.equals(XmppManager
							.getInstance().getUsername())) {
						return CHECKDATA_ERROR3;
					}

					if (temp.userName.length() > 30) {
						return CHECKDATA_ERROR4;
					}

					// Stored only once the earlier checks pass, so rows that fail keep their
					// previous userType.
					temp.userType = userType;
					
					if (temp.roleId == ROLE_ID_CREATE) {// 职位
						return CHECKDATA_ERROR2;
					}
					
				}
			}
			return CHECKDATA_SUCCESS;
		}
		return CHECKDATA_SUCCESS;
	}
	
	private int checkUserName(String loginName) {
		int userType = 0;
		if (loginName != null) { 
			Pattern pattern_email = Pattern.compile("^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$");
			Matcher matcher_email = pattern_email.matcher(loginName);
			if (matcher_email.matches()) {
				userType = ACCOUNT_TYPE_EMAIL;
			}else {
				Pattern pattern_phone = Pattern.compile("^1\\d{10}$");
				Matcher matcher_phone = pattern_phone.matcher(loginName);
				if (matcher_phone.matches()) {
					userType = ACCOUNT_TYPE_PHONENUMBER;
				}
			}
		}
		return userType;
	}

	@Override
	public void onUpdateRosterComplete(RosterPacket resultPacket) {
		// A null packet is treated as a failed request. A repeat-member flag stops handling before
		// the IQ type is checked, and the screen stays open.
		if (resultPacket != null){
			
			if (resultPacket.isMemberRepeat()){
				Toast.makeText(InviteMemberEditActivity.this, "操作失败,不可以添加重复人员!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (resultPacket.getType() == IQ.IqType.ERROR) {
				Toast.makeText(InviteMemberEditActivity.this, resultPacket.getError().getMessage(), Toast.LENGTH_SHORT).show();
			}else {
				if (resultPacket.getUsers() == null || resultPacket.getUsers().size() ==0) {
					Toast.makeText(InviteMemberEditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("root_refresh_all_datas"));
					finish();
				}else { //重复用户返回
					// Duplicate users come back in the packet. Each one is joined as
					// "description:name," and the trailing comma is cut, so two users give
					// "d1:n1,d2:n2".
					StringBuilder sb = new StringBuilder();
					List<UserInfo> userList = resultPacket.getUsers();
					for (UserInfo userInfo : userList) {
						sb.append(userInfo.getDescription() + ":");						
						sb.append(userInfo.getUserName()).append(",");
					}
					String ret = sb.toString();
			        if (ret.length() > 0)
			        {
			            ret = ret.substring(0, ret.length() - 1);
			        }
					Toast.makeText(InviteMemberEditActivity.this, ret, Toast.LENGTH_SHORT).show();
					// Even with duplicates reported, the rest of the update is treated as done: a
					// refresh is broadcast and the screen closes.
					sendBroadcast(new Intent("root_refresh_all_datas"));
					finish();
				}
			}
		}else {
			Toast.makeText(InviteMemberEditActivity.this, "操作失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onSelectRole(TextView mDuty, final AdapterInviteMember data, final int itemPosition) {
		Intent intent = new Intent(InviteMemberEditActivity.this, DutysActivity.class);
		intent.putExtra("itemPosition", itemPosition);
		intent.putExtra("hasRolePower", hasRolePower);
		startActivityForResult(intent, 101);
	}
	
	@SuppressWarnings("unused")
	//取消
	private void onDeleteCancelPress() {
		inviteMemberAdapter.setIsCheckable(false);
	}

	//确定删除
	private void onDeleteConfirmPress() {
		// The adapter removes the rows that were checked in selection mode.
		inviteMemberAdapter.removeMembers();
		setHeadLastBtnVisible();
	}

	/**
	 * Hides the delete button when no real member rows remain. In invite mode one row is always
	 * the add button, so the threshold is 1; in manage mode it is 0.
	 */
	private void setHeadLastBtnVisible(){
		int num = 1;
		if (type == INTENT_Manager) {
			num = 0;
		}
		if (inviteMemberAdapter.getCount() == num) {
			headLastBtn.setVisibility(View.GONE);
		} else {
			headLastBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Restores the normal header: "删除" on the right, the back arrow on the left, checkboxes off,
	 * the add-button row shown again in invite mode, and the submit bar visible.
	 */
	private void resumeView() {
		header.getButtonLast().setText("删除");
		header.getButtonPrev().setText("");
		header.getButtonPrev().setBackgroundResource(R.drawable.arrow_left_selector);
		inviteMemberAdapter.setIsCheckable(false);
		if (type != INTENT_Manager) {
			inviteMemberAdapter.setLastItemVisible(true);						
		}
		submit_ll.setVisibility(View.VISIBLE);
		if (type == INTENT_Manager) {
			header.setTitle("现有人员管理");
		}else {
			header.setTitle("邀请成员");
		}
	}

	@Override
	public void onAddRole() {
		submit_ll.setVisibility(View.VISIBLE);
		setHeadLastBtnVisible();
	}

	@Override
	public void onBackPressed() {
		// Mirrors the header back button's normal-state branch: manage mode always leaves, and
		// invite mode asks for confirmation when rows are pending.
		if (type == INTENT_Manager) {
			super.onBackPressed();
		}else {
			ArrayList<AdapterInviteMember> fileAdapter = (ArrayList<AdapterInviteMember>) inviteMemberAdapter
					.getData();
			if (fileAdapter == null || fileAdapter.size() == 0) {
					super.onBackPressed();
			}else {
				DialogTitleWithContent.getInstance("提示", "邀请信息尚未保存，确定要退出吗?",
						new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								finish();
								overridePendingTransition(
										R.anim.in_from_left_half,
										R.anim.out_of_right);

							}
						}).show(getSupportFragmentManager(),
						"showAlerDialogWhenUploadFile");
			}
		}
	}
}
