/*
 * Creates and acquires a wake lock in one call; the shorter overloads fill in a dim-screen level
 * that also turns the screen on, a 5000 ms timeout and the tag MOS, then delegate to the
 * four-argument version.
 */
package com.cms.common.os;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

public class PowerUtil {

    private final static int defaultWakeLockLevelAndFlag = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
    private final static long defaultTimeout = 5000;

    public final static String DEFAULT_TAG = "MOS";

    public static PowerManager.WakeLock WakeLock(Context context) {
        return WakeLock(context, defaultWakeLockLevelAndFlag, defaultTimeout);
    }

    public static PowerManager.WakeLock WakeLock(Context context, int wakeLockLevelAndFlag) {
        return WakeLock(context, wakeLockLevelAndFlag, defaultTimeout);
    }

    public static PowerManager.WakeLock WakeLock(Context context, int wakeLockLevelAndFlag, long timeout) {
        return WakeLock(context, wakeLockLevelAndFlag, timeout, DEFAULT_TAG);
    }

    @SuppressLint("Wakelock")
    public static PowerManager.WakeLock WakeLock(Context context, int wakeLockLevelAndFlag, long timeout, String tag) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(wakeLockLevelAndFlag, tag);
        // The lock is held when returned and is released by the system after timeout milliseconds,
        // so callers need not release it, though they may release it earlier.
        wakeLock.acquire(timeout);
        return wakeLock;
    }
}
