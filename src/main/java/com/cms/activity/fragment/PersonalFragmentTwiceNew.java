package com.cms.activity.fragment;

/**
 * The person-detail page of PersonalDetailActivity: the profile, online state, duties and follow
 * toggle of PersonalFragmentTwice for the given user.
 */
public class PersonalFragmentTwiceNew extends PersonalFragmentTwice {

	public static PersonalFragmentTwiceNew newInstance(int userId) {
		PersonalFragmentTwiceNew fragment = new PersonalFragmentTwiceNew();
		fragment.iUserId = userId;
		return fragment;
	}
}
