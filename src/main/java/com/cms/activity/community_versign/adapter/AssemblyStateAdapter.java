/*
 * Shows a list of procedures as rows of two kinds: indicator rows, chosen when an item's
 * spanTextTop is non-null, which display only that text, and normal rows. A normal row is either a
 * content row (itemType 0) or a footer row (itemType 1). A content row shows title, number,
 * category, initiator, update time, a state with color and icon, and an avatar; a footer row shows
 * a loading spinner and/or a text. getView inflates a view and stores a StateItemHolder as its
 * tag, and fillView binds a ProcedureInfo to it. The adapter also tracks one selected share
 * position and whether a bottom loading bar takes the last position, which disables that row.
 */
package com.cms.activity.community_versign.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.adapter.ChatLastHistoryTime;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.packet.model.AssemblyState;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.ProcedureUserInfo;

import java.util.List;

public class AssemblyStateAdapter extends BaseAdapter<ProcedureInfo, AssemblyStateAdapter.StateItemHolder> {

    /**
     * One holder type serves both row kinds: indicator views fill only tvTop and tvBottom, and
     * list-item views fill the other fields.
     */
    class StateItemHolder {
        JumpImageView photo_iv;

        TextView ask_title_tv;

        TextView ask_people_tv;

        TextView ask_updatetime_tv;

        TextView ask_steptip_tv;

        TextView ask_num_tv;

        TextView ask_people_tip_tv;

        TextView ask_beRequestUser_tv;

        ProgressBar loading_progressbar;

        TextView loading_text;

        RelativeLayout loading_container;

        RelativeLayout content_container;

        TextView request_notifies_count_tv;

        ImageView ivShareSelect;

        public TextView tvTop, tvBottom;

    }

    private Context context;

    private final int imageViewSize = 75;

    private ImageFetcher imageFetcher;

    /**
     * When true, isEnabled treats the last position as the loading footer and disables it.
     */
    private boolean isDisplyBottomLoadingBar = true;

    /**
     * Invoked when the loading text in a footer row is tapped, for example as a retry after a
     * failed load.
     */
    private OnLoadingBtnClickListener loadingBtnClickListener;

    /**
     * Edge length, read from an integer resource, used for the square state icon drawn beside the
     * title.
     */
    private int work_state_icon_size;

    private String str_time;

    /**
     * getViewTypeCount returns 2, so this value and ITEM_TYPE_NORMAL are the only view types.
     */
    private final int ITEM_TYPE_INDICATE = 0;

    private final int ITEM_TYPE_NORMAL = 1;

    /**
     * Position of the row marked for sharing, or -1 when none is marked; ivShareSelect is visible
     * only on that row.
     */
    private int selectShareItem = -1;

    public AssemblyStateAdapter(FragmentActivity context) {
        super(context);
        init(context);
    }

