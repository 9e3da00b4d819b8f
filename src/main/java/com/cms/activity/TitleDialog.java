/*
 * Shows a full-screen popup anchored under a header view that displays one title string, and
 * closes it on any tap or outside touch. When the popup closes, the header's right-hand drawable
 * is put back to a fixed icon.
 */
package com.cms.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.base.widget.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleDialog {

	private Context context;
	private TextView headerBarView;
	private OnDialogItemClickListener onDialogItemClickListener;
	private View contentView;
	private View top_header_rl;
	private TextView text_tv;
	private String strTitle;

	public void setOnDialogItemClickListener(
			OnDialogItemClickListener onDialogItemClickListener) {
		this.onDialogItemClickListener = onDialogItemClickListener;
	}

	public TitleDialog(Context context, TextView headerBarView,
			ArrayList<String> nameArr, View top_header_rl) {
		super();
		this.context = context;
		this.headerBarView = headerBarView;
		this.top_header_rl = top_header_rl;
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		// strTitle ends up as the last name in nameArr; an empty list leaves it null.
		for (String name : nameArr) {
			menus.add(new DialogUtils.Menu(0, name));
			strTitle = name;
		}
	}

	public void show() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(R.layout.title_item, null);
		text_tv = ((TextView) contentView.findViewById(R.id.text_tv));
		// -1 is MATCH_PARENT, so the popup fills the width and height.
		final PopupWindow popup = new PopupWindow(contentView, -1, -1);

		text_tv.setText(strTitle);

		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// A non-null background lets outside touches and the back key dismiss the popup.
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.showAsDropDown(top_header_rl, 0, 0);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable drawable_n = context.getResources().getDrawable(
						R.drawable.icon_geren_xiala2);
				// setCompoundDrawables draws nothing without bounds, so they are set to the
				// drawable's own size.
				drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(),
						drawable_n.getMinimumHeight());
				headerBarView.setCompoundDrawables(null, null, drawable_n, null);
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	public interface OnDialogItemClickListener {
		public void onItemClick(DialogUtils.Menu item);
	}
}
