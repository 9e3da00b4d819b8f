/*
 * Binds user entries into list rows that show the name, avatar, read or confirmation state and an
 * optional module-specific state label. setList sorts the entries by their sort field and then
 * replaces the adapter's contents. getView inflates a row and caches its child views in an
 * ItemHolder stored as the row's tag. fillView then fills that row from one entry, using the
 * confirm mode, role type and type string held by the adapter. When editing is allowed, a long
 * press opens a one-item context menu, and choosing it removes that row and refreshes the list.
 */
package com.cms.activity.community_versign.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubjectUserAdapter extends BaseAdapter<
        SubjectUserAdapter.AskUserAdapterBean, SubjectUserAdapter.ItemHolder> {
    private final String tag = "AskUserAdapter";
    private final ImageFetcher imageFetcher;
    private final int imageViewSize;
    /**
     * Set only by the first constructor. With the list constructor, myId, isCanEditUsers and type
     * keep their defaults of 0, 0 and null, so a long press never opens the menu.
     */
    private int myId;
    private int isCanEditUsers;
    private String type;
    // 是否是确认
    private int isConfirm = 0;
    /**
     * When confirm mode is on, a value of 4 hides the confirmation label on every row.
     */
    private int itemUserRoleType = 0;

    /**
     * Reassigned in each fillView call. It holds the sex-based placeholder image for the row
     * currently being filled.
     */
    private Drawable defaultDrawable;

    private Context context;

    public SubjectUserAdapter(FragmentActivity context, int isCanEditUsers,
                              String type) {
        super(context);
        this.isCanEditUsers = isCanEditUsers;
        this.myId = XmppManager.getInstance().getUserId();
        this.type = type;
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        // The dimension is cast to int, so any fractional pixels are dropped. The same value is
        // used as both the width and the height of each avatar request.
        this.imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
        this.context = context;
    }


    public SubjectUserAdapter(FragmentActivity context, List<AskUserAdapterBean> list) {
        super(context, list);
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        this.imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
        this.context = context;
    }

    public void setIsConfirm(int isConfirm) {
        this.isConfirm = isConfirm;
    }

    public void setItemUserRoleType(int itemUserRoleType) {
        this.itemUserRoleType = itemUserRoleType;
    }

    /**
     * A plain data holder for one row. isread, needConfirm, sex, userstate and sort are compared
     * with fixed numbers in fillView and UserOrderCompare.
     */
    public static class AskUserAdapterBean {
        public long requestid;
        public int userId;
        public String userName;
        public String readtime;
        public String avatar;

        public int isread;
        public int ismustreply;
        public int userstatus;
        public int sort;//排序
        public int sex;     //1=男 2=女 其他=未知
        public int userstate;
        public int needConfirm;
    }

    @Override
    public void setList(List<AskUserAdapterBean> list) {
        // Collections.sort sorts the caller's list in place and is stable, so entries with equal
        // sort values keep their incoming order. After sorting, the adapter's contents are cleared
        // and refilled from that list.
        Collections.sort(list, new UserOrderCompare());
        this.clear();
        this.addAll(list);
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        View v = mInflater.inflate(R.layout.activity_subject_user_item, null);
        holder.photo_iv = (JumpImageView) v.findViewById(R.id.photo_iv);
        holder.userRead_tv = (TextView) v.findViewById(R.id.user_read_tv);
        holder.userName_tv = (TextView) v.findViewById(R.id.user_name_tv);
        holder.user_state_tv = (TextView) v.findViewById(R.id.user_state_tv);
        holder.tvChat = (ImageView) v.findViewById(R.id.tvChat);
        holder.tvNeedConfirm = (TextView) v.findViewById(R.id.tvNeedConfirm);
        holder.rootView = v;
        v.setTag(holder);
        return v;
    }


    @Override
    protected void fillView(final ItemHolder holder, final AskUserAdapterBean info, final int position) {
        holder.userName_tv.setText(info.userName);
        // The state text is cleared first, so it only shows when one of the branches below sets
        // it.
        holder.user_state_tv.setText(null);
        // Confirm mode hides the read label. It shows 已确认 when needConfirm is 1 and 未确认 for any
        // other value, and the role-type check below can still hide either one.
        if (isConfirm == 1) {
            holder.userRead_tv.setVisibility(View.GONE);
            if (info.needConfirm == 1) {
                holder.tvNeedConfirm.setVisibility(View.VISIBLE);
                holder.tvNeedConfirm.setText("已确认");
                holder.tvNeedConfirm.setTextColor(context.getResources().getColor(R.color.text_finish));
            } else {
                holder.tvNeedConfirm.setVisibility(View.VISIBLE);
                holder.tvNeedConfirm.setText("未确认");
                holder.tvNeedConfirm.setTextColor(context.getResources().getColor(R.color.subtitle));
            }

            if (itemUserRoleType == 4) {
                holder.tvNeedConfirm.setVisibility(View.GONE);
            } else {
                holder.tvNeedConfirm.setVisibility(View.VISIBLE);
            }
        } else {
            // Unread is the default. The branches below overwrite it when the entry counts as
            // read.
            holder.userRead_tv.setText("未读");
            // A row counts as read when isread is 1 or readtime is non-empty. readtime is printed
            // inside the brackets, and a null readtime prints nothing there.
            if (info.isread == 1 || !Util.isNullOrEmpty(info.readtime)) {
                // For example, a readtime of "10:30" gives "已读 （10:30）".
                holder.userRead_tv.setText("已读 （" + (info.readtime == null ? "" : info.readtime) + "）");
                if (type != null && type.equals("meeting")) {
                    holder.user_state_tv.setText("已报到");
                    holder.user_state_tv.setTextColor(context.getResources().getColor(R.color.text_finish));
                }
            } else {
                // This is reached only when isread is not 1 and readtime was judged empty. For a
                // meeting, a non-null readtime still switches the label to read.
                if (type != null && type.equals("meeting")
                        && info.readtime != null) {
                    holder.userRead_tv.setText("已读 （" + info.readtime + "）");
                }
            }
        }
        // For module 29, the state label is replaced with the subject-state name for userstate,
        // which overwrites any meeting text set above. userstate values 0, 1 and 2 get their own
        // colours, and any other value keeps the colour the label already had.
        if (SubjectListActivity.ModID == 29) {
            SubjectInfoImpl.SubjectState shangTanSubjectState = SubjectInfoImpl.getShangTanSubjectState(info.userstate);
            holder.user_state_tv.setText(shangTanSubjectState.name);
            switch (info.userstate) {
                case 0:
                    holder.user_state_tv.setTextColor(context.getResources().getColor(R.color.subtitle));
                    break;
                case 1:
                    holder.user_state_tv.setTextColor(context.getResources().getColor(R.color.text_finish));
                    break;
                case 2:
                    holder.user_state_tv.setTextColor(context.getResources().getColor(R.color.text_unfinish));
                    break;
            }
        }
        // Returning false leaves the long press unconsumed.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isCanEditUsers == 1) {
                    showContentMenu(holder, info, v, position);
                }
                return false;
            }
        });

        // 聊天按钮处理
        View.OnClickListener chatClickListener = null;
        // A chat click listener is built only for rows belonging to other users. For the current
        // user's own row, the listener stays null.
        if (myId != info.userId) {
            holder.tvChat.setVisibility(View.GONE);
            chatClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("RECEIVER_USERID", info.userId);
                    bundle.putInt("USERID", myId);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, ChatActivity.class);
                    mContext.startActivity(intent);
                    // The slide transition is applied only when the context is an Activity,
                    // because overridePendingTransition exists only there.
                    if (mContext instanceof Activity)
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_of_left_half);
                }
            };
        } else {
            holder.tvChat.setVisibility(View.GONE);
        }
        holder.tvChat.setOnClickListener(chatClickListener);
        // sex 2 selects the female placeholder, sex 1 the male one, and any other value the
        // neutral one.
        if (info.sex == 2) {
            defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
        } else if (info.sex == 1) {
            defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_man_default);
        } else {
            defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_null);
        }

        holder.photo_iv.setUserId(info.userId);
        // An avatar made only of whitespace counts as missing. For a real avatar, ".90.png" is
        // appended to its path and a square image of imageViewSize is requested, with the
        // placeholder passed along.
        if (info.avatar != null && !info.avatar.trim().equals("")) {// 有头像
            final ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(
                    imageViewSize, imageViewSize, info.avatar + ".90.png",
                    ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
        } else {
            holder.photo_iv.setImageDrawable(defaultDrawable);
        }
    }

    private void showContentMenu(final ItemHolder holder,
                                 final AskUserAdapterBean info, View anchor,
                                 final int position) {
        // The menu is given a single item id, the delete entry.
        List<Integer> itemList = new ArrayList<Integer>();
        itemList.add(R.id.textview_content_menu_delete);
        TaskUserContextMenu contentMenu = new TaskUserContextMenu(mContext,
                R.layout.view_context_task_popuser_menu,
                itemList.toArray(new Integer[itemList.size()]));
        contentMenu
                .setOnContentMenuItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int resid = v.getId();
                        onContentMenuItemClick(resid, holder, info, position);
                    }
                });
        // The anchor's parent is cast to ListView to find the row's vertical offset. Each row is
        // counted as one pixel taller than the anchor. Example: height 100, position 5, first
        // visible 3, list top 50 gives 101×2+50 = 252.
        ListView mListView = (ListView) anchor.getParent();
        int offY = (anchor.getHeight() + 1)
                * (position - mListView.getFirstVisiblePosition())
                + mListView.getTop();
        int animdir = 2;
        // If the computed offset is not below the list top, as for the first visible row, the
        // direction switches to 1 and the offset moves down one row height. With the numbers
        // above, 50 becomes 150.
        if (offY <= mListView.getTop()) {
            animdir = 1;
            offY += anchor.getHeight();
        }
        contentMenu.show(anchor, offY, animdir);
    }

    private void onContentMenuItemClick(int resid, ItemHolder holder,
                                        AskUserAdapterBean item, int position) {
        // The entry at position is removed whatever the clicked id was, since delete is the only
        // menu item. The position is the one captured when the row was filled.
        this.getList().remove(position);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so that fillView can reach them without looking them up again.
     */
    class ItemHolder {
        JumpImageView photo_iv;
        TextView userName_tv;
        TextView userRead_tv;
        TextView user_state_tv;
        ImageView tvChat;
        TextView tvNeedConfirm;
        View rootView;
    }

    /**
     * Orders entries by ascending sort. It compares with < and > instead of subtracting, so
     * extreme values cannot overflow.
     */
    class UserOrderCompare implements Comparator<AskUserAdapterBean> {
        @Override
        public int compare(AskUserAdapterBean lhs, AskUserAdapterBean rhs) {
            if (lhs.sort > rhs.sort) {
                return 1;
            } else if (lhs.sort < rhs.sort) {
                return -1;
            }
            return 0;
        }
    }
}
