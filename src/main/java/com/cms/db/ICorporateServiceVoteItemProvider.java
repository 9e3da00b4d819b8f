/*
 * Declares a deprecated provider contract for CorporateServiceVoteItemInfoImpl records: a lookup
 * keyed by a String of item ids, and a collection update.
 */
package com.cms.db;

import android.util.SparseArray;
import com.cms.db.model.CorporateServiceVoteItemInfoImpl;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorporateServiceVoteItemProvider {
	/**
	 * Results come back grouped, as a SparseArray whose int keys each map to an ArrayList of
	 * items.
	 */
	SparseArray<ArrayList<CorporateServiceVoteItemInfoImpl>> getSocietyVoteItemById(String itemIds);

	int updateSocietyVoteItem(Collection<CorporateServiceVoteItemInfoImpl> voteItems);
}
