/*
 * Creates a new vote for a corporate need thread or edits a saved CorpNeedVoteInfoImpl, using a
 * form with title, single or multiple type, start and end time, and choice rows. onCreate reads
 * the thread id and an optional saved vote from the intent; initData fills the form from the saved
 * vote, or two empty rows are added. Both time fields hold a Calendar in their tag and minute text
 * on screen, and each picker uses the other field's tag. vote() gathers the form into a
 * ForumVoteInfo, checks it, and runs the CorpNeed create or modify task; a success broadcasts
 * "receive_get_vote" and closes.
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
import com.cms.activity.corporate_club_versign.tasks.CorpNeedVoteCreateTask;
import com.cms.activity.corporate_club_versign.tasks.CorpNeedVoteModifyTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSelectTimeAllDay;
import com.cms.common.ThreadUtils;
import com.cms.db.model.CorpNeedVoteInfoImpl;
import com.cms.db.model.CorpNeedVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CorpNeedCreateVoteActivity extends BaseFragmentActivity implements View.OnClickListener,
        CorpNeedVoteCreateTask.OnVoteCompleteListener, CorpNeedVoteModifyTask.OnVoteModifyCompleteListener {
    /**
     * Intent extra key for the thread id; a missing extra gives -1, which vote() sends unchanged
     * as the thread id.
     */
    public static final String VOTE_THREAD_ID = "voteThreadId";
    /**
     * Intent extra key for a serialized CorpNeedVoteInfoImpl; its presence puts the screen in edit
     * mode.
     */
    public static final String VOTE_INFO = "vote_info";
    private int voteThreadId;
    private Button btnSave;
    private TextView etStartTime;
    private TextView etEndTime;
    private EditText etTitle;
    private EditText etFristChoice;
    /**
     * Minute-precision format of the time fields' text, which vote() sends as it stands as
     * startdate and enddate.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Reads the saved vote's dates with seconds and milliseconds; the static instance is shared
     * across activity instances.
     */
    private static final SimpleDateFormat PARSE_DATE_SSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private Button btnAddChoice;
    private LinearLayout moreChoice;
    private CorpNeedVoteCreateTask societyVoteTask;
    private RadioButton cbSingle;
    private RadioButton cbMutil;
    private UIHeaderBarView header;
    private CorpNeedVoteModifyTask SocietyVoteModifyTask;
    /**
     * Vote being edited, or null for a new one; vote() decides between creating and modifying by
     * this field.
     */
    private CorpNeedVoteInfoImpl societyVoteInfoImpl;
    /**
     * Number of rows added so far plus one, starting at 1. Both addChoice overloads raise it and
     * removals do not lower it; a row added once it exceeds 2 gets a delete button.
     */
    int choiceItemid = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_vote);
        // Defaults to -1 when the extra is missing.
        this.voteThreadId = getIntent().getIntExtra(VOTE_THREAD_ID, -1);
        this.societyVoteInfoImpl = (CorpNeedVoteInfoImpl) getIntent().getSerializableExtra(VOTE_INFO);
        // The views must be looked up before initEvent and initData use them.
        initView();
        initEvent();
        if (this.societyVoteInfoImpl != null) {
            initData();
        } else {
            // A new vote starts with two rows, added at counts 1 and 2, so neither can be deleted.
            addChoice();
            addChoice();
        }
    }

    private void initEvent() {
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });
        this.btnAddChoice.setOnClickListener(this);
        this.btnSave.setOnClickListener(this);
        this.etStartTime.setOnClickListener(this);
        this.etEndTime.setOnClickListener(this);
    }

    private void initView() {
        this.header = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
        this.etTitle = (EditText) this.findViewById(R.id.etTitle);
        this.etFristChoice = (EditText) this.findViewById(R.id.etChoice);
        this.btnAddChoice = (Button) this.findViewById(R.id.btnAddChoice);
        this.btnSave = (Button) this.findViewById(R.id.btnSave);
        this.cbSingle = (RadioButton) this.findViewById(R.id.cbSingle);
        this.cbMutil = (RadioButton) this.findViewById(R.id.cbMutil);
        this.etStartTime = (TextView) this.findViewById(R.id.etStartTime);
        this.etEndTime = (TextView) this.findViewById(R.id.etEndTime);

    }

    /**
     * Shows the saved vote for editing. Each date is parsed from the seconds-and-milliseconds
     * form, shown cut to minutes, and its Calendar is stored in the field's tag; on a parse
     * failure the tag stays null and the text is the server string unchanged.
     */
    private void initData() {
        header.setTitle("修改投票");
        etTitle.setText(this.societyVoteInfoImpl.getVotetitle());
        String stime = this.societyVoteInfoImpl.getStartdate();
        try {
            Date d = PARSE_DATE_SSS.parse(stime);
            stime = sdf.format(d);
            Calendar now = Calendar.getInstance();
            now.setTime(d);
            this.etStartTime.setTag(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.etStartTime.setText(stime);
        String etime = this.societyVoteInfoImpl.getEnddate();
        try {
            Date d = PARSE_DATE_SSS.parse(etime);
            etime = sdf.format(d);
            Calendar now = Calendar.getInstance();
            now.setTime(d);
            this.etEndTime.setTag(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.etEndTime.setText(etime);
        // Any type value other than single checks the multiple button.
        if (this.societyVoteInfoImpl.getVotetype() == EnumVoteType.single.getValue()) {
            this.cbSingle.setChecked(true);
        } else {
            this.cbMutil.setChecked(true);
        }
        ArrayList<CorpNeedVoteItemInfoImpl> voteItemList = this.societyVoteInfoImpl.getVoteItem();
        // Each saved item becomes a row holding its title and item id; the first two rows stay
        // without a delete button.
        for (CorpNeedVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
            addChoice(societyVoteItemInfoImpl.getItemtitle(), societyVoteItemInfoImpl.getItemid());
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
            default:
                break;
        }

    }

    /**
     * Opens the start-time picker from the field's stored Calendar, or from now if nothing is
     * stored. The end field's Calendar (null until an end exists) and the current time are passed
     * along too. On submit, the Calendar is kept in the tag and the text set in minute format.
     */
    private void showStartTime(final View v) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Calendar now = Calendar.getInstance();
        Calendar c = (Calendar) v.getTag();
        if (c == null) {
            c = Calendar.getInstance();
        }
        if (this.societyVoteInfoImpl != null) {
            String stime = this.societyVoteInfoImpl.getStartdate();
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

        DialogSelectTimeAllDay.getInstanceAllDayTime("选择开始时间", c, (Calendar) etEndTime.getTag(), now, new DialogSelectTimeAllDay.OnSubmitClickListener() {

            @Override
            public void onSubmitClick(Calendar cal) {
                v.setTag(cal);
                ((TextView) v).setText(sdf.format(cal.getTime()));

            }
        }, false).show(this.getSupportFragmentManager(), "DialogSelectTime");

    }

    /**
     * Opens the end-time picker. The start field's Calendar, or now when no start is set, is
     * passed where showStartTime passes now, and null where that method passes the end time. The
     * submitted Calendar is kept in the tag and shown in minute format.
     */
    private void showEndTime(final View v) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Calendar now = Calendar.getInstance();
        Calendar minCal = (Calendar) etStartTime.getTag();
        if (minCal == null) {
            minCal = now;
        }
        Calendar c = (Calendar) v.getTag();
        if (c == null) {
            c = Calendar.getInstance();
        }
        DialogSelectTimeAllDay.getInstanceAllDayTime("选择结束时间", c, null, minCal, new DialogSelectTimeAllDay.OnSubmitClickListener() {

            @Override
            public void onSubmitClick(Calendar cal) {
                v.setTag(cal);
                ((TextView) v).setText(sdf.format(cal.getTime()));

            }
        }, false).show(this.getSupportFragmentManager(), "DialogSelectTime");

    }

    /**
     * Appends an empty row from widget_society_vote_choice; child 0 is the text field and child 1
     * the delete view.
     */
    private void addChoice() {
        if (moreChoice == null) {
            moreChoice = (LinearLayout) this.findViewById(R.id.moreChoice);
        }
        LinearLayout child = (LinearLayout) View.inflate(this, R.layout.widget_society_vote_choice, null);
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only choices beyond the first two can be removed
        if (this.choiceItemid > 2) {
            // Traced: the first two rows are added at counts 1 and 2 and skip this; the third, at
            // count 3, shows its delete view, as does every later row.
            child.getChildAt(1).setVisibility(View.VISIBLE);
            // The row is stored on its delete view, so the click listener knows which row to
            // remove from moreChoice.
            child.getChildAt(1).setTag(child);
            child.getChildAt(1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LinearLayout t = (LinearLayout) v.getTag();
                    moreChoice.removeView(t);
                }
            });
        }
        moreChoice.addView(child);
        // Not decremented on removal, so after deleting the third row the next new row is still
        // deletable.
        choiceItemid++;
    }

    /**
     * Row for a saved item: title filled in and the item id kept, with the same delete-button rule
     * as addChoice().
     */
    private void addChoice(String choiceContent, int voteItemId) {
        if (moreChoice == null) {
            moreChoice = (LinearLayout) this.findViewById(R.id.moreChoice);
        }
        LinearLayout child = (LinearLayout) View.inflate(this, R.layout.widget_society_vote_choice, null);
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((EditText) child.getChildAt(0)).setText(choiceContent);
        // The existing item id is kept on the text field for the modify request
        child.getChildAt(0).setTag(voteItemId);
        if (this.choiceItemid > 2) {
            child.getChildAt(1).setVisibility(View.VISIBLE);
            child.getChildAt(1).setTag(child);
            child.getChildAt(1).setOnClickListener(new View.OnClickListener() {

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
     * Collects the form into a request and sends it only if the checks pass. Rows with blank
     * trimmed text are skipped: three rows with one blank send two items, while two rows with one
     * blank leave one item and fail the at-least-two check.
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
                // Child 0 of every row is the text field, as both addChoice overloads build it.
                EditText editText = (EditText) ((LinearLayout) moreChoice.getChildAt(i)).getChildAt(0);
                String temp = editText.getText().toString().trim();
                if (!temp.equals("")) {
                    itemInfo = new ForumVoteItemInfo();
                    itemInfo.setItemtitle(temp);
                    // An Integer tag is found only on rows loaded from the saved vote; rows from
                    // the add button go out without an item id.
                    if (editText.getTag() != null) {
                        itemInfo.setItemid((Integer) editText.getTag());
                    }
                    voteInfo.addItem(itemInfo);
                }
            }
        }
        // The on-screen minute-format strings are sent, not the tag Calendars.
        voteInfo.setStartdate(etStartTime.getText().toString().trim());
        voteInfo.setEnddate(etEndTime.getText().toString().trim());
        voteInfo.setThreadid(voteThreadId);
        // Checks run in order: empty field or no items, then equal start and end, then fewer than
        // two items; each failure toasts and returns before any task starts.
        if (voteInfo.getEnddate() == null || voteInfo.getEnddate().equals("") || voteInfo.getStartdate() == null || voteInfo.getStartdate().equals("")
                || voteInfo.getVotetitle() == null || voteInfo.getVotetitle().equals("") || voteInfo.getItems().size() == 0) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compared as minute-precision text, so times within the same minute are equal here.
        if (voteInfo.getStartdate().equals(voteInfo.getEnddate())) {
            Toast.makeText(this, "开始和结束时间不能相同", Toast.LENGTH_SHORT).show();
            return;
        }
        if (voteInfo.getItems() != null && voteInfo.getItems().size() < 2) {
            Toast.makeText(this, "至少添加两项", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a saved vote the create task runs; otherwise the saved vote id is set and the
        // modify task runs. Either task runs on the shared thread pool and calls back into this
        // activity.
        if (this.societyVoteInfoImpl == null) {
            societyVoteTask = new CorpNeedVoteCreateTask(this, this);
            societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteInfo);
        } else {
            voteInfo.setVoteid(this.societyVoteInfoImpl.getVoteid());
            SocietyVoteModifyTask = new CorpNeedVoteModifyTask(this, this);
            SocietyVoteModifyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteInfo);
        }
    }

    /**
     * Create-task callback: toasts the outcome and on success, 200 ms later on the header's queue,
     * broadcasts "receive_get_vote" and finishes. A failure leaves the form open.
     */
    @Override
    public void onVoteComplete(boolean isSuccess) {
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

    /**
     * Modify-task callback, with the same toast, delayed broadcast and finish as onVoteComplete.
     */
    @Override
    public void onVoteMofiyComplete(boolean isSuccess) {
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

    /**
     * Cancels with interruption any create or modify task this screen started before teardown.
     */
    @Override
    protected void onDestroy() {
        if (societyVoteTask != null) {
            societyVoteTask.cancel(true);
        }
        if (SocietyVoteModifyTask != null) {
            SocietyVoteModifyTask.cancel(true);
        }
        super.onDestroy();
    }
}
