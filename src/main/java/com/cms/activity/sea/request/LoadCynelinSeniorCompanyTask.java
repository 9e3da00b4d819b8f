/*
 * Loads one page of companies that match the search conditions. It can run as an AsyncTask over
 * XMPP, or through searchCompanys as an HTTP GET. Callers set conditions, page and size first.
 * doInBackground sends a GET CompanyGetPacket, waits for the reply with that packet ID, and
 * onPostExecute hands the list to the listener. searchCompanys bypasses the task and calls the
 * same listener from the HTTP callback, after converting each CompanyInfoBean to GetCompanyInfo.
 * Both paths pass limitCompanyCount, which nothing in this class assigns, so it stays at its
 * default of zero.
 */
package com.cms.activity.sea.request;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.fragment.SeaCompanySeniorSearchFragment;
import com.cms.base.BaseApplication;
import com.cms.bean.CompanyInfoBean;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载公司资料列表
 *
 */
public class LoadCynelinSeniorCompanyTask extends AsyncTask<Void, Void, List<GetCompanyInfo>> {
    /**
     * Collector for the pending reply. It is kept as a field so cancelRequest can reach it from
     * outside the background thread.
     */
    private PacketCollector collector;
    private OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener;

    private int limitCompanyCount;

    /**
     * Must be non-null before execute or searchCompanys, because both read its fields directly.
     */
    public SeaCompanySeniorSearchFragment.Conditions conditions;
    public int page;
    /**
     * Page size sent with every request, 15 unless the caller changes it before starting.
     */
    public int size = 15;


    public OnLoadSelectCompanyFinishListener getOnLoadSelectCompanyFinishListener() {
        return onLoadSelectCompanyFinishListener;
    }

    public void setOnLoadSelectCompanyFinishListener(OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener) {
        this.onLoadSelectCompanyFinishListener = onLoadSelectCompanyFinishListener;
    }

    @Override
    protected void onPostExecute(List<GetCompanyInfo> roots) {
        // Runs on the main thread. roots is null when there was no session, no reply in time, an
        // error reply or an exception, and an empty list when the reply had no items.
        if (onLoadSelectCompanyFinishListener != null) {
            onLoadSelectCompanyFinishListener.onSuccess(roots, limitCompanyCount);
        }
        // dont forget call super after
        super.onPostExecute(roots);
    }

    /**
     * Besides cancelling the task, this cancels the current collector so it stops collecting the
     * reply.
     */
    public void cancelRequest() {
        cancel(true);
        if (collector != null) {
            collector.cancel();
        }
    }

    @Override
    protected List<GetCompanyInfo> doInBackground(Void... params) {
        XmppManager xm = XmppManager.getInstance();
        // Without a connected and authenticated session, nothing is sent and the result is null.
        if (xm.isConnected() && xm.isAuthenticated()) {

            CompanyGetPacket packet = new CompanyGetPacket();
            packet.setType(IQ.IqType.GET);
            // Both of these flags are sent as 1 for this request; the fields below copy the
            // conditions and paging.
            packet.setIsSeaHimUserId(1);
            packet.issearchcompany = 1;
            packet.searchkeyword = conditions.keyword;
            packet.organizationtype = conditions.industry;
            packet.province = conditions.provice;
            packet.city = conditions.city;
            packet.size = size;
            packet.page = page;

            XMPPConnection conn = xm.getConnection();
            // The collector is registered before sending, so a reply with this packet ID that
            // arrives quickly is not missed.
            collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

            try {
                conn.sendPacket(packet);

                int timeOut = SmackConfiguration.getPacketReplyTimeout();
                // Blocks for at most Smack's reply timeout; null means no reply arrived in that
                // time.
                IQ response = (IQ) collector.nextResult(timeOut);

                if (response == null || response.getType() == IQ.IqType.ERROR) {
                    return null;
                } else {
                    // The reply is cast to CompanyGetPacket; if it parses as another IQ type, the
                    // ClassCastException lands in the catch and the method returns null.
                    packet = (CompanyGetPacket) response;

                    int count = packet.getItemCount();
                    // Zero items gives an empty list rather than null, so the listener can tell
                    // "no matches" apart from failure.
                    if (count > 0) {
                        return packet.getItems();
                    } else {
                        return new ArrayList<GetCompanyInfo>();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit from the try, including the returns inside it, so the
                // collector is cancelled after each request.
                if (collector != null)
                    collector.cancel(); // 停止请求
            }
        }
        return null;
    }

    String TAG = "LoadCynelinSeniorCompanyTask";
    private String url = "/api/loginapi/CompanyList";

    /**
     * Sends the same search as HTTP query parameters; numbers are turned into strings by appending
     * "". For example, page 2 and size 15 send page=2 and pagesize=15.
     */
    public void searchCompanys() {
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", conditions.keyword);
        // The user id parameter is sent as the fixed text "0".
        params.put("userId", "0");
        params.put("sheng", conditions.provice + "");
        params.put("shi", conditions.city + "");
        params.put("industry", conditions.industry + "");
        params.put("page", page+"");
        params.put("pagesize", size+"");


        NetManager netManager = new NetManager(BaseApplication.getInstance());
        // The listener is called only from onSuccess here; no other callback method is overridden.
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> s) {
                List<GetCompanyInfo> result = new ArrayList<>();

                NetManager.JSONResult res = new NetManager.JSONResult(s.body());
                int code = res.getResult();
                // A negative result code skips parsing, so the listener still gets an empty list
                // rather than null.
                if(code>=0){
                    JSONArray ja = res.getJSONArrayData("Data");
                    if(ja!=null&&ja.size()>0){
                        // The data array is written back to a JSON string and parsed into
                        // CompanyInfoBean objects. Each bean is then mapped through convertTo in
                        // the loop below.
                        ArrayList<CompanyInfoBean> rs = (ArrayList<CompanyInfoBean>) JSON.parseArray(JSON.toJSONString(ja), CompanyInfoBean.class);
                        for(CompanyInfoBean cinfo : rs){
                            GetCompanyInfo info = cinfo.convertTo();
                            result.add(info);
                        }
                    }
                }

                if (onLoadSelectCompanyFinishListener != null) {
                    onLoadSelectCompanyFinishListener.onSuccess(result, limitCompanyCount);
                }
            }
        });
    }

    /**
     * Receives the company list, which is null from onPostExecute on failure, together with
     * limitCompanyCount.
     */
    public interface OnLoadSelectCompanyFinishListener {
        /**
         * 操作成功
         */
        void onSuccess(List<GetCompanyInfo> companyInfos,int limitCompanyCount);
    }
}
