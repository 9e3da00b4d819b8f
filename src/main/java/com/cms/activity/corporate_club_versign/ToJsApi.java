/*
 * Connects the web page in ShowWebViewActivity to native Android screens through a
 * WebViewJavascriptBridge. registerApi sets a default handler that answers any unregistered name
 * with error code "-2", then registers named handlers. Each handler parses the request string,
 * with org.json or BrowserUseFun.parseJsonWithGson, and then starts an activity, changes the
 * activity's navigation buttons, or replies through its callback. In the other direction,
 * callToJsApi and apiToCallRightLastLastButtonClicked call handlers the page has registered,
 * always with the fixed payload {"onclick":"true"}. Result is the JSON reply shape, ButtonStyle,
 * User and Depart are request shapes, and LoadUserInfoTask loads a user's data off the main thread
 * before the chat screen opens.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.OrganizationActivity;
import com.cms.activity.PlayVideoActivity;
import com.cms.activity.R;
import com.cms.activity.ReplyNotifyActivity;
import com.cms.activity.ReplyNotifyNewActivity;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.community_versign.SubjectNewActivity;
import com.cms.activity.corporate_club_versign.browserfun.BrowserAttachement;
import com.cms.activity.corporate_club_versign.browserfun.BrowserUseFun;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.zhifu.MyPayActivity;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogSelectDate2;
import com.cms.base.widget.dialogfragment.DialogSelectTime;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.player.GsyPlayerActivity;
import com.cms.xmpp.XmppManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;
import net.soulwolf.wvjsbridge.WebViewJavascriptBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and keeps no state of its own; everything a handler changes lives on the
 * ShowWebViewActivity it was registered with.
 */
public class ToJsApi {

    /**
     * Entry point for the native side; the activity passed here is captured by every handler, so
     * the handlers act on that one activity for as long as the bridge keeps them.
     */
    public static void registerApi(final ShowWebViewActivity activity, final WebViewJavascriptBridge javascriptBridge) {
        apiRequestJsApis(activity,javascriptBridge);
    }

    /**
     * 调用js中注册的方法
     */
    public static void callToJsApi(final ShowWebViewActivity activity, final WebViewJavascriptBridge javascriptBridge) {
        // The only page handler invoked from here is pushspacenews.
        apiToSendJsApis(activity,javascriptBridge);
    }

    /** 发送新闻推送 */
    private static void apiToSendJsApis(ShowWebViewActivity activity, final WebViewJavascriptBridge javascriptBridge) {
        //调用js中的pushspacenews方法
        javascriptBridge.callHandler("pushspacenews", "{\"onclick\":\"true\"}", new WJCallbacks() {
            @Override
            public void onCallback(Object responseData) {
            }
        });
    }

    /** 调用右侧的最后一个按钮 */
    public static void apiToCallRightLastLastButtonClicked (WebViewJavascriptBridge javascriptBridge) {
        //调用js中的rightclick方法
        javascriptBridge.callHandler("rightclick", "{\"onclick\":\"true\"}", new WJCallbacks() {
            @Override
            public void onCallback(Object responseData) {
            }
        });

    }


