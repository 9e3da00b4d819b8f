/*
 * Fetches one page of enterprises from the server over XMPP and passes the list to a callback.
 * Callers set the public pageindex and the optional conditions before execute. doInBackground
 * builds a GET request with isname 1, the page index and, when conditions are set, their keyword.
 * It then waits for the reply that carries the matching packet id. The list from a non-error reply
 * is returned; no session, a timeout, an error reply or an exception all yield null, and that null
 * still reaches the callback.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.sea.fragment.SeaCompanySeniorSearchFragment;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateSpaceJoinPacket;
import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadApplyJoinCompanyTask extends
		AsyncTask<Void, Void, List<CorporateEnterrpiseInfo>> {
	private Context context;
	TaskCallbackListener taskCallBackListener;
	private PacketCollector collector;
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	public int pageindex;
	/**
	 * When null, no keyword is sent.
	 */
	public SeaCompanySeniorSearchFragment.Conditions conditions;
	public LoadApplyJoinCompanyTask(Context context,TaskCallbackListener taskCallBackListener){
		this.context = context;
		this.taskCallBackListener = taskCallBackListener;
	}
	public LoadApplyJoinCompanyTask(Context context,TaskCallbackListener taskCallBackListener,int pageindex){
		this.context = context;
		this.pageindex = pageindex;
		this.taskCallBackListener = taskCallBackListener;
	}

	@Override
	protected void onPostExecute(List<CorporateEnterrpiseInfo> CorporateEnterrpiseInfos) {
		if (taskCallBackListener != null) {
			taskCallBackListener.callback(CorporateEnterrpiseInfos);
		}
		super.onPostExecute(CorporateEnterrpiseInfos);
	}

	/**
	 * 取消请求
	 */
	public void cancelRequest() {
		// cancel(true) stops onPostExecute and the callback from running; the collector is
		// released as well.
		this.cancel(true);// 任务取消
		if (collector != null) {
			collector.cancel();
		}
	}

	@Override
	protected List<CorporateEnterrpiseInfo> doInBackground(Void... params) {
		List<CorporateEnterrpiseInfo> list = null;
		XmppManager xm = XmppManager.getInstance();
		if (xm.isConnected() && xm.isAuthenticated()) {
			CorporateSpaceJoinPacket packet = new CorporateSpaceJoinPacket();
			packet.setType(IQ.IqType.GET);
			packet.isname = 1;
			if(conditions != null)
			{
				packet.enterpriseeame = conditions.keyword;
			}
			packet.pageindex = pageindex;
			XMPPConnection conn = xm.getConnection();
			// The collector is registered before the packet is sent, so the reply cannot arrive
			// unseen.
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			try {
				conn.sendPacket(packet);
				int timeOut = SmackConfiguration.getPacketReplyTimeout();// 获取超时等待时间
				IQ response = (IQ) collector.nextResult(timeOut);// 获取返回的结果
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// The reply is cast to the request's packet type, and its parsed
					// enterrpiseInfos becomes the result; a reply of another type throws here and
					// falls into the catch.
					packet = (CorporateSpaceJoinPacket) response;
					return packet.enterrpiseInfos;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		return list;
	}

}
