/*
 * Builds rows for a sign alert list in which each row's itemType picks one of two containers in
 * the same layout. Rows with itemType 1 show the settings container and are reported as not
 * enabled, so the list does not let them be selected. Every other row shows the time container and
 * stays clickable.
 */
package com.cms.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cms.activity.R;

import java.io.Serializable;

public class SignAlertAdapter extends BaseAdapter<SignAlertAdapter.SignAlertData, SignAlertAdapter.ViewHolder>{

	private final Context context;

	public SignAlertAdapter(FragmentActivity pContext) {
		super(pContext);
		context = pContext;
	}

	/**
	 * Always inflates a new row and stores its holder as the tag; no convert view is reused here.
	 */
	@Override
	protected View getView(int position) {
		ViewHolder holder=new ViewHolder();
		View convertView = View.inflate(context, R.layout.sign_alert_item, null);
		holder.container_setting_rl=(RelativeLayout) convertView.findViewById(R.id.container_setting_rl);
		holder.toggle_sign=(ToggleButton) convertView.findViewById(R.id.toggle_sign);
		holder.container_rl=(RelativeLayout) convertView.findViewById(R.id.container_rl);
		holder.sign_alert_time_tv=(TextView) convertView.findViewById(R.id.sign_alert_time_tv);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(ViewHolder holder, SignAlertData info, int position) {
		// Both containers are hidden first, then itemType 1 shows the settings container and every
		// other value shows the time container.
		holder.container_setting_rl.setVisibility(View.GONE);
		holder.container_rl.setVisibility(View.GONE);
		if(info.itemType==1){
			holder.container_setting_rl.setVisibility(View.VISIBLE);
		}else{
			holder.container_rl.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returning false makes the list view ask isEnabled for each row, which is how itemType 1 rows
	 * are kept from being clicked.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Same itemType test as fillView, so a row showing the settings container is exactly a row
		// that is not enabled.
		return mList.get(position).itemType==1?false:true;
	}

	public static class ViewHolder {
		RelativeLayout container_setting_rl;
		ToggleButton toggle_sign;
		RelativeLayout container_rl;
		TextView sign_alert_time_tv;
	}

	public static class SignAlertData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int itemType;
	}
	
	public interface OnSignButtonClickListener {
		void onClick(View v, SignAlertData taskUserInfo);
	}
	
	public interface OnLocateButtonClickListener {
		void onClick(View v, SignAlertData taskUserInfo);
	}

}
