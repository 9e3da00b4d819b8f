/*
 * Loads one record over the XMPP connection on a background thread, then opens the detail screen
 * that fits its module type: 16 for a responsive item, 18 for a learning course and 17 for a
 * society. doInBackground hands off to one loader, which fills a single result field
 * (responsiveInfoImpl, courseInfoImpl or societyInfo). onPostExecute then reads that same field on
 * the UI thread to build the Intent. Every remote request follows the same steps: make a
 * PacketCollector filtered on the packet ID, send, wait up to the Smack reply timeout, then cancel
 * the collector. The collector field is shared so that onCancelled can stop a pending wait.
 */
package com.cms.activity.utils.jumptask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cms.activity.LearnDetailActivity;
import com.cms.activity.R;
import com.cms.activity.ResponsiveDetailActivity;
import com.cms.activity.activity_society.SocietyDetailActivity;
import com.cms.activity.activity_society.SocietyThreadActivity;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.db.DBHelper;
import com.cms.db.ILearnCourseProvider;
import com.cms.db.IResponsiveProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.ResponsiveTypePacket;
import com.cms.xmpp.packet.SocietyPacket;
import com.cms.xmpp.packet.model.LearnCoursesInfo;
import com.cms.xmpp.packet.model.ResponsiveInfo;
import com.cms.xmpp.packet.model.ResponsiveUser;
import com.cms.xmpp.packet.model.ResponsivesInfo;
import com.cms.xmpp.packet.model.RestypeInfo;
import com.cms.xmpp.packet.model.RestypesInfo;
import com.cms.xmpp.packet.model.SocietiesInfo;
import com.cms.xmpp.packet.model.SocietyInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class JumpLivingTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Requests always ask for page 1 with 10 results; only the responsive search request uses page
	 * and pageSize.
	 */
	private final int pageSize = 10;
	private int page = 1;
	/**
	 * Taken from XmppManager at construction and compared with the society master, the
	 * second-master list and member ids.
	 */
	private int iUserId;
	private CProgressDialog dialog;
	private Context context;
	/**
	 * Each loader overwrites this before sending, so onCancelled can only cancel the collector
	 * made most recently.
	 */
	private PacketCollector collector;
	private int moduleTypeId;
	/**
	 * The constructor takes an int and widens it to long here; the course and society requests
	 * cast it back to int.
	 */
	private long dataId;
	
	
	
	private SocietyInfo societyInfo;
	/**
	 * Set only when the type reply holds a non-empty list; otherwise it stays null and goes into
	 * the Intent as null.
	 */
	private ArrayList<RestypeInfo> restypeInfoList;
	private LearnCourseInfoImpl courseInfoImpl;
	private ResponsiveInfoImpl responsiveInfoImpl;
	/**
	 * Set only by loadSociety: 2 after a non-error power-check reply, 1 if that reply also reports
	 * manage permission, otherwise left at the default 0.
	 */
	private int isManager;
	/**
	 * context must be an Activity, because onPostExecute casts it to run the screen transition.
	 */
	public JumpLivingTask(Context context,int moduleTypeId,int dataId)
	{
		this.context = context;
		this.iUserId = XmppManager.getInstance().getUserId();
		this.moduleTypeId = moduleTypeId;
		this.dataId = dataId;
	}
	@Override
	protected void onCancelled() {
		if (collector != null)
			collector.cancel();
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute() {
		// Built and shown on the UI thread before doInBackground starts, and dismissed first thing
		// in onPostExecute.
		dialog = new CProgressDialog(context, collector);
		dialog.setMsg("正在加载数据...");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog != null)
			dialog.dismiss();
		// false covers an unknown module type, no authenticated connection, or a record that could
		// not be found.
		if (result == false) {
			Toast.makeText(context, "加载数据失败，请重试。",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(moduleTypeId==16)
		{
			Intent intent = new Intent();
			// tipCount is always 1 for screens opened through this task.
			intent.putExtra("tipCount",1);
			intent.putExtra("responsiveInfo", responsiveInfoImpl);
			intent.putExtra("resTypeInfos",restypeInfoList);
			intent.setClass(context, ResponsiveDetailActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		}
		else if(moduleTypeId==18)
		{
			Intent intent = new Intent();
			intent.putExtra("tipCount",1);
			intent.putExtra("learnCourseInfo", courseInfoImpl);
			intent.setClass(context, LearnDetailActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			
		}else if(moduleTypeId ==17){
			// A disabled society shows a toast and opens nothing, unless the power check found
			// manage permission (isManager 1).
			if (societyInfo.getDisabled() == 1 && isManager != 1) {
				Toast.makeText(context, "已被禁用",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Non-members get the society detail screen; the master, listed second masters and
			// members in state 4 go straight to the thread screen.
			if (!isSocietyMember(societyInfo)) {
				Intent intent = new Intent(context,
						SocietyDetailActivity.class);
				intent.putExtra("society", societyInfo);
				// Stores the society's first user in the application-wide static field only if the
				// list is non-empty, so an empty list leaves the earlier value in place.
				if(societyInfo.getUsers()!=null&&societyInfo.getUsers().size()!=0)
				{
					BaseApplication.societyUserInfo = societyInfo.getUsers().get(0);
				}
				
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			} else {
				Intent intent = new Intent(context,
						SocietyThreadActivity.class);
				intent.putExtra("society", societyInfo);
				// Passes 0, 1 or 2 as set by loadSociety.
				intent.putExtra("ismanager", isManager);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			
		}
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if(this.moduleTypeId==16)
		{
			List<ResponsiveInfoImpl> res = loadResponsive();
			// Success only when at least one responsive was found. The first one is shown even
			// when the search returned up to 10.
			if(res.size()>0)
			{
				responsiveInfoImpl = res.get(0);
				return true;
			}
		}else if(this.moduleTypeId==18)
		{
			loadLearnCourse();
			// Success needs a stored course with a positive id, not just a non-error reply.
			if(courseInfoImpl!=null&&courseInfoImpl.getCourseid()>0)
			{
				return true;
			}
		}else if(this.moduleTypeId==17)
		{
			loadSociety();
			if(societyInfo!=null&&societyInfo.getSocietyid()>0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 加载响应信息
	 */
	private List<ResponsiveInfoImpl> loadResponsive() {
	
		// Makes two steps. First it fetches the responsive type list into restypeInfoList,
		// whatever dataId is. Then it looks up dataId in the local database and only asks the
		// server if the record is not stored locally. Without an authenticated connection it
		// returns the empty list, so doInBackground reports failure.
		List<ResponsiveInfoImpl> responsiveInfos = new ArrayList<ResponsiveInfoImpl>();
		XmppManager xmpp = XmppManager.getInstance();
		if (!xmpp.isConnected() || !xmpp.isAuthenticated())
			return responsiveInfos;
		XMPPConnection connection = xmpp.getConnection();
		{
			IQ response = null;
			ResponsiveTypePacket packet = new ResponsiveTypePacket();
			RestypesInfo item = new RestypesInfo();
			packet.addItem(item);
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}

			if (response != null && response.getType() != IQ.IqType.ERROR) {
				ResponsiveTypePacket userPacket = (ResponsiveTypePacket) response;
				
				if (userPacket.getItemCount() > 0) {
					RestypesInfo restypesInfo = userPacket.getItems().get(0);
					if (restypesInfo.getRestypeInfo().size() > 0) {
						restypeInfoList = (ArrayList<RestypeInfo>) restypesInfo.getRestypeInfo();
						
					}
				}
			}
		}
		
		// A local hit is returned at once and no search packet is sent.
		IResponsiveProvider taskProvider = DBHelper.getInstance()
				.getProvider(IResponsiveProvider.class);
		ResponsiveInfoImpl responsiveInfo = taskProvider.getResponsiveById(this.dataId);
		if (responsiveInfo != null) {
			responsiveInfos.add(responsiveInfo);
		} else {
			
			ResponsiveInfoPacket rpacket = new ResponsiveInfoPacket();
			collector = connection.createPacketCollector(new PacketIDFilter(
					rpacket.getPacketID()));
			ResponsivesInfo responsivesInfo = new ResponsivesInfo();
			// Search by responsive id, first page of 10.
			responsivesInfo.setIsserach(1);
			responsivesInfo.setResponsiveid(this.dataId);
			responsivesInfo.setPage(page);
			responsivesInfo.setSize(pageSize);
			rpacket.addItem(responsivesInfo);
			try {
				connection.sendPacket(rpacket);
				IQ response = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					ResponsiveInfoPacket responsiveInfoPacket = (ResponsiveInfoPacket) response;
					if (responsiveInfoPacket.getItemCount() > 0) {
						ResponsivesInfo responsivesInfos = responsiveInfoPacket
								.getItems().get(0);
						// Entries are read only when the reply's isread value is above 0;
						// otherwise the list stays empty.
						if (responsivesInfos.getIsread()>0) {
							List<ResponsiveInfo> infos = responsivesInfos
									.getResponsiveInfos();
							for (ResponsiveInfo entry : infos) {

								ResponsiveInfoImpl responsiveInfoImpl = convertToResponsiveInfo(entry);

								// For example, one returned entry with two responsive users
								// becomes one ResponsiveInfoImpl holding two user records, each
								// tagged with that entry's responsive id.
								if (entry.getResponsiveUsers().size() > 0) {
									List<ResponsiveUserInfoImpl> responsiveUsers = new ArrayList<ResponsiveUserInfoImpl>();
									for (ResponsiveUser ru : entry
											.getResponsiveUsers()) {
										responsiveUsers.add(convertToResponsiveUserInfo(
												ru, entry.getResponsiveid()));
									}
									responsiveInfoImpl
											.addUsers(responsiveUsers);
								}
								responsiveInfos.add(responsiveInfoImpl);
								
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
		return responsiveInfos;
	}

	/**
	 * Copies field by field. Some names differ between the two models: typeid goes to
	 * responsivetypeid, title to responsivetitle, content to responsivecontent, state to
	 * responsivestate and atts to attachmentids.
	 */
	private ResponsiveInfoImpl convertToResponsiveInfo(ResponsiveInfo from) {
		ResponsiveInfoImpl to = new ResponsiveInfoImpl();
		to.setResponsiveid(from.getResponsiveid());
		to.setResponsivetypeid(from.getTypeid());
		to.setResponsivetitle(from.getTitle());
		to.setResponsivecontent(from.getContent());
		to.setResponsivestate(from.getState());
		to.setIsdel(from.getIsdel());
		to.setCreatetime(from.getCreatetime());
		to.setFinshtime(from.getFinshtime());
		to.setUpdatetime(from.getUpdatetime());
		to.setAttachmentids(from.getAtts());
		to.setClient(from.getClient());
		to.setIntimity(from.getIntimity());
		return to;
	}

	/**
	 * Copies the packet's user fields and adds name and avatar from the local user table. For a
	 * user not stored locally, those two stay unset.
	 */
	private ResponsiveUserInfoImpl convertToResponsiveUserInfo(
			ResponsiveUser from, long responsiveid) {
		IUserProvider userProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		ResponsiveUserInfoImpl to = new ResponsiveUserInfoImpl();

		to.setResponsiveid(responsiveid);
		to.setUserid(from.getUserid());
		to.setUserroleid(from.getUserroleid());
		to.setUpdatetime(from.getUpdatetime());
		to.setIsread(from.isIsread());
		to.setSort(from.getSort());

		UserInfoImpl userInfo = userProvider.getUserById(from.getUserid());
		if (userInfo != null) {
			to.setUsername(userInfo.getUserName());
			to.setAvatar(userInfo.getAvatar());
		}
		return to;
	}

	/**
	 * 加载远程实时学习
	 */
	private void loadLearnCourse() {
		// Reads the course's last update time from the local database before connecting; it goes
		// into the request as maxtime.
		ILearnCourseProvider courseProvider = DBHelper.getInstance()
				.getProvider(ILearnCourseProvider.class);
		String maxTime = courseProvider.getCourseUpdateTime((int)this.dataId);

		XmppManager xm = XmppManager.getInstance();
		// Runs the manager's pre-execute step before the connection state is checked.
		xm.xmppPreExecute(new XmppManager.XmppParams());
		if (!xm.isAuthenticated() || !xm.isConnected())
			return;
		XMPPConnection conn = xm.getConnection();
		LearnCoursePacket coursePacket = new LearnCoursePacket();
		coursePacket.setType(IQ.IqType.GET);
		LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
		coursesInfo.setIsread(1);
		coursesInfo.setCourseid((int)this.dataId);
		coursesInfo.setMaxtime(maxTime);
		coursePacket.addItem(coursesInfo);
		collector = conn.createPacketCollector(new PacketIDFilter(
				coursePacket.getPacketID()));

		try {
			conn.sendPacket(coursePacket);
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// The reply packet itself is not read. After a non-error reply the course is re-read
			// from the local provider, so courseInfoImpl stays null if nothing is stored for this
			// id.
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				courseInfoImpl = courseProvider.getLearnCourseInfoById((int)this.dataId);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (collector != null)
				collector.cancel();
		}
	}
	
	/**
	 * 加载圈子
	 */
	private void loadSociety() {
		// Sends two requests in order: a power check that sets isManager, then a request for the
		// society with this id that sets societyInfo.
		XmppManager xmpp = XmppManager.getInstance();
		xmpp.xmppPreExecute(new XmppManager.XmppParams());
		if (!xmpp.isConnected() || !xmpp.isAuthenticated())
			return;
		XMPPConnection connection = xmpp.getConnection();
		{
			SocietyPacket packet = new SocietyPacket();
			packet.setType(IQ.IqType.GET);
			SocietiesInfo item = new SocietiesInfo();
			// checkpower 1 asks for the permission check. The reply grants manage rights only if
			// it also echoes checkpower 1 and sets p_manage to 1.
			item.setCheckpower(1);
			packet.addItem(item);
			IQ response = null;
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));

				connection.sendPacket(packet);
				response = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());

			} finally {
				if (collector != null)
					collector.cancel();
			}

			if (response != null && response.getType() != IQ.IqType.ERROR) {
				SocietyPacket resultPacket = (SocietyPacket) response;
				isManager = 2;
				if (resultPacket.getItemCount() > 0) {
					if (resultPacket.getItems().get(0).getCheckpower() == 1)
						if (resultPacket.getItems().get(0).getP_manage() == 1) 
							isManager = 1;
				}
			}
		}
		
		SocietyPacket spacket = new SocietyPacket();
		spacket.setType(IQ.IqType.GET);
		SocietiesInfo info = new SocietiesInfo();
		info.setIsread(1);
		info.setSocietyid((int)this.dataId);
		// Sends no maxtime for the society request.
		info.setMaxtime(null);
		spacket.addItem(info);
		IQ response = null;
		try {
			collector = connection.createPacketCollector(new PacketIDFilter(
					spacket.getPacketID()));
			connection.sendPacket(spacket);
			response = (IQ) collector
					.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			if (collector != null)
				collector.cancel();
		}

		if (response != null && response.getType() != IQ.IqType.ERROR) {
			SocietyPacket userPacket = (SocietyPacket) response;
			int count = userPacket.getItemCount(); 
			if (count > 0) {
				// Only the first society of the first reply item is kept; any others are ignored.
				if (userPacket.getItems().size() != 0) {
					
					ArrayList<SocietyInfo> societyInfoList = (ArrayList<SocietyInfo>) userPacket
							.getItems().get(0).getSocieties();
					if (societyInfoList != null&&societyInfoList.size()>0)
					{
						societyInfo = societyInfoList.get(0);
					}
				}
			}
		}
	}
	/**
	 * 判断是否为主圈人员
	 */
	private boolean isSocietyMember(SocietyInfo tempSociety) {

		// True for the master, for an id in the comma-separated master2 string, or for a user with
		// userstate 4. Example: user 7, master 3, master2 "5,7": split gives "5" and "7", and "7"
		// matches. The match is an exact string compare, so an entry with spaces would not match.
		if (tempSociety.getMaster() != iUserId) {
			if (tempSociety.getMaster2() != null) {
				String[] master2Array = tempSociety.getMaster2().split(",");
				if (master2Array != null) {
					for (String string : master2Array) {
						if ((iUserId + "").equals(string)) {
							return true;
						}
					}
				}
			}

			List<SocietyUserInfo> members = tempSociety.getUsers();
			if (members != null) {
				for (SocietyUserInfo societyUserInfo : members) {
					if (iUserId == societyUserInfo.getUserid()) {
						if (societyUserInfo.getUserstate() == 4) {
							return true;
						}
					}
				}
			}
		} else {
			return true;
		}

		return false;
	}
}
