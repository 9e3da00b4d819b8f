/*
 * Shows organisations as a single-choice list. Each row shows the full name, plus a detail line
 * with the short name and organisation number. Tapping a row's container toggles that item's
 * selected flag. It also clears the flag on the previously selected item, updates selectPosition,
 * tells the optional listener the new state and redraws the list. setList and clear both reset the
 * selection and report false to the listener before handing off to the base class.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.xmpp.packet.model.OrgInfo;

import java.util.List;

/**
 * This is a single-choice list of organisations. selectPosition holds the selected row, and -1
 * means none.
 */
public class OrgVerifyAdapter extends BaseAdapter<OrgInfo, OrgVerifyAdapter.OrgInfoHolder> {

	private Context context;
	private OnSelectOrgListener onSelectOrgListener;
	private int selectPosition = -1;

	public interface OnSelectOrgListener{
		void onSelectOrg(boolean isSelect);
	}
	
	/**
	 * The list goes to the base constructor; the listener may be null, and every call to it is
	 * guarded.
	 */
	public OrgVerifyAdapter(Context context, List<OrgInfo> contactList,OnSelectOrgListener onSelectOrgListener) {
		super(context, contactList);
		init(context);
		this.onSelectOrgListener = onSelectOrgListener;
	}
	
	private void init(Context context){
		this.context = context;
	}
	
	@Override
	protected View getView(int position) {
		
		View convertView = this.mInflater.inflate(R.layout.activity_org_verify_item, null);
		OrgInfoHolder holder = new OrgInfoHolder();

		holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
		holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
		holder.tvContentDetail = (TextView) convertView.findViewById(R.id.tvContentDetail);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(final OrgInfoHolder holder, final OrgInfo info,
			final int position) {
		
		String fullName = info.getCompanyName();
		String shortName = info.getSmallName();
		String orgNum = info.getCompanyno();

		//公司全称
		holder.tvContent.setText(fullName == null ? "" : fullName);
		//简称,组织号
		holder.tvContentDetail.setText("简称:" + (shortName == null ? "," : shortName + ",") + "组织号:" + orgNum);
		
		// The check icon follows the item's own flag, so after a redraw the row whose flag was
		// cleared by another click shows unchecked.
		if (info.isSelected()) {
			holder.ivCheck.setImageResource(R.drawable.single_checked);
		}else{
			holder.ivCheck.setImageResource(R.drawable.single_normal);
		}
		
		// The click target is the icon's parent cast to LinearLayout, so the row layout must place
		// ivCheck directly inside a LinearLayout.
		if (holder.ivCheck.getParent() != null) {
			LinearLayout parent = (LinearLayout) holder.ivCheck.getParent();
			parent.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (!info.isSelected()) {
						info.setIsSelected(true);
						holder.ivCheck.setImageResource(R.drawable.single_checked);
						if (onSelectOrgListener != null) {
							onSelectOrgListener.onSelectOrg(true);
						}
						// Clears the old item through the stored index. For example, with row 2
						// selected, tapping row 5 sets row 5's flag, clears mList item 2, and then
						// selectPosition becomes 5.
						if(selectPosition != -1 && selectPosition != position )
							mList.get(selectPosition).setIsSelected(false);
					}else{
						if (onSelectOrgListener != null) {
							onSelectOrgListener.onSelectOrg(false);
						}
						info.setIsSelected(false);
						holder.ivCheck.setImageResource(R.drawable.single_normal);
					}
					// This holds the selected row, and is reset to -1 on deselect.
					selectPosition = info.isSelected() ? position : -1;
					// The redraw is what updates the previously selected row's icon, since only
					// the tapped row's icon was changed directly.
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * This returns null when no row is selected.
	 */
	public OrgInfo getSelecOrgInfo(){
		// Reads mList at the stored index; setList and clear reset that index, so it does not
		// point into a replaced or emptied list.
		return (mList != null && selectPosition != -1)? mList.get(selectPosition) : null;	
	}
	
	@Override
	public void setList(List<OrgInfo> newList) {
		// The selection is dropped and the listener told false before the new list replaces the
		// old one, so no stale selection survives the swap.
		this.selectPosition = -1;
		if (onSelectOrgListener != null) {
			onSelectOrgListener.onSelectOrg(false);
		}
		super.setList(newList);
	}

	@Override
	public void clear() {
		this.selectPosition = -1;
		if (onSelectOrgListener != null) {
			onSelectOrgListener.onSelectOrg(false);
		}
		super.clear();
	}
	
	class OrgInfoHolder
	{
		public ImageView ivCheck;		
		public TextView tvContent;
		public TextView tvContentDetail;
	}

}
