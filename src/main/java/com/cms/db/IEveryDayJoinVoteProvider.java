/*
 * Declares the contract for EveryDayJoinVoteInfoImpl records: a list by thread id, a lookup by
 * vote id, a max time per group, and a collection update.
 */
package com.cms.db;

import com.cms.db.model.EveryDayJoinVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

public interface IEveryDayJoinVoteProvider
{
	ArrayList<EveryDayJoinVoteInfoImpl> getSocietyVoteByThreadId(int threadId);
	
	EveryDayJoinVoteInfoImpl getSocietyVoteByVoteId(int voteId);

	String getMaxTime(int groupId);
	
	int updateSocietyVote(Collection<EveryDayJoinVoteInfoImpl> societyVotes);
}
