/*
 * Lets the signed-in user change their password over the XMPP connection. While typing, the
 * new-password and confirm fields are cut to 30 characters, and a mismatch label appears when both
 * are non-empty and differ. Save runs the checks in order, then starts ModifyTask on
 * ThreadUtils.DUAL_THREAD_EXECUTOR. ModifyTask sends an IQ SET holding the old and new password
 * and waits for the reply carrying the same packet ID. On "ok" the new password is stored under
 * "PASSWORD" in shared preferences and the screen closes after 1200 ms. Any other result string is
 * shown as an error tip and the button is re-enabled.
 */
package com.cms.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.PersonalPacket;
import com.cms.xmpp.packet.model.PersonalInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 个人信息修改界面
 * 
 */
public class PersonalInfoModifyPwdActivity extends BaseFragmentActivity{
	private UIHeaderBarView mHeader;
	private EditText old_pwd_et;
	private EditText new_pwd_et;
	private EditText new_pwd_confirm_et;
	private TextView pwd_confirm_error;
	
	private Button save;  //保存按钮
	
	private SharedPreferencesUtils sharedPrefsUtils;
	
	/**
	 * Upper bound used to truncate typed text; it is the same limit isDataRight checks.
	 */
	private final int PWD_LENGTH_MAX = 30;
	private final int PWD_LENGTH_MIN = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_pwd_modify);
		this.sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		initview();
		initOnClickLitener();
	}
	
	private void initview(){
		mHeader = (UIHeaderBarView)findViewById(R.id.personl_information_navigation_header);
		old_pwd_et = (EditText)findViewById(R.id.old_pwd_et);
		new_pwd_et = (EditText)findViewById(R.id.new_pwd_et);
		save = (Button)findViewById(R.id.personl_information_button_save);
		new_pwd_confirm_et = (EditText)findViewById(R.id.new_pwd_confirm_et);
		pwd_confirm_error = (TextView)findViewById(R.id.pwd_confirm_error);
		// Starts hidden; only checkConfirmPwd changes its visibility afterwards.
		pwd_confirm_error.setVisibility(View.GONE);
	}

	private void initOnClickLitener(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
                // Hides the soft keyboard before finishing, but only when some view has focus.
                View v = getCurrentFocus();
                if (v != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                  // The literals 2 and 1 match InputMethodManager.HIDE_NOT_ALWAYS and
                  // HIDE_IMPLICIT_ONLY, so both hide modes are tried.
                  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
                  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 1);
                }
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonNextClick(View view) {
				
			}
			
			@Override
			public void onButtonLastClick(View view) {
				
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitModify();
			}
		});
		
		old_pwd_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		new_pwd_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: pasting 35 characters gives length 35 > 30, so the text is cut to its
				// first 30 and the cursor is placed at 30. The setText call fires this watcher
				// again with 30 characters, which passes the check, so there is no further
				// recursion.
				String disContent = new_pwd_et.getText().toString();
				int length = Util.isNullOrEmpty(disContent)? count : disContent.length();
				if (length > PWD_LENGTH_MAX) {
					disContent = disContent.substring(0, PWD_LENGTH_MAX);
					new_pwd_et.setText(disContent);
					new_pwd_et.setSelection(PWD_LENGTH_MAX);
					Toast.makeText(PersonalInfoModifyPwdActivity.this, "最多输入" + PWD_LENGTH_MAX + "个字符!", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit of either password field, so the mismatch label follows
				// changes made in both.
				checkConfirmPwd();
			}
		});
		
		new_pwd_confirm_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String disContent = new_pwd_confirm_et.getText().toString();
				int length = Util.isNullOrEmpty(disContent)? count : disContent.length();
				if (length > PWD_LENGTH_MAX) {
					disContent = disContent.substring(0, PWD_LENGTH_MAX);
					new_pwd_confirm_et.setText(disContent);
					new_pwd_confirm_et.setSelection(PWD_LENGTH_MAX);
					Toast.makeText(PersonalInfoModifyPwdActivity.this, "最多输入" + PWD_LENGTH_MAX + "个字符!", Toast.LENGTH_SHORT).show();	
				}	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				checkConfirmPwd();
			}
		});
	}
	
	private void checkConfirmPwd(){
		String newpwd = new_pwd_et.getText().toString();
		String newpwdconfim = new_pwd_confirm_et.getText().toString();
		// The label shows only when both fields are non-empty and unequal. "abc123" against ""
		// hides it; "abc123" against "abc12" shows it.
		if (!(Util.isNullOrEmpty(newpwd) || Util.isNullOrEmpty(newpwdconfim)) && !newpwd.equals(newpwdconfim)){
			pwd_confirm_error.setVisibility(View.VISIBLE);
		} else {
			pwd_confirm_error.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Returns true only when the request task was started. Each failed check returns false at
	 * once, so only the first failing rule is reported.
	 */
	private boolean submitModify(){
		boolean toSaveProgram = false;

		// 验证原密码
		String oldPwd = old_pwd_et.getText().toString();
		if (Util.isNullOrEmpty(oldPwd)) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "旧密码不能为空");
			return toSaveProgram;
		}
		
		// 验证新密码
		String newPwd = new_pwd_et.getText().toString();
		if (Util.isNullOrEmpty(newPwd)) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "新密码不能为空");
			return toSaveProgram;
		}
		// Once this passes, isDataRight can only reject strings longer than 30 characters.
		if (newPwd.length() < 6) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "新密码不能少于6个字符");
			return toSaveProgram;
		}
		if (!isDataRight(newPwd)) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "密码格式不正确");
			return toSaveProgram;
		}
		
		//验证确认密码
		String newPwdConfrim = new_pwd_confirm_et.getText().toString();
		if (Util.isNullOrEmpty(newPwdConfrim)) {
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "确认密码不能为空");
			return toSaveProgram;
		}
		// A mismatch returns without a tip; at this point both fields are non-empty and differ, so
		// the mismatch label is already visible.
		if (!newPwd.equals(newPwdConfrim)) {
			return toSaveProgram;
		}
		
		// doInBackground reads params[0] as the old password and params[1] as the new one, so this
		// order must be kept.
		new ModifyTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, 
				new String[] {oldPwd, newPwd});
		toSaveProgram = true;
		return toSaveProgram;
	}
	
	/**
	 * Produces "ok" on success, or a message string that onPostExecute shows directly as the error
	 * tip.
	 */
	private class ModifyTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			save.setText("保存中...");
			// The button stays disabled until onPostExecute, which blocks duplicate requests while
			// one is pending.
			save.setEnabled(false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("ok".equals(result)) {
				SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(PersonalInfoModifyPwdActivity.this);
				// Stores the Editable taken from new_pwd_et when the reply arrives, not the string
				// that was sent in params.
				sharedPrefsUtils.saveParam("PASSWORD", new_pwd_et.getText());
				
				save.setText("保 存");
				save.setEnabled(true);
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改密码成功");
				// Finishing is delayed 1200 ms so the success tip stays on screen before the
				// activity closes.
				old_pwd_et.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1200);
			} else {
				save.setText("保 存");
				save.setEnabled(true);
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Defaults to "ok", so any reply that is not null and not of type ERROR counts as
			// success.
			String ret = "ok";
			XmppManager manager = XmppManager.getInstance();
			XmppManager.XmppParams param = new XmppManager.XmppParams();
			manager.xmppPreExecute(param);
			if (manager.isConnected() && manager.isAuthenticated()) {
				XMPPConnection conn = XmppManager.getInstance().getConnection();
				PersonalPacket request = new PersonalPacket();
				IQ response = new PersonalPacket();
				// The collector is created before sending so the reply cannot arrive unobserved.
				// It matches only packets with the request's ID.
				PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(request.getPacketID()));
				// 执行
				request.setType(IQ.IqType.SET);
				
				PersonalInfo info = new PersonalInfo();
				info.setOldPassword(params[0]);
				info.setPassword(params[1]);
				info.setUserId(conn.getUserId());
				request.addItem(info);
				conn.sendPacket(request);
				// Blocks for up to Smack's packet reply timeout; null means no reply arrived in
				// time.
				response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// Cancels the collector once one result has been taken, so it no longer gathers
				// packets.
				collector.cancel();
				if (response == null) {
					ret = "服务器响应超时";
				} else if (response.getType() == IQ.IqType.ERROR) {
					System.out.println(response.toXML());
					// The server's error message becomes the text shown to the user.
					ret = response.getError().getMessage();
				}
			} else {
				ret = "网络未连接";
			}
			return ret;
		}
	}
	
	/**
	 * True only for non-null strings of 6 to 30 characters inclusive. Lengths 5 and 31 fail; 6 and
	 * 30 pass.
	 */
	public static boolean isDataRight(String data) {
		if (data != null && data.length() >= 6 && data.length() <= 30) { //密码格式，现在长度只控制为6-30位的任意字符
			return true;
		}
		return false;
	}
	
}
