/*
 * Lists societies as rows, each with an action button that lets the current user apply to join,
 * apply again or leave, plus an in-list loading row with tappable text. BaseAdapter calls getView
 * to inflate a row and bind its views into a SocietyHolder, then calls fillView to fill it from a
 * SocietyInfo. A click on the action button carries the row position in its tag into
 * doSomeThingSociety. That method starts an add-member task when the society has no user entries
 * and a state-change task otherwise. Each task's callback patches the first user's state in mList
 * and redraws the list, and cancleExistTask stops the latest task of each kind.
 */
package com.cms.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_society.SocietyListActivity;
import com.cms.activity.utils.societytask.SocietyAddMemberTask;
import com.cms.activity.utils.societytask.SocietyUserStateTask;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SocietyInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.util.ArrayList;
import java.util.List;

public class SocietyListAdapter extends
		BaseAdapter<SocietyInfo, SocietyListAdapter.SocietyHolder> implements
		View.OnClickListener {

	/**
	 * Called when the loading row's text is tapped; while it is null, taps on that text do
	 * nothing.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	/**
	 * Society type names keyed by typeid; while this is null, fillView never sets the
	 * classification text.
	 */
	private SparseArray<String> result;
	private SocietyListActivity mContext;
	/**
	 * Each click replaces these fields with a new task, so only the most recently started task of
	 * each kind can be cancelled by cancleExistTask.
	 */
	private SocietyAddMemberTask societyAddMemberTask;
	private SocietyUserStateTask societyUserStateTask;
	/**
	 * Target state computed by changeMemberState and kept between calls: a user state outside 1 to
	 * 4 reuses the previous call's value, which is 0 before any call.
	 */
	private int setState;

	public SocietyListAdapter(SocietyListActivity context) {
		super(context);
		mContext = context;
	}

	public void setSocietyTypeList(SparseArray<String> result) {
		this.result = result;
		this.notifyDataSetChanged();
	}

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	@Override
	protected View getView(int position) {
		View v = View.inflate(mContext, R.layout.listview_society_item, null);
		SocietyHolder holder = new SocietyHolder();
		holder.tvClassification = (TextView) v
				.findViewById(R.id.tvClassification);
		holder.tvCount = (TextView) v.findViewById(R.id.tvCount);
		holder.tvName = (TextView) v.findViewById(R.id.tvName);
		holder.tvNum = (TextView) v.findViewById(R.id.tvNum);
		holder.tvState = (TextView) v.findViewById(R.id.tvState);
		holder.tvExist = (TextView) v.findViewById(R.id.tvExist);
		holder.tvNewTheme = (TextView) v.findViewById(R.id.tvNewTheme);
		holder.content_container = (ViewGroup) v
				.findViewById(R.id.content_container);
		holder.loading_container = (ViewGroup) v
				.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar) v
				.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) v.findViewById(R.id.loading_text);
		// The listener is attached once per inflated row and reads loadingBtnClickListener at
		// click time, so setting the listener later still takes effect.
		holder.loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		v.setTag(holder);
		return v;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		SocietyInfo info = getItem(position);
		// itemType 1 marks the loading row
		return info.itemType != 1;
	}

	@Override
	protected void fillView(SocietyHolder holder, SocietyInfo info, int position) {
		// For the loading row, loadingState 1 hides the whole loading area and -1 shows only the
		// text without the spinner. Any other value, for example 0, shows both the spinner and the
		// text.
		if (info.itemType == 1) {
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			if (info.loadingState == 1) {
				holder.loading_container.setVisibility(View.GONE);
			} else if (info.loadingState == -1) {
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			} else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
		} else {
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);
			// The adapter itself handles the click, and the position tag is how onClick finds this
			// row in mList.
			holder.tvExist.setOnClickListener(this);
			holder.tvExist.setTag(position);
			if (result != null) {
				// A typeid with no entry, or with an empty name, is shown as 无.
				String t = result.get(info.getTypeid());
				if (Util.isNullOrEmpty(t)) {
					t = "无";
				}
				holder.tvClassification.setText("分类:" + t);
			}
			holder.tvCount.setText(String.format("(%s人)", info.getUsernums()));
			// The button is re-enabled first because the state branches and the disabled check
			// below only switch it off, never back on, except in case 4.
			holder.tvExist.setEnabled(true);
			List<SocietyUserInfo> temp = info.getUsers();
			if (temp != null && temp.size() != 0) {
				// Only the first user entry is read. Going by the labels, state 2 means refused, 1
				// means applying, 4 means joined and 3 means exited. Any other state leaves the
				// button text and background untouched.
				int state = temp.get(0).getUserstate();
				switch (state) {
				case 2:
					holder.tvExist.setText("再次申请");
					holder.tvState.setText("拒绝加入");
					holder.tvExist
							.setBackgroundResource(R.drawable.button_selector);
					break;
				case 1:
					// When the current user is the society's master, states 1 and 3 are shown as
					// joined with the button disabled.
					if (info.getMaster() == XmppManager.getInstance()
							.getUserId()) {
						holder.tvExist.setText("退出社团");
						holder.tvState.setText("已加入");
						holder.tvExist
								.setBackgroundResource(R.drawable.button_selector);
						holder.tvExist.setEnabled(false);
					} else {
						holder.tvExist.setText("再次申请");
						holder.tvState.setText("申请中");
						holder.tvExist
								.setBackgroundResource(R.drawable.button_selector_green);
					}
					break;
				case 4:
					holder.tvExist.setText("退出社团");
					holder.tvState.setText("已加入");
					holder.tvExist
							.setBackgroundResource(R.drawable.button_selector);
					if (info.getMaster() == XmppManager.getInstance()
							.getUserId()) {
						holder.tvExist.setEnabled(false);
					} else {
						holder.tvExist.setEnabled(true);
					}
					break;
				case 3:
					if (info.getMaster() == XmppManager.getInstance()
							.getUserId()) {
						holder.tvExist.setText("退出社团");
						holder.tvState.setText("已加入");
						holder.tvExist
								.setBackgroundResource(R.drawable.button_selector);
						holder.tvExist.setEnabled(false);
					} else {
						holder.tvExist.setText("申请加入");
						holder.tvState.setText("已退出");
						holder.tvExist
								.setBackgroundResource(R.drawable.button_selector_green);
					}
					break;
				}
			} else {
				holder.tvExist.setText("申请加入");
				holder.tvExist
						.setBackgroundResource(R.drawable.button_selector_green);
				holder.tvState.setText("");
			}
			// A disabled society overrides whatever the state switch chose, showing 已禁用 and
			// disabling the button.
			if (info.getDisabled() == 1) {
				holder.tvExist.setText("已禁用");
				holder.tvExist.setEnabled(false);
				holder.tvState.setText("");
			}
			holder.tvName.setText(info.getSocietyname());
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift.
			if (info.getIshavenew() == 1) {
				holder.tvNewTheme.setVisibility(View.VISIBLE);
			} else {
				holder.tvNewTheme.setVisibility(View.INVISIBLE);
			}
			holder.tvNum.setText(String.format("编号:%s", info.getSocietyid()));
		}
	}

	public class SocietyHolder {
		private TextView tvClassification;
		private TextView tvState;
		private TextView tvNum;
		private TextView tvName;
		private TextView tvCount;
		private TextView tvExist;
		private TextView tvNewTheme;
		ViewGroup content_container;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvExist:
			doSomeThingSociety(v);
			break;
		default:
			break;
		}
	}

	private void doSomeThingSociety(View v) {
		final int position = (Integer) v.getTag();
		List<SocietyUserInfo> users = mList.get(position).getUsers();
		// Both a missing user list and an empty one mean no membership yet, so a join request is
		// sent; otherwise the first user's state decides the change.
		if (users == null || users.size() == 0) {
			addMember(position);
		} else {
			changeMemberState(position, mList.get(position).getUsers().get(0)
					.getUserstate());
		}
	}

	/**
	 * 申请进群
	 * 
	 * @param position
	 */
	private void addMember(final int position) {
		SocietyUserInfo userInfo = new SocietyUserInfo();
		userInfo.setUserid(XmppManager.getInstance().getUserId());
		userInfo.setSocietyid(mList.get(position).getSocietyid());
		// Sends a join request for the current user with userstate 1 and usertype 1; the success
		// callback writes the same state 1 back locally.
		userInfo.setUserstate(1);
		userInfo.setUsertype(1);
		ArrayList<SocietyUserInfo> userInfoList = new ArrayList<SocietyUserInfo>(
				1);
		userInfoList.add(userInfo);
		societyAddMemberTask = new SocietyAddMemberTask(mContext,
				new SocietyAddMemberTask.OnAddMemberCompleteListener() {

					@Override
					public void onAddMemberComplete(boolean isChanged) {
						// On success the row is updated in place instead of reloaded. A
						// placeholder user is added if the list is missing or empty, so index 0 exists, then
						// its state is set to 1.
						if (isChanged) {
							SocietyInfo temp = mList.get(position);
							if (temp.getUsers() == null) {
								temp.setUsers(new ArrayList<SocietyUserInfo>());
							}
							if (temp.getUsers().size() == 0) {
								SocietyUserInfo userTemp = new SocietyUserInfo();
								temp.getUsers().add(userTemp);
							}
							temp.getUsers().get(0).setUserstate(1);
							notifyDataSetChanged();
						}
						Toast.makeText(mContext,
								isChanged ? "操作成功" : "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		societyAddMemberTask.execute(userInfoList);
	}

	/**
	 * 改变状态
	 * 
	 * @param position
	 * @param userState
	 */
	private void changeMemberState(final int position, int userState) {
		SocietyUserInfo userInfo = new SocietyUserInfo();
		userInfo.setUserid(XmppManager.getInstance().getUserId());
		userInfo.setSocietyid(mList.get(position).getSocietyid());
		// Joined (4) maps to 3, which means leaving. Exited (3), applying (1) and refused (2) all
		// map to 1, a new application. For example, a non-master row in state 4 sends 3 and, on
		// success, redraws with 申请加入 and 已退出.
		switch (userState) {
		case 4:
			setState = 3;
			break;
		case 3:
			setState = 1;
			break;
		case 1:
			setState = 1;
			break;
		case 2:
			setState = 1;
			break;
		}
		userInfo.setUserstate(setState);
		// Copied into a final local so the callback writes this request's state even if another
		// click changes setState before this request returns.
		final int newState = setState;
		societyUserStateTask = new SocietyUserStateTask(mContext,
				new SocietyUserStateTask.OnStateChangeCompleteListener() {

					@Override
					public void onStateChangedComplete(boolean isChanged) {
						// Copies this request's state into the first user so the row redraws with
						// the new state without a reload.
						if (isChanged) {
							SocietyInfo temp = mList.get(position);
							if (temp.getUsers().size() == 0) {
								SocietyUserInfo userTemp = new SocietyUserInfo();
								temp.getUsers().add(userTemp);
							}
							temp.getUsers().get(0).setUserstate(newState);
							notifyDataSetChanged();
						}
						Toast.makeText(mContext,
								isChanged ? "操作成功" : "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		societyUserStateTask.execute(userInfo);

	}
	/**
	 * Stops the last add-member task and the last state task if either was ever started.
	 */
	public void cancleExistTask(){
		if(societyAddMemberTask!=null){
			societyAddMemberTask.cancleTask();
		}
		if(societyUserStateTask!=null){
			societyUserStateTask.cancleTastk();
		}
	}
}
