/*
 * Runs one of five local file scans on a background executor and hands the resulting group names
 * and per-group item lists to a listener on the main thread. Each execute call creates a fresh
 * Task with its own empty list and map, so separate scans never share result collections. In
 * doInBackground, localItem picks which FileUtils scan fills them, and onPostExecute delivers the
 * filled collections. cancleTask cancels every Task started so far, and a cancelled Task skips
 * onPostExecute, so the listener is not called for it.
 */
package com.cms.base.diskfilemanager;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;

import com.cms.base.filemanager.FileFilterManager;
import com.cms.common.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResetLastDataTask {

    public interface OnResetCompleteListener {
        void onResetCompleteListener(List<String> groupList,Map<Integer, List<FilePathDirectoryItem>> dataList);
    }

    private OnResetCompleteListener onResetCompleteListener;
    /**
     * Every Task started by execute is added here and none is ever removed, so cancleTask reaches
     * all of them; the task field holds only the latest one.
     */
    private ArrayList<Task> tasks;
    private FileSelectActivity fileManagerActivity;
    private FileFilterManager filter;
    private Task task;

    public ResetLastDataTask(OnResetCompleteListener onResetCompleteListener, FileSelectActivity fileManagerActivity, FileFilterManager filter) {
        this.onResetCompleteListener = onResetCompleteListener;
        this.fileManagerActivity = fileManagerActivity;
        this.filter = filter;
    }

    public void execute(int localItem) {
        if (tasks == null)
            tasks = new ArrayList<>();
        task = new Task(localItem);
        // Runs on the executor from ThreadUtils instead of AsyncTask's default one, and is
        // recorded in tasks only after it has been started.
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        tasks.add(task);
    }

    public void cancleTask() {
        if (tasks != null) {
            for (int i = 0, si = tasks.size(); i < si; i++)
                tasks.get(i).cancel(true);
        }
    }

    class Task extends AsyncTask<Void, Void, Void> {
        private int localItem;
        private List<String> groupList=new ArrayList<>();
        /**
         * Filled in place by the FileUtils call on the background thread and read only after that
         * call returns, in onPostExecute.
         */
        private Map<Integer, List<FilePathDirectoryItem>> dataList=new ArrayMap<>();
        public Task(int localItem) {
            this.localItem = localItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A localItem outside 0 to 4 matches no case, so the listener receives an empty list
            // and an empty map.
            switch (localItem) {
                case 0:
                    FileUtils.getLocalDoc(fileManagerActivity,groupList,dataList,filter);
                    break;
                case 1:
                    FileUtils.getLocalImage(fileManagerActivity,groupList,dataList,filter);
                    break;
                case 2:
                    FileUtils.getLocalMedia(fileManagerActivity,groupList,dataList,filter);
                    break;
                case 3:
                    FileUtils.getLocalApp(fileManagerActivity,groupList,dataList,filter);
                    break;
                case 4:
                    FileUtils.getLocalOther(fileManagerActivity,groupList,dataList,filter);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread. AsyncTask calls onCancelled instead of this method when the
            // task was cancelled, so a cancelled scan reports nothing.
            if (onResetCompleteListener != null)
                onResetCompleteListener.onResetCompleteListener(groupList,dataList);
        }
    }
}
