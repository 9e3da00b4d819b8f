/*
 * Shows one member's profile page: a fragment for the top user card, contact fields, a grid of
 * community functions and a call button. onCreate reads the target user id and the signed-in
 * user's id, binds the views and listeners, then starts LoadPersonInfoTask on a dedicated
 * executor. The task reads the user, their sectors, departments and roles from the local database
 * in the background, builds the department text and works out iLevel from both users' sectors. On
 * the UI thread it fills the fields and attaches the grid adapter. A one-time guide image is laid
 * over the grid's first cell after layout.
 */
package com.cms.activity.community_versign;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.CmtPersonalFragmentTwice;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：个人专属首页，包括头像，姓名，部门，电话，联系方式等个人信息。
 */
public class CmtPersonalDetailActivity extends BaseFragmentActivity {

	/**
	 * Intent extra key for the profile owner's user id; when it is absent, onCreate falls back to
	 * 0.
	 */
	public static final String MOS_PERSONAL_DETAIL_USER_ID = "MOS_PERSONAL_DETAIL_USER_ID";

	private UIHeaderBarView mUIHeader;
	private GridView mGridViewFuncs;
	private TextView mDepartment;
	private TextView mTelephone;
	private TextView mMobile;
	private TextView phone_tv;
	private TextView chat_tv;
	/**
	 * Relation between the viewed user and the signed-in user: 1, -1 or 0 when neither
	 * department-containment rule matches; written by LoadPersonInfoTask.doInBackground and handed
	 * to the adapter in onPostExecute.
	 */
	private int iLevel = 0;
	private TextView tv_email;
	private TextView tv_inner_telphone;
	/**
	 * Stays null until the background task finishes, so listeners that use it must check it or be
	 * attached after loading.
	 */
	private UserInfoImpl mUserInfoImpl;
	private LinearLayout chat_bt;
	private int iUserId;
	private int iSelfId;

	private SharedPreferencesUtils sharedPrefsUtils;
	
