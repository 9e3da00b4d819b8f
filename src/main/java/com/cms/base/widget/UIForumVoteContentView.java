/*
 * Renders a vertical list of forum polls and handles voting on them. setVoteData clears the layout
 * and, for a manager, adds a button that opens the vote-creation screen. It then inflates one item
 * per poll through addVote and initVoteView, which builds a radio list or a checkbox list and
 * either makes the options selectable or shows result bars. Ticking an option records the choice
 * on a partial copy of the poll, stored as the save button's tag. Save sends that copy to
 * ForumrVoteTask, and the finish button, after a confirm dialog, ends or reopens a poll through
 * ForumVoteEndTask. Dates are strings parsed with SimpleDateFormat and compared to the minute.
 */
package com.cms.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ForumCreateVoteActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.utils.forumtask.ForumVoteEndTask;
import com.cms.activity.utils.forumtask.ForumrVoteTask;
import com.cms.common.Util;
import com.cms.db.model.ForumVoteInfoImpl;
import com.cms.db.model.ForumVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UIForumVoteContentView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Reached-bar colors, cycled by option index: option i uses progressBarColor[i % 3], so the
     * fourth option (i = 3) gets the first color again.
     */
    public static int[] progressBarColor = new int[]{
            Color.parseColor("#cd7556"),
            Color.parseColor("#84a731"),
            Color.parseColor("#5680d6")};
    /**
     * Only a votetype equal to VOTE_TYPE_SINGLE gets the radio layout in initVoteView; every other
     * value is drawn as a checkbox list.
     */
    private final int VOTE_TYPE_SINGLE = 1;
    private final int VOTE_TYPE_MUTIL = 2;
    /**
     * Keys for View.setTag(int, Object), taken from resource ids so they cannot clash. TAG_VIEW
     * links an option button to its poll's save button, TAG_SINGLE holds the radio list on a
     * single-choice container, and TAG_SINGLE_PARENT links a radio button back to that container.
     */
    private final int TAG_VIEW;
    private final int TAG_SINGLE;
    private final int TAG_SINGLE_PARENT;

    private ForumrVoteTask.OnVoteCompleteListener onVoteCompleteListener;
    private ForumVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
    private Context context;
    private GestureListener listener;
    private GestureDetector detector;
    /**
     * Poll item view that received the latest touch. It is set before the event reaches the
     * detector, so GestureListener reads the tag of the view that was tapped.
     */
    private View onTouchView;
    /**
     * Set by setVoteData. It gates the create button, the finish button and the edit menu.
     */
    private boolean hasPower;
    /**
     * Both tasks are built on first use and then kept, so later submissions reuse the same task
     * objects.
     */
    private ForumrVoteTask societyrVoteTask;
    private ForumVoteEndTask societyVoteEndTask;
    private int threadId;

    /**
     * Both constructors must set the same final tag keys and the same gesture detector, because
     * the two creation paths (code or XML inflation) share every other method.
     */
    public UIForumVoteContentView(Context context) {
        super(context);
        this.context = context;
        TAG_VIEW = R.id.society_vote_view;
        TAG_SINGLE = R.id.society_vote_single_view;
        TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
        listener = new GestureListener();
        detector = new GestureDetector(context, listener);

    }

    public UIForumVoteContentView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        TAG_VIEW = R.id.society_vote_view;
        TAG_SINGLE = R.id.society_vote_single_view;
        TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
        listener = new GestureListener();
        detector = new GestureDetector(context, listener);
    }

    /**
     * forumVoteList must not be null, since it is iterated directly. The listeners are stored here
     * and read later by submitVote and finishVote.
     */
    public void setVoteData(boolean isManager, ArrayList<ForumVoteInfoImpl> forumVoteList, int threadId, ForumrVoteTask.OnVoteCompleteListener onVoteCompleteListener, ForumVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener) {
        // Clearing first means a second call replaces the list instead of appending a second copy
        // of every poll.
        this.removeAllViews();
        this.hasPower = isManager;
        if (isManager) {
            TextView buttonChild = createTextView();
            this.addView(buttonChild);
        }
        this.onVoteCompleteListener = onVoteCompleteListener;
        this.onVoteEndCompleteListener = onVoteEndCompleteListener;
        this.threadId = threadId;


        // Polls are numbered in list order starting at 1 and passed on to addVote.
        int number = 1;
        for (ForumVoteInfoImpl societyVoteInfoImpl : forumVoteList) {
            addVote(societyVoteInfoImpl, number++);
        }
    }

    /**
     * Builds the manager-only create button. Its id routes clicks in onClick to
     * ForumCreateVoteActivity together with threadId.
     */
    private TextView createTextView() {
        TextView tv = new TextView(context);
        tv.setText("发起投票");

        tv.setBackgroundResource(R.drawable.button_selector);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The left margin is given in dp and converted to pixels, while the padding below is in
        // raw pixels.
        params.setMargins(Util.dp2Pixel(context, 60f), 0, 0, 0);


        tv.setLayoutParams(params);
        tv.setPadding(16, 12, 16, 12);
        tv.setId(R.id.assocication_create_vote);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setOnClickListener(this);
        // Adds bottom padding to this whole container as a side effect of building the button.
        this.setPadding(0,0,0,10);
        return tv;
    }

    /**
     * 创建投票view
     *
     * @param societyVoteInfoImpl
     */
    public void addVote(ForumVoteInfoImpl societyVoteInfoImpl, int number) {
        View voteView = View.inflate(context, R.layout.widget_society_vote_item, null);
        this.addView(voteView);
        // Holds the caller's full poll object. GestureListener reads it back when the item is
        // tapped.
        voteView.setTag(societyVoteInfoImpl);
        voteView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchView = v;
                detector.onTouchEvent(event);
                // Consuming every event gives the detector the whole sequence, from down to up,
                // which onSingleTapUp needs in order to fire.
                return true;
            }
        });
        initVoteView(voteView, societyVoteInfoImpl, number);
    }

    private void initVoteView(View v, final ForumVoteInfoImpl societyVoteInfoImpl, int number) {
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        TextView radioOrMulti = (TextView) v.findViewById(R.id.radioOrMulti);
        TextView tvVoteNum = (TextView) v.findViewById(R.id.tvVoteNum);
        TextView btnSave = (TextView) v.findViewById(R.id.btnSave);
        TextView btnFinish = (TextView) v.findViewById(R.id.btnFinish);
        LinearLayout mutilChoice = (LinearLayout) v.findViewById(R.id.mutilChoice);
        LinearLayout singleChoice = (LinearLayout) v.findViewById(R.id.singleChoice);
        TextView voteisend_tv = (TextView) v.findViewById(R.id.voteisend_tv);
        TextView voteOver = (TextView) v.findViewById(R.id.voteOver);
        TextView overTime = (TextView) v.findViewById(R.id.overTime);
        TextView starttip_tv = (TextView) v.findViewById(R.id.starttip_tv);

        starttip_tv.setVisibility(View.GONE);

        // The save button's tag is a new object with only the start date, end date and vote id
        // copied. onCheckedChanged fills in its option list, so the poll's own option data, used
        // for the result bars, is left untouched.
        ForumVoteInfoImpl tag = new ForumVoteInfoImpl();
        tag.setStartdate(societyVoteInfoImpl.getStartdate());
        tag.setEnddate(societyVoteInfoImpl.getEnddate());
        tag.setVoteid(societyVoteInfoImpl.getVoteid());
        btnSave.setTag(tag);
        btnSave.setOnClickListener(this);
        // Managers see the finish button only while the poll is not flagged over and its end
        // minute has not passed. The tag holds the vote id that onClick passes to finishVote.
        if (hasPower && societyVoteInfoImpl.getIsOver() != 1 && !isVoteEnd(societyVoteInfoImpl.getEnddate())) {
            btnFinish.setVisibility(View.VISIBLE);
            btnFinish.setTag(societyVoteInfoImpl.getVoteid());
            btnFinish.setOnClickListener(this);
        } else {
            btnFinish.setVisibility(View.GONE);
        }
        // When isshowrestart is 1, the same button becomes a reopen button whatever hasPower is.
        // The extra tag under key R.id.btnFinish marks reopen mode for onClick.
        if (societyVoteInfoImpl.isshowrestart == 1) {
            btnFinish.setText("再次开启");
            btnFinish.setVisibility(View.VISIBLE);
            btnFinish.setTag(societyVoteInfoImpl.getVoteid());
            btnFinish.setTag(R.id.btnFinish, 1);
            btnFinish.setOnClickListener(this);
        }
        if (societyVoteInfoImpl.getIsOver() != 1 && !isVoteEnd(societyVoteInfoImpl.getEnddate())) {
            voteOver.setVisibility(View.GONE);
            overTime.setVisibility(View.GONE);
            // The poll has not ended but the current time is outside its window, so it has not
            // started yet. A start tip is shown unless the user has already voted.
            if (!isInVoteDate(societyVoteInfoImpl.getStartdate(), societyVoteInfoImpl.getEnddate())
                    && societyVoteInfoImpl.getIsOver() != 1 && societyVoteInfoImpl.getIsVoted() != 1) {
                starttip_tv.setVisibility(View.VISIBLE);

                // The start date is parsed with milliseconds and reformatted without them. If
                // parsing fails, the tip stays visible with whatever text the layout gives it.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                String tnow;
                Date now;
                try {
                    now = df.parse(societyVoteInfoImpl.getStartdate());
                    df.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
                    tnow = df.format(now);
                    starttip_tv.setText("投票还没有开始，开始日期:" + tnow);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            voteOver.setVisibility(View.VISIBLE);
            overTime.setVisibility(View.VISIBLE);
            String endDate = societyVoteInfoImpl.getEnddate();

            // Shows only the text before the first space of the end date, that is, its date part.
            // A blank or missing end date shows a single space.
            if (endDate!=null && !"".equals(endDate) && !" ".equals(endDate)){
                overTime.setText(endDate.substring(0, endDate.indexOf(" ")));
            }else {
                overTime.setText(" ");
            }

        }

        Log.e("VoteOver", "" + societyVoteInfoImpl.getEnddate());
        // votenums is shown as the participant count. The result bars instead use getVoteAllNum,
        // the sum of the per-option counts.
        int voteCount = societyVoteInfoImpl.getVotenums();
        tvTitle.setText(String.format("%s", societyVoteInfoImpl.getVotetitle()));
        // The type label is hidden when EnumVoteType gives an empty name.
        String choice = EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName();

        if (choice!=null && choice != "" && choice != " "){
            radioOrMulti.setVisibility(View.VISIBLE);
            radioOrMulti.setText(EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName());
        }else {
            radioOrMulti.setVisibility(View.GONE);
        }
        tvVoteNum.setText(String.format("%s人", voteCount));


        // The bar maximum is computed once per poll and shared by all of its options.
        if (societyVoteInfoImpl.getVotetype() == VOTE_TYPE_SINGLE) {
            initSingleView(btnSave, singleChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
        } else {
            initMutilView(btnSave, mutilChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
        }

    }

    /**
     * If canVote holds, the options are selectable radio buttons, the save button shows and the
     * bars are hidden. Otherwise the button icon is made transparent and each option gets a bar
     * scaled to the poll total. For example, counts 3, 1 and 0 give a maximum of 4, bars at 3/4
     * and 1/4, and the third bar hidden.
     */
    private void initSingleView(TextView btnSave, LinearLayout singleChoice, ForumVoteInfoImpl societyVoteInfoImpl, int voteCount) {
        ArrayList<ForumVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
        if (voteItem != null) {
            float allVoteNum = 0f;
            for (ForumVoteItemInfoImpl societyVoteItemInfoImpl:voteItem) {
                if (!canVote(societyVoteInfoImpl)){
                    allVoteNum += societyVoteItemInfoImpl.getNums();
                }
            }

            for (int i = 0; i < voteItem.size(); i++) {
                ForumVoteItemInfoImpl societyVoteItemInfoImpl =voteItem.get(i);
                View child = View.inflate(context, R.layout.widget_association_vote_single_item, null);
                RadioButton rbSingle = (RadioButton) child.findViewById(R.id.rbSingle);
                rbSingle.setText(societyVoteItemInfoImpl.getItemtitle());
                NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById(R.id.voteProgress);
                if (canVote(societyVoteInfoImpl)) {
                    // The untagged slot carries the option's item id, which onCheckedChanged reads
                    // as an Integer. TAG_VIEW reaches the save button whose tag holds the
                    // selection.
                    rbSingle.setTag(societyVoteItemInfoImpl.getItemid());
                    rbSingle.setTag(TAG_VIEW, btnSave);
                    rbSingle.setOnCheckedChangeListener(this);
                    rbSingle.setTag(TAG_SINGLE_PARENT, singleChoice);
                    btnSave.setVisibility(View.VISIBLE);
                    rbSingle.setButtonDrawable(R.drawable.abc_checkboxbutton2);
                    voteProgress.setVisibility(View.GONE);
                } else {
                    rbSingle.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                    btnSave.setVisibility(View.GONE);
                    int count = societyVoteItemInfoImpl.getNums();
                    voteProgress.setVisibility(View.VISIBLE);
                    // Bar colors repeat every three options.
                    voteProgress.setReachedBarColor(progressBarColor[i % progressBarColor.length]);
                    voteProgress.setMax(voteCount);
                    voteProgress.setProgress(count);
                    if (count > 0) {
                        voteProgress.setVisibility(View.VISIBLE);
                    } else {
                        voteProgress.setVisibility(View.GONE);
                    }
                }
                singleChoice.addView(child);
                // Each radio button sits in its own inflated child, so no shared group unchecks
                // the others. This list, created on the first option and added to for each one,
                // lets onCheckedChanged uncheck them itself.
                if (singleChoice.getTag(TAG_SINGLE) == null) {
                    ArrayList<RadioButton> radioList = new ArrayList<>();
                    singleChoice.setTag(TAG_SINGLE, radioList);
                }

                ((ArrayList) singleChoice.getTag(TAG_SINGLE)).add(rbSingle);
            }
        }
    }

    /**
     * Same layout rules as initSingleView but with checkboxes and no shared list, since several
     * options may stay checked. A null option list adds no rows.
     */
    private void initMutilView(TextView btnSave, LinearLayout mutilChoice, ForumVoteInfoImpl societyVoteInfoImpl, int voteCount) {
        ArrayList<ForumVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
        if (voteItem == null) {
            return;
        }


        float allVoteNum = 0f;
        for (ForumVoteItemInfoImpl societyVoteItemInfoImpl : voteItem) {
            if (!canVote(societyVoteInfoImpl)){
                allVoteNum += societyVoteItemInfoImpl.getNums();
            }
        }
        for (int i = 0; i < voteItem.size(); i++) {
            ForumVoteItemInfoImpl societyVoteItemInfoImpl =voteItem.get(i);
            View child = View.inflate(context, R.layout.widget_association_vote_mutil_item, null);
            CheckBox cbMutil = (CheckBox) child.findViewById(R.id.cbMutil);
            cbMutil.setText(societyVoteItemInfoImpl.getItemtitle());
            NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById(R.id.voteProgress);
            if (canVote(societyVoteInfoImpl)) {
                cbMutil.setTag(societyVoteItemInfoImpl.getItemid());
                cbMutil.setTag(TAG_VIEW, btnSave);
                cbMutil.setOnCheckedChangeListener(this);
                btnSave.setVisibility(View.VISIBLE);
                cbMutil.setButtonDrawable(R.drawable.abc_checkboxbutton2);
                voteProgress.setVisibility(View.GONE);
            } else {
                cbMutil.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                btnSave.setVisibility(View.GONE);
                int count = societyVoteItemInfoImpl.getNums();
                voteProgress.setVisibility(View.VISIBLE);
                voteProgress.setReachedBarColor(progressBarColor[i % progressBarColor.length]);
                voteProgress.setMax(voteCount);
                voteProgress.setProgress(count);
                if (count > 0) {
                    voteProgress.setVisibility(View.VISIBLE);
                } else {
                    voteProgress.setVisibility(View.GONE);
                }
            }
            mutilChoice.addView(child);
        }
    }

    /**
     * Runs for user taps and also for the setChecked calls below, which re-enter this method.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int voteid = (Integer) buttonView.getTag();
        TextView btnSave = (TextView) buttonView.getTag(TAG_VIEW);
        ForumVoteInfoImpl voteInfo = (ForumVoteInfoImpl) btnSave.getTag();
        // Start and end are checked again at tap time, because the screen can stay open across
        // either limit after it was built. A refused choice is unticked again.
        if (!isVoteBegin(voteInfo.getStartdate())) {
            Toast.makeText(context, "投票还未开始", Toast.LENGTH_SHORT).show();
            buttonView.setChecked(false);
        } else if (isVoteEnd(voteInfo.getEnddate())) {
            Toast.makeText(context, "投票已经结束", Toast.LENGTH_SHORT).show();
            buttonView.setChecked(false);
        } else {
            ArrayList<ForumVoteItemInfoImpl> itemList = voteInfo.getVoteItem();
            ForumVoteItemInfoImpl voteItem;
            switch (buttonView.getId()) {
                case R.id.rbSingle:
                    // Every radio button of this poll is cleared, then this button's state is
                    // restored. The selection list is then reset to hold only this item, which is
                    // added whatever isChecked is.
                    LinearLayout parent = (LinearLayout) buttonView.getTag(TAG_SINGLE_PARENT);
                    ArrayList<RadioButton> radioList = (ArrayList<RadioButton>) parent.getTag(TAG_SINGLE);
                    for (RadioButton radioButton : radioList) {
                        radioButton.setChecked(false);
                    }
                    buttonView.setChecked(isChecked);

                    if (itemList == null) {
                        itemList = new ArrayList<>();
                    } else {
                        itemList.clear();
                    }
                    voteItem = new ForumVoteItemInfoImpl();
                    voteItem.setItemid(voteid);
                    itemList.add(voteItem);
                    voteInfo.setVoteItem(itemList);
                    break;
                // A checked box adds a fresh item with this id and an unchecked box removes one.
                // ArrayList.remove matches through the item class's equals.
                case R.id.cbMutil:
                    if (itemList == null) {
                        itemList = new ArrayList<>();
                        voteInfo.setVoteItem(itemList);
                    }
                    voteItem = new ForumVoteItemInfoImpl();
                    voteItem.setItemid(voteid);
                    if (isChecked) {
                        voteInfo.getVoteItem().add(voteItem);
                    } else {
                        voteInfo.getVoteItem().remove(voteItem);
                    }

                    break;

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                submitVote((ForumVoteInfoImpl) v.getTag());
                break;
            case R.id.btnFinish:
                // In reopen mode a positive marker shows the reopen dialog, and the break leaves
                // the switch, so the end dialog is skipped. Without the marker, control falls
                // through to the end-vote confirmation.
                Object o = v.getTag(R.id.btnFinish);
                if (o != null) {
                    int isshowrestart = (Integer) o;
                    if (isshowrestart > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确定要重新打开本次投票吗？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The second argument 1 asks the end task to reopen the poll. The
                                // vote id comes from the button's untagged slot.
                                finishVote((Integer) v.getTag(), 1);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                        break;
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("是否结束投票？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second argument 0 asks the task to end the poll.
                        finishVote((Integer) v.getTag(), 0);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();

                break;
            case R.id.assocication_create_vote:
                // The target screen receives the thread id of this list under "voteThreadId".
                Intent intent = new Intent(context, ForumCreateVoteActivity.class);
                intent.putExtra("voteThreadId", threadId);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * An empty or missing selection shows a toast and sends nothing. Otherwise the partial poll
     * copy built by onCheckedChanged is executed on the kept task.
     */
    private void submitVote(ForumVoteInfoImpl societyVoteInfoImpl) {
        if (societyVoteInfoImpl.getVoteItem() == null || societyVoteInfoImpl.getVoteItem().size() == 0) {
            Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show();
        } else {
            if (societyrVoteTask == null && onVoteCompleteListener != null) {
                societyrVoteTask = new ForumrVoteTask(onVoteCompleteListener);
            }
            societyrVoteTask.execute(context, societyVoteInfoImpl);
        }
    }

    /**
     * The mode flag is written onto the shared task before each execute. onClick chooses 1 to
     * reopen or 0 to end.
     */
    private void finishVote(int voteId, int isshowrestart) {
        if (societyVoteEndTask == null) {
            societyVoteEndTask = new ForumVoteEndTask(onVoteEndCompleteListener);
        }
        societyVoteEndTask.isshowrestart = isshowrestart;
        societyVoteEndTask.execute(context, voteId);
    }


    /**
     * Sums every option's count, returning 0 for a null list. The result becomes the result-bar
     * maximum.
     */
    private int getVoteAllNum(ForumVoteInfoImpl societyVoteInfoImpl) {
        int i = 0;
        ArrayList<ForumVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
        if (voteItemList != null) {
            for (ForumVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
                i += societyVoteItemInfoImpl.getNums();
            }
        }
        return i;
    }


    /**
     * The current time must be strictly after the start minute. The pattern parses a leading
     * prefix and ignores any trailing seconds. An unparsable start returns false, so every option
     * tap is refused.
     */
    private boolean isVoteBegin(String startTime) {
        boolean b = false;
        Date nowDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date startDate = df.parse(startTime);
            b = nowDate.after(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * The current time is truncated to the minute by formatting and parsing it back. A poll
     * therefore counts as ended only once the clock is in a later minute than its end, and it
     * stays open during the end minute itself. A parse failure returns false, meaning not ended.
     */
    private boolean isVoteEnd(String endTime) {
        boolean b = false;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String tnow;
        Date now;
        try {
            tnow = df.format(new Date());
            now = df.parse(tnow);

            Date eDate = df.parse(endTime);
            if (now.getTime() > eDate.getTime()) {
                b = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Both limits are inclusive and compared to the minute, using the same truncation as
     * isVoteEnd. Any parse failure returns false.
     */
    private boolean isInVoteDate(String startTime, String endTime) {
        boolean b = false;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        String tnow;
        Date now;
        try {
            tnow = df.format(new Date());
            now = df.parse(tnow);

            Date sDate = df.parse(startTime);
            Date eDate = df.parse(endTime);
            if (now.getTime() >= sDate.getTime() && now.getTime() <= eDate.getTime()) {
                b = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Voting is open only inside the date window, when the poll is not flagged over and the user
     * has not already voted. The same rule decides between selectable options and result bars.
     */
    private boolean canVote(ForumVoteInfoImpl societyVoteInfoImpl) {
        return isInVoteDate(societyVoteInfoImpl.getStartdate(), societyVoteInfoImpl.getEnddate())
                && societyVoteInfoImpl.getIsOver() != 1
                && societyVoteInfoImpl.getIsVoted() != 1;
    }

    /**
     * Handles single taps only. A manager tapping a poll that has not begun gets a menu with one
     * edit entry, which opens ForumCreateVoteActivity with the tapped poll under "vote_info".
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        //短按提示框

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onTouchView was set by the item's touch listener just before this event, so its tag
            // is the tapped poll.
            ForumVoteInfoImpl voteInfo = (ForumVoteInfoImpl) onTouchView.getTag();
            if (!isVoteBegin(voteInfo.getStartdate()) && hasPower) {
                final List<Integer> ids = new ArrayList<Integer>();
                ids.add(R.id.textview_content_menu_edit);
                BaseContextMenu contextMenu = new ReplyContextMenu(context, R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
                contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.textview_content_menu_edit) {

                            Intent i = new Intent(context, ForumCreateVoteActivity.class);
                            i.putExtra("vote_info", voteInfo);
                            context.startActivity(i);
                        }
                    }
                });
                // The menu is anchored to the tapped view at the tap's vertical position.
                contextMenu.show(onTouchView, (int) (e.getY()));
                return true;
            }
            // Returns true whether or not a menu was shown.
            return true;
        }
    }
}
