/*
 * Renders a vertical list of votes in which each vote row shows its title, its type label, the
 * number of voters and one row per option. When the current time falls inside the vote window and
 * the vote is neither over nor already voted, options appear as selectable radio buttons or
 * checkboxes with a save button. Otherwise each option shows a progress bar of its count. Picks
 * are collected into a per-vote object stored on the save button and sent by the vote task. Users
 * with power also get create, end or reopen, and edit controls. setVoteData must run first,
 * because clicks use the listeners and thread id it stores.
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
import com.cms.activity.corporate_club_versign.activity.EveryDayJoinCreateVoteActivity;
import com.cms.activity.corporate_club_versign.tasks.EveryDayJoinVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.EveryDayJoinVoteTask;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.base.widget.NumberProgressBar;
import com.cms.common.Util;
import com.cms.db.model.EveryDayJoinVoteInfoImpl;
import com.cms.db.model.EveryDayJoinVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * 投票内容View
 */
public class UIEveryDayJoinVoteContentView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bar colours are picked per option as index modulo the array length, so with three entries
     * option 3 reuses entry 0.
     */
    public static int[] progressBarColor = new int[]{
            Color.parseColor("#5ABEF0"),
            Color.parseColor("#5ABEF0"),
            Color.parseColor("#5ABEF0")
    };
    /**
     * Compared with getVotetype to choose the radio-button layout; every other type value falls to
     * the checkbox layout.
     */
    private final int VOTE_TYPE_SINGLE = 1;
    private Context context;
    private final int VOTE_TYPE_MUTIL = 2;
    /**
     * These three resource ids serve as keys for View.setTag(int, Object). TAG_VIEW holds the save
     * button on each option, TAG_SINGLE holds the radio list on the single-choice container, and
     * TAG_SINGLE_PARENT holds that container on each radio button.
     */
    private final int TAG_VIEW;
    private final int TAG_SINGLE;
    private final int TAG_SINGLE_PARENT;
    /**
     * Stored by setVoteData and handed to the tasks when they are first created.
     */
    private EveryDayJoinVoteTask.OnVoteCompleteListener onVoteCompleteListener;
    private EveryDayJoinVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
    /**
     * Created lazily on first submit or end, then reused for later calls.
     */
    private EveryDayJoinVoteTask societyrVoteTask;
    private EveryDayJoinVoteEndTask societyVoteEndTask;
    /**
     * Sent to the create-vote screen as the "voteThreadId" extra.
     */
    private int threadId;
    /**
     * Decides whether the create, end and edit controls are offered.
     */
    private boolean hasPower;

    /**
     * Each vote row's touch listener stores the touched row in onTouchView before feeding the
     * detector, so GestureListener can read that row's tag on a tap.
     */
    private GestureDetector detector;
    private GestureListener listener;
    private View onTouchView;

    /**
     * Both constructors set the same tag keys and detector, so views built in code and views
     * inflated from XML behave the same.
     */
    public UIEveryDayJoinVoteContentView(Context context) {
        super(context);
        this.context = context;
        TAG_VIEW = R.id.society_vote_view;
        TAG_SINGLE = R.id.society_vote_single_view;
        TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
        listener = new GestureListener();
        detector = new GestureDetector(context, listener);
    }

    public UIEveryDayJoinVoteContentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        TAG_VIEW = R.id.society_vote_view;
        TAG_SINGLE = R.id.society_vote_single_view;
        TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
        listener = new GestureListener();
        detector = new GestureDetector(context, listener);
    }

    // 设置投票数据
    public void setVoteData(boolean hasPower, ArrayList<EveryDayJoinVoteInfoImpl> voteList, int threadId, EveryDayJoinVoteTask.OnVoteCompleteListener onVoteCompleteListener, EveryDayJoinVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener) {
        // Clearing first makes repeated calls replace the list instead of appending to it. The
        // create button is added before the votes so it sits at the top.
        removeAllViews();
        this.hasPower = hasPower;
        if (hasPower) {
            TextView buttonChild = createTextView();
            addView(buttonChild);
        }
        this.onVoteCompleteListener = onVoteCompleteListener;
        this.onVoteEndCompleteListener = onVoteEndCompleteListener;
        this.threadId = threadId;
        // Numbers start at 1 and rise once per vote in list order; an empty list leaves only the
        // optional create button.
        int number = 1;
        for (EveryDayJoinVoteInfoImpl societyVoteInfoImpl : voteList) {
            addVote(societyVoteInfoImpl, number++);
        }
    }

    /**
     * Builds the create-vote button. Its id routes clicks to the first case of onClick; the margin
     * is converted from dp, while the padding is in raw pixels.
     */
    private TextView createTextView() {
        TextView tv = new TextView(context);
        tv.setText("发起投票");
        tv.setBackgroundResource(R.drawable.button_selector);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Util.dp2Pixel(context, 60), 0, 0, 0);
        tv.setLayoutParams(params);
        tv.setPadding(16, 12, 16, 12);
        tv.setId(R.id.assocication_create_vote);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setOnClickListener(this);
        // This changes the padding of the whole container, not of the button, and it happens only
        // when the button is created.
        this.setPadding(0, 0, 0, 10);
        return tv;
    }

    // 添加投票
    public void addVote(EveryDayJoinVoteInfoImpl societyVoteInfoImpl, int number) {
        // The vote object is kept as the row's tag because GestureListener reads it back from
        // onTouchView on a tap.
        View voteView = View.inflate(context, R.layout.widget_society_vote_items, null);
        addView(voteView);
        voteView.setTag(societyVoteInfoImpl);
        // Returning true claims the touch, so the later events of the same gesture also reach this
        // listener and the detector can recognise a single tap.
        voteView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchView = v;
                detector.onTouchEvent(event);
                return true;
            }
        });
        initVoteView(voteView, societyVoteInfoImpl, number);
    }

    /**
     * Decides from the vote's state which buttons, labels and option widgets show, then hands the
     * options to the single or multi builder.
     */
    private void initVoteView(View v, final EveryDayJoinVoteInfoImpl societyVoteInfoImpl, int number) {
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
        TextView starttip_tv = (TextView) v.findViewById(R.id.starttip_tv);//投票还没有开始时的提示，免得用户错误操作。
        starttip_tv.setVisibility(View.GONE);
        // The save button gets a fresh object holding only the start, end and id. The user's picks
        // accumulate in its item list, so a submit carries just the chosen item ids and not the
        // loaded options with their counts.
        EveryDayJoinVoteInfoImpl tag = new EveryDayJoinVoteInfoImpl();
        tag.setStartdate(societyVoteInfoImpl.getStartdate());
        tag.setEnddate(societyVoteInfoImpl.getEnddate());
        tag.setVoteid(societyVoteInfoImpl.getVoteid());
        btnSave.setTag(tag);
        btnSave.setOnClickListener(this);
        // The end button shows only for power users while the vote is not flagged over (isOver 1)
        // and the current minute is not past its end.
        if (hasPower && (societyVoteInfoImpl.getIsOver() != 1 && !isVoteEnd(societyVoteInfoImpl.getEnddate()))) {
            btnFinish.setVisibility(View.VISIBLE);
            btnFinish.setTag(societyVoteInfoImpl.getVoteid());
            btnFinish.setOnClickListener(this);
        } else {
            btnFinish.setVisibility(View.GONE);
        }
        // A restart flag of 1 overrides the branch above, even without power. It relabels the
        // button and stores 1 under the R.id.btnFinish key, which onClick reads to choose reopen
        // over end.
        if (societyVoteInfoImpl.isshowrestart == 1) {
            btnFinish.setText("再次开启");
            btnFinish.setVisibility(View.VISIBLE);
            btnFinish.setTag(societyVoteInfoImpl.getVoteid());
            btnFinish.setTag(R.id.btnFinish, 1);
            btnFinish.setOnClickListener(this);
        }

        // A vote counts as closed when it is flagged over or its end time has passed; only then
        // are the closed label and end date shown.
        if (societyVoteInfoImpl.getIsOver() == 1 || isVoteEnd(societyVoteInfoImpl.getEnddate())) {
            voteOver.setVisibility(View.VISIBLE);
            overTime.setVisibility(View.VISIBLE);
            //处理时间显示问题
            String endDate = societyVoteInfoImpl.getEnddate();
            if (endDate != null && !"".equals(endDate) && !" ".equals(endDate)) {
                // Keeps the text before the first space, so an end value shaped "yyyy-MM-dd HH:mm"
                // shows just its "yyyy-MM-dd" part.
                overTime.setText(endDate.substring(0, endDate.indexOf(" ")));
            } else {
                overTime.setText(" ");
            }
        } else {
            voteOver.setVisibility(View.GONE);
            overTime.setVisibility(View.GONE);

            //投票还没有开始，免得用户错误操作。
            if (!isInVoteDate(societyVoteInfoImpl.getStartdate(), societyVoteInfoImpl.getEnddate()) && (societyVoteInfoImpl.getIsOver() != 1) && (societyVoteInfoImpl.getIsVoted() != 1)) {
                starttip_tv.setVisibility(View.VISIBLE);
                // The start text gets a time only when it carries milliseconds in this pattern.
                // Otherwise the exception is printed and the tip keeps the text from its layout
                // while still visible.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                try {
                    Date now = df.parse(societyVoteInfoImpl.getStartdate());
                    df.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
                    String tnow = df.format(now);
                    starttip_tv.setText("投票还没有开始，开始日期:" + tnow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("VoteOver", societyVoteInfoImpl.getEnddate() + "");
        // This voter count is what the label shows, while the bars are scaled by getVoteAllNum,
        // the sum of option counts. In multi-choice votes one voter can add to several options, so
        // the two numbers can differ.
        int voteCount = societyVoteInfoImpl.getVotenums();

        tvTitle.setText(String.format("%s", societyVoteInfoImpl.getVotetitle()));
        // 判断是否有投票类型
        String choice = EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName();
        if (choice != null && choice != "" && choice != " ") {
            radioOrMulti.setVisibility(View.VISIBLE);
            String ceshi = EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName();
            radioOrMulti.setText(String.format("(%s)", ceshi));
        } else {
            radioOrMulti.setVisibility(View.GONE);
        }

        tvVoteNum.setText(String.format("已有%s人投票", voteCount));
        // Both builders receive the sum of option counts, which becomes the maximum of every
        // progress bar.
        if (societyVoteInfoImpl.getVotetype() == VOTE_TYPE_SINGLE) {// 单选
            initSingleView(btnSave, singleChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
        } else { // 多选
            initMutilView(btnSave, mutilChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
        }
    }

    // 初始化单选投票View
    private void initSingleView(TextView btnSave, LinearLayout singleChoice, EveryDayJoinVoteInfoImpl societyVoteInfoImpl, int voteCount) {
        // A null option list adds no rows and leaves the save button at its layout visibility.
        ArrayList<EveryDayJoinVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
        if (voteItem != null) {
            float allVoteNum = 0;
            for (EveryDayJoinVoteItemInfoImpl societyVoteItemInfoImpl : voteItem) {
                if (!canVote(societyVoteInfoImpl)) {
                    allVoteNum += societyVoteItemInfoImpl.getNums();
                }
            }
            // Each option is inflated into its own row. Votable radios carry the item id (read
            // back as an Integer), the save button and the container. Closed ones hide the
            // indicator with a transparent drawable and show a bar; for example, counts 3 and 1
            // give a maximum of 4, with bars at 3/4 and 1/4.
            for (int i = 0; i < voteItem.size(); i++) {
                EveryDayJoinVoteItemInfoImpl societyVoteItemInfoImpl = voteItem.get(i);
                View child = View.inflate(context, R.layout.widget_association_vote_single_items, null);
                RadioButton rbSingle = (RadioButton) child.findViewById(R.id.rbSingle);
                rbSingle.setText(societyVoteItemInfoImpl.getItemtitle());
                NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById(R.id.voteProgress);
                if (canVote(societyVoteInfoImpl)) {
                    rbSingle.setTag(societyVoteItemInfoImpl.getItemid());
                    rbSingle.setTag(TAG_VIEW, btnSave);
                    rbSingle.setOnCheckedChangeListener(this);
                    rbSingle.setTag(TAG_SINGLE_PARENT, singleChoice);
                    // canVote depends only on the vote, so every option sets the save button to
                    // the same visibility.
                    btnSave.setVisibility(View.VISIBLE);
                    rbSingle.setButtonDrawable(R.drawable.abc_checkboxbutton2);
                    voteProgress.setVisibility(View.GONE);
                } else {
                    rbSingle.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                    btnSave.setVisibility(View.GONE);
                    int count = societyVoteItemInfoImpl.getNums();
                    voteProgress.setVisibility(View.VISIBLE);
                    voteProgress.setReachedBarColor(progressBarColor[i % progressBarColor.length]);
                    voteProgress.setMax(voteCount);
                    voteProgress.setProgress(count);
                }
                singleChoice.addView(child);
                // The radios sit in separate inflated rows rather than one RadioGroup, so the
                // container keeps a list of all of them. onCheckedChanged uses that list to
                // uncheck the others.
                if (singleChoice.getTag(TAG_SINGLE) == null) {
                    ArrayList<RadioButton> radioList = new ArrayList<>();
                    singleChoice.setTag(TAG_SINGLE, radioList);
                }
                ((ArrayList<RadioButton>) singleChoice.getTag(TAG_SINGLE)).add(rbSingle);
            }
        }
    }

    // 初始化多选投票View
    private void initMutilView(TextView btnSave, LinearLayout mutilChoice, EveryDayJoinVoteInfoImpl societyVoteInfoImpl, int voteCount) {
        // Mirrors the single-choice builder, but checkboxes need no sibling list because several
        // may be checked at once.
        ArrayList<EveryDayJoinVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
        if (voteItem == null) {
            return;
        }
        float allVoteNum = 0;
        for (EveryDayJoinVoteItemInfoImpl societyVoteItemInfoImpl : voteItem) {
            if (!canVote(societyVoteInfoImpl)) {
                allVoteNum += societyVoteItemInfoImpl.getNums();
            }
        }
        // Checkboxes carry the item id and the save button only, since the multi-choice branch of
        // onCheckedChanged never looks at siblings.
        for (int i = 0; i < voteItem.size(); i++) {
            EveryDayJoinVoteItemInfoImpl societyVoteItemInfoImpl = voteItem.get(i);
            View child = View.inflate(context, R.layout.widget_association_vote_mutil_items, null);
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The untagged tag is the option's item id, not a vote id. The save button's tag is the
        // per-vote copy made in initVoteView, and it collects the picks.
        int voteid = (Integer) buttonView.getTag();
        TextView btnSave = (TextView) buttonView.getTag(TAG_VIEW);
        EveryDayJoinVoteInfoImpl voteInfo = (EveryDayJoinVoteInfoImpl) btnSave.getTag();
        // isVoteBegin needs the current time to be strictly after the start, and an unparsable
        // start counts as not begun. Either failed check unchecks the option and shows a toast.
        if (!isVoteBegin(voteInfo.getStartdate())) {
            Toast.makeText(context, "投票还未开始", Toast.LENGTH_SHORT).show();
            buttonView.setChecked(false);
        } else if (isVoteEnd(voteInfo.getEnddate())) {
            Toast.makeText(context, "投票已经结束", Toast.LENGTH_SHORT).show();
            buttonView.setChecked(false);
        } else {
            ArrayList<EveryDayJoinVoteItemInfoImpl> itemList = voteInfo.getVoteItem();
            switch (buttonView.getId()) {
                // Each check adds an entry holding only the item id, and each uncheck removes one.
                // The list is created and attached to the vote on first use.
                case R.id.cbMutil:
                    if (itemList == null) {
                        itemList = new ArrayList<>();
                        voteInfo.setVoteItem(itemList);
                    }
                    // remove gets a new instance, so it matches the earlier entry only through the
                    // item class's equals.
                    EveryDayJoinVoteItemInfoImpl voteItem = new EveryDayJoinVoteItemInfoImpl();
                    voteItem.setItemid(voteid);
                    if (isChecked) {
                        voteInfo.getVoteItem().add(voteItem);
                    } else {
                        voteInfo.getVoteItem().remove(voteItem);
                    }
                    break;
                // CompoundButton suppresses nested listener calls on the button whose listener is
                // already running. So unchecking and rechecking buttonView fires nothing more
                // here, while a previously checked sibling runs this method once with false.
                case R.id.rbSingle:
                    ArrayList<RadioButton> radioList = (ArrayList<RadioButton>) ((LinearLayout) buttonView.getTag(TAG_SINGLE_PARENT)).getTag(TAG_SINGLE);
                    for (RadioButton radioButton : radioList) {
                        radioButton.setChecked(false);
                    }
                    // The list is cleared after any sibling's call has run and then holds only
                    // this button's item id. setVoteItem attaches a newly created list.
                    buttonView.setChecked(isChecked);
                    if (itemList == null) {
                        itemList = new ArrayList<>();
                    } else {
                        itemList.clear();
                    }
                    voteItem = new EveryDayJoinVoteItemInfoImpl();
                    voteItem.setItemid(voteid);
                    itemList.add(voteItem);
                    voteInfo.setVoteItem(itemList);
                    break;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Routes clicks by view id: the create button opens the create screen with the thread id,
        // the end button asks for confirmation, and the save button submits.
        switch (v.getId()) {
            case R.id.assocication_create_vote:
                Intent intent = new Intent(context, EveryDayJoinCreateVoteActivity.class);
                intent.putExtra("voteThreadId", threadId);
                context.startActivity(intent);
                break;
            // The plain tag is the vote id, and the keyed tag is set only for reopen. Confirming
            // calls finishVote with 1 to reopen or 0 to end; cancel does nothing.
            case R.id.btnFinish:
                Object o = v.getTag(R.id.btnFinish);
                if (o != null && (Integer) o > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("确定要重新打开本次投票吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishVote((Integer) v.getTag(), 1);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("是否结束投票？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishVote((Integer) v.getTag(), 0);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();

                }
                break;
            // The save button's tag is the per-vote copy holding the id, the dates and the picked
            // items.
            case R.id.btnSave:
                submitVote((EveryDayJoinVoteInfoImpl) v.getTag());
                break;
        }
    }

    // 提交投票
    private void submitVote(EveryDayJoinVoteInfoImpl societyVoteInfoImpl) {
        // A missing or empty pick list only shows a toast, and nothing is sent.
        if (societyVoteInfoImpl.getVoteItem() == null || societyVoteInfoImpl.getVoteItem().size() == 0) {
            Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show();
        } else {
            // The task is built once, and only when a completion listener was supplied, then
            // reused for each submit.
            if (societyrVoteTask == null && onVoteCompleteListener != null) {
                societyrVoteTask = new EveryDayJoinVoteTask(onVoteCompleteListener);
            }
            societyrVoteTask.execute(context, societyVoteInfoImpl);
        }
    }

    // 结束或重新开启投票
    private void finishVote(int voteId, int isshowrestart) {
        // The end task is built on first use with the stored listener, then reused.
        if (societyVoteEndTask == null) {
            societyVoteEndTask = new EveryDayJoinVoteEndTask(onVoteEndCompleteListener);
        }
        // The mode is written into the task before execute, so the task sees 1 for reopen or 0 for
        // end.
        societyVoteEndTask.isshowrestart = isshowrestart;
        societyVoteEndTask.execute(context, voteId);
    }

    // 获取投票数量
    private int getVoteAllNum(EveryDayJoinVoteInfoImpl societyVoteInfoImpl) {
        // Sums the option counts, with null treated as no options: counts 2, 5 and 0 give 7.
        int voteNum = 0;
        ArrayList<EveryDayJoinVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
        if (voteItemList != null) {
            for (EveryDayJoinVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
                voteNum += societyVoteItemInfoImpl.getNums();
            }
        }
        return voteNum;
    }

    // 验证投票是否开始
    private boolean isVoteBegin(String startTime) {
        // DateFormat.parse(String) may stop before the end of the text, so a start string with
        // seconds or milliseconds still parses here to the minute.
        Date nowDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            // An unparsable start falls through to false and is treated as not begun. The edit
            // menu relies on this too.
            Date startDate = df.parse(startTime);
            return nowDate.after(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 验证投票是否结束
    private boolean isVoteEnd(String endTime) {
        // Both now and end are reduced to whole minutes. With an end of 18:00, the vote is still
        // open at 18:00:59 and ended from 18:01; an unparsable end counts as not ended.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());//设置日期格式
        try {
            // Formatting and re-parsing drops the seconds and milliseconds from the current time.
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

    // 验证投票时间
    private boolean isInVoteDate(String startTime, String endTime) {
        // The window includes both bounds at minute precision. With a start of 09:00 and an end of
        // 18:00, both 09:00 and 18:00 are inside and 18:01 is outside; an unparsable date gives
        // false.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());//设置日期格式

        try {
            String tnow = df.format(new Date());
            Date now = df.parse(tnow);
            Date sDate = df.parse(startTime);
            Date eDate = df.parse(endTime);
            // Both comparisons are inclusive, unlike isVoteBegin, which needs now to be strictly
            // after the start.
            if ((now.getTime() >= sDate.getTime()) && (now.getTime() <= eDate.getTime())) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Voting needs all three conditions: inside the window, not flagged over, and not already
     * voted by this user.
     */
    private boolean canVote(EveryDayJoinVoteInfoImpl societyVoteInfoImpl) {
        return isInVoteDate(societyVoteInfoImpl.getStartdate(), societyVoteInfoImpl.getEnddate()) && societyVoteInfoImpl.getIsOver() != 1 && societyVoteInfoImpl.getIsVoted() != 1;
    }

    /**
     * Turns a single tap on a vote row into an edit menu, which is offered only for votes that
     * have not begun and only to power users.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            // onTouchView was set by the row's touch listener just before the event reached the
            // detector, so it names the tapped row.
            final EveryDayJoinVoteInfoImpl voteInfo = (EveryDayJoinVoteInfoImpl) onTouchView.getTag();
            // The menu holds only the edit item, placed at the tap's y position. Choosing it opens
            // the create screen with the vote passed as "vote_info". The tap is reported as
            // handled either way.
            if (!isVoteBegin(voteInfo.getStartdate()) && hasPower) {
                List<Integer> ids = new ArrayList<>();
                ids.add(R.id.textview_content_menu_edit);
                BaseContextMenu contextMenu = new ReplyContextMenu(context, R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
                contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.textview_content_menu_edit) {
                            Intent i = new Intent(context, EveryDayJoinCreateVoteActivity.class);
                            i.putExtra("vote_info", voteInfo);
                            context.startActivity(i);
                        }
                    }
                });
                contextMenu.show(onTouchView, (int) e.getY());
            }
            return true;
        }
    }
}
