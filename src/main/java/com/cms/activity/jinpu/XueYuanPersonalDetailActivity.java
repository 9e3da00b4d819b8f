/*
 * Shows another user's profile screen and lets the viewer chat with, call or swap cards with that
 * user. onCreate reads the target user id from the intent and takes the viewer's id from
 * XmppManager. It binds the views, places a profile fragment and starts LoadPersonInfoTask. That
 * task first asks the XMPP server for the user, then on success reads the user, sectors,
 * departments and roles from the local database. On the UI thread it fills the contact fields,
 * builds the department text and installs the function grid. Separately, a one-time guide image is
 * placed over the grid's first cell once layout finishes.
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

/**
 * 个人中心
 *
 */
public class XueYuanPersonalDetailActivity extends BaseFragmentActivity {

	// 页面跳转标识,用于个人中心传递uid
	public static final String MOS_PERSONAL_DETAIL_USER_ID = "MOS_PERSONAL_DETAIL_USER_ID";

	/**
	 * The viewer's own id, from XmppManager; it is sent to the chat screen and its sectors are
	 * merged into the department and role lookups.
	 */
	private int iSelfId;
	/**
	 * The profile owner's id from the intent extra; it is 0 when the extra is missing.
	 */
	private int iUserId;

	private UIHeaderBarView mUIHeader;
	private GridView mGridViewFuncs;
	private FrameLayout fl_chat;
	private FrameLayout fl_phone;
	private TextView tv_email;
	private TextView mTelephone;
	private TextView mMobile;
	private TextView tv_inner_telphone;
	private TextView mDepartment;

	private TextView phone_tv;
	private TextView chat_tv;

	LinearLayout mobile_ll;

	/**
	 * Written by doInBackground and read on the UI thread; it stays null unless the server replied
	 * and the database had the user. The grid adapter and phone listener are installed only after
	 * a non-null check, so their handlers can dereference it.
	 */
	private UserInfoImpl mUserInfoImpl;

	/**
	 * Passed to FuncAdapter.setLevel; at 0 the adapter's "level >= 0" tests hold, so function ids
	 * 6 and 9 would show the disabled icon and refuse clicks.
	 */
	private int iLevel = 0;

