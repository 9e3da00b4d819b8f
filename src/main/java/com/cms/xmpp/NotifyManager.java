/*
 * Posts and cancels the app's status-bar notifications for module messages, one-to-one chats,
 * group chats, reminder totals and a forced-logout notice, and broadcasts presence changes. One
 * instance, obtained through getInstance, holds the system NotificationManager, a preferences
 * file, an image fetcher and a per-module running total of unread messages. Each notify method
 * first checks the enabled preference and builds a click PendingIntent. It then builds the
 * notification through Notification.Builder, with lights always on and sound and vibration gated
 * by the disturb check, and on Android O and later attaches the shared channel "0". Finally it
 * sets the large icon by reflection and posts under a tag plus id pair that the cancel methods
 * mirror.
 */
package com.cms.xmpp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.cms.activity.DisturbActivity;
import com.cms.activity.LoginActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.community_versign.MainType;
import com.cms.base.BaseApplication;
import com.cms.base.widget.dialogfragment.DialogMainRemind;
import com.cms.common.LogUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.common.os.PowerUtil;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.listener.NotificationModules;

import java.lang.reflect.Field;

import org.jivesoftware.smack.packet.Presence;

/**
 * 消息通知类
 */
public class NotifyManager
{
    private static final String LOGTAG = LogUtil
            .makeLogTag(NotifyManager.class);

    /**
     * Extra key whose value is one of the tag constants below; each click intent carries it so the
     * kind of notification travels with the click.
     */
    public static final String TAG_TYPE = "TAG_TYPE";

    /**
     * Tags passed to NotificationManager.notify and cancel; a notification is identified by tag
     * plus id, so the same number under different tags gives separate notifications. CHAT_TAG is
     * paired with the sender id, GROUP_CHAT_TAG with the group id, NOTIFICATION_TAG with the
     * module id, and REMINDWORD_TAG with the reminder's module id.
     */
    public static final String CHAT_TAG = "CHAT_TAG";
    public static final String PRESENCE_TAG = "PRESENCE_TAG";
    public static final String NOTIFICATION_TAG = "NOTIFICATION_TAG";
    public static final String GROUP_CHAT_TAG = "GROUP_CHAT_TAG";
    public static final String TIREN_TAG = "NOTIFICATION_TIREN_TAG";
    public static final String DOWNLOAD_APK_TAG = "DOWNLOAD_APK_TAG";
    public static final String REMINDWORD_TAG = "REMINDWORD_TAG";

    private final Resources resources;
    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Private preferences file read for the small icon id and the master enable switch; the sound
     * choice is read separately through SharedPreferencesUtils in getSoundUrl.
     */
    private final SharedPreferences sharedPrefs;

    /**
     * Incremented for every PendingIntent created, so each notification gets its own
     * PendingIntent; with FLAG_UPDATE_CURRENT a repeated request code for the same action and
     * package would overwrite the extras of an earlier notification's intent.
     */
    private int requestCode = 0;
    /**
     * Single instance created lazily by getInstance.
     */
    private static NotifyManager notifyManager;

    private final ImageFetcher imageFetcher;

    /**
     * Supplies module names for the module notification title, looked up by module id.
     */
    NotificationModules nModules;

    /**
     * Summed across notify calls for the same module; stays null until the first module
     * notification, and is reset per module by removeModuleCount or wholly by cancelAll.
     */
    private SparseIntArray moduleMap;// key = moduleId, value = 消息条数

    /**
     * Creates the instance on the first call and returns it on every later one; the context of
     * that first call is kept for the object's lifetime and later contexts are ignored.
     */
    public static NotifyManager getInstance(Context context) {
        if (null == notifyManager) {
            notifyManager = new NotifyManager(context);
        }
        return notifyManager;
    }

    // 私有化构造函数
    private NotifyManager(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.nModules = NotificationModules.getInstance(context);
        this.sharedPrefs = context.getSharedPreferences(
                "mos_client_preferences", Context.MODE_PRIVATE);

        // Used by every post and cancel in this class, and on O and later to create the
        // notification channel.
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // HTTP image fetcher used only by getChatUserPhotoIcon to look up avatars.
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
    }

    /**
     * Returns the bitmap behind the launcher drawable, used as the default large icon and as the
     * avatar fallback; the cast requires that drawable to be a BitmapDrawable.
     */
    private Bitmap getLargeIcon() {
        Drawable d = context.getResources().getDrawable(R.drawable.ic_launcher);
        BitmapDrawable bd = (BitmapDrawable) d;
        return bd.getBitmap();
    }

