/*
 * Backs a sticky-header, letter-indexed list of phone contacts that can be added as friends, plus
 * a search-box row. Lists given to setList or addAll are sorted by real-name pinyin. resotre then
 * rebuilds two parallel lists of section start positions and letters from each item's user-name
 * pinyin, which the SectionIndexer methods read. getHeaderId and getHeaderView group rows by that
 * same first character. Tapping a row's add button runs SubmitAddPhoneFriendTask; on success the
 * item's systemmessage is changed and the list is redrawn, which changes that button.
 */
package com.cms.activity.sea.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitAddPhoneFriendTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Deprecated
public class SeaPhoneFriendsAdapter extends BaseAdapter<SeaFirendInfoImpl, SeaPhoneFriendsAdapter.ItemHolder>
		implements StickyListHeadersAdapter, SectionIndexer {

	private OnLoadingBtnClickListener loadingBtnClickListener;
	private SubmitAddPhoneFriendTask submitAgreeFriendTask;
	private CProgressDialog dialog;
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEARCH = 1;
	/**
	 * Two types match TYPE_ITEM and TYPE_SEARCH; getItemViewType passes each item's viewType
	 * straight through, so items must carry 0 or 1.
	 */
	private int viewTypeCount = 2;
	private Context context;

	public SeaPhoneFriendsAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Loading事件
	 */
	public interface OnLoadingBtnClickListener {
		/** 当Loading事件出发时 */
		public void onLoadingBtnClick();
	}

	public OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever the list is re-sorted.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		// The row type is read from the data item, not derived from its position.
		SeaFirendInfoImpl info = this.getItem(position);
		return info.viewType;
	}
	
	@Override
	protected View getView(int position) {
		// A fresh holder is built per inflated row, and only the fields of the chosen layout are
		// set.
		ItemHolder holder = new ItemHolder();
		View view = null;
		int viewtype = getItemViewType(position);
		switch (viewtype) {
			case TYPE_ITEM:
				view = mInflater.inflate(R.layout.sea_phonefirends_item, null);
				holder.iv_avator = (CircularImage) view.findViewById(R.id.iv_avator);
				holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
				holder.tv_user_phoneName = (TextView) view.findViewById(R.id.tv_user_phoneName);
				holder.add_user = (TextView) view.findViewById(R.id.add_user);
				holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
				break;
			
			// Any type other than TYPE_ITEM gets the search-box layout.
			default:
				view = mInflater.inflate(R.layout.sea_phonebook_seach_box_item, null);
				holder.search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
				holder.searchTv = (TextView) view.findViewById(R.id.searchTv);
				break;
		}
		view.setTag(holder);
		return view;
	} 

    @Override
	protected void fillView(ItemHolder holder, final SeaFirendInfoImpl info, final int position) {
		// The default branch serves TYPE_ITEM rows and uses the avatar, name, button and state
		// fields, which only the TYPE_ITEM layout in getView fills.
		int viewtype = getItemViewType(position);
		switch (viewtype) {
		default:
			// The sex-based default head is set first so a recycled row never keeps the previous
			// contact's picture when no avatar URL exists.
			holder.iv_avator.setImageResource(getHeadResId(info.getSex()));
			if(!Util.isNullOrEmpty(info.getAvatar())){
				loadUserImageHeader2(info.getAvatar(), holder.iv_avator, info.getSex());
			}
			holder.tv_user_name.setText(info.getFriendusername());
			holder.tv_user_phoneName.setText("手机号:" + info.phoneNum);
			
			
			// The button is reset to the clickable add state on every bind because rows are
			// reused; the systemmessage checks below then override it.
			holder.add_user.setText("添加");
			holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_blue2);
			holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
			holder.add_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitAddPhoneFriend(info, position);
				}
			});
			
			String systemmsg = info.systemmessage;
			// The state text is set but the view stays hidden; systemmessage only drives the
			// button.
			holder.tv_state.setVisibility(View.GONE);
			holder.tv_state.setText(systemmsg);
			// The waiting-for-verification text keeps the button clickable and relabels it to add
			// again; the already-added text removes the background, greys the text and clears the
			// click listener.
			if(!Util.isNullOrEmpty(systemmsg) && "等待验证".equals(systemmsg)){
				holder.add_user.setText("再次添加");
			}
			if(!Util.isNullOrEmpty(systemmsg) && "已添加".equals(systemmsg)){
				holder.tv_state.setVisibility(View.GONE);
				holder.add_user.setText(systemmsg);
				holder.add_user.setBackgroundResource(0);
				holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
				holder.add_user.setOnClickListener(null);
			}
			break;
		
		case TYPE_SEARCH:
			holder.searchTv.setHint("搜索");
			break;
		}
	}

    private void submitAddPhoneFriend(final SeaFirendInfoImpl info, final int position) {
		// Each click replaces the shared task and dialog fields; onPre creates the dialog, and
		// both onSuccess and onFail dismiss it if one exists.
		submitAgreeFriendTask = new SubmitAddPhoneFriendTask(context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>(){
				@Override
				public void onSuccess(Boolean result) {
					if(dialog != null){
						dialog.dismiss();
					}
					// The returned Boolean is not inspected; marking the item pending and calling
					// notifyDataSetChanged makes fillView show the add-again label.
					info.systemmessage = "等待验证";
					notifyDataSetChanged();
					Toast.makeText(context, "申请发送成功!", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFail(int errorCode, String errorMsg) {
					if(dialog != null){
						dialog.dismiss();
					}
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onPre() {
					dialog = new CProgressDialog(context);
					dialog.setMsg("正在发送申请...");
					dialog.show();
				}
		});
		// The phone number is sent as the account to request.
		submitAgreeFriendTask.setAccount(info.phoneNum);
		submitAgreeFriendTask.request();
    }

    class ItemHolder{
		CircularImage iv_avator;
		TextView tv_user_name,tv_user_phoneName, add_user, tv_state, searchTv;
		RelativeLayout search_rl;
	}
    

	
	/**
	 * Parallel lists: entry i of mSectionIndices is the first position of section i, and entry i
	 * of mSectionLetters is its letter.
	 */
	private final List<Integer> mSectionIndices = new ArrayList<Integer>();
	private final List<Character> mSectionLetters = new ArrayList<Character>();
	


	public void clearIndex() {
		mSectionIndices.clear();
		mSectionLetters.clear();
	}

	/** 重置index */
	public void resotre() {
		clearIndex();
		if (this.getCount() == 0)
			return;
		// For user-name pinyins "an", "bo", "bi", "cao" this yields indices [0,1,3] and letters
		// [a,b,c]. Items with empty pinyin start no section. If item 0 is empty, '#' stays the
		// last char, so the next non-empty item opens the first section.
		char lastFirstChar = '#';
		if (!Util.isNullOrEmpty(this.getItem(0).getFriendUserNamePinYin())) {
			lastFirstChar = this.getItem(0).getFriendUserNamePinYin().charAt(0);
			mSectionIndices.add(0);
			mSectionLetters.add(lastFirstChar);
		}

		for (int i = 1; i < this.getCount(); i++) {
			if (Util.isNullOrEmpty(this.getItem(i).getFriendUserNamePinYin())) {
				continue;
			}
			char firstChar = this.getItem(i).getFriendUserNamePinYin().charAt(0);
			if (firstChar != lastFirstChar) {
				lastFirstChar = firstChar;
				mSectionIndices.add(i);
				mSectionLetters.add(lastFirstChar);
			}
		}
	}


	public static class PhoneBookNameComparator implements Comparator<SeaFirendInfoImpl> {
		@Override
		public int compare(SeaFirendInfoImpl contact1, SeaFirendInfoImpl contact2) {
			// Null contacts compare equal, and so does any contact whose real-name pinyin is null.
			if (contact1 == null || contact2 == null) {
				return 0;
			}
			if (contact1.getFriendRealNamePinYin() == null) {
				return 0;
			}
			return contact1.getFriendRealNamePinYin().compareTo(contact2.getFriendRealNamePinYin());
		}
	}

	public void addAll(List<SeaFirendInfoImpl> newList) {
		super.addAll(newList);
		// The appended data is sorted in place through getList, and the index is rebuilt so
		// sections match the new order.
		Collections.sort(getList(), new PhoneBookNameComparator());
		resotre();
	}
	
	@Override
	public void setList(List<SeaFirendInfoImpl> newList) {
		// The caller's list is sorted in place before being handed to the base class.
		Collections.sort(newList, new PhoneBookNameComparator());
		super.setList(newList);
		resotre();
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped; with three sections, section 5 maps to the start of
		// section 2.
		if (section >= mSectionIndices.size()) {
			section = mSectionIndices.size() - 1;
		}
		else if (section < 0) {
			section = 0;
		}
		return mSectionIndices.get(section);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		// A linear scan finds the first section starting after the position and returns the one
		// before it. With indices [0,1,3], position 2 stops at i=2 and returns 1.
		for (int i = 0; i < mSectionIndices.size(); i++) {
			if (position < mSectionIndices.get(i)) {
				return i - 1;
			}
		}
		// Positions at or after the last start fall in the last section.
		return mSectionIndices.size() - 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		if (this.getCount() == 0) {
			return null;
		}

		SeaFirendInfoImpl info = this.getItem(position);
		int viewType = this.getItemViewType(position);

		// Search rows and items with itemType 1 get no header.
		if (viewType == SeaPhoneFriendsAdapter.TYPE_SEARCH || (info != null && info.itemType == 1)) {
			return null;
		}else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sea_phonebook_sticky_header, null);
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
				// set the text view as the tag
				TextView tv = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
				// The TextView is kept as the tag so a reused header skips the lookup.
				convertView.setTag(tv);
			}
			
			String py = info.getFriendUserNamePinYin();
			if (!Util.isNullOrEmpty(py)) {
				// set the text for the header
				char headerChar = py.charAt(0);
				String headerText = headerChar + "";

				((TextView) convertView.getTag()).setText(headerText);

			} else {
				((TextView) convertView.getTag()).setText("");
			}
			return convertView;
		}
	}

	@Override
	public long getHeaderId(int position) {
		// The first pinyin character, widened to long, is the id, so adjacent rows with the same
		// letter share one header; -1 marks rows without one.
		if (this.getCount() == 0) {
			return -1;
		}
		SeaFirendInfoImpl info = this.getItem(position);
		int viewType = this.getItemViewType(position);

		if (viewType == SeaPhoneFriendsAdapter.TYPE_SEARCH || (info != null && info.itemType == 1)) {
			return -1;
		}else {
			// return the first character of the pinyin name as ID because this is what
			// headers are based upon
			String py = info.getFriendUserNamePinYin();
			if (!Util.isNullOrEmpty(py)) {
				return py.charAt(0);
			} else {
				return -1;
			}
		}
	}
}
