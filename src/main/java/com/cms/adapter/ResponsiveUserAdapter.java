/*
 * Builds list rows showing a user's name in the highlight color: getView inflates a row and keeps
 * its two text views in a holder stored as the view's tag, and fillView later writes one
 * ResponsiveUserInfoImpl into that holder.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.db.model.ResponsiveUserInfoImpl;

public class ResponsiveUserAdapter extends
		BaseAdapter<ResponsiveUserInfoImpl, ResponsiveUserAdapter.ResponsiveUserHolder>
{
	private Context context;
	public ResponsiveUserAdapter(Context context)
	{
		super(context);
		this.context=context;
	}
	
	@Override
	protected View getView(int position)
	{
		ResponsiveUserHolder userHolder = new ResponsiveUserHolder();
		View view = mInflater.inflate(R.layout.fragment_responsive_user_list_item, null);
		userHolder.user_name_tv = (TextView)view.findViewById(R.id.user_name_tv);
		userHolder.user_state_tv = (TextView)view.findViewById(R.id.user_state_tv);
		view.setTag(userHolder);
		return view;
	}
	
	@Override
	protected void fillView(ResponsiveUserHolder holder,
			ResponsiveUserInfoImpl info, int position)
	{
		holder.user_name_tv.setText(info.getUsername());
		// The color is read from the stored context's resources on every fill, so every row gets
		// the same highlight color whatever the user.
		holder.user_name_tv.setTextColor(context.getResources().getColor(R.color.text_highlight));
	}
	
	public class ResponsiveUserHolder{
		TextView user_name_tv;
		TextView user_state_tv;
	}
}
