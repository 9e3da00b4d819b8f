/*
 * Runs one paged user lookup over XMPP on a background thread and hands the page to the listener
 * on the UI thread. doInBackground sends a RosterPacket GET and waits on a collector filtered by
 * that packet's id. The collector is kept in a field so that cancelling the task can end the wait.
 */
package com.cms.activity.tasks;

import android.os.AsyncTask;

import com.cms.adapter.PersonInfo;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.UserInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 搜索人员: asks the server for the next page of 10 users matching the keyword after the row
 * userminid, leaving out the signed-in user. The listener gets the page (empty on timeout, error or
 * without a connection).
 */
public class SearchPersonTask extends AsyncTask<Void, Void, ArrayList<PersonInfo>> {

	private String keyword;
	private int userminid;
	private OnSearchPersonFinishListener onSearchPersonFinishListener;
	/**
	 * Set in doInBackground and cancelled by onCancelled or the finally block; it is null until
	 * the request is built.
	 */
	private PacketCollector collector;

	public interface OnSearchPersonFinishListener {
		void onSearchPersonResult(ArrayList<PersonInfo> result);
	}

	public SearchPersonTask(String keyword, int userminid, OnSearchPersonFinishListener onSearchPersonFinishListener) {
		this.keyword = keyword;
		this.userminid = userminid;
		this.onSearchPersonFinishListener = onSearchPersonFinishListener;
	}

	@Override
	protected void onCancelled() {
		// The collector is still null if the task is cancelled before doInBackground reaches it;
		// after a cancel, AsyncTask skips onPostExecute, so the listener is not called.
		if (collector != null) {
			collector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected ArrayList<PersonInfo> doInBackground(Void... params) {
		ArrayList<PersonInfo> persons = new ArrayList<PersonInfo>();
		XmppManager xm = XmppManager.getInstance();
		if (!xm.isAuthenticated()) {
			return persons;
		}
		RosterPacket findPacket = new RosterPacket();
		findPacket.setType(IQ.IqType.GET);
		findPacket.isgetgraduallyuserlist = 1;
		findPacket.userminid = userminid;
		findPacket.usernums = 10;
		findPacket.keyword = keyword;
		XMPPConnection conn = xm.getConnection();
		collector = conn.createPacketCollector(new PacketIDFilter(findPacket.getPacketID()));
		try {
			conn.sendPacket(findPacket);
			// nextResult gives null when no reply with this id arrives within Smack's reply
			// timeout.
			IQ iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (iq == null || iq.getType() == IQ.IqType.ERROR) {
				return persons;
			}
			for (UserInfo ui : ((RosterPacket) iq).getUsers()) {
				// Skipping the signed-in user means a page can hold fewer than 10 people even when
				// more match.
				if (ui.getUserId() == xm.getUserId()) {
					continue;
				}
				PersonInfo info = new PersonInfo();
				info.setRoleName(ui.rolename);
				info.setSort(ui.getSort());
				info.setUserName(ui.getUserName());
				info.setUserId(ui.getUserId());
				info.setTelephone(ui.getTelephone());
				info.setMobile(ui.getMobile());
				info.setAvator(ui.getAvatar());
				info.setPinYin(ui.getPinYin());
				info.setSex(ui.getSex());
				info.mobilePhoneIsPublic = "" + ui.mobilephoneispublic;
				info.rowid = ui.rowid;
				info.setDepartName(ui.departname);
				persons.add(info);
			}
		} catch (Exception e) {
			// An exception part-way through the loop still returns the people added before it.
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection stops routing replies to this collector.
			collector.cancel();
		}
		return persons;
	}

	@Override
	protected void onPostExecute(ArrayList<PersonInfo> result) {
		if (onSearchPersonFinishListener != null) {
			onSearchPersonFinishListener.onSearchPersonResult(result);
		}
	}
}
