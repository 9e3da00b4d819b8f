/*
 * Shows a list of roles, lets the user pick one and returns the pick to the caller. Intent extras
 * supply the item position to echo back, whether creating roles is allowed, and an OrgInfo. When
 * OrgInfo's intentFrom is "BaseFragmentActivity", creation is turned off and the roles are
 * requested for that case and taken from the reply packet. Otherwise the list comes from the local
 * role table once the load finishes. Picking a row finishes the screen with RESULT_OK and the
 * chosen role.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.registtask.LoadRostertask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.DBHelper;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.provider.RoleProviderImpl;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.OrgInfo;
import com.cms.xmpp.packet.model.RoleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 职务选择
 */
public class DutysActivity extends BaseFragmentActivity implements  LoadRostertask.OnLoadRosterListener{
	private UIHeaderBarView mHeader;
	TextView tip_tttv;
	private MonthAdapter monthAdapter;
	private ListView month_ll;
	private int itemPosition;//当前item的position;
	private int hasRolePower;//是否有创建角色权限
	private LoadRostertask loadRostertask;
	private MainType mainType;
	private OrgInfo orgInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dutys);
		// -1 when the caller gave no position; the value is only passed back unchanged in the
		// result.
		itemPosition = getIntent().getIntExtra("itemPosition", -1);
		// Defaults to 1, so the create button shows unless the caller passes another value or
		// initView turns it off.
		hasRolePower = getIntent().getIntExtra("hasRolePower", 1);
		orgInfo = (OrgInfo) getIntent().getSerializableExtra("orginfo");
		initView();
		// initView must run first, because it may reset hasRolePower, which initEvent reads to
		// decide whether to show the create button.
		initEvent();
	}
	
	private void initView(){
		mHeader = (UIHeaderBarView)findViewById(R.id.ui_navigation_header);
		tip_tttv=(TextView) findViewById(R.id.tip_tttv);

		mainType = MainType.getObj();
		// These MainType variants relabel the screen with identity wording; other variants keep
		// the layout's texts.
		if(mainType.isCorporateClub()||mainType.isCorporateClubYiSuo()||mainType.isJinpu_xueYuan()||mainType.isJinpu_qiyexinxiku()){
			mHeader.setTitle("选择身份");
			mHeader.setButtonNextText("创建新身份");
			tip_tttv.setText("身份权限值越小，级别越高。");
		}

		if(orgInfo!=null){
			String intentfrom = orgInfo.getIntentFrom();
			if(intentfrom!=null&&intentfrom.equals("BaseFragmentActivity")){//体验用户不创建角色 
				hasRolePower = 0;
			}
		}

		month_ll = (ListView)findViewById(R.id.month_ll);
		monthAdapter = new MonthAdapter(this);
		// The adapter is only set on the list once the load reports back, so the list stays empty
		// until then.
		loadRoster();
	}
	private void initEvent() {
		if(hasRolePower==1){//有创建角色权限的用户才可以创建角色
			mHeader.setButtonNextVisible(true);
		}else{
			mHeader.setButtonNextVisible(false);
		}
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener(){

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none,R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View view) {
				EditRoleActivity.startActivity(DutysActivity.this, 2, null);
				
			}

			@Override
			public void onButtonLastClick(View view) {
				
			}
		});
		
		month_ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RoleInfoImpl info =  monthAdapter.getItem(position);
				confirm(info);
			}
		});
	}
	
	/**
	 * 返回选中的职务
	 */
	private void confirm(RoleInfoImpl info) {
		// Both the role and the original itemPosition go back, so the caller can tell which row
		// the choice belongs to.
		Intent i = new Intent();
		i.putExtra("roleInfoImpl", info);
		i.putExtra("itemPosition", itemPosition);
		setResult(RESULT_OK, i);
		finish();
	}
	
	class MonthAdapter extends BaseAdapter<RoleInfoImpl, MonthAdapter.MonthHolder> {

		public MonthAdapter(Context context) {
			super(context);
		}
		/**
		 * Positions marked as selected. setSelected flips one entry, while setSelecteds only adds
		 * entries and never clears earlier ones.
		 */
		private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
		@Override
		protected View getView(int position) {
			// A new row is inflated on every call and given a holder for fillView to fill.
			View view = mInflater.inflate(R.layout.activity_select_duty_item, null);
			MonthHolder holder = new MonthHolder();
			holder.duty_tv = (TextView) view.findViewById(R.id.duty_tv);
			holder.num_tv = (TextView) view.findViewById(R.id.num_tv);
			view.setTag(holder);
			return view;
		}
		public void setSelected(int position){
			 if (selected.containsKey(position))
		            selected.remove(position);
		        else
		            selected.put(position, true);
		        notifyDataSetChanged();
		}
		public HashMap<Integer, Boolean> getSelected() {
			return selected;
		}
		public void setSelecteds(final List<Integer> positions){
			 for(Integer i : positions){
				 selected.put(i, true);
			 }
			 notifyDataSetChanged();
		}

		@Override
		protected void fillView(MonthHolder holder, RoleInfoImpl info, int position) {
			holder.duty_tv.setText(info.getRoleName());
			// The level is concatenated with an empty string to turn it into text.
			holder.num_tv.setText(info.getLevel()+"");
		}
		public class MonthHolder {
			TextView duty_tv;
			TextView num_tv;
		}
		
	}

	@Override
	public void onLoadRosterComplete(RosterPacket resultPacket) {
		// A null packet leaves the list without an adapter.
		if(resultPacket!=null){
			// Roles for this case come straight from the reply and are copied field by field into
			// RoleInfoImpl. Other cases read all roles from the local database instead.
			if(orgInfo!=null&&orgInfo.getIntentFrom()!=null&&orgInfo.getIntentFrom().equals("BaseFragmentActivity")){
				List<RoleInfoImpl> list = new ArrayList<RoleInfoImpl>();
				List<RoleInfo> roles = resultPacket.getRoles();
				for (RoleInfo entry : roles) {
					RoleInfoImpl role = new RoleInfoImpl();
					convertTo(entry, role);
					list.add(role);
				}
				monthAdapter.setList(list);
				month_ll.setAdapter(monthAdapter);
			}else{
				initData();
			}
		}
	}
	
	private void convertTo(RoleInfo from, RoleInfoImpl to) {
		to.setRoleId(from.roleId);
		to.setRoleName(from.roleName);
		to.setLevel(from.level);
		to.setDisabled(from.disabled);
		to.setUpdateTime(from.updatetime);
		to.setIsDel(from.isdel);
	}
	
	private void initData() {
		RoleProviderImpl roleProvider = (RoleProviderImpl) DBHelper.getInstance()
				.getProvider(IRoleProvider.class);
		// Reads the roles through the provider registered for IRoleProvider; the cast assumes
		// DBHelper returns a RoleProviderImpl for it.
		List<RoleInfoImpl> roleList = roleProvider.getAllRolesByLevel().getList();
		monthAdapter.setList(roleList);
		month_ll.setAdapter(monthAdapter);
	}
	/**
	 * 获取角色信息
	 */
	private void loadRoster(){
		loadRostertask = new LoadRostertask(this,this);
		if(orgInfo!=null){
			String intentfrom = orgInfo.getIntentFrom();
			if(intentfrom!=null&&intentfrom.equals("BaseFragmentActivity")){//体验用户不创建角色 
				// Marks the task to request the roles for this case, the same case that hides the
				// create button.
				loadRostertask.isgetexperiencecompanyroles = 1;
			}
		}
		loadRostertask.execute();
	}
	
	@Override
	protected void onDestroy() {
		if(loadRostertask!=null){
			loadRostertask.cancleTask();
		}
		super.onDestroy();
	}

}
