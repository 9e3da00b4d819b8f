/*
 * Shows a searchable, selectable list of people built from the local database for a user-picker
 * screen. Creating the view posts a one-time LoadLocalPersonTask. That task reads the current user
 * id on a background thread and runs one of five roster loaders, chosen by the user level. Each
 * loader fills mPersons, drops users by the except list, the self flag and other rules, then sorts
 * the list. The task hands mPersons to the adapter on the UI thread together with the latest
 * keyword. Typing starts a SearchPersonTask that only reapplies mKeyword, and a row click forwards
 * the person to the host's listener and flips that row's checkbox.
 */
package com.cms.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.PersonSearchSelectAdapter;
import com.cms.base.AuthUsers;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Deprecated
public class SearchSelectPersonFragment extends Fragment {
    /**
     * Created in onCreate; every later use of it, including updateUserSelectedStatus and the view
     * setup, depends on that having run.
     */
    private PersonSearchSelectAdapter mPersonSearchSelectAdapter;
    /**
     * Replaced as a whole by whichever loader runs on the background thread, then read by
     * LoadLocalPersonTask.onPostExecute on the UI thread.
     */
    private ArrayList<PersonInfo> mPersons;
    /**
     * Holds the newest pending search. afterTextChanged cancels it before starting another, and it
     * goes back to null once it completes, or when it is cancelled while still the current task.
     */
    private SearchPersonTask mSearchTask;
    /**
     * Non-null once loading has started, which stops the posted runnable in onCreateView from
     * starting a second load if the view is created again.
     */
    private LoadLocalPersonTask loadPersonTask;
    /**
     * Both come straight from newInstance. exceptUsers must be non-null before loading, since
     * every loader calls contains on it. When moduleId is 35 it is read as the only users to keep
     * rather than the users to drop. selectedUsers is given to the adapter in onCreate.
     */
    private List<Integer> exceptUsers, selectedUsers;
    /**
     * Upper-cased text of the search box. It starts empty, so a load that finishes before any
     * typing applies an empty keyword.
     */
    private String mKeyword = "";

    /**
     * Applied with Collections.sort to each loaded list just before the loader returns.
     */
    private PersonAdapter.PersonListNameComparator comparator = new PersonAdapter.PersonListNameComparator();

    /**
     * Set from XmppManager at the start of the background load. The loaders compare it with user
     * ids to drop the caller, and some of them use it to decide whether user id 1 is shown.
     */
    private int mSelfId;
    /**
     * Picks the loader in LoadLocalPersonTask. A level other than the five handled ones, including
     * null, falls through to loadAllRosterFromLocal.
     */
    private UserLevel mUserLevel;
    private int moduleId;
    /**
     * Read only by loadAllRosterFromDepart.
     */
    private int departId;
    private boolean isMultipleSelected, isSelectedSameLevel, isIncludeMyselfUserId;

    /**
     * When null, row clicks do nothing at all, not even toggle the checkbox.
     */
    private SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener;

    /**
     * Sets fields directly on the new instance. departId stays 0 here, so with the Appoint level
     * every user whose main sector is found is skipped: loadAllRosterFromDepart rejects department
     * 0 as well as any mismatch.
     */
    public static SearchSelectPersonFragment newInstance(UserLevel userLevel,
                                                                   List<Integer> excepts,
                                                                   List<Integer> selects,
                                                                   boolean isMultipleSelected,
                                                                   boolean isIncludeMyselfUserId,
                                                                   int moduleId) {
        SearchSelectPersonFragment fragment = new SearchSelectPersonFragment();
        fragment.mUserLevel = userLevel;
        fragment.exceptUsers = excepts;
        fragment.selectedUsers = selects;
        fragment.isMultipleSelected = isMultipleSelected;
        fragment.isIncludeMyselfUserId = isIncludeMyselfUserId;
        fragment.moduleId = moduleId;
        return fragment;
    }
    /**
     * Same as the other factory, but also sets departId, which the Appoint level uses to keep only
     * users whose main sector is in that department.
     */
    public static SearchSelectPersonFragment newInstance(UserLevel userLevel,
                                                         List<Integer> excepts,
                                                         List<Integer> selects,
                                                         boolean isMultipleSelected,
                                                         boolean isIncludeMyselfUserId,
                                                         int departId,
                                                         int moduleId) {
        SearchSelectPersonFragment fragment = new SearchSelectPersonFragment();
        fragment.mUserLevel = userLevel;
        fragment.exceptUsers = excepts;
        fragment.selectedUsers = selects;
        fragment.isMultipleSelected = isMultipleSelected;
        fragment.isIncludeMyselfUserId = isIncludeMyselfUserId;
        fragment.departId = departId;
        fragment.moduleId = moduleId;
        return fragment;
    }

