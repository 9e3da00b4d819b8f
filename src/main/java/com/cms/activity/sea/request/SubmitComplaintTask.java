/*
 * Runs the shared XMPP pre-execute step, pauses the background thread for one second and then
 * returns true. No packet is built or sent, and the inherited collector is cancelled if one is
 * set.
 */
package com.cms.activity.sea.request;

import android.content.Context;

public class SubmitComplaintTask extends BaseSeaAsyncTask<Boolean> {
	private Context context;
	public SubmitComplaintTask(Context context,OnRequestEvent<Boolean> onRequestListener) {
		super(onRequestListener);
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		try {
			Thread.sleep(1000);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mCollector != null)
				mCollector.cancel();
		}
		
		return true;
	}
}
