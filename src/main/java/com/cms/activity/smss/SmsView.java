/*
 * Manages an optional SMS-sending block added to a parent view: a checkbox, a summary of chosen
 * recipients and a button that opens a picker. init starts a CheckHasSmsAuth check, and only a
 * positive result code inflates and adds the block. Until then getIsChecked and canSendSms find no
 * checkbox and report false or 0. The picker is launched with smsView_request_code, and the host
 * must forward onActivityResult here, which replaces selectedUsers with the returned map's values.
 * The current user is left out of the default recipients.
 */
package com.cms.activity.smss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.tasks.CheckHasSmsAuth;
import com.cms.adapter.PersonInfo;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SmsView {
	private TextView users_tv;
	/**
	 * Cleared and refilled in place, so the list returned by getSelectedUsers stays the same
	 * object.
	 */
	private List<PersonInfo> selectedUsers = new ArrayList<PersonInfo>();
	private List<PersonInfo> defaultUsers;
	private List<PersonInfo> allUsers;
	private CheckBox issendsms_ch;
	private ImageView sms_editusers_iv;
	private boolean isEnable = true;
	private GetSMSUsersListener getSMSUsersListener;
	View view = null;
	private boolean selectType = true; // true:SmsSelectUsersActivity false:SelectUserNewActivity
	boolean disableDispAt = false; // 控制仅显示"@的人"
	/**
	 * Set only when the SMS permission check returns a positive code.
	 */
	private boolean isCheckedSuccess;
	private CheckHasSmsAuth checkHasSmsAuth;
	private boolean selectUserBtnVisiable = true;
	/**
	 * 0 means no color was set, so the text color is left alone.
	 */
	private int userTvTextColor = 0;
	private Context context;
	private ViewGroup parent;
	public static final int smsView_request_code = 1119;

	public SmsView(Context context, ViewGroup parent, GetSMSUsersListener getSMSUsersListener) {
		this.context = context;
		this.parent = parent;
		this.getSMSUsersListener = getSMSUsersListener;
		XmppManager xmpp = XmppManager.getInstance();
		iUserId = xmpp.getUserId();
	}


	/**
	 * Asked for the full candidate list each time the edit button is clicked.
	 */
	public interface GetSMSUsersListener {
		List<PersonInfo> getSmsUsers();
	}

	private OnSmsCheckboxCheckedListener onSmsCheckboxCheckedListener;

	public interface OnSmsCheckboxCheckedListener {
		void onSmsCheckboxChecked(boolean isChecked);
	}

	public void setOnSmsCheckboxCheckedListener(OnSmsCheckboxCheckedListener onSmsCheckboxCheckedListener) {
		this.onSmsCheckboxCheckedListener = onSmsCheckboxCheckedListener;
	}
	int iUserId;
	/**
	 * A null argument is ignored and changes nothing.
	 */
	public void setDefaultUsers(List<PersonInfo> defaultUsers) {
		if (defaultUsers != null) {
			List<PersonInfo> newList = new ArrayList<PersonInfo>();
			for (PersonInfo p : defaultUsers) {
				if (p.getUserId() != iUserId){
					newList.add(p);
				}
			}

			this.defaultUsers = newList;
			// 短信权限检查成功且界面已初始化时，才更新已选人员
			if (isCheckedSuccess && users_tv != null) {
				selectedUsers.clear();
				for (PersonInfo p : this.defaultUsers) {
					// Skips repeated ids, so the first entry wins: defaults with ids 5, 7, 5 give
					// a selection of 5 and 7.
					if (!isInSelectedUsers(p.getUserId())) {
						selectedUsers.add(p);
					}
				}
				users_tv.setText(getTextViewDisplayInfos(selectedUsers));
			}
		}
	}

	/**
	 * Clears only the text; the selection is kept.
	 */
	public void clearUserName() {
		if (users_tv != null) {
			users_tv.setText("");
		}
	}

	public List<PersonInfo> getSelectedUsers() {
		return selectedUsers;
	}

	private boolean isInSelectedUsers(int userid) {
		for (PersonInfo p : selectedUsers) {
			if (p.getUserId() == userid) {
				return true;
			}
		}
		return false;
	}

	public void init() {
		// Only the first call starts a check; later calls do nothing.
		if (checkHasSmsAuth == null) {
			checkHasSmsAuth = new CheckHasSmsAuth(context, new CheckHasSmsAuth.OnCheckSmsAuthFinishListener() {

				@Override
				public void onCheckSmsAuth(int code) {
					if (code > 0) {
						isCheckedSuccess = true;
						initView();
						// isCheckedSuccess and users_tv are set just above, and setDefaultUsers
						// needs both before it will rebuild the selection.
						users_tv.setText(getTextViewDisplayInfos(defaultUsers));
						setDefaultUsers(defaultUsers);
						if (userTvTextColor != 0) {
							users_tv.setTextColor(userTvTextColor);
						}
						// INVISIBLE keeps the button's space in the layout.
						sms_editusers_iv.setVisibility(selectUserBtnVisiable ? View.VISIBLE : View.INVISIBLE);
						if (issendsms_ch != null) {
							issendsms_ch.setEnabled(isEnable);
						}
					}
				}
			});
			checkHasSmsAuth.check();
		}
	}

	/**
	 * 是否能选择发送短信
	 * 
	 * @param isEnable
	 */
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
		// The button flag is applied only in the permission callback, while the checkbox updates
		// at once if it exists.
		this.selectUserBtnVisiable = isEnable;
		if (issendsms_ch != null) {
			issendsms_ch.setEnabled(isEnable);
		}
	}


	public void setCheckDisable() {
		if (issendsms_ch != null) {
			// Unchecking a checked box fires onSmsCheckboxChecked(false) through the listener.
			issendsms_ch.setChecked(false);
		}
	}


	private void initView() {
		// Guarded so the block is inflated and added to the parent only once.
		if (view == null) {
			view = View.inflate(context, R.layout.view_sms_layout, null);
			issendsms_ch = (CheckBox) view.findViewById(R.id.issendsms_ch);
			users_tv = (TextView) view.findViewById(R.id.users_tv);
			sms_editusers_iv = (ImageView) view.findViewById(R.id.sms_editusers_iv);
			sms_editusers_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 取得所有人员列表
					allUsers = getSMSUsersListener.getSmsUsers();

					if (selectType) {
						Intent i = new Intent(context, SmsSelectUsersActivity.class);
						// The listener's list and selectedUsers must be ArrayList instances for
						// these casts, and context must be an Activity.
						i.putExtra(SmsSelectUsersActivity.AT_PARAM_USERS, (ArrayList<PersonInfo>) allUsers);
						i.putExtra("selectedUsers", (ArrayList<PersonInfo>) selectedUsers);
						((Activity) context).startActivityForResult(i, smsView_request_code);
					} else {
						// This picker gets no preselection.
						Intent intent = new Intent(context, SelectUserNewActivity.class);
						intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
						intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择员工");
						intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
						((Activity) context).startActivityForResult(intent, smsView_request_code);
					}
				}
			});
			issendsms_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (onSmsCheckboxCheckedListener != null) {
						onSmsCheckboxCheckedListener.onSmsCheckboxChecked(isChecked);
					}
				}
			});
			parent.addView(view);
		}
	}

	public void setSelectType(boolean type) {
		selectType = type;
	}

	public boolean getIsChecked() {
		return issendsms_ch == null ? false : issendsms_ch.isChecked();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and non-OK results are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == smsView_request_code) {
			if (users_tv != null) {
				users_tv.setText(null);
			}
			selectedUsers.clear();
			HashMap<Integer, PersonInfo> users = (HashMap<Integer, PersonInfo>) data.getSerializableExtra(SmsSelectUsersActivity.AT_SELECTED_USER_RESULT);
			if (users != null) {
				// Order follows the HashMap's iteration, not the picker's order; a missing map
				// leaves the selection empty.
				Iterator<Integer> it = users.keySet().iterator();
				while (it.hasNext()) {
					selectedUsers.add(users.get(it.next()));
				}
			}
			if (users_tv != null) {
				users_tv.setText(getTextViewDisplayInfos(selectedUsers));
			}
			// An empty selection unchecks the box.
			if (issendsms_ch != null && selectedUsers.size() <= 0) {
				issendsms_ch.setChecked(false);
			}
		}

	}

	public int canSendSms() {
		return issendsms_ch != null && issendsms_ch.isChecked() ? 1 : 0;
	}

	public void cancleSmsChecked() {
		if (issendsms_ch != null) {
			issendsms_ch.setChecked(false);
		}
	}

	public String getUserIds() {
		StringBuilder sb = new StringBuilder();
		for (PersonInfo person : selectedUsers) {
			sb.append(person.getUserId()).append(",");
		}
		if (sb.length() > 0) {
			// Cuts the trailing comma, e.g. ids 5 and 7 give "5,7".
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	public void disableChangeDispAt(boolean flag) {
		this.disableDispAt = flag;
	}

	private String getTextViewDisplayInfos(List<PersonInfo> allUsers) {
		String userTip = "";
		// With the flag set, the fixed label replaces any names.
		if (disableDispAt) {
			userTip = "@的人";
		} else {
			if (allUsers != null && allUsers.size() > 0) {
				PersonInfo info = allUsers.get(0);
				String firstUserName = info.getUserName();
				userTip = firstUserName;
				// Names longer than 10 characters keep their first 9 plus "...", e.g. a
				// 12-character name becomes 9 characters and "..."; with 3 people the count suffix
				// follows.
				if (userTip != null && userTip.length() > 10) {
					String userTip1 = userTip.substring(0, 9);
					userTip = userTip1 + "...";
				}
				if (allUsers.size() > 1) {
					userTip = userTip + "等" + allUsers.size() + "人";
				}
			}
		}
		return userTip;
	}

	/**
	 * Read only in the permission callback, so set it before the check finishes.
	 */
	public void setSelectUserBtnVisiable(boolean visiable) {
		this.selectUserBtnVisiable = visiable;
	}

	/**
	 * Like the button flag, read only in the permission callback.
	 */
	public void setSelectUserTextColor(int color) {
		this.userTvTextColor = color;
	}
}
