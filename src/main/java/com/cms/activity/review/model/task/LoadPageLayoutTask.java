/*
 * Requests an approval flow's info, including its steps, for a flow and template id, caches the
 * step users locally and hands the flow info to a callback on the UI thread. doInBackground sends
 * a query flagged isgetflowinfo, waits for the matching reply, takes its first item and writes
 * each step's user to the user provider from DBHelper. requestFailed lets onPostExecute tell a
 * failed request apart from a valid reply that carried no flow info.
 */
package com.cms.activity.review.model.task;

import android.os.AsyncTask;

import com.cms.activity.review.model.IResSouceData;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ReviewMainIconPacket;
import com.cms.xmpp.packet.model.ReviewFlowinfo;
import com.cms.xmpp.packet.model.ReviewFlowinfoSteps;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadPageLayoutTask extends AsyncTask<Void, Void, ReviewFlowinfo> {
	public IResSouceData resSouceData;
	private PacketCollector collector = null;
	private int flowid,templateid;
	/**
	 * Starts true and is cleared only once a non-error reply arrives, so disconnection and
	 * timeouts keep it true.
	 */
	private boolean requestFailed = true;
	ReviewFlowinfo minfo;

	public LoadPageLayoutTask(int flowid,int templateid, IResSouceData iResSouceData) {
		resSouceData = iResSouceData;
		this.flowid=flowid;
		this.templateid=templateid;
	}
	
	/**
	 * Writes into minfo, which stays null until doInBackground has parsed a reply, so call this
	 * only after that.
	 */
	public void setWorkProject(int workprojectcategoryid,String workprojectid){
		minfo.workprojectcategoryid =workprojectcategoryid;
		minfo.workprojectid=workprojectid;
	}

	@Override
	protected ReviewFlowinfo doInBackground(Void... params) {
		XmppManager xmpp = XmppManager.getInstance();
		XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
		xmpp.xmppPreExecute(xmppParams);
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			XMPPConnection connection = xmpp.getConnection();
			IQ response = null;
			ReviewMainIconPacket packet = new ReviewMainIconPacket();
			ReviewFlowinfo reviewflowInfo=new ReviewFlowinfo();
			reviewflowInfo.setIsgetflowinfo(1);
			reviewflowInfo.setFlowid(flowid);
			reviewflowInfo.setTemplateid(templateid);
			packet.addItem(reviewflowInfo);
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (response == null
					|| response.getType() == IQ.IqType.ERROR) {
				return null;
			} else {
				requestFailed = false;
				minfo = (ReviewFlowinfo) ((ReviewMainIconPacket) response).getItems().get(0);//开始发起页面请求返回的内容
				if(minfo!=null){
					// Each step becomes a UserInfoImpl with avatar, id, sex and name; three steps,
					// for example, give three users in one updateUsers call, and nothing is
					// written when steps is null or empty.
					List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
					List<ReviewFlowinfoSteps> steps=minfo.getSteps();
					if(steps!=null){
						for(ReviewFlowinfoSteps s:steps){
							UserInfoImpl uii3 = new UserInfoImpl();
							uii3.setAvatar(s.avatar);
							uii3.setUserId(s.getUserid());
							uii3.setSex(s.sex);
							uii3.setUserName(s.username);
							listUser.add(uii3);
						}
						if (listUser.size() > 0) {
							IUserProvider userProvider = DBHelper.getInstance()
									.getProvider(IUserProvider.class);
							userProvider.updateUsers(listUser);
						}
					}
				}


			}
		}

		// minfo is null when disconnected or on an error reply, and also when the reply's first
		// item is null.
		return minfo;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(ReviewFlowinfo requset) {
		super.onPostExecute(requset);
		// A timeout, for example, gives null with requestFailed still true, which leads to the
		// network failure message.
		if (null!=requset){
			resSouceData.SuccessResSource(requset);
		}else if (requestFailed){
			resSouceData.FiledResSource("网络连接失败，请稍后重试");
		}else{
			// A null result from a valid reply is reported as the administrator having closed this approval.
			resSouceData.FiledResSource("抱歉！管理员关闭了此项审批");	
		}

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

}
