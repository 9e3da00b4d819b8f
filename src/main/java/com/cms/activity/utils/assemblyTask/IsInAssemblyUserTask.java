/*
 * Runs the membership check LoadAssemblyDetailTask.judgeSelfInTask off the main thread and hands
 * its boolean to a listener on the UI thread. execute wraps the assembly and user id in a Task and
 * starts it on the shared pool, and cancleTask cancels the most recent one.
 */
package com.cms.activity.utils.assemblyTask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.db.model.AssemblyInfoImpl;

public class IsInAssemblyUserTask {
	private Task task;
	private OnInRequestUserCompleteListener onInRequestUserCompleteListener;

	public IsInAssemblyUserTask(OnInRequestUserCompleteListener onInRequestUserCompleteListener) {
		this.onInRequestUserCompleteListener = onInRequestUserCompleteListener;
	}

	public void execute(AssemblyInfoImpl result, int myUserId) {
		task = new Task(result, myUserId);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}

	class Task extends AsyncTask<Void, Void, Boolean> {
		private AssemblyInfoImpl result;
		private int myUserId;

		public Task(AssemblyInfoImpl result, int myUserId) {
			this.result = result;
			this.myUserId = myUserId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// True when the id appears among the alert users or in any list of the user map; a
			// null assembly gives false.
			return LoadAssemblyDetailTask.judgeSelfInTask(result, myUserId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Without a listener the result is dropped.
			if (onInRequestUserCompleteListener != null) {
				onInRequestUserCompleteListener.onInRequestUserComplete(result);
			}
		}
	}

	public interface OnInRequestUserCompleteListener {
		void onInRequestUserComplete(boolean isInRequestUser);
	}
}
