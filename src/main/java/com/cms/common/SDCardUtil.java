/*
 * Reports on device storage: whether primary external storage is mounted, the data and external
 * directory paths, and whether storage volumes accept a new file. isStorageAvailable lists volumes
 * through a reflective call and probes each by creating a temp file in its root.
 */
package com.cms.common;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SDCardUtil {

    /**
     * check external/sd card available
     */
    public static boolean isSDCardAvailable() {
        // True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * get internal storage path
     */
    public static String getInternalStoragePath() {
        File file = Environment.getDataDirectory();
        return file.getPath();
    }

    /**
     * get external/sd card path
     */
    public static String getExternalStoragePath() {
        File file = Environment.getExternalStorageDirectory();
        return file.getPath();
    }

    public static boolean isStorageAvailable(Context context) {
        boolean isAvailable = false;
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            List<String> mPathList = new ArrayList<String>();
            List<String> errorList = new ArrayList<String>();
            // getVolumePaths is looked up by reflection by name; if it is absent,
            // NoSuchMethodException is caught and the method returns false.
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            getVolumePaths.setAccessible(true);
            Object object = getVolumePaths.invoke(sm);
            for (int i = 0; i < ((String[]) object).length; i++) {
                String path = ((String[]) object)[i];
                System.out.println("SDCardUtil: " + path);
                mPathList.add(path);
            }
            // The result is overwritten for each volume where the temp file gets created, so it
            // reflects the last such volume. A volume that throws IOException leaves the earlier
            // value; for example, paths A succeeding and B failing give true.
            for (String path : mPathList) {
                File rootFile = new File(path + File.separator);
                File file = null;
                try {
                    // Probes writability by creating a file with prefix tmp and suffix d in the
                    // volume root.
                    file = File.createTempFile("tmp", "d", rootFile);
                    if (file != null) {
                        isAvailable = file.exists();
                    }
                } catch (IOException ex) {
                    errorList.add(path);
                    ex.printStackTrace();
                } finally {
                    // 删除测试用的临时文件
                    if (isAvailable && file != null && file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }
}
