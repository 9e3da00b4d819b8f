/*
 * Edits the signed-in user's profile details (school, address, hometown, marital status, age,
 * height, birthday, blood type, constellation, hobby) and sends them to the server over XMPP.
 * initData fills the form from the first locally stored detail record; if none exists, the save is
 * sent as an addition rather than an edit. The pick-list fields are set through single-choice
 * dialogs and the birthday through a date picker that also recomputes the age. Save checks that
 * school and address are filled, then UpDateUserDetailTask builds a UserDetailInfo from the views,
 * sends it as an IQ SET and waits for the reply with the matching packet id.
 */
package com.cms.activity.activity_myspace;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IMyDetialProvider;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.BloodTypes;
import com.cms.xmpp.packet.model.Constellation;
import com.cms.xmpp.packet.model.Married;
import com.cms.xmpp.packet.model.UserDetailInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 个人中心编辑详细
 */
public class MySpaceEditUserActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Taken from XmppManager in initData and copied into the outgoing info, so initData must run
	 * before any save.
	 */
	private int			userId;
	private UIHeaderBarView	header;
	private EditText	etSchool;
	private EditText	etAddress;
	private EditText	etHometown;
	private TextView	tvMarried;
	private TextView	etAge;
	private EditText	etHeight;
	private TextView	tvBrithday;
	private TextView	tvBlood;
	private TextView	tvConstellation;
	private EditText	etHobby;
	private Button		btnSave;
	/**
	 * True only when no local detail record was found; read when Save is pressed and handed to the
	 * task by value.
	 */
	private boolean		isCreate;//是否是新增操作

	/**
	 * Outcome of one save attempt; onPostExecute shows a tip for SUCCESS and Failure and does
	 * nothing for UNCHANGE.
	 */
	private enum UPDATETYPE {
		SUCCESS, Failure, UNCHANGE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myspace_edituser);

		this.initView();
		this.initEvents();
		this.initData();
	}

	private void initView() {
		header = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		etSchool = (EditText) this.findViewById(R.id.etSchool);
		etAddress = (EditText) this.findViewById(R.id.etAddress);
		etHometown = (EditText) this.findViewById(R.id.etHometown);
		tvMarried = (TextView) this.findViewById(R.id.tvMarried);
		etAge = (TextView) this.findViewById(R.id.etAge);
		etHeight = (EditText) this.findViewById(R.id.etHeight);
		tvBrithday = (TextView) this.findViewById(R.id.tvBrithday);
		tvBlood = (TextView) this.findViewById(R.id.tvBlood);
		tvConstellation = (TextView) this.findViewById(R.id.tvConstellation);
		etHobby = (EditText) this.findViewById(R.id.etHobby);
		btnSave = (Button) this.findViewById(R.id.btnSave);

	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		tvMarried.setOnClickListener(this);
		tvBrithday.setOnClickListener(this);
		tvBlood.setOnClickListener(this);
		tvConstellation.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	private void initData() {
		userId = XmppManager.getInstance().getUserId();
		// Only the first record of the list is used; a null or empty list switches the screen to
		// add mode.
		List<MyDetailInfoImpl> detailInfoList = DBHelper.getInstance().getProvider(IMyDetialProvider.class).getAtts(userId).getList();
		if (detailInfoList != null && detailInfoList.size() != 0) {
			MyDetailInfoImpl userOldInfo=detailInfoList.get(0);// 默认取第一个
			userOldInfo.setUserid(userId);// 将userId赋给userInfo
			etSchool.setText(userOldInfo.getSchool());
			etAddress.setText(userOldInfo.getAddress());
			etHometown.setText(userOldInfo.getHometown());
			etHobby.setText(userOldInfo.getHobby());
			Calendar calendar = Calendar.getInstance();
			int nowYear = calendar.get(Calendar.YEAR);
			String userBirthday = userOldInfo.getBirthday();
			if (userBirthday != null && !userBirthday.equals("")) {
				// Age is the current year minus the first four characters of the birthday, so
				// month and day are ignored and a birthday not starting with four digits throws
				// NumberFormatException here.
				etAge.setText((nowYear - Integer.valueOf(userBirthday.substring(0, 4))) + "");
			}
			tvBrithday.setText(userBirthday);

			int height = userOldInfo.getHeight();
			// A stored height of -1 means "not set" and is shown as an empty field, which
			// getNewUserInfo then leaves unset on save.
			if (height == -1) {
				etHeight.setText("");
			} else {
				etHeight.setText(height + "");
			}
			// The tags of these three views are not set here, so their dialogs open with
			// checkedItem -1 until the user picks a value in this session.
			tvMarried.setText(Married.getName(userOldInfo.getIsmarried()));
			tvBlood.setText(BloodTypes.getBloodTypeName(userOldInfo.getBlood()));
			tvConstellation.setText(Constellation.getConsName(userOldInfo.getConstellation()));
		} else {
			isCreate = true;
			tvMarried.setText("");
			tvBlood.setText("");
			tvConstellation.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				// School and address are required; whitespace-only input counts as empty and only
				// shows the "请填写完整" toast.
				if (!etSchool.getText().toString().trim().equals("") && !etAddress.getText().toString().trim().equals("")) {
					new UpDateUserDetailTask(isCreate).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				} else {
					Toast.makeText(MySpaceEditUserActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tvMarried:
				selectMarryState();
				break;
			case R.id.tvBrithday:
				showDatePicker(v);
				break;
			case R.id.tvBlood:
				selectBloodType();
				break;
			case R.id.tvConstellation:
				selectConstellationType();
				break;
			default:
				break;
		}
	}

	/**
	 * 选择婚姻状态
	 */
	private void selectMarryState() {
		// Each menu id comes from Married.getValue for the label shown, so the id saved in the tag
		// matches the value getNewUserInfo derives from the text.
		List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu( Married.getValue("保密"),"保密"));
		menus.add(new DialogUtils.Menu(Married.getValue("已婚"),"已婚"));
		menus.add(new DialogUtils.Menu(Married.getValue("未婚"),"未婚"));
		int checkedItem=-1;
		// The tag holds the id of the last choice made in this dialog and is passed as the
		// preselected item.
		if (tvMarried.getTag() != null) {
			checkedItem =(Integer)tvMarried.getTag();
		}
		DialogSingleChoice.getInstance("婚姻状态", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				// Text and tag are updated together; getNewUserInfo reads the text, and the next
				// dialog reads the tag.
				tvMarried.setText(obj.name);
				tvMarried.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), DialogSingleChoice.class.getSimpleName());
	}

	/**
	 * 选择血型
	 */
	private void selectBloodType() {
		List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu( BloodTypes.getValue("A型血"),"A型血"));
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("AB型血"),"AB型血"));
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("B型血"),"B型血"));
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("O型血"),"O型血"));
		menus.add(new DialogUtils.Menu(BloodTypes.getValue("不清楚"),"不清楚"));
		int checkedItem=-1;
		if (tvBlood.getTag() != null) {
			checkedItem =(Integer)tvBlood.getTag();
		}
		DialogSingleChoice.getInstance("血型", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				tvBlood.setText(obj.name);
				tvBlood.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), DialogSingleChoice.class.getSimpleName());
	}

	/**
	 * 选择星座
	 */
	private void selectConstellationType() {
		List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu( Constellation.getValue("保密"),"保密"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("白羊座"),"白羊座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("金牛座"),"金牛座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("双子座"),"双子座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("巨蟹座"),"巨蟹座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("狮子座"),"狮子座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("处女座"),"处女座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("天秤座"),"天秤座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("天蝎座"),"天蝎座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("射手座"),"射手座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("摩羯座"),"摩羯座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("水瓶座"),"水瓶座"));
		menus.add(new DialogUtils.Menu(Constellation.getValue("双鱼座"),"双鱼座"));
		int checkedItem=-1;
		if (tvConstellation.getTag() != null) {
			checkedItem =(Integer)tvConstellation.getTag();
		}
		DialogSingleChoice.getInstance("星座", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				tvConstellation.setText(obj.name);
				tvConstellation.setTag(obj.id);
			}
		}).show(getSupportFragmentManager(), DialogSingleChoice.class.getSimpleName());
	}

	/**
	 * 选择出生年月
	 */
	private void showDatePicker(final View v) {
		final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		final Calendar c = Calendar.getInstance();
		DialogUtils.showTaskRequestDatePickerDialog(this, "请选择您的出生日期", null, c, null, new DialogUtils.DefaultOnDialogListener<Calendar>() {

			@Override
			public void onDialogSubmit(Calendar obj) {
				// The birthday is stored as yyyy-MM-dd, the same format whose leading four
				// characters initData parses as the year.
				String brithday = sdf.format(obj.getTime());
				((TextView) v).setText(brithday);
				// The current year is read from the Calendar created when the picker opened.
				int nowYear = c.get(Calendar.YEAR);
				etAge.setText((nowYear - Integer.valueOf(brithday.substring(0, 4))) + "");
			}
		});
	}

	class UpDateUserDetailTask extends AsyncTask<Void, Void, UPDATETYPE> {

		/**
		 * Created in doInBackground and cancelled in onCancelled, so cancelling the task also
		 * stops the wait for a reply.
		 */
		private PacketCollector	collector;
		private CProgressDialog	dialog;
		private boolean isCreate;//是否是新增操作
		
		public UpDateUserDetailTask(boolean isCreate) {
			this.isCreate=isCreate;
		}

		@Override
		protected void onPostExecute(UPDATETYPE result) {
			dialog.dismiss();
			switch (result) {
				case SUCCESS:
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功");
					// Finishing is delayed 200 ms so the success tip can appear before the screen
					// closes.
					header.postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 200);
					break;
				case Failure:
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改失败");
					break;
				default:
					break;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(MySpaceEditUserActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected UPDATETYPE doInBackground(Void... params) {
			try {
				// getNewUserInfo runs on the worker thread and parses height with Integer.valueOf;
				// non-numeric input lands in the catch below and is reported as Failure.
				return upDateUserInfo(getNewUserInfo(),isCreate);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return UPDATETYPE.Failure;
			}
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		private UPDATETYPE upDateUserInfo(UserDetailInfo userInfo,boolean isCreate) {
			if (userInfo == null) {
				return UPDATETYPE.UNCHANGE;
			}

			XmppManager xm = XmppManager.getInstance();
			// With no authenticated connection nothing is sent, and the method falls through to
			// Failure.
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();
				UserDetailPacket packet = new UserDetailPacket();
				packet.setType(IQ.IqType.SET);
				// The server is told to add a new record or edit the existing one, depending on
				// whether a local record existed when Save was pressed.
				if (isCreate) {//编辑还是新增
					userInfo.setIsadd(1);
				} else {
					userInfo.setIsedit("1");
				}

				packet.addItem(userInfo);
				// The collector is created before sendPacket so a fast reply with this packet id
				// cannot be missed.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// nextResult waits up to the configured reply timeout and returns null on
					// timeout; that null, or any exception from sending, becomes Failure below.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally releases the collector on success, timeout and
					// exception alike.
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return UPDATETYPE.Failure;
				}
				// Any non-error reply is cast to UserDetailPacket; a reply of another IQ type
				// would throw ClassCastException here.
				UserDetailPacket tpacket = (UserDetailPacket) response;
				if (tpacket != null) {
					return UPDATETYPE.SUCCESS;
				}
			}
			return UPDATETYPE.Failure;
		}
	}

	/**
	 * 转换为 MyDetailInfoImpl类
	 * 
	 * @param userInfo
	 */
	private MyDetailInfoImpl convertInfo(UserDetailInfo userInfo) {
		// Returns null for null input; otherwise it copies only fields that are set, treating null
		// strings and -1 numbers as unset, so those keep the target object's defaults.
		MyDetailInfoImpl userInfoImpl = null;
		if (userInfo != null) {
			userInfoImpl = new MyDetailInfoImpl();

			String tempStr;
			int tempInt;
			if ((tempStr = userInfo.getAddress()) != null) {
				userInfoImpl.setAddress(tempStr);
			}
			if ((tempStr = userInfo.getBirthday()) != null) {
				userInfoImpl.setBirthday(tempStr);
			}
			if ((tempStr = userInfo.getCreatedate()) != null) {
				userInfoImpl.setCreatedate(tempStr);
			}
			if ((tempStr = userInfo.getHobby()) != null) {
				userInfoImpl.setHobby(tempStr);
			}
			if ((tempStr = userInfo.getHometown()) != null) {
				userInfoImpl.setHometown(tempStr);
			}
			if ((tempStr = userInfo.getSchool()) != null) {
				userInfoImpl.setSchool(tempStr);
			}
			if ((tempStr = userInfo.getUpdatetime()) != null) {
				userInfoImpl.setUpdatetime(tempStr);
			}

			if ((tempInt = userInfo.getBlood()) != -1) {
				userInfoImpl.setBlood(tempInt);
			}
			if ((tempInt = userInfo.getConstellation()) != -1) {
				userInfoImpl.setConstellation(tempInt);
			}
			if ((tempInt = userInfo.getHeight()) != -1) {
				userInfoImpl.setHeight(tempInt);
			}
			if ((tempInt = userInfo.getIsmarried()) != -1) {
				userInfoImpl.setIsmarried(tempInt);
			}
			// userid always comes from the activity rather than from the source info.
			userInfoImpl.setUserid(userId);
		}
		return userInfoImpl;
	}

	/**
	 * 获取新的个人详情
	 */
	private UserDetailInfo getNewUserInfo() {
		// Height, marital status, blood type and constellation are set only when their field is
		// non-empty; an empty one is left at the object's default.
		UserDetailInfo userInfo = new UserDetailInfo();
		// School, address, hometown and birthday are copied untrimmed, while hobby below is
		// trimmed.
		userInfo.setSchool(etSchool.getText().toString());
		userInfo.setAddress(etAddress.getText().toString());
		userInfo.setHometown(etHometown.getText().toString());
		
		String tempStr = etHeight.getText().toString().trim();
		if (!tempStr.equals("")) {
			userInfo.setHeight(Integer.valueOf(tempStr));	
		}
		
		tempStr = tvMarried.getText().toString().trim();
		if (!tempStr.equals("")) {
			// The label shown in the view is mapped back to its code through the same getValue
			// used to build the dialog menus.
			userInfo.setIsmarried(Integer.valueOf(Married.getValue(tempStr)));
		}
		
		userInfo.setBirthday(tvBrithday.getText().toString());
		tempStr = tvBlood.getText().toString().trim();
		if (!tempStr.equals("")) {
			userInfo.setBlood(Integer.valueOf(BloodTypes.getValue(tempStr)));
		}
		tempStr = tvConstellation.getText().toString().trim();
		if (!tempStr.equals("")) {
			userInfo.setConstellation(Integer.valueOf(Constellation.getValue(tempStr)));
		}
		userInfo.setHobby(etHobby.getText().toString().trim());
		userInfo.setUserId(userId);
		return userInfo;
	}
}
