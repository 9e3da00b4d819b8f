/*
 * Sends a QR-code login token for a PC client to the XMPP server on a background thread while a
 * progress dialog shows, then hands the server's reply to a listener. execute starts a new
 * LoginTask on the shared thread pool for each call, and cancleTask cancels the latest one. The
 * background step sends a QrCodePcLoginPacket and waits, up to Smack's reply timeout, for the
 * reply with the same packet ID. It yields null when the connection is not connected or not
 * authenticated, when no reply arrives, when the reply is an error, or when an exception occurs.
 * The listener receives that packet, or null, on the UI thread.
 */
package com.cms.base.qrcode;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.QrCodePcLoginPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * PC扫码登录任务
 */
public class PCLoginTask {
    private Context context;
    private LoginTask loginTask;
    private OnLoginCompleteListener onLoginCompleteListener;

    /**
     * PC扫码登录任务
     *
     * @param context                  {@link Context}
     * @param onLoginCompleteListener 登录返回的实体类，null表示登录失败
     */
    public PCLoginTask(Context context,
                       OnLoginCompleteListener onLoginCompleteListener) {
        this.context = context;
        this.onLoginCompleteListener = onLoginCompleteListener;
    }

    /**
     * PC登录
     *
     * @param token 扫码得到的登录令牌
     */
    public void execute(String token) {
        // Each call replaces loginTask, so cancleTask can reach only the most recently started
        // task.
        loginTask = new LoginTask();
        loginTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[]{token});
    }

    /**
     * 取消登录任务
     */
    public void cancleTask() {
		if (loginTask != null) {
			loginTask.cancel(true);
		}
	}

    /**
     * 登录异步任务
     */
    class LoginTask extends AsyncTask<String, Void, QrCodePcLoginPacket> {
        private PacketCollector collector = null;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // collector is still null at this point, because it is only created later in pcLogin,
            // so the dialog receives null.
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected QrCodePcLoginPacket doInBackground(String... params) {
            if (params == null || params.length == 0) {
                return null;
            }
            return pcLogin(params[0]);
        }

        private QrCodePcLoginPacket pcLogin(String userToken) {
            final XmppManager manager = XmppManager.getInstance();
            if (!manager.isConnected() || !manager.isAuthenticated()) {
                return null;
            }
            XMPPConnection connection = manager.getConnection();
            QrCodePcLoginPacket requestPacket = new QrCodePcLoginPacket();
            requestPacket.setToken(userToken);
            IQ response = null;
            try {
                // The collector is created before the packet is sent, so a fast reply is not
                // missed, and the ID filter lets it take only the reply to this request.
                collector = connection.createPacketCollector(new PacketIDFilter(requestPacket.getPacketID()));
                connection.sendPacket(requestPacket);
                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The collector is cancelled whether or not the wait succeeded, so it stops
                // collecting packets from the connection.
                if (collector != null) {
                    collector.cancel();
                }
            }
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                return (QrCodePcLoginPacket) response;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(QrCodePcLoginPacket response) {
            // onPostExecute runs only for a task that was not cancelled, so the dialog is
            // dismissed either here or in onCancelled.
            dialog.dismiss();
            if (onLoginCompleteListener != null) {
                onLoginCompleteListener.onLoginComplete(response);
            }
        }

    }

    public interface OnLoginCompleteListener {
        void onLoginComplete(QrCodePcLoginPacket response);
    }
}
