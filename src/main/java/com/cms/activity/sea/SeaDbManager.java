/*
 * Static helpers for switching the local database and clearing its organization data. openSeaDb
 * removes the stored "rootid" preference and releases the shared DBHelper instance.
 * clearCynelinDbDatas deletes every stored user except the logged-in one, plus all roles and
 * departments.
 */
package com.cms.activity.sea;

import android.content.Context;

import com.cms.common.SharedPreferencesUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;

public class SeaDbManager {
	public static void openSeaDb(Context mContext){
		removeRootId(mContext);
		// Closes the current helper before the singleton reference is cleared, so the open
		// database is shut down rather than just dropped.
		DBHelper.getInstance().close();
		DBHelper.setInstance(null);

	}
	public static void removeRootId(Context mContext) {
		SharedPreferencesUtils.getInstance(mContext).removeParam("rootid");
	}
	
	public static void clearCynelinDbDatas(){
		int iUserId = XmppManager.getInstance().getUserId();
		IUserProvider userProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		IRoleProvider roleProvider = DBHelper
				.getInstance().getProvider(IRoleProvider.class);
		IDepartmentProvider departProvider = DBHelper
				.getInstance().getProvider(IDepartmentProvider.class);
		// Keeps the logged-in user's own row, identified by the XMPP user id, while removing all
		// others.
		userProvider
				.deleteAllUsersExcept(iUserId);
		roleProvider
				.deleteAllRoles();
		departProvider
				.deleteAllDeparments();
	}
}
