package com.cms.activity.corporate_club_versign.tasks;

/**
 * 
 * 任务回调接口
 *
 * @param <T>
 */
public interface TaskCallbackListener<T> {
	/**
	 * The tasks in this package call this from onPostExecute, so it runs on the main thread once
	 * per task.
	 */
	void callback(T result);
}
