/*
 * Shows the company department tree in a list and lets the user act on a department through bottom
 * popup menus, in one of two modes set by the "argument_type" argument: 2 edits the tree and 3
 * manages and invites members. LoadCorpRostertask fills DepartmentTreeEditAdapter on each resume.
 * Edits reported back by the adapter are sent with UpdateRostertask, whose success reloads the
 * tree. QR, QQ and WeChat invites first pick a role in DutysActivity (request 101), then ask about
 * verification, then open InviteQRCodeActivity or fetch a link with InviteLinkTask. The fields
 * inviteType and inviteInfo carry the channel and department across these asynchronous steps.
 */
package com.cms.activity.corporate_club_versign.fragment;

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
import com.cms.activity.utils.registtask.LoadCorpRostertask;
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
 * 编辑部门树
 */
public class CorpEditDepartFragment extends Fragment 
implements GetLocalDeparWithPeopletask.OnGetLocalDepartListener, DepartmentTreeEditAdapter.OnCreateDepart,UpdateRostertask.OnUpdateRosterListener,InviteLinkTask.OnInviteLinkCompleteListener{
	/**
	 * Intent extra keys read by InviteMemberEditActivity: INTENT_MEMBERS carries a department's
	 * inviteMember list when inviting, INTENT_MEMBERS_ORIGIN its originMember list when editing.
	 */
	public static final String INTENT_DEPARTID = "INTENT_DEPARTID";//部门Id
	public static final String INTENT_ROOT = "INTENT_ROOT";//根节点
	public static final String INTENT_MEMBERS = "intent_members";//添加时的人员
	public static final String INTENT_MEMBERS_ORIGIN = "intent_members_origin";//编辑时的人员
	private PullToRefreshSwipeMenuListView listOrganization;
	private Button btnSave;
	private DepartmentTreeEditAdapter treeAdapter; 
	/**
	 * Last node the adapter returned from an item click; it stays null until the first click that
	 * returns a node.
	 */
	TreeViewNode<DepartInfo> mCurrentSelectedDepart;
	/**
	 * Department id of the loaded root node as text; overwritten on every successful load, "0"
	 * only before the first one.
	 */
	private String rootId = "0";//总Id
	/**
	 * Local id counter for added sub-departments, pre-incremented in addDepart: the first added
	 * department gets 1, the next 2, and the count restarts at 0 when the fragment is recreated.
	 */
	private int departId = 0;//部门Id
	private LoadCorpRostertask loadRostertask;
	private GetLocalDeparWithPeopletask getLocalDeparWithPeopletask;
	/**
	 * Read from the arguments in onCreateView before findviews, because showOperationGuide and the
	 * adapter both depend on it.
	 */
	private int type;//2:编辑部门树，3:编辑邀请人员
	private DepartInfo departAddMember;
	private UpdateRostertask updateRostertask;
	private ImageView ivOperationGuideDepart;
	private LinearLayout guideContainerDepart;
	private ImageView ivOperationGuideMember;
	private LinearLayout guideContainerMember;
	private boolean isPersonalVersion;
	/**
	 * Node whose menu showModifyDialog last opened; showVerifyDialog parses its oid as the
	 * department id of the invite.
	 */
	private TreeViewNode<DepartInfo> inviteInfo;
	private InviteLinkTask inviteLinkTask;
	private int hasRolePower ;//是否有角色管理权限,0：没有;1:有
	private int hasUserPower ;//是否有成员管理权限, 0：没有;1:有
	private int hasUserInvitePower ;//是否有成员邀请权限,0-->没有，1-->有
	
	/**
	 * Stays 0 until an invite channel is picked; 0 matches none of the three constants below, so
	 * onInviteLinkComplete would share nothing in that state.
	 */
	private int inviteType = 0;
	private final int INVITE_TYPE_QQ = 0x0001;
	private final int INVITE_TYPE_WEIXIN = 0x0002;
	private final int INVITE_TYPE_QRCode = 0x0003;
	
	
	/**编辑部门树(企业通讯录)
	 * @return
	 */
	public static CorpEditDepartFragment getInstanceEditDepart(){
		// Only the mode is stored; the three power keys are absent, so onCreate reads them as 0.
		CorpEditDepartFragment fragment = new CorpEditDepartFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("argument_type", 2);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**编辑邀请人员(邀请管理)
	 * @return
	 */
	public static CorpEditDepartFragment getInstanceEditInviteMember(int hasUserInvitePower, int hasUserPower, int hasRolePower){
		// argument_type 3 and the three powers go into the arguments.
		CorpEditDepartFragment fragment = new CorpEditDepartFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("argument_type", 3);
		bundle.putInt("argument_has_role_power", hasRolePower);
		bundle.putInt("argument_has_user_invite_power", hasUserInvitePower);
		bundle.putInt("argument_has_user_power", hasUserPower);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Reads the personal-version flag and the three power flags once per instance; Bundle.getInt
	 * returns 0 for a missing key, so getInstanceEditDepart yields no powers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			hasRolePower = args.getInt("argument_has_role_power");
			hasUserInvitePower = args.getInt("argument_has_user_invite_power");
			hasUserPower = args.getInt("argument_has_user_power");
		}
	}
	
	/**
	 * getArguments() is used without a null check, so the fragment must come from one of the two
	 * factory methods; type is read before findviews because findviews picks the guide by type.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_edit_organization, null, false);
		type = getArguments().getInt("argument_type");
		findviews(rootView);
		initview();
		return rootView;
	}
	
	/**
	 * Passes null to reload the whole tree on every resume, so the list shows any change made
	 * while the fragment was paused.
	 */
	@Override
	public void onResume() {
		loadRoster(null);
		super.onResume();
	}
	
	private void findviews(View view){
		listOrganization = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listOrganization);
		btnSave = (Button)view.findViewById(R.id.btnSave);
		ivOperationGuideDepart = (ImageView) view.findViewById(R.id.ivOperationGuideDepart);
		guideContainerDepart = (LinearLayout) view.findViewById(R.id.guideContainerDepart);
		ivOperationGuideMember = (ImageView) view.findViewById(R.id.ivOperationGuideMember);
		guideContainerMember = (LinearLayout) view.findViewById(R.id.guideContainerMember);
		
		// Runs last, after all four guide views are bound, because it sets their visibility and
		// click listeners.
		showOperationGuide();
	}
	
	private void initview(){
		listOrganization.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				// The list position is shifted down by one before reaching the adapter, so list
				// row 1 maps to adapter item 0. A non-null result becomes the selection and the
				// list is redrawn; on null, the current selection is reloaded only if it has
				// children, is expanded and no load is already running, so clicks cannot stack
				// loads.
				TreeViewNode<DepartInfo> result = treeAdapter.OnListItemClick(adapterview, view, position-1, id);
				if(result!=null){
					mCurrentSelectedDepart = result;
					treeAdapter.notifyDataSetChanged();
				}else{
					if(mCurrentSelectedDepart.getData().childNodeTotalCount>0 && 
							(loadRostertask==null || !loadRostertask.isLoading())&&
							mCurrentSelectedDepart.isExpanded()
							)
						loadRoster(mCurrentSelectedDepart);
				}
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		
		// Pull-to-refresh is off; reloads happen only on resume, after a successful roster update,
		// or from an item click as above.
		listOrganization.setMode(PullToRefreshBase.Mode.DISABLED);
		treeAdapter = new DepartmentTreeEditAdapter(getActivity(), this);
		treeAdapter.setSelectedBackgroundResId(R.color.common_blue_title_bg);//选中
		treeAdapter.setSelectedTextColorResId(R.color.white);
		treeAdapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);//未选择的字体颜色
		treeAdapter.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);//未选择的父结点字体颜色
		treeAdapter.setUnselectedBackgroundResId(R.drawable.organization_item_bg);//未选中
		treeAdapter.setType(type);
		// Created once per view; onDestroy cancels it.
		updateRostertask = new UpdateRostertask(getActivity(), this);
	}
	
	private void loadRoster(final TreeViewNode<DepartInfo> mCurrentSelectedDepart){
		// Records the expanded nodes before setRootWithAllData replaces the adapter's data; the
		// one LoadCorpRostertask is reused across calls.
		treeAdapter.saveExpandNode();
		if(loadRostertask == null){
			loadRostertask = new LoadCorpRostertask(getActivity());
		}
		// The listener is replaced on each call, so only the latest call receives the result; a
		// null root leaves the list unchanged.
		loadRostertask.setOnLoadRosterListener(new LoadCorpRostertask.OnLoadRosterListener() {
			
			@Override
			public void onLoadRosterComplete(TreeViewNode<DepartInfo> rootNode,
					TreeViewNode<DepartInfo> mCurrentSelDepart) {
				if(rootNode!=null){
					rootId = rootNode.getData().departId+"";
					treeAdapter.setRootWithAllData(rootNode);
					// The adapter is attached on the first successful load only; later loads just
					// notify it.
					if(listOrganization.getAdapter()==null){
						listOrganization.setAdapter(treeAdapter);
					}
					treeAdapter.notifyDataSetChanged();
				}
			}
		});
		loadRostertask.execute(mCurrentSelectedDepart);
	}
	
	
	/**
	 * 添加子部门
	 */
	private void addDepart(final int position){
		
		// The dialog title names the parent department in brackets after the fixed prefix.
		String title = "添加子部门("+treeAdapter.getItem(position).getDescription()+ ")";
		DialogWithContent.getInstance(title, "",new DialogWithContent.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick(String content) {
				// Checks run in order: empty name, length over 15, then a name already used by a
				// child of this department. Only if all pass is the node added with the next local
				// id; a 16-character name is rejected, a 15-character one accepted.
				if(!Util.isNullOrEmpty(content)){
					if(content.length()>15){
						Toast.makeText(getActivity(), "部门名称长度不能超过15", Toast.LENGTH_SHORT).show();
					}else{
						if(treeAdapter.hasSameDepartNameInChildDeparts(position, content)){
							Toast.makeText(getActivity(), "添加失败，部门名称已存在!", Toast.LENGTH_SHORT).show();
						}else{
							treeAdapter.addDepart(position, ++departId, content);
						}
					}
				}else{
					Toast.makeText(getActivity(), "部门名称不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		}).show(getFragmentManager(), "deletedepart");
	}
	/**
	 * 删除部门
	 */
	private void deleteDepart(final int position){
		// The confirmation dialog opens only when the adapter's checkDepart allows deletion;
		// otherwise a toast says the department is not empty and nothing is sent.
		if(checkDepart(position)){
			DialogTitleWithContent.getInstance("提示", "确定要删除该部门吗？", new DialogTitleWithContent.OnSubmitClickListener() {
				
				@Override
				public void onSubmitClick() {
					// Goes straight to onDeleteDepart, which sends the delete through
					// UpdateRostertask; the list refreshes only when that update succeeds.
					onDeleteDepart(treeAdapter.getItem(position));
				}
			}
			).show(getFragmentManager(), "deletedepart");
		}else{
			Toast.makeText(getActivity(), "该部门不为空,不能删除", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 邀请成员
	 */
	private void inviteMember(final int positon){
		// Stores the department in departAddMember and sends the role power, any pending invite
		// list, the department id and the root node (adapter item 0).
		departAddMember = treeAdapter.getItem(positon).getData();
		Intent intent = new Intent(getActivity(), InviteMemberEditActivity.class);
		intent.putExtra("INTENT_EXTRA_POWER_ROLE", hasRolePower);
		if(departAddMember.inviteMember != null){
			intent.putExtra(CorpEditDepartFragment.INTENT_MEMBERS, departAddMember.inviteMember);
		}
		intent.putExtra(INTENT_DEPARTID, departAddMember.departId);
		intent.putExtra(INTENT_ROOT, treeAdapter.getItem(0));
		// Started from the host activity with request 1, so the result goes to the activity's
		// onActivityResult, not to this fragment's, which handles only 101.
		getActivity().startActivityForResult(intent, 1);
	}
	
	/**
	 * 编辑成员
	 */
	private void editMember(int positon){
		// Like inviteMember, but sends originMember under INTENT_MEMBERS_ORIGIN and intent_type 1,
		// and no root node.
		departAddMember = treeAdapter.getItem(positon).getData();
		Intent intent = new Intent(getActivity(), InviteMemberEditActivity.class);
		intent.putExtra("INTENT_EXTRA_POWER_ROLE", hasRolePower);
		if(departAddMember.originMember != null){
			intent.putExtra(CorpEditDepartFragment.INTENT_MEMBERS_ORIGIN, departAddMember.originMember);
		}
		intent.putExtra(INTENT_DEPARTID, departAddMember.departId);
		intent.putExtra("intent_type", 1);
		getActivity().startActivityForResult(intent, 1);
	}
	/**
	 * 修改部门名称
	 */
	private void modifyDepart(final int position){
		// The dialog starts with the current name. Checks mirror addDepart, except duplicates are
		// tested with hasSameDepartName instead of among the department's children.
		String name = treeAdapter.getItem(position).getDescription();
		DialogWithContent.getInstance("修改部门名称",name, new DialogWithContent.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick(String content) {
				if(!Util.isNullOrEmpty(content)){
					if(content.length()>15){
						Toast.makeText(getActivity(), "部门名称长度不能超过15", Toast.LENGTH_SHORT).show();
					}else{
						if(treeAdapter.hasSameDepartName(position, content)){
							Toast.makeText(getActivity(), "修改失败，部门名称已存在!", Toast.LENGTH_SHORT).show();
						}else{
							treeAdapter.motifyDepart(position, content);
						}
					}
				}else{
					Toast.makeText(getActivity(), "部门名称不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		}).show(getFragmentManager(), "deletedepart");
	}
	
	
	/**
	 * 能否删除部门
	 */
	private boolean checkDepart(int position){
		return treeAdapter.checkDepart(position);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 101, the role chosen in DutysActivity, is handled; its role id opens the
		// verification choice for the pending invite, and a missing roleInfoImpl extra does
		// nothing.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 101:
				RoleInfoImpl obj = (RoleInfoImpl) data.getSerializableExtra("roleInfoImpl");
				if (obj != null) {
					showVerifyDialog(obj.getRoleId());
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		// Cancels whichever of the three tasks was created before the fragment is destroyed.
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
	
	@SuppressLint("ResourceAsColor")
	private void selectRole() {
		Intent i = new Intent(getActivity(), DutysActivity.class);
		i.putExtra("hasRolePower", hasRolePower);
		// Started from the fragment, unlike inviteMember, so the chosen role returns to this
		// fragment's onActivityResult as request 101.
		startActivityForResult(i, 101);
	}
	
	/**
	 * 批量邀请成员验证提示
	 */
	private void showVerifyDialog(final int menuId) {
		// Confirm sends verify flag 1 and cancel sends 2; otherwise both take the same path. QR
		// opens InviteQRCodeActivity with department, role and flag; QQ and WeChat run
		// InviteLinkTask with the same three values, and its result arrives in
		// onInviteLinkComplete. Integer.parseInt throws if the oid is not a number.
		DialogInviteVerfiy dialog = DialogInviteVerfiy.getInstance("提示", null, new DialogInviteVerfiy.OnSubmitClickListener() {

			@Override
			public void onSubmitClick(String content) {
				if(inviteType == INVITE_TYPE_QRCode){
					Intent	intent = new Intent(getActivity(), InviteQRCodeActivity.class);
					intent.putExtra("departid", Integer.parseInt(inviteInfo.getOid()));
					intent.putExtra("roleid", menuId);
					intent.putExtra("verfiy", 1);
					startActivity(intent);
				}else{
					if (inviteLinkTask == null) {
						// Created on first use and reused by later invites.
						inviteLinkTask = new InviteLinkTask(getActivity(), CorpEditDepartFragment.this);
					}
					inviteLinkTask.execute(Integer.parseInt(inviteInfo.getOid())//departId,角色
							, menuId
							, 1);
				}
			}

		}, new DialogInviteVerfiy.OnCancleClickListener(){

			@Override
			public void onCancleClick() {
				if(inviteType == INVITE_TYPE_QRCode){
					Intent	intent = new Intent(getActivity(), InviteQRCodeActivity.class);
					intent.putExtra("departid", Integer.parseInt(inviteInfo.getOid()));
					intent.putExtra("roleid", menuId);
					intent.putExtra("verfiy", 2);
					startActivity(intent);
				}else{
					if (inviteLinkTask == null) {
						inviteLinkTask = new InviteLinkTask(getActivity(), CorpEditDepartFragment.this);
					}
					inviteLinkTask.execute(Integer.parseInt(inviteInfo.getOid())//departId,角色
							, menuId
							, 2);
				}
				
			}
			
		});
		
		// The dialog is added under the tag dialog_event only when none with that tag exists, so
		// repeated results don't stack dialogs; it can't be cancelled, so the user must pick one
		// of the two options. commitAllowingStateLoss lets this run from onActivityResult even
		// after the state was saved.
		DialogInviteVerfiy dialogTag = (DialogInviteVerfiy) getChildFragmentManager().findFragmentByTag("dialog_event");
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (dialogTag == null) {
			dialog.setCancelable(false);
			transaction.add(dialog, "dialog_event");
			transaction.commitAllowingStateLoss();
		}
		transaction.show(dialog);
	}

	
	
	@Override
	public void onGetLocalDepartComplete(TreeViewNode<DepartInfo> node) {
		// Same handling as the load listener in loadRoster: keep the root id, replace the data,
		// attach the adapter once, redraw.
		if(node!=null){
			rootId = node.getData().departId+"";
			treeAdapter.setRootWithAllData(node);
			if(listOrganization.getAdapter()==null){
				listOrganization.setAdapter(treeAdapter);
			}
			treeAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onEditDepart(TreeViewNode<DepartInfo> addChild, String name) {
		// Adapter edit callbacks are only forwarded; each goes to the server through
		// UpdateRostertask and ends in onUpdateRosterComplete.
		updateRostertask.editDepart(addChild, name);
	}

	@Override
	public void onDeleteDepart(TreeViewNode<DepartInfo> addChild) {
		updateRostertask.deleteDepart(addChild);
	}


	@Override
	public void onAddDepart(TreeViewNode<DepartInfo> addChild, String name) {
		updateRostertask.addDepart(addChild, name);
	}
	
	@Override
	public void onSelectDepart(TreeViewNode<DepartInfo> addChild) {
		// Scrolls the list to the row that holds the given node.
		int position = treeAdapter.getItemPosition(addChild);//获取下标
		listOrganization.setSelection(position);
	}
	
	//部门名称item弹出框
	@Override
	public void onModifyDepart(String departName, int position) {
		treeAdapter.getItem(position);
		// Mode 2 opens the tree-editing menu directly; mode 3 first opens the member menu, whose
		// invite item then leads to showModifyDialog.
		if(type==2)
			showModifyDialog(departName, position);
		else
			showModifyBeforeDialog(departName, position);
	}
	@Override
	public void onUpdateRosterComplete(RosterPacket resultPacket) {
		// A null packet gives a generic failure toast and an ERROR reply shows the server's
		// message. Any other reply reloads the full tree and broadcasts root_refresh_all_datas to
		// any registered receiver.
		if(resultPacket!=null){
			if(resultPacket.getType() == IQ.IqType.ERROR){
				Toast.makeText(getActivity(), resultPacket.getError().getMessage(), Toast.LENGTH_LONG).show();
			}else{
				loadRoster(null);
				getActivity().sendBroadcast(new Intent("root_refresh_all_datas"));
			}
		}else{
			Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
		}
	}
	

	
	
	/**
	 * Menu ids: 1 is the name header and has no action, 6 is cancel. Mode 2 adds 2 (add
	 * sub-department) and, except for the root at position 0, 4 (rename) and 5 (delete). Mode 3
	 * adds 3 (phone or email), 7 (QR code), 8 (QQ) and 9 (WeChat).
	 */
	private void showModifyDialog(String departName, int listPosition) {
		final int position = listPosition;
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, departName, R.color.subtitle, 0, 0, 0, 0,R.drawable.shape_radius_top));
		if(type==2){
			menus.add(new DialogUtils.Menu(2, "添加子部门", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_middle));
			if(position!=0){
				menus.add(new DialogUtils.Menu(4, "修改部门名称", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_middle));
				menus.add(new DialogUtils.Menu(5, "删除部门", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_bottom));
			}
		}else if(type ==3){
			menus.add(new DialogUtils.Menu(3, "手机号或邮箱邀请", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_middle));
			menus.add(new DialogUtils.Menu(7, "二维码邀请", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_middle));
			menus.add(new DialogUtils.Menu(8, "QQ邀请", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_middle));
			menus.add(new DialogUtils.Menu(9, "微信邀请", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_bottom));
		}
		
		menus.add(new DialogUtils.Menu(6, "取消", R.color.title1, 15, 10, 0, 0,R.drawable.shape_radius_single));
		// Set before the menu appears, so the invite steps that follow know which department to
		// use.
		inviteInfo = treeAdapter.getItem(position);
		DialogUtils.showPopupMenuFromBottom(getActivity(), menus,new DialogUtils.BottomPopupMenuEvent(){

			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				final int id = menu.id;
				// The callback's own position is the menu index, so department actions use
				// listPosition instead.
				switch (id) {
				case 2://添加子部门
					addDepart(listPosition);
					break;

				case 4://修改部门名称
					modifyDepart(listPosition);
					break;
					
				case 5://删除部门
					deleteDepart(listPosition);
					break;
				case 3://手机号或邮箱邀请
					inviteMember(listPosition);
					break;
				case 7://二维码邀请
					// Each channel sets inviteType before selectRole, because the role result and
					// the link result arrive later and both read it.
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
				
			}}
		);
		
	}
	
	/**
	 * Builds the mode-3 member menu from the powers: 2 (manage existing members) needs
	 * hasUserPower 1; 3 (invite) needs a non-personal version plus invite or user power. With no
	 * powers only the header and cancel (4) appear. Item 2 opens editMember; item 3 opens
	 * showModifyDialog, which in mode 3 lists the invite channels.
	 */
	private void showModifyBeforeDialog(String departName, int listPosition) {
		final int position = listPosition;
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(1, departName, R.color.subtitle, 0, 0, 0, 0,R.drawable.shape_radius_top));

		if(hasUserPower == 1){
			menus.add(new DialogUtils.Menu(2, "管理现有人员", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_middle));
		}
		
		if(!isPersonalVersion && (hasUserInvitePower == 1 || hasUserPower == 1)){
			menus.add(new DialogUtils.Menu(3, "邀请成员", R.color.title1, 0, 0, 0, 0,R.drawable.shape_radius_bottom));
		}
		
		menus.add(new DialogUtils.Menu(4, "取消", R.color.title1, 15, 10, 0, 0,R.drawable.shape_radius_single));
		DialogUtils.showPopupMenuFromBottom(getActivity(), menus,new DialogUtils.BottomPopupMenuEvent(){

			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				final int id = menu.id;
				switch (id) {
				case 2://编辑成员
					editMember(listPosition);
					break;
				case 3://邀请成员
					showModifyDialog(departName, listPosition);
					break;
				default:
					break;
				}
				
			}}
		);
		
	}
	
	//初始化操作说明图片
	private void showOperationGuide(){
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(getActivity());
		// Each mode has its own first-run flag, defaulting to true. The flag is saved as false as
		// soon as the guide shows, so it appears once even if never tapped; tapping the image or
		// its container hides both.
		if(type == 2){
			//部门编辑,初始化图片,显示图片点击取消即不显示
			Boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_EDITORGANIZATION", true);
			if(toShow){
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
				sharedPreferencesUtils.saveParam("FIRST_RUNNING_EDITORGANIZATION", false);
			}else{
				ivOperationGuideDepart.setVisibility(View.GONE);
				guideContainerDepart.setVisibility(View.GONE);
			}
		}else if(type == 3){
			//人员编辑,初始化图片,显示图片点击取消即不显示
			Boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_EDITMEMBER", true);
			if(toShow){
				guideContainerMember.setVisibility(View.VISIBLE);
				ivOperationGuideMember.setVisibility(View.VISIBLE);
				ivOperationGuideMember.setOnClickListener(new View.OnClickListener() {
					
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
				sharedPreferencesUtils.saveParam("FIRST_RUNNING_EDITMEMBER", false);
			}else{
				ivOperationGuideMember.setVisibility(View.GONE);
				guideContainerMember.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Passed to QQShareUtils.sendMsg in onInviteLinkComplete; each outcome only shows a toast.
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
			Toast.makeText(getActivity(), "邀请失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
		}
	};
	
	
	@Override
	public void onInviteLinkComplete(String link, String sign) {
		// A null link means the task failed. Otherwise the text joins the inviter's name from the
		// user provider with the company short name from the serialized "company" object, or an
		// empty name when that is missing. QQ sends it through QQShareUtils; WeChat passes link,
		// text and title to WXEntryActivity. The QR channel never reaches here, since
		// showVerifyDialog opens InviteQRCodeActivity instead.
		if (link != null) {
			String companName = "";
			GetCompanyInfo companyInfo = (GetCompanyInfo) SerializableUtils.load("company");
			if (companyInfo != null && companyInfo.getSmallname() != null) {
				companName = companyInfo.getSmallname();
			}
			UserProviderImpl userProvider = (UserProviderImpl) DBHelper.getInstance().getProvider(IUserProvider.class);
			String userName = userProvider.getUserNameById(XmppManager.getInstance().getUserId());//邀请名字
			String inviteText = userName + "邀请您加入【" + companName + "】，完善信息后即可加入。";//邀请信息
			String title = "示例应用";
			if (inviteType == INVITE_TYPE_QQ) {
				QQShareUtils.sendMsg(getActivity(),title, link, inviteText, getResources().getString(R.string.app_name_mos),"http://www.sample-app.example/pub/Invitation.png",qqShareListener);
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

}
