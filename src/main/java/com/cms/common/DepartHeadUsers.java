package com.cms.common;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.adapter.PersonInfo;
import com.cms.base.AuthUsers;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaders above a user in each of his departments (UserLevel.DepartParent), read from the
 * local organisation: the default report and copy receivers of tasks, requests and approvals.
 * Loaded in the background by init; until then the list is empty.
 */
public class DepartHeadUsers {

	public interface OnLoadFinishListener {
		void onloadFinish();
	}

	private static DepartHeadUsers instance;
	private ArrayList<PersonInfo> leadersUsers = new ArrayList<PersonInfo>();

	public static synchronized DepartHeadUsers getInstance() {
		if (instance == null) {
			instance = new DepartHeadUsers();
		}
		return instance;
	}

	public ArrayList<PersonInfo> getLeadersUsers() {
		return leadersUsers;
	}

	/** Loads the leaders of the logged-in user. */
	public void init(Context context) {
		int userId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
		init(context, userId, null);
	}

	/** Loads the leaders of userId; the listener hears on the main thread when they are there. */
	public void init(Context context, final int userId, final OnLoadFinishListener listener) {
		new AsyncTask<Void, Void, ArrayList<PersonInfo>>() {
			@Override
			protected ArrayList<PersonInfo> doInBackground(Void... params) {
				return load(userId);
			}

			@Override
			protected void onPostExecute(ArrayList<PersonInfo> result) {
				leadersUsers = result;
				if (listener != null) {
					listener.onloadFinish();
				}
			}
		}.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	private static ArrayList<PersonInfo> load(int userId) {
		ArrayList<PersonInfo> persons = new ArrayList<PersonInfo>();
		try {
			DBHelper db = DBHelper.getInstance();
			List<UserSectorInfoImpl> sectors = db.getProvider(IUserSectorProvider.class).getSectors(userId).getList();
			// getParentUsers reads the user's relations from the application's AuthUsers
			AuthUsers.getInstance();
			List<UserInfoImpl> users = db.getProvider(IUserProvider.class).getParentUsers(UserLevel.DepartParent, sectors);
			for (UserInfoImpl user : users) {
				PersonInfo person = new PersonInfo();
				person.setUserId(user.getUserId());
				person.setUserName(user.getUserName());
				person.setRealName(user.getRealname());
				person.setAvator(user.getAvatar());
				person.setSex(user.getSex());
				person.setSort(user.getSort());
				person.setPinYin(user.getPinYin());
				person.isLeader = true;
				persons.add(person);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return persons;
	}
}
