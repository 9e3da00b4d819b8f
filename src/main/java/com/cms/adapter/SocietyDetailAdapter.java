/*
 * Shows SocietyThreadInfoImpl entries as list rows. Callers replace the backing list with
 * addReplace or extend it with addAll. getView reuses a recycled row or inflates one through
 * getThemeView, then initThemeView binds the title, content, time, counters and the author's
 * avatar. The list is created lazily, so getCount reports 0 until the first add. Each row's holder
 * travels as the view's tag.
 */
package com.cms.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SocietyThreadInfoImpl;

import java.util.ArrayList;

public class SocietyDetailAdapter extends android.widget.BaseAdapter {
	private Activity mContext;
	private ArrayList<SocietyThreadInfoImpl> mList;
	private ImageFetcher imageFetcher;
	/**
	 * Width and height passed to ImageFetcher for every avatar request.
	 */
	private final int WIDTH_USER_HEAD = 75;
	
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	/**
	 * initThemeView reassigns this for each row to the placeholder that matches the author's sex,
	 * so it only holds the choice for the row bound last.
	 */
	private Drawable defaultHeadDrawable;
	private Drawable defaultNull;

	public SocietyDetailAdapter(Activity context, boolean isManager, ImageFetcher fetcher) {
		mContext = context;
		imageFetcher = fetcher;
		defaultHeadDrawable = context.getResources().getDrawable(R.drawable.sex_null);
		defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
		defaultNull= context.getResources().getDrawable(R.drawable.sex_null);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws before the first add, because mList is still null then.
		return mList.get(position);
	}

	/**
	 * Does nothing before the first add; an out-of-range position makes ArrayList.remove throw.
	 */
	public void remove(int position) {
		if (mList != null) {
			mList.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 /**
	  * The flag is not stored; the call only makes the list rebind its rows.
	  */
	 public void setIsManager(boolean isManager)
	  {
	    notifyDataSetChanged();
	  }

	  public void changeReadNum(int postionl)
	  {
	  }


	/**
	 * Clears and then copies, so later changes to the caller's result list do not reach the
	 * adapter until another add.
	 */
	public void addReplace(ArrayList<SocietyThreadInfoImpl> result) {
		if (mList == null) {
			mList = new ArrayList<SocietyThreadInfoImpl>();
		}
		mList.clear();
		mList.addAll(result);
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<SocietyThreadInfoImpl> collection) {
		if (mList == null) {
			mList = new ArrayList<SocietyThreadInfoImpl>();
		}
		mList.addAll(collection);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; a recycled view already carries the SocietyThemeHolder tag
		// that getThemeView set.
		if (convertView == null) {
			convertView = getThemeView();
		}
		initThemeView(position, (SocietyThemeHolder) convertView.getTag());
		return convertView;
	}

	private void initThemeView(int position, SocietyThemeHolder themeHolder) {
		SocietyThreadInfoImpl thread = mList.get(position);
		themeHolder.tvContent.setText(thread.getContents());
		// Keeps the first 16 characters of the update time; a shorter string throws
		// StringIndexOutOfBoundsException.
		themeHolder.tvTime.setText(thread.getUpdatetime().substring(0, 16));
		themeHolder.tvTitle.setText(thread.getTitle());
		themeHolder.tvUserName.setText(thread.getUserName());
		// Any non-zero count shows the badge, including a negative one.
		if (thread.getNewNums() != 0) {
			themeHolder.tvNewPost.setVisibility(View.VISIBLE);
			themeHolder.tvNewPost.setText(thread.getNewNums() + "");
		} else {
			themeHolder.tvNewPost.setVisibility(View.GONE);
		}
		// Counts above 999 are capped in the text: 1000 shows 999+ while 999 shows 999. The look
		// count below works the same way.
		if (thread.getPostnum() > 999) {
			themeHolder.tvReplayNum.setText("999+");
		} else {
			themeHolder.tvReplayNum.setText(thread.getPostnum() + "");
		}
		if (thread.getLooknum() > 999) {
			themeHolder.tvSeeNum.setText("999+");
		} else {
			themeHolder.tvSeeNum.setText(thread.getLooknum() + "");
		}
		
		themeHolder.threadHead.setUserId(thread.getUserid());
		ImageFetcher.ImageFetcherParam data=
				new ImageFetcher.ImageFetcherParam(WIDTH_USER_HEAD, WIDTH_USER_HEAD, thread.getUserHead()+ ".90.png", ImageFetcherFectory.HTTP_BASE , false);
		// Sex 2 picks the woman placeholder, 1 picks the man placeholder, and any other value
		// picks the neutral one; loadImage shows that placeholder for this row.
		if (thread.getSex() == 2)
        {
          this.defaultHeadDrawable = this.defaultAvatorWoman;
        }
        else if (thread.getSex() == 1)
        {
          this.defaultHeadDrawable = this.defaultAvatorMan;
        }
        else
        {
          this.defaultHeadDrawable = this.defaultNull;
        }

        imageFetcher.loadImage(data, themeHolder.threadHead, this.defaultHeadDrawable);
	}

	private View getThemeView() {
		View v = View.inflate(mContext, R.layout.listview_society_theme_item,
				null);
		SocietyThemeHolder holder = new SocietyThemeHolder();
		holder.tvContent = (TextView) v.findViewById(R.id.tvContent);
		holder.tvReplayNum = (TextView) v.findViewById(R.id.tvReplayNum);
		holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
		holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		holder.tvUserName = (TextView) v.findViewById(R.id.tvUserName);
		holder.threadHead = (JumpImageView)v.findViewById(R.id.threadHead);
		holder.tvNewPost = (TextView) v.findViewById(R.id.tvNewPost);
		holder.tvSeeNum = (TextView) v.findViewById(R.id.tvSeeNum);
		v.setTag(holder);
		return v;
	}

	public class SocietyThemeHolder {
		private TextView tvReplayNum;
		private TextView tvSeeNum;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvUserName;
		private JumpImageView threadHead;
		private TextView tvTime;
		private TextView tvNewPost;
	}
}
