/*
 * Declares no members beyond ITaskCommentProvider, giving temporary comments the same contract as
 * task comments under a separate type.
 */
package com.cms.db;

public interface ITaskTemporaryCommentProvider extends ITaskCommentProvider {
	

}