    /**
     * The adapter is built and given the selected-user list here, before any view exists, so
     * onCreateView can attach it straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPersonSearchSelectAdapter = new PersonSearchSelectAdapter(getActivity(),
                64);

        mPersonSearchSelectAdapter.setSelectedUsers(selectedUsers);

        mPersonSearchSelectAdapter.setFadeIn(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // container.
        View view = inflater.inflate(R.layout.activity_search_select_person, null);

        TextView keywordView = (TextView) view.findViewById(R.id.editview_search_keyword);
        keywordView.addTextChangedListener(new OnTextChangedListener());

        final StickyListHeadersListView personListView = (StickyListHeadersListView) view.findViewById(R.id.listview_search_result);
        personListView.setAdapter(mPersonSearchSelectAdapter);
        // The person at the clicked position is sent to the listener before any checkbox changes.
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonInfo personInfo = mPersonSearchSelectAdapter.getItem(position);

                if (onPersonSelectedListener != null) {
                    onPersonSelectedListener.onPersonSelected(personInfo);
                    CheckBox v = (CheckBox) view.findViewById(R.id.iv_selected);
                    // In single-select mode every visible row's checkbox is cleared first, so the
                    // toggle below always leaves the clicked one checked. In multi-select mode the
                    // clicked box just flips. Example: in single mode a click on an already
                    // checked row clears it here, then the test below sees false and sets it back
                    // to true. Only rows currently laid out in the wrapped list are reached.
                    if (!isMultipleSelected) {
                        for (int i = 0; i < personListView.getWrappedList().getChildCount(); i++) {
                            View itemView = personListView.getWrappedList().getChildAt(i).findViewById(R.id.iv_selected);
                            // Rows without a checkbox of that id give null and are skipped.
                            if(itemView != null){
                                ((CheckBox)itemView).setChecked(false);
                            }
                        }
                    }
                    if(v.isChecked()){
                        v.setChecked(false);
                    }else{
                        v.setChecked(true);
                    }
                }
            }
        });

        // The load is posted to the view's queue rather than started inline, and it runs on the
        // shared dual-thread executor. The null check makes it start once per fragment instance.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (loadPersonTask == null) {
                    loadPersonTask = new LoadLocalPersonTask();
                    loadPersonTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });
        return view;
    }

    /**
     * Lets the host redraw rows after the selection changes elsewhere. Before onCreate has run
     * there is no adapter and the call does nothing.
     */
    public void updateUserSelectedStatus() {
        if (mPersonSearchSelectAdapter != null) {
            mPersonSearchSelectAdapter.notifyDataSetChanged();
        }
    }

    public SelectUserActivity.OnPersonSelectedListener getOnPersonSelectedListener() {
        return onPersonSelectedListener;
    }

    /**
     * Must be set for clicks to have any effect; see the click handler in onCreateView.
     */
    public void setOnPersonSelectedListener(SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener) {
        this.onPersonSelectedListener = onPersonSelectedListener;
    }

