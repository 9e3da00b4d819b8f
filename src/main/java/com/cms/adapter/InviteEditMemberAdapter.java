/*
 * Drives a ListView for inviting or editing members, where each AdapterInviteMember's type picks
 * the row layout: types 0 and 2 are editable name/login rows with a role field and an optional
 * check mark, and type 1 is an action row with add-from-contacts and add-blank-row buttons. Text
 * watchers copy edits back into the row objects, so mList is the single source of truth and views
 * are rebuilt from it. Selection mode collects checked positions in delPositionSet; removeMembers
 * then drops those rows and remembers ones backed by data in memberDeleteList. getData builds the
 * submit list from mList and, when setType(1) was called, the remembered deletions.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_invite.InviteMemberPhoneContactActivity;
import com.cms.adapter.bean.AdapterInviteMember;
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every row view is inflated fresh, so row state lives only in the AdapterInviteMember objects,
 * never in recycled views.
 */
public class InviteEditMemberAdapter extends BaseAdapter{
/**
 * Holds rows in display order; the add-blank-row handler and addAll both expect the type 1 action
 * row to be the last element.
 */
protected List<AdapterInviteMember> mList = new ArrayList<AdapterInviteMember>();
	
	/**
	 * These values are compared with AdapterInviteMember.type, so they must stay 0..2 to match
	 * getViewTypeCount.
	 */
	public static final int TYPE_ITEM_2 = 0;
	public static final int TYPE_ITEM_3 = 1;
	public static final int TYPE_ITEM_6 = 2;
	protected LayoutInflater mInflater;	
	
	protected Context mContext;
	
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	/**
	 * Keyed by list position, so it only stays correct while the list is not reordered between
	 * checking and removeMembers.
	 */
	private HashSet<Integer> delPositionSet;//正要删除的friend集合
	/**
	 * Filled by removeMembers with data-backed rows already flagged as deleted; getData appends
	 * them when type is 1.
	 */
	private ArrayList<AdapterInviteMember> memberDeleteList;//需要被删除的friend集合。
	
	/**
	 * While false the check mark is hidden and no row can be selected.
	 */
	private boolean isCheckable;//添加列表是否可以选择
	private boolean isShowError;
	
	private OnSelectRoleListener onSelectRoleListener;
	
	/**
	 * -1 means no default role; new blank rows then keep the role fields of a new
	 * AdapterInviteMember.
	 */
	private int defaultRoleId = -1;
	private String defaultRoleName;
	
	private boolean isShowLoninName = true;
	
	/**
	 * Holds the row taken out by setLastItemVisible(false) until setLastItemVisible(true) puts it
	 * back.
	 */
	private AdapterInviteMember lastItem;
	
	/**
	 * Rows whose data user id equals this value cannot be checked for deletion.
	 */
	private int adminId;
	
	public InviteEditMemberAdapter(FragmentActivity context, OnSelectRoleListener onSelectRoleListener, int adminId){
		mContext = context;
		this.onSelectRoleListener = onSelectRoleListener;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.adminId = adminId;
	}
	
	@Override
	public int getViewTypeCount() {
	    // Must cover every value getItemViewType can return (0, 1 and 2).
	    return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the row's own type field, so a row with a type outside 0..2 would break the
		// adapter.
		AdapterInviteMember m = (AdapterInviteMember) getItem(position);
		return m.type;
	}
	
	private MyTextWatcher2 myTextWatcher2 = new MyTextWatcher2();

