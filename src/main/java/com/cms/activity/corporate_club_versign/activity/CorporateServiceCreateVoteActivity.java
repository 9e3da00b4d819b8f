/*
 * Lets the user create a new forum vote or edit an existing one, then sends it off through a
 * background create or modify task. onCreate reads the thread id and an optional existing vote
 * from the Intent; with a vote it fills the form from it, and without one it starts with two blank
 * option rows. The option rows, the two time fields and the vote() check all share state through
 * view tags. A Calendar sits on each time field, an item id on each pre-filled option's EditText,
 * and its own row on each delete button. The task callbacks show the result and, on success,
 * broadcast a refresh and close the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.tasks.ForumVoteCreateTask;
import com.cms.activity.corporate_club_versign.tasks.ForumVoteModifyTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTimeAllDay;
import com.cms.base.widget.dialogfragment.DialogSelectTimeAllDay.OnSubmitClickListener;
import com.cms.common.ThreadUtils;
import com.cms.db.model.CorporateServiceVoteInfoImpl;
import com.cms.db.model.CorporateServiceVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CorporateServiceCreateVoteActivity extends BaseFragmentActivity
		implements OnClickListener,
		ForumVoteCreateTask.OnVoteCompleteListener,
		ForumVoteModifyTask.OnVoteModifyCompleteListener {
	private EditText etTitle;
	private EditText etFristChoice;
	private TextView etStartTime;
	private TextView etEndTime;
	private RadioButton cbSingle;
	private RadioButton cbMutil;
	private UIHeaderBarView header;
	private Button btnAddChoice;
	private Button btnSave;
	private LinearLayout moreChoice;
	/**
	 * Thread the vote belongs to, copied into every submitted ForumVoteInfo; stays -1 when the
	 * Intent carries no VOTE_THREAD_ID.
	 */
	private int voteThreadId;
	public static final String VOTE_THREAD_ID = "voteThreadId";
	public static final String VOTE_INFO = "vote_info";
	private ForumVoteCreateTask societyVoteTask; 
	private ForumVoteModifyTask SocietyVoteModifyTask;
	private CorporateServiceVoteInfoImpl societyVoteInfoImpl;// 投票信息
	/**
	 * Parses the stored start and end dates, which carry seconds and milliseconds; it is static,
	 * so every instance of this screen shares it.
	 */
	private static final SimpleDateFormat PARSE_DATE_SSS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	/**
	 * Display format for the two time fields; the text it produces is what vote() later submits as
	 * the start and end dates.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_vote);
		voteThreadId = getIntent().getIntExtra(VOTE_THREAD_ID, -1);
		societyVoteInfoImpl = (CorporateServiceVoteInfoImpl) getIntent()
				.getSerializableExtra(VOTE_INFO);
		initView();
		initEvent();
		// A non-null vote means edit mode, and its items become the option rows; otherwise two
		// empty rows are added, which are the two that never get a delete button.
		if (societyVoteInfoImpl != null) {
			initData();
		} else {
			addChoice();
			addChoice();
		}
	}

	private void initEvent() {
		header.getButtonPrev().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Runs after finish() so the closing screen slides out with the given transition
				// instead of the default one.
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		btnAddChoice.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		etStartTime.setOnClickListener(this);
		etEndTime.setOnClickListener(this);
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etFristChoice = (EditText) findViewById(R.id.etChoice);
		btnAddChoice = (Button) findViewById(R.id.btnAddChoice);
		btnSave = (Button) findViewById(R.id.btnSave);
		cbSingle = (RadioButton) findViewById(R.id.cbSingle);
		cbMutil = (RadioButton) findViewById(R.id.cbMutil);
		etStartTime = (TextView) findViewById(R.id.etStartTime);
		etEndTime = (TextView) findViewById(R.id.etEndTime);
	}

	private void initData() {
		header.setTitle("修改投票");
		etTitle.setText(societyVoteInfoImpl.getVotetitle());

		String stime = societyVoteInfoImpl.getStartdate();
		// Reformats to minute precision and stores the parsed Calendar as the field's tag, so the
		// pickers open on the saved value and the end picker gets a lower bound.
		try {
			Date d = PARSE_DATE_SSS.parse(stime);
			stime = sdf.format(d);
			Calendar now = Calendar.getInstance();
			now.setTime(d);
			etStartTime.setTag(now);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing failed, the raw stored string is shown unchanged and no Calendar tag is set.
		etStartTime.setText(stime);
		String etime = societyVoteInfoImpl.getEnddate();
		try {
			Date d = PARSE_DATE_SSS.parse(etime);
			etime = sdf.format(d);
			Calendar now = Calendar.getInstance();
			now.setTime(d);
			etEndTime.setTag(now);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		etEndTime.setText(etime);
		if (societyVoteInfoImpl.getVotetype() == EnumVoteType.single
				.getValue()) {
			cbSingle.setChecked(true);
		} else {
			cbMutil.setChecked(true);
		}
		// Each stored item becomes a row tagged with its item id, so vote() can send the id back
		// and the modify task can match existing options.
		ArrayList<CorporateServiceVoteItemInfoImpl> voteItemList = societyVoteInfoImpl
				.getVoteItem();
		for (CorporateServiceVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
			addChoice(societyVoteItemInfoImpl.getItemtitle(),
					societyVoteItemInfoImpl.getItemid());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddChoice:
			addChoice();
			break;
		case R.id.btnSave:
			vote();
			break;
		case R.id.etEndTime:
			showEndTime(v);
			break;
		case R.id.etStartTime:
			showStartTime(v);
			break;
		}

	}

	/**
	 * Opens the start-time picker on the field's current Calendar, or on now if none is set, and
	 * passes the end field's Calendar (possibly null) and the current time along with it. On
	 * submit the chosen Calendar is stored as the field's tag and shown in minute format.
	 */
	private void showStartTime(final View v) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		Calendar now = Calendar.getInstance();
		Calendar c = (Calendar) v.getTag();
		if (c == null) {
			c = Calendar.getInstance();
		}
		if (societyVoteInfoImpl != null) {
			String stime = societyVoteInfoImpl.getStartdate();
			if (stime != null) {
				try {
					Date d = PARSE_DATE_SSS.parse(stime);
					Calendar st = Calendar.getInstance();
					st.setTime(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		DialogSelectTimeAllDay.getInstanceAllDayTime("选择开始时间", c,
				(Calendar) etEndTime.getTag(), now,
				new OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Calendar cal) {
						v.setTag(cal);
						((TextView) v).setText(sdf.format(cal.getTime()));
					}
				}, false).show(getSupportFragmentManager(),
				"DialogSelectTime");
	}

	private void showEndTime(final View v) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		Calendar now = Calendar.getInstance();
		// The chosen start time, or now when none is set, is handed to the end-time picker as its
		// minCal.
		Calendar minCal = (Calendar) etStartTime.getTag();
		if (minCal == null) {
			minCal = now;
		}
		Calendar c = (Calendar) v.getTag();
		if (c == null) {
			c = Calendar.getInstance();
		}
		DialogSelectTimeAllDay.getInstanceAllDayTime("选择结束时间", c, null, minCal,
				new OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Calendar cal) {
						v.setTag(cal);
						((TextView) v).setText(sdf.format(cal.getTime()));
					}
				}, false).show(getSupportFragmentManager(),
				"DialogSelectTime");
	}
	
	/**
	 * Counts rows added so far, starting at 1; only the third and later rows get a visible delete
	 * button, so the first two rows can never be removed.
	 */
	int choiceItemid = 1;

	private void addChoice() {
		if (moreChoice == null) {
			moreChoice = (LinearLayout) findViewById(R.id.moreChoice);
		}
		LinearLayout child = (LinearLayout) View.inflate(this,
				R.layout.widget_society_vote_choice, null);
		child.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		// Child 1 of the inflated row is its delete button, and it is tagged with the whole row so
		// the click handler knows which view to remove.
		if (choiceItemid > 2) {
			child.getChildAt(1).setVisibility(View.VISIBLE);
			child.getChildAt(1).setTag(child);
			child.getChildAt(1).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout t = (LinearLayout) v.getTag();
					moreChoice.removeView(t);
				}
			});
		}
		moreChoice.addView(child);
		choiceItemid++;
	}

	private void addChoice(String choiceContent, int voteItemId) {
		if (moreChoice == null) {
			moreChoice = (LinearLayout) findViewById(R.id.moreChoice);
		}
		LinearLayout child = (LinearLayout) View.inflate(this,
				R.layout.widget_society_vote_choice, null);
		child.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		((EditText) child.getChildAt(0)).setText(choiceContent);
		// The item id is kept on the EditText, because vote() reads back only child 0 of each row.
		child.getChildAt(0).setTag(voteItemId);
		if (choiceItemid > 2) {
			child.getChildAt(1).setVisibility(View.VISIBLE);
			child.getChildAt(1).setTag(child);
			child.getChildAt(1).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LinearLayout t = (LinearLayout) v.getTag();
					moreChoice.removeView(t);
				}
			});
		}
		moreChoice.addView(child);
		choiceItemid++;
	}

	/**
	 * Builds a ForumVoteInfo from the form, then checks in order: title, start, end, start
	 * differing from end, at least two options, no duplicate options. The first check that fails
	 * shows a toast and returns without sending anything.
	 */
	private void vote() {
		ForumVoteInfo voteInfo = new ForumVoteInfo();
		voteInfo.setVotetitle(etTitle.getText().toString().trim());
		if (cbSingle.isChecked()) {
			voteInfo.setVotetype(EnumVoteType.single.getValue());
		} else {
			voteInfo.setVotetype(EnumVoteType.multiple.getValue());

		}
		ForumVoteItemInfo itemInfo = new ForumVoteItemInfo();

		if (moreChoice != null) {
			int moreChoiceCount = moreChoice.getChildCount();
			for (int i = 0; i < moreChoiceCount; i++) {
				EditText editText = (EditText) ((LinearLayout) moreChoice
						.getChildAt(i)).getChildAt(0);
				String temp = editText.getText().toString().trim();
				// Rows left blank after trimming are skipped, so they count neither toward the
				// two-option minimum nor toward duplicates.
				if (!temp.equals("")) {
					itemInfo = new ForumVoteItemInfo();
					itemInfo.setItemtitle(temp);
					// Only rows filled from an existing vote carry an item id, so options added
					// during editing are sent without one.
					if (editText.getTag() != null) {
						itemInfo.setItemid((Integer) editText.getTag());
					}
					voteInfo.addItem(itemInfo);
				}
			}
		}

		// Dates are taken from the displayed text in minute format, not from the Calendar tags.
		voteInfo.setStartdate(etStartTime.getText().toString().trim());
		voteInfo.setEnddate(etEndTime.getText().toString().trim());
		voteInfo.setThreadid(voteThreadId);
		if (voteInfo.getVotetitle() == null
				|| voteInfo.getVotetitle().equals("")) {
			Toast.makeText(this, "请填写投票题目", Toast.LENGTH_SHORT).show();
			return;
		}
		if (voteInfo.getStartdate() == null
				|| voteInfo.getStartdate().equals("")) {
			Toast.makeText(this, "请填写开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if (voteInfo.getEnddate() == null || voteInfo.getEnddate().equals("")) {
			Toast.makeText(this, "请填写结束时间", Toast.LENGTH_SHORT).show();
			return;
		}
		// This compares the formatted strings, so two times in the same minute count as equal.
		if (voteInfo.getStartdate().equals(voteInfo.getEnddate())) {
			Toast.makeText(this, "开始和结束时间不能相同", Toast.LENGTH_SHORT).show();
			return;
		}
		// The minimum is applied to non-blank options only; for example, three rows with one left
		// empty give two items and pass.
		if (voteInfo.getItems() != null && voteInfo.getItems().size() < 2) {
			Toast.makeText(this, "至少添加两个投票选项", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Each option is checked against every other position. For titles A, B, A, position 0
		// finds a match at index 2 and the loop stops with hasSame true.
		int n = 0;
		boolean hasSame = false;
		for(ForumVoteItemInfo info: voteInfo.getItems()) {
			boolean f = hasVoteItem(voteInfo.getItems(), info.getItemtitle(), n);
			if(f) {
				hasSame = true;
				break;
			}
			
			n++;
		}
		if(hasSame) {
			Toast.makeText(this, "不能有相同的两项！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Edit mode reuses the loaded vote's id so the modify task updates that vote rather than
		// creating a new one.
		if (societyVoteInfoImpl == null) {
			societyVoteTask = new ForumVoteCreateTask(this, this);
			societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
					voteInfo);
		} else {
			voteInfo.setVoteid(societyVoteInfoImpl.getVoteid());
			SocietyVoteModifyTask = new ForumVoteModifyTask(this, this);
			SocietyVoteModifyTask.executeOnExecutor(
					ThreadUtils.THREAD_POOL_EXECUTOR, voteInfo);
		}
	}

	/**
	 * 判断是否有选项相同
	 * @param list 选项列表
	 * @param title 要比较的选项标题
	 * @param position 该选项自身的位置，比较时跳过
	 * @return 其他位置存在相同标题时返回 true
	 */
	private boolean hasVoteItem(List<ForumVoteItemInfo> list, String title, int position) {
		int n = 0;
		for(ForumVoteItemInfo info: list) {
			if(n != position && info.getItemtitle() != null && info.getItemtitle().equals(title)) {
				return true;
			}
			
			n++;
		}
		return false;
	}

	@Override
	public void onVoteComplete(boolean isSuccess) {
		Toast.makeText(this, isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
		if (isSuccess) {
			// Waits 200 ms so the toast appears before the list is told to reload through the
			// broadcast and this screen closes.
			header.postDelayed(new Runnable() {

				@Override
				public void run() {
					sendBroadcast(new Intent("receive_get_vote"));
					finish();
				}
			}, 200);
		}
	}

	@Override
	public void onVoteMofiyComplete(boolean isSuccess) {
		// Behaves the same way as onVoteComplete, but for the modify task.
		Toast.makeText(this, isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
		if (isSuccess) {
			header.postDelayed(new Runnable() {

				@Override
				public void run() {
					sendBroadcast(new Intent("receive_get_vote"));
					finish();
				}
			}, 200);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels whichever create or modify task this screen started.
		if (societyVoteTask != null) {
			societyVoteTask.cancel(true);
		}
		if (SocietyVoteModifyTask != null) {
			SocietyVoteModifyTask.cancel(true);
		}
		super.onDestroy();
	}
	
}
