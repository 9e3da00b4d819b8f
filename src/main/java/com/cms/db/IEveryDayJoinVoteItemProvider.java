/*
 * Declares the contract for EveryDayJoinVoteItemInfoImpl records: a SparseArray of item lists
 * keyed by int for a String of vote ids, a delete taking one int, and a collection update.
 */
package com.cms.db;

import android.util.SparseArray;

import com.cms.db.model.EveryDayJoinVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

public interface IEveryDayJoinVoteItemProvider
{
	SparseArray<ArrayList<EveryDayJoinVoteItemInfoImpl>> getSocietyVoteItemById(
			String voteIds);

	int deleteSocietyVoteItems(int replyIds);

	int updateSocietyVoteItem(Collection<EveryDayJoinVoteItemInfoImpl> societyVoteItems);
}
