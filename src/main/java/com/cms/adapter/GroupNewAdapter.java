/*
 * Backs an expandable list whose groups are contact groups and whose children are the members of
 * each group. Group headers show the name with online and total counts, and their delete, edit and
 * add icons forward to an optional OnGroupEditClickListener. updateListView fills two parallel
 * lists, so index i of mPersonList is the member list of group i. Child rows are inflated once
 * with a PersonHolder tag and fully refilled on every bind. Opening a row's operations area
 * records its position and starts GetUserLevelTask, whose result is cached in mLevels and redraws
 * the list with the buttons that level allows.
 */
package com.cms.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.RequestActivity;
import com.cms.activity.WorkTaskActivity;
import com.cms.activity.activity_daily.DailyAndPlanOtherActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.base.UserUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.GroupInfoImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class GroupNewAdapter extends BaseExpandableListAdapter {

	/**
	 * Used for inflating, dialogs and starting screens; both constructors take a FragmentActivity,
	 * so the later casts to Activity hold.
	 */
	private final Context mContext;

	private GroupAdapter.OnGroupEditClickListener onGroupEditClickListener;

	private final List<GroupInfoImpl> mGroupList = new ArrayList<GroupInfoImpl>();

	private final List<List<PersonInfo>> mPersonList = new ArrayList<List<PersonInfo>>();

	/**
	 * One instance serves every child row; the row's positions travel in the button tags, not in
	 * the listener.
	 */
	private final OnCallPhoneListener onCallPhoneListener = new OnCallPhoneListener();

	private final OnChatClickListener onChatClickListener = new OnChatClickListener();

	/**
	 * Pixel size passed to the image fetcher for each avatar request.
	 */
	private final int imageWidth;

	private final int imageHeight;

	private ImageFetcher imageFetcher = null;

	private Drawable defaultAvator = null;

	/**
	 * Read once when the adapter is built; the row whose user id equals it gets no operations
	 * area.
	 */
	private final int iSelfId = XmppManager.getInstance().getUserId();

	/**
	 * openPosition and gPosition together name the single child row whose operations area is open;
	 * both are -1 when none is open, and since they are single ints at most one row can be open.
	 */
	private int openPosition = -1;
	private int gPosition = -1;
	/**
	 * Caches the level result per user id; a missing entry means the lookup has not
	 * finished, so no action buttons are shown yet.
	 */
	private SparseArray<Integer> mLevels = new SparseArray<Integer>();

	private NotifyManager notifyManager;

	/**
	 * Square avatars: the one size is used for both width and height.
	 */
	public GroupNewAdapter(FragmentActivity context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public GroupNewAdapter(FragmentActivity context, int imageWidth,
			int imageHeight) {
		this.mContext = context;
		this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		this.defaultAvator = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		notifyManager = NotifyManager.getInstance(context);
		// The mainType field, declared at the end of the class, is filled here and later decides
		// telephone visibility.
		mainType = MainType.getObj();
	}
	
	public void setOnGroupEditClickListener(GroupAdapter.OnGroupEditClickListener onGroupEditClickListener) {
		this.onGroupEditClickListener = onGroupEditClickListener;
	}

	/**
	 * Both lists are replaced, not merged, and persons.get(i) must be the members of
	 * groups.get(i); if there are fewer person lists than groups, getChildrenCount throws for the
	 * extra groups. No redraw is triggered here.
	 */
	public void updateListView(List<GroupInfoImpl> groups,
			List<List<PersonInfo>> persons) {
		this.mGroupList.clear();
		this.mPersonList.clear();
		this.mGroupList.addAll(groups);
		this.mPersonList.addAll(persons);

	}

	

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mPersonList.get(groupPosition).size();
	}

	@Override
	public GroupInfoImpl getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public PersonInfo getChild(int groupPosition, int childPosition) {
		return mPersonList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mGroupList.get(groupPosition).getGroupId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mPersonList.get(groupPosition).get(childPosition).getUserId();
	}

	/**
	 * Group ids and user ids are reported as stable ids through getGroupId and getChildId.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled header is reused as is; fillGroupView rebinds text and click listeners every
		// time, so the listeners always capture the current groupPosition.
		if (convertView == null) {
			convertView = getGroupView(groupPosition);
		}
		fillGroupView(convertView, groupPosition, isExpanded);
		return convertView;
	}

	private View getGroupView(int groupPosition) {
		final View view = View.inflate(mContext, R.layout.organization_group_new, null);
	    
		return view;
	}

	
	
	
	/**
	 * Without a registered OnGroupEditClickListener, taps on the three icons do nothing.
	 */
	private void fillGroupView(final View view, final int groupPosition, boolean isExpanded) {
		TextView textView = (TextView) view.findViewById(R.id.groupTitle);
                ImageView ivDelete = (ImageView)view.findViewById(R.id.ivDelete);
                ivDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onGroupEditClickListener != null) {
					onGroupEditClickListener.onDeleteClick(view, groupPosition);
				}
			}
		});
                ImageView ivEditGroup = (ImageView)view.findViewById(R.id.ivEditGroup);
                ivEditGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onGroupEditClickListener != null) {
					onGroupEditClickListener.onEditClick(view, groupPosition);
				}
			}
		});
                ImageView ivAdd = (ImageView)view.findViewById(R.id.ivAdd);
                ivAdd.setVisibility(View.VISIBLE);
                ivAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onGroupEditClickListener != null) {
					onGroupEditClickListener.onAddClick(view, groupPosition);
				}
			}
		});
		String groupName = getGroup(groupPosition).getGroupName();
		int persons = mPersonList.get(groupPosition).size();
		int onlines = getOnlineCount(groupPosition);
		// Example: a group named Sales with 5 members, 2 of them online, shows "Sales(2/5)".
		textView.setText(String.format("%s(%s/%s)", groupName, onlines ,persons));
	}

	/**
	 * Counts members whose getOnline() is exactly 1; any other value counts as offline.
	 */
	private int getOnlineCount(int groupPosition) {
		int count = 0;
		List<PersonInfo> persons = mPersonList.get(groupPosition);
		for(PersonInfo person : persons) {
			if(person.getOnline() == 1) {
				count++;
			}
		}
		return count;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getChildView(groupPosition, childPosition);
		}
		fillChildView(convertView, groupPosition, childPosition);
		return convertView;
	}

	/**
	 * Inflates a member row and caches its views in a PersonHolder; the shared telephone and
	 * message listeners are attached only here, once per inflated view.
	 */
	private View getChildView(int groupPosition, int childPosition) {
		
	    final View view = View.inflate(mContext, R.layout.organization_listview_personal, null);
		final PersonHolder holder = new PersonHolder();
		holder.iv_person_avator = (ImageView) view.findViewById(R.id.iv_person_avator);
		holder.tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
		holder.tv_person_role = (TextView) view.findViewById(R.id.tv_person_role);
		holder.btn_telephone = (Button) view.findViewById(R.id.btn_telephone);
		holder.btn_telephone.setOnClickListener(onCallPhoneListener);
		holder.btn_message = (Button) view.findViewById(R.id.btn_message);
		holder.btn_message.setOnClickListener(onChatClickListener);
		holder.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		holder.open_moreoperate_btn = (ImageView) view.findViewById(R.id.open_moreoperate_btn);
		holder.child_person_open_btn = (TextView) view.findViewById(R.id.child_person_open_btn);
		holder.person_container_rl = (RelativeLayout) view.findViewById(R.id.person_container_rl);
		holder.child_person_container_rl = (RelativeLayout) view.findViewById(R.id.child_person_container_rl);
		holder.org_operate_btn_rl = (RelativeLayout) view.findViewById(R.id.org_operate_btn_rl);
		holder.org_worktask_btn = (TextView) view.findViewById(R.id.org_worktask_btn);
		holder.org_request_btn = (TextView) view.findViewById(R.id.org_request_btn);
		holder.org_dailyplan_btn = (TextView) view.findViewById(R.id.org_dailyplan_btn);
		holder.no_operater_btn_tv = (TextView) view.findViewById(R.id.no_operater_btn_tv);
		holder.ivShareSelect = (ImageView)view.findViewById(R.id.ivShareSelect);
		view.setTag(holder);
		return view;
	}

	private void fillChildView(View view, final int groupPosition, final int childPosition) {

		// Every optional part is hidden first because a recycled row may still show the buttons or
		// selection state of a different person.
		final PersonHolder holder = (PersonHolder)view.getTag();
		
		holder.person_container_rl.setVisibility(View.VISIBLE);
		holder.person_container_rl.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
		holder.child_person_container_rl.setVisibility(View.GONE);
		holder.org_operate_btn_rl.setVisibility(View.GONE);
		holder.open_moreoperate_btn.setVisibility(View.GONE);
		holder.no_operater_btn_tv.setVisibility(View.GONE);
		
		holder.org_worktask_btn.setVisibility(View.GONE);
		holder.org_request_btn.setVisibility(View.GONE);
		holder.org_dailyplan_btn.setVisibility(View.GONE);
		
		holder.ivShareSelect.setVisibility(View.GONE);
		
		final PersonInfo info = getChild(groupPosition, childPosition);

		holder.tv_person_name.setText(info.getUserName());
		
		holder.tv_person_role.setText(info.getRoleName());

		// The shared listeners learn which person was tapped only from these tags; the R.string
		// ids serve as unique tag keys.
		holder.btn_telephone.setTag(R.string.GROUP_POSITION, groupPosition);
		holder.btn_telephone.setTag(R.string.CHILD_POSITION, childPosition);

		holder.btn_message.setTag(R.string.GROUP_POSITION, groupPosition);
		holder.btn_message.setTag(R.string.CHILD_POSITION, childPosition);

		holder.child_person_container_rl.setVisibility(View.GONE);

		ImageFetcher.ImageFetcherParam data = null;

		// 初始电话不可点，有号码时可点
		holder.btn_telephone.setEnabled(false);
		// Mobile and landline are checked separately, so either number alone enables the button.
		if (info.getMobile() != null && !info.getMobile().equals("")){
			holder.btn_telephone.setEnabled(true);
		}
			
		if (info.getTelephone() != null && !info.getTelephone().equals("")) {
			holder.btn_telephone.setEnabled(true);
		}

		// 电话与消息按钮显示与隐藏设置
		holder.btn_telephone.setVisibility(View.VISIBLE);
		holder.btn_message.setVisibility(View.VISIBLE);

		// 是否显示私密电话
		// 自己电话或信息隐藏
		int myId = XmppManager.getInstance().getUserId();
		// 当前是自己 隐藏电话与消息按钮
		if (myId == info.getUserId()) {
			holder.btn_telephone.setVisibility(View.GONE);
			holder.btn_message.setVisibility(View.GONE);
		}else if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()) {
			// 不是自己，并且是集团通讯录 判断电话权限
			holder.btn_telephone.setVisibility(View.GONE);
			// Only the exact string "1" shows the phone button; null or any other value keeps it
			// hidden in this mode.
			if (info.mobilePhoneIsPublic!=null&&info.mobilePhoneIsPublic.equals("1")) {
				holder.btn_telephone.setVisibility(View.VISIBLE);// 显示电话按钮
			}
		}

		// 无数据时显示默认头像
		if (info.getAvator() == null
				|| info.getAvator().trim().equals("")) {
			holder.iv_person_avator.setImageDrawable(defaultAvator);
		} else {
			// The last argument is true exactly when the person is offline (getOnline() == 0).
			data = new ImageFetcher.ImageFetcherParam(imageWidth,
					imageHeight, info.getAvator(), ImageFetcherFectory.HTTP_BASE,
					(info.getOnline() == 0));
			imageFetcher.loadImage(data, holder.iv_person_avator, defaultAvator);
		}
		
		// 显示性别图标
		holder.iv_sex.setImageResource(0);
		// Since the icon was cleared just above, sex values other than 1 and 2 leave it empty.
		if (info.getSex() == 1) {
			holder.iv_sex.setImageResource(R.drawable.nan);
		} else if (info.getSex() == 2) {
			holder.iv_sex.setImageResource(R.drawable.nv);
		}

		// 当不是登录用户时显示操作按钮区域
		if (info.getUserId() != iSelfId) {
			holder.open_moreoperate_btn.setVisibility(View.GONE);
			// Both indices must match: child 0 of group 1 is not open when child 0 of group 0 is.
			final boolean positionOpened = (openPosition == childPosition) && (gPosition == groupPosition);
			holder.org_operate_btn_rl.setVisibility(positionOpened ? View.VISIBLE : View.GONE);
			holder.open_moreoperate_btn.setImageResource(positionOpened ? R.drawable.org_more_up_btn : R.drawable.org_more_down_btn);
			// Opening does not redraw by itself; the row changes once GetUserLevelTask finishes
			// and calls notifyDataSetChanged, while closing redraws at once and so also hides the
			// area.
			holder.open_moreoperate_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//记录打开当前的位置
					boolean positionOpened = (openPosition == childPosition) && (gPosition == groupPosition);
					if (!positionOpened) {
						openPosition = childPosition;
						gPosition = groupPosition;
						// A new lookup starts on every opening, even if mLevels already holds a
						// value for this user.
						new GetUserLevelTask(info,childPosition).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
					} else {
						openPosition = -1;
						gPosition = -1;
						//隐藏其它展开的
						notifyDataSetChanged();
					}
				}
			});
			//显示相关的按钮
			if (mLevels.get(info.getUserId()) != null) {
				int level = mLevels.get(info.getUserId());
				if (level > 0) {
					holder.org_dailyplan_btn.setVisibility(View.GONE);
					
					holder.org_worktask_btn.setVisibility(View.VISIBLE);
					holder.org_request_btn.setVisibility(View.VISIBLE);
				} else if (level < 0) {
					holder.org_dailyplan_btn.setVisibility(View.VISIBLE);
					
					holder.org_worktask_btn.setVisibility(View.VISIBLE);
					holder.org_request_btn.setVisibility(View.VISIBLE);
				} else {
					holder.no_operater_btn_tv.setVisibility(View.VISIBLE);
				}
			}
			//设置事件处理器
			initEvent(holder, info);
		}

	}
	/**
	 * Computes UserUtils.CompareUserLevel for the current user against the given person off the
	 * main thread and stores the result under that person's id.
	 */
	private class GetUserLevelTask extends AsyncTask<Void, Void, Integer> {

		private PersonInfo info;
		private int iUserId;
		private int position;
		public GetUserLevelTask(PersonInfo info,int position){
		this.info = info;
		this.position = position;
		// The current user id is taken when the task is created; if XmppManager.getInstance()
		// returns null it stays 0.
		if (XmppManager.getInstance()!=null) iUserId = XmppManager.getInstance().getUserId();
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, so mLevels is only written there; each finished lookup
			// overwrites the cached value for that user and triggers a full redraw.
			mLevels.put(info.getUserId(), result);
			notifyDataSetChanged(); 
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int mLevel = UserUtils.CompareUserLevel(iUserId, info.getUserId());
			return mLevel;
		}
		
	}
	
	private void initEvent(final PersonHolder holder, final PersonInfo info) {
		
		holder.org_worktask_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent();
				// The work task screen receives the person's id, name and sex as extras.
				intent.putExtra("MOS_PARAMS_USER_ID", info.getUserId());
				intent.putExtra("MOS_PARAMS_USER_NAME", info.getUserName());	
				intent.putExtra("MOS_PARAMS_USER_SEX", info.getSex());
				intent.setClass(mContext, WorkTaskActivity.class);
				mContext.startActivity(intent);
				
				((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				
				//清除该模块的通知
				notifyManager.cancelModule(2);
			}
		});
		
		holder.org_request_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					// The request screen gets the id under the key "userId", unlike the work task
					// screen.
					intent.putExtra("userId", info.getUserId());
					intent.putExtra("MOS_PARAMS_USER_NAME", info.getUserName());	
					intent.putExtra("MOS_PARAMS_USER_SEX", info.getSex());
					intent.setClass(mContext, RequestActivity.class);
					mContext.startActivity(intent);
					
					((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					
					//清除该模块的通知
					notifyManager.cancelModule(4);
			}
		});
		
		holder.org_dailyplan_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The daily and plan screen gets only the person's id.
				intent.putExtra("MOS_INTENT_OTHER_DAILY_USER_ID", info.getUserId());
				intent.setClass(mContext, DailyAndPlanOtherActivity.class);
				mContext.startActivity(intent);
				
				((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
	}

	/**
	 * 点击拨打电话
	 */
	private class OnCallPhoneListener implements OnClickListener {

		/**
		 * Blocks a second number dialog while one is pending; set before the dialog is built and
		 * cleared when a number is chosen, when the dialog is dismissed (API 17) or cancelled
		 * (other levels), or when no number is found.
		 */
		private boolean isCalling = false;

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
		@Override
		public void onClick(final View v) {
			if (isCalling)
				return;

			// Views lacking either position tag are ignored and leave isCalling unchanged.
			if (!(v.getTag(R.string.GROUP_POSITION) != null && v.getTag(R.string.CHILD_POSITION) != null))
				return;
			isCalling = true;
			int groupPosition = Integer.valueOf(v.getTag(R.string.GROUP_POSITION).toString());
			int childPosition = Integer.valueOf(v.getTag(R.string.CHILD_POSITION).toString());
			PersonInfo info = getChild(groupPosition, childPosition);
			String mobileStr = info.getMobile();
			String telephoneStr = info.getTelephone();
			final List<String> list = new ArrayList<String>();

			// Both fields may hold several numbers separated by commas; blanks are dropped and
			// mobiles come first, so mobile "a, ,b" and landline "c" give the choices a, b, c.
			if (mobileStr != null && !mobileStr.trim().equals("")) {
				// 去掉空字符串，插入有效的电话号码
				for (String str : mobileStr.split(",")) {
					if (!str.trim().equals("")) {
						list.add(str.trim());
					}
				}
			}

			if (telephoneStr != null && !telephoneStr.trim().equals("")) {
				// 去掉空字符串，插入有效的电话号码
				for (String str : telephoneStr.split(",")) {
					if (!str.trim().equals("")) {
						list.add(str.trim());
					}
				}

			}
			if (list.size() > 0) {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setIcon(R.drawable.button_telephone);
				dialog.setTitle(String.format("%s", info.getUserName()));
				dialog.setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isCalling = false;
						// ACTION_CALL dials the chosen number directly rather than opening the
						// dialer, which needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(which)));
						v.getContext().startActivity(intent);
					}
				});
				
				// On API 17 the flag is reset on any dismissal; on other levels only a cancel
				// resets it, while choosing a number resets it in the item handler.
				if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							isCalling = false;
						}
					});
				} else {
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							isCalling = false;

						}
					});
				}
				
				dialog.show();
			} else {
				isCalling = false;
			}

		}
	}

	/**
	 * 跳转到聊天界面
	 */
	private class OnChatClickListener implements OnClickListener {

		/**
		 * Opens a chat with the tapped person, passing the receiver id and the current user id;
		 * taps on one's own row are ignored.
		 */
		@Override
		public void onClick(View v) {
			int groupPosition = Integer.valueOf(v.getTag(R.string.GROUP_POSITION).toString());
			int childPosition = Integer.valueOf(v.getTag(R.string.CHILD_POSITION).toString());
			PersonInfo info = getChild(groupPosition, childPosition);

			int myId = XmppManager.getInstance().getUserId();
			if (myId == info.getUserId())
				return;

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("RECEIVER_USERID", info.getUserId());
			bundle.putInt("USERID", myId);
			
			intent.putExtras(bundle);
			intent.setClass(mContext, ChatActivity.class);
			mContext.startActivity(intent);
			
			// The transition is overridden only when the context is an Activity.
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		}

	}

	/**
	 * Views of one member row, filled once in getChildView and reused through the row's tag.
	 */
	class PersonHolder {
		
		ImageView iv_person_avator;
		TextView tv_person_name;
		TextView tv_person_role;
		
		Button btn_message;
		Button btn_telephone;
		
		ImageView iv_sex;
		
		TextView child_person_open_btn;
		ImageView open_moreoperate_btn;//查看更多操作
		TextView no_operater_btn_tv;//无任何操作权限
		RelativeLayout child_person_container_rl;
		RelativeLayout person_container_rl;
		RelativeLayout org_operate_btn_rl;//操作按钮区域
		
		TextView org_worktask_btn;
		TextView org_request_btn;
		TextView org_dailyplan_btn;
		
		ImageView ivShareSelect;//是否选中
	}
	
	/**
	 * Filled in the constructor from MainType.getObj(); fillChildView uses it to decide whether
	 * another person's phone button is shown.
	 */
	MainType mainType;
	
	
}
