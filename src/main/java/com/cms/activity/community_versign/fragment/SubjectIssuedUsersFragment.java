/*
 * Shows one labelled group of chosen users for a single role on a form and lets the user pick them
 * through SelectUserNewActivity. Fragment arguments supply the label, role, default users, module
 * id and the user to exclude. The role decides both the label icon and how the picker is set up. A
 * picker result is filtered by isCanUse, replaces the user list, refreshes the views and is
 * reported to the host activity through OnUsersChangeListener, and the names of rejected users
 * appear in an alert. notifyDataSetChanged switches between the add button and the edit pen and
 * shows the first user's name plus a count.
 */
package com.cms.activity.community_versign.fragment;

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

/**
 * 发起研讨UsersFragment
 */
public class SubjectIssuedUsersFragment extends Fragment {

    /**
     * Set in onAttach and used for toasts, intents and transitions. In onActivityResult it is also
     * cast to OnUsersChangeListener.
     */
    private Activity context;

    private ImageView add_user_iv;
    /**
     * 编辑
     */
    private ImageView ivPen;

    private TextView worktask_users_tv;
    private TextView tvPeopleNum;
    private TextView task_user_field_Label;
    private List<PersonInfo> users = new ArrayList<PersonInfo>();
    /**
     * Request code for the picker; onActivityResult handles only results that carry this code.
     */
    private int intent_to_selected_users = 1010;
    /**
     * 需要排除的用户
     */
    private String exceptUser;

    private int moduleId;
    /**
     * 当前登陆用户是否具有智库专家权限
      */
    boolean isZhikuzhuanjia;
    /**
     * MainType.getObj() may return null, and in that case isZhikuzhuanjia stays false.
     */
    MainType mainType;
    /**
     * 标签name
     */
    private String fieldLabel;
    /**
     * 标签对应的用户角色id
     */
    private int taskUserRole;
    /**
     * 是否可编辑
     */
    boolean mEditable = true;
    /**
     * Starts at 0. When SubjectListActivity.ModID is 29, the add button is blocked until
     * setDepartId gives a positive value, and for role 5 the value is sent to the picker as a
     * string.
     */
    private int departId;

    public void setDepartId(int departId) {
        this.departId = departId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        fieldLabel = args.getString("labelName");
        // taskUserRole must be in the arguments: a missing value gives null, and unboxing it into
        // the int field throws a NullPointerException.
        taskUserRole = (Integer) args.getSerializable("taskUserRole");
        List<PersonInfo> tusers = (List<PersonInfo>) args.getSerializable("defaultUsers");
        // Defaults are copied only while the list is empty, so a second onCreate on the same
        // instance does not append them again.
        if (tusers != null && users.size() == 0)
            users.addAll(tusers);
        moduleId = args.getInt("moduleId");
        exceptUser = args.getString("exceptUser");
        // 认证角色
        mainType = MainType.getObj();
        if (mainType != null) {
            isZhikuzhuanjia = mainType.isZhuan_jia();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worktask_issued_users, null);
        task_user_field_Label = (TextView) view.findViewById(R.id.task_user_field_Label);
        task_user_field_Label.setText(fieldLabel);
        Drawable right = getResources().getDrawable(R.drawable.xing);
        // Roles 2, 5 and 16 get the xing icon on the right. The other roles get right padding of
        // the same width instead, so label text lines up across rows.
        if (taskUserRole == 2 || taskUserRole == 5 || taskUserRole == 16) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            task_user_field_Label.setCompoundDrawables(null, null, right, null);
        } else {
            task_user_field_Label.setCompoundDrawables(null, null, null, null);
            task_user_field_Label.setPadding(0, 0, right.getIntrinsicWidth(), 0);
        }

