/*
 * Checks on a background thread whether a user appears among a task's alert users or role-assigned
 * users, then hands the boolean to a listener on the main thread. Each execute call builds a new
 * Task on the shared pool and keeps only that one, so cancleTask can only cancel the most recent
 * run.
 */
package com.cms.activity.utils.worktask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.db.model.TaskInfoImpl;

public class IsInWorkUserTask {

	public IsInWorkUserTask(
			OnInWorkUserCompleteListener onInWorkUserCompleteListener) {
		this.onInWorkUserCompleteListener = onInWorkUserCompleteListener;
	}

	private OnInWorkUserCompleteListener onInWorkUserCompleteListener;
	private Task task;

	class Task extends AsyncTask<Void, Void, Boolean> {
		private TaskInfoImpl result;
		private int myUserId;

		public Task(TaskInfoImpl result, int myUserId) {
			this.result = result;
			this.myUserId = myUserId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return LoadTaskDetail.judgeSelfInTask(result, myUserId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// With no listener the result is computed and then dropped.
			if (onInWorkUserCompleteListener != null) {
				onInWorkUserCompleteListener.onInWorkUserComplete(result);
			}
		}

	}

	public interface OnInWorkUserCompleteListener {

		void onInWorkUserComplete(boolean isInWorkUser);

	}

	public void execute(TaskInfoImpl result, int myUserId) {
		task = new Task(result, myUserId);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Earlier Tasks from repeated execute calls are no longer referenced and keep running.
	 */
	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}
	
}
