/*
 * Supplies YugaoBean.PageData items to a list: setList swaps the contents of the backing list, and
 * each row is inflated from a fixed item layout with a DailyHolder set as its tag.
 */
package com.cms.activity.zixun.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.YugaoBean;
import com.cms.adapter.BaseAdapter;

import java.util.List;

public class YuGaoAdapter extends BaseAdapter<YugaoBean.PageData,YuGaoAdapter.DailyHolder>{
    public YuGaoAdapter(Context context) {
        super(context);
    }

    @Override
    public void setList(List<YugaoBean.PageData> list) {
        mList.clear();
        mList.addAll(list);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.activity_zixun_personal_new_service_object_item, null);
        DailyHolder holder = new DailyHolder();
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(YuGaoAdapter.DailyHolder holder, YugaoBean.PageData info, int position) {
    }

    class DailyHolder {
        public TextView company_tv;
        ImageView iv_personal_avator;
        public TextView mobile_tv;
        public TextView name_tv;
    }
}
