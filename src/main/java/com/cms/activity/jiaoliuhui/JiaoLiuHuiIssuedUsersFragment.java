/*
 * Shows the people chosen for one role as a labelled row, lets the user pick them in
 * SelectUserNewActivity, and hands the filtered choice back to the host activity. onCreate reads
 * the label, role, default people, module id and excluded user from the fragment arguments. Both
 * the add and pen icons open the picker through showSelectUserActivity. onActivityResult drops
 * experts the current MainType does not allow, refreshes the row through notifyDataSetChanged and
 * calls the host, which must implement OnUsersChangeListener.
 */
package com.cms.activity.jiaoliuhui;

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
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;
import java.util.List;

public class JiaoLiuHuiIssuedUsersFragment extends Fragment{

	private ImageView add_user_iv;
	private TextView task_user_field_Label;
	private TextView worktask_users_tv;
	private TextView tvPeopleNum;
	private ImageView ivPen;
	private int departId;

	/**
	 * 编辑界面字段名称
	 */
	private String fieldLabel;
	/**
	 * 是否可编辑
	 */
	boolean mEditable = true;
	/**
	 * Chooses the picker's title and options, and is passed back unchanged in onUsersChange.
	 */
	private int taskUserRole;
	/**
	 * Replaced by setUsers, and cleared and refilled in place after each successful pick.
	 */
	private List<PersonInfo> users = new ArrayList<PersonInfo>();
	/**
	 * Request code that onActivityResult matches before it reads a result.
	 */
	private int intent_to_selected_users = 1010;
	private int moduleId;
	private String exceptUser;
	private Activity context;
	MainType mainType;
	/**
	 * When true, isCanUse accepts every person.
	 */
	boolean  isZhikuzhuanjia;
	/**
	 * departId is only read by the add-icon check when ModID is 29 and as the org id sent for role
	 * 5.
	 */
	public void setDepartId(int departId) {
		this.departId = departId;
	}
    public JiaoLiuHuiIssuedUsersFragment() {
    	 		
	}
    
    @Override	
	public void onCreate(Bundle savedInstanceState) {
    	
    	 Bundle b=getArguments();
    	 fieldLabel=b.getString("labelName");
    	 // taskUserRole is unboxed here, so the arguments must contain it or onCreate throws.
    	 taskUserRole=(Integer)b.getSerializable("taskUserRole");
    	// Defaults are only copied into an empty list, so they are never appended on top of people
    	// already held.
    	if(b.getSerializable("defaultUsers")!=null && users.size()==0){
    		List<PersonInfo> tusers = (List<PersonInfo>)b.getSerializable("defaultUsers");
    		users.addAll(tusers);
    	 }
    	 
    	moduleId=b.getInt("moduleId");
    	exceptUser=b.getString("exceptUser");
    	// When getObj returns null, isZhikuzhuanjia stays false and only the role-name test in
    	// isCanUse applies.
    	mainType = MainType.getObj();
    	if(mainType!=null){
    		isZhikuzhuanjia = mainType.isZhuan_jia();
    	}

    	super.onCreate(savedInstanceState);    	
    
    }
    
    @Override	
	public void onAttach(Activity activity) {
    	// Kept for toasts, the picker intent, its transition and the cast to
    	// OnUsersChangeListener.
    	context=activity;    	
    	super.onAttach(activity);
    }
    
    @Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
    
    	View view = inflater.inflate(R.layout.fragment_worktask_issued_users,null);     
    	
    	task_user_field_Label=(TextView)view.findViewById(R.id.task_user_field_Label);  
    	task_user_field_Label.setText(fieldLabel);
        Drawable right = getResources().getDrawable(R.drawable.xing);

       // The star drawable is never shown, but its width is still used as right padding, so the
       // label keeps the space it would take.
       task_user_field_Label.setCompoundDrawables(null, null, null, null);
       
        task_user_field_Label.setPadding(0, 0, right.getIntrinsicWidth(), 0);

