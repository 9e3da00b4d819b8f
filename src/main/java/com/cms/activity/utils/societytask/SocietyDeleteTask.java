/*
 * Dissolves a society by id over XMPP and reports success as a boolean. The class is itself the
 * AsyncTask. onPreExecute shows a progress dialog. doInBackground sends a SET request flagged
 * isdel 1 with the society id and waits for the reply that matches its packet ID. onPostExecute
 * dismisses the dialog and calls the listener. Cancelling stops the pending collector and
 * dismisses the dialog, and the listener is then not called.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyPacket;
import com.cms.xmpp.packet.model.SocietiesInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 *  社团解散任务
 */
public class SocietyDeleteTask extends AsyncTask<Integer,Void,Boolean>{
	private CProgressDialog dialog;
	private Context context;

	private OnDeleteCompleteListener onDeleteCompleteListener;

	private PacketCollector collector=null;

	public SocietyDeleteTask(Context context,OnDeleteCompleteListener onJoinCompleteListener){
		this.onDeleteCompleteListener=onJoinCompleteListener;
		this.context = context;
	}

	/**
	 * Each instance runs only once; a second execute on the same object throws
	 * IllegalStateException.
	 */
	public void execute(int societyId) {
		executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, societyId);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is built only on the first show and is kept for the life of the task.
		if(dialog==null){
			dialog=new CProgressDialog(context, collector);
		}
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if(collector!=null){
			collector.cancel();
		}
		dialog.dismiss();
		super.onCancelled();
	}

	private boolean loadRemoteData(int societyid) {
		IQ result = null;
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection con = xmppManager.getConnection();
			SocietyPacket societyPacket = new SocietyPacket();
			societyPacket.setType(IQ.IqType.SET);
			SocietiesInfo societies = new SocietiesInfo();
			societies.setIsdel(1);
			societies.setSocietyid(societyid);
			societyPacket.addItem(societies);
			try {
				collector = con.createPacketCollector(new PacketIDFilter(
						societyPacket.getPacketID()));
				con.sendPacket(societyPacket);
				result = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} finally {
				if (collector != null)
					collector.cancel(); // 停止请求results（是否成功的结果）
			}
			// A timeout gives a null reply and fails in the same way as an ERROR reply; any other
			// reply counts as success.
			if(result == null){
				return false;
			}else if(result.getType()==IQ.IqType.ERROR){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// With no id passed in, the result is false and the network is not touched.
		if (params == null || params.length == 0) {
			return false;
		} else {
			return loadRemoteData(params[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		if(onDeleteCompleteListener!=null){
			onDeleteCompleteListener.onDeleteComplete(result);
		}
	}

	public interface OnDeleteCompleteListener{
		public void onDeleteComplete(boolean result);
	}
}
