/*
 * Asks the server to unbind the WeChat account from the logged-in user and reports the outcome to
 * a callback. A progress dialog is shown before the request. doInBackground then sends a SET
 * BindWeiXinPacket flagged for unbinding and waits up to the Smack reply timeout for the reply
 * matching its packet id. onPostExecute dismisses the dialog and passes 1 for a non-error reply
 * and 0 otherwise.
 */
package com.cms.activity.thirdlogin;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.BindWeiXinPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class UnBindwxLoginTask extends AsyncTask<Void, Void, Integer> {

    Context context;
    CProgressDialog dialog;
    OnUnBindCallBackInterface onUnBindCallBackInterface;

    public UnBindwxLoginTask(Context context, OnUnBindCallBackInterface onUnBindCallBackInterface) {
        this.context = context;
        this.onUnBindCallBackInterface = onUnBindCallBackInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new CProgressDialog(context);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // onPreExecute runs before this on the UI thread and sets dialog, so it is non-null here.
        dialog.dismiss();
        // The callback receives the raw result code: 1 for success, 0 for not connected, timeout
        // or error reply.
        onUnBindCallBackInterface.onUnBind(result);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        XmppManager xmppManager = XmppManager.getInstance();
        if (xmppManager.isConnected()) {
            XMPPConnection connection = xmppManager.getConnection();
            BindWeiXinPacket bindWeiXinPacket = new BindWeiXinPacket();
            bindWeiXinPacket.setType(IQ.IqType.SET);
            bindWeiXinPacket.isweixinaccountunbind = 1;

            IQ response = null;
            PacketCollector collector = null;
            try {
                // The collector is registered before sending so the reply is captured; cancel in
                // finally unregisters it even if sending throws.
                collector = connection.createPacketCollector(new PacketIDFilter(bindWeiXinPacket.getPacketID()));
                connection.sendPacket(bindWeiXinPacket);
                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            // A null response from a timeout and an error reply both lead to 0.
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                return 1;
            }
        }
        return 0;
    }

    public interface OnUnBindCallBackInterface {
        void onUnBind(int result);
    }
}
