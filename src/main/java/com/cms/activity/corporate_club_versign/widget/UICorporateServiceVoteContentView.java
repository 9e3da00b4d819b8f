/*
 * Renders a thread's votes as stacked cards. Each card offers radio buttons or check boxes while
 * voting is possible. Otherwise it shows coloured progress bars of each item's count. setVoteData
 * clears the layout, adds a create-vote button for managers, then calls addVote once per vote;
 * initVoteView uses the over flag, the voted flag and the start and end dates to choose which
 * labels, buttons and rows appear. Selections collect in a per-card vote copy held by the save
 * button, which onClick submits through ForumrVoteTask; the finish button ends or reopens a vote
 * through ForumVoteEndTask. For managers, a single tap on a card that has not started opens an
 * edit menu.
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
import com.cms.activity.corporate_club_versign.activity.CorporateServiceCreateVoteActivity;
import com.cms.activity.corporate_club_versign.tasks.ForumVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.ForumrVoteTask;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.base.widget.NumberProgressBar;
import com.cms.common.Util;
import com.cms.db.model.CorporateServiceVoteInfoImpl;
import com.cms.db.model.CorporateServiceVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UICorporateServiceVoteContentView extends LinearLayout implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Bar colours cycle by item index: item i uses entry i % 3, so the fourth item (i = 3) gets
	 * the first colour again.
	 */
	public static int[] progressBarColor = { Color.parseColor("#cd7556"),
			Color.parseColor("#84a731"), Color.parseColor("#5680d6") };
	/**
	 * Compared with getVotetype() in initVoteView; every other type value takes the multi-choice
	 * path.
	 */
	private final int VOTE_TYPE_SINGLE = 1;
	private final int VOTE_TYPE_MUTIL = 2;
	private Context context;
    /**
     * View-tag keys taken from resource ids, because View.setTag(int, Object) rejects keys that
     * are not resource ids. TAG_VIEW links a choice button to its card's save button, TAG_SINGLE
     * holds the radio list on a single-choice container, and TAG_SINGLE_PARENT links a radio
     * button back to that container.
     */
    private final int TAG_VIEW;
	private final int TAG_SINGLE;
    private final int TAG_SINGLE_PARENT;
	/**
	 * Both tasks are created on first use and then reused for later clicks on any card in this
	 * view.
	 */
	private ForumrVoteTask societyrVoteTask;
	private ForumrVoteTask.OnVoteCompleteListener onVoteCompleteListener;
	private ForumVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
	private ForumVoteEndTask societyVoteEndTask;
	private int threadId;
	/**
	 * Set from isManager in setVoteData; initVoteView reads it to show the finish button, and the
	 * gesture listener reads it to allow the edit menu.
	 */
	private boolean hasPower;
	private GestureDetector detector;
	private GestureListener listener;
	/**
	 * The card most recently touched; onSingleTapUp reads the vote from this view's tag.
	 */
	private View onTouchView;
	/**
	 * Both constructors do the same setup; the detector must exist before addVote installs touch
	 * listeners that feed it.
	 */
	public UICorporateServiceVoteContentView(Context context) {
		super(context);
		this.context = context;
		TAG_VIEW=R.id.society_vote_view;
		TAG_SINGLE=R.id.society_vote_single_view;
		TAG_SINGLE_PARENT=R.id.society_vote_single_parent_view;
		listener = new GestureListener();
		detector = new GestureDetector(context, listener);
	}

	public UICorporateServiceVoteContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TAG_VIEW=R.id.society_vote_view;
		TAG_SINGLE=R.id.society_vote_single_view;
		TAG_SINGLE_PARENT=R.id.society_vote_single_parent_view;
		listener = new GestureListener();
		detector = new GestureDetector(context, listener);
	}

    /**
     * Calling this again rebuilds everything, because removeAllViews drops the earlier cards.
     * hasPower and the listeners are stored before the loop because initVoteView and the click
     * handlers read them. The list must not be null, since iterating over null throws
     * NullPointerException.
     */
    public void setVoteData(boolean isManager,
                            ArrayList<CorporateServiceVoteInfoImpl> societyVoteList,
                            int threadId,
                            ForumrVoteTask.OnVoteCompleteListener onVoteCompleteListener,
                            ForumVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener) {
        this.removeAllViews();
        this.hasPower = isManager;
        // The create button is added first, so it sits above every vote card.
        if (isManager) {
            TextView button = createTextView();
            this.addView(button);
        }
		this.onVoteCompleteListener = onVoteCompleteListener;
		this.onVoteEndCompleteListener = onVoteEndCompleteListener;
		this.threadId = threadId;
		int number = 1;
        for (CorporateServiceVoteInfoImpl societyVoteInfoImpl : societyVoteList) {
            addVote(societyVoteInfoImpl, number++);
        }
	}

	/**
	 * Besides building the button, this also gives the whole layout a bottom padding of 10. Only
	 * the left margin goes through Util.dp2Pixel; the text padding is in raw pixels. The id is
	 * what onClick switches on to open the create screen.
	 */
	private TextView createTextView() {
        TextView tv = new TextView(context);
        tv.setText("发起投票");
        tv.setBackgroundResource(R.drawable.button_selector);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(Util.dp2Pixel(context, 60), 0, 0, 0);
        tv.setLayoutParams(params);
        tv.setPadding(16, 12, 16, 12);
        tv.setId(R.id.assocication_create_vote);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setOnClickListener(this);
        this.setPadding(0, 0,0,10);
        return tv;
    }

	/**
	 * The card is tagged with its vote so the gesture listener can recover it. The touch listener
	 * returns true, which consumes every event on the card, so the detector receives the whole
	 * down-to-up sequence it needs to spot a single tap.
	 */
	public void addVote(CorporateServiceVoteInfoImpl societyVoteInfoImpl, int number) {
		View voteView = View.inflate(context, R.layout.widget_society_vote_item, null);
        this.addView(voteView);
			voteView.setTag(societyVoteInfoImpl);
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
	 * Decides a card's state in this order: save button wiring, finish or reopen button, ended
	 * labels or not-started tip, then title, type label, count, and choice rows.
	 */
	private void initVoteView(View v, final CorporateServiceVoteInfoImpl societyVoteInfoImpl,
			int number) {
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		TextView radioOrMulti = (TextView) v.findViewById(R.id.radioOrMulti);
		TextView tvVoteNum = (TextView) v.findViewById(R.id.tvVoteNum);
		TextView btnSave = (TextView) v.findViewById(R.id.btnSave);
		TextView btnFinish = (TextView) v.findViewById(R.id.btnFinish);
		LinearLayout mutilChoice = (LinearLayout) v.findViewById(R.id.mutilChoice);
		LinearLayout singleChoice = (LinearLayout) v.findViewById(R.id.singleChoice);
		TextView voteIsendTv = (TextView) v.findViewById(R.id.voteisend_tv);
		TextView voteOver=(TextView)v.findViewById(R.id.voteOver);
		TextView overTime=(TextView)v.findViewById(R.id.overTime);
		TextView starttip_tv=(TextView) v.findViewById(R.id.starttip_tv);
		starttip_tv.setVisibility(View.GONE);


		// 把开始时间和结束时间传给提交按钮
        CorporateServiceVoteInfoImpl voteCopy = new CorporateServiceVoteInfoImpl();
		// The save button gets a separate object holding only the dates and id. This lets
		// onCheckedChanged build the user's selection in its item list without touching the
		// displayed vote's items, whose counts drive the bars.
		voteCopy.setStartdate(societyVoteInfoImpl.getStartdate());
		voteCopy.setEnddate(societyVoteInfoImpl.getEnddate());
		voteCopy.setVoteid(societyVoteInfoImpl.getVoteid());
		btnSave.setTag(voteCopy);
		btnSave.setOnClickListener(this);
		// The finish button is hidden for non-managers and for votes already over by flag or by
		// end date. Otherwise it carries the vote id that finishVote sends.
		if (!hasPower || societyVoteInfoImpl.getIsOver() == 1 
				||isVoteEnd(societyVoteInfoImpl.getEnddate())) {
			btnFinish.setVisibility(View.GONE);
		} else {
			btnFinish.setVisibility(View.VISIBLE);
			btnFinish.setTag(societyVoteInfoImpl.getVoteid());
			btnFinish.setOnClickListener(this);
		}
		// This check runs after the one above and overrides it: the button becomes a reopen button
		// and shows even for non-managers. The extra tag keyed by R.id.btnFinish set to 1 is what
		// makes onClick show the reopen dialog instead of the end dialog.
		if (societyVoteInfoImpl.isshowrestart == 1) {
			//重新开始
			btnFinish.setText("再次开启");
			btnFinish.setVisibility(View.VISIBLE);
			btnFinish.setTag(societyVoteInfoImpl.getVoteid());
			btnFinish.setTag(R.id.btnFinish, 1);
			btnFinish.setOnClickListener(this);
		}
		// Text up to the first space is shown, so a value shaped "yyyy-MM-dd HH:mm" shows only
		// "yyyy-MM-dd". A non-blank end date with no space makes indexOf return -1, and substring
		// then throws StringIndexOutOfBoundsException.
		if (societyVoteInfoImpl.getIsOver() == 1 ||isVoteEnd(societyVoteInfoImpl.getEnddate())) {
			voteOver.setVisibility(View.VISIBLE);
			overTime.setVisibility(View.VISIBLE);
			String endDate = societyVoteInfoImpl.getEnddate();
			if (endDate == null || "".equals(endDate) || " ".equals(endDate)) {
				overTime.setText(" ");
			} else {
			     overTime.setText(endDate.substring(0, endDate.indexOf(" ")));
			}
			} else {	
				voteOver.setVisibility(View.GONE);
				overTime.setVisibility(View.GONE);
				// This branch runs only when isVoteEnd was false, so being outside the window here
				// normally means the start lies ahead. The start is parsed with milliseconds and
				// reformatted without them. A start string lacking the ".SSS" part fails to parse;
				// the exception is caught and the tip stays visible without the start-date text.
				if (!isInVoteDate(societyVoteInfoImpl.getStartdate(),
								  societyVoteInfoImpl.getEnddate())
					&& societyVoteInfoImpl.getIsOver() != 1
					&& societyVoteInfoImpl.getIsVoted() != 1) {
					starttip_tv.setVisibility(View.VISIBLE);
					SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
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
		// The display count comes from getVotenums, while the progress bars use the item sum from
		// getVoteAllNum, so the two can differ.
		int voteCount = societyVoteInfoImpl.getVotenums();
		tvTitle.setText(String.format("%s", societyVoteInfoImpl.getVotetitle()));
		// The type label is hidden when EnumVoteType gives no name, and shown otherwise.
		String choice = EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName();
		if (choice == null || choice == "" || choice == " ") {
			radioOrMulti.setVisibility(View.GONE);
		} else {
			radioOrMulti.setVisibility(View.VISIBLE);
			radioOrMulti.setText(EnumVoteType.getState(
										 societyVoteInfoImpl.getVotetype()).getName());
		}
		tvVoteNum.setText(String.format("%s人", voteCount));
		// Bars are scaled to the sum of all item counts. For example, items counted 3, 5 and 2
		// give a max of 10, so the item with 5 fills half its bar.
		if (societyVoteInfoImpl.getVotetype() == VOTE_TYPE_SINGLE) {
			initSingleView(btnSave, singleChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
		} else {
			initMutilView(btnSave, mutilChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
		}
	}

	/**
	 * With a null item list the card gets no rows. For each item, a votable vote wires a radio
	 * button to the item id, the save button and the container. A non-votable vote instead hides
	 * the save button, makes the radio indicator transparent and shows a coloured bar with the
	 * item's count.
	 */
	private void initSingleView(TextView btnSave, LinearLayout singleChoice,
			CorporateServiceVoteInfoImpl societyVoteInfoImpl, int voteCount) {
		ArrayList<CorporateServiceVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
		if (voteItem == null) {
			return;
		}
		float allVoteNum = 0;
		for (CorporateServiceVoteItemInfoImpl societyVoteItemInfoImpl : voteItem) {
			if (!canVote(societyVoteInfoImpl))
				allVoteNum += societyVoteItemInfoImpl.getNums();
		}
		for (int i = 0; i < voteItem.size(); i++) {
			CorporateServiceVoteItemInfoImpl societyVoteItemInfoImpl = voteItem.get(i);
			View child = View.inflate(context, R.layout.widget_association_vote_single_item, null);
			RadioButton rbSingle = (RadioButton) child.findViewById(R.id.rbSingle);
			rbSingle.setText(societyVoteItemInfoImpl.getItemtitle());
			NumberProgressBar voteProgress = (NumberProgressBar) child
					.findViewById(R.id.voteProgress);
			if (canVote(societyVoteInfoImpl)) {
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
				voteProgress.setReachedBarColor(progressBarColor[i
						% progressBarColor.length]);
				voteProgress.setMax(voteCount);
					voteProgress.setProgress(count);
			}
			singleChoice.addView(child);
			// Each row is inflated on its own, so single-choice exclusivity comes from this
			// per-container radio list, created on the first item and read by onCheckedChanged.
			if (singleChoice.getTag(TAG_SINGLE) == null) {
				ArrayList<RadioButton> radioList = new ArrayList<RadioButton>();
					singleChoice.setTag(TAG_SINGLE, radioList);
			}
			((ArrayList<RadioButton>) singleChoice.getTag(TAG_SINGLE))
					.add(rbSingle);
		}
	}
	/**
	 * This follows initSingleView but uses check boxes and keeps no sibling list, since any number
	 * of items may be chosen.
	 */
	private void initMutilView(TextView btnSave, LinearLayout mutilChoice,
			CorporateServiceVoteInfoImpl societyVoteInfoImpl, int voteCount) {
		ArrayList<CorporateServiceVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
		if (voteItem == null) {
			return;
		}
		float allVoteNum = 0;
		for (CorporateServiceVoteItemInfoImpl societyVoteItemInfoImpl : voteItem) {
			if (!canVote(societyVoteInfoImpl))
				allVoteNum += societyVoteItemInfoImpl.getNums();
		}
		for (int i = 0; i < voteItem.size(); i++) {
			CorporateServiceVoteItemInfoImpl societyVoteItemInfoImpl = voteItem.get(i);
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
	 * The button's plain tag is the item id. The dates are checked again at the moment of each
	 * change, because a card can stay on screen after its start or end passes. Outside the window
	 * the box is unchecked and a toast explains why.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int voteid = (Integer) buttonView.getTag();
		TextView btnSave = (TextView) buttonView.getTag(TAG_VIEW);
		CorporateServiceVoteInfoImpl voteInfo = (CorporateServiceVoteInfoImpl) btnSave.getTag();
		if (!isVoteBegin(voteInfo.getStartdate())) {
			Toast.makeText(context, "投票还未开始", Toast.LENGTH_SHORT).show();
			buttonView.setChecked(false);
		} else if (isVoteEnd(voteInfo.getEnddate())) {
			Toast.makeText(context, "投票已经结束", Toast.LENGTH_SHORT).show();
			buttonView.setChecked(false);
		} else {		
			ArrayList<CorporateServiceVoteItemInfoImpl> itemList = voteInfo.getVoteItem();
			switch (buttonView.getId()) {
			// Every check adds a new item that holds only the item id to the copy's list, creating
			// the list first if it is null.
			case R.id.cbMutil:
				if (itemList == null) {
					itemList = new ArrayList<CorporateServiceVoteItemInfoImpl>();
					voteInfo.setVoteItem(itemList);
				}
				CorporateServiceVoteItemInfoImpl voteItem=new CorporateServiceVoteItemInfoImpl();
				voteItem.setItemid(voteid);
				if (isChecked) {
					voteInfo.getVoteItem().add(voteItem);
				} else {
					voteInfo.getVoteItem().remove(voteItem);
				}
				break;
			// Every radio button in the card is unchecked, then this one is set back to its new
			// state. The copy's list is then reduced to one item with this id, so save sends
			// exactly one choice.
			case R.id.rbSingle:
				LinearLayout tag = (LinearLayout) buttonView
						.getTag(TAG_SINGLE_PARENT);
				ArrayList<RadioButton> radioList = (ArrayList<RadioButton>) tag
						.getTag(TAG_SINGLE);

				for (RadioButton radioButton : radioList) {
					radioButton.setChecked(false);
				}
				buttonView.setChecked(isChecked);
				if (itemList == null) {
					itemList = new ArrayList<CorporateServiceVoteItemInfoImpl>();
				} else {
					itemList.clear();
				}
				voteItem =new CorporateServiceVoteItemInfoImpl();
				voteItem.setItemid(voteid);
				itemList.add(voteItem);
				voteInfo.setVoteItem(itemList);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// 提交投票
			submitVote((CorporateServiceVoteInfoImpl) v.getTag());
			break;
		case R.id.btnFinish:
			//结束投票
			Object tagValue = v.getTag(R.id.btnFinish);
			if (tagValue == null || (Integer) tagValue <= 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage("是否结束投票？");
				dialog.setTitle("提示");
				dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
										finishVote((Integer) v.getTag(), 0);
								}
							});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
									int which) {
								}
							});
				dialog.create().show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage("确定要重新打开本次投票吗？");
				dialog.setTitle("提示");
				dialog.setPositiveButton("确认",
										 new DialogInterface.OnClickListener() {
											 @Override
											 public void onClick(DialogInterface dialog,
																 int which) {
												 finishVote((Integer) v.getTag(), 1);
											 }
										 });
				dialog.setNegativeButton("取消",
										 new DialogInterface.OnClickListener() {
											 @Override
											 public void onClick(DialogInterface dialog,
																 int which) {
											 }
										 });
				dialog.create().show();
			}
			break;
		case R.id.assocication_create_vote: {
			// The thread id is passed under "voteThreadId" so the create screen knows where the
			// new vote belongs.
			Intent intent = new Intent(context, CorporateServiceCreateVoteActivity.class);
			intent.putExtra("voteThreadId", threadId);
            context.startActivity(intent);
		}
		break;
        default:
		break;
		}
	}
	/**
	 * An empty or null selection shows a prompt and sends nothing. The task is built once with the
	 * completion listener and then reused for each later submission.
	 */
	private void submitVote(CorporateServiceVoteInfoImpl societyVoteInfoImpl) {
		if (societyVoteInfoImpl.getVoteItem() == null
				|| societyVoteInfoImpl.getVoteItem().size() == 0) {
			Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show();
			return;
		}
		if (societyrVoteTask == null) {
			if (this.onVoteCompleteListener != null) {
				societyrVoteTask = new ForumrVoteTask(this.onVoteCompleteListener);
			}
		}
		societyrVoteTask.execute(context, societyVoteInfoImpl);
	}
	/**
	 * The restart flag is written onto the shared task just before execute: 0 ends the vote and 1
	 * reopens it, matching the two dialogs in onClick.
	 */
	private void finishVote(int voteId, int isshowrestart) {
		if (societyVoteEndTask == null) {
			societyVoteEndTask = new ForumVoteEndTask(onVoteEndCompleteListener);
		}
		societyVoteEndTask.isshowrestart = isshowrestart;
		societyVoteEndTask.execute(context, voteId);
	}
	/**
	 * Returns the sum of getNums() over the vote's items, or 0 for a null or empty list; that 0
	 * then becomes the bars' max.
	 */
	private int getVoteAllNum(CorporateServiceVoteInfoImpl societyVoteInfoImpl) {
		int voteAllNum = 0;
		ArrayList<CorporateServiceVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
		if (voteItemList != null) {
			for (CorporateServiceVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList) {
				voteAllNum += societyVoteItemInfoImpl.getNums();
			}
		}
		return voteAllNum;
	}

	/**
	 * Returns true only when the current time is strictly after the start, parsed to the minute.
	 * An unparseable start counts as not begun, so choices are rejected and the edit menu is
	 * offered.
	 */
	private boolean isVoteBegin(String startTime) {
		Date nowDate = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		try {
			Date startDate = df.parse(startTime);
			if (nowDate.after(startDate)) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The current time is first cut to the minute by formatting and parsing it. So with an end of
	 * 10:30, it returns false throughout 10:30 and true from 10:31 on. An unparseable end counts
	 * as not ended.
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
	 * Both bounds are cut to 16 characters, the length of "yyyy-MM-dd HH:mm", so seconds and
	 * milliseconds are dropped. The window includes both the start minute and the end minute; a
	 * parse failure returns false.
	 */
	private boolean isInVoteDate(String startTime, String endTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		try {
			String tnow = df.format(new Date());
			Date now = df.parse(tnow);
			int dateLength = "yyyy-MM-dd HH:mm".length();
			if (startTime.length() > dateLength)
				startTime = startTime.substring(0, dateLength);
			if (endTime.length() > dateLength)
				endTime = endTime.substring(0, dateLength);
			Date sDate = df.parse(startTime);
			Date eDate = df.parse(endTime);
			if (now.getTime() >= sDate.getTime()
					&& now.getTime() <= eDate.getTime()) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A vote is votable only while inside its date window, not flagged over, and not already
	 * voted. When this is false the card shows results instead of choices.
	 */
	private boolean canVote(CorporateServiceVoteInfoImpl societyVoteInfoImpl) {
		return isInVoteDate(societyVoteInfoImpl.getStartdate(),
				societyVoteInfoImpl.getEnddate())
				&& societyVoteInfoImpl.getIsOver() != 1
				&& societyVoteInfoImpl.getIsVoted() != 1;
	}

	/**
	 * Handles a single tap on a card. For managers, a vote that has not begun gets a menu with
	 * only the edit entry, placed at the tap's y position. Edit opens the create screen with the
	 * vote under "vote_info". The tap is reported as handled in every case.
	 */
	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			final CorporateServiceVoteInfoImpl voteInfo = (CorporateServiceVoteInfoImpl) onTouchView
					.getTag();
			if (!isVoteBegin(voteInfo.getStartdate()) && hasPower) {
				List<Integer> ids = new ArrayList<Integer>();// 要显示的item id
				ids.add(R.id.textview_content_menu_edit);
				BaseContextMenu contextMenu = new ReplyContextMenu(context,
						R.layout.view_context_reply_menu,
						ids.toArray(new Integer[0]));
				contextMenu
						.setOnContentMenuItemClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getId() == R.id.textview_content_menu_edit) {
									Intent i = new Intent(context,
											CorporateServiceCreateVoteActivity.class);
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
