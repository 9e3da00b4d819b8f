/*
 * Builds a vertical stack of vote cards from a list of vote records, showing either selectable
 * options or coloured result bars depending on whether each vote is open. setVoteData clears the
 * view, adds a create-vote button for users with power, then calls addVote per record, which
 * inflates a card and fills it through initVoteView and the single- or multi-choice builders.
 * Option clicks write the user's choice into a small selection record kept as the tag of the
 * card's save button, and the save click sends that record to the vote task. All open/closed
 * checks compare the record's start and end strings with the current time at minute precision.
 */
package com.cms.activity.corporate_club_versign.widget;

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

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.TogetherCreateVoteActivity;
import com.cms.activity.corporate_club_versign.tasks.TogetherVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.TogetherVoteTask;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.base.widget.NumberProgressBar;
import com.cms.common.Util;
import com.cms.db.model.TogetherVoteInfoImpl;
import com.cms.db.model.TogetherVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UITogetherVoteContentView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Compared with the record's vote type: the single value builds radio options, and any other
     * value builds checkboxes.
     */
    private final int VOTE_TYPE_SINGLE = 1;
    private final int VOTE_TYPE_MUTIL = 2;
    private Context context;
    /**
     * Resource ids used as keys for View.setTag(int, Object): TAG_VIEW links an option button to
     * its save button, TAG_SINGLE links a single-choice container to its radio list, and
     * TAG_SINGLE_PARENT links a radio back to that container.
     */
    private int TAG_VIEW;
    private int TAG_SINGLE;
    private int TAG_SINGLE_PARENT;
    /**
     * Both tasks are created on the first submit or finish and then reused for later calls.
     */
    private TogetherVoteTask societyrVoteTask;
    private TogetherVoteEndTask societyVoteEndTask;
    private TogetherVoteTask.OnVoteCompleteListener onVoteCompleteListener;
    private TogetherVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
    /**
     * Passed to the create-vote screen as the "voteThreadId" extra.
     */
    private int threadId;
    /**
     * Gates the create-vote button, the finish button on each card and the edit menu on tap.
     */
    private boolean hasPower;
    /**
     * Bars are coloured by option index modulo the array length, so with three colours the fourth
     * option reuses the first colour.
     */
    public static int[] progressBarColor = {
            Color.parseColor("#cd7556"),// RBG: 205 117 86
            Color.parseColor("#84a731"), // RBG : 132 167 49
            Color.parseColor("#5680d6") // RBG :86 128 214
    };

    /**
     * Both constructors set the same tag keys and gesture detector, so the view behaves the same
     * whether built in code or inflated from XML.
     */
    public UITogetherVoteContentView(Context context) {
        super(context);
        this.context = context;
        this.TAG_VIEW = R.id.society_vote_view;
        this.TAG_SINGLE = R.id.society_vote_single_view;
        this.TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
        listener = new GestureListener();
        detector = new GestureDetector(context, listener);
    }

    public UITogetherVoteContentView(Context context, AttributeSet a) {
        super(context, a);
        this.context = context;
        this.TAG_VIEW = R.id.society_vote_view;
        this.TAG_SINGLE = R.id.society_vote_single_view;
        this.TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
        listener = new GestureListener();
        detector = new GestureDetector(context, listener);
    }

    /**
     * Removing all children first makes repeated calls replace the cards instead of appending to
     * them; cards are numbered from 1 in list order.
     */
    public void setVoteData(boolean hasPower, ArrayList<TogetherVoteInfoImpl> societyVoteList, int threadId, TogetherVoteTask.OnVoteCompleteListener listener, TogetherVoteEndTask.OnVoteEndCompleteListener voteEndListener) {
        this.removeAllViews();
        this.hasPower = hasPower;

        //　当是管理员时，添加发起投票按钮
        if (hasPower) {
            View buttonChild = createTextView();
            this.addView(buttonChild);
        }

        onVoteCompleteListener = listener;
        onVoteEndCompleteListener = voteEndListener;
        this.threadId = threadId;

        int number = 1;
        for (TogetherVoteInfoImpl societyVoteInfoImpl : societyVoteList) {
            addVote(societyVoteInfoImpl, number++);
        }
    }

    /**
     * Builds the create-vote button; its id routes clicks to the create branch of onClick, and it
     * also gives this container 10px bottom padding as a side effect.
     */
    private TextView createTextView() {
        TextView tv = new TextView(context);
        tv.setText("发起投票");
        tv.setBackgroundResource(R.drawable.button_selector);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 60dp left margin is converted to pixels, while the padding below is in raw pixels.
        params.setMargins(Util.dp2Pixel(context, 60), 0, 0, 0);
        tv.setLayoutParams(params);
        tv.setPadding(16, 12, 16, 12);
        tv.setId(R.id.assocication_create_vote);
        tv.setTextColor(this.getResources().getColor(R.color.white));
        tv.setOnClickListener(this);
        this.setPadding(0, 0, 0, 10);
        return tv;
    }

    /**
     * The card is tagged with the full record so the gesture listener can read it after a tap.
     */
    public void addVote(TogetherVoteInfoImpl societyVoteInfoImpl, int number) {

        View voteView = View.inflate(context, R.layout.widget_society_vote_item, null);
        this.addView(voteView);
        voteView.setTag(societyVoteInfoImpl);
        voteView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener has no other way to know which card was touched, so the view is
                // stored before the event reaches the detector.
                onTouchView = v;
                detector.onTouchEvent(event);
                // Consuming every event lets the detector see the whole down-to-up sequence it
                // needs to report a single tap.
                return true;
            }
        });
        initVoteView(voteView, societyVoteInfoImpl, number);
    }

    private void initVoteView(View v, TogetherVoteInfoImpl societyVoteInfoImpl, int number) {

        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        TextView radioOrMulti = (TextView) v.findViewById(R.id.radioOrMulti);
        TextView tvVoteNum = (TextView) v.findViewById(R.id.tvVoteNum);
        TextView btnSave = (TextView) v.findViewById(R.id.btnSave);
        TextView btnFinish = (TextView) v.findViewById(R.id.btnFinish);
        LinearLayout mutilChoice = (LinearLayout) v.findViewById(R.id.mutilChoice);
        LinearLayout singleChoice = (LinearLayout) v.findViewById(R.id.singleChoice);
        TextView view = (TextView) v.findViewById(R.id.voteisend_tv);
        TextView voteOver = (TextView) v.findViewById(R.id.voteOver);
        TextView overTime = (TextView) v.findViewById(R.id.overTime);
        TextView starttip_tv = (TextView) v.findViewById(R.id.starttip_tv);
        starttip_tv.setVisibility(View.GONE);

        // The save button gets a fresh record holding only start, end and id; option clicks add
        // their choices to this record, and it is what submitVote sends, so the card's own record
        // with its counts is not changed.
        TogetherVoteInfoImpl tag = new TogetherVoteInfoImpl();
        tag.setStartdate(societyVoteInfoImpl.getStartdate());
        tag.setEnddate(societyVoteInfoImpl.getEnddate());
        tag.setVoteid(societyVoteInfoImpl.getVoteid());
        btnSave.setTag(tag);
        btnSave.setOnClickListener(this);

        // 管理员权限
        if (!hasPower || societyVoteInfoImpl.getIsOver() == 1 || isVoteEnd(societyVoteInfoImpl.getEnddate())) {
            btnFinish.setVisibility(View.GONE);
        } else {
            btnFinish.setVisibility(View.VISIBLE);
            btnFinish.setTag(societyVoteInfoImpl.getVoteid());
            btnFinish.setOnClickListener(this);
        }


        if (societyVoteInfoImpl.getIsOver() == 1 || isVoteEnd(societyVoteInfoImpl.getEnddate())) {
            voteOver.setVisibility(View.VISIBLE);
            overTime.setVisibility(View.VISIBLE);

            String endDate = societyVoteInfoImpl.getEnddate();
            // Keeps the text before the first space, so a date-time end value is shown as its date
            // part only.
            if (endDate != null && endDate != "" && endDate != " ") {
                overTime.setText(endDate.substring(0,
                        endDate.indexOf(" ")));
            } else {
                overTime.setText(" ");
            }

        } else {

            voteOver.setVisibility(View.GONE);
            overTime.setVisibility(View.GONE);
            // Ended votes were handled above, so this shows the not-started tip for a vote outside
            // its window that the user has not voted on.
            if (!isInVoteDate(societyVoteInfoImpl.getStartdate(),
                    societyVoteInfoImpl.getEnddate())
                    && societyVoteInfoImpl.getIsOver() != 1
                    && societyVoteInfoImpl.getIsVoted() != 1) {
                starttip_tv.setVisibility(View.VISIBLE);
                SimpleDateFormat df = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                try {
                    // The start string is parsed with milliseconds and then shown without them; a
                    // parse failure only logs, leaving the tip text unchanged.
                    Date now = df.parse(societyVoteInfoImpl.getStartdate());
                    df.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
                    String tnow = df.format(now);
                    starttip_tv.setText("投票还没有开始，" + "开始日期:" + tnow);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        Log.e("VoteOver",
                "" + societyVoteInfoImpl.getEnddate());
        // Shown as the number of people; the bar maximum below is a separate total summed from the
        // option counts.
        int voteCount = societyVoteInfoImpl.getVotenums();

        tvTitle.setText(String.format("%s", societyVoteInfoImpl.getVotetitle()));

        // The type label is hidden when the enum gives no name, or a blank one.
        String choice = EnumVoteType.getState(
                societyVoteInfoImpl.getVotetype()).getName();
        if (choice != null && choice != "" && choice != " ") {
            radioOrMulti.setVisibility(View.VISIBLE);

            radioOrMulti.setText(EnumVoteType.getState(
                    societyVoteInfoImpl.getVotetype()).getName());

        } else {
            radioOrMulti.setVisibility(View.GONE);
        }
        tvVoteNum.setText(String.format("%s人", voteCount));

        // 单选投票
        if (societyVoteInfoImpl.getVotetype() == VOTE_TYPE_SINGLE) {
            // Both builders receive the sum of all option counts as the bar maximum, for example
            // counts 3 and 1 give a maximum of 4.
            initSingleView(btnSave, singleChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
        } else { // 多选投票
            initMutilView(btnSave, mutilChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
        }

    }

    /**
     * Adds one inflated row per option; in an open vote the radio is wired for selection,
     * otherwise its selector glyph is hidden and a bar shows the option's count out of the total,
     * e.g. 3 of 4.
     */
    private void initSingleView(TextView btnSave, LinearLayout singleChoice, TogetherVoteInfoImpl societyVoteInfoImpl, int voteCount) {
        ArrayList<TogetherVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();

        // A null option list produces no rows.
        if (voteItem != null) {
            float allVoteNum = 0.0F;
            for (TogetherVoteItemInfoImpl item : voteItem) {
                if (!canVote(societyVoteInfoImpl)) {
                    allVoteNum += (float) item.getNums();
                }
            }

            TogetherVoteItemInfoImpl societyVoteItemInfoImpl;
            for (int i = 0; i < voteItem.size(); i++) {

                societyVoteItemInfoImpl = voteItem.get(i);

                View child = View.inflate(context, R.layout.widget_association_vote_single_item, null);
                RadioButton rbSingle = (RadioButton) child.findViewById(R.id.rbSingle);
                rbSingle.setText(societyVoteItemInfoImpl.getItemtitle());
                NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById(R.id.voteProgress);

                if (canVote(societyVoteInfoImpl)) {
                    // The plain tag holds the option id that onCheckedChanged reads back, and the
                    // keyed tags give it the save button and the container.
                    rbSingle.setTag(societyVoteItemInfoImpl.getItemid());
                    rbSingle.setTag(TAG_VIEW, btnSave);
                    rbSingle.setOnCheckedChangeListener(this);
                    rbSingle.setTag(TAG_SINGLE_PARENT, singleChoice);

                    // canVote gives the same answer for every option, so each pass sets the save
                    // button's visibility the same way.
                    btnSave.setVisibility(View.VISIBLE);
                    rbSingle.setButtonDrawable(R.drawable.abc_checkboxbutton2);
                    voteProgress.setVisibility(View.GONE);
                } else {
                    rbSingle.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                    btnSave.setVisibility(View.GONE);

                    int count = societyVoteItemInfoImpl.getNums();
                    voteProgress.setVisibility(View.VISIBLE);
                    // With counts 3 and 1, option 0 gets the first colour and a 3/4 bar and option
                    // 1 the second colour and a 1/4 bar.
                    voteProgress.setReachedBarColor(progressBarColor[i % progressBarColor.length]);
                    voteProgress.setMax(voteCount);
                    voteProgress.setProgress(count);
                }
                singleChoice.addView(child);

                // The list is created on the first option and filled for each radio; each radio
                // sits in its own inflated row, so this list is what lets onCheckedChanged uncheck
                // the others.
                if (singleChoice.getTag(TAG_SINGLE) == null) {
                    ArrayList<RadioButton> radioList = new ArrayList<RadioButton>();
                    singleChoice.setTag(TAG_SINGLE, radioList);
                }
                ((ArrayList<RadioButton>) singleChoice.getTag(TAG_SINGLE)).add(rbSingle);
            }
        }
    }

    /**
     * Same layout rules as the single-choice builder, but with checkboxes and no sibling list,
     * since any number of options may be checked.
     */
    private void initMutilView(TextView btnSave, LinearLayout mutilChoice, TogetherVoteInfoImpl societyVoteInfoImpl, int voteCount) {
        ArrayList<TogetherVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
        if (voteItem == null) {
            return;
        }
        float allVoteNum = 0.0F;
        for (TogetherVoteItemInfoImpl item : voteItem) {
            if (!canVote(societyVoteInfoImpl)) {
                allVoteNum += (float) item.getNums();
            }
        }

        TogetherVoteItemInfoImpl societyVoteItemInfoImpl;
        for (int i = 0; i < voteItem.size(); i++) {
            societyVoteItemInfoImpl = voteItem.get(i);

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
            }
            mutilChoice.addView(child);
        }
    }

    /**
     * Reads the option id from the plain tag, the save button from TAG_VIEW and the selection
     * record from the save button's tag; that record holds the start and end times checked below.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int voteid = (Integer) buttonView.getTag();
        TextView btnSave = (TextView) buttonView.getTag(TAG_VIEW);
        TogetherVoteInfoImpl voteInfo = (TogetherVoteInfoImpl) btnSave.getTag();

        // isVoteBegin returns false when the start string cannot be parsed, so an unparseable
        // start also rejects the change and unchecks the box.
        if (!isVoteBegin(voteInfo.getStartdate())) {
            Toast.makeText(context, "投票还未开始", Toast.LENGTH_SHORT).show();
            buttonView.setChecked(false);
            return;
        }

        if (isVoteEnd(voteInfo.getEnddate())) {
            Toast.makeText(context, "投票已经结束", Toast.LENGTH_SHORT).show();
            buttonView.setChecked(false);
            return;
        }


        ArrayList<TogetherVoteItemInfoImpl> itemList = voteInfo.getVoteItem();
        // The button's layout id tells a checkbox from a radio, so one listener serves both card
        // types.
        switch (buttonView.getId()) {
            // 多选投票
            case R.id.cbMutil:
                if (itemList == null) {
                    itemList = new ArrayList<TogetherVoteItemInfoImpl>();
                    voteInfo.setVoteItem(itemList);
                }

                // A new item carrying only the id is added or removed; List.remove finds the match
                // through the item class's equals, since a new object is passed in.
                TogetherVoteItemInfoImpl voteItem = new TogetherVoteItemInfoImpl();
                voteItem.setItemid(voteid);

                if (isChecked) {
                    voteInfo.getVoteItem().add(voteItem);
                } else {
                    voteInfo.getVoteItem().remove(voteItem);
                }
                break;

            // 单选投票
            case R.id.rbSingle:
                LinearLayout parent = (LinearLayout) buttonView.getTag(TAG_SINGLE_PARENT);
                ArrayList<RadioButton> radioList = (ArrayList<RadioButton>) parent
                        .getTag(TAG_SINGLE);
                // 所有radio重置，防止状态混乱
                for (RadioButton radioButton : radioList) {
                    radioButton.setChecked(false);
                }

                buttonView.setChecked(isChecked);

                // The single-choice selection is always replaced by exactly one item holding the
                // clicked id.
                if (itemList == null) {
                    itemList = new ArrayList<TogetherVoteItemInfoImpl>();
                } else {
                    itemList.clear();
                }
                voteItem = new TogetherVoteItemInfoImpl();
                voteItem.setItemid(voteid);
                itemList.add(voteItem);
                voteInfo.setVoteItem(itemList);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id: finish asks for confirmation, the create button opens the create
        // screen, and save submits the card's selection record.
        switch (v.getId()) {
            case R.id.btnFinish:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("是否结束投票？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 结束投票
                                finishVote((Integer) v.getTag());
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            // Cancelling does nothing beyond closing the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                builder.create().show();
                break;
            case R.id.assocication_create_vote:
                Intent intent = new Intent(context, TogetherCreateVoteActivity.class);
                intent.putExtra("voteThreadId", threadId);
                context.startActivity(intent);
                break;

            case R.id.btnSave:
                submitVote((TogetherVoteInfoImpl) v.getTag());
                break;
        }
    }

    /**
     * An empty or missing selection only shows a prompt; otherwise the selection record is passed
     * with the context to the vote task, which reports to the listener given to setVoteData.
     */
    private void submitVote(TogetherVoteInfoImpl societyVoteInfoImpl) {
        if (societyVoteInfoImpl.getVoteItem() == null
                || societyVoteInfoImpl.getVoteItem().size() == 0) {
            Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show();
        } else {

            if (societyrVoteTask == null && onVoteCompleteListener != null) {
                societyrVoteTask = new TogetherVoteTask(onVoteCompleteListener);
            }
            societyrVoteTask.execute(context, societyVoteInfoImpl);
        }
    }

    /**
     * The end task is created once with the end listener and reused for each finish.
     */
    private void finishVote(int voteId) {
        if (societyVoteEndTask == null) {
            societyVoteEndTask = new TogetherVoteEndTask(onVoteEndCompleteListener);
        }
        societyVoteEndTask.execute(context, voteId);
    }

    /**
     * Sums every option's count; a null or empty option list gives 0, and counts 2, 5 and 0 give
     * 7.
     */
    private int getVoteAllNum(TogetherVoteInfoImpl societyVoteInfoImpl) {
        ArrayList<TogetherVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
        int voteCount = 0;
        if (voteItemList != null) {
            for (TogetherVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
                voteCount += societyVoteItemInfoImpl.getNums();
            }
        }
        return voteCount;
    }

    /**
     * True only when now is strictly after the start; DateFormat.parse reads from the start of the
     * string and ignores trailing text, so seconds in a stored value are dropped, and a parse
     * failure gives false.
     */
    private boolean isVoteBegin(String startTime) {
        Date nowDate = new Date();
        Date startDate;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        boolean bl = false;

        try {
            startDate = df.parse(startTime);
            bl = nowDate.after(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return bl;
    }

    /**
     * Now is formatted and reparsed so it is cut to the minute; a vote ending at 10:30 counts as
     * open through 10:30 and ended from 10:31, and a parse failure counts as not ended.
     */
    private boolean isVoteEnd(String endTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        try {
            String tnow = df.format(new Date());

            Date now = df.parse(tnow);
            Date eDate = df.parse(endTime);

            if (now.getTime() > eDate.getTime()) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Inclusive at both ends at minute precision, so the start minute and the end minute both
     * count as inside; any parse failure gives false.
     */
    private boolean isInVoteDate(String startTime, String endTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        try {
            String tnow = df.format(new Date());

            Date now = df.parse(tnow);
            Date sDate = df.parse(startTime);
            Date eDate = df.parse(endTime);

            if (now.getTime() >= sDate.getTime()
                    && now.getTime() <= eDate.getTime())
                return true;


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Voting needs all three: inside the date window, not flagged over and not already voted by
     * this user.
     */
    private boolean canVote(TogetherVoteInfoImpl societyVoteInfoImpl) {
        return isInVoteDate(societyVoteInfoImpl.getStartdate(), societyVoteInfoImpl.getEnddate()) && (societyVoteInfoImpl.getIsOver() != 1) && (societyVoteInfoImpl.getIsVoted() != 1);
    }

    /**
     * The detector is built in both constructors; onTouchView is set by each card's touch listener
     * just before events are passed on.
     */
    private GestureDetector detector;
    private GestureListener listener;
    private View onTouchView;

    /**
     * On a single tap, reads the record of the card last touched; for a vote not yet started, and
     * only for users with power, it shows a menu with a single edit item at the tap height.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            final TogetherVoteInfoImpl voteInfo = (TogetherVoteInfoImpl) onTouchView.getTag();
            if (!isVoteBegin(voteInfo.getStartdate())
                    && hasPower) {
                // 管理员权限
                List<Integer> ids = new ArrayList<Integer>();
                ids.add(R.id.textview_content_menu_edit);
                BaseContextMenu contextMenu = new ReplyContextMenu(context,
                        R.layout.view_context_reply_menu, ids.toArray(new Integer[]{}));
                contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.textview_content_menu_edit:
                                // Edit opens the create-vote screen with the tapped record as the
                                // "vote_info" extra.
                                Intent i = new Intent(context, TogetherCreateVoteActivity.class);
                                i.putExtra("vote_info", voteInfo);
                                context.startActivity(i);
                                break;
                        }
                    }
                });
                contextMenu.show(onTouchView, (int) e.getY());
            }
            // Returns true whether or not the menu was shown.
            return true;
        }
    }
}
