/*
 * Shows search results as sections. An item tagged Tag_Search becomes a single keyword row that
 * reopens the search, and every other item becomes a section with a title, up to three preview
 * rows and a more link. getView builds each section with exactly three preview rows up front, and
 * fillView shows or hides them for each item. The adapter itself is the click listener for preview
 * rows and more links, telling them apart by view id and reading back the data stored in view
 * tags. The keyword set through setKeyword highlights matches via changeTextColor and is passed as
 * an extra to the screens it opens.
 */
package com.cms.activity.sea.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.ChatSearchResultMoreActivity;
import com.cms.activity.R;
import com.cms.activity.sea.SeaChatActivity;
import com.cms.activity.sea.SeaChatMutilActivity;
import com.cms.activity.sea.SeaSearchActivity;
import com.cms.activity.sea.SeaSearchResultMoreActivity;
import com.cms.activity.sea.adapter.SearchResultInfo.ChatSearchTag;
import com.cms.activity.sea.adapter.SearchResultInfo.SearchResultItemInfo;
import com.cms.adapter.BaseAdapter;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;

public class SeaSearchResultAdapter extends BaseAdapter<SearchResultInfo, SeaSearchResultAdapter.ChatSearchHolder> implements View.OnClickListener {
    /**
     * Number of preview rows inflated per section, which is also the most shown; a longer list
     * reveals the more link.
     */
    private final int ITEM_COUNT = 3;
    /**
     * Key for the item list stored on the more link with setTag(int, Object). Android requires
     * such keys to be resource ids, so one is used here.
     */
    private final int MORE_DATA;
    private int viewTypeCount = 2;
    private ImageFetcher mImageFetcher;
    private Drawable defaultIcon;
    /**
     * Width and height passed to the image fetcher for each preview head.
     */
    private static final int DEFAULT_SIZE = 64;
    /**
     * Current search term, read at bind and click time. Set it before setList if the new rows are
     * to be highlighted.
     */
    private String keyword;

    public SeaSearchResultAdapter(FragmentActivity context) {
        super(context);
        mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        // Placeholder handed to the image fetcher for preview heads.
        defaultIcon = mInflater.getContext().getResources()
                .getDrawable(R.drawable.abc_tab_item_group);
        MORE_DATA = R.id.chat_search_result_more_data;

    }

    /**
     * Replaces the whole content and refreshes the list in one step.
     */
    public void setList(ArrayList<SearchResultInfo> newList) {
        clear();
        addAll(newList);
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    @Override
    public int getItemViewType(int position) {
        SearchResultInfo info = getItem(position);
        // Only two types: 0 for the keyword row and 1 for every section, matching viewTypeCount.
        return info.getTag() == ChatSearchTag.Tag_Search ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    protected View getView(int position) {
        int viewtype = getItemViewType(position);
        View v;
        ChatSearchHolder holder = new ChatSearchHolder();
        if (viewtype == 0) {
            v = View.inflate(mContext, R.layout.sea_seach_bottom_item, null);
            holder.search_keyword_tv = (TextView) v.findViewById(R.id.search_keyword_tv);
            holder.searchRoot = v;
        } else {
            v = View.inflate(mContext,
                    R.layout.fragment_sea_search_item, null);
            holder.classciTitle = (TextView) v.findViewById(R.id.tvClassiTitle);
            holder.tvMore = (TextView) v.findViewById(R.id.tvMore);
            holder.itemList = new ArrayList<>(ITEM_COUNT);
            holder.itemContainer = (LinearLayout) v.findViewById(R.id.itemContainer);
            for (int i = 0; i < ITEM_COUNT; i++) {
                View view = View.inflate(mContext,
                        R.layout.fragment_sea_search_user_item_item, null);
                holder.itemContainer.addView(view);
                ItemHolder itemHolder = new ItemHolder();
                itemHolder.item = (RelativeLayout) view.findViewById(R.id.itemContainer);
                itemHolder.head = (ImageView) view.findViewById(R.id.ivHead);
                itemHolder.title = (TextView) view.findViewById(R.id.tvTitle);
                itemHolder.content = (TextView) view.findViewById(R.id.tvContent);
                holder.itemList.add(itemHolder);

            }
        }
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(ChatSearchHolder holder, final SearchResultInfo info, int position) {
        int viewtype = getItemViewType(position);
        if (viewtype == 0) {
            // The row text is the item's title, and the same title is passed as the keyword when
            // the row is tapped.
            holder.search_keyword_tv.setText(info.getClassciTitle());
            holder.searchRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the keyword row starts SeaSearchActivity with that title as its
                    // keyword extra.
                    Intent intent = new Intent(mContext, SeaSearchActivity.class);
                    intent.putExtra("keyword", info.getClassciTitle());
                    mContext.startActivity(intent);
                }
            });

        } else {
            holder.classciTitle.setText(info.getClassciTitle());
            holder.tvMore.setText(info.getMore());

            ArrayList<SearchResultItemInfo> itemList = info.getItemList();
            int size = itemList.size();
            // Shows the first min(size, ITEM_COUNT) previews and hides the rest; for example size
            // 2 shows rows 0 and 1 and hides row 2.
            for (int i = 0; i < ITEM_COUNT; i++) {
                if (size > i) {
                    holder.itemList.get(i).item.setVisibility(View.VISIBLE);
                    setItemValue(holder.itemList.get(i), itemList.get(i));
                } else {
                    holder.itemList.get(i).item.setVisibility(View.GONE);
                }
            }
            // The more link appears only when there are more than three items; for example 5 items
            // show 3 rows plus the link.
            if (itemList.size() <= 3) {
                holder.tvMore.setVisibility(View.GONE);
            } else {
                holder.tvMore.setVisibility(View.VISIBLE);
            }
            holder.tvMore.setOnClickListener(this);
            // The plain tag holds the section's ChatSearchTag and the keyed tag its full item
            // list; onClick reads both back with matching casts.
            holder.tvMore.setTag(info.getTag());

            holder.tvMore.setTag(MORE_DATA, info.getItemList());

        }

    }

