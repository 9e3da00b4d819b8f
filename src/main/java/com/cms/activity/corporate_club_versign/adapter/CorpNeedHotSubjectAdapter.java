/*
 * Renders hot subject rows through com.cms.adapter.BaseAdapter, where getView inflates a row and
 * its ItemHolder and fillView binds one CorpNeedSubjectInfoImpl into that holder. When a keyword
 * is set, the title, forum name and content each pass through
 * ChatSearchResultAdapter.changeTextBgColor before display, and the content then also passes
 * through TextForTextToImage.replace. The avatar placeholder is picked for each row from the
 * subject's sex value and stored in a shared field that the avatar load then reads.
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
import com.cms.db.model.CorpNeedSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CorpNeedHotSubjectAdapter extends
		BaseAdapter<CorpNeedSubjectInfoImpl, CorpNeedHotSubjectAdapter.ItemHolder> {
	/**
	 * SimpleDateFormat is not thread-safe, and fillView also switches its pattern, so this single
	 * instance relies on every call coming from one thread.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;

	private final ImageFetcher imageFetcher;
	private String keyword;

	private Drawable defaultNull;
	/**
	 * Rewritten on every fillView call, so it holds only the placeholder for the row currently
	 * being bound.
	 */
	private Drawable defaultDrawable;
	private TextForTextToImage textForTextToImage;

	public CorpNeedHotSubjectAdapter(FragmentActivity context) {
		super(context);

		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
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
		// Each call builds a fresh row and holder, and the holder is stored as the view's tag.
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(
				R.layout.listview_corporateservice_hotsubject_item, null);
		holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv); // 头像
		holder.notifies_count_tv = (TextView) view
				.findViewById(R.id.notifies_count_tv);// 楼层说
		holder.name_tv = (TextView) view.findViewById(R.id.name_tv); // 标题
		holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
		holder.reply_count_tv = (TextView) view
				.findViewById(R.id.reply_count_tv);// 留言

		holder.description_tv = (TextView) view
				.findViewById(R.id.description_tv);// 内容
		holder.reply_date_tv = (TextView) view.findViewById(R.id.reply_date_tv);// 留言时间
		holder.forumname_vt = (TextView) view.findViewById(R.id.forumname_vt);// 论坛名称
		view.setTag(holder);

		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, CorpNeedSubjectInfoImpl info,
			int position) {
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
			fname = ChatSearchResultAdapter.changeTextBgColor(keyword,
					info.getForumName());
		} else {
			fname = info.getForumName();
		}
		holder.forumname_vt.setText(fname);

		try {
			// The full timestamp pattern is restored first because the previous row left the
			// formatter on the date-only pattern. A value in yyyy-MM-dd HH:mm:ss form is parsed
			// and then shown with only its yyyy-MM-dd part.
			sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
			Date d = sdf.parse(info.getUpdateTime());
			sdf.applyLocalizedPattern("yyyy-MM-dd");
			holder.reply_date_tv.setText(sdf.format(d));
		} catch (Exception e) {
			e.printStackTrace();
			holder.reply_date_tv.setText("");
		}
		// Sex value 2 picks the woman placeholder, 1 picks the man placeholder, and any other
		// value picks sex_null.
		if (info.getSex() == 2) {
			defaultDrawable = defaultAvatorWoman;
		} else if (info.getSex() == 1) {
			defaultDrawable = defaultAvatorMan;
		} else {
			defaultDrawable = defaultNull;
		}

		// 头像
		holder.photo_iv.setUserId(info.getUserId());
		if (!Util.isNullOrEmpty(info.getAvator())) {
			// Requests a 75 by 75 avatar from the avatar name plus ".90.png", relative to
			// HTTP_BASE, and passes the chosen placeholder to the loader.
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75,
					info.getAvator() + ".90.png",
					ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
		} else {
			holder.photo_iv.setImageDrawable(defaultDrawable);
		}
		CharSequence sequence;
		if (!Util.isNullOrEmpty(keyword)) {
			sequence =  ChatSearchResultAdapter.changeTextBgColor(keyword, info.getContent());
		} else {
			sequence = info.getContent();
		}
		// The keyword step runs before TextForTextToImage.replace, so replace receives text that
		// has already gone through changeTextBgColor.
		holder.description_tv.setText(textForTextToImage.replace(sequence));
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
