/*
 * Fetches the user's companies over XMPP in the background and puts companies marked expired after
 * the rest. doInBackground sends a CompanyGetPacket carrying isSeaHimUserId and isseacompanyinfos
 * and waits for the reply with the same packet ID. onPostExecute runs on the main thread: it saves
 * the list size under company_count and passes the list and limitCompanyCount to the listener. A
 * null result means no authenticated connection, a timeout, an error reply or an exception; an
 * empty list means the reply held no items. The setters must be called before execute.
 */
package com.cms.activity.sea.request;

import android.os.AsyncTask;

import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 异步加载公司列表
 */

public class LoadCynelinCompanyTask extends
		AsyncTask<Void, Void, List<GetCompanyInfo>> {

	private PacketCollector collector;
	/**
	 * 标注本次调用来源
	 */
	private String shareFrom;
	private OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener;
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * 判断当前的组织是不是要显示试用公司
	 */
	private int isDisplayTryCompany;
	/**
	 * 请求参数 isSeaHimUserId，为 1 时同时计算是否已达到可创建公司的上限
	 */
	private int isSeaHimUserId;
	/**
	 * When it is 0 or less, the reply timeout is multiplied by 1000; otherwise the plain Smack
	 * reply timeout is used.
	 */
	private int isseacompanyinfos;
	/**
	 * Taken from the reply's Limitcompanynumber. It stays at its previous value, 0 on a fresh
	 * task, when no valid reply arrives.
	 */
	private int limitCompanyCount;

	/**
	 * 返回一个刷新接口
	 */
	public interface OnLoadSelectCompanyFinishListener {
		void onSuccess(List<GetCompanyInfo> results,int limitCompanyCount);
	}

	public OnLoadSelectCompanyFinishListener getOnLoadSelectCompanyFinishListener() {
		return onLoadSelectCompanyFinishListener;
	}

	public void setOnLoadSelectCompanyFinishListener(
			OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener) {
		this.onLoadSelectCompanyFinishListener = onLoadSelectCompanyFinishListener;
	}

	public void setIsSeaHimUserId(int isSeaHimUserId) {
		this.isSeaHimUserId = isSeaHimUserId;
	}

	public void setIsseacompanyinfos(int isseacompanyinfos) {
		this.isseacompanyinfos = isseacompanyinfos;
	}

	public int getIsDisplayTryCompany() {
		return isDisplayTryCompany;
	}

	/**
	 * 设置是哪里调用的这个任务
	 *
	 * @param shareFrom
	 */
	public void setShareFrom(String shareFrom) {
		this.shareFrom = shareFrom;
	}

	@Override
	protected void onPostExecute(List<GetCompanyInfo> result) {
		// A null result skips the save, so company_count keeps its earlier value; an empty list
		// stores 0.
		if (result != null){
			sharedPrefsUtils = SharedPreferencesUtils.getInstance(BaseApplication.getContext());
			sharedPrefsUtils.saveParam("company_count",result.size());
		}

		if (onLoadSelectCompanyFinishListener != null)
			onLoadSelectCompanyFinishListener.onSuccess(result,limitCompanyCount);
		super.onPostExecute(result);
	}

	/**
	 * 获取加入的组织，过期的公司排在最后
	 */
	@Override
	protected List<GetCompanyInfo> doInBackground(Void... params) {

		XmppManager xm = XmppManager.getInstance();
		if (xm.isConnected() && xm.isAuthenticated()) {

			CompanyGetPacket CompanyGetPacket = new CompanyGetPacket();
			CompanyGetPacket.setType(IQ.IqType.GET);
			CompanyGetPacket.setIsSeaHimUserId(isSeaHimUserId);
			CompanyGetPacket.setIsseacompanyinfos(isseacompanyinfos);

			XMPPConnection connection = xm.getConnection();
			// Create a packet collector to listen for a response.
			// 创建一个监听服务器返回的监听
			collector = connection.createPacketCollector(new PacketIDFilter(CompanyGetPacket.getPacketID()));

			try {
				// The collector is registered before sending, so a fast reply cannot arrive
				// unobserved.
				connection.sendPacket(CompanyGetPacket);
				int timeOutValue = SmackConfiguration.getPacketReplyTimeout();
				if (isseacompanyinfos <= 0){
					//设置超时值
					timeOutValue = timeOutValue*1000;
				}
				IQ result = (IQ) collector.nextResult(timeOutValue);
				if (result != null&& result.getType() != IQ.IqType.ERROR) {
					CompanyGetPacket recd = (CompanyGetPacket) result;
					//刷新是否显示试用公司
					this.isDisplayTryCompany = recd.isjoinclub;
					// With no items the task returns an empty list and skips the
					// isCreateCompanyFull update.
					int countOfPacket = recd.getItemCount();
					//刷新当前最大的可创建公司个数
					limitCompanyCount = recd.getLimitcompanynumber();
					if(countOfPacket>0){
						int seauid = XmppManager.getInstance().getUserId();
						int createNums = 0;
						int msgCount = 0;

						List<GetCompanyInfo> resultData = new ArrayList<>();
						List<GetCompanyInfo> expiredData = new ArrayList<>();
						List<GetCompanyInfo> items = recd.getItems();
						for (GetCompanyInfo companyInfo : items) {
							// Counts the companies whose admin is the current user, for the
							// creation-limit check below.
							if(seauid == companyInfo.getAdmin()){
								createNums++;
							}
							msgCount += companyInfo.msgCount;
							if(companyInfo.getExpiredtime() == 1 )
							expiredData.add(companyInfo);
							else
							resultData.add(companyInfo);
						}
						// 进行赋值
						if(isSeaHimUserId==1){
							// Example: limit 3 and the user administers 3 companies gives true; 2
							// gives false.
							boolean isCreateFull = createNums >= limitCompanyCount;
							UserInfoImpl instance = BaseApplication.getInstance().getSeaUserDetailInfoImpl();

							// Creates the shared user object if it is absent, so the flag is not
							// lost.
							if(instance==null){
								instance = new UserInfoImpl();
								BaseApplication.getInstance().setSeaUserDetailInfoImpl(instance);
							}
							instance.isCreateCompanyFull = isCreateFull;
						}
						// 过期的公司排在最后
						resultData.addAll(expiredData);
						return resultData;
					}
					return new ArrayList<>();

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including errors and timeouts, so the collector never stays
				// registered on the connection.
				if (collector != null)
					collector.cancel();
			}
		}
		return null;
	}
}
