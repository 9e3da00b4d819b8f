/*
 * Base for XMPP request tasks: a subclass sends its packet in doInBackground on a background
 * executor, and this class turns the returned value into listener callbacks on the UI thread. The
 * constructor captures the XmppManager singleton, its connection and its user id, and builds
 * XmppParams with isSea set for subclasses to pass to xmppPreExecute. A non-null result goes to
 * onSuccess, and null goes to onFail with the errorCode and errorMsg that subclasses set while
 * running.
 */
package com.cms.activity.sea.request;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.ExecutorService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;

public abstract class BaseSeaAsyncTask<Result> extends AsyncTask<Void, Void, Result> {

	protected int errorCode;
	protected String errorMsg;

	protected XmppManager xmppManager;
	protected XMPPConnection connection;
	/**
	 * Kept as a field so cancel() can stop a reply wait that is still in progress.
	 */
	protected PacketCollector mCollector;

	protected int iUserId;

	protected OnRequestEvent<Result> onRequestListener;

	protected XmppManager.XmppParams xmppParams;

	protected BaseSeaAsyncTask(OnRequestEvent<Result> onRequestEvent) {
		xmppManager = XmppManager.getInstance();
		connection = xmppManager.getConnection();

		if (xmppManager != null) {
			iUserId = xmppManager.getUserId();
		}

		xmppParams = new XmppManager.XmppParams();
		xmppParams.isSea = true;
		this.onRequestListener = onRequestEvent;
	}

	public void request() {
		executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void request(ExecutorService executorService) {
		executeOnExecutor(executorService);
	}

	public void cancel() {
		if (null != mCollector) {
			mCollector.cancel();
		}
		// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no listener
		// callback runs.
		cancel(true);
	}
	

	@Override
	protected void onPreExecute() {
		if (null != onRequestListener) {
			onRequestListener.onPre();
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		if (null != onRequestListener) {
			// The subclasses shown here return a boxed boolean, which is never null, so
			// onPostExecute always takes this branch for them and the listener reads the flag.
			if (null != result) {
				onRequestListener.onSuccess(result);
			} else {
				if (Util.isNullOrEmpty(errorMsg)) {
					errorMsg = "操作失败！";
				}
				onRequestListener.onFail(errorCode, errorMsg);
			}
			onRequestListener.onFinish();
		}
		super.onPostExecute(result);
	}

	public void setOnRequestListener(
			OnRequestEvent<Result> onRequestFinishListener) {
		this.onRequestListener = onRequestFinishListener;
	}

	public interface OnRequestFinishListener<Result> {
		void onSuccess(Result result);

		void onFail(int errorCode, String errorMsg);
	}

	public interface OnRequestPreListener {
		void onPre();

		void onFinish();
	}

	public static class OnRequestEvent<Result> implements OnRequestFinishListener<Result>,
			OnRequestPreListener {

		@Override
		public void onPre() {

		}

		@Override
		public void onSuccess(Result result) {

		}

		@Override
		public void onFail(int errorCode, String errorMsg) {

		}
		
		@Override
		public void onFinish() {
		}

	}
}
