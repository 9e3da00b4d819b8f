/*
 * Sends one organization IQ on a background thread for three uses: creating an organization,
 * joining a department, or verifying a keyword. The parsed reply goes to OnCreateOrgListener on
 * the UI thread. Each execute method builds a Task whose constructor fills only the fields for
 * that use, and doInBackground copies every field into a CreateOrgPacket, so unset ones go out as
 * null or zero. usefor and industryId are read from the outer object when the task runs, so their
 * setters should be called before execute.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CreateOrgPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CreateOrJoinOrgTask {

	private OnCreateOrgListener onCreateOrgListener;
	private Context context;
	private Task task;
	/**
	 * Cleared by executeVerify and never set back by the code shown here. Later create or join
	 * calls on the same instance therefore also run without a dialog.
	 */
	private boolean isShowDialog = true;
	private int industryId;

	public CreateOrJoinOrgTask(Context context, OnCreateOrgListener listener) {
		this.context = context;
		this.onCreateOrgListener = listener;
	}

	public void executeCreate(String companyName, String smallName, String code) {
		task = new Task(companyName, smallName, code);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void executeJoin(String departId, int rootId) {
		task = new Task(departId, rootId);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void executeVerify(String keyword) {
		isShowDialog = false;
		task = new Task(keyword);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}

	public interface OnCreateOrgListener {
		void onCreateOrJoinOrgComplete(CreateOrgPacket packet);
	}

	class Task extends AsyncTask<Void, Void, CreateOrgPacket> {

		private PacketCollector collector = null;
		private CProgressDialog dialog;
		private String keyword;
		private String companyName;
		private String smallName;
		private String code;
		private String departId;
		private int rootId;

		public Task(String keyword) {
			this.keyword = keyword;
		}

		public Task(String departId, int rootId) {
			this.departId = departId;
			this.rootId = rootId;

		}

		public Task(String company, String smallName, String code) {
			this.companyName = company;
			this.smallName = smallName;
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			if (isShowDialog) {
				dialog = new CProgressDialog(context);
				dialog.show();
			}

			super.onPreExecute();
		}

		@Override
		protected CreateOrgPacket doInBackground(Void... params) {
			CreateOrgPacket packet = null;

			XmppManager xmppManager = XmppManager.getInstance();
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				return packet;
			}
			XMPPConnection connection = xmppManager.getConnection();
			IQ iq = null;
			collector = null;

			CreateOrgPacket createOrgPacket = new CreateOrgPacket();
			createOrgPacket.setCompanyName(companyName);
			createOrgPacket.setSmallName(smallName);
			createOrgPacket.setDepartId(departId);
			createOrgPacket.setCode(code);
			createOrgPacket.setUsefor(usefor);
			// The industry id is sent only when usefor is 0.
			if (usefor == 0) {
				createOrgPacket.industry = industryId;
			}
			// A rootId of 0, as left by the create and verify constructors, means no root id is
			// sent.
			if (rootId != 0) {
				createOrgPacket.setRootId("" + rootId);
			}
			createOrgPacket.setKeyword(keyword);
			// Only the verify constructor sets keyword, which makes the request a GET; create and
			// join send a SET.
			if (keyword != null) {
				createOrgPacket.setType(IQ.IqType.GET);
			} else {
				createOrgPacket.setType(IQ.IqType.SET);
			}

			try {
				collector = connection.createPacketCollector(new PacketIDFilter(createOrgPacket.getPacketID()));
				connection.sendPacket(createOrgPacket);

				// Waits three times the default Smack reply timeout.
				iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 3);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}

			// Error replies, timeouts and send failures all yield null, so the listener receives
			// the same value in each of these cases.
			if (iq != null && iq.getType() != IQ.IqType.ERROR) {

				packet = (CreateOrgPacket) iq;

			}

			return packet;
		}

		@Override
		protected void onPostExecute(CreateOrgPacket result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (onCreateOrgListener != null) {
				onCreateOrgListener.onCreateOrJoinOrgComplete(result);
			}
		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

	}

	public void setIndustryId(int industryId) {
		this.industryId = industryId;
	}

	private int usefor;

	public void setUseFor(int usefor) {
		this.usefor = usefor;
	}
}
