/*
 * Posts and cancels system notifications for one-to-one chats, group chats and general events
 * through a single shared instance that holds the context, the preferences file, the notification
 * service and an image fetcher. Each notify method first checks the enabled preference, then
 * builds a broadcast PendingIntent that carries the chat details. It assembles a Notification with
 * lights plus optional vibration and sound, registers channel "0" on Android O and later, and
 * posts the result under a tag and a numeric id. cancelMessage later cancels by that same tag and
 * id, so posting and cancelling must agree on both values.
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
import android.util.Log;
import android.util.SparseIntArray;

import com.cms.activity.DisturbActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity;
import com.cms.common.LogUtil;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.common.os.PowerUtil;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;

import java.lang.reflect.Field;

public class SeaNotifyManager {
    /**
     * Tag for the warning logged when notifications are switched off.
     */
    private static final String LOGTAG = LogUtil.makeLogTag(SeaNotifyManager.class);
    public static final String SYSMSG_TAG = "SYSMSG_TAG";
    public static final String CHAT_TAG = "CHAT_TAG";
    public static final String GROUP_CHAT_TAG = "GROUP_CHAT_TAG";
    /**
     * Extra key for the tag string put into every click intent, which lets the receiver tell chat,
     * group chat and general clicks apart.
     */
    public static final String TAG_TYPE = "TAG_TYPE";

    /**
     * Created lazily by getInstance and kept for the life of the process; the context given on the
     * first call is the one kept, and any later argument is ignored.
     */
    private static SeaNotifyManager notifyManager = null;
    private final Context context;
    private final Resources resources;
    private final SharedPreferences sharedPrefs;
    private final NotificationManager notificationManager;

    private final ImageFetcher imageFetcher;

    /**
     * Holds a count for each module id. cancelAll and removeModuleCount both check it for null
     * before they touch it.
     */
    private SparseIntArray moduleMap;

    public static SeaNotifyManager getInstance(Context context) {
        if (notifyManager == null) {
            notifyManager = new SeaNotifyManager(context);
        }

        return notifyManager;
    }

    /**
     * Resolves everything once, so the notify methods reuse the same preferences, notification
     * service and image fetcher on every post.
     */
    private SeaNotifyManager(Context context) {
        this.context = context;
        resources = context.getResources();
        sharedPrefs = context.getSharedPreferences(
                Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
    }

    /**
     * The cast requires the launcher icon resource to be a bitmap drawable; any other drawable
     * type would throw ClassCastException here.
     */
    private Bitmap getLargeIcon() {
        Resources resources = context.getResources();
        Drawable icon = resources.getDrawable(R.drawable.ic_launcher);
        return ((BitmapDrawable) icon).getBitmap();
    }

    /**
     * Returns the resource id stored under NOTIFICATION_ICON, or the bundled notifiy_ic drawable
     * when no id has been stored.
     */
    private int getNotificationIcon() {
        return sharedPrefs.getInt(Constants.NOTIFICATION_ICON,
                R.drawable.notifiy_ic);
    }

    /**
     * Defaults to true, so notifications are shown until the setting is explicitly stored as
     * false.
     */
    private boolean isNotificationEnabled() {
        return sharedPrefs.getBoolean(
                Constants.SETTINGS_NOTIFICATION_ENABLED, true);
    }

    private boolean isNotificationSoundEnabled() {
        return DisturbActivity.isCanDisturbUser(context);
    }

    /**
     * Returns the same result as the sound check above, so sound and vibration cannot be toggled
     * apart through these two methods.
     */
    private boolean isNotificationVibrateEnabled() {
        return DisturbActivity.isCanDisturbUser(context);
    }

    // 取消指定消息对应的通知
    public void cancelMessage(int sendid, boolean isGroup) {
        // The tag and id must match the ones used when posting. notifyChat posts under CHAT_TAG
        // with sendId, so cancelMessage(sendId, false) removes it. notifyGroupChat posts under
        // GROUP_CHAT_TAG with groupId, so group callers must pass the group id as sendid.
        if (isGroup) {
            notificationManager.cancel(GROUP_CHAT_TAG, sendid);
        } else {
            notificationManager.cancel(CHAT_TAG, sendid);
        }
    }

    /**
     * Shared counter that gives each PendingIntent its own request code. All three notify methods
     * build the same broadcast action, and with FLAG_UPDATE_CURRENT a repeated code would
     * overwrite an earlier pending intent's extras, so one chat's click would open another chat.
     */
    private int requestCode;

    public void cancelAll() {
        // Removes every notification this app has posted, whatever its tag, then empties the
        // module counts.
        notificationManager.cancelAll();
        if (moduleMap != null) {
            moduleMap.clear();
        }
    }

    public void removeModuleCount(int moduleId) {
        if (moduleMap != null) {

            // Sets the count to zero rather than removing the entry; it does nothing while the map
            // is null.
            moduleMap.put(moduleId, 0);
        }
    }

    /**
     * Falls back to the launcher icon in three cases: the user is null, the avatar id is blank
     * after trimming (for example "  "), or the cache lookup returns null. Otherwise it asks for a
     * 72 by 72 image at /Attachment/DownloadFile/ followed by the avatar id, relative to
     * HTTP_BASE, through loadImageFromCache.
     */
    public Bitmap getChatUserPhotoIcon(SeaFirendInfoImpl u) {
        Bitmap pic = null;
        String photoid = u == null ? null : u.getAvatar();
        if (photoid != null && !photoid.trim().equals("")) {// 同事头像
            ImageFetcher.ImageFetcherParam param = new ImageFetcher.ImageFetcherParam(72, 72,
                    "/Attachment/DownloadFile/" + photoid,
                    ImageFetcherFectory.HTTP_BASE, false);
            pic = imageFetcher.loadImageFromCache(param);
        }
        if (pic == null) {// 没有头像时显示应用图标
            pic = getLargeIcon();
        }
        return pic;
    }


    /**
     * Looks up the platform's internal view id named "icon" by reflection and puts the given
     * bitmap into that view of the notification's contentView. When contentView is null, or any
     * reflective step throws, the stack trace is printed and the notification is posted unchanged.
     */
    private void setLargerIcon(Notification notification,
                               Bitmap resource) {
        int id_icon;
        try {
            Field field = Class.forName("com.android.internal.R$id").getField(
                    "icon");
            field.setAccessible(true);
            id_icon = field.getInt(null);
            if (notification.contentView != null && this.getLargeIcon() != null) {
                notification.contentView.setImageViewBitmap(id_icon, resource);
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
     * Posts under the pair (CHAT_TAG, sendId), so a newer message from the same sender replaces
     * that sender's earlier notification instead of adding another.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notifyChat(int userId, int sendId, String content,
                           boolean isRing) {
        if (isNotificationEnabled()) {
            ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(
                    ISeaFriendsProvider.class);

            // May return null for an unknown sender; the title and the avatar lookup both allow
            // for that.
            SeaFirendInfoImpl seaFirendInfoImpl = provider
                    .getSeaFirendInfoImplBy(sendId);

            String seafname = null;
            if (seaFirendInfoImpl != null) {
                seafname = seaFirendInfoImpl.getDisplayUserName();
            }
            Intent intent = new Intent(
                    "com.mos.client.SEA_NOTIFICATION_CLICKED");
            // Restricting the broadcast to this app's package keeps the click from reaching
            // receivers in other apps.
            intent.setPackage(context.getPackageName());
            intent.putExtra(TAG_TYPE, CHAT_TAG);// 标记
            intent.putExtra("RECEIVER_USERID", sendId);
            intent.putExtra("USERID", userId);
            intent.putExtra("CHATCONTENT", content);

            String notifyTitleFormat = resources
                    .getString(R.string.str_notification_chat_title);

            // With a null name the format still runs and fills in the text "null"; the check below
            // then replaces the whole title with a fixed word, and it does the same for an empty
            // name.
            String title = String.format(notifyTitleFormat, seafname);
            if (Util.isNullOrEmpty(seafname))
                title = "聊天";

            // Post-increment: this post uses the current value and the next post gets the next
            // number.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                    requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(getNotificationIcon());
                // Lights are always on. Vibration is added only when isRing is true and the
                // disturb check allows it, while sound is set whenever isRing is true. Example:
                // isRing false gives lights only, with no sound and no vibration.
                int defaults = Notification.DEFAULT_LIGHTS;
                if (isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                builder.setDefaults(defaults);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(content);
                builder.setContentIntent(contentIntent);
                builder.setContentText(content);
                builder.setContentTitle(title);
                if (isRing) {
                    builder.setSound(getSoundUrl());
                }
                // On Android O and later, the sound and vibration come from the channel rather
                // than from the builder. The platform keeps the sound and vibration a channel had
                // when it was first created, so recreating channel "0" on later posts does not
                // change them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelID = "0";
                    String channelNAME = "消息";
                    NotificationChannel notificationChannel = new NotificationChannel(channelID, channelNAME, NotificationManager.IMPORTANCE_HIGH);
                    if (isNotificationVibrateEnabled() && isRing) {
                        notificationChannel.setSound(getSoundUrl(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        if (isNotificationVibrateEnabled()) {
                            notificationChannel.enableVibration(true);
                        }
                    }
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId(channelID);
                    notification = builder.build();

                } else {
                    notification = builder.build();
                }
            } else {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(getNotificationIcon());
                int defaults = Notification.DEFAULT_LIGHTS;
                if (isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                builder.setDefaults(defaults);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(content);
                builder.setContentIntent(contentIntent);
                builder.setContentText(content);
                builder.setContentTitle(title);
                if (isRing) {
                    builder.setSound(getSoundUrl());
                }
                // Builds through getNotification on platforms older than API 16, with the same
                // fields as the branch above.
                notification = builder.getNotification();
            }

            // Uses the sender's cached avatar if there is one, and the app icon otherwise.
            Bitmap pic = getChatUserPhotoIcon(seaFirendInfoImpl);

            setLargerIcon(notification, pic);

            notificationManager.notify(CHAT_TAG, sendId, notification);// tag字符串作为唯一标识符，一个数字id值作用于某些服务，将这个通知标记为类型id值，而且你能使用这个标识符取消这个标识符（如果标识符是唯一的在这个应用里是唯一的过程）。

            // The lock returned by PowerUtil.WakeLock is released at once, so it is held only
            // between these two calls.
            PowerManager.WakeLock wl = PowerUtil.WakeLock(context);
            wl.release();
        } else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
    }

    /**
     * Posts under the pair (GROUP_CHAT_TAG, groupId), so every message from one group replaces
     * that group's single notification. sendId only travels in the click intent, and the large
     * icon is always the app icon.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notifyGroupChat(int userId, int sendId, String content,
                                int groupId, String groupName, boolean isRing) {
        if (isNotificationEnabled()) {
            Intent intent = new Intent(
                    "com.mos.client.SEA_NOTIFICATION_CLICKED");
            intent.setPackage(context.getPackageName());
            intent.putExtra(TAG_TYPE, GROUP_CHAT_TAG);// 标记
            intent.putExtra("RECEIVER_USERID", sendId);
            intent.putExtra("USERID", userId);
            intent.putExtra("GROUPID", groupId);
            intent.putExtra("GROUPNAME", groupName);
            intent.putExtra("CHATCONTENT", content);

            // Example: groupName "Dev" gives 来自群(Dev)的聊天信息, while a null or empty name gives the
            // generic text.
            String title = Util.isNullOrEmpty(groupName) ? "来自群的聊天信息" : "来自群("
                    + groupName + ")的聊天信息";

            PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                    requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(getNotificationIcon());
                int defaults = Notification.DEFAULT_LIGHTS;
                if (isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                builder.setDefaults(defaults);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(content);
                builder.setContentIntent(contentIntent);
                builder.setContentText(content);
                builder.setContentTitle(title);
                if (isRing) {
                    builder.setSound(getSoundUrl());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelID = "0";
                    String channelNAME = "消息";
                    NotificationChannel notificationChannel = new NotificationChannel(channelID, channelNAME, NotificationManager.IMPORTANCE_HIGH);
                    if (isNotificationVibrateEnabled() && isRing) {
                        notificationChannel.setSound(getSoundUrl(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        if (isNotificationVibrateEnabled()) {
                            notificationChannel.enableVibration(true);
                        }

                    }
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId(channelID);
                    notification = builder.build();
                } else {
                    notification = builder.build();
                }
            } else {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(getNotificationIcon());
                int defaults = Notification.DEFAULT_LIGHTS;
                if (isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                builder.setDefaults(defaults);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(content);
                builder.setContentIntent(contentIntent);
                builder.setContentText(content);
                builder.setContentTitle(title);
                if (isRing) {
                    builder.setSound(getSoundUrl());
                }
                notification = builder.getNotification();
            }

            setLargerIcon(notification, getLargeIcon());

            notificationManager.notify(GROUP_CHAT_TAG, groupId, notification);// tag字符串作为唯一标识符，一个数字id值作用于某些服务，将这个通知标记为类型id值，而且你能使用这个标识符取消这个标识符（如果标识符是唯一的在这个应用里是唯一的过程）。

            PowerManager.WakeLock wl = PowerUtil.WakeLock(context);
            wl.release();
        } else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
    }

    /**
     * General-purpose post with caller-supplied title and text. The tag argument goes only into
     * the TAG_TYPE extra; the notification itself is posted under GROUP_CHAT_TAG with notifyId.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notify(int notifyId, String tag, String title, String content,
                       boolean isRing) {
        if (isNotificationEnabled()) {
            Intent intent = new Intent(
                    "com.mos.client.SEA_NOTIFICATION_CLICKED");
            intent.setPackage(context.getPackageName());
            // This click intent carries only the tag, without the user, group or content extras
            // that the chat methods add.
            intent.putExtra(TAG_TYPE, tag);// 标记
            PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                    requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(getNotificationIcon());
                int defaults = Notification.DEFAULT_LIGHTS;
                if (isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                builder.setDefaults(defaults);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(content);
                builder.setContentIntent(contentIntent);
                builder.setContentText(content);
                builder.setContentTitle(title);
                if (isRing) {
                    builder.setSound(getSoundUrl());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelID = "0";
                    String channelNAME = "消息";
                    NotificationChannel notificationChannel = new NotificationChannel(channelID, channelNAME, NotificationManager.IMPORTANCE_HIGH);
                    if (isNotificationVibrateEnabled() && isRing) {
                        notificationChannel.setSound(getSoundUrl(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        if (isNotificationVibrateEnabled()) {
                            notificationChannel.enableVibration(true);
                        }

                    }
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId(channelID);
                    notification = builder.build();
                } else {
                    notification = builder.build();
                }
            } else {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(getNotificationIcon());
                int defaults = Notification.DEFAULT_LIGHTS;
                if (isNotificationVibrateEnabled() && isRing) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                builder.setDefaults(defaults);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(content);
                builder.setContentIntent(contentIntent);
                builder.setContentText(content);
                builder.setContentTitle(title);
                if (isRing) {
                    builder.setSound(getSoundUrl());
                }
                notification = builder.getNotification();
            }

            setLargerIcon(notification, getLargeIcon());

            // Shares its id space with notifyGroupChat: a notifyId equal to a group's id replaces
            // that group's notification, and cancelMessage(notifyId, true) removes it.
            notificationManager.notify(GROUP_CHAT_TAG, notifyId, notification);// tag字符串作为唯一标识符，一个数字id值作用于某些服务，将这个通知标记为类型id值，而且你能使用这个标识符取消这个标识符（如果标识符是唯一的在这个应用里是唯一的过程）。

            PowerManager.WakeLock wl = PowerUtil.WakeLock(context);
            wl.release();
        } else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
    }

    /**
     * 获得铃声
     */
    private Uri getSoundUrl() {
        // Reads the chosen sound name, which defaults to 经典 when unset. A value containing
        // "internal" is parsed directly as a full URI. Any other value is used as a key into
        // SettingActivity.soundArray, and the result is appended to an android.resource URI for
        // this package.
        SharedPreferencesUtils mspUtil = SharedPreferencesUtils.getInstance(context);

        String soundRing = mspUtil.getParam("sys_sound", "经典");// 系统声音

        if (soundRing.contains("internal")) {
            return Uri.parse(soundRing);
        } else {
            return Uri.parse("android.resource://" + context.getPackageName()
                    + "/" + SettingActivity.soundArray.get(soundRing));
        }
    }

}
