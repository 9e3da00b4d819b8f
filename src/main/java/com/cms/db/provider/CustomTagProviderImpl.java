/*
 * Keeps custom tags (id, name, client) in the tag table, keyed by id. Writes update by id first
 * and insert when no row matched, for one tag or for a batch inside one transaction under the
 * database object's monitor. Reads fetch one tag, a set of ids, or all tags sorted by name
 * ascending. Deletes remove one id, a list of ids, or the whole table. A single id is bound as a
 * parameter, while several ids are written into an inline IN list.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICustomTagProvider;
import com.cms.db.model.CustomTagInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CustomTagProviderImpl extends BaseProvider implements
		ICustomTagProvider {

	private static final String[] COLUMNS = new String[] { "id", "name", "client" };

	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues values = new ContentValues();
		// Any item of another type fails at this cast with a ClassCastException.
		CustomTagInfoImpl impl = (CustomTagInfoImpl) item;
		values.put("id", impl.getId());
		values.put("name", impl.getName());
		values.put("client", impl.getClient());
		return values;
	}

	@Override
	protected CustomTagInfoImpl getInfoImpl(Cursor cursor) {
		CustomTagInfoImpl impl = new CustomTagInfoImpl();
		// The cursor must include id, name and client, since getColumnIndex gives -1 for a missing
		// column.
		impl.setId(cursor.getInt(cursor.getColumnIndex("id")));
		impl.setName(cursor.getString(cursor.getColumnIndex("name")));
		impl.setClient(cursor.getInt(cursor.getColumnIndex("client")));
		return impl;
	}

	@Override
	public boolean existsCustomTag(int tagId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(tagId) };
		return existsItem("tag", selection, selectionArgs);
	}

	@Override
	public int updateCustomTag(CustomTagInfoImpl tagInfo) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(tagInfo.getId()) };
		ContentValues values = getContentValues(tagInfo);
		// ret ends up holding the update's row count or, when no row was updated, the insert
		// result narrowed to int.
		int ret = 0;

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ret = updateWithTransaction(db, "tag", whereClause, whereArgs,
						values);
				// Zero updated rows means the id is new, so the same values are inserted.
				if (ret == 0) {
					ret = (int) insertWithTransaction(db, "tag", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// The return runs after the finally block has ended the transaction and while the lock
			// is still held.
			return ret;
		}
	}

	@Override
	public int updateCustomTags(Collection<CustomTagInfoImpl> datas) {
		// A null or empty collection returns 0 without taking the lock or opening a transaction.
		if (datas != null && datas.size() != 0) {
			int ret = 0;
			String whereClause = String.format("%s=?", "id");
			String[] whereArgs = new String[1];

			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					for (CustomTagInfoImpl entry : datas) {
						ContentValues values = getContentValues(entry);
						// The shared one-element whereArgs array is refilled for each tag before
						// its update.
						whereArgs[0] = Integer.toString(entry.getId());
						int rowid = updateWithTransaction(db, "tag",
								whereClause, whereArgs, values);
						if (rowid == 0) {
							rowid = (int) insertWithTransaction(db, "tag", null,
									values);
						}
						// Only tags whose final update or insert result is non-negative are
						// counted; five tags that all succeed return 5.
						if (rowid >= 0) {
							ret++;
						}
					}
					// The whole batch is committed together, and any exception rolls back every
					// tag in it.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			return ret;
		}
		return 0;
	}

	@Override
	public CustomTagInfoImpl getCustomTagById(int tagId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(tagId) };
		return getSingleItem("tag", COLUMNS, selection, selectionArgs, null,
				null, null);
	}

	@Override
	public DbResult<CustomTagInfoImpl> getCustomTagByIds(int... ids) {
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = String.format("%s ASC", "name");
		// One id is bound as a parameter; several are joined into a literal list, so ids {4,9,2}
		// give the selection "id  IN (4,9,2)".
		if (ids.length == 1) {
			selection = String.format("%s=?", "id");
			selectionArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1) {
			StringBuilder builder = new StringBuilder(" IN (");
			for (int index = 0; index < ids.length; index++) {
				builder.append(ids[index]);
				if (index < ids.length - 1) {
					builder.append(",");
				}
			}
			builder.append(")");
			selection = String.format("%s %s", "id", builder.toString());
		}
		return getDbResult("tag", COLUMNS, selection, selectionArgs, null,
				null, orderBy);
	}

	@Override
	public DbResult<CustomTagInfoImpl> getAllCustomTag() {
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = String.format("%s ASC", "name");
		return getDbResult("tag", COLUMNS, selection, selectionArgs, null,
				null, orderBy);
	}

	@Override
	public int deleteCustomTagById(int tagId) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(tagId) };

		return delete("tag", whereClause, whereArgs);
	}

	@Override
	public int deleteCustomTagByIds(int... ids) {
		// The early return matters because a null whereClause is what deleteAllCustomTag passes to
		// clear the table.
		if (ids.length == 0) {
			return 0;
		}
		String whereClause = null;
		String[] whereArgs = null;
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1) {
			StringBuilder builder = new StringBuilder("IN (");
			for (int index = 0; index < ids.length; index++) {
				builder.append(ids[index]);
				if (index < ids.length - 1) {
					builder.append(",");
				}
			}
			builder.append(")");
			// For ids {3,8} this builds "id IN (3,8)" with no bound arguments.
			whereClause = String.format("%s %s", "id", builder.toString());
		}
		return delete("tag", whereClause, whereArgs);
	}

	@Override
	public int deleteAllCustomTag() {
		String whereClause = null;
		String[] whereArgs = null;
		return delete("tag", whereClause, whereArgs);
	}

}
