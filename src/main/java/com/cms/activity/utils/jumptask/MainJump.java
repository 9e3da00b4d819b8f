/*
 * Routes a tap on a notification to the right screen for a module id: it first clears that
 * module's notifications, then opens either the module's list screen or the detail for the last
 * notification. The detail path either starts a background jump task on the shared thread pool
 * (passing the stored notification's module id and data id) or opens an activity directly. For
 * attendance-related modules it opens the sign-in screen in the personal version and otherwise
 * launches a WeChat mini program. Paths that start an activity directly cast the context to
 * Activity to set the slide transition.
 */
package com.cms.activity.utils.jumptask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SignNewActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.mingpian.MyReceivedCardActivity;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.common.SerializableUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MainJump {
    /**
     * Minimum value of getWXAppSupportAPI() needed before a mini program launch is attempted;
     * anything lower only shows an upgrade toast.
     */
    public static final int LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667 = 620823808;

    private Context context;

    /**
     * Most recent notification; its module id and data id drive every detail jump.
     */
    private NotificationInfoImpl lastNotificationInfoImpl;

    /**
     * Count of pending notifications; at most one sends exec to the detail path.
     */
    private int notifiyCount;

    private NotifyManager notifyManager;

    public MainJump(Context context, NotificationInfoImpl lastNotificationInfoImpl, int notifiycount) {
        this.context = context;
        this.lastNotificationInfoImpl = lastNotificationInfoImpl;
        this.notifiyCount = notifiycount;
        this.notifyManager = NotifyManager.getInstance(context);
    }

    /**
     * Notifications are cancelled before any navigation, so they are cleared whichever screen
     * opens. Example: a count of 1 with module 2 goes to jumpDetail, and a count of 3 goes to
     * jumpList; modules 6 and 9 always go to the list, even with one notification.
     */
    public void exec(int moduleid) {
        notifyManager.cancelModule(moduleid);
        if (notifiyCount <= 1 && moduleid != 6 && moduleid != 9) {
            jumpDetail(moduleid);
        } else {
            jumpList(moduleid);
        }
    }

    /**
     * The factory maps module ids to activity classes; an unmapped id yields null and nothing
     * opens.
     */
    private void jumpList(int moduleid) {
        JumpModuleFactory factory = JumpModuleFactory.getInstance();
        Class<?> cls = factory.getModule(moduleid);
        if (cls != null) {
            Intent intent = new Intent();
            intent.setClass(context, cls);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_of_left_half);
        }
    }

    /**
     * The first if/else chain starts at most one task, but the blocks after it are tested
     * independently, so one call can run more than one of them.
     */
    private void jumpDetail(int moduleid) {
        if (moduleid == 2 || moduleid == 4 || moduleid == 15) {
            JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(context,
                    lastNotificationInfoImpl.getModuleId(),
                    (int) lastNotificationInfoImpl.getDataId());
            jtask.setNotifacation(lastNotificationInfoImpl);
            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        } else if (moduleid == 16 || moduleid == 17 || moduleid == 18) {
            JumpLivingTask jtask = new JumpLivingTask(context,
                    lastNotificationInfoImpl.getModuleId(),
                    (int) lastNotificationInfoImpl.getDataId());
            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        } else if (moduleid == 8) {
            JumpAnnouncementTask jtask = new JumpAnnouncementTask(context,
                    lastNotificationInfoImpl.getModuleId(),
                    (int) lastNotificationInfoImpl.getDataId());
            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        } else if (moduleid == 21) {
            JumpFlowWorkTask jtask = new JumpFlowWorkTask(context,
                    lastNotificationInfoImpl.getModuleId(),
                    (int) lastNotificationInfoImpl.getDataId());
            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }


        // Only the listed app flavours reach this block. It tests the stored notification's module
        // id (23 or 29) before the passed module id (27), so the stored id wins when both match.
        MainType mainType = MainType.getObj();
        if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo() || mainType.isJinpu_xueYuan() || mainType.isJinpu_qiyexinxiku() ||
                mainType.isWeiLing()) {
            if (lastNotificationInfoImpl.getModuleId() == 23 || lastNotificationInfoImpl.getModuleId() == 29) {
                JumpCorpClubTask jtask = new JumpCorpClubTask(context, moduleid, (int) lastNotificationInfoImpl.getDataId());
                jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            } else if (moduleid == 27) {
                JumpCorpClubServiceTask jtask = new JumpCorpClubServiceTask(context, moduleid, (int) lastNotificationInfoImpl.getDataId());
                jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        }

        if (moduleid == 43) {
            ShowWebViewActivity.getInstance(context, 130, (int) lastNotificationInfoImpl.getDataId());
        }

        if (moduleid == 41) {
            Intent intent = new Intent(context, MyReceivedCardActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
        }

        // Modules 70 to 77 and module 5 share the attendance entry point.
        if (moduleid == 70 || moduleid == 71 || moduleid == 72 || moduleid == 73
                || moduleid == 74 || moduleid == 75 || moduleid == 76 || moduleid == 77 || moduleid == 5
                ) {
            if(PersonalConfig.getInstance().isPersonalVersion()){
                Intent intent = new Intent();
                intent.setClass(context,SignNewActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }else{
                BaseApplication app = BaseApplication.getInstance();
                GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
                // Falls back to the serialized "company" copy when the application object holds no
                // company info.
                if (getCompanyInfo == null) {
                    getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
                }
                int iuserid = XmppManager.getInstance().getUserId();
                //这里可以设置参数
                StringBuffer sb=new StringBuffer();
                // Without company info from either source, the path stays empty and the mini
                // program is still requested with an empty path.
                if (getCompanyInfo!= null) {
                    sb.append("pages/welcome/app");
                    // Example: rootid 12 and user id 34 give
                    // "pages/welcome/app?rootid=12&userid=34&module=attendance".
                    sb.append("?rootid="+getCompanyInfo.getRootid()+"&userid="+iuserid+"&module=attendance");
                }
                IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID",true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // Checks run in order: WeChat must be installed, then its API level must reach the
                // minimum. A request is sent only when both pass.
                if(!api.isWXAppInstalled()){
                    Toast.makeText(context,"请先安装微信",Toast.LENGTH_SHORT).show();
                }else if (api.getWXAppSupportAPI() < LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667){  //判断微信版本是否符合要求
                    Toast.makeText(context,"请您升级到最新的微信版本，当前版本不支持打开小程序",Toast.LENGTH_SHORT).show();
                }else {
                    String host = ImageFetcherFectory.getHttpBase(context);
                    int miniprogramTypeInt = 0;
                    // Type 0 is used only when the HTTP base is non-empty and contains the
                    // expected host fragment; otherwise type 2 is used.
                    if (TextUtils.isEmpty(host) || !host.contains("company.example")) { //测试服
                        miniprogramTypeInt = 2;
                    }
                    String appId = "YOUR_WECHAT_APP_ID";
                    // The launch request goes through a separate opensdk API object, not the one
                    // used for the install and version checks.
                    com.tencent.mm.opensdk.openapi.IWXAPI api1 = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINIPROGRAM_ID";
                    req.path = sb.toString();
                    req.miniprogramType = miniprogramTypeInt;
                    api1.sendReq(req);
                }
            }
        }
    }
}
