/*
 * Backs a "new friends" list whose rows come in four layouts chosen by each item's viewType: a
 * search box (0), a friend-request row (2), a row of filter tabs (5) and an icon row (6). getView
 * inflates the layout for the row's type through AddFriendViewType and fills an ItemHolder with
 * only that layout's child views, and fillView then binds the item's data to those holder fields.
 * On a request row, a tap opens SeaFriendDetailActivity and the action button follows the item's
 * system message: accept, waiting, add, or plain status text. A long press can delete the row.
 * Accept and add run async tasks that share one progress dialog field, change the item in place
 * and then call notifyDataSetChanged so the row redraws in its new state.
 */
package com.cms.activity.sea.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaFriendDetailActivity;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SeaDeleteNewFriendTask;
import com.cms.activity.sea.request.SubmitAddPhoneFriendTask;
import com.cms.activity.sea.request.SubmitAgreeFriendTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaFriendSysmsgInfo;

/**
 * 新的朋友
 */
public class SeaNewFriendsAdapter extends
        BaseAdapter<SeaFriendSysmsgInfo, SeaNewFriendsAdapter.ItemHolder> {
    /**
     * Signed-in user's detail record, read once in the constructor. Its user name is compared with
     * each row's friend user name so the action button is hidden on the user's own row.
     */
    public UserInfoImpl userInfo;

    /**
     * 自己的id
     */
    private int iUserId;

    /**
     * 条目类型选择视图
     */
    private BaseViewTypes newFirendViewType;

    /**
     * Holds the most recently created add task; each call to submitAddPhoneFriend replaces it.
     */
    private SubmitAddPhoneFriendTask submitAddPhoneFriendTask;

    /**
     * Holds the most recently created accept task; each call to submitAgreeFriend replaces it.
     */
    private SubmitAgreeFriendTask submitAgreeFriendTask;

    /**
     * Optional. When it is null, a tab click only recolours the tabs.
     */
    private OnTypeBtnClickListener onTypeBtnClickListener;

    /**
     * Text colours for the tab row: the highlight colour goes on the clicked tab and the gray
     * colour on the other three.
     */
    private int typeHighligtColor, typeGrayColor;

    /**
     * Progress dialog shared by both request flows. onPre creates it and onSuccess or onFail
     * dismisses it, and the null checks cover a callback that arrives when no dialog was ever
     * created.
     */
    private CProgressDialog dialog;

    /**
     * Must be an Activity, because the row tap handler casts it to Activity to override the page
     * transition.
     */
    private Context context;

    /**
     * Register before the tab row is clicked. The listener is read at click time, so setting it
     * later still takes effect.
     */
    public void setOnTypeBtnClickListener(
            OnTypeBtnClickListener onTypeBtnClickListener) {
        this.onTypeBtnClickListener = onTypeBtnClickListener;
    }

    /**
     * The user id and user info are copied into fields here, so the adapter keeps the identity it
     * had at construction time.
     */
    public SeaNewFriendsAdapter(Context context) {
        super(context);
        this.context = context;
        newFirendViewType = new AddFriendViewType(context);
        iUserId = XmppManager.getInstance().getUserId();
        userInfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
        // The highlight colour is parsed from a hex string, and the gray colour comes from a
        // resource.
        typeHighligtColor = Color.parseColor("#14A0F0");
        typeGrayColor = context.getResources()
                .getColor(R.color.abc_text_gray_color_13);
    }

    /**
     * The id is just the position, so after a row is removed the remaining rows get new ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The data item chooses its own layout through its viewType field. This adapter handles the
     * values 0, 2, 5 and 6, and any other value gets an empty holder.
     */
    @Override
    public int getItemViewType(int position) {
        SeaFriendSysmsgInfo item = getItem(position);
        return item.viewType;
    }

    /**
     * Taken from AddFriendViewType. Android list views expect each value returned by
     * getItemViewType to be at least 0 and less than this count.
     */
    @Override
    public int getViewTypeCount() {
        return newFirendViewType.getCount();
    }

    /**
     * Inflates a new view for the row's type and looks up only the children that layout contains.
     * Holder fields belonging to other types stay null, so fillView may touch only the fields of
     * the same type.
     */
    @Override
    protected View getView(int position) {
        int viewType = getItemViewType(position);
        View convertView = newFirendViewType.getView(viewType);
        ItemHolder holder = new ItemHolder();
        switch (viewType) {
            case 0:
                holder.search_rl = (RelativeLayout) convertView
                        .findViewById(R.id.search_rl);
                break;
            case 2:
                holder.iv_avator = (CircularImage) convertView
                        .findViewById(R.id.iv_avator);
                holder.tv_user_name = (TextView) convertView
                        .findViewById(R.id.tv_user_name);
                holder.tv_user_phoneName = (TextView) convertView
                        .findViewById(R.id.tv_user_phoneName);
                holder.add_user = (TextView) convertView
                        .findViewById(R.id.add_user);
                holder.tv_user_cynelin = (TextView) convertView
                        .findViewById(R.id.tv_user_cynelin);
                break;
            case 5:
                holder.add_tv = (TextView) convertView
                        .findViewById(R.id.add_tv);
                holder.accept_tv = (TextView) convertView
                        .findViewById(R.id.accept_tv);
                holder.wait_verify_tv = (TextView) convertView
                        .findViewById(R.id.wait_verify_tv);
                holder.already_add_tv = (TextView) convertView
                        .findViewById(R.id.already_add_tv);
                // The order is add, accept, waiting, already added. The tab click handler walks
                // this array to recolour every tab.
                holder.typesResid = new TextView[] { holder.add_tv,
                        holder.accept_tv, holder.wait_verify_tv,
                        holder.already_add_tv };
                break;
            case 6:
                holder.iv_icon = (ImageView) convertView
                        .findViewById(R.id.iv_icon);
                holder.tv_icon_name = (TextView) convertView
                        .findViewById(R.id.tv_icon_name);
                holder.topline_v = convertView
                        .findViewById(R.id.topline_v);
                break;
            default:
                break;
        }
        // The holder is stored as the view's tag so it can be fetched again from the view.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Binds one row. Each case uses only the holder fields that getView filled for the same view
     * type.
     */
    @Override
    protected void fillView(final ItemHolder holder,
            final SeaFriendSysmsgInfo info, final int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0: // 搜索框布局 不需要添加视图数据

                break;
            case 5:
                // One listener serves all four tabs. It compares each tab's id with the clicked
                // view's id, so tapping accept_tv turns it the highlight colour and turns add_tv,
                // wait_verify_tv and already_add_tv gray.
                View.OnClickListener onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        for (TextView tv : holder.typesResid) {
                            if (tv.getId() == id) {
                                tv.setTextColor(typeHighligtColor);
                            } else {
                                tv.setTextColor(typeGrayColor);
                            }
                        }
                        // The click is forwarded only after recolouring, so the outer listener
                        // sees the tab row already updated.
                        if (onTypeBtnClickListener != null) {
                            onTypeBtnClickListener.onClick(v);
                        }
                    }
                };

                // All four tabs are given the same listener each time the row is bound.
                holder.add_tv.setOnClickListener(onClickListener);
                holder.accept_tv.setOnClickListener(onClickListener);
                holder.wait_verify_tv.setOnClickListener(onClickListener);
                holder.already_add_tv.setOnClickListener(onClickListener);

                break;
            // Request row. Tapping the avatar's parent view opens the friend's detail page.
            case 2:
                ((View) holder.iv_avator.getParent())
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The friend is whichever side of the message is not the current
                                // user. With iUserId 7, receiver 7 and sender 12, the friend is
                                // 12. With receiver 12, the friend is 12 directly.
                                int friendUserid = info.getReceiveuserid();
                                if (iUserId == friendUserid) {
                                    friendUserid = info.getSenduserid();
                                }
                                // 检索好友表中是否有联系人存在
                                ISeaFriendsProvider provider = DBHelper
                                        .getInstance().getProvider(
                                                ISeaFriendsProvider.class);
                                // If the friend is already in the local friends table, that stored
                                // record is used in place of the message data.
                                SeaFirendInfoImpl seaFirendInfoImpl = provider
                                        .getSeaFirendInfoImplBy(friendUserid);
                                // A known friend is flagged with isyYourFriendUser = 1 before
                                // opening the detail page, which slides in from the right.
                                if (seaFirendInfoImpl != null) {
                                    seaFirendInfoImpl.isyYourFriendUser = 1;
                                    seaFirendInfoImpl.isCanFinishAlbumActivity = true;
                                    // 不为空,直接进入详细页
                                    Intent intent = new Intent();
                                    intent.setClass(context,
                                            SeaFriendDetailActivity.class);
                                    intent.putExtra("seaFirendInfoImpl",
                                            seaFirendInfoImpl);
                                    intent.putExtra("friendSource", "手机联系人");
                                    context.startActivity(intent);
                                    ((Activity) context)
                                            .overridePendingTransition(
                                                    R.anim.in_from_right,
                                                    R.anim.out_of_left_half);
                                    // Returns early so the message-based paths below are skipped
                                    // for a known friend.
                                    return;
                                } else {
                                    // When the friend is not stored locally, a new
                                    // SeaFirendInfoImpl is built from the message's avatar, sex,
                                    // names, remark and the friend id resolved above.
                                    if ("添加".equals(info.getSystemmessage())) {
                                        SeaFirendInfoImpl seaFirendInfoImpl2 = new SeaFirendInfoImpl();
                                        seaFirendInfoImpl2.isCanFinishAlbumActivity = true;
                                        seaFirendInfoImpl2.setAvatar(info
                                                .getAvatar());
                                        seaFirendInfoImpl2.setSex(info.getSex());
                                        seaFirendInfoImpl2
                                                .setFriendusername(info
                                                        .getFriendusername());
                                        seaFirendInfoImpl2
                                                .setFrienduserid(friendUserid);
                                        seaFirendInfoImpl2
                                                .setFriendrealname(info
                                                        .getFriendrealusername());
                                        seaFirendInfoImpl2
                                                .setFriendremarks(info.remarkname);
                                        Intent intent = new Intent();
                                        intent.setClass(context,
                                                SeaFriendDetailActivity.class);
                                        intent.putExtra("seaFirendInfoImpl",
                                                seaFirendInfoImpl2);
                                        intent.putExtra("friendSource", "手机联系人");
                                        context.startActivity(intent);
                                    } else {
                                        SeaFirendInfoImpl seaFirendInfoImpl2 = new SeaFirendInfoImpl();
                                        seaFirendInfoImpl2.isCanFinishAlbumActivity = true;
                                        seaFirendInfoImpl2.setAvatar(info
                                                .getAvatar());
                                        seaFirendInfoImpl2.setSex(info.getSex());
                                        seaFirendInfoImpl2
                                                .setFriendusername(info
                                                        .getFriendusername());
                                        seaFirendInfoImpl2
                                                .setFrienduserid(friendUserid);
                                        seaFirendInfoImpl2
                                                .setFriendrealname(info
                                                        .getFriendrealusername());
                                        seaFirendInfoImpl2
                                                .setFriendremarks(info.remarkname);
                                        Intent intent = new Intent();
                                        intent.setClass(context,
                                                SeaFriendDetailActivity.class);
                                        intent.putExtra("seaFirendInfoImpl",
                                                seaFirendInfoImpl2);
                                        intent.putExtra("friendSource", "手机联系人");
                                        context.startActivity(intent);
                                    }

                                }
                            }
                        });
                ((View) holder.iv_avator.getParent())
                        .setOnLongClickListener(null);

                // The sex-based default avatar is set first. loadUserImageHeader is called only
                // when the avatar string is non-empty.
                holder.iv_avator.setImageResource(getHeadResId(info.sex)); // 头像
                if (!Util.isNullOrEmpty(info.avatar)) {
                    loadUserImageHeader(info.avatar, holder.iv_avator, info.sex);
                }
                // Reset to visible because the branch with an empty display name hides this view.
                holder.tv_user_name.setVisibility(View.VISIBLE);
                // Names follow three cases. With a phone contact name, the first line shows that
                // name and the second shows the display name. With no display name, the first line
                // is hidden and the second shows the friend user name after a line break.
                // Otherwise both lines show the display name.
                if (!Util.isNullOrEmpty(info.phoneUserName)) { // 不为空则为手机联系人
                    holder.tv_user_name.setText(info.phoneUserName);
                    holder.tv_user_phoneName.setText("微令:" + info.getDisplayName());
                } else { // 检索手机通讯录有没有朋友名字,没有显示微令名字
                    String name = info.getDisplayName();
                    if (Util.isNullOrEmpty(name)) { // 为空
                        // 名字微令名名字
                        name = info.getFriendusername();
                        // 将用户微令号显示在手机联系人那一行
                        holder.tv_user_name.setVisibility(View.GONE);
                        holder.tv_user_phoneName.setText("微令:\n" + name);
                    } else {
                        // 将姓名显示在手机联系人一行
                        holder.tv_user_name.setText(info.getDisplayName());
                        holder.tv_user_phoneName.setText("微令:"
                                + info.getDisplayName());
                    }
                }
                // 手机是否还显示别的公用状态文字
                if (!Util.isNullOrEmpty(info.getMessagetext())) {
                    holder.tv_user_phoneName.setText(info.getMessagetext());
                }

                // Defaults to a green accept button wired to submitAgreeFriend. The system message
                // checks below may override it.
                holder.add_user
                        .setBackgroundResource(R.drawable.sea_button_selector_green2);
                holder.add_user.setTextColor(context.getResources().getColor(
                        R.color.white));
                holder.add_user.setText("接受");
                holder.add_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAgreeFriend(info, position);
                    }
                });
                // Button states: an empty message sent by the current user becomes inert "waiting"
                // text. An empty message from the other side keeps the accept button. "添加" gives a
                // blue add button. Any other text is shown as inert gray text, so after an accept
                // succeeds, "已添加" appears this way.
                String systemmsg = info.getSystemmessage();
                if (Util.isNullOrEmpty(systemmsg)) {
                    if (iUserId == info.getSenduserid()) {
                        holder.add_user.setText("等待验证");
                        holder.add_user.setBackgroundResource(0);
                        holder.add_user.setTextColor(context.getResources()
                                .getColor(R.color.subtitle));
                        holder.add_user.setOnClickListener(null);
                    }
                } else if ("添加".equals(systemmsg)) {
                    holder.add_user.setText("添加");
                    holder.add_user
                            .setBackgroundResource(R.drawable.sea_button_selector_blue2);
                    holder.add_user.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 添加好友请求
                            submitAddPhoneFriend(info, position);
                        }
                    });
                } else {
                    holder.add_user.setText(systemmsg);
                    holder.add_user.setBackgroundResource(0);
                    holder.add_user.setTextColor(context.getResources()
                            .getColor(R.color.subtitle));
                    holder.add_user.setOnClickListener(null);
                }

                // Null and empty messages never equal "添加", so this amounts to every message other
                // than "添加". Add-state rows keep the long-press handler cleared just above, so
                // they offer no delete.
                if (Util.isNullOrEmpty(systemmsg) || !"添加".equals(systemmsg)) {
                    // 长按菜单事件
                    ((View) holder.iv_avator.getParent())
                            .setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                                            context);
                                    dialog.setMessage("确定删除吗");
                                    dialog.setPositiveButton(
                                            "确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // 删除
                                                    SeaDeleteNewFriendTask seaDeleteNewFriendTask = new SeaDeleteNewFriendTask();
                                                    // The server delete is started with the message id,
                                                    // and the row is removed from the adapter right away
                                                    // without waiting for the task's result.
                                                    seaDeleteNewFriendTask
                                                            .setDelsystemmessageid(info
                                                                    .getId());
                                                    seaDeleteNewFriendTask
                                                            .execute();

                                                    remove(position);
                                                    notifyDataSetChanged();
                                                }
                                            });
                                    dialog.setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    // Returning true consumes the long press, so releasing the
                                    // finger does not also trigger the tap that opens the detail
                                    // page.
                                    dialog.create().show();
                                    // 消费长按事件,避免松手后再触发点击进入详细页
                                    return true;
                                }
                            });
                }

                // Visibility is reset before the check. If the user name is "abc" and the friend
                // user name is "abc", the button is hidden. A null user name skips the comparison.
                holder.add_user.setVisibility(View.VISIBLE);
                if (userInfo.getUserName() != null) {
                    if (userInfo.getUserName().equals(info.getFriendusername())) {
                        holder.add_user.setVisibility(View.GONE);
                    }
                }

                break;
            case 6:
                // Icon row. The top divider is shown only for the already-friends icon and hidden
                // for every other icon.
                holder.iv_icon.setImageResource(info.iconResId);
                holder.tv_icon_name.setText(info.iconText);
                holder.topline_v.setVisibility(View.GONE);
                if (info.iconResId == R.drawable.already_friends_icon) {
                    holder.topline_v.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交好友申请
     */
    private void submitAddPhoneFriend(final SeaFriendSysmsgInfo info,
            final int position) {
        // On success the current user becomes the sender and the message becomes "等待验证". On the
        // next bind this non-empty, non-"添加" text shows as inert gray status, and the row gains
        // the long-press delete.
        submitAddPhoneFriendTask = new SubmitAddPhoneFriendTask(context,
                new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

                    @Override
                    public void onSuccess(Boolean ret) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        info.setSenduserid(iUserId);
                        info.setSystemmessage("等待验证");
                        notifyDataSetChanged();
                        Toast.makeText(context, "申请发送成功!", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onPre() {
                        dialog = new CProgressDialog(context);
                        dialog.setMsg("正在发送申请...");
                        dialog.show();
                    }
                });

        // The request identifies the target by the friend's user name and sends a fixed source
        // label.
        submitAddPhoneFriendTask.setSource("手机联系人");
        submitAddPhoneFriendTask.setAccount(info.friendusername);
        submitAddPhoneFriendTask.request();
    }

    /**
     * 提交验证请求
     */
    private void submitAgreeFriend(final SeaFriendSysmsgInfo info,
            final int position) {
        // On success the message becomes "已添加", so the row shows that text with no click. A
        // SeaFirendInfoImpl with isRefresh set is then sent under the phone-book refresh action so
        // that list can reload.
        submitAgreeFriendTask = new SubmitAgreeFriendTask(context,
                new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

                    @Override
                    public void onSuccess(Boolean ret) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        info.setSystemmessage("已添加");
                        notifyDataSetChanged();
                        SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
                        seaFirendInfoImpl.isRefresh = true;
                        // 通知刷新数据列表数据
                        MsgSender<SeaFirendInfoImpl> msgSender = new MsgSender<SeaFirendInfoImpl>(
                                context, seaFirendInfoImpl);
                        msgSender
                                .send("com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
                        Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onPre() {
                        dialog = new CProgressDialog(context);
                        dialog.setMsg("正在提交...");
                        dialog.show();
                    }
                });
        // Accepting refers to the system message by its id. The friend is the request's sender,
        // meaning the user who asked.
        submitAgreeFriendTask.setSystemmessageid(info.getId());
        submitAgreeFriendTask.setFrienduserid(info.getSenduserid());
        submitAgreeFriendTask.request();
    }

    /**
     * One holder class serves every view type. Only the fields belonging to a row's type are
     * filled, and the rest stay null.
     */
    public class ItemHolder {
        RelativeLayout search_rl;

        CircularImage iv_avator;
        TextView tv_user_name;
        TextView tv_user_phoneName;
        TextView add_user;
        TextView tv_user_cynelin;

        TextView add_tv;
        TextView accept_tv;
        TextView wait_verify_tv;
        TextView already_add_tv;

        /**
         * Filled only for type 5. The tab click handler uses it to recolour all four tabs.
         */
        TextView[] typesResid;

        ImageView iv_icon;
        TextView tv_icon_name;
        View topline_v;
    }

    /**
     * Receives the clicked tab view. Callers can compare getId() with add_tv, accept_tv,
     * wait_verify_tv or already_add_tv to tell which filter was picked.
     */
    public interface OnTypeBtnClickListener {
        public void onClick(View v);
    }
}