	/**
	 * @return 返回View
	 */	
	protected View getView(int position) {
		// Inflates a new layout per call and stores the looked-up child views in an ItemHolder
		// tag; types 0 and 2 share one layout, type 1 uses the action layout.
		int type = getItemViewType(position);
		
		ItemHolder holder = new ItemHolder();
		View view = null;
		switch (type) {
		case TYPE_ITEM_2:
		case TYPE_ITEM_6:
			view = mInflater.inflate(R.layout.listview_invitemember_edit_item2, null);
			holder.username_et = ((EditText) view.findViewById(R.id.username_et));
			holder.loginname_et = ((EditText) view.findViewById(R.id.loginname_et));
			holder.tvNameError = ((TextView) view.findViewById(R.id.tvNameError));
			holder.tvPhoneError = ((TextView) view.findViewById(R.id.tvPhoneError));
			holder.tvDuty = (TextView) view.findViewById(R.id.tvDuty);
			holder.ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
			holder.rlName = (RelativeLayout) view.findViewById(R.id.rlName);
			holder.rlLoginName = (RelativeLayout) view.findViewById(R.id.rlLoginName);
			break;

		case TYPE_ITEM_3:
			view = mInflater.inflate(R.layout.listview_invitemember_item3, null);
			holder.add_contact_fl = ((FrameLayout) view.findViewById(R.id.add_contact_fl));
			holder.add_phone_fl = ((FrameLayout) view.findViewById(R.id.add_phone_fl));
			break;
		}
		
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Binds one row: text and watchers, focus restoration, validation markers, role field, check
	 * mark, then enables or disables fields by type.
	 */
	protected void fillView(final ItemHolder holder, final AdapterInviteMember info, final int position) {
		final int type = getItemViewType(position);
		switch (type) {
		case TYPE_ITEM_6:
		case TYPE_ITEM_2:
			// The old watcher is removed before setText so that writing the model's own value does
			// not echo back through a watcher; the new watcher is attached after.
			MyTextWatcher myTextWatcher = (MyTextWatcher) holder.username_et.getTag();
			holder.username_et.removeTextChangedListener(myTextWatcher);
			MyTextWatcher myTextWatcher1 = new MyTextWatcher(info, holder);
			holder.username_et.setText(info.userName);
			holder.username_et.addTextChangedListener(myTextWatcher1);
			holder.username_et.setTag(myTextWatcher1);
			// Records which field was touched as "position_fieldname", for example
			// "3_username_et", so focus can be given back when the list is redrawn.
			holder.username_et.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						touchedPosition = position + "_username_et";
						holder.username_et.requestFocus();
					}
					return false;
				}
			});
			
			if (isShowLoninName) {
				MyTextWatcher2 myTextWatcher2 = (MyTextWatcher2) holder.loginname_et.getTag();
				holder.loginname_et.removeTextChangedListener(myTextWatcher2);
				MyTextWatcher2 myTextWatcher21 = new MyTextWatcher2(info, holder);
				holder.loginname_et.setText(info.loginName);
				holder.loginname_et.addTextChangedListener(myTextWatcher21);
				holder.loginname_et.setTag(myTextWatcher21);
				holder.loginname_et.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							touchedPosition = position + "_loginname_et";
							holder.loginname_et.requestFocus();
						}
						return false;
					}
				});
			} else {
				// With login names off, the login EditText keeps no watcher and its text is never
				// copied into info.loginName.
				holder.rlLoginName.setVisibility(View.GONE);
			}
			
			if (touchedPosition != null) {
				// 位置与控件名之间只按第一个"_"拆分，控件名本身含"_"
				String[] str = touchedPosition.split("_", 2);
				// Only the row whose index matches the stored position regains focus; other rows
				// ignore the stored value.
				int tposition = Integer.parseInt(str[0]);
				String et = str[1];
				if (tposition == position) {
					if ("username_et".equals(et)) {
						holder.username_et.requestFocus(); //使textview获取焦点
					}else if ("loginname_et".equals(et)) {
						holder.loginname_et.requestFocus(); //使textview获取焦点
					}
				}
			}
			
			holder.tvNameError.setVisibility(View.GONE);
			holder.tvPhoneError.setVisibility(View.GONE);
			
			// With errors on, an empty name shows the name error, and the login shows an error
			// unless it passes checkPhone or checkEmail; an empty login fails both checks.
			if (isShowError) {
				if (holder.username_et.getText().length() == 0) {
					holder.tvNameError.setVisibility(View.VISIBLE);
				}
				if (!checkPhone(holder.loginname_et.getText().toString()) && 
						!checkEmail(holder.loginname_et.getText().toString())) {
					holder.tvPhoneError.setVisibility(View.VISIBLE);
				}
			}
			
			if (info.roleName != null) {
				holder.tvDuty.setText(info.roleName);
			} else if(type == TYPE_ITEM_6) {
				holder.tvDuty.setText("未知");
			} else {
				holder.tvDuty.setText("");
			}
			
			// The role field is locked only when it reads "系统管理员" and the row's user is the
			// logged-in user; any other row can open the role picker.
			if (holder.tvDuty.getText().toString().equals("系统管理员") && info.userId == XmppManager.getInstance().getUserId()) {
				holder.tvDuty.setEnabled(false);
				holder.tvDuty.setTextColor(mContext.getResources().getColor(R.color.subtitle));
			} else {
				holder.tvDuty.setTextColor(mContext.getResources().getColor(R.color.abc_text_black_color2));
				holder.tvDuty.setEnabled(true);
				holder.tvDuty.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (onSelectRoleListener != null) {
							onSelectRoleListener.onSelectRole((TextView) v, info, position);
						}
					}
				});
			}
			
			// The check mark is disabled for the logged-in user's row and the admin's row, so
			// neither can be selected for removal; rows without data are always selectable.
			if (isCheckable) {
				if (info.data != null && (info.data.getUserId() == XmppManager.getInstance().getUserId() 
						|| adminId == info.data.getUserId())) {
					holder.ivCheck.setEnabled(false);
				} else {
					holder.ivCheck.setEnabled(true);
				}
				holder.ivCheck.setVisibility(View.VISIBLE);
				if (info.isChecked) {
					holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
				}else {
					holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
				}
				holder.ivCheck.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Created lazily on the first click, so removeMembers does nothing with
						// positions until some row was clicked.
						if (delPositionSet == null) {
							delPositionSet = new HashSet<Integer>();
						}
						if (memberDeleteList == null) {
							memberDeleteList = new ArrayList<AdapterInviteMember>();
						}
						// Flips both the position set and info.isChecked together; the image is
						// set here directly rather than through a redraw.
						if (info.isChecked) {
							delPositionSet.remove(position);
							holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
						}else {
							delPositionSet.add(position);
							holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
						}
						info.isChecked = !info.isChecked;
					}
				});
			}else {
				holder.ivCheck.setVisibility(View.GONE);
			}
			// Type 2 rows show existing members: name and login are locked and greyed, and only
			// the role can change.
			if (type == TYPE_ITEM_6) {
				holder.username_et.setEnabled(false);
				holder.username_et.setTextColor(mContext.getResources().getColor(R.color.subtitle));
				holder.loginname_et.setEnabled(false);
				holder.tvDuty.setEnabled(true);
			} else {
				holder.username_et.setTextColor(mContext.getResources().getColor(R.color.abc_text_black_color2));
				holder.username_et.setEnabled(true);
				holder.loginname_et.setEnabled(true);
				holder.tvDuty.setEnabled(true);
			}
			break;
			
		case TYPE_ITEM_3:
			holder.add_contact_fl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The result comes back to the hosting activity's onActivityResult, so
					// mContext must be an Activity, not just a Context.
					Intent i = new Intent(mContext, InviteMemberPhoneContactActivity.class);
					i.putExtra("submitType", 2);
					((Activity)mContext).startActivityForResult(i, 100);
					
				}
			});
			holder.add_phone_fl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Inserts a new type 0 row at getCount() - 1, just above the last row; with
					// two members plus the action row (count 3) it goes to index 2 and the action
					// row moves to index 3.
					List<AdapterInviteMember> ms  = getList();
					List<AdapterInviteMember> news = new ArrayList<AdapterInviteMember>(ms);
					AdapterInviteMember m4 = new AdapterInviteMember();
					m4.type = 0;
					if (defaultRoleId != -1) {
						m4.roleId = defaultRoleId;
					}
					if (defaultRoleName != null) {
						m4.roleName = defaultRoleName;
					}
					// setList resets isShowError, so adding a row also hides any shown validation
					// errors.
					news.add(getCount() - 1, m4);
					setList(news);
					notifyDataSetChanged();
					if (onSelectRoleListener != null) {
						onSelectRoleListener.onAddRole();
					}
				}
			});			
			break;
		}
	}
	
	/**
	 * Null until a field is touched; kept across rebuilds so focus survives notifyDataSetChanged.
	 */
	private String touchedPosition;
	
	/**
	 * 获得列表的 Data
	 */
	public List<AdapterInviteMember> getList() {
		return mList;
	}
	
	/**
	 * Returns new (type 0) rows, existing (type 2) rows only when isChangeDuty is set, and, if
	 * setType(1) was called, the rows removed by removeMembers; type 1 action rows are never
	 * returned.
	 */
	public List<AdapterInviteMember> getData() {
		List<AdapterInviteMember> members = getList();
		List<AdapterInviteMember> membersReturn = new ArrayList<AdapterInviteMember>(members.size());
		List<AdapterInviteMember> memberDelete = new ArrayList<AdapterInviteMember>(members.size());
		if (members != null) {
			int size = members.size();
			for (int i = 0; i < size; i++) {
				if (members.get(i).type == 0 || (members.get(i).type == 2 && members.get(i).isChangeDuty)) {
					membersReturn.add(members.get(i));
				}
			}
			
			if (memberDeleteList != null && type == 1) {
				membersReturn.addAll(memberDeleteList);
			}
		}
		
		return membersReturn;
	}
	
	/**
	 * 是否显示错误
	 */
	public void setShowError(boolean isShow) {
		// Redraws at once so every row re-runs the checks in fillView.
		this.isShowError = isShow;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 检查手机格式
	 */
	public static boolean checkPhone(String content) {
		if (content == null) {
			return false;
		}
		// Matches exactly eleven digits starting with 1; spaces, a leading "+", or a twelfth digit
		// make it fail.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(content);
		return m.matches();
	}
	
	private boolean checkEmail(String content) {
		if (content == null) {
			return false;
		}
		// Whitespace around the address is allowed, and the last domain part must be 2 to 5 word
		// characters.
		Pattern p = Pattern.compile("^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$");
		Matcher m = p.matcher(content);
		return m.matches();
	}
	
	/**
	 * Copies the elements into the adapter's own list and clears error display, but does not
	 * redraw; callers must call notifyDataSetChanged.
	 */
	public void setList(List<AdapterInviteMember> newList) {
		isShowError = false;
		mList.clear();
		mList.addAll(newList);
	}
	
	public void remove(int position) {
		mList.remove(position);
	}
	
	public void add(AdapterInviteMember info) {
		mList.add(info);
	}
	
	/**
	 * Drops the current last row before appending, so the collection replaces the action row
	 * rather than landing after it; on an empty list nothing is dropped.
	 */
	public void addAll(Collection<? extends AdapterInviteMember> collection){
		int size = mList.size();
		if (size > 0) {
		mList.remove(size - 1);
		}
		mList.addAll(collection);
	}
	
	public int getCount() {
		return mList.size();
	}


	public Object getItem(int position) {
		return mList.get(position);
	}


	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each call builds a new view through getView(int) and binds it.
		View view = getView(position);
		AdapterInviteMember info = (AdapterInviteMember) getItem(position);
		ItemHolder holder = (ItemHolder) view.getTag();
		fillView(holder, info, position);
		return view;
	}
	
	/**
	 * onSelectRole receives the tapped role TextView, row and position; onAddRole is called after
	 * a blank row is inserted.
	 */
	public interface OnSelectRoleListener {
		public void onSelectRole(TextView tv, AdapterInviteMember info, int position);
		public void onAddRole();
	}
	
	class ItemHolder
	{

		public EditText username_et;
		public EditText loginname_et;
		public FrameLayout add_contact_fl;
		public FrameLayout add_phone_fl;
		public TextView name_tv;
		public TextView phone_tv;
		public ImageView delete_iv;
		public TextView tvNameError;
		public TextView tvPhoneError;
		public TextView tvDuty;
		public ImageView ivCheck;
		public RelativeLayout rlName;
		public RelativeLayout rlLoginName;
	}
	
	/**
	 * Copies the login field into info.loginName after every edit, so the model holds what the
	 * user typed even when the row is rebuilt.
	 */
	class MyTextWatcher2 implements TextWatcher {
		AdapterInviteMember info;
		ItemHolder holder;
		public MyTextWatcher2() {
		}
		public MyTextWatcher2(AdapterInviteMember info, ItemHolder holder) {
			this.info = info;
			this.holder = holder;
		}
		
		public void set(AdapterInviteMember info, ItemHolder holder) {
			this.info = info;
			this.holder = holder;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Reads from the holder's field rather than from s; both refer to the same EditText
			// this watcher was attached to.
			info.loginName = holder.loginname_et.getText().toString();
		}
	}
	
	class MyTextWatcher implements TextWatcher {
		AdapterInviteMember info;
		ItemHolder holder;
		public MyTextWatcher() {
		}
		public MyTextWatcher(AdapterInviteMember info, ItemHolder holder) {
			this.info = info;
			this.holder = holder;
		}
		
		public void set(AdapterInviteMember info, ItemHolder holder) {
			this.info = info;
			this.holder = holder;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			info.userName = holder.username_et.getText().toString();
		}
	}
	
	/**
	 * Rows are collected first and removed by object afterwards, because removing by index inside
	 * the loop would shift the positions still to be read.
	 */
	public void removeMembers() {
		if(delPositionSet != null) {
			Iterator<Integer> iterator = delPositionSet.iterator();
			if (memberDeleteList == null) {
				memberDeleteList = new ArrayList<AdapterInviteMember>();
			}
			List<AdapterInviteMember> removed = new ArrayList<AdapterInviteMember>();
			while (iterator.hasNext()) {
				int position = iterator.next();
				AdapterInviteMember temp = mList.get(position);
				if (temp.data != null) {
					temp.data.setIsDel(1);
					memberDeleteList.add(temp);
				}
				removed.add(temp);
			}
			// removeAll compares with equals, so if AdapterInviteMember defines equality by value,
			// matching rows that were not checked could also go.
			mList.removeAll(removed);
			delPositionSet.clear();
			notifyDataSetChanged();
		}
		
		// Always leaves selection mode, even when nothing was checked.
		setIsCheckable(false);
	}
	
	/**
	 * Clears the selected positions and every row's isChecked flag, so a new selection always
	 * starts empty.
	 */
	public void setIsCheckable(boolean isCheckable) {
		this.isCheckable = isCheckable;
		if (delPositionSet != null) {
			delPositionSet.clear();
		}
		notifyDataSetChanged();
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			mList.get(i).isChecked = false;
		}
	}
	
	/**
	 * Hiding on an empty list throws; showing appends lastItem, which is null if the row was never
	 * hidden.
	 */
	public void setLastItemVisible(boolean isVisible) {
		if (!isVisible) {
			lastItem = mList.get(mList.size() - 1);
			mList.remove(mList.size() - 1);
		}else {
			mList.add(lastItem);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Takes effect on the next bind only, since no redraw is triggered here.
	 */
	public void setNoLoginName(boolean isShowName) {
		this.isShowLoninName = isShowName;
	}

	/**
	 * Read only by getData; the value 1 makes it append memberDeleteList.
	 */
	private int type;
	
	public void setType(int type) {
		this.type = type;
	}
}
