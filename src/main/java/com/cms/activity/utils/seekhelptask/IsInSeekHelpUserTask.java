/*
 * Checks off the main thread whether a user id appears among a seek-help item's participants. It
 * runs LoadSeekHelpDetailTask.judgeSelfInTask on the shared thread pool and hands the boolean to
 * the listener on the main thread.
 */
package com.cms.activity.utils.seekhelptask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.db.model.SeekHelpInfoImpl;

/**
 * 是否属于当前任务任务参与者
 */
public class IsInSeekHelpUserTask
{
	private Task task;

	public interface OnInSeekHelpCompleteListener
	{
		void onInSeekHelpComplete(boolean isInSeekHelpUser);
	}

	private OnInSeekHelpCompleteListener onInSeekHelpCompleteListener;

	public IsInSeekHelpUserTask(OnInSeekHelpCompleteListener onInSeekHelpCompleteListener)
	{
		this.onInSeekHelpCompleteListener = onInSeekHelpCompleteListener;
	}

	/**
	 * Each call replaces the held task, so cancleTask can only cancel the most recently started
	 * check.
	 */
	public void execute(SeekHelpInfoImpl result, int myUserId)
	{
		task = new Task(result, myUserId);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask()
	{
		if (task != null)
		{
			task.cancel(true);
		}
	}

	class Task extends AsyncTask<Void, Void, Boolean>
	{
		private SeekHelpInfoImpl result;
		private int myUserId;

		public Task(SeekHelpInfoImpl result, int myUserId)
		{
			this.result = result;
			this.myUserId = myUserId;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean isInUserTask = LoadSeekHelpDetailTask.judgeSelfInTask(result, myUserId);

			return isInUserTask;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// A null listener is allowed; the result is then dropped.
			if (onInSeekHelpCompleteListener != null)
			{
				onInSeekHelpCompleteListener.onInSeekHelpComplete(result);
			}
		}
	}

}
