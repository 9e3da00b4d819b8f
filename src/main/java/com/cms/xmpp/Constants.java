/*
 * Collects the string keys, broadcast action names, chat message markers and one timestamp
 * formatter that the client's classes share, so that the sender and the reader of a preference,
 * intent or message agree on the exact text. Every value is matched as a literal string, so
 * changing one means anything already stored or sent under the old text is no longer found.
 */
package com.cms.xmpp;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants
{
    /**
     * Each of these keys has a value equal to its own name, so the text seen in stored data is the
     * same as the constant.
     */
    public static final String HOST = "HOST";
    public static final String MOBILE_PORT = "MOBILE_PORT";
    public static final String API_KEY = "API_KEY";
    public static final String VERSION = "VERSION";
    public static final String CODE = "CODE";
    public static final String USER_NORMAL = "USER_NORMAL";
    public static final String USER_DUTY = "USER_DUTY";

    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
    /**
     * One shared formatter for timestamps to the millisecond, in the pattern year-month-day then
     * hours:minutes:seconds.milliseconds on a 24-hour clock; its locale is read once, when the
     * class loads. SimpleDateFormat keeps internal state while formatting or parsing, so two
     * threads must not use this instance at the same time.
     */
    public static final SimpleDateFormat DATA_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public static final String TOP_LIST_ROOT_ID = "toplistrootid";

    public static final String USERNAME = "USERNAME";//用户名
    /**
     * Differs from USERNAME only by a trailing lower-case s, so the two constants address separate
     * entries.
     */
    public static final String USERNAME_S = "USERNAMEs";//用户名
    public static final String PASSWORD = "PASSWORD";//密码
    public static final String USER_REALNAME = "USER_REALNAME";
    public static final String LOGIN_USER_ID = "LOGIN_USER_ID";//登陆用户ID
    public static final String PRESENCE_TYPE = "PRESENCE_TYPE";//状态类型
    public static final String PRESENCE_STATUS = "PRESENCE_STATUS";//状态内容
    /**
     * The value repeats the constant's own spelling exactly, so readers must use this constant;
     * text retyped any other way would not match.
     */
    public static final String PRESNECE_USERID = "PRESNECE_USERID";//状态发起者userid
    public static final String PRESENCE_MODE = "PRESENCE_MODE";//xmpp在线状态的模式
    /**
     * Name of the SharedPreferences file that SeaNotifyManager opens in private mode. It reads
     * NOTIFICATION_ICON and SETTINGS_NOTIFICATION_ENABLED from this file, and the enabled switch
     * counts as true when it is absent.
     */
    public static final String SHARED_PREFERENCE_NAME = "mos_client_preferences";

    /**
     * These root-related keys have lower-case values, unlike the upper-case keys above.
     */
    public static final String ROOT_ID = "rootid";
    public static final String ROOT_COMPANY = "company";
    public static final String SEA_DEFAULT_SETTING_ROOT_ID = "SEA_DEFAULT_SETTING_ROOT_ID";//公海的默认设置的组织机构。
    public static final String ROOT_COMPANY_COUNT = "company_count";
    public static final String NOTIFICATION_INFO_LISTS = "NOTIFICATION_INFO_LISTS"; // 通知列表类型

    public static final String SETTING_NETWORK_TYPE = "networktype";
    public static final String JUMP_ROOT_ID = "jump_rootid";
    public static final String CHAT_DATA = "CHAT_DATA";

    /**
     * Most broadcast actions carry the package-style prefix, but several further down are bare
     * names, so a receiver must register the exact string the sender uses.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "com.mos.client.SHOW_NOTIFICATION";

    public static final String ACTION_SHOW_Geyan = "com.mos.client.ACTION_SHOW_Geyan";//格言

    public static final String ACTION_SHOW_refresh_CHAT = "com.mos.client.SHOW_CHAT_refresh";
    public static final String ACTION_SHOW_NOTIFICATION_CHAT = "com.mos.client.SHOW_CHAT_NOTIFICATION";
    public static final String ACTION_SHOW_PRESENCE = "com.mos.client.SHOW_PRESENCE";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.mos.client.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_CLEARED = "com.mos.client.NOTIFICATION_CLEARED";

    public static final String NOTIFICATION_COUNT = "NOTIFICATION_COUNT";
    public static final String NOTIFICATION_DATAID = "NOTIFICATION_DATAID";
    public static final String NOTIFICATION_MODULEID = "NOTIFICATION_MODULEID";
    public static final String NOTIFICATION_LAST_IMPLINFO = "NOTIFICATION_LAST_IMPLINFO";
    /**
     * Stores an int drawable resource id; SeaNotifyManager falls back to its own default small
     * icon when this is unset.
     */
    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
    public static final String NOTIFICATION_PROMPT_RESULT = "NOTIFICATION_PROMPT_RESULT";

    public static final String REFRESH_CHAT_NOTIFICATION = "com.mos.client.REFRESH_CHAT_NOTIFICATION";
    public static final String ACTION_REFRESH_CHAT_HISTORY = "com.mos.client.ACTION_REFRESH_CHAT_HISTORY";
    public static final String ACTION_NOTIFICATION_EVENT_TASK = "ACTION_NOTIFICATION_EVENT_TASK";//任务列表消息广播
    public static final String ACTION_NOTIFICATION_EVENT_INFO = "ACTION_NOTIFICATION_EVENT_INFO";//信息列表消息广播
    public static final String ACTION_NOTIFICATION_EVENT_HELP = "ACTION_NOTIFICATION_EVENT_HELP";//协助列表消息广播
    public static final String ACTION_NOTIFICATION_EVENT_REQUEST = "ACTION_NOTIFICATION_EVENT_REQUEST";//申请列表消息广播
    public static final String ACTION_NOTIFICATION_EVENT_RESPONSIVE = "ACTION_NOTIFICATION_EVENT_RESPONSIVE";//响应列表消息广播
    public static final String ACTION_REFRESH_NOTIFICATION = "ACTION_REFRESH_NOTIFICATION";
    public static final String ACTION_SHOW_REMIND_WORK = "com.mos.client.ACTION_SHOW_REMIND_WORK";
    public static final String ACTION_SHOW_refresh_module_num = "com.mos.client.ACTION_SHOW_refresh_module_num";
    public static final String ACTION_refresh_meiriyiju_icon = "com.mos.client.ACTION_refresh_meiriyiju_icon";
    public static final String ACTION_REFRESH_NOTIFICATION_PROMPT = "com.mos.client.ACTION_REFRESH_NOTIFICATION_PROMPT";
    public static final String ACTION_CLEAR_TABNUM = "ACTION_CLEAR_TABNUM";
    public static final String ACTION_NOTIFICATION_FORUM = "ACTION_NOTIFICATION_FORUM"; // 论坛回复通知
    public static final String ACTION_NOTIFICATION_LIST = "ACTION_NOTIFICATION_LIST"; // 通知事件列表
    public static final String ACTION_NOTIFICATION_OVERWORK = "ACTION_NOTIFICATION_OVERWORK"; // 加班通知
    public static final String ACTION_NOTIFICATION_MYSPACE = "ACTION_NOTIFICATION_MYSPACE"; // 我的空间
    public static final String ACTION_NOTIFICATION_SOCIETY = "ACTION_NOTIFICATION_SOCIETY"; // 社交

    public static final String ACTION_SHOW_EVENT_REVIEW = "com.mos.client.ACTION_SHOW_EVENT_REVIEW";

    public static final String DOWNLOAD_INFO = "downloadinfo"; // 下载

    public static final String ACTION_QUITGROUP = "com.mos.client.ACTION_QUITGROUP";
    public static final String ACTION_QUITGROUP_ID = "com.mos.client.ACTION_QUITGROUP_ID";

    /**
     * Message-kind markers; unlike the keys above, their values are mixed-case words rather than
     * copies of the constant name.
     */
    public static final String MESSAGE_SHARE = "Share";

    public static final String Message_recallMessage = "RecallMessage";
    public static final String Message_ShakeMessage = "ShakeMessage";

    /**
     * Group event markers, one word for each kind of change to a group or its members.
     */
    public static final String Message_GROUP_ADDGROUP = "AddGroup";
    public static final String Message_GROUP_EDITGROUP = "EditGroup";
    public static final String Message_GROUP_LINK = "Link";
    public static final String Message_GROUP_ADDGROUPUSER = "AddGroupUser";
    public static final String Message_GROUP_DELGROUPUSER = "DelGroupUser";
    public static final String Message_GROUP_DELGROUP = "DelGroup";
    public static final String MESSAGE_MEDIA_FILE_PREFIX = "@@.@@";//会话消息中媒体文件消息的前缀
    /**
     * Each media type word is paired with the bracketed display label on the line after it.
     */
    public static final String MESSAGE_MEDIA_FILE_IMAGE = "Image";
    public static final String MESSAGE_MEDIA_FILE_IMAGE_NAME = "[图片]";
    public static final String MESSAGE_MEDIA_FILE_VIDEO = "Video";
    public static final String MESSAGE_MEDIA_FILE_VIDEO_NAME = "[视频]";
    public static final String MESSAGE_MEDIA_FILE_AUDIO = "Audio";
    public static final String MESSAGE_MEDIA_FILE_AUDIO_NAME = "[音频]";
    public static final String Message_MEDIA_FILE_FILE = "File";//文件消息
    public static final String Message_MEDIA_FILE_FILE_NAME = "[文件]";//文件消息

    /**
     * The suffixes include the leading dot, so each can be appended straight to a base file name.
     */
    public static final String MEDIA_SUFFIX_VOICE = ".mp3";//音频文件后缀名
    public static final String MEDIA_SUFFIX_VIDEO = ".mp4";//视频文件后缀名

    public static final String SHARE_CONTENT_TIP = "来自网络的分享";//分享处理时，分享的文本内容的提示前缀数据

    //通知开关状态
    public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";//是否开启通知
    /**
     * SeaNotifyManager reads only the enabled switch above. It does not read this key or the sound
     * and vibrate keys, and decides vibration through DisturbActivity.isCanDisturbUser instead.
     */
    public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";//是否显示通知消息文本
    public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";//通知消息有声音
    public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";//通知消息有震动

}
