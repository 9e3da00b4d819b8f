/*
 * Declares storage for replies grouped under a long request id and identified by int reply ids:
 * batch and single updates, time and id bounds per request, paged and id-range reads returning
 * DbResult, and several delete forms.
 */
package com.cms.db;

import com.cms.db.model.AssemblyReplyInfoImpl;

import java.util.Collection;
import java.util.List;

public interface IAssemblyReplyProvider{
	
	int updateRequestReplies(Collection<AssemblyReplyInfoImpl> infos);

	int updateRequestReply(AssemblyReplyInfoImpl info);

	String getMaxReplyTime(long requestId);

	String getMinReplyTime(long requestId);

	int[] getMaxReplyAndCommentId(long requestId);

	DbResult<AssemblyReplyInfoImpl> getRequestReplies(long requestId, int page, int size, int startId, int endId, boolean isMin);

	List<Integer> getRequestReplyIdsBy(long requestId, int page, int size);

	DbResult<AssemblyReplyInfoImpl> getRequestReplies(long requestId, int page, int size);

	DbResult<AssemblyReplyInfoImpl> getTopRequestReplies(long requestId);

	boolean existsRequestReply(int replyId);

	int deleteRequestReply(int replyId);

	int deleteAllSameBaseIdReplies(int replyId);

	int deleteRequestReplies(int... replyId);

	/**
	 * A call such as deleteRequestReplies(5) binds to this long overload by widening, because Java
	 * matches non-varargs methods before the varargs one.
	 */
	int deleteRequestReplies(long requestId);

	AssemblyReplyInfoImpl getRequestReplyById(int replyId);

	int getMaxReplyId(long requestId);

	int getMinReplyId(long requestId);

	List<AssemblyReplyInfoImpl> getRequestReplies(String sql);

	AssemblyReplyInfoImpl getRequestReplyAndUserById(int replyId);
}
