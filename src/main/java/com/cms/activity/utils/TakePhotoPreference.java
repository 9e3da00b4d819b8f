/*
 * Stores one file path for photo capture under a fixed shared-preferences key. The preferences
 * helper is obtained from the application context when the class loads, so the saved value
 * outlives the activity that wrote it.
 */
package com.cms.activity.utils;

import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;

public class TakePhotoPreference {
    private static SharedPreferencesUtils putils = SharedPreferencesUtils
            .getInstance(BaseApplication.getContext());

    private static final String TAKE_PHOTO_SAVE_PATH = "takePhotoSavePath";
    
    public static void saveTempSavePath(String value) {
        putils.saveParam(TAKE_PHOTO_SAVE_PATH, value);
    }

    public static String getTempSavePath() {
        String value = putils.getString(TAKE_PHOTO_SAVE_PATH);
        return value;
    }
}
