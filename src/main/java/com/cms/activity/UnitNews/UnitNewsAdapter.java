/*
 * Binds unit news items to list rows: getView inflates a row and stores its four child views in an
 * ItemHolder tag, then fillView loads the icon through the shared ImageLoader, sets name and
 * title, and turns the server's CreateTime into readable text. setList swaps the adapter's backing
 * contents, and the caller must call notifyDataSetChanged afterwards. The nested bean holds the
 * fields that the list activity parses from the server's JSON.
 */
package com.cms.activity.UnitNews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UnitNewsAdapter extends BaseAdapter<UnitNewsAdapter.UnitNewsAdapterItemBean, UnitNewsAdapter.ItemHolder> {

    public UnitNewsAdapter(Context context, List<UnitNewsAdapterItemBean> moduleList) {
        super(context, moduleList);
    }


    @Override
    protected View getView(int position) {
        ItemHolder holder = new ItemHolder();
        // The row is inflated with a null parent, and a new holder is built on every call.
        View view = mInflater.inflate(R.layout.unit_news_list_item, null);
        holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ItemHolder holder, UnitNewsAdapterItemBean info, int position) {
        // Icon holds a path relative to the server, so it is joined to HTTP_BASE to form the full
        // address.
        ImageLoader.getInstance().displayImage(ImageFetcherFectory.HTTP_BASE + info.Icon, holder.iv_pic);
        holder.tv_name.setText(info.RealName);

        // CreateTime comes as "/Date(millis)/"
        if(!TextUtils.isEmpty(info.CreateTime)) {
            // Cuts off the six-character prefix "/Date(" and the two-character suffix ")/", so
            // "/Date(123)/" becomes "123" and is parsed as epoch milliseconds.
            String time = info.CreateTime.substring(6, info.CreateTime.length() - 2);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date data = new Date();
            data.setTime(Long.parseLong(time));
            holder.tv_time.setText(sdf.format(data));
        }
        // Title is set whether or not CreateTime was present; when CreateTime is empty, tv_time is
        // never set.
        holder.tv_title.setText(info.Title);

    }

    @Override
    public void setList(List<UnitNewsAdapterItemBean> list) {
        // Copies the given items into the existing mList instead of replacing it, and does not
        // notify the list view itself.
        mList.clear();
        mList.addAll(list);
    }

    /**
     * Kept as the row view's tag so fillView can reach the child views without looking them up
     * again.
     */
    class ItemHolder {
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_time;
        TextView tv_title;
    }




    /**
     * fillView reads only Icon, RealName, Title and CreateTime, and the list activity's click
     * handler reads NewsId.
     */
    public static class UnitNewsAdapterItemBean implements Serializable {

        private static final long serialVersionUID = 1L;
        int NewsId, UserId, AnchorUserId, Status, EnterpriseId, CollectCount, LookNum, IsTop;
        String RealName, TypeName;
        String Icon;
        String Title, Describe, CreateTime, UpdateTime;

        boolean IsCollect;

        String AnchorUserName, AnchorRealName, AnchorUserTitle;

    }
}
