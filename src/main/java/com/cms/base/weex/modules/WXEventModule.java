/*
 * Bridges Weex JavaScript calls to native screens: openURL and weexPushView parse an
 * ampersand-separated key=value string through initQueryString into instance fields, then choose
 * an activity, broadcast or ToWx page from them. Those fields are shared between calls, so each
 * entry method clears the ones it reads before parsing. openURL falls back to a generic Weex
 * intent when no special case returns early, and may then notify JS through a module event. back
 * closes the hosting activity, and fireNativeGlobalEvent pushes a global event to JS and
 * acknowledges through a callback.
 */
package com.cms.base.weex.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cms.activity.ChatMutilActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.corporate_club_versign.CorpChatActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.activity.zixun.ZiXunNewActivity;
import com.cms.activity.zixun.ZixunPersonalDetailActivity;
import com.cms.common.ToWx;
import com.cms.xmpp.XmppManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WXEventModule extends WXModule {
	/**
	 * Action and category put on openURL's fallback intent; whichever activity declares this pair
	 * in its filter receives the url.
	 */
	private static final String WEEX_CATEGORY = "com.taobao.android.intent.category.WEEX";
	private static final String WEEX_ACTION = "com.taobao.android.intent.action.WEEX";

	@JSMethod(uiThread = true)
	public void openURL(String url) {
		if (!TextUtils.isEmpty(url)) {
			moduleName = null;
			consultId = 0;
			userid = 0;
			username = null;

			// Expert-home urls can carry userid stuck to the preceding text; adding an ampersand
			// lets initQueryString split it out. Example: "专家主页userid=7" becomes "专家主页&userid=7",
			// giving the piece "userid=7" and userid 7. replace acts on every occurrence.
			if (url != null && url.indexOf("专家主页") != -1) {
				if (url.indexOf("&userid") == -1) {
					url = url.replace("userid", "&userid");
				}
			}

			// Only userid parsing is guarded, so a non-numeric consultid or moduleid throws
			// NumberFormatException out of this method.
			initQueryString(url);

			// An explicit modulename takes priority; if it names neither handled module, the
			// keyword checks are skipped and control reaches the generic intent below.
			if (moduleName != null) {
				if (moduleName.equals("添加咨询")) {
					Intent intent = new Intent();
					intent.setClass(mWXSDKInstance.getContext(), ZiXunNewActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("username", username);
					mWXSDKInstance.getContext().startActivity(intent);
					return;
				} else if (moduleName.equals("咨询详情")) {
					Intent intent = new Intent();
					intent.setClass(mWXSDKInstance.getContext(), ZiXunDetailActivity.class);
					intent.putExtra("consultId", consultId);
					mWXSDKInstance.getContext().startActivity(intent);
					return;
				}
			} else {
				if (url != null && url.indexOf("专家主页") != -1) {
					if (userid == XmppManager.getInstance().getUserId()) {
						// 个人中心
						Intent intent = new Intent();
						// One Intent serves both steps: the broadcast carries position 2, then the
						// same intent, still holding that action and extra, starts MainActivity
						// with CLEAR_TOP so activities above an existing MainActivity are cleared.
						intent.setAction("mos.action.goto.personal");
						intent.putExtra("position", 2);
						mWXSDKInstance.getContext().sendBroadcast(intent);
						intent.setClass(mWXSDKInstance.getContext(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mWXSDKInstance.getContext().startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(mWXSDKInstance.getContext(), ZixunPersonalDetailActivity.class);
						intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userid);
						mWXSDKInstance.getContext().startActivity(intent);
					}
					return;
				} else if (url != null && url.indexOf("专家库") != -1) {
					// The "专家库" and "全部专家" keywords both lead to this same ToWx page path.
					String cpath = "/pages/club/experts/experts";
					ToWx djToWx = ToWx.getInstance(mWXSDKInstance.getContext());
					djToWx.go(cpath);
					return;
				} else if (url != null && url.indexOf("全部专家") != -1) {
					String pagePath = "/pages/club/experts/experts";
					ToWx djToWx = ToWx.getInstance(mWXSDKInstance.getContext());
					djToWx.go(pagePath);
					return;
				}
			}

			String scheme = Uri.parse(url).getScheme();
			StringBuilder builder = new StringBuilder();
			if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme) || TextUtils.equals("file", scheme)) {
				builder.append(url);
			} else {
				builder.append("http:").append(url);
			}
			Uri uri = Uri.parse(builder.toString());
			Intent intent = new Intent();
			intent.setAction(WEEX_ACTION);
			intent.setData(uri);
			intent.addCategory(WEEX_CATEGORY);
			mWXSDKInstance.getContext().startActivity(intent);
			// Fires only when JS has registered for this module's "event"; the payload is three
			// fixed pairs.
			if(mWXSDKInstance.checkModuleEventRegistered("event",this)){
				HashMap<String,Object> params = new HashMap<>();
				params.put("param1","param1");
				params.put("param2","param2");
				params.put("param3","param3");
				mWXSDKInstance.fireModuleEvent("event",this,params);
			}

		}
	}

	/**
	 * Written only by initQueryString; a key absent from the parsed string leaves the earlier
	 * value in place.
	 */
	private int moduleId;
	private String moduleName;
	private int messageGroupId;
	private String messageGroupName;
	private String username;
	private int userid;
	private int consultId;

	/**
	 * Finishes the host only when its context is an Activity; any other context makes this call do
	 * nothing.
	 */
	@JSMethod(uiThread = true)
	public void back() {
		if (mWXSDKInstance.getContext() instanceof Activity) {
			((Activity) mWXSDKInstance.getContext()).finish();
		}
	}

	@JSMethod(uiThread = true)
	public void weexPushView(String module) {
		moduleName = null;
		moduleId = 0;
		messageGroupId = 0;
		messageGroupName = "";
		// Any exception from parsing or launching, such as a non-numeric moduleid, ends in a toast
		// instead of reaching JS.
		try {
			initQueryString(module);

			if (moduleName != null) {
				if (moduleName.equals("个人空间")) {
					int userId = XmppManager.getInstance().getUserId();
					Intent intent = new Intent();
					intent.setClass(mWXSDKInstance.getContext(), MySpaceActivity.class);
					intent.putExtra("userid", userId);
					mWXSDKInstance.getContext().startActivity(intent);
				} else if (moduleName.equals("名片")) {
					Intent intent=new Intent();
					intent.setClass(mWXSDKInstance.getContext(), MpMainActivity.class);
					mWXSDKInstance.getContext().startActivity(intent);
				} else if (moduleName.equals("课程群")) {
					Intent intentMes = new Intent(mWXSDKInstance.getContext(), ChatMutilActivity.class);
					intentMes.putExtra("PARAM_CHAT_GROUP_ID", messageGroupId);
					intentMes.putExtra("PARAM_CHAT_GROUP_NAME", messageGroupName);
					mWXSDKInstance.getContext().startActivity(intentMes);
				}
			} else {
				// IDs 23, 29 and 35 all open SubjectListActivity with the id as the "moduleid"
				// extra, 10 opens CorpChatActivity, and any other id does nothing.
				if (moduleId == 23) {
					Intent intent = new Intent();
					intent.putExtra("moduleid", 23);
					intent.setClass(mWXSDKInstance.getContext(), SubjectListActivity.class);
					mWXSDKInstance.getContext().startActivity(intent);
				} else if (moduleId == 29) {
					Intent intent = new Intent();
					intent.putExtra("moduleid", 29);
					intent.setClass(mWXSDKInstance.getContext(), SubjectListActivity.class);
					mWXSDKInstance.getContext().startActivity(intent);
				} else if (moduleId == 35) {
					Intent intent = new Intent();
					intent.putExtra("moduleid", 35);
					intent.setClass(mWXSDKInstance.getContext(), SubjectListActivity.class);
					mWXSDKInstance.getContext().startActivity(intent);
				} else if (moduleId == 10) {
					Intent intentMes = new Intent(mWXSDKInstance.getContext(), CorpChatActivity.class);
					mWXSDKInstance.getContext().startActivity(intentMes);
				}
			}
		} catch (Exception e) {
			Toast.makeText(mWXSDKInstance.getContext(), "参数错误！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Splits on & and then =, matching keys case-insensitively. A piece with no value is skipped
	 * because split drops trailing empty strings: "consultId=" yields one element. A second '='
	 * cuts the value short: "username=a=b" sets "a". A repeated key keeps its last value.
	 */
	private void initQueryString(String queryString) {
		String[] values = queryString.split("&");
		for (int i = 0; i < values.length; i++) {
			String parameter = values[i];
			String[] params = parameter.split("=");
			if (params.length >= 2) {
				if (params[0].toLowerCase(Locale.getDefault()).equals("moduleid")) {
					moduleId = Integer.parseInt(params[1]);
				}
				if (params[0].toLowerCase(Locale.getDefault()).equals("modulename")) {
					moduleName = params[1];
				}
				if (params[0].toLowerCase(Locale.getDefault()).equals("consultid")) {
					consultId = Integer.parseInt(params[1]);
				}
				if (params[0].toLowerCase(Locale.getDefault()).equals("userid")) {
					try {
						userid = Integer.parseInt(params[1]);
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
				}
				if (params[0].toLowerCase(Locale.getDefault()).equals("username")) {
					username = params[1];
				}
				if (params[0].toLowerCase(Locale.getDefault()).equals("messagegroupid")) {
					messageGroupId = Integer.parseInt(params[1]);
				}
				if (params[0].toLowerCase(Locale.getDefault()).equals("messagegroupname")) {
					messageGroupName = params[1];
				}
			}
		}
	}

	/**
	 * Sends eventName with a fixed payload to JS global-event listeners, then answers the optional
	 * callback with ok true.
	 */
	@JSMethod(uiThread = true)
	public void  fireNativeGlobalEvent(String eventName, JSCallback callback) {
		Map<String, Object> eventData = new HashMap<String, Object>();
		eventData.put("eventParam","value");
		mWXSDKInstance.fireGlobalEventCallback(eventName, eventData);

		if (callback != null) {
			Map<String, Boolean> response = new HashMap<String, Boolean>();
			response.put("ok", true);
			callback.invoke(response);
		}
	}
}
