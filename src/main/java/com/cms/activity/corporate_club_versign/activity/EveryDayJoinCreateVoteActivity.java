/*
 * Lets the user create a new vote for a thread, or edit one passed in through the launching
 * Intent, and submits it on a background executor. onCreate reads the thread id and an optional
 * serialized vote, then either fills the form from that vote or adds two blank option rows. The
 * two time TextViews each keep the chosen Calendar in their view tag, which the other time picker
 * reads, and their text, which vote() sends. vote() collects the title, type, non-blank option
 * rows and times, validates them, and starts the create or modify task; either callback toasts the
 * result and, on success, broadcasts and closes.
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
import com.cms.activity.corporate_club_versign.tasks.EveryDayJoinVoteCreateTask;
import com.cms.activity.corporate_club_versign.tasks.EveryDayJoinVoteModifyTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTimeAllDay;
import com.cms.common.ThreadUtils;
import com.cms.db.model.EveryDayJoinVoteInfoImpl;
import com.cms.db.model.EveryDayJoinVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 社区 投票
 */
public class EveryDayJoinCreateVoteActivity extends BaseFragmentActivity implements View.OnClickListener, EveryDayJoinVoteCreateTask.OnVoteCompleteListener, EveryDayJoinVoteModifyTask.OnVoteModifyCompleteListener {
    /**
     * Intent extra key for the thread id; onCreate falls back to -1 when the extra is absent, and
     * that value is still sent as the thread id.
     */
    public static final String VOTE_THREAD_ID = "voteThreadId";
    /**
     * Intent extra key for a serialized EveryDayJoinVoteInfoImpl; its presence switches the screen
     * into edit mode.
     */
    public static final String VOTE_INFO = "vote_info";
    /**
     * Parses the millisecond-precision dates stored on an existing vote; shared static instance,
     * used only from UI-thread code here.
     */
    private static final SimpleDateFormat PARSE_DATE_SSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Minute-precision format used for the time text shown to the user, which is also the text
     * vote() submits.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private UIHeaderBarView header;
    // 问题
    private EditText etTitle;
    // 单选  多选
    private RadioButton cbSingle, cbMutil;
    // 第一选项和添加更多选项按钮
    private EditText etFristChoice;
    private Button btnAddChoice;
    // 更多选项容器
    private LinearLayout moreChoice;
    // 开始和结束时间
    private TextView etStartTime, etEndTime;
    private Button btnSave;
    /**
     * Sent unchanged as the thread id of the vote.
     */
    private int voteThreadId;
    private EveryDayJoinVoteCreateTask societyVoteTask;
    private EveryDayJoinVoteModifyTask SocietyVoteModifyTask;

