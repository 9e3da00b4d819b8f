/*
 * Shows card entries in a list, each with organization name, title and the first card image. Rows
 * are recycled through convertView, and a ViewHolder is kept in each row's tag. setDatas swaps in
 * a new list and refreshes the list, and a null list yields zero rows. getItemId always returns 0.
 */
package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.attachment.PostUrls;
import com.cms.xmpp.packet.model.Card;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CorpCardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Card> datas;
    private LayoutInflater inflater;
    public CorpCardAdapter(Context context, ArrayList<Card> datas)
    {
        this.datas = datas;
        this.context = context;
        this.inflater=LayoutInflater.from(context);
    }

    /**
     * Only the reference is stored, so later changes to the passed list show up after the next
     * notifyDataSetChanged.
     */
    public void setDatas(ArrayList<Card> datas)
    {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Card getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class ViewHolder{
        public ImageView image;
        public TextView company_name_tv;
        public TextView job_name_et;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // A new row is inflated only when there is no recycled view. Otherwise the holder is taken
        // back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.listview_card, null);

            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.company_name_tv = (TextView) view.findViewById(R.id.company_name_tv);
            viewHolder.job_name_et = (TextView) view.findViewById(R.id.job_name_et);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.company_name_tv.setText(datas.get(i).getOrgname());
        viewHolder.job_name_et.setText(datas.get(i).getTitle());
        if(datas.get(i) != null && datas.get(i).getCardimageurls() != null) {
            // card image urls are joined with '|'; only the first one is shown
            String url[] = datas.get(i).getCardimageurls().split("\\|");
            if (url != null && url.length > 0) {
                ImageLoader.getInstance().displayImage(PostUrls.HTTP_BASE + "/Attachment/DownloadPic/" + url[0], viewHolder.image);
            }
        } else {
            // The pending load is cancelled and the image cleared so that a recycled row does not
            // keep the previous card's picture.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }

        return view;
    }
}