        add_user_iv = (ImageView) view.findViewById(R.id.add_user_iv);
        ivPen = (ImageView) view.findViewById(R.id.ivPen);
        worktask_users_tv = (TextView) view.findViewById(R.id.worktask_users_tv);
        tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
        // Runs after every view is found, so default users are shown as soon as the view is
        // created.
        notifyDataSetChanged();
        initEvent();
        return view;
    }

    private void initEvent() {
        add_user_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When ModID is 29 and no department is set yet, a toast is shown instead of the
                // picker.
                if (SubjectListActivity.ModID == 29) {
                    if (departId>0) {
                        showSelectUserActivity(taskUserRole);
                    }else
                        Toast.makeText(context, "请先选择企业", Toast.LENGTH_SHORT).show();
                }else
                showSelectUserActivity(taskUserRole);
            }
        });
        // The pen opens the same picker with the current ids preselected, and whatever is chosen
        // there replaces the whole list.
        ivPen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showSelectUserActivity(taskUserRole);
            }
        });
    }

    public List<PersonInfo> getUsers() {
        return users;
    }

    public void setUsers(List<PersonInfo> users) {
        // Replaces the list reference; getUsers hands out the live list, not a copy.
        this.users = users;
        this.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (worktask_users_tv != null)
            worktask_users_tv.setText(getTextViewDisplayInfos());
        // add_user_iv and ivPen are found together in onCreateView, so checking one covers both.
        // With users present, the pen row shows only when editable and the add row is hidden.
        if (users != null && users.size() > 0 && add_user_iv != null) {
            ((View) ivPen.getParent()).setVisibility(mEditable ? View.VISIBLE : View.GONE);
            ((View) add_user_iv.getParent()).setVisibility(View.GONE);
        } else {
            // views may not exist yet when called before onCreateView
            if (ivPen != null)
                ((View) ivPen.getParent()).setVisibility(View.GONE);
            if (add_user_iv != null) {
                ((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
                add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
            }

        }
    }

    /**
     * 添加移除人员
     */
    private void showSelectUserActivity(int role) {
        // getUserInfos never returns null, so userIds is always the joined id string. Users 3 and
        // 8 give "3,8", and an empty list gives "".
        String[] usersinfos = getUserInfos();
        String userIds = null;
        if (usersinfos != null)
            userIds = usersinfos[0];
        Intent intent = new Intent(context, SelectUserNewActivity.class);
        intent.putExtra("ARGUMENTS_USER_IDS", userIds);
        intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
        intent.putExtra("moduleType","subject");
        intent.putExtra("moduleId",moduleId);
        // Multiple selection is on by default; roles 1 and 16 turn it off, and only role 5 limits
        // the picker to departId.
        if (role == 1) {
            intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择主持人");
        } else if (role == 2) {
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参与者");
        } else if (role == 5) {
            intent.putExtra("ARGUMENTS_ORG_ID", departId+"");
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参与者");
        }else if(role == 16){
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "咨询接收人");
            intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.ZiXunReceiver.toInteger());
            intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
        }
        intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUser);
        startActivityForResult(intent, intent_to_selected_users);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled picks and results for other request codes leave the list untouched.
        if (resultCode == Activity.RESULT_OK && intent_to_selected_users == requestCode) {
            List<PersonInfo> persons = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
            List<PersonInfo> newpersons = new ArrayList<PersonInfo>();
            StringBuffer sb = new StringBuffer();
            // The result extra must be present; a missing list would make this loop throw.
            for (PersonInfo p : persons) {
                if (!isCanUse(p)) {
                    sb.append(p.getUserName()).append(",");
                } else {
                    newpersons.add(p);
                }
            }
            // clear and addAll keep the same list object, so a list obtained earlier from getUsers
            // sees the new selection.
            users.clear();
            users.addAll(newpersons);
            this.notifyDataSetChanged();
            ((OnUsersChangeListener) context).onUsersChange(taskUserRole, newpersons);
            if (sb.length() > 0) {
                // Removes the trailing comma, so "A,B," becomes "A,B" in the alert text.
                sb.setLength(sb.length() - 1);
                DialogAlertDialog.getInstance("提示信息", sb.toString() + "是智库专家，您不能直接向他发起研讨，如需联系请使用咨询功能。", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {

                    }
                }).show(getActivity().getSupportFragmentManager(), "dialog");
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 如果是智库专家，且当前用户没有智库专家权限，则不可选
     */
    private boolean isCanUse(PersonInfo p) {
        // Applies only when moduleId is 23 and the current user lacks the flag; a null person or
        // role name is then still accepted.
        if (moduleId == 23 && !isZhikuzhuanjia) {
            if (p != null && p.getRoleName() != null && p.getRoleName().contains("智库专家"))
                return false;
        }
        return true;
    }

    /**
     * 检索当前已存在的用户信息数据
     */
    private String[] getUserInfos() {
        // Both strings are joined in the same order, index 0 holding ids and index 1 names; only
        // the ids are used in this class.
        StringBuilder sb = new StringBuilder();
        StringBuilder nsb = new StringBuilder();
        for (PersonInfo person : users) {
            sb.append(person.getUserId()).append(",");
            nsb.append(person.getUserName()).append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
            nsb.setLength(nsb.length() - 1);
        }
        String[] infos = new String[]{sb.toString(), nsb.toString()};
        return infos;
    }

    /**
     * Also sets tvPeopleNum. Three users show the first name plus "等3人", one user shows just the
     * name, and none shows an empty string.
     */
    private String getTextViewDisplayInfos() {
        String userTip = "";
        if (users != null && users.size() > 0) {

            String firstUserName = users.get(0).getUserName();
            if (users.size() > 1) {
                tvPeopleNum.setVisibility(View.VISIBLE);
                tvPeopleNum.setText("等" + users.size() + "人");
            } else {
                tvPeopleNum.setVisibility(View.GONE);
            }
            userTip = firstUserName;
        } else {
            tvPeopleNum.setVisibility(View.GONE);
        }
        return userTip;
    }

    /**
     * 设置是否可编辑
     */
    public void setEditable(boolean value) {
        // Views are not refreshed here; the change applies on the next notifyDataSetChanged.
        this.mEditable = value;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ImageView getAddImageView() {
        return add_user_iv;
    }

    /**
     * The host activity implements this to receive the role and the accepted users after each
     * picker result.
     */
    public interface OnUsersChangeListener {
        public void onUsersChange(int role, List<PersonInfo> persons);
    }
}