    /**
     * Runs one loader off the UI thread and then publishes mPersons. mSelfId and mPersons are
     * plain fields written here and read on the UI thread once onPostExecute runs.
     */
    private class LoadLocalPersonTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            XmppManager xm = XmppManager.getInstance();
            // mSelfId is set only here, after the XMPP preparation call, and before any loader
            // runs, so every loader sees it.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            mSelfId = xm.getUserId();
            // Parent and Child each have a loader. Same and SameAndChild share one loader that
            // branches again on the level. Appoint filters by departId, and every other value
            // loads all users.
            if (mUserLevel == UserLevel.Parent) {
                loadParentRosterFromLocal();
            } else if (mUserLevel == UserLevel.Child) {
                loadChildRosterFromLocal();
            } else if(mUserLevel == UserLevel.SameAndChild || mUserLevel == UserLevel.Same){
                loadSameLevelAndChildRosterFromLocal(mUserLevel);
            } else if(mUserLevel == UserLevel.Appoint){
                loadAllRosterFromDepart();
            } else {
                loadAllRosterFromLocal();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread. The current keyword is applied, and an empty one makes
            // the adapter show the full loaded list.
            mPersonSearchSelectAdapter.setPersonList(mPersons);

            // Applying the keyword after setPersonList keeps text typed during loading from being
            // lost.
            mPersonSearchSelectAdapter.setFilterKeyword(mKeyword);
            mPersonSearchSelectAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    /**
     * Does no work off the UI thread. It exists so that a new keystroke can cancel the previous
     * filter pass before that pass is applied.
     */
    private class SearchPersonTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mSearchTask == this) {
                mSearchTask = null;
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // The filter and notifyDataSetChanged both wait for onPostExecute, which runs on the
            // UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                mPersonSearchSelectAdapter.setFilterKeyword(mKeyword);
                mPersonSearchSelectAdapter.notifyDataSetChanged();
                mSearchTask = null;
            }
        }
    }

    /**
     * Only afterTextChanged does anything; the other two callbacks are required by TextWatcher.
     */
    private class OnTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cancelling first means at most one pending pass gets applied.
            if (mSearchTask != null) {
                mSearchTask.cancel(true);
            }

            mSearchTask = new SearchPersonTask();
            // Stored upper-cased with the device locale before the task starts, so typing "li"
            // stores "LI".
            mKeyword = s.toString().toUpperCase(Locale.getDefault());
            mSearchTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, mKeyword);
        }
    }

    /**
     * Builds mPersons from every user returned by getUsers(true, false). Each user is joined to
     * its main sector and to that sector's role through two SparseArray lookups, one keyed by role
     * id and one by user id. For duplicate ids the first record wins, because each put is guarded
     * by indexOfKey. Unlike the parent, child and same-level loaders, this one does not hide user
     * id 1.
     */
    private void loadAllRosterFromLocal() {

        DBHelper dbHelper = DBHelper.getInstance();

        IRoleProvider roleProvider = dbHelper
                .getProvider(IRoleProvider.class);

        IUserSectorProvider userSectorProvider = dbHelper
                .getProvider(IUserSectorProvider.class);

        IUserProvider userProvider = dbHelper
                .getProvider(IUserProvider.class);

        List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();

        SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
        for (RoleInfoImpl role : roles) {
            if (mapRoles.indexOfKey(role.getRoleId()) < 0) {
                mapRoles.put(role.getRoleId(), role);
            }
        }

        List<UserSectorInfoImpl> userSectors = userSectorProvider
                .getSelectedMainSectors(0).getList();

        SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
        for (UserSectorInfoImpl sector : userSectors) {
            if (mapUserSectors.indexOfKey(sector.getUserId()) < 0) {
                mapUserSectors.put(sector.getUserId(), sector);
            }
        }

        List<UserInfoImpl> users = userProvider.getUsers(true, false).getList();

        mPersons = new ArrayList<PersonInfo>();
        for (UserInfoImpl user : users) {
            // With moduleId 35 a user not in exceptUsers is dropped. Next the caller is dropped
            // unless isIncludeMyselfUserId is set. Otherwise users in exceptUsers are dropped.
            // Example: moduleId 35, exceptUsers [5, 7], self id 7 and the flag false keep only
            // user 5.
            if (moduleId == 35 && !exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            } else if (user.getUserId() == mSelfId && !isIncludeMyselfUserId) {
                continue;
            } else if (moduleId != 35 && exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            }

            // Fields are copied one by one. Department and role stay unset when the user has no
            // main sector in the map.
            PersonInfo person = new PersonInfo();
            person.setSort(user.getSort());
            person.setUserName(user.getUserName());
            person.setUserId(user.getUserId());
            person.setTelephone(user.getTelephone());
            person.setMobile(user.getMobile());
            person.setAvator(user.getAvatar());
            person.setPinYin(user.getPinYin());
            person.setSex(user.getSex());

            if (mapUserSectors.indexOfKey(user.getUserId()) >= 0) {
                UserSectorInfoImpl sector = mapUserSectors.get(user.getUserId());

                person.setDepartId(sector.getDepartId());
                person.setRoleId(sector.getRoleId());

                // The lookup uses the sector's role id, the same value just stored on the person.
                // If that role is missing, the person is still added with no role name or level.
                if (mapRoles.indexOfKey(sector.getRoleId()) >= 0) {
                    RoleInfoImpl role = mapRoles.get(person.getRoleId());

                    person.setRoleName(role.getRoleName());
                    person.setRoleLevel(role.getLevel());
                }
            }

            mPersons.add(person);
        }




        Collections.sort(mPersons, comparator);
    }

    /**
     * Lists the users that getParentUsers returns for the caller's sectors. It first collects the
     * caller's sectors and reads the role level of the main one as selfLevel. When selfLevel is
     * positive, only sectors whose role level is below it are kept for the join, so listed users
     * at an equal or higher level appear without department or role. When it is not positive, each
     * user's first main sector is kept, as in loadAllRosterFromLocal.
     */
    private void loadParentRosterFromLocal() {

        DBHelper dbHelper = DBHelper.getInstance();

        IRoleProvider roleProvider = dbHelper
                .getProvider(IRoleProvider.class);

        IUserSectorProvider userSectorProvider = dbHelper
                .getProvider(IUserSectorProvider.class);

        IUserProvider userProvider = dbHelper
                .getProvider(IUserProvider.class);

        List<UserSectorInfoImpl> selfSector = userSectorProvider.getSectors(mSelfId).getList();

        UserSectorInfoImpl selftSector = null;

        List<Integer> selfDepartIdList = new ArrayList<Integer>();
        List<Integer> selfRoleIdList = new ArrayList<Integer>();

        for (UserSectorInfoImpl sector : selfSector) {
            if (!selfDepartIdList.contains(sector.getDepartId())) {
                selfDepartIdList.add(sector.getDepartId());
            }

            if (!selfRoleIdList.contains(sector.getRoleId())) {
                selfRoleIdList.add(sector.getRoleId());
            }

            // If several sectors are marked main, the last one in list order becomes selftSector.
            if (sector.isMain()) {
                selftSector = sector;
            }
        }

        Integer[] integers = selfDepartIdList.toArray(new Integer[selfDepartIdList
                .size()]);

        Integer[] integers2 = selfRoleIdList.toArray(new Integer[selfRoleIdList
                .size()]);

        List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();

        SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
        for (RoleInfoImpl role : roles) {
            if (mapRoles.indexOfKey(role.getRoleId()) < 0) {
                mapRoles.put(role.getRoleId(), role);
            }
        }

        // -1 means the caller has no main sector. Any value of 0 or less sends the join below to
        // the unfiltered branch.
        int selfLevel = -1;
        if (selftSector != null)
            selfLevel = mapRoles.get(selftSector.getRoleId()).getLevel();

        List<UserSectorInfoImpl> userSectors = userSectorProvider
                .getSelectedMainSectors(0).getList();

        SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
        for (UserSectorInfoImpl sector : userSectors) {
            // In this branch put has no indexOfKey guard, so a later qualifying sector for the
            // same user replaces an earlier one. Example: selfLevel 3 keeps sectors with role
            // level 1 or 2 and skips level 3 and above.
            if (selfLevel > 0) {
                RoleInfoImpl sectorRole = mapRoles.get(sector.getRoleId());
                if (sectorRole != null && sectorRole.getLevel() < selfLevel) {
                    mapUserSectors.put(sector.getUserId(), sector);
                }
            } else {
                if (mapUserSectors.indexOfKey(sector.getUserId()) < 0) {
                    mapUserSectors.put(sector.getUserId(), sector);
                }
            }
        }
        List<UserInfoImpl> users = userProvider.getParentUsers(UserLevel.Parent, selfSector);

        mPersons = new ArrayList<PersonInfo>();
        for (UserInfoImpl user : users) {
            if (moduleId == 35 && !exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            } else if (user.getUserId() == mSelfId && !isIncludeMyselfUserId) {
                continue;
            } else if (moduleId != 35 && exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            } else if (mSelfId != 1 && user.getUserId() == 1) {
                continue;
            }


            PersonInfo person = new PersonInfo();
            person.setSort(user.getSort());
            person.setUserName(user.getUserName());
            person.setUserId(user.getUserId());
            person.setTelephone(user.getTelephone());
            person.setMobile(user.getMobile());
            person.setAvator(user.getAvatar());
            person.setPinYin(user.getPinYin());
            person.setSex(user.getSex());

            if (mapUserSectors.indexOfKey(user.getUserId()) >= 0) {
                UserSectorInfoImpl sector = mapUserSectors.get(user.getUserId());

                person.setDepartId(sector.getDepartId());
                person.setRoleId(sector.getRoleId());

                if (mapRoles.indexOfKey(sector.getRoleId()) >= 0) {
                    RoleInfoImpl role = mapRoles.get(person.getRoleId());

                    person.setRoleName(role.getRoleName());
                    person.setRoleLevel(role.getLevel());
                }
            }

            mPersons.add(person);
        }

        Collections.sort(mPersons, comparator);
    }

    /**
     * Mirrors the parent loader for the users that getChildUsers returns. The difference is that,
     * when selfLevel is positive, the join keeps only sectors whose role level is strictly above
     * it. Example: selfLevel 3 keeps role levels 4 and up, so listed users at level 3 or below
     * carry no department or role.
     */
    private void loadChildRosterFromLocal() {

        DBHelper dbHelper = DBHelper.getInstance();

        IDepartmentProvider departProvider = dbHelper
                .getProvider(IDepartmentProvider.class);

        IRoleProvider roleProvider = dbHelper
                .getProvider(IRoleProvider.class);

        IUserSectorProvider userSectorProvider = dbHelper
                .getProvider(IUserSectorProvider.class);

        IUserProvider userProvider = dbHelper
                .getProvider(IUserProvider.class);

        List<UserSectorInfoImpl> selfSector = userSectorProvider
                .getSectors(mSelfId).getList();

        UserSectorInfoImpl selftSector = null;

        List<Integer> selfDepartIdList = new ArrayList<Integer>();
        List<Integer> selfRoleIdList = new ArrayList<Integer>();

        for (UserSectorInfoImpl sector : selfSector) {
            if (!selfDepartIdList.contains(sector.getDepartId())) {
                selfDepartIdList.add(sector.getDepartId());
            }

            if (!selfRoleIdList.contains(sector.getRoleId())) {
                selfRoleIdList.add(sector.getRoleId());
            }

            if (sector.isMain()) {
                selftSector = sector;
            }
        }

        Integer[] integers = selfDepartIdList.toArray(new Integer[0]);

        Integer[] integers2 = selfRoleIdList.toArray(new Integer[0]);

        List<DepartmentInfoImpl> departs = departProvider.getDepartmentParents(true, integers).getList();
        List<DepartmentInfoImpl> departChilds = departProvider.getDepartmentChilds(false, integers).getList();

        List<Integer> ids = new ArrayList<Integer>();

        for (DepartmentInfoImpl depart : departs) {
            ids.add(depart.getDepartId());
        }

        for (DepartmentInfoImpl depart : departChilds) {
            if (!ids.contains(Integer.valueOf(depart.getDepartId()))) {
                departs.add(depart);
            }
        }

        List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();

        SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
        for (RoleInfoImpl role : roles) {
            if (mapRoles.indexOfKey(role.getRoleId()) < 0) {
                mapRoles.put(role.getRoleId(), role);
            }
        }

        int selfLevel = -1;
        if (selftSector != null)
            selfLevel = mapRoles.get(selftSector.getRoleId()).getLevel();

        List<UserSectorInfoImpl> userSectors = userSectorProvider
                .getSelectedMainSectors(0).getList();

        SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
        for (UserSectorInfoImpl sector : userSectors) {
            if (selfLevel > 0) {
                RoleInfoImpl sectorRole = mapRoles.get(sector.getRoleId());
                // Later qualifying sectors for the same user overwrite earlier ones here too,
                // because this put is unguarded.
                if (sectorRole != null && sectorRole.getLevel() > selfLevel) {
                    mapUserSectors.put(sector.getUserId(), sector);
                }
            } else {
                if (mapUserSectors.indexOfKey(sector.getUserId()) < 0) {
                    mapUserSectors.put(sector.getUserId(), sector);
                }
            }
        }
        AuthUsers.getInstance();
        List<UserInfoImpl> users = userProvider.getChildUsers(UserLevel.Child, selfSector);

        mPersons = new ArrayList<PersonInfo>();
        for (UserInfoImpl user : users) {
            if (moduleId == 35 && !exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            } else if (user.getUserId() == mSelfId && !isIncludeMyselfUserId) {
                continue;
            } else if (moduleId != 35 && exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            } else if (mSelfId != 1 && user.getUserId() == 1) {
                continue;
            }

            PersonInfo person = new PersonInfo();
            person.setSort(user.getSort());
            person.setUserName(user.getUserName());
            person.setUserId(user.getUserId());
            person.setTelephone(user.getTelephone());
            person.setMobile(user.getMobile());
            person.setAvator(user.getAvatar());
            person.setPinYin(user.getPinYin());
            person.setSex(user.getSex());

            if (mapUserSectors.indexOfKey(user.getUserId()) >= 0) {
                UserSectorInfoImpl sector = mapUserSectors.get(user.getUserId());

                person.setDepartId(sector.getDepartId());
                person.setRoleId(sector.getRoleId());

                if (mapRoles.indexOfKey(sector.getRoleId()) >= 0) {
                    RoleInfoImpl role = mapRoles.get(person.getRoleId());

                    person.setRoleName(role.getRoleName());
                    person.setRoleLevel(role.getLevel());
                }
            }

            mPersons.add(person);
        }


        Collections.sort(mPersons, comparator);
    }

    /**
     * Serves both Same and SameAndChild. The user query is chosen from mUserLevel, which equals
     * the argument the dispatcher passes in. The sector join keeps role levels greater than or
     * equal to selfLevel when it is positive; for example, selfLevel 3 keeps levels 3, 4 and up.
     */
    private void loadSameLevelAndChildRosterFromLocal(UserLevel userLevel) {

        DBHelper dbHelper = DBHelper.getInstance();

        IRoleProvider roleProvider = dbHelper
                .getProvider(IRoleProvider.class);

        IUserSectorProvider userSectorProvider = dbHelper
                .getProvider(IUserSectorProvider.class);

        // Cast to the concrete provider because getHelpCopierUsers and getHelpLevelUsers are
        // called on UserProviderImpl rather than on the interface.
        UserProviderImpl userProvider = (UserProviderImpl) dbHelper
                .getProvider(IUserProvider.class);

        List<UserSectorInfoImpl> selfSector = userSectorProvider
                .getSectors(mSelfId).getList();

        // Only the main sector is taken from the caller's sectors here; no department or role id
        // lists are built.
        UserSectorInfoImpl selftSector = null;
        for (UserSectorInfoImpl sector : selfSector) {
            if (sector.isMain()) {
                selftSector = sector;
            }
        }

        List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();

        SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
        for (RoleInfoImpl role : roles) {
            if (mapRoles.indexOfKey(role.getRoleId()) < 0) {
                mapRoles.put(role.getRoleId(), role);
            }
        }

        int selfLevel = -1;
        if (selftSector != null)
            selfLevel = mapRoles.get(selftSector.getRoleId()).getLevel();

        List<UserSectorInfoImpl> userSectors = userSectorProvider
                .getSelectedMainSectors(0).getList();

        SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
        for (UserSectorInfoImpl sector : userSectors) {
            if (selfLevel > 0) {
                RoleInfoImpl sectorRole = mapRoles.get(sector.getRoleId());
                if (sectorRole != null && sectorRole.getLevel() >= selfLevel) {
                    mapUserSectors.put(sector.getUserId(), sector);
                }
            } else {
                if (mapUserSectors.indexOfKey(sector.getUserId()) < 0) {
                    mapUserSectors.put(sector.getUserId(), sector);
                }
            }
        }
        List<Integer> rsids = new ArrayList<Integer>();
        List<RoleInfoImpl> rs = roleProvider.getRolesByUserId(mSelfId);
        for (int i = 0; i < rs.size(); i++) {
            rsids.add(rs.get(i).getLevel());
        }
        // Starts empty, so a level other than the two below yields an empty roster rather than a
        // null list.
        List<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
        if (mUserLevel == UserLevel.SameAndChild) {
            users = userProvider.getHelpCopierUsers(selfSector);
        } else if (mUserLevel == UserLevel.Same) {
            users = userProvider.getHelpLevelUsers(selfSector);
        }

        mPersons = new ArrayList<PersonInfo>();
        for (UserInfoImpl user : users) {
            if (moduleId == 35 && !exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            } else if (user.getUserId() == mSelfId && !isIncludeMyselfUserId) {
                continue;
            } else if (moduleId != 35 && exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            } else if (mSelfId != 1 && user.getUserId() == 1) {
                continue;
            }

            PersonInfo person = new PersonInfo();
            person.setSort(user.getSort());
            person.setUserName(user.getUserName());
            person.setUserId(user.getUserId());
            person.setTelephone(user.getTelephone());
            person.setMobile(user.getMobile());
            person.setAvator(user.getAvatar());
            person.setPinYin(user.getPinYin());
            person.setSex(user.getSex());


            if (mapUserSectors.indexOfKey(user.getUserId()) >= 0) {
                UserSectorInfoImpl sector = mapUserSectors.get(user.getUserId());

                person.setDepartId(sector.getDepartId());
                person.setRoleId(sector.getRoleId());

                if (mapRoles.indexOfKey(sector.getRoleId()) >= 0) {
                    RoleInfoImpl role = mapRoles.get(person.getRoleId());

                    person.setRoleName(role.getRoleName());
                    person.setRoleLevel(role.getLevel());
                }
            }

            mPersons.add(person);
        }

        Collections.sort(mPersons, comparator);
    }

    /**
     * Used for the Appoint level. It starts from all users, like loadAllRosterFromLocal, but keeps
     * only users whose main sector's department equals departId, and it never lists department
     * 9811 or 0. It has package access, unlike the other loaders.
     */
    void loadAllRosterFromDepart() {

        DBHelper dbHelper = DBHelper.getInstance();

        IRoleProvider roleProvider = dbHelper.getProvider(IRoleProvider.class);
        IUserSectorProvider userSectorProvider = dbHelper.getProvider(IUserSectorProvider.class);
        IUserProvider userProvider = dbHelper.getProvider(IUserProvider.class);

        List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();

        SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
        for (RoleInfoImpl role : roles) {
            if (mapRoles.indexOfKey(role.getRoleId()) < 0) {
                mapRoles.put(role.getRoleId(), role);
            }
        }

        List<UserSectorInfoImpl> userSectors = userSectorProvider.getSelectedMainSectors(0).getList();
        SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
        for (UserSectorInfoImpl sector : userSectors) {
            if (mapUserSectors.indexOfKey(sector.getUserId()) < 0) {
                mapUserSectors.put(sector.getUserId(), sector);
            }
        }
        List<UserInfoImpl> users = userProvider.getUsers(true, false).getList();

        mPersons = new ArrayList<PersonInfo>();
        for (UserInfoImpl user : users) {
            if (moduleId == 35 && !exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            } else if (user.getUserId() == mSelfId && !isIncludeMyselfUserId) {
                continue;
            } else if (moduleId != 35 && exceptUsers.contains(Integer.valueOf(user.getUserId()))) {
                continue;
            }

            PersonInfo person = new PersonInfo();
            person.setSort(user.getSort());
            person.setUserName(user.getUserName());
            person.setUserId(user.getUserId());
            person.setTelephone(user.getTelephone());
            person.setMobile(user.getMobile());
            person.setAvator(user.getAvatar());
            person.setPinYin(user.getPinYin());
            person.setSex(user.getSex());
            if (mapUserSectors.indexOfKey(user.getUserId()) >= 0) {
                UserSectorInfoImpl sector = mapUserSectors.get(user.getUserId());
                // Only users whose main sector is the requested department are listed
                if(departId != sector.getDepartId() || 9811 == sector.getDepartId() || sector.getDepartId() == 0){
                    continue;
                }
                person.setDepartId(sector.getDepartId());
                person.setRoleId(sector.getRoleId());

                if (mapRoles.indexOfKey(sector.getRoleId()) >= 0) {
                    RoleInfoImpl role = mapRoles.get(person.getRoleId());

                    person.setRoleName(role.getRoleName());
                    person.setRoleLevel(role.getLevel());
                }
            }

            // Users with no main sector never met the check above. They reach this point with
            // whatever department id a new PersonInfo starts with, so this test decides whether
            // they are listed.
            if(9811 != person.getDepartId() && person.getDepartId() != 0){
                mPersons.add(person);
            }
        }


        Collections.sort(mPersons, comparator);
    }
}
