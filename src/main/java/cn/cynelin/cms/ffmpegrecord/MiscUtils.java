/*
 * Reports whether the current resource configuration is landscape; undefined, portrait and any
 * other orientation value all yield false.
 */
package cn.cynelin.cms.ffmpegrecord;

import android.content.Context;
import android.content.res.Configuration;

class MiscUtils {
    public static boolean isOrientationLandscape(Context context) {
        boolean isOrientationLandscape = false;
        // Read on every call, so callers get the orientation in effect at that moment.
        int orientation = context.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_UNDEFINED:

                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isOrientationLandscape = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT:

                break;
        }

        return isOrientationLandscape;
    }
}
