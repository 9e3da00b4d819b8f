/*
 * Shows a flat, filterable list of users with avatars, like AtAdapter but without sticky headers
 * or section indexing. setList keeps the given list as sourceList and shows it unchanged. filter
 * shows the users whose name or pinyin contains the text, or all of sourceList for blank text.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.AtActivity;
import com.cms.activity.AtActivity.AtUser;
import com.cms.activity.R;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.util.ArrayList;
import java.util.List;

public class AtMutilChatAdapter extends BaseAdapter<AtActivity.AtUser, AtMutilChatAdapter.AtHolder> {
	private List<AtActivity.AtUser> sourceList;
	private Drawable defaultAvator = null;

	public AtMutilChatAdapter(FragmentActivity context) {
		super(context);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		imageWidth = imageSize;
		imageHeight = imageSize;
	}

	public void search(String content) {

	}

	@Override
	public void setList(List<AtActivity.AtUser> newList) {
		sourceList = newList;

		// Sets the process-wide property that makes Collections.sort use the legacy merge sort.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		for (AtUser u : newList) {
			if (Util.isNullOrEmpty(u.role)) {
				break;
			}
		}
		// sourceList stays the unfiltered set that getPersonList searches.
		super.setList(this.sourceList);
	}

	@Override
	@SuppressLint("InflateParams")
	protected View getView(int position) {
		View view;
		view = mInflater.inflate(R.layout.at_mutilchat_fragment_users_item, null);
		AtHolder holder = new AtHolder();
		holder.iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
		holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(AtHolder holder, AtUser info, int position) {
		// Sex 2 picks sex_woman_default, 1 picks sex_man_default, and anything else picks
		// sex_null. That drawable is used only when the avatar is empty; otherwise the avatar's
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

	class AtHolder {
		ImageView iv_avator;
		TextView tv_user_name;
	}

	public void filter(String text) {
		// Unlike setList, this does not replace sourceList, so filtering with blank text restores
		// the full list.
		super.setList(getPersonList(text));
		notifyDataSetChanged();
	}

	public List<AtUser> getPersonList(String text) {
		List<AtUser> list = new ArrayList<AtUser>();
		// Blank text returns sourceList itself. Otherwise a case-sensitive substring match on
		// userName, then on pinyin, adds each person at most once.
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

}
