/*
 * Saves edits to a society on the server over XMPP and, on success, writes the same fields into
 * the local society detail table, reporting one of three result codes to a listener. When
 * setSocietyOldName was called and the name changed, doInBackground first asks the server whether
 * the new name exists and stops with CREATE_RESULT_NAME_EXIST if it does. Otherwise it sends an
 * edit request and returns CREATE_RESULT_SUCCESS or CREATE_RESULT_FAIL. A progress dialog stays up
 * from onPreExecute to onPostExecute.
 */
package com.cms.activity.utils.societytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ISocietyDetaiProvider;
import com.cms.db.provider.SocietyDetailProviderImpl;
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

public class SocietyModifyTask extends
		AsyncTask<SocietyInfo, Void, Integer> {
	
	private CProgressDialog dialog;
	/**
	 * Holds the collector of the request in flight so onCancelled can stop it; both requests
	 * overwrite it, one after the other on the background thread.
	 */
	private PacketCollector collector = null;
	/**
	 * Must be set before execute for the duplicate-name check to run; left null, the name is never
	 * checked.
	 */
	private String societyOldName;
	
	/**
	 * These values match loadRemoteData, which returns the literal 0 on success and 1 otherwise.
	 */
	public final static int CREATE_RESULT_SUCCESS = 0;
	public final static int CREATE_RESULT_FAIL = 1;
	public final static int CREATE_RESULT_NAME_EXIST = 2;
	
	private Context context;
	
	private OnModifyCompleteListener onModifyCompleteListener;
	
	public SocietyModifyTask(Context context,OnModifyCompleteListener onModifyCompleteListener) {
		super();
		this.context = context;
		this.onModifyCompleteListener = onModifyCompleteListener;
	}
	
	/**
	 * Runs on the shared thread pool instead of AsyncTask's default executor; doInBackground uses
	 * only this one SocietyInfo.
	 */
	public void execute(SocietyInfo sociatyInfo){
			executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, sociatyInfo);
	}


	public void setSocietyOldName(String societyOldName) {
		this.societyOldName = societyOldName;
	}


	@Override
	protected void onPreExecute() {
		dialog = new CProgressDialog(context);
		dialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected Integer doInBackground(SocietyInfo... params) {
		
		if(params ==null || params.length == 0){
			return  CREATE_RESULT_FAIL;
		}
		
		// For example, old name "A" and new name "A" skip the check, while "A" to "B" queries the
		// server first; equals makes the comparison case-sensitive.
		if(societyOldName != null && !societyOldName.equals(params[0].getSocietyname())){
			boolean isNameExist = isNameExist(params[0].getSocietyname());
			if(isNameExist){
				return CREATE_RESULT_NAME_EXIST;
			}
		}
		
		return loadRemoteData(params[0]);
	}
	
	/**
	 * Returns true when the reply's first item has ischong or isexists equal to 1; being offline,
	 * a timeout, an error reply or an empty item list all give false, and the edit then goes
	 * ahead.
	 */
	private boolean isNameExist(String societyname){
		boolean isExist = false;
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		if(xmppManager.isConnected() && xmppManager.isAuthenticated()){
			XMPPConnection connection = xmppManager.getConnection();
			collector = null;
			SocietyPacket cPacket = new SocietyPacket();
			//将需要的参数放入数据包对象
			SocietiesInfo societiesInfo = new SocietiesInfo();
			societiesInfo.setIschong(1);
			societiesInfo.setSocietyname(societyname);
			cPacket.addItem(societiesInfo);
			try {
				// Create a packet filter to listen for new messages 
				// from the server. We use the filter to match the packet ID of the 
				// response packet.	
				collector = connection.createPacketCollector(
						new PacketIDFilter(cPacket.getPacketID()));
				// The collector is registered just above, before sending, so the reply cannot
				// arrive unobserved.
				connection.sendPacket(cPacket);
				IQ result = (IQ) collector.nextResult(
						SmackConfiguration.getPacketReplyTimeout());
			
					if (result != null && result.getType() != IQ.IqType.ERROR) {
						SocietyPacket userPacket = (SocietyPacket) result;
						// Guards against a reply with no items before reading the first one.
						SocietiesInfo tempSocietisInfo  = userPacket.getItems().isEmpty()?null:userPacket.getItems().get(0);
						if(tempSocietisInfo!=null && (tempSocietisInfo.getIschong() == 1 || tempSocietisInfo.getIsexists()==1)){
							isExist = true;
						}
					}
				
			}
			finally{
				if(collector!=null){
					collector.cancel();
				}
			}
		}
		
		return isExist;
	}
	
	private int loadRemoteData(SocietyInfo societyObj){
		
		// Starts as CREATE_RESULT_FAIL, so being offline, a timeout or an error reply all return
		// failure.
		int exeResult = 1;
		XmppManager xmppManager = XmppManager.getInstance();
		xmppManager.xmppPreExecute(new XmppManager.XmppParams());
		if(xmppManager.isConnected() && xmppManager.isAuthenticated()){
			XMPPConnection connection = xmppManager.getConnection();
			SocietyPacket cSocietyPacket = new SocietyPacket();
			cSocietyPacket.setType(IQ.IqType.SET);
			//将需要的参数放入数据包对象
			SocietiesInfo societiesItems = new SocietiesInfo();
			societiesItems.setIsedit(1);
			// The edited society goes into a one-element list because the item carries a list of
			// societies.
			ArrayList<SocietyInfo> tempList = new ArrayList<SocietyInfo>();
			tempList.add(societyObj);
			societiesItems.setSocieties(tempList);
			cSocietyPacket.addItem(societiesItems);
			try {
				// Create a packet filter to listen for new messages 
				// from the server. We use the filter to match the packet ID of the 
				// response packet.	
				collector = connection.createPacketCollector(
						new PacketIDFilter(cSocietyPacket.getPacketID()));
				connection.sendPacket(cSocietyPacket);
				IQ result = (IQ) collector.nextResult(
						SmackConfiguration.getPacketReplyTimeout());
							
				if (result != null && result.getType() != IQ.IqType.ERROR) {
					//更新社团的基本信息
					SocietyDetailProviderImpl sdProviderImpl = (SocietyDetailProviderImpl)DBHelper.getInstance().getProvider(ISocietyDetaiProvider.class);
					sdProviderImpl.updateSociety(societyObj.getSocietyname(),
							societyObj.getTypeid(),
							societyObj.getMaster(),
							societyObj.getDisabled(),
							societyObj.getDescription(),
							societyObj.getSocietyid());
					
					exeResult = 0;
				}
			}
			finally{
				if(collector!=null){
					collector.cancel();
				}
			}
		}
		
		return exeResult;
	}
	
	@Override
	protected void onCancelled() {
		if(collector!=null){
			collector.cancel();
		}
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(Integer result) {
		// The dialog was created in onPreExecute, which always runs before this.
		dialog.dismiss();
		if(onModifyCompleteListener!=null){
			// result is one of the three CREATE_RESULT codes.
			onModifyCompleteListener.onMofiyComplete(result);
		}
	}
	
	public interface OnModifyCompleteListener{
		
		public void onMofiyComplete(Integer result);
		
	}

}
