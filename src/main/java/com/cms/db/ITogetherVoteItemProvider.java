/*
 * Declares the vote item storage contract: delete by vote, lookup from an ids string into a
 * SparseArray of item lists keyed by int, and a collection update.
 */
package com.cms.db;

import android.util.SparseArray;

import com.cms.db.model.TogetherVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

public interface ITogetherVoteItemProvider {

	public int deleteSocietyVoteItems(int voteId);

	public SparseArray<ArrayList<TogetherVoteItemInfoImpl>> getSocietyVoteItemById(
			String ids);

	public int updateSocietyVoteItem(
			Collection<TogetherVoteItemInfoImpl> societyVoteItems);
}
