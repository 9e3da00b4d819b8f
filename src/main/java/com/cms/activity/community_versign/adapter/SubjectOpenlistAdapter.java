/*
 * Shows subject entries with the initiator photo, title, number, column name and creation time,
 * followed by a load-more row. getView inflates a row, stores its StateItemHolder in the tag and
 * makes the loading text call loadingBtnClickListener. fillView then binds an AskAdapterItemBean
 * according to its itemType. Which rows are clickable depends on isDisplyBottomLoadingBar: while
 * it is true, the last row and any row with spanTextBottom set are disabled. AskAdapterItemBean
 * equality depends only on requestId, so list lookups that use equals match beans by that id.
 */
package com.cms.activity.community_versign.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SubjectOpenlistAdapter extends BaseAdapter<SubjectOpenlistAdapter.AskAdapterItemBean, SubjectOpenlistAdapter.StateItemHolder> {
    private Context context;
    private MainType mainType;
    private ImageFetcher imageFetcher;
    private final int imageViewSize = 75;
    /**
     * Taken from XmppManager once, when the adapter is constructed.
     */
    private int IUserId = XmppManager.getInstance().getUserId();
    private OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * True by default, and isEnabled then treats the last row as the load-more bar.
     */
    private boolean isDisplyBottomLoadingBar = true;// 是否显示底部加载更多的bar
    private final int ITEM_TYPE_NORMAL = 1;// 普通数据

    public SubjectOpenlistAdapter(FragmentActivity context) {
        super(context);
        init(context);
    }

    /**
     * Called once from the constructor, after super(context) has run.
     */
    private void init(FragmentActivity context) {
        this.context = context;
        initHead();
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        mainType = MainType.getObj();
    }

    /**
     * Every row reports view type 1. Android requires this value to stay below getViewTypeCount,
     * which is 2, so content and footer rows share one type.
     */
    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Refills mList in place and does not notify, so notifyDataSetChanged has to follow.
     */
    @Override
    public void setList(List<AskAdapterItemBean> list) {
        mList.clear();
        mList.addAll(list);
    }

    public OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }


    @Override
    protected View getView(int position) {
        StateItemHolder holder = new StateItemHolder();
        View view = mInflater.inflate(R.layout.fragment_subject_open_list_item, null);
        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.ask_title_tv = (TextView) view.findViewById(R.id.ask_title_tv);
        holder.ask_updatetime_tv = (TextView) view.findViewById(R.id.ask_updatetime_tv);
        holder.ask_num_tv = (TextView) view.findViewById(R.id.ask_num_tv);
        holder.ask_people_tv = (TextView) view.findViewById(R.id.ask_people_tv);
        holder.request_notifies_count_tv = (TextView) view.findViewById(R.id.request_notifies_count_tv);
        holder.module_tv = (TextView) view.findViewById(R.id.module_tv);
        holder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);
        // Only the loading text triggers the load-more callback, not the whole loading container;
        // with no listener set a tap does nothing.
        holder.loading_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null)
                    loadingBtnClickListener.onLoadingBtnClick();
            }

        });
        holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
        holder.loading_container = (RelativeLayout) view.findViewById(R.id.loading_container);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(StateItemHolder holder, AskAdapterItemBean info, int position) {
        // Request row: the number, column and initiator are shown after fixed labels, so a null
        // value prints as null after its label.
        if (info.itemType == 0) {// 请求类型
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // The badge is always hidden on these rows, and nothing in this method shows it.
            holder.request_notifies_count_tv.setVisibility(View.GONE);
            holder.ask_title_tv.setText(info.title);
            holder.ask_num_tv.setText("编号:" + info.requestIdChar);
            holder.module_tv.setText("栏目:" + info.modulename);
            holder.ask_people_tv.setText("发起人:" + info.createusername);
            holder.ask_updatetime_tv.setText(info.createtime);
            // The placeholder follows the bean's sex. A blank avatar keeps the placeholder, and
            // any other value has .90.png appended, so user1 loads user1.90.png.
            Drawable head = getHead(info.sex);
            holder.photo_iv.setUserId(info.createuserid);
            if (info.avatar == null || info.avatar.trim().length() == 0)
                holder.photo_iv.setImageDrawable(head);
            else {
                loadUserImageHeader(info.avatar + ".90.png", holder.photo_iv, info.sex);
            }
        } else if (info.itemType == 1) {// 加载更多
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
     * Turning this off makes isEnabled return true for every row, the last one included.
     */
    public void setDisplyBottomLoadingBar(boolean isDisplyBottomLoadingBar) {
        this.isDisplyBottomLoadingBar = isDisplyBottomLoadingBar;
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Example with five rows and the bar on: position 4 is disabled as the footer, and
        // positions 0 to 3 are enabled only while spanTextBottom is null. With the bar off every
        // position is enabled.
        if (isDisplyBottomLoadingBar) {
            if (position == (mList.size() - 1)) {// 分页 加载条目不能点击
                return false;
            } else {
                return mList.get(position).spanTextBottom == null;
            }
        }
        return true;
    }

    /**
     * Callback fired when the loading text is tapped.
     */
    public interface OnLoadingBtnClickListener {
        void onLoadingBtnClick();
    }

    /**
     * Row data: itemType 0 is a request row and 1 is the load-more row. loadingState and
     * loadingText apply only to the load-more row.
     */
    public static class AskAdapterItemBean implements Serializable {
        private static final long serialVersionUID = 1L;

        public int loadingState;
        public String loadingText;
        public int itemType; // 用来区分数据 类型
        public CharSequence title; // 主题
        public CharSequence requestIdChar; // 申请编号大字符串
        public SpannableString spanTextBottom;

        public String modulename;
        public int moduleid;// 申请所属栏目id
        public int createuserid;// 创建人id
        public String avatar;// 创建人头像
        public String createusername;// 创建人姓名
        public int id;// 申请编号小数字
        public String createtime;
        public String finishdate;// 办结时间
        public long requestId;
        public String content;
        public int sex;
        public SubjectInfoImpl requestInfo;
        public HashMap<Integer, List<SubjectUserInfoImpl>> users;

        /**
         * Two beans are equal when their requestId values match, for example both 42, whatever
         * their other fields hold. Any other object falls back to the inherited identity check.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof AskAdapterItemBean)
                return this.requestId == ((AskAdapterItemBean) o).requestId;
            return super.equals(o);
        }
    }

    /**
     * Child views of one row, found once in getView and filled on each fillView call.
     */
    class StateItemHolder {
        JumpImageView photo_iv;
        TextView ask_title_tv;
        TextView ask_updatetime_tv;
        TextView ask_num_tv;
        TextView ask_people_tv;
        TextView request_notifies_count_tv;
        TextView module_tv;// 申请所属栏目
        TextView loading_text;
        ProgressBar loading_progressbar;
        RelativeLayout content_container;
        RelativeLayout loading_container;
    }
}
