/*
 * Shows a list that mixes two row layouts. Scoring rows show whether a step adds or deducts
 * points, the step text and its value; tip rows show one line of text. Each row's itemType is also
 * its view type, so getView inflates the matching layout and fills only that layout's holder
 * fields, and fillView branches on the same value. Tip rows are disabled.
 */
package com.cms.activity.efficiency.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;

public class JifenDefenAdapter extends BaseAdapter<JifenDefenAdapter.JifenDefenBean, JifenDefenAdapter.ItemHolder> {

    public final static int TYPE_ITEM = 0;
    public final static int TYPE_TIP = 1;

    private Context context;
    /**
     * ListView requires every getItemViewType result to lie between 0 and this count minus 1, so
     * itemType must be TYPE_ITEM or TYPE_TIP.
     */
    private int viewTypeCount = 2;

    public JifenDefenAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        // Only the holder fields of the chosen layout are set here, and fillView reads only the
        // fields that belong to the same itemType.
        int viewtype = getItemViewType(position);
        View view;
        if (viewtype == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.efficiency_jifendefen_item, null);
            holder.addjian_tv_tip = (TextView) view.findViewById(R.id.addjian_tv_tip);
            holder.oper_tv = (TextView) view.findViewById(R.id.oper_tv);
            holder.fen_tv = (TextView) view.findViewById(R.id.fen_tv);
        } else {
            view = mInflater.inflate(R.layout.efficiency_textview_item, null);
            holder.tip_tv = (TextView) view.findViewById(R.id.tip_tv);
        }
        view.setTag(holder);
        return view;
    }


    @Override
    protected void fillView(ItemHolder holder, JifenDefenBean info, int position) {
        if (info.itemType == TYPE_TIP) {
            holder.tip_tv.setText(info.tip);
        } else {
            Drawable d;
            // type 1 gets the plus icon and the scoring label; every other type gets the minus
            // icon and the deduction label, placed at the left of the text.
            if (info.type == 1) {
                d = context.getResources().getDrawable(R.drawable.efficiency_jia_icon);
                holder.addjian_tv_tip.setText("得分节点分值");
                holder.addjian_tv_tip.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            } else {
                d = context.getResources().getDrawable(R.drawable.efficiency_jian_icon);
                holder.addjian_tv_tip.setText("扣分节点分值");
                holder.addjian_tv_tip.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
            holder.oper_tv.setText(info.oper);
            // A score of 10 shows "10分"; the concatenation also keeps the int from being taken by
            // setText as a string resource id.
            holder.fen_tv.setText(info.score + "分");
        }

    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        JifenDefenBean info = getItem(position);
        return info.itemType;
    }


    @Override
    public boolean isEnabled(int position) {
        return mList.get(position).itemType != TYPE_TIP;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public static class JifenDefenBean {
        public int itemType;
        public String tip;
        public int type;//1 得分节点，其他为扣分节点
        public String oper;
        public int score;
    }

    class ItemHolder {

        TextView addjian_tv_tip;
        TextView tip_tv;

        TextView fen_tv;
        TextView oper_tv;
    }
}
