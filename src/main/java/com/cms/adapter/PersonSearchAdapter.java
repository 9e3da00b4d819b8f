/*
 * Sticky-header adapter over its parent adapter's person list that groups rows by the first
 * character of each person's name pinyin. After each keyword filter it rebuilds an index of where
 * each run of a new first letter begins. That index serves the fast-scroll SectionIndexer calls,
 * and the same first character supplies the header ids.
 */
package com.cms.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/** 人员列表 */
@Deprecated
public class PersonSearchAdapter extends PersonAdapter implements StickyListHeadersAdapter, SectionIndexer{

	public PersonSearchAdapter(FragmentActivity context, int imageSize) {
		super(context, imageSize);
	}

	public PersonSearchAdapter(FragmentActivity context, int imageWidth,
			int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	private final List<Integer> mSectionIndices = new ArrayList<Integer>();
    private final List<Character> mSectionLetters = new ArrayList<Character>();
    
    public void clearIndex(){
    	mSectionIndices.clear();
    	mSectionLetters.clear();
    }

	/**
	 * Records the start of each run of equal first letters, so the list must already be ordered by
	 * pinyin for one letter to give one section. Example: pinyin AN, AO, BAI, CHEN gives indices
	 * [0, 2, 3] and letters [A, B, C].
	 */
	public void restore(){
		clearIndex();
		if(this.getCount()==0)return;
		if(getItem(0).getPinYin()==null)return;
		char lastFirstChar = getItem(0).getPinYin().charAt(0);
		mSectionIndices.add(0);
		mSectionLetters.add(lastFirstChar);
    	for (int i = 1; i < getCount(); i++) {
			if (getItem(i).getPinYin().charAt(0)!= lastFirstChar) {
				lastFirstChar = getItem(i).getPinYin().charAt(0);
				mSectionIndices.add(i);
				mSectionLetters.add(lastFirstChar);
			}
		}

    }
    @Override
    public void setFilterKeyword(String filterKeyword) {
    	// The index is rebuilt after the parent replaces the visible list, because positions
    	// change with every filter.
    	super.setFilterKeyword(filterKeyword);
    	restore();
    }
    
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_sticky_header, null);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
			TextView holder = (TextView)convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}
		
		if(getItem(position).getPinYin()!=null){
			char headerChar = getItem(position).getPinYin().charAt(0);
			String headerText = ""+headerChar;
			
			((TextView)convertView.getTag()).setText(headerText);
		}
		
		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		// The first character's code serves as the id, so adjacent rows with the same letter share
		// one header.
		return getItem(position).getPinYin()==null?0:getItem(position).getPinYin().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		
		if (section >= mSectionIndices.size()) {
            section = mSectionIndices.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
		
		return mSectionIndices.get(section);
	} 

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.size(); i++) {
            if (position < mSectionIndices.get(i)) {
                return i - 1;
            }
        }
        return mSectionIndices.size() - 1;
	}
}
