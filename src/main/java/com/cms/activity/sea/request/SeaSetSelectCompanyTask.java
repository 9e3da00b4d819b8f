/*
 * Switches the selected company by sending a SET CompanyGetPacket with rootId. onPreExecute
 * optionally shows a progress dialog and clears the stored expired text. doInBackground runs
 * registCompanyRootId. onPostExecute dismisses the dialog and tells the listener onSuccess or
 * onFail, while onCancelled dismisses it and cancels the collector. On a good reply, the article
 * and responsivemange go onto the connection and the company is saved locally. The registered-root
 * flag reset and the Sea database clear happen before any request, so they stay in effect when the
 * switch fails.
 */
package com.cms.activity.sea.request;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.sea.SeaDbManager;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * @desc 设置公司
 */
public class SeaSetSelectCompanyTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Reply collector, kept as a field so onCancelled can cancel it.
     */
    private PacketCollector collector;
    private Context mContext;
    private int rootId;
    private OnSetCompanyFinishListener onSetCompanyFinishListener;
    private CProgressDialog dialog;
    private boolean showDialog;
    private GetCompanyInfo info;
    private SharedPreferencesUtils sharedPrefsUtils;
    private int responsivemange;
    /**
     * Expired text from the reply, copied into the saved CompanyInfo.
     */
    private String expiredtext;


    public OnSetCompanyFinishListener getOnSetCompanyFinishListener() {
        return onSetCompanyFinishListener;
    }

    public void setOnSetCompanyFinishListener(OnSetCompanyFinishListener onSetCompanyFinishListener) {
        this.onSetCompanyFinishListener = onSetCompanyFinishListener;
    }

    /**
     * @param mContext
     * @param rootId
     * @param info
     * @param showDialog
     */
    public SeaSetSelectCompanyTask(Context mContext, int rootId, GetCompanyInfo info, boolean showDialog) {
        super();
        this.rootId = rootId;
        this.mContext = mContext;
        this.showDialog = showDialog;
        // info may be null; then saveCompanyInfo stores rootId and a null "company" entry but no
        // CompanyInfo.
        this.info = info;
        sharedPrefsUtils= SharedPreferencesUtils.getInstance(mContext);
    }
    @Override
    protected void onPreExecute() {
        if (showDialog) {
            // collector is still null at this point, since doInBackground creates it, so the
            // dialog receives null.
            dialog = new CProgressDialog(mContext, collector);
            dialog.show();
        }
        // The stored expired text is blanked before the request; only a successful saveCompanyInfo
        // writes a new one.
        CompanyInfo cinfo  = sharedPrefsUtils.getCompanyInfo(mContext);
        if(cinfo!=null){
            cinfo.setExpiredtext(null);
            sharedPrefsUtils.saveCompanyInfo(cinfo,mContext);
        }

        super.onPreExecute();
    }

    @Override
    public void onCancelled() {
        // dialog is null when showDialog was false.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (collector != null) {
            collector.cancel();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Safe to unbox, because doInBackground returns a primitive boolean from
        // registCompanyRootId.
        if (result) {
            if (onSetCompanyFinishListener != null) {
                onSetCompanyFinishListener.onSuccess();
            }
        } else {
            if (onSetCompanyFinishListener != null) {
                onSetCompanyFinishListener.onFail();
            }
        }
        // dont forget call super after
        super.onPostExecute(result);
    }


    @Override
    protected Boolean doInBackground(Void... params) {

        boolean f = registCompanyRootId();

        return f;
    }

    public boolean registCompanyRootId() {
        BaseApplication app = BaseApplication.getInstance();

        // The flag reset and the clearing of the local Sea database run before the session check,
        // so they happen even when nothing is sent.
        app.setRegistRootId(false);

        SeaDbManager.clearCynelinDbDatas();

        XmppManager xm = XmppManager.getInstance();
        if (xm.isConnected() && xm.isAuthenticated()) {


            CompanyGetPacket packet = new CompanyGetPacket();
            packet.setType(IQ.IqType.SET);
            packet.setRootId(rootId);
            XMPPConnection conn = xm.getConnection();
            collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

            try {
                conn.sendPacket(packet);

                int timeOut = SmackConfiguration.getPacketReplyTimeout();
                IQ response = (IQ) collector.nextResult(timeOut);
                // A timeout or error reply returns false, and the data cleared above stays
                // cleared.
                if (response == null || response.getType() == IQ.IqType.ERROR) {
                    return false;
                } else {
                    packet = (CompanyGetPacket) response;
                    // The reply's article and responsivemange are stored on the connection object,
                    // not in this task.
                    conn.setArticle(packet.getArticle());
                    conn.setResponsivemange(packet.getResponsivemange());
                    expiredtext = packet.getExpiredtext();
                    // Local saving happens only after a non-error reply.
                    saveCompanyInfo();
                    return true;

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null)
                    collector.cancel(); // 停止请求
            }
        }

        // Reached when there is no session or after an exception in the try.
        return false;
    }

    private void saveCompanyInfo(){

        // rootId is saved under toplistrootid whether or not info is null.
        sharedPrefsUtils.saveParam("toplistrootid", rootId);

        if(info!=null){
            info.setRootid(rootId);
        }
        // info is serialized under "company" even when it is null.
        SerializableUtils.save("company", info);

        if(info!=null){
            // Only the display fields and the expired text from the reply are copied into the
            // stored CompanyInfo.
            CompanyInfo cinfo = new CompanyInfo();
            cinfo.setBannerimg(info.getBannerimg());
            cinfo.setCompanyname(info.getCompanyname());
            cinfo.setSloganimage(info.getSloganimage());
            cinfo.setSmallname(info.getSmallname());
            cinfo.setExpiredtext(expiredtext);
            sharedPrefsUtils.saveCompanyInfo(cinfo,mContext);
        }

    }


    public interface OnSetCompanyFinishListener {
        /**
         * 操作成功
         */
        void onSuccess();

        /**
         * 操作失败
         */
        void onFail();


    }
}
