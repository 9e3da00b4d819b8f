/*
 * Declares the contract for ForumVoteInfoImpl records: a list by thread id, a lookup by vote id, a
 * max time per group, and a collection update.
 */
package com.cms.db;

import com.cms.db.model.ForumVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

public interface IForumVoteProvider
{
	ArrayList<ForumVoteInfoImpl> getSocietyVoteByThreadId(int threadId);
	
	ForumVoteInfoImpl getSocietyVoteByVoteId(int voteId);

	String getMaxTime(int groupId);
	
	int updateSocietyVote(Collection<ForumVoteInfoImpl> societyVotes);
}
