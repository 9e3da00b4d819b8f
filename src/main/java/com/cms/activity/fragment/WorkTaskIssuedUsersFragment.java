/*
 * Shows and edits the list of people for one task role. The arguments bundle sets the role, the
 * label and the starting users, and the add and pen icons open SelectUserNewActivity for multiple
 * selection. The picks come back in onActivityResult and replace the list. They are also written
 * into the WorkTaskExecutorUsers and WorkTaskIssuedUsers singletons, which sibling fragments read,
 * and then reported to the host activity through OnUsersChangeListener. A Reportor list starts
 * with the department leaders (minus the logged-in user) and drops anyone held as an executor.
 * Executor fragments broadcast ACTION_REFRESH_USERS so that registered Reportor fragments prune
 * their lists again.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.cms.common.DepartHeadUsers;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WorkTaskIssuedUsersFragment extends Fragment {
    /**
     * Sent only by an Executor fragment after a selection, and handled only by Reportor fragments,
     * which register for it in onCreate.
     */
    public static final String ACTION_REFRESH_USERS = "ACTION_REFRESH_USERS";
    BroadcastReceiver refreshReceiver;

    public interface OnUsersChangeListener {
        public void onUsersChange(TaskUserRole taskUserRole, ArrayList<PersonInfo> infos);
    }

    private TaskUserRole taskUserRole;
    private TextView task_user_field_Label;
    private ImageView add_user_iv;

    private ImageView ivPen;
    private TextView tvPeopleNum;

    private TextView worktask_users_tv;
    private String fieldLabel;
    /**
     * Scratch list that getExceptUsersInfos clears and rebuilds on every call.
     */
    private ArrayList<PersonInfo> mExceptUsers = new ArrayList<PersonInfo>();
    private Activity context;
    private List<PersonInfo> users = new ArrayList<PersonInfo>();
    /**
     * Request code for the picker; onActivityResult ignores results that carry any other code.
     */
    private int intent_to_selected_users = 1010;
    private int iUserId;
    private int taskdivisiondeemcompleted;
    /**
     * Leaders from DepartHeadUsers other than the logged-in user. They are put at the head of
     * users and are always added to the excluded ids, so the picker cannot offer them again.
     */
    private List<PersonInfo> mLeaders = new ArrayList<PersonInfo>();
    List<PersonInfo> unSelectUsers = new ArrayList<PersonInfo>();

    /**
     * Keyed by role value; getUnSelectUsers gathers every entry except the one for this fragment's
     * own role.
     */
    HashMap<Integer, ArrayList<PersonInfo>> selectUserMap = new HashMap<Integer, ArrayList<PersonInfo>>();
    List<PersonInfo> exceptUses;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment needs an arguments bundle that holds taskUserRole, because the role is
        // compared without a null check. Absent defaultUsers or exceptUsers read as null.
        iUserId = XmppManager.getInstance().getUserId();
        Bundle b = getArguments();
        fieldLabel = b.getString("labelName");
        taskUserRole = (TaskUserRole) b.getSerializable("taskUserRole");
        taskdivisiondeemcompleted = b.getInt("taskdivisiondeemcompleted");
        List<PersonInfo> tusers = (List<PersonInfo>) b.getSerializable("defaultUsers");
        exceptUses = (List<PersonInfo>) b.getSerializable("exceptUsers");
        // Default users flagged isLeader are dropped for Reportor because the leader list is added
        // again below. The loop walks backwards so remove(i) never shifts an index still to be
        // visited.
        if (tusers != null && users.size() == 0 && taskUserRole.equals(TaskUserRole.Reportor)) {
            for (int i = tusers.size() - 1; i >= 0; i--) {
                PersonInfo info = tusers.get(i);
                if (info.isLeader) tusers.remove(i);
            }

        }

        // Seeds the shared executor list with this fragment's defaults. A Reportor fragment reads
        // that list in its own onCreate, so its exclusion reflects these defaults only if this
        // runs first; otherwise only the later broadcast refreshes it.
        if (taskUserRole.equals(TaskUserRole.Executor) && tusers != null && users.size() == 0) {
            WorkTaskExecutorUsers.getInstance().getAllUsers().clear();
            WorkTaskExecutorUsers.getInstance().getAllUsers().addAll(tusers);
        }

        if (taskUserRole.equals(TaskUserRole.Reportor)) {//负责人类型，默认包含所有父节点
            mLeaders.clear();
            // This local list shadows the field. The field was cleared just above and is refilled
            // from this list without the current user.
            List<PersonInfo> mLeaders = DepartHeadUsers.getInstance().getLeadersUsers();
            if (mLeaders != null) {
                for (PersonInfo p : mLeaders) {
                    if (p.getUserId() != iUserId) {
                        this.mLeaders.add(p);
                    }
                }

            }
            // The first entry per user id wins. The map lets default users that are already
            // leaders be skipped: leaders 5 and 8 with defaults 8 and 9 give users 5, 8, 9.
            HashMap<Integer, PersonInfo> leaderMap = new HashMap<Integer, PersonInfo>();
            for (PersonInfo info : this.mLeaders) {
                if (!leaderMap.containsKey(info.getUserId()))
                    leaderMap.put(info.getUserId(), info);
            }
            users.addAll(this.mLeaders);
            if (tusers != null) {
                ArrayList<PersonInfo> us = new ArrayList<PersonInfo>();
                for (int i = 0; i < tusers.size(); i++) {
                    if (!leaderMap.containsKey(tusers.get(i).getUserId()))
                        us.add(tusers.get(i));
                }
                users.addAll(us);
            }

            // Removes every user, leaders included, whose id matches a shared executor. With
            // executor 9, users 5, 8, 9 become 5, 8.
            ArrayList<PersonInfo> executor = WorkTaskExecutorUsers.getInstance().getAllUsers();
            for (PersonInfo person : executor) {
                for (int i = users.size() - 1; i >= 0; i--) {
                    PersonInfo leader = users.get(i);
                    if (leader.getUserId() == person.getUserId()) {
                        users.remove(i);
                    }
                }
            }

        } else {
            if (tusers != null) users.addAll(tusers);
        }
        // Registration uses getActivity(), so it relies on the fragment already being attached
        // when onCreate runs.
        if (taskUserRole.equals(TaskUserRole.Reportor)) registerRefreshReceive();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for building the picker intent, the transition animation and the cast to
        // OnUsersChangeListener.
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worktask_issued_users,
                null);

        task_user_field_Label = (TextView) view
                .findViewById(R.id.task_user_field_Label);
        task_user_field_Label.setText(fieldLabel);

        // Only Executor shows the drawable beside its label. Other roles get right padding of the
        // same width so the label text lines up across fragments.
        Drawable right = getResources().getDrawable(R.drawable.xing);
        if (taskUserRole.equals(TaskUserRole.Executor)) {
            right.setBounds(0, 0, right.getIntrinsicWidth(),
                    right.getIntrinsicHeight());
            task_user_field_Label.setCompoundDrawables(null, null, right, null);
        } else {
            task_user_field_Label.setCompoundDrawables(null, null, null, null);
            task_user_field_Label.setPadding(0, 0, right.getIntrinsicWidth(), 0);
        }

        add_user_iv = (ImageView) view.findViewById(R.id.add_user_iv);

        ivPen = (ImageView) view.findViewById(R.id.ivPen);

        worktask_users_tv = (TextView) view
                .findViewById(R.id.worktask_users_tv);
        tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
        // The views are bound before this call; notifyDataSetChanged skips them while they are
        // still null.
        notifyDataSetChanged();
        initEvent();
        return view;
    }


    private void initEvent() {
        add_user_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectUserActivity(taskUserRole);
            }

        });

        ivPen.setOnClickListener(new View.OnClickListener() {

            @Override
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
     * Non-empty, non-Reportor lists show the pen row and hide the add row. Empty lists do the
     * reverse. A non-empty Reportor list leaves both rows as they already are. The null checks let
     * setUsers run before onCreateView.
     */
    public void notifyDataSetChanged() {
        if (worktask_users_tv != null)
            worktask_users_tv.setText(getTextViewDisplayInfos());
        if (users != null && users.size() > 0 && add_user_iv != null) {
            if (!taskUserRole.equals(TaskUserRole.Reportor)) {
                ((View) ivPen.getParent()).setVisibility(View.VISIBLE);
                ((View) add_user_iv.getParent()).setVisibility(View.GONE);

            }
        } else {

            if (ivPen != null)
                ((View) ivPen.getParent()).setVisibility(View.GONE);

            if (add_user_iv != null) {
                ((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
                add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
            }

        }
    }


    private void showSelectUserActivity(TaskUserRole role) {
        // getUserInfos never returns null, so userIds is always set, possibly to an empty string.
        // The current users are passed as preselected and the excluded ids as unselectable.
        String[] usersinfos = getUserInfos();
        String userIds = null;
        if (usersinfos != null)
            userIds = usersinfos[0];

        String[] exceptUsersinfos = getExceptUsersInfos();
        String exceptUserIds = null;
        if (exceptUsersinfos != null)
            exceptUserIds = exceptUsersinfos[0];
        Intent intent = new Intent(context, SelectUserNewActivity.class);

        intent.putExtra("ARGUMENTS_USER_IDS", userIds);
        intent.putExtra("ARGUMENTS_EXCEPT_USER",
                exceptUserIds);
        intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
        // Each role sets a title and a UserLevel filter: Child for Executor and Supervision, All
        // for Copior, Parent for Reportor. Any other role gets neither extra.
        if (role.equals(TaskUserRole.Executor)) {
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE",
                    "选择承担者");
            intent.putExtra("ARGUMENTS_USER_LEVEL",
                    UserLevel.Child.toInteger());
        } else if (role.equals(TaskUserRole.Copior)) {
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE",
                    "选择抄送人");
            intent.putExtra("ARGUMENTS_USER_LEVEL",
                    UserLevel.All.toInteger());
        } else if (role.equals(TaskUserRole.Reportor)) {
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE",
                    "选择抄报人");
            intent.putExtra("ARGUMENTS_USER_LEVEL",
                    UserLevel.Parent.toInteger());
        } else if (role.equals(TaskUserRole.Supervision)) {
            intent.putExtra("ARGUMENTS_SELECTUSER_TITLE",
                    "选择督办人");
            intent.putExtra("ARGUMENTS_USER_LEVEL",
                    UserLevel.Child.toInteger());
        }
        startActivityForResult(intent, intent_to_selected_users);
        // The custom transition is applied right after starting the activity so it replaces the
        // default animation.
        context.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_of_left_half);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent_to_selected_users == requestCode) {
            ArrayList<PersonInfo> persons = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
            // The shared selection list is changed in place. Users currently in this fragment are
            // dropped, then the new picks are appended. For example, shared ids 3, 5, 7, current
            // users 5, 7 and picks 9 leave 3, 9.
            ArrayList<PersonInfo> exceptUsers = WorkTaskIssuedUsers.getInstance().getAllSelectUsers();
            for (int i = exceptUsers.size() - 1; i >= 0; i--) {
                PersonInfo exceptPerson = exceptUsers.get(i);
                for (PersonInfo user : users) {
                    if (exceptPerson.getUserId() == user.getUserId())
                        exceptUsers.remove(i);
                }
            }
            exceptUsers.addAll(persons);
            // The list is rebuilt as leaders followed by the picks; earlier picks are discarded.
            users.clear();
            users.addAll(mLeaders);
            users.addAll(persons);
            // An Executor updates both executor lists before broadcasting, so receiving Reportor
            // fragments prune against the new picks.
            if (taskUserRole.equals(TaskUserRole.Executor)) {
                WorkTaskExecutorUsers.getInstance().getAllUsers().clear();
                WorkTaskExecutorUsers.getInstance().getAllUsers().addAll(persons);

                WorkTaskExecutorUsers.getInstance().getSelectExecutorUsers().clear();
                WorkTaskExecutorUsers.getInstance().getSelectExecutorUsers().addAll(persons);
                //广播
                Intent i = new Intent(ACTION_REFRESH_USERS);
                getActivity().sendBroadcast(i);
            }

            // Leaders and picks that are now executors are removed, the same pruning as in
            // onCreate.
            if (taskUserRole.equals(TaskUserRole.Reportor)) {
                ArrayList<PersonInfo> executor = WorkTaskExecutorUsers.getInstance().getAllUsers();
                for (PersonInfo person : executor) {
                    for (int i = users.size() - 1; i >= 0; i--) {
                        PersonInfo leader = users.get(i);
                        if (leader.getUserId() == person.getUserId()) {
                            users.remove(i);
                        }
                    }
                }
                notifyDataSetChanged();
            }
            // The listener receives only the picked persons, not the prepended leaders.
            notifyDataSetChanged();
            ((OnUsersChangeListener) context).onUsersChange(taskUserRole, persons);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Index 0 holds comma-joined ids and index 1 comma-joined names, in list order. Ids 5 and 8
     * give "5,8"; an empty list gives two empty strings because the trailing comma is trimmed only
     * when something was appended.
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
     * Replaces the reference; the caller's list is stored, not copied here.
     */
    public void setUnSelectUsers(List<PersonInfo> users) {
        unSelectUsers = users;
    }

    /**
     * Appends the users of every role except userRole to unSelectUsers without clearing it, so
     * repeated calls accumulate entries.
     */
    public void setUnSelectUsersMap(TaskUserRole userRole, HashMap<Integer, ArrayList<PersonInfo>> selectUserMap) {
        Set<Integer> keys = selectUserMap.keySet();
        for (Integer key : keys) {
            if (userRole.getValue() != key) {
                ArrayList<PersonInfo> users = selectUserMap.get(key);
                unSelectUsers.addAll(users);
            }

        }
        unSelectUsers.size();
    }

    public void setUnSelectUsersMap(HashMap<Integer, ArrayList<PersonInfo>> selectUserMap) {
        this.selectUserMap = selectUserMap;
    }

    /**
     * Builds a fresh list on each call from selectUserMap, skipping this fragment's own role.
     */
    public ArrayList<PersonInfo> getUnSelectUsers() {
        ArrayList<PersonInfo> infos = new ArrayList<PersonInfo>();
        Set<Integer> keys = selectUserMap.keySet();
        for (Integer key : keys) {
            if (key != taskUserRole.getValue()) {
                ArrayList<PersonInfo> users = selectUserMap.get(key);
                infos.addAll(users);
            }

        }
        return infos;

    }


    /**
     * Writes the shared selection list that onActivityResult and getExceptUsersInfos read.
     */
    public void setExceptUsers(ArrayList<PersonInfo> users) {
        WorkTaskIssuedUsers.getInstance().setAllSelectUsers(users);
    }


    /**
     * The excluded set starts from the shared selections, plus the bundle's exceptUsers for an
     * Executor. This fragment's users whose ids appear in that set are removed with removeAll,
     * which matches by PersonInfo.equals. Leaders and other roles' users are then appended. The
     * result uses the same two-string format as getUserInfos.
     */
    private String[] getExceptUsersInfos() {
        mExceptUsers.clear();
        ArrayList<PersonInfo> personInfos = WorkTaskIssuedUsers.getInstance().getAllSelectUsers();
        for (PersonInfo i : personInfos) {

            mExceptUsers.add(i);
        }

        if (taskUserRole.equals(TaskUserRole.Executor) && exceptUses != null && exceptUses.size() > 0)
            mExceptUsers.addAll(exceptUses);
        List<PersonInfo> removeUsers = new ArrayList<PersonInfo>();
        for (int i = mExceptUsers.size() - 1; i >= 0; i--) {
            PersonInfo exceptPerson = mExceptUsers.get(i);
            for (PersonInfo user : users) {
                if (exceptPerson.getUserId() == user.getUserId())
                    removeUsers.add(user);
            }
        }

        // For Copior and Reportor, whenever the executor selection list exists, every shared
        // selection is also queued for removal.
        if (taskUserRole.equals(TaskUserRole.Copior)
                || taskUserRole.equals(TaskUserRole.Reportor)) {
            if (WorkTaskExecutorUsers.getInstance().getSelectExecutorUsers() != null) {
                ArrayList<PersonInfo> issuedUsers = WorkTaskIssuedUsers.getInstance().getAllSelectUsers();
                for (PersonInfo user : issuedUsers) {
                    removeUsers.add(user);
                }
            }
        }
        if (removeUsers.size() > 0)
            mExceptUsers.removeAll(removeUsers);
        mExceptUsers.addAll(mLeaders);
        mExceptUsers.addAll(getUnSelectUsers());
        StringBuilder sb = new StringBuilder();
        StringBuilder nsb = new StringBuilder();
        for (PersonInfo person : mExceptUsers) {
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
     * Shows only the first user's name; the count label appears when there are two or more users.
     * tvPeopleNum is used unchecked because this is only called once worktask_users_tv, bound at
     * the same time, is non-null.
     */
    private String getTextViewDisplayInfos() {
        String userTip = "";
        if (users != null && users.size() > 0) {
            PersonInfo info = users.get(0);
            String firstUserName = info.getUserName();
            userTip = firstUserName;
            // A name of 8 or more characters is cut to its first 6 followed by "..."; a
            // 7-character name is kept whole.
            if (userTip != null && userTip.length() > 7) {
                userTip = userTip.substring(0, 6);
                userTip = userTip + "...";
            }
            // The suffix marks a first user whose isLeader flag is set.
            if (info.isLeader)
                userTip = userTip + "(负责人)";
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
     * On each broadcast, removes every user whose id is in the shared executor list, then
     * refreshes the text and icons.
     */
    private void registerRefreshReceive() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_USERS);
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_REFRESH_USERS.equals(action)
                        && taskUserRole.equals(TaskUserRole.Reportor)) {
                    ArrayList<PersonInfo> persons = WorkTaskExecutorUsers.getInstance().getAllUsers();
                    for (PersonInfo person : persons) {
                        for (int i = users.size() - 1; i >= 0; i--) {
                            PersonInfo leader = users.get(i);
                            if (leader.getUserId() == person.getUserId()) {
                                users.remove(i);
                            }
                        }
                    }
                    notifyDataSetChanged();


                }
            }
        };
        // Registered on the host activity rather than the fragment, so it stays active until
        // onDestroy unregisters it.
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Only Reportor fragments register, so the receiver may be null. Clearing it afterwards
        // stops a second unregister call.
        if (refreshReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ImageView getAddImageView() {
        return add_user_iv;
    }


}
