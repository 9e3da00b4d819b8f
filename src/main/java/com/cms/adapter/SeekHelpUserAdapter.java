/*
 * Shows the users assigned to a help request as list rows. Each row gets the user's name (marked
 * if leader), read state and time, a latest-completion time, a status label and an avatar. When
 * the edit flag is 1, clicking a non-leader row opens a popup menu. Its items depend on that
 * user's state and on the request's state. A menu choice either opens the restart screen or sends
 * a MenuItem to the detail screen. setHelpInfoImpl must be called before any menu opens, because
 * showContentMenu reads the request's state. Both date parsers share one static Calendar.
 */
package com.cms.adapter;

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
import com.cms.activity.SeekHelpDetailMenuActivity;
import com.cms.activity.SeekHelpRestartActivity;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.widget.JumpImageView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 寻求帮助交办人员列表
 */
public class SeekHelpUserAdapter extends
        BaseAdapter<SeekHelpUserInfoImpl, SeekHelpUserAdapter.ItemHolder> {
    private final String tag = "SeekHelpUserAdapter";
    /**
     * Row menus open only when this is 1. Only the second constructor sets it; the list
     * constructor leaves it at 0, so its rows never open a menu.
     */
    private int isCanEditUsers = 0;
    /**
     * The request whose state gates the edit item and which is passed to the launched screens. It
     * must be set before a row menu opens.
     */
    private SeekHelpInfoImpl helpInfoImpl;
    /**
     * When this role's value is 3 or 4, fillView hides the finish time and the status label; when
     * it is null, both stay visible.
     */
    private SeekHelpUserRole userRole;
    private final ImageFetcher imageFetcher;
    private final int imageViewSize;
    /**
     * The logged-in XMPP user id, compared with each row's user id to decide whether a chat
     * listener is built.
     */
    private final int myId;
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;
    /**
     * Holds the child views of one inflated row; getView stores it as the row view's tag.
     */
    class ItemHolder {
        JumpImageView photo_iv;
        TextView userName_tv;
        TextView user_state_tv;
        ImageView tvChat;
        TextView tvLookTime;
        TextView tvFinishTime;
        View rootView;
    }

    /**
     * Reassigned in fillView to the placeholder that matches each row's sex, so it holds the last
     * filled row's choice.
     */
    private Drawable defaultDrawable;
    private Drawable defaultNull;
    private Context context;
    /**
     * Reset to false on every menu click and set true only by the edit item, so the reply-time
     * extra goes with edit launches alone.
     */
    boolean isCanShowReplyTimeRl = false;
    /**
     * Starts from an existing list; isCanEditUsers stays 0, so rows are read-only.
     */
    public SeekHelpUserAdapter(FragmentActivity context,
                               List<SeekHelpUserInfoImpl> list) {
        super(context, list);
        myId = XmppManager.getInstance().getUserId();
        defaultDrawable = context.getResources().getDrawable(
                R.drawable.sex_man_default);
        defaultAvatorMan = context.getResources().getDrawable(
                R.drawable.sex_man_default);
        defaultAvatorWoman = context.getResources().getDrawable(
                R.drawable.sex_woman_default);
        defaultNull = context.getResources().getDrawable(R.drawable.sex_null);

        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        // Pixel size used for both the width and the height of each requested avatar.
        imageViewSize = (int) context.getResources().getDimension(
                R.dimen.ask_userphoto_size);
        this.context = context;
    }

    /**
     * Starts empty; an isCreatedUsers value of 1 enables the row menu.
     */
    public SeekHelpUserAdapter(FragmentActivity context, int isCreatedUsers) {
        super(context);
        this.isCanEditUsers = isCreatedUsers;
        myId = XmppManager.getInstance().getUserId();
        defaultDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);
        defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
        defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
        defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
        this.context = context;
    }


    public void setHelpInfoImpl(SeekHelpInfoImpl helpInfoImpl) {
        this.helpInfoImpl = helpInfoImpl;
    }

    public void setUserRole(SeekHelpUserRole role) {
        this.userRole = role;
    }

    @Override
    public void setList(List<SeekHelpUserInfoImpl> newList) {
        clear();
        addAll(newList);
    }

    @Override
    protected View getView(int position) {
        ItemHolder itemHolder = new ItemHolder();
        View view = this.mInflater.inflate(R.layout.activity_seekhelp_user_item, null);
        itemHolder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        itemHolder.userName_tv = (TextView) view.findViewById(R.id.user_name_tv);
        itemHolder.user_state_tv = (TextView) view.findViewById(R.id.user_state_tv);
        itemHolder.tvChat = (ImageView) view.findViewById(R.id.tvChat);
        itemHolder.tvLookTime = (TextView) view.findViewById(R.id.tvLookTime);
        itemHolder.tvFinishTime = (TextView) view.findViewById(R.id.tv_person_require_complete_time);
        itemHolder.rootView = view;
        view.setTag(itemHolder);
        return view;
    }

    @Override
    protected void fillView(final ItemHolder holder, final SeekHelpUserInfoImpl info, final int position) {
        if (info.isLeader) {
            holder.userName_tv.setText(info.getUserName() + "(负责人)");
        } else {
            holder.userName_tv.setText(info.getUserName());
        }

        // Stays "未读" unless looktime is set. In that case it is parsed with the seconds format,
        // formatted by Util.showTime3 and wrapped as "已读 (...)".
        String updatetime = "未读";
        if (!Util.isNullOrEmpty(info.looktime)) {
            Calendar cal = SeekHelpUserAdapter.parseDate(info.looktime);
            updatetime = Util.showTime3(cal, "");
            updatetime = "已读 (" + updatetime + ")";
        }
        holder.tvLookTime.setText(updatetime);

        // Stays "未设置" when no date applies; otherwise finishdate, parsed at minute precision,
        // gives the first text.
        String finishdate = "未设置";
        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
        if (!Util.isNullOrEmpty(info.finishdate)) {
            Calendar cal = SeekHelpUserAdapter.parseDate2(info.finishdate);
            finishdate = "最晚完成时间： " + hourAdapter.getDateTime(cal);
        }

        // State 15 keeps finishdate. Any other state lets a present deferdate replace it: with
        // state 3, finishdate and deferdate both set, the row shows deferdate.
        if (info.askhelpstate == 15) {
            if (!Util.isNullOrEmpty(info.finishdate)) {
                Calendar cal = SeekHelpUserAdapter.parseDate2(info.finishdate);
                finishdate = "最晚完成时间： " + hourAdapter.getDateTime(cal);
            }
        } else {
            if (!Util.isNullOrEmpty(info.deferdate)) {
                Calendar cal = SeekHelpUserAdapter.parseDate2(info.deferdate);
                finishdate = "最晚完成时间： " + hourAdapter.getDateTime(cal);
            }
        }
        holder.tvFinishTime.setText(finishdate);
        // Hidden and cleared first, so a code that SeekHelpState.getState does not recognise
        // leaves the label empty and gone.
        holder.user_state_tv.setVisibility(View.GONE);
        holder.user_state_tv.setText(null);
        SeekHelpState state = SeekHelpState.getState(info.askhelpstate);
        if (state != null) {
            holder.user_state_tv.setVisibility(View.VISIBLE);
            holder.user_state_tv.setText(state.getName());
            // Accept uses the finished colour; every other known state uses the unfinished colour.
            if (state.getValue() == SeekHelpState.Accept.getValue()) {
                holder.user_state_tv.setTextColor(context.getResources().getColor(R.color.text_finish));
            } else {
                holder.user_state_tv.setTextColor(context.getResources().getColor(R.color.text_unfinish));
            }
        }
        // 角色 3、4 不显示完成时间和状态
        if (userRole != null && (userRole.getValue() == 4 || userRole.getValue() == 3)) {
            holder.tvFinishTime.setVisibility(View.GONE);
            holder.user_state_tv.setVisibility(View.GONE);
        }

        // A leader row never opens the menu, even when editing is enabled.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanEditUsers == 1 && !info.isLeader) {
                    showContentMenu(holder, info, v, position);
                }
            }
        });

        // The chat icon is set GONE in both branches. Only rows of other users get a listener; the
        // current user's row gets null, which clears any earlier listener on that view.
        View.OnClickListener onChatClickListener = null;
        if (myId != info.getUserid()) {
            holder.tvChat.setVisibility(View.GONE);
            onChatClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // ChatActivity receives the other user as RECEIVER_USERID and the current user
                    // as USERID.
                    bundle.putInt("RECEIVER_USERID", info.getUserid());
                    bundle.putInt("USERID", myId);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, ChatActivity.class);
                    mContext.startActivity(intent);

                    // The slide transition applies only when mContext is an Activity.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_of_left_half);
                    }
                }};
        } else {
            holder.tvChat.setVisibility(View.GONE);
        }

        holder.tvChat.setOnClickListener(onChatClickListener);
        holder.photo_iv.setUserId(info.getUserid());

        // Sex 2 picks the woman placeholder, 1 the man placeholder, and any other value the
        // neutral one.
        if(info.getSex() == 2) {
            defaultDrawable =  defaultAvatorWoman;
        } else if(info.getSex() == 1) {
            defaultDrawable =  defaultAvatorMan;
        } else {
            defaultDrawable =  defaultNull;
        }

        // A non-blank avatar name is requested with ".90.png" appended, at a square imageViewSize,
        // with the placeholder shown meanwhile. A null or blank name shows the placeholder
        // directly.
        if (info.getAvator() != null && !info.getAvator().trim().equals("")) {
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(
                    imageViewSize, imageViewSize, info.getAvator()+".90.png", ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
        } else  {
            holder.photo_iv.setImageDrawable(defaultDrawable);
        }
    }

    /**
     * 弹出任务内容的上下文菜单
     *
     * @param v
     */
    private void showContentMenu(final ItemHolder holder, final SeekHelpUserInfoImpl info, View v,
                                 final int position) {
        // 按求助状态决定是否可修改
        boolean canEdit = (helpInfoImpl.getState() == 0
                || helpInfoImpl.getState() == 1
                || helpInfoImpl.getState() == 2
                || helpInfoImpl.getState() == 9
                || helpInfoImpl.getState() == 10) ? true : false;
        // Collects menu item view ids in display order. canEdit above is true only for request
        // states 0, 1, 2, 9 and 10, and it is the one gate for the edit item in every branch.
        List<Integer> ids = new ArrayList<Integer>();

        // The first matching branch wins. Accept offers only edit. The NotAccept through Cancel
        // group offers restart. DutyCompleted offers both judgements plus restart. Delay offers
        // allow or refuse delay.
        int seekHelpState = info.askhelpstate;
        if (seekHelpState == SeekHelpState.Accept.getValue()) {
            if (canEdit) {
                ids.add(R.id.textview_content_menu_edit);
            }

        } else if (seekHelpState == SeekHelpState.NotAccept.getValue()
                || seekHelpState == SeekHelpState.DutyNotCompleted.getValue()
                || seekHelpState == SeekHelpState.Completed.getValue()
                || seekHelpState == SeekHelpState.NotCompleted.getValue()
                || seekHelpState == SeekHelpState.Timeout.getValue()
                || seekHelpState == SeekHelpState.Cancel.getValue()) {
            ids.add(R.id.textview_menu_chongQi);

            if (canEdit) {
                ids.add(R.id.textview_content_menu_edit);
            }

        } else if (seekHelpState == SeekHelpState.DutyCompleted.getValue()) {
            ids.add(R.id.textview_menu_renDingWeiwanCheng);
            ids.add(R.id.textview_menu_renDingWanCheng);
            ids.add(R.id.textview_menu_chongQi);

            if (canEdit) {
                ids.add(R.id.textview_content_menu_edit);
            }

        } else if (seekHelpState == SeekHelpState.Delay.getValue()) {
            ids.add(R.id.textview_worktask_content_menu_allow_delay);
            ids.add(R.id.textview_worktask_content_menu_refuse_delay);

            if (canEdit) {
                ids.add(R.id.textview_content_menu_edit);
            }

        } else if (info.getUserrole() == 2
                   && (info.askhelpstate == SeekHelpState.DutyCompleted.getValue()
                       || info.askhelpstate == SeekHelpState.DutyNotCompleted.getValue())) {
            ids.add(R.id.textview_worktask_content_menu_complete);
            ids.add(R.id.textview_worktask_content_menu_uncomplete);

            if (canEdit) {
                ids.add(R.id.textview_content_menu_edit);
            }
        } else if (info.getUserrole() == 2
                   && info.askhelpstate == SeekHelpState.Completed.getValue()) {
            ids.add(R.id.textview_menu_renDingWeiwanCheng);

            if (canEdit) {
                ids.add(R.id.textview_content_menu_edit);
            }
        } else if (info.getUserrole() == 2
                   && info.askhelpstate == SeekHelpState.NotCompleted.getValue()) {
            ids.add(R.id.textview_menu_renDingWanCheng);

            if (canEdit) {
                ids.add(R.id.textview_content_menu_edit);
            }
        } else if (info.getUserrole() == 2
                   && info.askhelpstate == SeekHelpState.New.getValue()) {
            // For a role-2 user in New or Restart state, the only item is edit, and only when
            // canEdit holds.
            if (canEdit) {
                ids.add(R.id.textview_content_menu_edit);
            }
        } else if (info.getUserrole() == 2
                && info.askhelpstate == SeekHelpState.Restart.getValue()) {

            if (canEdit) {
                ids.add(R.id.textview_content_menu_edit);
            }
        }

        // An empty list shows no menu. For example, an Accept user on a request in state 3 gets no
        // items.
        if (ids.size() > 0) {
            TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext,
                    R.layout.view_context_task_popuser_menu, ids.toArray(new Integer[ids.size()]));

            contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int resid = v.getId();
                    onContentMenuItemClick(resid, holder, info, position);
                }
            });

            // The row's parent is cast to ListView to place the popup. With position 5, first
            // visible 3 and row height 99, top is 2 × 100 plus the list's top.
            ListView parent = (ListView) v.getParent();
            int top = (position - parent.getFirstVisiblePosition())
                    * (v.getHeight() + 1) + parent.getTop();
            int signType = 2;
            // A row at or above the list's top, such as the first visible row, gets top moved down
            // by one row height and style 1; other rows use style 2.
            if (top <= parent.getTop()) {
                top += v.getHeight();
                signType = 1;
            }

            contextMenu.show(v, top, signType);
        }
    }

    /**
     * 下拉框菜单项的点击事件
     *
     * @param resid
     */
    private void onContentMenuItemClick(int resid, final ItemHolder holder,
                                        final SeekHelpUserInfoImpl item, final int position) {
        AskTopMenuAdapter.MenuItem menuItem = null;
        // Cleared before each choice so an earlier edit click does not carry over.
        isCanShowReplyTimeRl = false;
        if (resid == R.id.textview_menu_renDingWeiwanCheng) {
            // Each judgement or delay item maps to the SeekHelpState value and label sent to the
            // detail screen.
            menuItem = new AskTopMenuAdapter.MenuItem(SeekHelpState.NotCompleted.getValue(), "认定未完成");
        } else if (resid == R.id.textview_menu_chongQi) {
            // Restart opens SeekHelpRestartActivity with only the request and returns, skipping
            // the detail screen launch below.
            Intent i = new Intent(context, SeekHelpRestartActivity.class);
            i.putExtra("helpInfoImpl", helpInfoImpl);
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.fade_in_zoom_in, R.anim.none);
            return;
        } else if (resid == R.id.textview_menu_renDingWanCheng) {
            menuItem = new AskTopMenuAdapter.MenuItem(SeekHelpState.Completed.getValue(), "认定完成");
        } else if (resid == R.id.textview_worktask_content_menu_allow_delay) {
            menuItem = new AskTopMenuAdapter.MenuItem(SeekHelpState.acceptDelay.getValue(), "同意延期");
        } else if (resid == R.id.textview_worktask_content_menu_refuse_delay) {
            menuItem = new AskTopMenuAdapter.MenuItem(SeekHelpState.notAcceptDelay.getValue(), "不同意延期");
        } else if (resid == R.id.textview_content_menu_edit) {
            // Editing sends the New state together with a flag to show the reply-time field. The
            // flag is reset on each menu click, so it applies only to this launch.
            menuItem = new AskTopMenuAdapter.MenuItem(SeekHelpState.New.getValue(), "修改");
            isCanShowReplyTimeRl = true;
        }

        // Every other id opens the detail screen with the request, the row's user id and the
        // chosen MenuItem. An unmatched id sends a null MenuItem.
        Intent i = new Intent(context, SeekHelpDetailMenuActivity.class);
        i.putExtra("helpInfoImpl", helpInfoImpl);
        i.putExtra("touserid", item.getUserid());
        i.putExtra("menuItem", menuItem);
        // The flag is added only when true, so the receiver sees it absent rather than false on
        // non-edit launches.
        if(isCanShowReplyTimeRl) {
            i.putExtra("isCanShowReplyTimeRl", true);
        }
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.fade_in_zoom_in, R.anim.none);
    }

    /**
     * Shared by both parsers and overwritten on each call; each parser returns a clone so callers
     * never hold this instance.
     */
    private static final Calendar DATE_CALENDAR = Calendar.getInstance();
    /**
     * Seconds-precision pattern used for looktime.
     */
    private static final SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    /**
     * Prints the stack trace and returns null when the text does not parse; otherwise it returns a
     * copy of the parsed time.
     */
    private static Calendar parseDate(String date) {
        try {
            DATE_CALENDAR.setTime(DATE_PARSE.parse(date));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return (Calendar) DATE_CALENDAR.clone();
    }

    /**
     * Minute-precision pattern used for finishdate and deferdate; text with trailing seconds still
     * parses, because SimpleDateFormat.parse ignores characters after the pattern.
     */
    private static final SimpleDateFormat DATE_PARSE2 = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());
    /**
     * Same steps as parseDate with the minute pattern: null on failure, a fresh Calendar copy on
     * success.
     */
    private static Calendar parseDate2(String date) {
        try {
            DATE_CALENDAR.setTime(DATE_PARSE2.parse(date));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return (Calendar) DATE_CALENDAR.clone();
    }
}
