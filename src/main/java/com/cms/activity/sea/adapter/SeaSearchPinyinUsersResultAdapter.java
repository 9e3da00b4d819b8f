/*
 * Backs a friend search list with three row layouts, chosen per item by its viewType: a
 * matched-user row, a search box row, and a header row whose grid is driven by the shared
 * namePinyinAdapter and labelled with the search character and total count. getView inflates the
 * layout for the row type and stores an ItemHolder as the view tag, and fillView then binds one
 * SeaFriendUserInfo into that holder. User rows also serve as loading rows when itemType is 1.
 * Otherwise they show a partly masked username and an add button that submits a friend request
 * through SubmitAddFriendTask, and a successful request switches the row to a waiting state. A
 * listener set from outside receives taps on the loading text.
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
import com.cms.adapter.NamePinyinAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.NoScrollGridView;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.util.Comparator;

public class SeaSearchPinyinUsersResultAdapter extends BaseAdapter<SeaFriendUserInfo, SeaSearchPinyinUsersResultAdapter.ItemHolder> {

    /**
     * Row type ids returned by getItemViewType. They must stay within 0..viewTypeCount-1 (0, 1 and
     * 2 here), because the list uses them to pick a view type.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEARCH = TYPE_ITEM + 1;
    public static final int TYPE_CHATACTORS = TYPE_SEARCH + 1;

    /**
     * Matches the three TYPE_ constants, so a TYPE_ value above 2 would need this raised too.
     */
    private int viewTypeCount = 3;
    private Context context;
    private SubmitAddFriendTask submitAddFriendTask;
    private CProgressDialog dialog;
    /**
     * Called when the loading text of a loading row is tapped; while it is null such taps do
     * nothing.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * Public state for the character header row: userTotalCount and searchChar fill its labels and
     * namePinyinAdapter feeds its grid. fillView reads them at bind time, so a change shows only
     * once that row is bound again, for instance after notifyDataSetChanged.
     */
    public int userTotalCount;
    public String searchChar;
    public UserInfoImpl userInfo;
    public NamePinyinAdapter namePinyinAdapter;

    public SeaSearchPinyinUsersResultAdapter(Context context) {
        super(context);
        this.context = context;
        userInfo = BaseApplication.getInstance()
                .getSeaUserDetailInfoImpl();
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
        // The type comes from the data item itself, so every item must carry one of the three
        // TYPE_ values.
        SeaFriendUserInfo info = getItem(position);
        return info.viewType;
    }

    @Override
    protected View getView(final int position) {
        ItemHolder holder = new ItemHolder();
        View view = null;

        final int viewtype = getItemViewType(position);

        if (viewtype == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.sea_otherusers_searchresult_item, null);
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

            // The listener is attached once here, not in fillView, and it reads
            // loadingBtnClickListener when the click happens, so a listener set later still
            // receives the tap.
            holder.loading_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loadingBtnClickListener != null) {
                        loadingBtnClickListener.onLoadingBtnClick();
                    }

                }
            });
        } else if (viewtype == TYPE_CHATACTORS) {
            view = mInflater.inflate(R.layout.fragment_sea_name_pinyin_item, null);
            holder.characters_gv = (NoScrollGridView) view.findViewById(R.id.characters_gv);
            holder.char_name_tv = (TextView) view.findViewById(R.id.char_name_tv);
            // Both header labels start hidden; fillView makes them visible only when a search
            // character is present.
            holder.char_name_tv.setVisibility(View.GONE);
            holder.searchCountTv = (TextView) view.findViewById(R.id.searchCountTv);
            holder.searchCountTv.setVisibility(View.GONE);

        } else {
            // Any type other than TYPE_ITEM or TYPE_CHATACTORS, which here means TYPE_SEARCH, gets
            // the search box layout.
            view = mInflater.inflate(R.layout.sea_phonebook_seach_box_item, null);
            holder.search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
            holder.searchTv = (TextView) view.findViewById(R.id.searchTv);
        }

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, final SeaFriendUserInfo info, final int position) {

        if (getItemViewType(position) == TYPE_CHATACTORS) {

            // Without namePinyinAdapter the header row is left as inflated, with an empty grid and
            // hidden labels.
            if (namePinyinAdapter != null) {
                holder.characters_gv.setAdapter(namePinyinAdapter);
                if(!Util.isNullOrEmpty(searchChar))
                {
                    holder.searchCountTv.setVisibility(View.VISIBLE);
                    holder.char_name_tv.setVisibility(View.VISIBLE);
                }
                holder.char_name_tv.setText(searchChar);
                // Both label texts are refreshed on every bind; their visibility is decided only
                // by the searchChar check above.
                holder.searchCountTv.setText("查询结果:共" + userTotalCount + "人");
            }

        } else if (getItemViewType(position) != TYPE_ITEM) {
            // The search box layout has nothing to bind.
        } else if (info.itemType == 1) {
            // A TYPE_ITEM with itemType 1 is a loading row: the user content is hidden and
            // loadingState decides what the loading area shows.
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);

            // loadingState 1 hides the whole loading area, -1 shows the text without the spinner,
            // and any other value shows the spinner and the text together.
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
            // Regular user row: the content is shown and the loading area hidden, undoing what the
            // loading-row branch sets.
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);

            // The sex-based default head is set first and replaced only when an avatar value is
            // present, so an empty avatar still leaves a placeholder.
            holder.iv_avator.setImageResource(getHeadResId(info.sex));
            if (!Util.isNullOrEmpty(info.avatar)) {
                loadUserImageHeader(info.avatar, holder.iv_avator, info.sex);
            }
            // The real name wins; the username is the fallback when realname is null or empty.
            holder.tv_user_name.setText(Util.isNullOrEmpty(info.realname) ? info.username : info.realname);
            holder.tv_state.setVisibility(View.GONE);

            if (!Util.isNullOrEmpty(info.username)) {
                int n=info.username.indexOf("@");
                if(n!=-1)
                {
                    StringBuffer sb = new StringBuffer();
                    char[] ns=info.username.toCharArray();
                    if(ns!=null)
                    {
                        // z counts characters from index n onward, and the characters where z is 0
                        // to 3 are replaced.
                        int z=0;
                        for(int i=0;i<ns.length;i++){
                            char m=ns[i];
                            if(i<n)
                            {
                                sb.append(m);
                            }else{
                                if(z<=3)
                                {
                                    sb.append("*");
                                }else{
                                    sb.append(m);
                                }
                                z++;
                            }
                        }
                    }
                    holder.tv_user_phoneName.setText("微令号:" + sb.toString());
                }else{
                    // Without '@', the first five characters stay, the next five are masked and
                    // the rest stays. For example 13812345678 becomes 13812*****8, and a name of
                    // five characters or fewer is shown unchanged.
                    StringBuffer sb = new StringBuffer();
                    char[] ns=info.username.toCharArray();
                    if(ns!=null)
                    {
                        int z=0;
                        for(int i=0;i<ns.length;i++){
                            char m=ns[i];
                            if(i<5)
                            {
                                sb.append(m);
                            }else{
                                if(z<5)
                                {
                                    sb.append("*");
                                }else{
                                    sb.append(m);
                                }
                                z++;
                            }
                        }
                    }
                    holder.tv_user_phoneName.setText("微令号:" + sb.toString());
                }

            } else {
                // With no username the label is set to empty text rather than left as it was.
                holder.tv_user_phoneName.setText("");
            }
            // The button is first reset to its clickable add state and then overridden below when
            // isPressAddBtn is 1, so every bind ends in exactly one of the two states.
            holder.add_user.setText("添加");
            holder.add_user.setBackgroundResource(R.drawable.sea_button_selector_blue2);
            holder.add_user.setTextColor(context.getResources().getColor(R.color.white));
            holder.add_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // info and position are captured here, so a click submits the request for the
                    // item bound in this call.
                    submitAddPhoneFriend(info, position);
                }
            });
            if (info.isPressAddBtn == 1) {
                holder.add_user.setText("等待验证");
                holder.add_user.setBackgroundResource(0);
                holder.add_user.setTextColor(context.getResources().getColor(R.color.subtitle));
                // Clearing the listener stops a second request for the same user while it waits.
                holder.add_user.setOnClickListener(null);
            }
        }
    }


    /**
     * Starts an add-friend request for info.userid; the callbacks show a progress dialog before
     * the request and dismiss it on either outcome.
     */
    private void submitAddPhoneFriend(final SeaFriendUserInfo info, final int position) {
        // Each call replaces submitAddFriendTask, and onPre replaces dialog, so the callbacks
        // dismiss whichever dialog was created most recently.
        submitAddFriendTask = new SubmitAddFriendTask(mContext, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

            @Override
            public void onSuccess(Boolean data) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Marking the item and calling notifyDataSetChanged makes fillView redraw this
                // row's button in its waiting state.
                info.isPressAddBtn = 1;
                notifyDataSetChanged();
                // Sends the refresh action through MsgSender with the payload OK, so receivers
                // registered for that action are told.
                new MsgSender<String>(mContext, "OK").send("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND");
                Toast.makeText(mContext, "发送申请成功", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The task's error message is shown as given. The item is not marked, so the add
                // button stays active for another try.
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPre() {

                dialog = new CProgressDialog(mContext);
                dialog.setMsg("正在提交申请...");
                dialog.show();
            }
        });
        // The source label and the friend id are set before request(), the call that starts the
        // submission.
        submitAddFriendTask.setSource("其他微令用户");
        submitAddFriendTask.setFriendUserId(info.userid);
        submitAddFriendTask.request();
    }

    @Override
    public boolean isEnabled(int position) {
        // Loading rows (itemType 1) cannot be selected as list items; all other rows can.
        return mList.get(position).itemType != 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list consult isEnabled for each position.
        return false;
    }

    /**
     * Implemented by the owner of the list to react when the loading text is tapped.
     */
    public interface OnLoadingBtnClickListener {
        public void onLoadingBtnClick();
    }

    /**
     * One holder class serves all three layouts, and getView sets only the fields of the layout it
     * inflated.
     */
    class ItemHolder {
        ViewGroup loading_container;
        ViewGroup content_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
        CircularImage iv_avator;
        TextView tv_user_name;
        TextView tv_user_phoneName;
        TextView add_user;
        TextView tv_state;
        TextView tv_user_cynelin;
        NoScrollGridView characters_gv;
        TextView char_name_tv;
        RelativeLayout search_rl;
        TextView searchTv;
        TextView searchCountTv;

    }

    /**
     * 通讯录联系人排序
     */
    public static class PhoneBookNameComparator implements
            Comparator<SeaFriendUserInfo> {

        /**
         * Null items and a null pinyin on either side compare as equal. Otherwise the natural order of the
         * pinyin values decides.
         */
        @Override
        public int compare(SeaFriendUserInfo lhs, SeaFriendUserInfo rhs) {
            if (lhs == null || rhs == null || lhs.getFriendNamePinYin() == null
                    || rhs.getFriendNamePinYin() == null) {
                return 0;
            } else {
                return lhs.getFriendNamePinYin().compareTo(rhs.getFriendNamePinYin());
            }
        }
    }

}
