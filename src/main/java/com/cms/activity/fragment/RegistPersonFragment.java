/*
 * Drives a phone-number sign-up screen: it checks the number's format, asks the server whether the
 * account already exists, requests an SMS code, verifies the code on its own once six digits are
 * typed, and then submits the registration. Every server call goes through one lazily created
 * RegistPersonHttpTask. Its answers come back through onRegistPersonComplete and are routed by the
 * task-type constant passed with each request. The agreement checkbox, the code-verified flags and
 * the field watchers together decide when the register button is enabled. A CountdownTask locks
 * the resend button for sixty seconds after a code is sent.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.LoginActivity;
import com.cms.activity.PersonalInfoModifyPwdActivity;
import com.cms.activity.R;
import com.cms.activity.activity_regist.RegistPersonSuccessActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.sea.widget.UIOrgindustryPopwindow;
import com.cms.activity.utils.CountdownTask.CountdownTask;
import com.cms.activity.utils.logintask.LoginWithTask;
import com.cms.activity.utils.registtask.RegistPersonHttpTask;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent2;
import com.cms.common.Util;
import com.cms.xmpp.packet.RegisterPacket;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistPersonFragment extends Fragment implements View.OnClickListener,
		CountdownTask.OnCountdownListener, RegistPersonHttpTask.OnRegistPersonCompleteListener,
		LoginWithTask.OnLoginCompleteListener {

	/**
	 * The four task constants travel with each executeVerify/executeRegist call and return in
	 * packet.getTaskType(), so they must stay distinct for onRegistPersonComplete to route
	 * results.
	 */
	public static final int TASK_CREATEMOBILEACTIVECODE = 0;// 创建获取验证码
	public static final int TASK_CHECKUSER = 1;// 验证帐号
	public static final int TASK_REGISTER = 2;// 注册
	public static final int TASK_VERIFYACTIVECODE = 3;// 验证验证码
	/**
	 * Set to the registered phone number only when registration succeeds; being static it outlives
	 * this fragment instance.
	 */
	public static String managerAccount = "";
	// ui
	private LinearLayout llUserNameError, llVerifyError, llPwdError,
			llVerifyError1;
	private Button btnRegist, btnVerify;
	private EditText etName, etVerify, etPwd, etRealName;
	EditText etPwd_confirm;// 确认密码
	private RelativeLayout userFl, rl_5;
	private ImageView ivEye;
	private CheckBox readMark_ch;
	private TextView tvAccountExist, tvHangye;

	private TextView tvUserNameError, tvCheckVerify, tvCodeError,
			user_used_tv;

	private CountdownTask countdownTask;
	private RegistPersonHttpTask registPersonTask;// 注册
	private LoginWithTask loginWithTask;// 登录

	/**
	 * Stays null when the host activity does not implement OnChangeFragmentListener.
	 */
	private OnChangeFragmentListener onChangeFragmentListener;
	/**
	 * Seeded from the "argument_username" argument in onAttach and copied into etName in
	 * onCreateView.
	 */
	private String userName;// 用户的手机或者邮箱
	/**
	 * True while the resend countdown runs; the result handlers check it so a late reply cannot
	 * re-enable btnVerify during the lockout.
	 */
	private boolean isLoadCode;// 是否已经获取验证码

	/**
	 * Becomes true only when the server confirms the code in checkCodeResult, and veriry() clears
	 * it, so each newly requested code must be confirmed again.
	 */
	private boolean isCodeVeriry;// 验证码是否正确

	/**
	 * Account-type codes returned by checkUserName; the shown checker only ever yields the
	 * phone-number or null type.
	 */
	private final String ACCOUNT_TYPE_EMAIL = "1";
	private final String ACCOUNT_TYPE_PHONENUMBER = "2";
	private final String ACCOUNT_TYPE_NULL = "0";
	/**
	 * The code is auto-verified exactly when the input reaches this length.
	 */
	private final int VERFIFYCODE_LENGTH = 6;
	/**
	 * Seconds handed to CountdownTask before the resend button is usable again.
	 */
	private final int TIMEWAIT = 60;

	private String pwd;

	/**
	 * Kept so showIndustryDialog can anchor its popup to the root view.
	 */
	View view;

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof OnChangeFragmentListener) {
			onChangeFragmentListener = (OnChangeFragmentListener) activity;
		}

		// Arguments are read here, before onCreateView, so userName is ready when the view is
		// built.
		if (getArguments() != null) {
			userName = getArguments().getString("argument_username");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_regist_person, container,
				false);
		initView(view);
		// nameWatcher is attached later in onViewCreated, so this prefill does not trigger an
		// account check by itself.
		if (userName != null) {
			etName.setText(userName);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are wired after the view and the prefilled name exist.
		initEvent();
	}

	private void initView(View view) {
		llUserNameError = (LinearLayout) view.findViewById(R.id.llUserNameError);
		llVerifyError = (LinearLayout) view.findViewById(R.id.llVerifyError);
		llPwdError = (LinearLayout) view.findViewById(R.id.llPwdError);

		etName = (EditText) view.findViewById(R.id.etName);
		etVerify = (EditText) view.findViewById(R.id.etVerify);
		etPwd = (EditText) view.findViewById(R.id.etPwd);
		btnRegist = (Button) view.findViewById(R.id.btnRegist);
		btnVerify = (Button) view.findViewById(R.id.btnVerify);
		ivEye = (ImageView) view.findViewById(R.id.ivEye);
		tvAccountExist = (TextView) view.findViewById(R.id.tvAccountExist);
		etRealName = (EditText) view.findViewById(R.id.etRealName);
		llVerifyError1 = (LinearLayout) view.findViewById(R.id.llVerifyError1);
		userFl = (RelativeLayout) view.findViewById(R.id.userFl);
		rl_5 = (RelativeLayout) view.findViewById(R.id.rl_5);

		tvUserNameError = (TextView) view.findViewById(R.id.tvUserNameError);
		tvCheckVerify = (TextView) view.findViewById(R.id.tvCheckVerify);
		tvCodeError = (TextView) view.findViewById(R.id.tvCodeError);
		readMark_ch = (CheckBox) view.findViewById(R.id.readMark_ch);
		user_used_tv = (TextView) view.findViewById(R.id.user_used_tv);
		etPwd_confirm = (EditText) view.findViewById(R.id.etPwd_confirm);
		tvHangye = (TextView) view.findViewById(R.id.tvHangye);

		// All four fields share MyTextChangedListener, which tells them apart by view id and
		// caches their text for the register-button check.
		etPwd.addTextChangedListener(new MyTextChangedListener(etPwd));
		etPwd_confirm
				.addTextChangedListener(new MyTextChangedListener(etPwd_confirm));
		tvHangye.addTextChangedListener(new MyTextChangedListener(tvHangye));
		etRealName
				.addTextChangedListener(new MyTextChangedListener(etRealName));

	}

	private void initEvent() {
		btnRegist.setOnClickListener(this);
		btnVerify.setOnClickListener(this);
		ivEye.setOnClickListener(this);
		user_used_tv.setOnClickListener(this);
		tvHangye.setOnClickListener(this);
		etVerify.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入满位数后自动校验验证码
				if (s.toString().length() == VERFIFYCODE_LENGTH) {
					// checkAccount also shows the username error row when the number is malformed,
					// and then no request is sent.
					String accountType = checkAccount();
					if (!ACCOUNT_TYPE_NULL.equals(accountType)) {
						llVerifyError.setVisibility(View.GONE);
						llVerifyError1.setVisibility(View.VISIBLE);
						tvCheckVerify.setText("正在识别中");
						tvCheckVerify.setTextColor(getActivity()
								.getResources().getColor(R.color.subtitle2));
						// One task instance is shared by every request type and created on first
						// use.
						if (registPersonTask == null) {
							registPersonTask = new RegistPersonHttpTask(
									getActivity(), RegistPersonFragment.this);
						}
						// A progress dialog is shown for code verification, unlike the silent
						// account checks.
						registPersonTask.setShowDialog(true);
						registPersonTask.executeVerify(etName.getText()
								.toString(), s.toString(), TASK_VERIFYACTIVECODE);
					}
				}
			}
		});
		// Held in a field so onDetach can remove the same watcher instance.
		etName.addTextChangedListener(nameWatcher);
		// Leaving the name field triggers a silent account check; isVisible() skips it when the
		// fragment is not on screen.
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false && isVisible()) {
					String accountType = checkAccount();
					if (!ACCOUNT_TYPE_NULL.equals(accountType)) {
						if (registPersonTask == null) {
							registPersonTask = new RegistPersonHttpTask(
									getActivity(), RegistPersonFragment.this);
						}
						registPersonTask.setShowDialog(false);
						registPersonTask.executeVerify(etName.getText()
								.toString(), TASK_CHECKUSER);
					}
				}
			}
		});
		// Register is enabled only when the code is verified and the agreement is checked;
		// unchecking disables it.
		readMark_ch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
						if (isCodeVeriry && isChecked)
							btnRegist.setEnabled(true);
						else
							btnRegist.setEnabled(false);
					}
				});
	}

	TextWatcher nameWatcher = new TextWatcher() {
		private String nameBefore;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Snapshot used by afterTextChanged to tell a real edit from a no-op change.
			nameBefore = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {

			// On a real edit the screen returns to its fresh state: the "account exists" banner is
			// hidden, the fields are shown, and both buttons are disabled until the server reports
			// the number free.
			if (!s.toString().equals(nameBefore)) {
				tvAccountExist.setVisibility(View.GONE);
				userFl.setVisibility(View.VISIBLE);
				rl_5.setVisibility(View.VISIBLE);
				btnRegist.setText("注册并试用");
				btnRegist.setEnabled(false);
				btnVerify.setEnabled(false);
				llUserNameError.setVisibility(View.GONE);
			}

			// Uses checkUserName rather than checkAccount, so partial numbers show no error while
			// typing. Once the text matches, for example on the eleventh digit of a number
			// starting with 1, every change sends a TASK_CHECKUSER request.
			if (!ACCOUNT_TYPE_NULL.equals(checkUserName(s.toString()))) {
				if (registPersonTask == null) {
					registPersonTask = new RegistPersonHttpTask(getActivity(),
							RegistPersonFragment.this);
				}
				registPersonTask.setShowDialog(false);
				registPersonTask.executeVerify(etName.getText().toString(),
						TASK_CHECKUSER);
			}
		}
	};

	@Override
	public void onDetach() {
		// Removes the name watcher when the fragment detaches.
		etName.removeTextChangedListener(nameWatcher);
		super.onDetach();
	}

	public interface OnChangeFragmentListener {
		void onChangeToLoginFragment(String account);
	}

	/**
	 * Returns the live text of the name field rather than the userName argument.
	 */
	public String getUserName() {
		return etName.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id to the register, get-code, password-eye, industry and
		// agreement actions.
		switch (v.getId()) {
		case R.id.btnRegist:// 注册按钮
			regist();
			break;
		case R.id.btnVerify:
			veriry();
			break;
		case R.id.ivEye:
			changePwdVisible(v);
			break;
		case R.id.tvHangye:// 行业
			// The keyboard is hidden first so it does not cover the industry popup at the bottom.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_used_tv.getWindowToken(),
					0); 
			showIndustryDialog();
			break;
		case R.id.user_used_tv:
			// Opens the user agreement in ShowWebViewActivity, passing module id 888.
			Intent intent = new Intent();
			intent.setClass(getActivity(), ShowWebViewActivity.class);
			intent.putExtra("url", "http://portal.example/Account/RegisterProtocol");
			intent.putExtra("moduleid", 888);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * hangye_str mirrors the industry label for MyTextChangedListener; industryNp holds the picked
	 * pair, whose id is sent with the registration.
	 */
	String hangye_str = null;// 行业
	UIOrgindustryPopwindow.NamePair industryNp;

	// 行业
	private void showIndustryDialog() {
		UIOrgindustryPopwindow citypop = new UIOrgindustryPopwindow(getActivity());
		citypop.setOnIndustryConfirmListener(new UIOrgindustryPopwindow.OnIndustryConfirmListener() {

			@Override
			public void onChanged(String name) {

			}

			@Override
			public void onClick(UIOrgindustryPopwindow.NamePair np) {
				// A null pick also clears any earlier choice, and regist then refuses with the
				// industry toast.
				industryNp = np;
				if (np != null)
					tvHangye.setText(np.name);
			}
		});
		String t = tvHangye.getText().toString();

		// Preselects whatever industry label is already shown.
		citypop.setDefault(t);

		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void changePwdVisible(View v) {
		boolean isVisible;
		// The view's tag stores the state to apply on the next tap, and a null tag counts as
		// false. So the first tap sets the hidden password type and stores true, and the second
		// tap shows plain text.
		if (v.getTag() == null) {
			isVisible = false;
		} else {
			isVisible = (Boolean) v.getTag();
		}
		if (isVisible) {
			etPwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			ivEye.setImageResource(R.drawable.selector_eye_regist_see);
		} else {
			etPwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ivEye.setImageResource(R.drawable.selector_eye_regist_unsee);
		}
		v.setTag(!isVisible);
	}

	/**
	 * 获取验证码
	 */
	private void veriry() {

		// An empty number only shows a toast; no error rows change.
		if (TextUtils.isEmpty(etName.getText().toString())) {
			Toast.makeText(getActivity(), "请先输入手机号", Toast.LENGTH_SHORT).show();
		} else {

			// 错误隐藏
			llVerifyError.setVisibility(View.GONE);
			llVerifyError1.setVisibility(View.GONE);
			llUserNameError.setVisibility(View.GONE);
			// 注册变灰
			btnRegist.setEnabled(false);
			// Clears both verified flags and the code field so the new code must be verified
			// before registering.
			isCodeVeriry = false;
			verify_flag = false;
			// 清空验证码
			etVerify.setText("");
			// 恢复注册
			btnRegist.setText("注册并试用");
			tvAccountExist.setVisibility(View.GONE);
			userFl.setVisibility(View.VISIBLE);
			rl_5.setVisibility(View.VISIBLE);
			// A code is requested only for a well-formed number; otherwise checkAccount shows the
			// format error.
			String accountType = checkAccount();
			if (!ACCOUNT_TYPE_NULL.equals(accountType)) {
				// The button stays disabled until getCodeResult either starts the countdown or
				// re-enables it on failure.
				btnVerify.setEnabled(false);
				if (registPersonTask == null) {
					registPersonTask = new RegistPersonHttpTask(getActivity(),
							this);
				}
				registPersonTask.setShowDialog(true);
				registPersonTask.executeVerify(etName.getText().toString(),
						TASK_CREATEMOBILEACTIVECODE);
				btnVerify.setText("获取中");
			}
		}

	}

	/**
	 * Text cached by MyTextChangedListener to decide when the register button may be enabled.
	 */
	String pwd_str = null;
	String pwd_confirm_str = null;
	String realname_str = null;

	/**
	 * Parallel to isCodeVeriry and set at the same moments; the field watcher reads this flag.
	 */
	boolean verify_flag = false;

	/**
	 * 注册
	 */
	private void regist() {
		// Checks run in order: agreement, password, confirmation, matching, industry. Each failure
		// shows one toast and stops.
		llPwdError.setVisibility(View.GONE);
		if (!readMark_ch.isChecked()) {
			Toast.makeText(getActivity(), "请先接受用户协议!", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String password = etPwd.getText().toString();
		String confirmPassword = etPwd_confirm.getText().toString();

		if (Util.isNullOrEmpty(password)) {
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Util.isNullOrEmpty(confirmPassword)) {
			Toast.makeText(getActivity(), "请输入确认密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!password.equals(confirmPassword)) {
			Toast.makeText(getActivity(), "两次密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		// An industry id of 0 or an empty name counts as not chosen.
		if (industryNp == null || industryNp.id == 0
				|| Util.isNullOrEmpty(industryNp.name)) {
			Toast.makeText(getActivity(), "请先选择行业", Toast.LENGTH_SHORT).show();
			return;
		}
		// When the button reads "下一步", the fragment logs in with the stored pwd instead of
		// registering.
		if (btnRegist.getText().equals("下一步")) {
			if (loginWithTask == null) {
				loginWithTask = new LoginWithTask(getActivity(), this);
			}
			loginWithTask
					.executeWithPwd(etName.getText().toString(), pwd, true);
			return;
		}

		// The number is checked again, and the password must pass
		// PersonalInfoModifyPwdActivity.isDataRight before the request is sent.
		String accountType = checkAccount();
		if (!ACCOUNT_TYPE_NULL.equals(accountType)) {
			if (!PersonalInfoModifyPwdActivity.isDataRight(etPwd.getText()
					.toString())) {
				llPwdError.setVisibility(View.VISIBLE);
				return;
			}
			llPwdError.setVisibility(View.GONE);
			if (registPersonTask == null) {
				registPersonTask = new RegistPersonHttpTask(getActivity(), this);
			}
			// Arguments go in this order: phone, SMS code, real name, password, industry id as a
			// string.
			registPersonTask.executeRegist(etName.getText().toString(), etVerify
					.getText().toString(), etRealName.getText().toString(), etPwd
					.getText().toString(), industryNp.id + "", TASK_REGISTER);
		}
	}

	@Override
	public void onLoginComplete(Boolean result) {
		// On a successful login it opens SeaMainActivity on tab 3 and finishes the host; on
		// failure it only shows a toast.
		if (result) {
			Intent intent = new Intent(getActivity(), SeaMainActivity.class);
			intent.putExtra("defaultseltabcard", 3);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
			getActivity().finish();
		} else {
			Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检测用户名是否合法
	 * 
	 * @return 账户类型
	 */
	private String checkAccount() {
		// Wraps checkUserName and also shows or hides the format error row as a side effect.
		String accountType = checkUserName(etName.getText().toString());
		if (ACCOUNT_TYPE_NULL.equals(accountType)) {
			llUserNameError.setVisibility(View.VISIBLE);
			tvUserNameError.setText("手机号格式不正确");
			accountType = ACCOUNT_TYPE_NULL;
		} else {
			llUserNameError.setVisibility(View.GONE);
		}
		return accountType;
	}

	@Override
	public void onRegistPersonComplete(RegisterPacket packet) {
		// Routes each reply by the task constant sent with its request.
		int taskType = packet.getTaskType();
		switch (taskType) {
		case TASK_CREATEMOBILEACTIVECODE:// 获取验证码
			getCodeResult(packet);
			break;
		case TASK_CHECKUSER:// 验证帐号
			checkUser(packet);
			break;
		case TASK_REGISTER:
			registResult(packet);
			break;
		case TASK_VERIFYACTIVECODE:
			checkCodeResult(packet);
			break;
		default:
			break;
		}
	}

	private void checkUser(RegisterPacket packet) {
		// The reply is a numeric code: -1 means the number is free, 2 means already bound, 1 means
		// already registered, and anything else is a failure.
		if (Util.isNullOrEmpty(packet.getJsonMsg())) {
			Toast.makeText(getActivity(), "帐号验证失败", Toast.LENGTH_SHORT).show();
		} else {
			int result = Integer.parseInt(packet.getJsonMsg());
			if (result == -1) {
				if (!isLoadCode)
					btnVerify.setEnabled(true);
			} else if (result == 2) {

				llUserNameError.setVisibility(View.VISIBLE);
				tvUserNameError.setText("手机号已被绑定");
			} else if (result == 1) {
				llUserNameError.setVisibility(View.VISIBLE);
				tvUserNameError.setText("手机号已被注册");
				// commitAllowingStateLoss lets the dialog be added even if the reply arrives after
				// the activity saved its state.
				try {
					DialogTitleWithContent2 dialog = DialogTitleWithContent2
							.getInstance("帐号已存在", "是否用该帐号登录？",
									new DialogTitleWithContent2.OnSubmitClickListener() {

										@Override
										public void onSubmitClick() {
											// Opens the login screen with the typed number passed
											// as "existname".
											Intent intent = new Intent(
													getActivity(),
													LoginActivity.class);// 跳转到登录页面，显示当前帐户名
											intent.putExtra("existname", etName
													.getText().toString());
											startActivity(intent);
											getActivity().finish();
											getActivity()
													.overridePendingTransition(
															R.anim.fade_in,
															R.anim.fade_out);
										}
									});
					FragmentTransaction localFragmentTransaction = getChildFragmentManager()
							.beginTransaction();
					localFragmentTransaction.add(dialog, "RegistPersonFragment");
					localFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				  
					e.printStackTrace();
				}

			} else {
				Toast.makeText(getActivity(), "帐号验证失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取验证码的结果
	 * 
	 * @param packet
	 */
	private void getCodeResult(RegisterPacket packet) {
		// A result of 1 or more means the code was sent and the countdown starts; -1 means
		// requests are too frequent; any other value means failure.
		String result = packet.getResult();
		if (result != null) {
			int res = Integer.valueOf(result);
			if (res >= 1) {
				startCountDown();
			} else {
				switch (res) {
				case -1:
					llVerifyError.setVisibility(View.VISIBLE);
					tvCodeError.setText("验证码获取太频繁");
					break;
				default:
					llVerifyError.setVisibility(View.VISIBLE);
					tvCodeError.setText("验证码获取失败");
					break;
				}
				// After a failure the button is restored only if no countdown is running.
				if (!isLoadCode) {
					btnVerify.setEnabled(true);
					btnVerify.setText("获取验证码");
				}
			}
		} else {
			Toast.makeText(getActivity(), "验证码获取失败", Toast.LENGTH_SHORT).show();
			if (!isLoadCode) {
				btnVerify.setEnabled(true);
				btnVerify.setText("获取验证码");
			}
		}
	}

	/**
	 * 验证码验证结果
	 * 
	 * @param packet
	 */
	private void checkCodeResult(RegisterPacket packet) {
		// The status row is hidden first and shown again only on success; otherwise the error row
		// appears.
		llVerifyError1.setVisibility(View.GONE);
		String result = packet.getJsonMsg();
		if ("true".equals(result)) {// 验证码正确
			isCodeVeriry = true;
			etRealName.setEnabled(true);
			// Register is enabled here only if the agreement is already checked; otherwise the
			// checkbox listener enables it later.
			if (readMark_ch.isChecked()) {
				btnRegist.setEnabled(true);
			}
			verify_flag = true;
			llVerifyError1.setVisibility(View.VISIBLE);
			tvCheckVerify.setText("验证码输入正确");
			tvCheckVerify.setTextColor(getActivity().getResources().getColor(
					R.color.text_finish));
			btnRegist.setText("注册并试用");

		} else {
			llVerifyError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 注册结果
	 * 
	 * @param packet
	 */
	private void registResult(RegisterPacket packet) {
		// A result of 1 or more is success: the number is saved to managerAccount and the success
		// screen gets the phone, password, root id and real name. The codes -4, -3 and 0 each show
		// their own message, and other codes show nothing.
		String result = packet.getResult();
		if (result != null) {
			int res = Integer.valueOf(result);
			if (res >= 1) {
				managerAccount = etName.getText().toString();
				RegistPersonSuccessActivity.startActivity(getActivity(), etName
						.getText().toString(), etPwd.getText().toString(), packet
						.getRootId(), etRealName.getText().toString());
			} else {
				switch (res) {
				case -4:
					llVerifyError.setVisibility(View.VISIBLE);
					tvCodeError.setText("验证码已过期或为空");
					break;
				case -3:// 真实姓名不能为空
					Toast.makeText(getActivity(), "真实姓名不能为空", Toast.LENGTH_SHORT)
							.show();
					break;
				case 0:
					Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		} else {
			Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检测手机号格式是否正确
	 * 
	 * @param content
	 * @return 账户类型
	 */
	private String checkUserName(String content) {
		// Accepts a 1 followed by exactly 10 or 13 digits, that is 11 or 14 digits in all. A
		// 12-digit string starting with 1 returns the null type.
		Pattern p = Pattern.compile("^((1\\d{10}$)|(1\\d{13})$)");
		Matcher m = p.matcher(content);
		return m.matches() ? ACCOUNT_TYPE_PHONENUMBER : ACCOUNT_TYPE_NULL;
	}

	/**
	 * 开始倒计时
	 */
	private void startCountDown() {
		// The countdown task is created once and reused for each new code.
		if (countdownTask == null) {
			countdownTask = new CountdownTask(this);
		}
		countdownTask.execute(TIMEWAIT);
	}

	@Override
	public void onCountdown(int time) {
		// Each tick keeps isLoadCode true and shows the seconds left. At 0 the button label resets
		// and the lockout flag clears.
		isLoadCode = true;
		btnVerify.setText(String.format("%s秒后重试", time));
		if (time <= 0) {
			btnVerify.setEnabled(true);
			btnVerify.setText("获取验证码");
			isLoadCode = false;
		}
	}

	/**
	 * 处理用户在注册界面的触屏事件
	 */
	public void onTouchEvent() {
		// Clearing focus fires etName's focus listener, which runs the account check.
		if (etName.isFocused()) {
			etName.clearFocus();
		}
	}

	@Override
	public void onDestroyView() {
		// Pending tasks are cancelled so their callbacks do not reach views that are being torn
		// down.
		if (countdownTask != null)
			countdownTask.cancleTask();
		if (registPersonTask != null)
			registPersonTask.cancleTask();
		if (loginWithTask != null)
			loginWithTask.cancleTask();
		super.onDestroyView();
	}

	/**
	 * Caches each watched field's text and enables register once the password, confirmation, real
	 * name and industry are all non-empty and the code is verified. It only ever enables the
	 * button.
	 */
	class MyTextChangedListener implements TextWatcher {

		TextView editText;

		public MyTextChangedListener(TextView editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The field is identified by view id, so each listener instance updates only its own
			// cached value.
			if (editText.getId() == R.id.etPwd) {
				pwd_str = editable.toString();
			} else if (editText.getId() == R.id.etPwd_confirm) {
				pwd_confirm_str = editable.toString();
			} else if (editText.getId() == R.id.etRealName) {
				realname_str = editable.toString();
			} else if (editText.getId() == R.id.tvHangye) {
				hangye_str = editable.toString();
			}
			if (!TextUtils.isEmpty(pwd_str) && !TextUtils.isEmpty(pwd_confirm_str)
					&& !TextUtils.isEmpty(realname_str)
					&& !TextUtils.isEmpty(hangye_str) && verify_flag) {
				btnRegist.setEnabled(true);
			}

		}

	}
}
