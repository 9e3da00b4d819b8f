/*
 * Returns the user id that wins repeated UserUtils.CompareUserLevel comparisons among a task's
 * first author and its assisting users.
 */
package com.cms.activity;

import com.cms.base.UserUtils;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;

import java.util.List;

public class WorkTaskUserCompare {

	/**
	 * 得到权限最大的执责人员 id
	 */
	public static int getMaxAuthUserId(TaskInfoImpl mTaskInfoImpl) {
		// The first Author entry seeds the choice, and a candidate replaces it whenever
		// CompareUserLevel(current, candidate) is positive. Ties keep the earlier id, and null
		// role lists are skipped.
		TaskUserInfoImpl author = mTaskInfoImpl.getUsers(TaskUserRole.Author).get(0);
		int authorUserId = author.getUserId();
		int tempUid = authorUserId;
		for (TaskUserRole r : TaskUserRole.getAssitors()) {
			List<TaskUserInfoImpl> list = mTaskInfoImpl.getUsers(r);
			for (int i = 0; (list != null && i < list.size()); i++) {
				TaskUserInfoImpl info = list.get(i);
				int n = UserUtils.CompareUserLevel(tempUid, info.getUserId());
				if (n > 0) {
					tempUid = info.getUserId();
				}
			}
		}
		return tempUid;
	}
}
