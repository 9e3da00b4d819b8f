/*
 * Builds a vertical list of vote cards for one thread, where members pick options and submit, and
 * managers can create, end or re-edit votes. setVoteData clears the layout and calls addVote for
 * each vote; addVote inflates a card and initVoteView fills it. For each option row, canVote
 * decides whether it shows a selectable radio or check button or a progress bar of that option's
 * count against the total from getVoteAllNum. onCheckedChanged records picks into a copy of the
 * vote kept as the save button's tag, onClick hands that copy to submitVote, and the end button
 * runs finishVote after a confirmation dialog. Start and end times are read as "yyyy-MM-dd HH:mm"
 * strings in the default locale.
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
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuCreateVoteActivity;
import com.cms.activity.corporate_club_versign.tasks.CorpBaoXiuVoteEndTask;
import com.cms.activity.corporate_club_versign.tasks.CorpBaoXiuVoteTask;
import com.cms.activity.fragment.BaseContextMenu;
import com.cms.activity.fragment.ReplyContextMenu;
import com.cms.base.widget.NumberProgressBar;
import com.cms.common.Util;
import com.cms.db.model.CorpBaoXiuVoteInfoImpl;
import com.cms.db.model.CorpBaoXiuVoteItemInfoImpl;
import com.cms.db.model.enums.EnumVoteType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the create, save and end buttons and as the checked-change
 * listener for every option button it creates.
 */
public class UICorpBaoXiuVoteContentView extends LinearLayout implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
{

	/**
	 * Bar colours are picked by option index modulo 3, so options 0 and 3 share the first colour.
	 */
	public static int[] progressBarColor = new int[] { Color.parseColor("#cd7556"), Color.parseColor("#84a731"),
			Color.parseColor("#5680d6") };

	private Context context;
	/**
	 * Set from isManager in setVoteData. It decides whether the create button, the end button and
	 * the tap-to-edit menu appear.
	 */
	private boolean hasPower;//判断是否有权限修改投票单
	// 单选
	private final int VOTE_TYPE_SINGLE = 1;

	// 多选
	private final int VOTE_TYPE_MUTIL = 2;

	// 提交投票
	private CorpBaoXiuVoteTask societyrVoteTask;

	// 结束投票
	private CorpBaoXiuVoteEndTask societyVoteEndTask;

	/**
	 * Passed to CorpBaoXiuVoteTask when submitVote first creates it.
	 */
	private CorpBaoXiuVoteTask.OnVoteCompleteListener onVoteCompleteListener;

	/**
	 * Passed to CorpBaoXiuVoteEndTask when finishVote first creates it.
	 */
	private CorpBaoXiuVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener;

	/**
	 * Sent as the "voteThreadId" extra when the create button opens CorpBaoXiuCreateVoteActivity.
	 */
	private int threadId;

	/**
	 * Key for the tag on each option button that points back to its card's save button.
	 * onCheckedChanged uses it to reach the vote copy.
	 */
	private final int TAG_VIEW;

	/**
	 * Key for the tag on a single-choice container that holds the list of its radio buttons.
	 */
	private final int TAG_SINGLE;

	/**
	 * Key for the tag on each radio button that points to its single-choice container.
	 */
	private final int TAG_SINGLE_PARENT;

	/**
	 * 重新编辑投票 弹出菜单所需变量
	 */
	private GestureListener listener;
	/**
	 * Receives the touch events that each card's touch listener forwards, and reports taps to
	 * GestureListener.
	 */
	private GestureDetector detector;
	/**
	 * The card touched most recently. It is set just before the event is forwarded, so
	 * GestureListener reads the vote from this view's tag.
	 */
	private View onTouchView;

	/**
	 * Used when the view is inflated from XML. Both constructors set up the same tag keys and
	 * gesture detector.
	 */
	public UICorpBaoXiuVoteContentView(Context context, AttributeSet attrs)
	{
		// Called by the super constructor.
		super(context, attrs);
		this.context = context;
		TAG_VIEW = R.id.society_vote_view;
		TAG_SINGLE = R.id.society_vote_single_view;
		TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
		listener = new GestureListener();
		detector = new GestureDetector(context, listener);
	}

	public UICorpBaoXiuVoteContentView(Context context)
	{
		super(context);
		this.context = context;
		TAG_VIEW = R.id.society_vote_view;
		TAG_SINGLE = R.id.society_vote_single_view;
		TAG_SINGLE_PARENT = R.id.society_vote_single_parent_view;
		listener = new GestureListener();
		detector = new GestureDetector(context, listener);
	}

