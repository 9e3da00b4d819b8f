/*
 * Handles a query string that asks the app to open a given module for a given account and company.
 * register() parses the '&'-separated key=value pairs into fields and checks whether the current
 * XMPP session already matches the requested user and root id. It reports the outcome through
 * OnSetSelectCompanyFinishListener: 0 when a fresh login is needed, after saving the credentials
 * and the target root id to shared preferences, or the requested root id when no login is needed.
 * goDetailed() then starts the Activity that matches the parsed moduleName, adding extras for some
 * modules. The parsed fields stay on the instance, so goDetailed() depends on register() having
 * run first.
 */
package com.cms.base;

import android.app.Activity;
import android.content.Intent;

import com.cms.activity.ChatMutilActivity;
import com.cms.activity.EnshrineActivity;
import com.cms.activity.ForumActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.wlingpan.DiskActivity;
import com.cms.activity.corporate_club_versign.CorpChatActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceActivity;
import com.cms.activity.corporate_club_versign.activity.FancyIdeasActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.base.widget.MainProgressDialog;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;

public class NetJump {
    /**
     * Sent as the "moduleid" extra, so SubjectListActivity can tell which of its three modules was
     * requested.
     */
    public static final int MODULE_ZIXUN = 35;
    public static final int MODULE_SHANGTAN = 29;
    public static final int MODULE_YANTAO = 23;
    private final Activity mContext;
    private final XmppManager xmpp = XmppManager.getInstance();
    private MainProgressDialog loginLoading;
    private String tag = NetJump.class.getName();
    /**
     * Must be set before register(), which calls it without a null check.
     */
    OnSetSelectCompanyFinishListener finishListener;
    private SharedPreferencesUtils sharedPrefsUtils;

    private String username;
    private String password;
    private int typeid;
    /**
     * userid and rootid stay 0 when the query omits them.
     */
    private int userid;
    private int rootid;
    private int moduleId;
    private String moduleName;
    private int messageGroupId;

    /**
     * Public so the caller can read the tab index parsed from the query; it is 0 when absent.
     */
    public int tabbarIndex;

    public interface OnSetSelectCompanyFinishListener {
        void onFinish(int rootId);
    }

    public NetJump(Activity context) {
        mContext = context;
        loginLoading = new MainProgressDialog(context);
        sharedPrefsUtils = SharedPreferencesUtils
                .getInstance(BaseApplication
                        .getContext());
    }

