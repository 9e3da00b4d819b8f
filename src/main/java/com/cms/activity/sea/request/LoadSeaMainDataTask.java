/*
 * Runs the inherited XMPP setup and, when the session is authenticated and connected, loads the
 * roster through the inherited connection; it returns null in every case.
 */
package com.cms.activity.sea.request;

import com.cms.activity.tasks.LoadRosterUtil;

@Deprecated
public class LoadSeaMainDataTask extends BaseSeaAsyncTask<Boolean>{

	public LoadSeaMainDataTask(OnRequestEvent<Boolean> onRequestEvent) {
		super(onRequestEvent);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		xmppManager.xmppPreExecute(xmppParams);
		if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
			LoadRosterUtil.loadRoster(connection);
		}
		return null;
	}

}
