/*
 * Binds system notification rows. Each row shows an icon that turns gray when status is 1, the
 * message, and a send time reduced from millisecond precision to seconds. getView inflates a row
 * and tags it with its holder, and fillView fills that holder for one item.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.db.model.NotificationInfoImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationPromptAdapter extends BaseAdapter<NotificationInfoImpl, NotificationPromptAdapter.ItemHolder> {
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private Context context;
	
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	
	public NotificationPromptAdapter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		this.context = context;
	}
	
	@Override
	protected View getView(int position) {		
		ItemHolder itemHolder = new ItemHolder();
		View convertView = this.mInflater.inflate(R.layout.fragment_notification_prompt_list_item, null);
		itemHolder.notic_iv = (ImageView) convertView.findViewById(R.id.notic_iv);
		itemHolder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
		itemHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);

		convertView.setTag(itemHolder);
		return convertView;
	}

	@Override
	protected void fillView(ItemHolder holder, NotificationInfoImpl info,
			int position) {
		// The normal icon is set first, so any status other than 1 shows it, and only status 1
		// replaces it with the gray one.
		holder.notic_iv.setImageResource(R.drawable.system_notice);
		if (info.getStatus()==1) {
			holder.notic_iv.setImageResource(R.drawable.system_notice_gray);
		}
		holder.content_tv.setText(info.getMessage());
		String sendtime=info.getSendTime();
		// SDF expects milliseconds. A send time ending in 10:05:30.250 is shown as 10:05:30, while
		// a value that fails to parse, null included, is printed as an error and shown as it came.
		try {
			Date d=SDF.parse(sendtime);
			sendtime=PARSE_DATE.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.time_tv.setText(sendtime);
	}
	
	class ItemHolder {
		ImageView notic_iv;
		TextView content_tv;
		TextView time_tv;
	}
}
