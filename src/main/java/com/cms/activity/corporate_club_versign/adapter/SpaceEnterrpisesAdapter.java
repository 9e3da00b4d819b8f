/*
 * Supplies list rows for CorpSpaceEnterrpiseInfo items using the listview_spaceenterrpises_item
 * layout. getView inflates a row and tags it with its ItemHolder. fillView fills in the enterprise
 * name and industry text, then sets the logo. A non-empty logo path goes through one ImageFetcher
 * per adapter, and one preloaded default drawable is used both as the loading placeholder and for
 * items without a logo.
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

public class SpaceEnterrpisesAdapter extends BaseAdapter<CorpSpaceEnterrpiseInfo, SpaceEnterrpisesAdapter.ItemHolder> {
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
     * Fetcher and default drawable are created once per adapter and reused by every row, so
     * filling a row does not load the fallback resource again.
     */
    public SpaceEnterrpisesAdapter(FragmentActivity context) {
        super(context);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultNull = context.getResources().getDrawable(
                R.drawable.spaceenterrpises_logo);
        textForTextToImage = new TextForTextToImage(context);
    }

    @Override
    protected View getView(int postion) {
        // Each call builds a new row and holder. The holder keeps the found widgets and is stored
        // as the view's tag so it stays tied to this view.
        ItemHolder holder = new ItemHolder();
        View view = mInflater.inflate(R.layout.listview_spaceenterrpises_item, null);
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

        // A null or empty logo never reaches the fetcher. The default drawable is set directly, so
        // the row shows a defined image rather than what the view held before.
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
