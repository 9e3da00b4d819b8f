/*
 * Sends one CompanyGetPacket with isjoinclub set to 1, copying joinclubrootid, chairman, manager
 * and employees from the public fields, and returns the server's matching reply. The public fields
 * must be set before execute. onPostExecute hands the reply, or null on failure, to the listener.
 * It then shows the server's error text as a toast when an error reply arrived.
 */
package com.cms.activity.sea.request;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CompanyGetPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 异步检索组织公司信息
 */
public class LoadTryCynelinCompanyTask extends AsyncTask<Void, Void, CompanyGetPacket> {

    /**
     * Defaults to GET; a caller may set another type before execute.
     */
    public IQ.IqType iqType = IQ.IqType.GET;
    public int joinclubrootid;
    public int chairman;
    public int manager;
    public int employees;
    private PacketCollector collector;
    private OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener;
    /**
     * Set only from an error reply; a timeout or exception leaves it null, so no toast is shown.
     */
    public String error;


    public void setOnLoadSelectCompanyFinishListener(OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener) {
        this.onLoadSelectCompanyFinishListener = onLoadSelectCompanyFinishListener;
    }


    @Override
    protected void onPostExecute(CompanyGetPacket result) {

        // The listener runs before the toast and gets null for every kind of failure.
        if (onLoadSelectCompanyFinishListener != null)
            onLoadSelectCompanyFinishListener.onSuccess(result);
        if (!Util.isNullOrEmpty(error)) {
            Toast.makeText(BaseApplication.getContext(), error, Toast.LENGTH_SHORT).show();
        }

        super.onPostExecute(result);
    }

    /**
     * 发送 isjoinclub 请求并返回服务端的回应，失败时返回 null
     */
    @Override
    protected CompanyGetPacket doInBackground(Void... params) {
        XmppManager xm = XmppManager.getInstance();
        if (xm.isConnected() && xm.isAuthenticated()) {
            CompanyGetPacket CompanyGetPacket = new CompanyGetPacket();
            CompanyGetPacket.setType(iqType);
            CompanyGetPacket.isjoinclub = 1;
            CompanyGetPacket.joinclubrootid = joinclubrootid;
            CompanyGetPacket.chairman = chairman;
            CompanyGetPacket.manager = manager;
            CompanyGetPacket.employees = employees;
            XMPPConnection connection = xm.getConnection();
            // Create a packet collector to listen for a response.
            // 创建一个监听服务器返回的监听
            collector = connection.createPacketCollector(new PacketIDFilter(CompanyGetPacket.getPacketID()));
            try {
                // Sending after the collector is created keeps an early reply from being missed.
                connection.sendPacket(CompanyGetPacket);
                //设置超时值
                int timeOutParam = 3 * 60 * 1000 + SmackConfiguration.getPacketReplyTimeout();
                IQ result = (IQ) collector.nextResult(timeOutParam);
                if (result != null && result.getType() != IQ.IqType.ERROR) {
                    CompanyGetPacket recd = (CompanyGetPacket) result;
                    return recd;
                }else {
                    // A null result means the wait timed out, so there is no error text to keep.
                    if(result!=null){
                        error = result.getError().getMessage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cancelled on every path, so the collector does not outlive this request.
                if (collector != null)
                    collector.cancel();
            }
        }
        return null;
    }

    public interface OnLoadSelectCompanyFinishListener {
        void onSuccess(CompanyGetPacket result);
    }
}
