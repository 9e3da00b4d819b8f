/*
 * Shows each name as a radio button and keeps at most one of them checked. selectedPosition starts
 * at -1, so nothing is checked until a tap. A tap records the row, passes its name to the listener
 * and refreshes the list, and fillView then checks only the row whose position matches.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.cms.activity.R;

import java.util.List;

public class NamePinyinAdapter extends BaseAdapter<NamePinyinAdapter.CharacterInfo, NamePinyinAdapter.FuncHolder>
{
    private OnItemClickListener onItemClickListener;
    public OnItemClickListener getOnItemClickListener()
    {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public NamePinyinAdapter(Context context, List<CharacterInfo> moduleList)
    {
        super(context, moduleList);
    }
    public static class CharacterInfo{
        public CharacterInfo(String name) {
            this.name = name;
        }

        public String name;

    }
    /**
     * Nothing in this adapter resets it, so after the data changes the same position stays
     * checked.
     */
    private int selectedPosition=-1;

    public class FuncHolder
    {
        RadioButton pinyin_tv;
    }

    @Override
    protected View getView(int position)
    {
        View view = mInflater.inflate(R.layout.fragment_namepinyin_item, null);
        FuncHolder holder = new FuncHolder();
        holder.pinyin_tv = (RadioButton) view.findViewById(R.id.pinyin_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(FuncHolder holder, final CharacterInfo info, final int position)
    {
        holder.pinyin_tv.setText(info.name);
        holder.pinyin_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener may be null; the refresh runs either way so that the previously
                // checked row is redrawn unchecked.
                selectedPosition=position;
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClicked(info.name);
                }
                notifyDataSetChanged();
            }
        });
        // Cleared first and then set only for the selected position, so a rebound view does not
        // keep an old checked state.
        holder.pinyin_tv.setChecked(false);
        if (selectedPosition==position)
        {
            holder.pinyin_tv.setChecked(true);
        }
    }
    public interface OnItemClickListener
    {
        void onItemClicked(String name);
    }
}
