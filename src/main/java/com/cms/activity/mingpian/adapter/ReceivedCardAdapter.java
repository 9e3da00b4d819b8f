/*
 * Binds CardReceivedInfo items to rows of a received-card list and keeps a checkbox selection over
 * them. getView inflates a row and stores its child views in a TaskHolder tag, and fillView fills
 * that holder from one item, either as a loading row (itemType 1) or as a card row. The selection
 * lives in sels, keyed by rowid. Row checkboxes change it through sel, selAll sets or clears it in
 * bulk, and getSels and hasSel read it. Both sel and selAll call notifyDataSetChanged so the
 * checkboxes are redrawn from sels.
 */
package com.cms.activity.mingpian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.mingpian.DialogRejectInfo;
import com.cms.activity.mingpian.ShareDialog;
import com.cms.activity.mingpian.TwoCodeActivity;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.CardReceivedInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReceivedCardAdapter extends BaseAdapter<CardReceivedInfo, ReceivedCardAdapter.TaskHolder>{
    private final int mUserId;
    private final ImageFetcher mImageFetcher;
    private final List<Integer> mSectionIndices = new ArrayList<Integer>();
    private final List<Character> mSectionLetters = new ArrayList<Character>();
    private boolean isshowcheckedbox;
    private OnCheckboxSelectedListener onCheckboxSelectedListener;
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * Selected items keyed by rowid, so two items that share a rowid count as one selection;
     * fillView reads this map to decide whether each row's box is checked.
     */
    private HashMap<Integer, CardReceivedInfo> sels = new HashMap<Integer, CardReceivedInfo>();
    private Context context;

    public ReceivedCardAdapter(FragmentActivity context,  int userId) {
        super(context);
        mUserId = userId;
        mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        // Kept as the FragmentActivity passed in; fillView casts it back to FragmentActivity to
        // show the reject dialog, and the constructor's parameter type guarantees that cast holds.
        this.context=context;
    }

    public void clearIndex() {
        mSectionIndices.clear();
        mSectionLetters.clear();
    }

    OnItemClickedListener onItemClickedListener;

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Toggles one item: an absent rowid is added and a present one is removed, so calling this
     * twice with the same rowid leaves it unselected. It then redraws the rows and, if a listener
     * is set, reports the change; the listener gets no arguments and must call hasSel or getSels
     * itself.
     */
    public void sel(CardReceivedInfo sel) {
        CardReceivedInfo info = sels.get(sel.rowid);
        if (info == null) {
            sels.put(sel.rowid, sel);
        } else {
            sels.remove(sel.rowid);
        }
        notifyDataSetChanged();
        if (onCheckboxSelectedListener != null) {
            onCheckboxSelectedListener.onSelected();
        }
    }

    public boolean hasSel() {
        return sels.size() > 0;
    }

    /**
     * false clears every selection. true adds every row from getList() but the loading row,
     * including rejected rows whose checkbox is disabled, and keeps earlier selections. This method never
     * calls onCheckboxSelectedListener.
     */
    public void selAll(boolean ischecked) {
        if (ischecked == false) {
            sels.clear();
        } else {
            List<CardReceivedInfo> infos = getList();
            for (CardReceivedInfo info:infos) {
                if (info.itemType == 1) continue;
                // A later item with the same rowid replaces the earlier one in sels.
                sels.put(info.rowid, info);
            }
        }
        notifyDataSetChanged();
    }

    public void setIsshowcheckedbox(boolean isshowcheckedbox) {
        // The redraw is needed because fillView reads this flag on each bind to decide whether
        // checkboxes are visible.
        this.isshowcheckedbox = isshowcheckedbox;
        this.notifyDataSetChanged();
    }

    public boolean isshowcheckedbox() {
        return this.isshowcheckedbox;
    }

    /**
     * Builds a new list on each call, so changing the returned list does not change sels; its
     * order follows HashMap iteration over rowids, not the displayed order.
     */
    public List<CardReceivedInfo> getSels() {
        List<CardReceivedInfo> infos = new ArrayList<CardReceivedInfo>();
        Set<Integer> keys = sels.keySet();
        Iterator<Integer> it = keys.iterator();
        while (it.hasNext()) {
            Integer i = it.next();
            CardReceivedInfo info = sels.get(i);
            infos.add(sels.get(i));
        }
        return infos;
    }

    public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when rows are inserted or removed above
        // a row.
        return position;
    }

    public void addAll(List<CardReceivedInfo> newList) {
        super.addAll(newList);
    }

    @Override
    public void setList(List<CardReceivedInfo> newList){
        super.setList(newList);
    }

    @Override
    protected View getView(int position) {
        // Inflated without a parent; the holder is attached as the view's tag so fillView can work
        // on the same child views.
        View view = mInflater.inflate(R.layout.fragment_receivedcard_item, null);
        TaskHolder holder = new TaskHolder();

        holder.loading_container = view.findViewById(R.id.loading_container);
        // The click is forwarded to whatever loadingBtnClickListener is set at click time, so a
        // listener set after the row was built still receives it; with none set the click does
        // nothing.
        holder.loading_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        holder.loading_progressbar = view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);


        holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
        holder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);

            holder.state_tv= (TextView) view.findViewById(R.id.state_tv);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        holder.duty_tv= (TextView) view.findViewById(R.id.duty_tv);
        holder.info_tv = (TextView) view.findViewById(R.id.info_tv);
        holder.twocode_iv= (ImageView) view.findViewById(R.id.twocode_iv);
        holder.zhuangfa_iv= (ImageView) view.findViewById(R.id.zhuangfa_iv);
        holder.mycard_tip_tv= (TextView) view.findViewById(R.id.mycard_tip_tv);
        holder.mycard_right_rl= (LinearLayout) view.findViewById(R.id.mycard_right_rl);
        holder.divider_line_v=  view.findViewById(R.id.divider_line_v);
        holder.indicate_iv= (ImageView) view.findViewById(R.id.indicate_iv);
        holder.indicate_tv= (TextView) view.findViewById(R.id.indicate_tv);
        holder.playicon_iv= (ImageView) view.findViewById(R.id.playicon_iv);
        holder.reject_iv= (ImageView) view.findViewById(R.id.reject_iv);
        holder.state_rl= (RelativeLayout) view.findViewById(R.id.state_rl);
        holder.state_tip_tv= (TextView) view.findViewById(R.id.state_tip_tv);
        holder.sel_cb = (CheckBox) view.findViewById(R.id.sel_cb);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(TaskHolder holder, final CardReceivedInfo item, int position) {
        // itemType 1 is the loading row: card content is hidden and loadingState picks what shows.
        // 1 hides the whole loading container, -1 shows loadingText without the spinner, and any
        // other value shows both spinner and text.
        if (item.itemType == 1) {
            holder.mycard_tip_tv.setVisibility(View.GONE);
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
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

        } else {
            // These defaults are set before the itemType 2 branch overrides them, so the visible
            // layout depends only on the current item.
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);

            holder.mycard_tip_tv.setVisibility(View.GONE);
            holder.mycard_right_rl.setVisibility(View.GONE);
            holder.name_tv.setPadding(0,0,0,0);
            holder.state_tv.setVisibility(View.VISIBLE);
            holder.info_tv.setVisibility(View.VISIBLE);

            // itemType 2 rows hide the indicator, state and info texts, pad the name down by 10dp
            // and show mycard_tip_tv and mycard_right_rl. The two images there either start
            // TwoCodeActivity with the item under the extra "receivedInfo" or show a ShareDialog
            // for the item.
            if(item.itemType==2){
                holder.indicate_iv.setVisibility(View.GONE);
                holder.indicate_tv.setVisibility(View.GONE);
                holder.state_tv.setVisibility(View.GONE);
                holder.name_tv.setPadding(0, Util.dp2Pixel(mContext,10.0F),0,0);

                holder.mycard_tip_tv.setVisibility(View.VISIBLE);
                holder.mycard_right_rl.setVisibility(View.VISIBLE);
                holder.info_tv.setVisibility(View.GONE);
                holder.twocode_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i=new Intent(mContext,TwoCodeActivity.class);
                        i.putExtra("receivedInfo",item);
                        mContext.startActivity(i);
                    }
                });
                holder.zhuangfa_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareDialog dialog=new ShareDialog(mContext,item);
                        dialog.show();
                    }
                });
            } else {
                holder.indicate_iv.setVisibility(View.VISIBLE);
                holder.indicate_tv.setVisibility(View.VISIBLE);
            }
            // The placeholder is set first, and the image source is chosen in the order cardvideo,
            // cardfront, cardbehind. A non-empty cardvideo value v loads v + ".png" and shows the
            // play icon; when all three are empty, cardbehind is still passed to loadImage.
            holder.photo_iv.setImageResource(R.drawable.mingpian_weishangchuan_icon);
            holder.playicon_iv.setVisibility(View.GONE);
            if (!Util.isNullOrEmpty(item.cardvideo) ) {
                holder.playicon_iv.setVisibility(View.VISIBLE);
                loadImage(item.cardvideo + ".png", holder.photo_iv,R.drawable.mingpian_weishangchuan_icon);
            } else  if (!Util.isNullOrEmpty(item.cardfront) ) {
                loadImage(item.cardfront,holder.photo_iv,R.drawable.mingpian_weishangchuan_icon);
            } else  {
                loadImage(item.cardbehind,holder.photo_iv,R.drawable.mingpian_weishangchuan_icon);
            }
            // Resource id 0 clears any image on the indicator.
            holder.indicate_iv.setImageResource(0);

            // Types 1, 2 and 3 each set their own label; any other type sets no text on
            // indicate_tv.
            if (item.type == 1) {
                holder.indicate_tv.setText("他递交给我的");
            } else if (item.type == 2) {
                holder.indicate_tv.setText("我索取的");
            } else if (item.type == 3) {
                holder.indicate_tv.setText("我收藏的");
            }

            // 如果是拒绝，点击状态区域显示拒绝理由
            holder.reject_iv.setVisibility(View.GONE);
            holder.state_tip_tv.setVisibility(View.GONE);
            holder.state_rl.setOnClickListener(null);
            // Only state 2 rows get the tip text and a click handler that shows item.reason in
            // DialogRejectInfo, whose submit callback does nothing. reject_iv stays hidden for
            // every row in this adapter.
            if (item.state==2){
                holder.state_tip_tv.setVisibility(View.VISIBLE);
                holder.state_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogRejectInfo.getInstance("拒绝理由",item.reason,new DialogRejectInfo.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick(String text, boolean auth) {

                            }
                        }).show(((FragmentActivity)context).getSupportFragmentManager(),"tag");

                    }
                });
            }

            holder.state_tv.setText(item.getStateName());
            // getStateColor must return a string that Color.parseColor accepts, such as #RRGGBB;
            // otherwise parseColor throws IllegalArgumentException during binding.
            holder.state_tv.setTextColor(Color.parseColor(item.getStateColor()));
            holder.name_tv.setText(item.realname);
            holder.duty_tv.setText(item.title);
            holder.info_tv.setText(item.unitname);

            // The checkbox stays hidden unless isshowcheckedbox is set. In checkbox mode, state 2
            // rows get INVISIBLE rather than GONE and are disabled, so they keep their layout
            // space but take no clicks.
            holder.sel_cb.setVisibility(View.GONE);
            if (isshowcheckedbox) {
                if (item.state != 2) {
                    holder.sel_cb.setVisibility(View.VISIBLE);
                    holder.sel_cb.setEnabled(true);
                } else {
                    holder.sel_cb.setVisibility(View.INVISIBLE);
                    holder.sel_cb.setEnabled(false);
                }
            }
            // The checked state is recomputed from sels on every bind rather than kept on the
            // widget.
            holder.sel_cb.setChecked(false);
            if (sels.containsKey(item.rowid)) {
                holder.sel_cb.setChecked(true);
            }
            // The click toggles selection through sel instead of reading isChecked, and sel's
            // redraw then sets the box from sels.
            holder.sel_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sel(item);
                }
            });
        }
    }

    /**
     * Notified by sel after each single-row toggle.
     */
    public interface OnCheckboxSelectedListener{
        public void onSelected();
    }

    /**
     * Receives the clicked item with its position and id; SendCardAdapter stores this same type.
     */
    public interface OnItemClickedListener{
        void onItemClick(CardReceivedInfo item, int position, long id);
    }

    /**
     * Child views looked up once in getView and then written by fillView when an item is bound.
     */
    class TaskHolder {
        // loading
        public View loading_container, loading_progressbar;
        public TextView loading_text;
        // content
        public RelativeLayout content_container;
        public ImageView photo_iv;

        public TextView state_tv,name_tv,duty_tv,info_tv;
        public ImageView twocode_iv,zhuangfa_iv;
        public TextView mycard_tip_tv;
        LinearLayout mycard_right_rl;
        View divider_line_v;
        ImageView indicate_iv;
        TextView indicate_tv;
        ImageView playicon_iv;
        ImageView reject_iv;
        RelativeLayout state_rl;
        TextView state_tip_tv;
        public CheckBox sel_cb;
    }
}
