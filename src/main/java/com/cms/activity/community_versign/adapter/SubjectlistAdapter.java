/*
 * Binds a list of subject records to rows of one layout, where each row shows either a record or a
 * loading footer. getView builds a row and its StateItemHolder, and fillView fills that holder
 * from one AskAdapterItemBean, choosing labels and badges from moduleId, queryState, mUserId and
 * the MainType singleton. Callers set those values before rows are bound. Multi-select state lives
 * in the sels map, keyed by requestId, apart from mList, so replacing the list with setList keeps
 * the selection. The loading footer hands taps to an OnLoadingBtnClickListener, and isEnabled
 * keeps the footer and rows carrying spanTextBottom from being clickable.
 */
package com.cms.activity.community_versign.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SubjectlistAdapter extends BaseAdapter<SubjectlistAdapter.AskAdapterItemBean, SubjectlistAdapter.StateItemHolder> {

    private final int imageViewSize = 75;
    private int work_state_icon_size;
    private ImageFetcher imageFetcher;
    private Context context;
    private int moduleId;
    private int mUserId;
    /**
     * Read once from XmppManager when the adapter is built. It is compared with the creator's id
     * for the task-direct icon and with mUserId for the new-tip badge.
     */
    private int IUserId = XmppManager.getInstance().getUserId();
    private OnLoadingBtnClickListener loadingBtnClickListener;
    private MainType mainType;
    /**
     * When true, isEnabled treats the last position as the loading footer and disables it.
     */
    private boolean isDisplyBottomLoadingBar = true;

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * The adapter's only view type, separate from the bean's own ITEM_TYPE_NORMAL constant (0).
     * Every row uses the same layout, and fillView switches between the content and loading
     * containers inside it.
     */
    private final int ITEM_TYPE_NORMAL = 1;

    /**
     * When true, fillView shows each row's checkbox and wires it to sel.
     */
    public boolean isMutilSelect;

    public SubjectlistAdapter(FragmentActivity context) {
        super(context);
        init(context);
    }

    /**
     * Selected beans keyed by requestId, so checkbox state follows the record and not the row
     * position; setList never clears it.
     */
    private HashMap<Long, AskAdapterItemBean> sels = new HashMap<Long, AskAdapterItemBean>();

    /**
     * Starts at -1, which selects nothing special; only 6 combined with moduleId 23 changes what
     * fillView shows.
     */
    private int queryState = -1;

    public void setQueryState(int queryState) {
        this.queryState = queryState;
    }

    /**
     * Loads the icon size from an integer resource and caches MainType.getObj(), whose flags pick
     * how fillView resolves the category text.
     */
    private void init(FragmentActivity context) {
        this.context = context;
        initHead();
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        work_state_icon_size = context
                .getResources().getInteger(R.integer.work_state_icon_size);
        mainType = MainType.getObj();
    }

    /**
     * The owner of the list being shown; the new-tip badge appears only when this equals IUserId.
     */
    public void setmUserId(int mUserid) {
        this.mUserId = mUserid;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void setList(List<AskAdapterItemBean> list) {
        mList.clear();
        mList.addAll(list);
    }

    /**
     * Called when the text in the loading footer is tapped, typically to retry loading.
     */
    public static interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }

    public OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(
            OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    class StateItemHolder {
        TextView ask_title_tv;
        TextView ask_num_tv;
        TextView ask_people_tv;
        TextView ask_people_tip_tv;
        TextView ask_updatetime_tv;
        TextView ask_steptip_tv;
        TextView ask_beRequestUser_tv;
        JumpImageView photo_iv;
        RelativeLayout content_container;
        RelativeLayout loading_container;
        TextView request_notifies_count_tv;
        ProgressBar loading_progressbar;
        TextView loading_text;
        CheckBox sel_cb;
        LinearLayout tags_ll;
        public TextView tvTop;
        public TextView tvBottom;
        ImageView taskdirect_iv;
        TextView recevice_tv;
        ImageView more_tag_iv;
        TextView tag1_name_tv;
        TextView tag2_name_tv;
        TextView tag3_name_tv;
        TextView zhibo_iv;
    }

    /**
     * Inflates a new row for each call and stores the holder as the view's tag; position is not
     * used.
     */
    @Override
    protected View getView(int position) {
        StateItemHolder holder = new StateItemHolder();
        View v = mInflater.inflate(R.layout.fragment_subject_list_item, null);
        holder.photo_iv = (JumpImageView) v.findViewById(R.id.photo_iv);
        holder.ask_title_tv = (TextView) v.findViewById(R.id.ask_title_tv);
        holder.ask_people_tv = (TextView) v.findViewById(R.id.ask_people_tv);
        holder.ask_updatetime_tv = (TextView) v
                .findViewById(R.id.ask_updatetime_tv);
        holder.ask_steptip_tv = (TextView) v.findViewById(R.id.ask_steptip_tv);
        holder.ask_num_tv = (TextView) v.findViewById(R.id.ask_num_tv);
        holder.ask_people_tip_tv = (TextView) v
                .findViewById(R.id.ask_people_tip_tv);
        holder.request_notifies_count_tv = (TextView) v
                .findViewById(R.id.request_notifies_count_tv);
        holder.ask_beRequestUser_tv = (TextView) v
                .findViewById(R.id.ask_beRequestUser_tv);
        holder.taskdirect_iv = (ImageView) v.findViewById(R.id.taskdirect_iv);
        holder.recevice_tv = (TextView) v.findViewById(R.id.recevice_tv);
        holder.loading_progressbar = (ProgressBar) v
                .findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) v.findViewById(R.id.loading_text);
        holder.loading_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read when the tap happens, so a listener set after the row was
                // built still receives it.
                if (loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        holder.content_container = (RelativeLayout) v
                .findViewById(R.id.content_container);
        holder.loading_container = (RelativeLayout) v
                .findViewById(R.id.loading_container);
        holder.sel_cb = (CheckBox) v.findViewById(R.id.sel_cb);
        holder.tags_ll = (LinearLayout) v.findViewById(R.id.tags_ll);
        holder.tag1_name_tv = (TextView) v.findViewById(R.id.tag1_name_tv);
        holder.tag2_name_tv = (TextView) v.findViewById(R.id.tag2_name_tv);
        holder.tag3_name_tv = (TextView) v.findViewById(R.id.tag3_name_tv);
        holder.more_tag_iv = (ImageView) v.findViewById(R.id.more_tag_iv);
        holder.zhibo_iv = (TextView) v.findViewById(R.id.zhibo_iv);
        v.setTag(holder);
        return v;
    }

    /**
     * Handles two bean types. Each branch first resets the visibility, text, drawables and
     * listeners it may change, so a holder does not keep state from an earlier bind.
     */
    @Override
    protected void fillView(StateItemHolder holder, final AskAdapterItemBean info, int position) {
        if (info.itemType == AskAdapterItemBean.ITEM_TYPE_NORMAL) {
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            holder.request_notifies_count_tv.setVisibility(View.GONE);
            holder.ask_title_tv.setText(info.title);
            holder.ask_num_tv.setText(info.requestIdChar);
            //客户端图标
            holder.ask_num_tv.setCompoundDrawables(getClientIcon(info.requestInfo.getClient()), null, null, null);

            holder.ask_people_tip_tv.setText("发起人:");
            // Entry 1 of the users map holds the initiator list, and its first element is used. A
            // missing or empty list leaves the name blank and the avatar unset.
            List<SubjectUserInfoImpl> tusers = info.users.get(1);
            final SubjectUserInfoImpl createUserInfo = tusers != null && tusers.size() > 0 ? tusers.get(0) : null;
            holder.ask_people_tv.setText(createUserInfo != null ? createUserInfo.getUsername() : "");
            // Module 29 replaces the initiator label and shows the launching department name;
            // module 35 changes only the label.
            if (moduleId == 29) {
                holder.ask_people_tip_tv.setText("发起方:");
                holder.ask_people_tv.setText(info.requestInfo.getLaunchdepartname());

            } else if (moduleId == 35) {
                holder.ask_people_tip_tv.setText("咨询发起人:");
            }

            SubjectInfoImpl.SubjectType stype = null;
            // For these three main types the category name comes from the cached map returned by
            // getDownloadInfo(0), looked up by the record's type id. If that map is null, the text
            // view keeps its previous text and visibility. Other types use the static
            // SubjectInfoImpl type table.
            if (mainType.isCorporateClub() || mainType.isJinpu_xueYuan()
                    || mainType.isJinpu_qiyexinxiku()) {
                SharedPreferencesUtils sp = SharedPreferencesUtils
                        .getInstance(context);
                HashMap<Integer, String> type_map = new HashMap<Integer, String>();
                type_map = sp.getDownloadInfo(0);
                if (type_map != null) {
                    String contentval = type_map.get(info.requestInfo.getType());
                    holder.ask_beRequestUser_tv.setVisibility(View.VISIBLE);
                    holder.ask_beRequestUser_tv.setText(contentval != null ? "类别:" + contentval : "");
                }
            } else {
                stype = SubjectInfoImpl.getSubjectType(info.requestInfo.getType());
                holder.ask_beRequestUser_tv.setText(stype != null ? "类别:" + stype.name : "");
            }
            // Runs after the block above and overrides its text: the static type table is tried
            // first, then the cached map.
            if (mainType.isCorporateClubYiSuo()) {
                stype = SubjectInfoImpl.getSubjectType(info.requestInfo.getType());
                if (stype == null) {
                    SharedPreferencesUtils sp = SharedPreferencesUtils
                            .getInstance(context);
                    HashMap<Integer, String> type_map = new HashMap<Integer, String>();
                    type_map = sp.getDownloadInfo(0);
                    if (type_map != null) {
                        String contentval = type_map.get(info.requestInfo.getType());
                        holder.ask_beRequestUser_tv.setText(contentval != null ? "类别:" + contentval : "");
                    }
                } else {
                    holder.ask_beRequestUser_tv
                            .setText(stype != null ? ("类别:" + stype.name) : "");
                }
            }

            holder.ask_updatetime_tv.setText(info.update_date);
            // lasttime must contain a colon, or substring(0, -1) throws. Everything from the last
            // colon on is dropped, so "10:30:15" is shown as "10:30".
            if (moduleId == 35 && info.lasttime != null) {
                holder.ask_updatetime_tv.setText(info.lasttime
                        .substring(0, info.lasttime.lastIndexOf(":")));
            }

            // The step text is set for every record but is shown only for modules 29 and 35,
            // coloured by requestInfo state: states 1, 2 and 3 each get their own colour, and any
            // other state gets a fourth.
            holder.ask_steptip_tv.setText(info.stateText);
            holder.ask_steptip_tv.setVisibility(View.GONE);
            holder.recevice_tv.setVisibility(View.GONE);
            holder.zhibo_iv.setVisibility(View.GONE);
            // Clears the title drawable so a red-packet icon set for an earlier module-23 record
            // does not remain.
            holder.ask_title_tv.setCompoundDrawables(null, null, null, null);
            if (moduleId == 29) {
                holder.ask_steptip_tv.setVisibility(View.VISIBLE);

                holder.recevice_tv.setVisibility(View.VISIBLE);
                holder.recevice_tv.setText("接收方:"
                        + (!Util.isNullOrEmpty(info.requestInfo.getPartakedepartname()) ? info.requestInfo
                        .getPartakedepartname() : ""));
                if (info.requestInfo.getState() == 1) {
                    holder.ask_steptip_tv.setTextColor(Color
                            .parseColor("#19B377"));
                } else if (info.requestInfo.getState() == 2) {
                    holder.ask_steptip_tv.setTextColor(Color
                            .parseColor("#BFBFBF"));
                } else if (info.requestInfo.getState() == 3) {
                    holder.ask_steptip_tv.setTextColor(Color
                            .parseColor("#d7be18"));
                } else {
                    holder.ask_steptip_tv.setTextColor(Color
                            .parseColor("#FA6B68"));
                }
            } else if (moduleId == 35) {
                holder.ask_steptip_tv.setVisibility(View.VISIBLE);
                if (info.requestInfo.getState() == 1) {
                    holder.ask_steptip_tv.setTextColor(Color
                            .parseColor("#19B377"));
                } else if (info.requestInfo.getState() == 2) {
                    holder.ask_steptip_tv.setTextColor(Color
                            .parseColor("#BFBFBF"));
                } else if (info.requestInfo.getState() == 3) {
                    holder.ask_steptip_tv.setTextColor(Color
                            .parseColor("#d7be18"));
                } else {
                    holder.ask_steptip_tv.setTextColor(Color
                            .parseColor("#FA6B68"));
                }
            } else if (moduleId == 23) {
                // Module 23 adds the red-packet icon before the title when isopenredpacket is 1,
                // and shows the live badge when ishavelive is 1.
                if (info.requestInfo.isopenredpacket == 1) {
                    Drawable d = context.getResources().getDrawable(R.drawable.yantaoliebiao_icon_hongbao);
                    holder.ask_title_tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                }
                holder.zhibo_iv.setVisibility(View.GONE);
                if (info.requestInfo.ishavelive == 1) {
                    holder.zhibo_iv.setVisibility(View.VISIBLE);
                }
            }

            //任务转达
            holder.taskdirect_iv.setVisibility(View.GONE);
            // The task-direct icon shows only when the record is flagged direct and its initiator
            // is the current user.
            if (info.requestInfo.isdirect == 1 && createUserInfo != null && createUserInfo.getUserid() == IUserId) {
                holder.taskdirect_iv.setVisibility(View.VISIBLE);
            }
            if (createUserInfo != null) {
                // The sex value picks the default head drawable that getHead returns, used when
                // there is no avatar. Otherwise the avatar path with ".90.png" appended is loaded.
                int usertype = createUserInfo.getSex();
                Drawable head = getHead(usertype);
                holder.photo_iv.setUserId(createUserInfo.getUserId());
                if (createUserInfo.getAvatar() != null
                        && !createUserInfo.getAvatar().trim().isEmpty()) {
                    loadUserImageHeader(createUserInfo.getAvatar() + ".90.png", holder.photo_iv, createUserInfo.getSex());
                } else {
                    holder.photo_iv.setImageDrawable(head);
                }
            }

            // The count badge was hidden at the start of this branch and reappears only for a
            // positive count on the user's own list.
            if (info.requestInfo.getNewTipCount() > 0 && IUserId == mUserId) {
                holder.request_notifies_count_tv.setVisibility(View.VISIBLE);
                holder.request_notifies_count_tv.setText(info.requestInfo.getNewTipCount() + "");
            }
            holder.tags_ll.setVisibility(View.GONE);
            // Shows at most three tags, each cut to 6 characters plus "...", so "ABCDEFGH" becomes
            // "ABCDEF...". With more than three tags the more icon appears; five tags show the
            // first three and the icon.
            if (info.requestInfo.tagInfos != null && info.requestInfo.tagInfos.size() > 0) {
                holder.tags_ll.setVisibility(View.VISIBLE);
                int tagCount = info.requestInfo.tagInfos.size();
                holder.tag1_name_tv.setVisibility(View.GONE);
                holder.tag2_name_tv.setVisibility(View.GONE);
                holder.tag3_name_tv.setVisibility(View.GONE);
                holder.more_tag_iv.setVisibility(View.GONE);
                if (tagCount >= 1) {
                    holder.tag1_name_tv.setVisibility(View.VISIBLE);
                    String t = info.requestInfo.tagInfos.get(0).name;
                    if (t.length() > 6) {
                        t = t.substring(0, 6) + "...";
                    }
                    holder.tag1_name_tv.setText(t);
                }
                if (tagCount >= 2) {
                    holder.tag2_name_tv.setVisibility(View.VISIBLE);
                    String t = info.requestInfo.tagInfos.get(1).name;
                    if (t.length() > 6) {
                        t = t.substring(0, 6) + "...";
                    }
                    holder.tag2_name_tv.setText(t);
                }
                if (tagCount >= 3) {
                    holder.tag3_name_tv.setVisibility(View.VISIBLE);
                    String t = info.requestInfo.tagInfos.get(2).name;
                    if (t.length() > 6) {
                        t = t.substring(0, 6) + "...";
                    }
                    holder.tag3_name_tv.setText(t);
                }
                if (tagCount > 3) {
                    holder.more_tag_iv.setVisibility(View.VISIBLE);
                }
            }
            holder.sel_cb.setVisibility(View.GONE);
            // Removes any listener left from an earlier bind so a tap cannot toggle a different
            // record.
            holder.sel_cb.setOnClickListener(null);
            if (isMutilSelect) {
                holder.sel_cb.setVisibility(View.VISIBLE);
                holder.sel_cb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sel(info);
                    }
                });
            }
            // The checked state comes only from sels. A tap calls sel, which notifies the adapter,
            // and the rebind sets the box again from the map.
            holder.sel_cb.setChecked(false);
            if (sels.containsKey(info.requestId)) {
                holder.sel_cb.setChecked(true);
            }
            // Shows reward statistics for query state 6 in module 23. Unused chances are
            // gratuitynums minus grabnumber. grabmoney is stored in hundredths, so 1234 is divided
            // by 100 to 12.34 and passed to Util.fromatNumber with 2 decimals.
            if (queryState == 6
                    && moduleId == 23) {
                holder.recevice_tv.setVisibility(View.VISIBLE);
                String t = "我的打赏次数:" + info.requestInfo.gratuitynums
                        + "\n我未使用的抢红包机会:" + (info.requestInfo.gratuitynums - info.requestInfo.grabnumber) + "\n我抢到的红包金额:" + Util.fromatNumber(info.requestInfo.grabmoney * 1.0f / 100, 2) + "元";
                holder.recevice_tv.setText(t);
            }
        } else if (info.itemType == AskAdapterItemBean.ITEM_TYPE_LOADING) {
            // For a loading bean, LOADING_NONE hides the whole footer, LOADING_FAILED shows only
            // the text, which stays tappable for the listener, and any other state shows the
            // spinner with the text.
            holder.sel_cb.setVisibility(View.GONE);
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            if (info.loadingState == AskAdapterItemBean.LOADING_NONE) {
                holder.loading_container.setVisibility(View.GONE);
            } else if (info.loadingState == AskAdapterItemBean.LOADING_FAILED) {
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
     * Toggles the record's presence in sels by requestId, then notifies so every checkbox is
     * rebound from the map.
     */
    public void sel(AskAdapterItemBean sel) {
        AskAdapterItemBean info = sels.get(sel.requestId);
        if (info == null) {
            sels.put(sel.requestId, sel);
        } else {
            sels.remove(sel.requestId);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the record at the given position of the adapter's data through sel.
     */
    public void selectShareItem(int position) {
        AskAdapterItemBean itemBean = getItem(position);
        sel(itemBean);
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is selected, otherwise the first value in the HashMap's iteration
     * order. With one selection that is the selected record; with several, the hash order decides
     * which one is returned.
     */
    public AskAdapterItemBean getSelectShareItem() {
        if (sels.size() > 0) {
            Set<Long> keys = sels.keySet();
            Iterator<Long> iterator = keys.iterator();
            while (iterator.hasNext()) {
                Long key = iterator.next();
                return sels.get(key);
            }
        }
        return null;
    }

    /**
     * A row model holding either a subject record or the loading footer, told apart by itemType.
     * equals treats two beans as equal when their requestId matches.
     */
    public static class AskAdapterItemBean implements Serializable {

        private static final long serialVersionUID = 1L;
        public String content;
        public String tip_date;
        public CharSequence title;
        public String stateText;
        public CharSequence requestIdChar;
        /**
         * ITEM_TYPE_NORMAL (0) for a record or ITEM_TYPE_LOADING (1) for the footer; fillView
         * draws nothing for any other value.
         */
        public int itemType;
        public long requestId;
        public int state;

        /**
         * Users grouped by an integer role key; fillView reads only key 1, the initiator list.
         */
        public HashMap<Integer, List<SubjectUserInfoImpl>> users;
        public SubjectInfoImpl requestInfo;
        public String update_date;
        public String lasttime;
        public String finishdate;

        public static final int ITEM_TYPE_NORMAL = 0;
        public static final int ITEM_TYPE_LOADING = 1;

        /**
         * Footer states: LOADING_NONE hides the footer, LOADING_FAILED shows a message without the
         * spinner, and any other value means loading is in progress.
         */
        public static final int LOADING_NONE = 1;
        public static final int LOADING_FAILED = -1;
        public String loadingText;
        public int loadingState;
        /**
         * When not null, the row is disabled through isEnabled while the bottom loading bar is on.
         */
        public SpannableString spanTextBottom;

        @Override
        public boolean equals(Object o) {
            if (o instanceof AskAdapterItemBean) {
                return this.requestId == ((AskAdapterItemBean) o).requestId;
            }
            return super.equals(o);
        }
    }

    public void setDisplyBottomLoadingBar(boolean isDisplyBottomLoadingBar) {
        this.isDisplyBottomLoadingBar = isDisplyBottomLoadingBar;
    }

    /**
     * With the footer flag on, the last position is always disabled and any other row is enabled
     * only if its spanTextBottom is null. With the flag off, every position is enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (isDisplyBottomLoadingBar)
            return position == mList.size() - 1 ? false : mList.get(position).spanTextBottom == null;
        else return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void showBadgeNum(final int num, final int moduleId, final int show) {
        if (mList != null) {
            INotificationProvider provider = DBHelper.getInstance().getProvider(INotificationProvider.class);
            provider.getNotificationByModuleId(moduleId);
            for (AskAdapterItemBean askItem : mList) {
                if (askItem.requestInfo != null) {
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the item at index 0 and refreshes. Because it goes at the front, the last-position
     * footer rule in isEnabled is unaffected.
     */
    public void addIndicator(AskAdapterItemBean item) {
        if (mList != null) {
            mList.add(0, item);
            notifyDataSetChanged();
        }
    }
}
