/*
 * Supplies list rows for CorpSpaceEnterrpiseInfo items. getView inflates a row and tags it with an
 * ItemHolder. fillView writes the enterprise name and industry text and sets the logo. A non-empty
 * logo is loaded through one ImageFetcher per adapter, and a single preloaded default drawable
 * serves both while loading and when the item has no logo.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SelectUserSpaceEnterrpisesAdapter extends BaseAdapter<CorpSpaceEnterrpiseInfo, SelectUserSpaceEnterrpisesAdapter.ItemHolder> {
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String keyword;
    private final ImageFetcher imageFetcher;
    private Drawable defaultNull;
    private TextForTextToImage textForTextToImage;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The fetcher and the default drawable are built once here and shared by every row, so
     * fillView never reloads the fallback resource.
     */
    public SelectUserSpaceEnterrpisesAdapter(FragmentActivity context) {
        super(context);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultNull = context.getResources().getDrawable(
                R.drawable.spaceenterrpises_logo);
        textForTextToImage = new TextForTextToImage(context);
    }

    @Override
    protected View getView(int postion) {

        // A fresh holder and row are made on each call, and the holder keeps the row's widget
        // references. Attaching it as the tag ties it to this particular view.
        ItemHolder holder = new ItemHolder();

        View view = mInflater.inflate(R.layout.listview_selectuser_spaceenterrpises_item, null);
        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        holder.count_tv = (TextView) view.findViewById(R.id.count_tv);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        holder.industrate_tv = (TextView) view.findViewById(R.id.industrate_tv);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, CorpSpaceEnterrpiseInfo item, int position) {

        holder.name_tv.setText(item.enterprisename);
        holder.industrate_tv.setText(item.industrytext);

        // A null or empty logo skips the fetch and sets the default drawable directly, so the row
        // gets a defined image instead of whatever the view already showed.
        if (!Util.isNullOrEmpty(item.logo)) {
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75, item.logo, ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, holder.photo_iv, defaultNull);
        } else {
            holder.photo_iv.setImageDrawable(defaultNull);
        }

    }

    class ItemHolder {
        public JumpImageView photo_iv;
        public TextView name_tv;
        public TextView count_tv;
        public TextView industrate_tv;
    }
}
