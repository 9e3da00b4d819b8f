package com.cms.activity.utils.tagstask;

import android.os.AsyncTask;

import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ICustomTagProvider;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CustomTagPacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 加载标签任务的基类
 */
public abstract class BaseCustomTagTask extends AsyncTask<String, Void, String> 
{ 
	/**
	 * Subclasses append to this list, while the base doInBackground replaces it with the database
	 * result. The listener receives this same list object.
	 */
	protected List<CustomTagInfoImpl> tagInfos = new ArrayList<CustomTagInfoImpl>();
	protected OnCustomTagLoadListener onCustomTagLoadListener;
	protected PacketCollector collector;
	
	public OnCustomTagLoadListener getOnCustomTagLoadListener() {
		return onCustomTagLoadListener;
	}

	public void setOnCustomTagLoadListener(OnCustomTagLoadListener onCustomTagLoadListener) {
		this.onCustomTagLoadListener = onCustomTagLoadListener;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		if (onCustomTagLoadListener != null) {
			// Called even when the list is empty. It is not called after cancellation, because
			// onPostExecute does not run then.
			onCustomTagLoadListener.onCustomTagLoad(tagInfos);
		}
		super.onPostExecute(result);
	}

	public List<CustomTagInfoImpl> getTagInfos(){
		return tagInfos;
	}
	
	public interface OnCustomTagLoadListener{
		public void onCustomTagLoad(List<CustomTagInfoImpl> tagInfos);
	}
	
	@Override
	public void onCancelled() 
	{
		// Releases the collector if the task is cancelled while waiting for the reply.
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) 
	{
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if (xm.isAuthenticated() && xm.isConnected()) 
		{
			XMPPConnection conn = xm.getConnection();
			CustomTagPacket packet = new CustomTagPacket();
			IQ iqResponse = new CustomTagPacket();
			// Created before the type is set and the packet is sent; only the packet id matters
			// for the filter.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			packet.setType(IQ.IqType.GET);
			try {
				conn.sendPacket(packet);
				iqResponse = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		
		// 读取本地数据库中的标签
		ICustomTagProvider tagProvider = DBHelper.getInstance().getProvider(ICustomTagProvider.class);
		DbResult<CustomTagInfoImpl> dbResult = tagProvider.getAllCustomTag();
		// Replaces the list outright, dropping anything added earlier.
		tagInfos = dbResult.getList();
		return null;
	}

	/**
	 * Subclasses call this from their own doInBackground and fill tagInfos.
	 */
	public abstract void loadRemoteTags();
}
