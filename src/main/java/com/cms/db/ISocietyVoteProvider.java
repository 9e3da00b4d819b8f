/*
 * Declares storage for votes (SocietyVoteInfoImpl), read by vote id or threadId, with a max-time
 * query and a batch save.
 */
package com.cms.db;

import com.cms.db.model.SocietyVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Description:投票的接口
 */
public interface ISocietyVoteProvider {

    SocietyVoteInfoImpl getSocietyVoteByVoteId(int id);

    ArrayList<SocietyVoteInfoImpl> getSocietyVoteByThreadId(int threadId);

    String getMaxTime(int id);

    int updateSocietyVote(Collection<SocietyVoteInfoImpl> voteNumber);

}
