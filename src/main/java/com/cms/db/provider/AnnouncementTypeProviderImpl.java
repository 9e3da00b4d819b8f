/*
 * Keeps announcement types in the announcementtype table, mapping AnnouncementTypeInfoImpl to and
 * from rows with getContentValues and getInfoImpl. Lookups bind the type id as an argument. The
 * batch save upserts each type in one transaction while holding the database object's lock, and
 * getMaxTime reports the latest stored updatetime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAnnouncementTypeProvider;
import com.cms.db.model.AnnouncementTypeInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AnnouncementTypeProviderImpl extends BaseProvider implements IAnnouncementTypeProvider {

	private static final String[] COLUMNS = new String[] { "announcementtypeid", "announcementtypename", "updatetime" };

	/**
	 * Casts the argument to AnnouncementTypeInfoImpl, so any other type throws ClassCastException.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		AnnouncementTypeInfoImpl info = (AnnouncementTypeInfoImpl) t;
		values.put("announcementtypeid", info.getAnnouncementTypeId());
		values.put("announcementtypename", info.getAnnouncementTypeName());
		values.put("updatetime", info.getUpdateTime());
		return values;
	}

	@Override
	protected AnnouncementTypeInfoImpl getInfoImpl(Cursor cursor) {
		AnnouncementTypeInfoImpl ann = new AnnouncementTypeInfoImpl();
		ann.setAnnouncementTypeId(cursor.getInt(cursor.getColumnIndex("announcementtypeid")));
		ann.setAnnouncementTypeName(cursor.getString(cursor.getColumnIndex("announcementtypename")));
		ann.setUpdateTime(cursor.getString(cursor.getColumnIndex("updatetime")));
		return ann;
	}

	public AnnouncementTypeInfoImpl getAnnouncementTypeById(final int typeId) {

		final String selection = "announcementtypeid=?";
		final String[] selectionArgs = { Integer.toString(typeId) };

		return (AnnouncementTypeInfoImpl) getSingleItem("announcementtype", COLUMNS, selection, selectionArgs, null,
				null, null);
	}

	public DbResult<AnnouncementTypeInfoImpl> getAllAnnouncementTypes() {
		return getDbResult("announcementtype", COLUMNS, null, null, null, null, null);
	}

	public boolean existsAnnouncementType(final int typeId) {
		final String selection = "announcementtypeid=?";
		final String[] selectionArgs = { Integer.toString(typeId) };
		return existsItem("announcementtype", selection, selectionArgs);
	}

	public int addAnnouncementType(AnnouncementTypeInfoImpl ann) {
		return 0;
	}

	/**
	 * Upserts each type by id: an update first, then an insert when the update returns 0, with the
	 * model object passed directly to both write helpers. The where-argument array is reused and
	 * refilled per type. A type counts when the final result is not negative.
	 */
	public int addAnnouncementTypes(Collection<AnnouncementTypeInfoImpl> anns) {
		final String whereClause = "announcementtypeid=?";
		final String[] whereArgs = new String[1];
		int i = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (AnnouncementTypeInfoImpl ann : anns) {
					whereArgs[0] = Integer.toString(ann.getAnnouncementTypeId());
					long j = updateWithTransaction(db, "announcementtype", whereClause, whereArgs, ann);
					if (j == 0) {
						j = insertWithTransaction(db, "announcementtype", null, ann);
					}
					if (j >= 0) {
						i++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return i;
	}

	public int deleteAnnouncemntType(int TypeId) {
		return 0;
	}

	public int deleteAllAnnouncemntTypes() {
		// No where clause is given, so the delete is not limited to any type id.
		return delete("announcementtype", null, null);
	}

	/**
	 * max() without GROUP BY yields one row even on an empty table, holding NULL then, so the
	 * empty-string default is overwritten by what getString returns for that row.
	 */
	public String getMaxTime() {
		String sql = "select max(updatetime) from announcementtype";
		final String[] time = new String[] { "" };
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});

		return time[0];
	}
}