    /**
     * Retrieve the small icon ID value from the shared preferences, or a
     * default.
     * 
     * @return icon ID
     */
    private int getNotificationIcon() {
        // Falls back to the bundled notifiy_ic drawable when no NOTIFICATION_ICON int has been
        // stored.
        return sharedPrefs.getInt("NOTIFICATION_ICON", R.drawable.notifiy_ic);
    }

    /**
     * Retrieve whether notifications are enabled from shared prefs.
     * 
     * @return Boolean indicating if notifications are enabled or not
     */
    private boolean isNotificationEnabled() {
        // Defaults to true, so notifications show until the setting is stored as false; every
        // notify method except the presence broadcast checks this first.
        return sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
    }

    /**
     * Whether the user may currently be disturbed by a notification sound.
     * 
     * @return Boolean indicating whether sound is enabled for notifications
     */
    private boolean isNotificationSoundEnabled() {
        // Calls the same disturb check as isNotificationVibrateEnabled, so at any moment the two
        // give the same answer.
        return DisturbActivity.isCanDisturbUser(context);
    }

    /**
     * Whether the user may currently be disturbed by vibration.
     * 
     * @return Boolean indicating whether vibrate is enabled for notifications
     */
    private boolean isNotificationVibrateEnabled() {
        return DisturbActivity.isCanDisturbUser(context);
    }

    /**
     * Removes the module notification posted under NOTIFICATION_TAG and zeroes its running total,
     * so the next module message starts a fresh count. notifyTirentUser also posts under
     * NOTIFICATION_TAG with id 1, so cancelModule(1) removes that notice as well.
     */
    public void cancelModule(int moduleid) {
        notificationManager.cancel(NOTIFICATION_TAG, moduleid);
        removeModuleCount(moduleid);
    }

    /**
     * Mirrors the tag used when posting. notifyGroupChat posts with the group id, so with isGroup
     * true the sendid argument must be the group id; for one-to-one chats it is the sender id.
     */
    public void cancelMessage(int sendid, boolean isGroup) {
        if (isGroup) {
            notificationManager.cancel(GROUP_CHAT_TAG, sendid);
        }
        else {
            notificationManager.cancel(CHAT_TAG, sendid);
        }
    }

    /**
     * Removes every notification of this app, including reminders and the forced-logout notice,
     * and drops all module totals.
     */
    public void cancelAll() {
        notificationManager.cancelAll();
        if (null != moduleMap) {
            moduleMap.clear();
        }
    }

    /**
     * Stores 0 rather than deleting the key; notify reads a stored 0 the same as a missing entry.
     * Does nothing before the map exists.
     */
    public void removeModuleCount(int moduleId) {
        if (null != moduleMap) {
            moduleMap.put(moduleId, 0);
        }
    }

