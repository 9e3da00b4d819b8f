/*
 * A form list for inviting members by phone number, parallel to the email form and reusing its
 * AdapterInviteMember model. Input rows hold a name, a phone number in the etEmail field, and a
 * role. The last entry is treated as the row that appends another input row. Edits flow into mList
 * through per-row text watchers. setShowError triggers a redraw that flags empty names and numbers
 * that fail checkPhone, and getData filters out the add row.
 */
package com.cms.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.InviteMemberEmailAdapter.AdapterInviteMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 邀请成员（填写界面）
 */
public class InviteMemberPhoneAdapter extends BaseAdapter<AdapterInviteMember, InviteMemberPhoneAdapter.ItemHolder> {

	/**
	 * Stored in each model's type field and returned unchanged as the ListView view type, so it
	 * must stay below getViewTypeCount().
	 */
	public static final int TYPE_ITEM_1 = 0;
	public static final int TYPE_ITEM_2 = 1;

	/**
	 * Set by setShowError and cleared by every setList, including the one the add-row click makes.
	 */
	private boolean isShowError;
	private OnSelectRoleListener onSelectRoleListener;

	public InviteMemberPhoneAdapter(FragmentActivity context, OnSelectRoleListener onSelectRoleListener) {
		super(context);
		this.onSelectRoleListener = onSelectRoleListener;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		AdapterInviteMember member = getItem(position);
		return member.type;
	}

