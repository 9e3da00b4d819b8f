/*
 * Shows hot subject entries as list rows. getView inflates a row and caches its child views in an
 * ItemHolder stored as the view tag, and fillView writes one EveryDayJoinSubjectInfoImpl into that
 * holder. When keyword is set, the title, forum name and content are highlighted. The content also
 * goes through TextForTextToImage.replace. The update time is reduced to its date part, and the
 * avatar is loaded over HTTP with a placeholder chosen by the sex code.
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
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EveryDayJoinHotSubjectAdapter extends BaseAdapter<EveryDayJoinSubjectInfoImpl, EveryDayJoinHotSubjectAdapter.ItemHolder> {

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

	/**
	 * This formatter is shared by all rows and its pattern is switched on every fillView call, so
	 * it must only be used from one thread at a time.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private final ImageFetcher imageFetcher;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull = null;
	/**
	 * Holds the placeholder for the row being bound. It is reassigned on every fillView call from
	 * the three drawables above.
	 */
	private Drawable defaultDrawable;
	private TextForTextToImage textForTextToImage;

	private String keyword;

	public EveryDayJoinHotSubjectAdapter(FragmentActivity context) {
		super(context);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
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

		// Inflating with a null parent means the root layout params from the XML are not applied.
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
	protected void fillView(ItemHolder holder, EveryDayJoinSubjectInfoImpl event, int position) {
		CharSequence ntitle;
		if (!Util.isNullOrEmpty(keyword)) {
			ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword, event.getTitle());
		} else {
			ntitle = event.getTitle();
		}
		holder.name_tv.setText(ntitle);

		// The reply count is shown after a fixed text label.
		holder.reply_count_tv.setText("留言" + event.getPostNum()); // 回复数
		holder.user_tv.setText(event.getUserName());

		CharSequence fname;
		if (!Util.isNullOrEmpty(keyword)) {
			fname = ChatSearchResultAdapter.changeTextBgColor(keyword, event.getForumName());
		} else {
			fname = event.getForumName();
		}
		holder.forumname_vt.setText(fname);

		// Parses the full "yyyy-MM-dd HH:mm:ss" update time and shows only the date part. If
		// parsing fails, the exception is swallowed and the label is cleared.
		try {
			sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
			Date d = sdf.parse(event.getUpdateTime()); 
			sdf.applyLocalizedPattern("yyyy-MM-dd");
			String time = sdf.format(d);
			holder.reply_date_tv.setText(time);
		} catch (Exception e) {
			e.printStackTrace();
			holder.reply_date_tv.setText("");
		}

		// Sex code 2 picks sex_woman_default, 1 picks sex_man_default, and any other value picks
		// sex_null.
		if (event.getSex() == 2) {
			defaultDrawable = defaultAvatorWoman;
		} else if (event.getSex() == 1) {
			defaultDrawable = defaultAvatorMan;
		} else {
			defaultDrawable = defaultNull;
		}
		holder.photo_iv.setUserId(event.getUserId());
		if (!Util.isNullOrEmpty(event.getAvator())) {
			// The request asks for a 75x75 image at the avatar path plus ".90.png", relative to
			// HTTP_BASE, and shows the sex-based placeholder until it loads.
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, event.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
		} else {
			holder.photo_iv.setImageDrawable(defaultDrawable);
		}

		CharSequence content;
		if (!Util.isNullOrEmpty(keyword)) {
			content = ChatSearchResultAdapter.changeTextBgColor(keyword, event.getContent());
		} else {
			content = event.getContent();
		}

		// Highlighting is applied before replace, so replace receives the highlighted text
		// whenever a keyword is set.
		holder.description_tv.setText(textForTextToImage.replace(content));
	}
}
