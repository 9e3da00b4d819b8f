/*
 * Backs an invite-member list whose rows are editable name and login fields, with a role picker,
 * an optional real-name choice, a check icon for deletion, and a footer row with two add buttons.
 * getView builds a fresh row each time and fillView binds it. Text watchers copy each edit
 * straight back into the row's AdapterInviteMember, and touchedPosition restores focus to the last
 * tapped field when rows are rebuilt. Check-icon taps record list positions in delPositionSet,
 * which removeMembers consumes. addAll, the add-row button and setLastItemVisible all treat the
 * last list entry as the footer.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * 
 * 邀请成员适配器
 * 
 */
public class InviteMemberAdapter extends BaseAdapter
{
	/**
	 * Row kinds, read from each item's type field by getItemViewType; they must stay within 0..2
	 * because getViewTypeCount reports 3. Kind 1 adds a real-name choice to the role row, kind 2
	 * is the role row alone, and kind 3 is the footer with the add buttons.
	 */
	public static final int TYPE_ITEM_1 = 0;
	public static final int TYPE_ITEM_2 = 1;
	public static final int TYPE_ITEM_3 = 2;

	protected Context mContext;
	protected LayoutInflater mInflater;

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	protected List<AdapterInviteMember> mList = new ArrayList<AdapterInviteMember>();
	private SparseIntArray adds = new SparseIntArray();
	private MyTextWatcher2 myTextWatcher2 = new MyTextWatcher2();
	/**
	 * Holds "<position>_username_et" or "<position>_loginname_et", set on touch-up. fillView
	 * splits it at the first underscore only, so "3_loginname_et" gives position 3 and field
	 * "loginname_et".
	 */
	private String touchedPosition;
	/**
	 * When true, fillView shows the name and login errors. setList resets it to false, so adding a
	 * row hides the errors again.
	 */
	private boolean isShowError;
	private boolean isCheckable;
	/**
	 * When 1, the add-row button creates kind-1 rows (with the real-name choice); any other value
	 * creates kind-2 rows.
	 */
	private int usefor;
	/**
	 * Indices into mList of the rows whose check icon is on. It is created on the first tap,
	 * emptied by setIsCheckable and removeMembers, and read by removeMembers.
	 */
	private HashSet<Integer> delPositionSet;
	/**
	 * Footer kept by setLastItemVisible(false) so that setLastItemVisible(true) can append it
	 * again.
	 */
	private AdapterInviteMember lastItem;
	private OnSelectRoleListener onSelectRoleListener;

