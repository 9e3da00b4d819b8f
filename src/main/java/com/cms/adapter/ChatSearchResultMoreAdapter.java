/*
 * Lists every result of one search category as a flat list, each row showing a head image, a title
 * and content text. Highlighting comes from ChatSearchResultAdapter.changeTextColor with the
 * keyword set by setKeyword. A null keyword makes that method return an empty builder, so titles
 * appear blank until it is set.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.ChatSearchResultInfo.ChatResultItemInfo;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;

import java.util.List;

import static com.cms.common.io.ImageFetcherFectory.HTTP_BASE;

public class ChatSearchResultMoreAdapter extends BaseAdapter<ChatResultItemInfo, ChatSearchResultMoreAdapter.ItemHolder>
{
	private ImageFetcher mImageFetcher;
	private static final int DEFAULT_SIZE = 64;
	private Drawable defaultIcon;
	private String keyword;

	public ChatSearchResultMoreAdapter(FragmentActivity context)
	{
		super(context);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultIcon = mInflater.getContext().getResources().getDrawable(R.drawable.abc_tab_item_group);
	}

	/**
	 * Replaces all rows with newList and redraws.
	 */
	@Override
	public void setList(List<ChatResultItemInfo> newList)
	{
		clear();
		addAll(newList);
		notifyDataSetChanged();
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	/**
	 * Inflates the same item layout used for the slots of the grouped list, with a holder stored
	 * as its tag.
	 */
	@Override
	protected View getView(int position)
	{
		View v = View.inflate(mContext, R.layout.fragment_chatsearch_item_item, null);
		ItemHolder itemHolder = new ItemHolder();
		itemHolder.head = (ImageView) v.findViewById(R.id.ivHead);
		itemHolder.title = (TextView) v.findViewById(R.id.tvTitle);
		itemHolder.content = (TextView) v.findViewById(R.id.tvContent);
		v.setTag(itemHolder);
		return v;
	}

	/**
	 * Head URL and size follow the grouped list's rule: head value plus ".90.png", 64 by 64,
	 * defaultIcon until loaded. The title is always highlighted, the content only when the item
	 * asks for it.
	 */
	@Override
	protected void fillView(ItemHolder holder, ChatResultItemInfo info, int position)
	{
		ImageFetcherParam data = new ImageFetcherParam(DEFAULT_SIZE, DEFAULT_SIZE, info.head + ".90.png", HTTP_BASE);
		mImageFetcher.loadImage(data, holder.head, defaultIcon);
		holder.title.setText(ChatSearchResultAdapter.changeTextColor(keyword, info.title));
		if (info.isContentChangeColor())
		{
			holder.content.setText(ChatSearchResultAdapter.changeTextColor(keyword, info.content));
		}
		else
		{
			holder.content.setText(info.content);
		}
	}

	class ItemHolder
	{
		ImageView head;
		TextView title;
		TextView content;
	}
}
