/*
 * Loads organisation units and users over XMPP in one of two modes and reports them through
 * LoadSpaceEnterrpisesRosterTask's listener interface. With isLoadRoot false it copies the paging,
 * region, industry, keyword and leapfrog fields of queryParams onto a gradual department query.
 * With isLoadRoot true it sends the same combined space-and-user query as
 * LoadSpaceEnterrpisesRosterTask. In both modes the reply is mapped to PersonInfo objects, online
 * status is merged in, and onPostExecute delivers enterprises, users and onFinish in that order.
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
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SelectLoadSpaceEnterrpisesRosterTask extends
AsyncTask<Void, Void, Void> {

private Context context;

private PacketCollector collector;
private CorpSpaceEnterrpisesInfo queryParams;

private List<CorpSpaceEnterrpiseInfo> spaceEnterrpises;
private List<PersonInfo> mPersons=new ArrayList<PersonInfo>();

LoadSpaceEnterrpisesRosterTask.TaskCallBackListener taskCallBackListener;
public SelectLoadSpaceEnterrpisesRosterTask(Context context,LoadSpaceEnterrpisesRosterTask.TaskCallBackListener taskCallBackListener) {
this.context = context;
this.taskCallBackListener= taskCallBackListener;
}

@Override
protected void onPreExecute() {

super.onPreExecute();
}

/**
 * Defaults to false, so the gradual query is sent unless setLoadRoot(true) is called before
 * execute.
 */
private boolean isLoadRoot;
public void setLoadRoot(boolean isLoadRoot){
this.isLoadRoot=isLoadRoot;
}

/**
 * Must be set before execute, because the gradual branch reads it field by field and the root
 * branch sends it as the criteria.
 */
public void setQueryParams(CorpSpaceEnterrpisesInfo queryParams) {
this.queryParams = queryParams;
}

@Override
protected void onPostExecute(Void result) {
if (taskCallBackListener != null) {
taskCallBackListener.onEnterrpises(spaceEnterrpises);
taskCallBackListener.onUsers(mPersons);
taskCallBackListener.onFinish();
}
super.onPostExecute(result);
}

@Override
protected void onCancelled() {
super.onCancelled();
if (taskCallBackListener != null) {
taskCallBackListener.onCancel();
}
}

/**
 * Cancels the task and also the shared collector, removing it from the connection.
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
if(!isLoadRoot){//仅查询下一级部门及人员
	packet.isgetgraduallydepartanduserbydepartid=1;
	packet.level=queryParams.level;
	packet.departid = queryParams.departid;
	packet.departminid = queryParams.departminid;
	packet.departnums = queryParams.departnums;
	packet.userminid = queryParams.userminid;
	packet.usernums = queryParams.usernums;
	packet.sheng = queryParams.sheng;
	packet.shi = queryParams.shi;
	packet.industryid = queryParams.industryid;
	packet.keyword = queryParams.keyword;
	packet.departids = queryParams.departids;
	packet.ischeckleapfrog = queryParams.ischeckleapfrog;
}else{
	packet.isgetspaceanduser = 1;
	packet.spaceEnterrpisesInfo = queryParams;
}

XMPPConnection conn = xm.getConnection();
collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
try {
conn.sendPacket(packet);
// The main request waits up to 50 * 1000 = 50000 ms, not the Smack default that the online lookup
// uses.
int timeOut = 50*1000;
IQ response = (IQ) collector.nextResult(timeOut);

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
	//设置角色
	person.setRoleName(user.rolename);
	person.setSort(user.getSort());
	person.setUserName(user.getUserName());
	person.setUserId(user.getUserId());
	person.setTelephone(user.getTelephone());
	person.setMobile(user.getMobile());
	person.setAvator(user.getAvatar());
	person.setPinYin(user.getPinYin());
	person.setSex(user.getSex());
	person.mobilePhoneIsPublic=""+user.mobilephoneispublic;
	person.rowid=user.rowid;
	person.setRoleLevel(user.level);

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
// Runs after the roster request whatever its outcome, still on the background thread, so online
// status is merged before onPostExecute.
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


}
