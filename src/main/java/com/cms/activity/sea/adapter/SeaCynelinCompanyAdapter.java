/*
 * Adapts a list of GetCompanyInfo items into three kinds of row, chosen by each item's own
 * viewType field: a search box, a loading footer and a company row. getView inflates the layout
 * for the row's type and stores a holder in the view's tag. fillView then branches on the same
 * type to bind the data. Company rows combine the item's expiry, active and apply-state fields
 * with the adapter's checked root id and its self-list flag to pick label prefixes, colors, logo
 * and action button. Clicks on the logo, the button and the loading footer go to listeners the
 * caller sets.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SeaCynelinCompanyAdapter extends BaseAdapter<GetCompanyInfo, SeaCynelinCompanyAdapter.ItemHolder> {
    /**
     * Items must carry one of these values in viewType. They double as ListView view type ids, so
     * they must stay within 0 to getViewTypeCount() - 1.
     */
    public static final int ITEM_NORMAL = 0;
    public static final int ITEM_SEARCH = 1;
    public static final int ITEM_LOADING = 2;
    /**
     * Holds a company root id, not a list position, because fillView compares it with getRootid().
     * The default -1 highlights no row unless some company's root id is -1.
     */
    private int checkedItem = -1;
    /**
     * When true (the default), companies already joined (seaapplytype 1) show no button; when
     * false they show a disabled joined label.
     */
    private boolean isSelfCompanyList = true;
    private OnEnterButtonClickListener onEnterButtonClickListener;
    private OnStateButtonClickListener onStateButtonClickListener;

    public void setSelfCompanyList(boolean isSelfCompanyList) {
        this.isSelfCompanyList = isSelfCompanyList;
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Logo loading falls back to the blue company icon when the URL is empty or the load fails,
     * and caches images in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.enter_company_blue)
            .showImageOnFail(R.drawable.enter_company_blue).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).build();

    public SeaCynelinCompanyAdapter(Context context) {
        super(context);
    }

    public void setOnEnterButtonClickListener(OnEnterButtonClickListener onEnterButtonClickListener) {
        this.onEnterButtonClickListener = onEnterButtonClickListener;
    }

    public void setOnStateButtonClickListener(OnStateButtonClickListener onStateButtonClickListener) {
        this.onStateButtonClickListener = onStateButtonClickListener;
    }

    public interface OnEnterButtonClickListener {
        void onIvClick(int position, GetCompanyInfo cinfo);
    }

    public interface OnStateButtonClickListener {
        void onClick(int position, GetCompanyInfo cinfo);
    }

    public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

    /**
     * Takes a root id; rows only change their highlight when fillView binds them again, since it
     * reads this value there.
     */
    public void setCheckedItem(int item) {
        checkedItem = item;
    }

    @Override
    protected View getView(int position) {
        // A new holder is made for each inflated view. Only the fields for this row type are set
        // and the rest stay null, so fillView must branch on the same type before using them.
        ItemHolder itemHolder = new ItemHolder();
        View convertView = null;
        int type = this.getItemViewType(position);

        switch (type) {
            case ITEM_NORMAL:
                convertView = mInflater.inflate(R.layout.fragment_sea_company_top_item, null);
                itemHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                itemHolder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
                itemHolder.company_iv = (ImageView) convertView.findViewById(R.id.company_iv);
                itemHolder.simply_name_tv = (TextView) convertView.findViewById(R.id.simply_name_tv);

                itemHolder.org_code_tv = (TextView) convertView.findViewById(R.id.org_code_tv);
                itemHolder.ivMsgCount = (TextView) convertView.findViewById(R.id.ivMsgCount);
                itemHolder.enter_tv = (Button) convertView.findViewById(R.id.enter_tv);
                break;
            case ITEM_SEARCH:
                convertView = mInflater.inflate(R.layout.sea_phonebook_seach_box_item, null);
                itemHolder.search_rl = (RelativeLayout) convertView.findViewById(R.id.search_rl);
                itemHolder.searchTv = (TextView) convertView.findViewById(R.id.searchTv);
                break;
            case ITEM_LOADING:
                convertView = mInflater.inflate(R.layout.list_item_more, null);
                convertView.setVisibility(View.VISIBLE);
                itemHolder.loading_container = convertView.findViewById(R.id.loading_container);
                // The loading listener is read at click time, so setting it after the footer is
                // built still takes effect; with none set the click does nothing.
                itemHolder.loading_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (loadingBtnClickListener != null) {
                            loadingBtnClickListener.onLoadingBtnClick();
                        }
                    }
                });

                itemHolder.loading_progressbar = convertView.findViewById(R.id.loading_progressbar);
                itemHolder.loading_text = (TextView) convertView.findViewById(R.id.loading_text);
                break;
        }

        itemHolder.rootView = convertView;
        // Keeps the holder with its view so the child views found above travel with it.
        convertView.setTag(itemHolder);
        return convertView;
    }

    @Override
    protected void fillView(ItemHolder itemHolder, final GetCompanyInfo info, final int position) {

        int itemType = getItemViewType(position);
        if (itemType == ITEM_SEARCH) {
            itemHolder.searchTv.setHint("企业简称/组织号");
        } else if (itemType == ITEM_LOADING) {
            // loadingState 1 hides the whole footer, -1 shows the text without the spinner, and
            // any other value shows both spinner and text.
            if (info.loadingState == 1) {
                itemHolder.loading_container.setVisibility(View.GONE);
            } else if (info.loadingState == -1) {
                itemHolder.loading_progressbar.setVisibility(View.GONE);
                itemHolder.loading_text.setVisibility(View.VISIBLE);
                itemHolder.loading_text.setText(info.loadingText);
            } else {
                itemHolder.loading_progressbar.setVisibility(View.VISIBLE);
                itemHolder.loading_text.setVisibility(View.VISIBLE);
                itemHolder.loading_text.setText(info.loadingText);
            }
        } else {
            String content = info.getCompanyname();
            Drawable manager = mContext.getResources().getDrawable(R.drawable.company_admin);
            Drawable managerHolder = mContext.getResources().getDrawable(R.drawable.company_admin_holder);
            // Expired companies (expiredtime 1) get the authorization-expired prefix and no unread
            // badge. Otherwise the pending-review prefix is added only when the company is
            // inactive and its apply state is 2.
            if (info.getExpiredtime() == 1) {
                itemHolder.ivMsgCount.setVisibility(View.GONE);
                itemHolder.name_tv.setText("(授权已过期)" + content);
            } else {
                if (1 == info.getActive()) {
                    itemHolder.name_tv.setText(content);
                } else {
                    // 判断申请状态
                    if (info.seaapplytype == 2) {
                        itemHolder.name_tv.setText("(待审核)" + content);
                    } else {
                        itemHolder.name_tv.setText(content);
                    }
                }
                // The badge caps its count: 42 shows "42", 150 shows "99+", and 0 hides it.
                if (info.msgCount != 0) {
                    itemHolder.ivMsgCount.setVisibility(View.VISIBLE);
                    if (info.msgCount > 99) {
                        itemHolder.ivMsgCount.setText("99+");
                    } else {
                        itemHolder.ivMsgCount.setText(info.msgCount + "");
                    }
                } else {
                    itemHolder.ivMsgCount.setVisibility(View.GONE);
                }
            }
            // Builds the subtitle from short name and organization number. For example, ABC and
            // 123 give "简称:ABC,组织号:123"; a missing short name leaves a leading comma, and both
            // missing give an empty subtitle.
            StringBuffer sb = new StringBuffer();
            if (!Util.isNullOrEmpty(info.getSmallname())) {
                sb.append("简称:" + info.getSmallname());
            }
            if (!Util.isNullOrEmpty(info.getCompanyno())) {
                sb.append(",组织号:" + info.getCompanyno());
            }
            itemHolder.simply_name_tv.setText(sb.toString());
            // The right-hand icon on the name shows the admin drawable when the signed-in user id
            // equals the company's admin id, and the placeholder drawable otherwise.
            if (info.getAdmin() == XmppManager.getInstance().getUserId()) {
                itemHolder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null
                        , null, manager, null);
            } else {
                itemHolder.name_tv.setCompoundDrawablesWithIntrinsicBounds(null
                        , null, managerHolder, null);
            }
            // The row layout must keep name_tv directly inside a LinearLayout, or this cast
            // throws.
            LinearLayout parent = (LinearLayout) itemHolder.name_tv.getParent();
            // 设置当前选中的企业的背景
            if (checkedItem == info.getRootid()) {
                itemHolder.name_tv.setTextColor(Color.parseColor("#0A80BE"));
                itemHolder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.abc_text_gray_color3));
                parent.setBackgroundColor(mContext.getResources().getColor(R.color.abc_text_gray_color3));
                itemHolder.name_tv.setTextColor(mContext.getResources().getColor(R.color.abc_text_black_color2));
            } else {
                // Both branches set both backgrounds and the text color, so a row never keeps
                // colors from an earlier binding.
                itemHolder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                parent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                if (info.getExpiredtime() == 1) {
                    itemHolder.name_tv.setTextColor(mContext.getResources().getColor(R.color.abc_text_black_color5));
                } else {
                    itemHolder.name_tv.setTextColor(mContext.getResources().getColor(R.color.abc_text_black_color2));
                }
            }
            // Resets to the default icon first. The fixed banner path shows the blue icon only for
            // unexpired companies, so expired ones keep the default.
            itemHolder.company_iv.setImageResource(R.drawable.enter_company_default);
            if (("/images/logo/banner.png").equals(info.getBannerimg())) {
                if (info.getExpiredtime() != 1) {
                    itemHolder.company_iv.setImageResource(R.drawable.enter_company_blue);

                }

            } else {
                // Any other banner path is joined to HTTP_BASE to form the URL loaded with the
                // options above.
                String url = ImageFetcherFectory.HTTP_BASE + info.getBannerimg();
                imageLoader.displayImage(url, itemHolder.company_iv, options);

            }


            itemHolder.enter_tv.setVisibility(View.GONE);

            //组织圈被过期，不显示进入组织界面
            if (!isSelfCompanyList && info.seaapplytype != 1 && info.getExpiredtime() != 1) {
                itemHolder.enter_tv.setVisibility(View.VISIBLE);
            }
            itemHolder.enter_tv.setTextColor(mContext.getResources().getColor(R.color.white));
            itemHolder.enter_tv.setText("进入组织");
            itemHolder.enter_tv.setEnabled(true);
            // The apply state below decides the button's final state. Values other than 1 to 4,
            // and state 1 in the self list, leave it hidden.
            itemHolder.enter_tv.setVisibility(View.GONE);
            // 判断申请状态
            if (info.seaapplytype == 1) {

                if (!isSelfCompanyList) {
                    itemHolder.enter_tv.setVisibility(View.VISIBLE);
                    // Drops the button background so the joined label reads as plain text.
                    itemHolder.enter_tv.setBackgroundResource(0);
                    itemHolder.enter_tv.setTextColor(mContext.getResources().getColor(R.color.subtitle));
                    itemHolder.enter_tv.setText("已加入");
                    itemHolder.enter_tv.setEnabled(false);

                }

            } else if (info.seaapplytype == 2) {
                itemHolder.enter_tv.setVisibility(View.VISIBLE);
                itemHolder.enter_tv.setEnabled(false);
                itemHolder.enter_tv.setText("申请中");
            } else if (info.seaapplytype == 3) {
                // State 3 is the only one that leaves the button enabled, showing "apply to join"
                // with the selector background. It is hidden when authorization has expired.
                itemHolder.enter_tv.setVisibility(View.VISIBLE);
                itemHolder.enter_tv.setBackgroundResource(R.drawable.button_selector);


                itemHolder.enter_tv.setText("申请加入");
                // 授权过期不显示申请加入
                if (info.getExpiredtime() == 1) {
                    itemHolder.enter_tv.setVisibility(View.GONE);
                }
            } else if (info.seaapplytype == 4) {
                itemHolder.enter_tv.setVisibility(View.GONE);
            }
            // Both handlers capture this binding's position and item and are set again on every
            // bind, so they report the row's current company. A null listener makes the click a
            // no-op.
            itemHolder.company_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEnterButtonClickListener != null) {
                        onEnterButtonClickListener.onIvClick(position, info);
                    }
                }
            });
            itemHolder.enter_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onStateButtonClickListener != null) {
                        onStateButtonClickListener.onClick(position, info);
                    }
                }
            });

        }

    }

    @Override
    public int getViewTypeCount() {
        // Must match the three row types above, because ListView requires each getItemViewType
        // result to be below this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the item itself, so search and loading rows must also be
        // GetCompanyInfo entries carrying the matching viewType.
        GetCompanyInfo event = getItem(position);
        return event.viewType;
    }


    /**
     * Caches the child views of one row; which fields are filled depends on the row type getView
     * inflated.
     */
    class ItemHolder {
        View rootView;
        TextView name_tv, simply_name_tv, org_code_tv, ivMsgCount;
        ImageView ivCheck, company_iv;
        Button enter_tv;
        RelativeLayout search_rl;
        TextView searchTv;

        public TextView loading_text;
        public View loading_container;
        public View loading_progressbar;
    }
}
