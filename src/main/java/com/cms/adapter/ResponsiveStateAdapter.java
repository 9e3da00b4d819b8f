/*
 * Shows a paged list of responsive records in which each entry is either a data row (itemType 0)
 * or the bottom loading row (itemType 1). Every row shares one inflated layout holding both a
 * content container and a loading container, and fillView shows one and hides the other. For data
 * rows, fillView resolves the responsible user's name and avatar through the user provider, colors
 * the status, and shows a type name and a new-tip badge. addNewNotification and setNewNotification
 * change the badge count of a matching record and refresh the list. isEnabled keeps the last
 * position unclickable while the loading bar is displayed.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.ResponsiveStatus;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.xmpp.packet.model.RestypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type name map is a HashMap with Integer keys, so the sparse array lint hint is silenced.
 */
@SuppressLint("UseSparseArrays")
public class ResponsiveStateAdapter extends BaseAdapter<ResponsiveStateAdapter.ResponsiveAdapterItemBean, ResponsiveStateAdapter.StateItemHolder> {
    private static final int iAvatorSize = 64;

    /**
     * Data for one row; data rows use the record fields, while the loading row reads only
     * itemType, loadingState and loadingText.
     */
    public static class ResponsiveAdapterItemBean {

        public int itemType;// 0:响应数据  1：底部加载进度条
        /**
         * 1 hides the loading row, -1 shows its text without the progress bar, and any other value
         * shows both.
         */
        public int loadingState;
        public String loadingText;

        public ResponsiveInfoImpl responsiveInfo;
        public CharSequence titleChar;

        public int state;
        public String update_date;

        public String atts;

        public String createtime;
        public int execid;
        public int intimity;
        public int isdel;
        public String copyuserids;
        public String finshtime;
        public String tip_date;

        public String title;
        public String content;
        public long responsiveid;
        public int typeid;
        public int client;
        public int sex;
        public List<RestypeInfo> typeList;
        public CharSequence idChar;
        public String updatetime;

