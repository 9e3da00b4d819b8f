/*
 * Fetches one page of roster users over HTTP and turns each JSON row into a PersonInfo for a
 * TaskCallBackListener. The caller sets the query object, filters and paging fields through the
 * setters and public fields, then calls loadData. The success callback builds a fresh list in
 * mPersons, stores the server's Result as num_count, advances page and calls onUsers and then
 * onFinish. loadOnlineFromRemote separately asks the XMPP server for online status and writes
 * status and client onto the PersonInfo objects mPersons holds at that moment. Those are the same
 * objects last passed to onUsers.
 */
package com.cms.activity.corporate_club_versign.tasks;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.PersonInfo;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpiseInfo;
import com.cms.xmpp.packet.model.CorpSpaceEnterrpisesInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SelectLoadSpaceEnterrpisesRosterTaskApi {

    private PacketCollector collector;
    private CorpSpaceEnterrpisesInfo queryParams;
    private int iUserId;
    /**
     * Starts at 1 and goes up by one after every response, whatever its Result code. It is not
     * sent with the request; only rowId and count are.
     */
    public int page=1;
    /**
     * Sent as the count parameter. It stays 0 until the caller assigns it.
     */
    public int pagesize;
    private boolean isLoadRoot;
    private Context context;
    private List<PersonInfo> mPersons = new ArrayList<>();
    private List<CorpSpaceEnterrpiseInfo> spaceEnterrpises;
    /**
     * Holds the positive Result value of the latest response. It is left unchanged when Result is
     * zero or negative.
     */
    public int num_count;
    /**
     * Sent as rowId. This class never changes it, so any paging by row must be done by the caller
     * between calls.
     */
    public int rowId=0;
    boolean yueji=false;
  /**
   * Sent as the userIds parameter; it is an empty string unless setUserIds was called.
   */
  private   String userIds ="";
    TaskCallBackListener taskCallBackListener;

    public SelectLoadSpaceEnterrpisesRosterTaskApi(Context context,TaskCallBackListener taskCallBackListener) {
        this.context = context;
        this.taskCallBackListener = taskCallBackListener;
    }

    public void setLoadRoot(boolean isLoadRoot) {
        this.isLoadRoot = isLoadRoot;
    }

    public void setQueryParams(CorpSpaceEnterrpisesInfo queryParams) {
        this.queryParams = queryParams;
    }

    public void setYueji(boolean yueji) {
        this.yueji = yueji;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    /**
     * queryParams must be set before this is called, because level and departid are read from it
     * unguarded.
     */
    public void loadData(int type){
         iUserId = XmppManager.getInstance().getUserId();
        NetManager netManager =new NetManager( context );
        String url = "/home/GetRosterUserListJson";
//        yueji  判断
        String isCheckLeapfrog;
        HashMap<String,String> params =new HashMap<>();
        params.put("userIds",userIds);
        // The type argument is passed straight through as text, for example 2 becomes "2".
        params.put("type",""+type);
        params.put("rowId", ""+rowId);
        params.put("level", queryParams.level+"");
        // The flag is inverted on the wire: yueji true sends isCheckLeapfrog "false", and the
        // default false sends "true".
        if (yueji) {
            isCheckLeapfrog="false";
        } else {
            isCheckLeapfrog="true";
        }
        params.put("isCheckLeapfrog", isCheckLeapfrog);
        params.put("departId",""+ queryParams.departid+"");
        params.put("count", ""+pagesize);

        // Only onSuccess is overridden, so the listener calls below are made from that method
        // alone.
        netManager.post("GetRosterUserListJson", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                NetManager.JSONResult res = new NetManager.JSONResult(stringResponse.body());

                // A new list is stored in the field on each response, so each response delivers
                // only its own users.
                mPersons = new ArrayList<>();
                int code = res.getIntValue("Result");

                // Result does two jobs: a positive value means rows are present, and it is also
                // the total kept in num_count. For example, Result 37 sets num_count to 37 and
                // parses Data. Result 0 skips parsing, so onUsers receives an empty list.
                if (code > 0) {
                    num_count=code;

                    JSONArray jas = res.getJSONArrayData("Data");
                    for (int i = 0; i < jas.size(); i++) {
                        JSONObject object = jas.getJSONObject(i);

                      String Avatar=  object.getString("Avatar");
                    Integer DepartId=  object.getInteger("DepartId");
                    String DepartName=  object.getString("DepartName");
                    String FirstLetter=  object.getString("FirstLetter");
                      boolean   IsMain=  object.getBoolean("IsMain");
                    boolean  IsTeacher=  object.getBoolean("IsTeacher");
                      String MobilePhone=  object.getString("MobilePhone");
                  int MobilePhoneIsPublic=  object.getInteger("MobilePhoneIsPublic");
                 Integer   Online=  object.getInteger("Online");
                String   PinYin=  object.getString("PinYin");
                String   RealName=  object.getString("RealName");
                 Integer RoleId=  object.getInteger("RoleId");
               String RoleName=  object.getString("RoleName");
               int   RowId=  object.getInteger("RowId");
               Integer Sex=  object.getInteger("Sex");
               Integer UserId=  object.getInteger("UserId");
                        PersonInfo personInfo = new PersonInfo();
                   personInfo.setAvator(Avatar);
                   personInfo.setDepartId(DepartId);
                          personInfo.setDepartName(DepartName);
                        personInfo.setIsMain(IsMain);
                        personInfo.setMobile(MobilePhone);
                        personInfo.setOnline(Online);
                          personInfo.setPinYin(PinYin);
                       personInfo.setRealName(RealName);
                        personInfo.setRoleId(RoleId);
                          personInfo.setRoleName(RoleName);
                         // The user name is filled from RealName as well, so both fields carry the
                         // same text.
                         personInfo.setUserName(RealName);
                         personInfo.setSex(Sex);
                          personInfo.setUserId(UserId);
                        // the signed-in user too: the fragment leaves them out unless the caller includes them
                        mPersons.add(personInfo);

                    }

                }
                // Incremented before the listener runs, so the listener already sees the next page
                // number.
                page = page + 1;
                if (taskCallBackListener != null) {
                    taskCallBackListener.onUsers(mPersons);
                    taskCallBackListener.onFinish();
                }
            }
        });

    }
    /**
     * Blocks the calling thread until the reply arrives or Smack's reply timeout passes, so it
     * must run off the main thread.
     */
    void loadOnlineFromRemote(XMPPConnection connection) {
        OnlinePacket onlinePacket = new OnlinePacket();

        // The collector is registered before sending so that a fast reply with this packet ID is
        // not missed.
        PacketCollector localCollector = connection
                .createPacketCollector(new PacketIDFilter(onlinePacket
                        .getPacketID()));
        try {
            connection.sendPacket(onlinePacket);

            IQ response = (IQ) localCollector.nextResult(SmackConfiguration
                    .getPacketReplyTimeout());

            // A null response means the wait timed out; in that case the persons keep whatever
            // Online value the HTTP data gave them.
            if (response != null && mPersons != null) {
                onlinePacket = (OnlinePacket) response;
                List<UserOnlineInfo> items = onlinePacket.getItems();
                // Every status item is checked against every person, so the work grows as items
                // times persons. If a user id appears more than once, every matching entry is
                // updated.
                for (UserOnlineInfo item : items) {
                    for (PersonInfo userInfo : mPersons) {
                        if (item.getUserId() == userInfo.getUserId()) {
                            userInfo.setOnline(item.getStatus());
                            userInfo.setClient(item.getClient());
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The collector is cancelled in finally so it is unregistered from the connection even
            // when sending or casting throws.
            if (localCollector != null)
                localCollector.cancel();
        }

    }

    /**
     * loadData calls onUsers and then onFinish, and only when a listener was supplied.
     */
    public interface TaskCallBackListener {
        void onEnterrpises(List<CorpSpaceEnterrpiseInfo> spaceEnterrpises);

        void onUsers(List<PersonInfo> mPersons);

        void onFinish();

        void onCancel();

    }
}
