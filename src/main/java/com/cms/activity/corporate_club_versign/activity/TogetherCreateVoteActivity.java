/*
 * Shows a form that creates a vote for a thread or, when the intent carries a serialized vote,
 * edits that vote. onCreate reads the thread id and the optional vote, then either fills the form
 * from the vote or adds two empty choice rows. Choice rows are inflated into the moreChoice
 * container: child 0 of each row is the text field and child 1 is its remove control. Each chosen
 * start or end time is kept twice on its view, as minute-precision text and as a Calendar tag, so
 * each time picker can read the other's value. On save, vote() builds a ForumVoteInfo from the
 * form, validates it, and runs the create task or the modify task; on success either callback
 * broadcasts "receive_get_vote" and closes the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.tasks.TogetherVoteCreateTask;
import com.cms.activity.corporate_club_versign.tasks.TogetherVoteModifyTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTimeAllDay;
import com.cms.common.ThreadUtils;
import com.cms.db.model.TogetherVoteInfoImpl;
import com.cms.db.model.TogetherVoteItemInfoImpl;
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

/**
 * 创建投票界面
 */
public class TogetherCreateVoteActivity extends BaseFragmentActivity implements View.OnClickListener , TogetherVoteCreateTask.OnVoteCompleteListener
		,TogetherVoteModifyTask.OnVoteModifyCompleteListener {

	public static final String VOTE_INFO = "vote_info";// 投票信息key

	public static final String VOTE_THREAD_ID = "voteThreadId";// 投票所在帖子ID

	// 服务器返回时间串
	private static final SimpleDateFormat PARSE_DATE_SSS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	private UIHeaderBarView header;

	private Button btnAddChoice;

	private Button btnSave;

	private EditText etTitle;

	private EditText etFristChoice;

    private TextView etStartTime;// 开始时间

    private TextView etEndTime;

	private RadioButton cbSingle;

	private RadioButton cbMutil;

	private LinearLayout moreChoice;// 更多选项

	/**
	 * Null means create mode; non-null switches the header title, prefills the form, and makes
	 * vote() run the modify task with this vote's id.
	 */
	private TogetherVoteInfoImpl societyVoteInfoImpl;// 服务器传递过来的投票信息model

	private int voteThreadId;// 投票所在帖ID

	private TogetherVoteCreateTask societyVoteTask;// 创建投票的请求task

	private TogetherVoteModifyTask SocietyVoteModifyTask; // 修改投票的请求task


    /**
     * Display format for chosen times; vote() sends the text in this format as the start and end
     * dates.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_vote);
		// Stays -1 when the extra is absent, and is passed unchanged to setThreadid in vote().
		voteThreadId = getIntent().getIntExtra(VOTE_THREAD_ID, -1);
		societyVoteInfoImpl = (TogetherVoteInfoImpl) getIntent().getSerializableExtra(VOTE_INFO);
		initView();
		initEvent();
		if (societyVoteInfoImpl != null) {// 如果有传投票信息的model进来，则表明为修改投票，需要初始化到控件上
			initData();
		}else {//创建投票 默认两项
			addChoice();
			addChoice();
		}
	}

	// 初始化事件
	private void initEvent() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Applying the transition right after finish() gives the closing screen its
				// slide-out animation.
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		btnAddChoice.setOnClickListener(this);
		btnSave.setOnClickListener(this);
        etStartTime.setOnClickListener(this);
        etEndTime.setOnClickListener(this);
	}

	// 初始化控件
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

	// 初始化数据填充 只限编辑状态时
    private void initData()
	{
		header.setTitle("修改投票");
		etTitle.setText(societyVoteInfoImpl.getVotetitle());
        // 初始化开始日期
        String stime = societyVoteInfoImpl.getStartdate();
        // 设置日期时分秒控制
        try
        {
            // If parsing succeeds, the text is shortened to minute precision and a Calendar tag
            // seeds the picker; if it fails, the raw server string is shown and no tag is set, so
            // the picker opens at the current time.
            Date date = PARSE_DATE_SSS.parse(stime);
            stime = sdf.format(date);
            Calendar now = Calendar.getInstance();
            now.setTime(date);
            etStartTime.setTag(now);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        etStartTime.setText(stime);

        //初始化结束日期
        String etime = societyVoteInfoImpl.getEnddate();
        try
        {
            Date date = PARSE_DATE_SSS.parse(etime);
            etime = sdf.format(date);
            Calendar now = Calendar.getInstance();
            now.setTime(date);
            etEndTime.setTag(now);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        etEndTime.setText(etime);

		// Any vote type other than single checks the multiple-choice button.
		if (societyVoteInfoImpl.getVotetype() == EnumVoteType.single.getValue()) {
			cbSingle.setChecked(true);
		} else {
			cbMutil.setChecked(true);
		}


		ArrayList<TogetherVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
		// Each loaded item becomes a row holding its item id; the first two rows, as counted by
		// choiceItemid, get no remove control.
		for (TogetherVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
			addChoice(societyVoteItemInfoImpl.getItemtitle(),societyVoteItemInfoImpl.getItemid());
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
		case R.id.etStartTime:
            showStartTime(v);
			break;
		case R.id.etEndTime:
            showEndTime(v);
			break;
		default:
			break;
		}
	}

	// 选择开始时间
	private void showStartTime(final View v)
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		final Calendar now = Calendar.getInstance();
		// The tag holds the last loaded or chosen Calendar; without one the picker opens at the
		// current time.
		Calendar initCal = (Calendar) v.getTag();
		if (initCal == null)
		{
			initCal = Calendar.getInstance();
		}
		if (societyVoteInfoImpl != null) {// 获取传过来的开始时间
			String stime = societyVoteInfoImpl.getStartdate();
			if (stime != null) {
				// 设置日期时分秒控制
				try {
					Date date = PARSE_DATE_SSS.parse(stime);
					Calendar parsedStart = Calendar.getInstance();
					parsedStart.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		// Passes the end view's Calendar tag (possibly null) as the third argument and the current
		// time as the fourth; showEndTime passes null and the start time instead.
		DialogSelectTimeAllDay.getInstanceAllDayTime("选择开始时间", initCal, (Calendar) etEndTime.getTag(), now, new DialogSelectTimeAllDay.OnSubmitClickListener()
		{
			@Override
			public void onSubmitClick(Calendar cal)
			{
				// Storing the Calendar in the tag lets a later reopen and the end picker read it;
				// the text uses the minute format that vote() sends.
				v.setTag(cal);
				((TextView) v).setText(sdf.format(cal.getTime()));
			}
		}, false).show(getSupportFragmentManager(), "DialogSelectTime");
	}

	// 选择结束时间
	private void showEndTime(final View v)
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		final Calendar now = Calendar.getInstance();
		// Falls back to the current time when no start has been chosen or parsed.
		Calendar minCal = (Calendar) etStartTime.getTag();
		if (minCal == null)
		{
			minCal = now;
		}
		Calendar initCal = (Calendar) v.getTag();
		if (initCal == null)
		{
			initCal = Calendar.getInstance();
		}

		DialogSelectTimeAllDay.getInstanceAllDayTime("选择结束时间", initCal, null, minCal, new DialogSelectTimeAllDay.OnSubmitClickListener()
		{
			@Override
			public void onSubmitClick(Calendar cal)
			{
				v.setTag(cal);
				((TextView) v).setText(sdf.format(cal.getTime()));
			}
		}, false).show(getSupportFragmentManager(), "DialogSelectTime");
	}

	/**
	 * Counts every row added, starting at 1, and is never decremented when a row is removed. In
	 * create mode the two default rows take values 1 and 2 and get no remove control; the first
	 * tapped add takes 3 and shows one.
	 */
	int choiceItemid = 1;

	// 添加试图到页面
	private void addChoice() {
		// moreChoice is looked up lazily on first use because initView does not fetch it.
		if (moreChoice == null) {
			moreChoice = (LinearLayout) findViewById(R.id.moreChoice);
		}
		// 创建一个LinearLayout作为子view
		final LinearLayout child = (LinearLayout) View.inflate(this,R.layout.widget_society_vote_choice, null);
		child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		// 设置可见性
		if (choiceItemid > 2) {
			// The remove control's tag holds its own row, so the shared listener knows which row
			// to remove from moreChoice.
			child.getChildAt(1).setVisibility(View.VISIBLE);
			child.getChildAt(1).setTag(child);
			child.getChildAt(1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    final LinearLayout item = (LinearLayout) v.getTag();
					moreChoice.removeView(item);
				}
			});
		}

		// 添加到容器中
		moreChoice.addView(child);
		choiceItemid++;
	}
	/**
	 * Same as addChoice() but fills in the text and tags the field with the server's Integer item
	 * id, which vote() copies into the item; rows from addChoice() carry no tag, so their items
	 * are sent without an id.
	 */
	private void addChoice(String choiceContent,int voteItemId) {
		if (moreChoice == null) {
			moreChoice = (LinearLayout) findViewById(R.id.moreChoice);
		}
		// 创建一个LinearLayout作为子view
		final LinearLayout child = (LinearLayout) View.inflate(this,
				R.layout.widget_society_vote_choice, null);
		child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		EditText etitemtitle = (EditText) child.getChildAt(0);
		etitemtitle.setText(choiceContent);
		child.getChildAt(0).setTag(voteItemId);

		// 设置可见性
		if (choiceItemid > 2) {
			child.getChildAt(1).setVisibility(View.VISIBLE);
			child.getChildAt(1).setTag(child);
			child.getChildAt(1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final LinearLayout item = (LinearLayout) v.getTag();
					moreChoice.removeView(item);
				}
			});
		}

		// 添加到容器中
		moreChoice.addView(child);
		choiceItemid++;
	}

	// 进行创建投票
	private void vote() {
		ForumVoteInfo voteInfo = new ForumVoteInfo();
		voteInfo.setVotetitle(etTitle.getText().toString().trim());

		if (cbSingle.isChecked()) {
			voteInfo.setVotetype(EnumVoteType.single.getValue());
		} else {
			voteInfo.setVotetype(EnumVoteType.multiple.getValue());
		}

		ForumVoteItemInfo voteItemInfo; // 投票选项
		if (moreChoice != null) {
			int moreChoiceCount = moreChoice.getChildCount();
			for (int i = 0; i < moreChoiceCount; i++) {
				// Relies on every child of moreChoice being a row whose first child is the
				// EditText.
				EditText editText = (EditText) ((LinearLayout) moreChoice.getChildAt(i)).getChildAt(0);
				String temp = editText.getText().toString().trim();
				// Rows that are blank after trimming are skipped, so they count neither toward the
				// two-item minimum nor toward duplicates.
				if (!temp.equals("")) {
					voteItemInfo = new ForumVoteItemInfo();
					voteItemInfo.setItemtitle(temp);
					if(editText.getTag()!=null){
						voteItemInfo.setItemid((Integer) editText.getTag());
					}
					voteInfo.addItem(voteItemInfo);
				}

			}
		}

        // Dates are sent as the displayed text; if parsing failed while editing, this is the raw
        // server string.
        voteInfo.setStartdate(etStartTime.getText().toString().trim());
        voteInfo.setEnddate(etEndTime.getText().toString().trim());
		voteInfo.setThreadid(voteThreadId);

		// 验证输入
		if (voteInfo.getEnddate() == null || voteInfo.getEnddate().equals("")
				|| voteInfo.getStartdate() == null
				|| voteInfo.getStartdate().equals("")
				|| voteInfo.getVotetitle() == null
				|| voteInfo.getVotetitle().equals("")
				|| voteInfo.getItems().size() == 0) {
			// Shown when the title is empty, either time is empty, or no row has non-blank text.
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
		} else if(voteInfo.getStartdate().equals(voteInfo.getEnddate())) {
			// Equality is checked on the displayed strings, so two times in the same minute count
			// as equal.
			Toast.makeText(this, "开始和结束时间不能相同", Toast.LENGTH_SHORT).show();
		}else if(!(voteInfo.getItems() == null || voteInfo.getItems().size() >= 2)){
			// Items cannot be null here because their size was already read, so this fires for
			// exactly one non-blank item; for example, one filled row and one blank row give one
			// item.
			Toast.makeText(this, "至少添加两项", Toast.LENGTH_SHORT).show();
		}else {
			// index tracks the current item's position so hasVoteItem skips comparing an item with
			// itself; titles must match exactly, and case counts.
			int index = 0;
			boolean hasSameItem = false;
			for (ForumVoteItemInfo forumVoteItemInfo : voteInfo.getItems()
					) {
				if (hasVoteItem(voteInfo.getItems(),forumVoteItemInfo.getItemtitle(),index))
				{
					hasSameItem = true;
					break;
				}

				index++;
			}

			if (hasSameItem) {
				Toast.makeText(this, "不能有相同的两项！", Toast.LENGTH_SHORT).show();
			} else{
				// No vote passed in means create; otherwise the original voteid is attached so the
				// modify task updates that vote.
				if (societyVoteInfoImpl == null) {
					societyVoteTask = new TogetherVoteCreateTask(this,this);
					societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteInfo);// 执行创建投票的请求
				}else {
					voteInfo.setVoteid(societyVoteInfoImpl.getVoteid());
					SocietyVoteModifyTask = new TogetherVoteModifyTask(this,this);
					SocietyVoteModifyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteInfo);// 执行修改投票的请求
				}
			}


		}
	}

	/**
	 * Returns true when an item at any other position has an equal title; items with null titles
	 * are skipped. For example, in ["A","B","A"], index 0 finds a match at position 2.
	 */
	private boolean hasVoteItem(List<ForumVoteItemInfo> list, String item,int index) {
		int i = 0;
		boolean itemNew = false;
		for (ForumVoteItemInfo forumVoteItemInfo : list
				) {
			if (i!= index) {
				if ( forumVoteItemInfo.getItemtitle() != null) {
					if (forumVoteItemInfo.getItemtitle().equals(item)) {
						itemNew = true;
						break;
					}
				}
			}
			i++;
		}
		return itemNew;
	}

	@Override
	public void onVoteComplete(boolean isSuccess) {
		// On failure the form stays open with its input so the user can try again.
		Toast.makeText(this, isSuccess ? "操作成功":"操作失败", Toast.LENGTH_SHORT).show();
		if (isSuccess) {
			// After 200 ms, posted on the header view, the screen broadcasts "receive_get_vote"
			// and then finishes.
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
		// Same result handling as onVoteComplete, for the modify request.
		Toast.makeText(this, isSuccess ? "操作成功":"操作失败", Toast.LENGTH_SHORT).show();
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
		// cancel(true) requests cancellation, with interruption, of any task still running when
		// the screen is destroyed.
		if (societyVoteTask != null) {
			societyVoteTask.cancel(true);
		}
		if (SocietyVoteModifyTask != null) {
			SocietyVoteModifyTask.cancel(true);
		}
		super.onDestroy();
	}

}
