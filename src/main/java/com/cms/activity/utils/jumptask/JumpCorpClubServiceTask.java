/*
 * Opens the post list for one corporate service subject, identified by a thread id. The task only
 * acts when moduleTypeId is 27; any other value makes it fail at once. For that module it sends a
 * subject request over XMPP and converts every subject in the first item of the reply through the
 * subject packet listener. The first converted subject is kept in a field. If a subject was found,
 * the UI thread passes it to the posts activity; an empty result shows a failure toast instead.
 */
package com.cms.activity.utils.jumptask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.CorporateServicePostsActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.listener.CorporateServiceSubjectPacketListener;
import com.cms.xmpp.packet.CorporateServiceSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class JumpCorpClubServiceTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private int iUserId;
	private long dataId;
	private int moduleTypeId;
	private CProgressDialog dialog;
	private CorporateServiceSubjectInfoImpl subjectInfoImpl;
	private final int pageSize = 10;
	private int page = 1;
	private PacketCollector collector;

	public JumpCorpClubServiceTask(Context context, int moduleTypeId, int dataId) {
		this.context = context;
		this.iUserId = XmppManager.getInstance().getUserId();
		this.moduleTypeId = moduleTypeId;
		this.dataId = dataId;
	}

	@Override
	protected void onCancelled() {
		// This cancels a request that may still be waiting on its reply, so the background thread
		// stops waiting.
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		dialog = new CProgressDialog(context, collector);
		dialog.setMsg("正在加载数据...");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog != null) {
			dialog.dismiss();
		}

		if (!result) {
			Toast.makeText(context, "加载数据失败，请重试。", Toast.LENGTH_SHORT).show();
		} else {
			// This repeats the module check from doInBackground. For any other module the result
			// is already false, so no other module reaches this branch.
			if(moduleTypeId == 27){
				Intent intent = new Intent();
			    intent.setClass(context, CorporateServicePostsActivity.class);
			    // The subject object itself is put into the intent, so
			    // CorporateServiceSubjectInfoImpl must be an extra type that Intent accepts.
			    intent.putExtra("subjectImpl", subjectInfoImpl);
			    context.startActivity(intent);
			    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Every other module type falls through to return false, so the user sees the failure
		// toast.
		if(moduleTypeId == 27){
			List<CorporateServiceSubjectInfoImpl> res = getYanTaoShangTanInfoImpl();
			// The helper never returns null; it returns an empty list on any failure. Only the
			// first subject is used even when the reply contains several.
			if(res.size()>0){
				subjectInfoImpl = res.get(0);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the subjects for the thread id in dataId, or an empty list when there is no
	 * authenticated connection, the reply times out, the reply is an error, the reply has no
	 * items, or an exception is thrown.
	 */
	private List<CorporateServiceSubjectInfoImpl> getYanTaoShangTanInfoImpl() {
		XmppManager xm = XmppManager.getInstance();
		XmppManager.XmppParams xp = new XmppManager.XmppParams();
		xm.xmppPreExecute(xp);
		List<CorporateServiceSubjectInfoImpl> requestInfos = new ArrayList<CorporateServiceSubjectInfoImpl>();
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			CorporateServiceSubjectPacket packet = new CorporateServiceSubjectPacket();
			ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
			// The long dataId is narrowed back to int. The constructor receives an int, so the
			// value is unchanged.
			subjectsInfo.setThreadid((int)dataId);
			packet.addItem(subjectsInfo);
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			try {
				conn.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// A timeout yields a null response, which is handled the same way as an error
				// reply.
				if (null != response && response.getType() != IQ.IqType.ERROR) {
					packet = (CorporateServiceSubjectPacket) response;
					if (packet.getItemCount() > 0) {
						subjectsInfo = packet.getItems().get(0);
						CorporateServiceSubjectPacketListener packetListener = new CorporateServiceSubjectPacketListener();
						// Each entry is converted without filtering, so the list keeps the order
						// of the server's reply.
						for (ForumSubjectInfo entry : subjectsInfo.getSubjectInfos()) {
							requestInfos.add(packetListener.convertTo(entry));
						}
						return requestInfos;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The collector is cancelled on every exit path, including the early return above,
				// so it does not stay registered on the connection.
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		return requestInfos;
	}
	

}
