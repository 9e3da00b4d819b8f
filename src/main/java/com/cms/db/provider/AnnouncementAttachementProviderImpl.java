/*
 * Stores announcement attachments in the announcementatt table, translating between cursor rows
 * and AnnouncementAttachmentInfoImpl objects through the overridden getInfoImpl and
 * getContentValues. Reads go through the column list in COLUMNS. Writes either upsert a batch by
 * id inside one transaction or delete a row by id. The id column is both the update key and the
 * lookup key for single fetches.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAnnouncementAttachementProvider;
import com.cms.db.model.AnnouncementAttachmentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AnnouncementAttachementProviderImpl extends BaseProvider implements IAnnouncementAttachementProvider {

    /**
     * Columns requested by every query here; getInfoImpl reads these same names, so the two lists
     * must stay in step.
     */
    private final static String[] COLUMNS = {
            "id",
            "announcementid",
            "userid",
            "name",
            "attachmentUrl",
            "createtime",
            "size"
    };

    @Override
    protected AnnouncementAttachmentInfoImpl getInfoImpl(Cursor cursor)
    {
        AnnouncementAttachmentInfoImpl info = new AnnouncementAttachmentInfoImpl();

        info.setAttachmentId(cursor.getInt("id"));
        info.setAnnouncementId(cursor.getInt("announcementid"));
        info.setUserId(cursor.getInt("userid"));
        info.setAttachmentName(cursor.getString("name"));
        info.setAttachmentUrl(cursor.getString("attachmentUrl"));
        info.setCreateTime(cursor.getString("createtime"));
        info.setSize(cursor.getInt("size"));

        return info;
    }

    @Override
    protected <T> ContentValues getContentValues(T item) {
        ContentValues values = new ContentValues();
        // The cast throws ClassCastException if any other item type is passed in.
        AnnouncementAttachmentInfoImpl info = (AnnouncementAttachmentInfoImpl) item;

        // The id is written too, so an insert keeps the attachment's own id instead of receiving a
        // new one.
        values.put("id", info.getAttachmentId());
        values.put("announcementid", info.getAnnouncementId());
        values.put("userid", info.getUserId());
        values.put("name", info.getAttachmentName());
        values.put("attachmentUrl", info.getAttachmentUrl());
        values.put("createtime", info.getCreateTime());
        values.put("size", info.getSize());

        return values;
    }

    public int updateAnnouncementsAtt(Collection<AnnouncementAttachmentInfoImpl> atts) {
        int count = 0;
        // Null or empty input returns 0 without touching the database.
        if(atts == null || atts.size() == 0)
            return count;

        String where = String.format("%s=?", "id");
        // One argument array is reused across iterations; its single slot is overwritten with each
        // attachment's id before the update.
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        // Serializes with any other code that also locks this database object, so those batches
        // cannot interleave with this transaction.
        synchronized (db) {
            db.beginTransaction();
            try {
                for (AnnouncementAttachmentInfoImpl entry : atts) {

                    ContentValues values = getContentValues(entry);
                    whereArgs[0] = Long.toString(entry.getAttachmentId());
                    int result =updateWithTransaction(db, "announcementatt", where, whereArgs, values);
                    // Upsert: an update that matches no row (result 0) means the id is new, so the
                    // row is inserted instead, and result becomes the insert's return value cast
                    // to int.
                    if (result == 0)
                        result = (int) insertWithTransaction(db, "announcementatt", null, values);
                    // Every entry with a non-negative result is counted, e.g. two updated
                    // attachments and one inserted attachment give a count of 3.
                    if (result >= 0)
                        count++;
                }

                // Reached only if no entry threw; otherwise endTransaction in the finally block
                // rolls back the whole batch and the exception propagates to the caller.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    public DbResult<AnnouncementAttachmentInfoImpl> getAllAnnouncementAtt(int announcementId) {
        String[] selectionArgs = new String[] {Integer.toString(announcementId) };
        String selection = String.format("%s=?", "announcementid");
        // Only rows of the given announcement are returned, ordered by attachment id ascending.
        String orderBy = String.format("%s ASC", "id");
        return getDbResult("announcementatt", COLUMNS, selection, selectionArgs, null, null, orderBy);
    }

    public int deleteAnnouncementAtt(int announcementAttId) {
        String where = String.format("%s=?", "id");
        String[] whereArgs = new String[] {Integer.toString(announcementAttId) };
        // Deletes by attachment id alone; other attachments of the same announcement stay.
        return delete("announcementatt",where,whereArgs);
    }

    public AnnouncementAttachmentInfoImpl getAnnouncementAttachmentInfoImpl(int attachmentId) {

        String where = String.format("%s=?", "id");
        // The int widens to long, which gives the same decimal text that Integer.toString would.
        String[] whereArgs = new String[]{Long.toString(attachmentId)};
        // Looks up by id only, reusing COLUMNS so getInfoImpl finds every field it reads; the
        // result is cast to the attachment type.
        return (AnnouncementAttachmentInfoImpl) getSingleItem("announcementatt", COLUMNS, where, whereArgs, null, null, null);
    }


}
