/*
 * Binds TogetherSubjectInfoImpl entries into a list where each entry is a subject row or, when
 * itemType is 1, a loading-state row. getView inflates a layout holding both a content area and a
 * loading area, and fillView shows one of them and fills it, reusing a shared SimpleDateFormat and
 * the placeholder avatar from getHead. Loading rows are disabled as list items through isEnabled,
 * but their text forwards clicks to the OnLoadingBtnClickListener when one is set.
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
import com.cms.db.model.TogetherSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TogetherSubjectAdapter extends
		BaseAdapter<TogetherSubjectInfoImpl, TogetherSubjectAdapter.ItemHolder> {
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private final ImageFetcher imageFetcher;


	private TextForTextToImage textContentParser;

	/**
	 * Read at click time by each row's loading text, so a listener set after rows exist still gets
	 * the clicks.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public TogetherSubjectAdapter(FragmentActivity context) {
		super(context);
		textContentParser = new TextForTextToImage(context);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		// initHead runs here, before any row can be bound with getHead.
		initHead();
	}

	@Override
	protected View getView(int position) {

		ItemHolder holder = new TogetherSubjectAdapter.ItemHolder();
		View view = mInflater.inflate(R.layout.listview_corporateservice_subject_item, null);
		holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
		holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
		holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
		holder.user_tv = (TextView) view.findViewById(R.id.user_tv);
		holder.reply_count_tv = (TextView) view.findViewById(R.id.reply_count_tv);
		holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
		holder.reply_date_tv = (TextView) view.findViewById(R.id.reply_date_tv);
		holder.content_container = (ViewGroup) view.findViewById(R.id.content_ll);
		holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		// Attached once per inflated row; the null check runs on every click.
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
	protected void fillView(TogetherSubjectAdapter.ItemHolder holder, TogetherSubjectInfoImpl info, int position) {
		// itemType 1 is the loading-state row
		if (info.itemType == 1) {
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			// loadingState 1 hides the loading area too, so the row shows nothing; -1 shows the
			// text without the spinner; any other value shows spinner and text together.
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
			// The normal background is set on every bind so a recycled row does not keep the
			// pinned background of an earlier subject.
			holder.rootView.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
			//需要先吧 有图片资源去掉，不然无法取消图标
			holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			// isTop 1 marks a pinned subject: pinned background plus forum_top_icon left of the
			// title.
			if (info.getIsTop() == 1) {
				holder.rootView.setBackgroundResource(R.drawable.selector_common_item_forum_top_clicked_bg);
				Drawable d = mContext.getResources().getDrawable(R.drawable.forum_top_icon);
				holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			}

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

			// Shows only the date part of the update time. A parse failure clears the date text.
			try {
				// Resetting to the full pattern undoes the date-only pattern left by the previous
				// row; a null or differently shaped time lands in the catch and blanks the date.
				sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
				Date d = sdf.parse(info.getUpdateTime());
				sdf.applyLocalizedPattern("yyyy-MM-dd");
				holder.reply_date_tv.setText(sdf.format(d));
			} catch (Exception e) {
				e.printStackTrace();
				holder.reply_date_tv.setText("");
			}

			holder.photo_iv.setUserId(info.getUserId());
			// getHead picks the placeholder from the subject's sex; it is shown directly without
			// an avatar and handed to the fetcher otherwise.
			Drawable head = getHead(info.getSex());
			if (!Util.isNullOrEmpty(info.getAvator())) {
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(
						75, 75,  info.getAvator() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			}else{
				holder.photo_iv.setImageDrawable(head);
			}

			// Null content leaves tcontent null, which clears a recycled row's description;
			// otherwise highlighting runs before textContentParser.replace.
			CharSequence tcontent=null;
			String content = info.getContent();
			if(content != null) {
				if (!Util.isNullOrEmpty(keyword)) {
					tcontent = ChatSearchResultAdapter.changeTextBgColor(keyword,
							content);
				} else {
					tcontent = content;
				}
				tcontent = textContentParser.replace(tcontent);
			}
			holder.description_tv.setText(tcontent);
		}
	}



	/**
	 * Returning false makes ListView ask isEnabled per position, which turns off item clicks on
	 * loading rows.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
        TogetherSubjectInfoImpl info = getItem(position);
		return info.itemType != 1;
	}

	/**
	 * Holds both areas of a row, content_container for subject data and loading_container with
	 * spinner and text; rootView is kept to switch the row background.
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