    public void setFinishListener(OnSetSelectCompanyFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * A re-login is needed when the session is down or unauthenticated, when the logged-in user id
     * differs from the query's userid, or when the stored "rootid" preference differs from the
     * query's rootid. For example, with a session as user 7 and stored rootid 3, the query
     * "userid=7&rootid=5" gives onFinish(0), while "userid=7&rootid=3" gives onFinish(3).
     */
    public void register(String queryString) {
        initQueryString(queryString);
        boolean isNeedLogin = false;
        if (xmpp.isConnected() && xmpp.isAuthenticated()) {
            int userid = XmppManager.getInstance().getUserId();
            if (userid != this.userid) {
                isNeedLogin = true;
            }

            int rootId = sharedPrefsUtils
                    .getParam("rootid", 0);

            if (rootId != rootid) {
                isNeedLogin = true;
            }
        } else {
            isNeedLogin = true;
        }

        if (isNeedLogin) {
            // Saved for the login flow; jump_rootid records which company the jump targets.
            sharedPrefsUtils.saveParam("USERNAME", username);
            sharedPrefsUtils.saveParam("PASSWORD", password);
            sharedPrefsUtils.saveParam("jump_rootid", rootid);

            // 0 means "log in first"; the caller cannot tell this apart from a query whose rootid
            // is 0.
            finishListener.onFinish(0);
        } else {
            finishListener.onFinish(rootid);
        }
    }

    /**
     * Values are used as typed, with no URL decoding, so "%20" stays literal. split("=", 2) keeps
     * any later '=' signs in the value, so "password=a=b" gives "a=b". A repeated key keeps its
     * last value, and a key absent from the query leaves the field as an earlier call set it.
     */
    private void initQueryString(String queryString) {
        String[] values = queryString.split("&");
        for (int i = 0; i < values.length; i++) {
            String[] params = values[i].split("=", 2);
            // Also covers an empty query: "" splits into one empty element, which has no '=' and
            // is skipped.
            if (params.length < 2) continue;
            if (params[0].equals("typeid")) {
                typeid = parseIntOr(params[1], typeid);
            }
            if (params[0].equals("moduleId")) {
                moduleId = parseIntOr(params[1], moduleId);
            }
            if (params[0].equals("moduleName")) {
                moduleName = params[1];
            }
            if (params[0].equals("userid")) {
                try {
                    // A malformed number leaves userid unchanged, the same as parseIntOr would.
                    userid = Integer.parseInt(params[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (params[0].equals("rootid")) {
                rootid = parseIntOr(params[1], rootid);
            }
            if (params[0].equals("username")) {
                username = params[1];
            }
            if (params[0].equals("password")) {
                password = params[1];
            }
            if (params[0].equals("messageGroupId")) { //课程群ID
                messageGroupId = parseIntOr(params[1], messageGroupId);
            }
            if (params[0].equals("tabbarIndex")) {
                tabbarIndex = parseIntOr(params[1], tabbarIndex);
            }
        }
    }

    /**
     * Keeps the earlier value when the number is malformed; for example, "rootid=5&rootid=abc"
     * leaves rootid at 5.
     */
    private static int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return fallback;
        }
    }

    /**
     * Returns -1 only when no moduleName was parsed; otherwise it returns 0, whether or not a
     * matching Activity was started.
     */
    public int goDetailed() {
        Intent intent = new Intent();
        Class<?> cls;
        int result = 0;

        if (moduleName == null)
            return -1;

        // Module names must match exactly, including case and whitespace.
        if (moduleName.equals("聊天")) {
            cls = CorpChatActivity.class;
        } else if (moduleName.equals("研讨")) {
            // The three discussion-style names share SubjectListActivity and differ only in the
            // moduleid extra: 23, 29 or 35.
            intent.putExtra("moduleid", MODULE_YANTAO);
            cls = SubjectListActivity.class;
        } else if (moduleName.equals("商谈")) {
            intent.putExtra("moduleid", MODULE_SHANGTAN);
            cls = SubjectListActivity.class;
        } else if (moduleName.equals("咨询")) {
            intent.putExtra("moduleid", MODULE_ZIXUN);
            cls = SubjectListActivity.class;
        } else if (moduleName.equals("服务")) {
            cls = CorporateServiceActivity.class;
        } else if (moduleName.equals("需要")) {
            cls = CorpNeedActivity.class;
        } else if (moduleName.equals("一起吧")) {
            cls = TogetherActivity.class;
        } else if (moduleName.equals("名片")) {
            cls = MpMainActivity.class;
        } else if (moduleName.equals("每日一聚")) {
            cls = FancyIdeasActivity.class;
        } else if (moduleName.equals("会员圈") || moduleName.equals("学员圈")) {
            cls = ColleagueCircleActivity.class;
        } else if (moduleName.equals("公告")) {
            cls = AnnouncementActivity.class;
        } else if (moduleName.equals("论坛")) {
            cls = ForumActivity.class;
        } else if (moduleName.equals("收藏")) {
            cls = EnshrineActivity.class;
        } else if (moduleName.equals("个人空间")) {
            // Uses the logged-in session's user id, not the userid parsed from the query.
            int userid = XmppManager.getInstance().getUserId();
            intent.putExtra("userid", userid);
            cls = MySpaceActivity.class;
        } else if (moduleName.equals("令盘")) {
            cls = DiskActivity.class;
        } else if (moduleName.equals("设置")) {
            cls = SettingActivity2.class;
        } else if (moduleName.equals("课程群聊")) {
            cls = ChatMutilActivity.class;
            // messageGroupId is 0 when the query omitted it.
            intent.putExtra("PARAM_CHAT_GROUP_ID", messageGroupId);
        } else {
            // An unknown name starts nothing and still returns 0.
            cls = null;
        }
        if (cls != null) {
            intent.setClass(mContext, cls);
            mContext.startActivity(intent);
            // overridePendingTransition must follow startActivity for the slide animation to
            // apply.
            mContext
                    .overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_of_left_half);
        }
        return result;
    }
}
