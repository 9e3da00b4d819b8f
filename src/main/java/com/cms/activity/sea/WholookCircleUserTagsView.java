/*
 * Inflates one selectable row that shows a tag name and its users, with a checkbox that the whole
 * row toggles. getView must run before any setter or isTagChecked, because it is the only place
 * the view fields are assigned.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;

public class WholookCircleUserTagsView {
	
	private Context context;
	private RelativeLayout tag_rl;
	private TextView tag_name_tv;
	private TextView tag_users_tv;
	private CheckBox tag_cb;
	
	public WholookCircleUserTagsView(Context context){
		this.context=context;
	}
	
	public View getView(){
		View view = View.inflate(context, R.layout.activity_sea_wholook_tagusers, null);
		tag_rl=(RelativeLayout)view.findViewById(R.id.tag_rl);
		tag_name_tv=(TextView)view.findViewById(R.id.tag_name_tv);
		tag_users_tv=(TextView)view.findViewById(R.id.tag_users_tv);
		tag_cb=(CheckBox)view.findViewById(R.id.tag_cb);
		initEvent();
		return view;
	}
	
	private void initEvent(){
		tag_rl.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View v) {
				// Clicking anywhere on the row flips the checkbox, so the checkbox does not need
				// to be hit directly.
				tag_cb.setChecked(!tag_cb.isChecked());
			}
		});
	}
	
	public void setTagName(String tagName){
		tag_name_tv.setText(tagName);
	}
	
	public void setTagUsers(String tagUsers){
		tag_users_tv.setText(tagUsers);
	}
	
	public void setTagUserIds(String userids){
		// The user ids are kept as the checkbox's view tag, so they stay attached to the row's
		// checked state.
		tag_cb.setTag(userids);
	}
	
	public boolean isTagChecked(){
		return tag_cb.isChecked();
	}

}
