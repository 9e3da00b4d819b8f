/*
 * Builds a list of people to invite by mobile number, where each row holds a name, a phone number
 * and a chosen role, and sends the list in one request. onCreate reads an optional department id,
 * then wires the header, swipe-to-delete and submit button, and seeds the adapter. The role list
 * is read once from the local role provider into menus, which the role picker dialog reuses.
 * submit validates each row through checkAllData and checkUserName, then hands the list to
 * InviteMemberTask, whose callback reports the result and closes the screen on success.
 */
package com.cms.activity.activity_invite;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.invitetask.InviteMemberTask;
import com.cms.adapter.InviteMemberEmailAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.provider.RoleProviderImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邀请人
 *
 */
public class InviteMemberEmailActivity extends BaseFragmentActivity implements InviteMemberTask.OnInviteMemberCompleteListener, InviteMemberEmailAdapter.OnSelectRoleListener {

	private UIHeaderBarView header;
	private SwipeMenuListView list_plv;
	private Button btnAdd;
	
	private InviteMemberEmailAdapter inviteMemberEmailAdapter;
	
	private InviteMemberTask inviteMemberTask;
	
	/**
	 * These are the results of checkUserName. The code only tests for ACCOUNT_TYPE_NULL, so any
	 * other value counts as a valid address.
	 */
	public static final int ACCOUNT_TYPE_NULL = 0;
	public static final int ACCOUNT_TYPE_EMAIL = 1;
	public static final int ACCOUNT_TYPE_PHONENUMBER = 2;
	/**
	 * 成功
	 */
	private static final int SUCCESS = 1;
	/**
	 * 错误码1，邮箱不对或者名称为空
	 */
	private static final int ERROR1 = 2;
	/**
	 * 错误码2，未选择职务
	 */
	private static final int ERROR2 = 3;
	
	
	/**
	 * Role choices are built once in initData from every stored role, as pairs of role id and role
	 * name, and onSelectRole shows them.
	 */
	private ArrayList<DialogUtils.Menu> menus;
	/**
	 * 需要移动到的部门ID，-1为没有指定部门
	 */
	private int departId;
	public static final String INTENT_DEPARTID = "intent_departId";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitemember_email);
		// When the extra is missing, the value falls back to -1, which is passed unchanged to the
		// invite task.
		departId = getIntent().getIntExtra(INTENT_DEPARTID, -1);
		// Views must be looked up before initEvents attaches listeners to them. initData then
		// creates the adapter that those listeners use when clicked.
		initView();
		initEvents();
		initData();
	}

	private void initView(){
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		list_plv = (SwipeMenuListView) findViewById(R.id.list_plv);
		// The creator is attached before any adapter is set, so it applies to every row the list
		// builds.
		list_plv.setMenuCreator(getSwipeMenuCreator());
		
		btnAdd = (Button) findViewById(R.id.btnAdd);
	}
	
	private void initEvents(){
		//标题栏
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
		});
		//list左滑菜单
		list_plv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				List<SwipeMenuItem> menuItems = menu.getMenuItems();
				if(menuItems != null){
					// Menu item id 1 is the delete button built in getSwipeMenuCreator. Other ids
					// are ignored, but the click is still consumed by returning true.
					int clickMenuId = menuItems.get(index).getId();
					switch(clickMenuId)
					{
					case 1:
						// The row leaves the adapter's data, which is the same data that
						// checkAllData and submit read.
						inviteMemberEmailAdapter.remove(position);
						inviteMemberEmailAdapter.notifyDataSetChanged();
						break;
					}
				}
				return true;
			}
		});
		//提交邀请
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
	}
	
	private void initData(){
		inviteMemberEmailAdapter = new InviteMemberEmailAdapter(this, this);
		// The list starts with two rows. The first is an editable invitee row of type 0 with a
		// blank name and address. The second is a type 1 row, which the swipe creator never gives
		// a delete button.
		InviteMemberEmailAdapter.AdapterInviteMember adapterInviteMember = new InviteMemberEmailAdapter.AdapterInviteMember();
		adapterInviteMember.type = 0;
		adapterInviteMember.loginName = "";
		adapterInviteMember.userName = "";
		inviteMemberEmailAdapter.add(adapterInviteMember);
		adapterInviteMember = new InviteMemberEmailAdapter.AdapterInviteMember();
		adapterInviteMember.type = 1;
		inviteMemberEmailAdapter.add(adapterInviteMember);
		
		list_plv.setAdapter(inviteMemberEmailAdapter);
		menus = new ArrayList<DialogUtils.Menu>();
		RoleProviderImpl roleProvider = (RoleProviderImpl) DBHelper.getInstance().getProvider(IRoleProvider.class);
		// Menu order follows the order of the provider's list.
		List<RoleInfoImpl> roleList = roleProvider.getAllRoles().getList();
		int size = roleList.size();
		for(int i=0; i<size; i++){
			RoleInfoImpl temp = roleList.get(i);
			menus.add(new DialogUtils.Menu(temp.getRoleId(), temp.getRoleName()));
		}
	}
	
    /**
     * 初始化滑动列
     */
    private SwipeMenuCreator getSwipeMenuCreator(){
    	SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				// Each item is cast to AdapterInviteMember, so any other row type in the adapter
				// would throw ClassCastException here.
				InviteMemberEmailAdapter.AdapterInviteMember info = (InviteMemberEmailAdapter.AdapterInviteMember) adapterItem;
				// 只有类型为0的项可以左滑删除
				if( info.type == 0 ){
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							InviteMemberEmailActivity.this);
					deleteItem.setId(1);
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
					// set item width
					deleteItem.setWidth( Util.dp2Pixel(InviteMemberEmailActivity.this, 70.0F) );
					// set a icon
					deleteItem.setIcon(R.drawable.invite_delete);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			}
		};
    	return creator;
    }
    
    private void submit(){
		int result = checkAllData();
		if( result == SUCCESS ){
			if( null != inviteMemberEmailAdapter ){
				// All adapter rows are sent together. departId is -1 when the screen was opened
				// without a department.
				ArrayList<InviteMemberEmailAdapter.AdapterInviteMember> members = (ArrayList<InviteMemberEmailAdapter.AdapterInviteMember>) inviteMemberEmailAdapter.getData();
				// The task is created on the first valid submit and reused on later ones.
				if( null == inviteMemberTask ){
					inviteMemberTask = new InviteMemberTask(this, this);
				}
				inviteMemberTask.executeWithDepartId(members, departId);
			}
		}
		else if( result == ERROR2 ){
			Toast.makeText(this, "请选择职位", Toast.LENGTH_SHORT).show();
		}
		else if( result == ERROR1 ){
			// A bad name or address only switches the adapter into its error display, and no
			// request is sent.
			inviteMemberEmailAdapter.setShowError(true);
		}
    }
    
	/**
	 * Rows are checked in list order and the method returns at the first failure. For each row, an
	 * empty name or a non-matching address gives ERROR1, and a roleId of 0 gives ERROR2. For
	 * example, a first row with a name and a valid address but no role returns ERROR2 even if a
	 * later row has a bad address. A null data list returns SUCCESS.
	 */
	private int checkAllData() {
		ArrayList<InviteMemberEmailAdapter.AdapterInviteMember> members = (ArrayList<InviteMemberEmailAdapter.AdapterInviteMember>) inviteMemberEmailAdapter.getData();
		if (members != null) {
			int size = members.size();
			for (int i = 0; i < size; i++) {
				if( TextUtils.isEmpty(members.get(i).userName) ){
					return ERROR1;
				}
				if( checkUserName(members.get(i).loginName) == ACCOUNT_TYPE_NULL ){
					return ERROR1;
				}
				if( members.get(i).roleId == 0 ){
					return ERROR2;
				}
			}
		}
		return SUCCESS;
	}

	private int checkUserName(String content) {
		int errorType = ACCOUNT_TYPE_NULL;
		if( content != null ) {
			// 定义正则表达式
			Pattern p = Pattern.compile("^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$"); // 判断电子邮箱地址 
			Matcher m = p.matcher(content);
			if (m.matches())
				errorType = ACCOUNT_TYPE_EMAIL;
		
		}
		return errorType;
	}
	
	@Override
	public void onInviteMemberComplete(int isSuccess) {
		String content = "邀请发送成功！";
		switch(isSuccess){
		case 0:
			sendBroadcast(new Intent("root_refresh_all_datas"));
			break;
		case 1:
			content = "邀请发送失败";
			break;
		case 2:
			content = "手机格式不正确";
			break;
		}
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		if( isSuccess == 0 ){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any task still held before the activity is torn down.
		if(inviteMemberTask!=null)
			inviteMemberTask.cancleTask();
		super.onDestroy();
	}

	@Override
	public void onSelectRole(final TextView tv, final InviteMemberEmailAdapter.AdapterInviteMember member) {
		DialogSingleChoice.getInstance("选择职位", menus, 0, new DialogSingleChoice.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				tv.setText(obj.name);
				member.roleName = obj.name;
				member.roleId = obj.id;
				
			}
		}).show(getSupportFragmentManager(), "DialogSingleChoice");
		
	}
}
