/*
 * Lets the user create a new society vote or edit an existing one, depending on whether a
 * serialized vote arrives in the launching Intent. onCreate reads the thread id and optional vote,
 * then either fills the form from that vote or adds two empty choice rows. The date pickers keep
 * each picked Calendar as the tag of its TextView, and a picked start date becomes the lower bound
 * for the end date. Saving collects the non-blank, distinct choice texts and checks them. It then
 * runs a create or modify task on a thread pool, and each completion callback shows a toast,
 * broadcasts "receive_get_vote" and closes the screen.
 */
package com.cms.activity.activity_society;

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
import com.cms.activity.utils.societytask.SocietyVoteCreateTask;
import com.cms.activity.utils.societytask.SocietyVoteModifyTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.db.model.SocietyVoteInfoImpl;
import com.cms.db.model.SocietyVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;
import com.cms.xmpp.packet.model.SocietyVoteInfo;
import com.cms.xmpp.packet.model.SocietyVoteItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 发起/修改 投票
 */
public class SocietyCreateVoteActivity extends BaseFragmentActivity implements View.OnClickListener, SocietyVoteCreateTask.OnVoteCompleteListener, SocietyVoteModifyTask.OnVoteModifyCompleteListener {

    /**
     * Intent extra key for the thread id the vote belongs to; onCreate falls back to -1 when it is
     * absent.
     */
    public static final String VOTE_THREAD_ID = "voteThreadId";
    /**
     * Intent extra key for a serialized SocietyVoteInfoImpl; its presence switches the screen from
     * create mode to edit mode.
     */
    public static final String VOTE_INFO = "vote_info";

    private UIHeaderBarView header;
    private EditText etTitle;
    private EditText etFristChoice;
    private Button btnAddChoice;
    private Button btnSave;
    private RadioButton cbSingle;
    private RadioButton cbMutil;
    private TextView etStartTime;
    private TextView etEndTime;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private int voteThreadId;
    private LinearLayout moreChoice;

