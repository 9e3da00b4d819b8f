package com.cms.activity.club_versign.fragment;

import com.cms.activity.corporate_club_versign.fragment.CorClubUserInfoFirst;

/**
 * The user header of the club version's main page: the one of CorClubUserInfoFirst.
 */
public class ClubUserInfoFirst extends CorClubUserInfoFirst {

	public static ClubUserInfoFirst newInstance(int userId) {
		ClubUserInfoFirst f = new ClubUserInfoFirst();
		f.iUserId = userId;
		return f;
	}
}
