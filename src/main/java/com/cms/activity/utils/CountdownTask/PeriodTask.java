/*
 * Waits once for a given number of milliseconds on the shared thread pool, then calls the listener
 * on the UI thread. execute starts a fresh Task whose doInBackground sleeps and whose
 * onPostExecute fires the callback unless cancleTask cancelled it first.
 */
package com.cms.activity.utils.CountdownTask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;

public class PeriodTask{
    private OnPeriodReachListener onPeriodReachListener;
    private Task task;
    
    public PeriodTask(OnPeriodReachListener onPeriodReachListener){
        this.onPeriodReachListener = onPeriodReachListener;
    }
    /**
     * Each call replaces the stored task, so cancleTask only affects the wait started most
     * recently.
     */
    public void execute(long timeLength) {
        task = new Task(timeLength);
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }
    public void cancleTask() {
        if (task != null) {
            task.cancel(true);
        }
    }
    
    class Task extends AsyncTask<Void, Integer, Void> {
    	private long timeLength;
    	
        public Task(long timeLength){
        	this.timeLength = timeLength;
        }

        @Override
		protected Void doInBackground(Void... params) {
        	// A length of zero or less skips the sleep, so the listener fires as soon as the task
        	// completes.
        	if(timeLength>0){
        		try {
					Thread.sleep(timeLength);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
			return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	if (onPeriodReachListener!=null&&!isCancelled()) {
        		onPeriodReachListener.onPeriodReach();
        	}
        	super.onPostExecute(result);
        }
    }
    public interface OnPeriodReachListener{
        void onPeriodReach();
    }
}
