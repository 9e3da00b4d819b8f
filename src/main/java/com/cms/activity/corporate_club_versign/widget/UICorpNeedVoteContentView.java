/*
 * Renders a list of club votes as a vertical stack of item views, and lets the user pick options
 * and submit, or lets a manager end a vote or open the create and edit screens. setVoteData clears
 * the layout, records the manager flag, listeners and thread id, and inflates one view per vote
 * through addVote and initVoteView. Each option button carries tags pointing to its save button,
 * and that button carries a small vote copy in which onCheckedChanged collects the chosen item ids
 * until submitVote sends them. Date checks parse the start and end strings to the minute and
 * decide whether options are selectable or shown as result bars.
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
import com.cms.activity.corporate_club_versign.activity.CorpNeedCreateVoteActivity;
import com.cms.activity.corporate_club_versign.tasks.CorpNeedVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.CorpNeedVoteTask;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.base.widget.NumberProgressBar;
import com.cms.common.Util;
import com.cms.db.model.CorpNeedVoteInfoImpl;
import com.cms.db.model.CorpNeedVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 联谊会投票控件
 */
public class UICorpNeedVoteContentView extends LinearLayout implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Used for inflating, toasts, dialogs and starting the create-vote activity, so it must be
     * able to start activities.
     */
    private Context context;
    //进度条颜色
    public static int[] progressBarColor = new int[]{Color.parseColor("#cd7556"), Color.parseColor("#84a731"), Color.parseColor("#5680d6")};
    //投票标签key
    private final int TAG_VIEW;
    /**
     * Key under which a single-choice layout stores the list of its radio buttons.
     */
    private final int TAG_SINGLE;
    /**
     * Key under which a radio button stores its single-choice layout, so a check can reach its
     * siblings.
     */
    private final int TAG_SINGLE_PARENT;
    //单选
    private final int VOTE_TYPE_SINGLE = 1;
    //多选
    private final int VOTE_TYPE_MUTIL = 2;
    //是否具有结束投票,创建投票的权利
    private boolean hasPower;
    /**
     * Passed to the create-vote screen when the manager taps the create button.
     */
    private int threadId;
    /**
     * Given to the vote task built lazily in submitVote; if it is null at that point no task is
     * created.
     */
    private CorpNeedVoteTask.OnVoteCompleteListener onVoteCompleteListener;
    /**
     * Given to the end-vote task built lazily in finishVote.
     */
    private CorpNeedVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
    // 对投票项点击事件
    private GestureDetector detector;
    /**
     * Set by each vote view's touch listener right before the event goes to the detector, so the
     * gesture callback knows which vote was tapped.
     */
    private GestureListener listener;
    private View onTouchView;

    /**
     * Both constructors set the same tag keys and gesture detector; any new constructor must do
     * the same or tags and taps will not work.
     */
    public UICorpNeedVoteContentView(Context context) {
        super(context);
        this.context = context;
        TAG_VIEW = R.id.society_vote_view;
        TAG_SINGLE = R.id.society_vote_single_view;
        TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
        listener = new GestureListener();
        detector = new GestureDetector(context, listener);
    }

    public UICorpNeedVoteContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TAG_VIEW = R.id.society_vote_view;
        TAG_SINGLE = R.id.society_vote_single_view;
        TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
        listener = new GestureListener();
        detector = new GestureDetector(context, listener);
    }

    /**
     * On a single tap, reads the full vote info tagged on the touched view and offers an edit menu
     * only to a manager while the vote has not started yet.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            final CorpNeedVoteInfoImpl voteInfo = (CorpNeedVoteInfoImpl) onTouchView.getTag();
            // 有权限且投票尚未开始时弹出编辑
            if (!isVoteBegin(voteInfo.getStartdate()) && hasPower) {
                List<Integer> ids = new ArrayList();
                ids.add(R.id.textview_content_menu_edit);
                // The menu holds one entry, edit, whose click opens the create-vote screen with
                // this vote passed as "vote_info".
                BaseContextMenu contextMenu = new ReplyContextMenu(context, R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
                contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.textview_content_menu_edit) {
                            Intent i = new Intent(context, CorpNeedCreateVoteActivity.class);
                            i.putExtra("vote_info", voteInfo);
                            context.startActivity(i);
                        }
                    }
                });
                // The menu is anchored to the tapped vote view at the tap's vertical position.
                contextMenu.show(onTouchView, (int) e.getY());
            }
            // Always consumes the tap, whether or not a menu was shown.
            return true;
        }
    }

    /**
     * Rebuilds the whole widget: old views go, the manager flag is set before any vote view is
     * built because initVoteView and the tap handler read it, then votes are added in list order
     * numbered from 1.
     */
    public void setVoteData(boolean isManager, ArrayList<CorpNeedVoteInfoImpl> societyVoteList, int threadId,
                            CorpNeedVoteTask.OnVoteCompleteListener onVoteCompleteListener,
                            CorpNeedVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener) {
        this.removeAllViews();
        hasPower = isManager;

        if (isManager) {
            // Managers get a create-vote button as the first child, above all vote views.
            TextView buttonChild = createTextView();
            addView(buttonChild);
        }

        this.onVoteCompleteListener = onVoteCompleteListener;
        this.onVoteEndCompleteListener = onVoteEndCompleteListener;
        this.threadId = threadId;
        int number = 1;

        for (CorpNeedVoteInfoImpl societyVoteInfoImpl : societyVoteList) {
            addVote(societyVoteInfoImpl, number++);
        }
    }

    /**
     * 创建btn 按钮
     */
    private TextView createTextView() {
        // Builds the manager's create button; its id routes its click to the create case in
        // onClick.
        TextView tv = new TextView(context);
        tv.setText("发起投票");
        tv.setBackgroundResource(R.drawable.button_selector);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(Util.dp2Pixel(context, 60), 0, 0, 0);
        tv.setLayoutParams(params);
        tv.setPadding(16, 12, 16, 12);
        tv.setId(R.id.assocication_create_vote);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setOnClickListener(this);
        // Also gives the whole widget a bottom padding as a side effect of creating the button.
        this.setPadding(0, 0, 0, 10);
        return tv;
    }

    /**
     * Inflates one vote view, tags it with the full vote info for the tap handler, and fills it.
     */
    public void addVote(CorpNeedVoteInfoImpl societyVoteInfoImpl, int number) {
        View voteView = View.inflate(context, R.layout.widget_society_vote_item, null);
        addView(voteView);
        voteView.setTag(societyVoteInfoImpl);
        voteView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener returns true, so this view consumes every touch and only the
                // gesture detector reacts to it.
                onTouchView = v;
                detector.onTouchEvent(event);
                return true;
            }
        });
        initVoteView(voteView, societyVoteInfoImpl, number);
    }

    /**
     * 初始化投票项
     */
    private void initVoteView(View v, CorpNeedVoteInfoImpl societyVoteInfoImpl, int number) {
        // Fills one vote view: visibility of the finish button, ended mark, end date and start tip
        // depends on the over flag and the current time, then the options are built as radios or
        // checkboxes.
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);//投票标题
        TextView radioOrMulti = (TextView) v.findViewById(R.id.radioOrMulti);//单选或多选标识
        TextView tvVoteNum = (TextView) v.findViewById(R.id.tvVoteNum);//投票人数
        TextView btnSave = (TextView) v.findViewById(R.id.btnSave);//提交按钮
        TextView btnFinish = (TextView) v.findViewById(R.id.btnFinish);//结束投票按钮
        LinearLayout mutilChoice = (LinearLayout) v.findViewById(R.id.mutilChoice);//多选
        LinearLayout singleChoice = (LinearLayout) v.findViewById(R.id.singleChoice);//单选
        TextView view = (TextView) v.findViewById(R.id.voteisend_tv);//图标
        TextView voteOver = (TextView) v.findViewById(R.id.voteOver);//已结束图标
        TextView overTime = (TextView) v.findViewById(R.id.overTime);//截止日期
        TextView starttip_tv = (TextView) v.findViewById(R.id.starttip_tv);//投票开始时间

        starttip_tv.setVisibility(View.GONE);
        // The save button gets a copy holding only start, end and vote id; onCheckedChanged stores
        // the user's picks in this copy, so they stay apart from the counts in the original info.
        CorpNeedVoteInfoImpl tag = new CorpNeedVoteInfoImpl();
        tag.setStartdate(societyVoteInfoImpl.getStartdate());
        tag.setEnddate(societyVoteInfoImpl.getEnddate());
        tag.setVoteid(societyVoteInfoImpl.getVoteid());

        btnSave.setTag(tag);
        btnSave.setOnClickListener(this);

        // The finish button shows only for a manager while the vote is neither flagged over nor
        // past its end minute; its tag is the vote id read back by finishVote.
        if (hasPower && societyVoteInfoImpl.getIsOver() != 1 && !isVoteEnd(societyVoteInfoImpl.getEnddate())) {
            btnFinish.setVisibility(View.VISIBLE);
            btnFinish.setTag(societyVoteInfoImpl.getVoteid());
            btnFinish.setOnClickListener(this);
        } else {
            btnFinish.setVisibility(View.GONE);
        }

        // A vote counts as finished when flagged over or when the current minute is past its end;
        // otherwise the ended mark and end date are hidden.
        if (societyVoteInfoImpl.getIsOver() != 1 && !isVoteEnd(societyVoteInfoImpl.getEnddate())) {
            voteOver.setVisibility(View.GONE);
            overTime.setVisibility(View.GONE);
            // Outside the voting window, not over and not yet voted, which given the branch above
            // covers a vote that has not begun, a start tip is shown.
            if (!isInVoteDate(societyVoteInfoImpl.getStartdate(),
                    societyVoteInfoImpl.getEnddate()) && societyVoteInfoImpl.getIsOver() != 1 &&
                    societyVoteInfoImpl.getIsVoted() != 1) {
                starttip_tv.setVisibility(View.VISIBLE);
                // Start dates are parsed with milliseconds and shown without them; on a parse
                // error the tip stays visible with no text.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                try {
                    java.util.Date now = df.parse(societyVoteInfoImpl.getStartdate());
                    df.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
                    String tnow = df.format(now);
                    starttip_tv.setText("投票还没有开始，开始日期:" + tnow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            voteOver.setVisibility(View.VISIBLE);
            overTime.setVisibility(View.VISIBLE);
            String endDate = societyVoteInfoImpl.getEnddate();
            if (endDate != null && !"".equals(endDate) && !" ".equals(endDate)) {
                // Shows only the part before the first space, so a value shaped "yyyy-MM-dd HH:mm"
                // shows as its date; the value must contain a space.
                overTime.setText(endDate.substring(0, endDate.indexOf(" ")));
            } else {
                overTime.setText(" ");
            }
        }
        Log.e("VoteOver", "" + societyVoteInfoImpl.getEnddate());
        int voteCount = societyVoteInfoImpl.getVotenums();
        tvTitle.setText(String.format("%s", societyVoteInfoImpl.getVotetitle()));
        // The label the enum gives for the vote type is shown as the single or multiple tag, and
        // hidden when empty.
        String choice = EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName();
        if (choice != null && choice != "" && choice != " ") {
            radioOrMulti.setVisibility(View.VISIBLE);
            radioOrMulti.setText(EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName());
        } else {
            radioOrMulti.setVisibility(View.GONE);
        }
        tvVoteNum.setText(String.format("%s人", voteCount));

        /** 初始化选项 */
        if (societyVoteInfoImpl.getVotetype() == VOTE_TYPE_SINGLE) {
            //单选
            initSingleView(btnSave, singleChoice, societyVoteInfoImpl,
                    getVoteAllNum(societyVoteInfoImpl));
        } else {
            // Any vote type other than 1, including 2, is drawn as checkboxes.
            initMutilView(btnSave, mutilChoice, societyVoteInfoImpl,
                    getVoteAllNum(societyVoteInfoImpl));
        }
    }

    /**
     * Builds one radio button per option; while the user can vote, each radio is wired for
     * selection and the save button shows, otherwise the radio loses its indicator and a bar shows
     * the option's share.
     */
    private void initSingleView(TextView btnSave, LinearLayout singleChoice, CorpNeedVoteInfoImpl societyVoteInfoImpl,
                                int voteCount) {
        ArrayList<CorpNeedVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
        if (voteItem != null) {
            float allVoteNum = 0;
            for (CorpNeedVoteItemInfoImpl societyVoteItemInfoImpl : voteItem) {
                //未投票统计总结果
                if (!canVote(societyVoteInfoImpl)) {
                    allVoteNum += societyVoteItemInfoImpl.getNums();
                }
            }
            // Bar maximum is the sum of all option counts from getVoteAllNum: counts 3, 5 and 2
            // give a maximum of 10, and the second option's bar fills 5 of 10.
            for (int i = 0; i < voteItem.size(); i++) {
                CorpNeedVoteItemInfoImpl societyVoteItemInfoImpl = voteItem.get(i);
                View child = View.inflate(context, R.layout.widget_association_vote_single_item, null);
                RadioButton rbSingle = (RadioButton) child.findViewById(R.id.rbSingle);
                rbSingle.setText(societyVoteItemInfoImpl.getItemtitle());
                NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById(R.id.voteProgress);
        /* 当前时间在投票有效期内且未投票 */
                if (canVote(societyVoteInfoImpl)) {
                    // The plain tag holds the option's item id; onCheckedChanged reads it back as
                    // an Integer.
                    rbSingle.setTag(societyVoteItemInfoImpl.getItemid());
                    rbSingle.setTag(TAG_VIEW, btnSave);
                    rbSingle.setOnCheckedChangeListener(this);
                    rbSingle.setTag(TAG_SINGLE_PARENT, singleChoice);
                    btnSave.setVisibility(VISIBLE);
                    rbSingle
                            .setButtonDrawable(R.drawable.abc_checkboxbutton2);
                    voteProgress.setVisibility(View.GONE);
                } else {
                    rbSingle.setButtonDrawable(getResources().getDrawable(
                            android.R.color.transparent));
                    btnSave.setVisibility(View.GONE);
                    int count = societyVoteItemInfoImpl.getNums();
                    voteProgress.setVisibility(View.VISIBLE);
                    voteProgress.setReachedBarColor(progressBarColor[i % progressBarColor.length]);
                    voteProgress.setMax(voteCount);
                    voteProgress.setProgress(count);
                }
                singleChoice.addView(child);
                // The radio list is created on the first option and each radio is appended, so the
                // layout ends up holding all radios of this vote for the mutual exclusion in
                // onCheckedChanged.
                if (singleChoice.getTag(TAG_SINGLE) == null) {
                    ArrayList<RadioButton> radioList = new ArrayList<RadioButton>();
                    singleChoice.setTag(TAG_SINGLE, radioList);
                }
                ((ArrayList<RadioButton>) singleChoice.getTag(TAG_SINGLE))
                        .add(rbSingle);
            }
        }
    }

    /**
     * Same as the single-choice builder but with checkboxes; no sibling list is kept because
     * several options may be chosen together.
     */
    private void initMutilView(TextView btnSave, LinearLayout mutilChoice, CorpNeedVoteInfoImpl societyVoteInfoImpl,
                               int voteCount) {
        ArrayList<CorpNeedVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
        if (voteItem == null) {
            return;
        }
        float allVoteNum = 0;
        for (CorpNeedVoteItemInfoImpl societyVoteItemInfoImpl : voteItem) {
            //未投票统计总结果
            if (!canVote(societyVoteInfoImpl)) {
                allVoteNum += societyVoteItemInfoImpl.getNums();
            }
        }
        for (int i = 0; i < voteItem.size(); i++) {
            CorpNeedVoteItemInfoImpl societyVoteItemInfoImpl = voteItem.get(i);
            View child = View.inflate(context, R.layout.widget_association_vote_mutil_item, null);
            CheckBox cbMutil = (CheckBox) child.findViewById(R.id.cbMutil);
            cbMutil.setText(societyVoteItemInfoImpl.getItemtitle());
            NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById(R.id.voteProgress);
            // canVote is checked per option, but its result depends only on the vote, so all
            // options of one vote take the same branch.
            if (canVote(societyVoteInfoImpl)) {
                cbMutil.setTag(societyVoteItemInfoImpl.getItemid());
                cbMutil.setTag(TAG_VIEW, btnSave);
                cbMutil.setOnCheckedChangeListener(this);
                btnSave.setVisibility(VISIBLE);
                cbMutil.setButtonDrawable(R.drawable.abc_checkboxbutton2);
                voteProgress.setVisibility(View.GONE);
            } else {
                cbMutil.setButtonDrawable(getResources().getDrawable(
                        android.R.color.transparent));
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
     * Records a pick in the vote copy on the save button; picks are refused with a toast and the
     * button is unchecked when the vote has not begun or is past its end.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // For option buttons the plain tag is the option's item id, despite the variable name.
        int voteid = (Integer) buttonView.getTag();
        TextView btnSave = (TextView) buttonView.getTag(TAG_VIEW);
        CorpNeedVoteInfoImpl voteInfo = (CorpNeedVoteInfoImpl) btnSave.getTag();
        if (!isVoteBegin(voteInfo.getStartdate())) {
            Toast.makeText(context, "投票还未开始", Toast.LENGTH_SHORT).show();
            buttonView.setChecked(false);
        } else if (isVoteEnd(voteInfo.getEnddate())) {
            Toast.makeText(context, "投票已经结束", Toast.LENGTH_SHORT).show();
            buttonView.setChecked(false);
        } else {
            ArrayList<CorpNeedVoteItemInfoImpl> itemList = voteInfo.getVoteItem();
            switch (buttonView.getId()) {
                // Checkboxes add a new item with this id on check and remove one on uncheck,
                // creating the list on first use.
                case R.id.cbMutil:
                    if (itemList == null) {
                        itemList = new ArrayList<CorpNeedVoteItemInfoImpl>();
                        voteInfo.setVoteItem(itemList);
                    }
                    CorpNeedVoteItemInfoImpl voteItem = new CorpNeedVoteItemInfoImpl();
                    voteItem.setItemid(voteid);
                    if (isChecked) {
                        voteInfo.getVoteItem().add(voteItem);
                    } else {
                        voteInfo.getVoteItem().remove(voteItem);
                    }
                    break;
                case R.id.rbSingle:
                    // Radios first uncheck every radio of the same vote, then restore this one,
                    // and the pick list is replaced by a single item with this id.
                    ArrayList<RadioButton> radioList = (ArrayList<RadioButton>) ((LinearLayout) buttonView.getTag(TAG_SINGLE_PARENT)).getTag(TAG_SINGLE);
                    for (RadioButton radioButton : radioList) {
                        radioButton.setChecked(false);
                    }
                    buttonView.setChecked(isChecked);
                    if (itemList == null) {
                        itemList = new ArrayList<CorpNeedVoteItemInfoImpl>();
                    } else {
                        itemList.clear();
                    }
                    CorpNeedVoteItemInfoImpl voteItem1 = new CorpNeedVoteItemInfoImpl();
                    voteItem1.setItemid(voteid);
                    itemList.add(voteItem1);
                    voteInfo.setVoteItem(itemList);


                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes clicks by view id: the create button opens the create screen with the thread id, save
     * submits the tagged vote copy, and finish asks for confirmation before ending the vote.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assocication_create_vote:
                Intent i = new Intent(context, CorpNeedCreateVoteActivity.class);
                i.putExtra("voteThreadId", threadId);
                context.startActivity(i);
                break;
            case R.id.btnSave:
                submitVote((CorpNeedVoteInfoImpl) v.getTag());
                break;
            case R.id.btnFinish:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("是否结束投票？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The finish button's tag is the vote id set in initVoteView.
                        finishVote((Integer) v.getTag());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Cancel does nothing; only confirm ends the vote.
                builder.create().show();
                break;
        }
    }

    /**
     * Both tasks are created on first use and the same instance is reused for later calls.
     */
    private CorpNeedVoteTask societyrVoteTask;
    private CorpNeedVoteEndTask societyVoteEndTask;

    /**
     * 提交投票
     */
    private void submitVote(CorpNeedVoteInfoImpl societyVoteInfoImpl) {
        // A vote with no picked items is not sent; the user is asked to choose.
        if (societyVoteInfoImpl.getVoteItem() == null || societyVoteInfoImpl.getVoteItem().size() == 0) {
            Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show();
            return;
        }
        if (societyrVoteTask == null && onVoteCompleteListener != null) {
            societyrVoteTask = new CorpNeedVoteTask(onVoteCompleteListener);
        }
        societyrVoteTask.execute(context, societyVoteInfoImpl);
    }

    private void finishVote(int voteId) {
        // Ends the vote with the given id, passing the result to the end listener given in
        // setVoteData.
        if (societyVoteEndTask == null) {
            societyVoteEndTask = new CorpNeedVoteEndTask(onVoteEndCompleteListener);
        }
        societyVoteEndTask.execute(context, voteId);
    }


    /**
     * 计算投票总人数
     */
    private int getVoteAllNum(CorpNeedVoteInfoImpl societyVoteInfoImpl) {
        // Sums each option's count; a vote with no item list gives 0.
        int i = 0;
        ArrayList<CorpNeedVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
        if (voteItemList != null) {
            for (CorpNeedVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
                i += societyVoteItemInfoImpl.getNums();
            }
        }
        return i;
    }

    /**
     * 判断投票是否开始
     */
    private boolean isVoteBegin(String startTime) {
        // Compares the unrounded current time with a start parsed to the minute, any trailing
        // seconds in the string being ignored by DateFormat.parse; a ParseException gives false,
        // which counts as not started.
        Date nowDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        boolean after = false;
        try {
            Date startDate = df.parse(startTime);
            after = nowDate.after(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return after;
    }

    /**
     * 判断投票是否结束
     */
    private boolean isVoteEnd(String endTime) {
        // The current time is formatted and parsed back to drop seconds, so a vote ending at 10:30
        // is still open at 10:30:45; a ParseException gives false.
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
     * True when the current minute lies within start and end, both inclusive; with 09:00 to 18:00,
     * 18:00:59 still counts as inside, and a ParseException on either date gives false.
     */
    private boolean isInVoteDate(String startTime, String endTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            String tnow = df.format(new Date());
            Date now = df.parse(tnow);
            Date sDate = df.parse(startTime);
            Date eDate = df.parse(endTime);
            if (now.getTime() >= sDate.getTime() && now.getTime() <= eDate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A user can vote only inside the window, when the vote is not flagged over and the user has
     * not voted already.
     */
    private boolean canVote(CorpNeedVoteInfoImpl societyVoteInfoImpl) {
        boolean isTime = isInVoteDate(
                societyVoteInfoImpl.getStartdate(),
                societyVoteInfoImpl.getEnddate()) && societyVoteInfoImpl.getIsOver() != 1;
        return isTime && societyVoteInfoImpl.getIsVoted() != 1;
    }

}