	/**
	 * Can be called again to rebuild the list: existing children are removed first, otherwise
	 * cards would pile up. Cards are numbered from 1 in list order.
	 */
	public void setVoteData(boolean isManager, ArrayList<CorpBaoXiuVoteInfoImpl> societyVoteList, int threadId,
			CorpBaoXiuVoteTask.OnVoteCompleteListener onVoteCompleteListener,
			CorpBaoXiuVoteEndTask.OnVoteEndCompleteListener onVoteEndCompleteListener)
	{
		this.removeAllViews();
		this.hasPower = isManager;
		// Only managers get the create button, and it sits above every card.
		if (isManager)
		{
			TextView buttonChild = createTextView();
			this.addView(buttonChild);
		}

		this.onVoteCompleteListener = onVoteCompleteListener;
		this.onVoteEndCompleteListener = onVoteEndCompleteListener;
		this.threadId = threadId;
		int number = 1;
		for (CorpBaoXiuVoteInfoImpl societyVoteInfoImpl : societyVoteList)
		{
			addVote(societyVoteInfoImpl, number++);
		}
	}

	/**
	 * 创建按钮view
	 * 
	 * @return
	 */
	private TextView createTextView()
	{
		// Returns a text button whose id is routed through onClick to open the create-vote screen.
		TextView tv = new TextView(context);
		tv.setText("发起投票");
		tv.setBackgroundResource(R.drawable.button_selector);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 60dp left margin is converted to pixels. The padding on the next lines is in raw
		// pixels.
		params.setMargins(Util.dp2Pixel(context, 60), 0, 0, 0);
		tv.setLayoutParams(params);
		tv.setPadding(16, 12, 16, 12);
		tv.setId(R.id.assocication_create_vote);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setOnClickListener(this);
		// Sets the bottom padding on this container, not on the button.
		setPadding(0, 0, 0, 10);
		return tv;
	}

