/*
 * Holds two PersonInfo lists, all selected users and selected executors, in one instance created
 * on first use and shared for the life of the process. Callers get the lists themselves and change
 * them directly.
 */
package com.cms.activity.fragment;

import com.cms.adapter.PersonInfo;

import java.util.ArrayList;

public class WorkTaskExecutorUsers
{
	static WorkTaskExecutorUsers mWorkTaskIssuedUsers = null;

	private WorkTaskExecutorUsers()
	{
		mAllSelectUsers = new ArrayList<PersonInfo>();
		mSelectExecutorUsers = new ArrayList<PersonInfo>();

	}

	/**
	 * Created on first call and returned to every later caller; both lists are created once, in
	 * the constructor.
	 */
	public static WorkTaskExecutorUsers getInstance()
	{
		if (mWorkTaskIssuedUsers == null)
		{
			mWorkTaskIssuedUsers = new WorkTaskExecutorUsers();
		}
		return mWorkTaskIssuedUsers;
	}

	ArrayList<PersonInfo> mAllSelectUsers = null;

	ArrayList<PersonInfo> mSelectExecutorUsers = null;

	/**
	 * 已选择的用户
	 * 
	 * @return
	 */
	public ArrayList<PersonInfo> getSelectExecutorUsers()
	{
		return mSelectExecutorUsers;
	}

	public ArrayList<PersonInfo> getAllUsers()
	{
		return mAllSelectUsers;
	}
}
