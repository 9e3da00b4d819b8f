/*
 * Declares the vote storage contract: votes by thread as an ArrayList, lookup by vote id, a
 * collection update and the latest time per forum.
 */
package com.cms.db;

import com.cms.db.model.TogetherVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

public interface ITogetherVoteProvider {

	public ArrayList<TogetherVoteInfoImpl> getSocietyVoteByThreadId(
			int forumThreadId);

	public int updateSocietyVote(
			Collection<TogetherVoteInfoImpl> societyVotes);

	public String getMaxTime(int forumId);

	public TogetherVoteInfoImpl getSocietyVoteByVoteId(int voteid);
}
