/*
 * Loads customer spaces together with their users over XMPP on a background thread and reports
 * both to a TaskCallBackListener. setQueryParams must supply the criteria before execute.
 * doInBackground sends them on a RosterPacket, maps each returned user to a PersonInfo with the
 * role and main flag for the queried department, then merges online status from a second request.
 * onPostExecute delivers the results in a fixed order, while cancellation yields onCancel instead.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.adapter.PersonInfo;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;
import com.cms.xmpp.packet.model.RoleInfo;
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;
import com.cms.xmpp.packet.model.UserSectorInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadSpaceEnterrpisesRosterTask extends
		AsyncTask<Void, Void, Void> {

	private Context context;

	private PacketCollector collector;
	private CorpSpaceEnterrpisesInfo queryParams;
	
	private List<CorpSpaceEnterrpiseInfo> spaceEnterrpises;
	/**
	 * Filled in doInBackground and read in onPostExecute. An AsyncTask instance runs only once, so
	 * the list never carries results over from another run.
	 */
	private List<PersonInfo> mPersons=new ArrayList<PersonInfo>();

	TaskCallBackListener taskCallBackListener;
	public LoadSpaceEnterrpisesRosterTask(Context context,TaskCallBackListener taskCallBackListener) {
		this.context = context;
		this.taskCallBackListener= taskCallBackListener;
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
	}
	
	/**
	 * Must be called before execute, because doInBackground sends this object as the query and
	 * reads its departid for every returned user.
	 */
	public void setQueryParams(CorpSpaceEnterrpisesInfo queryParams) {
		this.queryParams = queryParams;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Callbacks arrive as enterprises, then users, then onFinish. spaceEnterrpises stays null
		// if the reply had no space info, and mPersons is empty when nothing came back.
		if (taskCallBackListener != null) {
			taskCallBackListener.onEnterrpises(spaceEnterrpises);
			taskCallBackListener.onUsers(mPersons);
			taskCallBackListener.onFinish();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after cancellation, so a listener gets
		// either onCancel or the three result callbacks.
		super.onCancelled();
		if (taskCallBackListener != null) {
			taskCallBackListener.onCancel();
		}
	}

	/**
	 * Besides cancelling the task, this cancels the shared collector so it is removed from the
	 * connection.
	 */
	public void cancelRequest() {
		this.cancel(true);

		if (collector != null) {
			collector.cancel();
		}
	}
	@Override
	protected Void doInBackground(Void... params) {

		XmppManager xm = XmppManager.getInstance();
		if (xm.isConnected() && xm.isAuthenticated()) {
			RosterPacket packet = new RosterPacket();
			packet.setType(IQ.IqType.GET);
			//设置查询参数
			packet.isgetspaceanduser = 1;
			// The query flag and the criteria travel on the roster packet itself.
			packet.spaceEnterrpisesInfo = queryParams;
			
			XMPPConnection conn = xm.getConnection();
			collector = conn
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			try {
				conn.sendPacket(packet);
				// Waits for at most the Smack default reply timeout.
				int timeOut = SmackConfiguration.getPacketReplyTimeout();
				IQ response = (IQ) collector
						.nextResult(timeOut);
				
				
				//返回信息处理
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					packet = (RosterPacket) response;
					if (packet.spaceEnterrpisesInfo != null) {
						spaceEnterrpises = packet.spaceEnterrpisesInfo.spaces;
					}
					if (packet.getUsers() != null) {
						for (UserInfo user : packet.getUsers()) {
							
							PersonInfo person = new PersonInfo();

							person.setDepartId(user.departid);
							
							List<UserSectorInfo> sectors=user.getSectors();
							List<RoleInfo> roles=getRoleInfos(packet.getRoles(), sectors,queryParams.departid);//仅加载与查询部门相同的角色
							// Only the first matching role is used. A user with no role in the
							// queried department keeps the PersonInfo defaults.
							if(roles.size()>0){
								RoleInfo role = roles.get(0);
								person.setRoleId(role.roleId);
								person.setRoleName(role.roleName);
								person.setRoleLevel(role.level);
							}
							
							// isMain is true only when one of the user's sectors is the queried
							// department and is marked main. A main sector in another department
							// does not count.
							boolean isMain = false;
							if (sectors != null)
							for (UserSectorInfo sec : sectors) {
								if (sec.getDepartId() ==queryParams.departid && sec.isIsmain()) {
									isMain = true;
									break;
								}
							}
							person.setIsMain(isMain);

							person.setSort(user.getSort());
							person.setUserName(user.getUserName());
							person.setUserId(user.getUserId());
							person.setTelephone(user.getTelephone());
							person.setMobile(user.getMobile());
							person.setAvator(user.getAvatar());
							person.setPinYin(user.getPinYin());
							person.setEmail(user.getEmail());
							person.setSex(user.getSex());
							person.mobilePhoneIsPublic=""+user.mobilephoneispublic;
							person.rowid=user.rowid;
							
							mPersons.add(person);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}
			// Online status is fetched after the roster even when the roster request failed. It
			// runs before onPostExecute, so callers see persons already updated.
			loadOnlineFromRemote(conn);

		}

		return null;
	}



	/** 在线状态 **/
	void loadOnlineFromRemote(XMPPConnection connection) {
		PacketCollector collector = null;
		OnlinePacket onlinePacket = new OnlinePacket();
		collector = connection.createPacketCollector(new PacketIDFilter(
				onlinePacket.getPacketID()));

		try {
			connection.sendPacket(onlinePacket);
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			if (response != null && mPersons != null) {
				OnlinePacket orp = (OnlinePacket) response;
				for (UserOnlineInfo online : orp.getItems()) {
					for (PersonInfo person : mPersons) {
						if (online.getUserId() == person.getUserId()) {
							person.setOnline(online.getStatus());
							person.setClient(online.getClient());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null)
				collector.cancel();
		}
	}
	
	/**
	 * With more than one sector, only main sectors contribute a role. A single sector contributes
	 * its role whether it is main or not.
	 */
	private List<RoleInfo> getRoleInfos(List<RoleInfo> roles,
			List<UserSectorInfo> sectors) {

		List<RoleInfo> troles = new ArrayList<RoleInfo>();
		if (sectors != null) {
			for (UserSectorInfo sec : sectors) {

				if (sectors.size() > 1 && !sec.isIsmain()) {
					continue;
				}

				RoleInfo info = getRole(roles, sec.getRoleId());
				if (info != null) {
					troles.add(info);
				}
			}
		}
		return troles;

	}
	
	/**
	 * With more than one sector, only sectors in departid contribute. Sectors (dept 5, role 2) and
	 * (dept 7, role 3) with departid 7 give [role 3], while a single sector gives its role
	 * whatever its department. Role ids absent from roles are dropped.
	 */
	private List<RoleInfo> getRoleInfos(List<RoleInfo> roles,
			List<UserSectorInfo> sectors,int departid) {

		List<RoleInfo> troles = new ArrayList<RoleInfo>();
		if (sectors != null) {
			for (UserSectorInfo sec : sectors) {

				if (sectors.size() > 1 &&sec.getDepartId() !=departid) {
					continue;
				}

				RoleInfo info = getRole(roles, sec.getRoleId());
				if (info != null) {
					troles.add(info);
				}
			}
		}
		return troles;

	}
	
	/**
	 * Returns the first role with that id, or null if none matches. roles must be non-null.
	 */
	private RoleInfo getRole(List<RoleInfo> roles, int roleId) {

		for (RoleInfo info : roles) {
			if (info.roleId == roleId)
				return info;
		}
		return null;
	}
	

	public interface TaskCallBackListener {

		public void onCancel();

		public void onFinish();

		public void onUsers(List<PersonInfo> persons);

		public void onEnterrpises(List<CorpSpaceEnterrpiseInfo> enterrpiseInfos);

	}
}
