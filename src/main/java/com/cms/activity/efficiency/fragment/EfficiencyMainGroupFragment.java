/*
 * Shows the current user's efficiency summary: avatar, name, primary department and role, cycle
 * name, score and department rank. When the view is created, a background task reads the user,
 * their sector assignments, departments and roles from the local database and builds a menu of
 * every department-role pair. The score data comes from BaseApplication's shared
 * efficiencydetailsInfo or, if that is still null, from a TicketMainDialogTask run behind a
 * progress dialog. The rank row opens the team ranking screen, and a dialog method fills a points
 * list with a fixed set of generated entries.
 */
package com.cms.activity.efficiency.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.EfficiencyTeamScoreRangActivity;
import com.cms.activity.efficiency.adapter.JifenDefenAdapter;
import com.cms.activity.utils.ticketexchange.TicketMainDialogTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EfficiencyMainGroupFragment extends Fragment implements View.OnClickListener{

	ImageView iv_personal_avator;
	TextView personal_username_tv;
	RelativeLayout lingfenzhi_ll;
	TextView tv_zhouqi;
	TextView lingfenzhi_tv; // 领取分值文字
	RelativeLayout paihang_rl;
	TextView paihang_tv;
	TextView tv_departrole_name;
	RelativeLayout jifenmingxi_rl;
	RelativeLayout jifenfenxi_rl;
	
	protected ImageLoader imageLoader;
	/**
	 * Read in onCreate, before onViewCreated starts the task that uses it.
	 */
	private int iUserId;
	private TicketMainDialogTask ticketExchangeTask;
	/**
	 * Only created when the detail data has to be fetched; it is dismissed in the task callback.
	 */
	private CProgressDialog dialog;
	
	/**
	 * Kept in a field because the onShow callback passed to getInstance refers back to it.
	 */
	JifenDefenDialogFragment dfragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
        iUserId = XmppManager.getInstance().getUserId();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs on ThreadUtils' executor rather than AsyncTask's default serial one, so it does not
		// wait behind other queued tasks.
		new LoadUserPhotoTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		final BaseApplication app = BaseApplication.getInstance();
			// Detail data is shared across instances through the application object; the task is
			// started only when that data is null.
			if(app.efficiencydetailsInfo != null)
			{
				initValues(app.efficiencydetailsInfo);
			}else{
				dialog = new CProgressDialog(getActivity());
		        dialog.setMsg("正在加载数据...");
		        dialog.show();
				ticketExchangeTask = new TicketMainDialogTask(new TicketMainDialogTask.OnTicketMainDialogCompleteListener() {

					@Override
					public void onTicketExchageComplete(
							TicketEfficiencydetailsInfo isSuccess) {
						if(dialog != null)
						{
							dialog.dismiss();
						}
						// The callback ignores its argument and reads the shared field again.
						// Values appear only if that field is non-null by then; otherwise the
						// views keep their layout defaults.
						if(app.efficiencydetailsInfo != null)
						{
							initValues(app.efficiencydetailsInfo);
						}
						
					}
				});
				ticketExchangeTask.execute();
			}
	}
	
	/**
	 * Needs the text views bound by onCreateView; both callers run after it.
	 */
	private void initValues(TicketEfficiencydetailsInfo info)
	{
		tv_zhouqi.setText(info.cyclename);
		lingfenzhi_tv.setText(info.efficiencyscore + "");
		paihang_tv.setText("第"+ info.departranking +"名");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	   // Inflated with a null parent, so the root's XML layout params are not resolved against the
	   // container.
	   View v = inflater.inflate(R.layout.fragment_effciency_groupmain, null);
	   
	   iv_personal_avator = (ImageView) v.findViewById(R.id.iv_personal_avator);
	   personal_username_tv = (TextView) v.findViewById(R.id.personal_username_tv);
	   lingfenzhi_ll = (RelativeLayout) v.findViewById(R.id.lingfenzhi_ll);
	   tv_zhouqi = (TextView) v.findViewById(R.id.tv_zhouqi);
	   lingfenzhi_tv = (TextView) v.findViewById(R.id.lingfenzhi_tv);
	   paihang_rl = (RelativeLayout) v.findViewById(R.id.paihang_rl);
	   paihang_tv = (TextView) v.findViewById(R.id.paihang_tv);
	   tv_departrole_name = (TextView) v.findViewById(R.id.tv_departrole_name);
	   jifenmingxi_rl = (RelativeLayout) v.findViewById(R.id.jifenmingxi_rl);
	   jifenfenxi_rl = (RelativeLayout) v.findViewById(R.id.jifenfenxi_rl);
	   
       // Only these three rows get this fragment as their click listener.
       paihang_rl.setOnClickListener(this);
	   jifenmingxi_rl.setOnClickListener(this);
	   jifenfenxi_rl.setOnClickListener(this);
	   
	   return v;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		// This case runs only for a view with id lingfenzhi_ll that has this fragment as its
		// listener; onCreateView registers the rank row and the two points rows.
		case R.id.lingfenzhi_ll:// 领取分值
		{
			showlingfenzhiDialog();
		}
			break;
	   case R.id.paihang_rl:
	   {
		   Intent i = new Intent(getActivity(),EfficiencyTeamScoreRangActivity.class);//跳转到部门总分排名的activity
		   startActivity(i);
	   }
		break;

		// Clicks from jifenmingxi_rl and jifenfenxi_rl land here and do nothing.
		default:
			break;
		}
	}

	
	private void showlingfenzhiDialog()
	{
		// The callback reads the dfragment field, which is assigned here before show is called
		// below.
		dfragment = JifenDefenDialogFragment.getInstance(new JifenDefenDialogFragment.OnSubmitClickListener() {
			
			@Override
			public void onShow() {
				List<JifenDefenAdapter.JifenDefenBean> menus = new ArrayList<JifenDefenAdapter.JifenDefenBean>();
				 // Builds six entries with scores 0 to 5. After the fourth (i == 3), a header row
				 // with itemType 1 is added, giving seven items in the order 0, 1, 2, 3, header,
				 // 4, 5.
				 for(int i=0;i<6;i++)
				 {
					 JifenDefenAdapter.JifenDefenBean db1 = new JifenDefenAdapter.JifenDefenBean();
					 db1.type = 1;
					 db1.oper = "已接受"+i;
					 db1.score = i;
					 menus.add(db1);
					 if(i == 3)
					 {
						 JifenDefenAdapter.JifenDefenBean db2 = new JifenDefenAdapter.JifenDefenBean();
						 db2.itemType = 1;
						 db2.tip = "工作任务";
						 menus.add(db2);
					 }
				 }
				 dfragment.setDialogList(menus);
			}
			
			@Override
			public void onDismiss() {
				
			}

			@Override
			public void onSubmitClick(JifenDefenAdapter.JifenDefenBean jifenDefenBean) {
				
			}
		});
		dfragment.show(getActivity().getSupportFragmentManager(), "jifenDefenFragment");
	}

	/**
	 * Filled by LoadUserPhotoTask on its worker thread and read in onPostExecute and the role-name
	 * click handler; it is null until the task has run.
	 */
	private List<DialogUtils.Menu> userDepartRoleListMenu;

	/**
	 * Loads everything the header needs from the local database off the UI thread. sDepartName and
	 * sRoleName carry the primary sector's names from doInBackground to onPostExecute.
	 */
	private class LoadUserPhotoTask extends
			AsyncTask<Void, Void, UserInfoImpl> {
		
		private String sDepartName,sRoleName;	

		@Override
		protected UserInfoImpl doInBackground(Void... params) {
			IUserProvider userProvider = DBHelper.getInstance()
					.getProvider(IUserProvider.class);
			final UserInfoImpl mUserInfoImpl = userProvider.getUserById(iUserId);
			IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
			List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(iUserId).getList();
			List<Integer> departIds = new ArrayList<>();
			List<Integer> roleIds = new ArrayList<>();
			// Collects distinct department and role ids so each table is queried once with a
			// batch. For example, a user in two sectors of the same department yields one
			// department id.
			for(UserSectorInfoImpl it : mUserSectorInfoList){
				if(!departIds.contains(it.getDepartId())){
					departIds.add(it.getDepartId());
				}
				if(!roleIds.contains(it.getRoleId())){
					roleIds.add(it.getRoleId());
				}
			}
			// The providers take Integer arrays, so the deduplicated lists are copied into them.
			Integer[] _departIds = new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++)
				_departIds[i] = departIds.get(i);
			IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
			List<DepartmentInfoImpl> mDepartInfoList = departProvider.getDepartments(_departIds).getList();
			Integer[] _roleIds = new Integer[roleIds.size()];
			for (int i = 0; i < roleIds.size(); i++)
				_roleIds[i] = roleIds.get(i);
			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();
			userDepartRoleListMenu = new ArrayList<DialogUtils.Menu>();
			for(UserSectorInfoImpl it : mUserSectorInfoList){
				// If more than one sector is marked main, the last one processed sets the names.
				if(it.isMain()){
					for(DepartmentInfoImpl dt : mDepartInfoList){
						if(dt.getDepartId() == it.getDepartId()){
							sDepartName = dt.getDepartName();
							break;
						}
					}
					for(RoleInfoImpl rl : mRoleInfoList){
						if(rl.getRoleId() == it.getRoleId()){
							sRoleName = rl.getRoleName();
							break;
						}
					}
				}else{
					// Non-main sectors become "Department-Role" labels; a department or role not
					// found in the batch results leaves its part out.
					StringBuilder s = new StringBuilder();
					for(DepartmentInfoImpl dt : mDepartInfoList){
						if(dt.getDepartId() == it.getDepartId()){
							s.append(dt.getDepartName());
						}
					}
					for(RoleInfoImpl rl : mRoleInfoList){
						if(rl.getRoleId() == it.getRoleId()){
							s.append("-").append(rl.getRoleName());
						}
					}
					// The id is the list size plus one before adding, so non-main entries get 1, 2
					// and so on. After the main entry is inserted at index 0 with id 0, each id
					// equals its position.
					userDepartRoleListMenu.add(new DialogUtils.Menu(userDepartRoleListMenu.size() + 1, s.toString()));
				}
			}
			// The main department and role always come first
			userDepartRoleListMenu.add(0, new DialogUtils.Menu(0, sDepartName + "-" + sRoleName));
			return mUserInfoImpl;
		}

		@Override
		protected void onPostExecute(UserInfoImpl mUserInfoImpl) {
			super.onPostExecute(mUserInfoImpl);
			// isAdded guards getResources and the views, since the task may finish after the
			// fragment is detached.
			if(mUserInfoImpl != null && isAdded()){
				Drawable defaultAvatar ;
				int headResid;
				// Sex 2 and 1 each pick their own placeholder, and any other value uses the
				// neutral one. The same resource backs both the immediate drawable and the
				// loader's empty and fail image.
				if (mUserInfoImpl.getSex() == 2) {
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_woman_default);
				    headResid = R.drawable.sex_woman_default;
				} else if (mUserInfoImpl.getSex() == 1) {
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_man_default);
					headResid = R.drawable.sex_man_default;
				} else {
					headResid = R.drawable.sex_null;
					defaultAvatar = getResources().getDrawable(
							R.drawable.sex_null);
				}
				personal_username_tv.setText(mUserInfoImpl.getUserName());
				final String defaultRemoteAvatar = "/images/avatar/0.png";
				final String defaultRemoteAvatar1 = "/images/avatar/1.png";
				final String defaultRemoteAvatar2 = "/images/avatar/2.png";
				// An empty avatar or any of the three stock server paths shows the local
				// placeholder without a request.
				if (Util.isNullOrEmpty(mUserInfoImpl.getAvatar())
						|| defaultRemoteAvatar.equals(mUserInfoImpl.getAvatar())
						|| defaultRemoteAvatar1.equals(mUserInfoImpl.getAvatar())
						|| defaultRemoteAvatar2.equals(mUserInfoImpl.getAvatar())) {
					iv_personal_avator.setImageDrawable(defaultAvatar);
				} else {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(headResid)
							.showImageOnFail(headResid)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true).build();
					// The timestamp query makes each load's URL unique, so every call fetches
					// afresh instead of matching an entry cached under an earlier URL. The request
					// appends .130.png to the stored avatar path.
					Calendar cal = Calendar.getInstance();
					String temp = cal.getTimeInMillis() + "";
					imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE
							+ mUserInfoImpl.getAvatar() + ".130.png?temp=" + temp, iv_personal_avator, options);
				}
					// The label falls back to 无 with no department name, uses the department alone
					// when there is no role, and otherwise joins both; for example, departments
					// "Sales" and role "Manager" give "Sales-Manager".
					String duty = "无";
					if (!Util.isNullOrEmpty(sDepartName)) {
						duty = sDepartName;
						if (!Util.isNullOrEmpty(sRoleName)) {
							duty += "-" + sRoleName;
						}
					}
					tv_departrole_name.setText(duty);
					// The arrow and picker appear only when at least one non-main sector added an
					// entry beyond the main one.
					if(userDepartRoleListMenu!=null&&userDepartRoleListMenu.size()>1) 
					{
						Drawable drawable = getResources().getDrawable(R.drawable.abc_list_item_arrow_down_light); 
					    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					    tv_departrole_name.setCompoundDrawables(null, null, drawable, null);
					    tv_departrole_name.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
			                        if(userDepartRoleListMenu != null)
			                        {
			                        	// The submit callback is empty, so the dialog only lists
			                        	// the user's department and role pairs.
			                        	DialogSingleChoice.getInstance("我的部门和职位", userDepartRoleListMenu, new DialogSingleChoice.OnSubmitClickListener() {
			                                @Override
			                                public void onSubmitClick(DialogUtils.Menu obj) {
			                                }
			                            }, false).show(getFragmentManager(), "DialogSingleChoice");
			                        }
			                        
								}
							});
					}
			}
		}
	}

}