    /**
     * Order matters only in that the default handler is set first; names registered afterwards
     * take precedence for their own requests, and any other name falls through to it.
     */
    private static void apiRequestJsApis(final ShowWebViewActivity activity ,final WebViewJavascriptBridge javascriptBridge) {
        //未注册的接口返回错误
        javascriptBridge.setDefaultHandler(new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {
                try {
                    // Code "-2" marks an unknown API, in contrast to "0" used for success by the
                    // other replying handlers.
                    responseCallback.onCallback(new Result("-2", "unknow api"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //请求运行时权限(请求JS接口，用于用户在打开JS接口时请求系统运行时权限)
        javascriptBridge.registerHandler("runtime.permission.requestJsApis", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {
                try {
                    // Replies success at once with code "0"; no runtime permission is actually
                    // requested in this handler.
                    responseCallback.onCallback(new Result("0", "success"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //打开个人信息
        javascriptBridge.registerHandler("util.open.personal", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                Intent intent = new Intent();
                XmppManager.getInstance().getUserId();
                // The request is mapped onto User, so only its userid field is read; the id is
                // forwarded unchanged as the profile screen's user id extra.
                User user = BrowserUseFun.parseJsonWithGson(requset, User.class);

                intent.setClass(activity, CorpPersonalDetailActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", user.getUserid());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        //发起聊天
        javascriptBridge.registerHandler("util.open.chat", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                // Final so the completion callback can read the receiver id after the background
                // load finishes.
                final User user = BrowserUseFun.parseJsonWithGson(requset, User.class);
                // The chat screen is opened only after LoadUserInfoTask finishes loading this
                // user's data, so the chat starts with that data already fetched.
                new LoadUserInfoTask(activity, user.userid, new ILoadUserCallBack() {
                    @Override
                    public void onFinish() {
                        // Read inside onFinish, on the main thread after the load, giving the
                        // logged-in user's id alongside the receiver's id.
                        int userid = XmppManager.getInstance().getUserId();
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putInt("RECEIVER_USERID", user.getUserid());//传递ID
                        b.putInt("USERID", userid);
                        // Tells the chat screen to hide its add-user button for chats started from
                        // the page.
                        b.putBoolean("isHiddenAddUserBtn", true);
                        intent.putExtras(b);
                        intent.setClass(activity, ChatActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                    }
                }).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);


            }
        });

        //打开组织架构界面并展示指定模块
        javascriptBridge.registerHandler("util.open.organization", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                // Depart carries departid and enterprisename and is passed whole as a Serializable
                // extra.
                Depart depart = BrowserUseFun.parseJsonWithGson(requset, Depart.class);
                XmppManager.getInstance().getUserId();
                Intent intent = new Intent();
                intent.setClass(activity, OrganizationActivity.class);
                intent.putExtra("depart", depart);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        //消息栏，关闭当前的activity
        javascriptBridge.registerHandler("ui.navigation.close", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                // Closes the web screen itself; the handler sends no reply, so the page gets no
                // confirmation.
                activity.finish();
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        //图片查看器
        javascriptBridge.registerHandler("ui.open.imgs", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks wjCallbacks) {

                // A null request is silently ignored; no toast and no reply.
                if (data != null) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(data);
                        JSONArray jsa = jo.getJSONArray("paths");
                        // Both paths and defaultPosition are required: getJSONArray and getInt
                        // throw when either is missing, which lands in the catch below and toasts
                        // the exception message.
                        int defaultPosition = jo.getInt("defaultPosition");

                        //将Json化成集合
                        ArrayList<String> ps = new ArrayList<>();
                        if (jsa != null) {
                            for (int i = 0; i < jsa.length(); i++) {
                                String p = jsa.getString(i);
                                ps.add(p);
                            }
                        }

                        // An empty paths array shows the empty-path toast instead of opening the
                        // viewer.
                        if (ps.size() == 0) {
                            Toast.makeText(activity, "路径不能为空",  Toast.LENGTH_SHORT).show();

                        } else {
                            //转换至查看大图界面
                            Intent intent = new Intent(activity, MySpaceImageDetailActivity.class);
                            // The position is passed as given; it is not checked against the list
                            // size here.
                            intent.putExtra("pic_position", defaultPosition);  //位置
                            intent.putExtra("pic_list", ps);  //地址
                            activity.startActivity(intent);
                        }

                    } catch (Exception e) {
                        Toast.makeText(activity, e.getMessage(),  Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        //视频播放器
        javascriptBridge.registerHandler("ui.open.video", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks wjCallbacks) {
                try {
                    if (data != null) {
                        JSONObject jo = new JSONObject(data);
                        // -1 means no position given; a missing or non-integer defaultPosition is
                        // swallowed by the inner catch and leaves it at -1, so the plain path
                        // string is used.
                        int defaultPosition = -1;
                        try {
                            defaultPosition = jo.getInt("defaultPosition");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // path is required even when an array is expected, because getString is
                        // called first and throws if the key is missing.
                        String path = jo.getString("path");
                        // With a position, path must be an array:
                        // {"path":["a.mp4","b.mp4"],"defaultPosition":1} picks "b.mp4". An
                        // out-of-range position keeps the text returned by getString; a plain
                        // string path with a position makes getJSONArray throw and toast.
                        if(defaultPosition >= 0) {
                            JSONArray jsa = jo.getJSONArray("path");
                            if(defaultPosition < jsa.length()) {
                                path = jsa.getString(defaultPosition);
                            }
                        }
                        // Covers an empty path string as well as a null one before any activity is
                        // started.
                        if (Util.isNullOrEmpty(path)) {
                            Toast.makeText(activity, "路径不能为空",  Toast.LENGTH_SHORT).show();
                        } else {
                            Intent i = new Intent(activity, PlayVideoActivity.class);
                            // The extra key is spelled VEDIO_PATH; the video activity must read
                            // exactly this key.
                            i.putExtra("VEDIO_PATH", path);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, e.getMessage(),  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //语音播放器
        javascriptBridge.registerHandler("ui.open.voice", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks wjCallbacks) {
                try {
                    if (data != null) {
                        JSONObject jo = new JSONObject(data);
                        int defaultPosition = -1;
                        try {
                            defaultPosition = jo.getInt("defaultPosition");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String path = jo.getString("path");
                        if(defaultPosition >= 0) {
                            JSONArray jsa = jo.getJSONArray("path");
                            if(defaultPosition < jsa.length()) {
                                path = jsa.getString(defaultPosition);
                            }
                        }
                        if (Util.isNullOrEmpty(path)) {
                            Toast.makeText(activity, "路径不能为空",  Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(activity, GsyPlayerActivity.class);
                            intent.putExtra("url", path);
                            activity.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, e.getMessage(),  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //附件
        javascriptBridge.registerHandler("ui.open.att", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks wjCallbacks) {
                try {
                    if (data != null) {
                        JSONObject jo = new JSONObject(data);
                        // Unlike the media handlers, fileName is also required here; a missing key
                        // throws and toasts.
                        String path = jo.getString("path");
                        String fileName = jo.getString("fileName");

                        int defaultPosition = -1;
                        try {
                            defaultPosition = jo.getInt("defaultPosition");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Same position rule as video and voice: a valid index into a path array
                        // replaces the single path string.
                        if(defaultPosition >= 0) {
                            JSONArray jsa = jo.getJSONArray("path");
                            if(defaultPosition < jsa.length()) {
                                path = jsa.getString(defaultPosition);
                            }
                        }
                        if (Util.isNullOrEmpty(path)) {
                            Toast.makeText(activity, "路径不能为空",  Toast.LENGTH_SHORT).show();
                        } else {
                            // BrowserAttachement receives the resolved path and the display file
                            // name and handles opening the file itself.
                            BrowserAttachement att = new BrowserAttachement(activity, path, fileName);
                            att.open();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, e.getMessage(),  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //日期控件
        javascriptBridge.registerHandler("biz.util.datetimepicker", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks wjCallbacks) {
                try {

                    if (data != null) {
                        JSONObject jo = new JSONObject(data);
                        // format and title are required keys (getString throws if absent), but an
                        // empty title falls back to a default prompt and an empty format keeps the
                        // yyyy-MM-dd pattern.
                        String format = jo.getString("format");
                        String title = jo.getString("title");
                        // optString returns an empty string when value is missing, which skips
                        // parsing and leaves the picker on the current time.
                        String value = jo.optString("value");
                        if (Util.isNullOrEmpty(title)) title = "请选择时间";
                        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        if (!Util.isNullOrEmpty(format)) {
                            // The page's format is used only to parse the initial value, never to
                            // format the reply.
                            DATE_FORMAT.applyPattern(format);
                        }
                        Calendar now = Calendar.getInstance();
                        try {
                            if (!Util.isNullOrEmpty(value)) {
                                Date d = DATE_FORMAT.parse(value);
                                now.setTime(d);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The chosen date is always returned as yyyy-MM-dd, whatever format the
                        // page sent.
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Calendar minCal = null;
                        Calendar maxCal = null;
                        // maxCal and minCal are passed as null.
                        DialogSelectDate2 dateDiag = DialogSelectDate2.getInstance(activity, title, now, maxCal, minCal, new DialogSelectTime.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick(Calendar calendar) {
                                // The reply is
                                // {"errorCode":"0","errorMessage":"success","result":{"value":dt}},
                                // sent only when the user submits; cancelling sends nothing back
                                // to the page.
                                String dt = sdf.format(calendar.getTime());
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("value", dt);
                                    Result r = new Result("0", "success");
                                    r.setResult(jo);
                                    wjCallbacks.onCallback(r);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dateDiag.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, e.getMessage(),  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //运行环境信息
        javascriptBridge.registerHandler("runtime.info", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                // Only echoes the raw request string as a toast; no runtime information is sent
                // back to the page.
                Toast.makeText(activity,requset,Toast.LENGTH_SHORT).show();
            }
        });

        //设置最后一个按钮的位置、样式等信息
        javascriptBridge.registerHandler("ui.navigation.setrightbutton", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                // type and resname come straight from the request and are passed to the activity
                // without checks.
                ButtonStyle buttonStyle = BrowserUseFun.parseJsonWithGson(requset, ButtonStyle.class);
                // Sets the last right-hand button, the same one whose click is reported back to
                // the page's rightclick handler.
                activity.setButtonLastLastType(buttonStyle.getType(), buttonStyle.getResname());
            }
        });

        //设置右侧第一个按钮的样式信息
        javascriptBridge.registerHandler("ui.navigation.rightButtonStyle", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                ButtonStyle buttonStyle = BrowserUseFun.parseJsonWithGson(requset, ButtonStyle.class);
                // Sets the first right-hand button rather than the last one set by setrightbutton.
                activity.setButtonType(buttonStyle.getType(), buttonStyle.getResname());
            }
        });

        //设置右侧“修改”按钮及公告ID
        javascriptBridge.registerHandler("ui.navigation.setrighteditbutton", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                // The style is fixed here, a FONT-type text button with a fixed label; the request
                // only supplies the notice id.
                ButtonStyle buttonStyle = new ButtonStyle();
                buttonStyle.setResname("修改");
                buttonStyle.setType("FONT");
                activity.setButtonType(buttonStyle.getType(), buttonStyle.getResname());
                try {
                    JSONObject jsnewIt = new JSONObject(requset);
                    // optInt gives 0 when notifyId is missing; if the JSON is invalid the button
                    // is already set but the id is not, and the error is toasted.
                    int notifyId = jsnewIt.optInt("notifyId");
                    activity.setNotifyId(notifyId);
                } catch (Exception e) {
                    Toast.makeText(activity, e.getMessage(),  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });


        //设置右侧最后一个按钮的显示及企业信息
        javascriptBridge.registerHandler("ui.navigation.setrightlastbutton", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                try {
                    if (requset != null) {

                        JSONObject jsnewIt = new JSONObject(requset);
                        // Missing keys read as 0 through optInt rather than throwing.
                        int enterpriseid = jsnewIt.optInt("enterpriseId");
                        int type = jsnewIt.optInt("type");
                        int meetingid = jsnewIt.optInt("meetingId");
                        // Types 8 and 9 send the meeting id in place of the enterprise id, e.g.
                        // {"type":8,"enterpriseId":3,"meetingId":12} calls setEnterpriseid(12, 8).
                        if (type == 8 || type == 9) {
                            enterpriseid = meetingid;
                        }

                        // Reads the user's stored position from shared preferences, defaulting to
                        // an empty string so the equals check below never sees null.
                        String position = SharedPreferencesUtils.getInstance(BaseApplication.getContext()).getParam("position", "");
                        // Type 7 shows the add button only when the stored position matches the
                        // fixed role string; every other type always shows it, and the id and type
                        // are stored in both cases.
                        if (type == 7) {
                            //type为7时，只有系统管理员才展示加号标志
                            if (position.equals("系统管理员")) {
                                activity.setLastButtonVisible(true, R.drawable.add_menu_selector);
                            }
                        } else {
                            activity.setLastButtonVisible(true, R.drawable.add_menu_selector);
                        }
                        activity.setEnterpriseid(enterpriseid, type);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, e.getMessage(),  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //设置是否推送动态到空间相关应用
        javascriptBridge.registerHandler("ui.navigation.setnewspushbutton", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                if (requset != null) {
                    try {
                        JSONObject jsnewIt = new JSONObject(requset);
                        // Missing or false isCanEdit leaves the push button untouched; nothing
                        // here hides a button already shown.
                        boolean isCanEdit = jsnewIt.optBoolean("isCanEdit");
                        if (isCanEdit) {
                            activity.setButtonNextStyle(true, R.drawable.icon_fazhandongtai_tuisongh001);
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, e.getMessage(),  Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        //讨论相关，发布讨论区
        javascriptBridge.registerHandler("util.open.senddiscuss", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                Depart depart = BrowserUseFun.parseJsonWithGson(requset, Depart.class);
                Intent intent = new Intent();
                // The discussion screen is always opened with module id 29; the request only
                // supplies the Depart.
                intent.putExtra("moduleid", 29);
                intent.putExtra("depart", depart);
                intent.setClass(activity, SubjectNewActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        //打开MyPayActivity
        javascriptBridge.registerHandler("util.open.paycheckin", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                try {
                    JSONObject jo = new JSONObject(requset);
                    // Both walletid and iscompany must be present integers; otherwise getInt
                    // throws and the catch shows a fixed parameter-error toast instead of the
                    // exception message.
                    int walletid = jo.getInt("walletid");
                    int iscompany = jo.getInt("iscompany");
                    Intent intent = new Intent();
                    intent.putExtra("walletid", walletid);
                    intent.putExtra("iscompany", iscompany);
                    intent.setClass(activity, MyPayActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } catch (Exception e) {
                    Toast.makeText(activity, "参数错误",  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //绑定微信授权信息
        javascriptBridge.registerHandler("util.open.bindweixin", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                try {
                    JSONObject jo = new JSONObject(requset);
                    int walletid = jo.getInt("walletid");
                    int iscompany = jo.getInt("iscompany");
                    String wxrealname = jo.getString("wxrealname");
                    // The bridge only checks that WeChat is installed and sends an authorization
                    // request; the page gets no reply from this handler.
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(activity, "未检测到微信", Toast.LENGTH_SHORT).show();
                    } else {
                        // 发送授权请求
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // Packs the three request values into the state string separated by @,
                        // e.g. walletid 5, iscompany 1, wxrealname "x" gives
                        // wechat_sdk_bind_pay5@1@x.
                        req.state = "wechat_sdk_bind_pay" + walletid + "@" + iscompany + "@" + wxrealname;
                        api.sendReq(req);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //加载最新公告
        javascriptBridge.registerHandler("util.open.notifyreceive", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                try {
                    JSONObject jo = new JSONObject(requset);
                    // The receive case uses notifyNewId and opens ReplyNotifyNewActivity; the
                    // reply, comment and forward handlers below open ReplyNotifyActivity instead.
                    int notifyNewId = jo.getInt("notifyNewId");
                    int corpId = jo.getInt("corpId");
                    Intent intent = new Intent();
                    intent.putExtra("notifyNewId", notifyNewId);
                    intent.putExtra("corpId", corpId);
                    intent.putExtra("type", "notifyreceive");
                    intent.setClass(activity, ReplyNotifyNewActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } catch (Exception e) {
                    Toast.makeText(activity, "参数错误",  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //加载回复公告
        javascriptBridge.registerHandler("util.open.notifyreply", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                try {
                    JSONObject jo = new JSONObject(requset);
                    // Same keys as the receive handler, but the target is ReplyNotifyActivity and
                    // the type extra notifyreply tells it which view to show.
                    int notifyNewId = jo.getInt("notifyNewId");
                    int corpId = jo.getInt("corpId");
                    Intent intent = new Intent();
                    intent.putExtra("notifyNewId", notifyNewId);
                    intent.putExtra("corpId", corpId);
                    intent.putExtra("type", "notifyreply");
                    intent.setClass(activity, ReplyNotifyActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } catch (Exception e) {
                    Toast.makeText(activity, "参数错误",  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //加载评论公告
        javascriptBridge.registerHandler("util.open.notifycomment", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                try {
                    JSONObject jo = new JSONObject(requset);
                    // Comment and forward requests are keyed by replyNotifyId rather than
                    // notifyNewId; the type extra distinguishes the two.
                    int replyNotifyId = jo.getInt("replyNotifyId");
                    int corpId = jo.getInt("corpId");
                    Intent intent = new Intent();
                    intent.putExtra("replyNotifyId", replyNotifyId);
                    intent.putExtra("corpId", corpId);
                    intent.putExtra("type", "notifycomment");
                    intent.setClass(activity, ReplyNotifyActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } catch (Exception e) {
                    Toast.makeText(activity, "参数错误",  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        //加载转发公告
        javascriptBridge.registerHandler("util.open.notifyref", new WJBridgeHandler() {
            @Override
            public void handler(String requset, WJCallbacks wjCallbacks) {
                try {
                    JSONObject jo = new JSONObject(requset);
                    int replyNotifyId = jo.getInt("replyNotifyId");
                    int corpId = jo.getInt("corpId");
                    Intent intent = new Intent();
                    intent.putExtra("replyNotifyId", replyNotifyId);
                    intent.putExtra("corpId", corpId);
                    intent.putExtra("type", "notifyref");
                    intent.setClass(activity, ReplyNotifyActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } catch (Exception e) {
                    Toast.makeText(activity, "参数错误",  Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reply sent back over the bridge: a JSONObject with errorCode and errorMessage, plus an
     * optional result object; the constructor declares JSONException, which is why callers wrap
     * its creation in try/catch.
     */
    public static class Result extends JSONObject {
        public String getErrorCode() throws JSONException {
            // getString throws if the key is absent, though every instance built through the
            // constructor has both keys.
            return getString("errorCode");
        }

        public void setErrorCode(String errorCode) throws JSONException {
            put("errorCode", errorCode);
        }

        public String getErrorMessage() throws JSONException {
            return getString("errorMessage");
        }

        public void setErrorMessage(String errorMessage) throws JSONException {
            put("errorMessage", errorMessage);
        }

        /**
         * Adds the payload under "result"; the datetime picker is the only caller here.
         */
        public void setResult(JSONObject jo) throws JSONException {
            put("result", jo);
        }

        public Result(String code, String msg) throws JSONException {
            setErrorCode(code);
            setErrorMessage(msg);
        }
    }

    /**
     * Request shape for the button-style handlers, filled from the page's type and resname fields.
     */
    public static  class   ButtonStyle {
        private String type;
        private String resname;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getResname() {
            return resname;
        }

        public void setResname(String resname) {
            this.resname = resname;
        }
    }

    /**
     * Request shape for the personal-profile and chat handlers; only userid is read.
     */
    public static class User {
        private int userid;

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }
    }

    /**
     * Invoked from onPostExecute, so implementations run on the main thread and may start
     * activities.
     */
    public static interface ILoadUserCallBack {
        void onFinish();
    }

    /** 加载用户信息，完成后回调 **/
    public static class LoadUserInfoTask extends AsyncTask<Void, String, Boolean> {
        private int userid;
        private CProgressDialog dialog;
        /**
         * Called exactly once, after the load finishes and the progress dialog is dismissed.
         */
        ILoadUserCallBack ioadUserCallBack ;
        private Context context;
        /**
         * Falls back to the application context when the caller has no activity at hand.
         */
        public LoadUserInfoTask(int userid, ILoadUserCallBack ioadUserCallBack) {
            this(BaseApplication.getContext(), userid, ioadUserCallBack);
        }

        public LoadUserInfoTask(Context context, int userid, ILoadUserCallBack ioadUserCallBack) {
            this.context = context;
            this.userid = userid;
            this.ioadUserCallBack = ioadUserCallBack;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created here, and AsyncTask always runs onPreExecute before
            // onPostExecute, so dismiss below always has a dialog.
            dialog = new CProgressDialog(context);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Dismisses before calling back, so the next screen does not open under the progress
            // dialog.
            dialog.dismiss();
            ioadUserCallBack.onFinish();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread; the returned flag is always true and is not read by
            // onPostExecute.
            LoadRosterUtil.loadUserInfo(userid);
            return true;
        }
    }

    /**
     * Implements Serializable so the whole object can be put into an Intent extra for the
     * organization and discussion screens.
     */
    public static class  Depart implements Serializable {
        private int departid;
        private String enterprisename;

        public int getDepartid() {
            return departid;
        }

        public void setDepartid(int departid) {
            this.departid = departid;
        }

        public String getEnterprisename() {
            return enterprisename;
        }

        public void setEnterprisename(String enterprisename) {
            this.enterprisename = enterprisename;
        }
    }

}
