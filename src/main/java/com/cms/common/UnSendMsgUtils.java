package com.cms.common;

import android.content.Context;

import com.cms.xmpp.XmppManager;

/**
 * 未发送消息保存
 */
public class UnSendMsgUtils {
	
	private static SharedPreferencesUtils instance;
	
	public static final String MODULE_ID_WORK_TASK = "0";    //工作任务
	public static final String MODULE_ID_WORK_REQUEST = "1"; //工作请示
	public static final String MODULE_ID_WORK_SEEKHELP = "2"; //工作求助
	public static final String MODULE_ID_CHAT_SINGLE = "3";  //及时消息单聊
	public static final String MODULE_ID_CHAT_GROUP = "4";   //及时消息群聊
	
	/**
	 * 保存未发送消息
	 * @param context
	 * @param module_id 模块id 参数见本类的以module_id开头的常量
	 * @param item_id 该模块下的item id
	 * @param contentText 输入框内容
	 */
	public static void saveUnSendMsg(Context context,String module_id,String item_id,String contentText){
		// null leaves any stored draft unchanged; text that is blank after trimming deletes it.
		if(contentText != null){
			instance = SharedPreferencesUtils.getInstanceUnSendMsg(context);
			String USER_ID = XmppManager.getInstance().getUserId()+"";
			// Drafts are kept per user, e.g. user 1024 in single chat 55 gives "1024,3,55".
			String key = USER_ID+","+module_id+","+item_id;
			if(contentText.trim().equals("")){
				instance.removeParam(key);
			}else{
				instance.saveParam(key,contentText.trim());	
			}
		}
	}
	
	/**
	 * 获取指定项中的未发送文本内容
	 * @param context
	 * @param module_id 模块id 参数见本类的以module_id开头的常量
	 * @param item_id 该模块下的item id
	 * @return 
	 */
	public static String getUnSendMsg(Context context ,String module_id,String item_id) {
		instance = SharedPreferencesUtils.getInstanceUnSendMsg(context);
		String USER_ID = XmppManager.getInstance().getUserId()+"";
		String key = USER_ID+","+module_id+","+item_id;
		// Returns the stored text without the draft prefix, or "" when there is none.
		return instance.getParam(key,"");
	}
	
	/**
	 * 获取指定项中的未发送文本内容
	 * @param context
	 * @param module_id 模块id 参数见本类的以module_id开头的常量
	 * @param item_id 该模块下的item id
	 * @param defaultContent 指定默认返回值，为null时默认返回空串
	 * @return 
	 */
	public static String getUnSendMsg(Context context ,String module_id,String item_id,String defaultContent) {
		instance = SharedPreferencesUtils.getInstanceUnSendMsg(context);
		String USER_ID = XmppManager.getInstance().getUserId()+"";
		String key = USER_ID+","+module_id+","+item_id;
		if(defaultContent == null){
			defaultContent = "";
		}
		String content = instance.getString(key);
		// Only a found draft gets the "[草稿]" prefix; defaultContent is returned unchanged.
		if(content != null) 
			return ("[草稿]" + content);
		else
			return defaultContent;
	}
	
}
