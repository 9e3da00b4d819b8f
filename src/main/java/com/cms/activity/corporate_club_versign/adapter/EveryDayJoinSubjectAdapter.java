/*
 * Shows subject rows plus special entries whose itemType is 1, which act as a loading row. Both
 * kinds share one layout, so fillView toggles the content container and the loading container. The
 * loading row's look follows loadingState, and tapping its text calls the listener set through
 * setLoadingBtnClickListener. Content rows get keyword highlighting, a pinned style when isTop is
 * 1, a creation date, and a marker when that date equals currentDate. The avatar comes from
 * getHead, which is prepared by initHead in the constructor.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EveryDayJoinSubjectAdapter extends
		BaseAdapter<EveryDayJoinSubjectInfoImpl, EveryDayJoinSubjectAdapter.ItemHolder> {

	class ItemHolder {

		ViewGroup content_container;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
		View rootView;

		public JumpImageView photo_iv;
		public TextView notifies_count_tv;
		public TextView name_tv;
		public TextView user_tv;
		public TextView reply_count_tv;
		public TextView description_tv;
		public TextView reply_date_tv;
		ImageView daytip_iv;

	}

	private final ImageFetcher imageFetcher;
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private String keyword;
	private String currentDate;
	
	private TextForTextToImage textContentParser;
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	
	public EveryDayJoinSubjectAdapter(FragmentActivity context) {
		super(context);
		textContentParser = new TextForTextToImage(context);
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		currentDate = Util.DATE_FORMAT_DATE.format(new Date());
		initHead();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	// Loading rows (itemType 1) are not clickable
	@Override
	public boolean isEnabled(int position) {
		EveryDayJoinSubjectInfoImpl info = getItem(position);
		return (info.itemType != 1);
	}
	
	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();

		View view = mInflater.inflate(
				R.layout.listview_everydayjoin_subject_item, null);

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

		
		holder.content_container = (ViewGroup) view.findViewById(R.id.content_ll);
		holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
		holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
		// The listener field is read at click time, so a listener set after the rows were inflated
		// still gets the click.
		holder.loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		holder.daytip_iv = (ImageView) view.findViewById(R.id.daytip_iv);
		holder.rootView = view;
		

		view.setTag(holder);

		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, EveryDayJoinSubjectInfoImpl info,
			int position) {
		
		// Rows are recycled between the loading kind and the content kind, so each branch sets the
		// visibility of both containers.
		if(info.itemType == 1) {
			holder.content_container.setVisibility(View.GONE);
			holder.daytip_iv.setVisibility(View.GONE);
			holder.rootView.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
			holder.loading_container.setVisibility(View.VISIBLE);
			// loadingState 1 hides the loading area. With -1 only the text shows, and with any
			// other value the progress bar and the text both show.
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
		
			// 设置置顶帖子的背景
			holder.rootView.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
			// Clears any pin icon left by a recycled row before it is added again for top posts.
			holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			
			if (info.getIsTop() == 1) {
				holder.rootView.setBackgroundResource(R.drawable.selector_common_item_forum_top_clicked_bg);
				Drawable d = mContext.getResources().getDrawable( R.drawable.forum_top_icon);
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
			
			holder.reply_count_tv.setText("留言" + info.getPostNum()); // 回复数
			holder.user_tv.setText(info.getUserName()); // 发起人
			
			// createDate must be in "yyyy-MM-dd HH:mm:ss" form. Only its date part is shown, and
			// it is compared with currentDate. If parsing fails, the marker is hidden and the date
			// label is cleared.
			try {
				sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
				Date d = sdf.parse(info.getCreateDate()); 
				sdf.applyLocalizedPattern("yyyy-MM-dd");
				String time = sdf.format(d);
				holder.reply_date_tv.setText("发起时间:" + time);		
				
				sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
				Date fd = sdf.parse(info.getCreateDate()); 
				sdf.applyLocalizedPattern("yyyy-MM-dd");
				String ficonTime = sdf.format(fd);
				// The marker is hidden first, so a recycled row does not keep it when this row was
				// not created today.
				holder.daytip_iv.setVisibility(View.GONE);
				if (ficonTime.equals(currentDate)) {
					holder.daytip_iv.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				holder.daytip_iv.setVisibility(View.GONE);
				holder.reply_date_tv.setText("");
				e.printStackTrace();
			}
			
			
			holder.photo_iv.setUserId(info.getUserId());
			
			// getHead picks a placeholder by sex code. It is used as the loading placeholder, or
			// on its own when the avatar path is empty.
			Drawable head = getHead(info.getSex());
			
			if (!Util.isNullOrEmpty(info.getAvator())) 
			{
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75,
						info.getAvator() + ".90.png",
						ImageFetcherFectory.HTTP_BASE, false);
				imageFetcher.loadImage(data, holder.photo_iv, head);
			} else {
				holder.photo_iv.setImageDrawable(head);
			}

			CharSequence tcontent = null;
			String content = info.getContent();
			
			// A null content leaves tcontent null, so the description shows empty text. Otherwise
			// the text is highlighted first and then passed through replace.
			if( content != null ) {
				if (!Util.isNullOrEmpty(keyword)) {
					tcontent = ChatSearchResultAdapter.changeTextBgColor(keyword, content);
				} else {
					tcontent = content;
				}
				tcontent = textContentParser.replace(tcontent);
			}
			
			holder.description_tv.setText(tcontent);
		}
	}

}