    /**
     * Fills one preview row. Sender id 4038 gets the launcher icon and a fixed team name instead
     * of a fetched head and the item's title.
     */
    private void setItemValue(ItemHolder holder, SearchResultItemInfo itemInfo) {
        if (itemInfo.getSenduserid() == 4038) {

            holder.head.setImageResource(R.drawable.ic_launcher);
            ChatSearchTag tag = itemInfo.getTag();
            if (tag == ChatSearchTag.Tag_History) {
                holder.title.setText("微令团队");
            } else {
                // History results keep a plain title; every other section highlights the keyword
                // in the title.
                holder.title.setText(changeTextColor(keyword, "微令团队"));
            }
        } else {
            // The head URL is the item's head value with .90.png appended, resolved against
            // HTTP_BASE and requested at 64 by 64.
            ImageFetcherParam data = new ImageFetcherParam(
                    DEFAULT_SIZE, DEFAULT_SIZE, itemInfo.head + ".90.png",
                    ImageFetcherFectory.HTTP_BASE);
            mImageFetcher.loadImage(data, holder.head, defaultIcon);
            ChatSearchTag tag = itemInfo.getTag();
            if (tag == ChatSearchTag.Tag_History) {
                holder.title.setText(itemInfo.title);
            } else {
                holder.title.setText(changeTextColor(keyword, itemInfo.title));
            }
        }
        // Content is highlighted only when the item asks for it through isContentChangeColor.
        if (itemInfo.isContentChangeColor()) {
            holder.content.setText(changeTextColor(keyword, itemInfo.content));
        } else {
            holder.content.setText(itemInfo.content);

        }
        // The item itself is stored as the row tag so onClick can route on it.
        holder.item.setTag(itemInfo);
        holder.item.setOnClickListener(this);

    }

