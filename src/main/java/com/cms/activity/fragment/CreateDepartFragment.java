/*
 * Shows an organization tree in one of two modes, chosen by the factory method: building
 * departments or teams under a root, or inviting members into an existing organization. In create
 * mode the tree starts as a single root node held by the adapter. A node menu, opened through the
 * adapter's onModifyDepart callback, adds, renames or deletes nodes locally until the save button
 * sends the adapter's department list through CreateDepartask. In invite mode the fragment first
 * loads the roster and then builds the tree from local data. Its node menu either opens a
 * phone-number picker, whose result is stored on the node, or starts a role pick, a verify choice
 * and then a QR code screen or a QQ or WeChat share link. The async tasks report back through the
 * listener methods this class implements.
 */
package com.cms.activity.fragment;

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
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.DutysActivity;
import com.cms.activity.EditRoleActivity;
import com.cms.activity.R;
import com.cms.activity.activity_invite.InviteMemberActivity;
import com.cms.activity.activity_invite.InviteQRCodeActivity;
import com.cms.activity.activity_regist.InviteResultDisplayActivity;
import com.cms.activity.utils.invitetask.InviteLinkTask;
import com.cms.activity.utils.registtask.CreateDepartask;
import com.cms.activity.utils.registtask.GetLocalDeparWithPeopletask;
import com.cms.activity.utils.registtask.LoadRostertask;
import com.cms.activity.wxapi.WXEntryActivity;
import com.cms.adapter.DepartmentTreeCreateAdapter;
import com.cms.adapter.TreeViewNode;
import com.cms.adapter.bean.AdapterInviteMember;
import com.cms.adapter.bean.DepartInfo;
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
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.provider.RoleProviderImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RegDepartPacket;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.OrgInfo;
import com.cms.xmpp.packet.model.RegInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class CreateDepartFragment extends Fragment implements CreateDepartask.OnCreateDepartListener, LoadRostertask.OnLoadRosterListener, GetLocalDeparWithPeopletask.OnGetLocalDepartListener,
		InviteLinkTask.OnInviteLinkCompleteListener{
	public static final String INTENT_FROM = "intent_from";

	public static final String INTENT_MEMBERS = "intent_members";

	/**
	 * Result code that the member picker returns. onActivityResult checks only this value, not the
	 * request code, to accept the picked list.
	 */
	public static final int RESULTCODE_INVITEMEMBER = 17;

	public static final int MENU_WIDTH = 55;

	public static final String ARGUMENT_TYPE = "argument_type";

	public static final String ROOTNAME = "rootName";
	public static final String ROOTID = "rootId";
	/**
	 * Placeholder values; onAttach always replaces both from the OrgInfo argument.
	 */
	private String rootName = "微令";
	private String rootId = "0";
	public static final String USEFOR = "usefor";
	public static final int TYPE_CREATE_DEPART = 2;
	public static final int TYPE_INVITE_MEMBER = 3;
	public static final String ORGINFO = "orginfo";
	private Button btnSave;
	private TreeViewNode<DepartInfo> mRoot;
	private PullToRefreshSwipeMenuListView listOrganization;
	private DepartmentTreeCreateAdapter treeAdapter;
	/**
	 * Counter for ids of locally added departments. onAttach seeds it with the root id and
	 * addDepart pre-increments it, so with root id 100 the first new node gets 101 and the next
	 * gets 102. isSave also reads it to detect additions.
	 */
	private int departId = 0;
	/**
	 * Node whose members are being picked. inviteMember sets it so that onActivityResult knows
	 * where to store the returned list.
	 */
	private DepartInfo departAddMember;
	/**
	 * Either TYPE_CREATE_DEPART or TYPE_INVITE_MEMBER, read from the arguments. It decides which
	 * data is loaded, which menu items appear and which guide is shown.
	 */
	private int type;
	private Activity context;
	private CreateDepartask createDepartask;
	private LoadRostertask loadRostertask;
	private TextView tvLoad;
	private LinearLayout guideContainerDepart;
	private ImageView ivOperationGuideDepart;
	private LinearLayout guideContainerMember;
	private ImageView ivOperationGuideMember;
	/**
	 * Size of the last non-empty member list returned by the picker; isSave treats any non-zero
	 * value as unsaved work.
	 */
	public int memberNum;
	private OrgInfo orgInfo;
	private GetLocalDeparWithPeopletask getLocalDeparWithPeopletask;
	private  ArrayList<DialogUtils.Menu> menus;
	/**
	 * Node chosen in the last node menu. The verify dialog callbacks later read its oid as the
	 * department id for the invite.
	 */
	private TreeViewNode<DepartInfo> inviteInfo;
	private final int INVITE_TYPE_QQ = 1;
	private final int INVITE_TYPE_WEIXIN = 2;
	private final int INVITE_TYPE_QRCode = 3;
	/**
	 * Channel chosen in the node menu (QR code, QQ or WeChat). It is read after the role pick and
	 * again when the invite link arrives.
	 */
	private int inviteType = 0;
	private InviteLinkTask inviteLinkTask;

	public CreateDepartFragment() {
	}

	/**
	 * Builds a fragment in create mode. Arguments must be set this way because onAttach reads them
	 * without a null check.
	 */
	public static CreateDepartFragment getInstanceCreateDepart(OrgInfo orgInfo){
		CreateDepartFragment fragment = new CreateDepartFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARGUMENT_TYPE, TYPE_CREATE_DEPART);
		bundle.putSerializable(ORGINFO, orgInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds a fragment in invite mode with the same argument keys as getInstanceCreateDepart.
	 */
	public static CreateDepartFragment getInstanceInviteDepart(OrgInfo orgInfo){
		CreateDepartFragment fragment = new CreateDepartFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARGUMENT_TYPE, TYPE_INVITE_MEMBER);
		bundle.putSerializable(ORGINFO, orgInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		type = getArguments().getInt(ARGUMENT_TYPE);
		context = activity;
		orgInfo = (OrgInfo)getArguments().getSerializable(ORGINFO);
		// A missing short name becomes an empty root label rather than null.
		rootName = orgInfo.getSmallName() == null ? "" : orgInfo.getSmallName();
		rootId = orgInfo.getRootId() + "";
		if(rootId != null){
			// Seeds the id counter with the root id, so ids generated for new departments follow
			// the root's id.
			departId = Integer.parseInt(rootId);
		}
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View root = inflater.inflate(R.layout.fragment_create_organization, null, false);
		// Views must be looked up before initEvent attaches listeners to them. initView also shows
		// the first-run guide, which relies on type having been set in onAttach.
		initView(root);
		initEvent();
		// Any other type value leaves the list without an adapter.
		if(type == TYPE_CREATE_DEPART){
			initCreateData();
		}else if(type == TYPE_INVITE_MEMBER){
			initInviteMemberData();
		}
		return root;
	}

	private void initView(View root) {
		listOrganization = (PullToRefreshSwipeMenuListView)root.findViewById(R.id.listOrganization);
		btnSave = (Button) root.findViewById(R.id.btnSave);
		ivOperationGuideDepart = (ImageView) root.findViewById(R.id.ivOperationGuideDepart);
		guideContainerDepart = (LinearLayout) root.findViewById(R.id.guideContainerDepart);
		ivOperationGuideMember = (ImageView) root.findViewById(R.id.ivOperationGuideMember);
		guideContainerMember = (LinearLayout) root.findViewById(R.id.guideContainerMember);
		tvLoad = (TextView) root.findViewById(R.id.tvLoad);
		showOperationGuide();
	}

	private void initEvent() {
		listOrganization.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				// Subtracts one to turn the list position into an adapter index, so a click
				// reported at position 1 expands adapter item 0.
				treeAdapter.expandNode(position - 1);
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOrgnization();
			}
		});
		tvLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry label is made visible only after a failed roster load in invite mode,
				// and initInviteMemberData creates the task in that mode.
				loadRostertask.execute();
				tvLoad.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Create mode needs no server data. The tree is just the root node with an empty DepartInfo
	 * payload, and later additions go through the adapter.
	 */
	private void initCreateData() {
		initList();
		mRoot = new TreeViewNode<>(String.valueOf(rootId), rootName, 0, 0, 0);
		DepartInfo pepleInfo = new DepartInfo();
		mRoot.setData(pepleInfo);
		treeAdapter.setRoot(mRoot);
		treeAdapter.setType(TYPE_CREATE_DEPART);
		listOrganization.setAdapter(treeAdapter);
	}
	
	private void initInviteMemberData() {
		initList();
		rootId = orgInfo.getRootId() + "";
		// The company object is cached under the key "company". When it is missing or belongs to
		// another root, a new one holding only the root id replaces it, and the shared DBHelper is
		// closed and cleared so the instance opened for the previous company is not reused.
		GetCompanyInfo temp = (GetCompanyInfo) SerializableUtils.load("company");
		if(temp == null || temp.rootid != Integer.valueOf(rootId)){
			GetCompanyInfo info = new GetCompanyInfo();
			info.setRootid(Integer.valueOf(rootId));
			SerializableUtils.save("company",info);
			DBHelper.getInstance().close();
			DBHelper.setInstance(null);
		}
		// The roster result arrives in onLoadRosterComplete, which then starts the local tree
		// build.
		loadRostertask = new LoadRostertask(getActivity(), this);
		loadRostertask.execute();
	}
	
	/**
	 * Creates the adapter but does not attach it. initCreateData attaches it at once, while invite
	 * mode attaches it in onGetLocalDepartComplete.
	 */
	private void initList() {
		// Pull-to-refresh is turned off; the list is used only as a plain tree view.
		listOrganization.setMode(PullToRefreshBase.Mode.DISABLED);
		treeAdapter = new DepartmentTreeCreateAdapter(getActivity(), new DepartmentTreeCreateAdapter.OnAddDepart() {
			@Override
			public void onAddDepart(TreeViewNode<DepartInfo> item) {
				int position = treeAdapter.getItemPosition(item);
				// Scrolls to the node the adapter just added so it is visible.
				listOrganization.setSelection(position);
			}

			@Override
			public void onModifyDepart(String name, int id) {
				// The adapter passes an id that showModifyDialog uses as the list position of the
				// tapped node; position 0 is the root.
				showModifyDialog(name, id);
			}
		});
		treeAdapter.setSelectedBackgroundResId(R.color.common_blue_title_bg);
		treeAdapter.setSelectedTextColorResId(R.color.white);
		treeAdapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
		treeAdapter.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
		treeAdapter.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
	}

	/**
	 * Usefor 1 or 3 uses team wording and any other value uses department wording; the rules are
	 * the same in both branches. A name must be non-empty, at most 15 chars as counted by
	 * String.length, and unique among the children of the node at position. The node is added only
	 * locally with the next counter id.
	 */
	private void addDepart(final int position) {
		if(orgInfo.getUsefor() == 1 ||orgInfo.getUsefor() == 3){
			String title = "添加团队(" + treeAdapter.getItem(position).getDescription() + ")";
			DialogWithContent.getInstance(title, "", new DialogWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick(String content) {
					if (Util.isNullOrEmpty(content)) {
						Toast.makeText(getActivity(), "团队名称不能为空", Toast.LENGTH_SHORT).show();
					} else {
						if (content.length() > 15) {
							Toast.makeText(getActivity(), "团队名称长度不能超过15", Toast.LENGTH_SHORT).show();
						} else {
							if(treeAdapter.hasSameDepartNameInChildDeparts(position, content) == true){
								Toast.makeText(getActivity(), "添加失败，团队名称已存在!", Toast.LENGTH_SHORT).show();
							}else{
								treeAdapter.addDepart(position, ++departId, content);
							}
						}
					}
				}
			}).show(getFragmentManager(), "deletedepart");
		}else{
			String title = "添加子部门(" + treeAdapter.getItem(position).getDescription() + ")";
			DialogWithContent.getInstance(title, "", new DialogWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick(String content) {
					if (Util.isNullOrEmpty(content)) {
						Toast.makeText(getActivity(), "部门名称不能为空", Toast.LENGTH_SHORT).show();
					} else {
						if (content.length() > 15) {
							Toast.makeText(getActivity(), "部门名称长度不能超过15", Toast.LENGTH_SHORT).show();
						} else {
							if(treeAdapter.hasSameDepartNameInChildDeparts(position, content) == true){
								Toast.makeText(getActivity(), "添加失败，部门名称已存在!", Toast.LENGTH_SHORT).show();
							}else{
								treeAdapter.addDepart(position, ++departId, content);
							}
						}
					}
				}
			}).show(getFragmentManager(), "deletedepart");
		}
	}

	/**
	 * Removes the node only from the adapter after confirmation; nothing is sent until save.
	 */
	private void deleteDepart(final int position) {
		DialogTitleWithContent.getInstance("提示", "确定要删除该部门吗？", new DialogTitleWithContent.OnSubmitClickListener() {
			@Override
			public void onSubmitClick() {
				treeAdapter.deleteDepart(position);
			}
		}).show(getFragmentManager(), "deletedepart");
	}

	/**
	 * Request code 1 is not checked on return. Any earlier picks stored on the node are passed in
	 * so the picker can start from them.
	 */
	private void inviteMember(final int postion) {
		departAddMember = treeAdapter.getItem(postion).getData();
		Intent intent = new Intent(getActivity(), InviteMemberActivity.class);
		intent.putExtra(ROOTID, rootId);
		intent.putExtra(USEFOR, orgInfo.getUsefor());
		intent.putExtra(ORGINFO, orgInfo);
		if (departAddMember.inviteMember != null)
			intent.putExtra(INTENT_MEMBERS, departAddMember.inviteMember);
		startActivityForResult(intent, 1);
	}

	/**
	 * Same validation as addDepart, except that uniqueness is checked with hasSameDepartName for
	 * the node being renamed rather than against children.
	 */
	private void modifyDepart(final int postion) {
		String name = treeAdapter.getItem(postion).getDescription();
		if(orgInfo.getUsefor() == 1 ||orgInfo.getUsefor() == 3){
			DialogWithContent.getInstance("修改团队名称", name, new DialogWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick(String content) {
					if (Util.isNullOrEmpty(content)) {
						Toast.makeText(getActivity(), "团队名称不能为空", Toast.LENGTH_SHORT).show();
					} else {
						if (content.length() > 15) {
							Toast.makeText(getActivity(), "团队名称长度不能超过15", Toast.LENGTH_SHORT).show();
						} else {
							if(treeAdapter.hasSameDepartName(postion, content) == true){
								Toast.makeText(getActivity(), "修改失败，团队名称已存在!", Toast.LENGTH_SHORT).show();
							}else{
								treeAdapter.motifyDepart(postion, content);
							}
						}
					}
				}
			}).show(getFragmentManager(), "deletedepart");
		}else{
			DialogWithContent.getInstance("修改部门名称", name, new DialogWithContent.OnSubmitClickListener() {
				@Override
				public void onSubmitClick(String content) {
					if (Util.isNullOrEmpty(content)) {
						Toast.makeText(getActivity(), "部门名称不能为空", Toast.LENGTH_SHORT).show();
					} else {
						if (content.length() > 15) {
							Toast.makeText(getActivity(), "部门名称长度不能超过15", Toast.LENGTH_SHORT).show();
						} else {
							if(treeAdapter.hasSameDepartName(postion, content) == true){
								Toast.makeText(getActivity(), "修改失败，部门名称已存在!", Toast.LENGTH_SHORT).show();
							}else{
								treeAdapter.motifyDepart(postion, content);
							}
						}
					}
				}
			}).show(getFragmentManager(), "deletedepart");
		}
	}
	public void saveOrgnization() {
		createDepart();
	}

	/**
	 * The task is created once and reused for later saves. Nothing is sent while mRoot is null,
	 * which in invite mode lasts until the local tree has loaded. The outcome arrives in
	 * onCreateDepartComplete.
	 */
	private void createDepart() {
		if (createDepartask == null) {
			createDepartask = new CreateDepartask(getActivity(), this);
		}
		if (mRoot != null) {
			createDepartask.execute(treeAdapter.getDepList(),rootId, type);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the member picker. The list is stored on the node picked in inviteMember and the
		// rows are redrawn. memberNum changes only for a non-empty list, so returning an empty
		// list leaves the previous count in place.
		if (resultCode == RESULTCODE_INVITEMEMBER) {
			btnSave.setEnabled(true);
			if (data != null) {
				ArrayList<AdapterInviteMember> invituNumList = (ArrayList<AdapterInviteMember>) data.getSerializableExtra("intent_members");
				departAddMember.inviteMember = invituNumList;
				treeAdapter.notifyDataSetChanged();
				if (invituNumList != null && invituNumList.size() != 0) {
					memberNum = invituNumList.size();
				}
			}
		}
		// Request 101 comes from selectRole. The chosen role's id feeds the verify dialog, which
		// finishes the QR, QQ or WeChat invite.
		if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			RoleInfoImpl obj = (RoleInfoImpl)data.getSerializableExtra("roleInfoImpl");
			if(obj != null){
				showVerifyDialog(obj.getRoleId());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Each task that may still be running is cancelled so it does not call back into a
		// destroyed fragment.
		if (createDepartask != null) {
			createDepartask.cancleTask();
		}
		if (loadRostertask != null) {
			loadRostertask.cancleTask();
		}
		if (getLocalDeparWithPeopletask != null) {
			getLocalDeparWithPeopletask.cancleTask();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateDepartComplete(RegDepartPacket resultPacket) {
		// A null packet skips every branch and falls to the generic failure message at the end.
		if (resultPacket != null) {
			// Duplicate members re-enable save and return before the generic failure path.
			if(resultPacket.isMemberRepeat() == true){
				btnSave.setEnabled(true);
				Toast.makeText(getActivity(), "不可以添加重复人员", Toast.LENGTH_SHORT).show();
				return;
			}
			else if (resultPacket.getType() == IQ.IqType.ERROR) {
				Toast.makeText(getActivity(), resultPacket.getError().getMessage(), Toast.LENGTH_LONG).show();
				return;
			} else {
				List<RegInfo> list = resultPacket.getItems();
				if (list != null ) {
					// Success needs both a non-null item list and result 1. Create mode moves on
					// to role editing, while invite mode opens the result screen with the server's
					// invite count.
					if(resultPacket.getResult() == 1){
						if(type == TYPE_CREATE_DEPART){
							Toast.makeText(getActivity(), "创建成功", Toast.LENGTH_SHORT).show();
							EditRoleActivity.startActivity(getActivity(), 1, orgInfo);
						}else if(type == TYPE_INVITE_MEMBER){
							Intent intent = new Intent(getActivity(), InviteResultDisplayActivity.class);
							intent.putExtra(ORGINFO, orgInfo);
							intent.putExtra("INTENT_INVITE_NUM", resultPacket.inviteNum);
							startActivity(intent);
						}
						return;	
					}
				}
			}
		}
		// Reached for a null packet, null items or any result other than 1. The message depends on
		// the mode and the button is enabled again.
		if(type == TYPE_CREATE_DEPART){
			Toast.makeText(getActivity(), "创建失败", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), "邀请失败", Toast.LENGTH_SHORT).show();
		}
		btnSave.setEnabled(true);
	}

	/**
	 * Menu ids: 1 is the title row, 2 add, 3 phone invite, 4 rename, 5 delete, 6 cancel, 7 QR
	 * code, 8 QQ and 9 WeChat. The switch below acts on the action ids and ignores 1 and 6. The
	 * drawables give the rows a top, middle and bottom shape so they render as one grouped block.
	 */
	private void showModifyDialog(String departName, int listPosition) {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();	
		menus.add(new DialogUtils.Menu(1, departName, R.color.subtitle, 0, 0, 0,0,R.drawable.shape_radius_top));
		if(type == TYPE_CREATE_DEPART){
			if(orgInfo.getUsefor() == 1 ||orgInfo.getUsefor() == 3){
				menus.add(new DialogUtils.Menu(2, "添加团队", R.color.title1, 0, 0, 0,0,R.drawable.shape_radius_middle));
				// Position 0 is the root, so it only offers adding.
				if (listPosition != 0) {//根部门不可修改或删除
					menus.add(new DialogUtils.Menu(4, "修改团队名称", R.color.title1, 0, 0, 0,0,R.drawable.shape_radius_middle));
					menus.add(new DialogUtils.Menu(5, "删除团队", R.color.title1, 0, 0, 0,0,R.drawable.shape_radius_bottom));
				}
			}else{
				menus.add(new DialogUtils.Menu(2, "添加子部门", R.color.title1, 0, 0, 0,0,R.drawable.shape_radius_middle));
				if (listPosition != 0) {//根部门不可修改或删除
					menus.add(new DialogUtils.Menu(4, "修改部门名称", R.color.title1, 0, 0, 0,0,R.drawable.shape_radius_middle));
					menus.add(new DialogUtils.Menu(5, "删除部门", R.color.title1, 0, 0, 0,0,R.drawable.shape_radius_bottom));
				}
			}
		}else if(type == TYPE_INVITE_MEMBER){
			menus.add(new DialogUtils.Menu(3, "手机号邀请", R.color.title1, 0, 0, 0,0, R.drawable.shape_radius_middle));
			menus.add(new DialogUtils.Menu(7, "二维码邀请", R.color.title1, 0, 0, 0,0,R.drawable.shape_radius_middle));
			menus.add(new DialogUtils.Menu(8, "QQ邀请", R.color.title1, 0, 0, 0,0,R.drawable.shape_radius_middle));
			menus.add(new DialogUtils.Menu(9, "微信邀请", R.color.title1, 0, 0, 0,0,R.drawable.shape_radius_bottom));
		}
		menus.add(new DialogUtils.Menu(6, "取消", R.color.title1, 15, 10, 0,0,R.drawable.shape_radius_single));
		// Remembered here because the verify dialog callbacks run later and need this node's id.
		inviteInfo = treeAdapter.getItem(listPosition);
		DialogUtils.showPopupMenuFromBottom(getActivity(), menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				int id = menu.id;
				switch (id) {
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
				// QR, QQ and WeChat all need a role first; inviteType records which path to finish
				// once the role comes back in onActivityResult.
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
	
	private void selectRole(){
		Intent i = new Intent(getActivity(), DutysActivity.class);
		// Request code 101 is the one onActivityResult matches to read the chosen role.
		startActivityForResult(i, 101);
	}

	/**
	 * Both dialog buttons continue the invite: submit sends verify flag 1 and cancel sends flag 2.
	 * The QR channel opens its own screen with the department id, role and flag. QQ and WeChat run
	 * InviteLinkTask with the same values and finish in onInviteLinkComplete. The oid must parse
	 * as an int.
	 */
	private void showVerifyDialog(final int menuId) {
		DialogInviteVerfiy dialog = DialogInviteVerfiy.getInstance("提示", null, new DialogInviteVerfiy.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(String content) {
				if(inviteType == INVITE_TYPE_QRCode){
					Intent intent = new Intent(getActivity(), InviteQRCodeActivity.class);
					intent.putExtra("departid", Integer.parseInt(inviteInfo.getOid()));
					intent.putExtra("roleid", menuId);
					intent.putExtra("verfiy", 1);
					startActivity(intent);
				}else{
					// The link task is created once and reused for later invites.
					if(inviteLinkTask == null){
						inviteLinkTask = new InviteLinkTask(getActivity(), CreateDepartFragment.this);
					}
					inviteLinkTask.execute(Integer.parseInt(inviteInfo.getOid()), menuId, 1);
				}
			}
		}, new DialogInviteVerfiy.OnCancleClickListener() {
			@Override
			public void onCancleClick() {
				if(inviteType == INVITE_TYPE_QRCode){
					Intent intent = new Intent(getActivity(), InviteQRCodeActivity.class);
					intent.putExtra("departid", Integer.parseInt(inviteInfo.getOid()));
					intent.putExtra("roleid", menuId);
					intent.putExtra("verfiy", 2);
					startActivity(intent);
				}else{
					if(inviteLinkTask == null){
						inviteLinkTask = new InviteLinkTask(getActivity(), CreateDepartFragment.this);
					}
					inviteLinkTask.execute(Integer.parseInt(inviteInfo.getOid()), menuId, 2);
				}
			}
		});
		// The dialog is added only when none with this tag is already shown, so repeated taps do
		// not stack dialogs. It is not cancelable, so the user must pick one of the two buttons.
		DialogInviteVerfiy dialogTag = (DialogInviteVerfiy) getChildFragmentManager().findFragmentByTag("dialog_event");
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (dialogTag == null) {
			dialog.setCancelable(false);
			transaction.add(dialog, "dialog_event");
			// Allowing state loss avoids an exception if the state has already been saved when the
			// role result comes back.
			transaction.commitAllowingStateLoss();
		}
		transaction.show(dialog);
	}
	
	@Override
	public void onInviteLinkComplete(String link, String inviteUrl) {
		if(link != null){
			String companName = "";
			// The cached company may lack a short name, for example right after
			// initInviteMemberData rewrote it with only the root id. The name in the text is then
			// empty.
			GetCompanyInfo info = (GetCompanyInfo) SerializableUtils.load("company");
			if(info != null && info.getSmallname() != null){
				companName = info.getSmallname();
			}
			UserProviderImpl userProvider = (UserProviderImpl) DBHelper.getInstance().getProvider(IUserProvider.class);
			// The inviter's display name is looked up in the local user table by the current XMPP
			// user id.
			String curUserName = userProvider.getUserNameById(XmppManager.getInstance().getUserId());
			String text = curUserName + "邀请您加入【" + companName + "】，完善信息后即可加入。";
			String title = "微令";
			if(inviteType == INVITE_TYPE_QQ){
				// The QQ outcome is reported through qqShareListener below.
				QQShareUtils.sendMsg(getActivity(), title, link, text, getResources().getString(R.string.app_name_mos), "http://www.app-host.example/pub/Invitation.png", qqShareListener);
			}else if(inviteType == INVITE_TYPE_WEIXIN){
				// WeChat sharing is handed off to WXEntryActivity through the msg, content and
				// title extras.
				Intent intent=new Intent(getActivity(), WXEntryActivity.class);
				intent.putExtra("msg", link);
				intent.putExtra("content", text);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		}else{
			Toast.makeText(getActivity(), "邀请失败：", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Receives the result of the QQ share started in onInviteLinkComplete and only shows a message
	 * for cancel, success or error.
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
			Toast.makeText(getActivity(), "邀请失败："+e.errorMessage, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Each mode has its own first-run preference key. The flag is cleared as soon as the guide is
	 * shown, so later visits skip it even if the user never dismissed it. Tapping either the image
	 * or its container hides both.
	 */
	private void showOperationGuide() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(getActivity());
		if (type == TYPE_CREATE_DEPART) {
			boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_CREATEORGANIZATION", true);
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
				sharedPreferencesUtils.saveParam("FIRST_RUNNING_CREATEORGANIZATION", false);
			} else {
				ivOperationGuideDepart.setVisibility(View.GONE);
				guideContainerDepart.setVisibility(View.GONE);
			}
		} else if (type == TYPE_INVITE_MEMBER) {
			boolean toShow = sharedPreferencesUtils.getParam(
					"FIRST_RUNNING_CREATEMEMBER", true);
			if (toShow) {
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
				sharedPreferencesUtils.saveParam("FIRST_RUNNING_CREATEMEMBER",
						false);
			} else {
				ivOperationGuideMember.setVisibility(View.GONE);
				guideContainerMember.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onLoadRosterComplete(RosterPacket resultPacket) {
		if (resultPacket != null) {
			if(resultPacket.getType() == IQ.IqType.ERROR){
				Toast.makeText(getActivity(), resultPacket.getError().getMessage(), Toast.LENGTH_SHORT).show();
				if(treeAdapter == null || treeAdapter.getCount() == 0){
					tvLoad.setVisibility(View.VISIBLE);
				}
			}
			else{
				if (getLocalDeparWithPeopletask == null) {
					getLocalDeparWithPeopletask = new GetLocalDeparWithPeopletask(getActivity(), this);
					getLocalDeparWithPeopletask.setExpand(true);
				} else {
					getLocalDeparWithPeopletask.setExpand(false);
				}
				getLocalDeparWithPeopletask.execute();
				
				initRoleData();
			}
		} else {
			Toast.makeText(getActivity(), "获取部门失败", Toast.LENGTH_SHORT).show();
			if(treeAdapter == null || treeAdapter.getCount() == 0){
				tvLoad.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fills the menus field with every role returned by getAllRolesByLevel, in that order,
	 * followed by an entry with id -1 for creating a new position.
	 */
	private void initRoleData() {
		RoleProviderImpl roleProvider = (RoleProviderImpl) DBHelper.getInstance().getProvider(IRoleProvider.class);
		menus = new ArrayList<DialogUtils.Menu>();
		List<RoleInfoImpl> roleList = roleProvider.getAllRolesByLevel().getList();
		int size = roleList.size();
		for(int i = 0; i < size; i ++){
			RoleInfoImpl temp = roleList.get(i);
			menus.add(new DialogUtils.Menu(temp.getRoleId(), temp.getRoleName()));
		}
		menus.add(new DialogUtils.Menu(-1, "创建新职位"));
	}
	@Override
	public void onGetLocalDepartComplete(TreeViewNode<DepartInfo> node) {
		if (node != null) {
			mRoot = node;
			rootId = node.getData().departId + "";
			treeAdapter.setRoot(node);
			if(listOrganization.getAdapter() == null){
				listOrganization.setAdapter(treeAdapter);
			}
			treeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * True means nothing is pending. In create mode departId still equals its start value (0 or
	 * the root id) until a node is added, so with root 100 one addition moves it to 101 and the
	 * result is false. In invite mode any picked members make it false.
	 */
	public boolean isSave() {
		boolean isSave = true;
		if(type == TYPE_CREATE_DEPART){
			if (departId == 0 || departId == orgInfo.getRootId()) {
				isSave = true;
			} else {
				isSave = false;
			}
		}else{
			if (memberNum == 0) {
				isSave = true;
			} else {
				isSave = false;
			}
		}
		return isSave;
	}
}
