/*
 * Shows one user's contact details and a grid of actions about that user, such as chat, calling,
 * opening subject lists or a personal space, and exchanging cards. onCreate reads the target and
 * own user ids, binds the views and listeners, then starts LoadPersonInfoTask. That task asks the
 * XMPP server for the user on a background thread, reads the user, sectors, departments and roles
 * from the local database, and builds a newline-joined department text. onPostExecute fills the
 * fields, installs the department and phone listeners and sets the FuncAdapter whose item ids
 * drive the grid click switch. A one-time guide image is laid over the first grid item after
 * layout.
 */
package com.cms.activity.jinpu;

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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.mingpian.DialogCardExChangeConfirm;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseApplication;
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
import com.cms.xmpp.packet.RosterPacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class QiYeXinXiPersonalDetailActivity extends BaseFragmentActivity {

	/**
	 * Intent extra key for the id of the user to show; onCreate falls back to 0 when it is absent.
	 */
	public static final String MOS_PERSONAL_DETAIL_USER_ID = "MOS_PERSONAL_DETAIL_USER_ID";

	private UIHeaderBarView mUIHeader;
	private GridView mGridViewFuncs;
	private TextView mDepartment;
	private TextView mTelephone;
	private TextView mMobile;
	/**
	 * Assigned only in LoadPersonInfoTask.doInBackground and null until then; onPostExecute treats
	 * null as a failed load and closes the screen.
	 */
	private UserInfoImpl mUserInfoImpl;
	private SharedPreferencesUtils sharedPrefsUtils;

	private int iUserId;
	private int iSelfId;
	/**
	 * Passed to FuncAdapter.setLevel, where a value of 0 or more disables entries with id 6 or 9.
	 */
	private int iLevel = 0;
	/**
	 * Value of the "from" intent extra; "js" makes onPostExecute use a fixed header title instead
	 * of the user name.
	 */
	String from;

	// 引导页全局布局
	private LinearLayout guideContainer;
	/**
	 * Holds the guide image; showTaskGuide places it with absolute x/y coordinates.
	 */
	private AbsoluteLayout rootView;
	private FrameLayout fl_phone;
	private FrameLayout fl_chat;
	private TextView tv_email;
	LinearLayout mobile_ll;
	private TextView chat_tv;

	private TextView tv_inner_telphone;
    private TextView phone_tv;
	/**
	 * Runs the default back handling first, then swaps in the same slide animation the header's
	 * back button uses.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}

	/**
	 * sharedPrefsUtils must be set before initContext, which reads it, and initEvents must follow
	 * initContext because it attaches listeners to the views found there; the load task starts
	 * last so its onPostExecute finds every view bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iUserId = getIntent().getIntExtra(MOS_PERSONAL_DETAIL_USER_ID, 0);
		iSelfId = XmppManager.getInstance().getUserId();

		setContentView(R.layout.activity_jinpu_qiyexinxi_personal_detail);

		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		from = getIntent().getStringExtra("from");

		initContext();
		initEvents();

		new LoadPersonInfoTask()
				.executeOnExecutor(ThreadUtils.DUAL_PERSONAL_THREAD_EXECUTOR);
	}

	/**
	 * Binds the views, hides the action grid when the stored "USER_NORMAL_<id>" flag is true, puts
	 * the profile header fragment for iUserId into top_userInfo_fl, and schedules the guide
	 * overlay.
	 */
	private void initContext() {
		mUIHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		fl_chat = (FrameLayout) findViewById(R.id.fl_chat);
		fl_phone = (FrameLayout) findViewById(R.id.fl_phone);
		mGridViewFuncs = (GridView) findViewById(R.id.gridview_personal_funcs);
        boolean isFamilyAccount = sharedPrefsUtils.getParam("USER_NORMAL_" + iUserId, false);
		if(isFamilyAccount ){
			mGridViewFuncs.setVisibility(View.GONE);
		}
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		chat_tv = (TextView) findViewById(R.id.chat_tv);
		mDepartment = (TextView) findViewById(R.id.tv_personal_department);
		mTelephone = (TextView) findViewById(R.id.tv_personal_telphone);
		mMobile = (TextView) findViewById(R.id.tv_personal_mobile);
		tv_inner_telphone = (TextView) findViewById(R.id.tv_inner_telphone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		rootView = (AbsoluteLayout) findViewById(R.id.rootView);
		mobile_ll = (LinearLayout) findViewById(R.id.mobile_ll);

		FragmentManager fmanger = getSupportFragmentManager();
		JinPuPersonalFragmentTwice personalFrg = JinPuPersonalFragmentTwice
				.newInstance(iUserId);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.top_userInfo_fl, personalFrg);
		ft.commit();

		getTaskView();
	}

	/**
	 * The header's back button finishes with the same animation as onBackPressed; its other two
	 * buttons do nothing.
	 */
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
					public void onButtonLastClick(View view) {
					}

					@Override
					public void onButtonNextClick(View view) {
					}
				});
		final NotifyManager notifyManager = NotifyManager.getInstance(this);
		// Opens the chat with this user, passing the receiver and own ids, then clears pending
		// notifications for this user through NotifyManager.
		fl_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent5 = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("RECEIVER_USERID", iUserId);
				bundle.putInt("USERID", iSelfId);
				intent5.putExtras(bundle);
				intent5.setClass(getBaseContext(), ChatActivity.class);
				startActivity(intent5);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
				notifyManager.cancelMessage(iUserId, false);
			}
		});
		mGridViewFuncs
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						NotifyManager
								.getInstance(QiYeXinXiPersonalDetailActivity.this);
						// The id is FuncInfo.funcId, because FuncAdapter.getItemId returns it, so
						// each case matches one entry built in onPostExecute.
						switch ((int) id) {
						// Cases 23, 29 and 35 differ only in the moduleid extra; they read
						// mUserInfoImpl, which is set once the load task has finished.
						case 23:
							Intent intent5 = new Intent();
							intent5.setClass(getApplicationContext(),
									SubjectListActivity.class);
							intent5.putExtra("userId", iUserId);
							intent5.putExtra("MOS_PARAMS_USER_NAME",
									mUserInfoImpl.getUserName());
							intent5.putExtra("moduleid", 23);
							startActivity(intent5);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_of_left_half);
							break;
						case 29:
							Intent i = new Intent();
							i.setClass(getApplicationContext(),
									SubjectListActivity.class);
							i.putExtra("userId", iUserId);
							i.putExtra("MOS_PARAMS_USER_NAME",
									mUserInfoImpl.getUserName());
							i.putExtra("moduleid", 29);
							startActivity(i);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_of_left_half);
							break;
						case 35:
							Intent i3 = new Intent();
							i3.setClass(getApplicationContext(),
									SubjectListActivity.class);
							i3.putExtra("userId", iUserId);
							i3.putExtra("MOS_PARAMS_USER_NAME",
									mUserInfoImpl.getUserName());
							i3.putExtra("moduleid", 35);
							startActivity(i3);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_of_left_half);
							break;
						// Note the key "userid" in lower case here, unlike "userId" in the cases
						// above.
						case 117:
							Intent i4 = new Intent();
							i4.setClass(getApplicationContext(),
									MySpaceActivity.class);
							i4.putExtra("userid", iUserId);
							startActivity(i4);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_of_left_half);
							break;
						// Shows the card exchange dialog for this user as a fragment under the tag
						// "mingpiantag".
						case 123:
							DialogCardExChangeConfirm dialog = DialogCardExChangeConfirm
									.getInstance(iUserId);
							dialog.show(getSupportFragmentManager(), "mingpiantag");
							break;
						}
					}
				});
	}

	/**
	 * Waits for the grid's first layout pass, then passes the first item's label to showTaskGuide
	 * after 500 ms. If the grid has no child yet, because its adapter is only set when the load
	 * task ends, the guide is skipped this time and its flag stays unset.
	 */
	private void getTaskView() {
		ViewTreeObserver vto2 = mGridViewFuncs.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener at once makes this run only for the first layout pass.
				mGridViewFuncs.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mGridViewFuncs.postDelayed(new Runnable() {
					@Override
					public void run() {
						View v = mGridViewFuncs.getChildAt(0);
						if (null != v) {
							TextView tv = (TextView) v.findViewById(R.id.module_tv);
							showTaskGuide(tv);
						}
					}
				}, 500);
			}
		});
	}

	/**
	 *  引导页
	 * @param v
	 */
	private void showTaskGuide(final View v) {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		// Defaults to true, so the guide appears on the first visit; it is set to false below once
		// shown.
		boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_otherpersontask", true);
		if (toShow) {
			guideContainer.setVisibility(View.VISIBLE);
			final ImageView headGuide = new ImageView(this);
			headGuide.setImageResource(R.drawable.operationguide_otherpersontask);
			// Placed at (-1000, -1000), out of view, so the image can be laid out and measured
			// before its real position is known.
			headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1000, -1000));
			rootView.addView(headGuide);
			// 获取 v的point左上角坐标 ,在onGlobalLayout的时候才能获取
			ViewTreeObserver vto2 = headGuide.getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Runs once, after the image has a size; it is then moved over the target view
					// v.
					headGuide.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int vHeight = headGuide.getHeight();
					int vWidth = headGuide.getWidth();
					headGuide.setVisibility(View.VISIBLE);

					int dimensionPx = (int) getResources().getDimension(R.dimen.space_8_2);
					int xOffset = Util.dp2px(QiYeXinXiPersonalDetailActivity.this, dimensionPx);

					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					// Screen y becomes layout y by subtracting the visible frame's top. Example: v
					// at screen (200, 900), frame.top 60 and xOffset 40 place the image at (160,
					// 840).
					headGuide.setLayoutParams(new AbsoluteLayout.LayoutParams(vWidth, vHeight, location[0] - xOffset, location[1] - statusBarHeight));
				}
			});

			// A tap anywhere on the container hides it and removes the image, so the overlay goes
			// away in one step.
			guideContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
					rootView.removeView(headGuide);
				}
			});
			// Saved as soon as the guide is shown, not when it is tapped away, so closing the
			// screen still counts as seen.
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_otherpersontask", false);
		} else {
			guideContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads on a background thread and writes the activity's mUserInfoImpl plus its own
	 * departName, departId and enterpriseid, which onPostExecute and the department click listener
	 * read on the UI thread.
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {

		String departName = "";
		int departId;
		/**
		 * Taken from the last department matched in doInBackground; the department click opens a
		 * web page only when it is above 0.
		 */
		int enterpriseid;
		BaseApplication app = BaseApplication.getInstance();

		@Override
		protected Void doInBackground(Void... params) {
			// 首先要存在信息记录
			if (loadUserInfo(iUserId)) {
				// Reached only when the server answered the request; otherwise mUserInfoImpl stays
				// null and onPostExecute reports the failure.
				IUserProvider userProvider = DBHelper.getInstance().getProvider(
						IUserProvider.class);
				mUserInfoImpl = userProvider
						.getUserById(iUserId);

				/**
				 * 查询用户的部门角色信息
				 */
				IUserSectorProvider userSectorProvider = DBHelper.getInstance()
						.getProvider(IUserSectorProvider.class);
				List<UserSectorInfoImpl> userSectorInfoList = userSectorProvider
						.getSectors(iUserId).getList();
				// The own user's sectors are fetched too, so their department and role ids go into
				// the same lookup below.
				List<UserSectorInfoImpl> selfSectorInfoList = userSectorProvider
						.getSectors(iSelfId).getList();
				List<Integer> departIds = new ArrayList<Integer>();
				List<Integer> roleIds = new ArrayList<Integer>();
				// Ids are merged without duplicates in first-seen order: user departments {3, 5}
				// and own {5, 7} give [3, 5, 7].
				for (UserSectorInfoImpl it : userSectorInfoList) {
					if (!departIds.contains(it.getDepartId()))
						departIds.add(it.getDepartId());
					if (!roleIds.contains(it.getRoleId()))
						roleIds.add(it.getRoleId());
				}

				for (UserSectorInfoImpl it : selfSectorInfoList) {
					if (!departIds.contains(it.getDepartId()))
						departIds.add(it.getDepartId());
					if (!roleIds.contains(it.getRoleId()))
						roleIds.add(it.getRoleId());
				}

				Integer[] _departIds = new Integer[departIds.size()];
				for (int i = 0; i < departIds.size(); i++) {
					_departIds[i] = departIds.get(i);
				}

				IDepartmentProvider departProvider = DBHelper.getInstance()
						.getProvider(IDepartmentProvider.class);

				// One query fetches all needed departments; the loop below matches them to the
				// viewed user's sectors.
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

				// One entry per sector of the viewed user; own sectors only widened the lookup.
				ArrayList<String> departsAndRoles = new ArrayList<String>(
						userSectorInfoList.size());
				String sDepartName = "";
				// sDepartName is reset per sector, so a sector whose department is missing
				// from departInfoList shows "". departId and
				// enterpriseid keep the values of the last department matched.
				for (UserSectorInfoImpl it : userSectorInfoList) {
					sDepartName = "";
					for (DepartmentInfoImpl dt : departInfoList) {
						if (dt.getDepartId() == it.getDepartId()) {
							sDepartName = dt.getDepartName();
							departId = dt.getDepartId();
							enterpriseid = dt.enterpriseid;
						}
					}
					for (RoleInfoImpl rl : roleInfoList) {
						if (rl.getRoleId() == it.getRoleId()) {
							rl.getRoleName();
						}
					}
					// The main sector goes to the front. Example: sectors A (not main) then B
					// (main) give ["B", "A"].
					if (it.isMain()) {
						departsAndRoles.add(0, sDepartName);
					} else {
						departsAndRoles.add(sDepartName);
					}
				}

				// Each name gets a trailing newline, and the last one is cut off below: ["B", "A"]
				// becomes "B\nA".
				StringBuilder builderTemp = new StringBuilder();
				for (String string : departsAndRoles) {
					builderTemp.append(string);
					builderTemp.append("\n");
				}
				// With no sectors the builder is empty and departName keeps its initial "".
				if(builderTemp.length() != 0) {
					departName = builderTemp.subSequence(0, builderTemp.length() - 1).toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Null means either the server gave no reply or the database had no user for the id;
			// both end in a toast and finish().
			if (mUserInfoImpl != null) {
				if (from != null && from.equals("js")) {
					mUIHeader.setTitle("个人中心");
				} else {
					mUIHeader.setTitle(mUserInfoImpl.getUserName());
				}
				// The phone listener is only attached here because it reads mUserInfoImpl, which
				// is set by now.
				fl_phone.setOnClickListener(new OnCallPhoneListener());
				mDepartment.setText(departName);
				mDepartment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (enterpriseid > 0) {
							Intent i = new Intent();
							i.putExtra("moduleid", 110);
							i.putExtra("id", enterpriseid);
							i.setClass(QiYeXinXiPersonalDetailActivity.this,
									ShowWebViewActivity.class);
							startActivity(i);
						}
					}
				});
				// Each contact field falls back to "无" when the value is null or empty.
				mTelephone
						.setText(mUserInfoImpl.getTelephone() != null
								&& !mUserInfoImpl.getTelephone().equals("") ? mUserInfoImpl
								.getTelephone() : "无");
				mMobile.setText(mUserInfoImpl.getMobile() != null
						&& !mUserInfoImpl.getMobile().equals("") ? mUserInfoImpl
						.getMobile() : "无");
				tv_email.setText(mUserInfoImpl.getEmail() != null
						&& !mUserInfoImpl.getEmail().equals("") ? mUserInfoImpl
						.getEmail() : "无");
				tv_inner_telphone.setText(mUserInfoImpl.getExtnumber() != null
						&& !mUserInfoImpl.getExtnumber().equals("") ? mUserInfoImpl
						.getExtnumber() : "无");
				// Any ext1 other than "1", null included, replaces the mobile text set above; only
				// "1" makes mobile_ll visible.
				if (mUserInfoImpl.ext1 == null || !mUserInfoImpl.ext1.equals("1")) {
					// 手机号码隐藏
					mMobile.setText("用户未公开");
				} else {
					// 手机号码不隐藏
					mobile_ll.setVisibility(View.VISIBLE);
				}

				// 初始化界面
				// 主界面功能
				List<FuncInfo> mMainFuncList = new ArrayList<FuncInfo>();
				getResources().getStringArray(
						R.array.module_name);
				// The ids 23, 29, 35, 117 and 123 are the ones the grid click switch in initEvents
				// handles.
				mMainFuncList.add(FuncInfo.newInstance(23, "研讨", R.drawable.corp_yantao_taren));
				mMainFuncList.add(FuncInfo.newInstance(29, "商谈", R.drawable.corp_shangtan_taren));
				mMainFuncList.add(FuncInfo.newInstance(35, "咨询", R.drawable.corp_zixun_taren));
				mMainFuncList.add(FuncInfo.newInstance(117, "个人空间", R.drawable.corp_gerenkongjian_taren));
				// getSex() of 2 picks "她"; every other value picks "他".
				mMainFuncList.add(FuncInfo.newInstance(123, "与"	+ (mUserInfoImpl.getSex() == 2 ? "她" : "他") + "交换名片", R.drawable.corp_mingpian_taren));
				sharedPrefsUtils.getParam("USER_NORMAL_" + iUserId, false);

				FuncAdapter adpater = new FuncAdapter(QiYeXinXiPersonalDetailActivity.this, mMainFuncList);
				adpater.setLevel(iLevel);
				mGridViewFuncs.setAdapter(adpater);

			} else {
				Toast.makeText(QiYeXinXiPersonalDetailActivity.this,"获取用户信息失败！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		/**
		 * 载入联系信息到数据片
		 * 
		 * @param userid
		 */
		public boolean loadUserInfo(int userid) {
			// 进行连接
			IQ response = null;
			// Sends a RosterPacket for userid and waits, up to Smack's packet reply timeout, for a
			// reply with the same packet id. Returns false without sending when the connection is
			// not both connected and authenticated.
			XmppManager xm = XmppManager.getInstance();
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection connection = xm.getConnection();
				RosterPacket packet = new RosterPacket();
				packet.setUserid(userid);
				packet.setIsGetUserValue(1);

				// The collector is created before sending, so a reply that arrives quickly is not
				// missed.
				PacketCollector collector = connection
						.createPacketCollector(new PacketIDFilter(packet
								.getPacketID()));

				try {
					connection.sendPacket(packet);
					// nextResult returns null on timeout, which makes this method return false.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling removes the collector from the connection whether the send
					// succeeded, failed or timed out.
					if (collector != null)
						collector.cancel();
				}
			}

			// Only the arrival of a reply is checked; its content is not read here.
			return response != null;
		}
	}

	/**
	 * Turns FuncInfo entries into grid cells and reports funcId as the item id the click switch
	 * relies on.
	 */
	private class FuncAdapter extends BaseAdapter<FuncInfo, FuncHolder> {

		private int level;

		public FuncAdapter(Context context, List<FuncInfo> moduleList) {
			super(context, moduleList);
		}

		public void setLevel(int level) {
			this.level = level;
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).funcId;
		}

		/**
		 * Inflates a cell, styles its label, and keeps the label and red dot views in a FuncHolder
		 * stored as the view tag.
		 */
		@Override
		protected View getView(int position) {
			View view = mInflater.inflate(
					R.layout.fragment_personal_module_item, null);// 加载的gridview_item
			FuncHolder holder = new FuncHolder();
			holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
			holder.tv_func
					.setBackgroundResource(R.drawable.selector_notifiy_item_clicked_bg);
			holder.tv_func.setTextColor(getResources().getColor(R.color.context_color));
			holder.red_dot_tv = (TextView) view.findViewById(R.id.red_dot_tv);
			view.setTag(holder);
			return view;
		}

		/**
		 * Binds one FuncInfo: the name as text, the red dot hidden, and the icon drawn above the
		 * text.
		 */
		@Override
		protected void fillView(FuncHolder holder, final FuncInfo info,
				int position) {
			holder.tv_func.setText(info.funcName);
			holder.red_dot_tv.setVisibility(View.GONE);
			// Ids 6 and 9 get the disabled icon when level is 0 or more; isEnabled below blocks
			// their clicks under the same rule.
			if (info.funcId == 9 || info.funcId == 6) {
				if (level >= 0) {
					// setCompoundDrawables draws with the drawable's existing bounds, so each icon
					// is given its intrinsic minimum size first.
					Drawable drawable = getResources().getDrawable(
							R.drawable.abc_module_diable);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					holder.tv_func.setCompoundDrawables(null, drawable, null,
							null);
				} else {
					Drawable drawable = getResources().getDrawable(
							info.funcIcon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					holder.tv_func.setCompoundDrawables(null, drawable, null,
							null);
				}
			} else {
				Drawable drawable = getResources().getDrawable(info.funcIcon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.tv_func.setCompoundDrawables(null, drawable, null, null);
			}
		}

		/**
		 * Keep in step with fillView: an entry shown as disabled must also refuse clicks.
		 */
		@Override
		public boolean isEnabled(int position) {
			FuncInfo info = mList.get(position);
			if (info.funcId == 9 || info.funcId == 6)
				if (level >= 0)
					return false;
			return super.isEnabled(position);
		}
	}

	private class FuncHolder {

		TextView tv_func;
		TextView red_dot_tv;
	}

	/**
	 * One grid entry: the id the click switch checks, the label, and the drawable resource for the
	 * icon.
	 */
	private static class FuncInfo {

		protected int funcId;
		String funcName;
		int funcIcon;

		public static FuncInfo newInstance(int funcId, String name, int iconResId) {
			FuncInfo func = new FuncInfo();
			func.funcId = funcId;
			func.funcIcon = iconResId;
			func.funcName = name;
			return func;
		}
	}

	
	/**
	 * Lets the user pick one of the user's numbers in a dialog and dials it.
	 */
	private class OnCallPhoneListener implements android.view.View.OnClickListener {
		/**
		 * True while the number dialog is open, so repeated taps do not stack more dialogs; it is
		 * cleared on a pick, on cancel or dismiss, and when no number exists.
		 */
		private boolean isCalling = false;

		/**
		 * setOnDismissListener on AlertDialog.Builder needs API 17, the level this annotation
		 * names.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onClick(final View v) {
			// Null, empty or "0" in ext1 refuses the call with a toast and leaves isCalling
			// unchanged.
			if (Util.isNullOrEmpty(mUserInfoImpl.ext1) || (mUserInfoImpl.ext1 != null && mUserInfoImpl.ext1.equals("0"))) {
				Toast.makeText(QiYeXinXiPersonalDetailActivity.this, "不能拨打电话！", Toast.LENGTH_SHORT).show();
			} else if (!isCalling) {
				isCalling = true;
				String mobile = mUserInfoImpl.getMobile();
				String telephone = mUserInfoImpl.getTelephone();
				// Mobile numbers come first, then telephone ones, each split on commas, trimmed
				// and with blank parts dropped: mobile "138 , ,139" and telephone "010" give
				// ["138", "139", "010"].
				final List<String> list = new ArrayList<String>();
				if (mobile != null && !mobile.trim().isEmpty()) {
					for (String str : mobile.split(",")) {
						if (!str.trim().isEmpty()) {
							list.add(str.trim());
						}
					}
				}
				if (telephone != null && !telephone.trim().isEmpty()) {
					for (String str : telephone.split(",")) {
						if (!str.trim().isEmpty()) {
							list.add(str.trim());
						}
					}
				}
				if (list.size() > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(QiYeXinXiPersonalDetailActivity.this);
					dialog.setIcon(R.drawable.button_telephone);
					dialog.setTitle(String.format("%s", mUserInfoImpl.getUserName()));
					dialog.setItems(list.toArray(new String[0]),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isCalling = false;
							// Uses the CALL action, which dials directly rather than opening the
							// dialer.
							Intent intent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + list.get(which)));
							v.getContext().startActivity(intent);
						}
					});
					// On API 17 any dismissal clears the flag; on other levels only cancel does,
					// and a pick clears it in the item listener above.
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
					// No usable number: the flag is cleared at once so a later tap can try again.
					isCalling = false;
				}
			}
		}
	}
}
