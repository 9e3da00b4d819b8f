/*
 * Loads every colleague from the local database on a background thread and shows them in a
 * sticky-header list through a search adapter. Attaching the fragment starts LoadPersonTask. Its
 * doInBackground joins users with their main sector and their role into PersonInfo rows held in
 * mPersons, and onPostExecute hands that list to the adapter created in onCreate. Within one task,
 * mPersons is written on the worker thread and read only after AsyncTask switches back to the main
 * thread, so the two steps never overlap.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cms.activity.R;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.PersonSearchAdapter;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareColleagueFragment extends Fragment {
	private PersonSearchAdapter mPersonSearchAdapter;
	/**
	 * Replaced with a fresh list by each LoadPersonTask run; null until the first run reaches
	 * doInBackground.
	 */
	private ArrayList<PersonInfo> mPersons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPersonSearchAdapter = new PersonSearchAdapter(getActivity(), 64);
		// The adapter is built in onCreate rather than onCreateView, so a recreated view binds to
		// the same adapter and data.
		mPersonSearchAdapter.setFadeIn(false);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts_colleague, null);

		StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.listview_colleague_result);
		listView.setAdapter(mPersonSearchAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

		});
		return view;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A new load runs on every attach, so each reattach reloads the whole list from the
		// database.
		new LoadPersonTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private class LoadPersonTask extends AsyncTask<Void, Void, Void> {
		PersonAdapter.PersonListNameComparator comparator = new PersonAdapter.PersonListNameComparator();
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground, so the adapter receives the finished,
			// sorted list before the filter is reset and the list redrawn.
			mPersonSearchAdapter.setPersonList(mPersons);
			mPersonSearchAdapter.setFilterKeyword("");
			mPersonSearchAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<UserSectorInfoImpl> userSectors = DBHelper.getInstance().getProvider(IUserSectorProvider.class)
					.getMainSectors(0).getList();
			SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
			// Keeps only the first sector seen per user id; for example, if user 7 has sector A
			// and then sector B, A decides that user's department and role.
			for (UserSectorInfoImpl item : userSectors) {

				if (mapUserSectors.indexOfKey(item.getUserId()) < 0) {
					mapUserSectors.put(item.getUserId(), item);
				}
			}

			IRoleProvider iprovider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> roles = iprovider.getAllRoles().getList();
			SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
			// Duplicate role ids follow the same first-wins rule.
			for (RoleInfoImpl role : roles) {
				if (mapRoles.indexOfKey(role.getRoleId()) < 0) {
					mapRoles.put(role.getRoleId(), role);
				}
			}

			mPersons = new ArrayList<PersonInfo>();
			IUserProvider uiprovider = DBHelper.getInstance().getProvider(IUserProvider.class);
			List<UserInfoImpl> users = uiprovider.getUsers().getList();

			for (UserInfoImpl user : users) {
				// User id 0 is skipped and never appears in the list.
				if (user.getUserId() == 0 ) {
					continue;
				}
				PersonInfo personInfo = new PersonInfo();
				// Users without a main sector keep PersonInfo's default department and role. A
				// sector whose role id is missing from the roles table still sets department and
				// role id, but no role name or level.
				if (mapUserSectors.indexOfKey(user.getUserId()) >= 0) {
					UserSectorInfoImpl sector = mapUserSectors.get(user.getUserId());
					personInfo.setDepartId(sector.getDepartId());
					personInfo.setRoleId(sector.getRoleId());
					if (mapRoles.indexOfKey(sector.getRoleId()) >= 0) {
						RoleInfoImpl role = mapRoles.get(personInfo.getRoleId());
						personInfo.setRoleName(role.getRoleName());
						personInfo.setRoleLevel(role.getLevel());
					}
				}
				personInfo.setSort(user.getSort());
				personInfo.setUserName(user.getUserName());
				personInfo.setUserId(user.getUserId());
				personInfo.setTelephone(user.getTelephone());
				personInfo.setMobile(user.getMobile());
				personInfo.setAvator(user.getAvatar());
				personInfo.setPinYin(user.getPinYin());
				personInfo.setSex(user.getSex());
				mPersons.add(personInfo);
			}
			// The list is sorted in place before returning, so the UI thread receives an already
			// ordered list.
			Collections.sort(mPersons, comparator);
			return null;
		}
	}

}
