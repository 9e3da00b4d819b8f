/*
 * Shows a two-pane user picker: a department tree sits in the behind view of a SlidingMenu, and
 * the content pane lists the people of the department tapped in that tree. A LoadRosterRunnable
 * task is started from onActivityCreated and from a pull on the tree; it can ask the XMPP server
 * for a roster sync, then rebuilds mRoot and mPersons from the local database according to
 * mUserLevel, counts and prunes departments, merges online status, and hands the result to both
 * adapters on the UI thread. Picks go out through the OnPersonSelectedListener, and the
 * selectedUsers list, shared by reference with SelectPersonAdapter, decides which people count as
 * checked. Every place that repaints the select-all box detaches its listener first, so a
 * programmatic setChecked never triggers a bulk select or unselect. mCurrentSelectedDepart,
 * selfSector, mRoot and mPersons are written on the task's worker thread and read on the UI
 * thread, and all settings arrive only through the newInstance factories.
 */
package com.cms.activity.fragment;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SelectDepartmentTreeAdapter;
import com.cms.adapter.SelectDepartmentTreeAdapter.DepartHolder;
import com.cms.adapter.SelectDepartmentTreeAdapter.DepartInfo;
import com.cms.adapter.SelectDepartmentTreeAdapter.DepartTreeComparator;
import com.cms.adapter.SelectPersonAdapter;
import com.cms.adapter.SelectPersonAdapter.PersonListLevelComparator;
import com.cms.adapter.TreeViewHolder;
import com.cms.adapter.TreeViewNode;
import com.cms.base.AuthUsers;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.slidemenu.SlidingMenu;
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
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.UserOnlineInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

@Deprecated
public class SelectUserOrgFragment extends Fragment{

    /**
     * Department id passed only by the second factory; the Appoint load uses it to choose which
     * departments to fetch and which one to preselect. It stays 0 for fragments built with the
     * first factory.
     */
    private int checkDepartId;
    /**
     * Set at the end of onCreateView and null before then; the task and updateUserSelectedStatus
     * reach it through getOrganizationTreeView and check it for null.
     */
    private PullToRefreshListView mOrganizationTreeView;
    /**
     * Pull-to-refresh wrapper around the person list; position 0 of its inner ListView is taken by
     * the refresh header, which is why the click handlers subtract one.
     */
    private PullToRefreshListView mPersonPullListView;
    private TextView mOrganizationName;
    /**
     * Created in onCreate and filtered by whichever department node it is given; its getList() is
     * the visible subset that the select-all logic scans.
     */
    private SelectPersonAdapter mPersonAdapter;
    private SelectDepartmentTreeAdapter mOrganizationAdapter;
    /**
     * Rebuilt from scratch by each load method on the worker thread, marked with online status,
     * and passed to the adapter only in onPostExecute.
     */
    private List<PersonInfo> mPersons;
    /**
     * Root department node returned by processDeparts or apporintprocessDeparts; it is null when
     * no department with parent id 0 was loaded.
     */
    private TreeViewNode<DepartInfo> mRoot;
    /**
     * Department shown in the person list. Tree clicks set it on the UI thread, and the load
     * methods replace it with the matching node of the freshly built tree so the same department
     * stays selected after a reload.
     */
    private TreeViewNode<DepartInfo> mCurrentSelectedDepart;
    /**
     * Title text kept across view re-creation; onCreateView puts it back into the title view, and
     * both tree clicks and onPostExecute overwrite it.
     */
    private CharSequence mOrganizationText;
    private CheckBox mChbSelectAll;
    /**
     * Chooses which load method doInBackground runs; values other than the six it tests fall
     * through to loading every user.
     */
    private UserLevel mUserLevel;
    /**
     * Id of the current user as reported by XmppManager; doInBackground sets it before any load
     * method runs, and all load methods rely on it.
     */
    private int mSelfId;
    /**
     * Guards against starting a second load from a pull while one is still running; the task
     * constructor sets it and onPostExecute clears it.
     */
    private boolean mIsLoading = false;
    /**
     * User ids to hide. When moduleId is 35 the load methods invert it and show only these users;
     * contains() is called on it unconditionally, so it has to be non-null.
     */
    private List<Integer> exceptUsers;

    private boolean isMultipleSelected;// 是否多选

    /**
     * Lets the current user appear in the list; the All, SeekHelp, Parent and Appoint loads honour
     * it, while the Child and Same-level loads drop the current user regardless.
     */
    private boolean isIncludeMyselfUserId;

    /**
     * Ids treated as already picked. The same list object goes to the person adapter, so a removal
     * made here shows up there on the next redraw; this fragment removes ids on unchecking but
     * never adds them itself.
     */
    private List<Integer> selectedUsers;

    /**
     * Kept in a field so each resync of the select-all box can detach it, set the checked state,
     * and reattach the same instance.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Receives every pick and unpick. While it is null, row taps do nothing and the select-all box
     * changes no icons.
     */
    private SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener;

    /**
     * Compared with the literal "subject" together with moduleId 23 to decide when select-all is
     * refused outside the user's own departments.
     */
    private String moduleType;

    /**
     * Besides the check above, the value 35 turns exceptUsers from a block list into an allow list
     * in every load method.
     */
    private int moduleId;
    /**
     * Sectors of the current user, reloaded by each load method; isSelfDepartment reads it on the
     * UI thread and returns false while it is still null.
     */
    List<UserSectorInfoImpl> selfSector;

    /**
     * Copies the settings straight into fields rather than into an arguments Bundle; checkDepartId
     * keeps its default of 0.
     */
    public static SelectUserOrgFragment newInstance(UserLevel level,List<Integer> exceptUsers,List<Integer> selectedUsers,boolean isMultipleSelected,boolean isIncludeMyselfUserId,String moduleType,int moduleId) {
        SelectUserOrgFragment newFragment = new SelectUserOrgFragment();
        newFragment.mUserLevel = level;
        newFragment.exceptUsers = exceptUsers;
        newFragment.selectedUsers = selectedUsers;
        newFragment.isMultipleSelected = isMultipleSelected;
        newFragment.isIncludeMyselfUserId = isIncludeMyselfUserId;
        newFragment.moduleType = moduleType;
        newFragment.moduleId = moduleId;
        return newFragment;
    }
    /**
     * Same as the other factory, plus the department id read by the Appoint load.
     */
    public static SelectUserOrgFragment newInstance(UserLevel level,List<Integer> exceptUsers,List<Integer> selectedUsers,boolean isMultipleSelected,boolean isIncludeMyselfUserId,int departId,String moduleType,int moduleId) {
        SelectUserOrgFragment newFragment = new SelectUserOrgFragment();
        newFragment.checkDepartId = departId;
        newFragment.mUserLevel = level;
        newFragment.exceptUsers = exceptUsers;
        newFragment.selectedUsers = selectedUsers;
        newFragment.isMultipleSelected = isMultipleSelected;
        newFragment.isIncludeMyselfUserId = isIncludeMyselfUserId;
        newFragment.moduleType = moduleType;
        newFragment.moduleId = moduleId;
        return newFragment;
    }

