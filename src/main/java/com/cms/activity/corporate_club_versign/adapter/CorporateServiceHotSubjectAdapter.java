/*
 * Renders hot-subject rows through the project BaseAdapter's two-step contract. getView(int)
 * inflates a row and tags an ItemHolder, and fillView writes one CorporateServiceSubjectInfoImpl
 * into that holder. When keyword is non-empty, the title, forum name and content each go through
 * changeTextBgColor, and the content then goes through TextForTextToImage.replace. Avatars are
 * requested from an ImageFetcher at 75x75 with a placeholder chosen by sex. The date format and
 * the placeholder field are instance state rewritten on every fillView call, so calls must not
 * overlap.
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
import com.cms.db.model.CorporateServiceSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CorporateServiceHotSubjectAdapter extends
		BaseAdapter<CorporateServiceSubjectInfoImpl, CorporateServiceHotSubjectAdapter.ItemHolder> {

	/**
	 * Shared by all rows; fillView switches its pattern to parse and then to format on each call.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private final ImageFetcher imageFetcher;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull = null;
	/**
	 * Rewritten by every fillView call to the placeholder for that row's sex; it starts as the
	 * male avatar.
	 */
	private Drawable defaultDrawable;
	private String keyword;
	private TextForTextToImage textForTextToImage;

	public CorporateServiceHotSubjectAdapter(FragmentActivity context) {
		super(context);
		imageFetcher = ImageFetcherFectory
				.getHttpImageFetcher(context);

		defaultAvatorMan = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(
				R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(R.drawable.sex_null);

		defaultDrawable = defaultAvatorMan;

		textForTextToImage = new TextForTextToImage(context);
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(
				R.layout.listview_corporateservice_hotsubject_item, null);
		holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
		holder.notifies_count_tv = (TextView) view
				.findViewById(R.id.notifies_count_tv);
		holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
		holder.reply_count_tv = (TextView) view
				.findViewById(R.id.reply_count_tv);
		holder.description_tv = (TextView) view
				.findViewById(R.id.description_tv);
		holder.reply_date_tv = (TextView) view.findViewById(R.id.reply_date_tv);
		holder.forumname_vt = (TextView) view.findViewById(R.id.forumname_vt);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(com.cms.activity.corporate_club_versign.adapter.CorporateServiceHotSubjectAdapter.ItemHolder holder,
			CorporateServiceSubjectInfoImpl info, int position) {

		CharSequence ntitle;
		if (!Util.isNullOrEmpty(keyword)) {
			ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword,
					info.getTitle());
		} else
			ntitle = info.getTitle();
		holder.name_tv.setText(ntitle);
		holder.reply_count_tv.setText("留言:"+info.getPostNum());
		holder.user_tv.setText(info.getUserName());
		CharSequence fname;
		if (!Util.isNullOrEmpty(keyword)) {
			fname = ChatSearchResultAdapter.changeTextBgColor(keyword,
					info.getForumName());
		} else
			fname = info.getForumName();
		holder.forumname_vt.setText(fname);

		// An update time in yyyy-MM-dd HH:mm:ss is shown as its yyyy-MM-dd part. On a null or
		// unparsable value the exception is printed and reply_date_tv is cleared.
		try {
			sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
			Date d = sdf.parse(info.getUpdateTime());
			sdf.applyLocalizedPattern("yyyy-MM-dd");
			holder.reply_date_tv.setText(sdf.format(d));
		} catch (Exception e) {
			e.printStackTrace();
			holder.reply_date_tv.setText("");
		}

		// Sex 2 picks the female avatar, 1 the male one, and any other value, such as 0, picks
		// sex_null.
		if (info.getSex() == 2) {
			defaultDrawable = defaultAvatorWoman;
		} else if (info.getSex() == 1) {
			defaultDrawable = defaultAvatorMan;
		} else {
			defaultDrawable = defaultNull;
		}
		// Set on every fill, whether or not an avatar exists, so a recycled image view never keeps
		// the previous row's user id.
		holder.photo_iv.setUserId(info.getUserId());
		if (!Util.isNullOrEmpty(info.getAvator())) {
			// The remote name is the avatar key plus ".90.png"; for example, "u42" becomes
			// "u42.90.png", resolved against HTTP_BASE and requested at 75x75, with the sex
			// placeholder handed to loadImage.
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75,
					info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
		} else {

			holder.photo_iv.setImageDrawable(defaultDrawable);
		}

		CharSequence content;
		if (!Util.isNullOrEmpty(keyword)) {
			content = ChatSearchResultAdapter.changeTextBgColor(keyword,
					info.getContent());
		} else
			content = info.getContent();

		// replace runs on the already keyword-processed text, so both changes apply to the
		// description.
		holder.description_tv.setText(textForTextToImage.replace(content));
	}

	class ItemHolder {
		public JumpImageView photo_iv;
		public TextView notifies_count_tv;
		public TextView name_tv;
		public TextView user_tv;
		public TextView reply_count_tv;
		public TextView description_tv;
		public TextView reply_date_tv;
		public TextView forumname_vt;
	}
}
