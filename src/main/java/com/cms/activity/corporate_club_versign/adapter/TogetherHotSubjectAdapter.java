/*
 * Binds TogetherSubjectInfoImpl subjects into list rows: getView inflates a row and stores its
 * ItemHolder as the view's tag, and fillView writes one subject's title, forum name, author, reply
 * count, date, avatar and content into a holder. With a keyword set, title, forum name and content
 * are highlighted through ChatSearchResultAdapter.changeTextBgColor. The single SimpleDateFormat
 * and the defaultDrawable field are overwritten on every fillView call.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.TogetherSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TogetherHotSubjectAdapter extends
		BaseAdapter<TogetherSubjectInfoImpl, TogetherHotSubjectAdapter.ItemHolder> {

	/**
	 * Shared formatter; fillView switches its pattern between full timestamp and date-only for
	 * each row.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private TextForTextToImage textForTextToImage;

	/**
	 * defaultDrawable starts as the male default and is reassigned per row from the subject's sex.
	 */
	private Drawable defaultDrawable, defaultNull;
	private final ImageFetcher imageFetcher;

	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public TogetherHotSubjectAdapter(FragmentActivity context) {
		super(context);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
		defaultDrawable = defaultAvatorMan;
		textForTextToImage = new TextForTextToImage(context);
	}

	@Override
	protected View getView(int position) {
		ItemHolder holder = new TogetherHotSubjectAdapter.ItemHolder();
		View view = mInflater.inflate(R.layout.listview_corporateservice_hotsubject_item, null);
		holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
		holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
		holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
		holder.reply_count_tv = (TextView) view.findViewById(R.id.reply_count_tv);
		holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
		holder.reply_date_tv = (TextView) view.findViewById(R.id.reply_date_tv);
		holder.forumname_vt = (TextView) view.findViewById(R.id.forumname_vt);
		view.setTag(holder);

		return view;
	}

	@Override
	protected void fillView(TogetherHotSubjectAdapter.ItemHolder holder, TogetherSubjectInfoImpl info, int position) {
		CharSequence ntitle;
		if (!Util.isNullOrEmpty(keyword)) {
			ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword,
					info.getTitle());
		} else {
			ntitle = info.getTitle();
		}
		holder.name_tv.setText(ntitle);
		holder.reply_count_tv.setText("留言:" + info.getPostNum());
		holder.user_tv.setText(info.getUserName());

		CharSequence fname;
		if (!Util.isNullOrEmpty(keyword)) {
			fname = ChatSearchResultAdapter
					.changeTextBgColor(keyword, info.getForumName());
		} else {
			fname = info.getForumName();
		}
		holder.forumname_vt.setText(fname);
		// Parses the full timestamp, then shows only the date part. A null or differently
		// formatted time is caught, and the date field is cleared.
		try {
			// The full pattern must be set again first because the previous row left the formatter
			// date-only; a year-month-day hour:minute:second value ends up shown as
			// year-month-day.
			sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
			Date d = sdf.parse(info.getUpdateTime());
			sdf.applyLocalizedPattern("yyyy-MM-dd");
			holder.reply_date_tv.setText(sdf.format(d));
		} catch (Exception e) {
			e.printStackTrace();
			holder.reply_date_tv.setText("");
		}

		// Sex 2 picks the female default, 1 the male default and any other value sex_null; that
		// drawable is both the placeholder while the avatar loads and the image when there is no
		// avatar.
		if (info.getSex() == 2) {
			defaultDrawable = defaultAvatorWoman;
		} else if (info.getSex() == 1) {
			defaultDrawable = defaultAvatorMan;
		} else
			defaultDrawable = defaultNull;
		holder.photo_iv.setUserId(info.getUserId());
		// The avatar name gets ".90.png" appended and is fetched against
		// ImageFetcherFectory.HTTP_BASE.
		if(!Util.isNullOrEmpty(info.getAvator())) {
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(
					75, 75,  info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
		}else{
			holder.photo_iv.setImageDrawable(defaultDrawable);
		}
		CharSequence tcontent;
		if (!Util.isNullOrEmpty(keyword)) {
			tcontent = ChatSearchResultAdapter.changeTextBgColor(keyword,
					info.getContent());
		} else {
			tcontent = info.getContent();
		}
		// Highlighting runs before textForTextToImage.replace, so the replace step works on the
		// highlighted text.
		holder.description_tv.setText(textForTextToImage.replace(tcontent));
	}

	class ItemHolder {
		public JumpImageView photo_iv;
		public TextView notifies_count_tv;
		public TextView forumname_vt;
		public TextView name_tv;
		public TextView user_tv;
		public TextView reply_count_tv;
		public TextView description_tv;
		public TextView reply_date_tv;
	}
}
