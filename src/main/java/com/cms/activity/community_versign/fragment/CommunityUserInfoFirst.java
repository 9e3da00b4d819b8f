package com.cms.activity.community_versign.fragment;

import com.cms.activity.corporate_club_versign.fragment.CorClubUserInfoFirst;

/**
 * The user header of the community version's main page: the one of CorClubUserInfoFirst.
 */
public class CommunityUserInfoFirst extends CorClubUserInfoFirst {

	public static CommunityUserInfoFirst newInstance(int userId) {
		CommunityUserInfoFirst f = new CommunityUserInfoFirst();
		f.iUserId = userId;
		return f;
	}
}