	private LinearLayout guideContainer;
	private AbsoluteLayout rootView;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse slide is applied after super so it replaces the default finish animation.
		overridePendingTransition(R.anim.in_from_left_half,
				R.anim.out_of_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra has to be read before initContext, because the preference key and the fragment
		// both depend on iUserId.
		iUserId = getIntent().getIntExtra(MOS_PERSONAL_DETAIL_USER_ID, 0);
		iSelfId = XmppManager.getInstance().getUserId();
		setContentView(R.layout.activity_cmt_personal_detail);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		initContext();
		initEvents();

		// Runs on ThreadUtils' dedicated executor rather than AsyncTask's default serial queue.
		new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_PERSONAL_THREAD_EXECUTOR);
	}

	private void initContext() {
		mUIHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mGridViewFuncs = (GridView) findViewById(R.id.gridview_personal_funcs);
		// The per-user flag stored under "USER_NORMAL_" plus the id hides the function grid;
		// onPostExecute checks the same flag before it attaches the adapter.
		boolean isFamilyAccount = sharedPrefsUtils.getParam("USER_NORMAL_"+iUserId, false);
		if(isFamilyAccount){
			mGridViewFuncs.setVisibility(View.GONE);
		}
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		chat_tv = (TextView) findViewById(R.id.chat_tv);
		chat_bt = (LinearLayout) findViewById(R.id.chat_bt);
		mDepartment = (TextView) findViewById(R.id.tv_personal_department);
		mTelephone = (TextView) findViewById(R.id.tv_personal_telphone);
		mMobile = (TextView) findViewById(R.id.tv_personal_mobile);
		tv_inner_telphone = (TextView) findViewById(R.id.tv_inner_telphone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		FragmentManager fmanger = getSupportFragmentManager();
		// The header card above the details is a separate fragment keyed by the same user id, so
		// it loads its own data.
		CmtPersonalFragmentTwice personalFrg = CmtPersonalFragmentTwice.newInstance(iUserId);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.top_userInfo_fl, personalFrg);
		ft.commit();
		// Registered here, after the grid view is bound, so the layout listener has a view to
		// observe.
		getTaskView();
	}

	

	private void initEvents() {
		mUIHeader
				.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

					@Override
					public void onButtonPrevClick(View view) {
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}

					@Override
					public void onButtonNextClick(View view) {

					}

					@Override
					public void onButtonLastClick(View view) {

					}
				});

		final NotifyManager notifyManager = NotifyManager
				.getInstance(CmtPersonalDetailActivity.this);
		// This text view and chat_bt below open the same chat, passing the viewed user as receiver
		// and the signed-in user as sender.
		chat_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent chatIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("RECEIVER_USERID", iUserId);
				bundle.putInt("USERID", iSelfId);
				chatIntent.putExtras(bundle);
				chatIntent.setClass(getBaseContext(), ChatActivity.class);
				startActivity(chatIntent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				// Pending message notifications from this user are cleared once their chat is
				// opened.
				notifyManager.cancelMessage(iUserId, false);
			}
		});

		chat_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent chatIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("RECEIVER_USERID", iUserId);
				bundle.putInt("USERID", iSelfId);
				chatIntent.putExtras(bundle);
				chatIntent.setClass(getBaseContext(), ChatActivity.class);
				startActivity(chatIntent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				notifyManager.cancelMessage(iUserId, false);
			}
		});

		mGridViewFuncs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// The target screens need the user's name and sex, so taps are ignored until the
				// background task has loaded the user.
				if (mUserInfoImpl == null) {
					return;
				}
				NotifyManager.getInstance(CmtPersonalDetailActivity.this);
				// The id comes from FuncAdapter.getItemId, which is the FuncInfo funcId rather
				// than the grid position; ids 2, 3 and 6 match the entries built in onPostExecute.
				switch ((int) id) {
				case 2:
					// 意事厅
					intent = new Intent(CmtPersonalDetailActivity.this,
							CmtAssemblyActivity.class);
					intent.putExtra("userId", iUserId);
					intent.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
					intent.putExtra("MOS_PARAMS_USER_SEX", mUserInfoImpl.getSex());
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				case 3:
					intent = new Intent(CmtPersonalDetailActivity.this,
							SubjectListActivity.class);
					intent.putExtra("userId", iUserId);
					intent.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
					intent.putExtra("MOS_PARAMS_USER_SEX", mUserInfoImpl.getSex());
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				case 6:
					intent = new Intent(CmtPersonalDetailActivity.this,
							MeetingListActivity.class);
					intent.putExtra("userId", iUserId);
					intent.putExtra("MOS_PARAMS_USER_NAME", mUserInfoImpl.getUserName());
					intent.putExtra("MOS_PARAMS_USER_SEX", mUserInfoImpl.getSex());
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				default:
					break;
				}
			}

		});
	}
	
	private void getTaskView(){
		// The guide must wait for the grid's first layout, because child views and screen
		// positions exist only after it.
		ViewTreeObserver vto2 = mGridViewFuncs.getViewTreeObserver();   
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
		        @Override  
		        public void onGlobalLayout() {  
		        	// Removed at once so the guide logic runs only on the first layout pass.
		        	mGridViewFuncs.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
		        	mGridViewFuncs.postDelayed(	new Runnable() {
						
						@Override
						public void run() {
							// The adapter may arrive after this first layout, so the 500 ms delay
							// gives the cells time to appear; with no child (grid hidden or still
							// empty) no guide is shown.
							View view = mGridViewFuncs.getChildAt(0);
							if( view != null){
								TextView tv = (TextView) view.findViewById(R.id.module_tv);
								showTaskGuide(tv);
							}
						}
					}, 500);
		        }  
		});
	}
	
	 private void showTaskGuide(final View v)
	 {
		 SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	     // Defaults to true, so the guide appears on the first visit only.
	     boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_otherpersontask", true);
	     if (toShow) {
	    	guideContainer.setVisibility(View.VISIBLE);
	        final ImageView headGuide = new ImageView(this);
	        headGuide.setImageResource(R.drawable.operationguide_otherpersontask);
	        // Placed far off screen so the image can be measured before its final position is
	        // known.
	        headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
	        		AbsoluteLayout.LayoutParams.WRAP_CONTENT, -1000, -1000));
	        
	        rootView.addView(headGuide);
	        ViewTreeObserver vto2 = headGuide.getViewTreeObserver();   
			vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
			        @Override  
			        public void onGlobalLayout() { 
			        	headGuide.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
			    		int[] location = new int[2];
			    		// Screen coordinates include the status bar, which is subtracted below to
			    		// map them into the root layout.
			    		v.getLocationOnScreen(location);
			    		int vHeight = headGuide.getHeight();
			    		int vWidth = headGuide.getWidth();
			    		headGuide.setVisibility(View.VISIBLE);
			    		int xOffset = (int)CmtPersonalDetailActivity.this.getResources().getDimension(R.dimen.space_8_2);
			    		Rect frame = new Rect();  
			    		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
			    		int statusBarHeight = frame.top;
			    		// For example, an anchor at screen (200, 500), a 50 px status bar and a 16
			    		// px space_8_2 put the guide at (184, 450).
			    		headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(vWidth, 
				        		vHeight, location[0] - xOffset, location[1] - statusBarHeight));
			    		
			        }  
			});
			
	        guideContainer.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View view)
	          {
	        	  // Here view is guideContainer itself, so both calls hide the same overlay; the
	        	  // guide image is then detached from the root.
	        	  view.setVisibility( View.GONE);
	        	  guideContainer.setVisibility(View.GONE);
	        	  rootView.removeView(headGuide);
	          }
	        });
	        // The flag is cleared as soon as the guide is shown, so it will not return even if the
	        // user never taps to dismiss it.
	        sharedPreferencesUtils.saveParam("FIRST_RUNNING_otherpersontask", false);
	     }else{
	    	 guideContainer.setVisibility(View.GONE);
	     }
	   }

	/**
	 * View holder cached as the tag of each grid cell, used by fillView.
	 */
	private class FuncHolder {
		TextView tv_func;
		TextView red_dot_tv;// 上方的红点
	}

	private class FuncAdapter extends BaseAdapter<FuncInfo, FuncHolder> {
		
		/**
		 * Copy of iLevel set before the adapter is attached; it decides how function 9 is drawn
		 * and whether it can be tapped.
		 */
		private int level;

		public FuncAdapter(Context context, List<FuncInfo> moduleList) {
			super(context, moduleList);
		}

		/**
		 * @param level the level to set
		 */
		public void setLevel(int level) {
			this.level = level;
		}

		@Override
		public long getItemId(int position) {
			// Exposing funcId as the item id lets the click listener switch on function ids
			// regardless of order.
			return getItem(position).funcId;
		}

		protected View getView(int position) {
			View view = mInflater.inflate(
					R.layout.fragment_personal_module_item, null);
			FuncHolder holder = new FuncHolder();
			holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
			holder.tv_func
					.setBackgroundResource(R.drawable.selector_notifiy_item_clicked_bg);
			holder.tv_func.setTextColor(getResources().getColor(
					R.color.context_color));
			holder.red_dot_tv = (TextView) view.findViewById(R.id.red_dot_tv);
			view.setTag(holder);
			return view;
		}

		protected void fillView(FuncHolder holder, FuncInfo info, int position) {
			holder.tv_func.setText(info.funcName);
			// The red dot on each cell is always hidden on this page.
			holder.red_dot_tv.setVisibility(View.GONE);
            Drawable drawable;
            //功能9在level>=0时显示成不可用的图标。
            if(info.funcId == 9&&level>=0){
            	drawable= getResources().getDrawable(R.drawable.abc_module_diable);
            }else{
            	drawable= getResources().getDrawable(info.funcIcon);
            }
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
            // its intrinsic minimum size.
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.tv_func.setCompoundDrawables(null, drawable, null, null);
		}

		@Override
		public boolean isEnabled(int position) {
			boolean enable=true;
			FuncInfo info=mList.get(position);
			//功能9在level>=0时不可点击。
            if(info.funcId == 9&&level>=0){
            	enable=false;
            }else{
            	enable=super.isEnabled(position);
            }
			return enable;
		}

	}

	/**
	 * Static value object for one grid cell: the id used for clicks and enabling, a label and an
	 * icon resource.
	 */
	private static class FuncInfo
	{
	  protected int funcId;
	  String funcName;
	  int funcIcon;

	  public static FuncInfo newInstance(int funcId, String name, int iconResId)
	  {
	    FuncInfo func = new FuncInfo();
	    func.funcId = funcId;
	    func.funcIcon = iconResId;
	    func.funcName = name;
	    return func;
	  }
	}

	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written on the background thread and read in onPostExecute; stays empty when the user
		 * has no sectors.
		 */
		String departName = "";

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// When the user row is missing, the title, fields and call button are left as they
			// are, but the grid is still built.
			if (mUserInfoImpl != null) {
				mUIHeader.setTitle(mUserInfoImpl.getUserName());

				phone_tv.setOnClickListener(new OnCallPhoneListener());

				mDepartment.setText(departName);
				// Each empty or null contact value is shown as "无".
				mTelephone
						.setText((mUserInfoImpl.getTelephone() == null || mUserInfoImpl
								.getTelephone().equals("")) ? "无"
								: mUserInfoImpl.getTelephone());
				mMobile.setText((mUserInfoImpl.getMobile() == null || mUserInfoImpl
						.getMobile().equals("")) ? "无" : mUserInfoImpl
						.getMobile());
				tv_email.setText((mUserInfoImpl.getEmail() == null || mUserInfoImpl
						.getEmail().equals("")) ? "无" : mUserInfoImpl.getEmail());
				tv_inner_telphone
						.setText((mUserInfoImpl.getExtnumber() == null
								|| mUserInfoImpl.getExtnumber().equals(""))
								? "无"
								: mUserInfoImpl.getExtnumber());
			}

			List<FuncInfo> mMainFuncList = new ArrayList<FuncInfo>();
			// The module name array is read by index 2, 3 and 6, so it must hold at least seven
			// entries.
			String[] moduleNames = getResources().getStringArray(R.array.community_module_name);
			
			mMainFuncList.add(FuncInfo.newInstance(2, moduleNames[2],
                    R.drawable.icon_community_yishiting));
			mMainFuncList.add(FuncInfo.newInstance(3, moduleNames[3],
					R.drawable.icon_community_zhuantijiaoliu));
			mMainFuncList.add(FuncInfo.newInstance(6, moduleNames[6], R.drawable.icon_community_huiyi));
			boolean isFamilyAccount = sharedPrefsUtils.getParam("USER_NORMAL_"+iUserId, false);
			FuncAdapter adpater = new FuncAdapter(CmtPersonalDetailActivity.this, mMainFuncList);
			// Safe to read here because doInBackground has finished setting iLevel before
			// onPostExecute runs.
			adpater.setLevel(iLevel);
			// The adapter is built either way but attached only for accounts without the family
			// flag, matching the grid hidden in initContext.
			if(!isFamilyAccount){
				mGridViewFuncs.setAdapter(adpater);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			mUserInfoImpl = userProvider.getUserById(iUserId);

			IUserSectorProvider userSectorProvider = DBHelper.getInstance()
					.getProvider(IUserSectorProvider.class);
			// The signed-in user's sectors are also loaded, because the relation check below
			// compares both users' departments and roles.
			List<UserSectorInfoImpl> userSectorInfoList = userSectorProvider
					.getSectors(iUserId).getList();
			
			List<UserSectorInfoImpl> selfSectorInfoList = userSectorProvider
					.getSectors(iSelfId).getList();

			// Department and role ids from both users are merged without duplicates, so one
			// department query and one role query cover every lookup.
			List<Integer> departIds = new ArrayList<Integer>();
			List<Integer> roleIds = new ArrayList<Integer>();
			for (UserSectorInfoImpl it : userSectorInfoList) {
				if (!departIds.contains(it.getDepartId())) {
					departIds.add(it.getDepartId());
				}
				if (!roleIds.contains(it.getRoleId())) {
					roleIds.add(it.getRoleId());
				}
			}
			for (UserSectorInfoImpl it : selfSectorInfoList) {
				if (!departIds.contains(it.getDepartId())) {
					departIds.add(it.getDepartId());
				}
				if (!roleIds.contains(it.getRoleId())) {
					roleIds.add(it.getRoleId());
				}
			}

			Integer[] _departIds = new Integer[departIds.size()];
			for (int i = 0; i < departIds.size(); i++) {
				_departIds[i] = departIds.get(i);
			}

			IDepartmentProvider departProvider = DBHelper.getInstance()
					.getProvider(IDepartmentProvider.class);
			// The SparseArray maps below give id lookups for the relation check; the name loop
			// searches the lists directly.
			List<DepartmentInfoImpl> departInfoList = departProvider
					.getDepartments(_departIds).getList();
			SparseArray<DepartmentInfoImpl> departs = new SparseArray<DepartmentInfoImpl>();
			for (DepartmentInfoImpl dt : departInfoList) {
				departs.put(dt.getDepartId(), dt);
			}

			IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
					IRoleProvider.class);
			List<RoleInfoImpl> roleInfoList = roleProvider.getRoles(
					roleIds.toArray(new Integer[roleIds.size()])).getList();
			SparseArray<RoleInfoImpl> roles = new SparseArray<RoleInfoImpl>();
			for (RoleInfoImpl rl : roleInfoList) {
				roles.put(rl.getRoleId(), rl);
			}

			ArrayList<String> departsAndRoles = new ArrayList<String>(
					userSectorInfoList.size());
			// These names are reset per sector, so a sector with no matching department or role
			// shows an empty name, not the previous sector's.
			String sDepartName = "";
			String sRoleName = "";
			for (UserSectorInfoImpl it : userSectorInfoList) {
				sDepartName = "";
				sRoleName = "";
				for (DepartmentInfoImpl dt : departInfoList) {
					if (dt.getDepartId() == it.getDepartId()) {
						sDepartName = dt.getDepartName();
					}
				}
				for (RoleInfoImpl rl : roleInfoList) {
					if (rl.getRoleId() == it.getRoleId()) {
						sRoleName = rl.getRoleName();
					}
				}
				// The main sector goes to the front of the list. For example, non-main A-Manager
				// followed by main B-Staff gives "B-Staff" then "A-Manager".
				if (it.isMain()) {
					departsAndRoles.add(0, sDepartName + "-" + sRoleName);
				} else {
					departsAndRoles.add(sDepartName + "-" + sRoleName);
				}
			}
			StringBuilder builderTemp = new StringBuilder();
			for (String string : departsAndRoles) {
				builderTemp.append(string);
				// Character 10 is a newline, so each department-role pair sits on its own line.
				builderTemp.append((char) 10);
			}
			if (builderTemp.length() != 0) {
				// Drops the trailing newline; the length check leaves departName empty when there
				// are no sectors.
				departName = builderTemp.subSequence(0,
						builderTemp.length() - 1).toString();
			}
			int level1 = 0;
			int level2 = 0;
			//根据双方部门的包含关系和角色level，判断当前用户与点击的人之间的上下级关系。
			for (UserSectorInfoImpl it : userSectorInfoList) {
				DepartmentInfoImpl dt = departs.get(it.getDepartId());
				RoleInfoImpl rl = roles.get(it.getRoleId());
				for (UserSectorInfoImpl sit : selfSectorInfoList) {
					DepartmentInfoImpl sdt = departs.get(sit.getDepartId());
					RoleInfoImpl srl = roles.get(sit.getRoleId());
					// Branch for the viewed user's department containing or equal to the signed-in
					// user's: iLevel becomes 1 when the signed-in user's role level is the
					// greater.
					if(dt.getLeftValue()<= sdt.getLeftValue()&&sdt.getRightValue()<=dt.getRightValue()){
						//点击的人所在部门包含用户所在的部门
						if(srl.getLevel()>rl.getLevel()){
							iLevel=1;
							level1=1;
						}
					}
					
					// Branch for the reverse containment (equal departments can satisfy both):
					// iLevel becomes -1 when the signed-in user's role level is the smaller.
					if(sdt.getLeftValue()<= dt.getLeftValue()&&dt.getRightValue()<=sdt.getRightValue()){
						//用户所在的部门包含点击的人所在的部门
						if(srl.getLevel()<rl.getLevel()){
							iLevel=-1;
							level2=-1;
						}
					}
				}
				// Once both outcomes have appeared, -1 takes priority at the end of this sector's
				// pass.
				if(level1!=0&&level2!=0){
					if(level2!=0){
						iLevel=level2;
					}
				}
			}
			return null;
		}
	}

	private class OnCallPhoneListener implements View.OnClickListener {

		/**
		 * Guards against opening a second number picker while one is still active; every path that
		 * ends the picker clears it.
		 */
		private boolean isCalling = false;

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onClick(final View v) {
			if (isCalling) {
				return;
			}
			isCalling = true;
			String mobile = mUserInfoImpl.getMobile();
			String telephone = mUserInfoImpl.getTelephone();
			final List<String> list = new ArrayList<String>();
			// Mobile and telephone may hold comma-separated numbers; each is trimmed and blank
			// pieces are skipped. For example, " 138, ,139" gives "138" and "139", and mobile
			// numbers come first.
			if (mobile != null && !mobile.trim().isEmpty()) {
				for (String number : mobile.split(",")) {
					if (!number.trim().isEmpty())
						list.add(number.trim());
				}
			}

			if (telephone != null && !telephone.trim().isEmpty()) {
				for (String number : telephone.split(",")) {
					if (!number.trim().isEmpty())
						list.add(number.trim());
				}
			}

			if (list.size() > 0) {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(
						CmtPersonalDetailActivity.this);
				dialog.setIcon(R.drawable.button_telephone);
				dialog.setTitle(String.format("%s", mUserInfoImpl.getUserName()));
				// The list is final so the item callback can map the tapped index back to its
				// number.
				dialog.setItems(list.toArray(new String[0]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isCalling = false;
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:"
												+ list.get(which)));
								v.getContext().startActivity(intent);
							}
						});

				// On API 17 the flag is cleared on any dismissal; on other versions only on
				// cancel, while an item tap clears it in its own callback.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							isCalling = false;
						}
					});
				} else {
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							isCalling = false;
						}
					});
				}

				dialog.show();
			} else {
				// With no numbers no dialog is shown, so the guard is released at once.
				isCalling = false;
			}

		}

	}
}
