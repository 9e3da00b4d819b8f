/*
 * Performs one approval action on a work item as an XMPP SET request and reports the outcome to a
 * callback on the UI thread. The constructor chosen decides which fields are filled.
 * doInBackground turns the action code into a flag on a MyApplyWorkDetailInfo, sends it and waits
 * up to Smack's reply timeout for the reply with the same packet ID. onPostExecute passes the
 * reply's message on success and a fixed failure message otherwise.
 */
package com.cms.activity.review.model.task;

import android.os.AsyncTask;

import com.cms.activity.review.model.IResSouceData;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ReviewMainIconPacket;
import com.cms.xmpp.packet.model.MyApplyWorkDetailInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class FlowWorkTask extends AsyncTask<Void, Void, ReviewMainIconPacket> {
	private IResSouceData resSouceData;
	/**
	 * type is the action code; touserid stays 0 unless the transfer constructor is used.
	 */
	private int workid,touserid,type;
	private String describe,attachmentIds;
	private PacketCollector collector = null;
	
	public FlowWorkTask(int type,int workid,String describe,String attachmentIds,IResSouceData iResSouceData) {
		this.type=type;
		this.workid=workid;
		this.describe=describe;
		this.resSouceData=iResSouceData;	
		this.attachmentIds=attachmentIds;
	}
	
	/**
	 * Leaves attachmentIds null; FlowFunctionRestImpl uses this constructor for revoke.
	 */
	public FlowWorkTask(int type,int workid,String describe,IResSouceData iResSouceData) {
		this.type=type;
		this.workid=workid;
		this.describe=describe;
		this.resSouceData=iResSouceData;	
	}

	
	public FlowWorkTask(int type,int workid,int touserid,String describe,String attachmentIds,IResSouceData iResSouceData) {
		this.type=type;
		this.workid=workid;
		this.describe=describe;
		this.resSouceData=iResSouceData;
		this.touserid=touserid;
		this.attachmentIds=attachmentIds;
	}

	@Override
	protected ReviewMainIconPacket doInBackground(Void... params) {
		ReviewMainIconPacket res=null;
		XmppManager xmpp = XmppManager.getInstance();
		XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
		xmpp.xmppPreExecute(xmppParams);
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			XMPPConnection connection = xmpp.getConnection();
			IQ response = null;
			ReviewMainIconPacket packet = new ReviewMainIconPacket();
			packet.setType(IQ.IqType.SET);
			MyApplyWorkDetailInfo myApplyWorkDetailInfo=new MyApplyWorkDetailInfo();
			// Each listed code sets one flag to 1; for example, type 5 sets istransfer and also
			// copies touserid. A code outside 1 to 5 sends the packet with no action flag.
			switch (type) {
			case 1:
				myApplyWorkDetailInfo.setIscommand(1);
				break;
			case 2:
				myApplyWorkDetailInfo.setIsrevoke(1);
				break;
			case 3:
				myApplyWorkDetailInfo.setIsagree(1);
				break;
			case 4:
				myApplyWorkDetailInfo.setIsreject(1);
				break;
			case 5:
				myApplyWorkDetailInfo.setIstransfer(1);
				myApplyWorkDetailInfo.setTouserid(touserid);
				break;
			}
			myApplyWorkDetailInfo.setWorkid(workid);
			myApplyWorkDetailInfo.setDescribe(describe);
			myApplyWorkDetailInfo.setAttachment(attachmentIds);
			packet.addItem(myApplyWorkDetailInfo);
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
			
			// A timeout leaves response null, so it is reported as a failure in the same way as an
			// error reply.
			if (response != null
					&& response.getType() != IQ.IqType.ERROR) {
				res=(ReviewMainIconPacket) response;
			} else {
				return null;
			}
		
		}
		
		// res is also null when disconnected, and onPostExecute reports that with the same failure
		// message.
		return res;
	}
	
	@Override
	protected void onPostExecute(ReviewMainIconPacket reviewMainIconPacket) {
		super.onPostExecute(reviewMainIconPacket);
		if(null!=reviewMainIconPacket){
		String msg=	reviewMainIconPacket.getMessage();
		// Success delivers the server's message string rather than the packet itself.
		resSouceData.SuccessResSource(msg);
		}else{
			resSouceData.FiledResSource("网络连接失败");
		}
		
	}

}
