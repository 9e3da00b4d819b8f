/*
 * Lists users for picking, grouped under sticky headers and indexed by section for fast scrolling.
 * setList keeps the given list as sourceList and sorts it by pinyin when any user lacks a role. It
 * then hands the list to the base adapter and rebuilds the section tables with resotre. filter
 * narrows the shown list from sourceList by a name or pinyin substring and rebuilds the sections
 * the same way. Headers show a user's role when one is set and otherwise the first pinyin
 * character.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cms.activity.AtActivity;
import com.cms.activity.AtActivity.AtUser;
import com.cms.activity.R;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AtAdapter extends BaseAdapter<AtActivity.AtUser, AtAdapter.AtHolder> implements StickyListHeadersAdapter,
		SectionIndexer {
	/**
	 * Parallel lists: mSectionIndices[i] is the first position of section i and mSectionLetters[i]
	 * is its letter, and resotre grows both together.
	 */
	private final List<Integer> mSectionIndices = new ArrayList<Integer>();
	private final List<Character> mSectionLetters = new ArrayList<Character>();
	private List<AtActivity.AtUser> sourceList;
	private Drawable defaultAvator = null;

	public AtAdapter(FragmentActivity context) {
		super(context);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		imageWidth = imageSize;
		imageHeight = imageSize;
	}

	public void search(String content) {

	}

	public void clearIndex() {
		mSectionIndices.clear();
		mSectionLetters.clear();
	}

	/**
	 * A new section starts each time the first pinyin character differs from the last one seen, so
	 * sections are contiguous only when the list is sorted. Pinyin "an", "ao", "bei" gives indices
	 * [0, 2] and letters [a, b]. Users with null pinyin start no section.
	 */
	public void resotre() {
		clearIndex();
		if (getCount() == 0)
			return;

		char lastFirstChar = 0;
		if (getItem(0).pinyin != null) {
			lastFirstChar = getItem(0).pinyin.charAt(0);
			mSectionIndices.add(0);
			mSectionLetters.add(lastFirstChar);
		}
		for (int i = 1; i < getCount(); i++) {
			if (getItem(i).pinyin != null) {
				char c = getItem(i).pinyin.charAt(0);
				if (c != lastFirstChar) {
					lastFirstChar = c;
					mSectionIndices.add(i);
					mSectionLetters.add(lastFirstChar);
				}
			}

		}
	}

	@Override
	public void setList(List<AtActivity.AtUser> newList) {
		sourceList = newList;

		// This process-wide property makes Collections.sort use the legacy merge sort.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		boolean f = false;
		// Sorting by pinyin happens only if at least one user has an empty role; a list where
		// every user has a role keeps the caller's order. The sort reorders the caller's list in
		// place, because sourceList is that same object.
		for (AtUser u : newList) {
			if (Util.isNullOrEmpty(u.role)) {
				f = true;
				break;
			}
		}
		if (f) {
			Collections.sort(this.sourceList, new AtUserNameComparator());
		}
		super.setList(this.sourceList);
		resotre();
	}

	/**
	 * Appends to both the source list and the displayed list, without rebuilding the section
	 * tables or notifying the list.
	 */
	public void addAll(List<AtUser> collection) {
		if (this.sourceList == null) {
			this.sourceList = new ArrayList<AtUser>();
		}
		this.sourceList.addAll(collection);
		mList.addAll(collection);
	}

	@Override
	@SuppressLint("InflateParams")
	protected View getView(int position) {
		View view;
		view = mInflater.inflate(R.layout.at_fragment_users_item, null);
		AtHolder holder = new AtHolder();
		holder.iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
		holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(AtHolder holder, AtUser info, int position) {
		// Sex 2 picks sex_woman_default, 1 picks sex_man_default, and any other value picks
		// sex_null. That drawable is shown only when the avatar is empty; otherwise the avatar's
		// ".90.png" variant is loaded.
		if (info.sex == 2) {
			defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
		} else if (info.sex == 1) {
			defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_man_default);
		} else {
			defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_null);
		}
		if (!Util.isNullOrEmpty(info.avator)) {
			loadUserImageHeader(info.avator + ".90.png", holder.iv_avator, info.sex);
		} else {
			holder.iv_avator.setImageDrawable(defaultAvator);
		}
		holder.tv_user_name.setText(info.userName);
	}

	private int imageSize = 64;
	private final int imageWidth;
	private final int imageHeight;
	private ImageFetcher imageFetcher = null;

	@Override
	public Object[] getSections() {
		return mSectionLetters.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped to the first or last one.
		if (section >= mSectionIndices.size()) {
			section = mSectionIndices.size() - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last section whose start is at or before position. With starts [0, 3, 7],
		// position 5 stops at i = 2 and returns 1, and positions from 7 on fall through to the
		// last section.
		for (int i = 0; i < mSectionIndices.size(); i++) {
			if (position < mSectionIndices.get(i)) {
				return i - 1;
			}
		}
		return mSectionIndices.size() - 1;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A new header stores its TextView as the tag, so a recycled convertView only needs
		// setText.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_sticky_header, null);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
			TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}
		String headerText;
		if (!Util.isNullOrEmpty(this.getItem(position).role)) {
			headerText = this.getItem(position).role;
			((TextView) convertView.getTag()).setText(headerText);
		} else {
			char headerChar = 0;
			if (this.getItem(position).pinyin != null) {
				headerChar = this.getItem(position).pinyin.charAt(0);
			}
			headerText = headerChar + "";
			((TextView) convertView.getTag()).setText(headerText);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with the same id share a header. The id is the role's hash when a role is set, else
		// the first pinyin character, else 0, which matches the text getHeaderView picks.
		if (!Util.isNullOrEmpty(this.getItem(position).role)) {
			return this.getItem(position).role == null ? 0
					: this.getItem(position).role.hashCode();
		} else {
			return this.getItem(position).pinyin == null ? 0
					: this.getItem(position).pinyin.charAt(0);
		}
	}

	class AtHolder {
		ImageView iv_avator;
		TextView tv_user_name;
	}

	public void filter(String text) {
		super.setList(getPersonList(text));
		resotre();
		notifyDataSetChanged();
	}

	public List<AtUser> getPersonList(String text) {
		List<AtUser> list = new ArrayList<AtUser>();
		// Blank text returns sourceList itself, so the full list comes back. Otherwise a
		// case-sensitive substring test runs on userName, then on pinyin, and the else-if adds
		// each person at most once.
		if (text.trim().equals("")) {
			list = sourceList;
		} else {
			for (AtUser person : sourceList) {
				if ((person.userName != null) && person.userName.contains(text)) {
					list.add(person);
				} else if ((person.pinyin != null) && person.pinyin.contains(text)) {
					list.add(person);
				}
			}
		}
		return list;
	}

	/**
	 * Orders by pinyin with null pinyin first. When either user is null, the pair counts as equal.
	 */
	public static class AtUserNameComparator implements Comparator<AtUser> {
		@Override
		public int compare(AtUser lhs, AtUser rhs) {
			if (lhs != null && rhs != null) {
				String lhsPy = lhs.pinyin;
				String rhsPy = rhs.pinyin;
				if (lhsPy != null && rhsPy != null) {
					return lhsPy.compareTo(rhsPy);
				} else if (lhsPy == null && rhsPy != null) {
					return -1;
				} else if (lhsPy != null && rhsPy == null) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}

	}

}
