/*
 * Declares the same post operations as ICorpNeedPostProvider, typed to
 * CorporateServicePostInfoImpl: lookups, updates, deletes by ids or thread, time bounds, highest
 * GlobalNo, and paged listing.
 */
package com.cms.db;

import com.cms.db.model.CorporateServicePostInfoImpl;
import java.util.Collection;
import java.util.List;

/**
 * Deprecated. Declares the methods its provider implements.
 */
@Deprecated
public interface ICorporateServicePostProvider {
	CorporateServicePostInfoImpl getForumPostInfoById(int postId);

	int updateForumPosts(Collection<CorporateServicePostInfoImpl> posts);

	int updateForumPost(CorporateServicePostInfoImpl postImpl);

	int deleteForumPosts(int... postids);

	int deleteForumPostsBy(int threadId);

	String getMaxTime(int threadId);

	String getMinTime(int threadId);

	/**
	 * isGeGlobalNo sits where the CorpNeed variant has include; page and pageSize select the slice
	 * returned as a List.
	 */
	List<CorporateServicePostInfoImpl> getAllForumPosts(int threadId, int startGlobalNo, boolean isGeGlobalNo, int page, int pageSize);

	CorporateServicePostInfoImpl getForumPostInfoByGlobalNo(int theradID, int GlobalNo);

	int getMaxGlobalNo(int threadId);
}
