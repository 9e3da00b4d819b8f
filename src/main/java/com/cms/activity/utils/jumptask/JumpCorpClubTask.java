/*
 * Opens the detail screen for one community subject, identified by its id. The task only acts for
 * module types 23, 29 and 35. For those it requests the subject detail over XMPP, passing the
 * module type and isdetail set to 1. It keeps the first converted subject that has a positive id.
 * On success the UI thread opens the detail activity with that subject, the asking user id, the
 * module id, and a reply tab position. The caller can set the tab position before the task runs.
 */
package com.cms.activity.utils.jumptask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.listener.SubjectPacketListener;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.model.RestypeInfo;
import com.cms.xmpp.packet.model.SubjectInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class JumpCorpClubTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private int iUserId;
	private long dataId;
	private int moduleTypeId;
	private CProgressDialog dialog;
	private final int pageSize = 10;
	private int page = 1;
	private PacketCollector collector;
	private ArrayList<RestypeInfo> restypeInfoList;
	private SubjectInfoImpl subjectInfoImpl;
	/**
	 * This is the reply tab to select in the detail screen. It is 0 unless
	 * setDefaultSelectPosition is called. It is only read in onPostExecute, so it must be set
	 * before the task finishes.
	 */
	private int defaultSelectPosition;

	public JumpCorpClubTask(Context context, int moduleTypeId, int dataId) {
		this.context = context;
		this.iUserId = XmppManager.getInstance().getUserId();
		this.moduleTypeId = moduleTypeId;
		this.dataId = dataId;
	}

	@Override
	protected void onCancelled() {
		// A reply wait may still be in progress, so the collector is cancelled to stop it.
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

	public void setDefaultSelectPosition(int defaultSelectPosition) {
		this.defaultSelectPosition = defaultSelectPosition;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog != null) {
			dialog.dismiss();
		}

		if (!result) {
			Toast.makeText(context, "加载数据失败，请重试。", Toast.LENGTH_SHORT).show();
		} else {
			// This repeats the check in doInBackground, so true results only come from these three
			// module types.
			if (moduleTypeId == 23 || moduleTypeId == 29 || moduleTypeId == 35) {
				Intent intent = new Intent();
				intent.putExtra("tipCount", 1);
				// The current user id, read once in the constructor, is sent under the key the
				// subject list fragment defines.
				intent.putExtra(SubjectListFragment.ASK_USERID_KEY, iUserId);
				intent.putExtra("subjectInfoImpl", subjectInfoImpl);
				intent.putExtra("moduleid", moduleTypeId);
				intent.setClass(context, SubjectDetailActivity.class);
				// For example, setDefaultSelectPosition(1) before execute makes the detail screen
				// open on tab index 1.
				intent.putExtra("SELECT_REPLYTAB", defaultSelectPosition);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Any other module type returns false and shows the failure toast.
		if (moduleTypeId == 23 || moduleTypeId == 29 || moduleTypeId == 35) {
			List<SubjectInfoImpl> res = getYanTaoShangTanInfoImpl();
			if (res.size() > 0) {
				subjectInfoImpl = res.get(0);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the converted subjects for dataId, or an empty list when there is no authenticated
	 * connection, the reply times out or is an error, the reply has no items, or an exception is
	 * thrown.
	 */
	private List<SubjectInfoImpl> getYanTaoShangTanInfoImpl() {
		XmppManager xm = XmppManager.getInstance();
		XmppManager.XmppParams xp = new XmppManager.XmppParams();
		xm.xmppPreExecute(xp);
		List<SubjectInfoImpl> requestInfos = new ArrayList<SubjectInfoImpl>();
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			// The module type goes into the packet, so the same id is resolved within the module
			// that was requested.
			SubjectPacket packet = new SubjectPacket(moduleTypeId);
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			SubjectsInfo requests = new SubjectsInfo();
			requests.setId(dataId);
			// Setting isdetail to 1 asks for the subject's detail rather than a list entry.
			requests.setIsdetail(1);
			packet.addItem(requests);
			try {
				conn.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (null != response && response.getType() != IQ.IqType.ERROR) {
					packet = (SubjectPacket) response;
					if (packet.getItemCount() > 0) {
						requests = packet.getItems().get(0);
						SubjectPacketListener packetListener = new SubjectPacketListener();
						for (SubjectInfo entry : requests.getRequests()) {
							// Entries with an id of 0 or below are dropped. If all entries are
							// dropped, the empty list leads to a false result.
							if (entry.getId() > 0) {
								requestInfos.add(packetListener.convertTo(entry));
							}
						}
						return requestInfos;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The collector is cancelled on every path, including the early return inside try.
				if (collector != null) {
					collector.cancel();
				}
			}
		}
		return requestInfos;
	}

}