    /**
     * Preview rows and more links both use this handler, and the view id decides which path runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemContainer:
                // A preview row without a tag is ignored, and tags other than contact, group or
                // history also do nothing.
                if (v.getTag() != null) {
                    SearchResultItemInfo info = (SearchResultItemInfo) v.getTag();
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
                // Opens the full result list for the section, passing its tag, all its items and
                // the current keyword.
                Intent intent = new Intent(mContext, SeaSearchResultMoreActivity.class);
                intent.putExtra(SeaSearchResultMoreActivity.SEARCH_TAG, (ChatSearchTag) v.getTag());
                intent.putExtra(SeaSearchResultMoreActivity.SEARCH_RESULT, (ArrayList<SearchResultItemInfo>) v.getTag(MORE_DATA));
                intent.putExtra(SeaSearchResultMoreActivity.SEARCH_KEY, keyword);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Builds a friend object for the chat screen: sender 4038 uses its sender id and the fixed
     * team name, and anyone else uses the item's id and title. msgId is passed along, and the
     * transition call after startActivity needs mContext to be an Activity.
     */
    private void startChatActivity(SearchResultItemInfo info) {
        SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
        seaFirendInfoImpl.setAvatar(info.getHead());
        if (info.getSenduserid() == 4038) {
            seaFirendInfoImpl.setFrienduserid(info.getSenduserid());
            seaFirendInfoImpl.setFriendusername("微令团队");
            seaFirendInfoImpl.setFriendrealname("微令团队");
        } else {
            seaFirendInfoImpl.setFrienduserid(info.id);
            seaFirendInfoImpl.setFriendusername(info.getTitle());
            seaFirendInfoImpl.setFriendrealname(info.getTitle());

        }
        Intent intent = new Intent(mContext, SeaChatActivity.class);
        intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
        intent.putExtra("msgId", info.getMsgId());
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                R.anim.in_from_right, R.anim.out_of_left_half);
    }

    /**
     * Opens the group chat for info.id, named by the item's title, and passes msgId. Like
     * startChatActivity, it casts mContext to Activity for the transition.
     */
    private void startMutilChatActivity(SearchResultItemInfo info) {
        SeaChatMessageGroupInfoImpl ginfo = new SeaChatMessageGroupInfoImpl();
        ginfo.messagegroupname = info.title.toString();
        ginfo.messagegroupid = info.id;
        Intent intent = new Intent(mContext, SeaChatMutilActivity.class);
        intent.putExtra("messageGroupInfoImpl", ginfo);
        intent.putExtra("msgId", info.getMsgId());
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                R.anim.in_from_right, R.anim.out_of_left_half);
    }

    /**
     * groupId 0 marks a one-to-one history entry and any other value a group entry. With no detail
     * messages the chat opens directly; otherwise the details open in SeaSearchResultMoreActivity
     * along with the tag and keyword.
     */
    private void startChatHistory(SearchResultItemInfo info) {
        if (info.getGroupId() == 0) {
            if (info.getDetailInfoList() == null || info.getDetailInfoList().size() == 0) {
                startChatActivity(info);
                return;
            }
            Intent intent = new Intent(mContext, SeaSearchResultMoreActivity.class);
            intent.putExtra(ChatSearchResultMoreActivity.SEARCH_TAG, info.getTag());
            intent.putExtra(ChatSearchResultMoreActivity.SEARCH_RESULT, info.getDetailInfoList());
            intent.putExtra(ChatSearchResultMoreActivity.SEARCH_KEY, keyword);
            mContext.startActivity(intent);
        } else {
            if (info.getDetailInfoList() == null || info.getDetailInfoList().size() == 0) {
                startMutilChatActivity(info);
                return;
            }
            Intent intent = new Intent(mContext, SeaSearchResultMoreActivity.class);
            intent.putExtra(ChatSearchResultMoreActivity.SEARCH_TAG, info.getTag());
            intent.putExtra(ChatSearchResultMoreActivity.SEARCH_RESULT, info.getDetailInfoList());
            intent.putExtra(ChatSearchResultMoreActivity.SEARCH_KEY, keyword);
            mContext.startActivity(intent);
        }

    }

    /**
     * Returns allStr with every non-overlapping, case-sensitive occurrence of str coloured, and an
     * empty builder if either argument is null. For example, str aa in aaaa marks 0-2 and 2-4,
     * while in aaa it marks only 0-2.
     */
    public static SpannableStringBuilder changeTextColor(String str,
                                                         String allStr) {
        SpannableStringBuilder stylesN;
        if (allStr == null || str == null) {
            return stylesN = new SpannableStringBuilder();
        }
        stylesN = new SpannableStringBuilder(allStr);
        int startIndex = 0;
        while (true) {
            startIndex = allStr.indexOf(str, startIndex);
            // an empty keyword would match at the same index forever
            if (startIndex < 0 || str.length() == 0) {
                break;
            }
            stylesN.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#E11A1B")),
                    startIndex, startIndex + str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Advancing by the match length keeps matches from overlapping.
            startIndex += str.length();
        }
        return stylesN;
    }

    /**
     * Runs the same search as changeTextColor but marks each match with a background colour
     * instead of a text colour.
     */
    public static SpannableStringBuilder changeTextBgColor(String str,
                                                           String allStr) {
        SpannableStringBuilder stylesN;
        if (allStr == null || str == null) {
            return stylesN = new SpannableStringBuilder();
        }
        stylesN = new SpannableStringBuilder(allStr);
        int startIndex = 0;
        while (true) {
            startIndex = allStr.indexOf(str, startIndex);
            // an empty keyword would match at the same index forever
            if (startIndex < 0 || str.length() == 0) {
                break;
            }
            stylesN.setSpan(new BackgroundColorSpan(
                            Color.parseColor("#EEEE00")), startIndex,
                    startIndex + str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex += str.length();
        }
        return stylesN;
    }

    /**
     * Shared by both row types: a keyword row sets search_keyword_tv and searchRoot, and a section
     * row sets the title, the more link, the container and itemList.
     */
    class ChatSearchHolder {
        TextView classciTitle;
        LinearLayout itemContainer;
        TextView tvMore;
        TextView search_keyword_tv;
        ArrayList<ItemHolder> itemList;
        View searchRoot;
        TextView nonEexistent;

    }

    /**
     * Views of one preview row; item is the clickable root, and its tag carries the
     * SearchResultItemInfo.
     */
    class ItemHolder {
        RelativeLayout item;
        ImageView head;
        TextView title;
        TextView content;
        View divider;
    }
}
