/*
 * Maps rows of the community_subjectuser table to SubjectUserInfoImpl objects and back, using the
 * query, update, insert and delete helpers inherited from BaseProvider. getContentValues and
 * getInfoImpl convert between objects and column values. The other methods build a selection on
 * subjectid, userid and userroleid and pass it to a helper. The upsert methods try an update and
 * then an insert inside one transaction while holding the database object's lock.
 * getSubjectUsersAndUserNames adds user names, avatars and sex by joining the users table in raw
 * SQL.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISubjectUserProvider;
import com.cms.db.model.SubjectUserInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SubjectUserProviderImpl extends BaseProvider implements
        ISubjectUserProvider {

    /**
     * Writes eight columns, taking the state column from getUserState. The argument must be a
     * SubjectUserInfoImpl, or the cast throws ClassCastException. The upsert methods use the same
     * values for the update and for the fallback insert.
     */
    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        SubjectUserInfoImpl requestsubject = (SubjectUserInfoImpl) t;
        values.put("subjectid",
                requestsubject.getSubjectid());
        values.put("userid",
                requestsubject.getUserId());
        values.put("userroleid",
                requestsubject.getUserroleid());
        values.put("isread",
                requestsubject.getIsread());
        values.put("looktime",
                requestsubject.getLooktime());
        values.put("sort", requestsubject.getSort());
        values.put("client",
                requestsubject.getClient());
        values.put("state",
                requestsubject.getUserState());
        return values;
    }

    /**
     * Reads the same eight columns that getContentValues writes, so any cursor passed here must
     * include all of them. The state column goes into setUserState.
     */
    @Override
    protected SubjectUserInfoImpl getInfoImpl(Cursor cursor) {
        SubjectUserInfoImpl subject = new SubjectUserInfoImpl();
        subject.setSubjectid(cursor.getLong("subjectid"));
        subject.setUserid(cursor.getInt("userid"));
        subject.setUserroleid(cursor
                .getInt("userroleid"));
        subject.setIsRead(cursor.getInt("isread"));
        subject.setLooktime(cursor
                .getString("looktime"));
        subject.setSort(cursor.getInt("sort"));
        subject.setClient(cursor.getInt("client"));
        subject.setUserState(cursor.getInt("state"));
        return subject;
    }

    /**
     * Sets the joined user fields on the existing object and returns that same object. Only the
     * join in getSubjectUsersAndUserNames selects username, avator and sex, so a cursor over
     * community_subjectuser alone does not carry them.
     */
    public SubjectUserInfoImpl getSubjectUserInfoImpl(SubjectUserInfoImpl subject, Cursor cursor) {
	subject.setUsername(cursor.getString("username"));
	subject.setAvatar(cursor.getString("avator"));
	subject.setSex(cursor.getInt("sex"));
	return subject;
    }

    /**
     * The userStatus argument is matched against the userroleid column. Subject id, user id and
     * that value identify a row here and in the matching get and delete methods.
     */
    @Override
    public boolean existsSubjectUser(long subjectId, int userId, int userStatus) {
        String selection = String.format("%s=? and %s=? and %s=?",
                "subjectid",
                "userid",
                "userroleid");
        String[] selectionArgs = { Long.toString(subjectId),
                Integer.toString(userId), Integer.toString(userStatus) };
        return existsItem("community_subjectuser", selection,
                selectionArgs);
    }

    /**
     * Upsert: tries an update keyed on subjectid, userid and userroleid, and inserts the same
     * values only when the update reports zero rows. It returns the update's row count, or the new
     * row id cast to int after an insert. Example: with no matching row and an insert that yields
     * id 15, the method returns 15.
     */
    @Override
    public int updateSubjectUser(SubjectUserInfoImpl subjectuser) {
        String selection = String.format("%s=? and %s=? and %s=?",
                "subjectid",
                "userid",
                "userroleid");
        String[] selectionArgs = { Long.toString(subjectuser.getSubjectid()),
                Integer.toString(subjectuser.getUserId()),
                Integer.toString(subjectuser.getUserroleid()) };

        SQLiteDatabase db = getDb();
        // Locking the db object keeps two upserts that lock the same object from interleaving
        // between the update and the insert.
        synchronized (db) {
            db.beginTransaction();
            int ret = -1;
            try {
                ContentValues values = getContentValues(subjectuser);
                ret = updateWithTransaction(db, "community_subjectuser",
                        selection, selectionArgs, values);
                if (ret == 0) {
                    ret = (int) insertWithTransaction(db,
                            "community_subjectuser", null, values);
                }
                // Marking success before endTransaction commits the update or insert. If either
                // one throws, endTransaction runs without the mark and the transaction is rolled
                // back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return ret;
        }
    }

    /**
     * Batch upsert in a single transaction; it returns how many items were updated or inserted,
     * not how many rows were touched. Example: the first item matches a row (update returns 1),
     * the second is inserted as row 42, and the third insert fails with -1, so the count is 2. A
     * null or empty collection returns 0 without opening a transaction.
     */
    @Override
    public int updateSubjectUsers(Collection<SubjectUserInfoImpl> requestusers) {
        if (requestusers == null || requestusers.size() == 0) {
            return 0;
        }
        String selection = String.format("%s=? and %s=? and %s=?",
                "subjectid",
                "userid",
                "userroleid");
        // One args array is reused for every item, and all three slots are overwritten before each
        // update.
        String[] selectionArgs = new String[3];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            int ret = -1, count = 0;
            try {
                for (SubjectUserInfoImpl requestuser : requestusers) {
                    ContentValues values = getContentValues(requestuser);
                    selectionArgs[0] = Long.toString(requestuser.getSubjectid());
                    selectionArgs[1] = Integer.toString(requestuser.getUserId());
                    selectionArgs[2] = Integer.toString(requestuser.getUserroleid());
                    ret = updateWithTransaction(db, "community_subjectuser",
                            selection, selectionArgs, values);
                    if (ret == 0) {
                        ret = (int) insertWithTransaction(db, "community_subjectuser",
                                null, values);
                    }
                    if (ret >= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }

    @Override
    public SubjectUserInfoImpl getSingleSubjectUser(long subjectId, int userId,
            int userStatus) {
        String selection = String.format("%s=? and %s=? and %s=?",
                "subjectid",
                "userid",
                "userroleid");
        String[] selectionArgs = { Long.toString(subjectId),
                Integer.toString(userId), Integer.toString(userStatus) };

        return (SubjectUserInfoImpl) getSingleItem(
                "community_subjectuser", SubjectUserInfoImpl.COLUMNS,
                selection, selectionArgs, null, null, null);
    }

    /**
     * Matches every userroleid for the subject; the overload below narrows the match to one
     * userroleid.
     */
    @Override
    public DbResult<SubjectUserInfoImpl> getSubjectUsers(long subjectId) {
        String selection = String.format("%s=?",
                "subjectid");
        String[] selectionArgs = { Long.toString(subjectId) };
        return getDbResult("community_subjectuser",
                SubjectUserInfoImpl.COLUMNS, selection, selectionArgs, null,
                null, null);
    }

    @Override
    public DbResult<SubjectUserInfoImpl> getSubjectUsers(long subjectId,
            int userStatus) {
        String selection = String.format("%s=? and %s=?",
                "subjectid",
                "userroleid");
        String[] selectionArgs = { Long.toString(subjectId),
                Integer.toString(userStatus) };
        return getDbResult("community_subjectuser",
                SubjectUserInfoImpl.COLUMNS, selection, selectionArgs, null,
                null, null);
    }

    @Override
    public int deleteSubjectUser(long subjectId, int userId, int userStatus) {
        String selection = String.format("%s=? and %s=? and %s=?",
                "subjectid",
                "userid",
                "userroleid");
        String[] selectionArgs = { Long.toString(subjectId),
                Integer.toString(userId), Integer.toString(userStatus) };
        return delete("community_subjectuser", selection, selectionArgs);
    }

    @Override
    public int deleteSubjectUsers(long subjectId, int userStatus) {
        String selection = String.format("%s=? and %s=?",
                "subjectid",
                "userroleid");
        String[] selectionArgs = { Long.toString(subjectId),
                Integer.toString(userStatus) };
        return delete("community_subjectuser", selection, selectionArgs);
    }

    @Override
    public int deleteAllSubjectUser(long SubjectId) {
        String selection = null;
        String[] selectionArgs = null;
        // -1 deletes the rows of every subject
        if (SubjectId != -1L) {
            selection = String.format("%s=?",
                    "subjectid");
            selectionArgs = new String[] { Long.toString(SubjectId) };
        }
        return delete("community_subjectuser", selection, selectionArgs);
    }

    @Override
    public int deleteAllSubjectUser() {
	// Passes no selection, which makes it the same delete call as deleteAllSubjectUser(-1L).
	String selection = null;
	String[] selectionArgs = null;
	return delete("community_subjectuser", selection, selectionArgs);
    }

    @Override
    public DbResult<SubjectUserInfoImpl> getSubjectUsersAndUserNames(
	    long SubjectId) {
        // Inner-joins community_subjectuser to users on userid = uid, so subject rows whose user
        // has no users row are left out. SubjectId is appended to the SQL as a number rather than
        // bound; for example, 7 produces "... and a.subjectid=7".
        StringBuffer sb = new StringBuffer();
        sb.append("select a.*,")
	.append("b.").append("username")
	.append(",")
	.append("b.").append("avator")
	.append(",")
	.append("b.").append("sex")
	.append(" from ").append("community_subjectuser").append(" a,")
	.append("users").append(" b ")
	.append(" where a.")
	.append("userid").append("=")
	.append("b.").append("uid")
	.append(" and ")
	.append("a.").append("subjectid")
	.append("=").append(SubjectId);

        final DbResult<SubjectUserInfoImpl> result = new DbResult<SubjectUserInfoImpl>(
                1, 0);
        rawQuery(sb.toString(), null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                try {
                    result.setCount(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Each row goes through getInfoImpl for the table columns and then through
                        // getSubjectUserInfoImpl for the joined user columns. The cursor is closed
                        // in finally even if mapping throws.
                        SubjectUserInfoImpl item = getInfoImpl(cursor);
                        item = getSubjectUserInfoImpl(item, cursor);
                        result.addItem(item);
                    }
                } finally {
                    close(cursor);
                }
            }
        });
        return result;
    }

}
