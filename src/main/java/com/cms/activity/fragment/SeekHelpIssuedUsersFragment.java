/*
 * Edits the list of people for one help-request role, set by the "requestUserRole" argument, as a
 * label with the first name and a count. For the REPORTOR role, the department leaders from
 * DepartHeadUsers are kept at the head of users and can't be deselected. Tapping add or edit opens
 * SelectUserNewActivity with the current non-leader ids preselected. For some roles it also
 * passes, as exclusions, the people chosen under other roles (set by the host through
 * setUnSelectUsersMap). The result rebuilds users as leaders plus the new picks and reports to the
 * host activity, which must implement OnUsersChangeListener.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.adapter.PersonInfo;
import com.cms.common.DepartHeadUsers;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SeekHelpIssuedUsersFragment  extends Fragment {

	private String fieldLabel;
	private TextView task_user_field_Label;
	private ImageView add_user_iv;
	private TextView worktask_users_tv;
	private TextView tvPeopleNum;
	private ImageView ivPen;
	private Activity context;
	/**
	 * Filled only for the REPORTOR role. For other roles it stays empty, so the leader steps below
	 * add or filter nothing.
	 */
	private List<PersonInfo> mLeaders=new ArrayList<PersonInfo>();
	private List<PersonInfo> users = new ArrayList<PersonInfo>();
	/**
	 * Request code that onActivityResult matches to pick out the user-selection result.
	 */
	private int intent_to_selected_users=1010;
	private SeekHelpUserRole seekHelpUserRole;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b=getArguments();
		fieldLabel=b.getString("labelName");
		seekHelpUserRole=(SeekHelpUserRole) b.getSerializable("requestUserRole");
		List<PersonInfo> tusers = (List<PersonInfo>) b.getSerializable("defaultUsers");
		//抄报人需要把所有负责人都添加进去
		if(seekHelpUserRole.equals(SeekHelpUserRole.REPORTOR)&&users.size()==0){
			mLeaders=DepartHeadUsers.getInstance().getLeadersUsers();
			users.addAll(mLeaders);
			if(tusers!=null){
				users.addAll(tusers);
			}
		}else{
			if(tusers!=null){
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_seekhelp_issued_users, null);
		
		task_user_field_Label=(TextView) view.findViewById(R.id.task_user_field_Label);
		task_user_field_Label.setText(fieldLabel);
		
		Drawable right = getResources().getDrawable(R.drawable.xing);
		// The marker drawable shows only for FOR_REQUEST. Other roles get right padding of the
		// same width instead, so labels in every role line up.
		if(seekHelpUserRole.equals(SeekHelpUserRole.FOR_REQUEST)){
			right.setBounds(0, 0, right.getIntrinsicWidth(),right.getIntrinsicHeight());
			task_user_field_Label.setCompoundDrawables(null, null, right, null);
		}else{
			task_user_field_Label.setCompoundDrawables(null, null, null, null);
			task_user_field_Label.setPadding(0, 0, right.getIntrinsicWidth(), 0);
		}
		
		MainType mainType=MainType.getObj();
		// In a personal community the marker is shown for every role, overriding the branch above.
		if(mainType.isPersonalCommmunity()){
			right.setBounds(0, 0, right.getIntrinsicWidth(),right.getIntrinsicHeight());
			task_user_field_Label.setCompoundDrawables(null, null, right, null);
		}
		
		add_user_iv=(ImageView) view.findViewById(R.id.add_user_iv);
		worktask_users_tv=(TextView) view.findViewById(R.id.worktask_users_tv);
		tvPeopleNum=(TextView) view.findViewById(R.id.tvPeopleNum);
		ivPen=(ImageView) view.findViewById(R.id.ivPen);
		// The views are now bound, so the list gathered in onCreate or setUsers can be shown.
		notifyDataSetChanged();
		initEvent();
		return view;
	}
	
	private void initEvent(){
		add_user_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectUserActivity(seekHelpUserRole);
			}
		});
		ivPen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectUserActivity(seekHelpUserRole);
			}
		});
	}
	
	/**
	 * Keyed by role value; holds the people selected under each role, supplied by the host.
	 */
	HashMap<Integer,ArrayList<PersonInfo>> selectUserMap=new HashMap<Integer, ArrayList<PersonInfo>>();
	public void setUnSelectUsersMap(HashMap<Integer, ArrayList<PersonInfo>> selectUserMap){
		this.selectUserMap=selectUserMap;
	}
	
	/**
	 * Joins the lists of every role except this fragment's own. Example: with map {FOR_REQUEST:
	 * [A], COPIER: [B, C]} and role COPIER, the result is [A].
	 */
	public ArrayList<PersonInfo> getUnSelectUsers(){
		ArrayList<PersonInfo> infos=new ArrayList<PersonInfo>();
		Set<Integer> keys=selectUserMap.keySet();
		for (Integer key : keys) {
			if(key==seekHelpUserRole.getValue()){
				continue;
			}
			ArrayList<PersonInfo> users=selectUserMap.get(key);
			infos.addAll(users);
		}
		return infos;
	}
	
	private ArrayList<PersonInfo> mExceptUsers = new ArrayList<PersonInfo>();
	/**
	 * Returns {ids, names}, each comma-joined with the trailing comma cut off, for example {"3,8",
	 * "Ann,Bo"}. Both are empty strings when there is no one to exclude.
	 */
	private String[] getExceptUsersInfos(){
		
		mExceptUsers.clear();
		mExceptUsers.addAll(getUnSelectUsers());
		StringBuilder sb=new StringBuilder();
		StringBuilder nsb=new StringBuilder();
		for (PersonInfo person : mExceptUsers) {
			sb.append(person.getUserId()).append(",");
			nsb.append(person.getUserName()).append(",");
		}
		if(sb.length()>0){
			sb.setLength(sb.length()-1);
			nsb.setLength(nsb.length()-1);
		}
		String[] ss={sb.toString(),nsb.toString()};
		return ss;
	}
	
	public List<PersonInfo> getUsers(){
		return users;
	}
	
	/**
	 * For REPORTOR, any entry whose id matches a leader is removed from the caller's list, then
	 * the leaders are put first. Example: users [A(1), L(5), B(2)] with leaders [L(5)] gives [L,
	 * A, B]. Going backwards keeps the indices not yet visited valid after a removal.
	 */
	public void setUsers(List<PersonInfo> users,SeekHelpUserRole role){
		this.users.clear();
		//抄报人需要把所有负责人都添加进去
		if(role!=null&&role.equals(SeekHelpUserRole.REPORTOR)){
			mLeaders=DepartHeadUsers.getInstance().getLeadersUsers();
			for(int i=users.size()-1;i>=0;i--){
				PersonInfo info=users.get(i);
				for(int j=0;j<mLeaders.size();j++){
					PersonInfo leader=mLeaders.get(j);
					if(leader.getUserId()==info.getUserId()){
						users.remove(i);
						break;
					}
				}
			}
			mLeaders=DepartHeadUsers.getInstance().getLeadersUsers();
			this.users.addAll(mLeaders);
		}
		this.users.addAll(users);
		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged(){
		// Does nothing before onCreateView binds the views. The list stays as it is and is shown
		// once the view exists.
		if(worktask_users_tv!=null){
			worktask_users_tv.setText(getTextViewDisplayInfos());
			// A non-empty list shows the edit row and hides the add row; an empty list shows the
			// add row.
			if(users!=null&&users.size()>0&&add_user_iv!=null){
				((View) ivPen.getParent()).setVisibility(View.VISIBLE);
				((View) add_user_iv.getParent()).setVisibility(View.GONE);
			}else{
				((View) ivPen.getParent()).setVisibility(View.GONE);
				((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
				if(add_user_iv!=null){
					add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
				}
			}
		}
	}
	
	private void showSelectUserActivity(SeekHelpUserRole role){
		String userIds =null;
		// Leaders are left out of the preselection, since they are put back from mLeaders when the
		// result arrives.
		String[] usersinfos=getUserInfos();
		if(usersinfos!=null){
			userIds=usersinfos[0];
		}
		String exceptUserIds=null;
		String[] exceptUsersinfos=getExceptUsersInfos();
		if(exceptUsersinfos!=null){
			exceptUserIds=exceptUsersinfos[0];
		}
		Intent intent = new Intent(context, SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS",userIds);
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED",true);
		// Each role gets its own title and user level. The exclusion list is passed for every role
		// except copiers in a personal community.
		if(role.equals(SeekHelpUserRole.FOR_REQUEST)){
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择被求助人");
			intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.SeekHelp.toInteger());
			intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
		}else if(role.equals(SeekHelpUserRole.COPIER)){
			MainType mainType=MainType.getObj();
			if(mainType.isPersonalCommmunity()){
				intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
				intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参与人");
			}else{
				intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
				intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择抄送人");
				intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
			}
		}else if(role.equals(SeekHelpUserRole.REPORTOR)){
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择抄报人");
			intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
			intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
		}
		startActivityForResult(intent, intent_to_selected_users);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Rebuilds the list as leaders followed by every returned person who is not a leader, so a
		// leader picked again is not listed twice. The host gets the full returned list, leaders
		// included.
		if(resultCode==Activity.RESULT_OK&&intent_to_selected_users==requestCode){
			ArrayList<PersonInfo> persons=intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			users.clear();
			users.addAll(mLeaders);
			for (PersonInfo person : persons) {
				if(!isLeaderUser(person)){
					users.add(person);
				}
			}
			notifyDataSetChanged();
			((OnUsersChangeListener)context).onUsersChange(seekHelpUserRole, persons);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	private boolean isLeaderUser(PersonInfo info){
		for (PersonInfo leader : mLeaders) {
			if(leader.getUserId()==info.getUserId()){
				return true;
			}
		}
		return false;
	}
	private String[] getUserInfos(){
		StringBuilder sb=new StringBuilder();
		StringBuilder nsb=new StringBuilder();
		for (PersonInfo person : users) {
			// Uses the isLeader flag on each person, not an id match against mLeaders.
			if(!person.isLeader){
				sb.append(person.getUserId()).append(",");
				nsb.append(person.getUserName()).append(",");
			}
		}
		if(sb.length()>0){
			sb.setLength(sb.length()-1);
			nsb.setLength(nsb.length()-1);
		}
		String[] ss={sb.toString(),nsb.toString()};
		return ss;
	}
	/**
	 * Returns the first person's name, marked when that person is a leader. It also shows the
	 * count label for more than one person, with the total including the first: 3 people give the
	 * first name and a count of 3.
	 */
	private String getTextViewDisplayInfos(){
		String userTip="";
		if(users!=null&&users.size()>0){
			PersonInfo info=users.get(0);
			String firstUserName=info.getUserName();
			Log.e("dddddddssssssssss",firstUserName+"\taaaaa");
			userTip+=firstUserName;
			if(info.isLeader){
				userTip+="(负责人)";
			}
			if(users.size()>1){
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等"+users.size()+"人");
			}else{
				tvPeopleNum.setVisibility(View.GONE);
			}
		}else{
			tvPeopleNum.setVisibility(View.GONE);
		}
		return userTip;
	}
	
	/**
	 * Lets the host receive each role's new selection after the picker returns.
	 */
	public interface OnUsersChangeListener{
		void onUsersChange(SeekHelpUserRole seekHelpUserRole,ArrayList<PersonInfo> selectUsers);
	}
}
