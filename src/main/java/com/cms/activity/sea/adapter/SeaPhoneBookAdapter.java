/*
 * Binds a phone-book list of several row kinds, chosen by each entry's viewType: a search box,
 * icon entries with an optional red dot, contact rows, a starred-friends label and a contact-count
 * row. PhoneBookViewType supplies the view for each type and also reports how many types there
 * are. Separately, the adapter provides the header grouping for StickyListHeadersAdapter.
 * getHeaderId and getHeaderView use the same rule, so contact rows that are not starred are
 * grouped under the first character of their display-name pinyin, with '#' used for digits and
 * empty values.
 */
package com.cms.activity.sea.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 社交电话簿列表
 */
public class SeaPhoneBookAdapter extends BaseAdapter<SeaFirendInfoImpl, SeaPhoneBookAdapter.PhoneBookHolder>
        implements StickyListHeadersAdapter {
    private final List<Integer> mSectionIndices = new ArrayList<Integer>();
    private final List<Character> mSectionLetters = new ArrayList<Character>();
    private Context context;
    private PhoneBookViewType phoneBookViewTypes;

    public SeaPhoneBookAdapter(Context context) {
        super(context);
        this.context = context;
        phoneBookViewTypes = new PhoneBookViewType(context);

    }

    /**
     * @param name 检索名称
     */
    public void search(String name) {
    }

    public void clearIndex() {
        mSectionIndices.clear();
        mSectionLetters.clear();
    }

    @Override
    public SeaFirendInfoImpl getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return super.getCount();

    }

    public void addAll(List<SeaFirendInfoImpl> newList) {
        super.addAll(newList);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report type 0 rather than reading outside the list.
        if (position >= getCount())
            return 0;
        SeaFirendInfoImpl item = getItem(position);
        return item.viewType;
    }

    @Override
    public int getViewTypeCount() {
        return phoneBookViewTypes.getCount();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getView(int position) {
        int viewType = getItemViewType(position);
        // The view for the type is created by PhoneBookViewType, and this method then only looks
        // up the widgets that belong to that type.
        View view = phoneBookViewTypes.getView(viewType);
        PhoneBookHolder holder = new PhoneBookHolder();
        if (viewType == 0) {
            holder.search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
            holder.searchTv = (TextView) view.findViewById(R.id.searchTv);
        } else if (viewType == 1) {
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.tv_icon_name = (TextView) view.findViewById(R.id.tv_icon_name);
            holder.tv_events_count = (ImageView) view.findViewById(R.id.tv_events_count);
        } else if (viewType == 2) {
            holder.iv_phonebook_avator = (CircularImage) view.findViewById(R.id.iv_phonebook_avator);
            holder.tv_phonebook_name = (TextView) view.findViewById(R.id.tv_phonebook_name);
        } else if (viewType == 3) {
            holder.starTip = (TextView) view.findViewById(R.id.listview_sticky_header_textview);
        } else if (viewType == 4) {
            holder.contaceCount = (TextView) view.findViewById(R.id.contactCount);
        }
        view.setTag(holder);
        return view;
    }

    private String displayUserName = null;
    private String friendRealName = null;
    private String friendUserName = null;

    @Override
    protected void fillView(final PhoneBookHolder holder, SeaFirendInfoImpl info, int position) {
        // These fields are overwritten on each bind, so they hold only the values of the row bound
        // most recently.
        displayUserName = info.getDisplayUserName();
        friendRealName = info.getFriendrealname();
        friendUserName = info.getFriendusername();
        String userNameTV = null;

        // Only null is skipped here, so an empty display name is still chosen over the real name.
        if (displayUserName != null) {
            userNameTV = displayUserName;
        } else if (friendRealName != null) {
            userNameTV = friendRealName;
        } else {
            userNameTV = friendUserName;
        }
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            holder.searchTv.setHint("搜索");
        } else if (viewType == 1) {
            holder.iv_icon.setImageResource(info.iconResId);
            holder.tv_icon_name.setText(info.iconText);
            holder.tv_events_count.setVisibility(View.GONE);
            if (info.isShowNewFriendRedDot) {
                holder.tv_events_count.setVisibility(View.VISIBLE);
            }

        } else if (viewType == 2) {
            holder.iv_phonebook_avator.setImageResource(getHeadResId(info.getSex()));
            if (!Util.isNullOrEmpty(info.getAvatar())) {
                loadUserImageHeader(info.getAvatar(), holder.iv_phonebook_avator, info.getSex());
            }
            holder.tv_phonebook_name.setText(userNameTV);

        } else if (viewType == 3) {
            holder.starTip.setText("星标朋友");
        } else if (viewType == 4) {
            // The count removes the rows that are not contacts: six when any contact is starred,
            // otherwise five. For example, 20 rows with 3 starred gives 20 - 3 - 6 = 11. The
            // subtraction runs before the string is joined, because the operands to the left are
            // numbers.
            holder.contaceCount.setText((getStartContact() != 0) ? getCount() - getStartContact() - 6 + "位联系人" : (getCount() - 5) + "位联系人");
        }

    }

    /**
     * Walks the whole list on every call, counting entries whose isTop value is 1.
     */
    public int getStartContact() {
        List<SeaFirendInfoImpl> listContact = getList();

        int startCount = 0;
        for (SeaFirendInfoImpl list : listContact) {
            if (list.getIsTop() == 1) {
                startCount++;
            }
        }

        return startCount;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Null means no header is drawn at this position: the list is empty, the row is not a
        // contact, or the contact is starred.
        if (getCount() == 0) {
            return null;
        }

        if (getItemViewType(position) != 2)
            return null;

        SeaFirendInfoImpl info = getItem(position);

        if (info.isTop == 1) {//如果是星标朋友则不需要ABCDE等这样的导航条
            return null;
        }

        // The header view is inflated only when no view is given for reuse. Its TextView is stored
        // as the tag, so a reused header skips the lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sea_phonebook_sticky_header, null);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
            TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
            convertView.setTag(holder);
        }
        // set header text as first char in name
        String py = info.getDisplayUserNamePinYin();
        if (!Util.isNullOrEmpty(py)) {
            char headerChar = py.charAt(0);
            String headerText = headerChar + "";
            // Digits are all grouped under '#'. Letters keep their case, so "zhang" gives the
            // header "z".
            if (Character.isDigit(headerChar)) {
                headerText = "#";
            }
            ((TextView) convertView.getTag()).setText(headerText);
        } else {
            ((TextView) convertView.getTag()).setText("#");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // return the first character of the name as ID because this is what headers are based upon
        if (getCount() == 0)
            return -1;

        // -1 is used for every row without a header, matching the null cases in getHeaderView.
        if (getItemViewType(position) != 2)
            return -1;

        SeaFirendInfoImpl info = getItem(position);
        if (info.isTop == 1) {//如果是星标朋友则不需要ABCDE等这样的导航条
            return -1;
        }
        String py = info.getDisplayUserNamePinYin();
        if (!Util.isNullOrEmpty(py)) {
            char headerChar = py.charAt(0);
            if (Character.isDigit(headerChar)) {
                headerChar = '#';
            }
            // The character's code is the id, so all names with the same first character share a
            // header: 'z' gives 122, and any digit gives 35 for '#'.
            return headerChar;
        }
        return '#';
    }

    /**
     * 电话簿列表项容器
     */
    class PhoneBookHolder {
        ImageView iv_icon; //图标
        TextView tv_icon_name; //图标名称
        ImageView tv_events_count; //徽章
        ImageView iv_phonebook_avator; //头像
        TextView tv_phonebook_name; //名称
        RelativeLayout search_rl;
        TextView searchTv;
        TextView starTip;
        TextView contaceCount;
    }

    /**
     * 电话簿姓名对比器
     */
    public static class PhoneBookNameComparator implements Comparator<SeaFirendInfoImpl> {
        @Override
        public int compare(SeaFirendInfoImpl lhs, SeaFirendInfoImpl rhs) {
            // Only the left side's pinyin is checked for null before String.compareTo is called
            // with the right side's pinyin.
            if (lhs == null || rhs == null || lhs.getDisplayUserNamePinYin() == null) {
                return 0;
            }
            return lhs.getDisplayUserNamePinYin().compareTo(rhs.getDisplayUserNamePinYin());
        }
    }

}
