/*
 * Fills an expandable file list from the Android MediaStore, one category per method: videos,
 * documents, images, APK files and files with no MIME type. Each method queries external storage
 * ordered by path and skips rows whose item fails isFile, exists or canRead, or that the
 * FileFilterManager rejects. It marks rows already in the activity's selection and groups the rest
 * by parent directory. Results go into the caller's groupList and dataList, where dataList key n
 * holds the items of the group labelled by groupList entry n. A failed query leaves both
 * collections untouched; a failure while reading rows keeps what was added so far.
 */
package com.cms.base.diskfilemanager;

import android.database.Cursor;
import android.provider.MediaStore;

import com.cms.base.filemanager.FileFilterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地文件查询工具类
 * 
 */
public class FileUtils
{

    /***
     * 查询本地视频文件
     * 
     * @param fileManagerActivity
     *            调用者
     * @param groupList
     *            返回文件父目录名用于分组 List<String>
     * @param dataList
     *            返回父目录下的所有Item Map<Integer, List<FilePathDirectoryItem>>
     */
    public static void getLocalMedia(FileSelectActivity fileManagerActivity,
            List<String> groupList,
            Map<Integer, List<FilePathDirectoryItem>> dataList,
            FileFilterManager fileFilter)
    {
        Cursor cur = null;
        // The video table is sorted by its data path column, which gives the path order the
        // grouping below relies on.
        String order = MediaStore.Audio.Media.DATA;
        try
        {
            // Any exception from the query is only logged and leaves cur null, so the method
            // returns without touching the output collections.
            cur = fileManagerActivity.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, order);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (cur == null)
        {
            return;
        }
        // The activity's read-only selection view is used to pre-tick items, so paths chosen
        // before the list is rebuilt stay selected.
        List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
        try
        {
            // Rows arrive sorted by full path, so files of one directory come together. A new
            // group list is opened the first time a parent directory is seen, keyed by its index in
            // groupList. Every later file goes into the list of its own parent directory.
            List<FilePathDirectoryItem> itemlist = null;
            Map<String, List<FilePathDirectoryItem>> groups =
                    new HashMap<String, List<FilePathDirectoryItem>>();
            while (cur.moveToNext())
            {
                String path = cur.getString(cur
                        .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                FilePathDirectoryItem item = new FilePathDirectoryItem(
                        fileManagerActivity, path, false);
                // The filter is consulted last, only for rows that passed the file checks, because
                // || stops at the first failing test.
                if (!item.isFile() || !item.exists() || !item.canRead()
                        || !fileFilter.getFile(item))
                {
                    continue;
                }
                item.setSelected(selectedFiles.contains(path));
                FilePathDirectoryItem parentFileName = item.getParentFile();
                // Keeps everything up to and including the last slash: "/sdcard/DCIM/a.jpg" gives
                // "/sdcard/DCIM/". A path with no slash gives "" because lastIndexOf returns -1
                // and -1 + 1 is 0.
                String parentPath = path.substring(0, path.lastIndexOf('/') + 1);
                itemlist = groups.get(parentPath);
                if (itemlist == null)
                {
                    groupList.add(item.getParentFile().getName());
                    itemlist = new ArrayList<FilePathDirectoryItem>();
                    // Keys are the map's current size, so groups get 0, 1, 2 and so on; they line
                    // up with groupList indexes only if both collections start empty.
                    dataList.put(dataList.size(), itemlist);
                    groups.put(parentPath, itemlist);
                }
                itemlist.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The cursor is closed even when reading rows throws.
            cur.close();
        }
    }

    /***
     * 查询本地文档文件
     * 
     * @param fileManagerActivity
     *            调用者
     * @param groupList
     *            返回文件父目录名用于分组 List<String>
     * @param dataList
     *            返回父目录下的所有Item Map<Integer, List<FilePathDirectoryItem>>
     */
    public static void getLocalDoc(FileSelectActivity fileManagerActivity,
            List<String> groupList,
            Map<Integer, List<FilePathDirectoryItem>> dataList,
            FileFilterManager fileFilter)
    {
        // Builds SIZE>0 AND (MIME_TYPE='text/plain' OR MIME_TYPE='application/pdf' OR
        // MIME_TYPE='application/msword' OR MIME_TYPE='application/vnd.ms-excel'); the parentheses
        // keep the size test applied to every type, since AND binds tighter than OR.
        String selection = MediaStore.Files.FileColumns.SIZE + ">0 AND (";
        List<String> docType = Arrays.asList("text/plain",
                "application/pdf",
                "application/msword", "application/vnd.ms-excel");
        for (int i = 0; i < docType.size(); i++)
        {
            selection += (MediaStore.Files.FileColumns.MIME_TYPE + "='"
                    + docType.get(i) + "'");
            // The separator is skipped after the last type so the clause does not end in OR.
            if (i != docType.size() - 1)
            {
                selection += " OR ";
            }
        }
        selection += ")";
        Cursor cur = null;
        String order = MediaStore.Files.FileColumns.DATA;
        try
        {
            // The generic files table is used because it holds all kinds of files and carries the
            // MIME type column the selection tests.
            cur = fileManagerActivity.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"), null,
                    selection, null, order);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A null cursor, from a swallowed exception or from the provider, ends the call with no
        // groups added.
        if (cur == null)
        {
            return;
        }
        List<String> selectedFiles = fileManagerActivity.getSelectedFiles();

        try
        {
            List<FilePathDirectoryItem> itemlist = null;
            Map<String, List<FilePathDirectoryItem>> groups =
                    new HashMap<String, List<FilePathDirectoryItem>>();
            while (cur.moveToNext())
            {
                String path = cur.getString(cur
                        .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                FilePathDirectoryItem item = new FilePathDirectoryItem(
                        fileManagerActivity, path, false);
                if (!item.isFile() || !item.exists() || !item.canRead()
                        || !fileFilter.getFile(item))
                {
                    continue;
                }
                // Rows already chosen in the activity come back ticked, matched by full path.
                item.setSelected(selectedFiles.contains(path));
                FilePathDirectoryItem parentFileName = item.getParentFile();
                String parentPath = path.substring(0, path.lastIndexOf('/') + 1);
                itemlist = groups.get(parentPath);
                if (itemlist == null)
                {
                    // groupList gets the parent directory's name, not its full path, so two
                    // same-named directories in different places give two groups with the same
                    // label.
                    groupList.add(item.getParentFile().getName());
                    itemlist = new ArrayList<FilePathDirectoryItem>();
                    dataList.put(dataList.size(), itemlist);
                    groups.put(parentPath, itemlist);
                }
                // Items keep the cursor's path order inside their group.
                itemlist.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            cur.close();
        }
    }

    /***
     * 查询本地图片文件
     * 
     * @param fileManagerActivity
     *            调用者
     * @param groupList
     *            返回文件父目录名用于分组 List<String>
     * @param dataList
     *            返回父目录下的所有Item Map<Integer, List<FilePathDirectoryItem>>
     */
    public static void getLocalImage(FileSelectActivity fileManagerActivity,
            List<String> groupList,
            Map<Integer, List<FilePathDirectoryItem>> dataList,
            FileFilterManager filter)
    {
        Cursor cur = null;
        String order = MediaStore.Files.FileColumns.DATA;
        try
        {
            // The image table is sorted by the data path column, so files of one directory come
            // out next to each other.
            cur = fileManagerActivity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, order);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (cur == null)
        {
            return;
        }
        List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
        try
        {
            List<FilePathDirectoryItem> itemlist = null;
            Map<String, List<FilePathDirectoryItem>> groups =
                    new HashMap<String, List<FilePathDirectoryItem>>();
            while (cur.moveToNext())
            {
                String path = cur.getString(cur
                        .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                FilePathDirectoryItem item = new FilePathDirectoryItem(
                        fileManagerActivity, path, false);
                if (!item.isFile() || !item.exists() || !item.canRead()
                        || !filter.getFile(item))
                {
                    continue;
                }
                // The selection check compares the exact path string from the cursor.
                item.setSelected(selectedFiles.contains(path));
                FilePathDirectoryItem parentFileName = item.getParentFile();
                String parentPath = path.substring(0, path.lastIndexOf('/') + 1);
                // A parent already seen reuses its list, so a directory whose files arrive apart
                // still forms one group.
                itemlist = groups.get(parentPath);
                if (itemlist == null)
                {
                    groupList.add(item.getParentFile().getName());
                    itemlist = new ArrayList<FilePathDirectoryItem>();
                    dataList.put(dataList.size(), itemlist);
                    groups.put(parentPath, itemlist);
                }
                itemlist.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally frees the cursor on both the normal and the failing path.
            cur.close();
        }
    }

    /***
     * 查询本地apk文件
     * 
     * @param fileManagerActivity
     *            调用者
     * @param groupList
     *            返回文件父目录名用于分组 List<String>
     * @param dataList
     *            返回父目录下的所有Item Map<Integer, List<FilePathDirectoryItem>>
     */
    public static void getLocalApp(FileSelectActivity fileManagerActivity,
            List<String> groupList,
            Map<Integer, List<FilePathDirectoryItem>> dataList,
            FileFilterManager filter)
    {
        // Selects non-empty rows whose path ends in .apk; the leading % matches any prefix, and
        // SQLite's LIKE ignores ASCII case, so ".APK" matches too.
        String selection = MediaStore.Files.FileColumns.SIZE + ">0 AND "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'";
        Cursor cur = null;
        String order = MediaStore.Files.FileColumns.DATA;
        try
        {
            cur = fileManagerActivity.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"), null,
                    selection, null, order);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (cur == null)
        {
            return;
        }
        // Fetched once before the loop, the view still reflects any selection change the activity
        // makes while rows are read.
        List<String> selectedFiles = fileManagerActivity.getSelectedFiles();
        try
        {
            List<FilePathDirectoryItem> itemlist = null;
            Map<String, List<FilePathDirectoryItem>> groups =
                    new HashMap<String, List<FilePathDirectoryItem>>();
            while (cur.moveToNext())
            {
                String path = cur.getString(cur
                        .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                FilePathDirectoryItem item = new FilePathDirectoryItem(
                        fileManagerActivity, path, false);
                if (!item.isFile() || !item.exists() || !item.canRead()
                        || !filter.getFile(item))
                {
                    continue;
                }
                item.setSelected(selectedFiles.contains(path));
                FilePathDirectoryItem parentFileName = item.getParentFile();
                String parentPath = path.substring(0, path.lastIndexOf('/') + 1);
                itemlist = groups.get(parentPath);
                if (itemlist == null)
                {
                    groupList.add(item.getParentFile().getName());
                    itemlist = new ArrayList<FilePathDirectoryItem>();
                    // A new key is only added when a parent is first seen, so the keys of dataList
                    // stay dense from 0 upwards.
                    dataList.put(dataList.size(), itemlist);
                    groups.put(parentPath, itemlist);
                }
                itemlist.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            cur.close();
        }
    }

    /***
     * 查询本地其它文件
     * 
     * @param fileManagerActivity
     *            调用者
     * @param groupList
     *            返回文件父目录名用于分组 List<String>
     * @param dataList
     *            返回父目录下的所有Item Map<Integer, List<FilePathDirectoryItem>>
     */
    public static void getLocalOther(FileSelectActivity fileManagerActivity,
            List<String> groupList,
            Map<Integer, List<FilePathDirectoryItem>> dataList,
            FileFilterManager filter)
    {
        // Selects non-empty rows whose MIME type is empty or NULL and whose path does not end in
        // .apk, so no row matches both this query and getLocalApp's. The separate NULL test is
        // needed because an equality comparison with NULL is never true in SQL.
        String selection = MediaStore.Files.FileColumns.SIZE + ">0 AND ("
                + MediaStore.Files.FileColumns.MIME_TYPE + "='' OR "
                + MediaStore.Files.FileColumns.MIME_TYPE + " IS NULL) "
                + " AND " + MediaStore.Files.FileColumns.DATA
                + " NOT LIKE '%.apk'";
        Cursor cur = null;
        String order = MediaStore.Files.FileColumns.DATA;
        try
        {
            cur = fileManagerActivity.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"), null,
                    selection, null, order);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (cur == null)
        {
            return;
        }
        List<String> selectedFiles = fileManagerActivity.getSelectedFiles();

        try
        {
            List<FilePathDirectoryItem> itemlist = null;
            Map<String, List<FilePathDirectoryItem>> groups =
                    new HashMap<String, List<FilePathDirectoryItem>>();
            while (cur.moveToNext())
            {
                String path = cur.getString(cur
                        .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                FilePathDirectoryItem item = new FilePathDirectoryItem(
                        fileManagerActivity, path, false);
                // Rows the filter rejects, and rows that do not pass the file checks, are dropped
                // before any group is created, so no empty group is ever added.
                if (!item.isFile() || !item.exists() || !item.canRead()
                        || !filter.getFile(item))
                {
                    continue;
                }
                item.setSelected(selectedFiles.contains(path));
                FilePathDirectoryItem parentFileName = item.getParentFile();
                String parentPath = path.substring(0, path.lastIndexOf('/') + 1);
                itemlist = groups.get(parentPath);
                if (itemlist == null)
                {
                    groupList.add(item.getParentFile().getName());
                    itemlist = new ArrayList<FilePathDirectoryItem>();
                    // Appends under the next free index, parallel to the name just added to
                    // groupList.
                    dataList.put(dataList.size(), itemlist);
                    groups.put(parentPath, itemlist);
                }
                itemlist.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The cursor is released here whether or not the loop finished.
            cur.close();
        }
    }
}
