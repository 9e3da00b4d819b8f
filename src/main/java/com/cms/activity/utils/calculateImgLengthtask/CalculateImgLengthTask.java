/*
 * Adds up the byte sizes of a list of file paths on a background executor, then gives a formatted
 * total to a listener on the main thread. Each call to execute builds a new Task and keeps it, so
 * cancleTask acts only on the latest one. Paths that are not regular files add nothing.
 */
package com.cms.activity.utils.calculateImgLengthtask;

import android.os.AsyncTask;

import com.cms.activity.FileListActivity;
import com.cms.common.ThreadUtils;

import java.io.File;
import java.util.ArrayList;

public class CalculateImgLengthTask {

	private OnCalculateImgCompleteListener onCalculateImgCompleteListener;
	/**
	 * The most recently started task; a later execute replaces it without cancelling the earlier
	 * one.
	 */
	private Task task;
	public CalculateImgLengthTask(
			OnCalculateImgCompleteListener onCalculateImgCompleteListener) {
		super();
		this.onCalculateImgCompleteListener = onCalculateImgCompleteListener;
	}
	public void execute(ArrayList<String> imagePath) {
		task= new Task(imagePath);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	class Task extends AsyncTask<Void, Void, String[]> {
		private ArrayList<String> imagePath;
	
		
		public Task(ArrayList<String> imagePath) {
			super();
			this.imagePath = imagePath;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// A null path list leaves the result null, and the listener receives that null; an
			// empty list formats a total of 0.
			String[] result = null;
			long length = 0;
			if (imagePath != null) {
				for (String imgPath : imagePath) {
					File file = new File(imgPath);
					if(file.isFile()){
						// Example: files of 1000 and 2500 bytes plus one directory give length
						// 3500 before formatting.
						length += new File(imgPath).length();
					}				
				}
				
				result = FileListActivity.getFormatFilesLength(length);
				
			}	
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (onCalculateImgCompleteListener != null) {
				onCalculateImgCompleteListener.onEnshrineCancelComplete(result);	
			}
		}
	}
	
	/**
	 * cancel(true) may interrupt the worker, and a cancelled AsyncTask skips onPostExecute, so the
	 * listener is not called.
	 */
	public void cancleTask(){
		if(task != null){
			task.cancel(true);
		}
	}
	public interface OnCalculateImgCompleteListener{
		void onEnshrineCancelComplete(String[] result);
	} 
}
