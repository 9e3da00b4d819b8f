/*
 * Declares the contract for InviteUserInfoImpl records: deletion by a String code, a collection
 * update, and a DbResult read.
 */
package com.cms.db;

import com.cms.db.model.InviteUserInfoImpl;

import java.util.Collection;

public interface IInviteUserProvider {

	int deleteInviteUser(String code);
	
	int updateInviteUser(Collection<InviteUserInfoImpl> inviteUserInfoImpls);
	
	DbResult<InviteUserInfoImpl> getInviteUser();
	
}