        /**
         * Users of the record grouped by role; fillView reads only the RESPONSIVEUSER list.
         */
        public Map<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>> responsiveUsers;
    }

    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }

    /**
     * Called when the loading row's text is tapped; it may stay null, in which case taps do
     * nothing.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;

    public OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    class StateItemHolder {
        JumpImageView photo_iv;
        TextView responsive_title_tv;
        TextView request_notifies_count_tv;
        TextView responsive_id_tv;
        TextView responsive_state_tv;
        TextView responsive_people_tip_tv;
        TextView responsive_type_tv;
        TextView responsive_time_tv;
        ProgressBar loading_progressbar;
        TextView loading_text;
        RelativeLayout loading_container;
        RelativeLayout content_container;
    }

    private ResponsiveStatus responsiveStatus;
    private String str_responsive_people;
    private String str_responsive_id;
    private Map<Integer, String> type;
    private ImageFetcher mImageFetcher;
    private List<RestypeInfo> restypeInfoList;

    /**
     * Caches the people and id format strings and the HTTP image fetcher; the constructor runs
     * this before any row is filled.
     */
    private void init(FragmentActivity context) {
        str_responsive_people = context.getResources().getString(R.string.str_responsive_people);
        str_responsive_id = context.getResources().getString(R.string.str_responsive_id);
        initHead();
        mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
    }

    /**
     * The context must be a FragmentActivity; any other Context fails the cast with a
     * ClassCastException.
     */
    public ResponsiveStateAdapter(Context context) {
        super(context);
        init((FragmentActivity) context);

    }

    @Override
    public void setList(List<ResponsiveAdapterItemBean> list) {
        mList.clear();
        mList.addAll(list);
    }

    /**
     * Returns updatetime of the second-last entry, passing over the final entry, which isEnabled
     * treats as the loading row. With exactly one entry it returns an empty string; with five
     * entries it reads index 3.
     */
    public String getMinTime() {
        String minTime = "";
        if (mList != null && mList.size() != 1) {
            minTime = mList.get(mList.size() - 2).updatetime;
        }
        return minTime;
    }

    @Override
    protected View getView(int position) {
        StateItemHolder holder = new StateItemHolder();
        View v = mInflater.inflate(R.layout.fragment_responsive_state_list_item, null);
        holder.photo_iv = (JumpImageView) v.findViewById(R.id.photo_iv);
        holder.responsive_title_tv = (TextView) v.findViewById(R.id.responsive_title_tv);
        holder.responsive_id_tv = (TextView) v.findViewById(R.id.responsive_id_tv);
        holder.responsive_state_tv = (TextView) v.findViewById(R.id.responsive_state_tv);
        holder.responsive_type_tv = (TextView) v.findViewById(R.id.responsive_type_tv);
        holder.responsive_time_tv = (TextView) v.findViewById(R.id.responsive_time_tv);
        holder.responsive_people_tip_tv = (TextView) v.findViewById(R.id.responsive_people_tip_tv);
        holder.request_notifies_count_tv = (TextView) v.findViewById(R.id.request_notifies_count_tv);
        holder.loading_progressbar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) v.findViewById(R.id.loading_text);
        holder.loading_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        holder.content_container = (RelativeLayout) v.findViewById(R.id.content_container);
        holder.loading_container = (RelativeLayout) v.findViewById(R.id.loading_container);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(StateItemHolder holder, ResponsiveAdapterItemBean info, int position) {
        // The type id to name map is rebuilt from this item's own typeList on every bind, so names
        // never carry over from another row. With no list the map is empty and the type text comes
        // out blank.
        type = new HashMap<Integer, String>();
        List<RestypeInfo> typeList = info.typeList;
        if (typeList != null) {
            for (RestypeInfo restypeInfo : typeList) {
                type.put(restypeInfo.getTypeid(), restypeInfo.getTypename());
            }
        }

        if (info.itemType == 0) {

            // A data row shows its content container and hides the loading one; the badge is
            // hidden here and shown further down only for a positive tip count.
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);

            //隐藏提示领域

            holder.request_notifies_count_tv.setVisibility(View.GONE);
            holder.responsive_title_tv.setText(info.titleChar);
            // The client icon is placed to the left of the title.
            holder.responsive_title_tv.setCompoundDrawables(getClientIcon(info.client), null, null, null);


            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // Takes the first RESPONSIVEUSER entry whose userroleid is 1 and whose profile the
            // user provider finds, skipping entries without a profile. If none matches, id and sex
            // stay 0 and name and avatar stay empty, so the default head for sex 0 is shown and
            // the name is blank.
            if (info.responsiveUsers != null && info.responsiveUsers.get(ResponsiveUserRole.RESPONSIVEUSER) != null) {
                String userName = "";
                String avatar = "";
                int userid = 0;
                int sex = 0;
                for (ResponsiveUserInfoImpl user : info.responsiveUsers.get(ResponsiveUserRole.RESPONSIVEUSER)) {
                    if (user != null && user.getUserroleid() == 1) {
                        UserInfoImpl userInfo = userProvider.getUserById(user.getUserid());
                        if (userInfo == null) {
                            continue;
                        } else {
                            userName = userInfo.getUserName();
                            avatar = userInfo.getAvatar();
                            userid = userInfo.getUserId();
                            sex = userInfo.getSex();
                            break;
                        }
                    }
                }
                holder.photo_iv.setUserId(userid);
                Drawable headdrawable = getHead(sex);
                // The people string is a format string; the user name is inserted into it and the
                // result is parsed as HTML.
                holder.responsive_people_tip_tv.setText(Html.fromHtml(String.format(str_responsive_people, userName)));
                // A null or blank avatar uses the head drawable for the user's sex; otherwise the
                // suffix is appended to the avatar value and that image is loaded.
                if (avatar == null || avatar.trim().equals("")) {
                    //使用默认头像
                    holder.photo_iv.setImageDrawable(headdrawable);
                } else {
                    //下载新头像
                    String path = avatar + ".90.png";
                    loadUserImageHeader(path, holder.photo_iv, sex);
                }
            }

            // Commas in the update date become spaces; a null date shows as empty.
            holder.responsive_time_tv.setText(info.update_date != null ? info.update_date.replace(",", " ") : "");
            holder.responsive_id_tv.setText(info.idChar);

            // Maps the stored integer to a status; a null result clears the state text below.
            responsiveStatus = ResponsiveStatus.valueOf(info.state);

            if (responsiveStatus != null) {

                // Solve and Audit count as finished and use text_finish; every other known status
                // uses text_unfinish.
                if (info.state == ResponsiveStatus.Solve.toInteger() || info.state == ResponsiveStatus.Audit.toInteger()) {
                    holder.responsive_state_tv.setTextColor(mContext.getResources().getColor(R.color.text_finish));
                } else {
                    holder.responsive_state_tv.setTextColor(mContext.getResources().getColor(R.color.text_unfinish));
                }

                holder.responsive_state_tv.setText(responsiveStatus.toDescription());
            } else {
                holder.responsive_state_tv.setText(null);
            }

            // An unknown typeid gives null from the map, which leaves the type text empty.
            if (type != null) {
                holder.responsive_type_tv.setText(type.get(info.typeid));
            }

            // The badge shows the tip count as text, so 3 shows "3"; data rows must carry a
            // non-null responsiveInfo.
            if (info.responsiveInfo.getNewTipCount() > 0) {
                holder.request_notifies_count_tv.setVisibility(View.VISIBLE);
                holder.request_notifies_count_tv.setText(info.responsiveInfo.getNewTipCount() + "");
            }
        } else if (info.itemType == 1) {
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
        }

    }

    /**
     * When true, the last position is treated as the loading row and disabled.
     */
    private boolean isDisplyBottomLoadingBar = true;

    public boolean isDisplyBottomLoadingBar() {
        return isDisplyBottomLoadingBar;
    }

    public void setDisplyBottomLoadingBar(boolean isDisplyBottomLoadingBar) {
        this.isDisplyBottomLoadingBar = isDisplyBottomLoadingBar;
    }

    @Override
    public boolean isEnabled(int position) {
        // For example, with ten entries and the bar displayed, position 9 is disabled and every
        // other position is enabled.
        if (isDisplyBottomLoadingBar && position == mList.size() - 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Adds one to the tip count of the first entry whose record id matches, skipping entries
     * without a record. The list is refreshed even when nothing matched.
     */
    public void addNewNotification(int responsiveId) {
        if (mList != null) {
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                ResponsiveInfoImpl responsiveInfoImpl = mList.get(i).responsiveInfo;
                if (responsiveInfoImpl != null && responsiveInfoImpl.getResponsiveid() == responsiveId) {
                    int newTipCount = responsiveInfoImpl.getNewTipCount();
                    responsiveInfoImpl.setNewTipCount(newTipCount + 1);
                    break;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Sets the first matching record's tip count to count, so 0 hides its badge on the next bind;
     * the list is refreshed in every case.
     */
    public void setNewNotification(int responsiveId, int count) {
        if (mList != null) {
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                ResponsiveInfoImpl responsiveInfoImpl = mList.get(i).responsiveInfo;
                if (responsiveInfoImpl != null && responsiveInfoImpl.getResponsiveid() == responsiveId) {
                    responsiveInfoImpl.setNewTipCount(count);
                    break;
                }
            }
        }
        this.notifyDataSetChanged();
    }
}