    /**
     * Builds both adapters before any view exists, so onCreateView can attach them and the task
     * can fill them.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Row height in pixels for 42dp: with density 2.0 this is 42*2+1 = 85, and with density
        // 1.5 it is 63+1 = 64 after truncation to int.
        mPersonAdapter = new SelectPersonAdapter(getActivity(), (int) (42 * dm.density + 1.0f));
        // Shares the selectedUsers list itself, not a copy made here, so the adapter and the click
        // handlers below read the same ids.
        mPersonAdapter.setSelectedUsers(selectedUsers);
        // The tree adapter receives the person adapter so a tapped department can drive the person
        // filter.
        mOrganizationAdapter = new SelectDepartmentTreeAdapter(getActivity(), mPersonAdapter);
        // Colours and backgrounds the tree adapter uses for the selected row, for unselected rows
        // and for unselected non-root rows.
        mOrganizationAdapter.setSelectedBackgroundResId(R.color.common_blue_title_bg);
        mOrganizationAdapter.setSelectedTextColorResId(R.color.white);
        mOrganizationAdapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
        mOrganizationAdapter.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
        mOrganizationAdapter.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
    }

    /**
     * Wires both lists, the select-all box and the sliding menu, then stores the views in fields
     * for the getters. All listeners refer to fragment fields, so they see the data of the latest
     * load.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_selectuser_origanization, container, false);
        // The tree layout is inflated apart from root because it becomes the SlidingMenu's behind
        // view, not a child of root.
        View orgnaTree = inflater.inflate(R.layout.organization_treeview_container, container, false);
        View listContainer = root.findViewById(R.id.origanization_person_container);
        final PullToRefreshListView organizationTree = (PullToRefreshListView) orgnaTree.findViewById(R.id.origanization_depart_tree);
        final PullToRefreshListView personListView = (PullToRefreshListView) listContainer.findViewById(R.id.organization_person_list);
        final TextView organizationName = (TextView) listContainer.findViewById(R.id.origanization_name);
        // Created per view hierarchy; it is later added to root in place of the person container.
        final SlidingMenu slidingMenu = new SlidingMenu(getActivity());
        final CheckBox chbSelectAll = (CheckBox) listContainer.findViewById(R.id.organization_select_all);
        // In single-select mode there is no select-all, so the box is hidden, although its
        // listener and the resyncs still run on it.
        if (!isMultipleSelected) {
            chbSelectAll.setVisibility(View.GONE);
        }


        // Handles taps on select-all by selecting or unselecting, in one callback, every person in
        // the visible list.
        onCheckedChangeListener=new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For module "subject" with id 23, a bulk change is refused when the shown
                // department is not one of the user's own sectors: the box is forced back to
                // unchecked and a short toast is shown.
                if (mCurrentSelectedDepart != null && moduleType != null && moduleType.equals("subject") && moduleId == 23 && !isSelfDepartment(mCurrentSelectedDepart.getData().departId)) {
                    chbSelectAll.setChecked(false);
                    Toast.makeText(getActivity(), "不能多选", Toast.LENGTH_SHORT).show();
                } else {
                    // Works on the adapter's filtered list, so only the department currently shown
                    // is affected; an empty list does nothing.
                    List<PersonInfo> all = mPersonAdapter.getList();
                    if (all.size() == 0) return;
                    List<PersonInfo> willSelect = new ArrayList<>();
                    List<PersonInfo> willUnSelect = new ArrayList<>();
                    // Checking collects people whose ids are not yet in selectedUsers, skipping id
                    // -99, and flags each as checked so the listener can tell a pick from an
                    // unpick.
                    if (isChecked) {
                        for (PersonInfo info : all) {
                            if (!selectedUsers.contains(info.getUserId()) && info.getUserId() != -99) {
                                info.isChecked = true;
                                willSelect.add(info);
                            }
                        }
                        // The listener is called once with the whole array, and only when at least
                        // one person was collected.
                        if (onPersonSelectedListener != null && willSelect.size() > 0) {
                            onPersonSelectedListener.onPersonSelected(willSelect.toArray(new PersonInfo[willSelect.size()]));
                            // Only rows currently attached to the ListView are repainted by hand;
                            // each icon view's tag is set to the drawable id because the row click
                            // handler reads the tag to know the row's state.
                            ListView listV = personListView.getRefreshableView();
                            for (int i = 0; i < listV.getChildCount(); i++) {
                                View v = listV.getChildAt(i).findViewById(R.id.iv_selected);
                                if (v != null) {
                                    ((ImageView) v).setImageResource(R.drawable.abc_ic_selected_checked);
                                    v.setTag(R.drawable.abc_ic_selected_checked);
                                }
                            }
                        }
                    } else {
                        // Unchecking collects the people whose ids are in selectedUsers and clears
                        // their flag; the same callback receives them, and the false flag marks
                        // them as unpicks.
                        for (PersonInfo info : all) {
                            if (selectedUsers.contains(info.getUserId()) && info.getUserId() != -99) {
                                info.isChecked = false;
                                willUnSelect.add(info);
                            }
                        }
                        if (onPersonSelectedListener != null && willUnSelect.size() > 0) {
                            onPersonSelectedListener.onPersonSelected(willUnSelect.toArray(new PersonInfo[willUnSelect.size()]));
                            ListView listV = personListView.getRefreshableView();
                            for (int i = 0; i < listV.getChildCount(); i++) {
                                View v = listV.getChildAt(i).findViewById(R.id.iv_selected);
                                if (v != null) {
                                    ((ImageView) v).setImageResource(R.drawable.abc_ic_selected);
                                    v.setTag(R.drawable.abc_ic_selected);
                                }
                            }
                        }
                    }
                }
            }
        };
        // Attached last, after the listener field is assigned, because the resync blocks reattach
        // that field.
        chbSelectAll.setOnCheckedChangeListener(onCheckedChangeListener);

        // Toggles one person. The icon's tag, not the PersonInfo flag, is the source of truth for
        // the row's current state.
        personListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the refresh header row: tapping position 3 reads adapter item 2.
                PersonInfo p = mPersonAdapter.getItem(position - 1);
                // Without a listener the tap changes nothing, not even the icon.
                if (onPersonSelectedListener != null) {
                    View v = view.findViewById(R.id.iv_selected);
                    // Single-select first clears every visible icon, then restores the tapped
                    // row's previous icon and tag so the toggle below still sees its old state. A
                    // checked row ends unchecked; an unchecked row ends checked while every other
                    // row is cleared.
                    if (!isMultipleSelected) {
                        Integer currIc = (Integer) v.getTag();
                        // When the loop ends, v points at the last visible row, which is why the
                        // tapped row's icon view is looked up again below.
                        ListView listV = personListView.getRefreshableView();
                        for (int i = 0; i < listV.getChildCount(); i++) {
                            v = listV.getChildAt(i).findViewById(R.id.iv_selected);
                            if (v != null) {
                                ((ImageView) v).setImageResource(R.drawable.abc_ic_selected);
                                v.setTag(R.drawable.abc_ic_selected);
                            }
                        }
                        // currIc can be null for a row that has never been tagged, which is
                        // treated as unchecked.
                        if (currIc != null && currIc == R.drawable.abc_ic_selected_checked) {
                            ((ImageView) view.findViewById(R.id.iv_selected)).setImageResource(R.drawable.abc_ic_selected_checked);
                        }
                        v = view.findViewById(R.id.iv_selected);
                        v.setTag(currIc);
                    }
                    boolean isChecked = false;
                    // A tag equal to the checked drawable means the row was picked, so this branch
                    // unpicks it.
                    if (v.getTag() != null && (Integer) v.getTag() == R.drawable.abc_ic_selected_checked) {
                        ((ImageView) v).setImageResource(R.drawable.abc_ic_selected);
                        v.setTag(R.drawable.abc_ic_selected);
                        // Removes every occurrence of the user id through the iterator; the
                        // Integer element is unboxed for the comparison.
                        for (Iterator<Integer> itu = selectedUsers.iterator(); itu.hasNext(); ) {
                            Integer i = itu.next();
                            if (i == p.getUserId()) {
                                itu.remove();
                            }
                        }
                    } else {
                        // Picking only changes the icon and the flag here; selectedUsers is left
                        // untouched, and the id is not added by this handler.
                        isChecked = true;
                        v.setTag(R.drawable.abc_ic_selected_checked);
                        ((ImageView) v).setImageResource(R.drawable.abc_ic_selected_checked);
                    }
                    // The flag tells the listener whether this call is a pick or an unpick.
                    p.isChecked = isChecked;
                    onPersonSelectedListener.onPersonSelected(p);
                    // Recomputes select-all: it ends checked only when every listed person's id is
                    // in selectedUsers, and unchecked when the list is empty. With ids [4,7]
                    // listed and selectedUsers [4], the loop finds 7 missing and unchecks.
                    List<PersonInfo> all = mPersonAdapter.getList();
                    // Detached so the setChecked calls below do not reach the bulk handler and
                    // select or unselect the whole department.
                    chbSelectAll.setOnCheckedChangeListener(null);
                        chbSelectAll.setChecked(true);
                        if (all.size() != 0) {
                            for (PersonInfo info : all) {
                                if (!selectedUsers.contains(info.getUserId())) {
                                    chbSelectAll.setChecked(false);
                                    break;
                                }
                            }
                        }else {
                            chbSelectAll.setChecked(false);
                        }
                    chbSelectAll.setOnCheckedChangeListener(onCheckedChangeListener);
                    // Redraws rows from adapter state so recycled rows match the new selection.
                    mPersonAdapter.notifyDataSetChanged();
                }
            }
        });

        // A pull on either list shows the spinner on both, but only a pull on the tree starts a
        // reload, and only when no load is running.
        PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                organizationTree.setRefreshing();
                personListView.setRefreshing();
                if (refreshView == organizationTree && !mIsLoading) {
                    // true makes the task request a roster sync from the server before reading the
                    // local tables.
                    new LoadRosterRunnable().executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR, true);
                }
            }
        };

        // When the layout gives the content pane no background, the theme's windowBackground
        // resource is used; getResourceId yields 0 when the attribute does not refer to a
        // resource.
        if (listContainer.getBackground() == null) {
            TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            int background = array.getResourceId(0, 0);
            // The TypedArray is recycled right after the single value is read from it.
            array.recycle();
            listContainer.setBackgroundResource(background);
        }

        organizationTree.setAdapter(mOrganizationAdapter);
        personListView.setAdapter(mPersonAdapter);

        // A transparent selector and no dividers leave the row look entirely to the tree adapter's
        // backgrounds.
        organizationTree.getRefreshableView().setSelector(android.R.color.transparent);
        organizationTree.getRefreshableView().setDividerHeight(0);
        // A department tap filters the person list, renames the title and resyncs the select-all
        // box.
        organizationTree.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset as the person list; the adapter returns the node for the row,
                // or null, in which case the tap is ignored.
                TreeViewNode<DepartInfo> node = mOrganizationAdapter.OnListItemClick(parent, view, position - 1, id);
                if (node != null) {
                    mCurrentSelectedDepart = node;
                    // The node itself is the filter, so the person adapter decides which people
                    // belong to it.
                    mPersonAdapter.setFilterNode(node);
                    mPersonAdapter.notifyDataSetChanged();
                    personListView.scrollTo(0, 0);
                    // The title is copied from the tapped row's description view, taken from the
                    // holder kept in the row's tag, so it shows what the tree row shows.
                    TextView tv = getOrganizationTitle();
                    if (tv != null) {
                        @SuppressWarnings("unchecked")
                        TreeViewHolder<DepartHolder> tvh = (TreeViewHolder<DepartHolder>) view.getTag();
                        tv.setText(tvh.description.getText());
                        mOrganizationText = tvh.description.getText();
                    }
                    // The new department may be fully or partly selected already, so the box is
                    // recomputed with the listener detached, as in the person click handler.
                    List<PersonInfo> all = mPersonAdapter.getList();
                    chbSelectAll.setOnCheckedChangeListener(null);
                    chbSelectAll.setChecked(true);
                    if (all.size() != 0) {
                        for (PersonInfo info : all) {
                            if (!selectedUsers.contains(info.getUserId())) {
                                chbSelectAll.setChecked(false);
                                break;
                            }
                        }
                    } else {
                        chbSelectAll.setChecked(false);
                    }
                    chbSelectAll.setOnCheckedChangeListener(onCheckedChangeListener);
                }

            }
        });

        // One listener serves both lists; it tells them apart by comparing refreshView with
        // organizationTree.
        organizationTree.setOnRefreshListener(onRefreshListener);
        personListView.setOnRefreshListener(onRefreshListener);
        // The container has to leave root before SlidingMenu can adopt it, because an Android view
        // can have only one parent.
        root.removeView(listContainer);
        root.addView(slidingMenu);
        // The tree becomes the behind view and the person list the content.
        slidingMenu.setMenu(orgnaTree);
        slidingMenu.setContent(listContainer);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shape_slidingmenu_shadow_left);
        slidingMenu.setBehindOffsetRes(R.dimen.orgnization_slidingmenu_offset);
        // Shadow, offset and fade settings only change how the menu looks while it slides.
        slidingMenu.setFadeDegree(0.35f);
        // Opens the tree without animation, so the user starts by choosing a department.
        slidingMenu.showMenu(false);

        // Tapping the title brings the tree back.
        organizationName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingMenu.showMenu();
            }
        });

        // Restores the title from an earlier load or tap; it is null on the first creation.
        organizationName.setText(mOrganizationText);
        // Stored only now, once fully wired, so the getters return either null or a ready view.
        mPersonPullListView = personListView;
        mOrganizationTreeView = organizationTree;
        mOrganizationName = organizationName;
        mChbSelectAll = chbSelectAll;
        return root;
    }

    /**
     * Runs after onCreateView, so the views the task's onPostExecute reaches through the getters
     * already exist. Each call starts a new load with a server sync.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        new LoadRosterRunnable().executeOnExecutor(ThreadUtils.LOADROSTER_EXECUTOR, true);
        // Shows the spinner on the person list until onPostExecute completes the refresh.
        PullToRefreshListView pv = getPersonListView();
        if (pv != null)
            pv.setRefreshing();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Lets the host redraw selection state after selectedUsers changed elsewhere. It does nothing
     * before onCreate and skips the checkbox before onCreateView.
     */
    public void updateUserSelectedStatus() {
        if (mPersonAdapter != null) {
            mPersonAdapter.notifyDataSetChanged();
            CheckBox chbSelectAll = getSelectAllCheckBox();
            if (chbSelectAll != null) {
                List<PersonInfo> all = mPersonAdapter.getList();
                // Same detach, recompute and reattach pattern as in the click handlers, so the box
                // only mirrors selectedUsers.
                chbSelectAll.setOnCheckedChangeListener(null);
                chbSelectAll.setChecked(true);
                if (all.size() != 0) {
                    for (PersonInfo info : all) {
                        if (!selectedUsers.contains(info.getUserId())) {
                            chbSelectAll.setChecked(false);
                            break;
                        }
                    }
                } else {
                    chbSelectAll.setChecked(false);
                }
                chbSelectAll.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        }
    }

    /**
     * These getters return null until onCreateView has run; every caller checks for that.
     */
    protected PullToRefreshListView getOrganizationTreeView() {
        return mOrganizationTreeView;
    }

    protected PullToRefreshListView getPersonListView() {
        return mPersonPullListView;
    }


    protected TextView getOrganizationTitle() {
        return mOrganizationName;
    }

    protected CheckBox getSelectAllCheckBox() {
        return mChbSelectAll;
    }

    public SelectUserActivity.OnPersonSelectedListener getOnPersonSelectedListener() {
        return onPersonSelectedListener;
    }

    /**
     * Set by the host; until then row taps do nothing.
     */
    public void setOnPersonSelectedListener(SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener) {
        this.onPersonSelectedListener = onPersonSelectedListener;
    }

    /**
     * True only when checkDepartId matches the department of one of the current user's sectors;
     * false before the first load fills selfSector.
     */
    private boolean isSelfDepartment(int checkDepartId) {
        if (selfSector != null) {
            for (UserSectorInfoImpl sector : selfSector) {
                if (checkDepartId == sector.getDepartId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Background load of departments and people. The constructor runs on the thread that creates
     * the task, doInBackground fills fragment fields on a worker of
     * ThreadUtils.LOADROSTER_EXECUTOR, and onPostExecute publishes them on the UI thread.
     */
    private class LoadRosterRunnable extends AsyncTask<Boolean, Void, Void> {
        /**
         * Root departments get ICON_ROOT and all others ICON_CHILD; the two zero constants are
         * passed as the last two icon arguments of every node.
         */
        private final static int ICON_ROOT = R.drawable.abc_organization_root;
        private final static int ICON_CHILD = R.drawable.abc_organization_child;
        private final static int EXICON = 0;
        private final static int FOICON = 0;
        /**
         * Collects departments added by getdepartTotal, each at most once.
         */
        private List<DepartmentInfoImpl> new_node  = new ArrayList<DepartmentInfoImpl>();
        /**
         * Sets mIsLoading before the task is queued and creates the two comparators the final
         * fields at the bottom of the class need before doInBackground runs.
         */
        public LoadRosterRunnable() {
            mIsLoading = true;
            departComparator = new DepartTreeComparator();
            personComparator = new PersonListLevelComparator();
        }

        /**
         * Publishes the new tree and person list, restores the selected department and its title,
         * stops both spinners, resyncs select-all and clears mIsLoading last.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Read before setRoot. The load methods set the selection to -1 whenever they found
            // the previous department in the new tree, so a negative value here means the position
            // has to be looked up again.
            int selectIndex = mOrganizationAdapter.getSelectedPosition();
            final PullToRefreshListView orgnizationTree = getOrganizationTreeView();
            final PullToRefreshListView personList = getPersonListView();
            final TextView organizationName = getOrganizationTitle();
            final CheckBox chbSelectAll = getSelectAllCheckBox();
            // Hands over the node and list objects built in the background; from here on the
            // adapters read them.
            mOrganizationAdapter.setRoot(mRoot);
            mPersonAdapter.setPersonList(mPersons);
            // Finds the row of the restored department in the new tree, filters the person list to
            // it and rebuilds the title.
            if (selectIndex < 0 && mCurrentSelectedDepart != null) {
                mOrganizationAdapter.setSelectedPosition(mOrganizationAdapter.getItemPosition(mCurrentSelectedDepart));
                mPersonAdapter.setFilterNode(mCurrentSelectedDepart);
                mOrganizationAdapter.notifyDataSetChanged();
                mPersonAdapter.notifyDataSetChanged();
                if (organizationName != null) {
                    // Builds "name(online/total)": a department named Sales with 3 people online
                    // and a totalUser of 10 gives "Sales(3/10)". totalUser includes subdepartments
                    // after the roll-up in the load methods.
                    String title = String.format("%s(%s/%s)", mCurrentSelectedDepart.getDescription(),
                            mPersonAdapter.getOnlinePersonList(mCurrentSelectedDepart).size(), mCurrentSelectedDepart.getData().totalUser);
                    organizationName.setText(title);
                    mOrganizationText = title;
                }
            } else {
                // Either no department was restored or the adapter kept a valid selection; both
                // lists are only redrawn.
                mOrganizationAdapter.notifyDataSetChanged();
                mPersonAdapter.notifyDataSetChanged();
            }

            // The views can be null when the task finishes before onCreateView or after the view
            // was destroyed.
            if (orgnizationTree != null)
                orgnizationTree.onRefreshComplete();
            if (personList != null)
                personList.onRefreshComplete();
            // Recomputed because a reload can change both the list and who is in it.
            if (chbSelectAll != null) {
                List<PersonInfo> all = mPersonAdapter.getList();
                chbSelectAll.setOnCheckedChangeListener(null);
                chbSelectAll.setChecked(true);
                if (all.size() != 0) {
                    for (PersonInfo info : all) {
                        if (!selectedUsers.contains(info.getUserId())) {
                            chbSelectAll.setChecked(false);
                            break;
                        }
                    }
                } else {
                    chbSelectAll.setChecked(false);
                }
                chbSelectAll.setOnCheckedChangeListener(onCheckedChangeListener);
            }
            // Cleared only after the views are updated, so a pull during publishing cannot start
            // an overlapping load.
            mIsLoading = false;
        }

        /**
         * Runs on a worker thread: optional server sync, one local load chosen by mUserLevel, then
         * online status. Any data left in mPersons comes from the local tables; a failed server
         * call only means older local data.
         */
        @Override
        protected Void doInBackground(Boolean... params) {
            // xmppPreExecute is called before getUserId, so the id comes from a prepared manager.
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            mSelfId = xm.getUserId();
            // params[0] is true for both callers in this fragment, so every load first requests a
            // sync.
            if (params[0]) {
                loadRosterFromRemote();
            }
            // Same and SameAndChild share one method; SeekHelp asks the server for its user list;
            // any other level loads everyone.
            if (mUserLevel == UserLevel.Parent) {
                loadParentRosterFromLocal();
            } else if (mUserLevel == UserLevel.Child) {
                loadChildRosterFromLocal();
            } else if (mUserLevel == UserLevel.SameAndChild || mUserLevel == UserLevel.Same) {
                loadSameLevelAndChildRosterFromLocal(mUserLevel);
            } else if (mUserLevel == UserLevel.Appoint) {
                loadAppointRosterFromLocal(mUserLevel);
            } else if (mUserLevel == UserLevel.SeekHelp) {
                loadSeekHelpRoster();
            } else {
                loadAllRosterFromLocal();
            }
            // Runs after the load so the PersonInfo objects it marks online are already in
            // mPersons.
            loadOnlineFromRemote();
            return null;
        }

        /**
         * Sends a RosterPacket carrying the newest local timestamps of users, roles and
         * departments and blocks until a reply with the same packet id arrives or the wait ends.
         * The reply itself is not read here.
         */
        private void loadRosterFromRemote() {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            // Skipped entirely when the connection is down or not authenticated; the load then
            // goes on from the local tables alone.
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                IUserProvider up = DBHelper.getInstance().getProvider(IUserProvider.class);
                IRoleProvider rp = DBHelper.getInstance().getProvider(IRoleProvider.class);
                IDepartmentProvider dp = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
                RosterPacket item = new RosterPacket();
                item.setUserTime(up.getMaxTime());
                item.setRoleTime(rp.getMaxTime());
                item.setDepartTime(dp.getMaxTime());
                // The collector is created before sending, filtered on this packet's id, so the
                // reply cannot arrive unseen.
                PacketCollector pc = connection.createPacketCollector(new PacketIDFilter(item.getPacketID()));
                try {
                    connection.sendPacket(item);
                    // Waits at most three times Smack's packet reply timeout; nextResult returns
                    // null when the wait ends without a reply.
                    pc.nextResult(SmackConfiguration.getPacketReplyTimeout() * 3);
                } catch (Exception e) {
                    // Failures are only printed, so a broken connection never stops the local
                    // load.
                    e.printStackTrace();
                } finally {
                    // Cancelling removes the collector from the connection whether or not a reply
                    // came.
                    if (pc != null) {
                        pc.cancel();
                    }
                }
            }
        }

        /**
         * Loads every user. It builds the full department tree, restores the selected department,
         * maps roles and sectors, creates one PersonInfo per user and department, counts members,
         * rolls the counts up the tree and prunes empty branches.
         */
        private void loadAllRosterFromLocal() {
            final DBHelper db = DBHelper.getInstance();
            final IDepartmentProvider dp = db.getProvider(IDepartmentProvider.class);
            final IRoleProvider rp = db.getProvider(IRoleProvider.class);
            final IUserSectorProvider usp = db.getProvider(IUserSectorProvider.class);
            final IUserProvider up = db.getProvider(IUserProvider.class);
            // Kept in the field because isSelfDepartment reads it later on the UI thread.
            selfSector = usp.getSectors(mSelfId).getList();
            List<Integer> departIds = new ArrayList<Integer>();
            int mainId = 0;
            // When several sectors are marked main, the last one wins as mainId.
            for (UserSectorInfoImpl sector : selfSector) {
                if (!departIds.contains(sector.getDepartId()))
                    departIds.add(sector.getDepartId());
                if (sector.isMain())
                    mainId = sector.getDepartId();
            }

            // outNodeList receives every created node keyed by department id, including those not
            // attached under mRoot.
            List<DepartmentInfoImpl> departs = dp.getDepartmentAll().getList();
            SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
            mRoot = processDeparts(departs, outNodeList);
            // The adapter still holds the previous tree here, so the selected row's item id is the
            // department id chosen before this reload.
            int currSelected = mOrganizationAdapter.getSelectedPosition();
            int selectedDepartId = 0;
            if (currSelected >= 0) {
                selectedDepartId = (int) mOrganizationAdapter.getItemId(currSelected);
            }

            // Nothing selected yet, so the user's main department is the default; with no main
            // sector this stays 0 and only a department with id 0 would match.
            if(selectedDepartId == 0){
                selectedDepartId = mainId;
            }

            // The selection is restored only when that department exists in the new tree: the
            // selection is cleared to -1 so onPostExecute looks the position up again, and the
            // node and all its ancestors are expanded so it is visible.
            if (outNodeList.indexOfKey(selectedDepartId) >= 0) {
                mOrganizationAdapter.setSelectedPosition(-1);
                mCurrentSelectedDepart = outNodeList.get(selectedDepartId);
                mCurrentSelectedDepart.setExpanded(true);
                TreeViewNode<DepartInfo> perNode = mCurrentSelectedDepart;
                while ((perNode = perNode.getParent()) != null) {
                    perNode.setExpanded(true);
                }
            }


            // Keeps the first role seen for each role id.
            List<RoleInfoImpl> roles = rp.getAllRoles().getList();
            SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();

            for (RoleInfoImpl role : roles) {
                if (mapRoles.indexOfKey(role.getRoleId()) < 0)
                    mapRoles.put(role.getRoleId(), role);
            }

            // Groups sectors by user id. The list is stored on first sight only, and later sectors
            // are appended to the same list object, so users [5,5,8] give 5 two sectors and 8 one.
            List<UserSectorInfoImpl> sectors = usp.getSelectedMainSectors(0).getList();
            SparseArray<List<UserSectorInfoImpl>> userSectors = new SparseArray<List<UserSectorInfoImpl>>();

            for (UserSectorInfoImpl sector : sectors) {
                List<UserSectorInfoImpl> rs = userSectors.get(sector.getUserId());
                if (rs == null) {
                    rs = new ArrayList<UserSectorInfoImpl>();
                }
                rs.add(sector);
                if (userSectors.indexOfKey(sector.getUserId()) < 0)
                    userSectors.put(sector.getUserId(), rs);
            }

            // Holds "userId_departId" keys so a user with two sectors in the same department is
            // listed there once: user 7 with departments 3, 3 and 5 yields entries for 3 and 5.
            Set<String> tempDepartmentUserids = new  HashSet<String>();

            // The provider arguments are passed as they stand; the returned users are filtered
            // below.
            List<UserInfoImpl> users = up.getUsers(true, false).getList();
            mPersons = new ArrayList<PersonInfo>();
            // With moduleId 35 only users in exceptUsers pass. Otherwise, because && binds tighter
            // than ||, a user is dropped when it is the current user and self is not included, or
            // when it is in exceptUsers.
            for (UserInfoImpl ui : users) {
                if (moduleId == 35) {
                    if (!exceptUsers.contains(ui.getUserId())) {
                        continue;
                    }
                } else if (ui.getUserId() == mSelfId && !isIncludeMyselfUserId || exceptUsers.contains(ui.getUserId())) {
                    continue;
                }
                // User id 1 is listed only when the current user is id 1.
                if (mSelfId != 1 && ui.getUserId() == 1)
                    continue;
                // Copies the user fields; the department and role are added below from the user's
                // sectors.
                PersonInfo pi = new PersonInfo();
                pi.setSort(ui.getSort());
                pi.setUserName(ui.getUserName());
                pi.setUserId(ui.getUserId());
                pi.setTelephone(ui.getTelephone());
                pi.setMobile(ui.getMobile());
                pi.setAvator(ui.getAvatar());
                pi.setSex(ui.getSex());
                pi.setPinYin(ui.getPinYin());
                // One sector gives one PersonInfo with department name, role name and role level
                // when they are found, and adds one to that department's direct totalUser.
                if (userSectors.indexOfKey(ui.getUserId()) >= 0) {
                    List<UserSectorInfoImpl> sps = userSectors.get(ui.getUserId());
                    if (sps.size() == 1) {
                        UserSectorInfoImpl usi = sps.get(0);
                        pi.setDepartId(usi.getDepartId());
                        pi.setRoleId(usi.getRoleId());
                        TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                        if (dnode != null)
                            pi.setDepartName(dnode.getData().departName);
                        if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                            RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                            pi.setRoleName(role.getRoleName());
                            pi.setRoleLevel(role.getLevel());
                        }
                        // Counted only when the department is in the tree, so people of unknown
                        // departments appear in the list but in no count.
                        if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                            ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                        mPersons.add(pi);
                    } else {
                        // Several sectors give a separate PersonInfo per distinct department, each
                        // counted in its own department, so one user can appear and count in
                        // several departments.
                        for (UserSectorInfoImpl usi : sps) {
                            final String key = ui.getUserId() + "_" + usi.getDepartId();
                            if (tempDepartmentUserids.contains(key)) continue;
                            tempDepartmentUserids.add(key);
                            pi = new PersonInfo();
                            pi.setSort(ui.getSort());
                            pi.setUserName(ui.getUserName());
                            pi.setUserId(ui.getUserId());
                            pi.setTelephone(ui.getTelephone());
                            pi.setMobile(ui.getMobile());
                            pi.setAvator(ui.getAvatar());
                            pi.setSex(ui.getSex());
                            pi.setPinYin(ui.getPinYin());
                            pi.setDepartId(usi.getDepartId());
                            pi.setRoleId(usi.getRoleId());
                            TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                            if (dnode != null)
                                pi.setDepartName(dnode.getData().departName);
                            if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                                RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                                pi.setRoleName(role.getRoleName());
                                pi.setRoleLevel(role.getLevel());
                            }
                            if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                                ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                            mPersons.add(pi);
                        }
                    }
                } else {
                    // A user with no sector keeps the PersonInfo's initial department id and is
                    // counted only when a department with that id exists.
                    if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                        ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                    mPersons.add(pi);
                }
            }
            // Sorted before the roll-up; the order depends only on personComparator.
            Collections.sort(mPersons, personComparator);
            // Turns direct counts into subtree totals, starting at every node without a parent,
            // which also includes departments whose parent was not loaded. Counting must finish
            // first, and pruning relies on these totals.
            for (int i = 0; i < outNodeList.size(); i++) {
                TreeViewNode<DepartInfo> tnode = outNodeList.valueAt(i);
                if (tnode.getParent() == null && tnode.getChildren().size() > 0) {
                    getUserTotal(tnode, tnode.getChildren());
                }
            }
            // Runs after the roll-up because it treats a zero total as an empty subtree.
            deleteRootEmptyDepart(mRoot);
        }

        /**
         * Totals each child's subtree first and then adds that child's total to node's own
         * count. Example: department A with 2 direct members and a leaf child B with 3 ends at 5.
         */
        public void getUserTotal(TreeViewNode<DepartInfo> node, Vector<TreeViewNode<DepartInfo>> childNodes) {
            if (childNodes != null && childNodes.size() > 0) {
                for (TreeViewNode<DepartInfo> tnode : childNodes) {
                    getUserTotal(tnode, tnode.getChildren());
                    DepartInfo data = node.getData();
                    data.totalUser = data.totalUser + tnode.getData().totalUser;
                }
            }
        }
        /**
         * Merges each child's userIDs into node and then sets totalUser to the size of node's
         * userIDs.
         */
        public void getSeekHelpUserTotal(TreeViewNode<DepartInfo> node, Vector<TreeViewNode<DepartInfo>> childNodes) {
            if (childNodes != null && childNodes.size() > 0) {
                for (TreeViewNode<DepartInfo> tnode : childNodes) {
                    getSeekHelpUserTotal(node, tnode.getChildren());
                    node.getData().userIDs.addAll(tnode.getData().userIDs);
                }
                node.getData().totalUser = node.getData().userIDs.size();
            }
        }

        /**
         * Same pipeline as the all-users load, except that the server first supplies a
         * comma-separated list of user ids and only those users keep their sectors, and department
         * totals come from collected user ids.
         */
        private void loadSeekHelpRoster() {
            // Stays empty when the server is unreachable or the reply is missing; splitting it
            // then yields one empty piece, which the loop below skips.
            String askhelpusers = "";
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                OnlinePacket item = new OnlinePacket();
                // Setting this field on the OnlinePacket is what makes the server return the
                // askhelpusers list.
                item.getleveusers = 1;
                PacketCollector pc = connection.createPacketCollector(new PacketIDFilter(item.getPacketID()));

                try {
                    connection.sendPacket(item);

                    // Waits up to three reply timeouts. A missing reply leaves response null, the
                    // field read on the next line then throws, and the catch below leaves
                    // askhelpusers empty.
                    IQ response = (IQ)pc.nextResult(SmackConfiguration.getPacketReplyTimeout() * 3);
                    OnlinePacket onlinefrom = (OnlinePacket) response;
                    askhelpusers = onlinefrom.askhelpusers;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (pc != null) {
                        pc.cancel();
                    }
                }
            }
            // Split once before the sector loop, so each sector is checked against every piece.
            String[] strUsersname = askhelpusers.split(",");
            final DBHelper db = DBHelper.getInstance();
            final IDepartmentProvider dp = db.getProvider(IDepartmentProvider.class);
            final IRoleProvider rp = db.getProvider(IRoleProvider.class);
            final IUserSectorProvider usp = db.getProvider(IUserSectorProvider.class);
            final IUserProvider up = db.getProvider(IUserProvider.class);
            // The remaining steps up to the user loop match loadAllRosterFromLocal: tree, restored
            // selection, role map and sector grouping.
            selfSector = usp.getSectors(mSelfId).getList();
            List<Integer> departIds = new ArrayList<Integer>();
            int mainId = 0;
            for (UserSectorInfoImpl sector : selfSector) {
                if (!departIds.contains(sector.getDepartId()))
                    departIds.add(sector.getDepartId());
                if (sector.isMain())
                    mainId = sector.getDepartId();
            }

            List<DepartmentInfoImpl> departs = dp.getDepartmentAll().getList();
            SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
            mRoot = processDeparts(departs, outNodeList);
            int currSelected = mOrganizationAdapter.getSelectedPosition();
            int selectedDepartId = 0;
            if (currSelected >= 0) {
                selectedDepartId = (int) mOrganizationAdapter.getItemId(currSelected);
            }

            if(selectedDepartId == 0){
                selectedDepartId = mainId;
            }

            if (outNodeList.indexOfKey(selectedDepartId) >= 0) {
                mOrganizationAdapter.setSelectedPosition(-1);
                mCurrentSelectedDepart = outNodeList.get(selectedDepartId);
                mCurrentSelectedDepart.setExpanded(true);
                TreeViewNode<DepartInfo> perNode = mCurrentSelectedDepart;
                while ((perNode = perNode.getParent()) != null) {
                    perNode.setExpanded(true);
                }
            }


            List<RoleInfoImpl> roles = rp.getAllRoles().getList();
            SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();

            for (RoleInfoImpl role : roles) {
                if (mapRoles.indexOfKey(role.getRoleId()) < 0)
                    mapRoles.put(role.getRoleId(), role);
            }

            List<UserSectorInfoImpl> sectors = usp.getSelectedMainSectors(0).getList();
            SparseArray<List<UserSectorInfoImpl>> userSectors = new SparseArray<List<UserSectorInfoImpl>>();

            // Every sector user gets an entry, but only sectors whose user id appears in the
            // server list are added, so users left off that list end up with an empty list and
            // produce no PersonInfo.
            for (UserSectorInfoImpl sector : sectors) {
                List<UserSectorInfoImpl> rs = userSectors.get(sector.getUserId());
                if (rs == null) {
                    rs = new ArrayList<UserSectorInfoImpl>();
                }
                // only keep sectors of users returned as seek-help users
                for (int i = 0; i < strUsersname.length; i++) {
                    // Empty pieces come from an empty reply or from doubled or trailing commas.
                    if (strUsersname[i].length() == 0)
                        continue;
                    // Each non-empty piece is parsed as an integer user id and compared with the
                    // sector's user.
                    int userid = Integer.parseInt(strUsersname[i]);
                    if (userid == sector.getUserId()){

                        rs.add(sector);

                    }
                }
                // The list is stored even when it stayed empty, which is what later keeps such
                // users out of the person list.
                if (userSectors.indexOfKey(sector.getUserId()) < 0)
                    userSectors.put(sector.getUserId(), rs);
            }

            Set<String> tempDepartmentUserids = new  HashSet<String>();

            // The filtering and entry building below match loadAllRosterFromLocal; people with a
            // department are also recorded in that department's userIDs.
            List<UserInfoImpl> users = up.getUsers(true, false).getList();
            mPersons = new ArrayList<PersonInfo>();
            for (UserInfoImpl ui : users) {
                if (moduleId == 35) {
                    if (!exceptUsers.contains(ui.getUserId())) {
                        continue;
                    }
                } else if (ui.getUserId() == mSelfId && !isIncludeMyselfUserId || exceptUsers.contains(ui.getUserId())) {
                    continue;
                }
                if (mSelfId != 1 && ui.getUserId() == 1)
                    continue;
                PersonInfo pi = new PersonInfo();
                pi.setSort(ui.getSort());
                pi.setUserName(ui.getUserName());
                pi.setUserId(ui.getUserId());
                pi.setTelephone(ui.getTelephone());
                pi.setMobile(ui.getMobile());
                pi.setAvator(ui.getAvatar());
                pi.setSex(ui.getSex());
                pi.setPinYin(ui.getPinYin());
                if (userSectors.indexOfKey(ui.getUserId()) >= 0) {
                    List<UserSectorInfoImpl> sps = userSectors.get(ui.getUserId());
                    if (sps.size() == 1) {
                        UserSectorInfoImpl usi = sps.get(0);
                        pi.setDepartId(usi.getDepartId());
                        pi.setRoleId(usi.getRoleId());
                        TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                        if (dnode != null)
                            pi.setDepartName(dnode.getData().departName);
                        if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                            RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                            pi.setRoleName(role.getRoleName());
                            pi.setRoleLevel(role.getLevel());
                        }
                        // Besides the direct count, the user id is recorded so
                        // getSeekHelpUserTotal can derive totals from collected ids.
                        if (outNodeList.indexOfKey(pi.getDepartId()) >= 0) {
                            ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                            outNodeList.get(pi.getDepartId()).getData().userIDs.add(pi.getUserId());
                        }
                        mPersons.add(pi);
                    } else {
                        for (UserSectorInfoImpl usi : sps) {
                            final String key = ui.getUserId() + "_" + usi.getDepartId();
                            if (tempDepartmentUserids.contains(key)) continue;
                            tempDepartmentUserids.add(key);
                            pi = new PersonInfo();
                            pi.setSort(ui.getSort());
                            pi.setUserName(ui.getUserName());
                            pi.setUserId(ui.getUserId());
                            pi.setTelephone(ui.getTelephone());
                            pi.setMobile(ui.getMobile());
                            pi.setAvator(ui.getAvatar());
                            pi.setSex(ui.getSex());
                            pi.setPinYin(ui.getPinYin());
                            pi.setDepartId(usi.getDepartId());
                            pi.setRoleId(usi.getRoleId());
                            TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                            if (dnode != null)
                                pi.setDepartName(dnode.getData().departName);
                            if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                                RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                                pi.setRoleName(role.getRoleName());
                                pi.setRoleLevel(role.getLevel());
                            }
                            if (outNodeList.indexOfKey(pi.getDepartId()) >= 0) {
                                ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                                outNodeList.get(pi.getDepartId()).getData().userIDs.add(pi.getUserId());
                            }
                            mPersons.add(pi);
                        }
                    }
                } else {
                    // Users without any sector still reach the list here, whether or not the
                    // server named them.
                    if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                        ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                    mPersons.add(pi);
                }
            }
            Collections.sort(mPersons, personComparator);
            // Unlike the other loads, every node with children is totalled here, not only
            // parentless ones.
            for (int i = 0; i < outNodeList.size(); i++) {
                TreeViewNode<DepartInfo> tnode = outNodeList.valueAt(i);
                if (tnode.getChildren().size() > 0) {
                    getSeekHelpUserTotal(tnode,tnode.getChildren());
                }
            }
            // Pruning reads the totals produced by getSeekHelpUserTotal.
            deleteRootEmptyDepart(mRoot);
        }

