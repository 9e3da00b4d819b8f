/*
 * Shows a list of Menu entries in which each tap flips that entry's select flag, and on Sure hands
 * the selected entries to OnSureListener before closing. getInstance keeps the menus, starting
 * checked item and listener in fields, and onCreate and onCreateView guard the case where they are
 * gone. The adapter gets the checkbox flag, checked item, list and last item color before it is
 * attached to the list. Cancel only closes. It builds on the framework android.app.DialogFragment.
 */
package com.cms.base.widget.dialogfragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.DialogListItemMultiAdapter;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个不那么简单的Dialog.
 * 布局里面有listview的。
 * 
 */
public class MutiChoiceDialog extends DialogFragment {

	public static final String TITLE="title";
	public static final String CHOICE="choice";
	private String title;
	private List<Menu> menus;
	private int checkedItem;
	private TextView sure_action,cancel_action;
	private OnSureListener onSureListener;
	private int lastItemColor;
    private boolean isShowCheckBox = true;
	
	/**
	 * Only the title goes into the arguments. The menus, checked item and listener are held in
	 * fields, and onCreate restores none of them: it closes a dialog made again without them.
	 */
	public static MutiChoiceDialog getInstance(String title, List<Menu> menus, int checkedItem, OnSureListener onSureListener) {
		MutiChoiceDialog dialog = new MutiChoiceDialog();
		Bundle bundle=new Bundle();
		bundle.putString(TITLE, title);
		dialog.title=title;
		dialog.menus=menus;
		dialog.checkedItem=checkedItem;
		dialog.onSureListener=onSureListener;
		dialog.setArguments(bundle);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made again by the system (turned, or its process restored), the dialog has lost its
		// menus and listener, so it closes rather than read them.
		if (menus == null) {
			dismissAllowingStateLoss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A dialog made again without its menus is closing (see onCreate) and shows nothing.
		if (menus == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.view_dialog_list_mul, container, false);
		final TextView textview_title = (TextView) view.findViewById(R.id.textview_alert_title);
		ListView listView = (ListView) view.findViewById(R.id.textview_alert_text);
		// The title feature can still be dropped here because the dialog's content is set only
		// after this view is returned.
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        sure_action = (TextView)view.findViewById(R.id.sure_action);
        cancel_action = (TextView)view.findViewById(R.id.cancel_action);
		View dialogline = view.findViewById(R.id.dialogline);
		
		// A null or empty title hides both the title and its divider line.
		if (Util.isNullOrEmpty(title)) {
			textview_title.setVisibility(View.GONE);
			dialogline.setVisibility(View.GONE);
		} else {
			textview_title.setText(title);
		}

        final DialogListItemMultiAdapter itemAdapter = new DialogListItemMultiAdapter(getActivity());
        itemAdapter.setShowCheckBox(isShowCheckBox);
        itemAdapter.setCheckedItem(checkedItem);
        itemAdapter.setList(menus);
        itemAdapter.setLastItemColor(lastItemColor);
        listView.setAdapter(itemAdapter);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The select flag lives on the Menu objects, not in the dialog, so a toggle stays
                // on them after the dialog closes, even through Cancel.
                Menu menu = itemAdapter.getItem(position);
                menu.select = !menu.select;
                itemAdapter.notifyDataSetChanged();
            }
        });

        sure_action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps list order: with menus A, B, C and B and C toggled on, the listener gets
				// [B, C]; a Menu tapped twice is off again. Without a listener the dialog still
				// closes.
				if(onSureListener!=null){
                    List<Menu> ms = new ArrayList<Menu>();
                    for (Menu menu:menus) {
                        if (menu.select){
                            ms.add(menu);
                        }
                    }
					onSureListener.onSureClick(ms);
				}
					dismiss();
			}
		});
        cancel_action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls no listener.
                dismiss();
            }
        });
		
		return view;
	}

	public interface OnSureListener{
        void onSureClick(List<Menu> ms);
	}

}
