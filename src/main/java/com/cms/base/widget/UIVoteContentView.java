/*
 * Builds a list of vote cards from a list of vote records. setVoteData clears the layout, adds a
 * create-vote button for managers, then inflates one card per vote with a numbered title, a voter
 * count, and either selectable options or result bars. Each card's save button carries a fresh
 * submission object. Checking options fills that object's item list through onCheckedChanged, and
 * clicking save hands it to a background vote task. Managers can end a running vote after a
 * confirmation dialog, and a single tap on a vote that has not started opens an edit menu. View
 * tags keyed by resource ids link each option to its save button and its single-choice group.
 */
package com.cms.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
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
import com.cms.activity.activity_society.SocietyCreateVoteActivity;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.activity.utils.societytask.SocietyVoteEndTask;
import com.cms.activity.utils.societytask.SocietyrVoteTask;
import com.cms.common.Util;
import com.cms.db.model.SocietyVoteInfoImpl;
import com.cms.db.model.SocietyVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UIVoteContentView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Only type 1 is checked explicitly; initVoteView treats any other type value as multiple
	 * choice.
	 */
	private final int VOTE_TYPE_SINGLE = 1;
	private final int VOTE_TYPE_MUTIL = 2;
	private Context context;
	private SocietyrVoteTask.OnVoteCompleteListener onVoteCompleteListener;
	private SocietyVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;
	private int threadId;
	/**
	 * These keys are used with View.setTag(int, Object), which needs application resource ids as
	 * keys, so they are loaded from R.id in both constructors.
	 */
	private final int TAG_VIEW;
	private final int TAG_SINGLE;
	private final int TAG_SINGLE_PARENT;
	private boolean hasPower;
	private SocietyrVoteTask societyrVoteTask;
	private SocietyVoteEndTask societyVoteEndTask;
	/**
	 * onTouchView is written by each card's touch listener just before the event reaches detector,
	 * so the gesture callback knows which card was tapped.
	 */
	private GestureListener listener;
	private GestureDetector detector;
	private View onTouchView;

	public UIVoteContentView(Context context) {
		super(context);
		this.context = context;
		TAG_VIEW =  R.id.society_vote_view;
		TAG_SINGLE =  R.id.society_vote_single_view;
		TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
		listener = new GestureListener();
		detector = new GestureDetector(context, listener);
		
	}
	
	public UIVoteContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TAG_VIEW =  R.id.society_vote_view;
		TAG_SINGLE =  R.id.society_vote_single_view;
		TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
		listener = new GestureListener();
		detector = new GestureDetector(context, listener);
	}
	
	/**
	 * Calling this again rebuilds everything, because removeAllViews drops the old cards. hasPower
	 * must be set before addVote runs, since initVoteView reads it to decide whether the end-vote
	 * button shows. Cards are numbered from 1 in list order.
	 */
	public void setVoteData(boolean isManager,ArrayList<SocietyVoteInfoImpl> societyVoteList, int threadId,
			SocietyrVoteTask.OnVoteCompleteListener onVoteCompleteListener, 
			SocietyVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener){
		removeAllViews();
		hasPower = isManager;
		if(isManager){
			TextView buttonChild = createTextView();
			addView(buttonChild);
		}
		this.onVoteCompleteListener = onVoteCompleteListener;
		this.onVoteEndCompleteListener = onVoteEndCompleteListener;
		this.threadId = threadId;
		int number = 1;
		for(SocietyVoteInfoImpl societyVoteInfoImpl:societyVoteList){
			addVote(societyVoteInfoImpl,number++);
		}
	}

	private TextView createTextView() {
		TextView tv = new TextView(context);
		tv.setText("发起投票");
		tv.setBackgroundResource(R.drawable.button_selector);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The left margin is converted from dp, while the padding below is in raw pixels.
		params.setMargins(Util.dp2Pixel(context, 60.0F), 0, 0, 0);
		tv.setLayoutParams(params);
		tv.setPadding(16, 12, 16, 12);
		tv.setId( R.id.assocication_create_vote);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setOnClickListener(this);
		// This clears the padding of the whole container, not just the button.
		this.setPadding(0, 0, 0, 0);
		return tv;
	}
	
	public void addVote(SocietyVoteInfoImpl societyVoteInfoImpl,int number){
		View v = inflate(context, R.layout.widget_society_vote_item, null);
		addView(v);
		v.setTag(societyVoteInfoImpl);
		// The listener returns true so the card consumes every event, including the down event.
		// GestureDetector needs that event to recognise a single tap.
		v.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				onTouchView = touchedView;
				detector.onTouchEvent(event);
				return true;
			}
		});
		initVoteView(v, societyVoteInfoImpl,number);
	}

	private void initVoteView(View v, SocietyVoteInfoImpl societyVoteInfoImpl,int number) {
		// 初始化控件
		TextView tvTitle = (TextView) v.findViewById( R.id.tvTitle);
		TextView tvVoteNum = (TextView) v.findViewById( R.id.tvVoteNum);
		TextView btnSave = (TextView) v.findViewById( R.id.btnSave);
		TextView btnFinish = (TextView) v.findViewById( R.id.btnFinish);
		LinearLayout mutilChoice = (LinearLayout) v.findViewById( R.id.mutilChoice);	
		LinearLayout singleChoice = (LinearLayout) v.findViewById( R.id.singleChoice);
		//投票提交的数据
		SocietyVoteInfoImpl tag = new SocietyVoteInfoImpl();
		tag.setStartdate(societyVoteInfoImpl.getStartdate());
		tag.setEnddate(societyVoteInfoImpl.getEnddate());
		tag.setVoteid(societyVoteInfoImpl.getVoteid());
		btnSave.setTag(tag);
		btnSave.setOnClickListener(this);
		//结束投票按钮
		if(hasPower && societyVoteInfoImpl.getIsOver() != 1 && !isVoteEnd(societyVoteInfoImpl.getEnddate())){
			btnFinish.setVisibility(View.VISIBLE);
			btnFinish.setTag(societyVoteInfoImpl.getVoteid());
			btnFinish.setOnClickListener(this);
		}else{
			btnFinish.setVisibility(View.GONE);
		}
		//设置标题，类型等基本信息
		int voteCount = societyVoteInfoImpl.getVotenums();
		tvTitle.setText(String.format("%s.%s  (%s)",
				number,
				societyVoteInfoImpl.getVotetitle(),
				EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName()));
		tvVoteNum.setText(String.format("已有%s人投票", voteCount));
		if(societyVoteInfoImpl.getVotetype() == VOTE_TYPE_SINGLE){//单选
		    initSingleView(btnSave,singleChoice,societyVoteInfoImpl,getVoteAllNum(societyVoteInfoImpl));
		}else{//多选
		    initMutilView(btnSave,mutilChoice,societyVoteInfoImpl,getVoteAllNum(societyVoteInfoImpl));
		}
	}

	private void initSingleView(TextView btnSave,LinearLayout singleChoice, SocietyVoteInfoImpl societyVoteInfoImpl,int voteCount){
		View child;
		RadioButton rbSingle;
		ArrayList<SocietyVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
		if(voteItem != null)
		for(SocietyVoteItemInfoImpl societyVoteItemInfoImpl:voteItem){
			child = View.inflate(context, R.layout.widget_association_vote_single_item, null);
			rbSingle = (RadioButton) child.findViewById( R.id.rbSingle);
			rbSingle.setText(societyVoteItemInfoImpl.getItemtitle());
			NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById( R.id.voteProgress);
			// When voting is open, the button gets three tags: the item id as its plain tag, the
			// save button and the group layout. Otherwise the check mark is hidden and a bar shows
			// this item's share. For example, with item counts 3 and 1, the bars read 3 of 4 and 1
			// of 4.
			if(canVote(societyVoteInfoImpl)){
				rbSingle.setTag(societyVoteItemInfoImpl.getItemid());
				rbSingle.setTag(TAG_VIEW, btnSave);
				rbSingle.setOnCheckedChangeListener(this);
				rbSingle.setTag(TAG_SINGLE_PARENT, singleChoice);
				btnSave.setVisibility(View.VISIBLE);
				rbSingle.setButtonDrawable( R.drawable.abc_checkboxbutton2);
				voteProgress.setVisibility(View.GONE);
			}else{
				rbSingle.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				btnSave.setVisibility(View.GONE);
				int count = societyVoteItemInfoImpl.getNums();
				voteProgress.setVisibility(View.VISIBLE);
				voteProgress.setMax(voteCount);
				voteProgress.setProgress(count);
			}
			singleChoice.addView(child);
			// The radio buttons sit in separately inflated rows, so the group layout keeps its own
			// list of them under TAG_SINGLE. The list is created on the first item, and
			// onCheckedChanged uses it to uncheck the others.
			Object object = singleChoice.getTag(TAG_SINGLE);
			if(object == null){
				ArrayList<RadioButton> radioList = new ArrayList<RadioButton>();
				singleChoice.setTag(TAG_SINGLE, radioList);
			}
			ArrayList<RadioButton> object2 = (ArrayList<RadioButton>) singleChoice.getTag(TAG_SINGLE);
			object2.add(rbSingle);
		}
	}
	
	private void initMutilView(TextView btnSave,LinearLayout mutilChoice, SocietyVoteInfoImpl societyVoteInfoImpl,int voteCount){
		View child;
		CheckBox cbMutil;
		ArrayList<SocietyVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
		if(voteItem != null)
		for(SocietyVoteItemInfoImpl societyVoteItemInfoImpl:voteItem){
			child = View.inflate(context, R.layout.widget_association_vote_mutil_item, null);
			cbMutil = (CheckBox) child.findViewById( R.id.cbMutil);
			cbMutil.setText(societyVoteItemInfoImpl.getItemtitle());
			NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById( R.id.voteProgress);
			if(canVote(societyVoteInfoImpl)){
				cbMutil.setTag(societyVoteItemInfoImpl.getItemid());
				cbMutil.setTag(TAG_VIEW, btnSave);
				cbMutil.setOnCheckedChangeListener(this);
				btnSave.setVisibility(View.VISIBLE);
				cbMutil.setButtonDrawable( R.drawable.abc_checkboxbutton2);
				voteProgress.setVisibility(View.GONE);
			}else{
				cbMutil.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				btnSave.setVisibility(View.GONE);
				int count = societyVoteItemInfoImpl.getNums();
				voteProgress.setVisibility(View.VISIBLE);
				voteProgress.setMax(voteCount);
				voteProgress.setProgress(count);
			}
			mutilChoice.addView(child);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The plain tag holds the item id, despite the variable's name. The vote data is the
		// submission object tagged on the save button, so every option of one card writes into the
		// same object.
		int voteid = (Integer) buttonView.getTag();
		TextView btnSave = (TextView ) buttonView.getTag(TAG_VIEW);
		SocietyVoteInfoImpl voteInfo = (SocietyVoteInfoImpl) btnSave.getTag();
		// Time checks run before any selection is recorded. Before the start, or after the end
		// date, only a toast is shown.
		if(!isVoteBegin(voteInfo.getStartdate())){
		    Toast.makeText(context, "投票还未开始", Toast.LENGTH_SHORT).show();
	    }else{
	    	if(isVoteEnd(voteInfo.getEnddate())){
	    		Toast.makeText(context, "投票已经结束", Toast.LENGTH_SHORT).show();
	    		return;
			}
	    	ArrayList<SocietyVoteItemInfoImpl> itemList = voteInfo.getVoteItem();
			switch (buttonView.getId()) {
			case R.id.cbMutil:
				if(itemList == null){
					itemList = new ArrayList<SocietyVoteItemInfoImpl>();
					voteInfo.setVoteItem(itemList);
				}
				SocietyVoteItemInfoImpl voteItem = new SocietyVoteItemInfoImpl();
				voteItem.setItemid(voteid);
				if(isChecked){
					// For multiple choice, items accumulate in the list. Unchecking removes the
					// matching entry through the list's equals-based remove.
					voteInfo.getVoteItem().add(voteItem);
				}else{
					voteInfo.getVoteItem().remove(voteItem);
				}
				break;
			case R.id.rbSingle:
				LinearLayout viewParent = (LinearLayout) buttonView.getTag(TAG_SINGLE_PARENT);
				ArrayList<RadioButton> radioList = (ArrayList<RadioButton>) viewParent.getTag(TAG_SINGLE);
				// Every radio button in the group is cleared first, then this one gets its new
				// state back, so at most one option stays visually selected. The item list is then
				// reset to hold only this item id.
				for (RadioButton rb : radioList) {
					rb.setChecked(false);
				}
				buttonView.setChecked(isChecked);
				if(itemList == null){
					itemList = new ArrayList<SocietyVoteItemInfoImpl>();
				}else{
					itemList.clear();
				}
				voteItem = new SocietyVoteItemInfoImpl();
				voteItem.setItemid(voteid);
				itemList.add(voteItem);
				voteInfo.setVoteItem(itemList);
				break;
			}
	    }
	}

	@Override
	public void onClick(final View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnSave:
			submitVote((SocietyVoteInfoImpl) v.getTag());
			break;
		case R.id.assocication_create_vote:
			intent = new Intent(context,SocietyCreateVoteActivity.class);
			intent.putExtra("voteThreadId", threadId);
			context.startActivity(intent);
			break;
		case R.id.btnFinish:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("是否结束投票？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					// The button's tag is the vote id that initVoteView set when it made the end
					// button visible.
					finishVote(((Integer) v.getTag()).intValue());
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				
				}
			});
			builder.create().show();
			break;
		}
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// onTouchView was set by the card's touch listener, and its tag is the full vote
			// record set in addVote.
			final SocietyVoteInfoImpl voteInfo = (SocietyVoteInfoImpl) onTouchView.getTag();
			// Editing is offered only to managers, and only before the vote starts. The menu is
			// placed at the tap's y position within the card.
			if(!isVoteBegin(voteInfo.getStartdate()) && hasPower){
				List<Integer> ids = new ArrayList<Integer>();
				ids.add( R.id.textview_content_menu_edit);
				BaseContextMenu contextMenu = new ReplyContextMenu(context, 
						 R.layout.view_context_reply_menu, ids.toArray(new Integer[0]));
				contextMenu.setOnContentMenuItemClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.textview_content_menu_edit){
							Intent i = new Intent(context,SocietyCreateVoteActivity.class);
							i.putExtra("vote_info", voteInfo);
							i.putExtra("voteThreadId", threadId);
							context.startActivity(i);
						}
					}
				});
				contextMenu.show(onTouchView, (int) e.getY());
			}
			return true;
		}
	}
	
	private void submitVote(SocietyVoteInfoImpl societyVoteInfoImpl) {
		// Nothing is sent if the user picked no option. The thread id is stamped just before
		// sending.
		if(societyVoteInfoImpl.getVoteItem() == null|| societyVoteInfoImpl.getVoteItem().size() == 0){
			Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show();
		}else{
			
			societyVoteInfoImpl.setThreadid(threadId);
			// The task is created once and reused for later submissions. It is only created when a
			// completion listener exists.
			if(societyrVoteTask == null && onVoteCompleteListener != null){
				societyrVoteTask = new SocietyrVoteTask(onVoteCompleteListener);				
			}
			societyrVoteTask.execute(context, societyVoteInfoImpl);
		}
	}
	
	private void finishVote(int voteId){
		// This task is also created lazily and reused. Each run gets the vote id and the current
		// thread id.
		if(societyVoteEndTask == null){
			societyVoteEndTask = new SocietyVoteEndTask(onVoteEndCompleteListener);
		}
		societyVoteEndTask.execute(context, voteId, threadId);
	}
	
	/**
	 * Adds up getNums over all items, giving 0 when the list is null or empty. It is used as the
	 * progress bar maximum.
	 */
	private int getVoteAllNum(SocietyVoteInfoImpl societyVoteInfoImpl){
		int i = 0;
		ArrayList<SocietyVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
		if(voteItemList != null){
			for(SocietyVoteItemInfoImpl societyVoteItemInfoImpl:voteItemList){
				i = i+societyVoteItemInfoImpl.getNums();
			}
		}
		return i;
	}
	
	private boolean isVoteBegin(String startTime){
		Date nowDate = new Date();
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	    boolean b;
		try {
			// The start string is parsed as local midnight of that day, so the vote counts as
			// begun at any moment after that midnight. A parse failure returns false, and the vote
			// is treated as not started.
			b = nowDate.after(df.parse(startTime));
		} catch (ParseException e) {
			e.printStackTrace();
			b = false;
		}
		
	    return b;
	}
	
	private boolean isVoteEnd(String endTime){
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	    try {
	    	// Formatting and re-parsing the current time cuts it down to today's midnight. On the
	    	// end date itself, now equals eDate, so the vote is not ended. It counts as ended only
	    	// from the next day. A parse failure returns false.
	    	String tnow = df.format(new Date());
		    Date now = df.parse(tnow);
		    Date eDate = df.parse(endTime);
			if(now.getTime() > eDate.getTime()){
				return true;
			}else{
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return false;
	}

	private boolean isInVoteDate(String startTime,String endTime){
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	    try {
	    	String tnow = df.format(new Date());
		    Date now = df.parse(tnow);
		    Date sDate = df.parse(startTime);
		    Date eDate = df.parse(endTime);
			// Both bounds are inclusive at day granularity, so votes are accepted on the start day
			// and on the end day.
			if(now.getTime() >= sDate.getTime() && now.getTime() <= eDate.getTime()){
				return true;
			}else{
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return false;
	}
	
	/**
	 * Voting is allowed only inside the date range, when isOver is not 1, and when the user's
	 * isVoted flag is not 1. Otherwise initSingleView and initMutilView show result bars instead
	 * of options.
	 */
	private boolean canVote(SocietyVoteInfoImpl societyVoteInfoImpl) {
		if (isInVoteDate(societyVoteInfoImpl.getStartdate(),societyVoteInfoImpl.getEnddate()) && 
				societyVoteInfoImpl.getIsOver() != 1 && 
				societyVoteInfoImpl.getIsVoted() != 1) {
			return true;
		}
		return false;
	}
}
