/*
 * Lists roles with their name and level, and hands a tapped role and its two text views to
 * OnEditRoleListener so the caller can update that row in place. System roles, where isSys is 1,
 * hide the edit icon and use the subtitle colour, and all other roles show it with the title
 * colour.
 */
package com.cms.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.xmpp.packet.model.RoleInfo;

public class EditRoleAdapter extends BaseAdapter<RoleInfo,EditRoleAdapter.ItemHolder> {

	public interface OnEditRoleListener{
		void onEditRole(RoleInfo roleInfo, TextView tvRoleName, TextView tvRoleLevel);
	}

	private OnEditRoleListener onEditRoleListener;

	private Context context;

	class ItemHolder{
		TextView tvRoleName;
		TextView tvRoleLevel;
		ImageView ivEdit;
	}
	public EditRoleAdapter(FragmentActivity context, OnEditRoleListener onEditRoleListener) {
		super(context);
		this.context = context;
		this.onEditRoleListener = onEditRoleListener;
	}
	
	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.activity_edit_role_item, null);
		holder.tvRoleName = (TextView) view.findViewById(R.id.tvRoleName);
		holder.tvRoleLevel = (TextView) view.findViewById(R.id.tvRoleLevel);
		holder.ivEdit = (ImageView) view.findViewById(R.id.ivEdit);

		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(final ItemHolder holder, final RoleInfo info, int position) {
		//填充数据
		holder.tvRoleName.setText(info.roleName);
		// The level is shown after a fixed label, for example level 3 appears after the label
		// followed by 3.
		holder.tvRoleLevel.setText("级别："+info.level);

		// The listener is checked when the icon is tapped, so without a listener the tap does
		// nothing.
		holder.ivEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEditRoleListener != null) {
					onEditRoleListener.onEditRole(info, holder.tvRoleName, holder.tvRoleLevel);
				}
			}
		});

		// Both branches set visibility and colour, so a holder filled before for another kind of
		// role keeps no old state.
		if(info.isSys == 1){
			holder.ivEdit.setVisibility(View.GONE);
			holder.tvRoleName.setTextColor(mContext.getResources().getColor(R.color.subtitle));
		}else{
			holder.ivEdit.setVisibility(View.VISIBLE);
			holder.tvRoleName.setTextColor(mContext.getResources().getColor(R.color.title1));
		}
	}

}
