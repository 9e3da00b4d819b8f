/*
 * Declares no members beyond ITaskReplyProvider, so implementations provide exactly that reply
 * contract under a separate type.
 */
package com.cms.db;

public interface ITaskOtherReplyProvider extends ITaskReplyProvider{
	
}
