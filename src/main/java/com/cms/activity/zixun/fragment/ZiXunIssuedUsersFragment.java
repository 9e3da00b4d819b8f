/*
 * Lets the user pick a consultation expert and shows that pick in a form field. The selection
 * lives in users: onCreate seeds it from the defaultUsers argument, and onActivityResult replaces
 * it with the result from SelectUserNewActivity. notifyDataSetChanged then refreshes the label and
 * the pen and add icons. Whenever a seeded or picked list has a first user, loadTeacherConfig runs
 * for that user. It chains the fee request into the slot request and leaves two flags for callers
 * to read afterwards.
 */
package com.cms.activity.zixun.fragment;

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
import com.cms.activity.zixun.LoadConfigTask;
import com.cms.activity.zixun.bean.TeachConfigDataBean;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;
import java.util.List;

public class ZiXunIssuedUsersFragment extends Fragment {
    private TextView worktask_users_tv, task_user_field_Label;
    private ImageView ivPen,add_user_iv;
    private TextView tvPeopleNum;
    private Activity context;
    private List<PersonInfo> users = new ArrayList<PersonInfo>();
    /**
     * Request code that matches the picker's result to this fragment in onActivityResult.
     */
    private int intent_to_selected_users = 1010;
    private String fieldLabel;//显示用户的题目键名称
    boolean mEditable = true;
    private String exceptUser;

    private int moduleId;
    private LoadConfigTask loadConfigTask;
    /**
     * Set to true when a load starts and to false if that load finds no fee configuration.
     */
    private boolean hasTeacherConfig = true;
    /**
     * Cleared when a load starts and set to true once that load returns a non-empty slot list.
     */
    private boolean hasTeacherSlotConfig;

    public void setDepartId(int departId) {
        this.departId = departId;
    }

    private int departId;
    private CProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assumes arguments were set; a fragment created without them fails on the first
        // getString.
        Bundle b = getArguments();
        fieldLabel = b.getString("labelName");
        List<PersonInfo> tusers = (List<PersonInfo>) b.getSerializable("defaultUsers");
        // Defaults are copied only into an empty list, so an instance that already holds users
        // keeps them.
        if (tusers != null && users.size() == 0) {
            users.addAll(tusers);
        }
        if (tusers != null && tusers.size() > 0){
            // Runs before any view exists and relies on onAttach, which the fragment lifecycle
            // calls before onCreate, having stored context.
            loadTeacherConfig(tusers.get(0).getUserId());
        }
        moduleId = b.getInt("moduleId");

        exceptUser = b.getString("exceptUser");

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
        Drawable right = getResources().getDrawable(
                R.drawable.xing);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to its
        // intrinsic size or the marker would not show.
        right.setBounds(0, 0, right.getIntrinsicWidth(),
                right.getIntrinsicHeight());
        task_user_field_Label.setCompoundDrawables(null, null, right, null); //设置到右边
        add_user_iv = (ImageView) view.findViewById(R.id.add_user_iv);
        ivPen = (ImageView) view.findViewById(R.id.ivPen);
        worktask_users_tv = (TextView) view.findViewById(R.id.worktask_users_tv);
        tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
        // Shows any users seeded in onCreate now that the views exist.
        notifyDataSetChanged();

        initEvent();