	public InviteMemberAdapter(FragmentActivity context, OnSelectRoleListener onSelectRoleListener)
	{
		mContext = context;
		this.onSelectRoleListener = onSelectRoleListener;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getUsefor()
	{
		return usefor;
	}

	public void setUsefor(int usefor)
	{
		this.usefor = usefor;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		// A type outside 0..2 here would fall outside the view-type count declared above.
		AdapterInviteMember member = (AdapterInviteMember) getItem(position);

		return member.type;
	}

	/**
	 * Inflates a new layout for the row's kind and stores an ItemHolder in its tag, finding only
	 * the views that layout has. Holder fields for other kinds stay null. A type other than the
	 * three constants leaves view null, so setTag throws a NullPointerException.
	 */
	protected View getView(int position)
	{
		int type = getItemViewType(position);
		View view = null;
		ItemHolder holder = new ItemHolder();

		if (type == TYPE_ITEM_1)
		{
			/*
			 * 带角色跟认证邀请的
			 */
			view = mInflater.inflate(R.layout.listview_invitemember_edit_item1, null);
			holder.username_et = (EditText) view.findViewById(R.id.username_et);
			holder.loginname_et = (EditText) view.findViewById(R.id.loginname_et);
			holder.tvNameError = (TextView) view.findViewById(R.id.tvNameError);
			holder.tvPhoneError = (TextView) view.findViewById(R.id.tvPhoneError);
			holder.tvDuty = (TextView) view.findViewById(R.id.tvDuty);
			holder.ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
			holder.rg_realname = (RadioGroup) view.findViewById(R.id.radioGroup_realname);
			holder.rb_agree = (RadioButton) view.findViewById(R.id.rb_agree_inv);
			holder.rb_refuse = (RadioButton) view.findViewById(R.id.rb_refuse_inv);
			holder.tvrealname_message = (TextView) view.findViewById(R.id.tvrealname_message);

		}
		else if (type == TYPE_ITEM_2)
		{
			/*
			 * 带角色
			 */
			view = mInflater.inflate(R.layout.listview_invitemember_edit_item2, null);
			holder.username_et = (EditText) view.findViewById(R.id.username_et);
			holder.loginname_et = (EditText) view.findViewById(R.id.loginname_et);
			holder.tvNameError = (TextView) view.findViewById(R.id.tvNameError);
			holder.tvPhoneError = (TextView) view.findViewById(R.id.tvPhoneError);
			holder.tvDuty = (TextView) view.findViewById(R.id.tvDuty);
			holder.ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
		}
		else if (type == TYPE_ITEM_3)
		{
			/*
			 * 底部添加信息的
			 */
			view = mInflater.inflate(R.layout.listview_invitemember_item3, null);
			holder.add_contact_fl = (FrameLayout) view.findViewById(R.id.add_contact_fl);
			holder.add_phone_fl = (FrameLayout) view.findViewById(R.id.add_phone_fl);
		}

		view.setTag(holder);

		return view;
	}

	/**
	 * Binds one row to its item: it loads field text, attaches watchers and listeners, restores
	 * focus, applies error visibility, and sets the role, real-name and check-icon state. Each
	 * listener captures info and position, so its writes go to this item and this index.
	 */
	protected void fillView(final ItemHolder holder, final AdapterInviteMember info, final int position)
	{
		int type = getItemViewType(position);
		
		if (type == TYPE_ITEM_1)
		{
			// Detaches whatever watcher the tag holds before setText, and attaches the new watcher
			// only afterwards. This stops loading info.userName into the field from firing a
			// watcher and writing back into an item.
			MyTextWatcher myTextWatcher = (MyTextWatcher) holder.username_et.getTag();
			holder.username_et.removeTextChangedListener(myTextWatcher);
			MyTextWatcher myTextWatcher1 = new MyTextWatcher(info, holder);
			holder.username_et.setText(info.userName);
			holder.username_et.addTextChangedListener(myTextWatcher1);
			holder.username_et.setTag(myTextWatcher1);

			holder.username_et.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// The listener returns false so the EditText still handles the touch itself,
					// placing the cursor and opening the keyboard.
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						/* 显示软键盘 */
						touchedPosition = position + "_username_et";
						holder.username_et.requestFocus();
					}
					return false;
				}
			});

			MyTextWatcher2 myTextWatcher2 = (MyTextWatcher2) holder.loginname_et.getTag();
			holder.loginname_et.removeTextChangedListener(myTextWatcher2);
			MyTextWatcher2 myTextWatcher21 = new MyTextWatcher2(info, holder);
			holder.loginname_et.setText(info.loginName);
			holder.loginname_et.addTextChangedListener(myTextWatcher21);
			holder.loginname_et.setTag(myTextWatcher21);

			holder.loginname_et.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						/* 显示软键盘 */
						touchedPosition = position + "_loginname_et";
						holder.loginname_et.requestFocus();
					}
					return false;
				}
			});
			
			// Every rebuild creates new EditTexts and the old focus is lost. Only the row whose
			// position matches the stored prefix asks for focus again, on the field named after
			// the underscore.
			if (touchedPosition != null)
			{
				/* 根据位置和输入框类型是否等于那个被点击的位置和输入框类型来判断要获取哪个焦点 */
				String[] parts = touchedPosition.split("_", 2);
				int tposition = Integer.parseInt(parts[0]);
				String et = parts[1];
				if (tposition == position)
				{
					if ("username_et".equals(et))
					{
						holder.username_et.requestFocus();
					}
					else if ("loginname_et".equals(et))
					{
						holder.loginname_et.requestFocus();
					}
				}
			}
			
			// Both errors are hidden first, then shown only while isShowError is set. The name
			// error shows when the field is empty. The login error shows when the text is neither
			// a phone number nor an email, so "12345" shows it while "13912345678" does not.
			holder.tvNameError.setVisibility(View.GONE);
			holder.tvPhoneError.setVisibility(View.GONE);
			if (isShowError)
			{
				if (holder.username_et.getText().length() == 0)
				{
					holder.tvNameError.setVisibility(View.VISIBLE);
				}
				if (!checkPhone(holder.loginname_et.getText().toString()) && !checkEmail(holder.loginname_et.getText().toString()))
				{
					holder.tvPhoneError.setVisibility(View.VISIBLE);
				}
			}
			
			// 职务
			if (info.roleName != null)
			{
				holder.tvDuty.setText(info.roleName);
			}
			else
			{
				holder.tvDuty.setText("");
			}
			// The listener receives the TextView, item and position and is expected to record the
			// chosen role; nothing here changes roleName.
			holder.tvDuty.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (onSelectRoleListener != null)
					{
						onSelectRoleListener.onSelectRole((TextView) v, info, position);
					}

				}
			});
			
			//实名认证
			
			if(info.realNameInvite!=0){
				// The saved choice is applied before the change listener is attached, so restoring
				// it does not write realNameInvite again or trigger a rebuild.
				holder.rg_realname.check(holder.rb_agree.getId());
				holder.tvrealname_message.setVisibility(View.VISIBLE);
			}else{
				holder.rg_realname.check(holder.rb_refuse.getId());
				holder.tvrealname_message.setVisibility(View.GONE);
			}
			
			// Writes 1 for agree and 0 otherwise back to the item. setchecked then refreshes the
			// whole list, which rebuilds every row from the items.
			holder.rg_realname.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == R.id.rb_agree_inv){
						holder.tvrealname_message.setVisibility(View.VISIBLE);
						info.realNameInvite = 1;
					}else{
						holder.tvrealname_message.setVisibility(View.GONE);
						info.realNameInvite = 0;
					}
					
					setchecked();
				}
			});
			
			if (isCheckable)
			{
				// The check icon is disabled on the row whose data carries the same user id as the
				// XMPP session, so that row cannot be ticked.
				if (info.data != null && info.data.getUserId() == XmppManager.getInstance().getUserId())
				{
					holder.ivCheck.setEnabled(false);
				}
				else
				{
					holder.ivCheck.setEnabled(true);
				}

				holder.ivCheck.setVisibility(View.VISIBLE);
				if (info.isChecked)
				{
					holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
				}
				else
				{
					holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
				}
				holder.ivCheck.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The icon is toggled in place without a refresh. The position is added or
						// removed first and isChecked is flipped last, so the set and the flag
						// stay in step.
						if (delPositionSet == null)
						{
							delPositionSet = new HashSet<Integer>();
						}
						if (info.isChecked)
						{
							delPositionSet.remove(Integer.valueOf(position));
							holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
						}
						else
						{
							delPositionSet.add(Integer.valueOf(position));
							holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
						}
						info.isChecked = !info.isChecked;
					}
				});
			}
			else
			{
				holder.ivCheck.setVisibility(View.GONE);
			}
		}
		else if (type == TYPE_ITEM_2)
		{
			// Same binding as kind 1 (watchers, focus restore, errors, role and check icon)
			// without the real-name group, which this layout does not have.
			MyTextWatcher myTextWatcher = (MyTextWatcher) holder.username_et.getTag();
			holder.username_et.removeTextChangedListener(myTextWatcher);
			MyTextWatcher myTextWatcher1 = new MyTextWatcher(info, holder);
			holder.username_et.setText(info.userName);
			holder.username_et.addTextChangedListener(myTextWatcher1);
			holder.username_et.setTag(myTextWatcher1);

			holder.username_et.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						/* 显示软键盘 */
						touchedPosition = position + "_username_et";
						holder.username_et.requestFocus();
					}
					return false;
				}
			});

			MyTextWatcher2 myTextWatcher2 = (MyTextWatcher2) holder.loginname_et.getTag();
			holder.loginname_et.removeTextChangedListener(myTextWatcher2);
			MyTextWatcher2 myTextWatcher21 = new MyTextWatcher2(info, holder);
			holder.loginname_et.setText(info.loginName);
			holder.loginname_et.addTextChangedListener(myTextWatcher21);
			holder.loginname_et.setTag(myTextWatcher21);

			holder.loginname_et.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						/* 显示软键盘 */
						touchedPosition = position + "_loginname_et";
						holder.loginname_et.requestFocus();
					}
					return false;
				}
			});
			if (touchedPosition != null)
			{
				/* 根据位置和输入框类型是否等于那个被点击的位置和输入框类型来判断要获取哪个焦点 */
				String[] parts = touchedPosition.split("_", 2);
				int tposition = Integer.parseInt(parts[0]);
				String et = parts[1];
				if (tposition == position)
				{
					if ("username_et".equals(et))
					{
						holder.username_et.requestFocus();
					}
					else if ("loginname_et".equals(et))
					{
						holder.loginname_et.requestFocus();
					}
				}
			}

			holder.tvNameError.setVisibility(View.GONE);
			holder.tvPhoneError.setVisibility(View.GONE);
			if (isShowError)
			{
				if (holder.username_et.getText().length() == 0)
				{
					holder.tvNameError.setVisibility(View.VISIBLE);
				}
				if (!checkPhone(holder.loginname_et.getText().toString()) && !checkEmail(holder.loginname_et.getText().toString()))
				{
					holder.tvPhoneError.setVisibility(View.VISIBLE);
				}
			}

			// 职务
			if (info.roleName != null)
			{
				holder.tvDuty.setText(info.roleName);
			}
			else
			{
				holder.tvDuty.setText("");
			}
			holder.tvDuty.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (onSelectRoleListener != null)
					{
						onSelectRoleListener.onSelectRole((TextView) v, info, position);
					}

				}
			});
			if (isCheckable)
			{
				if (info.data != null && info.data.getUserId() == XmppManager.getInstance().getUserId())
				{
					holder.ivCheck.setEnabled(false);
				}
				else
				{
					holder.ivCheck.setEnabled(true);
				}

				holder.ivCheck.setVisibility(View.VISIBLE);
				if (info.isChecked)
				{
					holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
				}
				else
				{
					holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
				}
				holder.ivCheck.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (delPositionSet == null)
						{
							delPositionSet = new HashSet<Integer>();
						}
						if (info.isChecked)
						{
							delPositionSet.remove(Integer.valueOf(position));
							holder.ivCheck.setImageResource(R.drawable.abc_ic_selected);
						}
						else
						{
							delPositionSet.add(Integer.valueOf(position));
							holder.ivCheck.setImageResource(R.drawable.abc_ic_selected_checked);
						}
						info.isChecked = !info.isChecked;
					}
				});
			}
			else
			{
				holder.ivCheck.setVisibility(View.GONE);
			}
		}
		else if (type == TYPE_ITEM_3)
		{
			// 新增成员操作的按钮
			holder.add_contact_fl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Opens the phone-contact screen with submitType 2 and request code 100. The
					// host activity's onActivityResult receives the picked contacts; the cast
					// holds because the constructor only accepts a FragmentActivity.
					Intent intent = new Intent(mContext, InviteMemberPhoneContactActivity.class);
					intent.putExtra("submitType", 2);
					((Activity) mContext).startActivityForResult(intent, 100);
				}
			});
			holder.add_phone_fl.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// setList clears mList before copying, so the copy is needed; passing mList
					// itself would empty it. The blank row goes in at getCount() - 1, just before
					// the footer. With two members plus the footer it lands at index 2 and the
					// footer moves to 3.
					List<AdapterInviteMember> members = getList();
					List<AdapterInviteMember> news = new ArrayList<AdapterInviteMember>(members);
					AdapterInviteMember newMember = new AdapterInviteMember();
					if(usefor==1){
						newMember.type = InviteMemberAdapter.TYPE_ITEM_1;
					}else{
						newMember.type = InviteMemberAdapter.TYPE_ITEM_2;
					}
					news.add(getCount() - 1, newMember);

					setList(news);
					notifyDataSetChanged();
					
					// 职务
					if (onSelectRoleListener != null)
					{
						// Lets the host give the new row a role as well.
						onSelectRoleListener.onAddRole();
					}
				}
			});
		}
	}

	private void setchecked()
	{
		// Rebuilds every row so it reflects the current item fields.
		notifyDataSetChanged();
	}
	/**
	 * Implemented by the host screen. onSelectRole gets the tapped role view, its item and its
	 * position; onAddRole is called after a blank row is appended.
	 */
	public interface OnSelectRoleListener
	{
		void onSelectRole(TextView tvDuty, AdapterInviteMember entiy, int position);
		void onAddRole();
	}

	/**
	 * 获取要提交的数据
	 * 
	 * @return
	 */
	public List<AdapterInviteMember> getData()
	{
		// Keeps the member rows (kinds 1 and 2) in list order and leaves out the footer. The
		// returned list is new, but it holds the same item objects the rows edit.
		List<AdapterInviteMember> members = getList();
		List<AdapterInviteMember> membersReturn = new ArrayList<AdapterInviteMember>(members.size());
		if (members != null)
		{
			int size = members.size();
			for (int i = 0; i < size; i++)
			{
				if (members.get(i).type == TYPE_ITEM_1 || members.get(i).type == TYPE_ITEM_2)
				{
					membersReturn.add(members.get(i));
				}
			}
		}
		return membersReturn;
	}

	public List<AdapterInviteMember> getList()
	{
		return mList;
	}

	public void setShowError(boolean isShow)
	{
		isShowError = isShow;
		notifyDataSetChanged();
	}

	private boolean checkPhone(String content)
	{
		if (content == null)
		{
			return false;
		}
		// Matches exactly 11 digits starting with 1, so "13912345678" passes while
		// "+8613912345678" and "1391234567" fail. The pattern is compiled on every call.
		String pattern = "^1\\d{10}$"; // 以1开头的11位数字
		Pattern pattern2 = Pattern.compile(pattern);

		Matcher matcher = pattern2.matcher(content);
		return matcher.matches();
	}

	private boolean checkEmail(String content)
	{
		if (content == null)
		{
			return false;
		}
		String pattern = "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$";
		Pattern pattern2 = Pattern.compile(pattern);

		Matcher matcher = pattern2.matcher(content);
		return matcher.matches();
	}

	/**
	 * Replaces the contents of mList in place rather than swapping the reference, and clears the
	 * error display. It does not refresh the list; callers call notifyDataSetChanged themselves.
	 */
	public void setList(List<AdapterInviteMember> newList)
	{
		this.isShowError = false;
		mList.clear();
		mList.addAll(newList);
	}

	/**
	 * Drops the current last entry (the footer, when present) before appending. Nothing here puts
	 * it back, and no refresh is triggered.
	 */
	public void addAll(Collection<? extends AdapterInviteMember> collection)
	{
		int size = mList.size();
		if (size > 0)
		{
			mList.remove(size - 1);
		}
		mList.addAll(collection);
	}

	/**
	 * Appends at the very end, after any footer, and does not refresh.
	 */
	public void add(AdapterInviteMember info)
	{
		mList.add(info);
	}

	public void remove(int position)
	{
		mList.remove(position);
	}

	/**
	 * Turns check mode on or off and clears the selection in both places: the position set and
	 * every item's isChecked flag.
	 */
	public void setIsCheckable(boolean isCheckable)
	{
		this.isCheckable = isCheckable;
		if (delPositionSet != null)
		{
			delPositionSet.clear();
		}
		notifyDataSetChanged();
		int size = mList.size();
		for (int i = 0; i < size; i++)
		{
			mList.get(i).isChecked = false;
		}
	}

	/**
	 * Collects the items for all stored positions first and removes them together afterwards, so
	 * removing one row cannot shift the indices still to be read. Items with data are also marked
	 * with setIsDel(1). Check mode is then switched off.
	 */
	public void removeMembers()
	{
		if (delPositionSet != null)
		{
			Iterator<Integer> iterator = delPositionSet.iterator();
			ArrayList<AdapterInviteMember> memberDeleteList = new ArrayList<AdapterInviteMember>();
			while (iterator.hasNext())
			{
				int position = iterator.next();
				AdapterInviteMember temp = mList.get(position);
				if (temp.data != null)
				{
					temp.data.setIsDel(1);
				}
				memberDeleteList.add(temp);
			}
			mList.removeAll(memberDeleteList);
			delPositionSet.clear();
			notifyDataSetChanged();
		}
		setIsCheckable(false);
	}

	// 控制最后一条添加项的显示与隐藏
	public void setLastItemVisible(boolean isVisible)
	{
		if (!isVisible)
		{
			lastItem = mList.get(mList.size() - 1);
			mList.remove(mList.size() - 1);
		}
		else
		{
			mList.add(lastItem);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so ids change whenever rows are inserted or removed.
		return position;
	}

	/**
	 * convertView is not reused: each call builds and binds a new row. This is why focus is
	 * restored through touchedPosition and why the watchers look for an earlier watcher in the
	 * field's tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = getView(position);

		AdapterInviteMember info = (AdapterInviteMember) getItem(position);
		ItemHolder holder = (ItemHolder) view.getTag();
		fillView(holder, info, position);
		return view;
	}

	/**
	 * Per-row view references stored in the row's tag. Only the fields matching the row's layout
	 * are assigned by getView.
	 */
	class ItemHolder
	{
		public TextView phone_tv;
		public TextView name_tv;
		public EditText username_et;
		public EditText loginname_et;
		public ImageView delete_iv;
		public TextView tvNameError;
		public TextView tvPhoneError;
		public TextView tvDuty;
		public FrameLayout add_contact_fl;
		public FrameLayout add_phone_fl;
		public ImageView ivCheck;
		public RadioGroup rg_realname;
		public RadioButton rb_agree;
		public RadioButton rb_refuse;
		public TextView tvrealname_message;
	}

	/**
	 * Copies the name field into info.userName after every edit, so items stay current without
	 * reading the views back. The callbacks before and during the change do nothing.
	 */
	class MyTextWatcher implements TextWatcher
	{
		AdapterInviteMember info;
		ItemHolder holder;

		public MyTextWatcher()
		{
		}

		public MyTextWatcher(AdapterInviteMember info, ItemHolder holder)
		{
			this.info = info;
			this.holder = holder;
		}

		public void set(AdapterInviteMember info, ItemHolder holder)
		{
			this.info = info;
			this.holder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(final Editable s)
		{
			info.userName = holder.username_et.getText().toString();
		}

	}

	/**
	 * Copies the login field into info.loginName after every edit. fillView attaches it only after
	 * setText, so loading a row does not trigger it.
	 */
	class MyTextWatcher2 implements TextWatcher
	{
		AdapterInviteMember info;
		ItemHolder holder;

		public MyTextWatcher2()
		{
		}

		public MyTextWatcher2(AdapterInviteMember info, ItemHolder holder)
		{
			this.info = info;
			this.holder = holder;
		}

		public void set(AdapterInviteMember info, ItemHolder holder)
		{
			this.info = info;
			this.holder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(final Editable s)
		{
			info.loginName = holder.loginname_et.getText().toString();
		}
	}
}
