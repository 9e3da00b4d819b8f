/*
 * Fragment that shows the users chosen for one responsive role and lets the user reselect them.
 * Its arguments supply the label, the role and optional default users. The role decides whether a
 * required-field star is shown, whether several users may be picked and which picker title is
 * used. Tapping the add or pen icon opens SelectUserNewActivity with the current ids. A returned
 * result replaces the list, refreshes the view and calls onUsersChange on the host activity.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.adapter.PersonInfo;
import com.cms.db.model.enums.ResponsiveUserRole;

import java.util.ArrayList;
import java.util.List;

public class ResponsiveIssuedUsersFragment  extends Fragment{

	private TextView task_user_field_Label; 
	
	private ImageView add_user_iv;
	
	private TextView worktask_users_tv;
	
	private ImageView ivPen; //如果有数据显示的图标
	
	private TextView tvPeopleNum;//显示多人的数字
		
	private List<PersonInfo> users=new ArrayList<PersonInfo>();
	
	private Activity context;
	
	/**
	 * Request code checked in onActivityResult to recognise the picker's reply.
	 */
	private int intent_to_selected_users=1010;
	
	private String fieldLabel;
	
	private ResponsiveUserRole responsiveUserRole;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requires non-null arguments; responsiveUserRole must also be present, since onCreateView
		// calls equals on it.
		Bundle b=getArguments();
		fieldLabel=b.getString("labelName");
		
		responsiveUserRole =(ResponsiveUserRole) b.getSerializable("responsiveUserRole");
		
		List<PersonInfo> tusers=(List<PersonInfo>)b.getSerializable("defaultUsers");

		if(tusers!=null){
			// Defaults are copied only into an empty list, so running onCreate again on the same
			// instance does not duplicate them.
			if(users.size() == 0){
			  users.addAll(tusers);
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.context=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_request_issued_users, null);		
		task_user_field_Label=(TextView)view.findViewById(R.id.task_user_field_Label);
		task_user_field_Label.setText(fieldLabel);		
		
		// Every role except INFOCOPYEQUESTUSER gets the star. setBounds is needed because
		// setCompoundDrawables draws a drawable at its own bounds.
		if(!responsiveUserRole.equals(ResponsiveUserRole.INFOCOPYEQUESTUSER)){
			Drawable right = getResources().getDrawable(R.drawable.xing);
			right.setBounds(0, 0, right.getIntrinsicWidth(), right
					.getIntrinsicHeight());
			task_user_field_Label.setCompoundDrawables(null, null, right, null);
		}else{
			task_user_field_Label.setCompoundDrawables(null, null, null, null);
		}
		task_user_field_Label.setPadding(0, 0, 15, 0);
		
		add_user_iv=(ImageView)view.findViewById(R.id.add_user_iv);	
		worktask_users_tv=(TextView)view.findViewById(R.id.worktask_users_tv);
		tvPeopleNum=(TextView)view.findViewById(R.id.tvPeopleNum);		
		ivPen=(ImageView)view.findViewById(R.id.ivPen);
		// Any users set before the views existed are shown now.
		notifyDataSetChanged();
		initEvent();
		return view;
	}
	
	private void initEvent()
	{  
		add_user_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectUserActivity(responsiveUserRole);
			}
		});
		
		ivPen.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showSelectUserActivity(responsiveUserRole);
			}
		});
		
	}

	public List<PersonInfo> getUsers() {
		return users;
	}

	public void setUsers(List<PersonInfo> users) {
		// Keeps the caller's list itself, so later clear/addAll calls from onActivityResult change
		// that list too.
		this.users = users;
		notifyDataSetChanged();
	}
		
	public void notifyDataSetChanged() {
		// Before onCreateView the views are null and this does nothing; onCreateView calls it
		// again.
		if (worktask_users_tv != null) {
			worktask_users_tv.setText(getTextViewDisplayInfos());
			// When users exist, the pen's container is shown and the add button's container is
			// hidden; otherwise the reverse.
			if (users != null && users.size() > 0 && add_user_iv != null) {
				((View) ivPen.getParent()).setVisibility(View.VISIBLE);
				((View) add_user_iv.getParent()).setVisibility(View.GONE);					
			} else {
				((View) ivPen.getParent()).setVisibility(View.GONE);
				((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
				if (add_user_iv != null) {
					add_user_iv.setBackgroundResource(R.drawable.add_people_selector);					
				}
			}
		}
	}
 
	public void clearPeople()
	{
		users.clear();
		notifyDataSetChanged();
	}

	private void showSelectUserActivity(ResponsiveUserRole role) {
		// getUserInfos never returns null; element 0 is the comma-joined ids, for example "5,8"
		// for users 5 and 8, or "" when there are none.
		String[] usersinfos = getUserInfos(); 
		String userIds = null;
		
		//添加初始选择人
		if (usersinfos != null) {
			userIds = usersinfos[0];
		}
		
		Intent intent = new Intent(context, SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS", userIds);
		// Single selection by default; only the copy role below switches to multiple selection.
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
		
		intent.putExtra("ARGUMENTS_IS_INCLUDE_MYSELF_USERID", true);
		if(role.equals(ResponsiveUserRole.INFOCOPYEQUESTUSER))
		{
			intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);	
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择诉求抄送人");
		}else{
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择诉求执行人");
		}
		startActivityForResult(intent, intent_to_selected_users);// 有返回的调用
		// Applies the slide transition to the host activity.
		context.overridePendingTransition(R.anim.in_from_right,							

				R.anim.out_of_left_half);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results and other request codes leave the list as it was.
		if (resultCode == Activity.RESULT_OK) {
			if ( intent_to_selected_users== requestCode) {
				List<PersonInfo> persons = intent
						.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				users.clear(); // 删除原数据
				users.addAll(persons);
				notifyDataSetChanged();
				
				// The host activity must implement OnUsersChangeListener, or this cast throws
				// ClassCastException.
				OnUsersChangeListener log=(OnUsersChangeListener)context;
				log.onUsersChange();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private String[] getUserInfos() {
		StringBuilder sb = new StringBuilder();
		StringBuilder nsb = new StringBuilder();
		for (PersonInfo person : users) {
			sb.append(person.getUserId()).append(",");
			nsb.append(person.getUserName()).append(",");
		}
		// Removes the trailing comma from both builders; with no users both strings stay empty.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
			nsb.setLength(nsb.length() - 1);
		}
		String[] ss = { sb.toString(), nsb.toString() };
		return ss;
	}
	
	/**
	 * Returns the first user's name and, as a side effect, sets the count view. With three users
	 * the text shows the first name and the count shows "等3人"; with one user or none the count is
	 * hidden.
	 */
	private String getTextViewDisplayInfos() {
		String userTip = "";
		if (users != null && users.size() > 0) {
			String firstUserName = users.get(0).getUserName();
			userTip = firstUserName;

			if (users.size() > 1) {
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等" + users.size() + "人");
			} else {
				tvPeopleNum.setVisibility(View.GONE);
			
			}
		} else {
			tvPeopleNum.setVisibility(View.GONE);
						
		}
		return userTip;
	}
	
	public interface  OnUsersChangeListener{
		public void onUsersChange();
	}
	


	
}
