/*
 * Binds sign records to list rows. getView inflates sign_trace_item and tags it with a ViewHolder,
 * and fillView reads the record's signMarkerInfo to set the state icon, the required time and
 * place, the actual sign time and at most one action. The marker state, looked up through
 * SignNewState, picks one of three outcomes: a button that opens SignAddActivity, the same button
 * with the isBuQian flag added, or a plain state label. Both click handlers capture the record
 * bound at fill time and send it as the signPoint extra.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SignAddActivity;
import com.cms.common.Util;
import com.cms.db.model.enums.SignNewState;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SignTraceAdapter extends BaseAdapter<SignNewAdapter.SignData, SignTraceAdapter.ViewHolder> {
	/**
	 * Shared formatters in the device's default locale; the date pattern adds the abbreviated
	 * weekday in parentheses.
	 */
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd (EEE)", Locale.getDefault());
	public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private final Context context;
	
	
	public static class ViewHolder
    {
        ImageView sign_iv;
        TextView sign_time_tv;
        TextView sign_address_tv;
        TextView sign_state_tv;
        TextView sign_btn;
        TextView sign_state_tip_tv;
        TextView require_time_tv;
        TextView require_address_tv;
    }
	
	public SignTraceAdapter(FragmentActivity context)
	{
		super(context);
		this.context = context;
	}
    
    @Override
    protected View getView(int position) {
    	ViewHolder holder = new ViewHolder();
    	// Inflated with a null parent, so each call builds a fresh row and attaches its holder as
    	// the tag for fillView.
    	View convertView = View.inflate(context, R.layout.sign_trace_item, null);
        holder.sign_iv = (ImageView) convertView.findViewById(R.id.iv_sign);
        holder.sign_time_tv = (TextView) convertView.findViewById(R.id.sign_time_tv);
        holder.sign_address_tv = (TextView) convertView.findViewById(R.id.sign_address_tv);
        holder.sign_state_tv = (TextView) convertView.findViewById(R.id.sign_state_tv);
        holder.sign_btn = (TextView) convertView.findViewById(R.id.sign_btn);
        holder.sign_state_tip_tv = (TextView) convertView.findViewById(R.id.sign_state_tip_tv);
        holder.require_time_tv = (TextView) convertView.findViewById(R.id.require_time_tv);
        holder.require_address_tv = (TextView) convertView.findViewById(R.id.require_address_tv);
        convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(ViewHolder holder, final SignNewAdapter.SignData info, int position) {
		
		
		    // The configured check-in time is multiplied by 60 before formatting; when the
		    // formatted text reads 00:00, the required-time label below shows the unset text
		    // instead.
		    int checkintime = info.signMarkerInfo.getCheckintime();
		    long milliseconds = checkintime * 60; //普通上班签到时长
		    String s = Util.formatTimeLengthNoSecondShow(milliseconds);
		    
		    holder.sign_state_tip_tv.setVisibility(View.GONE);
		    int markerstate = info.signMarkerInfo.getMarkerstate();
		    SignNewState state = SignNewState.getSignNewState(markerstate);
		    // Icon, label, tip and color all come from the one SignNewState entry, so they always
		    // match each other.
		    int resid = state.resid;
		    
		    holder.sign_iv.setImageResource(resid);
		    holder.sign_time_tv.setText(s);
		    holder.sign_state_tv.setText(state.name);
		    // textColor must be a string Color.parseColor accepts, such as #RRGGBB; any other
		    // value throws IllegalArgumentException and the row fails to bind.
		    holder.sign_state_tv.setTextColor(Color.parseColor(state.textColor));
		    holder.sign_state_tip_tv.setText(state.tip);
		    holder.sign_state_tip_tv.setTextColor(Color.parseColor(state.textColor));
			holder.sign_address_tv.setVisibility(View.GONE);
		    
		    int min = info.signMarkerInfo.getCheckinscheckintime();
		    long minseconds = min * 60;
		    int beforeTime = info.signMarkerInfo.getCheckbeforetime();
		    int checkEndtime = info.signMarkerInfo.getCheckendtime();
		    
		    String require_time = "要求时间:" + s;
		    String sign_time = Util.formatTimeLengthNoSecondShow(minseconds);
		    // An actual time that formats to exactly 00:00 counts as not signed, so a
		    // checkinscheckintime of 0 shows the not-signed text instead of a time.
		    holder.sign_time_tv.setText("签到时间:" + (sign_time.equals("00:00") ? "未签到" : sign_time));
		    holder.require_time_tv.setText(require_time.equals("要求时间:00:00") ? "要求时间:未设置" : require_time);
		    // TextUtils.isEmpty covers both null and empty, so either one shows the unset text.
		    holder.require_address_tv.setText("要求地点:" + (TextUtils.isEmpty(info.signMarkerInfo.getLocation()) ? "未设置" : info.signMarkerInfo.getLocation() ));
		    
			    // Both views start hidden so that only the branch for the current state reveals
			    // one; on a reused row, a button or label left from another state would otherwise
			    // stay visible.
			    holder.sign_btn.setVisibility(View.GONE);
			    holder.sign_state_tv.setVisibility(View.GONE);
		    	// shangWeiQianDao shows the button; the whole signMarkerInfo goes into the intent,
		    	// so its type must be one putExtra accepts.
		    	if(markerstate == SignNewState.shangWeiQianDao.value) {
		    	    holder.sign_btn.setVisibility(View.VISIBLE);
		    	    holder.sign_btn.setText("签到");
		    	    holder.sign_btn.setOnClickListener(new View.OnClickListener() {
		    	    	
		    			@Override
		    			public void onClick(View arg0) {
		    				
		    				Intent i = new Intent(context, SignAddActivity.class);
		    				i.putExtra("headerTitle", "签到");
		    				i.putExtra("signPoint", info.signMarkerInfo);
		    				context.startActivity(i);
		    			}
		    		});
		    	} else if(markerstate == SignNewState.weiQianDao.value) {
		    	    holder.sign_btn.setVisibility(View.VISIBLE);
		    	    holder.sign_btn.setText("补签");
					holder.sign_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent i = new Intent(context, SignAddActivity.class);
							i.putExtra("headerTitle", "签到");
							i.putExtra("signPoint", info.signMarkerInfo);
							// The weiQianDao path also sets isBuQian, and its itemPosition is
							// always 0, not this row's position.
							i.putExtra("isBuQian", true);
							i.putExtra("itemPosition", 0);
							context.startActivity(i);
						}
					});
		    	} else {
		    	    holder.sign_state_tv.setVisibility(View.VISIBLE);
		    	}
	}
	
	/**
	 * Callback shape that receives the clicked view and that row's SignData.
	 */
	public interface OnSignButtonClickListener
    {
        void onClick(View v, SignNewAdapter.SignData item);
    }
	

	public interface OnLocateButtonClickListener
	{
		void onClick(View v, SignNewAdapter.SignData item);
	}

	
}
