/*
 * Lets the user pick the people to be reminded, shows the current choice as one name plus a count,
 * and opens SelectUserNewActivity to change it. The initial list comes from the "defaultUsers"
 * argument. The picker receives the current ids and, as exclusions, the people in
 * WorkTaskIssuedUsers' selection who are not among this fragment's users. When the picker returns,
 * the list obtained from WorkTaskIssuedUsers is pruned and extended, the local list is replaced,
 * and notifyDataSetChanged refreshes the name, the count and which of the pen or plus icons is
 * visible. Other screens read the result through getUsers or getUserIds.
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
import com.cms.db.model.enums.TaskUserRole;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;
import java.util.List;

public class SignAlertUsersFragment extends Fragment {
	private ImageView add_user_iv;
	private ImageView  ivPen;
	private Activity context;
	private TextView task_user_field_Label;
	private TextView worktask_users_tv;
	/**
	 * Scratch list, rebuilt on every call to getExceptUsersInfos.
	 */
	private ArrayList<PersonInfo> mExceptUsers = new ArrayList<PersonInfo>();
	private List<PersonInfo> users = new ArrayList<PersonInfo>();
	private TextView tvPeopleNum;
	/**
	 * Request code that ties startActivityForResult to the check in onActivityResult.
	 */
	private int intent_to_selected_users = 1010;

	public void onCreate(Bundle savedInstanceState) {
		@SuppressWarnings("unchecked")
		List<PersonInfo> tusers=(List<PersonInfo>)this.getArguments().getSerializable("defaultUsers");
		if(tusers != null && users.size() == 0)
			users.addAll(tusers);
		super.onCreate(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		context=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.fragment_sign_alert_users, null);
		task_user_field_Label = (TextView) view.findViewById(R.id.task_user_field_Label);
		// The star drawable is loaded only to measure it: the label gets no drawable, but right
		// padding equal to the star's width.
		Drawable requiredStar=getResources().getDrawable(R.drawable.xing);// 不显示星号，只留出与星号等宽的右内边距
		task_user_field_Label.setCompoundDrawables(null, null, null, null);
		task_user_field_Label.setPadding(0, 0, requiredStar.getIntrinsicWidth(), 0);
		add_user_iv = (ImageView) view.findViewById(R.id.add_user_iv);
		ivPen=(ImageView) view.findViewById(R.id.ivPen);
		worktask_users_tv = (TextView) view.findViewById(R.id.worktask_users_tv);
		tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
		// Applies the default users once the views exist; earlier calls leave the views alone
		// because they are still null.
		notifyDataSetChanged();
		initEvent();
		return view;
	}

	private void initEvent() {
		add_user_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showSelectUserActivity();
			}
		});
		ivPen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectUserActivity();
			}
		});
	}

	public List<PersonInfo> getUsers() {
		return this.users;
	}
	/**
	 * Joins the ids with commas and removes the trailing comma: users 5 and 9 give "5,9", and no
	 * users give "".
	 */
	public String getUserIds()
	{
		StringBuilder sb = new StringBuilder();
		for (PersonInfo user : users) {
			sb.append(user.getUserId()).append(",");
		}
		if(sb.length()>0)
			sb.setLength(sb.length() - 1);
		return sb.toString();

	}
	/**
	 * Stores the given list itself rather than a copy, so later changes by the caller show through
	 * getUsers.
	 */
	public void setUsers(List<PersonInfo> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged(){
		if(worktask_users_tv != null){
			worktask_users_tv.setText(getTextViewDisplayInfos());
		}

		// With at least one user, the pen container is shown and the plus container hidden; with
		// none, the reverse, and the plus icon gets its selector background.
		if(users != null && users.size() > 0 && add_user_iv!=null){
			((View) ivPen.getParent()).setVisibility(View.VISIBLE);
			((View) add_user_iv.getParent()).setVisibility(View.GONE);
		}else if(add_user_iv!=null){
			((View) ivPen.getParent()).setVisibility(View.GONE);//画笔
			((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);//添加加号
			if(add_user_iv!=null){
				add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
			}		
		}
	}


	private void showSelectUserActivity() {
		String[] usersinfos = getUserInfos();
		String userIds = null;
		// getUserInfos always returns an array, so index 0, the id string, is always taken; an
		// empty selection passes "".
		if (usersinfos != null) {
			userIds = usersinfos[0];
		}

		String[] exceptUsersinfos = getExceptUsersInfos();
		String exceptUserIds = null;
		if(exceptUsersinfos != null){
			exceptUserIds = exceptUsersinfos[0];
		}
		Intent intent = new Intent(context, SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS", userIds);
		intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
		intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择提醒人");
		// Multiple selection is enabled, and the picker is given UserLevel.Parent as its level
		// argument.
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
		startActivityForResult(intent, intent_to_selected_users);
		// Must follow startActivityForResult so that the slide animation applies to the picker's
		// entrance.
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Results that are not OK or carry another request code leave the selection unchanged.
			if(intent_to_selected_users == requestCode){
				ArrayList<PersonInfo> persons = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				ArrayList<PersonInfo> exceptUsers = WorkTaskIssuedUsers.getInstance().getAllSelectUsers();
				//删除与接口人重复的人员,以免两方都选择了此人
				for (int i = exceptUsers.size() - 1 ; i >= 0 ; i--) {
					PersonInfo exceptPerson = exceptUsers.get(i);
					for (PersonInfo user : users) {
						if(exceptPerson.getUserId() == user.getUserId()){
							exceptUsers.remove(i);
						}
					}
				}
				exceptUsers.addAll(persons);//拼接到该list后面
				// users is refilled in place, so a list obtained earlier through getUsers sees the
				// new picks.
				users.clear();
				users.addAll(persons);
				notifyDataSetChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}	
	private String[] getUserInfos(){
		final StringBuilder sb = new StringBuilder();
		final StringBuilder nsb = new StringBuilder();
		for(PersonInfo userInfo : users){
			sb.append(userInfo.getUserId()).append(",");
			nsb.append(userInfo.getUserName()).append(",");
		}
		if(sb.length() > 0){
			sb.setLength(sb.length() - 1);
			nsb.setLength(nsb.length() - 1);
		}
		// Element 0 holds the comma-joined ids and element 1 the names in the same order; for
		// example, two users give "5,9" and their two names joined the same way.
		final String ss[] = new String[]{sb.toString(),nsb.toString()};
		return ss;
	}

	private String[] getExceptUsersInfos(){
		// Rebuilt from WorkTaskIssuedUsers on each call, then pruned of anyone already chosen
		// here, so this fragment's own picks are not sent to the picker as exclusions.
		mExceptUsers.clear();
		mExceptUsers.addAll(WorkTaskIssuedUsers.getInstance().getAllSelectUsers());
		for (int i = mExceptUsers.size() - 1 ; i >= 0 ; i--) {
			PersonInfo exceptPerson = mExceptUsers.get(i);
			for (PersonInfo user : users) {
				if(exceptPerson.getUserId() == user.getUserId()){
					mExceptUsers.remove(i);
				}
			}
		}

		final StringBuilder sb = new StringBuilder();
		final StringBuilder nsb = new StringBuilder();
		for(PersonInfo userInfo : mExceptUsers){
			sb.append(userInfo.getUserId()).append(",");
			nsb.append(userInfo.getUserName()).append(",");
		}
		if(sb.length()>0){
			sb.setLength(sb.length() - 1);
			nsb.setLength(nsb.length() - 1);	
		}
		final String ss[] = new String[]{sb.toString(),nsb.toString()};
		return ss;
	}

	/**
	 * Returns only the first user's name. With more than one user, tvPeopleNum shows the total;
	 * for example, three users show "等3人" beside the first name. Otherwise tvPeopleNum is hidden.
	 */
	private String getTextViewDisplayInfos(){
		String userTip = "";
		if (users != null && users.size()>0) {
			userTip = users.get(0).getUserName();
			if(users.size() > 1){
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等" + users.size() + "人");
			}else{
				tvPeopleNum.setVisibility(View.GONE);
			}
		}else{
			tvPeopleNum.setVisibility(View.GONE);
		}		
		return userTip;
	}
	public interface OnUsersChangeListener{
		void onUsersChange(TaskUserRole role, List<PersonInfo> users);
	}

	/**
	 * Null until onCreateView has run.
	 */
	public ImageView getAddImageView() {
		return add_user_iv;
	}
}
