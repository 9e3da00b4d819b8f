/*
 * Shows the organization's department tree in an editable list, in one of two modes set by
 * argument_type: 2 edits departments (add, rename, delete) and 3 manages and invites members. On
 * each resume LoadRostertask loads the roster; its callback runs GetLocalDeparWithPeopletask,
 * which builds the local tree and hands the root node to DepartmentTreeEditAdapter. The adapter
 * reports taps and edits back through OnCreateDepart; edits are forwarded to one shared
 * UpdateRostertask, and a successful update reloads the roster and sends the
 * "root_refresh_all_datas" broadcast. Invitations go through role selection in DutysActivity and a
 * verification dialog, then either open InviteQRCodeActivity or fetch a link with InviteLinkTask
 * that is shared according to inviteType.
 */
package com.cms.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cms.activity.DutysActivity;
import com.cms.activity.R;
import com.cms.activity.activity_invite.InviteMemberEditActivity;
import com.cms.activity.activity_invite.InviteQRCodeActivity;
import com.cms.activity.utils.invitetask.InviteLinkTask;
import com.cms.activity.utils.registtask.GetLocalDeparWithPeopletask;
import com.cms.activity.utils.registtask.LoadRostertask;
import com.cms.activity.utils.registtask.UpdateRostertask;
import com.cms.activity.wxapi.WXEntryActivity;
import com.cms.adapter.DepartmentTreeEditAdapter;
import com.cms.adapter.TreeViewNode;
import com.cms.adapter.bean.DepartInfo;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.QQShareUtils;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.dialogfragment.DialogInviteVerfiy;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 编辑部门
 */
