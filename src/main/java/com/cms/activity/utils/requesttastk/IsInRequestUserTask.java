/*
 * Checks on a background thread whether a user id belongs to a request, and reports the answer
 * through a listener. execute wraps the request and the id in an inner AsyncTask, which calls
 * LoadRequestDetailTask.judgeSelfInTask on the shared thread pool. onPostExecute then hands the
 * boolean to the listener given at construction.
 */
package com.cms.activity.utils.requesttastk;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.db.model.RequestInfoImpl;

/**
 * 判断自己是否在请求列表
 */
public class IsInRequestUserTask {
    class Task extends AsyncTask<Void, Void, Boolean> {
        private RequestInfoImpl result;
        private int myUserId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public Task(RequestInfoImpl result, int myUserId) {
            this.result = result;
            this.myUserId = myUserId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return LoadRequestDetailTask.judgeSelfInTask(result, myUserId);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // This runs on the main thread. A null listener simply drops the answer, and a
            // cancelled task never reaches this point.
            if (onInRequestUserCompleteListener != null) {
                onInRequestUserCompleteListener.onInRequestUserComplete(result);
            }
        }
    }

    /**
     * @描述 是否在请求用户中的回调函数
     */
    public interface OnInRequestUserCompleteListener {
        void onInRequestUserComplete(boolean isInRequest);
    }

    private OnInRequestUserCompleteListener onInRequestUserCompleteListener;
    private Task task;

    public IsInRequestUserTask(OnInRequestUserCompleteListener onInRequestUserCompleteListener) {
        this.onInRequestUserCompleteListener = onInRequestUserCompleteListener;
    }

    public void execute(RequestInfoImpl result, int myUserId) {
        // Each call replaces the stored task, so cancleTask can only cancel the most recent one.
        task = new Task(result, myUserId);
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    public void cancleTask() {
        if (task != null) {
            task.cancel(true);
        }
    }
}