	public void addVote(CorpBaoXiuVoteInfoImpl societyVoteInfoImpl, int number)
	{
		// Inflated without a parent and then added, so each card becomes a direct child of this
		// layout.
		View voteView = View.inflate(context, R.layout.widget_society_vote_item, null);

		addView(voteView);
		// The card keeps the original vote object. GestureListener later reads it back through
		// onTouchView.
		voteView.setTag(societyVoteInfoImpl);
		voteView.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				onTouchView = v;
				UICorpBaoXiuVoteContentView.this.detector.onTouchEvent(event);
				// Consuming every event lets the detector see the full down and up sequence that a
				// single tap needs.
				return true;
			}
		});
		initVoteView(voteView, societyVoteInfoImpl, number);
	}

	/**
	 * 初始化view
	 * 
	 * @param v
	 * @param societyVoteInfoImpl
	 */
	private void initVoteView(View v, final CorpBaoXiuVoteInfoImpl societyVoteInfoImpl, int number)
	{
		// Any vote type other than 1 falls through to the multi-choice layout.
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		TextView radioOrMulti = (TextView) v.findViewById(R.id.radioOrMulti);
		TextView tvVoteNum = (TextView) v.findViewById(R.id.tvVoteNum);
		TextView btnSave = (TextView) v.findViewById(R.id.btnSave);
		TextView btnFinish = (TextView) v.findViewById(R.id.btnFinish);
		LinearLayout mutilChoice = (LinearLayout) v.findViewById(R.id.mutilChoice);
		LinearLayout singleChoice = (LinearLayout) v.findViewById(R.id.singleChoice);
		TextView view = (TextView) v.findViewById(R.id.voteisend_tv);
		TextView voteOver = (TextView) v.findViewById(R.id.voteOver);// 投票结束
		TextView overTime = (TextView) v.findViewById(R.id.overTime);// 投票结束时间
		// A separate object that holds only the start, end and id set here. onCheckedChanged fills
		// its item list with the user's picks, and this object is what the save button submits.
		CorpBaoXiuVoteInfoImpl tag = new CorpBaoXiuVoteInfoImpl();
		tag.setStartdate(societyVoteInfoImpl.getStartdate());
		tag.setEnddate(societyVoteInfoImpl.getEnddate());
		tag.setVoteid(societyVoteInfoImpl.getVoteid());
		btnSave.setTag(tag); // 保存数据
		btnSave.setOnClickListener(this);

		//如果已经结束或者不是管理员则不显示btnFinish
		if (hasPower && societyVoteInfoImpl.getIsOver() != 1 && !isVoteEnd(societyVoteInfoImpl.getEnddate()))
		{
			btnFinish.setVisibility(View.VISIBLE);
			btnFinish.setTag(societyVoteInfoImpl.getVoteid());
			btnFinish.setOnClickListener(this);
		}
		else
		{
			btnFinish.setVisibility(View.GONE);
		}

		// The same over-or-expired test decides whether the ended banner and the end date are
		// shown.
		if (societyVoteInfoImpl.getIsOver() != 1 && !isVoteEnd(societyVoteInfoImpl.getEnddate()))
		{
			voteOver.setVisibility(View.GONE);
			overTime.setVisibility(View.GONE);
		}
		else
		{
			voteOver.setVisibility(View.VISIBLE);
			overTime.setVisibility(View.VISIBLE);
			String endDate = societyVoteInfoImpl.getEnddate();
			if (endDate != null && !"".equals(endDate) && !" ".equals(endDate))
			{
				// Shows only the part before the first space, so an end of "yyyy-MM-dd HH:mm"
				// shows its yyyy-MM-dd part.
				overTime.setText(endDate.substring(0, endDate.indexOf(" ")));
			}
			else
			{
				overTime.setText(" ");
			}

		}

		Log.e("VoteOver", "" + societyVoteInfoImpl.getEnddate());

		int voteCount = 0;
		// 投票人数
		voteCount = societyVoteInfoImpl.getVotenums();
		// 投票标题
		tvTitle.setText(String.format("%s", societyVoteInfoImpl.getVotetitle()));
		// The type label row is hidden when the enum name is null, empty or a single space.
		String choice = EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName();
		if (choice != null && !"".equals(choice) && !" ".equals(choice))
		{
			radioOrMulti.setVisibility(View.VISIBLE);
			// 单选还是多选
			radioOrMulti.setText(EnumVoteType.getState(societyVoteInfoImpl.getVotetype()).getName());
		}
		else
		{
			radioOrMulti.setVisibility(View.GONE);
		}
		// 投票数目
		tvVoteNum.setText(String.format("%s人", voteCount));

		// 添加投票项内容
		if (societyVoteInfoImpl.getVotetype() == VOTE_TYPE_SINGLE)
			initSingleView(btnSave, singleChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
		else
			initMutilView(btnSave, mutilChoice, societyVoteInfoImpl, getVoteAllNum(societyVoteInfoImpl));
	}

	/**
	 * 单选投票
	 * 
	 * @param btnSave
	 * @param singleChoice
	 * @param societyVoteInfoImpl
	 * @param voteCount
	 */
	private void initSingleView(TextView btnSave, LinearLayout singleChoice, CorpBaoXiuVoteInfoImpl societyVoteInfoImpl,
			int voteCount)
	{
		// voteCount is the sum of all option counts and becomes the maximum of every progress bar.
		ArrayList<CorpBaoXiuVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
		if (voteItem != null)
		{
			float allVoteNum = 0;
			for (CorpBaoXiuVoteItemInfoImpl societyVoteItemInfoImpl : voteItem)
			{
				if (!canVote(societyVoteInfoImpl))
				{
					allVoteNum += (float) societyVoteItemInfoImpl.getNums();
				}
			}
			for (int i = 0; i < voteItem.size(); i++)
			{
				CorpBaoXiuVoteItemInfoImpl societyVoteItemInfoImpl = voteItem.get(i);
				View child = View.inflate(context, R.layout.widget_association_vote_single_item, null);
				RadioButton rbSingle = (RadioButton) child.findViewById(R.id.rbSingle);
				rbSingle.setText(societyVoteItemInfoImpl.getItemtitle());
				NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById(R.id.voteProgress);
				// In voting mode each radio button carries three tags: the item id, its card's
				// save button and its container.
				if (canVote(societyVoteInfoImpl))
				{
					// 显示未投票的界面
					rbSingle.setTag(societyVoteItemInfoImpl.getItemid()); // 保存数据
					rbSingle.setTag(TAG_VIEW, btnSave); // 保存数据
					rbSingle.setOnCheckedChangeListener(this);
					rbSingle.setTag(TAG_SINGLE_PARENT, singleChoice); // 保存数据
					btnSave.setVisibility(View.VISIBLE);
					rbSingle.setButtonDrawable(R.drawable.abc_checkboxbutton_sigle);
					voteProgress.setVisibility(View.GONE);
				}
				else
				{
					// A transparent drawable hides the radio circle, so in results mode the row
					// reads as a plain label above its bar.
					rbSingle.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
					btnSave.setVisibility(View.GONE);
					int count = societyVoteItemInfoImpl.getNums();
					voteProgress.setVisibility(View.VISIBLE);
					// For counts 3, 5 and 2, every bar has max 10, and the second bar shows 5 of
					// 10 in the second colour.
					voteProgress.setReachedBarColor(progressBarColor[i % progressBarColor.length]);
					// 总和
					voteProgress.setMax(voteCount);
					// 用于设置选项数目的进度条
					voteProgress.setProgress(count);
				}
				// The radio buttons are not in a RadioGroup. Their list is created lazily on the
				// container so onCheckedChanged can clear siblings to keep one choice.
				singleChoice.addView(child);
				Object obj = singleChoice.getTag(TAG_SINGLE);
				if (obj == null)
				{
					obj = new ArrayList<RadioButton>();
					singleChoice.setTag(TAG_SINGLE, obj);
				}
				ArrayList<RadioButton> radioList = (ArrayList<RadioButton>) obj;
				radioList.add(rbSingle);
			}
		}
	}

	/**
	 * 多选投票
	 * 
	 * @param btnSave
	 * @param mutilChoice
	 * @param societyVoteInfoImpl
	 * @param voteCount
	 */
	private void initMutilView(TextView btnSave, LinearLayout mutilChoice,
			CorpBaoXiuVoteInfoImpl societyVoteInfoImpl, int voteCount)
	{
		// A vote with no item list gets no option rows.
		ArrayList<CorpBaoXiuVoteItemInfoImpl> voteItem = societyVoteInfoImpl.getVoteItem();
		if (voteItem == null)
		{
			return;
		}
		float allVoteNum = 0;
		for (CorpBaoXiuVoteItemInfoImpl societyVoteItemInfoImpl : voteItem)
		{
			if (!canVote(societyVoteInfoImpl))
			{
				allVoteNum += (float) societyVoteItemInfoImpl.getNums();
			}
		}
		for (int i = 0; i < voteItem.size(); i++)
		{
			CorpBaoXiuVoteItemInfoImpl societyVoteItemInfoImpl = voteItem.get(i);
			View child = View.inflate(context, R.layout.widget_association_vote_mutil_item, null);
			CheckBox cbMutil = (CheckBox) child.findViewById(R.id.cbMutil);
			cbMutil.setText(societyVoteItemInfoImpl.getItemtitle());
			NumberProgressBar voteProgress = (NumberProgressBar) child.findViewById(R.id.voteProgress);
			// Check boxes get no container tag, because multi-choice needs no sibling clearing.
			if (canVote(societyVoteInfoImpl))
			{
				// 显示未投票的界面
				cbMutil.setTag(societyVoteItemInfoImpl.getItemid()); // 保存数据
				cbMutil.setTag(TAG_VIEW, btnSave); // 保存数据
				cbMutil.setOnCheckedChangeListener(this);
				btnSave.setVisibility(View.VISIBLE);
				cbMutil.setButtonDrawable(R.drawable.abc_checkboxbutton2);
				voteProgress.setVisibility(View.GONE);
			}
			else
			{
				// Same results-mode rendering as single choice: hidden box, coloured bar, max
				// equal to the total count.
				cbMutil.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				btnSave.setVisibility(View.GONE);
				int count = societyVoteItemInfoImpl.getNums();
				voteProgress.setVisibility(View.VISIBLE);
				voteProgress.setReachedBarColor(progressBarColor[i % progressBarColor.length]);
				// 总和
				voteProgress.setMax(voteCount);
				// 用于设置选项数目的进度条
				voteProgress.setProgress(count);
			}
			mutilChoice.addView(child);
		}
	}

	/**
	 * 投票更改后动作
	 */
	@SuppressWarnings("unchecked")
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The untagged tag holds the option's item id, not the vote id.
		int voteid = (Integer) buttonView.getTag();
		TextView btnSave = (TextView) buttonView.getTag(TAG_VIEW);
		// The save button's tag is the copy made in initVoteView, so picks never touch the vote
		// objects that were passed in.
		CorpBaoXiuVoteInfoImpl voteInfo = (CorpBaoXiuVoteInfoImpl) btnSave.getTag();

		// Ticks made before the start time or after the end minute are undone with
		// setChecked(false) and a toast, and nothing is recorded.
		if (!isVoteBegin(voteInfo.getStartdate()))
		{
			Toast.makeText(context, "投票还未开始", Toast.LENGTH_SHORT).show();
			buttonView.setChecked(false);
			return;
		}
		if (isVoteEnd(voteInfo.getEnddate()))
		{
			Toast.makeText(context, "投票已经结束", Toast.LENGTH_SHORT).show();
			buttonView.setChecked(false);
			return;
		}
		ArrayList<CorpBaoXiuVoteItemInfoImpl> itemList = voteInfo.getVoteItem();
		switch (buttonView.getId())
		{
		// 多选框勾选
		case R.id.cbMutil:
			// A missing list is created and attached to the copy so the add below has somewhere to
			// go.
			if (itemList == null)
			{
				itemList = new ArrayList<CorpBaoXiuVoteItemInfoImpl>();
				voteInfo.setVoteItem(itemList);
			}

			// The new item carries only the item id. remove() matches existing entries through
			// that class's equals.
			CorpBaoXiuVoteItemInfoImpl voteItem = new CorpBaoXiuVoteItemInfoImpl();
			voteItem.setItemid(voteid);
			if (isChecked)
			{
				voteInfo.getVoteItem().add(voteItem); // 添加一个voteItem
			}
			else
			{
				voteInfo.getVoteItem().remove(voteItem); // 去掉voteItem
			}

			break;

		// 单选勾选框勾选
		case R.id.rbSingle:
			// Clears every radio in the same card, then restores this button's state, so at most
			// one stays checked.
			LinearLayout layout = (LinearLayout) buttonView.getTag(TAG_SINGLE_PARENT);
			ArrayList<RadioButton> radioList = (ArrayList<RadioButton>) layout.getTag(TAG_SINGLE);
			for (RadioButton radioButton : radioList)
			{
				radioButton.setChecked(false);
			}
			buttonView.setChecked(isChecked);

			// A single-choice pick replaces any earlier pick, so the list ends up holding exactly
			// this one item id.
			if (itemList == null)
			{
				itemList = new ArrayList<CorpBaoXiuVoteItemInfoImpl>();
			}
			else
			{
				itemList.clear();
			}
			voteItem = new CorpBaoXiuVoteItemInfoImpl();
			voteItem.setItemid(voteid);
			itemList.add(voteItem);
			voteInfo.setVoteItem(itemList);
			break;

		default:
			break;
		}

	}

	/**
	 * 创建投票 提交投票
	 */
	public void onClick(final View v)
	{
		// Dispatches by view id. The create button, each save button and each end button all share
		// this listener.
		switch (v.getId())
		{
		// 创建投票
		case R.id.assocication_create_vote:
			Intent intent = new Intent(context, CorpBaoXiuCreateVoteActivity.class);
			// Hands the thread id to the create screen.
			intent.putExtra("voteThreadId", threadId);
			context.startActivity(intent);
			break;

		// 结束投票
		case R.id.btnFinish:
			// The end button's tag is the vote id Integer set in initVoteView. It is read only
			// after the user confirms.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("是否结束投票？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finishVote((Integer) v.getTag());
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

		// 提交投票
		case R.id.btnSave:
			// The tag is the selection copy that onCheckedChanged has been filling.
			submitVote((CorpBaoXiuVoteInfoImpl) v.getTag());
			break;

		default:
			break;
		}

	}

	/**
	 * 提交投票
	 * 
	 * @param societyVoteInfoImpl
	 */
	private void submitVote(CorpBaoXiuVoteInfoImpl societyVoteInfoImpl)
	{
		// With nothing picked, a toast is shown and no request is sent.
		if (societyVoteInfoImpl.getVoteItem() == null || societyVoteInfoImpl.getVoteItem().size() == 0)
		{
			Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show();
			return;
		}
		// The task is created on the first submit and reused for later ones.
		if (societyrVoteTask == null)
		{
			if (onVoteCompleteListener != null)
			{
				societyrVoteTask = new CorpBaoXiuVoteTask(onVoteCompleteListener);
			}
		}
		societyrVoteTask.execute(context, societyVoteInfoImpl);
	}

	/**
	 * 结束投票
	 */
	private void finishVote(int voteId)
	{
		// Created on the first end request and reused afterwards.
		if (societyVoteEndTask == null)
		{
			societyVoteEndTask = new CorpBaoXiuVoteEndTask(onVoteEndCompleteListener);
		}
		societyVoteEndTask.execute(context, voteId);
	}

	/**********************************************
	 * 工具函数
	 **********************************************/
	/**
	 * 计算投票项投票数总和
	 * 
	 * @param societyVoteInfoImpl
	 * @return
	 */
	private int getVoteAllNum(CorpBaoXiuVoteInfoImpl societyVoteInfoImpl)
	{
		// Adds up getNums over all items. A null list gives 0.
		ArrayList<CorpBaoXiuVoteItemInfoImpl> voteItemList = societyVoteInfoImpl.getVoteItem();
		int i = 0;
		if (voteItemList != null)
		{
			for (CorpBaoXiuVoteItemInfoImpl societyVoteItemInfoImpl : voteItemList)
			{
				i = i + societyVoteItemInfoImpl.getNums();
			}
		}
		return i;
	}

	/**
	 * 当前时间是否在投票开始之后
	 * 
	 * @param startTime
	 * @return
	 */
	private boolean isVoteBegin(String startTime)
	{
		// Compares the current time, down to the second, against a start time parsed to the
		// minute, and is true only strictly after it. A start that fails to parse gives false,
		// which onCheckedChanged treats as not started and the tap menu treats as editable.
		Date nowDate = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date startDate;
		try
		{
			startDate = df.parse(startTime);
			return nowDate.after(startDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 当前时间是否在投票结束之后
	 * 
	 * @param endTime
	 * @return
	 */
	private boolean isVoteEnd(String endTime)
	{
		// The format-and-parse round trip cuts the current time to the minute. With an end of
		// 18:00, the vote still counts as open at 18:00:59 and as ended from 18:01. A parse
		// failure gives false, meaning not ended.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		try
		{
			String tnow = df.format(new Date());
			Date now = df.parse(tnow);
			Date eDate = df.parse(endTime);
			if (now.getTime() > eDate.getTime())
			{
				return true;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 当前日期是否在投票开始和结束之间
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private boolean isInVoteDate(String startTime, String endTime)
	{
		// Both ends are inclusive at minute precision. If either time fails to parse, the result
		// is false.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		try
		{
			String tnow = df.format(new Date());
			Date now = df.parse(tnow);
			Date sDate = df.parse(startTime);
			Date eDate = df.parse(endTime);
			if (now.getTime() >= sDate.getTime() && now.getTime() <= eDate.getTime())
			{
				return true;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 是否可以投票
	 * 
	 * @return
	 */
	private boolean canVote(CorpBaoXiuVoteInfoImpl societyVoteInfoImpl)
	{
		// Voting controls are shown only inside the date window, when the vote is not flagged over
		// and not flagged as already voted. Otherwise the result bars are shown.
		if (isInVoteDate(societyVoteInfoImpl.getStartdate(), societyVoteInfoImpl.getEnddate())
				&& (societyVoteInfoImpl.getIsOver() != 1 && societyVoteInfoImpl.getIsVoted() != 1))
		{
			return true;
		}
		return false;
	}

	/**
	 * 重新编辑投票 弹出菜单实现
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * A single tap on a card whose start time has not yet come opens, for managers only, a
		 * one-entry edit menu near the tap's y position.
		 */
		public boolean onSingleTapUp(MotionEvent e)
		{
			// The vote read here is the original object from setVoteData. It is sent on as the
			// "vote_info" extra.
			CorpBaoXiuVoteInfoImpl voteInfo = (CorpBaoXiuVoteInfoImpl) onTouchView.getTag();

			if (!isVoteBegin(voteInfo.getStartdate()))
			{
				if (hasPower)
				{
					List<Integer> ids = new ArrayList<Integer>();
					ids.add(R.id.textview_content_menu_edit);
					BaseContextMenu contextMenu = new ReplyContextMenu(context, R.layout.view_context_reply_menu,
							ids.toArray(new Integer[0]));
					contextMenu.setOnContentMenuItemClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (v.getId() == R.id.textview_content_menu_edit)
							{
								Intent i = new Intent(context, CorpBaoXiuCreateVoteActivity.class);
								i.putExtra("vote_info", voteInfo);
								context.startActivity(i);
							}
						}
					});
					contextMenu.show(onTouchView, (int) e.getY());
				}
			}
			// The tap is reported as handled whether or not a menu was shown.
			return true;
		}
	}
}
