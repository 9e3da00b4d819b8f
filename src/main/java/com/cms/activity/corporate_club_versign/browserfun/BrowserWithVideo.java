/*
 * Deprecated placeholder for video recording that only stores the Context it is given.
 */
package com.cms.activity.corporate_club_versign.browserfun;

import android.content.Context;

/**
 * 录制视频
 */
@Deprecated
public class BrowserWithVideo {

    private Context context;

    public BrowserWithVideo(Context context) {
        this.context = context;
    }
}