    /**
     * Produces the large icon for a chat notification. It asks the fetcher's loadImageFromCache
     * for a 72x72 image at the avatar path plus ".90.png". The launcher bitmap is returned when
     * the sender is null, the avatar is null or blank, or no bitmap comes back.
     */
    public Bitmap getChatUserPhotoIcon(UserInfoImpl userDataSender) {

        String photoPath = userDataSender == null ? null : userDataSender
                .getAvatar();

        Bitmap bmp = null;
        // Blank or whitespace-only paths skip the lookup entirely.
        if (null != photoPath && !photoPath.trim().equals("")) {
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(72, 72,
                    photoPath + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
            bmp = imageFetcher.loadImageFromCache(data);
        }

        return (null == bmp) ? getLargeIcon() : bmp;

    }

    /**
     * 提醒用户有人使用该账号在其它设备上登录 自动下线消息通知。
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notifyTirentUser(String msg) {
        // Forced-logout notice. The title and text are fixed strings, and a tap opens
        // LoginActivity directly instead of sending the click broadcast.
        if (isNotificationEnabled()) {
            // Open the login screen when the notification is clicked
            Intent intent = new Intent(context, LoginActivity.class);
            // Activity PendingIntent with its own request code; autoCancel removes the notice once
            // it is tapped.
            PendingIntent contentIntent = PendingIntent
                    .getActivity(context, requestCode++, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            String title = "微令信息提示";
            String content = "您的帐号在其它设备登录，您被迫下线！";

            Notification notification;

            // Both branches set the same fields; the newer branch finishes with build(), the older
            // one with getNotification().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder notifyBuilder = new Notification.Builder(
                        context);
                notifyBuilder.setSmallIcon(getNotificationIcon());
                // default: lights on, vibrate optional
                int defaults = Notification.DEFAULT_LIGHTS;
                // Vibration joins the lights default only when the disturb check allows it. Sound
                // is set unconditionally on this path, while the chat and reminder paths also
                // require isRing.
                if (isNotificationVibrateEnabled()) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                notifyBuilder.setDefaults(defaults);
                // cancel on user-click
                notifyBuilder.setAutoCancel(true);
                notifyBuilder.setWhen(System.currentTimeMillis());
                notifyBuilder.setTicker(content);
                notifyBuilder.setContentIntent(contentIntent);

                notifyBuilder.setContentText(content);
                notifyBuilder.setContentTitle(title);
                notifyBuilder.setSound(getSoundUrl());
                notification = notifyBuilder.build();
            }
            else {
                Notification.Builder notifyBuilder = new Notification.Builder(
                        context);
                notifyBuilder.setSmallIcon(getNotificationIcon());
                // default: lights on, vibrate optional
                int defaults = Notification.DEFAULT_LIGHTS;
                if (isNotificationVibrateEnabled()) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                notifyBuilder.setDefaults(defaults);
                // cancel on user-click
                notifyBuilder.setAutoCancel(true);
                notifyBuilder.setWhen(System.currentTimeMillis());
                notifyBuilder.setTicker(content);
                notifyBuilder.setContentIntent(contentIntent);

                notifyBuilder.setContentText(content);
                notifyBuilder.setContentTitle(title);
                notifyBuilder.setSound(getSoundUrl());
                notification = notifyBuilder.getNotification();
            }

            setLargerIcon(notification, getLargeIcon());
            // Replaces whatever flags the builder produced with exactly auto-cancel plus ongoing;
            // any other flag the builder set is dropped.
            notification.flags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_ONGOING_EVENT;

            // Posted with the fixed id 1 under NOTIFICATION_TAG, so each new notice replaces the
            // previous one.
            notificationManager.notify(NOTIFICATION_TAG, 1, notification);
            // Gets a wake lock from PowerUtil and releases it right after posting; every notify
            // path that posts ends with this same pair.
            PowerManager.WakeLock wakeLock = PowerUtil.WakeLock(context);
            wakeLock.release();
        }
        else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
    }

    /**
     * Posts the reminder total for moduleid. isRing decides whether sound and vibration are
     * requested at all, on top of the disturb check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notifyRemindWork(DialogMainRemind.Remind r, int moduleid, boolean isRing) {
        if (isNotificationEnabled()) {
            // Broadcast sent when the notification is clicked
            Intent intent = new Intent("com.mos.client.NOTIFICATION_CLICKED");
            // Restricts the click broadcast to receivers in this app's package.
            intent.setPackage(context.getPackageName());
            intent.putExtra(TAG_TYPE, REMINDWORD_TAG);
            intent.putExtra("NOTIFICATION_MODULEID", moduleid);

            PendingIntent contentIntent = PendingIntent
                    .getBroadcast(context, requestCode++, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            String title = "微令提醒事项";

            // The content total is the sum of the three counters. For example, taskCount 2,
            // requestCount 1 and helpCount 0 give 3 in the content text.
            int totalCount = r.taskCount + r.requestCount + r.helpCount;

            String content = "您有" + totalCount + "个提醒事项需要查看";

            Notification notification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // 8.0以上必须创建通知渠道才会有通知的振动，声音等效果
                Notification.Builder notifyBuilder = new Notification.Builder(
                        context);
                notifyBuilder.setSmallIcon(getNotificationIcon());
                // default: lights on, vibrate optional
                int defaults = Notification.DEFAULT_LIGHTS;
                // Reminders vibrate only when both isRing and the disturb check are true.
                if (isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                notifyBuilder.setDefaults(defaults);
                // cancel on user-click
                notifyBuilder.setAutoCancel(true);
                notifyBuilder.setWhen(System.currentTimeMillis());
                notifyBuilder.setTicker(content);
                notifyBuilder.setContentIntent(contentIntent);

                notifyBuilder.setContentText(content);
                notifyBuilder.setContentTitle(title);
                if (isRing) {
                    notifyBuilder.setSound(getSoundUrl());
                }

                // Channel "0" is shared by reminders, module messages, chats and group chats. Once
                // a channel id exists, the system keeps the sound and vibration it was first
                // created with; later createNotificationChannel calls only update its name and
                // importance. On O and later, the channel's settings decide sound and vibration,
                // not the builder's defaults.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 创建channel
                    String CHANNEL_ID = "0";
                    CharSequence name = "消息";
                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    NotificationChannel mChannel = new NotificationChannel(
                            CHANNEL_ID, name, importance);
                    // The channel gets the chosen sound only when isRing and the disturb check are
                    // both true, and vibration is enabled under that same condition.
                    if (isNotificationVibrateEnabled() && isRing) {
                        mChannel.setSound(getSoundUrl(),
                                Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        if (isNotificationVibrateEnabled()) {
                            mChannel.enableVibration(true);
                        }
                    }

                    // 设置渠道
                    notificationManager.createNotificationChannel(mChannel);
                    // The builder must carry the channel id on O and later, or the notification is
                    // not shown.
                    notifyBuilder.setChannelId(CHANNEL_ID);
                    // 创建通知
                    notification = notifyBuilder.build();
                }
                else {
                    notification = notifyBuilder.build();
                }
            }
            else {
                Notification.Builder notifyBuilder = new Notification.Builder(
                        context);
                notifyBuilder.setSmallIcon(getNotificationIcon());
                // default: lights on, vibrate optional
                int defaults = Notification.DEFAULT_LIGHTS;
                if (isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                notifyBuilder.setDefaults(defaults);
                // cancel on user-click
                notifyBuilder.setAutoCancel(true);
                notifyBuilder.setWhen(System.currentTimeMillis());
                notifyBuilder.setTicker(content);
                notifyBuilder.setContentIntent(contentIntent);

                notifyBuilder.setContentText(content);
                notifyBuilder.setContentTitle(title);
                if (isRing) {
                    notifyBuilder.setSound(getSoundUrl());
                }
                notification = notifyBuilder.getNotification();
            }

            setLargerIcon(notification, getLargeIcon());
            notification.flags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_ONGOING_EVENT;

            // Keyed by moduleid under REMINDWORD_TAG, so a newer reminder for the same module
            // replaces the older one while reminders for different modules coexist.
            notificationManager.notify(REMINDWORD_TAG, moduleid, notification);

            PowerManager.WakeLock wakeLock = PowerUtil.WakeLock(context);
            wakeLock.release();
        }
        else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
    }

    /**
     * 通知消息盒子中的消息
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notify(int moduleid, int count,
            NotificationInfoImpl lastNotificationInfoImpl) {
        // Any exception while building or posting is printed and swallowed, so the caller never
        // sees a failure and nothing is shown. This includes a null lastNotificationInfoImpl
        // reaching getId or getMessage.
        try {
            if (isNotificationEnabled()) {

                // Broadcast sent when the notification is clicked
                Intent intent = new Intent("com.mos.client.NOTIFICATION_CLICKED");
                intent.setPackage(context.getPackageName());
                // The click broadcast carries NOTIFICATION_TAG, the module id, the accumulated
                // count and the last notification info.
                intent.putExtra(TAG_TYPE, NOTIFICATION_TAG);
                intent.putExtra("NOTIFICATION_MODULEID",
                        moduleid);
                // Overwritten below with the accumulated total before the PendingIntent is
                // created.
                intent.putExtra("NOTIFICATION_COUNT", count);

                String notifyTitleFormat = resources
                        .getString(R.string.str_notification_format_title);
                String notifyContentFormat = resources
                        .getString(R.string.str_notification_format_content);

                NotificationModules.Module module = nModules
                        .getModule(moduleid);

                // An unknown module id gives an empty name, which formats into the title as an
                // empty string.
                String moduleName = module != null ? module.moduleName : "";

                MainType mainType = MainType.getObj();

                if (mainType.isPersonalCommmunity() && "工作求助".equals(moduleName)) {
                    moduleName = "工作交流";// 个人版的工作求助 改名为 工作交流
                }

                BaseApplication app = BaseApplication.getInstance();

                // Posting is skipped only when the application object exists, its reply fragment
                // is visible and moduleid is 4. In that case the running total is not increased
                // either, so messages arriving while that screen shows don't add to the next
                // count.
                if (null == app || !app.isReplyFragmentVisible
                        || moduleid != 4) {// 工作求助界面可见时不显示

                    if (TextUtils.isEmpty(moduleName)) {
                        moduleName = "";
                    }
                    // The title format receives only the module name.
                    String title = String.format(notifyTitleFormat, moduleName);

                    // Created on the first module notification; cancelAll and removeModuleCount
                    // tolerate it being null before then.
                    if (null == this.moduleMap) {
                        moduleMap = new SparseIntArray();
                    }

                    // Adds the new count to the stored total; a missing entry reads as 0, so both
                    // branches yield stored plus count. For example, stored 2 and count 3 leave 5
                    // both in the map and in count.
                    count = moduleMap.get(moduleid) == 0 ? count : moduleMap
                            .get(moduleid) + count;

                    this.moduleMap.put(moduleid, count);

                    // Replaces the raw count put earlier, so the click receiver sees the running
                    // total for this module.
                    intent.putExtra("NOTIFICATION_COUNT",
                            moduleMap.get(moduleid));
                    intent.putExtra(
                            "NOTIFICATION_LAST_IMPLINFO",
                            lastNotificationInfoImpl);

                    // With a total of exactly 1, the content is the last message's own text.
                    // Otherwise the content format gets the module name and the total, so a total
                    // of 5 shows a formatted count of 5 rather than a message.
                    String content = this.moduleMap.get(moduleid) == 1 ? lastNotificationInfoImpl
                            .getMessage() : String.format(notifyContentFormat,
                            moduleName, count);

                    // Created only after the extras are final, so the PendingIntent captures the
                    // accumulated count and the last info.
                    PendingIntent contentIntent = PendingIntent
                            .getBroadcast(context, requestCode++, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification notification;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Notification.Builder notifyBuilder = new Notification.Builder(
                                context);
                        notifyBuilder.setSmallIcon(getNotificationIcon());
                        // Vibration starts off on this path; it is added together with sound only
                        // for a message that passes the check below.
                        int defaults = Notification.DEFAULT_LIGHTS;
                        // default: lights on
                        notifyBuilder.setDefaults(defaults);
                        // cancel on user-click
                        notifyBuilder.setAutoCancel(true);
                        notifyBuilder.setWhen(System.currentTimeMillis());
                        notifyBuilder.setTicker(content);
                        notifyBuilder.setContentIntent(contentIntent);

                        notifyBuilder.setContentText(content);
                        notifyBuilder.setContentTitle(title);

                        // Silent when the last info has id 0 or isfine is not 1. Only an info with
                        // a non-zero id and isfine equal to 1 gets the chosen sound and, when the
                        // disturb check allows, vibration. setDefaults is called again because the
                        // local int changed after the first call.
                        if (lastNotificationInfoImpl.getId() == 0
                                || lastNotificationInfoImpl.isfine != 1) {
                            notifyBuilder.setSound(null);
                        }
                        else {
                            notifyBuilder.setSound(getSoundUrl());
                            if (this.isNotificationVibrateEnabled()) {
                                defaults |= Notification.DEFAULT_VIBRATE;
                                notifyBuilder.setDefaults(defaults);
                            }
                        }

                        // Makes the notification public on the lock screen on Lollipop and later.
                        selectNotofovatiomLevel(notifyBuilder, contentIntent);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // 创建channel
                            String CHANNEL_ID = "0";
                            CharSequence name = "消息";
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            NotificationChannel mChannel = new NotificationChannel(
                                    CHANNEL_ID, name, importance);
                            // The inverse of the builder's silence check: the channel gets sound,
                            // and possibly vibration, only for a non-zero id with isfine equal to
                            // 1.
                            if (lastNotificationInfoImpl.getId() != 0
                                    && lastNotificationInfoImpl.isfine == 1) {
                                mChannel.setSound(getSoundUrl(),
                                        Notification.AUDIO_ATTRIBUTES_DEFAULT);
                                if (this.isNotificationVibrateEnabled()) {
                                    mChannel.enableVibration(true);
                                }
                            }
                            notificationManager.createNotificationChannel(mChannel);
                            notifyBuilder.setChannelId(CHANNEL_ID);
                            // 创建通知
                            notification = notifyBuilder.build();
                        }
                        else {
                            notification = notifyBuilder.build();
                        }

                    }
                    else {
                        Notification.Builder notifyBuilder = new Notification.Builder(
                                context);
                        notifyBuilder.setSmallIcon(getNotificationIcon());
                        int defaults = Notification.DEFAULT_LIGHTS;
                        // default: lights on
                        notifyBuilder.setDefaults(defaults);
                        // cancel on user-click
                        notifyBuilder.setAutoCancel(true);
                        notifyBuilder.setWhen(System.currentTimeMillis());
                        notifyBuilder.setTicker(content);
                        notifyBuilder.setContentIntent(contentIntent);

                        notifyBuilder.setContentText(content);
                        notifyBuilder.setContentTitle(title);

                        if (lastNotificationInfoImpl.getId() == 0
                                || lastNotificationInfoImpl.isfine != 1) {
                            notifyBuilder.setSound(null);
                        }
                        else {
                            notifyBuilder.setSound(getSoundUrl());
                            if (this.isNotificationVibrateEnabled()) {
                                defaults |= Notification.DEFAULT_VIBRATE;
                                notifyBuilder.setDefaults(defaults);
                            }
                        }

                        selectNotofovatiomLevel(notifyBuilder, contentIntent);

                        notification = notifyBuilder.getNotification();
                    }

                    // Module notifications always use the launcher bitmap as the large icon.
                    setLargerIcon(notification, getLargeIcon());
                    notification.flags = Notification.FLAG_AUTO_CANCEL
                            | Notification.FLAG_ONGOING_EVENT;

                    // Keyed by moduleid, so each module keeps one notification whose text follows
                    // the growing total.
                    notificationManager.notify(NOTIFICATION_TAG, moduleid,
                            notification);

                    PowerManager.WakeLock wakeLock = PowerUtil.WakeLock(context);
                    wakeLock.release();
                }
            }
            else {
                Log.w(LOGTAG, "Notificaitons disabled.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android 5.0 及以上将通知设置为在锁屏上公开显示
     */
    private void selectNotofovatiomLevel(Notification.Builder builder,
            PendingIntent contentIntent) {
        int sys_version = android.os.Build.VERSION.SDK_INT;
        // setVisibility exists only from API 21, so older systems leave the default lock-screen
        // visibility.
        if (sys_version >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
    }

    /**
     * 反射获取系统内部的 icon 控件 id，来设置通知的大图标
     */
    private void setLargerIcon(Notification notification, Bitmap largeIcon) {
        // Reads the framework's internal icon view id by reflection and puts largeIcon into that
        // view of contentView. Every exception is printed and ignored, so the notification keeps
        // its default layout if the field can't be read. When the built notification has no
        // contentView, nothing is changed.
        Class clazz;
        try {
            clazz = Class.forName("com.android.internal.R$id");
            Field field = clazz.getField("icon");
            field.setAccessible(true);
            int id_icon = field.getInt(null);
            if (null != notification.contentView
                    && null != this.getLargeIcon()) {
                notification.contentView.setImageViewBitmap(id_icon, largeIcon);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chat message path. The sender's name from the local user provider forms the title, and the
     * sender's avatar becomes the large icon. Posting with CHAT_TAG and sendId keeps one
     * notification per sender, with each new message replacing the previous text.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notify(int userId, int sendId, String content, boolean isRing) {
        if (isNotificationEnabled()) {
            IUserProvider userProvider = DBHelper.getInstance().getProvider(
                    IUserProvider.class);
            // Null when the sender isn't stored locally; the name then stays empty and the title
            // falls back to a fixed text.
            UserInfoImpl userDataSender = userProvider.getUserById(sendId);

            String sendName = (userDataSender == null) ? ""
                    : userDataSender.getUserName();

            // Make intent for chat window
            // for when notification clicked
            Intent intent = new Intent("com.mos.client.NOTIFICATION_CLICKED");
            intent.setPackage(context.getPackageName());
            intent.putExtra(TAG_TYPE, CHAT_TAG);
            // The click broadcast carries the sender as RECEIVER_USERID and the local user as
            // USERID.
            intent.putExtra("RECEIVER_USERID", sendId);
            intent.putExtra("USERID", userId);

            String notifyTitleFormat = resources
                    .getString(R.string.str_notification_chat_title);

            String title = String.format(notifyTitleFormat, sendName);
            // Checked after formatting, so an empty name replaces the formatted title entirely
            // instead of leaving a title with a blank name.
            if (Util.isNullOrEmpty(sendName)) {
                title = "聊天";
            }

            PendingIntent contentIntent = PendingIntent
                    .getBroadcast(context, requestCode++, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder notifyBuilder = new Notification.Builder(
                        context);
                notifyBuilder.setSmallIcon(getNotificationIcon());
                int defaults = Notification.DEFAULT_LIGHTS;
                // default: lights on, vibrate optional
                if (this.isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                notifyBuilder.setDefaults(defaults);
                // cancel on user-click
                notifyBuilder.setAutoCancel(true);
                notifyBuilder.setWhen(System.currentTimeMillis());

                notifyBuilder.setTicker(content);
                notifyBuilder.setContentIntent(contentIntent);

                notifyBuilder.setContentText(content);
                notifyBuilder.setContentTitle(title);
                if (isRing) {
                    notifyBuilder.setSound(getSoundUrl());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 创建channel
                    String CHANNEL_ID = "0";
                    CharSequence name = "消息";
                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    NotificationChannel mChannel = new NotificationChannel(
                            CHANNEL_ID, name, importance);
                    if (isNotificationVibrateEnabled() && isRing) {
                        mChannel.setSound(getSoundUrl(),
                                Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        if (isNotificationVibrateEnabled()) {
                            mChannel.enableVibration(true);
                        }
                    }

                    // 设置渠道
                    notificationManager.createNotificationChannel(mChannel);
                    notifyBuilder.setChannelId(CHANNEL_ID);
                    // 创建通知
                    notification = notifyBuilder.build();
                }
                else {
                    notification = notifyBuilder.build();
                }
            }
            else {
                Notification.Builder notifyBuilder = new Notification.Builder(
                        context);
                notifyBuilder.setSmallIcon(getNotificationIcon());
                int defaults = Notification.DEFAULT_LIGHTS;
                // default: lights on, vibrate optional
                if (this.isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                notifyBuilder.setDefaults(defaults);
                // cancel on user-click
                notifyBuilder.setAutoCancel(true);
                notifyBuilder.setWhen(System.currentTimeMillis());
                notifyBuilder.setTicker(content);
                notifyBuilder.setContentIntent(contentIntent);

                notifyBuilder.setContentText(content);
                notifyBuilder.setContentTitle(title);
                if (isRing) {
                    notifyBuilder.setSound(getSoundUrl());
                }
                notification = notifyBuilder.getNotification();
            }

            // With a null sender, getChatUserPhotoIcon falls back to the launcher bitmap.
            Bitmap bmp = getChatUserPhotoIcon(userDataSender);
            setLargerIcon(notification, bmp);
            notification.flags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_ONGOING_EVENT;

            notificationManager.notify(CHAT_TAG, sendId, notification);

            PowerManager.WakeLock wakeLock = PowerUtil.WakeLock(context);
            wakeLock.release();
        }
        else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
    }

    /**
     * Group chat path. Notifications are keyed by groupId under GROUP_CHAT_TAG, so each group
     * keeps one notification; sendId only travels in the click intent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notifyGroupChat(int userId, int sendId, String content,
            int groupId, String groupName, boolean isRing, boolean isDelGroup) {
        if (isNotificationEnabled()) {
            // Make intent for group chat window
            // for when notification clicked
            Intent intent = new Intent("com.mos.client.NOTIFICATION_CLICKED");
            intent.setPackage(context.getPackageName());
            intent.putExtra(TAG_TYPE, GROUP_CHAT_TAG);
            intent.putExtra("RECEIVER_USERID", sendId);
            intent.putExtra("USERID", userId);

            // Group id, group name and isDelGroup go only into the click intent; none of them
            // changes how the notification looks, apart from the name in the title.
            intent.putExtra("GROUPID", groupId);
            intent.putExtra("GROUPNAME", groupName);
            intent.putExtra("isDelGroup", isDelGroup);

            String notifyTitleFormat = resources
                    .getString(R.string.str_notification_group_chat_title);
            // With no group name, the resource string is used as the title unformatted; otherwise
            // the group name is put in the fixed title text.
            String title = Util.isNullOrEmpty(groupName) ? notifyTitleFormat
                    : "来自群(" + groupName + ")的聊天信息";

            PendingIntent contentIntent = PendingIntent
                    .getBroadcast(context, requestCode++, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder nb = new Notification.Builder(context);
                nb.setSmallIcon(getNotificationIcon());
                int defaults = Notification.DEFAULT_LIGHTS;
                // default: lights on, vibrate optional
                if (this.isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                nb.setDefaults(defaults);
                // cancel on user-click
                nb.setAutoCancel(true);
                nb.setWhen(System.currentTimeMillis());
                nb.setTicker(content);
                nb.setContentIntent(contentIntent);

                nb.setContentText(content);
                nb.setContentTitle(title);
                if (isRing) {
                    nb.setSound(this.getSoundUrl());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 创建channel
                    String CHANNEL_ID = "0";
                    CharSequence name = "消息";
                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    NotificationChannel mChannel = new NotificationChannel(
                            CHANNEL_ID, name, importance);
                    if (isNotificationVibrateEnabled() && isRing) {
                        mChannel.setSound(getSoundUrl(),
                                Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        if (isNotificationVibrateEnabled()) {
                            mChannel.enableVibration(true);
                        }
                    }

                    // 设置渠道
                    notificationManager.createNotificationChannel(mChannel);
                    nb.setChannelId(CHANNEL_ID);
                    // 创建通知
                    notification = nb.build();
                }
                else {
                    notification = nb.build();
                }
            }
            else {
                Notification.Builder nb = new Notification.Builder(context);
                nb.setSmallIcon(getNotificationIcon());
                int defaults = Notification.DEFAULT_LIGHTS;
                // default: lights on, vibrate optional
                if (this.isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                nb.setDefaults(defaults);
                // cancel on user-click
                nb.setAutoCancel(true);
                nb.setWhen(System.currentTimeMillis());
                nb.setTicker(content);
                nb.setContentIntent(contentIntent);

                nb.setContentText(content);
                nb.setContentTitle(title);
                if (isRing) {
                    nb.setSound(this.getSoundUrl());
                }

                notification = nb.getNotification();
            }

            setLargerIcon(notification, this.getLargeIcon());
            notification.flags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_ONGOING_EVENT;

            notificationManager.notify(GROUP_CHAT_TAG, groupId, notification);

            PowerManager.WakeLock wakeLock = PowerUtil.WakeLock(context);
            wakeLock.release();
        }
        else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
    }

    /**
     * 广播用户在线状态的变化
     */
    public void notify(Presence.Type type, Presence.Mode mode, int userId,
            String status) {
        // Sends the presence change as a broadcast on MOS_ACTION_PRESENCE with type, mode, user id
        // and status. It runs whatever the notification enable setting says and posts nothing to
        // the status bar. Type and mode go in as Serializable enum extras.
        Intent intent = new Intent(
                "MOS_ACTION_PRESENCE");
        intent.putExtra(
                "MOS_ACTION_PRESENCE_PARAMS_TYPE",
                type);
        intent.putExtra(
                "MOS_ACTION_PRESENCE_PARAMS_MODE",
                mode);
        intent.putExtra(
                "MOS_ACTION_PRESENCE_PARAMS_USER_ID", userId);
        intent.putExtra(
                "MOS_ACTION_PRESENCE_PARAMS_STATUS", status);
        context.sendBroadcast(intent);

    }

    /**
     * Picks the notification sound from the sys_sound parameter, which defaults to a built-in
     * name. Values containing internal, mp3, media or storage are taken as full uri or path
     * strings and parsed as they are. Any other value is a name looked up in
     * SettingActivity2.soundArray, and the result forms the resource part of an android.resource
     * uri for this package.
     */
    private Uri getSoundUrl() {
        SharedPreferencesUtils sharedata = SharedPreferencesUtils
                .getInstance(context);
        String alertSound = sharedata.getParam("sys_sound", "经典");

        Uri uri;

        // A stored path or content uri is used as is, otherwise the name maps to a bundled sound
        if (alertSound.contains("internal") || alertSound.contains("mp3")
                || alertSound.contains("media")
                || alertSound.contains("storage")) {

            uri = Uri.parse(alertSound);
        }
        else {
            Log.i("--", "android.resource://" + context.getPackageName() + "/"
                    + SettingActivity2.soundArray.get(alertSound));

            uri = Uri.parse("android.resource://" + context.getPackageName()
                    + "/" + SettingActivity2.soundArray.get(alertSound));
        }

        return uri;
    }

}