    /**
     * 修改 投票信息
     */
    private EveryDayJoinVoteInfoImpl societyVoteInfoImpl;
    /**
     * Counts option rows ever added, starting at 1; a row gets a visible remove button only when
     * this exceeds 2 at insertion, so the first two rows can't be removed. It is never
     * decremented, so rows added after a removal still get the button.
     */
    int choiceItemid = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_vote);
        voteThreadId = getIntent().getIntExtra(VOTE_THREAD_ID, -1);
        this.societyVoteInfoImpl = (EveryDayJoinVoteInfoImpl) getIntent().getSerializableExtra(VOTE_INFO);
        initView();
        initEvent();
        // Edit mode fills the form from the passed vote; create mode starts with two empty option
        // rows, the minimum vote() accepts.
        if (societyVoteInfoImpl != null) {
            initData();
        } else {
            addChoice();
            addChoice();
        }
    }

    private void initEvent() {
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EveryDayJoinCreateVoteActivity.this.finish();
                // Plays a slide-out animation on back instead of the default transition.
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        // 添加选项、保存
        btnAddChoice.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // 开始 和 结束时间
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
        // 开始和结束时间
        etStartTime = (TextView) findViewById(R.id.etStartTime);
        etEndTime = (TextView) findViewById(R.id.etEndTime);
    }

    // 初始化数据
    private void initData() {
        // Edit mode: each stored date is reformatted to minute precision and its Calendar kept in
        // the TextView tag so the pickers start from it. If parsing fails, the raw string is shown
        // and the tag stays empty.
        header.setTitle("修改投票");
        etTitle.setText(societyVoteInfoImpl.getVotetitle());
        String stime = societyVoteInfoImpl.getStartdate();
        try {
            Date d = PARSE_DATE_SSS.parse(stime);
            stime = sdf.format(d);
            Calendar now = Calendar.getInstance();
            now.setTime(d);
            etStartTime.setTag(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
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
        // 单选多选
        if (societyVoteInfoImpl.getVotetype() == EnumVoteType.single.getValue()) {
            cbSingle.setChecked(true);
        } else {
            cbMutil.setChecked(true);
        }
        // 投票项
        ArrayList<EveryDayJoinVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
        // Each existing item becomes a row whose EditText is tagged with the item id, so vote()
        // can send the id back with the edited title.
        for (EveryDayJoinVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
            addChoice(societyVoteItemInfoImpl.getItemtitle(), societyVoteItemInfoImpl.getItemid());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the back button has its own listener in initEvent.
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
     * 显示开始时间选择器
     */
    private void showStartTime(final View v) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Calendar now = Calendar.getInstance();
        // The dialog opens at the previously picked start time, or at the current time when none
        // is set.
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

        // Passes the picked end time (null if none yet) and the current time to the dialog along
        // with the initial value; on submit the Calendar is stored in the tag, where showEndTime
        // reads it, and the formatted text is shown.
        DialogSelectTimeAllDay dialog = DialogSelectTimeAllDay.getInstanceAllDayTime("选择开始时间", c, (Calendar) etEndTime.getTag(), now, new DialogSelectTimeAllDay.OnSubmitClickListener() {

            @Override
            public void onSubmitClick(Calendar cal) {
                v.setTag(cal);
                ((TextView) v).setText(sdf.format(cal.getTime()));
            }
        }, false);
        dialog.show(getSupportFragmentManager(), "DialogSelectTime");
    }

    /**
     * 显示结束时间选择器
     */
    private void showEndTime(final View v) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Calendar now = Calendar.getInstance();
        // The start time picked so far is handed to the end-time dialog; before any start is
        // chosen, the current time is used instead.
        Calendar minCal = (Calendar) etStartTime.getTag();
        if (minCal == null) {
            minCal = now;
        }
        Calendar c = (Calendar) v.getTag();
        if (c == null) {
            c = Calendar.getInstance();
        }

        // Passes null in the slot where the start picker passes the end time, and minCal where it
        // passes the current time.
        DialogSelectTimeAllDay dialog = DialogSelectTimeAllDay.getInstanceAllDayTime("选择结束时间", c, null, minCal, new DialogSelectTimeAllDay.OnSubmitClickListener() {

            @Override
            public void onSubmitClick(Calendar cal) {
                // Keeping the Calendar in the tag lets a reopened dialog start from the last
                // choice.
                v.setTag(cal);
                ((TextView) v).setText(sdf.format(cal.getTime()));
            }
        }, false);
        dialog.show(getSupportFragmentManager(), "DialogSelectTime");
    }

    /**
     * 添加一个选项
     */
    private void addChoice() {
        // The container is looked up lazily because both addChoice variants can run first.
        if (moreChoice == null) {
            moreChoice = (LinearLayout) findViewById(R.id.moreChoice);
        }
        LinearLayout child = (LinearLayout) View.inflate(this, R.layout.widget_society_vote_choice, null);
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Child 1 of the inflated row is its remove button; its tag holds the row itself so the
        // click handler knows which row to remove from moreChoice.
        if (choiceItemid > 2) {
            child.getChildAt(1).setVisibility(View.VISIBLE);
            child.getChildAt(1).setTag(child);
            child.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 移除子控件
                    LinearLayout t = (LinearLayout) v.getTag();
                    moreChoice.removeView(t);
                }
            });
        }
        // Rows added here carry no id tag on their EditText, so vote() submits them without an
        // item id.
        moreChoice.addView(child);
        choiceItemid++;
    }

    /**
     * 添加一个选项
     *
     * @param choiceContent
     * @param voteItemId
     */
    private void addChoice(String choiceContent, int voteItemId) {
        if (moreChoice == null) {
            moreChoice = (LinearLayout) findViewById(R.id.moreChoice);
        }

        // Same as addChoice() but prefills the row's text and tags its EditText (child 0) with the
        // existing item id.
        LinearLayout child = (LinearLayout) View.inflate(this, R.layout.widget_society_vote_choice, null);
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //顺便把ItemContent和voteItemId传过去
        ((EditText) child.getChildAt(0)).setText(choiceContent);
        child.getChildAt(0).setTag(voteItemId);

        // In edit mode the third and later loaded items become removable, because choiceItemid
        // counts the rows loaded before them.
        if (choiceItemid > 2) {
            child.getChildAt(1).setVisibility(View.VISIBLE);
            child.getChildAt(1).setTag(child);
            child.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 移除子控件
                    LinearLayout t = (LinearLayout) v.getTag();
                    moreChoice.removeView(t);
                }
            });
        }
        moreChoice.addView(child);
        choiceItemid++;
    }

    /**
     * 创建或修改投票
     */
    private void vote() {
        // Builds a fresh ForumVoteInfo from the current form each time, so repeated saves don't
        // carry over earlier items.
        ForumVoteInfo voteInfo = new ForumVoteInfo();
        voteInfo.setVotetitle(etTitle.getText().toString().trim());
        if (cbSingle.isChecked()) {
            voteInfo.setVotetype(EnumVoteType.single.getValue());
        } else {
            voteInfo.setVotetype(EnumVoteType.multiple.getValue());
        }
        ForumVoteItemInfo voteItem;
        voteItem = new ForumVoteItemInfo();
        String temp;
        if (moreChoice != null) {
            int moreChoiceCount = moreChoice.getChildCount();
            // Each row's first child is its EditText; rows whose trimmed text is empty are
            // skipped. For example, three rows with one left blank yield two items.
            for (int i = 0; i < moreChoiceCount; i++) {
                EditText editText = (EditText) ((LinearLayout) moreChoice.getChildAt(i)).getChildAt(0);
                temp = editText.getText().toString().trim();
                if (!temp.equals("")) {
                    voteItem = new ForumVoteItemInfo();

                    voteItem.setItemtitle(temp);

                    // Only rows loaded from an existing vote carry an Integer tag, so only their
                    // items get an item id.
                    if (editText.getTag() != null) {
                        voteItem.setItemid((Integer) editText.getTag());
                    }
                    voteInfo.addItem(voteItem);
                }
            }
        }
        // The dates are submitted as the displayed "yyyy-MM-dd HH:mm" text, not as the Calendars
        // in the tags.
        voteInfo.setStartdate(etStartTime.getText().toString().trim());
        voteInfo.setEnddate(etEndTime.getText().toString().trim());
        voteInfo.setThreadid(voteThreadId);

        // Checks run in order: any empty field or no items shows the incomplete message first.
        // Next, identical start and end text, compared as minute-precision strings, is rejected.
        // Finally, a single non-blank option fails the two-item minimum.
        if (null == voteInfo.getEnddate() || voteInfo.getEnddate().equals("") || null == voteInfo.getStartdate() || voteInfo.getStartdate().equals("") || null == voteInfo.getVotetitle() || voteInfo.getVotetitle().equals("") || voteInfo.getItems().size() == 0) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
        } else if (voteInfo.getStartdate().equals(voteInfo.getEnddate())) {
            Toast.makeText(this, "开始和结束时间不能相同", Toast.LENGTH_SHORT).show();
        } else if (voteInfo.getItems() != null && voteInfo.getItems().size() < 2) {
            Toast.makeText(this, "至少添加两项", Toast.LENGTH_SHORT).show();
        } else {
            // The mode decided in onCreate also picks the task: a null societyVoteInfoImpl
            // creates, otherwise the existing vote id is copied and a modify request runs.
            if (societyVoteInfoImpl == null) {
                societyVoteTask = new EveryDayJoinVoteCreateTask(this, this);
                societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteInfo);

            } else {
                // 修改的请求网络
                voteInfo.setVoteid(societyVoteInfoImpl.getVoteid());
                SocietyVoteModifyTask = new EveryDayJoinVoteModifyTask(this, this);
                SocietyVoteModifyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteInfo);
            }
        }
    }

    // 投票结果回调
    @Override
    public void onVoteComplete(boolean isSuccess) {
        // Create callback; on success it waits 200 ms on the header view's handler, then
        // broadcasts "receive_get_vote" and closes the screen.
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
    public void onVoteMofiyComplete(boolean isSuccess) {
        // Modify callback with the same behaviour: toast, then on success a delayed broadcast and
        // finish.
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
        // Cancels any running task with interruption so it does not call back into the destroyed
        // activity.
        if (societyVoteTask != null) {
            societyVoteTask.cancel(true);
        }
        if (SocietyVoteModifyTask != null) {
            SocietyVoteModifyTask.cancel(true);
        }
        super.onDestroy();
    }
}
