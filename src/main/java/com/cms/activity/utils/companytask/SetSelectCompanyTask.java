/*
 * Switches the session to the organization given by a root ID, loads web cookies, and reports
 * success or a failure code. doInBackground first calls registCompanyRootId, which sends a SET
 * CompanyGetPacket, checks the first returned entry, copies the reply's navigation and permission
 * fields into the GetCompanyInfo, publishes it on the application object and saves it; loadCookie
 * then runs whatever the result. The background result is 1 for a registered root, 2 when every
 * returned entry is marked as left, and 0 otherwise. onPostExecute also turns a 1 into a failure
 * when enterErrorMsg was recorded.
 */
package com.cms.activity.utils.companytask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.GetCookieForNet;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CompanyGetPacket;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SetSelectCompanyTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Created in doInBackground and cancelled from onCancelled, so cancelling the task also stops
     * the cookie download.
     */
    private GetCookieForNet getCookieForNet;
    private Context mContext;
    private PacketCollector collector;
    private OnSetCompanyFinishListener onSetCompanyFinishListener;
    private int rootId;
    private GetCompanyInfo info;
    private SharedPreferencesUtils sharedPrefsUtils;
    /**
     * Taken from the reply and written into the saved CompanyInfo; the stored copy is cleared in
     * onPreExecute.
     */
    private String expiredtext;//过期信息
    private boolean showDialog;
    private CProgressDialog dialog;
    private boolean isShowEnterErrorMsg;
    /**
     * Set by registCompanyRootId from the first returned entry's status, from an error reply or
     * from an exception message; any non-empty value makes onPostExecute report failure.
     */
    private String enterErrorMsg;

    public OnSetCompanyFinishListener getOnSetCompanyFinishListener() {
        return onSetCompanyFinishListener;
    }

    public void setOnSetCompanyFinishListener(
            OnSetCompanyFinishListener onSetCompanyFinishListener) {
        this.onSetCompanyFinishListener = onSetCompanyFinishListener;
    }

    public void setShowEnterErrorMsg(boolean isShowEnterErrorMsg) {
        this.isShowEnterErrorMsg = isShowEnterErrorMsg;
    }

    /**
     * Meaningful only after the background work has finished.
     */
    public String getEnterErrorMsg() {
        return enterErrorMsg;
    }

    public interface OnSetCompanyFinishListener {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * The info passed here is kept when the reply has no items; otherwise it is replaced by the
     * first returned entry.
     */
    public SetSelectCompanyTask(Context context, int rootId, GetCompanyInfo info, boolean showDialog) {
        this.rootId = rootId;
        this.mContext = context;
        this.showDialog = showDialog;
        this.info = info;
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(mContext);

    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = new CProgressDialog(mContext, collector);
            dialog.show();
        }

        // Clears the expiry text in the stored company info before the new request, so a notice
        // from the previous organization does not carry over.
        CompanyInfo cinfo = sharedPrefsUtils.getCompanyInfo(mContext);
        if (cinfo != null) {
            cinfo.setExpiredtext(null);
            sharedPrefsUtils.saveCompanyInfo(cinfo, mContext);
        }
        super.onPreExecute();
    }

    @Override
    public void onCancelled() {
        if (collector != null)
            collector.cancel();
        if (getCookieForNet != null) {
            getCookieForNet.cancelled();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Example: an expired organization still returns 1, but because enterErrorMsg is set the
        // listener gets onFail("1"); only a 1 with an empty message counts as success.
        if (result == 1 && Util.isNullOrEmpty(enterErrorMsg)) {
            if (onSetCompanyFinishListener != null) {
                onSetCompanyFinishListener.onSuccess();
            }
        } else {
            if (onSetCompanyFinishListener != null) {
                if (result == 2) {
                    // The failure message is just the result code as text, "2" for left or "0" for
                    // a failed request; the reason is available from getEnterErrorMsg.
                    onSetCompanyFinishListener.onFail(result + "");
                } else if (result == 0)
                    onSetCompanyFinishListener.onFail(result + "");
                else if (result == 1) {
                    onSetCompanyFinishListener.onFail(result + "");
                }
            }

        }
        super.onPostExecute(result);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Registration runs before the cookie download, and the cookie load happens whether it
        // returned 0, 1 or 2.
        int f = registCompanyRootId();

        XmppManager xm = XmppManager.getInstance();
        getCookieForNet = new GetCookieForNet(mContext);
        // 下载web端cookie
        getCookieForNet.loadCookie(xm);
        return f;
    }

    /**
     * 注册企业RootId
     */
    public int registCompanyRootId() {
        BaseApplication application = BaseApplication.getInstance();
        // Cleared first so the flag is true only after a successful registration below.
        application.setRegistRootId(false);
        XmppManager xm = XmppManager.getInstance();

        if (xm.isConnected() && xm.isAuthenticated()) {
            XMPPConnection conn = xm.getConnection();
            CompanyGetPacket packet = new CompanyGetPacket();
            packet.setType(IQ.IqType.SET);
            packet.setRootId(rootId);
            // Registered before sending so the reply with this packet ID is caught; the finally
            // block cancels it on every path.
            collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            try {
                conn.sendPacket(packet);
                IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    packet = (CompanyGetPacket) response;
                    List<GetCompanyInfo> lists = packet.getItems();
                    // The body runs at most once because of the break, so only the first entry
                    // sets info and the status message. An expired entry takes precedence over the
                    // apply type, and type 1 leaves the message empty.
                    for (GetCompanyInfo info2 : lists) {
                        info = info2;
                        info.isguest = packet.isguest;
                        if (info2.getExpiredtime() == 1) {
                            enterErrorMsg = "该组织授权已过期";
                        } else if (info2.seaapplytype == 1) {
                            if (info2.getActive() == 1) {
                            }
                        } else if (info2.seaapplytype == 2) {
                            enterErrorMsg = "该组织待审核";
                        } else if (info2.seaapplytype == 3) {
                            enterErrorMsg = "您未加入该组织";
                        }
                        break;
                    }
                    if (lists.size() == 1) {
                        if (lists.get(0).isleave == 1)
                            return 2;
                    }
                    // Returns 2 when all entries have isleave 1: with three entries all marked,
                    // count reaches 3 and equals the size. An empty list skips this check and
                    // continues with the info given to the constructor.
                    if (lists.size() > 0) {
                        int count = 0;
                        for (int i = 0; i < lists.size(); i++) {
                            if (lists.get(i).isleave == 1) {
                                count++;
                            }
                        }
                        if (count == lists.size()) {
                            return 2;
                        }
                    }

                    // Stores the reply's article and responsive management settings on the
                    // connection itself.
                    conn.setArticle(packet.getArticle());
                    conn.setResponsivemange(packet.getResponsivemange());
                    expiredtext = packet.getExpiredtext();
                    //添加头部样式导航参数
                    info.isguest = packet.isguest;
                    info.clubinfoname = packet.clubinfoname;
                    info.newsname = packet.newsname;
                    info.organizer = packet.organizer;
                    info.guestroleid = packet.guestroleid;
                    info.userroleid = packet.userroleid;
                    info.collagename = packet.collagename;
                    info.welfarenumber = packet.welfarenumber;
                    info.rightinvite = packet.rightinvite;
                    info.rightrole = packet.rightrole;
                    info.rightdepartment = packet.rightdepartment;
                    info.rightuser = packet.rightuser;
                    info.config = packet.config;
                    info.subject = packet.subject;
                    info.discuss = packet.discuss;
                    info.consultation = packet.consultation;
                    info.service = packet.service;
                    info.ganji = packet.ganji;
                    info.course = packet.course;
                    info.gathering = packet.gathering;
                    info.together = packet.together;
                    info.live = packet.live;
                    info.welfare = packet.welfare;
                    info.liveother = packet.liveother;
                    info.clubcenter = packet.clubcenter;
                    info.qualitylife = packet.qualitylife;
                    info.card = packet.card;
                    info.disk = packet.disk;
                    info.announcementlist = packet.announcementlist;//公告列表
                    //添加导航相关权限
                    info.articleName = packet.articleName;//名称
                    info.consultationaccept = packet.consultationaccept;
                    info.membernews = packet.membernews;
                    info.space = packet.space;//空间

                    info.collegename = packet.collegename;

                    MainType mType = new MainType();
                    // The ZhuanJia value is 8 when consultation accepting is 1 in the reply,
                    // otherwise 0.
                    if (packet.consultationaccept == 1) {
                        mType.setZhuanJia(8);
                    } else {
                        mType.setZhuanJia(0);
                    }

                    mType.set(packet.getUsefor());
                    mType.setMainTypeRootId(rootId);
                    application.gatheringtwinkle = packet.gatheringtwinkle;
                    // Publishing info and setting the registered flag to true happen only on this
                    // path, before the values are saved.
                    application.setGetCompanyInfo(info);
                    application.setRegistRootId(true);
                    saveCompanyInfo();
                    return 1;
                } else {
                    if (response != null) {
                        // An error reply's message becomes enterErrorMsg; a timeout leaves
                        // response null and the message unchanged, and 0 is returned.
                        enterErrorMsg = response.getError().getMessage();
                    }
                }


            } catch (Exception e) {
                // The exception message is recorded and 0 is returned, so the listener gets
                // onFail("0").
                enterErrorMsg = e.getMessage();
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
        }
        return 0;
    }


    private void saveCompanyInfo() {

        // The root ID is saved under both keys.
        sharedPrefsUtils.saveParam("rootid", rootId);
        sharedPrefsUtils.saveParam("toplistrootid", rootId);

        // The full info object is serialized under "company", while a reduced CompanyInfo with the
        // banner, names, images, website, update time, usage and this run's expiry text goes to
        // shared preferences.
        if (info != null)
            SerializableUtils.save("company", info);
        if (info != null) {
            CompanyInfo cinfo = new CompanyInfo();
            cinfo.setBannerimg(info.getBannerimg());
            cinfo.setCompanyname(info.getCompanyname());
            cinfo.setSloganimage(info.getSloganimage());
            cinfo.setSmallname(info.getSmallname());
            cinfo.setExpiredtext(expiredtext);
            cinfo.website = info.website;
            cinfo.setUpdatetime(info.getUpdatetime());
            cinfo.setUsefor(info.getUsefor());
            sharedPrefsUtils.saveCompanyInfo(cinfo, mContext);
        }
        // Closes the database helper and clears its shared instance after the save.
        DBHelper.getInstance().close();
        DBHelper.setInstance(null);
    }

}
