/*
 * Loads the full details of one assembly in the background and reports them, with a flag telling
 * whether the given user takes no part in it. getRemoteRequestInfo sends a detail, an alert-user
 * and a tag query in turn, waits for each reply, then reads the matching rows from local providers
 * onto the record found by id. Along the way it fetches attachments and picks the highest-ranked
 * user. mCollector holds the latest reply collector so onCancelled can stop it.
 */
package com.cms.activity.utils.assemblyTask;

import android.os.AsyncTask;

import com.cms.attachment.LoadAttachments;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.IRequestTagProvider;
import com.cms.db.IRequestUserProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.AssemblyInfoImpl;
import com.cms.db.model.AssemblyUserInfoImpl;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestTagInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.provider.AssemblyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestAlertUserPacket;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.RequestTagPacket;
import com.cms.xmpp.packet.model.RequestAlertUsersInfo;
import com.cms.xmpp.packet.model.RequestTagsInfo;
import com.cms.xmpp.packet.model.RequestsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadAssemblyDetailTask extends AsyncTask<Void, Void, AssemblyInfoImpl> {
	private AssemblyInfoImpl requestInfoImpl;
	private int iUserId;
	private PacketCollector mCollector;
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute; true when the
	 * user is neither an alert user nor in the user map, including when nothing was loaded.
	 */
	private boolean isFinishActivity = false;
	private LoadAssemblyDetailListener loadAssemblyDetailListener;

	public LoadAssemblyDetailTask(AssemblyInfoImpl requestInfoImpl, int iUserId, LoadAssemblyDetailListener loadRequestDetailListener) {
		this.requestInfoImpl = requestInfoImpl;
		this.iUserId = iUserId;
		this.loadAssemblyDetailListener = loadRequestDetailListener;
	}

	public void startTask() {
		this.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onCancelled() {
		// Stops whichever collector was assigned last by the background thread.
		if (mCollector != null) {
			mCollector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(AssemblyInfoImpl result) {
		if (loadAssemblyDetailListener != null) {
			loadAssemblyDetailListener.onLoadRequestDetailFinish(result, isFinishActivity);
		}
		super.onPostExecute(result);
	}

	@Override
	protected AssemblyInfoImpl doInBackground(Void... params) {
		AssemblyInfoImpl requestInfo = getRemoteRequestInfo();
		// A null record gives false here, so a skipped or failed load yields isFinishActivity
		// true.
		isFinishActivity = !judgeSelfInTask(requestInfo, iUserId);
		return requestInfo;
	}

	public AssemblyInfoImpl getRemoteRequestInfo() {
		AssemblyInfoImpl requestInfo = null;
		XmppManager xm = XmppManager.getInstance();
		xm.xmppPreExecute(new XmppManager.XmppParams());
		// Without an authenticated, connected session no query is sent and null is returned.
		if (xm.isAuthenticated() && xm.isConnected()) {
			XMPPConnection conn = xm.getConnection();
			RequestPacket packet = new RequestPacket();
			// The collector is registered before sending, so a reply carrying this packet id
			// cannot arrive unseen.
			mCollector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			RequestsInfo requests = new RequestsInfo();
			requests.setId(requestInfoImpl.getId());
			requests.setIsdetail(1);
			packet.addItem(requests);
			try {
				conn.sendPacket(packet);
				// Waits at most the Smack reply timeout; the reply itself is not used, and a
				// timeout or an exception does not stop the local reads below.
				IQ iq = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}
			AssemblyProviderImpl requestProvider = new AssemblyProviderImpl();
			// The returned record comes from the local provider by id, not from the reply; it may
			// be null, which the later setters check for.
			requestInfo = requestProvider.getRequestById(requestInfoImpl.getId());

			LoadAttachments.loadRemoteAtts(mCollector, conn, requestInfoImpl.getMediaStr(), (int) requestInfoImpl.getId());

			RequestAlertUserPacket alertPacket = new RequestAlertUserPacket();
			alertPacket.setType(IQ.IqType.GET);
			RequestAlertUsersInfo alertUser = new RequestAlertUsersInfo();
			alertUser.setRequestId(requestInfoImpl.getId());
			alertPacket.addItem(alertUser);
			// Each query gets a new collector in the same field, so onCancelled reaches the latest
			// one assigned here.
			mCollector = conn.createPacketCollector(new PacketIDFilter(alertPacket.getPacketID()));
			try {
				conn.sendPacket(alertPacket);
				mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}
			IRequestAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(IRequestAlertUserProvider.class);
			List<RequestAlertUserInfoImpl> talertUsers = alertProvider.getRequestAlertUsersAndUserName(requestInfoImpl.getId());
			if (requestInfo != null) {
				requestInfo.setAlertUsers(talertUsers);
			}
			IRequestUserProvider requestUserProvider;
			try {
				requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
				IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
				DbResult<RequestUserInfoImpl> users = requestUserProvider.getRequestUsers(requestInfoImpl.getId());
				ArrayList<Integer> userIds = new ArrayList<Integer>();
				// Alert-user and request-user ids are joined without removing duplicates, so a
				// user in both lists appears twice in the array passed to getRolesByUserId.
				for (RequestAlertUserInfoImpl u : talertUsers) {
					userIds.add(u.getUserId());
				}
				for (RequestUserInfoImpl u : users.getList()) {
					userIds.add(u.getUserId());
				}
				Integer[] iUserIds = new Integer[userIds.size()];
				userIds.toArray(iUserIds);
				List<RoleInfoImpl> roles = roleProvider.getRolesByUserId(iUserIds);
				// the smallest level value marks the highest-ranked user
				int height = Integer.MAX_VALUE;
				int muserId = 0;
				// The lowest level wins and ties keep the first role seen: levels 3 (user 7), 1
				// (user 4), 1 (user 9) give user 4. With no roles muserId stays 0.
				for (RoleInfoImpl r : roles) {
					if (r.getLevel() < height) {
						height = r.getLevel();
						muserId = r.getUserId();
					}
				}
				requestInfo.maxHighLevelUserId = muserId;
			} catch (Exception e) {
				e.printStackTrace();
			}
			IRequestTagProvider dbProvider = DBHelper.getInstance().getProvider(IRequestTagProvider.class);
			// Local tags for this request and the connected user are deleted before the GET is
			// sent, so the read after the wait returns only rows stored since then.
			dbProvider.deleteRequestTags(requestInfoImpl.getId(), conn.getUserId());
			RequestTagPacket tagPacket = new RequestTagPacket();
			tagPacket.setType(IQ.IqType.GET);
			mCollector = conn.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));
			RequestTagsInfo tags = new RequestTagsInfo();
			tags.setRequestId(requestInfoImpl.getId());
			tagPacket.addItem(tags);
			try {
				conn.sendPacket(tagPacket);
				IQ iq = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}
			// Tags are read for the same request and user as the delete above, and attached only
			// when a record was found.
			DbResult<RequestTagInfoImpl> tgs = dbProvider.getRequestTags(requestInfoImpl.getId(), conn.getUserId());
			List<RequestTagInfoImpl> ttags = tgs.getList();
			if (requestInfo != null) {
				requestInfo.setTags(ttags);
			}
		}
		return requestInfo;
	}

	/**
	 * Checks alert users first, then each list in the user map, returning true on the first user
	 * id match; a null result, null lists or no match give false. getAlertUsers must return an
	 * ArrayList for the cast to succeed.
	 */
	public static boolean judgeSelfInTask(AssemblyInfoImpl result, int iUserId) {
		if (result != null) {
			ArrayList<RequestAlertUserInfoImpl> alertUserInfoList = (ArrayList<RequestAlertUserInfoImpl>) result.getAlertUsers();
			if (alertUserInfoList != null) {
				int size = alertUserInfoList.size();
				for (int i = 0; i < size; i++) {
					RequestAlertUserInfoImpl alertUserInfo = alertUserInfoList.get(i);
					if (alertUserInfo.getUserId() == iUserId) {
						return true;
					}
				}
			}
			HashMap<Integer, List<AssemblyUserInfoImpl>> userRoleListMap = result.getUsers();
			if (userRoleListMap != null) {
				for (Iterator<List<AssemblyUserInfoImpl>> iterator = userRoleListMap.values().iterator(); iterator.hasNext();) {
					List<AssemblyUserInfoImpl> tempList = iterator.next();
					if (tempList != null) {
						int size = tempList.size();
						for (int i = 0; i < size; i++) {
							if (tempList.get(i).getUserId() == iUserId) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	public interface LoadAssemblyDetailListener {
		void onLoadRequestDetailFinish(AssemblyInfoImpl result, boolean isFinishActivity);
	}
}
