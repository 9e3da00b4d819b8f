/*
 * Declares storage for vote options (SocietyVoteItemInfoImpl).
 */
package com.cms.db;

import android.util.SparseArray;

import com.cms.db.model.SocietyVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Description:投票选项
 */
public interface ISocietyVoteItemProvider {

    /**
     * Returns an Android SparseArray that maps int keys to lists of options, for a String
     * argument.
     */
    SparseArray<ArrayList<SocietyVoteItemInfoImpl>> getSocietyVoteItemById(String s);

    int updateSocietyVoteItem(Collection<SocietyVoteItemInfoImpl> id);

    int deleteSocietyVoteItems(int s);

}