	private SharedPreferencesUtils sharedPrefsUtils;
	private LinearLayout guideContainer;
	private AbsoluteLayout rootView;

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the header's back button, so both ways out look alike.
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_half,
				R.anim.out_of_right);
	}

	/**
	 * One grid entry; funcId also serves as the adapter's item id, which is how the click switch
	 * tells entries apart.
	 */
	private static class FuncInfo {
		protected int funcId;
		int funcIcon;
		String funcName;

		public static FuncInfo newInstance(int funcId, String funcName,
				int funcIcon) {

			FuncInfo func = new FuncInfo();

			func.funcId = funcId;
			func.funcIcon = funcIcon;
			func.funcName = funcName;

			return func;
		}
	}

	private class FuncHolder {
		TextView tv_func;
		TextView red_dot_tv;

	}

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
			// The id returned is funcId, not the position, so onItemClick's id argument can be
			// switched on directly (e.g. the entry built with 117 reports id 117).
			return getItem(position).funcId;
		}

		@Override
		protected View getView(int position) {

			View view = mInflater.inflate(
					R.layout.fragment_personal_module_item, null);

			FuncHolder holder = new FuncHolder();
			holder.tv_func = (TextView) view.findViewById(R.id.module_tv);
			holder.tv_func
					.setBackgroundResource(R.drawable.selector_notifiy_item_clicked_bg);
			holder.tv_func.setTextColor(XueYuanPersonalDetailActivity.this
					.getResources().getColor(R.color.context_color));
			// The red dot is found here but fillView always hides it.
			holder.red_dot_tv = (TextView) view.findViewById(R.id.red_dot_tv);
			view.setTag(holder);

			return view;
		}

		@Override
		protected void fillView(FuncHolder holder, FuncInfo info, int position) {
			holder.tv_func.setText(info.funcName);
			holder.red_dot_tv.setVisibility(View.GONE);
			// Ids 6 and 9 get the shared disabled icon while level >= 0. With the list built in
			// onPostExecute (ids 23, 35, 117, 123) the else branch runs for every entry, e.g. id
			// 23 with level 0 fails the id test and shows its own icon.
			if ((info.funcId == 9 || info.funcId == 6) && level >= 0) {
				Drawable drawable = XueYuanPersonalDetailActivity.this
						.getResources().getDrawable(
								R.drawable.abc_module_diable);
				// setCompoundDrawables draws only within the drawable's bounds, so they must be
				// set first or the icon would not appear.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				holder.tv_func.setCompoundDrawables(null, drawable, null, null);
			} else {
				Drawable drawable = XueYuanPersonalDetailActivity.this
						.getResources().getDrawable(info.funcIcon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				holder.tv_func.setCompoundDrawables(null, drawable, null, null);
			}
		}

		@Override
		public boolean isEnabled(int position) {
			FuncInfo info = mList.get(position);
			// Mirrors fillView's rule, so an entry shown with the disabled icon is also not
			// clickable.
			return (info.funcId == 9 || info.funcId == 6) && level >= 0 ? false
					: super.isEnabled(position);
		}
	}

	String from;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		iUserId = getIntent().getIntExtra(MOS_PERSONAL_DETAIL_USER_ID, 0);
		iSelfId = XmppManager.getInstance().getUserId();

		setContentView(R.layout.activity_jinpu_xueyuan_personal_detail);

		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);

		// A value of "js" makes onPostExecute use a fixed title instead of the user's name.
		from = getIntent().getStringExtra("from");
		// initContext must run before initEvents, which attaches listeners to the views it finds,
		// and both before the task, whose onPostExecute writes into those views.
		initContext();
		initEvents();
		new LoadPersonInfoTask()
				.executeOnExecutor(ThreadUtils.DUAL_PERSONAL_THREAD_EXECUTOR);
	}

	private void initContext() {

		mUIHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		fl_chat = (FrameLayout) findViewById(R.id.fl_chat);
		fl_phone = (FrameLayout) findViewById(R.id.fl_phone);
		mGridViewFuncs = (GridView) findViewById(R.id.gridview_personal_funcs);
		// Flag read from preferences under "USER_NORMAL_" plus the user id, defaulting to false;
		// when true the function grid is hidden.
		boolean isFamilyAccount = sharedPrefsUtils.getParam("USER_NORMAL_"
				+ iUserId, false);
		if (isFamilyAccount)
			mGridViewFuncs.setVisibility(View.GONE);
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
		// The top profile area is a fragment created for the same user id and swapped into
		// top_userInfo_fl.
		JinPuPersonalFragmentTwice personalFrg = JinPuPersonalFragmentTwice
				.newInstance(iUserId);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.top_userInfo_fl, personalFrg);
		ft.commit();
		// Hooks the grid's first layout so the guide can be positioned over a real cell.
		getTaskView();
	}

	private void initEvents() {

		mUIHeader
				.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

					@Override
					public void onButtonPrevClick(View view) {
						finish();
						XueYuanPersonalDetailActivity.this.overridePendingTransition(
								R.anim.in_from_left_half, R.anim.out_of_right);
					}

					@Override
					public void onButtonNextClick(View view) {
					}

					@Override
					public void onButtonLastClick(View view) {
					}
				});

		// Captured once so the chat click can clear this user's message notification.
		final NotifyManager notifyManager = NotifyManager
				.getInstance(XueYuanPersonalDetailActivity.this);

		/**
		 * 发送消息
		 */
		fl_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent5 = new Intent();
				Bundle bundle = new Bundle();
				// The chat screen receives both ids: the profile owner as receiver and the viewer
				// as sender.
				bundle.putInt("RECEIVER_USERID", iUserId);
				bundle.putInt("USERID", iSelfId);
				intent5.putExtras(bundle);
				intent5.setClass(getBaseContext(), ChatActivity.class);
				startActivity(intent5);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);

				// After opening the chat, pending message notifications from this user are
				// cancelled.
				notifyManager.cancelMessage(iUserId, false);
			}
		});

		/**
		 * 功能模块项目点击监听器
		 */
		mGridViewFuncs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				NotifyManager.getInstance(XueYuanPersonalDetailActivity.this);

				Intent intent5;

				// id is the funcId from getItemId. The cases with 35, 23 and 29 open the same list
				// screen and differ only in the "moduleid" extra, which equals the case value.
				switch ((int) id) {

				case 35:
					intent5 = new Intent();
					intent5.setClass(getApplicationContext(),
							SubjectListActivity.class);
					intent5.putExtra("userId", iUserId);
					intent5.putExtra("MOS_PARAMS_USER_NAME",
							mUserInfoImpl.getUserName());
					intent5.putExtra("moduleid", 35);
					startActivity(intent5);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;

				case 23:
					intent5 = new Intent();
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
					intent5 = new Intent();
					intent5.setClass(getApplicationContext(),
							SubjectListActivity.class);
					intent5.putExtra("userId", iUserId);
					intent5.putExtra("MOS_PARAMS_USER_NAME",
							mUserInfoImpl.getUserName());
					intent5.putExtra("moduleid", 29);
					startActivity(intent5);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;

				case 117:
					intent5 = new Intent();
					intent5.setClass(getApplicationContext(),
							MySpaceActivity.class);
					intent5.putExtra("userid", iUserId);
					startActivity(intent5);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				case 123:

					// Shows the card-exchange confirmation as a dialog fragment for the profile
					// owner, tagged "mingpiantag".
					DialogCardExChangeConfirm dialog = DialogCardExChangeConfirm
							.getInstance(iUserId);
					dialog.show(getSupportFragmentManager(), "mingpiantag");
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * 加载人员信息异步任务
	 */
	private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Results handed from doInBackground to the UI thread; departName stays "" when no sectors
		 * are found.
		 */
		String departName = "";
		/**
		 * departId and enterpriseid keep the values of the last sector whose department was found,
		 * because each match overwrites them.
		 */
		int departId;
		int enterpriseid;

		@Override
		protected Void doInBackground(Void... params) {

			// The local lookups run only when the server answered; otherwise mUserInfoImpl stays
			// null and onPostExecute closes the screen.
			if (loadUserInfo(iUserId)) {

				IUserProvider userProvider = DBHelper.getInstance()
						.getProvider(IUserProvider.class);
				mUserInfoImpl = userProvider.getUserById(iUserId);

				IUserSectorProvider userSectorProvider = DBHelper.getInstance()
						.getProvider(IUserSectorProvider.class);

				List<UserSectorInfoImpl> userSectorInfoList = userSectorProvider
						.getSectors(iUserId).getList();

				// The viewer's sectors are also loaded, so their department and role ids join the
				// lookup lists, but only the target user's sectors feed the displayed text.
				List<UserSectorInfoImpl> selfSectorInfoList = userSectorProvider
						.getSectors(iSelfId).getList();

				List<Integer> departIds = new ArrayList<Integer>();
				List<Integer> roleIds = new ArrayList<Integer>();

				// The contains checks keep each id once and preserve first-seen order; e.g.
				// sectors with departments 5, 7, 5 yield [5, 7].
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

				// getDepartments takes an Integer array, so the list is copied into one.
				Integer[] _departIds = new Integer[departIds.size()];

				for (int i = 0; i < departIds.size(); i++) {
					_departIds[i] = departIds.get(i);
				}

				IDepartmentProvider departProvider = DBHelper.getInstance()
						.getProvider(IDepartmentProvider.class);

				List<DepartmentInfoImpl> departInfoList = departProvider
						.getDepartments(_departIds).getList();

				SparseArray<DepartmentInfoImpl> departs = new SparseArray<DepartmentInfoImpl>();

				for (DepartmentInfoImpl dt : departInfoList)
					departs.put(dt.getDepartId(), dt);

				IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
						IRoleProvider.class);

				List<RoleInfoImpl> roleInfoList = roleProvider
						.getRoles(roleIds.toArray(new Integer[roleIds.size()]))
						.getList();

				SparseArray<RoleInfoImpl> roles = new SparseArray<RoleInfoImpl>();

				for (RoleInfoImpl rl : roleInfoList)
					roles.put(rl.getRoleId(), rl);

				ArrayList<String> departsAndRoles = new ArrayList<String>(
						userSectorInfoList.size());

				// This name is reset per sector. A sector whose department is not found shows "".
				String sDepartName = "";

				// Each of the target user's sectors becomes one line of department text.
				for (UserSectorInfoImpl it : userSectorInfoList) {
					sDepartName = "";

					// A linear scan over the fetched departments; if several match, the last one's
					// name and ids win.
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

					// The main sector goes to the front, the rest keep their order. Example:
					// sectors A, B(main), C give lines B, A, C; if two are main, the later one
					// ends up first.
					if (it.isMain()) {
						departsAndRoles.add(0, sDepartName);
					} else {
						departsAndRoles.add(sDepartName);
					}
				}

				StringBuilder builderTemp = new StringBuilder();

				for (String string : departsAndRoles) {
					builderTemp.append(string).append("\n");
				}

				// Drops the trailing newline, e.g. "B\nA\n" becomes "B\nA"; an empty builder
				// leaves departName as "".
				if (builderTemp.length() != 0) {

					this.departName = builderTemp
							.subSequence(0, builderTemp.length() - 1)
							.toString();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Null means either no server reply or no matching row in the database; the toast is
			// shown and the activity finishes.
			if (mUserInfoImpl == null) {
				Toast.makeText(XueYuanPersonalDetailActivity.this, "获取用户信息失败！",
						Toast.LENGTH_SHORT).show();

				finish();
			} else {

				// 加载信息
				if (from != null && from.equals("js")) 
					mUIHeader.setTitle("个人中心");
				else 
					mUIHeader.setTitle(mUserInfoImpl.getUserName());
				// Attached only here, so the listener always sees a loaded user.
				fl_phone.setOnClickListener(new OnCallPhoneListener());

				mDepartment.setText(departName);
				mDepartment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The web page opens only when a department with a positive enterprise id
						// was matched; with no match enterpriseid stays at its default 0 and the
						// tap does nothing.
						if (enterpriseid > 0) {
							Intent i = new Intent();
							i.putExtra("moduleid", 110);
							i.putExtra("id", enterpriseid);
							i.setClass(XueYuanPersonalDetailActivity.this, ShowWebViewActivity.class);
							startActivity(i);
						}
					}
				});
				// Each contact field falls back to "无" when the value is null or exactly "" (a
				// value of spaces is shown as is).
				mTelephone.setText(((mUserInfoImpl.getTelephone() == null || mUserInfoImpl
						.getTelephone().equals(""))) ? "无" : mUserInfoImpl
						.getTelephone());
				mMobile.setText(((mUserInfoImpl.getMobile() == null || mUserInfoImpl
						.getMobile().equals(""))) ? "无" : mUserInfoImpl
						.getMobile());

				tv_email.setText(((mUserInfoImpl.getEmail() == null || mUserInfoImpl
						.getEmail().equals(""))) ? "无" : mUserInfoImpl
						.getEmail());

				tv_inner_telphone
						.setText(((mUserInfoImpl.getExtnumber() == null || mUserInfoImpl
								.getExtnumber().equals(""))) ? "无" : mUserInfoImpl
								.getExtnumber());

				// ext1 equal to "1" makes the mobile row visible; any other value, including null,
				// keeps the row as laid out and replaces the mobile text with a notice.
				if (mUserInfoImpl.ext1 != null && mUserInfoImpl.ext1.equals("1")) {
					mobile_ll.setVisibility(View.VISIBLE);

				} else {
					mMobile.setText("用户未公开");
				}

				// 功能模块列表
				List<FuncInfo> mMainFuncList = new ArrayList<FuncInfo>();

				mMainFuncList.add(FuncInfo.newInstance(23,
						"研讨", R.drawable.corp_yantao_taren));

				mMainFuncList.add(FuncInfo.newInstance(35,
						"咨询", R.drawable.corp_zixun_taren));

				mMainFuncList.add(FuncInfo.newInstance(
						117, "个人空间",
						R.drawable.corp_gerenkongjian_taren));

				// The label's pronoun follows getSex(): 2 selects "她", any other value "他".
				mMainFuncList.add(FuncInfo.newInstance(
						123,
						"与"
								+ (mUserInfoImpl.getSex() == 2 ? "她"
										: "他") + "交换名片",
						R.drawable.corp_mingpian_taren));

				FuncAdapter adpater = new FuncAdapter(
						XueYuanPersonalDetailActivity.this, mMainFuncList);
				adpater.setLevel(iLevel);
				mGridViewFuncs.setAdapter(adpater);

			}
		}

		/**
		 * Sends a RosterPacket asking for the user's data and blocks for up to Smack's packet
		 * reply timeout waiting for the IQ with the same packet id. It returns true only if a
		 * reply arrived; when not connected or not authenticated, or on any exception, it returns
		 * false without waiting.
		 */
		public boolean loadUserInfo(int userid) {

			XmppManager xm = XmppManager.getInstance();

			IQ response = null;

			if (xm.isConnected() && xm.isAuthenticated()) {

				XMPPConnection connection = xm.getConnection();
				RosterPacket packet = new RosterPacket();
				packet.setUserid(userid);
				packet.setIsGetUserValue(1);
				// The collector is created before sending so a reply that arrives quickly is still
				// captured.
				PacketCollector collector = connection
						.createPacketCollector(new PacketIDFilter(packet
								.getPacketID()));

				try {
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling unregisters the collector from the connection so it stops queuing
					// packets after this call.
					if (collector != null)
						collector.cancel();
				}
			}

			return response != null;
		}
	}

	@SuppressWarnings("deprecation")
	private class OnCallPhoneListener implements View.OnClickListener {
		/**
		 * Per-listener guard against opening a second number dialog while one is open.
		 */
		private boolean isCalling = false; // 是否正在拨号中

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onClick(final View v) {

			// Calling is refused when ext1 is null, empty or "0"; any other value lets the dialog
			// open.
			if (Util.isNullOrEmpty(mUserInfoImpl.ext1)
					|| (mUserInfoImpl.ext1 != null && mUserInfoImpl.ext1
							.equals("0"))) {

				Toast.makeText(XueYuanPersonalDetailActivity.this, "不能拨打电话！", Toast.LENGTH_SHORT).show();
				return;
			}

			// isCalling blocks a second dialog on repeated taps. It is reset when a number is
			// picked or the dialog closes, or at once if no numbers are found.
			if (!isCalling) {
				isCalling = true;

				final String mobile = mUserInfoImpl.getMobile();
				final String telephone = mUserInfoImpl.getTelephone();

				final List<String> list = new ArrayList<String>();
				// Both fields may hold comma-separated numbers; each is trimmed and blanks are
				// dropped, mobile numbers first. Example: mobile " 123, ,456" and telephone "789"
				// give [123, 456, 789].
				if (mobile != null && !"".equals(mobile.trim())) {
					for (String str : mobile.split(",")) {
						if (!"".equals(str.trim())) {
							list.add(str.trim());
						}
					}
				}
				if (telephone != null && !"".equals(telephone.trim())) {
					for (String str : telephone.split(",")) {
						if (!"".equals(str.trim())) {
							list.add(str.trim());
						}
					}
				}

				if (list.size() > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							XueYuanPersonalDetailActivity.this);
					dialog.setIcon(R.drawable.button_telephone);
					dialog.setTitle(String.format("%s",
							mUserInfoImpl.getUserName()));
					dialog.setItems(list.toArray(new String[] {}),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Picking a number clears the guard before dialing.
									isCalling = false;

									// ACTION_CALL places the call directly instead of opening the
									// dialer, which requires the CALL_PHONE permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri.parse("tel:"
													+ list.get(which)));
									v.getContext().startActivity(intent);
								}
							});

					// On API 17 exactly the guard resets on any dismissal; on other levels it
					// resets only on cancel (back or outside tap), while a pick resets it through
					// the item handler.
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
					// Nothing to call, so the guard is released at once and the tap has no visible
					// effect.
					isCalling = false;
				}
			}
		}
	}

	/**
	 * Waits for the grid's first layout, removes the listener so it runs only once, then after 500
	 * ms looks for the first cell. If the adapter has not been set by then, there is no child and
	 * no guide appears for this visit.
	 */
	private void getTaskView() {
		ViewTreeObserver vto2 = mGridViewFuncs.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				mGridViewFuncs.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				mGridViewFuncs.postDelayed(new Runnable() {

					@Override
					public void run() {
						View view = mGridViewFuncs.getChildAt(0);
						if (view != null) {
							TextView tv = (TextView) view
									.findViewById(R.id.module_tv);
							showTaskGuide(tv);
						}

					}
				}, 500);
			}
		});
	}

	/**
	 * Shows the guide only while the "FIRST_RUNNING_otherpersontask" preference is true, which is
	 * its default.
	 */
	private void showTaskGuide(final View v) {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(XueYuanPersonalDetailActivity.this);
		boolean toShow = sharedPreferencesUtils.getParam(
				"FIRST_RUNNING_otherpersontask", true);
		if (toShow) {
			guideContainer.setVisibility(View.VISIBLE);
			final ImageView headGuide = new ImageView(this);
			headGuide
					.setImageResource(R.drawable.operationguide_otherpersontask);
			// The image is first added far off screen at (-1000, -1000) so it can be measured
			// without flashing in the wrong place.
			headGuide
					.setLayoutParams(new AbsoluteLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, -1000, -1000));
			rootView.addView(headGuide);
			ViewTreeObserver vto2 = headGuide.getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					headGuide.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					// The guide is moved over v. The screen y is shifted up by the visible frame's
					// top (the status bar height) and x by a dimension offset. Example: v at (40,
					// 300), frame top 50 and offset 16 place the guide at (24, 250).
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int vHeight = headGuide.getHeight();
					int vWidth = headGuide.getWidth();
					headGuide.setVisibility(View.VISIBLE);
					int xOffset = (int)getResources().getDimension(R.dimen.space_8_2);
					Rect frame = new Rect();
					getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					headGuide
							.setLayoutParams(new AbsoluteLayout.LayoutParams(
									vWidth, vHeight, location[0] - xOffset,
									location[1] - statusBarHeight));

				}
			});
			// Tapping the overlay hides it and removes the guide image from the root layout.
			guideContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
					rootView.removeView(headGuide);
				}
			});
			// The flag is cleared as soon as the guide is shown, not when it is dismissed, so it
			// never reappears even if the screen closes before a tap.
			sharedPreferencesUtils.saveParam(
					"FIRST_RUNNING_otherpersontask", false);
		} else {
			guideContainer.setVisibility(View.GONE);
		}
	}
}
