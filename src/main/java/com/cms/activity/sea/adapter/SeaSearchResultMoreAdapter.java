/*
 * Binds search result items to list rows, each showing an avatar, a title and a content line, with
 * the search keyword highlighted through ChatSearchResultAdapter.changeTextColor. setKeyword has
 * to be called before rows are filled, because fillView reads the stored keyword for every
 * highlighted title and content. setList replaces all items and refreshes the list in one call.
 */
package com.cms.activity.sea.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.util.List;

public class SeaSearchResultMoreAdapter extends BaseAdapter<SearchResultInfo.SearchResultItemInfo, SeaSearchResultMoreAdapter.ItemHolder>{
	/**
	 * Passed as both the width and the height of each avatar fetch.
	 */
	private static final int DEFAULT_SIZE=64;
	private ImageFetcher mImageFetcher;
	private Drawable defaultIcon;
	private String keyword;
	public SeaSearchResultMoreAdapter(FragmentActivity context) {
		super(context);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		// Placeholder passed to every remote avatar load.
		defaultIcon = mInflater.getContext()
				   .getResources().getDrawable(R.drawable.abc_tab_item_group);
	}
	@Override
	public void setList(List<SearchResultInfo.SearchResultItemInfo> newList) {
		// Clearing first makes this a replace, not an append; notifyDataSetChanged then redraws
		// the rows with the new contents.
		clear();
		addAll(newList);
		notifyDataSetChanged();
	}
	
	public void setKeyword(String keyword){
		this.keyword=keyword;
	}
	
	@Override
	protected View getView(int position) {
		View v=View.inflate(mContext, R.layout.fragment_sea_search_item_item, null);
		ItemHolder itemHolder=new ItemHolder();
		itemHolder.head=(ImageView) v.findViewById(R.id.ivHead);
		itemHolder.title=(TextView) v.findViewById(R.id.tvTitle);
		itemHolder.content=(TextView) v.findViewById(R.id.tvContent);
		v.setTag(itemHolder);
		return v;
	}

	@Override
	protected void fillView(ItemHolder holder, SearchResultInfo.SearchResultItemInfo info,
			int position) {
		// Items from this one fixed sender id get the bundled launcher icon and a fixed title,
		// instead of a fetched avatar and the item's own title.
		if(info.getSenduserid()==4038){
			holder.head.setImageResource(R.drawable.ic_launcher);
			SearchResultInfo.ChatSearchTag tag=info.getTag();
			// History-tagged rows show the title as is; any other tag highlights the keyword in
			// it.
			if(tag==SearchResultInfo.ChatSearchTag.Tag_History){
				holder.title.setText("微令团队");
			}else{
				holder.title.setText(ChatSearchResultAdapter.changeTextColor(keyword,"微令团队"));
			}
		}else{
			// The image path is the item's head value with ".90.png" appended, so head "a/b"
			// becomes "a/b.90.png", resolved against HTTP_BASE.
			ImageFetcher.ImageFetcherParam data=new ImageFetcher.ImageFetcherParam(DEFAULT_SIZE, DEFAULT_SIZE, info.head+".90"+".png", ImageFetcherFectory.HTTP_BASE);
			mImageFetcher.loadImage(data, holder.head, defaultIcon);
			SearchResultInfo.ChatSearchTag tag=info.getTag();
			if(tag==SearchResultInfo.ChatSearchTag.Tag_History){
				holder.title.setText(info.title);
			}else{
				holder.title.setText(ChatSearchResultAdapter.changeTextColor(keyword,info.title));
			}
			
		}
		// Content highlighting follows the item's own flag and does not depend on the tag that
		// governs the title.
		if(info.isContentChangeColor()){
			holder.content.setText(ChatSearchResultAdapter.changeTextColor(keyword,info.content));
		}else {
			holder.content.setText(info.content);
		}
	}

	class ItemHolder {
		ImageView head;
		TextView title;
		TextView content;
	}

}
