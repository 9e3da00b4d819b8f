/*
 * Asks the server over XMPP for the apply packet and reports only whether a non-error reply came
 * back. A progress dialog is shown before the background step and dismissed on completion or
 * cancel. The Boolean arguments given to execute are not read, and the reply's contents are
 * dropped after the cast.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateSpaceApplyPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadApplySpaceTask extends AsyncTask<Boolean, Void, Boolean> {

	/** 上下文对象 */
	private Context context;
	private PacketCollector collector;
	private CProgressDialog dialog;
	
	TaskCallbackListener taskCallBackListener;

	public LoadApplySpaceTask(Context context,
			TaskCallbackListener taskCallBackListener) {
		super();
		this.context = context;
		this.taskCallBackListener = taskCallBackListener;
	}

	/** 事前准备 */
	@Override
	protected void onPreExecute() {
		dialog = new CProgressDialog(context);
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (collector != null) {
			collector.cancel();
		}
		// The dialog is null until onPreExecute has run.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// onPreExecute always runs before onPostExecute, so the dialog exists here.
		dialog.dismiss();
		if (taskCallBackListener != null) {
			taskCallBackListener.callback(result);
		}
	}

	@Override
	protected Boolean doInBackground(Boolean... booleen) {

		// 获取xmpp管理类中实例对象
		XmppManager xmppManager = XmppManager.getInstance();
		// 获取服务器对应的属性
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		// 判断是否已连接到服务器
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection conn = xmppManager.getConnection();
			CorporateSpaceApplyPacket applyPacket = new CorporateSpaceApplyPacket();
			applyPacket.setType(IQ.IqType.GET);
			// The collector is registered before the packet is sent, and finally releases it after
			// a reply, a timeout or an exception.
			collector = conn.createPacketCollector(new PacketIDFilter(
					applyPacket.getPacketID()));
			try {
				conn.sendPacket(applyPacket);

				int timeOut = SmackConfiguration.getPacketReplyTimeout();// 获取超时等待时间
	
				IQ response = (IQ) collector.nextResult(timeOut);// 获取返回的结果

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// A reply of another IQ type makes this cast throw, and the catch turns that
					// into false.
					applyPacket = (CorporateSpaceApplyPacket) response;
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}

		// Reached when there is no session, on timeout, on an error reply or after an exception.
		return false;
	}
}