    private void init(FragmentActivity context) {
        this.context = context;
        str_time = context.getResources().getString(R.string.str_ask_item_time);
        initHead();
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        work_state_icon_size = context.getResources().getInteger(R.integer.work_state_icon_size);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on spanTextTop alone, so an item with spanTextTop set is drawn as an
        // indicator whatever its itemType.
        return mList.get(position).spanTextTop != null ? ITEM_TYPE_INDICATE : ITEM_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void setList(List<ProcedureInfo> list) {
        // Replaces the contents rather than appending to them; a null list empties the adapter.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    @Override
    protected View getView(int position) {

        if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
            return getIndicatorView();
        } else {
            StateItemHolder holder = new StateItemHolder();
            View view = mInflater.inflate(R.layout.fragment_assembly_state_list_item, null);
            holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
            holder.ask_title_tv = (TextView) view.findViewById(R.id.ask_title_tv);
            holder.ask_people_tv = (TextView) view.findViewById(R.id.ask_people_tv);
            holder.ask_updatetime_tv = (TextView) view.findViewById(R.id.ask_updatetime_tv);
            holder.ask_steptip_tv = (TextView) view.findViewById(R.id.ask_steptip_tv);
            holder.ask_num_tv = (TextView) view.findViewById(R.id.ask_num_tv);
            holder.ask_people_tip_tv = (TextView) view.findViewById(R.id.ask_people_tip_tv);
            holder.request_notifies_count_tv = (TextView) view.findViewById(R.id.request_notifies_count_tv);
            holder.ask_beRequestUser_tv = (TextView) view.findViewById(R.id.ask_beRequestUser_tv);
            
            holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
            holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
            // The listener field is read at tap time, so a listener set after the view was built
            // is still used. If none is set, the tap does nothing.
            holder.loading_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadingBtnClickListener != null) {
                        loadingBtnClickListener.onLoadingBtnClick();
                    }
                }
            });
            holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
            holder.loading_container = (RelativeLayout) view.findViewById(R.id.loading_container);
            holder.ivShareSelect = (ImageView) view.findViewById(R.id.ivShareSelect);
            view.setTag(holder);
            return view;
        }
    }

    private View getIndicatorView() {
        View view = mInflater.inflate(R.layout.listview_indicator, null);

        StateItemHolder holder = new StateItemHolder();
        holder.tvTop = (TextView) view.findViewById(R.id.tvTop);
        holder.tvBottom = (TextView) view.findViewById(R.id.tvBottom);

        view.setTag(holder);
        return view;

    }

    @Override
    protected void fillView(StateItemHolder holder, ProcedureInfo item, int position) {

        if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
            fillIndicatorView(holder, item);
        } else {

            if (item.itemType == 0) {
                ProcedureUserInfo beRequestUser = null;
                // Scans every participant and keeps the last one whose role id is "1" as the
                // initiator. If none matches, beRequestUser stays null.
                for (int i = 0; i < item.getProcedureuserList().size(); i++) {
                    if ("1".equals(item.getProcedureuserList().get(i).getUserroleid())) {
                        beRequestUser = item.getProcedureuserList().get(i);
                    }
                }

                holder.content_container.setVisibility(View.VISIBLE);
                holder.loading_container.setVisibility(View.GONE);
                holder.request_notifies_count_tv.setVisibility(View.GONE);

                holder.ask_title_tv.setText(item.getTitle());
                holder.ask_num_tv.setText("编号:" + item.getFormatidstr());
                holder.ask_num_tv.setCompoundDrawables(getClientIcon(3), null, null, null);
                
                // A non-empty type must be a decimal integer, otherwise parseInt throws. A type
                // with no matching subject shows an empty category.
                if (item.getType() != null && item.getType().length() > 0) {
                    SubjectInfoImpl.SubjectType stype = SubjectInfoImpl.getSubjectType(Integer.parseInt(item.getType()));
                    holder.ask_beRequestUser_tv.setText(stype != null ? "类别:" + stype.name : "");
                } else {
                    holder.ask_beRequestUser_tv.setText("");
                }
                
                if (beRequestUser != null) {
                    holder.ask_people_tv.setText("发起人:" + beRequestUser.getUsername());
                } else {
                    holder.ask_people_tv.setText("发起人:    ");
                }
                String timeFormat = ChatLastHistoryTime.getInstance().formatDate(item.getUpdateTime());
                holder.ask_updatetime_tv.setText(timeFormat);

                // The state is stored as a string, so the enum values are turned into decimal
                // strings before comparing.
                if ((AssemblyState.Completed.getValue() + "").equals(item.getState()) || (AssemblyState.DutyCompleted.getValue() + "").equals(item.getState())) {
                    holder.ask_steptip_tv.setTextColor(context.getResources().getColor(R.color.text_finish));
                } else {
                    holder.ask_steptip_tv.setTextColor(context.getResources().getColor(R.color.text_unfinish));
                }
                // The icon is cleared first so that states other than "1", "2" and "3" end up with
                // no icon.
                holder.ask_title_tv.setCompoundDrawables(null, null, null, null);

                if ("1".equals(item.getState())) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.no);
                    drawable.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
                    holder.ask_title_tv.setCompoundDrawables(drawable, null, null, null);
                } else if ("2".equals(item.getState())) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.yes_small);
                    drawable.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
                    holder.ask_title_tv.setCompoundDrawables(drawable, null, null, null);
                } else if ("3".equals(item.getState())) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.task_3);
                    drawable.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
                    holder.ask_title_tv.setCompoundDrawables(drawable, null, null, null);
                }
                // getState must parse as an integer here, or a NumberFormatException is thrown
                // while binding.
                holder.ask_steptip_tv.setText(AssemblyState.getStateName(Integer.parseInt(item.getState())));

                // Without an initiator, the photo view is left as it was.
                if (beRequestUser != null) {
                    Drawable head = getHead(beRequestUser.getSex());
                    holder.photo_iv.setUserId(Integer.parseInt(beRequestUser.getUserid()));
                    // A non-blank avatar name is loaded with ".90.png" appended; a null or blank
                    // one shows the default head chosen by sex.
                    if (beRequestUser.getAvatar() != null && !"".equals(beRequestUser.getAvatar().trim())) {
                        loadUserImageHeader(beRequestUser.getAvatar() + ".90.png", holder.photo_iv, beRequestUser.getSex());
                    } else {
                        holder.photo_iv.setImageDrawable(head);
                    }
                }
            } else if (item.itemType == 1) {
                // Footer row: the content is hidden and the loading area is shown, then refined by
                // loadingState.
                holder.content_container.setVisibility(View.GONE);
                holder.loading_container.setVisibility(View.VISIBLE);
                // loadingState 1 hides the loading area entirely, and -1 shows only the tappable
                // text. Any other value shows both the spinner and the text.
                if (item.loadingState == 1) {
                    holder.loading_container.setVisibility(View.GONE);
                } else if (item.loadingState == -1) {
                    holder.loading_progressbar.setVisibility(View.GONE);
                    holder.loading_text.setVisibility(View.VISIBLE);
                    holder.loading_text.setText(item.loadingText);
                } else {
                    holder.loading_progressbar.setVisibility(View.VISIBLE);
                    holder.loading_text.setVisibility(View.VISIBLE);
                    holder.loading_text.setText(item.loadingText);
                }

            }
            // Applied to content and footer rows alike: only the selected share position shows
            // ivShareSelect, and every other position hides it.
            if (selectShareItem == position) {
                holder.ivShareSelect.setVisibility(View.VISIBLE);
            } else {
                holder.ivShareSelect.setVisibility(View.GONE);
            }
        }
    }

    private void fillIndicatorView(StateItemHolder holder, ProcedureInfo item) {

        // Both lines are emptied and only tvTop receives spanTextTop, so tvBottom always stays
        // blank.
        holder.tvBottom.setText("");
        holder.tvTop.setText("");

        holder.tvTop.append(item.spanTextTop);

    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list view ask isEnabled about each position.
        return false;
    }

    public boolean isDisplyBottomLoadingBar() {
        return isDisplyBottomLoadingBar;
    }

    public void setDisplyBottomLoadingBar(boolean isDisplyBottomLoadingBar) {
        this.isDisplyBottomLoadingBar = isDisplyBottomLoadingBar;
    }

    @Override
    public boolean isEnabled(int position) {
        // With the footer shown, the last position and any item carrying spanTextBottom cannot be
        // clicked; otherwise every position is enabled. For example, with 5 items position 4 is
        // disabled.
        if (isDisplyBottomLoadingBar) {
            if (position == mList.size() - 1) {
                return false;
            }
            else {
                ProcedureInfo i = mList.get(position);
                if (i.spanTextBottom != null){
                    return false;
                }
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Looks up notifications for moduleType through the database helper, then redraws all rows.
     */
    public void showBadgeNum(final int badgeNum, int moduleType, int type) {
        if (mList != null) {
            INotificationProvider provider = DBHelper.getInstance().getProvider(INotificationProvider.class);
            provider.getNotificationByModuleId(moduleType);

            notifyDataSetChanged();
        }
    }

    public void addIndicator(ProcedureInfo item) {
        if (mList != null) {
            // Inserted at position 0 so the indicator heads the list.
            mList.add(0, item);
            notifyDataSetChanged();
        }
    }

    public void addNewNotification(int moduleId) {
        if (mList != null) {
            mList.size();
        }
        notifyDataSetChanged();
    }

    public void setNewNotification(int position, int moduleId) {
        notifyDataSetChanged();
    }

    /** 所有加载错误请求重试的回调接口. */
    public static interface OnLoadingBtnClickListener {

        void onLoadingBtnClick();
    }

    public void selectShareItem(int position) {
        // Redraws only when the selection actually changes; passing -1 clears it.
        if (selectShareItem != position) {
            selectShareItem = position;
            notifyDataSetChanged();
        }
    }

    public ProcedureInfo getSelectShareItem() {
        // Returns null when nothing is selected. Otherwise the stored position must still be
        // within the list, or get throws.
        if (mList == null || selectShareItem == -1) {
            return null;
        }
        return mList.get(selectShareItem);

    }

}
