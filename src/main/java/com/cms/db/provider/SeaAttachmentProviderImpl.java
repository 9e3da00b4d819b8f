/*
 * Keeps chat attachment records in the seachatatts table, keyed by attid, and turns them back into
 * Attachment objects. getContentValues and getInfoImpl map between SeaChatAttInfoImpl fields and
 * columns by name, and the BaseProvider helpers do the reads, updates, inserts and deletes. Writes
 * lock the database object and run inside one transaction, updating by attid and inserting when no
 * row matched. getAttachments joins the stored rows with the upload cache, so an attachment whose
 * file is already on disk gets its local path.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.attachment.Attachment;
import com.cms.attachment.CacheUploadFiles;
import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISeaAttachmentProvider;
import com.cms.db.model.SeaChatAttInfoImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeaAttachmentProviderImpl extends BaseProvider implements
        ISeaAttachmentProvider {

    /**
     * Projection for every query here. getInfoImpl reads columns by name, so any column it reads
     * must be listed.
     */
    private static final String[] COLUMNS = new String[]{"attid",
            "userid", "createtime", "attachmentname",
            "attachmentfileext", "attachmentfileId", "client",
            "attachmentcontenttype", "attachmentorigin",
            "attachmentsize"};

    /**
     * Writes all ten columns, attid included. An update therefore rewrites the key with the same
     * value, and an insert keeps the caller's id instead of a generated one.
     */
    @Override
    protected <T> ContentValues getContentValues(T info) {
        ContentValues values = new ContentValues();
        SeaChatAttInfoImpl t = (SeaChatAttInfoImpl) info;
        values.put("attachmentcontenttype", t.attachmentcontenttype);
        values.put("attachmentfileext", t.attachmentfileext);
        values.put("attachmentfileId", t.attachmentfileId);
        values.put("attachmentname", t.attachmentname);
        values.put("attachmentorigin", t.attachmentorigin);
        values.put("attachmentsize", t.attachmentsize);
        values.put("client", t.client);
        values.put("createtime", t.createtime);
        values.put("attid", t.attid);
        values.put("userid", t.userid);
        return values;
    }

    @Override
    protected SeaChatAttInfoImpl getInfoImpl(Cursor cursor) {
        SeaChatAttInfoImpl t = new SeaChatAttInfoImpl();
        t.attachmentcontenttype = cursor.getString("attachmentcontenttype");
        t.attachmentfileext = cursor.getString("attachmentfileext");
        t.attachmentfileId = cursor.getString("attachmentfileId");
        t.attachmentname = cursor.getString("attachmentname");
        t.attachmentorigin = cursor.getInt("attachmentorigin");
        t.attachmentsize = cursor.getInt("attachmentsize");
        t.client = cursor.getInt("client");
        t.createtime = cursor.getString("createtime");
        t.attid = cursor.getInt("attid");
        t.userid = cursor.getInt("userid");
        return t;
    }

    @Override
    public boolean existsAtt(int id) {
        // A single id is bound as a parameter, e.g. id 5 runs "attid=?" with "5".
        String selection = String.format("%s=?", "attid");
        String[] selectionArgs = new String[]{Integer.toString(id)};
        return super.existsItem("seachatatts", selection, selectionArgs);
    }

    @Override
    public int updateAtt(SeaChatAttInfoImpl att) {
        String whereClause = String.format("%s=?", "attid");
        String[] whereArgs = new String[]{Integer.toString(att.attid)};
        SQLiteDatabase db = getDb();
        // Locking the shared db object keeps other writers here that lock the same object from
        // interleaving with this transaction.
        synchronized (db) {
            int i = 0;
            db.beginTransaction();
            try {
                long result;
                ContentValues values = getContentValues(att);
                // 更新
                result = updateWithTransaction(db, "seachatatts",
                        whereClause, whereArgs, values);
                // 没有数据插入数据
                if (result == 0) {
                    // Null is passed as the nullColumnHack argument; values always holds columns,
                    // so the insert never needs it.
                    result = insertWithTransaction(db, "seachatatts",
                            null, values);
                }
                // From the update path this is a zero or positive count; from the insert path it
                // is the insert helper's result.
                i = (int) result;
                // Without this call, endTransaction rolls the whole write back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return i;
        }
    }

    @Override
    public int updateAtts(Collection<SeaChatAttInfoImpl> atts) {
        int count = 0;
        if (atts != null && atts.size() != 0) {
            String whereClause = String.format("%s=?", "attid");
            // One argument array is reused, and its slot is overwritten with each item's attid
            // before that item's update.
            String[] whereArgs = new String[1];
            SQLiteDatabase db = getDb();
            synchronized (db) {
                db.beginTransaction();
                try {
                    for (SeaChatAttInfoImpl att : atts) {
                        long result;
                        ContentValues values = getContentValues(att);
                        whereArgs[0] = Integer.toString(att.attid);
                        // 更新
                        result = updateWithTransaction(db,
                                "seachatatts", whereClause, whereArgs,
                                values);
                        // 没有数据插入数据
                        if (result == 0) {
                            result = insertWithTransaction(db,
                                    "seachatatts", null, values);
                        }
                        // Counts items whose update or insert gave a non-negative result.
                        if (result >= 0) {
                            count++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
        return count;
    }

    @Override
    public SeaChatAttInfoImpl getAttById(int id) {
        String selection = String.format("%s=?", "attid");
        String[] selectionArgs = new String[]{Integer.toString(id)};
        return getSingleItem("seachatatts", COLUMNS, selection,
                selectionArgs, null, null, null);
    }

    @Override
    public DbResult<SeaChatAttInfoImpl> getAtts(int... ids) {
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = String.format("%s DESC", "createtime");
        if (ids.length == 1) {
            selection = String.format("%s=?", "attid");
            selectionArgs = new String[]{Integer.toString(ids[0])};
        } else {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                if (i < ids.length - 1)
                    sb.append(",");
            }
            sb.append(")");
            selection = String.format("%s %s", "attid", sb.toString());
        }
        return getDbResult("seachatatts", COLUMNS, selection,
                selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public int deleteAtt(int attId) {
        String whereClause = String.format("%s=?", "attid");
        String[] whereArgs = new String[]{Integer.toString(attId)};
        return delete("seachatatts", whereClause, whereArgs);
    }

    @Override
    public int deleteAtts(int... chatId) {
        String whereClause = null;
        String[] whereArgs = null;
        if (chatId.length == 1) {
            whereClause = String.format("%s=?", "attid");
            whereArgs = new String[]{Integer.toString(chatId[0])};
        } else {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < chatId.length; i++) {
                sb.append(chatId[i]);
                if (i < chatId.length - 1)
                    sb.append(",");
            }
            sb.append(")");
            whereClause = String.format("%s %s", "attid", sb.toString());
        }
        return delete("seachatatts", whereClause, whereArgs);
    }

    @Override
    public List<SeaChatAttInfoImpl> getAtts(String ids) {
        String selection = "attid in(" + ids + ")";
        DbResult<SeaChatAttInfoImpl> dbatts = getDbResult("seachatatts", COLUMNS, selection, null, null, null, null);
        List<SeaChatAttInfoImpl> atts = dbatts.getList();
        return atts;
    }

    @Override
    public List<Attachment> getAttachments(String ids) {
        String selection = "attid in(" + ids + ")";
        DbResult<SeaChatAttInfoImpl> dbatts = getDbResult("seachatatts", COLUMNS, selection, null, null, null, null);
        List<Attachment> atts = new ArrayList<Attachment>();
        List<SeaChatAttInfoImpl> infos = dbatts.getList();
        if (infos != null) {
            CacheUploadFiles cachefiles = CacheUploadFiles.getInstance(BaseApplication.getContext());
            // The cache map is opened once and then looked up by file id for each row.
            HashMap<String, CacheUploadFiles.UploadFile> cache = cachefiles.open();

            for (SeaChatAttInfoImpl info : infos) {
                if (!Util.isNullOrEmpty(info.attachmentfileId)) {
                    Attachment att = new Attachment(info.attachmentfileId, info.attachmentfileext, info.attachmentname);
                    att.id = info.attid;
                    att.origin = info.attachmentorigin;
                    att.fileLength = info.attachmentsize;
                    att.timeLength = info.attachmentsize;
                    att.userId = info.userid;
                    String localPath = null;
                    CacheUploadFiles.UploadFile uploadFile = cache.get(info.attachmentfileId);
                    if (uploadFile != null) {
                        localPath = uploadFile.localFilePath;
                    }
                    // A cached path is used only if the file still exists on disk. Otherwise
                    // localPath and state keep the values the constructor gave them.
                    if (localPath != null && new File(localPath).exists()) {
                        att.localPath = localPath;
                        att.state = 2;
                    }
                    // Server path for the file, e.g. file id "ab12" gives
                    // "/Attachment/DownloadFile/ab12". It switches to the DownloadPic route when
                    // parseFileType returns 2.
                    att.path = "/Attachment/DownloadFile/" + info.attachmentfileId;
                    int fileType = att.parseFileType(info.attachmentfileext);
                    if (fileType == 2) {
                        att.path = "/Attachment/DownloadPic/" + info.attachmentfileId;
                    }
                    atts.add(att);
                }
            }
        }
        return atts;
    }

}
