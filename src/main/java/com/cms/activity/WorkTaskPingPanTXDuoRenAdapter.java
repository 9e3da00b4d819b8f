/*
 * Lists task users with a checkbox on each row and tracks the selected users in a map keyed by
 * user id. Every fill sets the row's checkbox from that map. Tapping a row or its checkbox updates
 * the map, tells the listener whether every listed user is now selected, and refreshes the list.
 * selectAll adds or clears the selections in bulk without calling the listener, and the activity
 * reads the map through getSelectedUsers.
 */
package com.cms.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;
import com.cms.db.model.TaskUserInfoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkTaskPingPanTXDuoRenAdapter extends BaseAdapter<TaskUserInfoImpl, WorkTaskPingPanTXDuoRenAdapter.AtHolder> {
    private OnCheckboxSelectListener onCheckboxSelectListener;
    private Drawable defaultAvator = null;

    /**
     * Keyed by user id, so two list entries with the same id share one selection.
     */
    private Map<Integer, TaskUserInfoImpl> selectedUsers = new HashMap<Integer, TaskUserInfoImpl>();

    public WorkTaskPingPanTXDuoRenAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public void setList(List<TaskUserInfoImpl> newList) {
        super.setList(newList);
    }

    public void addAll(List<TaskUserInfoImpl> collection) {
        mList.addAll(collection);
    }

    public interface OnCheckboxSelectListener {
        void onCheckboxSelected(boolean isSelectedAll);
    }

    public void setOnCheckboxSelectListener(OnCheckboxSelectListener onCheckboxSelectListener) {
        this.onCheckboxSelectListener = onCheckboxSelectListener;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.activity_worktask_tixingduoren_item, null);
        AtHolder holder = new AtHolder();
        holder.iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
        holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        holder.sel_cb = (CheckBox) view.findViewById(R.id.sel_cb);
        holder.duoxuan_tv = (TextView) view.findViewById(R.id.duoxuan_tv);
        // The item layout's select-all label is not used in the rows, so it is hidden.
        holder.duoxuan_tv.setVisibility(View.GONE);
        holder.rootView = view;
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final AtHolder holder, final TaskUserInfoImpl info, int position) {

        // 2 = female, 1 = male
        if (info.getSex() == 2) {
            // The field is overwritten on every fill and is only used for the row being filled.
            defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_woman_default);

        } else if (info.getSex() == 1) {
            defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_man_default);
        } else {
            defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_null);
        }
        if (!Util.isNullOrEmpty(info.getAvator())) {

            // The ".90.png" suffix is appended to the stored avatar path before loading.
            loadUserImageHeader(info.getAvator() + ".90.png", holder.iv_avator, info.getSex());

        } else {
            holder.iv_avator.setImageDrawable(defaultAvator);

        }
        holder.tv_user_name.setText(info.getUserName());
        holder.tv_user_name.setTextColor(mContext.getResources().getColor(R.color.abc_text_black_color2));
        // Users with a negative id are drawn in red; selectAll never adds them, because it only
        // takes ids above 0.
        if (info.getUserId() < 0) {
            holder.tv_user_name.setTextColor(mContext.getResources().getColor(R.color.red));
        }
 

        holder.sel_cb.setOnClickListener(new View.OnClickListener() {

   			@Override
   			public void onClick(View v) {
				// The framework has already toggled the box when onClick runs, so its new state
				// decides whether to add or remove the user.
				if (holder.sel_cb.isChecked()) {
					selectedUsers.put(info.getUserId(), info);
				} else {
					selectedUsers.remove(info.getUserId());
				}
				checkedAll();
				notifyDataSetChanged();
 			}
   		});
        holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the row body toggles the user by checking whether they are already in
				// the map.
				if (selectedUsers.containsKey(info.getUserId())) {
					selectedUsers.remove(info.getUserId());
				} else {
					selectedUsers.put(info.getUserId(), info);
				}
				checkedAll();
				notifyDataSetChanged();
			}

 		});
        // The box is cleared first and then set from the map, so a reused row never keeps another
        // user's check.
        holder.sel_cb.setChecked(false);
        if (selectedUsers.containsKey(info.getUserId())) {
			holder.sel_cb.setChecked(true);
		}
     }

	/**
	 * 全选/取消全选
	 * 
	 * @param isChecked
	 */
	public void selectAll(boolean isChecked) {
		if (mList != null) {
			if (isChecked) {
				for (TaskUserInfoImpl info : mList) {
					if (info.getUserId() > 0)
						selectedUsers.put(info.getUserId(), info);
				}
			} else {
				selectedUsers.clear();
			}
			// The listener is not called here; the caller already knows the new select-all state.
			notifyDataSetChanged();
		}
	}

	private void checkedAll() {
		// Everything counts as selected when the map and the list are the same size, e.g. 3 rows
		// with 3 selected gives true. This requires the listener to be set before any tap.
		onCheckboxSelectListener.onCheckboxSelected(selectedUsers.size() == mList.size());
	}

	public Map<Integer, TaskUserInfoImpl> getSelectedUsers() {
		// Returns the live map, so the caller sees later changes made through the rows.
		return selectedUsers;
	}

class AtHolder {
    View rootView;
    ImageView iv_avator;
    TextView tv_user_name;
    CheckBox sel_cb;
    TextView duoxuan_tv;
}

}
