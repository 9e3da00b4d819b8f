/*
 * Keeps one list of selected PersonInfo users in an instance created on first use and shared by
 * all callers; the getter returns the list itself, and the setter replaces it.
 */
package com.cms.activity.fragment;

import com.cms.adapter.PersonInfo;

import java.util.ArrayList;

public class WorkTaskIssuedUsers
{
	static WorkTaskIssuedUsers mWorkTaskIssuedUsers = null;

	private WorkTaskIssuedUsers()
	{
		mAllSelectUsers = new ArrayList<PersonInfo>();

	}

	public static WorkTaskIssuedUsers getInstance()
	{
		if (mWorkTaskIssuedUsers == null)
		{
			mWorkTaskIssuedUsers = new WorkTaskIssuedUsers();
		}
		return mWorkTaskIssuedUsers;
	}

	ArrayList<PersonInfo> mAllSelectUsers = null;

	public ArrayList<PersonInfo> getAllSelectUsers()
	{
		return mAllSelectUsers;
	}

	/**
	 * Stores the given reference as it is, so later changes the caller makes to that list show up
	 * here, and a null is stored too.
	 */
	public void setAllSelectUsers(ArrayList<PersonInfo> list)
	{
		mAllSelectUsers = list;
	}
}
