/*
 * Submits a new approval request built from a ReviewFlowinfo as an XMPP SET and reports the reply
 * to a callback on the UI thread. The constructor converts the flow info into a
 * MyApplyWorkDetailInfo once. doInBackground marks it as an add, sends it and waits for the reply
 * carrying the same packet ID. A valid reply packet goes to SuccessResSource, and anything else
 * goes to FiledResSource with one fixed message.
 */
package com.cms.activity.review.model.task;

import android.os.AsyncTask;

import com.cms.activity.review.model.IResSouceData;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ReviewMainIconPacket;
import com.cms.xmpp.packet.model.MyApplyWorkDetailInfo;
import com.cms.xmpp.packet.model.ReviewFlowinfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class InitiateApprovalTask extends  AsyncTask<Void, Void,ReviewMainIconPacket> {
	private IResSouceData resSouceData;
	private PacketCollector collector = null;
	MyApplyWorkDetailInfo workDetailInfo;
	ReviewFlowinfo fin_info;
	public InitiateApprovalTask(ReviewFlowinfo info,IResSouceData iResSouceData) {
		resSouceData=iResSouceData;
		fin_info=info;
		// Conversion happens here rather than in doInBackground, so the copied values are those
		// fin_info held when the task was constructed.
		workDetailInfo= converflowinfoToWorkDetailInfo();	
	}
	
	/**
	 * Copies the fields the add request needs; deadline, the project ids and the SMS reminder
	 * users are read as fields rather than through getters.
	 */
	public MyApplyWorkDetailInfo converflowinfoToWorkDetailInfo() {
		MyApplyWorkDetailInfo workinfo=new MyApplyWorkDetailInfo();
		workinfo.setFlowid(fin_info.getFlowid());
		workinfo.setTemplateid(fin_info.getTemplateid());
		workinfo.setTitle(fin_info.getTitle());
		workinfo.setDescribe(fin_info.getDescribe());
		workinfo.setIcon(fin_info.getIcon());
		workinfo.setSort(fin_info.getSort());
		workinfo.setAttachment(fin_info.getAttachment());
		workinfo.setInformuserids(fin_info.getInformuserids());
		workinfo.setSteps(fin_info.getSteps());
		workinfo.setFieldLists(fin_info.getFieldList());
		workinfo.deadline=fin_info.deadline;
		workinfo.workprojectcategoryid=fin_info.workprojectcategoryid;
		workinfo.workprojectid=fin_info.workprojectid;
		workinfo.SmsRemindFlowStepsUser=fin_info.SmsRemindFlowStepsUser;
		return workinfo;
	}

	@Override
	protected ReviewMainIconPacket doInBackground(Void... params) {
		ReviewMainIconPacket ssList=null;
		XmppManager xmpp = XmppManager.getInstance();
		XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
		xmpp.xmppPreExecute(xmppParams);
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			XMPPConnection connection = xmpp.getConnection();
			IQ response = null;
			ReviewMainIconPacket packet = new ReviewMainIconPacket();
			packet.setType(IQ.IqType.SET);
			
			// Marks the item as a new submission; every other field was already filled in the
			// constructor.
			workDetailInfo.setIsadd(1);
			packet.addItem(workDetailInfo);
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
			if (response != null
					&& response.getType() != IQ.IqType.ERROR) {
				ssList=(ReviewMainIconPacket) response;
			} 
		}
		
		return ssList;
	}
    @Override
    protected void onPostExecute(ReviewMainIconPacket result) {
    	super.onPostExecute(result);
    	// Null covers disconnection, timeout and error replies alike, so all three produce the
    	// same message.
    	if(null!=result){
    		
    	resSouceData.SuccessResSource(result);
    	}else{
    	resSouceData.FiledResSource("该审批已被管理员停用！");	
    	}
 
    }

}
