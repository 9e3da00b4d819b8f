/*
 * Lists subject rows plus a special loading row in one adapter built on the project BaseAdapter.
 * getView(int) inflates a layout that holds both a content area and a loading area, and fillView
 * shows one or the other according to the item's itemType. Taps on the loading row's text go to an
 * OnLoadingBtnClickListener set by the caller, and isEnabled keeps that row from acting as a
 * normal item. Content rows show title, reply count, author, date, an avatar with a sex-based
 * placeholder from getHead, and keyword-processed content. The SimpleDateFormat is shared by all
 * fillView calls and re-patterned within each.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CorporateServiceSubjectAdapter
		extends
		BaseAdapter<CorporateServiceSubjectInfoImpl, CorporateServiceSubjectAdapter.ItemHolder> {
	private TextForTextToImage textContentParser;
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private final ImageFetcher imageFetcher;
	/**
	 * May be null; the click handler checks before calling it.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	private String keyword;

	public CorporateServiceSubjectAdapter(FragmentActivity context) {
		super(context);
		textContentParser = new TextForTextToImage(context);
		imageFetcher = ImageFetcherFectory
				.getHttpImageFetcher(context);
		// Runs once in the constructor, before any row is filled.
		initHead();
	}

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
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
				R.layout.listview_corporateservice_subject_item, null);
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
		holder.content_container = (ViewGroup) view
				.findViewById(R.id.content_ll);
		holder.loading_container = (ViewGroup) view
				.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		// The listener field is read when the tap happens, not when the row is built, so setting
		// it after rows exist still takes effect.
		holder.loading_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		holder.rootView = view;
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, CorporateServiceSubjectInfoImpl info,
			int position) {

		// itemType 1 is the loading row; loadingState 1 = done, -1 = failed
		if (info.itemType == 1) {
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);

			// State 1 hides the whole loading area as well, so the row shows neither content nor
			// loading views. Any state other than 1 or -1, such as 0, shows the spinner together
			// with loadingText.
			if (info.loadingState == 1) {
				holder.loading_container.setVisibility(View.GONE);
			} else if (info.loadingState == -1) {
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			} else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(info.loadingText);
			}
		} else {

			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);

			// Background and title icon are reset on every content fill because recycled rows may
			// still carry top styling; without the reset, a normal row could keep the top icon.
			holder.rootView
					.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
			
			holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			
			// Only getIsTop equal to 1 switches to the top background and puts forum_top_icon to
			// the left of the title.
			if (info.getIsTop() == 1) {
				holder.rootView
						.setBackgroundResource(R.drawable.selector_common_item_forum_top_clicked_bg);
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.forum_top_icon);
				holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(d, null,
						null, null);
			}

			CharSequence ntitle;
			if (!Util.isNullOrEmpty(keyword)) {
				ntitle = ChatSearchResultAdapter.changeTextBgColor(keyword,
						info.getTitle());
			} else
				ntitle = info.getTitle();
			holder.name_tv.setText(ntitle);
			holder.reply_count_tv.setText("留言:" + info.getPostNum());

			holder.user_tv.setText(info.getUserName());

			// A yyyy-MM-dd HH:mm:ss time is shown as yyyy-MM-dd. On a parse failure the date
			// text is cleared.
			try {
				sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
				Date d = sdf.parse(info.getUpdateTime());
				sdf.applyPattern("yyyy-MM-dd");
				holder.reply_date_tv.setText(sdf.format(d));
			} catch (Exception e) {
				e.printStackTrace();
				holder.reply_date_tv.setText("");
			}

			// Set before the image is chosen so a recycled image view never keeps the previous
			// row's user id.
			holder.photo_iv.setUserId(info.getUserId());

			Drawable head = getHead(info.getSex());

			// As with the other subject lists, the avatar key plus ".90.png" is fetched against
			// HTTP_BASE at 75x75, with the getHead drawable as placeholder.
			if (!Util.isNullOrEmpty(info.getAvator())) {
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75,
						info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}

			String content = info.getContent();
			CharSequence tcontent = null;
			// A null content leaves tcontent null, and TextView shows null as empty, so the
			// previous row's text is cleared. Otherwise the text is keyword-processed first and
			// then passed through textContentParser.replace.
			if (content != null) {
				if (!Util.isNullOrEmpty(keyword)) {
					tcontent = ChatSearchResultAdapter.changeTextBgColor(
							keyword, content);
				} else
					tcontent = content;
				tcontent = textContentParser.replace(tcontent);
			}
			holder.description_tv.setText(tcontent);
		}
	}

	/**
	 * Returning false makes ListView consult isEnabled for each position instead of treating every
	 * row as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		CorporateServiceSubjectInfoImpl info = getItem(position);
		// A loading row (itemType 1) reports disabled, and any other itemType reports enabled.
		return info.itemType != 1;
	}

	/**
	 * rootView is kept so fillView can swap the row background between the normal and top
	 * selectors.
	 */
	class ItemHolder {
		View rootView;
		public JumpImageView photo_iv;
		public TextView notifies_count_tv;
		public TextView name_tv;
		public TextView user_tv;
		public TextView reply_count_tv;
		public TextView description_tv;
		public TextView reply_date_tv;
		ViewGroup content_container;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
	}
}