        return view;
    }

    private void initEvent() {
        add_user_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<PersonInfo> getUsers() {
        return users;
    }

    public void setUsers(List<PersonInfo> users) {
        // Replaces the reference outright; later picker results clear and refill this new list.
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Can run before onCreateView: each view is null-checked, and the display catches up once the
     * views exist.
     */
    public void notifyDataSetChanged() {
        if (worktask_users_tv != null) {
            worktask_users_tv.setText(getTextViewDisplayInfos());
        }

        // With users, the pen container shows only when editable and the add container hides; with
        // none, it is the other way round. ivPen is bound together with add_user_iv, which is why
        // only add_user_iv is checked.
        if (users != null && users.size() > 0 && add_user_iv != null) {
            ((View) ivPen.getParent()).setVisibility(mEditable ? View.VISIBLE : View.GONE);
            ((View) add_user_iv.getParent()).setVisibility(View.GONE);
        } else {
            if (ivPen != null)
                ((View) ivPen.getParent()).setVisibility(View.GONE);
            if (add_user_iv != null) {
                ((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
                add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
            }
        }
    }

    private void showSelectUserActivity() {
        // getUserInfos never returns null, so userIds is always the comma-joined id string, empty
        // when nothing is selected.
        String[] usersinfos = getUserInfos();
        String userIds = null;

        if (usersinfos != null) {
            userIds = usersinfos[0];
        }
        Intent intent = new Intent(context, SelectUserNewActivity.class);

        intent.putExtra("ARGUMENTS_USER_IDS", userIds);
        intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
        intent.putExtra("moduleType", "subject");
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "咨询专家");
        intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.ZiXunReceiver.toInteger());
        // This second put replaces the true stored above, so the picker receives false.
        intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);

        intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUser);

        startActivityForResult(intent, intent_to_selected_users);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (intent_to_selected_users == requestCode) {
                List<PersonInfo> persons = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
                // Cleared and refilled in place, so a list obtained from getUsers reflects the new
                // selection.
                users.clear();
                users.addAll(persons);
                // The host is reached by casting context, so an activity that does not implement
                // OnUsersChangeListener throws ClassCastException.
                notifyDataSetChanged();
                ((OnUsersChangeListener) context).onUsersChange(0, persons);
                if(persons != null && persons.size() > 0){
                    //选择后 加载两个配置信息
                    loadTeacherConfig(persons.get(0).getUserId());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    //加载专家的配置信息
    private void loadTeacherConfig(int userid) {
        // Callers that read the flags before this load finishes see config true and slots false.
        hasTeacherConfig = true;
        hasTeacherSlotConfig = false;
        dialog = new CProgressDialog(context);
        dialog.show();
         loadConfigTask= new LoadConfigTask(context,null,null,userid);
        loadConfigTask.setOnLoadTeacheConfigFinishListener(new LoadConfigTask.OnLoadTeacheConfigFinishListener() {
            @Override
            public void onLoadTeacherConfigFinish(TeachConfigDataBean dataBean) {
                if(dataBean != null){
                    int code = dataBean.getCode();
                    // A negative code clears the flag, shows the toast and returns early, so the
                    // slot request is skipped.
                    if(code < 0){
                        // 不能进行咨询
                        hasTeacherConfig = false;
                        Toast.makeText(context,"专家未配置收费信息，暂时不能向他发起咨询!",Toast.LENGTH_SHORT).show();
                        return;
                    }

                }else {
                    // With no response the flag is cleared and the toast shown as well, but the
                    // slot request still runs.
                    hasTeacherConfig = false;
                    Toast.makeText(context,"专家未配置收费信息，暂时不能向他发起咨询!",Toast.LENGTH_SHORT).show();
                }
                // Slots are requested only from the fee callback, so the two requests run one
                // after the other.
                loadConfigTask.loadTeacherSlot();
            }
        });

        loadConfigTask.setOnloadTeacherSlotFinishListener(new LoadConfigTask.OnloadTeacherSlotFinishListener() {
            @Override
            public void onloadTeacherSlotFinish(TeachSlotDataBean dataBean) {
                // The slot flag is set only for a non-empty slot list; it is cleared when a load starts.
                if(dataBean != null && dataBean.getSlotList() != null && dataBean.getSlotList().size() > 0 ){
                    hasTeacherSlotConfig = true;
                }
            }
        });
        loadConfigTask.setOnLoadFinishListener(new LoadConfigTask.OnLoadFinishListener() {
            @Override
            public void onFinish() {
                // Reads the field when the callback fires, which is the dialog opened by the
                // latest load.
                if(dialog != null) dialog.dismiss();
            }
        });
        loadConfigTask.loadTeacherConfig();

    }

    public boolean hasTeacherConfig(){
        return hasTeacherConfig;
    }

    public boolean hasTeacherSlotConfig(){
        return hasTeacherSlotConfig;
    }

    public  interface OnUsersChangeListener {
        abstract void onUsersChange(int type, List<PersonInfo> persons);
    }

    /**
     * Joins ids and names in matching order and drops the trailing comma: users 3 (A) and 7 (B)
     * give {"3,7", "A,B"}; no users give two empty strings.
     */
    private String[] getUserInfos() {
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
        String[] ss = {sb.toString(), nsb.toString()};
        return ss;
    }

    /**
     * Returns the first user's name and, as a side effect, shows a count suffix for more than one
     * user; three users give "等3人".
     */
    private String getTextViewDisplayInfos() {
        String userTip = "";
        if (users != null && users.size() > 0) {
            userTip = users.get(0).getUserName();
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
     * 设置是否可编辑，是否可加人员
     *
     * @param value true表示可编辑
     */
    public void setEditable(boolean value) {
        // Takes effect only on the next notifyDataSetChanged, which decides whether the pen shows.
        mEditable = value;
    }

    public ImageView getAddImageView(){
        return add_user_iv;
    }
}