public class EditDepartFragment extends Fragment implements
		GetLocalDeparWithPeopletask.OnGetLocalDepartListener,
		LoadRostertask.OnLoadRosterListener,
		DepartmentTreeEditAdapter.OnCreateDepart,
		UpdateRostertask.OnUpdateRosterListener,
		InviteLinkTask.OnInviteLinkCompleteListener {

	/**
	 * Shows the flattened department tree; pulling is disabled in initData, so it is refreshed
	 * only by onResume and by completed updates.
	 */
	private PullToRefreshSwipeMenuListView listOrganization;

	/**
	 * Created on the first roster result and reused afterwards; whether it already exists decides
	 * if the tree is built expanded (first time) or not.
	 */
	private GetLocalDeparWithPeopletask getLocalDeparWithPeopletask;

	private LoadRostertask loadRostertask;

	private UpdateRostertask updateRostertask;

	private DepartmentTreeEditAdapter treeAdapter;

	private Button btnSave;

	/**
	 * Root department id as text; it starts as "0" and is replaced from the root node each time a
	 * tree arrives.
	 */
	private String rootId = "0";

	/**
	 * Counter for ids of newly added departments; addDepart pre-increments it, so the first new
	 * department in a fragment instance gets 1.
	 */
	private int departId = 0;

	/**
	 * Mode read from argument_type in onCreateView: 2 for department editing, 3 for members; it
	 * picks the menus, the guide layer and the adapter type.
	 */
	private int type;

	/**
	 * Extra keys shared with InviteMemberEditActivity for the department id, its current and
	 * pending members, and the root node.
	 */
	public static final String INTENT_DEPARTID = "INTENT_DEPARTID";

	public static final String INTENT_MEMBERS_ORIGIN = "intent_members_origin";

	public static final String INTENT_ROOT = "INTENT_ROOT";

	public static final String INTENT_MEMBERS = "intent_members";

	/** 选中的节点 */
	private TreeViewNode<DepartInfo> inviteInfo;

	/** 添加的部门组合对象 */
	private DepartInfo departAddMember;

	/** 权限角色标识 */
	private int hasRolePower;
	/** 人员邀请标识 */
	private int hasUserInvitePower;
	/** 成员管理标识 */
	private int hasUserPower;

	/** 邀请类型：0：无，1：QQ，2：微信，3：二维码 */
	private int inviteType = 0;

	/** 邀请类型：1：QQ，2：微信，3：二维码 */
	private final int INVITE_TYPE_QQ = 1, INVITE_TYPE_WEIXIN = 2,
			INVITE_TYPE_QRCode = 3;

	/**
	 * Read in onCreate; when true the member menu omits the invite entry.
	 */
	private boolean isPersonalVersion;

	/**
	 * Factory for department-editing mode; no power flags are put in the bundle, so onCreate reads
	 * each of them as 0.
	 */
	public static EditDepartFragment getInstanceEditDepart() {

		EditDepartFragment instanceEdit = new EditDepartFragment();
		Bundle data = new Bundle();

		data.putInt("argument_type", 2);

		instanceEdit.setArguments(data);

		return instanceEdit;
	}

	/**
	 * Factory for member mode; the three flags are later compared with 1 to decide which menu
	 * entries appear.
	 */
	public static EditDepartFragment getInstanceEditInviteMember(
			int hasUserInvitePower, int hasUserPower, int hasRolePower) {

		EditDepartFragment instanceEdit = new EditDepartFragment();
		Bundle data = new Bundle();

		data.putInt("argument_type", 3);

		// The powers are placed in the arguments bundle alongside argument_type.
		data.putInt("argument_has_role_power", hasRolePower);
		data.putInt("argument_has_user_invite_power", hasUserInvitePower);
		data.putInt("argument_has_user_power", hasUserPower);

		instanceEdit.setArguments(data);

		return instanceEdit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();

		super.onCreate(savedInstanceState);

		// Arguments are null only when the fragment is made without a factory; the power flags
		// then keep their default 0.
		Bundle args = getArguments();
		if (args != null) {
			hasRolePower = args.getInt("argument_has_role_power");
			hasUserInvitePower = args.getInt("argument_has_user_invite_power");
			hasUserPower = args.getInt("argument_has_user_power");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_edit_organization,
				null, false);

		// Must be read before initView, because showOperationGuide, called from there, branches on
		// type; initData also passes it to the adapter.
		type = getArguments().getInt("argument_type");

		initView(rootView);

		initEvent();

		initData();

		return rootView;
	}

	@Override
	public void onResume() {
		// Reloads the roster on every resume, so data changed in a started activity appears on
		// return; treeAdapter already exists because onCreateView runs before onResume.
		loadRoster();
		super.onResume();
	}

	private void initView(View view) {

		listOrganization = (PullToRefreshSwipeMenuListView) view
				.findViewById(R.id.listOrganization);

		btnSave = (Button) view.findViewById(R.id.btnSave);

		ivOperationGuideDepart = (ImageView) view
				.findViewById(R.id.ivOperationGuideDepart);
		guideContainerDepart = (LinearLayout) view
				.findViewById(R.id.guideContainerDepart);
		ivOperationGuideMember = (ImageView) view
				.findViewById(R.id.ivOperationGuideMember);
		guideContainerMember = (LinearLayout) view
				.findViewById(R.id.guideContainerMember);
		// Runs after the four guide views above are found and after type has been read.
		showOperationGuide();
	}

	private void initEvent() {

		listOrganization.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The code treats list positions as one higher than adapter indexes: tapping the
				// first tree row (position 1) expands node 0.
				treeAdapter.expandNode(position - 1);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private void initData() {

		// Pulling is disabled; reloads come only from onResume and onUpdateRosterComplete.
		listOrganization.setMode(PullToRefreshBase.Mode.DISABLED);

		// Passing this as the OnCreateDepart listener makes the adapter's row menus and edits call
		// back into this fragment.
		treeAdapter = new DepartmentTreeEditAdapter(getActivity(), this);

		treeAdapter.setSelectedBackgroundResId(R.color.common_blue_title_bg);
		treeAdapter.setSelectedTextColorResId(R.color.white);
		treeAdapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
		treeAdapter
				.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
		treeAdapter
				.setUnselectedBackgroundResId(R.drawable.organization_item_bg);

		treeAdapter.setType(type);
		// One task serves every add, rename and delete; its results arrive in
		// onUpdateRosterComplete.
		updateRostertask = new UpdateRostertask(getActivity(), this);
	}

	/**
	 * True only for the first loadRoster call; the flag is passed to the task and then cleared.
	 */
	private boolean isfirstload = true;

	private void loadRoster() {

		// Records which nodes are expanded before the reload replaces the tree data.
		treeAdapter.saveExpandNode();

		// A new task is made for each load and replaces the old reference, so onDestroy cancels
		// only the most recent one.
		loadRostertask = new LoadRostertask(getActivity(), this);
		loadRostertask.setIsfirstload(isfirstload);
		loadRostertask.execute();
		isfirstload = false;
	}

	/**
	 * 添加部门
	 * 
	 * @param position
	 *            :父部门在列表中的位置
	 */
	private void addDepart(final int position) {
		// The dialog title names the parent department the child is added under.
		String title = "添加子部门("
				+ treeAdapter.getItem(position).getDescription() + ")";
		DialogWithContent.getInstance(title, "",
				new DialogWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(String content) {

						// Checks run in order: not empty, at most 15 characters, then no sibling
						// under this parent with the same name; a 16-character name is rejected
						// before the duplicate check.
						if (!Util.isNullOrEmpty(content)) {
							if (content.length() > 15) {
								Toast.makeText(getActivity(), "部门名称长度不能超过15", Toast.LENGTH_SHORT)
										.show();
							} else {
								if (treeAdapter
										.hasSameDepartNameInChildDeparts(
												position, content)) {
									Toast.makeText(getActivity(), "添加失败，部门名称已存在!", Toast.LENGTH_SHORT)
											.show();
								} else {
									// The adapter receives the next local id from departId
									// together with the new name.
									treeAdapter.addDepart(position,
											++departId, content);
								}
							}

						} else {
							Toast.makeText(getActivity(), "部门名称不能为空", Toast.LENGTH_SHORT)
									.show();
						}

					}
				}).show(getFragmentManager(), "deletedepart");

	}

	/** 删除部门 */
	private void deleteDepart(final int position) {
		// The adapter decides whether the department may be deleted; confirming calls
		// onDeleteDepart directly with the node, which sends it to UpdateRostertask.
		if (checkDepart(position)) {
			DialogTitleWithContent.getInstance("提示", "确定要删除该部门吗？",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							onDeleteDepart(treeAdapter.getItem(position));
						}
					}).show(getFragmentManager(), "deletedepart");
		} else {
			Toast.makeText(getActivity(), "该部门不为空,不能删除", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 邀请成员
	 * 
	 * @param positon
	 *            :部门在列表中的位置
	 */
	private void inviteMember(int positon) {

		// The chosen department is kept in departAddMember while the member editor is open.
		departAddMember = treeAdapter.getItem(positon).getData();

		Intent intent = new Intent(getActivity(),
				InviteMemberEditActivity.class);
		intent.putExtra("INTENT_EXTRA_POWER_ROLE", hasRolePower);
		
		// Pending invited members are passed only when the department has any.
		if (departAddMember.inviteMember != null) {
			intent.putExtra(INTENT_MEMBERS,
					departAddMember.inviteMember); 
		}
		intent.putExtra(INTENT_DEPARTID, departAddMember.departId);
		// The node at adapter index 0, the root, is passed so the editor receives the whole tree.
		intent.putExtra(INTENT_ROOT, treeAdapter.getItem(0));
		// Started through the host activity with request code 1, so the result goes to the
		// activity; this fragment's onActivityResult acts only on request code 101.
		getActivity().startActivityForResult(intent, 1);
	}

	/**
	 * 编辑成员
	 * 
	 * @param positon
	 *            :部门在列表中的位置
	 */
	private void editMember(int positon) {

		departAddMember = treeAdapter.getItem(positon).getData();

		Intent intent = new Intent(getActivity(),
				InviteMemberEditActivity.class);
		
		intent.putExtra("INTENT_EXTRA_POWER_ROLE", hasRolePower);
		
		if (departAddMember.originMember != null) {
			intent.putExtra(INTENT_MEMBERS_ORIGIN,
					departAddMember.originMember);
		}
		
		intent.putExtra(INTENT_DEPARTID, departAddMember.departId);
		// intent_type 1 opens the editor on existing members; inviteMember leaves this extra out.
		intent.putExtra("intent_type", 1);
		getActivity().startActivityForResult(intent, 1);
	}

	/**
	 * 修改部门
	 * 
	 * @param position
	 *            :部门在列表中的位置
	 */
	private void modifyDepart(final int position) {
		// The rename dialog starts filled with the current name.
		String name = treeAdapter.getItem(position).getDescription();
		DialogWithContent.getInstance("修改部门名称", name,
				new DialogWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(String content) {
						if (!Util.isNullOrEmpty(content)) {
							if (content.length() > 15) {
								Toast.makeText(getActivity(), "部门名称长度不能超过15", Toast.LENGTH_SHORT)
										.show();
							} else {
								// Unlike adding, the duplicate check here uses hasSameDepartName
								// for the department at this position.
								if (treeAdapter.hasSameDepartName(position,
										content)) {
									Toast.makeText(getActivity(), "修改失败，部门名称已存在!",
											Toast.LENGTH_SHORT).show();
								} else {
									treeAdapter.motifyDepart(position, content);
								}
							}
						} else {
							Toast.makeText(getActivity(), "部门名称不能为空", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}).show(getFragmentManager(), "deletedepart");
	}

	/**
	 * 检查部门，是否可删除
	 * 
	 * @param position
	 *            ：部门在列表中的位置
	 */
	private boolean checkDepart(int position) {
		return treeAdapter.checkDepart(position);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the role picker started by selectRole (request 101) is handled; without a
		// roleInfoImpl extra nothing happens.
		if (resultCode == Activity.RESULT_OK && requestCode == 101) {

			RoleInfoImpl obj = (RoleInfoImpl) data
					.getSerializableExtra("roleInfoImpl");

			if (obj != null) {
				showVerifyDialog(obj.getRoleId());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {

		// All three loading and updating tasks are cancelled so their callbacks do not run against
		// a destroyed fragment.
		if (getLocalDeparWithPeopletask != null) {
			getLocalDeparWithPeopletask.cancleTask();
		}
		if (loadRostertask != null) {
			loadRostertask.cancleTask();
		}

		if (updateRostertask != null) {
			updateRostertask.cancleTask();
		}

		super.onDestroy();
	}

	@Override
	public void onLoadRosterComplete(RosterPacket resultPacket) {

		// A null packet means failure; an ERROR packet shows its message and still goes on to
		// rebuild the tree from local data.
		if (resultPacket != null) {
			if (resultPacket.getType() == IQ.IqType.ERROR) {
				Toast.makeText(getActivity(),
						resultPacket.getError().getMessage(), Toast.LENGTH_SHORT).show();
			}

			// The first result builds the tree expanded; later results reuse the same task with
			// expand off.
			if (getLocalDeparWithPeopletask == null) {
				getLocalDeparWithPeopletask = new GetLocalDeparWithPeopletask(
						getActivity(), this);
				getLocalDeparWithPeopletask.setExpand(true);
			} else {
				getLocalDeparWithPeopletask.setExpand(false);
			}

			getLocalDeparWithPeopletask.execute();

		} else {
			Toast.makeText(getActivity(), "获取部门失败", Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * 打开选择角色页面
	 */
	@SuppressLint("ResourceAsColor")
	private void selectRole() {

		// Request 101 brings the chosen role back to onActivityResult here, which opens the
		// verification dialog.
		Intent i = new Intent(getActivity(), DutysActivity.class);

		i.putExtra("hasRolePower", hasRolePower);
		startActivityForResult(i, 101);
	}

	/**
	 * 是否需要验证对话框
	 */
	private void showVerifyDialog(final int roleId) {

		// Submitting sends verify flag 1 and cancelling sends 2; for QR invites both open
		// InviteQRCodeActivity, and for the other types both request a link whose result arrives
		// in onInviteLinkComplete.
		DialogInviteVerfiy dialog = DialogInviteVerfiy.getInstance("提示", null,
				new DialogInviteVerfiy.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(String content) {
						if (inviteType == INVITE_TYPE_QRCode) {
							Intent intent = new Intent(getActivity(),
									InviteQRCodeActivity.class);
							intent.putExtra("departid",
									Integer.parseInt(inviteInfo.getOid()));
							intent.putExtra("roleid", roleId);
							intent.putExtra("verfiy", 1);
							startActivity(intent);
						} else {
							// Created on first use and reused by later invites.
							if (inviteLinkTask == null) {
								inviteLinkTask = new InviteLinkTask(
										getActivity(),
										EditDepartFragment.this);
							}
							inviteLinkTask.execute(
									Integer.parseInt(inviteInfo.getOid()),
									roleId, 1);
						}
					}
				}, new DialogInviteVerfiy.OnCancleClickListener() {

					@Override
					public void onCancleClick() {
						if (inviteType == INVITE_TYPE_QRCode) {
							Intent intent = new Intent(getActivity(),
									InviteQRCodeActivity.class);
							intent.putExtra("departid",
									Integer.parseInt(inviteInfo.getOid()));
							intent.putExtra("roleid", roleId);
							intent.putExtra("verfiy", 2);
							startActivity(intent);

						} else {
							if (inviteLinkTask == null) {
								inviteLinkTask = new InviteLinkTask(
										getActivity(),
										EditDepartFragment.this);
							}
							inviteLinkTask.execute(
									Integer.parseInt(inviteInfo.getOid()),
									roleId, 2);
						}
					}
				});

		// The dialog is added under the tag "dialog_event" only when no fragment with that tag
		// exists; commitAllowingStateLoss lets the commit go through even after state has been
		// saved.
		DialogInviteVerfiy dialogTag = (DialogInviteVerfiy) getChildFragmentManager()
				.findFragmentByTag("dialog_event");
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		if (dialogTag == null) {
			dialog.setCancelable(false);
			transaction.add(dialog, "dialog_event");
			transaction.commitAllowingStateLoss();
		}
		transaction.show(dialog);

	}

	@Override
	public void onGetLocalDepartComplete(TreeViewNode<DepartInfo> node) {
		if (node != null) {
			// Keeps the root department id from the newly built tree.
			rootId = node.getData().departId + "";
			treeAdapter.setRootWithAllData(node);

			// The adapter is attached to the list only once, when the first tree arrives.
			if (listOrganization.getAdapter() == null) {
				listOrganization.setAdapter(treeAdapter);
			}

			treeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onEditDepart(TreeViewNode<DepartInfo> addChild, String name) {
		// The rename is forwarded to UpdateRostertask; the reload follows in
		// onUpdateRosterComplete.
		updateRostertask.editDepart(addChild, name);
	}

	@Override
	public void onDeleteDepart(TreeViewNode<DepartInfo> addChild) {
		// Deletion goes through the same shared update task.
		updateRostertask.deleteDepart(addChild);
	}

	@Override
	public void onAddDepart(TreeViewNode<DepartInfo> addChild, String name) {
		// The new child department is sent through the shared update task.
		updateRostertask.addDepart(addChild, name);
	}

	@Override
	public void onSelectDepart(TreeViewNode<DepartInfo> addChild) {
		// Scrolls the list to the adapter's position for the given node.
		int position = treeAdapter.getItemPosition(addChild);
		listOrganization.setSelection(position);
	}


	@Override
	public void onModifyDepart(String departName, int position) {
		treeAdapter.getItem(position);

		// Department mode opens the full menu at once; other modes first show the member menu,
		// which can lead to the invite menu.
		if (type == 2) {
			showModifyDialog(departName, position);
		} else {
			showModifyBeforeDialog(departName, position);
		}
	}

	@Override
	public void onUpdateRosterComplete(RosterPacket resultPacket) {
		if (resultPacket != null) {
			// On an error the server message is shown; on success the tree is reloaded and the
			// refresh broadcast is sent.
			if (resultPacket.getType() == IQ.IqType.ERROR) {
				Toast.makeText(getActivity(),
						resultPacket.getError().getMessage(), Toast.LENGTH_LONG).show();

			} else {
				loadRoster();
				getActivity().sendBroadcast(
						new Intent("root_refresh_all_datas"));
			}
		} else {
			Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 根据部门名称，以及listview的位置，显示相应的菜单
	 * 
	 * @param departName
	 *            :部门名称
	 * @param listPosition
	 *            :listview 位置
	 */
	private void showModifyDialog(String departName, final int listPosition) {

		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// Entry 1 is the department name heading the menu; the switch below does nothing for it or
		// for cancel (6).
		menus.add(new DialogUtils.Menu(1, departName, R.color.subtitle, 0, 0, 0, 0,
				R.drawable.shape_radius_top));
		// 编辑部门
		if (type == 2) {
			menus.add(new DialogUtils.Menu(2, "添加子部门", R.color.title1, 0, 0, 0, 0,
					R.drawable.shape_radius_middle));

			// The root row (position 0) can only get children; for it the menu is name, add child
			// and cancel.
			if (listPosition != 0) {
				menus.add(new DialogUtils.Menu(4, "修改部门名称", R.color.title1, 0, 0, 0, 0,
						R.drawable.shape_radius_middle));
				menus.add(new DialogUtils.Menu(5, "删除部门", R.color.title1, 0, 0, 0, 0,
						R.drawable.shape_radius_bottom));
			}

		} else if (type == 3) {

			menus.add(new DialogUtils.Menu(3, "手机号邀请", R.color.title1, 0, 0, 0, 0,
					R.drawable.shape_radius_middle));
			menus.add(new DialogUtils.Menu(7, "二维码邀请", R.color.title1, 0, 0, 0, 0,
					R.drawable.shape_radius_middle));
			menus.add(new DialogUtils.Menu(8, "QQ邀请", R.color.title1, 0, 0, 0, 0,
					R.drawable.shape_radius_middle));
			menus.add(new DialogUtils.Menu(9, "微信邀请", R.color.title1, 0, 0, 0, 0,
					R.drawable.shape_radius_bottom));
		}

		menus.add(new DialogUtils.Menu(6, "取消", R.color.title1, 15, 10, 0, 0,
				R.drawable.shape_radius_single));
		// The selected node is stored before the menu opens, because invites read it later in
		// showVerifyDialog, after the role picker returns.
		inviteInfo = treeAdapter.getItem(listPosition);
		DialogUtils.showPopupMenuFromBottom(getActivity(), menus,
				new DialogUtils.BottomPopupMenuEvent() {
					@Override
					public void onMenuClicked(int position, DialogUtils.Menu menu) {

						// Entries 7 to 9 record the invite type and open the role picker; the flow
						// continues in onActivityResult.
						switch (menu.id) {
						case 2:

							addDepart(listPosition);
							break;
						case 3:

							inviteMember(listPosition);
							break;
						case 4:
							modifyDepart(listPosition);
							break;
						case 5:
							deleteDepart(listPosition);
							break;

						case 7:
							inviteType = INVITE_TYPE_QRCode;
							selectRole();
							break;
						case 8:
							inviteType = INVITE_TYPE_QQ;
							selectRole();
							break;
						case 9:
							inviteType = INVITE_TYPE_WEIXIN;
							selectRole();
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 根据部门名称，以及listview的位置，显示相应的菜单
	 * 
	 * @param departName
	 *            :部门名称
	 * @param listPosition
	 *            :listview 位置
	 */
	private void showModifyBeforeDialog(final String departName,
			final int listPosition) {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, departName, R.color.subtitle, 0, 0, 0, 0,
				R.drawable.shape_radius_top));

		// Flags must equal 1: with hasUserInvitePower 1 and hasUserPower 0 the menu is name,
		// invite members and cancel.
		if (hasUserPower == 1) {
			menus.add(new DialogUtils.Menu(2, "管理现有人员", R.color.title1, 0, 0, 0, 0,
					R.drawable.shape_radius_middle));
		}

		// 个人版不显示邀请成员
		if (!isPersonalVersion) {
			if (hasUserInvitePower == 1 || hasUserPower == 1) {
				menus.add(new DialogUtils.Menu(3, "邀请成员", R.color.title1, 0, 0, 0, 0,
						R.drawable.shape_radius_bottom));
			}

		}
		menus.add(new DialogUtils.Menu(4, "取消", R.color.title1, 15, 10, 0, 0,
				R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(getActivity(), menus,
				new DialogUtils.BottomPopupMenuEvent() {
					@Override
					public void onMenuClicked(int position, DialogUtils.Menu menu) {

						switch (menu.id) {
						case 2:
							editMember(listPosition);
							break;
						case 3:
							// Opens the full menu for the same row; when type is 3 it lists the
							// invite options, otherwise it shows only the name and cancel.
							showModifyDialog(departName, listPosition);
							break;
						default:
							break;
						}

					}
				});
	}

	// 引导层
	private ImageView ivOperationGuideDepart;
	private LinearLayout guideContainerDepart;
	private ImageView ivOperationGuideMember;
	private LinearLayout guideContainerMember;

	/** 显示操作引导层 */
	private void showOperationGuide() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(getActivity());

		// Each guide appears only the first time its mode opens, because its preference flag is
		// set to false as soon as it is shown; tapping either guide view hides both.
		if (type == 2) {
			boolean toShow = sharedPreferencesUtils.getParam(
					"FIRST_RUNNING_EDITORGANIZATION", true);

			if (toShow) {
				guideContainerDepart.setVisibility(View.VISIBLE);
				ivOperationGuideDepart.setVisibility(View.VISIBLE);
				ivOperationGuideDepart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ivOperationGuideDepart.setVisibility(View.GONE);
						guideContainerDepart.setVisibility(View.GONE);
					}
				});
				guideContainerDepart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ivOperationGuideDepart.setVisibility(View.GONE);
						guideContainerDepart.setVisibility(View.GONE);
					}
				});

				sharedPreferencesUtils.saveParam(
						"FIRST_RUNNING_EDITORGANIZATION", false);

			} else {
				ivOperationGuideDepart.setVisibility(View.GONE);
				guideContainerDepart.setVisibility(View.GONE);
			}

		}

		else if (type == 3) {
			boolean toShow = sharedPreferencesUtils.getParam(
					"FIRST_RUNNING_EDITMEMBER", true);

			if (toShow) {
				guideContainerMember.setVisibility(View.VISIBLE);
				ivOperationGuideMember.setVisibility(View.VISIBLE);
				ivOperationGuideMember
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ivOperationGuideMember.setVisibility(View.GONE);
								guideContainerMember.setVisibility(View.GONE);
							}
						});
				guideContainerMember.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ivOperationGuideMember.setVisibility(View.GONE);
						guideContainerMember.setVisibility(View.GONE);
					}
				});

				sharedPreferencesUtils.saveParam(
						"FIRST_RUNNING_EDITMEMBER", false);

			} else {
				ivOperationGuideMember.setVisibility(View.GONE);
				guideContainerMember.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created on first use in showVerifyDialog and reused for later link requests.
	 */
	private InviteLinkTask inviteLinkTask;

	@Override
	public void onInviteLinkComplete(String link, String sign) {
		// A null link means the request failed and only a toast is shown.
		if (link != null) {

			String companName = "";
			// The company short name comes from the object serialized under "company"; it stays
			// empty when that object or its name is missing.
			GetCompanyInfo info = (GetCompanyInfo) SerializableUtils
					.load("company");
			if (info != null && info.getSmallname() != null) {
				companName = info.getSmallname();
			}

			UserProviderImpl userProvider = (UserProviderImpl) DBHelper
					.getInstance().getProvider(IUserProvider.class);
			// The inviter's name is looked up in the local user store by the current XMPP user id.
			String userName = userProvider.getUserNameById(XmppManager
					.getInstance().getUserId());

			String inviteText = userName + "邀请您加入【" + companName + "】，完善信息后即可加入。";
			String title = "微令";
			// INVITE_TYPE_QQ shares through QQShareUtils with results reported to qqShareListener,
			// and INVITE_TYPE_WEIXIN opens WXEntryActivity with the link, text and title; QR
			// invites never reach this point.
			if (inviteType == INVITE_TYPE_QQ) {
				QQShareUtils.sendMsg(
						getActivity(),
						title,
						link,
						inviteText,
						getResources().getString(R.string.app_name_mos),
						"http://www.invite-host.example/pub/Invitation.png",
						qqShareListener);
			} else if (inviteType == INVITE_TYPE_WEIXIN) {

				Intent intent = new Intent(getActivity(), WXEntryActivity.class);
				intent.putExtra("msg", link);
				intent.putExtra("content", inviteText);
				intent.putExtra("title", title);
				startActivity(intent);
			}

		} else {
			Toast.makeText(getActivity(), "邀请失败：", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a toast for each QQ share outcome: cancelled, sent, or failed with the error message.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(getActivity(), "取消邀请", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(getActivity(), "邀请发送成功", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(getActivity(), "邀请失败：" + e.errorMessage,
					Toast.LENGTH_SHORT).show();
		}
	};
}