	@Override
	protected View getView(int position) {
		int type = getItemViewType(position);
		ItemHolder holder = new ItemHolder();
		View view = null;
		if (type == TYPE_ITEM_1) {
			// Phone rows reuse the etEmail and llEmailWrong ids for the number field and its error
			// marker.
			view = mInflater.inflate(R.layout.layout_phone, null);
			holder.etName = (EditText) view.findViewById(R.id.etName);
			holder.etEmail = (EditText) view.findViewById(R.id.etEmail);
			holder.llNameWrong = (LinearLayout) view.findViewById(R.id.llNameWrong);
			holder.llEmailWrong = (LinearLayout) view.findViewById(R.id.llEmailWrong);
			holder.tvDuty = (TextView) view.findViewById(R.id.tvDuty);
		} else if (type == TYPE_ITEM_2) {
			view = mInflater.inflate(R.layout.listview_invitemember2_item2, null);
			holder.tvAddEmail = (TextView) view.findViewById(R.id.tvAddEmail);
		}
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, final AdapterInviteMember info, final int position) {
		int type = getItemViewType(position);
		if (type == TYPE_ITEM_1) {
			// Detaching the watcher from the recycled EditText before setText keeps the new text
			// from being saved into whichever row that view showed before.
			MyTextWatcher nameTag = (MyTextWatcher) holder.etName.getTag();
			if (nameTag != null) {
				holder.etName.removeTextChangedListener(nameTag);
			}
			MyTextWatcher emailTag = (MyTextWatcher) holder.etEmail.getTag();
			if (emailTag != null) {
				holder.etEmail.removeTextChangedListener(emailTag);
			}
			holder.etName.setText(info.userName);
			holder.etEmail.setText(info.loginName);
			MyTextWatcher nameWatcher = new MyTextWatcher(position) {
				@Override
				public void afterTextChanged(Editable s) {
					// The last index is the add row, which has no fields to save. For a list of
					// two inputs and one add row, only indices 0 and 1 are written.
					if (position < mList.size() - 1) {
						mList.get(position).userName = holder.etName.getText().toString();
					}
					super.afterTextChanged(s);
				}

			};
			holder.etName.addTextChangedListener(nameWatcher);
			// Tagging the watcher lets the next fillView on this view find and remove it.
			holder.etName.setTag(nameWatcher);
			MyTextWatcher emailWatcher = new MyTextWatcher(position) {
				@Override
				public void afterTextChanged(Editable s) {
					if (position < mList.size() - 1) {
						mList.get(position).loginName = holder.etEmail.getText().toString();
					}
					super.afterTextChanged(s);
				}

			};
			holder.etEmail.addTextChangedListener(emailWatcher);
			holder.etEmail.setTag(emailWatcher);
			// Markers reset before validation so recycled views start clean.
			holder.llNameWrong.setVisibility(View.GONE);
			holder.llEmailWrong.setVisibility(View.GONE);
			if (isShowError) {
				if (holder.etName.getText().length() == 0) {
					holder.llNameWrong.setVisibility(View.VISIBLE);
				}
				// The number must match checkPhone exactly; unlike the email check, spaces around
				// it make it fail.
				if (!checkPhone(holder.etEmail.getText().toString())) {
					holder.llEmailWrong.setVisibility(View.VISIBLE);
				}
			}
			if (info.roleName != null) { // 如果已经有值则显示
				holder.tvDuty.setText(info.roleName);
			} else {
				// An empty string replaces any role left from a recycled view.
				holder.tvDuty.setText("");
			}
			holder.tvDuty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onSelectRoleListener != null) {
						// The listener receives the row's model object itself, so role changes it
						// makes there appear in getData.
						onSelectRoleListener.onSelectRole((TextView) v, info);
					}
				}
			});
		} else if (type == TYPE_ITEM_2) {
			holder.tvAddEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<AdapterInviteMember> currentMembers = getList();
					List<AdapterInviteMember> newMembers = new ArrayList<AdapterInviteMember>(currentMembers);
					AdapterInviteMember member = new AdapterInviteMember();
					member.type = TYPE_ITEM_1;
					// The new blank input row goes at getCount()-1, ahead of the add row. With one
					// input and the add row, it lands at index 1.
					newMembers.add(getCount() - 1, member);
					setList(newMembers);
					notifyDataSetChanged();
				}
			});
		}
	}

	public List<AdapterInviteMember> getData() {
		List<AdapterInviteMember> members = super.getList();
		// The returned list holds the same model objects, filtered to input rows.
		List<InviteMemberEmailAdapter.AdapterInviteMember> membersReturn = new ArrayList<InviteMemberEmailAdapter.AdapterInviteMember>(members.size());
		if (members != null) {
			int size = members.size();
			for (int i = 0; i < size; i++) {
				if (members.get(i).type == TYPE_ITEM_1) {
					membersReturn.add(members.get(i));
				}
			}
		}
		return membersReturn;
	}

	public void setShowError(boolean isShow) {
		isShowError = isShow;
		notifyDataSetChanged();
	}

	class ItemHolder {
		public EditText etName;
		public EditText etEmail;
		public TextView tvDuty;
		public LinearLayout llNameWrong;
		public LinearLayout llEmailWrong;

		// for TYPE_ITEM_2
		public TextView tvAddEmail;
	}

	/**
	 * 判断是否是手机
	 */
	private boolean checkPhone(String content) {
		if (content == null) {
			return false;
		}
		// Accepts an 11-digit string beginning with 1, such as "10000000000", with no surrounding
		// spaces.
		Pattern pattern = Pattern.compile("^1\\d{10}$");
		Matcher matcher = pattern.matcher(content);
		return matcher.matches();
	}

	/**
	 * 判断是否是邮箱（允许首尾空白）
	 */
	private boolean checkEmail(String content) {
		if (content == null) {
			return false;
		}
		// Whitespace around the address is allowed, and the domain needs at least one "word."
		// group before a 2 to 5 character ending.
		Pattern pattern = Pattern.compile("^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$");
		Matcher matcher = pattern.matcher(content);
		return matcher.matches();
	}

	@Override
	public void setList(List<AdapterInviteMember> newList) {
		isShowError = false;
		super.setList(newList);
	}

	@Override
	public void addAll(Collection<? extends AdapterInviteMember> collection) {
		// Drops the trailing add row before appending the new entries.
		int size = mList.size();
		if (size > 0) {
			mList.remove(size - 1);
		}
		super.addAll(collection);
	}

	/**
	 * Empty base watcher; fillView supplies the real afterTextChanged in anonymous subclasses.
	 */
	private class MyTextWatcher implements TextWatcher {
		public int position;

		public MyTextWatcher(int position) {
			this.position = position;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	public interface OnSelectRoleListener {
		public void onSelectRole(TextView tv, AdapterInviteMember member);
	}

}
