/*
 * Declares the contract for ForumVoteItemInfoImpl records: a SparseArray of item lists keyed by
 * int for a String of vote ids, a single-int delete, and a collection update.
 */
package com.cms.db;

import android.util.SparseArray;

import com.cms.db.model.ForumVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

public interface IForumVoteItemProvider
{
	SparseArray<ArrayList<ForumVoteItemInfoImpl>> getSocietyVoteItemById(
			String voteIds);

	int deleteSocietyVoteItems(int replyIds);

	int updateSocietyVoteItem(Collection<ForumVoteItemInfoImpl> societyVoteItems);
}
