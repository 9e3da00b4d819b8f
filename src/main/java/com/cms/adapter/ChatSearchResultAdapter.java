/*
 * Shows chat search results grouped by category. Each row is one ChatSearchResultInfo with a
 * title, up to three item slots, a "more" link and a divider. getView builds a row with all slots
 * already inflated, and fillView fills it and hides the slots it doesn't need. Tapping an item
 * opens a one-to-one chat, a group chat or a history list, chosen by the item's tag. Tapping
 * "more" opens ChatSearchResultMoreActivity with the category's full item list. The keyword from
 * setKeyword is used both for highlighting and as an extra for that screen, so it should be set
 * before rows are filled.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.ChatMutilActivity;
import com.cms.activity.ChatSearchResultMoreActivity;
import com.cms.activity.R;
import com.cms.adapter.ChatSearchResultInfo.ChatResultItemInfo;
import com.cms.adapter.ChatSearchResultInfo.ChatSearchTag;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;

import static com.cms.common.io.ImageFetcherFectory.HTTP_BASE;

public class ChatSearchResultAdapter extends BaseAdapter<ChatSearchResultInfo, ChatSearchResultAdapter.ChatSearchHolder>
		implements OnClickListener {

	/**
	 * Loads each item's head image over HTTP into its ImageView.
	 */
	private ImageFetcher mImageFetcher;
	private static final int DEFAULT_SIZE = 64;
	private Drawable defaultIcon;
	private String keyword;
	/**
	 * View id used as the key for a second tag on tvMore. It keeps the category's item list apart
	 * from the plain tag, which holds the search tag.
	 */
	private final int MORE_DATA;
	/**
	 * Number of item slots per row; a category with more items than this shows the "more" link.
	 */
	private final int ITEM_COUNT = 3;

	public ChatSearchResultAdapter(FragmentActivity context) {
		super(context);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultIcon = mInflater.getContext().getResources().getDrawable(R.drawable.abc_tab_item_group);
		MORE_DATA = R.id.chat_search_result_more_data;
	}

	/**
	 * Replaces all rows with newList and redraws; the previous contents are discarded.
	 */
	public void setList(ArrayList<ChatSearchResultInfo> newList) {
		clear();
		addAll(newList);
		notifyDataSetChanged();
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Inflates a new row on every call and stores its ChatSearchHolder as the view tag for
	 * fillView to use.
	 */
	@Override
	protected View getView(int position) {
		View v = View.inflate(mContext, R.layout.fragment_chatsearch_item, null);
		ChatSearchHolder holder = new ChatSearchHolder();
		holder.classciTitle = (TextView) v.findViewById(R.id.tvClassiTitle);
		holder.tvMore = (TextView) v.findViewById(R.id.tvMore);
		holder.itemList = new ArrayList<ChatSearchResultAdapter.ItemHolder>(ITEM_COUNT);
		LinearLayout itemContainer = (LinearLayout) v.findViewById(R.id.itemContainer);
		// All ITEM_COUNT slots are created up front, so fillView only has to toggle their
		// visibility. onClick recognises a slot by its R.id.itemContainer id.
		for (int i = 0; i < ITEM_COUNT; i++) {
			View view = View.inflate(mContext, R.layout.fragment_chatsearch_item_item, null);
			itemContainer.addView(view);
			ItemHolder itemHolder = new ItemHolder();
			itemHolder.item = (RelativeLayout) view.findViewById(R.id.itemContainer);
			itemHolder.head = (ImageView) view.findViewById(R.id.ivHead);
			itemHolder.title = (TextView) view.findViewById(R.id.tvTitle);
			itemHolder.content = (TextView) view.findViewById(R.id.tvContent);
			holder.itemList.add(itemHolder);
		}
		holder.divider = v.findViewById(R.id.divider);
		v.setTag(holder);
		return v;
	}

	@Override
	protected void fillView(ChatSearchHolder holder, ChatSearchResultInfo info,
                            int position) {
		holder.classciTitle.setText(info.getClassciTitle());
		holder.tvMore.setText(info.getMore());
		// Assumes getItemList returns an ArrayList; any other List type throws ClassCastException
		// here.
		ArrayList<ChatResultItemInfo> itemList = (ArrayList<ChatResultItemInfo>) info.getItemList();
		int size = itemList.size();
		// For example, with 2 items slots 0 and 1 are shown and slot 2 is GONE. With 5 items all
		// three slots are shown and the rest are reached through "more".
		for (int i = 0; i < ITEM_COUNT; i++) {
			if(size > i) {
				holder.itemList.get(i).item.setVisibility(View.VISIBLE);
				setItemValue(holder.itemList.get(i), itemList.get(i));
			} else {
				holder.itemList.get(i).item.setVisibility(View.GONE);
			}
		}
		
		// With exactly 3 items the link is hidden; with 4 it becomes visible.
		if (itemList.size() <= ITEM_COUNT) {
			holder.tvMore.setVisibility(View.GONE);
		} else {
			holder.tvMore.setVisibility(View.VISIBLE);
		}

		holder.tvMore.setOnClickListener(this);
		holder.tvMore.setTag(info.getTag());
		// The last row gets no divider, so no line is drawn under the final category.
		if ((position + 1) == mList.size()) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		// The full item list is read back in onClick with the MORE_DATA key and sent to the "more"
		// screen.
		holder.tvMore.setTag(MORE_DATA, info.getItemList());
	}

	/**
	 * The head URL is the item's head value with ".90.png" appended, requested at 64 by 64, and
	 * defaultIcon shows until it loads. The title is always highlighted, the content only when
	 * isContentChangeColor is set.
	 */
	private void setItemValue(ItemHolder holder, ChatResultItemInfo itemInfo) {
		ImageFetcherParam data = new ImageFetcherParam(DEFAULT_SIZE, DEFAULT_SIZE, itemInfo.head + ".90.png",
				HTTP_BASE);
		mImageFetcher.loadImage(data, holder.head, defaultIcon);
		holder.title.setText(changeTextColor(keyword, itemInfo.title));
		if (itemInfo.isContentChangeColor()) {
			holder.content.setText(changeTextColor(keyword, itemInfo.content));
		} else {
			holder.content.setText(itemInfo.content);
		}
		// onClick reads this tag to know which result was tapped.
		holder.item.setTag(itemInfo);
		holder.item.setOnClickListener(this);
	}

	/**
	 * Dispatches on view id. Item slots carry a ChatResultItemInfo tag; tvMore carries the search
	 * tag and, under MORE_DATA, the item list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itemContainer:
			if (v.getTag() != null) {
				ChatResultItemInfo info = (ChatResultItemInfo) v.getTag();
				// An item whose tag matches none of these three does nothing.
				if (info.getTag() == ChatSearchTag.TAG_Contact) {
					startChatActivity(info);
				} else if (info.getTag() == ChatSearchTag.Tag_Group) {
					startMutilChatActivity(info);
				} else if (info.getTag() == ChatSearchTag.Tag_History) {
					startChatHistory(info);
				}
			}
			break;
		case R.id.tvMore:
			Intent intent = new Intent(mContext, ChatSearchResultMoreActivity.class);
			intent.putExtra(ChatSearchResultMoreActivity.SEARCH_TAG, (ChatSearchTag) v.getTag());
			intent.putExtra(ChatSearchResultMoreActivity.SEARCH_RESULT,
					(ArrayList<ChatResultItemInfo>) v.getTag(MORE_DATA));
			intent.putExtra(ChatSearchResultMoreActivity.SEARCH_KEY, keyword);
			mContext.startActivity(intent);
			break;
		}
	}

	/**
	 * Does nothing when the item's id equals the logged-in user's id, so no chat with oneself is
	 * opened. The slide transition is applied only when the context is an Activity.
	 */
	private void startChatActivity(ChatResultItemInfo info) {
		if(info.id != XmppManager.getInstance().getUserId()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("RECEIVER_USERID", info.id);
			bundle.putInt("USERID", XmppManager.getInstance().getUserId());
			bundle.putInt("msgid", info.getMsgId());
			intent.putExtras(bundle);
			intent.setClass(mContext, ChatActivity.class);
			
			mContext.startActivity(intent);
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		}
	}

	/**
	 * Opens the group chat with the item's id and title, plus the message id to jump to.
	 */
	private void startMutilChatActivity(ChatResultItemInfo info) {
		Intent intent = new Intent(mContext, ChatMutilActivity.class);
		intent.putExtra("PARAM_CHAT_GROUP_ID", info.id);
		intent.putExtra("PARAM_CHAT_GROUP_NAME", info.title.toString());
		intent.putExtra("group_msg_id", info.getMsgId());
		mContext.startActivity(intent);
		if (mContext instanceof Activity) {
			((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		}
	}
	
	/**
	 * A group id of 0 falls back to a one-to-one chat; any other value falls back to a group chat.
	 * In both cases a non-empty detail list opens the "more" screen with those details instead.
	 */
	private void startChatHistory(ChatResultItemInfo info) {
		if(info.getGroupId() == 0) {
			if(info.getDetailInfoList() != null && info.getDetailInfoList().size() != 0) {
				Intent intent = new Intent(mContext, ChatSearchResultMoreActivity.class);
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_TAG, info.getTag());
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_RESULT, info.getDetailInfoList());
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_KEY, keyword);
				mContext.startActivity(intent);
			} else {
				startChatActivity(info);
			}
		} else {
			if(info.getDetailInfoList() != null && info.getDetailInfoList().size() != 0) {
				Intent intent = new Intent(mContext, ChatSearchResultMoreActivity.class);
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_TAG, info.getTag());
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_RESULT, info.getDetailInfoList());
				intent.putExtra(ChatSearchResultMoreActivity.SEARCH_KEY, keyword);
				mContext.startActivity(intent);
			} else {
				startMutilChatActivity(info);
			}
		}

	}

	/**
	 * Returns the text with a foreground color span on every non-overlapping, case-sensitive match
	 * of keyword. A null keyword or content returns an empty builder. For example, "aa" in "aaaa"
	 * gives spans [0,2) and [2,4), while "aa" in "aaa" gives only [0,2), because the search
	 * resumes at index 2.
	 */
	public static SpannableStringBuilder changeTextColor(String keyword, String content) {
		SpannableStringBuilder style = null;
		if (content == null || keyword == null) {
			return style = new SpannableStringBuilder();
		}
		style = new SpannableStringBuilder(content);
		int start = 0;
		while (true) {
			start = content.indexOf(keyword, start);
			// an empty keyword would match at the same index forever
			if (start < 0 || keyword.length() == 0)
				break;
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#E11A1B")), start, start + keyword.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start += keyword.length();
		}
		return style;
	}
	
	/**
	 * Same scan as changeTextColor, but marks each match with a background color span instead of a
	 * text color.
	 */
	public static SpannableStringBuilder changeTextBgColor(String keyword, String content) {
		SpannableStringBuilder style = null;
		if (content == null || keyword == null) {
			return style = new SpannableStringBuilder();
		}
		style = new SpannableStringBuilder(content);
		int start = 0;
		while (true) {
			start = content.indexOf(keyword, start);
			// an empty keyword would match at the same index forever
			if (start < 0 || keyword.length() == 0)
				break;
			style.setSpan(new BackgroundColorSpan(Color.parseColor("#EEEE00")), start, start + keyword.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start += keyword.length();
		}
		return style;
	}

	/**
	 * One per row. itemList always holds ITEM_COUNT slot holders, created in getView.
	 */
	class ChatSearchHolder {
		TextView classciTitle;
		ArrayList<ItemHolder> itemList;
		TextView tvMore;
		View divider;
	}

	/**
	 * item is the clickable container of one slot; its tag holds the ChatResultItemInfo shown in
	 * it.
	 */
	class ItemHolder {
		ImageView head;
		TextView title;
		TextView content;
		RelativeLayout item;
	}
}