    	add_user_iv=(ImageView) view.findViewById(R.id.add_user_iv);
    	ivPen = (ImageView) view.findViewById(R.id.ivPen);
    	worktask_users_tv=(TextView)view.findViewById(R.id.worktask_users_tv);
    	tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
        // Runs once the views exist, so default users from the arguments appear at once.
        notifyDataSetChanged();
        initEvent();
    	return view;
	}
    
    private void initEvent() {
    	add_user_iv.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
                // With ModID 29 the add icon needs a department first; the pen icon below opens
                // the picker without this check.
                if (SubjectListActivity.ModID == 29) {
                    if (departId > 0) {
                        showSelectUserActivity(taskUserRole);
                    } else {
                        Toast.makeText(context, "请先选择企业", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showSelectUserActivity(taskUserRole);
                }
            }
		});
    	ivPen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectUserActivity(taskUserRole);
			}
		});
    }
    
    
    @Override	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
    
    public List<PersonInfo> getUsers() {
		return users;
	}
    
	
		

	public void setUsers(List<PersonInfo> users) {
		this.users = users;

        notifyDataSetChanged();
	}

    /**
     * With people, the pen container is shown only when editable and the add container is hidden;
     * with none, the add container is shown. The null checks let setUsers run before onCreateView.
     */
    public void notifyDataSetChanged() {
        if (worktask_users_tv != null) {
            worktask_users_tv.setText(getTextViewDisplayInfos());
        }
        if(users != null && users.size() > 0 && add_user_iv!=null){
        	if(mEditable)
				((View) ivPen.getParent()).setVisibility(View.VISIBLE);
			((View) add_user_iv.getParent()).setVisibility(View.GONE);
		}else if (add_user_iv!=null) {
			((View) ivPen.getParent()).setVisibility(View.GONE);
			((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
			add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
		}

	}
    
    private void showSelectUserActivity(int role) {
    	
    	// getUserInfos never returns null, so userIds is the comma list of current ids, or an
    	// empty string when no one is chosen.
    	String[] usersinfos = getUserInfos();
    	String userIds = null;
    	if (usersinfos != null) {
			userIds = usersinfos[0];
		}    
    		Intent intent = new Intent(context, SelectUserNewActivity.class);
    		intent.putExtra("ARGUMENTS_USER_IDS",userIds);
    		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED",true);
    		intent.putExtra("moduleType", "subject");
			intent.putExtra("moduleId", moduleId);
    		// Roles 1 and 16 turn multi-select off; other roles keep it on. A role not listed here
    		// gets no title.
    		if(role==1) {
				intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED",false);
				intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择主持人");
    		} else if (role == 2) {
    			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参会者");
    		}else if(role==5){
    			intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Appoint.toInteger());
    			intent.putExtra("ARGUMENTS_ORG_ID", "" + departId);
    			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE","选择参与者");

			}else if (role==16) {
				intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "咨询接收人");
				intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.ZiXunReceiver.toInteger());
				intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED",false);
			}else if (role==4) {
				intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参会领导");
			}
			intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUser);
    		
    		startActivityForResult(intent, intent_to_selected_users);
    		
    		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    	

    }
    
    
    @Override	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Other request codes and cancelled picks skip straight to the superclass.
		if(Activity.RESULT_OK == resultCode && intent_to_selected_users == requestCode) {   
			
		List<PersonInfo>persons=intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST" );
			
			List<PersonInfo> newpersons = new ArrayList<PersonInfo>();
			StringBuffer sb = new StringBuffer();
			// For example, picking A with no role and B whose role contains the expert text, while
			// isCanUse is false for B, leaves users as [A] and a buffer of "B,", trimmed to "B"
			// for the dialog.
			for(PersonInfo p : persons){
				if(!isCanUse(p)){
					sb.append(p.getUserName()).append(",");
				}else{
					newpersons.add(p);
				}
			}		
			users.clear();
			users.addAll(newpersons);	
			notifyDataSetChanged();
			
			((OnUsersChangeListener)context).onUsersChange(taskUserRole, newpersons);
			if(sb.length()>0){
				sb.setLength(sb.length()-1);
				DialogAlertDialog.getInstance("提示信息", sb.toString()+"是智库专家，您不能直接向他发起会议，如需联系请使用咨询功能。", new DialogAlertDialog.OnSubmitClickListener() {
					
					@Override
					public void onSubmitClick() {
						
					}
				}).show(getActivity().getSupportFragmentManager(), "dialog");
			}
		
    		
    	}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}


	// 智库专家 cannot be picked directly unless the current type allows it
	private boolean isCanUse(PersonInfo p) {
		// True when MainType allows it, when isZhikuzhuanjia is set, or when the person is null,
		// has no role name, or has a role name without the expert text.
		return (mainType != null && mainType.isWeiLing()) || isZhikuzhuanjia || (p==null || p.getRoleName()==null || !p.getRoleName().contains("智库专家"));
	}

	/**
	 * Returns {ids, names}, each joined by commas with the trailing comma cut; users with ids 3
	 * and 7 give "3,7". With no users both strings are empty.
	 */
	private String[] getUserInfos() {
    	
		StringBuilder sb = new StringBuilder();
    	StringBuilder nsb = new StringBuilder();
		for(PersonInfo person:users){
		
			sb.append(person.getUserId()).append(",");    
    		nsb.append(person.getUserName()).append(",");			    	
		}		
	    	if(sb.length()>0){
	    		sb.setLength(sb.length()-1);  
	    		nsb.setLength (nsb.length()-1);
	    	}
		String[] ss={sb.toString(),nsb.toString()};
		return ss;
    		
		   	
    }
    
	/**
	 * Returns only the first user's name; three users show that name plus "等3人" in tvPeopleNum,
	 * and one user or none hides it.
	 */
	private String getTextViewDisplayInfos() {
		String userTip = "";
		if (users != null && users.size() > 0) {

			String firstUserName = users.get(0).getUserName();
			userTip = firstUserName;

			if(users.size() > 1){
				
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等" + users.size() + "人");
			}else {
				tvPeopleNum.setVisibility(View.GONE);
			}
		}else {

			tvPeopleNum.setVisibility(View.GONE);
		}
		return userTip;
	}

		
	/**
	 * Takes effect on the next notifyDataSetChanged, not on the views already shown.
	 */
	public void setEditable(boolean value){
		mEditable=value;
	}
	
	public ImageView getAddImageView(){
		return add_user_iv;
	}
	
	public  interface OnUsersChangeListener{		
		void onUsersChange(int taskUserRole,List<PersonInfo>persons);
	}
     
}
