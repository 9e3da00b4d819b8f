/*
 * Settings screen tied to the company root id stored under "rootid". A toggle marks that company
 * as the user's default, two entries reopen SeaMainActivity, and a bottom menu offers logout
 * actions. The toggle starts checked when the cached user detail or the saved
 * SEA_DEFAULT_SETTING_ROOT_ID preference matches the root id. Changing it sends
 * SetDefaultCompanyTask. Only a true result updates the cache and the preference; any other result
 * flips the toggle back. Logout choices are handed to LogoutTask with the chosen menu id.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SetDefaultCompanyTask;
import com.cms.activity.tasks.LogoutTask;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class SeaWSettingActivity extends BaseFragmentActivity {
	private TextView change_group_tv;
	private TextView enter_socity_tv;
	private TextView textview_logout;
	private CProgressDialog dialog;
	private int iUserId;
	
	private ToggleButton toggle_open;
	private UIHeaderBarView mHeader;
	private LogoutTask logoutTask;
	private SetDefaultCompanyTask setDefaultCompanyTask;
	private SharedPreferencesUtils sharedPrefsUtils;
	private UserInfoImpl seaUserDetailInfo;
	/**
	 * Company root id from preferences under "rootid"; -1 when nothing is stored.
	 */
	private int rootid ;
	private boolean isChecking;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iUserId = XmppManager.getInstance().getUserId();
		setContentView(R.layout.activity_main_wsetting);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		rootid = sharedPrefsUtils.getParam(
				"rootid", -1).intValue();
		seaUserDetailInfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView)findViewById(R.id.ui_setting_navigation_header);
		toggle_open = (ToggleButton)findViewById(R.id.toggle_open);
		change_group_tv = (TextView)findViewById(R.id.change_group_tv);
		enter_socity_tv = (TextView)findViewById(R.id.enter_socity_tv);
		textview_logout = (TextView) findViewById(R.id.textview_logout);
		
		// This preference defaults to 0, meaning no default company; the defaultRootId>0 check
		// keeps that 0 from matching a rootid of 0.
		int defaultRootId = sharedPrefsUtils.getParam(
				"SEA_DEFAULT_SETTING_ROOT_ID", 0).intValue();
		// 设置默认公司
		if((seaUserDetailInfo!= null && seaUserDetailInfo.seadefaultrootid == rootid)
				|| (defaultRootId>0 && defaultRootId == rootid)){
			toggle_open.setChecked(true);			
		}
	}
	
	private void initEvents(){
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				SeaWSettingActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
		});  
		
		 // One listener is shared by the three text entries and dispatches on view id; it is
		 // assigned here, before it is attached below.
		 clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 switch (view.getId()) {
		                case R.id.change_group_tv:
		                	// Both navigation branches call SeaDbManager.openSeaDb before starting
		                	// SeaMainActivity; this one also passes defaultseltabcard 3 to choose
		                	// that tab.
		                	SeaDbManager.openSeaDb(SeaWSettingActivity.this);
		                	Intent intent = new Intent();
		                	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            		intent.setClass(SeaWSettingActivity.this, SeaMainActivity.class);
		            		intent.putExtra("defaultseltabcard", 3);
		            		startActivity(intent);
		            		overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
		                    break;
		                case R.id.enter_socity_tv:
		                	SeaDbManager.openSeaDb(SeaWSettingActivity.this);
		                	Intent intent2 = new Intent();
		                	intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            		intent2.setClass(SeaWSettingActivity.this, SeaMainActivity.class);
		            		startActivity(intent2);
		            		overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
		                    break;
		                case R.id.textview_logout:
		                	showlogoutDialog();
		                	break;
		                
				  }
			}
		};		
		// The ToggleButton has already flipped when onClick runs, so setDefaultCompany reads the
		// wanted state from isChecked.
		toggle_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDefaultCompany();
			}
		});

		change_group_tv.setOnClickListener(clickListener);
		enter_socity_tv.setOnClickListener(clickListener);
		textview_logout.setOnClickListener(clickListener);
	}
	private View.OnClickListener clickListener;
	 private void setDefaultCompany() {
	        dialog = new CProgressDialog(this);
	        dialog.setMsg("正在设置...");
	        dialog.show();
	        setDefaultCompanyTask = new SetDefaultCompanyTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>(){
				@Override
				public void onSuccess(Boolean r) {
					 // Local state changes only after the server reports true, so the cache and
					 // the preference keep matching what the server accepted.
					 if (r) {
						 if (toggle_open.isChecked()) {
							 if (seaUserDetailInfo != null)
								 seaUserDetailInfo.seadefaultrootid = rootid;
							 // 设置首选公司
							 sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", rootid);							
						 }else {
							 if (seaUserDetailInfo != null)
								 seaUserDetailInfo.seadefaultrootid = 0;
							 // 取消首选公司
							 sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
						 }
						 						 
						 Toast.makeText(SeaWSettingActivity.this,"设置成功!",Toast.LENGTH_SHORT).show();						
					 }else {
						 // Returns the toggle to its state before the click, since the request did
						 // not take effect.
						 toggle_open.setChecked(!toggle_open.isChecked());
						 Toast.makeText(SeaWSettingActivity.this,"设置失败!",Toast.LENGTH_SHORT).show();
					 }       
				}
				
				@Override
				public void onFinish() {
					// onFinish closes the dialog whatever the result.
					if (dialog != null)
						dialog.dismiss();
				}
	        });
	       // The root id is passed only when setting a default; with the toggle off, the task gets
	       // no root id.
	       if (toggle_open.isChecked()) {
				setDefaultCompanyTask.setIssetdefaultroot(rootid); 
			}      
	        setDefaultCompanyTask.request();
	    }
	
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	private void showlogoutDialog() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// The item at position 0 is an explanatory line that the click handler skips by position;
		// the other items are told apart by their first argument, which becomes menu.id.
		menus.add(new DialogUtils.Menu(0, "退出后不会删除任何历史数据下次登录依然可以使用", R.color.gray,14, 0, 0,0,0,
				R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(4, "重新登录", R.color.title1, 0, 0, 0,0,
				R.drawable.shape_radius_top));
		menus.add(new DialogUtils.Menu(2, "关闭微令", R.color.title1, 0, 0, 0,0,
				R.drawable.shape_radius_bottom));
		menus.add(new DialogUtils.Menu(3, "取消", R.color.title1, 15, 10, 0,0,
				R.drawable.shape_radius_single));

		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				if (position != 0) {
					// Ids 4 and 2 both start LogoutTask with that id; id 3, the cancel item,
					// starts nothing.
					if (menu.id == 4 || menu.id == 2) {
						logoutTask = new LogoutTask(SeaWSettingActivity.this, menu.id, true);
						logoutTask.setCloseAll(true);
						// setCloseAll(true) is applied before the task starts on
						// ThreadUtils.SERIAL_EXECUTOR.
						logoutTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);	
					}
				}
				
			}

		});
	}
}
