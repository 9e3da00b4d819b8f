/*
 * A list adapter for the "more modules" screen that binds only each FuncInfo's name into a
 * one-TextView row, using BaseAdapter's inflate/bind cycle.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.xmpp.XmppManager;

public class ShouYeModuleMoreAdapter extends BaseAdapter<FuncAdapter.FuncInfo, ShouYeModuleMoreAdapter.ViewHolder> {
    private Context context;
    private int iUserId;

    public ShouYeModuleMoreAdapter(Context context) {
        super(context);
        this.context = context;
        iUserId = XmppManager.getInstance().getUserId();
    }

    @Override
    protected View getView(int position) {
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.fragment_module_more_list_item, null);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ViewHolder holder, FuncAdapter.FuncInfo info, int position) {
        // Only funcName is shown; funcIcon and num are not used here.
        holder.name_tv.setText(info.funcName);
    }

    class ViewHolder {
        TextView name_tv;
    }
}
