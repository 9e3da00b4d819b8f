/*
 * Shows notification prompts as two kinds of rows. When itemType is 1, the row is a module heading
 * with an hour:minute time. Any other itemType gives a content row with an unread-count badge.
 * fillView first hides both sections and the badge and clears the time, then shows only the parts
 * for that row kind.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;
import com.cms.db.model.NotificationPromptInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoticesAdapter extends BaseAdapter<NotificationPromptInfoImpl, NoticesAdapter.FuncHolder>{
	/**
	 * The two formatters are static and shared by every instance. Together they turn a full
	 * seconds timestamp into its hour:minute part, so a prompt time ending in 14:07:33 shows as
	 * 14:07.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
	
	public NoticesAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(int position) {
		View convertView = this.mInflater.inflate(R.layout.activity_notices_item,null);
		FuncHolder holder = new FuncHolder();
		holder.module_info_rl = (RelativeLayout) convertView.findViewById(R.id.module_info_rl);
		holder.module_content_rl = (RelativeLayout) convertView.findViewById(R.id.module_content_rl);
		holder.module_name = (TextView) convertView.findViewById(R.id.module_name);
		holder.prompt_time = (TextView) convertView.findViewById(R.id.prompt_time);
		holder.module_content_tv = (TextView) convertView.findViewById(R.id.module_content_tv);
		holder.unread_notifies = (TextView) convertView.findViewById(R.id.unread_notifies);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(FuncHolder holder, NotificationPromptInfoImpl info,
			int position) {
		
		holder.module_info_rl.setVisibility(View.GONE);
		holder.module_content_rl.setVisibility(View.GONE);
		holder.unread_notifies.setVisibility(View.GONE);
		// The time starts cleared, so a heading whose prompt time is empty or fails to parse shows
		// no time at all.
		holder.prompt_time.setText(null);
		if (info.getItemType() == 1) {
			holder.module_info_rl.setVisibility(View.VISIBLE);
			holder.module_name.setText(info.getMessage());
			// A parse failure is printed and skipped, and it leaves the heading's message in
			// place.
			try {
				if (!Util.isNullOrEmpty(info.getPrompttime())) {
					Date date = DATE_FORMAT.parse(info.getPrompttime());
					String time = DATE_FORMAT2.format(date);
					holder.prompt_time.setText(time);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			holder.module_content_rl.setVisibility(View.VISIBLE);
			holder.module_content_tv.setText(info.getMessage());
			// The badge shows only for a positive count; zero or a negative count keeps it hidden.
			if (info.getEventCount() > 0) {
				holder.unread_notifies.setVisibility(View.VISIBLE);
				holder.unread_notifies.setText("" + info.getEventCount());
			}
		}
	}
	
	public class FuncHolder {
		RelativeLayout module_info_rl;
		RelativeLayout module_content_rl;
		TextView module_name;
		TextView prompt_time;
		TextView module_content_tv;
		TextView unread_notifies;
	}

}
