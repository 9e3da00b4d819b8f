/*
 * Binds a list of search results in which each entry's viewType picks one of two layouts: a
 * search-box row or a user row. getView inflates the layout and caches its widgets in an
 * ItemHolder, and fillView then fills those widgets from the entry. A user row with itemType 1
 * acts as a loading row: it shows only the progress area, and a tap on its text goes to the
 * registered OnLoadingBtnClickListener. Other user rows show an avatar, a name and a partly
 * starred account name, plus an add button. That button starts a friend request through
 * submitAddPhoneFriend, which marks the entry and redraws the list when the request succeeds.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitAddFriendTask;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.util.Comparator;

/**
 * 其它微令用户检索
 */
public class SeaOtherWlingusersAdapter extends BaseAdapter<SeaFriendUserInfo, SeaOtherWlingusersAdapter.ItemHolder> {
    /**
     * The value a user row keeps in viewType; it must stay below viewTypeCount so the list can
     * handle the view type.
     */
    public static final int TYPE_ITEM = 0;

    /**
     * The value a search-box row keeps in viewType; this row is inflated but fillView binds
     * nothing into it.
     */
    public static final int TYPE_SEARCH = 1;
    /**
     * Read from the application once, when the adapter is constructed.
     */
    public UserInfoImpl userInfo;
    private Context context;
    /**
     * The progress dialog of the most recent add request, shown in onPre and dismissed in
     * onSuccess or onFail.
     */
    private CProgressDialog dialog;
    /**
     * Two, matching the two viewType values 0 and 1 that getItemViewType can return.
     */
    private int viewTypeCount = 2;
    private SubmitAddFriendTask submitAddFriendTask;
    /**
     * May be null, in which case taps on a loading row's text do nothing.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;

    public SeaOtherWlingusersAdapter(Context context) {
        super(context);
        this.context = context;
        userInfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
    }

    public OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout comes from the entry's own viewType field, so every entry in the list must
        // have it set to TYPE_ITEM or TYPE_SEARCH.
        SeaFriendUserInfo info = getItem(position);
        return info.viewType;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        int viewtype = getItemViewType(position);
        View view;
        // User rows and loading rows share this layout, so its holder gets both the content
        // widgets and the loading widgets, and fillView switches between them.
        if (viewtype == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.sea_otherusers_item, null);
            holder.iv_avator = (CircularImage) view.findViewById(R.id.iv_avator);
            holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            holder.tv_user_phoneName = (TextView) view.findViewById(R.id.tv_user_phoneName);
            holder.add_user = (TextView) view.findViewById(R.id.add_user);
            holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
            holder.tv_user_cynelin = (TextView) view.findViewById(R.id.tv_user_cynelin);
            holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);

            holder.content_container = (ViewGroup) view.findViewById(R.id.content_container);
            holder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
            holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
            holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
            // The listener is read at click time, so a listener set after the row was inflated
            // still receives the tap.
            holder.loading_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadingBtnClickListener != null) {
                        loadingBtnClickListener.onLoadingBtnClick();
                    }
                }
            });
        } else {
            view = mInflater.inflate(R.layout.sea_phonebook_seach_box_item, null);
            holder.search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
            holder.searchTv = (TextView) view.findViewById(R.id.searchTv);
        }
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, final SeaFriendUserInfo info, final int position) {
        // The search layout has no data to bind, and its holder leaves the user-row widgets null,
        // so binding must stop here.
        if (info.viewType == TYPE_SEARCH) {
            return;
        }
        // The loading row hides the user content. loadingState 1 hides the loading area as well,
        // -1 shows the text without the spinner, and any other value shows both.
        if (info.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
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
            holder.iv_avator.setImageResource(getHeadResId(info.sex));
            // The default head for the sex is set first, so the row shows it when no avatar URL is
            // given or before the image arrives.
            if (!Util.isNullOrEmpty(info.avatar)) {
                loadUserImageHeader(info.avatar, holder.iv_avator, info.sex);
            }
            // An empty or null realname falls back to username.
            holder.tv_user_name.setText(Util.isNullOrEmpty(info.realname) ? info.username : info.realname);
            if (!Util.isNullOrEmpty(info.username)) {
                // With an '@', characters before it are kept, the '@' and the next three
                // characters become '*', and the rest is kept: "ab@cdefg" gives "ab****fg".
                int n = info.username.indexOf("@");
                if (n != -1) {
                    StringBuffer sb = new StringBuffer();
                    char[] ns = info.username.toCharArray();
                    if (ns != null) {
                        int z = 0;
                        for (int i = 0; i < ns.length; i++) {
                            char m = ns[i];
                            if (i < n) {
                                sb.append(m);
                            } else {
                                // z counts the characters from the '@' onward, so z values 0 to 3
                                // star exactly four characters.
                                if (z <= 3) {
                                    sb.append("*");
                                } else {
                                    sb.append(m);
                                }
                                z++;
                            }
                        }
                    }
                    holder.tv_user_phoneName.setText("微令号:" + sb.toString());
                } else {
                    StringBuffer sb = new StringBuffer();
                    char[] ns = info.username.toCharArray();
                    if (ns != null) {
                        int z = 0;
                        for (int i = 0; i < ns.length; i++) {
                            char m = ns[i];
                            if (i < 5) {
                                sb.append(m);
                            } else {
                                if (z < 5) {
                                    sb.append("*");
                                } else {
                                    sb.append(m);
                                }
                                z++;
                            }
                        }
                    }
                    holder.tv_user_phoneName.setText("微令号:" + sb.toString());
                }
            } else {
                holder.tv_user_phoneName.setText("");
            }
            // The button is first set to its clickable "add" state on every bind, so the row never
            // keeps the waiting state of an entry bound earlier.
            holder.tv_state.setVisibility(View.GONE);
            holder.add_user.setText("添加");
            holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_blue2);
            holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
            holder.add_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAddPhoneFriend(info, position);
                }
            });
            // Once a request for this entry has succeeded, the clickable state is overridden with
            // a grey "waiting for verification" label and no click handler.
            if (info.isPressAddBtn == 1) {
                holder.add_user.setText("等待验证");
                holder.add_user.setBackgroundResource(0);
                holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
                holder.add_user.setOnClickListener(null);
            }
        }
    }

    /**
     * A new task is made on every click. onPre shows the progress dialog before the request runs,
     * and both outcomes dismiss it.
     */
    private void submitAddPhoneFriend(final SeaFriendUserInfo info, final int position) {
        submitAddFriendTask = new SubmitAddFriendTask(mContext, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Setting the flag on the entry and calling notifyDataSetChanged makes fillView
                // redraw the row in its waiting state.
                info.isPressAddBtn = 1;
                notifyDataSetChanged();
                //发送广播
                new MsgSender<String>(mContext, "OK").send("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND");
                Toast.makeText(mContext, "发送申请成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The message shown is the error text exactly as the task reports it.
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPre() {
                dialog = new CProgressDialog(mContext);
                dialog.setMsg("正在提交申请...");
                dialog.show();
            }
        });
        submitAddFriendTask.setFriendUserId(info.userid);
        submitAddFriendTask.request();
    }

