/*
 * Counts down in one-second steps on the shared thread pool and reports each remaining value to a
 * listener on the UI thread. execute starts a fresh Task, doInBackground sleeps and publishes,
 * onProgressUpdate forwards the value, and cancleTask cancels the task.
 */
package com.cms.activity.utils.CountdownTask;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;

public class CountdownTask{
    private OnCountdownListener onCountdownListener;
    private Task task;
    
    public CountdownTask(OnCountdownListener onCountdownListener){
        this.onCountdownListener = onCountdownListener;
    }
    /**
     * Each call replaces the stored task, so cancleTask only reaches the one started by the most
     * recent call.
     */
    public void execute(int timeLength) {
        task = new Task(timeLength);
        task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }
    public void cancleTask() {
        if (task != null) {
            task.cancel(true);
        }
    }
    
    class Task extends AsyncTask<Void, Integer, Void> {
    	private int timeLength;
    	
        public Task(int timeLength){
        	this.timeLength = timeLength;
        }

        @Override
		protected Void doInBackground(Void... params) {
        	while(timeLength>0){
        		try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		// The value is decremented before it is published, so execute(3) reports 2, 1,
        		// then 0; a length of zero or less reports nothing.
        		publishProgress(--timeLength);
        	}
			return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        	if(onCountdownListener!=null&&values!=null&&values.length!=0){
        		onCountdownListener.onCountdown(values[0]);
            }
        	super.onProgressUpdate(values);
        }
    }
    public interface OnCountdownListener{
        void onCountdown(int time);
    }
}
