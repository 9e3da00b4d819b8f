/*
 * Holds a module id and a data id and passes them to the static update method on a background
 * thread. Each call to execute builds a new task and runs it on ThreadUtils.THREAD_POOL_EXECUTOR.
 */
package com.cms.activity;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;

@Deprecated
public class NotifyState {
	private int moduleId;
	private long dataId;
	private NotifyStateAsyncTask notifyStateAsyncTask;

	public NotifyState() {
	}

	public NotifyState(int moduleId, long dataId) {
		this.moduleId = moduleId;
		this.dataId = dataId;
	}

	/**
	 * Static, so the task keeps its own copies of the ids and holds no reference to a NotifyState.
	 */
	public static class NotifyStateAsyncTask extends AsyncTask<Void, Void, Void> {
		private int moduleId;
		private long dataId;

		public NotifyStateAsyncTask(int moduleId, long dataId) {
			this.moduleId = moduleId;
			this.dataId = dataId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			update(moduleId, dataId);
			return null;
		}
	}

	public static void update(int moduleId, long dataId) {
	}

	/**
	 * A new task is created on every call because an AsyncTask instance can run only once.
	 */
	public void execute() {
		notifyStateAsyncTask = new NotifyStateAsyncTask(moduleId, dataId);
		notifyStateAsyncTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
}