    @Override
    public boolean isEnabled(int position) {
        // Loading rows (itemType 1) cannot be selected or tapped as list items; taps reach only
        // their text's own click handler.
        return mList.get(position).itemType != 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false because some rows are disabled, which makes the list ask isEnabled for
        // each position.
        return false;
    }

    /**
     * 添加人列表项容器
     */
    class ItemHolder {
        /**
         * Only the fields for the row's layout are set; the others stay null for that row.
         */
        CircularImage iv_avator; //头像
        TextView tv_user_name; //用户名
        TextView tv_user_phoneName; //微令号
        TextView add_user; //添加
        TextView tv_state; //状态UI
        TextView tv_user_cynelin;
        RelativeLayout search_rl;
        TextView searchTv;

        ViewGroup content_container;

        ViewGroup loading_container;

        ProgressBar loading_progressbar;

        TextView loading_text;

    }

    /**
     * 电话簿姓名对比器
     */
    public static class PhoneBookNameComparator implements Comparator<SeaFriendUserInfo> {
        @Override
        public int compare(SeaFriendUserInfo lhs, SeaFriendUserInfo rhs) {
            // If either side is null, or either side has no pinyin, the two are treated as
            // equal.
            if (lhs == null || rhs == null || lhs.getFriendNamePinYin() == null || rhs.getFriendNamePinYin() == null) {
                return 0;
            }
            // Uses plain String.compareTo, which compares character codes in order, so capital
            // letters sort before lowercase ones.
            return lhs.getFriendNamePinYin().compareTo(rhs.getFriendNamePinYin());
        }
    }

    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }
}
