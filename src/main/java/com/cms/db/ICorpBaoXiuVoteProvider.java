/*
 * Declares vote lookups by vote id and by thread id, a batch update, and the latest time string
 * for a thread.
 */
package com.cms.db;

import com.cms.db.model.CorpBaoXiuVoteInfoImpl;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorpBaoXiuVoteProvider{
	CorpBaoXiuVoteInfoImpl getSocietyVoteByVoteId(int voteId);

	int updateSocietyVote(Collection<CorpBaoXiuVoteInfoImpl> vote);

	String getMaxTime(int threadid);

	ArrayList<CorpBaoXiuVoteInfoImpl> getSocietyVoteByThreadId(int threadId);
}
