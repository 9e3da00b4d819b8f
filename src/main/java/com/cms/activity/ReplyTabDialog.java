/*
 * Shows a drop-down list of four filter options, with ids 0 to 3, beneath one tab of a
 * UITabBarView and reports the picked option to a listener. The constructor builds the menu list
 * once into a MenuAdapter. Each show() call inflates a new layout and PopupWindow, sized and
 * placed from the tab bar's single-tab view and width. Picking an item or tapping outside the list
 * dismisses the popup, and every dismissal asks the tab bar to reset its drop-down icon.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UITabBarView;
import com.cms.common.ListViewUtility;

import java.util.ArrayList;
import java.util.List;

public class  ReplyTabDialog {
	private ListView popup_menu_lv;
	private View contentView;
	private OnDialogItemClickListener onDialogItemClickListener;
	private Context context;
	private UITabBarView uITabBarView;


	private MenuAdapter menuAdapter;

	public OnDialogItemClickListener getOnDialogItemClickListener() {
		return onDialogItemClickListener;
	}

	public void setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
		this.onDialogItemClickListener = onDialogItemClickListener;
	}

	/**
	 * Each menu id equals its list position, so getItem(position) returns the menu whose id is
	 * that position.
	 */
	public ReplyTabDialog(Context context, UITabBarView uITabBarView){
		this.context = context;
		this.uITabBarView = uITabBarView;
		List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
		DialogUtils.Menu menu = new DialogUtils.Menu(0, "全部");
		menus.add(menu);
		menu = new DialogUtils.Menu(1, "最新批注");
		menus.add(menu);
		menu = new DialogUtils.Menu(2, "有人@我");
		menus.add(menu);
		menu = new DialogUtils.Menu(3, "带附件的回复");
		menus.add(menu);
		menuAdapter = new MenuAdapter(context);

		menuAdapter.setList(menus);
	}

	public void show() {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // 引入窗口配置文件
		contentView = inflater.inflate(R.layout.activity_wrh_title_dialog, null);  
		
		popup_menu_lv = (ListView) contentView.findViewById(R.id.popup_menu_lv);
        popup_menu_lv.setAdapter(menuAdapter); 
        // The list gets the width of one tab and its measured content height, and it is aligned to
        // the parent's right edge.
        int width = uITabBarView.getOneTabWidth();
        int popHeitht = ListViewUtility.getListViewHeight(popup_menu_lv);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, popHeitht);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        popup_menu_lv.setLayoutParams(lp);
        
        // The popup covers the whole parent, so the area around the list can catch taps and close
        // it.
        final PopupWindow popup = new PopupWindow(contentView,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        popup_menu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popup.dismiss();
				if(onDialogItemClickListener!=null){
					onDialogItemClickListener.onItemClick(menuAdapter.getItem(position));
				}
			}
		});
        popup.setFocusable(true);
        // Together with the background drawable set next, this lets touches outside the window
        // dismiss the popup.
        popup.setOutsideTouchable(true);  
        // 点击外部消失  
        popup.setBackgroundDrawable(new ColorDrawable());

		if ("Meizu".equals(android.os.Build.MANUFACTURER)){
        }
		// From API 24 on, the height becomes the screen height minus the tab's visible bottom;
		// with 1920 px and a bottom of 300, the popup is 1620 px tall and fills only the space
		// below the tab.
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N) {
			//该方法获取的是显示部分的Rect
			Rect outRect1 = new Rect();
			uITabBarView.getOneTabView().getGlobalVisibleRect(outRect1);
			int height = uITabBarView.getOneTabView().getResources().getDisplayMetrics().heightPixels;
			height = height - outRect1.bottom;
			//设置窗口高度
			popup.setHeight(height);
		}
		popup.showAsDropDown(uITabBarView.getOneTabView(), 0, 0);
        // Any dismissal, whether from an item, the content view or an outside touch, resets the
        // tab bar's drop-down icon.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				uITabBarView.resetDropDownIv();
			}
		});

        // Taps on the content view outside the list close the popup without notifying the
        // listener.
        contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

	}
	  // 设置手机屏幕的背景透明度  
    public void setWindowBgAlpha(float bgAlpha) {  
        // context must be an Activity, or this cast throws ClassCastException.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();  
        lp.alpha = bgAlpha;  
        ((Activity) context).getWindow().setAttributes(lp);  
    }
    

    public interface OnDialogItemClickListener{
    	void onItemClick(DialogUtils.Menu menuInfo);
    }
    /**
	 * 菜单适配器
	 */
	public static class MenuAdapter extends BaseAdapter<DialogUtils.Menu, MenuAdapter.ItemHolder> {
		public MenuAdapter(Context context) {
			super(context);
		}

		class ItemHolder {
			TextView text_tv;

		}

		@Override
		protected View getView(int position) {
			// Each call inflates a new row and tags it with its holder; mInflater is inherited
			// from BaseAdapter.
			ItemHolder itemholder = new ItemHolder();
			View view = mInflater.inflate(R.layout.wrhtitle_item, null);
			itemholder.text_tv = (TextView) view.findViewById(R.id.text_tv);
			view.setTag(itemholder);
			return view;
		}

		@Override
		protected void fillView(ItemHolder holder, DialogUtils.Menu info, int position) {
			// Each row shows only the menu's name.
			holder.text_tv.setText(info.name);

		}

	}

}
