/*
 * Shows a drop-down menu of gratuity record categories just under a header bar, and passes the
 * chosen entry to a listener. The constructor fills a MenuAdapter with a fixed list of five
 * DialogUtils.Menu entries. Each show() call inflates a new full-screen PopupWindow and sizes its
 * ListView to 130dp wide and to the height of its rows. It then places the window so that the list
 * lines up with the header's right edge. Picking a row closes the popup and then forwards the
 * Menu, while a tap around the list only closes it.
 */
package com.cms.activity.redpacket2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ListViewUtility;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.List;

/***
 * 打赏记录分类菜单popupdialog
 */
public class DaShangJiluXQDialog{
    /**
     * Recreated on every show(), so each call works on a new list and a new window.
     */
    private ListView popup_menu_lv;
    private View contentView;
    private Context context;
    private MenuAdapter menuAdapter;
    private UIHeaderBarView headerBarView;

    /**
     * The click handler reads this field when a row is clicked, so it can be set before or after
     * show(). While it is null, a pick only closes the popup.
     */
    public void setOnDialogItemClickListener(
            OnDialogItemClickListener onDialogItemClickListener) {
        this.onDialogItemClickListener = onDialogItemClickListener;
    }

    private OnDialogItemClickListener onDialogItemClickListener;

    public DaShangJiluXQDialog(Context context, UIHeaderBarView v) {
        this.context = context;
        this.headerBarView = v;

        menuAdapter = new MenuAdapter(context);

        List<DialogUtils.Menu> menuList = getMenus();

        menuAdapter.setList(menuList);
    }

    /**
     * Builds a new list on each call. Ids 1, 2, 3 and 8 are the numbers DashangQingkuangActivity
     * sends as fromId for task, request, seek-help and daily items; id 0 has no fromId counterpart
     * there.
     */
    private List<DialogUtils.Menu> getMenus() {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "全部打赏"));
        menus.add(new DialogUtils.Menu(1, "任务打赏"));
        menus.add(new DialogUtils.Menu(2, "请示打赏"));
        menus.add(new DialogUtils.Menu(3, "求助打赏"));
        menus.add(new DialogUtils.Menu(8, "日志打赏"));
        return menus;
    }

    /**
     * Puts back the five default entries and refreshes any list that is bound to this adapter.
     */
    public void resetMenus() {
        List<DialogUtils.Menu> menuList = getMenus();
        menuAdapter.setList(menuList);
        menuAdapter.notifyDataSetChanged();
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_wrh_title_dialog, null);
        popup_menu_lv = (ListView) contentView.findViewById(R.id.popup_menu_lv);
        popup_menu_lv.setAdapter(menuAdapter);
        // The adapter is set on the list before this point, so the list has its rows when
        // ListViewUtility computes its height.
        int popWidth = Util.dp2Pixel(context, 130);
        int popHeitht = ListViewUtility.getListViewHeight(popup_menu_lv);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                popWidth, popHeitht);
        // The rule pins the list to the right edge of the full-screen
        // content.
        l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        popup_menu_lv.setLayoutParams(l);

        // The window fills the screen so that taps around the list land on contentView and can
        // close it.
        final PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popup_menu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The popup is closed before the callback, so whatever the listener opens does not
                // appear under a popup that is still showing.
                popup.dismiss();
                if (onDialogItemClickListener != null) {
                    onDialogItemClickListener
                            .onItemClick(menuAdapter.getItem(position));
                }
            }
        });

        // PopupWindow only handles outside touches when a background drawable is set. Together
        // with focus, this lets the back key and outside touches close the window.
        popup.setFocusable(true);

        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());

        //获取标题栏的宽度
        int width = headerBarView.getWidth();

        popup.showAsDropDown(headerBarView, width - popWidth, 0);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        // Clicks inside the list rows are taken by the ListView. Only taps on the empty area reach
        // this listener, and they close the popup without calling the listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * getView inflates a fresh row and stores its ItemHolder as the view's tag. fillView then
     * writes the Menu's name into that holder.
     */
    public static class MenuAdapter extends BaseAdapter<DialogUtils.Menu, MenuAdapter.ItemHolder> {

        class ItemHolder {
            TextView text_tv;
        }

        public MenuAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            ItemHolder itemholder = new ItemHolder();

            View view = mInflater.inflate(R.layout.wrhtitle_item, null);
            // create a ViewHolder to hold the item's views
            itemholder.text_tv = (TextView) view.findViewById(R.id.text_tv);

            view.setTag(itemholder);

            return view;
        }

        @Override
        protected void fillView(ItemHolder holder, DialogUtils.Menu info, int position) {
            holder.text_tv.setText(info.name);
        }

    }

    /**
     * Receives the chosen Menu, whose id tells the caller which category was picked.
     */
    public interface OnDialogItemClickListener {
        public void onItemClick(DialogUtils.Menu menu);
    }

}