    private SocietyVoteCreateTask societyVoteTask;
    private SocietyVoteModifyTask societyVoteModifyTask;
    /**
     * The vote being edited; null in create mode, which is how vote() picks the create task over
     * the modify task.
     */
    private SocietyVoteInfoImpl societyVoteInfoImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_vote);
        // Both extras must be read before initView and initData, because initData fills the form
        // from societyVoteInfoImpl.
        voteThreadId = getIntent().getIntExtra(VOTE_THREAD_ID, -1);
        societyVoteInfoImpl = (SocietyVoteInfoImpl) getIntent().getSerializableExtra(VOTE_INFO);
        initView();
        initEvent();
        if (societyVoteInfoImpl != null)
            initData();
        else {
            // A new vote starts with two empty rows. Both are added while choiceItemid is 1 and 2,
            // so neither row gets a visible delete button.
            addChoice();
            addChoice();
        }
    }

    private void initEvent() {
        header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocietyCreateVoteActivity.this.finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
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
        // In edit mode each existing item becomes a row that carries its item id. A vote with no
        // items therefore shows no rows until the user adds some.
        header.setTitle("修改投票");
        etTitle.setText(societyVoteInfoImpl.getVotetitle());
        etStartTime.setText(societyVoteInfoImpl.getStartdate());
        etEndTime.setText(societyVoteInfoImpl.getEnddate());
        if (societyVoteInfoImpl.getVotetype() == EnumVoteType.single.getValue())
            cbSingle.setChecked(true);
        else cbMutil.setChecked(true);
        ArrayList<SocietyVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
        for (SocietyVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
            addChoice(societyVoteItemInfoImpl.getItemtitle(), societyVoteItemInfoImpl.getItemid());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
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
     * Opens a date picker seeded with the previously picked start, or today. The end's picked
     * Calendar (null if none) goes in the slot that showEndTime leaves null, and today goes in the
     * slot that showEndTime uses as its lower bound.
     */
    private void showStartTime(final View v) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar now = Calendar.getInstance();
        // Only the hour is zeroed; minutes and seconds keep their current values.
        now.set(Calendar.HOUR_OF_DAY, 0);
        Calendar c = (Calendar) v.getTag();
        if (c == null) {
            c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        DialogUtils.showTaskRequestDatePickerDialog(this, "选择开始时间", c, (Calendar) etEndTime.getTag(), now, new DialogUtils.DefaultOnDialogListener<Calendar>() {
            @Override
            public void onDialogSubmit(Calendar cal) {
                // The Calendar stored as the tag is what showEndTime later reads as the lower
                // bound for the end date.
                v.setTag(cal);
                ((TextView) v).setText(sdf.format(cal.getTime()));
            }
        });
    }

    private void showEndTime(final View v) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar now = Calendar.getInstance();

        now.set(Calendar.HOUR_OF_DAY, 0);

        // End date may not be before the picked start date. If no start has been picked, it may
        // not be before the shown start date when that is later than today, or else before today.
        Calendar minCal = (Calendar) etStartTime.getTag();
        if (minCal == null) {
            // Example: a shown start on a later day parses to that day's midnight, which is after
            // now, so it becomes the bound. A shown start equal to today parses to midnight, which
            // is not after now, so now stays the bound.
            minCal = now;
            try {
                Calendar shown = Calendar.getInstance();
                shown.setTime(sdf.parse(etStartTime.getText().toString().trim()));
                if (shown.after(now))
                    minCal = shown;
            } catch (ParseException e) {
                // No readable start date is shown; today stays the lower bound.
            }
        }
        Calendar c = (Calendar) v.getTag();
        if (c == null) {
            c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        DialogUtils.showTaskRequestDatePickerDialog(this, "选择结束时间", c, null, minCal, new DialogUtils.DefaultOnDialogListener<Calendar>() {

            @Override
            public void onDialogSubmit(Calendar cal) {
                v.setTag(cal);
                ((TextView) v).setText(sdf.format(cal.getTime()));
            }

        });
    }

    /**
     * Counts how many rows have been added, starting at 1. It is never decreased when a row is
     * removed, so every row added after the first two gets a delete button.
     */
    int choiceItemid = 1;

    private void addChoice() {
        if (moreChoice == null)
            moreChoice = (LinearLayout) findViewById(R.id.moreChoice);
        LinearLayout child = (LinearLayout) View.inflate(this, R.layout.widget_society_vote_choice, null);
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Example: rows added at counts 1 and 2 stay fixed. The first tap on add happens at count
        // 3, so the delete button (child 1) is shown and tagged with its own row so that the
        // listener removes that row.
        if (choiceItemid>2) {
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
     * Works like addChoice() but pre-fills the text and tags the EditText with the server item id.
     * vote() reads that tag back, so edited items keep their id while new rows send none.
     */
    private void addChoice(String choiceContent, int voteItemId) {
        if (moreChoice == null)
            moreChoice = (LinearLayout) findViewById(R.id.moreChoice);
        LinearLayout child = (LinearLayout) View.inflate(this, R.layout.widget_society_vote_choice, null);
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((EditText) child.getChildAt(0)).setText(choiceContent);
        child.getChildAt(0).setTag(voteItemId);
        if (choiceItemid > 2) {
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
     * Builds the request from the form and validates it before starting a task; every failure only
     * shows a toast and leaves the form as it is.
     */
    private void vote() {
        SocietyVoteInfo voteInfo = new SocietyVoteInfo();
        voteInfo.setVotetitle(etTitle.getText().toString().trim());
        if (cbSingle.isChecked())
            voteInfo.setVotetype(EnumVoteType.single.getValue());
        else voteInfo.setVotetype(EnumVoteType.multiple.getValue());
        SocietyVoteItemInfo societyVoteItemInfo = new SocietyVoteItemInfo();
        if (moreChoice != null) {
            int moreChoiceCount = moreChoice.getChildCount();
            for (int i = 0; i < moreChoiceCount; i++) {
                EditText editText;
                editText = (EditText) ((LinearLayout) moreChoice.getChildAt(i)).getChildAt(0);
                String temp = editText.getText().toString().trim();
                // Blank rows are skipped silently. A text that repeats an earlier row, compared
                // exactly after trimming, aborts the whole save. Example: rows "A", "", "A" give
                // the "options cannot be the same" toast.
                if (!temp.equals("")) {
                    SocietyVoteItemInfo itemInfo = new SocietyVoteItemInfo();
                    itemInfo.setItemtitle(temp);
                    if(hasSameTitle(voteInfo.getItems(),temp)){
                        Toast.makeText(this, "选项不能相同", Toast.LENGTH_SHORT).show();
                       return;
                    }
                    if (editText.getTag() != null)
                        itemInfo.setItemid((Integer) editText.getTag());
                    voteInfo.addItem(itemInfo);
                }
            }
        }
        // Dates come from the displayed text rather than the Calendar tags, so in edit mode the
        // pre-filled dates pass the check without being picked again.
        voteInfo.setStartdate(etStartTime.getText().toString().trim());
        voteInfo.setEnddate(etEndTime.getText().toString().trim());
        voteInfo.setThreadid(voteThreadId);
        // The first check rejects an empty title, an empty date or zero items. Only after that
        // does the two-item minimum apply, so rows "A" and "" reach the "add at least two" toast.
        if (voteInfo.getEnddate() == null
                || voteInfo.getEnddate().equals("")
                || voteInfo.getStartdate() == null
                || voteInfo.getStartdate().equals("")
                || voteInfo.getVotetitle() == null
                || voteInfo.getVotetitle().equals("")
                || voteInfo.getItems().size() == 0) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
        } else {

            if (voteInfo.getItems() != null && voteInfo.getItems().size() < 2) {
                Toast.makeText(this, "至少添加两项", Toast.LENGTH_SHORT).show();
            } else if (societyVoteInfoImpl == null) {
                societyVoteTask = new SocietyVoteCreateTask(this, this);
                societyVoteTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteInfo);
            } else {
                // The modify request reuses the existing vote id; choice rows that came from the
                // server also carry their own item ids.
                voteInfo.setVoteid(societyVoteInfoImpl.getVoteid());
                societyVoteModifyTask = new SocietyVoteModifyTask(this, this);
                societyVoteModifyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, voteInfo);
            }

        }

    }

    @Override
    public void onVoteComplete(boolean isSuccess) {
        // On failure the screen stays open with its input so the user can try again.
        Toast.makeText(this, isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
        if (isSuccess) {
            // The delay is posted on the header view, so the broadcast and finish run on the main
            // thread 200 ms after the toast is shown.
            header.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("receive_get_vote"));
                    SocietyCreateVoteActivity.this.finish();
                }
            }, 200);
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) asks each task that was started to stop, interrupting its worker thread if
        // it is running; a task that was never started is null and is skipped.
        if (societyVoteTask != null)
            societyVoteTask.cancel(true);
        if (societyVoteModifyTask != null)
            societyVoteModifyTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Handles the end of the modify task in the same way as onVoteComplete: a result toast, then
     * on success the refresh broadcast and finish after 200 ms.
     */
    @Override
    public void onVoteMofiyComplete(boolean isSuccess) {
        Toast.makeText(this, isSuccess ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
        if (isSuccess) {
            header.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("receive_get_vote"));
                    SocietyCreateVoteActivity.this.finish();
                }
            }, 200);
        }
    }
    /**
     * Linear scan over the items collected so far, comparing titles exactly and case-sensitively;
     * it returns true on the first match.
     */
    private boolean hasSameTitle(List<SocietyVoteItemInfo> voteList,String temp){
        for (SocietyVoteItemInfo societyVoteItemInfo : voteList) {
           if(temp.equals(societyVoteItemInfo.getItemtitle())){
            return true;
           }
        }
        return false;
    };
}
