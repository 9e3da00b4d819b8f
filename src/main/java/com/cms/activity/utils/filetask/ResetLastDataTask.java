/*
 * Reloads one category of local files for a file-manager screen off the UI thread and passes the
 * grouped result to a listener. The execute method starts a new Task for a category index from 0
 * to 4 on the shared pool and keeps every started task in a list, so cancleTask can cancel them
 * all. Each Task fills its own list of group names and its own map of items keyed by Integer
 * through FileUtils, then hands both to the listener on the UI thread.
 */
package com.cms.activity.utils.filetask;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;

import com.cms.base.filemanager.FileFilterManager;
import com.cms.base.filemanager.FileManagerActivity;
import com.cms.base.filemanager.FilePathDirectoryItem;
import com.cms.base.filemanager.FileUtils;
import com.cms.common.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResetLastDataTask {

	/**
	 * Gains one entry per execute and is not cleared here, so cancleTask cancels every task
	 * started so far; cancelling a task that has already finished has no effect.
	 */
	private ArrayList<Task> Tasks;
	/**
	 * Refers only to the latest task.
	 */
	private Task task;

	public interface OnResetCompleteListener {
		void onResetCompleteListener(List<String> groupList,
				Map<Integer, List<FilePathDirectoryItem>> dataList);
	}

	private OnResetCompleteListener onResetCompleteListener;
	private FileManagerActivity fileManagerActivity;
	private FileFilterManager filter;

	public ResetLastDataTask(OnResetCompleteListener onResetCompleteListener,
			FileManagerActivity fileManagerActivity, FileFilterManager filter) {
		this.onResetCompleteListener = onResetCompleteListener;
		this.fileManagerActivity = fileManagerActivity;
		this.filter = filter;
	}

	public void execute(int localItem) {
		if (Tasks == null) {
			Tasks = new ArrayList<Task>();
		}
		task = new Task(localItem);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		Tasks.add(task);
	}

	public void cancleTask() {
		if (Tasks != null) {
			int tasksSize = Tasks.size();
			for (int i = 0; i < tasksSize; i++) {
				Tasks.get(i).cancel(true);
			}
		}
	}

	class Task extends AsyncTask<Void, Void, Void> {

		public Task(int localItem) {
			this.localItem = localItem;
		}

		/**
		 * Each task has its own list and map, so concurrent tasks never write into the same
		 * collections.
		 */
		private List<String> groupList = new ArrayList<String>();

		private Map<Integer, List<FilePathDirectoryItem>> dataList = new ArrayMap<Integer, List<FilePathDirectoryItem>>();
		
		private int localItem;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Maps 0 to documents, 1 to images, 2 to media, 3 to apps and 4 to other files; any
			// other index loads nothing, so the listener receives an empty list and an empty map.
			switch (localItem) {
			case 0:
				FileUtils.getLocalDoc(fileManagerActivity, groupList, dataList, filter);
				break;
			case 1:
				FileUtils.getLocalImage(fileManagerActivity, groupList, dataList, filter);
				break;
			case 2:
				FileUtils.getLocalMedia(fileManagerActivity, groupList, dataList, filter);
				break;
			case 3:
				FileUtils.getLocalApp(fileManagerActivity, groupList, dataList, filter);
				break;
			case 4:
				FileUtils.getLocalOther(fileManagerActivity, groupList, dataList, filter);
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask skips onPostExecute for a cancelled task, so a cancelled reload never
			// reaches the listener.
			if (onResetCompleteListener != null) {
				onResetCompleteListener.onResetCompleteListener(groupList,
						dataList);
			}
		}

	}

}
