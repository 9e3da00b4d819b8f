/*
 * Maps attachment records to and from rows of the requestatt table, keyed by the integer id
 * column. It serves lookups, upserts and deletes by id, by a list of ids or by request id.
 * getContentValues and getInfoImpl convert between record and row for the base-class helpers. The
 * upserts update by id and insert the same values when nothing matched, inside a transaction held
 * while synchronized on the database object from getDb. One join with users adds the uploader's
 * name and avatar to each attachment through a cursor callback.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IRequestAttachmentProvider;
import com.cms.db.model.RequestAttachmentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestAttachmentProviderImpl extends BaseProvider implements IRequestAttachmentProvider {
    /**
     * Projection for the single-table reads; it matches the nine columns getInfoImpl reads by
     * name.
     */
    private static final String[] COLUMNS = {
        "createtime",
        "fileext",
        "fileid",
        "id",
        "name",
        "path",
        "requestid",
        "userid",
        "client",
    };

    /**
     * Puts id as well, so the fallback insert in the upserts stores the record's own id; the cast
     * throws ClassCastException for any other type.
     */
    @Override
    protected <T> ContentValues getContentValues(T obj) {
        ContentValues cv = new ContentValues();

        RequestAttachmentInfoImpl info = (RequestAttachmentInfoImpl) obj;
        cv.put("id", info.getId());
        cv.put("createtime", info.getCreateTime());
        cv.put("fileext", info.getFileExt());
        cv.put("fileid", info.getFileId());
        cv.put("name", info.getName());
        cv.put("path", info.getPath());
        cv.put("requestid", info.getRequestId());
        cv.put("userid", info.getUserId());
        cv.put("client", info.getClient());
        return cv;
    }

    @Override
    protected RequestAttachmentInfoImpl getInfoImpl(Cursor cursor) {
        RequestAttachmentInfoImpl info = new RequestAttachmentInfoImpl();

        info.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
        info.setFileExt(cursor.getString(cursor.getColumnIndex("fileext")));
        info.setFileId(cursor.getString(cursor.getColumnIndex("fileid")));
        info.setId(cursor.getInt(cursor.getColumnIndex("id")));
        info.setName(cursor.getString(cursor.getColumnIndex("name")));
        info.setPath(cursor.getString(cursor.getColumnIndex("path")));
        info.setRequestId(cursor.getLong(cursor.getColumnIndex("requestid")));
        info.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
        info.setClient(cursor.getInt(cursor.getColumnIndex("client")));
        return info;
    }
    /**
     * Adds user name and avatar to an attachment built by getInfoImpl; the cursor must come from a
     * query that selects username and avator, as the join below does.
     */
    public  RequestAttachmentInfoImpl  getCommentUserInfoImpl(RequestAttachmentInfoImpl attInfo,Cursor cursor)
    {
    	attInfo.setUserName(cursor.getString(cursor.getColumnIndex("username")));
    	attInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avator")));
    	return attInfo;
    }

    @Override
    public boolean existsRequestAtt(int id) {
        String selection = String.format("%s=?",
                "id");
        String[] selectionArgs = new String[]{Integer.toString(id)};
        return existsItem("requestatt", selection, selectionArgs);
    }

    /**
     * Upsert by id: returns the changed-row count when a row with this id existed, otherwise the
     * insert's result narrowed to int.
     */
    @Override
    public int updateRequestAtt(RequestAttachmentInfoImpl info) {
        String whereClause = String.format("%s=?",
                "id");
        String[] whereArgs = new String[]{Integer.toString(info.getId())};
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            int ret = 0;
            try {
                ContentValues cv = getContentValues(info);
                ret = updateWithTransaction(db, "requestatt", whereClause, whereArgs, cv);
                if (ret == 0) {
                    ret = (int) insertWithTransaction(db, "requestatt", null, cv);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return ret;
        }
    }

    /**
     * Upserts every attachment in one transaction and counts those with a non-negative update or
     * insert result; null or empty input returns 0 without calling getDb.
     */
    @Override
    public int updateRequestAtts(Collection<RequestAttachmentInfoImpl> infos) {
        int ret = 0;
        if (infos != null && infos.size() != 0) {
            String whereClause = String.format("%s=?",
                    "id");
            // Single-slot argument array refilled for each attachment before its update call.
            String[] whereArgs = new String[1];
            SQLiteDatabase db = getDb();
            synchronized (db) {
                db.beginTransaction();
                try {
                    for (RequestAttachmentInfoImpl info : infos) {
                        ContentValues cv = getContentValues(info);
                        whereArgs[0] = Integer.toString(info.getId());
                        int id = updateWithTransaction(db, "requestatt", whereClause, whereArgs, cv);
                        if (id == 0) {
                            id = (int) insertWithTransaction(db, "requestatt", null, cv);
                        }
                        // A negative insert result is only left out of the count; the transaction
                        // is still committed.
                        if (id >= 0) {
                            ++ret;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
        return ret;
    }

    @Override
    public RequestAttachmentInfoImpl getRequestAttById(int id) {
        String selection = String.format("%s=?",
                "id");
        String[] selectionArgs = new String[]{Integer.toString(id)};
        return getSingleItem("requestatt", COLUMNS, selection, selectionArgs, null, null, null);
    }

    /**
     * A call to getRequestAtts with one plain int resolves to this overload rather than the
     * varargs one, because Java tries fixed-arity methods first and int widens to long; such a
     * call therefore filters by requestid, newest createtime first.
     */
    @Override
    public DbResult<RequestAttachmentInfoImpl> getRequestAtts(long requestId) {
        String selection = String.format("%s=?",
                "requestid");
        String[] selectionArgs = new String[]{Long.toString(requestId)};
        String orderBy = String.format("%s DESC", "createtime");
        return getDbResult("requestatt", COLUMNS, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * The argument is matched against requestid, and each attachment whose userid has a row in
     * users comes back with that user's name and avatar; there is no ORDER BY clause.
     */
    @Override
	public DbResult<RequestAttachmentInfoImpl> getRequestAttAndUserNameById(
			long requestId) {
		String[] selectionArgs = new String[] { Long.toString(requestId) };
		String sql = "select a.*,u.username,u.avator from requestatt a, users u where  a.userid= u.uid and  a.requestid=?";

		final DbResult<RequestAttachmentInfoImpl> result = new DbResult<RequestAttachmentInfoImpl>(
				0, 0);

		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					// The count is taken from the cursor before the loop, so it equals the number
					// of items added.
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						RequestAttachmentInfoImpl info = getInfoImpl(cursor);
						info = getCommentUserInfoImpl(info, cursor);
						result.addItem(info);
					}
				} finally {
					close(cursor);
				}
			}

		});
		return result;
	}

    /**
     * Zero ids passes a null selection, one id binds it as a parameter, and two or more are
     * written as integer literals into an IN list with no bound arguments. Example: ids {3, 7, 9}
     * give the selection "id  IN (3,7,9)" with selectionArgs left null. The one-id case needs an
     * explicit array, since a lone int selects the long overload.
     */
    @Override
    public DbResult<RequestAttachmentInfoImpl> getRequestAtts(int... ids) {
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = String.format("%s DESC", "createtime");
        if (ids.length == 1) {
            selection = String.format("%s=?",
                    "id");
            selectionArgs = new String[]{Integer.toString(ids[0])};
        } else if (ids.length > 1) {
            StringBuilder builder =  new StringBuilder(" IN (");
            // A comma follows every id but the last.
            for (int i = 0; i < ids.length; ++i) {
                builder.append(ids[i]);
                if (i < ids.length - 1) {
                    builder.append(",");
                }
            }
            builder.append(")");
            selection = String.format("%s %s",
                    "id", builder.toString());
        }
        return getDbResult("requestatt", COLUMNS, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public int deleteRequestAtt(int id) {
        String whereClause = String.format("%s=?",
                "id");
        String[] whereArgs = new String[]{Integer.toString(id)};
        return delete("requestatt", whereClause, whereArgs);
    }

    /**
     * A lone int argument to deleteRequestAtts also resolves here by widening to long, and deletes
     * by requestid rather than by id.
     */
    @Override
    public int deleteRequestAtts(long requestId) {
        String whereClause = String.format("%s=?",
                "requestid");
        String[] whereArgs = new String[]{Long.toString(requestId)};
        return delete("requestatt", whereClause, whereArgs);
    }

    /**
     * Same cases as the query, except that no ids deletes nothing and returns 0.
     */
    @Override
    public int deleteRequestAtts(int... ids) {
        if (ids.length == 0) {
            return 0;
        }
        String whereClause = null;
        String[] whereArgs = null;
        if (ids.length == 1) {
            whereClause = String.format("%s=?",
                    "id");
            whereArgs = new String[]{Integer.toString(ids[0])};
        } else if (ids.length > 1) {
            // Ids are appended as numbers, so they need no quoting and whereArgs stays null.
            StringBuilder builder = new StringBuilder(" IN (");
            for (int i = 0; i < ids.length; ++i) {
                builder.append(ids[i]);
                if (i < ids.length - 1) {
                    builder.append(",");
                }
            }
            builder.append(")");
            whereClause = String.format("%s %s",
                    "id", builder.toString());
        }
        return delete("requestatt", whereClause, whereArgs);
    }
}
