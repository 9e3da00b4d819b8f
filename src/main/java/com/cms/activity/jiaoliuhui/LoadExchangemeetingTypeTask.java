/*
 * Fetches the list of exchange meeting types over XMPP in the background and stores it as an
 * id-to-name map through SharedPreferencesUtils on the UI thread. doInBackground prepares the
 * shared XmppManager and sends a request packet carrying an empty ExchangemeetingTypesInfo. It
 * then waits for the reply whose packet ID matches. onPostExecute saves only a non-null result,
 * and the collector field is shared so that onCancelled can stop a pending wait.
 */
package com.cms.activity.jiaoliuhui;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangemeetingTypePacket;
import com.cms.xmpp.packet.model.ExchangemeetingTypeInfo;
import com.cms.xmpp.packet.model.ExchangemeetingTypesInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadExchangemeetingTypeTask extends AsyncTask<String, Void, ExchangemeetingTypesInfo> {

	public int  isShangTan;
	PacketCollector collector=null;
	Context context;
	public LoadExchangemeetingTypeTask(Context  context)
	{
		this.context=context;
	}
	@Override
	protected void onPostExecute(ExchangemeetingTypesInfo result) {
		if(result != null) {
			
			SharedPreferencesUtils sp=SharedPreferencesUtils.getInstance(context);
			// LinkedHashMap keeps the types in the order the server returned them; a duplicate
			// type id keeps its first position but takes the later name.
			HashMap<Integer, String> type_map=new LinkedHashMap<Integer, String>();
			for(ExchangemeetingTypeInfo type:result.getRestypeInfo())
			{
				
				type_map.put(type.getTypeid(), type.getTypename());
			}
			
			// Reached only when the background step returned at least one type; on null this code
			// leaves any earlier stored map untouched.
			sp.saveDownloadInfo(type_map);
 
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onCancelled() {
		// Cancelling releases the wait started in doInBackground; the field can still be null if
		// cancellation comes before the collector is created.
		if(collector!=null)
		{
			collector.cancel();
		}
		super.onCancelled();
	}
	@Override
	protected ExchangemeetingTypesInfo doInBackground(String... params) {
		 XmppManager xmppManager = XmppManager.getInstance();
		 // If the manager is not both connected and authenticated after this call, nothing is sent
		 // and the task returns null.
		 xmppManager.xmppPreExecute(new XmppManager.XmppParams());

	        if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
	            XMPPConnection connection = xmppManager.getConnection();
	            IQ response = null;

	            ExchangemeetingTypePacket requestPacket = new ExchangemeetingTypePacket();
	            ExchangemeetingTypesInfo subjectTypesInfo = new ExchangemeetingTypesInfo();
	            requestPacket.addItem(subjectTypesInfo);

	            try {
	            	// The collector is registered before sendPacket so that a fast reply carrying
	            	// the same packet ID is not missed.
	            	collector =connection.createPacketCollector(new PacketIDFilter(
	                        requestPacket.getPacketID()));

	                connection.sendPacket(requestPacket);

	                // Blocks up to Smack's reply timeout; a timeout leaves response null, and any
	                // exception is printed and also leaves it null.
	                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                if (collector != null) {
	                    // Cancelling in finally removes the collector from the connection whether
	                    // the wait succeeded, timed out or threw.
	                    collector.cancel();
	                }
	            }

	            // Only a non-error IQ is cast to the packet type and only its first item is used;
	            // a reply with no items or an empty type list returns null, so nothing is saved.
	            if (response != null && response.getType() != IQ.IqType.ERROR) {
	                ExchangemeetingTypePacket userPacket = (ExchangemeetingTypePacket) response;
	                if (userPacket.getItemCount() > 0) {
	                	 ExchangemeetingTypesInfo subjectTypesInfo1 = userPacket.getItems().get(0);
	                   if(subjectTypesInfo1.getRestypeInfo().size()>0)
	                   {
	                	   return subjectTypesInfo1;
	                   }
	                }
	            }
	        }

	        return null;
	 
	}
   
}
