/*
 * Drop-down menu shown under a header view. The constructor turns each given name into a Menu
 * entry in the adapter. show() inflates a new layout and PopupWindow on each call, sizes the list
 * to the header's width and its own content height, and anchors it under that header. Picking an
 * entry closes the popup and passes the entry to the listener. Closing the popup by any route puts
 * the drop-down arrow back on the title TextView.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.common.ListViewUtility;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 : 应用内菜单对话框
 */
public class CorpTitleDialog {	
	
	public interface OnDialogItemClickListener{
		/**
		 * Receives the Menu entry at the clicked position; entries carry only the name given to
		 * the constructor.
		 */
		public void onItemClick(Menu menu);
	}
	public enum DialogType {
		TYPE_TASK,	// 任务
		TYPE_REQUEST,	// 请求
		TYPE_SEEKHELP,	// 求助
		TYPE_SIGN,	// 签到/签退
		TYPE_ASSEMBLY,  // 集结
		MENU_SUBJECT,//圆桌
		MENU_SUBJECT2,//圆桌2
		MENU_MEETING;//远程会议
	}

	public static final int MENU_WORK = 1;
	public static final int MENU_REQUEST = 2;
	public static final int MENU_HELP = 3;
	public static final int MENU_SIGN = 4;
	public static final int MENU_SUBJECT = 5;
	public static final int MENU_ASSEMBLY = 6;
	public static final int MENU_MEETING = 7;
	public static final int MENU_SUBJECT2 = 8;

	private int mLevel = -1;
	private DialogType type;
	private View contentView;
	private TextView headerBarView;
	
	private Context context;
	private int iSelfUserId;
	private IUserProvider dbUserProvider;
	private int mUserId;
	private UserInfoImpl userInfoImpl;
	private View top_header_rl;
	private ListView popup_menu_lv;
	private MenuAdapter menuAdapter;

	private OnDialogItemClickListener onDialogItemClickListener;
	
	public OnDialogItemClickListener getOnDialogItemClickListener() {
		return onDialogItemClickListener;
	}

	public void setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
		this.onDialogItemClickListener = onDialogItemClickListener;
	}

	public CorpTitleDialog(Context context, TextView headerBarView,ArrayList<String> nameArr,View top_header_rl) {
		this.context= context;
		this.headerBarView=headerBarView;
		// The constructor reads the logged-in user id and a user record from the database, so
		// creating the dialog does a database lookup.
		iSelfUserId = XmppManager.getInstance().getUserId();
		dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
		userInfoImpl= dbUserProvider.getUserById(mUserId);
		this.top_header_rl=top_header_rl;
		
		menuAdapter = new MenuAdapter(context);
		List<Menu> menus = new ArrayList<Menu>();
		for (String name : nameArr) {
			// Every entry gets id 0, so a listener can tell entries apart only by name.
			menus.add(new Menu(0, name));
		}
		menuAdapter.setList(menus);
	}

	public void show() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.activity_corp_title_dialog, null);
		popup_menu_lv = (ListView) contentView.findViewById(R.id.popup_menu_lv);
		popup_menu_lv.setAdapter(menuAdapter);
		// Width is read when show() runs, so the header must already be laid out; before layout
		// getWidth returns 0.
		int popWidth = top_header_rl.getWidth();
		// Height is the list's measured content height plus 10dp padding. For example, three rows
		// of 96px on a density-2 screen give 288 + 20 = 308px.
		int popHeitht = ListViewUtility.getListViewHeight(popup_menu_lv) + Util.dp2Pixel(context, 10);

		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(popWidth, popHeitht);
		l.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		popup_menu_lv.setLayoutParams(l);
		// -1 is MATCH_PARENT for both sizes, so the popup fills the space below the anchor. A tap
		// outside the list lands on contentView, which closes the popup.
		final PopupWindow popup = new PopupWindow(contentView, -1, -1);
		popup_menu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed before the listener runs, so a listener that opens another
				// window does not overlap this one.
				popup.dismiss();
				if (onDialogItemClickListener != null) {
					onDialogItemClickListener.onItemClick(menuAdapter.getItem(position));
				}
			}
		});
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// A non-null background lets outside touches and the back key close the popup on older
		// platform versions.
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.showAsDropDown(top_header_rl, 0, 0);
		//设置popwindow隐藏的监听
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 改变显示的图片
				Drawable drawable_n = context.getResources().getDrawable(R.drawable.icon_geren_xiala2);
				// setCompoundDrawables draws the drawable at its current bounds, so they are set
				// to its natural size first; without them it would not show.
				drawable_n .setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
				headerBarView.setCompoundDrawables(null, null, drawable_n,null);
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	public void setWindowBgAlpha(float g) {
		// Casts context to Activity, so this throws if the dialog was built with any other
		// Context. Alpha runs from 0 (transparent) to 1 (opaque) for the whole window.
		WindowManager.LayoutParams l = ((Activity) context).getWindow()
				.getAttributes();
		l.alpha = g;
		((Activity) context).getWindow().setAttributes(l);
	}
	
	/**
	 * Adapter for the menu rows. getView builds a row and its holder, and fillView writes the
	 * entry's name into it.
	 */
	public static class MenuAdapter extends BaseAdapter<Menu, MenuAdapter.ItemHolder> {

		public MenuAdapter(Context context) {
			super(context);
		}
		class ItemHolder {
			TextView text_tv;
		}

		@Override
		protected View getView(int position) {
			ItemHolder itemholder = new ItemHolder();
			View view = mInflater.inflate(R.layout.corp_title_item, null);
			itemholder.text_tv = (TextView) view.findViewById(R.id.text_tv);
			// The holder is stored on the row's tag so the row's TextView can be reached without
			// another findViewById.
			view.setTag(itemholder);
			return view;
		}

		@Override
		protected void fillView(ItemHolder holder, Menu info, int position) {
			holder.text_tv.setText(info.name);
		}

	}
	
}
