/*
 * A fragment that shows the people chosen for one request role (first name, a head count and an
 * add or edit icon) and opens a user-picker screen to change them. onCreate seeds the users list
 * from the fragment arguments according to the role. onCreateView binds the views and renders them
 * through notifyDataSetChanged. Either icon builds an Intent carrying the current ids and an
 * exclusion list, and onActivityResult rebuilds users from the picker's answer and reports it to
 * the host activity. Shared state is the users list, the leaders list mLeaders, and selectUserMap,
 * which the host sets to hold every role's selection.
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
import com.cms.adapter.PersonInfo;
import com.cms.common.DepartHeadUsers;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RequestIssuedUsersFragment extends Fragment {
    private TextView task_user_field_Label,worktask_users_tv,tvPeopleNum;
    private ImageView add_user_iv,ivPen;
    private String fieldLabel;

    private Activity context;
    private boolean editable = true;
    private RequestUserRole requestUserRole;
    /**
     * Leaders from DepartHeadUsers. It is filled only by the report-role branches in onCreate,
     * setUsers and setEditUsers, and onActivityResult always puts its contents first in the
     * rebuilt list.
     */
    private List<PersonInfo> mLeaders = new ArrayList<PersonInfo>();
    private List<PersonInfo> reportLeaders = new ArrayList<PersonInfo>();
    /**
     * The list that is rendered and returned. getUsers and the listener receive this same
     * instance, so later clear and add calls show through those references.
     */
    private ArrayList<PersonInfo> users = new ArrayList<>();
    
    /**
     * Request code for the picker; onActivityResult ignores results that carry any other code.
     */
    private int intent_to_selected_users = 1010;
    /**
     * Selections keyed by role value. Entries for roles other than this fragment's own become
     * exclusions when the picker opens.
     */
    HashMap<Integer,ArrayList<PersonInfo>> selectUserMap = new HashMap<Integer, ArrayList<PersonInfo>>();
    private boolean yueji = false;

    private ArrayList<PersonInfo> mExceptUsers = new ArrayList<PersonInfo>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must contain requestUserRole, because it is dereferenced with equals here
        // and in later methods.
        Bundle b = getArguments();
        fieldLabel = b.getString("labelName");
        requestUserRole = (RequestUserRole) b.getSerializable("requestUserRole");

        // For the report role, entries flagged isLeader are removed from tusers before it is
        // copied into users.
        List<PersonInfo> tusers = (List<PersonInfo>) b.getSerializable("defaultUsers");

        if (tusers != null)
            if (users.size() == 0 && requestUserRole.equals(RequestUserRole.REPORTEQUESTUSER))//抄报是否去掉项目经理
                for(int i=tusers.size()-1;i>=0;i--){
                    PersonInfo info = tusers.get(i);
                    if(info.isLeader)
                        tusers.remove(i);
                }
        // For the report role, users starts with the leaders, followed by the filtered defaults.
        // Example: leaders [A (current user), B] and defaults [C] give users [B, C].
        if(requestUserRole.equals(RequestUserRole.REPORTEQUESTUSER)&&users.size()==0) {//被抄报人默认为项目管理人员
            mLeaders = DepartHeadUsers.getInstance().getLeadersUsers();
            //如果抄报人是自己，则将其去除
            for (int i = 0; i < mLeaders.size(); i++) {
                // Leaders whose id matches the logged-in user's id are left out.
                if(XmppManager.getInstance().getUserId()!=mLeaders.get(i).getUserId()){
                    users.add(mLeaders.get(i));
                }
            }
            if (tusers != null)
                users.addAll(tusers);
        }else if(tusers != null)
            users.addAll(tusers);

        //设置请示信抄送人时取掉项目经理
        if(requestUserRole.equals(RequestUserRole.INFOCOPYEQUESTUSER)&&users.size()>0){
            reportLeaders = DepartHeadUsers.getInstance().getLeadersUsers();
            for (int i = users.size() - 1; i >= 0; i--) {
                if(reportLeaders.contains(users.get(i))){
                    users.remove(i);
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the host's map itself, so entries the host adds later are seen when the picker is
     * next opened.
     */
    public void setUnSelectUsersMap(HashMap<Integer, ArrayList<PersonInfo>> selectUserMap){
        this.selectUserMap = selectUserMap;
    }

    public void setYueji(boolean yueji) {
        this.yueji = yueji;
    }

    /**
     * Gathers the people of every role except this fragment's own. An empty map gives an empty
     * list.
     */
    public ArrayList<PersonInfo> getUnSelectUsers(){
        ArrayList<PersonInfo> infos = new ArrayList<PersonInfo>();
        Set<Integer> keys = selectUserMap.keySet();
        for (Integer key: keys) {
            if(key!=requestUserRole.getValue()){
                ArrayList<PersonInfo> users = selectUserMap.get(key);
                infos.addAll(users);
            }
        }
        return infos;
    }

    /**
     * Builds the exclusion list from other roles' users plus all leaders, rebuilding mExceptUsers
     * on each call. It returns [ids, names], each joined with commas, for example ids 3 and 7 give
     * "3,7".
     */
    private String[] getExceptUsersInfos(){
        mExceptUsers.clear();

        mExceptUsers.addAll(getUnSelectUsers());
        mExceptUsers.addAll(DepartHeadUsers.getInstance().getLeadersUsers());
        StringBuilder sb = new StringBuilder();
        StringBuilder nsb = new StringBuilder();
        for(PersonInfo person : mExceptUsers){
            sb.append(person.getUserId()).append(",");
            nsb.append(person.getUserName()).append(",");
        }
        // Drops the trailing comma. Both builders received one comma per person, so both can be
        // shortened, and an empty list yields two empty strings.
        if(sb.length()>0){
            sb.setLength(sb.length()-1);
            nsb.setLength(nsb.length()-1);
        }
        String[] ss = new String[]{sb.toString(),nsb.toString()};
        return ss;
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for building the Intent, for overridePendingTransition and for the cast to
        // OnUsersChangeListener.
        this.context = activity;
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_issued_users, null);
        task_user_field_Label = (TextView) view.findViewById(R.id.task_user_field_Label);
        task_user_field_Label.setText(fieldLabel);

        Drawable right = getResources().getDrawable(R.drawable.xing);

        // Only the BEIREQUESTUSER and PARTICIPANT_USER labels show the xing drawable on the right.
        // The others get right padding of the drawable's width instead, so all labels take the
        // same space.
        if (requestUserRole.equals(RequestUserRole.BEIREQUESTUSER) || requestUserRole.equals(RequestUserRole.PARTICIPANT_USER)){
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            task_user_field_Label.setCompoundDrawables(null, null, right, null);
        } else {
            task_user_field_Label.setCompoundDrawables(null, null, null, null);
            task_user_field_Label.setPadding(0,0,right.getIntrinsicWidth(),0);
        }

        add_user_iv = (ImageView) view.findViewById(R.id.add_user_iv);
        worktask_users_tv = (TextView) view.findViewById(R.id.worktask_users_tv);
        tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
        ivPen = (ImageView) view.findViewById(R.id.ivPen);
        // Must come after the view lookups, because notifyDataSetChanged does nothing while
        // worktask_users_tv is null.
        notifyDataSetChanged();
        initEvent();
        return view;
    }

    /**
     * Both icons open the same picker; notifyDataSetChanged decides which one is visible.
     */
    private void initEvent() {
        add_user_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectUserActivity(requestUserRole);
            }
        });

        ivPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectUserActivity(requestUserRole);
            }
        });
    }

    /**
     * Only notifyDataSetChanged reads this flag, so a change takes effect at the next render, such
     * as the one in onCreateView.
     */
    public void setEditable(boolean b){
        this.editable = b;
    }
    
    public List<PersonInfo> getUsers() {
        return users;
    }
    
    /**
     * For the report role, removes from the caller's list every entry whose id matches a leader,
     * then places all leaders first. Example: leaders [1, 2] and incoming [2, 5] give users [1, 2,
     * 5]. Unlike onCreate, this does not leave out the current user.
     */
    public void setUsers(List<PersonInfo> users,RequestUserRole role) {
    	this.users.clear();
    	if(role != null && role.equals(RequestUserRole.REPORTEQUESTUSER)){
    		mLeaders = DepartHeadUsers.getInstance().getLeadersUsers();
    		for(int i=users.size()-1;i>=0;i--){
                PersonInfo info = users.get(i);
                boolean isLeader = false;
                for (int j = 0; j<mLeaders.size(); j++) {
                	PersonInfo tempLeader = mLeaders.get(j);
                	if(tempLeader.getUserId() == info.getUserId()){
                		isLeader = true;
                		break;
                	}
				}
                
               if(isLeader){
            	   users.remove(i);
               }
            }
    		mLeaders = DepartHeadUsers.getInstance().getLeadersUsers();
    		this.users.addAll(mLeaders);
    	}
        this.users.addAll(users);
        notifyDataSetChanged();
    }
    /**
     * Unlike setUsers, leaders stay where they are in the incoming list and are only flagged
     * isLeader, which adds the leader suffix when the first name is displayed. mLeaders is still
     * filled, and onActivityResult depends on that.
     */
    public void setEditUsers(List<PersonInfo> users,RequestUserRole role) {
        this.users.clear();
        if(role != null && role.equals(RequestUserRole.REPORTEQUESTUSER)){
            mLeaders = DepartHeadUsers.getInstance().getLeadersUsers();
            for(int i=users.size()-1;i>=0;i--){
                PersonInfo info = users.get(i);
                for (int j = 0; j<mLeaders.size(); j++) {
                    PersonInfo tempLeader = mLeaders.get(j);
                    if(tempLeader.getUserId() == info.getUserId()){
                        info.isLeader = true;
                    }
                }
            }
        }
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    //判断是否在用户列表中userId
    private boolean isInUserList(List<PersonInfo> pis , int userid){
        if(pis != null){
            for(PersonInfo p : pis){
                if(p.getUserId()==userid){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the pen when users is non-empty and the add icon when it is empty, toggling their
     * parent views. When editable is false both are hidden, whatever the list holds.
     */
    public void   notifyDataSetChanged(){
        if(worktask_users_tv !=null){
            worktask_users_tv.setText(getTextViewDisplayInfos());
            if(users!=null && users.size()>0  && add_user_iv!=null){
                ((View) ivPen.getParent()).setVisibility(View.VISIBLE);
                ((View) add_user_iv.getParent()).setVisibility(View.GONE);
            }
            else{
                ((View) ivPen.getParent()).setVisibility(View.GONE);
                ((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
                if(add_user_iv!=null){
                    add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
                }
            }

            if(!editable){
                ((View) ivPen.getParent()).setVisibility(View.GONE);
                ((View) add_user_iv.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the current ids as the preselection, plus exclusion ids for four of the roles.
     * Multiple selection is on by default; BEIREQUESTUSER, HOST_USER and ZHUANJIAO_USER turn it
     * off. Roles matching no branch get only yueji, the ids and multiple selection.
     */
    private void showSelectUserActivity(RequestUserRole role){
        String[] usersinfos = getUserInfos();
        String userIds = usersinfos==null?null:usersinfos[0];

        String[] exceptUsersinfos = getExceptUsersInfos();
        String exceptUserIds = exceptUsersinfos==null?null:exceptUsersinfos[0];

        Intent intent = new Intent(context, SelectUserNewActivity.class);
        intent.putExtra("yueji", yueji);
        intent.putExtra("ARGUMENTS_USER_IDS", userIds);
        intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
        if(role.equals(RequestUserRole.BEIREQUESTUSER)){
            intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择被请示人");
            intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
            intent.putExtra("ARGUMENTS_ischeckleapfrog", 1);
            intent.putExtra("isFromRequest",true);
            intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
        }else if(role.equals(RequestUserRole.JOINEQUESTUSER)){
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择共同被请示人");
            intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
            intent.putExtra("ARGUMENTS_ischeckleapfrog", 1);
            intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
        }else if(role.equals(RequestUserRole.REPORTEQUESTUSER)){
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择请示抄报人");
            intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
            intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
        }else if(role.equals(RequestUserRole.INFOCOPYEQUESTUSER)){
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择请示抄送人");
            intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
            intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
        }else if(role.equals(RequestUserRole.PARTICIPANT_USER)){
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参与者");
            intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
        }else if(role.equals(RequestUserRole.HOST_USER)){
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择主持人");
            intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
            intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
        }else if(role.equals(RequestUserRole.ZHUANJIAO_USER)){
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择转交人");
            intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
            intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
        }
        // The picker's answer returns to this fragment's onActivityResult under request code 1010.
        startActivityForResult(intent, intent_to_selected_users);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The rebuilt list is mLeaders followed by the picked people who are not leaders, so no
        // one is listed twice. mLeaders stays empty unless
        // a report-role branch in onCreate, setUsers or setEditUsers filled it, so other roles get
        // only the picked people. The host activity must implement OnUsersChangeListener, or the
        // cast below throws ClassCastException.
        if (resultCode == Activity.RESULT_OK && intent_to_selected_users == requestCode) {
            List<PersonInfo> persons = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
            users.clear();
            users.addAll(mLeaders);
            for (PersonInfo person : persons) {
                if (!isLeaderUser(person)) {
                    users.add(person);
                }
            }
            notifyDataSetChanged();
            ((OnUsersChangeListener)context).onUsersChange(requestUserRole, users);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Matches on user id only, so another PersonInfo object for a leader is still treated as that
     * leader.
     */
    private boolean isLeaderUser(PersonInfo info) {
        for (PersonInfo leader : mLeaders) {
            if (leader.getUserId() == info.getUserId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same [ids, names] format as getExceptUsersInfos, built from users; showSelectUserActivity
     * reads only the ids.
     */
    private String[] getUserInfos(){
        StringBuilder sb = new StringBuilder();
        StringBuilder nsb = new StringBuilder();
        for(PersonInfo person : users){
            sb.append(person.getUserId()).append(",");
            nsb.append(person.getUserName()).append(",");
        }
        if(sb.length()>0){
            sb.setLength(sb.length()-1);
            nsb.setLength(nsb.length()-1);
        }
        String[] ss = new String[]{sb.toString(),nsb.toString()};
        return ss;
    }

    /**
     * Also sets tvPeopleNum's visibility as a side effect. It shows only when there are two or
     * more people, and the count includes the first person, so three users give "等3人".
     */
    private String getTextViewDisplayInfos(){
        //拼人员
        String userTip = "";
        if(users != null && users.size() > 0){
        	PersonInfo info = users.get(0);
        	String firstUserName = info.getUserName();
            Log.e("ssssssssssssssssss",firstUserName + "\taaaaa");
            // Names longer than 7 characters are cut to their first 6 plus "...". A name of
            // exactly 7 characters is kept whole.
            if (firstUserName.length() > 7) {
            	firstUserName = firstUserName.substring(0, 6);
            	firstUserName+="...";
            }
            if(info.isLeader){
                firstUserName += "(负责人)";
            }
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

    /**
     * Contract for the host activity. It is called after each accepted picker result with this
     * fragment's role and the live users list.
     */
    public interface OnUsersChangeListener {
        void onUsersChange(RequestUserRole requestUserRole, ArrayList<PersonInfo> lst);
    }

}
