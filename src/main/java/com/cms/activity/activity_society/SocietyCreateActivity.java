/*
 * Screen for creating a new society or editing an existing one, chosen by whether the launching
 * intent carries a SocietyInfoImpl. onCreate builds the views first, then either fills the form
 * from that object or starts blank. The type, status and master pickers each store the chosen id
 * in the view's tag and show the name as text. Saving reads those tags into a SocietyInfo and runs
 * SocietyCreateTask or SocietyModifyTask. Their completion callbacks report the integer result,
 * and on success they broadcast and close the screen after 200 ms.
 */
package com.cms.activity.activity_society;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.utils.societytask.SocietyCreateTask;
import com.cms.activity.utils.societytask.SocietyCreateTask.OnCreateCompleteListener;
import com.cms.activity.utils.societytask.SocietyModifyTask;
import com.cms.activity.utils.societytask.SocietyModifyTask.OnModifyCompleteListener;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogSingleChoice.OnSubmitClickListener;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISocietyTypeProvider;
import com.cms.db.model.SocietyInfoImpl;
import com.cms.db.model.SocietyTypeInfoImpl;
import com.cms.db.provider.SocietyTypeProviderImpl;
import com.cms.xmpp.packet.model.SocietyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加、修改 社团
 */
public class SocietyCreateActivity extends BaseFragmentActivity implements OnClickListener,
		OnCreateCompleteListener, OnModifyCompleteListener {
	/**
	 * Intent extra key for the society to edit; onCreate casts its value to SocietyInfoImpl, so
	 * any other Serializable type would throw, and a missing extra means create mode.
	 */
	public static final String ASSOCIATION = "society"; // 社团

	private UIHeaderBarView header;
	private TextView tvClassification;
	private EditText etName;
	private EditText etIntroduction;
	private Button btnSave;
	private ImageView ivFork;
	private TextView ivForkContent;
	private TextView tvEnableState;
	private TextView tvUser;
	private ImageView ivPen;
	private ImageView ivAddUser;

	/**
	 * Null in create mode; when set it selects the modify path on save and supplies the societyid
	 * sent to the modify task.
	 */
	private SocietyInfoImpl societyInfo;
	private SocietyCreateTask societyCreateTask;
	/**
	 * Broadcast action sent after a create succeeds (result 0).
	 */
	public static final String BROADCAST_SOCIETY_NEW = "BROADCAST_SOCIETY_NEW"; // 新建的社团

	private SocietyModifyTask societyModifyTask;
	/**
	 * Broadcast action sent after a modify succeeds (result 0).
	 */
	public static final String BROADCAST_SOCIETY_CHANGE = "society_change";
	/**
	 * Captured in initData before the user can edit, then handed to the modify task alongside the
	 * new values.
	 */
	private String societyOldName; // 社团修改前的名称

	/**
	 * Request code shared by the pen and add-user buttons; onActivityResult only accepts results
	 * carrying it.
	 */
	private final int REQUEST_SELECT_RRESIDENT = 1;

	private TextView input_tip3_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_society_create);

		societyInfo = (SocietyInfoImpl) getIntent().getSerializableExtra(ASSOCIATION);

		// initView must run before initData or setNumberOfWords, since both write to the views it
		// looks up, including the word-count label.
		initView();
		if (societyInfo != null) {
			initData();
		}else{
			setNumberOfWords(0);
		}
		
	}

	/** 社团信息 */
	private void initData() {
		header.setTitle("修改社团");
		btnSave.setText(getResources().getString(R.string.button_modify));
		etName.setText(societyInfo.getSocietyname()); // 名字
		societyOldName = societyInfo.getSocietyname();
		etIntroduction.setText(societyInfo.getSocietydescription());

		tvClassification.setText(societyInfo.getType()); // 分类
		tvUser.setText(societyInfo.getMasterName()); // 负责人
		// A disabled value of 1 shows the disabled label; any other value shows enabled.
		tvEnableState.setText(societyInfo.getDisabled() == 1 ? "禁用" : "启用"); // 状态

		((View) ivAddUser.getParent()).setVisibility(View.GONE);
		((View) ivPen.getParent()).setVisibility(View.VISIBLE);

		// The tags carry the ids that the save click unboxes as Integer, so they must stay Integer
		// values matching the texts shown.
		tvEnableState.setTag(societyInfo.getDisabled());
		tvUser.setTag(societyInfo.getMaster());
		tvClassification.setTag(societyInfo.getTypeid());

		// 设置字数
		String str = etName.getText().toString();
		// Starts the counter at the loaded name's length; the setText above also fired the name
		// watcher, which set the same value.
		setNumberOfWords(str != null ? str.length() : 0);
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SocietyCreateActivity.this.finish();
				SocietyCreateActivity.this.overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});

		tvClassification = (TextView) findViewById(R.id.tvClassification);
		etName = (EditText) findViewById(R.id.etName);
		etIntroduction = (EditText) findViewById(R.id.etIntroduction);
		btnSave = (Button) findViewById(R.id.btnSave);
		ivFork = (ImageView) findViewById(R.id.ivFork);
		ivForkContent = (TextView) findViewById(R.id.ivForkContent);
		tvEnableState = (TextView) findViewById(R.id.tvEnableState);
		tvUser = (TextView) findViewById(R.id.tvUser);
		ivPen = (ImageView) findViewById(R.id.ivPen);
		ivAddUser = (ImageView) findViewById(R.id.ivAddUser);

		btnSave.setOnClickListener(this);
		tvClassification.setOnClickListener(this);
		tvEnableState.setOnClickListener(this);
		ivAddUser.setOnClickListener(this);
		ivPen.setOnClickListener(this);
		// 名称最多10个字
		TextWatcher mTextWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher's count argument is replaced by the full text length whenever the
				// field is non-empty; when empty it keeps the passed count, which is 0 because no
				// characters remain.
				String disContent=etName.getText().toString();
				if (!Util.isNullOrEmpty(disContent)) {
					count=disContent.length();
				}
				// Example: pasting to reach 12 characters keeps the first 10, puts the cursor at
				// index 10 and shows 10; the setText re-enters this watcher with length 10, which
				// is not truncated again.
				if (count>10) {
					disContent=disContent.substring(0, 10);
					etName.setText(disContent);
					etName.setSelection(10);
					count=10;
				}
				setNumberOfWords(count);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		// Must be assigned before onCreate calls setNumberOfWords, and before the listener below
		// can fire from initData's setText.
		input_tip3_tv=(TextView) findViewById(R.id.input_tip3_tv);
		etName.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// Clears any duplicate-name warning left by a previous save attempt before validating
			// again.
			ivForkContent.setVisibility(View.GONE);
			if (ivFork.getVisibility() == View.VISIBLE) {
				ivFork.setVisibility(View.GONE);

			}
			if (checkIfAnyNull()) {
				Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
				return;
			}
			SocietyInfo society = new SocietyInfo();
			// Classification, status and master are all read from tags, so each picker must have
			// stored an id before saving.
			society.setTypeid((Integer) tvClassification.getTag());
			society.setDisabled((Integer) tvEnableState.getTag());
			society.setMaster((Integer) tvUser.getTag());
			society.setSocietyname(etName.getText().toString().trim());
			society.setDescription(etIntroduction.getText().toString().trim());
			// No loaded society means create; otherwise modify keeps the original id.
			if (societyInfo == null) {
				societyCreateTask = new SocietyCreateTask(this, this);
				societyCreateTask.execute(society);
			} else {
				societyModifyTask = new SocietyModifyTask(this, this);
				society.setSocietyid(societyInfo.getSocietyid());
				societyModifyTask.setSocietyOldName(societyOldName);
				societyModifyTask.execute(society);
			}
			break;
		case R.id.ivPen:
			// Pen and add-user open the same single-choice user picker, with the current user
			// allowed as a candidate.
			Intent intent1 = new Intent(this, SelectUserActivity.class);
			intent1.putExtra("ARGUMENTS_SELECTUSER_TITLE", "任命团长");
			intent1.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
			intent1.putExtra("ARGUMENTS_IS_INCLUDE_MYSELF_USERID", true);
			startActivityForResult(intent1, REQUEST_SELECT_RRESIDENT);
			break;
		case R.id.tvEnableState:
			setEnableState();
			break;
		case R.id.tvClassification:
			setClassification();
			break;
		case R.id.ivAddUser:
			Intent intent = new Intent(this, SelectUserActivity.class);
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "任命团长");
			intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
			intent.putExtra("ARGUMENTS_IS_INCLUDE_MYSELF_USERID", true);
			startActivityForResult(intent, REQUEST_SELECT_RRESIDENT);
			break;
		}
	}

	@Override
	public void onCreateComplete(Integer result) {
		// Result codes: 0 success, 1 general failure, 2 a society with this name already exists.
		switch (result) {
		case 0:// 成功
			Toast.makeText(this, "创建成功", Toast.LENGTH_SHORT).show();
			// The broadcast and finish are posted through the header view to run 200 ms later on
			// the UI thread.
			header.postDelayed(new Runnable() {

				@Override
				public void run() {
					SocietyCreateActivity.this.sendBroadcast(new Intent(BROADCAST_SOCIETY_NEW));
					finish();
				}
			}, 200);
			break;
		case 1:// 失败
			Toast.makeText(this, "创建失败请重试", Toast.LENGTH_SHORT).show();
			break;
		case 2:// 已经存在
			// For a duplicate name the fork icon and a message quoting the trimmed name stay
			// visible until the next save click hides them.
			ivFork.setVisibility(View.VISIBLE);
			Toast.makeText(this, "创建失败请重试", Toast.LENGTH_SHORT).show();
			ivForkContent.setVisibility(View.VISIBLE);
			ivForkContent.setText(String.format("名为%s的社团已经存在,请重新输入", etName.getText()
					.toString().trim()));
			ivFork.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onMofiyComplete(Integer result) {
		switch (result) {
		case 0:// 成功
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			header.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
					SocietyCreateActivity.this.sendBroadcast(new Intent(BROADCAST_SOCIETY_CHANGE));
				}
			}, 200);
			break;
		case 1:// 失败
			Toast.makeText(this, "修改失败请重试", Toast.LENGTH_SHORT).show();
			break;
		case 2:// 已经存在
			ivFork.setVisibility(View.VISIBLE);
			Toast.makeText(this, "修改失败请重试", Toast.LENGTH_SHORT).show();
			ivForkContent.setVisibility(View.VISIBLE);
			ivForkContent.setText(String.format("名为%s的社团已经存在,请重新输入", etName.getText()
					.toString().trim()));
			ivFork.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and a non-null data intent are checked here; the result code is
		// not inspected.
		if (requestCode == REQUEST_SELECT_RRESIDENT && data != null) {
			ArrayList<PersonInfo> personIds = data
					.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			// Only the first selected person is used; once set, the add icon's container is hidden
			// and the pen's container shown, as in edit mode.
			if (personIds != null && personIds.size() > 0) {
				((View) ivAddUser.getParent()).setVisibility(View.GONE);
				((View) ivPen.getParent()).setVisibility(View.VISIBLE);

				tvUser.setText(personIds.get(0).getUserName());
				tvUser.setTag(personIds.get(0).getUserId());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setClassification() {
		// Society types come from the local database provider; the result list is cast to
		// ArrayList and the provider to its concrete class.
		SocietyTypeProviderImpl prodiver = (SocietyTypeProviderImpl) DBHelper.getInstance().getProvider(
				ISocietyTypeProvider.class);

		DbResult<SocietyTypeInfoImpl> typeListResult = prodiver.getAllSocietyType();
		ArrayList<SocietyTypeInfoImpl> typeList = (ArrayList<SocietyTypeInfoImpl>) typeListResult
				.getList();

		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		for (SocietyTypeInfoImpl societyTypeInfoImpl : typeList) {
			menus.add(new DialogUtils.Menu(societyTypeInfoImpl.getTypeid(), societyTypeInfoImpl
					.getTypename()));
		}
		// Sentinel used as the pre-checked id when no type has been picked yet; otherwise the
		// current tag's id is pre-selected.
		int checkedId = -100;
		if (tvClassification.getTag() != null) {
			checkedId = (Integer) tvClassification.getTag();
		}
		DialogSingleChoice df = DialogSingleChoice.getInstance("社团分类", menus, checkedId,
				new OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Menu obj) {
						tvClassification.setText(obj.name);
						tvClassification.setTag(obj.id);
					}
				});
		df.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	private void setEnableState() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// These ids line up with the disabled flag initData reads, where 1 shows as disabled.
		menus.add(new DialogUtils.Menu(0, "启用"));
		menus.add(new DialogUtils.Menu(1, "禁用"));
		// Sentinel used as the pre-checked id when no status has been picked yet.
		int checkedId = -1;
		if (tvEnableState.getTag() != null) {
			checkedId = (Integer) tvEnableState.getTag();
		}
		DialogSingleChoice df = DialogSingleChoice.getInstance("社团状态", menus, checkedId,
				new OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Menu obj) {
						tvEnableState.setText(obj.name);
						tvEnableState.setTag(obj.id);
					}
				});
		df.show(getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * True when the form is incomplete: the type is judged by its tag, while the name, status and
	 * master are judged by their trimmed text.
	 */
	private boolean checkIfAnyNull() {
		return tvClassification.getTag() == null || etName.getText().toString() == null
				|| etName.getText().toString().trim().equals("")
				|| tvEnableState.getText().toString() == null
				|| tvEnableState.getText().toString().trim().equals("")
				|| tvUser.getText().toString() == null
				|| tvUser.getText().toString().trim().equals("");
	}

	@Override
	protected void onDestroy() {
		// Cancels an outstanding create task, allowing interruption, so its callback does not
		// target a destroyed screen.
		if (societyCreateTask != null) {
			societyCreateTask.cancel(true);
		}
		super.onDestroy();
	}
	
	
	/**设置字的个数
	 * @param num
	 */
	private void setNumberOfWords(int num){
		// Example: num 7 gives a label whose digits, from index 3 to length minus 2, are colored
		// red; for 10 the span covers both digits.
		SpannableString spanText=new SpannableString("已输入"+num+"个字");
		
		spanText.setSpan(new ForegroundColorSpan(Color.RED),3, spanText.length()-2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
		input_tip3_tv.setText(spanText);
	}
}
