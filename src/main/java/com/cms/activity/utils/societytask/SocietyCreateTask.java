/*
 * Creates a society in two XMPP round trips on one AsyncTask and reports one of three int codes.
 * doInBackground first asks whether the name is taken, using a query flagged ischong 1 that
 * carries the name. If the reply says the name is taken, it returns CREATE_RESULT_NAME_EXIST
 * without creating anything. Otherwise it sends a SET request flagged isadd 1 that wraps the
 * society in a one-element list, and it maps the reply to success or failure. Both requests use
 * the collector field in turn, so onCancelled can stop whichever one is waiting.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyPacket;
import com.cms.xmpp.packet.model.SocietiesInfo;
import com.cms.xmpp.packet.model.SocietyInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 社团创建
 */
public class SocietyCreateTask extends AsyncTask<SocietyInfo,Void,Integer> {
	/**
	 * Codes passed to the listener: 0 means created, 1 means failed or no input, 2 means the name
	 * is already in use.
	 */
	public static final int CREATE_RESULT_SUCCESS=0;
	public static final int CREATE_RESULT_FAIL=1;
	public static final int CREATE_RESULT_NAME_EXIST=2;
	private CProgressDialog dialog;
	private Context context;

	private OnCreateCompleteListener onCreateCompleteListener;

	private PacketCollector collector=null;

	/**
	 * 社团创建
	 */
	public SocietyCreateTask(Context context,OnCreateCompleteListener onJoinCompleteListener){
		this.context=context;
		this.onCreateCompleteListener=onJoinCompleteListener;
	}

	/**
	 * 创建社团
	 * @param society
	 */
	public void execute(SocietyInfo society) {
		executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, society);
	}
	
	@Override
	protected void onPreExecute() {
		dialog=new CProgressDialog(context);
		dialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected void onCancelled() {
		if(collector!=null){
			collector.cancel();
		}
		super.onCancelled();
	}

	/**
	 * 后台任务：创建社团
	 */
	@Override
	protected Integer doInBackground(SocietyInfo... params) {
		if (params == null || params.length == 0) {
			return CREATE_RESULT_FAIL;
		} else {
			// The name check comes first. Any failure inside it reads as "not taken", so a lost
			// connection or a timeout still leads on to the create request, which then fails on
			// its own.
			if(isNameExist(params[0].getSocietyname())){
				return CREATE_RESULT_NAME_EXIST;
			}else{
				return loadRemoteData(params[0]);
			}
		}
	}

	/**
	 * 检测社团名称是否存在（result：true存在）
	 * @param societyname
	 * @return true存在
	 */
	private boolean isNameExist(String societyname) {
		boolean result=false;
		IQ result1 = null;
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection con = xmppManager.getConnection();
			SocietyPacket societyPacket = new SocietyPacket();
			SocietiesInfo onecocinfo = new SocietiesInfo();
			onecocinfo.setIschong(1);
			onecocinfo.setSocietyname(societyname);
			societyPacket.addItem(onecocinfo);
			try {
				collector = con.createPacketCollector(new PacketIDFilter(societyPacket.getPacketID()));
				con.sendPacket(societyPacket);
				result1 = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
				if (collector != null) collector.cancel();
			}
			if (result1 == null) {
				result=false;
			} else if (result1.getType() == IQ.IqType.ERROR) {
				result=false;
			} else {
				SocietyPacket resultPacket = (SocietyPacket) result1;
				SocietiesInfo tempSocietisInfo=resultPacket.getItems().isEmpty()?null:resultPacket.getItems().get(0);
				// Either flag set to 1 marks the name as taken. For example, a first item with
				// isexists 1 and ischong 0 gives true, and the task returns 2. An empty item list
				// leaves the result false.
				if(tempSocietisInfo!=null&&(tempSocietisInfo.getIschong()==1||tempSocietisInfo.getIsexists()==1)){
					result=true;
				}
			}
		}
		return result;
	}
	
	// 加载网络数据
	private int loadRemoteData(SocietyInfo societyInfo) {
		IQ result = null;
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
			XMPPConnection con = xmppManager.getConnection();
			// This assigns the field, so onCancelled can cancel the collector of the
			// create request.
			collector = null;
			SocietyPacket societyPacket = new SocietyPacket();
			societyPacket.setType(IQ.IqType.SET);
			SocietiesInfo societies = new SocietiesInfo();
			societies.setIsadd(1);
			ArrayList<SocietyInfo> tempList=new ArrayList<SocietyInfo>();
			tempList.add(societyInfo);
			societies.setSocieties(tempList);
			societyPacket.addItem(societies);
			try {
				collector = con.createPacketCollector(new PacketIDFilter(
						societyPacket.getPacketID()));
				con.sendPacket(societyPacket);
				result = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} finally {
				if (collector != null)
					collector.cancel(); // 停止请求results（是否成功的结果）
			}
			// A missing reply (timeout) or an ERROR reply both map to 1; any other reply maps to 0
			// without its body being read.
			if(result == null){
        		return CREATE_RESULT_FAIL;
        	}else if(result.getType()==IQ.IqType.ERROR){
        		return CREATE_RESULT_FAIL;
        	}else{
        		return CREATE_RESULT_SUCCESS;
        	}
		}else{
			return CREATE_RESULT_FAIL;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		dialog.dismiss();
		if(onCreateCompleteListener!=null){
			onCreateCompleteListener.onCreateComplete(result);
		}
	}

	public interface OnCreateCompleteListener{
		public void onCreateComplete(Integer result);
	}

}