        /**
         * Same pipeline as loadAllRosterFromLocal, but the people come from getParentUsers for the
         * current user's sectors instead of from the full user table.
         */
        private void loadParentRosterFromLocal() {
            final DBHelper db = DBHelper.getInstance();
            final IDepartmentProvider dp = db.getProvider(IDepartmentProvider.class);
            final IRoleProvider rp = db.getProvider(IRoleProvider.class);
            final IUserSectorProvider usp = db.getProvider(IUserSectorProvider.class);
            // Cast to UserProviderImpl so getParentUsers can be called on it.
            final UserProviderImpl up = (UserProviderImpl) db.getProvider(IUserProvider.class);
            selfSector = usp.getSectors(mSelfId).getList();
            int mainId = 0;
            UserSectorInfoImpl mainSector = null;
            List<UserSectorInfoImpl> sps;
            // The last sector marked main supplies the default department.
            for (UserSectorInfoImpl sector : selfSector) {
                if (sector.isMain()) {
                    mainId = sector.getDepartId();
                    mainSector = sector;
                }
            }

            List<DepartmentInfoImpl> departs = dp.getDepartmentAll().getList();
            SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
            mRoot = processDeparts(departs, outNodeList);
            int currSelected = mOrganizationAdapter.getSelectedPosition();
            int selectedDepartId = 0;
            if (currSelected >= 0) {
                selectedDepartId = (int) mOrganizationAdapter.getItemId(currSelected);
            }

            if(selectedDepartId == 0){
                selectedDepartId = mainId;
            }

            if (outNodeList.indexOfKey(selectedDepartId) >= 0) {
                mOrganizationAdapter.setSelectedPosition(-1);
                mCurrentSelectedDepart = outNodeList.get(selectedDepartId);
                mCurrentSelectedDepart.setExpanded(true);
                TreeViewNode<DepartInfo> perNode = mCurrentSelectedDepart;
                while ((perNode = perNode.getParent()) != null) {
                    perNode.setExpanded(true);
                }
            }


            List<RoleInfoImpl> roles = rp.getAllRoles().getList();
            SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();


            for (RoleInfoImpl role : roles) {
                if (mapRoles.indexOfKey(role.getRoleId()) < 0)
                    mapRoles.put(role.getRoleId(), role);
            }
            if (mainSector != null && mapRoles.get(mainSector.getRoleId()) != null) {
                mapRoles.get(mainSector.getRoleId()).getLevel();
            }

            List<UserSectorInfoImpl> sectors = usp.getSelectedMainSectors(0).getList();
            SparseArray<List<UserSectorInfoImpl>> userSectors = new SparseArray<List<UserSectorInfoImpl>>();

            for (UserSectorInfoImpl sector : sectors) {
                List<UserSectorInfoImpl> rs = userSectors.get(sector.getUserId());
                if (rs == null) {
                    rs = new ArrayList<UserSectorInfoImpl>();
                }
                rs.add(sector);
                if (userSectors.indexOfKey(sector.getUserId()) < 0)
                    userSectors.put(sector.getUserId(), rs);
            }

            Set<String> tempDepartmentUserids = new HashSet<String>();

            // The user set is decided by the provider from UserLevel.Parent and selfSector; the
            // rest of the method only filters and groups it.
            List<UserInfoImpl> users = up.getParentUsers(UserLevel.Parent, selfSector);
            Set<Integer> existIds = new HashSet<Integer>();
            mPersons = new ArrayList<PersonInfo>();
            // Filtering and entry building match loadAllRosterFromLocal, including the
            // isIncludeMyselfUserId rule.
            for (UserInfoImpl ui : users) {
                if (moduleId == 35) {
                    if (!exceptUsers.contains(ui.getUserId())) {
                        continue;
                    }
                } else if (ui.getUserId() == mSelfId && !isIncludeMyselfUserId || exceptUsers.contains(ui.getUserId())) {
                    continue;
                }
                if (mSelfId != 1 && ui.getUserId() == 1)
                    continue;
                PersonInfo pi = new PersonInfo();
                pi.setSort(ui.getSort());
                pi.setUserName(ui.getUserName());
                pi.setUserId(ui.getUserId());
                pi.setTelephone(ui.getTelephone());
                pi.setMobile(ui.getMobile());
                pi.setAvator(ui.getAvatar());
                pi.setSex(ui.getSex());
                pi.setPinYin(ui.getPinYin());
                if (userSectors.indexOfKey(ui.getUserId()) >= 0) {
                    sps = userSectors.get(ui.getUserId());
                    if (sps.size() == 1) {
                        UserSectorInfoImpl usi = sps.get(0);
                        pi.setDepartId(usi.getDepartId());
                        pi.setRoleId(usi.getRoleId());
                        TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                        if (dnode != null)
                            pi.setDepartName(dnode.getData().departName);
                        if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                            RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                            pi.setRoleName(role.getRoleName());
                            pi.setRoleLevel(role.getLevel());
                        }
                        if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                            ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                        mPersons.add(pi);
                    } else {
                        for (UserSectorInfoImpl usi : sps) {
                            final String key = ui.getUserId() + "_" + usi.getDepartId();
                            if (tempDepartmentUserids.contains(key)) continue;
                            tempDepartmentUserids.add(key);
                            pi = new PersonInfo();
                            pi.setSort(ui.getSort());
                            pi.setUserName(ui.getUserName());
                            pi.setUserId(ui.getUserId());
                            pi.setTelephone(ui.getTelephone());
                            pi.setMobile(ui.getMobile());
                            pi.setAvator(ui.getAvatar());
                            pi.setSex(ui.getSex());
                            pi.setPinYin(ui.getPinYin());
                            pi.setDepartId(usi.getDepartId());
                            pi.setRoleId(usi.getRoleId());
                            TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                            if (dnode != null)
                                pi.setDepartName(dnode.getData().departName);
                            if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                                RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                                pi.setRoleName(role.getRoleName());
                                pi.setRoleLevel(role.getLevel());
                            }
                            if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                                ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                            mPersons.add(pi);
                        }
                    }
                } else {
                    if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                        ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                    mPersons.add(pi);
                }
            }

            // Sorting, roll-up and pruning run in the same order as in the all-users load.
            Collections.sort(mPersons, personComparator);
            for (int i = 0; i < outNodeList.size(); i++) {
                TreeViewNode<DepartInfo> tnode = outNodeList.valueAt(i);
                if (tnode.getParent() == null && tnode.getChildren().size() > 0) {
                    getUserTotal(tnode, tnode.getChildren());
                }
            }
            deleteRootEmptyDepart(mRoot);
        }

        /**
         * Same pipeline for the people returned by getChildUsers; the current user is never listed
         * here, whatever isIncludeMyselfUserId says.
         */
        private void loadChildRosterFromLocal() {
            final DBHelper db = DBHelper.getInstance();
            final IDepartmentProvider dp = db.getProvider(IDepartmentProvider.class);
            final IRoleProvider rp = db.getProvider(IRoleProvider.class);
            final IUserSectorProvider usp = db.getProvider(IUserSectorProvider.class);
            final UserProviderImpl up = (UserProviderImpl) db.getProvider(IUserProvider.class);
            selfSector = usp.getSectors(mSelfId).getList();
            int mainId = 0;
            UserSectorInfoImpl mainSector = null;
            List<UserSectorInfoImpl> sps;
            for (UserSectorInfoImpl sector : selfSector) {
                if (sector.isMain()) {
                    mainId = sector.getDepartId();
                    mainSector = sector;
                }
            }

            List<DepartmentInfoImpl> departs = dp.getDepartmentAll().getList();
            SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
            mRoot = processDeparts(departs, outNodeList);
            int currSelected = mOrganizationAdapter.getSelectedPosition();
            int selectedDepartId = 0;
            if (currSelected >= 0) {
                selectedDepartId = (int) mOrganizationAdapter.getItemId(currSelected);
            }

            if(selectedDepartId == 0){
                selectedDepartId = mainId;
            }

            if (outNodeList.indexOfKey(selectedDepartId) >= 0) {
                mOrganizationAdapter.setSelectedPosition(-1);
                mCurrentSelectedDepart = outNodeList.get(selectedDepartId);
                mCurrentSelectedDepart.setExpanded(true);
                TreeViewNode<DepartInfo> perNode = mCurrentSelectedDepart;
                while ((perNode = perNode.getParent()) != null) {
                    perNode.setExpanded(true);
                }
            }


            List<RoleInfoImpl> roles = rp.getAllRoles().getList();
            SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();


            for (RoleInfoImpl role : roles) {
                if (mapRoles.indexOfKey(role.getRoleId()) < 0)
                    mapRoles.put(role.getRoleId(), role);
            }
            if (mainSector != null && mapRoles.get(mainSector.getRoleId()) != null) {
                mapRoles.get(mainSector.getRoleId()).getLevel();
            }

            List<UserSectorInfoImpl> sectors = usp.getSelectedMainSectors(0).getList();
            SparseArray<List<UserSectorInfoImpl>> userSectors = new SparseArray<List<UserSectorInfoImpl>>();

            for (UserSectorInfoImpl sector : sectors) {
                List<UserSectorInfoImpl> rs = userSectors.get(sector.getUserId());
                if (rs == null) {
                    rs = new ArrayList<UserSectorInfoImpl>();
                }
                rs.add(sector);
                // Putting the list on every pass stores the same object again, so the grouping
                // matches the other loads.
                userSectors.put(sector.getUserId(), rs);
            }

            AuthUsers.getInstance();

            Set<String> tempDepartmentUserids = new HashSet<String>();

            // Child users for the current user's sectors, as decided by the provider.
            List<UserInfoImpl> users = up.getChildUsers(UserLevel.Child, selfSector);
            Set<Integer> existIds = new HashSet<Integer>();
            mPersons = new ArrayList<PersonInfo>();
            for (UserInfoImpl ui : users) {

                if (moduleId == 35) {
                    if (!exceptUsers.contains(ui.getUserId())) {
                        continue;
                    }
                } else if (ui.getUserId() == mSelfId || exceptUsers.contains(ui.getUserId())) {
                    // This branch drops the current user without reading isIncludeMyselfUserId.
                    continue;
                }

                if (mSelfId != 1 && ui.getUserId() == 1)
                    continue;
                PersonInfo pi = new PersonInfo();
                pi.setSort(ui.getSort());
                pi.setUserName(ui.getUserName());
                pi.setUserId(ui.getUserId());
                pi.setTelephone(ui.getTelephone());
                pi.setMobile(ui.getMobile());
                pi.setAvator(ui.getAvatar());
                pi.setSex(ui.getSex());
                pi.setPinYin(ui.getPinYin());
                if (userSectors.indexOfKey(ui.getUserId()) >= 0) {
                    sps = userSectors.get(ui.getUserId());
                    if (sps.size() == 1) {
                        UserSectorInfoImpl usi = sps.get(0);
                        pi.setDepartId(usi.getDepartId());
                        pi.setRoleId(usi.getRoleId());
                        TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                        if (dnode != null)
                            pi.setDepartName(dnode.getData().departName);
                        if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                            RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                            pi.setRoleName(role.getRoleName());
                            pi.setRoleLevel(role.getLevel());
                        }
                        if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                            ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                        mPersons.add(pi);
                    } else {
                        for (UserSectorInfoImpl usi : sps) {
                            final String key = ui.getUserId() + "_" + usi.getDepartId();
                            if (tempDepartmentUserids.contains(key)) continue;
                            tempDepartmentUserids.add(key);
                            pi = new PersonInfo();
                            pi.setSort(ui.getSort());
                            pi.setUserName(ui.getUserName());
                            pi.setUserId(ui.getUserId());
                            pi.setTelephone(ui.getTelephone());
                            pi.setMobile(ui.getMobile());
                            pi.setAvator(ui.getAvatar());
                            pi.setSex(ui.getSex());
                            pi.setPinYin(ui.getPinYin());
                            pi.setDepartId(usi.getDepartId());
                            pi.setRoleId(usi.getRoleId());
                            TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                            if (dnode != null)
                                pi.setDepartName(dnode.getData().departName);
                            if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                                RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                                pi.setRoleName(role.getRoleName());
                                pi.setRoleLevel(role.getLevel());
                            }
                            if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                                ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                            mPersons.add(pi);
                        }
                    }
                } else {
                    if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                        ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                    mPersons.add(pi);
                }

            }

            // Totals and pruning follow once all people are counted.
            Collections.sort(mPersons, personComparator);
            for (int i = 0; i < outNodeList.size(); i++) {
                TreeViewNode<DepartInfo> tnode = outNodeList.valueAt(i);
                if (tnode.getParent() == null && tnode.getChildren().size() > 0) {
                    getUserTotal(tnode, tnode.getChildren());
                }
            }
            deleteRootEmptyDepart(mRoot);
        }

        /**
         * Loads people of the same level, or of the same level and below, through two helper
         * queries on the current user's sectors; otherwise the pipeline matches the child load,
         * and the current user is always left out.
         */
        private void loadSameLevelAndChildRosterFromLocal(UserLevel userLevel) {
            final DBHelper db = DBHelper.getInstance();
            final IDepartmentProvider dp = db.getProvider(IDepartmentProvider.class);
            final IRoleProvider rp = db.getProvider(IRoleProvider.class);
            final IUserSectorProvider usp = db.getProvider(IUserSectorProvider.class);
            final UserProviderImpl up = (UserProviderImpl) db.getProvider(IUserProvider.class);
            selfSector = usp.getSectors(mSelfId).getList();
            int mainId = 0;
            UserSectorInfoImpl mainSector = null;
            List<UserSectorInfoImpl> sps;
            for (UserSectorInfoImpl sector : selfSector) {
                if (sector.isMain()) {
                    mainId = sector.getDepartId();
                    mainSector = sector;
                }
            }

            List<DepartmentInfoImpl> departs = dp.getDepartmentAll().getList();
            SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
            mRoot = processDeparts(departs, outNodeList);
            int currSelected = mOrganizationAdapter.getSelectedPosition();
            int selectedDepartId = 0;
            if (currSelected >= 0) {
                selectedDepartId = (int) mOrganizationAdapter.getItemId(currSelected);
            }

            if(selectedDepartId == 0){
                selectedDepartId = mainId;
            }

            if (outNodeList.indexOfKey(selectedDepartId) >= 0) {
                mOrganizationAdapter.setSelectedPosition(-1);
                mCurrentSelectedDepart = outNodeList.get(selectedDepartId);
                mCurrentSelectedDepart.setExpanded(true);
                TreeViewNode<DepartInfo> perNode = mCurrentSelectedDepart;
                while ((perNode = perNode.getParent()) != null) {
                    perNode.setExpanded(true);
                }
            }


            List<RoleInfoImpl> roles = rp.getAllRoles().getList();
            SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();


            for (RoleInfoImpl role : roles) {
                if (mapRoles.indexOfKey(role.getRoleId()) < 0)
                    mapRoles.put(role.getRoleId(), role);
            }
            if (mainSector != null && mapRoles.get(mainSector.getRoleId()) != null) {
                mapRoles.get(mainSector.getRoleId()).getLevel();
            }

            // Sectors are grouped per user exactly as in the child load.
            List<UserSectorInfoImpl> sectors = usp.getSelectedMainSectors(0).getList();
            SparseArray<List<UserSectorInfoImpl>> userSectors = new SparseArray<List<UserSectorInfoImpl>>();

            for (UserSectorInfoImpl sector : sectors) {
                List<UserSectorInfoImpl> rs = userSectors.get(sector.getUserId());
                if (rs == null) {
                    rs = new ArrayList<UserSectorInfoImpl>();
                }
                rs.add(sector);
                userSectors.put(sector.getUserId(), rs);
            }
            List<Integer> roleid1 = new ArrayList<Integer>();
            List<RoleInfoImpl> rs = rp.getRolesByUserId(mSelfId);
            for (int y = 0; y < rs.size(); y++) {

                roleid1.add(rs.get(y).getLevel());
            }


            Set<String> tempDepartmentUserids = new HashSet<String>();

            // The mUserLevel field selects the query; any other value leaves the list empty, so no
            // one is listed.
            List<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
            if (mUserLevel == UserLevel.SameAndChild)
                users = up.getHelpCopierUsers(selfSector);
            else if (mUserLevel == UserLevel.Same)
                users = up.getHelpLevelUsers(selfSector);
            Set<Integer> existIds = new HashSet<Integer>();
            mPersons = new ArrayList<PersonInfo>();
            // Filtering drops the current user and anyone in exceptUsers, or, with moduleId 35,
            // keeps only users in exceptUsers.
            for (UserInfoImpl ui : users) {

                if (moduleId == 35) {
                    if (!exceptUsers.contains(ui.getUserId())) {
                        continue;
                    }
                } else if (ui.getUserId() == mSelfId || exceptUsers.contains(ui.getUserId())) {
                    continue;
                }

                if (mSelfId != 1 && ui.getUserId() == 1)
                    continue;
                PersonInfo pi = new PersonInfo();
                pi.setSort(ui.getSort());
                pi.setUserName(ui.getUserName());
                pi.setUserId(ui.getUserId());
                pi.setTelephone(ui.getTelephone());
                pi.setMobile(ui.getMobile());
                pi.setAvator(ui.getAvatar());
                pi.setSex(ui.getSex());
                pi.setPinYin(ui.getPinYin());
                if (userSectors.indexOfKey(ui.getUserId()) >= 0) {
                    sps = userSectors.get(ui.getUserId());
                    if (sps.size() == 1) {
                        UserSectorInfoImpl usi = sps.get(0);
                        pi.setDepartId(usi.getDepartId());
                        pi.setRoleId(usi.getRoleId());
                        TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                        if (dnode != null)
                            pi.setDepartName(dnode.getData().departName);
                        if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                            RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                            pi.setRoleName(role.getRoleName());
                            pi.setRoleLevel(role.getLevel());
                        }
                        if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                            ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                        mPersons.add(pi);
                    } else {
                        for (UserSectorInfoImpl usi : sps) {
                            final String key = ui.getUserId() + "_" + usi.getDepartId();
                            if (tempDepartmentUserids.contains(key)) continue;
                            tempDepartmentUserids.add(key);
                            pi = new PersonInfo();
                            pi.setSort(ui.getSort());
                            pi.setUserName(ui.getUserName());
                            pi.setUserId(ui.getUserId());
                            pi.setTelephone(ui.getTelephone());
                            pi.setMobile(ui.getMobile());
                            pi.setAvator(ui.getAvatar());
                            pi.setSex(ui.getSex());
                            pi.setPinYin(ui.getPinYin());
                            pi.setDepartId(usi.getDepartId());
                            pi.setRoleId(usi.getRoleId());
                            TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                            if (dnode != null)
                                pi.setDepartName(dnode.getData().departName);
                            if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                                RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                                pi.setRoleName(role.getRoleName());
                                pi.setRoleLevel(role.getLevel());
                            }
                            if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                                ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                            mPersons.add(pi);
                        }
                    }
                } else {
                    if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                        ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                    mPersons.add(pi);
                }

            }

            // Sorting, roll-up and pruning run in the same order as in the other local loads.
            Collections.sort(mPersons, personComparator);
            for (int i = 0; i < outNodeList.size(); i++) {
                TreeViewNode<DepartInfo> tnode = outNodeList.valueAt(i);
                if (tnode.getParent() == null && tnode.getChildren().size() > 0) {
                    getUserTotal(tnode, tnode.getChildren());
                }
            }
            deleteRootEmptyDepart(mRoot);
        }

        /**
         * For every department whose id equals nodeid, adds it to new_node once and repeats with
         * its parent id; the walk stops at an id no department has.
         */
        public void getdepartTotal(List<DepartmentInfoImpl> node, int nodeid) {
            for (DepartmentInfoImpl tnode :node) {
                if (nodeid == tnode.getDepartId() && (tnode.getParentId() != 0 || tnode.getParentId() != 9811)) {
                    if (!new_node.contains(tnode)) {
                        new_node.add(tnode);
                    }
                    getdepartTotal(node, tnode.getParentId());
                }
            }
        }

        /**
         * Shows a reduced tree: the top department, checkDepartId and the user's main department,
         * with all non-root departments hung directly under the top one. It preselects
         * checkDepartId and leaves out anyone whose sector is department 9811.
         */
        private void loadAppointRosterFromLocal(UserLevel userLevel) {
            final DBHelper db = DBHelper.getInstance();
            final IDepartmentProvider dp = db.getProvider(IDepartmentProvider.class);
            final IRoleProvider rp = db.getProvider(IRoleProvider.class);
            final IUserSectorProvider usp = db.getProvider(IUserSectorProvider.class);
            final IUserProvider up = db.getProvider(IUserProvider.class);
            // selfSector is refreshed here too, so isSelfDepartment matches the current user.
            selfSector = usp.getSectors(mSelfId).getList();
            List<Integer> departIds = new ArrayList<Integer>();
            int mainId = 0;
            for (UserSectorInfoImpl sector : selfSector) {
                if (!departIds.contains(sector.getDepartId()))
                    departIds.add(sector.getDepartId());
                if (sector.isMain())
                    mainId = sector.getDepartId();
            }

            // Finds the first department with parent id 0; -1 is passed on when there is none.
            int selectDepart = -1;
            List<DepartmentInfoImpl> departs = dp.getDepartmentAll().getList();
            for (DepartmentInfoImpl d : departs) {
                if (d.getParentId() == 0) {
                    selectDepart = d.getDepartId();
                    break;
                }
            }


            // Only these up to three ids are fetched, so the tree has at most three departments
            // before the removal below.
            departs = dp.getDepartments(new Integer[]{selectDepart, checkDepartId, mainId}).getList();
            // Drops the first department whose name equals this literal. The break right after
            // remove ends the loop before the iterator runs again, so no
            // ConcurrentModificationException is thrown.
            for (DepartmentInfoImpl dinfo : departs) {
                if ("访客专区".equals(dinfo.getDepartName())) {
                    departs.remove(dinfo);
                    break;
                }
            }
            SparseArray<TreeViewNode<DepartInfo>> outNodeList = new SparseArray<TreeViewNode<DepartInfo>>();
            // Flattens the fetched departments under the root; see apporintprocessDeparts.
            mRoot = apporintprocessDeparts(departs, outNodeList, checkDepartId);
            int currSelected = mOrganizationAdapter.getSelectedPosition();
            int selectedDepartId = 0;
            if (currSelected >= 0) {
                selectedDepartId = (int) mOrganizationAdapter.getItemId(currSelected);
            }

            // Defaults to checkDepartId, not the main department as the other loads do.
            if(selectedDepartId == 0){
                selectedDepartId = checkDepartId;
            }

            // Restores and expands the chosen department exactly as in the other loads.
            if (outNodeList.indexOfKey(selectedDepartId) >= 0) {
                mOrganizationAdapter.setSelectedPosition(-1);
                mCurrentSelectedDepart = outNodeList.get(selectedDepartId);
                mCurrentSelectedDepart.setExpanded(true);
                TreeViewNode<DepartInfo> perNode = mCurrentSelectedDepart;
                while ((perNode = perNode.getParent()) != null) {
                    perNode.setExpanded(true);
                }
            }


            List<RoleInfoImpl> roles = rp.getAllRoles().getList();
            SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();

            for (RoleInfoImpl role : roles) {
                if (mapRoles.indexOfKey(role.getRoleId()) < 0)
                    mapRoles.put(role.getRoleId(), role);
            }

            // Sectors are grouped per user, storing each list only on first sight, as in
            // loadAllRosterFromLocal.
            List<UserSectorInfoImpl> sectors = usp.getSelectedMainSectors(0).getList();
            SparseArray<List<UserSectorInfoImpl>> userSectors = new SparseArray<List<UserSectorInfoImpl>>();

            for (UserSectorInfoImpl sector : sectors) {
                List<UserSectorInfoImpl> rs = userSectors.get(sector.getUserId());
                if (rs == null) {
                    rs = new ArrayList<UserSectorInfoImpl>();
                }
                rs.add(sector);
                if (userSectors.indexOfKey(sector.getUserId()) < 0)
                    userSectors.put(sector.getUserId(), rs);
            }

            Set<Integer> existIds = new HashSet<Integer>();
            Set<String> tempDepartmentUserids = new HashSet<String>();

            // Every user is considered; the 9811 checks below then decide who is kept.
            List<UserInfoImpl> users = up.getUsers(true, false).getList();
            mPersons = new ArrayList<PersonInfo>();
            for (UserInfoImpl ui : users) {
                if (moduleId == 35) {
                    if (!exceptUsers.contains(ui.getUserId())) {
                        continue;
                    }
                } else if (ui.getUserId() == mSelfId && !isIncludeMyselfUserId || exceptUsers.contains(ui.getUserId())) {
                    continue;
                }
                if (mSelfId != 1 && ui.getUserId() == 1)
                    continue;
                PersonInfo pi = new PersonInfo();
                pi.setSort(ui.getSort());
                pi.setUserName(ui.getUserName());
                pi.setUserId(ui.getUserId());
                pi.setTelephone(ui.getTelephone());
                pi.setMobile(ui.getMobile());
                pi.setAvator(ui.getAvatar());
                pi.setSex(ui.getSex());
                pi.setPinYin(ui.getPinYin());
                if (userSectors.indexOfKey(ui.getUserId()) >= 0) {
                    List<UserSectorInfoImpl> sps = userSectors.get(ui.getUserId());
                    // With one sector, the person is listed only when that sector is not
                    // department 9811.
                    if (sps.size() == 1) {
                        UserSectorInfoImpl usi = sps.get(0);
                        pi.setDepartId(usi.getDepartId());
                        pi.setRoleId(usi.getRoleId());
                        if (usi.getDepartId() != 9811) {
                            TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                            if (dnode != null)
                                pi.setDepartName(dnode.getData().departName);
                            if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                                RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                                pi.setRoleName(role.getRoleName());
                                pi.setRoleLevel(role.getLevel());
                            }
                            if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                                ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                            mPersons.add(pi);
                        }
                    } else {
                        // With several sectors, only the 9811 sector is skipped, so the user can
                        // still appear under the other departments.
                        for (UserSectorInfoImpl usi : sps) {
                            final String key = ui.getUserId() + "_" + usi.getDepartId();
                            if (tempDepartmentUserids.contains(key) || usi.getDepartId() == 9811) continue;
                            tempDepartmentUserids.add(key);
                            pi = new PersonInfo();
                            pi.setSort(ui.getSort());
                            pi.setUserName(ui.getUserName());
                            pi.setUserId(ui.getUserId());
                            pi.setTelephone(ui.getTelephone());
                            pi.setMobile(ui.getMobile());
                            pi.setAvator(ui.getAvatar());
                            pi.setSex(ui.getSex());
                            pi.setPinYin(ui.getPinYin());
                            pi.setDepartId(usi.getDepartId());
                            pi.setRoleId(usi.getRoleId());
                            TreeViewNode<DepartInfo> dnode = outNodeList.get(usi.getDepartId());
                            if (dnode != null)
                                pi.setDepartName(dnode.getData().departName);
                            if (mapRoles.indexOfKey(usi.getRoleId()) >= 0) {
                                RoleInfoImpl role = mapRoles.get(pi.getRoleId());
                                pi.setRoleName(role.getRoleName());
                                pi.setRoleLevel(role.getLevel());
                            }
                            if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                                ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                            mPersons.add(pi);
                        }
                    }
                } else {
                    // A user with no sector is dropped only if the PersonInfo's initial department
                    // id is 9811.
                    if (pi.getDepartId() != 9811) {
                        if (outNodeList.indexOfKey(pi.getDepartId()) >= 0)
                            ++outNodeList.get(pi.getDepartId()).getData().totalUser;
                        mPersons.add(pi);
                    }
                }
            }
            // Totals are rolled up, but no empty departments are pruned here, so all fetched
            // departments stay in the tree.
            Collections.sort(mPersons, personComparator);
            for (int i = 0; i < outNodeList.size(); i++) {
                TreeViewNode<DepartInfo> tnode = outNodeList.valueAt(i);
                if (tnode.getParent() == null && tnode.getChildren().size() > 0) {
                    getUserTotal(tnode, tnode.getChildren());
                }
            }

        }

        /**
         * Removes departments with zero members from the tree. It returns true only when it
         * detached depart from its parent, which the caller's loop uses to stay on the same index.
         */
        private boolean deleteRootEmptyDepart(TreeViewNode<DepartInfo> depart) {
            if (depart == null)
                return false;
            // A root with no members keeps itself but loses all children, so the tree shows a
            // single empty root.
            if (depart.getParent() == null && depart.getData().totalUser == 0)
                depart.clearChildren();
            else {
                // Zero totals are subtree totals after the roll-up, so the whole branch is
                // detached at once.
                if (depart.getData().totalUser == 0) {
                    TreeViewNode<DepartInfo> parentDepart = depart.getParent();
                    if (parentDepart != null) {
                        parentDepart.delChildNode(depart);
                        return true;
                    }
                } else {
                    // A department with members keeps itself and is checked child by child.
                    Vector<TreeViewNode<DepartInfo>> vectorTemp = depart.getChildren();
                    if (vectorTemp != null) {
                        for (int i = 0; i < vectorTemp.size(); i++) {
                            TreeViewNode<DepartInfo> childDepat = vectorTemp.get(i);
                            // After a removal the next sibling has moved into index i, so i is
                            // decremented: with children [A(0), B(2)], A is removed, i returns to
                            // 0 and B is checked there next.
                            if (deleteRootEmptyDepart(childDepat))
                                i--;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Asks the server for online users and copies status and client onto the matching
         * PersonInfo objects in mPersons, on the worker thread before they are published.
         */
        private void loadOnlineFromRemote() {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                IQ item = new OnlinePacket();
                PacketCollector pc = connection.createPacketCollector(new PacketIDFilter(item.getPacketID()));
                try {
                    connection.sendPacket(item);
                    // Waits one reply timeout, shorter than the roster requests; only a RESULT
                    // reply is read.
                    IQ response = (IQ) pc.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (response != null && response.getType() == IQ.IqType.RESULT) {
                        OnlinePacket onlinefrom = (OnlinePacket) response;
                        List<UserOnlineInfo> ols = onlinefrom.getItems();
                        // Each online entry is matched against every person, so a user listed
                        // under several departments is marked in all of them.
                        for (UserOnlineInfo ol : ols) {
                            for (PersonInfo p : mPersons) {
                                if (ol.getUserId() == p.getUserId()) {
                                    p.setOnline(ol.getStatus());
                                    p.setClient(ol.getClient());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed request leaves everyone with their default online state and does
                    // not stop the load.
                    e.printStackTrace();
                } finally {
                    if (pc != null) {
                        pc.cancel();
                    }
                }
            }
        }

        /**
         * Builds the department tree in two passes and returns the first department with parent id
         * 0 as root. Example: R(1, parent 0), A(2, parent 1) and B(3, parent 2) give R with child
         * A and A with child B.
         */
        private <T> TreeViewNode<DepartInfo> processDeparts(List<T> departs,
                                                            SparseArray<TreeViewNode<DepartInfo>> outNodeList) {
            TreeViewNode<DepartInfo> rootNode = null;
            // Maps each parent id to its child nodes in input order; the children are sorted when
            // attached.
            SparseArray<List<TreeViewNode<DepartInfo>>> departsMap = new SparseArray<List<TreeViewNode<DepartInfo>>>();

            // Every item is cast to DepartmentInfoImpl; the generic parameter is not checked.
            for (@SuppressWarnings("unchecked")
                 T item : departs) {
                DepartmentInfoImpl depart = (DepartmentInfoImpl) item;
                TreeViewNode<DepartInfo> node = createDepartNode(depart);
                int parentId = depart.getParentId();
                int departId = depart.getDepartId();

                // Departments with a negative parent id get no node and are absent from
                // outNodeList.
                if (node == null || parentId < 0)
                    continue;

                // Only the first parent-0 department becomes root; further ones are still indexed
                // but hang under no node unless some department has id 0.
                if (rootNode == null && parentId == 0) {
                    rootNode = node;
                }

                if (departsMap.indexOfKey(parentId) < 0) {
                    departsMap.put(parentId, new LinkedList<TreeViewNode<DepartInfo>>());
                }

                departsMap.get(parentId).add(node);
                // A department whose parent was not loaded is still indexed here, so it stays
                // reachable through outNodeList with no parent.
                outNodeList.put(departId, node);
            }

            // Second pass: each node takes the list grouped under its own id as children, sorted
            // with departComparator.
            int size = outNodeList.size();
            for (int i = 0; i < size; i++) {
                TreeViewNode<DepartInfo> node = outNodeList.valueAt(i);
                DepartInfo info = node.getData();
                if (departsMap.indexOfKey(info.departId) >= 0) {
                    List<TreeViewNode<DepartInfo>> children = departsMap.get(info.departId);
                    node.addAllChildNode(children);
                    Collections.sort(node.getChildren(), departComparator);
                }
            }

            return rootNode;
        }

        /**
         * Builds a two-level tree: the first department with parent id 0 is the root and every
         * other department becomes its direct child.
         */
        private <T> TreeViewNode<DepartInfo> apporintprocessDeparts(List<T> departs,
                                                                    SparseArray<TreeViewNode<DepartInfo>> outNodeList, int selfdepartid) {

            SparseArray<List<TreeViewNode<DepartInfo>>> departsMap = new SparseArray<List<TreeViewNode<DepartInfo>>>();
            // Stays -1 when no department has parent id 0; the returned root is then null and no
            // node gets children.
            int rootNodeId = -1;
            for (@SuppressWarnings("unchecked")
                 T item : departs) {
                DepartmentInfoImpl depart = (DepartmentInfoImpl) item;
                int parentId = depart.getParentId();

                // First pass only finds the root id, so the rewrite below can point every other
                // department at it.
                if (parentId == 0) {
                    rootNodeId = depart.getDepartId();
                    break;
                }

            }


            TreeViewNode<DepartInfo> rootNode = null;

            for (@SuppressWarnings("unchecked")
                 T item : departs) {
                DepartmentInfoImpl depart = (DepartmentInfoImpl) item;
                int parentId = depart.getParentId();
                int departId = depart.getDepartId();
                TreeViewNode<DepartInfo> node = createDepartNode(depart);

                if (node == null || parentId < 0)
                    continue;

                // Every department other than the chosen root is rewritten to point at the root,
                // both in the local parentId and on the DepartmentInfoImpl object itself, so the
                // caller's list is changed too. A second parent-0 department is also placed under
                // the root.
                if (rootNode == null && parentId == 0) {
                    rootNode = node;
                } else {
                    // every non-root department is attached directly under the root
                    depart.setParentId(rootNodeId);
                    // Example: root 1 with departments 5 (parent 4) and 9 (parent 5) gives both 5
                    // and 9 as children of 1.
                    parentId = rootNodeId;
                }

                if (departsMap.indexOfKey(parentId) < 0) {
                    departsMap.put(parentId, new LinkedList<TreeViewNode<DepartInfo>>());
                }

                departsMap.get(parentId).add(node);
                outNodeList.put(departId, node);
            }

            // Attaches and sorts children as in processDeparts; only the root has any.
            int size = outNodeList.size();
            for (int i = 0; i < size; i++) {
                TreeViewNode<DepartInfo> node = outNodeList.valueAt(i);
                DepartInfo info = node.getData();
                if (departsMap.indexOfKey(info.departId) >= 0) {
                    List<TreeViewNode<DepartInfo>> children = departsMap.get(info.departId);
                    node.addAllChildNode(children);
                    Collections.sort(node.getChildren(), departComparator);
                }
            }

            return rootNode;
        }


        /**
         * Wraps one department in a tree node keyed by its id as a string and labelled with its
         * name, and attaches a DepartInfo with id, name and sort whose member counts the load
         * methods fill later.
         */
        private TreeViewNode<DepartInfo> createDepartNode(DepartmentInfoImpl depart) {
            int icon = ICON_CHILD;
            // A parent id of 0 or below marks a top department, which gets the root icon.
            if (depart.getParentId() <= 0) {
                icon = ICON_ROOT;
            }
            TreeViewNode<DepartInfo> itemInfo = new TreeViewNode<DepartInfo>("" + depart.getDepartId(), depart.getDepartName(), icon,
                    EXICON, FOICON);
            DepartInfo info = new DepartInfo();
            info.departId = depart.getDepartId();
            info.departName = depart.getDepartName();
            info.sort = depart.getSort();
            itemInfo.setData(info);
            return itemInfo;
        }

        /**
         * Assigned in the task constructor; processDeparts sorts children with departComparator
         * and the load methods sort mPersons with personComparator.
         */
        private final DepartTreeComparator departComparator;
        private final PersonListLevelComparator personComparator;
    }

}
