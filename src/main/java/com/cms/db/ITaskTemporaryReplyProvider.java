/*
 * Extends the reply contract with one extra getReplyMinTime overload that also takes a parentId.
 */
package com.cms.db;

public interface ITaskTemporaryReplyProvider extends ITaskReplyProvider {
	

	public String getReplyMinTime(long taskId, int parentId);
}
